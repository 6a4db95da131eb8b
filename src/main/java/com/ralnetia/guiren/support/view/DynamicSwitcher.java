/*
 * A two-option switch that draws a border around itself and a filled block over one half, behind
 * two TextView children at index 0 and 1. percent, from 0 (left) to 100 (right), drives
 * everything: setPercent moves the block, recolours the texts and the paint, and then redraws.
 * setSwitch jumps straight to a side, while switchToLeft and switchToRight animate over 150 ms;
 * both report the new side to the listener.
 */
package com.ralnetia.guiren.support.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.utils.MyUtils;

public class DynamicSwitcher extends LinearLayout {

    /**
     * When false, the paint colour changes only when the block reaches either end.
     */
    private boolean isColorTransionEnable = true;

    /**
     * 默认蓝色
     */
    private int colorLeft;

    /**
     * 默认蓝色
     */
    private int colorRight;

    private Rect rectBorder = new Rect();
    private Rect rectItem = new Rect();

    private Paint paint;

    public DynamicSwitcher(Context context) {
        this(context, null);
    }

    public DynamicSwitcher(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DynamicSwitcher(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setWillNotDraw(false);

        // Both sides start with the same colour, and colours set later reach the paint only at the
        // next setPercent.
        colorLeft = context.getResources().getColor(R.color.blue);
        colorRight = colorLeft;

        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(colorLeft);
        paint.setAntiAlias(false);
        paint.setStrokeWidth(MyUtils.dip2px(context, 2));
    }

    public DynamicSwitcher setLeftColor(int colorLeft) {
        this.colorLeft = colorLeft;
        return this;
    }

    public DynamicSwitcher setRightColor(int colorRight) {
        this.colorRight = colorRight;
        return this;
    }

    public DynamicSwitcher setColorTransionEnable(boolean isEnable) {
        this.isColorTransionEnable = isEnable;
        return this;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rectBorder.set(0, 0, w, h);
        // The block is half the width, offset by percent/200 of it: w 400 at percent 100 gives 200
        // to 400. Using percent here keeps the block on the right if setPercent ran before the
        // first size.
        int offsetLeft = (int) (w * (percent / 200f));
        rectItem.set(offsetLeft, 0, offsetLeft + w / 2, h);
    }

    public DynamicSwitcher setSwitch(boolean isLeft) {
        if (isLeft) {
            setPercent(0);
        } else {
            setPercent(100);
        }

        // The listener is told at once, even when the switch was already on that side.
        if (listener != null) {
            listener.onSwitchChanged(isLeft);
        }

        return this;
    }

    public void switchToLeft() {
        if (percent != 0) {
            toggle();
        }

    }

    public void switchToRight() {
        if (percent != 100) {
            toggle();
        }

    }

    /**
     * Acts only when resting at either end; calls made mid-animation do nothing, since percent is
     * then in between.
     */
    private void toggle() {
        if (percent == 0) {
            animate(0, 100);
        } else if (percent == 100) {
            animate(100, 0);
        }
    }

    private void animate(final int from, final int end) {
        // ofInt with no target works as a plain ValueAnimator; the update listener below applies
        // each value through setPercent.
        ValueAnimator anim = ObjectAnimator.ofInt(from, end);
        anim.setDuration(150).addListener(//
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // percent holds the final value by now, so the reported side is where the
                        // block ended up.
                        if (listener != null) {
                            listener.onSwitchChanged(percent == 0);
                        }
                    }
                });
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setPercent((Integer) animation.getAnimatedValue());
            }
        });
        anim.start();
    }

    /**
     * 0-100
     */
    private int percent = 0;

    private OnSwitchChangedListener listener;

    public void setOnSwitchChangedListener(OnSwitchChangedListener listener) {
        this.listener = listener;
    }

    public interface OnSwitchChangedListener {
        public void onSwitchChanged(boolean isLeft);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // 绘制边框
        paint.setStyle(Paint.Style.STROKE);

        // One paint draws both shapes, so its style is reset before each; drawing before
        // super.onDraw and the children leaves the texts on top.
        canvas.drawRect(rectBorder, paint);

        paint.setStyle(Paint.Style.FILL);

        canvas.drawRect(rectItem, paint);
        super.onDraw(canvas);

    }

    public void setPercent(int percent) {
        this.percent = percent;

        updateTextColor();
        updateItemRect();
        updatePaintColor();

        invalidate();
    }

    public void updateTextColor() {
        boolean isLeft = false;
        isLeft = percent == 0;

        // At percent 0 the left text is white and the right uses the secondary colour; at any
        // other percent, mid-animation included, they swap.
        int colorLeft = getResources().getColor(R.color.white);
        int colorRight = getResources().getColor(R.color.text_secondary_light);

        ((TextView) getChildAt(0)).setTextColor(isLeft ? colorLeft : colorRight);
        ((TextView) getChildAt(1)).setTextColor(isLeft ? colorRight : colorLeft);
    }

    private void updateItemRect() {

        // Keeps the block width from the last size change; before the first one the block is
        // empty, and only onSizeChanged gives it a size.
        int offsetLeft = (int) (getMeasuredWidth() * (percent / 200f));
        rectItem.set(offsetLeft, rectItem.top, offsetLeft + rectItem.width(), rectItem.bottom);
    }

    private void updatePaintColor() {
        if (isColorTransionEnable) {
            paint.setColor(calculateTransionColor());
        }
        // The ends override the blend, so with transitions off the colour stays at the previous
        // end until the other end is reached.
        if (percent == 0) {
            paint.setColor(colorLeft);
        }

        if (percent == 100) {
            paint.setColor(colorRight);
        }
    }

    /**
     * 根据percent换算显示的color
     * 
     * @return
     */

    private int calculateTransionColor() {

        ArgbEvaluator evaluator = new ArgbEvaluator();

        // ArgbEvaluator blends each channel by percent/100, so percent 50 gives a colour halfway
        // between colorLeft and colorRight.
        Object color = evaluator.evaluate((float) percent / 100, colorLeft, colorRight);

        return (Integer) color;
    }
}
