/*
 * Replacement of the social networks' APIs the share module (cn.garrilix.motu.share) and the
 * com.iw.cloud.conn connectors call: OAuth 1.0 sign-in (request token, the authorize page a
 * browser opens, access token), Sina Weibo v1 (api.t.sina.com.cn), QQ Weibo (open.t.qq.com) and
 * Twitter (api.twitter.com) statuses with pictures, friends, timelines and comments, and the
 * default Weibo topics (get-weibo-topics), Tieba's share page (wapp.baidu.com/f/q/share), and Renren's REST calls and Kaixin's calls (statuses,
 * photos, link shares, friends, feeds and comments), and Facebook's REST photos.upload. The network is told by the request's Host. Accounts are
 * seeded with addAccount; what is posted is kept and listed by posts(). The Renren and Facebook SDKs sign in with a
 * request token without a callback: once approved on the authorize page, it is the account's session.
 */
package server;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps every account, token, session, status and stored picture in an in-memory Store and answers
 * each registered path from it, mostly as JSON. Statuses and comments share one list; a comment is
 * a Status whose target holds the id of the status it answers, and top-level statuses have target
 * 0. Sign-in runs in a fixed order: requestToken issues a token, authorize binds it to an account
 * and a verifier, and accessToken swaps it for an access token. After that, who resolves the
 * caller on each API call.
 */
public final class SocialApi {
	static final int MAX_TEXT = 140;

	private SocialApi() {
	}

	static final class Store {
		final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
		final Map<String, Token> tokens = new HashMap<String, Token>();
		final List<Status> statuses = new ArrayList<Status>();
		final JSONArray topics = new JSONArray();
		final Map<String, String> apps = new HashMap<String, String>();
		final Map<String, String> sessions = new HashMap<String, String>();
		final List<JSONObject> tieba = new ArrayList<JSONObject>();
	}

	static final class Account {
		String net, id, name, password;
		final List<String> friends = new ArrayList<String>();
	}

	static final class Token {
		String net, key, secret, callback, verifier, account;
		boolean access;
	}

	static final class Status {
		long id, target, time;
		String net, account, text, lat, lon, pic, link;
	}

	// ---- seeding and reading helpers for the tests and the start harness ----

	/** Adds an account on a network (sina, qq, twitter, renren, kaixin, facebook) following the named accounts. */
	public static synchronized void addAccount(String net, String name, String password, String... friends) {
		Store st = Data.cur.social;
		Account a = new Account();
		a.net = net;
		a.id = String.valueOf(Data.cur.seq++);
		a.name = name;
		a.password = password;
		for (String f : friends) {
			a.friends.add(f);
		}
		st.accounts.put(net + ":" + name, a);
	}

	/** What an account posted on a network, oldest first (statuses and comments, as the API shows them, in JSON). */
	public static synchronized List<String> posts(String net, String name) throws Exception {
		List<String> l = new ArrayList<String>();
		for (Status s : Data.cur.social.statuses) {
			if (s.net.equals(net) && s.account.equals(name)) {
				l.add(json(Data.cur.social, s).toString());
			}
		}
		return l;
	}

	/** The posts made through Tieba's share page, oldest first (JSON: user, title, pictures, link). */
	public static synchronized List<String> tiebaPosts() {
		List<String> l = new ArrayList<String>();
		for (JSONObject o : Data.cur.social.tieba) {
			l.add(o.toString());
		}
		return l;
	}

	/** Registers an app's API key and secret on a network (Renren signs each call with it). */
	public static synchronized void addApp(String net, String apiKey, String secret) {
		Data.cur.social.apps.put(net + ":" + apiKey, secret);
	}

	/** Adds a Weibo topic offered from..to (seconds); a default one is put into the text. */
	public static synchronized void addTopic(String name, long from, long to, boolean isDefault) throws Exception {
		Data.cur.social.topics.put(Data.obj("name", name, "from", from, "to", to, "is_default", isDefault ? 1 : 0));
	}

	// ---- the endpoints ----

