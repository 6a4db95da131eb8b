/*
 * Shows one user's posts, chosen by the "uid" extra that getIntent sets. When that uid equals the
 * current user's, the title gets a post count and a button that opens message history. In onCreate
 * the activity replaces the window content with the title bar and a pull-to-refresh list, then
 * builds the adapter, and initView requests the first refresh. Pages are loaded through a
 * ListPageManager. A delete-post broadcast removes the matching item from the adapter.
 */
package com.ralnetia.guiren.ui.dynamic;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.ralnetia.guiren.DamiCommon;
import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.DynamicBean;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.support.ListPageManager;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.utils.ViewUtils;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshBase;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshListView;

public class MyDynamicActivity extends BaseActivity {
	private PullToRefreshListView mListView;
	private DynamicAdapter mAdapter;
	private String fid;
	private boolean isMyself;
	private ListPageManager listPageManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		fid = getIntent().getStringExtra("uid");
		// isMyself is false when the extra is missing, because equals with null returns false.
		isMyself = DamiCommon.getUid(mContext).equals(fid);

		initTitleBar();
		ViewGroup androidWindowView = (ViewGroup) findViewById(android.R.id.content);
		// Both containers are emptied so that only the title bar and the list below are shown.
		windowLayout.removeAllViews();
		androidWindowView.removeAllViews();
		androidWindowView.addView(mTitleBar);

		// Inflated against the content view without attaching it, so the params can be cast to
		// FrameLayout.LayoutParams and the top margin moves the list below the title bar.
		View content = mInflater.inflate(
				R.layout.general_pulltorefresh_listview, androidWindowView,
				false);
		((FrameLayout.LayoutParams) content.getLayoutParams()).topMargin = mTitleBar
				.getTitleBarHeight();

		androidWindowView.addView(content);

		mListView = ViewUtils.findViewById(this, R.id.listView);
		mListView.getRefreshableView().setScrollingCacheEnabled(false);
		mListView.setVerticalScrollBarEnabled(false);

		initView();

		// Assigned after initView, so the refresh that initView requests must not reach
		// getDynamicList before this line has run.
		listPageManager = new ListPageManager(
				mListView);

	}

	private void initView() {
		if (isMyself) {
			mTitleBar.setTitleText(R.string.my_dynamic);
			View historyMsg = mTitleBar
					.addRightTextView(R.string.dynamic_msg_history);
			historyMsg.setId(R.id.ab_more);
			historyMsg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Type 1 opens NewDynamicActivity in its history mode.
					startActivity(NewDynamicActivity.getIntent(mContext, 1));
				}
			});
		} else {
			mTitleBar.setTitleText(R.string.his_dynamic);
		}

		mTitleBar.setLogo(R.drawable.titlebar_back);

		PullToRefreshListView.setPullUpDownScroll(mListView, false, true, true);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getDynamicList(true);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getDynamicList(false);
			}
		});

		mListView.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Subtracts header rows so the list position becomes an adapter index.
						int pos = position
								- ((ListView) mListView.getRefreshableView())
										.getHeaderViewsCount();
						mAdapter.viewDynamicDetail(mAdapter.getItem(pos));
					}
				});
		
		// Both callbacks do nothing here, so chat-box and comment events from the adapter are
		// ignored.
		mAdapter = new DynamicAdapter(mContext, new DynamicAdapter.DynamicAdapterCallback() {
			
			@Override
			public void showChatBox(String name, DynamicBean.TypeHolder typeHolder,
					boolean showReply, View v) {
				// Do nothing
			}
			
			@Override
			public void onCommentMessage() {
			}
		}, true);

		mListView.setAdapter(mAdapter);

		mListView.doPullRefreshing(true, 20);
	}
	
	@Override
	protected void registerReceiver(IntentFilter intentFilter) {
		super.registerReceiver(intentFilter);
		// Added to the base filter so that onReceive gets delete broadcasts.
		intentFilter.addAction("com.ralnetia.guiren.intent.action.DELETE_DYNAMIC");
	}

	public static Intent getIntent(Context context, String fid) {
		Intent intent = new Intent(context, MyDynamicActivity.class);
		intent.putExtra("uid", fid);
		return intent;
	}

	private void getDynamicList(final boolean isRefresh) {
		if (listPageManager.shouldLoadMore(isRefresh)) {
			// Requests by user id, with no max or min id, so paging rests only on the manager's
			// page number.
			DamiInfo.getDynamicList(fid, -1, null, null,
					listPageManager.getPage(), new SimpleResponseListener(
							mContext) {

						@Override
						public void onSuccess(Object o) {
							DynamicBean data = (DynamicBean) o;
							if (data.state != null && data.state.code == 0) {
								if (data.data != null && data.data.size() > 0) {
									if (isRefresh) {
										mAdapter.clear();
									}
									mAdapter.addAll(data.data);
									mAdapter.notifyDataSetChanged();
								}
								// The title count comes from the total in pageInfo and only
								// changes for the user's own page.
								if (data.pageInfo != null) {
									updateTitle(data.pageInfo.total);
								}
								listPageManager.updatePage(data.pageInfo);
							} else {
								otherCondition(data.state, MyDynamicActivity.this);
							}
						}

						@Override
						public void onFinish() {
							// Unlike the feed fragment, the manager here closes the pull state
							// itself.
							listPageManager.onFinish();
						}

					});
		}
	}

	/**
	 * Other users' pages keep the plain title set in initView.
	 */
	private void updateTitle(int count) {
		if (isMyself) {
			mTitleBar.setTitleText(String.format("%s(%d)",
					getString(R.string.my_dynamic), count));
		}
	}
	
	@Override
	protected void onReceive(Intent intent) {
		if (intent != null) {
			if (intent.getAction().equals(
					"com.ralnetia.guiren.intent.action.DELETE_DYNAMIC")) {
				// Removes the adapter item whose id matches the broadcast's "id" extra.
				String id = intent.getStringExtra("id");
				mAdapter.deleteItem(id);
			}
		}
	}
}
