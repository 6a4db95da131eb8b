package com.ralnetia.guiren.support.view.keyboard;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.ralnetia.guiren.utils.KeyboardUtils;

/**
 * The root layout of a screen with a chat box. It tells the soft keyboard's showing and hiding
 * from the bottom of the window's visible frame (the keyboard raises it) and hands that to the
 * PanelLayouts inside it; the keyboard's height is saved for panels of the same height.
 */
public class CustomRootLayout extends LinearLayout {

	private int mMaxBottom;
	private boolean mKeepMaxBottom = false;
	private boolean mKeyboardShowing = false;
	private final Rect mFrame = new Rect();

	private final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			checkKeyboard();
		}
	};

	public CustomRootLayout(Context context) {
		super(context);
	}

	public CustomRootLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomRootLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * true: the greatest bottom seen so far stays the keyboard-hidden reference; false (default):
	 * the reference follows the bottom whenever no keyboard is shown.
	 */
	public void setKeepMaxBottom(boolean keepMaxBottom) {
		mKeepMaxBottom = keepMaxBottom;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
		super.onDetachedFromWindow();
	}

	private void checkKeyboard() {
		getWindowVisibleDisplayFrame(mFrame);
		int bottom = mFrame.bottom;
		if (bottom > mMaxBottom) {
			mMaxBottom = bottom;
		}
		int keyboardHeight = mMaxBottom - bottom;
		// Less than a sixth of the screen is a bar (status, navigation), not a keyboard.
		boolean showing = keyboardHeight > mMaxBottom / 6;
		if (!showing && !mKeepMaxBottom) {
			mMaxBottom = bottom;
		}
		if (showing) {
			KeyboardUtils.saveKeyboardHeight(keyboardHeight);
		}
		if (showing != mKeyboardShowing) {
			mKeyboardShowing = showing;
			dispatchKeyboardState(this, showing);
		}
	}

	private static void dispatchKeyboardState(ViewGroup group, boolean showing) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof PanelLayout) {
				((PanelLayout) child).onKeyboardStateChanged(showing);
			} else if (child instanceof ViewGroup) {
				dispatchKeyboardState((ViewGroup) child, showing);
			}
		}
	}
}
