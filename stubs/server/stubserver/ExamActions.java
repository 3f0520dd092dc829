// The campus business server stand-in's answers for one part of the app (see CampusServer): the special
// examinations (专项检查 / 学校自查). Examinations and their schools (tasks) start from the seed's "exam" key and
// are kept in memory: what the app creates is appended and listed back.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

final class ExamActions {

	private ExamActions() {
	}

	static void register(CampusServer server) {
		JsonObject seed = server.data.getAsJsonObject("exam");
		// deep copies, so that each server starts from the seed
		JsonArray exams = seed.getAsJsonArray("examinations").deepCopy();
		int[] next = {exams.size()};

		server.on("togetCheckManagelist.action", r -> withUser(server, r, u -> CampusServer.ok("list", seed.getAsJsonArray("templates"))));
		server.on("getSpecialExaminationType.action", r -> withUser(server, r, u -> CampusServer.ok("list", seed.getAsJsonArray("modes"))));

		server.on("getSpecialExaminationList.action", r -> withUser(server, r, u -> {
			String me = CampusServer.str(u, "usercode");
			boolean mine = "1".equals(r.get("type"));
			String year = r.get("searchyear");
			JsonArray all = new JsonArray();
			for (int i = exams.size() - 1; i >= 0; i--) {
				JsonObject e = exams.get(i).getAsJsonObject();
				if (mine && !me.equals(CampusServer.str(e, "createusercode"))
						&& !("," + CampusServer.str(e, "chargeusercode") + ",").contains("," + me + ",")) {
					continue;
				}
				if (!year.isEmpty() && !year.equals(yearOf(e.get("planstarttime").getAsLong()))) {
					continue;
				}
				JsonObject item = e.deepCopy();
				item.remove("schools");
				item.addProperty("totalschoolnum", e.getAsJsonArray("schools").size());
				item.addProperty("checkedschoolnum", checked(e));
				item.addProperty("selfcreate", me.equals(CampusServer.str(e, "createusercode")));
				all.add(item);
			}
			return CampusServer.ok("list", page(all, r.get("pageIndex"), r.get("pageSize")));
		}));

		server.on("createCheckManage.action", r -> withUser(server, r, u -> {
			JsonObject d = JsonParser.parseString(r.get("data")).getAsJsonObject();
			if (CampusServer.str(d, "name").isEmpty() || CampusServer.str(d, "checkid").isEmpty()) {
				return CampusServer.fail("参数不全");
			}
			JsonObject e = find(exams, CampusServer.str(d, "manageid"));
			if (e == null) {
				if (!CampusServer.str(d, "manageid").isEmpty()) {
					return CampusServer.fail("检查不存在");
				}
				e = new JsonObject();
				e.addProperty("manageid", "M" + (++next[0]));
				e.addProperty("createusercode", CampusServer.str(u, "usercode"));
				e.addProperty("createusername", CampusServer.str(u, "username"));
				e.addProperty("status", 0);
				e.addProperty("department", CampusServer.str(server.org(u), "orgname"));
				e.add("schools", new JsonArray());
				for (JsonElement s : d.getAsJsonArray("schoollist")) {
					String code = CampusServer.str(s.getAsJsonObject(), "schoolcode");
					JsonObject task = new JsonObject();
					task.addProperty("checkschoolid", e.get("manageid").getAsString() + "-" + code);
					task.addProperty("schoolcode", code);
					task.addProperty("schoolname", orgName(server, code));
					task.addProperty("finish", 0);
					e.getAsJsonArray("schools").add(task);
				}
				exams.add(e);
			}
			e.addProperty("managename", CampusServer.str(d, "name"));
			e.addProperty("checkid", CampusServer.str(d, "checkid"));
			e.addProperty("checkname", name(seed.getAsJsonArray("templates"), "id", CampusServer.str(d, "checkid")));
			e.addProperty("checktype", Integer.parseInt(CampusServer.str(d, "checktype")));
			e.addProperty("remark", CampusServer.str(d, "remark"));
			e.addProperty("planstarttime", millis(CampusServer.str(d, "starttime")));
			e.addProperty("planendtime", millis(CampusServer.str(d, "endtime")));
			String codes = CampusServer.str(d, "chargeusercode");
			StringBuilder names = new StringBuilder();
			for (String code : codes.split(",")) {
				JsonObject charge = server.user(code);
				names.append(names.length() == 0 ? "" : ",").append(charge == null ? code : CampusServer.str(charge, "username"));
			}
			e.addProperty("chargeusercode", codes);
			e.addProperty("chargeusername", names.toString());
			return CampusServer.ok(null, null);
		}));

		server.on("getSchoolCheckOfSchoolSelf.action", r -> withUser(server, r, u -> {
			String org = CampusServer.str(u, "orgid");
			JsonArray all = new JsonArray();
			for (int i = exams.size() - 1; i >= 0; i--) {
				JsonObject e = exams.get(i).getAsJsonObject();
				for (JsonElement s : e.getAsJsonArray("schools")) {
					JsonObject task = s.getAsJsonObject();
					if (!org.equals(CampusServer.str(task, "schoolcode"))) {
						continue;
					}
					JsonObject item = e.deepCopy();
					item.remove("schools");
					item.remove("manageid");
					item.addProperty("totalschoolnum", e.getAsJsonArray("schools").size());
					item.addProperty("checkedschoolnum", checked(e));
					for (String key : task.keySet()) {
						item.add(key, task.get(key));
					}
					all.add(item);
				}
			}
			return CampusServer.ok("list", page(all, r.get("pageIndex"), r.get("pageSize")));
		}));
	}

	private static Object withUser(CampusServer server, CampusServer.Req r, java.util.function.Function<JsonObject, Object> then) {
		JsonObject u = server.caller(r);
		return u == null ? CampusServer.fail("未登录") : then.apply(u);
	}

	private static JsonObject find(JsonArray exams, String manageid) {
		for (JsonElement e : exams) {
			if (CampusServer.str(e.getAsJsonObject(), "manageid").equals(manageid)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static int checked(JsonObject exam) {
		int n = 0;
		for (JsonElement s : exam.getAsJsonArray("schools")) {
			int finish = s.getAsJsonObject().get("finish").getAsInt();
			n += finish == 1 || finish == 4 ? 1 : 0;
		}
		return n;
	}

	private static String orgName(CampusServer server, String code) {
		for (JsonElement o : server.data.getAsJsonArray("orgs")) {
			if (CampusServer.str(o.getAsJsonObject(), "orgid").equals(code)) {
				return CampusServer.str(o.getAsJsonObject(), "orgname");
			}
		}
		return code;
	}

	private static String name(JsonArray list, String key, String value) {
		for (JsonElement e : list) {
			if (CampusServer.str(e.getAsJsonObject(), key).equals(value)) {
				return CampusServer.str(e.getAsJsonObject(), "name");
			}
		}
		return "";
	}

	private static JsonArray page(JsonArray all, String index, String size) {
		int pageIndex = index.isEmpty() ? 1 : Integer.parseInt(index);
		int pageSize = size.isEmpty() ? all.size() : Integer.parseInt(size);
		JsonArray out = new JsonArray();
		for (int i = (pageIndex - 1) * pageSize; i < all.size() && i < pageIndex * pageSize; i++) {
			out.add(all.get(i));
		}
		return out;
	}

	private static String yearOf(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return String.valueOf(c.get(Calendar.YEAR));
	}

	private static long millis(String day) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(day).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}
}
