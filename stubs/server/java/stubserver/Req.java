// Stand-in for the app's backend: one request as the handlers see it (query, form-encoded or
// multipart fields, posted files, the caller's token).
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Req {
	public final String path;
	public final Map<String, String> params = new HashMap<>();
	public final List<Part> files = new ArrayList<>();
	/** "http://host:port" as the caller named it (for links the server hands out). */
	public final String base;
	final Db db;

	/** One posted file. */
	public static class Part {
		public String field, filename, mime;
		public byte[] bytes;
	}

	Req(String path, String base, Db db) {
		this.path = path;
		this.base = base;
		this.db = db;
	}

	static Req read(HttpExchange ex, Db db) throws IOException {
		String host = ex.getRequestHeaders().getFirst("Host");
		Req r = new Req(ex.getRequestURI().getPath(), "http://" + (host == null ? "127.0.0.1" : host), db);
		parseForm(ex.getRequestURI().getRawQuery(), r.params);
		byte[] body = StubServer.readAll(ex.getRequestBody());
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (ct != null && ct.toLowerCase().startsWith("multipart/")) {
			int b = ct.indexOf("boundary=");
			String boundary = ct.substring(b + 9).replace("\"", "");
			int semi = boundary.indexOf(';');
			if (semi >= 0) {
				boundary = boundary.substring(0, semi);
			}
			r.parseMultipart(body, boundary.trim());
		} else if (body.length > 0) {
			parseForm(new String(body, StandardCharsets.UTF_8), r.params);
		}
		return r;
	}

	static void parseForm(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(dec(k), dec(v));
		}
	}

	private static String dec(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private void parseMultipart(byte[] body, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int dataStart = headEnd + 4;
			int dataEnd = next - 2; // CRLF before the delimiter
			byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
			System.arraycopy(body, dataStart, data, 0, data.length);
			String name = attr(head, "name");
			String filename = attr(head, "filename");
			if (filename != null) {
				Part p = new Part();
				p.field = name;
				p.filename = filename;
				p.mime = "application/octet-stream";
				for (String line : head.split("\r\n")) {
					if (line.toLowerCase().startsWith("content-type:")) {
						p.mime = line.substring(13).trim();
					}
				}
				p.bytes = data;
				files.add(p);
			} else if (name != null) {
				params.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String attr(String head, String name) {
		String key = " " + name + "=\"";
		int i = head.indexOf(key);
		if (i < 0) {
			key = ";" + name + "=\"";
			i = head.indexOf(key);
		}
		if (i < 0) {
			return null;
		}
		int s = i + key.length();
		int e = head.indexOf('"', s);
		return e < 0 ? null : head.substring(s, e);
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** A field, or null when absent. */
	public String p(String k) {
		return params.get(k);
	}

	/** A field that must be there and non-empty, else the error answer "msg". */
	public String need(String k, String msg) throws ApiError {
		String v = params.get(k);
		if (v == null || v.trim().isEmpty()) {
			throw ApiError.fail(msg);
		}
		return v.trim();
	}

	public int intP(String k, int def) {
		try {
			return Integer.parseInt(params.get(k).trim());
		} catch (Exception e) {
			return def;
		}
	}

	public double dblP(String k, double def) {
		try {
			double d = Double.parseDouble(params.get(k).trim());
			return Double.isNaN(d) ? def : d;
		} catch (Exception e) {
			return def;
		}
	}

	/** The logged-in caller by the "token" field; missing or unknown → the log-in-again answer. */
	public Db.User user() throws ApiError {
		Db.User u = userOrNull();
		if (u == null) {
			throw new ApiError(ApiError.AUTH, "登录已失效，请重新登录");
		}
		return u;
	}

	public Db.User userOrNull() {
		String t = params.get("token");
		return t == null || t.isEmpty() ? null : db.byToken(t);
	}
}
