/*
 * Runs the chat screen of a tribe room, or of a meeting room when the type extra is
 * CHAT_TYPE_MEETING, on top of ChatListBaseActivity. onCreate reads the tribe, sets mChatType and
 * mChatId, builds ChatMsgTribeHelper for anonymity and long-press actions, starts loading
 * messages, and chains two requests: the tribe or meeting detail, then the room state, which
 * updates role, anonymity and the login's anonymous profile. Pushed messages come through
 * ACTION_NEW_CHAT_MESSAGE, and a message joins the list only once. setUpView, initPopupView,
 * updateMeetingModePopupView and handleMeetingTypeMessage are empty hooks here for a subclass to
 * fill. The anonymous state lives in tribeHelper, and mLogin's fake name and head are kept in step
 * with it.
 */
package com.ralnetia.guiren.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralnetia.guiren.DamiCommon;
import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.ConversationBean;
import com.ralnetia.guiren.bean.MessageInfo;
import com.ralnetia.guiren.bean.MessageType;
import com.ralnetia.guiren.bean.NickName;
import com.ralnetia.guiren.bean.Tribe;
import com.ralnetia.guiren.bean.TribeMember;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.bean.net.ChatRoomResult;
import com.ralnetia.guiren.bean.net.TribeResult;
import com.ralnetia.guiren.db.DBHelper;
import com.ralnetia.guiren.db.MessageTable;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.support.ConversationHelper;
import com.ralnetia.guiren.support.chat.ChatMsgTribeHelper;
import com.ralnetia.guiren.support.view.ChatMeetingControlPopupLayout;
import com.ralnetia.guiren.ui.adapter.chat.BaseChatAdapter;
import com.ralnetia.guiren.ui.meeting.AtMeetingMemberActivity;
import com.ralnetia.guiren.ui.meeting.detail.MeetingDetailActivity;
import com.ralnetia.guiren.ui.pay.envelope.SendMutiEnvelopeActivity;
import com.ralnetia.guiren.ui.tribe.AtTribeMemberActivity;
import com.ralnetia.guiren.ui.tribe.TribeDetailActivity;
import com.ralnetia.guiren.utils.MyUtils;

import java.util.List;

/**
 * Chat room of a tribe (200) or, through ChatMeetingActivity, a meeting (300): messages from the
 * local table and the server, sending, @-mentions, the anonymous toggle, and the long-press
 * actions of ChatMsgTribeHelper. A message forwarded to the room comes under KEY_MESSAGE.
 */
public class ChatTribeActivity extends ChatListBaseActivity {

	/** A message that arrived (push) for an open chat: extra "message". */
	public static final String ACTION_NEW_CHAT_MESSAGE = "com.ralnetia.guiren.intent.action.ACTION_NEW_MESSAGE";
	/**
	 * Request code of the member picker opened when an @ is typed; onActivityResult handles it
	 * here and passes every other code on.
	 */
	private static final int REQUEST_AT_MEMBER = 1120;

	/**
	 * The tribe from the intent; loadTribe and updateChatRoom fill in its type, status, role and
	 * anonymity flag as answers arrive.
	 */
	protected Tribe mTribe;
	protected ChatMsgTribeHelper tribeHelper;
	/**
	 * Created on the first showPopupWindow and reused afterwards.
	 */
	protected PopupWindow popupWindow;
	protected ChatMeetingControlPopupLayout meetingModeLayout;
	private AtUserInChatRoomManager mAtManager;

