/*
 * Shows the messages of a finished meeting with paged loading, voice playback and a more-menu for
 * favoriting, sharing and listing members. onCreate reads the meeting from the intent, builds the
 * title bar and list, and starts a refresh; pull-down and pull-up both go through getMessageList,
 * where ListPageManager decides whether to load and which page to request. The adapter renders
 * messages through a ChatMsgTribeHelper whose callback redraws the list after likes, favorites and
 * comments. The share manager is created on first use and kept so activity results can be
 * forwarded to it.
 */
package com.ralnetia.guiren.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.MessageInfo;
import com.ralnetia.guiren.bean.Tribe;
import com.ralnetia.guiren.bean.ZanBean;
import com.ralnetia.guiren.bean.net.MessageListResult;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.support.GuideUserHelper;
import com.ralnetia.guiren.support.ListPageManager;
import com.ralnetia.guiren.support.chat.ChatMsgTribeHelper;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.ui.adapter.chat.ChatMeetingPastAdapter;
import com.ralnetia.guiren.ui.adapter.chat.ChatReadableAdapterHelper;
import com.ralnetia.guiren.ui.chat.detail.ChatMsgDetailActivity;
import com.ralnetia.guiren.ui.dynamic.SpreadDynamicActivity;
import com.ralnetia.guiren.ui.meeting.MeetingMemberActivity;
import com.ralnetia.guiren.ui.share.ShareManager;
import com.ralnetia.guiren.utils.ViewUtils;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshBase;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshListView;

public class ChatMeetingPastActivity extends BaseActivity implements View.OnClickListener {
	private Tribe mMeeting;
	private ChatMsgTribeHelper tribeHelper;
	private PullToRefreshListView pullToRefreshListView;
	ChatMeetingPastAdapter mAdapter;
	private ListPageManager listPageManager;

	/**
	 * The toEarPhone argument is ignored; updateVoicePlayMode re-reads the mode through
	 * isModeInCall.
	 */
	private ChatReadableAdapterHelper.OnPlayModeChangedListener onPlayModeChangedListener = new ChatReadableAdapterHelper.OnPlayModeChangedListener() {

		@Override
		public void onPlayModeChanged(boolean toEarPhone) {
			updateVoicePlayMode();
		}
	};

	public static Intent getIntent(Context mContext, Tribe meeting) {
		Intent intent = new Intent(mContext, ChatMeetingPastActivity.class);
		intent.putExtra("meeting", meeting);
		return intent;
	}

	private View mVoiceModeImage;
	private ShareManager shareManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The meeting must be present, since its name is read a few lines below.
		mMeeting = (Tribe) getIntent().getSerializableExtra("meeting");
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initTitleBar();

		mTitleBar.setLogo(R.drawable.titlebar_back);
		mTitleBar.addLeftTitleTextView(mMeeting.name);

		mVoiceModeImage = (ImageView) mTitleBar.addLeftImageViewWithDefaultSize(R.drawable.icon_chat_title_ear_phone);
		// Init comes before update so the ear-phone icon starts with the right visibility.
		initVoicePlayMode();
		updateVoicePlayMode();

		View addView = mTitleBar.addRightButtonView(R.drawable.titlebar_more_dot);
		addView.setId(R.id.ab_add);
		addView.setOnClickListener(this);
		GuideUserHelper.showGuideMeetingListMore(this, addView);

		setAbContentView(R.layout.general_pulltorefresh_listview);
		// callback is an instance field initialised when the object is constructed, so it is
		// already non-null here even though it is declared further down.
		tribeHelper = new ChatMsgTribeHelper(mContext, callback, mMeeting, 300, false);

