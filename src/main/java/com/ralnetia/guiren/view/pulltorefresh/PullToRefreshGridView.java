/*
 * Wraps a plain GridView in the pull-to-refresh base and tells the base when the grid sits at its
 * top or bottom edge. Each constructor registers this view as the grid's scroll listener. A scroll
 * that comes to rest or flings at the end then starts loading, but only when scroll loading is on
 * and more data remains.
 */
package com.ralnetia.guiren.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Adapter;
import android.widget.GridView;

/**
 * Pull-to-refresh GridView. Scroll loading uses the footer below the grid.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> implements OnScrollListener {

	public PullToRefreshGridView(Context context) {
		super(context);
		getRefreshableView().setOnScrollListener(this);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getRefreshableView().setOnScrollListener(this);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		getRefreshableView().setOnScrollListener(this);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		return new GridView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		GridView gridView = getRefreshableView();
		Adapter adapter = gridView.getAdapter();
		// No adapter, no items or no laid-out children all count as being at the edge, so pulling
		// works on an empty grid.
		if (adapter == null || adapter.isEmpty() || gridView.getChildCount() == 0) {
			return true;
		}
		return gridView.getFirstVisiblePosition() == 0 && gridView.getChildAt(0).getTop() >= 0;
	}

	@Override
	protected boolean isReadyForPullUp() {
		GridView gridView = getRefreshableView();
		Adapter adapter = gridView.getAdapter();
		if (adapter == null || adapter.isEmpty() || gridView.getChildCount() == 0) {
			return true;
		}
		if (gridView.getLastVisiblePosition() == adapter.getCount() - 1) {
			View lastChild = gridView.getChildAt(gridView.getChildCount() - 1);
			// With 20 items and position 19 visible, a grid 800 high with bottom padding 10 is
			// ready only if the last child's bottom is at most 790.
			return lastChild.getBottom() <= gridView.getHeight() - gridView.getPaddingBottom();
		}
		return false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (isScrollLoadEnabled() && hasMoreData()
				&& (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)
				&& isReadyForPullUp()) {
			startLoading();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}
