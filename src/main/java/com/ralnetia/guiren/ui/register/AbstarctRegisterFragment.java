/*
 * Drives a phone verification form: phone number with a selectable country code, an SMS code, a
 * password with a show/hide toggle, and an agreement checkbox whose middle text links to the user
 * agreement. Tapping send issues the SMS request through DamiInfo and starts a 60-second countdown
 * on a background thread. That thread posts each tick to a Handler on the main thread, so only the
 * main thread touches the button. A server error, failure or timeout ends the countdown and
 * re-enables the button. Subclasses call the package-private confirm checks to validate fields
 * before acting.
 */
package com.ralnetia.guiren.ui.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.bean.net.VerificationResult;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.support.link.WeiboTextUrlSpan;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.ui.activity.CountryCodeActivity;
import com.ralnetia.guiren.ui.activity.UserProtocalActivity;
import com.ralnetia.guiren.utils.MyTextUtils;
import com.ralnetia.guiren.utils.ViewUtils;

public abstract class AbstarctRegisterFragment extends Fragment implements
		OnClickListener {

	protected View rootView;
	protected EditText etPhone;
	protected EditText etPassword;
	protected EditText etVeryfication;
	protected TextView tvCountryCode;
	protected TextView tvSelectCountry;
	protected Button btnSendVeryfication;
	protected ImageButton btnEye;
	protected TextView tvAgreeGuiren;
	protected Button btnConfirm;

	public static final int RESULT_FINISH_PROFILE = 12;
	public static final String KEY_TYPE = "type";
	public static final String KEY_USER = "user";
	/** 注册 */
	public static final int TYPE_REGISTER = 0;
	/** 忘记密码 */
	public static final int TYPE_FORGET_PASSWORD = 1;
	/** 绑定手机号 */
	public static final int TYPE_BIND_PHONE = 2;
	/** 重新绑定手机号 */
	public static final int TYPE_RE_BIND_PHONE = 3;
	private int type;
	/**
	 * Country code sent with SMS requests; it starts as "86" and is replaced by the code returned
	 * from the country picker.
	 */
	private String countryCode = "86";
	private boolean isChecked = false;
	/**
	 * Flipped by the eye button; true means the password field is masked.
	 */
	private boolean isShowPswd = true;
	/**
	 * Volatile because the countdown thread reads it while the main thread writes it; false stops
	 * a running countdown at its next loop check.
	 */
	private volatile boolean isCountDown = false;
	/** The countdown that currently owns the button; older ones stop when they see another. */
	private volatile CountDownRunnable mCountDown;
	/**
	 * Created in onActivityCreated; sendMessage dereferences it, so it must exist before any
	 * countdown starts.
	 */
	private Handler mHandler;
	private User mLogin;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls so field contents survive;
		// removeFromParent detaches it from its old container before it is returned again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_register_step_third,
					null);
			initView(rootView);
		}
		ViewUtils.removeFromParent(rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setUpHandler();
	}

	private void initView(View view) {
		etPhone = ViewUtils.findViewById(view, R.id.et_input_phone);
		etVeryfication = ViewUtils.findViewById(view,
				R.id.et_input_veryfication_code);
		btnConfirm = ViewUtils.findViewById(view, R.id.btn_confirm);
		btnConfirm.setOnClickListener(this);
		etPassword = ViewUtils.findViewById(view, R.id.et_input_password);
		btnSendVeryfication = ViewUtils.findViewById(view,
				R.id.btn_send_veryfication);
		btnSendVeryfication.setOnClickListener(this);
		tvSelectCountry = ViewUtils.findViewById(view, R.id.tv_select_country);
		tvSelectCountry.setOnClickListener(this);
		btnEye = ViewUtils.findViewById(view, R.id.btn_pswd_eye);
		btnEye.setOnClickListener(this);
		tvCountryCode = ViewUtils.findViewById(view, R.id.tv_country_num);
		tvAgreeGuiren = ViewUtils.findViewById(view, R.id.tv_agree_guiren);
		tvAgreeGuiren.setOnClickListener(this);
		setAgreeGuirenChecked(true);
		setAgreeGuirenText();
		tvCountryCode.setText(countryCode);
		etPhone.addTextChangedListener(new ViewUtils.SimpleWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The send button is visible only while the phone field has text.
				if (s.length() > 0)
					btnSendVeryfication.setVisibility(View.VISIBLE);
				else
					btnSendVeryfication.setVisibility(View.GONE);
			}

		});
	}

	private void setAgreeGuirenText() {
		// Example: for a 12-character text the clickable span covers indexes 3 to 10 exclusive, so
		// the first 3 and last 2 characters stay plain.
		SpannableString ss = SpannableString.valueOf(tvAgreeGuiren.getText());
		ss.setSpan(new MyClickSpan(), 3, ss.length() - 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvAgreeGuiren.setOnTouchListener(MyTextUtils.mTextOnTouchListener);
		tvAgreeGuiren.setText(ss);
	}

	private void setAgreeGuirenChecked(boolean isChecked) {
		this.isChecked = isChecked;
		// The checkbox state is drawn as the left compound drawable of the text view.
		int drawableRes = this.isChecked ? R.drawable.icon_check_checked
				: R.drawable.icon_check_normal;
		tvAgreeGuiren.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0,
				0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_select_country:
			// Request code 0; onActivityResult reads the chosen code and name.
			startActivityForResult(new Intent(getActivity(),
					CountryCodeActivity.class), 0);
			break;
		case R.id.btn_send_veryfication:
			if (TextUtils.isEmpty(etPhone.getText())) {
				getBaseActivity().showToast(R.string.phone_can_not_be_empty);
			} else
				getSmsCode(etPhone.getText().toString(), countryCode);
			break;
		case R.id.btn_pswd_eye:
			isShowPswd = !isShowPswd;
			// setInputType moves the cursor, so the position is saved here and restored after the
			// type change.
			int selection = etPassword.getSelectionStart();
			if (isShowPswd) {
				btnEye.setImageResource(R.drawable.icon_eye_close);
				// Adding the two constants combines their separate bits, the same as OR.
				etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
						+ InputType.TYPE_CLASS_TEXT);
			} else {
				btnEye.setImageResource(R.drawable.icon_eye_normal);
				etPassword.setInputType(InputType.TYPE_CLASS_TEXT);
			}
			etPassword.setSelection(selection);
			break;
		case R.id.tv_agree_guiren:
			setAgreeGuirenChecked(!isChecked);
			break;
		}
	}

	private BaseActivity getBaseActivity() {
		return ((BaseActivity) getActivity());
	}

	private void getSmsCode(String phone, String countryCode) {
		// Server state code 0 counts as success; a missing state or any other code ends the
		// countdown and is passed to otherCondition with the activity. Each failure path calls
		// endCount so the user can retry at once.
		DamiInfo.getSmsCode(phone, countryCode,
				new SimpleResponseListener(getActivity()) {

					@Override
					public void onSuccess(Object response) {
						VerificationResult data = (VerificationResult) response;
						if (data.state != null && data.state.code == 0) {
							if (data.data != null) {
							}
						} else {
							endCount();
							otherCondition(data.state, getBaseActivity());
						}
					}

					@Override
					public void onFailure(Object response) {
						endCount();
						super.onFailure(response);
					}

					@Override
					public void onTimeOut() {
						endCount();
						super.onTimeOut();
					}
				});
		startCount();
	}

	private void startCount() {
		// Example: the button shows 60 at once, then the thread posts 60, 59 and so on down to 1,
		// a second apart, and after the sixtieth sleep it posts the finish message.
		isCountDown = true;
		btnSendVeryfication.setEnabled(false);
		setCountDownText(60);
		// Replacing mCountDown makes any earlier thread stop at its next loop check rather than
		// keep ticking.
		mCountDown = new CountDownRunnable();
		new Thread(mCountDown).start();
	}

	private void endCount() {
		isCountDown = false;
		btnSendVeryfication.setEnabled(true);
		btnSendVeryfication.setText(R.string.send_verify_code);
	}

	class CountDownRunnable implements Runnable {

		@Override
		public void run() {
			// The finish message is posted only while this runnable is still current, so a stale
			// thread cannot end a newer countdown; clearing isCountDown also ends this loop.
			int time = 60;
			while (isCountDown && mCountDown == this) {
				sendMessage(0, time);
				try {
					// An interrupt is only logged; the tick is still counted.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				--time;
				if (time <= 0 && mCountDown == this) {
					isCountDown = false;
					sendMessage(1, time);
				}
			}
		}
	}

	private void setCountDownText(int num) {
		btnSendVeryfication.setText(String.valueOf(num));
	}

	private void sendMessage(int what, int time) {
		// A what of 0 carries the seconds left in arg1; a what of 1 ends the countdown.
		Message message = mHandler.obtainMessage();
		message.what = what;
		message.arg1 = time;
		message.sendToTarget();
	}

	private void setUpHandler() {
		// The no-argument Handler binds to the looper of the calling thread, here the main thread,
		// so handleMessage may update views.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// a second posted after the countdown was stopped is not shown
				if (msg.what != 0)
					endCount();
				else if (isCountDown)
					setCountDownText(msg.arg1);
			}
		};
	}

	private class MyClickSpan extends WeiboTextUrlSpan {

		public MyClickSpan() {
			super("");
		}

		@Override
		public void updateDrawState(TextPaint tp) {
			// Sets the link text colour to blue_light.
			tp.setColor(getColor(R.color.blue_light));
		}

		@Override
		public void onClick(View widget) {
			startActivity(UserProtocalActivity
					.getIntent(getActivity(), 0));
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code is accepted, though only request 0 is started here; the extras key_code
		// and key_name hold the chosen code and its display name.
		if (resultCode == Activity.RESULT_OK) {
			String code = data.getStringExtra("key_code");
			String name = data.getStringExtra("key_name");
			this.countryCode = code;
			this.tvCountryCode.setText(countryCode);
			this.tvSelectCountry.setText(name);
		}
	}

	/**
	 * Each confirm check shows a toast and returns false on bad input, so callers can stop before
	 * acting.
	 */
	boolean confirmPhone() {
		if (TextUtils.isEmpty(etPhone.getText())) {
			getBaseActivity().showToast(R.string.phone_can_not_be_empty);
			return false;
		}
		return true;
	}

	boolean confirmPassword() {
		String password = etPassword.getText().toString();
		if (!isPasswordFormatCorrect(password)) {
			getBaseActivity().showToast(R.string.password_pattern);
			return false;
		}
		return true;
	}

	/**
	 * A null password fails; otherwise the whole string must match PASSWORD_PATTERN.
	 */
	private boolean isPasswordFormatCorrect(String password) {
		return password != null
				&& MyTextUtils.PASSWORD_PATTERN.matcher(password).matches();
	}

	/**
	 * Returns the checkbox state without showing any toast.
	 */
	boolean confirmAgreeGuiren() {
		return isChecked;
	}
	
	boolean confirmVerifyCode() {
		String veryfication = etVeryfication.getText().toString();
		if (TextUtils.isEmpty(veryfication)) {
			getBaseActivity().showToast(R.string.veryficaion_can_not_be_empty);
			return false;
		}
		return true;
	}

	@Override
	public void onDestroy() {
		// the countdown thread stops with the screen
		isCountDown = false;
		super.onDestroy();
	}
}
