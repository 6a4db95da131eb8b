package com.ralnetia.guiren.ui.meeting.create;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.ui.fragment.BaseFragment;
import com.ralnetia.guiren.ui.share.ShareActivity;
import com.ralnetia.guiren.utils.ImageLoaderUtils;
import com.ralnetia.guiren.utils.MyTextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks the guests of a meeting, each with an introduction (layout fragment_invite_guest). The
 * guests' uids go out comma-joined (createUids), their introductions as a JSON array in the same
 * order (createIntros).
 */
public class InviteGuestFragment extends BaseFragment implements View.OnClickListener {

	private static final int REQUEST_PICK_USERS = 21;

	private LinearLayout layoutGuests;
	private List<User> mUsers = new ArrayList<User>();
	/** uid -> the typed introduction, kept across rebuilding the rows */
	private Map<String, String> mIntros = new HashMap<String, String>();

	@Override
	public void addChildView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_invite_guest, container, false);
		container.addView(view);
		layoutGuests = (LinearLayout) view.findViewById(R.id.layout_invite_guest);
		view.findViewById(R.id.btn_invite).setOnClickListener(this);
		bindGuests();
	}

	/**
	 * Adds the users that are not guests yet.
	 */
	public void addUserList(List<User> users) {
		if (users != null) {
			for (User user : users) {
				if (indexOf(user.uid) < 0) {
					mUsers.add(user);
				}
			}
		}
		bindGuests();
	}

	private int indexOf(String uid) {
		for (int i = 0; i < mUsers.size(); i++) {
			if (mUsers.get(i).uid != null && mUsers.get(i).uid.equals(uid)) {
				return i;
			}
		}
		return -1;
	}

	private void bindGuests() {
		if (layoutGuests == null) {
			return;
		}
		layoutGuests.removeAllViews();
		for (final User user : mUsers) {
			View row = mInflater.inflate(R.layout.item_invite_guest, layoutGuests, false);
			ImageLoaderUtils.displayImage(user.headsmall, (ImageView) row.findViewById(R.id.iv_header),
					R.drawable.default_pic);
			((TextView) row.findViewById(R.id.tv_name)).setText(user.realname);
			EditText etIntro = (EditText) row.findViewById(R.id.et_content);
			String intro = mIntros.get(user.uid);
			etIntro.setText(intro == null ? "" : intro);
			etIntro.addTextChangedListener(new MyTextUtils.SoftTextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					mIntros.put(user.uid, s.toString());
				}
			});
			View delete = row.findViewById(R.id.iv_delete);
			delete.setTag(user);
			delete.setOnClickListener(this);
			layoutGuests.addView(row);
		}
	}

	/** The guests' uids, comma-joined. */
	public String createUids() {
		StringBuilder sb = new StringBuilder();
		for (User user : mUsers) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(user.uid);
		}
		return sb.toString();
	}

	/** The guests' introductions as a JSON array, in the order of createUids. */
	public String createIntros() {
		List<String> intros = new ArrayList<String>();
		for (User user : mUsers) {
			String intro = mIntros.get(user.uid);
			intros.add(intro == null ? "" : intro);
		}
		return new Gson().toJson(intros);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_invite:
			startActivityForResult(ShareActivity.getIntent(mContext, 5, new ArrayList<User>(mUsers)),
					REQUEST_PICK_USERS);
			break;
		case R.id.iv_delete:
			User user = (User) v.getTag();
			mUsers.remove(user);
			mIntros.remove(user.uid);
			bindGuests();
			break;
		}
	}

	/**
	 * The picker gives back the whole selection under "userlist"; it replaces the guests, and
	 * the introductions typed for those who stay are kept.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PICK_USERS && resultCode == Activity.RESULT_OK && data != null) {
			List<User> users = (List<User>) data.getSerializableExtra("userlist");
			mUsers.clear();
			addUserList(users);
		}
	}
}
