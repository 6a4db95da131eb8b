package com.ralnetia.guiren.view.indexlist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView whose adapter is a SectionIndexer; a SingleIndexScroller beside it jumps to the
 * sections.
 */
public class IndexableListView extends ListView {

	public IndexableListView(Context context) {
		super(context);
	}

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
