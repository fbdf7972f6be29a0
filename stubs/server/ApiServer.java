// Stand-in for the backend API: a loopback HTTP server answering /api/teacher/index.php and /api/index.php
// (dispatch on m=), serving avatars, the release file and the service-terms page, with state kept in memory.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Serves the app's API from memory on the loopback address: start() loads seed.json and resolve()
 * fills in dates and order figures before the server starts. serve() routes each request by path,
 * and api() merges query, form or multipart parameters and runs Modules under this object's lock,
 * so concurrent requests change the lists one at a time.
 */
public class ApiServer {
	public static final String HOST = "https://www.api-host.example";
	public static final String TERMS_PATH = "/page/520.html";
	static final String TERMS = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>服务条款</title></head><body>"
			+ "<h2>服务条款</h2><p>1. 本应用供驾校教练管理课程、学员与订单使用。</p>"
			+ "<p>2. 教练应如实填写课程与价格信息，按时上课。</p>"
			+ "<p>3. 提现金额以平台核算的余额为准，到账时间以银行为准。</p></body></html>";
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	public int appVersion;
	public String appFile;
	public List<Data.Teacher> teachers = new ArrayList<>();
	public List<Data.Student> students = new ArrayList<>();
	public List<Data.Lesson> lessons = new ArrayList<>();
	public List<Data.Session> sessions = new ArrayList<>();
	public List<Data.Order> orders = new ArrayList<>();
	public List<Data.Feedback> feedback = new ArrayList<>();
	public List<Data.Upload> uploads = new ArrayList<>();
	public List<Data.Withdrawal> withdrawals = new ArrayList<>();
	/** ident_code -> teacher phone */
	public Map<String, String> tokens = new HashMap<>();
	/** phone -> last SMS code issued by m=message */
	public Map<String, String> smsCodes = new HashMap<>();
	transient int nextId = 1000;
	transient HttpServer http;
	transient ExecutorService pool;

	public static ApiServer start(int port) {
		try (Reader r = new InputStreamReader(new FileInputStream("stubs/server/seed.json"), UTF_8)) {
			ApiServer s = GSON.fromJson(r, ApiServer.class);
			s.resolve();
			s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			s.http.createContext("/", s::serve);
			s.pool = Executors.newCachedThreadPool(job -> {
				Thread t = new Thread(job, "api-server");
				t.setDaemon(true);
				return t;
			});
			s.http.setExecutor(s.pool);
			s.http.start();
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void main(String[] args) {
		ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("Stand-in backend listening on " + s.url() + " (/api/teacher/index.php, /api/index.php)");
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public synchronized String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	/** Turns the seed's day offsets into dates around today and derives the order figures. */
	void resolve() {
		LocalDate today = LocalDate.now();
		for (Data.Lesson l : lessons) l.date = today.plusDays(l.day).toString();
		for (Data.Session x : sessions) x.date = today.plusDays(x.day).toString();
		for (Data.Student st : students) if (st.num > 0) st.last_time = today.plusDays(st.day) + " 08:05";
		for (Data.Order o : orders) {
			Data.Session x = session(o.session);
			o.phone = student(o.stid).phone;
			o.times2 = x.times1 > 0 ? o.times1 / x.times1 * x.times2 : 0;
			o.money = o.times1 * x.price;
			o.book_time = x.date + " " + x.start_time;
		}
		for (Data.Teacher t : teachers) {
			tokens.put(t.ident_code, t.phone);
			for (int i = 0; i < t.salary.size(); i++) t.salary.get(i).date = String.format("%d-%02d", today.getYear(), i + 1);
			for (Data.Comment c : t.comments) c.add_time = today.plusDays(c.day) + " 10:00:00";
		}
	}

	Data.Teacher teacher(String phone) {
		for (Data.Teacher t : teachers) if (t.phone.equals(phone)) return t;
		return null;
	}

	Data.Student student(String id) {
		for (Data.Student s : students) if (s.id.equals(id)) return s;
		return null;
	}

	Data.Session session(String id) {
		for (Data.Session x : sessions) if (x.id.equals(id)) return x;
		return null;
	}

	static String pic(String name) {
		return name == null || name.isEmpty() ? "" : HOST + "/uploads/" + name;
	}

	void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), type = "text/plain; charset=utf-8";
		byte[] out;
		int code = 200;
		try {
			if (path.equals("/api/teacher/index.php") || path.equals("/api/index.php")) {
				out = api(ex).getBytes(UTF_8);
				type = "application/json; charset=utf-8";
			} else if (path.startsWith("/uploads/") && path.endsWith(".png")) {
				// Any name under /uploads/ that ends in .png gets an avatar drawn from a hash of
				// its path, not a stored image; files sent to m=bug are kept in uploads but never
				// served back.
				out = png(path);
				type = "image/png";
			} else if (path.equals("/download/" + appFile)) {
				// The reply carries the Android package content type, but its body is only one
				// line of text naming the version, not an installable package.
				out = ("Stand-in release file, version " + appVersion + "\n").getBytes(UTF_8);
				type = "application/vnd.android.package-archive";
			} else if (path.equals(TERMS_PATH)) {
				out = TERMS.getBytes(UTF_8);
				type = "text/html; charset=utf-8";
			} else {
				code = 404;
				out = "not found".getBytes(UTF_8);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			code = 500;
			out = String.valueOf(e).getBytes(UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	String api(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		form(ex.getRequestURI().getRawQuery(), p);
		byte[] body = ex.getRequestBody().readAllBytes();
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		Data.Upload file = null;
		if (ct != null && ct.startsWith("multipart/")) file = multipart(body, ct, p);
		else form(new String(body, UTF_8), p);
		String m = p.getOrDefault("m", ""), json;
		synchronized (this) {
			json = GSON.toJson(new Modules(this, m, p).run(file));
		}
		System.out.println("[api] m=" + m + " -> " + (json.length() > 300 ? json.substring(0, 300) + "..." : json));
		return json;
	}

	static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
			p.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8));
		}
	}

	static Data.Upload multipart(byte[] body, String ct, Map<String, String> p) {
		String b = "--" + ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
		Data.Upload up = null;
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote(b))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) continue;
			String head = part.substring(0, h), data = part.substring(h + 4);
			if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
			String name = attr(head, "name"), fileName = attr(head, "filename");
			if (fileName == null) {
				p.put(name, new String(data.getBytes(ISO_8859_1), UTF_8));
			} else {
				up = new Data.Upload();
				up.name = new String(fileName.getBytes(ISO_8859_1), UTF_8);
				up.bytes = data.getBytes(ISO_8859_1);
			}
		}
		return up;
	}

	static String attr(String head, String key) {
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	/** A 64x64 avatar: a light figure on a background coloured after the file name. */
	static byte[] png(String name) {
		int c = name.hashCode(), w = 64;
		byte[] bg = {(byte) (60 + (c & 127)), (byte) (60 + (c >> 8 & 127)), (byte) (60 + (c >> 16 & 127))};
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < w; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				boolean fig = (x - 32) * (x - 32) + (y - 24) * (y - 24) < 144 || (y > 40 && Math.abs(x - 32) < y - 22);
				for (byte v : bg) raw.write(fig ? 240 : v);
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			raw.writeTo(d);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		out.writeBytes(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put((byte) 8).put((byte) 2).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(ISO_8859_1));
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(type.getBytes(ISO_8859_1));
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
