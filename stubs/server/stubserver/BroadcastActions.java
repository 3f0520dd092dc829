// The campus business server stand-in's answers for one part of the app (see CampusServer): the campus
// broadcast box's cloud commands (HttpIServiceMgr: heart, getTasks, taskControl, mTaskUpload, equipmentInfo ...),
// the broadcast device bound to a school, the camera lists ("cloud eye") and the campus live list.
// Seeded from campus-seed.json's "broadcast" key; what the app sends is kept in memory and answered from.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

final class BroadcastActions {

	/** The HttpIServiceMgr commands received, newest last (command envelope as sent, "data" parsed). */
	static final List<JsonObject> COMMANDS = new CopyOnWriteArrayList<>();

	private final CampusServer server;
	private final JsonObject seed;
	/** Every task the box holds: the seeded ones and those the app uploads (infotype 0 = common, 1 = scheduled). */
	private final List<JsonObject> tasks = new CopyOnWriteArrayList<>();
	/** Day modes set by the app: "deviceid/yyyyMMdd" -> {lessonmodelid, weathermodelid}. */
	private final Map<String, JsonObject> dayModes = new ConcurrentHashMap<>();
	private final List<JsonObject> lives = new CopyOnWriteArrayList<>();
	/** The HttpIServiceMgr handler another area registered before this one: it answers the commands not ours. */
	private Function<CampusServer.Req, Object> otherCommands;
	private static final List<String> OURS = Arrays.asList("heart", "getTasks", "getTaskInfo", "taskQuery", "taskControl",
			"taskBatchControl", "mTaskUpload", "getmodellist", "getmodels", "setmodels", "queryOrgModelList", "equipmentInfo",
			"equipmentControl", "equipmentOutPutQuery", "queryFmTuneList", "tempOutPutSet");

	private BroadcastActions(CampusServer server) {
		this.server = server;
		this.seed = server.data.getAsJsonObject("broadcast");
		for (JsonElement e : seed.getAsJsonArray("tasks")) {
			tasks.add(e.getAsJsonObject().deepCopy());
		}
		for (JsonElement e : seed.getAsJsonArray("lives")) {
			lives.add(e.getAsJsonObject().deepCopy());
		}
	}

	static void register(CampusServer server) {
		COMMANDS.clear();
		BroadcastActions b = new BroadcastActions(server);
		b.otherCommands = server.handler("HttpIServiceMgr");
		server.on("getSchoolDeviceInfo.action", b::schoolDevice);
		server.on("HttpIServiceMgr", b::command);
		server.on("getDirectBroadcastListOfSchool.action", b::liveList);
		server.on("getDirectBroadcastNewStatus.action", b::liveStatus);
		server.on("saveDirectBroadcastByPhone.action", b::saveLive);
		server.on("updateDirectBroadcastForStop.action", b::stopLive);
	}

	/** The last command of that name the app sent, or null. */
	static JsonObject lastCommand(String command) {
		for (int i = COMMANDS.size() - 1; i >= 0; i--) {
			if (command.equals(CampusServer.str(COMMANDS.get(i), "command"))) {
				return COMMANDS.get(i);
			}
		}
		return null;
	}

	// ---- the school's broadcast device ------------------------------------------------------

	private JsonObject device(JsonObject user) {
		JsonElement d = seed.getAsJsonObject("devices").get(CampusServer.str(user, "orgid"));
		return d == null ? null : d.getAsJsonObject();
	}

	private Object schoolDevice(CampusServer.Req r) {
		JsonObject u = server.caller(r);
		if (u == null) {
			return CampusServer.fail("未登录");
		}
		JsonObject d = device(u);
		if (d == null) {
			return CampusServer.ok("data", CampusServer.obj("deviceboundstate", "0"));
		}
		JsonObject out = new JsonObject();
		for (String key : new String[] {"deviceboundstate", "deviceip", "devicephone", "devicecode", "devicetype", "deviceid"}) {
			out.add(key, d.get(key));
		}
		return CampusServer.ok("data", out);
	}

	// ---- HttpIServiceMgr ------------------------------------------------------------------------

