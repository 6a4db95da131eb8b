/*
 * Shows one room message in the list header with two tabs below it, comments and likes. Each tab
 * has its own ListDataHolder, and only one holder is attached to the shared adapter at a time.
 * HeaderManager loads the message; until onGetDataSuccess sets mMessage, a refresh reloads the
 * header instead of a tab. Comments are sent from the chat box, as a reply when mReplyTo is set;
 * likes go through ChatMsgTribeHelper, and tribeCallback keeps the counts and the like list up to
 * date.
 */
package com.ralnetia.guiren.ui.chat.detail;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralnetia.guiren.DamiCommon;
import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.MessageInfo;
import com.ralnetia.guiren.bean.Tribe;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.bean.ZanBean;
import com.ralnetia.guiren.bean.net.MessageDetailResult;
import com.ralnetia.guiren.bean.net.SendMessageResult;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.support.chat.ChatMsgTribeHelper;
import com.ralnetia.guiren.support.view.keyboard.ChatBoxManager;
import com.ralnetia.guiren.support.view.keyboard.CustomRootLayout;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.ui.adapter.chat.ChatReadableAdapterHelper;

/**
 * One room message with its comments and likes in two tabs; the login can comment (or reply to
 * a comment), like the message and delete its own comments.
 */
public class ChatMsgDetailActivity extends BaseActivity implements View.OnClickListener {

	public static final String KEY_MESSAGE_ID = "messageid";

	/**
	 * Package-private, so the anonymous listeners and helper classes here can reach it.
	 */
	ListView listView;
	private SwipeRefreshLayout refreshLayout;
	private ChatMsgDetailAdapter mAdapter;
	private ChatReadableAdapterHelper mHelper;
	private HeaderManager mHeaderManager;
	private SwitchBarManager mSwitchBarManager;
	private ChatBoxManager mChatBoxManager;
	private ChatMsgTribeHelper mTribeHelper;
	private ListDataHolder<MessageInfo> mCommentHolder;
	private ListDataHolder<ZanBean> mZanHolder;
	/**
	 * The comment tab is the one shown at first.
	 */
	private ListSelectType mSelectType = ListSelectType.COMMENT;
	private String mMessageId;
	/**
	 * Null until the header data arrives; sending, liking and loading the tabs all wait for it.
	 */
	private MessageInfo mMessage;
	/** the comment being answered, or null */
	private MessageInfo mReplyTo;

