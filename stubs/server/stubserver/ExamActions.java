// The campus business server stand-in's answers for one part of the app (see CampusServer): the special
// examinations (专项检查 / 学校自查). Examinations and their schools (tasks) start from the seed's "exam" key and
// are kept in memory: what the app creates is appended and listed back. Each task takes its own copy of the check
// template's categories and items when it is first checked, and keeps the scores, problems, members, assignments
// and notes the app sends; the organisation tree (schools under their bureau) comes from the seed's "orgs".
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

final class ExamActions {

	private final CampusServer server;
	private final JsonObject seed;
	private final JsonArray exams;
	/** Problems recorded against a task's item (saveSafetyProblem with the task as point), all fields kept. */
	private final List<JsonObject> questions = new ArrayList<>();
	private int next;

	private ExamActions(CampusServer server) {
		this.server = server;
		this.seed = server.data.getAsJsonObject("exam");
		// deep copies, so that each server starts from the seed
		this.exams = seed.getAsJsonArray("examinations").deepCopy();
		this.next = exams.size();
	}

	static void register(CampusServer server) {
		new ExamActions(server).register();
	}

	private void register() {
		on("togetCheckManagelist.action", (r, u) -> CampusServer.ok("list", plain(seed.getAsJsonArray("templates"), "id", "name")));
		on("getSpecialExaminationType.action", (r, u) -> CampusServer.ok("list", seed.getAsJsonArray("modes")));
		on("getSpecialExaminationList.action", this::examList);
		on("createCheckManage.action", this::createExam);
		on("togetCheckManageById.action", (r, u) -> {
			JsonObject e = find(r.get("manageid"));
			return e == null ? CampusServer.fail("检查不存在") : CampusServer.ok("data", examItem(e, u));
		});
		on("getSchoolCheckOfSchoolSelf.action", this::schoolSelfList);
		on("getSpecialExaminationItem.action", (r, u) -> taskList(r, u, false));
		on("getSpecialExaminationGroupItem.action", (r, u) -> taskList(r, u, true));
		on("getSafetyCheckInfo.action", this::templateContent);

		// organisations and schools
		on("togetCheckSchoolList.action", this::orgChildren);
		on("togetSearchSchoolList.action", this::searchSchools);
		on("toAddOrEditSchoolByPhone.action", this::createSchool);
		on("addMoreCheckschoolToManage.action", this::addSchools);
		on("editCheckSchoolInfo.action", (r, u) -> {
			for (JsonObject t : tasks()) {
				if (CampusServer.str(t, "schoolcode").equals(r.get("schoolcode"))) {
					t.addProperty("schoolname", r.get("schoolname"));
				}
			}
			return CampusServer.ok(null, null);
		});
		on("deleteCheckschool.action", (r, u) -> {
			for (JsonElement e : exams) {
				JsonArray schools = e.getAsJsonObject().getAsJsonArray("schools");
				for (int i = 0; i < schools.size(); i++) {
					if (CampusServer.str(schools.get(i).getAsJsonObject(), "checkschoolid").equals(r.get("checkschoolid"))) {
						schools.remove(i);
						return CampusServer.ok(null, null);
					}
				}
			}
			return CampusServer.fail("检查对象不存在");
		});

		// members and assignment
		on("searchCheckUser.action", this::searchUsers);
		on("editCheckSchoolCheckUser.action", this::editMembers);
		onAssign("getCheckUserOfCheckschool.action", (r, u, ts, group) -> {
			JsonArray codes = new JsonArray();
			for (JsonObject t : ts) {
				codes.addAll(codes(t, "checkpersoncode"));
			}
			if (group != null) {
				// a group's people are its schools' checkers and its leader
				codes.addAll(codes(group, "groupchargeusercode"));
			}
			return CampusServer.ok("data", people(distinct(codes)));
		});
		onTask("getCheckSchoolInformation.action", (r, u, t) -> {
			JsonObject d = new JsonObject();
			d.addProperty("assignstatus", assignStatus(t));
			d.addProperty("finish", t.get("finish").getAsInt());
			d.addProperty("getscore", score(t));
			d.add("checkuserlist", people(codes(t, "checkpersoncode")));
			return CampusServer.ok("data", d);
		});
		onAssign("getAssignTaskSortList.action", (r, u, ts, group) -> {
			// each category once (by its id, in the order the schools hold them): not checked only where every
			// school of the group leaves it out, begun where one has checked an item, and the people it is
			// assigned to in any of them
			Map<String, JsonObject> byId = new LinkedHashMap<>();
			for (JsonObject t : ts) {
				for (JsonObject s : sorts(t)) {
					JsonObject item = byId.get(CampusServer.str(s, "sortid"));
					if (item == null) {
						item = new JsonObject();
						item.addProperty("sortid", CampusServer.str(s, "sortid"));
						item.addProperty("sortname", CampusServer.str(s, "sortname"));
						item.addProperty("sortnocheck", 1);
						item.addProperty("ischecked", 0);
						item.add("userlist", new JsonArray());
						byId.put(CampusServer.str(s, "sortid"), item);
					}
					boolean open = s.get("nocheck").getAsInt() == 0;
					if (open) {
						item.addProperty("sortnocheck", 0);
					}
					if (open && checkedCount(t, s, false) > 0) {
						item.addProperty("ischecked", 1);
					}
					item.getAsJsonArray("userlist").addAll(s.getAsJsonArray("users"));
				}
			}
			JsonArray list = new JsonArray();
			for (JsonObject item : byId.values()) {
				JsonArray users = new JsonArray();
				for (JsonElement p : people(distinct(item.getAsJsonArray("userlist")))) {
					users.add(pick(p.getAsJsonObject(), "usercode", "username"));
				}
				item.add("userlist", users);
				list.add(item);
			}
			return CampusServer.ok("data", list);
		});
		onAssign("saveOrUpdateAssignTask.action", (r, u, ts, group) -> {
			List<String> ids = split(r.get("sortid"));
			for (JsonObject t : ts) {
				for (JsonObject s : sorts(t)) {
					if (ids.contains(CampusServer.str(s, "sortid"))) {
						s.add("users", array(split(r.get("sortassignuser"))));
					}
				}
			}
			return CampusServer.ok(null, null);
		});
		onTask("saveOrUpdateNoCheckAssign.action", (r, u, t) -> {
			List<String> check = split(r.get("tochecksortid"));
			List<String> uncheck = split(r.get("tounchecksortid"));
			for (JsonObject s : sorts(t)) {
				String id = CampusServer.str(s, "sortid");
				if (check.contains(id) || uncheck.contains(id)) {
					s.addProperty("nocheck", uncheck.contains(id) ? 1 : 0);
					for (JsonElement c : s.getAsJsonArray("contentlist")) {
						String contentid = CampusServer.str(c.getAsJsonObject(), "contentid");
						JsonObject res = results(t).getAsJsonObject(contentid);
						if (uncheck.contains(id)) {
							results(t).add(contentid, result(u, "", 1, ""));
						} else if (res != null && res.get("checkscoretype").getAsInt() == 1) {
							results(t).remove(contentid);
						}
					}
				}
			}
			updateFinish(t);
			return CampusServer.ok(null, null);
		});

		// categories and scoring
		onTask("getCheckSortList.action", this::sortList);
		onTask("getSafetyCheckSchoolItem.action", (r, u, t) -> CampusServer.ok("data", items(t, u, r.get("sortid"), false)));
		onTask("getSpotModifyCheckContent.action", (r, u, t) -> CampusServer.ok("data", items(t, u, r.get("sortid"), true)));
		on("createCheckManageResult.action", this::saveResult);
		on("saveOrUpdateSortSelect.action", (r, u) -> {
			JsonObject d = JsonParser.parseString(r.get("data")).getAsJsonObject();
			JsonObject t = task(CampusServer.str(d, "checkschoolid"));
			if (t == null || !CampusServer.str(examOf(t), "manageid").equals(CampusServer.str(d, "manageid"))
					|| !CampusServer.str(t, "schoolcode").equals(CampusServer.str(d, "schoolcode"))) {
				return CampusServer.fail("检查对象不存在");
			}
			for (JsonElement e : d.getAsJsonArray("sortlist")) {
				JsonObject s = sort(t, CampusServer.str(e.getAsJsonObject(), "sortid"));
				if (s != null) {
					s.addProperty("checkstatus", CampusServer.str(e.getAsJsonObject(), "checkstatus"));
				}
			}
			return CampusServer.ok(null, null);
		});
		onTask("saveCheckSortByCopy.action", (r, u, t) -> {
			for (String id : split(r.get("sortid"))) {
				JsonObject s = sort(t, id);
				if (s != null) {
					JsonObject copy = s.deepCopy();
					String suffix = "-" + (++next);
					copy.addProperty("sortid", id + suffix);
					copy.addProperty("sortname", CampusServer.str(s, "sortname") + r.get("postfix"));
					copy.addProperty("copy", true);
					copy.add("users", new JsonArray());
					for (JsonElement c : copy.getAsJsonArray("contentlist")) {
						c.getAsJsonObject().addProperty("contentid", CampusServer.str(c.getAsJsonObject(), "contentid") + suffix);
					}
					t.getAsJsonArray("sorts").add(copy);
				}
			}
			return CampusServer.ok(null, null);
		});
		onTask("updateCheckSortNameByPhone.action", (r, u, t) -> {
			JsonObject s = sort(t, r.get("checksort.id"));
			if (s == null || r.get("checksort.name").isEmpty()) {
				return CampusServer.fail("分类不存在");
			}
			s.addProperty("sortname", r.get("checksort.name"));
			return CampusServer.ok(null, null);
		});
		on("deleteCheckSortByPhone.action", (r, u) -> {
			for (JsonObject t : tasks()) {
				JsonObject s = t.has("sorts") ? sort(t, r.get("sortid")) : null;
				if (s != null && s.has("copy")) {
					t.getAsJsonArray("sorts").remove(s);
					for (JsonElement c : s.getAsJsonArray("contentlist")) {
						results(t).remove(CampusServer.str(c.getAsJsonObject(), "contentid"));
					}
					return CampusServer.ok(null, null);
				}
			}
			return CampusServer.fail("只能删除复制的分类");
		});

		// problems found on an item: the app records them through the shared saveSafetyProblem
		Function<CampusServer.Req, Object> saveProblem = server.handler("saveSafetyProblem.action");
		server.on("saveSafetyProblem.action", r -> {
			Object answer = saveProblem.apply(r);
			JsonObject t = task(r.get("question.pointid"));
			JsonObject u = server.caller(r);
			if (t != null && u != null && answer instanceof JsonObject && ((JsonObject) answer).has("uuid")) {
				JsonObject q = new JsonObject();
				for (String key : r.params.keySet()) {
					if (key.startsWith("question.")) {
						q.addProperty(key.substring(9), r.get(key));
					}
				}
				q.addProperty("uuid", CampusServer.str((JsonObject) answer, "uuid"));
				q.addProperty("usercode", CampusServer.str(u, "usercode"));
				q.addProperty("username", CampusServer.str(u, "username"));
				q.addProperty("createtime", System.currentTimeMillis());
				questions.removeIf(old -> CampusServer.str(old, "uuid").equals(CampusServer.str(q, "uuid")));
				questions.add(q);
				results(t).add(r.get("question.normid"), result(u, r.get("question.getscore"), 0, ""));
				relink(t, r.get("question.normid"));
				updateFinish(t);
			}
			return answer;
		});
		on("deleteQuestionOfSelf.action", (r, u) -> {
			for (JsonObject q : questions) {
				if (CampusServer.str(q, "uuid").equals(r.get("questionid"))) {
					questions.remove(q);
					JsonObject t = task(CampusServer.str(q, "pointid"));
					results(t).add(CampusServer.str(q, "normid"), result(u, r.get("getscore"), 0, ""));
					relink(t, CampusServer.str(q, "normid"));
					return CampusServer.ok(null, null);
				}
			}
			return CampusServer.fail("问题不存在");
		});
		on("getSafetyProblem.action", (r, u) -> {
			for (JsonObject q : questions) {
				if (CampusServer.str(q, "uuid").equals(r.get("question.uuid"))) {
					JsonObject d = pick(q, "uuid", "pointid", "normid", "status", "risksstatus", "picpath", "filepath",
							"datalength", "content", "videopath", "videopicpath", "opinion", "problemid", "score");
					d.addProperty("limitdate", millis(CampusServer.str(q, "limitdate")));
					return CampusServer.ok("data", d);
				}
			}
			return CampusServer.fail("问题不存在");
		});
		onTask("getOptionalAndRecordProblemList.action", (r, u, t) -> {
			JsonArray optional = new JsonArray();
			JsonArray record = new JsonArray();
			JsonObject item = content(t, r.get("contentid"));
			for (JsonElement o : item == null ? new JsonArray() : item.getAsJsonArray("optionallist")) {
				JsonObject row = pick(o.getAsJsonObject(), "uuid", "content", "score");
				JsonObject q = null;
				for (JsonObject each : problems(t, r.get("contentid"))) {
					q = CampusServer.str(each, "problemid").equals(CampusServer.str(row, "uuid")) ? each : q;
				}
				row.addProperty("checkstatus", q == null ? 0 : 1);
				row.addProperty("questionid", q == null ? "" : CampusServer.str(q, "uuid"));
				row.add("usercode", q == null ? null : q.get("usercode"));
				row.add("username", q == null ? null : q.get("username"));
				row.add("createtime", q == null ? null : q.get("createtime"));
				optional.add(row);
			}
			for (JsonObject q : problems(t, r.get("contentid"))) {
				if (CampusServer.str(q, "problemid").isEmpty()) {
					JsonObject row = pick(q, "content", "usercode", "username", "createtime");
					row.addProperty("uuid", "");
					row.addProperty("questionid", CampusServer.str(q, "uuid"));
					row.addProperty("score", number(CampusServer.str(q, "score")));
					row.addProperty("checkstatus", 1);
					record.add(row);
				}
			}
			JsonObject d = new JsonObject();
			d.add("optionallist", optional);
			d.add("recordlist", record);
			return CampusServer.ok("data", d);
		});
		on("getOptionalProblemList.action", (r, u) -> {
			for (JsonObject t : templateSorts()) {
				for (JsonElement c : t.getAsJsonArray("contentlist")) {
					if (CampusServer.str(c.getAsJsonObject(), "contentid").equals(r.get("contentid"))) {
						return CampusServer.ok("list", plain(c.getAsJsonObject().getAsJsonArray("optionallist"), "uuid", "content"));
					}
				}
			}
			return CampusServer.ok("list", new JsonArray());
		});

		// check notes
		onTask("getCheckRemarkList.action", (r, u, t) -> CampusServer.ok("data", remarks(t)));
		on("saveOrUpdateCheckRemark.action", (r, u) -> {
			JsonObject t = task(r.get("remark.checkschoolid"));
			if (t == null || r.get("remark.content").isEmpty()) {
				return CampusServer.fail(t == null ? "检查对象不存在" : "请输入备注信息");
			}
			JsonObject note = null;
			for (JsonElement e : remarks(t)) {
				note = CampusServer.str(e.getAsJsonObject(), "id").equals(r.get("remark.id")) ? e.getAsJsonObject() : note;
			}
			if (note == null) {
				note = new JsonObject();
				note.addProperty("id", "R" + (++next));
				note.addProperty("usercode", CampusServer.str(u, "usercode"));
				note.addProperty("username", CampusServer.str(u, "username"));
				note.addProperty("createtime", System.currentTimeMillis());
				remarks(t).add(note);
			}
			note.addProperty("content", r.get("remark.content"));
			note.addProperty("picpath", r.get("remark.picpath"));
			return CampusServer.ok(null, null);
		});
		on("deleteCheckRemark.action", (r, u) -> {
			for (JsonObject t : tasks()) {
				JsonArray notes = remarks(t);
				for (int i = 0; i < notes.size(); i++) {
					if (CampusServer.str(notes.get(i).getAsJsonObject(), "id").equals(r.get("remark.id"))) {
						notes.remove(i);
						return CampusServer.ok(null, null);
					}
				}
			}
			return CampusServer.fail("备注不存在");
		});

		// result and statistics pages (WebView)
		server.on("phontCheckMidResultPage.action", r -> {
			JsonObject t = task(r.get("checkschoolid"));
			return t == null ? page("检查结果", "暂无检查结果") : page(CampusServer.str(t, "schoolname") + " 检查结果",
					"得分：" + trim(score(t)) + "/" + CampusServer.str(t, "totalscore"));
		});
		server.on("phontCheckResultPage.action", r -> {
			JsonObject e = find(r.get("manageid"));
			StringBuilder rows = new StringBuilder();
			for (JsonElement s : e == null ? new JsonArray() : e.getAsJsonArray("schools")) {
				JsonObject t = s.getAsJsonObject();
				rows.append("<p>").append(CampusServer.str(t, "schoolname")).append("：")
						.append(t.get("finish").getAsInt() == 4 ? trim(score(t)) : "未完成").append("</p>");
			}
			return page("统计结果", rows.toString());
		});
		server.on("getGroupListOfManage.action", r -> {
			// each group with its leader and its schools' state, as the examination holds them
			JsonObject e = find(r.get("manageid"));
			StringBuilder rows = new StringBuilder();
			for (JsonElement g : e == null || !e.has("groups") ? new JsonArray() : e.getAsJsonArray("groups")) {
				JsonObject group = g.getAsJsonObject();
				List<JsonObject> schools = groupTasks(e, CampusServer.str(group, "groupid"));
				int done = 0;
				StringBuilder list = new StringBuilder();
				for (JsonObject t : schools) {
					boolean submitted = t.get("finish").getAsInt() == 4;
					done += submitted ? 1 : 0;
					list.append("<p>").append(CampusServer.str(t, "schoolname")).append("：")
							.append(submitted ? trim(score(t)) : "未完成").append("</p>");
				}
				rows.append("<h4>").append(CampusServer.str(group, "groupname")).append("</h4><p>带队领导：")
						.append(CampusServer.str(group, "groupchargeusername")).append("，已检查").append(done).append("/")
						.append(schools.size()).append("所</p>").append(list);
			}
			return page("分组情况", rows.length() == 0 ? "暂无分组" : rows.toString());
		});
	}

