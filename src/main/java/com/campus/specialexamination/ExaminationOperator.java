/*
 * Wraps the server calls behind the special safety examination screens: listing examinations and
 * school self-checks, loading and saving check items, editing inspectors, and creating or
 * searching schools. Every public request method follows one pattern. It calls onStart on the
 * shared AsyEvent, builds a form body from the token, base token and user code read once in the
 * constructor, and posts it through OKGoHelp with an IParse handler. The handler reads the boolean
 * "ret" and reports through onSuccess or onFailure. Results come back either by filling
 * caller-supplied lists and beans before onSuccess, or as the onSuccess argument itself.
 */
package com.campus.specialexamination;

import android.content.Context;
import android.text.TextUtils;

import com.campus.conmon.Constants;
import com.campus.conmon.SchoolData;
import com.campus.http.okgo.IParse;
import com.campus.http.okgo.OKGoHelp;
import com.campus.specialexamination.bean.BaseBean;
import com.campus.specialexamination.bean.ExamContentBean;
import com.campus.specialexamination.bean.ExamProblemBean;
import com.campus.specialexamination.bean.ExamResultBean;
import com.campus.specialexamination.bean.ExamTaskBean;
import com.campus.specialexamination.bean.ExaminationBean;
import com.campus.specialexamination.bean.SchoolBean;
import com.campus.view.dialog.SelectBean;
import com.lidroid.xutils.http.RequestParams;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安全专项检查
 */
public class ExaminationOperator {
	/**
	 * Receives every onStart, onSuccess and onFailure call made by this instance; each use is
	 * null-checked, so a null callback simply silences all reporting.
	 */
	private AsyEvent callback;
	private Context context;
	/**
	 * Credentials are read from preferences once in the constructor, so a login change later is
	 * not seen by an instance that already exists.
	 */
	private String userName = "", token = "";
	private String orgId = "";
	/**
	 * Static and shared by every instance; addSchool2Examination reads it as the target manageid,
	 * so callers must set it before calling that method. If it is never set, the request is sent
	 * with an empty id.
	 */
	public static String manageIdForAddSchool = "";

	/**
	 * Only stores references and reads three preference strings; no request is sent until one of
	 * the public methods is called.
	 */
	public ExaminationOperator(Context mContext, AsyEvent mCallback) {
		this.context = mContext;
		this.callback = mCallback;
		this.userName = PreferencesUtils.getSharePreStr(this.context,
				"account_username");
		this.token = PreferencesUtils.getSharePreStr(this.context,
				"TOKEN");
		this.orgId = PreferencesUtils.getSharePreStr(this.context,
				"ORGID");
	}

	/**
	 * This maps one entry of the school self-check list. It differs from parseExaminationBean by
	 * taking checkschoolid, the school fields and the scores, in place of the creator and audit
	 * fields.
	 */
	private ExaminationBean parseSchoolCheck(JSONObject item) {
		// Each key is read through PreferencesUtils helpers rather than direct JSONObject getters,
		// so this mapping does not throw on a missing field and the method declares no
		// JSONException.
		ExaminationBean bean = new ExaminationBean();
		bean.setCheckSchoolId(PreferencesUtils.isNull(item, "checkschoolid"));
		bean.setId(PreferencesUtils.isNull(item, "manageid"));

		bean.setTitle(PreferencesUtils.isNull(item, "managename"));
		bean.setTotalNum(PreferencesUtils.isInt(item, "totalschoolnum"));
		bean.setCheckedNum(PreferencesUtils.isInt(item, "checkedschoolnum"));
		bean.setType(PreferencesUtils.isNull(item, "classified"));
		bean.setUnit(PreferencesUtils.isNull(item, "department"));
		// The same "planstarttime" value is stored twice, once as the display time here and again
		// as the start time further down.
		bean.setTime(PreferencesUtils.isTime(item, "planstarttime"));
		bean.setStatus(PreferencesUtils.isInt(item, "status"));
		bean.setMemberName(PreferencesUtils.isNull(item, "chargeusername"));
		bean.setMemberCodes(PreferencesUtils.isNull(item, "chargeusercode"));

		// dealDes runs at this point, so any field set on the bean after this line still holds its
		// initial value when the description is built.
		bean.setSchoolDes(bean.dealDes());
		bean.setEndTime(PreferencesUtils.isTime(item, "planendtime"));
		bean.setStartTime(PreferencesUtils.isTime(item, "planstarttime"));
		bean.setMode(PreferencesUtils.isInt(item, "checktype"));
		bean.setSchoolcode(PreferencesUtils.isNull(item, "schoolcode"));
		bean.setSchoolname(PreferencesUtils.isNull(item, "schoolname"));
		bean.setFinish(PreferencesUtils.isInt(item, "finish"));
		bean.setCheckperson(PreferencesUtils.isNull(item, "checkperson"));
		bean.setCheckpersoncode(PreferencesUtils.isNull(item, "checkpersoncode"));
		bean.setScore(PreferencesUtils.isInt(item, "score"));
		bean.setPassscore(PreferencesUtils.isInt(item, "passscore"));
		bean.setTotalscore(PreferencesUtils.isInt(item, "totalscore"));
		bean.setNote(PreferencesUtils.isNull(item, "remark"));
		bean.setGroupnum(PreferencesUtils.isInt(item, "groupnum"));
		bean.setCheckid(PreferencesUtils.isNull(item, "checkid"));
		bean.setCheckname(PreferencesUtils.isNull(item, "checkname"));
		bean.setCheckpersoneduname(PreferencesUtils.isNull(item, "checkpersoneduname"));
		bean.setCheckpersonschoolname(PreferencesUtils.isNull(item, "checkpersonschoolname"));
		bean.setSchooleduname(PreferencesUtils.isNull(item, "schooleduname"));
		return bean;
	}

