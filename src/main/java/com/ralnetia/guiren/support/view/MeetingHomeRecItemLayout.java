/*
 * A frame layout whose height is 16:9 of its content width. It paints a vertical indicator
 * drawable beside its tv_time and tv_location children, on top of all children.
 */
package com.ralnetia.guiren.support.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.utils.Logger;

public class MeetingHomeRecItemLayout extends FrameLayout {
    private Drawable verticalDrawable;

    public MeetingHomeRecItemLayout(Context context) {
        super(context);

        // A FrameLayout skips its own draw pass by default; clearing the flag lets the draw
        // override paint the indicator.
        setWillNotDraw(false);
    }

    public MeetingHomeRecItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        setWillNotDraw(false);
    }

    public MeetingHomeRecItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setWillNotDraw(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Loaded only on inflation, so the layout must come from XML before onLayout and draw use
        // it.
        verticalDrawable = getResources().getDrawable(R.drawable.meeting_vertical_indicator);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // E.g. width 400 with 20px padding on each side gives 360 * 9 / 16 = 202.5. Adding 40px of
        // vertical padding and truncating gives an exact height of 242.
        float imageHeight = (width - getPaddingLeft() - getPaddingRight()) * 9f / 16f;

        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (imageHeight + getPaddingBottom() + getPaddingTop()), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        super.onLayout(changed, left, top, right, bottom);


        View tvTime = findViewById(R.id.tv_time);
        View tvLoca = findViewById(R.id.tv_location);

        int padding = getPaddingTop();

        // Top padding doubles as the horizontal inset. The bar runs from the time view's top to
        // the location view's bottom, both shifted down by that padding.
        verticalDrawable.setBounds(padding * 2, tvTime.getTop() + padding, padding * 2 + verticalDrawable.getIntrinsicWidth(),
                tvLoca.getBottom() + padding);

        Logger.d(this, verticalDrawable.getBounds().toString());
    }

    @Override
    public void draw(Canvas canvas) {

        super.draw(canvas);

        // Drawn after super.draw, so it covers the children.
        verticalDrawable.draw(canvas);
    }
}
