/*
 * Draws a TextView with an optional solid strip of bannerWidth pixels along its left edge and a
 * divider line along its top and bottom edges, both painted over the text. Without a width
 * attribute, only the dividers are drawn.
 */
package com.ralnetia.guiren.support.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralnetia.guiren.R;

public class BannerTextView extends TextView{
	private Paint bannerPaint;
	private Rect bannerRect;
	private int bannerWidth,dividerHeight,dividerColor,bannerColor;
	
	public BannerTextView(Context context) {
		this(context, null);
	}
	public BannerTextView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	public BannerTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray tArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BannerTextView, defStyle, 0);
		bannerWidth = tArray.getDimensionPixelOffset(2, 0);
		dividerHeight = tArray.getDimensionPixelOffset(3, getResources().getDimensionPixelOffset(R.dimen.general_line_narrow));
		
		dividerColor = tArray.getColor(0,getResources().getColor(R.color.general_divider_in_white));
		bannerColor = tArray.getColor(1, Color.BLACK);
		tArray.recycle();
		init();
	}
	private void init(){
		bannerPaint = new Paint();
		// One paint draws both the strip and the dividers; its stroke width only sets the divider
		// thickness, because the rectangle is filled.
		bannerPaint.setStrokeWidth(dividerHeight);
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		if(bannerWidth>0)
			bannerRect = new Rect(0,0,bannerWidth,h);
		
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		//仅仅当设置宽度的时候才画出来
		if(bannerRect!=null){
			bannerPaint.setColor(bannerColor);
			canvas.drawRect(bannerRect,bannerPaint);
		}
		// drawLine
		bannerPaint.setColor(dividerColor);
		// Each line is centred half a stroke in from the edge so the whole stroke stays inside the
		// view: a 2 px divider is drawn at y = 1 and covers 0 to 2.
		canvas.drawLine(0, dividerHeight/2.0f, getWidth(), dividerHeight/2.0f, bannerPaint);		
		canvas.drawLine(0, getHeight()-dividerHeight/2.0f, getWidth(), getHeight()-dividerHeight/2.0f, bannerPaint);
		
	}
}
