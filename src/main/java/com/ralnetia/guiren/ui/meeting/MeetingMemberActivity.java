/*
 * Shows the member list of a meeting and lets users act on members according to their roles. Pages
 * are loaded through getDataFromNet. Rows get a role label in onRefactorView. A tap opens the
 * member's profile, and a long press builds a role-dependent menu in parseLongClick. Menu choices
 * lead to userOperate, kickOut, applyWithReason or exitMeeting. These send requests through
 * DamiInfo and update the adapter or finish when the success code is 0; otherwise they pass the
 * returned state to otherCondition. Subclasses reuse the list and rows but call
 * onCreateOfOldestParent to skip this class's own listeners and title action.
 */
package com.ralnetia.guiren.ui.meeting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.Tribe;
import com.ralnetia.guiren.bean.TribeMember;
import com.ralnetia.guiren.net.volley.IResponseListener;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.support.ActionHolder;
import com.ralnetia.guiren.support.ConversationHelper;
import com.ralnetia.guiren.support.MeetingAlarmHelper;
import com.ralnetia.guiren.ui.activity.AddReasonActivity;
import com.ralnetia.guiren.ui.personal.profile.ProfileActivity;
import com.ralnetia.guiren.ui.share.ShareActivity;
import com.ralnetia.guiren.ui.share.ShareContentToDynamic;
import com.ralnetia.guiren.ui.tribe.MemberActivity;
import com.ralnetia.guiren.utils.MyTextUtils;

/**
 * 会议成员列表
 */
public class MeetingMemberActivity extends MemberActivity implements View.OnClickListener {

	/**
	 * Created on first use in showEditGuestInfoDialog and reused after that. Only its callback
	 * changes between uses.
	 */
	ShareContentToDynamic guestEditDialog;
	
	// 创建者
	public static final int ROLE_CREATOR = 1;
	// 会议主持人
	public static final int ROLE_HOST = 2;
	// 会议嘉宾
	public static final int ROLE_GUEST = 3;
	// 普通成员 
	public static final int ROLE_MEMBER = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs MemberActivity's setup first. mTribe, mTitleBar and mListView are read right after,
		// so they are expected to be ready once this returns.
		onCreateOfOldestParent(savedInstanceState);

		// Only a creator (1) or host (2) of the meeting gets the invite action in the title bar.
		if (mTribe.role == 1 || mTribe.role == 2)// 是创建者或主持人
		{
			mTitleBar.addRightActionTextView(R.string.arc_invite, R.id.ab_share, this);
		}

		mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						int headerCount = ((ListView) mListView.getRefreshableView()).getHeaderViewsCount();
						int pos = position - headerCount;
						if (pos >= 0) {
							startActivity(ProfileActivity.getIntent(mContext, mAdapter.getItem(pos).uid));
						}
					}
				});

		// The long-press menu depends on both the viewer's role and the pressed member's role.
		// Header rows are skipped by the same offset used for taps.
		mListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
						int headerCount = ((ListView) mListView.getRefreshableView()).getHeaderViewsCount();
						int pos = position - headerCount;
						if (pos >= 0) {
							TribeMember user = mAdapter.getItem(pos);
							parseLongClick(user);
						}
						// Returning true consumes the long press, so the tap listener does not
						// also open the profile.
						return true;
					}

				});

		mListView.doPullRefreshing(true, 0);
	}

	/** 什么都没做特殊操作的onCreate */
	protected void onCreateOfOldestParent(Bundle savedInstanceState) {
		// Calls straight into MemberActivity.onCreate. This lets subclasses set up the shared list
		// without the listeners and invite action that this class's onCreate adds.
		super.onCreate(savedInstanceState);
	}

	public static Intent getIntent(Context context, Tribe meeting) {
		Intent intent = new Intent(context, MeetingMemberActivity.class);
		intent.putExtra("tribe", meeting);
		return intent;
	}

	@Override
	protected void getDataFromNet(int page, String text, IResponseListener listener) {
		// 传递会议id和type做区分
		DamiInfo.getMeetingUserList(mTribe.id, 0, page, text, listener);
	}

	@Override
	protected void onRefactorView(int position, ViewHolder holder) {
		super.onRefactorView(position, holder);
		TribeMember user = mAdapter.getItem(position);
		// Role labels take priority. The "myself" label appears only on the viewer's own row when
		// it has no creator, host or guest role.
		switch (user.role) {
		case ROLE_CREATOR:
			holder.ivLabel.setVisibility(View.VISIBLE);
			holder.ivLabel.setImageResource(R.drawable.label_creator);
			break;
		case ROLE_HOST:
			holder.ivLabel.setVisibility(View.VISIBLE);
			holder.ivLabel.setImageResource(R.drawable.label_host);
			break;
		case ROLE_GUEST:
			holder.ivLabel.setVisibility(View.VISIBLE);
			holder.ivLabel.setImageResource(R.drawable.label_guest);
			break;
		default:
			if (TextUtils.equals(user.uid, mUid)) {
				holder.ivLabel.setVisibility(View.VISIBLE);
				holder.ivLabel.setImageResource(R.drawable.label_myself);
			} else {
				holder.ivLabel.setVisibility(View.GONE);
			}
			break;
		}
	}

	/**
	 * The menu is chosen first by the viewer's role in mTribe.role, then by the pressed member's
	 * role. For example, a creator pressing a host gets demote-to-guest, demote-to-member and
	 * kick-out. A host pressing themselves gets drop-host and exit. A plain member or guest gets a
	 * menu only on their own row. When no case applies, items stays null and no dialog is shown.
	 */
	private void parseLongClick(final TribeMember member) {
		int memberRole = member.role;
		boolean isMyself = member.uid.equals(mUid);
		String[] items = null;

		switch (mTribe.role) {
		case ROLE_MEMBER:
			if (isMyself) {
				items = new String[] { getString(R.string.item_apply_host), getString(R.string.item_apply_guest),
						getString(R.string.item_exit_meeting) };
				break;
			}
			break;
		case ROLE_CREATOR:// 是创建者
			switch (memberRole) {// 成员的角色
			case ROLE_MEMBER:
				items = new String[] { getString(R.string.item_improve_host), getString(R.string.item_improve_guest),
						getString(R.string.item_kick_out) };
				break;
			case ROLE_HOST:
				items = new String[] { getString(R.string.item_down_to_guest), getString(R.string.item_down_to_member),
						getString(R.string.item_kick_out) };
				break;
			case ROLE_GUEST:
				items = new String[] { getString(R.string.item_improve_host), getString(R.string.item_down_to_member),
						getString(R.string.item_kick_out) };
			default:
				break;
			}
			break;
		case ROLE_HOST:// 是会议主持人
			switch (memberRole) {
			case ROLE_MEMBER:
				items = new String[] { getString(R.string.item_improve_guest), getString(R.string.item_kick_out) };
				break;
			case ROLE_GUEST:
				items = new String[] { getString(R.string.item_down_to_member), getString(R.string.item_kick_out) };
				break;
			default:
				if (isMyself) {
					items = new String[] { getString(R.string.item_drop_host), getString(R.string.item_exit_meeting) };
				}
				break;
			}

			break;
		case ROLE_GUEST:// 是会议嘉宾
			if (isMyself) {
				items = new String[] { getString(R.string.item_apply_host), getString(R.string.item_drop_guest),
						getString(R.string.item_exit_meeting) };
			}
			break;
		default:
			break;
		}
		// A null item list means the viewer has nothing to do on this row.
		if (items == null || items.length == 0)
			return;

		// A final copy is needed so the anonymous listener can read the list. The chosen index is
		// turned back into its label here.
		final String[] tempItems = items;
		
		showMutiDialog(null, tempItems, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Actions are matched by comparing label text with string resources, so each menu
				// label must stay distinct. Dropping host, dropping guest and demoting to member
				// all send role 0.
				String item = tempItems[which];
				if (item.equals(getString(R.string.item_improve_host))) {// 晋升为主持人
					userOperate(ROLE_HOST, member);
				} else if (item.equals(getString(R.string.item_improve_guest))) {
					showEditGuestInfoDialog(member);
				} else if (item.equals(getString(R.string.item_kick_out))) {
					kickOut(member);
				} else if (item.equals(getString(R.string.item_apply_host))) {
					applyWithReason(0);
				} else if (item.equals(getString(R.string.item_apply_guest))) {
					applyWithReason(1);
				} else if (item.equals(getString(R.string.item_exit_meeting))) {
					exitMeeting();
				} else if (item.equals(getString(R.string.item_drop_host))) {
					userOperate(ROLE_MEMBER, member);
				} else if (item.equals(getString(R.string.item_drop_guest))) {
					userOperate(ROLE_MEMBER, member);
				} else if (item.equals(getString(R.string.item_down_to_guest))) {
					showEditGuestInfoDialog(member);// 由主持直接降为嘉宾，需要设置嘉宾介绍
				} else if (item.equals(getString(R.string.item_down_to_member))) {
					userOperate(ROLE_MEMBER, member);
				}
			}
		});
	}

	/**
	 * Asks for a guest introduction (at most 140 characters) before assigning the guest role.
	 * Choosing "improve to guest" and "down to guest" both end here.
	 */
	public void showEditGuestInfoDialog(final TribeMember member){
		if(member!=null){
			if(guestEditDialog==null){
				guestEditDialog = new ShareContentToDynamic((Activity) mContext);
				guestEditDialog.setEnableShowSwitch(false);
				guestEditDialog.setTitle(R.string.edit_guest_introduce);
				guestEditDialog.setConfirmBtnText(R.string.confirm);
				guestEditDialog.getEditText().setHint(R.string.please_input_guest_introduce);
				guestEditDialog.getEditText().setLines(4);
				guestEditDialog.getEditText().setFilters(MyTextUtils.createLengthFilter(140));
				guestEditDialog.getEditText().setGravity(Gravity.TOP);
			}
			// The callback is replaced on every call, so the shared dialog always acts on the
			// member passed most recently.
			guestEditDialog.setCallback(new ShareContentToDynamic.Callback() {
				@Override
				public void spread(String text) {
					userOperate(ROLE_GUEST, text, member);
					guestEditDialog.hideWindow();
				}
				@Override
				public void spread(String text, boolean is_anonymous) {
				}
			});
			guestEditDialog.showWindow();
		}
	}
	
	private void kickOut(final TribeMember member) {
		// Asks for confirmation first. The row leaves the adapter only after the server returns
		// code 0.
		showDialog(getString(R.string.confirm_kick_out_meeting), null, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DamiInfo.removeMeetingUser(member.uid, mTribe.id, new SimpleResponseListener(mContext,
						R.string.request_internet_now) {
					@Override
					public void onSuccess(Object t) {
						BaseNetBean data = (BaseNetBean) t;
						if (data.state != null && data.state.code == 0) {
							mAdapter.removeUser(member);
						} else {
							otherCondition(data.state, MeetingMemberActivity.this);
						}
					}

				});
			}
		});
	}

	/**
	 * Changes a member's meeting role on the server. On success, the role is updated locally and
	 * the list is redrawn. The introduce argument is only used when the target role is guest.
	 */
	private void userOperate(final int targetRole, String introduce, final TribeMember member) {
		DamiInfo.meetingUserOperate(member.uid, mTribe.id, targetRole,introduce, new SimpleResponseListener(mContext,
				R.string.request_internet_now) {

			@Override
			public void onSuccess(Object t) {
				BaseNetBean data = (BaseNetBean) t;
				if (data.state != null && data.state.code == 0) {
					/*切换会议身份为嘉宾角色，或被移除,通知会议再次获得嘉宾身份*/
					if(targetRole==3 || member.role == 3){
						sendBroadcast(ActionHolder.getIntent(mTribe.id,
								"com.ralnetia.guiren.intent.action.ACTION_UPDATE_MEETING_DETAIL"));
					}
					member.role = targetRole;
					mAdapter.notifyDataSetChanged();
				} else {
					otherCondition(data.state, MeetingMemberActivity.this);
				}
			}
		});
	}
	/**
	 * Used for role changes that need no introduction, so null is passed as the introduction.
	 */
	private void userOperate(final int targetRole, final TribeMember member) {
		userOperate(targetRole, null, member);
	}
	/**
	 * 用于申请会议相关
	 * @param type (0:申请主持人, 1:申请嘉宾)
	 */
	private void applyWithReason(int type){
		//进入填写理由界面
		Intent intent = new Intent();
		// Opens the reason screen with the meeting id and apply type, and that screen submits the
		// request. Nothing here waits for its result.
		intent.setClass(mContext, AddReasonActivity.class);
		intent.putExtra("meeting_id", mTribe.id);
		intent.putExtra("apply_type", type);
		startActivity(intent);
	}
	private void exitMeeting() {
		// After confirmation and a success code of 0, this cleans up locally in order: it sets the
		// refresh flag for the previous screen, cancels the meeting alarm, broadcasts that the
		// meeting was quit, deletes the meeting chat and its conversation, then closes the screen.
		showDialog(getString(R.string.confirm_exit), null, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DamiInfo.exitMeeting(mTribe.id, new SimpleResponseListener(mContext, R.string.request_internet_now) {

					@Override
					public void onSuccess(Object t) {
						BaseNetBean data = (BaseNetBean) t;
						if (data.state != null && data.state.code == 0) {
							showToast(R.string.exit_meeting_success);
							shouldRefreshPreviousInterface = true;
							MeetingAlarmHelper.cancelMeetingAlarm(mContext,mTribe);
							sendBroadcast(ActionHolder.getIntent(mTribe.id,
									"com.ralnetia.guiren.intent.action.ACTION_QUIT_MEETING"));
							ConversationHelper.deleteTribeChatAndUpadteConversation(mContext,mTribe.id);
							finish();
						} else {
							otherCondition(data.state, MeetingMemberActivity.this);
						}
					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ab_share:// 邀请
			// The invite action opens ShareActivity directly with type 1.
			startActivity(ShareActivity.getIntent(mContext, 1, mTribe.id));
			break;
		default:
			break;
		}
	}
	private void showInviteDialog() {
		showMutiDialog(null, getResources().getStringArray(R.array.invite_meeting),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Menu index 0, 1 and 2 map to share types 1, 2 and 3. Any other index
						// keeps the default of 1.
						int type = 1;
						switch (which) {
						case 0: {
							type = 1;
							break;
						}
						case 1: {
							type = 2;
							break;
						}
						case 2: {
							type = 3;
							break;
						}
						default:
							break;
						}
						startActivity(ShareActivity.getIntent(mContext, type, mTribe.id));
					}
				});
	}

}
