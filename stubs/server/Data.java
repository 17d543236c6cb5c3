/*
 * Replacement of the app's server for the start harness and the tests: the in-memory data
 * (users, albums, pictures, groups, posts, replies, messages, devices, sessions) and the JSON
 * forms the app's response classes read. CloudServer.reset() swaps in a fresh instance.
 */
package server;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

final class Data {
	static volatile Data cur = new Data();
	static final SecureRandom RND = new SecureRandom();

	long seq = 1000;
	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, String> tokens = new HashMap<String, String>();
	final Map<String, Album> albums = new LinkedHashMap<String, Album>();
	final Map<String, Pic> pics = new LinkedHashMap<String, Pic>();
	final Map<String, Group> groups = new LinkedHashMap<String, Group>();
	final Map<String, Post> posts = new LinkedHashMap<String, Post>();
	final Map<String, Reply> replies = new LinkedHashMap<String, Reply>();
	final List<Msg> msgs = new ArrayList<Msg>();
	final Map<String, String> smsCodes = new HashMap<String, String>();
	final Map<String, Long> smsTimes = new HashMap<String, Long>();
	final Map<String, String> captchas = new HashMap<String, String>();
	String lastCaptcha;
	final Map<String, byte[]> scaled = new HashMap<String, byte[]>();
	final Map<String, Long> hashes = new HashMap<String, Long>();
	final Map<String, String> tagIds = new LinkedHashMap<String, String>();
	final Map<String, List<Double>> starScores = new HashMap<String, List<Double>>();
	final Map<String, Integer> devices = new HashMap<String, Integer>();
	final List<JSONObject> notices = new ArrayList<JSONObject>();
	final List<CheckIn> checkIns = new ArrayList<CheckIn>();
	final Map<String, Session> sessions = new HashMap<String, Session>();
	final List<String> stats = new ArrayList<String>();
	final List<JSONObject> versions = new ArrayList<JSONObject>();
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	final Map<String, List<String>> shareSets = new HashMap<String, List<String>>();
	final List<JSONObject> campaigns = new ArrayList<JSONObject>();
	final Map<Integer, List<int[]>> prizes = new HashMap<Integer, List<int[]>>();
	final Map<Integer, String> prizeNames = new HashMap<Integer, String>();
	final Map<String, Draw> draws = new LinkedHashMap<String, Draw>();
	/** What the host's user says next, oldest first: the speech service stand-in's answers. */
	final List<String> speech = new ArrayList<String>();
	final List<String> awardEmails = new ArrayList<String>();
	final SocialApi.Store social = new SocialApi.Store();
	final List<String> feedback = new ArrayList<String>();
	final LocationApi.Store places = new LocationApi.Store();
	String statsSupport = "1", statsDays = "7";

	static final class User {
		String id, name, password, phone = "", bdstoken, mobileAlbum, receiveAlbum;
		long quota = 5L << 30;
		int failures;
		boolean expanded;
	}

	static final class Album {
		String id, owner, name;
		int permission;
		boolean system;
		long time;
	}

	static final class Pic {
		String id, owner, album, group, post, key, md5, name, source, desc = "";
		byte[] bytes;
		int width, height, permission, index;
		long time;
		double lon = Double.NaN, lat = Double.NaN;
		final Set<String> likes = new HashSet<String>();
	}

	static final class Group {
		String id, name, owner;
		int allowInvite, allowUpload;
		long time;
		final Map<String, Integer> members = new LinkedHashMap<String, Integer>();
		final Map<String, int[]> invites = new HashMap<String, int[]>();
		final Map<String, Msg> applies = new HashMap<String, Msg>();
		final Map<String, Long> seen = new HashMap<String, Long>();
	}

	static final class Post {
		String id, group, user, batch, title = "";
		long time;
		boolean published;
	}

	static final class Reply {
		String id, target, user, content, replied;
		boolean onPost;
		long time;
	}

	static final class Msg {
		String id, to;
		int type;
		boolean read;
		long time;
		final JSONObject fields = new JSONObject();
	}

	static final class CheckIn {
		String user, sid, partner;
		long time;
		double lon, lat;
		List<String> pics = new ArrayList<String>();
	}

	static final class Session {
		String sid, a, b;
		long time;
		final Map<String, String> written = new HashMap<String, String>();
		final Map<String, List<String>> shared = new HashMap<String, List<String>>();
	}

	static final class Draw {
		String user, sign, mobile, code, coupon, address;
		int activity, prize;
		long codeTime;
		boolean verified;
	}

	String id() {
		return String.valueOf(++seq);
	}