	// ---- examinations ----------------------------------------------------------------------------

	private Object examList(CampusServer.Req r, JsonObject u) {
		String me = CampusServer.str(u, "usercode");
		boolean mine = "1".equals(r.get("type"));
		String year = r.get("searchyear");
		JsonArray all = new JsonArray();
		for (JsonObject e : newestFirst()) {
			if (mine && !me.equals(CampusServer.str(e, "createusercode"))
					&& !split(CampusServer.str(e, "chargeusercode")).contains(me)) {
				continue;
			}
			if (!year.isEmpty() && !year.equals(yearOf(e.get("planstarttime").getAsLong()))) {
				continue;
			}
			all.add(examItem(e, u));
		}
		return CampusServer.ok("list", page(all, r.get("pageIndex"), r.get("pageSize")));
	}

	private JsonObject examItem(JsonObject e, JsonObject u) {
		JsonObject item = e.deepCopy();
		item.remove("schools");
		item.remove("groups");
		item.addProperty("groupnum", e.has("groups") ? e.getAsJsonArray("groups").size() : 0);
		item.addProperty("totalschoolnum", e.getAsJsonArray("schools").size());
		item.addProperty("checkedschoolnum", checked(e));
		item.addProperty("selfcreate", CampusServer.str(u, "usercode").equals(CampusServer.str(e, "createusercode")));
		item.addProperty("checktypename", name(seed.getAsJsonArray("modes"), "code", CampusServer.str(e, "checktype")));
		return item;
	}

