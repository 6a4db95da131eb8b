/*
 * A ViewGroup that places its children as a 2x2 grid centred in its bounds. Each child is labelled
 * from the auth_pic_type string array by index. Measuring offers every child at most half of the
 * padded width and height, less a 10dp gap. Layout then puts the children 5dp to either side of
 * the centre lines, which gives the same 10dp gap.
 */
package com.ralnetia.guiren.ui.personal.auth.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.utils.MyUtils;

public class AuthUploadGrid extends ViewGroup{

	public AuthUploadGrid(Context context) {
		super(context);
	}
	public AuthUploadGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public AuthUploadGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Every child must be an AuthUploadGridItem, and the array needs at least as many entries
		// as there are children.
		String[] texts = getResources().getStringArray(R.array.auth_pic_type);
		for (int i = 0; i < getChildCount(); i++) {
			AuthUploadGridItem child = (AuthUploadGridItem) getChildAt(i);
			child.setText(texts[i]);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		final int padding = MyUtils.dip2px(getContext(), 10);
		// Example: width 720, no padding, and 10dp at 30px gives (720-30)/2 = 345 per child.
		int childWidthSize = (widthSize-getPaddingLeft()-getPaddingRight()-padding)/2;
		// AT_MOST lets each item shrink below the cell to keep its drawable's ratio.
		int widthSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.AT_MOST);
		int childHeightSize = (heightSize-getPaddingTop()-getPaddingBottom()-padding)/2;
		int heightSpec = MeasureSpec.makeMeasureSpec(childHeightSize, MeasureSpec.AT_MOST);
		
		for (int i = 0,len=getChildCount(); i < len; i++) {
			getChildAt(i).measure(widthSpec, heightSpec);
		}
		// The grid takes the full spec sizes whatever the spec mode.
		setMeasuredDimension(widthSize, heightSize);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Every cell uses the first child's measured size, so at least one child is needed. Since
		// all children get the same specs, their sizes match when their drawables share a ratio.
		int childWidth = getChildAt(0).getMeasuredWidth();
		int childHeight = getChildAt(0).getMeasuredHeight();
		int centerX = getMeasuredWidth()/2;
		int centerY = getMeasuredHeight()/2;
		// 5dp on each side of the centre makes the same 10dp gap that onMeasure reserved.
		int padding = MyUtils.dip2px(getContext(), 5);
		// 2x2 grid around the center
		for (int i = 0,len = getChildCount(); i < len; i++) {
			int left = 0;
			int top = 0;
			// Index selects the quadrant; any child beyond the fourth matches no case and keeps
			// left and top at 0.
			switch (i) {
				case 0:
					// Example: centerX 360, padding 15px and width 345 give left 0, so the cell
					// ends 15px left of the centre.
					left = centerX-padding-childWidth;
					top = centerY-padding-childHeight;
					break;
				case 1:
					left = centerX+padding;
					top = centerY-padding-childHeight;
					break;
				case 2:
					left = centerX-padding-childWidth;
					top = centerY+padding;
					break;
				case 3:
					left = centerX+padding;
					top = centerY+padding;
					break;
			}
			getChildAt(i).layout(left, top, left+childWidth, top+childHeight);
		}
	}

}
