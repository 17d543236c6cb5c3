/*
 * Replacement of the app's server for the start harness and the tests: the public picture wall
 * (tags taken from the names of albums holding public pictures, nearby pictures by their EXIF
 * position, likes once per user, the category plaza), the face stand-ins (same-face search and
 * star look-alike, computed from the stored pictures with an image hash, and the look-alike
 * ranking page) and near-share sessions matched by check-in time and place.
 */
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import server.CloudServer.Fail;
import server.CloudServer.Req;

final class SquareApi {
	static final String NEWEST = "0", NEARBY = "-1";
	static final long MATCH_MS = 10000;
	static final double MATCH_METERS = 1000;
	static final int SAME_FACE_BITS = 12;

	private SquareApi() {
	}

	static void register() {
		CloudServer.on("/mobileapp/get-square-tags", r -> {
			Map<String, Integer> counts = new java.util.HashMap<String, Integer>();
			for (Data.Pic p : publicPics(r.data)) {
				String name = r.data.albums.get(p.album).name;
				counts.put(name, counts.containsKey(name) ? counts.get(name) + 1 : 1);
			}
			List<String> names = new ArrayList<String>(counts.keySet());
			Collections.sort(names, (x, y) -> counts.get(y) - counts.get(x));
			JSONArray a = new JSONArray();
			a.put(Data.obj("tag_id", NEWEST, "tag_name", "Newest"));
			a.put(Data.obj("tag_id", NEARBY, "tag_name", "Nearby"));
			for (String n : names.subList(0, Math.min(20, names.size()))) {
				if (!r.data.tagIds.containsKey(n)) {
					r.data.tagIds.put(n, r.data.id());
				}
				a.put(Data.obj("tag_id", r.data.tagIds.get(n), "tag_name", n));
			}
			return Data.obj("tags", a);
		});
		CloudServer.on("/mobileapp/get-square-tag-pictures", r -> {
			String tag = r.need("tag_id"), name = null;
			for (Map.Entry<String, String> e : r.data.tagIds.entrySet()) {
				name = e.getValue().equals(tag) ? e.getKey() : name;
			}
			if (name == null && !NEWEST.equals(tag) && !NEARBY.equals(tag)) {
				throw new Fail(104, "no such tag");
			}
			List<Data.Pic> l = new ArrayList<Data.Pic>();
			for (Data.Pic p : publicPics(r.data)) {
				if (NEWEST.equals(tag) || (NEARBY.equals(tag) && !Double.isNaN(p.lat))
						|| r.data.albums.get(p.album).name.equals(name)) {
					l.add(p);
				}
			}
			JSONObject out = new JSONObject();
			JSONArray a = new JSONArray();
			for (Data.Pic p : CloudServer.stream(r, l, out)) {
				a.put(squareJson(r.data, p));
			}
			return out.put("pictures", a);
		});
		CloudServer.on("/mobileapp/get-nearby-pictures", r -> {
			final double lon = r.dbl("lon"), lat = r.dbl("lat");
			List<Data.Pic> l = new ArrayList<Data.Pic>();
			for (Data.Pic p : publicPics(r.data)) {
				if (!Double.isNaN(p.lat)) {
					l.add(p);
				}
			}
			Collections.sort(l, (x, y) -> Double.compare(meters(lon, lat, x.lon, x.lat), meters(lon, lat, y.lon, y.lat)));
			JSONObject out = new JSONObject();
			JSONArray a = new JSONArray();
			for (Data.Pic p : CloudServer.stream(r, l, out)) {
				double m = meters(lon, lat, p.lon, p.lat);
				a.put(squareJson(r.data, p).put("range", String.valueOf(Math.round(m))));
			}
			return out.put("pictures", a);
		});
		CloudServer.on("/mobileapp/add-picture-like-num", r -> {
			Data.Pic p = r.data.pics.get(r.need("picture_id"));
			if (p == null || p.album == null || p.permission != 1) {
				throw new Fail(302, "picture does not exist");
			}
			if (!p.likes.add(r.user.id)) {
				throw new Fail(-1, "already liked");
			}
			return Data.obj("like_count", p.likes.size());
		});
		CloudServer.on("/mobileapp/picture-plaza", r -> {
			String tn = r.s("tn").trim().toLowerCase();
			List<Data.Pic> l = new ArrayList<Data.Pic>();
			for (Data.Pic p : publicPics(r.data)) {
				if ((r.data.albums.get(p.album).name + "\n" + p.desc).toLowerCase().contains(tn)) {
					l.add(p);
				}
			}
			Collections.sort(l, (x, y) -> y.likes.size() - x.likes.size());
			int size = Math.max(1, r.i("ps", 20)), page = Math.max(0, r.i("pn", 0));
			List<Data.Pic> sub = l.subList(Math.min(l.size(), page * size), Math.min(l.size(), page * size + size));
			return Data.obj("stream_next", (page + 1) * size < l.size() ? String.valueOf(page + 1) : JSONObject.NULL,
					"picture_list", AlbumApi.pics(r.data, sub));
		});
		face();
		nearShare();
	}

