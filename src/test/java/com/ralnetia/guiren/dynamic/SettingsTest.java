/*
 * Drives the feed settings screens against the test server: it writes users, blocks, dynamics and
 * notices straight into server.store, signs in, builds activities with Robolectric, then checks
 * both the screens and the records the server kept. The blacklist test runs one flow across three
 * activities in order: it removes a person, adds one through the picker, then loads the feed to
 * see the filter applied. The block and notice helpers write records directly, so each test sets
 * up its starting data before signing in.
 */
package com.ralnetia.guiren.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.ConversationBean;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.support.ConversationHelper;
import com.ralnetia.guiren.ui.activity.MainActivity;
import com.ralnetia.guiren.ui.activity.NotifySystemActivity;
import com.ralnetia.guiren.ui.activity.ReportActivity;
import com.ralnetia.guiren.ui.personal.profile.ProfileActivity;
import com.ralnetia.guiren.ui.setting.DyBlackListActivity;
import com.ralnetia.guiren.ui.share.ShareActivity;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshGridView;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import server.Store;

/**
 * The feed blacklists, reporting, and the system notices.
 */
public class SettingsTest extends DyTestBase {

	/**
	 * Records that who blocks target with the given kind; the tests use notSee and notBeSeen.
	 * Later assertions index feedBlocks by position, so the order of these calls matters.
	 */
	private Store.FeedBlock block(Store.User who, Store.User target, String kind) {
		Store.FeedBlock b = new Store.FeedBlock();
		b.uid = who.uid;
		b.targetUid = target.uid;
		b.kind = kind;
		server.store.feedBlocks.add(b);
		return b;
	}

