/*
 * Uploads all records of one patrol point as a single batch and reports the outcome on EventBus as
 * IUploadPatrolEvent. run() walks the point's record list, and for each record with nonzero status
 * it uploads pending pictures through HttpBase and a voice file through OKGoUtil, storing the
 * returned URLs. Each record is serialized into one shared JSONArray, which is submitted once
 * through PatrolOperator.savePatrolRecord with uploadCallback. A file upload failure stops run()
 * before submission. On success, uuids listed in backuuid are deleted locally and status 4 is
 * recorded under the point's uuid; UploadService's map prevents re-sending cached pictures.
 */
package com.mx.garrano.asynctask;

import android.content.Context;
import android.text.TextUtils;

import com.campus.http.okgo.OKGoUtil;
import com.campus.patrol.PatrolOperator;
import com.campus.patrol.model.PatrolPoint;
import com.campus.patrol.model.PatrolRecord;
import com.campus.patrol.model.UploadService;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.Interceptor.IUploadPatrolEvent;
import com.mx.garrano.Interceptor.IUploadPatrolEvent.mStatus;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.http.HttpBase;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//上传线程实体类
public class UploadPatrolDataThread implements Callable<String> {
	private Context mContext = null;
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private String mName = "";
	private PatrolPoint point;
	private AsyEvent uploadCallback = new AsyEvent() {

		@Override
		public void onStart() {

		}

		@Override
		public void onSuccess(Object t) {
			try {
				JSONObject json = new JSONObject(t.toString());
				// Only a JSON boolean false counts as rejection here; any other ret value takes
				// the success path.
				if (json.get("ret").equals(false)) {
					point.setUploadStatus(3);
					EventBus.getDefault().post(
							new IUploadPatrolEvent(point,
									mStatus.fail));
				} else {
					// A missing backuuid throws into the catch and reports failure. Otherwise each
					// comma-separated uuid is deleted, e.g. "r1,r2" deletes two records.
					String str = json.getString("backuuid");
					if (str.length() > 0) {
						String[] uuids = str.split(",");
						for (int y = 0; y < uuids.length; y++) {
							DBManager.Instance(mContext).getPatrolDb()
									.deletePatrolRecordbyUuid(uuids[y]);
						}
					}
					// Records status 4 keyed by the point's uuid, not by each record's uuid.
					DBManager.Instance(mContext).getPatrolDb()
							.updatePatrolRecordUploadstatus(point.getUuid(), 4);
					EventBus.getDefault().post(
							new IUploadPatrolEvent(point,
									mStatus.success));
				}
			} catch (Exception e) {
				// Any parse or database error reports the whole point as failed with status 3.
				point.setUploadStatus(3);
				EventBus.getDefault().post(
						new IUploadPatrolEvent(point,
								mStatus.fail));
			}
		}

		@Override
		public void onFailure(Object t) {
			// Status 3 is set on the point and posted but not written to the database.
			point.setUploadStatus(3);
			EventBus.getDefault().post(
					new IUploadPatrolEvent(point,
							mStatus.fail));
		}
	};

	public UploadPatrolDataThread(Context context, PatrolPoint point) {
		super();
		mContext = context;
		this.point = point;
		mName = PreferencesUtils.getSharePreStr(mContext, "account_username");
	}

	// 递交参数json
	private void putRecordJson(JSONArray array, JSONObject json,
			PatrolRecord reTemp) {
		try {
			json.put("pointid", reTemp.getPointid());
			json.put("normid", reTemp.getNormid());
			json.put("status", reTemp.getStatus());
			json.put("questionuuid", reTemp.getUuid());
			json.put("checktype", reTemp.getChecktype());
			json.put("checknum", reTemp.getChecknum());
			json.put("typeid", reTemp.getTypeid());
			json.put("risksstatus", reTemp.getRiskstatus());

			json.put("addtype", 0);
			json.put("usercode", mName);
			// The fields are content, picnet, an empty slot, voicenet and net length. For example,
			// content "leak", no pictures, voice "v1" and length 5 give "leak#_ #_ #_v1#_5".
			json.put("questioncontent", nonEmptyOrSpace(reTemp.getContent())
					+ "#_" + nonEmptyOrSpace(reTemp.getPicnet()) + "#_ #_"
					+ nonEmptyOrSpace(reTemp.getVoicenet()) + "#_"
					+ reTemp.getNetlength());
			// Overwritten for every record, so savePatrolRecord receives the last record's check
			// time.
			checkTime = format.format(new Date(reTemp.getCreatetime()));
			json.put("checktime", checkTime);
			json.put("phoneuuid", reTemp.getUuid());
			array.put(json);
		} catch (Exception e) {
		}
	}

	private String checkTime = "";

