/*
 * Reply wrapper for a chat room. data carries a NickName under fake and several int settings, and
 * SendMessageResult reuses ChatRoomBean as its initChat field.
 */
package com.ralnetia.guiren.bean.net;

import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.NickName;

import java.io.Serializable;

public class ChatRoomResult extends BaseNetBean {

	public ChatRoomBean data;

	public static class ChatRoomBean implements Serializable {
		public NickName fake;
		public int role, allowanonymous, onlookers, replayNum,secureType,meetingMode;
	}
}
