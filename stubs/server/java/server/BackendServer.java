// The backend stand-in: a small HTTP server on loopback (JDK com.sun.net.httpserver + Gson) that the
// app's DamiInfo talks to. POST /api/<methodName> goes to the handler registered under that name;
// uploaded file parts are served back at GET /files/<name>.
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class BackendServer {

	/** One endpoint: reads the request, answers the envelope (see Reply). */
	public interface Handler {
		Reply handle(Request req) throws Exception;
	}

	/** A parsed request: form fields (text parts too), uploaded files, and the caller. */
	public static class Request {
		public final String method;
		/** The caller's uid, "" when signed out. */
		public final String uid;
		public final Map<String, String> params;
		/** Parameter name -> stored file name of an uploaded part (its URL is also in params). */
		public final Map<String, String> files;
		/** Every value of each parameter, in order (several file parts may share a name). */
		public final Map<String, List<String>> all = new LinkedHashMap<String, List<String>>();
		public final Store store;
		public final BackendServer server;

		Request(String method, Map<String, String> params, Map<String, String> files, BackendServer server) {
			this.method = method;
			this.params = params;
			this.files = files;
			this.server = server;
			this.store = server.store;
			String u = params.get("uid");
			this.uid = u == null ? "" : u;
		}

		/** The parameter, or null when absent. A file part gives its served URL. */
		public String get(String name) {
			return params.get(name);
		}

		/** Every value sent under the name (e.g. one per picture); empty when none. */
		public List<String> list(String name) {
			List<String> l = all.get(name);
			return l == null ? new ArrayList<String>() : l;
		}

		/** The parameter, or "" when absent. */
		public String str(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		public int getInt(String name, int def) {
			String v = params.get(name);
			if (v == null || v.isEmpty() || v.equals("null"))
				return def;
			try {
				return (int) Double.parseDouble(v);
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** True when the parameter is absent, empty or the text "null". */
		public boolean isEmpty(String name) {
			String v = params.get(name);
			return v == null || v.isEmpty() || v.equals("null");
		}

		/** The signed-in caller, or null. */
		public Store.User caller() {
			return store.user(uid);
		}
	}

	private static final Gson GSON = new Gson();

	public final Store store = new Store();
	private final Map<String, Handler> mHandlers = new HashMap<String, Handler>();
	private final AtomicInteger mFileSeq = new AtomicInteger();
	private HttpServer mHttp;
	private ExecutorService mExecutor;
	private Path mFileDir;

	public BackendServer() {
		// each area adds its endpoints here
		AccountApi.register(this);
		IndustryApi.register(this);
		DynamicApi.register(this);
		UserApi.register(this);
		ChatApi.register(this);
		MeetingApi.register(this);
		PayApi.register(this);
		TribeApi.register(this);
		SearchApi.register(this);
		PatchApi.register(this);
	}

	/** Registers (or replaces) the handler of POST /api/<name>. */
	public void handle(String name, Handler handler) {
		mHandlers.put(name, handler);
	}

	/** Starts on 127.0.0.1:port; 0 takes a free port. */
	public synchronized void start(int port) throws IOException {
		mFileDir = Files.createTempDirectory("backend-files");
		mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mHttp.createContext("/api/", this::serveApi);
		mHttp.createContext("/files/", this::serveFile);
		mHttp.createContext("/meeting/past", ex -> MeetingApi.servePastPage(this, ex));
		mHttp.createContext("/protocal.html", AccountApi::serveProtocal);
		mExecutor = Executors.newCachedThreadPool();
		mHttp.setExecutor(mExecutor);
		mHttp.start();
	}

	public int getPort() {
		return mHttp.getAddress().getPort();
	}

	public synchronized void stop() {
		if (mHttp != null) {
			mHttp.stop(0);
			mExecutor.shutdownNow();
			mHttp = null;
		}
	}

	/** http://127.0.0.1:<port>/files/<name> */
	public String fileUrl(String name) {
		return "http://127.0.0.1:" + getPort() + "/files/" + name;
	}

	/** Stores bytes as a served file; returns its URL. */
	public String saveFile(String fileName, byte[] bytes) throws IOException {
		String clean = fileName == null ? "" : fileName.replaceAll("[^A-Za-z0-9._-]", "_");
		return putFile(mFileSeq.incrementAndGet() + "_" + (clean.isEmpty() ? "file" : clean), bytes);
	}

	/** Stores bytes as a served file under exactly this name; returns its URL. */
	public String putFile(String name, byte[] bytes) throws IOException {
		Files.write(mFileDir.resolve(name), bytes);
		return fileUrl(name);
	}

	/** The bytes of a served file, by name or URL; null when unknown. */
	public byte[] readFile(String nameOrUrl) throws IOException {
		String name = nameOrUrl.substring(nameOrUrl.lastIndexOf('/') + 1);
		Path p = mFileDir.resolve(name);
		return Files.isRegularFile(p) ? Files.readAllBytes(p) : null;
	}

	private void serveApi(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/api/".length());
		Reply reply;
		int status = 200;
		try {
			Map<String, String> params = new LinkedHashMap<String, String>();
			Map<String, String> files = new LinkedHashMap<String, String>();
			Map<String, List<String>> all = new LinkedHashMap<String, List<String>>();
			parseForm(ex.getRequestURI().getRawQuery(), params, all);
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase().startsWith("multipart/form-data"))
				parseMultipart(body, type, params, files, all);
			else
				parseForm(new String(body, StandardCharsets.UTF_8), params, all);
			Handler h = mHandlers.get(name);
			if (h == null) {
				System.out.println("backend: no endpoint " + name + " " + params);
				status = 404;
				reply = Reply.fail(404, "unknown method " + name);
			} else {
				Request req = new Request(name, params, files, this);
				req.all.putAll(all);
				// one request at a time touches the store
				synchronized (store) {
					reply = h.handle(req);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			reply = Reply.fail(500, String.valueOf(e));
		}
		byte[] out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private void serveFile(HttpExchange ex) throws IOException {
		byte[] bytes = readFile(ex.getRequestURI().getPath());
		if (bytes == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		String type = URLConnection.guessContentTypeFromName(ex.getRequestURI().getPath());
		ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		ex.sendResponseHeaders(200, bytes.length);
		OutputStream os = ex.getResponseBody();
		os.write(bytes);
		os.close();
	}

	private static void addValue(Map<String, List<String>> all, String name, String value) {
		List<String> l = all.get(name);
		if (l == null)
			all.put(name, l = new ArrayList<String>());
		l.add(value);
	}

	private static void parseForm(String s, Map<String, String> params, Map<String, List<String>> all) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			addValue(all, URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private void parseMultipart(byte[] body, String type, Map<String, String> params, Map<String, String> files,
			Map<String, List<String>> all)
			throws IOException {
		String boundary = null;
		for (String p : type.split(";")) {
			p = p.trim();
			if (p.startsWith("boundary="))
				boundary = p.substring("boundary=".length()).replace("\"", "");
		}
		if (boundary == null)
			return;
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			start += 2; // CRLF after the boundary
			int next = indexOf(body, delim, start);
			if (next < 0)
				break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next)
				break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int dataEnd = next - 2; // CRLF before the next boundary
			byte[] data = new byte[Math.max(0, dataEnd - (headEnd + 4))];
			System.arraycopy(body, headEnd + 4, data, 0, data.length);
			String name = headerParam(head, "name");
			String fileName = headerParam(head, "filename");
			if (name != null) {
				if (fileName != null) {
					String url = saveFile(fileName, data);
					params.put(name, url);
					files.put(name, url.substring(url.lastIndexOf('/') + 1));
					addValue(all, name, url);
				} else {
					params.put(name, new String(data, StandardCharsets.UTF_8));
					addValue(all, name, params.get(name));
				}
			}
			pos = next;
		}
	}

	private static String headerParam(String head, String key) {
		for (String line : head.split("\r\n")) {
			if (!line.toLowerCase().startsWith("content-disposition"))
				continue;
			for (String p : line.split(";")) {
				p = p.trim();
				if (p.startsWith(key + "=")) {
					String v = p.substring(key.length() + 1);
					return v.startsWith("\"") && v.endsWith("\"") && v.length() > 1 ? v.substring(1, v.length() - 1) : v;
				}
			}
		}
		return null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++)
				if (hay[i + j] != needle[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
		return out.toByteArray();
	}
}
