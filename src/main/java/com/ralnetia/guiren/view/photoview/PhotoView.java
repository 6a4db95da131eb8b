package com.ralnetia.guiren.view.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that zooms (pinch, double tap) and pans its image; see PhotoViewAttacher.
 */
public class PhotoView extends ImageView {

	private final PhotoViewAttacher mAttacher;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setScaleType(ScaleType.MATRIX);
		mAttacher = new PhotoViewAttacher(this);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mAttacher.update();
	}

	/** The scale that fits the image into the view; zoom scales are relative to it. */
	public float getBaseScale() {
		return mAttacher.getBaseScale();
	}

	public float getScale() {
		return mAttacher.getScale();
	}

	public void setMidScale(float midScale) {
		mAttacher.setMidScale(midScale);
	}

	public void setMaxScale(float maxScale) {
		mAttacher.setMaxScale(maxScale);
	}

	/**
	 * true: a new image keeps the current zoom and position (e.g. the original replacing its
	 * thumbnail); false: a new image is shown whole.
	 */
	public void setEnableKeepStateWhenLoadImage(boolean keepState) {
		mAttacher.setKeepStateWhenLoadImage(keepState);
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		mAttacher.setOnViewTapListener(listener);
	}
}
