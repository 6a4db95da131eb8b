// A stand-in for the third-party sign-in service (QQ / WeChat / Weibo authorization), which is not
// rebuilt here: it asks no one and answers with the account set for the platform, by default a
// fixed id and name per platform. The backend decides whether that id is known.
package com.thirdparty.signin;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class ThirdPartySignIn {

	public static final String PLATFORM_QQ = "qq";
	public static final String PLATFORM_WEIXIN = "weixin";
	public static final String PLATFORM_WEIBO = "weibo";

	public interface Callback {
		/** The user allowed the sign-in: the platform's id, name and head image of the account. */
		void onComplete(String platform, String id, String name, String head);
	}

	private static final Map<String, String[]> sAccounts = new HashMap<String, String[]>();

	/** Sets the account the stand-in answers with for a platform. */
	public static void setAccount(String platform, String id, String name, String head) {
		sAccounts.put(platform, new String[] { id, name, head });
	}

	/** Asks the platform for its account; the answer comes later on the main thread. */
	public static void authorize(final String platform, final Callback callback) {
		String[] account = sAccounts.get(platform);
		final String[] a = account != null ? account
				: new String[] { platform + "_10001", platform + "用户", null };
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onComplete(platform, a[0], a[1], a[2]);
			}
		});
	}
}
