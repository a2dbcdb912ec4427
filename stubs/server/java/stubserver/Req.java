package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One request to the stand-in server: its params (query string, form body and multipart text
 * parts), its uploaded files, and the caller (member null = guest) and community.
 */
public class Req {

	public final StubServer s;
	public final String method;
	public final String path;
	/** Every param by name (the last value wins). */
	public final Map<String, String> params = new LinkedHashMap<String, String>();
	/** Uploaded file parts by field name, already kept by the server (see StubServer.keep). */
	public final Map<String, JSONObject> files = new LinkedHashMap<String, JSONObject>();
	/** The signed-in member, or null for a guest. */
	public JSONObject member;
	/** The member's miid, 0 for a guest. */
	public int miid;
	/** The caller's community: the ciid param when it names one, else the member's; 0 when none. */
	public int ciid;
	private final List<Object[]> parts = new ArrayList<Object[]>();

	Req(StubServer s, String method, String path) {
		this.s = s;
		this.method = method;
		this.path = path;
	}

	/** The param, or null. */
	public String p(String name) {
		return params.get(name);
	}

	/** The param, or def when absent or empty. */
	public String p(String name, String def) {
		String v = params.get(name);
		return StubServer.empty(v) ? def : v;
	}

	/** The param as an int, or def when absent or not a number. */
	public int i(String name, int def) {
		try {
			return Integer.parseInt(params.get(name).trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** The param as a long, or def when absent or not a number. */
	public long l(String name, long def) {
		try {
			return Long.parseLong(params.get(name).trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** The uploaded file of that field (record: id, imgid, url, pic, picThumbnail, type, image, time), or null. */
	public JSONObject file(String name) {
		return files.get(name);
	}

	/** The caller's community record, or null. */
	public JSONObject community() {
		return s.community(ciid);
	}

	/** The shop serving the caller's community, or null. */
	public JSONObject shop() {
		JSONObject c = community();
		return c == null ? null : s.shop(c.getIntValue("shopId"));
	}

	/** Adds the params of an urlencoded text (query string or form body). */
	void form(String text) {
		if (text == null) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(StubServer.decode(k), StubServer.decode(v));
		}
	}

	/** Splits a multipart/form-data body: text parts become params, file parts wait for storeFiles. */
	void multipart(byte[] body, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF after the delimiter
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, delim, start);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int dataEnd = next - 2; // CRLF before the next delimiter
			byte[] data = new byte[Math.max(0, dataEnd - (headEnd + 4))];
			System.arraycopy(body, headEnd + 4, data, 0, data.length);
			String name = attr(head, "name");
			String filename = attr(head, "filename");
			String type = "application/octet-stream";
			for (String line : head.split("\r\n")) {
				if (line.toLowerCase().startsWith("content-type:")) {
					type = line.substring(13).trim();
				}
			}
			if (filename == null) {
				params.put(name, new String(data, StandardCharsets.UTF_8));
			} else {
				parts.add(new Object[] { name, filename, type, data });
			}
			pos = next;
		}
	}

	/** Keeps the file parts as uploads (after the identity check, so they carry the member). */
	void storeFiles() {
		for (Object[] p : parts) {
			files.put((String) p[0], s.keep((String) p[0], (String) p[1], (String) p[2], (byte[]) p[3], miid));
		}
	}

	private static String attr(String head, String name) {
		String key = "; " + name + "=\"";
		int i = head.indexOf(key);
		if (i < 0) {
			return null;
		}
		int start = i + key.length();
		return head.substring(start, head.indexOf('"', start));
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
