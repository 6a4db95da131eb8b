package com.ralnetia.guiren.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.db.ContactUserTable;
import com.ralnetia.guiren.db.DBHelper;
import com.ralnetia.guiren.service.SyncUserDataService;
import com.ralnetia.guiren.support.SyncUserDataManager;
import com.ralnetia.guiren.ui.personal.ContactActivity;
import com.ralnetia.guiren.ui.personal.profile.ProfileActivity;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import server.AccountApi;
import server.BackendServer;
import server.Reply;
import server.Store;

/**
 * The follow table kept in step with the server, my follows from that table, a user's fans
 * with filter and search, another user's follows.
 */
public class FollowsTest extends PersonalTestBase {

	private ContactUserTable table() {
		return new ContactUserTable(DBHelper.getDatabase(DamiApp.getInstance()));
	}

	private SyncUserDataService sync() throws Exception {
		ServiceController<SyncUserDataService> c = Robolectric.buildService(SyncUserDataService.class,
				new Intent(DamiApp.getInstance(), SyncUserDataService.class)).create().startCommand(0, 1);
		final SyncUserDataService service = c.get();
		await(() -> shadowOf(service).isStoppedBySelf() || failedNotice(service));
		return service;
	}

	/** The notice of a failed sync: no longer ongoing, "click to resend". */
	private static boolean failedNotice(SyncUserDataService service) {
		for (Notification n : shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications())
			if ((n.flags & Notification.FLAG_ONGOING_EVENT) == 0
					&& service.getString(R.string.click_resend).equals(n.extras.getString(Notification.EXTRA_TITLE)))
				return true;
		return false;
	}

	private static ListView list(ContactActivity a) {
		return (ListView) ((PullToRefreshBase<?>) a.findViewById(R.id.listView)).getRefreshableView();
	}

	@Test
	public void syncKeepsTheFollowTableThenMyFollowsShowIt() throws Exception {
		Store.User me = user("李雷");
		signIn(me);
		// 101 follows: two pages of 100
		for (int i = 0; i < 101; i++)
			follow(me, user("用户" + i));
		Store.User wang = server.store.users.get(2);
		sync();
		assertEquals(101, table().queryList().size());
		assertTrue(SyncUserDataManager.isLastSyncSucceed(DamiApp.getInstance()));

		// an unfollow and a changed profile reach the table with the next sync
		server.store.follows.get(0).deletedAt = Store.now();
		wang.realname = "王芳";
		wang.updatetime = Store.now() + 1;
		sync();
		List<User> held = table().queryList();
		assertEquals(100, held.size());
		boolean renamed = false;
		for (User u : held)
			renamed |= "王芳".equals(u.realname);
		assertTrue(renamed);

		// my follows come from the table, under letter sections
		ContactActivity a = start(ContactActivity.class, ContactActivity.getIntent(DamiApp.getInstance(), 0, me.uid));
		final ListView list = list(a);
		await(() -> list.getAdapter().getCount() > 100);
		assertTrue(rowTexts(list).toString().contains("王芳"));

		// the profile's follow broadcasts change the list
		Store.User li = user("Li");
		User liUser = new User();
		liUser.uid = li.uid;
		liUser.realname = "Li";
		liUser.isguirenuser = 1;
		a.sendBroadcast(ContactActivity.getAddBroadcastIntent(liUser));
		await(() -> rowTexts(list).toString().contains("Li"));
		a.sendBroadcast(ContactActivity.getDeleteBroadcastIntent(li.uid));
		await(() -> !rowTexts(list).toString().contains("Li|"));

		// a tap opens the profile; a contact not on guiren opens his card
		int pos = -1;
		for (int i = 0; i < list.getCount() && pos < 0; i++)
			if (list.getItemAtPosition(i) instanceof com.ralnetia.guiren.ui.adapter.CopyOfConnectionAdapter.Item)
				pos = i;
		list.performItemClick(null, pos, 0);
		nextIntent(a, ProfileActivity.class);
	}

