// Stand-in for the app's backend: a small HTTP server (JDK com.sun.net.httpserver + Gson) that
// answers the app's /mkm/api/** and …/index.php/{v5,shop}/** calls by path, whatever the host,
// and keeps in memory (Db) what the app sends.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The stand-in server. {@link #start(int)} binds 127.0.0.1 (0 = any free port); {@link #db()} is
 * the state it holds, which tests may read and seed.
 */
public class StubServer {

	/** Answers one call: returns the "data" part, or throws {@link ApiError}. */
	public interface Handler {
		Object handle(Req r) throws Exception;
	}

	/** A success answer with extra top-level keys beside status/msg/data (e.g. shop's "totalval"). */
	public static class Answer {
		final Object data;
		final Map<String, Object> extra;

		public Answer(Object data, Map<String, Object> extra) {
			this.data = data;
			this.extra = extra;
		}
	}

	/** A success answer with the message the app shows. */
	static Answer said(Object data, String msg) {
		return new Answer(data, Collections.<String, Object>singletonMap("msg", msg));
	}

	/** Route key → handler; keys are "api/…" (the path after /mkm/api/), "v5/…" and "shop/…". */
	final Map<String, Handler> routes = new HashMap<>();
	private final Db db;
	private HttpServer http;
	private ExecutorService pool;
	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	public StubServer() {
		this(new Db());
	}

	public StubServer(Db db) {
		this.db = db;
		AccountApi.register(this);
		MapApi.register(this);
		StorehouseApi.register(this);
		SocialApi.register(this);
		MediaApi.register(this);
		MallApi.register(this);
		ShopApi.register(this);
	}

	void route(String key, Handler h) {
		routes.put(key, h);
	}

	public Db db() {
		return db;
	}

	/** Starts a server with fresh state from seed.json on 127.0.0.1:port (0 = any free port). */
	public static StubServer start(int port) throws IOException {
		StubServer s = new StubServer();
		s.listen(port);
		return s;
	}

	public void listen(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
			pool.shutdownNow();
			http = null;
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8155;
		StubServer s = start(port);
		System.out.println(s.url());
	}

	/** The route key of a path, or null: "/x/mkm/api/a/b" → "api/a/b", "…/index.php/v5/a" → "v5/a". */
	static String key(String path) {
		int i = path.indexOf("/index.php/");
		if (i >= 0) {
			return path.substring(i + "/index.php/".length());
		}
		i = path.lastIndexOf("/api/");
		if (i >= 0) {
			return "api/" + path.substring(i + "/api/".length());
		}
		return null;
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Req r = Req.read(ex, db);
			if (path.contains("/singlePage/") || path.contains("/share/page")) {
				page(ex, path);
				return;
			}
			String k = key(path);
			if ("api/common/download".equals(k)) {
				download(ex, r.p("id"));
				return;
			}
			Handler h = k == null ? null : routes.get(k);
			boolean v5 = k != null && (k.startsWith("v5/") || k.startsWith("shop/"));
			if (h == null) {
				send(ex, 404, shape(k, v5, "1", "no such endpoint: " + path, null));
				return;
			}
			Object data;
			try {
				synchronized (db) {
					data = h.handle(r);
				}
			} catch (ApiError e) {
				send(ex, 200, shape(k, v5, e.code(k), e.getMessage(), e.data));
				return;
			}
			send(ex, 200, shape(k, v5, null, "", data));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "{\"errorCode\":\"1\",\"errorMsg\":\"" + String.valueOf(e).replace("\"", "'") + "\"}");
		}
	}

	/** The answer in the route's shape; code null = success. */
	static String shape(String key, boolean v5, String code, String msg, Object data) {
		Map<String, Object> m = new LinkedHashMap<>();
		Map<String, Object> extra = null;
		if (data instanceof Answer) {
			extra = ((Answer) data).extra;
			data = ((Answer) data).data;
		}
		if (v5) {
			m.put("status", code == null ? "200" : code);
			m.put("msg", msg);
			m.put("data", data);
		} else {
			m.put("errorCode", code == null ? "0" : code);
			m.put("errorMsg", msg);
			m.put("data", data);
		}
		if (extra != null) {
			m.putAll(extra);
		}
		return GSON.toJson(m);
	}

	private void download(HttpExchange ex, String id) throws IOException {
		Db.FileRec f;
		synchronized (db) {
			f = id == null ? null : db.file(id);
		}
		if (f == null) {
			byte[] b = ("no file " + id).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/plain");
			ex.sendResponseHeaders(404, b.length);
			try (OutputStream o = ex.getResponseBody()) {
				o.write(b);
			}
			return;
		}
		ex.getResponseHeaders().set("Content-Type", f.mime);
		ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + f.name + "\"");
		ex.sendResponseHeaders(200, f.bytes.length == 0 ? -1 : f.bytes.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(f.bytes);
		}
	}

	/** The plain web pages the app opens (agreement, about, share links). */
	private void page(HttpExchange ex, String path) throws IOException {
		String q = ex.getRequestURI().getQuery();
		String html = "<html><head><meta charset=\"utf-8\"></head><body><p>" + path.replace("<", "")
				+ (q == null ? "" : "?" + q.replace("<", "")) + "</p></body></html>";
		byte[] b = html.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		ex.sendResponseHeaders(200, b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}

	private static void send(HttpExchange ex, int status, String json) throws IOException {
		byte[] b = json.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bo.write(buf, 0, n);
		}
		return bo.toByteArray();
	}
}
