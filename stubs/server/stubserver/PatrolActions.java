// The campus business server stand-in's answers for one part of the app (see CampusServer): daily inspection
// (points, check items, records) and hazards (risk reports, types), seeded from campus-seed.json "patrol".
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

final class PatrolActions {

	private PatrolActions() {
	}

	static void register(CampusServer server) {
		JsonObject seed = server.data.getAsJsonObject("patrol");
		JsonArray points = seed.getAsJsonArray("points");
		JsonArray risks = seed.getAsJsonArray("risks").deepCopy();
		List<JsonObject> records = new ArrayList<>();
		List<JsonObject> problems = new ArrayList<>();
		for (JsonElement e : seed.getAsJsonArray("problems")) {
			problems.add(e.getAsJsonObject());
		}

		// ---- daily inspection --------------------------------------------------------------------

		server.on("getPatrolHomePageData.action", r -> {
			JsonObject u = server.caller(r);
			if (u == null) {
				return CampusServer.fail("未登录");
			}
			int need = 0, complete = 0, abnormal = 0, mine = 0, all = 0, day = 0, week = 0, month = 0;
			for (JsonObject p : orgPoints(points, u)) {
				String state = state(p, records);
				if ("done".equals(state) || "abnormal".equals(state)) {
					complete++;
				} else {
					need++;
				}
				if ("abnormal".equals(state)) {
					abnormal++;
				}
				if (CampusServer.str(p, "checkusercode").equals(CampusServer.str(u, "usercode"))) {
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
			d.addProperty("deadchecknum", 0);
			d.addProperty("mypointnum", mine);
			d.addProperty("myallchecknum", all);
			d.addProperty("mydaychecknum", day);
			d.addProperty("myweekchecknum", week);
			d.addProperty("mymonthdchecknum", month);
			return CampusServer.ok("data", d);
		});

		server.on("getPatrolTaskByPoint.action", r -> {
			JsonObject u = server.caller(r);
			if (u == null) {
				return CampusServer.fail("未登录");
			}
			String checker = r.get("checkusercode");
			String wanted = r.get("statistictype");
			int need = 0, complete = 0, abnormal = 0;
			List<JsonObject> shown = new ArrayList<>();
			for (JsonObject p : orgPoints(points, u)) {
				if (!checker.isEmpty() && !checker.equals(CampusServer.str(p, "checkusercode"))) {
					continue;
				}
				String state = state(p, records);
				boolean done = !"pending".equals(state);
				need += done ? 0 : 1;
				complete += done ? 1 : 0;
				abnormal += "abnormal".equals(state) ? 1 : 0;
				if (("1".equals(wanted) && !done) || ("2".equals(wanted) && done)
						|| ("3".equals(wanted) && "abnormal".equals(state))) {
					shown.add(p);
				}
			}
			int size = Math.max(1, parse(r.get("pagesize"), 10));
			int from = (Math.max(1, parse(r.get("pageindex"), 1)) - 1) * size;
			JsonArray groups = new JsonArray();
			for (int i = from; i < Math.min(shown.size(), from + size); i++) {
				JsonObject p = shown.get(i);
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
				String state = state(p, records);
				JsonObject row = new JsonObject();
				for (String key : new String[] {"pointname", "pointid", "pointpic", "tdcode", "checkusername",
						"checkusercode"}) {
					row.addProperty(key, CampusServer.str(p, key));
				}
				row.addProperty("handreport", p.get("handreport").getAsInt());
				row.addProperty("needcheck", "pending".equals(state) ? 1 : 2);
				row.addProperty("abnormal", "abnormal".equals(state) ? abnormalNames(p, records) : "");
				row.addProperty("currentstatus", 1);
				row.addProperty("deadchecknum", 0);
				group.getAsJsonArray("pointlist").add(row);
			}
			JsonObject d = new JsonObject();
			d.addProperty("needchecknum", need);
			d.addProperty("completechecknum", complete);
			d.addProperty("abnormalnum", abnormal);
			d.add("list", groups);
			return CampusServer.ok("data", d);
		});

		server.on("getSafetyPointNewly.action", r -> {
			JsonObject u = server.caller(r);
			if (u == null) {
				return CampusServer.fail("未登录");
			}
			String key = "2".equals(r.get("type")) ? "nfccode" : "tdcode";
			JsonObject p = null;
			for (JsonObject each : orgPoints(points, u)) {
				if (!r.get("code").isEmpty() && r.get("code").equals(CampusServer.str(each, key))) {
					p = each;
				}
			}
			if (p == null) {
				JsonObject answer = CampusServer.fail("该巡检牌未绑定巡检点");
				answer.addProperty("errtype", "3");
				return answer;
			}
			JsonObject d = new JsonObject();
			for (String k : new String[] {"pointid", "pointname", "pointpic", "patrolusercode", "patrolusername",
					"checkusercode", "checkusername", "pointtypeid"}) {
				d.addProperty(k, CampusServer.str(p, k));
			}
			d.addProperty("pointcurrentstatus", "abnormal".equals(state(p, records)) ? 1 : 0);
			d.addProperty("mustphoto", p.get("mustphoto").getAsInt());
			d.addProperty("setpower", 1);
			JsonArray norms = new JsonArray();
			for (JsonElement e : p.getAsJsonArray("normlist")) {
				JsonObject n = e.getAsJsonObject().deepCopy();
				JsonObject last = lastRecord(p, CampusServer.str(n, "normid"), records);
				n.addProperty("shouldusercode", CampusServer.str(p, "checkusercode"));
				n.addProperty("shouldusername", CampusServer.str(p, "checkusername"));
				n.addProperty("curcheckednum", last == null ? 0 : 1);
				n.addProperty("completestatus", last == null ? 1 : 2);
				n.addProperty("currentstatus", 0);
				n.addProperty("lastcheckstatus", last == null ? 0 : parse(CampusServer.str(last, "status"), 0));
				n.addProperty("lastchecktime", last == null ? 0 : last.get("time").getAsLong());
				n.addProperty("lastquestionid", last == null ? "" : CampusServer.str(last, "questionuuid"));
				n.addProperty("lastcheckusercode", last == null ? "" : CampusServer.str(last, "usercode"));
				norms.add(n);
			}
			d.add("normlist", norms);
			JsonObject answer = CampusServer.ok("data", d);
			answer.addProperty("errtype", "0");
			return answer;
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
				rec.addProperty("date", LocalDate.now(ZoneId.systemDefault()).toString());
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
			problems.removeIf(old -> uuid.equals(CampusServer.str(old, "uuid")));
			problems.add(q);
			JsonObject answer = CampusServer.obj("ret", "true");
			answer.addProperty("uuid", uuid);
			return answer;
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
			risk.addProperty("contenturl", "");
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
			String org = r.get("schoolcode").isEmpty() ? CampusServer.str(u, "orgid") : r.get("schoolcode");
			JsonArray chart = new JsonArray();
			for (String state : new String[] {"待处理", "处理中", "已处理"}) {
				int num = 0;
				for (JsonElement e : risks) {
					JsonObject risk = e.getAsJsonObject();
					num += org.equals(CampusServer.str(risk, "orgid")) && state.equals(CampusServer.str(risk, "status")) ? 1 : 0;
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
					num += org.equals(CampusServer.str(risk, "orgid")) && code.equals(CampusServer.str(risk, "type")) ? 1 : 0;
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

	/** One page of hazards: "all" of the school (by state), those the caller reported, or those it handles. */
	private static Object riskPage(CampusServer server, CampusServer.Req r, JsonArray risks, String which) {
		JsonObject u = server.caller(r);
		if (u == null) {
			return CampusServer.fail("未登录");
		}
		String org = r.get("schoolcode").isEmpty() ? CampusServer.str(u, "orgid") : r.get("schoolcode");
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
				keep = org.equals(CampusServer.str(risk, "orgid"))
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

	/** Today's state of a point: "pending" until every item has a record today, then "done" or "abnormal". */
	private static String state(JsonObject point, List<JsonObject> records) {
		boolean abnormal = false;
		for (JsonElement e : point.getAsJsonArray("normlist")) {
			JsonObject last = lastRecord(point, CampusServer.str(e.getAsJsonObject(), "normid"), records);
			if (last == null) {
				return "pending";
			}
			abnormal |= !"0".equals(CampusServer.str(last, "status"));
		}
		return abnormal ? "abnormal" : "done";
	}

	private static JsonObject lastRecord(JsonObject point, String normid, List<JsonObject> records) {
		String today = LocalDate.now(ZoneId.systemDefault()).toString();
		JsonObject last = null;
		for (JsonObject rec : records) {
			if (CampusServer.str(rec, "pointid").equals(CampusServer.str(point, "pointid"))
					&& CampusServer.str(rec, "normid").equals(normid) && today.equals(CampusServer.str(rec, "date"))) {
				last = rec;
			}
		}
		return last;
	}

	private static String abnormalNames(JsonObject point, List<JsonObject> records) {
		List<String> names = new ArrayList<>();
		for (JsonElement e : point.getAsJsonArray("normlist")) {
			JsonObject n = e.getAsJsonObject();
			JsonObject last = lastRecord(point, CampusServer.str(n, "normid"), records);
			if (last != null && !"0".equals(CampusServer.str(last, "status"))) {
				names.add(CampusServer.str(n, "normname"));
			}
		}
		return String.join(",", names);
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
}
