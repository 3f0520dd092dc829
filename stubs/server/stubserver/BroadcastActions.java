// The campus business server stand-in's answers for one part of the app (see CampusServer): the campus
// broadcast box's cloud commands (HttpIServiceMgr: heart, getTasks, taskControl, mTaskUpload, equipmentInfo ...),
// the broadcast device bound to a school, the camera lists ("cloud eye": schoolVideoList, schoolList, schoolSearch,
// getdeviceip, abxDeviceState), the resource server's broadcast library (RES_HOST ks/getPublicTree.do,
// resource/publicResInfoUrl.do, resplay/rmsCdnPlayOnePath.do, phoneres/saveShouCangJson.do, the audio upload
// servlet/RrmUploadServlet) and the campus live list.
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
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class BroadcastActions {

	/** The HttpIServiceMgr commands received, newest last (command envelope as sent, "data" parsed). */
	static final List<JsonObject> COMMANDS = new CopyOnWriteArrayList<>();

	private final CampusServer server;
	private final JsonObject seed;
	/** Every task the box holds: the seeded ones and those the app uploads (infotype 0 = common, 1 = scheduled). */
	private final List<JsonObject> tasks = new CopyOnWriteArrayList<>();
	/** Timetable tasks cancelled on a day other than today (taskControl / taskBatchControl C with its date): "taskid/yyyyMMdd". */
	private final Set<String> cancelledOn = ConcurrentHashMap.newKeySet();
	/** The zones of the phone broadcast each phone calls in on (tempOutPutSet): "deviceid/mobilenum" -> outputid. */
	private final Map<String, String> callZones = new ConcurrentHashMap<>();
	/** Day modes set by the app: "deviceid/yyyyMMdd" -> {lessonmodelid, weathermodelid}. */
	private final Map<String, JsonObject> dayModes = new ConcurrentHashMap<>();
	private final List<JsonObject> lives = new CopyOnWriteArrayList<>();
	/** The broadcast library: the seeded items and the audio the app uploads (rmsKsId "" for an upload). */
	private final List<JsonObject> library = new CopyOnWriteArrayList<>();
	/** Library items collected: "usercode/rmsCode". */
	private final List<String> collected = new CopyOnWriteArrayList<>();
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
		for (JsonElement e : seed.getAsJsonObject("library").getAsJsonArray("items")) {
			JsonObject item = e.getAsJsonObject().deepCopy();
			item.addProperty("rmsPath", server.url() + CampusServer.str(item, "rmsPath"));
			library.add(item);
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
		server.onCommand("HttpIServiceMgr", "schoolVideoList", b::schoolVideoList);
		server.onCommand("HttpIServiceMgr", "schoolList", b::schoolList);
		server.onCommand("HttpIServiceMgr", "schoolSearch", b::schoolList);
		server.on("getdeviceip.action", b::deviceIp);
		server.on("abxDeviceState.action", b::abxState);
		server.on("getPublicTree.do", b::libraryFolders);
		server.on("publicResInfoUrl.do", b::libraryItems);
		server.on("rmsCdnPlayOnePath.do", b::playPath);
		server.on("saveShouCangJson.do", b::collect);
		server.on("RrmUploadServlet", b::uploadAudio);
	}

	/** The last command of that name the app sent, or null. */
	public static JsonObject lastCommand(String command) {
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
		if ("2".equals(CampusServer.str(device, "statuslevel")) && Arrays.asList("mTaskUpload", "taskControl",
				"taskBatchControl", "tempOutPutSet", "equipmentControl").contains(CampusServer.str(env, "command"))) {
			return reply(1, "设备离线，指令无法下发");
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
						"FORCE".equals(CampusServer.str(env, "commDesc")), CampusServer.str(data, "taskdate"));
			case "taskBatchControl": {
				JsonObject last = reply(0, "操作成功");
				for (String id : CampusServer.str(data, "taskid").split(",")) {
					last = control(id, CampusServer.str(data, "operator"), false, CampusServer.str(data, "date"));
					if (CampusServer.str(last.getAsJsonObject("data"), "resultFlag").equals("1")) {
						return last;
					}
				}
				return last;
			}
			case "mTaskUpload":
				return upload(user, data, "FORCE".equals(CampusServer.str(env, "commDesc")));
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
			case "tempOutPutSet": {
				String zones = CampusServer.str(data, "outputid");
				for (String code : zones.split(",")) {
					if (!"all".equals(zones) && !hasOutput(code)) {
						return reply(1, "分区不存在");
					}
				}
				callZones.put(CampusServer.str(device, "deviceid") + "/" + CampusServer.str(data, "mobilenum"), zones);
				return reply(0, "设置成功");
			}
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

	/**
	 * A task as the box answers it. The task keeps its publisher's user code ("publisher"); the app compares
	 * publicerid with the signed-in user's USERNAME, the login's data.username, so publicerid and publicername both
	 * carry that user's username.
	 */
	private JsonObject taskOut(JsonObject t) {
		JsonObject out = t.deepCopy();
		out.remove("infotype");
		out.remove("scheduleid");
		out.remove("publisher");
		JsonObject publisher = server.user(CampusServer.str(t, "publisher"));
		String name = publisher == null ? "" : CampusServer.str(publisher, "username");
		out.addProperty("publicerid", name);
		out.addProperty("publicername", name);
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
			JsonObject all = taskOut(t);
			JsonObject item = new JsonObject();
			for (String key : new String[] {"id", "taskname", "pstarttime", "execstatus", "restype", "publicerid", "publicername"}) {
				item.addProperty(key, CampusServer.str(all, key));
			}
			current.add(item);
		}
		d.add("currenttasks", current);
		return out;
	}

	private static String today() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	private boolean hasOutput(String code) {
		for (JsonElement e : seed.getAsJsonArray("outputs")) {
			if (CampusServer.str(e.getAsJsonObject(), "outputcode").equals(code)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The timetable of the day asked (datetime yyyyMMdd): each period's tasks, as they stand today, or on another
	 * day pending unless cancelled for that day.
	 */
	private Object getTasks(JsonObject device, JsonObject data) {
		String day = CampusServer.str(data, "datetime");
		JsonObject out = dayMode(device, day);
		JsonArray schedules = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray("schedules")) {
			JsonObject node = e.getAsJsonObject().deepCopy();
			JsonArray list = new JsonArray();
			for (JsonObject t : tasks) {
				if (CampusServer.str(t, "scheduleid").equals(CampusServer.str(node, "scheduleid"))) {
					JsonObject item = taskOut(t);
					if (!day.isEmpty() && !day.equals(today())) {
						item.addProperty("execstatus", cancelledOn.contains(CampusServer.str(t, "id") + "/" + day) ? "8" : "0");
					}
					list.add(item);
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
	 * S play now, H pause, P resume, C cancel, R restore a cancelled one, D delete. A second task may not start while
	 * one plays unless forced (commDesc FORCE), which stops the one playing. C and R carry the day (yyyy-MM-dd): on
	 * another day than today they cancel or restore the timetable task for that day only.
	 */
	private JsonObject control(String id, String operator, boolean force, String date) {
		JsonObject t = find(id);
		if (t == null) {
			return reply(1, "任务不存在");
		}
		String day = date.replace("-", "");
		if (("C".equals(operator) || "R".equals(operator)) && !day.isEmpty() && !day.equals(today())) {
			if ("C".equals(operator)) {
				cancelledOn.add(id + "/" + day);
			} else {
				cancelledOn.remove(id + "/" + day);
			}
			return reply(0, "操作成功");
		}
		switch (operator) {
			case "S":
				for (JsonObject other : tasks) {
					if (other != t && "20".equals(CampusServer.str(other, "execstatus"))) {
						if (force) {
							other.addProperty("execstatus", "8");
							continue;
						}
						// the app appends its own question (R.string.click_force)
						return reply(2, "任务“" + CampusServer.str(other, "taskname") + "”正在播放");
					}
				}
				t.addProperty("execstatus", "20");
				break;
			case "P":
				t.addProperty("execstatus", "20");
				break;
			case "R":
				t.addProperty("execstatus", "0");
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

	/**
	 * A new task, or the changed fields of one the box holds. A new scheduled task with no start time plays at once
	 * (starting it may need FORCE, as taskControl S does).
	 */
	private Object upload(JsonObject user, JsonObject data, boolean force) {
		String id = CampusServer.str(data, "taskid");
		JsonObject t = find(id);
		boolean added = t == null;
		if (added) {
			t = new JsonObject();
			t.addProperty("id", id);
			t.addProperty("execstatus", "0");
			t.addProperty("scheduleid", "");
			t.addProperty("publisher", CampusServer.str(user, "usercode"));
			t.addProperty("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			tasks.add(t);
		}
		for (String key : new String[] {"taskname", "outputid", "restype", "exectype", "tasktype", "pstarttime", "taskcontent",
				"timelong", "resid", "exectimes", "planid", "tasklevel", "play_volume"}) {
			t.addProperty(key, CampusServer.str(data, key));
		}
		t.addProperty("infotype", "9".equals(CampusServer.str(data, "exectype")) ? "0" : "1");
		if (added && "1".equals(CampusServer.str(t, "infotype")) && CampusServer.str(t, "pstarttime").isEmpty()) {
			JsonObject started = control(id, "S", force, "");
			if (!"0".equals(CampusServer.str(started.getAsJsonObject("data"), "resultFlag"))) {
				tasks.remove(t);
				return started;
			}
			t.addProperty("pstarttime", new SimpleDateFormat("HH:mm:ss").format(new Date()));
		}
		return reply(0, "任务已发送");
	}

	// ---- cameras ("cloud eye") --------------------------------------------------------------------

	/** The user an HttpIServiceMgr command speaks for (by its token), or null. */
	private JsonObject commandCaller(CampusServer.Req r, JsonObject env) {
		CampusServer.Req who = new CampusServer.Req(r.path);
		who.params.put("token", CampusServer.str(env, "token").isEmpty() ? r.get("token") : CampusServer.str(env, "token"));
		return server.caller(who);
	}

	private static JsonObject envelope(CampusServer.Req r) {
		try {
			JsonObject env = JsonParser.parseString(r.get("data")).getAsJsonObject();
			COMMANDS.add(env);
			return env;
		} catch (RuntimeException e) {
			return new JsonObject();
		}
	}

	private static JsonObject data(JsonObject env) {
		return env.has("data") && env.get("data").isJsonObject() ? env.getAsJsonObject("data") : new JsonObject();
	}

	/** The camera groups of a school; videoList goes out in the libtool codec (native julongMonitorDecoding). */
	private Object schoolVideoList(CampusServer.Req r) {
		JsonObject env = envelope(r);
		if (commandCaller(r, env) == null) {
			return reply(1, "token无效");
		}
		JsonElement cameras = seed.getAsJsonObject("cameras").get(CampusServer.str(data(env), "schoolid"));
		if (cameras == null) {
			return reply(1, "该单位暂无摄像头");
		}
		JsonArray groups = new JsonArray();
		for (JsonElement e : cameras.getAsJsonArray()) {
			JsonObject g = e.getAsJsonObject().deepCopy();
			g.remove("online");
			groups.add(g);
		}
		JsonObject out = reply(0, "");
		out.getAsJsonObject("data").addProperty("videoList", encode(groups.toString()));
		return out;
	}

	/**
	 * The units whose cameras the user may watch: schoolList the ones under orgid (the top ones without it),
	 * schoolSearch the schools whose name holds schoolname. Type "3" is a group of schools.
	 */
	private Object schoolList(CampusServer.Req r) {
		JsonObject env = envelope(r);
		if (commandCaller(r, env) == null) {
			return reply(1, "token无效");
		}
		JsonObject q = data(env);
		JsonArray list = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray("schools")) {
			JsonObject school = e.getAsJsonObject();
			if (q.has("schoolname") ? !"3".equals(CampusServer.str(school, "type"))
					&& CampusServer.str(school, "name").contains(CampusServer.str(q, "schoolname"))
					: CampusServer.str(school, "pid").equals(CampusServer.str(q, "orgid"))) {
				JsonObject item = school.deepCopy();
				item.remove("pid");
				list.add(item);
			}
		}
		JsonObject out = reply(0, "");
		out.getAsJsonObject("data").add("schoolList", list);
		return out;
	}

	/** The school's broadcast device addresses, where the app looks for cameras on the LAN. */
	private Object deviceIp(CampusServer.Req r) {
		JsonElement d = seed.getAsJsonObject("devices").get(r.get("orgid"));
		JsonArray ips = new JsonArray();
		if (d != null) {
			ips.add(CampusServer.obj("ip", CampusServer.str(d.getAsJsonObject(), "deviceip")));
		}
		return CampusServer.ok("data", ips);
	}

	/** Whether a type-400 (ABX) camera is online. */
	private Object abxState(CampusServer.Req r) {
		for (Map.Entry<String, JsonElement> school : seed.getAsJsonObject("cameras").entrySet()) {
			for (JsonElement e : school.getValue().getAsJsonArray()) {
				JsonObject g = e.getAsJsonObject();
				if (CampusServer.str(g, "videodeviceid").equals(r.get("deviceid"))) {
					return "1".equals(CampusServer.str(g, "online")) ? CampusServer.ok(null, null) : CampusServer.fail("设备不在线");
				}
			}
		}
		return CampusServer.fail("设备不存在");
	}

	// ---- resource server: the broadcast library ------------------------------------------------

	/** The folder tree of the book asked (listvo.bookCode) down to the level asked (listvo.level), its root first. */
	private Object libraryFolders(CampusServer.Req r) {
		JsonObject book = seed.getAsJsonObject("library");
		JsonArray out = new JsonArray();
		if (CampusServer.str(book, "bookCode").equals(r.get("listvo.bookCode"))) {
			for (JsonElement e : book.getAsJsonArray("folders")) {
				if (parse(CampusServer.str(e.getAsJsonObject(), "level"), 1) <= parse(r.get("listvo.level"), 1)) {
					out.add(e);
				}
			}
		}
		return out;
	}

	/** One page of a folder's items (rmsKsId), or of the items whose title holds rmsTitle (search). */
	private Object libraryItems(CampusServer.Req r) {
		JsonObject q = JsonParser.parseString(r.get("jsonData")).getAsJsonObject();
		String folder = CampusServer.str(q, "rmsKsId");
		String title = java.net.URLDecoder.decode(java.net.URLDecoder.decode(CampusServer.str(q, "rmsTitle"),
				StandardCharsets.UTF_8), StandardCharsets.UTF_8);
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject item : library) {
			boolean search = q.has("rmsTitle");
			if (search ? CampusServer.str(item, "rmsTitle").contains(title) : CampusServer.str(item, "rmsKsId").equals(folder)) {
				found.add(item);
			}
		}
		int size = parse(CampusServer.str(q, "pageCount"), 10);
		int from = (parse(CampusServer.str(q, "page"), 1) - 1) * size;
		JsonArray page = new JsonArray();
		for (int i = from; i < Math.min(from + size, found.size()); i++) {
			page.add(found.get(i));
		}
		JsonObject out = new JsonObject();
		out.add("ResInfo", page);
		return out;
	}

	private JsonObject libraryItem(String code) {
		for (JsonObject item : library) {
			if (CampusServer.str(item, "rmsCode").equals(code)) {
				return item;
			}
		}
		return null;
	}

	/** The address to play a library item from: the body is the bare URL ("" for no such item). */
	private Object playPath(CampusServer.Req r) {
		JsonObject item = libraryItem(CampusServer.str(JsonParser.parseString(r.get("data")).getAsJsonObject(), "rcode"));
		return item == null ? "" : CampusServer.str(item, "rmsPath");
	}

	private Object collect(CampusServer.Req r) {
		JsonObject q = JsonParser.parseString(r.get("data")).getAsJsonObject();
		if (libraryItem(CampusServer.str(q, "resId")) == null) {
			return CampusServer.obj("Error", "资源不存在");
		}
		String key = CampusServer.str(q, "userCode") + "/" + CampusServer.str(q, "resId");
		boolean again = collected.contains(key);
		if (!again) {
			collected.add(key);
		}
		JsonObject out = new JsonObject();
		out.add("Success", CampusServer.obj("msg", again ? "已收藏过该资源" : "收藏成功"));
		return out;
	}

	/**
	 * A recorded audio file for a broadcast task: kept (as the campus server keeps uploads) and listed in the
	 * school's library as a new resource whose code the app sends on as the task's resid. Refused when the school's
	 * library space (seed library.space, bytes) can't hold it.
	 */
	private Object uploadAudio(CampusServer.Req r) {
		JsonObject out = new JsonObject();
		if (server.user(r.get("usercode")) == null || r.files.isEmpty()) {
			out.addProperty("type", "0");
			out.addProperty("msg", java.net.URLEncoder.encode(r.files.isEmpty() ? "没有收到文件" : "用户不存在", StandardCharsets.UTF_8));
			return out;
		}
		long used = r.files.values().iterator().next().length;
		for (JsonObject item : library) {
			used += item.has("size") && CampusServer.str(item, "schoolCode").equals(r.get("schoolCode")) ? item.get("size").getAsLong() : 0;
		}
		if (used > seed.getAsJsonObject("library").get("space").getAsLong()) {
			out.addProperty("type", "0");
			out.addProperty("msg", java.net.URLEncoder.encode("资源空间不足，上传失败", StandardCharsets.UTF_8));
			return out;
		}
		JsonObject stored = (JsonObject) server.handler("do.php").apply(r);
		JsonObject item = new JsonObject();
		item.addProperty("rmsKsId", "");
		item.addProperty("rmsTypeCode", "GB002");
		item.addProperty("rmsTitle", r.get("name"));
		item.addProperty("rmsCode", "R" + UUID.randomUUID().toString().replace("-", "").substring(0, 12));
		item.addProperty("rmsDesc", "");
		item.addProperty("rmsTimeLong", r.get("timelength"));
		item.addProperty("rmsPath", CampusServer.str(stored, "url"));
		item.addProperty("schoolCode", r.get("schoolCode"));
		item.addProperty("size", r.files.values().iterator().next().length);
		library.add(item);
		out.addProperty("type", "1");
		out.addProperty("rmsCode", CampusServer.str(item, "rmsCode"));
		return out;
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
