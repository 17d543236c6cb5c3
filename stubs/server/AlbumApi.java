/*
 * Replacement of the app's server for the start harness and the tests: cloud albums and their
 * pictures (upload with the bytes, MD5 and size, the small/middle/big/raw image URLs and share
 * pages served here, descriptions, permission, move, delete, collect, share links), the MD5 list
 * and other users' public albums.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import server.CloudServer.Fail;
import server.CloudServer.Raw;
import server.CloudServer.Req;

final class AlbumApi {
	private AlbumApi() {
	}

	static void register() {
		CloudServer.on("/mobileapp/get-user-albums", r -> {
			JSONArray a = new JSONArray();
			for (Data.Album al : r.data.albums.values()) {
				if (al.owner.equals(r.user.id)) {
					a.put(albumJson(r.data, al));
				}
			}
			return a;
		});
		CloudServer.on("/mobileapp/add-album", r -> {
			String name = albumName(r, r.s("album_name"), null);
			return albumJson(r.data, r.data.newAlbum(r.user.id, name, r.i("permission", 0) == 1 ? 1 : 0, false));
		});
		CloudServer.on("/mobileapp/update-album", r -> {
			Data.Album a = album(r, r.need("album_id"));
			if (a.system) {
				throw new Fail(-1, "a system album can't be changed");
			}
			if (r.params.containsKey("album_name")) {
				a.name = albumName(r, r.s("album_name"), a.id);
			}
			if (r.params.containsKey("permission")) {
				a.permission = r.i("permission", 0) == 1 ? 1 : 0;
				for (Data.Pic p : inAlbum(r.data, a.id)) {
					p.permission = a.permission;
				}
			}
			return albumJson(r.data, a);
		});
		CloudServer.on("/mobileapp/delete-album", r -> {
			Data.Album a = album(r, r.need("album_id"));
			if (a.system) {
				throw new Fail(-1, "a system album can't be deleted");
			}
			for (Data.Pic p : inAlbum(r.data, a.id)) {
				r.data.pics.remove(p.id);
			}
			r.data.albums.remove(a.id);
			return null;
		});
		CloudServer.on("/mobileapp/get-album-pictures", r -> {
			Data.Album a = r.data.albums.get(r.need("album_id"));
			if (a == null) {
				throw new Fail(-1, "no such album");
			}
			boolean mine = a.owner.equals(r.user.id);
			List<Data.Pic> all = new ArrayList<Data.Pic>();
			for (Data.Pic p : inAlbum(r.data, a.id)) {
				if (mine || p.permission == 1) {
					all.add(p);
				}
			}
			JSONObject out = Data.obj("album_id", a.id, "album_name", a.name);
			return out.put("picture_list", pics(r.data, CloudServer.stream(r, all, out)));
		});
		CloudServer.on("/mobileapp/upload-picture", r -> {
			byte[] b = r.files.get("picture");
			if (b == null || b.length == 0) {
				throw new Fail(104, "missing picture");
			}
			Data.Album a = album(r, r.s("album_id"));
			room(r, b.length);
			Data.Pic p = r.data.newPic(r.user.id, b, r.fileNames.get("picture"));
			p.album = a.id;
			p.permission = r.i("permission", 0) == 1 ? 1 : 0;
			p.source = r.s("source");
			JSONObject j = r.data.picJson(p);
			return Data.obj("picture_id", p.id, "free_space", r.user.quota - r.data.used(r.user.id), "picture_url",
					j.get("picture_url"), "picture_raw_url", j.get("picture_raw_url"), "picture_width", p.width,
					"picture_height", p.height, "picture_md5", p.md5, "picture_share_url", j.get("picture_share_url"));
		});
		CloudServer.on("/mobileapp/update-pictures", r -> {
			List<Data.Pic> l = mine(r, r.ids("picture_ids"));
			for (Data.Pic p : l) {
				p.permission = r.i("permission", 0) == 1 ? 1 : 0;
			}
			return pics(r.data, l);
		});
		CloudServer.on("/mobileapp/update-picture-desc", r -> {
			Data.Pic p = r.data.pics.get(r.need("picture_sign"));
			if (p == null || !p.owner.equals(r.user.id)) {
				throw new Fail(302, "picture does not exist");
			}
			p.desc = r.s("picture_desc");
			return null;
		});
		CloudServer.on("/mobileapp/delete-pictures", r -> {
			for (Data.Pic p : mine(r, r.ids("picture_ids"))) {
				r.data.pics.remove(p.id);
			}
			return null;
		});
		CloudServer.on("/mobileapp/move-pictures", r -> {
			Data.Album a = album(r, r.need("album_id"));
			for (Data.Pic p : mine(r, r.ids("picture_ids"))) {
				p.album = a.id;
			}
			return null;
		});
		CloudServer.on("/mobileapp/collect-picture", r -> {
			Data.Pic src = r.data.pics.get(r.need("picture_id"));
			if (src == null || src.album == null || (src.permission != 1 && !src.owner.equals(r.user.id))) {
				throw new Fail(302, "picture does not exist");
			}
			Data.Album a = album(r, r.s("album_id"));
			room(r, src.bytes.length);
			Data.Pic p = r.data.copy(src, r.user.id);
			p.album = a.id;
			p.permission = r.i("permission", 0) == 1 ? 1 : 0;
			return r.data.picJson(p);
		});
		CloudServer.on("/mobileapp/get-user-pic-md5", r -> {
			Set<String> s = new LinkedHashSet<String>();
			for (Data.Pic p : r.data.pics.values()) {
				if (p.owner.equals(r.user.id) && p.album != null) {
					s.add(p.md5);
				}
			}
			JSONObject out = new JSONObject();
			out.put("list", new JSONArray(CloudServer.page(r, new ArrayList<String>(s), out)));
			return out.put("is_over", out.getInt("page") + 1 >= out.getInt("total_page") ? 1 : 0);
		});
		CloudServer.on("/mobileapp/get-visiteduser-albums", r -> {
			Data.User u = user(r);
			JSONArray a = new JSONArray();
			for (Data.Album al : r.data.albums.values()) {
				int pub = 0;
				for (Data.Pic p : inAlbum(r.data, al.id)) {
					pub += p.permission;
				}
				if (al.owner.equals(u.id) && pub > 0) {
					a.put(Data.obj("album_id", al.id, "album_name", al.name, "public_picture_num", pub,
							"cover_picture_url", r.data.cover(al.id, true), "is_system", al.system ? 1 : 0));
				}
			}
			return Data.obj("album", a, "user", Data.obj("user_id", u.id, "user_name", u.name));
		});
		CloudServer.on("/mobileapp/get-visiteduser-info", r -> {
			Data.User u = user(r);
			return Data.obj("user_id", u.id, "user_name", u.name);
		});
		CloudServer.on("/mobileapp/share-picture", r -> {
			Data.Pic p = mine(r, java.util.Collections.singletonList(r.need("picture_id"))).get(0);
			p.permission = 1;
			return Data.obj("url", Data.shareUrl(p), "picture", r.data.picJson(p));
		});
		CloudServer.on("/mobileapp/share-public-picture", r -> {
			Data.Pic p = r.data.pics.get(r.need("picture_id"));
			if (p == null || p.album == null || p.permission != 1) {
				throw new Fail(302, "picture does not exist");
			}
			return Data.obj("url", Data.shareUrl(p), "picture", r.data.picJson(p));
		});
		CloudServer.on("/mobileapp/share-picture-group", r -> {
			List<Data.Pic> l = mine(r, r.ids("picture_ids"));
			List<String> ids = new ArrayList<String>();
			for (Data.Pic p : l) {
				if (!p.album.equals(l.get(0).album)) {
					throw new Fail(303, "pictures are not in the same album");
				}
				p.permission = r.i("permission", 0) == 1 ? 1 : p.permission;
				ids.add(p.id);
			}
			String key = Data.hex(8);
			r.data.shareSets.put(key, ids);
			return Data.obj("url", CloudServer.HOST + "/share/" + key, "pictures", pics(r.data, l));
		});
		CloudServer.open("/img/", r -> {
			String[] f = r.path.substring(5).split("[_.]");
			Data.Pic p = f.length >= 3 ? r.data.pics.get(f[0]) : null;
			if (p == null || !p.key.equals(f[1])) {
				return new Raw(404, "text/plain", new byte[0]);
			}
			int max = "small".equals(f[2]) ? 200 : "middle".equals(f[2]) ? 600 : "big".equals(f[2]) ? 1280 : 0;
			if (max == 0 && p.permission == 0 && p.group == null && (r.user == null || !r.user.id.equals(p.owner))) {
				return new Raw(403, "text/plain", new byte[0]); // a private original needs its owner's BDUSS cookie
			}
			if (max == 0) {
				String n = p.name.toLowerCase();
				return new Raw(200, n.endsWith(".png") ? "image/png" : n.endsWith(".gif") ? "image/gif" : "image/jpeg",
						p.bytes);
			}
			byte[] b = r.data.scaled.get(p.md5 + max);
			if (b == null) {
				r.data.scaled.put(p.md5 + max, b = Images.scaled(p.bytes, max));
			}
			return new Raw(200, "image/jpeg", b);
		});
		CloudServer.open("/share/", r -> {
			String k = r.path.substring(7);
			List<String> ids = r.data.shareSets.get(k);
			Data.Pic one = r.data.pics.get(k.split("_")[0]);
			if (ids == null && one != null && k.equals(one.id + "_" + one.key)) {
				ids = java.util.Collections.singletonList(one.id);
			}
			if (ids == null) {
				return new Raw(404, "text/plain", new byte[0]);
			}
			StringBuilder sb = new StringBuilder();
			for (String id : ids) {
				Data.Pic p = r.data.pics.get(id);
				if (p != null) {
					sb.append("<p><img src=\"").append(Data.url(p, "big")).append("\"/></p>");
				}
			}
			return CloudServer.page(200, sb.toString());
		});
	}

	static JSONObject albumJson(Data d, Data.Album a) {
		int n = 0, pub = 0;
		for (Data.Pic p : inAlbum(d, a.id)) {
			n++;
			pub += p.permission;
		}
		return Data.obj("album_id", a.id, "album_name", a.name, "picture_num", n, "permission", a.permission,
				"cover_picture_url", d.cover(a.id, false), "is_system", a.system ? 1 : 0, "public_picture_num", pub,
				"enable_update_permission", a.system ? 0 : 1);
	}

	static List<Data.Pic> inAlbum(Data d, final String albumId) {
		return d.list(p -> albumId.equals(p.album));
	}

	static JSONArray pics(Data d, List<Data.Pic> l) {
		JSONArray a = new JSONArray();
		for (Data.Pic p : l) {
			a.put(d.picJson(p));
		}
		return a;
	}

	/** One of the caller's albums; an empty id means the mobile album. */
	static Data.Album album(Req r, String id) {
		Data.Album a = r.data.albums.get(id.isEmpty() ? r.user.mobileAlbum : id);
		if (a == null || !a.owner.equals(r.user.id)) {
			throw new Fail(-1, "no such album");
		}
		return a;
	}

	/** The caller's album pictures with these ids; 302 when one is missing. */
	static List<Data.Pic> mine(Req r, List<String> ids) {
		List<Data.Pic> l = new ArrayList<Data.Pic>();
		for (String id : ids) {
			Data.Pic p = r.data.pics.get(id);
			if (p == null || p.album == null || !p.owner.equals(r.user.id)) {
				throw new Fail(302, "picture does not exist");
			}
			l.add(p);
		}
		if (l.isEmpty()) {
			throw new Fail(104, "missing picture_ids");
		}
		return l;
	}

	static void room(Req r, long more) {
		if (r.data.used(r.user.id) + more > r.user.quota) {
			throw new Fail(309, "no space left");
		}
	}

	private static Data.User user(Req r) {
		Data.User u = r.data.users.get(r.need("uid"));
		if (u == null) {
			throw new Fail(-1, "no such user");
		}
		return u;
	}

	private static String albumName(Req r, String name, String self) {
		String n = name.trim();
		if (n.isEmpty() || n.length() > 50 || n.matches(".*[\\\\/:*?\"<>|].*")) {
			throw new Fail(204, "album name not allowed");
		}
		for (Data.Album a : r.data.albums.values()) {
			if (a.owner.equals(r.user.id) && a.name.equals(n) && !a.id.equals(self)) {
				throw new Fail(203, "an album with this name exists");
			}
		}
		return n;
	}
}
