package com.ralnetia.guiren.support;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.ralnetia.guiren.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A 1px divider line along one side of a view, painted by the layout that holds the view (at any
 * depth) over its children. Sides: LEFT 1, TOP 2, RIGHT 4, BOTTOM 8. The margins shorten the line
 * at its start and end (left/right for a top or bottom line, top/bottom for a side line).
 */
public class DividerHandler {

	public static final int LEFT = 1;
	public static final int TOP = 2;
	public static final int RIGHT = 4;
	public static final int BOTTOM = 8;

	private static Paint paint;
	private static int[] location = new int[2];

	private View view;
	private int side;
	private int marginStart;
	private int marginEnd;

	/**
	 * The dividers of one layout and the rect of that layout on screen.
	 */
	public static class DividerModel {
		public List<DividerHandler> dividerList = new ArrayList<DividerHandler>();
		private Rect rect = new Rect();

		/** Call when the layout's size changes. */
		public void clearRect() {
			rect.setEmpty();
		}

		public void draw(Canvas canvas, View parent) {
			DividerHandler.draw(rect, parent, canvas, dividerList);
		}
	}

	public DividerHandler(View view, int side) {
		this.view = view;
		this.side = side;
	}

	public DividerHandler setMargin(int marginStart, int marginEnd) {
		this.marginStart = marginStart;
		this.marginEnd = marginEnd;
		return this;
	}

	/**
	 * topRect receives parent's rect in the window; it is measured on every draw, since a
	 * scrolling parent moves without changing size. Views that are missing or not shown get no
	 * line.
	 */
	public static void draw(Rect topRect, View parent, Canvas canvas, List<DividerHandler> list) {
		if (paint == null) {
			paint = new Paint();
			paint.setColor(parent.getResources().getColor(R.color.general_horizon_divider));
			paint.setStrokeWidth(1);
		}
		parent.getLocationInWindow(location);
		topRect.set(location[0], location[1], location[0] + parent.getWidth(),
				location[1] + parent.getHeight());
		for (DividerHandler handler : list) {
			handler.draw(topRect, canvas);
		}
	}

	private void draw(Rect topRect, Canvas canvas) {
		if (view == null || !view.isShown() || view.getWidth() == 0) {
			return;
		}
		view.getLocationInWindow(location);
		int left = location[0] - topRect.left;
		int top = location[1] - topRect.top;
		int right = left + view.getWidth();
		int bottom = top + view.getHeight();
		if ((side & LEFT) != 0) {
			canvas.drawRect(left, top + marginStart, left + 1, bottom - marginEnd, paint);
		}
		if ((side & TOP) != 0) {
			canvas.drawRect(left + marginStart, top, right - marginEnd, top + 1, paint);
		}
		if ((side & RIGHT) != 0) {
			canvas.drawRect(right - 1, top + marginStart, right, bottom - marginEnd, paint);
		}
		if ((side & BOTTOM) != 0) {
			canvas.drawRect(left + marginStart, bottom - 1, right - marginEnd, bottom, paint);
		}
	}
}
