/*
 * Lists a user's tribes page by page in a pull-to-refresh list. Pull down and pull up both go
 * through getTribeList, which asks ListPageManager whether a page is due and which one, then feeds
 * it the page info from each response. A tap opens the tribe's detail, or in select mode returns a
 * card message built by getChatMsg. On one's own list a tribe created from the title-bar button
 * triggers a reload.
 */
package com.ralnetia.guiren.ui.tribe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralnetia.guiren.DamiCommon;
import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.MessageInfo;
import com.ralnetia.guiren.bean.Tribe;
import com.ralnetia.guiren.bean.net.TribeListResult;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.support.ListPageManager;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.ui.adapter.TribeAdapter;
import com.ralnetia.guiren.ui.chat.ChatListBaseActivity;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshBase;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshListView;

/**
 * The tribes of a user ("fid"). A tap opens the tribe; in select mode ("isSelect") it returns the
 * tribe as a card message ("message") instead. On one's own list a new tribe can be created.
 */
public class TribeActivity extends BaseActivity {

	/**
	 * Result code of the create screen, checked in onActivityResult.
	 */
	private static final int REQUEST_CREATE = 1;

	protected PullToRefreshListView mListView;
	protected TribeAdapter mAdapter;
	private ListPageManager<ListView> listPageManager;
	private String mUid;
	/**
	 * When true a tap returns the tribe instead of opening it.
	 */
	private boolean isSelect;

	public static Intent getIntent(Context context, String uid) {
		Intent intent = new Intent(context, TribeActivity.class);
		intent.putExtra("fid", uid);
		return intent;
	}

	/**
	 * Builds on the uid overload so both extras are set.
	 */
	public static Intent getIntent(Context context, boolean isSelect, String uid) {
		Intent intent = getIntent(context, uid);
		intent.putExtra("isSelect", isSelect);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUid = getIntent().getStringExtra("fid");
		isSelect = getIntent().getBooleanExtra("isSelect", false);
		// TextUtils.equals also holds for two nulls and is false for one null.
		boolean isMyself = TextUtils.equals(mUid, DamiCommon.getUid(mContext));
		initTitleBar();
		mTitleBar.setLogo(R.drawable.titlebar_back);
		mTitleBar.setTitleText(isMyself ? R.string.my_tribe : R.string.his_tribe);
		// The create button shows only for the exact TribeActivity class, on one's own list and
		// outside select mode, so subclasses never get it.
		if (isMyself && !isSelect && getClass() == TribeActivity.class) {
			View btnCreate = mTitleBar.addRightTextView(R.string.create_tribe);
			btnCreate.setId(R.id.ab_add);
			btnCreate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivityForResult(CreatTribeActivity.class, REQUEST_CREATE);
				}
			});
		}
		setAbContentView(R.layout.general_pulltorefresh_listview);
		mListView = (PullToRefreshListView) findViewById(R.id.listView);
		PullToRefreshListView.setPullUpDownScroll(mListView, false, true, true);
		mAdapter = new TribeAdapter(mContext);
		mListView.setAdapter(mAdapter);
		listPageManager = new ListPageManager<ListView>(mListView);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getTribeList(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getTribeList(false);
			}
		});
		mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item at the tapped position is the tribe used in both branches.
				Tribe tribe = mAdapter.getItem(position);
				if (isSelect) {
					setResult(RESULT_OK, ChatListBaseActivity.getResultIntent(new Intent(), getChatMsg(tribe)));
					finish();
				} else {
					startActivity(TribeDetailActivity.getIntent(mContext, tribe.id));
				}
			}
		});
		// Starts the first load as a pull-down refresh.
		mListView.doPullRefreshing(true, 100);
	}

	private void getTribeList(final boolean isRefresh) {
		// When no page is due the pull is ended at once so the list does not stay in its loading
		// state.
		if (!listPageManager.shouldLoadMore(isRefresh)) {
			mListView.onPullComplete();
			return;
		}
		DamiInfo.getTribeList(mUid, listPageManager.getPage(), new SimpleResponseListener(mContext) {
			@Override
			public void onSuccess(Object o) {
				TribeListResult result = (TribeListResult) o;
				if (result.state != null && result.state.code == 0) {
					// The adapter is cleared only on a successful refresh, so a failed reload
					// keeps the old rows.
					if (isRefresh) {
						mAdapter.clear();
					}
					if (result.data != null) {
						mAdapter.addAll(result.data);
					}
					// Lets ListPageManager decide the next page and whether more are left.
					listPageManager.updatePage(result.pageInfo);
				} else {
					otherCondition(result.state, TribeActivity.this);
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				listPageManager.onFinish();
			}
		});
	}

	/**
	 * A tribe card message (fileType 5) to send in a chat.
	 */
	public static MessageInfo getChatMsg(Tribe tribe) {
		// fileType 5 marks a tribe card; the tribe id goes in url, and title, content and logo
		// fill the card.
		MessageInfo info = new MessageInfo();
		info.fileType = 5;
		info.url = tribe.id;
		info.title = tribe.name;
		info.content = tribe.content;
		info.imgUrlS = tribe.logosmall;
		return info;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a creation confirmed with RESULT_OK reloads the list.
		if (requestCode == REQUEST_CREATE && resultCode == RESULT_OK) {
			mListView.doPullRefreshing(true, 0);
		}
	}
}
