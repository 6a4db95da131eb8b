/*
 * String constants for the stored XMPP state: one preference key and five state values saved under
 * it by XmppTypeManager.
 */
package com.ralnetia.guiren.push.type;

/**
 * xmpp 监听状态
 * 
 */
public class XmppType {
	public static final String XMPP_KEY = "xskey";
	public static final String XMPP_STATE_START = "xsstart";
	public static final String XMPP_STATE_STOP = "xsstop";
	public static final String XMPP_STATE_AUTHENTICATION = "xsauth";
	public static final String XMPP_STATE_REAUTH="xsreauth";
	public static final String XMPP_STATE_AUTHERR="xserauth";
}
