/*
 * A FrameLayout that overlays divider lines on the work-experience edit form. After inflation it
 * registers child views found by id with DividerHandler entries in a DividerModel, some with a
 * 10dp first margin and 0 as the second. Size changes clear the cached rectangles, and each draw
 * paints the model after the children.
 */
package com.ralnetia.guiren.ui.personal.profile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.support.DividerHandler;
import com.ralnetia.guiren.utils.MyUtils;

import java.util.List;

public class EditWorkDividerLayout extends FrameLayout {

	DividerHandler.DividerModel model = new DividerHandler.DividerModel();

	public EditWorkDividerLayout(Context context) {
		super(context);
		// Turns on the draw pass that ViewGroups normally skip, so the draw override runs.
		setWillNotDraw(false);
	}

	public EditWorkDividerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public EditWorkDividerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		int margin = MyUtils.dip2px(getContext(), 10.f);
		List<DividerHandler> list = model.dividerList;
		// The company, start-time and info views are each registered twice with different int
		// arguments.
		list.add(new DividerHandler(findViewById(R.id.layout_edit_company), 2));
		list.add(new DividerHandler(findViewById(R.id.layout_edit_company), 8).setMargin(margin, 0));
		list.add(new DividerHandler(findViewById(R.id.layout_edit_post), 8));
		list.add(new DividerHandler(findViewById(R.id.layout_work_time_start), 2));
		list.add(new DividerHandler(findViewById(R.id.layout_work_time_start), 8).setMargin(margin, 0));
		list.add(new DividerHandler(findViewById(R.id.layout_work_time_end), 8));
		list.add(new DividerHandler(findViewById(R.id.et_work_info), 2));
		list.add(new DividerHandler(findViewById(R.id.et_work_info), 8));
		list.add(new DividerHandler(findViewById(R.id.layout_bottom_btns), 2));
		list.add(new DividerHandler(findViewById(R.id.btn_delete), 4));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Stale rectangles from the old size are discarded and rebuilt on the next draw.
		model.clearRect();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// Drawn after the children so the dividers sit on top.
		model.draw(canvas, this);
	}
}
