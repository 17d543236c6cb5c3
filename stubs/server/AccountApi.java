/*
 * Replacement of the app's server for the start harness and the tests: accounts (sign-in with a
 * captcha after three wrong passwords, registration by SMS code, filling in a user name, the
 * social sign-in pages), user info and quota, free expansion, check-version, device check-in
 * and system notices, the statistics endpoints, the campaign list and the anniversary lottery,
 * and the help page that HelpActivity shows.
 */
package server;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import server.CloudServer.Fail;
import server.CloudServer.Raw;
import server.CloudServer.Req;

final class AccountApi {
	private static final byte[] GIF = {71, 73, 70, 56, 57, 97, 1, 0, 1, 0, 0, 0, 0, 33, -7, 4, 1, 0, 0, 0, 0, 44, 0,
			0, 0, 0, 1, 0, 1, 0, 0, 2, 1, 68, 0, 59};

	private AccountApi() {
	}

	static void register() {
		CloudServer.open("/mobileapp/login", r -> {
			Data.User u = r.data.userByName(r.need("username"));
			if (u == null) {
				throw new Fail(2, "account does not exist");
			}
			captcha(r, u.failures >= 3, 6);
			if (!u.password.equals(r.need("password"))) {
				u.failures++;
				throw new Fail(4, "wrong password");
			}
			u.failures = 0;
			return signedIn(r.data, u);
		});
		// the social sign-in pages the sign-in SDK shows in its WebView: the network's own sign-in
		// form (type 1 Sina Weibo, 2 Renren, 3 QQ), then a page whose text is the login envelope
		CloudServer.open("/mobileapp/social-bind", r -> CloudServer.page(200, "<form method=\"post\" action=\"/mobileapp/social-after-auth\">"
				+ "<input type=\"hidden\" name=\"type\" value=\"" + r.i("type", 0) + "\">"
				+ "<input name=\"userId\"><input type=\"password\" name=\"passwd\"></form>"));
		CloudServer.open("/mobileapp/social-after-auth", r -> {
			String[] nets = {"", "sina", "renren", "qq"};
			int type = r.i("type", 0);
			SocialApi.Account a = type > 0 && type < nets.length ? r.data.social.accounts.get(nets[type] + ":" + r.s("userId")) : null;
			JSONObject env = new JSONObject();
			if (a == null || !a.password.equals(r.s("passwd"))) {
				env.put("err_code", 4).put("err_msg", "wrong password");
			} else {
				Data.User u = r.data.userByName(a.net + "_" + a.name);
				env.put("err_code", 0).put("err_msg", "").put("data",
						signedIn(r.data, u != null ? u : r.data.newUser(a.net + "_" + a.name, Data.hex(8))));
			}
			return CloudServer.page(200, env.toString());
		});
		CloudServer.open("/mobileapp/captcha", r -> {
			String text = r.data.captchas.get(r.need("vcodestr"));
			if (text == null) {
				return new Raw(404, "text/plain", new byte[0]);
			}
			BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, 100, 40);
			g.setColor(Color.BLACK);
			g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 24));
			g.drawString(text, 12, 28);
			g.dispose();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(img, "png", png);
			return new Raw(200, "image/png", png.toByteArray());
		});
		CloudServer.open("/mobileapp/regist-sms", r -> {
			String phone = phone(r);
			// a second code for the same number needs a captcha first
			captcha(r, r.data.smsCodes.containsKey(phone), 110031);
			String code = String.valueOf(100000 + Data.RND.nextInt(900000));
			r.data.smsCodes.put(phone, code);
			// The code only goes to the console and to smsCodes, unlike the app's server, which
			// texts it to the phone; a test or the person at the harness reads it from there.
			System.out.println("server: SMS to " + phone + ": your register code is " + code);
			return null;
		});
		CloudServer.on("/mobileapp/fill-uname", r -> {
			String name = r.need("username");
			if (!name.matches("[\\w\\u4e00-\\u9fa5]{1,14}") || name.matches("\\d+")) {
				throw new Fail(130007, "user name cannot be used");
			}
			Data.User other = r.data.userByName(name);
			if (other != null && other != r.user) {
				throw new Fail(110003, "user name taken");
			}
			r.user.name = name;
			return Data.obj("username", name);
		});
		CloudServer.open("/mobileapp/regist", r -> {
			String phone = phone(r);
			if (!r.need("code").equals(r.data.smsCodes.get(phone))) {
				throw new Fail(7, "wrong SMS code");
			}
			if (r.need("password").length() < 6) {
				throw new Fail(5, "password shorter than 6 characters");
			}
			String name = r.s("username").trim();
			if (!name.isEmpty() && r.data.userByName(name) != null) {
				throw new Fail(110003, "user name taken");
			}
			r.data.smsCodes.remove(phone);
			// an account made by phone has no user name until one is filled in
			Data.User u = r.data.newUser(name, r.s("password"));
			u.phone = phone;
			return signedIn(r.data, u);
		});
		CloudServer.on("/mobileapp/get-user-info", r -> {
			Data.User u = r.user;
			int n = 0;
			for (Data.Album a : r.data.albums.values()) {
				n += a.owner.equals(u.id) ? 1 : 0;
			}
			return Data.obj("user_id", u.id, "user_name", u.name, "total_quota", u.quota, "used_quota",
					r.data.used(u.id), "home_url", CloudServer.HOST + "/u/" + u.id, "album_num", n, "mobile_album_id",
					u.mobileAlbum, "receive_album_id", u.receiveAlbum, "month_expand_flag", u.expanded ? 1 : 0);
		});
		CloudServer.on("/mobileapp/do-expand", r -> {
			if (r.user.expanded) {
				throw new Fail(-1, "free space already added");
			}
			r.user.expanded = true;
			r.user.quota += 500L << 20;
			return Data.obj("total_quota", r.user.quota);
		});
		CloudServer.open("/mobileapp/check-version", r -> {
			JSONObject best = null;
			for (JSONObject v : r.data.versions) {
				if (cmp(v.getString("version"), r.s("version_name")) > 0
						&& (best == null || cmp(v.getString("version"), best.getString("version")) > 0)) {
					best = v;
				}
			}
			return best == null ? Data.obj("update_available", 0) : Data.obj("update_available", 1, "update", best);
		});
		CloudServer.open("/help.html", r -> CloudServer.page(200, "<h2>Help</h2>"
				+ "<p>Local: the albums on this phone. Cloud: your albums on the server; sign in to upload, and turn on"
				+ " auto backup in Settings to upload new photos by itself.</p>"
				+ "<p>Discover: the public picture wall, photos near you and the star look-alike.</p>"
				+ "<p>Near share: both phones open it and shake to pass photos.</p>"));
		CloudServer.open("/apk/", AccountApi::file);
		CloudServer.open("/ad/", AccountApi::file);
		CloudServer.open("/mobileapp/device-check-in", r -> {
			String id = r.s("device_id");
			if (!r.data.devices.containsKey(id)) {
				r.need("appid");
				id = Data.hex(8);
				r.data.devices.put(id, 0);
			}
			return Data.obj("device_id", id);
		});
		CloudServer.open("/mobileapp/get-notification", r -> {
			Integer from = r.data.devices.get(r.s("device_id"));
			if (from == null) {
				throw new Fail(601, "unknown device_id");
			}
			JSONArray a = new JSONArray();
			for (JSONObject n : r.data.notices.subList(from, r.data.notices.size())) {
				a.put(n);
			}
			r.data.devices.put(r.s("device_id"), r.data.notices.size());
			return a;
		});
		CloudServer.open("/v.gif", r -> {
			r.data.stats.add("v.gif " + new TreeMap<String, String>(r.params));
			return new Raw(200, "image/gif", GIF);
		});
		CloudServer.open("/mobileapp/upload-log", r -> {
			int n = r.body.length;
			for (byte[] f : r.files.values()) {
				n += f.length;
			}
			r.data.stats.add("upload-log " + new TreeMap<String, String>(r.params) + " " + r.fileNames.values() + " " + n
					+ " bytes");
			return null;
		});
		CloudServer.on("/mobileapp/add-feedback", r -> {
			r.data.feedback.add(r.user.name + ": " + r.need("content") + " (" + r.s("contact") + ")");
			return null;
		});
		CloudServer.open("/mobileapp/ac", r -> Data.obj("s", r.data.statsSupport, "d", r.data.statsDays));
		CloudServer.open("/ann/list.php", r -> {
			JSONArray a = new JSONArray();
			for (JSONObject c : r.data.campaigns) {
				if (c.getLong("end_time") > Data.now()) {
					a.put(c);
				}
			}
			return new Raw(a.length() == 0 ? "{\"error_code\":1,\"error_msg\":\"no campaign\"}"
					: Data.obj("code", 0, "result", a).toString());
		});
		lottery();
	}

	/**
	 * When due, the request must carry the text of a captcha handed out before (vcodestr,
	 * verifycode): without one it fails 257, with a wrong one wrongCode; both hand out a new one.
	 */
	private static void captcha(Req r, boolean due, int wrongCode) {
		if (!due) {
			return;
		}
		String text = r.data.captchas.remove(r.s("vcodestr"));
		if (text != null && text.equalsIgnoreCase(r.s("verifycode").trim())) {
			return;
		}
		boolean tried = text != null;
		String v = Data.hex(8);
		r.data.lastCaptcha = Data.hex(2);
		r.data.captchas.put(v, r.data.lastCaptcha);
		throw new Fail(tried ? wrongCode : 257, tried ? "wrong captcha" : "captcha needed", Data.obj("vcodestr", v));
	}

	private static JSONObject signedIn(Data d, Data.User u) {
		return Data.obj("bduss", d.login(u), "ptoken", Data.hex(16), "uid", u.id, "username", u.name);
	}

	private static String phone(Req r) {
		String phone = r.need("phone");
		if (!phone.matches("1\\d{10}")) {
			throw new Fail(104, "not a mobile number");
		}
		if (r.data.userByName(phone) != null) {
			throw new Fail(6, "phone number already registered");
		}
		return phone;
	}

	private static Object file(Req r) {
		byte[] b = r.data.files.get(r.path);
		if (b == null) {
			return new Raw(404, "text/plain", new byte[0]);
		}
		return new Raw(200, r.path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png", b);
	}

	static int cmp(String a, String b) {
		String[] x = a.split("\\D+"), y = b.split("\\D+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
			int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	private static void lottery() {
		CloudServer.on("/user/data/login_info", r -> Data.obj("bdstoken", r.user.bdstoken, "uname", r.user.name));
		CloudServer.on("/misapi/service/lottery", r -> {
			bdstoken(r);
			int act = r.i("activity_id", 0);
			List<int[]> pool = r.data.prizes.get(act);
			if (pool == null) {
				throw new Fail(345008, "no such activity");
			}
			for (Data.Draw dr : r.data.draws.values()) {
				if (dr.user.equals(r.user.id) && dr.activity == act) {
					throw new Fail(345002, "already drawn");
				}
			}
			int left = 0;
			for (int[] p : pool) {
				left += p[2];
			}
			if (left == 0) {
				throw new Fail(345001, "all prizes are gone");
			}
			int pick = Data.RND.nextInt(left);
			int[] prize = null;
			for (int[] p : pool) {
				pick -= p[2];
				if (prize == null && pick < 0) {
					prize = p;
				}
			}
			prize[2]--;
			Data.Draw dr = new Data.Draw();
			dr.user = r.user.id;
			dr.activity = act;
			dr.prize = prize[1];
			dr.sign = Data.hex(8);
			r.data.draws.put(dr.sign, dr);
			return Data.obj("info", 0, "award", Data.obj("award_id", prize[0], "award_type", prize[1], "award_name",
					r.data.prizeNames.get(act * 1000 + prize[0]), "record_sign", dr.sign));
		});
		CloudServer.on("/misapi/service/msg", r -> {
			Data.Draw dr = draw(r);
			String mobile = r.need("mobile");
			if (!mobile.matches("1\\d{10}")) {
				throw new Fail(345014, "not a mobile number");
			}
			if (mobile.equals(dr.mobile) && Data.now() - dr.codeTime < 60) {
				throw new Fail(345019, "a code was sent less than a minute ago");
			}
			dr.mobile = mobile;
			dr.code = String.valueOf(100000 + Data.RND.nextInt(900000));
			dr.codeTime = Data.now();
			// No SMS goes out here either: the code is only stored, in the draw and in smsCodes
			// under the number, where a test can read it.
			r.data.smsCodes.put(mobile, dr.code);
			return Data.obj("mobile", mobile);
		});
		CloudServer.on("/misapi/service/checkmsg", r -> {
			Data.Draw dr = draw(r);
			if (dr.code == null || !r.need("mobile").equals(dr.mobile)) {
				throw new Fail(345017, "no code was sent to this number");
			}
			if (Data.now() - dr.codeTime > 600) {
				throw new Fail(345019, "the code has expired");
			}
			if (!dr.code.equals(r.s("msg_code").trim())) {
				throw new Fail(345018, "wrong code");
			}
			dr.verified = true;
			if (dr.prize == 2 && "1".equals(r.s("send_coupon")) && dr.coupon == null) {
				dr.coupon = Data.hex(5).toUpperCase();
			}
			return Data.obj("coupon_sign", dr.coupon);
		});
		CloudServer.on("/misapi/service/record", r -> {
			Data.Draw dr = draw(r);
			if (!dr.verified) {
				throw new Fail(345017, "mobile number not verified");
			}
			String[][] need = {{"user_name", "345011"}, {"address", "345012"}, {"zip_code", "345013"}};
			Map<String, String> got = new TreeMap<String, String>();
			for (String[] n : need) {
				if (r.s(n[0]).trim().isEmpty()) {
					throw new Fail(Integer.parseInt(n[1]), n[0] + " is empty");
				}
				got.put(n[0], r.s(n[0]));
			}
			if (!r.s("mobile").isEmpty()) {
				got.put("mobile", r.s("mobile"));
			}
			dr.address = got.toString();
			return null;
		});
		CloudServer.on("/mobileapp/add-user-award", r -> {
			if (!r.s("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				throw new Fail(104, "not an e-mail address");
			}
			r.data.awardEmails.add(r.user.id + " " + r.s("email"));
			return Data.obj("success", true);
		});
	}

	private static void bdstoken(Req r) {
		if (!r.s("bdstoken").equals(r.user.bdstoken)) {
			throw new Fail(102, "bdstoken does not match the session");
		}
	}

	private static Data.Draw draw(Req r) {
		bdstoken(r);
		Data.Draw dr = r.data.draws.get(r.s("record_sign"));
		if (dr == null || !dr.user.equals(r.user.id)) {
			throw new Fail(345025, "no such prize record");
		}
		return dr;
	}
}