	@Test
	public void syncErrorEndsTheSyncAsFailed() throws Exception {
		Store.User me = user("李雷");
		signIn(me);
		follow(me, user("王芳"));
		server.store.users.remove(me); // the server no longer knows the caller: code != 0
		SyncUserDataService service = sync();
		assertTrue(failedNotice(service));
		assertFalse(SyncUserDataManager.isLastSyncSucceed(DamiApp.getInstance()));
		assertTrue(table().queryList().isEmpty());
		// a tap on the notice syncs again; meanwhile it shows a running sync again
		server.store.users.add(me);
		NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification failed = shadowOf(nm).getAllNotifications().get(0);
		service.onStartCommand(shadowOf(failed.contentIntent).getSavedIntent(), 0, 2);
		Notification running = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(service.getString(R.string.sync_user_data), running.extras.getString(Notification.EXTRA_TITLE));
		assertTrue((running.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(0, running.flags & Notification.FLAG_AUTO_CANCEL);
		await(() -> shadowOf(service).isStoppedBySelf());
		assertEquals(1, table().queryList().size());
	}

	@Test
	public void aSyncCutOffOnItsSecondPageLosesNoChangeOfThatPage() throws Exception {
		Store.User me = user("李雷");
		signIn(me);
		List<Store.User> followed = new ArrayList<Store.User>();
		for (int i = 0; i < 101; i++) {
			followed.add(user("用户" + i));
			follow(me, followed.get(i));
		}
		sync();
		// 101 changed profiles: the last one comes on the second page of the next sync
		long changed = Store.now();
		for (Store.User u : followed)
			u.updatetime = changed;
		followed.get(100).realname = "王芳";
		Thread.sleep(1100); // that sync runs a second later
		// a second server's constructor hands over its getSyncUserData, which then fails page 2
		final BackendServer.Handler[] real = new BackendServer.Handler[1];
		new BackendServer() {
			@Override
			public void handle(String name, BackendServer.Handler handler) {
				if ("getSyncUserData".equals(name))
					real[0] = handler;
			}
		};
		server.handle("getSyncUserData",
				req -> req.getInt("page", 1) == 2 ? Reply.fail(AccountApi.CODE_FAIL, "失败") : real[0].handle(req));
		assertTrue(failedNotice(sync()));
		// the next start, with no time given, asks again for what the cut-off sync missed
		server.handle("getSyncUserData", real[0]);
		((NotificationManager) DamiApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		sync();
		boolean renamed = false;
		for (User u : table().queryList())
			renamed |= "王芳".equals(u.realname);
		assertTrue(renamed);
	}

	@Test
	public void fansWithFilterAndSearchAndHisFollows() throws Exception {
		Store.User me = user("李雷"), star = user("明星"), wang = user("Wang");
		signIn(me);
		for (int i = 0; i < 20; i++)
			follow(user("粉丝" + i), star);
		follow(user("Zed"), star);
		follow(star, wang);

		// the first page of his 21 fans
		ContactActivity a = start(ContactActivity.class, ContactActivity.getIntent(DamiApp.getInstance(), 1, star.uid));
		final ListView list = list(a);
		await(() -> rowCount(list) == 20);
		assertEquals(a.getString(R.string.his_fans) + "(21)", a.mTitleBar.titleTextBtn.getText().toString());
		// typing filters the loaded rows
		a.findViewById(R.id.ab_search).performClick();
		EditText search = (EditText) a.mTitleBar.centerLayout.getChildAt(a.mTitleBar.centerLayout.getChildCount() - 1);
		search.setText("粉丝1");
		await(() -> rowCount(list) == 11);
		// the search key asks the server, which finds one not loaded yet
		search.setText("Zed");
		await(() -> rowCount(list) == 0);
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		await(() -> rowCount(list) == 1);
		assertEquals("Zed", ((User) list.getItemAtPosition(list.getHeaderViewsCount())).realname);

		// whom he follows
		ContactActivity b = start(ContactActivity.class, ContactActivity.getIntent(DamiApp.getInstance(), 0, star.uid));
		final ListView his = list(b);
		await(() -> rowCount(his) == 1);
		assertEquals("Wang", ((User) his.getItemAtPosition(his.getHeaderViewsCount())).realname);
		assertEquals(b.getString(R.string.his_follow), b.mTitleBar.titleTextBtn.getText().toString());
	}
}
