/*
 * Displays a tribe's members in a pull-to-refresh list with a search box, and opens a member's
 * profile on tap. onCreate reads the Tribe from the intent and wires the views. Every page request
 * goes through getTribeList, which asks searchHolder whether loading may continue, stores the
 * refresh flag on the one shared listener and calls getDataFromNet. getDataFromNet and
 * onRefactorView have empty bodies here and are protected hooks an override fills. Each response
 * fills either the adapter's main list or the search holder's list, and MyAdapter shows whichever
 * list tempList points at. Rows are built by the activity's getViewCustom, called from the
 * adapter.
 */
package com.ralnetia.guiren.ui.tribe;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetia.guiren.DamiCommon;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.Tribe;
import com.ralnetia.guiren.bean.TribeMember;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.bean.net.TribeMemberListResult;
import com.ralnetia.guiren.net.volley.IResponseListener;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.support.AbstractSearchHolder;
import com.ralnetia.guiren.support.ActionHolder;
import com.ralnetia.guiren.support.GuideUserHelper;
import com.ralnetia.guiren.support.view.HeadView;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.ui.adapter.SearchableAdapter;
import com.ralnetia.guiren.ui.personal.profile.ProfileActivity;
import com.ralnetia.guiren.ui.search.ISearchListener;
import com.ralnetia.guiren.ui.search.SearchEditHelper;
import com.ralnetia.guiren.utils.ViewUtils;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshBase;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshListView;

import java.util.List;

public class MemberActivity extends BaseActivity implements ISearchListener {

	/**
	 * Intent extra holding the serialized Tribe; onCreate finishes the activity when it is missing
	 * or has an empty id.
	 */
	public static final String KEY_TRIBE = "tribe";

	protected Tribe mTribe;
	protected String mUid;

	protected PullToRefreshListView mListView;
	protected MyAdapter mAdapter;
	private EditText etSearch;

	/**
	 * Only read in this class: when true, both the title-bar back button and the system back key
	 * report RESULT_OK before closing.
	 */
	protected boolean shouldRefreshPreviousInterface = false;

	protected AbstractSearchHolder<TribeMember> searchHolder;
	private CustomResponseListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTribe = (Tribe) getIntent().getSerializableExtra(KEY_TRIBE);
		mUid = DamiCommon.getUid(mContext);
		// Returning right after finish skips all view setup, so later code can rely on mTribe, its
		// id and mUid being present.
		if (mTribe == null || TextUtils.isEmpty(mTribe.id) || TextUtils.isEmpty(mUid)) {
			finish();
			return;
		}

		initTitleBar();
		setAbContentView(R.layout.activity_member);

