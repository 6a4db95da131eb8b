package com.ralnetia.guiren.personal;


import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ralnetia.guiren.AppTestBase;
import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.bean.User;


import java.util.ArrayList;
import java.util.List;

import server.Store;

/**
 * Helpers of the personal pages' tests: users and follows on the server, screens started as the
 * app starts them.
 */
public abstract class PersonalTestBase extends AppTestBase {

	protected Store.User user(String realname) {
		Store.User u = addUser(realname, "1380000" + (1000 + server.store.users.size()), "pw123456");
		u.updatetime = Store.now();
		return u;
	}

	/** a follows b on the server. */
	protected void follow(Store.User a, Store.User b) {
		Store.Follow f = new Store.Follow();
		f.followerUid = a.uid;
		f.followeeUid = b.uid;
		f.createdAt = Store.now();
		server.store.follows.add(f);
	}

	protected boolean follows(Store.User a, Store.User b) {
		// the server's handlers change the store while holding it
		synchronized (server.store) {
			for (Store.Follow f : server.store.follows)
				if (f.deletedAt == 0 && f.followerUid.equals(a.uid) && f.followeeUid.equals(b.uid))
					return true;
		}
		return false;
	}

	/** The texts of every TextView under the view, in order. */
	protected static List<String> texts(View view) {
		List<String> list = new ArrayList<String>();
		collect(view, list);
		return list;
	}

	private static void collect(View view, List<String> list) {
		if (view instanceof TextView) {
			list.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				collect(group.getChildAt(i), list);
		}
	}

	/** The texts of the rows an adapter view shows (after laying them out). */
	protected static List<String> rowTexts(AdapterView<?> list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 20000);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			rows.add(String.join("|", texts(list.getChildAt(i))));
		return rows;
	}

	protected static User login() {
		return com.ralnetia.guiren.DamiCommon.getLoginResult(DamiApp.getInstance());
	}
}
