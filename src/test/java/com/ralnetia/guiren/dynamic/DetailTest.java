/*
 * Robolectric tests of a dynamic's detail page against the server's store. seed() writes dynamic
 * "5" by author with two rewards, two comments (the second answering r1), one agree by r1 and a
 * spread of it as dynamic "6" by r2, then signs in me. open() builds the page and polls with await
 * until the reward header and both comments are present. The tests then click through the page and
 * check both the drawn views and the store. A swipe refresh is fired through reflection on
 * SwipeRefreshLayout.
 */
package com.ralnetia.guiren.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.DynamicBean;
import com.ralnetia.guiren.support.view.HeadView;
import com.ralnetia.guiren.ui.activity.ReportActivity;
import com.ralnetia.guiren.ui.dynamic.detail.DyDetailActivity;
import com.ralnetia.guiren.ui.dynamic.detail.DyDetailListAdapter;
import com.ralnetia.guiren.ui.dynamic.detail.RewardListActivity;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import server.Store;

/**
 * The detail page of a dynamic: header with rewards, the comment / agree / spread lists, and
 * commenting, replying, agreeing, spreading, reporting and hiding the author from there.
 */
public class DetailTest extends DyTestBase {

	/**
	 * Set by seed; the letters are also the realnames the lists show.
	 */
	private Store.User author, me, r1, r2;

	private void seed() {
		author = addUser("乙", "13800000002", "pw");
		me = addUser("甲", "13800000001", "pw");
		r1 = addUser("丙", "13800000003", "pw");
		r2 = addUser("丁", "13800000004", "pw");
		addDynamic("5", author.uid, "详情内容", 0);
		reward(r1, "12.50");
		reward(r2, "3.00");
		comment("31", r1, "0", "第一");
		// toUid r1 makes "第二" a reply to 丙.
		comment("32", r2, r1.uid, "第二");
		Store.DynamicZan z = new Store.DynamicZan();
		z.dyId = "5";
		z.uid = r1.uid;
		server.store.dynamicZans.add(z);
		// Type 7 with source "5" makes dynamic "6" a spread of "5", so it shows on the spread tab
		// as 丁.
		Store.Dynamic spread = addDynamic("6", r2.uid, "转了", 0);
		spread.type = 7;
		spread.sourceType = "7";
		spread.sourceId = "5";
		signIn(me);
	}

	/**
	 * Every reward goes on dynamic "5".
	 */
	private void reward(Store.User u, String amount) {
		Store.Reward rw = new Store.Reward();
		rw.id = server.store.nextId();
		rw.dyId = "5";
		rw.uid = u.uid;
		rw.amount = amount;
		server.store.rewards.add(rw);
	}

	/**
	 * dyId is always "5"; the last test moves comments elsewhere afterwards.
	 */
	private void comment(String id, Store.User u, String toUid, String text) {
		Store.DynamicComment c = new Store.DynamicComment();
		c.id = id;
		c.dyId = "5";
		c.uid = u.uid;
		c.toUid = toUid;
		c.content = text;
		server.store.dynamicComments.add(c);
	}

