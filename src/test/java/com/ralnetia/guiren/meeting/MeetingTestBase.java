package com.ralnetia.guiren.meeting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetia.guiren.AppTestBase;
import com.ralnetia.guiren.bean.Tribe;
import com.ralnetia.guiren.ui.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import server.MeetingApi;
import server.Store;

/** The meeting tests' helpers: meetings, members and tickets held by the server, and the screens' dialogs. */
public abstract class MeetingTestBase extends AppTestBase {

	protected static final long HOUR = 3600;

	/**
	 * Runs the main looper, its clock going on too (the lists load after a short delay), until the
	 * condition holds.
	 */
	protected static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
	}

	protected Store.User user(String name) {
		return addUser(name, "1390000" + (1000 + server.store.users.size()), "pw");
	}

	/** A meeting of creator from start to end (seconds from now), free when amount is null. */
	protected Store.Group meeting(Store.User creator, String name, long start, long end, String amount) {
		Store.Group g = new Store.Group();
		g.id = server.store.nextId();
		g.kind = MeetingApi.KIND;
		g.name = name;
		g.content = name + "的介绍";
		g.creatorUid = creator.uid;
		g.start = Store.now() + start;
		g.end = Store.now() + end;
		g.isonline = 1;
		g.num = 100;
		g.privacy = 1;
		g.ispay = amount == null ? 0 : 1;
		g.amount = amount == null ? "0.00" : amount;
		g.meetingMode = 1;
		server.store.groups.add(g);
		member(g, creator, MeetingApi.ROLE_CREATOR);
		return g;
	}

	protected Store.Membership member(Store.Group g, Store.User u, int role) {
		Store.Membership m = new Store.Membership();
		m.groupId = g.id;
		m.uid = u.uid;
		m.role = role;
		server.store.memberships.add(m);
		return m;
	}

	/** The role u has in g, -1 for none. */
	protected int roleOf(Store.Group g, Store.User u) {
		for (Store.Membership m : server.store.memberships)
			if (m.groupId.equals(g.id) && m.uid.equals(u.uid))
				return m.role;
		return -1;
	}

	protected Store.Ticket ticket(Store.Group g, Store.User u, String code) {
		Store.Ticket t = new Store.Ticket();
		t.code = code;
		t.meetingId = g.id;
		t.uid = u.uid;
		t.title = g.name;
		t.showTime = g.start;
		server.store.tickets.add(t);
		return t;
	}

	/** The meeting as the app's bean, as the server shows it to viewer. */
	protected Tribe tribe(Store.Group g, Store.User viewer) {
		Map<String, Object> json = MeetingApi.meetingJson(server.store, g, viewer.uid);
		com.google.gson.Gson gson = new com.google.gson.Gson();
		return gson.fromJson(gson.toJson(json), Tribe.class);
	}

	/** The screen that an item of a main screen's menu starts: the logo's menu, else the "more" menu. */
	protected Intent fromMainMenu(boolean logoMenu, int item) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LinearLayout right = main.mTitleBar.rightLayout;
		tap(logoMenu ? main.mTitleBar.leftLayout : right.getChildAt(right.getChildCount() - 1));
		chooseInDialog(main.getString(item));
		return nextStarted(main);
	}

	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Taps the item of the shown list dialog whose text is that. */
	protected void chooseInDialog(String text) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ListView list = dialog.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError("no item " + text);
	}

	/** Taps the view; the looper then runs, which also lets ButterKnife's listeners take the next tap. */
	protected static void tap(View view) {
		view.performClick();
		ShadowLooper.idleMainLooper();
	}

	protected void confirmDialog() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	protected Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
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
}
