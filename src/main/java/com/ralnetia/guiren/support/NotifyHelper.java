package com.ralnetia.guiren.support;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.ConversationBean;
import com.ralnetia.guiren.bean.MessageInfo;
import com.ralnetia.guiren.bean.NotifyVo;
import com.ralnetia.guiren.db.ConversationTable;
import com.ralnetia.guiren.db.DBHelper;
import com.ralnetia.guiren.db.MessageTable;
import com.ralnetia.guiren.ui.chat.ChatListBaseActivity;
import com.ralnetia.guiren.ui.lastchat.NotificationFragment;

/**
 * The notifications of the push: one for the system notices, one for the chats that are not open.
 */
public class NotifyHelper {
	public static final int NOTIFY_ID_SYSTEM = 1;
	public static final int NOTIFY_ID_CHAT = 2;

	private Context mContext;

	public NotifyHelper(Context context) {
		mContext = context;
	}

	/** The chat that is open (a user's uid or a room's id), "" when none. */
	public static String getCurrentChatId(Context context) {
		return ChatListBaseActivity.currentChatId;
	}

	public static void clearSysNotification(Context context) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFY_ID_SYSTEM);
	}

	/**
	 * A notice: its text becomes the last line of the system notices' row in the last chats, one
	 * more unread, and a notification opens the notices.
	 */
	public void notifySystemMessage(String msg, NotifyVo vo) {
		String title = mContext.getString(R.string.system_notify);
		ConversationBean bean = ConversationHelper.getOrCreateConversation(mContext, "-1", null, 0, title, null);
		bean.lastmsgcontent = msg;
		bean.lastmsgtime = System.currentTimeMillis() / 1000;
		bean.unreadcount++;
		new ConversationTable(DBHelper.getDatabase(mContext)).update(bean);
		mContext.sendBroadcast(NotificationFragment.getUpdateConversationIntent(bean, null, 1));
		notify(NOTIFY_ID_SYSTEM, title, msg, NotificationFragment.getIntentFromConversation(mContext, bean));
	}

	/** A message of a chat that is not open: a notification that opens that chat. */
	public void notifyChatMessage(MessageInfo msg) {
		ConversationBean bean = ConversationHelper.getConversationBean(mContext, MessageTable.getChatId(msg), null);
		if (bean == null)
			return;
		String text = ConversationHelper.getMessageText(mContext, msg);
		if (msg.type == 200 || msg.type == 300)
			text = msg.displayname + ": " + text;
		String title = TextUtils.isEmpty(bean.name) ? mContext.getString(R.string.app_name) : bean.name;
		notify(NOTIFY_ID_CHAT, title, text, NotificationFragment.getIntentFromConversation(mContext, bean));
	}

	private void notify(int id, String title, String text, Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= 23)
			flags |= PendingIntent.FLAG_IMMUTABLE;
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
		builder.setSmallIcon(R.drawable.logo).setContentTitle(title).setContentText(text).setTicker(text)
				.setAutoCancel(true).setDefaults(NotificationCompat.DEFAULT_ALL)
				.setContentIntent(PendingIntent.getActivity(mContext, id, intent, flags));
		((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
	}
}
