/*
 * Measures its one child as a square whose side is the smaller of the padded width and the padded
 * height minus a 65dp strip; the child gets that strip added below the square. The child is then
 * centred inside the padding.
 */
package com.ralnetia.guiren.support.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ralnetia.guiren.utils.MyUtils;

public class TradePeopleSquareHeadLayout extends ViewGroup {

	public TradePeopleSquareHeadLayout(Context context) {
		super(context);
	}

	public TradePeopleSquareHeadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TradePeopleSquareHeadLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int bottomTriangleHeight = MyUtils.dip2px(getContext(), 65);

		int availableHeight = heightSize - getPaddingBottom() - getPaddingTop()
				- bottomTriangleHeight;
		int availableWidth = widthSize - getPaddingLeft() - getPaddingRight();
		int size = Math.min(availableWidth, availableHeight);

		// Only child 0 is measured and laid out, and one must exist. Example: 1080×1200 px, no
		// padding, and 65dp at 195 px give a side of min(1080, 1005) = 1005, so the child is
		// 1005×1200.
		getChildAt(0).measure(
				MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(size + bottomTriangleHeight, MeasureSpec.EXACTLY));

		setMeasuredDimension(widthSize, heightSize);

	}

	@Override
	protected void onLayout(boolean arg0, int arg1, int arg2, int arg3, int arg4) {

		View childAt = getChildAt(0);
		int left = (getMeasuredWidth() - childAt.getMeasuredWidth()) / 2;
		// Centres the child vertically within the area between top and bottom padding.
		int top = (getMeasuredHeight() - getPaddingBottom() - getPaddingTop() - childAt.getMeasuredHeight()) / 2 + getPaddingTop();
 		childAt.layout(left, top, left + childAt.getMeasuredWidth(), top + childAt.getMeasuredHeight());
	}

}
