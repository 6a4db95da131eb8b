/*
 * Reads and writes the XMPP state in the app-wide store from DamiApp.getPou(), under
 * XmppType.XMPP_KEY, so every instance sees the same value.
 */
package com.ralnetia.guiren.push.type;

import android.content.Context;

import com.ralnetia.guiren.DamiApp;

/**
 * 设置xmpp状态
 * 
 */
public class XmppTypeManager {
	public XmppTypeManager(Context con) {
	}

	public void saveXmppType(String type) {
		DamiApp.getPou().setString(XmppType.XMPP_KEY, type);
	}

	public String getXmppType() {
		// Falls back to the stop state when nothing has been saved.
		return DamiApp.getPou().getString(XmppType.XMPP_KEY, XmppType.XMPP_STATE_STOP);
	}

	/**
	 * True only for the exact authenticated state; the reauth and auth-error states return false.
	 */
	public boolean isSend() {
		if (XmppType.XMPP_STATE_AUTHENTICATION.equals(getXmppType())) {
			return true;
		} else {
			return false;
		}
	}
}
