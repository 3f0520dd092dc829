/*
 * Wraps the server calls behind the safety-training plan (预案) screens: plan lists, plan status and
 * run control, task lists and task saves, run history and counts, receipts, and live video
 * channels. Each request method calls onStart on the shared AsyEvent, builds RequestParams, and
 * posts them through OKGoHelp.xutils2OKGoPost. The params are either flat form fields or a single
 * "data" field holding a JSON envelope with command, timeStamp, token, basetoken and data, sent to
 * HttpIServiceMgr. An IParse callback turns the JSON reply into model objects, using the private
 * fill and parse helpers, and reports through onSuccess or onFailure. userName and orgId are read
 * once in the constructor. serverType is set by setType and chooses the base URL for several
 * requests, so it must be set before the call it should affect.
 */
package com.campus.safetrain;

import android.content.Context;
import android.text.TextUtils;

import com.campus.conmon.Constants;
import com.campus.conmon.SafeTarinSatus;
import com.campus.conmon.SafeTrainStruct;
import com.campus.conmon.SafeTrainTaskStruct;
import com.campus.conmon.Utils;
import com.campus.http.NetParamHelp;
import com.campus.http.okgo.IParse;
import com.campus.http.okgo.OKGoHelp;
import com.campus.safetrain.model.LiveChannel;
import com.lidroid.xutils.http.RequestParams;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预案操作类
 */
public class SafeTrainOperator {
	/**
	 * Used for every SharedPreferences read, including the per-call TOKEN, USER_CODE, USERNAME and
	 * device_udp_ip lookups, and handed to OKGoHelp with each post.
	 */
	private Context context;
	/**
	 * Snapshot of the "account_username" preference taken at construction; sent as userCode or
	 * usercode by the history, status, task, live and receipt requests, so a later login change is
	 * not seen by an existing instance.
	 */
	private String userName = "";
	private String token = ""; // http会话id
	/**
	 * Snapshot of the "ORGID" preference sent as yaOrgCode by history, control and both save
	 * requests; getSafeTrainList reads ORGID again instead of using this copy.
	 */
	private String orgId = ""; // 学校id
	/**
	 * Read by the list, task, control, save-task and system-time requests to choose between the
	 * business URL and the local device address.
	 */
	private int serverType = 0; // 0:云端模式 1:本地模式

	/**
	 * May be null, since the one-argument constructor passes null; every onStart, onSuccess and
	 * onFailure call in this class is guarded by a null check, so requests still go out without
	 * callbacks.
	 */
	private AsyEvent listener;

	/**
	 * Delegates with a null listener, so results from this instance are parsed but never reported
	 * anywhere.
	 */
	public SafeTrainOperator(Context context) {
		this(context, null);
		this.context = context;
	}

	/**
	 * Reads the account name, token and org id from preferences once here; request methods still
	 * read TOKEN again when they build each request.
	 */
	public SafeTrainOperator(Context context, AsyEvent listener) {
		this.context = context;
		this.listener = listener;

		this.userName = PreferencesUtils
				.getSharePreStr(this.context, "account_username");
		this.token = PreferencesUtils.getSharePreStr(this.context, "TOKEN");
		this.orgId = PreferencesUtils.getSharePreStr(this.context, "ORGID");
	}

	/**
	 * Copies only the five per-channel fields; group data, ip and port stay unset, so startLive
	 * sets yaCode and yaExeCode itself and the other fields keep whatever LiveChannel starts with.
	 */
	private void fillChannel(LiveChannel channel, JSONObject jobj) {
		channel.setChannelid(PreferencesUtils.isNull(jobj, "channelid"));
		channel.setName(PreferencesUtils.isNull(jobj, "name"));
		channel.setResolution(PreferencesUtils.isNull(jobj, "resolution"));
		channel.setHaibao(PreferencesUtils.isNull(jobj, "haibao"));
		channel.setRtmppath(PreferencesUtils.isNull(jobj, "rtmppath"));
	}

	/**
	 * Flattens groups of channels into one list where each LiveChannel repeats its group's id,
	 * name, type, mac, yaCode and yaExeCode, and channels of "iphone" groups are moved to the
	 * front. Existing entries of ls are kept, which is why getLiveChannels clears the list first.
	 */
	private void parseLiveChannels(ArrayList<LiveChannel> ls, JSONArray lives)
			throws JSONException {
		// Holds "iphone" channels apart so they can be inserted ahead of all others in one step
		// after the loop, keeping their own relative order.
		ArrayList<LiveChannel> tmp = new ArrayList<LiveChannel>();
		for (int i = 0; i < lives.length(); i++) {
			JSONObject group = lives.getJSONObject(i);
			String liveGroupId = PreferencesUtils.isNull(group, "liveGroupId");
			String liveGroupName = PreferencesUtils.isNull(group,
					"liveGroupName");
			String liveType = PreferencesUtils.isNull(group, "liveType");
			String mac = PreferencesUtils.isNull(group, "mac");
			String yaCode = PreferencesUtils.isNull(group, "yaCode");
			String yaExeCode = PreferencesUtils.isNull(group, "yaExeCode");

			// getJSONArray throws if a group lacks "videoChanels", which aborts the whole parse;
			// the caller's catch then reports onFailure(null) with ls possibly holding the
			// channels added so far.
			JSONArray channels = group.getJSONArray("videoChanels");
			for (int j = 0; j < channels.length(); j++) {
				JSONObject jobj = channels.getJSONObject(j);
				LiveChannel item = new LiveChannel();

				item.setLiveGroupId(liveGroupId);
				item.setLiveGroupName(liveGroupName);
				item.setLiveType(liveType);
				item.setMac(mac);
				item.setYaCode(yaCode);
				item.setYaExeCode(yaExeCode);
				item.setChannelid(PreferencesUtils.isNull(jobj, "channelid"));
				item.setName(PreferencesUtils.isNull(jobj, "name"));
				item.setHaibao(PreferencesUtils.isNull(jobj, "haibao"));
				item.setResolution(PreferencesUtils.isNull(jobj, "resolution"));
				item.setRtmppath(PreferencesUtils.isNull(jobj, "rtmppath"));
				item.setIp(PreferencesUtils.isNull(jobj, "ip"));
				item.setPort(PreferencesUtils.isNull(jobj, "port"));

				// Example: groups A (other type: ch1, ch2) then B ("iphone": ch3) into an empty
				// list gives ch1, ch2 here and ch3 in tmp, and the final list is ch3, ch1, ch2.
				if ("iphone".equals(liveType)) {
					tmp.add(item);
				} else {
					ls.add(item);
				}
			}
		}

		if (tmp.size() > 0) {
			ls.addAll(0, tmp);
		}
	}

