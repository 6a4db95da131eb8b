package com.ralnetia.guiren.net.volley;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.AppState;
import com.ralnetia.guiren.utils.MyUtils;

/**
 * Base listener of the DamiInfo requests. Given a message it shows a progress dialog with it
 * from onReqStart to onFinish; failures and timeouts are toasted.
 */
public class SimpleResponseListener implements IResponseListener {

	// private: listener bodies read their enclosing class's mContext
	private Context mContext;
	private String mMessage;
	private ProgressDialog mProgressDialog;

	public SimpleResponseListener(Context context) {
		this.mContext = context;
	}

	public SimpleResponseListener(Context context, int resId) {
		this(context, context.getString(resId));
	}

	public SimpleResponseListener(Context context, String message) {
		this.mContext = context;
		this.mMessage = message;
	}

	@Override
	public void onReqStart() {
		if (mMessage != null && mContext instanceof Activity && !isActivityFinishing()) {
			mProgressDialog = ProgressDialog.show(mContext, null, mMessage, true, false);
		}
	}

	@Override
	public void onSuccess(Object response) {
	}

	@Override
	public void onFailure(Object object) {
		// null: the dispatcher has already told the user
		if (object != null) {
			showToast(VolleyErrorHelper.getMessage(object, mContext));
		}
	}

	@Override
	public void onFinish() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing() && !isActivityFinishing()) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = null;
		}
	}

	@Override
	public void onTimeOut() {
		showToast(R.string.request_timeout);
	}

	@Override
	public boolean isActivityFinishing() {
		return mContext instanceof Activity && ((Activity) mContext).isFinishing();
	}

	/**
	 * A request that came back with a code other than 0: shows the server's message.
	 */
	public void otherCondition(AppState state, Context context) {
		if (state != null && !TextUtils.isEmpty(state.msg)) {
			showToast(state.msg);
		} else {
			showToast(R.string.data_error);
		}
	}

	public void showToast(int resId) {
		MyUtils.showToast(resId);
	}

	public void showToast(String text) {
		MyUtils.showToast(text);
	}
}