	private static List<Data.Pic> publicPics(Data d) {
		return d.list(p -> p.album != null && p.permission == 1);
	}

	private static JSONObject squareJson(Data d, Data.Pic p) {
		return Data.obj("picture_id", p.id, "user_id", p.owner, "user_name", d.users.get(p.owner).name,
				"picture_width", p.width, "picture_height", p.height, "like_count", p.likes.size(), "picture_big_url",
				Data.url(p, "big"), "picture_small_url", Data.url(p, "small"), "picture_raw_url", Data.url(p, "raw"),
				"picture_desc", p.desc);
	}

	static double meters(double lon1, double lat1, double lon2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	private static Long hash(Data d, Data.Pic p) {
		if (!d.hashes.containsKey(p.md5)) {
			d.hashes.put(p.md5, Images.hash(p.bytes));
		}
		return d.hashes.get(p.md5);
	}

	private static void face() {
		CloudServer.on("/mobileapp/get-face-info", r -> {
			Data.Pic q = r.data.pics.get(r.need("picture_id"));
			if (q == null || !q.owner.equals(r.user.id)) {
				throw new Fail(302, "picture does not exist");
			}
			final Long h = hash(r.data, q);
			final Data d = r.data;
			List<Data.Pic> l = new ArrayList<Data.Pic>();
			if (h != null) {
				for (Data.Pic p : r.data.list(p -> p.album != null && p.owner.equals(q.owner) && !p.id.equals(q.id))) {
					Long ph = hash(d, p);
					if (ph != null && Long.bitCount(ph ^ h) <= SAME_FACE_BITS) {
						l.add(p);
					}
				}
				Collections.sort(l, (x, y) -> Long.bitCount(hash(d, x) ^ h) - Long.bitCount(hash(d, y) ^ h));
			}
			return Data.obj("ask_again", 0, "pictures", AlbumApi.pics(r.data, l).toString());
		});
		CloudServer.open("/mobileapp/get-star-face-info", r -> {
			Data.Pic q = r.data.pics.get(r.s("picture_id"));
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("/img/(\\d+)_([0-9a-f]+)_").matcher(r.s("picture_url"));
			if (q == null && m.find() && r.data.pics.containsKey(m.group(1))
					&& r.data.pics.get(m.group(1)).key.equals(m.group(2))) {
				q = r.data.pics.get(m.group(1));
			}
			Long h = q == null ? null : hash(r.data, q);
			if (h == null) {
				return Data.obj("face_num_error", 1);
			}
			Data.Pic best = null;
			int bestBits = 65, stars = 0;
			for (Data.Pic p : publicPics(r.data)) {
				Long ph = p.owner.equals(q.owner) ? null : hash(r.data, p);
				if (ph != null) {
					stars++;
					if (Long.bitCount(ph ^ h) < bestBits) {
						bestBits = Long.bitCount(ph ^ h);
						best = p;
					}
				}
			}
			JSONObject s = Data.obj("star_num", stars, "text", stars == 0 ? "No public pictures to compare with yet" : "",
					"user_original_pid", q.id, "user_original_url", Data.url(q, "middle"), "face_left", "0", "face_top",
					"0", "face_width", "" + q.width, "face_height", "" + q.height, "width", "" + q.width, "height", "" + q.height);
			double sim = Math.round((1 - bestBits / 64.0) * 10000) / 100.0; // a percentage, as the app shows it
			List<Double> scores = best == null ? new ArrayList<Double>() : r.data.starScores.get(best.id);
			if (best != null && scores == null) {
				r.data.starScores.put(best.id, scores = new ArrayList<Double>());
			}
			int rank = 1;
			for (double x : scores) {
				rank += x > sim ? 1 : 0;
			}
			scores.add(sim);
			s.put("star_id", best == null ? "" : best.id).put("star_pid", best == null ? "" : best.id)
					.put("star_name", best == null ? "" : r.data.users.get(best.owner).name)
					.put("star_url", best == null ? "" : Data.url(best, "big")).put("similarity", best == null ? 0 : sim)
					.put("star_rank", best == null ? 0 : rank).put("star_face_left", "0").put("star_face_top", "0")
					.put("star_face_width", "" + (best == null ? 0 : best.width))
					.put("star_face_height", "" + (best == null ? 0 : best.height))
					.put("star_width", "" + (best == null ? 0 : best.width)).put("star_height", "" + (best == null ? 0 : best.height));
			return Data.obj("face_num_error", 0, "data", s);
		});
		CloudServer.open("/mingxinglian/", r -> {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, List<Double>> e : r.data.starScores.entrySet()) {
				Data.Pic p = r.data.pics.get(e.getKey());
				if (p == null) {
					continue;
				}
				List<Double> l = new ArrayList<Double>(e.getValue());
				Collections.sort(l, Collections.reverseOrder());
				sb.append("<h2><img src=\"").append(Data.url(p, "big")).append("\"/>").append(r.data.users.get(p.owner).name)
						.append("</h2><ol>");
				for (double x : l) {
					sb.append("<li>").append(x).append("%</li>");
				}
				sb.append("</ol>");
			}
			return CloudServer.page(200, sb.toString());
		});
	}