	private Object createExam(CampusServer.Req r, JsonObject u) {
		JsonObject d = JsonParser.parseString(r.get("data")).getAsJsonObject();
		if (CampusServer.str(d, "name").isEmpty() || CampusServer.str(d, "checkid").isEmpty()) {
			return CampusServer.fail("参数不全");
		}
		JsonObject e = find(CampusServer.str(d, "manageid"));
		if (e == null) {
			if (!CampusServer.str(d, "manageid").isEmpty()) {
				return CampusServer.fail("检查不存在");
			}
			e = new JsonObject();
			e.addProperty("manageid", "M" + (++next));
			e.addProperty("createusercode", CampusServer.str(u, "usercode"));
			e.addProperty("createusername", CampusServer.str(u, "username"));
			e.addProperty("status", 0);
			e.addProperty("auditauthority", "1");
			JsonObject org = server.org(u);
			String bureau = CampusServer.str(org, "parentid").isEmpty() ? CampusServer.str(org, "orgid") : CampusServer.str(org, "parentid");
			e.addProperty("departmentcode", bureau);
			e.addProperty("department", orgName(bureau));
			e.addProperty("orgtype", "3");
			e.addProperty("checkpersoneduname", orgName(bureau));
			e.addProperty("checkpersonschoolname", CampusServer.str(org, "orgname"));
			e.add("schools", new JsonArray());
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
		for (String code : split(codes)) {
			JsonObject charge = server.user(code);
			names.append(names.length() == 0 ? "" : ",").append(charge == null ? code : CampusServer.str(charge, "username"));
		}
		e.addProperty("chargeusercode", codes);
		e.addProperty("chargeusername", names.toString());
		for (JsonElement s : d.getAsJsonArray("schoollist")) {
			addTask(e, CampusServer.str(s.getAsJsonObject(), "schoolcode"));
		}
		return CampusServer.ok(null, null);
	}

	/** Adds a school to the examination; false if it is in it already. */
	private boolean addTask(JsonObject e, String code) {
		String id = CampusServer.str(e, "manageid") + "-" + code;
		for (JsonElement s : e.getAsJsonArray("schools")) {
			if (CampusServer.str(s.getAsJsonObject(), "checkschoolid").equals(id)) {
				return false;
			}
		}
		JsonObject task = new JsonObject();
		task.addProperty("checkschoolid", id);
		task.addProperty("schoolcode", code);
		task.addProperty("schoolname", orgName(code));
		task.addProperty("finish", 0);
		task.addProperty("checkperson", "");
		task.addProperty("checkpersoncode", "");
		task.addProperty("score", 0);
		double total = 0;
		double pass = 0;
		for (JsonObject s : templateSorts(CampusServer.str(e, "checkid"))) {
			for (JsonElement c : s.getAsJsonArray("contentlist")) {
				total += c.getAsJsonObject().get("score").getAsDouble();
				pass += c.getAsJsonObject().get("passscore").getAsDouble();
			}
		}
		task.addProperty("totalscore", total);
		task.addProperty("passscore", pass);
		task.addProperty("schooleduname", orgName(parentOf(code)));
		e.getAsJsonArray("schools").add(task);
		return true;
	}

	private Object schoolSelfList(CampusServer.Req r, JsonObject u) {
		String org = CampusServer.str(u, "orgid");
		JsonArray all = new JsonArray();
		for (JsonObject e : newestFirst()) {
			for (JsonElement s : e.getAsJsonArray("schools")) {
				if (org.equals(CampusServer.str(s.getAsJsonObject(), "schoolcode"))) {
					all.add(taskItem(e, s.getAsJsonObject(), u));
				}
			}
		}
		return CampusServer.ok("list", page(all, r.get("pageIndex"), r.get("pageSize")));
	}

	/** A task as the lists show it: the examination's fields, then the task's own. */
	private JsonObject taskItem(JsonObject e, JsonObject t, JsonObject u) {
		JsonObject item = examItem(e, u);
		for (String key : t.keySet()) {
			if (!key.equals("sorts") && !key.equals("results") && !key.equals("remarks")) {
				item.add(key, t.get(key));
			}
		}
		item.addProperty("score", score(t));
		item.addProperty("auditauthority", audit(e, u));
		JsonObject group = group(e, CampusServer.str(t, "groupid"));
		if (group != null) {
			// a grouped school is led by its group's leader (带队领导), not the examination's person in charge
			item.addProperty("chargeusername", CampusServer.str(group, "groupchargeusername"));
		}
		return item;
	}

	private Object taskList(CampusServer.Req r, JsonObject u, boolean grouped) {
		JsonObject e = find(r.get("manageid"));
		if (e == null) {
			return CampusServer.fail("检查不存在");
		}
		JsonArray list = new JsonArray();
		for (JsonElement s : e.getAsJsonArray("schools")) {
			list.add(taskItem(e, s.getAsJsonObject(), u));
		}
		JsonObject answer = CampusServer.ok("list", list);
		if (grouped) {
			// the examination's groups, each with its schools
			JsonArray groups = new JsonArray();
			for (JsonElement g : e.has("groups") ? e.getAsJsonArray("groups") : new JsonArray()) {
				JsonObject group = g.getAsJsonObject().deepCopy();
				JsonArray schools = new JsonArray();
				int done = 0;
				for (JsonObject t : groupTasks(e, CampusServer.str(group, "groupid"))) {
					schools.add(taskItem(e, t, u));
					done += t.get("finish").getAsInt() == 4 ? 1 : 0;
				}
				group.addProperty("groupschooltotalnum", schools.size());
				group.addProperty("groupschoolchecknum", done);
				group.add("groupschoollist", schools);
				groups.add(group);
			}
			answer.add("list", groups);
		}
		// the sub-bureaus' own examinations (none kept here)
		answer.add("edulist", new JsonArray());
		return answer;
	}

	private Object templateContent(CampusServer.Req r, JsonObject u) {
		List<String> chosen = split(r.get("sortid"));
		JsonArray list = new JsonArray();
		for (JsonObject s : templateSorts(r.get("checkid"))) {
			JsonObject sort = pick(s, "sortid", "sortname");
			sort.addProperty("checkstatus", chosen.isEmpty() || chosen.contains(CampusServer.str(s, "sortid")) ? "1" : "0");
			JsonArray contents = new JsonArray();
			for (JsonElement c : s.getAsJsonArray("contentlist")) {
				contents.add(pick(c.getAsJsonObject(), "contentid", "content", "score", "standard"));
			}
			sort.add("contentlist", contents);
			list.add(sort);
		}
		JsonObject d = new JsonObject();
		d.addProperty("educheckname", name(seed.getAsJsonArray("templates"), "id", r.get("checkid")));
		d.add("sortlist", list);
		return CampusServer.ok("data", d);
	}

	// ---- organisations -----------------------------------------------------------------------------

	private Object orgChildren(CampusServer.Req r, JsonObject u) {
		JsonArray list = new JsonArray();
		for (JsonObject o : orgs()) {
			if (CampusServer.str(o, "parentid").equals(r.get("user.orgid"))) {
				list.add(orgItem(o));
			}
		}
		return CampusServer.ok("list", list);
	}

	/** An organisation as the pickers read it: type "3" is a bureau (it has organisations below), leaf whether bureaus are below it. */
	private JsonObject orgItem(JsonObject o) {
		String code = CampusServer.str(o, "orgid");
		boolean bureau = false;
		boolean subBureau = false;
		for (JsonObject child : orgs()) {
			if (CampusServer.str(child, "parentid").equals(code)) {
				bureau = true;
				for (JsonObject grandChild : orgs()) {
					subBureau |= CampusServer.str(grandChild, "parentid").equals(CampusServer.str(child, "orgid"));
				}
			}
		}
		JsonObject item = new JsonObject();
		item.addProperty("name", CampusServer.str(o, "orgname"));
		item.addProperty("code", code);
		item.addProperty("type", bureau || CampusServer.str(o, "parentid").isEmpty() ? "3" : "1");
		item.addProperty("leaf", subBureau);
		item.addProperty("eduname", orgName(CampusServer.str(o, "parentid")));
		return item;
	}

	private Object searchSchools(CampusServer.Req r, JsonObject u) {
		JsonArray all = new JsonArray();
		for (JsonObject o : orgs()) {
			String code = CampusServer.str(o, "orgid");
			if (!code.equals(r.get("user.orgid")) && under(code, r.get("user.orgid"))
					&& CampusServer.str(o, "orgname").contains(r.get("searchname"))) {
				all.add(orgItem(o));
			}
		}
		return CampusServer.ok("list", page(all, r.get("pageindex"), r.get("pagesize")));
	}

	private Object createSchool(CampusServer.Req r, JsonObject u) {
		String name = r.get("school.name");
		if (name.isEmpty() || r.get("school.parentcode").isEmpty()) {
			return CampusServer.fail("请填写学校名称");
		}
		for (JsonObject o : orgs()) {
			if (CampusServer.str(o, "orgname").equals(name)) {
				return CampusServer.fail("学校已存在");
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("orgid", r.get("school.parentcode") + String.format("%03d", ++next));
		o.addProperty("orgname", name);
		o.addProperty("parentid", r.get("school.parentcode"));
		o.addProperty("person", r.get("school.person"));
		o.addProperty("phone", r.get("school.phone"));
		server.data.getAsJsonArray("orgs").add(o);
		JsonObject answer = CampusServer.ok(null, null);
		answer.addProperty("schoolcode", CampusServer.str(o, "orgid"));
		return answer;
	}

	private Object addSchools(CampusServer.Req r, JsonObject u) {
		JsonObject d = JsonParser.parseString(r.get("data")).getAsJsonObject();
		JsonObject e = find(CampusServer.str(d, "manageid"));
		if (e == null) {
			return CampusServer.fail("检查不存在");
		}
		StringBuilder present = new StringBuilder();
		JsonArray tasks = e.getAsJsonArray("schools");
		for (JsonElement s : d.getAsJsonArray("schoollist")) {
			String code = CampusServer.str(s.getAsJsonObject(), "schoolcode");
			if (!addTask(e, code)) {
				present.append(present.length() == 0 ? "" : "、").append(orgName(code));
			} else if (!CampusServer.str(d, "groupid").isEmpty()) {
				// a grouped examination's school goes into the group it was added from
				tasks.get(tasks.size() - 1).getAsJsonObject().addProperty("groupid", CampusServer.str(d, "groupid"));
			}
		}
		// a success message names the schools that were in it already
		JsonObject answer = CampusServer.ok(null, null);
		answer.addProperty("msg", present.length() == 0 ? "" : present + "已在检查对象中");
		return answer;
	}

	// ---- members -----------------------------------------------------------------------------------

	private Object searchUsers(CampusServer.Req r, JsonObject u) {
		JsonArray all = new JsonArray();
		for (JsonElement e : server.data.getAsJsonArray("users")) {
			JsonObject p = e.getAsJsonObject();
			String org = CampusServer.str(p, "orgid");
			if ((CampusServer.str(p, "username").contains(r.get("keywords")) || CampusServer.str(p, "usercode").contains(r.get("keywords")))
					&& (r.get("schoolcode").isEmpty() || org.equals(r.get("schoolcode")))
					&& (r.get("departmentcode").isEmpty() || under(org, r.get("departmentcode")))
					&& !"70".equals(CampusServer.str(p, "usertype")) && !"80".equals(CampusServer.str(p, "usertype"))) {
				all.add(person(p));
			}
		}
		return CampusServer.ok("list", page(all, r.get("pageindex"), r.get("pagesize")));
	}

	private Object editMembers(CampusServer.Req r, JsonObject u) {
		List<JsonObject> targets = new ArrayList<>();
		for (JsonObject t : tasks()) {
			if (CampusServer.str(t, "checkschoolid").equals(r.get("checkschool.id"))
					|| (!r.get("checkschool.groupid").isEmpty() && CampusServer.str(t, "groupid").equals(r.get("checkschool.groupid")))) {
				targets.add(t);
			}
		}
		if (targets.isEmpty()) {
			return CampusServer.fail("检查对象不存在");
		}
		StringBuilder names = new StringBuilder();
		for (String code : split(r.get("checkschool.usercode"))) {
			JsonObject p = server.user(code);
			names.append(names.length() == 0 ? "" : ",").append(p == null ? code : CampusServer.str(p, "username"));
		}
		for (JsonObject t : targets) {
			t.addProperty("checkpersoncode", r.get("checkschool.usercode"));
			t.addProperty("checkperson", names.toString());
		}
		return CampusServer.ok(null, null);
	}

	private JsonArray people(JsonArray codes) {
		JsonArray list = new JsonArray();
		for (JsonElement c : codes) {
			JsonObject p = server.user(c.getAsString());
			if (p != null) {
				list.add(person(p));
			}
		}
		return list;
	}

	private JsonObject person(JsonObject p) {
		JsonObject item = pick(p, "usercode", "username");
		item.addProperty("schoolname", orgName(CampusServer.str(p, "orgid")));
		item.addProperty("eduname", orgName(parentOf(CampusServer.str(p, "orgid"))));
		return item;
	}

	// ---- categories and scores ---------------------------------------------------------------------

	private Object sortList(CampusServer.Req r, JsonObject u, JsonObject t) {
		JsonObject e = examOf(t);
		if (!CampusServer.str(e, "manageid").equals(r.get("manageid"))) {
			return CampusServer.fail("检查不存在");
		}
		JsonArray list = new JsonArray();
		int items = 0;
		int done = 0;
		double total = 0;
		double pass = 0;
		for (JsonObject s : sorts(t)) {
			JsonObject item = new JsonObject();
			item.addProperty("sortid", CampusServer.str(s, "sortid"));
			item.addProperty("sortname", CampusServer.str(s, "sortname"));
			item.addProperty("sortrealname", CampusServer.str(s, "sortname"));
			item.addProperty("checkstatus", CampusServer.str(s, "checkstatus"));
			item.addProperty("assignstatus", contains(s.getAsJsonArray("users"), CampusServer.str(u, "usercode")) ? "1" : "0");
			item.addProperty("copypower", s.has("copy") ? 0 : 1);
			item.addProperty("delpower", s.has("copy") ? 1 : 0);
			item.addProperty("editpower", 1);
			JsonArray contents = s.getAsJsonArray("contentlist");
			double sortScore = 0;
			double sortGet = 0;
			int scored = 0;
			for (JsonElement c : contents) {
				sortScore += c.getAsJsonObject().get("score").getAsDouble();
				pass += c.getAsJsonObject().get("passscore").getAsDouble();
				JsonObject res = results(t).getAsJsonObject(CampusServer.str(c.getAsJsonObject(), "contentid"));
				if (res != null && res.get("checkscoretype").getAsInt() == 0) {
					sortGet += number(CampusServer.str(res, "getscore"));
					scored++;
				}
			}
			item.addProperty("sortitemnum", contents.size());
			item.addProperty("sortcheckednum", checkedCount(t, s, true));
			item.addProperty("nochecknum", checkedCount(t, s, true) - scored);
			item.addProperty("sortchangeablenum", scored);
			item.addProperty("sortscore", sortScore);
			item.addProperty("sortgetscore", sortGet);
			items += contents.size();
			done += checkedCount(t, s, true);
			total += sortScore;
			list.add(item);
		}
		JsonObject d = new JsonObject();
		d.addProperty("checkschoolid", CampusServer.str(t, "checkschoolid"));
		d.addProperty("remarknum", remarks(t).size());
		d.addProperty("auditauthority", audit(e, u));
		d.addProperty("finish", t.get("finish").getAsInt());
		d.addProperty("totalitemnum", items);
		d.addProperty("totalcheckednum", done);
		d.addProperty("totalscore", total);
		d.addProperty("totalpassscore", pass);
		d.addProperty("totalgetscore", score(t));
		d.addProperty("totaloldscore", score(t));
		d.addProperty("scoredesc", score(t) >= pass ? "合格" : "不合格");
		d.add("sortlist", list);
		return CampusServer.ok("data", d);
	}

	/** A task's items by category, scored ones with their score, problem and checker; only scored ones to modify. */
	private JsonObject items(JsonObject t, JsonObject u, String sortid, boolean modify) {
		JsonArray list = new JsonArray();
		double total = 0;
		double pass = 0;
		for (JsonObject s : sorts(t)) {
			if (!sortid.isEmpty() && !split(sortid).contains(CampusServer.str(s, "sortid"))) {
				continue;
			}
			JsonObject sort = pick(s, "sortid", "sortname", "checkstatus");
			JsonArray contents = new JsonArray();
			for (JsonElement ce : s.getAsJsonArray("contentlist")) {
				JsonObject c = ce.getAsJsonObject();
				JsonObject res = results(t).getAsJsonObject(CampusServer.str(c, "contentid"));
				if (modify && (res == null || res.get("checkscoretype").getAsInt() == 1)) {
					continue;
				}
				JsonObject item = pick(c, "contentid", "content", "score", "passscore", "standard");
				item.addProperty("sortid", CampusServer.str(s, "sortid"));
				item.addProperty("optionallistnum", c.getAsJsonArray("optionallist").size());
				item.addProperty("getscore", res == null ? "" : CampusServer.str(res, "getscore"));
				item.addProperty("checkscoretype", res == null ? 0 : res.get("checkscoretype").getAsInt());
				item.addProperty("questionid", res == null ? "" : CampusServer.str(res, "questionid"));
				item.addProperty("usercode", res == null ? "" : CampusServer.str(res, "usercode"));
				item.addProperty("username", res == null ? "" : CampusServer.str(res, "username"));
				contents.add(item);
				total += c.get("score").getAsDouble();
				pass += c.get("passscore").getAsDouble();
			}
			sort.add("contentlist", contents);
			list.add(sort);
		}
		JsonObject d = new JsonObject();
		d.addProperty("checkschoolid", CampusServer.str(t, "checkschoolid"));
		d.addProperty("educheckname", CampusServer.str(examOf(t), "checkname"));
		d.addProperty("auditauthority", audit(examOf(t), u));
		d.addProperty("remarknum", remarks(t).size());
		d.addProperty("totalscore", total);
		d.addProperty("totalpassscore", pass);
		d.addProperty("totalgetscore", score(t));
		d.add("sortlist", list);
		return d;
	}

	private Object saveResult(CampusServer.Req r, JsonObject u) {
		JsonObject d = JsonParser.parseString(r.get("data")).getAsJsonObject();
		JsonObject t = task(CampusServer.str(d, "checkschoolid"));
		if (t == null) {
			return CampusServer.fail("检查对象不存在");
		}
		int status = d.get("status").getAsInt();
		if (status == 1 && t.get("finish").getAsInt() == 4) {
			JsonObject answer = CampusServer.fail("当前检查已审核完毕");
			answer.addProperty("errtype", 1);
			return answer;
		}
		for (JsonElement ce : d.getAsJsonArray("contentlist")) {
			JsonObject c = ce.getAsJsonObject();
			String contentid = CampusServer.str(c, "contentid");
			JsonObject item = content(t, contentid);
			String score = CampusServer.str(c, "score");
			if (item == null) {
				return CampusServer.fail("检查项不存在");
			}
			if (!score.isEmpty() && number(score) > item.get("score").getAsDouble()) {
				return CampusServer.fail("分数不能大于该项满分");
			}
			if (score.isEmpty()) {
				results(t).remove(contentid);
			} else {
				results(t).add(contentid, result(u, trim(number(score)), c.get("checkscoretype").getAsInt(), CampusServer.str(c, "questionid")));
			}
			if (CampusServer.str(c, "questionid").isEmpty()) {
				// a full score, an item not checked or a reset drops the item's recorded problems
				questions.removeAll(problems(t, contentid));
			}
		}
		updateFinish(t);
		if (status == 2) {
			if (t.get("finish").getAsInt() == 0 || t.get("finish").getAsInt() == 2) {
				return CampusServer.fail("还有未检查的检查项，不能提交");
			}
			t.addProperty("finish", 4);
			t.addProperty("checktime", System.currentTimeMillis());
		}
		t.addProperty("score", score(t));
		JsonObject answer = CampusServer.ok(null, null);
		answer.addProperty("allow", t.get("finish").getAsInt() == 1 ? 1 : 0);
		return answer;
	}

	/** 0 nothing checked yet, 2 checking, 1 every item checked (to submit); 4 (submitted) stays. */
	private void updateFinish(JsonObject t) {
		if (t.get("finish").getAsInt() == 4) {
			return;
		}
		int items = 0;
		int done = 0;
		for (JsonObject s : sorts(t)) {
			items += s.getAsJsonArray("contentlist").size();
			done += checkedCount(t, s, true);
		}
		t.addProperty("finish", done == 0 ? 0 : done == items ? 1 : 2);
		t.addProperty("score", score(t));
	}

	/** The items of a category that have a result (with those marked not checked, or only scored ones). */
	private int checkedCount(JsonObject t, JsonObject s, boolean withNotChecked) {
		int n = 0;
		for (JsonElement c : s.getAsJsonArray("contentlist")) {
			JsonObject res = results(t).getAsJsonObject(CampusServer.str(c.getAsJsonObject(), "contentid"));
			n += res != null && (withNotChecked || res.get("checkscoretype").getAsInt() == 0) ? 1 : 0;
		}
		return n;
	}

	private double score(JsonObject t) {
		if (!t.has("results") && t.has("score")) {
			return t.get("score").getAsDouble();
		}
		double sum = 0;
		for (String key : results(t).keySet()) {
			JsonObject res = results(t).getAsJsonObject(key);
			sum += res.get("checkscoretype").getAsInt() == 0 ? number(CampusServer.str(res, "getscore")) : 0;
		}
		return sum;
	}

	/** 0 no category assigned, 1 some, 2 every category to check. */
	private int assignStatus(JsonObject t) {
		int open = 0;
		int given = 0;
		for (JsonObject s : sorts(t)) {
			if (s.get("nocheck").getAsInt() == 0) {
				open++;
				given += s.getAsJsonArray("users").size() > 0 ? 1 : 0;
			}
		}
		return given == 0 ? 0 : given < open ? 1 : 2;
	}

	private String audit(JsonObject e, JsonObject u) {
		String me = CampusServer.str(u, "usercode");
		boolean charge = me.equals(CampusServer.str(e, "createusercode")) || split(CampusServer.str(e, "chargeusercode")).contains(me);
		return charge ? CampusServer.str(e, "auditauthority") : "0";
	}

	private JsonObject result(JsonObject u, String getscore, int type, String questionid) {
		JsonObject res = new JsonObject();
		res.addProperty("getscore", getscore);
		res.addProperty("checkscoretype", type);
		res.addProperty("questionid", questionid);
		res.addProperty("usercode", CampusServer.str(u, "usercode"));
		res.addProperty("username", CampusServer.str(u, "username"));
		return res;
	}

	/** Links the item's result to the problems recorded on it. */
	private void relink(JsonObject t, String contentid) {
		List<String> ids = new ArrayList<>();
		for (JsonObject q : problems(t, contentid)) {
			ids.add(CampusServer.str(q, "uuid"));
		}
		results(t).getAsJsonObject(contentid).addProperty("questionid", String.join(",", ids));
	}

	private List<JsonObject> problems(JsonObject t, String contentid) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject q : questions) {
			if (CampusServer.str(q, "pointid").equals(CampusServer.str(t, "checkschoolid")) && CampusServer.str(q, "normid").equals(contentid)) {
				list.add(q);
			}
		}
		return list;
	}

	// ---- kept state ------------------------------------------------------------------------------

	private List<JsonObject> tasks() {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : exams) {
			for (JsonElement s : e.getAsJsonObject().getAsJsonArray("schools")) {
				list.add(s.getAsJsonObject());
			}
		}
		return list;
	}

