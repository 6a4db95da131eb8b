/*
 * Shows a paged, pull-to-refresh list of the users returned by DamiInfo.getFansList for the uid in
 * the fragment arguments, and opens a profile when a row is tapped. initView wires the list, the
 * adapter and an AbstractSearchHolder that tracks page, search text and whether every page has
 * loaded. getUserList asks the holder before each request, and bindData passes each page back to
 * it. Pages go into the adapter's base list or, in search mode, into the holder's search list,
 * which the adapter then shows. A local filter set through doFilter is remembered and applied
 * again whenever a new base page arrives.
 */
package com.ralnetia.guiren.ui.personal;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.bean.net.UserListResult;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.support.AbstractSearchHolder;
import com.ralnetia.guiren.ui.adapter.ContactAdapter;
import com.ralnetia.guiren.ui.adapter.SearchableAdapter;
import com.ralnetia.guiren.ui.personal.profile.ProfileActivity;
import com.ralnetia.guiren.ui.search.ISearchListener;
import com.ralnetia.guiren.utils.ViewUtils;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshBase;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshListView;

import java.util.List;

public class FansFragment extends Fragment implements ISearchListener {
	protected PullToRefreshListView mListView;
	protected FansAdapter mAdapter;

	protected String tuid;
	View rootView;
	// 过滤
	protected AbstractSearchHolder searchHolder;
	/**
	 * Last text passed to doFilter; bindData reruns the filter with it so rows from later pages
	 * are filtered too.
	 */
	private CharSequence lastSearchCharSequence;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once and cached, so later calls reuse it and read the arguments and
		// run initView only once per fragment instance.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.general_pulltorefresh_listview, null);
			tuid = getArguments().getString("uid");
			initView();
		} else {
			ViewUtils.removeFromParent(rootView);
		}
		return rootView;
	}

	protected void initView() {
		mListView = (PullToRefreshListView) ViewUtils.findViewById(rootView, R.id.listView);
		mListView.setPullRefreshEnabled(true);
		mListView.setPullLoadEnabled(false);
		mListView.setScrollLoadEnabled(true);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getUserList(true, "");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getUserList(false, "");
			}
		});
		mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItem reads the adapter's displayed list, so the tapped row maps to the
				// filtered or searched user, not the base list.
				startActivity(ProfileActivity.getIntent(getActivity(), mAdapter.getItem(position).uid));
			}
		});
		mAdapter = getAdapter();
		mListView.setAdapter(mAdapter);
		searchHolder = new AbstractSearchHolder(mListView, mAdapter);
		mListView.doPullRefreshing(true, 100);
	}

	protected FansAdapter getAdapter() {
		return new FansAdapter();
	}

	protected void getUserList(final boolean isRefresh, String searchStr) {
		// The holder decides from isRefresh whether another page can be fetched; when it reports
		// full, no request is made and the pull indicator is left as it is.
		if (!searchHolder.isFull(isRefresh)) {
			DamiInfo.getFansList(tuid, searchHolder.getPage(), searchHolder.getSearchText(),
					new SimpleResponseListener(getActivity()) {
						@Override
						public void onSuccess(Object response) {
							UserListResult data = (UserListResult) response;
							if (data.state != null && data.state.code == 0) {
								// An empty page skips bindData, so even on refresh the rows
								// already shown stay in place.
								if (data.data != null && data.data.size() > 0) {
									bindData(isRefresh, data);
								}
								if (data.pageInfo != null) {
									updateTitle(data.pageInfo.total);
								}
							} else {
								otherCondition(data.state, getActivity());
							}
						}

						@Override
						public void onFinish() {
							super.onFinish();
							mListView.onPullComplete();
							// Runs after either outcome, so the more-data footer always follows
							// the holder's full flag updated in bindData.
							mListView.setHasMoreData(!searchHolder.isFull());
						}
					});
		}
	}

	private void updateTitle(int count) {
		if (getActivity() instanceof ContactActivity) {
			((ContactActivity) getActivity()).updateTitle(count);
		}
	}

	protected void bindData(boolean isRefresh, UserListResult data) {
		// The page info is parsed first so the holder's page and full state are current before
		// onFinish reads them.
		searchHolder.parsePageInfo(data.pageInfo);
		if (searchHolder.isSearchMode) {
			if (isRefresh)
				searchHolder.mSearchUserList.clear();
			searchHolder.mSearchUserList.addAll(data.data);
			mAdapter.setSecondList(searchHolder.mSearchUserList);
		} else {
			if (isRefresh)
				mAdapter.clearFirstList();
			mAdapter.addFirstListNotNotify(data.data);
			// With an active filter, the filter publishes the new displayed list; otherwise the
			// base list is shown as is after a plain notify.
			if (lastSearchCharSequence != null && lastSearchCharSequence.length() > 0) {
				mAdapter.getFilter().filter(lastSearchCharSequence);
			} else {
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void doSearch(String content) {
		searchHolder.doSearch(content);
		mAdapter.setSecondList(searchHolder.mSearchUserList);
	}

	@Override
	public void doFilter(CharSequence s) {
		searchHolder.doFilter(s);
		this.lastSearchCharSequence = s;
	}

	public static class FansAdapter extends SearchableAdapter<User> {
		/**
		 * Starts as the same list object as dataList, so clearing or appending to the base list
		 * also changes what getCount and getItem see until a search or filter replaces it.
		 */
		private List<User> tempList = dataList;

		@Override
		public long getItemId(int position) {
			// Parses the uid string as a long, so a non-numeric uid throws NumberFormatException.
			return Long.valueOf(getItem(position).uid);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ContactAdapter.ViewHolder viewHolder;
			if (convertView == null) {

				convertView = ((LayoutInflater) parent.getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_contact_item,
						parent, false);
				viewHolder = ContactAdapter.ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (com.ralnetia.guiren.ui.adapter.ContactAdapter.ViewHolder) convertView
						.getTag();
			}
			User user = getItem(position);
			ContactAdapter.ViewHolder.bindView(user, viewHolder);
			// The contact row layout is reused here, and its invite button is hidden for every
			// row.
			viewHolder.btnInvite.setVisibility(View.GONE);
			return convertView;
		}

		public void addFirstList(List<User> list) {
			dataList.addAll(list);
			tempList = dataList;
			notifyDataSetChanged();
		}

		public void addFirstListNotNotify(List<User> list) {
			// Neither tempList nor the view is touched; the caller chooses between refiltering and
			// a plain notify.
			dataList.addAll(list);
		}

		public void setSecondList(List<User> list) {
			tempList = list;
			notifyDataSetChanged();
		}

		public void clear() {
			// Empties whichever list is displayed; while tempList still aliases dataList this also
			// empties the base list.
			tempList.clear();
		}

		public void clearFirstList() {
			dataList.clear();
		}

		@Override
		public int getCount() {
			return tempList.size();
		}

		@Override
		public User getItem(int position) {
			return tempList.get(position);
		}

		@Override
		protected boolean shouldBeFiltered(User data, CharSequence searchStr) {
			String name = User.getUserName(data);
			String info = User.getUserInfo(data);
			// A case-sensitive substring test on name or info; for example, name "Zhang Wei"
			// matches "Wei" but not "wei".
			return (name != null && name.contains(searchStr))
					|| (info != null && info.contains(searchStr));
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishSearchResults(List<User> resultValue, int resultCount) {
			// A non-null result becomes the displayed list; null invalidates the view instead.
			if (resultValue != null) {
				tempList = resultValue;
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}

	}

}
