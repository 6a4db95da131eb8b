/*
 * Robolectric tests of the chat screens, run against an in-process server whose store the tests
 * seed before opening a screen and inspect afterwards. Each test first calls setUpRoom, so me, bob
 * and room exist and me is signed in. It then builds an activity, polls with waitFor until the
 * list shows what the server holds, clicks views, and checks both the drawn rows (read through
 * rows and joined) and the store. Covered are message detail comments and likes, the replies list,
 * favorites rows with voice as text, and the message tab leading into a tribe room's long-press
 * menu.
 */
package com.ralnetia.guiren.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.Favorite;
import com.ralnetia.guiren.bean.MessageInfo;
import com.ralnetia.guiren.bean.Tribe;
import com.ralnetia.guiren.support.SystemMessageManager;
import com.ralnetia.guiren.ui.activity.MainActivity;
import com.ralnetia.guiren.ui.adapter.chat.FavoriteAdapter;
import com.ralnetia.guiren.ui.chat.ChatTribeActivity;
import com.ralnetia.guiren.ui.chat.ChatMsgReplyActivity;
import com.ralnetia.guiren.ui.chat.ChatVoiceConvertToTextActivity;
import com.ralnetia.guiren.ui.chat.detail.ChatMsgDetailActivity;
import com.ralnetia.guiren.ui.share.ShareActivity;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;


import java.util.Arrays;

import server.Store;

/** Message detail, replies and favorites rows, voice as text. */
public class ChatScreensTest extends ChatTestBase {

	/**
	 * Reads the number out of a count layout, which must be a ViewGroup whose child at index 1 is
	 * a TextView; any other layout throws ClassCastException or NullPointerException.
	 */
	private static String countText(View layout) {
		return ((TextView) ((ViewGroup) layout).getChildAt(1)).getText().toString();
	}

	@Test
	public void messageDetailCommentsLikesAndOwnCommentDelete() throws Exception {
		// The "meeting" kind makes serverMessage store messages with type 300.
		setUpRoom("meeting");
		// Parent id "0" marks a top-level topic; the next message, with topic.id as parent, is a
		// comment under it.
		Store.Message topic = serverMessage(bob, "议题一", "0");
		serverMessage(bob, "我同意", topic.id);
		// One like by bob is written straight into the store, so the like count starts at 1.
		Store.MessageAgree agree = new Store.MessageAgree();
		agree.id = server.store.nextId();
		agree.msgId = topic.id;
		agree.uid = bob.uid;
		server.store.messageAgrees.add(agree);

		final ChatMsgDetailActivity d = Robolectric.buildActivity(ChatMsgDetailActivity.class,
				ChatMsgDetailActivity.getIntent(DamiApp.getInstance(), topic.id)).setup().get();
		final ListView lv = d.getListView();
		// Loading is asynchronous, so the test polls until the comment row is drawn before reading
		// any counts.
		waitFor(() -> joined(rows(lv)).contains("我同意"));
		final View zan = d.findViewById(R.id.zan_count_layout);
		View comment = d.findViewById(R.id.comment_count_layout);
		// One stored agree and one stored comment give "1" on both counters.
		assertEquals("1", countText(zan));
		assertEquals("1", countText(comment));
		assertTrue(((TextView) lv.findViewById(R.id.tv_msg)).getText().toString().equals("议题一"));

		// comment, then delete it
		((EditText) d.findViewById(R.id.chat_box_edit_keyword)).setText("说得好");
		d.findViewById(R.id.send_text_btn).performClick();
		waitFor(() -> joined(rows(lv)).contains("说得好"));
		// The newest stored message must be the one just sent, and its parent must be the topic.
		Store.Message mine = lastServerMessage();
		assertEquals(topic.id, mine.parentId);
		assertEquals("2", countText(comment));
		// The header count is the position of the first data row; the test relies on the new
		// comment being drawn there, and item 0 of its dialog deletes it.
		int pos = lv.getHeaderViewsCount();
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Waits for the server to drop the comment first, then for the list to redraw without it;
		// the counter falls back from 2 to 1.
		waitFor(() -> !server.store.messages.contains(mine));
		waitFor(() -> !joined(rows(lv)).contains("说得好"));
		assertEquals("1", countText(comment));

		// the like tab, and the login's like
		d.findViewById(R.id.btn_switch_zan).performClick();
		// The like tab lists bob (李四) from the seeded agree.
		waitFor(() -> joined(rows(lv)).contains("李四"));
		zan.performClick();
		// Clicking the like counter likes as me, so the store reaches two agrees and the counter
		// reads "2"; both must hold before the row for 张三 is checked.
		waitFor(() -> server.store.messageAgrees.size() == 2 && "2".equals(countText(zan)));
		assertTrue(joined(rows(lv)).contains("张三"));
	}

