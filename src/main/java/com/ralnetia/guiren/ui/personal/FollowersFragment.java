/*
 * Lists the followers of the uid in the fragment arguments in an indexed list with a clickable
 * header that shows the fans title. When that uid is the logged-in user, the whole list is read
 * once from the local contact table and marked full; otherwise pages come from
 * DamiInfo.getFollowerList through MyListener. An AbstractSearchHolder tracks paging, search mode
 * and the full flag, and the adapter sorts rows into sections. Broadcast actions registered in
 * initView add or remove rows while viewing one's own list.
 */
package com.ralnetia.guiren.ui.personal;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetia.guiren.DamiCommon;
import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.bean.net.UserListResult;
import com.ralnetia.guiren.db.ContactUserTable;
import com.ralnetia.guiren.db.DBHelper;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.support.AbstractSearchHolder;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.ui.activity.FakeProfileActivity;
import com.ralnetia.guiren.ui.adapter.ContactAdapter;
import com.ralnetia.guiren.ui.adapter.CopyOfConnectionAdapter;
import com.ralnetia.guiren.ui.fragment.BaseFragment;
import com.ralnetia.guiren.ui.personal.profile.ProfileActivity;
import com.ralnetia.guiren.ui.search.ISearchListener;
import com.ralnetia.guiren.utils.ViewUtils;
import com.ralnetia.guiren.view.indexlist.IndexableListView;
import com.ralnetia.guiren.view.indexlist.SingleIndexScroller;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshBase;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshIndexableListView;

import java.util.List;

public class FollowersFragment extends BaseFragment implements ISearchListener {

	protected PullToRefreshIndexableListView mListView;
	private SingleIndexScroller indexScroller;
	protected CopyOfConnectionAdapter mAdapter;
	private String tuid;
	private User mLogin;

	private AbstractSearchHolder<User> searchHolder;

