// The backend stand-in's user endpoints (gaps/api.md §4.1-4.5): profiles, follows and fans, the
// follow-list sync, tags and who agreed, profile comments, work and education history, recent
// visitors, verification (auth) and the contact invite (its SMS is printed on the console).
package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Registers the user endpoints on the server by calling six registration methods, each of which
 * binds method names to handlers that read and change the shared Store lists directly. Follows are
 * never removed: unfollowing sets deletedAt, and every follow query skips those rows, so isfollow
 * adds 1 when the viewer follows and 2 when followed back. A result of 3 (following each other) is
 * what lets a non-owner add a tag or comment on a profile. Profiles and list entries are built as
 * Gson JsonObject trees: listUser serializes the User bean, and profile adds counts and the first
 * few tags, comments, jobs and schools. Lists go through Reply.page at 20 per page, except the
 * follow sync, whose page size defaults to 100.
 */
public class UserApi {

	public static final int CODE_FAIL = 1;
	public static final int PAGE_SIZE = 20;
	/** The text the app compares with R.string.cancel_follow_success. */
	public static final String MSG_UNFOLLOWED = "取消关注成功";
	public static final String MSG_FOLLOWED = "关注成功";

	private static final Gson GSON = new Gson();

	public static void register(BackendServer s) {
		registerProfile(s);
		registerFollow(s);
		registerTags(s);
		registerComments(s);
		registerHistory(s);
		registerAuth(s);
	}

	// ---------------------------------------------------------------- views

	/** True while the follow is active. */
	static boolean follows(Store store, String follower, String followee) {
		for (Store.Follow f : store.follows)
			if (f.deletedAt == 0 && f.followerUid.equals(follower) && f.followeeUid.equals(followee))
				return true;
		return false;
	}

	/** 1 the viewer follows uid, 2 uid follows the viewer, 3 both, 0 none. */
	static int isfollow(Store store, String viewer, String uid) {
		return (follows(store, viewer, uid) ? 1 : 0) + (follows(store, uid, viewer) ? 2 : 0);
	}

	/** The uids uid follows (followees) or that follow uid (followers), oldest first. */
	static List<String> followList(Store store, String uid, boolean followees) {
		List<String> list = new ArrayList<String>();
		for (Store.Follow f : store.follows) {
			if (f.deletedAt != 0)
				continue;
			if (followees && f.followerUid.equals(uid))
				list.add(f.followeeUid);
			else if (!followees && f.followeeUid.equals(uid))
				list.add(f.followerUid);
		}
		return list;
	}

	static List<String> sameFollows(Store store, String a, String b) {
		List<String> list = followList(store, a, true);
		list.retainAll(followList(store, b, true));
		return list;
	}

	/** The short card of a user (BaseUser). */
	static JsonObject card(Store.User u) {
		JsonObject o = new JsonObject();
		o.addProperty("uid", u.uid);
		o.addProperty("realname", u.realname);
		o.addProperty("headsmall", u.headsmall);
		o.addProperty("company", u.company);
		o.addProperty("post", u.post);
		o.addProperty("industry", u.industry);
		o.addProperty("bigv", u.bigv);
		return o;
	}

	/** A user in lists: the User bean with isfollow seen from viewer. */
	static JsonObject listUser(Store store, Store.User u, String viewer) {
		JsonObject o = GSON.toJsonTree(u).getAsJsonObject();
		o.remove("nextpage");
		o.addProperty("isguirenuser", 1);
		o.addProperty("isfollow", isfollow(store, viewer, u.uid));
		return o;
	}

