/*
 * Signs a user in by phone and password or through a third-party platform, and starts the
 * registration, bind and forgotten-password screens these need. Both paths wait on a
 * SimpleResponseListener. A good answer ends in onLogin, which saves the login, opens profile
 * editing or broadcasts the login action, and finishes with RESULT_OK. A known third-party account
 * that lacks a phone or password goes to a bind screen, and an unknown one to registration; their
 * results come back in onActivityResult. mThirdParty keeps the third-party account between
 * thirdPartyLogin and the register result, and is cleared when normal registration starts.
 */
package com.ralnetia.guiren.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ralnetia.guiren.DamiCommon;
import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.bean.net.UserResult;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.support.FragmentHelper;
import com.ralnetia.guiren.ui.personal.profile.EditProfileActivity;
import com.ralnetia.guiren.ui.register.AbstarctRegisterFragment;
import com.ralnetia.guiren.ui.register.BindPhoneActivity;
import com.ralnetia.guiren.ui.register.BindPhoneFragment;
import com.ralnetia.guiren.ui.register.RegisterStepActivity;
import com.ralnetia.guiren.ui.register.ThirdPartyElementHolder;
import com.ralnetia.guiren.utils.ViewUtils;
import com.thirdparty.signin.ThirdPartySignIn;

/**
 * 登录: phone and password, or a third-party account; from here registration and the forgotten
 * password. Returns RESULT_OK once a login is saved. Type 3 (TYPE_RE_BIND_PHONE) instead binds a
 * new phone to the signed-in user, saves him and returns RESULT_OK.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes that onActivityResult tells apart.
	 */
	private static final int REQUEST_REGISTER = 1;
	private static final int REQUEST_BIND = 2;
	private static final int REQUEST_FORGET_PASSWORD = 3;
	/** thirdPartyLogin: no account has that third-party id yet */
	private static final int CODE_NOT_KNOWN = 2;

	private EditText etPhone;
	private EditText etPassword;
	/** the third-party account being signed in with */
	private ThirdPartyElementHolder mThirdParty;

	public static Intent getIntent(Context context, int type, User user) {
		Intent intent = new Intent(context, RegisterActivity.class);
		intent.putExtra(AbstarctRegisterFragment.KEY_TYPE, type);
		intent.putExtra(AbstarctRegisterFragment.KEY_USER, user);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no type extra, TYPE_REGISTER applies, which shows the login form.
		int type = getIntent().getIntExtra(AbstarctRegisterFragment.KEY_TYPE,
				AbstarctRegisterFragment.TYPE_REGISTER);
		initTitleBar();
		// Returns before the login form is set, so etPhone and etPassword stay null in this mode
		// and only the fragment in R.id.content is shown.
		if (type == AbstarctRegisterFragment.TYPE_RE_BIND_PHONE) {
			// no holder: the fragment binds the phone of the login and saves it
			mTitleBar.setLogo(R.drawable.titlebar_back);
			mTitleBar.setTitleText(R.string.re_bind_phone);
			FragmentHelper.replaceFragment(R.id.content, getSupportFragmentManager(),
					BindPhoneFragment.class, BindPhoneFragment.getBundle(null));
			return;
		}
		mTitleBar.setTitleText(R.string.login);
		setAbContentView(R.layout.activity_login);
		etPhone = ViewUtils.findViewById(this, R.id.et_username);
		etPassword = ViewUtils.findViewById(this, R.id.et_password);
		int[] ids = { R.id.bt_login, R.id.btn_clear_login_name, R.id.tv_forget_password,
				R.id.tv_register, R.id.btn_qq_login, R.id.btn_weixin_login, R.id.btn_weibo_login };
		// Each id listed must exist in activity_login, and each click is routed by the switch in
		// onClick.
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_login:
			// Only emptiness is checked here; the phone and password are sent as typed, untrimmed.
			if (TextUtils.isEmpty(etPhone.getText())) {
				showToast(R.string.phone_can_not_be_empty);
			} else if (TextUtils.isEmpty(etPassword.getText())) {
				showToast(R.string.please_input_password);
			} else {
				login(etPhone.getText().toString(), etPassword.getText().toString());
			}
			break;
		case R.id.btn_clear_login_name:
			etPhone.setText("");
			break;
		case R.id.tv_forget_password:
			startActivityForResult(BindPhoneActivity.getIntent(mContext,
					BindPhoneActivity.TYPE_FORGET_PASSWORD), REQUEST_FORGET_PASSWORD);
			break;
		case R.id.tv_register:
			// Clearing it makes a later REQUEST_REGISTER result without a phone do nothing, rather
			// than retry an old third-party login.
			mThirdParty = null;
			startActivityForResult(RegisterStepActivity.getIntent(mContext,
					RegisterStepActivity.TYPE_NORMAL_REGISTER), REQUEST_REGISTER);
			break;
		case R.id.btn_qq_login:
			authorize(ThirdPartySignIn.PLATFORM_QQ);
			break;
		case R.id.btn_weixin_login:
			authorize(ThirdPartySignIn.PLATFORM_WEIXIN);
			break;
		case R.id.btn_weibo_login:
			authorize(ThirdPartySignIn.PLATFORM_WEIBO);
			break;
		}
	}

	private void login(String phone, String password) {
		DamiInfo.login(phone, password, new SimpleResponseListener(mContext, R.string.loading_login) {
			@Override
			public void onSuccess(Object response) {
				UserResult data = (UserResult) response;
				// Success needs state code 0 and a user; anything else, a null state included,
				// goes to otherCondition.
				if (data.state != null && data.state.code == 0 && data.data != null) {
					onLogin(data.data);
				} else {
					otherCondition(data.state, RegisterActivity.this);
				}
			}
		});
	}

	private void authorize(String platform) {
		ThirdPartySignIn.authorize(platform, new ThirdPartySignIn.Callback() {
			@Override
			public void onComplete(String platform, String id, String name, String head) {
				ThirdPartyElementHolder holder = new ThirdPartyElementHolder();
				holder.thirdPartyId = id;
				holder.type = platform;
				holder.thirdName = name;
				holder.thirdHead = head;
				// Kept in the field so onActivityResult can call thirdPartyLogin again after
				// registration.
				mThirdParty = holder;
				thirdPartyLogin();
			}
		});
	}

	/**
	 * The server knows the account: signed in, unless it still lacks a phone or a password. It
	 * does not: registration, where the account may also be bound to an existing phone.
	 */
	private void thirdPartyLogin() {
		// Copied into a final local so the callback works with this request's account even if the
		// field changes meanwhile.
		final ThirdPartyElementHolder holder = mThirdParty;
		DamiInfo.thirdPartyLogin(holder.thirdPartyId, holder.type, holder.thirdName,
				holder.thirdHead, new SimpleResponseListener(mContext, R.string.loading_login) {
					@Override
					public void onSuccess(Object response) {
						UserResult data = (UserResult) response;
						if (data.state != null && data.state.code == 0 && data.data != null) {
							User user = data.data;
							// A new holder carries the server's user plus the platform name and
							// head to the bind screen; the third-party id is not passed on.
							ThirdPartyElementHolder known = new ThirdPartyElementHolder();
							known.user = user;
							known.thirdName = holder.thirdName;
							known.thirdHead = holder.thirdHead;
							// An empty phone takes precedence: a user with neither a phone nor a
							// password goes to the plain bind first.
							if (TextUtils.isEmpty(user.phone)) {
								startActivityForResult(BindPhoneActivity.getIntent(mContext, known),
										REQUEST_BIND);
							} else if ("setpassword".equals(user.nextpage)) {
								startActivityForResult(BindPhoneActivity.getIntent(mContext, known,
										BindPhoneActivity.TYPE_ADD_PASSWORD), REQUEST_BIND);
							} else {
								onLogin(user);
							}
						} else if (data.state != null && data.state.code == CODE_NOT_KNOWN) {
							startActivityForResult(RegisterStepActivity.getIntent(mContext, holder),
									REQUEST_REGISTER);
						} else {
							otherCondition(data.state, RegisterActivity.this);
						}
					}
				});
	}

	/**
	 * Saves the login; a new user first finishes his profile, which tells of the login itself.
	 */
	private void onLogin(User user) {
		DamiCommon.saveLoginResult(mContext, user);
		// completeinfo sends a new user to the profile editor and skips the broadcast; either way
		// this screen closes with RESULT_OK.
		if ("completeinfo".equals(user.nextpage)) {
			startActivity(EditProfileActivity.getIntent(mContext));
		} else {
			sendBroadcast(new Intent("com.guiren.intent.action.LOGIN_SUCCESS_ACTION"));
		}
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_REGISTER:
			if (resultCode != RESULT_OK)
				break;
			// A phone in the result means a normal registration, and its phone and password sign
			// in directly.
			if (data != null && data.getStringExtra("phone") != null) {
				login(data.getStringExtra("phone"), data.getStringExtra("password"));
			} else if (mThirdParty != null) {
				// the third-party account was bound to an existing phone: known now
				thirdPartyLogin();
			}
			break;
		case REQUEST_BIND:
			// the bind screens have saved the login
			if (resultCode == AbstarctRegisterFragment.RESULT_FINISH_PROFILE) {
				startActivity(EditProfileActivity.getIntent(mContext));
			}
			if (resultCode == RESULT_OK
					|| resultCode == AbstarctRegisterFragment.RESULT_FINISH_PROFILE) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		case REQUEST_FORGET_PASSWORD:
			// Refills only the phone and clears the password, so the new password must be typed.
			if (resultCode == RESULT_OK && data != null) {
				etPhone.setText(data.getStringExtra("phone"));
				etPassword.setText("");
			}
			break;
		}
	}
}
