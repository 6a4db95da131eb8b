/*
 * Adds meeting controls to the tribe chat screen: a mode icon inflated from a view stub, a popup
 * of mode buttons and an essence link. The current mode lives in meetingMode and is drawn by two
 * setters, one for the static icon and one for the popup indicator. It is set from three sources:
 * the room data in updateChatRoom, a successful server call in changeMeetingModeNet, and mode
 * notifications in updateViewFromNotify. Role notifications for the logged-in user rebuild the
 * popup.
 */
package com.ralnetia.guiren.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.MessageInfo;
import com.ralnetia.guiren.bean.Tribe;
import com.ralnetia.guiren.bean.net.ChatRoomResult;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.ui.activity.WebActivity;
import com.ralnetia.guiren.ui.meeting.AssignChatActivity;

public class ChatMeetingActivity extends ChatTribeActivity {

	private ImageView ivMeetingMode;
	private TextView tvPopupModeIndicator;
	private View viewEssence;

	public static final int MEETING_MODE_ONLOOKER = 0;
	public static final int MEETING_MODE_FREE = 1;
	public static final int MEETING_MODE_HOST = 2;
	/**
	 * Starts as free until room data or a notification supplies the real mode.
	 */
	private int meetingMode = MEETING_MODE_FREE;

	@Override
	protected void setUpView() {
		super.setUpView();

		// A view stub can be inflated only once, so this relies on setUpView running a single
		// time; the mode icon is found inside the inflated layout, while viewEssence is looked up
		// in the activity itself.
		View topView = ((ViewStub) findViewById(R.id.vs_chat_meeting_popup)).inflate();
		View v = topView.findViewById(R.id.layout_tribe_popup);
		ivMeetingMode = (ImageView) v.findViewById(R.id.iv_meeting_mode);
		ivMeetingMode.setOnClickListener(this);

		viewEssence = findViewById(R.id.tv_view_essence);
		viewEssence.setOnClickListener(this);
	}

	@Override
	protected void initViewComponent() {
		super.initViewComponent();
	}

