/*
 * Wraps the campus attendance web API for a teacher client. Each request method posts a form with
 * xUtils HttpUtils and reports back through the one AsyEvent listener given at construction.
 * Requests carry a token and a base token fetched per call, plus the user code and/or org id,
 * which the constructor reads once from shared preferences. Each call fires onStart first. When
 * the reply arrives, the private parse helpers fill caller-supplied lists or model objects, and
 * the listener gets onSuccess or onFailure(null). getData reuses the same parsers to merge time,
 * visitor machines, face data, periods and sign records into one map, selected by a nettype
 * filter.
 */
package com.campus.ble;

import android.content.Context;

import com.campus.attendance.AbsencePersonMessage;
import com.campus.attendanceforteacher.bean.SignDuration;
import com.campus.attendanceforteacher.bean.SignRecord;
import com.campus.attendanceforteacher.bean.SignTime;
import com.campus.conmon.Constants;
import com.campus.face.FaceInfoBean;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.model.StudyGroup;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.StringUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceOperator {

    /**
     * One HttpUtils instance is shared by all requests this operator sends.
     */
    private HttpUtils http;
    private String userCode;
    private String token;
    private String orgId;
    /**
     * Gets onStart before each request and the outcome afterwards. It may be null, and every call
     * site checks for that before using it.
     */
    AsyEvent listener;

    /**
     * Credentials are read from shared preferences only here. A login change after construction
     * takes effect only in a new operator.
     */
    public AttendanceOperator(Context context, AsyEvent listener) {
        http = new HttpUtils();
        userCode = "";
        token = "";
        orgId = "";
        this.listener = listener;
        userCode = PreferencesUtils.getSharePreStr(context, "account_username");
        token = PreferencesUtils.getSharePreStr(context, "EncodeStr");
        orgId = PreferencesUtils.getSharePreStr(context, "UNITCODE");
    }

    /**
     * Requests the visitor machine list and face-check settings. On a successful reply it copies
     * the visitordata fields into the caller's face object in place and passes the raw JSON to
     * onSuccess. The reply's nettype must name visitordata or visitorlist, otherwise the listener
     * gets onFailure(null).
     */
    public void getNetId(final FaceInfoBean face) {
        if (listener != null) {
            listener.onStart();
        }
        try {
            RequestParams params = new RequestParams();
            params.addBodyParameter("orgid", orgId);
            params.addBodyParameter("token", token);
            params.addBodyParameter("basetoken", Tools.getBasetoken());
            params.addBodyParameter("user.usercode", userCode);
            final String url = Constants.BUSINESS_URL + "/visitor/getVisitorIdList.action";

            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    if (listener != null) {
                        listener.onFailure(null);
                    }
                }

                @Override
                public void onSuccess(ResponseInfo<String> result) {
                    try {
                        // result.result is the response body text. A body that is not a JSON
                        // object throws JSONException, which ends in onFailure(null).
                        JSONObject obj = new JSONObject(result.result);
                        boolean isSuccess = obj.optBoolean("success");
                        if (isSuccess) {
                            String netType = PreferencesUtils.isNull(obj, "nettype");
                            boolean canDo = false;
                            // nettype is matched by substring, so one value can enable both
                            // sections. If nettype names a section but its key is absent,
                            // getJSONObject or getJSONArray throws and control lands in the catch
                            // below.
                            if (netType.contains("visitordata")) {
                                JSONObject faceJson = obj.getJSONObject("visitordata");
                                fillFaceInfo(face, faceJson);
                                canDo = true;
                            }
                            if (netType.contains("visitorlist")) {
                                ArrayList<VisitorMachine> machines = new ArrayList<>();
                                JSONArray deviceList = obj.getJSONArray("visitorlist");
                                parseVisitorMachines(machines, deviceList);
                                canDo = true;
                            }
                            // canDo records whether nettype named at least one section. A success
                            // reply naming neither is reported as a failure.
                            if (canDo && listener != null) {
                                listener.onSuccess(obj);
                            } else if (listener != null) {
                                listener.onFailure(null);
                            }
                        }
                    } catch (JSONException e) {
                        if (listener != null) {
                            listener.onFailure(null);
                        }
                    }
                }

            });
        } catch (Exception e) {
            // Catches exceptions raised while building or sending the request. Exceptions inside
            // the callback are handled in the callback itself.
            if (listener != null) {
                listener.onFailure(null);
            }
        }
    }

    /**
     * Copies four fields from a visitordata object into an existing FaceInfoBean, overwriting what
     * it held. Shared by getNetId and putVisitors.
     */
    private void fillFaceInfo(FaceInfoBean face, JSONObject obj1) {
        face.setCheckcontent(PreferencesUtils.isNull(obj1, "checkcontent"));
        face.setFaceimg(PreferencesUtils.isNull(obj1, "faceimg"));
        face.setChecktype(PreferencesUtils.isInt(obj1, "checktype"));
        face.setReason(PreferencesUtils.isNull(obj1, "reason"));
    }

    /**
     * Appends one VisitorMachine per array entry that has a non-empty code. Entries with an empty
     * code are skipped, and an element that is not an object makes getJSONObject throw.
     */
    private void parseVisitorMachines(ArrayList<VisitorMachine> machines, JSONArray deviceList) throws JSONException {
        for (int i = 0; i < deviceList.length(); i++) {
            JSONObject machineJson = deviceList.getJSONObject(i);
            VisitorMachine machine = new VisitorMachine();
            String code = PreferencesUtils.isNull(machineJson, "code");
            // The length check also keeps formatMacAddress from ever receiving an empty string.
            if (code.length() > 0) {
                code = code.toUpperCase();
                // Codes are upper-cased first. A code that already contains a colon is kept as is,
                // even if its groups are not pairs: "aabbcc" becomes "AA:BB:CC", while "aa:bbcc"
                // becomes "AA:BBCC".
                boolean isContainColon = code.contains(":");
                if (!isContainColon) {
                    code = formatMacAddress(code);
                }
                machine.setCode(code);
                machine.setFacecheck(PreferencesUtils.isInt(machineJson, "facecheck"));
                machine.setName(PreferencesUtils.isNull(machineJson, "name"));
                machines.add(machine);
            }
        }
    }

    // Inserts a colon after every two characters, e.g. "AABBCC" -> "AA:BB:CC".
    private String formatMacAddress(String code) {
        // Recursion stops at two or fewer characters, so an odd-length code ends in a
        // one-character group. "ABCDE" gives "AB" + ":" + format("CDE"), which is "AB:CD:E". There
        // is one recursion level per pair.
        if (code.length() > 2) {
            String addr = code.substring(0, 2);
            code = code.substring(2);
            addr += ":";
            addr += formatMacAddress(code);
            code = addr;
        }
        return code;
    }

    /**
     * Uploads one teacher attendance record. The record supplies status and period; type is the
     * class attendance type, safe the safety type and interval the worktime value. On a successful
     * reply the record is flagged as added and onSuccess receives the raw JSON.
     */
    public void sign(final SignRecord record, final long receiveTime, final int type, int safe, final long interval) {
        if (listener != null) {
            listener.onStart();
        }

        try {
            RequestParams params = new RequestParams();
            params.addBodyParameter("attend.usercode", userCode);
            params.addBodyParameter("attend.statusid", "" + record.getType());
            // attend.type is a fixed "1" for every upload from this method.
            params.addBodyParameter("attend.type", "1");
            params.addBodyParameter("attend.classattendtype", "" + type);
            // The timestamp goes out as text at second precision, so any sub-second part of
            // receiveTime is not sent.
            params.addBodyParameter("attend.attendancetime", Utils.formatDate(receiveTime, "yyyy-MM-dd HH:mm:ss"));
            params.addBodyParameter("attend.period", record.getDurationId());
            params.addBodyParameter("token", token);
            params.addBodyParameter("basetoken", Tools.getBasetoken());
            params.addBodyParameter("attend.safetype", "" + safe);
            // All numeric arguments are sent as decimal strings built by concatenation with "".
            params.addBodyParameter("worktime", "" + interval);

            final String url = Constants.BUSINESS_URL + "toUpTeacherAttendReord.action";

            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    if (listener != null) {
                        listener.onFailure(null);
                    }
                }

                @Override
                public void onSuccess(ResponseInfo<String> result) {
                    try {
                        JSONObject obj = new JSONObject(result.result);
                        boolean isSuccess = obj.optBoolean("success");
                        if (isSuccess) {
                            // getJSONArray throws when attendlist is missing. A success reply
                            // without it therefore goes to onFailure(null), and the record is not
                            // flagged.
                            JSONArray list = obj.getJSONArray("attendlist");
                            ArrayList<SignRecord> datas = new ArrayList<>();
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject item = list.getJSONObject(i);
                                SignRecord item1 = new SignRecord();
                                item1.setDurationId(PreferencesUtils.isNull(item, "period"));
                                item1.setAttendancetime(PreferencesUtils.isLong(item, "attendancetimelong"));
                                item1.setType(PreferencesUtils.isInt(item, "statusid"));
                                item1.setSignBy(PreferencesUtils.isInt(item, "type"));
                                item1.setStatus(PreferencesUtils.isInt(item, "classattendtype"));
                                datas.add(item1);
                            }
                            // The flag is set only after the reply parsed with success true and
                            // its attendlist was read.
                            record.setAleardyAdd(true);
                            if (listener != null) {
                                listener.onSuccess(obj);
                            }
                        }
                    } catch (JSONException e) {
                        if (listener != null) {
                            listener.onFailure(null);
                        }
                    }
                }

            });

        } catch (Exception e) {
            if (listener != null) {
                listener.onFailure(null);
            }
        }
    }

    /**
     * Fetches the teacher's attendance records for one day and replaces the contents of the
     * caller's list with them. The list is filled before onSuccess fires, so the listener can read
     * it directly.
     */
    public void getSignList(final ArrayList<SignRecord> datas, String date) {
        if (listener != null) {
            listener.onStart();
        }
        try {
            RequestParams params = new RequestParams();
            params.addBodyParameter("attend.usercode", userCode);
            params.addBodyParameter("attend.orgid", orgId);
            // Dates arrive in dotted form and every dot becomes a dash, so "yyyy.MM.dd" is sent as
            // "yyyy-MM-dd".
            params.addBodyParameter("attend.attendancetime", date.replace(".", "-"));
            params.addBodyParameter("token", token);
            params.addBodyParameter("basetoken", Tools.getBasetoken());
            final String url = Constants.BUSINESS_URL + "getTeacherAttendRecord.action";

            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    if (listener != null) {
                        listener.onFailure(null);
                    }
                }

                @Override
                public void onSuccess(ResponseInfo<String> result) {
                    try {
                        JSONObject obj = new JSONObject(result.result);
                        boolean isSuccess = obj.optBoolean("success");
                        if (isSuccess) {
                            String netType = PreferencesUtils.isNull(obj, "nettype");
                            // A success reply whose nettype lacks attendalllist is treated as a
                            // failure, and the caller's list is left untouched.
                            if (netType.contains("attendalllist")) {
                                JSONArray list = obj.getJSONArray("attendalllist");
                                parseSignRecords(datas, list);
                                if (listener != null) {
                                    listener.onSuccess(obj);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onFailure(null);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        if (listener != null) {
                            listener.onFailure(null);
                        }
                    }
                }
            });
        } catch (Exception e) {
            if (listener != null) {
                listener.onFailure(null);
            }
        }
    }

    /**
     * Clears the target list first, so on success it holds exactly the parsed entries. If
     * getJSONObject throws part-way, the list keeps only the entries before the bad one. Maps
     * period, attendancetimelong, statusid, type and classattendtype onto each record.
     */
    final void parseSignRecords(ArrayList<SignRecord> datas, JSONArray list) throws JSONException {
        datas.clear();
        for (int i = 0; i < list.length(); i++) {
            SignRecord item = new SignRecord();
            JSONObject obj1 = list.getJSONObject(i);
            String duration_id = PreferencesUtils.isNull(obj1, "period");
            long attendancetime = PreferencesUtils.isLong(obj1, "attendancetimelong");
            int type = PreferencesUtils.isInt(obj1, "statusid");
            int signBy = PreferencesUtils.isInt(obj1, "type");
            int status = PreferencesUtils.isInt(obj1, "classattendtype");
            item.setDurationId(duration_id);
            item.setAttendancetime(attendancetime);
            item.setType(type);
            item.setSignBy(signBy);
            item.setStatus(status);
            datas.add(item);
        }
    }

    /**
     * Loads one page of leave requests and appends them to leaveList without clearing it, so
     * successive pages accumulate in the caller's list.
     */
    public void getLeaveList(final ArrayList<AbsencePersonMessage> leaveList, int pageIndex, int pageSize, final int type) {
        if (listener != null) {
            listener.onStart();
        }
        try {
            RequestParams params = new RequestParams();
            params.addBodyParameter("usercode", userCode);
            // Page index and size are sent as decimal strings with no range check.
            params.addBodyParameter("pageindex", pageIndex + "");
            params.addBodyParameter("pagesize", pageSize + "");
            params.addBodyParameter("token", token);
            params.addBodyParameter("basetoken", Tools.getBasetoken());
            // This endpoint path has no ".action" suffix, unlike the other paths built from
            // BUSINESS_URL here.
            final String url = Constants.BUSINESS_URL + "HttpIServiceMgr";

            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    if (listener != null) {
                        listener.onFailure(null);
                    }
                }

                @Override
                public void onSuccess(ResponseInfo<String> result) {
                    try {
                        JSONObject obj = new JSONObject(result.result);
                        boolean isSuccess = obj.optBoolean("success");
                        if (isSuccess) {
                            // Parsed before onSuccess, so the list is already filled when the
                            // listener runs.
                            parseLeaveList(leaveList, obj);
                            if (listener != null) {
                                listener.onSuccess(obj);
                            }
                        } else {
                            if (listener != null) {
                                listener.onFailure(null);
                            }
                        }
                    } catch (JSONException e) {
                        if (listener != null) {
                            listener.onFailure(null);
                        }
                    }
                }

            });
        } catch (Exception e) {
            if (listener != null) {
                listener.onFailure(null);
            }
        }
    }

    /**
     * Reads each userlist entry with getString and getBoolean, which throw on a missing key. One
     * bad entry stops parsing: the items before it are already appended, and the call is reported
     * as a failure.
     */
    private void parseLeaveList(final ArrayList<AbsencePersonMessage> leaveList, JSONObject obj) throws JSONException {
        JSONArray list = obj.getJSONArray("userlist");
        AbsencePersonMessage item;
        JSONObject obj1;
        for (int i = 0; i < list.length(); i++) {
            obj1 = list.getJSONObject(i);
            item = new AbsencePersonMessage();
            item.setAbsenceId(obj1.getString("askleaveid"));
            // An empty datalength string means no audio and is stored as 0. Otherwise convert2Int
            // parses it, with 0 as its fallback.
            if (obj1.getString("datalength").equals("")) {
                item.setAudioLong(0);
            } else {
                item.setAudioLong(StringUtils.convert2Int(obj1.getString("datalength"), 0));
            }
            item.setEndTime(obj1.getString("endtime"));
            if (obj1.getString("feedbackdatalength").equals("")) {
                item.setFeedbackAudioLong(0);
            } else {
                item.setFeedbackAudioLong(StringUtils.convert2Int(obj1.getString("feedbackdatalength"), 0));
            }
            item.setFeedbackAudioContent(obj1.getString("feedbackfilepath"));
            item.setFeedbackTextContent(obj1.getString("feedbackreason"));
            item.setAudioContent(obj1.getString("filepath"));
            item.setImageUrl(obj1.getString("headphoto"));
            // isedit must hold a boolean, or a string getBoolean accepts such as "true", otherwise
            // parsing throws.
            item.setCanEdit(obj1.getBoolean("isedit"));
            item.setPhone(obj1.getString("phone"));
            item.setTextContent(obj1.getString("reason"));
            item.setAuditorCode(obj1.getString("shusercode"));
            item.setAuditorName(obj1.getString("shusername"));
            item.setStartTime(obj1.getString("starttime"));
            item.setEndTime(obj1.getString("endtime"));
            // statuid and suretype are numeric strings converted with a fallback of 0.
            item.setAttendanceStatus(StringUtils.convert2Int(obj1.getString("statuid"), 0));
            item.setSureTime(obj1.getString("suretime"));
            item.setSureType(StringUtils.convert2Int(obj1.getString("suretype"), 0));
            item.setId(obj1.getString("usercode"));
            item.setName(obj1.getString("username"));
            leaveList.add(item);
        }
    }

    /**
     * Loads the list of reviewing teachers and appends one StudyGroup per entry to exams without
     * clearing it. Each head image path is prefixed with Constants.FILE_URL.
     */
    public void getExamMember(final ArrayList<StudyGroup> exams) {
        if (listener != null) {
            listener.onStart();
        }
        try {
            RequestParams params = new RequestParams();
            params.addBodyParameter("usercode", userCode);
            params.addBodyParameter("token", token);
            params.addBodyParameter("basetoken", Tools.getBasetoken());
            final String url = Constants.BUSINESS_URL + "getReviewewTeacher.action";

            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    if (listener != null) {
                        listener.onFailure(null);
                    }
                }

                @Override
                public void onSuccess(ResponseInfo<String> result) {
                    try {
                        JSONObject obj = new JSONObject(result.result);
                        boolean isSuccess = obj.optBoolean("success");
                        if (isSuccess) {
                            // A success reply without a data array throws here and is reported
                            // through onFailure(null).
                            JSONArray list = obj.getJSONArray("data");
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject obj1 = list.getJSONObject(i);
                                StudyGroup sg = new StudyGroup();
                                sg.setHeadImg(Constants.FILE_URL + PreferencesUtils.isNull(obj1, "headphotourl"));
                                sg.setTeacherId(PreferencesUtils.isNull(obj1, "usercode"));
                                sg.setTeacherName(PreferencesUtils.isNull(obj1, "username"));
                                exams.add(sg);
                            }
                            if (listener != null) {
                                listener.onSuccess(obj);
                            }
                        } else {
                            if (listener != null) {
                                listener.onFailure(null);
                            }
                        }
                    } catch (JSONException e) {
                        if (listener != null) {
                            listener.onFailure(null);
                        }
                    }
                }

            });
        } catch (Exception e) {
            if (listener != null) {
                listener.onFailure(null);
            }
        }
    }

    /**
     * Requests the attendance periods for a date and user type. onSuccess receives the raw reply.
     */
    public void getDurations(String date, int userType) {
        if (listener != null) {
            listener.onStart();
        }
        try {
            RequestParams params = new RequestParams();
            params.addBodyParameter("orgid", orgId);
            params.addBodyParameter("usertype", userType + "");
            params.addBodyParameter("attend.attendancetime", date.replace(".", "-"));
            params.addBodyParameter("token", token);
            params.addBodyParameter("basetoken", Tools.getBasetoken());

            final String url = Constants.BUSINESS_URL + "/getAttendPeriodList.action";

            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    if (listener != null) {
                        listener.onFailure(null);
                    }
                }

                @Override
                public void onSuccess(ResponseInfo<String> result) {
                    try {
                        JSONObject obj = new JSONObject(result.result);
                        boolean isSuccess = obj.optBoolean("success");
                        if (isSuccess) {
                            String netType = PreferencesUtils.isNull(obj, "nettype");
                            // An empty nettype is treated like one naming partlist, the same rule
                            // isContains applies. In both cases a missing partlist array throws
                            // and turns the reply into a failure.
                            if ("".equals(netType) || netType.contains("partlist")) {
                                ArrayList<SignDuration> durations = new ArrayList<>();
                                JSONArray partList = obj.getJSONArray("partlist");
                                parseSignDurations(durations, partList);
                            }

                            if (listener != null) {
                                listener.onSuccess(obj);
                            }
                        } else {
                            if (listener != null) {
                                listener.onFailure(null);
                            }
                        }
                    } catch (JSONException e) {
                        if (listener != null) {
                            listener.onFailure(null);
                        }
                    }
                }
            });
        } catch (Exception e) {
            if (listener != null) {
                listener.onFailure(null);
            }
        }
    }

    /**
     * Turns each partlist entry into a SignDuration and appends it to the given list. The start
     * SignTime has type 0 and carries the allowed delay; the end SignTime has type 1 and no error
     * set.
     */
    final void parseSignDurations(ArrayList<SignDuration> durations, JSONArray partList) throws JSONException {
        for (int i = 0; i < partList.length(); i++) {
            JSONObject obj1 = partList.getJSONObject(i);
            SignDuration duration = new SignDuration();
            duration.setId(PreferencesUtils.isNull(obj1, "id"));
            SignTime st = new SignTime();
            st.setType(0);
            st.setTime(PreferencesUtils.isLong(obj1, "starttime"));
            long delayMinutes = PreferencesUtils.isLong(obj1, "delaytime");
            // delaytime arrives in minutes and is stored in milliseconds: 5 becomes 1000 * 60 * 5
            // = 300000. The product is a long because delayMinutes is long, so it does not wrap at
            // the int range.
            delayMinutes = 1000 * 60 * delayMinutes;
            st.setError(delayMinutes);
            duration.setStartTime(st);
            SignTime st1 = new SignTime();
            st1.setType(1);
            st1.setTime(PreferencesUtils.isLong(obj1, "endtime"));
            duration.setEndTime(st1);
            duration.setName(PreferencesUtils.isNull(obj1, "name"));
            durations.add(duration);
        }
    }

    /**
     * Fetches a merged attendance view for a date. netType lists the sections wanted, and an empty
     * string asks for all of them. onSuccess receives a map instead of the raw JSON.
     */
    public void getData(String date, final String netType) {
        if (listener != null) {
            listener.onStart();
        }
        try {
            RequestParams params = new RequestParams();
            params.addBodyParameter("attend.usercode", userCode);
            params.addBodyParameter("token", token);
            params.addBodyParameter("basetoken", Tools.getBasetoken());
            params.addBodyParameter("attend.orgid", orgId);
            params.addBodyParameter("attend.attendancetime", date.replace(".", "-"));
            // The same netType string is sent to the server and also filters which sections the
            // put helpers read from the reply.
            params.addBodyParameter("nettype", netType);
            final String url = Constants.BUSINESS_URL + "toGetMergeAttendContent.action";

            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    if (listener != null) {
                        listener.onFailure(null);
                    }
                }

                @Override
                public void onSuccess(ResponseInfo<String> result) {
                    try {
                        JSONObject obj = new JSONObject(result.result);
                        boolean isSuccess = obj.optBoolean("success");
                        if (isSuccess) {
                            // Possible keys are time, ids, face, url, durations and records. Each
                            // is present only when its section passes the netType filter.
                            Map<String, Object> data = new HashMap<>();
                            // The helpers run in a fixed order and each may throw. Any
                            // JSONException discards the partial map and sends onFailure(null)
                            // instead.
                            putCurrentTime(netType, obj, data);
                            putVisitors(netType, obj, data);
                            putDurations(netType, obj, data);
                            putSignRecords(netType, obj, data);
                            if (listener != null) {
                                listener.onSuccess(data);
                            }

                        } else {
                            if (listener != null) {
                                listener.onFailure(null);
                            }
                        }
                    } catch (JSONException e) {
                        if (listener != null) {
                            listener.onFailure(null);
                        }
                    }
                }

            });
        } catch (Exception e) {
            if (listener != null) {
                listener.onFailure(null);
            }
        }
    }

    /**
     * True for an empty filter, meaning everything, or when str occurs anywhere in netType1. ("",
     * "partlist") and ("currentdate,partlist", "partlist") are true; ("visitorlist", "partlist")
     * is false.
     */
    public boolean isContains(String netType1, String str) {
        return "".equals(netType1) || netType1.contains(str);
    }

    /**
     * Stores the currentdate text under "time".
     */
    final void putCurrentTime(String netType, JSONObject obj, Map<String, Object> data) {
        if (isContains(netType, "currentdate")) {
            data.put("time", PreferencesUtils.isNull(obj, "currentdate"));
        }
    }

    /**
     * The visitorlist section also requires visitordata to be an object, otherwise getJSONObject
     * throws and the whole getData call fails. Machines go under "ids", a fresh FaceInfoBean under
     * "face" and visitorurl under "url".
     */
    final void putVisitors(String netType, JSONObject obj, Map<String, Object> data) throws JSONException {
        if (isContains(netType, "visitorlist")) {
            ArrayList<VisitorMachine> machines = new ArrayList<>();
            JSONArray deviceList = obj.getJSONArray("visitorlist");
            parseVisitorMachines(machines, deviceList);
            data.put("ids", machines);

            JSONObject face = obj.getJSONObject("visitordata");
            FaceInfoBean faceData = new FaceInfoBean();
            fillFaceInfo(faceData, face);
            data.put("face", faceData);
            String url = PreferencesUtils.isNull(obj, "visitorurl");
            data.put("url", url);
        }
    }

    /**
     * Periods parsed as in getDurations go under "durations".
     */
    final void putDurations(String netType, JSONObject obj, Map<String, Object> data) throws JSONException {
        if (isContains(netType, "partlist")) {
            ArrayList<SignDuration> durations = new ArrayList<>();
            JSONArray partList = obj.getJSONArray("partlist");
            parseSignDurations(durations, partList);
            data.put("durations", durations);
        }
    }

    /**
     * Records parsed with the same field mapping as getSignList go under "records".
     */
    final void putSignRecords(String netType, JSONObject obj, Map<String, Object> data) throws JSONException {
        if (isContains(netType, "attendlist")) {
            JSONArray list = obj.getJSONArray("attendlist");
            ArrayList<SignRecord> datas = new ArrayList<>();
            parseSignRecords(datas, list);
            data.put("records", datas);
        }
    }
}
