/*
 * Keeps the expanded or collapsed state on the bean's dynamic-wrapped flag instead of in the view,
 * so the state stays with the data item the view is bound to.
 */
package com.ralnetia.guiren.ui.dynamic;

import android.content.Context;
import android.util.AttributeSet;

import com.ralnetia.guiren.bean.DynamicBean;

public class DyWrappedTextView extends AbstractWrappedTextView {

	public DyWrappedTextView(Context context) {
		super(context);
	}

	public DyWrappedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DyWrappedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isWrapped(DynamicBean.TypeHolder bean) {
		return bean.isDyWrapped();
	}

	/**
	 * Flips the flag in place, so a second toggle restores the original state.
	 */
	@Override
	public void toggleWrapped(DynamicBean.TypeHolder bean) {
		bean.setDyWrapped(!bean.isDyWrapped());
	}
	
	@Override
	public void setBean(DynamicBean.TypeHolder bean) {
		super.setBean(bean);
	}

}
