/*
 * A LinearLayout that paints divider lines across the profile page sections: the auth header, the
 * counter buttons, the connection block, and the tag, comment, work-history and education-history
 * groups. Instead of a DividerModel it keeps its own handler list and a topRect, and it passes
 * both to the static DividerHandler.draw on every frame after the children are drawn. The handlers
 * are registered once inflation finishes, each pairing a child view found by id with an int
 * argument. The counter buttons take the same margin on both sides, unlike the one-sided margins
 * used by the edit layouts. A size change empties topRect so the draw call works with a fresh
 * rectangle.
 */
package com.ralnetia.guiren.ui.personal.profile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.support.DividerHandler;
import com.ralnetia.guiren.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

public class ProfileLinearLayout extends LinearLayout {
	/**
	 * Filled only in onFinishInflate, so the views it refers to must exist in the inflated layout.
	 */
	List<DividerHandler> dividerList = new ArrayList<DividerHandler>();
	/**
	 * Shared across draws and emptied on every size change.
	 */
	private Rect topRect = new Rect();

	public ProfileLinearLayout(Context context) {
		super(context);
		// Enables drawing for this ViewGroup so the draw override paints the dividers.
		setWillNotDraw(false);
	}

	public ProfileLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public ProfileLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}

	@Override protected void onFinishInflate() {
		super.onFinishInflate();
		// 10dp converted to pixels and used as both setMargin values for the four counter buttons.
		int generalPadding = MyUtils.dip2px(getContext(), 10.f);
		dividerList.add(new DividerHandler(findViewById(R.id.layout_auth_header), 8));
		dividerList.add(new DividerHandler(findViewById(R.id.btn_follower), 4).setMargin(generalPadding, generalPadding));
		dividerList.add(new DividerHandler(findViewById(R.id.btn_fan), 4).setMargin(generalPadding, generalPadding));
		dividerList.add(new DividerHandler(findViewById(R.id.btn_dynamic), 4).setMargin(generalPadding, generalPadding));
		dividerList.add(new DividerHandler(findViewById(R.id.btn_meeting), 4).setMargin(generalPadding, generalPadding));
		dividerList.add(new DividerHandler(findViewById(R.id.layout_connection), 8));
		// tv_relationship is registered twice with different arguments, giving it two dividers.
		dividerList.add(new DividerHandler(findViewById(R.id.tv_relationship), 2));
		dividerList.add(new DividerHandler(findViewById(R.id.tv_relationship), 8));
		dividerList.add(new DividerHandler(findViewById(R.id.banner_tag), 8));// tag
		dividerList.add(new DividerHandler(findViewById(R.id.layout_tags), 8));
		dividerList.add(new DividerHandler(findViewById(R.id.layout_tag_btns), 8));
		dividerList.add(new DividerHandler(findViewById(R.id.btn_more_tags), 4));
		dividerList.add(new DividerHandler(findViewById(R.id.banner_comment), 8));// comment
		dividerList.add(new DividerHandler(findViewById(R.id.layout_comment_container), 8));
		dividerList.add(new DividerHandler(findViewById(R.id.layout_comment_btns), 8));
		dividerList.add(new DividerHandler(findViewById(R.id.btn_more_comment), 4));
		dividerList.add(new DividerHandler(findViewById(R.id.banner_work_history), 8));// work experience
		dividerList.add(new DividerHandler(findViewById(R.id.layout_work_history_container), 8));
		dividerList.add(new DividerHandler(findViewById(R.id.layout_work_history_btns), 8));
		dividerList.add(new DividerHandler(findViewById(R.id.btn_more_work_history), 4));
		dividerList.add(new DividerHandler(findViewById(R.id.banner_edu_history), 8));// edu experience
		dividerList.add(new DividerHandler(findViewById(R.id.layout_edu_history_container), 8));
		dividerList.add(new DividerHandler(findViewById(R.id.layout_edu_history_btns), 8));
		dividerList.add(new DividerHandler(findViewById(R.id.btn_more_edu_history), 4));
	}

	@Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Emptying the rectangle makes the next draw start from a fresh one rather than one sized
		// for the old layout.
		topRect.setEmpty();
	}

	@Override public void draw(Canvas canvas) {
		super.draw(canvas);
		// Called after super.draw so the dividers appear over the children; it reads the same list
		// and rectangle on every frame.
		DividerHandler.draw(topRect, this, canvas, dividerList);
	}
}
