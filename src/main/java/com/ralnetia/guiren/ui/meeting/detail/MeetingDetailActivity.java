/*
 * Loads one meeting by the id from the intent and rebuilds the page from each reply. loadMeeting
 * runs on create, on every restart, and after a successful join, so the buttons and the member
 * count follow the server. The bottom buttons are added only by bindView after a successful load,
 * so their handlers always find mMeeting set. Registering goes either straight to the server or,
 * for a paid meeting, through the pay screen, whose returned PaymentBean feeds the pay call. Both
 * paths share one listener that sets the start alarm and reloads. Cancelling the meeting asks
 * first, then drops the alarm and closes the page.
 */
package com.ralnetia.guiren.ui.meeting.detail;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.Tribe;
import com.ralnetia.guiren.bean.net.TribeResult;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.support.GuideUserHelper;
import com.ralnetia.guiren.support.MeetingAlarmHelper;
import com.ralnetia.guiren.support.chat.ChatMsgTribeHelper;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.ui.chat.ChatMeetingActivity;
import com.ralnetia.guiren.ui.chat.ChatMeetingPastActivity;
import com.ralnetia.guiren.ui.meeting.MeetingMemberActivity;
import com.ralnetia.guiren.ui.meeting.MeetingState;
import com.ralnetia.guiren.ui.meeting.create.EditMeetingActivity;
import com.ralnetia.guiren.ui.meeting.ticket.CheckTicketActivity;
import com.ralnetia.guiren.ui.pay.PayNormalActivity;
import com.ralnetia.guiren.ui.pay.PaymentBean;
import com.ralnetia.guiren.utils.ImageLoaderUtils;
import com.ralnetia.guiren.utils.TimeUtils;

/**
 * A meeting's page and the hub of what can be done with it. The buttons at the bottom follow the
 * viewer's role (-1 when he is not a member) and the meeting's state: enter the chat room or read
 * the past one, edit, invite guests, check tickets, cancel it; or register (pay for a paid
 * meeting), look on, favorite it.
 */