	/**
	 * Appends one SafeTrainStruct per array element without clearing ls, renaming yaUserType to
	 * myRole, yaTypePic to typePicUrl and yaGroupId to clusterId; a non-object element throws
	 * JSONException to the caller.
	 */
	private void parseSafeTrains(JSONArray data, ArrayList<SafeTrainStruct> ls)
			throws JSONException {
		for (int i = 0; i < data.length(); i++) {
			JSONObject obj = data.getJSONObject(i);
			SafeTrainStruct item = new SafeTrainStruct();

			item.setYaCode(Utils.isNull(obj, "yaCode"));
			item.setYaCreateTime(Utils.isNull(obj, "yaCreateTime"));
			item.setYaLeverCodeName(Utils.isNull(obj, "yaLeverCodeName"));
			item.setYaMuDi(Utils.isNull(obj, "yaMuDi"));
			item.setYaOrgCode(Utils.isNull(obj, "yaOrgCode"));
			item.setYaRunType(Utils.isNull(obj, "yaRunType"));
			item.setYaTitle(Utils.isNull(obj, "yaTitle"));
			item.setYaTypeCodeName(Utils.isNull(obj, "yaTypeCodeName"));
			item.setMyRole(Utils.isNull(obj, "yaUserType"));
			item.setTypePicUrl(Utils.isNull(obj, "yaTypePic"));
			item.setClusterId(Utils.isNull(obj, "yaGroupId"));
			ls.add(item);
		}
	}

	/**
	 * Maps one run record (yazx* keys) onto a plan struct: the runner's name becomes executor, the
	 * run title replaces yaTitle, and the begin and end dates are read as longs rather than
	 * strings.
	 */
	private void fillSafeTrain(JSONObject jobj, SafeTrainStruct train) {
		train.setYaCode(Utils.isNull(jobj, "yaCode"));
		train.setExecutor(Utils.isNull(jobj, "yazxUserName"));
		train.setYaTitle(Utils.isNull(jobj, "yazxTitle"));
		train.setExecuteBGdate(PreferencesUtils.isLong(jobj, "yazxBDate")); // long
		train.setExecuteEDdate(PreferencesUtils.isLong(jobj, "yazxEDate")); // long
		train.setYazxCode(Utils.isNull(jobj, "yazxCode"));
		train.setYazxPingJiaDesc(Utils.isNull(jobj, "yazxPingJiaDesc"));
		train.setYazxPingJiaCode(Utils.isNull(jobj, "yazxPingJiaCode"));
		train.setYazxDesc(Utils.isNull(jobj, "yazxDesc"));
		train.setYazxmxUrl(Utils.isNull(jobj, "yazxmxUrl"));
	}

	/**
	 * Maps one task record; yagcTime, yagcNumber, yagcReceiptType, yagcMine and yaGcReceiptStatus
	 * are read as ints through Utils.getInt, and the rest as strings through Utils.isNull.
	 */
	private void fillTaskStruct(JSONObject obj, SafeTrainTaskStruct task) {
		task.setYagcCode(Utils.isNull(obj, "yagcCode"));
		task.setYaCode(Utils.isNull(obj, "yaCode"));
		task.setYagcTitle(Utils.isNull(obj, "yagcTitle"));
		task.setYagcType(Utils.isNull(obj, "yagcType"));
		task.setYagcTime(Utils.getInt(obj, "yagcTime"));
		task.setYagcFlag(Utils.isNull(obj, "yagcFlag"));
		task.setYagcNumber(Utils.getInt(obj, "yagcNumber"));
		task.setYagcReceiptType(Utils.getInt(obj, "yagcReceiptType"));
		task.setYagcRmsType(Utils.isNull(obj, "yagcRmsType"));
		task.setYaExeCode(Utils.isNull(obj, "yaExeCode"));

		task.setYagcReceiptCount(Utils.isNull(obj, "yagcReceiptCount"));
		task.setYagcReceiptUrl(Utils.isNull(obj, "yagcReceiptUrl"));
		// The server's yagcMine value is what fills the struct's type field.
		task.setType(Utils.getInt(obj, "yagcMine"));
		task.setYaGcReceiptStatus(Utils.getInt(obj, "yaGcReceiptStatus"));
		task.setYaGcReceiptContent(Utils.isNull(obj, "yaGcReceiptContent"));
		task.setYagcDesc(Utils.isNull(obj, "yagcDesc"));
	}

	/**
	 * 根据type判断是否激活了
	 * 
	 * @param type
	 * @param msg
	 * @return
	 */
	private boolean matchesFlag(String type, String msg) {
		boolean flag;
		// Requested flag "2" matches only a returned "2"; any other requested flag matches only a
		// returned "1". Example: asking for "0" while the server answers "1" counts as a match,
		// but asking for "2" and getting "1" does not.
		if ("2".equals(type)) {
			flag = type.equals(msg);
		} else {
			flag = "1".equals(msg);
		}
		return flag;
	}

