/*
 * Keeps the signed-in user's last-chat list in SQLite, one row per chat per account. insert stamps
 * the login uid and replaces any row with the same toid, fakeid and login uid; update and
 * resetCount then change a row by its rowid. Every read goes through the private query, which
 * sorts by last message time, newest first, and turns each cursor row back into a
 * ConversationBean. The login uid is read from DamiCommon on every call, not kept in a field, so
 * one table object always works on the account signed in at that moment.
 */
package com.ralnetia.guiren.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.DamiCommon;
import com.ralnetia.guiren.bean.ConversationBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The last-chat list of the logged-in user: one row a chat (user, anonymous user, tribe, meeting,
 * system notices), with its last message, unread count and draft. An empty fakeid is stored as "".
 */
public class ConversationTable {
	public static final String TABLE_NAME = "ConversationTable";

	public static final String PRIMARY_KEY_TYPE = "primary key(";
	public static final String COLUMN_LOGIN_ID = "loginId";
	public static final String COLUMN_TEXT_TYPE = "text";
	public static final String COLUMN_INTEGER_TYPE = "integer";

	public static final String COLUMN_TO_ID = "toid";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_HEAD_URL = "headurl";
	public static final String COLUMN_FAKE_ID = "fakeid";
	public static final String COLUMN_LAST_MSG_CONTENT = "lastmsgcontent";
	public static final String COLUMN_LAST_MSG_TIME = "lastmsgtime";
	public static final String COLUMN_UNREAD_COUNT = "unreadcount";
	public static final String COLUMN_UNFINISH_INPUT = "unfinishinput";

	/**
	 * The position of each name here is the index query reads it from: rowid at 0 through
	 * unfinishinput at 9. Reordering the array means changing every getX index in query. rowid is
	 * SQLite's implicit row id, not a declared column.
	 */
	private static final String[] COLUMNS = { "rowid", COLUMN_TO_ID, COLUMN_TYPE, COLUMN_NAME, COLUMN_HEAD_URL,
			COLUMN_FAKE_ID, COLUMN_LAST_MSG_CONTENT, COLUMN_LAST_MSG_TIME, COLUMN_UNREAD_COUNT,
			COLUMN_UNFINISH_INPUT };

	private SQLiteDatabase mDBStore;
	/**
	 * Both statements are built on the first call and then reused.
	 */
	private static String mSQLCreateTable = null;
	private static String mSQLDeleteTable = null;

	public static String getCreateTableSQLString() {
		if (null == mSQLCreateTable) {
			final HashMap<String, String> columnNameAndType = new HashMap<String, String>();
			columnNameAndType.put(COLUMN_LOGIN_ID, COLUMN_TEXT_TYPE);
			columnNameAndType.put(COLUMN_TO_ID, COLUMN_TEXT_TYPE);
			columnNameAndType.put(COLUMN_TYPE, COLUMN_INTEGER_TYPE);
			columnNameAndType.put(COLUMN_NAME, COLUMN_TEXT_TYPE);
			columnNameAndType.put(COLUMN_HEAD_URL, COLUMN_TEXT_TYPE);
			columnNameAndType.put(COLUMN_FAKE_ID, COLUMN_TEXT_TYPE);
			columnNameAndType.put(COLUMN_LAST_MSG_CONTENT, COLUMN_TEXT_TYPE);
			columnNameAndType.put(COLUMN_LAST_MSG_TIME, COLUMN_INTEGER_TYPE);
			columnNameAndType.put(COLUMN_UNREAD_COUNT, COLUMN_INTEGER_TYPE);
			columnNameAndType.put(COLUMN_UNFINISH_INPUT, COLUMN_TEXT_TYPE);
			// Because fakeid is part of the key, the same toid with different fakeids gives
			// separate chats. Because loginId is part of the key, two accounts on one phone keep
			// separate rows.
			final String priKey = PRIMARY_KEY_TYPE + COLUMN_TO_ID + "," + COLUMN_FAKE_ID + "," + COLUMN_LOGIN_ID + ")";
			mSQLCreateTable = SqlHelper.formCreateTableSqlString(TABLE_NAME, columnNameAndType, priKey);
		}
		return mSQLCreateTable;
	}

	public static String getDeleteTableSQLString() {
		if (null == mSQLDeleteTable) {
			mSQLDeleteTable = SqlHelper.formDeleteTableSqlString(TABLE_NAME);
		}
		return mSQLDeleteTable;
	}

	public ConversationTable(SQLiteDatabase sqlLiteDatabase) {
		this.mDBStore = sqlLiteDatabase;
	}

