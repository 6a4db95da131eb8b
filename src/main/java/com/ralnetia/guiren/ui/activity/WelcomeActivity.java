/*
 * Splash screen that waits three seconds, then opens the main screen, or shows the guide first
 * when the saved guide version differs from the app's version code. The new version is saved
 * before the guide starts, and the main screen opens once the guide returns OK.
 */
package com.ralnetia.guiren.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.utils.MyUtils;

public class WelcomeActivity extends BaseActivity {

	private final Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A relaunch that only brings the existing task forward closes this extra instance at
		// once, so the timer doesn't run again.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
		} else {
			setContentView(R.layout.activity_welcome);
			showMainPageOnTime();
		}
	}

	/**
	 * <h1>与setContentView(R.layout.activity_welcome)配合使用, 自动跳转到主页</h1>
	 */
	public void showMainPageOnTime() {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				if (!isShowGuidePage()) {
					startActivity(MainActivity.class);
					finish();
				}
			}
		}, 3000);
	}

	// ---------------------------------------------------以下为版本更新相关代码

	private boolean isShowGuidePage() {
		boolean IsShowGuidePage = false;
		// With the default 0, a first install never matches the version code, so the guide always
		// shows.
		int old = DamiApp.getPou().getInt("guide_start_page", 0);
		int version = MyUtils.getVersionCode(this);
		if (old != version) {
			IsShowGuidePage = true;
			// Saving before the guide starts means it appears once per version, even if the user
			// leaves it early.
			saveGuideVersion();
			Intent intent = new Intent(this, GuideActivity.class);
			startActivityForResult(intent, REQUEST_SHOW_GUIDE);
		}
		return IsShowGuidePage;
	}

	public static final int REQUEST_SHOW_GUIDE = 6541;

	private void saveGuideVersion() {
		int version = MyUtils.getVersionCode(this);
		DamiApp.getPou().setInt("guide_start_page", version);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_SHOW_GUIDE:
			// 查看引导页返回
			if (resultCode == RESULT_OK) {
				startActivity(MainActivity.class);
				finish();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		// Drops the pending three-second runnable so it can't start activities after this screen
		// is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