public class MeetingDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code for the pay screen, matched in onActivityResult.
	 */
	private static final int REQUEST_PAY = 1;

	private String meetingId;
	/**
	 * The last meeting the server returned; null until the first successful load.
	 */
	private Tribe mMeeting;

	private CoveredTextImageView ivHeader;
	private TextView tvTitle, tvTime, tvLocation, tvOrganizer, tvMember;
	private CollapsibleTextView tvContent;
	private LinearLayout layoutBottomBtns;

	public static Intent getIntent(Context context, String meetingId) {
		Intent intent = new Intent(context, MeetingDetailActivity.class);
		intent.putExtra("id", meetingId);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		meetingId = getIntent().getStringExtra("id");
		initTitleBar();
		mTitleBar.setLogo(R.drawable.titlebar_back);
		mTitleBar.setTitleText(R.string.meeting_detail);
		setAbContentView(R.layout.activity_meeting_detail);
		ivHeader = (CoveredTextImageView) findViewById(R.id.iv_meeting_header);
		tvTitle = (TextView) findViewById(R.id.tv_meeting_title);
		tvTime = (TextView) findViewById(R.id.tv_meeting_time);
		tvLocation = (TextView) findViewById(R.id.tv_meeting_location);
		tvOrganizer = (TextView) findViewById(R.id.tv_meeting_organizer);
		tvContent = (CollapsibleTextView) findViewById(R.id.tv_meeting_content);
		tvMember = (TextView) findViewById(R.id.tv_meeting_member);
		layoutBottomBtns = (LinearLayout) findViewById(R.id.layout_bottom_btns);
		findViewById(R.id.layout_meeting_member).setOnClickListener(this);
		ivHeader.enableStaticCover(true);
		// The loading view shows until the first reply. Success swaps in the content; failure
		// shows an error view with a retry.
		addLoadingView();
		loadMeeting();
	}

	/**
	 * Back from the chat, the member list, editing or inviting, the meeting is read again.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Unlike onCreate, no loading view is put up here, so the old page stays visible while it
		// reloads.
		loadMeeting();
	}

	private void loadMeeting() {
		DamiInfo.getMeetingDetail(meetingId, new SimpleResponseListener(mContext) {
			@Override
			public void onSuccess(Object o) {
				TribeResult result = (TribeResult) o;
				// A success code that comes without data is treated like a missing meeting, and
				// the empty view says it was cancelled.
				if (result.state != null && result.state.code == 0 && result.data != null) {
					mMeeting = result.data;
					showContent();
					bindView();
					// This runs after every successful load, reloads included; whether the guide
					// shows again is left to GuideUserHelper.
					GuideUserHelper.showGuideMeetingDetail(MeetingDetailActivity.this, findViewById(R.id.layout_meeting_member));
				} else {
					showEmptyView(R.string.meeting_has_been_cancel);
					otherCondition(result.state, MeetingDetailActivity.this);
				}
			}

			@Override
			public void onFailure(Object o) {
				super.onFailure(o);
				// A retry puts the loading view back before loading again.
				showErrorView(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showLoadingView();
						loadMeeting();
					}
				});
			}
		});
	}

	private void bindView() {
		ImageLoaderUtils.displayImage(mMeeting.logolarge, ivHeader, R.drawable.default_pic);
		ivHeader.setCoverText(getStateText());
		tvTitle.setText(mMeeting.name);
		// The end is formatted with the start passed in as well, so its text can depend on both.
		tvTime.setText(TimeUtils.formatMeetingStartTime(mMeeting.start) + " - "
				+ TimeUtils.formatMeetingEndTime(mMeeting.start, mMeeting.end));
		// isonline 1 shows the online label. Otherwise the text is city and province, a space,
		// then the address, with a null address giving an empty tail.
		tvLocation.setText(mMeeting.isonline == 1 ? getString(R.string.meeting_online)
				: mMeeting.getCityProvince() + " " + (mMeeting.address == null ? "" : mMeeting.address));
		tvOrganizer.setText(mMeeting.getOrganizer());
		tvContent.setText(mMeeting.content);
		tvMember.setText(getString(R.string.meeting_all_member_format, mMeeting.count));
		bindBottomButtons();
	}

	/**
	 * Any state other than ended or ongoing, which means not begun yet, gets the future label.
	 */
	private String getStateText() {
		switch (MeetingState.getMeetingState(mMeeting)) {
		case StateEnd:
			return getString(R.string.meeting_status_end);
		case StateOngoing:
			return getString(R.string.meeting_status_begin);
		default:
			return getString(R.string.meeting_status_future);
		}
	}

	private boolean isMember() {
		// A role below 0, as the -1 of a non-member, means the viewer has not joined.
		return mMeeting.role >= 0;
	}

	private void bindBottomButtons() {
		// Old buttons are removed first, since bindView runs again on each reload and the buttons
		// would otherwise pile up.
		layoutBottomBtns.removeAllViews();
		// Examples: the creator of a meeting not begun gets enter, edit, invite, check tickets,
		// dismiss and favorite. A host of an ongoing one gets enter, invite, check tickets and
		// favorite. A non-member of an ended one gets view past and favorite.
		boolean isEnd = MeetingState.getMeetingState(mMeeting) == MeetingState.StateEnd;
		if (isMember()) {
			if (isEnd) {
				addButton(R.id.arc_view_past, R.string.arc_view_past);
			} else {
				addButton(R.id.arc_enter, R.string.arc_enter);
			}
			if (mMeeting.role == MeetingMemberActivity.ROLE_CREATOR
					&& MeetingState.getMeetingState(mMeeting) == MeetingState.StateNotBegin) {
				addButton(R.id.arc_edit, R.string.arc_edit);
			}
			if (mMeeting.role == MeetingMemberActivity.ROLE_CREATOR
					|| mMeeting.role == MeetingMemberActivity.ROLE_HOST) {
				if (!isEnd) {
					addButton(R.id.arc_invite, R.string.arc_invite);
				}
				addButton(R.id.arc_check_card, R.string.check_ticket);
			}
			if (mMeeting.role == MeetingMemberActivity.ROLE_CREATOR && !isEnd) {
				addButton(R.id.arc_dismiss, R.string.arc_dismiss);
			}
		} else if (isEnd) {
			addButton(R.id.arc_view_past, R.string.arc_view_past);
		} else {
			// ispay 1 marks a paid meeting, which goes through the pay screen instead of plain
			// registration.
			if (mMeeting.ispay == 1) {
				addButton(R.id.arc_pay, R.string.pay_meeting);
			} else {
				addButton(R.id.arc_register, R.string.arc_register);
			}
			addButton(R.id.arc_onlook, R.string.tribe_onlooker);
			GuideUserHelper.showGuideOnLooker(this, findViewById(R.id.arc_onlook));
		}
		// Favorite is added for every viewer and every state.
		addButton(R.id.arc_favorite, R.string.favorite_meeting);
	}

	private void addButton(int id, int textRes) {
		TextView btn = (TextView) mInflater.inflate(R.layout.btn_meeting_detail_bottom, layoutBottomBtns, false);
		// The button's id is the action it stands for, which onClick switches on.
		btn.setId(id);
		btn.setText(textRes);
		btn.setOnClickListener(this);
		layoutBottomBtns.addView(btn);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.arc_enter:
			startActivity(ChatMeetingActivity.getIntent(mContext, mMeeting, ChatMsgTribeHelper.CHAT_TYPE_MEETING, false));
			break;
		case R.id.arc_onlook:
			// a viewer who is no member (role -1) looks on
			startActivity(ChatMeetingActivity.getIntent(mContext, mMeeting, ChatMsgTribeHelper.CHAT_TYPE_MEETING, false));
			break;
		case R.id.arc_view_past:
			startActivity(ChatMeetingPastActivity.getIntent(mContext, mMeeting));
			break;
		case R.id.arc_edit:
			startActivity(EditMeetingActivity.getIntent(mContext, mMeeting));
			break;
		case R.id.arc_invite:
			startActivity(InviteGuestActivity.getIntent(mContext, mMeeting.id, null));
			break;
		case R.id.arc_check_card:
			startActivity(CheckTicketActivity.getIntent(mContext, mMeeting.id));
			break;
		case R.id.arc_register:
			joinMeeting();
			break;
		case R.id.arc_pay:
			// The price, a fixed title and the meeting name go to the pay screen, whose result
			// comes back under REQUEST_PAY.
			PaymentBean bean = new PaymentBean().setMoney(mMeeting.amount)
					.setTitle(getString(R.string.pay_zhifubao_info_meeting)).setDetail(mMeeting.name);
			startActivityForResult(PayNormalActivity.getIntent(mContext, PayNormalActivity.class, bean),
					REQUEST_PAY);
			break;
		case R.id.arc_favorite:
			favorite();
			break;
		case R.id.arc_dismiss:
			// dismissMeeting runs only after the dialog's confirm button is pressed.
			showDialog(getString(R.string.confirm_dismiss), null, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dismissMeeting();
				}
			});
			break;
		case R.id.layout_meeting_member:
			// The member row is clickable before any load has finished, so the meeting may still
			// be null here.
			if (mMeeting != null) {
				startActivity(MeetingMemberActivity.getIntent(mContext, mMeeting));
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed payment that returns a bean goes on to the server; a cancelled pay
		// screen does nothing.
		if (requestCode == REQUEST_PAY && resultCode == RESULT_OK && data != null) {
			Parcelable bean = data.getParcelableExtra("bean");
			if (bean != null) {
				payMeeting((PaymentBean) bean);
			}
		}
	}

	/** After joining: the start alarm, and the page shows the member's buttons. */
	private SimpleResponseListener joinListener() {
		return new SimpleResponseListener(mContext, R.string.request_internet_now) {
			@Override
			public void onSuccess(Object o) {
				BaseNetBean data = (BaseNetBean) o;
				if (data.state != null && data.state.code == 0) {
					showToast(R.string.join_meeting_success);
					// The alarm is set from mMeeting as it was loaded before joining; the reload
					// that follows brings in the new role.
					MeetingAlarmHelper.setAlarmForMeeting(mContext, mMeeting);
					loadMeeting();
				} else {
					otherCondition(data.state, MeetingDetailActivity.this);
				}
			}
		};
	}

	private void joinMeeting() {
		DamiInfo.joinMeeting(mMeeting.id, joinListener());
	}

	private void payMeeting(PaymentBean bean) {
		// The amount, order number and pay password come from the bean the pay screen gave back.
		// The reply is handled exactly like a plain join.
		DamiInfo.payMeeting(mMeeting.id, bean.money, bean.orderNum, bean.payPassword, joinListener());
	}

	private void favorite() {
		DamiInfo.favoriteWithId(5, mMeeting.id, new SimpleResponseListener(mContext) {
			@Override
			public void onSuccess(Object o) {
				BaseNetBean data = (BaseNetBean) o;
				if (data.state != null && data.state.code == 0) {
					showToast(R.string.favorite_success);
				} else {
					otherCondition(data.state, MeetingDetailActivity.this);
				}
			}
		});
	}

	private void dismissMeeting() {
		DamiInfo.dismissMeeting(mMeeting.id, new SimpleResponseListener(mContext, R.string.request_internet_now) {
			@Override
			public void onSuccess(Object o) {
				BaseNetBean data = (BaseNetBean) o;
				if (data.state != null && data.state.code == 0) {
					// The alarm set on joining is cancelled before the page closes; on a failed
					// reply the page stays open.
					MeetingAlarmHelper.cancelMeetingAlarm(mContext, mMeeting);
					finish();
				} else {
					otherCondition(data.state, MeetingDetailActivity.this);
				}
			}
		});
	}
}
