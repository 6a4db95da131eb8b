/*
 * Drives the register screens under Robolectric against an in-process test server whose store is
 * checked directly. It covers the whole three-step flow from the sign-in screen through to login,
 * the input checks each step makes with their toast messages, and the SMS-code button with its
 * country picker and countdown. Each test opens screens with start or toStepThree, fills fields
 * with type and click, and waits on the server store or on the activity finishing, because server
 * answers arrive asynchronously. Results of child screens are handed back by hand with
 * receiveResult.
 */
package com.ralnetia.guiren.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.support.FragmentHelper;
import com.ralnetia.guiren.ui.activity.CountryCodeActivity;
import com.ralnetia.guiren.ui.activity.RegisterActivity;
import com.ralnetia.guiren.ui.activity.UserProtocalActivity;
import com.ralnetia.guiren.ui.register.RegisterStepActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.AccountApi;
import server.Reply;
import server.Store;

/** Registering in three steps from the sign-in screen, and the SMS code of the form. */
public class RegisterTest extends RegisterTestBase {

	@Test
	public void registerInThreeStepsThenSignIn() throws Exception {
		// The sign-in screen is the entry point. Tapping its register link starts the step screen
		// for a result, and that screen is then started from a copy so the recorded intent stays
		// as it was for receiveResult below.
		RegisterActivity reg = start(RegisterActivity.class, new Intent(DamiApp.getInstance(), RegisterActivity.class));
		click(reg, R.id.tv_register);
		Intent stepIntent = startedForResult(reg);
		RegisterStepActivity step = toStepThree(new Intent(stepIntent));
		// The title format's %1$d placeholder is filled by hand with 3, which shows that
		// toStepThree really passed steps 1 and 2.
		assertEquals(string(R.string.register_step).replace("%1$d", "3"), step.mTitleBar.titleTextBtn.getText().toString());

		// askCode types the phone, taps send and waits until the server store holds a code for it,
		// then returns that code. The form is therefore filled with what the server actually
		// issued.
		String code = askCode(step, "13900000002");
		type(step, R.id.et_input_veryfication_code, code);
		type(step, R.id.et_input_password, "abc123");
		click(step, R.id.btn_confirm);
		// The step screen finishes only once the server has accepted the registration, so this
		// poll also waits for that answer.
		waitForFinish(step);
		assertEquals(Activity.RESULT_OK, shadowOf(step).getResultCode());
		Intent result = shadowOf(step).getResultIntent();
		assertEquals("13900000002", result.getStringExtra("phone"));
		assertEquals("abc123", result.getStringExtra("password"));
		// The stored user joins the fields that toStepThree entered in steps 1 and 2. For example,
		// the industry id "5" and its name come from the Industry handed to the first fragment.
		Store.User user = server.store.userByPhone("13900000002");
		assertEquals("李四 Acme CTO 5 房地产", user.realname + " " + user.company + " " + user.post + " "
				+ user.industryid + " " + user.industry);

		// the sign-in screen signs in with them
		shadowOf(reg).receiveResult(stepIntent, Activity.RESULT_OK, result);
		// Handing the result back makes the sign-in screen log in with that phone and password and
		// then finish. The saved uid must match the new user, and the login broadcast must have
		// gone out.
		waitForFinish(reg);
		assertEquals(user.uid, com.ralnetia.guiren.DamiCommon.getUid(reg));
		assertTrue(broadcastSent(LOGIN_ACTION));
	}

