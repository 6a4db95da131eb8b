/*
 * Reuses the whole set-password flow, verification code included, and only replaces the title;
 * super runs first so its title is overwritten here.
 */
package com.ralnetia.guiren.ui.pay.password;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ralnetia.guiren.R;

/***忘记密码,与设置密码很相似*/
public class ForgetPasswordFragment extends SetPasswordFragment {

	@Override
	public void addChildView(LayoutInflater inflater, ViewGroup container) {
		super.addChildView(inflater, container);
		mTitleBar.setTitleText(R.string.forget_pay_password);
	}

}
