/*
 * Implements getData as one paged request. ListPageManager decides whether to load and supplies
 * the page number for requestNet. The listener clears rows on a refresh, appends the rows from
 * getDataList, and updates the paging state. onFinish then releases the manager.
 */
package com.ralnetia.guiren.ui.activity;

import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.ui.adapter.BasePullRefreshAdapter;

import java.util.List;

public abstract class BasePullToRefreshListActivity<T extends BasePullRefreshAdapter<K>, K>
		extends	BasePullToRefreshActivity<T, K> {
	
	protected abstract List<K> getDataList(BaseNetBean response);

	@Override
	protected void getData(final boolean isRefresh) {
		// When the manager refuses, no request is sent and the listener's onFinish is never
		// reached.
		if(!listPageManager.shouldLoadMore(isRefresh)){
			return;
		}
		SimpleResponseListener listener = new SimpleResponseListener(mContext) {
			@Override
			public void onSuccess(Object o) {
				BaseNetBean response = (BaseNetBean)o;
					// Only code 0 counts as success; a null state or any other code goes to
					// otherCondition.
					if (response.state != null && response.state.code == 0) {
						if (isRefresh) {
							// Clearing waits for a successful response, so a failed refresh keeps
							// the old rows.
							mAdapter.clear();
						}

						List<K> list = getDataList(response);
						if (list != null && list.size() > 0) {
							mAdapter.addAll(list);
						}
						listPageManager.updatePage(response.pageInfo);
					} else {
						otherCondition(response.state, BasePullToRefreshListActivity.this);
					}
					
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// This runs after success or failure, so the manager's loading state is reset
				// either way.
				listPageManager.onFinish();
			}


		};
		requestNet(listPageManager.getPage(), listener);
	}

	protected abstract void requestNet(int page, SimpleResponseListener listener);
}
