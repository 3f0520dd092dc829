/*
 * Supports the menu with per-user caching and module navigation. The permission list, the
 * permission-type list and the shortcut list are stored in ACache under keys built from the user
 * code read at construction plus a fixed suffix. Their getters return null when an entry is absent
 * or unreadable. Push payloads go through parse2Business, which tries intent2Module with
 * module_data and falls back to openBusinessBySort, which opens the matching business item from
 * the local database. handleAlarm adds the ignore request and read marking for alarm messages, and
 * the icon setters resolve a module sort to a local file, a network image or a default resource.
 */
package com.mx.garrano.menupower;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.campus.activity.WebviewActivity;
import com.campus.conmon.Constants;
import com.campus.http.okgo.OKGoUtil;
import com.campus.meeting.activity.DetailActivity;
import com.lidroid.xutils.bitmap.core.BitmapDecoder;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.model.StudyMessage;
import com.mx.garrano.utils.ACache;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MenuHelp {
    public static final String KEY_POWER = "power";
    public static final String KEY_POWER_TYPE = "power_type";
    public static final String KEY_SHORTCUT = "shortcut";

    private Context context;
    /**
     * Read only in the constructor, so cache keys stay tied to the user signed in when this helper
     * was created; for user A001 the permission key is A001_power.
     */
    private String userCode = "";

    public MenuHelp(Context context) {
        super();
        this.context = context;
        userCode = PreferencesUtils.getSharePreStr(context, "USER_CODE");
    }

    /**
     * 根据moduleSort从本地业务表中查找对应项并跳转
     *
     * @param moduleSort
     */
    private void openBusinessBySort(String moduleSort) {
        // Does nothing when no business row matches the sort.
        DBManager dbManager = DBManager.Instance(context);
        BusinessItem item = dbManager.getBusinessDb().queryBusinessBySort(moduleSort);
        if (item != null) {
            MenuItemControl itemControl = new MenuItemControl(context);
            itemControl.intent2Business(item);
        }
    }

    /**
     * 缓存权限列表（将网络读回的数据写入缓存）
     *
     * @param powerList
     * @param powerTypList
     */
    public void cachePower(List<BusinessItem> powerList,
                           List<BusinessType> powerTypList) {
        try {
            // Both lists are written under the same user prefix with the same 300 argument; an
            // exception skips any remaining write and is only logged.
            ACache.get(context).put(userCode + "_" + KEY_POWER,
                    (Serializable) powerList, 300);
            ACache.get(context).put(userCode + "_" + KEY_POWER_TYPE,
                    (Serializable) powerTypList, 300);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 缓存常用应用列表（将网络读回的数据写入缓存）
     *
     * @param shortcutList
     */
    public void cacheShortcut(List<BusinessItem> shortcutList) {
        try {
            ACache.get(context).put(userCode + "_" + KEY_SHORTCUT,
                    (Serializable) shortcutList, 300);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    public List<BusinessItem> getPower() {
        List<BusinessItem> powerList = null;
        try {
            // Returns null when nothing is cached, when the entry cannot be read or when the
            // stored object is not a List, so callers must handle null rather than an empty list.
            powerList = (List<BusinessItem>) ACache.get(context).getAsObject(userCode + "_" + KEY_POWER);
        } catch (Exception e) {
        }
        return powerList;
    }

    @SuppressWarnings("unchecked")
    public List<BusinessType> getPowerType() {
        List<BusinessType> powerTypeList = null;
        try {
            powerTypeList = (List<BusinessType>) ACache.get(context).getAsObject(userCode + "_" + KEY_POWER_TYPE);
        } catch (Exception e) {
        }
        return powerTypeList;
    }

    @SuppressWarnings("unchecked")
    public List<BusinessItem> getShortcut() {
        List<BusinessItem> powerList = null;
        try {
            powerList = (List<BusinessItem>) ACache.get(context).getAsObject(userCode + "_" + KEY_SHORTCUT);
        } catch (Exception e) {
        }
        return powerList;
    }

    /**
     * 处理告警类系统消息：type=1时调用忽略接口，type=2时跳转到对应业务模块，之后将该消息设置为已读
     */
    public void handleAlarm(StudyMessage message, int type, String messageId,
                            String alarm_id) {
        // Does nothing at all, including the read marking, when the message or its append data is
        // empty.
        if (message != null
                && !TextUtils.isEmpty(message.getMessage_append_data())) {
            try {
                if (type == 2) {
                    parse2Business(message.getMessage_append_data());
                } else if (type == 1) {
                    JSONObject jsonObject = new JSONObject(
                            message.getMessage_append_data());
                    JSONObject module_data = jsonObject
                            .getJSONObject("module_data");
                    String alarmId = PreferencesUtils.isNull(module_data,
                            "alarm_id");
                    // ignore_api in module_data is the full address that the ignore request is
                    // posted to.
                    String ignoreApi = PreferencesUtils.isNull(module_data,
                            "ignore_api");
                    Map<String, String> params = new HashMap<String, String>();
                    // Reads the user code from preferences again here instead of using the
                    // userCode field.
                    params.put("usercode", PreferencesUtils
                            .getSharePreStr(context, "USER_CODE"));
                    // The alarm id from module_data is used only when the alarm_id argument is
                    // empty.
                    if (TextUtils.isEmpty(alarm_id)) {
                        params.put("alarm_id", alarmId);
                    } else {
                        params.put("alarm_id", alarm_id);
                    }
                    OKGoUtil okGoUtil = new OKGoUtil();
                    okGoUtil.syncPost(ignoreApi, params, context);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs even if parsing or the request threw; type 1 passes 1 as the second value
                // and every other type passes 0.
                if (type == 1)
                    DBManager
                            .Instance(context)
                            .getNotifyMessageDb()
                            .setStatusAndShowType(1, 1, messageId,
                                    "300 or messageType=301");
                else
                    DBManager
                            .Instance(context)
                            .getNotifyMessageDb()
                            .setStatusAndShowType(1, 0, messageId,
                                    "300 or messageType=301");
            }
        }
    }

    /**
     * Date of the last message given to parse2Business(StudyMessage); it stays 0 until then and is
     * passed to the read marking in the alarm_url case.
     */
    private long lastMessageDate = 0;

    @SuppressWarnings("deprecation")
    public boolean intent2Module(String moduleSort, String moduleData) {
        // Returns false for an unknown sort or when a url, url_action or alarm_url payload cannot
        // be parsed or opened; the meeting case always returns true because it falls back to the
        // business list itself.
        boolean result = true;
        switch (moduleSort) {
            case "url":
                try {
                    JSONObject jsonObject = new JSONObject(moduleData);
                    String url = PreferencesUtils.isNull(jsonObject, "url");
                    String name = PreferencesUtils.isNull(jsonObject, "name");
                    Intent intent = new Intent();
                    intent.setClass(context, WebviewActivity.class);
                    // An empty or missing name falls back to the title 详情.
                    intent.putExtra("title", TextUtils.isEmpty(name) ? "详情" : name);
                    intent.putExtra("url", url);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    result = false;
                }
                break;
            case "url_action":
                try {
                    JSONObject jsonObject = new JSONObject(moduleData);
                    String url = PreferencesUtils.isNull(jsonObject, "url");
                    String name = PreferencesUtils.isNull(jsonObject, "name");
                    Intent intent = new Intent();
                    intent.setClass(context, WebviewActivity.class);
                    intent.putExtra("title", TextUtils.isEmpty(name) ? "详情" : name);
                    // Unlike url, the value is appended to Constants.BUSINESS_URL, so a url of
                    // a/b.action opens BUSINESS_URL + a/b.action.
                    intent.putExtra("url", Constants.BUSINESS_URL + url);
                    context.startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                    result = false;
                }
                break;
            case "meeting":
                try {
                    JSONObject jsonObject = new JSONObject(moduleData);
                    String meetingUuid = PreferencesUtils.isNull(jsonObject, "meeting_uuid");
                    // A missing meeting_uuid or unparsable data opens the meeting entry from the
                    // business table instead of a detail page.
                    if (TextUtils.isEmpty(meetingUuid)) {
                        openBusinessBySort(moduleSort);
                    } else {
                        DetailActivity.startActivity(context, meetingUuid, 0);
                    }
                } catch (Exception e) {
                    openBusinessBySort(moduleSort);
                }

                break;
            case "alarm_url":
                try {
                    JSONObject jsonObject = new JSONObject(moduleData);
                    String viewApi = PreferencesUtils.isNull(jsonObject, "view_api");
                    String name = PreferencesUtils.isNull(jsonObject, "name");
                    String alarmId = PreferencesUtils.isNull(jsonObject, "alarm_id");
                    String ignoreApi = PreferencesUtils.isNull(jsonObject, "ignore_api");
                    Intent intent = new Intent();
                    intent.setClass(context, WebviewActivity.class);
                    intent.putExtra("title", TextUtils.isEmpty(name) ? "详情" : name);
                    intent.putExtra("url", viewApi);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    result = false;
                } finally {
                    // Runs whether or not the page opened, passing lastMessageDate in the place
                    // where handleAlarm passes the message id.
                    DBManager
                            .Instance(context)
                            .getNotifyMessageDb()
                            .setStatusAndShowType(1, 0, lastMessageDate + "",
                                    "300 or messageType=301");
                }
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Records the message date for the alarm_url case, then hands the append data to the string
     * overload.
     */
    public void parse2Business(StudyMessage message) {
        if (message != null) {
            lastMessageDate = message.getDate();
            parse2Business(message.getMessage_append_data());
        }
    }

    public void parse2Business(String message) {

        String moduleSort;
        String moduleData;
        if (!TextUtils.isEmpty(message)) {
            try {
                JSONObject jsonObject = new JSONObject(message);
                moduleSort = PreferencesUtils.isNull(jsonObject, "module_sort");
                moduleData = PreferencesUtils.isNull(jsonObject, "module_data");

                // An empty module_sort skips both paths; an unknown sort with data fails in
                // intent2Module's default case and then tries the business table.
                if (!TextUtils.isEmpty(moduleSort) && (TextUtils.isEmpty(moduleData) ? true : !intent2Module(moduleSort, moduleData))) {
                    // module_data为空或按module_data跳转失败时，使用module_sort打开相应的模块
                    openBusinessBySort(moduleSort);
                }
            } catch (Exception e) {
                // Catches the outer JSON parse and errors thrown from openBusinessBySort; parse
                // errors inside intent2Module are handled there.
                Tools.toast(context, "解析出错", "", 0);
            }
        }

    }

    /**
     * 去除权限的列表（种类和详情）
     */
    public void removeCachePower() {
        try {
            // Removes both permission entries for the current user; the shortcut entry stays.
            ACache.get(context).remove(userCode + "_" + KEY_POWER);
            ACache.get(context).remove(userCode + "_" + KEY_POWER_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 去除快捷方式
     */
    public void removeCacheShortcut() {
        try {
            ACache.get(context).remove(userCode + "_" + KEY_SHORTCUT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置图标文件（使用Push Message中的Message_type值，先转换为moduleSort，在使用moduleSort取模块图标）
     *
     * @param applyIcon
     * @param messageType
     * @param defaultRes
     */
    public void setBusinessIconByMessageType(ImageView applyIcon, int messageType, int defaultRes) {

        String moduleSort = "";
        // 301 maps to alarm and 400 to 405 map to plan; any other type leaves the sort empty,
        // which shows defaultRes.
        if (messageType == 301) {
            moduleSort = "alarm";
        } else if (messageType == 400 || messageType == 401 || messageType == 402 || messageType == 403 || messageType == 404) {
            moduleSort = "plan";
        } else if (messageType == 405) {
            moduleSort = "plan";
        }
        setBusinessIconBySort(applyIcon, moduleSort, defaultRes);

    }

    /**
     * 设置图标文件（使用模块的moduleSort，取模块图标）
     *
     * @param applyIcon
     * @param moduleSort
     * @param defaultRes
     */
    public void setBusinessIconBySort(ImageView applyIcon, String moduleSort, int defaultRes) {
        if (applyIcon != null) {
            if (TextUtils.isEmpty(moduleSort)) {
                applyIcon.setImageResource(defaultRes);
            } else {
                DBManager dbManager = DBManager.Instance(context);
                BusinessItem item = dbManager.getBusinessDb().queryBusinessBySort(moduleSort);
                if (item != null && !TextUtils.isEmpty(item.icon)) {
                    String iconUrl = item.icon;
                    // Icon paths without an http or https scheme are joined to
                    // Constants.BUSINESS_URL, so img/a.png becomes BUSINESS_URL + img/a.png.
                    if (!iconUrl.startsWith("http://") && !iconUrl.startsWith("https://")) {
                        iconUrl = Constants.BUSINESS_URL + iconUrl;
                    }
                    try {
                        Bitmap bitmap = BitmapDecoder.decodeFile(Utils.getDownloadPath(context) + "/study/busipic/" + URLEncoder.encode(URLEncoder.encode(iconUrl, "UTF-8"), "UTF-8"));
                        if (bitmap == null) {
                            Glide.with(context).load(iconUrl).error(defaultRes).into(applyIcon);
                        } else {
                            applyIcon.setImageBitmap(bitmap);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure while encoding or decoding falls back to the default
                        // resource.
                        applyIcon.setImageResource(defaultRes);
                    }

                } else {
                    applyIcon.setImageResource(defaultRes);
                }
            }
        }
    }
}
