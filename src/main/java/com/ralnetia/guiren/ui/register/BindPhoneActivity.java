/*
 * Hosts one fragment, chosen by the "type" extra, that resets a password, binds a phone or sets a
 * password. The bind and set-password paths receive a bundle built from the third-party holder in
 * the "third_party" extra. The static getIntent methods write both extras. Back finishes the
 * activity.
 */
package com.ralnetia.guiren.ui.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.support.FragmentHelper;
import com.ralnetia.guiren.ui.activity.BaseActivity;

public class BindPhoneActivity extends BaseActivity {

	public static final int TYPE_FORGET_PASSWORD = 0;
	public static final int TYPE_BINDPHONE = 1;
	public static final int TYPE_ADD_PASSWORD = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing type defaults to bind phone; an unrecognised value adds no fragment and sets
		// no title.
		int type = getIntent().getIntExtra("type", TYPE_BINDPHONE);
		initTitleBar();
		mTitleBar.setLogo(R.drawable.titlebar_back);
		if (type == TYPE_FORGET_PASSWORD) {
			// 修改密码
			mTitleBar.setTitleText(R.string.modify);
			FragmentHelper.replaceFragment(R.id.content,
					getSupportFragmentManager(), ResetPasswordFragment.class);
		} else if (type == TYPE_BINDPHONE) {
			Bundle bundle = BindPhoneFragment.getBundle(BindPhoneFragment
					.getThirdPartyHolder(getIntent()));
			mTitleBar.setTitleText(R.string.bind_phone);
			FragmentHelper.replaceFragment(R.id.content,
					getSupportFragmentManager(), BindPhoneFragment.class,
					bundle);
		} else if (type == TYPE_ADD_PASSWORD) {
			Bundle bundle = BindPhoneFragment.getBundle(BindPhoneFragment
					.getThirdPartyHolder(getIntent()));
			mTitleBar.setTitleText(R.string.set_password);
			FragmentHelper.replaceFragment(R.id.content,
					getSupportFragmentManager(), SetPasswordFragment.class,
					bundle);
		}
	}

	/**
	 * Passes a null holder, which the reset-password path never reads.
	 */
	public static Intent getIntent(Context context, int type) {
		return getIntent(context, null, type);
	}

	public static Intent getIntent(Context context, ThirdPartyElementHolder ele) {
		return getIntent(context, ele, TYPE_BINDPHONE);
	}

	public static Intent getIntent(Context context, ThirdPartyElementHolder ele,
			int type) {
		Intent intent = new Intent(context, BindPhoneActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("third_party", ele);
		return intent;
	}

	@Override
	public void onBackPressed() {
		finish();
	}

}