	private static String loginId() {
		return DamiCommon.getUid(DamiApp.getInstance());
	}

	/**
	 * SQLite treats NULLs in a primary key as distinct values. A null fakeid is therefore written
	 * as "", so that CONFLICT_REPLACE and queryByID still find the existing row.
	 */
	private static String fake(String fakeid) {
		return fakeid == null ? "" : fakeid;
	}

	/**
	 * loginId is left out here, so update never changes which account owns a row; insert adds it
	 * itself.
	 */
	private ContentValues toValues(ConversationBean bean) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_TO_ID, bean.toid);
		values.put(COLUMN_TYPE, bean.type);
		values.put(COLUMN_NAME, bean.name);
		values.put(COLUMN_HEAD_URL, bean.headurl);
		values.put(COLUMN_FAKE_ID, fake(bean.fakeid));
		values.put(COLUMN_LAST_MSG_CONTENT, bean.lastmsgcontent);
		values.put(COLUMN_LAST_MSG_TIME, bean.lastmsgtime);
		values.put(COLUMN_UNREAD_COUNT, bean.unreadcount);
		values.put(COLUMN_UNFINISH_INPUT, bean.unfinishinput);
		return values;
	}

	/** Returns the new row id and sets it on the bean. */
	public long insert(ConversationBean bean) {
		ContentValues values = toValues(bean);
		values.put(COLUMN_LOGIN_ID, loginId());
		// A replace deletes the old row and inserts a new one, so the chat gets a new rowid. Any
		// other bean still holding the old rowid will no longer match in update or resetCount. On
		// failure the call returns -1, and the bean keeps that value.
		bean.rowid = mDBStore.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		return bean.rowid;
	}

	public void update(ConversationBean bean) {
		// The row is matched by rowid alone, with no login filter, so bean.rowid must come from
		// insert or query. Every column except loginId is overwritten, unreadcount included.
		mDBStore.update(TABLE_NAME, toValues(bean), "rowid=?", new String[] { String.valueOf(bean.rowid) });
	}

	/**
	 * Only the unread count changes. For example, resetCount(rowid, 0) leaves the last message and
	 * the draft as they are.
	 */
	public void resetCount(long rowid, int count) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_UNREAD_COUNT, count);
		mDBStore.update(TABLE_NAME, values, "rowid=?", new String[] { String.valueOf(rowid) });
	}

	public ConversationBean queryByID(String toid, String fakeid) {
		List<ConversationBean> list = query(COLUMN_TO_ID + "=? and " + COLUMN_FAKE_ID + "=? and "
				+ COLUMN_LOGIN_ID + "=?", new String[] { toid, fake(fakeid), loginId() });
		// The three columns make up the whole key, so at most one row can match.
		return list.isEmpty() ? null : list.get(0);
	}

	/** Every chat, the latest first. */
	public List<ConversationBean> queryAll() {
		return query(COLUMN_LOGIN_ID + "=?", new String[] { loginId() });
	}

	/** The chats a message can be shared to: users, anonymous users, tribes and meetings. */
	public List<ConversationBean> queryShare() {
		// Chats whose type is not in this list are left out.
		return query(COLUMN_LOGIN_ID + "=? and " + COLUMN_TYPE + " in (100,-10,200,300)",
				new String[] { loginId() });
	}

	/**
	 * All of this account's rows for toid are removed, whatever their fakeid.
	 */
	public void delete(String toid) {
		mDBStore.delete(TABLE_NAME, COLUMN_TO_ID + "=? and " + COLUMN_LOGIN_ID + "=?",
				new String[] { toid, loginId() });
	}

	private List<ConversationBean> query(String selection, String[] args) {
		List<ConversationBean> list = new ArrayList<ConversationBean>();
		Cursor cursor = mDBStore.query(TABLE_NAME, COLUMNS, selection, args, null, null,
				COLUMN_LAST_MSG_TIME + " desc");
		try {
			while (cursor.moveToNext()) {
				ConversationBean bean = new ConversationBean();
				bean.rowid = cursor.getLong(0);
				bean.toid = cursor.getString(1);
				bean.type = cursor.getInt(2);
				bean.name = cursor.getString(3);
				bean.headurl = cursor.getString(4);
				String fakeid = cursor.getString(5);
				// This undoes fake(): a stored "" becomes null again.
				bean.fakeid = fakeid == null || fakeid.length() == 0 ? null : fakeid;
				bean.lastmsgcontent = cursor.getString(6);
				bean.lastmsgtime = cursor.getLong(7);
				bean.unreadcount = cursor.getInt(8);
				bean.unfinishinput = cursor.getString(9);
				list.add(bean);
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