	/**
	 * 获取执行历史
	 * 
	 * @param yacode
	 * @param start
	 * @param limit
	 * @param data
	 */
	public void getExecuteHistory(String yacode, int start, int limit,
			final ArrayList<SafeTrainStruct> data) {
		// Rows from the reply are appended to the caller's list, not replacing it, so paged calls
		// accumulate: start 0/limit 10 then start 10/limit 10 can leave up to 20 entries in data.
		if (listener != null) {
			listener.onStart();
		}
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("yaCode", yacode);
		rp.addBodyParameter("start", start + "");
		rp.addBodyParameter("limit", limit + "");
		rp.addBodyParameter("userCode", userName);
		rp.addBodyParameter("yaOrgCode", orgId);
		rp.addBodyParameter("token", PreferencesUtils.getSharePreStr(context,
				"TOKEN"));
		rp.addBodyParameter("basetoken", Tools.getBasetoken());

		// Plain form post to the business URL; this endpoint ignores serverType and always uses
		// Constants.BUSINESS_URL.
		new OKGoHelp().xutils2OKGoPost(Constants.BUSINESS_URL
				+ "yuan/interface/zhixingListJSON.action", rp, context,
				listener, new IParse() {

					@Override
					public void parse(String tag) {
						try {
							JSONObject obj = new JSONObject(tag);
							// getString throws when "ret" is missing, which lands in the catch
							// below as onFailure(null) rather than the server message path.
							String res = obj.getString("ret");

							if ("true".equals(res)) {
								JSONArray dataArr = obj.getJSONArray("data");

								for (int i = 0; i < dataArr.length(); i++) {
									JSONObject temp = dataArr.getJSONObject(i);
									SafeTrainStruct train = new SafeTrainStruct();

									fillSafeTrain(temp, train);

									data.add(train);
								}
								if (listener != null) {
									// The same list object the caller passed in is returned, now
									// holding the appended runs.
									listener.onSuccess(data);
								}
							} else {
								if (listener != null) {
									String msg = PreferencesUtils.isNull(obj,
											"msg");
									listener.onFailure(msg);
								}
							}
						} catch (Exception e) {
							// Any JSON error, including a malformed row midway, reports
							// onFailure(null); rows parsed before the error stay in data.
							if (listener != null) {
								listener.onFailure(null);
							}
						}
					}
				});
	}

	/**
	 * 获取直播通道
	 * 
	 * @param data
	 * @param yaCode
	 * @param yaExeCode
	 */
	public void getLiveChannels(final ArrayList<LiveChannel> data,
			String yaCode, String yaExeCode) {
		// Fills the caller's list in place and reports the raw reply text on success, not the
		// list, so callers read the channels from their own list.
		if (listener != null) {
			listener.onStart();
		}
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("token", PreferencesUtils.getSharePreStr(context,
				"TOKEN"));
		rp.addBodyParameter("basetoken", Tools.getBasetoken());
		rp.addBodyParameter("usercode", userName);
		rp.addBodyParameter("yaCode", yaCode);
		rp.addBodyParameter("yaExeCode", yaExeCode);

		new OKGoHelp().xutils2OKGoPost(Constants.BUSINESS_URL
				+ "yuan/interface/yuanLiveChannel.action", rp, context,
				listener, new IParse() {

					@Override
					public void parse(String tag) {
						try {
							JSONObject obj = new JSONObject(tag);
							String res = PreferencesUtils.isNull(obj, "ret");

							if ("true".equals(res)) {
								// Cleared only once the server says "true", so a failed request
								// leaves the previous channels visible.
								data.clear();

								JSONArray lives = obj.getJSONArray("data");
								parseLiveChannels(data, lives);
								if (listener != null) {
									listener.onSuccess(tag);
								}
							} else {
								if (listener != null) {
									String msg = PreferencesUtils.isNull(obj,
											"msg");
									listener.onFailure(msg);
								}
							}
						} catch (Exception e) {
							if (listener != null) {
								listener.onFailure(null);
							}
						}
					}
				});
	}