	public void run() {
		if (point != null) {
			ArrayList<PatrolRecord> recordlist = point.getRecordList();
			// A point with no records returns without any status change or event.
			if (recordlist == null || recordlist.size() == 0) {
				return;
			}
			point.setUploadStatus(0);
			PatrolRecord record;
			JSONArray array = new JSONArray();
			JSONObject json;
			for (int i = 0; i < recordlist.size(); i++) {
				// Each record needs its own object, because array.put keeps the reference.
				json = new JSONObject();
				record = recordlist.get(i);
				if (record.getStatus() != 0) {// 图片和语音只有在有异常的情况下才上传
					String pictureLocal = record.getPiclocal();// 图片本地地址
					String pictureURL = record.getPicnet();// 上传后得到的文件地址

					boolean isFileExist = true;
					if ((pictureLocal.length() > 0)) {

						pictureURL = uploadPictureList(pictureURL, record,
								pictureLocal);
						if (pictureURL == null) {
							// Stops the whole point: earlier records are already saved locally,
							// but nothing is submitted to the server.
							return;
						}
					}// 图片处理完毕
					String voiceURL = record.getVoicenet();// 语音上传地址
					String voiceLocal1 = record.getVoicelocal();
					// Keeps the voice path only if its file exists; otherwise it becomes "".
					String voiceLocal = getExistFile(voiceLocal1, 1);
					String locallength = record.getLocallength() + "";
					if (voiceLocal.length() > 0) {
						isFileExist = true;
					} else {
						isFileExist = false;
					}
					if (isFileExist) {// 文件确实存在
						// Voice is uploaded only while voicenet holds no URL, so an uploaded clip
						// is not sent twice.
						if (getNum(voiceURL) == 0) {
							voiceURL = uploadVoice(record, voiceLocal,
									locallength);
							if (voiceURL == null) {
								return;
							}
						}
					}
				}
				putRecordJson(array, json, record);
				// Persists each record, with its new URLs, before the batch is submitted.
				DBManager.Instance(mContext).getPatrolDb()
						.updatePatrolRecord(record);
			}
			// One request covers every record of the point; the reply is handled by
			// uploadCallback.
			new PatrolOperator(mContext, uploadCallback).savePatrolRecord(array.toString(), 1, checkTime);
		}
	}

	private String uploadPictureList(String pictureURL, PatrolRecord reTemp,
			String pictureLocal) {
		String pictureExist = pictureLocal;
		int pitureNum = getNum(pictureURL);
		// 有本地图片丢失时，重新上传全部现存图片
		if (pictureLocal.length() != getExistFile(pictureLocal, 0).length()) {
			pictureExist = getExistFile(pictureLocal, 0);
			pictureURL="";
			pitureNum=0;
		}
		String[] pictures = pictureExist.split(";");
		// When every local file is gone, pictureExist is "" and splits to one empty entry.
		// uploadImage returns "" for it, so picnet ends up "".
		if (pictures.length > pitureNum) {// 此条记录的图片有新增的，需要立即上传
			for (int i = pitureNum; i < pictures.length; i++) {
				pictureURL = uploadOnePicture(pictureURL, reTemp, pictures[i]);
				if (pictureURL == null) {
					return null;
				}
			}
			reTemp.setPicnet(pictureURL);
			DBManager.Instance(mContext).getPatrolDb()
					.updatePatrolRecordPic(reTemp);
		} else {
			reTemp.setPicnet(pictureURL);
		}

		return pictureURL;
	}

	// 上传一张图片
	private String uploadOnePicture(String oldUrls, PatrolRecord reTemp,
			String pictures) {
		String newUrls = null;
		String existUrl = isUploaded(pictures);
		if (existUrl != null) {// 已经上传过了，从这上面取URL
			newUrls = joinPicPath(oldUrls, existUrl);
		} else {// 没有上传，立即上传
			String fileName = uploadImage(pictures);
			if (fileName != null) {
				UploadService.getMap().put(pictures, fileName);
				newUrls = joinPicPath(oldUrls, fileName);
			} else {// 上传失败，更新URL并终止上传，下次再上传此文件
				if (oldUrls.length() == 0) {// 此条记录需要上传的图片第一张就上传失败
					point.setUploadStatus(3);
					EventBus.getDefault().post(
							new IUploadPatrolEvent(point,
									mStatus.fail));
				} else {
					// Saving the partial list lets the next run skip these pictures by count.
					reTemp.setPicnet(oldUrls);
					DBManager.Instance(mContext).getPatrolDb()
							.updatePatrolRecordPic(reTemp);
					point.setUploadStatus(3);
					EventBus.getDefault().post(
							new IUploadPatrolEvent(point,
									mStatus.fail));
				}
			}
		}
		return newUrls;
	}

	/**
	 * Joins with a comma, e.g. "u1" and "u2" give "u1,u2"; an empty old list gives just the new
	 * URL.
	 */
	private String joinPicPath(String oldUrls, String fileName) {
		String newUrls;
		if (oldUrls.length() > 0) {
			newUrls = oldUrls + "," + fileName;
		} else {
			newUrls = fileName;
		}
		return newUrls;
	}

