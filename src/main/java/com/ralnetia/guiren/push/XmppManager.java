package com.ralnetia.guiren.push;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.DamiCommon;
import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.bean.MessageInfo;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.db.DBHelper;
import com.ralnetia.guiren.db.MessageTable;
import com.ralnetia.guiren.push.notify.NotifyMessage;
import com.ralnetia.guiren.push.notify.NotifySystemMessage;
import com.ralnetia.guiren.push.type.XmppType;
import com.ralnetia.guiren.push.type.XmppTypeManager;
import com.ralnetia.guiren.support.ConversationHelper;
import com.ralnetia.guiren.support.NotifyHelper;
import com.ralnetia.guiren.support.SystemMessageManager;
import com.ralnetia.guiren.ui.chat.ChatListBaseActivity;
import com.ralnetia.guiren.ui.chat.ChatTribeActivity;
import com.ralnetia.guiren.utils.Logger;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jxmpp.jid.parts.Localpart;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The push: signs in to the XMPP server as the app's signed-in user (uid@localhost) and hands each
 * message the server pushes on. A message whose subject is "notify" is a notice (NotifyVo JSON);
 * any other is a chat message (MessageInfo JSON): from "1" a system message, with fileType 100/101
 * a meeting control message for the open room, else a message of a chat.
 */
public class XmppManager {
	public static final String DOMAIN = "localhost";
	/** preference of the XMPP server's port; the host is the backend's (DamiInfo.getHost()) */
	public static final String KEY_XMPP_PORT = "xmpp_port";
	public static final int DEFAULT_PORT = 5222;
	public static final String SUBJECT_NOTIFY = "notify";

	private Service mService;
	private XmppTypeManager mTypeManager;
	private NotifyHelper mNotifyHelper;
	private NotifyMessage mNotifySystemMessage;
	private XMPPTCPConnection mConnection;
	private String mUid;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	// one sign-in at a time, in order
	private ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	public XmppManager(Service service) {
		mService = service;
		mTypeManager = new XmppTypeManager(service);
		mNotifyHelper = new NotifyHelper(service);
		mNotifySystemMessage = new NotifySystemMessage(this, mNotifyHelper);
	}

	public Service getSnsService() {
		return mService;
	}

	/** The XMPP password of a user: the backend derives it the same way. */
	public static String getPassword(String uid) {
		return uid;
	}

	/**
	 * Signs in as the app's signed-in user; nothing while signed out or when already signed in as
	 * that user.
	 */
	public void connect() {
		final User login = DamiCommon.getLoginResult(mService);
		if (login == null || TextUtils.isEmpty(login.uid))
			return;
		if (mExecutor.isShutdown())
			mExecutor = Executors.newSingleThreadExecutor();
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				login(login.uid);
			}
		});
	}

	public void disconnect() {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				close();
			}
		});
		mExecutor.shutdown();
	}

	private void close() {
		if (mConnection != null) {
			mConnection.disconnect();
			mConnection = null;
		}
		mTypeManager.saveXmppType(XmppType.XMPP_STATE_STOP);
	}

	private void login(String uid) {
		if (mConnection != null && mConnection.isAuthenticated() && uid.equals(mUid))
			return;
		close();
		mUid = uid;
		mTypeManager.saveXmppType(XmppType.XMPP_STATE_START);
		try {
			XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
					.setXmppDomain(DOMAIN)
					.setHost(Uri.parse(DamiInfo.getHost()).getHost())
					.setPort(DamiApp.getPou().getInt(KEY_XMPP_PORT, DEFAULT_PORT))
					.setSecurityMode(ConnectionConfiguration.SecurityMode.required)
					.setUsernameAndPassword(uid, getPassword(uid))
					.build();
			XMPPTCPConnection connection = new XMPPTCPConnection(config);
			connection.addSyncStanzaListener(new StanzaListener() {
				@Override
				public void processStanza(Stanza stanza) {
					final Message message = (Message) stanza;
					if (message.getType() == Message.Type.error || message.getBody() == null)
						return;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							onMessage(message.getSubject(), message.getBody());
						}
					});
				}
			}, StanzaTypeFilter.MESSAGE);
			connection.addConnectionListener(new AbstractConnectionListener() {
				@Override
				public void authenticated(XMPPConnection connection, boolean resumed) {
					mTypeManager.saveXmppType(XmppType.XMPP_STATE_AUTHENTICATION);
				}

				@Override
				public void connectionClosedOnError(Exception e) {
					// the reconnection manager signs in again
					mTypeManager.saveXmppType(XmppType.XMPP_STATE_REAUTH);
				}
			});
			ReconnectionManager.getInstanceFor(connection).enableAutomaticReconnection();
			mConnection = connection;
			connection.connect();
			try {
				connection.login();
			} catch (SASLErrorException e) {
				// the first sign-in of this user: make the account, then sign in
				AccountManager accountManager = AccountManager.getInstance(connection);
				accountManager.createAccount(Localpart.from(uid), getPassword(uid));
				connection.login();
			}
		} catch (Exception e) {
			Logger.d(this, "xmpp login failed: %s", e);
			mTypeManager.saveXmppType(XmppType.XMPP_STATE_AUTHERR);
		}
	}

	/** On the main thread: hands one pushed message on. */
	void onMessage(String subject, String body) {
		Logger.d(this, "push: %s %s", subject, body);
		if (SUBJECT_NOTIFY.equals(subject)) {
			mNotifySystemMessage.notifyMessage(body);
			return;
		}
		MessageInfo msg;
		try {
			msg = JSONObject.parseObject(body, MessageInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if (msg == null)
			return;
		if (TextUtils.equals(msg.from, "1")) {
			SystemMessageManager.dispatchSystemMessage(msg, mService);
			return;
		}
		if (msg.fileType == 100 || msg.fileType == 101
				|| TextUtils.equals(MessageTable.getChatId(msg), NotifyHelper.getCurrentChatId(mService))) {
			// a meeting control message, or one of the open chat: the open room takes it
			Intent intent = new Intent(ChatTribeActivity.ACTION_NEW_CHAT_MESSAGE);
			intent.putExtra(ChatListBaseActivity.KEY_MESSAGE, msg);
			mService.sendBroadcast(intent);
			return;
		}
		msg.sendState = msg.fileType == 3 ? 4 : 1;
		new MessageTable(DBHelper.getDatabase(mService)).insert(msg);
		ConversationHelper.saveToLastMsgList(msg, mService, false);
		mNotifyHelper.notifyChatMessage(msg);
	}
}