	static void register() {
		CloudServer.open("/mobileapp/get-weibo-topics", r -> r.data.social.topics);
		// Tieba's share page, which the app's preview posts to: a signed-in user's pictures and
		// album link become a post, and the page shows it
		CloudServer.open("/f/q/share", r -> {
			if (r.user == null) {
				return form(403, "please sign in");
			}
			JSONObject post = Data.obj("user", r.user.name, "title", r.s("ti"), "pictures", r.s("imgurl"), "link", r.s("xcurl"));
			r.data.social.tieba.add(post);
			return CloudServer.page(200, post.toString());
		});
		CloudServer.open("/social/", r -> {
			byte[] b = r.data.files.get(r.path);
			return b == null ? form(404, "") : new CloudServer.Raw(200, "image/jpeg", b);
		});
		for (String p : new String[] {"/oauth/request_token", "/cgi-bin/request_token"}) {
			CloudServer.open(p, SocialApi::requestToken);
		}
		for (String p : new String[] {"/oauth/authorize", "/cgi-bin/authorize"}) {
			CloudServer.open(p, SocialApi::authorize);
		}
		for (String p : new String[] {"/oauth/access_token", "/cgi-bin/access_token"}) {
			CloudServer.open(p, SocialApi::accessToken);
		}
		for (String p : new String[] {"/account/verify_credentials.json", "/1.1/account/verify_credentials.json"}) {
			CloudServer.open(p, r -> ok(user(r.data.social, who(r))));
		}
		CloudServer.open("/users/show.json", r -> {
			who(r);
			Account a = byIdOrName(r, net(r), r.s("user_id") + r.s("id") + r.s("screen_name"));
			return ok(user(r.data.social, a));
		});
		for (String p : new String[] {"/statuses/update.json", "/statuses/upload.json", "/1.1/statuses/update.json",
				"/1.1/statuses/update_with_media.json", "/api/t/add", "/api/t/add_pic"}) {
			CloudServer.open(p, SocialApi::update);
		}
		CloudServer.open("/statuses/friends.json", r -> {
			Account a = who(r);
			int count = r.i("count", 20) > 0 ? r.i("count", 20) : 20;
			int start = Math.max(0, r.i("cursor", 0));
			JSONArray users = new JSONArray();
			for (int i = start; i < Math.min(a.friends.size(), start + count); i++) {
				Account f = r.data.social.accounts.get(a.net + ":" + a.friends.get(i));
				users.put(f != null ? user(r.data.social, f) : Data.obj("id", 0, "screen_name", a.friends.get(i),
						"name", a.friends.get(i), "profile_image_url", ""));
			}
			int next = start + count < a.friends.size() ? start + count : 0;
			return ok(Data.obj("users", users, "next_cursor", next, "previous_cursor", start));
		});
		CloudServer.open("/statuses/friends_timeline.json", r -> {
			Account a = who(r);
			JSONArray out = new JSONArray();
			List<Status> all = r.data.social.statuses;
			for (int i = all.size() - 1; i >= 0 && out.length() < r.i("count", 20); i--) {
				Status s = all.get(i);
				boolean since = r.s("since_id").isEmpty() || s.id > Long.parseLong(r.s("since_id"));
				boolean max = r.s("max_id").isEmpty() || s.id <= Long.parseLong(r.s("max_id"));
				if (since && max && s.target == 0 && s.net.equals(a.net)
						&& (s.account.equals(a.name) || a.friends.contains(s.account))) {
					out.put(json(r.data.social, s));
				}
			}
			return ok(out);
		});
		CloudServer.open("/statuses/comments.json", r -> {
			who(r);
			Status target = status(r, r.s("id"));
			List<Status> all = new ArrayList<Status>();
			for (Status s : r.data.social.statuses) {
				if (s.target == target.id) {
					all.add(s);
				}
			}
			int count = r.i("count", 20) > 0 ? r.i("count", 20) : 20;
			int from = (Math.max(1, r.i("page", 1)) - 1) * count;
			JSONArray out = new JSONArray();
			for (int i = from; i < Math.min(all.size(), from + count); i++) {
				out.put(json(r.data.social, all.get(i)));
			}
			return ok(out);
		});
		CloudServer.open("/statuses/comment.json", r -> {
			Account a = who(r);
			Status target = status(r, r.s("id"));
			Status c = add(r, a, r.s("comment"));
			c.target = target.id;
			return ok(json(r.data.social, c));
		});
		CloudServer.open("/statuses/counts.json", r -> {
			who(r);
			JSONArray out = new JSONArray();
			for (String id : r.ids("ids")) {
				Status s = status(r, id);
				int n = 0;
				for (Status c : r.data.social.statuses) {
					n += c.target == s.id ? 1 : 0;
				}
				out.put(Data.obj("id", s.id, "comments", n, "rt", 0));
			}
			return ok(out);
		});
		CloudServer.open("/CL.do", r -> {
			if (renrenApp(r) != null) {
				return renrenApp(r);
			}
			Account a = r.data.social.accounts.get("renren:" + r.s("user"));
			if (a == null || !md5(a.password).equals(r.s("password"))) {
				return ok(Data.obj("error_code", 1001, "error_msg", "wrong user name or password"));
			}
			String key = Data.hex(16);
			r.data.social.sessions.put(key, a.name);
			return ok(Data.obj("uid", Long.parseLong(a.id), "session_key", key));
		});
		CloudServer.open("/restserver.do", SocialApi::renren);
		// Facebook's REST calls, for the account of access_token
		CloudServer.open("/restserver.php", r -> {
			String name = r.data.social.sessions.get(r.s("access_token"));
			Account a = name == null ? null : r.data.social.accounts.get("facebook:" + name);
			if (a == null) {
				return ok(Data.obj("error_code", 190, "error_msg", "Invalid OAuth access token"));
			} else if (r.s("method").equals("users.getLoggedInUser")) {
				return ok(a.id);
			} else if (!r.s("method").equals("photos.upload") || r.files.get("picture") == null) {
				return ok(Data.obj("error_code", 100, "error_msg", "unknown method or no photo"));
			}
			Status s = add(r, a, r.s("caption").isEmpty() ? " " : r.s("caption"));
			s.pic = "/social/pic/" + s.id + ".jpg";
			r.data.files.put(s.pic, r.files.get("picture"));
			return ok(Data.obj("pid", s.id, "aid", 1, "owner", Long.parseLong(a.id)));
		});
		CloudServer.open("/login/login.php", r -> {
			Account a = r.data.social.accounts.get("kaixin:" + r.s("email"));
			if (a == null || !md5(a.password).equals(r.s("password"))) {
				return ok(Data.obj("ret", 0, "msg", "wrong email or password"));
			}
			String key = Data.hex(16);
			r.data.social.sessions.put(key, a.name);
			return ok(Data.obj("ret", 1, "uid", Long.parseLong(a.id), "verify", key));
		});
		for (String p : new String[] {"/friend/getuserinfos.php", "/friend/friendlist.php", "/record/post.php",
				"/photo/post_pc.php", "/home/get_news2.php", "/comment/app.php", "/comment/post.php"}) {
			CloudServer.open(p, SocialApi::kaixin);
		}
		CloudServer.open("/api/user/info", r -> {
			Account a = who(r);
			return ok(Data.obj("ret", 0, "msg", "ok", "data", Data.obj("name", a.name, "nick", a.name)));
		});
	}

