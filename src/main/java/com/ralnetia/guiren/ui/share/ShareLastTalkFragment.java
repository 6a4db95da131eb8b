/*
 * Lists recent conversations from the local database as share targets, under two header rows: one
 * opens the followers picker and the other is a plain label. The view is inflated once and kept in
 * a field. Later onCreateView calls detach it from its old parent and return it, so the database
 * is read only on first creation. A tap turns the conversation into a User or a Tribe according to
 * its type code and passes it to ShareActivity.onItemClick.
 */
package com.ralnetia.guiren.ui.share;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetia.guiren.DamiCommon;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.ConversationBean;
import com.ralnetia.guiren.bean.Tribe;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.db.ConversationTable;
import com.ralnetia.guiren.db.DBHelper;
import com.ralnetia.guiren.support.FragmentHelper;
import com.ralnetia.guiren.ui.chat.ChatMessageActivity;
import com.ralnetia.guiren.ui.fragment.BaseFragment;
import com.ralnetia.guiren.ui.lastchat.NotificationAdapter;
import com.ralnetia.guiren.ui.personal.ContactActivity;
import com.ralnetia.guiren.utils.MyUtils;
import com.ralnetia.guiren.utils.ViewUtils;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ShareLastTalkFragment extends BaseFragment {

	private List<ConversationBean> conversationBeans = new ArrayList<ConversationBean>();
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.general_pulltorefresh_listview, null);
			mListView = (PullToRefreshListView) view.findViewById(R.id.listView);
			// Pull-to-refresh, scroll loading and load-more are all switched off, so the list
			// changes only when getDataFromDb runs.
			mListView.setPullLoadEnabled(false);
			mListView.setScrollLoadEnabled(false);
			mListView.setPullRefreshEnabled(false);

			mAdapter = new MyAdapter(getActivity());
			mListView.getRefreshableView().setHeaderDividersEnabled(true);
			mListView.getRefreshableView().setFastScrollEnabled(false);
			mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					// There are two headers, so taps on them give a negative position and are
					// skipped by the check below; a tap on the first conversation, at list
					// position 2, gives index 0.
					position -= ((ListView) mListView.getRefreshableView()).getHeaderViewsCount();
					if (position >= 0) {
						ConversationBean conversationBean = mAdapter.getItem(position);
						User user = null;
						Tribe tribe = null;
						// Types 100 and -10 build a User, and -10 also passes fakeid. Types 200
						// and 300 build a Tribe that keeps the conversation type. Any other type
						// is ignored.
						switch (conversationBean.type) {
							case 100:
								user = ChatMessageActivity.getUser(conversationBean.toid, conversationBean.name, conversationBean.headurl, null);
								getShareActivity().onItemClick(user);
								break;
							case -10:
								user = ChatMessageActivity.getUser(conversationBean.toid, conversationBean.name, conversationBean.headurl, conversationBean.fakeid);
								getShareActivity().onItemClick(user);
								break;
							case 200:
							case 300:
								tribe = new Tribe();
								tribe.name = conversationBean.name;
								tribe.id = conversationBean.toid;
								tribe.role = -1;
								tribe.type = conversationBean.type;
								getShareActivity().onItemClick(tribe);
								break;
							default:
								break;
						}
					}
				}
			});
			View rl = creatHeaderTextView(getShareActivity().getString(R.string.creat_new_talk));
			rl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Arguments holding the logged-in uid are added only when the fragment has
					// none, so a reused instance keeps its bundle.
					Fragment fragment = FragmentHelper.replaceFragment(R.id.fl_fragment_holder, getFragmentManager(), ShareFollowersFragment.class);
					if (fragment.getArguments() == null) {
						fragment.setArguments(ContactActivity.getBundle(DamiCommon.getUid(getActivity())));
					}
				}
			});
			mListView.getRefreshableView().addHeaderView(rl);
			// This label has no click listener. Tapping it gives a negative adapter position, so
			// nothing happens.
			mListView.getRefreshableView().addHeaderView(creatHeaderTextView2("最近聊天"));
			mLogin = DamiCommon.getLoginResult(getActivity());
			mListView.setAdapter(mAdapter);
			getDataFromDb();
		} else {
			// A cached view that is still attached to an earlier container must be detached before
			// it is returned, because Android refuses to add a view that already has a parent.
			ViewUtils.removeFromParent(view);
		}

		return view;
	}

	private PullToRefreshListView mListView;
	private User mLogin;
	private MyAdapter mAdapter;

	/**
	 * The right padding is twice the 10dp used elsewhere, on the side that holds the arrow
	 * drawable.
	 */
	protected TextView creatHeaderTextView(String text) {
		int hPadding = MyUtils.dip2px(getActivity(), 10);
		TextView rl = new TextView(getActivity());
		rl.setText(text);
		rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_shape_white));
		rl.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_arrow_gray, 0);
		rl.setPadding(hPadding, hPadding, hPadding + hPadding, hPadding);
		return rl;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Search is turned off here. ShareFollowersFragment turns it back on in its own onResume.
		getShareActivity().disableEtSearch();

		getShareActivity().setTitleText(R.string.retweet);
		// This clears the back listener that ShareFollowersFragment installs for type 7.
		getShareActivity().setBackListener(null);
	}

	public ShareActivity getShareActivity() {
		return (ShareActivity) getActivity();
	}

	protected void getUserList(boolean isRefresh) {
		getDataFromDb();
	}

	private void getDataFromDb() {
		SQLiteDatabase database = DBHelper.getInstance(getActivity()).getWritableDatabase();
		ConversationTable conversationTable = new ConversationTable(database);
		// The field is replaced on each load; the rows are then handed to the adapter through
		// addAll.
		conversationBeans = conversationTable.queryShare();
		mAdapter.addAll(conversationBeans);
	}

	protected TextView creatHeaderTextView2(String text) {
		int hPadding = MyUtils.dip2px(getActivity(), 3);
		TextView rl = new TextView(getActivity());
		rl.setText(text);
		rl.setBackgroundColor(getResources().getColor(R.color.general_background_gray));
		// The label uses 10dp of left padding, 3dp vertically and 6dp on the right, so it is
		// slimmer than the clickable header.
		rl.setPadding(MyUtils.dip2px(getActivity(), 10), hPadding, hPadding + hPadding, hPadding);

		return rl;
	}

	static class MyAdapter extends NotificationAdapter {
		public MyAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, android.view.ViewGroup container) {
			View view = super.getView(position, convertView, container);
			// The unread badge is hidden after every super.getView call, so recycled rows never
			// show it again.
			view.findViewById(R.id.tv_message_count).setVisibility(View.GONE);
			view.setBackgroundResource(R.drawable.selector_btn_shape_white);
			return view;
		}
	}
}
