/*
 * Exercises meeting chat screens against the test server: the room menu for members and hosts, the
 * essence link of an ended meeting, the paged summary of a past meeting, essence cards, and
 * picking one of a user's meetings as a chat card. Each test writes users, meetings, memberships
 * and messages straight into the store, signs in as one user, starts the screen and waits for
 * loaded rows. A meeting's state is changed by editing the stored Group's start and end, which the
 * screens then load from the server.
 */
package com.ralnetia.guiren.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.ConversationBean;
import com.ralnetia.guiren.bean.MessageInfo;
import com.ralnetia.guiren.ui.chat.ChatListBaseActivity;
import com.ralnetia.guiren.ui.chat.ChatMeetingActivity;
import com.ralnetia.guiren.ui.chat.ChatMeetingPastActivity;
import com.ralnetia.guiren.ui.lastchat.NotificationFragment;
import com.ralnetia.guiren.ui.meeting.AssignChatActivity;
import com.ralnetia.guiren.ui.meeting.MeetingMemberActivity;
import com.ralnetia.guiren.ui.meeting.MyMeetingActivity;
import com.ralnetia.guiren.ui.meeting.detail.MeetingDetailActivity;
import com.ralnetia.guiren.ui.meeting.essence.ChatEssenceAdapter;
import com.ralnetia.guiren.ui.meeting.essence.MeetingEssenceWebActivity;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.MeetingApi;
import server.Store;

public class MeetingChatTest extends MeetingTestBase {

	/** What a pull at the list's end does. */
	@SuppressWarnings("unchecked")
	private static void pullUp(PullToRefreshListView view) throws Exception {
		// Reads the private refresh listener of PullToRefreshBase by reflection and calls its pull
		// up handler directly, which is what a finished pull up gesture triggers. No touch events
		// are needed.
		java.lang.reflect.Field f = com.ralnetia.guiren.view.pulltorefresh.PullToRefreshBase.class
				.getDeclaredField("mRefreshListener");
		f.setAccessible(true);
		((com.ralnetia.guiren.view.pulltorefresh.PullToRefreshBase.OnRefreshListener<ListView>) f.get(view))
				.onPullUpToRefresh(view);
	}

	/**
	 * Stores a text message (fileType 1) from u in g at the given time, with an id from the store
	 * counter.
	 */
	private Store.Message say(Store.Group g, Store.User u, String text, long time) {
		Store.Message m = new Store.Message();
		m.id = server.store.nextId();
		m.groupId = g.id;
		m.fromUid = u.uid;
		m.fileType = 1;
		m.content = text;
		m.time = time;
		server.store.messages.add(m);
		return m;
	}

	/**
	 * A member gets no mode menu (the mode switch itself is in the chat tests); the host's host
	 * mode goes to picking the speaker; an ended room links to the server's past page.
	 */
	@Test
	public void meetingRoomMenuAndEssence() throws Exception {
		Store.User alice = user("Alice"), bob = user("Bob");
		// The meeting started an hour ago and ends in two hours, so the room is live.
		final Store.Group g = meeting(alice, "产品发布会", -HOUR, 2 * HOUR, null);
		member(g, bob, MeetingApi.ROLE_MEMBER);
		signIn(bob);
		ChatMeetingActivity room = start(ChatMeetingActivity.class,
				ChatMeetingActivity.getIntent(RuntimeEnvironment.getApplication(), tribe(g, bob), 300, false));
		click(room.findViewById(R.id.iv_meeting_mode));
		// A plain member gets no popup at all from the mode button.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

		signIn(alice);
		room = start(ChatMeetingActivity.class,
				ChatMeetingActivity.getIntent(RuntimeEnvironment.getApplication(), tribe(g, alice), 300, false));
		click(room.findViewById(R.id.iv_meeting_mode));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		click(popup.getContentView().findViewById(R.id.meeting_mode_host));
		// Choosing host mode sends the host to pick who may speak.
		assertEquals(AssignChatActivity.class.getName(), nextStarted(room).getComponent().getClassName());

		// Moving both start and end back three hours makes the meeting end an hour ago.
		g.start -= 3 * HOUR;
		g.end -= 3 * HOUR;
		// opened from its row in the last chats, which knows no status
		ConversationBean row = new ConversationBean();
		row.toid = g.id;
		// Type 300 is the same meeting chat type passed to getIntent above.
		row.type = 300;
		row.name = g.name;
		final ChatMeetingActivity ended = start(ChatMeetingActivity.class,
				NotificationFragment.getIntentFromConversation(RuntimeEnvironment.getApplication(), row));
		final View essence = ended.findViewById(R.id.tv_view_essence);
		// The essence link shows only once the room learns the meeting has ended, so the test
		// waits for it.
		await(() -> essence.getVisibility() == View.VISIBLE);
		click(essence);
		String url = nextStarted(ended).getStringExtra("url");
		java.net.HttpURLConnection page = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		// Fetches the linked page from the test server and checks by its name that it belongs to
		// this meeting.
		String html = new String(page.getInputStream().readAllBytes(), "UTF-8");
		assertTrue(html.contains("产品发布会"));
	}