	public static Intent getIntent(Context context, Tribe tribe, int roomType, boolean showEssence) {
		Intent intent = new Intent(context, ChatTribeActivity.class);
		intent.putExtra("tribe", tribe);
		intent.putExtra("type", roomType);
		intent.putExtra("showEssence", showEssence);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTribe = (Tribe) getIntent().getSerializableExtra("tribe");
		// Without the extra the room is treated as a tribe.
		mChatType = getIntent().getIntExtra("type", ChatMsgTribeHelper.CHAT_TYPE_TRIBE);
		mChatId = mTribe.id;
		// tribeCallback is a field initializer, so it already exists when onCreate passes it here.
		tribeHelper = new ChatMsgTribeHelper(this, tribeCallback, mTribe, mChatType, false);
		tribeHelper.setOnChangeAnonyProfileListener(new ChatMsgTribeHelper.OnChangeAnonyProfileListener() {
			@Override
			public void onChangeAnonyProfile(View view, NickName nickName) {
				// The new anonymous name and head are copied into the login so that outgoing
				// messages use them; the toggle still completes when nickName is null.
				if (nickName != null && mLogin != null) {
					mLogin.fakename = nickName.fakename;
					mLogin.fakehead = nickName.fakehead;
				}
				toggleAnonyStateSuccess(nickName, true);
			}
		});

		initTitleBar();
		mTitleBar.setLogo(R.drawable.titlebar_back);
		mTitleBar.addLeftTitleTextView(mTribe.name);
		mTitleBar.addRightActionTextView(R.string.change_voice_text, R.id.ab_chat_voice_mode, this);
		View more = mTitleBar.addRightButtonView(R.drawable.titlebar_more_dot);
		more.setId(R.id.ab_more);
		more.setOnClickListener(this);

		setAbContentView(R.layout.activity_chat_main);
		setUpView();
		initViewComponent();
		mAdapter = new BaseChatAdapter(this, messageInfos, speexPlayerWrapper, DamiCommon.getUid(mContext));
		// The long press is always consumed; the action menu opens only for messages that
		// MessageType says are on the server.
		mAdapter.setOnMessageLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				MessageInfo msg = (MessageInfo) v.getTag();
				if (msg != null && MessageType.isMessageInRemoteServer(msg)) {
					tribeHelper.showItemLongClickDialog(msg);
				}
				return true;
			}
		});
		initAdapter(mAdapter);
		// Local messages and the room state load side by side; loadTribe does not wait for the
		// list.
		syncNewestMessages();
		loadTribe();

		// A room's row has no fakeid, and its type is the room's chat type.
		ConversationBean conversation = ConversationHelper.getOrCreateConversation(mContext, mTribe.id, null,
				mChatType, mTribe.name, mTribe.logosmall);
		setDraft(conversation);
		sendForwarded(savedInstanceState);
	}

	protected void setUpView() {
	}

	@Override
	protected void initViewComponent() {
		super.initViewComponent();
		// Needs mChatBoxManager, so it comes after super.initViewComponent, which sets it up.
		mAtManager = new AtUserInChatRoomManager(mChatBoxManager.etContent);
		mAtManager.setUpAtWatcher(null, new AtUserInChatRoomManager.OnAtFireListener() {
			@Override
			public void onAtFire() {
				// Typing @ opens the meeting's or the tribe's member picker; the choice returns
				// through REQUEST_AT_MEMBER.
				Intent intent = mChatType == ChatMsgTribeHelper.CHAT_TYPE_MEETING
						? AtMeetingMemberActivity.getIntent(mContext, mTribe)
						: AtTribeMemberActivity.getIntent(mContext, mTribe);
				startActivityForResult(intent, REQUEST_AT_MEMBER);
			}
		});
		// The popup layout is inflated here, before initPopupView lets a subclass fill it.
		meetingModeLayout = (ChatMeetingControlPopupLayout) mInflater.inflate(R.layout.popup_layout_chat_meeting,
				null);
		initPopupView();
	}

	protected void initPopupView() {
	}

	void updateMeetingModePopupView() {
	}

	/**
	 * The tribe's type and the meeting's status as their pages read them (a room opened from a chat
	 * row has neither), then the room's state.
	 */
	private void loadTribe() {
		SimpleResponseListener listener = new SimpleResponseListener(mContext) {
			@Override
			public void onSuccess(Object response) {
				TribeResult result = (TribeResult) response;
				if (result.state != null && result.state.code == 0 && result.data != null) {
					mTribe.type = result.data.type;
					mTribe.status = result.data.status;
				}
				// The room state is asked for even when the detail failed, so the room still gets
				// its role and anonymity settings.
				initChatRoom();
			}
		};
		if (mChatType == ChatMsgTribeHelper.CHAT_TYPE_MEETING) {
			DamiInfo.getMeetingDetail(mTribe.id, listener);
		} else {
			DamiInfo.getTribeDetail(mTribe.id, listener);
		}
	}

	/** The room's state for the login: role, anonymity allowed, ... */
	private void initChatRoom() {
		DamiInfo.initChatRoom(mChatType, mTribe.id, new SimpleResponseListener(mContext) {
			@Override
			public void onSuccess(Object response) {
				ChatRoomResult result = (ChatRoomResult) response;
				if (result.state != null && result.state.code == 0 && result.data != null) {
					// An error code goes to otherCondition and leaves the room as it was.
					updateChatRoom(result.data);
				} else {
					otherCondition(result.state, mContext);
				}
			}
		});
	}

	@Override
	protected void updateChatRoom(ChatRoomResult.ChatRoomBean room) {
		// The role is compared before it is overwritten, so the popup is rebuilt only when the
		// role really changed.
		boolean roleChanged = mTribe.role != room.role;
		mTribe.role = room.role;
		mTribe.allowanonymous = room.allowanonymous;
		if (roleChanged) {
			// the popup's buttons depend on the role
			initPopupView();
		}
		if (room.fake != null && mLogin != null) {
			mLogin.fakename = room.fake.fakename;
			mLogin.fakehead = room.fake.fakehead;
		}
		// The chat box style is set again from isAnony once the room settings are known.
		mChatBoxManager.toggleBlackMagicStyle(isAnony(), btnGridAnony);
	}

	/** A view of the meeting popup: a label (none for -1) and the icon as child 1. */
	protected View getArcMenuBtn(int textRes, int drawable, int id) {
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setId(id);
		TextView label = new TextView(mContext);
		// Opaque white text.
		label.setTextColor(0xffffffff);
		// Passing -1 leaves the label empty but still adds it, so the icon stays at child index 1.
		if (textRes != -1) {
			label.setText(textRes);
		}
		layout.addView(label);
		TextView icon = new TextView(mContext);
		icon.setBackgroundResource(drawable);
		// The icon is a 44 dp square with 8 dp to the left of it, converted to pixels for this
		// screen.
		int size = MyUtils.dip2px(mContext, 44);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
		lp.leftMargin = MyUtils.dip2px(mContext, 8);
		layout.addView(icon, lp);
		return layout;
	}

	/** Opens the meeting popup with its main button over anchor. */
	protected void showPopupWindow(View anchor) {
		if (popupWindow == null) {
			popupWindow = new PopupWindow(meetingModeLayout, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
			// Semi-transparent black over the whole window; a background also lets the popup close
			// on a touch outside.
			popupWindow.setBackgroundDrawable(new ColorDrawable(0x88000000));
			meetingModeLayout.setPopupWindow(popupWindow);
		}
		int[] location = new int[2];
		anchor.getLocationInWindow(location);
		// The main button is placed at the anchor's right edge and top, in window coordinates; for
		// an anchor at x 300 and 100 wide that is x 400.
		meetingModeLayout.setMainBtnPos(new int[] { location[0] + anchor.getWidth(), location[1] });
		updateMeetingModePopupView();
		popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
	}

	/** Meeting notices (fileType 100, 101); ChatMeetingActivity handles them. */
	protected void handleMeetingTypeMessage(MessageInfo msg) {
	}

	@Override
	protected boolean isAnony() {
		// Before tribeHelper exists, isAnony is false.
		return tribeHelper != null && tribeHelper.isAnony();
	}

	@Override
	protected String getAtUserUids() {
		// The uids come from the @ manager, which exists only after initViewComponent.
		return mAtManager == null ? null : mAtManager.getAtUserUids();
	}

	@Override
	protected boolean toggleAnonyState(View anonyView) {
		// tribeHelper decides whether the switch may happen, for example from the room's anonymity
		// setting.
		return tribeHelper.canToggleAnonyState(anonyView);
	}

	@Override
	protected MessageInfo buildAnonyMessage(NickName anonyBean) {
		MessageInfo msg = buildMessage();
		msg.fileType = 0;
		msg.sendState = 1;
		msg.content = anonyBean != null ? getString(R.string.anony_setting_true, anonyBean.fakename)
				: getString(R.string.anony_setting_false);
		return msg;
	}

	@Override
	protected void onBeforeSendMessage(MessageInfo msg) {
		super.onBeforeSendMessage(msg);
		insertMessage(msg);
	}

	@Override
	protected void updateResendMessage(MessageInfo messageInfo) {
		messageInfo.sendState = 2;
		updateMessage(messageInfo);
		mAdapter.notifyDataSetChanged();
	}

	/** A forwarded message goes out as a new message of this room with the same body. */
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

	/** Older messages from the server, once the local ones are used up. */
	@Override
	protected void getMessageList(boolean isPullUp) {
		if (!isPullUp && !mListView.hasMoreData()) {
			super.getMessageList(isPullUp);
			return;
		}
		// Asks the server for messages starting at getMessageMaxId; SavingMessageListener stores
		// what comes back.
		DamiInfo.getMessageList(mChatType, mChatId, getMessageMaxId(), new SavingMessageListener(isPullUp));
	}

	/** A pushed message of this room joins the list (see ACTION_NEW_CHAT_MESSAGE). */
	@Override
	protected void registerReceiver(IntentFilter filter) {
		filter.addAction(ACTION_NEW_CHAT_MESSAGE);
	}

	@Override
	protected void onReceive(Intent intent) {
		// The base receiver may hear other actions, so only this one is handled.
		if (ACTION_NEW_CHAT_MESSAGE.equals(intent.getAction())) {
			MessageInfo msg = (MessageInfo) intent.getSerializableExtra("message");
			// A message of another chat type, or one the helper says to ignore, is dropped before
			// any other step.
			if (msg == null || msg.type != mChatType || tribeHelper.ignoreCurrentMsg(msg)) {
				return;
			}
			// Meeting notices go to the hook before the duplicate check, so the hook sees them
			// even when the message is already listed.
			if (msg.fileType == 100 || msg.fileType == 101) {
				handleMeetingTypeMessage(msg);
			}
			// A message already in the list by id is not inserted or shown a second time.
			if (getTargetMessageInfoById(msg.id) == null) {
				// A message of fileType 3 is stored with sendState 4; any other type gets
				// sendState 1.
				msg.sendState = msg.fileType == 3 ? 4 : 1;
				new MessageTable(DBHelper.getDatabase(mContext)).insert(msg);
				ConversationHelper.saveToLastMsgList(msg, mContext, true);
				addNewMessage(msg);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// currentChatId marks this room as the one on screen while resumed; onPause clears it to
		// an empty string.
		currentChatId = mTribe.id;
	}

	@Override
	protected void onPause() {
		super.onPause();
		currentChatId = "";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ab_more:
			// The more button opens the meeting's or the tribe's detail page, depending on the
			// chat type.
			if (mChatType == ChatMsgTribeHelper.CHAT_TYPE_MEETING) {
				startActivity(MeetingDetailActivity.getIntent(mContext, mTribe.id));
			} else {
				startActivity(TribeDetailActivity.getIntent(mContext, mTribe.id));
			}
			return;
		case R.id.ab_chat_voice_mode:
			setVoiceTextMode(getVoiceTextMode() == 1 ? 0 : 1);
			return;
		default:
			break;
		}
		super.onClick(v);
	}

	/** Envelopes to the room's members; the screen shows their number when the tribe has it. */
	@Override
	protected Intent getSendEnvelopeIntent() {
		// mTribe.count is passed on as it is; for a room opened from a chat row it may never have
		// been filled in.
		return SendMutiEnvelopeActivity.getIntent(mContext, mTribe.count);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The @ request is fully handled here and not passed to tribeHelper or the base class.
		if (requestCode == REQUEST_AT_MEMBER) {
			if (resultCode == RESULT_OK && data != null) {
				TribeMember member = (TribeMember) data.getSerializableExtra("member");
				// The member's display name goes into the text, and its uid into the list
				// getAtUserUids returns.
				mAtManager.onAtUserBack(User.getUserName(member), member.uid, true);
			}
			return;
		}
		// All other results go first to the helper, for its long-press actions, and then to the
		// base class.
		tribeHelper.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** Updates the rows after a favorite, zan or removal from the long-press menu. */
	private ChatMsgTribeHelper.Callback tribeCallback = new ChatMsgTribeHelper.SoftCallback() {
		@Override
		public void onActionSuccess(MessageInfo messageInfo) {
			// The helper may hold its own copy of the message; its state is copied onto the row in
			// messageInfos so the list shows it.
			MessageInfo row = getTargetMessageInfoById(messageInfo.id);
			if (row != null && row != messageInfo) {
				row.isAgree = messageInfo.isAgree;
				row.isfavorite = messageInfo.isfavorite;
				row.favoriteid = messageInfo.favoriteid;
				row.totalfavorite = messageInfo.totalfavorite;
			}
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void changeVoicePlayMode() {
			new com.ralnetia.guiren.support.VoicePlayModeManager(mContext).togglePlayMode();
		}

		@Override
		public void removeMessage(MessageInfo messageInfo) {
			// The row is removed from the list in memory only; the table is left alone.
			messageInfos.remove(messageInfo);
			mAdapter.notifyDataSetChanged();
		}
	};

}
