/*
 * Draws a countdown in one of two layouts. When dayNum is positive it shows a single orange
 * rounded box holding "N天", sized to the text. Otherwise it shows three square boxes with
 * two-character pairs taken from a six-character time string, separated by pairs of dots. setDate
 * switches to the day layout, and setTime stores the time and switches back to the box layout.
 * onDraw reuses the rectangle created in onSizeChanged, so it relies on a size change having
 * happened first.
 */
package com.ralnetia.guiren.support.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.utils.MyUtils;

public class TimerCountView extends View {

	/**
	 * 第一种，剩余时间超过一天的显示，格式如：【 剩余 】4天
	 * 第二种，剩余时间不足一天的显示，格式如：【 剩余 】 88：88：88(时分秒)
	 * 
	 */

	private Paint textPaint;
	private Paint numPaint;
	private String time;
	private float cornerRadius;
	private float dotRadius;//三个点的半径
	private RectF numRect;
	private int textInfoColor;
	/**
	 * A too-short string passed to setTime only clears this flag and keeps the old time, so the
	 * boxes stay drawn but their digits are hidden.
	 */
	private boolean isTimeCorrect = false;//标记传入的时间格式是否正确，因为时间不对需要知道，但是不能够影响原始内容
	/**
	 * -1 means no day count; any value of 0 or less selects the three-box layout.
	 */
	int dayNum = -1;
	
	public TimerCountView(Context context) {
		super(context);
		init();
	}

	public TimerCountView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TimerCountView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		numPaint = new Paint(Paint.ANTI_ALIAS_FLAG);//填充里面的颜色
		textPaint.setTextSize(MyUtils.sp2px(getContext(), 12));
		textPaint.setColor(0xffffffff);
		textPaint.setTextAlign(Paint.Align.CENTER); // 设置文字居中

		numPaint.setTextSize(MyUtils.sp2px(getContext(), 14));
		numPaint.setColor(Color.parseColor("#FA8301"));// 填充色
		numPaint.setStyle(Paint.Style.FILL);

		cornerRadius = MyUtils.dip2px(getContext(), 3);// 角的半径
		dotRadius = MyUtils.dip2px(getContext(), 1);//三个点的半径
		textInfoColor = getResources().getColor(R.color.blue);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// A square whose side equals the view height; onDraw moves and resizes it for each box.
		numRect = new RectF(0, 0, getHeight(), getHeight());
		
	}

	/**
	 * A dayDistance of 0 or less falls through to the three-box layout, showing whatever time was
	 * last set.
	 */
	public void setDate(int dayDistance) {
		isTimeCorrect = true;
		dayNum = dayDistance;
		invalidate();
	}
	
	/**
	 * Only the last six characters are kept; e.g. "12345678" becomes "345678", drawn as "34",
	 * "56", "78". Shorter input changes nothing except the flag.
	 */
	public void setTime(String timeStr) {

		// 再添加时分秒
		if (timeStr.length() >= 6) {
			// 只取后六位
			time = timeStr.substring(timeStr.length() - 6, timeStr.length());
			dayNum = -1;
			isTimeCorrect = true;
			invalidate();
		} else {
			isTimeCorrect = false;
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		int paddingLeft = 0;
		float y = getFontBaseY(textPaint, height);

		if (dayNum > 0) {
			// The text size is reset on every draw because the two layouts use different sizes on
			// the same paint, and the baseline is recomputed to match.
			textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_small));
			textPaint.setColor(0xffffffff);
			String dayStr = dayNum + "天";
			int daywidth = (int) textPaint.measureText(dayStr);
			y = getFontBaseY(textPaint, height);
			
			int padding = MyUtils.dip2px(getContext(), 10);
			// The box is the text width plus 10dp. The text is drawn at the box's center x because
			// textPaint aligns text at its center.
			numRect.set(paddingLeft, 0, paddingLeft + daywidth + padding, height);
			canvas.drawRoundRect(numRect, cornerRadius, cornerRadius, numPaint);//绘制矩形
			
			canvas.drawText(dayStr, paddingLeft + numRect.width() / 2,y, textPaint);
		} else {

			textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_micro));
			textPaint.setColor(0xffffffff);
			
			//矩形与矩形之间的间距
			int pointSpace = (int) (dotRadius * 3.5f);
			numRect.set(paddingLeft, 0, paddingLeft + height, height);
			y = getFontBaseY(textPaint, height);

			for (int i = 0; i < 3; i++) {
				
				canvas.drawRoundRect(numRect, cornerRadius, cornerRadius, numPaint);//绘制矩形
				if (isTimeCorrect && time != null) {
					canvas.drawText(time.substring(i * 2, i * 2 + 2), numRect.centerX(),y, textPaint);//绘制数字
				}
				//再加上两个点的宽度
				numRect.set(numRect.left + height + pointSpace, 0, numRect.right + height + pointSpace, height);
			}

			// 画中间的点
			canvas.drawCircle(paddingLeft + height + pointSpace * 0.5f, height * 0.3f, dotRadius, numPaint);
			canvas.drawCircle(paddingLeft + height + pointSpace * 0.5f, height * 0.7f, dotRadius, numPaint);
			canvas.drawCircle(paddingLeft + height * 2 + pointSpace * 1.5f, height * 0.3f, dotRadius, numPaint);
			canvas.drawCircle(paddingLeft + height * 2 + pointSpace * 1.5f, height * 0.7f, dotRadius, numPaint);
			
		}

	}

	/**
	 * 获取居中的y值
	 */
	private float getFontBaseY(Paint paint, int height) {
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		float fontHeight = fontMetrics.bottom - fontMetrics.top; // 获取字高
		// top is negative, so bottom - top is the full glyph height. The returned baseline centers
		// that box vertically; e.g. height 60, top -20, bottom 5 gives 60 - 17.5 - 5 = 37.5, so
		// the glyphs span 17.5 to 42.5.
		return height - (height - fontHeight) / 2 - fontMetrics.bottom;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
