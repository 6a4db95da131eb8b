/*
 * A CoverImageView tile that keeps its drawable's aspect ratio in the offered space. It draws a
 * 1px blue border and a filled blue strip across the bottom padding, with the caption centred in
 * white inside the strip. When the inherited pressed flag is set, it covers the image area with a
 * translucent blue overlay. drawTouchCover is overridden empty, so this overlay replaces the
 * parent's touch cover.
 */
package com.ralnetia.guiren.ui.personal.auth.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.support.view.CoverImageView;

public class AuthUploadGridItem extends CoverImageView{

	private Paint borderPaint;
	private TextPaint textPaint;
	private StaticLayout textLayout;
	/**
	 * Caption passed to the StaticLayout, which is built once on the first draw.
	 */
	private String text;
	
	public AuthUploadGridItem(Context context) {
		super(context);
		init();
	}
	public AuthUploadGridItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public AuthUploadGridItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setScaleType(ScaleType.FIT_XY);
		borderPaint = new Paint();
		borderPaint.setColor(getResources().getColor(R.color.blue));
		borderPaint.setStrokeWidth(1);
		
		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_medium));
		textPaint.setColor(Color.WHITE);
	}
	
	/**
	 * Needs to be called before the first draw, since textLayout is built only once and is not
	 * rebuilt here.
	 */
	public void setText(String text) {
		this.text = text;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Drawable d = getDrawable();
		if (d == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// fit the drawable's aspect ratio into the available space
		int measuredWidth = MeasureSpec.getSize(widthMeasureSpec)- getPaddingLeft() - getPaddingRight();
		int measuredHeight = MeasureSpec.getSize(heightMeasureSpec)- getPaddingBottom() - getPaddingTop();
		float dAspectRatio = (float) d.getIntrinsicWidth()/ d.getIntrinsicHeight();
		float vAspectRatio = (float) measuredWidth/ measuredHeight;
		if (vAspectRatio>dAspectRatio) {
			measuredWidth = (int) (measuredHeight*dAspectRatio);
		}else{
			measuredHeight = (int) (measuredWidth/dAspectRatio);
		}
		setMeasuredDimension(getPaddingLeft()+measuredWidth + getPaddingRight(), getPaddingTop()+measuredHeight + getPaddingBottom());
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		borderPaint.setStyle(Paint.Style.STROKE);
		// The 0.5px inset puts the 1px stroke exactly on the outermost pixel rows and columns.
		canvas.drawRect(0.5f, 0.5f, (float)getMeasuredWidth()-0.5f, (float)getMeasuredHeight()-0.5f, borderPaint);
		borderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		// The strip spans the bottom padding, so paddingBottom sets the caption area's height.
		canvas.drawRect(0, getMeasuredHeight()-getPaddingBottom(), getMeasuredWidth(), getMeasuredHeight(), borderPaint);
		
		if (textLayout==null) {
			// Wrapped to the full measured width and centred, with a line spacing of 1 and no
			// extra spacing.
			textLayout = new StaticLayout(text, textPaint, getMeasuredWidth(), Layout.Alignment.ALIGN_CENTER, 1, 0, true);
		}
		canvas.save();
		// Centres the text block vertically in the strip using integer division: a 60px strip and
		// 41px layout give y = 9.
		float y = (getPaddingBottom()-textLayout.getHeight())/2;
		canvas.translate(0, getMeasuredHeight()-getPaddingBottom()+y);
		textLayout.draw(canvas);
		canvas.restore();
		
		if (pressed) {
			// translucent overlay in the border colour over the image area
			int bC = borderPaint.getColor();
			// Shifting left and then unsigned right by 8 clears the alpha byte, and OR with
			// 0x88000000 sets alpha 136/255. For example, 0xFF123456 becomes 0x88123456.
			borderPaint.setColor(bC<<8>>>8 | 0x88000000);
			canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight()-getPaddingBottom(), borderPaint);
			// The opaque colour is restored so the next frame's border and strip are not
			// translucent.
			borderPaint.setColor(bC);
		}
		
	}
	
	/**
	 * Empty so the parent's touch cover is not drawn; the pressed overlay in onDraw takes its
	 * place.
	 */
	@Override
	protected void drawTouchCover(Canvas canvas){
		
	};
	
}
