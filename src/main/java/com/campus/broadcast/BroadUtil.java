/*
 * Builds JSON command requests for a broadcast service, posts them through OKGoHelp, and turns the
 * replies into task, schedule, resource, mode and marked-date objects that go back through an
 * AsyEvent listener. Each request method calls listener.onStart(), wraps a command and a nested
 * "data" object together with tokens read from shared preferences, and hands a parse callback to
 * xutils2OKGoPost. Most parse callbacks expect a reply whose "data" object carries resultFlag,
 * where "0" means success, and they report either onSuccess with a typed payload or onFailure with
 * a message or null. The linkType field, set by setType from stored preferences, decides which
 * token and base URL getBroadToken and getBroadUrl return. Several parsers fill lists supplied by
 * the caller instead of creating new ones, so the caller owns and shares those lists.
 */
package com.campus.broadcast;

import static com.mx.garrano.utils.PreferencesUtils.isInt;
import static com.mx.garrano.utils.PreferencesUtils.isNull;

import android.content.Context;
import android.text.TextUtils;

import com.campus.application.MyApplication;
import com.campus.guangbo.model.MarkedDate;
import com.campus.guangbo.model.Mode;
import com.campus.guangbo.model.TaskEntity;
import com.campus.conmon.CampusApplication;
import com.campus.conmon.Constants;
import com.campus.conmon.ResDataStruction;
import com.campus.conmon.SafeTrainStruct;
import com.campus.conmon.TaskData;
import com.campus.conmon.TaskItem;
import com.campus.conmon.Utils;
import com.campus.http.NetParamHelp;
import com.campus.http.okgo.IParse;
import com.campus.http.okgo.OKGoHelp;
import com.lidroid.xutils.http.RequestParams;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.http.NetworkControl;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BroadUtil {
    /** 默认取广播链接 0:互联网 1:局域网 */
    private int linkType = 0;
    private String serviceUrl = "http://192.168.1.129:23021/HttpIServiceMgr";

    /**
     * Receives every start, success and failure callback. Every use is null-checked, so an
     * instance built without a listener still sends requests but reports nothing.
     */
    private AsyEvent listener;
    /**
     * Used for all shared-preference reads (tokens, device id, org id, device type, link state),
     * so it must stay valid while requests are in flight.
     */
    private Context context;

    /**
     * setType() runs after the context is assigned because it reads preferences through that
     * context to choose linkType.
     */
    public BroadUtil(Context context) {
        super();
        this.context = context;
        setType();
    }

    public BroadUtil(Context context, AsyEvent listener) {
        super();
        this.context = context;
        this.listener = listener;
        setType();
    }

    public BroadUtil(Context context, AsyEvent listener, int type) {
        super();
        this.context = context;
        this.listener = listener;
        this.linkType = type;
        setType();
    }

    /** 字符串格式化为时间 HH:mm:ss */
    private String formatStartTime(String time) {
        // If the value has no colon, the last six characters are read as HHmmss and split with
        // colons. For example "1234083000" becomes "083000" and then "08:30:00". A value with a
        // colon that is longer than 8 characters keeps only its last 8, so "ab 08:30:00" gives
        // "08:30:00". With no colon and fewer than six characters, substring throws.
        String localTime = time;
        if (!localTime.contains(":")) {
            localTime = localTime.substring(localTime.length() - 6, localTime.length());
            localTime = localTime.substring(0, 2) + ":" + localTime.substring(2, 4) + ":" + localTime.substring(4, 6);
        } else if (localTime.length() > 8) {
            localTime = localTime.substring(localTime.length() - 8, localTime.length());
        }
        return localTime;
    }

    private int findMarkedDateIndex(ArrayList<MarkedDate> dates, String date) {
        // Scans the whole list and keeps overwriting index, so if a date appears more than once
        // the last match wins. An empty date or an empty list returns -1 at once.
        int index = -1;
        if (date.length() == 0 || dates.size() == 0) {
            return index;
        }
        for (int i = 0; i < dates.size(); i++) {
            if (date.equals(dates.get(i).getDate())) {
                index = i;
            }
        }
        return index;
    }

    /** 解析直发资源 */
    public void parseDirectRes(ArrayList<ResDataStruction> data, String response, int type) {
        // A null or empty body is reported as onFailure(null) and data is left untouched.
        if (response == null || response.length() == 0) {
            if (listener != null) {
                listener.onFailure(null);
            }
        } else {
            try {
                // The reply must be wrapped as {"data": {...}}. Only the camel-case
                // resultFlag/resultInfo keys are checked here, with no lowercase fallback as in
                // other parsers.
                JSONObject obj = new JSONObject(response).getJSONObject("data");
                String resultFlag = isNull(obj, "resultFlag");
                String resultInfo = isNull(obj, "resultInfo");
                // Any flag other than "0", including an empty one from a missing key, counts as a
                // failure, and the server's resultInfo is passed on as the message.
                if (!"0".equals(resultFlag)) {
                    if (listener != null) {
                        listener.onFailure(resultInfo);
                    }
                } else {
                    JSONArray reslist = obj.getJSONArray("reslist");
                    if (type == 0) {// 搜索资源时需要清除原列表；加载更多时需要在原列表追加
                        data.clear();
                    }
                    // Each entry becomes a ResDataStruction appended to the caller's list. The
                    // list is only cleared for type 0, so page results pile up for later pages.
                    for (int i = 0; i < reslist.length(); i++) {
                        JSONObject resObj = reslist.getJSONObject(i);
                        ResDataStruction item = new ResDataStruction();
                        item.resType = isNull(resObj, "rmsTypeCode");
                        item.resname = isNull(resObj, "resname");
                        item.resid = isNull(resObj, "resid");
                        item.content = isNull(resObj, "resdesc");
                        item.timelength = isNull(resObj, "timelen");
                        item.respath = isNull(resObj, "rmsPath");
                        data.add(item);
                    }
                    if (listener != null) {
                        listener.onSuccess(resultInfo);
                    }
                }
            } catch (Exception e) {
                if (listener != null) {
                    listener.onFailure("数据解析失败");
                }
            }
        }
    }

    /** 解析实时数据 */
    public void parseRealData(SafeTrainStruct struct, List<TaskItem> data, JSONObject obj) throws JSONException {
        // ---添加时间戳
        try {
            // The try also catches a NullPointerException when struct is null, so a missing
            // timestamp or a null struct never stops the parse.
            struct.setCurdatelong(obj.getLong("curdatelong"));
        } catch (Exception e) {

        }
        // Read before the struct check so the same plan id can be stamped on every task item
        // below, even when no struct is given.
        String yaCode = isNull(obj, "planid");
        if (struct != null) {
            struct.setYaCode(yaCode);
            String executeBT = isNull(obj, "yaExeBdate");
            // The execution start is only stored when present. A non-numeric value throws
            // NumberFormatException out of this method.
            if (executeBT.length() > 0) {
                struct.setExecuteBGdate(Long.valueOf(executeBT));
            }
            struct.setDevicestatus(isNull(obj, "devicestatuslevel"));
            struct.setDevicestatusdes(isNull(obj, "devicestatusdesc"));
        }
        // These static fields are updated on every call, including from getSoonTask which passes a
        // null struct, so other code reading them sees the latest device status.
        CampusApplication.DEVICE_STATUS = isNull(obj, "devicestatuslevel");
        CampusApplication.DEVICE_STATUS_DESC = isNull(obj, "devicestatusdesc");
        // A missing "currenttasks" array throws JSONException to the caller before data is
        // cleared, so the old list survives that case.
        JSONArray taskArray = obj.getJSONArray("currenttasks");
        // Cleared so the list mirrors exactly the tasks in this reply.
        data.clear();
        if (taskArray != null && taskArray.length() > 0) {
            for (int i = 0; i < taskArray.length(); i++) {
                TaskItem item = new TaskItem();
                JSONObject task = taskArray.getJSONObject(i);
                item.mId = isNull(task, "id");
                item.mTaskname = isNull(task, "taskname");
                item.mPstarttime = isNull(task, "pstarttime");
                // The status key is read as "execstatus" and, when that yields an empty string, as
                // "exestatus".
                String executeState = isNull(task, "execstatus");
                if ("".equals(executeState)) {
                    executeState = isNull(task, "exestatus");
                }
                item.mRestype = isNull(task, "restype");
                item.mExecstatus = executeState;
                item.mPublicerid = isNull(task, "publicerid");
                item.mPublicername = isNull(task, "publicername");
                item.planid = yaCode;
                // ---添加时间戳
                String stime = isNull(task, "starttime");
                // A numeric starttime is taken as epoch milliseconds and turned into a
                // yyyyMMddHHmmss string that replaces pstarttime. dealData later cuts that
                // 14-character string to its last six digits as HH:mm:ss. A bad number is ignored
                // and pstarttime keeps its raw value.
                if (stime.length() > 0) {
                    try {
                        item.starttime = Long.valueOf(stime);
                        item.mPstarttime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(item.starttime));
                    } catch (Exception e) {
                    }
                }
                data.add(item);
            }
        }
    }

    /** 解析计划 */
    public void parseSchedule(JSONArray slist, ArrayList<TaskData> data) throws JSONException {
        // Each schedule node becomes a TaskData whose task items are filled by parseTaskItem. A
        // missing "tasklist" throws JSONException to the caller.
        for (int i = 0; i < slist.length(); i++) {
            TaskData taskList = new TaskData();
            JSONObject obj = slist.getJSONObject(i);
            taskList.schid = isNull(obj, "scheduleid");
            taskList.mTnameString = isNull(obj, "schedulenodename");
            taskList.mStartTimeString = isNull(obj, "schedulenodestime");
            taskList.mEndTimeString = isNull(obj, "schedulenodeetime");
            // 解析任务方案
            JSONArray tlist = obj.getJSONArray("tasklist");
            // Cleared before parsing so the node's list holds only this reply's tasks.
            taskList.mCTList.clear();
            parseTaskItem(taskList, tlist);
            // Nodes with no tasks are dropped, so data holds only schedules that have at least one
            // item.
            if (taskList.mCTList.size() > 0) {
                data.add(taskList);
            }
        }
    }

    /** 解析即时任务 */
    public void parseSoonTask(SafeTrainStruct struct, ArrayList<TaskItem> data, String response) {
        // With a null list or empty response nothing happens and the listener is not called, so
        // callers waiting for onSuccess or onFailure get neither.
        if (data != null && response != null && response.length() != 0) {
            try {
                // Unlike the other parsers, the flag is read from the top level of the given
                // string. getSoonTask passes in the already extracted "data" value.
                JSONObject o = new JSONObject(response);
                String resultFlag = isNull(o, "resultFlag");
                String resultInfo = isNull(o, "resultInfo");
                // An empty camel-case flag falls back to the lowercase "resultflag"/"resultinfo"
                // keys, so either spelling from the server is accepted.
                if ("".equals(resultFlag)) {
                    resultFlag = isNull(o, "resultflag");
                    resultInfo = isNull(o, "resultinfo");
                }
                if (!"0".equals(resultFlag)) {
                    if (listener != null) {
                        listener.onFailure(resultInfo);
                    }
                } else {
                    // parseRealData must run first: it fills and clears the list that dealData
                    // then labels. Any exception from either, including a short start time in
                    // formatStartTime, becomes onFailure(null).
                    parseRealData(struct, data, o);
                    dealData(data);
                    if (listener != null) {
                        listener.onSuccess(resultInfo);
                    }
                }
            } catch (Exception e) {
                if (listener != null) {
                    listener.onFailure(null);
                }
            }
        }
    }

    /** 解析音柱任务实体数据 */
    public void parseTaskItem(TaskData task, JSONArray taskarr) throws JSONException {
        // Appends to task.mCTList without clearing it; parseSchedule clears it beforehand.
        for (int j = 0; j < taskarr.length(); j++) {
            TaskItem item = new TaskItem();
            JSONObject objt = taskarr.getJSONObject(j);
            item.mId = isNull(objt, "id");
            item.mTaskname = isNull(objt, "taskname");
            item.mTasklevel = isNull(objt, "tasklevel");
            item.mOutputid = isNull(objt, "outputid");
            item.mOutputname = isNull(objt, "outputname");
            item.mRestype = isNull(objt, "restype");
            item.mExectype = isNull(objt, "exectype");
            item.mTasktype = isNull(objt, "tasktype");
            // An empty tasktype is given the default "5". parseTaskInfo applies the same default.
            if ("".equals(item.mTasktype)) {
                item.mTasktype = "5";
            }
            item.mPstarttime = isNull(objt, "pstarttime");
            item.createTime = isNull(objt, "createtime");
            item.planid = isNull(objt, "planid");
            // sortnum goes through isInt rather than isNull, so it is stored as a number.
            item.sortnum = isInt(objt, "sortnum");
            item.mTaskcontent = isNull(objt, "taskcontent");
            item.mResid = isNull(objt, "resid");
            item.mExecstatus = isNull(objt, "execstatus");
            item.mExeErrorMsgString = isNull(objt, "execresultdesc");
            item.mTimelong = isNull(objt, "timelong");
            item.mExectimes = isNull(objt, "exectimes");
            item.mExecdelay = isNull(objt, "execdelay");
            item.mInvalidtime = isNull(objt, "invalidtime");
            item.mPublicerid = isNull(objt, "publicerid");
            item.mPublicername = isNull(objt, "publicername");
            String play_volume = isNull(objt, "play_volume");
            // Volume is read as an int only when the raw text is neither empty nor the literal
            // "null". Otherwise it is -1, which marks "no volume given".
            if (!"".equals(play_volume) && !"null".equals(play_volume)) {
                item.volume = isInt(objt, "play_volume");
            } else {
                item.volume = -1;
            }
            task.mCTList.add(item);
        }
    }

    /** 解析任务详情 */
    private void parseTaskInfo(String response) {
        // Same envelope check as parseDirectRes, using the camel-case flag only.
        if (response == null || response.length() == 0) {
            if (listener != null) {
                listener.onFailure(null);
            }
        } else {
            try {
                JSONObject obj = new JSONObject(response).getJSONObject("data");
                String resultFlag = isNull(obj, "resultFlag");
                String resultInfo = isNull(obj, "resultInfo");
                if (!"0".equals(resultFlag)) {
                    if (listener != null) {
                        listener.onFailure(resultInfo);
                    }
                } else {
                    // Reads the same fields, with the same tasktype and volume defaults, as
                    // parseTaskItem, but from the single "taskinfo" object.
                    TaskItem item = new TaskItem();
                    JSONObject taskInfo = obj.getJSONObject("taskinfo");
                    item.mId = isNull(taskInfo, "id");
                    item.mTaskname = isNull(taskInfo, "taskname");
                    item.mTasklevel = isNull(taskInfo, "tasklevel");
                    item.mOutputid = isNull(taskInfo, "outputid");
                    item.mOutputname = isNull(taskInfo, "outputname");
                    item.mRestype = isNull(taskInfo, "restype");
                    item.mExectype = isNull(taskInfo, "exectype");
                    item.mTasktype = isNull(taskInfo, "tasktype");
                    if ("".equals(item.mTasktype)) {
                        item.mTasktype = "5";
                    }
                    item.mPstarttime = isNull(taskInfo, "pstarttime");
                    item.createTime = isNull(taskInfo, "createtime");
                    item.planid = isNull(taskInfo, "planid");
                    item.sortnum = isInt(taskInfo, "sortnum");
                    item.mTaskcontent = isNull(taskInfo, "taskcontent");
                    item.mResid = isNull(taskInfo, "resid");
                    item.mExecstatus = isNull(taskInfo, "execstatus");
                    item.mExeErrorMsgString = isNull(taskInfo, "execresultdesc");
                    item.mTimelong = isNull(taskInfo, "timelong");
                    item.mExectimes = isNull(taskInfo, "exectimes");
                    item.mExecdelay = isNull(taskInfo, "execdelay");
                    item.mInvalidtime = isNull(taskInfo, "invalidtime");
                    item.mPublicerid = isNull(taskInfo, "publicerid");
                    item.mPublicername = isNull(taskInfo, "publicername");
                    String play_volume = isNull(taskInfo, "play_volume");
                    if (!"".equals(play_volume) && !"null".equals(play_volume)) {
                        item.volume = isInt(taskInfo, "play_volume");
                    } else {
                        item.volume = -1;
                    }
                    // The payload is one TaskItem, unlike the String payloads of the resource
                    // parsers.
                    if (listener != null) {
                        listener.onSuccess(item);
                    }
                }
            } catch (Exception e) {
                if (listener != null) {
                    listener.onFailure(null);
                }
            }
        }
    }

    /** 解析计划 */
    private void parseScheduleEntity(String response) {
        // The success payload is a new TaskEntity carrying both mode ids and names plus the parsed
        // schedule list.
        if (response == null || response.length() == 0) {
            if (listener != null) {
                listener.onFailure(null);
            }
        } else {
            try {
                JSONObject obj = new JSONObject(response).getJSONObject("data");
                String resultFlag = isNull(obj, "resultFlag");
                String resultInfo = isNull(obj, "resultInfo");
                if (!"0".equals(resultFlag)) {
                    if (listener != null) {
                        listener.onFailure(resultInfo);
                    }
                } else {
                    TaskEntity task = new TaskEntity();
                    task.setWeathermodelid(isNull(obj, "weathermodelid"));
                    task.setWeathermodelname(isNull(obj, "weathermodelname"));
                    task.setLessonmodelid(isNull(obj, "lessonmodelid"));
                    task.setLessonmodelname(isNull(obj, "lessonmodelname"));
                    // 解析任务计划
                    JSONArray slist = obj.getJSONArray("schedules");
                    ArrayList<TaskData> data = new ArrayList<TaskData>();
                    parseSchedule(slist, data);
                    task.setList(data);
                    if (listener != null) {
                        listener.onSuccess(task);
                    }
                }
            } catch (Exception e) {
                if (listener != null) {
                    listener.onFailure(null);
                }
            }
        }
    }

    /**
     * Reports the lesson and weather mode lists in one HashMap under the keys "lesson" and
     * "weather".
     */
    private void parseModeList(String response) {
        if (response == null || response.length() == 0) {
            if (listener != null) {
                listener.onFailure(null);
            }
        } else {
            try {
                JSONObject obj = new JSONObject(response).getJSONObject("data");
                String resultFlag = isNull(obj, "resultFlag");
                String resultInfo = isNull(obj, "resultInfo");
                // An empty camel-case flag falls back to the lowercase keys, as in parseSoonTask.
                if ("".equals(resultFlag)) {
                    resultFlag = isNull(obj, "resultflag");
                    resultInfo = isNull(obj, "resultinfo");
                }
                if (!"0".equals(resultFlag)) {
                    if (listener != null) {
                        listener.onFailure(resultInfo);
                    }
                } else {
                    // 解析课表模式列表
                    JSONArray lessonlist = obj.getJSONArray("lessonmodellist");
                    ArrayList<Mode> lessonMode = new ArrayList<Mode>();
                    for (int i = 0; i < lessonlist.length(); i++) {
                        Mode mode = new Mode();
                        JSONObject modeObj = lessonlist.getJSONObject(i);
                        mode.setModeid(isNull(modeObj, "lessonmodelid"));
                        mode.setModename(isNull(modeObj, "lessonmodelname"));
                        lessonMode.add(mode);
                    }
                    // 解析天气模式列表
                    JSONArray weatherlist = obj.getJSONArray("weathermodellist");
                    ArrayList<Mode> weatherMode = new ArrayList<Mode>();
                    for (int i = 0; i < weatherlist.length(); i++) {
                        Mode mode = new Mode();
                        JSONObject modeObj = weatherlist.getJSONObject(i);
                        mode.setModeid(isNull(modeObj, "weathermodelid"));
                        mode.setModename(isNull(modeObj, "weathermodelname"));
                        weatherMode.add(mode);
                    }

                    // Both keys are always present on success, each possibly mapped to an empty
                    // list.
                    HashMap<String, ArrayList<Mode>> map = new HashMap<String, ArrayList<Mode>>();
                    map.put("lesson", lessonMode);
                    map.put("weather", weatherMode);

                    if (listener != null) {
                        listener.onSuccess(map);
                    }
                }
            } catch (Exception e) {
                if (listener != null) {
                    listener.onFailure(null);
                }
            }
        }
    }

    /** 解析某天使用的模式详情; */
    private void parseDayModeEntity(String response) {
        // Same envelope as parseScheduleEntity, but only the two mode ids and names are filled;
        // the TaskEntity's schedule list is not set.
        if (response == null || response.length() == 0) {
            if (listener != null) {
                listener.onFailure(null);
            }
        } else {
            try {
                JSONObject obj = new JSONObject(response).getJSONObject("data");
                String resultFlag = isNull(obj, "resultFlag");
                String resultInfo = isNull(obj, "resultInfo");
                if ("".equals(resultFlag)) {
                    resultFlag = isNull(obj, "resultflag");
                    resultInfo = isNull(obj, "resultinfo");
                }
                if (!"0".equals(resultFlag)) {
                    if (listener != null) {
                        listener.onFailure(resultInfo);
                    }
                } else {
                    TaskEntity task = new TaskEntity();
                    task.setWeathermodelid(isNull(obj, "weathermodelid"));
                    task.setWeathermodelname(isNull(obj, "weathermodelname"));
                    task.setLessonmodelid(isNull(obj, "lessonmodelid"));
                    task.setLessonmodelname(isNull(obj, "lessonmodelname"));
                    if (listener != null) {
                        listener.onSuccess(task);
                    }
                }
            } catch (Exception e) {
                if (listener != null) {
                    listener.onFailure(null);
                }
            }
        }
    }

    /** 解析已经设置过模式的日期列表 */
    private void parseMarkedDates(String response) {
        // Merges lesson dates and weather dates into one list of MarkedDate, where the type
        // records which kinds of mode are set on each date.
        if (response == null || response.length() == 0) {
            if (listener != null) {
                listener.onFailure(null);
            }
        } else {
            try {
                JSONObject obj = new JSONObject(response).getJSONObject("data");
                String resultFlag = isNull(obj, "resultFlag");
                String resultInfo = isNull(obj, "resultInfo");
                if ("".equals(resultFlag)) {
                    resultFlag = isNull(obj, "resultflag");
                    resultInfo = isNull(obj, "resultinfo");
                }
                if (!"0".equals(resultFlag)) {
                    if (listener != null) {
                        listener.onFailure(resultInfo);
                    }
                } else {
                    // 解析课表日期列表
                    JSONArray lessonlist = obj.getJSONArray("lessonList");
                    ArrayList<MarkedDate> dates = new ArrayList<MarkedDate>();
                    for (int i = 0; i < lessonlist.length(); i++) {
                        MarkedDate date = new MarkedDate();
                        JSONObject dateObj = lessonlist.getJSONObject(i);
                        date.setDate(isNull(dateObj, "date"));
                        date.setType(1);
                        dates.add(date);
                    }
                    // 解析天气日期列表
                    JSONArray weatherlist = obj.getJSONArray("weatherList");
                    for (int i = 0; i < weatherlist.length(); i++) {
                        MarkedDate date = new MarkedDate();
                        JSONObject dateObj = weatherlist.getJSONObject(i);
                        String dat = isNull(dateObj, "date");
                        // A weather date not yet in the list is added with type 2. One already
                        // there is upgraded to 3. For example, lesson dates A,B and weather dates
                        // B,C give A=1, B=3, C=2.
                        int ind = findMarkedDateIndex(dates, dat);
                        if (ind == -1) {
                            date.setDate(dat);
                            date.setType(2);
                            dates.add(date);
                        } else {
                            // Only the last matching entry is upgraded when a lesson date was
                            // listed more than once, because findMarkedDateIndex returns the last
                            // match.
                            dates.get(ind).setType(3);
                        }
                    }
                    if (listener != null) {
                        listener.onSuccess(dates);
                    }
                }
            } catch (Exception e) {
                if (listener != null) {
                    listener.onFailure(null);
                }
            }
        }
    }

    /**
     * Any non-zero linkType uses the token saved under "device_udp_token"; 0 uses the "TOKEN"
     * preference.
     */
    public String getBroadToken() {
        if (linkType != 0) {
            return PreferencesUtils.getSharePreStr(context, "device_udp_token");
        } else {
            return PreferencesUtils.getSharePreStr(context, "TOKEN");
        }
    }

    /**
     * With linkType 0 the fixed Constants.SERVICE_URL is used. Otherwise the stored device address
     * plus a fixed port and service path is used, falling back to SERVICE_URL when none is stored.
     */
    public String getBroadUrl() {
        if (linkType != 0) {
            // This local variable hides the field of the same name, so the field's value plays no
            // part in the result.
            String serviceUrl = PreferencesUtils.getSharePreHttpStr(context, "device_udp_ip");
            if (TextUtils.isEmpty(serviceUrl)) {
                serviceUrl = Constants.SERVICE_URL;
            } else {
                serviceUrl += ":23021/HttpIServiceMgr";
            }
            return serviceUrl;
        } else {
            return Constants.SERVICE_URL;
        }
    }

    /** 获取当前服务器时间 */
    public long getCurrentLong() {
        // Reads the cached reply stored under "deviceUDPCurrTasks" and returns its "curdatelong".
        // It falls back to the device clock when nothing is cached, the JSON is malformed or the
        // key is missing.
        String sure_data = PreferencesUtils.getSharePreStr(context, "deviceUDPCurrTasks");
        if (sure_data.length() == 0) {
            return System.currentTimeMillis();
        }
        try {
            JSONObject obj = new JSONObject(sure_data);
            return obj.getLong("curdatelong");
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }

    /**
     * Maps a one-letter command to a confirmation prompt. status only matters for "S", where 0
     * gives the immediate-play prompt and any other value the replay prompt. "R" and "P" share a
     * prompt, and an unknown command gives "".
     */
    public static String getTipMsgByCommand(String command, int status) {
        String tipMessage = "";
        if ("S".equals(command)) {
            tipMessage = status == 0 ? "确定执行立即播报指令？" : "确定执行重新播报指令？";
        } else if ("C".equals(command)) {
            tipMessage = "确定执行取消播报指令？";
        } else if ("R".equals(command) || "P".equals(command)) {
            tipMessage = "确定执行恢复播报指令？";
        } else if ("D".equals(command)) {
            tipMessage = "确定执行删除播报指令？";
        } else if ("H".equals(command)) {
            tipMessage = "确定执行暂停播报指令？";
        }
        return tipMessage;
    }

    /** 是否是8200 */
    public static boolean is8200() {
        // Reads preferences through the application instance, not a context, so it works as a
        // static call without a BroadUtil.
        String deviceType = PreferencesUtils.getSharePreStr(MyApplication.getInstance(), "DEVICETYPE");
        return "8200".equals(deviceType);
    }

    /** 设备是否为空;未绑定 */
    public boolean isDeviceEmpty() {
        // A missing DEVICE_ID preference is treated as empty, meaning no device is bound.
        String deviceId = PreferencesUtils.getSharePreStr(context, "DEVICE_ID");
        return "".equals(deviceId);
    }

    public static boolean isNetOK() {
        return NetworkControl.getNetworkState(MyApplication.getInstance());
    }

    /**
     * True only when type is non-zero and the stored device type is not "8300". A "8300" device
     * always gives false, matching setType, which forces it to linkType 0.
     */
    public boolean getLinkStatus(int type) {
        if (type != 0 && !"8300".equals(PreferencesUtils.getSharePreStr(context, "DEVICETYPE"))) {
            return true;
        } else {
            return false;
        }
    }

    /** 为列表数据添加显示字段 */
    public void dealData(ArrayList<TaskItem> data) {
        // A null or empty list returns at once, leaving nothing to label.
        if (data == null || data.size() == 0) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            TaskItem task = data.get(i);
            String status = task.mExecstatus;
            // The first task is labelled from its own status only. "0", "20" and "21" get a
            // heading with showType 1, and anything else gets an empty heading with showType 0.
            if (i == 0) {
                if ("0".equals(status)) {
                    task.titleDes = "即将播报:";
                    task.showType = 1;
                } else if ("20".equals(status)) {
                    task.titleDes = "正在播报:";
                    task.showType = 1;
                } else if ("21".equals(status)) {
                    task.titleDes = "暂停播报:";
                    task.showType = 1;
                } else {
                    task.titleDes = "";
                    task.showType = 0;
                }
            } else {
                // Later tasks also look at the previous task. A "0" task right after a paused
                // ("21") one is shown as upcoming with showType 1, otherwise as next task. For
                // example, statuses 21,0,0 give paused/1, upcoming/1, next/0.
                String beforeStatus = data.get(i - 1).mExecstatus;
                if ("0".equals(status)) {
                    if ("21".equals(beforeStatus)) {
                        task.titleDes = "即将播报:";
                        task.showType = 1;
                    } else {
                        task.titleDes = "下一条任务:";
                        task.showType = 0;
                    }
                } else if ("20".equals(status)) {
                    task.titleDes = "正在播报:";
                    task.showType = 1;
                } else if ("21".equals(status)) {
                    task.titleDes = "暂停播报:";
                    task.showType = 1;
                } else {
                    task.titleDes = "下一条任务:";
                    task.showType = 0;
                }
            }
            // Runs for every item, so the display time is always reduced to HH:mm:ss after
            // labelling.
            task.mPstarttime = formatStartTime(task.mPstarttime);
        }
    }

    /**
     * 获取直发资源列表
     * @param items 加载后的列表数据
     * @param CurrPage 当前页
     * @param MaxRow 每页的数据条数
     */
    public void getDirectRes(final ArrayList<ResDataStruction> items, final int CurrPage, int MaxRow) {
        // onStart fires before parameters are built, so a build failure still follows it with
        // onFailure("数据封装失败").
        if (listener != null) {
            listener.onStart();
        }
        // 封装请求参数 ;
        JSONObject params = new JSONObject();
        try {
            params.put("command", "getRes");
            params.put("commDesc", "getRes");
            params.put("sid", "");
            params.put("sim", "");
            // encodeStr depends on linkType through getBroadToken, while the "token" field below
            // always uses the "TOKEN" preference.
            params.put("encodeStr", getBroadToken());

            JSONObject _pa = new JSONObject();
            _pa.put("page", CurrPage);
            _pa.put("pagecount", MaxRow);
            params.put("data", _pa);
            params.put("token", PreferencesUtils.getSharePreStr(context, "TOKEN"));
            params.put("basetoken", Tools.getBasetoken());
            RequestParams requestParams = new RequestParams();
            // The whole command is sent as one form field named "data" holding the JSON text, with
            // extra common fields added by NetParamHelp.
            requestParams.addBodyParameter("data", params.toString());
            NetParamHelp.commonAdd(requestParams);
            new OKGoHelp().xutils2OKGoPost(getBroadUrl(), requestParams, context, listener, new IParse() {
                @Override
                public void parse(String response) {
                    // Page 1 (or lower) gives type 0, so the list is replaced. Page 2 and later
                    // give type 1, so results are appended to what earlier pages loaded.
                    int type = CurrPage > 1 ? 1 : 0;
                    parseDirectRes(items, response, type);
                }
            });
        } catch (Exception e) {
            if (listener != null) {
                listener.onFailure("数据封装失败");
            }
        }
    }

    /**
     * Searches resources by name and always replaces the caller's list, since type 0 is passed to
     * parseDirectRes.
     */
    public void searchDirectRes(final ArrayList<ResDataStruction> items, String resname) {
        if (listener != null) {
            listener.onStart();
        }
        // 封装请求参数 ;
        JSONObject params = new JSONObject();
        try {
            params.put("command", "searchRes");
            params.put("commDesc", "searchRes");
            params.put("sid", "");
            params.put("sim", "");
            params.put("encodeStr", getBroadToken());

            JSONObject _pa = new JSONObject();
            _pa.put("resname", resname);
            params.put("data", _pa);
            params.put("token", PreferencesUtils.getSharePreStr(context, "TOKEN"));
            params.put("basetoken", Tools.getBasetoken());
            RequestParams requestParams = new RequestParams();
            requestParams.addBodyParameter("data", params.toString());
            NetParamHelp.commonAdd(requestParams);
            new OKGoHelp().xutils2OKGoPost(getBroadUrl(), requestParams, context, listener, new IParse() {
                @Override
                public void parse(String response) {
                    parseDirectRes(items, response, 0);
                }
            });
        } catch (Exception e) {
            if (listener != null) {
                listener.onFailure("数据封装失败");
            }
        }
    }

    /** 音柱获取当前任务 */
    public void getSoonTask(final ArrayList<TaskItem> items) {
        // Sends a "heart" command that asks for the current and later task list and fills items in
        // place before onSuccess.
        if (listener != null) {
            listener.onStart();
        }
        JSONObject params = new JSONObject();
        try {
            params.put("command", "heart");
            params.put("commDesc", "heart");
            params.put("sid", "");
            params.put("sim", "");
            // Uses the "TOKEN" preference directly instead of getBroadToken, so this request
            // ignores linkType.
            params.put("encodeStr", PreferencesUtils.getSharePreStr(context, "TOKEN"));

            JSONObject _pa = new JSONObject();
            _pa.put("schoolid", PreferencesUtils.getSharePreStr(context, "ORGID"));
            _pa.put("deviceid", PreferencesUtils.getSharePreStr(context, "DEVICE_ID"));
            _pa.put("currentlaterlist", "1");
            params.put("data", _pa);
            params.put("token", PreferencesUtils.getSharePreStr(context, "TOKEN"));
            params.put("basetoken", Tools.getBasetoken());
            RequestParams requestParams = new RequestParams();
            requestParams.addBodyParameter("data", params.toString());
            NetParamHelp.commonAdd(requestParams);
            // Posts to Constants.SERVICE_URL rather than getBroadUrl, so the request goes to the
            // same URL for every linkType.
            new OKGoHelp().xutils2OKGoPost(Constants.SERVICE_URL, requestParams, context, listener, new IParse() {
                @Override
                public void parse(String body) {
                    try {
                        // The reply's "data" value is taken as a string and parsed again by
                        // parseSoonTask. A missing key or a non-JSON body reports onFailure(null).
                        JSONObject o = new JSONObject(body);
                        String datastr = o.getString("data");
                        // A null struct is passed, so only the list and the static device status
                        // fields are updated.
                        parseSoonTask(null, items, datastr);
                    } catch (Exception e) {
                        if (listener != null) {
                            listener.onFailure(null);
                        }
                    }
                }
            });
        } catch (Exception e) {
            if (listener != null) {
                listener.onFailure("数据封装失败");
            }
        }
    }

    /** 获取系统时间 */
    public void getSysTme() {
        // Posts only token and basetoken to a "getSystime.action" endpoint, with no command
        // envelope.
        if (listener != null) {
            listener.onStart();
        }
        String url;
        // linkType 0 uses Constants.BUSINESS_URL. Otherwise the stored device address with a fixed
        // port is used, with no fallback when that address is empty.
        if (linkType == 0) {
            url = Constants.BUSINESS_URL;
        } else {
            url = PreferencesUtils.getSharePreHttpStr(context, "device_udp_ip") + ":23021/";
        }
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("token", PreferencesUtils.getSharePreStr(context, "TOKEN"));
        requestParams.addBodyParameter("basetoken", Tools.getBasetoken());
        new OKGoHelp().xutils2OKGoPost(url + "getSystime.action", requestParams, context, listener,
                new IParse() {

                    @Override
                    public void parse(String response) {
                        // The raw body is passed to onSuccess unparsed and without any resultFlag
                        // check.
                        if (listener != null) {
                            listener.onSuccess(response);
                        }
                    }
                });
    }

    /**
     * 获取日任务列表
     * @param mdate 日期
     * @param mtype 任务类型
     */
    public void getTaskList(String mdate, int mtype) {
        // Requests the day's schedule for mdate and infotype mtype. The reply is turned into a
        // TaskEntity by parseScheduleEntity.
        if (listener != null) {
            listener.onStart();
        }
        JSONObject params = new JSONObject();
        try {
            params.put("command", "getTasks");
            params.put("commDesc", "getTasks");
            params.put("sid", PreferencesUtils.getSharePreStr(context, "DEVICECODE"));
            params.put("TimeStamp", Utils.GetTimeStamp());
            params.put("encodeStr", getBroadToken());
            params.put("sim", "13800000000");
            JSONObject _pa = new JSONObject();
            _pa.put("datetime", mdate);
            _pa.put("deviceid", PreferencesUtils.getSharePreStr(context, "DEVICE_ID"));
            _pa.put("infotype", mtype);
            params.put("data", _pa);
            params.put("token", PreferencesUtils.getSharePreStr(context, "TOKEN"));
            params.put("basetoken", Tools.getBasetoken());
            RequestParams requestParams = new RequestParams();
            requestParams.addBodyParameter("data", params.toString());
            NetParamHelp.commonAdd(requestParams);
            new OKGoHelp().xutils2OKGoPost(getBroadUrl(), requestParams, context, listener, new IParse() {
                @Override
                public void parse(String response) {
                    // Parsing happens in the callback, so data is only ready once the listener's
                    // onSuccess fires.
                    parseScheduleEntity(response);
                }
            });
        } catch (Exception e) {
            if (listener != null) {
                listener.onFailure("数据封装失败");
            }
        }
    }

    /**
     * 获取任务详情
     * @param taskid
     */
    public void getTaskInfo(String taskid) {
        // Requests one task by id for the stored device. On success the listener gets one TaskItem
        // built by parseTaskInfo.
        if (listener != null) {
            listener.onStart();
        }
        JSONObject params = new JSONObject();
        try {
            params.put("command", "getTaskInfo");
            params.put("commDesc", "getTaskInfo");
            params.put("sid", PreferencesUtils.getSharePreStr(context, "DEVICECODE"));
            params.put("TimeStamp", Utils.GetTimeStamp());
            params.put("encodeStr", getBroadToken());
            params.put("sim", "13800000000");
            JSONObject _pa = new JSONObject();
            _pa.put("deviceid", PreferencesUtils.getSharePreStr(context, "DEVICE_ID"));
            _pa.put("taskid", taskid);
            params.put("data", _pa);
            params.put("token", PreferencesUtils.getSharePreStr(context, "TOKEN"));
            params.put("basetoken", Tools.getBasetoken());
            RequestParams requestParams = new RequestParams();
            requestParams.addBodyParameter("data", params.toString());
            NetParamHelp.commonAdd(requestParams);
            new OKGoHelp().xutils2OKGoPost(getBroadUrl(), requestParams, context, listener, new IParse() {
                @Override
                public void parse(String response) {
                    parseTaskInfo(response);
                }
            });
        } catch (Exception e) {
            if (listener != null) {
                listener.onFailure("数据封装失败");
            }
        }
    }

    /**
     * 获取模式列表
     */
    public void getModeList() {
        // Requests the lesson and weather mode lists for the stored org id. On success the
        // listener gets a HashMap of two lists.
        if (listener != null) {
            listener.onStart();
        }
        JSONObject params = new JSONObject();
        try {
            params.put("command", "getmodellist");
            params.put("commDesc", "getmodellist");
            params.put("sid", PreferencesUtils.getSharePreStr(context, "DEVICECODE"));
            params.put("TimeStamp", Utils.GetTimeStamp());
            params.put("encodeStr", getBroadToken());
            params.put("sim", "13800000000");
            JSONObject _pa = new JSONObject();
            _pa.put("schoolid", PreferencesUtils.getSharePreStr(context, "ORGID"));
            params.put("data", _pa);
            params.put("token", PreferencesUtils.getSharePreStr(context, "TOKEN"));
            params.put("basetoken", Tools.getBasetoken());
            RequestParams requestParams = new RequestParams();
            requestParams.addBodyParameter("data", params.toString());
            NetParamHelp.commonAdd(requestParams);
            new OKGoHelp().xutils2OKGoPost(getBroadUrl(), requestParams, context, listener, new IParse() {
                @Override
                public void parse(String response) {
                    parseModeList(response);
                }
            });
        } catch (Exception e) {
            if (listener != null) {
                listener.onFailure("数据封装失败");
            }
        }
    }

    /**
     * 获取某天使用的模式
     * @param datetime 日期
     */
    public void getDayMode(String datetime) {
        // Requests the modes assigned to one date for the stored device. On success the listener
        // gets a TaskEntity with the two mode ids and names.
        if (listener != null) {
            listener.onStart();
        }
        JSONObject params = new JSONObject();
        try {
            params.put("command", "getmodels");
            params.put("commDesc", "getmodels");
            params.put("sid", PreferencesUtils.getSharePreStr(context, "DEVICECODE"));
            params.put("TimeStamp", Utils.GetTimeStamp());
            params.put("encodeStr", getBroadToken());
            params.put("sim", "13800000000");
            JSONObject _pa = new JSONObject();
            _pa.put("deviceid", PreferencesUtils.getSharePreStr(context, "DEVICE_ID"));
            _pa.put("datetime", datetime);
            params.put("data", _pa);
            params.put("token", PreferencesUtils.getSharePreStr(context, "TOKEN"));
            params.put("basetoken", Tools.getBasetoken());
            RequestParams requestParams = new RequestParams();
            requestParams.addBodyParameter("data", params.toString());
            NetParamHelp.commonAdd(requestParams);
            new OKGoHelp().xutils2OKGoPost(getBroadUrl(), requestParams, context, listener, new IParse() {
                @Override
                public void parse(String response) {
                    parseDayModeEntity(response);
                }
            });
        } catch (Exception e) {
            if (listener != null) {
                listener.onFailure("数据封装失败");
            }
        }
    }

    /**
     * 设置某天使用的模式
     * @param weathermodelid 天气模式id
     * @param lessonmodelid 课表模式id
     */
    public void setDayMode(String datetime, String weathermodelid, String lessonmodelid) {
        // Assigns a weather mode and a lesson mode to one date. Only the result flag is read back,
        // and resultInfo is passed to onSuccess or onFailure.
        if (listener != null) {
            listener.onStart();
        }
        JSONObject params = new JSONObject();
        try {
            params.put("command", "setmodels");
            params.put("commDesc", "setmodels");
            params.put("sid", PreferencesUtils.getSharePreStr(context, "DEVICECODE"));
            params.put("TimeStamp", Utils.GetTimeStamp());
            params.put("encodeStr", getBroadToken());
            params.put("sim", "13800000000");
            JSONObject _pa = new JSONObject();
            _pa.put("deviceid", PreferencesUtils.getSharePreStr(context, "DEVICE_ID"));
            _pa.put("datetime", datetime);
            _pa.put("weathermodelid", weathermodelid);
            _pa.put("lessonmodelid", lessonmodelid);
            params.put("data", _pa);
            params.put("token", PreferencesUtils.getSharePreStr(context, "TOKEN"));
            params.put("basetoken", Tools.getBasetoken());
            RequestParams requestParams = new RequestParams();
            requestParams.addBodyParameter("data", params.toString());
            NetParamHelp.commonAdd(requestParams);
            new OKGoHelp().xutils2OKGoPost(getBroadUrl(), requestParams, context, listener, new IParse() {
                @Override
                public void parse(String result) {
                    try {
                        // The result is wrapped in "data" and the flag is checked in both
                        // camel-case and lowercase spellings, as in the mode parsers.
                        JSONObject obj = new JSONObject(result).getJSONObject("data");
                        String resultFlag = isNull(obj, "resultFlag");
                        String resultInfo = isNull(obj, "resultInfo");
                        if ("".equals(resultFlag)) {
                            resultFlag = isNull(obj, "resultflag");
                            resultInfo = isNull(obj, "resultinfo");
                        }
                        if (!"0".equals(resultFlag)) {
                            if (listener != null) {
                                listener.onFailure(resultInfo);
                            }
                        } else {
                            if (listener != null) {
                                listener.onSuccess(resultInfo);
                            }
                        }
                    } catch (Exception e) {
                        if (listener != null) {
                            listener.onFailure(null);
                        }
                    }
                }
            });
        } catch (Exception e) {
            if (listener != null) {
                listener.onFailure("数据封装失败");
            }
        }
    }

    /**
     * 查询设置的天气模式/课表模式日期列表
     */
    public void queryOrgModelList() {
        // Asks for the dates on which modes are set for the stored org. parseMarkedDates merges
        // lesson and weather dates into one typed list.
        if (listener != null) {
            listener.onStart();
        }
        JSONObject params = new JSONObject();
        try {
            params.put("command", "queryOrgModelList");
            params.put("commDesc", "queryOrgModelList");
            params.put("sid", PreferencesUtils.getSharePreStr(context, "DEVICECODE"));
            params.put("TimeStamp", Utils.GetTimeStamp());
            params.put("encodeStr", getBroadToken());
            params.put("sim", "13800000000");
            JSONObject _pa = new JSONObject();
            _pa.put("schoolid", PreferencesUtils.getSharePreStr(context, "ORGID"));
            params.put("data", _pa);
            params.put("token", PreferencesUtils.getSharePreStr(context, "TOKEN"));
            params.put("basetoken", Tools.getBasetoken());
            RequestParams requestParams = new RequestParams();
            requestParams.addBodyParameter("data", params.toString());
            NetParamHelp.commonAdd(requestParams);
            new OKGoHelp().xutils2OKGoPost(getBroadUrl(), requestParams, context, listener, new IParse() {
                @Override
                public void parse(String body) {
                    parseMarkedDates(body);
                }
            });
        } catch (Exception e) {
            if (listener != null) {
                listener.onFailure("数据封装失败");
            }
        }
    }

    /** 设置连接模式;0:云线路;1:本地线路 */
    public void setType() {
        // A "8300" device always uses linkType 0. Other devices use 1 only while the stored
        // "device_udp_link_state" flag is true.
        if ("8300".equals(PreferencesUtils.getSharePreStr(context, "DEVICETYPE"))) {
            linkType = 0;
        } else {
            if (PreferencesUtils.getSharePreBoolean(context, "device_udp_link_state")) {
                linkType = 1;
            } else {
                linkType = 0;
            }
        }
    }

    /**
     * Same rule as setType(), but the caller's type replaces the stored flag. Only the value 1
     * selects the local link, and any other value gives 0.
     */
    public void setType(int type) {
        if ("8300".equals(PreferencesUtils.getSharePreStr(context, "DEVICETYPE"))) {
            this.linkType = 0;
        } else {
            if (type == 1) {
                this.linkType = 1;
            } else {
                this.linkType = 0;
            }
        }
    }

}
