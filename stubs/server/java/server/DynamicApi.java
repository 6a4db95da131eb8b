// The backend stand-in's dynamics (gaps/api.md §4.6): posting with pictures, spreading dynamics,
// chat messages, cards and links, the real-name / anonymous / one user's feeds, the detail with its
// comment, agree, spread and reward lists, the notices about one's dynamics, the two feed
// blacklists, reports and the system notices.
package server;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

public class DynamicApi {

	public static final int CODE_FAIL = 1;
	public static final int PAGE_SIZE = 20;
	/** the name an anonymous user shows */
	public static final String ANONY_NAME = "匿名用户";
	/** uid shown for someone anonymous to everybody else */
	public static final String ANONY_UID = "-1";

	public static final int TYPE_DYNAMIC = 1, TYPE_MESSAGE = 2, TYPE_MEETING = 3, TYPE_TRIBE = 4, TYPE_USER = 5,
			TYPE_LINK = 6, TYPE_SPREAD = 7;
	/** notices: spread 1, comment 2, agree 3, reward 4 */
	public static final int NOTICE_SPREAD = 1, NOTICE_COMMENT = 2, NOTICE_ZAN = 3;

	public static void register(BackendServer s) {
		s.handle("sendDynamic", req -> {
			Store.User me = req.caller();
			if (me == null)
				return Reply.fail(CODE_FAIL, "请先登录");
			List<String> pics = req.list("pics");
			if (req.isEmpty("content") && pics.isEmpty())
				return Reply.fail(CODE_FAIL, "请输入动态内容");
			Store.Dynamic d = newDynamic(req.store, me.uid, TYPE_DYNAMIC, req.getInt("isanonymous", 0));
			d.content = req.str("content");
			d.tag = req.str("tag");
			d.pictures.addAll(pics);
			return Reply.ok(null, "发送成功");
		});

		// type: what is spread (2 message, 3 meeting, 4 tribe, 5 user, 6 link, 7 dynamic); sid its id;
		// title/image/url/name: a link's; content: the spreader's own words
		s.handle("spreadDynamic", req -> {
			Store store = req.store;
			Store.User me = req.caller();
			if (me == null)
				return Reply.fail(CODE_FAIL, "请先登录");
			int type = req.getInt("type", 0);
			String sid = req.str("sid");
			Store.Dynamic d;
			if (type == TYPE_SPREAD) {
				Store.Dynamic src = dynamic(store, sid);
				if (src == null)
					return Reply.fail(CODE_FAIL, "该动态已删除");
				if (String.valueOf(TYPE_SPREAD).equals(src.sourceType) || src.type == TYPE_DYNAMIC) {
					// a spread of a spread spreads the dynamic it came from
					Store.Dynamic origin = src.type == TYPE_DYNAMIC ? src : dynamic(store, src.sourceId);
					if (origin == null)
						return Reply.fail(CODE_FAIL, "该动态已删除");
					d = newDynamic(store, me.uid, TYPE_SPREAD, req.getInt("isanonymous", 0));
					d.sourceType = String.valueOf(TYPE_SPREAD);
					d.sourceId = origin.id;
					origin.updatetime = Store.now();
					if (!me.uid.equals(origin.uid))
						notice(store, origin.uid, me.uid, d.isanonymous, NOTICE_SPREAD, origin.id, null);
				} else {
					// a spread card or message again: the same card with new words
					d = newDynamic(store, me.uid, src.type, req.getInt("isanonymous", 0));
					d.sourceType = src.sourceType;
					d.sourceId = src.sourceId;
					d.title = src.title;
					d.image = src.image;
					d.url = src.url;
					d.description = src.description;
				}
			} else if (type >= TYPE_MESSAGE && type <= TYPE_LINK) {
				if (type == TYPE_MESSAGE && ChatApi.message(store, sid) == null
						|| (type == TYPE_MEETING || type == TYPE_TRIBE) && ChatApi.group(store, sid) == null
						|| type == TYPE_USER && store.user(sid) == null)
					return Reply.fail(CODE_FAIL, "内容不存在");
				d = newDynamic(store, me.uid, type, req.getInt("isanonymous", 0));
				d.sourceType = String.valueOf(type);
				d.sourceId = sid;
				if (type == TYPE_LINK) {
					d.title = req.str("title");
					d.image = req.str("image");
					d.url = req.isEmpty("url") ? sid : req.str("url");
					d.description = req.str("name");
				}
			} else {
				return Reply.fail(CODE_FAIL, "不能扩散");
			}
			d.content = req.str("content");
			return Reply.ok(null, "扩散成功");
		});

		// type 0 real-name feed, 1 anonymous feed, -1 the dynamics of tuid; minId (not "0"): the
		// page below that id, else page
		s.handle("getDynamicList", req -> {
			Store store = req.store;
			int type = req.getInt("type", 0);
			String tuid = req.str("tuid");
			List<Store.Dynamic> list = new ArrayList<Store.Dynamic>();
			for (Store.Dynamic d : store.dynamics) {
				if (d.deleted == 1)
					continue;
				if (type == 0 && inRealNameFeed(store, req.uid, d)
						|| type == 1 && d.isanonymous == 1
						|| type == -1 && d.uid.equals(tuid)
								&& (tuid.equals(req.uid) || d.isanonymous == 0 && canSee(store, req.uid, d.uid)))
					list.add(d);
			}
			sortNewestFirst(list);
			List<Store.Dynamic> page = list;
			int minId = req.getInt("minId", 0);
			if (minId > 0) {
				page = new ArrayList<Store.Dynamic>();
				for (Store.Dynamic d : list)
					if (Long.parseLong(d.id) < minId)
						page.add(d);
			}
			Reply r = Reply.page(page, minId > 0 ? 1 : req.getInt("page", 1), PAGE_SIZE);
			List<Object> data = new ArrayList<Object>();
			for (Object o : (List<?>) r.data)
				data.add(typeHolder(req, (Store.Dynamic) o, false));
			r.data = data;
			r.pageInfo.total = list.size();
			r.state.newalertcount = unreadNotices(store, req.uid);
			return r;
		});

		// the cached real-name feed: type 1 the items newer than the newest shown and the pinned
		// ones, 2 the page below preId down to nextId, 3 nothing new; with each, what changed or
		// went among refreshIds (by their refreshUpdatetimes)
		s.handle("getSyncDynaData", req -> {
			Store store = req.store;
			int type = req.getInt("type", 1);
			int size = req.getInt("pageSize", PAGE_SIZE);
			String[] ids = csv(req.str("refreshIds")), times = csv(req.str("refreshUpdatetimes"));
			long upper = Long.parseLong(req.str("preId")), lower = Long.parseLong(req.str("nextId"));
			List<Map<String, Object>> upd = new ArrayList<Map<String, Object>>();
			List<Map<String, Object>> del = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < ids.length; i++) {
				Store.Dynamic d = dynamic(store, ids[i]);
				if (d == null || d.deleted == 1 || !inRealNameFeed(store, req.uid, d)) {
					Map<String, Object> gone = new LinkedHashMap<String, Object>();
					gone.put("id", ids[i]);
					gone.put("isdelete", 1);
					del.add(gone);
				} else if (i >= times.length || !String.valueOf(d.updatetime).equals(times[i])) {
					upd.add(typeHolder(req, d, false));
				}
				if (type == 1 && (d == null || d.pinned == 0))
					lower = Math.max(lower, Long.parseLong(ids[i]));
			}
			List<Store.Dynamic> below = new ArrayList<Store.Dynamic>(), top = new ArrayList<Store.Dynamic>();
			for (Store.Dynamic d : store.dynamics)
				if (d.deleted == 0 && inRealNameFeed(store, req.uid, d))
					if (d.pinned == 1)
						top.add(d);
					else if (type != 3 && Long.parseLong(d.id) < upper && Long.parseLong(d.id) > lower)
						below.add(d);
			sortNewestFirst(below);
			sortNewestFirst(top);
			Reply r = Reply.page(below, 1, size);
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			List<Map<String, Object>> add = new ArrayList<Map<String, Object>>();
			for (Object o : (List<?>) r.data)
				add.add(typeHolder(req, (Store.Dynamic) o, false));
			data.put("add", add);
			data.put("upd", upd);
			data.put("del", del);
			List<Map<String, Object>> pinned = new ArrayList<Map<String, Object>>();
			if (type == 1)
				for (Store.Dynamic d : top)
					pinned.add(typeHolder(req, d, false));
			data.put("top", pinned);
			r.data = data;
			r.state.newalertcount = unreadNotices(store, req.uid);
			return r;
		});