	/**
	 * Appends one SchoolData per array element to the caller's list without clearing it first. The
	 * server key "code" becomes the school id and "eduname" the area name. A non-object element
	 * makes getJSONObject throw, which the calling parse handlers turn into onFailure(null).
	 */
	private void parseSchoolList(ArrayList<SchoolData> result, JSONArray data)
			throws JSONException {
		SchoolData bean;
		JSONObject item;
		for (int i = 0; i < data.length(); i++) {
			item = data.getJSONObject(i);
			bean = new SchoolData();
			bean.setName(PreferencesUtils.isNull(item, "name"));
			bean.setSchoolid(PreferencesUtils.isNull(item, "code"));
			bean.setmType(PreferencesUtils.isNull(item, "type"));
			bean.setmAreaName(PreferencesUtils.isNull(item, "eduname"));
			result.add(bean);
		}
	}

	/**
	 * Copies one problem record into an existing bean, renaming server keys on the way: "pointid"
	 * becomes checkschoolid, "normid" becomes contentid, "content" becomes remark and
	 * "risksstatus" becomes riskstatus.
	 */
	private void fillExamProblem(JSONObject item, ExamProblemBean result) {
		result.id = PreferencesUtils.isNull(item, "uuid");
		result.checkschoolid = PreferencesUtils.isNull(item, "pointid");
		result.contentid = PreferencesUtils.isNull(item, "normid");
		result.status = PreferencesUtils.isInt(item, "status");
		result.riskstatus = PreferencesUtils.isInt(item, "risksstatus");
		// The picture field is one comma-separated string; an empty value leaves srcPicture
		// untouched.
		String picPaths = PreferencesUtils.isNull(item, "picpath");
		if ("".equals(picPaths) == false) {
			String[] paths = picPaths.split(",");
			for (int i = 0; i < paths.length; i++) {
				// Only the first four paths are copied. For "a,b,c,d,e" the slots get a, b, c and
				// d, and e is dropped.
				if (i < 4) {
					result.srcPicture[i] = paths[i];
				}
			}
		}
		result.fileurl = PreferencesUtils.isNull(item, "filepath");
		result.datalength = PreferencesUtils.isNull(item, "datalength");
		result.remark = PreferencesUtils.isNull(item, "content");
		result.videoUrl = PreferencesUtils.isNull(item, "videopath");
		result.videoImg = PreferencesUtils.isNull(item, "videopicpath");
		result.opinion = PreferencesUtils.isNull(item, "opinion");
		result.problemTypeid = PreferencesUtils.isNull(item, "problemid");
		result.score = PreferencesUtils.isDouble(item, "score");
		// A zero or negative limit date means "not set". The same placeholder text and
		// setLimit=false are used when formatting fails, so limitdate is always a displayable
		// string.
		long limitTime = PreferencesUtils.isLong(item, "limitdate");
		if (limitTime <= 0) {
			result.limitdate = "暂未设置";
			result.setLimit = false;
		} else {
			try {
				result.limitdate = Utils.formatDate(limitTime, "yyyy-MM-dd");
				result.setLimit = true;
			} catch (Exception e) {
				result.limitdate = "暂未设置";
				result.setLimit = false;
			}
		}
	}

	/**
	 * Maps one entry of the special examination list for getExaminationList. "department" fills
	 * both the unit and the department field, and "selfcreate" is read as a boolean.
	 */
	private ExaminationBean parseExaminationBean(JSONObject item) {
		ExaminationBean bean = new ExaminationBean();
		bean.setId(PreferencesUtils.isNull(item, "manageid"));
		bean.setTitle(PreferencesUtils.isNull(item, "managename"));
		bean.setTotalNum(PreferencesUtils.isInt(item, "totalschoolnum"));
		bean.setCheckedNum(PreferencesUtils.isInt(item, "checkedschoolnum"));
		bean.setType(PreferencesUtils.isNull(item, "classified"));
		bean.setUnit(PreferencesUtils.isNull(item, "department"));
		bean.setTime(PreferencesUtils.isTime(item, "planstarttime"));
		bean.setStatus(PreferencesUtils.isInt(item, "status"));
		bean.setMemberName(PreferencesUtils.isNull(item, "chargeusername"));
		bean.setMemberCodes(PreferencesUtils.isNull(item, "chargeusercode"));

		// As in parseSchoolCheck, dealDes only sees the fields assigned above this call.
		bean.setSchoolDes(bean.dealDes());
		bean.setEndTime(PreferencesUtils.isTime(item, "planendtime"));
		bean.setStartTime(PreferencesUtils.isTime(item, "planstarttime"));
		bean.setMode(PreferencesUtils.isInt(item, "checktype"));
		bean.setNote(PreferencesUtils.isNull(item, "remark"));
		bean.setGroupnum(PreferencesUtils.isInt(item, "groupnum"));
		bean.setCheckid(PreferencesUtils.isNull(item, "checkid"));
		bean.setCheckname(PreferencesUtils.isNull(item, "checkname"));
		bean.setCheckpersoneduname(PreferencesUtils.isNull(item, "checkpersoneduname"));
		bean.setCheckpersonschoolname(PreferencesUtils.isNull(item, "checkpersonschoolname"));
		bean.setAuditauthority(PreferencesUtils.isNull(item, "auditauthority"));
		bean.setCreateusercode(PreferencesUtils.isNull(item, "createusercode"));
		bean.setCreateusername(PreferencesUtils.isNull(item, "createusername"));
		bean.setSelfcreate(PreferencesUtils.isTrue(item, "selfcreate"));
		bean.setDepartmentcode(PreferencesUtils.isNull(item, "departmentcode"));
		bean.setDepartment(PreferencesUtils.isNull(item, "department"));
		bean.setOrgtype(PreferencesUtils.isNull(item, "orgtype"));
		return bean;
	}

