/*
 * Lets a user whose phone comes from a third-party login set a password. The fragment reads a
 * ThirdPartyElementHolder from its arguments, shows the phone with the number highlighted, and
 * asks SmscodeManger, which gets this fragment as its listener, for an SMS code; the countdown
 * callbacks then drive the send button. On confirm it checks the code and password locally and
 * calls DamiInfo.resetPassword. On a zero state code it saves the holder's user as logged in and
 * closes the activity with RESULT_OK; onDestroy ends the countdown.
 */
package com.ralnetia.guiren.ui.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralnetia.guiren.DamiCommon;
import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.support.SmscodeManger;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.utils.MyTextUtils;
import com.ralnetia.guiren.utils.ViewUtils;

import java.io.Serializable;

public class SetPasswordFragment extends Fragment implements
		View.OnClickListener, SmscodeManger.OnCountStatusChangedListener{

	/**
	 * Read from the "third_party" argument; its user supplies the phone and is the account saved
	 * as logged in after success.
	 */
	private ThirdPartyElementHolder dataHolder;
	private String phone;

	private SmscodeManger smscodeManger;
	private TextView tvPhone;
	private View rootView;
	protected Button btnConfirm;
	protected EditText etVeryfication;
	protected EditText etPassword;
	protected Button btnSendVeryfication;
	protected ImageButton btnEye;
	/**
	 * Flipped before use on each eye click, so the first click makes it false and shows the
	 * password as plain text.
	 */
	private boolean isShowPswd = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated only once and kept across view recreation; removeFromParent
		// detaches it from any earlier container so it can be returned again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_set_password, null);
			initView(rootView);
		}
		ViewUtils.removeFromParent(rootView);

		Serializable object = getArguments().getSerializable(
				"third_party");
		if (object != null) {
			dataHolder = (ThirdPartyElementHolder) object;
		}
		// Without a holder, a user or a non-empty phone there is nothing to reset, so the activity
		// is closed, though the view is still returned.
		if (dataHolder == null || (dataHolder.user == null)
				|| TextUtils.isEmpty(dataHolder.user.phone)) {
			// 非法情况
			getActivity().finish();
		} else {

			phone = dataHolder.user.phone;
			// The manager lives with the fragment rather than its view, so it is created once and
			// a running countdown is kept.
			boolean firstCreate = smscodeManger == null;
			if (firstCreate) {
				smscodeManger = new SmscodeManger(SetPasswordFragment.this,
						getBaseActivity());
			}
			tvPhone.setText(getDecoratedText(
					getString(R.string.set_psd_account, phone), phone));
			// Sends the first SMS code automatically only on a fresh creation; a restored state or
			// a recreated view does not resend.
			if (firstCreate && savedInstanceState == null) {
				btnSendVeryfication.performClick();
			}
		}

		return rootView;
	}

	/**
	 * Returns string unchanged unless child occurs in it; otherwise the first occurrence is drawn
	 * opaque black at 18dp. Example: string "phone 123" and child "123" give index 6, so both
	 * spans cover 6 to 9. A null string yields an empty string.
	 */
	private CharSequence getDecoratedText(String string, String child) {
		CharSequence text;
		if (string == null) {
			string = "";
			text = string;
		} else {
			if (child == null) {
				text = string;
			} else {
				int index = string.indexOf(child);
				if (index == -1) {
					text = string;
				} else {
					int childStart = index;
					int childEnd = childStart + child.length();
					SpannableString spannableString = new SpannableString(string);
					spannableString.setSpan(new ForegroundColorSpan(0xff000000),
							childStart, childEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					spannableString
							.setSpan(new AbsoluteSizeSpan(18, true), childStart,
									childEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					text = spannableString;
				}
			}
		}
		return text;
	}

	
	private void initView(View contentView) {
		etVeryfication = (EditText) ViewUtils.findViewById(contentView,
				R.id.et_input_veryfication_code);
		btnConfirm = (Button) ViewUtils.findViewById(contentView,
				R.id.btn_confirm);
		btnConfirm.setOnClickListener(this);
		etPassword = (EditText) ViewUtils.findViewById(contentView,
				R.id.et_input_password);
		btnSendVeryfication = (Button) ViewUtils.findViewById(contentView,
				R.id.btn_send_veryfication);
		btnSendVeryfication.setOnClickListener(this);

		btnEye = (ImageButton) ViewUtils.findViewById(contentView,
				R.id.btn_pswd_eye);
		btnEye.setOnClickListener(this);
		tvPhone = (TextView) ViewUtils.findViewById(contentView, R.id.tv_phone);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			confirm();
			break;
		case R.id.btn_send_veryfication:
			smscodeManger.getSmsCode(phone, "86");
			break;
		case R.id.btn_pswd_eye:
			isShowPswd = !isShowPswd;
			// Changing the input type can reset the cursor, so its position is read first and
			// restored afterwards.
			int selecttion = etPassword.getSelectionStart();
			if (isShowPswd) {
				btnEye.setImageResource(R.drawable.icon_eye_close);
				etPassword.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}else{
				btnEye.setImageResource(R.drawable.icon_eye_normal);
				etPassword.setInputType(InputType.TYPE_CLASS_TEXT);
			}
			etPassword.setSelection(selecttion);
			break;
		}
	}
	
	private BaseActivity getBaseActivity(){
		return (BaseActivity) getActivity();
	}

	
	@Override
	public void onCountDown(int nowSecond) {
		setCountDownText(nowSecond);
	}

	@Override
	public void onCountDownStop() {
		btnSendVeryfication.setEnabled(true);
		btnSendVeryfication.setText(R.string.send_verify_code);
	}

	/**
	 * Shows 60 at once, before any tick reaches onCountDown; the button stays disabled until
	 * onCountDownStop.
	 */
	@Override
	public void onCountDownStart() {
		btnSendVeryfication.setEnabled(false);
		setCountDownText(60);
	}
	
	private void setCountDownText(int time){
		btnSendVeryfication.setText(String.valueOf(time));
	}

	private void confirm() {
		// The && short-circuits, so the password is not checked while the code check fails.
		if (confirmVerifyCode() && confirmPassword()) {

			DamiInfo.resetPassword(phone, etPassword.getText().toString(),
					etVeryfication.getText().toString(),
					new SimpleResponseListener(getActivity(),
							R.string.request_internet_now) {
						@Override
						public void onSuccess(Object t) {
							BaseNetBean data = (BaseNetBean) t;
							// Only state code 0 counts as success; anything else, including a
							// missing state, goes to otherCondition.
							if (data.state != null && data.state.code == 0) {

								showToast(R.string.set_success);

								// Saves the holder's user as the logged-in account, broadcasts the
								// login action and reports RESULT_OK to the caller before closing.
								DamiCommon.saveLoginResult(SetPasswordFragment.this.getActivity(),
										dataHolder.user);
								SetPasswordFragment.this.getActivity()
										.sendBroadcast(
												new Intent(
														"com.guiren.intent.action.LOGIN_SUCCESS_ACTION"));
								SetPasswordFragment.this.getActivity().setResult(Activity.RESULT_OK);
								SetPasswordFragment.this.getActivity().finish();
							} else {
								otherCondition(data.state, SetPasswordFragment.this.getActivity());
							}
						}
					});
		}
	}

	boolean confirmVerifyCode() {
		String code = etVeryfication.getText().toString();

		return MyTextUtils.confirmVerifyCode(code, getBaseActivity());

	}

	boolean confirmPassword() {
		String newPassword = etPassword.getText().toString();

		return MyTextUtils.confirmPassword(newPassword, getBaseActivity());

	}

	@Override
	public void onDestroy() {
		// the countdown thread stops with the screen
		if (smscodeManger != null)
			smscodeManger.endCount();
		super.onDestroy();
	}
}