	private static void nearShare() {
		CloudServer.on("/mobileapp/check-in", r -> {
			List<String> ids = r.ids("picture_ids");
			if (!ids.isEmpty()) {
				AlbumApi.mine(r, ids);
			}
			for (Data.CheckIn old : new ArrayList<Data.CheckIn>(r.data.checkIns)) {
				if (old.user.equals(r.user.id) && old.sid == null) {
					r.data.checkIns.remove(old);
				}
			}
			Data.CheckIn c = new Data.CheckIn();
			c.user = r.user.id;
			c.time = System.currentTimeMillis();
			c.lon = r.dbl("lon");
			c.lat = r.dbl("lat");
			c.pics = ids;
			r.data.checkIns.add(c);
			return match(r, c);
		});
		CloudServer.on("/mobileapp/ask-match", r -> {
			for (int i = r.data.checkIns.size() - 1; i >= 0; i--) {
				if (r.data.checkIns.get(i).user.equals(r.user.id)) {
					return match(r, r.data.checkIns.get(i));
				}
			}
			throw new Fail(-1, "no check-in to match");
		});
		CloudServer.on("/mobileapp/write-source", r -> {
			Data.Session s = session(r);
			s.written.put(r.user.id, r.s("data"));
			return r.s("data");
		});
		CloudServer.on("/mobileapp/read-source", r -> {
			Data.Session s = session(r);
			String v = s.written.get(r.user.id.equals(s.a) ? s.b : s.a);
			return v == null ? "empty" : v;
		});
		CloudServer.on("/mobileapp/copy-pictures", r -> {
			List<Data.Pic> l = new ArrayList<Data.Pic>();
			for (String id : r.ids("picture_ids")) {
				boolean shared = false;
				for (Data.Session s : r.data.sessions.values()) {
					String partner = r.user.id.equals(s.a) ? s.b : r.user.id.equals(s.b) ? s.a : null;
					shared |= partner != null && s.shared.get(partner).contains(id);
				}
				if (!shared || !r.data.pics.containsKey(id)) {
					throw new Fail(302, "picture does not exist");
				}
				l.add(r.data.pics.get(id));
			}
			long size = 0;
			for (Data.Pic p : l) {
				size += p.bytes.length;
			}
			AlbumApi.room(r, size);
			List<Data.Pic> copies = new ArrayList<Data.Pic>();
			for (Data.Pic p : l) {
				Data.Pic c = r.data.copy(p, r.user.id);
				c.album = r.user.receiveAlbum;
				copies.add(c);
			}
			return Data.obj("album_id", r.user.receiveAlbum, "album_name", r.data.albums.get(r.user.receiveAlbum).name,
					"stream_next", JSONObject.NULL, "picture_list", AlbumApi.pics(r.data, copies)).toString();
		});
	}

	/** Pairs the check-in with another user's open one close in time and place; stat 1 once paired. */
	private static JSONObject match(Req r, Data.CheckIn c) {
		Data.CheckIn o = null;
		for (Data.CheckIn x : r.data.checkIns) {
			if (c.sid == null && x.sid == null && !x.user.equals(c.user) && Math.abs(x.time - c.time) <= MATCH_MS
					&& meters(c.lon, c.lat, x.lon, x.lat) <= MATCH_METERS && !(x.pics.isEmpty() && c.pics.isEmpty())
					&& (o == null || Math.abs(x.time - c.time) < Math.abs(o.time - c.time))) {
				o = x;
			}
		}
		if (o != null) {
			Data.Session s = new Data.Session();
			s.sid = Data.hex(8);
			s.a = o.user;
			s.b = c.user;
			s.time = Data.now();
			s.shared.put(o.user, o.pics);
			s.shared.put(c.user, c.pics);
			r.data.sessions.put(s.sid, s);
			o.sid = c.sid = s.sid;
			o.partner = c.user;
			c.partner = o.user;
		}
		if (c.sid == null) {
			return Data.obj("stat", 0);
		}
		Data.Session s = r.data.sessions.get(c.sid);
		return Data.obj("stat", 1, "sid", s.sid, "user_id", c.partner, "user_name", r.data.users.get(c.partner).name,
				"matched_time", String.valueOf(s.time), "share_list", new JSONArray(s.shared.get(c.partner)));
	}

	private static Data.Session session(Req r) {
		Data.Session s = r.data.sessions.get(r.need("sid"));
		if (s == null || !(r.user.id.equals(s.a) || r.user.id.equals(s.b))) {
			throw new Fail(-1, "no such near-share session");
		}
		return s;
	}
}
