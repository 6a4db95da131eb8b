package com.ralnetia.guiren.view.pulltorefresh;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralnetia.guiren.support.view.EmptyLoadingLayout;
import com.ralnetia.guiren.view.pulltorefresh.ILoadingLayout.State;

/**
 * Pull-to-refresh around a ListView. With scroll loading on, the list gets an EmptyLoadingLayout
 * footer: it shows loading / no more data, loads more when the list comes to rest at its end,
 * and shows its empty view while the adapter is empty (unless disableEmptyView was called).
 */
public abstract class PullToRefreshAdapterViewBase<T extends ListView> extends PullToRefreshBase<T>
		implements OnScrollListener {

	private EmptyLoadingLayout mLoadMoreFooterLayout;
	private OnScrollListener mScrollListener;
	private ListAdapter mAdapter;
	private boolean mEmptyViewEnabled = true;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			updateEmptyView();
		}

		@Override
		public void onInvalidated() {
			updateEmptyView();
		}
	};

	public PullToRefreshAdapterViewBase(Context context) {
		super(context);
		getRefreshableView().setOnScrollListener(this);
	}

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		getRefreshableView().setOnScrollListener(this);
	}

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		getRefreshableView().setOnScrollListener(this);
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		getRefreshableView().setAdapter(adapter);
		updateEmptyView();
	}

	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	/**
	 * The footer no longer shows the empty view; an empty list just shows the footer.
	 */
	public void disableEmptyView() {
		mEmptyViewEnabled = false;
		if (mLoadMoreFooterLayout != null) {
			mLoadMoreFooterLayout.onHasData();
		}
	}

	@Override
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		super.setScrollLoadEnabled(scrollLoadEnabled);
		T listView = getRefreshableView();
		if (scrollLoadEnabled) {
			if (mLoadMoreFooterLayout == null) {
				mLoadMoreFooterLayout = new EmptyLoadingLayout(getContext());
			}
			if (mLoadMoreFooterLayout.getParent() == null) {
				listView.addFooterView(mLoadMoreFooterLayout, null, false);
			}
			updateEmptyView();
		} else if (mLoadMoreFooterLayout != null && mLoadMoreFooterLayout.getParent() != null) {
			listView.removeFooterView(mLoadMoreFooterLayout);
		}
	}

	@Override
	public LoadingLayout getFooterLoadingLayout() {
		if (isScrollLoadEnabled()) {
			return mLoadMoreFooterLayout;
		}
		return super.getFooterLoadingLayout();
	}

	@Override
	protected boolean usesBaseFooterForScrollLoad() {
		return false;
	}

	@Override
	protected void startLoading() {
		super.startLoading();
		if (isPullLoading() && mLoadMoreFooterLayout != null) {
			mLoadMoreFooterLayout.setState(State.REFRESHING);
		}
	}

	@Override
	public void onPullUpRefreshComplete() {
		super.onPullUpRefreshComplete();
		// "No more data", set while the load ran, stays.
		if (mLoadMoreFooterLayout != null && mLoadMoreFooterLayout.getState() == State.REFRESHING) {
			mLoadMoreFooterLayout.setState(State.RESET);
		}
	}

	@Override
	public void onPullDownRefreshComplete() {
		super.onPullDownRefreshComplete();
		updateEmptyView();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		post(new Runnable() {
			@Override
			public void run() {
				updateEmptyView();
			}
		});
	}

	/**
	 * An empty adapter shows the footer's empty view over the room the header views leave; not
	 * while a refresh runs, whose result is still to come.
	 */
	private void updateEmptyView() {
		if (mLoadMoreFooterLayout == null || !mEmptyViewEnabled) {
			return;
		}
		if (mAdapter == null || !mAdapter.isEmpty()) {
			mLoadMoreFooterLayout.onHasData();
			return;
		}
		if (isPullRefreshing()) {
			return;
		}
		T listView = getRefreshableView();
		int height = listView.getHeight() - listView.getPaddingTop() - listView.getPaddingBottom();
		// Only the header views shown take room from it.
		int headers = listView.getHeaderViewsCount() - listView.getFirstVisiblePosition();
		for (int i = 0; i < Math.min(headers, listView.getChildCount()); i++) {
			height -= listView.getChildAt(i).getHeight();
		}
		mLoadMoreFooterLayout.onDataEmpty(Math.max(height, 0));
	}

	@Override
	protected boolean isReadyForPullDown() {
		T listView = getRefreshableView();
		Adapter adapter = listView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		if (listView.getFirstVisiblePosition() == 0 && listView.getChildCount() > 0) {
			return listView.getChildAt(0).getTop() >= 0;
		}
		return false;
	}

	@Override
	protected boolean isReadyForPullUp() {
		T listView = getRefreshableView();
		Adapter adapter = listView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		final int lastItemPosition = adapter.getCount() - 1;
		final int lastVisiblePosition = listView.getLastVisiblePosition();
		// The last item (or the footer after it) is shown, with its bottom inside the list.
		if (lastVisiblePosition >= lastItemPosition - 1) {
			final int childIndex = lastVisiblePosition - listView.getFirstVisiblePosition();
			final View lastVisibleChild = listView.getChildAt(Math.min(childIndex,
					listView.getChildCount() - 1));
			if (lastVisibleChild != null) {
				return lastVisibleChild.getBottom() <= listView.getBottom();
			}
		}
		return false;
	}

	/**
	 * Loads more when the list comes to rest (or flings) at its end while scroll loading is on.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (isScrollLoadEnabled() && hasMoreData()) {
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
					|| scrollState == OnScrollListener.SCROLL_STATE_FLING) {
				if (isReadyForPullUp()) {
					startLoading();
				}
			}
		}
		if (null != mScrollListener) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (null != mScrollListener) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
