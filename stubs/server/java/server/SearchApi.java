// The backend stand-in's search endpoints (gaps/api.md §4.12): everything at once (searchAll,
// grouped), one kind with filters (searchAllV3), and the suggested search tags. Meetings are shown
// as MeetingApi shows them. Texts match when they contain the keyword (any case).
// Kinds: 1 user, 2 meeting, 3 tribe, 4 dynamic, 5 all (searchAll's type; searchAllV3's target).
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class SearchApi {

	public static final int PAGE_SIZE = 10;

	/** The filters of a search; null or -1: no filter. */
	static class Filter {
		String keyword, industryid, industry, company, tag, citycode;
		int isOnline = -1, timeType = -1;
	}

	public static void register(BackendServer s) {
		s.handle("searchAll", req -> {
			Filter f = new Filter();
			f.keyword = req.get("keyword");
			f.industry = req.get("industry");
			f.company = req.get("company");
			f.tag = req.get("tag");
			int type = req.getInt("type", 5);
			int page = req.getInt("page", 1);
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			int total = 0, pageCount = 1;
			List<List<?>> kinds = new ArrayList<List<?>>();
			if (type == 1 || type == 5)
				kinds.add(put(data, "user", users(req.store, f)));
			if (type == 3 || type == 5)
				kinds.add(put(data, "tribe", groups(req.store, "tribe", f, req.uid)));
			if (type == 2 || type == 5)
				kinds.add(put(data, "meeting", groups(req.store, "meeting", f, req.uid)));
			if (type == 4 || type == 5)
				kinds.add(put(data, "dynamic", dynamics(req.store, f)));
			for (List<?> all : kinds) {
				total += all.size();
				pageCount = Math.max(pageCount, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
			}
			for (Map.Entry<String, Object> e : data.entrySet())
				e.setValue(Reply.slice((List<?>) e.getValue(), page, PAGE_SIZE));
			Reply r = Reply.ok(data);
			r.pageInfo = new Reply.PageInfo();
			r.pageInfo.total = total;
			r.pageInfo.pageCount = pageCount;
			r.pageInfo.hasMore = page < pageCount ? 1 : 0;
			return r;
		});

		s.handle("searchAllV3", req -> {
			Filter f = filter(req);
			f.keyword = req.get("keyword");
			f.industry = req.get("industry");
			f.company = req.get("company");
			f.tag = req.get("tag");
			int target = req.getInt("target", 1);
			String key = target == 2 ? "meeting" : target == 3 ? "tribe" : "user";
			List<?> all = target == 2 ? groups(req.store, "meeting", f, req.uid)
					: target == 3 ? groups(req.store, "tribe", f, req.uid) : users(req.store, f);
			Reply r = Reply.page(all, req.getInt("page", 1), PAGE_SIZE);
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put(key, r.data);
			r.data = data;
			return r;
		});

		// user{industry, company}, tribe{industry, tag}, meeting{industry}, dynamic{tag}: the
		// industries, and the companies and tags that the users, tribes and dynamics have
		s.handle("getSearchTagList", req -> {
			Store store = req.store;
			Set<String> companies = new LinkedHashSet<String>();
			for (Store.User u : store.users)
				if (u.company != null && !u.company.isEmpty())
					companies.add(u.company);
			Set<String> tribeTags = new LinkedHashSet<String>();
			for (Store.Group g : store.groups)
				if ("tribe".equals(g.kind))
					tribeTags.addAll(split(g.tag));
			Set<String> dyTags = new LinkedHashSet<String>();
			for (Store.Dynamic d : store.dynamics)
				if (d.deleted == 0)
					dyTags.addAll(split(d.tag));
			Map<String, Object> user = new LinkedHashMap<String, Object>();
			user.put("industry", industries(store, "行业"));
			user.put("company", holder("公司", companies));
			Map<String, Object> tribe = new LinkedHashMap<String, Object>();
			tribe.put("industry", industries(store, "行业"));
			tribe.put("tag", holder("标签", tribeTags));
			Map<String, Object> meeting = new LinkedHashMap<String, Object>();
			meeting.put("industry", industries(store, "行业"));
			Map<String, Object> dynamic = new LinkedHashMap<String, Object>();
			dynamic.put("tag", holder("标签", dyTags));
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("user", user);
			data.put("tribe", tribe);
			data.put("meeting", meeting);
			data.put("dynamic", dynamic);
			return Reply.ok(data);
		});
	}

	private static Filter filter(BackendServer.Request req) {
		Filter f = new Filter();
		f.industryid = req.get("industryid");
		f.citycode = req.get("citycode");
		f.isOnline = req.getInt("isOnline", -1);
		f.timeType = req.getInt("timeType", -1);
		return f;
	}

	private static List<?> put(Map<String, Object> data, String key, List<?> list) {
		data.put(key, list);
		return list;
	}

	static boolean has(String text, String part) {
		return text != null && text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
	}

	static boolean empty(String s) {
		return s == null || s.isEmpty() || s.equals("null");
	}

	private static String industryName(Store store, String id) {
		Store.Industry ind = store.industry(id);
		return ind == null ? null : ind.name;
	}

	static List<Store.User> users(Store store, Filter f) {
		List<Store.User> list = new ArrayList<Store.User>();
		for (Store.User u : store.users) {
			String industry = industryName(store, u.industryid);
			if (!empty(f.keyword) && !has(u.realname, f.keyword) && !has(u.company, f.keyword)
					&& !has(u.post, f.keyword) && !has(industry, f.keyword))
				continue;
			if (!empty(f.company) && !has(u.company, f.company))
				continue;
			if (!empty(f.industry) && !has(industry, f.industry))
				continue;
			if (!empty(f.industryid) && !f.industryid.equals(u.industryid))
				continue;
			list.add(u);
		}
		return list;
	}

	/** Tribes or meetings, newest first, as the app's Tribe. */
	static List<Map<String, Object>> groups(Store store, String kind, Filter f, String viewer) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		long now = Store.now();
		for (int i = store.groups.size() - 1; i >= 0; i--) {
			Store.Group g = store.groups.get(i);
			if (!kind.equals(g.kind))
				continue;
			if (!empty(f.keyword) && !has(g.name, f.keyword) && !has(g.content, f.keyword) && !has(g.tag, f.keyword))
				continue;
			if (!empty(f.industry) && !has(industryName(store, g.industryid), f.industry))
				continue;
			if (!empty(f.industryid) && !f.industryid.equals(g.industryid))
				continue;
			if (!empty(f.tag) && !split(g.tag).contains(f.tag))
				continue;
			if (!empty(f.citycode) && !f.citycode.equals(g.citycode))
				continue;
			if (f.isOnline != -1 && g.isonline != f.isOnline)
				continue;
			int status = now < g.start ? 0 : now <= g.end ? 1 : 2;
			if (f.timeType != -1 && status != f.timeType)
				continue;
			list.add("meeting".equals(kind) ? MeetingApi.meetingJson(store, g, viewer) : TribeApi.view(store, g, viewer));
		}
		return list;
	}

	/** Dynamics, newest first, as the app's DynamicBean.TypeHolder; anonymous ones without author. */
	static List<Map<String, Object>> dynamics(Store store, Filter f) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = store.dynamics.size() - 1; i >= 0; i--) {
			Store.Dynamic d = store.dynamics.get(i);
			if (d.deleted != 0)
				continue;
			if (!empty(f.keyword) && !has(d.content, f.keyword) && !has(d.tag, f.keyword))
				continue;
			if (!empty(f.tag) && !split(d.tag).contains(f.tag))
				continue;
			Map<String, Object> v = new LinkedHashMap<String, Object>();
			v.put("id", d.id);
			v.put("type", d.type);
			v.put("isanonymous", d.isanonymous);
			if (d.isanonymous == 0) {
				Store.User u = store.user(d.uid);
				v.put("uid", d.uid);
				if (u != null) {
					v.put("realname", u.realname);
					v.put("headsmall", u.headsmall);
					v.put("company", u.company);
					v.put("post", u.post);
					v.put("bigv", u.bigv);
				}
			}
			v.put("tag", d.tag);
			v.put("createtime", d.createtime);
			Map<String, Object> json = new LinkedHashMap<String, Object>();
			json.put("content", d.content);
			v.put("jsoncontent", json);
			list.add(v);
		}
		return list;
	}

	static List<String> split(String tags) {
		List<String> list = new ArrayList<String>();
		if (tags != null)
			for (String t : tags.split(","))
				if (!t.trim().isEmpty())
					list.add(t.trim());
		return list;
	}

	private static Map<String, Object> holder(String name, Set<String> names) {
		List<Map<String, Object>> detail = new ArrayList<Map<String, Object>>();
		for (String n : names) {
			Map<String, Object> tag = new LinkedHashMap<String, Object>();
			tag.put("name", n);
			detail.add(tag);
		}
		Map<String, Object> h = new LinkedHashMap<String, Object>();
		h.put("name", name);
		h.put("detail", detail);
		return h;
	}

	private static Map<String, Object> industries(Store store, String name) {
		List<Map<String, Object>> detail = new ArrayList<Map<String, Object>>();
		for (Store.Industry ind : store.industries) {
			Map<String, Object> tag = new LinkedHashMap<String, Object>();
			tag.put("id", ind.id);
			tag.put("industryid", ind.id);
			tag.put("name", ind.name);
			detail.add(tag);
		}
		Map<String, Object> h = new LinkedHashMap<String, Object>();
		h.put("name", name);
		h.put("detail", detail);
		return h;
	}
}