	// 上传一段声音
	private String uploadVoice(PatrolRecord reTemp, String voiceLocal, String netLength) {
		// Both null and "" from uploadAudio count as failure.
		String voiceURL = uploadAudio(voiceLocal, netLength);
		if (voiceURL != null && voiceURL.length() != 0) {
			reTemp.setVoicenet(voiceURL);
			try {
				// netLength is the caller's locallength string; uploadAudio's reassignment of its
				// own parameter does not reach here. A non-numeric value stores 0.
				reTemp.setNetlength(Long.parseLong(netLength));
			} catch (Exception e) {
				reTemp.setNetlength(0L);
			}
			DBManager.Instance(mContext).getPatrolDb()
					.updatePatrolRecord(reTemp);
		} else {
			// Normalizes "" to null so that run() aborts on this record.
			voiceURL = null;
			point.setUploadStatus(3);
			EventBus.getDefault().post(
					new IUploadPatrolEvent(point,
							mStatus.fail));
		}
		return voiceURL;
	}

	// 寻找已经上传成功的文件名
	public String isUploaded(String pictureName) {
		String result = null;
		if (UploadService.getMap().get(pictureName) != null) {// 如本次上传中已经上传过此图片
			result = UploadService.getMap().get(pictureName);
		}
		return result;
	}

	private String nonEmptyOrSpace(String data) {
		if (data == null || data.length() == 0) {
			return " ";
		}
		return data;
	}

	/**
	 * Keeps the ';'-separated paths whose files exist, e.g. "a;b;c" with b missing gives "a;c".
	 * kind 1 tests the whole string as one path and returns it or "".
	 */
	public String getExistFile(String pictures, int kind) {// kind=0:图片，kind=1:录音
		if (pictures.length() == 0) {
			return "";
		}
		StringBuilder newPictures = new StringBuilder();
		if (kind == 0) {// 文件名以；分割
			String[] photos = pictures.split(";");

			for (int j = 0; j < photos.length; j++) {
				if (newPictures.toString().length() == 0 && isFileExist((photos[j]))) {
					newPictures.append(photos[j]);
				} else if (isFileExist((photos[j]))) {
					newPictures.append(";").append(photos[j]);
				}
			}
		} else {// 一个文件
			if (isFileExist(pictures)) {
				newPictures.append(pictures);
			}
		}
		return newPictures.toString();
	}

	/**
	 * Counts comma-separated URLs: null or "" gives 0 and "u1,u2" gives 2.
	 */
	public int getNum(String pictures) {// 已上传了几张图片
		if (pictures == null || pictures.length() == 0) {
			return 0;
		}
		int num = 0;
		String[] photos = pictures.split(",");
		if (photos != null) {
			num = photos.length;
		}
		return num;
	}

	/**
	 * Any exception, such as from a null path, yields false.
	 */
	public boolean isFileExist(String path) {
		boolean result = false;
		try {
			File temp = new File(path);
			if (temp.exists()) {
				result = true;
			}
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Returns "" for an empty path, null for an empty reply or a ret that is not "true", and the
	 * url on success. An exception such as unparsable JSON leaves url at "".
	 */
	public String uploadAudio(String filePath, String netLength) {
		String url = "";
		try {
			if (filePath.length() == 0) {
				return "";
			}
			Map<String, String> params = new HashMap<String, String>();
			params.put("format", "amr-mp3");
			String TOKEN = PreferencesUtils.getSharePreStr(mContext,
					"TOKEN");
			params.put("token", TOKEN);
			params.put("basetoken", Tools.getBasetoken());
			String updata = new OKGoUtil().uploadFile(StudyApplication.UPLOAD_FILE_STRING, params, mContext, filePath, filePath);
			if (TextUtils.isEmpty(updata)) {
				return null;
			}
			JSONObject json = new JSONObject(updata);
			String ret = PreferencesUtils.isNull(json, "ret");
			if (ret != null && "true".equals(ret)) {
				url = PreferencesUtils.isNull(json, "url");
				netLength = PreferencesUtils.isNull(json, "duration");
				try {
					// Removes the local recording through Utils.deleteDir only after the server
					// accepted it; errors are ignored.
					Utils.deleteDir(filePath);
				} catch (Exception e) {
				}
			} else {
				url = null;
			}
			if (netLength == null || netLength.length() == 0) {
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * Returns "" for an empty path and the url when ret is "true". It returns null for a null
	 * reply, a rejected reply or unparsable JSON, and only null stops uploadOnePicture.
	 */
	public String uploadImage(String filePath) {
		String url = null;
		if (filePath.length() == 0) {
			return "";
		}
		final HttpBase httpBase = new HttpBase(mContext);// 读取配置的url路径
		String updata = new String();
		updata = httpBase.uploadFile(filePath,
				StudyApplication.UPLOAD_FILE_STRING); // 上传文件
		if (updata != null) {
			JSONObject json;
			try {
				json = new JSONObject(updata);
				String ret = PreferencesUtils.isNull(json, "ret");
				if (ret != null && "true".equals(ret)) {
					url = PreferencesUtils.isNull(json, "url");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}

		return url;
	}

	@Override
	public String call() {
		run();
		if (point != null) {
			return point.getUuid();
		}
		return "";
	}

}