	/**
	 * Asks HttpIServiceMgr (command yuanFlagJson) for the current state of one plan and reports a
	 * SafeTarinSatus on success; always posts to the business URL regardless of serverType.
	 */
	public void getSafeStauts(String yaCode) {
		if (listener != null) {
			listener.onStart();
		}

		try {
			JSONObject jobj = new JSONObject();
			jobj.put("yaCode", yaCode);
			jobj.put("userCode", userName);

			// Envelope layout shared by every HttpIServiceMgr command here: command name, an empty
			// timeStamp, the two tokens, and the command's own fields under "data", all serialized
			// into one form field.
			JSONObject requestJS = new JSONObject();
			requestJS.put("command", "yuanFlagJson");
			requestJS.put("timeStamp", "");
			requestJS.put("token",
					PreferencesUtils.getSharePreStr(context, "TOKEN"));
			requestJS.put("basetoken", Tools.getBasetoken());
			requestJS.put("data", jobj);

			RequestParams rp = new RequestParams();
			rp.addBodyParameter("data", requestJS.toString());
			NetParamHelp.commonAdd(rp);

			new OKGoHelp().xutils2OKGoPost(Constants.BUSINESS_URL
					+ "HttpIServiceMgr", rp,
					context, listener, new IParse() {

						@Override
						public void parse(String tag) {
							try {
								JSONObject obj = new JSONObject(tag);
								// The reply nests the status object under data.solutionTaskList; a
								// missing level throws and is reported with the fixed
								// status-failure message.
								JSONObject dobj = obj.getJSONObject("data");
								JSONObject tobj = dobj
										.getJSONObject("solutionTaskList");

								SafeTarinSatus status = new SafeTarinSatus();

								// bol and the caller's role are read before the branch, but the
								// rest of the status is filled only when bol is true.
								status.setBol(Utils.getBoolean(tobj, "bol"));
								status.setRole(Utils.isNull(tobj, "yaUserType"));

								if (status.getBol()) { // 预案存在
									status.setUserCode(Utils.isNull(tobj,
											"userCode"));
									status.setUserFlag(Utils.getBoolean(tobj,
											"userFlag"));
									status.setYaCode(Utils
											.isNull(tobj, "yaCode"));
									status.setYaExeCode(Utils.isNull(tobj,
											"yaExeCode"));
									status.setYaFlag(Utils
											.isNull(tobj, "yaFlag"));
									status.setMsg(Utils.isNull(obj, "msg"));
									status.setGroupId(Utils.isNull(tobj,
											"yaGroupId"));

									// With no run code the plan has no active run, so both
									// timestamps are forced to 0 instead of being read. Example:
									// yaExeCode "" gives yaExeBdate 0 and yaSystemDate 0.
									if ("".equals(status.getYaExeCode())) {
										status.setYaExeBdate(0);
										status.setYaSystemDate(0);
									} else {
										status.setYaExeBdate(PreferencesUtils
												.isLong(tobj, "yaExeBdate"));
										status.setYaSystemDate(PreferencesUtils
												.isLong(tobj, "yaSystemDate"));
									}

									if (listener != null) {
										listener.onSuccess(status);
									}
								} else {
									// A plan that does not exist (bol false) gets the same fixed
									// message as a parse error, so callers cannot tell the two
									// apart.
									if (listener != null) {
										listener.onFailure("预案状态获取失败");
									}
								}
							} catch (Exception e) {
								if (listener != null) {
									listener.onFailure("预案状态获取失败");
								}
							}
						}
					});
		} catch (Exception e) {
			// Reached only if building the request JSON throws; the request is not sent and the
			// failure carries no message.
			e.printStackTrace();
			if (listener != null) {
				listener.onFailure(null);
			}
		}
	}

	/**
	 * 获取安全培训列表
	 */
	public void getSafeTrainList() {
		// Asks HttpIServiceMgr (command yuanJson) for the plans visible to this user in the org
		// and reports a fresh list; unlike the flat-form requests, the user here comes from the
		// USER_CODE preference, not the account name snapshot.
		if (listener != null) {
			listener.onStart();
		}

		try {
			JSONObject requData = new JSONObject();
			requData.put("yaOrgCode",
					PreferencesUtils.getSharePreStr(context, "ORGID"));
			requData.put("userCode",
					PreferencesUtils.getSharePreStr(context, "USER_CODE"));

			JSONObject requestJS = new JSONObject();
			requestJS.put("command", "yuanJson");
			requestJS.put("timeStamp", "");
			requestJS.put("token",
					PreferencesUtils.getSharePreStr(context, "TOKEN"));
			requestJS.put("basetoken", Tools.getBasetoken());
			requestJS.put("data", requData);

			RequestParams rp = new RequestParams();
			rp.addBodyParameter("data", requestJS.toString());
			NetParamHelp.commonAdd(rp);

			// Local mode swaps the business URL for the address stored under device_udp_ip with
			// port 23021, and the same path suffix is appended afterwards.
			String url;
			if (serverType == 0) { // cloud
				url = Constants.BUSINESS_URL;
			} else {
				// local
				url = PreferencesUtils.getSharePreHttpStr(context,
						"device_udp_ip")
						+ ":23021/";
			}

			new OKGoHelp().xutils2OKGoPost(url + "HttpIServiceMgr", rp,
					context, listener, new IParse() {

						@Override
						public void parse(String tag) {
							try {
								JSONObject obj = new JSONObject(tag);
								JSONObject dobj = obj.getJSONObject("data");
								// No "ret" check is made for this command; success is decided only
								// by whether data.solutionTaskList parses as an array.
								JSONArray data = dobj
										.getJSONArray("solutionTaskList");
								// A new list per call, so repeated loads never mix with earlier
								// results.
								ArrayList<SafeTrainStruct> ls = new ArrayList<SafeTrainStruct>();

								parseSafeTrains(data, ls);

								if (listener != null) {
									listener.onSuccess(ls);
								}
							} catch (Exception e) {
								if (listener != null) {
									listener.onFailure(null);
								}
							}
						}
					});
		} catch (Exception e) { // JSONException
			if (listener != null) {
				listener.onFailure(null);
			}
		}
	}

	/**
	 * Fetches the server time from the cloud or local base URL chosen by serverType.
	 */
	public void getSysTme() {
		if (listener != null) {
			listener.onStart();
		}

		String url;
		if (serverType == 0) { // cloud
			url = Constants.BUSINESS_URL;
		} else { // local
			url = PreferencesUtils
					.getSharePreHttpStr(context, "device_udp_ip")
					+ ":23021/";
		}

		RequestParams rp = new RequestParams();
		rp.addBodyParameter("token",
				PreferencesUtils.getSharePreStr(context, "TOKEN"));
		rp.addBodyParameter("basetoken", Tools.getBasetoken());

		new OKGoHelp().xutils2OKGoPost(url
				+ "getSystime.action", rp, context, listener, new IParse() {

			@Override
			public void parse(String tag) {
				// The body is handed on unparsed; callers receive the raw response string, and
				// onFailure is never raised from this parser.
				if (listener != null) {
					listener.onSuccess(tag);
				}
			}
		});
	}

