/*
 * Text view for a post's message that keeps its collapsed state on the post bean rather than in
 * the view. It drops font padding and reports zero bottom compound padding for a null bean, a null
 * jsoncontent, or content whose fileType is 3.
 */
package com.ralnetia.guiren.ui.dynamic;

import android.content.Context;
import android.util.AttributeSet;

import com.ralnetia.guiren.bean.DynamicBean;

public class MsgWrappedTextView extends AbstractWrappedTextView {

	public MsgWrappedTextView(Context context) {
		super(context);
	}

	public MsgWrappedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MsgWrappedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void init() {
		setIncludeFontPadding(false);
	}

	@Override
	public int getCompoundPaddingBottom() {
		// Normal bottom padding applies only when jsoncontent exists and fileType is not 3; every
		// other case gives 0.
		if ((dynamicBean != null && dynamicBean.jsoncontent != null && dynamicBean.jsoncontent.fileType != 3)) {
			return super.getCompoundPaddingBottom();
		} else {
			return 0;
		}
	}

	@Override
	public boolean isWrapped(DynamicBean.TypeHolder bean) {
		return bean.isMsgWrapped();
	}

	@Override
	public void toggleWrapped(DynamicBean.TypeHolder bean) {
		// Flips the flag stored on the bean, so the state follows the data when list rows are
		// recycled.
		bean.setMsgWrapped(!bean.isMsgWrapped());
	}


}
