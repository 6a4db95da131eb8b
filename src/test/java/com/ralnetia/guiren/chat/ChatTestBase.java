/*
 * Shared base for chat tests: it seeds two users, a group and their memberships in the server's
 * store, signs the first user in, and reads back what list rows draw. setUpRoom must run before
 * member, tribe and serverMessage, because they read room. rows flattens every visible TextView of
 * each data row into a string, and joined merges the rows so that tests can search one text.
 */
package com.ralnetia.guiren.chat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetia.guiren.AppTestBase;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.MessageInfo;
import com.ralnetia.guiren.bean.Tribe;
import com.ralnetia.guiren.ui.chat.ChatListBaseActivity;

import java.util.ArrayList;
import java.util.List;

import server.Store;

/** A signed-in user and a tribe with a second member on the backend stand-in. */
public abstract class ChatTestBase extends AppTestBase {

	/**
	 * Set by setUpRoom and null until it runs.
	 */
	protected Store.User me;
	protected Store.User bob;
	protected Store.Group room;

	/**
	 * kind is copied onto the group and later decides the type serverMessage gives to messages.
	 */
	protected void setUpRoom(String kind) {
		me = addUser("张三", "13800000001", "123456");
		bob = addUser("李四", "13800000002", "123456");
		room = new Store.Group();
		room.id = server.store.nextId();
		room.kind = kind;
		room.name = "读书会";
		room.allowanonymous = 1;
		room.privacy = 1;
		server.store.groups.add(room);
		// me gets role 1 and bob role 0, both in room.
		member(me, 1);
		member(bob, 0);
		// Signing in comes after the store is fully seeded.
		signIn(me);
	}

	/**
	 * Adds a new membership on every call; a second call for the same user adds a duplicate.
	 */
	protected Store.Membership member(Store.User user, int role) {
		Store.Membership m = new Store.Membership();
		m.groupId = room.id;
		m.uid = user.uid;
		m.role = role;
		server.store.memberships.add(m);
		return m;
	}

	/**
	 * Client-side Tribe bean for room, always with type 1.
	 */
	protected Tribe tribe() {
		Tribe t = new Tribe();
		t.id = room.id;
		t.name = room.name;
		t.type = 1;
		return t;
	}

	/** A message the server holds (as if sent by another client). */
	protected Store.Message serverMessage(Store.User from, String content, String parentId) {
		Store.Message m = new Store.Message();
		m.id = server.store.nextId();
		m.groupId = room.id;
		// "meeting" rooms get type 300; every other kind gets 200.
		m.type = "meeting".equals(room.kind) ? 300 : 200;
		m.fromUid = from.uid;
		m.fileType = 1;
		m.content = content;
		m.parentId = parentId;
		m.time = Store.now() - 60;
		server.store.messages.add(m);
		return m;
	}

	protected Store.Message lastServerMessage() {
		List<Store.Message> list = server.store.messages;
		// Returns null on an empty store; otherwise returns the last element, which is the newest
		// only if the store appends messages at the end.
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	/** The message body of the row whose message has this id. */
	protected static View rowBody(ChatListBaseActivity a, String id) {
		ListView lv = a.mListView.getRefreshableView();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object item = lv.getAdapter().getItem(i);
			if (item instanceof MessageInfo && id.equals(((MessageInfo) item).id)) {
				return lv.getAdapter().getView(i, null, lv).findViewById(R.id.layout_msg_content);
			}
		}
		throw new AssertionError("no row " + id);
	}

	/** The texts each row of the list shows, as it draws them. */
	protected static List<String> rows(ListView listView) {
		Adapter adapter = listView.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// HeaderViewListAdapter gives header and footer rows a negative view type, so only
			// data rows are read.
			if (adapter.getItemViewType(i) < 0) {
				continue;
			}
			StringBuilder sb = new StringBuilder();
			// A null convertView makes the adapter build a fresh view, not a recycled one.
			texts(adapter.getView(i, null, listView), sb);
			rows.add(sb.toString());
		}
		return rows;
	}

	/**
	 * Walks the view tree depth first. An INVISIBLE or GONE view is skipped with its whole
	 * subtree. Each visible TextView, including EditText and Button, adds its text plus '|': a row
	 * showing "李四" then "好啊" yields "李四|好啊|".
	 */
	private static void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/**
	 * Every row, including the last, ends with '\n'; an empty list gives "".
	 */
	protected static String joined(List<String> rows) {
		StringBuilder sb = new StringBuilder();
		for (String r : rows) {
			sb.append(r).append('\n');
		}
		return sb.toString();
	}
}
