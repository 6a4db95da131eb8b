package com.ralnetia.guiren.support.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.utils.ImageLoaderUtils;

/**
 * A user's (or tribe's) head picture with the mvp badge and the privacy mark at its bottom-right
 * corner. img_size (HeadView attrs) sets the picture's size; without it the picture fills the view.
 */
public class HeadView extends FrameLayout {

	public ImageView ivHeader;
	private ImageView ivMvp;
	private ImageView ivPrivacy;

	public HeadView(Context context) {
		this(context, null);
	}

	public HeadView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HeadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.HeadView, defStyle, 0);
		int imageSize = a.getDimensionPixelSize(R.styleable.HeadView_img_size, 0);
		a.recycle();

		int size = imageSize > 0 ? imageSize : LayoutParams.MATCH_PARENT;
		ivHeader = new CoverImageView(context);
		ivHeader.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(ivHeader, new LayoutParams(size, size));

		ivPrivacy = new ImageView(context);
		ivPrivacy.setImageResource(R.drawable.icon_privacy);
		ivPrivacy.setVisibility(View.GONE);
		addView(ivPrivacy, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM));

		ivMvp = new ImageView(context);
		ivMvp.setImageResource(R.drawable.icon_mvp_head);
		ivMvp.setVisibility(View.GONE);
		addView(ivMvp, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM));
	}

	/**
	 * An empty url shows the default head.
	 */
	public void setImage(String url) {
		ImageLoaderUtils.displayImage(url, ivHeader, R.drawable.default_header, true);
	}

	public void setImage(int resId) {
		ivHeader.setImageResource(resId);
	}

	public void setMVP(boolean isMvp) {
		ivMvp.setVisibility(isMvp ? View.VISIBLE : View.GONE);
	}

	/**
	 * Only bigv 1 shows the badge.
	 */
	public void setMVP(int bigv) {
		setMVP(bigv == 1);
	}

	public void setPrivacy(boolean isPrivacy) {
		ivPrivacy.setVisibility(isPrivacy ? View.VISIBLE : View.GONE);
	}
}
