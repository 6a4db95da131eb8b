/*
 * Draws a privacy icon over the image, but only while the privacy flag is on and an image is set.
 * The icon sits in the bottom-right corner of the top-left square of side min(width, height).
 */
package com.ralnetia.guiren.support.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralnetia.guiren.R;

public class TribeImageView extends ImageView {
	/**
	 * Defaults to true, so the icon shows until setPrivacy(false) is called.
	 */
	private boolean isPrivacy = true;
	private Drawable privacyDrawable;

	public TribeImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public TribeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TribeImageView(Context context) {
		super(context);
		init();
	}

	private void init() {
		if (privacyDrawable == null) {
			privacyDrawable = (getResources().getDrawable(R.drawable.icon_privacy));
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int min = Math.min(w, h);
		// Example: 300×200 with a 40 px icon gives bounds 160,160 to 200,200.
		privacyDrawable.setBounds(min - privacyDrawable.getIntrinsicWidth(), min
				- privacyDrawable.getIntrinsicHeight(), min, min);
	}

	public void setPrivacy(boolean isPrivacy) {
		// Redraws only when the flag actually changes.
		if (isPrivacy != this.isPrivacy) {
			this.isPrivacy = isPrivacy;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isPrivacy && getDrawable() != null) {
			privacyDrawable.draw(canvas);
		}
	}

}
