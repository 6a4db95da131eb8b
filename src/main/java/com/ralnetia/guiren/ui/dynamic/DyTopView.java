/*
 * Draws a fixed-height header row for a dynamic item. The user name sits at the top left, a
 * secondary info line is ellipsized in the middle along the bottom, and the date sits at the
 * right. When the item is hot, a fire icon is drawn at the right edge. setText measures each
 * string into its bounds rect, and onDraw uses those rects to place the baselines. A touch that
 * starts and ends over the name's horizontal span is handed to the name click area, which can fire
 * the listener.
 */
package com.ralnetia.guiren.ui.dynamic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.utils.MyUtils;

public class DyTopView extends View {

	private boolean isHot = false;
	private TextPaint namePaint, infoPaint;
	/**
	 * Each rect holds text bounds relative to the baseline, so top is negative and bottom is the
	 * descent below the baseline.
	 */
	private Rect nameRect = new Rect(), infoRect = new Rect(), dateRect = new Rect();
	private int maxFontHeight = 0;
	
	private String userName = "", userInfo = "", date = "";
	/**
	 * The click area covers only the name's horizontal span; hit testing looks at x alone.
	 */
	private DyActionView.ClickArea nameClickArea = new DyActionView.ClickArea();
	/**
	 * Static, so the icon is loaded once and the same instance, with its bounds, is shared by
	 * every DyTopView.
	 */
	private static Drawable fireDrawable;
	

	public DyTopView(Context context) {
		super(context);
		init();
	}

	public DyTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DyTopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Must be called before the first draw that should show text; until then all three strings are
	 * empty and every rect is zero.
	 */
	public void setText(String userName, String userInfo, String date,boolean isHot) {
		this.userName = userName;
		this.userInfo = userInfo;
		this.date = date;
		this.isHot = isHot;
		// Nulls become empty strings here, so the getTextBounds calls below and the drawing in
		// onDraw never see null.
		makeTextNotNull();
		infoPaint.getTextBounds(this.date, 0, this.date.length(), dateRect);
		infoPaint.getTextBounds(this.userInfo, 0, this.userInfo.length(), infoRect);
		namePaint.getTextBounds(this.userName, 0, this.userName.length(), nameRect);
		nameClickArea.left = nameRect.left;
		nameClickArea.right = nameRect.right;

		invalidate();
	}

	private void makeTextNotNull(){
		if (userName == null) {
			userName = "";
		}
		if (userInfo == null) {
			userInfo = "";
		}
		if (this.date == null) {
			this.date = "";
		}
	}
	
	private void init() {
		namePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		namePaint.setColor(getResources().getColor(R.color.general_linkfy));
		namePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_medium));
		Paint.FontMetrics fontMetrics = namePaint.getFontMetrics();
		maxFontHeight = (int) (fontMetrics.bottom - fontMetrics.top);
		infoPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		infoPaint.setColor(getResources().getColor(R.color.text_secondary_light));
		infoPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_small));
		
		if(fireDrawable == null){
			fireDrawable = getResources().getDrawable(R.drawable.icon_dy_hot);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Hot icon sits at the right edge, vertically centred
		int left = w-fireDrawable.getIntrinsicWidth();
		int top = (h - fireDrawable.getIntrinsicHeight())/2;
		fireDrawable.setBounds(left, top, left+fireDrawable.getIntrinsicWidth(), top+fireDrawable.getIntrinsicHeight());
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// The height is forced to exactly 40dp whatever the parent allows, while the width is
		// measured normally.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MyUtils.dip2px(getContext(), 40), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Using -top as the baseline puts the top of the tallest glyph at y=0; for top=-30 the
		// baseline is at 30.
		canvas.drawText(userName, 0, -nameRect.top, namePaint);

		// Centres the date on the name's height. For a name height of 30, a date height of 20 and
		// a bottom of 4, this gives 15+10-4=21.
		int dateTextY = nameRect.height()/2+dateRect.height()/2-dateRect.bottom;
		if(isHot){
			fireDrawable.draw(canvas);
		}
		// Reserves the icon width plus a 2px gap, so the date and the info text stay clear of the
		// icon.
		int extraWidth = isHot?fireDrawable.getBounds().width()+2:0;
		canvas.drawText(date, getWidth() - dateRect.width() - 3-extraWidth, dateTextY, infoPaint);

		String ellipsizeMiddle = (String) TextUtils.ellipsize(userInfo, infoPaint, getWidth() - 5-extraWidth, TextUtils.TruncateAt.MIDDLE);
		// Placing the baseline at height minus the descent puts the lowest glyph pixel on the
		// view's bottom edge.
		canvas.drawText(ellipsizeMiddle, 0, getHeight() - infoRect.bottom, infoPaint);
	}
	
	public void setOnNameClickListener(OnClickListener listener){
		nameClickArea.setOnClickListener(listener);
	}

	/**
	 * Saved on DOWN so that UP can hand the click area both the start and end positions.
	 */
	float downX;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			// Returning true on DOWN is what makes this view receive the matching UP; a touch
			// outside the name falls through to the default handling.
			if (nameClickArea.containsPoint(downX)) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			// The click area decides from both x positions whether the gesture counts as a name
			// click.
			if (nameClickArea.fireClick(downX, event.getX(), this)) {
				return true;
			}
			break;
		}
		return super.onTouchEvent(event);
	}


}
