/*
 * Wraps the inspection module's server calls: each public method puts its arguments into one
 * shared form map, posts it to an action under Constants.BUSINESS_URL through OKGoUtil, and parses
 * the reply in a CommonParse callback. Results go to the single OKGoEvent listener passed at
 * construction. The list-loading methods instead fill a caller-owned list in place. The map is
 * created with the user's account name and never emptied, so keys set by one call are posted again
 * with every later call on the same instance. The task-count methods also broadcast their counts
 * on EventBus, tagged with the instance's taskType.
 */
package com.campus.inspection;

import android.content.Context;

import com.campus.conmon.Constants;
import com.campus.http.okgo.BaseData;
import com.campus.http.okgo.CommonParse;
import com.campus.http.okgo.JsonUtils;
import com.campus.http.okgo.OKGoEvent;
import com.campus.http.okgo.OKGoUtil;
import com.campus.inspection.bean.HomeBean;
import com.campus.inspection.bean.InspectionRecordBean;
import com.campus.inspection.bean.LocationBean;
import com.campus.inspection.bean.PersonDataBean;
import com.campus.inspection.bean.PersonNumBean;
import com.campus.inspection.bean.PointDataBean;
import com.campus.inspection.bean.PointDetailBean;
import com.campus.inspection.bean.PointNumBean;
import com.campus.inspection.bean.SafetyPointBean;
import com.campus.inspection.bean.SafetySortBean;
import com.campus.inspection.bean.UpdateNumEvent;
import com.campus.patrol.model.PatrolPoint;
import com.campus.specialexamination.bean.ExamProblemBean;
import com.campus.specialexamination.bean.SampleProblemBean;
import com.campus.view.dialog.SelectBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.StringUtils;
import com.mx.garrano.utils.Utils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InspectionOperator {
	
	/**
	 * Held for preference reads and handed to every OKGoUtil post.
	 */
	private Context context;
	/**
	 * Receives every success or failure; each callback checks it for null before use, so a null
	 * listener just drops results.
	 */
	private OKGoEvent listener;
	/**
	 * Form fields shared by all requests on this instance. Entries are only added or overwritten,
	 * never removed. For example, "pointid" put by getDistanceLocation is still present when
	 * getHomePageData posts afterwards.
	 */
	private Map<String,String> params=new HashMap<String,String>();
	/**
	 * Shared Gson used to turn reply JSON into beans.
	 */
	private Gson gson= JsonUtils.getGson();
	
	/**
	 * Stays -1 unless the three-argument constructor is used. getTask reads it to pick history or
	 * task lookup, and it is passed to each UpdateNumEvent.
	 */
	private int taskType=-1;

	public InspectionOperator(Context context, OKGoEvent listener) {
		super();
		this.context = context;
		this.listener = listener;
		// Seeds the map with the logged-in account, so every request from this instance carries
		// "usercode".
		params.put("usercode", PreferencesUtils.getSharePreStr(context, "account_username"));
	}
	
	public InspectionOperator(Context context, OKGoEvent listener,int taskType) {
		super();
		this.context = context;
		this.listener = listener;
		// Only this constructor sets the mode that decides getTask's routing and tags count
		// events.
		this.taskType=taskType;
		params.put("usercode", PreferencesUtils.getSharePreStr(context, "account_username"));
	}
	
	/**
	 * 填充问题单对象
	 */
	private void fillExamProblem(JSONObject child,ExamProblemBean bean) {
		bean.id=PreferencesUtils.isNull(child, "uuid");
		bean.checkschoolid=PreferencesUtils.isNull(child, "pointid");
		bean.contentid=PreferencesUtils.isNull(child, "normid");
		bean.contentName=PreferencesUtils.isNull(child, "normname");
		String picUrl=PreferencesUtils.isNull(child, "picpath");
		// Split is skipped when the path is empty, so no blank entry is written into the first
		// picture slot.
		if (!"".equals(picUrl)) {
			String[] paths=picUrl.split(",");
			for (int i = 0; i < paths.length; i++) {
				// Only the first four comma-separated paths are kept. For "a,b,c,d,e" the slots
				// become a, b, c, d and "e" is dropped.
				if (i<4) {
					bean.srcPicture[i]=paths[i];
				}
			}
		}
		bean.usercode=PreferencesUtils.isNull(child, "usercode");
		bean.userName=PreferencesUtils.isNull(child, "username");
		bean.remark=PreferencesUtils.isNull(child, "content");
		// The server sends epoch milliseconds; they are stored as a "yyyy-MM-dd HH:mm:ss" string.
		bean.checktime=Utils.formatDate(PreferencesUtils.isLong(child, "checktimelong"), "yyyy-MM-dd HH:mm:ss");
	}
	
	/**
	 * 获取上次巡检的位置信息
	 */
	public void getDistanceLocation(String safetyPointUuid,String inspectionTypeId,String checkTime){
		params.put("pointid", safetyPointUuid);
		params.put("normid", inspectionTypeId);
		params.put("lastchecktime", checkTime);
		
		new OKGoUtil().post(Constants.BUSINESS_URL+"getLastCheckIsoutInfo.action", params, context, new CommonParse(listener) {
			
			@Override
			protected void parse(String json) {
				LocationBean data=new LocationBean();
				try {
					JSONObject jo=new JSONObject(json);
					// Coordinates arrive as strings. Any value that fails to convert becomes 0.0
					// rather than an error.
					data.setLocationLongitude(StringUtils.convert2Double(PreferencesUtils.isNull(jo, "longitude"), 0.0));
					data.setLocationLatitude(StringUtils.convert2Double(PreferencesUtils.isNull(jo, "latitude"), 0.0));
					data.setLocationAddress(PreferencesUtils.isNull(jo, "mapname"));
					if (listener!=null) {
						listener.onSuccess(data);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (listener!=null) {
						// Any parse failure reports null, so the caller gets no error detail.
						listener.onFailure(null);
					}
				}
			}
		});
	}
	
	/**
	 * 获取巡检首页数据
	 */
	public void getHomePageData(){
		new OKGoUtil().post(Constants.BUSINESS_URL+"getPatrolHomePageData.action", params, context, new CommonParse(listener) {
			
			@Override
			protected void parse(String json) {
				// Parsed straight from the reply with no try block, unlike the JSONObject-based
				// methods.
				Type type=new TypeToken<HomeBean>(){}.getType();
				HomeBean data = gson.fromJson(json, type);
				if (listener!=null) {
					listener.onSuccess(data);
				}
			}
		});
	}
	
	/**
	 * 获取巡检问题记录详情
	 * @param id		问题id
	 */
	public void getQuestionInfo(String id){
		params.put("questionid", id);
		new OKGoUtil().post(Constants.BUSINESS_URL+"getPatrolQuestionInfo.action", params, context, new CommonParse(listener) {
			
			@Override
			protected void parse(String json) {
				ExamProblemBean data=new ExamProblemBean();
				try {
					JSONObject jo=new JSONObject(json);
					// The reply object itself is the problem record, with no "data" wrapper.
					fillExamProblem(jo,data);
					if (listener!=null) {
						listener.onSuccess(data);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (listener!=null) {
						listener.onFailure(null);
					}
				}
			}
		});
	}

	/**
	 * 巡检过程中问题列表
	 */
	public void getQuestionList(final List<SampleProblemBean> list,String id,final int pageindex){
		params.put("pointid", id);
		// Pages are 1-based with 10 rows each. Page 1 replaces the caller's list, and later pages
		// append.
		params.put("pageindex", pageindex+"");
		params.put("pagesize", "10");
		new OKGoUtil().post(Constants.BUSINESS_URL+"getPatrolPointQuestionList.action", params, context, new CommonParse(listener,"list") {
			
			@Override
			protected void parse(String json) {
				Type type=new TypeToken<List<SampleProblemBean>>(){}.getType();
				List<SampleProblemBean> rel = gson.fromJson(json, type);
				// Clearing only on the first page lets a caller reload by passing 1 and page
				// further by passing 2, 3 and so on.
				if (pageindex==1) {
					list.clear();
				}
				list.addAll(rel);
				if (listener!=null) {
					// Success carries null because the results are already in the caller's list.
					listener.onSuccess(null);
				}
			}
		});
	}
	
	/**
	 * 获取问题（防护措施）分类
	 */
	public void getQuestionType(String inspectionTypeId){

		// The field name uses the dotted "question.normid" form, unlike the flat keys in the other
		// requests.
		params.put("question.normid", inspectionTypeId);
		new OKGoUtil().post(Constants.BUSINESS_URL+"getSafetyNormProblem.action", params, context, new CommonParse(listener, "list") {
			
			@Override
			protected void parse(String json) {
				try {
					List<SelectBean> mList=new ArrayList<SelectBean>();
					JSONArray child = new JSONArray(json);
					// Each array element becomes a SelectBean. The uuid becomes id and the content
					// text becomes name, in server order.
					for (int i = 0; i < child.length(); i++) {
						JSONObject jo = child.getJSONObject(i);
						SelectBean da=new SelectBean();
						da.id=PreferencesUtils.isNull(jo, "uuid");
						da.name=PreferencesUtils.isNull(jo, "content");
						mList.add(da);
					}
					if (listener!=null) {
						listener.onSuccess(mList);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (listener!=null) {
						listener.onFailure(null);
					}
				}
			}
		});
	}
	
	/**
	 * 二维码扫描后 获取巡检信息
	 */
	public void getSafetyPoint(String qrcodeUuid,int checkModel,int scanType){
		params.put("code", qrcodeUuid);
		params.put("type", checkModel+"");
		params.put("intype", scanType+"");
		new OKGoUtil().post(Constants.BUSINESS_URL+"getSafetyPointNewly.action", params, context,new CommonParse(listener,null) {
			
			@Override
			protected void parse(String json) {
				try {
					JSONObject jo = new JSONObject(json);
					// "ret" decides the branch. A missing "ret" makes getBoolean throw, which ends
					// in onFailure(null) below.
					if (!jo.getBoolean("ret")) {
						if (listener!=null) {
							BaseData data=new BaseData();
							data.setId(PreferencesUtils.isNull(jo, "errtype"));
							data.setText(PreferencesUtils.isNull(jo, "msg"));
							// Only errtype "1" keeps the default show flag. Any other errtype,
							// including an absent one read as empty, marks the message as not to
							// be shown.
							if (!"1".equals(data.getId())) {
								data.setShow(false);
							}
							listener.onFailure(data);
						}
					}else {
						// On success the point detail sits under "data". It is read as a string
						// and then parsed by Gson.
						String dataJson=PreferencesUtils.isNull(jo, "data");
						Type type=new TypeToken<PointDetailBean>(){}.getType();
						PointDetailBean data = gson.fromJson(dataJson, type);
						if (listener!=null) {
							listener.onSuccess(data);
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					if (listener!=null) {
						listener.onFailure(null);
					}
				}
			}
		});
	}
	
	/**
	 * 巡检检查项信息
	 */
	public void getSafetyPointHistory(String safetyPointUuid,String inspectionTypeId,String checktime,String usercode){
		params.put("pointid", safetyPointUuid);
		params.put("normid", inspectionTypeId);
		params.put("searchdate", checktime);
		// "checkusercode" here is the user whose history is queried, separate from the
		// constructor's "usercode".
		params.put("checkusercode", usercode);
		new OKGoUtil().post(Constants.BUSINESS_URL+"getSafetyPointTaskHistory.action", params, context, new CommonParse(listener) {
			
			@Override
			protected void parse(String json) {
				try {
					Type type=new TypeToken<PointDetailBean>(){}.getType();
					PointDetailBean data = gson.fromJson(json, type);
					if (listener!=null) {
						listener.onSuccess(data);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (listener!=null) {
						listener.onFailure(null);
					}
				}
			}
		});
	}
	
	/**
	 * 选中巡检点列表
	 */
	public void getSafetyPointList(String inspectionTypeId,String code){
		params.put("type", inspectionTypeId);
		params.put("orgid", code);
		// The "type" key is shared with getSafetyPoint and setSafetyPoint, so whichever call ran
		// last decides its value.
		new OKGoUtil().post(Constants.BUSINESS_URL+"getSafetyPointListNewly.action", params, context, new CommonParse(listener,"list") {
			
			@Override
			protected void parse(String json) {
				Type type=new TypeToken<List<SafetyPointBean>>(){}.getType();
				List<SafetyPointBean> data = gson.fromJson(json, type);
				if (listener!=null) {
					listener.onSuccess(data);
				}
			}
		});
	}
	
	/**
	 * 获取巡检点分类
	 * @param searchType		查询类型
	 */
	public void getSafetySort(int searchType){
		// The search type is sent as a decimal string; the reply is read as a list of sort beans.
		params.put("searchtype", searchType+"");
		new OKGoUtil().post(Constants.BUSINESS_URL+"getSafetySortNewly.action", params, context, new CommonParse(listener,"list") {
			
			@Override
			protected void parse(String json) {
				Type type=new TypeToken<List<SafetySortBean>>(){}.getType();
				List<SafetySortBean> data = gson.fromJson(json, type);
				if (listener!=null) {
					listener.onSuccess(data);
				}
			}
		});
	}
	
	/**
	 * 获取待巡检点
	 * @param searchDate		日期
	 * @param usercode		用户账号
	 * @param statistictype		统计类型
	 * @param pageindex		页码
	 */
	public void getTask(List<PointDataBean> pointList,String searchDate,String usercode,String statistictype,int pageindex){
		// Task types 2, 3 and 6 read finished records, and every other value, including the
		// default -1, reads pending tasks. Both paths fill pointList with the same paging rule.
		if (taskType==2||taskType==3||taskType==6) {
			//查询巡检记录
			getTaskHistory(pointList, searchDate, usercode, statistictype, pageindex);
		}else {
			//获取巡检任务
			getTaskByPoint(pointList, searchDate, usercode, statistictype, pageindex);
		}
	}
	
	/**
	 * 获取待巡检任务列表（按人员）
	 */
	public void getTaskByPerson(final List<PersonDataBean> personList,String searchDate,String sortType){
		params.put("searchdate", searchDate);
		params.put("sorttype", sortType);
		new OKGoUtil().post(Constants.BUSINESS_URL+"getPatrolTaskByPerson.action", params, context, new CommonParse(listener) {
			
			@Override
			protected void parse(String json) {
				try {
					JSONObject jo=new JSONObject(json);
					// The counts event carries two numbers: a fixed 0 first, then the size of the
					// person list after it is refilled.
					List<Integer> numList=new ArrayList<>();
					PersonNumBean data=new PersonNumBean();
					data.setTotalpointnum(PreferencesUtils.isInt(jo, "totalpointnum"));
					numList.add(0);
					data.setNeedchecknum(PreferencesUtils.isInt(jo, "needchecknum"));
					data.setTotalpersonnum(PreferencesUtils.isInt(jo, "totalpersonnum"));
					data.setNeedcheckpersonnum(PreferencesUtils.isInt(jo, "needcheckpersonnum"));
					JSONArray child = jo.getJSONArray("personlist");
					// This list is not paged. Each successful reply replaces the caller's whole
					// person list.
					personList.clear();
					for (int i = 0; i < child.length(); i++) {
						JSONObject jo2 = child.getJSONObject(i);
						Type type=new TypeToken<PersonDataBean>(){}.getType();
						PersonDataBean newData = gson.fromJson(jo2.toString(), type);
						personList.add(newData);
					}
					// The listener gets the summary counts before the event is posted, while
					// personList already holds the new rows.
					if (listener!=null) {
						listener.onSuccess(data);
					}
					numList.add(personList.size());
					EventBus.getDefault().post(new UpdateNumEvent(taskType).setNums(numList));
				} catch (Exception e) {
					e.printStackTrace();
					if (listener!=null) {
						listener.onFailure(null);
					}
				}
			}
		});
		
	}
	
	/**
	 * 获取待巡检任务列表（按巡检点）
	 * @param searchDate		日期
	 * @param usercode		用户账号
	 * @param statistictype		统计类型
	 * @param pageindex		页码
	 */
	public void getTaskByPoint(final List<PointDataBean> pointList,String searchDate,String usercode,String statistictype,final int pageindex){
		params.put("searchdate", searchDate);
		params.put("checkusercode", usercode);
		params.put("statistictype", statistictype);
		params.put("pageindex", pageindex+"");
		params.put("pagesize", "10");
		new OKGoUtil().post(Constants.BUSINESS_URL+"getPatrolTaskByPoint.action",params, context, new CommonParse(listener) {
			
			@Override
			protected void parse(String json) {
				try {
					JSONObject jo=new JSONObject(json);
					// Collected in the fixed order needchecknum, completechecknum, abnormalnum. A
					// reply of 5, 3, 1 posts the list [5, 3, 1] to EventBus.
					List<Integer> numList=new ArrayList<>();
					PointNumBean data= new PointNumBean();
					int needchecknum=PreferencesUtils.isInt(jo, "needchecknum");
					data.setNeedchecknum(needchecknum);
					numList.add(needchecknum);
					int completechecknum=PreferencesUtils.isInt(jo, "completechecknum");
					data.setCompletechecknum(completechecknum);
					numList.add(completechecknum);
					int abnormalnum=PreferencesUtils.isInt(jo, "abnormalnum");
					data.setAbnormalnum(abnormalnum);
					numList.add(abnormalnum);
					// The reply groups points by sort. The loops flatten them into pointList and
					// stamp each point with its group's sortname and sortid. For example, group
					// "A" holding p1 and p2 yields p1 and p2, both with sortname "A".
					JSONArray child = jo.getJSONArray("list");
					if (pageindex==1) {
						pointList.clear();
					}
					for (int i = 0; i < child.length(); i++) {
						JSONObject jo2 = child.getJSONObject(i);
						String sortname=PreferencesUtils.isNull(jo2, "sortname");
						String sortid=PreferencesUtils.isNull(jo2, "sortid");
						JSONArray child2 = jo2.getJSONArray("pointlist");
						for (int j = 0; j < child2.length(); j++) {
							JSONObject jo3 = child2.getJSONObject(j);
							Type type=new TypeToken<PointDataBean>(){}.getType();
							PointDataBean newData = gson.fromJson(jo3.toString(), type);
							newData.setSortname(sortname);
							newData.setSortid(sortid);
							pointList.add(newData);
						}
					}
					if (listener!=null) {
						listener.onSuccess(data);
					}
					// Posted only after the list is filled and the listener is told. A parse error
					// skips it, so subscribers keep the previous counts.
					EventBus.getDefault().post(new UpdateNumEvent(taskType).setNums(numList));
				} catch (Exception e) {
					e.printStackTrace();
					if (listener!=null) {
						listener.onFailure(null);
					}
				}
			}
		});
		
	}
	
	/**
	 * 获取按巡检点分类的巡检记录
	 * @param searchDate		日期
	 * @param usercode		用户账号
	 * @param statistictype		统计类型
	 * @param pageindex		页码
	 */
	public void getTaskHistory(final List<PointDataBean> pointList,String searchDate,String usercode,String statistictype,final int pageindex){
		params.put("searchdate", searchDate);
		params.put("checkusercode", usercode);
		params.put("statistictype", statistictype);
		params.put("pageindex", pageindex+"");
		params.put("pagesize", "10");
		// Sends the same fields as getTaskByPoint to the history action. The reply is flattened
		// the same way, but no counts are read and no event is posted.
		new OKGoUtil().post(Constants.BUSINESS_URL+"getPatrolTaskByPointOfHistory.action", params, context, new CommonParse(listener) {
			
			@Override
			protected void parse(String json) {
				try {
					JSONObject jo=new JSONObject(json);
					JSONArray child = jo.getJSONArray("list");
					if (pageindex==1) {
						pointList.clear();
					}
					for (int i = 0; i < child.length(); i++) {
						JSONObject jo2 = child.getJSONObject(i);
						String sortName=PreferencesUtils.isNull(jo2, "sortname");
						String sortId=PreferencesUtils.isNull(jo2, "sortid");
						JSONArray child2 = jo2.getJSONArray("pointlist");
						for (int j = 0; j < child2.length(); j++) {
							JSONObject jo3 = child2.getJSONObject(j);
							Type type=new TypeToken<PointDataBean>(){}.getType();
							PointDataBean newData = gson.fromJson(jo3.toString(), type);
							newData.setSortname(sortName);
							newData.setSortid(sortId);
							pointList.add(newData);
						}
					}
					if (listener!=null) {
						// Success carries null because the caller reads the records from
						// pointList.
						listener.onSuccess(null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (listener!=null) {
						listener.onFailure(null);
					}
				}
			}
		});
		
	}
	
	/**
	 * 提交（断网模式）
	 */
	public void saveOfflineResult(InspectionRecordBean data){
		// Built on each call, so no formatter instance is shared between requests.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		params.put("phoneuuid", data.getUuid());
		params.put("code", data.getCode());
		params.put("status", data.getStatus()+"");
		params.put("picurl", data.getPicnet());
		params.put("content", data.getContent());
		params.put("longitude", data.getLongitude());
		params.put("latitude", data.getLatitude());
		params.put("mapname", data.getCheckmapname());
		// createtime is held as epoch milliseconds and sent as a local-time "yyyy-MM-dd HH:mm:ss"
		// string.
		params.put("createtime", sdf.format(new Date(data.getCreatetime())));
		new OKGoUtil().post(Constants.BUSINESS_URL+"saveOfflinePatrolRecord.action", params, context, new CommonParse(listener,null) {
			
			@Override
			protected void parse(String json) {
				if (listener!=null) {
					// The raw reply text is passed on unparsed.
					listener.onSuccess(json);
				}
			}
		});
	}
	
	/**
	 * 快速添加巡检点
	 * @param patrolPoint		巡检点信息
	 */
	public void saveSafetyPoint(PatrolPoint patrolPoint){
		// The creator is read from preferences again, so "patrolPoint.usercode" follows the
		// current account even if it differs from the "usercode" seeded at construction.
		String usercode=PreferencesUtils.getSharePreStr(context, "account_username");
		params.put("patrolPoint.typeid", patrolPoint.getTypeid());
		params.put("patrolPoint.name", patrolPoint.getName());
		params.put("patrolPoint.usercode", usercode);
		params.put("patrolPoint.patrolusercode", patrolPoint.getPatrolusercode());
		params.put("patrolPoint.checkusercode", patrolPoint.getCheckusercode());
		params.put("patrolPoint.imgurl", patrolPoint.getImgurl());
		params.put("patrolPoint.remark", patrolPoint.getRemark());
		// Longitude is sent as mapx and latitude as mapy.
		params.put("patrolPoint.mapx", patrolPoint.getLongitude());
		params.put("patrolPoint.mapy", patrolPoint.getLatitude());
		params.put("patrolPoint.mapname", patrolPoint.getFullname());
		
		new OKGoUtil().post(Constants.BUSINESS_URL+"saveOrUpdateSafetyPoint.action", params, context, new CommonParse(listener,"") {
			
			@Override
			protected void parse(String json) {
				if (listener!=null) {
					listener.onSuccess(json);
				}
			}
		});
	}
	
	/**
	 * 更新考核点绑定信息
	 * @param code			二维码内容
	 * @param checkModel	巡检模式
	 * @param id			绑定点id（uuid）
	 * @param setType 设置类型
	 * @param mapName 地图名字
	 * @param lng 经度（-190表示无效）
	 * @param lat 纬度（-190表示无效）
	 */
	public void setSafetyPoint(String code,int checkModel,int scanType,String id,int bindNum,int setType,String mapName,double lng,double lat){
		params.put("type", checkModel+"");
		params.put("code", code);
		// The argument order does not follow the field names: bindNum is sent as "intype" and
		// scanType as "replace".
		params.put("intype", bindNum+"");
		params.put("replace", scanType+"");
		params.put("uuid", id);
		params.put("role", "");
		params.put("settype", setType+"");
		params.put("mapname", mapName);
		// -190 marks an unknown coordinate. If either coordinate is -190, or the map name is
		// empty, both coordinates are sent blank together. mapName must not be null because its
		// length is read here.
		if (lng==-190.0||lat==-190.0||mapName.length()==0) {
			params.put("longitude", "");
			params.put("latitude", "");
		}else {
			// Valid coordinates are sent in Java's default double-to-string form, for example
			// 116.4 becomes "116.4".
			params.put("longitude", lng+"");
			params.put("latitude", lat+"");
		}
		
		new OKGoUtil().post(Constants.BUSINESS_URL+"setSafetyPointNewly.action", params, context, new CommonParse(listener,null) {
			
			@Override
			protected void parse(String json) {
				if (listener!=null) {
					// The reply string goes to the listener unparsed, so the caller checks the
					// server's result.
					listener.onSuccess(json);
				}
			}
		});
	}
}
