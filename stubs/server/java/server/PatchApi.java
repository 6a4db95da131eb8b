// The backend stand-in's hot-fix patches: getPatch answers the URL of the patch that the server
// holds for the app's version code (Store.patches), or an empty text when it holds none.
package server;

public class PatchApi {

	public static void register(BackendServer s) {
		s.handle("getPatch", req -> {
			String url = req.store.patches.get(req.getInt("versionCode", -1));
			return Reply.ok(url == null ? "" : url);
		});
	}
}
