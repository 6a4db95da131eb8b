/*
 * Shows the user agreement page, loaded from the server host given by DamiInfo, in a WebView under
 * a title bar with a back logo.
 */
package com.ralnetia.guiren.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;

/**
 * The user agreement, a page of the server.
 */
public class UserProtocalActivity extends BaseActivity {

	public static final int TYPE_USER_PROTOCAL = 0;

	public static Intent getIntent(Context context, int type) {
		Intent intent = new Intent(context, UserProtocalActivity.class);
		// The type goes in the "type" extra; TYPE_USER_PROTOCAL is the only type defined here.
		intent.putExtra("type", type);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		mTitleBar.setLogo(R.drawable.titlebar_back);
		mTitleBar.setTitleText(R.string.user_protocol);
		setAbContentView(R.layout.activity_user_protocal);
		WebView webView = (WebView) findViewById(R.id.webview);
		// A plain WebViewClient keeps links followed from the agreement inside this WebView
		// instead of handing them to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(DamiInfo.getHost() + "/protocal.html");
	}
}
