/*
 * Reply wrapper whose data holds message settings as int flags, an hour-and-minute window, and id
 * and uid strings.
 */
package com.ralnetia.guiren.bean.net;

import com.ralnetia.guiren.bean.BaseNetBean;

public class MsgConfigResult extends BaseNetBean {

	public MsgConfigBean data;

	public static class MsgConfigBean {
		//dnd：勿扰
		//bh：黑名单
		public int dami, ringtones, shake,dnd,bh;
		/**
		 * For example, a window from 22:30 to 07:00 reads dndH_begin 22, dndM_begin 30, dndH_end
		 * 7, dndM_end 0.
		 */
		public int dndH_end,dndH_begin,dndM_end,dndM_begin;// 勿扰时间 [开始时间：int(0~23)][开始精确时间：int
		// (0~59)][结束时间：int(0~23)][结束精确时间：int(0~59)]
		public String id, uid;
	}
}
