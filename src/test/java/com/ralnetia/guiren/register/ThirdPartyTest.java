/*
 * Tests third-party sign-in, where ThirdPartySignIn.setAccount fixes which platform account a
 * button returns and the test server's store links such accounts to users. signInWith drives the
 * sign-in screen and returns null when it finished, or else the intent it started for a result.
 * That intent opens the register steps for an unlinked account, or the bind-phone screen for an
 * account lacking a phone or a password. The reg field keeps the latest sign-in screen so results
 * can be handed back to it. The last test also drives the SMS-code helper directly.
 */
package com.ralnetia.guiren.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.DamiCommon;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.support.SmscodeManger;
import com.ralnetia.guiren.ui.activity.RegisterActivity;
import com.ralnetia.guiren.ui.personal.profile.EditProfileActivity;
import com.ralnetia.guiren.ui.register.BindPhoneActivity;
import com.ralnetia.guiren.ui.register.RegisterStepActivity;
import com.thirdparty.signin.ThirdPartySignIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.AccountApi;
import server.Reply;
import server.Store;

/** Signing in with a third-party account: the server knows it or not, with or without phone and password. */
public class ThirdPartyTest extends RegisterTestBase {

	/**
	 * Each signInWith call sets this field, replacing the previous screen.
	 */
	private RegisterActivity reg;

	/** Signs in with the platform's account; returns what the sign-in screen opens next. */
	private Intent signInWith(int button, String platform, String id) throws Exception {
		// The account's display name is the platform prefixed with "小", for example "小qq", which
		// the register screen later shows.
		ThirdPartySignIn.setAccount(platform, id, "小" + platform, null);
		reg = start(RegisterActivity.class, new Intent(DamiApp.getInstance(), RegisterActivity.class));
		click(reg, button);
		// Polls for either outcome of the asynchronous sign-in: a screen started for a result, or
		// the sign-in screen finishing. Only the second case yields null.
		waitFor(() -> shadowOf(reg).peekNextStartedActivityForResult() != null || reg.isFinishing());
		return reg.isFinishing() ? null : startedForResult(reg);
	}

	/**
	 * Adds a user whose profile counts as complete (industry "1") and links the platform account
	 * to it. The phone or password may be null.
	 */
	private Store.User linkedUser(String type, String id, String phone, String password) {
		Store.User u = addUser("钱七", phone, password);
		u.industryid = "1";
		server.store.linkThirdParty(type, id, u.uid);
		return u;
	}

	@Test
	public void knownAccountSignsIn() throws Exception {
		Store.User u = linkedUser("weixin", "w1", "13700000009", "abc123");
		// A linked, complete account opens nothing further. The sign-in screen finishes with OK
		// and stores the user's uid.
		assertEquals(null, signInWith(R.id.btn_weixin_login, "weixin", "w1"));
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		assertEquals(u.uid, DamiCommon.getUid(reg));
	}

	/** A newcomer registers (the account is linked), or binds an existing phone. */
	@Test
	public void newcomerRegistersOrBindsAnExistingPhone() throws Exception {
		Intent stepIntent = signInWith(R.id.btn_qq_login, "qq", "q1");
		assertEquals(RegisterStepActivity.class.getName(), stepIntent.getComponent().getClassName());
		// After registering through the three steps, the user stored for the new phone is the same
		// one linked to the qq account.
		RegisterStepActivity step = toStepThree(new Intent(stepIntent));
		type(step, R.id.et_input_veryfication_code, askCode(step, "13700000002"));
		type(step, R.id.et_input_password, "abc123");
		click(step, R.id.btn_confirm);
		waitForFinish(step);
		assertEquals(server.store.userByPhone("13700000002"), server.store.userByThirdParty("qq", "q1"));

		Store.User owner = addUser("赵六", "13700000001", "abc123");
		owner.industryid = "1";
		stepIntent = signInWith(R.id.btn_qq_login, "qq", "q2");
		step = start(RegisterStepActivity.class, new Intent(stepIntent));
		assertEquals("小qq", text(step, R.id.tv_third_name));
		// Choosing bind phone switches the step screen's title. A code for the existing owner's
		// phone then links this second account to the owner, and no password is typed.
		click(step, R.id.tv_bind_phone);
		assertEquals(string(R.string.bind_phone), step.mTitleBar.titleTextBtn.getText().toString());
		type(step, R.id.et_input_veryfication_code, askCode(step, "13700000001"));
		click(step, R.id.btn_confirm);
		waitForFinish(step);
		assertEquals(Activity.RESULT_OK, shadowOf(step).getResultCode());
		assertEquals(owner, server.store.userByThirdParty("qq", "q2"));
		// known now: the sign-in screen signs in with it
		shadowOf(reg).receiveResult(stepIntent, Activity.RESULT_OK, shadowOf(step).getResultIntent());
		waitForFinish(reg);
		assertEquals(owner.uid, DamiCommon.getUid(reg));
	}

