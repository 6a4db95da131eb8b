/*
 * Base screen for a paged list. doOnCreate builds the title bar and a pull-to-refresh list, and
 * attaches a ListPageManager to it. It routes pull-down to getData(true) and pull-up to
 * getData(false), sets the adapter from getAdapter, and then starts an initial refresh.
 */
package com.ralnetia.guiren.ui.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.support.ListPageManager;
import com.ralnetia.guiren.ui.adapter.BasePullRefreshAdapter;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshBase;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshListView;

public abstract class BasePullToRefreshActivity<T extends BasePullRefreshAdapter<K>, K> extends
		BaseActivity {

	protected ListPageManager listPageManager;// 列表内容管理器
	protected PullToRefreshListView mListView;
	protected T mAdapter;
	protected SimpleResponseListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		doOnCreate();
	}

	protected void doOnCreate() {
		initTitleBar();
		setAbContentView(R.layout.general_pulltorefresh_listview);
		mListView = (PullToRefreshListView) findViewById(R.id.listView);
		mListView.setPullRefreshEnabled(true);
		// Pull-up loading is turned off and scroll loading is turned on, while onPullUpToRefresh
		// still maps to getData(false) for the next page.
		mListView.setPullLoadEnabled(false);
		mListView.setScrollLoadEnabled(true);

		listPageManager = new ListPageManager<>(mListView);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getData(false);
			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getData(true);
			}
		});

		// The adapter is attached before doPullRefreshing starts the first load, because getData
		// implementations fill mAdapter.
		mAdapter = getAdapter();
		mListView.setAdapter(mAdapter);
		mListView.doPullRefreshing(true, 300);
	}

	protected abstract T getAdapter();

	protected abstract void getData(boolean isRefresh);

}