	public static Intent getIntent(Context mContext, Tribe meeting, int roomType, boolean showEssence) {
		// Keeps the parent's extras and only retargets the class, so both screens read the same
		// extras.
		Intent intent = ChatTribeActivity.getIntent(mContext, meeting, roomType, showEssence);
		intent.setClass(mContext, ChatMeetingActivity.class);
		return intent;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.meeting_mode_free:
			changeMeetingModeNet(MEETING_MODE_FREE);
			popupWindow.dismiss();
			break;
		case R.id.meeting_mode_host:
			// Choosing host mode does not touch meetingMode here; it only opens the assignment
			// screen.
			Intent intent = AssignChatActivity.getIntent(mContext, mTribe);
			startActivity(intent);

			popupWindow.dismiss();
			break;
		case R.id.tv_view_essence:
			startActivity(WebActivity.getIntent(mContext, DamiInfo.getPastMeetingUrlInApp(mTribe.id), mTribe.name));
			break;
		case R.id.iv_meeting_mode:
			// only roles 1 and 2 may switch the meeting mode
			if (mTribe.role != 1 && mTribe.role != 2) {
				return;
			}
			showPopupWindow(v);
			return;

		default:
			break;
		}
		// Reached for the free, host and essence cases as well as unknown ids; the mode icon case
		// returns earlier and never gets here.
		super.onClick(v);
	}

	private boolean isHaveRightSendMsg() {
		return true;
	}

	/**
	 * 处理权限
	 */
	@Override
	protected MessageInfo buildVoiceMsg(String path, int duration, boolean needCheckSendRight) {
		if (!isHaveRightSendMsg()) {
			return null;
		}
		return super.buildVoiceMsg(path, duration, needCheckSendRight);
	}

	@Override
	protected MessageInfo buildTextMsg(String content) {
		if (!isHaveRightSendMsg()) {
			return null;
		}
		return super.buildTextMsg(content);
	}

	@Override
	protected MessageInfo buildPicMsg(String path) {
		if (!isHaveRightSendMsg()) {
			return null;
		}
		return super.buildPicMsg(path);
	}

	private void changeMeetingMode(int mode) {
		// Skipping an unchanged mode avoids redrawing both backgrounds; for example, a successful
		// request for free while already free changes nothing.
		if (mode != meetingMode) {
			meetingMode = mode;
			updateMeetingModePopupView();
			updateMeetingModeStaticView();
		}
	}

	private void updateMeetingModeStaticView() {
		if (ivMeetingMode != null) {
			// Any mode other than free, including onlooker (0), shows the host icon.
			if (meetingMode == MEETING_MODE_FREE) {
				ivMeetingMode.setBackgroundResource(R.drawable.icon_chat_meeting_mode_free_static);
			} else {
				ivMeetingMode.setBackgroundResource(R.drawable.icon_chat_meeting_mode_host_static);
			}
		}
	}

	@Override
	void updateMeetingModePopupView() {
		// Null until initPopupView has built the popup, so earlier calls do nothing.
		if (tvPopupModeIndicator != null) {
			if (meetingMode == MEETING_MODE_FREE) {
				tvPopupModeIndicator.setBackgroundResource(R.drawable.icon_chat_meeting_mode_free_popup);
			} else {
				tvPopupModeIndicator.setBackgroundResource(R.drawable.icon_chat_meeting_mode_host_popup);
			}
		}
	}

	private void updateMeetingModeView() {
		updateMeetingModeStaticView();
		updateMeetingModePopupView();
	}

	private void updateEssenceView() {
		// status 2: the meeting is over, so its essence can be viewed
		if (mTribe.status == 2) {
			viewEssence.setVisibility(View.VISIBLE);
		} else {
			viewEssence.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initPopupView() {
		if (meetingModeLayout == null) {
			return;
		}
		// A role notification calls this again, so clearing first keeps the buttons from being
		// added twice.
		meetingModeLayout.removeAllViews();
		ViewGroup v = (ViewGroup) getArcMenuBtn(-1, R.drawable.icon_chat_meeting_mode_host, R.id.meeting_mode_indicator);
		// Child 1 of the menu button is kept as the indicator so updateMeetingModePopupView can
		// later swap its background.
		tvPopupModeIndicator = (TextView) v.getChildAt(1);
		meetingModeLayout.addView(v, this);
		if (mTribe.role == 1 || mTribe.role == 2) {
			meetingModeLayout.addView(getArcMenuBtn(R.string.chat_meeting_mode_free, R.drawable.icon_chat_meeting_mode_free, R.id.meeting_mode_free), this);

			meetingModeLayout.addView(getArcMenuBtn(R.string.chat_meeting_mode_host, R.drawable.icon_chat_meeting_mode_host, R.id.meeting_mode_host), this);
		}

	}

	private void changeMeetingModeNet(final int mode) {
		DamiInfo.changeMeetingMode(mTribe.id, mode, new SimpleResponseListener(mContext) {
			@Override
			public void onSuccess(Object response) {
				// Only state code 0 applies the mode locally; any other result goes to
				// otherCondition and the screen keeps its old mode.
				BaseNetBean result = (BaseNetBean) response;
				if (result.state != null && result.state.code == 0) {
					changeMeetingMode(mode);
				} else {
					otherCondition(result.state, ChatMeetingActivity.this);
				}
			}
		});
	}

	@Override
	protected void handleMeetingTypeMessage(MessageInfo msg) {
		updateViewFromNotify(msg);

	}

	private void updateViewFromNotify(MessageInfo msg) {
		switch (msg.fileType) {
		case 100:
			// meeting mode changed
			if (msg.other != null) {
				// Written directly rather than through changeMeetingMode, so both views are
				// redrawn even when the value is unchanged.
				meetingMode = msg.other.mode;
				updateMeetingModeView();
			}
			break;
		case 101:
			// role of the current user changed
			if (msg.other != null && TextUtils.equals(msg.other.uid, mLogin.uid)) {
				mTribe.role = msg.other.role;
				initPopupView();
				// Re-applies the chat box style after the role change, using the current anonymity
				// flag.
				mChatBoxManager.toggleBlackMagicStyle(isAnony(), btnGridAnony);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void updateChatRoom(ChatRoomResult.ChatRoomBean room) {
		// The parent runs first; then the room's mode replaces meetingMode and the essence link,
		// set up in setUpView, is shown or hidden from mTribe.status.
		super.updateChatRoom(room);
		meetingMode = room.meetingMode;
		updateMeetingModeView();
		updateEssenceView();
	}

}
