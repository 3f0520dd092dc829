/*
 * Uploads one offline inspection record and reports progress on EventBus as IUploadInspectionEvent
 * start, success or fail. call() runs run(), which marks the record as started and, for a record
 * with nonzero status, sends each pending local picture through HttpBase. Each returned URL is
 * appended to the record's comma-separated network list. run() then saves the record and passes it
 * to InspectionOperator.saveOfflineResult, whose reply reaches uploadCallback. A success or a
 * duplicate reply deletes the local record, while a failure writes a status code and message back
 * to the database. UploadService's shared map links a local path to its uploaded URL, so a cached
 * picture is not sent again.
 */
package com.mx.garrano.asynctask;

import android.content.Context;
import android.text.TextUtils;

import com.campus.http.okgo.OKGoEvent;
import com.campus.inspection.InspectionOperator;
import com.campus.inspection.bean.InspectionRecordBean;
import com.campus.patrol.model.UploadService;
import com.mx.garrano.Interceptor.IUploadInspectionEvent;
import com.mx.garrano.Interceptor.IUploadInspectionEvent.mStatus;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.http.HttpBase;
import com.mx.garrano.utils.PreferencesUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//上传线程实体类
public class UploadInspectionDataThread implements Callable<String> {
	private Context mContext = null;
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private String mName = "";
	private InspectionRecordBean record;
	/**
	 * Receives the server reply for saveOfflineResult and decides whether the local record is
	 * deleted (accepted) or updated with a failure status (rejected).
	 */
	private OKGoEvent uploadCallback = new OKGoEvent() {

		@Override
		public void onStart(Object t) {

		}

		@Override
		public void onSuccess(Object t) {
			try {
				// The response must be a JSON string; parsing failure lands in the catch below,
				// which reports it as a failure and keeps the local record.
				JSONObject json = new JSONObject((String) t);
				boolean ret = json.getBoolean("ret");
				if (ret) {
					EventBus.getDefault().post(
							new IUploadInspectionEvent(record,
									mStatus.success));
					DBManager.Instance(mContext).getInspectionDb()
							.deletePatrolRecord(record.getUuid());
				} else {
					String msg = json.getString("msg");
					// 服务器已有此记录，视为上传成功
					if("重复上传".equals(msg)){
						EventBus.getDefault().post(
								new IUploadInspectionEvent(record,
										mStatus.success));
						DBManager.Instance(mContext).getInspectionDb()
								.deletePatrolRecord(record.getUuid());
					}else{
						// Passes the parsed JSONObject so that onFailure can read errtype and msg
						// from it.
						onFailure(json);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				
				// Here t is the raw String, so the cast in onFailure throws and falls to its
				// catch, which gives status 3.
				onFailure(t);
			}
		}

		@Override
		public void onFailure(Object t) {
			try {
				JSONObject json = (JSONObject) t;
				// Maps errtype to an upload status: 3→6, 2→7, 4→9, 1→10, 0→3. A missing errtype
				// throws into the catch (status 3), and any other value leaves the status set
				// earlier.
				int errtype=json.getInt("errtype");
				// 按服务器返回的errtype设置上传状态
				if (errtype == 3) {
					record.setUploadstatus(6);
				} else if (errtype == 2) {
					record.setUploadstatus(7);
				} else if (errtype == 4) {
					record.setUploadstatus(9);
				} else if (errtype == 1) {
					record.setUploadstatus(10);
				} else if (errtype == 0) {// 默认
					record.setUploadstatus(3);
				}
				record.setErrormsg(PreferencesUtils.isNull(json, "msg"));
			} catch (Exception e) {
				e.printStackTrace();
				record.setUploadstatus(3);
			}
			// Runs after both the try and the catch, so the record always stays in the database
			// with its failure status.
			DBManager.Instance(mContext).getInspectionDb().updatePatrolRecord(record);
			EventBus.getDefault().post(
					new IUploadInspectionEvent(record,
							mStatus.fail));
		}
		

		@Override
		public void onNetError(Object t) {
			// Unlike onFailure, status 8 is only set on the object and posted; it is not written
			// to the database.
			record.setUploadstatus(8);
			EventBus.getDefault().post(
					new IUploadInspectionEvent(record,
							mStatus.fail));
		}

	};

	public UploadInspectionDataThread(Context context, InspectionRecordBean record) {
		super();
		mContext = context;
		this.record = record;
		// Read once per task and sent as usercode.
		mName = PreferencesUtils.getSharePreStr(mContext, "account_username");
	}

	// 递交参数json
	private void putRecordJson(JSONArray array, JSONObject json,
			InspectionRecordBean reTemp) {
		try {
			json.put("status", reTemp.getStatus());
			json.put("questionuuid", reTemp.getUuid());
			json.put("addtype", 0);
			json.put("usercode", mName);
			// Empty parts become a single space so each "#_" field is present, e.g. content "" and
			// picnet "u1,u2" give " #_u1,u2".
			json.put("questioncontent", nonEmptyOrSpace(reTemp.getContent())
					+ "#_" + nonEmptyOrSpace(reTemp.getPicnet()));
			checkTime = format.format(new Date(reTemp.getCreatetime()));
			json.put("checktime", checkTime);
			json.put("phoneuuid", reTemp.getUuid());
			array.put(json);
		} catch (Exception e) {
		}
	}

	/**
	 * Set as a side effect of putRecordJson to the record's formatted creation time.
	 */
	private String checkTime = "";

	public void run() {
		if (record != null) {
			// Status 0 marks the record as in progress before the start event is posted.
			record.setUploadstatus(0);
			EventBus.getDefault().post(
					new IUploadInspectionEvent(record,
							mStatus.start));
			JSONArray array = new JSONArray();
			JSONObject json = new JSONObject();
			// Pictures are uploaded only for records with a nonzero status; a status-0 record is
			// submitted with whatever picnet it already has.
			if (record.getStatus() != 0) {

				String pictureLocal = record.getPiclocal();// 图片本地地址
				String pictureURL = record.getPicnet();// 上传后得到的文件地址

				// getPiclocal() must not be null, because length() is called on it.
				if ((pictureLocal.length() > 0)) {

					pictureURL = uploadPictureList(pictureURL, record,
							pictureLocal);
					if (pictureURL == null) {
						// uploadOnePicture has already posted the fail event, so the record is not
						// submitted; call() still returns its uuid.
						return;
					}
				}
			}

			putRecordJson(array, json, record);

			// Saving before submission keeps newly uploaded picture URLs even if the server call
			// fails.
			DBManager.Instance(mContext).getInspectionDb()
					.updatePatrolRecord(record);

			new InspectionOperator(mContext, uploadCallback).saveOfflineResult(record);

		}
	}

	private String uploadPictureList(String pictureURL,
			InspectionRecordBean reTemp, String pictureLocal) {
		String pictureExist = pictureLocal;
		int pitureNum = getNum(pictureURL);
		// getExistFileNew drops as many local paths as there are stored URLs, plus any missing
		// files. For local "a;b;c" with picnet "u1" and all files present, the filtered list is
		// "b;c"; its length differs, so uploads start at 0 and append to "u1".
		if (pictureLocal.length() != getExistFileNew(pictureLocal, pictureURL, 0)
				.length()) {
			pictureExist = getExistFileNew(pictureLocal, pictureURL, 0);
			pitureNum = 0;
		}
		String[] pictures = pictureExist.split(";");
		// The length check matters because "".split(";") yields one empty entry. Without it, a
		// fully filtered list would still try to upload "".
		if (pictureExist.length() > 0 && pictures.length > pitureNum) {// 此条记录的图片有新增的，需要立即上传
			// Uploads start at index pitureNum (0 once the uploaded paths are filtered out above), so
			// with 2 URLs and 4 local paths only paths 3 and 4 are sent, and their URLs are appended
			// in order.
			for (int i = pitureNum; i < pictures.length; i++) {
				pictureURL = uploadOnePicture(pictureURL, reTemp, pictures[i]);
				if (pictureURL == null) {
					return null;
				}
			}
			reTemp.setPicnet(pictureURL);
			DBManager.Instance(mContext).getInspectionDb()
					.updatePatrolRecordPic(reTemp);
		} else {
			reTemp.setPicnet(pictureURL);
		}

		return pictureURL;
	}

	// 上传一张图片
	private String uploadOnePicture(String oldUrls,
			InspectionRecordBean reTemp, String pictures) {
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
					record.setUploadstatus(3);
					EventBus.getDefault().post(
							new IUploadInspectionEvent(record,
									mStatus.fail));
				} else {
					// Saving the partial URL list lets getNum and getExistFileNew skip these
					// pictures on the next attempt.
					reTemp.setPicnet(oldUrls);
					DBManager.Instance(mContext).getInspectionDb()
							.updatePatrolRecordPic(reTemp);
					record.setUploadstatus(3);
					EventBus.getDefault().post(
							new IUploadInspectionEvent(record,
									mStatus.fail));
				}
			}
		}
		return newUrls;
	}

	/**
	 * Joins with a comma, e.g. "u1" and "u2" give "u1,u2"; an empty old list gives just "u2".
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
	 * Keeps only the ';'-separated paths whose files exist, rejoined with ';'. For example,
	 * "a;b;c" with b missing gives "a;c"; kind 1 tests the whole string as one path.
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
	 * Same as getExistFile, but first skips as many leading paths as netPictures has
	 * comma-separated entries.
	 */
	public String getExistFileNew(String pictures, String netPictures, int kind) {// kind=0:图片，kind=1:录音
		if (pictures.length() == 0) {
			return "";
		}
		StringBuilder newPictures = new StringBuilder();
		if (kind == 0) {// 文件名以；分割
			String[] photos = pictures.split(";");
			String[] netPicturesLists = netPictures.split(",");
			// 跳过已有网络地址的图片
			int netNum= 0 ;
			if(!TextUtils.isEmpty(netPictures))
				netNum =netPicturesLists.length;
			// Skips as many local paths as there are ','-split network entries; an empty
			// netPictures skips none.
			for (int j = netNum; j < photos.length; j++) {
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
	 * Returns "" for an empty path, the url on ret "true", otherwise null (also for an unparsable response);
	 * only null is treated as failure by callers.
	 */
	public String uploadImage(String filePath) {
		String url = null;
		if (filePath.length() == 0) {
			return "";
		}
		final HttpBase httpBase = new HttpBase(mContext);// 读取配置的url路径
		String updata = new String();
		updata = httpBase.uploadFile(filePath, StudyApplication.UPLOAD_FILE_STRING); // 上传文件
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
		if (record != null) {
			return record.getUuid();
		}
		return "";
	}

}