	/** The network a request is for, from its host. */
	static String net(CloudServer.Req r) {
		for (String n : new String[] {"sina", "qq", "twitter", "renren", "kaixin", "facebook"}) {
			if (r.host.contains(n)) {
				return n;
			}
		}
		return "sina";
	}

	/** The OAuth parameters, from the Authorization header (signpost) or the query and form (QQ). */
	static Map<String, String> oauth(CloudServer.Req r) throws Exception {
		Map<String, String> o = new HashMap<String, String>();
		for (Map.Entry<String, String> e : r.params.entrySet()) {
			if (e.getKey().startsWith("oauth_")) {
				o.put(e.getKey(), e.getValue());
			}
		}
		if (r.auth != null && r.auth.startsWith("OAuth ")) {
			Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(r.auth);
			while (m.find()) {
				o.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
			}
		}
		return o;
	}

	private static CloudServer.Raw form(int status, String body) {
		return new CloudServer.Raw(status, "text/plain; charset=utf-8", body.getBytes(CloudServer.UTF8));
	}

	/** Checks the consumer key and the clock (ten minutes either way), as OAuth 1.0 servers do. */
	private static CloudServer.Raw refuse(Map<String, String> o) {
		if (o.get("oauth_consumer_key") == null || o.get("oauth_consumer_key").isEmpty()) {
			return form(401, "oauth_problem=consumer_key_unknown");
		}
		long ts;
		try {
			ts = Long.parseLong(o.get("oauth_timestamp"));
		} catch (Exception e) {
			return form(400, "oauth_problem=parameter_absent&oauth_parameters_absent=oauth_timestamp");
		}
		if (Math.abs(System.currentTimeMillis() / 1000 - ts) > 600) {
			return form(401, "oauth_problem=timestamp_refused");
		}
		return null;
	}

