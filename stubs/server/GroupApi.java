/*
 * Replacement of the app's server for the start harness and the tests: group albums (members and
 * their rights, invitations, join requests, posts with their uploaded pictures, replies, copies,
 * new-post counts, recommended groups) and the message centre built from the events stored here.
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

final class GroupApi {
	/** Message types of the message centre (MsgCenterAdapter). */
	static final int JOINED = 9, PIC_DELETED = 10, POST_DELETED = 11, KICKED = 12, POST_REPLY = 15, JOIN_OK = 17,
			JOIN_REFUSED = 18, JOIN_REQUEST = 19, PIC_REPLY = 22;
	static final int MAX_MEMBERS = 500;

	private GroupApi() {
	}

	static void register() {
		CloudServer.on("/mobileapp/add-group", r -> {
			Data.Group g = new Data.Group();
			g.id = r.data.id();
			g.name = r.need("group_name");
			g.owner = r.user.id;
			g.allowInvite = r.i("allow_invite", 1) == 1 ? 1 : 0;
			g.allowUpload = r.i("allow_upload", 1) == 1 ? 1 : 0;
			g.time = System.currentTimeMillis();
			g.members.put(r.user.id, 1);
			g.seen.put(r.user.id, g.time);
			r.data.groups.put(g.id, g);
			return Data.obj("group", groupJson(r, g));
		});
		CloudServer.on("/mobileapp/get-user-groups", r -> {
			List<Data.Group> l = new ArrayList<Data.Group>();
			for (Data.Group g : r.data.groups.values()) {
				if (g.members.containsKey(r.user.id)) {
					l.add(0, g);
				}
			}
			JSONObject out = new JSONObject();
			JSONArray a = new JSONArray();
			for (Data.Group g : CloudServer.page(r, l, out)) {
				a.put(groupJson(r, g));
			}
			return out.put("groups", a);
		});
		CloudServer.on("/mobileapp/get-group-info", r -> {
			Data.Group g = group(r);
			JSONObject o = Data.obj("group", groupJson(r, g));
			if (g.members.containsKey(r.user.id)) {
				JSONObject gj = o.getJSONObject("group");
				o.put("member", Data.obj("identity", gj.get("identity"), "self_allow_invite",
						gj.get("self_allow_invite"), "self_allow_upload", gj.get("self_allow_upload")));
			}
			return o;
		});
		CloudServer.on("/mobileapp/get-user-group", r -> Data.obj("group", groupJson(r, member(r))));
		CloudServer.on("/mobileapp/get-recommend-groups", r -> {
			List<Data.Group> l = new ArrayList<Data.Group>();
			for (Data.Group g : r.data.groups.values()) {
				if (!g.members.containsKey(r.user.id)) {
					l.add(g);
				}
			}
			Collections.sort(l, (x, y) -> y.members.size() - x.members.size());
			JSONArray a = new JSONArray();
			for (Data.Group g : l.subList(0, Math.min(l.size(), Math.max(1, r.i("size", 10))))) {
				JSONObject j = groupJson(r, g);
				a.put(j.put("group_brief", r.data.users.get(g.owner).name + ": " + g.members.size() + " members, "
						+ j.getInt("posts_num") + " posts").put("is_auto_audit", g.allowInvite).put("is_member", 0));
			}
			return Data.obj("groups", a);
		});
		CloudServer.on("/mobileapp/get-group-notice", r -> {
			JSONObject counts = new JSONObject();
			for (String id : r.ids("group_ids")) {
				Data.Group g = r.data.groups.get(id);
				if (g != null && g.members.containsKey(r.user.id)) {
					int n = 0;
					for (Data.Post p : r.data.posts.values()) {
						n += p.group.equals(id) && p.published && !p.user.equals(r.user.id)
								&& p.time > g.seen.get(r.user.id) ? 1 : 0;
					}
					counts.put(id, n);
				}
			}
			return Data.obj("groups", counts);
		});
		CloudServer.on("/mobileapp/get-group-pictures", r -> {
			final Data.Group g = member(r);
			JSONObject out = new JSONObject();
			return out.put("pictures", AlbumApi.pics(r.data, CloudServer.stream(r, groupPics(r.data, g.id, null), out)));
		});
		CloudServer.on("/mobileapp/get-group-posts", r -> {
			Data.Group g = member(r);
			g.seen.put(r.user.id, System.currentTimeMillis());
			List<Data.Post> l = new ArrayList<Data.Post>();
			for (Data.Post p : r.data.posts.values()) {
				if (p.group.equals(g.id) && p.published) {
					l.add(p);
				}
			}
			Collections.sort(l, (x, y) -> Long.compare(y.time, x.time));
			JSONObject out = new JSONObject();
			JSONArray a = new JSONArray();
			for (Data.Post p : CloudServer.stream(r, l, out)) {
				a.put(postJson(r.data, p));
			}
			return out.put("posts", a);
		});
		CloudServer.on("/mobileapp/get-post-info", r -> Data.obj("post", postJson(r.data, post(r))));
		CloudServer.on("/mobileapp/get-post-pictures", r -> {
			Data.Post p = post(r);
			return Data.obj("pictures", AlbumApi.pics(r.data, groupPics(r.data, p.group, p.id)));
		});
		CloudServer.on("/mobileapp/get-group-members", r -> {
			Data.Group g = member(r);
			JSONObject out = new JSONObject();
			JSONArray a = new JSONArray();
			for (Map.Entry<String, Integer> m : CloudServer.page(r, new ArrayList<Map.Entry<String, Integer>>(
					g.members.entrySet()), out)) {
				a.put(Data.obj("user_id", m.getKey(), "identity", m.getValue(), "user_name",
						r.data.users.get(m.getKey()).name));
			}
			return out.put("group_members", a);
		});
		CloudServer.on("/mobileapp/search-group-member", r -> {
			Data.Group g = member(r);
			for (Map.Entry<String, Integer> m : g.members.entrySet()) {
				Data.User u = r.data.users.get(m.getKey());
				if (u.name.equalsIgnoreCase(r.need("username").trim())) {
					return Data.obj("member", Data.obj("user_id", u.id, "user_name", u.name, "identity", m.getValue()));
				}
			}
			throw new Fail(923, "no such member");
		});
		replies();
		membership();
		posts();
		messages();
	}

	private static void replies() {
		for (final boolean onPost : new boolean[] {false, true}) {
			final String kind = onPost ? "post" : "picture";
			CloudServer.on("/mobileapp/get-group-" + kind + "-replies", r -> {
				String target = onPost ? post(r).id : groupPic(r, r.need("picture_id")).id;
				List<Data.Reply> l = new ArrayList<Data.Reply>();
				for (Data.Reply rep : r.data.replies.values()) {
					if (rep.onPost == onPost && rep.target.equals(target)) {
						l.add(rep);
					}
				}
				if (r.s("order").endsWith("desc")) {
					Collections.reverse(l);
				}
				JSONObject out = new JSONObject();
				JSONArray a = new JSONArray();
				for (Data.Reply rep : CloudServer.page(r, l, out)) {
					a.put(replyJson(r, rep));
				}
				return out.put("replies", a);
			});
			CloudServer.on("/mobileapp/add-group-" + kind + "-reply", r -> {
				Data.Reply rep = new Data.Reply();
				rep.onPost = onPost;
				rep.user = r.user.id;
				rep.content = r.need("content");
				rep.replied = r.s("replied_user_id");
				rep.time = Data.now();
				Data.Group g;
				if (onPost) {
					Data.Post p = post(r);
					g = r.data.groups.get(p.group);
					rep.target = p.id;
					if (!p.user.equals(r.user.id)) {
						r.data.msg(p.user, POST_REPLY, "user_id", r.user.id, "user_name", r.user.name, "group_id", g.id,
								"group_name", g.name, "post_id", p.id, "post_title", p.title, "group_cover_pic_url",
								cover(r.data, g.id), "content", rep.content);
					}
				} else {
					Data.Pic p = groupPic(r, r.need("picture_id"));
					g = r.data.groups.get(p.group);
					rep.target = p.id;
					if (!p.owner.equals(r.user.id)) {
						picReplyMsg(r, p, g, p.owner, rep.content, 0);
					}
					if (!rep.replied.isEmpty() && !rep.replied.equals(r.user.id) && !rep.replied.equals(p.owner)
							&& g.members.containsKey(rep.replied)) {
						picReplyMsg(r, p, g, rep.replied, rep.content, 1);
					}
				}
				rep.id = r.data.id();
				r.data.replies.put(rep.id, rep);
				return Data.obj("reply", replyJson(r, rep));
			});
			CloudServer.on("/mobileapp/delete-group-" + kind + "-reply", r -> {
				Data.Reply rep = r.data.replies.get(r.need("reply_id"));
				if (rep == null || rep.onPost != onPost) {
					throw new Fail(905, "reply does not exist");
				}
				if (replyJson(r, rep).getInt("allow_delete") != 1) {
					throw new Fail(908, "not allowed");
				}
				r.data.replies.remove(rep.id);
				return null;
			});
		}
	}

	private static void membership() {
		CloudServer.on("/mobileapp/invite-group-member", r -> {
			Data.Group g = member(r);
			if (selfAllow(g, r.user.id, g.allowInvite) != 1) {
				throw new Fail(908, "not allowed to invite");
			}
			String code = String.valueOf(100000 + Data.RND.nextInt(900000));
			int times = r.i("invite_times", 0);
			g.invites.put(code, new int[] {times > 0 ? times : Integer.MAX_VALUE});
			return Data.obj("invite_code", code, "invite_url", CloudServer.HOST + "/mobileapp/join-group?group_id="
					+ g.id + "&invite_code=" + code);
		});
		CloudServer.on("/mobileapp/join-group", r -> {
			Data.Group g = joinable(r);
			int[] left = g.invites.get(r.s("invite_code").trim());
			if (left == null || left[0] <= 0) {
				throw new Fail(903, "wrong invitation code");
			}
			left[0]--;
			join(r.data, g, r.user.id);
			return null;
		});
		CloudServer.on("/mobileapp/apply-join-group", r -> {
			Data.Group g = joinable(r);
			int[] left = g.invites.get(r.s("apply_content").trim());
			if ((left != null && left[0] > 0) || g.allowInvite == 1) {
				if (left != null && left[0] > 0) {
					left[0]--;
				}
				join(r.data, g, r.user.id);
				return null;
			}
			if (g.applies.containsKey(r.user.id)) {
				throw new Fail(921, "already applied");
			}
			if (g.applies.size() >= 100) {
				throw new Fail(920, "too many pending requests");
			}
			g.applies.put(r.user.id, r.data.msg(g.owner, JOIN_REQUEST, "user_id", r.user.id, "user_name", r.user.name,
					"group_id", g.id, "group_name", g.name, "group_cover_pic_url", cover(r.data, g.id), "apply_content",
					r.s("apply_content"), "apply_status", 0));
			return null;
		});
		CloudServer.on("/mobileapp/handle-join-group", r -> {
			Data.Group g = admin(r);
			Data.Msg m = g.applies.remove(r.need("user_id"));
			if (m == null) {
				throw new Fail(913, "no pending request from this user");
			}
			boolean allow = r.i("allow", 0) == 1;
			m.fields.put("apply_status", allow ? 1 : 2);
			if (allow && !g.members.containsKey(m.fields.getString("user_id"))) {
				if (g.members.size() >= MAX_MEMBERS) {
					throw new Fail(914, "the group is full");
				}
				join(r.data, g, m.fields.getString("user_id"));
			}
			r.data.msg(m.fields.getString("user_id"), allow ? JOIN_OK : JOIN_REFUSED, "group_id", g.id, "group_name", g.name,
					"group_cover_pic_url", cover(r.data, g.id), "user_id", r.user.id, "user_name", r.user.name);
			return null;
		});
		CloudServer.on("/mobileapp/quit-group", r -> {
			Data.Group g = member(r);
			if (g.owner.equals(r.user.id)) {
				dissolve(r.data, g);
			} else {
				g.members.remove(r.user.id);
			}
			return null;
		});
		CloudServer.on("/mobileapp/kick-group-member", r -> {
			Data.Group g = admin(r);
			String uid = r.need("user_id");
			Integer idn = g.members.get(uid);
			if (idn == null) {
				throw new Fail(923, "not a member");
			}
			if (uid.equals(g.owner) || (idn != 0 && !g.owner.equals(r.user.id))) {
				throw new Fail(908, "not allowed");
			}
			g.members.remove(uid);
			r.data.msg(uid, KICKED, "group_id", g.id, "group_name", g.name, "user_id", r.user.id, "user_name",
					r.user.name);
			return null;
		});
		CloudServer.on("/mobileapp/update-group", r -> {
			Data.Group g = admin(r);
			g.allowInvite = r.params.containsKey("allow_invite") ? r.i("allow_invite", 0) : g.allowInvite;
			g.allowUpload = r.params.containsKey("allow_upload") ? r.i("allow_upload", 0) : g.allowUpload;
			return Data.obj("group", groupJson(r, g));
		});
	}

	private static void posts() {
		CloudServer.on("/mobileapp/add-post", r -> {
			Data.Group g = uploader(r);
			Data.Post p = new Data.Post();
			p.id = r.data.id();
			p.group = g.id;
			p.user = r.user.id;
			p.batch = String.valueOf(1 + Data.RND.nextInt(1 << 30));
			p.time = System.currentTimeMillis();
			r.data.posts.put(p.id, p);
			return Data.obj("post_id", p.id, "group_id", g.id, "batch_id", p.batch);
		});
		CloudServer.on("/mobileapp/upload-group-picture", r -> {
			Data.Post post = r.data.posts.get(r.need("post_id"));
			if (post == null || !post.user.equals(r.user.id) || (r.params.containsKey("group_id") && !r.s("group_id").equals(post.group))
					|| (r.params.containsKey("batch_id") && !r.s("batch_id").equals(post.batch))) {
				throw new Fail(902, "post does not exist");
			}
			byte[] b = r.files.get("picture");
			if (b == null || b.length == 0) {
				throw new Fail(104, "missing picture");
			}
			Data.Pic p = r.data.newPic(r.user.id, b, r.fileNames.get("picture"));
			p.group = post.group;
			p.post = post.id;
			p.index = r.i("index", 0);
			p.source = r.s("source");
			JSONObject j = r.data.picJson(p);
			return Data.obj("picture_id", p.id, "picture_url", j.get("picture_url"));
		});
		CloudServer.on("/mobileapp/publish-post", r -> {
			Data.Post p = r.data.posts.get(r.need("post_id"));
			if (p == null || !p.user.equals(r.user.id)) {
				throw new Fail(902, "post does not exist");
			}
			if (groupPics(r.data, p.group, p.id).isEmpty()) {
				throw new Fail(904, "the post has no pictures");
			}
			p.title = r.s("post_title");
			p.published = true;
			p.time = System.currentTimeMillis();
			return Data.obj("post", postJson(r.data, p));
		});
		CloudServer.on("/mobileapp/delete-post", r -> {
			Data.Post p = post(r);
			Data.Group g = r.data.groups.get(p.group);
			if (!p.user.equals(r.user.id) && g.members.get(r.user.id) == 0) {
				throw new Fail(908, "not allowed");
			}
			if (!p.user.equals(r.user.id)) {
				r.data.msg(p.user, POST_DELETED, "group_id", g.id, "group_name", g.name, "post_id", p.id, "post_title",
						p.title, "user_id", r.user.id, "user_name", r.user.name);
			}
			removePost(r.data, p);
			return null;
		});
		CloudServer.on("/mobileapp/copy-post", r -> {
			Data.Post p = post(r);
			copyTo(r, groupPics(r.data, p.group, p.id));
			return null;
		});
		CloudServer.on("/mobileapp/copy-group-pictures", r -> {
			List<Data.Pic> l = new ArrayList<Data.Pic>();
			for (String id : r.ids("picture_ids")) {
				l.add(groupPic(r, id));
			}
			copyTo(r, l);
			return null;
		});
		CloudServer.on("/mobileapp/copy-pictures-to-group", r -> {
			Data.Group g = uploader(r);
			List<Data.Pic> l = AlbumApi.mine(r, r.ids("picture_ids"));
			Data.Post post = new Data.Post();
			post.id = r.data.id();
			post.group = g.id;
			post.user = r.user.id;
			post.title = r.s("post_title");
			post.published = true;
			post.time = System.currentTimeMillis();
			r.data.posts.put(post.id, post);
			for (int i = 0; i < l.size(); i++) {
				Data.Pic p = r.data.copy(l.get(i), r.user.id);
				p.group = g.id;
				p.post = post.id;
				p.index = i;
			}
			return Data.obj("post", postJson(r.data, post));
		});
		CloudServer.on("/mobileapp/delete-group-picture", r -> {
			r.need("picture_id");
			List<Data.Pic> pics = new ArrayList<Data.Pic>();
			for (String id : r.ids("picture_id")) {
				Data.Pic p = groupPic(r, id);
				if (!p.owner.equals(r.user.id) && r.data.groups.get(p.group).members.get(r.user.id) == 0) {
					throw new Fail(908, "not allowed");
				}
				pics.add(p);
			}
			for (Data.Pic p : pics) {
				Data.Group g = r.data.groups.get(p.group);
				if (!p.owner.equals(r.user.id)) {
					r.data.msg(p.owner, PIC_DELETED, "group_id", g.id, "group_name", g.name, "picture_id", p.id,
							"picture_desc", p.desc, "user_id", r.user.id, "user_name", r.user.name);
				}
				removePic(r.data, p);
			}
			return null;
		});
	}

	private static void messages() {
		CloudServer.on("/mobileapp/get-msg-list", r -> {
			List<Data.Msg> l = myMsgs(r);
			JSONObject out = new JSONObject();
			JSONArray a = new JSONArray();
			for (Data.Msg m : CloudServer.page(r, l, out)) {
				JSONObject j = new JSONObject(m.fields.toString());
				a.put(j.put("type", m.type).put("msg_id", m.id).put("is_read", m.read ? 1 : 0)
						.put("create_time", m.time));
				m.read = true;
			}
			return out.put("msg_list", a);
		});
		CloudServer.on("/mobileapp/get-new-msg-num", r -> {
			int n = 0;
			for (Data.Msg m : myMsgs(r)) {
				n += m.read ? 0 : 1;
			}
			return Data.obj("new_msg_num", n);
		});
	}

	private static void picReplyMsg(Req r, Data.Pic p, Data.Group g, String to, String content, int isReply) {
		r.data.msg(to, PIC_REPLY, "user_id", r.user.id, "user_name", r.user.name, "group_id", g.id, "group_name", g.name,
				"post_id", p.post, "picture_id", p.id, "pic_url", Data.url(p, "small"), "pic_url_big",
				Data.url(p, "big"), "picture_desc", p.desc, "content", content, "is_reply", isReply);
	}

	private static List<Data.Msg> myMsgs(Req r) {
		List<Integer> types = new ArrayList<Integer>();
		for (String t : r.ids("msg_types")) {
			types.add(Integer.parseInt(t.trim()));
		}
		List<Data.Msg> l = new ArrayList<Data.Msg>();
		for (Data.Msg m : r.data.msgs) {
			if (m.to.equals(r.user.id) && (types.isEmpty() || types.contains(m.type))) {
				l.add(0, m);
			}
		}
		return l;
	}

	static JSONObject groupJson(Req r, Data.Group g) {
		Integer idn = g.members.get(r.user.id);
		int posts = 0;
		for (Data.Post p : r.data.posts.values()) {
			posts += p.group.equals(g.id) && p.published ? 1 : 0;
		}
		return Data.obj("group_id", g.id, "group_name", g.name, "pictures_num", groupPics(r.data, g.id, null).size(),
				"cover_picture_url", cover(r.data, g.id), "identity", idn == null ? 0 : idn, "allow_upload",
				g.allowUpload, "allow_invite", g.allowInvite, "self_allow_upload",
				selfAllow(g, r.user.id, g.allowUpload), "self_allow_invite", selfAllow(g, r.user.id, g.allowInvite),
				"users_num", g.members.size(), "posts_num", posts,
				"create_time", g.time / 1000);
	}

	/** Managers may always invite and upload; members as the group allows. */
	static int selfAllow(Data.Group g, String uid, int groupFlag) {
		Integer idn = g.members.get(uid);
		return idn == null ? 0 : idn != 0 ? 1 : groupFlag;
	}

	static JSONObject postJson(Data d, Data.Post p) {
		JSONArray covers = new JSONArray();
		List<Data.Pic> l = groupPics(d, p.group, p.id);
		for (Data.Pic pic : l.subList(0, Math.min(3, l.size()))) {
			covers.put(Data.obj("small", Data.url(pic, "small"), "big", Data.url(pic, "big")));
		}
		int replies = 0;
		for (Data.Reply rep : d.replies.values()) {
			replies += rep.onPost && rep.target.equals(p.id) ? 1 : 0;
		}
		return Data.obj("post_id", p.id, "user_id", p.user, "group_id", p.group, "user_name", d.users.get(p.user).name,
				"user_portrait_url", "", "post_title", p.title, "pictures_num", l.size(), "reply_num", replies,
				"create_time", p.time / 1000, "cover_picture_urls", covers);
	}

	private static JSONObject replyJson(Req r, Data.Reply rep) {
		String owner, group;
		if (rep.onPost) {
			Data.Post p = r.data.posts.get(rep.target);
			owner = p.user;
			group = p.group;
		} else {
			Data.Pic p = r.data.pics.get(rep.target);
			owner = p.owner;
			group = p.group;
		}
		Integer idn = r.data.groups.get(group).members.get(r.user.id);
		boolean del = rep.user.equals(r.user.id) || owner.equals(r.user.id) || (idn != null && idn != 0);
		return Data.obj("reply_id", rep.id, rep.onPost ? "post_id" : "picture_id", rep.target, "content", rep.content,
				"user_id", rep.user, "user_name", r.data.users.get(rep.user).name, "replied_user_id", rep.replied,
				"app_id", "", "allow_delete", del ? 1 : 0, "create_time", String.valueOf(rep.time));
	}

	/** Pictures of the group's published posts (or of one post, in upload order), newest post first. */
	static List<Data.Pic> groupPics(Data d, final String group, final String post) {
		List<Data.Pic> l = d.list(p -> group.equals(p.group) && (post == null ? d.posts.get(p.post).published
				: post.equals(p.post)));
		if (post != null) {
			Collections.sort(l, (x, y) -> x.index != y.index ? x.index - y.index : x.id.compareTo(y.id));
		}
		return l;
	}

	private static String cover(Data d, String group) {
		List<Data.Pic> l = groupPics(d, group, null);
		return l.isEmpty() ? "" : Data.url(l.get(0), "small");
	}

	private static Data.Group group(Req r) {
		Data.Group g = r.data.groups.get(r.need("group_id"));
		if (g == null) {
			throw new Fail(901, "group does not exist");
		}
		return g;
	}

	private static Data.Group member(Req r) {
		Data.Group g = group(r);
		if (!g.members.containsKey(r.user.id)) {
			throw new Fail(908, "not a member of this group");
		}
		return g;
	}

	private static Data.Group admin(Req r) {
		Data.Group g = member(r);
		if (g.members.get(r.user.id) == 0) {
			throw new Fail(908, "only the group's managers may do this");
		}
		return g;
	}

	private static Data.Group uploader(Req r) {
		Data.Group g = member(r);
		if (selfAllow(g, r.user.id, g.allowUpload) != 1) {
			throw new Fail(908, "not allowed to upload");
		}
		return g;
	}

	private static Data.Group joinable(Req r) {
		Data.Group g = group(r);
		if (g.members.containsKey(r.user.id)) {
			throw new Fail(922, "already a member");
		}
		if (g.members.size() >= MAX_MEMBERS) {
			throw new Fail(914, "the group is full");
		}
		return g;
	}

	private static Data.Post post(Req r) {
		Data.Post p = r.data.posts.get(r.need("post_id"));
		if (p == null || !p.published) {
			throw new Fail(902, "post does not exist");
		}
		Data.Group g = r.data.groups.get(p.group);
		if (!g.members.containsKey(r.user.id)) {
			throw new Fail(908, "not a member of this group");
		}
		return p;
	}

	private static Data.Pic groupPic(Req r, String id) {
		Data.Pic p = r.data.pics.get(id);
		if (p == null || p.group == null || !r.data.posts.get(p.post).published) {
			throw new Fail(904, "picture does not exist");
		}
		if (!r.data.groups.get(p.group).members.containsKey(r.user.id)) {
			throw new Fail(908, "not a member of this group");
		}
		return p;
	}

	private static void join(Data d, Data.Group g, String uid) {
		g.members.put(uid, 0);
		g.seen.put(uid, System.currentTimeMillis());
		g.applies.remove(uid);
		d.msg(g.owner, JOINED, "user_id", uid, "user_name", d.users.get(uid).name, "group_id", g.id, "group_name",
				g.name, "group_cover_pic_url", cover(d, g.id));
	}

	private static void copyTo(Req r, List<Data.Pic> l) {
		Data.Album a = AlbumApi.album(r, r.s("album_id"));
		long size = 0;
		for (Data.Pic p : l) {
			size += p.bytes.length;
		}
		AlbumApi.room(r, size);
		for (Data.Pic p : l) {
			r.data.copy(p, r.user.id).album = a.id;
		}
	}

	private static void removePic(Data d, Data.Pic p) {
		d.pics.remove(p.id);
		for (Data.Reply rep : new ArrayList<Data.Reply>(d.replies.values())) {
			if (!rep.onPost && rep.target.equals(p.id)) {
				d.replies.remove(rep.id);
			}
		}
	}

	private static void removePost(Data d, Data.Post p) {
		for (Data.Pic pic : d.list(x -> p.id.equals(x.post))) {
			removePic(d, pic);
		}
		for (Data.Reply rep : new ArrayList<Data.Reply>(d.replies.values())) {
			if (rep.onPost && rep.target.equals(p.id)) {
				d.replies.remove(rep.id);
			}
		}
		d.posts.remove(p.id);
	}

	private static void dissolve(Data d, Data.Group g) {
		for (Data.Post p : new ArrayList<Data.Post>(d.posts.values())) {
			if (p.group.equals(g.id)) {
				removePost(d, p);
			}
		}
		d.groups.remove(g.id);
	}
}
