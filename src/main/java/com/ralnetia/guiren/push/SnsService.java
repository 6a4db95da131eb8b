package com.ralnetia.guiren.push;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.ralnetia.guiren.support.ActionHolder;
import com.ralnetia.guiren.utils.MyUtils;

/**
 * Holds the push (XmppManager) while the app runs; each start signs it in as the signed-in user.
 * Shows the toasts that the system messages ask for (ActionHolder.getToastIntent).
 */
public class SnsService extends Service {
	private XmppManager mXmppManager;

	private BroadcastReceiver mToastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			MyUtils.showToast(ActionHolder.getToastContent(intent));
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mXmppManager = new XmppManager(this);
		registerReceiver(mToastReceiver, new IntentFilter(ActionHolder.ACTION_TOAST));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mXmppManager.connect();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mToastReceiver);
		mXmppManager.disconnect();
		super.onDestroy();
	}
}
