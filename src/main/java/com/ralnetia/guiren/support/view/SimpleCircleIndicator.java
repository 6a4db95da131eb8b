/*
 * Dots are drawn straight onto the canvas, and their number comes from the pager's adapter. The
 * pager is read only for that count. The current position and offset must be pushed in through
 * onPageScrolled, usually from the caller's page-change listener, and each update triggers a
 * redraw.
 */
package com.ralnetia.guiren.support.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of a ViewPager, centered; the current page's dot is dark and
 * slides along while the pager scrolls (feed it onPageScrolled).
 */
public class SimpleCircleIndicator extends View {

	private ViewPager mViewPager;
	/**
	 * Page index and the fraction scrolled toward the next page (0 to 1), as passed to
	 * onPageScrolled.
	 */
	private int mPosition;
	private float mPositionOffset;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private final float mGap;

	public SimpleCircleIndicator(Context context) {
		this(context, null);
	}

	public SimpleCircleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// The radius is 3dp and the gap between the edges of neighbouring dots is 8dp, both
		// converted to pixels.
		mRadius = 3 * density;
		mGap = 8 * density;
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		invalidate();
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mPosition = position;
		mPositionOffset = positionOffset;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
		// Nothing is drawn when there is no pager, no adapter or no pages.
		int count = adapter == null ? 0 : adapter.getCount();
		if (count == 0) {
			return;
		}
		float step = 2 * mRadius + mGap;
		// The row is count * step - mGap wide. Example: width 300, radius 6, gap 16 and 3 dots
		// give step 28 and a row of 68, so the first centre is at 116 + 6 = 122.
		float left = (getWidth() - (count * step - mGap)) / 2 + mRadius;
		float cy = getHeight() / 2f;
		mPaint.setColor(Color.LTGRAY);
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * step, cy, mRadius, mPaint);
		}
		mPaint.setColor(Color.DKGRAY);
		// Position plus offset slides the dark dot between grey ones mid-scroll; for example, 1.5
		// draws it halfway from dot 1 to dot 2.
		canvas.drawCircle(left + (mPosition + mPositionOffset) * step, cy, mRadius, mPaint);
	}
}
