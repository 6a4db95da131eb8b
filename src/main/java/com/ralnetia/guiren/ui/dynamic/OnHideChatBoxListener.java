/*
 * Declares one callback, hideChatBox, used to ask that a chat box be hidden.
 */
package com.ralnetia.guiren.ui.dynamic;

public interface OnHideChatBoxListener {
	public void hideChatBox();
}
