/*
 * Builds meeting requests for the business server and turns each reply into beans or list updates
 * for one OKGoEvent listener. Every public method writes its arguments into the shared params map
 * and posts it through a new OKGoUtil to url plus interfacePath plus an action name. An anonymous
 * CommonParse then handles the reply body, and its parse calls onSuccess or onFailure. The params
 * map lives as long as the instance and is never cleared. So each request also carries every key
 * set by earlier calls on the same object, starting with usercode from the constructor. Several
 * methods fill a list owned by the caller inside parse, so the list changes only after the reply
 * arrives.
 */
package com.campus.meeting;

import android.content.Context;
import android.text.TextUtils;

import com.campus.conmon.Constants;
import com.campus.http.okgo.BaseData;
import com.campus.http.okgo.CommonParse;
import com.campus.http.okgo.JsonUtils;
import com.campus.http.okgo.OKGoEvent;
import com.campus.http.okgo.OKGoUtil;
import com.campus.inspection.bean.LocationBean;
import com.campus.meeting.bean.DetailBean;
import com.campus.meeting.bean.HomeMeetingData;
import com.campus.meeting.bean.MeetRoomBean;
import com.campus.meeting.bean.MeetSignData;
import com.campus.meeting.bean.MeetingBean;
import com.campus.meeting.bean.ScanBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Utils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MeetingOperator {

    /**
     * Gets every result; each parse checks it for null, so a null listener silently drops results.
     */
    private OKGoEvent callback;
    private Context context;
    /**
     * Static, so all instances share it; each constructor sets it back to Constants.BUSINESS_URL,
     * so any other value lasts only until the next MeetingOperator is created.
     */
    public static String url = Constants.BUSINESS_URL;
    /**
     * Request parameters that accumulate across calls: keys are overwritten but never removed, so
     * keys from earlier calls still go out with later requests.
     */
    private Map<String, String> params = new HashMap<>();
    /**
     * Inserted between url and the action name, for example url + "meetingInterface/" +
     * "cancelmeeting.action".
     */
    private final String interfacePath = "meetingInterface/";
    private Gson gson = JsonUtils.getGson();

    public MeetingOperator(Context context, OKGoEvent okGoEvent) {
        this.context = context;
        this.callback = okGoEvent;
        MeetingOperator.url = Constants.BUSINESS_URL;
        // The account name is read from preferences once, here, so later requests from this
        // instance keep sending the value found at construction.
        params.put("usercode",
                PreferencesUtils.getSharePreStr(context, "account_username"));
    }

    /**
     * 取消会议
     *
     * @param uuid
     */
    public void cancelMeeting(String uuid) {
        params.put("meeting_uuid", uuid);
        OKGoUtil utils = new OKGoUtil();
        utils.post(url + interfacePath + "cancelmeeting.action", params,
                context, new CommonParse(callback) {

                    @Override
                    protected void parse(String jsonStr) {
                        // The reply body is ignored; success is reported with a null payload.
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    }
                });
    }

    /**
     * 会议结束
     *
     * @param uuid
     */
    public void finishMeet(String uuid) {
        params.put("meeting_uuid", uuid);
        OKGoUtil utils = new OKGoUtil();
        utils.post(url + interfacePath + "finishmeeting.action", params,
                context, new CommonParse(callback) {

                    @Override
                    protected void parse(String jsonStr) {
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    }
                });
    }

    /**
     * 获取会议详情
     *
     * @param uuid
     */
    public void getDetail(String uuid) {
        params.put("meeting_uuid", uuid);
        OKGoUtil utils = new OKGoUtil();
        utils.post(url + interfacePath + "getmeetingdetail.action", params,
                context, new CommonParse(callback) {

                    @Override
                    protected void parse(String jsonStr) {
                        Type type = new TypeToken<DetailBean>() {
                        }.getType();
                        // The body handed to parse is deserialized directly into DetailBean and
                        // passed on as the success payload.
                        DetailBean detail = gson.fromJson(jsonStr, type);
                        if (callback != null) {
                            callback.onSuccess(detail);
                        }
                    }
                });
    }

    /**
     * 会议-查询历史更多
     *
     * @param meetings
     * @param index
     * @param size
     */
    public void getHistoryData(List<MeetingBean> meetings, int index, int size) {
        params.put("pageindex", index + "");
        params.put("pagesize", size + "");
        OKGoUtil utils = new OKGoUtil();
        utils.post(url + interfacePath + "getmeetinghistory.action", params,
                context, new CommonParse(callback) {

                    @Override
                    protected void parse(String jsonStr) {
                        Type type = new TypeToken<HomeMeetingData>() {
                        }.getType();
                        HomeMeetingData homeData = gson.fromJson(jsonStr, type);
                        // Page 1 replaces the caller's list and later pages append: index 1 clears
                        // it and then adds the first page, and index 2 adds its rows after those.
                        if (index == 1) {
                            meetings.clear();
                        }
                        // The caller's list is changed inside the reply handler, so it is updated
                        // only after the request completes, not when getHistoryData returns.
                        meetings.addAll(homeData.getAllmeetinglist());
                        if (callback != null) {
                            callback.onSuccess(homeData);
                        }
                    }
                });
    }

    /**
     * 会议查询
     *
     * @param searchTime
     * @param searchStatus
     * @param meetingName
     * @param pageIndex
     * @param pageSize
     */
    public void getHomePageData(String searchTime, String searchStatus,
                                String meetingName, int pageIndex, int pageSize) {
        params.put("searchtime", searchTime);
        params.put("searchstatus", searchStatus);
        params.put("meeting_name", meetingName);
        params.put("pageindex", pageIndex + "");
        params.put("pagesize", pageSize + "");
        OKGoUtil utils = new OKGoUtil();
        utils.post(url + interfacePath + "getmeetinglistnew.action", params,
                context, new CommonParse(callback) {

                    @Override
                    protected void parse(String jsonStr) {
                        Type type = new TypeToken<HomeMeetingData>() {
                        }.getType();
                        // The parsed HomeMeetingData goes to the listener as is; unlike
                        // getHistoryData, no list is merged here.
                        HomeMeetingData homeData = gson.fromJson(jsonStr, type);
                        if (callback != null) {
                            callback.onSuccess(homeData);
                        }
                    }
                });
    }

    /**
     * 获取会议室列表
     *
     * @param rooms
     * @param roomUuid
     */
    public void getMeetRoom(List<MeetRoomBean> rooms, String roomUuid) {
        // The room key is written only when roomUuid is non-empty; params is never cleared, so a
        // room id set by an earlier call such as submitMeeting is still sent.
        if (!TextUtils.isEmpty(roomUuid)) {
            params.put("meeting_room_uuid", roomUuid);
        }
        OKGoUtil utils = new OKGoUtil();
        utils.post(url + interfacePath + "getallmeetingroomlist.action",
                params, context, new CommonParse(callback) {

                    @Override
                    protected void parse(String jsonStr) {
                        Type type = new TypeToken<List<MeetRoomBean>>() {
                        }.getType();
                        List<MeetRoomBean> groupDatas = gson.fromJson(jsonStr,
                                type);
                        // The room list is replaced outright; the listener gets null and the
                        // caller reads the rooms from its own list.
                        rooms.clear();
                        rooms.addAll(groupDatas);
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    }
                });
    }

    /**
     * 获取会议室列表
     *
     * @param rooms
     */
    public void getMeetRoomForSet(List<MeetRoomBean> rooms) {
        // Adds no parameters of its own, so the request carries only what params already holds, at
        // least usercode.
        OKGoUtil utils = new OKGoUtil();
        utils.post(url + interfacePath + "getmeetingroomlist.action", params,
                context, new CommonParse(callback) {
                    @Override
                    protected void parse(String jsonStr) {
                        Type type = new TypeToken<List<MeetRoomBean>>() {
                        }.getType();
                        List<MeetRoomBean> groupDatas = gson.fromJson(jsonStr,
                                type);
                        rooms.clear();
                        rooms.addAll(groupDatas);
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    }
                });
    }

    /**
     * 获取扫描详情
     *
     * @param meetings
     * @param qrcode
     * @param pageIndex
     */
    public void getScanData(List<MeetingBean> meetings, String qrcode,
                            int pageIndex) {
        params.put("meeting_qrcode", qrcode);
        params.put("pageindex", pageIndex + "");
        // The page size is fixed at 10 here, whatever size earlier calls stored.
        params.put("pagesize", "10");
        OKGoUtil utils = new OKGoUtil();
        utils.post(url + interfacePath + "getmeetinghomepage.action", params,
                context, new CommonParse(callback, null) {
                    @Override
                    protected void parse(String jsonStr) {
                        // This parse reads the ret, data, msg and errtype fields itself. When ret
                        // is true, data becomes a ScanBean. When ret is false, a BaseData holding
                        // errtype and msg goes to onFailure. Any exception ends in
                        // onFailure(null).
                        try {
                            JSONObject bean = new JSONObject(jsonStr);
                            if (bean.getBoolean("ret")) {
                                Type type = new TypeToken<ScanBean>() {
                                }.getType();
                                ScanBean scanBean = gson.fromJson(
                                        bean.getString("data"), type);
                                // As in getHistoryData, page 1 replaces the caller's meetings and
                                // later pages append.
                                if (pageIndex == 1) {
                                    meetings.clear();
                                }
                                meetings.addAll(scanBean.getAllmeetinglist());
                                if (callback != null) {
                                    callback.onSuccess(scanBean);
                                }
                            } else {
                                if (callback != null) {
                                    BaseData base = new BaseData();
                                    base.setId(PreferencesUtils.isNull(bean,
                                            "errtype"));
                                    base.setText(PreferencesUtils.isNull(bean,
                                            "msg"));
                                    // Marks the failure as not shown; how the listener uses that
                                    // flag is up to it.
                                    base.setShow(false);
                                    callback.onFailure(base);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onFailure(null);
                            }
                        }
                    }
                });
    }

    /**
     * 获取签到详情
     *
     * @param uuid
     */
    public void getSignData(String uuid) {
        params.put("meeting_uuid", uuid);
        OKGoUtil utils = new OKGoUtil();
        utils.post(url + interfacePath + "meetingpersondetail.action", params,
                context, new CommonParse(callback, "") {

                    @Override
                    protected void parse(String jsonStr) {
                        Type type = new TypeToken<MeetSignData>() {
                        }.getType();
                        MeetSignData homeData = gson.fromJson(jsonStr, type);
                        if (callback != null) {
                            callback.onSuccess(homeData);
                        }
                    }
                });
    }

    /**
     * 设置会议室
     *
     * @param meet_room_uuid
     * @param replace
     * @param meet_qrcode
     */
    public void setMeeting(String meet_room_uuid, int replace,
                           String meet_qrcode) {
        params.put("meeting_room_uuid", meet_room_uuid);
        // The int is sent as its decimal text, so replace 1 becomes "1".
        params.put("replace", replace + "");
        params.put("meeting_qrcode", meet_qrcode);
        OKGoUtil utils = new OKGoUtil();
        utils.post(url + interfacePath + "setmeeting.action", params, context,
                new CommonParse(callback, null) {

                    @Override
                    protected void parse(String jsonStr) {
                        if (callback != null) {
                            // The listener gets the raw reply text, not a parsed bean.
                            callback.onSuccess(jsonStr);
                        }
                    }
                });
    }

    /**
     * 会议签到
     *
     * @param uuid
     * @param method
     * @param qrcode
     * @param dt
     */
    public void sign(String uuid, String method, String qrcode, LocationBean dt) {
        params.put("meeting_uuid", uuid);
        params.put("sign_method", method);
        params.put("meeting_qrcode", qrcode);
        // Location fields are added only when a location is given and isInvalid() is false.
        // Otherwise any location keys left by an earlier sign call on this instance are sent
        // again.
        if (dt != null && !dt.isInvalid()) {
            params.put("sign_location_name", dt.getLocationAddress());
            // Longitude and latitude are sent as the decimal text of the numbers.
            params.put("sign_location_longitude", dt.getLocationLongitude() + "");
            params.put("sign_location_latitude", dt.getLocationLatitude() + "");
        }
        OKGoUtil utils = new OKGoUtil();
        utils.post(url + interfacePath + "meetingsignin.action", params,
                context, new CommonParse(callback, null) {

                    @Override
                    protected void parse(String jsonStr) {
                        try {
                            JSONObject object = new JSONObject(jsonStr);
                            if (object.getBoolean("ret")) {
                                if (callback != null) {
                                    callback.onSuccess(null);
                                }
                            } else {
                                if (callback != null) {
                                    // On a false ret, the failure payload is the msg string,
                                    // unlike the BaseData that getScanData passes. A JSON error
                                    // gives null.
                                    callback.onFailure(object.getString("msg"));
                                }
                            }
                        } catch (Exception e) {
                            if (callback != null) {
                                callback.onFailure(null);
                            }
                        }
                    }
                });
    }

    /**
     * 提交会议请求
     *
     * @param bean
     * @param userCodes
     * @param hostPerson
     */
    public void submitMeeting(MeetingBean bean, String userCodes,
                              String hostPerson) {
        params.put("meeting_room_uuid", bean.getMeeting_room_uuid());
        // Start and end times are long timestamps turned into text by Utils.formatDate before
        // sending.
        params.put("meeting_starttime",
                Utils.formatDate(bean.getStart_timelong()));
        params.put("meeting_endtime", Utils.formatDate(bean.getEnd_timelong()));
        params.put("attend_usercode", userCodes);
        // The host is sent only when given; a host from an earlier submit on this instance would
        // otherwise stay in params.
        if (!TextUtils.isEmpty(hostPerson)) {
            params.put("host_usercode", hostPerson);
        }
        params.put("sign_method", bean.getSign_method());
        params.put("meeting_secret", bean.getMeeting_secret());
        params.put("meeting_content", bean.getMeeting_content());
        params.put("meeting_name", bean.getMeeting_name());
        // meeting_uuid is added only when the bean has one; otherwise any earlier meeting_uuid in
        // params, for example from getDetail, is still sent.
        if (!TextUtils.isEmpty(bean.getMeeting_uuid())) {
            params.put("meeting_uuid", bean.getMeeting_uuid());
        }
        params.put("advance_time", bean.getAdvance_time());
        OKGoUtil utils = new OKGoUtil();
        utils.post(url + interfacePath + "savemeeting.action", params, context,
                new CommonParse(callback, "") {

                    @Override
                    protected void parse(String jsonStr) {
                        if (callback != null) {
                            // Success is reported with an empty string, not with the reply.
                            callback.onSuccess("");
                        }
                    }
                });
    }
}
