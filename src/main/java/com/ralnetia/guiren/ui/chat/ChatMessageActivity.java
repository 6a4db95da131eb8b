/*
 * Opens a one-to-one chat with the user passed in the intent and wires it into the chat machinery
 * of ChatListBaseActivity. onCreate sets the chat type and id, builds the title and adapter,
 * starts loading, then opens or creates the chat row and restores its draft. The local-list,
 * server-list, receiver and send hooks below are the callbacks the base class drives. A pushed
 * message joins the list only when it is of type 100, comes from this user and is not already
 * shown. currentChatId holds this chat's id while the screen is resumed and is empty otherwise.
 */
package com.ralnetia.guiren.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ralnetia.guiren.DamiCommon;
import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.ConversationBean;
import com.ralnetia.guiren.bean.MessageInfo;
import com.ralnetia.guiren.bean.NickName;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.db.DBHelper;
import com.ralnetia.guiren.db.MessageTable;
import com.ralnetia.guiren.support.ConversationHelper;
import com.ralnetia.guiren.ui.adapter.chat.BaseChatAdapter;

import java.util.List;

/**
 * One-to-one chat (type 100) with a user; with an anonymous user (fakeid) the chat row is of type
 * -10. Messages come from the local table, then the server.
 */
public class ChatMessageActivity extends ChatListBaseActivity {

	private User mUser;
	private String mFakeId;

	/**
	 * @param isAnony the login talks under its anonymous name
	 */
	public static Intent getIntent(Context context, User user, boolean isAnony) {
		Intent intent = new Intent(context, ChatMessageActivity.class);
		intent.putExtra("user", user);
		intent.putExtra("isAnony", isAnony);
		return intent;
	}

	/** A user to chat with, from a chat row; fakeid (the anonymous name) may be null. */
	public static User getUser(String toid, String name, String headurl, String fakeid) {
		User user = new User();
		user.uid = toid;
		user.realname = name;
		user.headsmall = headurl;
		user.fakename = fakeid;
		return user;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The user must be in the intent under "user", as getIntent puts it; a null extra would
		// fail on the next line.
		mUser = (User) getIntent().getSerializableExtra("user");
		mFakeId = mUser.fakename;
		// getMessageListLocal, queryMessageInfos and getMessageList read mChatType and mChatId, so
		// both are set here, before the adapter and loading calls below.
		mChatType = 100;
		mChatId = mUser.uid;

		initTitleBar();
		mTitleBar.setLogo(R.drawable.titlebar_back);
		// The title shows the anonymous name when there is one; otherwise it falls back to the
		// user's name.
		mTitleBar.addLeftTitleTextView(TextUtils.isEmpty(mFakeId) ? User.getUserName(mUser) : mFakeId);
		mTitleBar.addRightActionTextView(R.string.change_voice_text, R.id.ab_chat_voice_mode, this);

		setAbContentView(R.layout.activity_chat_main);
		initViewComponent();
		mAdapter = new BaseChatAdapter(this, messageInfos, speexPlayerWrapper, DamiCommon.getUid(mContext));
		initAdapter(mAdapter);
		// The chat row is looked up after loading starts, so the draft and unread reset below do
		// not wait on the message list.
		syncNewestMessages();

		// With no fakeid the row is of type 100 and titled with the user's name; with a fakeid
		// such as one from a chat row, it is of type -10 and titled with that fakeid.
		ConversationBean conversation = ConversationHelper.getOrCreateConversation(mContext, mUser.uid, mFakeId,
				TextUtils.isEmpty(mFakeId) ? 100 : -10, TextUtils.isEmpty(mFakeId) ? User.getUserName(mUser) : mFakeId,
				mUser.headsmall);
		setDraft(conversation);
		// The count is written back only when it is positive, which spares a write when the chat
		// is already read.
		if (conversation.unreadcount > 0) {
			ConversationHelper.resetCount(mContext, conversation.rowid, 0);
		}
		// Runs last, after the adapter and the chat row exist.
		sendForwarded(savedInstanceState);
	}