	View rootView;
	/**
	 * True when the listed uid is the logged-in user's; it chooses the local data source, the
	 * header text, whether server search runs and whether broadcasts change the list.
	 */
	private boolean isMyself = false;
	private TextView tvFansCount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.activity_contact_list, null);
			tuid = getArguments().getString("uid");
			mLogin = DamiCommon.getLoginResult(mContext);
			isMyself = tuid.equals(mLogin.uid);
			initView();
		} else {
			ViewUtils.removeFromParent(rootView);
		}
		return rootView;
	}

	protected void initView() {
		mListView = (PullToRefreshIndexableListView) ViewUtils.findViewById(rootView, R.id.listView);
		indexScroller = (SingleIndexScroller) rootView.findViewById(R.id.scroller);
		mListView.getRefreshableView().setHeaderDividersEnabled(true);
		mListView.getRefreshableView().setVerticalScrollBarEnabled(false);
		// Pull-down refresh is off, so new pages come only from scroll loading or the first
		// doPullRefreshing call.
		mListView.setPullRefreshEnabled(false);
		mListView.setPullLoadEnabled(false);
		mListView.setScrollLoadEnabled(true);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<IndexableListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<IndexableListView> refreshView) {
				getUserList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<IndexableListView> refreshView) {
				getUserList();
			}
		});
		mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The header view takes the first positions, so they are subtracted to index into
				// the adapter.
				int pos = position - mListView.getRefreshableView().getHeaderViewsCount();
				CopyOfConnectionAdapter.Row row = mAdapter.getItem(pos);
				// Section rows are index headings and do nothing on tap.
				if (!(row instanceof CopyOfConnectionAdapter.Section)) {
					User user = ((CopyOfConnectionAdapter.Item) row).user;
					if (user.isguirenuser == 0) {
						startActivity(FakeProfileActivity.getIntent(mContext, user));
					} else {
						startActivity(ProfileActivity.getIntent(mContext, user.uid));
					}
				}
			}
		});
		// The header is added before setAdapter, which older ListView versions require.
		addHeaderView(mListView.getRefreshableView());
		// The cast requires getAdapter to return a CopyOfConnectionAdapter, so an override
		// returning another adapter throws ClassCastException.
		mAdapter = (CopyOfConnectionAdapter) getAdapter();
		mListView.setAdapter(mAdapter);

		searchHolder = new AbstractSearchHolder<User>(mListView, mAdapter);

		// The built-in fast scroller is turned off and the SingleIndexScroller is bound to the
		// inner list instead.
		mListView.getRefreshableView().setFastScrollEnabled(false);
		indexScroller.setListView(mListView.getRefreshableView());
		mListView.doPullRefreshing(true, 0);

		registerReceiver("com.ralnetia.guiren.ACTION_UPDATE_LIST_ADD", "com.ralnetia.guiren.ACTION_UPDATE_LIST_DELETE");

	}

	protected BaseAdapter getAdapter() {
		return new ContactAdapter(inviteClickListener);
	}

	protected void addHeaderView(ListView listView) {
		View view = mInflater.inflate(R.layout.layout_contact_header, null);
		tvFansCount = (TextView) ViewUtils.findViewById(view, R.id.tv_fans_count);
		TextView tvFans = (TextView) ViewUtils.findViewById(view, R.id.tv_fans_title);
		if (isMyself) {
			tvFans.setText(R.string.my_fans);
			// The count is shown only for one's own list, taken from the login record.
			tvFansCount.setText(String.valueOf(mLogin.fansers));
		} else {
			tvFans.setText(R.string.his_fans);
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes 1 and the listed uid to ContactActivity as given.
				startActivity(ContactActivity.getIntent(mContext, 1, tuid));
			}
		});
		listView.addHeaderView(view);
	}

	private void getUserList() {
		// Once the list is full, for example after the local load, scroll loading makes no further
		// requests.
		if (!searchHolder.isFull()) {
			if (isMyself) {
				getFollowersLocal();
			} else {
				DamiInfo.getFollowerList(tuid, searchHolder.getPage(), searchHolder.searchText, new MyListener(
						getActivity()));
			}
		}
	}

	private void updateTitle(int count) {
		if (getActivity() instanceof ContactActivity) {
			((ContactActivity) getActivity()).updateTitle(count);
		}
	}

	protected void getFollowersLocal() {
		SQLiteDatabase dbDatabase = DBHelper.getInstance(getActivity()).getWritableDatabase();
		ContactUserTable table = new ContactUserTable(dbDatabase);
		// Reads every stored contact at once, so the row count is also the title count and the
		// list is marked full straight after.
		List<User> userList = table.queryList();
		mAdapter.addAndSort(userList);
		updateTitle(userList.size());
		setListStateFull();
	}

	class MyListener extends SimpleResponseListener {

		public MyListener(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(Object response) {
			UserListResult data = (UserListResult) response;
			if (data.state != null && data.state.code == 0) {
				// An empty non-null page still goes through parsePageInfo, so the holder can mark
				// the list full.
				if (data.data != null) {
					searchHolder.parsePageInfo(data.pageInfo);
					if (searchHolder.isSearchMode) {
						// Search results pile up in the holder's list, and the adapter re-sorts
						// the whole list each time.
						searchHolder.mSearchUserList.addAll(data.data);
						mAdapter.sortData(searchHolder.mSearchUserList);
					} else
						mAdapter.addAndSort(data.data);
				}
			} else {
				otherCondition(data.state, getActivity());
			}

		}

		@Override
		public void onFinish() {
			mListView.onPullComplete();
			mListView.setHasMoreData(!searchHolder.isFull());
		}
	}

	protected void setListStateFull() {
		mListView.onPullComplete();
		// Both the holder's field and its setIsFull call are set so that later isFull checks
		// return true.
		searchHolder.isFullList = true;
		searchHolder.setIsFull();
	}

	@Override
	public void doFilter(CharSequence s) {
		searchHolder.doFilter(s);
	}

	@Override
	public void doSearch(String s) {
		// One's own list is local, so server search is skipped and only doFilter applies to it.
		if (!isMyself) {
			searchHolder.doSearch(s);
			mAdapter.sortData(searchHolder.mSearchUserList);
		}
	}

	private View.OnClickListener inviteClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (User.checkCanInvite(mLogin, (BaseActivity) getActivity())) {
				// Expects the clicked view's tag to hold the row's User.
				User user = (User) v.getTag();
				FakeProfileActivity.invite(mContext, user.phone, user.realname);
			}
		}
	};

	@Override
	protected void onReceive(Intent intent) {
		if (intent.getAction().equals("com.ralnetia.guiren.ACTION_UPDATE_LIST_ADD")) {
			User user = (User) intent.getSerializableExtra("user");
			if (user != null && isMyself) {
				// Checks uids in the adapter's base list so a repeated broadcast adds no duplicate
				// row.
				if (!isUserInList(user.uid))
					mAdapter.addUser(user);
			}
		} else if (intent.getAction().equals("com.ralnetia.guiren.ACTION_UPDATE_LIST_DELETE")) {
			String uid = intent.getStringExtra("uid");
			if (uid != null && isMyself) {
				mAdapter.removeUser(uid);
			}
		}
	}

	private boolean isUserInList(String uid) {
		for (User user : mAdapter.dataList) {
			if (user.uid.equals(uid)) {
				return true;
			}
		}
		return false;
	}

}
