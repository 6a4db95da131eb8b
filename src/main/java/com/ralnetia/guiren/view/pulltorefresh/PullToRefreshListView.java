/*
 * Gives the adapter-view pull-to-refresh base a plain ListView as its inner view. It adds a static
 * helper that sets all three loading switches on one list in a single call.
 */
package com.ralnetia.guiren.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Pull-to-refresh ListView.
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context);
	}

	/**
	 * Sets, in this order, pull-up loading, pull-down refreshing and scroll loading.
	 */
	public static void setPullUpDownScroll(PullToRefreshListView listView, boolean pullLoadEnabled,
			boolean pullRefreshEnabled, boolean scrollLoadEnabled) {
		// Each flag goes straight to the base's matching setter, pull-up loading first.
		listView.setPullLoadEnabled(pullLoadEnabled);
		listView.setPullRefreshEnabled(pullRefreshEnabled);
		listView.setScrollLoadEnabled(scrollLoadEnabled);
	}
}
