/*
 * Tests of the signed-in user's pages reached from the main screen and of the first-use guide.
 * fromMain() opens the main screen's page list, taps the item at an index and returns the first
 * intent started inside the app. Each test seeds the test server's store directly, starts the page
 * with that intent or its own getIntent(), and polls with await() until rows or store changes
 * show. The invite test registers a contacts provider with fixed rows and captures the SMS text
 * that is printed to System.out.
 */
package com.ralnetia.guiren.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.MessageInfo;
import com.ralnetia.guiren.support.GuideUserHelper;
import com.ralnetia.guiren.ui.activity.MainActivity;
import com.ralnetia.guiren.ui.personal.InviteContactUserActivity;
import com.ralnetia.guiren.ui.personal.MyFavoriteActivity;
import com.ralnetia.guiren.ui.personal.RecentVisitActivity;
import com.ralnetia.guiren.ui.personal.profile.ProfileActivity;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import server.Store;

/**
 * The signed-in user's pages reached from the main screen: recent visitors, favorites, invite
 * through share targets, invite phone contacts; and the first-use guides.
 */
public class PersonalPagesTest extends PersonalTestBase {

	/** The page of the main screen's personal list at that index. */
	private Intent fromMain(int item) {
		// The title bar's left button opens a dialog list of pages; the index picks one, so each
		// caller's index is tied to that list's order.
		MainActivity main = start(MainActivity.class, new Intent(DamiApp.getInstance(), MainActivity.class));
		main.mTitleBar.leftLayout.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		Intent next = shadowOf(main).getNextStartedActivity();
		// Intents started outside the app's package are skipped, so the first one of the app's own
		// is returned, or null when none remains.
		while (next != null && !next.getComponent().getPackageName().equals(main.getPackageName()))
			next = shadowOf(main).getNextStartedActivity();
		return next;
	}

	@Test
	public void mainListsMyProfile() throws Exception {
		Store.User me = user("李雷");
		signIn(me);
		Intent profile = fromMain(0);
		assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(me.uid, profile.getStringExtra(ProfileActivity.KEY_UID));
	}

