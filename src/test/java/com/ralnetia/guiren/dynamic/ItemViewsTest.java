/*
 * Checks how feed items draw and respond to touches. In real activities, the action bar offers
 * delete only on the signed-in user's own item. On bare views, ImageGroupView scales one tall
 * picture and hit-tests it, then lays out a 2x2 grid; DyDynamicLayout's tag reacts only where
 * drawn and ignores a cancelled touch. A recreated MainActivity must still wire both restored feed
 * pages to the comment box. next() reads the application-wide queue of started activities, and
 * null means a tap started nothing.
 */
package com.ralnetia.guiren.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.DynamicBean;
import com.ralnetia.guiren.bean.PicBean;
import com.ralnetia.guiren.ui.activity.MainActivity;
import com.ralnetia.guiren.ui.dynamic.AbstractDyContentFragment;
import com.ralnetia.guiren.ui.dynamic.DyDynamicLayout;
import com.ralnetia.guiren.ui.dynamic.DynamicHolderFragment;
import com.ralnetia.guiren.ui.dynamic.MyDynamicActivity;
import com.ralnetia.guiren.ui.dynamic.element.ImageGroupView;
import com.ralnetia.guiren.ui.pic.ShowImagesActivity;
import com.ralnetia.guiren.ui.search.SearchResultActivity;
import com.ralnetia.guiren.utils.MyUtils;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import server.Store;

/**
 * How the feed items draw and take touches: the action bar's delete, a single picture's size,
 * the tags under a dynamic, and the pages after the tab is restored.
 */
public class ItemViewsTest extends DyTestBase {

	private static Intent next() {
		return shadowOf((android.app.Application) DamiApp.getInstance()).getNextStartedActivity();
	}

	@Test
	public void deleteOnlyOnOnesOwnItem() throws Exception {
		Store.User me = addUser("甲", "13800000001", "pw");
		addDynamic("5", me.uid, "要删掉的", 0);
		signIn(me);
		MyDynamicActivity a = Robolectric
				.buildActivity(MyDynamicActivity.class, MyDynamicActivity.getIntent(DamiApp.getInstance(), me.uid))
				.setup().get();
		final PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.listView);
		await(countIs(list, 1));
		View action = rowOf(list, 0).findViewById(R.id.layout_dy_action);
		// A tap 5 px from the action bar's left edge hits the delete slot on one's own item, which
		// asks for confirmation first.
		tap(action, 5, action.getHeight() / 2f);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming removes the row from the list and marks the stored dynamic deleted on the
		// server.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(countIs(list, 0));
		assertEquals(1, server.store.dynamics.get(0).deleted);

		// someone else's item has no delete
		Store.User other = addUser("乙", "13800000002", "pw");
		addDynamic("6", other.uid, "别人的", 0);
		// Clearing the latest dialog means a null below proves this tap opened none.
		ShadowAlertDialog.reset();
		MyDynamicActivity his = Robolectric
				.buildActivity(MyDynamicActivity.class, MyDynamicActivity.getIntent(DamiApp.getInstance(), other.uid))
				.setup().get();
		PullToRefreshListView hisList = (PullToRefreshListView) his.findViewById(R.id.listView);
		await(countIs(hisList, 1));
		View hisAction = rowOf(hisList, 0).findViewById(R.id.layout_dy_action);
		tap(hisAction, 5, hisAction.getHeight() / 2f);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aTallPictureKeepsItsShapeWithinTheBounds() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ImageGroupView group = new ImageGroupView(a);
		PicBean pic = new PicBean();
		pic.imgUrlS = server.fileUrl("tall.png");
		// Sizes are given in px through dip2px, so the dp figures in the assertions hold at any
		// test density.
		pic.imgWidth = MyUtils.dip2px(a, 200);
		pic.imgHeight = MyUtils.dip2px(a, 600);
		group.setImage(Collections.singletonList(pic));
		layout(group, 1080);
		// 200x600 scales to 100x300, the width then at least 150: a tap right of 150 misses
		assertEquals(MyUtils.dip2px(a, 300), group.getMeasuredHeight());
		// x = 200dp lies right of the drawn 150dp width, so nothing starts; x = 140dp lies inside
		// and opens ShowImagesActivity.
		tap(group, MyUtils.dip2px(a, 200), MyUtils.dip2px(a, 150));
		assertNull(next());
		tap(group, MyUtils.dip2px(a, 140), MyUtils.dip2px(a, 150));
		assertEquals(ShowImagesActivity.class.getName(), next().getComponent().getClassName());
		// on a screen, four pictures in place of the one lay the group out again, as a 2x2 grid
		a.setContentView(group);
		// Idling before and after the swap lets the attached view's layout pass run, so the
		// measured height is read after relayout.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		group.setImage(Arrays.asList(pic, pic, pic, pic));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// Two 80dp rows with one 3dp gap: at density 1 this is 163 px.
		assertEquals(2 * MyUtils.dip2px(a, 80) + MyUtils.dip2px(a, 3), group.getMeasuredHeight());
	}

	@Test
	public void tagsAreHitWhereTheyAreDrawnAndACancelledTouchSearchesNothing() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		DyDynamicLayout item = (DyDynamicLayout) LayoutInflater.from(a).inflate(R.layout.dy_item_dy_spread_custom, null);
		DynamicBean.TypeHolder bean = new DynamicBean.TypeHolder();
		bean.type = 1;
		bean.tag = "读书";
		item.bindView(bean);
		// Hiding the content puts the tag line at the top padding, which is where the 10dp to 30dp
		// range in the comment below comes from.
		item.findViewById(R.id.tv_content).setVisibility(View.GONE);
		layout(item, 1080);
		// drawn 10dp in, the first tag spans x 13dp..; its line is y 10dp..30dp
		float y = MyUtils.dip2px(a, 20);
		// x = 8dp lies left of the tag's 13dp start, so the tap opens nothing.
		tap(item, MyUtils.dip2px(a, 8), y);
		assertNull(next());
		long t = SystemClock.uptimeMillis();
		float x = MyUtils.dip2px(a, 16);
		// DOWN then CANCEL at 16dp, inside the tag: a cancelled gesture must not start a search.
		item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		item.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_CANCEL, x, y, 0));
		assertNull(next());
		// A full tap at the same point opens SearchResultActivity.
		tap(item, x, y);
		Intent search = next();
		assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());
	}

	@Test
	public void restoredPagesStillUseTheCommentBox() throws Exception {
		signIn(addUser("甲", "13800000001", "pw"));
		// recreate tears the activity down and rebuilds it from saved state, so the tab's pages
		// come back through restoration; idling lets posted work finish first.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		c.recreate();
		idle(500);
		DynamicHolderFragment holder = (DynamicHolderFragment) c.get().getSupportFragmentManager()
				.findFragmentByTag("tab0");
		// Exactly two children are AbstractDyContentFragment pages, and each must have both
		// adapterCallback and hideChatBoxListener set again.
		int pages = 0;
		for (Fragment f : holder.getChildFragmentManager().getFragments()) {
			if (f instanceof AbstractDyContentFragment) {
				assertNotNull(((AbstractDyContentFragment) f).adapterCallback);
				assertNotNull(((AbstractDyContentFragment) f).hideChatBoxListener);
				pages++;
			}
		}
		assertEquals(2, pages);
	}
}