	@Test
	public void repliesListOpensTheMessage() throws Exception {
		// A "tribe" room makes serverMessage use type 200.
		setUpRoom("tribe");
		Store.Message mineMsg = serverMessage(me, "周末聚会？", "0");
		// Two replies from bob to my own message; the replies screen sums them into one "2条新回复"
		// row.
		serverMessage(bob, "好啊", mineMsg.id);
		serverMessage(bob, "几点", mineMsg.id);
		ChatMsgReplyActivity a = Robolectric.buildActivity(ChatMsgReplyActivity.class).setup().get();
		// The list sits inside a PullToRefreshListView, and getRefreshableView returns the inner
		// ListView that holds the adapter.
		final ListView lv = ((PullToRefreshListView) a.findViewById(R.id.listView)).getRefreshableView();
		waitFor(() -> joined(rows(lv)).contains("2条新回复"));
		assertTrue(joined(rows(lv)).contains("周末聚会？"));
		int pos = lv.getHeaderViewsCount();
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, 0);
		// getNextStartedActivity returns the recorded intent; the detail activity is not actually
		// started.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ChatMsgDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(mineMsg.id, next.getStringExtra(ChatMsgDetailActivity.KEY_MESSAGE_ID));
	}

	@Test
	public void favoriteRowsTellTheRoomAndVoiceReadsAsText() {
		setUpRoom("tribe");
		// The activity only serves as the Context the adapter inflates its rows with.
		ChatMsgReplyActivity host = Robolectric.buildActivity(ChatMsgReplyActivity.class).setup().get();
		FavoriteAdapter adapter = new FavoriteAdapter(host);
		// A meeting favorite (type 300) with a title and a createtime of 1500.
		Favorite meeting = new Favorite();
		meeting.createtime = 1500;
		meeting.message = new MessageInfo();
		meeting.message.type = 300;
		meeting.message.title = "年会";
		meeting.message.to = "m1";
		meeting.message.fileType = 1;
		meeting.message.content = "会议纪要";
		// A voice favorite: type 100, fileType 3, four units of voice time.
		Favorite voice = new Favorite();
		voice.message = new MessageInfo();
		voice.message.type = 100;
		voice.message.fileType = 3;
		voice.message.voiceTime = 4;
		voice.message.content = "语音的文字";
		voice.message.time = 99;
		adapter.addAll(java.util.Arrays.asList(meeting, voice));

		ListView parent = new ListView(host);
		View row = adapter.getView(0, null, parent);
		TextView room = (TextView) row.findViewById(R.id.tv_room);
		assertEquals(View.VISIBLE, room.getVisibility());
		// Only the meeting favorite gets a visible room label built from its title.
		assertTrue(room.getText().toString().startsWith("来自会议:年会"));
		// getView rewrites message.time from createtime times 1000: 1500 becomes 1500000.
		assertEquals(1500000L, meeting.message.time);
		View voiceRow = adapter.getView(1, null, parent);
		assertEquals(View.GONE, voiceRow.findViewById(R.id.tv_room).getVisibility());
		// The voice length is drawn with a two-apostrophe suffix: 4 becomes "4''".
		assertEquals("4''", ((TextView) voiceRow.findViewById(R.id.tv_chat_voice_time_length)).getText().toString());

		// long press on a voice, "voice as text" shows its words full screen
		voiceRow.findViewById(R.id.layout_chat_voice).performLongClick();
		// The long press opens a PopupWindow, which is fetched from the application shadow rather
		// than from the activity.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.tv_change_voice_text).performClick();
		Intent toText = shadowOf(host).getNextStartedActivity();
		assertEquals(ChatVoiceConvertToTextActivity.class.getName(), toText.getComponent().getClassName());
		ChatVoiceConvertToTextActivity text = Robolectric.buildActivity(ChatVoiceConvertToTextActivity.class, toText)
				.setup().get();
		// The converted text is the first child of the window's content view.
		TextView content = (TextView) ((ViewGroup) text.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("语音的文字", content.getText().toString());
		content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// A touch down anywhere on the text finishes the screen.
		assertTrue(text.isFinishing());
	}

	@Test
	public void lastChatsTabListsChatsAndOpensThem() throws Exception {
		setUpRoom("tribe");
		// the server tells that the login joined the tribe: its chat row appears
		MessageInfo joined = new MessageInfo();
		// A system message of type 23 naming the room's id and name; dispatching it must store the
		// chat row before MainActivity reads it.
		joined.from = "1";
		joined.other = new MessageInfo.ExtraData();
		joined.other.type = 23;
		joined.other.id = room.id;
		joined.other.name = room.name;
		SystemMessageManager.dispatchSystemMessage(joined, DamiApp.getInstance());

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup tabs = (ViewGroup) main.getBottomTab();
		// Finds the bottom tab by its label rather than by index, and clicks every tab whose text
		// matches.
		for (int i = 0; i < tabs.getChildCount(); i++) {
			if (main.getString(R.string.message_tab).equals(((TextView) tabs.getChildAt(i)).getText().toString())) {
				tabs.getChildAt(i).performClick();
			}
		}
		// Runs the work posted on the main looper so the list is filled before it is read.
		ShadowLooper.idleMainLooper();
		ListView lv = (ListView) main.findViewById(R.id.listview);
		String shown = joined(rows(lv));
		assertTrue(shown, shown.contains(main.getString(R.string.system_notify)));
		// The '|' that rows() appends after each text makes "读书会|" match a TextView whose text
		// ends with the room name.
		assertTrue(shown, shown.contains("读书会|") && shown.contains(main.getString(R.string.join_tribe_success)));
		// The second data row is taken to be the tribe chat, after the system notification row.
		int pos = lv.getHeaderViewsCount() + 1;
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, 0);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatTribeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(room.id, ((Tribe) next.getSerializableExtra("tribe")).id);

		// the public tribe's room offers retweet and spread on a long press, as from its page
		Store.Message hello = serverMessage(bob, "大家好", "0");
		final ChatTribeActivity a = Robolectric.buildActivity(ChatTribeActivity.class, next).setup().get();
		waitFor(() -> joined(rows(a.mListView.getRefreshableView())).contains("大家好"));
		waitForAnswers();
		rowBody(a, hello.id).performLongClick();
		ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(Arrays.asList(menu.getItems()).contains(a.getString(R.string.spread)));
		// Retweet is clicked by its index in the items, so the test does not depend on menu order.
		menu.clickOnItem(Arrays.asList(menu.getItems()).indexOf(a.getString(R.string.retweet)));
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("大家好", ((MessageInfo) share.getSerializableExtra("message")).content);
	}
}
