/*
 * An ImageView that paints a translucent cover colour over its content area, inside the padding,
 * while it is pressed. onTouchEvent sets the pressed flag on down and clears it on up or cancel,
 * then redraws, and onDraw calls drawTouchCover after drawing the image.
 */
package com.ralnetia.guiren.support.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.ralnetia.guiren.R;

public class CoverImageView extends ImageView {

    public CoverImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CoverImageView(Context context) {
        this(context, null);
    }

    public CoverImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    protected boolean pressed = false;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTouchCover(canvas);
    }

    protected void drawTouchCover(Canvas canvas) {
        if (pressed) {
            // Saving, then restoring to the returned count, undoes the clip, so the clip limits
            // only the cover.
            int count = canvas.save();
            canvas.clipRect(this.getPaddingLeft(), this.getPaddingTop(), this.getWidth() - this.getPaddingRight(), this.getHeight() - this.getPaddingBottom());
            canvas.drawColor(this.getResources().getColor(R.color.transparent_cover));
            canvas.restoreToCount(count);
        }
    }

    private boolean enableTouch = true;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);

        if (enableTouch) {
            switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                invalidate();
                break;
            }

            // Claiming the event means later moves and the up arrive here even if the view is not
            // clickable, so the cover gets cleared. When touch is disabled, the flag is left as it
            // is and super's result is returned.
            result = true;
        }

        return result;
    }

    public void setEnableTouch(boolean isEnable) {
        enableTouch = isEnable;
        invalidate();
        
    }

}
