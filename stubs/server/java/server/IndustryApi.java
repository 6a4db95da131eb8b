// The backend stand-in's industry list (gaps/api.md §4.11): the seeded industries, each with the
// number of users in it.
package server;

public class IndustryApi {

	public static void register(BackendServer s) {
		s.handle("getIndustyList", req -> {
			for (Store.Industry ind : req.store.industries) {
				int n = 0;
				for (Store.User u : req.store.users)
					if (ind.id.equals(u.industryid))
						n++;
				ind.num = n;
			}
			return Reply.list(req.store.industries);
		});
	}
}
