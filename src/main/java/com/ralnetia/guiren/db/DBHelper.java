package com.ralnetia.guiren.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one SQLite database, Dami.db. Each table gives its own CREATE/DROP statements
 * (getCreateTableSQLString / getDeleteTableSQLString); add a table to both lists below.
 */
public class DBHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "Dami.db";
	private static final int DB_VERSION = 1;

	private static DBHelper instance;
	private final Context mAppContext;

	private DBHelper(Context context) {
		super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
		mAppContext = context.getApplicationContext();
	}

	/**
	 * One helper for the application (a new one when the application itself is new).
	 */
	public static synchronized DBHelper getInstance(Context context) {
		if (instance == null || instance.mAppContext != context.getApplicationContext()) {
			instance = new DBHelper(context);
		}
		return instance;
	}

	public static SQLiteDatabase getDatabase(Context context) {
		return getInstance(context).getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DynamicTable.getCreateTableSQLString());
		db.execSQL(IndustryTable.getCreateTableSQLString());
		db.execSQL(MessageTable.getCreateTableSQLString());
		db.execSQL(ConversationTable.getCreateTableSQLString());
		db.execSQL(ContactUserTable.getCreateTableSQLString());
	}

	/**
	 * The tables are caches of the server's data, so an upgrade starts them afresh.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(DynamicTable.getDeleteTableSQLString());
		db.execSQL(IndustryTable.getDeleteTableSQLString());
		db.execSQL(MessageTable.getDeleteTableSQLString());
		db.execSQL(ConversationTable.getDeleteTableSQLString());
		db.execSQL(ContactUserTable.getDeleteTableSQLString());
		onCreate(db);
	}
}
