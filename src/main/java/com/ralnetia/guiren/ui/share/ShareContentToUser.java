/*
 * Shows a confirmation popup naming the user a dynamic will be shared to, with cancel and confirm
 * buttons. The layout and PopupDialog are built on the first showWindow call and reused
 * afterwards, and only the user name is refreshed each time. Cancel closes the dialog, while
 * confirm only invokes the callback.
 */
package com.ralnetia.guiren.ui.share;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.support.view.PopupDialog;
import com.ralnetia.guiren.utils.ViewUtils;

/**
 * 分享动态给人弹出框
 *
 */
public class ShareContentToUser implements View.OnClickListener {

	private Activity mActivity;
	private PopupDialog popupDialog;
	private View layout;
	/**
	 * Calls the argument-less spread of ShareDetailContentToUser.Callback; the user name shown in
	 * the dialog is not passed to it.
	 */
	private ShareDetailContentToUser.Callback mCallback;
    /**
     * Null until the first showWindow builds the layout.
     */
    private TextView tvUserName;

	public ShareContentToUser(Activity activity) {
		mActivity = activity;
	}

	/**
	 * 显示窗口
	 *
	 * @param userName
	 */
	public void showWindow(String userName) {
		// The layout must exist before the name is set, since getView is what assigns tvUserName.
		if (layout == null)
			layout = getView(mActivity);
        tvUserName.setText(userName);
		// 初始化popupWindow
		if (popupDialog == null) {
			popupDialog = new PopupDialog(mActivity);
			popupDialog.setView(layout);
		}
		popupDialog.show();
	}

	/**
	 * 隐藏popupWindow
	 */
	private void hideMoreWindow() {
		if (popupDialog != null && popupDialog.isShowing())
			popupDialog.cancel();
	}

	/**
	 * 获取弹出框的view
	 */
	private ViewGroup getView(Context context) {
		ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(
                R.layout.dialog_spread_content, null);
		ViewUtils.findViewById(layout, R.id.btn_spread).setOnClickListener(this);
		ViewUtils.findViewById(layout, R.id.btn_cancel).setOnClickListener(this);
        tvUserName = (TextView) ViewUtils.findViewById(layout, R.id.tv_user_name);
		return layout;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_cancel:
				hideMoreWindow();
				break;
			// Confirm leaves the dialog open; hideMoreWindow is private, so within this class only
			// cancel closes it.
			case R.id.btn_spread:
				if (mCallback != null)
					mCallback.spread();
				break;
		}
	}

	public void setCallback(ShareDetailContentToUser.Callback callback) {
		this.mCallback = callback;
	}

}