	/**
	 * Waits for both the reward header and the two seeded comments, since they load separately.
	 */
	private DyDetailActivity open() throws Exception {
		final DyDetailActivity a = Robolectric
				.buildActivity(DyDetailActivity.class, DyDetailActivity.getIntent(DamiApp.getInstance(), "5")).setup()
				.get();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.findViewById(R.id.tv_num_of_people) != null && listCount(a) == 2;
			}
		});
		return a;
	}

	/**
	 * Returns -1 while the list has no adapter yet, which keeps an await polling.
	 */
	private static int listCount(DyDetailActivity a) {
		PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.listview);
		DyDetailListAdapter adapter = adapterOf(list);
		return adapter == null ? -1 : adapter.getCount();
	}

	/**
	 * Index 0 of getCompoundDrawables is the left drawable; its source resource id tells the agree
	 * states apart.
	 */
	private static int heart(DyDetailActivity a) {
		return shadowOf(((TextView) a.findViewById(R.id.tv_zan)).getCompoundDrawables()[0]).getCreatedFromResId();
	}

	@Test
	public void headerRewardsAndTheThreeLists() throws Exception {
		seed();
		DyDetailActivity a = open();
		assertEquals(a.getString(R.string.reward_count_format, 2), text(a.getWindow().getDecorView(), R.id.tv_num_of_people));
		ViewGroup members = (ViewGroup) a.findViewById(R.id.layout_member_holder);
		// Two rewards give three children; the third, at index 2, is the head clicked later to
		// open the reward list.
		assertEquals(3, members.getChildCount());
		assertEquals(a.getString(R.string.comment_count_format, 2), text(a.getWindow().getDecorView(), R.id.btn_switch_comment));
		assertEquals(a.getString(R.string.zan_count_format, 1), text(a.getWindow().getDecorView(), R.id.btn_switch_zan));

		// someone comments meanwhile: a swipe-down refresh counts it on the bar too
		comment("33", r2, "0", "第三");
		// Reads SwipeRefreshLayout's private listener field and calls onRefresh as a swipe would;
		// this breaks if the support library renames the field.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(a.findViewById(R.id.refresh_layout))).onRefresh();
		final PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.listview);
		await(countIs(list, 3));
		assertEquals(a.getString(R.string.comment_count_format, 3), text(a.getWindow().getDecorView(), R.id.btn_switch_comment));
		// Comments come newest first, so "第三" is at 0 and index 1 holds "第二", whose reply target
		// resolves to r1's uid and name.
		DynamicBean.CommentBean newest = (DynamicBean.CommentBean) adapterOf(list).getItem(1);
		assertEquals("第二", newest.content.content);
		assertEquals(r1.uid, newest.toid);
		assertEquals("丙", newest.toname);

		a.findViewById(R.id.btn_switch_zan).performClick();
		await(countIs(list, 1));
		assertEquals("丙", ((DynamicBean.ZanBean) adapterOf(list).getItem(0)).realname);
		a.findViewById(R.id.btn_switch_spread).performClick();
		// The agree list also has one item, so this waits on the name too; a count check alone
		// could pass before the spread list replaces the agree list.
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return adapterOf(list).getCount() == 1
						&& "丁".equals(((DynamicBean.ZanBean) adapterOf(list).getItem(0)).realname);
			}
		});
		assertEquals(a.getString(R.string.spread_count_format, 1), text(a.getWindow().getDecorView(), R.id.btn_switch_spread));

		// the last head opens who rewarded
		((HeadView) members.getChildAt(2).findViewById(R.id.layout_header_mvp)).ivHeader.performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(RewardListActivity.class.getName(), intent.getComponent().getClassName());
		RewardListActivity rewards = Robolectric.buildActivity(RewardListActivity.class, intent).setup().get();
		PullToRefreshListView rewardList = (PullToRefreshListView) rewards.findViewById(R.id.listView);
		await(countIs(rewardList, 2));
		// Row 0 is 丁 with 3.00, the reward added last.
		View row = rowOf(rewardList, 0);
		assertEquals("丁", text(row, R.id.tv_name));
		assertEquals(rewards.getString(R.string.charge_amount_format, "3.00"), text(row, R.id.tv_amount));
	}

	@Test
	public void commentReplyAgreeSpreadAndTheMenu() throws Exception {
		seed();
		final DyDetailActivity a = open();
		EditText box = (EditText) a.findViewById(R.id.chat_box_edit_keyword);
		View send = a.findViewById(R.id.send_text_btn);

		// blank text is refused
		a.findViewById(R.id.layout_comment).performClick();
		box.setText("   ");
		send.performClick();
		assertEquals(a.getString(R.string.input_can_not_be_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(2, server.store.dynamicComments.size());

		// a comment, real-name; it tops the list and the bar counts it
		box.setText("好文");
		send.performClick();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return listCount(a) == 3;
			}
		});
		Store.DynamicComment c = server.store.dynamicComments.get(2);
		assertEquals("好文", c.content);
		assertEquals(me.uid, c.uid);
		// "0" means the comment answers no one.
		assertEquals("0", c.toUid);
		assertEquals(a.getString(R.string.comment_count_format, 3), text(a.getWindow().getDecorView(), R.id.btn_switch_comment));

		// a tap on 丙's comment answers him, anonymously after the grid's switch
		PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.listview);
		ListView lv = list.getRefreshableView();
		// The list now reads 好文, 第二, 第一 from the top, so header count plus 2 is 丙's "第一"; tapping
		// it sets the hint to reply to 丙.
		int position = lv.getHeaderViewsCount() + 2;
		lv.performItemClick(rowOf(list, 2), position, 0);
		assertEquals(a.getString(R.string.reply_to_user, "丙"), box.getHint().toString());
		// the box shows as the keyboard comes up (which the test host has not)
		a.findViewById(R.id.layout_chat_box).setVisibility(View.VISIBLE);
		a.findViewById(R.id.chat_box_btn_add).performClick();
		// Lets the opened grid settle before the anonymous switch is clicked.
		idle(100);
		a.findViewById(R.id.chat_box_grid_anony).performClick();
		box.setText("谢谢");
		send.performClick();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.store.dynamicComments.size() == 4;
			}
		});
		Store.DynamicComment reply = server.store.dynamicComments.get(3);
		assertEquals(r1.uid, reply.toUid);
		assertEquals(1, reply.isanonymous);

		// agree (the heart fills), then take it back
		a.findViewById(R.id.layout_zan).performClick();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return heart(a) == R.drawable.icon_hear_on;
			}
		});
		assertEquals(2, server.store.dynamicZans.size());
		a.findViewById(R.id.layout_zan).performClick();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return heart(a) == R.drawable.icon_heart_on;
			}
		});
		assertEquals(1, server.store.dynamicZans.size());

		// spread with a word
		a.findViewById(R.id.layout_spread).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_dy_spread)).setText("推荐");
		dialog.findViewById(R.id.btn_spread).performClick();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.getString(R.string.spread_success).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Index 2 follows the seeded dynamics "5" and "6".
		Store.Dynamic spread = server.store.dynamics.get(2);
		assertEquals("5", spread.sourceId);
		assertEquals("推荐", spread.content);
		assertEquals(me.uid, spread.uid);

		// the menu: "don't see his dynamics" shuns the author, "report" reports the dynamic
		a.findViewById(R.id.ab_more).performClick();
		ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Item 0 reports and item 1 hides the author's dynamics.
		assertEquals(2, menu.getItems().length);
		menu.clickOnItem(1);
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.getString(R.string.add_black_list_success).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals("notSee", server.store.feedBlocks.get(0).kind);
		assertEquals(author.uid, server.store.feedBlocks.get(0).targetUid);
		a.findViewById(R.id.ab_more).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent report = shadowOf(a).getNextStartedActivity();
		assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
		assertEquals("5", report.getStringExtra("id"));
		// The dynamic is reported with type 3.
		assertEquals(3, report.getIntExtra("type", 0));
	}

	@Test
	public void commentMenuCopiesDeletesAndReports() throws Exception {
		seed();
		// on my own dynamic, 丙's comment and one of mine
		addDynamic("8", me.uid, "我的动态", 0);
		// The seeded comments are removed and the two new ones moved from "5" to "8", because
		// comment() always writes "5".
		server.store.dynamicComments.clear();
		comment("41", r1, "0", "丙评");
		comment("42", me, "0", "我评");
		server.store.dynamicComments.get(0).dyId = "8";
		server.store.dynamicComments.get(1).dyId = "8";
		// Built by hand because open() waits on dynamic "5".
		final DyDetailActivity a = Robolectric
				.buildActivity(DyDetailActivity.class, DyDetailActivity.getIntent(DamiApp.getInstance(), "8")).setup()
				.get();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// the dynamic itself too: whose it is decides the menu
				return a.findViewById(R.id.tv_num_of_people) != null && listCount(a) == 2;
			}
		});
		PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.listview);
		ListView lv = list.getRefreshableView();
		// Position of the first data row, below the list headers.
		int first = lv.getHeaderViewsCount();

		// someone else's comment on my dynamic: copy, delete, report
		lv.getOnItemLongClickListener().onItemLongClick(lv, rowOf(list, 1), first + 1, 0);
		ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(3, menu.getItems().length);
		menu.clickOnItem(0);
		ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("丙评", clip.getPrimaryClip().getItemAt(0).getText().toString());
		lv.getOnItemLongClickListener().onItemLongClick(lv, rowOf(list, 1), first + 1, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Intent report = shadowOf(a).getNextStartedActivity();
		assertEquals("41", report.getStringExtra("id"));
		assertEquals(ReportActivity.TYPE_REPORT_DYNAMIC_COMMENT, report.getIntExtra("type", 0));

		// my own comment: a tap offers copy and delete; delete takes it off the list
		lv.performItemClick(rowOf(list, 0), first, 0);
		menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(2, menu.getItems().length);
		menu.clickOnItem(1);
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return listCount(a) == 1;
			}
		});
		// Only 丙's comment "41" is left in the store, and the counter falls to 1.
		assertEquals(1, server.store.dynamicComments.size());
		assertEquals("41", server.store.dynamicComments.get(0).id);
		assertEquals(a.getString(R.string.comment_count_format, 1), text(a.getWindow().getDecorView(), R.id.btn_switch_comment));
	}
}
