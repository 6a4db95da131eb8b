package com.ralnetia.guiren.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListAdapter;

import com.ralnetia.guiren.AppTestBase;
import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.ConversationBean;
import com.ralnetia.guiren.bean.MessageInfo;
import com.ralnetia.guiren.bean.Tribe;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.db.ContactUserTable;
import com.ralnetia.guiren.db.DBHelper;
import com.ralnetia.guiren.push.type.XmppType;
import com.ralnetia.guiren.push.type.XmppTypeManager;
import com.ralnetia.guiren.support.ActionHolder;
import com.ralnetia.guiren.support.ConversationHelper;
import com.ralnetia.guiren.support.NotifyHelper;
import com.ralnetia.guiren.ui.activity.MainActivity;
import com.ralnetia.guiren.ui.chat.ChatListBaseActivity;
import com.ralnetia.guiren.ui.chat.ChatMeetingActivity;
import com.ralnetia.guiren.ui.chat.ChatMessageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import server.Store;
import server.XmppPusher;

/**
 * The push against prosody (started by Prosody) and the backend stand-in: the app signs in to
 * XMPP from MainActivity, the stand-in pushes what other users do, the app hands it on.
 */
public class PushTest extends AppTestBase {

	private Application app;
	private ServiceController<SnsService> sns;
	private Store.User me;
	private Store.User other;

	@Before
	public void setUp() throws Exception {
		DamiApp.getPou().setInt(XmppManager.KEY_XMPP_PORT, Prosody.start());
		app = RuntimeEnvironment.getApplication();
		me = addUser("张三", "13800000001", "pw1");
		other = addUser("李四", "13800000002", "pw2");
	}

	@After
	public void stopPush() {
		if (sns != null)
			sns.destroy();
	}

