/*
 * Tests sign-in by phone and password, covering both wrong and right passwords. It checks that the
 * main screen starts the sign-in screen for a result until someone is signed in, and that a user
 * with an unfinished profile is sent to profile editing. It also checks that cancelling sign-in
 * closes the main screen and that the sign-in screen validates empty fields. Users are placed in
 * the test server's store with addUser, and the saved login is read back through DamiCommon.
 */
package com.ralnetia.guiren.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.DamiCommon;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.ui.activity.MainActivity;
import com.ralnetia.guiren.ui.activity.RegisterActivity;
import com.ralnetia.guiren.ui.personal.profile.EditProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import server.Store;

/** Signing in with phone and password from the program's start. */
public class SignInTest extends RegisterTestBase {

	/**
	 * A headless fragment that records onLoginSuccess, used to see whether the main screen
	 * notifies its fragments after a login.
	 */
	public static class Tab extends Fragment implements MainActivity.OnLoginSuccessListener {
		boolean reloaded;

		@Override
		public void onLoginSuccess() {
			reloaded = true;
		}
	}

	@Test
	public void mainOpensSignInUntilSignedIn() throws Exception {
		// Setting an industry id makes this profile count as complete, unlike the user in
		// unfinishedProfileFirst, who is sent to profile editing.
		Store.User user = addUser("张三", "13800000001", "abc123");
		user.industryid = "1";
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Tab tab = new Tab();
		// executePendingTransactions attaches the fragment at once, before any result is
		// delivered.
		main.getSupportFragmentManager().beginTransaction().add(tab, "tab").commit();
		main.getSupportFragmentManager().executePendingTransactions();
		// With no saved login, the main screen has already started the sign-in screen for a
		// result.
		Intent login = startedForResult(main);
		assertEquals(RegisterActivity.class.getName(), login.getComponent().getClassName());
		RegisterActivity reg = start(RegisterActivity.class, new Intent(login));

		// a wrong password is refused; nothing is saved
		type(reg, R.id.et_username, "13800000001");
		type(reg, R.id.et_password, "abc999");
		click(reg, R.id.bt_login);
		waitForToast("手机号或密码错误");
		assertFalse(reg.isFinishing());
		// After the refusal, no login result has been stored.
		assertNull(DamiCommon.getLoginResult(reg));

		type(reg, R.id.et_password, "abc123");
		click(reg, R.id.bt_login);
		waitForFinish(reg);
		assertEquals(user.uid, DamiCommon.getUid(reg));
		assertEquals("张三", DamiCommon.getLoginResult(reg).realname);
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		assertTrue(broadcastSent(LOGIN_ACTION));

		// RESULT_OK with no data makes the main screen call onLoginSuccess on the tab and stay
		// open.
		shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
		assertTrue(tab.reloaded);
		assertFalse(main.isFinishing());

		// signed in: the next start goes straight to the tabs
		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A fresh main screen finds the saved login and starts nothing for a result.
		assertNull(shadowOf(next).getNextStartedActivityForResult());
	}

	/** A user whose profile is unfinished finishes it first; that screen tells of the login. */
	@Test
	public void unfinishedProfileFirst() throws Exception {
		addUser("张三", "13800000002", "abc123");
		RegisterActivity reg = start(RegisterActivity.class, new Intent(DamiApp.getInstance(), RegisterActivity.class));
		type(reg, R.id.et_username, "13800000002");
		type(reg, R.id.et_password, "abc123");
		click(reg, R.id.bt_login);
		// The login succeeds and the screen finishes, but it opens profile editing and sends no
		// login broadcast.
		waitForFinish(reg);
		assertEquals(EditProfileActivity.class.getName(),
				shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
		assertFalse(broadcastSent(LOGIN_ACTION));
	}

	@Test
	public void leavingSignInLeavesTheApp() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent login = startedForResult(main);
		// Cancelling the sign-in screen closes the main screen too.
		shadowOf(main).receiveResult(login, Activity.RESULT_CANCELED, null);
		ShadowLooper.idleMainLooper();
		assertTrue(main.isFinishing());
	}

	@Test
	public void emptyFieldsAskFirst() {
		RegisterActivity reg = start(RegisterActivity.class, new Intent(DamiApp.getInstance(), RegisterActivity.class));
		click(reg, R.id.bt_login);
		// The phone is checked before the password, and the clear button empties the phone field.
		assertEquals(string(R.string.phone_can_not_be_empty), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		type(reg, R.id.et_username, "13800000001");
		click(reg, R.id.bt_login);
		assertEquals(string(R.string.please_input_password), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		click(reg, R.id.btn_clear_login_name);
		assertEquals("", text(reg, R.id.et_username));
	}
}
