/*
 * Turns a message, a resource, a news item, a forwarded link or a circle post into a JSON string
 * for sharing. Each static method fills the same base keys: content_id, pic_url, title, an
 * always-empty content and url. Resource and news add content_type, and forwarded links add
 * sharetype. Every exception is swallowed, so a failure returns whatever keys were put before it,
 * and unparseable input gives "{}".
 */
package com.campus.myinfo;

import com.campus.clazzcircle.FriendModel;
import com.campus.conmon.Constants;
import com.mx.garrano.model.StudyMessage;
import com.mx.garrano.utils.PreferencesUtils;

import org.json.JSONObject;

/**
 * 分享
 * 
 * @Title ShareOperator.java
 * @Package com.campus.myinfo
 * 
 */
public class ShareOperator {

	// 从消息
	public static String msg2ShareJson(StudyMessage msg) {
		JSONObject json = new JSONObject();
		try {
			json.put("content_id", msg.getId());
			// A null, empty or literal "null" image field gives an empty pic_url.
			if (null != msg.getImgContent()
					&& !"".equals(msg.getImgContent())
					&& !"null".equals(msg.getImgContent())) {
				// Several images are joined by ";", and only the first is shared; for example,
				// "a.jpg;b.jpg" becomes "a.jpg".
				json.put("pic_url", msg.getImgContent().split(";")[0]);
			} else {
				json.put("pic_url", "");
			}
			json.put("title", msg.getMessageTitle());
			json.put("content", "");
			json.put("url", msg.getNotifyUrl());
		} catch (Exception e) {
		}
		return json.toString();
	}

	// 资源
	public static String resource2ShareJson(String strs) {
		JSONObject json = new JSONObject();
		try {
			// Input that is not valid JSON throws here, so the method returns "{}".
			JSONObject one = new JSONObject(strs);
			json.put("content_id", PreferencesUtils.isNull(one, "resId"));
			json.put("pic_url", PreferencesUtils.isNull(one, "resCompleteImg"));
			json.put("title", PreferencesUtils.isNull(one, "resName"));
			json.put("content", "");
			// A relative resource URL gets RES_HOST in front (even an empty one, which gives just
			// the host); a URL that is already absolute is kept as it is.
			String resUrl = PreferencesUtils.isNull(one, "resUrl");
			json.put("url", resUrl.startsWith("http://") || resUrl.startsWith("https://")
					? resUrl : Constants.RES_HOST + resUrl);
			json.put("content_type", "resource");
		} catch (Exception e) {
		}
		return json.toString();
	}

	// 新闻
	public static String news2ShareJson(String strs) {
		JSONObject json = new JSONObject();
		try {
			JSONObject one = new JSONObject(strs);
			// This reads the same base keys as the resource variant, from a news item's own field
			// names.
			json.put("content_id", PreferencesUtils.isNull(one, "id"));
			json.put("pic_url", PreferencesUtils.isNull(one, "picturePath"));
			json.put("title", PreferencesUtils.isNull(one, "title"));
			json.put("content", "");
			json.put("url", PreferencesUtils.isNull(one, "url"));
			json.put("content_type", "news");
		} catch (Exception e) {
		}
		return json.toString();
	}

	public static String forwardUrl2ShareJson(String strs) {
		JSONObject json = new JSONObject();
		try {
			JSONObject one = new JSONObject(strs);
			json.put("content_id", PreferencesUtils.isNull(one, "id"));
			json.put("pic_url", PreferencesUtils.isNull(one, "pic"));
			json.put("title", PreferencesUtils.isNull(one, "name"));
			json.put("content", "");
			json.put("url", PreferencesUtils.isNull(one, "url"));
			// Passed through as given, in place of a content_type.
			json.put("sharetype", PreferencesUtils.isNull(one, "sharetype"));
		} catch (Exception e) {
		}
		return json.toString();
	}

	public static String friend2ShareJson(FriendModel fm) {
		JSONObject json = new JSONObject();
		try {
			// Values come straight from the model's getters; unlike the resource and news
			// variants, no content_type is added.
			json.put("content_id", fm.getCircleId());
			json.put("pic_url", fm.getShareImgurl());
			json.put("title", fm.getShareContent());
			json.put("content", "");
			json.put("url", fm.getShareContenturl());
		} catch (Exception e) {
		}
		return json.toString();
	}
}
