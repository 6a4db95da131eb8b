/*
 * Turns a raw push message string into a system notification. notifyMessage parses the string as
 * JSON into a NotifyVo and passes it to notify. notify picks the display text and hands it, with
 * the parsed object, to the shared NotifyHelper. The Service taken from the XmppManager at
 * construction is used only to load string resources.
 */
package com.ralnetia.guiren.push.notify;

import android.app.Service;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.NotifyVo;
import com.ralnetia.guiren.bean.SNSMessage;
import com.ralnetia.guiren.push.XmppManager;
import com.ralnetia.guiren.support.NotifyHelper;
import com.ralnetia.guiren.utils.Logger;

/**
 * 通知系统的信息
 */
public class NotifySystemMessage implements NotifyMessage {
	private Service service;
	private NotifyHelper notifyHelper;

	public NotifySystemMessage(XmppManager xmppManager, NotifyHelper notifyHelper) {
		this.notifyHelper = notifyHelper;
		this.service = xmppManager.getSnsService();
	}

	@Override
	public void notifyMessage(String message) {
		Logger.d(this, "notifySystemMessage()：" + message);
		// Any parse or notify error is caught and only printed, so a bad message produces no
		// notification and no exception.
		try {
			NotifyVo notify = JSONObject.parseObject(message, NotifyVo.class);
			this.notify(notify);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 提示系统信息
	 */
	public void notify(SNSMessage message) {
		// Messages of any other SNSMessage type are ignored.
		if (message instanceof NotifyVo) {
			NotifyVo vo = (NotifyVo) message;
			String msg = vo.content;
			// The type code picks a built-in text only when the message has no content. Types 50,
			// 62 and 63, and any unlisted type, keep the empty or null content, which is still
			// passed to the helper.
			if (TextUtils.isEmpty(msg)) {
				switch (vo.type) {
				case 35:
					msg = service.getString(R.string.invite_add_meeting);
					break;
				case 32:
					msg = service.getString(R.string.apply_add_meeting);
					break;
				case 22:
					msg = service.getString(R.string.apply_add_tribe);
					break;
				case 25:
					msg = service.getString(R.string.invite_add_tribe);
					break;
				case 53:
					msg = service.getString(R.string.apply_to_host);
					break;
				case 57:
					msg = service.getString(R.string.apply_to_jiabin);
					break;
				case 41:
					msg = service.getString(R.string.receive_report_msg);
					break;
				case 50:
					msg = vo.content;
					break;
				case 62:
				case 63:
					msg = vo.content;
					break;
				}
			}
			notifyHelper.notifySystemMessage(msg, vo);
		}
	}
}
