/*
 * Caches dynamic feed items for the logged-in user in SQLite. Each item is stored as its fastjson
 * string, with a few columns beside it that are read or changed separately. Every row is keyed by
 * the item id together with the user id from DamiCommon.getUid. Every write, delete and query adds
 * that user id to its WHERE clause, so rows saved under another user are neither changed nor
 * returned. The static methods build schema SQL through SqlHelper, and an instance works on the
 * database passed to its constructor.
 */
package com.ralnetia.guiren.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.DamiCommon;
import com.ralnetia.guiren.bean.DynamicBean;
import com.ralnetia.guiren.bean.net.SyncDynamicDataResult;
import com.ralnetia.guiren.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DynamicTable {
	public static final String TABLE_NAME = "DynamicTable";

	public static final String PRIMARY_KEY_TYPE = "primary key(";
	public static final String COLUMN_LOGIN_ID = "loginId";
	public static final String COLUMN_TEXT_TYPE = "text";
	public static final String COLUMN_INTEGER_TYPE = "integer";

	public static final String COLUMN_DY_ID = "dy_id";
	public static final String COLUMN_DY_CONTENT = "dy_content";

	public static final String COLUMN_DY_COMMENT = "dy_comment";
	public static final String COLUMN_DY_ZAN = "dy_zan";

	public static final String COLUMN_DY_UPDATE_TIME = "dy_update_time";

	/**
	 * Stored as an integer in its own column so updateHasMore can change it without rewriting the
	 * JSON; the queries copy it back onto each parsed holder.
	 */
	public static final String COLUMN_DY_HAS_MORE = "dy_more";
	private SQLiteDatabase mDBStore;
	/**
	 * Built on the first call, then reused by every caller and instance.
	 */
	private static String mSQLCreateWeiboInfoTable = null;
	private static String mSQLDeleteWeiboInfoTable = null;

	public static String getCreateTableSQLString() {
		if (null == mSQLCreateWeiboInfoTable) {
			final HashMap<String, String> columnNameAndType = new HashMap<String, String>();
			columnNameAndType.put(COLUMN_DY_ID, COLUMN_INTEGER_TYPE);
			columnNameAndType.put(COLUMN_LOGIN_ID, COLUMN_TEXT_TYPE);
			columnNameAndType.put(COLUMN_DY_CONTENT, COLUMN_TEXT_TYPE);

			columnNameAndType.put(COLUMN_DY_COMMENT, COLUMN_TEXT_TYPE);
			columnNameAndType.put(COLUMN_DY_ZAN, COLUMN_TEXT_TYPE);

			columnNameAndType.put(COLUMN_DY_UPDATE_TIME, COLUMN_TEXT_TYPE);

			columnNameAndType.put(COLUMN_DY_HAS_MORE, COLUMN_INTEGER_TYPE);

			// Composite key: the same item id can exist once per user, and a second insert for the
			// same id and user fails with a constraint error.
			final String priKey = PRIMARY_KEY_TYPE + COLUMN_DY_ID + ","
					+ COLUMN_LOGIN_ID + ")";

			mSQLCreateWeiboInfoTable = SqlHelper.formCreateTableSqlString(
					TABLE_NAME, columnNameAndType, priKey);
		}
		// Logs on every call, not only when the string is first built.
		Logger.d(DynamicTable.class, "inof  = " + mSQLCreateWeiboInfoTable);
		return mSQLCreateWeiboInfoTable;
	}

	public static String getDeleteTableSQLString() {
		if (null == mSQLDeleteWeiboInfoTable) {
			mSQLDeleteWeiboInfoTable = SqlHelper
					.formDeleteTableSqlString(TABLE_NAME);
		}
		return mSQLDeleteWeiboInfoTable;
	}

	public DynamicTable(SQLiteDatabase sqlLiteDatabase) {
		this.mDBStore = sqlLiteDatabase;
	}

	/**
	 * Adds each holder as a new row; the comment and zan columns are not written here. An id that
	 * already exists for this user raises SQLiteConstraintException, which is caught for that row
	 * alone, so the stored row stays unchanged and the rest of the list is still inserted.
	 */
	public void insert(List<DynamicBean.TypeHolder> dynamicBeans) {
		mDBStore.beginTransaction();
		try {
			for (DynamicBean.TypeHolder itemBean : dynamicBeans) {
				final ContentValues allPromotionInfoValues = new ContentValues();
				final String jsonString = JSON.toJSONString(itemBean);

				allPromotionInfoValues.put(COLUMN_LOGIN_ID,
						DamiCommon.getUid(DamiApp.getInstance()));
				allPromotionInfoValues.put(COLUMN_DY_ID, itemBean.id);
				allPromotionInfoValues.put(COLUMN_DY_CONTENT, jsonString);
				allPromotionInfoValues.put(COLUMN_DY_HAS_MORE,
						itemBean.localHasmore);
				allPromotionInfoValues.put(COLUMN_DY_UPDATE_TIME,
						itemBean.updatetime);

				try {
					mDBStore.insertOrThrow(TABLE_NAME, null,
							allPromotionInfoValues);
				} catch (SQLiteConstraintException e) {
					e.printStackTrace();
				}
			}
			// Reached only if the loop ends without another exception; otherwise endTransaction
			// rolls back every row inserted in this call.
			mDBStore.setTransactionSuccessful();
		} catch (Exception e) {

		} finally {
			mDBStore.endTransaction();
		}
	}

	private String convertJsonStr(DynamicBean.TypeHolder dyHolder) {
		return JSON.toJSONString(dyHolder);
	}

	/**
	 * Rewrites only the JSON and update time of each matching row, in one transaction, and leaves
	 * the has-more column unchanged. Ids with no row for the current user match nothing and are
	 * not inserted.
	 */
	public void update(List<DynamicBean.TypeHolder> dynamicBeans) {
		mDBStore.beginTransaction();
		try {
			for (DynamicBean.TypeHolder itemBean : dynamicBeans) {
				final ContentValues allPromotionInfoValues = new ContentValues();
				allPromotionInfoValues.put(COLUMN_DY_CONTENT,
						convertJsonStr(itemBean));
				allPromotionInfoValues.put(COLUMN_DY_UPDATE_TIME,
						itemBean.updatetime);
				try {
					mDBStore.update(TABLE_NAME, allPromotionInfoValues,
							COLUMN_DY_ID + "=? AND " + COLUMN_LOGIN_ID + "=?",
							new String[] {
									String.valueOf(itemBean.id),
									String.valueOf(DamiCommon.getUid(DamiApp.getInstance())) });
				} catch (SQLiteConstraintException e) {
					e.printStackTrace();
				}
			}
			mDBStore.setTransactionSuccessful();
		} catch (Exception e) {

		} finally {
			mDBStore.endTransaction();
		}

	}

	/**
	 * Single-holder form of the list update, without a transaction; a null holder does nothing.
	 */
	public void update(DynamicBean.TypeHolder dynamicBean) {

		if (dynamicBean != null) {
			final ContentValues allPromotionInfoValues = new ContentValues();
			allPromotionInfoValues.put(COLUMN_DY_CONTENT,
					convertJsonStr(dynamicBean));
			allPromotionInfoValues.put(COLUMN_DY_UPDATE_TIME,
					dynamicBean.updatetime);
			try {
				mDBStore.update(TABLE_NAME, allPromotionInfoValues,
						COLUMN_DY_ID + "=? AND " + COLUMN_LOGIN_ID + "=?",
						new String[] {
								String.valueOf(dynamicBean.id),
								String.valueOf(DamiCommon.getUid(DamiApp.getInstance())) });
			} catch (SQLiteConstraintException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Changes only the has-more flag of one row for the current user and leaves the stored JSON
	 * unchanged.
	 */
	public void updateHasMore(String id, int hasMore) {
		final ContentValues allPromotionInfoValues = new ContentValues();
		allPromotionInfoValues.put(COLUMN_DY_HAS_MORE, hasMore);
		try {
			mDBStore.update(TABLE_NAME, allPromotionInfoValues,
					COLUMN_DY_ID + "=? AND " + COLUMN_LOGIN_ID + "=?",
					new String[] {
							String.valueOf(id),
							String.valueOf(DamiCommon.getUid(DamiApp.getInstance())) });
		} catch (SQLiteConstraintException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Removes each listed id for the current user inside one transaction; ids that have no row
	 * delete nothing.
	 */
	public void delete(List<SyncDynamicDataResult.DeleteHolder> dynamicBeans) {
		mDBStore.beginTransaction();
		try {
			for (SyncDynamicDataResult.DeleteHolder itemBean : dynamicBeans) {
				try {
					mDBStore.delete(
							TABLE_NAME,
							COLUMN_DY_ID + "=? AND " + COLUMN_LOGIN_ID + "=?",
							new String[] {
									String.valueOf(itemBean.id),
									String.valueOf(DamiCommon.getUid(DamiApp.getInstance())) });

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

	public void delete(String id) {
		mDBStore.delete(TABLE_NAME, COLUMN_DY_ID + "=? AND "
				+ COLUMN_LOGIN_ID + "=?", new String[] {
				String.valueOf(id),
				String.valueOf(DamiCommon.getUid(DamiApp.getInstance())) });
	}

	/**
	 * Only logs one line for each row that matches the id for the current user; it returns
	 * nothing.
	 */
	public void queryById(String id) {
		String query = "SELECT * FROM " + TABLE_NAME + " WHERE "
				+ COLUMN_LOGIN_ID + "=? AND "
				+ COLUMN_DY_ID + " = ?";
		Cursor cursor = mDBStore.rawQuery(query, new String[] {
				String.valueOf(DamiCommon.getUid(DamiApp.getInstance())),
				String.valueOf(id) });
		while (cursor.moveToNext()) {
			Logger.d(this, "still have this id = " + id);
		}
		cursor.close();

	}

	/**
	 * Returns up to pageSize items with ids below fromId, largest id first. Passing the smallest
	 * id of one page fetches the next page. Example: stored ids 10, 8, 5 and 3, with fromId "8"
	 * and pageSize 2, give 5 then 3. On an exception the trace is printed and the rows read so far
	 * are returned.
	 */
	public List<DynamicBean.TypeHolder> queryList(String fromId, int pageSize) {
		final List<DynamicBean.TypeHolder> typeHolders = new ArrayList<DynamicBean.TypeHolder>();
		Cursor cursor = null;
		mDBStore.beginTransaction();
		try {
			final String query = "SELECT * FROM " + TABLE_NAME + " WHERE "
					+ COLUMN_LOGIN_ID + "=?"
					+ " AND " + COLUMN_DY_ID + " < ? ORDER BY "
					+ COLUMN_DY_ID + " DESC LIMIT 0," + pageSize;
			Logger.d(this, "query = " + query);
			cursor = mDBStore.rawQuery(query, new String[] {
					String.valueOf(DamiCommon.getUid(DamiApp.getInstance())),
					fromId });

			if (cursor != null) {
				// This early return still runs the finally block, which closes the cursor and ends
				// the transaction without marking it successful.
				if (!cursor.moveToFirst()) {
					return typeHolders;
				}
				final int indexDyContent = cursor
						.getColumnIndex(COLUMN_DY_CONTENT);
				final int indexHasMore = cursor.getColumnIndex(COLUMN_DY_HAS_MORE);
				final int indexUpdateTime = cursor.getColumnIndex(COLUMN_DY_UPDATE_TIME);
				do {

					final DynamicBean.TypeHolder typeHolder = JSON
							.parseObject(cursor.getString(indexDyContent),
									DynamicBean.TypeHolder.class);
					// The has-more flag and update time are taken from their own columns and
					// override the values in the JSON, because updateHasMore changes only the
					// column.
					typeHolder.localHasmore = cursor.getInt(indexHasMore);
					typeHolder.updatetime = cursor.getString(indexUpdateTime);
					typeHolders.add(typeHolder);
				} while (cursor.moveToNext());
			}
			Logger.d(this, "typeHolders size = " + typeHolders.size());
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
	 * Returns the one item with the largest id below preId for the current user, or null when
	 * there is none or reading fails. Only the has-more flag is copied from its column; the update
	 * time stays as it is in the JSON.
	 */
	public DynamicBean.TypeHolder queryNextHolder(String preId) {
		Cursor cursor = null;
		DynamicBean.TypeHolder typeHolder = null;
		try {
			String query = "SELECT * FROM " + TABLE_NAME + " WHERE "
					+ COLUMN_LOGIN_ID + "=?"
					+ " AND " + COLUMN_DY_ID + " < ? ORDER BY "
					+ COLUMN_DY_ID + " DESC LIMIT 0 , 1";
			cursor = mDBStore.rawQuery(query, new String[] {
					String.valueOf(DamiCommon.getUid(DamiApp.getInstance())),
					preId });
			if (cursor == null) {
				return null;
			}
			if (!cursor.moveToFirst()) {
				return null;
			}
			final int indexDyContent = cursor.getColumnIndex(COLUMN_DY_CONTENT);
			final int indexHasMore = cursor.getColumnIndex(COLUMN_DY_HAS_MORE);
			typeHolder = JSON.parseObject(cursor.getString(indexDyContent),
					DynamicBean.TypeHolder.class);
			typeHolder.localHasmore = cursor.getInt(indexHasMore);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (null != cursor)
				cursor.close();
		}
		return typeHolder;
	}
}
