/*
 * Replaces its own background with a painted shape rounded only at the top corners. init copies
 * the color of a ColorDrawable background into the paint and then removes the background.
 * onSizeChanged builds two rectangles from the new size, and onDraw fills them.
 */
package com.ralnetia.guiren.support.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ralnetia.guiren.utils.MyUtils;

public class TradePeopleBottomLayout extends LinearLayout {

	Paint bgPaint;
	RectF bgRect;
	RectF bgRect2;
	int radius;

	public TradePeopleBottomLayout(Context context) {
		super(context);
		init();
	}

	public TradePeopleBottomLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TradePeopleBottomLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {

		bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Drawable bgDrawbale = getBackground();
		// Only a ColorDrawable's color is carried over; any other background is dropped and the
		// paint keeps its default color.
		if (bgDrawbale != null && bgDrawbale instanceof ColorDrawable) {
			bgPaint.setColor(((ColorDrawable)bgDrawbale).getColor());
		}
		bgPaint.setStyle(Paint.Style.FILL);
		setBackgroundDrawable(null);
		radius = MyUtils.dip2px(getContext(), 10);
		setWillNotDraw(false);
	}

	/**
	 * The redraw is not requested here; the new color appears on the next draw.
	 */
	public void setBgColor(int color) {
		bgPaint.setColor(color);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		bgRect = new RectF(0, 0, w, h);
		// A strip of height radius along the bottom is later filled square, covering the rounded
		// bottom corners of bgRect.
		bgRect2 = new RectF(bgRect.left, bgRect.bottom - radius, bgRect.right, bgRect.bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// super.onDraw is not called, and the removed background is not drawn; only these two
		// shapes paint the background.
		canvas.drawRoundRect(bgRect, radius, radius, bgPaint);
		canvas.drawRect(bgRect2,bgPaint);
	}

}
