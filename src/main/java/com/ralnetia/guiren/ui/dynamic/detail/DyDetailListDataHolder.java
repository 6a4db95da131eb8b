/*
 * Keeps one paged list of comments, spreads or likes for a dynamic, with the kind fixed at
 * construction. Several holders take turns on the same ListView and adapter through the
 * dispatcher. detachFromView saves the scroll position; attachToView swaps this holder into the
 * adapter, restores the position and fetches the first page when empty. refresh and loadMore send
 * a page request whose listener raises and clears the loading flags. parseResult then replaces or
 * appends items, advances the page and, on refresh, copies the server total into the dynamic's
 * counter.
 */
package com.ralnetia.guiren.ui.dynamic.detail;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.DynamicBean;
import com.ralnetia.guiren.bean.net.DyCommentListResult;
import com.ralnetia.guiren.bean.net.DySpreadListResult;
import com.ralnetia.guiren.bean.net.DyZanListResult;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.utils.Logger;
import com.ralnetia.guiren.utils.MyUtils;
import com.ralnetia.guiren.view.pulltorefresh.LoadingLayout;

import java.util.ArrayList;
import java.util.List;

public class DyDetailListDataHolder<T> {
	/**
	 * Scroll state saved by detachFromView and replayed by restorePosition.
	 */
	private int mLastVisiblePos = 0;
	private int mLastVisibleTop = 0;

	protected DataDispatcher.DataType mDataType;
	protected DataDispatcher mDispatcher;
	/**
	 * Next page for load-more to request. A successful refresh resets it to 1, and each response
	 * with more data adds one.
	 */
	protected int mPage = 1;
	private List<T> mDataList = new ArrayList<>();

	private boolean mIsLoadingMore = false;
	private boolean mIsRefreshing = false;
	private boolean mHasMoreData = true;
	/**
	 * Bumped on every refresh, so load-more responses started before a later refresh can be
	 * recognised and dropped.
	 */
	private int mRefreshCount = 0;
	/**
	 * Static, so all holders share the footer height measured on the first setFooterHeight call.
	 */
	private static int mFooterDefaultHeight = 0;

	public DyDetailListDataHolder(DataDispatcher dispatcher, DataDispatcher.DataType dataType) {
		mDispatcher = dispatcher;
		mDataType = dataType;
	}

	/**
	 * Assumes the list has at least one child, since getChildAt(0) is read directly.
	 */
	public void detachFromView() {
		ListView listView = mDispatcher.getListView();
		mLastVisiblePos = listView.getFirstVisiblePosition();
		mLastVisibleTop = listView.getChildAt(0).getTop();
		Logger.d(this, "detach mPosition = " + mLastVisiblePos);
	}

	/**
	 * The adapter must point at this holder before the footer is resized and the position
	 * restored, because both measure this holder's rows. A first page is requested only when the
	 * list is empty, more data is expected and no refresh is running.
	 */
	public void attachToView() {
		mDispatcher.getAdapter().setDataHolder(this);
		mDispatcher.getAdapter().notifyDataSetChanged();
		resizeFooterHeight();
		restorePosition();
		if (getCount() == 0 && mHasMoreData && !mIsRefreshing)
			mDispatcher.tryToRequestData(true);
		mDispatcher.updateLoadingMoreState();
		mDispatcher.updateRefreshingState();
	}

	/**
	 * When the list is scrolled past its first position, the saved position is restored, with a
	 * saved 0 raised to 1. Otherwise the current offset of the first child is kept: a top of -30
	 * gives scrollY 30 and then setSelectionFromTop(0, -30). Both run in a post, after the adapter
	 * change is laid out.
	 */
	private void restorePosition() {
		final ListView listView = mDispatcher.getListView();
		int currentPos = listView.getFirstVisiblePosition();
		int scrollY;

		if (currentPos > 0) {
			if (mLastVisiblePos == 0)
				mLastVisiblePos = 1;

			listView.post(new Runnable() {
				@Override
				public void run() {
					listView.setSelectionFromTop(mLastVisiblePos, mLastVisibleTop);
				}
			});

		} else {
			// 保持Top的滚动位置, 在滚动到Top的时候,可能滚不动
			scrollY = -listView.getChildAt(0).getTop();
			listView.post(new Runnable() {
				@Override
				public void run() {
					listView.setSelectionFromTop(0, -scrollY);
				}
			});
		}
	}

