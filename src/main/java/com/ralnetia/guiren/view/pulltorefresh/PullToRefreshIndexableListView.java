/*
 * Gives the adapter-view pull-to-refresh base an IndexableListView as its inner view; pulling and
 * loading come from the base.
 */
package com.ralnetia.guiren.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.ralnetia.guiren.view.indexlist.IndexableListView;

/**
 * Pull-to-refresh IndexableListView.
 */
public class PullToRefreshIndexableListView extends PullToRefreshAdapterViewBase<IndexableListView> {

	public PullToRefreshIndexableListView(Context context) {
		super(context);
	}

	public PullToRefreshIndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshIndexableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected IndexableListView createRefreshableView(Context context, AttributeSet attrs) {
		// Built from the context alone; the layout attributes stay with the outer view.
		return new IndexableListView(context);
	}
}
