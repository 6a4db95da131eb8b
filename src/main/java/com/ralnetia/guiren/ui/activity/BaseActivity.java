package com.ralnetia.guiren.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.support.ActionHolder;
import com.ralnetia.guiren.support.VoicePlayModeManager;
import com.ralnetia.guiren.support.view.LoadingHelperLayout;
import com.ralnetia.guiren.support.view.NotifySpeakDialog;
import com.ralnetia.guiren.utils.MyUtils;
import com.ralnetia.guiren.view.TitleBar;

/**
 * Base of the app's screens: a title bar above a content frame, a loading/empty/error state for
 * the content, dialogs and toasts, a receiver whose actions subclasses add, and the speaker prompt.
 */
public class BaseActivity extends FragmentActivity {

	protected Context mContext;
	public LayoutInflater mInflater;
	public TitleBar mTitleBar;
	/** the whole window: title bar and content */
	protected LinearLayout windowLayout;
	/** holds the content (id layout_content); fragments go into its child with id content */
	protected FrameLayout contentLayout;

	private LoadingHelperLayout loadingHelper;
	private ProgressDialog progressDialog;
	private VoicePlayModeManager voicePlayModeManager;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			BaseActivity.this.onReceive(intent);
		}
	};

	/** while shown: the login was made a meeting's speaker (system message 68) */
	private BroadcastReceiver speakerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			NotifySpeakDialog.showDialog(BaseActivity.this, ActionHolder.getId(intent));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mInflater = LayoutInflater.from(this);

		windowLayout = new LinearLayout(this);
		windowLayout.setOrientation(LinearLayout.VERTICAL);
		mTitleBar = new TitleBar(this);
		// the bar's own height: wrapping its content would take the whole window
		windowLayout.addView(mTitleBar, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, mTitleBar.getTitleBarHeight()));
		contentLayout = new FrameLayout(this);
		contentLayout.setId(R.id.layout_content);
		FrameLayout fragmentLayout = new FrameLayout(this);
		fragmentLayout.setId(R.id.content);
		contentLayout.addView(fragmentLayout, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		windowLayout.addView(contentLayout, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(windowLayout);

		IntentFilter filter = new IntentFilter();
		registerReceiver(filter);
		if (filter.countActions() > 0) {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(speakerReceiver, new IntentFilter(ActionHolder.ACTION_SET_SPEAKER));
	}

	@Override
	protected void onPause() {
		unregisterReceiver(speakerReceiver);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		removeProgressDialog();
		try {
			unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			// never registered
		}
		super.onDestroy();
	}

	/**
	 * Subclasses add the actions they want to {@link #onReceive(Intent)}.
	 */
	protected void registerReceiver(IntentFilter filter) {
	}

	protected void onReceive(Intent intent) {
	}

	protected void initTitleBar() {
		initTitleBar(false);
	}

	/**
	 * The back area of the title bar goes back.
	 * 
	 * @param isTransparent
	 *            no background of its own
	 */
	protected void initTitleBar(boolean isTransparent) {
		if (isTransparent) {
			mTitleBar.setBackgroundColor(0);
		}
		mTitleBar.leftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	public void setAbContentView(int layoutResID) {
		setAbContentView(mInflater.inflate(layoutResID, contentLayout, false));
	}

	public void setAbContentView(View view) {
		loadingHelper = null;
		contentLayout.removeAllViews();
		contentLayout.addView(view, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Puts a layout in place of the content, keeping the title bar.
	 */
	public void replaceContentView(int layoutResID) {
		setAbContentView(layoutResID);
	}

	/**
	 * Wraps the content in a loading layout, so that showLoadingView, showContent, showEmptyView
	 * and showErrorView switch between them; starts with the loading state.
	 */
	public void addLoadingView() {
		View content = contentLayout.getChildAt(0);
		contentLayout.removeAllViews();
		loadingHelper = new LoadingHelperLayout(this);
		loadingHelper.addContentView(mInflater, content);
		contentLayout.addView(loadingHelper, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		showLoadingView();
	}

	public void showLoadingView() {
		if (loadingHelper != null) {
			loadingHelper.showLoadingView(R.string.now_loading);
		}
	}

	public void showContent() {
		if (loadingHelper != null) {
			loadingHelper.showContent();
		}
	}

	public void showEmptyView(int textRes) {
		if (loadingHelper != null) {
			loadingHelper.showEmptyView(textRes);
		}
	}

	public void showErrorView(View.OnClickListener listenerRetry) {
		if (loadingHelper != null) {
			loadingHelper.showErrorView(listenerRetry);
		}
	}

	public void showToast(int resId) {
		MyUtils.showToast(resId);
	}

	public void showToast(String text) {
		MyUtils.showToast(text);
	}

	public void showMutiDialog(String title, String[] items, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setItems(items, listener).show();
	}

	/**
	 * A confirm dialog: title, optional message, cancel and confirm (which calls the listener).
	 */
	public void showDialog(String title, String message, DialogInterface.OnClickListener confirmListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title);
		if (message != null) {
			builder.setMessage(message);
		}
		builder.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.confirm, confirmListener).show();
	}

	public void showProgressDialog(int msgResId) {
		removeProgressDialog();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(msgResId));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public void removeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public void startActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	public void startActivityForResult(Class<?> cls, int requestCode) {
		startActivityForResult(new Intent(this, cls), requestCode);
	}

	/**
	 * Sets the saved voice play mode (earpiece or speaker) on the audio manager.
	 */
	protected void initVoicePlayMode() {
		getVoicePlayModeManager().initPlayMode();
	}

	public boolean isModeInCall() {
		return getVoicePlayModeManager().isModeInCall();
	}

	private VoicePlayModeManager getVoicePlayModeManager() {
		if (voicePlayModeManager == null) {
			voicePlayModeManager = new VoicePlayModeManager(this);
		}
		return voicePlayModeManager;
	}
}
