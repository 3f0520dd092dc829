/*
 * Wraps the patrol server's HTTP actions and caches patrol points for offline use. Most public
 * methods follow one pattern: notify the listener through onStart, build a form body carrying the
 * stored token and a fresh basetoken, then post it to an action under the business URL. The
 * response string is routed to handleResponse, which reports to the same listener.
 * getSafetyDistancePoint is an exception: it parses the reply itself into PatrolPoint objects
 * using fillPoint and fillContent. getPatrolTask instead posts on its own background thread with
 * HttpBase, sending the locally cached point versions. savePoints then writes the returned points
 * to the patrol database or deletes them from it.
 */
package com.campus.patrol;

import android.content.Context;
import android.text.TextUtils;

import com.campus.conmon.Constants;
import com.campus.http.okgo.IParse;
import com.campus.http.okgo.OKGoHelp;
import com.campus.patrol.model.PatrolContent;
import com.campus.patrol.model.PatrolPoint;
import com.lidroid.xutils.http.RequestParams;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.http.HttpBase;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class PatrolOperator {

	/**
	 * Passed to every request helper and used to look up preferences and the database, so it must
	 * stay valid while requests are in flight.
	 */
	private Context context;
	/**
	 * Receives onStart, onSuccess and onFailure for every call; each use is null-checked, so a
	 * listener-less operator still sends requests but reports nothing.
	 */
	private AsyEvent listener;
	
	/**
	 * Read once from preferences in the constructor, so a token or account that changes later is
	 * only seen by a newly built operator.
	 */
	private String username = "",token = "",baseUrl = "",orgId = "";
	
	public PatrolOperator(Context context){
		// Delegates with a null listener, so callers of this constructor get no callbacks for any
		// request.
		this(context, null);
		this.context = context;
	}
	
	public PatrolOperator(Context context,AsyEvent listener){
		this.context = context;
		this.listener = listener;
		
		// The stored username is sent as usercode by most requests; getPatrolMessage and
		// getSafetyPoint take usercode as an argument instead.
		username = PreferencesUtils.getSharePreStr(this.context, "account_username");
		token = PreferencesUtils.getSharePreStr(context, "TOKEN");
		orgId = PreferencesUtils.getSharePreStr(context, "ORGID");
		baseUrl = Constants.BUSINESS_URL;
	}
	//巡更记录
	public void getPatrolMessage(String usercode, String typeid, String pointid, int type, int checktype, int pageIndex, int pageSize, int role, String normtype, String searchdate){
		if(listener != null){
			listener.onStart();
		}
		// The record filters use the recordCount. prefix, while paging, role and searchdate are
		// sent without it.
		RequestParams params = new RequestParams();
		params.addBodyParameter("recordCount.usercode", usercode);
		params.addBodyParameter("token", token);
		params.addBodyParameter("basetoken", Tools.getBasetoken());
		params.addBodyParameter("recordCount.typeid", typeid);
		params.addBodyParameter("recordCount.pointid", pointid);
		// Ints are turned into strings by concatenation; for example checktype 1 becomes "1".
		params.addBodyParameter("recordCount.checktype", checktype + "");
		params.addBodyParameter("recordCount.type", type + "");
		params.addBodyParameter("pageIndex", pageIndex + "");
		params.addBodyParameter("pageSize", pageSize + "");
		params.addBodyParameter("role", role + "");
		params.addBodyParameter("recordCount.normtype", normtype);
		params.addBodyParameter("searchdate", searchdate);
		new OKGoHelp().xutils2OKGoPost(baseUrl + "getCheckList.action", params, context, listener, new IParse() {
			@Override
			public void parse(String ret) {
				// Mode 0 reports failure unless the reply's ret field is "true".
				handleResponse(ret, 0);
			}
		});
	}
	//巡更频率类型
	public void getPatrolRate(){
		if(listener != null){
			listener.onStart();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("basetoken", Tools.getBasetoken());
		// The fixed content value picks which code table the server returns.
		params.addBodyParameter("content", "patrolFrequency");
		new OKGoHelp().xutils2OKGoPost(baseUrl + "getCodeTableByParentCode.action", params, context, listener, new IParse() {
			@Override
			public void parse(String ret) {
				handleResponse(ret, 0);
			}
		});
	}
	//巡更类型int 0全部，任务1,记录2
	public void getPatrolSort(int searchtype){
		if(listener != null){
			listener.onStart();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("basetoken", Tools.getBasetoken());
		params.addBodyParameter("usercode", username);
		// Per the comment above, 0 means all, 1 tasks and 2 records; other values are passed on
		// unchecked.
		params.addBodyParameter("searchtype", "" + searchtype);
		new OKGoHelp().xutils2OKGoPost(baseUrl + "getSafetySort.action", params, context, listener, new IParse() {
			@Override
			public void parse(String ret) {
				handleResponse(ret, 0);
			}
		});
	}

	//巡更任务
	public void getPatrolTask(){
		if(listener != null){
			listener.onStart();
		}
		// Each call makes a new single-thread executor and replaces the field, so any earlier
		// executor is no longer referenced here.
		executor = new ScheduledThreadPoolExecutor(1);
		// All listener callbacks below run on this executor's thread, not on the caller's thread.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try{
					HttpBase hb = new HttpBase(context);
					List<NameValuePair> pairs = new ArrayList<NameValuePair>();
					pairs.add(new BasicNameValuePair("usercode",username));
					pairs.add(new BasicNameValuePair("token",token));
					pairs.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
					
					ArrayList<PatrolPoint> pointList = new ArrayList<PatrolPoint>();
					// Loads the locally cached points so the server can be told which versions the
					// device already holds.
					DBManager.Instance(context).getPatrolDb().queryPatrolPoints(pointList, 0);
					StringBuilder sb = new StringBuilder();
					// Joins entries as uuid_ver with commas; points A at version 3 and B at
					// version 5 give "A_3,B_5", and an empty cache sends an empty string.
					for (int i = 0; i < pointList.size(); i++) {
						PatrolPoint point = pointList.get(i);
						if(i == 0){
							sb.append(point.getUuid()).append("_").append(point.getVer());
						}else{
							sb.append(",").append(point.getUuid()).append("_").append(point.getVer());
						}
					}
					String pointver = sb.toString();
					pairs.add(new BasicNameValuePair("pointid",pointver));
					
					// Posts to the HTTP_HOST_BS host rather than the baseUrl used by the other
					// requests.
					String webUrl = StudyApplication.HTTP_HOST_BS + "getMyPatrolOfflinePoint.action";
					String ret = hb.HttpPost(webUrl, pairs);
					if(!TextUtils.isEmpty(ret)){
						try {
							JSONObject json = new JSONObject(ret);
							String result = Utils.isNull(json, "ret");
							// The hour value is converted to milliseconds and stored before ret is
							// checked, so it is saved even on a failed reply. For example, 2 hours
							// is stored as 2*60*60*1000 = 7200000 under the username plus
							// "patrolduration".
							long syncHour = PreferencesUtils.isLong(json, "hour");//小时
							//存储巡更轮巡时间
							PreferencesUtils.putSharePre(context, username + "patrolduration", syncHour * 60 * 60 * 1000);
							// When ret is anything other than "true", onFailure is called with
							// the server message.
							if("true".equals(result)){	
								JSONArray plist = json.getJSONArray("pointlist");
								// Points are written to the database before onSuccess fires, so a
								// listener that reloads from the database sees the new data.
								savePoints(plist);
								
								if(listener != null){
									// Success carries no payload; the data is in the database, not
									// in the callback.
									listener.onSuccess(null);
								}
							}else if(listener != null){
								listener.onFailure(PreferencesUtils.isNull(json, "msg"));
							}
						} catch (Exception e) {
							if(listener != null){
								listener.onFailure(null);
							}
						}
					}else{
						if(listener != null){
							listener.onFailure(null);
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
					if(listener != null){
						listener.onFailure(null);
					}
				}
			}
		});
		// shutdown only stops new submissions; the task already queued still runs to completion.
		executor.shutdown();
	}
	
	public void getPoint(String orgid,String type){
		if(listener != null){
			listener.onStart();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("basetoken", Tools.getBasetoken());
		params.addBodyParameter("orgid", orgid);
		params.addBodyParameter("type", type);
		// Mode 0 reports failure unless the reply's ret field is "true".
		new OKGoHelp().xutils2OKGoPost(baseUrl + "getSafetyPointList.action", params, context, listener, new IParse() {
			@Override
			public void parse(String ret) {
				handleResponse(ret, 0);
			}
		});
	}
	
	/**
	 * 获取区域可用的巡更点
	 * @param uuid
	 */
	public void getSafetyDistancePoint(String uuid) {
		if(listener != null){
			listener.onStart();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("usercode", username);
		params.addBodyParameter("token", token);
		params.addBodyParameter("basetoken", Tools.getBasetoken());
		params.addBodyParameter("uuid", uuid);
		new OKGoHelp().xutils2OKGoPost(baseUrl + "getSafetyDistancePoint.action", params, context, listener, new IParse() {
			@Override
			public void parse(String res) {
				// Parses the reply here instead of handleResponse, because the caller receives
				// built PatrolPoint objects rather than the raw string.
				try {
					JSONObject json = new JSONObject(res);
					String result = json.getString("ret");
					if("true".equals(result)){
						// With no listener the reply is not parsed at all.
						if(listener != null){
							ArrayList<PatrolPoint> list = new ArrayList<PatrolPoint>();
							JSONArray ja = json.getJSONArray("pointlist");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject jb = ja.getJSONObject(i);
								PatrolPoint point = new PatrolPoint();
								// Mode 1 fills the check-in fields: pointid as uuid, plus the
								// check map name, coordinates and time.
								fillPoint(point, jb, 1);
								
								// Every point must have a recordlist array; if one lacks it, an
								// exception drops the whole list and onFailure(null) is called.
								JSONArray jc = jb.getJSONArray("recordlist");
								ArrayList<PatrolContent> contentList = new ArrayList<PatrolContent>();
								for (int j = 0; j < jc.length(); j++) {
									PatrolContent content = new PatrolContent();
									JSONObject jd = jc.getJSONObject(j);
									// Mode 1 sets only the norm id and name on each content item.
									fillContent(content, jd, 1);
									contentList.add(content);
								}
								point.setContentList(contentList);
								list.add(point);
							}
							listener.onSuccess(list);
						}
					}else{
						if(listener != null){
							String msg = PreferencesUtils.isNull(json,"msg");
							// Falls back to the message field when msg is missing or empty,
							// matching handleResponse.
							if(msg == null || msg.length() == 0){
								msg = PreferencesUtils.isNull(json,"message");
							}
							listener.onFailure(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if(listener != null){
						listener.onFailure(null);
					}
				}
			}
		});
	}
	
	/**
	 * 获取安全点下的巡更项(求地区安全点)
	 * @param type 类型
	 * @param uuid 安全点id
	 */
	public void getSafetyNormByPoint(String uuid,String type){
		if(listener != null){
			listener.onStart();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("usercode", username);
		params.addBodyParameter("token", token);
		params.addBodyParameter("basetoken", Tools.getBasetoken());
		params.addBodyParameter("pointid", uuid);
		params.addBodyParameter("type", type);
		// This is the only request here that sends the orgId read from preferences; getPoint takes
		// orgid as an argument.
		params.addBodyParameter("orgid", orgId);
		new OKGoHelp().xutils2OKGoPost(baseUrl + "getSafetyNormByPoint.action", params, context, listener, new IParse() {
			@Override
			public void parse(String ret) {
				handleResponse(ret, 0);
			}
		});
	}

	public void getSafetyNormProblem(String normid){
		if(listener != null){
			listener.onStart();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("basetoken", Tools.getBasetoken());
		// The norm id is sent under the question. prefix.
		params.addBodyParameter("question.normid", normid);
		new OKGoHelp().xutils2OKGoPost(baseUrl + "getSafetyNormProblem.action", params, context, listener, new IParse() {
			@Override
			public void parse(String ret) {
				handleResponse(ret, 0);
			}
		});
	}

	/**
	 * 获取巡更数据数量
	 * @param searchtype
	 * @param pageIndex
	 * @param pageSize
	 * @param normtype 巡更时间类型(0全部1日2周3月)
	 * @param searchdate 查询的日期(根据巡更时间类型决定，如果是全部不传入)
	 */
	public void getSafetyPersionCount(int searchtype,int pageIndex,int pageSize,String normtype,String searchdate) {
		if(listener != null){
			listener.onStart();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("usercode", username);
		params.addBodyParameter("token", token);
		params.addBodyParameter("basetoken", Tools.getBasetoken());
		params.addBodyParameter("searchtype", searchtype + "");
		params.addBodyParameter("pageIndex",pageIndex + "");
		params.addBodyParameter("pageSize", pageSize + "");
		// Per the javadoc, searchdate depends on normtype; it is passed through as given, even
		// when null.
		params.addBodyParameter("normtype", normtype);
		params.addBodyParameter("searchdate", searchdate);
		new OKGoHelp().xutils2OKGoPost(baseUrl + "getSafetyPersionCount.action", params, context, listener, new IParse() {
			@Override
			public void parse(String ret) {
				handleResponse(ret, 0);
			}
		});
	}

	/**
	 * 获取附近安全点
	 * @param usercode
	 * @param code
	 * @param type
	 * @param intype
	 * @param role 为0时不传角色
	 * 
	 */
	public void getSafetyPoint(String usercode,String code,int type,int intype,int role) {
		if(listener != null){
			listener.onStart();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("usercode", usercode);
		params.addBodyParameter("token", token);
		params.addBodyParameter("basetoken", Tools.getBasetoken());
		params.addBodyParameter("code", code);
		params.addBodyParameter("type", type + "");
		params.addBodyParameter("intype", intype + "");
		// Role 0 is sent as an empty string rather than "0"; any other value is sent as its
		// number.
		if (role == 0) {
			params.addBodyParameter("role", "");
		}else {
			params.addBodyParameter("role", role + "");
		}
		new OKGoHelp().xutils2OKGoPost(baseUrl + "getSafetyPoint.action", params, context, listener, new IParse() {
			@Override
			public void parse(String ret) {
				// Mode 1 passes the raw reply to onSuccess without checking ret, so the caller
				// must inspect the JSON itself.
				handleResponse(ret, 1);
			}
		});
	}

	/**
	 * 获取最新的巡更安全
	 * @param pointid
	 * @param pagerIndex
	 * @param pagerSize
	 * 
	 */
	public void getSafetyQuestionByPoint(String pointid, int pagerIndex, int pagerSize) {
		if(listener != null){
			listener.onStart();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("usercode", username);
		params.addBodyParameter("token", token);
		params.addBodyParameter("basetoken", Tools.getBasetoken());
		params.addBodyParameter("pointid", pointid);
		// The arguments are named pager*, but they go out under the same pageIndex and pageSize
		// keys used elsewhere.
		params.addBodyParameter("pageIndex",pagerIndex + "");
		params.addBodyParameter("pageSize", pagerSize + "");
		new OKGoHelp().xutils2OKGoPost(baseUrl + "getSafetyQuestionByPoint.action", params, context, listener, new IParse() {
			@Override
			public void parse(String ret) {
				handleResponse(ret, 0);
			}
		});
	}

	/**
	 * 查询巡更任务
	 * @param normtype 巡更类型m今天日常
	 * @param searchdate 查询日期一般为null
	 */
	public void getSafetyTaskCount(String normtype,String searchdate){
		if(listener != null){
			listener.onStart();
		}
		RequestParams params   = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("basetoken", Tools.getBasetoken());
		params.addBodyParameter("usercode", username);
		params.addBodyParameter("normtype", normtype);
		params.addBodyParameter("searchdate", searchdate);
		new OKGoHelp().xutils2OKGoPost(baseUrl + "getSafetyTaskCount.action", params, context, listener, new IParse() {
			@Override
			public void parse(String ret) {
				handleResponse(ret, 0);
			}
		});
	}

	/**
	 * 获取我的巡更签到列表(今日日常)
	 * @param type 0为签到1为签退
	 */
	public void getTodayTask(int  type){
		if(listener != null){
			listener.onStart();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("usercode", username);
		params.addBodyParameter("token", token);
		// Per the javadoc, 0 selects sign-in and 1 sign-out.
		params.addBodyParameter("type", type + "");
		params.addBodyParameter("basetoken", Tools.getBasetoken());
		new OKGoHelp().xutils2OKGoPost(baseUrl + "getTodayTaskInfo.action", params, context, listener, new IParse() {
			@Override
			public void parse(String ret) {
				handleResponse(ret, 0);
			}
		});
	}

	/**
	 * 添加新地点
	 * @param patrolPoint
	 */
	public void saveOrUpdateSafetyPoint(PatrolPoint patrolPoint) {
		if(listener != null){
			listener.onStart();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("patrolPoint.usercode", username);
		params.addBodyParameter("token", token);
		params.addBodyParameter("basetoken", Tools.getBasetoken());
		params.addBodyParameter("patrolPoint.typeid", patrolPoint.getTypeid());
		params.addBodyParameter("patrolPoint.name", patrolPoint.getName());
		params.addBodyParameter("patrolPoint.patrolusercode", patrolPoint.getPatrolusercode());
		params.addBodyParameter("patrolPoint.checkusercode", patrolPoint.getCheckusercode());
		params.addBodyParameter("patrolPoint.imgurl", patrolPoint.getImgurl());
		params.addBodyParameter("patrolPoint.remark", patrolPoint.getRemark());
		// The longitude goes out as mapx and the latitude as mapy, the same keys fillPoint reads
		// back in mode 0.
		params.addBodyParameter("patrolPoint.mapx", patrolPoint.getLongitude());
		params.addBodyParameter("patrolPoint.mapy", patrolPoint.getLatitude());
		// The point's fullname is sent as mapname; fillPoint fills fullname from mapname in mode
		// 0.
		params.addBodyParameter("patrolPoint.mapname", patrolPoint.getFullname());
		new OKGoHelp().xutils2OKGoPost(baseUrl + "saveOrUpdateSafetyPoint.action", params, context, listener, new IParse() {
			@Override
			public void parse(String ret) {
				// Mode 1 passes the raw reply to onSuccess without checking ret.
				handleResponse(ret, 1);
			}
		});
	}

	/**
	 * 记录巡更签到与签退
	 * @param code 经纬度
	 * @param checktype 0为签到1为签退
	 * @param checktime 签退记录的签到time
	 */
	public void savePatrolRecord(String code,int checktype,String checktime){
		if(listener != null){
			listener.onStart();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("token",token);
		params.addBodyParameter("basetoken", Tools.getBasetoken());
		params.addBodyParameter("code",code);
		params.addBodyParameter("type", checktype + "");
		// checktime is only attached for sign-out (checktype 1); for sign-in the key is left out
		// of the body.
		if(checktype == 1){
			params.addBodyParameter("checktime", checktime);
		}
		new OKGoHelp().xutils2OKGoPost(baseUrl + "saveSafetyRecords.action", params, context, listener, new IParse() {
			@Override
			public void parse(String ret) {
				handleResponse(ret, 1);
			}
		});
	}

	/**
	 * 添加安全问题
	 * @param pid
	 * @param normid
	 * @param riskstatus
	 * @param status
	 * @param title
	 * @param content 巡更内容json格式
	 */
	public void saveSafetyProblem(String pid,String normid,int riskstatus,int status,String title,String content,String picpath,String filepath,int length){
		if(listener != null){
			listener.onStart();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("question.usercode", username);
		params.addBodyParameter("token", token);
		params.addBodyParameter("basetoken", Tools.getBasetoken());
		params.addBodyParameter("question.pointid", pid);
		params.addBodyParameter("question.normid", normid);
		// riskstatus is sent under the key question.risksstatus.
		params.addBodyParameter("question.risksstatus", riskstatus + "");
		params.addBodyParameter("question.status", status + "");
		params.addBodyParameter("question.title", title);
		params.addBodyParameter("question.content", content);
		params.addBodyParameter("question.picpath", picpath);
		params.addBodyParameter("question.filepath", filepath);
		// The length is sent as question.datalength.
		params.addBodyParameter("question.datalength", length + "");
		new OKGoHelp().xutils2OKGoPost(baseUrl + "saveSafetyProblem.action", params, context, listener, new IParse() {
			@Override
			public void parse(String ret) {
				handleResponse(ret, 1);
			}
		});
	}

	/**
	 * 绑定NFC(二维码)
	 * @param nfccode
	 * @param type
	 * @param replace
	 * @param uuid 原安全点id(如果id服务器找到则不用关联)
	 * @param intype
	 * @param sqlrole 未使用
	 * @param settype 0为普通安全点1为NFC安全点
	 * @param mapname
	 * @param longitude
	 * @param latitude
	 */
	public void setSafetyPoint(String nfccode,int type,int replace,String uuid,int intype,int sqlrole,int settype,String mapname,double longitude,double latitude){
		if(listener != null){
			listener.onStart();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("usercode",username);
		params.addBodyParameter("token",token);
		params.addBodyParameter("basetoken", Tools.getBasetoken());
		params.addBodyParameter("code", nfccode);
		params.addBodyParameter("type", type + "");
		params.addBodyParameter("intype", intype + "");
		params.addBodyParameter("replace", replace + "");
		params.addBodyParameter("uuid", uuid);
		// role is always sent empty here; the sqlrole argument is not put in the body.
		params.addBodyParameter("role", "");
		params.addBodyParameter("settype", settype + "");
		params.addBodyParameter("mapname", mapname);
		// The coordinates are turned into strings by double concatenation, so 116.4 becomes
		// "116.4".
		params.addBodyParameter("mapx", longitude + "");
		params.addBodyParameter("mapy", latitude + "");
		new OKGoHelp().xutils2OKGoPost(baseUrl + "setSafetyPoint.action", params, context, listener, new IParse() {
			@Override
			public void parse(String ret) {
				// Mode 1 passes the raw reply to onSuccess without checking ret.
				handleResponse(ret, 1);
			}
		});
	}
	
	/**
	 * parseMode为0时解析巡更点信息，为1时解析签到记录的位置与时间
	 * @param point
	 * @param json
	 * @param parseMode
	 */
	private void fillPoint(PatrolPoint point,JSONObject json,int parseMode){
		// Both modes set the name and the checker's name and code; the other fields depend on
		// parseMode.
		point.setName(PreferencesUtils.isNull(json, "pointname"));
		point.setCheckusername(PreferencesUtils.isNull(json, "checkusername"));
		point.setCheckusercode(PreferencesUtils.isNull(json, "checkusercode"));
		// Mode 0 does not set the uuid, so the caller must set it, as savePoints does before
		// calling this.
		if(parseMode == 0){
			point.setPatrolusercode(PreferencesUtils.isNull(json, "patrolusercode"));
			point.setPatrolusername(PreferencesUtils.isNull(json, "patrolusername"));
			point.setPatrolphone(PreferencesUtils.isNull(json, "patrolphone"));
			point.setTdcode(PreferencesUtils.isNull(json, "tdcode"));
			point.setNfccode(PreferencesUtils.isNull(json, "nfccode"));
			point.setFullname(PreferencesUtils.isNull(json, "mapname"));
			point.setLongitude(PreferencesUtils.isNull(json, "mapx"));
			point.setLatitude(PreferencesUtils.isNull(json, "mapy"));
			point.setDistance(PreferencesUtils.isInt(json, "distance"));
		}else{
			point.setUuid(PreferencesUtils.isNull(json, "pointid"));
			point.setFullname(PreferencesUtils.isNull(json, "checkmapname"));
			point.setLongitude(PreferencesUtils.isNull(json, "checkmapx"));
			point.setLatitude(PreferencesUtils.isNull(json, "checkmapy"));
			// The check time is read as a long from checktimelong and stored as the creation time.
			point.setCreatetime(PreferencesUtils.isLong(json, "checktimelong"));
		}
	}
	
	/**
	 * 
	 * @param content
	 * @param json
	 * @param parseMode 设置为0时表示设置巡更点的内容
	 */
	private void fillContent(PatrolContent content,JSONObject json,int parseMode){
		// Both modes set the norm id as the uuid and the norm name; only mode 0 adds the remaining
		// fields.
		content.setUuid(PreferencesUtils.isNull(json, "normid"));
		content.setName(PreferencesUtils.isNull(json, "normname"));
		if(parseMode == 0){
			content.setTypeid(PreferencesUtils.isNull(json, "typeid"));
			content.setChecknum(PreferencesUtils.isInt(json, "checknum"));
			content.setChecktype(PreferencesUtils.isInt(json, "checktype"));
			content.setQuestion(PreferencesUtils.isNull(json, "questioncontent"));
			content.setCheckusercode(PreferencesUtils.isNull(json, "checkusercode"));
		}
	}
	
	/**
	 * Appends to the given list and returns that same list; each item gets the point id pid, so
	 * items can be linked back to their point.
	 */
	private ArrayList<PatrolContent> parseContents(JSONArray jarray,ArrayList<PatrolContent> contentList,String pid){
		try {
			// A null or empty array leaves the list unchanged.
			if(jarray != null && jarray.length() != 0){
				for (int i = 0; i < jarray.length(); i++) {
					PatrolContent content = new PatrolContent();
					JSONObject json = jarray.getJSONObject(i);
					content.setPointid(pid);
					fillContent(content, json, 0);
					contentList.add(content);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contentList;
	}
	
	/**
	 * Mode 0 checks the ret field and reports success only when it equals "true"; any other mode
	 * passes the raw string straight to onSuccess.
	 */
	private void handleResponse(String res,int type){
		// A null or empty body counts as a failure with no message in every mode.
		if(res == null || res.length() == 0){
			if(listener != null){
				listener.onFailure(null);
			}
			return;
		}
		try {
			if(type == 0){
				JSONObject json = new JSONObject(res);
				// getString throws if ret is absent, so a reply without ret goes to the catch
				// block and ends as onFailure(null).
				String ret = json.getString("ret");
				if(!"true".equals(ret)){
					if(listener != null){
						String msg = PreferencesUtils.isNull(json,"msg");
						if(msg == null || msg.length() == 0){
							msg = PreferencesUtils.isNull(json,"message");
						}
						listener.onFailure(msg);
					}
				}else{
					if(listener != null){
						// onSuccess receives the raw response string, not parsed JSON.
						listener.onSuccess(res);
					}
				}
			}else{
				if(listener != null){
					listener.onSuccess(res);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(listener != null){
				listener.onFailure(null);
			}
		}
	}

	/**
	 * Each point is either deleted or updated on its own, so earlier points stay saved if a later
	 * one fails.
	 */
	private void savePoints(JSONArray jarray){
		try {
			if(jarray != null && jarray.length() != 0){
				
				for (int i = 0; i < jarray.length(); i++) {
					PatrolPoint point = new PatrolPoint();
					JSONObject object = jarray.getJSONObject(i);
					// The uuid is set first because deletePatrolPoint uses this bare object, which
					// has no other fields.
					String pid = PreferencesUtils.isNull(object, "pointid");
					point.setUuid(pid);
					String jver = PreferencesUtils.isNull(object, "ver");
					// An empty version or the literal text "null" marks the point for removal from
					// the local cache.
					if(jver.length() == 0 || "null".equals(jver)){
						//如果有版本号为空则表明该点原先存在已经失效删掉
						DBManager.Instance(context).getPatrolDb().deletePatrolPoint(point);
						continue;
					}
					point.setVer(jver);
					// Mode 0 fills the full patrol details, including the contact, codes, map
					// position and distance.
					fillPoint(point, object, 0);
					// Each kept point must have a list array; if one lacks it, an exception stops
					// the loop and later points are skipped.
					JSONArray clist = object.getJSONArray("list");
					ArrayList<PatrolContent> contentList = new ArrayList<PatrolContent>();
					contentList = parseContents(clist, contentList, pid);
					point.setContentList(contentList);
					DBManager.Instance(context).getPatrolDb().updatePatrolPoint(point);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Holds the executor from the latest getPatrolTask call; it is replaced on every call.
	 */
	private ScheduledExecutorService executor;
	
}
