/*
 * Client for a friend-circle feed: it loads and searches post lists, loads the replies under a
 * post, and posts deletions, replies and new posts, reporting each outcome to the AsyEvent
 * listener passed in. Every public method creates its own one-thread executor, runs one task on it
 * and shuts it down, so calls return at once and results arrive later through the listener. The
 * two list loads and the reply load go through the application's network interface and parse the
 * JSON handed to its onResult callback into FriendModel or FriendDiscussModel objects. The three
 * write operations send a synchronous OKGoUtil POST from the worker thread. Every request carries
 * the account name and token read from preferences when the object is built, and success means the
 * response's "ret" field reads "true".
 */
package com.mx.garrano.asynctask.friends;

import android.content.Context;
import android.widget.Toast;

import com.campus.application.MyApplication;
import com.campus.clazzcircle.FriendDiscussModel;
import com.campus.clazzcircle.FriendModel;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 朋友圈
 */
public class Photograph {
	/**
	 * Receives onStart, onSuccess and onFailure for every operation; each method passes its own
	 * payload type, so the receiver must know which call it made.
	 */
	private AsyEvent listener;
	/**
	 * Only the three-argument constructor sets this; SearchPhotographList, loadPhotographDiscuss
	 * and loadPhotographList call getNetInterFace on it, so they need an instance built that way.
	 */
	private MyApplication application;
	private Context context;
	/**
	 * Read once in the constructor and sent as the user code or account on every request; a change
	 * to the stored preference after construction is not seen by this instance.
	 */
	private String accountUsername = "";
	/**
	 * Like accountUsername, captured at construction from the "TOKEN" preference and sent with
	 * every request.
	 */
	private String token = "";

	/**
	 * Leaves application unset, which suits delete, reply and publish, since those post through
	 * OKGoUtil with the context instead.
	 */
	public Photograph(Context context, AsyEvent listener) {
		this.listener = listener;
		this.context = context;
		accountUsername = PreferencesUtils.getSharePreStr(context, "account_username");
		token = PreferencesUtils.getSharePreStr(context, "TOKEN");
	}

	/**
	 * Also supplies the application whose network interface the list and reply loads need, besides
	 * the context used for preferences, POSTs and toasts.
	 */
	public Photograph(Context context, AsyEvent listener, MyApplication mApp) {
		this.listener = listener;
		this.context = context;
		this.application = mApp;
		accountUsername = PreferencesUtils.getSharePreStr(context, "account_username");
		token = PreferencesUtils.getSharePreStr(context, "TOKEN");
	}

