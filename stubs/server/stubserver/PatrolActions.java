// The campus business server stand-in's answers for one part of the app (see CampusServer): daily inspection
// (points, cards, check items, records, problems, offline uploads, history), patrol tracks and hazards (risk
// reports, types), seeded from campus-seed.json "patrol".
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

final class PatrolActions {

	private PatrolActions() {
	}

	static void register(CampusServer server) {
		JsonObject seed = server.data.getAsJsonObject("patrol");
		JsonArray points = seed.getAsJsonArray("points").deepCopy();
		JsonArray risks = seed.getAsJsonArray("risks").deepCopy();
		for (JsonElement e : risks) {
			e.getAsJsonObject().addProperty("contenturl", riskUrl(server, CampusServer.str(e.getAsJsonObject(), "uuid")));
		}
		List<JsonObject> problems = new ArrayList<>();
		for (JsonElement e : seed.getAsJsonArray("problems")) {
			problems.add(e.getAsJsonObject());
		}
		// what was checked (one entry per item and check, with its day "date" and time "time") and the problems
		// recorded while checking; the seed's are dated "daysago" days back at "at"
		List<JsonObject> records = new ArrayList<>();
		for (JsonElement e : seed.getAsJsonArray("history")) {
			records.add(dated(e.getAsJsonObject()));
		}
		List<JsonObject> questions = new ArrayList<>();
		for (JsonElement e : seed.getAsJsonArray("questions")) {
			JsonObject q = dated(e.getAsJsonObject());
			q.addProperty("checktimelong", q.get("time").getAsLong());
			questions.add(q);
		}
		Set<String> offlineUploads = new LinkedHashSet<>();

		// ---- daily inspection --------------------------------------------------------------------

		server.on("getPatrolHomePageData.action", r -> {
			JsonObject u = server.caller(r);
			if (u == null) {
				return CampusServer.fail("未登录");
			}
			String today = today();
			String yesterday = LocalDate.now(ZoneId.systemDefault()).minusDays(1).toString();
			int need = 0, complete = 0, abnormal = 0, dead = 0, mine = 0, all = 0, day = 0, week = 0, month = 0;
			for (JsonObject p : orgPoints(points, u)) {
				String state = state(p, records, today);
				if ("pending".equals(state)) {
					need++;
				} else {
					complete++;
				}
				if ("abnormal".equals(state)) {
					abnormal++;
				}
				dead += unchecked(p, records, yesterday);
				if (checks(p, CampusServer.str(u, "usercode"))) {
					mine++;
					for (JsonElement n : p.getAsJsonArray("normlist")) {
						all++;
						String type = CampusServer.str(n.getAsJsonObject(), "checktype");
						day += "1".equals(type) ? 1 : 0;
						week += "2".equals(type) ? 1 : 0;
						month += "3".equals(type) ? 1 : 0;
					}
				}
			}
			JsonObject d = new JsonObject();
			d.addProperty("currenttime", System.currentTimeMillis());
			d.addProperty("needchecknum", need);
			d.addProperty("completechecknum", complete);
			d.addProperty("abnormalnum", abnormal);
			d.addProperty("deadchecknum", dead);
			d.addProperty("mypointnum", mine);
			d.addProperty("myallchecknum", all);
			d.addProperty("mydaychecknum", day);
			d.addProperty("myweekchecknum", week);
			d.addProperty("mymonthdchecknum", month);
			return CampusServer.ok("data", d);
		});

		// today's tasks by point (statistictype 1 pending, 2 done, 3 abnormal), of one checker or of everyone
		server.on("getPatrolTaskByPoint.action", r -> {
			JsonObject u = server.caller(r);
			if (u == null) {
				return CampusServer.fail("未登录");
			}
			String day = r.get("searchdate").isEmpty() ? today() : r.get("searchdate");
			String wanted = r.get("statistictype");
			int need = 0, complete = 0, abnormal = 0;
			List<JsonObject> shown = new ArrayList<>();
			for (JsonObject p : orgPoints(points, u)) {
				if (!r.get("checkusercode").isEmpty() && !checks(p, r.get("checkusercode"))) {
					continue;
				}
				String state = state(p, records, day);
				boolean done = !"pending".equals(state);
				need += done ? 0 : 1;
				complete += done ? 1 : 0;
				abnormal += "abnormal".equals(state) ? 1 : 0;
				if (("1".equals(wanted) && !done) || ("2".equals(wanted) && done)
						|| ("3".equals(wanted) && "abnormal".equals(state))) {
					shown.add(p);
				}
			}
			JsonObject d = new JsonObject();
			d.addProperty("needchecknum", need);
			d.addProperty("completechecknum", complete);
			d.addProperty("abnormalnum", abnormal);
			d.add("list", groups(server, seed, page(shown, r), records, day));
			return CampusServer.ok("data", d);
		});

		// a past day's tasks by point: all of them (statistictype 0) or those with items left unchecked (4)
		server.on("getPatrolTaskByPointOfHistory.action", r -> {
			JsonObject u = server.caller(r);
			if (u == null) {
				return CampusServer.fail("未登录");
			}
			String day = r.get("searchdate").isEmpty() ? today() : r.get("searchdate");
			List<JsonObject> shown = new ArrayList<>();
			for (JsonObject p : orgPoints(points, u)) {
				if ((r.get("checkusercode").isEmpty() || checks(p, r.get("checkusercode")))
						&& (!"4".equals(r.get("statistictype")) || overdue(p, records, day) > 0)) {
					shown.add(p);
				}
			}
			JsonObject d = new JsonObject();
			d.add("list", groups(server, seed, page(shown, r), records, day));
			return CampusServer.ok("data", d);
		});

		// a day's tasks by checker: by completion rate (sorttype 0) or by items left unchecked (1)
		server.on("getPatrolTaskByPerson.action", r -> {
			JsonObject u = server.caller(r);
			if (u == null) {
				return CampusServer.fail("未登录");
			}
			String day = r.get("searchdate").isEmpty() ? today() : r.get("searchdate");
			List<JsonObject> mine = orgPoints(points, u);
			Set<String> checkers = new LinkedHashSet<>();
			int need = 0;
			for (JsonObject p : mine) {
				for (String code : CampusServer.str(p, "checkusercode").split(",")) {
					if (!code.isEmpty()) {
						checkers.add(code);
					}
				}
				need += "pending".equals(state(p, records, day)) ? 1 : 0;
			}
			List<JsonObject> people = new ArrayList<>();
			int needPeople = 0;
			for (String code : checkers) {
				int total = 0, checked = 0, dead = 0;
				for (JsonObject p : mine) {
					if (checks(p, code)) {
						total += p.getAsJsonArray("normlist").size();
						checked += p.getAsJsonArray("normlist").size() - unchecked(p, records, day);
						dead += overdue(p, records, day);
					}
				}
				JsonObject person = new JsonObject();
				JsonObject who = server.user(code);
				person.addProperty("usercode", code);
				person.addProperty("username", who == null ? code : CampusServer.str(who, "username"));
				person.addProperty("headphoto", who == null ? "" : CampusServer.str(who, "headphoto"));
				person.addProperty("checkedtasknum", checked);
				person.addProperty("totaltasknum", total);
				person.addProperty("deadtasknum", dead);
				person.addProperty("completionrate", (total == 0 ? 0 : checked * 100 / total) + "%");
				people.add(person);
				needPeople += checked < total ? 1 : 0;
			}
			people.sort("1".equals(r.get("sorttype"))
					? Comparator.comparingInt((JsonObject o) -> -o.get("deadtasknum").getAsInt())
					: Comparator.comparingInt((JsonObject o) -> -o.get("checkedtasknum").getAsInt() * 100
							/ Math.max(1, o.get("totaltasknum").getAsInt())));
			JsonArray list = new JsonArray();
			people.forEach(list::add);
			JsonObject d = new JsonObject();
			d.addProperty("totalpointnum", mine.size());
			d.addProperty("needchecknum", need);
			d.addProperty("totalpersonnum", people.size());
			d.addProperty("needcheckpersonnum", needPeople);
			d.add("personlist", list);
			return CampusServer.ok("data", d);
		});

		// a scanned card (type 1 QR, 2 NFC): its point with today's state of each item; errtype "3" for a blank card
		server.on("getSafetyPointNewly.action", r -> {
			JsonObject u = server.caller(r);
			if (u == null) {
				return CampusServer.fail("未登录");
			}
			JsonObject p = byCode(points, u, r.get("type"), r.get("code"));
			if (p == null) {
				JsonObject answer = CampusServer.fail(blank(seed, u, r.get("code")) ? "该巡检牌未绑定巡检点" : "无效的巡检牌");
				answer.addProperty("errtype", blank(seed, u, r.get("code")) ? "3" : "2");
				return answer;
			}
			JsonObject answer = CampusServer.ok("data", pointData(server, p, records, "", null, ""));
			answer.addProperty("errtype", "0");
			return answer;
		});

		// a point with the checks of one day (or all days) in each item's recordlist
		server.on("getSafetyPointTaskHistory.action", r -> {
			JsonObject u = server.caller(r);
			JsonObject p = u == null ? null : byId(points, r.get("pointid"));
			if (p == null) {
				return CampusServer.fail("巡检点不存在");
			}
			return CampusServer.ok("data", pointData(server, p, records, r.get("normid"), r.get("searchdate"),
					r.get("checkusercode")));
		});

		// where an item was checked from at a time (yyyy-MM-dd HH:mm:ss)
		server.on("getLastCheckIsoutInfo.action", r -> {
			for (JsonObject rec : records) {
				if (CampusServer.str(rec, "pointid").equals(r.get("pointid"))
						&& CampusServer.str(rec, "normid").equals(r.get("normid"))
						&& new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(rec.get("time").getAsLong())
								.equals(r.get("lastchecktime"))) {
					JsonObject d = new JsonObject();
					d.addProperty("longitude", CampusServer.str(rec, "mapx"));
					d.addProperty("latitude", CampusServer.str(rec, "mapy"));
					d.addProperty("mapname", CampusServer.str(rec, "mapname"));
					return CampusServer.ok("data", d);
				}
			}
			return CampusServer.fail("没有该次检查的位置");
		});

		server.on("saveSafetyRecords.action", r -> {
			JsonObject u = server.caller(r);
			if (u == null) {
				return CampusServer.fail("未登录");
			}
			JsonArray code;
			try {
				code = JsonParser.parseString(r.get("code")).getAsJsonArray();
			} catch (RuntimeException e) {
				return CampusServer.fail("参数错误");
			}
			List<String> back = new ArrayList<>();
			for (JsonElement e : code) {
				JsonObject rec = e.getAsJsonObject().deepCopy();
				rec.addProperty("date", today());
				rec.addProperty("time", System.currentTimeMillis());
				rec.addProperty("picurl", r.get("picurl"));
				rec.addProperty("patrolremark", r.get("patrolremark"));
				records.add(rec);
				back.add(CampusServer.str(rec, "phoneuuid"));
			}
			JsonObject answer = CampusServer.ok(null, null);
			answer.addProperty("backuuid", String.join(",", back));
			return answer;
		});

		// a check made offline, uploaded later by its card code: one record per item of the point; a phone uuid
		// already uploaded answers "重复上传"
		server.on("saveOfflinePatrolRecord.action", r -> {
			JsonObject u = server.caller(r);
			if (u == null) {
				return CampusServer.fail("未登录");
			}
			if (offlineUploads.contains(r.get("phoneuuid"))) {
				JsonObject answer = CampusServer.fail("重复上传");
				answer.addProperty("errtype", 0);
				return answer;
			}
			JsonObject p = byCode(points, u, "1", r.get("code"));
			if (p == null) {
				p = byCode(points, u, "2", r.get("code"));
			}
			if (p == null) {
				JsonObject answer = CampusServer.fail("该巡检牌未绑定巡检点");
				answer.addProperty("errtype", 0);
				return answer;
			}
			long time = parseTime(r.get("createtime"));
			String question = "";
			if (!"0".equals(r.get("status"))) {
				JsonObject q = new JsonObject();
				question = r.get("phoneuuid");
				q.addProperty("uuid", question);
				q.addProperty("pointid", CampusServer.str(p, "pointid"));
				q.addProperty("normid", CampusServer.str(p.getAsJsonArray("normlist").get(0).getAsJsonObject(), "normid"));
				q.addProperty("content", r.get("content"));
				q.addProperty("picpath", r.get("picurl"));
				q.addProperty("status", "0");
				q.addProperty("usercode", CampusServer.str(u, "usercode"));
				q.addProperty("checktimelong", time);
				questions.add(q);
			}
			for (JsonElement e : p.getAsJsonArray("normlist")) {
				JsonObject rec = new JsonObject();
				rec.addProperty("pointid", CampusServer.str(p, "pointid"));
				rec.addProperty("normid", CampusServer.str(e.getAsJsonObject(), "normid"));
				rec.addProperty("usercode", CampusServer.str(u, "usercode"));
				rec.addProperty("status", r.get("status"));
				rec.addProperty("questionuuid", question);
				rec.addProperty("mapname", r.get("mapname"));
				rec.addProperty("mapx", r.get("longitude"));
				rec.addProperty("mapy", r.get("latitude"));
				rec.addProperty("picurl", r.get("picurl"));
				rec.addProperty("phoneuuid", r.get("phoneuuid"));
				rec.addProperty("time", time);
				rec.addProperty("date", LocalDate.ofInstant(java.time.Instant.ofEpochMilli(time), ZoneId.systemDefault()).toString());
				records.add(rec);
			}
			offlineUploads.add(r.get("phoneuuid"));
			return CampusServer.ok(null, null);
		});

		// the preset problems of an item
		server.on("getSafetyNormProblem.action", r -> {
			JsonArray list = new JsonArray();
			for (JsonObject q : problems) {
				if (CampusServer.str(q, "normid").equals(r.get("question.normid"))) {
					JsonObject item = new JsonObject();
					item.addProperty("uuid", CampusServer.str(q, "uuid"));
					item.addProperty("content", CampusServer.str(q, "content"));
					list.add(item);
				}
			}
			return CampusServer.ok("list", list);
		});

		// a problem recorded (or edited, by its uuid) while checking
		server.on("saveSafetyProblem.action", r -> {
			JsonObject u = server.caller(r);
			if (u == null) {
				return CampusServer.fail("未登录");
			}
			JsonObject q = new JsonObject();
			String uuid = r.get("question.uuid").isEmpty() ? UUID.randomUUID().toString().replace("-", "")
					: r.get("question.uuid");
			q.addProperty("uuid", uuid);
			for (String k : new String[] {"pointid", "normid", "content", "title", "picpath", "status"}) {
				q.addProperty(k, r.get("question." + k));
			}
			q.addProperty("usercode", CampusServer.str(u, "usercode"));
			q.addProperty("checktimelong", System.currentTimeMillis());
			questions.removeIf(old -> uuid.equals(CampusServer.str(old, "uuid")));
			questions.add(q);
			JsonObject answer = CampusServer.obj("ret", "true");
			answer.addProperty("uuid", uuid);
			return answer;
		});

		server.on("getPatrolQuestionInfo.action", r -> {
			for (JsonObject q : questions) {
				if (CampusServer.str(q, "uuid").equals(r.get("questionid"))) {
					return CampusServer.ok("data", question(server, points, q));
				}
			}
			return CampusServer.fail("问题不存在");
		});

		// the problems recorded at a point, newest first
		server.on("getPatrolPointQuestionList.action", r -> {
			List<JsonObject> hits = new ArrayList<>();
			for (int i = questions.size() - 1; i >= 0; i--) {
				if (CampusServer.str(questions.get(i), "pointid").equals(r.get("pointid"))) {
					hits.add(question(server, points, questions.get(i)));
				}
			}
			JsonArray list = new JsonArray();
			page(hits, r).forEach(list::add);
			return CampusServer.ok("list", list);
		});

		// point categories (searchtype 1: those with points to bind, 0: all)
		server.on("getSafetySortNewly.action", r -> CampusServer.ok("list", seed.getAsJsonArray("sorts")));

		// the points of a category
		server.on("getSafetyPointListNewly.action", r -> {
			JsonObject u = server.caller(r);
			if (u == null) {
				return CampusServer.fail("未登录");
			}
			JsonArray list = new JsonArray();
			for (JsonObject p : orgPoints(points, u)) {
				if (CampusServer.str(p, "pointtypeid").equals(r.get("type"))) {
					JsonObject item = new JsonObject();
					for (String k : new String[] {"pointid", "pointname", "pointtypeid", "tdcode"}) {
						item.addProperty(k, CampusServer.str(p, k));
					}
					list.add(item);
				}
			}
			return CampusServer.ok("list", list);
		});

		// binds a card (type 1 QR, 2 NFC) to a point; a card already on another point, or a point that has
		// another card, answers errtype 1 unless replace is 2
		server.on("setSafetyPointNewly.action", r -> {
			JsonObject u = server.caller(r);
			JsonObject p = u == null ? null : byId(points, r.get("uuid"));
			if (p == null) {
				JsonObject answer = CampusServer.fail("巡检点不存在");
				answer.addProperty("errtype", 0);
				return answer;
			}
			String key = "2".equals(r.get("type")) ? "nfccode" : "tdcode";
			JsonObject other = byCode(points, u, r.get("type"), r.get("code"));
			if (!"2".equals(r.get("replace"))) {
				String msg = null;
				if (other != null && other != p) {
					msg = "该巡检牌已绑定" + CampusServer.str(other, "pointname") + "，是否重新绑定到"
							+ CampusServer.str(p, "pointname") + "？";
				} else if (!CampusServer.str(p, key).isEmpty() && !CampusServer.str(p, key).equals(r.get("code"))) {
					msg = CampusServer.str(p, "pointname") + "已绑定其他巡检牌，是否替换？";
				}
				if (msg != null) {
					JsonObject answer = CampusServer.fail(msg);
					answer.addProperty("errtype", 1);
					return answer;
				}
			}
			if (other != null) {
				other.addProperty(key, "");
			}
			p.addProperty(key, r.get("code"));
			if (!r.get("longitude").isEmpty()) {
				p.addProperty("longitude", r.get("longitude"));
				p.addProperty("latitude", r.get("latitude"));
				p.addProperty("mapname", r.get("mapname"));
			}
			return CampusServer.ok(null, null);
		});

		// a new point of the caller's school, with no card and no items yet
		server.on("saveOrUpdateSafetyPoint.action", r -> {
			JsonObject u = server.caller(r);
			if (u == null) {
				return CampusServer.fail("未登录");
			}
			if (r.get("patrolPoint.name").isEmpty() || r.get("patrolPoint.typeid").isEmpty()) {
				return CampusServer.fail("巡检点名称和分类不能为空");
			}
			JsonObject p = new JsonObject();
			String id = UUID.randomUUID().toString().replace("-", "");
			p.addProperty("pointid", id);
			p.addProperty("pointname", r.get("patrolPoint.name"));
			p.addProperty("pointtypeid", r.get("patrolPoint.typeid"));
			p.addProperty("orgid", CampusServer.str(u, "orgid"));
			p.addProperty("tdcode", "");
			p.addProperty("nfccode", "");
			p.addProperty("patrolusercode", r.get("patrolPoint.patrolusercode"));
			p.addProperty("patrolusername", names(server, r.get("patrolPoint.patrolusercode")));
			p.addProperty("checkusercode", r.get("patrolPoint.checkusercode"));
			p.addProperty("checkusername", names(server, r.get("patrolPoint.checkusercode")));
			p.addProperty("mustphoto", 1);
			p.addProperty("handreport", 1);
			p.addProperty("pointpic", r.get("patrolPoint.imgurl"));
			p.addProperty("remark", r.get("patrolPoint.remark"));
			p.addProperty("mapname", r.get("patrolPoint.mapname"));
			p.addProperty("longitude", r.get("patrolPoint.mapx"));
			p.addProperty("latitude", r.get("patrolPoint.mapy"));
			p.add("normlist", new JsonArray());
			points.add(p);
			JsonObject answer = CampusServer.ok(null, null);
			answer.addProperty("id", id);
			return answer;
		});

		// the old patrol's offline sync (asked after every login): the caller's points whose version the phone
		// does not hold ("pointid" is the phone's "uuid_ver,…"), every 2 hours
		server.on("getMyPatrolOfflinePoint.action", r -> {
			JsonObject u = server.caller(r);
			if (u == null) {
				return CampusServer.fail("未登录");
			}
			Set<String> held = new LinkedHashSet<>(List.of(r.get("pointid").split(",")));
			JsonArray list = new JsonArray();
			for (JsonObject p : orgPoints(points, u)) {
				if (!checks(p, CampusServer.str(u, "usercode")) || held.contains(CampusServer.str(p, "pointid") + "_1")) {
					continue;
				}
				JsonObject item = new JsonObject();
				for (String k : new String[] {"pointid", "pointname", "checkusername", "checkusercode", "patrolusercode",
						"patrolusername", "tdcode", "nfccode", "mapname"}) {
					item.addProperty(k, CampusServer.str(p, k));
				}
				item.addProperty("ver", "1");
				item.addProperty("mapx", CampusServer.str(p, "longitude"));
				item.addProperty("mapy", CampusServer.str(p, "latitude"));
				JsonArray norms = new JsonArray();
				for (JsonElement e : p.getAsJsonArray("normlist")) {
					JsonObject n = e.getAsJsonObject();
					JsonObject norm = new JsonObject();
					norm.addProperty("normid", CampusServer.str(n, "normid"));
					norm.addProperty("normname", CampusServer.str(n, "normname"));
					norm.addProperty("typeid", CampusServer.str(p, "pointtypeid"));
					norm.addProperty("checknum", CampusServer.str(n, "checknum"));
					norm.addProperty("checktype", CampusServer.str(n, "checktype"));
					norm.addProperty("questioncontent", "");
					norm.addProperty("checkusercode", CampusServer.str(p, "checkusercode"));
					norms.add(norm);
				}
				item.add("list", norms);
				list.add(item);
			}
			JsonObject answer = CampusServer.obj("ret", "true");
			answer.addProperty("hour", 2);
			answer.add("pointlist", list);
			return answer;
		});

		// ---- patrol tracks -----------------------------------------------------------------------

		// the caller's past tracks, newest first (the tracks the trace web page saved)
		server.on("gettraceinfo.action", r -> {
			JsonObject u = server.caller(r);
			if (u == null) {
				return CampusServer.fail("未登录");
			}
			List<JsonObject> mine = new ArrayList<>();
			for (JsonElement e : seed.getAsJsonArray("traces")) {
				JsonObject t = dated(e.getAsJsonObject());
				if (CampusServer.str(t, "usercode").equals(CampusServer.str(u, "usercode"))) {
					t.addProperty("username", CampusServer.str(u, "username"));
					t.addProperty("start_timelong", t.get("time").getAsLong());
					t.addProperty("end_timelong", t.get("time").getAsLong() + t.get("minutes").getAsLong() * 60000);
					// the track's map picture, held by the stand-in under the seed's path
					t.addProperty("trace_pic_url", server.url() + CampusServer.str(t, "trace_pic_url"));
					mine.add(0, t);
				}
			}
			JsonArray list = new JsonArray();
			page(mine, r).forEach(list::add);
			return CampusServer.ok("data", list);
		});

		// ---- hazards -----------------------------------------------------------------------------

		server.on("getRiskstypeList.action", r -> CampusServer.ok("list", seed.getAsJsonArray("risktypes")));

		server.on("getAllRiskList.action", r -> riskPage(server, r, risks, "all"));
		server.on("getMyReportRiskList.action", r -> riskPage(server, r, risks, "report"));
		server.on("getMyDealRiskList.action", r -> riskPage(server, r, risks, "deal"));
		server.on("getRiskTypeList.action", r -> riskPage(server, r, risks, "type"));

		server.on("saveRisksInfo.action", r -> {
			JsonObject u = server.caller(r);
			if (u == null) {
				return CampusServer.fail("未登录");
			}
			if (r.get("remark").trim().isEmpty() || r.get("type").isEmpty()) {
				return CampusServer.fail("隐患内容和分类不能为空");
			}
			JsonObject risk = new JsonObject();
			String uuid = UUID.randomUUID().toString().replace("-", "");
			risk.addProperty("uuid", uuid);
			risk.addProperty("usercode", CampusServer.str(u, "usercode"));
			risk.addProperty("username", CampusServer.str(u, "username"));
			risk.addProperty("headphoto", CampusServer.str(u, "headphoto"));
			risk.addProperty("orgid", r.get("orgid").isEmpty() ? CampusServer.str(u, "orgid") : r.get("orgid"));
			risk.addProperty("remark", r.get("remark"));
			risk.addProperty("type", r.get("type"));
			risk.addProperty("address", r.get("address"));
			risk.addProperty("suretype", 1);
			risk.addProperty("status", "待处理");
			risk.addProperty("level", "");
			risk.addProperty("createtimelong", System.currentTimeMillis());
			risk.addProperty("fileurl", r.get("fileurl"));
			risk.addProperty("datalength", r.get("datalength"));
			risk.addProperty("fromtype", "1".equals(r.get("comefrom")) ? "手机" : r.get("comefrom"));
			risk.addProperty("contenturl", riskUrl(server, uuid));
			risk.addProperty("videopath", r.get("videopath"));
			risk.addProperty("videoimgurl", r.get("videoimgurl"));
			String pics = r.get("picturepath");
			risk.addProperty("picurl", pics.endsWith(",") ? pics.substring(0, pics.length() - 1) : pics);
			risk.addProperty("dealusercode", "");
			risks.add(risk);
			return CampusServer.obj("ret", "true");
		});

		server.on("getRiskStatistics.action", r -> {
			JsonObject u = server.caller(r);
			if (u == null) {
				return CampusServer.fail("未登录");
			}
			Set<String> orgs = riskOrgs(server, r, u);
			JsonArray chart = new JsonArray();
			for (String state : new String[] {"待处理", "处理中", "已处理"}) {
				int num = 0;
				for (JsonElement e : risks) {
					JsonObject risk = e.getAsJsonObject();
					num += orgs.contains(CampusServer.str(risk, "orgid")) && state.equals(CampusServer.str(risk, "status")) ? 1 : 0;
				}
				JsonObject item = new JsonObject();
				item.addProperty("name", state);
				item.addProperty("num", num);
				chart.add(item);
			}
			JsonArray top = new JsonArray();
			for (JsonElement t : seed.getAsJsonArray("risktypes")) {
				String code = CampusServer.str(t.getAsJsonObject(), "showtype");
				int num = 0;
				for (JsonElement e : risks) {
					JsonObject risk = e.getAsJsonObject();
					num += orgs.contains(CampusServer.str(risk, "orgid")) && code.equals(CampusServer.str(risk, "type")) ? 1 : 0;
				}
				JsonObject item = new JsonObject();
				item.addProperty("name", CampusServer.str(t.getAsJsonObject(), "name"));
				item.addProperty("num", num);
				item.addProperty("icon", "");
				item.addProperty("code", code);
				top.add(item);
			}
			JsonObject d = new JsonObject();
			d.add("chartlist", chart);
			d.add("toplist", top);
			d.addProperty("reporturl", server.url() + "web/riskReport.action");
			return CampusServer.ok("data", d);
		});
	}