	/**
	 * 根据预案ID获取训练数量
	 * 
	 * @param data
	 */
	public void getTrainCount(final SafeTrainStruct data) {
		// Reads yaCode from the given struct and writes the year and month run counts, last run
		// time, last rating and purpose back into that same object, which is then passed to
		// onSuccess.
		if (listener != null) {
			listener.onStart();
		}
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("yaCode", data.getYaCode());
		rp.addBodyParameter("token", PreferencesUtils.getSharePreStr(context,
				"TOKEN"));
		rp.addBodyParameter("basetoken", Tools.getBasetoken());

		new OKGoHelp().xutils2OKGoPost(Constants.BUSINESS_URL
				+ "yuan/interface/zhixingTjJSON.action", rp, context, listener,
				new IParse() {

					@Override
					public void parse(String tag) {
						try {
							JSONObject obj = new JSONObject(tag);
							String res = obj.getString("ret");

							if ("true".equals(res)) {
								JSONObject dataObj = obj.getJSONObject("data");

								// Counts are read as ints and the rest as strings, overwriting any
								// earlier values in the struct, including yaMuDi from the plan
								// list.
								data.setYazxYearCount(Utils.getInt(dataObj,
										"year_count"));
								data.setYazxMonthCount(Utils.getInt(dataObj,
										"month_count"));
								data.setLastzxTime(Utils.isNull(dataObj,
										"last_zx_time"));
								data.setLastPingJia(Utils.isNull(dataObj,
										"last_pingjia"));
								data.setYaMuDi(Utils.isNull(dataObj, "ya_mudi"));

								if (listener != null) {
									listener.onSuccess(data);
								}
							} else {
								if (listener != null) {
									String msg = PreferencesUtils.isNull(obj,
											"msg");
									listener.onFailure(msg);
								}
							}
						} catch (Exception e) {
							if (listener != null) {
								listener.onFailure(null);
							}
						}
					}
				});
	}

	/**
	 * 获取任务
	 * 
	 * @param yacode
	 * @param yaexecode
	 * @param data
	 */
	public void getTrainTask(String yacode, String yaexecode,
			final ArrayList<SafeTrainTaskStruct> data) {
		// Loads the task steps of one plan run into the caller's list; the base URL follows
		// serverType like the list and control requests.
		if (listener != null) {
			listener.onStart();
		}
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("yaCode", yacode);
		rp.addBodyParameter("yaExeCode", yaexecode);
		rp.addBodyParameter("userCode", userName);
		rp.addBodyParameter("token", PreferencesUtils.getSharePreStr(context,
				"TOKEN"));
		rp.addBodyParameter("basetoken", Tools.getBasetoken());

		String url;
		if (serverType == 0) { // cloud
			url = Constants.BUSINESS_URL;
		} else { // local
			url = PreferencesUtils
					.getSharePreHttpStr(context, "device_udp_ip")
					+ ":23021/";
		}

		new OKGoHelp().xutils2OKGoPost(url
				+ "yuan/interface/renwuListJSON.action", rp, context, listener,
				new IParse() {

					@Override
					public void parse(String tag) {
						try {
							JSONObject obj = new JSONObject(tag);
							String res = obj.getString("ret");

							if ("true".equals(res)) {
								JSONArray dataArr = obj.getJSONArray("data");
								// Cleared only after a "true" reply, so a failure keeps the
								// previous tasks; on success the list holds exactly the tasks in
								// this reply.
								data.clear();

								for (int i = 0; i < dataArr.length(); i++) {
									JSONObject tobj = dataArr.getJSONObject(i);
									SafeTrainTaskStruct task = new SafeTrainTaskStruct();

									fillTaskStruct(tobj, task);

									data.add(task);
								}
								if (listener != null) {
									listener.onSuccess(data);
								}
							} else {
								if (listener != null) {
									String msg = PreferencesUtils.isNull(obj,
											"msg");
									listener.onFailure(msg);
								}
							}
						} catch (Exception e) {
							if (listener != null) {
								listener.onFailure(null);
							}
						}
					}
				});
	}

	/**
	 * 检测直播通道是否活动状态
	 * 
	 * @param yaCode
	 * @param yaExeCode
	 * @param channelid
	 */
	public void isLiving(String yaCode, String yaExeCode, String channelid) {
		// Reports a Boolean on success: true only when the channel is live. A "not live" answer
		// can arrive as either a successful or an unsuccessful reply, and both end in
		// onSuccess(false).
		if (listener != null) {
			listener.onStart();
		}
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("token",
				PreferencesUtils.getSharePreStr(context, "TOKEN"));
		rp.addBodyParameter("basetoken", Tools.getBasetoken());
		rp.addBodyParameter("usercode", userName);
		rp.addBodyParameter("yaCode", yaCode);
		rp.addBodyParameter("yaExeCode", yaExeCode);
		rp.addBodyParameter("channelid", channelid);

		new OKGoHelp().xutils2OKGoPost(Constants.BUSINESS_URL
				+ "yuan/interface/yuanLiveChannelFlag.action", rp, context,
				listener, new IParse() {

					@Override
					public void parse(String tag) {
						try {
							JSONObject obj = new JSONObject(tag);
							String res = PreferencesUtils.isNull(obj, "ret");
							boolean flag;

							if ("true".equals(res)) {
								// With ret "true", retType 1 means live and any other value means
								// not live; Example: retType 2 gives false.
								int type = PreferencesUtils.isInt(obj, "retType");
								flag = (type == 1);

								if (listener != null) {
									listener.onSuccess(flag);
								}
							} else {
								String stype = PreferencesUtils.isNull(obj,
										"retType");
								// A failed reply whose retType is "0" still counts as a valid "not
								// live" answer; any other retType passes the server message to
								// onFailure.
								if ("0".equals(stype)) {
									if (listener != null) {
										listener.onSuccess(false);
									}
								} else {
									if (listener != null) {
										String msg = PreferencesUtils.isNull(
												obj, "msg");
										listener.onFailure(msg);
									}
								}
							}
						} catch (Exception e) {
							if (listener != null) {
								listener.onFailure(null);
							}
						}
					}
				});
	}

