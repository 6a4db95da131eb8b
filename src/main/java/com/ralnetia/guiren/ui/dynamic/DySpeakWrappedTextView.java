/*
 * A wrapped text view whose wrapped state is read from and written to the bean through isDyWrapped
 * and setDyWrapped, not kept in the view.
 */
package com.ralnetia.guiren.ui.dynamic;

import android.content.Context;
import android.util.AttributeSet;

import com.ralnetia.guiren.bean.DynamicBean;

public class DySpeakWrappedTextView extends AbstractWrappedTextView {
    public DySpeakWrappedTextView(Context context) {
        super(context);
    }

    public DySpeakWrappedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DySpeakWrappedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isWrapped(DynamicBean.TypeHolder bean) {
        return bean.isDyWrapped();
    }

    @Override
    public void toggleWrapped(DynamicBean.TypeHolder bean) {
        // Flips the flag on the bean, so the state goes with the item when this view is bound to
        // another bean.
        bean.setDyWrapped(!bean.isDyWrapped());
    }

    @Override
    public void setBean(DynamicBean.TypeHolder holder) {
        super.setBean(holder);
    }
}
