/*
 * Draws a span's text as a small label with a rounded outline in a given colour, used for meeting
 * status labels. getSize sets a 10sp text size, measures the text, and stores the box in rect and
 * the centred text offset in textPos. draw reuses those stored values, so it relies on getSize
 * having run first for the same text.
 */
package com.ralnetia.guiren.ui.search.meeting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import com.ralnetia.guiren.utils.MyTextUtils;
import com.ralnetia.guiren.utils.MyUtils;

/***
 * 线下活动的线框spannable
 */
public class MeetingRichTitleSpan extends ReplacementSpan {

	/**
	 * xPadding is 5 raw pixels on each side of the text. xMargin starts at 0 and the constructor
	 * sets it to 5dp of extra width after the box.
	 */
	int xMargin, xPadding = 5;
	private int color;

	private Context context;

	public MeetingRichTitleSpan(Context context, int color) {
		this.color = color;
		this.context = context;
		xMargin = MyUtils.dip2px(context, 5);
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end,
			Paint.FontMetricsInt fm) {
		// This changes the paint that is passed in, and draw then uses that paint for the text
		// too.
		paint.setTextSize(MyUtils.sp2px(context, 10));
		float textWidth = measureText(paint, text, start, end);
		float allWidth = textWidth + xPadding * 2;

		Paint.FontMetrics fm1 = paint.getFontMetrics();
		float height = fm1.bottom - fm1.top;
		rect.set(0, 0, allWidth, height);
		textPos[0] = (rect.width() - textWidth) / 2;
		textPos[1] = rect.top
				+ MyTextUtils.getFontCenterAlignY(fm1, (int) rect.height());
		// For example, 30px of text gives a 40px box, and the reported width is 40 plus xMargin.
		return (int) (xMargin + allWidth);
	}

	private RectF rect = new RectF();
	private float[] textPos = new float[2];

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end,
			float x, int top, int y, int bottom, Paint paint) {
		// Centres the box vertically between the line's top and bottom.
		final float topY = top + (bottom - top - rect.height()) / 2;
		rect.offsetTo(x, topY);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color);
		float radius = MyUtils.dip2px(context, 1);
		canvas.drawRoundRect(rect, radius, radius, paint);
		canvas.drawText(text, start, end, x + textPos[0], topY + textPos[1],
				paint);
	}

	private float measureText(Paint paint, CharSequence text, int start, int end) {
		return paint.measureText(text, start, end);
	}
}