	/**
	 * Ignored while a refresh runs; otherwise paging is re-enabled before page one is requested.
	 */
	public void refresh() {
		if (!mIsRefreshing) {
			mRefreshCount++;
			mHasMoreData = true;
			onRequestServer(true);
		}
	}

	/**
	 * Loads only when no refresh or other load is running and the server reported more data.
	 */
	public void loadMore() {
		if (!mIsRefreshing && mHasMoreData && !mIsLoadingMore) {
			onRequestServer(false);
		}
	}

	public boolean isRefreshing() {
		return mIsRefreshing;
	}

	public boolean isLoadingMore() {
		return mIsLoadingMore;
	}

	public boolean hasMore() {
		return mHasMoreData;
	}

	/**
	 * Inserts at the front; the caller must notify the adapter.
	 */
	public void addItem(T item) {
		mDataList.add(0, item);
	}

	public void removeItem(T item) {
		mDataList.remove(item);
	}

	public void removeAtPosition(int pos) {
		mDataList.remove(pos);
	}

	/**
	 * Flags are raised in onReqStart and cleared in onFinish. Load-more pages with mPage; a refresh
	 * asks for page one.
	 */
	private void onRequestServer(final boolean isRefresh) {
		// Snapshots the refresh count and page at send time for use in the callbacks.
		final int refreshCount = mRefreshCount;
		final int page = isRefresh ? 1 : mPage;
		SimpleResponseListener listener = new SimpleResponseListener(mDispatcher.getActivity()) {
			@Override
			public void onReqStart() {
				super.onReqStart();
				if (isRefresh) {
					mIsRefreshing = true;
					mHasMoreData = true;
					mDispatcher.updateRefreshingState();
				} else {
					mIsLoadingMore = true;
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (isRefresh) {
					mIsRefreshing = false;
					mDispatcher.updateRefreshingState();
					mDispatcher.updateLoadingMoreState();
				} else {
					mIsLoadingMore = false;
					mDispatcher.updateLoadingMoreState();
				}
			}

			@Override
			public void onSuccess(Object o) {
				// Refresh responses are never dropped. If a load-more is sent at count 2 and a
				// refresh raises the count to 3, that load-more's page is discarded, so it is not
				// appended to the fresh list.
				if (!isRefresh && refreshCount != mRefreshCount)
					return;
				BaseNetBean data = (BaseNetBean) o;
				// A missing state or nonzero code goes to otherCondition and leaves the list and
				// page unchanged.
				if (data.state == null || data.state.code != 0) {
					otherCondition(data.state, mDispatcher.getActivity());
				} else {
					parseResult(data, isRefresh);
				}
			}
		};

		// Only the page number selects the slice; the since and max id arguments are passed as
		// null.
		if (mDataType == DataDispatcher.DataType.COMMENT) {
			DamiInfo.getDynamicCommentList(mDispatcher.getDyId(), null, null, page, listener);
		} else if (mDataType == DataDispatcher.DataType.RETWITTE) {
			DamiInfo.getDynamicSpreadList(mDispatcher.getDyId(), null, null, page, listener);
		} else if (mDataType == DataDispatcher.DataType.ZAN) {
			DamiInfo.getDynamicZanList(mDispatcher.getDyId(), null, null, page, listener);
		}
	}

	/**
	 * On refresh, returns the first item's id; the last item's id comes from getMaxId on
	 * load-more. Both return null when the list is empty.
	 */
	private String getSinceId(boolean isRefresh) {
		return (mDataList.size() > 0 && isRefresh) ? getId(mDataList.get(0)) : null;
	}

	private String getMaxId(boolean isRefresh) {
		return (mDataList.size() > 0 && !isRefresh) ? getId(mDataList.get(mDataList.size() - 1)) : null;
	}

	private String getId(Object obj) {
		String id = null;
		if (obj == null)
			return id;

		switch (mDataType) {
			case COMMENT:
				id = ((DynamicBean.CommentBean) obj).id;
				break;
			case ZAN:
				id = ((DynamicBean.ZanBean) obj).id;
				break;
			case RETWITTE:
				id = ((DynamicBean.SpreadBean) obj).id;
				break;
		}

		return id;
	}

	/**
	 * An empty page leaves the list as it was, even on refresh. The adapter is notified only when
	 * this holder's type is the one on screen. For example, a refresh whose page info has hasMore
	 * 1 sets mPage to 1 and then 2, so the next loadMore asks for page 2. hasMore 0 or missing
	 * page info stops paging.
	 */
	private void parseResult(BaseNetBean o, boolean isRefresh) {
		if (isRefresh)
			mPage = 1;

		List<? extends T> dataList = null;
		if (mDataType == DataDispatcher.DataType.COMMENT) {
			dataList = (List<? extends T>) ((DyCommentListResult) o).data;
		} else if (mDataType == DataDispatcher.DataType.RETWITTE) {
			dataList = (List<? extends T>) ((DySpreadListResult) o).data;
		} else if (mDataType == DataDispatcher.DataType.ZAN) {
			dataList = (List<? extends T>) ((DyZanListResult) o).data;
		}

		if (dataList != null && dataList.size() != 0) {
			if (isRefresh) {
				mDataList.clear();
			}

			mDataList.addAll(dataList);

			if (mDataType == mDispatcher.getCurrentDataType()) {
				resizeFooterHeight();
				mDispatcher.getAdapter().notifyDataSetChanged();
			}
		}

		if (o.pageInfo != null) {
			if (o.pageInfo.hasMore == 0)
				mHasMoreData = false;
			else
				mPage++;

			if (isRefresh)
				updateDataCount(o.pageInfo.total);
		} else {
			mHasMoreData = false;
		}
	}

	/**
	 * Copies the total into the dynamic's counter for this type and notifies the dispatcher only
	 * when the value changed.
	 */
	private void updateDataCount(int total) {
		DynamicBean.TypeHolder bean = mDispatcher.getDyBean();
		if (bean == null)
			return;

		boolean isChange = false;
		switch (mDataType) {
			case COMMENT:
				if (bean.totalcomment != total) {
					bean.totalcomment = total;
					isChange = true;
				}
				break;
			case ZAN:
				if (bean.totalzan != total) {
					bean.totalzan = total;
					isChange = true;
				}
				break;
			case RETWITTE:
				if (bean.totalkuosan != total) {
					bean.totalkuosan = total;
					isChange = true;
				}
				break;
		}

		if (isChange)
			mDispatcher.onUpdateTypeBean();
	}

	public int getCount() {
		return mDataList.size();
	}

	public T getItem(int position) {
		return mDataList.get(position);
	}

	/**
	 * Pads the footer so a short list still fills the view. Each row is built and measured with
	 * one reused view, and its height plus a divider is added up. For example, a 1000 px list with
	 * 36 dp as 108 px and two rows of 200 + 1 px gives 892 - 402 = 490. Once the rows reach the
	 * target and a default height is known, the footer gets that default instead.
	 */
	public void resizeFooterHeight() {
		ListAdapter adapter = mDispatcher.getAdapter();
		LoadingLayout footerLayout = mDispatcher.getRefreshListView().getFooterLoadingLayout();
		int switchBtnHeight = MyUtils.dip2px(footerLayout.getResources(), 36);

		int footerHeight = mDispatcher.getRefreshListView().getHeight() - switchBtnHeight;

		int contentHeight = 0;
		View convertView = null;
		for (int i = 0; i < adapter.getCount(); i++) {
			convertView = adapter.getView(i, convertView, mDispatcher.getListView());
			// Zero for both specs means UNSPECIFIED, so each row reports its natural size.
			convertView.measure(0, 0);
			contentHeight += convertView.getMeasuredHeight();
			contentHeight += mDispatcher.getListView().getDividerHeight();
			// 加多一条后, 已经大于需要设置的高度
			if (contentHeight >= footerHeight && mFooterDefaultHeight != 0) {
				setFooterHeight(mFooterDefaultHeight, footerLayout);
				return;
			}
		}

		setFooterHeight(footerHeight - contentHeight, footerLayout);
	}

	/**
	 * The first call records the footer's current height as the shared default. A negative height,
	 * from rows taller than the target, is replaced by that default. Only the layout params
	 * change; no new layout is requested here.
	 */
	private void setFooterHeight(int height, View footerView) {
		if (mFooterDefaultHeight == 0)
			mFooterDefaultHeight = footerView.getHeight();
		if (height < 0)
			height = mFooterDefaultHeight;
		footerView.getLayoutParams().height = height;
	}


}
