// The backend stand-in's chat (gaps/api.md §4.7): sending (one-to-one, tribe, meeting, comments),
// history pages, room init, message detail with comments and likes, likes, favorites, reports,
// anonymous names and the replies to one's messages. Messages are Store.Message rows.
package server;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class ChatApi {

	static final int PAGE_SIZE = 20;
	static final int CODE_FAIL = 1;

	public static void register(BackendServer s) {
		s.handle("sendMessage", ChatApi::sendMessage);
		s.handle("getMessageList", req -> {
			if (req.caller() == null)
				return Reply.fail(CODE_FAIL, "请先登录");
			int type = req.getInt("type", 100);
			String id = req.str("id");
			long maxId = req.isEmpty("maxId") ? Long.MAX_VALUE : Long.parseLong(req.get("maxId"));
			List<Store.Message> list = new ArrayList<Store.Message>();
			for (Store.Message m : req.store.messages)
				if ("0".equals(m.parentId) && Long.parseLong(m.id) < maxId && inChat(req.store, m, type, id, req.uid))
					list.add(0, m);
			List<Store.Message> page = Reply.slice(list, 1, PAGE_SIZE);
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Store.Message m : page)
				out.add(messageJson(req.store, m, req.uid));
			Reply r = Reply.ok(out);
			r.pageInfo = new Reply.PageInfo();
			r.pageInfo.total = list.size();
			r.pageInfo.hasMore = list.size() > PAGE_SIZE ? 1 : 0;
			return r;
		});
		s.handle("initChatRoom", req -> {
			Store.Group g = group(req.store, req.str("id"));
			if (g == null)
				return Reply.fail(CODE_FAIL, "聊天室不存在");
			return Reply.ok(room(req.store, g, req.uid));
		});
		s.handle("getMessageDetail", req -> {
			Store.Message m = message(req.store, req.str("messageid"));
			if (m == null)
				return Reply.fail(CODE_FAIL, "消息不存在");
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("message", messageJson(req.store, m, req.uid));
			Store.Group g = group(req.store, m.groupId);
			Map<String, Object> room = new LinkedHashMap<String, Object>();
			room.put("role", g == null ? 0 : role(req.store, g.id, req.uid));
			room.put("allowanonymous", g == null ? 0 : g.allowanonymous);
			room.put("secureType", 0);
			data.put("room", room);
			data.put("fake", g == null ? null : fake(req.store, g, req.uid));
			data.put("commentlist", comments(req.store, m.id, req.uid));
			data.put("agreelist", zans(req.store, m.id));
			return Reply.ok(data);
		});
		s.handle("getMessageCommentList", req -> Reply.page(comments(req.store, req.str("messageid"), req.uid),
				req.getInt("page", 1), PAGE_SIZE));
		s.handle("getMessageZanList", req -> Reply.page(zans(req.store, req.str("messageid")), req.getInt("page", 1),
				PAGE_SIZE));
		s.handle("delMsgComment", req -> {
			Store.Message m = message(req.store, req.str("messageid"));
			if (m == null || "0".equals(m.parentId))
				return Reply.fail(CODE_FAIL, "评论不存在");
			if (!m.fromUid.equals(req.uid))
				return Reply.fail(CODE_FAIL, "只能删除自己的评论");
			req.store.messages.remove(m);
			return Reply.ok(null, "删除成功");
		});
		s.handle("agreeMessage", req -> {
			Store.User u = req.caller();
			Store.Message m = message(req.store, req.str("messageid"));
			if (u == null || m == null)
				return Reply.fail(CODE_FAIL, "消息不存在");
			for (Store.MessageAgree a : req.store.messageAgrees)
				if (a.msgId.equals(m.id) && a.uid.equals(u.uid)) {
					req.store.messageAgrees.remove(a);
					return Reply.ok(null, "取消赞成功");
				}
			Store.MessageAgree a = new Store.MessageAgree();
			a.id = req.store.nextId();
			a.msgId = m.id;
			a.uid = u.uid;
			a.isanonymity = req.getInt("isanonymity", 0);
			a.time = Store.now();
			req.store.messageAgrees.add(a);
			return Reply.ok(zanJson(req.store, a), "赞成功");
		});
		s.handle("favoriteWithId", req -> {
			if (req.caller() == null)
				return Reply.fail(CODE_FAIL, "请先登录");
			int type = req.getInt("type", 1);
			String id = req.str("id");
			for (Store.Favorite f : req.store.favorites)
				if (f.uid.equals(req.uid) && f.type == type && f.targetId.equals(id))
					return Reply.fail(CODE_FAIL, "已经收藏过了");
			Map<String, Object> card = favoriteMessage(req.store, type, id, req.uid);
			if (card == null)
				return Reply.fail(CODE_FAIL, "收藏的内容不存在");
			Store.Favorite f = new Store.Favorite();
			f.id = req.store.nextId();
			f.uid = req.uid;
			f.type = type;
			f.targetId = id;
			f.createtime = Store.now();
			req.store.favorites.add(f);
			return Reply.ok(favoriteJson(req.store, f), "收藏成功");
		});
		s.handle("unFavorite", req -> {
			for (Store.Favorite f : req.store.favorites)
				if (f.id.equals(req.str("favoriteid")) && f.uid.equals(req.uid)) {
					req.store.favorites.remove(f);
					return Reply.ok(null, "取消收藏成功");
				}
			return Reply.fail(CODE_FAIL, "收藏不存在");
		});
		s.handle("getFavoriteList", req -> {
			// newest first; sinceId: newer than it, maxId: older than it
			long since = req.isEmpty("sinceId") ? 0 : Long.parseLong(req.get("sinceId"));
			long max = req.isEmpty("maxId") ? Long.MAX_VALUE : Long.parseLong(req.get("maxId"));
			List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
			for (Store.Favorite f : req.store.favorites) {
				long id = Long.parseLong(f.id);
				if (f.uid.equals(req.uid) && id > since && id < max) {
					Map<String, Object> json = favoriteJson(req.store, f);
					if (json.get("message") != null)
						all.add(0, json);
				}
			}
			Reply r = Reply.ok(Reply.slice(all, 1, PAGE_SIZE));
			r.pageInfo = new Reply.PageInfo();
			r.pageInfo.total = all.size();
			r.pageInfo.hasMore = all.size() > PAGE_SIZE ? 1 : 0;
			return r;
		});
		s.handle("reportMessage", req -> report(req, "tribeMessage", req.str("tribeid")));
		s.handle("reportMeetingMessage", req -> report(req, "meetingMessage", req.str("meetingid")));
		s.handle("getFakeProfile", req -> {
			Store.Group g = group(req.store, req.str("id"));
			if (g == null)
				return Reply.fail(CODE_FAIL, "聊天室不存在");
			if (g.allowanonymous == 0)
				return Reply.ok(null);
			return Reply.ok(fake(req.store, g, req.uid));
		});
		s.handle("getReplyMessageList", req -> {
			List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
			for (Store.Message m : req.store.messages) {
				if (!m.fromUid.equals(req.uid) || !"0".equals(m.parentId))
					continue;
				int replies = 0;
				for (Store.Message c : req.store.messages)
					if (m.id.equals(c.parentId) && !c.fromUid.equals(req.uid))
						replies++;
				if (replies > 0) {
					Map<String, Object> json = messageJson(req.store, m, req.uid);
					json.put("remindCount", replies);
					all.add(0, json);
				}
			}
			return Reply.page(all, req.getInt("page", 1), PAGE_SIZE);
		});
	}

	private static Reply sendMessage(BackendServer.Request req) throws IOException {
		Store.User u = req.caller();
		if (u == null)
			return Reply.fail(CODE_FAIL, "请先登录");
		int type = req.getInt("type", 100);
		String to = req.str("to");
		Store.Message m = new Store.Message();
		m.type = type;
		Store.Group g = null;
		String parentId = req.isEmpty("parentid") ? "0" : req.get("parentid");
		if (!"0".equals(parentId) && message(req.store, parentId) == null)
			return Reply.fail(CODE_FAIL, "消息不存在");
		if (type == 100) {
			if (req.store.user(to) == null)
				return Reply.fail(CODE_FAIL, "用户不存在");
			m.toUid = to;
		} else {
			g = group(req.store, to);
			if (g == null)
				return Reply.fail(CODE_FAIL, "聊天室不存在");
			int role = role(req.store, g.id, u.uid);
			if (role < 0)
				return Reply.fail(CODE_FAIL, "你不是成员，不能发言");
			// in host mode only the creator, the hosts and the speaker talk
			if (type == 300 && "0".equals(parentId) && g.meetingMode == 2 && role != 1 && role != 2
					&& !u.uid.equals(g.speakerUid))
				return Reply.fail(CODE_FAIL, "主持人模式下不能发言");
			m.groupId = g.id;
		}
		m.isanonymity = req.getInt("isanonymity", 0);
		if (m.isanonymity == 1 && (g == null || g.allowanonymous == 0))
			return Reply.fail(CODE_FAIL, "不能匿名发言");
		m.fileType = req.getInt("fileType", 1);
		m.content = req.get("content");
		if (m.fileType == 1 && (m.content == null || m.content.trim().isEmpty()))
			return Reply.fail(CODE_FAIL, "内容不能为空");
		m.id = req.store.nextId();
		m.fromUid = u.uid;
		m.parentId = parentId;
		m.title = req.get("title");
		m.url = req.get("url");
		m.imgUrlL = req.get("imgUrlL");
		m.imgUrlS = req.isEmpty("imgUrlS") ? m.imgUrlL : req.get("imgUrlS");
		if (m.fileType == 2 && req.files.containsKey("imgUrlL"))
			originalForms(req, m);
		m.imgWidth = req.getInt("imgWidth", 0);
		m.imgHeight = req.getInt("imgHeight", 0);
		m.voiceUrl = req.get("voiceUrl");
		m.voiceTime = req.getInt("voiceTime", 0);
		m.samplerate = req.getInt("samplerate", 8000);
		m.commenterUid = req.get("commenterid");
		m.paperId = req.get("paperId");
		m.atUids = req.get("atuids");
		if (m.fileType == 2 && m.imgUrlL == null || m.fileType == 3 && m.voiceUrl == null)
			return Reply.fail(CODE_FAIL, "文件上传失败");
		if (m.fileType == 8) {
			// a red envelope: made now, paid as the client's pay screen returned it
			Reply paper = PayApi.sendPaper(req.store, u.uid, type, to, req.getInt("paperType", 0),
					req.getInt("paperNum", 1), req.get("money"), req.get("paperDesc"), req.get("orderNumber"),
					req.get("payPassword"));
			if (paper.state.code != 0)
				return paper;
			m.paperId = ((Store.RedPaper) paper.data).paperid;
		}
		m.time = Store.now();
		req.store.messages.add(m);
		// the other side (or the room's other members) gets it pushed
		if ("0".equals(parentId)) {
			if (g == null)
				XmppPusher.pushMessage(to, messageJson(req.store, m, to));
			else
				XmppPusher.pushToRoom(req.store, g.id, u.uid, messageJson(req.store, m, u.uid));
		}
		Map<String, Object> data = messageJson(req.store, m, u.uid);
		data.put("tag", req.get("tag"));
		if (g != null)
			data.put("initChat", room(req.store, g, u.uid));
		return Reply.ok(data);
	}

	/**
	 * A picture sent as original (a side over the 1280 px the app compresses to) is served as
	 * <file>_hasoriginal_o, with a small (240 px) and a large (1280 px) copy scaled from it as
	 * <file>_hasoriginal_s and _l: the app's viewer offers "load original" for those and loads _o.
	 */
	static void originalForms(BackendServer.Request req, Store.Message m) throws IOException {
		String name = req.files.get("imgUrlL");
		byte[] bytes = req.server.readFile(name);
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
		if (img == null || Math.max(img.getWidth(), img.getHeight()) <= 1280)
			return;
		req.server.putFile(name + "_hasoriginal_o", bytes);
		m.imgUrlS = req.server.putFile(name + "_hasoriginal_s", scaled(img, 240));
		m.imgUrlL = req.server.putFile(name + "_hasoriginal_l", scaled(img, 1280));
	}

	/** The picture scaled so that its longer side is max, as a JPEG. */
	static byte[] scaled(BufferedImage img, int max) throws IOException {
		double scale = (double) max / Math.max(img.getWidth(), img.getHeight());
		int w = Math.max(1, (int) Math.round(img.getWidth() * scale));
		int h = Math.max(1, (int) Math.round(img.getHeight() * scale));
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D gr = out.createGraphics();
		gr.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		gr.drawImage(img, 0, 0, w, h, null);
		gr.dispose();
		ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
		ImageIO.write(out, "jpg", bytesOut);
		return bytesOut.toByteArray();
	}

	private static Reply report(BackendServer.Request req, String targetType, String roomId) {
		Store.Message m = message(req.store, req.str("messageid"));
		if (req.caller() == null || m == null || !roomId.equals(m.groupId))
			return Reply.fail(CODE_FAIL, "消息不存在");
		Store.Report r = new Store.Report();
		r.id = req.store.nextId();
		r.uid = req.uid;
		r.targetType = targetType;
		r.targetId = m.id;
		r.reason = req.str("reason");
		r.time = Store.now();
		req.store.reports.add(r);
		return Reply.ok(null, "举报成功");
	}

	/** Whether m is a message of the chat (type, id) seen by uid. */
	static boolean inChat(Store store, Store.Message m, int type, String id, String uid) {
		if (type == 100) {
			return m.groupId == null && (m.fromUid.equals(uid) && id.equals(m.toUid)
					|| m.fromUid.equals(id) && uid.equals(m.toUid));
		}
		return id.equals(m.groupId);
	}

	static Store.Message message(Store store, String id) {
		for (Store.Message m : store.messages)
			if (m.id.equals(id))
				return m;
		return null;
	}

	static Store.Group group(Store store, String id) {
		for (Store.Group g : store.groups)
			if (g.id.equals(id))
				return g;
		return null;
	}

	/** The member's role, -1 for one who is not a member. */
	static int role(Store store, String groupId, String uid) {
		for (Store.Membership m : store.memberships)
			if (m.groupId.equals(groupId) && m.uid.equals(uid))
				return m.role;
		return -1;
	}

	/** The member's anonymous name in the room, made the first time. */
	static Map<String, Object> fake(Store store, Store.Group g, String uid) {
		for (Store.Membership m : store.memberships)
			if (m.groupId.equals(g.id) && m.uid.equals(uid)) {
				if (m.alias == null || m.alias.isEmpty())
					m.alias = "匿名" + (1000 + Math.abs((g.id + uid).hashCode()) % 9000);
				Map<String, Object> nick = new LinkedHashMap<String, Object>();
				nick.put("fakename", m.alias);
				nick.put("fakehead", null);
				return nick;
			}
		return null;
	}

	static Map<String, Object> room(Store store, Store.Group g, String uid) {
		Map<String, Object> room = new LinkedHashMap<String, Object>();
		room.put("fake", g.allowanonymous == 0 ? null : fake(store, g, uid));
		room.put("role", Math.max(0, role(store, g.id, uid)));
		room.put("allowanonymous", g.allowanonymous);
		room.put("onlookers", role(store, g.id, uid) < 0 ? 1 : 0);
		room.put("replayNum", 0);
		room.put("secureType", 0);
		room.put("meetingMode", g.meetingMode == 0 ? 1 : g.meetingMode);
		return room;
	}

	/** A message as the app's MessageInfo, with the counts and marks of uid. */
	public static Map<String, Object> messageJson(Store store, Store.Message m, String uid) {
		Map<String, Object> j = new LinkedHashMap<String, Object>();
		Store.Group g = m.groupId == null ? null : group(store, m.groupId);
		int type = m.type != 0 ? m.type : g == null ? 100 : "meeting".equals(g.kind) ? 300 : 200;
		j.put("id", m.id);
		j.put("tag", m.id);
		j.put("from", m.fromUid);
		j.put("to", type == 100 ? m.toUid : m.groupId);
		j.put("type", type);
		j.put("parentid", m.parentId);
		j.put("fileType", m.fileType);
		j.put("content", m.content);
		j.put("title", type != 100 && g != null && m.title == null ? g.name : m.title);
		j.put("url", m.url);
		j.put("imgUrlS", m.imgUrlS);
		j.put("imgUrlL", m.imgUrlL);
		j.put("imgWidth", m.imgWidth);
		j.put("imgHeight", m.imgHeight);
		j.put("voiceUrl", m.voiceUrl);
		j.put("voiceTime", m.voiceTime);
		j.put("samplerate", m.samplerate == 0 ? 8000 : m.samplerate);
		Store.User from = store.user(m.fromUid);
		if (m.isanonymity == 1 && g != null) {
			Map<String, Object> nick = fake(store, g, m.fromUid);
			j.put("displayname", nick == null ? "匿名" : nick.get("fakename"));
		} else if (from != null) {
			j.put("displayname", from.realname);
			j.put("headImgUrl", from.headsmall);
			j.put("bigv", from.bigv);
		}
		j.put("isanonymity", m.isanonymity);
		if (m.commenterUid != null) {
			Store.User c = store.user(m.commenterUid);
			j.put("commenterid", m.commenterUid);
			j.put("commentername", c == null ? null : c.realname);
		}
		j.put("time", m.time);
		j.put("openType", m.openType);
		j.put("paperId", m.paperId);
		Store.RedPaper paper = m.paperId == null ? null : PayApi.paper(store, m.paperId);
		j.put("paperDesc", paper == null ? null : paper.desc);
		int zans = 0, isAgree = 0, favorites = 0, comments = 0;
		String favoriteId = "0";
		for (Store.MessageAgree a : store.messageAgrees)
			if (a.msgId.equals(m.id)) {
				zans++;
				if (a.uid.equals(uid))
					isAgree = 1;
			}
		for (Store.Favorite f : store.favorites)
			if (f.type == 1 && f.targetId.equals(m.id)) {
				favorites++;
				if (f.uid.equals(uid))
					favoriteId = f.id;
			}
		for (Store.Message c : store.messages)
			if (m.id.equals(c.parentId))
				comments++;
		j.put("totalzan", zans);
		j.put("isAgree", isAgree);
		j.put("totalfavorite", favorites);
		j.put("isfavorite", "0".equals(favoriteId) ? 0 : 1);
		j.put("favoriteid", Integer.parseInt(favoriteId));
		j.put("totalcomment", comments);
		return j;
	}

	/** The comments of a message, newest first. */
	static List<Map<String, Object>> comments(Store store, String msgId, String uid) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Store.Message c : store.messages)
			if (msgId.equals(c.parentId))
				list.add(0, messageJson(store, c, uid));
		return list;
	}

	static List<Map<String, Object>> zans(Store store, String msgId) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Store.MessageAgree a : store.messageAgrees)
			if (a.msgId.equals(msgId))
				list.add(zanJson(store, a));
		Collections.reverse(list);
		return list;
	}

	static Map<String, Object> zanJson(Store store, Store.MessageAgree a) {
		Map<String, Object> j = new LinkedHashMap<String, Object>();
		Store.User u = store.user(a.uid);
		j.put("id", a.id);
		j.put("uid", a.uid);
		j.put("isanonymity", a.isanonymity);
		j.put("createtime", a.time);
		if (u != null && a.isanonymity == 0) {
			j.put("displayname", u.realname);
			j.put("headImgUrl", u.headsmall);
			j.put("company", u.company);
			j.put("post", u.post);
			j.put("bigv", u.bigv);
		} else {
			j.put("displayname", "匿名");
		}
		return j;
	}

	/** A favorite: 1 a message as it is, 3 a user card, 5 a meeting card (as MessageInfo). */
	static Map<String, Object> favoriteMessage(Store store, int type, String id, String uid) {
		if (type == 1) {
			Store.Message m = message(store, id);
			return m == null ? null : messageJson(store, m, uid);
		}
		Map<String, Object> card = new LinkedHashMap<String, Object>();
		card.put("id", id);
		card.put("parentid", "0");
		card.put("url", id);
		if (type == 3) {
			Store.User u = store.user(id);
			if (u == null)
				return null;
			card.put("fileType", 4);
			card.put("title", u.realname);
			card.put("content", u.company);
			card.put("imgUrlS", u.headsmall);
		} else if (type == 5) {
			Store.Group g = group(store, id);
			if (g == null)
				return null;
			card.put("fileType", 6);
			card.put("title", g.name);
			card.put("content", g.content);
			card.put("imgUrlS", g.logosmall);
			card.put("openType", g.privacy);
		} else {
			return null;
		}
		return card;
	}

	static Map<String, Object> favoriteJson(Store store, Store.Favorite f) {
		Map<String, Object> j = new LinkedHashMap<String, Object>();
		j.put("favoriteid", f.id);
		j.put("createtime", f.createtime);
		Map<String, Object> message = favoriteMessage(store, f.type, f.targetId, f.uid);
		if (message != null) {
			message.put("isfavorite", 1);
			message.put("favoriteid", Integer.parseInt(f.id));
		}
		j.put("message", message);
		return j;
	}
}
