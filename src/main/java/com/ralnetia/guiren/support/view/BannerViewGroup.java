/*
 * Draws a solid block down the left edge, plus thin horizontal dividers along the top and bottom
 * that start at the block's right edge, all behind the frame's children. Sizes and colours are
 * read from styled attributes once, the block's rectangle is rebuilt on each size change, and
 * onDraw paints the block and then the lines with one shared Paint.
 */
package com.ralnetia.guiren.support.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ralnetia.guiren.R;

/**
 * 左侧带矩形块、上下带分隔线的banner
 */
public class BannerViewGroup extends FrameLayout {

    private int bannerWidth;
    private int dividerHeight;

    private int dividerColor;
    private int bannerColor;

    private Paint dividerPaint;
    private Paint bannerPaint;
    private Rect bannerRect;

    public BannerViewGroup(Context context) {
        this(context, null);

    }

    public BannerViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public BannerViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Values are read by position in the BannerTextView styleable, so the indices below depend
        // on that styleable's declaration order; bannerWidth falls back to 100 px.
        TypedArray mTypedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BannerTextView,
                defStyle, 0);

        // 属性下标：0 分隔线颜色，1 banner颜色，2 banner宽度，3 分隔线高度
        bannerWidth = mTypedArray.getDimensionPixelOffset(2, 100);
        dividerHeight = mTypedArray.getDimensionPixelOffset(3, getResources()
                .getDimensionPixelOffset(R.dimen.general_line_narrow));

        dividerColor = mTypedArray.getColor(0, getResources().getColor(
                R.color.general_divider_in_white));

        bannerColor = mTypedArray.getColor(1, Color.BLACK);

        mTypedArray.recycle();

        // A FrameLayout normally skips onDraw, so clearing this flag is what lets the banner and
        // lines paint.
        setWillNotDraw(false);

        init();

    }

    private void init() {

        bannerPaint = new Paint();
        // The stroke width is the divider thickness, so each drawLine call yields a line that
        // thick.
        bannerPaint.setStrokeWidth(dividerHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bannerRect = new Rect(0, 0, bannerWidth, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        bannerPaint.setColor(bannerColor);
        canvas.drawRect(bannerRect, bannerPaint);
        
        // Strokes are centred on their y, so each line sits half its thickness in from the edge:
        // with dividerHeight 2 the top line is drawn at y 1 and covers 0 to 2, and the bottom line
        // at height minus 1.
        bannerPaint.setColor(dividerColor);
        // 分隔线
        // 上边
        canvas.drawLine(bannerWidth, dividerHeight / 2f, getWidth(), dividerHeight / 2f, bannerPaint);

        // 下边
        canvas.drawLine(bannerWidth, getHeight() - (dividerHeight / 2f), getWidth(), getHeight() - (dividerHeight / 2f),
                bannerPaint);

    }

}
