// The campus business server stand-in's answers for one part of the app (see CampusServer): chat, contacts,
// groups and notices (usercenter address book, subscription accounts and their followers, contact cards, friends,
// the user's profile, user groups and the notices of their dissolving or leaving sent to the members, notices
// sent and received, the notice/chat body store get_messageadd, which hands a plan's chat message to the plan's
// members (TrainActions.push), and the confirmations). Seeded from the "chat" key
// of campus-seed.json; what the app creates or changes (friends, profiles, groups, members, notices,
// confirmations) is kept in memory. It also tells the XMPP stand-in who a group's members are, in what form a
// subscription account's followers get its posts and what the seed's chat archive holds (join).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import static stubserver.CampusServer.fail;
import static stubserver.CampusServer.ok;
import static stubserver.CampusServer.str;

final class ChatActions {

	private final CampusServer server;
	private final JsonObject seed;
	/** The user groups (clusters), each with its "members" array. */
	private final List<JsonObject> clusters = new CopyOnWriteArrayList<>();
	/** The notices, each with "to" (user codes) and "confirmed" (user codes) arrays besides the notice keys. */
	private final List<JsonObject> notices = new CopyOnWriteArrayList<>();
	/** Delivers a plan's chat messages to its members (set by Servers). */
	TrainActions plans;

	private ChatActions(CampusServer server) {
		this.server = server;
		this.seed = server.data.getAsJsonObject("chat");
		for (JsonElement e : seed.getAsJsonArray("clusters")) {
			clusters.add(e.getAsJsonObject().deepCopy());
		}
		for (JsonElement e : seed.getAsJsonArray("notices")) {
			JsonObject n = e.getAsJsonObject().deepCopy();
			n.add("confirmed", new JsonArray());
			n.addProperty("notifyUrl", noticePage(str(n, "messageid")));
			notices.add(n);
		}
	}

	/** A notice's page on the business server, as the app reads it (WebviewActivity.dealMessageId, fromPortal). */
	private String noticePage(String id) {
		return server.url() + "web/notice.action?boxmessage.id=" + id + "&messagefrom=portal";
	}

	static ChatActions register(CampusServer server) {
		ChatActions a = new ChatActions(server);
		server.on("get_public_roster_group.action", r -> a.signedIn(r, u -> ok("groups", a.seed.getAsJsonArray("books"))));
		server.on("get_public_roster.action", r -> a.signedIn(r, a::roster));
		server.on("get_new_pubsub.action", r -> a.signedIn(r, a::pubsubs));
		server.on("get_new_pubsub_member.action", r -> a.signedIn(r, u -> a.pubsubMembers(r)));
		server.on("get_userinfo.action", r -> a.signedIn(r, u -> a.userInfo(r)));
		server.on("user_friendsgroup.action", r -> a.signedIn(r, a::friendGroups));
		server.on("add_user_friends.action", r -> a.signedIn(r, u -> a.changeFriends(u, r.get("jid"), true)));
		server.on("del_user_friends.action", r -> a.signedIn(r, u -> a.changeFriends(u, r.get("jid"), false)));
		server.on("modify_userinfo.action", r -> a.signedIn(r, u -> a.modifyUser(u, r)));
		server.on("search_user.action", r -> a.signedIn(r, u -> a.searchUser(r)));
		server.on("get_group.action", r -> a.signedIn(r, a::groupsOf));
		server.on("show_group.action", r -> a.signedIn(r, u -> a.showGroup(r.get("code"))));
		server.on("search_group.action", r -> a.signedIn(r, u -> a.searchGroup(r.get("groupcode"))));
		server.on("get_group_users.action", r -> a.signedIn(r, u -> a.groupUsers(r)));
		server.on("create_usergroup.action", r -> a.signedIn(r, u -> a.createGroup(r)));
		server.on("modify_group.action", r -> a.signedIn(r, u -> a.modifyGroup(r)));
		server.on("useradd_group.action", r -> a.signedIn(r, u -> a.changeMembers(u, r, true)));
		server.on("userdel_group.action", r -> a.signedIn(r, u -> a.changeMembers(u, r, false)));
		server.on("del_group.action", r -> a.signedIn(r, u -> a.deleteGroup(u, r)));
		server.on("get_notice_type.action", r -> a.signedIn(r, u -> ok("notifyClassifyList", a.seed.getAsJsonArray("noticetypes"))));
		server.on("get_notice_senduser.action", r -> a.signedIn(r, u -> a.senders(u, r)));
		server.on("get_notice.action", r -> a.signedIn(r, u -> a.noticeList(u, r, 0)));
		server.on("get_notice_noread.action", r -> a.signedIn(r, u -> a.noticeList(u, r, 1)));
		server.on("get_noticeSend.action", r -> a.signedIn(r, u -> a.noticeList(u, r, 2)));
		server.on("get_noticeSureUser.action", r -> a.signedIn(r, u -> a.sureUsers(r)));
		server.on("conformhomework.action", r -> a.signedIn(r, u -> a.confirm(u, r.get("homework.id"))));
		server.on("get_messageadd.action", r -> a.signedIn(r, u -> a.messageAdd(u, r)));
		server.on("get_mysignature.action", r -> a.signedIn(r, u -> {
			JsonArray list = new JsonArray();
			JsonObject sign = new JsonObject();
			sign.addProperty("uuid", "sign_" + str(u, "orgid"));
			sign.addProperty("totype", "8");
			sign.addProperty("content", str(server.org(u), "orgname"));
			list.add(sign);
			return ok("signaturelist", list);
		}));
		return a;
	}

