/*
 * Submits a task record to a server as a JSON command, uploading a local media file first when the
 * task needs one. A sendTaskToServer overload checks the network, copies its arguments into the
 * shared taskData, shows the progress dialog and picks a path. Text and type-2 tasks go straight
 * to upDateTask, while local files go through AddUploadTask, whose response supplies the resource
 * id for upDateTask. upDateTask builds the request and hands it to UploadTask, which closes the
 * progress, reports the numeric result flag to the callback and, on a conflict, offers to resend
 * the same taskData with force set. connType chooses between the central URLs and the locally
 * stored device address for both targets and for the token.
 */
package com.campus.conmon;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.campus.http.NetParamHelp;
import com.campus.http.NetworkControl;
import com.campus.http.okgo.OKGoUtil;
import com.campus.progress.CashProgress;
import com.campus.view.dialog.AlertDialog;
import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds the state of one submission at a time: a second send on the same instance
 * overwrites taskData, forceSubmit and isRemote, which a pending result handler still reads.
 */
public class UpdataTaskToServer {
	/**
	 * Reused for every send; the store methods overwrite its basic fields but never the plan
	 * fields set by the SafeTrainStruct overload, so those carry over to later sends on this
	 * instance.
	 */
	private AddTaskDataStuct taskData = new AddTaskDataStuct();
	private CashProgress progress;
	private Context context;
	//请求是否强制提交
	private boolean forceSubmit = false;
	/**
	 * A value of 0 marks the task as a notice, which adds exectype 9 to the request; any other
	 * value adds nothing.
	 */
	private int infoType = 1;
	//0 表示中心平台 1 表示本地
	private int connType = 0;
	//是否是电话任务
	private boolean isCall = false;
	//是远程还是本地文件
	private boolean isRemote = false;
	/**
	 * Receives the server's resultFlag as an Integer after each OK response whose flag parses as a
	 * number.
	 */
	private AddTaskInterface callback;

	public UpdataTaskToServer(Context cont, AddTaskInterface call) {
		context = cont;
		// One progress dialog per instance, shown by the send methods and cancelled by the upload
		// and result handlers.
		progress = new CashProgress(context);
		callback = call;
	}

	public void setInfoType(int type) {
		try {
			infoType = type;
		} catch (Exception e) {
		}
	}
	
	//是否是电话任务
	public void setIsCall(boolean isCall){
		this.isCall = isCall;
	}
	
	//设置网络 0 是中心平台
	public void setType(int type) {
		connType = type;
	}

	//上传任务地址
	private String getTaskUrl() {
		// Any connType other than 0 targets the device whose address is stored under
		// device_udp_ip, on port 23021.
		if (connType == 0) {
			return Constants.SERVICE_URL;
		} else {
			return PreferencesUtils.getSharePreHttpStr(context, "device_udp_ip")+ ":23021/HttpIServiceMgr";
		}
	}

	//文件服务器上传地址
	private String getFileUrl() {
		if (connType == 0) {
			return Constants.FILE_URL;
		} else {
			// Same stored device address and port as getTaskUrl, with the upload servlet path
			// instead of the task service.
			return PreferencesUtils.getSharePreHttpStr(context, "device_udp_ip")+ ":23021//servlet/RrmUploadServlet";
		}

	}

