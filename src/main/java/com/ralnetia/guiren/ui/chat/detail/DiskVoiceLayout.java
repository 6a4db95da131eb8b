/*
 * Switches a disc-style voice view between a small left-aligned form and a large centred form. It
 * expects a triangle ImageView at child index 0 and a circle ImageView at index 1, and it must sit
 * in a FrameLayout, because its own layout params are cast to FrameLayout.LayoutParams.
 * layoutCustom rewrites the params of the view and both children only when the requested style
 * differs from the last one applied.
 */
package com.ralnetia.guiren.ui.chat.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralnetia.guiren.utils.MyUtils;

public class DiskVoiceLayout extends FrameLayout
{
	/**
	 * Tri-state: -1 means never laid out, 1 means left, 0 means centred; starting at -1 makes the
	 * first call always apply a style.
	 */
	private int	mIsLeft	= -1;

	public DiskVoiceLayout(Context context)
	{
		super(context);
	}

	public DiskVoiceLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public DiskVoiceLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Returns true only when params were rewritten; it does not call requestLayout itself.
	 */
	public boolean layoutCustom(boolean isLeftStyle)
	{
		boolean hasLayoutCustom = false;
		if (mIsLeft != (isLeftStyle ? 1 : 0))
		{
			hasLayoutCustom = true;
			mIsLeft = isLeftStyle ? 1 : 0;
			int diskLeftSize = MyUtils.dip2px(getContext(), 40.0f);
			int diskCenterSize = MyUtils.dip2px(getContext(), 100.0f);
			// The small-to-large ratio, 40dp to 100dp (0.4 before pixel rounding). For example, at
			// density 2 it is 80/200 = 0.4, so a 150px circle drawable becomes 60px.
			float scaleDiskSize = diskLeftSize / (float) diskCenterSize;
			float triangleCenterMarginLeft = MyUtils.dip2px(getContext(), 5.33f);
			ImageView triangle = (ImageView) getChildAt(0);
			ImageView circle = (ImageView) getChildAt(1);
			LayoutParams lp = (LayoutParams) getLayoutParams();
			LayoutParams	lpCircle = (LayoutParams) getChildAt(1).getLayoutParams();
			LayoutParams lpTriangle = (LayoutParams) getChildAt(0).getLayoutParams();
			// The left style scales both drawables and the triangle's margin by the ratio; for
			// example, 5.33dp becomes about 2.1dp.
			if (isLeftStyle)
			{
				lp.gravity = Gravity.LEFT;
				lp.width = diskLeftSize;
				lp.height = diskLeftSize;
				lpCircle.width = (int) (scaleDiskSize * circle.getDrawable().getIntrinsicWidth());
				lpCircle.height = (int) (scaleDiskSize * circle.getDrawable().getIntrinsicHeight());
				lpTriangle.leftMargin = (int) (triangleCenterMarginLeft * scaleDiskSize);
				lpTriangle.width = (int) (scaleDiskSize * triangle.getDrawable().getIntrinsicWidth());
				lpTriangle.height = (int) (scaleDiskSize * triangle.getDrawable().getIntrinsicHeight());
			}
			else
			{
				lp.gravity = Gravity.CENTER_HORIZONTAL;
				lp.width = diskCenterSize;
				lp.height = diskCenterSize;
				// The centred style falls back to the drawables' intrinsic sizes and the unscaled
				// triangle margin.
				lpCircle.width = LayoutParams.WRAP_CONTENT;
				lpCircle.height = LayoutParams.WRAP_CONTENT;
				lpTriangle.leftMargin = (int) triangleCenterMarginLeft;
				lpTriangle.width = LayoutParams.WRAP_CONTENT;
				lpTriangle.height = LayoutParams.WRAP_CONTENT;
			}
		}
		return hasLayoutCustom;
	}
}
