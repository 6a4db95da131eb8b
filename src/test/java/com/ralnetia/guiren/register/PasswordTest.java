/*
 * Runs three account flows against the backend's store: resetting a forgotten password by SMS
 * code, binding another phone while signed in, and changing the password from the main menu. The
 * store's user objects are the ones the server changes, so each test checks their fields directly
 * after waiting for the activity to finish. Code requests go through askCode, which returns the
 * code the server issued, so the tests type real and deliberately wrong codes.
 */
package com.ralnetia.guiren.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.DamiCommon;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.ui.activity.MainActivity;
import com.ralnetia.guiren.ui.activity.RegisterActivity;
import com.ralnetia.guiren.ui.personal.ResetPasswordActivity;
import com.ralnetia.guiren.ui.register.AbstarctRegisterFragment;
import com.ralnetia.guiren.ui.register.BindPhoneActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/** The forgotten password, a new phone for the signed-in user, and changing the password. */
public class PasswordTest extends RegisterTestBase {

	/** A new password with an SMS code, then signing in with it. */
	@Test
	public void forgotPassword() throws Exception {
		Store.User u = addUser("孙八", "13300000001", "old123");
		u.industryid = "1";
		RegisterActivity reg = start(RegisterActivity.class, new Intent(DamiApp.getInstance(), RegisterActivity.class));
		click(reg, R.id.tv_forget_password);
		Intent forget = startedForResult(reg);
		BindPhoneActivity act = start(BindPhoneActivity.class, new Intent(forget));
		assertEquals(string(R.string.modify), act.mTitleBar.titleTextBtn.getText().toString());

		String code = askCode(act, "13300000001");
		// The wrong code is whichever of two fixed six-digit strings differs from the real one, so
		// it can never match by chance.
		type(act, R.id.et_input_veryfication_code, code.equals("000000") ? "111111" : "000000");
		type(act, R.id.et_input_password, "new123");
		click(act, R.id.btn_confirm);
		waitForToast("验证码错误");
		type(act, R.id.et_input_veryfication_code, code);
		click(act, R.id.btn_confirm);
		waitForFinish(act);
		// The password changes only after the real code is confirmed.
		assertEquals("new123", u.password);

		// Hands the reset screen's result back to the sign-in screen, which fills the user name
		// field with the phone before the new password is used.
		shadowOf(reg).receiveResult(forget, Activity.RESULT_OK, shadowOf(act).getResultIntent());
		assertEquals("13300000001", text(reg, R.id.et_username));
		type(reg, R.id.et_password, "new123");
		click(reg, R.id.bt_login);
		waitFor(loginIs(u.uid));
	}

	/** The signed-in user binds a new phone (type 3 of the sign-in screen). */
	@Test
	public void rebindPhone() throws Exception {
		Store.User u = addUser("周九", "13300000002", "abc123");
		addUser("吴十", "13300000003", "abc123");
		RegisterActivity act = start(RegisterActivity.class, RegisterActivity.getIntent(DamiApp.getInstance(),
				AbstarctRegisterFragment.TYPE_RE_BIND_PHONE, signIn(u)));
		assertEquals(string(R.string.re_bind_phone), act.mTitleBar.titleTextBtn.getText().toString());
		// another user's phone is refused
		type(act, R.id.et_input_veryfication_code, askCode(act, "13300000003"));
		click(act, R.id.btn_confirm);
		waitForToast("该手机号已被绑定");
		assertFalse(act.isFinishing());

		// A number no user holds is accepted; the store's user and the saved login result both
		// take it.
		type(act, R.id.et_input_veryfication_code, askCode(act, "13300000009"));
		click(act, R.id.btn_confirm);
		waitForFinish(act);
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		assertEquals("13300000009", DamiCommon.getLoginResult(act).phone);
		assertEquals("13300000009", u.phone);
	}

	/** Old password and the new one twice. */
	@Test
	public void changePassword() throws Exception {
		Store.User u = addUser("郑一", "13300000004", "abc123");
		signIn(u);
		MainActivity main = start(MainActivity.class, null);
		click(main.mTitleBar.leftLayout);
		// The tenth menu item is expected to open the password screen, as the next assertion
		// checks.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(9);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(ResetPasswordActivity.class.getName(), open.getComponent().getClassName());
		ResetPasswordActivity act = start(ResetPasswordActivity.class, open);
		// Each row holds the old password, the new one, its repeat and the expected toast: empty
		// old, mismatched repeat, a new password too short for the pattern, and a wrong old one
		// refused by the server.
		String[][] cases = { { "", "new123", "new123", string(R.string.input_can_not_be_empty) },
				{ "abc123", "new123", "new124", string(R.string.password_not_same) },
				{ "abc123", "new", "new", string(R.string.password_pattern) },
				{ "abc999", "new123", "new123", "原密码错误" } };
		for (String[] c : cases) {
			type(act, R.id.et_input_old_password, c[0]);
			type(act, R.id.et_input_new_password, c[1]);
			type(act, R.id.et_input_new_password_again, c[2]);
			// Clears earlier toasts so the wait matches only the toast from this click.
			ShadowToast.reset();
			click(act.mTitleBar.rightLayout.getChildAt(0));
			waitForToast(c[3]);
			assertEquals("abc123", u.password);
		}
		// Both new-password fields still hold new123 from the last case, so only the old one needs
		// retyping.
		type(act, R.id.et_input_old_password, "abc123");
		click(act.mTitleBar.rightLayout.getChildAt(0));
		waitForFinish(act);
		assertEquals("new123", u.password);
	}
}