	private JsonObject task(String checkschoolid) {
		for (JsonObject t : tasks()) {
			if (CampusServer.str(t, "checkschoolid").equals(checkschoolid)) {
				return t;
			}
		}
		return null;
	}

	private JsonObject examOf(JsonObject t) {
		for (JsonElement e : exams) {
			if (e.getAsJsonObject().getAsJsonArray("schools").contains(t)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The task's categories: its own copy of the template's, with what the app set on them. */
	private List<JsonObject> sorts(JsonObject t) {
		if (!t.has("sorts")) {
			JsonArray sorts = new JsonArray();
			for (JsonObject s : templateSorts(CampusServer.str(examOf(t), "checkid"))) {
				JsonObject copy = s.deepCopy();
				copy.addProperty("checkstatus", "1");
				copy.addProperty("nocheck", 0);
				copy.add("users", new JsonArray());
				sorts.add(copy);
			}
			t.add("sorts", sorts);
		}
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement s : t.getAsJsonArray("sorts")) {
			list.add(s.getAsJsonObject());
		}
		return list;
	}

	private JsonObject sort(JsonObject t, String sortid) {
		for (JsonObject s : sorts(t)) {
			if (CampusServer.str(s, "sortid").equals(sortid)) {
				return s;
			}
		}
		return null;
	}

	private JsonObject content(JsonObject t, String contentid) {
		for (JsonObject s : sorts(t)) {
			for (JsonElement c : s.getAsJsonArray("contentlist")) {
				if (CampusServer.str(c.getAsJsonObject(), "contentid").equals(contentid)) {
					return c.getAsJsonObject();
				}
			}
		}
		return null;
	}

	private JsonObject results(JsonObject t) {
		if (!t.has("results")) {
			t.add("results", new JsonObject());
		}
		return t.getAsJsonObject("results");
	}

	private JsonArray remarks(JsonObject t) {
		if (!t.has("remarks")) {
			t.add("remarks", new JsonArray());
		}
		return t.getAsJsonArray("remarks");
	}

	private List<JsonObject> templateSorts(String checkid) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : seed.getAsJsonArray("templates")) {
			if (CampusServer.str(e.getAsJsonObject(), "id").equals(checkid)) {
				for (JsonElement s : e.getAsJsonObject().getAsJsonArray("sorts")) {
					list.add(s.getAsJsonObject());
				}
			}
		}
		return list;
	}

