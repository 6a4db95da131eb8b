/*
 * Tests one user's list in MyDynamicActivity and the notices in NewDynamicActivity. For oneself
 * the list holds real-name and anonymous posts, the title carries the count and a more button
 * opens the notice history. For another user only real-name posts show, with no more button.
 * Notices are seeded through notice(); the history intent lists seen notices again.
 */
package com.ralnetia.guiren.dynamic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.ui.dynamic.DynamicAdapter;
import com.ralnetia.guiren.ui.dynamic.MyDynamicActivity;
import com.ralnetia.guiren.ui.dynamic.NewDynamicActivity;
import com.ralnetia.guiren.ui.dynamic.detail.DyDetailActivity;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.Store;

/**
 * One user's dynamics ("my" with their count, or "his"), and the notices about my dynamics.
 */
public class MyDynamicsTest extends DyTestBase {

	/**
	 * Reads the action bar title, which holds the count for one's own list.
	 */
	private static String title(android.app.Activity a) {
		return ((TextView) a.findViewById(R.id.ab_title)).getText().toString();
	}

	@Test
	public void myAndHisDynamics() throws Exception {
		Store.User me = addUser("甲", "13800000001", "pw");
		Store.User other = addUser("乙", "13800000002", "pw");
		addDynamic("5", me.uid, "实名的", 0);
		addDynamic("6", me.uid, "匿名的", 1);
		addDynamic("7", other.uid, "他的", 0);
		addDynamic("8", other.uid, "他匿名的", 1);
		signIn(me);

		// One's own list shows both "5" and its anonymous "6", hence the "(2)" in the title.
		MyDynamicActivity mine = Robolectric
				.buildActivity(MyDynamicActivity.class, MyDynamicActivity.getIntent(DamiApp.getInstance(), me.uid))
				.setup().get();
		PullToRefreshListView list = (PullToRefreshListView) mine.findViewById(R.id.listView);
		await(countIs(list, 2));
		assertEquals(mine.getString(R.string.my_dynamic) + "(2)", title(mine));
		// The more button opens the notices screen with int extra "type" 1, the same value as the
		// history intent used in the next test.
		mine.findViewById(R.id.ab_more).performClick();
		Intent history = shadowOf(mine).getNextStartedActivity();
		assertEquals(NewDynamicActivity.class.getName(), history.getComponent().getClassName());
		assertEquals(1, history.getIntExtra("type", 0));
		// a row opens its detail page
		ListView lv = list.getRefreshableView();
		// The click position adds the header count; item 1 is "5", so "6" comes first, and the
		// detail page gets the holder under KEY_TYPEHOLDER.
		lv.performItemClick(rowOf(list, 1), lv.getHeaderViewsCount() + 1, 0);
		Intent detail = shadowOf(mine).getNextStartedActivity();
		assertEquals(DyDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("5", ((com.ralnetia.guiren.bean.DynamicBean.TypeHolder) detail
				.getSerializableExtra(DyDetailActivity.KEY_TYPEHOLDER)).id);

		// someone else's: only what he posted under his name
		MyDynamicActivity his = Robolectric
				.buildActivity(MyDynamicActivity.class, MyDynamicActivity.getIntent(DamiApp.getInstance(), other.uid))
				.setup().get();
		// Only "7" shows; "8" is anonymous and left out of another user's list.
		PullToRefreshListView hisList = (PullToRefreshListView) his.findViewById(R.id.listView);
		await(countIs(hisList, 1));
		assertEquals("他的", ((DynamicAdapter) adapterOf(hisList)).getItem(0).jsoncontent.content);
		assertEquals(his.getString(R.string.his_dynamic), title(his));
		// The more view is not merely hidden but absent from the layout for someone else.
		assertEquals(null, his.findViewById(R.id.ab_more));
	}

	@Test
	public void noticesAboutMyDynamicsThenTheirHistory() throws Exception {
		Store.User me = addUser("甲", "13800000001", "pw");
		Store.User other = addUser("乙", "13800000002", "pw");
		// "5" gets a picture and "9" has text only; this decides which notice row shows a picture
		// and which shows text.
		Store.Dynamic mine = addDynamic("5", me.uid, "我的话", 0);
		mine.pictures.add(server.fileUrl("none.png"));
		addDynamic("9", me.uid, "只有字", 0);
		// 乙 agreed with "5" and commented on "9"
		notice(me, other, 3, "5", null);
		notice(me, other, 2, "9", "说得对");
		signIn(me);

		NewDynamicActivity news = Robolectric.buildActivity(NewDynamicActivity.class).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) news.findViewById(R.id.listView);
		await(countIs(list, 2));
		// Row 0 is the comment on "9": the actor's name as title, the comment text as info, and
		// the text-only dynamic in tv_content.
		View comment = rowOf(list, 0);
		assertEquals("乙", ((TextView) comment.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("说得对", ((TextView) comment.findViewById(R.id.tv_info)).getText().toString());
		assertEquals(View.VISIBLE, comment.findViewById(R.id.tv_content).getVisibility());
		assertEquals("只有字", ((TextView) comment.findViewById(R.id.tv_content)).getText().toString());
		// The row for "5" shows its picture and hides the text.
		View zan = rowOf(list, 1);
		assertEquals(View.VISIBLE, zan.findViewById(R.id.iv_pic).getVisibility());
		assertEquals(View.GONE, zan.findViewById(R.id.tv_content).getVisibility());
		ListView lv = list.getRefreshableView();
		// A notice row opens its dynamic by passing the id as string extra "sid".
		lv.performItemClick(zan, lv.getHeaderViewsCount() + 1, 0);
		assertEquals("5", shadowOf(news).getNextStartedActivity().getStringExtra("sid"));

		// once seen they are no longer new, but stay in the history
		NewDynamicActivity again = Robolectric.buildActivity(NewDynamicActivity.class).setup().get();
		PullToRefreshListView againList = (PullToRefreshListView) again.findViewById(R.id.listView);
		idle(500);
		// The notices already seen on the first screen no longer count as new, so a fresh screen
		// lists none.
		await(countIs(againList, 0));
		// Passing 1 to getIntent opens the history, which still holds both notices.
		NewDynamicActivity history = Robolectric
				.buildActivity(NewDynamicActivity.class, NewDynamicActivity.getIntent(DamiApp.getInstance(), 1))
				.setup().get();
		await(countIs((PullToRefreshListView) history.findViewById(R.id.listView), 2));
	}

	/**
	 * Ids come from the store's nextId; recontent is the comment text and stays null for a notice
	 * without text.
	 */
	private void notice(Store.User owner, Store.User actor, int type, String dyId, String text) {
		Store.DynamicNotice n = new Store.DynamicNotice();
		n.id = server.store.nextId();
		n.ownerUid = owner.uid;
		n.actorUid = actor.uid;
		n.type = type;
		n.dyId = dyId;
		n.recontent = text;
		server.store.dynamicNotices.add(n);
	}
}