	@Test
	public void stepsCheckTheirInput() throws Exception {
		// Started directly with the normal-register type, step 1 checks the name before the
		// industry. The two toasts therefore appear in that order.
		RegisterStepActivity step = start(RegisterStepActivity.class,
				RegisterStepActivity.getIntent(DamiApp.getInstance(), RegisterStepActivity.TYPE_NORMAL_REGISTER));
		// step 1 needs a name and an industry
		click(step, R.id.btn_confirm);
		assertEquals(string(R.string.intput_name_length_not_correct), ShadowToast.getTextOfLatestToast());
		type(step, R.id.et_name, "李四");
		click(step, R.id.btn_confirm);
		assertEquals(string(R.string.please_chose_industry), ShadowToast.getTextOfLatestToast());
		step.finish();

		step = toStepThree(RegisterStepActivity.getIntent(DamiApp.getInstance(), 0));
		// back goes to step 2, whose post is 2 to 20 characters, as its message says
		step.onBackPressed();
		ShadowLooper.idleMainLooper();
		// This is 21 characters, one over the limit of 20, so the limit_format toast appears with
		// the post label, 2 and 20 filled in.
		type(step, R.id.et_post, "123456789012345678901");
		click(step, R.id.btn_confirm);
		assertEquals(DamiApp.getInstance().getString(R.string.limit_format, string(R.string.post), 2, 20),
				ShadowToast.getTextOfLatestToast());
		type(step, R.id.et_post, "CTO");
		click(step, R.id.btn_confirm);

		// step 3: without the agreement nothing happens; then phone, code and password in turn
		click(step, R.id.tv_agree_guiren);
		ShadowToast.reset();
		click(step, R.id.btn_confirm);
		assertNull(ShadowToast.getTextOfLatestToast());
		click(step, R.id.tv_agree_guiren);
		click(step, R.id.btn_confirm);
		assertEquals(string(R.string.phone_can_not_be_empty), ShadowToast.getTextOfLatestToast());
		String code = askCode(step, "13900000003");
		click(step, R.id.btn_confirm);
		assertEquals(string(R.string.veryficaion_can_not_be_empty), ShadowToast.getTextOfLatestToast());
		// The typed code must differ from the issued one. It is "000000" unless the server issued
		// exactly that, in which case it is "111111".
		type(step, R.id.et_input_veryfication_code, code.equals("000000") ? "111111" : "000000");
		// "abc" fails the password pattern check on the screen itself, so its toast is read at
		// once without waiting.
		type(step, R.id.et_input_password, "abc");
		click(step, R.id.btn_confirm);
		assertEquals(string(R.string.password_pattern), ShadowToast.getTextOfLatestToast());
		// a wrong code is refused by the server
		type(step, R.id.et_input_password, "abc123");
		click(step, R.id.btn_confirm);
		// The server refuses the code, so the screen stays open and no user is stored for that
		// phone.
		waitForToast("验证码错误");
		assertFalse(step.isFinishing());
		assertNull(server.store.userByPhone("13900000003"));
		// a phone that has an account already
		addUser("王五", "13900000004", "abc123");
		type(step, R.id.et_input_veryfication_code, askCode(step, "13900000004"));
		click(step, R.id.btn_confirm);
		waitForToast("该手机号已注册");

		// the agreement's link opens it
		android.widget.TextView agree = (android.widget.TextView) step.findViewById(R.id.tv_agree_guiren);
		// The agreement label is a Spanned whose first ClickableSpan covers the agreement title.
		// Calling its onClick directly should start the user-protocol screen.
		android.text.Spanned text = (android.text.Spanned) agree.getText();
		android.text.style.ClickableSpan link = text.getSpans(0, text.length(), android.text.style.ClickableSpan.class)[0];
		assertEquals("《贵人用户协议》", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
		link.onClick(agree);
		assertEquals(UserProtocalActivity.class.getName(),
				shadowOf(step).getNextStartedActivity().getComponent().getClassName());
	}

	/** The code is asked for with the country code, and the button counts down from 60. */
	@Test
	public void smsCodeWithCountryAndCountdown() throws Exception {
		// The send button starts hidden. After askCode it is disabled and shows 60, the first
		// value of the countdown.
		RegisterStepActivity step = toStepThree(RegisterStepActivity.getIntent(DamiApp.getInstance(), 0));
		Button send = (Button) step.findViewById(R.id.btn_send_veryfication);
		assertEquals(android.view.View.GONE, send.getVisibility());
		askCode(step, "13800000000");
		assertFalse(send.isEnabled());
		assertEquals("60", send.getText().toString());
		// With no country chosen, the request goes out with country code 86, as recorded by the
		// server's stored code.
		assertEquals("86", server.store.smsCodes.get("13800000000").countryCode);

		// another country from the picker
		click(step, R.id.tv_select_country);
		// The country picker is started for a result, and here it is started by hand from a copy
		// of that intent.
		Intent pick = startedForResult(step);
		assertEquals(CountryCodeActivity.class.getName(), pick.getComponent().getClassName());
		CountryCodeActivity country = start(CountryCodeActivity.class, new Intent(pick));
		android.widget.ListView list = (android.widget.ListView) country.findViewById(R.id.listView);
		// Rows are checked with instanceof before the cast because the loop does not assume every
		// row is an Item. If no row matches, hk stays -1.
		int hk = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			if (row instanceof com.ralnetia.guiren.ui.adapter.CountryCodeAdapter.Item
					&& "中国香港".equals(((com.ralnetia.guiren.ui.adapter.CountryCodeAdapter.Item) row).text))
				hk = i;
		}
		// Clicking the row finishes the picker with its result. Passing that result to the step
		// screen and idling updates both the shown code (852) and the country name.
		shadowOf(list).performItemClick(hk);
		assertTrue(country.isFinishing());
		shadowOf(step).receiveResult(pick, Activity.RESULT_OK, shadowOf(country).getResultIntent());
		ShadowLooper.idleMainLooper();
		assertEquals("852", text(step, R.id.tv_country_num));
		assertEquals("中国香港", text(step, R.id.tv_select_country));

		// a refused request gives the button back at once
		server.handle("getSmsCode", req -> Reply.fail(AccountApi.CODE_FAIL, "发送失败"));
		type(step, R.id.et_input_phone, "13800000009");
		click(step, R.id.btn_send_veryfication);
		waitForToast("发送失败");
		// After a refused request the button is enabled again right away and shows its normal
		// label instead of counting down.
		assertTrue(send.isEnabled());
		assertEquals(string(R.string.send_verify_code), send.getText().toString());
	}
}