	private static String riskUrl(CampusServer server, String uuid) {
		return server.url() + "web/riskDetail.action?uuid=" + uuid;
	}

	/**
	 * The orgs whose hazards a request covers: the school asked (schoolcode), else the caller's org; for a bureau
	 * user (usertype 30) asking no school, also the orgs under it (the seed's orgs[].parentid), its jurisdiction.
	 */
	private static Set<String> riskOrgs(CampusServer server, CampusServer.Req r, JsonObject u) {
		Set<String> orgs = new LinkedHashSet<>();
		orgs.add(r.get("schoolcode").isEmpty() ? CampusServer.str(u, "orgid") : r.get("schoolcode"));
		if (r.get("schoolcode").isEmpty() && "30".equals(CampusServer.str(u, "usertype"))) {
			for (int before = 0; before < orgs.size(); ) {
				before = orgs.size();
				for (JsonElement e : server.data.getAsJsonArray("orgs")) {
					if (orgs.contains(CampusServer.str(e.getAsJsonObject(), "parentid"))) {
						orgs.add(CampusServer.str(e.getAsJsonObject(), "orgid"));
					}
				}
			}
		}
		return orgs;
	}

	/** One page of hazards: "all" of the school (by state), those the caller reported, or those it handles. */
	private static Object riskPage(CampusServer server, CampusServer.Req r, JsonArray risks, String which) {
		JsonObject u = server.caller(r);
		if (u == null) {
			return CampusServer.fail("未登录");
		}
		Set<String> orgs = riskOrgs(server, r, u);
		String me = CampusServer.str(u, "usercode");
		String[] states = {"", "", "待处理", "处理中", "已处理"};
		int deal = parse(r.get("dealstatus"), 0);
		List<JsonObject> hits = new ArrayList<>();
		for (int i = risks.size() - 1; i >= 0; i--) {
			JsonObject risk = risks.get(i).getAsJsonObject();
			boolean keep;
			if ("report".equals(which)) {
				keep = me.equals(CampusServer.str(risk, "usercode"));
			} else if ("deal".equals(which)) {
				keep = me.equals(CampusServer.str(risk, "dealusercode"));
			} else {
				keep = orgs.contains(CampusServer.str(risk, "orgid"))
						&& (deal < 2 || deal > 4 || states[deal].equals(CampusServer.str(risk, "status")))
						&& (!"type".equals(which) || r.get("risktype").equals(CampusServer.str(risk, "type")));
			}
			if (keep) {
				hits.add(risk);
			}
		}
		int size = Math.max(1, parse(r.get("pagesize"), 10));
		int from = (Math.max(1, parse(r.get("pageindex"), 1)) - 1) * size;
		JsonArray page = new JsonArray();
		for (int i = from; i < Math.min(hits.size(), from + size); i++) {
			page.add(hits.get(i));
		}
		JsonObject answer = CampusServer.obj("ret", "true");
		answer.add("data", page);
		return answer;
	}

