/*
 * A button that can swap its normal look for a loading spinner: a pill in its background color
 * with an arc turning around the center. startAnim and cancelAnim only switch state and request a
 * redraw. Each animated draw posts another invalidate, so frames continue until cancelAnim sends
 * draw back to the normal path. Sizes come from onSizeChanged.
 */
package com.ralnetia.guiren.support.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

import com.ralnetia.guiren.R;

public class MorphButton extends Button {

    private static final int STATE_ANIMATING = 1;
    private static final int STATE_NORMAL = 2;
    private int mState = STATE_NORMAL;
    private RectFWrapper mCornerRectF;
    private RectF mArcRectF = new RectF();
    private Paint mPaint;
    private Paint mArcPaint;
    private int mHalfW;
    private int mHalfH;
    private int mArcRadius;
    private float mArcAlpha = 1;
    private int rotateDelta = 4;
    private int curAngle = 0;
    private int minAngle = 0;
    private int startAngle = 0;
    private int endAngle = 120;

    public MorphButton(Context context) {
        super(context);
        init();
    }

    public MorphButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MorphButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Size is still zero here; onSizeChanged resets these bounds once the real size is known.
        mCornerRectF = new RectFWrapper(0, 0, getWidth(), getHeight());
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(getResources().getColor(R.color.envelope_yellow));
        mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mArcPaint.setColor(Color.WHITE);
        mArcPaint.setStrokeWidth(8f);
        mArcPaint.setStyle(Paint.Style.STROKE);
    }

    private void initRectF() {
        mCornerRectF.set(0, 0, getWidth(), getHeight());
        mHalfW = getWidth() / 2;
        mHalfH = getHeight() / 2;
        // A corner radius of half the height gives a pill shape, and the arc radius is a quarter
        // of the height.
        mArcRadius = mHalfH / 2;
        mCornerRectF.setRadius(mHalfH);
    }

    public void setBgColor(int color) {
        mPaint.setColor(color);
    }

    public void setArcColor(int color) {
        mArcPaint.setColor(color);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initRectF();
    }

    @Override
    public void draw(Canvas canvas) {
        if (mState == STATE_NORMAL) {
            super.draw(canvas);
        } else {
            // 画圆角
            canvas.drawRoundRect(mCornerRectF, mCornerRectF.mRadius, mCornerRectF.mRadius, mPaint);

            // 画弧
            if (startAngle == minAngle) {
                // Growth phase: the sweep (the fourth drawArc argument) widens 6 degrees per frame
                // from 120 to 282.
                endAngle += 6;
            }

            // Shrink phase: once the sweep reaches 280, the start advances 6 per frame. The sweep
            // shrinks only while above 20, so it stops at 18.
            if (endAngle >= 280 || startAngle > minAngle) {
                startAngle += 6;
                if (endAngle > 20) {
                    endAngle -= 6;
                }
            }

            // When the start passes its base by more than 280 (e.g. base 0, start 282), that start
            // becomes the new base with a 20-degree sweep, and growth resumes next frame.
            if (startAngle > minAngle + 280) {
                minAngle = startAngle;
                startAngle = minAngle;
                endAngle = 20;
            }
            canvas.save();
            // The whole arc also turns 4 degrees per frame. No angle is reset, so a restarted
            // animation continues from its last pose.
            curAngle += rotateDelta;
            canvas.rotate(curAngle, mHalfW, mHalfH);
            mArcRectF.set(mHalfW - mArcRadius, mHalfH - mArcRadius, mHalfW + mArcRadius, mHalfH + mArcRadius);
            mArcPaint.setAlpha((int) (mArcAlpha * 255));
            canvas.drawArc(mArcRectF, startAngle, endAngle, false, mArcPaint);
            canvas.restore();

            // Posting schedules the next frame after this draw returns.
            post(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            });
        }
    }

    public void startAnim() {
        if (mState != STATE_ANIMATING) {
            mState = STATE_ANIMATING;
            invalidate();
        }
    }

    public void cancelAnim() {

        if (mState != STATE_NORMAL) {
            mState = STATE_NORMAL;
            invalidate();
        }
    }

    static class RectFWrapper extends RectF {
        private float mRadius = 0;

        public RectFWrapper(float left, float top, float right, float bottom) {
            super(left, top, right, bottom);
        }

        /**
         * Keeps the horizontal center: center 100 and width 40 give 80 to 120.
         */
        public void setWidth(float width) {
            set(centerX() - width / 2, top, centerX() + width / 2, bottom);
        }

        public void setRadius(float radius) {
            mRadius = radius;
        }
    }
}
