/*
 * Tracks paging for a pull-to-refresh list: page is the next page number to request, and isFull is
 * set once a response reports no more data. Callers check shouldLoadMore before a request, pass
 * each response to updatePage or parsePage, and call onFinish to stop the pull indicator.
 * isLoading is a separate flag changed only by startLoading and endLoading.
 */
package com.ralnetia.guiren.support;

import android.view.View;

import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.PageInfo;
import com.ralnetia.guiren.utils.Logger;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshBase;

public class ListPageManager<T extends View> {

	private int page = 1;
	private boolean isFull = false;
	private boolean isLoading;
	private PullToRefreshBase<T> mListView;

	public ListPageManager(PullToRefreshBase<T> mListView) {
		this.mListView = mListView;
	}

	/**
	 * A refresh resets to page 1 and clears isFull before the check, so it is always allowed; a
	 * load-more after the last page returns false and tells the list there is no more data.
	 */
	public boolean shouldLoadMore(boolean isRefresh) {
		boolean result = true;
		if (isRefresh) {
			page = 1;
			isFull = false;
		}
		if (isFull) {
			result = false;
			if (mListView != null) {
				mListView.setHasMoreData(!isFull);
			}
		}
		return result;
	}
	
	public void updatePage(final BaseNetBean nb) {
		if (nb != null) {
			updatePage(nb.pageInfo);
		}
	}
	
	/**
	 * Counts pages the same way as updatePage(PageInfo) but leaves the list view untouched; a null
	 * bean changes nothing, and a missing pageInfo counts as the last page.
	 */
	public void parsePage(final BaseNetBean nb) {
		if (nb != null) {
			if (nb.pageInfo != null) {
				isFull = nb.pageInfo.hasMore == 0 ? true : false;
				if (!isFull) {
					page++;
				}
			} else {
				isFull = true;
			}
		}
	}
	
	public void restoreDefault() {
		page = 1;
		isFull = false;
	}
	
	/**
	 * hasMore 0 marks the end. Starting from page 1, a response with hasMore 1 advances to page 2;
	 * a later one with hasMore 0 sets isFull and page stays 2.
	 */
	public void updatePage(final PageInfo pageInfo) {
		if (pageInfo != null) {
			isFull = pageInfo.hasMore == 0 ? true : false;
			if (!isFull) {
				page++;
			}
		} else {
			isFull = true;
		}
		if (mListView != null) {
			Logger.d(this, " hasmore = " + (!isFull));
			mListView.setHasMoreData(!isFull);
		}
	}

	public int getPage() {
		return page;
	}

	public boolean isFull() {
		return isFull;
	}

	public void setIsFull(boolean isFull) {
		this.isFull = isFull;
	}

	/**
	 * Requires a non-null list view, since mListView is used here without a check.
	 */
	public void onFinish() {
		mListView.onPullComplete();
		mListView.setHasMoreData(!isFull);
	}
	
	public boolean isLoading(){
		return isLoading;
	}
	
	public void startLoading() {
		isLoading = true;
	}
	
	public void endLoading() {
		isLoading = false;
	}
}
