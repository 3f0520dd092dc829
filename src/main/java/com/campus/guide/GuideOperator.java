/*
 * Calls the guide web service and hands results back through one OKGoEvent listener. Each request
 * method adds its arguments to the instance's shared params map, posts that map to an action under
 * BUSINESS_URL plus servicePath, and parses the reply in a CommonParse subclass. Replies are
 * turned into beans with Gson, or passed as raw strings or null, and sent to listener.onSuccess.
 * getGuidePointInfo and scanToSignIn read the "ret" flag themselves and report failures through
 * listener.onFailure. Because params is never cleared, values from earlier calls stay in later
 * requests on the same instance.
 */
package com.campus.guide;

import android.content.Context;
import android.text.TextUtils;

import com.campus.conmon.Constants;
import com.campus.guide.bean.GuideBean;
import com.campus.guide.bean.GuideData;
import com.campus.guide.bean.GuideDetial;
import com.campus.guide.bean.GuidePointBean;
import com.campus.guide.bean.GuideTaskBean;
import com.campus.guide.bean.ReportBean;
import com.campus.guide.bean.SignResultBean;
import com.campus.http.okgo.BaseData;
import com.campus.http.okgo.CommonParse;
import com.campus.http.okgo.JsonUtils;
import com.campus.http.okgo.OKGoEvent;
import com.campus.http.okgo.OKGoUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mx.garrano.utils.PreferencesUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 护导接口类
 * 
 */
public class GuideOperator {

	/**
	 * May be null; every parse callback checks it before use.
	 */
	private OKGoEvent listener;
	private Context context;
	private final String servicePath = "protectWebInterface/";
	/**
	 * Keys persist across calls, so a request also carries values left by earlier ones; after
	 * getGuideReportList, getProtectPoints still sends searchdate and reportype.
	 */
	private Map<String, String> params = new HashMap<String, String>();
	private Gson gson = JsonUtils.getGson();

	public GuideOperator(Context con, OKGoEvent ev) {
		this.context = con;
		this.listener = ev;
		// The account name is read from preferences once, at construction, and sent with every
		// request as usercode.
		params.put("usercode", PreferencesUtils.getSharePreStr(con, "account_username"));//登录的账号
	}

	/**
	 * 设置护导班次结束
	 * 
	 * @param tasks //任务列表
	 */
	public void disableTask(List<GuideTaskBean> tasks) {

		Type beanType = new TypeToken<List<GuideBean>>() {
		}.getType();
		// The task list is sent as a single JSON array string under the "disable" key.
		String arrangelist = gson.toJson(tasks, beanType);
		params.put("disable", arrangelist);
		OKGoUtil okgo = new OKGoUtil();
		okgo.post(Constants.BUSINESS_URL + servicePath + "batchDisableTask.action", params, context, new CommonParse(listener) {

			@Override
			protected void parse(String resulet) {
				if (listener != null) {
					// Success carries no data; the reply body is not read.
					listener.onSuccess(null);
				}
			}
		});

	}

	/**
	 * 扫描获取Point（护导点）信息
	 * 
	 * @param qrcode 护导二维码
	 */
	public void getGuidePointInfo(String qrcode) {
		params.put("qrcode", qrcode);
		OKGoUtil okgo = new OKGoUtil();
		okgo.post(Constants.BUSINESS_URL + servicePath + "getProtectHomePage.action", params, context, new CommonParse(listener, null) {

			@Override
			protected void parse(String json) {

				try {
					JSONObject object = new JSONObject(json);
					// When "ret" is false, errtype and msg go into a BaseData with show set to
					// false and are reported through onFailure.
					if (!object.getBoolean("ret")) {// false报错
						if (listener != null) {
							BaseData data = new BaseData();
							data.setId(PreferencesUtils.isNull(object, "errtype"));
							data.setText(PreferencesUtils.isNull(object, "msg"));
							data.setShow(false);
							listener.onFailure(data);
						}
					} else {
						Type type = new TypeToken<GuideData>() {
						}.getType();
						// When "ret" is true, the whole reply object is mapped onto GuideData.
						GuideData data = gson.fromJson(json, type);
						if (listener != null) {
							listener.onSuccess(data);
						}
					}

				} catch (Exception e) {
					// Malformed JSON or a missing "ret" field ends here and reports
					// onFailure(null).
					e.printStackTrace();
					if (listener != null) {
						listener.onFailure(null);
					}
				}
			}
		});
	}

