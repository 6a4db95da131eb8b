package com.ralnetia.guiren.register;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ralnetia.guiren.AppTestBase;
import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.Industry;
import com.ralnetia.guiren.support.FragmentHelper;
import com.ralnetia.guiren.ui.register.RegisterFirstFragment;
import com.ralnetia.guiren.ui.register.RegisterStepActivity;

import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Typing, clicking and following the screens that one screen starts. */
abstract class RegisterTestBase extends AppTestBase {

	static final String LOGIN_ACTION = "com.guiren.intent.action.LOGIN_SUCCESS_ACTION";

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	/** The intent of the screen that a started for a result. */
	static Intent startedForResult(Activity a) {
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	/** The SMS code that the server sent to the phone. */
	String smsCode(String phone) {
		return server.store.smsCodes.get(phone).code;
	}

	/** The code the server sends, as the user asks for it on the form. */
	String askCode(Activity a, String phone) throws Exception {
		type(a, R.id.et_input_phone, phone);
		click(a, R.id.btn_send_veryfication);
		waitFor(() -> server.store.smsCodes.containsKey(phone));
		return smsCode(phone);
	}

	static void waitForToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static void waitForFinish(Activity a) throws Exception {
		waitFor(a::isFinishing);
	}

	static String string(int id) {
		return DamiApp.getInstance().getString(id);
	}

	static boolean broadcastSent(String action) {
		for (Intent i : shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if (action.equals(i.getAction()))
				return true;
		return false;
	}

	static Callable<Boolean> loginIs(String uid) {
		return () -> uid.equals(com.ralnetia.guiren.DamiCommon.getUid(DamiApp.getInstance()));
	}

	/** Steps 1 and 2 of registering filled in: 李四, 房地产, Acme, CTO. */
	static RegisterStepActivity toStepThree(Intent intent) {
		RegisterStepActivity step = start(RegisterStepActivity.class, intent);
		type(step, R.id.et_name, "李四");
		Industry ind = new Industry();
		ind.id = "5";
		ind.name = "房地产";
		FragmentHelper.getFragment(step.getSupportFragmentManager(), RegisterFirstFragment.class)
				.onActivityResult(13, Activity.RESULT_OK, new Intent().putExtra("industry", ind));
		click(step, R.id.btn_confirm);
		type(step, R.id.et_company, "Acme");
		type(step, R.id.et_post, "CTO");
		click(step, R.id.btn_confirm);
		return step;
	}
}
