/*
 * LinearLayout that draws a one-pixel vertical line in the divider color after each child except
 * the last, as a separator between items laid side by side.
 */
package com.ralnetia.guiren.support.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.utils.MyUtils;

public class HorizontalLayoutWithDivider extends LinearLayout {

	private Paint dividerPaint;

	public HorizontalLayoutWithDivider(Context context) {
		super(context);
		init();
	}

	public HorizontalLayoutWithDivider(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HorizontalLayoutWithDivider(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		dividerPaint = new Paint();
		dividerPaint.setStyle(Paint.Style.STROKE);
		dividerPaint.setStrokeWidth(1);
		dividerPaint.setColor(getResources().getColor(R.color.general_divider_in_white));
		// without a background a layout would skip onDraw and its dividers
		setWillNotDraw(false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Each line starts at the dip2px value of 10 below the top and ends the same distance
		// above that child's bottom. The break stops at the last child, so a layout with one or
		// zero children draws no lines.
		int margin = MyUtils.dip2px(getContext(), 10);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			if (i == count - 1) {
				break;
			}

			View v = getChildAt(i);
			canvas.drawLine(v.getRight(), margin, v.getRight(), v.getBottom() - margin, dividerPaint);
		}
	}
}
