// The campus business server stand-in's answers for one part of the app (see CampusServer):
// safety-training plans (HttpIServiceMgr commands yuanJson/yuanFlagJson/yuanRunJson/saveGuoChengJson, the
// yuan/interface/*.action calls, plan live channels, the plan pages, and the plan pushes YA400-405 over XMPP),
// meetings (meetingInterface/*.action), class and school attendance with students' leave notes, and teachers'
// attendance (punches, their own leave and its approval). Seed data: the "train" key of campus-seed.json; what the
// app saves is kept here.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static stubserver.CampusServer.fail;
import static stubserver.CampusServer.obj;
import static stubserver.CampusServer.ok;
import static stubserver.CampusServer.str;

final class TrainActions {

	/** Plan code -> the running execution (yaExeCode, yaExeBdate), while a plan runs. */
	private final Map<String, JsonObject> runs = new ConcurrentHashMap<>();
	/** The meetings as the app left them (seeded on first use), each with its "signs" and "summaries". */
	private final List<JsonObject> meetings = new CopyOnWriteArrayList<>();
	/** The teachers' punches at the terminals. */
	private final List<JsonObject> punches = new CopyOnWriteArrayList<>();
	/** The teachers' own leaves, each with its "approvers" (usercode, ordernum, suretype 0 not yet asked, 1 asked, 3, 2). */
	private final List<JsonObject> teacherLeaves = new CopyOnWriteArrayList<>();
	/** The students' leave notes (seeded on first use). */
	private final List<JsonObject> leaves = new CopyOnWriteArrayList<>();
	/** Class code + "/" + date + "/" + period -> the statuses the teacher reported (student code -> statusid, and
	 * "askleaveid" -> student code -> the leave note reported with the status). */
	private final Map<String, JsonObject> reports = new ConcurrentHashMap<>();
	/** Every report as the app sent it (class, reporter, content). */
	final List<JsonObject> reported = new CopyOnWriteArrayList<>();
	private final CampusServer server;
	private final JsonObject seed;

	private TrainActions(CampusServer server) {
		this.server = server;
		this.seed = server.data.getAsJsonObject("train");
		for (JsonElement e : teacherSeed().getAsJsonArray("leaves")) {
			JsonObject l = e.getAsJsonObject().deepCopy();
			Calendar day = Calendar.getInstance();
			day.add(Calendar.DAY_OF_MONTH, l.get("days_from_today").getAsInt());
			String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
			l.addProperty("starttime", at(date, str(l, "from")));
			l.addProperty("endtime", at(date, str(l, "to")));
			l.addProperty("leavetime", at(date, str(l, "from")));
			l.addProperty("createtime", System.currentTimeMillis());
			teacherLeaves.add(l);
		}
	}

	static TrainActions register(CampusServer server) {
		TrainActions t = new TrainActions(server);
		server.on("HttpIServiceMgr", t::service);
		server.on("zhixingTjJSON.action", t::planCount);
		server.on("zhixingListJSON.action", t::planHistory);
		server.on("renwuListJSON.action", t::planTasks);
		server.on("updateReceipt.action", t::taskReceipt);
		server.on("yuanLiveChannel.action", t::liveChannels);
		server.on("yuanIphoneLiveStart.action", t::liveStart);
		server.on("yuanIphoneLiveStop.action", t::liveStop);
		server.on("yuanLiveChannelFlag.action", t::liveFlag);
		server.on("yaAllView.action", t::planPage);
		server.on("mapView.action", t::routePage);
		server.on("yazxmx.action", t::runPage);
		server.on("receiptView.action", t::receiptPage);
		server.on("getmeetinglistnew.action", t::meetingList);
		server.on("getmeetinghistory.action", t::meetingHistory);
		server.on("getmeetingdetail.action", t::meetingDetail);
		server.on("meetingsignin.action", t::meetingSign);
		server.on("cancelmeeting.action", r -> t.meetingClose(r, true));
		server.on("finishmeeting.action", r -> t.meetingClose(r, false));
		server.on("meetingpersondetail.action", t::meetingPeople);
		server.on("getallmeetingroomlist.action", t::meetingRooms);
		server.on("getmeetingroomlist.action", t::meetingRooms);
		server.on("setmeeting.action", t::meetingSetRoom);
		server.on("getmeetinghomepage.action", t::meetingScan);
		server.on("savemeeting.action", t::meetingSave);
		server.on("savemeetingsummary.action", t::meetingSummary);
		server.on("getAttendClassList.action", t::attendClasses);
		server.on("getAttendDetailByClass.action", t::attendDetail);
		server.on("getAttendList.action", t::attendList);
		server.on("saveAttendRecords.action", t::saveAttend);
		server.on("getAttendIndex.action", t::attendIndex);
		server.on("getClassUserList.action", t::classUsers);
		server.on("getAttendCount.action", t::attendCount);
		server.on("getLeaderAttendCount.action", t::leaderCount);
		server.on("getMyAskLeaveLists.action", r -> t.leavePage(r, l -> {
			JsonObject u = server.caller(r);
			return str(l, "creator").equals(str(u, "usercode")) || isChild(u, str(l, "studentcode"));
		}));
		server.on("getAskLeaveLists.action", r -> t.leavePage(r, l -> {
			JsonObject[] st = t.student(str(l, "studentcode"));
			return st != null && str(st[0], "code").equals(r.get("classcode")) && t.teaches(server.caller(r), str(l, "studentcode"));
		}));
		server.on("saveAskLeave.action", t::saveLeave);
		server.on("saveSigAttend.action", t::saveLeave);
		server.on("saveSureAskLeave.action", t::sureLeave);
		server.on("deleteAskLeave.action", t::deleteLeave);
		server.on("getAskLeaveDetail.action", t::leaveDetail);
		server.on("getClassMember.action", t::classMembers);
		server.on("getrelateduser.action", t::relatedUsers);
		server.on("getSafecardrecord.action", t::cardRecords);
		server.on("getClassSafecardrecord.action", t::classCardPage);
		server.on("toGetMergeAttendContent.action", t::mergedAttend);
		server.on("toUpTeacherAttendReord.action", t::punch);
		server.on("getAskLeaveTypeForTeacher.action", r -> server.caller(r) == null ? fail("未登录") : ok("data", t.teacherSeed().getAsJsonArray("leavetypes")));
		server.on("getAskLeaveApprovePerson.action", t::approvePerson);
		server.on("saveAskLeaveTeacher.action", t::saveTeacherLeave);
		server.on("getAskLeaveListTeacher.action", t::teacherLeaveList);
		server.on("getAskLeaveApproveListTeacher.action", t::approveList);
		server.on("getNeedApproveNum.action", r -> server.caller(r) == null ? fail("未登录") : ok("data", obj("num", String.valueOf(t.waiting(server.caller(r))))));
		server.on("getAskLeaveInfoTeacher.action", t::teacherLeaveInfo);
		server.on("getUpdateAskLeaveTeacher.action", t::teacherLeaveState);
		server.on("recallAskLeaveTeacher.action", t::recallTeacherLeave);
		server.on("updateAskLeaveProcess.action", t::approveTeacherLeave);
		server.on("updateAskLeaveForTerminate.action", t::terminateTeacherLeave);
		server.on("teacherAttendDailyOverview.action", r -> t.teacherCountPage(r, true));
		server.on("teacherAttendDailyStatistic.action", r -> t.teacherCountPage(r, false));
		server.on("teacherAttendTerminal.action", r -> page("考勤机说明", new StringBuilder("<p>请在考勤机附近打开蓝牙打卡。</p>")));
		return t;
	}

	// ---- safety-training plans -----------------------------------------------------------------

	private Object service(CampusServer.Req r) {
		JsonObject request = JsonParser.parseString(r.get("data")).getAsJsonObject();
		JsonObject data = request.has("data") ? request.getAsJsonObject("data") : new JsonObject();
		JsonObject user = server.caller(r);
		if (user == null) {
			return fail("未登录");
		}
		switch (str(request, "command")) {
			case "yuanJson":
				return planList(user, data);
			case "yuanFlagJson":
				return planStatus(user, data);
			case "yuanRunJson":
				return planRun(user, data);
			case "saveGuoChengJson":
				return taskControl(user, data);
			default:
				return fail("unknown command " + str(request, "command"));
		}
	}

