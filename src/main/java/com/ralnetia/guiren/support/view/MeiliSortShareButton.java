/*
 * Draws a fixed-height share banner: a colored band, a tiled dash strip along the bottom of a
 * circle image centered at the top, a share icon 16dp down, and a centered label. Each constructor
 * loads the paints, images and shader through init. onSizeChanged places every drawable and rect
 * from the new size, and onDraw paints them in order, so later items cover earlier ones.
 */
package com.ralnetia.guiren.support.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.utils.MyTextUtils;
import com.ralnetia.guiren.utils.MyUtils;

public class MeiliSortShareButton extends View {

    private Drawable circleDrawable;
    private Bitmap dashDrawable;
    private Drawable shareDrawable;

    private Paint bgPaint;
    private Paint textPaint;

    private Rect bgRect = new Rect();
    private Rect dashRect = new Rect();
    private BitmapShader dashShader;

    public MeiliSortShareButton(Context context) {
        super(context);

        init();
    }

    public MeiliSortShareButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public MeiliSortShareButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The band starts 28dp down and fills the rest of the view.
        bgRect.set(0, MyUtils.dip2px(getContext(), 28), w, h);

        int intrinsicWidth = circleDrawable.getIntrinsicWidth();
        int intrinsicHeight = circleDrawable.getIntrinsicHeight();
        // Centered horizontally: with w = 360 and an 80px-wide circle, the bounds span 140 to 220.
        circleDrawable.setBounds((w - intrinsicWidth) / 2, 0, (w + intrinsicWidth) / 2, intrinsicHeight);

        // The strip is one bitmap high and ends where the circle ends.
        dashRect.set(0, intrinsicHeight - dashDrawable.getHeight(), w, intrinsicHeight);
        Matrix dashMatrix = new Matrix();
        // Shader coordinates start at the view origin. Shifting them to the strip's top lines the
        // bitmap up with the strip instead of showing clamped edge pixels.
        dashMatrix.setTranslate(0, dashRect.top);
        dashShader.setLocalMatrix(dashMatrix);
        intrinsicWidth = shareDrawable.getIntrinsicWidth();
        intrinsicHeight = shareDrawable.getIntrinsicHeight();
        int imgTop = MyUtils.dip2px(getContext(), 16);
        shareDrawable.setBounds((w - intrinsicWidth) / 2, imgTop, (w + intrinsicWidth) / 2, imgTop + intrinsicHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is always 65dp; width is the spec size.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MyUtils.dip2px(getContext(), 65));
    }

    private void init() {

        bgPaint = new Paint();
        bgPaint.setColor(Color.parseColor("#5291E7"));

        circleDrawable = getResources().getDrawable(R.drawable.icon_meili_sort_share_circle);

        dashDrawable = BitmapFactory.decodeResource(getResources(), R.drawable.icon_meili_sort_share_dash);
        // REPEAT tiles the dash across the width, and CLAMP stretches edge pixels vertically.
        dashShader = new BitmapShader(dashDrawable, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_medium));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);

        shareDrawable = getResources().getDrawable(R.drawable.titlebar_share);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawRect(bgRect, bgPaint);
        // bgPaint is shared, so the shader is set only for the strip and cleared afterwards to
        // keep the next frame's band a plain color.
        bgPaint.setShader(dashShader);
        canvas.drawRect(dashRect, bgPaint);
        circleDrawable.draw(canvas);

        bgPaint.setShader(null);

        // The label is drawn at the y that getFontTopAlignY returns for a 43dp offset and is
        // centered by the paint's CENTER alignment.
        float y = MyTextUtils.getFontTopAlignY(textPaint, MyUtils.dip2px(getContext(), 43));
        canvas.drawText("扩散给好友", getWidth() / 2, y, textPaint);

        shareDrawable.draw(canvas);
    }
}
