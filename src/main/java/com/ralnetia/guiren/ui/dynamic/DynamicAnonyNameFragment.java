/*
 * Loads pages of the dynamic list into the inherited list and adapter, and uses a page manager to
 * decide whether to request and which page to request. A refresh replaces the adapter contents,
 * and a load-more appends. The list is refreshed when the fragment is first selected while empty,
 * or when a refresh broadcast arrives.
 */
package com.ralnetia.guiren.ui.dynamic;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.bean.DynamicBean;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.support.ListPageManager;

public class DynamicAnonyNameFragment extends AbstractDyContentFragment {

	private ListPageManager listPageManager;

	@Override
	protected void initView(View v) {
		super.initView(v);
		listPageManager = new ListPageManager(mListView);
	}

	@Override
	protected void getDynamicList(final boolean isRefresh) {
		// When this returns false, no request is sent and onFinish never runs for this call.
		if (listPageManager.shouldLoadMore(isRefresh)) {
			DamiInfo.getDynamicList(null, 1, null, null, listPageManager.getPage(), new SimpleResponseListener(mContext) {
				@Override
				public void onSuccess(Object obj) {
					DynamicBean dy = (DynamicBean) obj;
					if (dy.state != null && dy.state.code == 0) {
						if (dy.data != null && dy.data.size() > 0) {
							// The old items are cleared only when the refresh returns data, so an
							// empty refresh leaves the previous list on screen.
							if (isRefresh) {
								mAdapter.clear();
							}
							mAdapter.addAll(dy.data);
							mAdapter.notifyDataSetChanged();
						}
						// The page state advances on any success code, even when the page held no
						// items.
						listPageManager.updatePage(dy.pageInfo);
					} else {
						otherCondition(dy.state, mContext);
					}
				}

				@Override
				public void onFinish() {
					mListView.onPullComplete();
				}
			});
		}
	}

	@Override
	protected void onSelected() {
		// An automatic refresh happens only while the adapter is empty, so switching back to a
		// filled tab does not reload it.
		if (mListView != null && mAdapter.getCount() == 0) {
			mListView.doPullRefreshing(true, 0);
		}
	}

	@Override
	protected void onReceive(Intent intent) {
		// A null intent or one without an action is dropped without being passed to the
		// superclass.
		if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
			if (intent.getAction().equals("com.ralnetia.guiren.intent.action.REFRESH_DYNAMIC")) {
				mListView.doPullRefreshing(true, 100);
			} else {
				super.onReceive(intent);
			}
		}
	}
}
