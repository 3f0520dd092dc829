/*
 * Downloads home-page news pictures and keeps a local cache of them in sync. excueThread posts the
 * username and tokens synchronously on a one-thread executor, and getJsonData turns the "binders"
 * array into StudyNews items. updateStudyNews compares those items with rows already in the news
 * table, downloads any missing images and flags each item. When anything changed, it updates the
 * table and posts an IHomepageEvent for news pictures on the default EventBus.
 */
package com.mx.garrano.asynctask;

import android.content.Context;

import com.campus.http.okgo.OKGoUtil;
import com.mx.garrano.Interceptor.IHomepageEvent;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.asynctask.file.DownloadFile;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.model.StudyNews;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 从网络获取消息图片
 */
public class GetNewsPic {

	private String username;
	private Context context;
	/**
	 * Performs the blocking image downloads in updateStudyNews.
	 */
	DownloadFile downloadFile;

	public GetNewsPic(String username, Context context) {
		this.username = username;
		this.context = context;
		downloadFile = new DownloadFile();
	}

	/**
	 * 方法描述：判断两条消息的内容地址是否相同
	 */
	private boolean isSameContent(StudyNews cur, StudyNews last) {
		try {
			if (last.getContentUrl().equals(cur.getContentUrl())) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	public void excueThread() {
		if (StudyApplication.mIsNetConnect) {
			// Calling shutdown right after execute lets the queued task finish and then ends the
			// single worker, so each call uses its own short-lived executor.
			ScheduledExecutorService scheduledThreadPool = new ScheduledThreadPoolExecutor(1);
			scheduledThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("username", username);
					String token=PreferencesUtils.getSharePreStr(context,"TOKEN");
					params.put("token", token);
					params.put("basetoken",Tools.getBasetoken());
					try {
						String result = new OKGoUtil().syncPost(StudyApplication.GET_NEWS_PIC, params,context);
						getJsonData(result);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			scheduledThreadPool.shutdown();
		}
	}

	/**
	 * Also callable directly with a reply string; null or empty input is ignored.
	 */
	public void getJsonData(String regResult) {
		if(regResult==null||regResult.length()==0) return ;
		try {
			JSONObject jsonObj = new JSONObject(regResult);
			String results = PreferencesUtils.isNull(jsonObj, "ret");
			// Any ret other than null, empty or "false" is taken as success, so "1" passes as well
			// as "true".
			if (results != null && !"false".equals(results) && !"".equals(results)) {
				List<StudyNews> list = new ArrayList<StudyNews>();
				JSONArray binders = jsonObj.getJSONArray("binders");
				for (int i = 0; i < binders.length(); i++) {
					StudyNews homemain = new StudyNews();
					homemain.setId(PreferencesUtils.isNull(binders.getJSONObject(i), "pid"));
					homemain.setImgUrl(PreferencesUtils.isNull(binders.getJSONObject(i), "imgurl"));
					homemain.setContentUrl(PreferencesUtils.isNull(binders.getJSONObject(i), "contenturl"));
					homemain.setSendtime(PreferencesUtils.isNull(binders.getJSONObject(i), "sendtime"));
					list.add(homemain);
				}
				updateStudyNews(list);
			}
		} catch (Exception e) {
			e.getMessage();
		}
	}

	/**
	 * Visits items from last to first and matches each to a stored row by id. NeedUpdate becomes 1
	 * when an item is new or its image or content must be refreshed, -1 when downloading a new
	 * item's image failed, and 0 when nothing changed.
	 */
	public void updateStudyNews(List<StudyNews> mStudyNews) {
		if (mStudyNews == null || mStudyNews.size() == 0)
			return;
		List<StudyNews> mBeans = new ArrayList<StudyNews>();
		DBManager.Instance(context).getNewsDb().queryHomemain(mBeans);
		int judge = 0;
		for (int i = mStudyNews.size() - 1; i >= 0; i--) {
			String id = mStudyNews.get(i).getId();
			Boolean bMatch = false;
			StudyNews slastBean = null;
			for (int j = 0; j < mBeans.size(); j++) {
				if (id.equals(mBeans.get(j).getId())) {
					bMatch = true;
					slastBean = mBeans.get(j);
					// A matched item starts with the stored image path, so unchanged entries keep
					// pointing at their cached file.
					mStudyNews.get(i).setImageBmp(mBeans.get(j).getImageBmp());
					break;
				}
			}
			
			if (!bMatch) {// 需要缓存图片以及内容到本地
				if (!StringUtils.isNullOrEmpty(mStudyNews.get(i).getImgUrl())) {
					try {
						String stemp = mStudyNews.get(i).getImgUrl();
						// The file name is everything after the last "/", so "a/b/pic.jpg" gives
						// "pic.jpg". A URL with no "/" uses the whole string, because lastIndexOf
						// returns -1.
						String name = stemp.substring(stemp.lastIndexOf("/") + 1);
						// New items fetch the URL with "_700x" appended but save the file under
						// the plain name.
						String imgPath = downloadFile.downFile2Local(
								mStudyNews.get(i).getImgUrl()+"_700x",
								Tools.getExternDir(context, 1) + "/adCacheImgs", name);
						mStudyNews.get(i).setImageBmp(imgPath);
						mStudyNews.get(i).setNeedUpdate(1);
					} catch (Exception e) {
						mStudyNews.get(i).setNeedUpdate(-1);
						e.printStackTrace();
					}
				} else {
					mStudyNews.get(i).setNeedUpdate(1);
				}
				judge = 1;
			} else {
				if (!StringUtils.isNullOrEmpty(mStudyNews.get(i).getImgUrl())) {
					try {
						String stemp = mStudyNews.get(i).getImgUrl();
						String name = stemp.substring(stemp.lastIndexOf("/") + 1);
						String imgPath = Tools.getExternDir(context, 1) + 
								"/adCacheImgs/" + name;
						File fileExist = new File(imgPath);
						// A known item whose cached file is gone is downloaded again, from the URL
						// without the suffix.
						if (!fileExist.exists()) {// 需要缓存图片

							imgPath = downloadFile.downFile2Local(
									mStudyNews.get(i).getImgUrl(),
									Tools.getExternDir(context, 1) + "/adCacheImgs",
									name);
							mStudyNews.get(i).setImageBmp(imgPath);
							mStudyNews.get(i).setNeedUpdate(1);
							judge = 1;
						} else if (!isSameContent(mStudyNews.get(i), slastBean)) {// 需要缓存内容
							judge = 1;
							mStudyNews.get(i).setNeedUpdate(1);
						} else {
							mStudyNews.get(i).setNeedUpdate(0);
						}
					} catch (Exception e) {
						mStudyNews.get(i).setNeedUpdate(0);
						e.printStackTrace();
					}
				} else {
					mStudyNews.get(i).setNeedUpdate(0);
				}
			}
		}
		// judge becomes 1 when any item is new or needs refreshing. With no change, the table is
		// left as is and no event is posted.
		if (judge != 0) {
			DBManager.Instance(context).getNewsDb().updateHomemain(mStudyNews);
			EventBus.getDefault().post(new IHomepageEvent(IHomepageEvent.eNews.eNewsPic));
		}
	}
}