	private static Object requestToken(CloudServer.Req r) throws Exception {
		Map<String, String> o = oauth(r);
		CloudServer.Raw no = refuse(o);
		if (no != null) {
			return no;
		}
		Token t = new Token();
		t.net = net(r);
		t.key = Data.hex(16);
		t.secret = Data.hex(16);
		t.callback = o.get("oauth_callback");
		r.data.social.tokens.put(t.key, t);
		return form(200, "oauth_token=" + t.key + "&oauth_token_secret=" + t.secret + "&oauth_callback_confirmed=true");
	}

	/**
	 * The page a browser opens: a sign-in form for the request token; sent with the account
	 * (userId, passwd) it approves the token and redirects to the callback with the verifier.
	 */
	private static Object authorize(CloudServer.Req r) throws Exception {
		Token t = r.data.social.tokens.get(r.s("oauth_token"));
		if (t == null || t.access) {
			return page(400, "unknown or used request token");
		}
		if (r.s("userId").isEmpty()) {
			return page(200, "sign in to " + t.net + " to let the app post for you");
		}
		Account a = r.data.social.accounts.get(t.net + ":" + r.s("userId"));
		if (a == null || !a.password.equals(r.s("passwd"))) {
			return page(401, "wrong account or password");
		}
		t.account = a.name;
		t.verifier = String.valueOf(100000 + Data.RND.nextInt(900000));
		if (t.callback == null) {
			r.data.social.sessions.put(t.key, a.name);
			return page(200, "signed in: go back to the app");
		}
		String cb = t.callback;
		CloudServer.Raw out = page(302, "approved: " + t.verifier);
		out.location = cb + (cb.contains("?") ? "&" : "?") + "oauth_token=" + t.key + "&oauth_verifier=" + t.verifier;
		return out;
	}

	private static CloudServer.Raw page(int status, String msg) throws Exception {
		return CloudServer.page(status, "<p>" + msg + "</p><form method=\"post\"><input name=\"userId\"/>"
				+ "<input name=\"passwd\" type=\"password\"/><input type=\"submit\"/></form>");
	}

	/**
	 * The verifier is compared, but the request token's secret is not, since no signature is
	 * checked. The request token is removed before the access token is stored, so a second
	 * exchange with the same verifier gets token_rejected.
	 */
	private static Object accessToken(CloudServer.Req r) throws Exception {
		Map<String, String> o = oauth(r);
		CloudServer.Raw no = refuse(o);
		if (no != null) {
			return no;
		}
		Token t = r.data.social.tokens.get(o.get("oauth_token"));
		if (t == null || t.access || t.account == null || !t.verifier.equals(o.get("oauth_verifier"))) {
			return form(401, "oauth_problem=token_rejected");
		}
		r.data.social.tokens.remove(t.key);
		Token a = new Token();
		a.net = t.net;
		a.key = Data.hex(16);
		a.secret = Data.hex(16);
		a.account = t.account;
		a.access = true;
		r.data.social.tokens.put(a.key, a);
		Account acc = r.data.social.accounts.get(a.net + ":" + a.account);
		return form(200, "oauth_token=" + a.key + "&oauth_token_secret=" + a.secret + "&user_id=" + acc.id
				+ "&screen_name=" + URLEncoder.encode(acc.name, "UTF-8"));
	}