	private JsonObject plan(String yaCode) {
		for (JsonElement e : seed.getAsJsonArray("plans")) {
			if (str(e.getAsJsonObject(), "yaCode").equals(yaCode)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** "1" for the plan's conductor, "2" for its executors, "0" (read only) for anyone else. */
	private static String role(JsonObject plan, JsonObject user) {
		String code = str(user, "usercode");
		if (code.equals(str(plan, "conductor"))) {
			return "1";
		}
		for (JsonElement e : plan.getAsJsonArray("executors")) {
			if (e.getAsString().equals(code)) {
				return "2";
			}
		}
		return "0";
	}

	private static JsonObject service(String key, JsonElement value, String resultFlag, String resultInfo) {
		JsonObject d = new JsonObject();
		d.addProperty("resultFlag", resultFlag);
		d.addProperty("resultInfo", resultInfo);
		d.add(key, value);
		JsonObject answer = ok("data", d);
		answer.addProperty("msg", resultInfo);
		return answer;
	}

	private Object planList(JsonObject user, JsonObject data) {
		JsonArray list = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray("plans")) {
			JsonObject p = e.getAsJsonObject();
			if (!str(p, "yaOrgCode").equals(str(user, "orgid"))) {
				continue;
			}
			JsonObject item = new JsonObject();
			for (String key : new String[] {"yaCode", "yaCreateTime", "yaLeverCodeName", "yaMuDi", "yaOrgCode",
					"yaTitle", "yaTypeCodeName", "yaTypePic", "yaGroupId"}) {
				item.addProperty(key, str(p, key));
			}
			item.addProperty("yaRunType", runs.containsKey(str(p, "yaCode")) ? "2" : "1");
			item.addProperty("yaUserType", role(p, user));
			list.add(item);
		}
		return service("solutionTaskList", list, "0", "");
	}

	private JsonObject planState(JsonObject plan) {
		JsonObject run = runs.get(str(plan, "yaCode"));
		JsonObject s = new JsonObject();
		s.addProperty("bol", true);
		s.addProperty("yaCode", str(plan, "yaCode"));
		s.addProperty("yaGroupId", str(plan, "yaGroupId"));
		s.addProperty("yaFlag", run == null ? "1" : "2");
		s.addProperty("yaExeCode", run == null ? "" : str(run, "yaExeCode"));
		s.addProperty("yaExeBdate", run == null ? "0" : str(run, "yaExeBdate"));
		s.addProperty("yaSystemDate", String.valueOf(System.currentTimeMillis()));
		return s;
	}

	private Object planStatus(JsonObject user, JsonObject data) {
		JsonObject plan = plan(str(data, "yaCode"));
		if (plan == null) {
			JsonObject none = new JsonObject();
			none.addProperty("bol", false);
			return service("solutionTaskList", none, "1", "预案不存在");
		}
		JsonObject s = planState(plan);
		s.addProperty("yaUserType", role(plan, user));
		s.addProperty("userCode", str(user, "usercode"));
		s.addProperty("userFlag", true);
		return service("solutionTaskList", s, "0", "");
	}

	/**
	 * yaFlag 2 starts the plan, 4 stops it; only the conductor may do either. A start sounds the alarm, i.e. starts
	 * the plan's first task, and tells the executors (YA400); a stop tells them too (YA403).
	 */
	private Object planRun(JsonObject user, JsonObject data) {
		JsonObject plan = plan(str(data, "yaCode"));
		if (plan == null) {
			JsonObject none = new JsonObject();
			none.addProperty("bol", false);
			return service("solutionTaskList", none, "1", "预案不存在");
		}
		String flag = str(data, "yaFlag");
		if (!"1".equals(role(plan, user))) {
			return service("solutionTaskList", planState(plan), "1", "您不是该预案的总指挥");
		}
		if ("2".equals(flag) && !runs.containsKey(str(plan, "yaCode"))) {
			JsonObject run = new JsonObject();
			run.addProperty("yaExeCode", UUID.randomUUID().toString().replace("-", ""));
			run.addProperty("yaExeBdate", String.valueOf(System.currentTimeMillis()));
			run.addProperty("userCode", str(user, "usercode"));
			run.addProperty("userName", str(user, "username"));
			JsonObject flags = new JsonObject();
			JsonArray tasks = plan.getAsJsonArray("tasks");
			if (tasks.size() > 0) {
				flags.addProperty(str(tasks.get(0).getAsJsonObject(), "yagcCode"), "2");
			}
			run.add("flags", flags);
			run.add("receipts", new JsonObject());
			run.add("channels", new JsonArray());
			runs.put(str(plan, "yaCode"), run);
			JsonObject note = runNote(plan, run);
			note.addProperty("yaExeTime", Long.parseLong(str(run, "yaExeBdate")));
			note.addProperty("yadtContent", "预案【" + str(plan, "yaTitle") + "】已启动");
			push(plan, user, "400", note);
		} else if ("4".equals(flag)) {
			JsonObject run = runs.remove(str(plan, "yaCode"));
			if (run != null) {
				JsonObject done = new JsonObject();
				done.addProperty("yazxCode", str(run, "yaExeCode"));
				done.addProperty("yazxUserName", str(run, "userName"));
				done.addProperty("yazxBDate", Long.parseLong(str(run, "yaExeBdate")));
				done.addProperty("yazxEDate", System.currentTimeMillis());
				plan.getAsJsonArray("history").add(done);
				JsonObject note = runNote(plan, run);
				note.addProperty("yadtContent", "预案【" + str(plan, "yaTitle") + "】已结束");
				push(plan, user, "403", note);
			}
		}
		return service("solutionTaskList", planState(plan), "0", "操作成功");
	}

	private static JsonObject runNote(JsonObject plan, JsonObject run) {
		JsonObject note = new JsonObject();
		note.addProperty("yaCode", str(plan, "yaCode"));
		note.addProperty("yaTitle", str(plan, "yaTitle"));
		note.addProperty("yaExeCode", str(run, "yaExeCode"));
		return note;
	}

	/**
	 * Sends a plan message (messageType 400-405, to the plan's group, totype 11) over XMPP to every member of the
	 * plan but the one who caused it; its textContent is the note JSON, encoded as the app decodes it.
	 */
	private void push(JsonObject plan, JsonObject from, String type, JsonObject note) {
		JsonObject sent = new JsonObject();
		sent.addProperty("textContent", Base64.getUrlEncoder().encodeToString(note.toString().getBytes(StandardCharsets.UTF_8)));
		push(plan, from, type, sent, str(note, "yadtContent"));
	}

	/**
	 * Sends a message of the plan (an alert above, or a member's chat message as get_messageadd stored it) to every
	 * member of the plan but its sender: the sent textContent, imgContent, audioContent, audioLong, messageid and
	 * message_append_data, in the form the app reads a plan message (totype 11, to the plan's group); the XMPP
	 * stand-in keeps it for the plan chat's history.
	 */
	void push(JsonObject plan, JsonObject from, String type, JsonObject sent, String subject) {
		if (server.xmpp == null) {
			return;
		}
		JsonObject d = new JsonObject();
		d.addProperty("messageType", type);
		d.addProperty("toJID", str(plan, "yaGroupId"));
		d.addProperty("toName", enc(str(plan, "yaTitle")));
		d.addProperty("toImageURL", "");
		d.addProperty("fromJID", str(from, "usercode"));
		d.addProperty("fromName", enc(str(from, "username")));
		d.addProperty("fromImageURL", "");
		d.addProperty("meaasgeTitle", "");
		d.addProperty("textContent", enc(str(sent, "textContent")));
		d.addProperty("imgContent", str(sent, "imgContent"));
		d.addProperty("audioContent", str(sent, "audioContent"));
		d.addProperty("audioLong", str(sent, "audioLong").isEmpty() ? "0" : str(sent, "audioLong"));
		d.addProperty("notifyUrl", "");
		d.addProperty("messageid", str(sent, "messageid").isEmpty() ? UUID.randomUUID().toString().replace("-", "") : str(sent, "messageid"));
		d.addProperty("level", "4");
		d.addProperty("totype", "11");
		d.addProperty("message_append_data", str(sent, "message_append_data"));
		JsonObject body = new JsonObject();
		body.add("data", d);
		String encoded = Base64.getUrlEncoder().encodeToString(body.toString().getBytes(StandardCharsets.UTF_8));
		for (String member : members(plan)) {
			if (!member.equals(str(from, "usercode"))) {
				server.xmpp.deliver(member, str(from, "usercode"), str(d, "messageid"), subject, encoded);
			}
		}
		server.xmpp.keep(str(from, "usercode"), "*" + str(plan, "yaGroupId"), str(d, "messageid"), encoded);
	}

	/** The plan's conductor and executors (its chat group). */
	static List<String> members(JsonObject plan) {
		List<String> out = new ArrayList<>();
		out.add(str(plan, "conductor"));
		plan.getAsJsonArray("executors").forEach(e -> out.add(e.getAsString()));
		return out;
	}

	private static String enc(String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8);
	}

	/** A task as the app reads it (renwuListJSON, saveGuoChengJson), with the run's state of it. */
	private JsonObject task(JsonObject plan, JsonObject run, JsonObject seedTask, String usercode) {
		JsonObject t = seedTask.deepCopy();
		String code = str(t, "yagcCode");
		t.addProperty("yaCode", str(plan, "yaCode"));
		t.addProperty("yaExeCode", run == null ? "" : str(run, "yaExeCode"));
		t.addProperty("yagcMine", str(t, "yagcUserCode").equals(usercode) ? "1" : "0");
		if (run != null && run.getAsJsonObject("flags").has(code)) {
			t.addProperty("yagcFlag", str(run.getAsJsonObject("flags"), code));
		}
		JsonArray receipts = run == null || !run.getAsJsonObject("receipts").has(code) ? new JsonArray()
				: run.getAsJsonObject("receipts").getAsJsonArray(code);
		if (receipts.size() > 0) {
			t.addProperty("yagcReceiptCount", String.valueOf(receipts.size()));
			t.addProperty("yagcReceiptUrl", server.url() + "yuan/receiptView.action?yaExeCode=" + str(run, "yaExeCode")
					+ "&yagcCode=" + code);
		}
		for (JsonElement e : receipts) {
			if (str(e.getAsJsonObject(), "userCode").equals(usercode)) {
				t.addProperty("yaGcReceiptStatus", "1");
				t.addProperty("yaGcReceiptContent", str(e.getAsJsonObject(), "receiptContent"));
			}
		}
		return t;
	}

	private JsonObject seedTask(JsonObject plan, String yagcCode) {
		for (JsonElement e : plan.getAsJsonArray("tasks")) {
			if (str(e.getAsJsonObject(), "yagcCode").equals(yagcCode)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The conductor starts (yazxmxType 2) or closes (4) one task of the running plan; the executors are told (YA401). */
	private Object taskControl(JsonObject user, JsonObject data) {
		JsonObject plan = plan(str(data, "yaCode"));
		JsonObject run = plan == null ? null : runs.get(str(plan, "yaCode"));
		JsonObject seedTask = plan == null ? null : seedTask(plan, str(data, "yagcCode"));
		if (run == null || seedTask == null || !str(run, "yaExeCode").equals(str(data, "yazxCode"))) {
			return service("solutionTaskList", new JsonObject(), "1", "预案未在执行");
		}
		if (!"1".equals(role(plan, user))) {
			return service("solutionTaskList", new JsonObject(), "1", "您不是该预案的总指挥");
		}
		String flag = str(data, "yazxmxType");
		run.getAsJsonObject("flags").addProperty(str(seedTask, "yagcCode"), flag);
		JsonObject t = task(plan, run, seedTask, str(user, "usercode"));
		JsonObject note = runNote(plan, run);
		for (String key : new String[] {"yagcCode", "yagcTitle", "yagcFlag", "yagcTime"}) {
			note.add(key, t.get(key));
		}
		note.add("yagcFeedBackType", t.get("yagcReceiptType"));
		note.addProperty("yazxUserCode", str(user, "usercode"));
		note.addProperty("yadtContent", "任务【" + str(t, "yagcTitle") + "】" + ("2".equals(flag) ? "已开始" : "已完成"));
		push(plan, user, "401", note);
		return service("solutionTaskList", t, "0", "操作成功");
	}

	/** An executor's feedback on his task; the others are told (YA402). */
	private Object taskReceipt(CampusServer.Req r) {
		JsonObject user = server.caller(r);
		JsonObject plan = plan(r.get("yaCode"));
		JsonObject run = plan == null ? null : runs.get(str(plan, "yaCode"));
		JsonObject seedTask = plan == null ? null : seedTask(plan, r.get("yaGcCode"));
		if (user == null || run == null || seedTask == null || !str(run, "yaExeCode").equals(r.get("yaExeCode"))) {
			return fail(user == null ? "未登录" : "预案未在执行");
		}
		JsonObject receipts = run.getAsJsonObject("receipts");
		if (!receipts.has(r.get("yaGcCode"))) {
			receipts.add(r.get("yaGcCode"), new JsonArray());
		}
		JsonObject receipt = new JsonObject();
		receipt.addProperty("userCode", str(user, "usercode"));
		receipt.addProperty("userName", str(user, "username"));
		receipt.addProperty("receiptContent", r.get("receiptContent"));
		receipt.addProperty("time", System.currentTimeMillis());
		receipts.getAsJsonArray(r.get("yaGcCode")).add(receipt);
		JsonObject t = task(plan, run, seedTask, str(user, "usercode"));
		JsonObject note = runNote(plan, run);
		note.add("yagcCode", t.get("yagcCode"));
		note.add("yagcTitle", t.get("yagcTitle"));
		note.add("yagcFeedBackContent", t.get("yagcReceiptCount"));
		note.add("yagcFeedBackUrl", t.get("yagcReceiptUrl"));
		note.addProperty("yadtContent", str(user, "username") + "反馈了任务【" + str(t, "yagcTitle") + "】");
		push(plan, user, "402", note);
		JsonObject answer = obj("ret", "true");
		answer.addProperty("msg", "反馈成功");
		return answer;
	}

	private Object planCount(CampusServer.Req r) {
		JsonObject plan = plan(r.get("yaCode"));
		if (plan == null || server.caller(r) == null) {
			return fail(plan == null ? "预案不存在" : "未登录");
		}
		Calendar now = Calendar.getInstance();
		Calendar when = Calendar.getInstance();
		int year = 0;
		int month = 0;
		long last = 0;
		for (JsonElement e : plan.getAsJsonArray("history")) {
			long begin = e.getAsJsonObject().get("yazxBDate").getAsLong();
			when.setTimeInMillis(begin);
			if (when.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
				year++;
				if (when.get(Calendar.MONTH) == now.get(Calendar.MONTH)) {
					month++;
				}
			}
			last = Math.max(last, begin);
		}
		JsonObject d = new JsonObject();
		d.addProperty("year_count", year);
		d.addProperty("month_count", month);
		d.addProperty("last_zx_time", last == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(last)));
		d.addProperty("last_pingjia", "");
		d.addProperty("ya_mudi", str(plan, "yaMuDi"));
		JsonObject answer = ok("data", d);
		answer.addProperty("ret", "true");
		return answer;
	}

	/** The runs of one plan, or with no yaCode those of every plan of the organisation (yaOrgCode), newest first. */
	private Object planHistory(CampusServer.Req r) {
		JsonObject one = plan(r.get("yaCode"));
		if (one == null && !r.get("yaCode").isEmpty()) {
			return fail("预案不存在");
		}
		List<JsonObject> runs = new ArrayList<>();
		for (JsonElement p : seed.getAsJsonArray("plans")) {
			JsonObject plan = p.getAsJsonObject();
			if (one != null ? plan != one : !str(plan, "yaOrgCode").equals(r.get("yaOrgCode"))) {
				continue;
			}
			for (JsonElement e : plan.getAsJsonArray("history")) {
				JsonObject item = e.getAsJsonObject().deepCopy();
				item.addProperty("yaCode", str(plan, "yaCode"));
				item.addProperty("yazxTitle", str(plan, "yaTitle"));
				item.addProperty("yazxmxUrl", server.url() + "yuan/yazxmx.action?yazxCode=" + str(item, "yazxCode"));
				runs.add(item);
			}
		}
		runs.sort((a, b) -> Long.compare(b.get("yazxBDate").getAsLong(), a.get("yazxBDate").getAsLong()));
		JsonArray page = new JsonArray();
		int start = r.get("start").isEmpty() ? 0 : Integer.parseInt(r.get("start"));
		int limit = r.get("limit").isEmpty() ? 10 : Integer.parseInt(r.get("limit"));
		for (int i = start; i < runs.size() && page.size() < limit; i++) {
			page.add(runs.get(i));
		}
		JsonObject answer = ok("data", page);
		answer.addProperty("ret", "true");
		return answer;
	}

	// ---- plan live (channels the phones publish during a run) ------------------------------------

	private JsonObject runOf(CampusServer.Req r) {
		JsonObject run = runs.get(r.get("yaCode"));
		return run != null && str(run, "yaExeCode").equals(r.get("yaExeCode")) ? run : null;
	}

	/** One live group ("iphone") holding the channels the phones publish in this run. */
	private Object liveChannels(CampusServer.Req r) {
		JsonObject run = runOf(r);
		if (server.caller(r) == null || run == null) {
			return fail(run == null ? "预案未在执行" : "未登录");
		}
		JsonArray groups = new JsonArray();
		if (run.getAsJsonArray("channels").size() > 0) {
			JsonObject group = new JsonObject();
			group.addProperty("liveGroupId", "iphone_" + str(run, "yaExeCode"));
			group.addProperty("liveGroupName", "手机直播");
			group.addProperty("liveType", "iphone");
			group.addProperty("mac", "");
			group.addProperty("yaCode", r.get("yaCode"));
			group.addProperty("yaExeCode", r.get("yaExeCode"));
			group.add("videoChanels", run.getAsJsonArray("channels"));
			groups.add(group);
		}
		JsonObject answer = obj("ret", "true");
		answer.add("data", groups);
		return answer;
	}

	private Object liveStart(CampusServer.Req r) {
		JsonObject user = server.caller(r);
		JsonObject run = runOf(r);
		if (user == null || run == null) {
			return fail(run == null ? "预案未在执行" : "未登录");
		}
		String id = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
		// the app encodes the title twice before the form's own encoding (SafeTrainOperator.startLive)
		String title = URLDecoder.decode(URLDecoder.decode(r.get("liveTitle"), StandardCharsets.UTF_8), StandardCharsets.UTF_8);
		JsonObject channel = new JsonObject();
		channel.addProperty("channelid", id);
		channel.addProperty("name", title.isEmpty() ? str(user, "username") + "的直播" : title);
		channel.addProperty("haibao", "");
		channel.addProperty("resolution", "720P");
		channel.addProperty("rtmppath", "rtmp://127.0.0.1:1935/live/" + id);
		channel.addProperty("ip", "127.0.0.1");
		channel.addProperty("port", "1935");
		channel.addProperty("usercode", str(user, "usercode"));
		run.getAsJsonArray("channels").add(channel);
		JsonObject plan = plan(r.get("yaCode"));
		JsonObject note = runNote(plan, run);
		note.addProperty("channelID", id);
		note.addProperty("yaLiveTime", String.valueOf(System.currentTimeMillis()));
		note.addProperty("yaLiveUrl", str(channel, "rtmppath"));
		note.addProperty("yadtContent", str(user, "username") + "开始了直播【" + str(channel, "name") + "】");
		push(plan, user, "404", note);
		JsonObject answer = obj("ret", "true");
		answer.add("data", channel);
		return answer;
	}

	private Object liveStop(CampusServer.Req r) {
		JsonObject user = server.caller(r);
		JsonObject run = runOf(r);
		if (user == null || run == null) {
			return fail(run == null ? "预案未在执行" : "未登录");
		}
		JsonArray channels = run.getAsJsonArray("channels");
		for (int i = 0; i < channels.size(); i++) {
			if (str(channels.get(i).getAsJsonObject(), "channelid").equals(r.get("channelid"))) {
				JsonObject channel = channels.remove(i).getAsJsonObject();
				JsonObject plan = plan(r.get("yaCode"));
				JsonObject note = runNote(plan, run);
				note.addProperty("channelID", r.get("channelid"));
				note.addProperty("yadtContent", "直播【" + str(channel, "name") + "】已结束");
				push(plan, user, "405", note);
				JsonObject answer = obj("ret", "true");
				answer.addProperty("msg", "直播已停止");
				return answer;
			}
		}
		return fail("直播不存在");
	}

	/** retType 1 while the channel is live, 0 when it is not. */
	private Object liveFlag(CampusServer.Req r) {
		JsonObject run = runOf(r);
		boolean live = false;
		for (JsonElement e : run == null ? new JsonArray() : run.getAsJsonArray("channels")) {
			live |= str(e.getAsJsonObject(), "channelid").equals(r.get("channelid"));
		}
		JsonObject answer = obj("ret", "true");
		answer.addProperty("retType", live ? 1 : 0);
		answer.addProperty("msg", live ? "" : "直播已结束");
		return answer;
	}

	// ---- plan pages (web views) --------------------------------------------------------------------

	private static String page(String title, StringBuilder body) {
		return "<html><head><meta charset='utf-8'><title>" + XmppServer.esc(title) + "</title></head><body><h3>"
				+ XmppServer.esc(title) + "</h3>" + body + "</body></html>";
	}

	private static void line(StringBuilder out, String label, String text) {
		out.append("<p>").append(XmppServer.esc(label)).append(XmppServer.esc(text)).append("</p>");
	}

	private Object planPage(CampusServer.Req r) {
		JsonObject plan = plan(r.get("listvo.yaCode"));
		if (plan == null) {
			return page("预案不存在", new StringBuilder());
		}
		StringBuilder b = new StringBuilder();
		line(b, "预案类型：", str(plan, "yaTypeCodeName"));
		line(b, "预案级别：", str(plan, "yaLeverCodeName"));
		line(b, "演练目的：", str(plan, "yaMuDi"));
		JsonObject conductor = server.user(str(plan, "conductor"));
		line(b, "总指挥：", conductor == null ? "" : str(conductor, "username"));
		b.append("<ol>");
		for (JsonElement e : plan.getAsJsonArray("tasks")) {
			JsonObject t = e.getAsJsonObject();
			JsonObject who = server.user(str(t, "yagcUserCode"));
			b.append("<li>").append(XmppServer.esc(str(t, "yagcTitle") + "（" + (who == null ? "" : str(who, "username"))
					+ "）：" + str(t, "yagcDesc"))).append("</li>");
		}
		return page(str(plan, "yaTitle"), b.append("</ol>"));
	}

	private Object routePage(CampusServer.Req r) {
		JsonObject plan = plan(r.get("yaCode"));
		if (plan == null) {
			return page("预案不存在", new StringBuilder());
		}
		StringBuilder b = new StringBuilder();
		for (JsonElement e : plan.getAsJsonArray("tasks")) {
			line(b, str(e.getAsJsonObject(), "yagcTitle") + "：", str(e.getAsJsonObject(), "yagcDesc"));
		}
		return page(str(plan, "yaTitle") + " 疏散路线", b);
	}

	private Object runPage(CampusServer.Req r) {
		for (JsonElement p : seed.getAsJsonArray("plans")) {
			for (JsonElement e : p.getAsJsonObject().getAsJsonArray("history")) {
				JsonObject run = e.getAsJsonObject();
				if (str(run, "yazxCode").equals(r.get("yazxCode"))) {
					SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					StringBuilder b = new StringBuilder();
					line(b, "执行人：", str(run, "yazxUserName"));
					line(b, "开始时间：", f.format(new Date(run.get("yazxBDate").getAsLong())));
					line(b, "结束时间：", f.format(new Date(run.get("yazxEDate").getAsLong())));
					line(b, "评价：", str(run, "yazxPingJiaDesc"));
					line(b, "说明：", str(run, "yazxDesc"));
					return page(str(p.getAsJsonObject(), "yaTitle"), b);
				}
			}
		}
		return page("执行记录不存在", new StringBuilder());
	}

	private Object receiptPage(CampusServer.Req r) {
		StringBuilder b = new StringBuilder();
		for (JsonObject run : runs.values()) {
			if (str(run, "yaExeCode").equals(r.get("yaExeCode")) && run.getAsJsonObject("receipts").has(r.get("yagcCode"))) {
				for (JsonElement e : run.getAsJsonObject("receipts").getAsJsonArray(r.get("yagcCode"))) {
					line(b, str(e.getAsJsonObject(), "userName") + "：", str(e.getAsJsonObject(), "receiptContent"));
				}
			}
		}
		return page("任务反馈", b);
	}

	private Object planTasks(CampusServer.Req r) {
		JsonObject plan = plan(r.get("yaCode"));
		if (plan == null) {
			return fail("预案不存在");
		}
		JsonObject run = runs.get(str(plan, "yaCode"));
		if (run != null && !str(run, "yaExeCode").equals(r.get("yaExeCode"))) {
			run = null;
		}
		JsonArray tasks = new JsonArray();
		for (JsonElement e : plan.getAsJsonArray("tasks")) {
			JsonObject t = task(plan, run, e.getAsJsonObject(), r.get("userCode"));
			t.addProperty("yaExeCode", r.get("yaExeCode"));
			tasks.add(t);
		}
		JsonObject answer = ok("data", tasks);
		answer.addProperty("ret", "true");
		answer.addProperty("msg", "");
		return answer;
	}

	// ---- meetings --------------------------------------------------------------------------------

	/** The meetings (seed ones first; a seed meeting with "start_in_minutes" starts that long after the server). */
	private List<JsonObject> meetings() {
		if (meetings.isEmpty()) {
			synchronized (meetings) {
				if (meetings.isEmpty()) {
					long now = System.currentTimeMillis();
					List<JsonObject> all = new ArrayList<>(); // added at once, so a reader outside the lock sees all or none
					for (JsonElement e : seed.getAsJsonArray("meetings")) {
						JsonObject m = e.getAsJsonObject().deepCopy();
						if (m.has("start_in_minutes")) {
							long start = (now / 60000 + m.get("start_in_minutes").getAsLong()) * 60000;
							m.addProperty("start_timelong", start);
							m.addProperty("end_timelong", start + m.get("minutes").getAsLong() * 60000);
						}
						m.add("signs", new JsonObject());
						m.add("summaries", new JsonArray());
						all.add(m);
					}
					meetings.addAll(all);
				}
			}
		}
		return meetings;
	}

	private JsonObject meeting(String uuid) {
		for (JsonObject m : meetings()) {
			if (str(m, "meeting_uuid").equals(uuid)) {
				return m;
			}
		}
		return null;
	}

	private static boolean takesPart(JsonObject meeting, String usercode) {
		if (usercode.equals(str(meeting, "host_usercode")) || usercode.equals(str(meeting, "create_usercode"))) {
			return true;
		}
		for (JsonElement e : meeting.getAsJsonArray("attend_usercodes")) {
			if (e.getAsString().equals(usercode)) {
				return true;
			}
		}
		return false;
	}

	/** Status as the app reads it: 0 running, 1 about to start, 2 not started, 3 ended, 4 cancelled. */
	private static String status(JsonObject meeting, long now) {
		if ("1".equals(str(meeting, "cancelled"))) {
			return "4";
		}
		long start = meeting.get("start_timelong").getAsLong();
		long end = meeting.get("end_timelong").getAsLong();
		long advance = Long.parseLong(str(meeting, "advance_time")) * 60000L;
		if (now >= end) {
			return "3";
		}
		if (now >= start) {
			return "0";
		}
		return now >= start - advance ? "1" : "2";
	}

	private JsonObject room(String uuid) {
		for (JsonElement e : seed.getAsJsonArray("rooms")) {
			if (str(e.getAsJsonObject(), "meeting_room_uuid").equals(uuid)) {
				return e.getAsJsonObject();
			}
		}
		return new JsonObject();
	}

	/** A meeting as the list and the scan page read it (MeetingBean). */
	private JsonObject meetingOut(JsonObject m, String usercode, long now) {
		JsonObject item = new JsonObject();
		for (String key : new String[] {"advance_time", "sign_method", "meeting_content", "meeting_room_uuid",
				"meeting_secret", "meeting_name", "meeting_uuid", "meeting_place"}) {
			item.addProperty(key, str(m, key));
		}
		JsonObject room = room(str(m, "meeting_room_uuid"));
		item.addProperty("meeting_room_name", str(room, "meeting_room_name"));
		item.addProperty("meeting_mac", str(room, "meeting_mac"));
		item.addProperty("meeting_qrcode", str(room, "meeting_qrcode"));
		item.addProperty("start_timelong", m.get("start_timelong").getAsLong());
		item.addProperty("end_timelong", m.get("end_timelong").getAsLong());
		item.addProperty("haveme", takesPart(m, usercode) ? "1" : "0");
		item.addProperty("meeting_status", status(m, now));
		JsonArray people = new JsonArray();
		for (JsonElement c : m.getAsJsonArray("attend_usercodes")) {
			people.add(person(m, c.getAsString()));
		}
		item.addProperty("total_num", people.size());
		item.add("userFormList", people);
		return item;
	}

	/** One participant, or one who signed in without being asked, as the sign list reads it (UserBean). */
	private JsonObject person(JsonObject m, String usercode) {
		JsonObject u = server.user(usercode);
		JsonObject sign = m.getAsJsonObject("signs").getAsJsonObject(usercode);
		JsonObject p = new JsonObject();
		p.addProperty("usercode", usercode);
		p.addProperty("username", u == null ? "" : str(u, "username"));
		p.addProperty("headphoto", u == null ? "" : str(u, "headphoto"));
		boolean listed = false;
		for (JsonElement c : m.getAsJsonArray("attend_usercodes")) {
			listed |= c.getAsString().equals(usercode);
		}
		p.addProperty("usertype", listed ? "1" : "2"); // 2: signed in without being on the list
		p.addProperty("sign_status", sign == null ? "0" : "1");
		p.addProperty("sign_timelong", sign == null ? 0 : sign.get("time").getAsLong());
		for (String key : new String[] {"sign_location_name", "sign_location_longitude", "sign_location_latitude"}) {
			p.addProperty(key, sign == null ? "" : str(sign, key));
		}
		p.addProperty("sign_location_status", sign == null || str(sign, "sign_location_name").isEmpty() ? "0" : "1");
		return p;
	}

	private static int page(CampusServer.Req r, String key, int otherwise) {
		return r.get(key).isEmpty() ? otherwise : Integer.parseInt(r.get(key));
	}

	/** searchstatus: 0 and 2 the caller's meetings, 1 all, 5 not ended, 3 ended, 4 cancelled; earliest first. */
	private Object meetingList(CampusServer.Req r) {
		JsonObject user = server.caller(r);
		if (user == null) {
			return fail("未登录");
		}
		String code = str(user, "usercode");
		String search = r.get("searchstatus");
		String name = r.get("meeting_name");
		String month = r.get("searchtime");
		long now = System.currentTimeMillis();
		JsonArray all = new JsonArray();
		JsonArray mine = new JsonArray();
		List<JsonObject> byStart = new ArrayList<>(meetings());
		byStart.sort((a, b) -> Long.compare(a.get("start_timelong").getAsLong(), b.get("start_timelong").getAsLong()));
		for (JsonObject m : byStart) {
			boolean me = takesPart(m, code);
			String status = status(m, now);
			if ("1".equals(str(m, "meeting_secret")) && !me) {
				continue;
			}
			boolean keep;
			switch (search) {
				case "0":
				case "2":
					keep = me;
					break;
				case "5":
					keep = !"3".equals(status) && !"4".equals(status);
					break;
				case "3":
				case "4":
					keep = search.equals(status);
					break;
				case "history":
					keep = me && ("3".equals(status) || "4".equals(status));
					break;
				default:
					keep = true;
			}
			if (!keep || (!name.isEmpty() && !str(m, "meeting_name").contains(name))
					|| (!month.isEmpty() && !new SimpleDateFormat("yyyy-MM").format(new Date(m.get("start_timelong").getAsLong())).equals(month))) {
				continue;
			}
			JsonObject item = meetingOut(m, code, now);
			all.add(item);
			if (me) {
				mine.add(item);
			}
		}
		int size = page(r, "pagesize", 10);
		int index = page(r, "pageindex", 1);
		JsonArray page = new JsonArray();
		for (int i = (index - 1) * size; i < all.size() && page.size() < size; i++) {
			page.add(all.get(i));
		}
		JsonObject d = new JsonObject();
		d.add("allmeetinglist", page);
		d.add("mymeetinglist", mine);
		d.addProperty("limit_status", "1".equals(str(user, "admintype")) ? "1" : "0");
		return ok("data", d);
	}

	/** The caller's ended and cancelled meetings (the list's answer). */
	private Object meetingHistory(CampusServer.Req r) {
		r.params.put("searchstatus", "history");
		r.params.remove("meeting_name");
		r.params.remove("searchtime");
		return meetingList(r);
	}

	private Object meetingDetail(CampusServer.Req r) {
		JsonObject user = server.caller(r);
		JsonObject m = meeting(r.get("meeting_uuid"));
		if (user == null || m == null) {
			return fail(user == null ? "未登录" : "会议不存在");
		}
		String code = str(user, "usercode");
		long now = System.currentTimeMillis();
		JsonObject d = meetingOut(m, code, now);
		d.remove("userFormList");
		String status = str(d, "meeting_status");
		boolean manager = code.equals(str(m, "create_usercode")) || code.equals(str(m, "host_usercode"));
		d.addProperty("cancel_status", manager && !"3".equals(status) && !"4".equals(status) ? "1" : "0");
		d.addProperty("create_usercode", str(m, "create_usercode"));
		d.addProperty("host_usercode", str(m, "host_usercode"));
		JsonObject creator = server.user(str(m, "create_usercode"));
		JsonObject host = server.user(str(m, "host_usercode"));
		d.addProperty("create_username", creator == null ? "" : str(creator, "username"));
		d.addProperty("host_username", host == null ? "" : str(host, "username"));
		d.addProperty("currenttimelong", now);
		d.addProperty("limit_status", "1".equals(str(user, "admintype")) ? "1" : "0");
		JsonObject room = room(str(m, "meeting_room_uuid"));
		d.addProperty("meeting_room_latitude", str(room, "latitude"));
		d.addProperty("meeting_room_longitude", str(room, "longitude"));
		d.addProperty("meeting_room_distance", str(room, "distance"));
		d.addProperty("sign_status", m.getAsJsonObject("signs").has(code) ? "1" : "0");
		d.addProperty("signed_num", m.getAsJsonObject("signs").size());
		d.add("meeting_summary_list", m.getAsJsonArray("summaries"));
		return ok("data", d);
	}

	private Object meetingSign(CampusServer.Req r) {
		JsonObject user = server.caller(r);
		JsonObject m = meeting(r.get("meeting_uuid"));
		if (user == null || m == null) {
			return fail(user == null ? "未登录" : "会议不存在");
		}
		String code = str(user, "usercode");
		String status = status(m, System.currentTimeMillis());
		if ("3".equals(status) || "4".equals(status) || "2".equals(status)) {
			return fail("2".equals(status) ? "会议还未到签到时间" : "会议已结束或已取消");
		}
		if (m.getAsJsonObject("signs").has(code)) {
			return fail("您已签到，无需重复签到");
		}
		if ("1".equals(str(m, "sign_method"))
				&& !r.get("meeting_qrcode").equals(str(room(str(m, "meeting_room_uuid")), "meeting_qrcode"))) {
			return fail("不是该会议室对应的二维码");
		}
		JsonObject sign = new JsonObject();
		sign.addProperty("time", System.currentTimeMillis());
		for (String key : new String[] {"sign_location_name", "sign_location_longitude", "sign_location_latitude"}) {
			sign.addProperty(key, r.get(key));
		}
		m.getAsJsonObject("signs").add(code, sign);
		JsonObject answer = ok(null, null);
		answer.addProperty("msg", "签到成功");
		return answer;
	}

	/** Cancel ("cancelled") or end (the end moves to now) a meeting; only its creator or host may. */
	private Object meetingClose(CampusServer.Req r, boolean cancel) {
		JsonObject user = server.caller(r);
		JsonObject m = meeting(r.get("meeting_uuid"));
		if (user == null || m == null) {
			return fail(user == null ? "未登录" : "会议不存在");
		}
		if (!str(user, "usercode").equals(str(m, "create_usercode")) && !str(user, "usercode").equals(str(m, "host_usercode"))) {
			return fail("只有会议的创建人或主持人可以操作");
		}
		if (cancel) {
			m.addProperty("cancelled", "1");
		} else {
			m.addProperty("end_timelong", System.currentTimeMillis());
		}
		JsonObject answer = ok(null, null);
		answer.addProperty("msg", cancel ? "会议已取消" : "会议已结束");
		return answer;
	}

	private Object meetingPeople(CampusServer.Req r) {
		JsonObject m = meeting(r.get("meeting_uuid"));
		if (server.caller(r) == null || m == null) {
			return fail(m == null ? "会议不存在" : "未登录");
		}
		JsonArray signed = new JsonArray();
		JsonArray unsigned = new JsonArray();
		for (JsonElement c : m.getAsJsonArray("attend_usercodes")) {
			JsonObject p = person(m, c.getAsString());
			("1".equals(str(p, "sign_status")) ? signed : unsigned).add(p);
		}
		for (String code : m.getAsJsonObject("signs").keySet()) {
			JsonObject p = person(m, code);
			if ("2".equals(str(p, "usertype"))) {
				signed.add(p);
			}
		}
		JsonObject answer = ok("signedpersonlist", signed);
		answer.add("unsignpersonlist", unsigned);
		return answer;
	}

	/** The rooms with the sign methods each offers and the meetings booked in it (a room's own one first). */
	private Object meetingRooms(CampusServer.Req r) {
		if (server.caller(r) == null) {
			return fail("未登录");
		}
		JsonArray rooms = new JsonArray();
		long now = System.currentTimeMillis();
		for (JsonElement e : seed.getAsJsonArray("rooms")) {
			JsonObject room = e.getAsJsonObject();
			JsonObject o = new JsonObject();
			for (String key : new String[] {"meeting_room_uuid", "meeting_room_name", "meeting_qrcode"}) {
				o.addProperty(key, str(room, key));
			}
			JsonArray methods = new JsonArray();
			String[][] all = {{"0", "无需签到"}, {"1", "扫码签到"}, {"2", "蓝牙签到"}, {"3", "蓝牙+人脸签到"}};
			for (String[] method : all) {
				if (method[0].compareTo("2") < 0 || !str(room, "meeting_mac").isEmpty()) {
					JsonObject mo = new JsonObject();
					mo.addProperty("method_value", method[0]);
					mo.addProperty("method_name", method[1]);
					methods.add(mo);
				}
			}
			o.add("meeting_method_list", methods);
			JsonArray booked = new JsonArray();
			for (JsonObject m : meetings()) {
				String status = status(m, now);
				if (str(m, "meeting_room_uuid").equals(str(room, "meeting_room_uuid")) && !"3".equals(status) && !"4".equals(status)) {
					JsonObject b = new JsonObject();
					b.addProperty("meeting_uuid", str(m, "meeting_uuid"));
					b.add("start_timelong", m.get("start_timelong"));
					b.add("end_timelong", m.get("end_timelong"));
					booked.add(b);
				}
			}
			o.add("meeting_list", booked);
			rooms.add(o);
		}
		for (int i = 1; i < rooms.size(); i++) {
			if (str(rooms.get(i).getAsJsonObject(), "meeting_room_uuid").equals(r.get("meeting_room_uuid"))) {
				rooms.set(0, rooms.set(i, rooms.get(0)));
			}
		}
		return ok("data", rooms);
	}

	/** Binds a QR code to a room; a code bound to another room needs replace 2 (errtype 1 asks for it). */
	private Object meetingSetRoom(CampusServer.Req r) {
		JsonObject user = server.caller(r);
		if (user == null || !"1".equals(str(user, "admintype"))) {
			return fail(user == null ? "未登录" : "您没有设置会议室的权限");
		}
		JsonObject room = room(r.get("meeting_room_uuid"));
		String qr = r.get("meeting_qrcode");
		if (room.size() == 0 || qr.isEmpty()) {
			return fail(room.size() == 0 ? "会议室不存在" : "二维码不能为空");
		}
		for (JsonElement e : seed.getAsJsonArray("rooms")) {
			JsonObject other = e.getAsJsonObject();
			if (other != room && qr.equals(str(other, "meeting_qrcode"))) {
				if (!"2".equals(r.get("replace"))) {
					JsonObject answer = fail("该二维码已绑定" + str(other, "meeting_room_name") + "，是否替换？");
					answer.addProperty("errtype", 1);
					return answer;
				}
				other.addProperty("meeting_qrcode", "");
			}
		}
		room.addProperty("meeting_qrcode", qr);
		JsonObject answer = ok(null, null);
		answer.addProperty("msg", "设置成功");
		answer.addProperty("errtype", 0);
		return answer;
	}

	/** The room a scanned code is bound to, with its meetings that have not ended. */
	private Object meetingScan(CampusServer.Req r) {
		JsonObject user = server.caller(r);
		if (user == null) {
			return fail("未登录");
		}
		for (JsonElement e : seed.getAsJsonArray("rooms")) {
			JsonObject room = e.getAsJsonObject();
			if (!r.get("meeting_qrcode").isEmpty() && r.get("meeting_qrcode").equals(str(room, "meeting_qrcode"))) {
				long now = System.currentTimeMillis();
				JsonArray list = new JsonArray();
				for (JsonObject m : meetings()) {
					String status = status(m, now);
					if (str(m, "meeting_room_uuid").equals(str(room, "meeting_room_uuid")) && !"3".equals(status)
							&& !"4".equals(status) && (!"1".equals(str(m, "meeting_secret")) || takesPart(m, str(user, "usercode")))) {
						list.add(meetingOut(m, str(user, "usercode"), now));
					}
				}
				JsonObject d = new JsonObject();
				d.add("allmeetinglist", list);
				d.addProperty("meeting_room_name", str(room, "meeting_room_name"));
				d.addProperty("meeting_room_uuid", str(room, "meeting_room_uuid"));
				return ok("data", d);
			}
		}
		JsonObject answer = fail("该二维码未绑定会议室");
		answer.addProperty("errtype", "1");
		return answer;
	}

	/** Creates (no meeting_uuid) or changes a meeting; the room must be free for the whole span. */
	private Object meetingSave(CampusServer.Req r) {
		JsonObject user = server.caller(r);
		if (user == null) {
			return fail("未登录");
		}
		if (room(r.get("meeting_room_uuid")).size() == 0) {
			return fail("请选择会议室");
		}
		long start;
		long end;
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			start = f.parse(r.get("meeting_starttime")).getTime();
			end = f.parse(r.get("meeting_endtime")).getTime();
		} catch (java.text.ParseException e) {
			return fail("会议时间格式不正确");
		}
		if (end <= start || r.get("meeting_name").isEmpty() || r.get("attend_usercode").isEmpty()) {
			return fail(end <= start ? "开始时间不能比结束时间晚" : r.get("meeting_name").isEmpty() ? "请输入会议名称" : "请选择参会人员");
		}
		JsonObject m = meeting(r.get("meeting_uuid"));
		long now = System.currentTimeMillis();
		for (JsonObject other : meetings()) {
			String status = status(other, now);
			if (other != m && str(other, "meeting_room_uuid").equals(r.get("meeting_room_uuid")) && !"3".equals(status)
					&& !"4".equals(status) && start < other.get("end_timelong").getAsLong()
					&& end > other.get("start_timelong").getAsLong()) {
				return fail("当前会议时间下会议室被占用，请重新选择");
			}
		}
		if (m == null) {
			m = new JsonObject();
			m.addProperty("meeting_uuid", "MT" + UUID.randomUUID().toString().replace("-", "").substring(0, 10));
			m.addProperty("create_usercode", str(user, "usercode"));
			m.addProperty("cancelled", "0");
			m.addProperty("meeting_place", "");
			m.add("signs", new JsonObject());
			m.add("summaries", new JsonArray());
			meetings.add(m);
		}
		for (String key : new String[] {"meeting_name", "meeting_content", "meeting_room_uuid", "sign_method", "meeting_secret"}) {
			m.addProperty(key, r.get(key));
		}
		m.addProperty("advance_time", r.get("advance_time").isEmpty() ? "15" : r.get("advance_time"));
		m.addProperty("host_usercode", r.get("host_usercode").isEmpty() ? str(user, "usercode") : r.get("host_usercode"));
		m.addProperty("start_timelong", start);
		m.addProperty("end_timelong", end);
		JsonArray people = new JsonArray();
		for (String code : r.get("attend_usercode").split(",")) {
			if (!code.trim().isEmpty()) {
				people.add(code.trim());
			}
		}
		m.add("attend_usercodes", people);
		JsonObject answer = ok(null, null);
		answer.addProperty("meeting_uuid", str(m, "meeting_uuid"));
		return answer;
	}

	/**
	 * Minutes of a meeting. A meeting has one set (the detail hides 添加小结 once it has them); the app's 编辑 sends what
	 * an add sends, with no summary id, so a save for a meeting that has minutes replaces them.
	 */
	private Object meetingSummary(CampusServer.Req r) {
		JsonObject user = server.caller(r);
		JsonObject m = meeting(r.get("meeting_uuid"));
		if (user == null || m == null) {
			return fail(user == null ? "未登录" : "会议不存在");
		}
		if (r.get("content").isEmpty()) {
			return fail("请输入会议纪要");
		}
		JsonArray summaries = m.getAsJsonArray("summaries");
		JsonObject s = summaries.size() > 0 ? summaries.get(0).getAsJsonObject() : null;
		if (s == null) {
			s = new JsonObject();
			s.addProperty("summaryid", UUID.randomUUID().toString().replace("-", ""));
			summaries.add(s);
		}
		s.addProperty("content", r.get("content"));
		s.addProperty("imgpath", r.get("imgpath"));
		s.addProperty("usercode", str(user, "usercode"));
		s.addProperty("username", str(user, "username"));
		s.addProperty("create_timelong", System.currentTimeMillis());
		JsonObject answer = ok(null, null);
		answer.addProperty("msg", "保存成功");
		return answer;
	}

	// ---- class attendance ------------------------------------------------------------------------

	private JsonObject clazz(String code) {
		for (JsonElement e : seed.getAsJsonArray("classes")) {
			if (str(e.getAsJsonObject(), "code").equals(code)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The class a student is in, and the student (null if none). */
	private JsonObject[] student(String usercode) {
		for (JsonElement e : seed.getAsJsonArray("classes")) {
			for (JsonElement st : e.getAsJsonObject().getAsJsonArray("students")) {
				if (str(st.getAsJsonObject(), "usercode").equals(usercode)) {
					return new JsonObject[] {e.getAsJsonObject(), st.getAsJsonObject()};
				}
			}
		}
		return null;
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** The period whose time span ("HH:mm:ss") holds now (searchType 1), else the first one. */
	private String currentPeriod() {
		String now = new SimpleDateFormat("HH:mm:ss").format(new Date());
		JsonArray periods = seed.getAsJsonArray("periods");
		for (JsonElement e : periods) {
			JsonObject p = e.getAsJsonObject();
			if (now.compareTo(str(p, "starttime")) >= 0 && now.compareTo(str(p, "endtime")) < 0) {
				return str(p, "code");
			}
		}
		return str(periods.get(0).getAsJsonObject(), "code");
	}

	private static JsonArray codeNames(String... pairs) {
		JsonArray out = new JsonArray();
		for (int i = 0; i < pairs.length; i += 2) {
			JsonObject o = new JsonObject();
			o.addProperty("code", pairs[i]);
			o.addProperty("name", pairs[i + 1]);
			out.add(o);
		}
		return out;
	}

	/**
	 * The classes the caller may see (roletype 2: the school's; else those he teaches), the periods, the cycles and
	 * months of the statistics, and the leave states; a parent or student (roletype 0) gets no classes.
	 */
	private Object attendClasses(CampusServer.Req r) {
		JsonObject user = server.caller(r);
		if (user == null) {
			return fail("未登录");
		}
		boolean school = "2".equals(r.get("roletype"));
		JsonArray classes = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray("classes")) {
			JsonObject c = e.getAsJsonObject();
			if (school || str(c, "teacher").equals(str(user, "usercode"))) {
				JsonObject item = new JsonObject();
				item.addProperty("code", str(c, "code"));
				item.addProperty("name", str(c, "name"));
				item.addProperty("searchType", classes.size() == 0 ? 1 : 0);
				classes.add(item);
			}
		}
		if (classes.size() == 0 && !"0".equals(r.get("roletype")) && !r.get("roletype").isEmpty()) {
			return fail("您没有可以查看考勤的班级");
		}
		String current = currentPeriod();
		JsonArray periods = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray("periods")) {
			JsonObject p = e.getAsJsonObject().deepCopy();
			p.addProperty("searchType", str(p, "code").equals(current) ? 1 : 0);
			periods.add(p);
		}
		JsonObject answer = ok("classlist", classes);
		answer.add("periodlist", periods);
		answer.addProperty("msg", "");
		answer.addProperty("curdate", today());
		answer.addProperty("curdatelong", System.currentTimeMillis());
		answer.addProperty("starttimelong", System.currentTimeMillis());
		answer.addProperty("usertype", str(user, "usertype"));
		answer.add("searchlist", codeNames("1", "按日", "2", "按月"));
		JsonArray months = new JsonArray();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -5);
		for (int i = 0; i < 6; i++, c.add(Calendar.MONTH, 1)) {
			months.addAll(codeNames(new SimpleDateFormat("yyyy-MM").format(c.getTime()), (c.get(Calendar.MONTH) + 1) + "月"));
		}
		answer.add("monthlist", months);
		answer.add("statuslist", codeNames("0", "全部", "1", "待确认", "3", "已同意", "2", "未同意"));
		return answer;
	}

	private static JsonObject row(JsonObject student, int status) {
		JsonObject row = new JsonObject();
		for (String key : new String[] {"askleaveid", "datalength", "endtime", "feedbackdatalength", "feedbackfilepath",
				"feedbackreason", "filepath", "reason", "shusercode", "shusername", "starttime", "suretime", "suretype",
				"attendancetime"}) {
			row.addProperty(key, "");
		}
		row.addProperty("isedit", false);
		row.addProperty("usercode", str(student, "usercode"));
		row.addProperty("username", str(student, "username"));
		row.addProperty("phone", str(student, "phone"));
		row.addProperty("headphoto", "");
		row.addProperty("statuid", String.valueOf(status));
		row.addProperty("statusid", String.valueOf(status));
		row.addProperty("type", "1");
		return row;
	}

	/** A leave as the lists read it: the student's row with the leave's keys. */
	private JsonObject leaveRow(JsonObject leave, String caller) {
		JsonObject[] st = student(str(leave, "studentcode"));
		JsonObject who = st != null ? st[1] : new JsonObject();
		if (st == null) {
			JsonObject u = server.user(str(leave, "studentcode"));
			who.addProperty("usercode", str(leave, "studentcode"));
			who.addProperty("username", u == null ? "" : str(u, "username"));
			who.addProperty("phone", u == null ? "" : str(u, "userphone"));
		}
		JsonObject row = row(who, Integer.parseInt(str(leave, "statusid")));
		for (String key : new String[] {"askleaveid", "datalength", "endtime", "feedbackdatalength", "feedbackfilepath",
				"feedbackreason", "filepath", "reason", "starttime", "suretime", "suretype"}) {
			row.addProperty(key, str(leave, key));
		}
		JsonObject teacher = st == null ? null : server.user(str(st[0], "teacher"));
		row.addProperty("shusercode", teacher == null ? "" : str(teacher, "usercode"));
		row.addProperty("shusername", teacher == null ? "" : str(teacher, "username"));
		row.addProperty("isedit", "1".equals(str(leave, "suretype")) && str(leave, "creator").equals(caller));
		return row;
	}

	/** The leave (not refused) that covers the time, "yyyy-MM-dd HH:mm:ss", of a student, or null. */
	private JsonObject leaveAt(String studentcode, String time) {
		for (JsonObject l : leaves()) {
			if (str(l, "studentcode").equals(studentcode) && !"2".equals(str(l, "suretype"))
					&& time.compareTo(str(l, "starttime")) >= 0 && time.compareTo(str(l, "endtime")) <= 0) {
				return l;
			}
		}
		return null;
	}

	/** The status of a student in a period of a day: as reported, else his leave then, else at school (0). */
	private int statusOf(JsonObject c, JsonObject s, String date, String period) {
		JsonObject report = reports.get(str(c, "code") + "/" + date + "/" + period);
		if (report != null && report.has(str(s, "usercode"))) {
			return report.get(str(s, "usercode")).getAsInt();
		}
		JsonObject leave = leaveAt(str(s, "usercode"), date + " " + periodTime(period, "starttime"));
		return leave == null ? 0 : Integer.parseInt(str(leave, "statusid"));
	}

	/** statusid: 0 at school, 1 truant, 2 personal leave, 3 sick leave. */
	private JsonObject counts(JsonObject c, String date, String period) {
		int[] counts = new int[4];
		JsonArray absent = new JsonArray();
		for (JsonElement e : c.getAsJsonArray("students")) {
			int status = statusOf(c, e.getAsJsonObject(), date, period);
			counts[status]++;
			if (status != 0) {
				absent.add(row(e.getAsJsonObject(), status));
			}
		}
		int total = c.getAsJsonArray("students").size();
		JsonObject summary = new JsonObject();
		summary.addProperty("name", periodTime(period, "name"));
		summary.addProperty("comenum", counts[0]);
		summary.addProperty("absentnum", counts[1]);
		summary.addProperty("leavenum", counts[2]);
		summary.addProperty("sickleavenum", counts[3]);
		summary.addProperty("comerate", total == 0 ? "0" : String.valueOf(counts[0] * 100 / total));
		summary.addProperty("isattend", reports.containsKey(str(c, "code") + "/" + date + "/" + period) ? "0" : "1");
		summary.addProperty("studenttotalnum", String.valueOf(total));
		summary.add("absent", absent);
		return summary;
	}

	private Object attendDetail(CampusServer.Req r) {
		JsonObject c = clazz(r.get("classcode"));
		if (c == null || server.caller(r) == null) {
			return fail(c == null ? "班级不存在" : "未登录");
		}
		JsonObject summary = counts(c, today(), r.get("period").isEmpty() ? currentPeriod() : r.get("period"));
		JsonArray absent = summary.remove("absent").getAsJsonArray();
		JsonArray peroid = new JsonArray();
		peroid.add(summary);
		JsonObject answer = ok("peroidcount", peroid);
		answer.add("userlist", absent);
		answer.addProperty("msg", "");
		return answer;
	}

	/** The whole school in one period today: the summary and one line a class. */
	private Object attendIndex(CampusServer.Req r) {
		if (server.caller(r) == null) {
			return fail("未登录");
		}
		String period = r.get("period").isEmpty() ? currentPeriod() : r.get("period");
		int[] sum = new int[5];
		JsonArray classes = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray("classes")) {
			JsonObject c = e.getAsJsonObject();
			JsonObject k = counts(c, today(), period);
			String[] keys = {"comenum", "absentnum", "leavenum", "sickleavenum", "studenttotalnum"};
			for (int i = 0; i < keys.length; i++) {
				sum[i] += k.get(keys[i]).getAsInt();
			}
			JsonObject line = new JsonObject();
			line.addProperty("code", str(c, "code"));
			line.addProperty("name", str(c, "name"));
			line.addProperty("total", str(k, "studenttotalnum"));
			line.addProperty("comenum", str(k, "comenum"));
			line.addProperty("nocomenum", String.valueOf(k.get("studenttotalnum").getAsInt() - k.get("comenum").getAsInt()));
			line.addProperty("comerate", str(k, "comerate"));
			classes.add(line);
		}
		JsonObject summary = new JsonObject();
		summary.addProperty("name", periodTime(period, "name"));
		summary.addProperty("comenum", sum[0]);
		summary.addProperty("absentnum", sum[1]);
		summary.addProperty("leavenum", sum[2]);
		summary.addProperty("sickleavenum", sum[3]);
		summary.addProperty("studenttotalnum", String.valueOf(sum[4]));
		summary.addProperty("comerate", sum[4] == 0 ? "0" : String.valueOf(sum[0] * 100 / sum[4]));
		summary.addProperty("isattend", "0");
		JsonArray peroid = new JsonArray();
		peroid.add(summary);
		JsonObject answer = ok("peroidcount", peroid);
		answer.add("classlist", classes);
		answer.addProperty("msg", "");
		return answer;
	}

	/** A period's key ("name", "starttime", "endtime"). */
	private String periodTime(String code, String key) {
		for (JsonElement e : seed.getAsJsonArray("periods")) {
			if (str(e.getAsJsonObject(), "code").equals(code)) {
				return str(e.getAsJsonObject(), key);
			}
		}
		return "";
	}

	private Object attendList(CampusServer.Req r) {
		JsonObject c = clazz(r.get("classcode"));
		if (c == null || server.caller(r) == null) {
			return fail(c == null ? "班级不存在" : "未登录");
		}
		String date = r.get("searchdate").isEmpty() ? today() : r.get("searchdate");
		String period = r.get("period").isEmpty() ? currentPeriod() : r.get("period");
		JsonArray users = new JsonArray();
		for (JsonElement e : c.getAsJsonArray("students")) {
			JsonObject s = e.getAsJsonObject();
			JsonObject row = row(s, statusOf(c, s, date, period));
			JsonObject leave = leaveAt(str(s, "usercode"), date + " " + periodTime(period, "starttime"));
			if (leave != null) {
				row.addProperty("askleaveid", str(leave, "askleaveid"));
				row.addProperty("suretype", str(leave, "suretype"));
			}
			users.add(row);
		}
		JsonObject answer = ok("userlist", users);
		answer.addProperty("isopen", "true");
		return answer;
	}

	/** Records the statuses for the class's current period today (the app sends no period). */
	private Object saveAttend(CampusServer.Req r) {
		JsonObject c = clazz(r.get("classcode"));
		JsonObject user = server.caller(r);
		if (c == null || user == null) {
			return fail(c == null ? "班级不存在" : "未登录");
		}
		if (!str(c, "teacher").equals(str(user, "usercode"))) {
			return fail("您不是该班班主任");
		}
		JsonObject statuses = new JsonObject();
		JsonObject leaveIds = new JsonObject();
		for (JsonElement e : JsonParser.parseString(r.get("content")).getAsJsonArray()) {
			JsonObject rec = e.getAsJsonObject();
			statuses.addProperty(str(rec, "studentcode"), rec.get("statusid").getAsInt());
			leaveIds.addProperty(str(rec, "studentcode"), str(rec, "askLeaveId"));
		}
		statuses.add("askleaveid", leaveIds);
		reports.put(str(c, "code") + "/" + today() + "/" + currentPeriod(), statuses);
		JsonObject record = new JsonObject();
		record.addProperty("classcode", str(c, "code"));
		record.addProperty("usercode", str(user, "usercode"));
		record.add("content", statuses);
		reported.add(record);
		JsonObject answer = ok(null, null);
		answer.addProperty("msg", "保存成功");
		return answer;
	}

	/** The students of a class absent on a day (leavestatetype 0 any way, 1 truant, 2 on leave, 3 sick), with their counts. */
	private Object classUsers(CampusServer.Req r) {
		JsonObject c = clazz(r.get("classcode"));
		if (c == null || server.caller(r) == null) {
			return fail(c == null ? "班级不存在" : "未登录");
		}
		String date = r.get("searchdate").isEmpty() ? today() : r.get("searchdate");
		JsonArray users = new JsonArray();
		for (JsonElement e : c.getAsJsonArray("students")) {
			JsonObject s = e.getAsJsonObject();
			int[] n = new int[4];
			int last = 0;
			for (JsonElement p : seed.getAsJsonArray("periods")) {
				last = statusOf(c, s, date, str(p.getAsJsonObject(), "code"));
				n[last]++;
			}
			int state = page(r, "leavestatetype", 0);
			if (state > 0 && state < 4 ? n[state] > 0 : n[1] + n[2] + n[3] > 0) {
				JsonObject row = row(s, last);
				row.addProperty("absentnum", n[1]);
				row.addProperty("leavenum", n[2]);
				row.addProperty("sickleavenum", n[3]);
				users.add(row);
			}
		}
		JsonObject answer = ok("userlist", users);
		answer.addProperty("msg", "");
		return answer;
	}

	/** The day (counttype 1) or the month of searchdate (2) that the statistics count, as the reports' date starts. */
	private static String span(CampusServer.Req r) {
		String date = r.get("searchdate").isEmpty() ? today() : r.get("searchdate");
		return "2".equals(r.get("counttype")) ? date.substring(0, 7) : date;
	}

	/** Counts over the reported periods of a day (counttype 1) or of the month of searchdate (2). */
	private int[] tally(JsonObject c, String usercode, CampusServer.Req r) {
		String prefix = span(r);
		int[] n = new int[6]; // 0-3 by status, 4 periods reported, 5 days reported
		java.util.Set<String> days = new java.util.HashSet<>();
		for (Map.Entry<String, JsonObject> e : reports.entrySet()) {
			String[] key = e.getKey().split("/");
			if (key[0].equals(str(c, "code")) && key[1].startsWith(prefix)) {
				days.add(key[1]);
				for (JsonElement s : c.getAsJsonArray("students")) {
					String code = str(s.getAsJsonObject(), "usercode");
					if (usercode == null || usercode.equals(code)) {
						n[e.getValue().has(code) ? e.getValue().get(code).getAsInt() : 0]++;
					}
				}
				n[4]++;
			}
		}
		n[5] = days.size();
		return n;
	}

	/** The leave note last reported with a student's status in the periods tally counts, or "". */
	private String reportedLeave(JsonObject c, String usercode, CampusServer.Req r) {
		String prefix = span(r);
		String id = "";
		for (Map.Entry<String, JsonObject> e : new java.util.TreeMap<>(reports).entrySet()) {
			String[] key = e.getKey().split("/");
			String sent = str(e.getValue().getAsJsonObject("askleaveid"), usercode);
			if (key[0].equals(str(c, "code")) && key[1].startsWith(prefix) && !sent.isEmpty()) {
				id = sent;
			}
		}
		return id;
	}

	private static String rate(int part, int whole) {
		return whole == 0 ? "0" : String.format("%.1f", part * 100.0 / whole);
	}

	private Object attendCount(CampusServer.Req r) {
		JsonObject c = clazz(r.get("classcode"));
		if (c == null || server.caller(r) == null) {
			return fail(c == null ? "班级不存在" : "未登录");
		}
		int[] n = tally(c, null, r);
		int marks = n[0] + n[1] + n[2] + n[3];
		JsonObject count = new JsonObject();
		count.addProperty("code", str(c, "code"));
		count.addProperty("name", str(c, "name"));
		count.addProperty("absentnum", n[1]);
		count.addProperty("leavenum", n[2]);
		count.addProperty("sickleavenum", n[3]);
		count.addProperty("attendday", n[5]);
		count.addProperty("total", n[4]);
		count.addProperty("studenttotalnum", c.getAsJsonArray("students").size());
		count.addProperty("comerate", rate(n[0], marks));
		count.addProperty("nocomerate", rate(marks - n[0], marks));
		JsonArray users = new JsonArray();
		int full = 0;
		for (JsonElement s : c.getAsJsonArray("students")) {
			int[] m = tally(c, str(s.getAsJsonObject(), "usercode"), r);
			if (m[1] + m[2] + m[3] == 0) {
				full += m[4] > 0 ? 1 : 0;
				continue;
			}
			int status = m[1] > 0 ? 1 : m[2] > 0 ? 2 : 3;
			JsonObject leave = leave(reportedLeave(c, str(s.getAsJsonObject(), "usercode"), r));
			JsonObject row = leave == null ? row(s.getAsJsonObject(), status) : leaveRow(leave, str(server.caller(r), "usercode"));
			row.addProperty("statuid", String.valueOf(status));
			row.addProperty("statusid", String.valueOf(status));
			row.addProperty("absentnum", m[1]);
			row.addProperty("leavenum", m[2]);
			row.addProperty("sickleavenum", m[3]);
			users.add(row);
		}
		count.addProperty("fullcomenum", full);
		JsonArray counts = new JsonArray();
		counts.add(count);
		JsonObject answer = ok("classcount", counts);
		answer.add("userlist", users);
		return answer;
	}

	/**
	 * The school's counts for a day or month, one line a class: nocomenum counts the absences asked (leavestatetype 0
	 * any, 1 truant, 2 on leave, 3 sick), and a class with none of them is left out under 1-3; the lines in the order
	 * asked (sortname comerate, attendnum or nocomenum; sorttype 1 ascending, 2 descending).
	 */
	private Object leaderCount(CampusServer.Req r) {
		if (server.caller(r) == null) {
			return fail("未登录");
		}
		int state = page(r, "leavestatetype", 0);
		boolean one = state > 0 && state < 4;
		int[] sum = new int[5];
		List<JsonObject> lines = new ArrayList<>();
		for (JsonElement e : seed.getAsJsonArray("classes")) {
			JsonObject c = e.getAsJsonObject();
			int[] n = tally(c, null, r);
			int marks = n[0] + n[1] + n[2] + n[3];
			for (int i = 0; i < 4; i++) {
				sum[i] += n[i];
			}
			sum[4] += n[4];
			JsonObject line = new JsonObject();
			line.addProperty("code", str(c, "code"));
			line.addProperty("name", str(c, "name"));
			line.addProperty("total", marks);
			line.addProperty("comenum", n[0]);
			line.addProperty("nocomenum", one ? n[state] : marks - n[0]);
			line.addProperty("comerate", rate(n[0], marks));
			line.addProperty("attendnum", n[4]);
			if (!one || n[state] > 0) {
				lines.add(line);
			}
		}
		String key = r.get("sortname");
		if (key.matches("comerate|attendnum|nocomenum")) {
			java.util.Comparator<JsonObject> by = java.util.Comparator.comparingDouble(l -> l.get(key).getAsDouble());
			lines.sort("1".equals(r.get("sorttype")) ? by : by.reversed());
		}
		JsonArray classes = new JsonArray();
		lines.forEach(classes::add);
		int marks = sum[0] + sum[1] + sum[2] + sum[3];
		JsonObject count = new JsonObject();
		count.addProperty("comenum", sum[0]);
		count.addProperty("absentnum", sum[1]);
		count.addProperty("leavenum", sum[2]);
		count.addProperty("sickleavenum", sum[3]);
		count.addProperty("attendnum", sum[4]);
		count.addProperty("comerate", rate(sum[0], marks));
		JsonArray counts = new JsonArray();
		counts.add(count);
		JsonObject answer = ok("peroidcount", counts);
		answer.add("classlist", classes);
		return answer;
	}

	// ---- leave notes of students (a parent's, a student's own, or the class teacher's entry) ---------

	/** The leaves (seeded on first use; "days_from_today" and "from"/"to" times make a seed leave's span). */
	private List<JsonObject> leaves() {
		synchronized (leaves) {
			if (leaves.isEmpty() && seed.has("leaves")) {
				for (JsonElement e : seed.getAsJsonArray("leaves")) {
					JsonObject l = e.getAsJsonObject().deepCopy();
					Calendar day = Calendar.getInstance();
					day.add(Calendar.DAY_OF_MONTH, l.get("days_from_today").getAsInt());
					String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
					l.addProperty("starttime", date + " " + str(l, "from"));
					l.addProperty("endtime", date + " " + str(l, "to"));
					leaves.add(l);
				}
			}
		}
		return leaves;
	}

	private JsonObject leave(String id) {
		for (JsonObject l : leaves()) {
			if (str(l, "askleaveid").equals(id)) {
				return l;
			}
		}
		return null;
	}

	/** Whether the user may see (and is the class teacher of) a student's leaves. */
	private boolean teaches(JsonObject user, String studentcode) {
		JsonObject[] st = student(studentcode);
		return st != null && str(st[0], "teacher").equals(str(user, "usercode"));
	}

	private static boolean isChild(JsonObject user, String studentcode) {
		JsonArray children = user.getAsJsonArray("children");
		return studentcode.equals(str(user, "usercode")) || (children != null && children.contains(new com.google.gson.JsonPrimitive(studentcode)));
	}

	/** A page of leaves, newest first: askleavetype 0 all, else that suretype; searchdate a day or month prefix. */
	private Object leavePage(CampusServer.Req r, java.util.function.Predicate<JsonObject> mine) {
		JsonObject user = server.caller(r);
		if (user == null) {
			return fail("未登录");
		}
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject l : leaves()) {
			String type = r.get("askleavetype");
			if (mine.test(l) && (type.isEmpty() || "0".equals(type) || type.equals(str(l, "suretype")))
					&& str(l, "starttime").startsWith(r.get("searchdate"))) {
				found.add(0, l);
			}
		}
		int size = page(r, "pagesize", 10);
		int index = page(r, "pageindex", 1);
		JsonArray rows = new JsonArray();
		for (int i = (index - 1) * size; i < found.size() && rows.size() < size; i++) {
			rows.add(leaveRow(found.get(i), str(user, "usercode")));
		}
		JsonObject answer = ok("userlist", rows);
		answer.addProperty("totalrow", found.size());
		answer.addProperty("msg", "");
		return answer;
	}

	/**
	 * A leave note (saveAskLeave from a parent, a student or the teacher's entry; saveSigAttend from the report
	 * screen): the times must be "yyyy-MM-dd HH:mm:ss" and may not overlap another leave of the student. A class
	 * teacher's note counts as agreed (suretype 3); anyone else's waits for the teacher (1).
	 */
	private Object saveLeave(CampusServer.Req r) {
		JsonObject user = server.caller(r);
		if (user == null) {
			return fail("未登录");
		}
		JsonObject content = JsonParser.parseString(r.get("content")).getAsJsonObject();
		String studentcode = str(content, "studentcode").isEmpty() ? str(user, "usercode") : str(content, "studentcode");
		boolean teacher = teaches(user, studentcode);
		if (!teacher && !isChild(user, studentcode)) {
			return fail("您不能为该学生请假");
		}
		String start = str(content, "starttime");
		String end = str(content, "endtime");
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			f.setLenient(false);
			if (!f.parse(end).after(f.parse(start))) {
				return fail("结束时间必须晚于开始时间");
			}
		} catch (java.text.ParseException e) {
			return fail("请假时间格式不正确");
		}
		JsonObject l = leave(str(content, "uuid"));
		for (JsonObject other : leaves()) {
			if (other != l && str(other, "studentcode").equals(studentcode) && !"2".equals(str(other, "suretype"))
					&& start.compareTo(str(other, "endtime")) < 0 && end.compareTo(str(other, "starttime")) > 0) {
				return fail("该时间段内已有请假，请勿重复请假");
			}
		}
		if (l == null) {
			l = new JsonObject();
			l.addProperty("askleaveid", UUID.randomUUID().toString().replace("-", ""));
			l.addProperty("creator", str(user, "usercode"));
			l.addProperty("createtime", System.currentTimeMillis());
			leaves.add(l);
		}
		l.addProperty("studentcode", studentcode);
		l.addProperty("statusid", str(content, "statusid").isEmpty() ? "2" : str(content, "statusid"));
		l.addProperty("starttime", start);
		l.addProperty("endtime", end);
		for (String key : new String[] {"reason", "filepath", "datalength"}) {
			l.addProperty(key, str(content, key));
		}
		l.addProperty("suretype", teacher ? "3" : "1");
		l.addProperty("suretime", teacher ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) : "");
		for (String key : new String[] {"feedbackreason", "feedbackfilepath", "feedbackdatalength"}) {
			l.addProperty(key, "");
		}
		JsonObject answer = ok(null, null);
		answer.addProperty("msg", "保存成功");
		answer.addProperty("uuid", str(l, "askleaveid"));
		return answer;
	}

	/** The class teacher agrees (suretype 3) or not (2) to a waiting leave, with his reply. */
	private Object sureLeave(CampusServer.Req r) {
		JsonObject user = server.caller(r);
		JsonObject l = leave(r.get("askleaveid"));
		if (user == null || l == null) {
			return fail(user == null ? "未登录" : "请假记录不存在");
		}
		if (!teaches(user, str(l, "studentcode"))) {
			return fail("您不是该学生的班主任");
		}
		if (!"1".equals(str(l, "suretype"))) {
			return fail("该请假已处理");
		}
		l.addProperty("suretype", "3".equals(r.get("suretype")) ? "3" : "2");
		l.addProperty("suretime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		l.addProperty("feedbackreason", r.get("reason"));
		l.addProperty("feedbackfilepath", r.get("filepath"));
		l.addProperty("feedbackdatalength", r.get("datalength"));
		JsonObject answer = ok(null, null);
		answer.addProperty("msg", "提交成功");
		return answer;
	}

	/** Its writer takes back a leave the teacher has not answered yet. */
	private Object deleteLeave(CampusServer.Req r) {
		JsonObject user = server.caller(r);
		JsonObject l = leave(r.get("askleaveid"));
		if (user == null || l == null) {
			return fail(user == null ? "未登录" : "请假记录不存在");
		}
		if (!str(l, "creator").equals(str(user, "usercode")) || !"1".equals(str(l, "suretype"))) {
			return fail("该请假已处理，不能删除");
		}
		leaves.remove(l);
		JsonObject answer = ok(null, null);
		answer.addProperty("msg", "删除成功");
		return answer;
	}

	/** A leave's note ("HH" hours: the editor adds ":00:00"), or the period's span when the student has none. */
	private Object leaveDetail(CampusServer.Req r) {
		JsonObject[] st = student(r.get("studentcode"));
		if (server.caller(r) == null) {
			return fail("未登录");
		}
		JsonObject l = leave(r.get("askleaveid"));
		String date = r.get("searchdate").isEmpty() ? today() : r.get("searchdate");
		JsonObject d = new JsonObject();
		d.addProperty("studentname", st == null ? "" : str(st[1], "username"));
		d.addProperty("starttime", l != null ? str(l, "starttime").substring(0, 13) : date + " " + periodTime(r.get("period"), "starttime").substring(0, 2));
		d.addProperty("endtime", l != null ? str(l, "endtime").substring(0, 13) : date + " " + periodTime(r.get("period"), "endtime").substring(0, 2));
		d.addProperty("reason", l == null ? "" : str(l, "reason"));
		d.addProperty("filepath", l == null ? "" : str(l, "filepath"));
		d.addProperty("datalength", l == null ? "" : str(l, "datalength"));
		d.addProperty("isopen", "true");
		JsonArray a = new JsonArray();
		a.add(d);
		return ok("askleave", a);
	}

	private Object classMembers(CampusServer.Req r) {
		JsonObject c = clazz(r.get("classcode"));
		if (c == null || server.caller(r) == null) {
			return fail(c == null ? "班级不存在" : "未登录");
		}
		JsonArray users = new JsonArray();
		for (JsonElement e : c.getAsJsonArray("students")) {
			users.addAll(codeNames(str(e.getAsJsonObject(), "usercode"), str(e.getAsJsonObject(), "username")));
		}
		return ok("userlist", users);
	}

	/** The users related to the caller: the parents linked to him, then his children (RelevanceParentActivity,
	 *  LeaveArticleActivity and GetRelatedUserData read this one list). */
	private Object relatedUsers(CampusServer.Req r) {
		JsonObject user = server.caller(r);
		if (user == null) {
			return fail("未登录");
		}
		JsonArray users = SessionActions.relatives(server, user);
		JsonArray children = user.getAsJsonArray("children");
		for (JsonElement e : children == null ? new JsonArray() : children) {
			JsonObject[] st = student(e.getAsString());
			JsonObject u = new JsonObject();
			u.addProperty("jid", e.getAsString());
			u.addProperty("nickname", st == null ? "" : str(st[1], "username"));
			u.addProperty("orgname", str(server.org(user), "orgname"));
			u.addProperty("orgid", str(user, "orgid"));
			u.addProperty("himg", "");
			u.addProperty("notename", "");
			users.add(u);
		}
		JsonObject answer = ok("userlist", users);
		answer.addProperty("ret", "true");
		answer.addProperty("msg", "");
		return answer;
	}

	/** The school-gate card punches of the caller's children (or his own) on a day: type 1 in, 2 out. */
	private Object cardRecords(CampusServer.Req r) {
		JsonObject user = server.caller(r);
		if (user == null) {
			return fail("未登录");
		}
		String date = r.get("user.createtime").isEmpty() ? today() : r.get("user.createtime");
		JsonArray out = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray("cardrecords")) {
			JsonObject c = e.getAsJsonObject();
			JsonObject[] st = student(str(c, "usercode"));
			if (isChild(user, str(c, "usercode")) || (st != null && str(st[0], "teacher").equals(str(user, "usercode")))) {
				JsonObject p = new JsonObject();
				p.add("type", c.get("type"));
				try {
					p.addProperty("timelong", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date + " " + str(c, "time")).getTime());
				} catch (java.text.ParseException ex) {
					return fail("日期格式不正确");
				}
				p.addProperty("usercode", str(c, "usercode"));
				p.addProperty("username", st == null ? "" : str(st[1], "username"));
				out.add(p);
			}
		}
		JsonObject answer = ok("msg", out);
		answer.addProperty("ret", true);
		return answer;
	}

	/** The class's card punches today, as the attendance screen's page shows them. */
	private Object classCardPage(CampusServer.Req r) {
		JsonObject c = clazz(r.get("classcode"));
		if (c == null) {
			return page("班级不存在", new StringBuilder());
		}
		StringBuilder b = new StringBuilder();
		for (JsonElement e : seed.getAsJsonArray("cardrecords")) {
			JsonObject[] st = student(str(e.getAsJsonObject(), "usercode"));
			if (st != null && st[0] == c) {
				line(b, str(st[1], "username") + "：", ("1".equals(str(e.getAsJsonObject(), "type")) ? "进校 " : "离校 ")
						+ str(e.getAsJsonObject(), "time"));
			}
		}
		return page(str(c, "name") + " 打卡统计", b);
	}

	// ---- teacher attendance: punches at the terminals, and teachers' own leave with its approvers -----

	private JsonObject teacherSeed() {
		return seed.getAsJsonObject("teacherattend");
	}

	private static long at(String date, String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date + " " + time).getTime();
		} catch (java.text.ParseException e) {
			throw new IllegalArgumentException(date + " " + time, e);
		}
	}

	/** The day's periods, terminals and the caller's punches; nettype names the parts wanted ("" all). */
	private Object mergedAttend(CampusServer.Req r) {
		JsonObject user = server.caller(r);
		if (user == null) {
			return fail("未登录");
		}
		String date = r.get("attend.attendancetime").isEmpty() ? today() : r.get("attend.attendancetime");
		JsonObject answer = obj("currentdate", String.valueOf(System.currentTimeMillis()));
		answer.addProperty("ret", true);
		answer.add("visitorlist", teacherSeed().getAsJsonArray("terminals"));
		JsonObject face = new JsonObject();
		for (String key : new String[] {"id", "faceimg", "checkcontent", "reason", "createtime", "checktime", "remark"}) {
			face.addProperty(key, "");
		}
		face.addProperty("checktype", 0);
		answer.add("visitordata", face);
		answer.addProperty("visitorurl", server.url() + "teacherAttendTerminal.action");
		JsonArray parts = new JsonArray();
		for (JsonElement e : teacherSeed().getAsJsonArray("periods")) {
			JsonObject d = e.getAsJsonObject();
			JsonObject o = new JsonObject();
			o.addProperty("id", str(d, "id"));
			o.addProperty("name", str(d, "name"));
			o.addProperty("starttime", at(date, str(d, "start")));
			o.addProperty("endtime", at(date, str(d, "end")));
			for (String key : new String[] {"delaytime", "incheck", "outcheck"}) {
				o.add(key, d.get(key));
			}
			parts.add(o);
		}
		answer.add("partlist", parts);
		JsonArray punches = new JsonArray();
		for (JsonObject p : this.punches) {
			if (str(p, "usercode").equals(str(user, "usercode")) && str(p, "date").equals(date)) {
				punches.add(p);
			}
		}
		answer.add("attendlist", punches);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(at(date, "00:00"));
		answer.addProperty("workday", c.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && c.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY);
		return answer;
	}

	/** A punch at a terminal: statusid 0 coming, 1 leaving, in a period; classattendtype is how it stands (late ...). */
	private Object punch(CampusServer.Req r) {
		JsonObject user = server.caller(r);
		if (user == null) {
			user = server.user(r.get("attend.usercode"));
		}
		if (user == null) {
			return fail("未登录");
		}
		long time;
		try {
			time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(r.get("attend.attendancetime")).getTime();
		} catch (java.text.ParseException e) {
			return fail("打卡时间格式不正确");
		}
		JsonObject p = new JsonObject();
		p.addProperty("usercode", str(user, "usercode"));
		p.addProperty("date", r.get("attend.attendancetime").substring(0, 10));
		p.addProperty("period", r.get("attend.period"));
		p.addProperty("attendancetimelong", time);
		p.addProperty("statusid", r.get("attend.statusid"));
		p.addProperty("type", r.get("attend.type"));
		p.addProperty("classattendtype", r.get("attend.classattendtype"));
		punches.add(p);
		JsonObject answer = ok(null, null);
		answer.addProperty("msg", "打卡成功");
		return answer;
	}

	private static final String[] LEAVE_STATES = {"", "待审批", "未通过", "已通过", "审批中", "已撤回", "已销假"};

	/** A teacher's leave as the app reads it (LeaveArticle); suretype from the reader's side when he approves it. */
	private JsonObject teacherLeaveOut(JsonObject l, String reader) {
		JsonObject o = l.deepCopy();
		o.remove("approvers");
		JsonObject applicant = server.user(str(l, "usercode"));
		o.addProperty("leaveusername", applicant == null ? "" : str(applicant, "username"));
		o.addProperty("headphoto", applicant == null ? "" : str(applicant, "headphoto"));
		o.addProperty("phone", applicant == null ? "" : str(applicant, "userphone"));
		int state = l.get("suretype").getAsInt();
		JsonArray list = new JsonArray();
		JsonObject first = new JsonObject();
		first.addProperty("usercode", str(l, "usercode"));
		first.addProperty("username", str(o, "leaveusername"));
		first.addProperty("headphoto", "");
		first.addProperty("ordernum", 0);
		first.addProperty("suretype", -1);
		first.addProperty("surename", "发起申请");
		first.addProperty("auditopinion", "");
		first.add("approvetime", l.get("createtime"));
		list.add(first);
		int mine = state;
		for (JsonElement e : l.getAsJsonArray("approvers")) {
			JsonObject a = e.getAsJsonObject().deepCopy();
			JsonObject u = server.user(str(a, "usercode"));
			a.addProperty("username", u == null ? "" : str(u, "username"));
			a.addProperty("headphoto", "");
			a.addProperty("surename", a.get("suretype").getAsInt() == 0 ? "" : LEAVE_STATES[Math.min(3, a.get("suretype").getAsInt())]);
			if (str(a, "usercode").equals(reader)) {
				mine = a.get("suretype").getAsInt();
			}
			list.add(a);
		}
		o.add("approveuserlist", list);
		o.addProperty("approveuser", list.size() > 1 ? str(list.get(1).getAsJsonObject(), "username") : "");
		o.add("statuslist", teacherSeed().getAsJsonArray("leavetypes"));
		o.addProperty("suretype", mine);
		o.addProperty("surename", LEAVE_STATES[Math.max(0, Math.min(6, mine))]);
		o.addProperty("uuid", str(l, "askleaveid"));
		return o;
	}

	private JsonObject teacherLeave(String id) {
		for (JsonObject l : teacherLeaves) {
			if (str(l, "askleaveid").equals(id)) {
				return l;
			}
		}
		return null;
	}

	private List<JsonObject> approversOf(JsonObject user) {
		List<JsonObject> out = new ArrayList<>();
		JsonArray codes = teacherSeed().getAsJsonObject("approvers").getAsJsonArray(str(user, "usercode"));
		int order = 1;
		for (JsonElement e : codes == null ? new JsonArray() : codes) {
			JsonObject a = new JsonObject();
			JsonObject u = server.user(e.getAsString());
			a.addProperty("usercode", e.getAsString());
			a.addProperty("username", u == null ? "" : str(u, "username"));
			a.addProperty("headphoto", "");
			a.addProperty("ordernum", order++);
			a.addProperty("suretype", 0);
			a.addProperty("surename", "");
			a.addProperty("auditopinion", "");
			a.addProperty("approvetime", 0);
			out.add(a);
		}
		return out;
	}

	private Object approvePerson(CampusServer.Req r) {
		JsonObject user = server.caller(r);
		if (user == null) {
			return fail("未登录");
		}
		JsonArray list = new JsonArray();
		approversOf(user).forEach(list::add);
		JsonObject answer = ok("data", list);
		answer.addProperty("custom", 0);
		return answer;
	}

	/**
	 * Saves (or, with askleave.uuid, changes while nobody has answered) a teacher's leave; it may not overlap his
	 * other leaves. The first approver (auditorcodelist, else the default ones) is asked first.
	 */
	private Object saveTeacherLeave(CampusServer.Req r) {
		JsonObject user = server.caller(r);
		if (user == null) {
			return fail("未登录");
		}
		long start;
		long end;
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			start = f.parse(r.get("askleave.starttime")).getTime();
			end = f.parse(r.get("askleave.endtime")).getTime();
		} catch (java.text.ParseException e) {
			return fail("请假时间格式不正确");
		}
		if (end <= start) {
			return fail("结束时间必须晚于开始时间");
		}
		JsonObject l = teacherLeave(r.get("askleave.uuid"));
		if (l != null && l.get("suretype").getAsInt() != 1) {
			return fail("该请假已在审批中，不能修改");
		}
		for (JsonObject other : teacherLeaves) {
			int state = other.get("suretype").getAsInt();
			if (other != l && str(other, "usercode").equals(str(user, "usercode")) && state != 2 && state != 5
					&& start < other.get("endtime").getAsLong() && end > other.get("starttime").getAsLong()) {
				return fail("该时间段内已有请假，请勿重复请假");
			}
		}
		String type = r.get("askleave.statusid");
		String typeName = "";
		for (JsonElement e : teacherSeed().getAsJsonArray("leavetypes")) {
			if (str(e.getAsJsonObject(), "code").equals(type)) {
				typeName = str(e.getAsJsonObject(), "name");
			}
		}
		if (typeName.isEmpty()) {
			return fail("请选择请假类型");
		}
		List<JsonObject> approvers = approversOf(user);
		if (!r.get("auditorcodelist").isEmpty() && "1".equals(r.get("custom"))) {
			approvers.clear();
			int order = 1;
			for (String code : r.get("auditorcodelist").split(",")) {
				JsonObject a = new JsonObject();
				a.addProperty("usercode", code.trim());
				a.addProperty("ordernum", order++);
				a.addProperty("suretype", 0);
				a.addProperty("auditopinion", "");
				a.addProperty("approvetime", 0);
				approvers.add(a);
			}
		}
		if (approvers.isEmpty()) {
			return fail("没有审批人");
		}
		approvers.get(0).addProperty("suretype", 1);
		if (l == null) {
			l = new JsonObject();
			l.addProperty("askleaveid", UUID.randomUUID().toString().replace("-", ""));
			l.addProperty("processid", "P" + l.get("askleaveid").getAsString().substring(0, 8));
			l.addProperty("usercode", str(user, "usercode"));
			l.addProperty("createtime", System.currentTimeMillis());
			teacherLeaves.add(l);
		}
		l.addProperty("statusid", type);
		l.addProperty("statusname", typeName);
		l.addProperty("starttime", start);
		l.addProperty("endtime", end);
		l.addProperty("leavetime", start);
		l.addProperty("daylength", page(r, "askleave.daylength", 0));
		l.addProperty("hourlength", r.get("askleave.hourlength").isEmpty() ? 0 : Double.parseDouble(r.get("askleave.hourlength")));
		l.addProperty("realdaylength", 0);
		l.addProperty("realhourlength", 0);
		for (String key : new String[] {"reason", "filepath", "datalength", "picurl"}) {
			l.addProperty(key, r.get("askleave." + key));
		}
		l.addProperty("custom", page(r, "custom", 0));
		l.addProperty("auditorcodelist", r.get("auditorcodelist"));
		l.addProperty("suretype", 1);
		JsonArray list = new JsonArray();
		approvers.forEach(list::add);
		l.add("approvers", list);
		JsonObject answer = ok(null, null);
		answer.addProperty("uuid", str(l, "askleaveid"));
		answer.addProperty("msg", "提交成功");
		return answer;
	}

	/** The caller's own leaves (searchdate a "yyyy-MM" month or ""), newest first. */
	private Object teacherLeaveList(CampusServer.Req r) {
		JsonObject user = server.caller(r);
		if (user == null) {
			return fail("未登录");
		}
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject l : teacherLeaves) {
			if (str(l, "usercode").equals(str(user, "usercode"))
					&& new SimpleDateFormat("yyyy-MM").format(new Date(l.get("starttime").getAsLong())).startsWith(r.get("searchdate"))) {
				found.add(0, teacherLeaveOut(l, ""));
			}
		}
		return ok("data", pageOf(found, r));
	}

	private static JsonArray pageOf(List<JsonObject> all, CampusServer.Req r) {
		int size = page(r, "pagesize", 10);
		int index = page(r, "pageindex", 1);
		JsonArray out = new JsonArray();
		for (int i = (index - 1) * size; i < all.size() && out.size() < size; i++) {
			out.add(all.get(i));
		}
		return out;
	}

	/** The leaves the caller is (or was) asked to approve, from his side; searchname matches the applicant. */
	private Object approveList(CampusServer.Req r) {
		JsonObject user = server.caller(r);
		if (user == null) {
			return fail("未登录");
		}
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject l : teacherLeaves) {
			for (JsonElement a : l.getAsJsonArray("approvers")) {
				JsonObject o = teacherLeaveOut(l, str(user, "usercode"));
				if (str(a.getAsJsonObject(), "usercode").equals(str(user, "usercode")) && a.getAsJsonObject().get("suretype").getAsInt() != 0
						&& str(o, "leaveusername").contains(r.get("searchname"))) {
					found.add(0, o);
				}
			}
		}
		return ok("data", pageOf(found, r));
	}

	private int waiting(JsonObject user) {
		int n = 0;
		for (JsonObject l : teacherLeaves) {
			for (JsonElement a : l.getAsJsonArray("approvers")) {
				if (str(a.getAsJsonObject(), "usercode").equals(str(user, "usercode")) && a.getAsJsonObject().get("suretype").getAsInt() == 1) {
					n++;
				}
			}
		}
		return n;
	}

	private Object teacherLeaveInfo(CampusServer.Req r) {
		JsonObject user = server.caller(r);
		JsonObject l = teacherLeave(r.get("askleaveid"));
		if (user == null || l == null) {
			return fail(user == null ? "未登录" : "请假记录不存在");
		}
		return ok("data", teacherLeaveOut(l, str(user, "usercode")));
	}

	/** The leave's state from the reader's side (-2 when the leave is gone). */
	private Object teacherLeaveState(CampusServer.Req r) {
		JsonObject user = server.caller(r);
		JsonObject l = teacherLeave(r.get("askleaveid"));
		if (user == null) {
			return fail("未登录");
		}
		JsonObject d = new JsonObject();
		d.addProperty("suretype", l == null ? -2 : teacherLeaveOut(l, str(user, "usercode")).get("suretype").getAsInt());
		return ok("data", d);
	}

	/** Its applicant takes back a leave still waiting (1) or under way (4). */
	private Object recallTeacherLeave(CampusServer.Req r) {
		JsonObject user = server.caller(r);
		JsonObject l = teacherLeave(r.get("askleaveid"));
		if (user == null || l == null) {
			return fail(user == null ? "未登录" : "请假记录不存在");
		}
		int state = l.get("suretype").getAsInt();
		if (!str(l, "usercode").equals(str(user, "usercode")) || (state != 1 && state != 4)) {
			return fail("该请假不能撤回");
		}
		l.addProperty("suretype", 5);
		for (JsonElement a : l.getAsJsonArray("approvers")) {
			if (a.getAsJsonObject().get("suretype").getAsInt() == 1) {
				a.getAsJsonObject().addProperty("suretype", 0);
			}
		}
		JsonObject answer = ok(null, null);
		answer.addProperty("msg", "撤回成功");
		return answer;
	}

	/** The approver whose turn it is agrees (3, the next one is asked) or refuses (2, the leave is refused). */
	private Object approveTeacherLeave(CampusServer.Req r) {
		JsonObject user = server.caller(r);
		JsonObject l = teacherLeave(r.get("askleaveid"));
		if (user == null || l == null) {
			return fail(user == null ? "未登录" : "请假记录不存在");
		}
		JsonArray approvers = l.getAsJsonArray("approvers");
		for (int i = 0; i < approvers.size(); i++) {
			JsonObject a = approvers.get(i).getAsJsonObject();
			if (str(a, "usercode").equals(str(user, "usercode")) && a.get("suretype").getAsInt() == 1) {
				boolean agree = "3".equals(r.get("suretype"));
				a.addProperty("suretype", agree ? 3 : 2);
				a.addProperty("auditopinion", r.get("auditopinion"));
				a.addProperty("approvetime", System.currentTimeMillis());
				if (agree && i + 1 < approvers.size()) {
					approvers.get(i + 1).getAsJsonObject().addProperty("suretype", 1);
					l.addProperty("suretype", 4);
				} else {
					l.addProperty("suretype", agree ? 3 : 2);
				}
				JsonObject answer = ok(null, null);
				answer.addProperty("msg", "审批成功");
				return answer;
			}
		}
		return fail("该请假不需要您审批");
	}

	/** Ends an agreed leave (销假) with the time really taken. */
	private Object terminateTeacherLeave(CampusServer.Req r) {
		JsonObject user = server.caller(r);
		JsonObject l = teacherLeave(r.get("askleave.uuid"));
		if (user == null || l == null) {
			return fail(user == null ? "未登录" : "请假记录不存在");
		}
		if (!str(l, "usercode").equals(str(user, "usercode")) || l.get("suretype").getAsInt() != 3) {
			return fail("只有已通过的请假可以销假");
		}
		l.addProperty("suretype", 6);
		l.addProperty("realdaylength", page(r, "askleave.daylength", 0));
		l.addProperty("realhourlength", r.get("askleave.hourlength").isEmpty() ? 0 : Double.parseDouble(r.get("askleave.hourlength")));
		l.addProperty("terminatereason", r.get("askleave.terminatereason"));
		JsonObject answer = ok(null, null);
		answer.addProperty("msg", "销假成功");
		return answer;
	}

	/** The daily overview and statistics pages: the caller's punches and leaves of the month. */
	private Object teacherCountPage(CampusServer.Req r, boolean overview) {
		JsonObject user = server.user(r.get("usercode"));
		if (user == null) {
			return page("未登录", new StringBuilder());
		}
		String month = new SimpleDateFormat("yyyy-MM").format(new Date());
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		StringBuilder b = new StringBuilder();
		int n = 0;
		for (JsonObject p : punches) {
			if (str(p, "usercode").equals(str(user, "usercode")) && str(p, "date").startsWith(month)) {
				n++;
				if (overview) {
					line(b, "0".equals(str(p, "statusid")) ? "上班打卡：" : "下班打卡：", f.format(new Date(p.get("attendancetimelong").getAsLong())));
				}
			}
		}
		int leaves = 0;
		for (JsonObject l : teacherLeaves) {
			if (str(l, "usercode").equals(str(user, "usercode")) && l.get("suretype").getAsInt() == 3) {
				leaves++;
			}
		}
		line(b, "本月打卡：", n + "次");
		line(b, "本月请假：", leaves + "次");
		return page(str(user, "username") + (overview ? " 考勤概况" : " 考勤统计"), b);
	}
}
