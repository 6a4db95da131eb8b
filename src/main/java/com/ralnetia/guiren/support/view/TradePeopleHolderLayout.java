/*
 * Draws children in a rotated order, with child 0 last and so on top, but only inside
 * dispatchDraw; outside a draw pass, the default order applies. dispatchTouchEvent adds no
 * behaviour.
 */
package com.ralnetia.guiren.support.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class TradePeopleHolderLayout extends RelativeLayout {

	private boolean notHandleTouchInOrder = true;

	public TradePeopleHolderLayout(Context context) {
		super(context);
		setChildrenDrawingOrderEnabled(true);
	}

	public TradePeopleHolderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setChildrenDrawingOrderEnabled(true);
	}

	public TradePeopleHolderLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setChildrenDrawingOrderEnabled(true);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		notHandleTouchInOrder = true;
		super.dispatchDraw(canvas);
		notHandleTouchInOrder = false;
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {

		// Example with three children: drawing positions 0, 1, 2 draw children 1, 2 and 0.
		return notHandleTouchInOrder ? (i == childCount - 1) ? 0 : i + 1 : super
				.getChildDrawingOrder(childCount, i);
	}

}
