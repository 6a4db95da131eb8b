/*
 * Arranges children in equal-width columns, each child in turn going under whichever column is
 * currently shortest. onMeasure does all the placement: it measures each child at the column width
 * and stores the child's left and top in its LayoutParams. onLayout only reads those stored
 * values, so it depends on a prior measure pass.
 */
package com.ralnetia.guiren.support.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ralnetia.guiren.R;

public class VerticalFlowLayout extends ViewGroup {
	protected Context mContext;
	private int mColumns = 0;
	private int spaceWidth;

	public VerticalFlowLayout(Context context) {
		this(context, null);
	}

	public VerticalFlowLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VerticalFlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.VerticalFlowLayout, defStyle, 0);

		// Column count comes from styleable index 1 (default 1) and the gap from index 0 (default
		// 0). One gap value serves between columns, between stacked children and at the edges.
		mColumns = a.getInt(1, 1);
		spaceWidth = a.getDimensionPixelOffset(0, 0);
		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// The width minus one gap per column plus one outer gap is split evenly. For example,
		// width 1000, 3 columns and gap 10 give (1000 - 40) / 3 = 320, and integer division drops
		// any remainder.
		int columnWidth = (MeasureSpec.getSize(widthMeasureSpec) - (mColumns + 1)
				* spaceWidth)
				/ mColumns;
		int newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(columnWidth,
				MeasureSpec.EXACTLY);
		int ccount = getChildCount();
		int minIndex = 0;
		int[] columnsHeight = new int[mColumns];
		for (int i = 0; i < ccount; i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0,
					lp.height);
			child.measure(newWidthMeasureSpec, childHeightSpec);

			// place the child in the currently shortest column
			int minTemp = columnsHeight[minIndex];
			// The scan starts from the previously chosen column and moves only to a strictly
			// shorter one. Among equal shortest heights the lowest index wins, unless the previous
			// column is itself one of them.
			for (int j = 0; j < mColumns; j++) {
				if (columnsHeight[j] < minTemp) {
					minIndex = j;
					minTemp = columnsHeight[minIndex];
				}
			}
			lp.y = columnsHeight[minIndex] + spaceWidth;
			columnsHeight[minIndex] += spaceWidth + getChildAt(i).getMeasuredHeight();
			
			// With the numbers above, a child in column 2 gets x = (10 + 320) * 2 + 10 = 670.
			lp.x = (spaceWidth + columnWidth) * minIndex + spaceWidth;
		}
		int lineHeight = 0;
		for (int i = 0; i < mColumns; i++) {
			if (lineHeight < columnsHeight[i])
				lineHeight = columnsHeight[i];
		}
		// Height is the tallest column plus one trailing gap. Width takes the spec size whatever
		// the spec mode is.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				lineHeight + spaceWidth);

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int ccount = getChildCount();
		for (int i = 0; i < ccount; i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			child.layout(lp.x, lp.y, lp.x + child.getMeasuredWidth(), lp.y
					+ child.getMeasuredHeight());
		}
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(
			ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height);
	}

	/**
	 * Holds the per-child x and y that onMeasure writes and onLayout reads; both passes cast
	 * children's params to this type.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {

		public int x,y;

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}

		public LayoutParams(int w, int h) {
			super(w, h);
		}

	}
}
