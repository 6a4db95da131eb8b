/*
 * Loads a paged feed of posts into the list and adapter inherited from the base fragment, using a
 * ListPageManager to decide whether a load may start and which page to request. A pull-down
 * refresh also updates the notification count, empties the adapter and stores the largest post id
 * under a per-user preference key. Each request passes that stored id and the id of the last shown
 * item, or "0" on refresh. Selecting the tab starts a refresh only while the adapter is still
 * empty.
 */
package com.ralnetia.guiren.ui.dynamic;

import android.text.TextUtils;
import android.view.View;

import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.bean.DynamicBean;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.support.ListPageManager;
import com.ralnetia.guiren.utils.SPConst;

import java.util.List;

public class DynamicRealNameFragment extends AbstractDyContentFragment {
	/**
	 * Assigned in initView, so getDynamicList must not run before initView has.
	 */
	private ListPageManager listPageManager;

	@Override
	protected void initView(View view) {
		super.initView(view);
		listPageManager = new ListPageManager(
				mListView);
	}

	@Override
	protected void getDynamicList(final boolean isRefresh) {
		// On refresh the manager restarts paging; otherwise it can refuse once the last page was
		// reached.
		if (listPageManager.shouldLoadMore(isRefresh)) {
			DamiInfo.getDynamicList(null, 0, getMaxId(),
					getMinId(isRefresh), listPageManager.getPage(),
					new SimpleResponseListener(mContext) {

						@Override
						public void onSuccess(Object o) {
							DynamicBean data = (DynamicBean) o;
							if (data.state != null && data.state.code == 0) {
								if (isRefresh) {
									// Only a refresh updates the notification count; later pages
									// leave it alone.
									setDynamicNotifyCount(data.state.newalertcount);
								}
								if (data.data != null
										&& data.data.size() > 0) {
									if (isRefresh) {
										mAdapter.clear();
										// The max id comes from the fresh first page, taken after
										// the adapter is cleared.
										saveMaxId(parseMaxId(data.data));
									}
									mAdapter.addAll(data.data);
									mAdapter.notifyDataSetChanged();
								}
								// Runs even when the page held no items, so the manager still
								// learns the paging state.
								listPageManager.updatePage(data.pageInfo);

							} else {
								otherCondition(data.state, DynamicRealNameFragment.this.mContext);
							}
						}

						@Override
						public void onFinish() {
							// Ends the pull animation whether the request succeeded or not.
							mListView.onPullComplete();
						}

					});
		}
	}
	
	@Override
	protected void onSelected() {
		if (mListView == null) {
			return;
		}
		if (mAdapter.getCount() == 0) {
			mListView.doPullRefreshing(true, 0);
		}
	}

	/**
	 * Returns the numerically largest non-empty id, e.g. ["", "7", "12"] gives "12"; if every id
	 * is empty it returns null, and saveMaxId then stores null.
	 */
	private String parseMaxId(List<DynamicBean.TypeHolder> list) {
		String maxId = null;
		for (DynamicBean.TypeHolder bean : list) {
			if (TextUtils.isEmpty(bean.id)) {
				continue;
			}
			// Ids compare as numbers, so "10" ranks above "9".
			if (maxId == null || Long.parseLong(maxId) < Long.parseLong(bean.id)) {
				maxId = bean.id;
			}
		}
		return maxId;
	}
	
	private String getMaxId() {
		// Keyed per user through the composite key; a missing value reads as "0".
		return DamiApp.getPou().getString(SPConst.getCompositeKey(mContext, "last_dy_id"), "0");
	}
	
	private void saveMaxId(String id) {
		DamiApp.getPou().setString(SPConst.getCompositeKey(mContext, "last_dy_id"), id);
	}
	
	private String getMinId(boolean isRefresh) {
		// "0" on refresh or with an empty adapter; otherwise the id of the last loaded item, so
		// the next page continues after it.
		if (mAdapter.getCount() <= 0 || isRefresh)
			return "0";
		else
			return ((DynamicBean.TypeHolder) mAdapter.getMap().getDataList()
					.get(mAdapter.getCount() - 1)).id;
	}

}
