/*
 * Places children in a grid of columnsNum equal-width cells per row, gap pixels apart; the column
 * count, square mode and gap come from XML attributes. onMeasure forces each child to the cell
 * width and adds up the row heights. onLayout repeats the same cell arithmetic and puts each child
 * at the top of its row.
 */
package com.ralnetia.guiren.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ralnetia.guiren.R;

/**
 * Lays children out in rows of columnsNum equal-width cells, grid_gap apart. With is_square each
 * cell is as high as it is wide; otherwise a row is as high as its highest child.
 */
public class MyGridLayout extends ViewGroup {

	private int columnsNum;
	private int gap;
	private boolean isSquare;

	public MyGridLayout(Context context) {
		this(context, null);
	}

	public MyGridLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyGridLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MyGridLayout, defStyle, 0);
		columnsNum = a.getInt(R.styleable.MyGridLayout_columns, 3);
		isSquare = a.getBoolean(R.styleable.MyGridLayout_is_square, false);
		gap = a.getDimensionPixelSize(R.styleable.MyGridLayout_grid_gap, 0);
		a.recycle();
	}

	public void setColumnsNum(int columnsNum) {
		this.columnsNum = columnsNum;
		requestLayout();
	}

	/**
	 * Example: width 320, padding 10 on each side, gap 10 and 3 columns give (320 - 20 - 20) / 3 =
	 * 93, and the remainder of the division stays empty at the right. columnsNum is a divisor here
	 * and in both modulo steps, so it must be at least 1.
	 */
	private int getCellWidth(int width) {
		return (width - getPaddingLeft() - getPaddingRight() - gap * (columnsNum - 1)) / columnsNum;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Clamped at 0 so that a narrow or zero width never builds a negative spec; the spec size
		// is used as is, whatever its mode.
		int cellWidth = Math.max(getCellWidth(width), 0);
		int cellWidthSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
		int height = getPaddingTop() + getPaddingBottom();
		int rowHeight = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int childHeightSpec = isSquare ? cellWidthSpec
					: getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height);
			child.measure(cellWidthSpec, childHeightSpec);
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
			// A row closes at its last column or at the last child, and the gap goes only between
			// rows. Example: 7 children in 3 columns close rows at 2, 5 and 6, giving a height of
			// padding + r1 + gap + r2 + gap + r3.
			if (i % columnsNum == columnsNum - 1 || i == count - 1) {
				height += rowHeight + (i == count - 1 ? 0 : gap);
				rowHeight = 0;
			}
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cellWidth = getCellWidth(r - l);
		int top = getPaddingTop();
		int rowHeight = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int column = i % columnsNum;
			// Example: with cellWidth 93, gap 10 and left padding 10, column 2 starts at 10 + 2 *
			// 103 = 216; children shorter than their row stay aligned to its top.
			int left = getPaddingLeft() + column * (cellWidth + gap);
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
			if (column == columnsNum - 1) {
				top += rowHeight + gap;
				rowHeight = 0;
			}
		}
	}
}
