/*
 * Shows a card for the User passed in the user extra and lets the viewer ask the server to send
 * that user an SMS invite. onCreate finishes at once when the extra is missing; otherwise it fills
 * the header, name, phone and info text. The invite button first calls User.checkCanInvite with
 * the saved login and calls invite only when that returns true. invite is static and works from
 * any Context.
 */
package com.ralnetia.guiren.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralnetia.guiren.DamiCommon;
import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.support.view.HeadView;

/**
 * The card of a followed contact who is not on guiren yet (isguirenuser 0): name, phone and a
 * button that invites him by SMS.
 */
public class FakeProfileActivity extends BaseActivity {

	private User mUser;

	public static Intent getIntent(Context context, User user) {
		Intent intent = new Intent(context, FakeProfileActivity.class);
		intent.putExtra("user", user);
		return intent;
	}

	/**
	 * Asks the server to send an invite SMS to the phone.
	 */
	public static void invite(final Context context, String phone, String realname) {
		// The request body is the phone with every run of spaces removed, then a comma, then the
		// name: phone "12 34" and name X give "1234,X".
		DamiInfo.batchInviteContactUser(phone.replaceAll(" +", "") + "," + realname,
				new SimpleResponseListener(context, R.string.request_internet_now) {
					@Override
					public void onSuccess(Object o) {
						BaseNetBean data = (BaseNetBean) o;
						// Only code 0 counts as sent; a null state or any other code goes to
						// otherCondition with the context passed in.
						if (data.state != null && data.state.code == 0) {
							showToast(R.string.send_invite_success);
						} else {
							otherCondition(data.state, context);
						}
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUser = (User) getIntent().getSerializableExtra("user");
		// With no user there is nothing to show; finishing here skips building the views.
		if (mUser == null) {
			finish();
			return;
		}
		initTitleBar();
		setAbContentView(R.layout.activity_fake_profile);
		HeadView headView = (HeadView) findViewById(R.id.layout_header_mvp);
		headView.setImage(mUser.headsmall);
		((TextView) findViewById(R.id.tv_name)).setText(User.getUserName(mUser));
		((TextView) findViewById(R.id.tv_phone)).setText(mUser.phone);
		((TextView) findViewById(R.id.tv_fake_info)).setText(getString(R.string.friend_not_in_guiren,
				User.getUserName(mUser)));
		findViewById(R.id.btn_invite).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (User.checkCanInvite(DamiCommon.getLoginResult(mContext),
						FakeProfileActivity.this)) {
					invite(mContext, mUser.phone, mUser.realname);
				}
			}
		});
	}

	/**
	 * Every initTitleBar call here also sets the back logo and the title text; super still makes
	 * the back area go back.
	 */
	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setLogo(R.drawable.titlebar_back);
		mTitleBar.setTitleText(R.string.his_profile);
	}
}
