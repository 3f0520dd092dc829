/*
 * Polls the server every five seconds for the user's app menu, and stores the returned shortcut
 * list and module tree in the local databases. getUserAppInfo starts a single-thread scheduler
 * whose task posts the usercode, basetoken and token. A reply is handled only if the stored user
 * code and agent type are unchanged since the request began. handleResponse stops the polling once
 * the reply's ret flag is true, saves shortcuts and then modules, and starts the UDP broadcast
 * service. Each save first caches its lists through MenuHelp; if the database write fails, a
 * background thread retries from that cache once a second, and a module retry that finds the cache
 * empty starts polling again.
 */
package com.campus.conmon;

import android.content.Context;
import android.content.Intent;

import com.mx.garrano.db.DBManager;
import com.mx.garrano.menupower.BusinessItem;
import com.mx.garrano.menupower.BusinessType;
import com.mx.garrano.menupower.MenuHelp;
import com.mx.garrano.menupower.MenuPowerEvent;
import com.mx.garrano.service.UDPBroadcastService;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAppsClass {
    private Context context;
    private GetInterFace.HttpInterface callback;

    /**
     * Shared by two methods: getUserAppInfo replaces it, and handleResponse shuts it down from the
     * request callback. It is volatile so that callback sees the latest instance.
     */
    private volatile ScheduledExecutorService scheduler;


    public GetAppsClass(Context context,
                        GetInterFace.HttpInterface callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Values are read from preferences and the token helper on each call, and each polling run
     * calls this, so every request sends the credentials current at that moment.
     */
    private List<NameValuePair> buildRequestParams() {
        List<NameValuePair> nameValuePairList = new ArrayList<>();
        nameValuePairList.add(
                new BasicNameValuePair("usercode", PreferencesUtils
                        .getSharePreStr(context, "USER_CODE")));
        nameValuePairList.add(
                new BasicNameValuePair("basetoken", Tools.getBasetoken()));
        nameValuePairList.add(
                new BasicNameValuePair("token", PreferencesUtils
                        .getSharePreStr(context, "TOKEN")));
        return nameValuePairList;
    }

    private void handleResponse(String result, boolean isfast) {
        try {
            JSONObject json = new JSONObject(result);
            // A true ret ends polling. When ret is false the data below is still saved, and the
            // scheduler keeps requesting every five seconds.
            boolean ret = Utils.getBoolean(json, "ret");
            if (ret) {
                scheduler.shutdown();
            }
            // A missing data object throws JSONException, which skips both saves and the service
            // start.
            JSONObject data = json.getJSONObject("data");
            if (!data.isNull("shortcutlist")) {
                JSONArray shortcutlist = data.getJSONArray("shortcutlist");
                if (shortcutlist != null && shortcutlist.length() > 0) {
                    saveShortcuts(shortcutlist);
                }
            }
            // Shortcuts are stored before modules. Parsing modules appends their nested shortcuts
            // with insertList into the same shortcut table that saveShortcuts rewrites with
            // deleteAllAndInsert.
            if (!data.isNull("modulelist")) {
                JSONArray modulelist = data.getJSONArray("modulelist");
                if (modulelist != null && modulelist.length() > 0) {
                    savePower(modulelist);
                }
            }

            // Started after every parsed reply, including replies with ret false, so the service
            // can get repeated start requests while polling continues.
            Intent service = new Intent(context, UDPBroadcastService.class);
            context.startService(service);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Top-level shortcuts get an empty parent code. Nested shortcuts stored while parsing modules
     * take their module's code instead.
     */
    private void saveShortcuts(final JSONArray list) {
        if (list == null || list.length() == 0) {
            return;
        }
        try {
            final List<BusinessItem> shortcutList = new ArrayList<>();
            //解析快捷方式
            parseShortcutItems(list, shortcutList, "");
            // The parsed list is cached before the database is touched, so the retry thread has a
            // copy to rewrite from. The cache is dropped only after a successful write.
            final MenuHelp menuHelp = new MenuHelp(context);
            menuHelp.cacheShortcut(shortcutList);
            if (DBManager.Instance(context).getShortcutDb()
                    .deleteAllAndInsert(shortcutList)) {
                menuHelp.removeCacheShortcut();
            } else {
                // On a failed write, one worker thread retries every second from the MenuHelp
                // cache until a write succeeds or the cache is empty. Calling shutdown right after
                // execute lets that loop finish and then releases the thread.
                ScheduledExecutorService executorService =
                        new ScheduledThreadPoolExecutor(1);
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        boolean ret = false;
                        while (!ret) {
                            try {
                                Thread.sleep(1000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            List<BusinessItem> shortcutList =
                                    menuHelp.getShortcut();
                            // An empty cache means nothing is left to write, so the loop ends
                            // without a database call.
                            if (ListUtils.isEmpty(shortcutList)) {
                                ret = true;
                                continue;
                            }
                            ret = DBManager
                                    .Instance(context)
                                    .getShortcutDb()
                                    .deleteAllAndInsert(shortcutList);
                            if (ret) {
                                menuHelp.removeCacheShortcut();
                            }
                        }
                    }
                });
                executorService.shutdown();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Walks one level of a module tree and recurses into children. Each item is added to the given
     * list, so top-level items land in the caller's flat list and descendants in their parent's
     * childBusiList.
     */
    private void parseBusinessItems(JSONArray children,
                                    List<BusinessItem> list, BusinessType type)
            throws JSONException {
        for (int i = 0; i < children.length(); i++) {
            JSONObject jsonObject = children.getJSONObject(i);
            BusinessItem item = new BusinessItem();
            parseBusinessItem(jsonObject, item, type);
            // Every item under the type code mylist is forced to ismine 1, whatever the server
            // sent.
            if ("mylist".equals(type.typeCode) && item.ismine != 1) {
                // 常用列表中的节点都标记为常用
                item.ismine = 1;
            }
            list.add(item);
            // 常用列表只解析分组的子节点
            if (!jsonObject.isNull("children")
                    && (!"mylist".equals(type.typeCode) || "group"
                    .equals(item.sort))) {
                // Outside mylist, any non-null children are parsed; under mylist, only items whose
                // sort is group. For example, a mylist group with two children gets both in its
                // childBusiList, while a mylist item with another sort leaves its children
                // unparsed.
                JSONArray children1 = jsonObject.getJSONArray("children");
                if (children1.length() > 0) {
                    parseBusinessItems(children1, item.childBusiList, type);
                }
            }
        }
    }

    /**
     * Maps the shortcut_* fields of each entry onto a new BusinessItem, tags it with parent_code,
     * and appends it to result in array order.
     */
    private void parseShortcutItems(JSONArray modulelist,
                                    List<BusinessItem> result, String parent_code)
            throws JSONException {
        for (int i = 0; i < modulelist.length(); i++) {
            JSONObject jsonObject = modulelist.getJSONObject(i);
            BusinessItem shortcutItem = new BusinessItem();
            shortcutItem.name = PreferencesUtils.isNull(jsonObject,
                    "shortcut_name");
            shortcutItem.typeCode = PreferencesUtils.isNull(jsonObject,
                    "shortcut_type");
            shortcutItem.code = PreferencesUtils.isNull(jsonObject,
                    "shortcut_code");
            shortcutItem.icon = PreferencesUtils
                    .isNull(jsonObject, "shortcut_icon");
            shortcutItem.data = PreferencesUtils
                    .isNull(jsonObject, "shortcut_data");
            shortcutItem.check = PreferencesUtils.isNull(jsonObject,
                    "shortcut_check");
            shortcutItem.parentCode = parent_code;
            result.add(shortcutItem);
        }
    }

    /**
     * Each entry yields one BusinessType even when its list is missing or empty, so a type can
     * exist without items. Items from all types are appended to the single bizList.
     */
    private void parseBusinessTypes(JSONArray modulelist,
                                    List<BusinessType> businessTypeList,
                                    List<BusinessItem> bizList) throws JSONException {
        for (int i = 0; i < modulelist.length(); i++) {
            JSONObject jsonObject = modulelist.getJSONObject(i);
            BusinessType type = new BusinessType();
            parseBusinessType(jsonObject, type);
            businessTypeList.add(type);
            if (!jsonObject.isNull("list")) {
                JSONArray list = jsonObject.getJSONArray("list");
                if (list.length() > 0) {
                    parseBusinessItems(list, bizList, type);
                }
            }
        }
    }

    /**
     * Reads the module fields first. When a BusinessType is given, its name, code and index
     * replace the item's own type values.
     */
    private void parseBusinessItem(JSONObject jsonObject, BusinessItem item,
                                   BusinessType businessType) {
        String module_index = PreferencesUtils.isNull(jsonObject, "module_index");
        String module_icon = PreferencesUtils.isNull(jsonObject, "module_icon");
        String module_typename = PreferencesUtils.isNull(jsonObject, "module_typename");
        String module_typecode = PreferencesUtils.isNull(jsonObject, "module_typecode");
        String module_typeindex = PreferencesUtils.isNull(jsonObject, "module_typeindex");
        String module_name = PreferencesUtils.isNull(jsonObject, "module_name");
        String module_code = PreferencesUtils.isNull(jsonObject, "module_code");
        String module_sort = PreferencesUtils.isNull(jsonObject, "module_sort");
        String module_data = PreferencesUtils.isNull(jsonObject, "module_data");
        String module_check = PreferencesUtils.isNull(jsonObject, "module_check");
        int module_ismine = PreferencesUtils.isInt(jsonObject, "module_ismine");
        module_typename = (businessType != null) ? businessType.typeName : module_typename;
        module_typecode = (businessType != null) ? businessType.typeCode : module_typecode;
        module_typeindex = (businessType != null) ? businessType.typeIndex : module_typeindex;
        // Nested shortcuts are written straight into the shortcut table during parsing, each
        // tagged with this module's code. Any failure here is ignored, and the item fields below
        // are still filled.
        try {
            if (!jsonObject.isNull("shortcutlist")) {
                JSONArray shortcutlist = jsonObject.getJSONArray("shortcutlist");
                if (shortcutlist != null && shortcutlist.length() > 0) {
                    List<BusinessItem> shortcutList = new ArrayList<>();
                    //解析快捷方式
                    parseShortcutItems(shortcutlist, shortcutList, module_code);
                    DBManager.Instance(context).getShortcutDb()
                            .insertList(shortcutList);
                }
            }
        } catch (Exception e) {
        }
        item.index = module_index;
        item.icon = module_icon;
        item.typeName = module_typename;
        item.typeCode = module_typecode;
        item.typeIndex = module_typeindex;
        item.name = module_name;
        item.code = module_code;
        item.sort = module_sort;
        item.data = module_data;
        item.ismine = module_ismine;
        item.check = module_check;
    }

    private void parseBusinessType(JSONObject jsonObject, BusinessType type) {
        String module_typename = PreferencesUtils.isNull(jsonObject, "module_typename");
        String module_typecode = PreferencesUtils.isNull(jsonObject, "module_typecode");
        String module_typeindex = PreferencesUtils.isNull(jsonObject, "module_typeindex");
        type.typeName = module_typename;
        type.typeCode = module_typecode;
        type.typeIndex = module_typeindex;
    }

    /**
     * Uses the same cache-then-write pattern as saveShortcuts, but for module items together with
     * their types.
     */
    private void savePower(JSONArray list) {
        if (list == null || list.length() == 0) {
            return;
        }
        try {
            final List<BusinessItem> bizList = new ArrayList<>();
            final List<BusinessType> businessTypeList = new ArrayList<>();
            parseBusinessTypes(list, businessTypeList, bizList);
            final MenuHelp menuHelp = new MenuHelp(context);
            menuHelp.cachePower(bizList, businessTypeList);
            if (DBManager.Instance(context).getBusinessDb()
                    .deleteAllAndInsert(bizList, businessTypeList)) {
                menuHelp.removeCachePower();
            } else {
                ScheduledExecutorService executorService =
                        new ScheduledThreadPoolExecutor(1);
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        boolean ret = false;
                        while (!ret) {
                            try {
                                Thread.sleep(1000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            List<BusinessItem> bizList = menuHelp.getPower();
                            List<BusinessType> businessTypeList = menuHelp
                                    .getPowerType();
                            // If either cached list is gone, the retry gives up and restarts
                            // polling through getUserAppInfo, which shuts down and replaces the
                            // current scheduler.
                            if (ListUtils.isEmpty(bizList)
                                    || ListUtils.isEmpty(businessTypeList)) {
                                ret = true;
                                getUserAppInfo();
                                continue;
                            }
                            ret = DBManager
                                    .Instance(context)
                                    .getBusinessDb()
                                    .deleteAllAndInsert(bizList,
                                            businessTypeList);
                            if (ret) {
                                menuHelp.removeCachePower();
                                // A late successful write posts its own update event.
                                EventBus.getDefault().post(
                                        new MenuPowerEvent(
                                                MenuPowerEvent.Type.update));
                            }
                        }
                    }
                });
                executorService.shutdown();
            }
            // Posted whether or not the first write succeeded. When it failed, a second update
            // follows from the retry thread once a write goes through.
            EventBus.getDefault().post(
                    new MenuPowerEvent(MenuPowerEvent.Type.update));
        } catch (Exception e) {
        }
    }

    /**
     * Each call shuts down any previous scheduler, then creates a new one and stores it in the
     * field; the first run is immediate.
     */
    public synchronized void getUserAppInfo() {
        // Shutdown stops further runs of the old task, but a request that task already started can
        // still deliver its reply.
        if (scheduler != null) {
            scheduler.shutdown();
        }
        scheduler = new ScheduledThreadPoolExecutor(1);
        // 立即启动，每5秒执行一次
        scheduler.scheduleAtFixedRate(
                new Runnable() {
                    @Override
                    public void run() {
                        // Captured before the request, so the reply is dropped if the user code or
                        // agent type changes while the request is in flight.
                        final String usercode = PreferencesUtils
                                .getSharePreStr(context, "USER_CODE");
                        final String agentType = PreferencesUtils
                                .getSharePreStr(context, "AGENTTYPE");
                        new GetNetData(null,
                                new GetNetData.HttpReslut() {
                                    @Override
                                    public void onResult(
                                            GetNetData.GETDATA_STATE taskState,
                                            String result) {
                                        // Replies other than OK are ignored, and the next
                                        // scheduled run retries five seconds later.
                                        if (taskState == GetNetData.GETDATA_STATE.OK
                                                && usercode.equals(PreferencesUtils
                                                .getSharePreStr(context, "USER_CODE"))
                                                && agentType.equals(com.campus.conmon.PreferencesUtils
                                                .getSharePreStr(context, "AGENTTYPE"))) {
                                            handleResponse(result, false);
                                        }
                                    }
                                }, buildRequestParams(), context, false)
                                .execute(Constants.BUSINESS_URL
                                        + "/admin/getUserAPPModelInfo.action");

                    }
                }, 0, 5, TimeUnit.SECONDS);
    }
}
