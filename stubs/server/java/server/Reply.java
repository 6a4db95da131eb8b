// The backend stand-in's answer envelope:
// {"state":{"code":0,"msg":"..."},"data":...,"pageInfo":{"hasMore":0|1,"total":n,"pageCount":n}}
// (Gson leaves out null members: no pageInfo means the last page.)
package server;

import java.util.ArrayList;
import java.util.List;

public class Reply {

	public static class State {
		public int code;
		public String msg;
		/** Only the dynamic lists send it. */
		public Integer newalertcount;
	}

	public static class PageInfo {
		public int hasMore;
		public int total;
		public int pageCount;
	}

	public State state = new State();
	public Object data;
	public PageInfo pageInfo;

	public static Reply ok(Object data) {
		return ok(data, "");
	}

	public static Reply ok(Object data, String msg) {
		Reply r = new Reply();
		r.state.msg = msg;
		r.data = data;
		return r;
	}

	public static Reply fail(int code, String msg) {
		Reply r = new Reply();
		r.state.code = code;
		r.state.msg = msg;
		return r;
	}

	/** Page `page` (from 1) of `all`, `size` a page. */
	public static Reply page(List<?> all, int page, int size) {
		if (page < 1)
			page = 1;
		Reply r = ok(slice(all, page, size));
		r.pageInfo = new PageInfo();
		r.pageInfo.total = all.size();
		r.pageInfo.pageCount = size <= 0 ? 1 : Math.max(1, (all.size() + size - 1) / size);
		r.pageInfo.hasMore = page < r.pageInfo.pageCount ? 1 : 0;
		return r;
	}

	/** The whole list as one page. */
	public static Reply list(List<?> all) {
		return page(all, 1, 0);
	}

	public static <T> List<T> slice(List<T> all, int page, int size) {
		if (size <= 0)
			return new ArrayList<T>(all);
		int from = Math.min(all.size(), (Math.max(1, page) - 1) * size);
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
	}
}
