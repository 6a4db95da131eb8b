/*
 * An ImageView that sizes itself to its drawable's aspect ratio inside the space it is offered,
 * then strokes a white rounded rectangle around its edge. init sets a 3dp corner radius, FIT_XY
 * scaling and the stroke paint. onSizeChanged fits the border rectangle to the new size, and
 * onDraw strokes it over the image.
 */
package com.ralnetia.guiren.ui.personal.auth.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.utils.MyUtils;

public class AuthUploadDetailPic extends ImageView{

	private float radius;
	private Paint borderPaint;
	private RectF borderRectF = new RectF();
	/**
	 * Stroke width in pixels; half of it is used as the border's inset so the whole stroke stays
	 * inside the view.
	 */
	private float strokeWidth = 2;
	
	public AuthUploadDetailPic(Context context) {
		super(context);
		init();
	}
	public AuthUploadDetailPic(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public AuthUploadDetailPic(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		radius = MyUtils.dip2px(getContext(), 3);
		// onMeasure makes the content box match the drawable's ratio, so FIT_XY fills it without
		// visible stretching.
		setScaleType(ScaleType.FIT_XY);
		
		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setColor(getResources().getColor(R.color.white));
		borderPaint.setStrokeWidth(strokeWidth);
		borderPaint.setStyle(Paint.Style.STROKE);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Drawable d = getDrawable();
		// Without a drawable there is no ratio to keep, so the default measurement stands.
		if (d == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// fit the drawable's aspect ratio into the available space
		int measuredWidth = MeasureSpec.getSize(widthMeasureSpec)- getPaddingLeft() - getPaddingRight();
		int measuredHeight = MeasureSpec.getSize(heightMeasureSpec)- getPaddingBottom() - getPaddingTop();
		float dAspectRatio = (float) d.getIntrinsicWidth()/ d.getIntrinsicHeight();
		float vAspectRatio = (float) measuredWidth/ measuredHeight;
		// Example: space 400x300 (ratio 1.33) and drawable 200x100 (ratio 2.0) take the else
		// branch, giving height 400/2 = 200 and size 400x200. Space 400x100 (ratio 4.0) instead
		// gives width 100*2 = 200.
		if (vAspectRatio>dAspectRatio) {
			measuredWidth = (int) (measuredHeight*dAspectRatio);
		}else{
			measuredHeight = (int) (measuredWidth/dAspectRatio);
		}
		setMeasuredDimension(getPaddingLeft()+measuredWidth + getPaddingRight(), getPaddingTop()+measuredHeight + getPaddingBottom());
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float padding = strokeWidth/2;
		// With strokeWidth 2 the inset is 1, so the rectangle runs from (1,1) to (w-1,h-1). The
		// stroke is centred on that outline and covers pixels 0 to 2 from each edge.
		borderRectF.set(padding, padding, w-padding, h-padding);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Drawn after the image so the border overlays it.
		canvas.drawRoundRect(borderRectF, radius, radius, borderPaint);
	}

}