	static String hex(int bytes) {
		byte[] b = new byte[bytes];
		RND.nextBytes(b);
		return hex(b);
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	static String md5(byte[] b) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(b));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < kv.length; i += 2) {
				o.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return o;
	}

	User newUser(String name, String password) {
		User u = new User();
		u.id = id();
		u.name = name;
		u.password = password;
		users.put(u.id, u);
		u.mobileAlbum = newAlbum(u.id, "Mobile album", 0, true).id;
		u.receiveAlbum = newAlbum(u.id, "Received", 0, true).id;
		return u;
	}

	User userByName(String name) {
		for (User u : users.values()) {
			if (u.name.equals(name) || u.phone.equals(name)) {
				return u;
			}
		}
		return null;
	}

	String login(User u) {
		String t = hex(24);
		tokens.put(t, u.id);
		u.bdstoken = hex(16);
		return t;
	}

	Album newAlbum(String owner, String name, int permission, boolean system) {
		Album a = new Album();
		a.id = id();
		a.owner = owner;
		a.name = name;
		a.permission = permission;
		a.system = system;
		a.time = System.currentTimeMillis();
		albums.put(a.id, a);
		return a;
	}

	long used(String uid) {
		long n = 0;
		for (Pic p : pics.values()) {
			if (uid.equals(p.owner) && p.album != null) {
				n += p.bytes.length;
			}
		}
		return n;
	}

	/** Pictures matching the filter, newest first. */
	List<Pic> list(PicFilter f) {
		List<Pic> l = new ArrayList<Pic>();
		for (Pic p : pics.values()) {
			if (f.ok(p)) {
				l.add(0, p);
			}
		}
		return l;
	}

	interface PicFilter {
		boolean ok(Pic p);
	}

	Pic newPic(String owner, byte[] bytes, String name) {
		Pic p = new Pic();
		p.id = id();
		p.owner = owner;
		p.key = hex(8);
		p.bytes = bytes;
		p.name = name == null ? "picture.jpg" : name;
		p.md5 = md5(bytes);
		p.time = System.currentTimeMillis();
		int[] wh = Images.size(bytes);
		p.width = wh[0];
		p.height = wh[1];
		double[] g = Images.gps(bytes);
		if (g != null) {
			p.lon = g[0];
			p.lat = g[1];
		}
		pics.put(p.id, p);
		return p;
	}

	Pic copy(Pic src, String owner) {
		Pic p = new Pic();
		p.id = id();
		p.owner = owner;
		p.key = hex(8);
		p.bytes = src.bytes;
		p.name = src.name;
		p.md5 = src.md5;
		p.width = src.width;
		p.height = src.height;
		p.lon = src.lon;
		p.lat = src.lat;
		p.desc = src.desc;
		p.source = src.source;
		p.time = System.currentTimeMillis();
		pics.put(p.id, p);
		return p;
	}

	static String url(Pic p, String size) {
		String ext = "raw".equals(size) && p.name.lastIndexOf('.') > 0
				? p.name.substring(p.name.lastIndexOf('.')) : ".jpg";
		return CloudServer.HOST + "/img/" + p.id + "_" + p.key + "_" + size + ext;
	}

	static String shareUrl(Pic p) {
		return CloudServer.HOST + "/share/" + p.id + "_" + p.key;
	}

	/** The picture record of the album, group and face answers. */
	JSONObject picJson(Pic p) {
		Album a = p.album == null ? null : albums.get(p.album);
		int replyNum = 0;
		for (Reply r : replies.values()) {
			if (!r.onPost && r.target.equals(p.id)) {
				replyNum++;
			}
		}
		return obj("picture_id", p.id, "permission", p.permission, "picture_raw_url", url(p, "raw"),
				"picture_url", obj("small", url(p, "small"), "middle", url(p, "middle"), "big", url(p, "big")),
				"picture_share_url", shareUrl(p), "picture_width", p.width, "picture_height", p.height,
				"user_id", p.owner, "album_id", p.album, "album_name", a == null ? "" : a.name,
				"picture_desc", p.desc, "upload_time", p.time / 1000, "reply_num", replyNum);
	}

	String cover(final String albumId, final boolean publicOnly) {
		for (Pic p : list(p -> albumId.equals(p.album) && (!publicOnly || p.permission == 1))) {
			return url(p, "small");
		}
		return "";
	}

	Msg msg(String to, int type, Object... kv) {
		Msg m = new Msg();
		m.id = id();
		m.to = to;
		m.type = type;
		m.time = now();
		try {
			for (int i = 0; i < kv.length; i += 2) {
				m.fields.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		msgs.add(m);
		return m;
	}
}
