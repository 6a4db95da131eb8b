package com.ralnetia.guiren.meeting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralnetia.guiren.AppTestBase;
import com.ralnetia.guiren.bean.Tribe;
import com.ralnetia.guiren.ui.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import server.MeetingApi;
import server.Store;

/** The meeting tests' helpers: meetings, members and tickets held by the server, and the screens' dialogs. */
public abstract class MeetingTestBase extends AppTestBase {

	protected static final long HOUR = 3600;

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
		click(logoMenu ? main.mTitleBar.leftLayout : right.getChildAt(right.getChildCount() - 1));
		chooseInDialog(main.getString(item));
		return nextStarted(main);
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

	protected void confirmDialog() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	protected Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
