/*
 * A FrameLayout that draws divider lines over the education edit form. Once inflation finishes, it
 * registers DividerHandler entries in a shared DividerModel, each pairing a child view found by id
 * with an int argument, and some entries also get a horizontal margin. onSizeChanged clears the
 * model's cached rectangles, and draw paints the model after the children, so the dividers appear
 * on top.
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

public class EditEduDividerLayout extends FrameLayout {

	DividerHandler.DividerModel model = new DividerHandler.DividerModel();

	public EditEduDividerLayout(Context context) {
		super(context);
		// ViewGroups skip their own drawing by default, and without this call the draw override
		// would never paint the dividers.
		setWillNotDraw(false);
	}

	public EditEduDividerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public EditEduDividerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// A margin of 10dp is converted to pixels once; it is passed as the first setMargin value,
		// with 0 as the second.
		int margin = MyUtils.dip2px(getContext(), 10.f);
		List<DividerHandler> list = model.dividerList;
		// The same view can be registered twice with different int arguments, giving it two
		// separate dividers.
		list.add(new DividerHandler(findViewById(R.id.layout_edit_school), 2));
		list.add(new DividerHandler(findViewById(R.id.layout_edit_school), 8).setMargin(margin, 0));
		list.add(new DividerHandler(findViewById(R.id.layout_edit_major), 8).setMargin(margin, 0));
		list.add(new DividerHandler(findViewById(R.id.layout_edit_qualification), 8));
		list.add(new DividerHandler(findViewById(R.id.layout_edu_time_start), 2));
		list.add(new DividerHandler(findViewById(R.id.layout_edu_time_start), 8).setMargin(margin, 0));
		list.add(new DividerHandler(findViewById(R.id.layout_edu_time_end), 8));
		list.add(new DividerHandler(findViewById(R.id.et_edu_info), 2));
		list.add(new DividerHandler(findViewById(R.id.et_edu_info), 8));
		list.add(new DividerHandler(findViewById(R.id.layout_bottom_btns), 2));
		list.add(new DividerHandler(findViewById(R.id.btn_delete), 4));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Clears the cached rectangles so they are recomputed against the new size on the next
		// draw.
		model.clearRect();
	}

	@Override
	public void draw(Canvas canvas) {
		// The children are drawn first, so the dividers end up on top of them.
		super.draw(canvas);
		model.draw(canvas, this);
	}
}
