/*
 * Asks for the current pay password and returns it encoded to the caller under the password extra
 * with RESULT_OK. The isverify argument decides whether the sixth digit is first checked by the
 * server or finishes the screen at once. A title-bar menu leads to the change and forgot flows,
 * which open as new PasswordActivity screens.
 */
package com.ralnetia.guiren.ui.pay.password;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.ui.pay.PayUtil;

public class VerifyPasswordFragment extends AbstractPasswordFragment {

	/**
	 * Defaults to false, so without arguments the password is returned without a server check.
	 */
	private boolean isVerify = false;// 是否是需要从网络验证

	@Override
	public void addChildView(LayoutInflater inflater, ViewGroup container) {
		super.addChildView(inflater, container);
		mTitleBar.setTitleText(R.string.verify_password);
		// Given the id ab_more so the shared onClick can tell it apart.
		View view = mTitleBar.addRightButtonView(R.drawable.titlebar_more_dot);
		view.setId(R.id.ab_more);
		view.setOnClickListener(this);
		tvPasswordInfo.setText(R.string.please_input_password);
		// No confirm button: reaching six digits submits on its own.
		btnConfirm.setVisibility(View.GONE);

		Bundle bundle = getArguments();
		if (bundle != null) {
			isVerify = bundle.getBoolean("isverify");
		}
	}

	@Override
	protected void onNumClick() {
		// Fires only at exactly six; for example the fifth digit does nothing.
		if (passwordView.length() == 6) {
			if (isVerify) {
				verify();
			} else {
				finishVerify();
			}
		}
	}

	private void verify() {
		DamiInfo.verifyPassword(
				PayUtil.encodePassword(passwordView.getPassword()),
				new SimpleResponseListener(mContext, R.string.request_internet_now) {

					@Override
					public void onSuccess(Object o) {
						BaseNetBean data = (BaseNetBean) o;
						if(data.state!=null && data.state.code==0){
							finishVerify();
						
						}else{
							// On failure the display is not cleared and the screen stays open.
							otherCondition(data.state, VerifyPasswordFragment.this.getActivity());
						}
					}
				});
	}

	private void finishVerify() {
		Intent intent = new Intent();
		// Read again from the display, so the display must not be cleared before this runs.
		intent.putExtra("password",
				PayUtil.encodePassword(passwordView.getPassword()));
		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();
	}

	/**
	 * Builds the arguments for PasswordActivity.getIntent with STATE_VERIFY_PASSWORD; true
	 * requests the server check.
	 */
	public static Bundle getBundle(
			boolean isVerify) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("isverify", isVerify);
		return bundle;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ab_more:
			showPasswordChoiceDialog();
			break;

		default:
			break;
		}
	}

	private void showPasswordChoiceDialog() {
		getBaseActivity().showMutiDialog(
				null,
				new String[] { getString(R.string.modify_password),
						getString(R.string.login_forget_pwd_ask) },
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The index follows the array order: 0 is change, any other item is
						// forgot.
						if (which == 0) { // 修改密码
							// Started without a request code, so this screen gets no result back
							// and stays open beneath.
							startActivity(PasswordActivity.getIntent(mContext,
									null,
									PasswordActivity.STATE_ALTER_PASSWORD));
						} else { // 忘记密码
							startActivity(PasswordActivity.getIntent(mContext,
									null,
									PasswordActivity.STATE_FORGOT_PASSWORD));
						}
					}
				});
	}

}