	/** An API error in Sina's form, {request, error_code, error}, with the same HTTP status. */
	static final class Refused extends RuntimeException {
		final int status;

		Refused(int status, String msg) {
			super(msg);
			this.status = status;
		}
	}

	private static Object ok(Object json) {
		return new CloudServer.Raw(json.toString());
	}

	/** The caller's account: an OAuth access token of this network, or Basic user:password. */
	static Account who(CloudServer.Req r) throws Exception {
		String net = net(r);
		Token t = r.data.social.tokens.get(oauth(r).get("oauth_token"));
		if (t != null && t.access && t.net.equals(net)) {
			return r.data.social.accounts.get(net + ":" + t.account);
		}
		if (r.auth != null && r.auth.startsWith("Basic ")) {
			String up = new String(java.util.Base64.getDecoder().decode(r.auth.substring(6).trim()), CloudServer.UTF8);
			int c = up.indexOf(':');
			Account a = r.data.social.accounts.get(net + ":" + up.substring(0, Math.max(0, c)));
			if (a == null || !a.password.equals(up.substring(c + 1))) {
				throw new Refused(403, "40302:Error: auth faild!");
			}
			return a;
		}
		throw new Refused(401, "40109:Error: token is not valid!");
	}

	private static Account byIdOrName(CloudServer.Req r, String net, String key) {
		for (Account a : r.data.social.accounts.values()) {
			if (a.net.equals(net) && (a.id.equals(key) || a.name.equals(key))) {
				return a;
			}
		}
		throw new Refused(400, "20003:Error: target user does not exists!");
	}

	private static Status status(CloudServer.Req r, String id) {
		for (Status s : r.data.social.statuses) {
			if (String.valueOf(s.id).equals(id)) {
				return s;
			}
		}
		throw new Refused(400, "20101:Error: target weibo does not exist!");
	}

	private static Status add(CloudServer.Req r, Account a, String text) {
		if (text.trim().isEmpty()) {
			throw new Refused(400, "40013:Error: content is null!");
		}
		if (text.codePointCount(0, text.length()) > MAX_TEXT) {
			throw new Refused(400, "40012:Error: content is too long!");
		}
		Status s = new Status();
		s.id = r.data.seq++;
		s.net = a.net;
		s.account = a.name;
		s.text = text;
		s.time = System.currentTimeMillis();
		r.data.social.statuses.add(s);
		return s;
	}

	/** A status, with a picture when one is sent (pic, media[] or the QQ pic part). */
	private static Object update(CloudServer.Req r) throws Exception {
		Account a = who(r);
		boolean qq = r.path.startsWith("/api/");
		String text = qq ? r.s("content") : r.s("status");
		for (Status s : r.data.social.statuses) {
			if (s.target == 0 && s.account.equals(a.name) && s.net.equals(a.net) && s.text.equals(text)) {
				if (a.net.equals("twitter")) {
					return new CloudServer.Raw(403, "application/json", "{\"errors\":[{\"code\":187,\"message\":\"Status is a duplicate.\"}]}".getBytes(CloudServer.UTF8));
				}
				throw new Refused(400, "40025:Error: repeated weibo text!");
			}
		}
		Status s = add(r, a, text);
		s.lat = r.params.get("lat");
		s.lon = r.params.get("long");
		for (String part : new String[] {"pic", "media[]"}) {
			byte[] b = r.files.get(part);
			if (b != null) {
				s.pic = "/social/pic/" + s.id + ".jpg";
				r.data.files.put(s.pic, b);
			}
		}
		if (r.path.contains("upload") || r.path.contains("_pic") || r.path.contains("media")) {
			if (s.pic == null) {
				r.data.social.statuses.remove(s);
				throw new Refused(400, "40045:Error: not support picture type!");
			}
		}
		if (qq) {
			return ok(Data.obj("ret", 0, "msg", "ok", "errcode", 0, "data", Data.obj("id", s.id, "time", s.time / 1000)));
		}
		return ok(json(r.data.social, s));
	}

