/*
 * Fetches the home page's recommended content list from the business server, caches the raw item
 * array in shared preferences and turns it into HotItem objects. getHots builds a form post with
 * the stored username, token and base token. It reports progress through the optional AsyEvent:
 * first onStart, then either onSuccess with the parsed list or onFailure. parseHots walks the item
 * array and hands each item's head, its content with the picture list, and its foot entries to the
 * private parsers. The cache key lives in a static field that every constructor overwrites from
 * the current account and organisation.
 */
package com.mx.garrano.homepage;

import android.content.Context;

import com.campus.conmon.Constants;
import com.campus.http.okgo.IParse;
import com.campus.http.okgo.OKGoHelp;
import com.lidroid.xutils.http.RequestParams;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.homepage.bean.HotFootItem;
import com.mx.garrano.homepage.bean.HotItem;
import com.mx.garrano.homepage.bean.HotItemContent;
import com.mx.garrano.homepage.bean.HotItemHead;
import com.mx.garrano.homepage.bean.HotPicItem;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotOperator {
	private String username = "";
	private Context context;
	private AsyEvent event;
	/**
	 * Cache key of the form username_hotList_orgid, e.g. user "t01" in org "9" gives
	 * "t01_hotList_9"; being static, it holds the values from the most recently constructed
	 * operator.
	 */
	public static String HOTLIST = "";

	public HotOperator(Context context) {
		super();
		this.context = context;
		username = PreferencesUtils.getSharePreStr(context,
				"account_username");
		HOTLIST = username
				+ "_hotList_"
				+ PreferencesUtils.getSharePreStr(context,
						"ORGID");
	}

	/**
	 * With a null event the request still runs, but no callbacks are made.
	 */
	public HotOperator(Context context, AsyEvent event) {
		super();
		this.context = context;
		this.event = event;
		username = PreferencesUtils.getSharePreStr(context,
				"account_username");
		HOTLIST = username
				+ "_hotList_"
				+ PreferencesUtils.getSharePreStr(context,
						"ORGID");
	}

	/**
	 * 基础内容解析
	 * 
	 * @param content
	 * @param json
	 */
	private void parseContent(HotItemContent content, JSONObject json)
			throws JSONException {
		content.title = PreferencesUtils.isNull(json, "title");
		content.textcontent = PreferencesUtils.isNull(json, "textcontent");
		content.contenturl = PreferencesUtils.isNull(json, "contenturl");
		content.picscale = PreferencesUtils.isNull(json, "picscale");
		// piclist is read with getJSONArray, so a content object without it throws and aborts
		// parsing of the whole list.
		JSONArray picJsons = json.getJSONArray("piclist");
		parsePicList(content.picList, picJsons);
	}

	/**
	 * 基础头部解析
	 * 
	 * @param head
	 * @param json
	 */
	private void parseHead(HotItemHead head, JSONObject json) {
		head.pic = PreferencesUtils.isNull(json, "pic");
		head.name = PreferencesUtils.isNull(json, "name");
		head.time = PreferencesUtils.isNull(json, "time");
	}

	private void parsePicList(ArrayList<HotPicItem> picList, JSONArray picJsons)
			throws JSONException {
		for (int i = 0; i < picJsons.length(); i++) {
			HotPicItem pic = new HotPicItem();
			JSONObject picJson = picJsons.getJSONObject(i);
			pic.url = PreferencesUtils.isNull(picJson, "picurl");
			pic.title = PreferencesUtils.isNull(picJson, "pictitle");
			pic.forwardurl = PreferencesUtils.isNull(picJson, "forwardurl");
			picList.add(pic);
		}
	}

	private void parseFootList(ArrayList<HotFootItem> footList,
			JSONArray footJsons) throws JSONException {
		// Entries are appended in JSON order after anything the given list already holds.
		for (int i = 0; i < footJsons.length(); i++) {
			HotFootItem foot = new HotFootItem();
			JSONObject footJson = footJsons.getJSONObject(i);
			foot.location = PreferencesUtils.isNull(footJson, "location");
			foot.content = PreferencesUtils.isNull(footJson, "content");
			foot.forwardurl = PreferencesUtils.isNull(footJson, "forwardurl");
			footList.add(foot);
		}
	}

	/**
	 * 推荐页面
	 */
	public void getHots() {
		if (event != null)
			event.onStart();
		try {
			RequestParams params = new RequestParams();
			params.addBodyParameter("usercode", username);
			params.addBodyParameter("token", PreferencesUtils.getSharePreStr(
					context, "TOKEN"));
			params.addBodyParameter("basetoken", Tools.getBasetoken());
			
			new OKGoHelp().xutils2OKGoPost(Constants.BUSINESS_URL+"getIndexContent.action", params,
					context, event, new IParse() {
						
						@Override
						public void parse(String jsonStr) {
							try {
								JSONObject json = new JSONObject(jsonStr);
								// A false "ret" reports the server's "msg" and skips both caching
								// and parsing.
								if (!json.getBoolean("ret")) {
									if (event != null) {
										event.onFailure(PreferencesUtils.isNull(json, "msg"));
									}
									return;
								}
								ArrayList<HotItem> itemList = new ArrayList<HotItem>();

								JSONArray itemJsons = json.getJSONArray("itemlist");
	                            //做缓存
								PreferencesUtils.putSharePre(context, HOTLIST, itemJsons.toString());
								parseHots(itemList, itemJsons);
								if (event != null) {
									event.onSuccess(itemList);
								}
							} catch (Exception e) {
								if (event != null) {
									event.onFailure(null);
								}
							}
						}
					});
		} catch (Exception e) {
			// Failures while building or sending the request are also reported as onFailure(null).
			if (event != null) {
				event.onFailure(null);
			}
		}
	}

	public void parseHots(ArrayList<HotItem> list, JSONArray itemJsons)
			throws JSONException {
		for (int i = 0; i < itemJsons.length(); i++) {
			JSONObject itemJson = itemJsons.getJSONObject(i);
			HotItem item = new HotItem();
			item.setLogo(PreferencesUtils.isNull(itemJson, "itemlogo"));
			item.setTitle(PreferencesUtils.isNull(itemJson, "itemtitle"));
			item.setCode(PreferencesUtils.isNull(itemJson, "itemcode"));
			item.setSort(PreferencesUtils.isNull(itemJson, "itemsort"));
			item.setType(PreferencesUtils.isNull(itemJson, "itemtype"));
			item.setMoreurl(PreferencesUtils.isNull(itemJson, "itemmoreurl"));
			item.setDetailurl(PreferencesUtils
					.isNull(itemJson, "itemdetailurl"));

			// 解析item头部数据
			JSONObject headJson = itemJson.getJSONObject("itemhead");
			parseHead(item.head, headJson);
			// 解析item内容
			JSONObject contentJson = itemJson.getJSONObject("itemcontent");
			parseContent(item.content, contentJson);
			// 解析item底部信息
			JSONArray footJsons = itemJson.getJSONArray("itemfoot");
			parseFootList(item.footItems, footJsons);
			// Items are appended only once fully parsed, so after an exception the list holds just
			// the items before the failing one.
			list.add(item);
		}
	}
}
