/*
 * Moves the comment-info child sideways so it lines up with the message box, after the normal
 * LinearLayout pass has placed every child. The side is read once from the styleable attribute in
 * the constructor, and onLayout changes only the comment view's horizontal position, keeping its
 * top, bottom and width.
 */
package com.ralnetia.guiren.ui.chat;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.utils.MyUtils;

/**
 * Chat message layout that aligns the comment info view with the message box.
 */

public class ChatSpecPosLinearLayout extends LinearLayout {

	private boolean isLeft = false;
	/**
	 * Both offsets are in pixels and feed the edge math in onLayout: the gap from the layout's
	 * border to the box, and the bubble tail width.
	 */
	private int marginFromBorder = MyUtils.dip2px(getContext(), 60);
	private int triangleWidth = MyUtils.dip2px(getContext(), 5);

	public ChatSpecPosLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray t = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ChatSpecPosLinearLayout,
                defStyle, 0);
		// Index 0 of the styleable array is the left/right flag; when it is absent the default
		// false picks the right-side branch.
		isLeft = t.getBoolean(0, false);
		t.recycle();
	}
	
	public ChatSpecPosLinearLayout(Context context) {
		this(context, null);
	}
	
	public ChatSpecPosLinearLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		View comment = findViewById(R.id.tv_comment_info);
		if (comment != null) {
			View chatBox = findViewById(R.id.layout_msg_content);
			if (isLeft) {
				// Example: margin 60, triangle 5, box 200, comment 100 gives l=65, r=260,
				// l=max(65,160)=160, so the comment's right edge meets the box's right edge but
				// never starts left of the tail.
				l = marginFromBorder + triangleWidth;
				r = marginFromBorder + chatBox.getWidth();
				l = Math.max(l, r - comment.getWidth());
			} else {
				// Example: width 720 gives r=660, l=460, r=655; a 100-wide comment gives
				// min(555,460)=460, which lines up with the box's left edge, while a 250-wide one
				// gives 405 and extends past it.
				r = this.getMeasuredWidth() - marginFromBorder;
				l = r - chatBox.getWidth();
				r = r - triangleWidth;
				l = Math.min(r - comment.getWidth(), l);
			}
			comment.layout(l, comment.getTop(), l + comment.getWidth(), comment.getBottom());
		}
	}
}