	/** Checks the call's api_key and its sig: the MD5 of the sorted k=v pairs and the app's secret. */
	private static Object renrenApp(CloudServer.Req r) throws Exception {
		String secret = r.data.social.apps.get("renren:" + r.s("api_key"));
		if (secret == null) {
			return ok(Data.obj("error_code", 101, "error_msg", "unknown api_key"));
		}
		StringBuilder b = new StringBuilder();
		for (String k : new java.util.TreeSet<String>(r.params.keySet())) {
			if (!k.equals("sig")) {
				b.append(k).append('=').append(r.params.get(k));
			}
		}
		if (r.params.containsKey("sig") && !md5(b + secret).equals(r.s("sig"))) {
			return ok(Data.obj("error_code", 104, "error_msg", "bad sig"));
		}
		return null;
	}

	/** MD5 of the text's UTF-8 bytes, in 32 hex digits. */
	private static String md5(String text) throws Exception {
		return Data.md5(text.getBytes(CloudServer.UTF8));
	}

	/** Renren's REST calls, chosen by "method", for the account of session_key. */
	private static Object renren(CloudServer.Req r) throws Exception {
		if (renrenApp(r) != null) {
			return renrenApp(r);
		}
		String name = r.data.social.sessions.get(r.s("session_key"));
		if (name == null) {
			return ok(Data.obj("error_code", 1001, "error_msg", "session_key is not valid"));
		}
		Account a = r.data.social.accounts.get("renren:" + name);
		String m = r.s("method");
		if (m.equals("friends.get")) {
			int page = Math.max(1, r.i("page", 1)), count = r.i("count", 500);
			JSONArray ids = new JSONArray();
			for (int i = (page - 1) * count; i < Math.min(a.friends.size(), page * count); i++) {
				ids.put(Long.parseLong(r.data.social.accounts.get("renren:" + a.friends.get(i)).id));
			}
			return ok(ids);
		} else if (m.equals("users.getLoggedInUser")) {
			return ok(Data.obj("uid", Long.parseLong(a.id)));
		} else if (m.equals("users.getInfo")) {
			JSONArray out = new JSONArray();
			for (String id : r.ids("uids")) {
				Account u = byIdOrName(r, "renren", id);
				String face = "http://api.renren.com/social/face/" + u.id;
				out.put(Data.obj("uid", Long.parseLong(u.id), "name", u.name, "tinyurl", face, "headurl", face, "mainurl", face));
			}
			return ok(out);
		} else if (m.equals("status.set")) {
			add(r, a, r.s("status"));
			return ok(Data.obj("result", 1));
		} else if (m.equals("share.publish")) {
			JSONObject d = new JSONObject(r.s("share_data"));
			add(r, a, d.optString("comment").trim().isEmpty() ? " " : d.optString("comment").trim()).link = d.getString("link");
			return ok(Data.obj("result", 1));
		} else if (m.equals("photos.upload")) {
			byte[] b = r.files.get("upload");
			if (b == null) {
				return ok(Data.obj("error_code", 200, "error_msg", "no photo"));
			}
			Status s = add(r, a, r.s("caption").isEmpty() ? " " : r.s("caption"));
			s.pic = "/social/pic/" + s.id + ".jpg";
			r.data.files.put(s.pic, b);
			return ok(Data.obj("pid", s.id, "aid", 1, "src", "http://api.renren.com" + s.pic, "caption", s.text));
		} else if (m.equals("feed.get")) {
			JSONArray out = new JSONArray();
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			f.setTimeZone(java.util.TimeZone.getTimeZone("GMT+8"));
			List<Status> all = r.data.social.statuses;
			for (int i = all.size() - 1; i >= 0; i--) {
				Status s = all.get(i);
				if (s.net.equals("renren") && s.target == 0 && (s.account.equals(a.name) || a.friends.contains(s.account))) {
					Account u = r.data.social.accounts.get("renren:" + s.account);
					JSONObject o = Data.obj("post_id", s.id, "source_id", s.id, "feed_type", s.link != null ? 52 : s.pic == null ? 10 : 30,
							"update_time", f.format(new Date(s.time)), "actor_id", Long.parseLong(u.id), "name", u.name,
							"headurl", "http://api.renren.com/social/face/" + u.id, "message", s.text,
							"comments", Data.obj("count", replies(r.data.social, s).size()));
					if (s.link != null) {
						o.put("title", s.link);
					}
					if (s.pic != null) {
						o.put("attachment", new JSONArray().put(Data.obj("media_id", s.id, "src", "http://api.renren.com" + s.pic)));
					}
					out.put(o);
				}
			}
			return ok(out);
		} else if (m.equals("status.addComment") || m.equals("photos.addComment")) {
			boolean photo = m.startsWith("photos");
			Status t = target(r.data.social, "renren", r.s(photo ? "pid" : "status_id"), r.s(photo ? "uid" : "owner_id"), photo);
			if (t == null) {
				return ok(Data.obj("error_code", 20001, "error_msg", "no such status or photo"));
			}
			add(r, a, r.s("content")).target = t.id;
			return ok(Data.obj("result", 1));
		} else if (m.equals("status.getComment") || m.equals("photos.getComments")) {
			boolean photo = m.startsWith("photos");
			Status t = target(r.data.social, "renren", r.s(photo ? "pid" : "status_id"), r.s(photo ? "uid" : "owner_id"), photo);
			if (t == null) {
				return ok(Data.obj("error_code", 20001, "error_msg", "no such status or photo"));
			}
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
			f.setTimeZone(java.util.TimeZone.getTimeZone("GMT+8"));
			List<Status> all = replies(r.data.social, t);
			int count = r.i("count", 10) > 0 ? r.i("count", 10) : 10;
			int from = (Math.max(1, r.i("page", 1)) - 1) * count;
			JSONArray out = new JSONArray();
			for (int i = from; i < Math.min(all.size(), from + count); i++) {
				Status c = all.get(i);
				Account u = r.data.social.accounts.get("renren:" + c.account);
				out.put(Data.obj("comment_id", c.id, "uid", Long.parseLong(u.id), "name", u.name,
						"tinyurl", "http://api.renren.com/social/face/" + u.id, "text", c.text, "time", f.format(new Date(c.time))));
			}
			return ok(out);
		}
		return ok(Data.obj("error_code", 3, "error_msg", "unknown method " + m));
	}

