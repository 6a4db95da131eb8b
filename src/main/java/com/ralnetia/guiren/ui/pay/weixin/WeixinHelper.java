/*
 * Wraps the WeChat SDK for payment. The constructor creates the API object and registers the app
 * id once, and each pay call sends one PayReq for a prepay id issued by the server.
 */
package com.ralnetia.guiren.ui.pay.weixin;

import android.app.Activity;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Hands a prepaid order to WeChat. WeChat answers through wxapi.WXPayEntryActivity, which
 * broadcasts AbstractPayActivity.ACTION_WEIXIN_PAY_RESULT.
 */
public class WeixinHelper {

	/** 应用在微信开放平台的AppID */
	public static final String APP_ID = "wx0000000000000000";

	private IWXAPI api;

	public WeixinHelper(Activity activity) {
		api = WXAPIFactory.createWXAPI(activity, APP_ID);
		api.registerApp(APP_ID);
	}

	public void pay(String prepayId) {
		PayReq req = new PayReq();
		req.appId = APP_ID;
		req.prepayId = prepayId;
		req.packageValue = "Sign=WXPay";
		// The nonce only needs to differ between requests, and the timestamp is in whole seconds,
		// so milliseconds are divided by 1000.
		req.nonceStr = String.valueOf(System.nanoTime());
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		req.transaction = prepayId;
		api.sendReq(req);
	}
}
