/*
 * Exercises the sharing flows under Robolectric: the spread-to-dynamic dialog and its callback,
 * forwarding a message through ShareActivity's steps into a chat screen, the ShareManager sheet,
 * choosing people, and inviting meeting guests. ShareActivity shows one step at a time as the
 * fragment in R.id.fl_fragment_holder; current reads that fragment, list unwraps its
 * pull-to-refresh list, and view builds a header or row view that can be clicked. Recent
 * conversations and followed contacts are written to the local database tables before the activity
 * starts, while tribes, follows and messages live in server.store. Confirmation dialogs are found
 * through the latest-dialog shadows and pressed by hand.
 */
package com.ralnetia.guiren.tribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetia.guiren.AppTestBase;
import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.ConversationBean;
import com.ralnetia.guiren.bean.MessageInfo;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.db.ContactUserTable;
import com.ralnetia.guiren.db.ConversationTable;
import com.ralnetia.guiren.db.DBHelper;
import com.ralnetia.guiren.ui.chat.ChatListBaseActivity;
import com.ralnetia.guiren.ui.chat.ChatMessageActivity;
import com.ralnetia.guiren.ui.chat.ChatTribeActivity;
import com.ralnetia.guiren.ui.share.ShareActivity;
import com.ralnetia.guiren.ui.share.ShareContentToDynamic;
import com.ralnetia.guiren.ui.share.ShareFansFragment;
import com.ralnetia.guiren.ui.share.ShareFollowersFragment;
import com.ralnetia.guiren.ui.share.ShareLastTalkFragment;
import com.ralnetia.guiren.ui.share.ShareManager;
import com.ralnetia.guiren.ui.share.ShareTribeActivity;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.Store;
import server.TribeApi;

/**
 * Sharing: the spread dialog, the confirmations, and ShareActivity's steps (recent chats,
 * followers, fans, my tribes) for forwarding a message and for choosing people.
 */
public class ShareTest extends AppTestBase {

	/**
	 * Works for any step fragment whose view holds a PullToRefreshBase at R.id.listView, so the
	 * fragment's view must already exist.
	 */
	static ListView list(Fragment f) {
		return (ListView) ((PullToRefreshBase<?>) f.getView().findViewById(R.id.listView)).getRefreshableView();
	}

	/** The view of a list position (a header is its own view), made by the list's adapter. */
	static View view(ListView lv, int position) {
		// It passes no convertView, so every call builds a fresh view whose own listeners, such as
		// a header's click, run on performClick rather than the list's item click.
		return lv.getAdapter().getView(position, null, lv);
	}

