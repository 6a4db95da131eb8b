/*
 * TextView that folds any text laid out over six lines down to six lines, with a toggle label
 * drawn below the text. onMeasure decides whether the label is needed, picks its layout from the
 * subclass's isWrapped for the current bean, and sets the height to the text height plus the label
 * height. onDraw paints the label at that offset, and a touch released after pressing inside it
 * toggles the state via toggleWrapped and a new layout pass. Other touches become down, up, click
 * and long-click calls on OnTouchCallback for a parent view, timed with the platform's tap and
 * pressed-state delays. The label paint and layouts are static and shared by all instances.
 */
package com.ralnetia.guiren.ui.dynamic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.DynamicBean;
import com.ralnetia.guiren.utils.Logger;

/**
 *
 * if the text is longer than 6 lines, this view will show a toggle button at the bottom of the view
 */
public abstract class AbstractWrappedTextView extends TextView {

    /**
     * Label layout chosen by the last measure pass; null when no toggle is shown.
     */
    private Layout btnLayout;
    /**
     * Set by onMeasure when the layout has more than six lines; reset by setBean and the
     * constructors.
     */
    private boolean shouldShowWrapperBtn;

    /**
     * Created once from the first context passed in. Its color is briefly swapped in onDraw to
     * paint the label background.
     */
    private static TextPaint btnPaint;

    private View parentView;

    /**
     * Built once, at the width of the first view that needs a toggle. Later views of other widths
     * reuse them.
     */
    private static Layout btnLayoutClose, btnLayoutOpen;

    private static final int WRAPPED_LINE_NUM = 6;

    /**
     * Bounds of the label's single line in view coordinates, used to hit-test presses and draw the
     * pressed highlight.
     */
    private Rect btnBgRect;

    private OnTouchCallback callback;

    private static int btnBgColor;

