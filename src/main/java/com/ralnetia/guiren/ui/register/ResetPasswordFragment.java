/*
 * Reuses the register form of AbstarctRegisterFragment for a password reset. It hides the
 * agreement and register texts, relabels the password field and the confirm button, and handles
 * only the confirm button's click itself, leaving every other click to the base class.
 */
package com.ralnetia.guiren.ui.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;

/**
 * 忘记密码: a new login password for the phone, confirmed by an SMS code. On success the phone
 * goes back to the caller under "phone".
 */
public class ResetPasswordFragment extends AbstarctRegisterFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		tvAgreeGuiren.setVisibility(View.GONE);
		view.findViewById(R.id.tv_register_info).setVisibility(View.GONE);
		etPassword.setHint(R.string.new_password);
		btnConfirm.setText(R.string.confirm);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			confirm();
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	private void confirm() {
		// The checks stop at the first one that fails, in this order: phone, then verification
		// code, then password.
		if (!confirmPhone() || !confirmVerifyCode() || !confirmPassword())
			return;
		// Read once and kept final, so the callback returns the phone that was sent with the
		// request even if the field changes meanwhile.
		final String phone = etPhone.getText().toString();
		DamiInfo.resetPassword(phone, etPassword.getText().toString(),
				etVeryfication.getText().toString(),
				new SimpleResponseListener(getActivity(),
						R.string.request_internet_now) {
					@Override
					public void onSuccess(Object response) {
						BaseNetBean data = (BaseNetBean) response;
						// Only code 0 closes the screen with RESULT_OK. Any other state goes to
						// otherCondition and leaves the form open for another try.
						if (data.state != null && data.state.code == 0) {
							showToast(R.string.set_success);
							Intent intent = new Intent();
							intent.putExtra("phone", phone);
							getActivity().setResult(Activity.RESULT_OK, intent);
							getActivity().finish();
						} else {
							otherCondition(data.state, getActivity());
						}
					}
				});
	}
}
