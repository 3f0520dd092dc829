/*
 * Sends teacher attendance requests to the business server over HTTP POST and turns some JSON
 * replies into model objects. Each request method first reports onStart to the shared AsyEvent
 * callback. It then builds form fields from the user code, a token read from preferences and
 * Tools.getBasetoken(). The reply goes to a dedicated callback object built with this operator and
 * with any list it should fill. The parse methods are package-private for use within this package.
 */
package com.campus.attendanceforteacher;

import android.content.Context;

import com.campus.attendance.AbsencePersonMessage;
import com.campus.attendanceforteacher.bean.SignRecord;
import com.campus.conmon.Constants;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.model.StudyGroup;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.StringUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceOperator {

    /**
     * One HttpUtils instance serves every request made through this operator.
     */
    private HttpUtils http = new HttpUtils();
    private Context context;
    /**
     * May be null; every method checks it before calling onStart or onFailure.
     */
    AsyEvent callback;
    private String username = "";
    private String token = "";
    private String unitCode = "";

    /**
     * context must stay valid, because each request reads the token again from its preferences.
     */
    public AttendanceOperator(Context context, AsyEvent callback) {
        this.context = context;
        this.callback = callback;
        username = PreferencesUtils.getSharePreStr(context,
                "account_username");
        token = PreferencesUtils.getSharePreStr(context,
                "EncodeStr");
        // username and unitCode are used by later requests as read here, so changing them needs a
        // new operator. The token is read again from preferences at each send.
        unitCode = PreferencesUtils.getSharePreStr(context, "UNITCODE");
    }

    /**
     * 获取身份netID
     */
    public void getNetId() {
        if (callback != null) {
            callback.onStart();
        }
        try {
            RequestParams params = new RequestParams();
            params.addBodyParameter("orgid", unitCode);
            params.addBodyParameter("token",
                    PreferencesUtils.getSharePreStr(context, "EncodeStr"));
            params.addBodyParameter("basetoken", Tools.getBasetoken());
            params.addBodyParameter("user.usercode", username);
            http.send(HttpRequest.HttpMethod.POST, Constants.BUSINESS_URL
                            + "/visitor/getVisitorIdList.action", params,
                    new NetIdCallback(this));
        } catch (Exception e) {
            // onFailure(null) covers only exceptions thrown while building or starting the
            // request; the reply, good or bad, goes to NetIdCallback.
            if (callback != null) {
                callback.onFailure(null);
            }
        }
    }

    // "110744" to "11:07:44"
    final String insertColons(String time) {
        // Splits the string into two-character groups from the left. For example, "0930" becomes
        // "09" + ":" + "30". An odd length such as "12345" ends with a single character, giving
        // "12:34:5". A string of two or fewer characters comes back unchanged.
        if (time.length() <= 2)
            return time;
        return time.substring(0, 2) + ":" + insertColons(time.substring(2));
    }

    /**
     * 签到
     * @param signRecord
     * @param signTime
     * @param classAttendType
     */
    public void sign(SignRecord signRecord, long signTime, int classAttendType) {
        // The status and duration come from signRecord, so the record must already carry its type
        // and duration id.
        if (callback != null) {
            callback.onStart();
        }

        try {
            RequestParams params = new RequestParams();
            params.addBodyParameter("attend.usercode", username);
            // statusid comes from the record's type, while attend.type is always sent as 1.
            params.addBodyParameter("attend.statusid", ""
                    + signRecord.getType());
            params.addBodyParameter("attend.type", "1");

            params.addBodyParameter("attend.classattendtype", "" + classAttendType);
            // signTime is sent as text in the form yyyy-MM-dd HH:mm:ss.
            params.addBodyParameter("attend.attendancetime", Utils.formatDate(
                    signTime, "yyyy-MM-dd HH:mm:ss"));
            params.addBodyParameter("attend.period", signRecord.getDurationId());
            params.addBodyParameter("token",
                    PreferencesUtils.getSharePreStr(context, "EncodeStr"));
            params.addBodyParameter("basetoken", Tools.getBasetoken());
            http.send(HttpRequest.HttpMethod.POST, Constants.BUSINESS_URL
                            + "toUpTeacherAttendReord.action", params,
                    new SignCallback(this, signRecord, signTime, classAttendType));
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(null);
            }
        }
    }

    /**
     * 获取签到列表
     * @param records
     * @param date
     */
    public void getSignList(ArrayList<SignRecord> records, String date) {
        if (callback != null) {
            callback.onStart();
        }
        try {
            RequestParams params = new RequestParams();
            params.addBodyParameter("attend.usercode", username);
            params.addBodyParameter("attend.orgid", unitCode);
            // Dots become dashes, so a dot-separated date is sent in dash-separated form; a date
            // that already uses dashes passes through unchanged.
            params.addBodyParameter("attend.attendancetime", date.replace(".", "-"));
            params.addBodyParameter("token",
                    PreferencesUtils.getSharePreStr(context, "EncodeStr"));
            params.addBodyParameter("basetoken", Tools.getBasetoken());
            http.send(HttpRequest.HttpMethod.POST, Constants.BUSINESS_URL
                            + "getTeacherAttendRecord.action", params,
                    new SignListCallback(this, records));
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(null);
            }
        }
    }

    /**
     * 解析签到列表数据
     * @param signRecords
     * @param signValue
     * @throws JSONException
     */
    final void parseSignRecords(ArrayList<SignRecord> signRecords,
                                JSONObject signValue) throws JSONException {
        // getJSONArray throws JSONException if "list" is absent, so a reply without it fails the
        // whole parse.
        JSONArray signArray = signValue.getJSONArray("list");
        SignRecord signRecord;
        // The list is cleared first, so after a successful parse it holds exactly the records of
        // this reply. If an entry throws midway, the list keeps only the entries added before it.
        signRecords.clear();
        for (int i = 0; i < signArray.length(); i++) {
            signRecord = new SignRecord();
            JSONObject signRecordRaw = signArray.getJSONObject(i);

            // Each field is read through PreferencesUtils helpers keyed by the server's names.
            // period becomes the duration id, statusid the type, type the signBy value and
            // classattendtype the status.
            String duration = PreferencesUtils.isNull(signRecordRaw, "period");
            long signTime = PreferencesUtils.isLong(signRecordRaw, "attendancetimelong");
            int type = PreferencesUtils.isInt(signRecordRaw, "statusid");
            int signBy = PreferencesUtils.isInt(signRecordRaw, "type");
            int status = PreferencesUtils.isInt(signRecordRaw, "classattendtype");
            signRecord.setDurationId(duration);
            signRecord.setAttendancetime(signTime);
            signRecord.setType(type);
            signRecord.setSignBy(signBy);
            signRecord.setStatus(status);
            signRecords.add(signRecord);
        }
    }

    /**
     * 获取请假人员列表
     */
    public void getLeaveList(ArrayList<AbsencePersonMessage> messages,int pageindex, int pagesize,
                             int pagetype) {
        if (callback != null) {
            callback.onStart();
        }
        try {
            RequestParams params = new RequestParams();
            params.addBodyParameter("usercode", username);
            // pageindex and pagesize are sent as text. pagetype is not sent to the server and only
            // goes to LeaveListCallback.
            params.addBodyParameter("pageindex", pageindex + "");
            params.addBodyParameter("pagesize", pagesize + "");
            params.addBodyParameter("token",
                    PreferencesUtils.getSharePreStr(context, "EncodeStr"));
            params.addBodyParameter("basetoken", Tools.getBasetoken());
            http.send(HttpRequest.HttpMethod.POST, Constants.BUSINESS_URL
                    + "HttpIServiceMgr", params, new LeaveListCallback(this, messages, pagetype));
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(null);
            }
        }
    }

    /**
     * 解析缺席人员信息
     * @param messages
     * @param jsonObject
     * @throws JSONException
     */
    final void parseLeaveMessages(
            ArrayList<AbsencePersonMessage> messages,
            JSONObject jsonObject) throws JSONException {
        // Unlike parseSignRecords, this appends to messages without clearing it, so repeated pages
        // add up unless the caller clears the list first.
        JSONArray payload = jsonObject.getJSONArray("userlist");
        JSONObject personJsonObject;
        AbsencePersonMessage absencePersonMessage;
        for (int i = 0; i < payload.length(); i++) {
            personJsonObject = payload.getJSONObject(i);
            absencePersonMessage = new AbsencePersonMessage();
            // Every getString and getBoolean call throws JSONException when its key is missing.
            // That ends the loop and leaves the earlier entries in messages.
            absencePersonMessage.setAbsenceId(personJsonObject
                    .getString("askleaveid"));

            // An empty datalength maps to 0. Otherwise the text goes through convert2Int with 0
            // passed as the fallback, and the same rule holds for feedbackdatalength below.
            if (personJsonObject.getString("datalength").equals("")) {
                absencePersonMessage.setAudioLong(0);
            } else {
                absencePersonMessage.setAudioLong(StringUtils.convert2Int(
                        personJsonObject.getString("datalength"), 0));
            }
            absencePersonMessage.setEndTime(personJsonObject
                    .getString("endtime"));

            if (personJsonObject.getString("feedbackdatalength").equals("")) {
                absencePersonMessage.setFeedbackAudioLong(0);
            } else {
                absencePersonMessage.setFeedbackAudioLong(StringUtils
                        .convert2Int(
                                personJsonObject.getString("feedbackdatalength"),
                                0));
            }

            absencePersonMessage.setFeedbackAudioContent(personJsonObject
                    .getString("feedbackfilepath"));
            absencePersonMessage.setFeedbackTextContent(personJsonObject
                    .getString("feedbackreason"));
            absencePersonMessage.setAudioContent(personJsonObject
                    .getString("filepath"));
            absencePersonMessage.setImageUrl(personJsonObject
                    .getString("headphoto"));
            absencePersonMessage.setCanEdit(personJsonObject
                    .getBoolean("isedit"));
            absencePersonMessage.setPhone(personJsonObject.getString("phone"));
            absencePersonMessage
                    .setTextContent(personJsonObject.getString("reason"));
            absencePersonMessage.setAuditorCode(personJsonObject
                    .getString("shusercode"));
            absencePersonMessage.setAuditorName(personJsonObject
                    .getString("shusername"));
            absencePersonMessage.setStartTime(personJsonObject
                    .getString("starttime"));
            absencePersonMessage.setEndTime(personJsonObject
                    .getString("endtime"));
            // statuid and suretype also go through convert2Int with 0 passed as the fallback.
            absencePersonMessage.setAttendanceStatus(StringUtils.convert2Int(
                    personJsonObject.getString("statuid"), 0));
            absencePersonMessage.setSureTime(personJsonObject
                    .getString("suretime"));
            absencePersonMessage.setSureType(StringUtils.convert2Int(
                    personJsonObject.getString("suretype"), 0));
            absencePersonMessage.setId(personJsonObject.getString("usercode"));
            absencePersonMessage
                    .setName(personJsonObject.getString("username"));

            // Entries are appended in the order the reply lists them.
            messages.add(absencePersonMessage);
        }
    }

    /**
     * 获取选择人员
     * @param groups
     */
    public void getExamMember(ArrayList<StudyGroup> groups) {
        if (callback != null) {
            callback.onStart();
        }
        try {
            RequestParams params = new RequestParams();
            params.addBodyParameter("usercode", username);
            params.addBodyParameter("token",
                    PreferencesUtils.getSharePreStr(context, "EncodeStr"));
            params.addBodyParameter("basetoken", Tools.getBasetoken());
            http.send(HttpRequest.HttpMethod.POST, Constants.BUSINESS_URL
                            + "getReviewewTeacher.action", params,
                    new ExamMemberCallback(this, groups));
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(null);
            }
        }
    }

    /**
     * 获取签到时间段
     */
    public void getDurations(String attendanceTime, int isSameOrg) {
        if (callback != null) {
            callback.onStart();
        }
        try {
            RequestParams params = new RequestParams();
            params.addBodyParameter("orgid", unitCode);
            // isSameOrg is converted to text and sent as the usertype form field.
            params.addBodyParameter("usertype", "" + isSameOrg);
            // Dots in attendanceTime become dashes, as in getSignList.
            params.addBodyParameter("attend.attendancetime", attendanceTime.replace(".", "-"));
            params.addBodyParameter("token",
                    PreferencesUtils.getSharePreStr(context, "EncodeStr"));
            params.addBodyParameter("basetoken", Tools.getBasetoken());
            http.send(HttpRequest.HttpMethod.POST, Constants.BUSINESS_URL
                            + "/getAttendPeriodList.action", params,
                    new DurationsCallback(this));
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(null);
            }
        }
    }
}
