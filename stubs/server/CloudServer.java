/*
 * Replacement of the app's server (m.xiangce.baidu.com, m.photo-service.example,
 * xiangce.baidu.com and the peers the app calls) for the start harness and the tests. It listens
 * on 127.0.0.1:80 (http) and 127.0.0.1:443 (https), routes by path whatever the host, keeps its
 * data in memory (Data) and answers in the envelope {err_code, err_msg, data} the app parses.
 * Hosts are pointed here by -Djdk.net.hosts.file (src/test/resources/hosts); https clients trust
 * src/test/resources/server/keystore.p12 through -Djavax.net.ssl.trustStore.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public final class CloudServer {
	static final String HOST = "http://m.xiangce.baidu.com";
	static final Charset UTF8 = Charset.forName("UTF-8");
	static final String KEYSTORE = "src/test/resources/server/keystore.p12";
	private static final Map<String, Route> ROUTES = new HashMap<String, Route>();
	private static HttpServer http;
	private static HttpsServer https;
	private static volatile boolean down;

	private CloudServer() {
	}

	/** One endpoint: it returns the envelope's data, a Raw answer, or throws Fail. */
	interface Api {
		Object call(Req r) throws Exception;
	}

	private static final class Route {
		final boolean token;
		final Api api;

		Route(boolean token, Api api) {
			this.token = token;
			this.api = api;
		}
	}

	/** An error answer: err_code and err_msg, and data where the caller reads some. */
	static final class Fail extends RuntimeException {
		final int code;
		final JSONObject data;

		Fail(int code, String msg) {
			this(code, msg, new JSONObject());
		}

		Fail(int code, String msg, JSONObject data) {
			super(msg);
			this.code = code;
			this.data = data;
		}
	}

	/** An answer outside the envelope (images, pages, other services' formats). */
	static final class Raw {
		final int status;
		final String type;
		final byte[] body;
		String location;

		Raw(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		Raw(String json) {
			this(200, "application/json; charset=utf-8", json.getBytes(UTF8));
		}
	}

	/** A parsed request: query, form and multipart values, the caller and the data. */
	static final class Req {
		final String path;
		final Map<String, String> params = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();
		final Map<String, String> fileNames = new HashMap<String, String>();
		final Data data = Data.cur;
		byte[] body = new byte[0];
		String token, host = "", auth;
		Data.User user;

		Req(String path) {
			this.path = path;
		}

		String s(String k) {
			String v = params.get(k);
			return v == null ? "" : v;
		}

		String need(String k) {
			String v = s(k).trim();
			if (v.isEmpty()) {
				throw new Fail(104, "missing " + k);
			}
			return v;
		}

		int i(String k, int def) {
			try {
				return Integer.parseInt(s(k).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		double dbl(String k) {
			try {
				return Double.parseDouble(s(k).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		List<String> ids(String k) {
			List<String> l = new ArrayList<String>();
			String v = s(k).trim();
			if (v.startsWith("[")) {
				try {
					JSONArray a = new JSONArray(v);
					for (int i = 0; i < a.length(); i++) {
						l.add(a.getString(i));
					}
				} catch (JSONException e) {
					throw new Fail(104, "bad " + k);
				}
			} else if (!v.isEmpty()) {
				for (String x : v.split(",")) {
					l.add(x.trim());
				}
			}
			return l;
		}
	}

	static void on(String path, Api api) {
		ROUTES.put(path, new Route(true, api));
	}

	static void open(String path, Api api) {
		ROUTES.put(path, new Route(false, api));
	}

	/** Binds port 80 and 443 once, on 127.0.0.1 or the loopback address in -Dserver.address; later calls do nothing. */
	public static synchronized void start() {
		if (http != null) {
			return;
		}
		System.setProperty("java.awt.headless", "true");
		AccountApi.register();
		AlbumApi.register();
		GroupApi.register();
		SquareApi.register();
		SocialApi.register();
		LocationApi.register();
		try {
			ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "cloud-server");
					t.setDaemon(true);
					return t;
				}
			});
			HttpHandler h = new HttpHandler() {
				public void handle(HttpExchange ex) throws IOException {
					serve(ex);
				}
			};
			HttpsServer s = HttpsServer.create(new InetSocketAddress(System.getProperty("server.address", "127.0.0.1"), 443), 50);
			s.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			HttpServer p = HttpServer.create(new InetSocketAddress(System.getProperty("server.address", "127.0.0.1"), 80), 50);
			for (HttpServer one : new HttpServer[] {p, s}) {
				one.createContext("/", h);
				one.setExecutor(pool);
				one.start();
			}
			http = p;
			https = s;
		} catch (Exception e) {
			throw new IllegalStateException("server replacement failed to start", e);
		}
	}

	/** Drops all data (users, albums, pictures, groups, ...); the server answers again. */
	public static void reset() {
		Data.cur = new Data();
		down = false;
	}

	/** While down, every request is answered 503, as when the server can't be reached. */
	public static void setDown(boolean isDown) {
		down = isDown;
	}

	private static SSLContext sslContext() throws Exception {
		char[] pw = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		String path = System.getProperty("server.keystore", KEYSTORE);
		InputStream in = new java.io.File(path).exists() ? new FileInputStream(path)
				: CloudServer.class.getResourceAsStream("/server/keystore.p12");
		if (in == null) {
			throw new java.io.FileNotFoundException(path + " (set -Dserver.keystore)");
		}
		try {
			ks.load(in, pw);
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private static void serve(HttpExchange ex) throws IOException {
		Raw out = new Raw(503, "text/plain", "server down".getBytes(UTF8));
		try {
			Req r = parse(ex);
			synchronized (CloudServer.class) {
				out = down ? out : dispatch(r);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			out = new Raw(500, "text/plain", String.valueOf(t).getBytes(UTF8));
		}
		ex.getResponseHeaders().set("Content-Type", out.type);
		if (out.location != null) {
			ex.getResponseHeaders().set("Location", out.location);
		}
		ex.sendResponseHeaders(out.status, out.body.length == 0 ? -1 : out.body.length);
		OutputStream os = ex.getResponseBody();
		os.write(out.body);
		os.close();
	}

	/** A web page whose body is the HTML given. */
	static Raw page(int status, String body) {
		return new Raw(status, "text/html; charset=utf-8", ("<html><body>" + body + "</body></html>").getBytes(UTF8));
	}

	private static Raw dispatch(Req r) throws Exception {
		Route rt = ROUTES.get(r.path);
		if (rt == null) {
			int slash = r.path.indexOf('/', 1);
			rt = slash < 0 ? null : ROUTES.get(r.path.substring(0, slash + 1));
		}
		if (rt == null) {
			return new Raw(404, "text/plain", ("no such path " + r.path).getBytes(UTF8));
		}
		String uid = r.token == null ? null : r.data.tokens.get(r.token);
		r.user = uid == null ? null : r.data.users.get(uid);
		JSONObject env = new JSONObject();
		try {
			if (rt.token && r.user == null) {
				throw new Fail(101, "not logged in");
			}
			Object data = rt.api.call(r);
			if (data instanceof Raw) {
				return (Raw) data;
			}
			env.put("err_code", 0).put("err_msg", "").put("data", data == null ? new JSONObject() : data);
		} catch (Fail f) {
			env.put("err_code", f.code).put("err_msg", f.getMessage()).put("data", f.data);
		} catch (SocialApi.Refused f) {
			JSONObject e = new JSONObject().put("request", r.path).put("error_code", f.status).put("error", f.getMessage());
			return new Raw(f.status, "application/json; charset=utf-8", e.toString().getBytes(UTF8));
		}
		return new Raw(env.toString());
	}

	private static Req parse(HttpExchange ex) throws IOException {
		Req r = new Req(ex.getRequestURI().getPath());
		form(r, ex.getRequestURI().getRawQuery());
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			bo.write(buf, 0, n);
		}
		byte[] body = bo.toByteArray();
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct == null ? "" : ct);
		if (ct != null && ct.startsWith("multipart/") && m.find()) {
			multipart(r, body, m.group(1));
		} else if (ct == null || ct.contains("x-www-form-urlencoded")) {
			form(r, new String(body, UTF8));
		} else {
			r.body = body;
		}
		r.token = r.params.get("bduss");
		String host = ex.getRequestHeaders().getFirst("Host");
		r.host = host == null ? "" : host.replaceAll(":\\d+$", "");
		r.auth = ex.getRequestHeaders().getFirst("Authorization");
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		Matcher c = Pattern.compile("(?:^|;)\\s*BDUSS=([^;]*)").matcher(cookie == null ? "" : cookie);
		if ((r.token == null || r.token.isEmpty()) && c.find()) {
			r.token = c.group(1).trim();
		}
		return r;
	}

	private static void form(Req r, String s) throws IOException {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int eq = kv.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8");
			r.params.put(k, eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
		}
	}

	private static void multipart(Req r, byte[] b, String boundary) {
		byte[] delim = ("\r\n--" + boundary).getBytes(UTF8);
		byte[] first = ("--" + boundary).getBytes(UTF8);
		int pos = indexOf(b, first, 0);
		while (pos >= 0) {
			int start = pos + first.length;
			if (start + 1 >= b.length || (b[start] == '-' && b[start + 1] == '-')) {
				break;
			}
			int hdrEnd = indexOf(b, "\r\n\r\n".getBytes(UTF8), start);
			int next = indexOf(b, delim, hdrEnd + 4);
			if (hdrEnd < 0 || next < 0) {
				break;
			}
			String hdr = new String(b, start, hdrEnd - start, UTF8);
			byte[] val = java.util.Arrays.copyOfRange(b, hdrEnd + 4, next);
			Matcher name = Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(hdr);
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(hdr);
			if (name.find()) {
				if (file.find()) {
					r.files.put(name.group(1), val);
					r.fileNames.put(name.group(1), file.group(1));
				} else {
					r.params.put(name.group(1), new String(val, UTF8));
				}
			}
			pos = next + 2;
		}
	}

	private static int indexOf(byte[] b, byte[] x, int from) {
		outer: for (int i = Math.max(0, from); i <= b.length - x.length; i++) {
			for (int j = 0; j < x.length; j++) {
				if (b[i + j] != x[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** One stream page from stream_start (an offset) and stream_size; stream_next is null at the end. */
	static <T> List<T> stream(Req r, List<T> all, JSONObject out) throws JSONException {
		int size = r.i("stream_size", 20) > 0 ? r.i("stream_size", 20) : 20;
		int start = Math.min(all.size(), Math.max(0, r.i("stream_start", 0)));
		int end = Math.min(all.size(), start + size);
		out.put("stream_next", end < all.size() ? String.valueOf(end) : JSONObject.NULL);
		return all.subList(start, end);
	}

	/** One page of a 0-based page/size list, with page, page_size, total_num and total_page. */
	static <T> List<T> page(Req r, List<T> all, JSONObject out) throws JSONException {
		int size = r.i("size", 20) > 0 ? r.i("size", 20) : 20;
		int page = Math.max(0, r.i("page", 0));
		out.put("page", page).put("page_size", size).put("total_num", all.size())
				.put("total_page", (all.size() + size - 1) / size);
		return all.subList(Math.min(all.size(), page * size), Math.min(all.size(), page * size + size));
	}

	// ---- seeding helpers for the tests and the start harness ----

	/** Registers an account (or signs in an existing one with the same password) and returns its BDUSS. */
	public static synchronized String createUser(String name, String password) {
		Data d = Data.cur;
		Data.User u = d.userByName(name);
		if (u == null) {
			u = d.newUser(name, password);
		} else if (!u.password.equals(password)) {
			throw new IllegalArgumentException("user exists with another password: " + name);
		}
		return d.login(u);
	}

	/** The user id behind a BDUSS, or null. */
	public static synchronized String userId(String bduss) {
		return Data.cur.tokens.get(bduss);
	}

	/** Stores a picture for the user as upload-picture does; albumId null means the mobile album. Returns its id. */
	public static synchronized String addPicture(String bduss, String albumId, String fileName, byte[] bytes,
			int permission) {
		Data d = Data.cur;
		Data.User u = d.users.get(d.tokens.get(bduss));
		Data.Pic p = d.newPic(u.id, bytes, fileName);
		p.album = albumId == null ? u.mobileAlbum : albumId;
		p.permission = permission;
		return p.id;
	}

	/** Makes an album for the user as add-album does (permission 1 public, 0 private). Returns its id. */
	public static synchronized String addAlbum(String bduss, String name, int permission) {
		Data d = Data.cur;
		return d.newAlbum(d.tokens.get(bduss), name, permission, false).id;
	}

	/** An album's name, permission and number of pictures ("name/permission/count"), or null when it is gone. */
	public static synchronized String album(String albumId) {
		Data.Album a = Data.cur.albums.get(albumId);
		return a == null ? null : a.name + "/" + a.permission + "/" + AlbumApi.inAlbum(Data.cur, albumId).size();
	}

	/** Sets the total quota in bytes. */
	public static synchronized void setQuota(String bduss, long bytes) {
		Data d = Data.cur;
		d.users.get(d.tokens.get(bduss)).quota = bytes;
	}

	/** Places a stored picture (pictures otherwise take the position of their EXIF GPS tags). */
	public static synchronized void setLocation(String pictureId, double lon, double lat) {
		Data.Pic p = Data.cur.pics.get(pictureId);
		p.lon = lon;
		p.lat = lat;
	}

	/** The last SMS code the server sent to a phone number (registration or prize check), or null. */
	public static synchronized String lastSmsCode(String phone) {
		return Data.cur.smsCodes.get(phone);
	}

	/** The words the phone's user says next: the speech service stand-in answers the next speech with them. */
	public static synchronized void say(String words) {
		Data.cur.speech.add(words);
	}

	/** The text of the newest captcha image the sign-in endpoints handed out, or null. */
	public static synchronized String lastCaptcha() {
		return Data.cur.lastCaptcha;
	}

	/** Queues a system notice for every checked-in device (get-notification: m = text, t = type). */
	public static synchronized void postNotice(String text, int type) {
		Data.cur.notices.add(Data.obj("m", text, "t", type));
	}

	/** Publishes an app release that check-version offers to older versions; the APK is served from its app_url. */
	public static synchronized void publishVersion(String version, String description, boolean force, byte[] apk) {
		Data d = Data.cur;
		String name = "/apk/gallery-" + version + ".apk";
		d.files.put(name, apk);
		d.versions.add(Data.obj("version", version, "description", description, "app_url", HOST + name,
				"notice", description, "force_update", force ? 1 : 0));
	}

	/** Adds count prizes of a type (1 = goods sent by post, 2 = coupon) to a lottery activity. */
	public static synchronized void addPrize(int activityId, int type, String name, int count) {
		Data d = Data.cur;
		List<int[]> l = d.prizes.get(activityId);
		if (l == null) {
			d.prizes.put(activityId, l = new ArrayList<int[]>());
		}
		int id = l.size() + 1;
		l.add(new int[] {id, type, count});
		d.prizeNames.put(activityId * 1000 + id, name);
	}

	/** Adds a campaign banner for the ad list (ann/list.php) until endTime (seconds); images are served here. */
	public static synchronized void addCampaign(byte[] smallImg, byte[] bigImg, long endTime, String wapUri,
			String webUri, String buttonWord) {
		Data d = Data.cur;
		String id = d.id();
		d.files.put("/ad/" + id + "_small.png", smallImg);
		d.files.put("/ad/" + id + "_big.png", bigImg);
		d.campaigns.add(Data.obj("small_img_uri", HOST + "/ad/" + id + "_small.png", "big_img_uri",
				HOST + "/ad/" + id + "_big.png", "end_time", endTime, "wap_uri", wapUri, "web_uri", webUri,
				"button_word", buttonWord, "sys_type", 0, "app_type", 0, "language", 0));
	}

	/** The postal details stored for drawn prizes (misapi/service/record), in draw order. */
	public static synchronized List<String> prizeRecords() {
		List<String> l = new ArrayList<String>();
		for (Data.Draw dr : Data.cur.draws.values()) {
			if (dr.address != null) {
				l.add(dr.address);
			}
		}
		return l;
	}

	/** E-mail addresses left for an award (add-user-award), as "userId address", oldest first. */
	public static synchronized List<String> awardEmails() {
		return new ArrayList<String>(Data.cur.awardEmails);
	}

	/** Feedback sent through add-feedback, as "user: content (contact)", oldest first. */
	public static synchronized List<String> feedback() {
		return new ArrayList<String>(Data.cur.feedback);
	}

	/** What the statistics endpoints stored (v.gif queries, upload-log bodies), oldest first. */
	public static synchronized List<String> statsLog() {
		return new ArrayList<String>(Data.cur.stats);
	}

	/** Creates a group owned by the user as add-group does; returns its id. */
	public static synchronized String createGroup(String bduss, String name, boolean allowInvite,
			boolean allowUpload) {
		Data d = Data.cur;
		Data.Group g = new Data.Group();
		g.id = d.id();
		g.name = name;
		g.owner = d.tokens.get(bduss);
		g.allowInvite = allowInvite ? 1 : 0;
		g.allowUpload = allowUpload ? 1 : 0;
		g.time = System.currentTimeMillis();
		g.members.put(g.owner, 1);
		g.seen.put(g.owner, g.time);
		d.groups.put(g.id, g);
		return g.id;
	}

	/** Puts the user into a group with an identity (0 member, 1 and 2 managers). */
	public static synchronized void addMember(String groupId, String bduss, int identity) {
		Data d = Data.cur;
		Data.Group g = d.groups.get(groupId);
		g.members.put(d.tokens.get(bduss), identity);
		g.seen.put(d.tokens.get(bduss), System.currentTimeMillis());
	}

	/** Publishes a post of the user's pictures in a group, as add-post, the uploads and publish-post do; returns its id. */
	public static synchronized String addPost(String bduss, String groupId, String title, byte[]... pictures) {
		Data d = Data.cur;
		Data.Post post = new Data.Post();
		post.id = d.id();
		post.group = groupId;
		post.user = d.tokens.get(bduss);
		post.batch = String.valueOf(1 + Data.RND.nextInt(1 << 30));
		post.title = title;
		post.published = true;
		post.time = System.currentTimeMillis() + d.posts.size();
		d.posts.put(post.id, post);
		for (int i = 0; i < pictures.length; i++) {
			Data.Pic p = d.newPic(post.user, pictures[i], "p" + i + ".jpg");
			p.group = groupId;
			p.post = post.id;
			p.index = i;
		}
		return post.id;
	}

	/** The members of a group with their identities, by user name; empty for a group that does not exist. */
	public static synchronized Map<String, Integer> groupMembers(String groupId) {
		Data d = Data.cur;
		Map<String, Integer> m = new java.util.LinkedHashMap<String, Integer>();
		Data.Group g = d.groups.get(groupId);
		for (Map.Entry<String, Integer> e : g == null ? new HashMap<String, Integer>().entrySet() : g.members.entrySet()) {
			m.put(d.users.get(e.getKey()).name, e.getValue());
		}
		return m;
	}

	/** The titles of a group's published posts, newest first, with their picture counts ("title:n"). */
	public static synchronized List<String> groupPosts(String groupId) {
		Data d = Data.cur;
		List<Data.Post> l = new ArrayList<Data.Post>();
		for (Data.Post p : d.posts.values()) {
			if (p.group.equals(groupId) && p.published) {
				l.add(p);
			}
		}
		java.util.Collections.sort(l, (x, y) -> Long.compare(y.time, x.time));
		List<String> out = new ArrayList<String>();
		for (Data.Post p : l) {
			out.add(p.title + ":" + GroupApi.groupPics(d, groupId, p.id).size());
		}
		return out;
	}

	/** The ids of the groups, oldest first, with their names and allow-invite/allow-upload ("id:name:1:0"). */
	public static synchronized List<String> groups() {
		List<String> out = new ArrayList<String>();
		for (Data.Group g : Data.cur.groups.values()) {
			out.add(g.id + ":" + g.name + ":" + g.allowInvite + ":" + g.allowUpload);
		}
		return out;
	}

	/** Asks to join a group as apply-join-group does when the group does not let members in at once. */
	public static synchronized void applyToJoin(String bduss, String groupId, String text) {
		Data d = Data.cur;
		Data.Group g = d.groups.get(groupId);
		Data.User u = d.users.get(d.tokens.get(bduss));
		g.applies.put(u.id, d.msg(g.owner, GroupApi.JOIN_REQUEST, "user_id", u.id, "user_name", u.name, "group_id",
				g.id, "group_name", g.name, "group_cover_pic_url", "", "apply_content", text, "apply_status", 0));
	}

	/** How many pictures each of the user's albums holds, by album name. */
	public static synchronized Map<String, Integer> albumPictures(String bduss) {
		Data d = Data.cur;
		Map<String, Integer> m = new java.util.TreeMap<String, Integer>();
		for (Data.Album a : d.albums.values()) {
			if (a.owner.equals(d.tokens.get(bduss))) {
				m.put(a.name, d.list(p -> a.id.equals(p.album)).size());
			}
		}
		return m;
	}

	/** The replies on a post or a group picture, oldest first ("user:content", "user>replied user:content"). */
	public static synchronized List<String> replies(String postOrPictureId) {
		Data d = Data.cur;
		List<String> out = new ArrayList<String>();
		for (Data.Reply rep : d.replies.values()) {
			if (rep.target.equals(postOrPictureId)) {
				Data.User to = rep.replied == null ? null : d.users.get(rep.replied);
				out.add(d.users.get(rep.user).name + (to == null ? "" : ">" + to.name) + ":" + rep.content);
			}
		}
		return out;
	}

	/** The invitation codes a group has handed out. */
	public static synchronized List<String> inviteCodes(String groupId) {
		return new ArrayList<String>(Data.cur.groups.get(groupId).invites.keySet());
	}
}
