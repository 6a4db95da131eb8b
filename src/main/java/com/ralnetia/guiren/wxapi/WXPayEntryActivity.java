/*
 * Receives the WeChat SDK's pay callback. The SDK object, built from the helper's app id, parses
 * the launching intent and calls onResp, which broadcasts the outcome under the pay screen's
 * action and closes this screen. An intent the SDK does not handle closes the screen at once, and
 * a new intent is handled the same way.
 */
package com.ralnetia.guiren.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralnetia.guiren.ui.pay.AbstractPayActivity;
import com.ralnetia.guiren.ui.pay.weixin.WeixinHelper;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat starts this screen with the pay result. It broadcasts the result to the pay screen
 * ("result" 1 paid, the error code otherwise) and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, WeixinHelper.APP_ID);
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Intent intent = new Intent(AbstractPayActivity.ACTION_WEIXIN_PAY_RESULT);
		// ERR_OK becomes 1; any other code is passed on as it is.
		intent.putExtra("result", resp.errCode == BaseResp.ErrCode.ERR_OK ? 1 : resp.errCode);
		sendBroadcast(intent);
		finish();
	}
}
