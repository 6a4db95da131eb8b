/*
 * Shows a message's title, content and image in a popup dialog that has a spread button and a
 * cancel button. The first showWindow call inflates the layout and creates the dialog, and later
 * calls reuse both, so they only refresh the three views. Cancel closes the dialog. Spread
 * forwards to the Callback given through setCallback and does nothing when no callback is set.
 */
package com.ralnetia.guiren.ui.share;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.MessageInfo;
import com.ralnetia.guiren.support.view.PopupDialog;
import com.ralnetia.guiren.utils.ImageLoaderUtils;
import com.ralnetia.guiren.utils.ViewUtils;

public class ShareDetailContentToUser implements View.OnClickListener {
	private Activity mActivity;
	private Callback mCallback;
	private View layout;
	private ImageView ivHeader;
	private TextView tvTitle;
	private TextView tvInfo;
	private PopupDialog popupDialog;

	public ShareDetailContentToUser(Activity activity) {
		mActivity = activity;
	}

	public void showWindow(MessageInfo messageInfo) {
		// The fields ivHeader, tvTitle and tvInfo are assigned only inside getView, so inflation
		// must happen before the setText calls below.
		if (layout == null) {
			layout = getView(mActivity);
		}
		tvInfo.setText(messageInfo.content);
		tvTitle.setText(messageInfo.title);
		ImageLoaderUtils.displayImage(messageInfo.imgUrlS, ivHeader, R.drawable.logo_help);
		// The dialog is built once and bound to the first inflated layout, which stays its content
		// for every later call.
		if (popupDialog == null) {
			popupDialog = new PopupDialog(mActivity);
			popupDialog.setView(layout);
		}
		popupDialog.show();
	}

	private void hideMoreWindow() {
		if (popupDialog != null && popupDialog.isShowing()) {
			popupDialog.cancel();
		}
	}

	public interface Callback {
		void spread();
	}

	private ViewGroup getView(Context context) {
		ViewGroup mLoginPopView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_spread_detail_content, null);

		// Both buttons report to this object, so onClick tells them apart by view id.
		ViewUtils.findViewById(mLoginPopView, R.id.btn_spread).setOnClickListener(this);
		ViewUtils.findViewById(mLoginPopView, R.id.btn_cancel).setOnClickListener(this);
		ivHeader = (ImageView) ViewUtils.findViewById(mLoginPopView, R.id.iv_header);
		tvTitle = (TextView) ViewUtils.findViewById(mLoginPopView, R.id.tv_title);
		tvInfo = (TextView) ViewUtils.findViewById(mLoginPopView, R.id.tv_info);
		return mLoginPopView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			hideMoreWindow();
			break;
		case R.id.btn_spread:
			// When no callback is set, tapping spread leaves the dialog open and does nothing
			// else.
			if (mCallback != null) {
				mCallback.spread();
			}
			break;
		}

	}

	public void setCallback(Callback callback) {
		this.mCallback = callback;
	}
}
