package com.ralnetia.guiren.pay;

import com.alipay.sdk.app.PayTask;
import com.ralnetia.guiren.AppTestBase;
import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.utils.MyUtils;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;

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
		waitFor(() -> answer[0] != null);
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
}