	/**
	 * Adds several schools to the examination whose id sits in the static manageIdForAddSchool.
	 * All parameters travel as a single JSON string in the "data" body field. On success the
	 * server's "msg" text, not null, is what onSuccess receives.
	 */
	public void addSchool2Examination(final ArrayList<SchoolData> schooldatas) {
		if (callback != null) {
			callback.onStart();
		}
		try {
			RequestParams params = new RequestParams();
			params.addBodyParameter("token", token);
			params.addBodyParameter("basetoken", Tools.getBasetoken());
			params.addBodyParameter("usercode", userName);
			JSONObject jo = new JSONObject();
			jo.put("manageid", manageIdForAddSchool);
			jo.put("usercode", userName);
			// getGroupBean is called again for the id after the null check; when it returns null
			// the request still goes out with an empty groupid instead of omitting the key.
			if (Constant.getGroupBean(context) != null) {
				jo.put("groupid", Constant.getGroupBean(context).getGroupid());
			} else {
				jo.put("groupid", "");
			}
			JSONArray schoolArray = new JSONArray();
			JSONObject school;
			// Only the school id of each entry is sent. An empty list produces an empty
			// "schoollist" array, and a null list throws here and ends in onFailure(null) from the
			// outer catch.
			for (int i = 0; i < schooldatas.size(); i++) {
				school = new JSONObject();
				school.put("schoolcode", schooldatas.get(i).getSchoolid());
				schoolArray.put(school);
			}
			jo.putOpt("schoollist", schoolArray);
			params.addBodyParameter("data", jo.toString());
			new OKGoHelp().xutils2OKGoPost(Constants.BUSINESS_URL
					+ "addMoreCheckschoolToManage.action", params, context,
					callback, new IParse() {

						@Override
						public void parse(String result) {
							try {
								JSONObject jo = new JSONObject(result);
								boolean ret = jo.getBoolean("ret");
								if (ret) {
									if (callback != null) {
										callback.onSuccess(PreferencesUtils
												.isNull(jo, "msg"));
									}
								} else {
									if (callback != null) {
										callback.onFailure(PreferencesUtils
												.isNull(jo, "msg"));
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
			// Reached when building the request throws, for example a JSONException from put. In
			// that case no post was made, so this is the only completion call the caller gets.
			if (callback != null) {
				callback.onFailure(null);
			}
		}
	}

	/**
	 * 手机端添加或编辑学校
	 * */
	public void createSchool(final SchoolBean mSchoolBean) {
		if (callback != null) {
			callback.onStart();
		}
		// The form uses "school.*" keys taken from the bean; the same endpoint both adds and
		// edits, as its name says.
		try {
			RequestParams params = new RequestParams();
			params.addBodyParameter("token", token);
			params.addBodyParameter("basetoken", Tools.getBasetoken());
			params.addBodyParameter("usercode", userName);
			params.addBodyParameter("school.parentcode", mSchoolBean.getPid());
			params.addBodyParameter("school.name", mSchoolBean.getName());
			params.addBodyParameter("school.phone", mSchoolBean.getPhone());
			params.addBodyParameter("school.person", mSchoolBean.getPerson());
			new OKGoHelp().xutils2OKGoPost(Constants.BUSINESS_URL
					+ "toAddOrEditSchoolByPhone.action", params, context,
					callback, new IParse() {

						@Override
						public void parse(String result) {
							try {
								JSONObject jo = new JSONObject(result);
								boolean ret = jo.getBoolean("ret");
								if (ret) {
									// The new or existing school code is written back into the
									// caller's bean before onSuccess(null), so callers read the id
									// from mSchoolBean and not from the callback argument.
									String schoolcode = PreferencesUtils
											.isNull(jo, "schoolcode");
									mSchoolBean.setId(schoolcode);

									if (callback != null) {
										callback.onSuccess(null);
									}
								} else {
									if (callback != null) {
										callback.onFailure(PreferencesUtils
												.isNull(jo, "msg"));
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
	 * 修改检查人员
	 * */
	public void editCheckMember(final ExamTaskBean task, boolean isGroup) {
		if (callback != null) {
			callback.onStart();
		}
		// One task id serves two meanings. With isGroup it is sent as the group id and the single
		// check id is blank; otherwise the reverse. The server is given exactly one of the two.
		try {
			RequestParams params = new RequestParams();
			params.addBodyParameter("usercode", userName);
			params.addBodyParameter("token", token);
			params.addBodyParameter("basetoken", Tools.getBasetoken());
			params.addBodyParameter("checkschool.usercode",
					task.getMemberCodes());
			if (isGroup) {
				params.addBodyParameter("checkschool.groupid", task.getId());
				params.addBodyParameter("checkschool.id", "");
			} else {
				params.addBodyParameter("checkschool.groupid", "");
				params.addBodyParameter("checkschool.id", task.getId());
			}
			new OKGoHelp().xutils2OKGoPost(Constants.BUSINESS_URL
					+ "editCheckSchoolCheckUser.action", params, context,
					callback, new IParse() {

						@Override
						public void parse(String result) {
							try {
								JSONObject jo = new JSONObject(result);
								boolean ret = jo.getBoolean("ret");
								if (ret) {
									if (callback != null) {
										callback.onSuccess(null);
									}
								} else {
									if (callback != null) {
										callback.onFailure(PreferencesUtils
												.isNull(jo, "msg"));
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
	 * 获取检查内容——评分模式
	 * */
	public void getExamContentList(final String checkSchoolId,
			final ArrayList<ExamContentBean> list,
			final List<SelectBean> typeList, final String sortid) {
		if (callback != null) {
			callback.onStart();
		}
		// Scoring-mode load. It fills the caller's content list and dimension list, then passes a
		// map with the keys "verify", "title" and "remarknum" to onSuccess.
		try {
			RequestParams params = new RequestParams();
			params.addBodyParameter("token", token);
			params.addBodyParameter("basetoken", Tools.getBasetoken());
			params.addBodyParameter("usercode", userName);
			params.addBodyParameter("sortid", sortid);
			params.addBodyParameter("checkschoolid", checkSchoolId);
			new OKGoHelp().xutils2OKGoPost(Constants.BUSINESS_URL
					+ "getSafetyCheckSchoolItem.action", params, context,
					callback, new IParse() {

						@Override
						public void parse(String result) {
							try {
								JSONObject jo = new JSONObject(result);
								boolean ret = jo.getBoolean("ret");
								if (ret) {
									// From here jo points at the "data" object, so a later failure
									// message would be read from data and not from the top-level
									// reply.
									jo = jo.getJSONObject("data");
									String name = PreferencesUtils.isNull(jo,
											"educheckname");// 标题
									String auditauthority = PreferencesUtils
											.isNull(jo, "auditauthority");// 审核权限
									String remarknum = PreferencesUtils.isNull(
											jo, "remarknum");

									JSONArray sortlist = jo
											.getJSONArray("sortlist");
									JSONObject item;
									// The content list is cleared before parsing. If a later sort
									// throws, it keeps the items parsed so far, while typeList
									// keeps its old contents because it is only replaced after the
									// loop.
									list.clear();
									List<SelectBean> mTypeList = new ArrayList<SelectBean>();

									for (int i = 0; i < sortlist.length(); i++) {
										item = sortlist.getJSONObject(i);
										String checksort = PreferencesUtils
												.isNull(item, "checkstatus");// 是否检查
										String tempType = PreferencesUtils
												.isNull(item, "sortid");
										String tempName = PreferencesUtils
												.isNull(item, "sortname");
										SelectBean tempSelect = new SelectBean();
										tempSelect.id = tempType;
										tempSelect.name = tempName;
										// Only the exact string "1" marks a dimension as checked;
										// an empty or any other value leaves it unchecked.
										if ("1".equals(checksort)) {
											tempSelect.checked = true;
										} else {
											tempSelect.checked = false;
										}
										mTypeList.add(tempSelect);

										// Mode 1 means scoring, so an item with no "getscore"
										// keeps the -2 marker and an empty problem id. Items from
										// every sort are appended into one flat list.
										parseExamContents(item, list, 1);
									}

									// The dimension list is built aside and swapped in at the end,
									// so callers never see a half-filled typeList.
									typeList.clear();
									typeList.addAll(mTypeList);

									Map<String, String> retMap = new HashMap<String, String>();

									retMap.put("verify", auditauthority);
									retMap.put("title", name);
									retMap.put("remarknum", remarknum);

									if (callback != null) {
										callback.onSuccess(retMap);
									}
								} else {
									if (callback != null) {
										callback.onFailure(PreferencesUtils
												.isNull(jo, "msg"));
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
	 * 获取检查内容——总结模式
	 * */
	public void getExamResult(final String checkSchoolId,
			final ExamResultBean result) {
		if (callback != null) {
			callback.onStart();
		}
		// Summary-mode load from the same endpoint as getExamContentList but without "sortid".
		// Totals go into the caller's ExamResultBean, and its item list is refilled with
		// parseExamContents in mode 0.
		try {
			RequestParams params = new RequestParams();
			params.addBodyParameter("token", token);
			params.addBodyParameter("basetoken", Tools.getBasetoken());
			params.addBodyParameter("usercode", userName);
			params.addBodyParameter("checkschoolid", checkSchoolId);
			new OKGoHelp().xutils2OKGoPost(Constants.BUSINESS_URL
					+ "getSafetyCheckSchoolItem.action", params, context,
					callback, new IParse() {

						@Override
						public void parse(String resultStr) {
							try {
								JSONObject jo = new JSONObject(resultStr);
								boolean ret = jo.getBoolean("ret");
								if (ret) {
									JSONObject data = jo.getJSONObject("data");
									result.setId(PreferencesUtils.isNull(data,
											"checkschoolid"));
									result.setTypeName(PreferencesUtils.isNull(
											data, "educheckname"));
									result.setFullMarks(PreferencesUtils
											.isInt(data, "totalscore"));
									result.setScore(PreferencesUtils.isInt(
											data, "totalgetscore"));
									result.setPassScore(PreferencesUtils.isInt(
											data, "totalpassscore"));
									JSONArray sortlist = data
											.getJSONArray("sortlist");
									JSONObject item;
									// The result list is cleared only after "data" and its totals
									// are read. A missing "sortlist" therefore leaves the old
									// items but the new totals.
									result.getList().clear();
									for (int i = 0; i < sortlist.length(); i++) {
										item = sortlist.getJSONObject(i);
										parseExamContents(item,
												result.getList(), 0);
									}

									if (callback != null) {
										callback.onSuccess(null);
									}
								} else {
									if (callback != null) {
										callback.onFailure(PreferencesUtils
												.isNull(jo, "msg"));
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
	 * Fills retList with id/name pairs from "togetCheckManagelist.action", scoped by the stored
	 * org id. The list is cleared only on a "ret" true reply, so a failed call keeps the previous
	 * entries.
	 */
	public void getExamType(final ArrayList<BaseBean> retList) {
		if (callback != null) {
			callback.onStart();
		}
		try {
			RequestParams params = new RequestParams();
			params.addBodyParameter("token", token);
			params.addBodyParameter("basetoken", Tools.getBasetoken());
			params.addBodyParameter("usercode", userName);
			params.addBodyParameter("user.orgid", orgId);
			new OKGoHelp().xutils2OKGoPost(Constants.BUSINESS_URL
					+ "togetCheckManagelist.action", params, context, callback,
					new IParse() {

						@Override
						public void parse(String resultStr) {
							try {
								JSONObject jo = new JSONObject(resultStr);
								boolean ret = jo.getBoolean("ret");
								if (ret) {
									JSONArray list = jo.getJSONArray("list");
									JSONObject item;
									retList.clear();
									BaseBean bean;
									for (int i = 0; i < list.length(); i++) {
										item = list.getJSONObject(i);
										bean = new BaseBean();
										// Here the id comes from the "id" key, while getExamWay
										// reads its id from "code".
										bean.setId(PreferencesUtils.isNull(item,
												"id"));
										bean.setName(PreferencesUtils
												.isNull(item, "name"));
										retList.add(bean);
									}

									if (callback != null) {
										callback.onSuccess(null);
									}
								} else {
									if (callback != null) {
										callback.onFailure(PreferencesUtils
												.isNull(jo, "msg"));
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
	 * 获取检查方式
	 * */
	public void getExamWay(final ArrayList<BaseBean> retList) {
		if (callback != null) {
			callback.onStart();
		}
		try {
			RequestParams params = new RequestParams();
			params.addBodyParameter("token", token);
			params.addBodyParameter("basetoken", Tools.getBasetoken());
			params.addBodyParameter("usercode", userName);
			// The fixed "content" value selects which dictionary the server returns; the reply is
			// parsed like getExamType except for the id key.
			params.addBodyParameter("content", "checktype");
			new OKGoHelp().xutils2OKGoPost(Constants.BUSINESS_URL
					+ "getSpecialExaminationType.action", params, context,
					callback, new IParse() {

						@Override
						public void parse(String resultStr) {
							try {
								JSONObject jo = new JSONObject(resultStr);
								boolean ret = jo.getBoolean("ret");
								if (ret) {
									JSONArray list = jo.getJSONArray("list");
									JSONObject item;
									retList.clear();
									BaseBean bean;
									for (int i = 0; i < list.length(); i++) {
										item = list.getJSONObject(i);
										bean = new BaseBean();
										bean.setId(PreferencesUtils.isNull(item,
												"code"));
										bean.setName(PreferencesUtils
												.isNull(item, "name"));
										retList.add(bean);
									}

									if (callback != null) {
										callback.onSuccess(null);
									}
								} else {
									if (callback != null) {
										callback.onFailure(PreferencesUtils
												.isNull(jo, "msg"));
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
	 * 获取安全专项检查列表
	 * */
	public void getExaminationList(final ArrayList<ExaminationBean> resultList,
			final int pageIndex, final int pageSize, final int retType,
			final String searchYear) {
		if (this.callback != null) {
			this.callback.onStart();
		}
		// Paged load: page 1 replaces the caller's list and any other page appends, so pages must
		// be requested in order to avoid gaps or duplicates. The year filter is sent as given.
		try {
			RequestParams params = new RequestParams();
			params.addBodyParameter("token", token);
			params.addBodyParameter("basetoken", Tools.getBasetoken());
			params.addBodyParameter("usercode", userName);
			params.addBodyParameter("pageIndex", "" + pageIndex);
			params.addBodyParameter("pageSize", "" + pageSize);
			params.addBodyParameter("type", retType + "");
			params.addBodyParameter("searchyear", searchYear);
			new OKGoHelp().xutils2OKGoPost(Constants.BUSINESS_URL
					+ "getSpecialExaminationList.action", params, context,
					callback, new IParse() {

						@Override
						public void parse(String result) {
							try {
								JSONObject jo = new JSONObject(result);
								boolean ret = jo.getBoolean("ret");
								if (ret) {
									// The list is cleared only after a successful reply. A failed
									// refresh of page 1 keeps the old rows on screen.
									if (pageIndex == 1) {
										resultList.clear();
									}
									JSONArray array = jo.getJSONArray("list");
									JSONObject item;
									ExaminationBean bean;
									for (int i = 0; i < array.length(); i++) {
										item = array.getJSONObject(i);
										bean = parseExaminationBean(item);
										resultList.add(bean);
									}
									if (callback != null) {
										callback.onSuccess(null);
									}
								} else {
									if (callback != null) {
										callback.onFailure(PreferencesUtils
												.isNull(jo, "msg"));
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
			if (this.callback != null) {
				this.callback.onFailure(null);
			}
		}
	}

	/**
	 * Loads a single problem by uuid and hands a freshly filled ExamProblemBean to onSuccess,
	 * rather than filling a bean owned by the caller.
	 */
	public void getProblemDetail(final String uuid) {
		if (callback != null) {
			callback.onStart();
		}
		try {
			RequestParams params = new RequestParams();
			params.addBodyParameter("token", token);
			params.addBodyParameter("basetoken", Tools.getBasetoken());
			params.addBodyParameter("usercode", userName);
			params.addBodyParameter("question.uuid", uuid);
			new OKGoHelp().xutils2OKGoPost(Constants.BUSINESS_URL
					+ "getSafetyProblem.action", params, context, callback,
					new IParse() {

						@Override
						public void parse(String result) {
							try {
								JSONObject jo = new JSONObject(result);
								boolean ret = jo.getBoolean("ret");
								if (ret) {
									JSONObject data = jo.getJSONObject("data");
									ExamProblemBean problem = new ExamProblemBean();
									fillExamProblem(data, problem);
									if (callback != null) {
										callback.onSuccess(problem);
									}
								} else {
									if (callback != null) {
										callback.onFailure(PreferencesUtils
												.isNull(jo, "msg"));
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
	 * 获取学校自主检查列表
	 * */
	public void getSchoolExaminationList(
			final ArrayList<ExaminationBean> resultList, final int pageIndex,
			final int pageSize) {
		if (this.callback != null) {
			this.callback.onStart();
		}
		// Same paging rules as getExaminationList, with no type or year filter. Each row is mapped
		// by parseSchoolCheck, so the beans carry school and score fields instead of creator and
		// audit fields.
		try {
			RequestParams params = new RequestParams();
			params.addBodyParameter("token", token);
			params.addBodyParameter("basetoken", Tools.getBasetoken());
			params.addBodyParameter("usercode", userName);
			params.addBodyParameter("pageIndex", "" + pageIndex);
			params.addBodyParameter("pageSize", "" + pageSize);
			new OKGoHelp().xutils2OKGoPost(Constants.BUSINESS_URL
					+ "getSchoolCheckOfSchoolSelf.action", params, context,
					callback, new IParse() {

						@Override
						public void parse(String result) {
							try {
								JSONObject jo = new JSONObject(result);
								boolean ret = jo.getBoolean("ret");
								if (ret) {
									if (pageIndex == 1) {
										resultList.clear();
									}
									JSONArray array = jo.getJSONArray("list");
									JSONObject item;
									ExaminationBean bean;
									for (int i = 0; i < array.length(); i++) {
										item = array.getJSONObject(i);
										bean = parseSchoolCheck(item);
										resultList.add(bean);
									}
									if (callback != null) {
										callback.onSuccess(null);
									}
								} else {
									if (callback != null) {
										callback.onFailure(PreferencesUtils
												.isNull(jo, "msg"));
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
			if (this.callback != null) {
				this.callback.onFailure(null);
			}
		}
	}

	/**
	 * @param isResult
	 *            1 表示评分模式；0表示总结模式；
	 * */
	public void parseExamContents(JSONObject item,
			ArrayList<ExamContentBean> list, int isResult)
			throws JSONException {
		// The sort id and name are read from the outer object before the loop, because the item
		// variable is reused for each content entry below.
		String typeCode = PreferencesUtils.isNull(item, "sortid");
		String typeName = PreferencesUtils.isNull(item, "sortname");
		JSONArray itemList;
		ExamContentBean bean;
		itemList = item.getJSONArray("contentlist");
		for (int index = 0; index < itemList.length(); index++) {
			bean = new ExamContentBean();
			item = itemList.getJSONObject(index);
			bean.setTypeCode(typeCode);
			bean.setTypeName(typeName);
			bean.setFullMarks(PreferencesUtils.isDouble(item, "score"));
			// Builds a numbered label starting at 1. For the first entry with content "Exits" and
			// score 10 the text is "1.Exits(", then 10 passed through Constant.doubleTrans, then
			// "分)".
			bean.setDes((index + 1) + "." + PreferencesUtils.isNull(item, "content") + "("
					+ Constant.doubleTrans(bean.getFullMarks()) + "分)");
			bean.setId(PreferencesUtils.isNull(item, "contentid"));
			bean.setContent(PreferencesUtils.isNull(item, "content"));
			bean.setPassScore(PreferencesUtils.isDouble(item, "passscore"));
			// 获取检查项目的真实分数(或者当前已检查的项目分数)
			String realScoreStr = PreferencesUtils.isNull(item, "getscore");// 这边需要注意，当获取不到需要赋-2标识
			double realValue;
			// An empty or missing "getscore" maps to -2, the code for "not checked yet";
			// saveExamContent later turns -2 back into an empty score.
			if (TextUtils.isEmpty(realScoreStr)) {
				realValue = -2;
			} else {
				// A non-numeric score throws NumberFormatException. It is not a JSONException, but
				// the callers' catch(Exception) blocks still turn it into onFailure(null).
				realValue = Double.parseDouble(realScoreStr);
			}

			// In summary mode the score and problem id are always taken as sent, including -2;
			// only scoring mode clears the problem id of an unchecked item.
			if (isResult == 0)// 总结模式下
			{
				bean.setScore(realValue);// 真实分数
				bean.setProblemId(PreferencesUtils.isNull(item, "questionid"));// 问题的UUID
			} else {
				if (realValue == -2)// 没有检查
				{
					bean.setScore(-2);// 没有检查
					bean.setProblemId("");// 问题id为空
				} else {
					bean.setScore(realValue);// 真实分数
					bean.setProblemId(PreferencesUtils.isNull(item, "questionid"));// 问题的UUID

				}

			}

			bean.setUserCode(PreferencesUtils.isNull(item, "usercode"));// 当前的检查人员或者当前检查的用户code
			bean.setUserName(PreferencesUtils.isNull(item, "username"));// 当前的检查人姓名
			bean.setStandard(PreferencesUtils.isNull(item, "standard"));
			bean.setCheckscoretype(PreferencesUtils.isInt(item, "checkscoretype"));
			bean.setOptionallistnum(PreferencesUtils.isInt(item, "optionallistnum"));
			bean.setSortid(PreferencesUtils.isNull(item, "sortid"));
			// Applied last, so for checkscoretype 1 a score of -1 overrides whatever the branches
			// above set, even a real score.
			if (bean.getCheckscoretype() == 1) {
				bean.setScore(-1);// checkscoretype为1时，分数固定为-1
			}

			list.add(bean);
		}
	}

	/**
	 * status 为 1 时，成功后返回 allow 字段
	 * */
	public void saveExamContent(final int status,
			final String checkSchoolId, final ArrayList<ExamContentBean> items) {
		// Builds one JSON entry per content item and posts the whole set. On success onSuccess
		// gets an int: the server's "allow" when status is 1, otherwise 0.
		if (callback != null) {
			callback.onStart();
		}
		try {
			RequestParams params = new RequestParams();
			params.addBodyParameter("token", token);
			params.addBodyParameter("basetoken", Tools.getBasetoken());
			params.addBodyParameter("usercode", userName);
			JSONObject jo = new JSONObject();
			jo.put("usercode", userName);
			jo.put("checkschoolid", checkSchoolId);
			jo.put("status", status);
			JSONArray list = new JSONArray();
			for (int i = 0; i < items.size(); i++) {
				ExamContentBean temp = items.get(i);
				JSONObject item = new JSONObject();
				item.put("contentid", temp.getId());
				// Score rules per item. Type 1 sends its pass score. An unchecked item (-2) sends
				// an empty string. Anything else sends the stored score, so a type-1 bean holding
				// -1 never sends -1.
				if (temp.getCheckscoretype() == 1) {
					item.put("score", temp.getPassScore());
				} else {
					if (temp.getScore() == -2) {

						item.put("score", "");
					} else {
						item.put("score", temp.getScore());
					}

				}
				item.put("usercode", userName);
				item.put("checkscoretype", temp.getCheckscoretype());

				// The problem id is sent only for a real partial score. With full marks 10, a
				// score of 7 sends the id, while 10, -1 or -2 sends an empty string.
				if (temp.getCheckscoretype() == 1
						|| temp.getScore() < 0
						|| (temp.getScore() == temp.getFullMarks())) {
					item.put("questionid", "");// score等于满分，则不上传问题id
				} else {
					item.put("questionid", temp.getProblemId());
				}
				list.put(item);
			}
			jo.put("contentlist", list);
			params.addBodyParameter("data", jo.toString());
			new OKGoHelp().xutils2OKGoPost(Constants.BUSINESS_URL
					+ "createCheckManageResult.action", params, context,
					callback, new IParse() {

						@Override
						public void parse(String result) {
							try {
								JSONObject jo = new JSONObject(result);
								boolean ret = jo.getBoolean("ret");
								if (ret) {
									int allow = 0;
									if (status == 1) {
										allow = PreferencesUtils.isInt(jo,
												"allow");
									}
									if (callback != null) {
										callback.onSuccess(allow);
									}
								} else {
									int errType = PreferencesUtils.isInt(jo,
											"errtype");
									// For errtype 1 the error goes to TaskFinishHelp instead, and
									// this callback gets neither onSuccess nor onFailure after its
									// onStart.
									if (errType == 1) {
										TaskFinishHelp.getInstance().dealError(
												context);
									} else {
										if (callback != null) {
											callback.onFailure(PreferencesUtils
													.isNull(jo, "msg"));
										}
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
	 * Posts to the same endpoint as saveExamContent with an always-empty "contentlist", so only
	 * the status for the check is submitted. The reply handling, including the "allow" value and
	 * the errtype 1 case, matches saveExamContent.
	 */
	public void saveExamContentNew(final int status, final String checkSchoolId) {
		if (callback != null) {
			callback.onStart();
		}
		try {
			RequestParams params = new RequestParams();
			params.addBodyParameter("token", token);
			params.addBodyParameter("basetoken", Tools.getBasetoken());
			params.addBodyParameter("usercode", userName);
			JSONObject jo = new JSONObject();
			jo.put("usercode", userName);
			jo.put("checkschoolid", checkSchoolId);
			jo.put("status", status);
			JSONArray list = new JSONArray();
			jo.put("contentlist", list);
			params.addBodyParameter("data", jo.toString());
			new OKGoHelp().xutils2OKGoPost(Constants.BUSINESS_URL
					+ "createCheckManageResult.action", params, context,
					callback, new IParse() {

						@Override
						public void parse(String result) {
							try {
								JSONObject jo = new JSONObject(result);
								boolean ret = jo.getBoolean("ret");
								if (ret) {
									int allow = 0;
									if (status == 1) {
										allow = PreferencesUtils.isInt(jo,
												"allow");
									}
									if (callback != null) {
										callback.onSuccess(allow);
									}
								} else {
									int errType = PreferencesUtils.isInt(jo,
											"errtype");
									if (errType == 1) {
										TaskFinishHelp.getInstance().dealError(
												context);
									} else {
										if (callback != null) {
											callback.onFailure(PreferencesUtils
													.isNull(jo, "msg"));
										}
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
	 * 评分模式下，保存更新维度名称 type:检查维度id； checkSchoolItemType:检查维度名称
	 * */
	public void saveExamSortName(final String checkSchoolItemType,
			final String type, final String checkSchoolId) {
		if (callback != null) {
			callback.onStart();
		}
		// Renames one scoring dimension. The "type" argument is sent as the sort id and
		// "checkSchoolItemType" as the new name, in that order despite the parameter order.
		try {
			RequestParams params = new RequestParams();
			params.addBodyParameter("token", token);
			params.addBodyParameter("basetoken", Tools.getBasetoken());
			params.addBodyParameter("usercode", userName);
			params.addBodyParameter("checksort.id", type);
			params.addBodyParameter("checksort.name", checkSchoolItemType);
			params.addBodyParameter("checkschoolid", checkSchoolId);
			new OKGoHelp().xutils2OKGoPost(Constants.BUSINESS_URL
					+ "updateCheckSortNameByPhone.action", params, context,
					callback, new IParse() {

						@Override
						public void parse(String result) {
							try {
								JSONObject jo = new JSONObject(result);
								boolean ret = jo.getBoolean("ret");
								if (ret) {
									if (callback != null) {
										callback.onSuccess(null);
									}
								} else {
									if (callback != null) {
										callback.onFailure(PreferencesUtils
												.isNull(jo, "msg"));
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
	 * 创建安全专项检查(修改安全专项检查接口合一)
	 * */
	public void saveExamination(final ExaminationBean data) {
		if (callback != null) {
			callback.onStart();
		}
		// A missing school list on the bean throws a NullPointerException at the loop below, which
		// the outer catch reports as onFailure(null) before anything is posted.
		try {
			RequestParams params = new RequestParams();
			params.addBodyParameter("token", token);
			params.addBodyParameter("basetoken", Tools.getBasetoken());
			params.addBodyParameter("usercode", userName);

			JSONObject jo = new JSONObject();
			jo.put("usercode", userName);
			jo.put("chargeusercode", data.getMemberCodes());
			jo.put("manageid", data.getId());
			jo.put("checkid", data.getCheckid());// 检查类别id
			jo.put("name", data.getTitle());
			jo.put("starttime", data.getStartTime());
			jo.put("endtime", data.getEndTime());
			// The mode int is sent as a string, and start and end times are sent in whatever form
			// the bean holds.
			jo.put("checktype", data.getMode() + "");
			jo.put("remark", data.getNote());
			JSONArray schoolArray = new JSONArray();
			JSONObject school;
			ArrayList<SchoolData> schoolList = data.getSchoolList();
			for (int i = 0; i < schoolList.size(); i++) {
				SchoolData temp = schoolList.get(i);
				school = new JSONObject();
				school.put("usercode", "");// 留空
				school.put("schoolcode", temp.getSchoolid());
				schoolArray.put(school);
			}
			jo.put("schoollist", schoolArray);
			params.addBodyParameter("data", jo.toString());
			new OKGoHelp().xutils2OKGoPost(Constants.BUSINESS_URL
					+ "createCheckManage.action", params, context,
					callback, new IParse() {

						@Override
						public void parse(String result) {
							try {
								JSONObject jo = new JSONObject(result);
								boolean ret = jo.getBoolean("ret");
								if (ret) {
									if (callback != null) {
										callback.onSuccess(null);
									}
								} else {
									int errType = PreferencesUtils.isInt(jo,
											"errtype");
									// As in saveExamContent, errtype 1 is handed to TaskFinishHelp
									// and leaves the callback without a completion call.
									if (errType == 1) {
										TaskFinishHelp.getInstance().dealError(
												context);
									} else if (callback != null) {
										callback.onFailure(PreferencesUtils
												.isNull(jo, "msg"));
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
	 * Searches schools by name within the stored org id, with no paging. A new list is passed to
	 * onSuccess, so the caller merges or replaces results itself.
	 */
	public void searchSchool(final String key) {
		if (callback != null) {
			callback.onStart();
		}
		try {
			RequestParams params = new RequestParams();
			params.addBodyParameter("token", token);
			params.addBodyParameter("basetoken", Tools.getBasetoken());
			params.addBodyParameter("usercode", userName);
			params.addBodyParameter("user.orgid", orgId);
			params.addBodyParameter("searchname", key);
			new OKGoHelp().xutils2OKGoPost(Constants.BUSINESS_URL
					+ "togetSearchSchoolList.action", params, context,
					callback, new IParse() {

						@Override
						public void parse(String result) {
							try {
								JSONObject jo = new JSONObject(result);
								boolean ret = jo.getBoolean("ret");
								if (ret) {
									ArrayList<SchoolData> retList = new ArrayList<SchoolData>();
									JSONArray data = jo.getJSONArray("list");
									parseSchoolList(retList, data);
									if (callback != null) {
										callback.onSuccess(retList);
									}
								} else {
									if (callback != null) {
										callback.onFailure(PreferencesUtils
												.isNull(jo, "msg"));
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
	 * Paged school search. Unlike the list methods it does not touch a caller list; each page
	 * arrives as a new ArrayList in onSuccess. Its page keys are the lowercase "pageindex" and
	 * "pagesize".
	 */
	public void searchSchoolWithPage(final String key, final int pageIndex,
			final int pageSize, String schoolorgid) {
		if (callback != null) {
			callback.onStart();
		}
		try {
			RequestParams params = new RequestParams();
			params.addBodyParameter("token", token);
			params.addBodyParameter("basetoken", Tools.getBasetoken());
			params.addBodyParameter("usercode", userName);
			// A null or empty schoolorgid falls back to the org id read at construction, so
			// callers pass one only to search another organisation.
			if (TextUtils.isEmpty(schoolorgid)) {
				params.addBodyParameter("user.orgid", orgId);
			} else {
				params.addBodyParameter("user.orgid", schoolorgid);
			}

			params.addBodyParameter("searchname", key);
			params.addBodyParameter("pageindex", pageIndex + "");
			params.addBodyParameter("pagesize", pageSize + "");
			new OKGoHelp().xutils2OKGoPost(Constants.BUSINESS_URL
					+ "togetSearchSchoolList.action", params, context,
					callback, new IParse() {

						@Override
						public void parse(String result) {
							try {
								JSONObject jo = new JSONObject(result);
								boolean ret = jo.getBoolean("ret");
								if (ret) {
									ArrayList<SchoolData> retList = new ArrayList<SchoolData>();
									JSONArray data = jo.getJSONArray("list");
									parseSchoolList(retList, data);
									if (callback != null) {
										callback.onSuccess(retList);
									}
								} else {
									if (callback != null) {
										callback.onFailure(PreferencesUtils
												.isNull(jo, "msg"));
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