		contentLayout = (FrameLayout) ViewUtils.findViewById(this, R.id.layout_content);
		pullToRefreshListView = (PullToRefreshListView) ViewUtils.findViewById(this, R.id.listView);
		// Holds the paging state shared by every getMessageList call.
		listPageManager = new ListPageManager(pullToRefreshListView);
		mAdapter = new ChatMeetingPastAdapter(this, tribeHelper);
		mAdapter.setOnPlayModeChangedListener(onPlayModeChangedListener);
		pullToRefreshListView.setAdapter(mAdapter);
		pullToRefreshListView.setScrollLoadEnabled(true);
		pullToRefreshListView.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.meeting_past_divider));
		pullToRefreshListView.getRefreshableView().setFooterDividersEnabled(false);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getMessageList(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getMessageList(false);
			}
		});
		pullToRefreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MessageInfo messageInfo = mAdapter.getItem(position);
				startActivity(ChatMsgDetailActivity.getIntent(mContext, messageInfo.id));
			}
		});
		// Starts the first pull-down refresh without a user gesture, which loads the first page.
		pullToRefreshListView.doPullRefreshing(true, 100L);
	}

	private void updateVoicePlayMode() {
		if (isModeInCall()) {
			mVoiceModeImage.setVisibility(View.VISIBLE);
		} else {
			mVoiceModeImage.setVisibility(View.GONE);
		}
	}

	/**
	 * Fixed at 1 in this class and passed to the server as the sort order of every page.
	 */
	private int sortType = 1;

	private void getMessageList(final boolean isRefresh) {
		// Lets ListPageManager refuse the request, for example a pull-up when no further page is
		// expected.
		if (!listPageManager.shouldLoadMore(isRefresh)) {
			return;
		}

		DamiInfo.getMeetingSummaryList(listPageManager.getPage(), sortType, mMeeting.id, new SimpleResponseListener(mContext) {

			@Override
			public void onSuccess(Object response) {
				MessageListResult result = (MessageListResult) response;
				if (result.state != null && result.state.code == 0) {

					// A refresh clears first so the new first page replaces the list instead of
					// being appended to it.
					if (isRefresh) {
						mAdapter.clear();
					}
					if (result.data != null && result.data.size() > 0) {
						mAdapter.addAll(result.data);
					}

					// Called only on state code 0, so a failed load leaves the page counter where
					// it was.
					listPageManager.updatePage(result);
				} else {
					otherCondition(result.state, ChatMeetingPastActivity.this);
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Completing the pull here, outside the state-code branches, resets the indicator
				// whichever branch onSuccess took.
				pullToRefreshListView.onPullComplete();
			}
		});

	}

	/**
	 * Each action only redraws the list, since the helper has already changed the message object
	 * passed in.
	 */
	private ChatMsgTribeHelper.Callback callback = new ChatMsgTribeHelper.SoftCallback() {

		@Override
		public void zanMessage(MessageInfo msg, ZanBean bean) {
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void unZanMessage(MessageInfo msg) {
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void unFavoriteMessage(MessageInfo msg) {
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void favoriteMessage(MessageInfo msg) {
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void commentMessage(MessageInfo msg) {
			mAdapter.notifyDataSetChanged();
		}

	};

	View popupView;
	PopupWindow popupWindow;

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ab_add:
			// The popup content is inflated and wired once, then reused on every later tap.
			if (popupView == null) {
				popupView = mInflater.inflate(R.layout.popup_past_chat_more, null);
				popupView.findViewById(R.id.tv_favorite_meeting).setOnClickListener(this);
				popupView.findViewById(R.id.tv_spread_meeting).setOnClickListener(this);
				popupView.findViewById(R.id.tv_meeting_member).setOnClickListener(this);
			}
			// The returned window is stored so the next call can reuse it and the item handlers
			// below can dismiss it.
			popupWindow = mAdapter.getAdapterHelper().showWindow(popupWindow, v, popupView, false);
			break;
		// These item cases are reachable only from the popup, so popupWindow has been set by the
		// time they run.
		case R.id.tv_favorite_meeting:
			favoriteMeeting();
			popupWindow.dismiss();
			break;
		case R.id.tv_spread_meeting:
			spread();
			popupWindow.dismiss();
			break;
		case R.id.tv_meeting_member:
			startActivity(MeetingMemberActivity.getIntent(mContext, mMeeting));
			popupWindow.dismiss();
			break;
		default:
			break;
		}

	}

	private void spread() {
		if (mMeeting != null) {
			final String strUrl = "http://meeting-share.example/index.php/api/forward/meetingdetail/meetingid/" + mMeeting.id;
			// Created lazily and kept, because onActivityResult forwards results to this same
			// instance.
			if (shareManager == null) {
				shareManager = new ShareManager(this);
			}

			// The link is built by appending the meeting id, and the same URL feeds every share
			// target below.
			shareManager.shareWebLink(mMeeting.name, mMeeting.logosmall, mMeeting.content, strUrl);

			// The callback is set after the share is started, so it must be in place before the
			// user picks a target.
			shareManager.setDyCallback(new ShareManager.CallDyback() {

				@Override
				public void setSinaContent() {

				}

				@Override
				public void spreadDy() {
					startActivity(SpreadDynamicActivity.getWebIntent(mContext, mMeeting.logosmall, mMeeting.name, mMeeting.content, strUrl));
				}

				@Override
				public void spreadChat() {
					// Wraps the link as a chat message so it can be spread into a chat.
					ChatMsgTribeHelper.goToSpreadContentDetail(mContext, ShareManager.getChatMsg(strUrl, mMeeting.name, mMeeting.content, mMeeting.logosmall));

				}

				@Override
				public void favorite() {
					// Favoriting from the share sheet takes the same path as the menu item.
					favoriteMeeting();
				}
			});
		}

	}

	public void favoriteMeeting() {
		DamiInfo.favoriteWithId(5, mMeeting.id, new SimpleResponseListener(mContext) {

			@Override
			public void onSuccess(Object response) {
				BaseNetBean bean = (BaseNetBean) response;
				// A toast appears only for state code 0; other results go to otherCondition.
				if (bean.state != null && bean.state.code == 0) {
					showToast(R.string.favorite_success);
				} else {
					otherCondition(bean.state, ChatMeetingPastActivity.this);
				}
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops any voice message still playing once the screen is no longer visible.
		mAdapter.stopPlayVoice();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are forwarded only when a share has been started, since the manager exists only
		// after that.
		if (shareManager != null) {
			shareManager.onActivityResult(requestCode, resultCode, data);
		}
	}

}
