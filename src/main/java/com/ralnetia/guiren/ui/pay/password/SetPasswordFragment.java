/*
 * Sets a new pay password guarded by an SMS verification code. addChildView builds on the shared
 * layout by inflating a phone-and-code stub, fills the phone from the logged-in user and hands
 * countdown callbacks to an SmscodeManger. The send button requests a code and is disabled while
 * the manager counts down; confirm checks the code and a six-digit password before sending both,
 * finishing with RESULT_OK on success. ForgetPasswordFragment reuses this flow unchanged.
 */
package com.ralnetia.guiren.ui.pay.password;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;

import com.ralnetia.guiren.DamiCommon;
import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.support.SmscodeManger;
import com.ralnetia.guiren.utils.ViewUtils;

public class SetPasswordFragment extends AbstractPasswordFragment implements
		SmscodeManger.OnCountStatusChangedListener {

	EditText etPhoneNum;
	EditText etVerifyCode;
	Button btnSendVerifyCode;

	private SmscodeManger smscodeManger;

	@Override
	public void addChildView(LayoutInflater inflater, ViewGroup container) {
		super.addChildView(inflater, container);
		mTitleBar.setTitleText(R.string.set_pay_password);
		// Searched from container rather than a local layout, because super.addChildView has
		// already added the inflated layout to it.
		ViewStub vsPhone = ViewUtils.findViewById(container,
				R.id.vs_password_phone);
		// A ViewStub can be inflated only once, so this method must not run twice on the same view
		// tree.
		View layout = vsPhone.inflate();
		etPhoneNum = ViewUtils.findViewById(layout, R.id.tv_phone_num);
		etVerifyCode = ViewUtils.findViewById(layout, R.id.et_verify_code);
		btnSendVerifyCode = ViewUtils.findViewById(layout,
				R.id.btn_send_veryfication);
		btnSendVerifyCode.setOnClickListener(this);
		// This fragment is the listener, so countdown events come back to onCountDown,
		// onCountDownStart and onCountDownStop.
		smscodeManger = new SmscodeManger(this, getBaseActivity());

		numInputView.hide();
		tvPasswordInfo.setText(R.string.please_input_password);
		setPhoneNum();
	}

	private void setPhoneNum() {
		User user = DamiCommon.getLoginResult(getActivity());
		// Without a logged-in user or a phone number the field stays editable for manual entry.
		if (user != null && !TextUtils.isEmpty(user.phone)) {
			etPhoneNum.setText(user.phone);
			// A known phone is shown read-only.
			etPhoneNum.setEnabled(false);
			etPhoneNum.setOnKeyListener(null);
		}
	}

	/**
	 * Empty on purpose: nothing submits on the sixth digit, the user must press confirm.
	 */
	@Override
	protected void onNumClick() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			confirm();
			break;
		case R.id.btn_send_veryfication:
			String phone = etPhoneNum.getText().toString();

			// The request is skipped when checkIsPhone rejects the text; the country code is fixed
			// to 86.
			if (smscodeManger.checkIsPhone(phone)) {
				smscodeManger.getSmsCode(phone, "86");
			}

			break;

		default:
			break;
		}

	}

	@Override
	public void onCountDown(int remainSeconds) {
		setCountDownText(remainSeconds);
	}

	@Override
	public void onCountDownStop() {
		btnSendVerifyCode.setEnabled(true);
		btnSendVerifyCode.setText(R.string.send_verify_code);
	}

	@Override
	public void onCountDownStart() {
		btnSendVerifyCode.setEnabled(false);
		// Shows 60 straight away; later values arrive through onCountDown.
		setCountDownText(60);
	}

	private void setCountDownText(int num) {
		btnSendVerifyCode.setText(String.valueOf(num));
	}

	private void confirm() {
		String verifyCode = etVerifyCode.getText().toString();
		// Checks run in order: an empty code is reported before the password length, so with both
		// missing only the code prompt shows.
		if (TextUtils.isEmpty(verifyCode)) {
			getBaseActivity().showToast(R.string.please_input_verify_code);
		} else {
			if (passwordView.length() != 6) {
				getBaseActivity().showToast(R.string.please_input_password);
			} else {
				setPassword(verifyCode, passwordView.getPassword());
			}
		}
	}

	/**
	 * Protected so a subclass can replace the request; on success the server's own message is
	 * shown.
	 */
	protected void setPassword(String verifyCode, String password) {
		DamiInfo.setPayPassword(verifyCode, password,
				new SimpleResponseListener(mContext,R.string.request_internet_now) {

					@Override
					public void onSuccess(Object o) {
						 BaseNetBean data = (BaseNetBean) o;
						 if(data.state!=null && data.state.code==0){
							 showToast(data.state.msg);
								// RESULT_OK tells the calling screen that a password is now set.
								SetPasswordFragment.this.getActivity().setResult(Activity.RESULT_OK);
								SetPasswordFragment.this.getActivity().finish();
						 }else{
							 otherCondition(data.state, SetPasswordFragment.this.getActivity());
						 }
					}
		});
	}

	@Override
	public void onDestroy() {
		// the countdown thread stops with the screen
		if (smscodeManger != null)
			smscodeManger.endCount();
		// The count is ended before super.onDestroy so no callback reaches views being torn down.
		super.onDestroy();
	}
}