	@Test
	public void recentVisitorsPageByPage() throws Exception {
		Store.User me = user("李雷");
		signIn(me);
		// Visit times go back one unit per visitor, so visitor 0 is the newest and should head the
		// list; 25 visits make a full first page of 20 and a second page of 5.
		for (int i = 0; i < 25; i++) {
			Store.ProfileVisit v = new Store.ProfileVisit();
			v.ownerUid = me.uid;
			v.visitorUid = user("访客" + i).uid;
			v.time = Store.now() - i;
			server.store.profileVisits.add(v);
		}
		RecentVisitActivity a = start(RecentVisitActivity.class, fromMain(4));
		final ListView list = listView(a);
		await(() -> rowCount(list) == 20);
		assertTrue(rowTexts(list).get(list.getHeaderViewsCount()).startsWith("访客0"));
		// scrolled to its end, the list loads the next page below
		rowTexts(list);
		((PullToRefreshListView) a.findViewById(R.id.listView)).onScrollStateChanged(list,
				AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// After the second page, 25 rows show and visitor 0 still heads the list, so the page was
		// added below and did not replace the first.
		await(() -> rowCount(list) == 25);
		assertTrue(rowTexts(list).get(list.getHeaderViewsCount()).startsWith("访客0"));

		// a visitor's row opens his profile
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
		Intent profile = nextIntent(a, ProfileActivity.class);
		assertEquals(server.store.profileVisits.get(1).visitorUid, profile.getStringExtra(ProfileActivity.KEY_UID));
	}

	@Test
	public void favoritesCancelAndPickToForward() throws Exception {
		Store.User me = user("李雷"), wang = user("王芳");
		signIn(me);
		favorite(me, wang);

		// picking one to forward in a chat
		Intent pick = MyFavoriteActivity.getIntent(DamiApp.getInstance(), true);
		MyFavoriteActivity picker = start(MyFavoriteActivity.class, pick);
		final ListView pickList = listView(picker);
		await(() -> rowCount(pickList) == 1);
		pickList.performItemClick(null, pickList.getHeaderViewsCount(), 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		MessageInfo msg = (MessageInfo) shadowOf(picker).getResultIntent().getSerializableExtra("message");
		assertEquals("王芳", msg.title);

		// browsing from the main screen: cancel the favorite
		MyFavoriteActivity a = start(MyFavoriteActivity.class, fromMain(3));
		final ListView list = listView(a);
		await(() -> rowTexts(list).toString().contains("王芳"));
		// past the last page, a pull-down still brings a newer favorite, on top
		favorite(me, user("张三"));
		final PullToRefreshListView pull = (PullToRefreshListView) a.findViewById(R.id.listView);
		pull.doPullRefreshing(false, 0);
		// The wait also covers the end of refreshing, so the row order below is read once the
		// refresh is done.
		await(() -> rowCount(list) == 2 && !pull.isPullRefreshing());
		assertTrue(rowTexts(list).get(list.getHeaderViewsCount()).contains("张三"));
		// The top row is the newer favorite; the first dialog item cancels it, so one favorite
		// stays in the store and one row in the list.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		await(() -> server.store.favorites.size() == 1);
		await(() -> rowCount(list) == 1);
	}

	/** me has favorited the user's card (type 3). */
	private void favorite(Store.User me, Store.User user) {
		Store.Favorite f = new Store.Favorite();
		f.id = server.store.nextId();
		f.uid = me.uid;
		f.type = 3;
		f.targetId = user.uid;
		server.store.favorites.add(f);
	}

	@Test
	public void inviteFriendsThroughShareTargetsAndContacts() throws Exception {
		Store.User me = user("李雷");
		signIn(me);
		MainActivity main = start(MainActivity.class, new Intent(DamiApp.getInstance(), MainActivity.class));
		main.mTitleBar.leftLayout.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// no share app on this phone
		popup.getContentView().findViewById(R.id.tv_invite_from_wechat).performClick();
		await(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
		popup.getContentView().findViewById(R.id.tv_invite_from_phone).performClick();

		// the phone's contacts, picked and invited by SMS
		// the phone's contacts: one, Bob
		FixedRows.rows = java.util.Collections.singletonList(new Object[] { 1, "Bob", "138 0000 0000", 1, "k" });
		Robolectric.setupContentProvider(FixedRows.class, "com.android.contacts");
		InviteContactUserActivity a = next(main, InviteContactUserActivity.class);
		final ListView list = (ListView) a.findViewById(R.id.listView);
		await(() -> rowTexts(list).toString().contains("Bob"));
		// Each row whose text starts with Bob is tapped to select it.
		for (int i = 0; i < list.getCount(); i++)
			if (rowTexts(list).get(i).startsWith("Bob"))
				list.performItemClick(null, i, 0);
		// The test setup prints sent SMS to System.out. The output is captured as UTF-8 and
		// restored in finally, so a failing wait does not leave the stream redirected.
		PrintStream console = System.out;
		ByteArrayOutputStream sms = new ByteArrayOutputStream();
		System.setOut(new PrintStream(sms, true, "UTF-8"));
		try {
			a.findViewById(R.id.btn_confirm).performClick();
			await(a::isFinishing);
		} finally {
			System.setOut(console);
		}
		assertEquals(a.getString(R.string.send_invite_success), ShadowToast.getTextOfLatestToast());
		// The expected number has the spaces of the contact's "138 0000 0000" removed.
		assertTrue(sms.toString("UTF-8").contains("SMS to 13800000000: Bob"));
	}

	@Test
	public void guideShowsOnce() throws Exception {
		signIn(user("李雷"));
		Activity a = start(MyFavoriteActivity.class, MyFavoriteActivity.getIntent(DamiApp.getInstance(), false));
		GuideUserHelper.showGuideMember(a, a.findViewById(R.id.listView));
		Dialog guide = ShadowDialog.getLatestDialog();
		assertNotNull(guide);
		assertTrue(guide.isShowing());
		// The shown flag is stored under this key, and the second call reads it.
		assertTrue(GuideUserHelper.hasBeenShowed("guide_view_member"));
		guide.dismiss();
		// Resetting clears the latest dialog, so the null check proves that the second call showed
		// nothing.
		ShadowDialog.reset();
		GuideUserHelper.showGuideMember(a, a.findViewById(R.id.listView));
		assertNull(ShadowDialog.getLatestDialog());
	}
}
