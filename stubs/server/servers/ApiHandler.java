/*
 * Replacement for the app's HTTP servers, for runs and tests only (never part of the app): the app server
 * (api.appserver.example registration), the upload server (api.upload-host.example token, self upload,
 * post-back, and a third-party upload endpoint), the photo pages and feedback (api.photo-voice.example) and
 * the weather service (m.weather.com.cn). One handler for all hosts, dispatched by path; StubServers keeps
 * what it stores.
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

class ApiHandler implements HttpHandler {
	private static final String HOST = "http://api.photo-voice.example";
	private static final String THIRD_PARTY_URL = "http://api.upload-host.example/third-upload";
	/** The city numbers of res/raw/db_weather: number, city, weather, temperature */
	private static final String[][] CITIES = { { "101010100", "北京", "晴", "28℃~16℃" },
			{ "101020100", "上海", "多云", "26℃~19℃" }, { "101280101", "广州", "阵雨", "31℃~24℃" },
			{ "101280601", "深圳", "多云", "30℃~25℃" }, { "101210101", "杭州", "小雨", "24℃~17℃" } };
	private static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String host = ex.getRequestHeaders().getFirst("Host");
		byte[] body = ex.getRequestBody().readAllBytes();
		StubServers.REQUESTS.add(ex.getRequestMethod() + " " + host + path);
		try {
			if (StubServers.FAILING.get()) {
				send(ex, 500, "text/plain", new byte[0]);
			} else if (path.equals("/!static-record")) {
				JSONObject in = new JSONObject(utf8(body));
				String imei = in.getString("imei");
				String uid = StubServers.IMEIS.computeIfAbsent(imei,
						k -> String.valueOf(100000 + StubServers.SEQ.incrementAndGet()));
				sendJson(ex, success(new JSONObject().put("uid", uid)
						.put("version", in.optString("version", "1.0"))));
			} else if (path.equals("/!av-youpai-api")) {
				JSONObject out = new JSONObject().put("code", "success");
				if (StubServers.THIRD_PARTY.get()) {
					out.put("self", 0).put("message",
							new JSONArray().put(upload("image", "photo")).put(upload("file", "voice")));
				} else {
					out.put("self", 1);
				}
				sendJson(ex, out);
			} else if (path.equals("/third-upload")) {
				Map<String, Part> p = parts(ex, body);
				sendJson(ex, new JSONObject().put("bucket", p.get("bucket").text()).put("url", save(p.get("file"))));
			} else if (path.equals("/!av-youpai-uploadself")) {
				Map<String, Part> p = parts(ex, body);
				record(ex, "self", save(p.get("pic")), save(p.get("audio")), p.get("json").text());
			} else if (path.equals("/!av-youpai-upload")) {
				JSONObject in = new JSONObject(utf8(body));
				record(ex, "thirdparty", in.optString("pic"), in.optString("audio"), in.toString());
			} else if (path.equals("/!av-feedback")) {
				Map<String, Part> p = parts(ex, body);
				Map<String, String> fb = new HashMap<String, String>();
				fb.put("json", p.get("json").text());
				fb.put("imei", new JSONObject(fb.get("json")).optString("imei"));
				fb.put("audio", save(p.get("audio")));
				StubServers.FEEDBACKS.add(fb);
				sendJson(ex, new JSONObject().put("code", "success"));
			} else if (path.startsWith("/f/") && StubServers.FILES.containsKey(path)) {
				send(ex, 200, "application/octet-stream", StubServers.FILES.get(path));
			} else if (path.startsWith("/p/") && page(path.substring(3)) != null) {
				Map<String, String> r = page(path.substring(3));
				send(ex, 200, "text/html; charset=utf-8", ("<html><body><img src=\"" + r.get("pic")
						+ "\"><br><audio controls src=\"" + r.get("audio") + "\"></audio></body></html>")
						.getBytes(StandardCharsets.UTF_8));
			} else if (host != null && host.startsWith("m.weather.com.cn") && weather(path) != null) {
				send(ex, 200, "text/html; charset=utf-8", weather(path).toString().getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain", new byte[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** One upload description as HttpMultipartPost.uploadfile(JSONObject) reads it. */
	private static JSONObject upload(String type, String bucket) throws Exception {
		return new JSONObject().put("self", 0).put("url", THIRD_PARTY_URL)
				.put("data", new JSONObject().put("bucket", bucket).toString()).put("result", new JSONObject())
				.put("return", new JSONObject().put("url", "url")).put("filename", "file").put("type", type);
	}

	private static void record(HttpExchange ex, String mode, String pic, String audio, String json) throws Exception {
		Map<String, String> r = new HashMap<String, String>();
		r.put("id", String.valueOf(StubServers.SEQ.incrementAndGet()));
		r.put("mode", mode);
		r.put("pic", pic);
		r.put("audio", audio);
		r.put("json", json);
		r.put("imei", new JSONObject(json).optString("imei"));
		r.put("url", HOST + "/p/" + r.get("id"));
		StubServers.RECORDS.add(r);
		sendJson(ex, success(new JSONObject().put("id", r.get("id")).put("url", r.get("url")).put("pic", pic)));
	}

	private static Map<String, String> page(String id) {
		for (Map<String, String> r : StubServers.RECORDS)
			if (r.get("id").equals(id))
				return r;
		return null;
	}

	private static JSONObject weather(String path) throws Exception {
		Matcher m = Pattern.compile("/data/(\\d+)\\.html").matcher(path);
		// Only the five city numbers in CITIES get an answer, with one day's weather1 and temp1,
		// unlike the public weather service, which also gives later days' fields.
		for (String[] c : CITIES) {
			if (m.matches() && c[0].equals(m.group(1))) {
				Calendar now = Calendar.getInstance();
				String date = now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月"
						+ now.get(Calendar.DAY_OF_MONTH) + "日";
				return new JSONObject().put("weatherinfo", new JSONObject().put("city", c[1]).put("cityid", c[0])
						.put("date_y", date).put("week", WEEK[now.get(Calendar.DAY_OF_WEEK) - 1])
						.put("weather1", c[2]).put("temp1", c[3]));
			}
		}
		return null;
	}

	/** Stores an uploaded file and gives its url on this server. */
	private static String save(Part p) {
		String ext = p.filename != null && p.filename.lastIndexOf('.') >= 0
				? p.filename.substring(p.filename.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "") : "";
		String path = "/f/" + StubServers.SEQ.incrementAndGet() + ext;
		StubServers.FILES.put(path, p.data);
		return HOST + path;
	}

	private static JSONObject success(JSONObject message) throws Exception {
		return new JSONObject().put("code", "success").put("message", message);
	}

	static class Part {
		String filename;
		byte[] data;

		String text() {
			return utf8(data);
		}
	}

	/** Splits a multipart/form-data body into its parts by name. */
	private static Map<String, Part> parts(HttpExchange ex, byte[] body) {
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ex.getRequestHeaders().getFirst("Content-Type"));
		b.find();
		byte[] delim = ("--" + b.group(1).trim()).getBytes(StandardCharsets.ISO_8859_1);
		byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		Map<String, Part> parts = new HashMap<String, Part>();
		int pos = indexOf(body, delim, 0);
		while (pos >= 0 && pos + delim.length + 2 <= body.length && body[pos + delim.length] != '-') {
			int start = pos + delim.length + 2; // after the delimiter's CRLF
			int next = indexOf(body, delim, start);
			int headEnd = indexOf(body, crlf2, start);
			if (next < 0 || headEnd < 0)
				break;
			String head = utf8(Arrays.copyOfRange(body, start, headEnd));
			Part p = new Part();
			p.filename = param(head, "filename");
			p.data = Arrays.copyOfRange(body, headEnd + 4, next - 2); // the CRLF before the delimiter
			parts.put(param(head, "name"), p);
			pos = next;
		}
		return parts;
	}

	private static String param(String head, String key) {
		Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static String utf8(byte[] b) {
		return new String(b, StandardCharsets.UTF_8);
	}

	private static void sendJson(HttpExchange ex, JSONObject o) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}
}
