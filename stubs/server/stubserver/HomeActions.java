// The campus business server stand-in's answers for one part of the app (see CampusServer): the home tab's
// "my apps" list (saveMyModuleList), school news (get_newsCategory, get_sendnews), the class books (get_userbooks,
// resource servlet serviceCode wordbook; the books' resources are in MiscActions' one resource store), the early
// warnings (alarms: list, filter arguments, detail, ignore/view, task run, pictures, result), who of a list is online
// (getuseronlinelist),
// resource recommendations (get_messagesend, saveTuiJianJson.do), the map markers' details and the password
// change command (HttpIServiceMgr userInfoUpdate/PWD, see changePassword).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

final class HomeActions {

	/** Whether a user is signed in to the chat server now (set by Servers once the XMPP server is up). */
	static volatile Predicate<String> online = user -> false;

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
			// the books of one subject (the Chinese/Maths/English screens send it), else the safety books
			JsonArray books = new JsonArray();
			for (JsonElement e : seed.getAsJsonArray("books")) {
				if (r.get("subject").equals(CampusServer.str(e.getAsJsonObject(), "subject"))) {
					books.add(e);
				}
			}
			return withUser(server, who, u -> CampusServer.ok("list", books));
		});
		server.onCommand("iphoneServlet.do", "wordbook", r -> servlet(server, r, data -> {
			// the dictionaries asked for ("section,ZYLX,formatType"), in that order
			JsonArray dictionary = new JsonArray();
			for (String code : CampusServer.str(data, "classifyId").split(",")) {
				if (seed.getAsJsonObject("wordbook").has(code)) {
					JsonObject d = new JsonObject();
					d.addProperty("code", code);
					d.add("listDetail", seed.getAsJsonObject("wordbook").get(code));
					dictionary.add(d);
				}
			}
			JsonObject answer = new JsonObject();
			answer.add("Dictionary", dictionary);
			return answer;
		}));
		registerAlarms(server, seed);
		server.on("getuseronlinelist.action", r -> withUser(server, r, u -> {
			List<String> on = new ArrayList<>();
			for (String jid : r.get("jids").split(",")) {
				if (!jid.isEmpty() && online.test(jid)) {
					on.add(jid);
				}
			}
			JsonObject answer = CampusServer.ok(null, null);
			answer.addProperty("data", String.join(",", on));
			return answer;
		}));
		// a resource recommended to groups (type 22), kept in data.home.recommends; the resource server's record of it
		server.on("get_messagesend.action", r -> withUser(server, r, u -> {
			if (r.get("node").isEmpty()) {
				return CampusServer.fail("请选择接收人");
			}
			JsonObject sent = new JsonObject();
			sent.addProperty("from", CampusServer.str(u, "usercode"));
			for (String key : new String[] {"type", "node", "url", "pic", "totype", "notifyClassify"}) {
				sent.addProperty(key, r.get(key));
			}
			// the app URL-encodes the title and the text once more
			sent.addProperty("title", java.net.URLDecoder.decode(r.get("title"), java.nio.charset.StandardCharsets.UTF_8));
			sent.addProperty("content", java.net.URLDecoder.decode(r.get("content"), java.nio.charset.StandardCharsets.UTF_8));
			list(seed, "recommends").add(sent);
			return CampusServer.obj("ret", "true");
		}));
		server.on("saveTuiJianJson.do", r -> {
			try {
				list(seed, "recommendrecords").add(JsonParser.parseString(r.get("data")));
			} catch (RuntimeException e) {
				return CampusServer.fail("参数错误");
			}
			return CampusServer.obj("ret", "true");
		});
		registerMapMarks(server, seed);
	}

	/** A resource-servlet command: its "data" JSON, from a signed-in user. */
	private static Object servlet(CampusServer server, CampusServer.Req r, java.util.function.Function<JsonObject, Object> then) {
		JsonObject data;
		try {
			data = JsonParser.parseString(r.get("data")).getAsJsonObject();
		} catch (RuntimeException e) {
			return CampusServer.fail("参数错误");
		}
		CampusServer.Req who = new CampusServer.Req(r.path);
		who.params.put("token", !r.get("token").isEmpty() ? r.get("token") : CampusServer.str(data, "token"));
		who.params.put("usercode", CampusServer.str(data, "userCode"));
		return withUser(server, who, u -> then.apply(data));
	}

	// ---- early warnings (data.home.alarms, data.home.alarmargs) -----------------------------------

	private static void registerAlarms(CampusServer server, JsonObject seed) {
		server.on("retrieveAlarmArgument.action", r -> withUser(server, r, u -> {
			JsonObject d = seed.getAsJsonObject("alarmargs").deepCopy();
			d.addProperty("curDataTimeLong", System.currentTimeMillis());
			return CampusServer.ok("data", d);
		}));
		server.on("retrieveAlarmInfoList.action", r -> withUser(server, r, u -> {
			List<JsonObject> found = new ArrayList<>();
			for (JsonElement e : seed.getAsJsonArray("alarms")) {
				JsonObject a = e.getAsJsonObject();
				String status = CampusServer.str(a, "status").isEmpty() ? "0" : CampusServer.str(a, "status");
				if (CampusServer.str(a, "school_code").equals(CampusServer.str(u, "orgid"))
						&& (r.get("alarmInfo.camera_id").isEmpty() || r.get("alarmInfo.camera_id").equals(CampusServer.str(a, "camera_id")))
						&& (r.get("alarmInfo.alarm_type").isEmpty() || r.get("alarmInfo.alarm_type").equals(CampusServer.str(a, "alarm_type")))
						&& (r.get("alarmInfo.status").isEmpty() || r.get("alarmInfo.status").equals(status))
						&& (r.get("alarmInfo.alarm_time").isEmpty()
								|| r.get("alarmInfo.alarm_time").equals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(a.get("alarm_time").getAsLong()))))) {
					found.add(a);
				}
			}
			found.sort((a, b) -> Long.compare(b.get("alarm_time").getAsLong(), a.get("alarm_time").getAsLong()));
			int size = parse(r.get("pageSize"), 20);
			int page = Math.max(parse(r.get("pageIndex"), 1), 1);
			JsonArray data = new JsonArray();
			for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
				data.add(alarmOut(found.get(i)));
			}
			JsonObject answer = CampusServer.ok("data", data);
			answer.addProperty("totalNum", found.size());
			return answer;
		}));
		server.on("retrieveAlarmInfo.action", r -> alarm(server, seed, r, (u, a) -> CampusServer.ok("data", alarmOut(a))));
		// 1 ignored / 2 viewed: who did it and when, unless the alarm is handled already
		server.on("handleAlarmInfo.action", r -> alarm(server, seed, r, (u, a) -> {
			String type = r.get("handletype");
			if (!type.equals("1") && !type.equals("2")) {
				return CampusServer.fail("处理类型错误");
			}
			if (!"3".equals(CampusServer.str(a, "status"))) {
				a.addProperty("status", type);
				handledBy(a, u, type);
			}
			return CampusServer.ok(null, null);
		}));
		server.on("alarmTaskExec.action", r -> alarm(server, seed, r, (u, a) -> {
			for (JsonElement e : a.getAsJsonArray("taskList")) {
				if (CampusServer.str(e.getAsJsonObject(), "task_id").equals(r.get("taskid"))) {
					JsonObject run = new JsonObject();
					run.addProperty("task_id", r.get("taskid"));
					run.addProperty("task_type", r.get("tasktype"));
					run.addProperty("user", CampusServer.str(u, "usercode"));
					run.addProperty("time", System.currentTimeMillis());
					list(a, "taskRuns").add(run);
					JsonObject answer = CampusServer.ok(null, null);
					answer.addProperty("msg", "任务已启动");
					return answer;
				}
			}
			return CampusServer.fail("任务不存在");
		}));
		// the pictures taken from the alarm's video, added to the alarm's own ("a,b")
		server.on("reportAlarmImgInfo.action", r -> alarm(server, seed, r, (u, a) -> {
			if (r.get("alarm_img").isEmpty()) {
				return CampusServer.fail("没有图片");
			}
			String before = CampusServer.str(a, "alarm_img");
			a.addProperty("alarm_img", before.isEmpty() ? r.get("alarm_img") : before + "," + r.get("alarm_img"));
			JsonObject answer = CampusServer.ok(null, null);
			answer.addProperty("msg", "上报成功");
			return answer;
		}));
		// the handling result; an alarm handled already keeps its result, which the answer carries back
		server.on("reportAlarmResultInfo.action", r -> alarm(server, seed, r, (u, a) -> {
			if ("3".equals(CampusServer.str(a, "status"))) {
				JsonObject answer = CampusServer.fail("该预警已处理");
				answer.add("data", result(a));
				return answer;
			}
			if (r.get("result_content").isEmpty()) {
				JsonObject answer = CampusServer.fail("处理结果不能为空");
				answer.add("data", result(a));
				return answer;
			}
			a.addProperty("status", "3");
			handledBy(a, u, "3");
			a.addProperty("result_user_account", CampusServer.str(u, "usercode"));
			a.addProperty("result_user_name", CampusServer.str(u, "username"));
			a.addProperty("result_user_headphoto", CampusServer.str(u, "headphoto"));
			a.addProperty("result_time", System.currentTimeMillis());
			a.addProperty("result_content", r.get("result_content"));
			a.addProperty("result_status", "1");
			return CampusServer.ok("data", result(a));
		}));
	}

	private static Object alarm(CampusServer server, JsonObject seed, CampusServer.Req r,
			java.util.function.BiFunction<JsonObject, JsonObject, Object> then) {
		return withUser(server, r, u -> {
			for (JsonElement e : seed.getAsJsonArray("alarms")) {
				if (CampusServer.str(e.getAsJsonObject(), "info_id").equals(r.get("alarminfoid"))) {
					return then.apply(u, e.getAsJsonObject());
				}
			}
			return CampusServer.fail("预警信息不存在");
		});
	}

	private static void handledBy(JsonObject alarm, JsonObject user, String status) {
		alarm.addProperty("handle_status", status);
		alarm.addProperty("handle_user_account", CampusServer.str(user, "usercode"));
		alarm.addProperty("handle_user_name", CampusServer.str(user, "username"));
		alarm.addProperty("handle_user_headphoto", CampusServer.str(user, "headphoto"));
		alarm.addProperty("handle_time", System.currentTimeMillis());
	}

	private static JsonObject result(JsonObject alarm) {
		JsonObject d = new JsonObject();
		for (String key : new String[] {"info_id", "result_user_account", "result_user_name", "result_user_headphoto",
				"result_time", "result_content", "result_status"}) {
			d.add(key, alarm.has(key) ? alarm.get(key) : new com.google.gson.JsonPrimitive(""));
		}
		return d;
	}

	/** An alarm as the server sends it: everything it keeps but its push message and task runs. */
	private static JsonObject alarmOut(JsonObject alarm) {
		JsonObject out = alarm.deepCopy();
		out.remove("push");
		out.remove("taskRuns");
		return out;
	}

	// ---- map markers (data.home.mapmarks) --------------------------------------------------------

	private static void registerMapMarks(CampusServer server, JsonObject seed) {
		JsonObject marks = seed.getAsJsonObject("mapmarks");
		server.on("getCameraInfo.action", r -> mark(server, r, marks, "cameras", "cameraid", r.get("camera_id"), "schoolcamera"));
		server.on("getEquipmentOutputInfo.action", r -> mark(server, r, marks, "outputs", "id", r.get("device_output_id"), "deviceoutput"));
		server.on("chemicalsSource.action", r -> mark(server, r, marks, "hazards", "id", r.get("id"), "data"));
		server.on("getPatrolQuestion.action", r -> mark(server, r, marks, "patrolpoints", "pointid", r.get("pointid"), "pointlist"));
	}

	private static Object mark(CampusServer server, CampusServer.Req r, JsonObject marks, String kind, String idKey,
			String id, String answerKey) {
		return withUser(server, r, u -> {
			for (JsonElement e : marks.getAsJsonArray(kind)) {
				if (CampusServer.str(e.getAsJsonObject(), idKey).equals(id)) {
					return CampusServer.ok(answerKey, e);
				}
			}
			return CampusServer.fail("标注不存在");
		});
	}

	private static JsonArray list(JsonObject holder, String key) {
		if (!holder.has(key)) {
			holder.add(key, new JsonArray());
		}
		return holder.getAsJsonArray(key);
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
