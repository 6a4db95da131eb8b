/*
 * Lays out and draws a wrapping run of rounded tag chips starting at a given height in a host
 * view, and turns a tap on a chip into a search. setTags parses the string into tagList; the host
 * then calls measure with the height above the tags, draw with its canvas and onTouchEvent with
 * its touches. measure fills tagRectList with one rectangle per tag in host coordinates, and draw
 * and calculateIndex read those same rectangles. tagList must be set before measure, draw or
 * checkForRelayout, since each reads its size.
 */
package com.ralnetia.guiren.ui.dynamic.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.support.TagWindowManager;
import com.ralnetia.guiren.ui.search.SearchActivity;
import com.ralnetia.guiren.utils.Logger;
import com.ralnetia.guiren.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

public class TagsInsetElement {
	private Paint borderPaint, textPaint;
	private int tagMargin, tagHeight, offsetFromParent;
	private List<String> tagList;
	private List<Rect> tagRectList = new ArrayList<Rect>();
	private Context mContext;
	private int mWidth = 0, mHeight = 0;
	int previousTagSize = 0;
	private int radius;

	public TagsInsetElement(Context context) {
		super();
		mContext = context;

		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setColor(context.getResources().getColor(R.color.blue));
		borderPaint.setStrokeWidth(1f);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setTextSize(context.getResources().getDimensionPixelSize(
				R.dimen.text_size_small));
		borderPaint.setTextAlign(Paint.Align.CENTER);

		tagHeight = MyUtils.dip2px(mContext, 20);
		tagMargin = MyUtils.dip2px(mContext, 3);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(context.getResources().getColor(R.color.blue));

		textPaint.setTextSize(context.getResources().getDimensionPixelSize(
				R.dimen.text_size_small));

		textPaint.setTextAlign(Paint.Align.CENTER);

		radius = MyUtils.dip2px(mContext, 10);
	}

	public boolean canDraw() {
		return tagList != null && tagList.size() > 0;
	}

	public int getMeasuredWidth() {
		return mWidth;
	}

	public int getParentHeight() {
		return mHeight;
	}

	/**
	 * The rect list only grows, so after a shorter tag list it keeps stale trailing rectangles;
	 * draw bounds its loop by the smaller of the two sizes.
	 */
	private void cacheRects(final int requriedSize) {
		final int currentRectSize = tagRectList.size();

		if (currentRectSize < requriedSize) {
			int off = requriedSize - currentRectSize;
			for (int i = 0; i < off; i++) {
				tagRectList.add(new Rect());
			}
		}

		Logger.d(this, "tagList size = " + tagList.size() + "  tagRecList size = "
				+ tagRectList.size());
	}

	public void measure(int widthMeasureSpec, int heightMeasureSpec,
			int parentHeight) {
		offsetFromParent = parentHeight;
		final int sizeWidth = View.MeasureSpec.getSize(widthMeasureSpec);

		int lineWidth = 0, lineHeight = parentHeight;

		final int cCount = tagList.size();

		cacheRects(cCount);

		for (int i = 0; i < cCount; i++) {
			borderPaint.measureText(tagList.get(i));
			Rect tagRect = tagRectList.get(i);
			String text = tagList.get(i);
			borderPaint.getTextBounds(text, 0, text.length(), tagRect);

			// Each chip is the text width plus four margins wide and tagHeight tall. Example with
			// tagMargin 3, tagHeight 20, width 100, parentHeight 50: text widths 30 and 40 give
			// chips 42 and 52 wide at x 3 and 48 on y 50 (52 + 45 + 3 = 100 still fits); a third
			// with text width 10 wraps to y 73 at x 3.
			tagRect.set(0, 0, tagRect.width() + tagMargin * 4, tagHeight);
			if (tagRect.width() + lineWidth + tagMargin > sizeWidth) {
				lineHeight = lineHeight + tagHeight + tagMargin;

				tagRect.offset(tagMargin, lineHeight);
				lineWidth = tagRect.width() + tagMargin;

			} else {
				tagRect.offset(tagMargin + lineWidth, lineHeight);
				lineWidth = tagRect.width() + lineWidth + tagMargin;
			}
		}

		mWidth = sizeWidth;
		// The height counts from the host's top, so it includes parentHeight; in the example above
		// it is 73 + 20 + 3 = 96.
		mHeight = lineHeight + tagHeight + tagMargin;
	}

	public boolean checkForRelayout() {
		// False only when both the previous and the current tag lists are empty.
		return previousTagSize + tagList.size() != 0;
	}

	public void setTags(String tags) {
		previousTagSize = tagList == null ? 0 : tagList.size();

		tagList = TagWindowManager.parseTagToStringList(tags);
	}

	RectF rectF = new RectF();

	public void draw(Canvas canvas) {

		int cCount = Math.min(tagList.size(), tagRectList.size());
		final Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();

		for (int i = 0; i < cCount; i++) {
			try {
				rectF.set(tagRectList.get(i));

				canvas.drawRoundRect(rectF, radius, radius, borderPaint);
				// The baseline sits below the chip center by half the font height minus its
				// descent, centering the glyphs vertically; textPaint's center alignment centers
				// them horizontally.
				canvas.drawText(
						tagList.get(i),
						rectF.centerX(),
						rectF.centerY()
								+ (fontMetrics.bottom - fontMetrics.top) / 2
								- fontMetrics.bottom, textPaint);

			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}
	}

	private int onTouchedIndex = -1;

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_CANCEL:
			onTouchedIndex = -1;
			break;
		case MotionEvent.ACTION_UP:
			int index = calculateIndex(event.getX(), event.getY());
			// A click needs the release to land on the same chip as the press; the method returns
			// true only while a press on a chip is being tracked.
			if (onTouchedIndex == index) {
				if (index != -1) {
					fireClick(onTouchedIndex);
				}
			}
			onTouchedIndex = -1;
			break;
		case MotionEvent.ACTION_DOWN:
			onTouchedIndex = calculateIndex(event.getX(), event.getY());
			Logger.d(this, "index = " + onTouchedIndex);
			break;
		}
		return onTouchedIndex != -1;
	}

	private void fireClick(int index){

		// calculateIndex can match a stale rectangle beyond the current tags, and this size check
		// drops such an index.
		if (tagList != null && tagList.size() > index) {
			SearchActivity.startSearch(mContext, 3, tagList.get(index));
		}
	}
	
	private int calculateIndex(float x, float y) {
		int i = 0;
		int len = tagRectList.size();
		for (; i < len; i++) {
			if (tagRectList.get(i).contains((int) x, (int) y)) {
				return i;
			}
		}
		return -1;
	}
}
