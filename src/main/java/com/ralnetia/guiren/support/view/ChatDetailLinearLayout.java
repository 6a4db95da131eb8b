/*
 * A LinearLayout whose positioning of its children can be paused with setOnLayoutEnable(false);
 * every onLayout call is logged with the current flag.
 */
package com.ralnetia.guiren.support.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ralnetia.guiren.utils.Logger;

public class ChatDetailLinearLayout extends LinearLayout {

    private boolean enableOnLayout = true;

    public ChatDetailLinearLayout(Context context) {
        super(context);
    }

    public ChatDetailLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatDetailLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnLayoutEnable(boolean isEnable) {
        enableOnLayout = isEnable;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Logger.d(this, "onlayout = " + enableOnLayout);
        // While disabled, the children keep their previous positions, but layout() still updates
        // this view's own bounds.
        if (enableOnLayout) {
            super.onLayout(changed, l, t, r, b);
        }
    }

}
