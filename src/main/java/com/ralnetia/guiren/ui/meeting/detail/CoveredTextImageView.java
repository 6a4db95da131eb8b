/*
 * Draws centered white text over the image of a CoverImageView while the static cover is enabled.
 * enableStaticCover creates the paint whenever the cover is switched on, and setCoverText drops
 * the cached layout. onDraw rebuilds the layout at the current measured width when needed and
 * draws it vertically centered after the base image.
 */
package com.ralnetia.guiren.ui.meeting.detail;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.support.view.CoverImageView;

/**
 * 在图片上居中显示文字的ImageView
 * 
 */
public class CoveredTextImageView extends CoverImageView {
	
	private TextPaint textPaint;
	private StaticLayout textLayout;
	private boolean staticCover = false;
	private String coverText = "";
	
	public CoveredTextImageView(Context context) {
		super(context);
	}
	
	public CoveredTextImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CoveredTextImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Does nothing when the state is unchanged, so repeated calls cause no redraw.
	 */
	public void enableStaticCover(boolean cover) {
		if(cover != staticCover) {
			staticCover = cover;
			if(staticCover) {
				init();
			}
			invalidate();
		}
	}
	
	private void init() {
		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_medium));
		textPaint.setColor(Color.WHITE);
	}
	
	public void setCoverText(String text) {
		coverText = text;
		// Null becomes an empty string, so the StaticLayout built in onDraw never gets null text.
		if(coverText == null) {
			coverText = "";
		}
		textLayout = null;
		invalidate();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if(staticCover) {
			// The inherited pressed flag is set before the base draw, so the base draw sees
			// pressed as true on every frame while the cover is on.
			pressed = true;
		}
		super.onDraw(canvas);
		if(staticCover) {
			if(textLayout == null) {
				textLayout = new StaticLayout(coverText, textPaint, getMeasuredWidth(),
						Layout.Alignment.ALIGN_CENTER, 1.0f, 0f, true);
			}
			canvas.save();
			// Centers the text vertically: for a 200px view and a 40px layout, the text starts at
			// 100-20=80px.
			canvas.translate(0, getHeight() / 2 - textLayout.getHeight() / 2);
			textLayout.draw(canvas);
			canvas.restore();
		}
	}
	
}