	/**
	 * 朋友圈加载搜索
	 * 
	 * @param type
	 */
	public void SearchPhotographList(final String keyWord, final String type) {
		// A fresh one-thread executor per call lets several searches run side by side; shutting it
		// down right after execute still lets the submitted task finish and then ends its thread.
		ScheduledExecutorService multiExcutor = new ScheduledThreadPoolExecutor(
				1);
		multiExcutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The keyword and type are forwarded with the stored account and token; the
					// callback below parses the response, and the caller's type comes back in both
					// the success and failure payloads so it can tell which request answered.
					application.getNetInterFace().searchPhotographList(
							keyWord, type, accountUsername, token,
							new HttpGetNetData.HttpGetInterFace() {

								@Override
								public void onStart() {
									listener.onStart();
								}

								@Override
								public void onResult(String json) {
									JSONObject object;
									try {
										object = new JSONObject(json);
										// Anything other than the exact string "true" in ret
										// counts as a refusal and reports onFailure(type) with no
										// parsed data.
										if ("true".equals(PreferencesUtils.isNull(object, "ret"))) {
											Map<String, Object> paramMap = new HashMap<String, Object>();
											List<FriendModel> friendsList = new ArrayList<FriendModel>();

											// 最大记录条数
											int maxRecordId = 0;
											// A missing or non-numeric max_record_id leaves 0
											// rather than failing the page; min_record_id below is
											// handled the same way. The two ids go to the caller
											// for further paging.
											try {
												maxRecordId = object
														.getInt("max_record_id");
											} catch (Exception e) {
											}
											paramMap.put("maxRecordId",
													maxRecordId);
											// 最小记录条数
											int minRecordId = 0;
											try {
												minRecordId = object
														.getInt("min_record_id");
											} catch (Exception e) {
											}
											paramMap.put("minRecordId",
													minRecordId);

											// Unlike the record ids, a missing lists array throws
											// and drops into the outer catch, so the whole
											// response is reported as a failure.
											JSONArray jsonObj = object
													.getJSONArray("lists");
											for (int i = 0; i < jsonObj
													.length(); i++) {
												FriendModel friendModel = new FriendModel();
												friendModel.setProb_id(PreferencesUtils.isNull(jsonObj
														.getJSONObject(i),
														"prob_id"));
												friendModel.setProb_type(PreferencesUtils.isNull(jsonObj
														.getJSONObject(i),
														"prob_type"));
												friendModel.setProb_title(PreferencesUtils.isNull(jsonObj
														.getJSONObject(i),
														"prob_title"));
												// This content is provisional: the textcontent field
												// from the decoded callbackdata overwrites it
												// further down.
												friendModel.setContent(PreferencesUtils.isNull(jsonObj
														.getJSONObject(i),
														"prob_content"));
												friendModel
														.setCreateTime(PreferencesUtils.isNull(jsonObj
																.getJSONObject(i),
																"create_time"));
												friendModel
														.setCreateUserAccount(PreferencesUtils.isNull(jsonObj
																.getJSONObject(i),
																"create_user_account"));
												friendModel
														.setCreateUserName(PreferencesUtils.isNull(jsonObj
																.getJSONObject(i),
																"create_user_name"));
												friendModel
														.setUpdateTime(PreferencesUtils.isNull(jsonObj
																.getJSONObject(i),
																"update_time"));
												friendModel
														.setUpdateUserAccount(PreferencesUtils.isNull(jsonObj
																.getJSONObject(i),
																"update_user_account"));
												friendModel
														.setUpdateUserName(PreferencesUtils.isNull(jsonObj
																.getJSONObject(i),
																"update_user_name"));
												friendModel
														.setHeadphotoUrl(PreferencesUtils.isNull(jsonObj
																.getJSONObject(i),
																"headphoto"));
												// Numeric fields fall back instead of failing the
												// row: status and resource type become -1, reply
												// count 0 and the two long timestamps 0L. For
												// example a status of "abc" makes parseInt throw and
												// status is set to -1.
												try {
													friendModel
															.setStatus(Integer.parseInt(PreferencesUtils.isNull(jsonObj
																	.getJSONObject(i),
																	"status")));
												} catch (Exception e) {
													friendModel
														.setStatus(-1);
												}
												// click_num is kept as the raw string, with no
												// number parsing.
												friendModel.setClick_num(PreferencesUtils.isNull(jsonObj.getJSONObject(i), "click_num"));
												try{
													friendModel
														.setReplyCount(Integer.parseInt(PreferencesUtils.isNull(jsonObj
																.getJSONObject(i),
																"reply_num")));
												} catch (Exception e) {
													friendModel
													.setReplyCount(0);
												}
												try {
													friendModel.setResourceType(Integer.parseInt(PreferencesUtils.isNull(jsonObj.getJSONObject(i), "resource_type")));
												} catch (Exception e) {
													friendModel
													.setResourceType(-1);
												}
												try {
													friendModel
														.setCreateTimeLong(Long.parseLong(PreferencesUtils.isNull(jsonObj
																.getJSONObject(i),
																"create_time_long")));
												} catch (Exception e) {
													friendModel
													.setCreateTimeLong(0L);
												}
												try {
													friendModel
														.setUpdateTimeLong(Long.parseLong(PreferencesUtils.isNull(jsonObj
																.getJSONObject(i),
																"update_time_long")));
												} catch (Exception e) {
													friendModel
													.setUpdateTimeLong(0L);
												}
													// The callbackdata string is passed through
													// Tool.julongCircleDecoding and must then parse as a
													// JSON object; that failure is not caught per row,
													// so one bad post fails the whole response with
													// onFailure(type).
													String callbackdata = Tool.julongCircleDecoding(PreferencesUtils.isNull(jsonObj.getJSONObject(i),"callbackdata"));
													JSONObject forw = new JSONObject(callbackdata);
													friendModel.setContent(PreferencesUtils.isNull(forw,"textcontent"));
													friendModel.setVideocontent(PreferencesUtils.isNull(forw,"videocontent"));
													friendModel.setVideoimgurl(PreferencesUtils.isNull(forw,"videoimgurl"));
													friendModel.setVideolong(PreferencesUtils.isNull(forw,"videolong"));
													// imgcontent is a comma-separated list:
													// "a.jpg,b.jpg" gives two entries, an empty value
													// gives an empty list rather than one blank entry,
													// and since String.split drops trailing empty
													// pieces, "a.jpg," gives one entry.
													String imgs = PreferencesUtils.isNull(forw, "imgcontent");
													List<String> list = new ArrayList<>();
													if(!"".equals(imgs)){
														String [] imglist = imgs.split(",");
														for(int j = 0; j<imglist.length;j++){
															list.add(imglist[j]);
														}
													}
													friendModel.setImgcontentList(list);
												friendsList.add(friendModel);
											}
											paramMap.put("friendsList",
													friendsList);
											// The caller's type is returned under the key startId
											// so the receiver can match the result to its request.
											paramMap.put("startId", type);
											listener.onSuccess(paramMap);
										} else {
											listener.onFailure(type);
										}
									} catch (Exception e) {
										listener.onFailure(type);
									}
								}
							});
				} catch (Exception e) {
					e.getStackTrace();
				}
			}
		});
		multiExcutor.shutdown();
	}

	/**
	 * 朋友圈删除
	 * 
	 * @param probId
	 */
	public void asyExcueDel(final String probId) {
		// Deletion posts synchronously from the executor's worker thread, so onStart and the
		// outcome callbacks run on that thread rather than the caller's.
		ScheduledExecutorService multiExcutor = new ScheduledThreadPoolExecutor(
				1);
		multiExcutor.execute(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				JSONObject result;
				// Form fields of the delete request: user code, post id, the stored token and a
				// base token from Tools.
				Map<String, String> mapParam = new HashMap<String, String>();
				mapParam.put("usercode", accountUsername);
				mapParam.put("probid", probId);
				mapParam.put("token", token);
				mapParam.put("basetoken", Tools.getBasetoken());
				try {
					String url = Constants.BUSINESS_URL+"delProblem.action";
					OKGoUtil okGoUtil = new OKGoUtil();
					// syncPost blocks this worker until the server answers; a null or empty body
					// is reported as a network error, distinct from a server refusal.
					String str_json = okGoUtil.syncPost(url, mapParam, context);
					if(str_json != null&&str_json.length()!=0){
					result = new JSONObject(str_json);
					if ("true".equals(PreferencesUtils.isNull(result, "ret"))) {
						// On success the deleted post's id is handed back so the caller knows
						// which entry went; a ret other than "true" yields a fixed retry message,
						// and any exception, including unparsable JSON, reports the network-error
						// message.
						listener.onSuccess(probId);
					} else {
						listener.onFailure("删除失败，请重试！");
					}
					} else {
					listener.onFailure("网络异常，请重试！");
					}
				} catch (Exception e) {
					e.printStackTrace();
					listener.onFailure("网络异常，请重试！");
				}
			}
		});
		multiExcutor.shutdown();
	}

	
	/**
	 * 朋友圈回复
	 * @param data
	 * @param resourceType
	 */
	public void asyExcueDiscuss(final String probId ,final String data, final String resourceType) {
		// Same request pattern as deletion, against replyProblem.action, adding the reply data and
		// its resource type to the form.
		ScheduledExecutorService multiExcutor = new ScheduledThreadPoolExecutor(1);
		multiExcutor.execute(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				JSONObject result;
				Map<String, String> mapParam = new HashMap<String, String>();
				mapParam.put("usercode", accountUsername);
				mapParam.put("token", token);
				mapParam.put("basetoken", Tools.getBasetoken());
				mapParam.put("probid", probId);
				mapParam.put("data", data);
				mapParam.put("resourcetype", resourceType);
				try {
					String url = Constants.BUSINESS_URL+"replyProblem.action";
					OKGoUtil okGoUtil = new OKGoUtil();
					String str_json = okGoUtil.syncPost(url, mapParam, context);
					if(str_json != null&&str_json.length()!=0){
					result = new JSONObject(str_json);
					if ("true".equals(PreferencesUtils.isNull(result, "ret"))) {
						// The listener receives the id of the post replied to; no reply data from
						// the response is passed on.
						listener.onSuccess(probId);
					} else {
						listener.onFailure("操作失败，请重试！");
					}
					} else {
						listener.onFailure("网络异常，请重试！");
					}
				} catch (Exception e) {
					e.printStackTrace();
					listener.onFailure("网络异常，请重试！");
				}
			}
		});
		multiExcutor.shutdown();
	}
	
	
	/**
	 * 发布朋友圈
	 * @param data
	 * @param resourceType
	 */
	public void asyExcueIssue(final String data, final String resourceType,final String probTitle,final String probContent,final String probType) {
		// Publishing posts to saveProblem.action with title, content, type, data and resource
		// type; no post id is sent, as a new post is being created.
		ScheduledExecutorService multiExcutor = new ScheduledThreadPoolExecutor(1);
		multiExcutor.execute(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				JSONObject result;
				Map<String, String> mapParam = new HashMap<String, String>();
				mapParam.put("usercode", accountUsername);
				mapParam.put("token", token);
				mapParam.put("basetoken", Tools.getBasetoken());
				mapParam.put("data", data);
				mapParam.put("resourcetype", resourceType);
				mapParam.put("probtitle", probTitle);
				mapParam.put("probcontent", probContent);
				mapParam.put("probtype", probType);
				try {
					String url = Constants.BUSINESS_URL+"saveProblem.action";
					OKGoUtil okGoUtil = new OKGoUtil();
					String str_json = okGoUtil.syncPost(url, mapParam, context);
					if(str_json != null&&str_json.length()!=0){
					result = new JSONObject(str_json);
					if ("true".equals(PreferencesUtils.isNull(result, "ret"))) {
						// Success passes a fixed message string; nothing from the response body is
						// handed on.
						listener.onSuccess("发布成功！");
					} else {
						listener.onFailure("发布失败，请重试！");
					}
					} else {
						listener.onFailure("网络异常，请重试！");
					}
				} catch (Exception e) {
					e.printStackTrace();
					listener.onFailure("网络异常，请重试！");
				}
			}
		});
		multiExcutor.shutdown();
	}
	
	/**
	 * 加载朋友圈评论
	 * 
	 * @param flushType
	 */
	public void loadPhotographDiscuss(final String flushType,final String lastId,final String searchAccountUsername,final String probId) {
		// flushType and lastId select which page of replies to fetch, searchAccountUsername and
		// probId narrow it to a person and a post, and the stored account and token go along with
		// them.
		ScheduledExecutorService multiExcutor = new ScheduledThreadPoolExecutor(1);
		multiExcutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					application.getNetInterFace().getPhotographDiscussList(
							flushType, lastId, searchAccountUsername,probId,accountUsername,token,
							new HttpGetNetData.HttpGetInterFace() {

								@Override
								public void onStart() {
									listener.onStart();
								}

								@Override
								public void onResult(String json) {
									JSONObject object;
									try {
										object = new JSONObject(json);
										// Reply rows are parsed like posts but into
										// FriendDiscussModel, with every field kept as a string,
										// so no per-field number fallback is needed.
										if ("true".equals(PreferencesUtils.isNull(object, "ret"))) {
											
											Map<String, Object> paramMap = new HashMap<String, Object>();
											List<FriendDiscussModel> discussList = new ArrayList<FriendDiscussModel>();
											// 最大记录条数
											int maxRecordId = 0;
											try {
												maxRecordId = object.getInt("max_record_id");
											} catch (Exception e) {
											}
											paramMap.put("maxRecordId", maxRecordId);
											// 最小记录条数
											int minRecordId = 0;
											try {
												minRecordId = object.getInt("min_record_id");
											} catch (Exception e) {
											}
											paramMap.put("minRecordId", minRecordId);
											JSONArray jsonObj = object.getJSONArray("lists");
											
											for (int i = 0; i < jsonObj.length(); i++) {
												FriendDiscussModel friendDiscussModel = new FriendDiscussModel();
												friendDiscussModel.setReply_id(PreferencesUtils.isNull(jsonObj.getJSONObject(i), "reply_id"));
												friendDiscussModel.setProb_id(PreferencesUtils.isNull(jsonObj.getJSONObject(i), "prob_id"));
												friendDiscussModel.setUser_account(PreferencesUtils.isNull(jsonObj.getJSONObject(i),"user_account"));
												friendDiscussModel.setUser_name(PreferencesUtils.isNull(jsonObj.getJSONObject(i), "user_name"));
												friendDiscussModel.setReply_content(PreferencesUtils.isNull(jsonObj.getJSONObject(i), "reply_content"));
												friendDiscussModel.setReply_time(PreferencesUtils.isNull(jsonObj.getJSONObject(i), "reply_time"));
												friendDiscussModel.setReply_user_account(PreferencesUtils.isNull(jsonObj.getJSONObject(i), "reply_user_account"));
												friendDiscussModel.setReply_user_name(PreferencesUtils.isNull(jsonObj.getJSONObject(i), "reply_user_name"));
												friendDiscussModel.setReply_reply_id(PreferencesUtils.isNull(jsonObj.getJSONObject(i),"reply_reply_id"));
												friendDiscussModel.setHead_imgurl(PreferencesUtils.isNull(jsonObj.getJSONObject(i),"headphoto"));
												friendDiscussModel.setResourcetype(PreferencesUtils.isNull(jsonObj.getJSONObject(i),"resourcetype"));
												
												// Replies read the key "callbackData" with a capital
												// D, while posts read "callbackdata"; the decoded
												// JSON overwrites reply_content and supplies the
												// video fields and picture URLs, and a row that
												// fails to decode or parse sends the whole response
												// to the catch below.
												String callbackdata = Tool.julongCircleDecoding(PreferencesUtils.isNull(jsonObj.getJSONObject(i),"callbackData"));
												JSONObject forw = new JSONObject(callbackdata);
												
												friendDiscussModel.setReply_content(PreferencesUtils.isNull(forw,"textcontent"));
												friendDiscussModel.setVideocontent(PreferencesUtils.isNull(forw,"videocontent"));
												friendDiscussModel.setVideoimgurl(PreferencesUtils.isNull(forw,"videoimgurl"));
												friendDiscussModel.setVideolong(PreferencesUtils.isNull(forw,"videolong"));
												String imgs = PreferencesUtils.isNull(forw, "imgcontent");
												List<String> list = new ArrayList<>();
												if(!"".equals(imgs)){
													String [] imglist = imgs.split(",");
													for(int j = 0; j<imglist.length;j++){
														list.add(imglist[j]);
													}
												}
												friendDiscussModel.setPicUrlsList(list);
												discussList.add(friendDiscussModel);
											}
											paramMap.put("friendDiscussList",discussList);
											paramMap.put("flushType", flushType);
											listener.onSuccess(paramMap);
										} else {
											// A refused first load, flushType "new" with an empty
											// lastId, is signalled by the string "500"; any other
											// refused load passes the integer 0, so the receiver
											// has to check the payload's type. For example
											// flushType "more" with lastId "42" gives
											// onFailure(0).
											if ("new".equals(flushType)&& "".equals(lastId)) {
												listener.onFailure("500");
											} else {
												listener.onFailure(0);
											}
											// Shows the server's msg when it has one, otherwise a
											// generic retry hint.
											String msg = "".equals(PreferencesUtils.isNull(object, "msg"))?  "数据请求失败，请检查网络或稍候重试。": PreferencesUtils.isNull(object, "msg");
											Toast.makeText(context,msg, Toast.LENGTH_SHORT).show();
										}
									} catch (Exception e) {
										// Exceptions follow the same first-load rule but pass -1
										// instead of 0, which lets the receiver tell a parse or
										// decode error from a refusal on later pages.
										if ("new".equals(flushType)&& "".equals(lastId)) {
											listener.onFailure("500");
										} else {
											listener.onFailure(-1);
										}
										Toast.makeText(context, "数据请求失败，请检查网络或稍候重试。", Toast.LENGTH_SHORT).show();
										e.printStackTrace();
									}
								}
							});
				} catch (Exception e) {
					e.getStackTrace();
				}
			}
		});
		multiExcutor.shutdown();
	}

	
	
	
	
	/**
	 * 朋友圈加载全部
	 * 
	 * @param flushType
	 */
	public void loadPhotographList(final String flushType,final String lastId, final String account_username,final String resouce_type) {
		// Loads the post page chosen by flushType and lastId, filtered by account_username and
		// resouce_type, and parses rows exactly as SearchPhotographList does; only the payload
		// keys differ.
		ScheduledExecutorService multiExcutor = new ScheduledThreadPoolExecutor(1);
		multiExcutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					application.getNetInterFace().getPhotographList(
							flushType, lastId, account_username, resouce_type, accountUsername, token,
							new HttpGetNetData.HttpGetInterFace() {

								@Override
								public void onStart() {
									listener.onStart();
								}

								@Override
								public void onResult(String json) {
									JSONObject object;
									try {
										object = new JSONObject(json);
										if ("true".equals(PreferencesUtils.isNull(object, "ret"))) {
											Map<String, Object> paramMap = new HashMap<String, Object>();
											List<FriendModel> friendsList = new ArrayList<FriendModel>();

											// 最大记录条数
											int maxRecordId = 0;
											try {
												maxRecordId = object.getInt("max_record_id");
											} catch (Exception e) {
											}
											paramMap.put("maxRecordId",maxRecordId);
											// 最小记录条数
											int minRecordId = 0;
											try {
												minRecordId = object.getInt("min_record_id");
											} catch (Exception e) {
											}
											paramMap.put("minRecordId",minRecordId);

											JSONArray jsonObj = object.getJSONArray("lists");
											// Rows are added in array order, so the list keeps the
											// order the server sent.
											for (int i = 0; i < jsonObj.length(); i++) {
												FriendModel friendModel = new FriendModel();
												friendModel.setProb_id(PreferencesUtils.isNull(jsonObj.getJSONObject(i),"prob_id"));
												friendModel.setProb_type(PreferencesUtils.isNull(jsonObj.getJSONObject(i),"prob_type"));
												friendModel.setProb_title(PreferencesUtils.isNull(jsonObj.getJSONObject(i),"prob_title"));
												friendModel.setContent(PreferencesUtils.isNull(jsonObj.getJSONObject(i),"prob_content"));
												friendModel.setCreateTime(PreferencesUtils.isNull(jsonObj.getJSONObject(i),"create_time"));
												friendModel.setCreateUserAccount(PreferencesUtils.isNull(jsonObj.getJSONObject(i),
																"create_user_account"));
												friendModel.setCreateUserName(PreferencesUtils.isNull(jsonObj.getJSONObject(i),
																"create_user_name"));
												friendModel.setUpdateTime(PreferencesUtils.isNull(jsonObj.getJSONObject(i),
																"update_time"));
												friendModel.setUpdateUserAccount(PreferencesUtils.isNull(jsonObj.getJSONObject(i),
																"update_user_account"));
												friendModel.setUpdateUserName(PreferencesUtils.isNull(jsonObj.getJSONObject(i),
																"update_user_name"));
												friendModel.setHeadphotoUrl(PreferencesUtils.isNull(jsonObj.getJSONObject(i),"headphoto"));
												try {
													friendModel.setStatus(Integer.parseInt(PreferencesUtils.isNull(jsonObj.getJSONObject(i),"status")));
												} catch (Exception e) {
													friendModel.setStatus(-1);
												}
												friendModel.setClick_num(PreferencesUtils.isNull(jsonObj.getJSONObject(i),"click_num"));
												try{ 
													friendModel.setReplyCount(Integer.parseInt(PreferencesUtils.isNull(jsonObj.getJSONObject(i), "reply_num")));
												} catch (Exception e) {
													friendModel.setReplyCount(0);
												}
												try {
													friendModel.setResourceType(Integer.parseInt(PreferencesUtils.isNull(jsonObj.getJSONObject(i), "resource_type")));
												} catch (Exception e) {
													friendModel.setResourceType(-1);
												}
												try {
													friendModel.setCreateTimeLong(Long.parseLong(PreferencesUtils.isNull(jsonObj.getJSONObject(i),"create_time_long")));
												} catch (Exception e) {
													friendModel.setCreateTimeLong(0L);
												}
												try {
													friendModel.setUpdateTimeLong(Long
															.parseLong(PreferencesUtils.isNull(jsonObj.getJSONObject(i),"update_time_long")));
												} catch (Exception e) {
													friendModel.setUpdateTimeLong(0L);
												}
												String callbackdata = Tool.julongCircleDecoding(PreferencesUtils.isNull(jsonObj.getJSONObject(i),"callbackdata"));
												JSONObject forw = new JSONObject(callbackdata);
												friendModel.setContent(PreferencesUtils.isNull(forw,"textcontent"));
												friendModel.setVideocontent(PreferencesUtils.isNull(forw,"videocontent"));
												friendModel.setVideoimgurl(PreferencesUtils.isNull(forw,"videoimgurl"));
												friendModel.setVideolong(PreferencesUtils.isNull(forw,"videolong"));
												String imgs = PreferencesUtils.isNull(forw,"imgcontent");
												List<String> list = new ArrayList<>();
												if(!"".equals(imgs)){
													String [] imglist = imgs.split(",");
													for(int j = 0; j<imglist.length;j++){
														list.add(imglist[j]);
													}
												}
												friendModel.setImgcontentList(list);
												friendsList.add(friendModel);
											}
											paramMap.put("friendsList",friendsList);
											// flushType is returned with the page so the receiver
											// can tell which kind of load it answers.
											paramMap.put("flushType", flushType);
											listener.onSuccess(paramMap);
										} else {
											// Failures here always pass a map carrying flushType;
											// a first load, flushType "new" with an empty lastId,
											// also gets firstFailure set to "500". Unlike
											// loadPhotographDiscuss, no toast is shown.
											if ("new".equals(flushType)&& "".equals(lastId)) {
												Map<String, Object> Map = new HashMap<String, Object>();
												Map.put("firstFailure", "500");
												Map.put("flushType", flushType);
												listener.onFailure(Map);
											} else {
												Map<String, Object> Map = new HashMap<String, Object>();
												Map.put("flushType", flushType);
												listener.onFailure(Map);
											}
										}
									} catch (Exception e) {
										// A parse or decode exception builds the same maps as a
										// refusal, so the receiver cannot tell the two apart.
										if ("new".equals(flushType)&& "".equals(lastId)) {
											Map<String, Object> Map = new HashMap<String, Object>();
											Map.put("firstFailure", "500");
											Map.put("flushType", flushType);
											listener.onFailure(Map);
										} else {
											Map<String, Object> Map = new HashMap<String, Object>();
											Map.put("flushType", flushType);
											listener.onFailure(Map);
										}
									}
								}
							});
				} catch (Exception e) {
					e.getStackTrace();
				}
			}
		});
		multiExcutor.shutdown();
	}
	

}
