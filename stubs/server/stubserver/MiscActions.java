// The campus business server stand-in's answers for one part of the app (see CampusServer): guide duty
// (protectWebInterface/*.action), homework, the resource server's iphoneServlet.do and the statistics tab.
// Seeded from the "misc" key of campus-seed.json; what the app saves is kept in memory and listed back.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class MiscActions {

	private final CampusServer server;
	private final JsonObject misc;
	/** Sign-ins: "date|protectid|pointid|usercode" -> the sign-in (uuid, signtimelong, remark). */
	private final Map<String, JsonObject> signs = new ConcurrentHashMap<>();
	/** Points whose QR plate was bound again: pointid -> qrcode. */
	private final Map<String, String> plates = new ConcurrentHashMap<>();
	/** Disabled tasks: "date|protectid|pointid" ("" pointid for a whole shift). */
	private final List<String> disabled = new CopyOnWriteArrayList<>();
	private final List<JsonObject> reports = new CopyOnWriteArrayList<>();
	private final List<JsonObject> records = new CopyOnWriteArrayList<>();
	private final List<JsonObject> homework = new CopyOnWriteArrayList<>();
	private final List<JsonObject> circles = new CopyOnWriteArrayList<>();
	private int replySeq;
	private final List<JsonObject> activities = new CopyOnWriteArrayList<>();
	/**
	 * The one resource store: every resource of the resource server (the explorer's and the class books'), with its
	 * counts (resCollection, resPraise); the users' collections (收藏, and 授课 as shouCangType 2), praises and comments.
	 */
	private final List<JsonObject> resources = new CopyOnWriteArrayList<>();
	private final List<JsonObject> collections = new CopyOnWriteArrayList<>();
	private final java.util.Set<String> praised = ConcurrentHashMap.newKeySet();
	private final List<JsonObject> comments = new CopyOnWriteArrayList<>();
	/** Replies to notices from their pages: messageid, sendid, content, usercode, time. */
	private final List<JsonObject> noticeReplies = new CopyOnWriteArrayList<>();
	/** Face records by user code (see faceInfo). */
	private final Map<String, JsonObject> faces = new ConcurrentHashMap<>();
	/** Replies to activities: id, activity_id, user_account, data (the activity codec), resourcetype, praises, comments. */
	private final List<JsonObject> activityReplies = new CopyOnWriteArrayList<>();

	private MiscActions(CampusServer server) {
		this.server = server;
		this.misc = server.data.getAsJsonObject("misc");
		for (JsonElement e : misc.getAsJsonArray("homework")) {
			homework.add(e.getAsJsonObject().deepCopy());
		}
		for (JsonElement e : misc.getAsJsonArray("circles")) {
			JsonObject c = e.getAsJsonObject();
			JsonObject content = new JsonObject();
			content.addProperty("textcontent", CampusServer.str(c, "text"));
			content.addProperty("imgcontent", "");
			addCircle(server.user(CampusServer.str(c, "author")), content, 1, "1", CampusServer.str(c, "classids"),
					System.currentTimeMillis() - c.get("minutesAgo").getAsLong() * 60000);
		}
		for (JsonElement e : misc.getAsJsonArray("activities")) {
			activities.add(e.getAsJsonObject().deepCopy());
		}
		for (JsonElement e : misc.getAsJsonObject("res").getAsJsonArray("resources")) {
			resources.add(e.getAsJsonObject().deepCopy());
		}
		for (JsonElement e : misc.getAsJsonObject("res").getAsJsonArray("collections")) {
			collections.add(e.getAsJsonObject().deepCopy());
		}
		for (Map.Entry<String, JsonElement> e : misc.getAsJsonObject("faces").entrySet()) {
			faces.put(e.getKey(), e.getValue().getAsJsonObject().deepCopy());
		}
	}

	static void register(CampusServer server) {
		MiscActions m = new MiscActions(server);
		server.on("getProtectStatistics.action", r -> m.user(r, u -> m.guideStatistics(r, u)));
		server.on("getReportSummary.action", r -> m.user(r, u -> m.reportSummary(r)));
		server.on("saveGuideReport.action", r -> m.user(r, u -> m.saveReport(r, u)));
		server.on("getProtectGuideDetail.action", r -> m.user(r, u -> m.guideDetail(r)));
		server.on("scanToSignIn.action", r -> m.user(r, u -> m.signIn(r, u)));
		server.on("saveGuideSignInfo.action", r -> m.user(r, u -> m.signRemark(r)));
		server.on("saveGuideRecord.action", r -> m.user(r, u -> m.saveRecord(r, u)));
		server.on("getProtectHomePage.action", r -> m.user(r, u -> m.pointHome(r, u)));
		server.on("getProtectPoints.action", r -> m.user(r, u -> m.myPoints(u)));
		server.on("setProtectPoints.action", r -> m.user(r, u -> m.setPoint(r)));
		server.on("getGuideProtects.action", r -> m.user(r, u -> CampusServer.ok("data", m.shifts(r.get("searchdate"), null))));
		server.on("batchDisableTask.action", r -> m.user(r, u -> m.disable(r)));

		server.on("getMyClassList.action", r -> m.user(r, u -> CampusServer.ok("classlist", m.classesOf(u))));
		server.on("get_subject.action", r -> m.user(r, u -> CampusServer.ok("subjectlist", m.misc.get("subjects"))));
		server.on("get_homewordtemplate.action", r -> m.user(r, u -> CampusServer.ok("categorylist", m.misc.get("templates"))));
		server.on("send_myhomework.action", r -> m.user(r, u -> m.sendHomework(r, u)));
		server.on("show_myhomeworklist.action", r -> m.user(r, u -> m.homeworkList(r, u, false)));
		server.on("show_goodhomeworklist.action", r -> m.user(r, u -> m.homeworkList(r, u, true)));
		server.on("get_homeworkMember.action", r -> m.user(r, u -> m.homeworkMembers(r)));
		server.on("show_sethomework.action", r -> m.user(r, u -> m.homeworkBox(r.get("homework.id"), r.get("homework.type"))));
		server.on("set_homeworktype.action", r -> m.user(r, u -> m.setHomeworkBox(r)));

		server.on("saveCircle.action", r -> m.user(r, u -> m.saveCircle(r, u)));
		server.on("circleList.action", r -> m.user(r, u -> m.circleList(r, u)));
		server.on("circleCount.action", r -> m.user(r, u -> m.circleCount(r, u)));
		server.on("circlePraise.action", r -> m.user(r, u -> m.circlePraise(r, u)));
		server.on("replyCircle.action", r -> m.user(r, u -> m.replyCircle(r, u)));
		server.on("circleReplayList.action", r -> m.user(r, u -> m.circleReplies(r, u)));
		server.on("delCircle.action", r -> m.user(r, u -> m.delCircle(r, u)));
		server.on("delCircleReply.action", r -> m.user(r, u -> m.delCircleReply(r, u)));
		server.on("activityList.action", r -> m.reader(r, u -> m.activityList(r)));
		server.on("activityDetail.action", r -> m.reader(r, u -> m.activityDetail(r)));
		server.on("replyList.action", r -> m.reader(r, u -> m.activityReplies(r, u)));
		server.on("saveReply.action", r -> m.reader(r, u -> m.saveActivityReply(r, u)));
		server.on("praise.action", r -> m.reader(r, u -> m.praiseActivityReply(r, u)));
		server.on("saveComment.action", r -> m.reader(r, u -> m.commentActivityReply(r, u)));
		server.on("commentList.action", r -> m.reader(r, u -> m.activityReplyComments(r, u)));
		server.on("delete.action", r -> m.reader(r, u -> m.deleteActivityReply(r, u)));

		server.on("togetCheckContent.action", r -> m.user(r, u -> m.faceInfo(u)));
		server.on("toAddCheckContent.action", r -> m.user(r, u -> m.saveFace(r, u)));

		// files the pages link for download (filetype=office)
		for (Map.Entry<String, JsonElement> file : m.misc.getAsJsonObject("files").entrySet()) {
			server.on(file.getKey(), r -> file.getValue().getAsString());
		}
		server.on("changeAgentUserOrg.action", r -> m.user(r, u -> m.changeOrg(r, u)));
		server.on("checkAgentUserBack.action", r -> m.user(r, u -> m.backToOwnOrg(r, u)));
		server.onCommand("HttpIServiceMgr", "yuanUserJson", m::planContacts);
		server.on("smsphoneshowbackcount.action", r -> m.user(r, u -> m.replyCount(r)));
		server.on("smsback.action", r -> m.user(r, u -> m.reply(r, u)));
		server.on("smsbackList.action", r -> m.user(r, u -> m.replies(r)));

		server.on("iphoneServlet.do", m::resources);
		server.on("getPhoneStatisticIntegrationPage.action", r -> m.user(r, u -> m.statistics(u)));
		server.on("getPhoneStatisticIntegrationSubPageOne.action", r -> m.user(r, u -> {
			JsonObject d = new JsonObject();
			d.add("list", m.misc.getAsJsonObject("count").get("detail"));
			return CampusServer.ok("data", d);
		}));
	}

	private Object user(CampusServer.Req r, java.util.function.Function<JsonObject, Object> then) {
		JsonObject u = server.caller(r);
		return u == null ? CampusServer.fail("未登录") : then.apply(u);
	}

	// ---- the statistics tab ------------------------------------------------------------------------

	/** Status colours (the app reads them without "#"): nothing to do, something waiting, out of service. */
	private static final String GREEN = "33AA33", ORANGE = "FF9900", GREY = "999999";

	/**
	 * The statistics tab of the caller's school: the tiles (names, icons and pages from the seed's "count") with
	 * each status as the other stand-ins hold it ("of": risks, the hazards not yet handled; patrol, today's
	 * inspection; broadcast, the school's broadcast box).
	 */
	private JsonObject statistics(JsonObject u) {
		JsonObject d = misc.getAsJsonObject("count").deepCopy();
		d.remove("detail");
		for (String list : new String[] {"midlist", "bottomlist"}) {
			for (JsonElement e : d.getAsJsonArray(list)) {
				JsonObject tile = e.getAsJsonObject();
				String[] state = state(u, CampusServer.str(tile, "of"));
				tile.remove("of");
				tile.addProperty("status", state[0]);
				tile.addProperty("midlist".equals(list) ? "statuscolor" : "color", state[1]);
				tile.addProperty("url", server.url() + CampusServer.str(tile, "url"));
			}
		}
		d.addProperty("url", server.url() + CampusServer.str(d, "url"));
		return CampusServer.ok("data", d);
	}

	/** One tile's status text and colour, read from the stand-in that holds it. */
	private String[] state(JsonObject u, String of) {
		CampusServer.Req ask = new CampusServer.Req("/" + of);
		ask.params.put("usercode", CampusServer.str(u, "usercode"));
		switch (of) {
			case "risks": {
				int open = 0;
				JsonObject answer = (JsonObject) server.handler("getRiskStatistics.action").apply(ask);
				for (JsonElement e : answer.getAsJsonObject("data").getAsJsonArray("chartlist")) {
					String name = CampusServer.str(e.getAsJsonObject(), "name");
					open += "已处理".equals(name) ? 0 : e.getAsJsonObject().get("num").getAsInt();
				}
				return open == 0 ? new String[] {"无待整改", GREEN} : new String[] {open + "项待整改", ORANGE};
			}
			case "patrol": {
				JsonObject today = ((JsonObject) server.handler("getPatrolHomePageData.action").apply(ask)).getAsJsonObject("data");
				int need = today.get("needchecknum").getAsInt();
				if (need + today.get("completechecknum").getAsInt() == 0) {
					return new String[] {"无巡查任务", GREY};
				}
				return need == 0 ? new String[] {"已完成", GREEN} : new String[] {need + "项未巡查", ORANGE};
			}
			case "broadcast": {
				JsonElement device = server.data.getAsJsonObject("broadcast").getAsJsonObject("devices").get(CampusServer.str(u, "orgid"));
				if (device == null) {
					return new String[] {"未绑定", GREY};
				}
				String level = CampusServer.str(device.getAsJsonObject(), "statuslevel");
				String desc = CampusServer.str(device.getAsJsonObject(), "statusdesc");
				return new String[] {desc, "2".equals(level) ? GREY : "1".equals(level) ? ORANGE : GREEN};
			}
			default:
				return new String[] {"", GREY};
		}
	}

	// ---- guide duty -------------------------------------------------------------------------------

	/** A time of the day: "HH:mm", or "+m"/"-m" minutes from now (shifts that follow the clock). */
	private static long at(String day, String hhmm) {
		try {
			if (hhmm.startsWith("+") || hhmm.startsWith("-")) {
				long now = System.currentTimeMillis();
				return at(day, "00:00") + now - at(day(null), "00:00") + Integer.parseInt(hhmm) * 60000L;
			}
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(day + " " + hhmm).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	private static String day(String searchdate) {
		return searchdate == null || searchdate.isEmpty() || "null".equals(searchdate)
				? new SimpleDateFormat("yyyy-MM-dd").format(new Date()) : searchdate;
	}

	private boolean admin(JsonObject u) {
		for (JsonElement e : misc.getAsJsonObject("guide").getAsJsonArray("admins")) {
			if (e.getAsString().equals(CampusServer.str(u, "usercode"))) {
				return true;
			}
		}
		return false;
	}

	private String qrcode(JsonObject point) {
		String bound = plates.get(CampusServer.str(point, "pointid"));
		return bound != null ? bound : CampusServer.str(point, "qrcode");
	}

	private JsonObject guideUser(String day, JsonObject shift, JsonObject point, String code) {
		JsonObject u = server.user(code);
		JsonObject out = new JsonObject();
		out.addProperty("usercode", code);
		out.addProperty("username", u == null ? code : CampusServer.str(u, "username"));
		out.addProperty("leaderstatus", code.equals(CampusServer.str(point, "leader")) ? "0" : "1");
		JsonObject sign = signs.get(day + "|" + CampusServer.str(shift, "protectid") + "|" + CampusServer.str(point, "pointid") + "|" + code);
		// clockstatus "1": this member clocks in; protectstatus "3": not signed yet, "1": signed
		out.addProperty("clockstatus", "1");
		out.addProperty("protectstatus", sign == null ? "3" : "1");
		out.addProperty("remark", sign == null ? "" : CampusServer.str(sign, "remark"));
		out.addProperty("signtimelong", sign == null ? 0 : sign.get("signtimelong").getAsLong());
		return out;
	}

	/** The shifts of the day with their points; with a user, only the points that user guards. */
	private JsonArray shifts(String searchdate, JsonObject only) {
		String day = day(searchdate);
		String me = only == null ? null : CampusServer.str(only, "usercode");
		JsonArray out = new JsonArray();
		for (JsonElement se : misc.getAsJsonObject("guide").getAsJsonArray("shifts")) {
			JsonObject s = se.getAsJsonObject();
			String protectid = CampusServer.str(s, "protectid");
			if (disabled.contains(day + "|" + protectid + "|")) {
				continue;
			}
			JsonArray points = new JsonArray();
			String myStatus = "";
			for (JsonElement pe : s.getAsJsonArray("points")) {
				JsonObject p = pe.getAsJsonObject();
				if (disabled.contains(day + "|" + protectid + "|" + CampusServer.str(p, "pointid"))) {
					continue;
				}
				JsonArray users = new JsonArray();
				boolean mine = false;
				for (JsonElement ue : p.getAsJsonArray("users")) {
					JsonObject gu = guideUser(day, s, p, ue.getAsString());
					users.add(gu);
					if (ue.getAsString().equals(me)) {
						mine = true;
						myStatus = CampusServer.str(gu, "protectstatus");
					}
				}
				if (me != null && !mine) {
					continue;
				}
				JsonObject point = new JsonObject();
				point.addProperty("pointid", CampusServer.str(p, "pointid"));
				point.addProperty("pointname", CampusServer.str(p, "pointname"));
				point.addProperty("qrcode", qrcode(p));
				point.addProperty("recordstatus", "0");
				point.add("userlist", users);
				points.add(point);
			}
			if (points.size() == 0) {
				continue;
			}
			JsonObject shift = new JsonObject();
			shift.addProperty("protectid", protectid);
			shift.addProperty("protectname", CampusServer.str(s, "protectname"));
			shift.addProperty("pstarttimelong", at(day, CampusServer.str(s, "start")));
			shift.addProperty("pendtimelong", at(day, CampusServer.str(s, "end")));
			shift.addProperty("earliesttimelong", at(day, CampusServer.str(s, "earliest")));
			shift.addProperty("latesttimelong", at(day, CampusServer.str(s, "latest")));
			shift.addProperty("clockstatus", myStatus);
			shift.add("protectlist", points);
			out.add(shift);
		}
		return out;
	}

	private Object guideStatistics(CampusServer.Req r, JsonObject u) {
		JsonObject answer = CampusServer.ok(null, null);
		String day = day(r.get("searchdate"));
		long now = System.currentTimeMillis();
		answer.addProperty("currenttimelong", now);
		long earliest = 0;
		long latest = 0;
		for (JsonElement se : misc.getAsJsonObject("guide").getAsJsonArray("shifts")) {
			long e = at(day, CampusServer.str(se.getAsJsonObject(), "earliest"));
			long l = at(day, CampusServer.str(se.getAsJsonObject(), "latest"));
			if (e > now && (earliest == 0 || e < earliest)) {
				earliest = e;
				latest = l;
			}
		}
		answer.addProperty("earliesttimelong", earliest);
		answer.addProperty("latesttimelong", latest);
		answer.addProperty("limitstatus", admin(u) ? "1" : "0");
		answer.addProperty("reportlimit", "1");
		answer.add("myprotectlist", shifts(day, u));
		answer.add("allprotectlist", shifts(day, null));
		return answer;
	}

	private JsonObject findShift(String protectid) {
		for (JsonElement se : misc.getAsJsonObject("guide").getAsJsonArray("shifts")) {
			if (CampusServer.str(se.getAsJsonObject(), "protectid").equals(protectid)) {
				return se.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonObject findPoint(JsonObject shift, String pointid) {
		if (shift != null) {
			for (JsonElement pe : shift.getAsJsonArray("points")) {
				if (CampusServer.str(pe.getAsJsonObject(), "pointid").equals(pointid)) {
					return pe.getAsJsonObject();
				}
			}
		}
		return null;
	}

	private Object saveReport(CampusServer.Req r, JsonObject u) {
		if (r.get("reportcontent").trim().isEmpty()) {
			return CampusServer.fail("报告内容不能为空");
		}
		String type = r.get("reportype");
		JsonObject report = new JsonObject();
		report.addProperty("reportid", UUID.randomUUID().toString());
		report.addProperty("content", r.get("reportcontent"));
		report.addProperty("reporttype", type);
		long now = System.currentTimeMillis();
		report.addProperty("createtimelong", now);
		String day = r.get("reporttime").length() >= 10 ? r.get("reporttime").substring(0, 10)
				: new SimpleDateFormat("yyyy-MM-dd").format(new Date(now));
		report.addProperty("day", day);
		JsonObject shift = "2".equals(type) ? findShift(r.get("protectid")) : null;
		JsonObject point = findPoint(shift, r.get("pointid"));
		report.addProperty("protectid", shift == null ? "" : CampusServer.str(shift, "protectid"));
		report.addProperty("protectname", shift == null ? "" : CampusServer.str(shift, "protectname"));
		report.addProperty("pstarttimelong", shift == null ? 0 : at(day, CampusServer.str(shift, "start")));
		report.addProperty("pendtimelong", shift == null ? 0 : at(day, CampusServer.str(shift, "end")));
		report.addProperty("pointid", point == null ? "" : CampusServer.str(point, "pointid"));
		report.addProperty("pointname", point == null ? "" : CampusServer.str(point, "pointname"));
		report.addProperty("usercode", CampusServer.str(u, "usercode"));
		report.addProperty("username", CampusServer.str(u, "username"));
		reports.add(0, report);
		return CampusServer.ok(null, null);
	}

	private Object reportSummary(CampusServer.Req r) {
		String day = day(r.get("searchdate"));
		String type = r.get("reportype");
		JsonArray list = new JsonArray();
		for (JsonObject report : reports) {
			if (CampusServer.str(report, "day").equals(day) && (type.isEmpty() || type.equals(CampusServer.str(report, "reporttype")))) {
				list.add(report);
			}
		}
		return CampusServer.ok("data", list);
	}

	private Object guideDetail(CampusServer.Req r) {
		String day = day(r.get("searchdate"));
		JsonObject shift = findShift(r.get("protectid"));
		JsonObject point = findPoint(shift, r.get("pointid"));
		if (point == null) {
			return CampusServer.fail("护导点不存在");
		}
		JsonObject d = new JsonObject();
		String leader = CampusServer.str(point, "leader");
		JsonObject leaderUser = server.user(leader);
		d.addProperty("directusercode", leader);
		d.addProperty("directusername", leaderUser == null ? "" : CampusServer.str(leaderUser, "username"));
		d.addProperty("leaderusercode", leader);
		d.addProperty("leaderusername", leaderUser == null ? "" : CampusServer.str(leaderUser, "username"));
		d.addProperty("pointid", CampusServer.str(point, "pointid"));
		d.addProperty("pointname", CampusServer.str(point, "pointname"));
		d.addProperty("protectid", CampusServer.str(shift, "protectid"));
		d.addProperty("protectname", CampusServer.str(shift, "protectname"));
		d.addProperty("pstarttimelong", at(day, CampusServer.str(shift, "start")));
		d.addProperty("pendtimelong", at(day, CampusServer.str(shift, "end")));
		d.addProperty("recordlimit", "1");
		d.addProperty("reportlimit", "1");
		JsonArray recordList = new JsonArray();
		for (JsonObject rec : records) {
			if (CampusServer.str(rec, "pointid").equals(r.get("pointid")) && CampusServer.str(rec, "protectid").equals(r.get("protectid"))) {
				recordList.add(rec);
			}
		}
		d.add("recordlist", recordList);
		JsonArray reportList = new JsonArray();
		for (JsonObject report : reports) {
			if (CampusServer.str(report, "pointid").equals(r.get("pointid")) && CampusServer.str(report, "day").equals(day)) {
				reportList.add(report);
			}
		}
		d.add("reportlist", reportList);
		JsonArray users = new JsonArray();
		for (JsonElement ue : point.getAsJsonArray("users")) {
			users.add(guideUser(day, shift, point, ue.getAsString()));
		}
		d.add("userlist", users);
		return CampusServer.ok("data", d);
	}

	private static JsonObject failType(String errtype, String msg) {
		JsonObject o = CampusServer.fail(msg);
		o.addProperty("errtype", errtype);
		return o;
	}

	private Object signIn(CampusServer.Req r, JsonObject u) {
		String day = day(null);
		JsonObject shift = findShift(r.get("protectid"));
		JsonObject point = findPoint(shift, r.get("pointid"));
		if (point == null || !qrcode(point).equals(r.get("qrcode"))) {
			return failType("2", "二维码与护导点不符");
		}
		long now = System.currentTimeMillis();
		if (now < at(day, CampusServer.str(shift, "earliest")) || now > at(day, CampusServer.str(shift, "latest"))) {
			return failType("3", "不在签到时间内");
		}
		JsonObject sign = new JsonObject();
		sign.addProperty("ret", true);
		sign.addProperty("uuid", UUID.randomUUID().toString());
		sign.addProperty("signtimelong", now);
		sign.addProperty("signstatus", now > at(day, CampusServer.str(shift, "start")) ? "1" : "0");
		signs.put(day + "|" + r.get("protectid") + "|" + r.get("pointid") + "|" + CampusServer.str(u, "usercode"), sign);
		return sign;
	}

	private Object signRemark(CampusServer.Req r) {
		for (JsonObject sign : signs.values()) {
			if (CampusServer.str(sign, "uuid").equals(r.get("recordid"))) {
				sign.addProperty("remark", r.get("remark"));
				return CampusServer.ok(null, null);
			}
		}
		return CampusServer.fail("签到记录不存在");
	}

	private Object saveRecord(CampusServer.Req r, JsonObject u) {
		JsonObject rec = new JsonObject();
		rec.addProperty("recordid", UUID.randomUUID().toString());
		rec.addProperty("protectid", r.get("protectid"));
		rec.addProperty("pointid", r.get("pointid"));
		rec.addProperty("content", r.get("content"));
		rec.addProperty("dealcontent", r.get("dispose_text"));
		rec.addProperty("imgpath", r.get("imgpath"));
		rec.addProperty("createtimelong", System.currentTimeMillis());
		rec.addProperty("usercode", CampusServer.str(u, "usercode"));
		rec.addProperty("username", CampusServer.str(u, "username"));
		records.add(rec);
		return CampusServer.ok(null, null);
	}

	private Object pointHome(CampusServer.Req r, JsonObject u) {
		String code = r.get("qrcode");
		for (JsonElement se : shifts(null, null)) {
			for (JsonElement pe : se.getAsJsonObject().getAsJsonArray("protectlist")) {
				if (CampusServer.str(pe.getAsJsonObject(), "qrcode").equals(code)) {
					JsonObject shift = se.getAsJsonObject().deepCopy();
					JsonArray one = new JsonArray();
					one.add(pe.deepCopy());
					shift.add("protectlist", one);
					JsonObject answer = (JsonObject) guideStatistics(r, u);
					JsonArray list = new JsonArray();
					list.add(shift);
					answer.add("myprotectlist", list);
					answer.add("allprotectlist", list);
					return answer;
				}
			}
		}
		return failType("1", "该二维码未绑定护导点");
	}

	private Object myPoints(JsonObject u) {
		JsonArray list = new JsonArray();
		for (JsonElement se : misc.getAsJsonObject("guide").getAsJsonArray("shifts")) {
			for (JsonElement pe : se.getAsJsonObject().getAsJsonArray("points")) {
				JsonObject p = pe.getAsJsonObject();
				JsonObject point = new JsonObject();
				point.addProperty("pointid", CampusServer.str(p, "pointid"));
				point.addProperty("pointname", CampusServer.str(p, "pointname"));
				point.addProperty("qrcode", qrcode(p));
				list.add(point);
			}
		}
		return CampusServer.ok("data", list);
	}

	private Object setPoint(CampusServer.Req r) {
		String code = r.get("qrcode");
		String pointid = r.get("pointid");
		for (JsonElement se : misc.getAsJsonObject("guide").getAsJsonArray("shifts")) {
			for (JsonElement pe : se.getAsJsonObject().getAsJsonArray("points")) {
				JsonObject p = pe.getAsJsonObject();
				if (!CampusServer.str(p, "pointid").equals(pointid) && qrcode(p).equals(code)) {
					if (!"2".equals(r.get("replace"))) {
						JsonObject o = CampusServer.fail("该二维码已绑定" + CampusServer.str(p, "pointname") + "，是否替换？");
						o.addProperty("errtype", 1);
						return o;
					}
					plates.put(CampusServer.str(p, "pointid"), "");
				}
			}
		}
		plates.put(pointid, code);
		return CampusServer.ok(null, null);
	}

	private Object disable(CampusServer.Req r) {
		String day = day(null);
		for (JsonElement e : JsonParser.parseString(r.get("disable")).getAsJsonArray()) {
			JsonObject t = e.getAsJsonObject();
			disabled.add(day + "|" + CampusServer.str(t, "protectid") + "|" + CampusServer.str(t, "pointid"));
		}
		return CampusServer.ok(null, null);
	}

	// ---- homework ---------------------------------------------------------------------------------

	private JsonArray classesOf(JsonObject u) {
		JsonArray out = new JsonArray();
		for (JsonElement e : misc.getAsJsonArray("classes")) {
			JsonObject c = e.getAsJsonObject();
			for (JsonElement m : c.getAsJsonArray("members")) {
				if (m.getAsString().equals(CampusServer.str(u, "usercode"))) {
					JsonObject item = new JsonObject();
					item.addProperty("code", CampusServer.str(c, "code"));
					item.addProperty("name", CampusServer.str(c, "name"));
					out.add(item);
				}
			}
		}
		return out;
	}

	private String className(String code) {
		for (JsonElement e : misc.getAsJsonArray("classes")) {
			if (CampusServer.str(e.getAsJsonObject(), "code").equals(code)) {
				return CampusServer.str(e.getAsJsonObject(), "name");
			}
		}
		return "";
	}

	private String subjectName(String code) {
		for (JsonElement e : misc.getAsJsonArray("subjects")) {
			if (CampusServer.str(e.getAsJsonObject(), "code").equals(code)) {
				return CampusServer.str(e.getAsJsonObject(), "name");
			}
		}
		return code;
	}

	private Object sendHomework(CampusServer.Req r, JsonObject u) {
		if (r.get("homework.sendto").isEmpty()) {
			return CampusServer.fail("请选择接收班级");
		}
		JsonObject hw = new JsonObject();
		hw.addProperty("id", UUID.randomUUID().toString().replace("-", ""));
		hw.addProperty("usercode", CampusServer.str(u, "usercode"));
		hw.addProperty("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		hw.addProperty("content", r.get("homework.content"));
		hw.addProperty("imgpath", r.get("homework.imgpath"));
		hw.addProperty("path", r.get("homework.path"));
		hw.addProperty("duration", r.get("homework.duration").isEmpty() ? "null" : r.get("homework.duration"));
		hw.addProperty("sendto", r.get("homework.sendto"));
		hw.addProperty("subject", subjectName(r.get("homework.subject")));
		homework.add(0, hw);
		return CampusServer.ok(null, null);
	}

	/** Type 1: the homework I set or my classes received; type 2: the same, for the second tab; good: with a good box. */
	private Object homeworkList(CampusServer.Req r, JsonObject u, boolean good) {
		String me = CampusServer.str(u, "usercode");
		List<String> myClasses = new ArrayList<>();
		for (JsonElement c : classesOf(u)) {
			myClasses.add(CampusServer.str(c.getAsJsonObject(), "code"));
		}
		String date = r.get("homework.sendtime");
		String subject = r.get("homework.subject");
		String sendto = r.get("homework.sendto");
		String type = r.get("homework.type");
		List<JsonObject> matches = new ArrayList<>();
		for (JsonObject hw : homework) {
			boolean mine = CampusServer.str(hw, "usercode").equals(me);
			boolean received = false;
			for (String c : CampusServer.str(hw, "sendto").split(",")) {
				received |= myClasses.contains(c);
			}
			if ("1".equals(type) ? !(mine || received) : "2".equals(type) ? !received || mine : !(mine || received)) {
				continue;
			}
			if (!date.isEmpty() && !CampusServer.str(hw, "createtime").startsWith(date)) {
				continue;
			}
			if (!subject.isEmpty() && !subjectName(subject).equals(CampusServer.str(hw, "subject"))) {
				continue;
			}
			if (!sendto.isEmpty() && !("," + CampusServer.str(hw, "sendto") + ",").contains("," + sendto + ",")) {
				continue;
			}
			if (good && box(hw, "1").size() == 0) {
				continue;
			}
			matches.add(hw);
		}
		int size = parse(r.get("pageSize"), 10);
		int from = (parse(r.get("pageIndex"), 1) - 1) * size;
		JsonArray list = new JsonArray();
		for (int i = from; i < matches.size() && i < from + size; i++) {
			JsonObject hw = matches.get(i).deepCopy();
			JsonObject creator = server.user(CampusServer.str(hw, "usercode"));
			hw.addProperty("username", creator == null ? "" : CampusServer.str(creator, "username"));
			hw.addProperty("userphoto", creator == null ? "" : CampusServer.str(creator, "headphoto"));
			List<String> names = new ArrayList<>();
			for (String c : CampusServer.str(hw, "sendto").split(",")) {
				names.add(className(c));
			}
			hw.addProperty("sendtoName", String.join(",", names));
			// the members marked good (1), unsigned (2) and not submitted (3); the caller's own marks and score
			String score = "";
			String[] flags = {"good", "sign", "npaid"};
			String[] counters = {"goodcounter", "signcounter", "npaidcounter"};
			for (int t = 0; t < 3; t++) {
				JsonArray box = box(hw, String.valueOf(t + 1));
				hw.addProperty(counters[t], box.size());
				hw.addProperty(flags[t], "0");
				for (JsonElement e : box) {
					if (CampusServer.str(e.getAsJsonObject(), "usercode").equals(me)) {
						hw.addProperty(flags[t], "1");
						score = CampusServer.str(e.getAsJsonObject(), "score");
					}
				}
			}
			hw.addProperty("score", score);
			JsonArray goodOnes = new JsonArray();
			for (JsonElement e : box(hw, "1")) {
				JsonObject g = e.getAsJsonObject().deepCopy();
				g.addProperty("imgpath", CampusServer.str(g, "goodimgpath"));
				goodOnes.add(g);
			}
			hw.add("boxlist", goodOnes);
			hw.remove("boxes");
			list.add(hw);
		}
		JsonObject answer = CampusServer.ok("homeworklist", list);
		answer.addProperty("totalnumber", matches.size());
		return answer;
	}

	/** A user as member lists show one: usercode, username, userphoto. */
	private JsonObject member(String code) {
		JsonObject u = server.user(code);
		JsonObject m = new JsonObject();
		m.addProperty("usercode", code);
		m.addProperty("username", u == null ? code : CampusServer.str(u, "username"));
		m.addProperty("userphoto", u == null ? "" : CampusServer.str(u, "headphoto"));
		return m;
	}

	private JsonObject findHomework(String id) {
		for (JsonObject hw : homework) {
			if (CampusServer.str(hw, "id").equals(id)) {
				return hw;
			}
		}
		return null;
	}

	/** The members a homework marks with a type: 1 good, 2 not signed, 3 not submitted. */
	private static JsonArray box(JsonObject hw, String type) {
		if (!hw.has("boxes")) {
			hw.add("boxes", new JsonObject());
		}
		JsonObject boxes = hw.getAsJsonObject("boxes");
		if (!boxes.has(type)) {
			boxes.add(type, new JsonArray());
		}
		return boxes.getAsJsonArray(type);
	}

	private static JsonObject homeworkAnswer(JsonArray boxlist) {
		JsonObject h = new JsonObject();
		h.add("boxlist", boxlist);
		return CampusServer.ok("homework", h);
	}

	/** The members of the classes a homework went to, but its sender. */
	private Object homeworkMembers(CampusServer.Req r) {
		JsonObject hw = findHomework(r.get("homework.id"));
		if (hw == null) {
			return CampusServer.fail("作业不存在");
		}
		List<String> codes = new ArrayList<>();
		for (String cls : CampusServer.str(hw, "sendto").split(",")) {
			for (JsonElement e : misc.getAsJsonArray("classes")) {
				if (CampusServer.str(e.getAsJsonObject(), "code").equals(cls)) {
					for (JsonElement m : e.getAsJsonObject().getAsJsonArray("members")) {
						if (!codes.contains(m.getAsString()) && !m.getAsString().equals(CampusServer.str(hw, "usercode"))) {
							codes.add(m.getAsString());
						}
					}
				}
			}
		}
		JsonArray list = new JsonArray();
		for (String code : codes) {
			list.add(member(code));
		}
		return homeworkAnswer(list);
	}

	private Object homeworkBox(String id, String type) {
		JsonObject hw = findHomework(id);
		return hw == null ? CampusServer.fail("作业不存在") : homeworkAnswer(box(hw, type));
	}

	/** data: the whole list of one type of one homework, [{messageid, username (a user code), typeid, score, imgpath, sharetype}]. */
	private Object setHomeworkBox(CampusServer.Req r) {
		JsonArray rows = JsonParser.parseString(r.get("data")).getAsJsonArray();
		if (rows.size() == 0) {
			return CampusServer.ok(null, null);
		}
		JsonObject first = rows.get(0).getAsJsonObject();
		JsonObject hw = findHomework(CampusServer.str(first, "messageid"));
		if (hw == null) {
			return CampusServer.fail("作业不存在");
		}
		JsonArray box = box(hw, CampusServer.str(first, "typeid"));
		while (box.size() > 0) {
			box.remove(0);
		}
		for (JsonElement e : rows) {
			JsonObject row = e.getAsJsonObject();
			JsonObject m = member(CampusServer.str(row, "username"));
			m.addProperty("goodimgpath", CampusServer.str(row, "imgpath"));
			m.addProperty("score", parse(CampusServer.str(row, "score"), 0));
			box.add(m);
		}
		return CampusServer.ok(null, null);
	}

	private static int parse(String s, int otherwise) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	// ---- class circle ---------------------------------------------------------------------------

	/** The app's circle and activity codec (stubs/native/tool.c): URL-safe Base64 of the UTF-8 text. */
	private static String decodeCircle(String s) {
		try {
			return s.length() % 4 == 0 ? StandardCharsets.UTF_8.newDecoder()
					.decode(java.nio.ByteBuffer.wrap(Base64.getUrlDecoder().decode(s))).toString() : s;
		} catch (Exception e) {
			return s;
		}
	}

	private static String encodeCircle(String s) {
		return Base64.getUrlEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private Object saveCircle(CampusServer.Req r, JsonObject u) {
		JsonObject content;
		try {
			content = JsonParser.parseString(decodeCircle(r.get("data"))).getAsJsonObject();
		} catch (Exception e) {
			return CampusServer.obj("ret", "false");
		}
		addCircle(u, content, parse(r.get("resourcetype"), 1), r.get("circle.limit_status"), r.get("classids"), System.currentTimeMillis());
		return CampusServer.obj("ret", "true");
	}

	private void addCircle(JsonObject u, JsonObject content, int resourceType, String limit, String classids, long time) {
		JsonObject circle = new JsonObject();
		circle.addProperty("circle_id", circles.isEmpty() ? 1 : circles.get(circles.size() - 1).get("circle_id").getAsInt() + 1);
		circle.addProperty("create_user_account", CampusServer.str(u, "usercode"));
		circle.addProperty("create_user_name", CampusServer.str(u, "username"));
		circle.addProperty("headphoto", CampusServer.str(u, "headphoto"));
		circle.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time)));
		circle.addProperty("create_time_long", time);
		circle.addProperty("update_time", CampusServer.str(circle, "create_time"));
		circle.addProperty("update_time_long", time);
		circle.addProperty("resource_type", resourceType);
		circle.addProperty("limit_status", parse(limit, 0));
		circle.addProperty("status", 1);
		circle.addProperty("circle_type", "1");
		circle.addProperty("classids", "1".equals(limit) ? classids : "");
		List<String> names = new ArrayList<>();
		for (String c : classids.split(",")) {
			if ("1".equals(limit) && !c.isEmpty()) {
				names.add(className(c));
			}
		}
		circle.addProperty("classname", String.join(",", names));
		circle.addProperty("content", CampusServer.str(content, "textcontent"));
		circle.addProperty("callbackData", encodeCircle(content.toString()));
		circle.add("praises", new JsonArray());
		circle.add("replies", new JsonArray());
		circles.add(circle);
	}

	private boolean visible(JsonObject c, JsonObject u) {
		boolean visible = CampusServer.str(c, "create_user_account").equals(CampusServer.str(u, "usercode"))
				|| c.get("limit_status").getAsInt() != 1;
		for (JsonElement cls : classesOf(u)) {
			visible |= ("," + CampusServer.str(c, "classids") + ",").contains("," + CampusServer.str(cls.getAsJsonObject(), "code") + ",");
		}
		return visible;
	}

	private JsonObject findCircle(String id) {
		for (JsonObject c : circles) {
			if (CampusServer.str(c, "circle_id").equals(id)) {
				return c;
			}
		}
		return null;
	}

	/** newstr "new": newer than startid (all when 0); "old": older than startid; num at most. */
	private Object circleList(CampusServer.Req r, JsonObject u) {
		String me = CampusServer.str(u, "usercode");
		int start = parse(r.get("startid"), 0);
		boolean older = "old".equals(r.get("newstr"));
		int num = parse(r.get("num"), 10);
		String author = r.get("circle.create_user_account");
		JsonArray list = new JsonArray();
		int max = 0;
		int min = 0;
		for (int i = circles.size() - 1; i >= 0 && list.size() < num; i--) {
			JsonObject c = circles.get(i);
			int id = c.get("circle_id").getAsInt();
			if (older ? (start > 0 && id >= start) : id <= start) {
				continue;
			}
			if (!author.isEmpty() && !author.equals(CampusServer.str(c, "create_user_account"))) {
				continue;
			}
			if (visible(c, u)) {
				// isdel "1": the caller may delete it (the author)
				JsonObject row = c.deepCopy();
				row.remove("praises");
				row.remove("replies");
				row.addProperty("isdel", me.equals(CampusServer.str(c, "create_user_account")) ? "1" : "0");
				row.addProperty("praise_status", c.getAsJsonArray("praises").contains(new com.google.gson.JsonPrimitive(me)) ? "1" : "0");
				row.addProperty("praiseCount", c.getAsJsonArray("praises").size());
				row.addProperty("replyCount", c.getAsJsonArray("replies").size());
				list.add(row);
				max = Math.max(max, id);
				min = min == 0 ? id : Math.min(min, id);
			}
		}
		JsonObject answer = CampusServer.obj("ret", "true");
		answer.addProperty("max_record_id", max);
		answer.addProperty("min_record_id", min);
		answer.add("lists", list);
		return answer;
	}

	/** The posts of others the caller may see, newer than latestdate (the newest create_time_long the app holds). */
	private Object circleCount(CampusServer.Req r, JsonObject u) {
		long latest = r.get("latestdate").matches("\\d+") ? Long.parseLong(r.get("latestdate")) : 0;
		int count = 0;
		for (JsonObject c : circles) {
			if (visible(c, u) && !CampusServer.str(c, "create_user_account").equals(CampusServer.str(u, "usercode"))
					&& c.get("create_time_long").getAsLong() > latest) {
				count++;
			}
		}
		JsonObject answer = CampusServer.obj("ret", "true");
		answer.addProperty("count", String.valueOf(count));
		return answer;
	}

	private Object circlePraise(CampusServer.Req r, JsonObject u) {
		JsonObject c = findCircle(r.get("circlePraise.circle_id"));
		com.google.gson.JsonPrimitive me = new com.google.gson.JsonPrimitive(CampusServer.str(u, "usercode"));
		if (c == null || !visible(c, u) || c.getAsJsonArray("praises").contains(me)) {
			return CampusServer.obj("ret", "false");
		}
		c.getAsJsonArray("praises").add(me);
		return CampusServer.obj("ret", "true");
	}

	private Object replyCircle(CampusServer.Req r, JsonObject u) {
		JsonObject c = findCircle(r.get("circleReply.circle_id"));
		String text = r.get("circleReply.reply_content");
		if (c == null || !visible(c, u) || text.trim().isEmpty()) {
			return CampusServer.obj("ret", "false");
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("reply_id", String.valueOf(++replySeq));
		reply.addProperty("circle_id", CampusServer.str(c, "circle_id"));
		reply.addProperty("user_account", CampusServer.str(u, "usercode"));
		reply.addProperty("user_name", CampusServer.str(u, "username"));
		reply.addProperty("headphoto", CampusServer.str(u, "headphoto"));
		reply.addProperty("reply_content", encodeCircle(text));
		reply.addProperty("reply_real_content", text);
		reply.addProperty("reply_time", now());
		reply.addProperty("reply_user_account", "");
		reply.addProperty("reply_user_name", "");
		reply.addProperty("reply_reply_id", "");
		c.getAsJsonArray("replies").add(reply);
		return CampusServer.obj("ret", "true");
	}

	/** The replies of a post, oldest first; isdel "1" on the caller's own. */
	private Object circleReplies(CampusServer.Req r, JsonObject u) {
		JsonObject c = findCircle(r.get("circleReply.circle_id"));
		if (c == null) {
			return CampusServer.obj("ret", "false");
		}
		JsonArray list = new JsonArray();
		int max = 0;
		int min = 0;
		for (JsonElement e : c.getAsJsonArray("replies")) {
			JsonObject reply = e.getAsJsonObject().deepCopy();
			reply.addProperty("isdel", CampusServer.str(reply, "user_account").equals(CampusServer.str(u, "usercode")) ? "1" : "0");
			list.add(reply);
			int id = parse(CampusServer.str(reply, "reply_id"), 0);
			max = Math.max(max, id);
			min = min == 0 ? id : Math.min(min, id);
		}
		JsonObject answer = CampusServer.obj("ret", "true");
		answer.addProperty("max_record_id", max);
		answer.addProperty("min_record_id", min);
		answer.add("lists", list);
		return answer;
	}

	private Object delCircle(CampusServer.Req r, JsonObject u) {
		JsonObject c = findCircle(r.get("circle.circle_id"));
		if (c == null || !CampusServer.str(c, "create_user_account").equals(CampusServer.str(u, "usercode"))) {
			return CampusServer.obj("ret", "false");
		}
		circles.remove(c);
		return CampusServer.obj("ret", "true");
	}

	private Object delCircleReply(CampusServer.Req r, JsonObject u) {
		for (JsonObject c : circles) {
			JsonArray replies = c.getAsJsonArray("replies");
			for (int i = 0; i < replies.size(); i++) {
				JsonObject reply = replies.get(i).getAsJsonObject();
				if (CampusServer.str(reply, "reply_id").equals(r.get("circleReply.reply_id"))
						&& CampusServer.str(reply, "user_account").equals(CampusServer.str(u, "usercode"))) {
					replies.remove(i);
					return CampusServer.obj("ret", "true");
				}
			}
		}
		return CampusServer.obj("ret", "false");
	}

	// ---- class-circle activities (activity/client/*; the caller is "readjid"; answers carry success "true") ----

	private Object reader(CampusServer.Req r, java.util.function.Function<JsonObject, Object> then) {
		JsonObject u = server.caller(r);
		if (u == null) {
			u = server.user(r.get("readjid"));
		}
		return u == null ? CampusServer.obj("success", "false") : then.apply(u);
	}

	private static JsonObject success(JsonElement data) {
		JsonObject o = CampusServer.obj("success", "true");
		if (data != null) {
			o.add("data", data);
		}
		return o;
	}

	private JsonObject findActivity(String id) {
		for (JsonObject a : activities) {
			if (CampusServer.str(a, "activity_id").equals(id)) {
				return a;
			}
		}
		return null;
	}

	private JsonObject findActivityReply(String id) {
		for (JsonObject reply : activityReplies) {
			if (CampusServer.str(reply, "id").equals(id)) {
				return reply;
			}
		}
		return null;
	}

	private JsonObject activityRow(JsonObject a) {
		JsonObject row = a.deepCopy();
		int joined = 0;
		for (JsonObject reply : activityReplies) {
			joined += CampusServer.str(reply, "activity_id").equals(CampusServer.str(a, "activity_id")) ? 1 : 0;
		}
		row.addProperty("joinCount", joined);
		row.addProperty("now", System.currentTimeMillis());
		if (!row.has("stages")) {
			row.add("stages", new JsonArray());
		}
		return row;
	}

	/** limit rows from offset start. */
	private Object activityList(CampusServer.Req r) {
		int start = parse(r.get("start"), 0);
		int limit = parse(r.get("limit"), 10);
		JsonArray items = new JsonArray();
		for (int i = start; i < activities.size() && i < start + limit; i++) {
			items.add(activityRow(activities.get(i)));
		}
		JsonObject d = new JsonObject();
		d.add("items", items);
		return success(d);
	}

	private Object activityDetail(CampusServer.Req r) {
		JsonObject a = findActivity(r.get("activityBaseinfo.activity_id"));
		return a == null ? CampusServer.obj("success", "false") : success(activityRow(a));
	}

	/** The replies to an activity, newest first, limit rows from offset start; isdel 1 on the caller's own. */
	private Object activityReplies(CampusServer.Req r, JsonObject u) {
		String me = CampusServer.str(u, "usercode");
		List<JsonObject> mine = new ArrayList<>();
		for (JsonObject reply : activityReplies) {
			if (CampusServer.str(reply, "activity_id").equals(r.get("activity_id"))) {
				mine.add(0, reply);
			}
		}
		int start = parse(r.get("start"), 0);
		int limit = parse(r.get("limit"), 10);
		JsonArray items = new JsonArray();
		for (int i = start; i < mine.size() && i < start + limit; i++) {
			JsonObject row = mine.get(i).deepCopy();
			JsonArray praises = row.getAsJsonArray("praises");
			row.addProperty("praise_num", praises.size());
			row.addProperty("praise_status", praises.contains(new com.google.gson.JsonPrimitive(me)) ? 1 : 0);
			row.addProperty("reply_num", row.getAsJsonArray("comments").size());
			row.addProperty("isdel", me.equals(CampusServer.str(row, "user_account")) ? 1 : 0);
			row.remove("praises");
			row.remove("comments");
			items.add(row);
		}
		JsonObject d = new JsonObject();
		d.add("items", items);
		return success(d);
	}

	private Object saveActivityReply(CampusServer.Req r, JsonObject u) {
		if (findActivity(r.get("activity_id")) == null || r.get("data").isEmpty()) {
			return CampusServer.obj("success", "false");
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("id", String.valueOf(++replySeq));
		reply.addProperty("activity_id", r.get("activity_id"));
		reply.addProperty("user_account", CampusServer.str(u, "usercode"));
		reply.addProperty("user_name", CampusServer.str(u, "username"));
		reply.addProperty("headphoto", CampusServer.str(u, "headphoto"));
		reply.addProperty("data", r.get("data"));
		reply.addProperty("resourcetype", r.get("resourcetype"));
		reply.addProperty("reply_time", now());
		reply.addProperty("reply_time_long", System.currentTimeMillis());
		reply.addProperty("sort_no", "");
		reply.addProperty("essence_flag", "0");
		reply.add("praises", new JsonArray());
		reply.add("comments", new JsonArray());
		activityReplies.add(reply);
		return CampusServer.obj("success", "true");
	}

	private Object praiseActivityReply(CampusServer.Req r, JsonObject u) {
		JsonObject reply = findActivityReply(r.get("reply_id"));
		com.google.gson.JsonPrimitive me = new com.google.gson.JsonPrimitive(CampusServer.str(u, "usercode"));
		if (reply == null || reply.getAsJsonArray("praises").contains(me)) {
			return CampusServer.obj("success", "false");
		}
		reply.getAsJsonArray("praises").add(me);
		return CampusServer.obj("success", "true");
	}

	private Object commentActivityReply(CampusServer.Req r, JsonObject u) {
		JsonObject reply = findActivityReply(r.get("reply_id"));
		if (reply == null || r.get("reply_content").trim().isEmpty()) {
			return CampusServer.obj("success", "false");
		}
		JsonObject comment = new JsonObject();
		comment.addProperty("reply_id", String.valueOf(++replySeq));
		comment.addProperty("activity_id", parse(CampusServer.str(reply, "activity_id"), 0));
		comment.addProperty("user_account", CampusServer.str(u, "usercode"));
		comment.addProperty("user_name", CampusServer.str(u, "username"));
		comment.addProperty("headphoto", CampusServer.str(u, "headphoto"));
		comment.addProperty("reply_content", encodeCircle(r.get("reply_content")));
		comment.addProperty("reply_time", now());
		comment.addProperty("reply_user_account", "");
		comment.addProperty("reply_user_name", "");
		comment.addProperty("reply_reply_id", CampusServer.str(reply, "id"));
		comment.addProperty("video_id", 0);
		comment.addProperty("essence_flag", "0");
		reply.getAsJsonArray("comments").add(comment);
		return CampusServer.obj("success", "true");
	}

	private Object activityReplyComments(CampusServer.Req r, JsonObject u) {
		JsonObject reply = findActivityReply(r.get("reply_id"));
		if (reply == null) {
			return CampusServer.obj("success", "false");
		}
		JsonArray items = new JsonArray();
		int max = 0;
		int min = 0;
		for (JsonElement e : reply.getAsJsonArray("comments")) {
			JsonObject comment = e.getAsJsonObject().deepCopy();
			comment.addProperty("isdel", CampusServer.str(comment, "user_account").equals(CampusServer.str(u, "usercode")) ? "1" : "0");
			items.add(comment);
			int id = parse(CampusServer.str(comment, "reply_id"), 0);
			max = Math.max(max, id);
			min = min == 0 ? id : Math.min(min, id);
		}
		JsonObject d = new JsonObject();
		d.addProperty("max_record_id", max);
		d.addProperty("min_record_id", min);
		d.add("items", items);
		return success(d);
	}

	/** A reply of the caller's, or with comment_id one comment of it. */
	private Object deleteActivityReply(CampusServer.Req r, JsonObject u) {
		JsonObject reply = findActivityReply(r.get("reply_id"));
		String me = CampusServer.str(u, "usercode");
		if (reply == null) {
			return CampusServer.obj("success", "false");
		}
		if (r.get("comment_id").isEmpty()) {
			if (!me.equals(CampusServer.str(reply, "user_account"))) {
				return CampusServer.obj("success", "false");
			}
			activityReplies.remove(reply);
			return CampusServer.obj("success", "true");
		}
		JsonArray comments = reply.getAsJsonArray("comments");
		for (int i = 0; i < comments.size(); i++) {
			JsonObject comment = comments.get(i).getAsJsonObject();
			if (CampusServer.str(comment, "reply_id").equals(r.get("comment_id")) && me.equals(CampusServer.str(comment, "user_account"))) {
				comments.remove(i);
				return CampusServer.obj("success", "true");
			}
		}
		return CampusServer.obj("success", "false");
	}

	// ---- pages: a notice's replies (web/*.action) and a plan's emergency contacts -----------------------

	/** The sender of a notice (the seed's notices), to whom its replies go. */
	private String noticeSender(String messageid) {
		for (JsonElement e : server.data.getAsJsonObject("chat").getAsJsonArray("notices")) {
			if (CampusServer.str(e.getAsJsonObject(), "messageid").equals(messageid)) {
				return CampusServer.str(e.getAsJsonObject(), "senderJID");
			}
		}
		return "";
	}

	/** Flat keys with dots: {"smsback.sendid", "count"}. */
	private Object replyCount(CampusServer.Req r) {
		String id = r.get("boxmessage.messageid");
		int count = 0;
		for (JsonObject reply : noticeReplies) {
			count += CampusServer.str(reply, "messageid").equals(id) ? 1 : 0;
		}
		JsonObject answer = CampusServer.obj("smsback.sendid", noticeSender(id));
		answer.addProperty("count", String.valueOf(count));
		return answer;
	}

	/** {type: "true"} when kept. */
	private Object reply(CampusServer.Req r, JsonObject u) {
		if (r.get("smsback.messageid").isEmpty() || r.get("smsback.content").trim().isEmpty()) {
			return CampusServer.obj("type", "false");
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("messageid", r.get("smsback.messageid"));
		reply.addProperty("sendid", r.get("smsback.sendid"));
		reply.addProperty("content", r.get("smsback.content"));
		reply.addProperty("usercode", CampusServer.str(u, "usercode"));
		reply.addProperty("time", now());
		noticeReplies.add(reply);
		return CampusServer.obj("type", "true");
	}

	/** {list:[{username, content, sendtime}]}: a notice's replies in the order they came, 20 a page (pageIndex from 1). */
	private Object replies(CampusServer.Req r) {
		List<JsonObject> mine = new ArrayList<>();
		for (JsonObject reply : noticeReplies) {
			if (CampusServer.str(reply, "messageid").equals(r.get("boxmessage.messageid"))) {
				mine.add(reply);
			}
		}
		int page = Math.max(1, parse(r.get("pageIndex"), 1));
		JsonArray list = new JsonArray();
		for (JsonObject reply : mine.subList(Math.min(mine.size(), (page - 1) * 20), Math.min(mine.size(), page * 20))) {
			JsonObject from = server.user(CampusServer.str(reply, "usercode"));
			JsonObject item = new JsonObject();
			item.addProperty("username", from == null ? "" : CampusServer.str(from, "username"));
			item.addProperty("content", CampusServer.str(reply, "content"));
			item.addProperty("sendtime", CampusServer.str(reply, "time"));
			list.add(item);
		}
		return CampusServer.ok("list", list);
	}

	/**
	 * HttpIServiceMgr yuanUserJson, data {yaCode}: the people of an emergency plan (the training seed's plans) in
	 * groups, {data:{solutionTaskList:[{groupCode, groupName, userlist:[{userCode, userName, userPhone, userImg}]}]}}.
	 */
	private Object planContacts(CampusServer.Req r) {
		JsonObject data = JsonParser.parseString(r.get("data")).getAsJsonObject().getAsJsonObject("data");
		if (server.caller(r) == null && server.caller(tokenOf(data)) == null) {
			return CampusServer.fail("未登录");
		}
		JsonObject plan = null;
		for (JsonElement e : server.data.getAsJsonObject("train").getAsJsonArray("plans")) {
			if (CampusServer.str(e.getAsJsonObject(), "yaCode").equals(CampusServer.str(data, "yaCode"))) {
				plan = e.getAsJsonObject();
			}
		}
		if (plan == null) {
			return CampusServer.fail("预案不存在");
		}
		JsonArray groups = new JsonArray();
		JsonArray conductor = new JsonArray();
		conductor.add(plan.get("conductor"));
		groups.add(contactGroup("1", "总指挥", conductor));
		groups.add(contactGroup("2", "执行人员", plan.getAsJsonArray("executors")));
		JsonObject d = new JsonObject();
		d.add("solutionTaskList", groups);
		return CampusServer.ok("data", d);
	}

	private CampusServer.Req tokenOf(JsonObject data) {
		CampusServer.Req req = new CampusServer.Req("");
		req.params.put("token", CampusServer.str(data, "token"));
		return req;
	}

	private JsonObject contactGroup(String code, String name, JsonArray users) {
		JsonArray list = new JsonArray();
		for (JsonElement e : users) {
			JsonObject u = server.user(e.getAsString());
			JsonObject c = new JsonObject();
			c.addProperty("userCode", e.getAsString());
			c.addProperty("userName", u == null ? "" : CampusServer.str(u, "username"));
			c.addProperty("userPhone", u == null ? "" : CampusServer.str(u, "userphone"));
			c.addProperty("userImg", u == null ? "" : CampusServer.str(u, "headphoto"));
			list.add(c);
		}
		JsonObject g = new JsonObject();
		g.addProperty("groupCode", code);
		g.addProperty("groupName", name);
		g.add("userlist", list);
		return g;
	}

	// ---- identity switch (user.keywords: the app's default codec of {"user.usercode", "user.orgid", "user.headphoto"}) ----

	private JsonObject keywords(CampusServer.Req r) {
		try {
			return JsonParser.parseString(decodeCircle(r.get("user.keywords"))).getAsJsonObject();
		} catch (Exception e) {
			return new JsonObject();
		}
	}

	/** {ret:"true", msg, list:{message, usercenter, RMS, question}}: the servers of the user's (new) org, as get_position gives them. */
	private Object orgServers(JsonObject u, String msg) {
		CampusServer.Req position = new CampusServer.Req("get_position.action");
		position.params.put("userCode", CampusServer.str(u, "usercode"));
		JsonObject found = (JsonObject) server.handler("get_position.action").apply(position);
		JsonObject answer = CampusServer.obj("ret", "true");
		answer.addProperty("msg", msg);
		answer.add("list", found.getAsJsonArray("userlist").get(0).getAsJsonObject().get("list"));
		return answer;
	}

	/** An agent (the caller) works for another school: the next sign-in answers with that org (agenttype "1"). */
	private Object changeOrg(CampusServer.Req r, JsonObject u) {
		JsonObject k = keywords(r);
		if (!CampusServer.str(u, "usercode").equals(CampusServer.str(k, "user.usercode")) || CampusServer.str(k, "user.orgid").isEmpty()) {
			JsonObject no = CampusServer.obj("ret", "false");
			no.addProperty("msg", "切换身份失败");
			return no;
		}
		if (!u.has("homeorgid")) {
			u.addProperty("homeorgid", CampusServer.str(u, "orgid"));
		}
		u.addProperty("orgid", CampusServer.str(k, "user.orgid"));
		u.addProperty("agenttype", "1");
		return orgServers(u, "切换成功");
	}

	private Object backToOwnOrg(CampusServer.Req r, JsonObject u) {
		if (!CampusServer.str(u, "usercode").equals(CampusServer.str(keywords(r), "user.usercode")) || !u.has("homeorgid")) {
			JsonObject no = CampusServer.obj("ret", "false");
			no.addProperty("msg", "未切换身份");
			return no;
		}
		u.addProperty("orgid", CampusServer.str(u, "homeorgid"));
		u.remove("homeorgid");
		u.addProperty("agenttype", "0");
		return orgServers(u, "已返回本单位");
	}

	// ---- face (togetCheckContent / toAddCheckContent; extenduser.usercode is the caller) ----------------

	/** The caller's face record: checktype 0 under review, 1 approved, 2 refused (reason); faceimg "" when none. */
	private Object faceInfo(JsonObject u) {
		JsonObject face = faces.get(CampusServer.str(u, "usercode"));
		JsonObject d = new JsonObject();
		d.addProperty("id", face == null ? "" : CampusServer.str(face, "id"));
		String img = face == null ? "" : CampusServer.str(face, "faceimg");
		d.addProperty("faceimg", img.isEmpty() || img.startsWith("http") ? img : server.url() + img);
		for (String key : new String[] {"checkcontent", "createtime", "checktime", "reason", "remark"}) {
			d.addProperty(key, face == null ? "" : CampusServer.str(face, key));
		}
		d.addProperty("checktype", face == null ? 0 : face.get("checktype").getAsInt());
		return CampusServer.ok("data", d);
	}

	/** A newly collected face waits for review. */
	private Object saveFace(CampusServer.Req r, JsonObject u) {
		if (r.get("extenduser.faceimg").isEmpty()) {
			return CampusServer.fail("请上传人脸照片");
		}
		JsonObject face = new JsonObject();
		face.addProperty("id", UUID.randomUUID().toString());
		face.addProperty("faceimg", r.get("extenduser.faceimg"));
		face.addProperty("checkcontent", r.get("extenduser.checkcontent"));
		face.addProperty("createtime", now());
		face.addProperty("checktime", "");
		face.addProperty("checktype", 0);
		face.addProperty("reason", "");
		face.addProperty("remark", "");
		faces.put(CampusServer.str(u, "usercode"), face);
		return CampusServer.ok(null, null);
	}

	// ---- resources (RES_HOST iphoneInterface/iphoneServlet.do, data=<JSON>) -------------------------

	private static JsonObject resAnswer(String key, JsonElement value) {
		JsonObject o = new JsonObject();
		o.addProperty("result", "0");
		o.addProperty("msg", "");
		o.add(key, value);
		return o;
	}

	private static JsonObject resFail(String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("result", "1");
		o.addProperty("msg", msg);
		return o;
	}

	/** A page (from 1) of size rows, or all when page is 0; with allCount. */
	private static JsonObject resPage(String key, List<JsonObject> rows, int page, int size) {
		JsonArray out = new JsonArray();
		for (int i = page <= 0 ? 0 : (page - 1) * size; i < rows.size() && (page <= 0 || i < page * size); i++) {
			out.add(rows.get(i));
		}
		JsonObject answer = resAnswer(key, out);
		answer.addProperty("allCount", String.valueOf(rows.size()));
		return answer;
	}

	/** The answer of the page actions: "Success" holds a JSON text {type ("0" done), msg}. */
	private static JsonObject resSuccess(String type, String msg) {
		JsonObject inner = new JsonObject();
		inner.addProperty("type", type);
		inner.addProperty("msg", msg);
		JsonObject o = new JsonObject();
		o.addProperty("result", "0");
		o.addProperty("Success", inner.toString());
		return o;
	}

	private static String urlDecode(String s) {
		try {
			return java.net.URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static String urlEncode(String s) {
		try {
			return java.net.URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private JsonObject findResource(String resId) {
		for (JsonObject item : resources) {
			if (CampusServer.str(item, "resId").equals(resId)) {
				return item;
			}
		}
		return null;
	}

	/** The user's collection of the resource (收藏, or 授课 as shouCangType 2; one at most), or null. */
	private JsonObject collection(String user, String resId) {
		for (JsonObject c : collections) {
			if (CampusServer.str(c, "userCode").equals(user) && CampusServer.str(c, "resId").equals(resId)) {
				return c;
			}
		}
		return null;
	}

	/** Whether the user set the resource to 授课 (a collection of shouCangType 2). */
	private boolean taught(String user, String resId) {
		JsonObject c = collection(user, resId);
		return c != null && "2".equals(CampusServer.str(c, "shouCangType"));
	}

	/** Whether a resource filed under resSubId lies under subId (the same, or below it). */
	private boolean under(String classifyId, String subId, String resSubId) {
		for (JsonElement e : misc.getAsJsonObject("res").getAsJsonArray("classifys")) {
			JsonObject c = e.getAsJsonObject();
			JsonObject found = CampusServer.str(c, "classifyId").equals(classifyId) ? findSub(c, subId) : null;
			if (found != null && findSub(found, resSubId) != null) {
				return true;
			}
		}
		return subId.equals(resSubId);
	}

	private static void bump(JsonObject item, String key, int by) {
		item.addProperty(key, String.valueOf(parse(CampusServer.str(item, key), 0) + by));
	}

	private Object resources(CampusServer.Req r) {
		JsonObject data;
		try {
			data = JsonParser.parseString(r.get("data")).getAsJsonObject();
		} catch (Exception e) {
			return resFail("参数错误");
		}
		JsonObject u = server.caller(r) != null ? server.caller(r) : server.user(CampusServer.str(data, "userCode"));
		if (u == null) {
			return resFail("未登录");
		}
		String me = CampusServer.str(u, "usercode");
		JsonObject res = misc.getAsJsonObject("res");
		String service = CampusServer.str(data, "serviceCode");
		String classifyId = CampusServer.str(data, "classifyId");
		String subId = CampusServer.str(data, "subId");
		String resId = CampusServer.str(data, "resId");
		int page = data.has("page") ? data.get("page").getAsInt() : 0;
		int size = data.has("pageCount") ? data.get("pageCount").getAsInt() : Integer.MAX_VALUE;
		switch (service) {
			case "resClassify_public": {
				JsonArray out = new JsonArray();
				for (JsonElement e : res.getAsJsonArray("classifys")) {
					JsonObject c = e.getAsJsonObject();
					if (!CampusServer.str(c, "classifyId").equals(classifyId)) {
						continue;
					}
					if (subId.isEmpty()) {
						out.add(strip(c));
					} else {
						JsonObject found = findSub(c, subId);
						if (found != null) {
							for (JsonElement n : found.getAsJsonArray("nextSub")) {
								out.add(n);
							}
						}
					}
				}
				return resAnswer("classifys", out);
			}
			case "resClassify": {
				// the books with their first-level categories
				JsonArray out = new JsonArray();
				for (Map.Entry<String, JsonElement> book : res.getAsJsonObject("books").entrySet()) {
					JsonArray subs = new JsonArray();
					for (JsonElement e : res.getAsJsonArray("classifys")) {
						if (CampusServer.str(e.getAsJsonObject(), "classifyId").equals(book.getKey())) {
							JsonObject sub = new JsonObject();
							sub.addProperty("subName", CampusServer.str(e.getAsJsonObject(), "subName"));
							sub.addProperty("subId", CampusServer.str(e.getAsJsonObject(), "subId"));
							subs.add(sub);
						}
					}
					JsonObject c = new JsonObject();
					c.addProperty("classifyName", book.getValue().getAsString());
					c.addProperty("classifyId", book.getKey());
					c.add("subClassifys", subs);
					out.add(c);
				}
				return resAnswer("classifys", out);
			}
			case "resObtain":
			case "resRecommendation":
			case "resSearch": {
				// the resource library's lists: with no category asked, the resources of its own books (res.books, the
				// ones resClassify offers), not the class books' courseware that shares the store (resObtain_public's)
				String name = urlDecode(urlDecode(CampusServer.str(data, "resName")));
				JsonObject library = res.getAsJsonObject("books");
				List<JsonObject> rows = new ArrayList<>();
				for (JsonObject item : resources) {
					String of = CampusServer.str(item, "classifyId");
					if ((classifyId.isEmpty() ? library.has(of) : of.equals(classifyId))
							&& (subId.isEmpty() || under(classifyId, subId, CampusServer.str(item, "subId")))
							&& (!"resSearch".equals(service) || CampusServer.str(item, "resName").contains(name))) {
						rows.add(item);
					}
				}
				return resPage("resources", rows, page, size);
			}
			case "resObtain_public": {
				// a class book's (or culture subject's) resources of the type and format asked; shouCangType 2
				// (教学资源) the ones the caller set to 授课
				List<JsonObject> rows = new ArrayList<>();
				for (JsonObject item : resources) {
					boolean matches = !classifyId.isEmpty();
					for (String key : new String[] {"classifyId", "subId", "rmsTypeCode", "rmsFormat"}) {
						String wanted = CampusServer.str(data, key);
						matches &= wanted.isEmpty() || wanted.equals(CampusServer.str(item, key));
					}
					if (matches && (!"2".equals(CampusServer.str(data, "shouCangType")) || taught(me, CampusServer.str(item, "resId")))) {
						rows.add(item);
					}
				}
				return resPage("resources", rows, page <= 0 ? 1 : page, data.has("pageCount") ? size : 10);
			}
			case "zhuantiList": {
				List<JsonObject> rows = new ArrayList<>();
				for (JsonElement e : res.getAsJsonArray("zhuanti")) {
					// ztUrl is an absolute address: the topic page on this server
					JsonObject row = e.getAsJsonObject().deepCopy();
					row.addProperty("ztUrl", server.url() + CampusServer.str(row, "ztUrl"));
					rows.add(row);
				}
				return resPage("Zhuanti", rows, page, size);
			}
			case "resCollection": {
				List<JsonObject> rows = new ArrayList<>();
				for (JsonObject c : collections) {
					// 我的收藏: what was collected (收藏), not what was set to 授课 (shouCangType 2, the books' 教学资源)
					JsonObject item = findResource(CampusServer.str(c, "resId"));
					if (CampusServer.str(c, "userCode").equals(me) && item != null && !"2".equals(CampusServer.str(c, "shouCangType"))) {
						JsonObject row = item.deepCopy();
						row.addProperty("scId", CampusServer.str(c, "scId"));
						rows.add(row);
					}
				}
				return resPage("resources", rows, page, size);
			}
			case "resCollection_user": {
				JsonObject c = collection(me, resId);
				return c != null ? resSuccess("0", CampusServer.str(c, "scId")) : resSuccess("1", "");
			}
			case "resCollection_add": {
				JsonObject item = findResource(resId);
				if (item == null) {
					return resSuccess("1", "资源不存在");
				}
				if (collection(me, resId) != null) {
					return resSuccess("1", "已收藏");
				}
				JsonObject c = new JsonObject();
				c.addProperty("scId", UUID.randomUUID().toString().replace("-", ""));
				c.addProperty("userCode", me);
				c.addProperty("resId", resId);
				c.addProperty("shouCangType", CampusServer.str(data, "shouCangType"));
				c.addProperty("subId", subId);
				collections.add(c);
				bump(item, "resCollection", 1);
				return resSuccess("0", CampusServer.str(c, "scId"));
			}
			case "resCollection_delete": {
				for (JsonObject c : collections) {
					if (CampusServer.str(c, "scId").equals(CampusServer.str(data, "shouCangId"))) {
						collections.remove(c);
						JsonObject item = findResource(CampusServer.str(c, "resId"));
						if (item != null) {
							bump(item, "resCollection", -1);
						}
						return resSuccess("0", "");
					}
				}
				return resSuccess("1", "收藏不存在");
			}
			case "resZan": {
				JsonObject item = findResource(resId);
				if (item == null || !praised.add(me + "|" + resId)) {
					return resSuccess("1", item == null ? "资源不存在" : "已赞");
				}
				bump(item, "resPraise", 1);
				return resSuccess("0", "");
			}
			case "resPingJia_add": {
				String text = urlDecode(CampusServer.str(data, "resDesc"));
				if (findResource(resId) == null) {
					return resSuccess("1", "资源不存在");
				}
				if (text.trim().isEmpty()) {
					return resSuccess("1", "评论内容不能为空");
				}
				JsonObject pj = new JsonObject();
				pj.addProperty("pjId", UUID.randomUUID().toString().replace("-", ""));
				pj.addProperty("resId", resId);
				pj.addProperty("pjSchoolCode", CampusServer.str(u, "orgid"));
				pj.addProperty("pjUserCode", me);
				pj.addProperty("pjUserName", urlEncode(urlEncode(CampusServer.str(u, "username"))));
				pj.addProperty("pjUserPic", CampusServer.str(u, "headphoto"));
				pj.addProperty("rmsCode", resId);
				pj.addProperty("pjType", "1");
				pj.addProperty("pjTitle", "");
				pj.addProperty("pjStrDate", now());
				pj.addProperty("pjDate", now());
				pj.addProperty("pjNumber", "0");
				pj.addProperty("pjDesc", urlEncode(urlEncode(text)));
				comments.add(0, pj);
				return resSuccess("0", "");
			}
			case "resPingJia_list": {
				List<JsonObject> rows = new ArrayList<>();
				for (JsonObject pj : comments) {
					if (CampusServer.str(pj, "resId").equals(resId)) {
						rows.add(pj);
					}
				}
				return resPage("PingJia", rows, page, size);
			}
			default:
				return resFail("unknown serviceCode " + service);
		}
	}

	private static JsonObject strip(JsonObject c) {
		JsonObject out = c.deepCopy();
		out.remove("classifyId");
		return out;
	}

	private static JsonObject findSub(JsonObject c, String subId) {
		if (CampusServer.str(c, "subId").equals(subId)) {
			return c;
		}
		for (JsonElement n : c.getAsJsonArray("nextSub")) {
			JsonObject found = findSub(n.getAsJsonObject(), subId);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
