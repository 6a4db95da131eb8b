/*
 * Contract for handing one raw push message string to a handler.
 */
package com.ralnetia.guiren.push.notify;

public interface NotifyMessage {
	public void notifyMessage(String message);
}
