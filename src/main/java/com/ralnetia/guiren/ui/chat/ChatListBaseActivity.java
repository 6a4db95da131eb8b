/*
 * Runs a chat screen's message list: shown messages sit in messageInfos and the adapter, older
 * pages come first from the local message table and, once that runs short, through getMessageList
 * and GetMessageListener. Sends go through two listeners: before sending, a message is shown with
 * state 2; afterwards the server's fields or a failed state 5 are written to the table and copied
 * onto the list entry with the same tag. Subclasses supply the table query, anonymous toggling and
 * its notice, forwarding and resend updates, and must set mAdapter before initAdapter. The chat
 * box grid starts pickers whose chosen message comes back through onActivityResult and is sent.
 */
package com.ralnetia.guiren.ui.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.ConversationBean;
import com.ralnetia.guiren.bean.MessageInfo;
import com.ralnetia.guiren.bean.MessageType;
import com.ralnetia.guiren.bean.NickName;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.bean.net.MessageListResult;
import com.ralnetia.guiren.bean.net.SendMessageResult;
import com.ralnetia.guiren.db.DBHelper;
import com.ralnetia.guiren.db.MessageTable;
import com.ralnetia.guiren.media.SpeexPlayerWrapper;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.support.ConversationHelper;
import com.ralnetia.guiren.support.GuideUserHelper;
import com.ralnetia.guiren.support.view.ChatBoxGridView;
import com.ralnetia.guiren.ui.adapter.chat.BaseChatAdapter;
import com.ralnetia.guiren.ui.meeting.MyMeetingActivity;
import com.ralnetia.guiren.ui.pay.PaymentBean;
import com.ralnetia.guiren.ui.pay.envelope.SendSingleEnvelopeActivity;
import com.ralnetia.guiren.ui.personal.MyFavoriteActivity;
import com.ralnetia.guiren.ui.share.ShareActivity;
import com.ralnetia.guiren.ui.tribe.TribeActivity;
import com.ralnetia.guiren.utils.MyUtils;
import com.ralnetia.guiren.utils.PreferenceOperateUtils;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshBase;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe List基础类
 */
public abstract class ChatListBaseActivity extends ChatBaseActivity implements View.OnClickListener {

	/**
	 * Request code shared by the favorite, share, tribe and meeting pickers; each returns a
	 * MessageInfo under KEY_MESSAGE, which is then sent with sendRetweetMsg.
	 */
	public static final int REQUEST_GET_OUTER_MSG = 1110;
	public static final int REQUEST_SEND_ENVELOPE = 1310;
	public static final String KEY_MESSAGE = "message";
    /**
     * Static, so a single value is shared by every instance of every subclass in the process.
     */
    public static String currentChatId = "";

	/**
	 * Null until onCreate, so list helpers called earlier hit the null checks or fail.
	 */
	protected List<MessageInfo> messageInfos = null;

	protected BaseChatAdapter mAdapter;
	public PullToRefreshListView mListView;

