package com.ralnetia.guiren.ui.chat;

import com.ralnetia.guiren.bean.MessageInfo;
import com.ralnetia.guiren.bean.net.SendMessageResult;

/**
 * The stages of sending one message: before the request, the server's answer (code 0 or not),
 * and a failed request.
 */
public interface OnSendingStateChangedListener {

	void onBeforeSending(MessageInfo msg);

	/** code 0: messageInfo is the server's copy, with the tag of the sent one */
	void onSuccessCorrectCode(MessageInfo messageInfo);

	void onSuccessErrorCode(SendMessageResult data, MessageInfo messageInfo);

	void onFailure(MessageInfo messageInfo);
}
