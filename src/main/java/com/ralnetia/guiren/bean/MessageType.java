package com.ralnetia.guiren.bean;

public class MessageType {

	/**
	 * A message is on the server once its sending has neither failed nor is still going on.
	 */
	public static boolean isMessageInRemoteServer(MessageInfo info) {
		return info != null && info.sendState != 2 && info.sendState != 5;
	}
}
