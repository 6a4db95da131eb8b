/*
 * Keeps a local list of industries in SQLite, one row per industry id, holding the name, people
 * count, display order and path. insert adds rows in one transaction, deleteAll empties the table,
 * and queryList reads rows back into Industry objects. Rows are not tied to a user.
 */
package com.ralnetia.guiren.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.ralnetia.guiren.bean.Industry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IndustryTable {
	public static final String TABLE_NAME = "IndustryTable";

	public static final String PRIMARY_KEY_TYPE = "primary key(";
	public static final String COLUMN_TEXT_TYPE = "text";
	public static final String COLUMN_INTEGER_TYPE = "integer";

	public static final String COLUMN_ID = "industry_id";
	public static final String COLUMN_PEOPLE_NUM = "num";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_ORDER = "in_order";
	public static final String COLUMN_PATH = "path";

	private SQLiteDatabase mDBStore;
	private static String mSQLCreateWeiboInfoTable = null;
	private static String mSQLDeleteWeiboInfoTable = null;

	public static String getCreateTableSQLString() {
		if (null == mSQLCreateWeiboInfoTable) {
			final HashMap<String, String> columnNameAndType = new HashMap<String, String>();
			columnNameAndType.put(COLUMN_ORDER, COLUMN_INTEGER_TYPE);
			columnNameAndType.put(COLUMN_ID, COLUMN_TEXT_TYPE);
			columnNameAndType.put(COLUMN_NAME, COLUMN_TEXT_TYPE);
			columnNameAndType.put(COLUMN_PEOPLE_NUM, COLUMN_INTEGER_TYPE);
			columnNameAndType.put(COLUMN_PATH, COLUMN_TEXT_TYPE);

			// The id alone is the key, so each industry id can appear only once in the table.
			final String priKey = PRIMARY_KEY_TYPE + COLUMN_ID + ")";

			mSQLCreateWeiboInfoTable = SqlHelper.formCreateTableSqlString(
					TABLE_NAME, columnNameAndType, priKey);
		}
		return mSQLCreateWeiboInfoTable;
	}

	public static String getDeleteTableSQLString() {
		if (null == mSQLDeleteWeiboInfoTable) {
			mSQLDeleteWeiboInfoTable = SqlHelper
					.formDeleteTableSqlString(TABLE_NAME);
		}
		return mSQLDeleteWeiboInfoTable;
	}

	public IndustryTable(SQLiteDatabase sqlLiteDatabase) {
		this.mDBStore = sqlLiteDatabase;
	}

	/**
	 * Inserts all given industries in one transaction. An id that is already present raises
	 * SQLiteConstraintException, which is caught for that row alone, so the old row is kept and
	 * the rest are still inserted. Replacing the list therefore needs deleteAll first.
	 */
	public void insert(List<Industry> beans) {
		mDBStore.beginTransaction();
		try {
			for (Industry itemBean : beans) {
				final ContentValues allPromotionInfoValues = new ContentValues();
				allPromotionInfoValues.put(COLUMN_ID, itemBean.id);
				allPromotionInfoValues.put(COLUMN_NAME, itemBean.name);
				allPromotionInfoValues.put(COLUMN_PEOPLE_NUM, itemBean.num);
				allPromotionInfoValues.put(COLUMN_ORDER, itemBean.vieworder);
				allPromotionInfoValues.put(COLUMN_PATH, itemBean.path);

				try {
					// "primary key(industry_id)"
					mDBStore.insertOrThrow(TABLE_NAME, null,
							allPromotionInfoValues);
				} catch (SQLiteConstraintException e) {
					e.printStackTrace();
				}
			}
			mDBStore.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDBStore.endTransaction();
		}
	}

	/**
	 * Removes every row but keeps the table; it runs without a transaction of its own.
	 */
	public void deleteAll() {
		mDBStore.execSQL("delete from " + TABLE_NAME);
	}

	/**
	 * The limit of one million returns every row unless the table holds more than that.
	 */
	public List<Industry> queryList() {
		return queryList(1000000);
	}

	/**
	 * Reads at most count rows. The query has no ORDER BY, so rows come back in whatever order
	 * SQLite returns, and in_order is only copied into vieworder. An empty table gives an empty
	 * list; on an exception the rows read so far are returned.
	 */
	public List<Industry> queryList(int count) {
		final List<Industry> typeHolders = new ArrayList<Industry>();
		Cursor cursor = null;
		mDBStore.beginTransaction();
		try {
			final String query = "SELECT * FROM " + TABLE_NAME + " LIMIT 0,"
					+ count;
			cursor = mDBStore.rawQuery(query, null);

			if (cursor != null) {
				if (!cursor.moveToFirst()) {
					return typeHolders;
				}
				final int indexId = cursor.getColumnIndex(COLUMN_ID);
				final int indexName = cursor.getColumnIndex(COLUMN_NAME);
				final int indexNum = cursor.getColumnIndex(COLUMN_PEOPLE_NUM);
				final int indexOrder = cursor.getColumnIndex(COLUMN_ORDER);
				final int indexPath = cursor.getColumnIndex(COLUMN_PATH);
				do {
					final Industry typeHolder = new Industry();
					typeHolder.vieworder = cursor.getInt(indexOrder);
					typeHolder.path = cursor.getString(indexPath);
					typeHolder.num = cursor.getInt(indexNum);
					typeHolder.name = cursor.getString(indexName);
					typeHolder.id = cursor.getString(indexId);

					typeHolders.add(typeHolder);
				} while (cursor.moveToNext());
			}
			mDBStore.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			mDBStore.endTransaction();
		}
		return typeHolders;
	}

	/**
	 * Returns the first row from queryList(1), or null when the table is empty. Each call builds a
	 * new IndustryTable over the database from DBHelper.getDatabase.
	 */
	public static Industry getFirstIndustryBean(Context mContext) {
		List<Industry> beanList = new IndustryTable(DBHelper.getDatabase(mContext)).queryList(1);
		if(beanList == null || beanList.size() == 0)
			return null;
		return beanList.get(0);
	}
}
