/*
 * Draws the list adapter's sections as a vertical strip of labels and scrolls the attached
 * IndexableListView when the strip is touched. Sections are read from the adapter again on every
 * draw and touch, so the strip follows adapter changes once it is redrawn. mCurrentSection marks
 * the label being touched, is drawn in black, and is reset to -1 when the finger lifts.
 */
package com.ralnetia.guiren.view.indexlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;

import com.ralnetia.guiren.R;

/**
 * A strip of the list's section letters, top to bottom. Touching or dragging over a letter
 * scrolls the list to that section. The sections come from the list adapter, which must be a
 * SectionIndexer (a header-wrapped one too).
 */
public class SingleIndexScroller extends View {

	private IndexableListView mListView;
	private Paint mPaint;
	private int mCurrentSection = -1;

	public SingleIndexScroller(Context context) {
		this(context, null);
	}

	public SingleIndexScroller(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SingleIndexScroller(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.alphabet_size));
	}

	public void setListView(IndexableListView listView) {
		mListView = listView;
		invalidate();
	}

	private SectionIndexer getSectionIndexer() {
		if (mListView == null) {
			return null;
		}
		ListAdapter adapter = mListView.getAdapter();
		// ListView wraps its adapter in a HeaderViewListAdapter once headers or footers are added,
		// so the SectionIndexer has to be unwrapped.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
	}

	private Object[] getSections() {
		SectionIndexer indexer = getSectionIndexer();
		Object[] sections = indexer == null ? null : indexer.getSections();
		return sections == null ? new Object[0] : sections;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Object[] sections = getSections();
		if (sections.length == 0) {
			return;
		}
		float itemHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) sections.length;
		float x = getWidth() / 2f;
		for (int i = 0; i < sections.length; i++) {
			mPaint.setColor(i == mCurrentSection ? Color.BLACK : Color.GRAY);
			// Each label gets an equal slice of the padded height; ascent is negative, so
			// subtracting ascent and descent puts the baseline where the text sits centered in its
			// slice.
			float y = getPaddingTop() + itemHeight * i + (itemHeight - mPaint.ascent() - mPaint.descent()) / 2;
			canvas.drawText(String.valueOf(sections[i]), x, y, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// Consuming ACTION_DOWN keeps the following MOVE events coming to this view, so a drag
		// goes on selecting sections.
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			scrollToSection(getSectionByPoint(event.getY()));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mCurrentSection = -1;
			invalidate();
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	private int getSectionByPoint(float y) {
		int count = getSections().length;
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (count == 0 || height <= 0) {
			return -1;
		}
		// Example: 26 sections over 520px with no padding and y = 100 give 100 * 26 / 520 = 5. The
		// clamp keeps drags above or below the strip on the first or last section.
		int section = (int) ((y - getPaddingTop()) * count / height);
		return Math.max(0, Math.min(count - 1, section));
	}

	/**
	 * Puts the first row of the section at the top, below the header views.
	 */
	private void scrollToSection(int section) {
		SectionIndexer indexer = getSectionIndexer();
		if (indexer == null || section < 0) {
			return;
		}
		mCurrentSection = section;
		invalidate();
		int position = indexer.getPositionForSection(section);
		// getPositionForSection counts adapter rows only, while ListView positions count the
		// header views first, so the header count is added.
		mListView.setSelection(position + mListView.getHeaderViewsCount());
	}
}
