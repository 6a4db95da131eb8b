/*
 * Switches a layout between its content and a loading state by scaling a background view down to
 * the progress bar's size and back. It looks up three child views by id after inflation, so those
 * ids must exist among the inflated children. showProgress shrinks the background and shows the
 * progress bar; showContent grows it back over 300ms and only then restores the content,
 * background drawable and the caller's callback.
 */
package com.ralnetia.guiren.support.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ralnetia.guiren.R;

/**
 * 显示loading
 */
public class SendDySmartTipLayout extends FrameLayout {
    private View fakeBg;
    private View layoutContent;
    private View progressBar;

    public SendDySmartTipLayout(Context context) {
        super(context);
    }

    public SendDySmartTipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SendDySmartTipLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        fakeBg = findViewById(R.id.view_fake_bg);
        layoutContent = findViewById(R.id.layout_content);
        progressBar = findViewById(R.id.progressbar);
    }

    public void showProgress() {
        layoutContent.setVisibility(INVISIBLE);
        setBackgroundColor(0);
        fakeBg.setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        // Pivot at this layout's width and height, so the background scales toward its
        // bottom-right corner when it fills the layout.
        fakeBg.setPivotX(getWidth());
        fakeBg.setPivotY(getHeight());
        // Both factors use the progress bar's width, giving a square: a 48px bar over a 480x240
        // background yields 0.1 and 0.2, i.e. 48x48. fakeBg must already be laid out for these
        // divisions.
        float scaleX = progressBar.getWidth() * 1.f / fakeBg.getWidth();
        float scaleY = progressBar.getWidth() * 1.f / fakeBg.getHeight();
        // When the layout was invisible it appears already shrunk; otherwise the shrink is
        // animated, and setListener(null) drops the listener showContent left on the view's shared
        // animator, which would otherwise fire again.
        if (getVisibility() == INVISIBLE) {
            setVisibility(VISIBLE);
            fakeBg.setScaleX(scaleX);
            fakeBg.setScaleY(scaleY);
        } else {
            fakeBg.animate().scaleX(scaleX).scaleY(scaleY).setDuration(300).setListener(null).start();
        }
    }

    public void showContent(final Animator.AnimatorListener listener) {
        setVisibility(VISIBLE);
        fakeBg.setVisibility(VISIBLE);
        progressBar.setVisibility(INVISIBLE);
        fakeBg.setPivotX(getWidth());
        fakeBg.setPivotY(getHeight());
        fakeBg.animate().scaleX(1).scaleY(1).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                fakeBg.setVisibility(INVISIBLE);
                layoutContent.setVisibility(VISIBLE);
                setBackgroundResource(R.drawable.selector_btn_dy_spread_bg);
                // Only onAnimationEnd is forwarded, and listener must not be null.
                listener.onAnimationEnd(animation);

            }
        }).start();
    }
}
