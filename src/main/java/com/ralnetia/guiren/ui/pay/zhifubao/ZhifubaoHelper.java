package com.ralnetia.guiren.ui.pay.zhifubao;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.ralnetia.guiren.ui.pay.OnPayCallback;
import com.ralnetia.guiren.utils.Logger;
import com.ralnetia.guiren.utils.MyUtils;

/**
 * Pays an order through the Alipay SDK. The cashier blocks, so it runs on a thread of its own; the
 * outcome comes back to the callback on the main thread.
 */
public class ZhifubaoHelper {

	/** 支付成功 */
	private static final String STATUS_SUCCESS = "9000";
	/** 支付结果确认中 */
	private static final String STATUS_CONFIRMING = "8000";

	private Activity mActivity;
	private OnPayCallback mCallback;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public ZhifubaoHelper(Activity activity, OnPayCallback callback) {
		mActivity = activity;
		mCallback = callback;
	}

	/**
	 * @param subject 商品名称
	 * @param body 商品详情，为空时用商品名称
	 * @param price 金额，单位元
	 * @param orderNum 服务器给的订单号
	 */
	public void pay(String subject, String body, String price, String orderNum) {
		final String orderInfo = getOrderInfo(subject, TextUtils.isEmpty(body) ? subject : body, price, orderNum);
		new Thread(new Runnable() {
			@Override
			public void run() {
				PayTask payTask = new PayTask(mActivity);
				final String result = payTask.pay(orderInfo, true);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						onResult(result);
					}
				});
			}
		}).start();
	}

	private void onResult(String result) {
		Logger.d(this, "pay result = " + result);
		String status = getResultStatus(result);
		if (TextUtils.equals(status, STATUS_SUCCESS)) {
			mCallback.onSuccess();
		} else {
			if (TextUtils.equals(status, STATUS_CONFIRMING)) {
				MyUtils.showToast("支付结果确认中");
			} else {
				MyUtils.showToast("支付失败");
			}
			mCallback.onFailed();
		}
	}

	/** The value of resultStatus={...} in the SDK's answer. */
	private static String getResultStatus(String result) {
		if (result == null) {
			return null;
		}
		for (String part : result.split(";")) {
			if (part.startsWith("resultStatus=")) {
				return part.substring("resultStatus=".length()).replace("{", "").replace("}", "");
			}
		}
		return null;
	}

	private static String getOrderInfo(String subject, String body, String price, String orderNum) {
		StringBuilder sb = new StringBuilder();
		sb.append("out_trade_no=\"").append(orderNum).append("\"");
		sb.append("&subject=\"").append(subject).append("\"");
		sb.append("&body=\"").append(body).append("\"");
		sb.append("&total_fee=\"").append(price).append("\"");
		sb.append("&service=\"mobile.securitypay.pay\"");
		sb.append("&payment_type=\"1\"");
		sb.append("&_input_charset=\"utf-8\"");
		return sb.toString();
	}
}