	/**
	 * Fills taskData for the overload that takes no volume; volume is fixed at -1, which
	 * upDateTask later sends as play_volume "-1".
	 */
	private void storeTaskData(String mTUuidString, String mTNameString,
			String mTContentString, String mTAreaString,
			String mUpTaskTypeString, int mTlen, String mTStartTimeString,
			int mTTypeInt, String mResIdString, String mExcueCount) {
		try {
			taskData.mTTypeInt = mTTypeInt;
			taskData.mTUuidString = mTUuidString;
			taskData.mTContentString = mTContentString;
			taskData.mTAreaString = mTAreaString;
			taskData.mUpTaskTypeString = mUpTaskTypeString;
			taskData.mTlen = mTlen;
			taskData.mTStartTimeString = mTStartTimeString;
			taskData.mResIdString = mResIdString;
			taskData.mExcueCount = mExcueCount;
			this.taskData.mTNameString = mTNameString;
			taskData.volume = -1;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as storeTaskData but keeps the given volume, which the 13-argument send receives as
	 * plushsDeviceType.
	 */
	private void storeTaskDataWithVolume(String mTUuidString,
			String mTNameString, String mTContentString, String mTAreaString,
			String mUpTaskTypeString, int mTlen, String mTStartTimeString,
			int mTTypeInt, String mResIdString, String mExcueCount, int volume) {
		try {
			taskData.mTTypeInt = mTTypeInt;
			taskData.mTUuidString = mTUuidString;
			taskData.mTContentString = mTContentString;
			taskData.mTAreaString = mTAreaString;
			taskData.mUpTaskTypeString = mUpTaskTypeString;
			taskData.mTlen = mTlen;
			taskData.mTStartTimeString = mTStartTimeString;
			taskData.mResIdString = mResIdString;
			taskData.mExcueCount = mExcueCount;
			this.taskData.mTNameString = mTNameString;
			taskData.volume = volume;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送任务到服务器
	 */
	public void sendTaskToServer(String mTUuidString, String mTNameString,
			String mTContentString, String mTAreaString,
			String mUpTaskTypeString, int mTlen, String mTStartTimeString,
			int mTTypeInt, String mResIdString, String mExcueCount,
			int plushsDeviceType, boolean isForce, boolean isH) {
		// Without a network the call returns before any state is changed or the progress is shown.
		if (!NetworkControl.getNetworkState(context)) {
			Toast.makeText(context, "当前网络不可用，请检查您的网络状态", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		isRemote = isH;
		// An empty area string is stored as "all", which upDateTask sends as outputid.
		storeTaskDataWithVolume(mTUuidString, mTNameString, mTContentString,
				mTAreaString.length() == 0 ? "all" : mTAreaString,
				mUpTaskTypeString, mTlen, mTStartTimeString, mTTypeInt,
				mResIdString, mExcueCount, plushsDeviceType);
		forceSubmit = isForce;
		progress.showProgress("提交中...");
		if (mTTypeInt == 0) {
			upDateTask(0, mTUuidString);
		} else if (mTTypeInt == 2) {
			upDateTask(2, mResIdString);
		} else if ((mTContentString.indexOf("http://") != 0 && mTContentString
				.indexOf("https://") != 0) && isH == false) {
			uploadFile(mTContentString, mTUuidString);
		} else {
			upDateTask(1, mResIdString);
		}
	}

	/**
	 * 发送任务到服务器
	 */
	public void sendTaskToServer(String mTUuidString, String mTNameString,
			String mTContentString, String mTAreaString,
			String mUpTaskTypeString, int mTlen, String mTStartTimeString,
			int mTTypeInt, String mResIdString, String mExcueCount,
			int plushsDeviceType, boolean isForce, boolean isH,
			SafeTrainStruct safe) {
		// Plan fields go into taskData before delegating because the delegate's store step does
		// not touch them; plan_execode is copied even when empty, while the other two keep their
		// previous values if the source is empty.
		if (safe != null) {
			// planid
			if (!TextUtils.isEmpty(safe.getYaCode())) {
				taskData.m4PlanId = safe.getYaCode();
			}
			// planGroupCode
			if (!TextUtils.isEmpty(safe.getClusterId())) {
				taskData.m4PlanGroupCode = safe.getClusterId();
			}
			// plan_execode
			taskData.plan_execode = safe.getYazxCode();
		}
		mTAreaString = mTAreaString.length() == 0 ? "all" : mTAreaString;
		isRemote = isH;
		sendTaskToServer(mTUuidString, mTNameString, mTContentString,
				mTAreaString, mUpTaskTypeString, mTlen, mTStartTimeString,
				mTTypeInt, mResIdString, mExcueCount, plushsDeviceType,
				isForce, isH);
	}

	/**
	 * 发送任务到服务器
	 */
	public void sendTaskToServer(String mTUuidString, String mTNameString,
			String mTContentString, String mTAreaString,
			String mUpTaskTypeString, int mTlen, String mTStartTimeString,
			int mTTypeInt, String mResIdString, String mExcueCount,
			boolean isForce, boolean isH) {

		if (!NetworkControl.getNetworkState(context)) {
			Toast.makeText(context, "当前网络不可用，请检查您的网络状态", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		isRemote = isH;

		// Unlike the volume overload, this one stores volume -1 and takes the progress text from
		// the commit string resource.
		storeTaskData(mTUuidString, mTNameString, mTContentString,
				mTAreaString.length() == 0 ? "all" : mTAreaString,
				mUpTaskTypeString, mTlen, mTStartTimeString, mTTypeInt,
				mResIdString, mExcueCount);
		forceSubmit = isForce;
		progress.showProgress(context.getString(R.string.commit));
		if (mTTypeInt == 0) {
			upDateTask(0, mTUuidString);
		} else if (mTTypeInt == 2) {
			upDateTask(2, mResIdString);
		} else if ((mTContentString.indexOf("http://") != 0 && mTContentString
				.indexOf("https://") != 0) && isH == false) {
			uploadFile(mTContentString, mTUuidString);
		} else {

			upDateTask(1, mResIdString);
		}
	}

	/**
	 * Uploads a local file in doInBackground and, on success, continues with upDateTask(1,
	 * rmsCode) so that the task refers to the server's stored copy.
	 */
	public class AddUploadTask extends AsyncTask<String, Void, String> {
		private String filePath, taskId;

		public AddUploadTask(String path, String taskId) {
			filePath = path;
			this.taskId = taskId;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			// The name is everything after the last slash, or the whole path when there is none,
			// since lastIndexOf then gives -1; "/sdcard/rec/a.mp3" gives "a.mp3".
			int idx = filePath.lastIndexOf("/");
			String fileName = filePath.substring(idx + 1, filePath.length());
			String response = "";
			Map<String, String> kv = new HashMap<String, String>();
			kv.put("usercode",
					PreferencesUtils.getSharePreStr(context, "USER_CODE"));
			// The user name is URL-encoded before it is sent as a form field.
			kv.put("username", URLEncoder.encode(PreferencesUtils
					.getSharePreStr(context, "USERNAME")));
			kv.put("schoolCode",
					PreferencesUtils.getSharePreStr(context, "ORGID"));
			// The task length from taskData travels with the file.
			kv.put("timelength", String.valueOf(taskData.mTlen));
			kv.put("name", fileName);
			Map<String, File> kvFile = new HashMap<String, File>();
			kvFile.put(fileName, new File(filePath));
			try {
				response = new OKGoUtil().uploadFile(params[0], kv, context,
						fileName, filePath);
			} catch (Exception e) {
				response = "";
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			try {
				progress.chanelProgress();
				// An empty or non-JSON response throws here, so the catch cancels the progress and
				// shows the wjscsb message.
				JSONObject jsonObject = new JSONObject(response);
				String type = Utils.isNull(jsonObject, "type");
				// Type "1" means the file was stored, and rmsCode becomes the resid of the task
				// request; any other type shows the server's URL-decoded msg and stops there.
				if ("1".equals(type)) {
					String rmsCode = Utils.isNull(jsonObject, "rmsCode");
					upDateTask(1, rmsCode);
				} else {
					String msg = Utils.isNull(jsonObject, "msg");
					Toast.makeText(context, URLDecoder.decode(msg, "UTF-8"),
							Toast.LENGTH_SHORT).show();
				}
				if (response == null || response.length() <= 0) {
					dismissProgress();
				}

			} catch (Exception e) {
				dismissProgress();
				Toast.makeText(context, R.string.wjscsb, Toast.LENGTH_SHORT)
						.show();
			}

		}

	}

	/**
	 * Tolerates a null progress and swallows any error from cancelling, so result handlers can
	 * call it unconditionally.
	 */
	private void dismissProgress() {
		try {
			if (progress != null) {
				progress.chanelProgress();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Picks the token that matches the target chosen by connType; upDateTask sends it as
	 * encodeStr, while its token field always uses TOKEN.
	 */
	private String getToken() {
		if (connType == 0)
			return PreferencesUtils.getSharePreStr(context, "TOKEN");
		else
			return PreferencesUtils.getSharePreStr(context, "device_udp_token");
	}

	/**
	 * Builds the mTaskUpload command from taskData and sends it. type picks the content fields,
	 * and fileId becomes resid for types 1 and 2. Callers must fill taskData first.
	 */
	public void upDateTask(int type, String fileId) {
		String taskuuid = taskData.mTUuidString;
		JSONObject o = new JSONObject();
		try {
			o.put("command", "mTaskUpload");
			// FORCE is set on the resend after the user confirms a conflict.
			if (forceSubmit)
				o.put("commDesc", "FORCE");
			else
				o.put("commDesc", "mTaskUpload");
			o.put("token",
					PreferencesUtils.getSharePreStr(context, "TOKEN"));
			o.put("basetoken", Tools.getBasetoken());
			o.put("sid",
					PreferencesUtils.getSharePreStr(context, "DEVICECODE"));
			o.put("timeStamp", Utils.GetTimeStamp());
			o.put("encodeStr", getToken());
			o.put("sim", "13800000000");
			JSONObject data = new JSONObject();
			data.put("outputid", taskData.mTAreaString);
			data.put("deviceid",
					PreferencesUtils.getSharePreStr(context, "DEVICE_ID"));
			data.put("schoolid",
					PreferencesUtils.getSharePreStr(context, "ORGID"));
			data.put("tasktype", taskData.mUpTaskTypeString);
			//任务为通知
			if (infoType == 0) {
				data.put("exectype", 9);
			}
			//电话任务
			if(isCall){
				data.put("tasklevel", 8);
			}
			// Type 0 is a text task with zero length. Type 2 sends content, length, resid and
			// resname. Every other type sends empty content and the length, adding resid only for
			// type 1.
			if (type == 0) {
				data.put("taskcontent", taskData.mTContentString);
				data.put("timelong", 0);
			} else if (type == 2) {
				data.put("taskcontent", taskData.mTContentString);
				data.put("timelong", taskData.mTlen);
				data.put("resid", fileId);
				data.put("resname", taskData.mTNameString);
			} else {
				data.put("taskcontent", "");
				data.put("timelong", taskData.mTlen);
				if (type == 1) {
					data.put("resid", fileId);
				}
			}
			data.put("taskid", taskuuid);
			data.put("creater",
					PreferencesUtils.getSharePreStr(context, "USER_CODE"));
			// 直接是开始时间
			data.put("pstarttime", taskData.mTStartTimeString);
			// planid is always present and empty when no plan is set; plangroupid and plan_execode
			// are added only when set.
			if (taskData.m4PlanId.length() > 0) {
				data.put("planid", taskData.m4PlanId);
			} else {
				data.put("planid", "");
			}
			if (taskData.m4PlanGroupCode.length() > 0) {
				data.put("plangroupid", taskData.m4PlanGroupCode);
			}
			// 安全任务
			if (!TextUtils.isEmpty(taskData.plan_execode)) {
				data.put("plan_execode", taskData.plan_execode);
			}
			data.put("taskname", taskData.mTNameString);
			data.put("sortnum", 0);
			data.put("exectimes", taskData.mExcueCount);
			data.put("restype", taskData.mTTypeInt);
			// Sent as a string, so the default volume goes out as "-1".
			data.put("play_volume", taskData.volume + "");
			o.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The whole JSON command travels as a single form field named data, and the list is then
		// passed to NetParamHelp.commonAdd before sending.
		List<NameValuePair> param = new ArrayList<NameValuePair>(1);
		param.add(new BasicNameValuePair("data", o.toString()));
		NetParamHelp.commonAdd(param);
		// The constructor starts the request itself, so no reference needs to be kept.
		new UploadTask(param, taskuuid);
	}

	/**
	 * Result handler for the task request; its constructor starts GetNetData against getTaskUrl
	 * and passes itself as the handler.
	 */
	public class UploadTask implements GetNetData.HttpReslut {
		String taskId;

		public UploadTask(List<NameValuePair> param, String taskId) {
			this.taskId = taskId;
			new GetNetData(null, this, param, context, false)
					.execute(getTaskUrl());
		}

		@Override
		public void onResult(GetNetData.GETDATA_STATE state, String result) {
			try {
				// The progress is closed first, so every outcome, including an exception below,
				// leaves no dialog open.
				dismissProgress();
				if (state == GetNetData.GETDATA_STATE.OK) {
					JSONObject t = new JSONObject(result);
					JSONObject data = t.getJSONObject("data");
					
					// Flag 0 needs no message, 1 shows resultInfo, and 2 is a conflict with a task
					// already on the platform.
					String resultFlag = Utils.isNull(data, "resultFlag");
					if ("0".equals(resultFlag)) {
					}
					//其他错误
					if ("1".equals(resultFlag)) {
						
						Toast.makeText(context,
								Utils.isNull(data, "resultInfo"),
								Toast.LENGTH_SHORT).show();
					}
					//冲突提交
					if ("2".equals(resultFlag)) {
						progress.chanelProgress();
						new AlertDialog(context)
								.builder()
								.setTitle("提示")
								.setMsg("和平台上的任务发生冲突是否强制提交？")
								.setPositiveButton("确定",
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												// Resends the stored task with force true through
												// the volume overload, so the network check,
												// progress and dispatch run again, and a local file
												// is uploaded again.
												sendTaskToServer(
														taskData.mTUuidString,
														taskData.mTNameString,
														taskData.mTContentString,
														taskData.mTAreaString,
														taskData.mUpTaskTypeString,
														taskData.mTlen,
														taskData.mTStartTimeString,
														taskData.mTTypeInt,
														taskData.mResIdString,
														taskData.mExcueCount,
														taskData.volume, true,
														isRemote);

											}
										}).setNegativeButton("取消", null).show();
					}
					// Reached for every flag in an OK response; a non-numeric flag throws inside
					// valueOf, the empty catch absorbs it, and the callback is skipped.
					callback.sendRelut((Integer.valueOf(resultFlag)));
				} else {
					// On a failed request the raw result text is shown as the toast.
					Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Starts the file upload against getFileUrl; the task request follows from
	 * AddUploadTask.onPostExecute, not from here.
	 */
	public void uploadFile(String filepath, String mTUuidString) {
		AddUploadTask addUploadTask = new AddUploadTask(filepath,
				mTUuidString);
		addUploadTask.execute(getFileUrl());
	}
}
