/*
 * Hosts one password screen chosen by the integer state extra and passes the optional bundle extra
 * to it as fragment arguments. Callers build the intent with getIntent so both extras use the keys
 * onCreate reads.
 */
package com.ralnetia.guiren.ui.pay.password;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ralnetia.guiren.ui.activity.BaseActivity;

public class PasswordActivity extends BaseActivity {

	public final static int STATE_SET_PASSWORD = 1;
	/**忘记密码*/
	public final static int STATE_FORGOT_PASSWORD = 2;
	/***更改密码**/
	public final static int STATE_ALTER_PASSWORD = 3;
	/**验证密码*/
	public final static int STATE_VERIFY_PASSWORD = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra defaults to 0, which matches no state and ends in the exception below.
		int state = getIntent().getIntExtra("state", 0);
		Fragment fragment = null;
		if (state == STATE_SET_PASSWORD) {
			fragment = new SetPasswordFragment();
		} else if (state == STATE_FORGOT_PASSWORD) {
			fragment = new ForgetPasswordFragment();
		} else if (state == STATE_ALTER_PASSWORD) {
			fragment = new AlterPasswordFragment();
		} else if (state == STATE_VERIFY_PASSWORD) {
			fragment = new VerifyPasswordFragment();
		} else {
			throw new IllegalStateException("state =" + state
					+ " is not supported!");
		}
		// A null bundle leaves the fragment without arguments; VerifyPasswordFragment then keeps
		// isVerify false.
		fragment.setArguments(getIntent().getBundleExtra("bundle"));
		// Replaced into the window's content view, so the fragment fills the activity.
		getSupportFragmentManager().beginTransaction()
				.replace(android.R.id.content, fragment).commit();
	}

	public static Intent getIntent(Context context, Bundle bundle, int state) {
		Intent intent = new Intent(context, PasswordActivity.class);
		intent.putExtra("bundle", bundle);
		intent.putExtra("state", state);
		return intent;
	}
}