	/**
	 * 预案控制
	 * 
	 * @param yaCode
	 * @param yaExeCode
	 * @param flag
	 */
	public void safeTarinContrl(String yaCode, String yaExeCode,
			final String flag) {
		// Sends command yuanRunJson to change a plan's run state to flag and reports the new
		// status only if the returned yaFlag agrees with what was asked for, checked through
		// matchesFlag.
		if (listener != null) {
			listener.onStart();
		}

		try {
			JSONObject requestJS = new JSONObject();
			requestJS.put("command", "yuanRunJson");
			requestJS.put("timeStamp", "");

			JSONObject data = new JSONObject();
			data.put("yaCode", yaCode);
			data.put("yaExeCode", yaExeCode);
			data.put("yaFlag", flag);
			// The display name comes from the USERNAME preference and is URL-encoded once with the
			// single-argument URLEncoder.encode, which uses the platform's default charset.
			data.put("userName", URLEncoder.encode(PreferencesUtils
					.getSharePreStr(context, "USERNAME")));
			data.put("userCode",
					PreferencesUtils.getSharePreStr(context, "USER_CODE"));
			data.put("yaOrgCode", orgId);

			requestJS.put("token",
					PreferencesUtils.getSharePreStr(context, "TOKEN"));
			requestJS.put("basetoken", Tools.getBasetoken());
			requestJS.put("data", data);
			RequestParams rp = new RequestParams();
			rp.addBodyParameter("data", requestJS.toString());
			NetParamHelp.commonAdd(rp);

			String url;
			if (serverType == 0) { // cloud
				url = Constants.BUSINESS_URL;
			} else { // local
				url = PreferencesUtils.getSharePreHttpStr(context,
						"device_udp_ip")
						+ ":23021/";
			}

			new OKGoHelp().xutils2OKGoPost(url + "HttpIServiceMgr", rp,
					context, listener, new IParse() {

						@Override
						public void parse(String tag) {
							try {
								JSONObject obj = new JSONObject(tag);
								JSONObject dobj = obj.getJSONObject("data");
								// resultInfo is read before anything else, so a reply without it
								// fails the parse and reports the fixed control-failure message.
								String resultInfo = dobj
										.getString("resultInfo");

								JSONObject tobj = dobj
										.getJSONObject("solutionTaskList");
								SafeTarinSatus status = new SafeTarinSatus();

								status.setBol(Utils.getBoolean(tobj, "bol"));

								if (status.getBol()) { // 预案存在
									status.setYaCode(Utils
											.isNull(tobj, "yaCode"));
									status.setYaExeCode(Utils.isNull(tobj,
											"yaExeCode"));
									status.setYaFlag(Utils
											.isNull(tobj, "yaFlag"));
									status.setMsg(Utils.isNull(obj, "msg"));

									// Same timestamp rule as getSafeStauts: an empty run code
									// zeroes both dates.
									if ("".equals(status.getYaExeCode())) {
										status.setYaExeBdate(0);
										status.setYaSystemDate(0);
									} else {
										status.setYaExeBdate(PreferencesUtils
												.isLong(tobj, "yaExeBdate"));
										status.setYaSystemDate(PreferencesUtils
												.isLong(tobj, "yaSystemDate"));
									}

									// Success needs both a listener and a matching flag; Example:
									// flag "2" with returned yaFlag "1" does not match, so the
									// server's resultInfo goes to onFailure even though bol was
									// true.
									if (listener != null
											&& matchesFlag(flag,
													status.getYaFlag())) {
										listener.onSuccess(status);
									} else {
										if (listener != null) {
											listener.onFailure(resultInfo);
										}
									}
								} else {
									// Plan not found: the server's resultInfo is passed on as the
									// failure text.
									if (listener != null) {
										listener.onFailure(resultInfo);
									}
								}
							} catch (Exception e) {
								if (listener != null) {
									listener.onFailure("预案控制失败");
								}
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onFailure(null);
			}
		}
	}

	/**
	 * 保存自己执行的任务
	 * 
	 * @param data
	 * @param status
	 */
	public void saveMyTask(final SafeTrainTaskStruct data, String status) {
		// Saves the current user's step state through command saveUserGuoChengJson, keyed only by
		// yazxmxCode and org, then overwrites the given struct with the saved record.
		if (listener != null) {
			listener.onStart();
		}

		try {
			JSONObject requData = new JSONObject();
			JSONObject requestJS = new JSONObject();

			// status is sent as-is as yazxmxType; the server's copy comes back in yagcFlag.
			requData.put("yazxmxType", status);
			requData.put("yazxmxCode", data.getYazxmxCode());
			requData.put("yaOrgCode", orgId);

			requestJS.put("command", "saveUserGuoChengJson");
			requestJS.put("timeStamp", "");
			requestJS.put("data", requData);
			requestJS.put("token",
					PreferencesUtils.getSharePreStr(context, "TOKEN"));
			requestJS.put("basetoken", Tools.getBasetoken());

			RequestParams rp = new RequestParams();
			rp.addBodyParameter("data", requestJS.toString());
			NetParamHelp.commonAdd(rp);

			new OKGoHelp().xutils2OKGoPost(Constants.BUSINESS_URL
					+ "HttpIServiceMgr", rp, context, listener, new IParse() {

				@Override
				public void parse(String tag) {
					try {
						JSONObject obj = new JSONObject(tag);
						JSONObject dobj = obj.getJSONObject("data");

						// getString makes both resultInfo and resultFlag required; if either is
						// absent the catch reports onFailure(null).
						String resultInfo = dobj.getString("resultInfo");
						String resultFlag = dobj.getString("resultFlag");

						JSONObject tobj = dobj
								.getJSONObject("solutionTaskList");

						// The reply uses yazxmx* names, which are mapped onto the struct's yagc*
						// fields; Example: yazxmxDesc lands in yagcDesc and yazxmxType in
						// yagcFlag.
						data.setYaCode(Utils.isNull(tobj, "yaCode"));
						data.setYagcCode(Utils.isNull(tobj, "yagcCode"));
						data.setYagcDesc(Utils.isNull(tobj, "yazxmxDesc"));
						data.setYagcFlag(Utils.isNull(tobj, "yazxmxType"));
						// The begin date is read as an int through Utils.getInt into yagcTime,
						// while the end date below is kept as a string.
						data.setYagcTime(Utils.getInt(tobj, "yazxmxBDate"));
						data.setYagcTitle(Utils.isNull(tobj, "yazxmxTitle"));
						data.setYagcType(Utils.isNull(tobj, "yagcType"));
						data.setYazxmxCode(Utils.isNull(tobj, "yazxmxCode"));
						data.setYazxmxUserCode(Utils.isNull(tobj,
								"yazxmxUserCode"));
						data.setYazxmxUserName(Utils.isNull(tobj,
								"yazxmxUserName"));
						data.setYazxmxEDate(Utils.isNull(tobj, "yazxmxEDate")); // String

						if (listener != null) {
							listener.onSuccess(data);
						}
					} catch (Exception e) {
						if (listener != null) {
							listener.onFailure(null);
						}
					}
				}
			});
		} catch (Exception e) { // JSONException
			e.printStackTrace();
		}
	}

	/**
	 * 保存安全培训任务
	 * 
	 * @param data
	 * @param status
	 */
	public void saveSafeTask(final SafeTrainTaskStruct data, String status) {
		// Saves one step of a plan run through command saveGuoChengJson, keyed by plan code, run
		// code and step code, with the user code and URL-encoded user name taken from preferences.
		if (listener != null) {
			listener.onStart();
		}

		try {
			JSONObject requData = new JSONObject();
			JSONObject requestJS = new JSONObject();

			requData.put("yaCode", data.getYaCode());
			// The struct's yaExeCode is what the server receives as yazxCode.
			requData.put("yazxCode", data.getYaExeCode());
			requData.put("yagcCode", data.getYagcCode());
			requData.put("yazxmxType", status);
			requData.put("yazxmxUserCode",
					PreferencesUtils.getSharePreStr(context, "USER_CODE"));
			requData.put("yazxmxUserName", URLEncoder.encode(PreferencesUtils
					.getSharePreStr(context, "USERNAME")));
			requData.put("yaOrgCode", orgId);

			requestJS.put("command", "saveGuoChengJson");
			requestJS.put("timeStamp", "");
			requestJS.put("token",
					PreferencesUtils.getSharePreStr(context, "TOKEN"));
			requestJS.put("basetoken", Tools.getBasetoken());
			requestJS.put("data", requData);

			RequestParams rp = new RequestParams();
			rp.addBodyParameter("data", requestJS.toString());
			NetParamHelp.commonAdd(rp);

			String url;
			if (serverType == 0) { // cloud
				url = Constants.BUSINESS_URL;
			} else { // local
				url = PreferencesUtils.getSharePreHttpStr(context,
						"device_udp_ip")
						+ ":23021/";
			}

			new OKGoHelp().xutils2OKGoPost(url + "HttpIServiceMgr", rp,
					context, listener, new IParse() {
						@Override
						public void parse(String tag) {
							try {
								JSONObject obj = new JSONObject(tag);
								JSONObject dobj = obj.getJSONObject("data");

								String resultInfo = dobj
										.getString("resultInfo");
								String resultFlag = dobj
										.getString("resultFlag");

								JSONObject tobj = dobj
										.getJSONObject("solutionTaskList");

								// The struct is overwritten from the reply before resultFlag is
								// checked, so it holds the server's values even when the save is
								// then reported as failed.
								data.setYaCode(Utils.isNull(tobj, "yaCode"));
								data.setYagcCode(Utils.isNull(tobj, "yagcCode"));
								data.setYagcDesc(Utils.isNull(tobj, "yagcDesc"));
								data.setYagcFlag(Utils.isNull(tobj, "yagcFlag"));
								data.setYagcNumber(Utils
										.getInt(tobj, "yagcNumber"));
								data.setYagcRmsType(Utils.isNull(tobj,
										"yagcRmsType"));
								data.setYagcTime(Utils.getInt(tobj, "yagcTime"));
								data.setYagcTitle(Utils
										.isNull(tobj, "yagcTitle"));
								data.setYagcType(Utils.isNull(tobj, "yagcType"));

								// Only resultFlag "0" means saved; Example: resultFlag "1" sends
								// resultInfo to onFailure while data already carries the reply's
								// fields.
								if ("0".equals(resultFlag)) {
									if (listener != null) {
										listener.onSuccess(data);
									}
								} else {
									if (listener != null) {
										listener.onFailure(resultInfo);
									}
								}
							} catch (Exception e) {
								if (listener != null) {
									listener.onFailure(null);
								}
							}
						}
					});
		} catch (Exception e) { // JSONException
			e.printStackTrace();
		}
	}

	/**
	 * Posts a receipt text for one task step, identified by the task's plan, run and step codes
	 * plus the account name.
	 */
	public void setTaskReceipt(final SafeTrainTaskStruct task, String receipt) {
		if (listener != null) {
			listener.onStart();
		}
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("yaCode", task.getYaCode());
		rp.addBodyParameter("yaExeCode", task.getYaExeCode());
		rp.addBodyParameter("yaGcCode", task.getYagcCode());
		rp.addBodyParameter("userCode", userName);
		rp.addBodyParameter("receiptContent", receipt);
		rp.addBodyParameter("token", PreferencesUtils.getSharePreStr(context,
				"TOKEN"));
		rp.addBodyParameter("basetoken", Tools.getBasetoken());

		new OKGoHelp().xutils2OKGoPost(Constants.BUSINESS_URL
				+ "yuan/interface/updateReceipt.action", rp, context, listener,
				new IParse() {

					@Override
					public void parse(String tag) {
						try {
							JSONObject obj = new JSONObject(tag);
							String res = obj.getString("ret");
							// msg is read before the ret check so the failure branch can use it; a
							// missing "ret" still throws through getString into onFailure(null).
							String msg = PreferencesUtils.isNull(obj, "msg");

							if ("true".equals(res)) {
								if (listener != null) {
									// The receipt is marked done (status 1) on the caller's task
									// object in memory before it is handed to onSuccess.
									task.setYaGcReceiptStatus(1);
									listener.onSuccess(task);
								}
							} else {
								if (listener != null) {
									listener.onFailure(msg);
								}
							}
						} catch (Exception e) {
							if (listener != null) {
								listener.onFailure(null);
							}
						}
					}
				});
	}

	/**
	 * 设置服务器类型
	 * 
	 * @param type
	 */
	public void setType(int type) { // 0:云端模式 1:本地模式
		// Stored for later requests only; a request already in flight keeps the URL it was built
		// with.
		this.serverType = type;
	}

	/**
	 * Asks the server to start a phone live stream for a plan run and reports the resulting
	 * LiveChannel; the title is optional.
	 */
	public void startLive(final String yaCode, final String yaExeCode,
			String liveTitle) {
		if (listener != null) {
			listener.onStart();
		}
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("token", PreferencesUtils.getSharePreStr(context,
				"TOKEN"));
		rp.addBodyParameter("basetoken", Tools.getBasetoken());
		rp.addBodyParameter("usercode", userName);
		rp.addBodyParameter("yaCode", yaCode);
		rp.addBodyParameter("yaExeCode", yaExeCode);
		try {
			// An empty or null title leaves out the liveTitle parameter entirely rather than
			// sending an empty value.
			if (!TextUtils.isEmpty(liveTitle)) {
				// Encoded twice in UTF-8; Example: "a b" becomes "a+b" after the first pass and
				// "a%2Bb" after the second, so the server must decode twice to read the title.
				liveTitle = URLEncoder.encode(
						URLEncoder.encode(liveTitle, "UTF-8"), "UTF-8");
				rp.addBodyParameter("liveTitle", liveTitle);
			}
		} catch (Exception e) {

		}
		new OKGoHelp().xutils2OKGoPost(Constants.BUSINESS_URL
				+ "yuan/interface/yuanIphoneLiveStart.action", rp, context,
				listener, new IParse() {

					@Override
					public void parse(String tag) {
						try {
							JSONObject obj = new JSONObject(tag);
							String res = PreferencesUtils.isNull(obj, "ret");

							if ("true".equals(res)) {
								// The channel details come from the reply's data object, while the
								// plan and run codes are the ones passed into this call.
								JSONObject jobj = obj.getJSONObject("data");
								LiveChannel item = new LiveChannel();

								item.setYaCode(yaCode);
								item.setYaExeCode(yaExeCode);
								fillChannel(item, jobj);

								if (listener != null) {
									listener.onSuccess(item);
								}
							} else {
								if (listener != null) {
									String msg = PreferencesUtils.isNull(obj,
											"msg");
									listener.onFailure(msg);
								}
							}
						} catch (Exception e) {
							if (listener != null) {
								listener.onFailure(null);
							}
						}
					}
				});
	}

	/**
	 * 停止直播
	 * 
	 * @param yaCode
	 * @param yaExeCode
	 * @param channelid
	 */
	public void stopLive(String yaCode, String yaExeCode, String channelid) {
		// Stops the live stream of one channel in a plan run; it uses the same tokens and account
		// name as startLive and posts to the business URL.
		if (listener != null) {
			listener.onStart();
		}
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("token",
				PreferencesUtils.getSharePreStr(context, "TOKEN"));
		rp.addBodyParameter("basetoken", Tools.getBasetoken());
		rp.addBodyParameter("usercode", userName);
		rp.addBodyParameter("yaCode", yaCode);
		rp.addBodyParameter("yaExeCode", yaExeCode);
		rp.addBodyParameter("channelid", channelid);

		new OKGoHelp().xutils2OKGoPost(Constants.BUSINESS_URL
				+ "yuan/interface/yuanIphoneLiveStop.action", rp, context,
				listener, new IParse() {

					@Override
					public void parse(String tag) {
						try {
							JSONObject obj = new JSONObject(tag);
							String res = PreferencesUtils.isNull(obj, "ret");

							if ("true".equals(res)) {
								if (listener != null) {
									// No payload is returned on success, so listeners receive null
									// here and should not read a result.
									listener.onSuccess(null);
								}
							} else {
								if (listener != null) {
									String msg = PreferencesUtils.isNull(obj,
											"msg");
									listener.onFailure(msg);
								}
							}
						} catch (Exception e) {
							if (listener != null) {
								listener.onFailure(null);
							}
						}
					}
				});
	}

}
