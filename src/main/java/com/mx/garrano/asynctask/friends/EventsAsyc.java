/*
 * Wraps the activity, reply and comment calls of a campus app backend and turns their JSON replies
 * into EventsModel, EventsReplyModel and FriendDiscussModel objects that go to one AsyEvent
 * callback. Writes such as posting a reply, commenting, praising and deleting each start a
 * single-thread executor that calls onStart, runs a blocking OKGoUtil.syncPost, and checks the
 * "success" field. Reads go through the application's network interface, whose onResult handlers
 * parse the response. The account name and token are read from shared preferences once, in the
 * constructor, and are sent with every request. Read methods need the three-argument constructor,
 * because they use the application object.
 */
package com.mx.garrano.asynctask.friends;

import android.content.Context;

import com.campus.application.MyApplication;
import com.campus.clazzcircle.EventsModel;
import com.campus.clazzcircle.EventsReplyModel;
import com.campus.clazzcircle.FriendDiscussModel;
import com.campus.conmon.Constants;
import com.campus.conmon.HttpGetNetData;
import com.campus.http.okgo.OKGoUtil;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tool;
import com.mx.garrano.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsAsyc {

	/**
	 * Read from the "account_username" preference when the object is built and sent as "readjid"
	 * in each request; a later change to the preference is not seen by this instance.
	 */
	private String username = "";
	/**
	 * Session token read from the "TOKEN" preference in the constructor and sent with each
	 * request.
	 */
	private String token = "";
	private Context context;
	/**
	 * Receives onStart, then either onSuccess or onFailure, for every operation. For the POST
	 * methods these calls are made on the executor's worker thread.
	 */
	private AsyEvent callback;
	/**
	 * Null when the two-argument constructor is used. In that case each read method hits a
	 * NullPointerException, which its outer catch turns into onFailure(-1).
	 */
	private MyApplication application;
	/**
	 * Written by parseLiveGroups and handed to the callback by getLiveActivityInfo, so the two
	 * must run in that order on the same response.
	 */
	private ArrayList<EventsModel> liveEvents;

	/**
	 * 构造器
	 */
	public EventsAsyc(Context context, AsyEvent callback) {
		// Passes a null application, so this instance can only run the POST methods.
		this(context, callback, null);
	}

	public EventsAsyc(Context context, AsyEvent callback,
			MyApplication application) {
		this.context = context;
		this.callback = callback;
		this.username = PreferencesUtils.getSharePreStr(this.context,
				"account_username");
		this.token = PreferencesUtils.getSharePreStr(this.context,
				"TOKEN");
		this.application = application;
	}
	/**
	 * Builds a fresh list from the "live_group" array and stores it in the liveEvents field
	 * instead of returning it. If "live_group" is missing, the exception comes before the new list
	 * is assigned, so liveEvents keeps whatever it held before. If an entry fails partway, the
	 * list keeps the entries already added. Either way the exception is swallowed here, so the
	 * caller still reports success.
	 */
	private void parseLiveGroups( JSONObject dataJsonObject){
		try {
			JSONArray aiveGroups = dataJsonObject.getJSONArray("live_group");
			liveEvents = new ArrayList<>();
			for (int i = 0 ; i < aiveGroups.length(); i++){
				EventsModel eventsModel = new EventsModel();
				eventsModel.setId(PreferencesUtils.isNull(aiveGroups.getJSONObject(i), "id"));
				eventsModel.setLive_name(PreferencesUtils.isNull(aiveGroups.getJSONObject(i), "live_name"));
				eventsModel.setLive_img(PreferencesUtils.isNull(aiveGroups.getJSONObject(i), "live_img"));
				eventsModel.setVideo_url(PreferencesUtils.isNull(aiveGroups.getJSONObject(i), "video_url"));
				eventsModel.setLive_status(PreferencesUtils.isNull(aiveGroups.getJSONObject(i), "live_status"));
				eventsModel.setLive_stime(PreferencesUtils.isNull(aiveGroups.getJSONObject(i), "live_stime"));
				eventsModel.setLive_stime_long(PreferencesUtils.isNull(aiveGroups.getJSONObject(i), "live_stime_long"));
				eventsModel.setLive_etime(PreferencesUtils.isNull(aiveGroups.getJSONObject(i), "live_etime"));
				eventsModel.setLive_etime_long(PreferencesUtils.isNull(aiveGroups.getJSONObject(i), "live_etime_long"));
				eventsModel.setLive_url(PreferencesUtils.isNull(aiveGroups.getJSONObject(i), "live_url"));
				liveEvents.add(eventsModel);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析并填充活动model
	 * 
	 * @throws JSONException
	 */
	private void fillEventsModel(JSONObject itemObj, EventsModel eventsModel)
			throws JSONException {
		eventsModel.setActivity_id(PreferencesUtils.isInt(itemObj,
				"activity_id"));
		eventsModel.setActivity_name(PreferencesUtils.isNull(itemObj,
				"activity_name"));
		eventsModel.setActivity_img_url(PreferencesUtils.isNull(itemObj,
				"activity_img_url"));
		eventsModel.setUpdate_user_name(PreferencesUtils.isNull(itemObj,
				"update_user_name"));
		eventsModel.setCreate_user_account(PreferencesUtils.isNull(itemObj,
				"create_user_account"));
		eventsModel.setCreate_user_name(PreferencesUtils.isNull(itemObj,
				"create_user_name"));
		eventsModel.setActivity_type(PreferencesUtils.isNull(itemObj,
				"activity_type"));
		eventsModel.setEnd_flag(PreferencesUtils.isInt(itemObj, "end_flag"));
		eventsModel.setEnd_flag_desc(PreferencesUtils.isNull(itemObj,
				"end_flag_desc"));
		eventsModel.setPicture_url(PreferencesUtils.isNull(itemObj,
				"picture_url"));
		eventsModel.setActivity_start_time(PreferencesUtils.isNull(itemObj,
				"activity_start_time"));
		eventsModel.setActivity_end_time(PreferencesUtils.isNull(itemObj,
				"activity_end_time"));
		eventsModel.setUpdate_user_account(PreferencesUtils.isNull(itemObj,
				"update_user_account"));
		eventsModel.setGroup_id(PreferencesUtils.isNull(itemObj, "group_id"));
		eventsModel.setIntro_text(PreferencesUtils.isNull(itemObj, "intro_text"));
		eventsModel.setIntro(PreferencesUtils.isNull(itemObj, "intro"));
		eventsModel.setUpdate_time(PreferencesUtils.isNull(itemObj,
				"update_time"));
		eventsModel.setNow(PreferencesUtils.isLong(itemObj, "now"));
		eventsModel.setStart_time(PreferencesUtils.isLong(itemObj, "start_time"));
		eventsModel.setEnd_time(PreferencesUtils.isLong(itemObj, "end_time"));
		eventsModel.setJoinCount(PreferencesUtils.isLong(itemObj, "joinCount"));
		eventsModel.setClick_num(PreferencesUtils.isLong(itemObj, "click_num"));
		eventsModel.setCreate_time(PreferencesUtils.isNull(itemObj,
				"create_time"));
		eventsModel.setIs_recommend(PreferencesUtils.isNull(itemObj,
				"is_recommend"));
		eventsModel.setIsJoin(PreferencesUtils.isNull(itemObj, "isJoin"));
		eventsModel.setIs_classic(PreferencesUtils
				.isNull(itemObj, "is_classic"));
		eventsModel
				.setGroup_name(PreferencesUtils.isNull(itemObj, "group_name"));
		eventsModel.setRangeNames(PreferencesUtils
				.isNull(itemObj, "rangeNames"));
		eventsModel.setRoleNames(PreferencesUtils.isNull(itemObj, "roleNames"));
		eventsModel.setTableName(PreferencesUtils.isNull(itemObj, "tableName"));
		eventsModel.setRangeIds(PreferencesUtils.isNull(itemObj, "rangeIds"));
		eventsModel.setUserLevel(PreferencesUtils.isNull(itemObj, "userLevel"));
		eventsModel.setActivity_status(PreferencesUtils.isNull(itemObj,
				"activity_status"));
		eventsModel.setButtons(PreferencesUtils.isNull(itemObj, "buttons"));

		// The "stages" array is required: getJSONArray throws a JSONException if it is absent, and
		// that exception ends this method.
		JSONArray stageArr = itemObj.getJSONArray("stages");
		// Maps stage_name to intro. Two stages with the same name keep only the later intro, so
		// the map can hold fewer entries than the array.
		HashMap<String, String> stages = new HashMap<String, String>();
		for (int s = 0; s < stageArr.length(); s++) {
			stages.put(PreferencesUtils.isNull(stageArr.getJSONObject(s),
					"stage_name"), PreferencesUtils.isNull(
					stageArr.getJSONObject(s), "intro"));
		}
		eventsModel.setStages(stages);

		eventsModel.setUserLevelName(PreferencesUtils.isNull(itemObj,
				"userLevelName"));
		eventsModel.setRoleIds(PreferencesUtils.isNull(itemObj, "roleIds"));
		eventsModel.setActor_number(PreferencesUtils.isNull(itemObj,
				"actor_number"));

	}

	public void asyExcEventsReply(final String activity_id,final String data,
			final String resourcetype) {
		// A new one-thread executor is made per call. The shutdown below still lets this single
		// queued task finish, after which the thread ends.
		ScheduledExecutorService service = new ScheduledThreadPoolExecutor(1);
		service.execute(new Runnable() {
			
			@Override
			public void run() {
				// onStart runs on the worker thread, before the request is built.
				callback.onStart();
				
				Map<String, String> map = new HashMap<String, String>();
				map.put("readjid", username);
				map.put("token", token);
				map.put("basetoken", Tools.getBasetoken());
				map.put("activity_id", activity_id);
				map.put("data", data);
				map.put("resourcetype", resourcetype);
				try {
					// Blocking POST that returns the body as a string. That is only allowed here
					// because the call runs off the caller's thread.
					String val = new OKGoUtil().syncPost(
							Constants.BUSINESS_URL+ "activity/client/reply/saveReply.action", map,
							context);

					// A null or empty body counts as a network failure. A body with "success" not
					// equal to the string "true" counts as a server-side refusal.
					if (val != null && val.length() != 0) {
						JSONObject obj = new JSONObject(val);
						String isSuccess = PreferencesUtils.isNull(obj,
								"success");
						if ("true".equals(isSuccess)) {
							// Returns the activity_id that was passed in, not anything from the
							// response.
							callback.onSuccess(activity_id);
						} else {
							callback.onFailure("操作失败，请重试！");
						}
					} else {
						callback.onFailure("网络异常，请重试！");
					}
				} catch (Exception e) {
					e.printStackTrace();
					callback.onFailure("网络异常，请重试！");
				}
			}
		});
		service.shutdown();
	}

	/**
	 * Deletes a reply, or a comment on a reply when comment_id is given. It uses the same
	 * executor, POST and success pattern as asyExcEventsReply.
	 */
	public void delReplyOrReplyDiscuss(final String reply_id,final String comment_id) {
		ScheduledExecutorService service = new ScheduledThreadPoolExecutor(1);
		service.execute(new Runnable() {

			@Override
			public void run() {
				callback.onStart();
				Map<String, String> map = new HashMap<String, String>();
				map.put("readjid", username);
				map.put("reply_id", reply_id);
				map.put("token", token);
				map.put("basetoken", Tools.getBasetoken());
				// The comment_id parameter is sent only when it is non-null and non-empty.
				// Otherwise the request names only the reply.
				if(comment_id!=null && !"".equals(comment_id)){
					map.put("comment_id", comment_id);
				}
				try {
					String val = new OKGoUtil().syncPost(
							Constants.BUSINESS_URL+"activity/client/reply/delete.action", map,
							context);
					if (val != null && val.length() != 0) {
						JSONObject obj = new JSONObject(val);
						String isSuccess = PreferencesUtils.isNull(obj,
								"success");
						if ("true".equals(isSuccess)) {
							// On success the callback gets the reply_id that was passed in.
							callback.onSuccess(reply_id);
						} else {
							callback.onFailure("删除失败，请重试！");
						}
					} else {
						callback.onFailure("网络异常，请重试！");
					}

				} catch (Exception e) {
					e.printStackTrace();
					callback.onFailure("网络异常，请重试！");
				}
			}
		});
		service.shutdown();

	}

	/**
	 * Sends a praise for one reply and reports the reply_id back on success. The request body
	 * carries the account, token, basetoken and reply_id.
	 */
	public void eventReplyPraise(final String reply_id) {
		ScheduledExecutorService service = new ScheduledThreadPoolExecutor(1);
		service.execute(new Runnable() {

			@Override
			public void run() {
				callback.onStart();
				Map<String, String> map = new HashMap<String, String>();
				map.put("readjid", username);
				map.put("reply_id", reply_id);
				map.put("token", token);
				map.put("basetoken", Tools.getBasetoken());
				try {
					String val = new OKGoUtil().syncPost(
							Constants.BUSINESS_URL+ "activity/client/reply/praise.action", map,
							context);
					if (val != null && val.length() != 0) {
						JSONObject obj = new JSONObject(val);
						String isSuccess = PreferencesUtils.isNull(obj,
								"success");
						if ("true".equals(isSuccess)) {
							callback.onSuccess(reply_id);
						} else {
							callback.onFailure("操作失败，请重试！");
						}
					} else {
						callback.onFailure( "网络异常，请重试！");
					}
				} catch (Exception e) {
					e.printStackTrace();
					callback.onFailure("网络异常，请重试！");
				}

			}
		});
		service.shutdown();

	}

	/**
	 * Posts a comment under a reply of an activity. On success the callback gets the reply_id, not
	 * the activity_id.
	 */
	public void excueReplyDiscuss(final String activity_id, final String reply_id,
			final String reply_content) {
		ScheduledExecutorService service = new ScheduledThreadPoolExecutor(1);
		service.execute(new Runnable() {

			@Override
			public void run() {
				callback.onStart();
				Map<String, String> map = new HashMap<String, String>();
				map.put("readjid", username);
				map.put("token", token);
				map.put("basetoken", Tools.getBasetoken());
				map.put("activity_id", activity_id);
				map.put("reply_id", reply_id);
				map.put("reply_content", reply_content);

				try {
					String val = new OKGoUtil().syncPost(
							Constants.BUSINESS_URL+ "activity/client/reply/saveComment.action", map,
							context);

					if (val != null && val.length() != 0) {
						JSONObject obj = new JSONObject(val);
						String isSuccess = PreferencesUtils.isNull(obj,
								"success");
						if ("true".equals(isSuccess)) {
							callback.onSuccess(reply_id);
						} else {
							callback.onFailure("操作失败，请重试！");
						}
					} else {
						callback.onFailure("网络异常，请重试！");
					}
				} catch (Exception e) {
					e.printStackTrace();
					callback.onFailure("网络异常，请重试！");
				}
			}
		});
		service.shutdown();
	}

	/**
	 * Fetches one activity's details through the application's network interface and fills a
	 * single EventsModel with fillEventsModel. Failure codes: 0 when the server reports success
	 * other than "true", -1 when parsing fails or the request cannot be started.
	 */
	public void getActivityInfo(final int activity_id) {
		try {
			application.getNetInterFace().getActivityInfo(
					"" + activity_id, username, token,
					new HttpGetNetData.HttpGetInterFace() {
						
						@Override
						public void onStart() {
							callback.onStart();
						}
						
						@Override
						public void onResult(String response) {
							try {
								JSONObject obj = new JSONObject(response);
								String isSuccess = PreferencesUtils.isNull(obj,
										"success");
								if ("true".equals(isSuccess)) {
									JSONObject itemObj = obj
											.getJSONObject("data");
									EventsModel eventsModel = new EventsModel();
									// fillEventsModel throws if "data" has no "stages" array,
									// which lands in the catch and reports -1.
									fillEventsModel(itemObj, eventsModel);
									callback.onSuccess(eventsModel);
								} else {
									// 0 marks a server refusal, as opposed to -1 for exceptions.
									callback.onFailure(0);
								}
							} catch (Exception e) {
								callback.onFailure(-1);
								e.printStackTrace();
							}
						}
					});
		} catch (Exception e) {
			// Reached when the request cannot even be issued, for example when application is
			// null.
			callback.onFailure(-1);
			e.getStackTrace();
		}
	}

	/**
	 * Calls the same activity-info endpoint as getActivityInfo but reads only the "live_group"
	 * array. The list goes to the callback through the shared liveEvents field.
	 */
	public void getLiveActivityInfo(final int activity_id) {
		try {
			application.getNetInterFace().getActivityInfo(
					"" + activity_id, username, token,
					new HttpGetNetData.HttpGetInterFace() {

						@Override
						public void onStart() {
							callback.onStart();
						}

						@Override
						public void onResult(String response) {
							try {
								JSONObject obj = new JSONObject(response);
								String isSuccess = PreferencesUtils.isNull(obj,
										"success");
								if ("true".equals(isSuccess)) {
									JSONObject dataJsonObject = obj
											.getJSONObject("data");
									parseLiveGroups(dataJsonObject);
									// parseLiveGroups swallows its own JSON errors, so this can
									// deliver a partial list, an earlier list, or null while still
									// counting as success.
									callback.onSuccess(liveEvents);
								} else {
									callback.onFailure(0);
								}
							} catch (Exception e) {
								callback.onFailure(-1);
								e.printStackTrace();
							}
						}
					});
		} catch (Exception e) {
			callback.onFailure(-1);
			e.getStackTrace();
		}
	}
	/**
	 * Scales an "WIDTHxHEIGHT" size string so the width is at most 700, then so the longer side is
	 * at most 2*screenW, keeping the aspect ratio with integer division. Example with screenW 300:
	 * "1400x700" becomes 700x350, then 600x300. "400x900" has its height capped: 400*600/900 gives
	 * 266, so the result is "266x600". Empty input, a missing "x" or a number that does not parse
	 * gives a square "600x600".
	 */
	protected String initImgSize(String imgsizeStr, int screenW) {
		// Cap on the original width, applied before the screen-based scaling.
		int screentW = 700;//图片原始最大宽度
		int w = 0;
		int h = 0;
		if (!StringUtils.isNullOrEmpty(imgsizeStr)) {
			try {
				// A string without "x" makes index [1] fail. The catch then falls back to the
				// square size.
				w = Integer.parseInt(imgsizeStr.split("x")[0]);
				h = Integer.parseInt(imgsizeStr.split("x")[1]);
				// Height scales first, using the old width, so the ratio is kept. Swapping these
				// two lines would divide by the new width.
				if (w > screentW) {// 限制展示最大宽度
					h = h * screentW / w;
					w = screentW;
				}
				if (w >= h && w >= screenW * 2)// 宽≥高且宽≥2*screenW 等比缩小(宽设置为2*screenW)
				{
					h = h * (screenW * 2) / w;
					w = screenW * 2;
				} else if (w < h && h >= screenW * 2)// 宽＜高且高≥2*screenW 等比缩小(高设置为2*screenW)
				{
					w = w * (screenW * 2) / h;
					h = screenW * 2;
				}
			} catch (Exception e) {
				// Any parse failure drops the partial values and uses the 2*screenW square.
				w = screenW*2;
				h = screenW*2;
				e.printStackTrace();
			}
		}else {
			w = screenW*2;
			h = screenW*2;
		}
		return w + "x" + h;
	}
	/**
	 * Loads one page of activities and maps each "items" entry through fillEventsModel into a list
	 * for onSuccess. When paramVal is "0", failures are reported as the string "500" instead of
	 * the numeric codes 0 and -1.
	 */
	public void loadActivityList(String pageIndex, final String paramVal) {
		try {
			application.getNetInterFace().loadActivityList(pageIndex,
					paramVal, username, token,
					new HttpGetNetData.HttpGetInterFace() {

						@Override
						public void onStart() {
							callback.onStart();
						}

						@Override
						public void onResult(String response) {
							try {
								JSONObject obj = new JSONObject(response);
								String isSuccess = PreferencesUtils.isNull(obj,
										"success");
								if ("true".equals(isSuccess)) {
									
									JSONObject dataJsonObject =obj.getJSONObject("data");
									List<EventsModel> eventsModellList = new ArrayList<EventsModel>();

									// An empty "items" array still succeeds and delivers an empty
									// list.
									JSONArray items = dataJsonObject.getJSONArray("items");
									for (int i=0; i< items.length(); i++){
										EventsModel eventsModel = new EventsModel();
										JSONObject itemObj = items.getJSONObject(i);
										// An exception in any one item, such as missing "stages",
										// aborts the whole page and goes to the catch below.
										fillEventsModel(itemObj, eventsModel);
										eventsModellList.add(eventsModel);
									}
									
									callback.onSuccess(eventsModellList);
								} else {
									// The same "0" test picks the failure code in both the refusal
									// branch and the exception branch.
									if ("0".equals(paramVal)) {
										callback.onFailure("500");
									} else {
										callback.onFailure(0);
									}
								}
							} catch (Exception e) {
								if ("0".equals(paramVal)) {
									callback.onFailure("500");
								} else {
									callback.onFailure(-1);
								}
								e.printStackTrace();
							}
						}
					});

		} catch (Exception e) {
			callback.onFailure(-1);
			e.getStackTrace();
		}

	}

	/**
	 * Loads one page of replies for an activity. Each item's "data" field is decoded into text,
	 * video and image content, and image layout hints are worked out when screenW is positive.
	 * Failures use the string "500" when activity_id is "0", otherwise 0 or -1.
	 */
	public void loadEventReplyList(final String pageIndex, final String pageSize,
			final String paramVal, final String activity_id, final int screenW) {
		try {

			application.getNetInterFace().loadEventReplyList(
					pageIndex, pageSize, paramVal, activity_id, username, token,
					new HttpGetNetData.HttpGetInterFace() {

						@Override
						public void onStart() {
							callback.onStart();
						}

						@Override
						public void onResult(String response) {
							try {
								JSONObject obj = new JSONObject(response);
								String isSuccess = PreferencesUtils.isNull(obj,
										"success");
								if ("true".equals(isSuccess)) {
									List<EventsReplyModel> eventsReplyModelList = new ArrayList<EventsReplyModel>();
									JSONArray items= obj.getJSONObject("data").getJSONArray("items");
									for (int i = 0; i < items.length(); i++) {
										// Each item has its own try, so a malformed item is
										// skipped and the rest of the page is still delivered.
										try {
											EventsReplyModel eventsReplyModel = new EventsReplyModel();
											eventsReplyModel
													.setHeadphoto(PreferencesUtils
															.isNull(items.getJSONObject(i), "headphoto"));
											eventsReplyModel
													.setReply_num(PreferencesUtils
															.isLong(items.getJSONObject(i), "reply_num"));
											eventsReplyModel
													.setSort_no(PreferencesUtils
															.isNull(items.getJSONObject(i),
																	"sort_no"));
											eventsReplyModel
													.setEssence_flag(PreferencesUtils
															.isNull(items.getJSONObject(i),
																	"essence_flag"));
											// A missing or non-numeric resourcetype becomes 0
											// through convert2Int's default.
											eventsReplyModel
													.setResourcetype(com.mx.garrano.utils.StringUtils
															.convert2Int(PreferencesUtils
																			.isNull(items.getJSONObject(i),
																					"resourcetype"),
																	0));
											eventsReplyModel
													.setReply_time_long(PreferencesUtils
															.isLong(
																	items.getJSONObject(i),
																	"reply_time_long"));
											eventsReplyModel
													.setActivity_id(PreferencesUtils
															.isNull(items.getJSONObject(i),
																	"activity_id"));
											eventsReplyModel
													.setUser_name(PreferencesUtils
															.isNull(items.getJSONObject(i),
																	"user_name"));
											eventsReplyModel
													.setUser_account(PreferencesUtils
															.isNull(items.getJSONObject(i),
																	"user_account"));
											eventsReplyModel
													.setReply_content(PreferencesUtils
															.isNull(items.getJSONObject(i),
																	"reply_content"));
											eventsReplyModel
													.setPraise_num(PreferencesUtils
															.isLong(items.getJSONObject(i),
																	"praise_num"));
											eventsReplyModel
													.setId(PreferencesUtils.isNull(items.getJSONObject(i), "id"));
											eventsReplyModel
													.setIsdel(PreferencesUtils
															.isInt(items.getJSONObject(i),
																	"isdel"));
											eventsReplyModel
													.setReply_time(PreferencesUtils
															.isNull(items.getJSONObject(i),
																	"reply_time"));
											eventsReplyModel
													.setPraise_status(PreferencesUtils
															.isInt(items.getJSONObject(i),
																	"praise_status"));
											
											// The "data" field is a string holding encoded JSON.
											// It is passed through Tool.julongActivityDecoding
											// before parsing, and if it is not valid JSON the item
											// is dropped.
											String dataVal= PreferencesUtils.isNull(items.getJSONObject(i), "data");
											dataVal = Tool.julongActivityDecoding(dataVal);
											JSONObject dataObj = new JSONObject(
													dataVal);
											// Replaces the reply_content set earlier from the
											// item's top level with "textcontent" from the decoded
											// data.
											eventsReplyModel
													.setReply_content(PreferencesUtils
															.isNull(dataObj,
																	"textcontent"));
											eventsReplyModel
													.setVideocontent(
															PreferencesUtils
																	.isNull(dataObj,
																			"videocontent"));
											eventsReplyModel.setVideoimgurl(PreferencesUtils
													.isNull(dataObj, "videoimgurl"));
											eventsReplyModel.setVideolong(PreferencesUtils
													.isNull(dataObj, "videolong"));
										
											// A comma-separated list of image URLs. An empty value
											// gives an empty list. Because String.split drops
											// trailing empty strings, "a,b," gives two entries.
											String imgUrls=PreferencesUtils.isNull(dataObj, "imgcontent");
											List<String> imgs = new ArrayList<String>();
											if(!"".equals(imgUrls)){
												String[] imgStrs=imgUrls.split(",");
												for (int j = 0; j < imgStrs.length; j++) {
													imgs.add(imgStrs[j]);
												}
											}
											eventsReplyModel.setImgcontentList(imgs);
											
											// Size hints are computed only when a positive screen
											// width is given, so passing 0 skips both the
											// single-image size and the grid bean.
											if (screenW > 0) {
												String imgsizes = PreferencesUtils
														.isNull(dataObj, "imgsize");
												if (imgs.size() == 1) {
													// A single image keeps its own proportions through
													// initImgSize, using the server's "imgsize" string.
													eventsReplyModel.setImgSize2First(initImgSize(imgsizes, screenW));
												} else if (imgs.size() > 1) {
													// Columns for several images: 2 images use 2%3 = 2,
													// 3 images use 3, 4 images use 2 for a 2x2 grid, 5
													// or more use 3. With screenW 300 and 4 images the
													// bean is "2_600": the column count and screenW
													// times that count.
													int num = 3;
													if (imgs.size() < 3)
														num = imgs.size() % 3;
													if (imgs.size() == 4)
														num = 2;
													eventsReplyModel.setGridImgsBean(num+"_"+screenW*num);
												}
											}
											eventsReplyModelList
													.add(eventsReplyModel);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									// Sent even when every item was skipped, which gives an empty
									// list.
									callback.onSuccess(eventsReplyModelList);
								} else {
									if ("0".equals(activity_id)) {
										callback.onFailure("500");
									} else {
										callback.onFailure(0);
									}
								}
							} catch (Exception e) {
								if ("0".equals(activity_id)) {
									callback.onFailure("500");
								} else {
									callback.onFailure(-1);
								}
								e.printStackTrace();
							}
						}
					});

		} catch (Exception e) {
			callback.onFailure(-1);
			e.getStackTrace();
		}
	}

	/**
	 * Loads the comments under one reply on a new single-thread executor. It returns a map holding
	 * the record-id bounds, the list of FriendDiscussModel and a flushType of "old". Failures use
	 * the string "500" when paramVal is "0", otherwise 0 or -1.
	 */
	public void loadReplyDiscuss(final String paramVal, final String active_id,
			final String reply_id) {
		ScheduledExecutorService service = new ScheduledThreadPoolExecutor(1);
		service.execute(new Runnable() {
			@Override
			public void run() {
				try {
					application.getNetInterFace().loadReplyDiscuss(
							paramVal, active_id, reply_id,
							username, token,
							new HttpGetNetData.HttpGetInterFace() {

								@Override
								public void onStart() {
									callback.onStart();
								}

								@Override
								public void onResult(String response) {
									try {
										JSONObject obj = new JSONObject(response);
										String isSuccess = PreferencesUtils
												.isNull(obj, "success");
										if ("true".equals(isSuccess)) {
											JSONObject dataObj = obj
													.getJSONObject("data");

											Map<String, Object> map = new HashMap<String, Object>();
											List<FriendDiscussModel> friendDiscussList = new ArrayList<FriendDiscussModel>();
											int aftRecId = 0;
											int prvRecId = 0;
											// max_record_id and min_record_id are read together.
											// If either is missing or not an int, both ids end up
											// 0, because aftRecId is only set after prvRecId
											// succeeds and the catch resets prvRecId.
											try {
												prvRecId = dataObj
														.getInt("max_record_id");
												aftRecId = dataObj
														.getInt("min_record_id");
											} catch (Exception e) {
												prvRecId = 0;
											}
											// Map keys are renamed: max_record_id is stored under
											// "maxRecordId" and min_record_id under "minRecordId".
											map.put("maxRecordId", prvRecId);
											map.put("minRecordId", aftRecId);
											JSONArray items = dataObj
													.getJSONArray("items");
											// Unlike the reply list, items here share one try, so
											// any item that fails to parse fails the whole
											// response with the "500" or -1 code.
											for (int i = 0; i < items.length(); i++) {
												FriendDiscussModel friendDiscussModel = new FriendDiscussModel();
												friendDiscussModel
														.setReply_id(PreferencesUtils
																.isNull(items.getJSONObject(i),
																		"reply_id"));
												friendDiscussModel
														.setUser_account(PreferencesUtils
																.isNull(items.getJSONObject(i),
																		"user_account"));
												friendDiscussModel
														.setUser_name(PreferencesUtils
																.isNull(items.getJSONObject(i),
																		"user_name"));
												friendDiscussModel
														.setHead_imgurl(PreferencesUtils
																.isNull(items.getJSONObject(i),
																		"headphoto"));
												// The comment text is encoded the same way as a
												// reply's data field and is decoded with
												// Tool.julongActivityDecoding before it is stored.
												friendDiscussModel
														.setReply_content(Tool
																.julongActivityDecoding(PreferencesUtils
																		.isNull(items.getJSONObject(
																						i),
																				"reply_content")));// 转换
												friendDiscussModel
														.setReply_time(PreferencesUtils
																.isNull(items.getJSONObject(i),
																		"reply_time"));
												friendDiscussModel
														.setReply_user_account(PreferencesUtils
																.isNull(items.getJSONObject(i),
																		"reply_user_account"));
												friendDiscussModel
														.setReply_user_name(PreferencesUtils
																.isNull(items.getJSONObject(i),
																		"reply_user_name"));
												friendDiscussModel
														.setReply_reply_id(PreferencesUtils
																.isNull(items.getJSONObject(i),
																		"reply_reply_id"));
												friendDiscussModel
														.setIsdel(PreferencesUtils
																.isNull(items.getJSONObject(i),
																		"isdel"));
												friendDiscussModel
														.setActivity_id(PreferencesUtils
																.isLong(items.getJSONObject(i),
																		"activity_id"));
												friendDiscussModel
														.setVideo_id(PreferencesUtils
																.isLong(items.getJSONObject(i),
																		"video_id"));
												friendDiscussModel
														.setEssence_flag(PreferencesUtils
																.isNull(items.getJSONObject(i),
																		"essence_flag"));
												friendDiscussList
														.add(friendDiscussModel);
											}
											map.put("friendDiscussList",
													friendDiscussList);
											// Always "old" here. The callback receives this tag
											// together with the list.
											map.put("flushType", "old");
											callback.onSuccess(map);

										} else {
											if ("0".equals(paramVal)) {
												callback.onFailure("500");
											} else {
												callback.onFailure(0);
											}
										}
									} catch (Exception e) {
										if ("0".equals(paramVal)) {
											callback.onFailure("500");
										} else {
											callback.onFailure(-1);
										}
										e.printStackTrace();
									}
								}
							});
				} catch (Exception e) {
					// Runs on the worker thread when the request cannot be issued, for example
					// when application is null.
					callback.onFailure(-1);
					e.getStackTrace();
				}
			}
		});
		// Shutdown does not cancel the queued task. It only stops the executor from taking more
		// tasks, so the thread ends once run returns.
		service.shutdown();
	}
}
