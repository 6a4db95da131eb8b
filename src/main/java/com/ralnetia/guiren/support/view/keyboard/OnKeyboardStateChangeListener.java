package com.ralnetia.guiren.support.view.keyboard;

/**
 * listener for listening the keyboard's visibility status
 */
public interface OnKeyboardStateChangeListener {

	/**
	 * Called when the soft keyboard becomes visible.
	 */
	void onKeyboardShow();
	void onKeyboardDismiss();
}