	/**
	 * 获取护导牌列表
	 * 
	 * @param searchdate 搜索日期
	 */
	public void getGuideProtects(String searchdate) {
		params.put("searchdate", searchdate);
		OKGoUtil okgo = new OKGoUtil();
		okgo.post(Constants.BUSINESS_URL + servicePath + "getGuideProtects.action", params, context, new CommonParse(listener) {

			@Override
			protected void parse(String resulet) {
				Type type = new TypeToken<List<GuideBean>>() {
				}.getType();
				// The reply body is expected to be a JSON array of GuideBean.
				List<GuideBean> data = gson.fromJson(resulet, type);
				if (listener != null) {
					listener.onSuccess(data);
				}
			}
		});
	}

	/**
	 * 获取护导报告汇总列表
	 * 
	 * @param searchdate 搜索日期
	 * @param reporttype 报告类型
	 */
	public void getGuideReportList(String searchdate, String reporttype) {
		params.put("searchdate", searchdate);
		// The parameter is sent under the key "reportype", the same key saveReport uses.
		params.put("reportype", reporttype);
		OKGoUtil okgo = new OKGoUtil();
		okgo.post(Constants.BUSINESS_URL + servicePath + "getReportSummary.action", params, context, new CommonParse(listener) {

			@Override
			protected void parse(String resulet) {
				Type type = new TypeToken<List<ReportBean>>() {
				}.getType();
				List<ReportBean> data = gson.fromJson(resulet, type);
				if (listener != null) {
					listener.onSuccess(data);
				}
			}
		});
	}
	
	/**
	 * 获取日统计和周统计的数据
	 * @param searchdate 搜索日期
	 * @param searchtype 1：日统计  2：周统计
	 */
	public void getHomePageData(String searchdate,String searchtype) {
		
		params.put("searchdate", searchdate);
		params.put("searchtype", searchtype);
		
		OKGoUtil okgo = new OKGoUtil();
		okgo.post(Constants.BUSINESS_URL + servicePath + "getProtectStatistics.action", params, context, new CommonParse(listener, "") {
			
			@Override
			protected void parse(String json) {
				Type type = new TypeToken<GuideData>() {
				}.getType();
				// The reply is mapped onto GuideData without checking a "ret" flag.
				GuideData data = gson.fromJson(json, type);
				if (listener != null) {
					listener.onSuccess(data);
				}
			}
		});
	}

	/**
	 * 获取护导报告详情
	 * 
	 * @param pointid 护导点id
	 * @param protectid 护导班次id
	 * @param searchdate 搜索日期
	 */
	public void getProtectGuideDetail(String pointid, String protectid, String searchdate) {
		params.put("pointid", pointid);
		params.put("protectid", protectid);
		// Concatenating with an empty string turns a null date into the text "null".
		params.put("searchdate", searchdate + "");
		OKGoUtil okgo = new OKGoUtil();
		okgo.post(Constants.BUSINESS_URL + servicePath + "getProtectGuideDetail.action", params, context, new CommonParse(listener) {

			@Override
			protected void parse(String resulet) {
				Type type = new TypeToken<GuideDetial>() {
				}.getType();
				GuideDetial data = gson.fromJson(resulet, type);
				if (listener != null) {
					listener.onSuccess(data);
				}
			}
		});
	}

	/**
	 * 获取该护导班次护当前老师担任的护导点列表
	 * 
	 */
	public void getProtectPoints() {

		// Adds no parameters of its own, so it sends usercode plus whatever earlier calls left in
		// params.
		OKGoUtil okgo = new OKGoUtil();
		okgo.post(Constants.BUSINESS_URL + servicePath + "getProtectPoints.action", params, context, new CommonParse(listener) {

			@Override
			protected void parse(String resulet) {
				Type type = new TypeToken<List<GuidePointBean>>() {
				}.getType();
				List<GuidePointBean> data = gson.fromJson(resulet, type);
				if (listener != null) {
					listener.onSuccess(data);
				}
			}
		});
	}

	/**
	 * 保存护导巡查
	 * 
	 * @param protectid
	 * @param pointid
	 * @param content 巡查内容
	 * @param imgpath 巡查图片
	 */
	public void saveGuideRecord(String protectid, String pointid, String content, String imgpath,String dispose_text) {
		params.put("protectid", protectid);
		params.put("pointid", pointid);
		params.put("content", content);
		params.put("imgpath", imgpath);
		params.put("dispose_text", dispose_text);
		OKGoUtil okgo = new OKGoUtil();
		okgo.post(Constants.BUSINESS_URL + servicePath + "saveGuideRecord.action", params, context, new CommonParse(listener) {

			@Override
			protected void parse(String resulet) {
				if (listener != null) {
					// The raw reply string is passed to the listener unparsed.
					listener.onSuccess(resulet);
				}
			}
		});
	}

