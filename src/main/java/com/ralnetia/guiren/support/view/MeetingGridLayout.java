/*
 * Grid for up to three children. The first child fills the left three-sevenths at full height, and
 * the next two split the right side into top and bottom halves, with divider lines drawn over
 * them. Any other child count falls back to the default ViewGroup measuring.
 */
package com.ralnetia.guiren.support.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ralnetia.guiren.R;

public class MeetingGridLayout extends ViewGroup {
	
	private Paint dividerPaint;

	public MeetingGridLayout(Context context) {
		super(context);
		init();
	}

	public MeetingGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MeetingGridLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		dividerPaint = new Paint();
		dividerPaint.setColor(getResources().getColor(R.color.general_divider_in_white));
		dividerPaint.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.general_line_narrow));
		setWillNotDraw(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		
		// For example, width 700 and height 400 give a 300 px left cell and two 400 by 200 right
		// cells. An odd height such as 401 still gives 200 to each right cell.
		int W_W = (int) (width*3/7f);
		int W_S = width - W_W;

		switch (getChildCount()) {
		// The cases fall through on purpose, so three children measure all three and two children
		// measure the first two.
		case 3:
			getChildAt(2).measure(MeasureSpec.makeMeasureSpec(W_S, MeasureSpec.EXACTLY), 
					MeasureSpec.makeMeasureSpec(height/2, MeasureSpec.EXACTLY));
		case 2:
			getChildAt(1).measure(MeasureSpec.makeMeasureSpec(W_S, MeasureSpec.EXACTLY), 
					MeasureSpec.makeMeasureSpec(height/2, MeasureSpec.EXACTLY));
		case 1:
			getChildAt(0).measure(MeasureSpec.makeMeasureSpec(W_W, MeasureSpec.EXACTLY), 
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
			break;
		default:
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			break;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View v = getChildAt(0);
		int left = v.getMeasuredWidth();
		v.layout(0, 0, left, v.getMeasuredHeight());
		
		if (getChildCount() >= 2) {
			v = getChildAt(1);
			
			int top = v.getMeasuredHeight();
			
			v.layout(left, 0, left+v.getMeasuredWidth(), top);
			
			if (getChildCount() >= 3) {
				v = getChildAt(2);
				v.layout(left, top, left+v.getMeasuredWidth(), top+v.getMeasuredHeight());
			}
				
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		
		// The lines are drawn after super.draw so they sit over the children. A vertical line
		// marks the left cell's edge, and with a second child a horizontal line crosses the right
		// side at that child's height.
		int left = getChildAt(0).getMeasuredWidth();
		canvas.drawLine(left, 0, left, getHeight(), dividerPaint);
		
		if (getChildCount() >= 2) {
			int top = getChildAt(1).getMeasuredHeight();
			canvas.drawLine(left, top, getWidth(), top, dividerPaint);
		}
	}

}
