/*
 * Paints a white bar with a divider-colored border along its top and bottom. The bottom border has
 * a small V-shaped notch pointing up into the bar, centered under the selected child. init fixes
 * the notch half-width and the divider color, and setSelect clamps the chosen child index and
 * redraws. onDraw first fills the notched outline in white, then strokes the borders and the two
 * notch sides with the same reused paint.
 */
package com.ralnetia.guiren.support.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.utils.MyUtils;

public class StaticBarLayout extends RelativeLayout {

	private Paint paint = new Paint();
	/**
	 * Defaults to the second child until setSelect is called.
	 */
	private int selectChildPos = 1;
	
	private int halfSize;
	private Path path;

	private int dividerColor;

	public StaticBarLayout(Context context) {
		super(context);
		init();
	}

	public StaticBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public StaticBarLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		path = new Path();
		setWillNotDraw(false);
		halfSize = MyUtils.dip2px(getContext(), 5);
		dividerColor = getResources().getColor(R.color.general_divider_in_white);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
	}

	public void setSelect(int pos) {
		if (pos < 0) {
			selectChildPos = 0;
		} else if (pos >= getChildCount()) {
			selectChildPos = getChildCount() - 1;
		} else {
			selectChildPos = pos;
		}
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Math.min guards against children removed after setSelect. With no children the index is
		// -1, which yields null and skips drawing.
		View view = getChildAt(Math.min(selectChildPos, getChildCount() - 1));
		if (view == null) {
			return;
		}

		// Example: a child at x 100 with width 100 and halfSize 10 puts the notch apex at x 150,
		// height - 10, with its base running from 140 to 160 along the bottom.
		float startx = view.getX() + view.getWidth() / 2;
		float starty = getHeight()- halfSize;
		
		int right = getWidth();
		int bottom = getHeight();
		
		// The path traces the bar's outline with the notch cut out, so the white fill leaves the
		// notch triangle unpainted.
		path.reset();
		path.moveTo(startx, starty);
		path.lineTo(startx + halfSize, bottom);
		path.lineTo(right, bottom);
		path.lineTo(right, 0);
		path.lineTo(0, 0);
		path.lineTo(0, bottom);
		path.lineTo(startx - halfSize, bottom);
		path.close();
		
		paint.setAntiAlias(false);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xffffffff);
		canvas.drawPath(path, paint);

		paint.setColor(dividerColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(false);
		// The half-pixel offset centers the 1px stroke on the edge pixel row so it is not clipped.
		canvas.drawLine(0, 0.5f, right, 0.5f, paint);
		// The bottom border is split into two segments that stop at the notch's base corners.
		canvas.drawLine(0, bottom - 0.5f, startx - halfSize, bottom - 0.5f, paint);
		canvas.drawLine(right, bottom - 0.5f, startx + halfSize, bottom - 0.5f, paint);
		
		// Anti-aliasing is turned on only for the diagonal notch sides; the straight borders stay
		// crisp without it.
		paint.setAntiAlias(true);
		canvas.drawLine(startx , starty, startx + halfSize, bottom, paint);
		canvas.drawLine(startx , starty, startx - halfSize, bottom, paint);
	}

	
}
