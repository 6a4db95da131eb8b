/*
 * Base for paged search result fragments. The view is inflated once, bound with ButterKnife and
 * set up with a pull-to-refresh list: pulling down reloads, pulling up loads the next page.
 * getData asks ListPageManager whether to load, lets the subclass send the request through
 * requestNet, and on a zero state code fills the adapter through getDataList and updates the page
 * info. Subclasses supply the adapter, request, data extraction, search text and optional selector
 * list; arrow rotation and selector text go through the hosting NewSearchResultActivity.
 */
package com.ralnetia.guiren.ui.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.support.ListPageManager;
import com.ralnetia.guiren.support.selector.AbstractSelectorProvider;
import com.ralnetia.guiren.support.selector.SelectorManager;
import com.ralnetia.guiren.ui.adapter.BasePullRefreshAdapter;
import com.ralnetia.guiren.ui.fragment.BaseFragment;
import com.ralnetia.guiren.utils.ViewUtils;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshBase;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshListView;

import java.util.List;

public abstract class BaseSearchFragment<T> extends BaseFragment implements
		ISearchListener, NewSearchResultActivity.ISelectorInvoker {

	@Bind(R.id.listView)
	PullToRefreshListView mListView;
	@Bind(R.id.layout_select_container)
	FrameLayout layoutSelectContainer;
	BasePullRefreshAdapter<T> mAdapter;
	SelectorManager selectorManager;
	ListPageManager<ListView> listPageManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated and set up only once; later calls reuse the layout, detach it from its old
		// parent and bind again so the fields point at it.
		if (windowLayout == null) {
			windowLayout = mInflater.inflate(R.layout.fragment_search_general, container,
					false);
			ButterKnife.bind(this, windowLayout);

			setUp();
		}

		ViewUtils.removeFromParent(windowLayout);
		ButterKnife.bind(this, windowLayout);

		return windowLayout;
	}

	protected void setUp() {
		// selectorManager is created only when the subclass enables the selector.
		if(isEnableSelector()){
		selectorManager = new SelectorManager<AbstractSelectorProvider>(
				getActivity(), layoutSelectContainer, createSelectorList());
		}
		PullToRefreshListView.setPullUpDownScroll(mListView, false, true, true);
		listPageManager = new ListPageManager<ListView>(mListView);
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getData(false);
					}

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getData(true);
					}
				});

		mAdapter = createAdapter();
		mListView.setAdapter(mAdapter);
		// Starts a refresh right after setup so the list loads without user action.
		mListView.doPullRefreshing(true, 100);
	}

	protected abstract List<AbstractSelectorProvider> createSelectorList();

	protected abstract BasePullRefreshAdapter<T> createAdapter();

	public abstract String getSearchText();

	/**
	 * 是否支持选择器
	 */
	public abstract boolean isEnableSelector();
	
	@Override
	public void showSelector() {
		rotateOn();
		selectorManager.show(null);
	}
	
	/**
	 * With isRefresh true the adapter is cleared before results are added. ListPageManager decides
	 * whether a request is needed and is told through onFinish when the request ends.
	 */
	protected void getData(final boolean isRefresh) {
		if (listPageManager.shouldLoadMore(isRefresh)) {
			SimpleResponseListener listener = new SimpleResponseListener(
					mContext) {

				@Override
				public void onSuccess(Object t) {
					BaseNetBean data = (BaseNetBean) t;
					if (data.state != null && data.state.code == 0) {
						if (isRefresh) {
							mAdapter.clear();
						}
						List<T> newData = getDataList(data);
						// A null or empty page adds nothing, but the page info is still updated.
						if (newData != null && newData.size() > 0) {
							mAdapter.addAll(newData);
						}
						listPageManager.updatePage(data.pageInfo);
					} else {
						otherCondition(data.state, BaseSearchFragment.this.getActivity());
					}
				}

				@Override
				public void onFinish() {
					super.onFinish();
					listPageManager.onFinish();
				}
			};

			requestNet(listPageManager.getPage(),
					listener);
		}
	}

	protected abstract void requestNet(int page, SimpleResponseListener listener);

	protected abstract List<T> getDataList(BaseNetBean data);

	protected void updateSelectorText(String text) {
		((NewSearchResultActivity)getActivity()).changeSelectorText(text);
	}
	
	protected void refreshList() {
		mListView.doPullRefreshing(true, 20);
	}

	/**
	 * Packs the type under "type" and the search text under "search" for a fragment's arguments.
	 */
	public static Bundle getBundle(int type, String searchText) {
		Bundle bdl = new Bundle();
		bdl.putInt("type", type);
		bdl.putString("search", searchText);
		return bdl;
	}

	public void rotateOff() {
		((NewSearchResultActivity)getActivity()).rotateOff();
	}

	public void rotateOn() {
		((NewSearchResultActivity)getActivity()).rotateOn();
	}
	
}
