/*
 * Runs a user data sync in the background and mirrors its state in one notification. The first
 * start command creates a SyncUserDataManager whose listener drives that notification. It is shown
 * on start, updated with page progress, and cancelled on success, which also stops the service. On
 * failure it becomes a tap-to-retry notification. A retry tap restarts this same service with the
 * manager's last sync time and page as extras.
 */
package com.ralnetia.guiren.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.support.SyncUserDataManager;
import com.ralnetia.guiren.utils.Logger;

import java.util.Random;

/**
 * 该类用于在后台同步用户数据
 */
public class SyncUserDataService extends Service {
	/**
	 * Extra keys read in onStartCommand and written into the retry intent.
	 */
	public static final String KEY_SYNC_PAGE = "sync_page";
	public static final String KEY_SYNC_TIME = "sync_time";
	private SyncUserDataManager syncManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.d(this,"start service");
		// Created once per service instance, so the listener, builder and notification id persist
		// across start commands.
		if (syncManager == null) {
			initSyncManager();
		}
		String syncTime = null;
		// Defaults of no time and page 1 apply when the intent is null or lacks the extras.
		int syncPage = 1;
		if (intent != null) {
			syncTime = intent.getStringExtra(KEY_SYNC_TIME);
			syncPage = intent.getIntExtra(KEY_SYNC_PAGE, 1);
		}
		// A start while a sync is running is ignored, so retry extras only take effect once the
		// previous sync has stopped.
		if (!syncManager.isSync()) {
			syncManager.startSync(syncTime, syncPage);
		}
		return START_REDELIVER_INTENT;
	}

	private void initSyncManager() {
		final int notificationId = new Random().nextInt(Integer.MAX_VALUE);
		final NotificationManager notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setContentTitle(getString(R.string.sync_user_data)).setSmallIcon(R.drawable.logo).setOngoing(true);
		syncManager = new SyncUserDataManager(this, new SyncUserDataManager.ISyncStateListener() {
			@Override
			public void onSyncSuccess() {
				notifyManager.cancel(notificationId);
				stopSelf();
			}

			@Override
			public void onSyncStart() {
				mBuilder.setContentText(getString(R.string.sync_data_now));
				mBuilder.setContentTitle(getString(R.string.sync_user_data)).setOngoing(true).setAutoCancel(false);
				notifyManager.notify(notificationId, mBuilder.build());
			}

			@Override
			public void onSyncProgress( int page,
					int totalPage) {
				// Progress bar with max totalPage at position page, e.g. page 3 of 10 fills it
				// 30%.
				mBuilder.setProgress(totalPage, page, false);
				notifyManager.notify(notificationId, mBuilder.build());
			}

			@Override
			public void onSyncFailed() {
				mBuilder.setContentText(getString(R.string.sync_data_failed));
				mBuilder.setContentTitle(getString(R.string.click_resend)).setOngoing(false)
						.setAutoCancel(true);
				Intent notifyIntent = new Intent(SyncUserDataService.this,SyncUserDataService.class);
				notifyIntent.putExtra(KEY_SYNC_TIME, syncManager.getSyncTime());
				notifyIntent.putExtra(KEY_SYNC_PAGE, syncManager.getSyncPage());
				// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces
				// its extras with the latest time and page on each failure.
				PendingIntent pendingIntent = PendingIntent.getService(
						SyncUserDataService.this, 0, notifyIntent,PendingIntent.FLAG_UPDATE_CURRENT);
				mBuilder.setContentIntent(pendingIntent);
				notifyManager.notify(notificationId, mBuilder.getNotification());
			}
		});
	}
	
	@Override
	public void onDestroy() {
		// Destroyed mid-sync: passes false to storeLastSyncState before the service goes away.
		if (syncManager!=null&&syncManager.isSync()) {
			SyncUserDataManager.storeLastSyncState(this, false);
		}
		super.onDestroy();
	}
	
}