	private Object command(CampusServer.Req r) {
		JsonObject env;
		try {
			env = JsonParser.parseString(r.get("data")).getAsJsonObject();
		} catch (RuntimeException e) {
			return reply(1, "数据格式错误");
		}
		if (!OURS.contains(CampusServer.str(env, "command"))) {
			return otherCommands != null ? otherCommands.apply(r) : reply(1, "不支持的指令");
		}
		COMMANDS.add(env);
		String token = CampusServer.str(env, "token");
		CampusServer.Req who = new CampusServer.Req(r.path);
		who.params.put("token", token.isEmpty() ? r.get("token") : token);
		JsonObject user = server.caller(who);
		if (user == null) {
			return reply(1, "token无效");
		}
		JsonObject data = env.has("data") && env.get("data").isJsonObject() ? env.getAsJsonObject("data") : new JsonObject();
		JsonObject device = device(user);
		if (device == null) {
			return reply(1, "学校未绑定广播设备");
		}
		switch (CampusServer.str(env, "command")) {
			case "heart":
				return heart(device);
			case "getTasks":
				return getTasks(device, data);
			case "getTaskInfo":
				return taskInfo(data);
			case "taskQuery":
				return taskQuery(data);
			case "taskControl":
				return control(CampusServer.str(data, "taskid"), CampusServer.str(data, "operator"),
						"FORCE".equals(CampusServer.str(env, "commDesc")));
			case "taskBatchControl": {
				JsonObject last = reply(0, "操作成功");
				for (String id : CampusServer.str(data, "taskid").split(",")) {
					last = control(id, CampusServer.str(data, "operator"), false);
					if (CampusServer.str(last.getAsJsonObject("data"), "resultFlag").equals("1")) {
						return last;
					}
				}
				return last;
			}
			case "mTaskUpload":
				return upload(user, data);
			case "getmodellist": {
				JsonObject out = reply(0, "");
				out.getAsJsonObject("data").add("lessonmodellist", seed.getAsJsonObject("models").get("lessonmodellist"));
				out.getAsJsonObject("data").add("weathermodellist", seed.getAsJsonObject("models").get("weathermodellist"));
				return out;
			}
			case "getmodels":
				return dayMode(device, CampusServer.str(data, "datetime"));
			case "setmodels": {
				JsonObject mode = new JsonObject();
				mode.addProperty("lessonmodelid", CampusServer.str(data, "lessonmodelid"));
				mode.addProperty("weathermodelid", CampusServer.str(data, "weathermodelid"));
				dayModes.put(CampusServer.str(device, "deviceid") + "/" + CampusServer.str(data, "datetime"), mode);
				return reply(0, "设置成功");
			}
			case "queryOrgModelList": {
				JsonObject out = reply(0, "");
				JsonArray days = new JsonArray();
				for (String key : dayModes.keySet()) {
					days.add(CampusServer.obj("date", key.substring(key.indexOf('/') + 1)));
				}
				out.getAsJsonObject("data").add("lessonList", days);
				out.getAsJsonObject("data").add("weatherList", days);
				return out;
			}
			case "equipmentInfo": {
				JsonObject out = reply(0, "");
				for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("equipment").entrySet()) {
					out.getAsJsonObject("data").add(e.getKey(), e.getValue());
				}
				out.getAsJsonObject("data").addProperty("devicecode", CampusServer.str(device, "devicecode"));
				out.getAsJsonObject("data").addProperty("schoolname", CampusServer.str(server.org(user), "orgname"));
				return out;
			}
			case "equipmentControl": {
				String cmd = CampusServer.str(data, "cmd");
				if ("output_set".equals(cmd)) {
					seed.getAsJsonObject("equipment").addProperty("outputs", CampusServer.str(data, "outputid"));
				}
				return reply(0, "指令已发送");
			}
			case "equipmentOutPutQuery": {
				JsonObject out = reply(0, "");
				out.getAsJsonObject("data").add("outputList", seed.get("outputs"));
				return out;
			}
			case "queryFmTuneList": {
				JsonObject out = reply(0, "");
				out.getAsJsonObject("data").add("fmTuneList", seed.get("fmtunes"));
				return out;
			}
			case "tempOutPutSet":
				return reply(0, "设置成功");
			default:
				return reply(1, "不支持的指令");
		}
	}

	private static JsonObject reply(int flag, String info) {
		JsonObject data = new JsonObject();
		data.addProperty("resultFlag", flag);
		data.addProperty("resultInfo", info);
		JsonObject out = new JsonObject();
		out.addProperty("timeStamp", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		out.add("data", data);
		return out;
	}

	private JsonObject find(String id) {
		for (JsonObject t : tasks) {
			if (CampusServer.str(t, "id").equals(id)) {
				return t;
			}
		}
		return null;
	}

	private static JsonObject taskOut(JsonObject t) {
		JsonObject out = t.deepCopy();
		out.remove("infotype");
		out.remove("scheduleid");
		return out;
	}

	/** The tasks still to play today and the one playing, in start order. */
	private Object heart(JsonObject device) {
		JsonObject out = reply(0, "");
		JsonObject d = out.getAsJsonObject("data");
		d.addProperty("curdatelong", System.currentTimeMillis());
		d.addProperty("planid", "");
		d.addProperty("devicestatuslevel", CampusServer.str(device, "statuslevel"));
		d.addProperty("devicestatusdesc", CampusServer.str(device, "statusdesc"));
		JsonArray current = new JsonArray();
		List<JsonObject> sorted = new ArrayList<>();
		for (JsonObject t : tasks) {
			String status = CampusServer.str(t, "execstatus");
			if ("1".equals(CampusServer.str(t, "infotype")) && ("0".equals(status) || "20".equals(status) || "21".equals(status))) {
				sorted.add(t);
			}
		}
		sorted.sort((a, b) -> CampusServer.str(a, "pstarttime").compareTo(CampusServer.str(b, "pstarttime")));
		for (JsonObject t : sorted) {
			JsonObject item = new JsonObject();
			for (String key : new String[] {"id", "taskname", "pstarttime", "execstatus", "restype", "publicerid", "publicername"}) {
				item.addProperty(key, CampusServer.str(t, key));
			}
			current.add(item);
		}
		d.add("currenttasks", current);
		return out;
	}

	private Object getTasks(JsonObject device, JsonObject data) {
		JsonObject out = dayMode(device, CampusServer.str(data, "datetime"));
		JsonArray schedules = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray("schedules")) {
			JsonObject node = e.getAsJsonObject().deepCopy();
			JsonArray list = new JsonArray();
			for (JsonObject t : tasks) {
				if (CampusServer.str(t, "scheduleid").equals(CampusServer.str(node, "scheduleid"))) {
					list.add(taskOut(t));
				}
			}
			node.add("tasklist", list);
			schedules.add(node);
		}
		out.getAsJsonObject("data").add("schedules", schedules);
		return out;
	}

	private JsonObject dayMode(JsonObject device, String date) {
		JsonObject out = reply(0, "");
		JsonObject d = out.getAsJsonObject("data");
		JsonObject models = seed.getAsJsonObject("models");
		JsonObject set = dayModes.get(CampusServer.str(device, "deviceid") + "/" + date);
		String lesson = set == null ? CampusServer.str(models, "lessonmodelid") : CampusServer.str(set, "lessonmodelid");
		String weather = set == null ? CampusServer.str(models, "weathermodelid") : CampusServer.str(set, "weathermodelid");
		d.addProperty("lessonmodelid", lesson);
		d.addProperty("lessonmodelname", modelName(models.getAsJsonArray("lessonmodellist"), "lessonmodel", lesson));
		d.addProperty("weathermodelid", weather);
		d.addProperty("weathermodelname", modelName(models.getAsJsonArray("weathermodellist"), "weathermodel", weather));
		return out;
	}

	private static String modelName(JsonArray list, String prefix, String id) {
		for (JsonElement e : list) {
			if (CampusServer.str(e.getAsJsonObject(), prefix + "id").equals(id)) {
				return CampusServer.str(e.getAsJsonObject(), prefix + "name");
			}
		}
		return "";
	}

	private Object taskInfo(JsonObject data) {
		JsonObject t = find(CampusServer.str(data, "taskid"));
		if (t == null) {
			return reply(1, "任务不存在");
		}
		JsonObject out = reply(0, "");
		out.getAsJsonObject("data").add("taskinfo", taskOut(t));
		return out;
	}

	private Object taskQuery(JsonObject data) {
		String infotype = CampusServer.str(data, "infotype");
		JsonObject out = reply(0, "");
		JsonObject d = out.getAsJsonObject("data");
		d.addProperty("modelid", CampusServer.str(seed.getAsJsonObject("models"), "lessonmodelid"));
		d.addProperty("modelname", modelName(seed.getAsJsonObject("models").getAsJsonArray("lessonmodellist"), "lessonmodel",
				CampusServer.str(seed.getAsJsonObject("models"), "lessonmodelid")));
		JsonArray list = new JsonArray();
		for (JsonObject t : tasks) {
			if (CampusServer.str(t, "infotype").equals(infotype)) {
				JsonObject item = taskOut(t);
				item.add("execResultdesc", item.remove("execresultdesc"));
				list.add(item);
			}
		}
		d.add("taskList", list);
		return out;
	}

	/**
	 * S play now, H pause, P/R resume, C cancel, D delete. A second task may not start while one plays unless
	 * forced (commDesc FORCE), which stops the one playing.
	 */
	private JsonObject control(String id, String operator, boolean force) {
		JsonObject t = find(id);
		if (t == null) {
			return reply(1, "任务不存在");
		}
		switch (operator) {
			case "S":
				for (JsonObject other : tasks) {
					if (other != t && "20".equals(CampusServer.str(other, "execstatus"))) {
						if (force) {
							other.addProperty("execstatus", "8");
							continue;
						}
						return reply(2, "任务“" + CampusServer.str(other, "taskname") + "”正在播放，是否强制执行？");
					}
				}
				t.addProperty("execstatus", "20");
				break;
			case "P":
			case "R":
				t.addProperty("execstatus", "20");
				break;
			case "H":
				t.addProperty("execstatus", "21");
				break;
			case "C":
				t.addProperty("execstatus", "8");
				break;
			case "D":
				tasks.remove(t);
				break;
			default:
				return reply(1, "不支持的操作");
		}
		return reply(0, "操作成功");
	}

	private Object upload(JsonObject user, JsonObject data) {
		String id = CampusServer.str(data, "taskid");
		JsonObject t = find(id);
		if (t == null) {
			t = new JsonObject();
			t.addProperty("id", id);
			t.addProperty("execstatus", "0");
			tasks.add(t);
		}
		for (String key : new String[] {"taskname", "outputid", "restype", "exectype", "tasktype", "pstarttime", "taskcontent",
				"timelong", "resid", "exectimes", "planid", "tasklevel", "play_volume"}) {
			t.addProperty(key, CampusServer.str(data, key));
		}
		t.addProperty("infotype", "9".equals(CampusServer.str(data, "exectype")) ? "0" : "1");
		t.addProperty("scheduleid", "");
		t.addProperty("publicerid", CampusServer.str(user, "usercode"));
		t.addProperty("publicername", CampusServer.str(user, "username"));
		t.addProperty("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		return reply(0, "任务已发送");
	}

	// ---- campus live ----------------------------------------------------------------------------

	private Object liveList(CampusServer.Req r) {
		if (server.caller(r) == null) {
			return CampusServer.fail("未登录");
		}
		int size = parse(r.get("pagesize"), 10);
		int from = (parse(r.get("pageindex"), 1) - 1) * size;
		JsonArray page = new JsonArray();
		List<JsonObject> newestFirst = new ArrayList<>(lives);
		java.util.Collections.reverse(newestFirst);
		for (int i = from; i < Math.min(from + size, newestFirst.size()); i++) {
			page.add(newestFirst.get(i));
		}
		return CampusServer.ok("data", page);
	}

	private JsonObject live(String id) {
		for (JsonObject l : lives) {
			if (CampusServer.str(l, "id").equals(id)) {
				return l;
			}
		}
		return null;
	}

	private Object liveStatus(CampusServer.Req r) {
		JsonObject l = live(r.get("directbroadcast.id"));
		if (l == null) {
			return CampusServer.fail("直播不存在");
		}
		return CampusServer.ok("data", CampusServer.obj("status", CampusServer.str(l, "status")));
	}

	private Object saveLive(CampusServer.Req r) {
		JsonObject u = server.caller(r);
		if (u == null) {
			return CampusServer.fail("未登录");
		}
		if (r.get("directbroadcast.name").isEmpty()) {
			return CampusServer.fail("请输入直播标题");
		}
		String id = String.valueOf(lives.size() + 1) + System.currentTimeMillis() % 100000;
		JsonObject l = new JsonObject();
		l.addProperty("id", id);
		l.addProperty("name", r.get("directbroadcast.name"));
		l.addProperty("poster", r.get("directbroadcast.poster"));
		l.addProperty("sourceurl", "rtmp://127.0.0.1:1935/live/" + id);
		l.addProperty("status", "1");
		l.addProperty("livepersoncode", CampusServer.str(u, "usercode"));
		l.addProperty("livepersonname", CampusServer.str(u, "username"));
		lives.add(l);
		JsonObject d = new JsonObject();
		d.addProperty("id", id);
		d.addProperty("sourceurl", CampusServer.str(l, "sourceurl"));
		return CampusServer.ok("data", d);
	}

	private Object stopLive(CampusServer.Req r) {
		JsonObject l = live(r.get("directbroadcast.id"));
		if (l == null) {
			return CampusServer.fail("直播不存在");
		}
		l.addProperty("status", "2");
		return CampusServer.ok(null, null);
	}

	private static int parse(String s, int otherwise) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/** The shared plain codec of the libtool stand-in (stubs/native/tool.c). */
	static String encode(String s) {
		return Base64.getUrlEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}
}
