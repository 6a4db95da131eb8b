/*
 * Lets a meeting manager pick at most one speaker from the meeting's member list and submit that
 * choice. It reuses the member list and rows from MeetingMemberActivity, but replaces its onCreate
 * setup with a toggle-on-tap listener and an OK action. Each row is wrapped with a check icon. The
 * selection lives in singleSpeaker, which both the click listener and getViewCustom read and
 * write. Pressing OK sends the selection through setSpeak.
 */
package com.ralnetia.guiren.ui.meeting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.Tribe;
import com.ralnetia.guiren.bean.TribeMember;
import com.ralnetia.guiren.net.volley.IResponseListener;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.utils.MyUtils;

/**
 * 发言人管理
 */
public class AssignChatActivity extends MeetingMemberActivity {

	/**
	 * The uid of the chosen speaker, or null when none is chosen. It is seeded from the server's
	 * speak flag while rows render, until the user taps a row.
	 */
	private String singleSpeaker;

	/**
	 * Set on the first tap. After that, getViewCustom stops copying a server-flagged speaker into
	 * singleSpeaker, so the user's own choice is not overwritten while scrolling.
	 */
	private boolean speakerPicked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Calls only MemberActivity's setup, so the parent's profile-opening tap, long-press menu
		// and invite action are not installed here.
		super.onCreateOfOldestParent(savedInstanceState);

		mTitleBar.setTitleText(R.string.invite_chat);
		mTitleBar.addRightActionTextView(R.string.ok, R.id.ab_complete, this);

		mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// List positions include header views, so they are shifted to adapter
						// indexes. Taps on headers give a negative pos and are ignored.
						int headerCount = ((ListView) mListView.getRefreshableView()).getHeaderViewsCount();
						int pos = position - headerCount;
						if (pos >= 0) {
							TribeMember member = mAdapter.getItem(pos);
							// Creators and hosts (roles 1 and 2) cannot be picked or unpicked.
							if (isImportantUser(member))
								return;
							String uid = member.uid;
							// Clears the server flag so this row's icon depends only on
							// singleSpeaker from now on.
							member.speak = 0;
							speakerPicked = true;
							// Tapping the current speaker clears the selection. Tapping anyone
							// else replaces it. For example, with A selected, tapping B selects B,
							// and tapping B again leaves no speaker.
							if (TextUtils.equals(uid, singleSpeaker)) {
								/*全取消*/
								singleSpeaker = null;
							} else {
								singleSpeaker = uid;
							}
							mAdapter.notifyDataSetChanged();
						}

					}
				});

		mListView.doPullRefreshing(true, 20);
	}

	public static Intent getIntent(Context context, Tribe meeting) {
		Intent intent = new Intent(context, AssignChatActivity.class);
		intent.putExtra("tribe", meeting);
		return intent;
	}

	@Override
	protected void getDataFromNet(int page, String text, IResponseListener listener) {
		// Same request as the parent, but passes 1 as the second argument where
		// MeetingMemberActivity passes 0.
		DamiInfo.getMeetingUserList(mTribe.id, 1, page, text, listener);
	}

	@Override
	public View getViewCustom(int position, View convertView, ViewGroup arg2) {

		// A new row is the parent's row wrapped by getWrappedView, with the icon at child 0 and
		// the original row at child 1. A recycled row hands child 1 back to the parent to rebind.
		if (convertView == null) {
			convertView = super.getViewCustom(position, null, arg2);
			convertView = getWrappedView(convertView);
		} else {
			super.getViewCustom(position, ((ViewGroup) convertView).getChildAt(1), arg2);
		}

		ImageView ivChecked = (ImageView) ((ViewGroup) convertView).getChildAt(0);
		TribeMember user = mAdapter.getItem(position);

		//防止从上一级获得的发言人重复
		if (!isImportantUser(user) && user.speak == 1) {
			user.speak = 0;
			if (!speakerPicked) {
				singleSpeaker = user.uid;
			}
		}

		// At this point speak can still be 1 only for creators and hosts, so their icon stays on
		// whatever is selected.
		if (TextUtils.equals(user.uid, singleSpeaker) || user.speak == 1)/*设定预发言人*/{
			ivChecked.setImageResource(R.drawable.icon_invite_speaker_on);
		} else {
			ivChecked.setImageResource(R.drawable.icon_invite_speaker_off);
		}

		return convertView;
	}

	// role==2,1的时候是不可以点击的
	private boolean isImportantUser(TribeMember member) {
		if (member != null) {
			return member.role == 2 || member.role == 1;
		}
		return false;
	}

	private View getWrappedView(View convertView) {
		LinearLayout wrappedView = new LinearLayout(mContext);
		wrappedView.setOrientation(LinearLayout.HORIZONTAL);
		wrappedView.setGravity(Gravity.CENTER_VERTICAL);
		ImageView imageView = new ImageView(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = MyUtils.dip2px(mContext, 10);
		params.rightMargin = MyUtils.dip2px(mContext, 10);
		wrappedView.addView(imageView, params);
		wrappedView.addView(convertView);
		wrappedView.setBackgroundResource(R.drawable.selector_btn_shape_white);
		return wrappedView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ab_complete:
			setSpeak();
			break;
		}
	}

	private void setSpeak() {
		// A cleared selection is sent as an empty string instead of null.
		if (singleSpeaker == null) {
			singleSpeaker = "";
		}
		DamiInfo.setSpeak(mTribe.id, singleSpeaker,
				new SimpleResponseListener(mContext, R.string.request_internet_now) {
					@Override
					public void onSuccess(Object t) {
						BaseNetBean netBean = (BaseNetBean) t;
						// A state code of 0 closes the screen. Any other state, including a
						// missing one, goes to otherCondition.
						if (netBean.state != null && netBean.state.code == 0) {
							showToast(R.string.setting_speaker_success);
							AssignChatActivity.this.finish();
						} else {
							otherCondition(netBean.state, AssignChatActivity.this);
						}
					}
				});
	}

}
