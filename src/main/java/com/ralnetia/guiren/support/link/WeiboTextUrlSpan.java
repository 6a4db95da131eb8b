package com.ralnetia.guiren.support.link;

import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.support.GuirenLinkParser;

/**
 * A link in text, drawn in the link colour without underline; a click opens its URL in the app.
 */
public class WeiboTextUrlSpan extends ClickableSpan {

	private final String mURL;
	private final int mColor;

	public WeiboTextUrlSpan(String url) {
		this(url, 0);
	}

	/**
	 * @param color the text colour; 0 for the app's link colour
	 */
	public WeiboTextUrlSpan(String url, int color) {
		mURL = url;
		mColor = color;
	}

	public String getURL() {
		return mURL;
	}

	/** A colour of the app's resources. */
	public int getColor(int colorResId) {
		return DamiApp.getInstance().getResources().getColor(colorResId);
	}

	@Override
	public void updateDrawState(TextPaint tp) {
		tp.setColor(mColor != 0 ? mColor : getColor(R.color.general_linkfy));
		tp.setUnderlineText(false);
	}

	@Override
	public void onClick(View widget) {
		if (!TextUtils.isEmpty(mURL)) {
			GuirenLinkParser.parseAndDoAction(mURL, widget.getContext());
		}
	}
}
