/*
 * Changes the pay password in two stages, with oldPassword marking which one is active. While it
 * is null, the sixth digit sends the encoded digits for server verification; on success they are
 * kept, the prompt asks for the new password and the confirm button appears. Confirm then sends
 * the encoded old password with the new digits and finishes the activity on a success code. A
 * title-bar action opens the forgot-password flow instead.
 */
package com.ralnetia.guiren.ui.pay.password;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.ui.pay.PayUtil;

/**修改支付密码*/
public class AlterPasswordFragment extends AbstractPasswordFragment {

	/**
	 * Null until the server accepts the current password; kept as plain digits and encoded only
	 * when sent.
	 */
	private String oldPassword;

	@Override
	public void addChildView(LayoutInflater inflater, ViewGroup container) {
		mTitleBar.setTitleText(R.string.modify_pay_password);
		super.addChildView(inflater, container);
		// Hidden for the first stage; verifyPassword shows it again once the old password is
		// accepted.
		btnConfirm.setVisibility(View.GONE);
		tvPasswordInfo.setText(R.string.please_input_old_password);
		mTitleBar.addRightTextView(R.string.login_forget_pwd_ask).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(PasswordActivity.getIntent(mContext, null, PasswordActivity.STATE_FORGOT_PASSWORD));
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			confirm();
			break;
		default:
			break;
		}

	}

	private void confirm(){
		final String newPassword =  passwordView.getPassword();
		DamiInfo.alterPassword(PayUtil.encodePassword(oldPassword), newPassword, new SimpleResponseListener(mContext, R.string.request_internet_now) {
		
			@Override
			public void onSuccess(Object o) {
				BaseNetBean data = (BaseNetBean) o;
				// Code 0 marks success; a missing state or any other code is handed to
				// otherCondition with this activity.
				if(data.state!=null && data.state.code==0){
					showToast(R.string.reset_password_success);
					AlterPasswordFragment.this.getActivity().finish();
				}else{
					otherCondition(data.state, AlterPasswordFragment.this.getActivity());
				}
				
			}
		});
	}

	@Override
	protected void onNumClick() {
		// In stage one the sixth digit triggers verification at once; in stage two the button is
		// enabled only at six, so five digits leaves it disabled.
		if (oldPassword == null && passwordView.length() == 6) {
			verifyPassword(passwordView.getPassword());
		} else if (passwordView.length() < 6) {
			btnConfirm.setEnabled(false);
		} else {
			btnConfirm.setEnabled(true);
		}
	}

	@Override
	protected void onNumDelete() {
		// Disabled on any deletion; onNumClick enables it again once the display is back to six
		// digits.
		btnConfirm.setEnabled(false);
	}

	private void verifyPassword(final String password) {
		DamiInfo.verifyPassword(PayUtil.encodePassword(password),
				new SimpleResponseListener(mContext,R.string.verify_password) {

					@Override
					public void onSuccess(Object o) {
						BaseNetBean data = (BaseNetBean) o;
						if (data.state != null && data.state.code == 0) {
							// Storing the password moves onNumClick into the second stage.
							oldPassword = password;
							tvPasswordInfo
									.setText(R.string.please_input_new_password);
							btnConfirm.setVisibility(View.VISIBLE);
							btnConfirm.setEnabled(false);
						}else{
							otherCondition(data.state, AlterPasswordFragment.this.getActivity());
						}
						// Cleared whether or not verification succeeded, so a failed attempt
						// starts again from an empty display.
						passwordView.clear();
					}
				});
	}

}
