package com.ralnetia.guiren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Application.ActivityLifecycleCallbacks;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.Gson;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.net.VolleyHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshListView;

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
		DamiApp.getPou().setString(DamiInfo.KEY_SERVER_HOST, "http://127.0.0.1:" + server.getPort());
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

	/**
	 * Runs the main looper until the app's Volley queue holds no request to this test's server: each
	 * answered and handled (the queue outlives a test, with requests whose answer was never handled).
	 */
	protected void waitForAnswers() throws Exception {
		final String ours = "http://127.0.0.1:" + server.getPort() + "/";
		final int[] pending = new int[1];
		waitFor(() -> {
			pending[0] = 0;
			// a filter that cancels nothing, to count the queue's requests
			VolleyHelper.getRequestQueue().cancelAll(request -> {
				if (request.getUrl().startsWith(ours))
					pending[0]++;
				return false;
			});
			return pending[0] == 0;
		});
	}

	/**
	 * Like waitFor, but the main looper's clock moves on too (lists load after a delay, views post
	 * with delays), so that delayed work runs as on a device.
	 */
	protected static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** A tap, then what it posted (ButterKnife's listeners take the next tap only after that). */
	protected static void click(View view) {
		view.performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The intent of the activity that the one before started next; it must be of cls. */
	protected static Intent nextIntent(Activity from, Class<?> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !cls.getName().equals(intent.getComponent().getClassName()))
			throw new AssertionError("started " + intent + ", not " + cls.getSimpleName());
		return intent;
	}

	/** The activity that the one before started next, started in turn. */
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		return start(cls, nextIntent(from, cls));
	}

	/** Hands the result of the started activity back to its starter. */
	protected static void returnResult(Activity from, Intent started, Activity to) {
		shadowOf(from).receiveResult(started, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The first view under root (itself included) whose text is that. */
	protected static View findByText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = findByText(((ViewGroup) root).getChildAt(i), text);
				if (v != null)
					return v;
			}
		}
		return null;
	}

	/** The list inside the screen's pull-to-refresh list (R.id.listView). */
	protected static ListView listView(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.listView)).getRefreshableView();
	}

	/** The rows of a list, without its header and footer views. */
	protected static int rowCount(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** A content provider that answers every query with the rows set here (a gallery, contacts). */
	public static class FixedRows extends ContentProvider {
		public static List<Object[]> rows = new ArrayList<Object[]>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			for (Object[] row : rows)
				c.addRow(row);
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}
}
