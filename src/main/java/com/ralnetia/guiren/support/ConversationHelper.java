package com.ralnetia.guiren.support;

import android.content.Context;
import android.text.TextUtils;

import com.ralnetia.guiren.DamiCommon;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.ConversationBean;
import com.ralnetia.guiren.bean.MessageInfo;
import com.ralnetia.guiren.db.ConversationTable;
import com.ralnetia.guiren.db.DBHelper;
import com.ralnetia.guiren.db.MessageTable;
import com.ralnetia.guiren.ui.lastchat.NotificationFragment;

/**
 * Keeps the last-chat list (ConversationTable) in step with the messages, and tells the list
 * screen through a broadcast.
 */
public class ConversationHelper {

	private static ConversationTable getTable(Context context) {
		return new ConversationTable(DBHelper.getDatabase(context));
	}

	/** The chat of a message: the room, or the other user of a one-to-one chat. */
	private static String getToId(Context context, MessageInfo msg) {
		if (msg.type == 200 || msg.type == 300) {
			return msg.to;
		}
		return TextUtils.equals(msg.from, DamiCommon.getUid(context)) ? msg.to : msg.from;
	}

	/** The line the list shows for a message. */
	public static String getMessageText(Context context, MessageInfo msg) {
		switch (msg.fileType) {
		case 2:
			return "[" + context.getString(R.string.picture) + "]";
		case 3:
			return "[" + context.getString(R.string.voice) + "]";
		case 4:
		case 5:
		case 6:
			return "[" + context.getString(R.string.business_card) + "]" + (msg.title == null ? "" : msg.title);
		case 7:
			return msg.title == null ? "" : msg.title;
		case 8:
			return "[" + context.getString(R.string.red_envelope) + "]";
		default:
			return msg.content == null ? "" : msg.content;
		}
	}

	/**
	 * Puts the message as the last one of its chat (creating the chat row if needed); an unread
	 * message adds one to the count. Returns the row id.
	 */
	public static long saveToLastMsgList(MessageInfo msg, Context context, boolean isRead) {
		ConversationTable table = getTable(context);
		String toid = getToId(context, msg);
		ConversationBean bean = table.queryByID(toid, null);
		boolean isNew = bean == null;
		if (isNew) {
			bean = new ConversationBean();
			bean.toid = toid;
			bean.type = msg.type;
			// a one-to-one chat opened by the other user is named after the sender
			if (!TextUtils.equals(msg.from, DamiCommon.getUid(context)) && msg.type == 100) {
				bean.name = msg.displayname;
				bean.headurl = msg.headImgUrl;
			}
		}
		bean.lastmsgcontent = getMessageText(context, msg);
		bean.lastmsgtime = msg.time > 0 ? msg.time : System.currentTimeMillis() / 1000;
		if (!isRead) {
			bean.unreadcount++;
		}
		if (isNew) {
			table.insert(bean);
		} else {
			table.update(bean);
		}
		context.sendBroadcast(NotificationFragment.getUpdateConversationIntent(bean, msg, 1));
		return bean.rowid;
	}

	/** Keeps (or clears, when empty) the unsent input of the message's chat. */
	public static void saveDraft(Context context, MessageInfo msg) {
		ConversationTable table = getTable(context);
		String toid = getToId(context, msg);
		ConversationBean bean = table.queryByID(toid, null);
		String draft = TextUtils.isEmpty(msg.content) ? null : msg.content;
		if (bean == null) {
			if (draft == null) {
				return;
			}
			bean = new ConversationBean();
			bean.toid = toid;
			bean.type = msg.type;
			bean.lastmsgtime = System.currentTimeMillis() / 1000;
			bean.unfinishinput = draft;
			table.insert(bean);
		} else {
			if (TextUtils.equals(bean.unfinishinput, draft)) {
				return;
			}
			bean.unfinishinput = draft;
			table.update(bean);
		}
		context.sendBroadcast(NotificationFragment.getUpdateConversationIntent(bean, null, 2));
	}

	public static ConversationBean getConversationBean(Context context, String toid, String fakeid) {
		return getTable(context).queryByID(toid, fakeid);
	}

	/** The chat row of a user or room, made with its name and head when it is not there yet. */
	public static ConversationBean getOrCreateConversation(Context context, String toid, String fakeid, int type,
			String name, String headurl) {
		ConversationTable table = getTable(context);
		ConversationBean bean = table.queryByID(toid, fakeid);
		if (bean == null) {
			bean = new ConversationBean();
			bean.toid = toid;
			bean.fakeid = fakeid;
			bean.type = type;
			bean.name = name;
			bean.headurl = headurl;
			bean.lastmsgtime = System.currentTimeMillis() / 1000;
			table.insert(bean);
		} else if (name != null && (!TextUtils.equals(name, bean.name) || !TextUtils.equals(headurl, bean.headurl))) {
			bean.name = name;
			bean.headurl = headurl;
			table.update(bean);
		}
		return bean;
	}

	public static String getFormatedSystemContent(Context context, int count) {
		if (count > 0) {
			return context.getString(R.string.has_unhandled_task, count);
		}
		return context.getString(R.string.no_unhandled_task);
	}

	public static void resetCount(Context context, long rowid, int count) {
		getTable(context).resetCount(rowid, count);
		ConversationBean bean = new ConversationBean();
		bean.rowid = rowid;
		bean.unreadcount = count;
		context.sendBroadcast(NotificationFragment.getUpdateConversationIntent(bean, null, 2));
	}

	/**
	 * Adds the chat of a tribe (200) or meeting (300) the user just made or joined, with msgRes as
	 * its first line.
	 */
	public static void addTribeOrMeetingIfNotExistAndRefreshInterface(Context context, String id, String name,
			String logo, int type, int openType, int msgRes) {
		ConversationTable table = getTable(context);
		if (table.queryByID(id, null) == null) {
			ConversationBean bean = new ConversationBean();
			bean.toid = id;
			bean.type = type;
			bean.name = name;
			bean.headurl = logo;
			bean.lastmsgcontent = context.getString(msgRes);
			bean.lastmsgtime = System.currentTimeMillis() / 1000;
			table.insert(bean);
			context.sendBroadcast(NotificationFragment.getUpdateConversationIntent(bean, null, 1));
		}
	}

	/** Removes a tribe's or meeting's messages and its row in the last-chat list. */
	public static void deleteTribeChatAndUpadteConversation(Context context, String id) {
		new MessageTable(DBHelper.getDatabase(context)).deleteByChatId(id);
		ConversationTable table = getTable(context);
		ConversationBean bean = table.queryByID(id, null);
		table.delete(id);
		if (bean != null) {
			context.sendBroadcast(NotificationFragment.getUpdateConversationIntent(bean, null, 3));
		}
	}
}
