package com.ralnetia.guiren.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.DamiCommon;
import com.ralnetia.guiren.bean.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The users the signed-in user follows, kept on the phone (filled by SyncUserDataManager and by
 * follow / unfollow). Rows are keyed by the signed-in uid and the followed uid, so two accounts
 * on one phone keep their own lists; the user itself is stored as JSON.
 */
public class ContactUserTable {
	public static final String TABLE_NAME = "ContactUserTable";

	public static final String PRIMARY_KEY_TYPE = "primary key(";
	public static final String COLUMN_TEXT_TYPE = "text";
	public static final String COLUMN_INTEGER_TYPE = "integer";

	public static final String COLUMN_LOGIN_UID = "login_uid";
	public static final String COLUMN_UID = "uid";
	public static final String COLUMN_IS_FOLLOW = "isfollow";
	public static final String COLUMN_IS_GUIREN_USER = "isguirenuser";
	public static final String COLUMN_DATA = "data";

	private static final Gson GSON = new Gson();

	private SQLiteDatabase mDBStore;
	private String mLoginUid;

	public static String getCreateTableSQLString() {
		final HashMap<String, String> columnNameAndType = new HashMap<String, String>();
		columnNameAndType.put(COLUMN_LOGIN_UID, COLUMN_TEXT_TYPE);
		columnNameAndType.put(COLUMN_UID, COLUMN_TEXT_TYPE);
		columnNameAndType.put(COLUMN_IS_FOLLOW, COLUMN_INTEGER_TYPE);
		columnNameAndType.put(COLUMN_IS_GUIREN_USER, COLUMN_INTEGER_TYPE);
		columnNameAndType.put(COLUMN_DATA, COLUMN_TEXT_TYPE);
		final String priKey = PRIMARY_KEY_TYPE + COLUMN_LOGIN_UID + "," + COLUMN_UID + ")";
		return SqlHelper.formCreateTableSqlString(TABLE_NAME, columnNameAndType, priKey);
	}

	public static String getDeleteTableSQLString() {
		return SqlHelper.formDeleteTableSqlString(TABLE_NAME);
	}

	public ContactUserTable(SQLiteDatabase sqlLiteDatabase) {
		this.mDBStore = sqlLiteDatabase;
		this.mLoginUid = DamiCommon.getUid(DamiApp.getInstance());
	}

	private ContentValues toValues(User user) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_LOGIN_UID, mLoginUid);
		values.put(COLUMN_UID, user.uid);
		values.put(COLUMN_IS_FOLLOW, user.isfollow);
		values.put(COLUMN_IS_GUIREN_USER, user.isguirenuser);
		values.put(COLUMN_DATA, GSON.toJson(user));
		return values;
	}

	/**
	 * Adds the users, replacing a stored user of the same uid. A null list does nothing.
	 */
	public void insert(List<User> users) {
		if (users == null)
			return;
		mDBStore.beginTransaction();
		try {
			for (User user : users) {
				mDBStore.insertWithOnConflict(TABLE_NAME, null, toValues(user), SQLiteDatabase.CONFLICT_REPLACE);
			}
			mDBStore.setTransactionSuccessful();
		} finally {
			mDBStore.endTransaction();
		}
	}

	public void delete(List<User> users) {
		if (users == null)
			return;
		mDBStore.beginTransaction();
		try {
			for (User user : users) {
				mDBStore.delete(TABLE_NAME, COLUMN_LOGIN_UID + "=? and " + COLUMN_UID + "=?", new String[] {
						mLoginUid, user.uid });
			}
			mDBStore.setTransactionSuccessful();
		} finally {
			mDBStore.endTransaction();
		}
	}

	/**
	 * Refreshes a stored user; a user who is not stored stays out.
	 */
	public void update(User user) {
		mDBStore.update(TABLE_NAME, toValues(user), COLUMN_LOGIN_UID + "=? and " + COLUMN_UID + "=?", new String[] {
				mLoginUid, user.uid });
	}

	public void update(List<User> users) {
		if (users == null)
			return;
		mDBStore.beginTransaction();
		try {
			for (User user : users) {
				update(user);
			}
			mDBStore.setTransactionSuccessful();
		} finally {
			mDBStore.endTransaction();
		}
	}

	private List<User> query(String where, String[] args) {
		List<User> list = new ArrayList<User>();
		Cursor cursor = mDBStore.query(TABLE_NAME, new String[] { COLUMN_DATA }, where, args, null, null, null);
		try {
			while (cursor.moveToNext()) {
				list.add(GSON.fromJson(cursor.getString(0), User.class));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Every user the signed-in user follows.
	 */
	public List<User> queryList() {
		return query(COLUMN_LOGIN_UID + "=?", new String[] { mLoginUid });
	}

	/**
	 * The followed users on guiren, who can be picked as targets.
	 */
	public List<User> queryAllShareList() {
		return query(COLUMN_LOGIN_UID + "=? and " + COLUMN_IS_GUIREN_USER + "!=0", new String[] { mLoginUid });
	}

	/**
	 * The followed users on guiren who follow back (isfollow 3), to whom a message can be
	 * forwarded.
	 */
	public List<User> queryShareList() {
		return query(COLUMN_LOGIN_UID + "=? and " + COLUMN_IS_GUIREN_USER + "!=0 and " + COLUMN_IS_FOLLOW + "=3",
				new String[] { mLoginUid });
	}

	public static void addFollowUserToDb(Context context, User user) {
		List<User> list = new ArrayList<User>(1);
		list.add(user);
		new ContactUserTable(DBHelper.getDatabase(context)).insert(list);
	}

	public static void deleteFollowUserFromDb(Context context, User user) {
		List<User> list = new ArrayList<User>(1);
		list.add(user);
		new ContactUserTable(DBHelper.getDatabase(context)).delete(list);
	}

	/**
	 * A followed user changed the profile.
	 */
	public static void updateFollowUser(Context context, User user) {
		if (user != null)
			new ContactUserTable(DBHelper.getDatabase(context)).update(user);
	}
}
