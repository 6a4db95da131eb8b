/*
 * Adapts the followers list for sharing. It loads contacts from the local database and turns a tap
 * on a follower row into a pick through ShareActivity.onItemClick. Header rows open the fans list
 * or, for some share types, the tribe list. The activity's share type decides which query runs and
 * whether the tribe header is shown. On resume it enables search, sets the title and registers
 * itself, and type 7 also gets a back listener that returns to the recent-talk list.
 */
package com.ralnetia.guiren.ui.share;

import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetia.guiren.DamiCommon;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.db.ContactUserTable;
import com.ralnetia.guiren.db.DBHelper;
import com.ralnetia.guiren.support.FragmentHelper;
import com.ralnetia.guiren.ui.adapter.CopyOfConnectionAdapter;
import com.ralnetia.guiren.ui.adapter.ShareContactAdapter;
import com.ralnetia.guiren.ui.personal.ContactActivity;
import com.ralnetia.guiren.ui.personal.FollowersFragment;
import com.ralnetia.guiren.utils.MyUtils;
import com.ralnetia.guiren.view.indexlist.IndexableListView;

public class ShareFollowersFragment extends FollowersFragment implements ShareActivity.onSelectedStateChangedListener {

	@Override
	protected void addHeaderView(ListView listView) {
		View rl = creatHeaderTextView(getString(R.string.my_fans));
		rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Fragment fragment = FragmentHelper.replaceFragment(R.id.fl_fragment_holder, getFragmentManager(), ShareFansFragment.class);
				// Arguments holding the logged-in uid are set only when the fragment has none, so
				// a reused instance keeps its existing bundle.
				if (fragment.getArguments() == null) {
					fragment.setArguments(ContactActivity.getBundle(DamiCommon.getUid(mContext)));
				}
			}
		});

		listView.addHeaderView(rl);
		// Types 6 and 7 add a second header, so onItemClick subtracts either one or two header
		// rows.
		if (isShowTribeView()) {

			rl = creatHeaderTextView(getString(R.string.my_tribe));
			rl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The ShareActivity's message is passed to the tribe list so it can be
					// forwarded once a tribe is picked.
					startActivity(ShareTribeActivity.getIntent(getActivity(), DamiCommon.getUid(getActivity()), getShareActivity().messageInfo));
				}
			});
			listView.addHeaderView(rl);
		}
	}

	@Override
	protected void initView() {
		super.initView();
		mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
				position -= ((IndexableListView) mListView.getRefreshableView()).getHeaderViewsCount(); // 减去头部的个数
				// Only rows of type CopyOfConnectionAdapter.Item carry a user. Taps on any other
				// adapter entry are ignored.
				if (mAdapter.getItem(position) instanceof CopyOfConnectionAdapter.Item) {

					User user = ((CopyOfConnectionAdapter.Item) mAdapter.getItem(position)).user;
					getShareActivity().onItemClick(user);
				}
			}

		});
	}

	protected TextView creatHeaderTextView(String text) {
		int hPadding = MyUtils.dip2px(getActivity(), 10);
		TextView rl = new TextView(getActivity());
		rl.setText(text);
		rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_shape_white));

		rl.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_arrow_gray, 0);
		// The right padding is twice the others, 20dp against 10dp, on the side that holds the
		// arrow drawable.
		rl.setPadding(hPadding, hPadding, hPadding + hPadding, hPadding);

		return rl;
	}

	@Override
	protected void getFollowersLocal() {
		SQLiteDatabase database = DBHelper.getInstance(getActivity()).getWritableDatabase();
		ContactUserTable contactUserTable = new ContactUserTable(database);
		// Types 1 to 5 read queryAllShareList and every other type reads queryShareList; for
		// example, type 6 uses the second query.
		if (isShowAllUsers()) {
			mAdapter.addAndSort(contactUserTable.queryAllShareList());
		} else {
			mAdapter.addAndSort(contactUserTable.queryShareList());
		}
		setListStateFull();
	}

	private boolean isShowAllUsers() {
		switch (getShareActivity().getType()) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				return true;
			default:
				return false;
		}
	}

	public boolean isShowTribeView() {
		// This reads the type field directly, while isShowAllUsers goes through getType().
		switch (getShareActivity().type) {
			case 6:
			case 7:
				return true;
			default:
				return false;
		}
	}

	@Override
	protected BaseAdapter getAdapter() {
		return new ShareContactAdapter(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		getShareActivity().enableEtSearch();
		getShareActivity().setTitleText(R.string.follow);
		getShareActivity().setCurrentFragment(this);
		// For type 7, a back press replaces this fragment with ShareLastTalkFragment and onBack
		// returns true. Other types clear the back listener.
		if (getShareActivity().type == 7) {
			getShareActivity().setBackListener(backToShareLastmsg);
		} else {
			getShareActivity().setBackListener(null);
		}
	}

	public ShareActivity getShareActivity() {
		return (ShareActivity) getActivity();
	}

	public BaseShareFragment.OnBackListener backToShareLastmsg = new BaseShareFragment.OnBackListener() {

		@Override
		public boolean onBack() {
			FragmentHelper.replaceFragment(R.id.fl_fragment_holder, getFragmentManager(), ShareLastTalkFragment.class);
			return true;
		}
	};

	@Override
	public void onSelectedStateChanged() {
		mAdapter.notifyDataSetChanged();
	}
}
