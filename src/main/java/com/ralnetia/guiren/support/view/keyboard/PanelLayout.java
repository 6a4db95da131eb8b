package com.ralnetia.guiren.support.view.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The panel under a chat box (emotions, grid) that takes the soft keyboard's place. It learns
 * the keyboard's state from the CustomRootLayout above it, tells its listeners, and hides itself
 * when the keyboard comes up.
 */
public class PanelLayout extends FrameLayout {

	private boolean mKeyboardShowing = false;
	/** Shown while the keyboard is still going: keeps no height until the keyboard is gone. */
	private boolean mWaitKeyboardDismiss = false;
	private final List<OnKeyboardStateChangeListener> mListeners = new ArrayList<OnKeyboardStateChangeListener>();

	public PanelLayout(Context context) {
		super(context);
	}

	public PanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PanelLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean isKeyboardShowing() {
		return mKeyboardShowing;
	}

	public void addOnKeyboardStateChangeListener(OnKeyboardStateChangeListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void removeOnKeyboardStateChangeListener(OnKeyboardStateChangeListener listener) {
		mListeners.remove(listener);
	}

	/**
	 * The panel was made visible while the keyboard is hiding. Both would stand one above the
	 * other until the keyboard is gone, so the panel takes no room till then.
	 */
	public void hasNoWayToKeepViewVisibleWhenKeyboardBecomeWeired() {
		if (mKeyboardShowing) {
			mWaitKeyboardDismiss = true;
			requestLayout();
		}
	}

	void onKeyboardStateChanged(boolean showing) {
		if (mKeyboardShowing == showing) {
			return;
		}
		mKeyboardShowing = showing;
		if (showing) {
			mWaitKeyboardDismiss = false;
			if (getVisibility() == View.VISIBLE) {
				setVisibility(View.GONE);
			}
		} else if (mWaitKeyboardDismiss) {
			mWaitKeyboardDismiss = false;
			requestLayout();
		}
		// A copy, as listeners may remove themselves.
		for (OnKeyboardStateChangeListener listener : new ArrayList<OnKeyboardStateChangeListener>(mListeners)) {
			if (showing) {
				listener.onKeyboardShow();
			} else {
				listener.onKeyboardDismiss();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mWaitKeyboardDismiss && mKeyboardShowing) {
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0);
			return;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
