/*
 * Loads the focus configuration and the homepage top data from the business server and fills
 * caller-supplied lists in place. The constructor reads the stored username and ORGID and builds
 * the static cache key HOMEPAGE_TOP_DATA. getFocus and getHomepageTop call onStart, post usercode
 * and tokens through OKGoHelp, and parse the reply in an IParse callback. The parse methods clear
 * each target list, rebuild it from the JSON arrays and sort items by ascending sort. They then
 * report onSuccess, or onFailure when ret is false or parsing throws. parseTop also stores the raw
 * reply under the cache key when its cache argument is 0.
 */
package com.mx.garrano.focus;

import android.content.Context;

import com.campus.conmon.Constants;
import com.campus.http.okgo.IParse;
import com.campus.http.okgo.OKGoHelp;
import com.lidroid.xutils.http.RequestParams;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FocusOperator {
	private String username = "";
	/**
	 * Static, so the key built by the most recent constructor is the one every instance sees.
	 */
	public static String HOMEPAGE_TOP_DATA = "";
	private Context context;
	private AsyEvent listener;

	public FocusOperator(Context context, AsyEvent listener) {
		this.context = context;
		this.listener = listener;
		// Both values come from stored preferences, so the usercode parameter and the cache key
		// follow whatever account and ORGID are currently saved.
		username = PreferencesUtils.getSharePreStr(context, "account_username");
		String ORGID = PreferencesUtils.getSharePreStr(context, "ORGID");
		HOMEPAGE_TOP_DATA = username + "_HOMEPAGE_TOP_DATA_" + ORGID;
	}

	/**
	 * 获取焦点配置
	 */
	public void getFocus(FocusSearchModel model, final ArrayList<FocusSearchModel> searchModels, final ArrayList<FocusItem> items) {
		// onStart fires before the request is built, so a failure while building it still reports
		// onFailure to pair with it.
		if (listener != null) {
			listener.onStart();
		}
		try {
			RequestParams params = new RequestParams();
			params.addBodyParameter("usercode", username);
			// A null model sends empty strings for code, name and type; otherwise the int type is
			// sent as its decimal text.
			if (model == null) {
				params.addBodyParameter("code", "");
				params.addBodyParameter("name", "");
				params.addBodyParameter("type", "");
			} else {
				params.addBodyParameter("code", model.getCode());
				params.addBodyParameter("name", model.getName());
				params.addBodyParameter("type", model.getType() + "");
			}
			params.addBodyParameter("token", PreferencesUtils.getSharePreStr(context, "TOKEN"));
			params.addBodyParameter("basetoken", Tools.getBasetoken());
			OKGoHelp okGoHelp = new OKGoHelp();
			// The reply is handled in the IParse callback, which fills the caller's searchModels
			// and items in place.
			okGoHelp.xutils2OKGoPost(Constants.BUSINESS_URL + "getIndexFocus.action", params, context, listener, new IParse() {
				@Override
				public void parse(String response) {
					parseFocusResponse(searchModels, items, response);
				}
			});
		} catch (Exception e) {
			if (listener != null) {
				listener.onFailure(null);
			}
		}
	}


	/**
	 * 解析返回值
	 */
	private void parseFocusResponse(ArrayList<FocusSearchModel> searchModels, ArrayList<FocusItem> items, String result) {
		try {
			JSONObject json = new JSONObject(result);

			boolean ret = json.getBoolean("ret");
			if (ret) {
				// searchModels is refilled before itemlist is read, so a reply without itemlist
				// throws after the search models were replaced and items cleared, and the listener
				// gets onFailure.
				searchModels.clear();
				JSONArray searchJsons = json.getJSONArray("searchlist");
				parseSearchModels(searchModels, searchJsons);

				items.clear();
				JSONArray itemJsons = json.getJSONArray("itemlist");
				parseItems(items, itemJsons);
				// Ascending by sort: sorts 3, 1, 2 become 1, 2, 3, and because Collections.sort is
				// stable, equal sorts keep the server's order.
				Collections.sort(items, new Comparator<FocusItem>() {

					protected int compareItems(FocusItem lhs, FocusItem rhs) {
						return lhs.sort - rhs.sort;
					}

					@Override
					public int compare(FocusItem lhs, FocusItem rhs) {
						return compareItems(lhs, rhs);
					}
				});
				if (listener != null) {
					listener.onSuccess(null);
				}
			} else {
				if (listener != null) {
					listener.onFailure(null);
				}
			}
		} catch (Exception e) {
			if (listener != null) {
				listener.onFailure(null);
			}
		}
	}

	/**
	 * Appends one FocusItem per element; a non-object element throws JSONException to the caller's
	 * catch, and the items added before it stay in the list.
	 */
	private void parseItems(ArrayList<FocusItem> items, JSONArray itemJsons) throws JSONException {
		for (int i = 0; i < itemJsons.length(); i++) {
			JSONObject itemJson = itemJsons.getJSONObject(i);
			FocusItem item = new FocusItem();
			item.type = PreferencesUtils.isNull(itemJson, "itemtype");
			item.sort = PreferencesUtils.isInt(itemJson, "itemsort");
			item.icon = PreferencesUtils.isNull(itemJson, "itemicon");
			item.name = PreferencesUtils.isNull(itemJson, "itemname");
			item.forward = PreferencesUtils.isNull(itemJson, "itemforward");
			item.title = PreferencesUtils.isNull(itemJson, "itemtitle");
			item.titlecolor = PreferencesUtils.isNull(itemJson, "itemtitlecolor");
			item.subtitle = PreferencesUtils.isNull(itemJson, "itemsubtitle");
			item.subtitlecolor = PreferencesUtils.isNull(itemJson, "itemsubtitlecolor");
			item.button = PreferencesUtils.isNull(itemJson, "itembutton");
			item.buttonurl = PreferencesUtils.isNull(itemJson, "itembuttonurl");
			item.desc = PreferencesUtils.isNull(itemJson, "itemdesc");
			items.add(item);
		}
	}

	private void parseSearchModels(ArrayList<FocusSearchModel> searchModels, JSONArray searchJsons) throws JSONException {
		for (int i = 0; i < searchJsons.length(); i++) {
			JSONObject searchJson = searchJsons.getJSONObject(i);
			FocusSearchModel searchModel = new FocusSearchModel();
			searchModel.setType(PreferencesUtils.isInt(searchJson, "type"));
			searchModel.setCode(PreferencesUtils.isNull(searchJson, "code"));
			searchModel.setName(PreferencesUtils.isNull(searchJson, "name"));
			searchModels.add(searchModel);
		}
	}


	/**
	 * 获取首页头部数据
	 */
	public void getHomepageTop(final ArrayList<FocusItem> items) {
		if (listener != null) {
			listener.onStart();
		}
		try {
			RequestParams params = new RequestParams();
			params.addBodyParameter("usercode", username);
			params.addBodyParameter("token", PreferencesUtils.getSharePreStr(context, "TOKEN"));
			params.addBodyParameter("basetoken", Tools.getBasetoken());
			OKGoHelp okGoHelp = new OKGoHelp();
			okGoHelp.xutils2OKGoPost(Constants.BUSINESS_URL + "getIndexTop.action", params, context, listener, new IParse() {
				@Override
				public void parse(String response) {
					parseTop(items, response, 0);
				}
			});
		} catch (Exception e) {
			if (listener != null) {
				listener.onFailure(null);
			}
		}
	}

	/**
	 * When cache is 0 the raw reply text is written under HOMEPAGE_TOP_DATA after a successful
	 * parse; any other value skips that write.
	 */
	public void parseTop(final ArrayList<FocusItem> items, String result, int cache) {
		try {
			JSONObject json = new JSONObject(result);
			boolean ret = json.getBoolean("ret");
			if (ret) {
				items.clear();
				JSONArray itemJsons = json.getJSONArray("itemlist");
				parseItems(items, itemJsons);
				Collections.sort(items, new Comparator<FocusItem>() {

					protected int compareItems(FocusItem lhs, FocusItem rhs) {
						return lhs.sort - rhs.sort;
					}

					@Override
					public int compare(FocusItem lhs, FocusItem rhs) {
						return compareItems(lhs, rhs);
					}
				});
				if (cache == 0) {
					PreferencesUtils.putSharePre(context, HOMEPAGE_TOP_DATA, result);
				}

				if (listener != null) {
					listener.onSuccess(null);
				}
			} else {
				if (listener != null) {
					// When ret is false the server's msg field is passed to onFailure, while
					// getFocus passes null in the same case.
					listener.onFailure(PreferencesUtils.isNull(json, "msg"));
				}
			}
		} catch (Exception e) {
			if (listener != null) {
				listener.onFailure(null);
			}
		}
	}
}
