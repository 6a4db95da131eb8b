package com.ralnetia.guiren.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetia.guiren.DamiCommon;
import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.ConversationBean;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.bean.net.NotifySystemListResult;
import com.ralnetia.guiren.db.ConversationTable;
import com.ralnetia.guiren.db.DBHelper;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.support.ConversationHelper;
import com.ralnetia.guiren.support.ListPageManager;
import com.ralnetia.guiren.support.NotifyHelper;
import com.ralnetia.guiren.ui.adapter.NotifySystemAdapter;
import com.ralnetia.guiren.ui.lastchat.NotificationFragment;
import com.ralnetia.guiren.ui.personal.profile.EditProfileActivity;
import com.ralnetia.guiren.utils.ViewUtils;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshBase;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshListView;

/**
 * <p>
 * 系统消息界面.
 */
public class NotifySystemActivity extends BaseActivity {
	public static final int REQUEST_ADD_REJECT_REASON = 12;

	private PullToRefreshListView listView;
	private NotifySystemAdapter mAdapter;
	private TextView viewHeader;
	
	private ListPageManager listPageManager;

	private boolean hasUpdateUnHandedTaskCount = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		mTitleBar.setTitleText(R.string.system_notify);
		mTitleBar.setLogo(R.drawable.titlebar_back);
		setAbContentView(R.layout.activity_system_notify);
		initView();
		// Must be created before the refresh starts, because getData dereferences listPageManager.
		listPageManager = new ListPageManager<ListView>(listView);
		
		listView.doPullRefreshing(true, 100);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		NotifyHelper.clearSysNotification(mContext);
		// "-1" is the conversation id of system notifications
		ConversationBean conversation = ConversationHelper.getConversationBean(mContext, "-1", null);
		// The system conversation may not exist yet, so the unread count is reset only when it is
		// found.
		if(conversation != null) {
			ConversationHelper.resetCount(mContext, conversation.rowid, 0);
		}
	}

	private void initView() {
		listView = (PullToRefreshListView) ViewUtils.findViewById(this,
				R.id.listView);
		mAdapter = new NotifySystemAdapter(mContext);
		listView.setScrollLoadEnabled(true);
		// Pull gestures are off; more pages load only by scrolling to the end of the list.
		listView.setPullLoadEnabled(false);
		listView.setPullRefreshEnabled(false);
		listView.setAdapter(mAdapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getData(true);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getData(false);
			}
		});

		viewHeader = (TextView) ViewUtils.findViewById(this,
				R.id.tv_notify_header);
		viewHeader.setText(R.string.notify_please_finish_profile);
		if (User.isProfileComplete(DamiCommon
				.getLoginResult(mContext))) {
			viewHeader.setVisibility(View.GONE);
		} else {
			viewHeader.setVisibility(View.VISIBLE);
		}

		viewHeader.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The header's visibility is decided only in initView, so it stays hidden for this
				// instance even if the profile is still incomplete.
				viewHeader.setVisibility(View.GONE);
				startActivity(EditProfileActivity.class);
			}
		});
	}
	
	/**
	 * Rewrites the system conversation's preview text for the given count, saves it, and
	 * broadcasts the change so the conversation list can refresh.
	 */
	private void updateSystemCountInDb(int count) {
		ConversationBean conversationBean = ConversationHelper.getConversationBean(mContext, "-1", null);
		if (conversationBean != null) {
			String content = ConversationHelper.getFormatedSystemContent(mContext, count);
			conversationBean.lastmsgcontent = content;
			ConversationTable conversationTable = new ConversationTable(DBHelper.getDatabase(mContext));
			conversationTable.update(conversationBean);
			Intent i = NotificationFragment.getUpdateConversationIntent(conversationBean, null, 2);
			mContext.sendBroadcast(i);
		}
	}

	private void getData(final boolean isRefresh) {
		if(listPageManager.shouldLoadMore(isRefresh)) {
			DamiInfo.getSystemNotifyList(listPageManager.getPage(), new SimpleResponseListener(mContext) {
				@Override
				public void onSuccess(Object response) {
					NotifySystemListResult result = (NotifySystemListResult) response;
					if(result.state!=null&&result.state.code==0) {
						if(result.data!=null&&result.data.size()>0) {
							// The flag makes the total get written at most once per activity
							// instance, from the first non-empty page that carries pageInfo.
							if(!hasUpdateUnHandedTaskCount && result.pageInfo!=null) {
								updateSystemCountInDb(result.pageInfo.total);
								hasUpdateUnHandedTaskCount = true;
							}
							// Clearing happens only when new data arrived, so an empty refresh
							// keeps the items already shown.
							if(isRefresh)
							    mAdapter.clear();
							mAdapter.addAll(result.data);
						}
						// Runs on every successful response, even an empty one, so the page state
						// still advances.
						listPageManager.updatePage(result.pageInfo);
					}else {
						otherCondition(result.state, NotifySystemActivity.this);
					}
				}
				@Override
				public void onFinish() {
					super.onFinish();
					// Tells listPageManager that the request has ended, after the base listener's
					// own finish handling.
					listPageManager.onFinish();
				}
			});
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Stops any voice playback from the adapter once the screen is no longer visible.
		mAdapter.stopPlayVoice();
	}
}
