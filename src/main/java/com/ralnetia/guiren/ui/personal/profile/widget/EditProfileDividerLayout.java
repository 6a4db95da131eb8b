/*
 * A LinearLayout that draws divider lines over the profile edit form through a shared
 * DividerModel. After inflation it pairs each field row found by id with an int argument, and most
 * rows also get a 10dp first margin with 0 as the second. The header and phone rows are each
 * registered twice with different arguments. A size change clears the cached rectangles, and
 * drawing paints the dividers after the children.
 */
package com.ralnetia.guiren.ui.personal.profile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.support.DividerHandler;
import com.ralnetia.guiren.utils.MyUtils;

import java.util.List;

public class EditProfileDividerLayout extends LinearLayout {

	DividerHandler.DividerModel model = new DividerHandler.DividerModel();

	public EditProfileDividerLayout(Context context) {
		super(context);
		// Needed because LinearLayout would otherwise skip its own draw pass, and with it the
		// dividers.
		setWillNotDraw(false);
	}

	public EditProfileDividerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public EditProfileDividerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		List<DividerHandler> list = model.dividerList;
		// The pixel value is computed before any handler is added, so every margined entry shares
		// the same density-scaled margin.
		int margin = MyUtils.dip2px(getContext(), 10.f);
		list.add(new DividerHandler(findViewById(R.id.layout_user_header), 2));
		list.add(new DividerHandler(findViewById(R.id.layout_user_header), 8).setMargin(margin, 0));
		list.add(new DividerHandler(findViewById(R.id.layout_edit_name), 8).setMargin(margin, 0));
		list.add(new DividerHandler(findViewById(R.id.layout_edit_gender), 8).setMargin(margin, 0));
		list.add(new DividerHandler(findViewById(R.id.layout_edit_company), 8).setMargin(margin, 0));
		list.add(new DividerHandler(findViewById(R.id.layout_edit_post), 8).setMargin(margin, 0));
		list.add(new DividerHandler(findViewById(R.id.layout_edit_industry), 8).setMargin(margin, 0));
		list.add(new DividerHandler(findViewById(R.id.layout_edit_work_city), 8).setMargin(margin, 0));
		// The home-city row has no margin, unlike the rows before it.
		list.add(new DividerHandler(findViewById(R.id.layout_edit_home_city), 8));
		list.add(new DividerHandler(findViewById(R.id.layout_edit_phone), 2));
		list.add(new DividerHandler(findViewById(R.id.layout_edit_phone), 8));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Invalidates the cached divider positions; they are rebuilt from the child views on the
		// next draw.
		model.clearRect();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// Runs after super.draw so that children never paint over the dividers.
		model.draw(canvas, this);
	}
}
