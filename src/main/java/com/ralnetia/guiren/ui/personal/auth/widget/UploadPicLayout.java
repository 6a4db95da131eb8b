/*
 * A FrameLayout for one upload slot. It strokes a dashed grey rectangle inset 10dp from its edges,
 * and while a picture is shown it fills an inner rectangle inset 20dp with the same grey.
 * onSizeChanged rebuilds both shapes for the new size. setIsShowPic switches which children are
 * visible: the picture and delete button, or the upload prompt. Its height is never less than
 * 300/640 of its width.
 */
package com.ralnetia.guiren.ui.personal.auth.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.utils.Logger;
import com.ralnetia.guiren.utils.MyUtils;

public class UploadPicLayout extends FrameLayout{

	private Path borderPath;
	private Paint darkPaint;
	private Rect contentRect;
	private boolean hasPic = false;
	
	private View layoutUpload;
	private View ivPic;
	private View btnClose;

	public UploadPicLayout(Context context) {
		super(context);
		init();
	}
	public UploadPicLayout(Context context, AttributeSet attrs) {

		super(context, attrs);
		init();
	}
	public UploadPicLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		layoutUpload =  findViewById(R.id.layout_upload_info);
		ivPic =  findViewById(R.id.iv_pic);
		btnClose = findViewById(R.id.iv_delete);
	}
	
	private void init() {
		// FrameLayout skips onDraw by default; this enables the border and fill drawing.
		setWillNotDraw(false);
		
		darkPaint = new Paint();
		darkPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		darkPaint.setColor(Color.parseColor("#898989"));
		
		// Dashes 3px long with 3px gaps, starting at phase 0.
		DashPathEffect pathEffect = new DashPathEffect(new float[]{3,3}, 0f);
		darkPaint.setPathEffect(pathEffect);
		
		borderPath = new Path();
		
		contentRect = new Rect();
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		// keep at least a 640:300 aspect ratio
		int height = Math.max((int)((width/640f)*300f), getMeasuredHeight());
		setMeasuredDimension(width, height);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		int padding = MyUtils.dip2px(getContext(), 10);
		// Reset first so the path does not pile up outlines from earlier sizes.
		borderPath.reset();
		borderPath.moveTo(padding, padding);
		borderPath.lineTo(w-padding, padding);
		borderPath.lineTo(w-padding, h-padding);
		borderPath.lineTo(padding, h-padding);
		borderPath.close();
		
		// Inset twice the padding, which leaves 10dp between the dashed border and the filled
		// area.
		contentRect.set(padding*2, padding*2, w-padding*2, h-padding*2);
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Logger.d(this, "onDraw");
		darkPaint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(borderPath, darkPaint);
		
		darkPaint.setStyle(Paint.Style.FILL);
		if (hasPic) {
			// onDraw runs before the children are drawn, so this fill sits behind the picture
			// view.
			canvas.drawRect(contentRect, darkPaint);
		}

	}
	
	public void setIsShowPic(boolean isShow){
		// onDraw reads this flag. The child views are looked up in onFinishInflate, so this must
		// be called after inflation.
		hasPic = isShow;
		if (isShow) {
			ivPic.setVisibility(View.VISIBLE);
			btnClose.setVisibility(View.VISIBLE);
			layoutUpload.setVisibility(View.GONE);
		}else{
			btnClose.setVisibility(View.GONE);
			ivPic.setVisibility(View.GONE);
			layoutUpload.setVisibility(View.VISIBLE);
		}
	}
	
}
