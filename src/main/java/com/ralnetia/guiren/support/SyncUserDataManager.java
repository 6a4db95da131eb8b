/*
 * Pulls the current user's contact changes from the server page by page and applies them to the
 * local contact table. startSync resets the paging fields, collects the uids already stored and
 * picks the time to sync from. syncUserData then requests one page of 100 and, on success, writes
 * that page's adds, deletes and updates before it either requests the next page from inside the
 * callback or finishes. The fields are state shared across these chained callbacks. The listener
 * hears start, a progress call before each page, and then success or failure, and the outcome is
 * also saved in preferences.
 */
package com.ralnetia.guiren.support;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.DamiCommon;
import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.bean.net.SyncUserDataResult;
import com.ralnetia.guiren.db.ContactUserTable;
import com.ralnetia.guiren.db.DBHelper;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.utils.Logger;
import com.ralnetia.guiren.utils.SPConst;

import java.util.List;

public class SyncUserDataManager {

	/**
	 * onSyncProgress is called before each request with the page about to be fetched and the total
	 * known so far, which is still 1 before the first response.
	 */
	public static interface ISyncStateListener {
		void onSyncStart();

		void onSyncProgress(int page, int totalPage);

		void onSyncSuccess();

		void onSyncFailed();
	}

	private boolean isFull = false;
	private boolean isSyncing = false;
	private int currentPage = 1;
	/**
	 * Page count from the latest response; 0 when the response has no page info, which ends the
	 * run after that page.
	 */
	private int totalPage = 1;
	private String syncTime;
	private String ids[];
	private Context context;
	private ISyncStateListener syncStateListener;

	public SyncUserDataManager(Context activity,ISyncStateListener listener) {
		this.context = activity;
		this.syncStateListener = listener;
	}

	/**
	 * Resets paging state so one instance can be restarted. A null auditime resumes from the time
	 * stored by the last complete sync.
	 */
	public void startSync(String auditime, int page) {
		isFull = false;
		currentPage = page;
		totalPage = 1;
		isSyncing = false;
		Logger.startCountTime();
		// The uids are read once per run, before any page changes the table.
		ids = getIds();
		syncTime = getLastSyncTimeIfNotProvided(auditime);
		syncStateListener.onSyncStart();
		syncUserData();
	}

	private void syncUserData() {
		onSyncStart();
		// The page size is fixed at 100, and the three id slots go as three separate request
		// arguments.
		DamiInfo.getSyncUserData(syncTime, currentPage, 100, ids[0],
				ids[1], ids[2], new SimpleResponseListener(context) {
					@Override
					public void onSuccess(Object responseObject) {
						SyncUserDataResult data = (SyncUserDataResult) responseObject;
						if (data.state != null && data.state.code == 0) {
							updateDataInDb(data.data);

							if(data.pageInfo == null){
								totalPage = 0;
							}else{
								totalPage = data.pageInfo.pageCount;
							}
							// For example, with pageCount 3 the run requests pages 1 and 2 and
							// stops after page 3, since 3 <= 3; a missing pageInfo gives 0, so the
							// first page ends it; hasMore of 0 ends it even when pageCount is
							// larger.
							isFull = (totalPage <= currentPage ? true : false);
							
							if (data.pageInfo != null && data.pageInfo.hasMore == 0)
								isFull = true;
							
							// keep requesting pages until everything has been fetched
							if (!isFull) {
								// The next page is requested from this callback rather than a
								// loop, so currentPage moves forward only after a page has been
								// written.
								currentPage++;
								syncUserData();
							} else {
								// Stored only once every page is in, so a restart with null
								// auditime after a failed run asks again for all its changes.
								updateSyncTime();
								onSyncSuccess();
							}
						}else{
							// Pages already written stay in the table, and the stored sync time is
							// left unchanged.
							otherCondition(data.state, context);
							onSyncFailed();
						}
					}

					@Override
					public void onFailure(Object error) {
						super.onFailure(error);
						onSyncFailed();
					}

					@Override
					public void onTimeOut() {
						super.onTimeOut();
						onSyncFailed();
					}
				});

	}

	public String getSyncTime() {
		return syncTime;
	}

	public int getSyncPage() {
		return currentPage;
	}

	private void onSyncStart() {
		onSyncLoading(currentPage, totalPage);
		isSyncing = true;
	}

	private void onSyncLoading(int currentPage, int totalPage) {
		syncStateListener.onSyncProgress(currentPage, totalPage);
	}

	private void onSyncSuccess() {
		isSyncing = false;
		syncStateListener.onSyncSuccess();
		storeLastSyncState(context, true);
	}

	private void onSyncFailed() {
		isSyncing = false;
		syncStateListener.onSyncFailed();
		storeLastSyncState(context, false);
	}

	public boolean isSync() {
		return isSyncing;
	}

	/**
	 * Keyed by the logged-in uid, so each account keeps its own sync time.
	 */
	private String getSyncKey() {
		return SPConst.getCompositeKey(DamiCommon.getUid(context),
				"sync_user_data_time");
	}

	private String getLastSyncTimeIfNotProvided(String auditime) {
		return auditime == null ? getLastSyncTime() : auditime;
	}

	private String getLastSyncTime() {
		// Returns "" when no complete sync has been stored.
		return DamiApp.getPou().getString(getSyncKey(), "");
	}

	private void updateSyncTime() {
		DamiApp.getPou()
				.setString(getSyncKey(),
						String.valueOf(System.currentTimeMillis() / 1000));
	}

	public static void storeLastSyncState(Context context, boolean isSucceed) {
		// The state key is built from the context rather than the uid; isLastSyncSucceed returns
		// false when nothing has been stored yet.
		String key = SPConst.getCompositeKey(context,
				"sync_user_data_state");
		DamiApp.getPou().setBoolean(key, isSucceed);
	}

	public static boolean isLastSyncSucceed(Context context) {
		String key = SPConst.getCompositeKey(context,
				"sync_user_data_state");
		return DamiApp.getPou().getBoolean(key, false);
	}

	private void updateDataInDb(SyncUserDataResult.DataHolder data) {
		Logger.startCountTime();
		SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
		ContactUserTable table = new ContactUserTable(db);

		// Within each page, adds are applied first, then deletes, then updates.
		table.insert(data.followadd);
		table.delete(data.followdel);
		table.update(data.followupd);
		Logger.time(this, "operate database cost time");
	}

	// only the first slot is filled: comma-separated uids of the stored contacts
	private String[] getIds() {
		String[] ids = { "", "", "" };
		SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
		ContactUserTable table = new ContactUserTable(db);

		List<User> follow = table.queryList();

		StringBuilder sb = new StringBuilder();
		for (User user : follow) {
			sb.append(user.uid).append(",");
		}
		// For example, uids 12 and 34 build "12,34," and are sent as "12,34"; an empty table sends
		// "".
		ids[0] = formatStr(sb.toString());
		return ids;

	}

	// strips the trailing separator
	private String formatStr(String str) {
		return str.length() > 0 ? str.substring(0, str.length() - 1) : str;
	}
}