	/**
	 * 保存护导日报(日报补充，设置>补充记录)
	 * 
	 * @param pointid
	 * @param protectid
	 * @param reportcontent 日报内容
	 * @param reporttime 上报下报的时间
	 * @param reportype 类型1-上报，2-下报
	 */
	public void saveReport(String pointid, String protectid, String reportcontent, String reporttime, int reportype) {
		// Empty ids are not written, so an id left by an earlier call on this instance is sent
		// instead.
		if (!TextUtils.isEmpty(pointid)) {// 为空的时候为设置补充先用protectid
			params.put("pointid", pointid);
		}
		if (!TextUtils.isEmpty(protectid)) {
			params.put("protectid", protectid);
		}
		params.put("reportcontent", reportcontent);
		// The int type (1 report up, 2 report down) is sent as its decimal string.
		params.put("reportype", reportype + "");
		params.put("reporttime", reporttime);
		OKGoUtil okgo = new OKGoUtil();
		okgo.post(Constants.BUSINESS_URL + servicePath + "saveGuideReport.action", params, context, new CommonParse(listener) {

			@Override
			protected void parse(String resulet) {
				if (listener != null) {
					listener.onSuccess(resulet);
				}
			}
		});
	}

	/**
	 * 保存附加信息到签到
	 * 
	 * @param recordid
	 * @param remark 签到内容
	 */
	public void saveSignAddtion(final String recordid, String remark) {
		params.put("recordid", recordid);
		params.put("remark", remark);
		OKGoUtil okgo = new OKGoUtil();
		okgo.post(Constants.BUSINESS_URL + servicePath + "saveGuideSignInfo.action", params, context, new CommonParse(listener) {

			@Override
			protected void parse(String json) {
				if (listener != null) {
					listener.onSuccess(null);
				}

			}
		});
	}

	/**
	 * 扫描护导点签到
	 * 
	 * @param protectid
	 * @param qrcode
	 * @param pointid
	 */
	public void scanToSignIn(String protectid, String qrcode, String pointid) {
		params.put("protectid", protectid);
		params.put("qrcode", qrcode);
		params.put("pointid", pointid);
		OKGoUtil okgo = new OKGoUtil();
		okgo.post(Constants.BUSINESS_URL + servicePath + "scanToSignIn.action", params, context, new CommonParse(listener, null) {
			@Override
			protected void parse(String json) {
				try {
					JSONObject object = new JSONObject(json);
					// Same "ret" handling as getGuidePointInfo; on success the reply is mapped
					// onto SignResultBean.
					if (!object.getBoolean("ret")) {// false报错
						if (listener != null) {
							BaseData data = new BaseData();
							data.setId(PreferencesUtils.isNull(object, "errtype"));
							data.setText(PreferencesUtils.isNull(object, "msg"));
							data.setShow(false);
							listener.onFailure(data);
						}
					} else {
						if (listener != null) {
							Type type = new TypeToken<SignResultBean>() {
							}.getType();
							SignResultBean data = gson.fromJson(json, type);
							listener.onSuccess(data);
						}
					}

				} catch (Exception e) {
					// Any parse error is reported as onFailure(null).
					e.printStackTrace();
					if (listener != null) {
						listener.onFailure(null);
					}
				}
			}

		});

	}

	/**
	 * 设置护导任务
	 * 
	 * @param qrcode 护导码
	 * @param replace 是否替岗 替岗 replace = 1 否则replace = 0
	 * @param pointid 护导点id
	 */
	public void setProtectPoints(String qrcode, int replace, String pointid) {

		params.put("qrcode", qrcode);
		// replace is 1 to take over the post and 0 otherwise, sent as a string.
		params.put("replace", replace + "");
		params.put("pointid", pointid);
		OKGoUtil okgo = new OKGoUtil();
		okgo.post(Constants.BUSINESS_URL + servicePath + "setProtectPoints.action", params, context, new CommonParse(listener, null) {

			@Override
			protected void parse(String resulet) {
				if (listener != null) {
					// The raw reply string is passed on without checking "ret".
					listener.onSuccess(resulet);
				}
			}
		});
	}

}
