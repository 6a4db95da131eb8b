package com.ralnetia.guiren.dynamic;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralnetia.guiren.AppTestBase;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshListView;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import server.Store;

/**
 * What the dynamics tests share: dynamics put straight into the server, lists and taps.
 */
public abstract class DyTestBase extends AppTestBase {

	/** A dynamic of uid held by the server, with that id. */
	protected Store.Dynamic addDynamic(String id, String uid, String content, int anony) {
		Store.Dynamic d = new Store.Dynamic();
		d.id = id;
		d.uid = uid;
		d.type = 1;
		d.content = content;
		d.isanonymous = anony;
		d.createtime = d.updatetime = Store.now();
		server.store.dynamics.add(d);
		return d;
	}

	/** The adapter behind a pull-to-refresh list. */
	@SuppressWarnings("unchecked")
	protected static <T extends ListAdapter> T adapterOf(PullToRefreshListView list) {
		ListAdapter a = list.getRefreshableView().getAdapter();
		if (a instanceof HeaderViewListAdapter)
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		return (T) a;
	}

	protected static Callable<Boolean> countIs(final PullToRefreshListView list, final int n) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListAdapter a = adapterOf(list);
				return a != null && a.getCount() == n;
			}
		};
	}

	protected static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/** A tap (down then up) at x, y of the view. */
	protected static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
		v.dispatchTouchEvent(down);
		v.dispatchTouchEvent(up);
	}

	/** The row of the list showing item position (headers left out), laid out. */
	protected static View rowOf(PullToRefreshListView list, int position) {
		ListView lv = list.getRefreshableView();
		lv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 1080, 4000);
		return lv.getChildAt(position + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
	}

	/** Lays a detached view out at the given width. */
	protected static void layout(View v, int width) {
		v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
	}

	protected static View find(View root, int id) {
		return root.findViewById(id);
	}

	protected static ViewGroup group(View root, int id) {
		return (ViewGroup) root.findViewById(id);
	}
}
