package com.ralnetia.guiren.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.DamiCommon;
import com.ralnetia.guiren.bean.MessageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Chat messages of the logged-in user, one row a message keyed by its client tag. The whole
 * message is kept as JSON; chat id, type, time and send state have their own columns for queries.
 * The chat id is the tribe or meeting id, or the other user's uid in a one-to-one chat.
 */
public class MessageTable {
	public static final String TABLE_NAME = "MessageTable";

	public static final String PRIMARY_KEY_TYPE = "primary key(";
	public static final String COLUMN_LOGIN_ID = "loginId";
	public static final String COLUMN_TEXT_TYPE = "text";
	public static final String COLUMN_INTEGER_TYPE = "integer";

	public static final String COLUMN_TAG = "tag";
	public static final String COLUMN_MSG_ID = "msg_id";
	public static final String COLUMN_CHAT_ID = "chat_id";
	public static final String COLUMN_CHAT_TYPE = "chat_type";
	public static final String COLUMN_TIME = "time";
	public static final String COLUMN_SEND_STATE = "send_state";
	public static final String COLUMN_CONTENT = "content";

	/** rows a page */
	public static final int PAGE_SIZE = 20;

	private SQLiteDatabase mDBStore;
	private static String mSQLCreateTable = null;
	private static String mSQLDeleteTable = null;

	public static String getCreateTableSQLString() {
		if (null == mSQLCreateTable) {
			final HashMap<String, String> columnNameAndType = new HashMap<String, String>();
			columnNameAndType.put(COLUMN_LOGIN_ID, COLUMN_TEXT_TYPE);
			columnNameAndType.put(COLUMN_TAG, COLUMN_TEXT_TYPE);
			columnNameAndType.put(COLUMN_MSG_ID, COLUMN_TEXT_TYPE);
			columnNameAndType.put(COLUMN_CHAT_ID, COLUMN_TEXT_TYPE);
			columnNameAndType.put(COLUMN_CHAT_TYPE, COLUMN_INTEGER_TYPE);
			columnNameAndType.put(COLUMN_TIME, COLUMN_INTEGER_TYPE);
			columnNameAndType.put(COLUMN_SEND_STATE, COLUMN_INTEGER_TYPE);
			columnNameAndType.put(COLUMN_CONTENT, COLUMN_TEXT_TYPE);
			final String priKey = PRIMARY_KEY_TYPE + COLUMN_TAG + "," + COLUMN_LOGIN_ID + ")";
			mSQLCreateTable = SqlHelper.formCreateTableSqlString(TABLE_NAME, columnNameAndType, priKey);
		}
		return mSQLCreateTable;
	}

	public static String getDeleteTableSQLString() {
		if (null == mSQLDeleteTable) {
			mSQLDeleteTable = SqlHelper.formDeleteTableSqlString(TABLE_NAME);
		}
		return mSQLDeleteTable;
	}

	public MessageTable(SQLiteDatabase sqlLiteDatabase) {
		this.mDBStore = sqlLiteDatabase;
	}

	private static String loginId() {
		return DamiCommon.getUid(DamiApp.getInstance());
	}

	/** The chat a message belongs to: the room, or the other side of a one-to-one chat. */
	public static String getChatId(MessageInfo msg) {
		if (msg.type == 200 || msg.type == 300) {
			return msg.to;
		}
		return TextUtils.equals(msg.from, loginId()) ? msg.to : msg.from;
	}

	private ContentValues toValues(MessageInfo msg) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_MSG_ID, msg.id);
		values.put(COLUMN_CHAT_ID, getChatId(msg));
		values.put(COLUMN_CHAT_TYPE, msg.type);
		values.put(COLUMN_TIME, msg.time);
		values.put(COLUMN_SEND_STATE, msg.sendState);
		values.put(COLUMN_CONTENT, JSON.toJSONString(msg));
		return values;
	}

	/**
	 * A message without a tag (one from the server) is keyed by its id; a message already stored
	 * under the same key is replaced.
	 */
	public void insert(MessageInfo msg) {
		if (TextUtils.isEmpty(msg.tag)) {
			msg.tag = msg.id;
		}
		ContentValues values = toValues(msg);
		values.put(COLUMN_LOGIN_ID, loginId());
		values.put(COLUMN_TAG, msg.tag);
		mDBStore.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Writes the server's answer (id, time, urls, send state) over the row of the same tag. */
	public void updateMessage(MessageInfo msg) {
		update(msg);
	}

	public void update(MessageInfo msg) {
		if (TextUtils.isEmpty(msg.tag)) {
			return;
		}
		mDBStore.update(TABLE_NAME, toValues(msg), COLUMN_TAG + "=? and " + COLUMN_LOGIN_ID + "=?",
				new String[] { msg.tag, loginId() });
	}

	public void updateFavoriteCount(MessageInfo messageInfo) {
		MessageInfo stored = queryById(messageInfo.id);
		if (stored != null) {
			stored.totalfavorite = messageInfo.totalfavorite;
			stored.isfavorite = messageInfo.isfavorite;
			stored.favoriteid = messageInfo.favoriteid;
			update(stored);
		}
	}

	/** -1 leaves a value as it is. */
	public void updateAgreeCommentCount(String id, int totalzan, int totalcomment, int isAgree) {
		MessageInfo stored = queryById(id);
		if (stored != null) {
			if (totalzan != -1) {
				stored.totalzan = totalzan;
			}
			if (totalcomment != -1) {
				stored.totalcomment = totalcomment;
			}
			if (isAgree != -1) {
				stored.isAgree = isAgree;
			}
			update(stored);
		}
	}

	public MessageInfo queryById(String id) {
		List<MessageInfo> list = query(COLUMN_MSG_ID + "=? and " + COLUMN_LOGIN_ID + "=?",
				new String[] { id, loginId() }, null, "1");
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * One page of a chat, oldest first: the newest rows when time is -1, else the rows older than
	 * time.
	 */
	public List<MessageInfo> query(String chatId, long time, int chatType) {
		String selection = COLUMN_CHAT_ID + "=? and " + COLUMN_CHAT_TYPE + "=? and " + COLUMN_LOGIN_ID + "=?";
		String[] args;
		if (time == -1) {
			args = new String[] { chatId, String.valueOf(chatType), loginId() };
		} else {
			selection += " and " + COLUMN_TIME + "<?";
			args = new String[] { chatId, String.valueOf(chatType), loginId(), String.valueOf(time) };
		}
		List<MessageInfo> list = query(selection, args, COLUMN_TIME + " desc, rowid desc",
				String.valueOf(PAGE_SIZE));
		List<MessageInfo> ordered = new ArrayList<MessageInfo>();
		for (MessageInfo msg : list) {
			ordered.add(0, msg);
		}
		return ordered;
	}

	private List<MessageInfo> query(String selection, String[] args, String orderBy, String limit) {
		List<MessageInfo> list = new ArrayList<MessageInfo>();
		Cursor cursor = mDBStore.query(TABLE_NAME, new String[] { COLUMN_CONTENT }, selection, args, null,
				null, orderBy, limit);
		try {
			while (cursor.moveToNext()) {
				list.add(JSON.parseObject(cursor.getString(0), MessageInfo.class));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public void deleteByChatId(String chatId) {
		mDBStore.delete(TABLE_NAME, COLUMN_CHAT_ID + "=? and " + COLUMN_LOGIN_ID + "=?",
				new String[] { chatId, loginId() });
	}
}
