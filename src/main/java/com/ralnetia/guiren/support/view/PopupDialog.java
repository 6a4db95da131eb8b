/*
 * Wraps a title-less Dialog whose content view is sized to 90% of the screen width and to its
 * content's height. Create it, pass a view (possibly inflated with getInflater) to setView, then
 * show or cancel it.
 */
package com.ralnetia.guiren.support.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

public class PopupDialog {

	Dialog spreadDialog;
	EditText etSpread;
	private Context mContext;

	public LayoutInflater getInflater() {
		return spreadDialog.getLayoutInflater();
	}

	/**
	 * 
	 * @param context
	 *            过了context activity 用 activity，dialog 用 dialog.getContext
	 */
	public PopupDialog(Context context) {
		mContext = context;
		spreadDialog = new Dialog(mContext);
		// The no-title feature must be requested before any content is set, and the constructor
		// does so before setView can run.
		spreadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public void setView(View view) {
		spreadDialog.setContentView(view);
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

		// E.g. a 1080px-wide screen gives a 972px dialog.
		int width = (int) (dm.widthPixels * .90);

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// Copies the window's current attributes so only width and height change.
		params.copyFrom(spreadDialog.getWindow().getAttributes());
		params.width = width;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		spreadDialog.getWindow().setAttributes(params);
	}

	public boolean isShowing() {
		return spreadDialog.isShowing();
	}

	public void show() {
		spreadDialog.show();
	}

	public void cancel() {
		spreadDialog.cancel();
	}
}