	static Fragment current(ShareActivity a) {
		// Gives null until a fragment has been placed in the holder; after a step change the tests
		// await the expected fragment type, because the switch is not immediate.
		return a.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_holder);
	}

	static void confirm() {
		// Presses the positive button of the newest AlertDialog and then runs the queued
		// main-looper tasks, so work posted by the click is done before the test looks for started
		// activities.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void spreadDialogAndConfirmations() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// The dialog needs only a plain started Activity as host.
		ShareContentToDynamic dialog = new ShareContentToDynamic(a);
		final Object[] got = new Object[2];
		dialog.setCallback(new ShareContentToDynamic.Callback() {
			@Override
			public void spread(String content) {
				got[0] = content;
			}

			@Override
			public void spread(String content, boolean isAnony) {
				got[0] = content;
				got[1] = isAnony;
			}
		});
		// With the switch enabled, the send goes to the two-argument spread, which is the only
		// overload that fills got[1].
		dialog.setEnableShowSwitch(true);
		dialog.showWindow();
		View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// One click on the nickname view is expected to turn anonymity on; the 200 ms idle lets
		// whatever that click posts finish first.
		root.findViewById(R.id.tv_send_dy_nickname).performClick();
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		((EditText) root.findViewById(R.id.et_dy_spread)).setText("hi");
		root.findViewById(R.id.btn_spread).performClick();
		// got[1] being true proves that the two-argument overload ran, with anonymity on.
		assertEquals("hi", got[0]);
		assertEquals(true, got[1]);

		// forwarding to a person asks first: with the name (type 7, from the recent chats), or with
		// the message itself (type 6, from the followers); the chat then sends it
		signIn(addUser("张三", "13800000001", "pw"));
		Store.User toLi = addUser("Li", "13800000002", "pw");
		Store.User toWang = addUser("王五", "13800000003", "pw");
		// The recent chat is written straight into the local ConversationTable with type 100,
		// addressed to toLi's uid, so the recent-chats step lists it.
		ConversationBean c = new ConversationBean();
		c.toid = toLi.uid;
		c.type = 100;
		c.name = "Li";
		c.lastmsgtime = 1;
		new ConversationTable(DBHelper.getDatabase(DamiApp.getInstance())).insert(c);
		// This local contact row carries toWang's uid, so a message forwarded to it can be found
		// with forwarded(toWang).
		User li = new User();
		li.uid = toWang.uid;
		li.realname = "王五";
		li.isguirenuser = 1;
		li.isfollow = 3;
		new ContactUserTable(DBHelper.getDatabase(DamiApp.getInstance())).insert(Arrays.asList(li));
		MessageInfo msg = new MessageInfo();
		msg.title = "标题";
		msg.content = "内容";
		msg.fileType = 1;
		// The base intent carries only the message; each start below copies it with new
		// Intent(intent) and adds its own type, so the two starts never share a type extra.
		Intent intent = new Intent(DamiApp.getInstance(), ShareActivity.class).putExtra("message", msg);
		ShareActivity recent = start(ShareActivity.class, new Intent(intent).putExtra("type", 7));
		// Position 2 is the conversation row, because the recent-chats step has two header views,
		// as the tribe forward test asserts.
		shadowOf(list(current(recent))).performItemClick(2);
		Dialog asked = ShadowDialog.getLatestDialog();
		assertEquals("Li", ((TextView) asked.findViewById(R.id.tv_user_name)).getText().toString());
		// Pressing spread starts ChatMessageActivity with the message in KEY_MESSAGE. The message
		// reaches the store only once that chat activity is started, which the test does before it
		// waits.
		asked.findViewById(R.id.btn_spread).performClick();
		Intent chat = shadowOf(recent).getNextStartedActivity();
		assertEquals(ChatMessageActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("内容", ((MessageInfo) chat.getSerializableExtra(ChatListBaseActivity.KEY_MESSAGE)).content);
		start(ChatMessageActivity.class, chat);
		await(() -> forwarded(toLi) != null);

		ShareActivity detail = start(ShareActivity.class, new Intent(intent).putExtra("type", 6));
		ListView followers = list(current(detail));
		// Waits for a row beyond the headers and the first entry after them, then clicks that row:
		// after the headers comes a letter section, then the contact.
		await(() -> followers.getCount() > followers.getHeaderViewsCount() + 1);
		followers.performItemClick(null, followers.getHeaderViewsCount() + 1, 0);
		assertEquals("标题", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_spread).performClick();
		start(ChatMessageActivity.class, shadowOf(detail).getNextStartedActivity());
		await(() -> forwarded(toWang) != null);
		assertEquals("标题", forwarded(toWang).title);
		// Two messages in the store means each forward sent exactly one.
		assertEquals(2, server.store.messages.size());
	}

	/** The one-to-one message with this content that the server holds for the user, or null. */
	private Store.Message forwarded(Store.User to) {
		for (Store.Message m : server.store.messages) {
			if (m.type == 100 && to.uid.equals(m.toUid) && "内容".equals(m.content)) {
				return m;
			}
		}
		return null;
	}

	@Test
	public void shareSheetHandsInAppTargetsToTheCallerOthersToThePlatforms() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// shareWebLink is called before the callback is set and shows the sheet at once, as
		// isShowing confirms below.
		final ShareManager sm = new ShareManager(a);
		final List<String> calls = new ArrayList<String>();
		sm.shareWebLink("标题", "http://127.0.0.1:1/logo.png", "内容", "http://127.0.0.1:1/x");
		sm.setDyCallback(new ShareManager.CallDyback() {
			@Override
			public void spreadDy() {
				calls.add("dy");
			}

			@Override
			public void spreadChat() {
				calls.add("chat");
			}

			@Override
			public void favorite() {
				calls.add("favorite");
			}

			@Override
			public void setSinaContent() {
				calls.add("sina");
				// as the callers do: new content, the sheet is not shown again
				sm.shareWebLink("", "http://127.0.0.1:1/logo.png", "内容 http://127.0.0.1:1/x", "http://127.0.0.1:1/x");
			}
		});
		assertTrue(sm.isShowing());
		// The sheet is a PopupWindow, reached through the application shadow's latest popup.
		View sheet = shadowOf((Application) DamiApp.getInstance()).getLatestPopupWindow().getContentView();
		// Retweet calls spreadChat and hides the sheet.
		sheet.findViewById(R.id.btn_retweet).performClick();
		assertFalse(sm.isShowing());
		// The test reuses sheet after reopening, relying on showShareWindow showing the same
		// content view again.
		sm.showShareWindow(a);
		// The weibo button first calls setSinaContent, whose second shareWebLink must not reopen
		// the sheet; idling lets the share attempt run and post its toast.
		sheet.findViewById(R.id.grid_share_weibo).performClick();
		ShadowLooper.idleMainLooper();
		// Calls are recorded in order: chat from the retweet, then sina from the weibo button.
		assertEquals(Arrays.asList("chat", "sina"), calls);
		assertFalse(sm.isShowing());
		// no platform app here: nothing is shared
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
		// getChatMsg builds a card message from a link, title, text and logo; the test expects
		// fileType 7 for it.
		MessageInfo card = ShareManager.getChatMsg("http://127.0.0.1:1/x", "会", "介绍", "logo");
		assertEquals(7, card.fileType);
	}

	@Test
	public void forwardAMessageToARecentTribeChatOrToMyTribe() throws Exception {
		Store.User me = addUser("张三", "13800000001", "pw");
		Store.Group g = new Store.Group();
		g.id = server.store.nextId();
		g.kind = "tribe";
		g.name = "读书会";
		g.creatorUid = me.uid;
		server.store.groups.add(g);
		TribeApi.addMember(server.store, g.id, me.uid, TribeApi.ROLE_CREATOR);
		signIn(me);
		ConversationBean c = new ConversationBean();
		c.toid = g.id;
		// A tribe conversation, type 200 with the group's id as toid, is the only recent chat.
		c.type = 200;
		c.name = "读书会";
		c.lastmsgtime = 1;
		new ConversationTable(DBHelper.getDatabase(DamiApp.getInstance())).insert(c);
		MessageInfo msg = new MessageInfo();
		msg.content = "转给你";
		msg.fileType = 1;

		Intent intent = new Intent(DamiApp.getInstance(), ShareActivity.class).putExtra("type", 7).putExtra("message", msg);
		ShareActivity a = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
		ListView recent = list(current(a));
		assertEquals(2, recent.getHeaderViewsCount());
		assertEquals(a.getString(R.string.retweet), a.mTitleBar.titleTextBtn.getText().toString());
		// Two header views come first, so position 2 is the tribe chat.
		shadowOf(recent).performItemClick(2);
		// This forward asks through an AlertDialog, so confirm() presses its positive button and
		// lets the started chat be read.
		confirm();
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(ChatTribeActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("转给你", ((MessageInfo) chat.getSerializableExtra(ChatListBaseActivity.KEY_MESSAGE)).content);
		// After the forward is confirmed, the share screen finishes itself.
		assertTrue(a.isFinishing());

		// "new chat" leads to the followers step, whose "my tribes" lists the server's tribes
		ShareActivity b = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
		// Header 0 of the recent-chats list is new chat; its click listener runs on the view that
		// view() builds.
		view(list(current(b)), 0).performClick();
		// isResumed as well, so the new step's view exists before list(current(b)) reads it.
		await(() -> current(b) instanceof ShareFollowersFragment && current(b).isResumed());
		assertEquals(b.getString(R.string.follow), b.mTitleBar.titleTextBtn.getText().toString());
		// Header 1 of the followers step opens ShareTribeActivity.
		view(list(current(b)), 1).performClick();
		Intent tribes = shadowOf(b).getNextStartedActivity();
		assertEquals(ShareTribeActivity.class.getName(), tribes.getComponent().getClassName());
		ShareTribeActivity t = Robolectric.buildActivity(ShareTribeActivity.class, tribes).setup().get();
		ListView lv = listView(t);
		// TribeTest.rows returns 0 while there is no adapter, so it can be awaited before loading
		// ends; the one tribe is the group me created.
		await(() -> TribeTest.rows(lv) == 1);
		shadowOf(lv).performItemClick(0);
		confirm();
		chat = shadowOf(t).getNextStartedActivity();
		assertEquals(ChatTribeActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("转给你", ((MessageInfo) chat.getSerializableExtra(ChatListBaseActivity.KEY_MESSAGE)).content);
		// back from the followers step goes to the recent chats, search open or not
		b.findViewById(R.id.ab_search).performClick();
		b.onBackPressed();
		// Back from the followers step returns to ShareLastTalkFragment even though the search was
		// open.
		await(() -> current(b) instanceof ShareLastTalkFragment);
		// on the followers step again, the search opens again
		view(list(current(b)), 0).performClick();
		await(() -> current(b) instanceof ShareFollowersFragment && current(b).isResumed());
		// The search has to open again after the back press closed it; the field becoming visible
		// shows that it did.
		b.findViewById(R.id.ab_search).performClick();
		assertEquals(View.VISIBLE, b.mTitleBar.centerLayout.getChildAt(1).getVisibility());
	}

	@Test
	public void choosePeopleAmongFollowedAndFans() throws Exception {
		Store.User me = addUser("张三", "13800000001", "pw");
		Store.User fan = addUser("粉丝", "13800000002", "pw");
		Store.Follow f = new Store.Follow();
		f.followerUid = fan.uid;
		f.followeeUid = me.uid;
		server.store.follows.add(f);
		signIn(me);
		User followed = new User();
		// The followed user exists only in the local contacts, with uid 9001; it is the one
		// expected back in the result list.
		followed.uid = "9001";
		followed.realname = "关注的人";
		followed.isguirenuser = 1;
		new ContactUserTable(DBHelper.getDatabase(DamiApp.getInstance())).insert(Arrays.asList(followed));
		// already stands for fan and is passed in as chosen in advance, so the confirm button
		// starts at (1).
		User already = new User();
		already.uid = fan.uid;
		already.realname = fan.realname;

		// the black list screen asks with the people it holds
		ShareActivity a = Robolectric.buildActivity(ShareActivity.class,
				ShareActivity.getIntent(DamiApp.getInstance(), 5, Arrays.asList(already))).setup().get();
		TextView confirmBtn = (TextView) a.findViewById(R.id.ab_complete);
		assertEquals(a.getString(R.string.confirm) + "(1)", confirmBtn.getText().toString());
		ListView followers = list(current(a));
		await(() -> followers.getCount() > followers.getHeaderViewsCount() + 1);
		// one header (fans), then a letter section and the followed user
		assertEquals(1, followers.getHeaderViewsCount());
		// Position 2 is past the single header and the letter section; choosing 9001 raises the
		// count to (2).
		followers.performItemClick(null, 2, 0);
		assertEquals(a.getString(R.string.confirm) + "(2)", confirmBtn.getText().toString());

		// the title search slides in and out
		a.findViewById(R.id.ab_search).performClick();
		// The title text hides while the search field is shown.
		assertEquals(View.GONE, a.mTitleBar.titleTextBtn.getVisibility());
		View et = a.mTitleBar.centerLayout.getChildAt(1);
		assertEquals(View.VISIBLE, et.getVisibility());
		((EditText) et).setText("x");
		a.findViewById(R.id.ab_cancel).performClick();
		// The 600 ms idle lets the slide-out finish; cancelling also clears the typed text.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertEquals(View.GONE, et.getVisibility());
		assertEquals("", ((EditText) et).getText().toString());

		// the fans step ticks the chosen ones; a tap takes one out
		view(followers, 0).performClick();
		await(() -> current(a) instanceof ShareFansFragment && current(a).getView() != null);
		ListView fans = list(current(a));
		// The one fan is the follow seeded above.
		await(() -> fans.getCount() - fans.getHeaderViewsCount() - fans.getFooterViewsCount() == 1);
		View row = view(fans, fans.getHeaderViewsCount());
		// The fan's row shows btn_invite because fan was passed in as already chosen.
		assertEquals(View.VISIBLE, row.findViewById(R.id.btn_invite).getVisibility());
		// Tapping the chosen fan removes it from userMap, which is keyed by uid.
		fans.performItemClick(row, fans.getHeaderViewsCount(), 0);
		assertFalse(a.userMap.containsKey(fan.uid));
		// back goes to the followers step
		a.onBackPressed();
		await(() -> !(current(a) instanceof ShareFansFragment));

		// With fan removed, the result holds one user, 9001.
		confirmBtn.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		@SuppressWarnings("unchecked")
		List<User> chosen = (List<User>) shadowOf(a).getResultIntent().getSerializableExtra("userlist");
		assertEquals(1, chosen.size());
		assertEquals("9001", chosen.get(0).uid);
	}

	@Test
	public void inviteChosenPeopleToAMeetingAsGuests() throws Exception {
		Store.User host = addUser("主持", "13800000001", "pw");
		Store.User guest = addUser("嘉宾", "13800000002", "pw");
		Store.Group m = new Store.Group();
		m.id = server.store.nextId();
		m.kind = "meeting";
		server.store.groups.add(m);
		TribeApi.addMember(server.store, m.id, host.uid, TribeApi.ROLE_CREATOR);
		signIn(host);
		// Type 2 with the meeting id; onItemClick adds the guest without going through a list.
		ShareActivity a = Robolectric.buildActivity(ShareActivity.class,
				ShareActivity.getIntent(DamiApp.getInstance(), 2, m.id)).setup().get();
		User u = new User();
		u.uid = guest.uid;
		a.onItemClick(u);
		a.findViewById(R.id.ab_complete).performClick();
		// Completing sends the invite, and the screen finishes once the server accepts it; the
		// guest's role must then be 3.
		await(() -> a.isFinishing());
		assertEquals(3, TribeApi.membership(server.store, m.id, guest.uid).role);

		// a plain member may not invite
		signIn(guest);
		// With type 1, a plain member's invite is refused by the server, its message shows as a
		// toast, and the screen stays open.
		ShareActivity b = Robolectric.buildActivity(ShareActivity.class,
				ShareActivity.getIntent(DamiApp.getInstance(), 1, m.id)).setup().get();
		u = new User();
		u.uid = "404";
		b.onItemClick(u);
		b.findViewById(R.id.ab_complete).performClick();
		await(() -> "只有创建者或主持人可以邀请".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(b.isFinishing());
	}
}