		// The title starts with a count of 0 and is replaced by setMemberCount once a response
		// carries pageInfo.
		mTitleBar.setTitleText(getString(R.string.member_manage,0));
		View back = mTitleBar.setLogo(R.drawable.titlebar_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shouldRefreshPreviousInterface)
					setResult(RESULT_OK);
				finish();
			}
		});

		mListView = (PullToRefreshListView) findViewById(R.id.listView);
		PullToRefreshListView.setPullUpDownScroll(mListView, false, false, true);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling up loads the next page (isRefresh false); pulling down below reloads
				// from the start (isRefresh true).
				getTribeList(false);
			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getTribeList(true);
			}
		});
		mAdapter = new MyAdapter(mContext);

		etSearch = (EditText) ViewUtils.findViewById(this, R.id.et_search);
		SearchEditHelper.setUpSearchEditText(etSearch, this);

		mListView.setAdapter(mAdapter);

		// searchHolder shares the list view and adapter and keeps the paging state, search mode,
		// search text and search results used by the response handler.
		searchHolder = new AbstractSearchHolder<>(mListView, mAdapter);

		mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("user_id", mAdapter.getItem(position).uid);
				intent.setClass(mContext, ProfileActivity.class);
				startActivity(intent);
			}
		});

		// A single listener serves every request, so its isRefresh flag must be set by
		// getTribeList before each call to getDataFromNet.
		listener = new CustomResponseListener(mContext) {
			@Override
			public void onSuccess(Object data) {
				TribeMemberListResult o = (TribeMemberListResult) data;
				// A state code of 0 is handled as success; any other state, or a missing state,
				// goes to otherCondition.
				if (o.state != null && o.state.code == 0) {
					// An empty page leaves both lists untouched, but a present pageInfo still
					// updates the member count below.
					if (o.data != null && o.data.size() > 0) {
						searchHolder.parsePageInfo(o.pageInfo);
						// In search mode results accumulate in mSearchUserList and are shown as
						// the adapter's second list; a refresh clears that list first so page one
						// replaces old results.
						if (searchHolder.isSearchMode) {
							if (isRefresh())
								searchHolder.mSearchUserList.clear();
							searchHolder.mSearchUserList.addAll(o.data);
							mAdapter.setSecondList(searchHolder.mSearchUserList);
						} else {
							// Updates mTribe.role from the current user's entry before the page is
							// shown.
							updateMyRoleInTribe(o.data);

							if (isRefresh())
								mAdapter.clearFirstList();
							mAdapter.addFirstList(o.data);

							// The 300 ms delay gives the list time to lay out rows; child 0 of the
							// list view, if present, is the anchor for the member guide.
							mListView.postDelayed(new Runnable() {
								@Override
								public void run() {
									View view = mListView.getRefreshableView().getChildAt(0);
									if (view != null)
										GuideUserHelper.showGuideMember(MemberActivity.this, view);
								}
							}, 300);
						}
					}
					if (o.pageInfo != null)
						setMemberCount(o.pageInfo.total);// 更新人数
				} else
					otherCondition(o.state, MemberActivity.this);
			}

			@Override
			public void onFinish() {
				// Stops the pull animation and lets searchHolder update whether all pages have
				// been loaded.
				mListView.onPullComplete();
				searchHolder.setIsFull();
			}
		};
	}

	public void setMemberCount(int count) {
		mTitleBar.setTitleText(getString(R.string.member_manage, count));
	}

	/**
	 * Stops at the first member whose uid equals mUid; if the user is not on this page,
	 * mTribe.role keeps its old value.
	 */
	private void updateMyRoleInTribe(List<TribeMember> members) {
		for (TribeMember member : members) {
			if (TextUtils.equals(member.uid, mUid)) {
				mTribe.role = member.role;
				break;
			}
		}
	}

	private void getTribeList(boolean isRefresh) {
		// isFull(isRefresh) decides whether another request is allowed; when it returns true
		// nothing is sent and the listener is left as it was.
		if (!searchHolder.isFull(isRefresh)) {
			listener.setIsRefresh(isRefresh);
			getDataFromNet(searchHolder.getPage(), searchHolder.searchText, listener);
		}
	}

	protected void getDataFromNet(int page, String searchText, IResponseListener listener) {
	}

	protected void onRefactorView(int position, ViewHolder holder) {
	}

	/**
	 * Reuses convertView when given and keeps its ViewHolder in the view tag, so findViewById runs
	 * only once for each inflated row.
	 */
	public View getViewCustom(int position, View convertView, ViewGroup arg2) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_tribe_user, null);
			convertView.setTag(new ViewHolder(convertView));
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		TribeMember user = (TribeMember) mAdapter.getItem(position);
		holder.bindBasicView(user);
		onRefactorView(position, holder);
		return convertView;
	}

	@Override
	public void onBackPressed() {
		if (shouldRefreshPreviousInterface)
			setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	public void doSearch(String content) {
		// The search holder updates its state first, and the adapter is then pointed at its result
		// list so the list shows search results.
		searchHolder.doSearch(content);
		mAdapter.setSecondList(searchHolder.mSearchUserList);
	}

	@Override
	public void doFilter(CharSequence s) {
		searchHolder.doFilter(s);
	}

	private abstract class CustomResponseListener extends SimpleResponseListener {
		private boolean isRefresh;

		public void setIsRefresh(boolean isRefresh) {
			this.isRefresh = isRefresh;
		}

		public boolean isRefresh() {
			return isRefresh;
		}

		public CustomResponseListener(Context context) {
			super(context);
		}
	}

	/**
	 * Caches the row's child views; bindLabel maps role 1, 2 and 3 to the creator, host and guest
	 * badges and hides the badge for any other role.
	 */
	public static class ViewHolder {
		public TextView tvUserName;
		public TextView tvPost;
		public TextView tvCompany;
		public HeadView headView;
		public ImageView ivLabel;

		public ViewHolder(View convertView) {
			tvUserName = (TextView) convertView.findViewById(R.id.tv_user_name);
			tvPost = (TextView) convertView.findViewById(R.id.tv_post);
			tvCompany = (TextView) convertView.findViewById(R.id.et_company);
			headView = (HeadView) convertView.findViewById(R.id.layout_header_mvp);
			ivLabel = (ImageView) convertView.findViewById(R.id.iv_label);
		}

		public void bindBasicView(TribeMember user) {
			tvUserName.setText(user.realname);
			tvPost.setText(user.post);
			tvCompany.setText(user.company);
			headView.setImage(user.headsmall);
			headView.setMVP(user.bigv);
		}

		public void bindLabel(TribeMember user) {
			switch (user.role) {
			case 1:
				ivLabel.setVisibility(View.VISIBLE);
				ivLabel.setImageResource(R.drawable.label_creator);
				break;
			case 2:
				ivLabel.setVisibility(View.VISIBLE);
				ivLabel.setImageResource(R.drawable.label_host);
				break;
			case 3:
				ivLabel.setVisibility(View.VISIBLE);
				ivLabel.setImageResource(R.drawable.label_guest);
				break;
			default:
				ivLabel.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * dataList, inherited from SearchableAdapter, is the main member list, and tempList is the
	 * list currently shown; getCount, getItem and both removeUser methods work on tempList only.
	 */
	public class MyAdapter extends SearchableAdapter<TribeMember> {
		private final LayoutInflater mInflater;

		private List<TribeMember> tempList = dataList;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public void addFirstList(List<TribeMember> o) {
			dataList.addAll(o);
			tempList = dataList;
			notifyDataSetChanged();
		}

		/**
		 * Sends no change notification; in onSuccess the addFirstList call that follows it
		 * refreshes the list.
		 */
		private void clearFirstList() {
			dataList.clear();
			tempList = dataList;
		}

		public void setSecondList(List<TribeMember> o) {
			tempList = o;
			notifyDataSetChanged();
		}

		/**
		 * Empties whichever list is shown, which can be the main list or the search results.
		 */
		public void clear() {
			tempList.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return tempList.size();
		}

		@Override
		public TribeMember getItem(int position) {
			return tempList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Removes only the first member with a matching uid, and only from the shown list; if
		 * search results are shown, dataList keeps that member.
		 */
		public void removeUser(String id) {
			for (int i = 0; i < getCount(); i++) {
				if (TextUtils.equals(getItem(i).uid, id)) {
					tempList.remove(getItem(i));
					notifyDataSetChanged();
					break;
				}
			}
		}

		public void removeUser(TribeMember member) {
			tempList.remove(member);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			return getViewCustom(position, convertView, arg2);
		}

		@Override
		protected boolean shouldBeFiltered(TribeMember data, CharSequence searchStr) {
			// Case-sensitive substring match on the name from User.getUserName; for example,
			// searching "an" matches "Jan" but not "AN".
			return User.getUserName(data).contains(searchStr.toString());
		}

		@Override
		protected void publishSearchResults(List<TribeMember> resultValue, int resultCount) {
			// An empty result keeps the previous tempList and only invalidates the view, so the
			// old rows are not replaced by an empty list.
			if (resultValue.size() > 0) {
				tempList = resultValue;
				notifyDataSetChanged();
			} else
				notifyDataSetInvalidated();
		}
	}

	@Override
	protected void registerReceiver(IntentFilter filter) {
		// Adds the kick action to the filter before the base class registers the receiver.
		filter.addAction("com.ralnetia.guiren.intent.action.ACTION_KICK_TRIBE_MEETING");
		super.registerReceiver(filter);
	}

	@Override
	protected void onReceive(Intent intent) {
		String action = intent.getAction();
		// Intents with no action are ignored completely, including by the base class handler.
		if (!TextUtils.isEmpty(action)) {
			// Closes the screen only when the kick intent's id, read by ActionHolder.getId,
			// matches this tribe's id.
			if (action.equals("com.ralnetia.guiren.intent.action.ACTION_KICK_TRIBE_MEETING"))
				if (TextUtils.equals(mTribe.id, ActionHolder.getId(intent)))
					finish();
			super.onReceive(intent);
		}
	}

}