	/** Lets the XMPP stand-in fan group messages out to the members and answer history from the seed's archive too. */
	void join(XmppServer xmpp) {
		xmpp.recipients(this::expand).forms(this::post);
		for (JsonElement e : seed.getAsJsonArray("archive")) {
			JsonObject m = e.getAsJsonObject();
			xmpp.archive(str(m, "from"), str(m, "to"), str(m, "id"), archivedBody(m), str(m, "date"));
		}
	}

	/**
	 * A message to a subscription account ("#" + a pubsub's jid) as the account's followers get it
	 * (ConnectManager.getImMessage, totype 4): from the account (fromJID "#" + jid, fromName its nickname, fromImageURL
	 * its picture), the writer as senderJID/senderName/senderImageURL, level 3, the rest as sent. Any other message,
	 * or a body that is no {"data":{...}}, as sent.
	 */
	private String post(String to, String body) {
		JsonObject p = to.startsWith("#") ? pubsub(to.substring(1)) : null;
		if (p == null) {
			return body;
		}
		JsonObject d;
		try {
			d = JsonParser.parseString(new String(java.util.Base64.getUrlDecoder().decode(body),
					java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("data");
		} catch (RuntimeException e) {
			return body;
		}
		if (d == null) {
			return body;
		}
		d.addProperty("senderJID", str(d, "fromJID"));
		d.addProperty("senderName", str(d, "fromName"));
		d.addProperty("senderImageURL", str(d, "fromImageURL"));
		d.addProperty("fromJID", to);
		d.addProperty("fromName", encode(str(p, "nickname")));
		d.addProperty("fromImageURL", str(p, "himg"));
		d.addProperty("totype", 4);
		d.addProperty("level", 3);
		JsonObject out = new JsonObject();
		out.add("data", d);
		return java.util.Base64.getUrlEncoder().encodeToString(out.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	/** The seed's subscription account with the jid, or null. */
	private JsonObject pubsub(String jid) {
		for (JsonElement e : seed.getAsJsonArray("pubsubs")) {
			if (str(e.getAsJsonObject(), "jid").equals(jid)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** A seeded chat message's body as the app sends it: {"data":{...}} in the app's encoding (URL-safe Base64). */
	private String archivedBody(JsonObject m) {
		JsonObject from = server.user(str(m, "from"));
		JsonObject to = server.user(str(m, "to"));
		JsonObject d = new JsonObject();
		d.addProperty("messageType", 1);
		d.addProperty("toJID", str(m, "to"));
		d.addProperty("toName", encode(to == null ? "" : str(to, "username")));
		d.addProperty("fromJID", str(m, "from"));
		d.addProperty("fromName", encode(from == null ? "" : str(from, "username")));
		d.addProperty("fromImageURL", "");
		d.addProperty("meaasgeTitle", "");
		d.addProperty("textContent", encode(str(m, "text")));
		d.addProperty("messageid", "");
		d.addProperty("messageDate", String.valueOf(XmppServer.parseStamp(str(m, "date"))));
		return chatBody(d);
	}

	/**
	 * A 1:1 message's body as the app sends it: the message's own fields, with those a plain message leaves empty
	 * (no picture, voice, link or appointed members; totype 2, level 2), as {"data":{...}} in the app's encoding
	 * (URL-safe Base64).
	 */
	private static String chatBody(JsonObject d) {
		d.addProperty("totype", 2);
		d.addProperty("toImageURL", "");
		for (String key : new String[] {"imgContent", "audioContent", "notifyUrl", "appointJids"}) {
			d.addProperty(key, "");
		}
		d.addProperty("audioLong", "0");
		d.addProperty("level", 2);
		JsonObject body = new JsonObject();
		body.add("data", d);
		return java.util.Base64.getUrlEncoder().encodeToString(body.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	private static String encode(String text) {
		return java.net.URLEncoder.encode(text, java.nio.charset.StandardCharsets.UTF_8);
	}

	private Object signedIn(CampusServer.Req r, java.util.function.Function<JsonObject, Object> then) {
		JsonObject u = server.caller(r);
		return u == null ? fail("未登录") : then.apply(u);
	}

	// ---- address book ---------------------------------------------------------------------------

	/** One contact as the app reads it (RousterAbility.fillRouster). */
	private JsonObject contact(String code, int totype) {
		JsonObject u = server.user(code);
		JsonObject c = new JsonObject();
		JsonObject p = seed.getAsJsonObject("profiles").getAsJsonObject(code);
		c.addProperty("jid", code);
		c.addProperty("nickname", u == null ? code : str(u, "username"));
		c.addProperty("himg", u == null ? "" : str(u, "headphoto"));
		for (String key : new String[] {"sex", "bday", "local", "signature", "note", "spelling", "jianpin"}) {
			c.addProperty(key, p == null ? "" : str(p, key));
		}
		c.addProperty("phone", u == null ? "" : str(u, "userphone"));
		c.addProperty("role", u == null ? "" : str(u, "rolename"));
		c.addProperty("firstlogin", "0");
		c.addProperty("totype", totype);
		c.addProperty("orgname", u == null ? "" : str(server.org(u), "orgname"));
		return c;
	}

	private Object roster(JsonObject u) {
		JsonArray groups = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray("groups")) {
			JsonObject g = e.getAsJsonObject();
			groups.add(rosterGroup(g, g.getAsJsonArray("members")));
		}
		JsonArray friends = seed.getAsJsonObject("friends").getAsJsonArray(str(u, "usercode"));
		if (friends != null) {
			JsonObject g = new JsonObject();
			g.addProperty("code", "friend_" + str(u, "usercode"));
			g.addProperty("name", "我的好友");
			g.addProperty("sort", "9");
			g.addProperty("searchType", "5");
			g.addProperty("totype", 5);
			g.addProperty("ver", "1");
			groups.add(rosterGroup(g, friends));
		}
		return ok("groups", groups);
	}

	private JsonObject rosterGroup(JsonObject g, JsonArray members) {
		JsonObject out = new JsonObject();
		for (String key : new String[] {"code", "name", "sort", "searchType", "ver"}) {
			out.addProperty(key, str(g, key));
		}
		int totype = g.get("totype").getAsInt();
		out.addProperty("totype", totype);
		out.addProperty("type", 0);
		out.addProperty("total", members.size());
		JsonArray list = new JsonArray();
		for (JsonElement m : members) {
			// a friend group (totype 5) lists people, each a 1:1 chat (totype 2) as ContactFragment reads them
			list.add(contact(m.getAsString(), totype == 5 ? 2 : totype));
		}
		out.add("list", list);
		return out;
	}

	/**
	 * get_new_pubsub: the subscription accounts (the seed's "pubsubs") the caller follows, as one group under the
	 * address book's 订阅号 entry (RousterAbility reads groups[].list, each a contact; role "2" marks an account the
	 * caller manages, NotifyCardActivity).
	 */
	private Object pubsubs(JsonObject u) {
		String me = str(u, "usercode");
		JsonObject group = new JsonObject();
		for (JsonElement b : seed.getAsJsonArray("books")) {
			if (b.getAsJsonObject().get("totype").getAsInt() == 4) {
				group.addProperty("code", str(b.getAsJsonObject(), "code"));
				group.addProperty("name", str(b.getAsJsonObject(), "name"));
			}
		}
		JsonArray list = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray("pubsubs")) {
			JsonObject p = e.getAsJsonObject();
			if (!has(p.getAsJsonArray("members"), me)) {
				continue;
			}
			JsonObject c = new JsonObject();
			for (String key : new String[] {"jid", "nickname", "himg", "signature"}) {
				c.addProperty(key, str(p, key));
			}
			for (String key : new String[] {"sex", "bday", "local", "note", "phone", "spelling", "jianpin"}) {
				c.addProperty(key, "");
			}
			c.addProperty("role", has(p.getAsJsonArray("managers"), me) ? "2" : "1");
			c.addProperty("firstlogin", "0");
			c.addProperty("totype", 4);
			JsonObject owner = server.user(p.getAsJsonArray("managers").get(0).getAsString());
			c.addProperty("orgname", owner == null ? "" : str(server.org(owner), "orgname"));
			list.add(c);
		}
		group.add("list", list);
		JsonArray groups = new JsonArray();
		groups.add(group);
		JsonObject answer = ok("groups", groups);
		answer.addProperty("ver", "1");
		return answer;
	}

	/** get_new_pubsub_member: the followers of the subscription account jid, a page (pageIndex, pageSize) of contacts. */
	private Object pubsubMembers(CampusServer.Req r) {
		JsonObject p = pubsub(r.get("jid"));
		if (p == null) {
			return fail("订阅号不存在");
		}
		JsonArray members = p.getAsJsonArray("members");
		int page = Math.max(1, parse(r.get("pageIndex"), 1));
		int size = Math.max(1, parse(r.get("pageSize"), 20));
		JsonArray lists = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(members.size(), page * size); i++) {
			lists.add(contact(members.get(i).getAsString(), 2));
		}
		return ok("lists", lists);
	}

	private Object userInfo(CampusServer.Req r) {
		String code = r.get("jid");
		if (server.user(code) == null) {
			return fail("用户不存在");
		}
		JsonObject info = contact(code, 2);
		JsonObject p = seed.getAsJsonObject("profiles").getAsJsonObject(code);
		info.add("child", p != null && p.has("child") ? p.get("child") : new JsonArray());
		return ok("info", info);
	}

	private Object friendGroups(JsonObject u) {
		JsonArray list = new JsonArray();
		JsonObject g = new JsonObject();
		g.addProperty("code", "friend_" + str(u, "usercode"));
		g.addProperty("name", "我的好友");
		g.addProperty("searchType", "5");
		JsonArray friends = seed.getAsJsonObject("friends").getAsJsonArray(str(u, "usercode"));
		g.addProperty("total", friends == null ? 0 : friends.size());
		g.addProperty("type", 0);
		g.addProperty("ver", "1");
		list.add(g);
		return ok("list", list);
	}

	private Object searchUser(CampusServer.Req r) {
		String text = r.get("jid");
		JsonArray list = new JsonArray();
		for (JsonElement e : server.data.getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject();
			if (!text.isEmpty() && (str(u, "usercode").contains(text) || str(u, "username").contains(text)
					|| str(u, "userphone").equals(text))) {
				list.add(contact(str(u, "usercode"), 2));
			}
		}
		return ok("list", list);
	}

	/** add_user_friends / del_user_friends: jid is the friend, the caller the one whose friend group changes. */
	private Object changeFriends(JsonObject u, String jid, boolean add) {
		if (server.user(jid) == null) {
			return fail("用户不存在");
		}
		JsonObject friends = seed.getAsJsonObject("friends");
		if (!friends.has(str(u, "usercode"))) {
			friends.add(str(u, "usercode"), new JsonArray());
		}
		JsonArray mine = friends.getAsJsonArray(str(u, "usercode"));
		for (int i = mine.size() - 1; i >= 0; i--) {
			if (mine.get(i).getAsString().equals(jid)) {
				mine.remove(i);
			}
		}
		if (add) {
			mine.add(jid);
		}
		return ok(null, null);
	}

	/** modify_userinfo: the caller's own profile (nickname, signature, sex, himg; blank ones stay as they were). */
	private Object modifyUser(JsonObject u, CampusServer.Req r) {
		if (!str(u, "usercode").equals(r.get("jid"))) {
			return fail("只能修改自己的资料");
		}
		if (!r.get("nickname").trim().isEmpty()) {
			u.addProperty("username", r.get("nickname").trim());
		}
		if (r.params.containsKey("himg")) {
			u.addProperty("headphoto", r.get("himg"));
		}
		JsonObject profiles = seed.getAsJsonObject("profiles");
		if (!profiles.has(r.get("jid"))) {
			profiles.add(r.get("jid"), new JsonObject());
		}
		JsonObject p = profiles.getAsJsonObject(r.get("jid"));
		p.addProperty("signature", r.get("signature").trim());
		if (r.params.containsKey("sex")) {
			p.addProperty("sex", r.get("sex"));
		}
		return ok(null, null);
	}

	// ---- user groups ----------------------------------------------------------------------------

	private JsonObject cluster(String code) {
		for (JsonObject c : clusters) {
			if (str(c, "code").equals(code)) {
				return c;
			}
		}
		return null;
	}

	private static boolean has(JsonArray array, String value) {
		for (JsonElement e : array) {
			if (e.getAsString().equals(value)) {
				return true;
			}
		}
		return false;
	}

	private static JsonObject groupOut(JsonObject c) {
		JsonObject g = new JsonObject();
		for (String key : new String[] {"code", "name", "remark", "manager", "headphoto", "groupCode"}) {
			g.addProperty(key, str(c, key));
		}
		g.addProperty("memberTotal", String.valueOf(c.getAsJsonArray("members").size()));
		return g;
	}

	private Object groupsOf(JsonObject u) {
		JsonArray groups = new JsonArray();
		for (JsonObject c : clusters) {
			if (has(c.getAsJsonArray("members"), str(u, "usercode"))) {
				groups.add(groupOut(c));
			}
		}
		return ok("groups", groups);
	}

	/** search_group: the number users see (groupCode) or the group's code; no such group answers an empty list. */
	private Object searchGroup(String text) {
		for (JsonObject c : clusters) {
			if (!text.isEmpty() && text.equals(str(c, "groupCode"))) {
				return showGroup(str(c, "code"));
			}
		}
		return showGroup(text);
	}

	private Object showGroup(String code) {
		JsonObject c = cluster(code);
		JsonArray groups = new JsonArray();
		if (c != null) {
			groups.add(groupOut(c));
		}
		return ok("groups", groups);
	}

	private Object groupUsers(CampusServer.Req r) {
		JsonObject c = cluster(r.get("code"));
		if (c == null) {
			return fail("群不存在");
		}
		JsonArray lists = new JsonArray();
		for (JsonElement m : c.getAsJsonArray("members")) {
			lists.add(contact(m.getAsString(), 2));
		}
		return ok("lists", lists);
	}

	private Object createGroup(CampusServer.Req r) {
		if (r.get("name").isEmpty()) {
			return fail("群名称不能为空");
		}
		JsonObject c = new JsonObject();
		String code = "grp_" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
		c.addProperty("code", code);
		c.addProperty("name", r.get("name"));
		c.addProperty("remark", r.get("remark"));
		c.addProperty("manager", r.get("jid"));
		c.addProperty("headphoto", r.get("headphoto"));
		c.addProperty("groupCode", String.valueOf(1000 + clusters.size() + 1));
		Set<String> members = new LinkedHashSet<>();
		members.add(r.get("jid"));
		for (String m : r.get("usercode").split(",")) {
			if (!m.trim().isEmpty() && server.user(m.trim()) != null) {
				members.add(m.trim());
			}
		}
		JsonArray array = new JsonArray();
		members.forEach(array::add);
		c.add("members", array);
		clusters.add(c);
		JsonObject answer = ok(null, null);
		answer.addProperty("code", code);
		answer.addProperty("msg", "");
		return answer;
	}

	private Object modifyGroup(CampusServer.Req r) {
		JsonObject c = cluster(r.get("code"));
		if (c == null) {
			return fail("群不存在");
		}
		if (!str(c, "manager").equals(r.get("jid")) && !str(c, "manager").equals(r.get("usercode"))) {
			return fail("只有群主可以修改");
		}
		c.addProperty("name", r.get("name"));
		c.addProperty("remark", r.get("remark"));
		c.addProperty("headphoto", r.get("headphoto"));
		JsonObject answer = ok(null, null);
		answer.addProperty("code", str(c, "code"));
		return answer;
	}

	/** useradd_group / userdel_group: jid the members added or taken out (a leaver names himself); those out are told. */
	private Object changeMembers(JsonObject u, CampusServer.Req r, boolean add) {
		JsonObject c = cluster(r.get("code"));
		if (c == null) {
			return fail("群不存在");
		}
		JsonArray members = c.getAsJsonArray("members");
		Set<String> out = new LinkedHashSet<>();
		for (String m : r.get("jid").split(",")) {
			String code = m.trim();
			if (code.isEmpty()) {
				continue;
			}
			if (add && !has(members, code) && server.user(code) != null) {
				members.add(code);
			} else if (!add) {
				for (int i = members.size() - 1; i >= 0; i--) {
					if (members.get(i).getAsString().equals(code)) {
						members.remove(i);
						out.add(code);
					}
				}
			}
		}
		tellGone(c, u, 101, out);
		return ok(null, null);
	}

	private Object deleteGroup(JsonObject u, CampusServer.Req r) {
		JsonObject c = cluster(r.get("code"));
		if (c == null) {
			return fail("群不存在");
		}
		if (!str(c, "manager").equals(r.get("usercode")) && !str(c, "manager").equals(r.get("jid"))) {
			return fail("只有群主可以解散");
		}
		clusters.remove(c);
		Set<String> members = new LinkedHashSet<>();
		c.getAsJsonArray("members").forEach(m -> members.add(m.getAsString()));
		tellGone(c, u, 100, members);
		return ok(null, null);
	}

	/**
	 * Tells each user that the group is gone for him, in the notice the app reads (ConnectManager.getImMessage, a
	 * 1:1 message): type 100 the group dissolved by its manager (senderName), 101 taken out of it by fromJID (the
	 * form DelCluster builds for a removed member); textContent the group's code, meaasgeTitle its name. The app
	 * then drops the group and its conversation and closes its chat (IDelCluster).
	 */
	private void tellGone(JsonObject c, JsonObject by, int type, Set<String> users) {
		if (server.xmpp == null) {
			return;
		}
		for (String code : users) {
			JsonObject to = server.user(code);
			JsonObject d = new JsonObject();
			d.addProperty("messageType", type);
			d.addProperty("toJID", code);
			d.addProperty("toName", encode(to == null ? code : str(to, "username")));
			d.addProperty("fromJID", str(by, "usercode"));
			d.addProperty("fromName", encode(str(by, "username")));
			d.addProperty("fromImageURL", str(by, "headphoto"));
			d.addProperty("senderJID", str(by, "usercode"));
			d.addProperty("senderName", encode(str(by, "username")));
			d.addProperty("meaasgeTitle", encode(str(c, "name")));
			d.addProperty("textContent", encode(str(c, "code")));
			d.addProperty("messageid", UUID.randomUUID().toString().replace("-", ""));
			d.addProperty("messageDate", String.valueOf(System.currentTimeMillis()));
			String text = type == 100 ? str(c, "name") + "群已被" + str(by, "username") + "解散"
					: "您已被移出" + str(c, "name") + "群";
			server.xmpp.deliver(code, str(by, "usercode"), str(d, "messageid"), str(by, "username") + ":" + text, chatBody(d));
		}
	}

	// ---- notices --------------------------------------------------------------------------------

	/**
	 * The user codes a receiver id stands for: a user, an address-book group, a friend group, a user group, a plan
	 * group or a subscription account (its followers).
	 */
	Set<String> expand(String id) {
		Set<String> out = new LinkedHashSet<>();
		String code = id.trim().replaceFirst("^[#*]", "");
		if (server.user(code) != null) {
			out.add(code);
		}
		for (JsonElement e : seed.getAsJsonArray("groups")) {
			if (str(e.getAsJsonObject(), "code").equals(code)) {
				e.getAsJsonObject().getAsJsonArray("members").forEach(m -> out.add(m.getAsString()));
			}
		}
		if (code.startsWith("friend_")) {
			JsonArray friends = seed.getAsJsonObject("friends").getAsJsonArray(code.substring(7));
			if (friends != null) {
				friends.forEach(m -> out.add(m.getAsString()));
			}
		}
		JsonObject c = cluster(code);
		if (c != null) {
			c.getAsJsonArray("members").forEach(m -> out.add(m.getAsString()));
		}
		JsonObject plan = planOf(code);
		if (plan != null) {
			out.addAll(TrainActions.members(plan));
		}
		JsonObject p = pubsub(code);
		if (p != null) {
			p.getAsJsonArray("members").forEach(m -> out.add(m.getAsString()));
		}
		return out;
	}

	/** The plan whose chat group the id names, or null. */
	private JsonObject planOf(String id) {
		for (JsonElement e : server.data.getAsJsonObject("train").getAsJsonArray("plans")) {
			if (str(e.getAsJsonObject(), "yaGroupId").equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** A notice as the list reads it (ViewNotificationActivity.parse: every key present). */
	private JsonObject noticeOut(JsonObject n, String me) {
		JsonObject sender = server.user(str(n, "senderJID"));
		JsonObject o = new JsonObject();
		o.addProperty("notifyId", str(n, "messageid"));
		o.addProperty("messageType", "8");
		o.addProperty("fromJID", str(n, "senderJID"));
		o.addProperty("fromName", sender == null ? "" : str(sender, "username"));
		o.addProperty("fromImageURL", sender == null ? "" : str(sender, "headphoto"));
		o.addProperty("senderJID", str(n, "senderJID"));
		o.addProperty("senderName", sender == null ? "" : str(sender, "username"));
		o.addProperty("senderImageURL", sender == null ? "" : str(sender, "headphoto"));
		o.addProperty("toJID", me);
		o.addProperty("toName", str(n, "toName"));
		o.addProperty("toImageURL", str(n, "toImageURL"));
		o.addProperty("messageid", str(n, "messageid"));
		o.addProperty("meaasgeTitle", str(n, "meaasgeTitle"));
		o.addProperty("textContent", str(n, "textContent"));
		o.addProperty("imgContent", str(n, "imgContent"));
		o.addProperty("audioContent", str(n, "audioContent"));
		o.addProperty("audioLong", str(n, "audioLong").isEmpty() ? "0" : str(n, "audioLong"));
		o.addProperty("notifyUrl", str(n, "notifyUrl"));
		o.addProperty("level", str(n, "level").isEmpty() ? "0" : str(n, "level"));
		o.addProperty("note", "");
		o.addProperty("notifyClassify", str(n, "notifyClassify"));
		JsonArray to = n.getAsJsonArray("to");
		JsonArray confirmed = n.getAsJsonArray("confirmed");
		boolean mine = str(n, "senderJID").equals(me);
		// the receiver's confirm bar shows while its own confirmation is missing; the sender sees the count
		o.addProperty("statisticMark", "1".equals(str(n, "statisticMark")) && (mine || !has(confirmed, me)) ? "1" : "0");
		o.addProperty("statisticSumCount", String.valueOf(to.size()));
		o.addProperty("unconfirmedCount", String.valueOf(to.size() - confirmed.size()));
		o.addProperty("statisticConfirmType", 0);
		o.addProperty("messageDate", str(n, "messageDate"));
		o.addProperty("accountType", 8);
		o.addProperty("signaturetype", str(n, "signaturetype"));
		o.addProperty("totype", str(n, "totype").isEmpty() ? "2" : str(n, "totype"));
		return o;
	}

	private boolean unconfirmed(JsonObject n, String me) {
		return "1".equals(str(n, "statisticMark")) && has(n.getAsJsonArray("to"), me)
				&& !has(n.getAsJsonArray("confirmed"), me);
	}

	/** kind 0 received, 1 received and not confirmed, 2 sent; newest first, 10 (pageNum) a page. */
	private Object noticeList(JsonObject u, CampusServer.Req r, int kind) {
		String me = str(u, "usercode");
		List<JsonObject> hits = new ArrayList<>();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		for (JsonObject n : notices) {
			boolean mine = kind == 2 ? str(n, "senderJID").equals(me)
					: kind == 1 ? unconfirmed(n, me) : has(n.getAsJsonArray("to"), me);
			if (!mine) {
				continue;
			}
			if (!r.get("noticetype").isEmpty() && !r.get("noticetype").equals(str(n, "notifyClassify"))) {
				continue;
			}
			if (!r.get("sendusercode").isEmpty() && !r.get("sendusercode").equals(str(n, "senderJID"))) {
				continue;
			}
			if (!r.get("sendtime").isEmpty()
					&& !r.get("sendtime").equals(day.format(new Date(Long.parseLong(str(n, "messageDate")))))) {
				continue;
			}
			hits.add(0, n);
		}
		int page = Math.max(1, parse(r.get("pageIndex"), 1));
		int size = Math.max(1, parse(r.get("pageNum"), 10));
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(hits.size(), page * size); i++) {
			list.add(noticeOut(hits.get(i), me));
		}
		JsonObject answer = ok("noticeList", list);
		int open = 0;
		for (JsonObject n : notices) {
			if (unconfirmed(n, me)) {
				open++;
			}
		}
		answer.addProperty("noreadtotal", open);
		answer.addProperty("total", kind == 1 ? open : hits.size());
		return answer;
	}

	private Object senders(JsonObject u, CampusServer.Req r) {
		String me = str(u, "usercode");
		Set<String> codes = new LinkedHashSet<>();
		for (JsonObject n : notices) {
			if ("1".equals(r.get("searchtype")) ? unconfirmed(n, me) : has(n.getAsJsonArray("to"), me)) {
				codes.add(str(n, "senderJID"));
			}
		}
		JsonArray list = new JsonArray();
		for (String code : codes) {
			JsonObject s = new JsonObject();
			s.addProperty("code", code);
			JsonObject user = server.user(code);
			s.addProperty("name", user == null ? code : str(user, "username"));
			list.add(s);
		}
		return ok("senderUserList", list);
	}

	private JsonObject notice(String messageid) {
		for (JsonObject n : notices) {
			if (str(n, "messageid").equals(messageid)) {
				return n;
			}
		}
		return null;
	}

	private Object confirm(JsonObject u, String messageid) {
		JsonObject n = notice(messageid);
		String me = str(u, "usercode");
		if (n == null || !has(n.getAsJsonArray("to"), me)) {
			return fail("通知不存在");
		}
		if (!has(n.getAsJsonArray("confirmed"), me)) {
			n.getAsJsonArray("confirmed").add(me);
		}
		JsonObject answer = ok(null, null);
		answer.addProperty("msg", "确认成功");
		return answer;
	}

	private Object sureUsers(CampusServer.Req r) {
		JsonObject n = notice(r.get("messageid"));
		if (n == null) {
			return fail("通知不存在");
		}
		boolean confirmedTab = !"2".equals(r.get("searchtype"));
		JsonArray list = new JsonArray();
		JsonArray confirmed = n.getAsJsonArray("confirmed");
		for (JsonElement e : n.getAsJsonArray("to")) {
			String code = e.getAsString();
			if (has(confirmed, code) == confirmedTab) {
				JsonObject user = server.user(code);
				JsonObject o = new JsonObject();
				o.addProperty("headphoto", user == null ? "" : str(user, "headphoto"));
				o.addProperty("name", user == null ? code : str(user, "username"));
				o.addProperty("code", code);
				o.addProperty("type", has(confirmed, code) ? 1 : 0);
				list.add(o);
			}
		}
		JsonObject answer = ok("userList", list);
		answer.addProperty("confirmednum", confirmed.size());
		answer.addProperty("unconfirmednum", n.getAsJsonArray("to").size() - confirmed.size());
		return answer;
	}

	/**
	 * Stores a notice or a chat message body. Chat (from, to, content) and notices (user.usercode, content
	 * whose data.groupJID names the receivers) both get back the address of the stored body and its id.
	 */
	private Object messageAdd(JsonObject u, CampusServer.Req r) {
		JsonObject data;
		try {
			data = JsonParser.parseString(r.get("content")).getAsJsonObject().getAsJsonObject("data");
		} catch (RuntimeException e) {
			return fail("内容格式错误");
		}
		if (data == null) {
			return fail("内容格式错误");
		}
		String receivers = !r.get("to").isEmpty() ? r.get("to") : str(data, "groupJID");
		Set<String> to = new LinkedHashSet<>();
		for (String id : receivers.split(",")) {
			to.addAll(expand(id));
		}
		to.remove(str(u, "usercode"));
		if (to.isEmpty()) {
			return fail("接收人不能为空");
		}
		String id = UUID.randomUUID().toString().replace("-", "");
		JsonObject n = new JsonObject();
		n.addProperty("messageid", id);
		n.addProperty("senderJID", str(u, "usercode"));
		for (String key : new String[] {"meaasgeTitle", "textContent", "imgContent", "audioContent", "audioLong",
				"level", "notifyClassify", "signature", "signaturetype", "toName", "toImageURL", "totype"}) {
			n.addProperty(key, str(data, key));
		}
		n.addProperty("statisticMark", "1");
		n.addProperty("messageDate", String.valueOf(System.currentTimeMillis()));
		n.addProperty("notifyUrl", noticePage(id));
		JsonArray toArray = new JsonArray();
		to.forEach(toArray::add);
		n.add("to", toArray);
		n.add("confirmed", new JsonArray());
		JsonObject plan = planOf(str(data, "groupJID"));
		if ("plan".equals(str(data, "server_type")) && plan != null) {
			// a plan's chat message (EncodeSendMessageThread sendMode 3) goes to the plan's members, not to notices
			n.addProperty("message_append_data", str(data, "message_append_data"));
			if (plans != null) {
				plans.push(plan, u, str(data, "messageType"), n, str(data, "textContent"));
			}
		} else {
			notices.add(n);
		}
		JsonObject answer = ok(null, null);
		answer.addProperty("url", str(n, "notifyUrl"));
		answer.addProperty("messageid", id);
		return answer;
	}

	private static int parse(String text, int otherwise) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}
