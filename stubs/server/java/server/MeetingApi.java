// The backend stand-in's meeting endpoints (gaps/api.md §4.8, §4.9): meetings are Store.Group of
// kind "meeting" with their Membership rows (role 1 creator, 2 host, 3 guest, 0 member); the home
// lists, create/edit, detail, join/pay/dismiss, members and roles, guests, mode and speaker, stock
// logos, the past meeting's summary (its chat messages) and page, and tickets with check-in.
package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class MeetingApi {

	public static final String KIND = "meeting";
	public static final int CODE_FAIL = 1;
	/** addMeeting / editMeeting: the caller is not known (signed out). */
	public static final int CODE_NOT_AUTH = 10001;
	public static final int ROLE_NONE = -1, ROLE_MEMBER = 0, ROLE_CREATOR = 1, ROLE_HOST = 2, ROLE_GUEST = 3;
	static final int PAGE_SIZE = 20;

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final String[] LOGO_COLORS = { "#0D98FA", "#F39C12", "#47DDB0", "#FF70CA" };

	public static void register(BackendServer s) {
		registerMeetings(s);
		registerMembers(s);
		registerTickets(s);
	}

	/* ---------------- meetings ---------------- */

	private static void registerMeetings(BackendServer s) {
		// state: 0 recommended (not ended, most members first), 1 not begun, 2 ended
		s.handle("getMeetingHomeData", req -> {
			int state = req.getInt("state", 0);
			List<Store.Group> list = new ArrayList<Store.Group>();
			for (Store.Group g : meetings(req.store)) {
				int st = status(g);
				if (state == 0 ? st != 2 : st == (state == 1 ? 0 : 2))
					list.add(g);
			}
			sortForState(req.store, list, state);
			return pageOfMeetings(req, list);
		});

		// timeType -1 any, else the status; isOnline -1 any; industryid, citycode null for any
		s.handle("getMeetingHomeList", req -> {
			int timeType = req.getInt("timeType", -1);
			int isOnline = req.getInt("isOnline", -1);
			List<Store.Group> list = new ArrayList<Store.Group>();
			for (Store.Group g : meetings(req.store)) {
				if (timeType >= 0 && status(g) != timeType)
					continue;
				if (isOnline >= 0 && g.isonline != isOnline)
					continue;
				if (!req.isEmpty("industryid") && !req.str("industryid").equals(g.industryid))
					continue;
				if (!req.isEmpty("citycode") && !req.str("citycode").equals(g.citycode))
					continue;
				list.add(g);
			}
			sortForState(req.store, list, 1);
			return pageOfMeetings(req, list);
		});

		s.handle("getMyMeetingList", req -> {
			String tuid = req.isEmpty("tuid") ? req.uid : req.str("tuid");
			List<Store.Group> list = new ArrayList<Store.Group>();
			for (Store.Group g : meetings(req.store))
				if (TribeApi.membership(req.store, g.id, tuid) != null)
					list.add(g);
			Collections.sort(list, new Comparator<Store.Group>() {
				@Override
				public int compare(Store.Group a, Store.Group b) {
					return Long.compare(b.start, a.start);
				}
			});
			return pageOfMeetings(req, list);
		});

		s.handle("getMeetingDetail", req -> {
			Store.Group g = meeting(req.store, req.str("meetingid"));
			if (g == null)
				return Reply.fail(CODE_FAIL, "会议已被取消");
			return Reply.ok(meetingJson(req.store, g, req.uid));
		});

		s.handle("addMeeting", req -> {
			Store.User caller = req.caller();
			if (caller == null)
				return Reply.fail(CODE_NOT_AUTH, "请先认证");
			Store.Group g = new Store.Group();
			g.id = req.store.nextId();
			g.kind = KIND;
			g.creatorUid = caller.uid;
			g.reviewStatus = 1;
			g.meetingMode = 1;
			String error = readMeeting(req, g, true);
			if (error != null)
				return Reply.fail(CODE_FAIL, error);
			req.store.groups.add(g);
			join(req.store, g, caller.uid, ROLE_CREATOR);
			XmppPusher.pushSystem(caller.uid, 30, g, "会议创建成功：" + g.name);
			inviteGuests(req.store, g, caller.uid, req.str("guestUids"), req.str("guestIntros"));
			return Reply.ok(null, "创建成功，等待审核");
		});

		s.handle("editMeeting", req -> {
			Store.User caller = req.caller();
			if (caller == null)
				return Reply.fail(CODE_NOT_AUTH, "请先认证");
			Store.Group g = meeting(req.store, req.str("meetingid"));
			if (g == null)
				return Reply.fail(CODE_FAIL, "会议不存在");
			if (roleOf(req.store, g, caller.uid) != ROLE_CREATOR)
				return Reply.fail(CODE_FAIL, "只有创建者可以修改会议");
			Store.Group edited = new Store.Group();
			edited.logolarge = g.logolarge;
			String error = readMeeting(req, edited, false);
			if (error != null)
				return Reply.fail(CODE_FAIL, error);
			boolean timeChanged = edited.start != g.start;
			g.name = edited.name;
			g.content = edited.content;
			g.tag = edited.tag;
			g.industryid = edited.industryid;
			g.privacy = edited.privacy;
			g.allowanonymous = edited.allowanonymous;
			g.start = edited.start;
			g.end = edited.end;
			g.isonline = edited.isonline;
			g.city = edited.city;
			g.citycode = edited.citycode;
			g.address = edited.address;
			g.latitude = edited.latitude;
			g.longitude = edited.longitude;
			g.num = edited.num;
			g.organizer = edited.organizer;
			g.orgatype = edited.orgatype;
			g.logosmall = g.logolarge = edited.logolarge;
			if (timeChanged)
				for (Store.Membership m : members(req.store, g.id))
					if (!m.uid.equals(caller.uid))
						XmppPusher.pushSystem(m.uid, 66, g, req.isEmpty("reason") ? "会议时间已变更" : "会议时间已变更：" + req.str("reason"));
			return Reply.ok(null, "修改成功");
		});

		s.handle("joinMeeting", req -> {
			Store.Group g = meeting(req.store, req.str("meetingid"));
			String error = checkJoin(req, g);
			if (error != null)
				return Reply.fail(CODE_FAIL, error);
			if (g.ispay == 1)
				return Reply.fail(CODE_FAIL, "该会议需要付费");
			join(req.store, g, req.uid, ROLE_MEMBER);
			XmppPusher.pushSystem(req.uid, 33, g, "你已成功报名会议：" + g.name);
			return Reply.ok(null, "报名成功");
		});

		// Through the wallet's checkout: the balance (payPassword) or a paid order (orderNumber);
		// the fee goes to the organizer's wallet.
		s.handle("payMeeting", req -> {
			Store.Group g = meeting(req.store, req.str("meetingid"));
			String error = checkJoin(req, g);
			if (error != null)
				return Reply.fail(CODE_FAIL, error);
			long fen = PayApi.fen(g.amount);
			Reply fail = PayApi.pay(req.store, req.caller(), fen, req.get("payPassword"), req.get("orderNumber"),
					"会议报名：" + g.name, "会议");
			if (fail != null)
				return fail;
			PayApi.move(req.store, g.creatorUid, fen, "会议报名收入：" + g.name, "会议", null);
			join(req.store, g, req.uid, ROLE_MEMBER);
			XmppPusher.pushSystem(req.uid, 33, g, "你已成功报名会议：" + g.name);
			return Reply.ok(null, "报名成功");
		});

		s.handle("dismissMeeting", req -> {
			Store.Group g = meeting(req.store, req.str("meetingid"));
			if (g == null)
				return Reply.fail(CODE_FAIL, "会议不存在");
			if (roleOf(req.store, g, req.uid) != ROLE_CREATOR)
				return Reply.fail(CODE_FAIL, "只有创建者可以取消会议");
			for (Store.Membership m : members(req.store, g.id))
				if (!m.uid.equals(req.uid))
					XmppPusher.pushSystem(m.uid, 67, g, "会议已取消：" + g.name);
			req.store.groups.remove(g);
			req.store.memberships.removeIf(m -> m.groupId.equals(g.id));
			req.store.tickets.removeIf(t -> t.meetingId.equals(g.id));
			req.store.meetingInterests.removeIf(i -> i.groupId.equals(g.id));
			return Reply.ok(null, "会议已取消");
		});

		s.handle("interestedMeeting", req -> {
			Store.Group g = meeting(req.store, req.str("meetingid"));
			if (g == null || req.caller() == null)
				return Reply.fail(CODE_FAIL, "会议不存在");
			for (Store.MeetingInterest i : req.store.meetingInterests)
				if (i.groupId.equals(g.id) && i.uid.equals(req.uid)) {
					req.store.meetingInterests.remove(i);
					return Reply.ok(null, "取消感兴趣");
				}
			Store.MeetingInterest i = new Store.MeetingInterest();
			i.groupId = g.id;
			i.uid = req.uid;
			req.store.meetingInterests.add(i);
			return Reply.ok(null, "感兴趣");
		});

		s.handle("getMeetingSystemLogo", req -> {
			if (req.store.meetingSystemLogos.isEmpty()) {
				for (int i = 0; i < LOGO_COLORS.length; i++) {
					Store.MeetingSystemLogo logo = new Store.MeetingSystemLogo();
					logo.id = req.store.nextId();
					logo.systemLogo = logo.id;
					logo.logolarge = req.server.saveFile("meeting_logo_" + (i + 1) + ".png",
							png(640, 360, Color.decode(LOGO_COLORS[i]), null));
					req.store.meetingSystemLogos.add(logo);
				}
			}
			return Reply.list(req.store.meetingSystemLogos);
		});

		// sortType 1: pages from the newest back, each page oldest first; else by agrees
		s.handle("getMeetingSummaryList", req -> {
			Store.Group g = meeting(req.store, req.str("meetingid"));
			if (g == null)
				return Reply.fail(CODE_FAIL, "会议不存在");
			final Map<String, Integer> zans = new LinkedHashMap<String, Integer>();
			List<Store.Message> list = new ArrayList<Store.Message>();
			for (Store.Message m : req.store.messages)
				if (g.id.equals(m.groupId) && "0".equals(m.parentId) && m.fileType < 100) {
					list.add(m);
					zans.put(m.id, count(req.store, m.id));
				}
			final boolean byTime = req.getInt("sortType", 1) == 1;
			Collections.sort(list, new Comparator<Store.Message>() {
				@Override
				public int compare(Store.Message a, Store.Message b) {
					return byTime ? Long.compare(b.time, a.time) : zans.get(b.id) - zans.get(a.id);
				}
			});
			Reply r = Reply.page(list, req.getInt("page", 1), PAGE_SIZE);
			@SuppressWarnings("unchecked")
			List<Store.Message> page = (List<Store.Message>) r.data;
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Store.Message m : page)
				out.add(ChatApi.messageJson(req.store, m, req.uid));
			if (byTime)
				Collections.reverse(out);
			r.data = out;
			return r;
		});
	}

	/**
	 * Fills g from the form of addMeeting/editMeeting (the charge only when it is new: an edit
	 * keeps it); an error text, or null.
	 */
	private static String readMeeting(BackendServer.Request req, Store.Group g, boolean isNew) {
		g.name = req.str("title");
		if (g.name.length() < 2 || g.name.length() > 20)
			return "会议名称为2-20个字";
		g.content = req.str("content");
		g.tag = req.str("tag");
		g.industryid = req.str("industryId");
		g.privacy = req.getInt("isPrivacy", 1);
		g.allowanonymous = req.getInt("allowAnony", 1);
		g.start = req.getInt("start", 0);
		g.end = req.getInt("end", 0);
		if (g.start >= g.end)
			return "开始时间须早于结束时间";
		g.isonline = req.getInt("isOnline", 1);
		g.city = req.get("city");
		g.citycode = req.get("cityCode");
		g.address = req.get("address");
		g.latitude = req.get("latitude");
		g.longitude = req.get("longitude");
		g.num = req.getInt("peopleNum", 100);
		g.organizer = req.get("organizer");
		g.orgatype = req.getInt("organizerType", 0);
		if (isNew) {
			g.ispay = req.getInt("isCharge", 0);
			long fen = g.ispay == 1 ? PayApi.fen(req.str("money")) : 0;
			if (fen < 0 || (g.ispay == 1 && fen == 0))
				return "请输入收费金额";
			g.amount = PayApi.yuan(fen);
		}
		// a new picture, else a stock logo, else the one it had
		String logo = !req.isEmpty("headerPath") ? req.get("headerPath")
				: !req.isEmpty("systemLogoUrl") ? req.get("systemLogoUrl") : req.get("originHeader");
		if (logo != null && !logo.isEmpty())
			g.logolarge = logo;
		if (g.logolarge == null)
			return "请选择会议图片";
		g.logosmall = g.logolarge;
		return null;
	}

	private static String checkJoin(BackendServer.Request req, Store.Group g) {
		if (g == null)
			return "会议不存在";
		if (req.caller() == null)
			return "请先登录";
		if (roleOf(req.store, g, req.uid) != ROLE_NONE)
			return "你已参加该会议";
		if (status(g) == 2)
			return "会议已结束";
		if (g.num > 0 && members(req.store, g.id).size() >= g.num)
			return "会议人数已满";
		return null;
	}

	/* ---------------- members, roles, guests, mode, speaker ---------------- */

	private static void registerMembers(BackendServer s) {
		// listType 0 everyone; 1 those who may be given the floor (not creator or host first)
		s.handle("getMeetingUserList", req -> {
			Store.Group g = meeting(req.store, req.str("meetingid"));
			if (g == null)
				return Reply.fail(CODE_FAIL, "会议不存在");
			String search = req.str("search");
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Store.Membership m : members(req.store, g.id)) {
				Store.User u = req.store.user(m.uid);
				if (u == null || (!search.isEmpty() && (u.realname == null || !u.realname.contains(search))))
					continue;
				list.add(TribeApi.memberView(u, m, g));
			}
			return Reply.page(list, req.getInt("page", 1), PAGE_SIZE);
		});

		// tuid's new role; a host only moves members and guests, a member only himself down
		s.handle("meetingUserOperate", req -> {
			Store.Group g = meeting(req.store, req.str("meetingid"));
			if (g == null)
				return Reply.fail(CODE_FAIL, "会议不存在");
			Store.Membership target = TribeApi.membership(req.store, g.id, req.str("tuid"));
			if (target == null)
				return Reply.fail(CODE_FAIL, "该用户不是会议成员");
			int me = roleOf(req.store, g, req.uid);
			int role = req.getInt("role", -1);
			boolean self = target.uid.equals(req.uid);
			boolean allowed;
			if (role < ROLE_MEMBER || role > ROLE_GUEST || role == ROLE_CREATOR || target.role == ROLE_CREATOR)
				allowed = false;
			else if (me == ROLE_CREATOR)
				allowed = true;
			else if (me == ROLE_HOST)
				allowed = self ? role == ROLE_MEMBER : target.role != ROLE_HOST && role != ROLE_HOST;
			else
				allowed = self && role == ROLE_MEMBER && me == ROLE_GUEST;
			if (!allowed)
				return Reply.fail(CODE_FAIL, "没有权限");
			target.role = role;
			target.intro = role == ROLE_GUEST ? req.get("intro") : null;
			Map<String, Object> other = new LinkedHashMap<String, Object>();
			other.put("uid", target.uid);
			other.put("role", role);
			XmppPusher.pushControl(req.store, g, req.uid, 101, other, "成员身份已变更");
			return Reply.ok(null, "设置成功");
		});

		s.handle("removeMeetingUser", req -> {
			Store.Group g = meeting(req.store, req.str("meetingid"));
			if (g == null)
				return Reply.fail(CODE_FAIL, "会议不存在");
			Store.Membership target = TribeApi.membership(req.store, g.id, req.str("tuid"));
			int me = roleOf(req.store, g, req.uid);
			if (target == null || target.uid.equals(req.uid))
				return Reply.fail(CODE_FAIL, "该用户不是会议成员");
			if (!(me == ROLE_CREATOR || (me == ROLE_HOST && target.role != ROLE_CREATOR && target.role != ROLE_HOST)))
				return Reply.fail(CODE_FAIL, "没有权限");
			leave(req.store, g, target);
			XmppPusher.pushSystem(target.uid, 38, g, "你已被移出会议：" + g.name);
			return Reply.ok(null, "已移出会议");
		});

		s.handle("exitMeeting", req -> {
			Store.Group g = meeting(req.store, req.str("meetingid"));
			Store.Membership m = g == null ? null : TribeApi.membership(req.store, g.id, req.uid);
			if (m == null)
				return Reply.fail(CODE_FAIL, "你不是会议成员");
			if (m.role == ROLE_CREATOR)
				return Reply.fail(CODE_FAIL, "创建者不能退出会议");
			leave(req.store, g, m);
			return Reply.ok(null, "已退出会议");
		});

		s.handle("inviteMeetingGuest", req -> {
			Store.Group g = meeting(req.store, req.str("meetingid"));
			if (g == null)
				return Reply.fail(CODE_FAIL, "会议不存在");
			int me = roleOf(req.store, g, req.uid);
			if (me != ROLE_CREATOR && me != ROLE_HOST)
				return Reply.fail(CODE_FAIL, "没有权限");
			if (req.isEmpty("uids"))
				return Reply.fail(CODE_FAIL, "请选择嘉宾");
			inviteGuests(req.store, g, req.uid, req.str("uids"), req.str("intros"));
			return Reply.ok(null, "邀请成功");
		});

		// mode: 1 free, 2 host
		s.handle("changeMeetingMode", req -> {
			Store.Group g = meeting(req.store, req.str("meetingid"));
			int mode = req.getInt("mode", 0);
			if (g == null || (mode != 1 && mode != 2))
				return Reply.fail(CODE_FAIL, "参数错误");
			int me = roleOf(req.store, g, req.uid);
			if (me != ROLE_CREATOR && me != ROLE_HOST)
				return Reply.fail(CODE_FAIL, "没有权限");
			g.meetingMode = mode;
			Map<String, Object> other = new LinkedHashMap<String, Object>();
			other.put("mode", mode);
			XmppPusher.pushControl(req.store, g, req.uid, 100, other, mode == 1 ? "会议已切换为自由发言模式" : "会议已切换为主持人模式");
			return Reply.ok(null, "设置成功");
		});

		// the single speaker ("" none), told by system message 68; the meeting goes to host mode
		s.handle("setSpeak", req -> {
			Store.Group g = meeting(req.store, req.str("meetingid"));
			if (g == null)
				return Reply.fail(CODE_FAIL, "会议不存在");
			int me = roleOf(req.store, g, req.uid);
			if (me != ROLE_CREATOR && me != ROLE_HOST)
				return Reply.fail(CODE_FAIL, "没有权限");
			String tuid = req.str("tuid");
			if (!tuid.isEmpty() && TribeApi.membership(req.store, g.id, tuid) == null)
				return Reply.fail(CODE_FAIL, "该用户不是会议成员");
			g.speakerUid = tuid.isEmpty() ? null : tuid;
			g.meetingMode = 2;
			if (g.speakerUid != null)
				XmppPusher.pushSystem(tuid, 68, g, "你已被设为发言人：" + g.name);
			return Reply.ok(null, "设置成功");
		});
	}

	/** uids comma-joined, intros a JSON array in the same order; members become guests. */
	private static void inviteGuests(Store store, Store.Group g, String inviterUid, String uids, String intros) {
		if (uids == null || uids.isEmpty())
			return;
		String[] ids = uids.split(",");
		List<String> texts = new ArrayList<String>();
		if (intros != null && intros.startsWith("[")) {
			String[] parsed = new com.google.gson.Gson().fromJson(intros, String[].class);
			Collections.addAll(texts, parsed);
		}
		for (int i = 0; i < ids.length; i++) {
			if (store.user(ids[i].trim()) == null)
				continue;
			Store.Membership m = TribeApi.membership(store, g.id, ids[i].trim());
			if (m == null)
				m = join(store, g, ids[i].trim(), ROLE_GUEST);
			else if (m.role == ROLE_CREATOR)
				continue;
			m.role = ROLE_GUEST;
			m.intro = i < texts.size() ? texts.get(i) : null;
			XmppPusher.notice(store, m.uid, inviterUid, 35, g, null);
		}
	}

	/* ---------------- tickets ---------------- */

	private static void registerTickets(BackendServer s) {
		// kind 0: unused tickets of meetings that have not ended; 1: the others
		s.handle("getTickList", req -> {
			int kind = req.getInt("kind", 0);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Store.Ticket t : req.store.tickets)
				if (t.uid.equals(req.uid) && (isOver(req.store, t) ? 1 : 0) == kind)
					list.add(ticketJson(req, t));
			return Reply.page(list, req.getInt("page", 1), PAGE_SIZE);
		});

		s.handle("getTicketInfo", req -> {
			Store.Ticket t = ticket(req.store, req.str("ticket"));
			if (t == null)
				return Reply.fail(CODE_FAIL, "票号不存在");
			Map<String, Object> data = ticketJson(req, t);
			Store.User u = req.store.user(t.uid);
			Map<String, Object> user = new LinkedHashMap<String, Object>();
			user.put("uid", u.uid);
			user.put("realname", u.realname);
			user.put("headsmall", u.headsmall);
			user.put("company", u.company);
			user.put("post", u.post);
			data.put("userInfo", user);
			data.put("mid", t.meetingId);
			return Reply.ok(data);
		});

		// the caller (creator or host) checks a ticket of his meeting in
		s.handle("checkTicket", req -> {
			Store.Ticket t = ticket(req.store, req.str("ticket"));
			Store.Group g = meeting(req.store, req.str("meetingid"));
			if (t == null || g == null || !t.meetingId.equals(g.id))
				return Reply.fail(CODE_FAIL, "该票不属于本会议");
			int me = roleOf(req.store, g, req.uid);
			if (me != ROLE_CREATOR && me != ROLE_HOST)
				return Reply.fail(CODE_FAIL, "没有验票权限");
			if (isOver(req.store, t))
				return Reply.fail(CODE_FAIL, "该票已失效");
			t.status = 1;
			t.checkedAt = Store.now();
			return Reply.ok(null, "验票成功");
		});

		s.handle("getCheckedUsers", req -> {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (Store.Ticket t : req.store.tickets) {
				Store.User u = req.store.user(t.uid);
				if (t.status == 1 && t.meetingId.equals(req.str("meetingid")) && u != null)
					list.add(UserApi.card(u));
			}
			return Reply.page(list, req.getInt("page", 1), PAGE_SIZE);
		});
	}

	private static Store.Ticket ticket(Store store, String code) {
		for (Store.Ticket t : store.tickets)
			if (t.code.equals(code))
				return t;
		return null;
	}

	/** Used, or its meeting has ended (or is gone). */
	private static boolean isOver(Store store, Store.Ticket t) {
		Store.Group g = meeting(store, t.meetingId);
		return t.status == 1 || g == null || status(g) == 2;
	}

	/** The ticket as the app's Ticket; its code picture is made the first time it is asked for. */
	private static Map<String, Object> ticketJson(BackendServer.Request req, Store.Ticket t) throws IOException {
		if (t.qrUrl == null)
			t.qrUrl = req.server.saveFile("ticket_" + t.code + ".png", png(240, 240, Color.BLACK, t.code));
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		boolean over = isOver(req.store, t);
		m.put("ticket", t.code);
		m.put("title", t.title);
		m.put("showTime", t.showTime);
		m.put("ticketStatus", t.status == 1 ? "已使用" : over ? "已过期" : "未使用");
		m.put("codeurl", t.qrUrl);
		m.put("isover", over ? 1 : 0);
		return m;
	}

	/* ---------------- the past meeting's page ---------------- */

	/** GET /meeting/past?meetingid=<id>: the meeting and its chat's text messages. */
	static void servePastPage(BackendServer server, HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getQuery();
		String id = query != null && query.startsWith("meetingid=") ? query.substring("meetingid=".length()) : "";
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
		int status = 200;
		synchronized (server.store) {
			Store.Group g = meeting(server.store, id);
			if (g == null) {
				status = 404;
				html.append("<p>会议已被取消</p>");
			} else {
				html.append("<h2>").append(escape(g.name)).append("</h2><p>").append(escape(g.content)).append("</p>");
				for (Store.Message m : server.store.messages) {
					if (g.id.equals(m.groupId) && "0".equals(m.parentId) && m.fileType == 1) {
						Store.User u = server.store.user(m.fromUid);
						html.append("<p><b>").append(escape(m.isanonymity == 1 || u == null ? "匿名" : u.realname))
								.append("</b>：").append(escape(m.content)).append("</p>");
					}
				}
			}
		}
		byte[] out = html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/* ---------------- shared ---------------- */

	public static List<Store.Group> meetings(Store store) {
		List<Store.Group> list = new ArrayList<Store.Group>();
		for (Store.Group g : store.groups)
			if (KIND.equals(g.kind))
				list.add(g);
		return list;
	}

	public static Store.Group meeting(Store store, String id) {
		for (Store.Group g : store.groups)
			if (KIND.equals(g.kind) && g.id.equals(id))
				return g;
		return null;
	}

	/** 0 not begun, 1 going on, 2 ended. */
	public static int status(Store.Group g) {
		long now = Store.now();
		return now < g.start ? 0 : now < g.end ? 1 : 2;
	}

	public static List<Store.Membership> members(Store store, String groupId) {
		List<Store.Membership> list = new ArrayList<Store.Membership>();
		for (int role : new int[] { ROLE_CREATOR, ROLE_HOST, ROLE_GUEST, ROLE_MEMBER })
			for (Store.Membership m : store.memberships)
				if (m.groupId.equals(groupId) && m.role == role)
					list.add(m);
		return list;
	}

	static int roleOf(Store store, Store.Group g, String uid) {
		Store.Membership m = TribeApi.membership(store, g.id, uid);
		return m == null ? ROLE_NONE : m.role;
	}

	/** uid becomes a member with role; a member (not the creator) gets a ticket. */
	static Store.Membership join(Store store, Store.Group g, String uid, int role) {
		Store.Membership m = new Store.Membership();
		m.groupId = g.id;
		m.uid = uid;
		m.role = role;
		store.memberships.add(m);
		if (role != ROLE_CREATOR) {
			Store.Ticket t = new Store.Ticket();
			do {
				t.code = String.valueOf(10000000 + RANDOM.nextInt(90000000));
			} while (ticket(store, t.code) != null);
			t.meetingId = g.id;
			t.uid = uid;
			t.title = g.name;
			t.showTime = g.start;
			store.tickets.add(t);
		}
		return m;
	}

	private static void leave(Store store, Store.Group g, Store.Membership m) {
		store.memberships.remove(m);
		store.tickets.removeIf(t -> t.meetingId.equals(g.id) && t.uid.equals(m.uid) && t.status == 0);
		if (m.uid.equals(g.speakerUid))
			g.speakerUid = null;
	}

	private static void sortForState(final Store store, List<Store.Group> list, final int state) {
		Collections.sort(list, new Comparator<Store.Group>() {
			@Override
			public int compare(Store.Group a, Store.Group b) {
				if (state == 0) {
					int d = members(store, b.id).size() - members(store, a.id).size();
					if (d != 0)
						return d;
				}
				return state == 2 ? Long.compare(b.end, a.end) : Long.compare(a.start, b.start);
			}
		});
	}

	private static Reply pageOfMeetings(BackendServer.Request req, List<Store.Group> all) {
		Reply r = Reply.page(all, req.getInt("page", 1), PAGE_SIZE);
		@SuppressWarnings("unchecked")
		List<Store.Group> page = (List<Store.Group>) r.data;
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Store.Group g : page)
			out.add(meetingJson(req.store, g, req.uid));
		r.data = out;
		return r;
	}

	/** A meeting as the app's Tribe bean, seen by uid (role -1 when he is not a member). */
	public static Map<String, Object> meetingJson(Store store, Store.Group g, String uid) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		Store.User creator = store.user(g.creatorUid);
		Store.Industry ind = store.industry(g.industryid);
		int members = members(store, g.id).size();
		int interested = 0, isInterested = 0;
		for (Store.MeetingInterest i : store.meetingInterests)
			if (i.groupId.equals(g.id)) {
				interested++;
				if (i.uid.equals(uid))
					isInterested = 1;
			}
		m.put("id", g.id);
		m.put("name", g.name);
		m.put("content", g.content);
		m.put("logosmall", g.logosmall);
		m.put("logolarge", g.logolarge);
		m.put("tag", g.tag);
		m.put("industryid", g.industryid);
		m.put("industry", ind == null ? null : ind.name);
		m.put("type", g.privacy);
		m.put("allowanonymous", g.allowanonymous);
		m.put("role", roleOf(store, g, uid));
		m.put("uid", g.creatorUid);
		m.put("realname", creator == null ? null : creator.realname);
		m.put("headsmall", creator == null ? null : creator.headsmall);
		m.put("count", members);
		m.put("start", g.start);
		m.put("end", g.end);
		m.put("status", status(g));
		m.put("isonline", g.isonline);
		m.put("city", g.city);
		m.put("citycode", g.citycode);
		m.put("address", g.address);
		m.put("longitude", g.longitude);
		m.put("latitude", g.latitude);
		m.put("num", g.num);
		m.put("ispay", g.ispay);
		m.put("amount", g.amount);
		m.put("organizer", g.organizer);
		m.put("orgatype", g.orgatype);
		m.put("focusNum", members + interested);
		m.put("interestedNum", interested);
		m.put("isInterested", isInterested);
		return m;
	}

	private static int count(Store store, String msgId) {
		int n = 0;
		for (Store.MessageAgree a : store.messageAgrees)
			if (a.msgId.equals(msgId))
				n++;
		return n;
	}

	/** A plain PNG of one colour, with a line of text on it when text is given. */
	static byte[] png(int w, int h, Color color, String text) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D gr = img.createGraphics();
		gr.setColor(color);
		gr.fillRect(0, 0, w, h);
		if (text != null) {
			gr.setColor(Color.WHITE);
			gr.drawString(text, 8, h / 2);
		}
		gr.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
