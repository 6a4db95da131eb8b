package com.ralnetia.guiren.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.view.TitleBar;

/**
 * Base of the app's fragments: its own title bar above the view that addChildView adds, and a
 * receiver for the actions given to registerReceiver.
 */
public class BaseFragment extends Fragment {

	protected Context mContext;
	protected LayoutInflater mInflater;
	protected TitleBar mTitleBar;
	protected View windowLayout;

	private BroadcastReceiver receiver;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		mTitleBar = new TitleBar(mContext);
		// the bar's own height: wrapping its content would take the whole window
		layout.addView(mTitleBar, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, mTitleBar.getTitleBarHeight()));
		FrameLayout content = new FrameLayout(mContext);
		layout.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		windowLayout = layout;
		initTitleBar();
		addChildView(inflater, content);
		return windowLayout;
	}

	protected void initTitleBar() {
		mTitleBar.leftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
	}

	/**
	 * Adds the fragment's own view to the container below the title bar.
	 */
	public void addChildView(LayoutInflater inflater, ViewGroup container) {
	}

	public void startActivity(Class<?> cls) {
		startActivity(new Intent(mContext, cls));
	}

	public BaseActivity getBaseActivity() {
		return (BaseActivity) getActivity();
	}

	/**
	 * Delivers the broadcasts of these actions to onReceive until the fragment is destroyed.
	 */
	protected void registerReceiver(String... actions) {
		IntentFilter filter = new IntentFilter();
		for (String action : actions) {
			filter.addAction(action);
		}
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				BaseFragment.this.onReceive(intent);
			}
		};
		mContext.registerReceiver(receiver, filter);
	}

	protected void onReceive(Intent intent) {
	}

	@Override
	public void onDestroy() {
		if (receiver != null) {
			mContext.unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}
}