	private static List<JsonObject> orgPoints(JsonArray points, JsonObject user) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : points) {
			if (CampusServer.str(e.getAsJsonObject(), "orgid").equals(CampusServer.str(user, "orgid"))) {
				out.add(e.getAsJsonObject());
			}
		}
		return out;
	}

	/** Whether the user is one of the point's checkers (a comma list). */
	private static boolean checks(JsonObject point, String usercode) {
		return List.of(CampusServer.str(point, "checkusercode").split(",")).contains(usercode);
	}

	private static JsonObject byId(JsonArray points, String id) {
		for (JsonElement e : points) {
			if (CampusServer.str(e.getAsJsonObject(), "pointid").equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The point of the user's school that the card (type 1 QR, 2 NFC) is bound to, or null. */
	private static JsonObject byCode(JsonArray points, JsonObject user, String type, String code) {
		String key = "2".equals(type) ? "nfccode" : "tdcode";
		for (JsonObject p : orgPoints(points, user)) {
			if (!code.isEmpty() && code.equals(CampusServer.str(p, key))) {
				return p;
			}
		}
		return null;
	}

	/** Whether the code is one of the school's cards (seed "cards") that no point holds yet. */
	private static boolean blank(JsonObject seed, JsonObject user, String code) {
		for (JsonElement e : seed.getAsJsonArray("cards")) {
			JsonObject card = e.getAsJsonObject();
			if (CampusServer.str(card, "code").equals(code) && CampusServer.str(card, "orgid").equals(CampusServer.str(user, "orgid"))) {
				return true;
			}
		}
		return false;
	}

	private static String today() {
		return LocalDate.now(ZoneId.systemDefault()).toString();
	}

	/** A seed entry dated "daysago" days back at "at" (HH:mm): a copy with "date" (yyyy-MM-dd) and "time" (ms). */
	private static JsonObject dated(JsonObject entry) {
		JsonObject out = entry.deepCopy();
		LocalDateTime at = LocalDate.now(ZoneId.systemDefault()).minusDays(entry.get("daysago").getAsLong())
				.atTime(LocalTime.parse(CampusServer.str(entry, "at")));
		out.addProperty("date", at.toLocalDate().toString());
		out.addProperty("time", at.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
		return out;
	}

	private static long parseTime(String text) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text).getTime();
		} catch (java.text.ParseException e) {
			return System.currentTimeMillis();
		}
	}

	/** A point's state on a day: "pending" until every item has a check that day, then "done" or "abnormal". */
	private static String state(JsonObject point, List<JsonObject> records, String day) {
		boolean abnormal = false;
		for (JsonElement e : point.getAsJsonArray("normlist")) {
			JsonObject last = lastRecord(point, CampusServer.str(e.getAsJsonObject(), "normid"), records, day);
			if (last == null) {
				return "pending";
			}
			abnormal |= !"0".equals(CampusServer.str(last, "status"));
		}
		return abnormal ? "abnormal" : "done";
	}

	/** The last check of an item on a day (any day when day is null). */
	private static JsonObject lastRecord(JsonObject point, String normid, List<JsonObject> records, String day) {
		JsonObject last = null;
		for (JsonObject rec : records) {
			if (CampusServer.str(rec, "pointid").equals(CampusServer.str(point, "pointid"))
					&& CampusServer.str(rec, "normid").equals(normid)
					&& (day == null || day.equals(CampusServer.str(rec, "date")))
					&& (last == null || rec.get("time").getAsLong() >= last.get("time").getAsLong())) {
				last = rec;
			}
		}
		return last;
	}

	/** How many items of the point have no check on the day. */
	private static int unchecked(JsonObject point, List<JsonObject> records, String day) {
		int n = 0;
		for (JsonElement e : point.getAsJsonArray("normlist")) {
			n += lastRecord(point, CampusServer.str(e.getAsJsonObject(), "normid"), records, day) == null ? 1 : 0;
		}
		return n;
	}

	/** Items of the point left unchecked on a past day (none today). */
	private static int overdue(JsonObject point, List<JsonObject> records, String day) {
		return day.compareTo(today()) < 0 ? unchecked(point, records, day) : 0;
	}

	private static String abnormalNames(JsonObject point, List<JsonObject> records, String day) {
		List<String> names = new ArrayList<>();
		for (JsonElement e : point.getAsJsonArray("normlist")) {
			JsonObject n = e.getAsJsonObject();
			JsonObject last = lastRecord(point, CampusServer.str(n, "normid"), records, day);
			if (last != null && !"0".equals(CampusServer.str(last, "status"))) {
				names.add(CampusServer.str(n, "normname"));
			}
		}
		return String.join(",", names);
	}

	/** Points as task rows on a day, grouped by category. */
	private static JsonArray groups(CampusServer server, JsonObject seed, List<JsonObject> shown, List<JsonObject> records,
			String day) {
		JsonArray groups = new JsonArray();
		for (JsonObject p : shown) {
			JsonObject group = null;
			for (JsonElement g : groups) {
				if (CampusServer.str(g.getAsJsonObject(), "sortid").equals(CampusServer.str(p, "pointtypeid"))) {
					group = g.getAsJsonObject();
				}
			}
			if (group == null) {
				group = new JsonObject();
				group.addProperty("sortid", CampusServer.str(p, "pointtypeid"));
				group.addProperty("sortname", sortName(seed, CampusServer.str(p, "pointtypeid")));
				group.add("pointlist", new JsonArray());
				groups.add(group);
			}
			String state = state(p, records, day);
			JsonObject row = new JsonObject();
			for (String key : new String[] {"pointname", "pointid", "pointpic", "tdcode", "checkusername",
					"checkusercode"}) {
				row.addProperty(key, CampusServer.str(p, key));
			}
			long done = 0;
			Set<String> checkers = new LinkedHashSet<>();
			for (JsonElement e : p.getAsJsonArray("normlist")) {
				JsonObject last = lastRecord(p, CampusServer.str(e.getAsJsonObject(), "normid"), records, day);
				if (last != null) {
					done = Math.max(done, last.get("time").getAsLong());
					checkers.add(CampusServer.str(last, "usercode"));
				}
			}
			row.addProperty("handreport", p.get("handreport").getAsInt());
			row.addProperty("needcheck", unchecked(p, records, day));
			row.addProperty("completetime", "pending".equals(state) ? 0 : done);
			row.addProperty("abnormal", abnormalNames(p, records, day));
			row.addProperty("currentstatus", "abnormal".equals(state) ? 1 : 0);
			row.addProperty("deadchecknum", overdue(p, records, day));
			row.addProperty("realcheckusercode", String.join(",", checkers));
			row.addProperty("realcheckusername", names(server, String.join(",", checkers)));
			group.getAsJsonArray("pointlist").add(row);
		}
		return groups;
	}

	/**
	 * A point as the app reads it, each item with today's state and its last check; with a day (yyyy-MM-dd, ""
	 * for every day) each item also lists its checks in "recordlist", of one checker if given.
	 */
	private static JsonObject pointData(CampusServer server, JsonObject p, List<JsonObject> records, String normid,
			String day, String checker) {
		JsonObject d = new JsonObject();
		for (String k : new String[] {"pointid", "pointname", "pointpic", "patrolusercode", "patrolusername",
				"checkusercode", "checkusername", "pointtypeid", "longitude", "latitude", "mapname"}) {
			d.addProperty(k, CampusServer.str(p, k));
		}
		d.addProperty("pointcurrentstatus", "abnormal".equals(state(p, records, today())) ? 1 : 0);
		d.addProperty("mustphoto", p.get("mustphoto").getAsInt());
		d.addProperty("setpower", 1);
		d.addProperty("distance", RANGE);
		JsonArray norms = new JsonArray();
		for (JsonElement e : p.getAsJsonArray("normlist")) {
			JsonObject n = e.getAsJsonObject().deepCopy();
			if (!normid.isEmpty() && !normid.equals(CampusServer.str(n, "normid"))) {
				continue;
			}
			JsonObject now = lastRecord(p, CampusServer.str(n, "normid"), records, today());
			JsonObject last = lastRecord(p, CampusServer.str(n, "normid"), records, null);
			n.addProperty("shouldusercode", CampusServer.str(p, "checkusercode"));
			n.addProperty("shouldusername", CampusServer.str(p, "checkusername"));
			n.addProperty("curcheckednum", now == null ? 0 : 1);
			n.addProperty("completestatus", now == null ? 1 : 2);
			n.addProperty("currentstatus", now == null ? 0 : parse(CampusServer.str(now, "status"), 0));
			n.addProperty("lastcheckstatus", last == null ? 0 : parse(CampusServer.str(last, "status"), 0));
			n.addProperty("lastchecktime", last == null ? 0 : last.get("time").getAsLong());
			n.addProperty("lastquestionid", last == null ? "" : CampusServer.str(last, "questionuuid"));
			n.addProperty("lastcheckusercode", last == null ? "" : CampusServer.str(last, "usercode"));
			n.addProperty("lastcheckusername", last == null ? "" : names(server, CampusServer.str(last, "usercode")));
			n.addProperty("lastcheckisout", last == null ? 0 : isOut(p, last));
			if (day != null) {
				JsonArray list = new JsonArray();
				for (JsonObject rec : records) {
					if (CampusServer.str(rec, "pointid").equals(CampusServer.str(p, "pointid"))
							&& CampusServer.str(rec, "normid").equals(CampusServer.str(n, "normid"))
							&& (day.isEmpty() || day.equals(CampusServer.str(rec, "date")))
							&& (checker.isEmpty() || checker.equals(CampusServer.str(rec, "usercode")))) {
						JsonObject item = new JsonObject();
						item.addProperty("questionid", CampusServer.str(rec, "questionuuid"));
						item.addProperty("checktime", rec.get("time").getAsLong());
						item.addProperty("checkusercode", CampusServer.str(rec, "usercode"));
						item.addProperty("checkusername", names(server, CampusServer.str(rec, "usercode")));
						item.addProperty("checkstatus", parse(CampusServer.str(rec, "status"), 0));
						item.addProperty("checkisout", isOut(p, rec));
						item.addProperty("checklongitude", CampusServer.str(rec, "mapx"));
						item.addProperty("checklatitude", CampusServer.str(rec, "mapy"));
						item.addProperty("checkmapname", CampusServer.str(rec, "mapname"));
						list.add(item);
					}
				}
				n.add("recordlist", list);
			}
			norms.add(n);
		}
		d.add("normlist", norms);
		return d;
	}

	/** Metres from a point within which a check counts as made there. */
	private static final int RANGE = 200;

	/** Where a check was made: 0 no position sent, 1 within RANGE of the point, 2 outside it. */
	private static int isOut(JsonObject point, JsonObject rec) {
		double x = parseDouble(CampusServer.str(rec, "mapx")), y = parseDouble(CampusServer.str(rec, "mapy"));
		double px = parseDouble(CampusServer.str(point, "longitude")), py = parseDouble(CampusServer.str(point, "latitude"));
		if (Double.isNaN(x) || Double.isNaN(y) || Double.isNaN(px) || Double.isNaN(py)) {
			return 0;
		}
		double dy = Math.toRadians(y - py) * 6371000;
		double dx = Math.toRadians(x - px) * 6371000 * Math.cos(Math.toRadians(py));
		return Math.hypot(dx, dy) <= RANGE ? 1 : 2;
	}

	/** A recorded problem as the app reads it. */
	private static JsonObject question(CampusServer server, JsonArray points, JsonObject q) {
		JsonObject out = new JsonObject();
		for (String k : new String[] {"uuid", "pointid", "normid", "picpath", "usercode", "content"}) {
			out.addProperty(k, CampusServer.str(q, k));
		}
		String normname = "";
		JsonObject p = byId(points, CampusServer.str(q, "pointid"));
		for (JsonElement e : p == null ? new JsonArray() : p.getAsJsonArray("normlist")) {
			if (CampusServer.str(e.getAsJsonObject(), "normid").equals(CampusServer.str(q, "normid"))) {
				normname = CampusServer.str(e.getAsJsonObject(), "normname");
			}
		}
		out.addProperty("normname", normname);
		out.addProperty("username", names(server, CampusServer.str(q, "usercode")));
		out.addProperty("checktimelong", q.get("checktimelong").getAsLong());
		out.addProperty("createtime", q.get("checktimelong").getAsLong());
		return out;
	}

	/** The names of a comma list of users. */
	private static String names(CampusServer server, String codes) {
		List<String> names = new ArrayList<>();
		for (String code : codes.split(",")) {
			JsonObject u = server.user(code);
			if (!code.isEmpty()) {
				names.add(u == null ? code : CampusServer.str(u, "username"));
			}
		}
		return String.join(",", names);
	}

	/** One page of a list, by the request's pageindex (from 1) and pagesize. */
	private static List<JsonObject> page(List<JsonObject> all, CampusServer.Req r) {
		int size = Math.max(1, parse(r.get("pagesize"), 10));
		int from = (Math.max(1, parse(r.get("pageindex"), 1)) - 1) * size;
		return all.subList(Math.min(all.size(), from), Math.min(all.size(), from + size));
	}

	private static String sortName(JsonObject seed, String id) {
		for (JsonElement e : seed.getAsJsonArray("sorts")) {
			if (CampusServer.str(e.getAsJsonObject(), "pointtypeid").equals(id)) {
				return CampusServer.str(e.getAsJsonObject(), "pointtypename");
			}
		}
		return "";
	}

	private static int parse(String text, int fallback) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static double parseDouble(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}
}
