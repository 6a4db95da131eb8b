// The backend stand-in's push: sends chat messages, system messages and notices to the app over
// the XMPP server (prosody on 127.0.0.1, port from -Dxmpp.port, default 5222), as the account
// "1"@localhost. A user's account is uid@localhost with password XmppPusher.password(uid), the
// same as the app's XmppManager.getPassword; the pusher makes a recipient's account (in-band
// registration) before its first push, so that prosody keeps pushes for users not signed in yet.
// Pushes go out in order on a thread of their own; one that cannot go is printed and dropped.
// The other Api classes call pushMessage / pushToRoom / pushSystem / pushControl / notice.
package server;

import com.google.gson.Gson;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageBuilder;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Localpart;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class XmppPusher {

	public static final String DOMAIN = "localhost";
	/** The sender of every push, and the uid of system messages. */
	public static final String SYSTEM_UID = "1";
	/** The subject of a notice (NotifyVo); chat and system messages have none. */
	public static final String SUBJECT_NOTIFY = "notify";

	private static final Gson GSON = new Gson();
	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "xmpp-pusher");
		t.setDaemon(true);
		return t;
	});
	private static XMPPTCPConnection sConnection;
	/** accounts made on the XMPP server the connection talks to */
	private static final Set<String> sAccounts = new HashSet<String>();

	public static int port() {
		return Integer.getInteger("xmpp.port", 5222);
	}

	/** The XMPP password of a user, derived as the app does. */
	public static String password(String uid) {
		return uid;
	}

	/** A chat message (the app's MessageInfo fields) to one user. */
	public static void pushMessage(String toUid, Object message) {
		send(toUid, null, GSON.toJson(message));
	}

	/** A chat message of a tribe or meeting to each of its members except the sender. */
	public static void pushToRoom(Store store, String groupId, String fromUid, Object message) {
		for (Store.Membership m : store.memberships)
			if (m.groupId.equals(groupId) && !m.uid.equals(fromUid))
				pushMessage(m.uid, message);
	}

	/**
	 * A system message (from "1") about a tribe or meeting; extraType as the app's
	 * MessageInfo.ExtraData.type (23 joined tribe, 33 joined meeting, 66 meeting time changed ...).
	 */
	public static void pushSystem(String toUid, int extraType, Store.Group g, String content) {
		Map<String, Object> other = new LinkedHashMap<String, Object>();
		other.put("id", g.id);
		other.put("name", g.name);
		other.put("logosmall", g.logosmall);
		other.put("openType", g.privacy);
		other.put("start", g.start);
		pushSystem(toUid, extraType, other, content);
	}

	/** A system message whose other holds what its type needs (91: the followed user as "user"). */
	public static void pushSystem(String toUid, int extraType, Map<String, Object> other, String content) {
		other.put("type", extraType);
		Map<String, Object> msg = new LinkedHashMap<String, Object>();
		msg.put("from", SYSTEM_UID);
		msg.put("to", toUid);
		msg.put("type", 100);
		msg.put("parentid", "0");
		msg.put("fileType", 1);
		msg.put("content", content);
		msg.put("time", Store.now());
		msg.put("other", other);
		pushMessage(toUid, msg);
	}

	/**
	 * A meeting control message to the room (all but fromUid): fileType 100 mode changed
	 * (other.mode), 101 a member's role changed (other.uid, other.role); content is the room's tip.
	 */
	public static void pushControl(Store store, Store.Group g, String fromUid, int fileType,
			Map<String, Object> other, String content) {
		Map<String, Object> msg = new LinkedHashMap<String, Object>();
		msg.put("id", store.nextId());
		msg.put("from", fromUid);
		msg.put("to", g.id);
		msg.put("type", 300);
		msg.put("parentid", "0");
		msg.put("fileType", fileType);
		msg.put("content", content);
		msg.put("time", Store.now());
		msg.put("other", other);
		pushToRoom(store, g.id, fromUid, msg);
	}

	/**
	 * A system notice: kept for getSystemNotifyList and pushed (type as pushNotice; actorUid who
	 * caused it, g the tribe or meeting).
	 */
	public static void notice(Store store, String toUid, String actorUid, int type, Store.Group g, String content) {
		Store.SystemNotice n = new Store.SystemNotice();
		n.id = store.nextId();
		n.uid = toUid;
		n.actorUid = actorUid;
		n.type = type;
		n.targetId = g.id;
		n.targetName = g.name;
		n.content = content;
		n.time = Store.now();
		store.systemNotices.add(n);
		// the notification names who asked; the notice list shows the name in a row of its own
		Store.User actor = store.user(actorUid);
		pushNotice(toUid, type, content == null || actor == null ? content : actor.realname + "：" + content);
	}

	/** A notice (the app's NotifyVo): type 22 apply to tribe, 25 invited to tribe, 32, 35 ... */
	public static void pushNotice(String toUid, int type, String content) {
		Map<String, Object> vo = new LinkedHashMap<String, Object>();
		vo.put("type", type);
		vo.put("content", content);
		send(toUid, SUBJECT_NOTIFY, GSON.toJson(vo));
	}

	private static void send(final String toUid, final String subject, final String body) {
		EXECUTOR.execute(() -> {
			try {
				XMPPTCPConnection c = connection();
				ensureAccount(toUid);
				MessageBuilder m = c.getStanzaFactory().buildMessageStanza()
						.to(JidCreate.entityBareFrom(toUid + "@" + DOMAIN))
						.ofType(Message.Type.chat).setBody(body);
				if (subject != null)
					m.setSubject(subject);
				c.sendStanza(m.build());
			} catch (Exception e) {
				System.out.println("push to " + toUid + " not sent: " + e);
			}
		});
	}

	private static XMPPTCPConnection connection() throws Exception {
		if (sConnection != null && sConnection.isAuthenticated() && sConnection.getPort() == port())
			return sConnection;
		if (sConnection != null)
			sConnection.disconnect();
		sConnection = null;
		// maybe another XMPP server (a test's): make the accounts again
		sAccounts.clear();
		ensureAccount(SYSTEM_UID);
		XMPPTCPConnection c = new XMPPTCPConnection(config()
				.setUsernameAndPassword(SYSTEM_UID, password(SYSTEM_UID)).build());
		c.connect().login();
		sConnection = c;
		return c;
	}

	/** Makes the account of uid (once), on a connection of its own; an existing one is kept. */
	private static void ensureAccount(String uid) throws Exception {
		if (sAccounts.contains(uid))
			return;
		XMPPTCPConnection c = new XMPPTCPConnection(config().build());
		try {
			c.connect();
			AccountManager am = AccountManager.getInstance(c);
			am.sensitiveOperationOverInsecureConnection(true);
			am.createAccount(Localpart.from(uid), password(uid));
		} catch (XMPPException.XMPPErrorException e) {
			// conflict: the account is there already
		} finally {
			c.disconnect();
		}
		sAccounts.add(uid);
	}

	private static XMPPTCPConnectionConfiguration.Builder config() throws Exception {
		return XMPPTCPConnectionConfiguration.builder().setXmppDomain(DOMAIN).setHost("127.0.0.1")
				.setPort(port()).setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
	}
}
