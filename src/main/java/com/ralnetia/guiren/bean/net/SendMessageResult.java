/*
 * Reply to a sent message. data is a MessageInfo plus initChat, which reuses
 * ChatRoomResult.ChatRoomBean for the room's settings.
 */
package com.ralnetia.guiren.bean.net;

import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.MessageInfo;

public class SendMessageResult extends BaseNetBean {

	public MessageResultBean data;

	public static class MessageResultBean extends MessageInfo {
		public ChatRoomResult.ChatRoomBean initChat;
	}

}
