// The campus business server stand-in's answers for one part of the app (see CampusServer): the home tab's
// "my apps" list (saveMyModuleList), school news (get_newsCategory, get_sendnews), the class books
// (get_userbooks) and the password change command (HttpIServiceMgr userInfoUpdate/PWD, see changePassword).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class HomeActions {

	private HomeActions() {
	}

	static void register(CampusServer server) {
		JsonObject seed = server.data.getAsJsonObject("home");
		server.on("saveMyModuleList.action", r -> withUser(server, r, u -> {
			String codes = r.get("moduleid");
			if (codes.isEmpty()) {
				return CampusServer.fail("至少保留一个应用");
			}
			// each user's saved "my apps" codes, in the order the app sent them: data.home.mymodules.<usercode>
			if (!seed.has("mymodules")) {
				seed.add("mymodules", new JsonObject());
			}
			JsonArray mine = new JsonArray();
			for (String code : codes.split(",")) {
				mine.add(code);
			}
			seed.getAsJsonObject("mymodules").add(CampusServer.str(u, "usercode"), mine);
			return CampusServer.ok(null, null);
		}));
		server.on("get_newsCategory.action", r -> withUser(server, r, u -> {
			JsonObject answer = CampusServer.ok("categorylist", seed.getAsJsonArray("newscategories"));
			answer.add("schoollist", seed.getAsJsonArray("schools"));
			return answer;
		}));
		server.on("get_sendnews.action", r -> withUser(server, r, u -> news(seed, r)));
		server.on("get_userbooks.action", r -> {
			CampusServer.Req who = new CampusServer.Req(r.path);
			who.params.put("token", r.get("token"));
			who.params.put("usercode", r.get("jid"));
			return withUser(server, who, u -> CampusServer.ok("list", seed.getAsJsonArray("books")));
		});
	}

	/** One page of a category's news (recommend=1: only the recommended ones), newest first. */
	private static Object news(JsonObject seed, CampusServer.Req r) {
		String category = r.get("categoryid");
		String school = r.get("schoolcode");
		boolean recommended = "1".equals(r.get("recommend"));
		List<JsonObject> all = new ArrayList<>();
		for (JsonElement e : seed.getAsJsonArray("news")) {
			JsonObject n = e.getAsJsonObject();
			if (category.equals(CampusServer.str(n, "category"))
					&& (school.isEmpty() || school.equals(CampusServer.str(n, "sendOrgid")))
					&& (!recommended || "1".equals(CampusServer.str(n, "recommended")))) {
				all.add(n);
			}
		}
		all.sort((a, b) -> CampusServer.str(b, "sendtime").compareTo(CampusServer.str(a, "sendtime")));
		int count = parse(r.get("count"), 10);
		int page = Math.max(parse(r.get("pageIndex"), 1), 1);
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * count; i < Math.min(all.size(), page * count); i++) {
			list.add(all.get(i));
		}
		JsonObject answer = CampusServer.ok("list", list);
		answer.addProperty("total", all.size());
		return answer;
	}

	/**
	 * HttpIServiceMgr command userInfoUpdate with operate PWD: the old password (upper-case MD5) must match
	 * the user's current one; the new one (upper-case MD5) is then kept as the user's password ("passwordmd5").
	 */
	static JsonObject changePassword(CampusServer server, JsonObject user, JsonObject data) {
		String current = CampusServer.str(user, "passwordmd5");
		if (current.isEmpty()) {
			current = CampusServer.md5(CampusServer.str(user, "password"));
		}
		if (!current.equalsIgnoreCase(CampusServer.str(data, "password"))) {
			return reply(1, "原密码错误");
		}
		String next = CampusServer.str(data, "newpassword");
		if (next.isEmpty()) {
			return reply(1, "新密码不能为空");
		}
		user.addProperty("passwordmd5", next.toUpperCase());
		return reply(0, "修改成功");
	}

	private static JsonObject reply(int flag, String info) {
		JsonObject d = new JsonObject();
		d.addProperty("resultFlag", String.valueOf(flag));
		d.addProperty("resultInfo", info);
		JsonObject o = new JsonObject();
		o.add("data", d);
		return o;
	}

	private static int parse(String text, int otherwise) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static Object withUser(CampusServer server, CampusServer.Req r, java.util.function.Function<JsonObject, Object> then) {
		JsonObject u = server.caller(r);
		return u == null ? CampusServer.fail("未登录") : then.apply(u);
	}
}
