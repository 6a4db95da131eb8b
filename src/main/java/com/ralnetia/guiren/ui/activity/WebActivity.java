/*
 * Loads a URL passed in the intent into a JavaScript-enabled WebView. The screen takes its title
 * from the intent, or else from the page, and a progress bar shows until loading reaches 100.
 * Links that GuirenLinkParser recognises as the app's own go to the parser instead of being
 * loaded. Subclasses hook in through onCreateAction, which runs after the views and clients are
 * set but before the first load, and through onStartLoad, which is called for each page start with
 * mUrl already updated. Back steps through the page history before leaving the screen, and the
 * WebView is destroyed with the activity.
 */
package com.ralnetia.guiren.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.support.GuirenLinkParser;

/**
 * Shows a web page ("url", title "title"), with back, forward and reload at the bottom. Links to
 * the app's own people, tribes, meetings, messages and dynamics open their screens.
 */
public class WebActivity extends BaseActivity implements View.OnClickListener {

	public static final String KEY_URL = "url";
	public static final String KEY_TITLE = "title";

	protected String mUrl;
	protected WebView mWebView;
	protected View mBottomLayout;
	private ProgressBar mProgressBar;

	public static Intent getIntent(Context context, String url, String title) {
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra(KEY_URL, url);
		intent.putExtra(KEY_TITLE, title);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUrl = getIntent().getStringExtra(KEY_URL);
		initTitleBar();
		mTitleBar.setLogo(R.drawable.titlebar_back);
		String title = getIntent().getStringExtra(KEY_TITLE);
		if (!TextUtils.isEmpty(title)) {
			mTitleBar.setTitleText(title);
		}
		setAbContentView(R.layout.activity_web);
		mWebView = (WebView) findViewById(R.id.webView);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		mBottomLayout = findViewById(R.id.layout_bottom);
		findViewById(R.id.backward).setOnClickListener(this);
		findViewById(R.id.forward).setOnClickListener(this);
		findViewById(R.id.refresh).setOnClickListener(this);

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// the app's own links open their screens; other links stay in this page
				if (GuirenLinkParser.parseLink(url).type != GuirenLinkParser.TYPE_LINK) {
					// The parser's result is returned, so true stops the WebView from loading the
					// link itself and false lets it load as usual.
					return GuirenLinkParser.parseAndDoAction(url, mContext);
				}
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Keeps mUrl naming the page now loading, not only the one the intent asked for.
				mUrl = url;
				onStartLoad(url);
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mProgressBar.setProgress(newProgress);
				// The bar disappears once progress reaches 100 and shows again when a new page
				// starts below that.
				mProgressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// A title from the intent wins; the page's title is used only when none was given.
				if (TextUtils.isEmpty(getIntent().getStringExtra(KEY_TITLE))) {
					mTitleBar.setTitleText(title);
				}
			}
		});
		onCreateAction();
		// mUrl is read after onCreateAction, so a subclass can set it there; with no URL nothing
		// is loaded.
		if (!TextUtils.isEmpty(mUrl)) {
			mWebView.loadUrl(mUrl);
		}
	}

	/**
	 * Runs once the views are set up, before the first page loads.
	 */
	protected void onCreateAction() {
	}

	/**
	 * A page (the first or a followed link) starts loading.
	 */
	protected void onStartLoad(String url) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backward:
			if (mWebView.canGoBack())
				mWebView.goBack();
			break;
		case R.id.forward:
			if (mWebView.canGoForward())
				mWebView.goForward();
			break;
		case R.id.refresh:
			mWebView.reload();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		if (mWebView != null) {
			mWebView.destroy();
		}
		super.onDestroy();
	}
}
