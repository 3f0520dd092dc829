/*
 * Uploads one patrol point's records. For each record it sends any local pictures or voice file
 * that still lacks a server address, writes the returned addresses to the database, and adds the
 * record to a JSON array. It then posts that array once through PatrolOperator. Any failed upload
 * ends the run after a fail IUploadPatrolEvent, and the array is not posted. UploadService's
 * shared map links each local picture path to its URL, so a picture sent in an earlier run is not
 * sent again. UploadTestEventListener then handles the server's answer to the save.
 */
package com.campus.patrol.model;

import android.content.Context;

import com.campus.patrol.PatrolOperator;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.Interceptor.IUploadPatrolEvent;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.http.HttpBase;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadTestThread implements Callable<Integer>{
	PatrolPoint patrolPoint;
	private final HttpUtils httpUtils = new HttpUtils(); 
	/**
	 * Returned by call so that whoever collects the result can tell which task finished.
	 */
	private int owner = -1; // 表示此任务所属
	/**
	 * The listener keeps a reference to this task so that its callbacks can reach patrolPoint and
	 * context.
	 */
	private AsyEvent eventListener = new UploadTestEventListener(this);
	Context context;
	
	public UploadTestThread(Context context, PatrolPoint patrolPoint, int owner) {
		this.context = context;
		this.patrolPoint = patrolPoint;
		this.owner = owner;
	}

	@Override
	public Integer call(){
		// run works on the calling thread, so call returns only after the uploads and the save
		// request have been made.
		run();
		return this.owner;
	}

	public void run() {
		if (patrolPoint == null)
			return;
		// 遍历各条巡检记录, 上传图片,语音
		ArrayList<PatrolRecord> recordList = patrolPoint.getRecordList();
		// With no records, nothing is posted and no event is sent.
		if (recordList == null || recordList.size() == 0)
			return;
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < recordList.size(); i++) {
			JSONObject obj = new JSONObject();

			PatrolRecord record = recordList.get(i);

			String piclocal = record.getPiclocal();// 返回本地图片地址eg:"/sdcard/xxx.jpg;/sdcard/xxx2.jpg"
			String picnet = record.getPicnet();// 返回网络图片地址 eg:"httpxxx.jpg,httpxxx2.jpg"数据库中以逗号分隔
			// piclocal must not be null, since its length is read directly.
			if (piclocal.length() > 0) { // 上传至服务器生成net地址后更新net
				picnet = uploadRecordPics(picnet, record, piclocal);
				// A null result means uploadRecordPic has already posted the fail event.
				if (picnet == null) // 如果有图片上传失败,则返回
					return;
			}
			String voiceNet = record.getVoicenet(); // 返回网络地址eg:httpxxxmp3
			String voiceLocal = getExistFile(record.getVoicelocal(), 1);// 单个文件,不用循环
			String netlenth = record.getLocallength() + "";
			if (voiceLocal.length() > 0) { // 有语音
				// getNum counts comma-separated parts, so any non-empty voicenet means the voice
				// was already uploaded and is skipped.
				if (getNum(voiceNet) == 0) {
					voiceNet = uploadRecordVoice(record, voiceLocal, netlenth);
					if (voiceNet == null)
						return;
				}
			}
			// By this point the record carries the picnet and voicenet set by the upload helpers.
			addRecordToArray(jsonArray, obj, record);
		}

		// Runs only after every record succeeds; the server's reply comes back through
		// UploadTestEventListener.
		new PatrolOperator(context, eventListener).savePatrolRecord(jsonArray.toString(), 1, "");
	}

	private String uploadRecordVoice(PatrolRecord record, String voiceLocal,
			String netlenth) {
		String voiceNet = uploadAudio(voiceLocal, netlenth); // 返回网络地址eg:httpxxxmp3
		if (voiceNet != null && voiceNet.length() != 0) {
			record.setVoicenet(voiceNet);
			try {
				// The stored length is parsed from the local length string, for example "12" gives
				// 12, and anything unparsable gives 0.
				record.setNetlength(Long.parseLong(netlenth));
			} catch (Exception e) {
				record.setNetlength(0);
			}
			// 更新至数据库中
			DBManager.Instance(context).getPatrolDb().updatePatrolRecord(record);
		} else {
			// Both a null and an empty address count as failure here.
			EventBus.getDefault().post(
					new IUploadPatrolEvent(patrolPoint, IUploadPatrolEvent.mStatus.fail));// 发消息刷新界面上传记录
					return null;
		}
		return voiceNet;
	}

	/**
	 * Resumes picture uploads. Example: piclocal "a;b;c" all exist and picnet "u1,u2" gives start
	 * 2, so only c is sent and the result is "u1,u2,u3". If b is gone, the kept "a;c" are all sent
	 * again from an empty list.
	 */
	private String uploadRecordPics(String picnet, PatrolRecord record,
			String piclocal) {
		int start = 0; // 可能已有部分图片上传完成,从已上传数量处继续
		int num = getNum(picnet); // 已上传的图片数量
		// Keeps only the files that still exist, joined with ";". A shorter string than piclocal
		// shows that at least one file is gone.
		String tempPicLocal = getExistFile(piclocal, 0);

		if (piclocal.length() != tempPicLocal.length()) { // 有本地文件已不存在,则只保留存在的文件并全部重新上传
			picnet = "";
			piclocal = tempPicLocal;
		} else
			start = num;							// 文件都在,跳过已上传的
		
		// Local paths are split on ";", while server addresses in picnet are joined with ",".
		String[] picSplit = piclocal.split(";");

		if (picSplit.length > start) { // 还有未上传的图片
			for (int i = start; i < picSplit.length; i++) {
				// picnet grows by one URL on each pass, and null stops the loop at the first
				// failure.
				picnet = uploadRecordPic(picnet, record, picSplit[i]);
				if (picnet == null)
					return null;
			}

			record.setPicnet(picnet);
			// 更新至数据库中
			DBManager.Instance(context).getPatrolDb().updatePatrolRecordPic(record);
		} else
			record.setPicnet(picnet);// 所有图片都已上传

		return picnet;
	}

	private String uploadRecordPic(String picnet, PatrolRecord record,
			String piclocal) {
		String url;
		// Looks up the shared cache by local path, so a retry reuses an address from an earlier
		// attempt.
		String netPath = isUploaded(piclocal);// 已上传过则取得网络地址
		if (netPath != null) {
			url = joinUrls(picnet, netPath);
		} else {// 文件没有上传之时,先存储net地址
			url = uploadImage(piclocal);
			if (url != null) {
				// The URL is cached before the join, so it survives even if a later picture in
				// this record fails.
				UploadService.getMap().put(piclocal, url);
				url = joinUrls(picnet, url);
			} else {
				// If the very first picture fails there is nothing to keep. Otherwise the partial
				// list is saved, and the next run resumes from its count.
				if (picnet.length() == 0) {
					EventBus.getDefault().post(
							new IUploadPatrolEvent(patrolPoint,
									IUploadPatrolEvent.mStatus.fail));// 发消息刷新界面上传记录
					return null;
				} else {
					record.setPicnet(picnet);
					// 更新至数据库中
					DBManager.Instance(context).getPatrolDb()
							.updatePatrolRecordPic(record);
					EventBus.getDefault().post(
							new IUploadPatrolEvent(patrolPoint,
									IUploadPatrolEvent.mStatus.fail));// 发消息刷新界面上传记录
					return null;
				}
			}
		}
		return url;
	}

	/**
	 * For example, ("u1", "u2") gives "u1,u2" and ("", "u1") gives "u1". ori must not be null.
	 */
	private String joinUrls(String ori, String add) {
		String url;
		if (ori.length() > 0) {
			url = ori + "," + add;
		} else
			url = add;
		return url;
	}

	/**
	 * If any put throws, the exception is swallowed and this record is left out of the array.
	 */
	private void addRecordToArray(JSONArray jsonArray, JSONObject obj,
			PatrolRecord patrolRecord) {
		try {
			obj.put("pointid", patrolRecord.getPointid());
			obj.put("normid", patrolRecord.getNormid());
			obj.put("status", patrolRecord.getStatus());
			obj.put("questionuuid", patrolRecord.getUuid());// UUID
			obj.put("checktype", patrolRecord.getChecktype());
			obj.put("checknum", patrolRecord.getChecknum());
			obj.put("typeid", patrolRecord.getTypeid());
			obj.put("risksstatus", patrolRecord.getRiskstatus());
			// The uploaded picture and voice addresses go with the record, joined with "#_" as
			// content, pictures, a blank slot, voice, then the length.
			obj.put("questioncontent", nonEmptyOrSpace(patrolRecord.getContent())
					+ "#_" + nonEmptyOrSpace(patrolRecord.getPicnet()) + "#_ #_"
					+ nonEmptyOrSpace(patrolRecord.getVoicenet()) + "#_"
					+ patrolRecord.getNetlength());
			jsonArray.put(obj);
		} catch (Exception e) {

		}
	}

	/**
	 * A single space keeps each "#_" slot non-empty.
	 */
	private String nonEmptyOrSpace(String data) {
		if (data == null || data.length() == 0) {
			return " ";
		}
		return data;
	}

	/**
	 * For example, "a,b" gives 2, "a" gives 1, and null or "" gives 0.
	 */
	public int getNum(String str) {
		int len;
		if (str == null || str.length() == 0)
			len = 0;
		else {
			len = str.split(",").length;
		}
		return len;
	}

	/**
	 * Returns the cached server URL for a local path, or null if that path has not been uploaded.
	 */
	public String isUploaded(String picters) {

		if (UploadService.getMap().get(picters) != null) {
			return UploadService.getMap().get(picters);
		}
		return null;
	}

	/**
	 * With more == 0, a ";" list is filtered down to existing files, so "a;b;c" with b missing
	 * gives "a;c". Any other value checks a single path and returns it or "". localnets must not
	 * be null.
	 */
	public String getExistFile(String localnets, int more) {
		String localexists = "";
		if (localnets.length() == 0) {
			return localexists;
		} else {
			if (more == 0) {// 0有可能出现多个文件
				String[] lens = localnets.split(";");
				for (int i = 0; i < lens.length; i++) {
					// The first existing file starts the string without a leading ";".
					if (localexists.length() == 0 && isFileExist(lens[i]))
						localexists += lens[i];
					else if (isFileExist(lens[i]))
						localexists = localexists + ";" + lens[i];

				}
				return localexists;
			} else {// 语音:只需判断存在性
				if (isFileExist(localnets))
					return localnets;
				else
					return localexists;

			}

		}

	}

	/**
	 * An exception while checking is treated as the file not existing.
	 */
	public boolean isFileExist(String fileNames) {
		boolean exist = false;
		try {
			File f = new File(fileNames);
			if (f.exists())
				exist = true;
		} catch (Exception e) {
		}
		return exist;
	}

	/**
	 * Returns "" for an empty path. Returns null when there is no reply, an unparsable reply or
	 * ret is not "true".
	 */
	public String uploadImage(String localpath) {
		String url = null; // 上传失败时返回null
		if (localpath.length() == 0)
			return "";
		// Blocks until the server replies; a null reply returns null.
		String res = new HttpBase(context).uploadFile(localpath,
				StudyApplication.UPLOAD_FILE_STRING);
		if (res == null)
			return url;
		try {
			JSONObject jsonobj = new JSONObject(res);
			String ret = PreferencesUtils.isNull(jsonobj, "ret");
			if (ret != null && ret.equals("true")) {
				url = PreferencesUtils.isNull(jsonobj, "url");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			url = null;
		} catch (Throwable e) {
			// Any throwable other than a JSONException returns "".
			url = "";
		}

		return url;
	}

	/**
	 * @param file
	 * @return 返回Url
	 */

	public String uploadAudio(String file, String mediaLength) {
		// Returns "" for an empty path, a null reply, a JSON error or any other throwable, and
		// null only when ret is not "true". uploadRecordVoice treats both as failure.
		String url = "";
		try {
			if (file.length() == 0)
				return url;
			RequestParams params = new RequestParams();
			// Multipart POST carrying the format, the file, the token stored under EncodeStr and
			// the base token.
			params.addBodyParameter("format", "amr-mp3");
			params.addBodyParameter("file", new File(file));
			params.addBodyParameter("token",
					PreferencesUtils.getSharePreStr(context, "EncodeStr"));
			params.addBodyParameter("basetoken", Tools.getBasetoken());
			// sendSync blocks this thread until the response body is read.
			String uploadString = httpUtils.sendSync(HttpRequest.HttpMethod.POST,
					StudyApplication.UPLOAD_FILE_STRING, params).readString();
			if (uploadString == null)
				return url;
			JSONObject jsonobj = new JSONObject(uploadString);
			String ret = PreferencesUtils.isNull(jsonobj, "ret");
			if (ret != null && ret.equals("true")) {
				url = PreferencesUtils.isNull(jsonobj, "url");
				mediaLength = PreferencesUtils.isNull(jsonobj, "duration");
				try {
					// The local recording is removed only after a successful upload; a failed
					// delete is ignored.
					Utils.deleteDir(file);
				} catch (Exception e) {
				}
			} else {
				url = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Throwable e) {
		}

		return url;
	}

	/**
	 * 保存巡检记录的结果：成功时删掉服务器已收到的本地记录并标记该点已上报（4），否则标记失败（3）
	 */
	private static class UploadTestEventListener implements AsyEvent {
		private final UploadTestThread thread;

		UploadTestEventListener(UploadTestThread thread) {
			this.thread = thread;
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(Object objects) {
			PatrolPoint point = thread.patrolPoint;
			try {
				JSONObject json = new JSONObject(objects.toString());
				// A boolean false ret is treated the same as a failed request.
				if (json.get("ret").equals(false)) {
					onFailure(null);
					return;
				}
				// backuuid lists the accepted record uuids, separated by commas. If the key is
				// missing, getString throws and the catch reports failure.
				String str = json.getString("backuuid");
				if (str.length() > 0) {
					String[] uuids = str.split(",");
					for (int i = 0; i < uuids.length; i++) {
						DBManager.Instance(thread.context).getPatrolDb().deletePatrolRecordbyUuid(uuids[i]);
					}
				}
				DBManager.Instance(thread.context).getPatrolDb().updatePatrolRecordUploadstatus(point.getUuid(), 4);
				EventBus.getDefault().post(new IUploadPatrolEvent(point, IUploadPatrolEvent.mStatus.success));
			} catch (Exception e) {
				onFailure(null);
			}
		}

		@Override
		public void onFailure(Object objects) {
			PatrolPoint point = thread.patrolPoint;
			// Only the in-memory point is set to 3; the database is not written here.
			point.setUploadStatus(3);
			EventBus.getDefault().post(new IUploadPatrolEvent(point, IUploadPatrolEvent.mStatus.fail));
		}
	}
}
