/*
 * Reads the newest news item from a JSON response, stores it and hands it to the rest of the app.
 * excueThread starts a thread running a LastNewsFetcher built with this instance, but only while
 * StudyApplication.mIsNetConnect is true. getJsonData builds one NewsData from the first entry of
 * the response's "list" array. It then writes that item to the news table through DBManager and
 * posts it as an IHomepageEvent on the default EventBus.
 */
package com.mx.garrano.asynctask;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.mx.garrano.Interceptor.IHomepageEvent;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.model.NewsData;
import com.mx.garrano.utils.PreferencesUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetLastNews  {

	String requestUrl;
	Context context;
	final HttpUtils httpUtils = new HttpUtils();
	boolean autoFetch = false;

	public GetLastNews(String requestUrl, Context context,boolean autoFetch) {
		this.requestUrl = requestUrl;
		this.context = context;
		this.autoFetch = autoFetch;
	}

	public void excueThread() {
		// With the network flag false, no thread starts and the caller gets no signal either way.
		if (StudyApplication.mIsNetConnect){
			new Thread(new LastNewsFetcher(this)).start();
		}
	}


	
    /**
    * Parses the first news item of the response, stores it and posts it on the event bus.
    *
    * @param json response text
    */
	public void getJsonData(String json) {
		// Null or empty text ends the method before parsing, so nothing is stored or posted.
		if (json == null || json.length() == 0)
			return;

		// Any exception thrown while parsing, storing or posting is caught and discarded. A
		// malformed response therefore produces no stored item and no event, and the caller cannot
		// tell which happened.
		try {
			JSONObject jjo = new JSONObject(json);
			String flag = PreferencesUtils.isNull(jjo, "ret");
			// A ret that PreferencesUtils.isNull returns as null or "false" stops here. Any other
			// value, such as "true", goes on to read the list.
			if (flag == null || flag.equals("false"))
				return;
			JSONArray jsonObjs = jjo.getJSONArray("list");

			// An empty list does nothing. With several entries, only index 0 is used and the rest
			// are dropped.
			if (0 < jsonObjs.length()) {
				NewsData newsData = new NewsData();
				JSONObject jsonObj = jsonObjs.getJSONObject(0);
				// Holds the 19 fields by slot. Slots 7 and 8 are filled last, but each slot goes
				// to its own setter, so the fill order does not matter.
				String[] strarr = new String[19];
				strarr[0] = PreferencesUtils.isNull(jsonObj, "id");// 资讯id
				strarr[1] = PreferencesUtils.isNull(jsonObj, "title");// 标题
				strarr[2] = PreferencesUtils.isNull(jsonObj, "picturePath");// 图片地址
				strarr[3] = PreferencesUtils.isNull(jsonObj, "contents");// 内容
				strarr[4] = PreferencesUtils.isNull(jsonObj, "summary");// 摘要
				strarr[5] = PreferencesUtils.isNull(jsonObj, "recommended");// 推荐
				strarr[6] = PreferencesUtils.isNull(jsonObj, "url");// 资讯url
				strarr[9] = PreferencesUtils.isNull(jsonObj, "sendUsercode"); // 发送
																					// 用户使用code
				strarr[10] = PreferencesUtils.isNull(jsonObj, "sendusername"); // 发送 用户名称
				strarr[11] = PreferencesUtils.isNull(jsonObj, "sendheadphoto"); // 发送用户 头像地址
				strarr[12] = PreferencesUtils.isNull(jsonObj, "sendtype"); // 发送类型
				strarr[13] = PreferencesUtils.isNull(jsonObj, "sendOrgid"); // 单位ID
				strarr[14] = PreferencesUtils.isNull(jsonObj, "sendorgname"); // 单位
																					// 名称
				strarr[15] = PreferencesUtils.isNull(jsonObj, "areaid"); // 单位区域号
				strarr[16] = PreferencesUtils.isNull(jsonObj, "areaname"); // 单位区域名
				strarr[17] = PreferencesUtils.isNull(jsonObj, "sendtime"); // 发送时间
				strarr[18] = PreferencesUtils.isNull(jsonObj, "differencetime"); // 已经发送之间
				strarr[7] = PreferencesUtils.isNull(jsonObj, "category"); // 资讯分类Id
				strarr[8] = PreferencesUtils.isNull(jsonObj, "categoryname"); // 资讯分类名称
				
				newsData.setId(strarr[0]);
				newsData.setTitle(strarr[1]);
				newsData.setPicturePath(strarr[2]);
				newsData.setContents(strarr[3]);
				newsData.setSummary(strarr[4]);
				// recommended is set only when its text is non-empty. For example, "1" sets 1,
				// while non-numeric text makes Integer.valueOf throw, and the catch drops the
				// whole item.
				if (strarr[5].length() > 0)
					newsData.setRecommended(Integer.valueOf(strarr[5]));
				newsData.setNewsUrl(strarr[6]);

				newsData.setSendusername(strarr[10]);
				newsData.setSendUsercode(strarr[9]);
				newsData.setSendheadphoto(strarr[11]);
				newsData.setSendtype(strarr[12]);
				newsData.setSendOrgid(strarr[13]);
				newsData.setSendorgname(strarr[14]);
				newsData.setAreaid(strarr[15]);
				newsData.setAreaname(strarr[16]);
				newsData.setSendtime(strarr[17]);
				newsData.setDifferencetime(strarr[18]);
				newsData.setCategory(strarr[7]);
				newsData.setCategoryname(strarr[8]);
				
				// The single item is wrapped in a list for insertNewsLis. A recommended value of 0
				// passes 0 as the second argument, and any other value passes 1.
				List<NewsData> list = new ArrayList<NewsData>();
				list.add(newsData);
				//判断是不是重大新闻
				if(newsData.getRecommended() == 0){
				//插入 新闻表中
				DBManager.Instance(context).getNewsDb().insertNewsLis(list, 0);
				}
				else{
					DBManager.Instance(context).getNewsDb().insertNewsLis(list, 1);
				}
				
				// Posted after the insert call, so an exception during the insert skips the event
				// as well.
				EventBus.getDefault().post(new IHomepageEvent(IHomepageEvent.eNews.eNewsContent,newsData));
	
			}
		} catch (Exception e) {

		}

	}
}