	protected PreferenceOperateUtils spo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		messageInfos = new ArrayList<MessageInfo>();
		spo = new PreferenceOperateUtils(mContext, "sp_avoid_disturb");
		// Normal sends report here; resends use mReSendStateChangedListener instead, so a retried
		// message is not added a second time.
		setOnSendingStateChangedListener(mSendingStateChangedListener);
	}

	@Override
	protected SpeexPlayerWrapper createPlayerWrapper() {
		return new SpeexPlayerWrapper(mContext, new SpeexPlayerWrapper.OnDownLoadCallback() {
			@Override
			public void onSuccess(MessageInfo messageInfo) {
				downVoiceSuccess(messageInfo);
			}
		});

	}

	private void downVoiceSuccess(MessageInfo msg) {
		// Plays only if the player is still tagged with this message, so a download that finishes
		// after the user tapped another voice message does not start it.
		if(TextUtils.equals(speexPlayerWrapper.getMessageTag(),msg.tag)) {
			speexPlayerWrapper.start(msg);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * @param order 为1时倒序插入
	 */
	protected List<MessageInfo> parseMessageList(List<MessageInfo> list, int order) {
		List<MessageInfo> mList = new ArrayList<MessageInfo>();
		for (MessageInfo messageInfo : list) {
			messageInfo.readState = 1;
			messageInfo.sendState = 1;
			messageInfo.isReadVoice = 1;
			if (messageInfo.fileType == 3) {
				messageInfo.sendState = 4;
			}
			if (order == 1) {
				mList.add(0, messageInfo);
			} else {
				mList.add(messageInfo);
			}
		}
		return mList;
	}

	/**
	 * Used for the sender's own outgoing messages: it always jumps to the end, unlike
	 * addNewMessage.
	 */
	protected void addMessageInfo(MessageInfo info) {
		messageInfos.add(info);
		mAdapter.notifyDataSetChanged();
		scrollToBottom();
	}

	protected void scrollToBottom() {
		if (messageInfos == null || messageInfos.size() == 0)
			return;
		// Selects index size - 1: with 12 messages, row 11.
		mListView.getRefreshableView().setSelection(messageInfos.size() - 1);
	}

	/**
	 * 向数据库中插入信息
	 */
	protected void insertMessage(MessageInfo messageInfo) {
		// A new MessageTable is wrapped around the writable database on each call; nothing is
		// cached between calls.
		SQLiteDatabase db = DBHelper.getInstance(mContext).getWritableDatabase();
		MessageTable table = new MessageTable(db);
		table.insert(messageInfo);
	}

	/**
	 * 通过 MessageTable.updateMessage 更新信息
	 */
	protected void updateNewMessage(MessageInfo messageInfo) {
		SQLiteDatabase db = DBHelper.getInstance(mContext).getWritableDatabase();
		MessageTable table = new MessageTable(db);
		table.updateMessage(messageInfo);
	}

	/**
	 * 向数据库中更新信息
	 */
	protected void updateMessage(MessageInfo messageInfo) {
		SQLiteDatabase db = DBHelper.getInstance(mContext).getWritableDatabase();
		MessageTable table = new MessageTable(db);
		table.update(messageInfo);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera helper's temporary picture name across a re-creation, so a photo taken
		// while the activity was gone can still be found.
		outState.putString("tempPic", cameraHelper.getTempPicName());
	}

	protected abstract boolean toggleAnonyState(View anonyView);


	/**
	 * 修改消息状态
	 */
	protected void modifyMessageState(MessageInfo messageInfo) {
		// Only top-level messages (parentid "0") are matched; the first list entry whose tag
		// equals the result's tag receives the server's id, time, media fields and states, and the
		// search stops there. A message with no matching tag changes nothing.
		if (messageInfo.parentid.equals("0")) {
			for (int i = 0; i < messageInfos.size(); i++) {
				if (messageInfo.tag.equals(messageInfos.get(i).tag)) {
					MessageInfo tempInfo = messageInfos.get(i);
					tempInfo.sendState = messageInfo.sendState;
					tempInfo.id = messageInfo.id;
					tempInfo.time = messageInfo.time;
					tempInfo.imgUrlL = messageInfo.imgUrlL;
					tempInfo.imgWidth = messageInfo.imgWidth;
					tempInfo.imgHeight = messageInfo.imgHeight;
					tempInfo.voiceUrl = messageInfo.voiceUrl;
					tempInfo.content = messageInfo.content;
					tempInfo.readState = messageInfo.readState;
					tempInfo.time = messageInfo.time;
					tempInfo.displayname = messageInfo.displayname;
					tempInfo.headImgUrl = messageInfo.headImgUrl;
					tempInfo.isReadVoice = messageInfo.isReadVoice;
					tempInfo.openType = messageInfo.openType;
					tempInfo.paperId = messageInfo.paperId;
					mAdapter.notifyDataSetChanged();
					return;
				}
			}
		}
	}

	/**
	 * The clicked view's tag must be the failed MessageInfo. It goes back to state 2 at once so
	 * the row shows it as sending again.
	 */
	protected View.OnClickListener resendClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MessageInfo messageInfo = (MessageInfo) v.getTag();
			messageInfo.sendState = 2;
			mAdapter.notifyDataSetChanged();
			sendMessage(messageInfo, mReSendStateChangedListener);

		}
	};

	/**
	 * 将收到的消息添加
	 */
	protected void addNewMessage(MessageInfo msg) {
		// Incoming messages scroll the list only when the user is already near the end: with 30
		// messages after the add and the last visible row 28, 30 - 28 = 2 so it jumps; with the
		// last visible row 20 it stays put.
		messageInfos.add(msg);
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
			if (messageInfos.size() - mListView.getRefreshableView().getLastVisiblePosition() <= 2)
				mListView.getRefreshableView().setSelection(messageInfos.size());
		}
	}

	/**
	 * 从本地加载消息，由子类实现
	 */
	protected void getMessageListLocal(boolean isFirstTime) {
	}

	/**
	 * mAdapter must already be set by the subclass; the first local load runs only when no
	 * messages are held yet.
	 */
	protected void initAdapter(BaseChatAdapter chatAdapter) {
		mAdapter.setResendClickListener(resendClickListener);
		mAdapter.setCurrentMode(getVoiceTextMode());
		mListView.setAdapter(mAdapter);

		if (messageInfos == null || messageInfos.size() == 0) {
			getMessageListLocal(true);
		}
	}

	/**
	 * Set on every scroll callback and reset to false during view setup; nothing in this class
	 * reads it.
	 */
	private boolean hasCheckKeyboardShowingWhenScroll = false;

	protected void initViewComponent() {
		super.initCommonViews();
		setUpChatBoxGrid();

		mListView = (PullToRefreshListView) findViewById(R.id.listview);
		mListView.getRefreshableView().setDivider(null);
		// TRANSCRIPT_MODE_NORMAL lets the list follow new rows only while its last row is visible.
		mListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		// Pulling down loads older messages; pull-up and scroll-to-load are off because newer
		// messages arrive by sending or push.
		mListView.setPullRefreshEnabled(true);
		mListView.setPullLoadEnabled(false);
		mListView.setScrollLoadEnabled(false);
		mListView.getRefreshableView().setSelector(mContext.getResources().getDrawable(R.color.transparent));

		// A 5dp bottom gap with clipToPadding false lets the last bubble scroll clear of the
		// list's edge instead of being cut by it.
		mListView.getRefreshableView().setPadding(0, 0, 0, MyUtils.dip2px(mContext, 5));
		mListView.getRefreshableView().setClipToPadding(false);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getMessageListLocal(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any change of scroll state closes an open keyboard so it does not cover the
				// messages being read.
				if (mChatBoxManager != null && mChatBoxManager.isKeyboardShowing()) {
					// 只有在键盘显示的时候才隐藏它
					mChatBoxManager.hideKeyboard();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				hasCheckKeyboardShowingWhenScroll = true;
			}
		});

		setHasCheckKeyboardShowingWhenScrollToDefault();
		headerWrapperView = findViewById(R.id.layout_root);
		// Relies on mChatBoxManager already existing after initCommonViews and setUpChatBoxGrid.
		GuideUserHelper.showGuideChat(this, findViewById(R.id.ab_chat_voice_mode), mChatBoxManager.btnAdd, findViewById(R.id.iv_meeting_mode), mChatType);

	}

	private void setHasCheckKeyboardShowingWhenScrollToDefault() {
		hasCheckKeyboardShowingWhenScroll = false;
	}

	/**
	 * Time -1 asks queryMessageInfos for the newest page. Messages still in state 2 can only be
	 * left from an earlier session, so they are turned into failed (5) and saved, which lets the
	 * user resend them.
	 */
	protected void initMessage(String id, int type) {
		List<MessageInfo> tempMessageInfos = queryMessageInfos(id, -1, type);
		if (tempMessageInfos == null || tempMessageInfos.size() == 0) {
			mHasLocalData = false;
			return;
		}

		for (int i = 0; i < tempMessageInfos.size(); i++) {
			if (tempMessageInfos.get(i).sendState == 2) {
				tempMessageInfos.get(i).sendState = 5;
				updateMessage(tempMessageInfos.get(i));
			}
		}
		mAdapter.addAll(tempMessageInfos);
		// A page under 20 rows means the table holds no older messages, so later pulls go to
		// getMessageList.
		if (tempMessageInfos.size() < 20) {
			mHasLocalData = false;
		}
        onMessageLoaded();
		scrollToBottom();
	}

    protected void onMessageLoaded() {
    }

	protected boolean mHasLocalData = true;

	/**
	 * Uses the time of the adapter's first message as the cursor for the next older page. An empty
	 * adapter has no cursor, so local loading is switched off.
	 */
	protected void loadMessage(String id, int chatType) {
		if (mHasLocalData) {
			if (mAdapter.getMessageInfos().size() == 0) {
				mHasLocalData = false;
				return;
			}
			List<MessageInfo> tempList = queryMessageInfos(id, mAdapter.getMessageInfos().get(0).time, chatType);
			if (tempList == null || tempList.size() < 20) {
				mHasLocalData = false;
			}
			if (tempList != null && tempList.size() != 0) {
				mAdapter.addAll(tempList);
				// Keeps the view near where the user was: with 20 rows loaded it selects row 20,
				// placed 30dp below the top.
				mListView.getRefreshableView().setSelectionFromTop(tempList.size(), MyUtils.dip2px(mContext, 30));
			}
			// Closes the pull indicator here because no server listener runs on this path.
			mListView.onPullComplete();
		} else {
			getMessageList(false);
		}
	}

	/**
	 * True once the server returns no older messages, or fewer than 20.
	 */
	private boolean isFull = false;

	/**
	 * 数据已满时结束下拉加载
	 */
	protected void getMessageList(boolean isPullUp) {
		// Acts only when the older history is exhausted and the pull is not a pull-up: it tells
		// the list there is no more data and ends the pull at once.
		if (!(isFull && !isPullUp)) {
		}else {
			mListView.setHasMoreData(!isFull);
			mListView.onPullComplete();
		}
	}

	/**
	 * 返回最后一条消息的id
	 */
	protected String getMessageMinId() {
		// Id of the last entry in messageInfos, or an empty string when none are held.
		String minID = "";
		if (messageInfos == null || messageInfos.size() == 0) {
		} else {
			minID = messageInfos.get(messageInfos.size() - 1).id;
		}
		return minID;
	}

	/**
	 * 返回第一条已存在于服务器上的消息id
	 */
	protected String getMessageMaxId() {
		// Scans from the start and returns the id of the first message
		// MessageType.isMessageInRemoteServer accepts; an empty string when none qualifies.
		String maxID = "";
		if (messageInfos == null || messageInfos.size() == 0) {
		} else {
			int count = messageInfos.size();
			for (int i = 0; i < count; i++) {
				MessageInfo messageInfo = messageInfos.get(i);
				if (MessageType.isMessageInRemoteServer(messageInfo)) {
					maxID = messageInfo.id;
					break;
				}
			}
		}
		return maxID;
	}

	/**
	 * 从数据库中加载数据
	 */
	protected abstract List<MessageInfo> queryMessageInfos(String tag, long time, int chatType);

	/**
	 * Comments are never matched and return null; otherwise the first entry with an equal tag,
	 * comparing null tags as equal.
	 */
	protected MessageInfo getTargetMessageInfo(MessageInfo messageInfo) {
		if (!messageInfo.isComment()) {
			for (int i = 0; i < messageInfos.size(); i++) {
				if (TextUtils.equals(messageInfo.tag, messageInfos.get(i).tag)) {
					return messageInfos.get(i);
				}
			}
		}
		return null;
	}

	/**
	 * Linear scan by id; TextUtils.equals makes a null id match the first entry whose id is null.
	 */
	protected MessageInfo getTargetMessageInfoById(String id) {
		for (int i = 0; i < messageInfos.size(); i++) {
			if (TextUtils.equals(id, messageInfos.get(i).id)) {
				return messageInfos.get(i);
			}
		}
		return null;
	}

	/**
	 * The newest page of the server for this chat: what is not shown yet goes at the end, and into
	 * the local table.
	 */
	protected void syncNewestMessages() {
		DamiInfo.getMessageList(mChatType, mChatId, null, new SimpleResponseListener(mContext) {
			@Override
			public void onSuccess(Object response) {
				MessageListResult result = (MessageListResult) response;
				// A missing state, a non-zero code or no data ends the sync silently.
				if (result.state == null || result.state.code != 0 || result.data == null) {
					return;
				}
				List<MessageInfo> fresh = new ArrayList<MessageInfo>();
				for (MessageInfo msg : result.data) {
					// Drops any server message whose id is already in the list, so repeated syncs
					// do not duplicate rows.
					if (getTargetMessageInfoById(msg.id) == null) {
						fresh.add(msg);
					}
				}
				if (fresh.isEmpty()) {
					return;
				}
				// Reversed by order 1 and marked read/sent before being stored and appended, the
				// same treatment older pages get.
				List<MessageInfo> parsed = parseMessageList(fresh, 1);
				saveMessages(parsed);
				mAdapter.addAllAppend(parsed);
				scrollToBottom();
			}
		});
	}

	/** Messages of the server kept in the local table (none for null). */
	protected void saveMessages(List<MessageInfo> list) {
		if (list == null) {
			return;
		}
		// Inserts one row per message on the database from DBHelper.getDatabase.
		MessageTable table = new MessageTable(DBHelper.getDatabase(mContext));
		for (MessageInfo msg : list) {
			table.insert(msg);
		}
	}

	/** Keeps the server's older pages in the local table too. */
	protected class SavingMessageListener extends GetMessageListener {
		public SavingMessageListener(boolean isPullUp) {
			super(mContext, isPullUp);
		}

		@Override
		public void onSuccess(Object o) {
			MessageListResult data = (MessageListResult) o;
			// The base handler runs first and parses data.data in place, so the rows saved next
			// already carry the read and sent states it set.
			super.onSuccess(o);
			if (data.state != null && data.state.code == 0 && data.data != null) {
				saveMessages(data.data);
			}
		}
	}

	public class GetMessageListener extends SimpleResponseListener {

		/**
		 * isPullUp true means the result holds messages newer than those shown; false means an
		 * older page.
		 */
		public GetMessageListener(Context context, boolean isPullUp) {
			super(context);
			this.isPullUp = isPullUp;
		}

		boolean isPullUp = false;
		LoadDataCallback callback;

		/**
		 * Returns this so the listener can be set up and passed to a request in one expression.
		 */
		public SimpleResponseListener setCallback(LoadDataCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		public void onSuccess(Object o) {
			MessageListResult data = (MessageListResult) o;
			if (data.state != null && data.state.code == 0) {
				// An empty older page marks the history as full; an empty newer page changes
				// nothing.
				if (data.data == null || data.data.size() <= 0) {
					if (isPullUp) {

					} else
						isFull = true;
				} else {
					if (isPullUp) {
						mAdapter.addAllAppend(parseMessageList(data.data, 1));
						// After appending newer messages it jumps to the last row.
						mListView.getRefreshableView().setSelection(messageInfos.size() - 1);
					} else {
                        mAdapter.addAll(parseMessageList(data.data, 1));
						mListView.getRefreshableView().setSelectionFromTop(data.data.size(), MyUtils.dip2px(mContext, 30));
						// Fewer than 20 older messages means the server has no more, as with the
						// local page size.
						isFull = data.data.size() < 20;
					}
				}
                if(data != null && data.data != null){
                    // Runs whenever the result has a data list, including an empty one.
                    onMessageLoaded();
                }
				mListView.setHasMoreData(isFull ? false : true);

			} else {
				// Non-zero server codes go to the base activity's shared error handling.
				otherCondition(data.state, ChatListBaseActivity.this);
			}

		}

		@Override
		public void onFinish() {
			super.onFinish();
			// The pull indicator closes whatever the result, and the optional callback hears only
			// this finish.
			mListView.onPullComplete();
			if (callback != null)
				callback.onFinish();
		}
	}

	public interface LoadDataCallback {
		void onSuccess();

		void onFinish();
	}

	protected abstract void updateResendMessage(MessageInfo messageInfo);

	protected abstract MessageInfo buildAnonyMessage(NickName anonyBean);

	/**
	 * Marks the message failed (5), saves it, then updates the shown copy by tag so the row offers
	 * resend.
	 */
	private void onSendFailed(MessageInfo msg) {
		msg.sendState = 5;
		updateNewMessage(msg);
		modifyMessageState(msg);
	}

	protected void onBeforeSendMessage(MessageInfo msg) {
		// State 2 shows the row as sending, and the conversation list gets it as the latest
		// message before the server answers.
		msg.sendState = 2;
		addMessageInfo(msg);
		saveMsgToLastConversation(msg);
	}

    protected void handleExtraSendResultCondition(SendMessageResult data, MessageInfo msg){
        
    }

	private int saveMsgToLastConversation(MessageInfo msg) {
		return (int) ConversationHelper.saveToLastMsgList(msg, mContext, true);
	}

	private class MySendStateChangedListener implements
			OnSendingStateChangedListener {

		@Override
		public void onSuccessErrorCode(SendMessageResult data, MessageInfo messageInfo) {
            handleExtraSendResultCondition(data, messageInfo);
			onSendFailed(messageInfo);
		}

		@Override
		public void onSuccessCorrectCode(MessageInfo messageInfo) {
			updateNewMessage(messageInfo);
			modifyMessageState(messageInfo);
		}

		@Override
		public void onFailure(MessageInfo messageInfo) {
			onSendFailed(messageInfo);
		}

		@Override
		public void onBeforeSending(MessageInfo msg) {
			onBeforeSendMessage(msg);
			// Text (1) and fileType 3 sends also reset the input box.
			if (msg.fileType == 1 || msg.fileType == 3) {
				resetInputStateToDefault();
			}
		}
	}

	protected abstract void sendRetweetMsg(MessageInfo msInfo);

	/** Sends the message forwarded to this chat (KEY_MESSAGE) once, not again on a re-creation. */
	protected void sendForwarded(Bundle savedInstanceState) {
		MessageInfo forward = (MessageInfo) getIntent().getSerializableExtra(KEY_MESSAGE);
		if (forward != null && savedInstanceState == null) {
			sendRetweetMsg(forward);
		}
	}

	/**
	 * Lets picker screens return a message under KEY_MESSAGE for onActivityResult to send.
	 */
	public static Intent getResultIntent(Intent intent, MessageInfo msInfo) {
		return intent.putExtra(KEY_MESSAGE, msInfo);
	}

	/**
	 * For resends, onBeforeSending only lets the subclass update the existing row: nothing is
	 * added to the list or conversation and the input is left as it is.
	 */
	private OnSendingStateChangedListener mReSendStateChangedListener = new MySendStateChangedListener(){
        @Override
        public void onBeforeSending(MessageInfo msg) {
            updateResendMessage(msg);
        }

        @Override
        public void onSuccessErrorCode(SendMessageResult data, MessageInfo messageInfo) {
            handleExtraSendResultCondition(data, messageInfo);
            onSendFailed(messageInfo);
        }
    };
	private OnSendingStateChangedListener mSendingStateChangedListener = new MySendStateChangedListener();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both cases need RESULT_OK; any other result, including a cancelled picker, goes to the
		// base activity.
		if (resultCode == RESULT_OK && requestCode == REQUEST_GET_OUTER_MSG) {
			MessageInfo msInfo = (MessageInfo) data.getSerializableExtra(KEY_MESSAGE);
			sendRetweetMsg(msInfo);
		} else if (resultCode == RESULT_OK && requestCode == REQUEST_SEND_ENVELOPE) {
			// the envelope screens hand back the paid PaymentBean under "bean"
			PaymentBean bean = data.getParcelableExtra("bean");
			sendMessage(buildEnvelopeMsg(bean), mSendingStateChangedListener);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_box_grid_anony:
			handleAnonyClick(v);
			// The grid label is set from isAnony() as read right after the subclass toggle call.
			ChatBoxGridView.toggleAnonyText(v, isAnony());
			mChatBoxManager.hidePanel();
			break;
		case R.id.chat_box_grid_card:
			showChoseSpreadCardDialog();
			mChatBoxManager.hidePanel();
			break;
		case R.id.chat_box_grid_favorite:
			startActivityForResult(MyFavoriteActivity.getIntent(mContext, true), REQUEST_GET_OUTER_MSG);
			mChatBoxManager.hidePanel();
			break;
		case R.id.chat_box_grid_pic:
			btnPhotoAction();
			mChatBoxManager.hidePanel();
			break;
		case R.id.chat_box_grid_envelope:
			startActivityForResult(getSendEnvelopeIntent(), REQUEST_SEND_ENVELOPE);
			mChatBoxManager.hidePanel();
			break;
		default:
			break;
		}

		super.onClick(v);
	}

	/** One envelope to the other side of the chat; rooms send envelopes to their members. */
	protected Intent getSendEnvelopeIntent() {
		return new Intent(mContext, SendSingleEnvelopeActivity.class);
	}

	private void handleAnonyClick(View view) {
		toggleAnonyState(view);
	}

	/**
	 * Anonymous mode hides the envelope button and normal mode shows it. With isInsertMessage the
	 * subclass's notice goes into the list and the conversation list, but not into the message
	 * table.
	 */
	public void toggleAnonyStateSuccess(NickName fakeBean, boolean isInsertMessage) {
		mChatBoxManager.toggleBlackMagicStyle(isAnony(), btnGridAnony);
		if (isAnony()) {
			hideEnvelopeBtn();
		} else {
			showEnvelopeBtn();
		}
		if (isInsertMessage) {
			MessageInfo messageInfo = buildAnonyMessage(fakeBean);
			ConversationHelper.saveToLastMsgList(messageInfo, mContext, true);
			messageInfos.add(messageInfo);
			mAdapter.notifyDataSetChanged();
		}
	}
	@Override
	protected void onChangeVoiceTextMode(){
        mAdapter.setCurrentMode(getVoiceTextMode());
		mAdapter.notifyDataSetChanged();
	}
	private void showChoseSpreadCardDialog() {
		showMutiDialog(getString(R.string.spread), new String[] { getString(R.string.connection),
				getString(R.string.tribe), getString(R.string.meeting) }, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which follows the array order above: 0 opens ShareActivity with type 8, 1 the
				// tribe picker, 2 the meeting picker; all return under REQUEST_GET_OUTER_MSG.
				switch (which) {
				case 0:
					startActivityForResult(ShareActivity.getIntent(mContext, (byte) 8), REQUEST_GET_OUTER_MSG);
					break;
				case 1:
					startActivityForResult(TribeActivity.getIntent(mContext, true, mLogin.uid), REQUEST_GET_OUTER_MSG);
					break;
				case 2:
					startActivityForResult(MyMeetingActivity.getIntent(mContext, true, mLogin.uid),
							REQUEST_GET_OUTER_MSG);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Builds a single grid page in this order: anonymous, picture, card, favorite, envelope. The
	 * anonymous and envelope views are kept so later toggles can restyle or hide them.
	 */
	protected void setUpChatBoxGrid() {
		List<View> chatBoxGridItemList = new ArrayList<View>();
		View view = ChatBoxGridView.buildGridItemView(mContext, getString(R.string.chat_anony_name),
				R.drawable.chat_grid_anonymous_off, R.id.chat_box_grid_anony);
		btnGridAnony = view;
		view.setOnClickListener(this);
		chatBoxGridItemList.add(view);
		view = ChatBoxGridView.buildGridItemView(mContext, getString(R.string.picture), R.drawable.chat_grid_pic,
				R.id.chat_box_grid_pic);
		view.setOnClickListener(this);
		chatBoxGridItemList.add(view);
		view = ChatBoxGridView.buildGridItemView(mContext, getString(R.string.business_card),
				R.drawable.chat_grid_business, R.id.chat_box_grid_card);
		view.setOnClickListener(this);
		chatBoxGridItemList.add(view);
		view = ChatBoxGridView.buildGridItemView(mContext, getString(R.string.favorite), R.drawable.chat_grid_favorite,
				R.id.chat_box_grid_favorite);
		view.setOnClickListener(this);
		chatBoxGridItemList.add(view);
		view = ChatBoxGridView.buildGridItemView(mContext, getString(R.string.red_envelope),
				R.drawable.chat_grid_envelope, R.id.chat_box_grid_envelope);
		view.setOnClickListener(this);
		chatBoxGridItemList.add(view);
		gridEnvelope = view;
		mChatBoxManager.addGridPageView(ChatBoxGridView.buildPageView(mContext, chatBoxGridItemList));
		// Applies the current anonymous style at once, so a chat that opens already anonymous is
		// drawn that way.
		mChatBoxManager.toggleBlackMagicStyle(isAnony(), btnGridAnony);
	}

	protected View btnGridAnony;
	private View gridEnvelope;

	/**
	 * gridEnvelope is null until setUpChatBoxGrid has run, so hiding or showing it before then
	 * does nothing.
	 */
	protected void hideEnvelopeBtn() {
		if(gridEnvelope != null) {
			gridEnvelope.setVisibility(View.GONE);
		}
	}

	protected void showEnvelopeBtn() {
		if(gridEnvelope != null) {
			gridEnvelope.setVisibility(View.VISIBLE);
		}
	}

	private View headerWrapperView;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stores the unsent text as a draft only while a user is logged in; an empty box is stored
		// too.
		if (!User.isEmpty(mLogin)) {
			saveDraft(mChatBoxManager.etContent.getText().toString());
		}
	}

	public void saveDraft(String draft) {
		// The draft is saved as a text message (fileType 1) holding the typed content.
		MessageInfo msg = buildMessage();
		msg.fileType = 1;
		msg.content = draft;
		ConversationHelper.saveDraft(mContext, msg);
	}

	public void setDraft(ConversationBean bean) {
		// Restores a saved draft into the input box, switches the chat box mode with true, then
		// clears it on the bean so it is not restored again.
		if (!TextUtils.isEmpty(bean.unfinishinput)) {
			mChatBoxManager.etContent.setText(bean.unfinishinput);
			mChatBoxManager.switchMode(true);
			bean.unfinishinput = null;
		}
	}

}