	@Override
	protected boolean isAnony() {
		// When the extra is absent the login talks under its own name.
		return getIntent().getBooleanExtra("isAnony", false);
	}

	/** There is no anonymous name to switch to in a one-to-one chat. */
	@Override
	protected boolean toggleAnonyState(View anonyView) {
		showToast(R.string.can_not_change_anony_mode_for_tribe);
		return false;
	}

	@Override
	protected MessageInfo buildAnonyMessage(NickName anonyBean) {
		MessageInfo msg = buildMessage();
		// The notice is a plain message (fileType 0) with sendState 1, built from the login's
		// chosen anonymous name, or the "off" text when anonyBean is null.
		msg.fileType = 0;
		msg.sendState = 1;
		msg.content = anonyBean != null ? getString(R.string.anony_setting_true, anonyBean.fakename)
				: getString(R.string.anony_setting_false);
		return msg;
	}

	@Override
	protected void onBeforeSendMessage(MessageInfo msg) {
		super.onBeforeSendMessage(msg);
		// The message is written to the local table before it goes out, so it stays in the list
		// even if the send fails.
		insertMessage(msg);
	}

	@Override
	protected void updateResendMessage(MessageInfo messageInfo) {
		// Before the retry the message is marked with sendState 2 and persisted, and the list is
		// redrawn.
		messageInfo.sendState = 2;
		updateMessage(messageInfo);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void sendRetweetMsg(MessageInfo msInfo) {
		sendMessage(copyForRetweet(msInfo), getOnSendingStateChangedListener());
	}

	@Override
	protected void getMessageListLocal(boolean isFirstTime) {
		if (isFirstTime) {
			initMessage(mChatId, mChatType);
		} else {
			loadMessage(mChatId, mChatType);
		}
	}

	@Override
	protected List<MessageInfo> queryMessageInfos(String tag, long time, int chatType) {
		return new MessageTable(DBHelper.getDatabase(mContext)).query(tag, time, chatType);
	}

	@Override
	protected void getMessageList(boolean isPullUp) {
		// A refresh with no more server data falls back to the base class; a pull-up, or a refresh
		// while more data remains, asks the server for messages starting at getMessageMaxId.
		if (!isPullUp && !mListView.hasMoreData()) {
			super.getMessageList(isPullUp);
			return;
		}
		DamiInfo.getMessageList(mChatType, mChatId, getMessageMaxId(), new SavingMessageListener(isPullUp));
	}

	@Override
	protected void registerReceiver(IntentFilter filter) {
		// Only the action is added; the base class owns the filter and the registration.
		filter.addAction(ChatTribeActivity.ACTION_NEW_CHAT_MESSAGE);
	}

	/** A pushed message from this user joins the list. */
	@Override
	protected void onReceive(Intent intent) {
		MessageInfo msg = (MessageInfo) intent.getSerializableExtra("message");
		if (msg == null || msg.type != 100 || !TextUtils.equals(msg.from, mChatId)
				|| getTargetMessageInfoById(msg.id) != null) {
			return;
		}
		// A message of fileType 3 is stored with sendState 4; any other type gets sendState 1.
		msg.sendState = msg.fileType == 3 ? 4 : 1;
		new MessageTable(DBHelper.getDatabase(mContext)).insert(msg);
		// The message is saved to the table and the chat's last-message row before it is shown.
		ConversationHelper.saveToLastMsgList(msg, mContext, true);
		addNewMessage(msg);
	}

	@Override
	protected void onResume() {
		super.onResume();
		currentChatId = mChatId;
	}

	@Override
	protected void onPause() {
		super.onPause();
		currentChatId = "";
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ab_chat_voice_mode) {
			// Flips the input between modes 1 and 0.
			setVoiceTextMode(getVoiceTextMode() == 1 ? 0 : 1);
			return;
		}
		super.onClick(v);
	}
}
