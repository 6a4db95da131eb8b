/*
 * Draws a colored underline beneath one child of this horizontal row and slides it with pager
 * scroll progress. The constructor reads the color, stroke thickness and width fraction from
 * styled attributes. setCurrentItem clamps the index, and onPageScrolled stores the page and
 * offset. Each call triggers a redraw, and draw then overlays the line on top of the children.
 */
package com.ralnetia.guiren.support.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.utils.MyUtils;

/**
 * 
 * SimplePagerIndicator(ViewPager下划线的Indicator)
 */
public class SimplePagerIndicator extends LinearLayout {

	private Paint indicatorPaint;
	private float scrollPercent = 0;
	private int indicatorHeight;//线条的宽度
	private float widthPercent = 1; //线条的长度为每个Item的比例

	private int currentPosition;//当前选中的Item

	public SimplePagerIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SimplePagerIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SimplePagerIndicator, defStyle, 0);

		// 属性索引：0 颜色，1 线条高度，2 长度比例
		indicatorHeight = array.getDimensionPixelOffset(1, MyUtils.dip2px(getContext(), 2));
		int indicatorColor = array.getColor(0, Color.parseColor("#0A98FA"));
		widthPercent = array.getFloat(2, 1f);
		array.recycle();

		indicatorPaint = new Paint();
		indicatorPaint.setStrokeWidth(indicatorHeight);
		indicatorPaint.setColor(indicatorColor);

		// ViewGroups skip draw by default; clearing this flag makes the framework call the
		// overridden draw so the line is painted.
		setWillNotDraw(false);
	}

	/**
	 * Out-of-range indexes are clamped to the nearest child. With no children the position becomes
	 * -1, getChildAt returns null, and draw paints nothing.
	 */
	public void setCurrentItem(int index) {
		if (index < 0) {
			currentPosition = 0;
		} else if (index >= getChildCount()) {
			currentPosition = getChildCount() - 1;
		} else {
			currentPosition = index;
		}
		invalidate();
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// positionOffset is the fraction (0 to 1) of the way toward the next page, so the line
		// shifts by that fraction of a child's width.
		scrollPercent = positionOffset;
		currentPosition = position;
		invalidate();
	}

	public void setWidthPercent(float percent) {
		widthPercent = percent;
	}

	@Override
	public void draw(Canvas canvas) {
		// Children are drawn first so the line lands on top of them.
		super.draw(canvas);
		final View child = getChildAt(currentPosition);
		if (child == null) {
			return;
		}
		// The line is centered in the child, then shifted by scroll progress; e.g. left 100, width
		// 200, widthPercent 0.5, scrollPercent 0.25 gives 100 + 200 * (0.25 + 0.25) = 200, and the
		// line runs from 200 to 300.
		int left = (int) (child.getLeft() + child.getWidth() * ((1 - widthPercent) * 0.5 + scrollPercent));
		// The stroke is centered on y, so raising y by half the thickness keeps the whole stroke
		// above the child's bottom edge.
		canvas.drawLine(left, child.getBottom() - indicatorHeight / 2, left + (child.getWidth() * widthPercent), child.getBottom() - indicatorHeight / 2, indicatorPaint);
	}

}
