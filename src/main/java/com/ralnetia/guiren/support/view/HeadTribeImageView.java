/*
 * Avatar view that adds a privacy icon at the bottom-right of the image area. The icon is shown by
 * default, toggled with setPrivacy, and only drawn once an image drawable is set.
 */
package com.ralnetia.guiren.support.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.ralnetia.guiren.R;

public class HeadTribeImageView extends HeadImageView{
	
	private Drawable privacyDrawable;
	private boolean isPrivacy = true;

	public HeadTribeImageView(Context context) {
		super(context);
	}
	
	public HeadTribeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public HeadTribeImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void init() {
		super.init();
		
		setEnableTouch(false);
		
		// init runs from the superclass constructor, before this class's field initializers.
		// privacyDrawable has no initializer, so this value survives, while isPrivacy is then set
		// to true.
		privacyDrawable = getResources().getDrawable(R.drawable.icon_privacy);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// The icon keeps its intrinsic size, with its bottom-right corner placed on the content
		// area's corner inside the padding.
		int right = w - getPaddingRight();
		int bottom = h - getPaddingBottom();
		privacyDrawable.setBounds(
				right - privacyDrawable.getIntrinsicWidth(), 
				bottom - privacyDrawable.getIntrinsicHeight(), 
				right, 
				bottom);
	}
	
	public void setPrivacy(boolean isPrivacy) {
		if (isPrivacy != this.isPrivacy) {
			this.isPrivacy = isPrivacy;
			invalidate();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 当没有设置drawable,则不显示私密标签
		if (isPrivacy && getDrawable() != null) {
			privacyDrawable.draw(canvas);
		}
	}
	
}