		s.handle("getDynamicDetails", req -> {
			Store.Dynamic d = dynamic(req.store, req.str("dyid"));
			if (d == null)
				return Reply.fail(CODE_FAIL, "该动态已删除");
			return Reply.ok(typeHolder(req, d, true));
		});

		s.handle("getDynamicCommentList", req -> {
			List<Object> out = new ArrayList<Object>();
			List<Store.DynamicComment> list = new ArrayList<Store.DynamicComment>();
			for (Store.DynamicComment c : req.store.dynamicComments)
				if (c.dyId.equals(req.str("dyid")))
					list.add(0, c);
			Reply r = Reply.page(list, req.getInt("page", 1), PAGE_SIZE);
			for (Object o : (List<?>) r.data)
				out.add(comment(req, (Store.DynamicComment) o));
			r.data = out;
			return r;
		});

		s.handle("getDynamicZanList", req -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Store.DynamicZan z : req.store.dynamicZans)
				if (z.dyId.equals(req.str("dyid")))
					list.add(0, person(req, z.uid, 0, z.time, z.dyId + "_" + z.uid));
			return Reply.page(list, req.getInt("page", 1), PAGE_SIZE);
		});

		s.handle("getDynamicSpreadList", req -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Store.Dynamic d : req.store.dynamics)
				if (d.deleted == 0 && String.valueOf(TYPE_SPREAD).equals(d.sourceType) && d.sourceId.equals(req.str("dyid")))
					list.add(0, person(req, d.uid, d.isanonymous, d.createtime, d.id));
			return Reply.page(list, req.getInt("page", 1), PAGE_SIZE);
		});

		s.handle("getDynamicRewardList", req -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Store.Reward rw : req.store.rewards)
				if (rw.dyId.equals(req.str("dyid")))
					list.add(0, reward(req.store, rw));
			return Reply.page(list, req.getInt("page", 1), PAGE_SIZE);
		});

		// toid "0": a comment on the dynamic, else an answer to that user
		s.handle("commentDynamic", req -> {
			Store store = req.store;
			Store.User me = req.caller();
			if (me == null)
				return Reply.fail(CODE_FAIL, "请先登录");
			Store.Dynamic d = dynamic(store, req.str("dyid"));
			if (d == null)
				return Reply.fail(CODE_FAIL, "该动态已删除");
			if (req.str("content").trim().isEmpty())
				return Reply.fail(CODE_FAIL, "评论不能为空");
			Store.DynamicComment c = new Store.DynamicComment();
			c.id = store.nextId();
			c.dyId = d.id;
			c.uid = me.uid;
			c.content = req.str("content");
			c.isanonymous = req.getInt("isanonymous", 0);
			c.toUid = req.isEmpty("toid") ? "0" : req.str("toid");
			c.toName = req.str("toname");
			c.reisanonymous = req.getInt("reisanonymous", 0);
			c.time = Store.now();
			store.dynamicComments.add(c);
			d.updatetime = c.time;
			if (!me.uid.equals(d.uid))
				notice(store, d.uid, me.uid, c.isanonymous, NOTICE_COMMENT, d.id, c.content);
			return Reply.ok(comment(req, c), "评论成功");
		});

		// by the comment's author or the dynamic's
		s.handle("delDynamicComment", req -> {
			Store store = req.store;
			for (Iterator<Store.DynamicComment> it = store.dynamicComments.iterator(); it.hasNext();) {
				Store.DynamicComment c = it.next();
				if (c.id.equals(req.str("id"))) {
					Store.Dynamic d = dynamic(store, c.dyId);
					if (!c.uid.equals(req.uid) && (d == null || !d.uid.equals(req.uid)))
						return Reply.fail(CODE_FAIL, "不能删除别人的评论");
					it.remove();
					if (d != null)
						d.updatetime = Store.now();
					return Reply.ok(null, "删除成功");
				}
			}
			return Reply.fail(CODE_FAIL, "评论不存在");
		});

		s.handle("zanDynamic", req -> {
			Store store = req.store;
			Store.Dynamic d = dynamic(store, req.str("dyid"));
			if (req.caller() == null || d == null)
				return Reply.fail(CODE_FAIL, d == null ? "该动态已删除" : "请先登录");
			if (zan(store, d.id, req.uid) == null) {
				Store.DynamicZan z = new Store.DynamicZan();
				z.dyId = d.id;
				z.uid = req.uid;
				z.time = Store.now();
				store.dynamicZans.add(z);
				d.updatetime = z.time;
				if (!req.uid.equals(d.uid))
					notice(store, d.uid, req.uid, 0, NOTICE_ZAN, d.id, null);
			}
			return Reply.ok(null, "赞成功");
		});

		s.handle("cancelZanDynamic", req -> {
			Store.DynamicZan z = zan(req.store, req.str("dyid"), req.uid);
			if (z != null) {
				req.store.dynamicZans.remove(z);
				Store.Dynamic d = dynamic(req.store, z.dyId);
				if (d != null)
					d.updatetime = Store.now();
			}
			return Reply.ok(null, "取消赞成功");
		});

		s.handle("deleteDynamic", req -> {
			Store.Dynamic d = dynamic(req.store, req.str("dyid"));
			if (d == null)
				return Reply.fail(CODE_FAIL, "该动态已删除");
			if (!d.uid.equals(req.uid))
				return Reply.fail(CODE_FAIL, "不能删除别人的动态");
			d.deleted = 1;
			d.updatetime = Store.now();
			return Reply.ok(null, "删除成功");
		});

		// the unread notices about my dynamics, which are read from then on
		s.handle("getNewDynamic", req -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Store.DynamicNotice n : req.store.dynamicNotices)
				if (n.ownerUid.equals(req.uid) && n.read == 0) {
					list.add(0, notify(req, n));
					n.read = 1;
				}
			return Reply.list(list);
		});

		s.handle("getHistoryDynamicMsg", req -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Store.DynamicNotice n : req.store.dynamicNotices)
				if (n.ownerUid.equals(req.uid)) {
					list.add(0, notify(req, n));
					n.read = 1;
				}
			return Reply.page(list, req.getInt("page", 1), PAGE_SIZE);
		});

		// isNotBeSeen 1: who may not see my dynamics, else whose dynamics I don't see
		s.handle("addDyBlackList", req -> {
			if (req.caller() == null)
				return Reply.fail(CODE_FAIL, "请先登录");
			String kind = req.getInt("isNotBeSeen", 0) == 1 ? "notBeSeen" : "notSee";
			for (String uid : req.str("delUids").split(","))
				removeBlock(req.store, req.uid, uid, kind);
			for (String uid : req.str("addUids").split(",")) {
				if (uid.isEmpty() || uid.equals(req.uid) || req.store.user(uid) == null)
					continue;
				removeBlock(req.store, req.uid, uid, kind);
				Store.FeedBlock b = new Store.FeedBlock();
				b.uid = req.uid;
				b.targetUid = uid;
				b.kind = kind;
				req.store.feedBlocks.add(b);
			}
			return Reply.ok(null, "设置成功");
		});

		s.handle("getDyNotSeeList", req -> Reply.list(blocked(req.store, req.uid, "notSee")));
		s.handle("getDyNotBeSeenList", req -> Reply.list(blocked(req.store, req.uid, "notBeSeen")));

		// type: 1 tribe, 2 meeting, 3 dynamic, 5 dynamic comment, 6 profile comment, 7 user
		s.handle("report", req -> {
			if (req.caller() == null)
				return Reply.fail(CODE_FAIL, "请先登录");
			if (req.isEmpty("id") || req.isEmpty("reason"))
				return Reply.fail(CODE_FAIL, "请选择举报原因");
			Store.Report r = new Store.Report();
			r.id = req.store.nextId();
			r.uid = req.uid;
			r.targetType = req.str("type");
			r.targetId = req.str("id");
			r.reason = req.str("reason");
			r.time = Store.now();
			req.store.reports.add(r);
			return Reply.ok(null, "举报成功");
		});

		s.handle("getSystemNotifyList", req -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Store.SystemNotice n : req.store.systemNotices)
				if (n.uid.equals(req.uid)) {
					Map<String, Object> m = new LinkedHashMap<String, Object>();
					Store.User actor = req.store.user(n.actorUid);
					m.put("id", n.id);
					m.put("type", n.type);
					m.put("content", n.content);
					m.put("uid", n.actorUid);
					m.put("realname", actor == null ? null : actor.realname);
					m.put("headsmall", actor == null ? null : actor.headsmall);
					m.put("targetid", n.targetId);
					m.put("targetname", n.targetName);
					m.put("status", n.handled);
					m.put("time", n.time);
					list.add(0, m);
				}
			return Reply.page(list, req.getInt("page", 1), PAGE_SIZE);
		});
	}

	/* ---------------- the store ---------------- */

	static Store.Dynamic newDynamic(Store store, String uid, int type, int isanonymous) {
		Store.Dynamic d = new Store.Dynamic();
		d.id = store.nextId();
		d.uid = uid;
		d.type = type;
		d.isanonymous = isanonymous == 1 ? 1 : 0;
		d.createtime = d.updatetime = Store.now();
		store.dynamics.add(d);
		return d;
	}

	/** a dynamic not deleted */
	static Store.Dynamic dynamic(Store store, String id) {
		for (Store.Dynamic d : store.dynamics)
			if (d.id.equals(id) && d.deleted == 0)
				return d;
		return null;
	}

	static Store.DynamicZan zan(Store store, String dyId, String uid) {
		for (Store.DynamicZan z : store.dynamicZans)
			if (z.dyId.equals(dyId) && z.uid.equals(uid))
				return z;
		return null;
	}

	static boolean blocks(Store store, String uid, String target, String kind) {
		for (Store.FeedBlock b : store.feedBlocks)
			if (b.uid.equals(uid) && b.targetUid.equals(target) && b.kind.equals(kind))
				return true;
		return false;
	}

	/** viewer sees author's dynamics: he does not shun them, and the author does not hide them from him */
	/** a real-name dynamic whose author lets the viewer see it */
	static boolean inRealNameFeed(Store store, String viewer, Store.Dynamic d) {
		return d.isanonymous == 0 && canSee(store, viewer, d.uid);
	}

	static boolean canSee(Store store, String viewer, String author) {
		return !blocks(store, viewer, author, "notSee") && !blocks(store, author, viewer, "notBeSeen");
	}

	static void removeBlock(Store store, String uid, String target, String kind) {
		for (Iterator<Store.FeedBlock> it = store.feedBlocks.iterator(); it.hasNext();) {
			Store.FeedBlock b = it.next();
			if (b.uid.equals(uid) && b.targetUid.equals(target) && b.kind.equals(kind))
				it.remove();
		}
	}

	static List<Store.User> blocked(Store store, String uid, String kind) {
		List<Store.User> list = new ArrayList<Store.User>();
		for (Store.FeedBlock b : store.feedBlocks)
			if (b.uid.equals(uid) && b.kind.equals(kind) && store.user(b.targetUid) != null)
				list.add(store.user(b.targetUid));
		return list;
	}

	static void notice(Store store, String owner, String actor, int anony, int type, String dyId, String recontent) {
		Store.DynamicNotice n = new Store.DynamicNotice();
		n.id = store.nextId();
		n.ownerUid = owner;
		// an anonymous actor stays unknown
		n.actorUid = anony == 1 ? null : actor;
		n.type = type;
		n.dyId = dyId;
		n.recontent = recontent;
		n.time = Store.now();
		store.dynamicNotices.add(n);
	}

	static int unreadNotices(Store store, String uid) {
		int n = 0;
		for (Store.DynamicNotice notice : store.dynamicNotices)
			if (notice.ownerUid.equals(uid) && notice.read == 0)
				n++;
		return n;
	}

	static String[] csv(String text) {
		return text == null || text.isEmpty() ? new String[0] : text.split(",");
	}

	static void sortNewestFirst(List<Store.Dynamic> list) {
		Collections.sort(list, new Comparator<Store.Dynamic>() {
			@Override
			public int compare(Store.Dynamic a, Store.Dynamic b) {
				return Long.compare(Long.parseLong(b.id), Long.parseLong(a.id));
			}
		});
	}

	/* ---------------- answers ---------------- */

	/** who someone is to the viewer: himself always, else nobody when anonymous */
	static void putUser(Map<String, Object> m, BackendServer.Request req, String uid, int anony) {
		Store.User u = req.store.user(uid);
		boolean hidden = anony == 1;
		m.put("uid", hidden && !uid.equals(req.uid) ? ANONY_UID : uid);
		m.put("realname", hidden ? ANONY_NAME : u == null ? "" : u.realname);
		m.put("headsmall", hidden || u == null ? "" : u.headsmall);
		m.put("company", hidden || u == null ? "" : u.company);
		m.put("post", hidden || u == null ? "" : u.post);
		m.put("bigv", hidden || u == null ? 0 : u.bigv);
		m.put("isanonymous", hidden ? 1 : 0);
	}

	/** a DynamicBean.TypeHolder; the detail adds the rewards */
	static Map<String, Object> typeHolder(BackendServer.Request req, Store.Dynamic d, boolean detail) {
		Store store = req.store;
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", d.id);
		Map<String, Object> json = jsonContent(req, d);
		m.put("type", json.get("type"));
		putUser(m, req, d.uid, d.isanonymous);
		m.put("tag", d.tag);
		m.put("createtime", d.createtime);
		m.put("updatetime", String.valueOf(d.updatetime));
		m.put("jsoncontent", json);
		int comments = 0, zans = 0, spreads = 0;
		for (Store.DynamicComment c : store.dynamicComments)
			if (c.dyId.equals(d.id))
				comments++;
		for (Store.DynamicZan z : store.dynamicZans)
			if (z.dyId.equals(d.id))
				zans++;
		for (Store.Dynamic s : store.dynamics)
			if (s.deleted == 0 && String.valueOf(TYPE_SPREAD).equals(s.sourceType) && d.id.equals(s.sourceId))
				spreads++;
		m.put("totalcomment", comments);
		m.put("totalzan", zans);
		m.put("totalkuosan", spreads);
		m.put("iszan", zan(store, d.id, req.uid) == null ? 0 : 1);
		// a real-name dynamic can be rewarded
		m.put("isreward", d.isanonymous == 1 ? 0 : 1);
		m.put("dynamicHot", d.pinned == 1);
		if (detail) {
			List<Map<String, Object>> rewards = new ArrayList<Map<String, Object>>();
			for (Store.Reward rw : store.rewards)
				if (rw.dyId.equals(d.id))
					rewards.add(0, reward(store, rw));
			m.put("rewardtotal", rewards.size());
			m.put("rewardlist", rewards.size() > 5 ? new ArrayList<Object>(rewards.subList(0, 5)) : rewards);
		}
		return m;
	}

	/** what a dynamic holds (DynamicNotifyListResult.JsonContent); recontent: the spreader's words */
	static Map<String, Object> jsonContent(BackendServer.Request req, Store.Dynamic d) {
		Store store = req.store;
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		int type = d.sourceType == null ? TYPE_DYNAMIC : Integer.parseInt(d.sourceType);
		m.put("type", type);
		switch (type) {
		case TYPE_SPREAD:
			Store.Dynamic origin = null;
			for (Store.Dynamic o : store.dynamics)
				if (o.id.equals(d.sourceId))
					origin = o;
			m.put("sid", d.sourceId);
			if (origin == null || origin.deleted == 1) {
				m.put("content", "该动态已删除");
			} else {
				m.put("content", origin.content);
				m.put("pic", pictures(req, origin));
				Map<String, Object> author = new LinkedHashMap<String, Object>();
				putUser(author, req, origin.uid, origin.isanonymous);
				m.put("name", author.get("realname"));
				m.put("title", origin.isanonymous == 1 ? "" : join(author.get("company"), author.get("post")));
			}
			m.put("recontent", d.content);
			break;
		case TYPE_MESSAGE:
			Store.Message msg = ChatApi.message(store, d.sourceId);
			m.put("sid", d.sourceId);
			if (msg != null) {
				m.put("fileType", msg.fileType);
				m.put("content", msg.content);
				m.put("imgUrlS", msg.imgUrlS);
				m.put("image", msg.imgUrlL);
				Store.Group g = ChatApi.group(store, msg.groupId);
				m.put("name", g == null ? null : g.name);
			}
			m.put("recontent", d.content);
			break;
		case TYPE_MEETING:
		case TYPE_TRIBE:
			Store.Group g = ChatApi.group(store, d.sourceId);
			m.put("sid", d.sourceId);
			if (g != null) {
				m.put("logo", g.logosmall);
				m.put("name", g.name);
				m.put("content", g.content);
			}
			m.put("recontent", d.content);
			break;
		case TYPE_USER:
			Store.User u = store.user(d.sourceId);
			m.put("sid", d.sourceId);
			if (u != null) {
				m.put("head", u.headsmall);
				m.put("name", u.realname);
				m.put("content", join(u.company, u.post));
			}
			m.put("recontent", d.content);
			break;
		case TYPE_LINK:
			m.put("sid", d.id);
			m.put("title", d.title);
			m.put("image", d.image);
			m.put("url", d.url);
			m.put("content", d.description);
			m.put("recontent", d.content);
			break;
		default:
			m.put("sid", d.id);
			m.put("content", d.content);
			m.put("pic", pictures(req, d));
			break;
		}
		return m;
	}

	static String join(Object company, Object post) {
		String c = company == null ? "" : company.toString(), p = post == null ? "" : post.toString();
		return c.isEmpty() ? p : p.isEmpty() ? c : c + " " + p;
	}

	/** PicBeans of the uploaded pictures, with their sizes */
	static List<Map<String, Object>> pictures(BackendServer.Request req, Store.Dynamic d) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (String url : d.pictures) {
			Map<String, Object> p = new LinkedHashMap<String, Object>();
			p.put("imgUrlS", url);
			p.put("imgUrlL", url);
			try {
				byte[] bytes = req.server.readFile(url);
				BufferedImage img = bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
				if (img != null) {
					p.put("imgWidth", img.getWidth());
					p.put("imgHeight", img.getHeight());
				}
			} catch (Exception e) {
				// not a picture the server can read: no size
			}
			list.add(p);
		}
		return list;
	}

	/** a DynamicBean.CommentBean */
	static Map<String, Object> comment(BackendServer.Request req, Store.DynamicComment c) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", c.id);
		putUser(m, req, c.uid, c.isanonymous);
		m.put("uname", m.remove("realname"));
		Map<String, Object> content = new LinkedHashMap<String, Object>();
		content.put("content", c.content);
		m.put("content", content);
		m.put("toid", c.toUid);
		Store.User to = req.store.user(c.toUid);
		m.put("toname", c.reisanonymous == 1 || to == null ? c.toName : to.realname);
		m.put("reisanonymous", c.reisanonymous);
		m.put("isShide", 0);
		m.put("time", c.time);
		return m;
	}

	/** a DynamicBean.ZanBean (or SpreadBean) */
	static Map<String, Object> person(BackendServer.Request req, String uid, int anony, long time, String id) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", id);
		putUser(m, req, uid, anony);
		m.put("createtime", time);
		m.put("time", time);
		return m;
	}

	static Map<String, Object> reward(Store store, Store.Reward rw) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		Store.User u = store.user(rw.uid);
		m.put("uid", rw.uid);
		m.put("realname", u == null ? "" : u.realname);
		m.put("headsmall", u == null ? "" : u.headsmall);
		m.put("company", u == null ? "" : u.company);
		m.put("post", u == null ? "" : u.post);
		m.put("bigv", u == null ? 0 : u.bigv);
		m.put("amount", rw.amount);
		m.put("time", rw.time);
		return m;
	}

	/** a DynamicNotifyListResult.DynamicNotify */
	static Map<String, Object> notify(BackendServer.Request req, Store.DynamicNotice n) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		Store.User actor = req.store.user(n.actorUid);
		m.put("type", n.type);
		m.put("head", actor == null ? "" : actor.headsmall);
		m.put("realname", actor == null ? ANONY_NAME : actor.realname);
		m.put("addtime", n.time);
		Store.Dynamic d = null;
		for (Store.Dynamic o : req.store.dynamics)
			if (o.id.equals(n.dyId))
				d = o;
		Map<String, Object> json = d == null ? new LinkedHashMap<String, Object>() : jsonContent(req, d);
		// the notice opens the dynamic it is about
		json.put("sid", n.dyId);
		json.put("recontent", n.recontent);
		m.put("jsoncontent", json);
		return m;
	}
}
