// The backend stand-in's tribe endpoints (gaps/api.md §4.8): create and edit a tribe, the tribes of
// a user, one tribe, its members, join, leave, requests with a reason, and invitations to a meeting.
// A tribe is a Store.Group of kind "tribe"; its privacy is the app's Tribe.type (1 public, 2 private).
// New tribes are approved at once (the stand-in has no reviewer).
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TribeApi {

	public static final int CODE_FAIL = 1;
	/** joinTribe: a private tribe takes a request (applyWithReason type 20). */
	public static final int CODE_NEED_APPLY = 2;
	public static final int PAGE_SIZE = 20;
	/** Roles: 0 member, 1 creator, 2 host, 3 guest; -1 in views: not a member. */
	public static final int ROLE_MEMBER = 0, ROLE_CREATOR = 1, ROLE_HOST = 2, ROLE_NONE = -1;

	public static void register(BackendServer s) {
		s.handle("addTribe", req -> {
			Store store = req.store;
			Store.User me = req.caller();
			if (me == null)
				return Reply.fail(CODE_FAIL, "请先登录");
			if (req.isEmpty("name"))
				return Reply.fail(CODE_FAIL, "名称不能为空");
			Store.Group g = new Store.Group();
			g.id = store.nextId();
			g.kind = "tribe";
			g.creatorUid = me.uid;
			g.privacy = 1;
			g.allowanonymous = 1;
			g.reviewStatus = 1;
			fill(g, req);
			store.groups.add(g);
			addMember(store, g.id, me.uid, ROLE_CREATOR);
			XmppPusher.pushSystem(me.uid, 20, g, "部落创建成功：" + g.name);
			// invited friends are members at once, and told so (notice 25)
			for (String uid : req.str("inviteUids").split(","))
				if (store.user(uid.trim()) != null && membership(store, g.id, uid.trim()) == null) {
					addMember(store, g.id, uid.trim(), ROLE_MEMBER);
					XmppPusher.notice(store, uid.trim(), me.uid, 25, g, null);
				}
			return Reply.ok(null, "创建成功，等待审核");
		});

		s.handle("editTribe", req -> {
			Store.Group g = group(req.store, req.get("tribeid"), "tribe");
			if (g == null)
				return Reply.fail(CODE_FAIL, "部落不存在");
			if (!req.uid.equals(g.creatorUid))
				return Reply.fail(CODE_FAIL, "只有创建者可以编辑部落");
			fill(g, req);
			return Reply.ok(null, "编辑成功");
		});

		// tuid: whose tribes (else the caller's), newest first
		s.handle("getTribeList", req -> {
			String tuid = req.isEmpty("tuid") ? req.uid : req.str("tuid");
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (int i = req.store.groups.size() - 1; i >= 0; i--) {
				Store.Group g = req.store.groups.get(i);
				if ("tribe".equals(g.kind) && membership(req.store, g.id, tuid) != null)
					list.add(view(req.store, g, req.uid));
			}
			return Reply.page(list, req.getInt("page", 1), PAGE_SIZE);
		});

		s.handle("getTribeDetail", req -> {
			Store.Group g = group(req.store, req.get("tribeid"), "tribe");
			if (g == null)
				return Reply.fail(CODE_FAIL, "部落不存在");
			return Reply.ok(view(req.store, g, req.uid));
		});

		// the creator first, then in joining order; search: a part of the name
		s.handle("getTribeUserList", req -> {
			Store store = req.store;
			Store.Group g = group(store, req.get("tribeid"), "tribe");
			if (g == null)
				return Reply.fail(CODE_FAIL, "部落不存在");
			return Reply.page(members(store, g.id, req.get("search")), req.getInt("page", 1), PAGE_SIZE);
		});

		s.handle("joinTribe", req -> {
			Store.Group g = group(req.store, req.get("tribeid"), "tribe");
			if (g == null)
				return Reply.fail(CODE_FAIL, "部落不存在");
			if (req.caller() == null)
				return Reply.fail(CODE_FAIL, "请先登录");
			if (membership(req.store, g.id, req.uid) == null) {
				if (g.privacy == 2)
					return Reply.fail(CODE_NEED_APPLY, "私密部落需要申请加入");
				addMember(req.store, g.id, req.uid, ROLE_MEMBER);
			}
			XmppPusher.pushSystem(req.uid, 23, g, "你已加入部落：" + g.name);
			return Reply.ok(null, "加入成功");
		});

		s.handle("exitTribe", req -> {
			Store.Group g = group(req.store, req.get("tribeid"), "tribe");
			Store.Membership m = g == null ? null : membership(req.store, g.id, req.uid);
			if (m == null)
				return Reply.fail(CODE_FAIL, "你不是该部落成员");
			if (m.role == ROLE_CREATOR)
				return Reply.fail(CODE_FAIL, "创建者不能退出部落");
			req.store.memberships.remove(m);
			return Reply.ok(null, "已退出");
		});

		// type 0/1: be host/guest of meeting id; 10: talk to the author of message id; 20: join
		// tribe id. The reason goes to whoever decides as a system notice (types 53, 57, 22 as
		// the app's notices; 10 for a talk).
		s.handle("applyWithReason", req -> {
			Store store = req.store;
			Store.User me = req.caller();
			if (me == null)
				return Reply.fail(CODE_FAIL, "请先登录");
			if (req.isEmpty("reason"))
				return Reply.fail(CODE_FAIL, "理由不能为空");
			int type = req.getInt("type", -1);
			String reason = req.str("reason");
			if (type == 0 || type == 1 || type == 20) {
				Store.Group g = group(store, req.get("id"), type == 20 ? "tribe" : "meeting");
				if (g == null)
					return Reply.fail(CODE_FAIL, "对象不存在");
				XmppPusher.notice(store, g.creatorUid, me.uid, type == 20 ? 22 : type == 0 ? 53 : 57, g, reason);
				return Reply.ok(null, "请求已发送");
			}
			Store.Message msg = type == 10 ? ChatApi.message(store, req.get("id")) : null;
			String author = msg == null ? null : msg.fromUid;
			if (author == null)
				return Reply.fail(CODE_FAIL, "对象不存在");
			Store.SystemNotice n = new Store.SystemNotice();
			n.id = store.nextId();
			n.uid = author;
			n.actorUid = me.uid;
			n.type = type;
			n.content = reason;
			n.time = Store.now();
			store.systemNotices.add(n);
			XmppPusher.pushNotice(author, type, reason);
			return Reply.ok(null, "请求已发送");
		});

		// uids: comma-separated; role 0 member, 2 host (guests go through inviteMeetingGuest).
		// Only the creator or a host invites; people already there get the role, new ones also a
		// ticket, as a member joining has.
		s.handle("inviteMeetingUser", req -> {
			Store store = req.store;
			Store.Group g = group(store, req.get("meetingid"), "meeting");
			Store.Membership mine = g == null ? null : membership(store, g.id, req.uid);
			if (mine == null || (mine.role != ROLE_CREATOR && mine.role != ROLE_HOST))
				return Reply.fail(CODE_FAIL, "只有创建者或主持人可以邀请");
			int role = req.getInt("role", ROLE_MEMBER);
			for (String uid : req.str("uids").split(",")) {
				uid = uid.trim();
				if (store.user(uid) == null)
					continue;
				Store.Membership m = membership(store, g.id, uid);
				if (m == null)
					MeetingApi.join(store, g, uid, role);
				else if (m.role != ROLE_CREATOR)
					m.role = role;
			}
			return Reply.ok(null, "邀请已发送");
		});
	}

	/** The form of addTribe/editTribe; what is not sent stays. */
	private static void fill(Store.Group g, BackendServer.Request req) {
		if (!req.isEmpty("name"))
			g.name = req.str("name");
		if (req.get("content") != null)
			g.content = req.str("content");
		if (!req.isEmpty("logo"))
			g.logosmall = g.logolarge = req.str("logo");
		if (!req.isEmpty("privacy"))
			g.privacy = req.getInt("privacy", g.privacy);
		if (!req.isEmpty("allowanonymous"))
			g.allowanonymous = req.getInt("allowanonymous", g.allowanonymous);
		if (req.get("tag") != null)
			g.tag = req.str("tag");
		if (!req.isEmpty("industryid"))
			g.industryid = req.str("industryid");
	}

	public static Store.Group group(Store store, String id, String kind) {
		if (id == null)
			return null;
		for (Store.Group g : store.groups)
			if (id.equals(g.id) && (kind == null || kind.equals(g.kind)))
				return g;
		return null;
	}

	public static Store.Membership membership(Store store, String groupId, String uid) {
		for (Store.Membership m : store.memberships)
			if (m.groupId.equals(groupId) && m.uid.equals(uid))
				return m;
		return null;
	}

	public static void addMember(Store store, String groupId, String uid, int role) {
		if (membership(store, groupId, uid) != null)
			return;
		Store.Membership m = new Store.Membership();
		m.groupId = groupId;
		m.uid = uid;
		m.role = role;
		store.memberships.add(m);
	}

	public static int memberCount(Store store, String groupId) {
		int n = 0;
		for (Store.Membership m : store.memberships)
			if (m.groupId.equals(groupId))
				n++;
		return n;
	}

	/** The members as the app's TribeMember, the creator first. */
	public static List<Map<String, Object>> members(Store store, String groupId, String search) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Store.Group g = group(store, groupId, null);
		for (int pass = 0; pass < 2; pass++) {
			for (Store.Membership m : store.memberships) {
				if (!m.groupId.equals(groupId) || (m.role == ROLE_CREATOR) != (pass == 0))
					continue;
				Store.User u = store.user(m.uid);
				if (u == null || (search != null && !search.isEmpty()
						&& (u.realname == null || !u.realname.contains(search))))
					continue;
				list.add(memberView(u, m, g));
			}
		}
		return list;
	}

	/** One member as the app's TribeMember; speak 1 for the group's speaker. */
	static Map<String, Object> memberView(Store.User u, Store.Membership m, Store.Group g) {
		Map<String, Object> v = new LinkedHashMap<String, Object>();
		v.put("uid", u.uid);
		v.put("realname", u.realname);
		v.put("headsmall", u.headsmall);
		v.put("company", u.company);
		v.put("post", u.post);
		v.put("bigv", u.bigv);
		v.put("role", m.role);
		v.put("speak", g != null && u.uid.equals(g.speakerUid) ? 1 : 0);
		return v;
	}

	/**
	 * A tribe as the app's Tribe bean: role is the viewer's (-1: not a member), count the members,
	 * uid/realname/headsmall the creator's.
	 */
	public static Map<String, Object> view(Store store, Store.Group g, String viewerUid) {
		Map<String, Object> v = new LinkedHashMap<String, Object>();
		v.put("id", g.id);
		v.put("name", g.name);
		v.put("content", g.content);
		v.put("logosmall", g.logosmall);
		v.put("logolarge", g.logolarge);
		v.put("tag", g.tag);
		Store.Industry ind = store.industry(g.industryid);
		v.put("industry", ind == null ? null : ind.name);
		v.put("industryid", g.industryid);
		v.put("type", g.privacy);
		v.put("allowanonymous", g.allowanonymous);
		Store.Membership m = viewerUid == null ? null : membership(store, g.id, viewerUid);
		v.put("role", m == null ? ROLE_NONE : m.role);
		Store.User creator = store.user(g.creatorUid);
		v.put("uid", g.creatorUid);
		v.put("realname", creator == null ? null : creator.realname);
		v.put("headsmall", creator == null ? null : creator.headsmall);
		v.put("count", memberCount(store, g.id));
		return v;
	}
}