    public AbstractWrappedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        shouldShowWrapperBtn = false;
        init();
    }

    /**
     * Hook run by every constructor; subclasses may override it.
     */
    protected void init() {
        setIncludeFontPadding(false);
    }

    private static void initPaint(Context context) {
        if (btnPaint == null) {
            btnPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            btnPaint.setColor(context.getResources().getColor(R.color.general_linkfy));
            btnPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.text_size_medium));

            btnBgColor = context.getResources().getColor(R.color.white_active);
        }
    }

    public void lazyInitIfTextWrapped(Context context, int width) {
        initPaint(context);
        if (btnLayoutClose == null) {
            // The collapsed-state label, used when isWrapped returns true.
            btnLayoutClose = new StaticLayout("全文", btnPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            btnLayoutOpen =
                            new StaticLayout("收起", btnPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
        }

        if (btnBgRect == null) {
            btnBgRect = new Rect();
        }

    }

    public AbstractWrappedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shouldShowWrapperBtn = false;
        init();
    }

    public AbstractWrappedTextView(Context context) {
        super(context);
        shouldShowWrapperBtn = false;
        init();
    }

    /**
     * True means the bean's text is currently folded to six lines.
     */
    public abstract boolean isWrapped(DynamicBean.TypeHolder bean);

    public abstract void toggleWrapped(DynamicBean.TypeHolder bean);

    /**
     * Given to isWrapped, toggleWrapped and the click callbacks; stays null until setBean is
     * called.
     */
    protected DynamicBean.TypeHolder dynamicBean;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super measures the full text first, so getLayout reports every line before the height is
        // cut down.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getLayout() != null) {
            if (getLayout().getLineCount() > WRAPPED_LINE_NUM) {
                shouldShowWrapperBtn = true;
            } else {
                shouldShowWrapperBtn = false;
            }

            if (shouldShowWrapperBtn) {
                lazyInitIfTextWrapped(getContext(), getMeasuredWidth());

                int textHeight;
                if (isWrapped(dynamicBean)) {
                    btnLayout = btnLayoutClose;
                    // The bottom of the sixth line. For example, ten 40 px lines give 240 px when
                    // folded and 400 px unfolded, and the measured height then adds the label's
                    // height.
                    textHeight = getLayout().getLineBottom(WRAPPED_LINE_NUM - 1);
                } else {
                    btnLayout = btnLayoutOpen;
                    textHeight = getLayout().getHeight();
                }

                setMeasuredDimension(getMeasuredWidth(), textHeight + btnLayout.getHeight());

                // The label rectangle is shifted down by textHeight, so it sits directly under the
                // visible text.
                btnBgRect.set((int) btnLayout.getLineLeft(0), textHeight + btnLayout.getLineTop(0),
                                (int) btnLayout.getLineRight(0), textHeight + btnLayout.getLineBottom(0));
            } else {
                btnLayout = null;
            }
        }
    }

    @Override
    public int getCompoundPaddingBottom() {
        // Reserves the label height as bottom padding, added to the inherited value.
        return super.getCompoundPaddingBottom()
                        + (shouldShowWrapperBtn && btnLayout != null ? btnLayout.getHeight() : 0);
    }

    /**
     * isTapEnable turns true once the tap timeout passes (see CheckForTap), and mTouchModeReset
     * delays the click after a quick tap.
     */
    private CheckForTap mPendingCheckForTap;
    private boolean isTapEnable = false;
    private Runnable mTouchModeReset;

    /**
     * While true, touch events are consumed here and not passed to TextView.
     */
    private boolean isWrappedBtnActionDown = false;

    /**
     * Set by the long-click listener; suppresses the click and the late down callback.
     */
    private boolean isLongClickConsumed = false;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A press on the label highlights it. Any other press schedules the parent's
                // pressed state after the tap timeout, so a fast scroll does not flash it.
                if (shouldShowWrapperBtn && btnBgRect.contains((int) ev.getX(), (int) ev.getY())) {
                    isWrappedBtnActionDown = true;
                    invalidate();
                } else if (callback != null) {
                    Logger.d(this, "down call back");
                    isTapEnable = false;
                    isLongClickConsumed = false;
                    if (mPendingCheckForTap == null) {
                        mPendingCheckForTap = new CheckForTap();
                    }

                    postDelayed(mPendingCheckForTap, ViewConfiguration.getTapTimeout());
                }

                break;
            case MotionEvent.ACTION_CANCEL:
                if (shouldShowWrapperBtn && isWrappedBtnActionDown) {
                    isWrappedBtnActionDown = false;
                    invalidate();
                } else if (callback != null) {
                    Logger.d(this, "cancel call back");
                    if (mPendingCheckForTap != null) {
                        removeCallbacks(mPendingCheckForTap);

                    }

                    // If the tap timeout already fired, the parent was shown as pressed and must
                    // be released.
                    if (isTapEnable && callback != null) {
                        callback.onParentActionUp(parentView);
                    }

                }
                break;
            case MotionEvent.ACTION_UP:
                if (shouldShowWrapperBtn && isWrappedBtnActionDown) {
                    isWrappedBtnActionDown = false;
                    toggleShow();
                } else if (callback != null) {
                    Logger.d(this, "up call back");
                    // Once the tap timeout has passed, the parent already looks pressed, so the
                    // click fires at once. Otherwise the pending check is cancelled, the parent is
                    // pressed now, and the click waits for the pressed-state duration.
                    if (isTapEnable) {
                        fireActionUpEvent();
                    } else {
                        if (mPendingCheckForTap != null) {
                            removeCallbacks(mPendingCheckForTap);

                        }
                        if (mTouchModeReset != null) {
                            removeCallbacks(mTouchModeReset);
                        }

                        if (!isLongClickConsumed) {
                            callback.onParentActionDown(parentView);
                        }

                        // keep the pressed state visible briefly before firing the click
                        mTouchModeReset = new Runnable() {
                            @Override
                            public void run() {
                                mTouchModeReset = null;
                                fireActionUpEvent();
                            }
                        };

                        postDelayed(mTouchModeReset, ViewConfiguration.getPressedStateDuration());
                    }
                }
                break;
        }

        // Returning super's result keeps TextView's own handling, which the long-click listener
        // depends on.
        return isWrappedBtnActionDown ? true : super.onTouchEvent(ev);
    }

    /**
     * Releases the parent and clears the highlight before the click, which a consumed long click
     * skips.
     */
    private void fireActionUpEvent() {
        callback.onParentActionUp(parentView);
        clearBackground();
        if (!isLongClickConsumed) {
            callback.onParentClick(parentView, dynamicBean);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (shouldShowWrapperBtn) {
            // Because the paint is shared with the label text, its color is swapped only for the
            // background fill and then restored.
            if (isWrappedBtnActionDown) {
                int color = btnPaint.getColor();
                btnPaint.setColor(btnBgColor);
                canvas.drawRect(btnBgRect, btnPaint);
                btnPaint.setColor(color);
            } else {
                int color = btnPaint.getColor();
                btnPaint.setColor(Color.TRANSPARENT);
                canvas.drawRect(btnBgRect, btnPaint);
                btnPaint.setColor(color);
            }

            int textHeight;
            // Uses the same offset rule as onMeasure, so the label is drawn inside the rectangle
            // used for hit-testing.
            if (isWrapped(dynamicBean)) {
                textHeight = getLayout().getLineBottom(WRAPPED_LINE_NUM - 1);
            } else {
                textHeight = getLayout().getHeight();
            }
            canvas.save();
            canvas.translate(0, textHeight);
            btnLayout.draw(canvas);
            canvas.restore();

        }
    }

    /**
     * The subclass flips the bean's state, and the new layout pass picks the new height and label.
     */
    public void toggleShow() {
        toggleWrapped(dynamicBean);
        requestLayout();
    }

    /**
     * The toggle stays off until the next measure decides for this bean's text.
     */
    public void setBean(DynamicBean.TypeHolder bean) {
        this.dynamicBean = bean;
        shouldShowWrapperBtn = false;
        requestLayout();
    }

    private void clearBackground() {
        setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

    public void setOnTouchCallback(final OnTouchCallback callback, final View parent) {
        this.callback = callback;
        this.parentView = parent;
        // A long click releases the parent and highlights this view, then after 400 ms clears it
        // and reports the bean.
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (callback == null) {
                    return false;
                }
                isLongClickConsumed = true;
                callback.onParentActionUp(parentView);
                setBackgroundColor(getResources().getColor(R.color.white_active));

                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clearBackground();
                        callback.onTextLongClick(dynamicBean);
                    }
                }, 400);
                return true;
            }
        });
    }

    public static interface OnTouchCallback {
        public void onTextLongClick(DynamicBean.TypeHolder bean);

        public void onParentActionDown(View parent);

        public void onParentActionUp(View parent);

        public void onParentClick(View parent, DynamicBean.TypeHolder bean);

    }

    /**
     * Runs after the tap timeout and marks the press as a tap, so a later up fires the click at
     * once.
     */
    final class CheckForTap implements Runnable {
        @Override
        public void run() {
            isTapEnable = true;
            if (callback != null) {
                callback.onParentActionDown(parentView);
            }
        }
    }

}