	/** The past rows: the summary pages back in time above the shown rows; a row's zan reaches the server; favorite and members from the menu. */
	@Test
	public void pastMeetingSummary() throws Exception {
		Store.User alice = user("Alice"), bob = user("Bob");
		// The meeting ran from three hours ago to two hours ago, so it opens as past. The 25
		// messages are spaced 60 apart from its start.
		final Store.Group g = meeting(alice, "年会", -3 * HOUR, -2 * HOUR, null);
		member(g, bob, MeetingApi.ROLE_MEMBER);
		for (int i = 0; i < 25; i++)
			say(g, alice, "发言" + i, g.start + i * 60);
		signIn(bob);
		final ChatMeetingPastActivity past = start(ChatMeetingPastActivity.class,
				ChatMeetingPastActivity.getIntent(RuntimeEnvironment.getApplication(), tribe(g, bob)));
		final ListView list = ((PullToRefreshListView) past.findViewById(R.id.listView)).getRefreshableView();
		// The first page holds the newest 20 messages with the oldest at the top, 发言5 through
		// 发言24.
		await(() -> rowCount(list) == 20);
		int first = list.getHeaderViewsCount();
		assertTrue(findByText(list.getAdapter().getView(first, null, list), "发言5") != null);
		// scrolled to the end, the older page loads and goes on top
		pullUp((PullToRefreshListView) past.findViewById(R.id.listView));
		// Pulling up at the end fetches the five older messages and puts them above the rest, so
		// the total becomes 25 and the first row becomes 发言0.
		await(() -> rowCount(list) == 25);
		View row = list.getAdapter().getView(first, null, list);
		assertTrue(findByText(row, "发言0") != null);
		assertEquals("0", text(row, R.id.tv_zan_count));
		click(row.findViewById(R.id.layout_zan));
		// The server stores the zan tap as one agree record.
		await(() -> server.store.messageAgrees.size() == 1);

		click(past.findViewById(R.id.ab_add));
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		click(menu.getContentView().findViewById(R.id.tv_favorite_meeting));
		await(() -> server.store.favorites.size() == 1);
		// A favorited meeting is stored with favorite type 5.
		assertEquals(5, server.store.favorites.get(0).type);
		click(past.findViewById(R.id.ab_add));
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_meeting_member));
		assertEquals(MeetingMemberActivity.class.getName(), nextStarted(past).getComponent().getClassName());
	}

	/** Essence cards show the time only after a gap of 5 minutes, and open a page whose button leads to the meeting. */
	@Test
	public void essenceCards() throws Exception {
		Activity host = start(MeetingEssenceWebActivity.class, MeetingEssenceWebActivity.getIntent(
				RuntimeEnvironment.getApplication(), "http://127.0.0.1/a?meetingid=42", "精华"));
		ChatEssenceAdapter adapter = new ChatEssenceAdapter(host);
		List<MessageInfo> cards = new ArrayList<MessageInfo>();
		// The first card shows its time. 100060 is only 60 after it, so its time is hidden. 100400
		// is 340 after the second card, so its time shows again.
		for (long time : new long[] { 100000, 100060, 100400 }) {
			MessageInfo card = new MessageInfo();
			card.title = "精华" + time;
			card.url = "http://127.0.0.1/a?meetingid=42";
			card.time = time;
			cards.add(card);
		}
		adapter.addAll(cards, false);
		int[] shown = new int[3];
		for (int i = 0; i < 3; i++)
			shown[i] = adapter.getView(i, null, null).findViewById(R.id.tv_chat_talk_time).getVisibility();
		assertEquals(View.VISIBLE, shown[0]);
		assertEquals(View.GONE, shown[1]);
		assertEquals(View.VISIBLE, shown[2]);
		// Tapping a card opens its url in another essence web page.
		click(adapter.getView(0, null, null).findViewById(R.id.layout_content));
		Intent page = nextStarted(host);
		assertEquals(MeetingEssenceWebActivity.class.getName(), page.getComponent().getClassName());

		View button = findByText(host.getWindow().getDecorView(), host.getString(R.string.see_meeting_detail));
		// The host page's url has meetingid=42, so the see meeting detail button shows and opens
		// the detail screen with id 42.
		assertEquals(View.VISIBLE, button.getVisibility());
		click(button);
		Intent detail = nextStarted(host);
		assertEquals(MeetingDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("42", detail.getStringExtra("id"));

		Activity plain = start(MeetingEssenceWebActivity.class, MeetingEssenceWebActivity.getIntent(
				RuntimeEnvironment.getApplication(), "http://127.0.0.1/a", "精华"));
		// A url without meetingid keeps the button hidden.
		assertEquals(View.GONE,
				findByText(plain.getWindow().getDecorView(), host.getString(R.string.see_meeting_detail)).getVisibility());
	}

	/** The meetings of a user, with their people; picked as a meeting card for a chat. */
	@Test
	public void myMeetingsAndPick() throws Exception {
		Store.User alice = user("Alice"), bob = user("Bob");
		Store.Group g = meeting(alice, "产品发布会", 2 * HOUR, 3 * HOUR, null);
		member(g, bob, MeetingApi.ROLE_MEMBER);
		// Bob is not in this second meeting, so only one row should show.
		meeting(alice, "别人的会", 2 * HOUR, 3 * HOUR, null);
		signIn(bob);
		final MyMeetingActivity mine = start(MyMeetingActivity.class,
				MyMeetingActivity.getIntent(RuntimeEnvironment.getApplication(), true, bob.uid));
		final ListView list = ((PullToRefreshListView) mine.findViewById(R.id.listView)).getRefreshableView();
		await(() -> rowCount(list) == 1);
		int first = list.getHeaderViewsCount();
		View row = list.getAdapter().getView(first, null, list);
		assertEquals("产品发布会", text(row, R.id.tv_meeting_name));
		// The people line ends with the number taking part, here Alice and Bob, so 2.
		assertTrue(text(row, R.id.tv_meeting_user).endsWith("等2人参会"));
		list.performItemClick(row, first, first);
		// Opened this way, a row tap returns the meeting as a message card: fileType 6, with the
		// meeting id in url.
		MessageInfo card = (MessageInfo) shadowOf(mine).getResultIntent().getSerializableExtra(ChatListBaseActivity.KEY_MESSAGE);
		assertEquals(6, card.fileType);
		assertEquals(g.id, card.url);
	}
}