	/** MainActivity starts the push once signed in; it signs in to XMPP (a new account the first time). */
	private void startPush() throws Exception {
		signIn(me);
		Robolectric.buildActivity(MainActivity.class).setup();
		Intent started;
		do {
			started = shadowOf(app).getNextStartedService();
		} while (!SnsService.class.getName().equals(started.getComponent().getClassName()));
		sns = Robolectric.buildService(SnsService.class, started).create().startCommand(0, 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return new XmppTypeManager(app).isSend();
			}
		});
	}

	/** An HTTP request to the stand-in as another user (as that user's app sends it). */
	private void post(String method, String uid, String... params) throws Exception {
		StringBuilder body = new StringBuilder("uid=" + uid);
		for (int i = 0; i < params.length; i += 2)
			body.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/api/" + method)
				.openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		String answer = new String(c.getInputStream().readAllBytes(), "UTF-8");
		assertTrue(answer, answer.contains("\"code\":0"));
	}

	private static Callable<Boolean> shows(final ChatListBaseActivity chat, final String content) {
		return new Callable<Boolean>() {
			public Boolean call() {
				ListAdapter adapter = chat.mListView.getRefreshableView().getAdapter();
				for (int i = 0; i < adapter.getCount(); i++) {
					Object item = adapter.getItem(i);
					if (item instanceof MessageInfo && content.equals(((MessageInfo) item).content))
						return true;
				}
				return false;
			}
		};
	}

	private Notification waitForNotification(final int id) throws Exception {
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(nm).getNotification(id) != null;
			}
		});
		return shadowOf(nm).getNotification(id);
	}

	private static void idle(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
	}

	// a message arrives while its chat is open; with the chat left, it goes to the last chats
	// and a notification that opens the chat
	@Test
	public void chatMessageReachesTheOpenChatElseLastChatsAndNotification() throws Exception {
		startPush();
		assertTrue(Prosody.signedInOverTls(me.uid + "@" + XmppManager.DOMAIN));
		ActivityController<ChatMessageActivity> controller = Robolectric.buildActivity(ChatMessageActivity.class,
				ChatMessageActivity.getIntent(app, ChatMessageActivity.getUser(other.uid, other.realname, null, null),
						false)).setup();
		ChatMessageActivity chat = controller.get();
		idle(500); // the history the chat loads on opening
		post("sendMessage", other.uid, "to", me.uid, "type", "100", "fileType", "1", "content", "你好");
		waitFor(shows(chat, "你好"));

		controller.pause();
		post("sendMessage", other.uid, "to", me.uid, "type", "100", "fileType", "1", "content", "在吗");
		Notification n = waitForNotification(NotifyHelper.NOTIFY_ID_CHAT);
		assertEquals("在吗", shadowOf(n).getContentText());
		assertEquals(ChatMessageActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		ConversationBean row = ConversationHelper.getConversationBean(app, other.uid, null);
		assertEquals("在吗", row.lastmsgcontent);
		assertEquals(1, row.unreadcount);
		assertTrue(!shows(chat, "在吗").call());
	}

	// meeting control message to the open room; system message (meeting time changed) dispatched;
	// an invitation as a notice (text by its type) in the notices' row and a notification; made
	// speaker, the screen shown asks him to speak and its confirm opens the meeting's chat; the
	// meeting cancelled, no reminder of it is left
	@Test
	public void meetingModeTimeChangeAndInvitation() throws Exception {
		Store.Group g = new Store.Group();
		g.id = server.store.nextId();
		g.kind = "meeting";
		g.name = "产品发布会";
		g.logolarge = g.logosmall = "http://127.0.0.1/logo.png";
		g.creatorUid = other.uid;
		g.meetingMode = 1;
		g.start = Store.now() + 3600;
		g.end = g.start + 3600;
		server.store.groups.add(g);
		for (String[] m : new String[][] { { other.uid, "1" }, { me.uid, "0" } }) {
			Store.Membership ms = new Store.Membership();
			ms.groupId = g.id;
			ms.uid = m[0];
			ms.role = Integer.parseInt(m[1]);
			server.store.memberships.add(ms);
		}
		startPush();
		Tribe meeting = new Tribe();
		meeting.id = g.id;
		meeting.name = g.name;
		ActivityController<ChatMeetingActivity> controller = Robolectric.buildActivity(ChatMeetingActivity.class,
				ChatMeetingActivity.getIntent(app, meeting, 300, false)).setup();
		ChatMeetingActivity room = controller.get();
		idle(500);
		post("changeMeetingMode", other.uid, "meetingid", g.id, "mode", "2");
		waitFor(shows(room, "会议已切换为主持人模式"));

		long start = g.start + 7200;
		post("editMeeting", other.uid, "meetingid", g.id, "title", g.name, "start", String.valueOf(start), "end",
				String.valueOf(start + 3600), "originHeader", g.logolarge);
		waitFor(broadcastSent("com.ralnetia.guiren.intent.action.ACTION_CHANGE_MEETING_START_TIME"));
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if ("com.ralnetia.guiren.intent.action.ACTION_CHANGE_MEETING_START_TIME".equals(i.getAction()))
				assertEquals(g.id, ActionHolder.getId(i));
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertEquals(start * 1000, shadowOf(am).peekNextScheduledAlarm().triggerAtTime);

		post("inviteMeetingGuest", other.uid, "meetingid", g.id, "uids", me.uid, "intros", "[\"嘉宾\"]");
		Notification n = waitForNotification(NotifyHelper.NOTIFY_ID_SYSTEM);
		assertEquals("邀请你加入会议", shadowOf(n).getContentText());
		ConversationBean notices = ConversationHelper.getConversationBean(app, "-1", null);
		assertEquals("邀请你加入会议", notices.lastmsgcontent);
		assertEquals(1, notices.unreadcount);
		assertEquals(1, server.store.systemNotices.size());
		assertEquals(me.uid, server.store.systemNotices.get(0).uid);

		controller.pause(); // back on the main screen
		post("setSpeak", other.uid, "meetingid", g.id, "tuid", me.uid);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.btn_confirm) != null;
			}
		});
		Dialog prompt = ShadowDialog.getLatestDialog();
		shadowOf(app).clearNextStartedActivities();
		prompt.findViewById(R.id.btn_confirm).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(ChatMeetingActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(g.id, ((Tribe) open.getSerializableExtra("tribe")).id);
		assertTrue(!prompt.isShowing());

		// the organizer cancels the meeting: its reminder goes with it
		post("dismissMeeting", other.uid, "meetingid", g.id);
		waitFor(broadcastSent("com.ralnetia.guiren.intent.action.ACTION_CANCEL_MEETING"));
		assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
	}

	/** The tribe made last, once its chat row is on the phone (system message 20 or 23). */
	private Store.Group lastTribeWithRow() throws Exception {
		final Store.Group tribe = server.store.groups.get(server.store.groups.size() - 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ConversationHelper.getConversationBean(app, tribe.id, null) != null;
			}
		});
		assertEquals(tribe.name, ConversationHelper.getConversationBean(app, tribe.id, null).name);
		return tribe;
	}

	// system messages from the server's actions: a tribe made or joined gets its chat row (joined,
	// a broadcast too); a followed user's new profile is stored; an application as a notice (its own
	// text); kicked out, a toast and the row goes; an XMPP server out of reach leaves the push in
	// the auth-error state
	@Test
	public void systemMessagesAndUnreachableServer() throws Exception {
		startPush();
		post("addTribe", me.uid, "name", "创业者部落");
		Store.Group mine = lastTribeWithRow();
		post("applyWithReason", other.uid, "type", "20", "id", mine.id, "reason", "想加入");
		assertEquals("李四：想加入", shadowOf(waitForNotification(NotifyHelper.NOTIFY_ID_SYSTEM)).getContentText());

		post("addTribe", other.uid, "name", "读书会");
		post("joinTribe", me.uid, "tribeid", server.store.groups.get(server.store.groups.size() - 1).id);
		final Store.Group tribe = lastTribeWithRow();
		Intent agreed = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("com.ralnetia.guiren.intent.action.ACTION_AGREE_ADD_TRIBE", agreed.getAction());
		assertEquals(tribe.id, ActionHolder.getId(agreed));

		User followed = new User();
		followed.uid = other.uid;
		followed.realname = other.realname;
		ContactUserTable.addFollowUserToDb(app, followed);
		post("follow", me.uid, "tuid", other.uid);
		post("editProfile", other.uid, "realname", "李小四", "post", "经理");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "李小四".equals(new ContactUserTable(DBHelper.getDatabase(app)).queryList().get(0).realname);
			}
		});

		XmppPusher.pushSystem(me.uid, 28, tribe, "你已被移出部落");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ConversationHelper.getConversationBean(app, tribe.id, null) == null;
			}
		});
		assertEquals("你已被移出部落", ShadowToast.getTextOfLatestToast());

		sns.destroy();
		sns = null;
		waitForState(XmppType.XMPP_STATE_STOP);
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		DamiApp.getPou().setInt(XmppManager.KEY_XMPP_PORT, closed.getLocalPort());
		closed.close();
		sns = Robolectric.buildService(SnsService.class).create().startCommand(0, 1);
		waitForState(XmppType.XMPP_STATE_AUTHERR);
	}

	private void waitForState(final String state) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return state.equals(new XmppTypeManager(app).getXmppType());
			}
		});
	}

	/** True once the app has sent a broadcast with this action. */
	private Callable<Boolean> broadcastSent(final String action) {
		return new Callable<Boolean>() {
			public Boolean call() {
				for (Intent i : shadowOf(app).getBroadcastIntents())
					if (action.equals(i.getAction()))
						return true;
				return false;
			}
		};
	}
}