	/** A known account without a phone binds one and is signed in. */
	@Test
	public void knownAccountWithoutPhoneBindsOne() throws Exception {
		// A linked user with neither phone nor password, and no industry, so the profile starts
		// unfinished.
		Store.User u = linkedUser("weibo", "b1", null, null);
		u.industryid = null;
		// There are two passes. On the first the industry is still null; it is set at the end of
		// that pass, so the second pass counts as complete.
		String[] phones = { "13600000001", "13600000002" };
		for (String phone : phones) {
			Intent bindIntent = signInWith(R.id.btn_weibo_login, "weibo", "b1");
			assertEquals(BindPhoneActivity.class.getName(), bindIntent.getComponent().getClassName());
			BindPhoneActivity bind = start(BindPhoneActivity.class, new Intent(bindIntent));
			type(bind, R.id.et_input_veryfication_code, askCode(bind, phone));
			click(bind, R.id.btn_confirm);
			waitForFinish(bind);
			assertEquals(phone, DamiCommon.getLoginResult(bind).phone);
			assertEquals(u.uid, DamiCommon.getUid(bind));
			// Clearing the phone again makes the next sign-in open the bind-phone screen once
			// more.
			u.phone = null;
			// an unfinished profile is finished first; else the login is told
			int code = shadowOf(bind).getResultCode();
			// The comparison uses == on the same array element, so it holds only on the first
			// pass. On that pass the incomplete profile gives result code 12 and no broadcast; on
			// the second pass the result is RESULT_OK and the broadcast is sent.
			assertEquals(phone == phones[0] ? 12 : Activity.RESULT_OK, code);
			assertEquals(phone != phones[0], broadcastSent(LOGIN_ACTION));
			// Whatever the code, the sign-in screen finishes with OK. Only code 12 makes it also
			// open profile editing for a result.
			shadowOf(reg).receiveResult(bindIntent, code, null);
			assertTrue(reg.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
			org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(reg).getNextStartedActivityForResult();
			assertEquals(phone == phones[0], next != null
					&& EditProfileActivity.class.getName().equals(next.intent.getComponent().getClassName()));
			u.industryid = "1";
		}
	}

	/** A known account with a phone but no password sets one with an SMS code. */
	@Test
	public void knownAccountWithoutPasswordSetsOne() throws Exception {
		// With a phone but no password, the sign-in opens the bind-phone screen. It is built
		// through a controller so it can be recreated.
		Store.User u = linkedUser("qq", "q9", "13500000001", null);
		Intent setIntent = signInWith(R.id.btn_qq_login, "qq", "q9");
		ActivityController<BindPhoneActivity> screen = Robolectric.buildActivity(BindPhoneActivity.class,
				new Intent(setIntent)).setup();
		BindPhoneActivity set = screen.get();
		// the code is asked for at once
		waitFor(() -> server.store.smsCodes.containsKey("13500000001"));
		Button send = (Button) set.findViewById(R.id.btn_send_veryfication);
		assertFalse(send.isEnabled());
		assertTrue(text(set, R.id.tv_phone).contains("13500000001"));
		// turning the phone asks for no new code: the one sent stays valid
		Store.SmsCode sent = server.store.smsCodes.get("13500000001");
		// After the recreate and the answers, the store still holds the same SmsCode object, so no
		// new code replaced it.
		screen.recreate();
		waitForAnswers();
		assertSame(sent, server.store.smsCodes.get("13500000001"));
		// The controller now holds a new activity instance, so it is fetched again.
		set = screen.get();

		type(set, R.id.et_input_veryfication_code, sent.code);
		type(set, R.id.et_input_password, "abc");
		click(set, R.id.btn_confirm);
		assertEquals(string(R.string.password_pattern), ShadowToast.getTextOfLatestToast());
		type(set, R.id.et_input_password, "newpw1");
		click(set, R.id.btn_confirm);
		waitForFinish(set);
		// Confirming stores the new password, saves the uid and sends the login broadcast.
		assertEquals("newpw1", u.password);
		assertEquals(u.uid, DamiCommon.getUid(set));
		assertTrue(broadcastSent(LOGIN_ACTION));
		shadowOf(reg).receiveResult(setIntent, Activity.RESULT_OK, null);
		assertTrue(reg.isFinishing());

		// a refused request stops the countdown; a malformed phone is not sent
		final boolean[] stopped = new boolean[1];
		// Only onCountDownStop is recorded, through a one-element array because the anonymous
		// class cannot assign a local variable.
		SmscodeManger sms = new SmscodeManger(new SmscodeManger.OnCountStatusChangedListener() {
			public void onCountDownStart() {
			}

			public void onCountDownStop() {
				stopped[0] = true;
			}

			public void onCountDown(int time) {
			}
		}, start(RegisterActivity.class, new Intent(DamiApp.getInstance(), RegisterActivity.class)));
		// A seven-digit number fails checkIsPhone, which shows the correct-mobile toast.
		assertFalse(sms.checkIsPhone("1350000"));
		assertEquals(string(R.string.please_input_correct_mobile_num), ShadowToast.getTextOfLatestToast());
		// A refused request stops the countdown and shows the server's message.
		server.handle("getSmsCode", req -> Reply.fail(AccountApi.CODE_FAIL, "发送失败"));
		sms.getSmsCode("13500000001", "86");
		waitFor(() -> stopped[0]);
		assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
	}
}