	/** Kaixin's calls, for the account of uid and verify; answers carry ret 1 when done. */
	private static Object kaixin(CloudServer.Req r) throws Exception {
		String name = r.data.social.sessions.get(r.s("verify"));
		Account a = name == null ? null : r.data.social.accounts.get("kaixin:" + name);
		if (a == null || !a.id.equals(r.s("uid"))) {
			return ok(Data.obj("ret", 0, "msg", "not logged in"));
		}
		if (r.path.endsWith("getuserinfos.php")) {
			JSONArray out = new JSONArray();
			for (String id : r.ids("uids")) {
				Account u = byIdOrName(r, "kaixin", id);
				out.put(Data.obj("fuid", Long.parseLong(u.id), "fname", u.name, "flogo",
						"http://ksa2.kaixin002.com/social/face/50_" + u.id + ".jpg", "education", new JSONArray(), "state", ""));
			}
			return ok(Data.obj("ret", 1, "friends", out));
		} else if (r.path.endsWith("friendlist.php")) {
			JSONArray out = new JSONArray();
			for (String f : a.friends) {
				out.put(Data.obj("fuid", Long.parseLong(r.data.social.accounts.get("kaixin:" + f).id)));
			}
			return ok(Data.obj("ret", 1, "n", out.length(), "friends", out));
		} else if (r.path.endsWith("record/post.php")) {
			add(r, a, r.s("reccont"));
			return ok(Data.obj("ret", 1));
		} else if (r.path.endsWith("post_pc.php")) {
			byte[] b = r.files.get("picstream");
			if (b == null) {
				return ok(Data.obj("ret", 0, "msg", "no photo"));
			}
			Status s = add(r, a, r.s("title").isEmpty() ? " " : r.s("title"));
			s.pic = "/social/pic/" + s.id + ".jpg";
			r.data.files.put(s.pic, b);
			return ok(Data.obj("ret", 1, "pid", s.id));
		} else if (r.path.startsWith("/comment/")) {
			boolean post = r.path.endsWith("post.php");
			Status t = target(r.data.social, "kaixin", r.s("id"), r.s(post ? "ouid" : "fuid"), r.s("type").equals("1"));
			if (t == null) {
				return ok(Data.obj("ret", 0, "msg", "no such record or photo"));
			}
			if (post) {
				add(r, a, r.s("content")).target = t.id;
				return ok(Data.obj("ret", 1));
			}
			JSONArray out = new JSONArray();
			for (Status c : replies(r.data.social, t)) {
				Account u = r.data.social.accounts.get("kaixin:" + c.account);
				out.put(Data.obj("id", c.id, "abscont", c.text, "ctime", c.time / 1000, "fuid", Long.parseLong(u.id),
						"fname", u.name, "flogo", "http://ksa2.kaixin002.com/social/face/50_" + u.id + ".jpg"));
			}
			return ok(Data.obj("ret", 1, "comments", out));
		}
		// news of one type (1 photos, 1018 records), newest first
		JSONArray out = new JSONArray();
		List<Status> all = r.data.social.statuses;
		for (int i = all.size() - 1; i >= 0 && out.length() < r.i("n", 30); i--) {
			Status s = all.get(i);
			int type = s.pic != null ? 1 : 1018;
			if (s.net.equals("kaixin") && s.target == 0 && String.valueOf(type).equals(r.s("type"))
					&& (s.account.equals(a.name) || a.friends.contains(s.account))) {
				Account u = r.data.social.accounts.get("kaixin:" + s.account);
				out.put(Data.obj("id", s.id, "ntype", type, "intro", s.text, "ctime", s.time / 1000, "cnum", replies(r.data.social, s).size(),
						"fuid", Long.parseLong(u.id), "fname", u.name, "flogo", "http://ksa2.kaixin002.com/social/face/50_" + u.id + ".jpg",
						"imglist", s.pic == null ? new JSONArray() : new JSONArray().put(Data.obj("thumbnail", "http://ksa2.kaixin002.com" + s.pic))));
			}
		}
		return ok(Data.obj("ret", 1, "news", out));
	}

