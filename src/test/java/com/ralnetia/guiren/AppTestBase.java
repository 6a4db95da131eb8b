package com.ralnetia.guiren;

import android.app.Activity;
import android.app.Application;
import android.app.Application.ActivityLifecycleCallbacks;
import android.os.Bundle;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.Gson;
import com.ralnetia.guiren.bean.User;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import server.BackendServer;
import server.Store;

/**
 * Runs the app under Robolectric against the backend stand-in, started in-process on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected BackendServer server;

	private final List<Activity> activities = new ArrayList<Activity>();

	@Before
	public void startServer() throws Exception {
		((Application) DamiApp.getInstance()).registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle state) {
				activities.add(activity);
			}
			public void onActivityDestroyed(Activity activity) {
				activities.remove(activity);
			}
			public void onActivityStarted(Activity activity) {}
			public void onActivityResumed(Activity activity) {}
			public void onActivityPaused(Activity activity) {}
			public void onActivityStopped(Activity activity) {}
			public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
		});
		server = new BackendServer();
		server.start(0);
		DamiApp.getPou().setString("server_host", "http://127.0.0.1:" + server.getPort());
	}

	@After
	public void stopServer() {
		// the screens end with the test (their threads and receivers too), and frames still due are
		// drawn now, not by the next test before its application exists
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		for (Activity activity : new ArrayList<Activity>(activities)) {
			InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
		}
		ShadowLooper.idleMainLooper();
		server.stop();
	}

	/** A user that the server holds. */
	protected Store.User addUser(String realname, String phone, String password) {
		Store.User user = new Store.User();
		user.uid = server.store.nextId();
		user.realname = realname;
		user.phone = phone;
		user.password = password;
		user.company = "贵人科技";
		user.post = "工程师";
		server.store.users.add(user);
		return user;
	}

	/** Saves the user as the app's signed-in user, as the sign-in screen does. */
	protected User signIn(Store.User user) {
		Gson gson = new Gson();
		User login = gson.fromJson(gson.toJson(user), User.class);
		DamiCommon.saveLoginResult(DamiApp.getInstance(), login);
		return login;
	}

	/** Runs the main looper until the condition holds: answers arrive from Volley's threads. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		waitFor(condition, 10000);
	}

	protected static void waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
	}
}