	static List<JsonObject> listUsers(Store store, List<String> uids, String viewer, String search) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (String uid : uids) {
			Store.User u = store.user(uid);
			if (u != null && matches(u, search))
				list.add(listUser(store, u, viewer));
		}
		return list;
	}

	/** Name, company or post contains the text; an empty text matches everyone. */
	static boolean matches(Store.User u, String search) {
		if (search == null || search.isEmpty())
			return true;
		return contains(u.realname, search) || contains(u.company, search) || contains(u.post, search);
	}

	private static boolean contains(String s, String part) {
		return s != null && s.contains(part);
	}

	static JsonObject tagBean(Store store, Store.UserTag t, String viewer) {
		JsonObject o = new JsonObject();
		o.addProperty("id", t.id);
		o.addProperty("tag", t.tag);
		int num = 0, agree = 0;
		for (Store.TagAgree a : store.tagAgrees) {
			if (a.tagId.equals(t.id)) {
				num++;
				if (a.uid.equals(viewer))
					agree = 1;
			}
		}
		o.addProperty("num", num);
		o.addProperty("isAgree", agree);
		return o;
	}

	static List<Store.UserTag> tagsOf(Store store, String uid) {
		List<Store.UserTag> list = new ArrayList<Store.UserTag>();
		for (Store.UserTag t : store.userTags)
			if (t.ownerUid.equals(uid))
				list.add(0, t);
		return list;
	}

	static Store.UserTag tag(Store store, String id) {
		for (Store.UserTag t : store.userTags)
			if (t.id.equals(id))
				return t;
		return null;
	}

	/** A comment on a profile (User.CommentBean), newest first in lists. */
	static JsonObject commentBean(Store store, Store.ProfileComment c) {
		Store.User author = store.user(c.authorUid);
		JsonObject o = author == null ? new JsonObject() : card(author);
		o.addProperty("id", c.id);
		o.addProperty("uid", c.authorUid);
		JsonObject content = new JsonObject();
		content.addProperty("content", c.content);
		o.add("content", content);
		o.addProperty("toid", c.toUid == null ? "0" : c.toUid);
		Store.User to = store.user(c.toUid);
		if (to != null)
			o.add("toinfo", card(to));
		o.addProperty("time", c.time);
		return o;
	}

	static List<Store.ProfileComment> commentsOf(Store store, String uid) {
		List<Store.ProfileComment> list = new ArrayList<Store.ProfileComment>();
		for (Store.ProfileComment c : store.profileComments)
			if (c.ownerUid.equals(uid))
				list.add(0, c);
		return list;
	}

	static List<Store.WorkExperience> worksOf(Store store, String uid) {
		List<Store.WorkExperience> list = new ArrayList<Store.WorkExperience>();
		for (Store.WorkExperience w : store.works)
			if (w.uid.equals(uid))
				list.add(w);
		list.sort((a, b) -> Long.compare(b.timestart, a.timestart));
		return list;
	}

	static List<Store.EduExperience> edusOf(Store store, String uid) {
		List<Store.EduExperience> list = new ArrayList<Store.EduExperience>();
		for (Store.EduExperience e : store.edus)
			if (e.uid.equals(uid))
				list.add(e);
		list.sort((a, b) -> Long.compare(b.timestart, a.timestart));
		return list;
	}

	static int groupCount(Store store, String uid, String kind) {
		int n = 0;
		for (Store.Membership m : store.memberships) {
			if (!m.uid.equals(uid))
				continue;
			for (Store.Group g : store.groups)
				if (g.id.equals(m.groupId) && kind.equals(g.kind))
					n++;
		}
		return n;
	}

	/** The whole profile of u as viewer sees it (getUserInfo). */
	static JsonObject profile(Store store, Store.User u, String viewer) {
		JsonObject o = listUser(store, u, viewer);
		o.addProperty("followers", followList(store, u.uid, true).size());
		o.addProperty("fansers", followList(store, u.uid, false).size());
		int dynamics = 0;
		for (Store.Dynamic d : store.dynamics)
			if (u.uid.equals(d.uid) && d.deleted == 0)
				dynamics++;
		o.addProperty("dynamicCount", dynamics);
		o.addProperty("meetingCount", groupCount(store, u.uid, "meeting"));
		o.addProperty("tribeCount", groupCount(store, u.uid, "tribe"));
		if (!u.uid.equals(viewer)) {
			int same = sameFollows(store, viewer, u.uid).size();
			o.addProperty("relationship", same > 0 ? "你们有" + same + "个共同关注" : "你们还没有共同关注");
		}
		List<Store.UserTag> tags = tagsOf(store, u.uid);
		List<JsonObject> taglist = new ArrayList<JsonObject>();
		for (Store.UserTag t : Reply.slice(tags, 1, 8))
			taglist.add(tagBean(store, t, viewer));
		o.add("taglist", GSON.toJsonTree(taglist));
		o.addProperty("totaltag", tags.size());
		List<Store.ProfileComment> comments = commentsOf(store, u.uid);
		List<JsonObject> commentlist = new ArrayList<JsonObject>();
		for (Store.ProfileComment c : Reply.slice(comments, 1, 2))
			commentlist.add(commentBean(store, c));
		o.add("commentlist", GSON.toJsonTree(commentlist));
		o.addProperty("totalcomment", comments.size());
		List<Store.WorkExperience> works = worksOf(store, u.uid);
		o.add("worklist", GSON.toJsonTree(Reply.slice(works, 1, 2)));
		o.addProperty("totalwork", works.size());
		List<Store.EduExperience> edus = edusOf(store, u.uid);
		o.add("educationlist", GSON.toJsonTree(Reply.slice(edus, 1, 1)));
		o.addProperty("totaleducation", edus.size());
		return o;
	}

	/** Page `page` of the list, with pageInfo. */
	static Reply page(List<?> all, BackendServer.Request req) {
		return Reply.page(all, req.getInt("page", 1), PAGE_SIZE);
	}

	static Reply notSignedIn() {
		return Reply.fail(CODE_FAIL, "请先登录");
	}

	// ---------------------------------------------------------------- profile

	private static void registerProfile(BackendServer s) {
		// Another user's profile counts as a visit of the caller.
		s.handle("getUserInfo", req -> {
			Store store = req.store;
			Store.User u = store.user(req.str("tuid"));
			if (u == null)
				return Reply.fail(CODE_FAIL, "用户不存在");
			if (req.caller() != null && !req.uid.equals(u.uid)) {
				Store.ProfileVisit v = null;
				for (Store.ProfileVisit pv : store.profileVisits)
					if (pv.ownerUid.equals(u.uid) && pv.visitorUid.equals(req.uid))
						v = pv;
				if (v == null) {
					v = new Store.ProfileVisit();
					v.ownerUid = u.uid;
					v.visitorUid = req.uid;
					store.profileVisits.add(v);
				}
				v.time = Store.now();
			}
			if (req.uid.equals(u.uid))
				AccountApi.signedIn(u);
			return Reply.ok(profile(store, u, req.uid));
		});

		// industry comes as the display name; the id is looked up.
		s.handle("editProfile", req -> {
			Store.User u = req.caller();
			if (u == null)
				return notSignedIn();
			u.realname = req.str("realname");
			u.gender = req.getInt("gender", u.gender);
			u.company = req.str("company");
			u.post = req.str("post");
			u.industry = req.str("industry");
			for (Store.Industry ind : req.store.industries)
				if (ind.name.equals(u.industry))
					u.industryid = ind.id;
			if (!req.isEmpty("phone"))
				u.phone = req.str("phone");
			u.workcity = req.str("workcity");
			u.homecity = req.str("homecity");
			if (!req.isEmpty("head"))
				u.headsmall = u.headlarge = req.str("head");
			u.updatetime = Store.now();
			for (String fan : followList(req.store, u.uid, false)) {
				Map<String, Object> other = new LinkedHashMap<String, Object>();
				other.put("user", listUser(req.store, u, fan));
				XmppPusher.pushSystem(fan, 91, other, u.realname + "更新了资料");
			}
			AccountApi.signedIn(u);
			return Reply.ok(profile(req.store, u, u.uid), "修改成功");
		});

		// The visitors of the caller's profile, last visit first.
		s.handle("getRecentVisiteList", req -> {
			List<Store.ProfileVisit> visits = new ArrayList<Store.ProfileVisit>();
			for (Store.ProfileVisit v : req.store.profileVisits)
				if (v.ownerUid.equals(req.uid))
					visits.add(v);
			visits.sort((a, b) -> Long.compare(b.time, a.time));
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (Store.ProfileVisit v : visits) {
				Store.User u = req.store.user(v.visitorUid);
				if (u == null)
					continue;
				JsonObject o = card(u);
				o.addProperty("time", v.time);
				list.add(o);
			}
			return page(list, req);
		});

		// contacts: "phone,name,phone,name,..."; the invite SMS goes to the console.
		s.handle("batchInviteContactUser", req -> {
			if (req.caller() == null)
				return notSignedIn();
			String[] parts = req.str("contacts").split(",");
			if (parts.length < 2)
				return Reply.fail(CODE_FAIL, "请选择联系人");
			for (int i = 0; i + 1 < parts.length; i += 2)
				System.out.println("SMS to " + parts[i] + ": " + parts[i + 1] + "，" + req.caller().realname
						+ "邀请你加入贵人");
			return Reply.ok(null, "邀请已发送");
		});
	}

	// ---------------------------------------------------------------- follows

	private static void registerFollow(BackendServer s) {
		// One request toggles; the unfollow answers MSG_UNFOLLOWED.
		s.handle("follow", req -> {
			Store store = req.store;
			String tuid = req.str("tuid");
			if (req.caller() == null)
				return notSignedIn();
			if (store.user(tuid) == null || tuid.equals(req.uid))
				return Reply.fail(CODE_FAIL, "不能关注该用户");
			for (Store.Follow f : store.follows) {
				if (f.deletedAt == 0 && f.followerUid.equals(req.uid) && f.followeeUid.equals(tuid)) {
					f.deletedAt = Store.now();
					return Reply.ok(null, MSG_UNFOLLOWED);
				}
			}
			Store.Follow f = new Store.Follow();
			f.followerUid = req.uid;
			f.followeeUid = tuid;
			f.createdAt = Store.now();
			store.follows.add(f);
			return Reply.ok(null, MSG_FOLLOWED);
		});

		s.handle("getFansList", req -> page(
				listUsers(req.store, followList(req.store, req.str("tuid"), false), req.uid, req.str("search")), req));

		s.handle("getFollowerList", req -> page(
				listUsers(req.store, followList(req.store, req.str("tuid"), true), req.uid, req.str("search")), req));

		s.handle("getSameFollow", req -> {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (String uid : sameFollows(req.store, req.uid, req.str("tuid"))) {
				Store.User u = req.store.user(uid);
				if (u != null)
					list.add(card(u));
			}
			return page(list, req);
		});

		// The caller's follow list against the uids the phone holds (followUids): followadd the
		// followed users it lacks, followdel the ones it holds but no longer follows, followupd the
		// held ones whose profile changed since auditime. The changes are paged pageSize at a time.
		s.handle("getSyncUserData", req -> {
			Store store = req.store;
			if (req.caller() == null)
				return notSignedIn();
			Set<String> held = new HashSet<String>();
			for (String uid : req.str("followUids").split(","))
				if (!uid.trim().isEmpty())
					held.add(uid.trim());
			long since = req.isEmpty("auditime") ? 0 : Long.parseLong(req.str("auditime"));
			List<String> current = followList(store, req.uid, true);
			List<Object[]> changes = new ArrayList<Object[]>();
			for (String uid : current) {
				Store.User u = store.user(uid);
				if (u == null)
					continue;
				if (!held.contains(uid))
					changes.add(new Object[] { "followadd", listUser(store, u, req.uid) });
				else if (u.updatetime >= since)
					changes.add(new Object[] { "followupd", listUser(store, u, req.uid) });
			}
			for (String uid : held) {
				if (!current.contains(uid)) {
					JsonObject o = new JsonObject();
					o.addProperty("uid", uid);
					changes.add(new Object[] { "followdel", o });
				}
			}
			int size = req.getInt("pageSize", 100);
			Reply r = Reply.page(changes, req.getInt("page", 1), size);
			Map<String, List<Object>> data = new LinkedHashMap<String, List<Object>>();
			data.put("followadd", new ArrayList<Object>());
			data.put("followdel", new ArrayList<Object>());
			data.put("followupd", new ArrayList<Object>());
			for (Object o : (List<?>) r.data) {
				Object[] change = (Object[]) o;
				data.get(change[0]).add(change[1]);
			}
			r.data = data;
			return r;
		});
	}

	// ---------------------------------------------------------------- tags

	private static void registerTags(BackendServer s) {
		s.handle("getUserTagList", req -> {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (Store.UserTag t : tagsOf(req.store, req.str("tuid")))
				list.add(tagBean(req.store, t, req.uid));
			return page(list, req);
		});

		// Only the owner, or who follows him and is followed back, may add.
		s.handle("addUserTag", req -> {
			Store store = req.store;
			String tuid = req.str("tuid");
			String text = req.str("tag").trim();
			if (req.caller() == null)
				return notSignedIn();
			if (store.user(tuid) == null)
				return Reply.fail(CODE_FAIL, "用户不存在");
			if (!tuid.equals(req.uid) && isfollow(store, req.uid, tuid) != 3)
				return Reply.fail(CODE_FAIL, "互相关注后才能添加标签");
			if (text.isEmpty())
				return Reply.fail(CODE_FAIL, "请输入标签");
			for (Store.UserTag t : tagsOf(store, tuid))
				if (t.tag.equals(text))
					return Reply.fail(CODE_FAIL, "标签已存在");
			Store.UserTag t = new Store.UserTag();
			t.id = store.nextId();
			t.ownerUid = tuid;
			t.creatorUid = req.uid;
			t.tag = text;
			t.time = Store.now();
			store.userTags.add(t);
			return Reply.ok(tagBean(store, t, req.uid), "添加标签成功");
		});

		// The profile owner or the tag's author deletes it.
		s.handle("delUserTag", req -> {
			Store.UserTag t = tag(req.store, req.str("tagid"));
			if (t == null)
				return Reply.fail(CODE_FAIL, "标签不存在");
			if (!req.uid.equals(t.ownerUid) && !req.uid.equals(t.creatorUid))
				return Reply.fail(CODE_FAIL, "没有权限");
			req.store.userTags.remove(t);
			req.store.tagAgrees.removeIf(a -> a.tagId.equals(t.id));
			return Reply.ok(null, "删除成功");
		});

		// The caller agrees (tuid is the caller's own uid, as the app sends it); a second time
		// changes nothing.
		s.handle("zanUserTag", req -> {
			Store.UserTag t = tag(req.store, req.str("tagid"));
			if (req.caller() == null)
				return notSignedIn();
			if (t == null)
				return Reply.fail(CODE_FAIL, "标签不存在");
			for (Store.TagAgree a : req.store.tagAgrees)
				if (a.tagId.equals(t.id) && a.uid.equals(req.uid))
					return Reply.ok(null, "赞成功");
			Store.TagAgree a = new Store.TagAgree();
			a.tagId = t.id;
			a.uid = req.uid;
			req.store.tagAgrees.add(a);
			return Reply.ok(null, "赞成功");
		});

		// Toggles the caller's agreement.
		s.handle("zanCancelUserTag", req -> {
			Store.UserTag t = tag(req.store, req.str("tagid"));
			if (req.caller() == null)
				return notSignedIn();
			if (t == null)
				return Reply.fail(CODE_FAIL, "标签不存在");
			if (req.store.tagAgrees.removeIf(a -> a.tagId.equals(t.id) && a.uid.equals(req.uid)))
				return Reply.ok(null, "取消赞成功");
			Store.TagAgree a = new Store.TagAgree();
			a.tagId = t.id;
			a.uid = req.uid;
			req.store.tagAgrees.add(a);
			return Reply.ok(null, "赞成功");
		});

		s.handle("getZanTagUserList", req -> {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (Store.TagAgree a : req.store.tagAgrees) {
				Store.User u = req.store.user(a.uid);
				if (a.tagId.equals(req.str("tagid")) && u != null)
					list.add(card(u));
			}
			return page(list, req);
		});
	}

	// ---------------------------------------------------------------- comments

	private static void registerComments(BackendServer s) {
		s.handle("getUserCommentList", req -> {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (Store.ProfileComment c : commentsOf(req.store, req.str("tuid")))
				list.add(commentBean(req.store, c));
			return page(list, req);
		});

		// type 5: a comment on the profile of tuid, answering toid ("0": nobody). Only the owner
		// and who follows him and is followed back may comment.
		s.handle("addProfileComment", req -> {
			Store store = req.store;
			Store.User me = req.caller();
			String tuid = req.str("tuid");
			if (me == null)
				return notSignedIn();
			if (store.user(tuid) == null)
				return Reply.fail(CODE_FAIL, "用户不存在");
			if (!tuid.equals(req.uid) && isfollow(store, req.uid, tuid) != 3)
				return Reply.fail(CODE_FAIL, "互相关注后才能评价");
			String text = req.str("content").trim();
			if (text.isEmpty())
				return Reply.fail(CODE_FAIL, "评论内容不能为空");
			Store.ProfileComment c = new Store.ProfileComment();
			c.id = store.nextId();
			c.ownerUid = tuid;
			c.authorUid = req.uid;
			c.toUid = req.isEmpty("toid") || req.str("toid").equals("0") ? null : req.str("toid");
			c.content = text;
			c.time = Store.now();
			store.profileComments.add(c);
			JsonObject o = card(me);
			o.remove("realname");
			o.addProperty("id", c.id);
			o.addProperty("uname", me.realname);
			JsonObject content = new JsonObject();
			content.addProperty("content", c.content);
			o.add("content", content);
			o.addProperty("toid", c.toUid == null ? "0" : c.toUid);
			Store.User to = store.user(c.toUid);
			o.addProperty("toname", to == null ? "" : to.realname);
			o.addProperty("time", c.time);
			return Reply.ok(o, "评论成功");
		});

		// The author or the profile owner deletes it.
		s.handle("delComment", req -> {
			for (Store.ProfileComment c : req.store.profileComments) {
				if (c.id.equals(req.str("id"))) {
					if (!req.uid.equals(c.authorUid) && !req.uid.equals(c.ownerUid))
						return Reply.fail(CODE_FAIL, "没有权限");
					req.store.profileComments.remove(c);
					return Reply.ok(null, "删除成功");
				}
			}
			return Reply.fail(CODE_FAIL, "评论不存在");
		});
	}

	// ---------------------------------------------------------------- work and education

	static <T> T findOwned(List<T> list, String id, String uid, java.util.function.Function<T, String[]> idAndUid) {
		for (T t : list) {
			String[] k = idAndUid.apply(t);
			if (k[0].equals(id) && k[1].equals(uid))
				return t;
		}
		return null;
	}

	private static void registerHistory(BackendServer s) {
		s.handle("getWorkHistoryList", req -> page(worksOf(req.store, req.str("tuid")), req));

		BackendServer.Handler saveWork = req -> {
			Store store = req.store;
			if (req.caller() == null)
				return notSignedIn();
			Store.WorkExperience w;
			if (req.method.equals("editWorkHistory")) {
				w = findOwned(store.works, req.str("id"), req.uid, x -> new String[] { x.id, x.uid });
				if (w == null)
					return Reply.fail(CODE_FAIL, "经历不存在");
			} else {
				w = new Store.WorkExperience();
				w.id = store.nextId();
				w.uid = req.uid;
				store.works.add(w);
			}
			w.company = req.str("company");
			w.post = req.str("post");
			w.timestart = Long.parseLong(req.str("timestart"));
			w.timeend = Long.parseLong(req.str("timeend"));
			w.introduce = req.str("introduce");
			return Reply.ok(null, "保存成功");
		};
		s.handle("addWorkHistory", saveWork);
		s.handle("editWorkHistory", saveWork);

		s.handle("delWorkHistory", req -> {
			Store.WorkExperience w = findOwned(req.store.works, req.str("id"), req.uid, x -> new String[] { x.id, x.uid });
			if (w == null)
				return Reply.fail(CODE_FAIL, "经历不存在");
			req.store.works.remove(w);
			return Reply.ok(null, "删除成功");
		});

		s.handle("getEduHistoryList", req -> page(edusOf(req.store, req.str("tuid")), req));

		BackendServer.Handler saveEdu = req -> {
			Store store = req.store;
			if (req.caller() == null)
				return notSignedIn();
			Store.EduExperience e;
			if (req.method.equals("editEduHistory")) {
				e = findOwned(store.edus, req.str("id"), req.uid, x -> new String[] { x.id, x.uid });
				if (e == null)
					return Reply.fail(CODE_FAIL, "经历不存在");
			} else {
				e = new Store.EduExperience();
				e.id = store.nextId();
				e.uid = req.uid;
				store.edus.add(e);
			}
			e.school = req.str("school");
			e.major = req.str("major");
			e.education = req.str("education");
			e.timestart = Long.parseLong(req.str("timestart"));
			e.timeend = Long.parseLong(req.str("timeend"));
			e.introduce = req.str("introduce");
			return Reply.ok(null, "保存成功");
		};
		s.handle("addEduHistory", saveEdu);
		s.handle("editEduHistory", saveEdu);

		s.handle("delEduHistory", req -> {
			Store.EduExperience e = findOwned(req.store.edus, req.str("id"), req.uid, x -> new String[] { x.id, x.uid });
			if (e == null)
				return Reply.fail(CODE_FAIL, "经历不存在");
			req.store.edus.remove(e);
			return Reply.ok(null, "删除成功");
		});
	}

	// ---------------------------------------------------------------- verification

	static Store.Verification verification(Store store, String uid) {
		for (Store.Verification v : store.verifications)
			if (v.uid.equals(uid))
				return v;
		Store.Verification v = new Store.Verification();
		v.uid = uid;
		store.verifications.add(v);
		return v;
	}

	private static JsonObject complete(int complete) {
		JsonObject o = new JsonObject();
		o.addProperty("complete", complete);
		return o;
	}

	private static void registerAuth(BackendServer s) {
		// info: the share of the seven profile fields filled in; work / education: one entry at
		// least; auth: the proof picture and its review state (3 none, 1 pending, 0 passed, 2 refused).
		s.handle("getAuthInfo", req -> {
			Store.User u = req.caller();
			if (u == null)
				return notSignedIn();
			Store.Verification v = verification(req.store, u.uid);
			String[] fields = { u.realname, u.headsmall, u.company, u.post, u.industry, u.homecity, u.workcity };
			int filled = 0;
			for (String f : fields)
				if (f != null && !f.isEmpty())
					filled++;
			JsonObject o = new JsonObject();
			o.addProperty("authStatus", v.status);
			o.addProperty("reason", v.reason);
			o.addProperty("authingTip", v.tip);
			JsonObject info = complete(filled == fields.length ? 1 : 0);
			info.addProperty("schedule", filled * 100 / fields.length);
			o.add("info", info);
			o.add("work", complete(worksOf(req.store, u.uid).isEmpty() ? 0 : 1));
			o.add("education", complete(edusOf(req.store, u.uid).isEmpty() ? 0 : 1));
			JsonObject auth = complete(v.picUrl == null ? 0 : 1);
			auth.addProperty("data", v.picUrl);
			o.add("auth", auth);
			return Reply.ok(o);
		});

		s.handle("addAuthPic", req -> {
			Store.User u = req.caller();
			if (u == null)
				return notSignedIn();
			if (req.isEmpty("pic"))
				return Reply.fail(CODE_FAIL, "请上传认证图片");
			Store.Verification v = verification(req.store, u.uid);
			v.picUrl = req.str("pic");
			v.type = req.getInt("type", 1);
			v.status = 1;
			v.reason = null;
			v.tip = "认证资料已提交，正在审核";
			return Reply.ok(v.picUrl, "上传成功");
		});

		s.handle("deleteAuthPic", req -> {
			Store.User u = req.caller();
			if (u == null)
				return notSignedIn();
			Store.Verification v = verification(req.store, u.uid);
			v.picUrl = null;
			v.status = 3;
			v.tip = null;
			u.bigv = 0;
			u.updatetime = Store.now();
			return Reply.ok(null, "已取消认证");
		});
	}
}