	/** Taps the head of grid cell i. */
	private static void tapCell(GridView grid, int i) {
		// A GridView makes its child views only during layout, so without this measure and layout
		// pass getChildAt would find no cell to click.
		grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 1080, 2000);
		grid.getChildAt(i).findViewById(R.id.layout_header_mvp).performClick();
	}

	@Test
	public void editWhoseDynamicsIDoNotSee() throws Exception {
		// 甲 puts 乙 and 丙 on notSee and 丁 on notBeSeen. Only 丙 and 甲 have a dynamic, so the final
		// feed check can tell whether 丙's is filtered.
		Store.User me = addUser("甲", "13800000001", "pw");
		Store.User a = addUser("乙", "13800000002", "pw");
		Store.User b = addUser("丙", "13800000003", "pw");
		Store.User c = addUser("丁", "13800000004", "pw");
		block(me, a, "notSee");
		block(me, b, "notSee");
		block(me, c, "notBeSeen");
		addDynamic("7", b.uid, "丙说", 0);
		addDynamic("8", me.uid, "我说", 0);
		signIn(me);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup right = main.mTitleBar.rightLayout;
		// The last view in the title bar's right layout opens a list dialog, and item 1 of that
		// dialog leads to the blacklist screen.
		right.getChildAt(right.getChildCount() - 1).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent start = shadowOf(main).getNextStartedActivity();
		assertEquals(DyBlackListActivity.class.getName(), start.getComponent().getClassName());
		final DyBlackListActivity list = Robolectric.buildActivity(DyBlackListActivity.class, start).setup().get();
		final GridView grid = ((PullToRefreshGridView) list.findViewById(R.id.pull_grid_view)).getRefreshableView();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Four cells: the two notSee people 乙 and 丙, plus the add and delete cells. 丁's
				// notBeSeen block is not listed.
				return grid.getAdapter().getCount() == 4;
			}
		});
		// delete mode (the last cell), then 乙 goes; confirm
		tapCell(grid, 3);
		// In delete mode a tap on cell 0 removes 乙 from the grid, so the count drops from 4 to 3.
		// The server is only told when the title bar confirm is tapped.
		tapCell(grid, 0);
		assertEquals(3, grid.getAdapter().getCount());
		list.mTitleBar.rightLayout.getChildAt(0).performClick();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.isFinishing();
			}
		});
		// After the save, 乙's block is gone and the other two keep their order: 丙's notSee first,
		// then 丁's notBeSeen.
		assertEquals(2, server.store.feedBlocks.size());
		assertEquals(b.uid, server.store.feedBlocks.get(0).targetUid);
		assertEquals("notBeSeen", server.store.feedBlocks.get(1).kind);

		// the add cell picks people: 丁 joins
		final DyBlackListActivity again = Robolectric.buildActivity(DyBlackListActivity.class, start).setup().get();
		final GridView grid2 = ((PullToRefreshGridView) again.findViewById(R.id.pull_grid_view)).getRefreshableView();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Now 丙 plus the add and delete cells, so the add cell sits at index 1.
				return grid2.getAdapter().getCount() == 3;
			}
		});
		tapCell(grid2, 1);
		Intent pick = shadowOf(again).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), pick.getComponent().getClassName());
		// The picker is opened with type 5 and is handed the current list. The test plays the
		// picker by appending 丁 and returning the list.
		assertEquals(5, pick.getIntExtra("type", 0));
		ArrayList<User> users = (ArrayList<User>) pick.getSerializableExtra("userlist");
		Gson gson = new Gson();
		// Store.User and User are different classes, so 丁 is copied across by a Gson round trip of
		// its fields.
		users.add(gson.fromJson(gson.toJson(c), User.class));
		shadowOf(again).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("userlist", users));
		again.mTitleBar.rightLayout.getChildAt(0).performClick();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return again.isFinishing();
			}
		});
		int notSee = 0;
		for (Store.FeedBlock f : server.store.feedBlocks)
			if (f.kind.equals("notSee"))
				notSee++;
		// 丙 and 丁 are now both notSee. Counting by kind avoids depending on where the new record
		// lands in the list.
		assertEquals(2, notSee);

		// the feed leaves out 丙, whose dynamics I don't see
		MainActivity feed = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Gives the new main screen time to start loading its feed before the test waits on the
		// row count.
		idle(1000);
		PullToRefreshListView realList = (PullToRefreshListView) feed.findViewById(R.id.listView);
		await(countIs(realList, 1));
		// Only 甲's own dynamic 8 remains. 丙's dynamic 7 is left out because 丙 is on the notSee
		// list.
		assertEquals("8", ((com.ralnetia.guiren.ui.dynamic.DynamicAdapter) adapterOf(realList)).getItem(0).id);
	}

	@Test
	public void reportWithReasonsInTapOrder() throws Exception {
		signIn(addUser("甲", "13800000001", "pw"));
		Intent intent = ReportActivity.getIntent(DamiApp.getInstance(), "9", ReportActivity.TYPE_REPORT_DYNAMIC);
		final ReportActivity a = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
		// ButterKnife takes one click a frame
		click(a, R.id.ab_complete);
		// Tapping Complete with no reason chosen shows this toast and sends nothing.
		assertEquals(a.getString(R.string.rp_chose_reason), ShadowToast.getTextOfLatestToast());

		click(a, R.id.tv_rp_ad);
		click(a, R.id.tv_rp_yellow);
		click(a, R.id.tv_rp_fake);
		// a second tap takes a reason back
		click(a, R.id.tv_rp_yellow);
		((EditText) a.findViewById(R.id.et_other_reason)).setText("x");
		// Reasons are sent in the order tapped, joined by commas, with the typed other reason
		// last. That gives ad, fake, then x, because the second tap on yellow took yellow back.
		click(a, R.id.ab_complete);
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.isFinishing();
			}
		});
		assertEquals(a.getString(R.string.report_success), ShadowToast.getTextOfLatestToast());
		Store.Report r = server.store.reports.get(0);
		assertEquals("9", r.targetId);
		// The dynamic report type reaches the server as the string 3.
		assertEquals("3", r.targetType);
		assertEquals(a.getString(R.string.rp_ad) + "," + a.getString(R.string.rp_fake) + ",x", r.reason);
	}

	@Test
	public void systemNoticesAndTheirCountOnTheSystemConversation() throws Exception {
		Store.User me = addUser("甲", "13800000001", "pw");
		Store.User other = addUser("乙", "13800000002", "pw");
		// The type 22 notice carries a tribe name and no content; the type 41 notice carries
		// content and no target.
		notice(me, other, 22, null, "读书会");
		notice(me, other, 41, "有人举报了你的动态", null);
		signIn(me);
		// The system conversation, id -1, is created before the screen opens so the screen can
		// write the notice count into its last message.
		ConversationHelper.getOrCreateConversation(DamiApp.getInstance(), "-1", null, 1, "系统通知", null);

		NotifySystemActivity a = Robolectric.buildActivity(NotifySystemActivity.class).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.listView);
		await(countIs(list, 2));
		// Row 0 is the notice added last, so the type 22 tribe application is row 1. It shows the
		// fixed text, a space, then the tribe name.
		assertEquals(a.getString(R.string.apply_add_tribe) + " 读书会",
				((TextView) rowOf(list, 1).findViewById(R.id.tv_notify_info)).getText().toString());
		assertEquals("有人举报了你的动态", ((TextView) rowOf(list, 0).findViewById(R.id.tv_notify_info)).getText().toString());
		ConversationBean system = ConversationHelper.getConversationBean(DamiApp.getInstance(), "-1", null);
		// With two notices loaded, the conversation's last message is the formatted text for a
		// count of 2.
		assertEquals(ConversationHelper.getFormatedSystemContent(a, 2), system.lastmsgcontent);
		// the header asks for a complete profile (this one has no industry)
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_notify_header).getVisibility());
		// Tapping a notice opens the profile of the user who acted, not of the owner.
		rowOf(list, 0).performClick();
		assertEquals(other.uid, shadowOf(a).getNextStartedActivity().getStringExtra(ProfileActivity.KEY_UID));
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Waits 20 ms after each click so that the next click in a row is taken.
		idle(20);
	}

	/**
	 * Adds one system notice for owner, acted on by actor, with an id from the store's counter.
	 */
	private void notice(Store.User owner, Store.User actor, int type, String content, String target) {
		Store.SystemNotice n = new Store.SystemNotice();
		n.id = server.store.nextId();
		n.uid = owner.uid;
		n.actorUid = actor.uid;
		n.type = type;
		n.content = content;
		n.targetName = target;
		server.store.systemNotices.add(n);
	}
}
