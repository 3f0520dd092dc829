/*
 * Wraps the teacher-attendance HTTP endpoints: each public method posts form parameters and turns
 * the JSON reply into beans or maps. The user code, token and org id are read from preferences
 * once, in the constructor, and every request sends them along with a fresh base token. Each
 * request calls callback.onStart first and then ends in exactly one onSuccess or onFailure from
 * the parser, or onFailure from the outer catch if building or sending the request throws. Results
 * come back either as the onSuccess argument or by filling a list or bean the caller passed in.
 * The private parse helpers are shared, so the combined getData reply and the single-purpose
 * requests build the same objects.
 */
package com.campus.teacherattendance.net;

import static com.mx.garrano.utils.PreferencesUtils.isInt;
import static com.mx.garrano.utils.PreferencesUtils.isLong;
import static com.mx.garrano.utils.PreferencesUtils.isNull;

import android.content.Context;

import com.campus.attendance.AbsencePersonMessage;
import com.campus.conmon.Constants;
import com.campus.face.bean.FaceInfoBean;
import com.campus.http.okgo.IParse;
import com.campus.http.okgo.OKGoHelp;
import com.campus.teacherattendance.bean.SignDuration;
import com.campus.teacherattendance.bean.SignRecord;
import com.campus.teacherattendance.bean.SignTime;
import com.campus.teacherattendance.bean.VisitorMachine;
import com.lidroid.xutils.http.RequestParams;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.model.StudyGroup;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.StringUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceOperator {
	/**
	 * Credential fields are filled once in the constructor, so a later login or token change needs
	 * a new instance.
	 */
	private String userName = "";
	private String token = "";
	private String orgId = "";
	/**
	 * May be null; every callback call below is guarded, so a null callback just makes requests
	 * fire silently.
	 */
	private AsyEvent callback;
	private Context context;

	public AttendanceOperator(Context context, AsyEvent callback) {
		this.context = context;
		this.callback = callback;
		userName = PreferencesUtils.getSharePreStr(context, "account_username");
		token = PreferencesUtils.getSharePreStr(context, "TOKEN");
		orgId = PreferencesUtils.getSharePreStr(context, "ORGID");
	}

	/**
	 * Splits a string into two-character groups joined by colons, working recursively from the
	 * left, e.g. "AABBCC" -> "AA" + ":" + insertColons("BBCC") -> "AA:BB:CC". An odd length leaves
	 * a single trailing character ("ABCDE" -> "AB:CD:E"), and strings of two characters or fewer
	 * come back unchanged.
	 */
	private String insertColons(String str) {
		if (str.length() > 2)
			return str.substring(0, 2) + ":" + insertColons(str.substring(2));

		return str;
	}

	/**
	 * Copies the four face fields from a JSON object into an existing bean; both getNetId and
	 * putVisitorData use it, so the field mapping stays in one place.
	 */
	private void fillFaceInfo(FaceInfoBean facebean, JSONObject ob) {
		facebean.setCheckcontent(isNull(ob, "checkcontent"));
		facebean.setFaceimg(isNull(ob, "faceimg"));
		facebean.setChecktype(isInt(ob, "checktype"));
		facebean.setReason(isNull(ob, "reason"));
	}

	/**
	 * Adds the server's current date under "time" only when the requested netType selects
	 * "currentdate" (or is empty, see isContains).
	 */
	private void putCurrentTime(String type, JSONObject ob,
			Map<String, Object> map) {
		if (isContains(type, "currentdate")) {
			map.put("time", isNull(ob, "currentdate"));
		}
	}

	/**
	 * Appends one VisitorMachine per entry whose "code" is non-empty; entries with an empty code
	 * are skipped entirely, so the result can be shorter than the JSON array.
	 */
	private void parseVisitorMachines(ArrayList<VisitorMachine> visitorMachines,
			JSONArray array) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			VisitorMachine visitorMachine = new VisitorMachine();

			String code = isNull(obj, "code");
			// Codes are normalised so different spellings compare equal: e.g. " aa bb cc" ->
			// upper-cased and trimmed "AA BB CC" -> spaces removed "AABBCC" -> colons inserted
			// "AA:BB:CC". A code that already holds a colon keeps its grouping.
			if (code.length() > 0) {
				code = code.toUpperCase().trim();
				code = code.replace(" ", "");
				if (!code.contains(":")) {
					code = insertColons(code);
				}

				visitorMachine.setCode(code);
				visitorMachine.setFacecheck(isInt(obj, "facecheck"));
				visitorMachine.setName(isNull(obj, "name"));

				visitorMachines.add(visitorMachine);
			}
		}
	}

	/**
	 * Appends one AbsencePersonMessage per "userlist" entry to the caller's list without clearing
	 * it first, so repeated calls accumulate. getString/getBoolean throw if a key is missing,
	 * which aborts the rest of the page and surfaces as onFailure in getLeaveList.
	 */
	private void parseLeaveList(ArrayList<AbsencePersonMessage> presons,
			JSONObject returnjson) throws JSONException {
		JSONArray userlist = returnjson.getJSONArray("userlist");

		for (int m = 0; m < userlist.length(); m++) {
			JSONObject temp = userlist.getJSONObject(m);

			AbsencePersonMessage person = new AbsencePersonMessage();
			person.setAbsenceId(temp.getString("askleaveid"));
			// An empty length string maps to 0; any other value goes through convert2Int with 0 as
			// its fallback.
			if ("".equals(temp.getString("datalength"))) {
				person.setAudioLong(0);
			} else {
				person.setAudioLong(StringUtils.convert2Int(
						temp.getString("datalength"), 0));
			}
			person.setEndTime(temp.getString("endtime"));
			if ("".equals(temp.getString("feedbackdatalength"))) {
				person.setFeedbackAudioLong(0);
			} else {
				person.setFeedbackAudioLong(StringUtils.convert2Int(
						temp.getString("feedbackdatalength"), 0));
			}

			person.setFeedbackAudioContent(temp.getString("feedbackfilepath"));
			person.setFeedbackTextContent(temp.getString("feedbackreason"));
			person.setAudioContent(temp.getString("filepath"));
			person.setImageUrl(temp.getString("headphoto"));
			person.setCanEdit(temp.getBoolean("isedit"));
			person.setPhone(temp.getString("phone"));
			person.setTextContent(temp.getString("reason"));
			person.setAuditorCode(temp.getString("shusercode"));
			person.setAuditorName(temp.getString("shusername"));
			person.setStartTime(temp.getString("starttime"));
			person.setEndTime(temp.getString("endtime"));
			person.setAttendanceStatus(StringUtils.convert2Int(
					temp.getString("statuid"), 0));
			person.setSureTime(temp.getString("suretime"));
			person.setSureType(StringUtils.convert2Int(
					temp.getString("suretype"), 0));
			person.setId(temp.getString("usercode"));
			person.setName(temp.getString("username"));

			presons.add(person);
		}
	}

	/**
	 * Builds three map entries together from one reply, "ids" (machine list), "face" (current
	 * user's face data) and "url", but only when netType selects "visitorlist". In that case
	 * "visitordata" must be present, or getJSONObject throws and the whole getData call fails.
	 */
	private void putVisitorData(String type, JSONObject ob,
			Map<String, Object> map) throws JSONException {
		if (isContains(type, "visitorlist")) {
			// parse machine IDs
			ArrayList<VisitorMachine> machineIds = new ArrayList<VisitorMachine>();
			parseVisitorMachines(machineIds, ob.getJSONArray("visitorlist"));
			map.put("ids", machineIds);

			// parse current face data
			JSONObject userobj = ob.getJSONObject("visitordata");
			FaceInfoBean facebean = new FaceInfoBean();
			fillFaceInfo(facebean, userobj);
			map.put("face", facebean);

			String visitorurl = isNull(ob, "visitorurl");
			map.put("url", visitorurl);
		}
	}

	/**
	 * Keeps one record per (period, statusid) pair. The list is cleared first because
	 * duration_type_ids is built alongside it and index i in one must match index i in the other;
	 * a non-empty list at entry would break that lookup.
	 */
	private void parseSignRecords(ArrayList<SignRecord> records, JSONArray array)
			throws JSONException {
		records.clear();
		ArrayList<String> duration_type_ids = new ArrayList<String>();

		for (int i = 0; i < array.length(); i++) {
			SignRecord record = new SignRecord();
			JSONObject obj = array.getJSONObject(i);
			String durationId = isNull(obj, "period");
			long attendancetime = isLong(obj, "attendancetimelong");
			int type = isInt(obj, "statusid");
			int signBy = isInt(obj, "type");
			int status = isInt(obj, "classattendtype");

			record.setDurationId(durationId);
			record.setAttendancetime(attendancetime);
			record.setType(type);
			record.setSignBy(signBy);
			record.setStatus(status);

			// The key joins period and statusid, e.g. period "2" with statusid 0 gives "2,0", so
			// the same period can hold separate records for different status types.
			String duration_type_id = durationId + "," + type;
			if (duration_type_ids.contains(duration_type_id)) {
				// while duplicated key-value found
				int index = duration_type_ids.indexOf(duration_type_id);
				SignRecord anterior = records.get(index);

				// whether needs to be replaced
				boolean shouldBeReplaced = false;
				// For status type 0 the earliest time wins: an existing record at 09:05 is
				// replaced by a later-parsed one at 08:55. Equal times keep the first one seen.
				if (type == 0
						&& record.getAttendancetime() < anterior
								.getAttendancetime()) {
					// the earlier the better while type is 0
					shouldBeReplaced = true;
				}

				// For any other status type the latest time wins, e.g. 17:30 replaces 17:10.
				if (type != 0
						&& record.getAttendancetime() > anterior
								.getAttendancetime()) {
					// the later the better while type is not 0
					shouldBeReplaced = true;
				}

				// Inserting at index and then removing index + 1 swaps the record in place, so
				// positions stay aligned with duration_type_ids and the key list needs no update.
				if (shouldBeReplaced) {
					records.add(index, record);
					records.remove(index + 1);
				}
			} else {
				duration_type_ids.add(duration_type_id);
				records.add(record);
			}
		}
	}

	/**
	 * Adds "durations" only when netType selects "partlist"; the array is then required, since
	 * getJSONArray throws on a missing key.
	 */
	private void putDurations(String type, JSONObject ob,
			Map<String, Object> map) throws JSONException {
		if (isContains(type, "partlist")) {
			// parse durations
			ArrayList<SignDuration> durations = new ArrayList<SignDuration>();
			parseDurations(durations, ob.getJSONArray("partlist"));
			map.put("durations", durations);
		}
	}

	/**
	 * Turns each period entry into a SignDuration with a start SignTime (type 0) and an end
	 * SignTime (type 1). Only the start carries an error window.
	 */
	private void parseDurations(ArrayList<SignDuration> durations,
			JSONArray array) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			SignDuration duration = new SignDuration();

			String durationId = isNull(obj, "id");
			duration.setId(durationId);

			SignTime startTime = new SignTime();
			startTime.setType(0);
			startTime.setTime(isLong(obj, "starttime"));
			// "delaytime" is taken as minutes and converted to milliseconds, e.g. 5 -> 5 * 60 *
			// 1000 = 300000.
			startTime.setError(isLong(obj, "delaytime") * 60l * 1000l);
			duration.setStartTime(startTime);

			SignTime endTime = new SignTime();
			endTime.setType(1);
			endTime.setTime(isLong(obj, "endtime"));
			duration.setEndTime(endTime);

			String name = isNull(obj, "name");
			duration.setName(name);

			int incheck = isInt(obj, "incheck");
			int outcheck = isInt(obj, "outcheck");

			duration.setIncheck(incheck);
			duration.setOutcheck(outcheck);
			durations.add(duration);
		}
	}

	/**
	 * Adds "records" only when netType selects "attendlist"; records pass through the same
	 * per-period deduplication as getSignList.
	 */
	private void putSignRecords(String type, JSONObject ob,
			Map<String, Object> map) throws JSONException {
		if (isContains(type, "attendlist")) {
			// parse sign records
			ArrayList<SignRecord> records = new ArrayList<SignRecord>();
			parseSignRecords(records, ob.getJSONArray("attendlist"));
			map.put("records", records);
		}
	}

	/*
	 * 本接口返回的数据由 netType 决定，netType 为空时返回全部
	 * */
	public void getData(final String attendDate, final String netType) {
		// onStart is called before any parameter is built, so the outer catch still pairs it with
		// onFailure when attendDate is null.
		if (callback != null) {
			callback.onStart();
		}

		try {
			RequestParams params = new RequestParams();
			params.addBodyParameter("attend.usercode", userName);
			params.addBodyParameter("token", token);
			params.addBodyParameter("basetoken", Tools.getBasetoken());
			params.addBodyParameter("attend.orgid", orgId);
			// The date is sent with dots replaced by dashes, e.g. "yyyy.MM.dd" becomes
			// "yyyy-MM-dd".
			params.addBodyParameter("attend.attendancetime",
					attendDate.replace(".", "-"));
			params.addBodyParameter("nettype", netType);
			new OKGoHelp().xutils2OKGoPost(Constants.BUSINESS_URL
					+ "toGetMergeAttendContent.action", params, context, callback, new IParse() {
				
				@Override
				public void parse(String result) {
					try {
						JSONObject ob = new JSONObject(result);
						// JSONObject.get throws when "ret" is absent, which the catch reports as
						// failure. Only a JSON boolean false fails this test; any other value,
						// including the string "false", is treated as success.
						if (null != ob.get("ret") && !ob.get("ret").equals(false)) {
							// The map always carries "nettype" so the receiver can tell which
							// sections were requested. Other keys are present only for the
							// selected sections, and "workday" only when the server sends it.
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("nettype", netType);
							putCurrentTime(netType, ob, map);    //  服务器当前时间
							putVisitorData(netType, ob, map);    //  考勤机号与人脸数据
							putDurations(netType, ob, map);      //  签到时间段
							putSignRecords(netType, ob, map);    //  签到记录集
							if(ob.has("workday")){
								map.put("workday", ob.get("workday"));  //  本天是否为工作日
							}
							if (callback != null) {
								callback.onSuccess(map);
							}
						} else {
							if (callback != null) {
								callback.onFailure(null);
							}
						}
					} catch (Exception e) {
						if (callback != null) {
							callback.onFailure(null);
						}
					}
				}
			});
		} catch (Exception e) {
			if (callback != null) {
				callback.onFailure(null);
			}
		}
	}

	/*
	 * 获取签到时间段
	 * */
	public void getDurations(final String attendDate, int type) {
		// Requests the sign periods for one date and user type, and hands the parsed SignDuration
		// list to onSuccess.
		if (callback != null) {
			callback.onStart();
		}

		try {
			RequestParams params = new RequestParams();
			params.addBodyParameter("orgid", orgId);
			// The user type is sent as its decimal text.
			params.addBodyParameter("usertype", type + "");
			params.addBodyParameter("attend.attendancetime",
					attendDate.replace(".", "-"));
			params.addBodyParameter("token", token);
			params.addBodyParameter("basetoken", Tools.getBasetoken());
			new OKGoHelp().xutils2OKGoPost(Constants.BUSINESS_URL
					+ "/getAttendPeriodList.action", params, context, callback, new IParse() {
				
				@Override
				public void parse(String obj) {
					try {
						JSONObject returnjson = new JSONObject(obj);
						if (null != returnjson.get("ret") && !returnjson.get("ret").equals(false)) {
							ArrayList<SignDuration> durations = new ArrayList<SignDuration>();
							JSONArray array = returnjson.getJSONArray("list");
							parseDurations(durations, array);
							if (callback != null) {
								callback.onSuccess(durations);
							}
						} else {
							if (callback != null) {
								callback.onFailure(null);
							}
						}
					} catch (Exception e) {
						if (callback != null) {
							callback.onFailure(null);
						}
					}
				}
			});
		} catch (Exception e) {
			if (callback != null) {
				callback.onFailure(null);
			}
		}
	}

	/*
	 * 获取审核教师分组及成员
	 * */
	public void getExamMember(final ArrayList<StudyGroup> groups) {
		// Fills the caller's groups list in place and reports success with a null argument, so the
		// caller reads the result from its own list rather than from onSuccess.
		if (callback != null) {
			callback.onStart();
		}

		try {
			RequestParams params = new RequestParams();
			params.addBodyParameter("usercode", userName);
			params.addBodyParameter("token", token);
			params.addBodyParameter("basetoken", Tools.getBasetoken());
			new OKGoHelp().xutils2OKGoPost(Constants.BUSINESS_URL
					+ "getReviewewTeacher.action", params, context, callback, new IParse() {
				
				@Override
				public void parse(String result) {
					try {
						JSONObject returnjson = new JSONObject(result);
						if (null != returnjson.get("ret") && !returnjson.get("ret").equals(false)) {
							JSONArray list = returnjson.getJSONArray("list");
							// The list is cleared only after a successful "ret", so a failed
							// request leaves the previous groups intact. A parse error midway,
							// though, leaves it partly filled.
							groups.clear();

							// 加载一级分组
							for (int i = 0; i < list.length(); i++) {
								JSONObject group = list.getJSONObject(i);
								StudyGroup sGroup = new StudyGroup();
								sGroup.setGroupId(isNull(group, "id"));
								sGroup.setName(isNull(group, "name"));
								JSONArray userlist = group
										.getJSONArray("userlist");
								for (int j = 0; j < userlist.length(); j++) {
									JSONObject temp = userlist.getJSONObject(j);
									StudyRouster rouster = new StudyRouster();
									rouster.setJid(isNull(temp, "usercode"));
									rouster.setName(isNull(temp, "username"));
									sGroup.addRouster(rouster);
								}
								groups.add(sGroup);
							}

							if (callback != null) {
								callback.onSuccess(null);
							}
						} else {
							if (callback != null) {
								callback.onFailure(null);
							}
						}
					} catch (Exception e) {
						if (callback != null) {
							callback.onFailure(null);
						}
					}
				}
			});
		} catch (Exception e) {
			if (callback != null) {
				callback.onFailure(null);
			}
		}
	}

	/**
	 * Requests one page of leave records and appends them to the caller's list. The caller owns
	 * clearing the list between pages. requestType is not sent; it is echoed back through
	 * onSuccess so the receiver can tell which call finished.
	 */
	public void getLeaveList(final ArrayList<AbsencePersonMessage> list,
			int index, int size, final int requestType) {
		if (callback != null) {
			callback.onStart();
		}
		try {
			RequestParams params = new RequestParams();
			params.addBodyParameter("usercode", userName);
			// Page index and size are sent as plain decimal text with no range check.
			params.addBodyParameter("pageindex", index + "");
			params.addBodyParameter("pagesize", (size) + "");
			params.addBodyParameter("token", token);
			params.addBodyParameter("basetoken", Tools.getBasetoken());
			new OKGoHelp()
					.xutils2OKGoPost(
							Constants.BUSINESS_URL
									+ "HttpIServiceMgr", params, context,
							callback, new IParse() {
								
								@Override
								public void parse(String result) {
									try {
										JSONObject returnjson = new JSONObject(
												result);
										if (null != returnjson.get("ret") && !returnjson.get("ret").equals(false)) {
											parseLeaveList(list, returnjson);

											if (callback != null) {
												callback.onSuccess(requestType);
											}
										} else {
											if (callback != null) {
												callback.onFailure(null);
											}
										}
									} catch (Exception e) {
										if (callback != null) {
											callback.onFailure(null);
										}
									}
								}
							});
		} catch (Exception e) {
			if (callback != null) {
				callback.onFailure(null);
			}
		}
	}

	/*
	 * 获取考勤机号
	 * */
	public void getNetId(final FaceInfoBean facebean) {
		// Returns the visitor machine list through onSuccess and fills the caller's facebean in
		// place from "data". The bean is written before onSuccess, so the receiver can read both
		// together.
		if (callback != null) {
			callback.onStart();
		}
		try {
			RequestParams params = new RequestParams();
			params.addBodyParameter("orgid", orgId);
			params.addBodyParameter("token", token);
			params.addBodyParameter("basetoken", Tools.getBasetoken());
			params.addBodyParameter("user.usercode", userName);
			new OKGoHelp().xutils2OKGoPost(Constants.BUSINESS_URL
					+ "/visitor/getVisitorIdList.action", params, context,callback, new IParse() {
						
						@Override
						public void parse(String result) {
							try {
								JSONObject returnjson = new JSONObject(result);
								if (null != returnjson.get("ret")
										&& !returnjson.get("ret").equals(false)) {
									ArrayList<VisitorMachine> machineIds = new ArrayList<VisitorMachine>();
									JSONArray idarry = returnjson
											.getJSONArray("list");
									parseVisitorMachines(machineIds, idarry);

									JSONObject userobj = returnjson
											.getJSONObject("data");
									fillFaceInfo(facebean, userobj);

									if (callback != null) {
										callback.onSuccess(machineIds);
									}
								} else {
									if (callback != null) {
										callback.onFailure(null);
									}
								}
							} catch (Exception e) {
								if (callback != null) {
									callback.onFailure(null);
								}
							}
						}
					});
		} catch (Exception e) {
			if (callback != null) {
				callback.onFailure(null);
			}
		}
	}

	// 获取教师签到记录
	public void getSignList(final ArrayList<SignRecord> records,
			final String attendDate) {
		// Fills the caller's records list in place through parseSignRecords, which clears it
		// first, and reports success with a null argument.
		if (callback != null) {
			callback.onStart();
		}

		try {
			RequestParams params = new RequestParams();
			params.addBodyParameter("attend.usercode", userName);
			params.addBodyParameter("attend.orgid", orgId);
			params.addBodyParameter("attend.attendancetime",
					attendDate.replace(".", "-"));
			params.addBodyParameter("token", token);
			params.addBodyParameter("basetoken", Tools.getBasetoken());
			new OKGoHelp().xutils2OKGoPost(Constants.BUSINESS_URL
					+ "getTeacherAttendRecord.action", params, context, callback, new IParse() {
						
						@Override
						public void parse(String result) {
							try {
								JSONObject returnjson = new JSONObject(result);
								if (null != returnjson.get("ret") && !returnjson.get("ret").equals(false)) {
									JSONArray array = returnjson.getJSONArray("list");
									parseSignRecords(records, array);
									if (callback != null) {
										callback.onSuccess(null);
									}
								} else {
									if (callback != null) {
										callback.onFailure(null);
									}
								}
							} catch (Exception e) {
								if (callback != null) {
									callback.onFailure(null);
								}
							}
						}
					});
		} catch (Exception e) {
			if (callback != null) {
				callback.onFailure(null);
			}
		}
	}

	/**
	 * Selects a reply section by substring: an empty type selects every section, as the getData
	 * comment says. Otherwise the section name must appear anywhere in type, e.g.
	 * "partlist,attendlist" selects durations and records only. A null type throws
	 * NullPointerException.
	 */
	public boolean isContains(String str, String cont) {
		if ("".equals(str) || str.contains(cont))
			return true;

		return false;
	}

	// 手动签到
	public void sign(final SignRecord record, final long attendancetime,
			final int status, int attendType, long keyId) {
		// Posts a manual sign-in with attend.type fixed to "1". The passed record is updated only
		// after the server accepts it, so a failure leaves its time and status untouched.
		if (callback != null) {
			callback.onStart();
		}

		try {
			RequestParams params = new RequestParams();
			params.addBodyParameter("attend.usercode", userName);
			params.addBodyParameter("attend.statusid", record.getType() + "");
			params.addBodyParameter("attend.type", "1");
			params.addBodyParameter("attend.classattendtype", status + "");
			// The time is sent as a local "yyyy-MM-dd HH:mm:ss" string built from the
			// epoch-millisecond argument.
			params.addBodyParameter("attend.attendancetime", Utils.formatDate(
					attendancetime, "yyyy-MM-dd HH:mm:ss"));
			params.addBodyParameter("attend.period", record.getDurationId());
			params.addBodyParameter("token", token);
			params.addBodyParameter("basetoken", Tools.getBasetoken());
			// attendType and keyId are sent unchanged as decimal text under "attend.safetype" and
			// "worktime".
			params.addBodyParameter("attend.safetype", attendType + "");
			params.addBodyParameter("worktime", keyId + "");
			new OKGoHelp()
					.xutils2OKGoPost(
							Constants.BUSINESS_URL
									+ "toUpTeacherAttendReord.action", params, context,
							this.callback, new IParse() {
								
								@Override
								public void parse(String ss) {
									try {
										JSONObject obj = new JSONObject(ss);
										if (obj.get("ret") == null) {
											if (callback != null) {
												callback.onFailure(null);
											}
										} else if (obj.get("ret").equals(false)) {
											if (callback != null) {
												callback.onFailure(isNull(obj,
														"msg"));
											}
										} else {
											record.setAttendancetime(attendancetime);
											record.setStatus(status);
											if (callback != null) {
												callback.onSuccess(null);
											}
										}
									} catch (Exception e) {
										if (callback != null) {
											callback.onFailure(null);
										}
									}
								}
							});
		} catch (Exception e) {
			if (callback != null) {
				callback.onFailure(null);
			}
		}
	}
}