	public static Intent getIntent(Context context, String messageId) {
		Intent intent = new Intent(context, ChatMsgDetailActivity.class);
		intent.putExtra(KEY_MESSAGE_ID, messageId);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMessageId = getIntent().getStringExtra(KEY_MESSAGE_ID);
		initTitleBar();
		mTitleBar.setLogo(R.drawable.titlebar_back);
		mTitleBar.setTitleText(R.string.message_detail);
		setAbContentView(R.layout.activity_chat_detail);

		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				tryToRequestData(true);
			}
		});
		listView = (ListView) findViewById(R.id.listview);
		mHelper = new ChatReadableAdapterHelper(this, mInflater, new ChatReadableAdapterHelper.DataCallback() {
			@Override
			public void notifyDataSetChanged() {
				mAdapter.notifyDataSetChanged();
			}
		});
		mHeaderManager = new HeaderManager(this, mInflater, mHelper);
		// The list has two header rows, the message and the tab bar, so positions from the list
		// are shifted by getHeaderViewsCount.
		listView.addHeaderView(mHeaderManager.createContainer(listView));
		View switchBtns = mInflater.inflate(R.layout.layout_chat_detail_switch_btns, listView, false);
		listView.addHeaderView(switchBtns);
		mSwitchBarManager = new SwitchBarManager(switchBtns, this);
		// SwitchBarManager wraps this listener with its own scroll handling and the refresh
		// layout.
		listView.setOnScrollListener(mSwitchBarManager.getOnScrollListener(listView, refreshLayout,
				new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						// When scrolling stops with the last row in view, the next page of the tab
						// shown is requested.
						if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= view.getCount() - 1) {
							tryToRequestData(false);
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
					}
				}));
		mAdapter = new ChatMsgDetailAdapter(this, mHelper.getPlayerWrapper(), DamiCommon.getLoginResult(mContext),
				mHelper);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Removes the two header rows; a tap on a header gives a negative position and is
				// ignored, as is any tap while the like tab is shown.
				position -= listView.getHeaderViewsCount();
				if (position >= 0 && mSelectType == ListSelectType.COMMENT && position < mCommentHolder.getCount()) {
					onCommentClick(mCommentHolder.getItem(position));
				}
			}
		});
		mCommentHolder = new ListDataHolder<MessageInfo>(this, ListSelectType.COMMENT);
		mZanHolder = new ListDataHolder<ZanBean>(this, ListSelectType.ZAN);
		mAdapter.setDataHolder(mCommentHolder);
		// A first helper for the tribe chat type, with no room yet; onGetDataSuccess replaces it
		// once the room is known.
		mTribeHelper = new ChatMsgTribeHelper(this, tribeCallback, ChatMsgTribeHelper.CHAT_TYPE_TRIBE, false);
		initChatBox();
		mHeaderManager.refresh();
	}

	private void initChatBox() {
		mChatBoxManager = new ChatBoxManager(findViewById(R.id.layout_chat_box),
				(CustomRootLayout) findViewById(R.id.layout_root), this);
		// Text only: voice and the extra grid are turned off, and the send button is the one click
		// handled here.
		mChatBoxManager.defaultEdit().disableVoice().disableGrid()
				.setOnClickListener(new ChatBoxManager.OnChatBoxClickListener() {
					@Override
					public boolean onClick(View v) {
						if (v.getId() == R.id.send_text_btn) {
							sendComment();
							return true;
						}
						return false;
					}
				});
	}

	public String getMessageId() {
		return mMessageId;
	}

	public ListView getListView() {
		return listView;
	}

	public ChatMsgDetailAdapter getAdapter() {
		return mAdapter;
	}

	public ListSelectType getSelectType() {
		return mSelectType;
	}

	private ListDataHolder<?> getHolder(ListSelectType type) {
		return type == ListSelectType.COMMENT ? mCommentHolder : mZanHolder;
	}

	public void setSelectType(ListSelectType type) {
		if (type == mSelectType) {
			return;
		}
		// The old holder is detached only when the list already has rows; the new one is attached
		// in any case.
		if (listView.getChildCount() > 0) {
			getHolder(mSelectType).detachFromView();
		}
		mSelectType = type;
		getHolder(type).attachToView();
	}

	/** A pull (refresh) or the end of the list (more) of the tab shown. */
	public void tryToRequestData(boolean isRefresh) {
		// Until the message has loaded, any request, even load-more, reloads the header instead.
		if (mMessage == null) {
			mHeaderManager.refresh();
			return;
		}
		if (isRefresh) {
			getHolder(mSelectType).refresh();
		} else {
			getHolder(mSelectType).loadMore();
		}
	}

	public void updateRefreshingState() {
		boolean refreshing = mHeaderManager.isRefreshing()
				|| (mCommentHolder != null && getHolder(mSelectType).isRefreshing());
		refreshLayout.setRefreshing(refreshing);
	}

	public void updateLoadingMoreState() {
		mAdapter.notifyDataSetChanged();
	}

	/** The message came: its header, the tab counts, and the first page of the tab shown. */
	public void onGetDataSuccess(MessageDetailResult.DataHolder dataHolder) {
		mMessage = dataHolder.message;
		Tribe room = new Tribe();
		room.id = mMessage.to;
		// room.id is the message's destination, and its role and anonymity flag come from the room
		// data.
		room.type = 1;
		room.role = dataHolder.room.role;
		room.allowanonymous = dataHolder.room.allowanonymous;
		mTribeHelper = new ChatMsgTribeHelper(this, tribeCallback, room, mMessage.type, false);
		mSwitchBarManager.setMessageInfo(mMessage);
		mSwitchBarManager.updateContent();
		// Attaching the holder of the tab shown starts its first page.
		getHolder(mSelectType).attachToView();
	}

	public void onCommentDeleteSuccess(MessageInfo msg) {
		mCommentHolder.removeItem(msg);
		if (mMessage != null) {
			// The count is kept at or above 0; a count of 0 stays 0.
			mMessage.totalcomment = Math.max(0, mMessage.totalcomment - 1);
			refreshCounts();
		}
		mAdapter.notifyDataSetChanged();
	}

	private void refreshCounts() {
		mHeaderManager.bindHeaderCountView();
		mSwitchBarManager.updateContent();
	}

	/** Own comment: delete it; another's: answer it. */
	private void onCommentClick(final MessageInfo comment) {
		// A comment whose sender is the login offers to be deleted; any other comment becomes the
		// one being answered.
		if (TextUtils.equals(comment.from, DamiCommon.getUid(mContext))) {
			showMutiDialog(null, new String[] { getString(R.string.delete) }, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mAdapter.deleteComment(comment);
				}
			});
		} else {
			mReplyTo = comment;
			// The hint names the comment's author, so it is clear who the reply goes to.
			mChatBoxManager.etContent.setHint(getString(R.string.reply_to_user, comment.displayname));
			mChatBoxManager.showKeyboard();
		}
	}

	private void sendComment() {
		final String content = mChatBoxManager.etContent.getText().toString().trim();
		// Nothing is sent before the message loads or when the text is blank after trimming.
		if (mMessage == null || TextUtils.isEmpty(content)) {
			return;
		}
		User login = DamiCommon.getLoginResult(mContext);
		final MessageInfo comment = new MessageInfo();
		// The tag is the uid and the send time in milliseconds, for example "42_1000" for uid 42
		// at 1000 ms.
		comment.tag = DamiCommon.getUid(mContext) + "_" + System.currentTimeMillis();
		comment.from = DamiCommon.getUid(mContext);
		comment.to = mMessage.to;
		comment.type = mMessage.type;
		comment.parentid = mMessage.id;
		comment.fileType = 1;
		comment.content = content;
		comment.displayname = User.getUserName(login);
		comment.headImgUrl = login == null ? null : login.headsmall;
		// A reply takes the answered comment's author, name and anonymity flag.
		if (mReplyTo != null) {
			comment.commenterid = mReplyTo.from;
			comment.commentername = mReplyTo.displayname;
			comment.reisanonymity = mReplyTo.isanonymity;
		}
		DamiInfo.sendMessage(comment, null, new SimpleResponseListener(mContext, R.string.request_internet_now) {
			@Override
			public void onSuccess(Object response) {
				SendMessageResult result = (SendMessageResult) response;
				if (result.state != null && result.state.code == 0 && result.data != null) {
					// The server's copy of the comment is added, not the local object.
					mCommentHolder.addItem(result.data);
					mMessage.totalcomment++;
					refreshCounts();
					mChatBoxManager.etContent.setText("");
					mChatBoxManager.etContent.setHint(null);
					// The reply target and hint are cleared only on success, so a failed send can
					// be tried again as it was.
					mReplyTo = null;
					mChatBoxManager.hideKeyboard();
					mAdapter.notifyDataSetChanged();
				} else {
					otherCondition(result.state, mContext);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zan_count_layout:
			if (mMessage != null) {
				// The like is made anonymous (1) when the helper says the login is anonymous
				// there, otherwise 0.
				mTribeHelper.zanMessage(mMessage, mTribeHelper.isAnony() ? 1 : 0);
			}
			break;
		case R.id.comment_count_layout:
			// Switches to the comment tab and opens the keyboard to write one.
			setSelectType(ListSelectType.COMMENT);
			mSwitchBarManager.setType(ListSelectType.COMMENT);
			mChatBoxManager.showKeyboard();
			break;
		default:
			break;
		}
	}

	/** A like or its cancel: the count in the header and the like list follow. */
	private ChatMsgTribeHelper.Callback tribeCallback = new ChatMsgTribeHelper.SoftCallback() {
		@Override
		public void zanMessage(MessageInfo messageInfo, ZanBean zanBean) {
			// The total goes up by 1 even when the server returned no like record.
			messageInfo.totalzan++;
			if (zanBean != null) {
				User login = DamiCommon.getLoginResult(mContext);
				// A like with no display name takes the login's name and head picture.
				if (zanBean.displayname == null && login != null) {
					zanBean.displayname = User.getUserName(login);
					zanBean.headImgUrl = login.headsmall;
				}
				// Seconds, not milliseconds.
				zanBean.createtime = System.currentTimeMillis() / 1000;
				mZanHolder.addItem(zanBean);
			}
			refreshCounts();
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void unZanMessage(MessageInfo messageInfo) {
			// The total drops by 1 but never below 0.
			messageInfo.totalzan = Math.max(0, messageInfo.totalzan - 1);
			String uid = DamiCommon.getUid(mContext);
			// The loop walks a copy, so removing from the holder does not disturb the walk; every
			// like by the login's uid is removed.
			for (ZanBean bean : new java.util.ArrayList<ZanBean>(mZanHolder.getDataList())) {
				if (TextUtils.equals(bean.uid, uid)) {
					mZanHolder.removeItem(bean);
				}
			}
			refreshCounts();
			mAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
		// The voice player belongs to mHelper, so it is stopped here when the screen leaves view.
		mHelper.stopPlayVoice();
	}
}
