package com.ralnetia.guiren.pay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.alipay.sdk.app.PayTask;
import com.ralnetia.guiren.AppTestBase;
import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.support.SmscodeManger;
import com.ralnetia.guiren.support.view.NumInputView;
import com.ralnetia.guiren.utils.MyUtils;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;

import java.lang.reflect.Field;

import server.PayApi;
import server.Store;

/** The wallet tests' helpers: money and pay passwords held by the server, and requests answered in line. */
public abstract class PayTestBase extends AppTestBase {

	interface Call {
		void run(SimpleResponseListener listener);
	}

	@After
	public void nothingPaid() {
		PayTask.paid = false;
		WXAPIFactory.paid = false;
		PayApi.providerPaid = false;
	}

	/** Runs the request and answers its bean. */
	@SuppressWarnings("unchecked")
	protected <T extends BaseNetBean> T ask(Call call) throws Exception {
		final Object[] answer = new Object[1];
		call.run(new SimpleResponseListener(DamiApp.getInstance()) {
			@Override
			public void onSuccess(Object response) {
				answer[0] = response;
			}
		});
		await(() -> answer[0] != null);
		return (T) answer[0];
	}

	/** A user with a wallet of that balance, and a pay password when one is given. */
	protected Store.User payer(String name, String balance, String payPassword) {
		Store.User u = addUser(name, "1380000" + server.store.users.size() + "000", "pw");
		Store.Wallet w = new Store.Wallet();
		w.uid = u.uid;
		w.amount = w.available = balance;
		server.store.wallets.add(w);
		u.payPassword = payPassword == null ? null : MyUtils.getMessageDigest(payPassword);
		return u;
	}

	protected String balance(Store.User u) {
		for (Store.Wallet w : server.store.wallets)
			if (w.uid.equals(u.uid))
				return w.available;
		return "0.00";
	}

	protected Store.Dynamic dynamicOf(Store.User author) {
		Store.Dynamic dy = new Store.Dynamic();
		dy.id = server.store.nextId();
		dy.uid = author.uid;
		dy.content = "动态";
		server.store.dynamics.add(dy);
		return dy;
	}

	/** Starts the screen that the activity started last. */
	protected static <T extends Activity> T follow(final Activity from, Class<T> cls) throws Exception {
		await(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from, cls);
	}

	/** Types the digits on the pay password pad. */
	protected static void typeDigits(Activity a, int padId, String digits) throws Exception {
		NumInputView pad = (NumInputView) a.findViewById(padId);
		Field f = NumInputView.class.getDeclaredField("itemClickListener");
		f.setAccessible(true);
		NumInputView.OnItemClickListener l = (NumInputView.OnItemClickListener) f.get(pad);
		for (char c : digits.toCharArray())
			l.onNumClick(String.valueOf(c));
	}

	/** Stops the 60-second SMS countdown of the screen (or its fragment), which would tick into the next test. */
	protected static void stopCountdown(Object screen) throws Exception {
		Object fragment = screen instanceof FragmentActivity ? ((FragmentActivity) screen)
				.getSupportFragmentManager().findFragmentById(android.R.id.content) : null;
		if (fragment != null)
			screen = fragment;
		for (Class<?> c = screen.getClass(); c != null; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields())
				if (f.getType() == SmscodeManger.class) {
					f.setAccessible(true);
					((SmscodeManger) f.get(screen)).endCount();
				}
	}
}