	private List<JsonObject> templateSorts() {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : seed.getAsJsonArray("templates")) {
			list.addAll(templateSorts(CampusServer.str(e.getAsJsonObject(), "id")));
		}
		return list;
	}

	/** The examinations, the latest planned first. */
	private List<JsonObject> newestFirst() {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : exams) {
			list.add(e.getAsJsonObject());
		}
		list.sort((a, b) -> Long.compare(b.get("planstarttime").getAsLong(), a.get("planstarttime").getAsLong()));
		return list;
	}

	private JsonObject find(String manageid) {
		for (JsonElement e : exams) {
			if (CampusServer.str(e.getAsJsonObject(), "manageid").equals(manageid)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The examination that has the group, or null. */
	private JsonObject examOfGroup(String groupid) {
		for (JsonElement e : exams) {
			if (group(e.getAsJsonObject(), groupid) != null) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The examination's group, or null. */
	private static JsonObject group(JsonObject exam, String groupid) {
		for (JsonElement g : exam.has("groups") ? exam.getAsJsonArray("groups") : new JsonArray()) {
			if (CampusServer.str(g.getAsJsonObject(), "groupid").equals(groupid)) {
				return g.getAsJsonObject();
			}
		}
		return null;
	}

	/** The examination's schools (tasks) in the group. */
	private List<JsonObject> groupTasks(JsonObject exam, String groupid) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement s : exam.getAsJsonArray("schools")) {
			if (CampusServer.str(s.getAsJsonObject(), "groupid").equals(groupid)) {
				list.add(s.getAsJsonObject());
			}
		}
		return list;
	}

	private int checked(JsonObject exam) {
		int n = 0;
		for (JsonElement s : exam.getAsJsonArray("schools")) {
			int finish = s.getAsJsonObject().get("finish").getAsInt();
			n += finish == 1 || finish == 4 ? 1 : 0;
		}
		return n;
	}

	private List<JsonObject> orgs() {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement o : server.data.getAsJsonArray("orgs")) {
			list.add(o.getAsJsonObject());
		}
		return list;
	}

	private String orgName(String code) {
		for (JsonObject o : orgs()) {
			if (CampusServer.str(o, "orgid").equals(code)) {
				return CampusServer.str(o, "orgname");
			}
		}
		return "";
	}

	private String parentOf(String code) {
		for (JsonObject o : orgs()) {
			if (CampusServer.str(o, "orgid").equals(code)) {
				return CampusServer.str(o, "parentid");
			}
		}
		return "";
	}

	/** Whether the organisation is the given one or below it. */
	private boolean under(String code, String top) {
		for (String c = code; !c.isEmpty(); c = parentOf(c)) {
			if (c.equals(top)) {
				return true;
			}
		}
		return false;
	}

	// ---- helpers -----------------------------------------------------------------------------------

	private interface TaskHandler {
		Object answer(CampusServer.Req r, JsonObject user, JsonObject task);
	}

	private interface AssignHandler {
		Object answer(CampusServer.Req r, JsonObject user, List<JsonObject> tasks, JsonObject group);
	}

	private void on(String action, java.util.function.BiFunction<CampusServer.Req, JsonObject, Object> then) {
		server.on(action, r -> {
			JsonObject u = server.caller(r);
			return u == null ? CampusServer.fail("未登录") : then.apply(r, u);
		});
	}

	/** An action on one task, named by its "checkschoolid". */
	private void onTask(String action, TaskHandler then) {
		on(action, (r, u) -> {
			JsonObject t = task(r.get("checkschoolid"));
			return t == null ? CampusServer.fail("检查对象不存在") : then.answer(r, u, t);
		});
	}

	/**
	 * An assignment action on one task, named by its "checkschoolid" (no group), or with "assigntype" 1 on every
	 * school of the group named by "groupid" (the app then sends no school).
	 */
	private void onAssign(String action, AssignHandler then) {
		on(action, (r, u) -> {
			if ("1".equals(r.get("assigntype"))) {
				JsonObject e = examOfGroup(r.get("groupid"));
				return e == null ? CampusServer.fail("分组不存在")
						: then.answer(r, u, groupTasks(e, r.get("groupid")), group(e, r.get("groupid")));
			}
			JsonObject t = task(r.get("checkschoolid"));
			return t == null ? CampusServer.fail("检查对象不存在") : then.answer(r, u, List.of(t), null);
		});
	}

	private static String page(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>" + body
				+ "</body></html>";
	}

	private static JsonObject pick(JsonObject o, String... keys) {
		JsonObject out = new JsonObject();
		for (String key : keys) {
			if (o.has(key)) {
				out.add(key, o.get(key));
			}
		}
		return out;
	}

	private static JsonArray plain(JsonArray list, String... keys) {
		JsonArray out = new JsonArray();
		for (JsonElement e : list) {
			out.add(pick(e.getAsJsonObject(), keys));
		}
		return out;
	}

	private static List<String> split(String codes) {
		List<String> list = new ArrayList<>(Arrays.asList(codes.split(",")));
		list.removeIf(String::isEmpty);
		return list;
	}

	private static JsonArray codes(JsonObject t, String key) {
		return array(split(CampusServer.str(t, key)));
	}

	/** The codes without repeats, in their first order. */
	private static JsonArray distinct(JsonArray codes) {
		List<String> seen = new ArrayList<>();
		for (JsonElement c : codes) {
			if (!seen.contains(c.getAsString())) {
				seen.add(c.getAsString());
			}
		}
		return array(seen);
	}

	private static JsonArray array(List<String> values) {
		JsonArray out = new JsonArray();
		values.forEach(out::add);
		return out;
	}

	private static boolean contains(JsonArray list, String value) {
		for (JsonElement e : list) {
			if (e.getAsString().equals(value)) {
				return true;
			}
		}
		return false;
	}

	private static double number(String text) {
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String trim(double value) {
		return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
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
			return day.isEmpty() ? 0 : new SimpleDateFormat("yyyy-MM-dd").parse(day).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}
}
