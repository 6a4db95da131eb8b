/*
 * Sizes a top background image and a round avatar inside it before each measure pass. The
 * background is stretched to the full measured width and keeps its drawable's aspect ratio. The
 * avatar's size and top margin are then taken from two fixed fractions of that background height,
 * so the avatar lands on the disk drawn in the image. Both children are looked up once in
 * onFinishInflate, so the layout must be inflated from XML that holds both ids and an image
 * drawable on the background.
 */
package com.ralnetia.guiren.ui.pay.envelope;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.utils.MyUtils;

public class MultiDetailLayout extends FrameLayout {
    private ImageView ivBg, ivHeader;
    /** 磁盘半径/背景高度*/
    private float percentDiskRadius = 0.24050634f;
    /** 磁盘圆心/背景高度*/
    private float percentDiskCenter = 0.76265824f;
    public MultiDetailLayout(Context context) {
	super(context);
    }
    
    public MultiDetailLayout(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
    }
    
    public MultiDetailLayout(Context context, AttributeSet attrs) {
	super(context, attrs);
    }
    
    @Override
    protected void onFinishInflate() {
	super.onFinishInflate();
	ivBg = (ImageView) findViewById(R.id.iv_top_bg);
	ivHeader = (ImageView) findViewById(R.id.iv_header);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	// For example, a width of 1000 with a 100x100 drawable gives scale 10 and a height of 1000.
	// headSize is then (int)481.01 = 481, center is 762, and topMargin is 762 - 240 - 2dp.
	int screenWidth = MeasureSpec.getSize(widthMeasureSpec);
	int dWidth = ivBg.getDrawable().getIntrinsicWidth();
	int dHeight = ivBg.getDrawable().getIntrinsicHeight();
	float scale = (float)screenWidth / dWidth;
	float topBgHeight = dHeight * scale;
	ivBg.getLayoutParams().width = screenWidth;
	ivBg.getLayoutParams().height = (int) topBgHeight;
	int headSize = (int) (percentDiskRadius * topBgHeight *2);
	ivHeader.getLayoutParams().height = headSize;
	ivHeader.getLayoutParams().width = headSize;
	int center = (int) (percentDiskCenter * topBgHeight);
	((MarginLayoutParams)ivHeader.getLayoutParams()).topMargin = center - headSize/2- MyUtils.dip2px(getContext(), 2);
	// The child layout params are changed before super.onMeasure so that the children are measured
	// with the new sizes in this same pass.
	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
