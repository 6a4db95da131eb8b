/*
 * Collapses long text to its first six lines and draws an arrow below it that switches between
 * collapsed and expanded. onMeasure decides whether the arrow is needed, sizes the view and places
 * the arrow and its tap area. onDraw clips the text above that area and flips the arrow when
 * expanded. onTouchEvent toggles on a tap inside the area, and the requestLayout in toggleShow
 * runs onMeasure again with the new state.
 */
package com.ralnetia.guiren.ui.meeting.detail;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.utils.MyUtils;

/*
 * 一个可折叠的TextView
 * 当文本超过WRAPPED_LINE_NUM行的时候，会折叠起内容
 */
public class CollapsibleTextView extends TextView {

	private static final int WRAPPED_LINE_NUM = 6;

	/**
	 * isWrapped starts true, so long text is first shown collapsed.
	 */
	private boolean shouldShowWrapperBtn = false;
	private boolean isWrapped = true;
	private Rect btnBgRect;
	/**
	 * Touch-down position, compared on touch-up so that a tap counts only if it both started and
	 * ended inside the arrow area.
	 */
	private float lastX, lastY;
	private Drawable arrowDrawable;
	
	
	public CollapsibleTextView(Context context) {
		super(context);
		init();
	}

	public CollapsibleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CollapsibleTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		arrowDrawable = getResources().getDrawable(R.drawable.icon_meeting_detail_down_arrow);
		btnBgRect = new Rect();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The layout is null until the text has been laid out; until then the base measurement
		// stands.
		if(getLayout() == null) {
			return;
		}
		shouldShowWrapperBtn = getLayout().getLineCount() > WRAPPED_LINE_NUM;
		if(shouldShowWrapperBtn) {
			int textHeight;
			if(isWrapped) {
				// Line index 5 is the sixth line, so the collapsed height ends at its bottom.
				// Example: a bottom of 120px, 10px padding top and bottom, a 24px arrow and 5dp as
				// 10px give textHeight 120+10=130 and a measured height of 130+24+10+10=174.
				textHeight = getLayout().getLineBottom(WRAPPED_LINE_NUM - 1);
			} else {
				textHeight = getLayout().getHeight();
			}
			textHeight += getPaddingTop();
			final int btnMarginTop = MyUtils.dip2px(getContext(), 5);
			int measuredHeight = textHeight + arrowDrawable.getIntrinsicHeight() + getPaddingBottom()
					+ btnMarginTop;
			setMeasuredDimension(getMeasuredWidth(), measuredHeight);
			// Set arrow drawable's bound
			int left = getMeasuredWidth() / 2 - arrowDrawable.getIntrinsicWidth() / 2;
			arrowDrawable.setBounds(left, textHeight + btnMarginTop, left + arrowDrawable
					.getIntrinsicWidth(), measuredHeight - getPaddingBottom());
			// Set btn background bound
			btnBgRect.set(0, textHeight, getMeasuredWidth(), measuredHeight);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if(!shouldShowWrapperBtn) {
			super.onDraw(canvas);
		} else {
			canvas.save();
			// The base class still draws every line, so clipping at the top of the arrow area is
			// what hides the lines past the sixth when collapsed.
			canvas.clipRect(0, 0, getMeasuredWidth(), btnBgRect.top);
			super.onDraw(canvas);
			canvas.restore();
			
			if(!isWrapped) {
				canvas.save();
				canvas.rotate(180, arrowDrawable.getBounds().centerX(), arrowDrawable.getBounds().centerY());
				arrowDrawable.draw(canvas);
				canvas.restore();
			} else {
				arrowDrawable.draw(canvas);
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			if(shouldShowWrapperBtn) {
				if(btnBgRect.contains((int) event.getX(), (int) event.getY())
						&& btnBgRect.contains((int) lastX, (int) lastY)) {
					toggleShow();
				}
			}
			break;
		default:
			break;
		}
		// Every touch is consumed, including touches outside the arrow area.
		return true;
	}
	
	private void toggleShow() {
		isWrapped = !isWrapped;
		requestLayout();
	}
}