	/** A status or photo (with a picture or not) of a network by its id and its owner's id, or null. */
	private static Status target(Store st, String net, String id, String owner, boolean photo) {
		for (Status s : st.statuses) {
			if (s.net.equals(net) && s.target == 0 && String.valueOf(s.id).equals(id) && (s.pic != null) == photo
					&& st.accounts.get(net + ":" + s.account).id.equals(owner)) {
				return s;
			}
		}
		return null;
	}

	/** The comments on a status, oldest first. */
	private static List<Status> replies(Store st, Status target) {
		List<Status> l = new ArrayList<Status>();
		for (Status s : st.statuses) {
			if (s.target == target.id) {
				l.add(s);
			}
		}
		return l;
	}

	static JSONObject user(Store st, Account a) throws Exception {
		int n = 0;
		for (Status s : st.statuses) {
			n += s.account.equals(a.name) && s.net.equals(a.net) ? 1 : 0;
		}
		return Data.obj("id", Long.parseLong(a.id), "screen_name", a.name, "name", a.name,
				"profile_image_url", "http://api.t.sina.com.cn/social/face/50/" + a.id, "location", "",
				"description", "", "friends_count", a.friends.size(), "statuses_count", n);
	}

	static JSONObject json(Store st, Status s) throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		JSONObject o = Data.obj("id", s.id, "text", s.text, "created_at", f.format(new Date(s.time)),
				"user", user(st, st.accounts.get(s.net + ":" + s.account)));
		// All three picture URLs point at the same stored bytes at their original size. Sina's
		// thumbnail_pic, bmiddle_pic and original_pic are differently sized copies, so a client
		// that compares or measures them sees one image here.
		if (s.pic != null) {
			String url = "http://api.t.sina.com.cn" + s.pic;
			o.put("thumbnail_pic", url).put("bmiddle_pic", url).put("original_pic", url)
					.put("pic_size", Data.cur.files.get(s.pic).length);
		}
		if (s.target != 0) {
			o.put("status_id", s.target);
		}
		if (s.lat != null) {
			o.put("geo", Data.obj("type", "Point", "coordinates", new JSONArray().put(s.lat).put(s.lon)));
		}
		return o;
	}
}
