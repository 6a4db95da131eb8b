/*
 * Hosts an InviteGuestFragment that invites guests to an existing meeting. getIntent packs the
 * meeting id and the current users as extras, and onCreate reads them into fields and places the
 * fragment in the content view. The fragment reads those fields back through its activity, adds
 * the users to its list, and sends the invitation when the commit button is tapped.
 */
package com.ralnetia.guiren.ui.meeting.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.ui.meeting.create.InviteGuestFragment;

import java.io.Serializable;
import java.util.List;

public class InviteGuestActivity extends BaseActivity {
	String meetingId;
	List<User> userList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		meetingId = getIntent().getStringExtra("id");
		userList = (List<User>) getIntent().getSerializableExtra("userlist");
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new InviteFragment()).commit();
	}

	public static Intent getIntent(Context context, String id, List<User> userList) {
		Intent i = new Intent(context, InviteGuestActivity.class);
		i.putExtra("id", id);
		i.putExtra("userlist", (Serializable) userList);
		return i;
	}

	/**
	 * Must be a public static class so the framework can re-create it. Its getters cast
	 * getActivity(), so it works only inside InviteGuestActivity.
	 */
	public static class InviteFragment extends InviteGuestFragment {

		@Override
		public void addChildView(LayoutInflater inflater, ViewGroup container) {
			super.addChildView(inflater, container);
			addUserList(getUserList());
		}

		@Override
		protected void initTitleBar() {
			super.initTitleBar();
			mTitleBar.setTitleText(R.string.invite_guest);
			mTitleBar.setLogo(R.drawable.titlebar_back);
			// The commit view gets the id ab_more so that onClick can route it to confirm.
			View nextStep = mTitleBar.addRightTextView(R.string.commit);
			nextStep.setId(R.id.ab_more);
			nextStep.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ab_more:
				confirm();
				break;
			}
			// super.onClick still runs for every click, including the commit click.
			super.onClick(v);
		}

		private void confirm() {
			DamiInfo.inviteMeetingGuest(getMeetingId(), createUids(), createIntros(), new SimpleResponseListener(
					mContext, R.string.request_internet_now) {

				@Override
				public void onSuccess(Object o) {
					// The response can arrive after the fragment is detached; getActivity() is
					// then null and nothing is done.
					if (getActivity() == null) {
						return;
					}
					BaseNetBean data = (BaseNetBean) o;
					if (data.state != null && data.state.code == 0) {
						getActivity().finish();
					} else {
						otherCondition(data.state, getActivity());
					}

				}
			});
		}

		public String getMeetingId() {
			return ((InviteGuestActivity) getActivity()).meetingId;
		}

		public List<User> getUserList() {
			return ((InviteGuestActivity) getActivity()).userList;
		}
	}
}
