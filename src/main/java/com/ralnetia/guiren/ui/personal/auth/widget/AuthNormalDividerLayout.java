/*
 * Draws dividers over this LinearLayout's children through a shared DividerHandler.DividerModel.
 * After inflation it adds one DividerHandler per view and integer code to the model's list. Every
 * size change calls the model's clearRect. Every draw pass then hands the canvas and this view to
 * the model.
 */
package com.ralnetia.guiren.ui.personal.auth.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.support.DividerHandler;

import java.util.List;

public class AuthNormalDividerLayout extends LinearLayout{
	
	DividerHandler.DividerModel model = new DividerHandler.DividerModel();

	public AuthNormalDividerLayout(Context context) {
		super(context);
		// A LinearLayout skips its own drawing by default; clearing that flag lets the draw
		// override below run and paint the dividers.
		setWillNotDraw(false);
	}
	
	public AuthNormalDividerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}
	
	public AuthNormalDividerLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs after the children are inflated, so findViewById can resolve them; entries go into
		// the list in this order, and some views get two entries with different codes.
		List<DividerHandler> list = model.dividerList;
		
		list.add(new DividerHandler(findViewById(R.id.layout_auth_header), 2));
		list.add(new DividerHandler(findViewById(R.id.layout_auth_header), 8));
		
		list.add(new DividerHandler(findViewById(R.id.tv_auth_profile), 2));
		list.add(new DividerHandler(findViewById(R.id.tv_auth_profile), 8));
		list.add(new DividerHandler(findViewById(R.id.btn_auth_profile), 8));
		
		list.add(new DividerHandler(findViewById(R.id.tv_auth_work), 2));
		list.add(new DividerHandler(findViewById(R.id.tv_auth_work), 8));
		list.add(new DividerHandler(findViewById(R.id.btn_auth_work), 8));
		
		list.add(new DividerHandler(findViewById(R.id.tv_auth_edu), 2));
		list.add(new DividerHandler(findViewById(R.id.tv_auth_edu), 8));
		list.add(new DividerHandler(findViewById(R.id.btn_auth_edu), 8));
		
		list.add(new DividerHandler(findViewById(R.id.layout_upload_pic), 2));
		list.add(new DividerHandler(findViewById(R.id.layout_upload_pic), 8));
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// clearRect runs on every size change, before the next draw uses the model at the new
		// size.
		model.clearRect();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// Called after super.draw, so the dividers are painted on top of the background and all
		// children.
		model.draw(canvas, this);
	}

}
