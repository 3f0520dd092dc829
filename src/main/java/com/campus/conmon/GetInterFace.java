/*
 * Builds and sends this app's network requests. Each public method takes its arguments, adds
 * values read at call time from shared preferences (TOKEN, USER_CODE, ORGID, DEVICECODE,
 * DEVICE_ID, USERNAME and others) and a fresh Tools.getBasetoken(), and shapes them into form
 * pairs, a JSON envelope or a query string. Form posts go through HttpPostNetData and query-string
 * gets through HttpGetNetData, and both report to an HttpGetNetData.HttpGetInterFace. Login,
 * password, device and task calls instead wrap a JSON command envelope in a single data pair and
 * run GetNetData with a reply-handling helper that holds an HttpInterface. Except getPlayUrl,
 * which returns its reply string, every method returns nothing, so results arrive only through the
 * callback. The only instance state is the Context; getUrl can also rewrite the shared static
 * Constants.HOST, which every later read of that field then sees.
 */
package com.campus.conmon;

import android.content.Context;
import android.text.TextUtils;

import com.campus.broadcast.BroadUtil;
import com.campus.http.NetParamHelp;
import com.campus.http.okgo.OKGoUtil;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.news.NewsUtil;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GetInterFace {
    /**
     * Used for every preference read and passed into each request helper. It is kept for the whole
     * life of this object, so whatever Context is given here stays referenced that long.
     */
    private Context context;

    /**
     * No request is made here. Preferences are read inside each method when it is called, so a
     * token or user code saved after construction is still picked up.
     */
    public GetInterFace(Context context) {
        this.context = context;
    }

    /**
     * Callback for the GetNetData-based calls (Login, changePwd, device, FM and task commands). It
     * is given to the helper classes such as GetLoginClass, GetDevicesInfo and GetTaskContolClass
     * that are built alongside each GetNetData request, and those helpers call it.
     */
    public interface HttpInterface {
        void onStart();

        /**
         * Receives a GETDATA_STATE outcome plus two strings. What msg and b contain is decided by
         * the helper that delivers them, not by this class.
         */
        void onResult(GetNetData.GETDATA_STATE state, String msg, String b);
    }

    /**
     * 确认作业
     */
    public void ConfirmMsg(String userCode, String token, String homeworkId, final HttpGetNetData.HttpGetInterFace mHttpGetInterFace) {
        // Posts the four form fields to conformhomework.action on BUSINESS_URL. The user code and
        // token are the caller's values rather than the stored ones, while basetoken is fetched
        // fresh. Any exception thrown while building or starting the request is printed and not
        // rethrown.
        try {
            // The initial capacity of 1 only sizes the backing array. The list grows as the later
            // pairs are added; the same pattern recurs in every method below.
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("user.usercode", userCode));
            paramlist.add(new BasicNameValuePair("token", token));
            paramlist.add(new BasicNameValuePair("homework.id", homeworkId));
            paramlist.add(new BasicNameValuePair("basetoken", Tools.getBasetoken()));
            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist).execute(Constants.BUSINESS_URL + "conformhomework.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录
     */
    public void Login(String account, String password, final HttpInterface mHttpInterface) {
        // The password is upper-cased before UserCredential turns account and password into the
        // login parameter list. A null password throws here, and because this method has no try
        // block the exception reaches the caller.
        List loginParam = new UserCredential(context).getLoginParam(account, password.toUpperCase());
        GetLoginClass mGetLoginClass = new GetLoginClass(context, mHttpInterface);
        // The same GetLoginClass instance fills both of GetNetData's first two arguments, and only
        // that instance holds mHttpInterface, so every outcome of the login reaches the caller
        // through it.
        GetNetData mGetNetData = new GetNetData(mGetLoginClass, mGetLoginClass, loginParam, context, false);
        // The target is admin/toAppLogin.action on BUSINESS_URL. The last GetNetData flag is false
        // here, whereas changePwd passes true.
        mGetNetData.execute(new String[]{Constants.BUSINESS_URL + "admin/toAppLogin.action"});
    }

    /**
     * 修改密码
     */
    public void changePwd(String userName, String oldPassword, String newPassword, final HttpInterface mHttpInterface) {
        // The outer catch covers list building and dispatch. JSON errors are caught separately
        // below, so the request is still sent even if the envelope is only partly filled.
        try {
            JSONObject jsonObject = new JSONObject();
            try {
                // Envelope header shared with the device commands: command and commDesc carry the
                // same name, sid is the stored DEVICECODE, and both encodeStr and token are the
                // stored TOKEN.
                jsonObject.put("command", "userInfoUpdate");
                jsonObject.put("commDesc", "userInfoUpdate");
                jsonObject.put("sid", PreferencesUtils.getSharePreStr(context, "DEVICECODE"));
                jsonObject.put("timeStamp", Utils.GetTimeStamp());
                jsonObject.put("encodeStr", PreferencesUtils.getSharePreStr(context, "TOKEN"));
                // sim is the same fixed literal in every command envelope in this class; it does
                // not depend on the device or the user.
                jsonObject.put("sim", "13000000000");
                jsonObject.put("token", PreferencesUtils.getSharePreStr(context, "TOKEN"));
                jsonObject.put("basetoken", Tools.getBasetoken());

                JSONObject content = new JSONObject();
                content.put("operate", "PWD");
                content.put("username", userName);
                // Both passwords are passed through Utils.getMD5 and then upper-cased, so the
                // server receives upper-case digests rather than the typed text. A null password
                // throws inside getMD5 or toUpperCase; the outer catch prints the exception and no
                // request is sent.
                content.put("password", Utils.getMD5(oldPassword).toUpperCase());
                content.put("newpassword", Utils.getMD5(newPassword).toUpperCase());
                // The password fields travel nested under data, not at the top level of the
                // envelope, together with operate PWD and the user name.
                jsonObject.put("data", content);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ArrayList<NameValuePair> list = new ArrayList<NameValuePair>(1);
            // The whole envelope becomes one form pair named data. Its text is the JSONObject
            // serialisation, so nested objects appear inline as JSON.
            list.add(new BasicNameValuePair("data", jsonObject.toString()));
            // NetParamHelp.commonAdd is given the list after the data pair is in place and before
            // the list is handed to GetNetData; its return value is not used.
            NetParamHelp.commonAdd(list);
            GetChpwdClass mGetChpwdClass = new GetChpwdClass(context, mHttpInterface);
            // GetChpwdClass fills both of the first two constructor slots and holds the callback.
            // The request goes to SERVICE_URL with the last flag true.
            GetNetData mGetNetData = new GetNetData(mGetChpwdClass, mGetChpwdClass, list, context, true);
            mGetNetData.execute(new String[]{Constants.SERVICE_URL});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 收藏资源
     */
    public void collectRes(String resId, String title, final HttpGetNetData.HttpGetInterFace httpinterface) {
        // Builds a GET URL whose data parameter is the raw JSON text appended after ?data=, then
        // adds token and basetoken again as separate query parameters. The title argument does not
        // appear in the request.
        try {
            String url = Constants.RES_HOST + "phoneres/saveShouCangJson.do?data=";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("resId", resId);
            // shaoCangType is fixed at 3 here. getResourceRestore, by contrast, sends its caller's
            // shouCangType only when that value equals 2.
            jsonObject.put("shaoCangType", "3");
            jsonObject.put("userCode", PreferencesUtils.getSharePreStr(context, "USER_CODE"));
            // The stored user name is URL-encoded twice with the platform default charset, so its
            // escapes survive one decoding step. A space becomes + and then %2B; an existing %
            // becomes %25 and then %2525.
            jsonObject.put("userName", URLEncoder.encode(URLEncoder.encode(PreferencesUtils.getSharePreStr(context, "USERNAME"))));
            jsonObject.put("schoolCode", PreferencesUtils.getSharePreStr(context, "ORGID"));
            jsonObject.put("token", PreferencesUtils.getSharePreStr(context, "TOKEN"));
            jsonObject.put("basetoken", Tools.getBasetoken());
            // The JSON text is appended without any further URL encoding, so its quotes, braces
            // and colons go into the query exactly as serialised.
            url = url + jsonObject.toString();
            url = url + "&token=" + PreferencesUtils.getSharePreStr(context, "TOKEN");
            url = url + "&basetoken=" + Tools.getBasetoken();
            // HttpGetNetData performs the GET and reports to httpinterface. If an exception is
            // thrown before this line, it is printed and nothing is sent.
            new HttpGetNetData(httpinterface, context, false).execute(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设备控制
     */
    public void controlDevcies(String mac, String cmd, String outputid, final HttpInterface mHttpInterface) {
        // This method has no outer try, so only the JSONException around the envelope is caught;
        // any other runtime exception reaches the caller.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("command", "equipmentControl");
            jsonObject.put("commDesc", "equipmentControl");
            // sid is the mac passed in, not the stored DEVICECODE that the other envelopes use.
            // timeStamp is sent as an empty string.
            jsonObject.put("sid", mac);
            jsonObject.put("timeStamp", "");
            jsonObject.put("encodeStr", PreferencesUtils.getSharePreStr(context, "TOKEN"));
            jsonObject.put("sim", "13000000000");
            jsonObject.put("token", PreferencesUtils.getSharePreStr(context, "TOKEN"));
            jsonObject.put("basetoken", Tools.getBasetoken());

            JSONObject jsonData = new JSONObject();
            jsonData.put("cmd", cmd);
            // outputid must not be null: length() is called on it and a NullPointerException is
            // not caught here. An empty string leaves the outputid key out, so the command then
            // carries only cmd; for example, outputid "3" gives data {cmd, outputid:"3"}.
            if (outputid.length() > 0) {
                jsonData.put("outputid", outputid);
            }
            jsonObject.put("data", jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayList<NameValuePair> list = new ArrayList<NameValuePair>(1);
        list.add(new BasicNameValuePair("data", jsonObject.toString()));
        NetParamHelp.commonAdd(list);
        // GetDevicesInfo handles the reply for mHttpInterface. This device command always goes to
        // SERVICE_URL with the last flag true.
        GetDevicesInfo mGetDevicesInfo = new GetDevicesInfo(context, mHttpInterface);
        String url = Constants.SERVICE_URL;
        GetNetData mGetNetData = new GetNetData(mGetDevicesInfo, mGetDevicesInfo, list, context, true);
        mGetNetData.execute(new String[]{url});
    }


    /**
     * 任务控制的接口,和进度任务
     */
    public void controlTask(int type, String operator, String comm, String taskid, String date, final HttpInterface mHttpInterface) {
        // BroadUtil supplies both the encodeStr value (getBroadToken) and the destination
        // (getBroadUrl). The task commands therefore use its token for encodeStr instead of the
        // stored TOKEN, which still fills token.
        JSONObject jsonObject = new JSONObject();
        BroadUtil mBroadUtil = new BroadUtil(context);
        try {
            jsonObject.put("command", "taskControl");
            // commDesc is the caller's comm value, not a copy of command as in the fixed
            // envelopes.
            jsonObject.put("commDesc", comm);
            jsonObject.put("sid",
                    PreferencesUtils.getSharePreStr(context, "DEVICECODE"));
            // The timestamp key is spelled TimeStamp here, while the device and password envelopes
            // use timeStamp. Keep each spelling as it is when editing, because the receiver reads
            // the key by name.
            jsonObject.put("TimeStamp", Utils.GetTimeStamp());
            jsonObject.put("encodeStr", mBroadUtil.getBroadToken());
            jsonObject.put("sim", "13000000000");
            jsonObject.put("token", PreferencesUtils.getSharePreStr(context, "TOKEN"));
            jsonObject.put("basetoken", Tools.getBasetoken());

            JSONObject content = new JSONObject();
            content.put("schoolid",
                    PreferencesUtils.getSharePreStr(context, "ORGID"));
            // taskid and operator are always sent; schoolid is the stored ORGID.
            content.put("taskid", taskid);
            content.put("operator", operator);

            // 日期由yyyyMMdd转为yyyy-MM-dd
            if ("C".equals(operator) || "R".equals(operator)) {
                StringBuilder str = new StringBuilder(date);
                // Inserting at index 6 before index 4 keeps the second position valid: 12345678
                // becomes 123456-78 and then 1234-56-78. A date shorter than six characters throws
                // StringIndexOutOfBoundsException, which this JSONException catch does not handle,
                // so it reaches the caller.
                str.insert(6, "-");
                str.insert(4, "-");
                content.put("taskdate", str.toString());
            }
            jsonObject.put("data", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayList<NameValuePair> list = new ArrayList<NameValuePair>(1);
        // The envelope is serialised into one data pair, and commonAdd sees the list before it is
        // sent, exactly as in changePwd.
        list.add(new BasicNameValuePair("data", jsonObject.toString()));
        NetParamHelp.commonAdd(list);
        GetTaskContolClass mGetTaskContolClass = new GetTaskContolClass(context, mHttpInterface);
        String url;
        if (type == 0)
            url = Constants.SERVICE_URL;
        else
            url = PreferencesUtils.getSharePreHttpStr(context, "device_udp_ip") + ":23021/HttpIServiceMgr";
        // The destination used when GetNetData runs is BroadUtil.getBroadUrl(), the same object
        // that supplied encodeStr.
        url = mBroadUtil.getBroadUrl();
        // GetTaskContolClass handles the reply for mHttpInterface. The last flag is false for this
        // call, as for the other task calls.
        GetNetData mGetNetData = new GetNetData(mGetTaskContolClass, mGetTaskContolClass, list, context, false);
        mGetNetData.execute(new String[]{url});
    }

    /**
     * 获取当前定时信息
     */
    public void getTaskList(int type, ArrayList<TaskData> list, String begin, String end, int phoneType, final HttpInterface mHttpInterface) {
        JSONObject jsonObject = new JSONObject();
        BroadUtil mBroadUtil = new BroadUtil(context);
        try {
            // Queries the scheduled tasks between begin and end for one device. The envelope
            // header matches controlTask, including the TimeStamp spelling and the broadcast
            // token.
            jsonObject.put("command", "taskQuery");
            jsonObject.put("commDesc", "taskQuery");
            jsonObject.put("sid",
                    PreferencesUtils.getSharePreStr(context, "DEVICECODE"));
            jsonObject.put("TimeStamp", Utils.GetTimeStamp());
            jsonObject.put("encodeStr", mBroadUtil.getBroadToken());
            jsonObject.put("sim", "13000000000");
            jsonObject.put("token", PreferencesUtils.getSharePreStr(context, "TOKEN"));
            jsonObject.put("basetoken", Tools.getBasetoken());

            JSONObject content = new JSONObject();
            // begin and end go out unchanged as starttime and endtime. begin is also handed to
            // GetTaskListClass below.
            content.put("starttime", begin);
            content.put("endtime", end);
            // deviceid comes from the stored DEVICE_ID, while sid uses DEVICECODE.
            content.put("deviceid",
                    PreferencesUtils.getSharePreStr(context, "DEVICE_ID"));
            // phoneType -1 selects infotype 0; any other value, for example 0 or 2, selects
            // infotype 1.
            if (phoneType == -1)
                content.put("infotype", 0);
            else
                content.put("infotype", 1);

            jsonObject.put("data", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayList<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
        paramlist.add(new BasicNameValuePair("data", jsonObject.toString()));
        NetParamHelp.commonAdd(paramlist);
        // GetTaskListClass receives the caller's list together with phoneType and begin, so the
        // reply handling works with the same list instance the caller holds.
        GetTaskListClass mGetTaskListClass = new GetTaskListClass(context, mHttpInterface, list, phoneType, begin);
        String url;
        if (type == 0)
            url = Constants.SERVICE_URL;
        else
            url = PreferencesUtils.getSharePreHttpStr(context, "device_udp_ip") + ":23021/HttpIServiceMgr";
        // As in controlTask, the URL in effect at dispatch is the one from
        // BroadUtil.getBroadUrl().
        url = mBroadUtil.getBroadUrl();
        GetNetData mGetNetData = new GetNetData(mGetTaskListClass, mGetTaskListClass, paramlist, context, false);
        mGetNetData.execute(new String[]{url});
    }

    /**
     * 查询FM调频列表
     */
    public void getFMTaskInfo(final HttpInterface mHttpInterface) {
        // Asks SERVICE_URL for the FM tuning list of the stored school (ORGID). Unlike the task
        // commands, encodeStr here is the stored TOKEN and the timeStamp is empty.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("command", "queryFmTuneList");
            jsonObject.put("commDesc", "queryFmTuneList");
            jsonObject.put("sid",
                    PreferencesUtils.getSharePreStr(context, "DEVICECODE"));
            jsonObject.put("timeStamp", "");
            jsonObject.put("encodeStr", PreferencesUtils.getSharePreStr(context, "TOKEN"));
            jsonObject.put("sim", "13000000000");
            jsonObject.put("token", PreferencesUtils.getSharePreStr(context, "TOKEN"));
            jsonObject.put("basetoken", Tools.getBasetoken());

            JSONObject content = new JSONObject();
            content.put("schoolid",
                    PreferencesUtils.getSharePreStr(context, "ORGID"));
            jsonObject.put("data", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayList<NameValuePair> list = new ArrayList<NameValuePair>(1);
        list.add(new BasicNameValuePair("data", jsonObject.toString()));
        NetParamHelp.commonAdd(list);
        // The reply goes through GetDevicesInfo, the same helper used by controlDevcies and
        // getDevicesInfo.
        GetDevicesInfo mGetDevicesInfo = new GetDevicesInfo(context, mHttpInterface);
        String url = Constants.SERVICE_URL;
        GetNetData mGetNetData = new GetNetData(mGetDevicesInfo, mGetDevicesInfo, list, context, true);
        mGetNetData.execute(new String[]{url});
    }

    /**
     * 批量任务控制
     */
    public void controlBatchTask(int type, String operator, String comm, String taskid, String date, final HttpInterface mHttpInterface) {
        JSONObject jsonObject = new JSONObject();
        BroadUtil mBroadUtil = new BroadUtil(context);
        try {
            // Follows the same envelope and destination rules as controlTask, under the command
            // name taskBatchControl, with the caller's comm as commDesc.
            jsonObject.put("command", "taskBatchControl");
            jsonObject.put("commDesc", comm);
            jsonObject.put("sid",
                    PreferencesUtils.getSharePreStr(context, "DEVICECODE"));
            jsonObject.put("TimeStamp", Utils.GetTimeStamp());
            jsonObject.put("encodeStr", mBroadUtil.getBroadToken());
            jsonObject.put("sim", "13000000000");
            jsonObject.put("token", PreferencesUtils.getSharePreStr(context, "TOKEN"));
            jsonObject.put("basetoken", Tools.getBasetoken());

            JSONObject content = new JSONObject();
            content.put("schoolid",
                    PreferencesUtils.getSharePreStr(context, "ORGID"));
            content.put("taskid", taskid);
            content.put("operator", operator);

            // 日期由yyyyMMdd转为yyyy-MM-dd
            if ("C".equals(operator) || "R".equals(operator)) {
                // With operator C or R a null date makes the StringBuilder constructor throw
                // NullPointerException, which is also outside the JSONException catch.
                StringBuilder str = new StringBuilder(date);
                str.insert(6, "-");
                str.insert(4, "-");
                // The reformatted date is sent under the key date here, while controlTask sends it
                // as taskdate. The same index-6-then-4 insertion and the six-character minimum
                // apply.
                content.put("date", str.toString());
            }
            jsonObject.put("data", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayList<NameValuePair> list = new ArrayList<NameValuePair>(1);
        list.add(new BasicNameValuePair("data", jsonObject.toString()));
        NetParamHelp.commonAdd(list);
        // Batch commands share GetTaskContolClass with single task control, so both report to
        // HttpInterface in the same way.
        GetTaskContolClass mGetTaskContolClass = new GetTaskContolClass(context, mHttpInterface);
        String url;
        if (type == 0)
            url = Constants.SERVICE_URL;
        else
            url = PreferencesUtils.getSharePreHttpStr(context, "device_udp_ip") + ":23021/HttpIServiceMgr";
        url = mBroadUtil.getBroadUrl();

        GetNetData mGetNetData = new GetNetData(mGetTaskContolClass, mGetTaskContolClass, list, context, false);
        mGetNetData.execute(new String[]{url});
    }


    /**
     * 查询设备输出
     */
    public void equipmentOutPutQuery(int type, ArrayList<HanHuaData> list, final HttpInterface mHttpInterface) {
        // Unlike the other envelopes, this one carries no timestamp key at all. sid, encodeStr and
        // token follow the task-command pattern.
        JSONObject jsonObject = new JSONObject();
        BroadUtil mBroadUtil = new BroadUtil(context);
        try {
            jsonObject.put("command", "equipmentOutPutQuery");
            jsonObject.put("commDesc", "equipmentOutPutQuery");
            jsonObject.put("sid",
                    PreferencesUtils.getSharePreStr(context, "DEVICECODE"));
            jsonObject.put("encodeStr", mBroadUtil.getBroadToken());
            jsonObject.put("sim", "13000000000");
            jsonObject.put("token", PreferencesUtils.getSharePreStr(context, "TOKEN"));
            jsonObject.put("basetoken", Tools.getBasetoken());

            JSONObject content = new JSONObject();
            // Only deviceid is sent inside data, taken from the stored DEVICE_ID.
            content.put("deviceid",
                    PreferencesUtils.getSharePreStr(context, "DEVICE_ID"));
            jsonObject.put("data", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The outgoing form list is named list1 so it does not clash with the caller's HanHuaData
        // list parameter.
        ArrayList<NameValuePair> list1 = new ArrayList<NameValuePair>(1);
        list1.add(new BasicNameValuePair("data", jsonObject.toString()));
        NetParamHelp.commonAdd(list1);
        // GetOutputClass is given the caller's HanHuaData list along with the callback, so reply
        // handling can work with that same list.
        GetOutputClass mGetOutputClass = new GetOutputClass(context, mHttpInterface, list);
        String url;
        if (type == 0)
            url = Constants.SERVICE_URL;
        else
            url = PreferencesUtils.getSharePreHttpStr(context, "device_udp_ip") + ":23021/HttpIServiceMgr";
        url = mBroadUtil.getBroadUrl();
        // This call passes the last GetNetData flag as true, unlike the other calls that use the
        // broadcast destination.
        GetNetData mGetNetData = new GetNetData(mGetOutputClass, mGetOutputClass, list1, context, true);
        mGetNetData.execute(new String[]{url});
    }

    /**
     * 获取设备的信息
     */
    public void getDevicesInfo(final HttpInterface mHttpInterface) {
        JSONObject jsonObject = new JSONObject();
        BroadUtil mBroadUtil = new BroadUtil(context);
        try {
            // Requests information for the stored DEVICE_ID. sid comes from DEVICECODE and
            // encodeStr from the broadcast token.
            jsonObject.put("command", "equipmentInfo");
            jsonObject.put("commDesc", "equipmentInfo");//获取设备信息指令
            jsonObject.put("sid",
                    PreferencesUtils.getSharePreStr(context, "DEVICECODE"));
            jsonObject.put("timeStamp", "");
            jsonObject.put("encodeStr", mBroadUtil.getBroadToken());
            jsonObject.put("sim", "13000000000");
            jsonObject.put("token", PreferencesUtils.getSharePreStr(context, "TOKEN"));
            jsonObject.put("basetoken", Tools.getBasetoken());

            JSONObject content = new JSONObject();
            content.put("deviceid",
                    PreferencesUtils.getSharePreStr(context, "DEVICE_ID"));
            jsonObject.put("data", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayList<NameValuePair> list = new ArrayList<NameValuePair>(1);
        list.add(new BasicNameValuePair("data", jsonObject.toString()));
        NetParamHelp.commonAdd(list);
        GetDevicesInfo mGetDevicesInfo = new GetDevicesInfo(context, mHttpInterface);
        // Only BroadUtil.getBroadUrl() is consulted for the destination; this method has no type
        // switch.
        String url = mBroadUtil.getBroadUrl();
        // Like controlDevcies and getFMTaskInfo, this call uses GetDevicesInfo with the flag true.
        GetNetData mGetNetData = new GetNetData(mGetDevicesInfo, mGetDevicesInfo, list, context, true);
        mGetNetData.execute(new String[]{url});
    }

    /**
     * 获取联系人
     */
    public void getContacts(String yaCode, int type, final HttpGetNetData.HttpGetInterFace httpinterface) {
        // httpurl starts empty and is always replaced before use. Type 0 uses SAFE_TRAIN_URL; any
        // other value builds the URL from the stored device_udp_ip with port 23021 and ?data=. For
        // example, with device_udp_ip holding host H, type 1 gives H:23021/HttpIServiceMgr?data=
        // followed by the JSON.
        String httpurl = "";
        try {
            if (type == 0) {
                httpurl = Constants.SAFE_TRAIN_URL;
            } else {
                httpurl = PreferencesUtils.getSharePreHttpStr(context, "device_udp_ip") + ":23021/HttpIServiceMgr?data=";
            }
            // token and basetoken sit inside data here. The outer object carries only command, an
            // empty timeStamp and data.
            JSONObject Data = new JSONObject();
            Data.put("yaCode", yaCode);
            Data.put("token", PreferencesUtils.getSharePreStr(context, "TOKEN"));
            Data.put("basetoken",Tools.getBasetoken());
            JSONObject json = new JSONObject();
            json.put("command", "yuanUserJson");
            json.put("timeStamp", "");
            json.put("data", Data);

            // The JSON is appended unencoded. The string returned by NetParamHelp.commonAdd is the
            // URL that HttpGetNetData then requests.
            httpurl = httpurl + json.toString();
            String url = NetParamHelp.commonAdd(httpurl);
            new HttpGetNetData(httpinterface, context, false).execute(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询安全教育状态
     */
    public void getSafeStauts(String yaCode, final HttpGetNetData.HttpGetInterFace httpinterface) {
        // Uses the same URL construction as getContacts with type 0. The data also carries the
        // stored USER_CODE, and the command is yuanFlagJson.
        String httpurl = Constants.SAFE_TRAIN_URL;
        try {
            JSONObject Data = new JSONObject();
            Data.put("yaCode", yaCode);
            Data.put("userCode", PreferencesUtils.getSharePreStr(context, "USER_CODE"));
            Data.put("token", PreferencesUtils.getSharePreStr(context, "TOKEN"));
            Data.put("basetoken", Tools.getBasetoken());

            JSONObject json = new JSONObject();
            json.put("command", "yuanFlagJson");
            json.put("timeStamp", "");
            json.put("data", Data);

            httpurl = httpurl + json.toString();
            // As in the other safety calls, the URL sent is the one returned by commonAdd, not
            // httpurl itself.
            String url = NetParamHelp.commonAdd(httpurl);
            new HttpGetNetData(httpinterface, context, false).execute(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 安全教育执行控制
     */
    public void safeTarinContrl(String yaCode, String yaExeCode, String yaFlag, final HttpGetNetData.HttpGetInterFace httpinterface) {
        // Here token and basetoken sit at the top level next to command, while the user fields are
        // nested in data. This layout differs from getContacts and getSafeStauts, so each command
        // must keep its own placement.
        String httpurl = Constants.SAFE_TRAIN_URL;
        try {
            JSONObject json = new JSONObject();
            json.put("command", "yuanRunJson");
            json.put("timeStamp", "");
            json.put("token", PreferencesUtils.getSharePreStr(context, "TOKEN"));
            json.put("basetoken", Tools.getBasetoken());

            JSONObject Data = new JSONObject();
            Data.put("yaCode", yaCode);
            Data.put("yaExeCode", yaExeCode);
            Data.put("yaFlag", yaFlag);
            // userName is URL-encoded once with the platform charset, not twice as in collectRes.
            Data.put("userName", URLEncoder.encode(PreferencesUtils.getSharePreStr(context, "USERNAME")));
            Data.put("userCode", PreferencesUtils.getSharePreStr(context, "USER_CODE"));
            // yaOrgCode is the stored ORGID, and yaFlag and yaExeCode are the caller's values sent
            // unchanged.
            Data.put("yaOrgCode", PreferencesUtils.getSharePreStr(context, "ORGID"));
            json.put("data", Data);

            httpurl = httpurl + json.toString();
            String url = NetParamHelp.commonAdd(httpurl);
            new HttpGetNetData(httpinterface, context, false).execute(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存安全教育过程
     */
    public void saveSafeTask(String code, String fullName, String bname, String type, final HttpGetNetData.HttpGetInterFace httpInterface) {
        // All step fields go in the inner json object, while the outer jsont holds only command,
        // timeStamp and data. The inner object is filled first and attached last.
        String httpurl = Constants.SAFE_TRAIN_URL;
        try {
            JSONObject json = new JSONObject();
            JSONObject jsont = new JSONObject();
            json.put("yaCode", code);
            json.put("yazxCode", fullName);
            json.put("yagcCode", bname);
            json.put("yazxmxType", type);
            json.put("yazxmxUserCode", PreferencesUtils.getSharePreStr(context, "USER_CODE"));
            // The stored user name is encoded once here; the user code and organisation come from
            // USER_CODE and ORGID.
            json.put("yazxmxUserName", URLEncoder.encode(PreferencesUtils.getSharePreStr(context, "USERNAME")));
            json.put("yaOrgCode", PreferencesUtils.getSharePreStr(context, "ORGID"));
            json.put("token", PreferencesUtils.getSharePreStr(context, "TOKEN"));
            json.put("basetoken",Tools.getBasetoken());

            jsont.put("command", "saveGuoChengJson");
            jsont.put("timeStamp", "");
            jsont.put("data", json);

            httpurl = httpurl + jsont.toString();
            String url = NetParamHelp.commonAdd(httpurl);
            new HttpGetNetData(httpInterface, context, false).execute(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存个人安全教育过程
     */
    public void saveMyTask(String code, String type, final HttpGetNetData.HttpGetInterFace httpInterface) {
        // Sends only the caller's code as yazxmxCode and the type, together with token and
        // basetoken. No user code or organisation is included.
        String httpurl = Constants.SAFE_TRAIN_URL;
        try {
            JSONObject json = new JSONObject();
            JSONObject jsont = new JSONObject();
            json.put("token", PreferencesUtils.getSharePreStr(context, "TOKEN"));
            json.put("basetoken",Tools.getBasetoken());
            json.put("yazxmxType", type);
            json.put("yazxmxCode", code);

            // command saveUserGuoChengJson separates this per-user save from saveGuoChengJson in
            // saveSafeTask.
            jsont.put("command", "saveUserGuoChengJson");
            jsont.put("timeStamp", "");
            jsont.put("data", json);

            httpurl = httpurl + jsont.toString();
            String url = NetParamHelp.commonAdd(httpurl);
            new HttpGetNetData(httpInterface, context, false).execute(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 安全教育任务表
     */
    public void getSafeTask(String code, String yazxCode, final HttpGetNetData.HttpGetInterFace httpinterface, boolean isAll) {
        // Builds one of two list queries against SAFE_TRAIN_URL, choosing by isAll.
        String httpurl = Constants.SAFE_TRAIN_URL;
        try {
            JSONObject json = new JSONObject();
            JSONObject jsona = new JSONObject();
            json.put("token", PreferencesUtils.getSharePreStr(context, "TOKEN"));
            json.put("basetoken", Tools.getBasetoken());
            // If isAll is true, listGuoChengJson is sent with only yaCode. If it is false,
            // listUserGuoChengJson narrows the query by yazxCode and the stored USER_CODE, so
            // yazxCode is only read in that branch.
            if (isAll) {
                json.put("yaCode", code);
                jsona.put("command", "listGuoChengJson");
                jsona.put("timeStamp", "");
                jsona.put("data", json);
            } else {
                json.put("yaCode", code);
                json.put("yazxCode", yazxCode);
                json.put("yazxmxUserCode", PreferencesUtils.getSharePreStr(context, "USER_CODE"));
                jsona.put("command", "listUserGuoChengJson");
                jsona.put("timeStamp", "");
                jsona.put("data", json);
            }
            httpurl = httpurl + jsona.toString();
            String url = NetParamHelp.commonAdd(httpurl);
            new HttpGetNetData(httpinterface, context, false).execute(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取安全教育列表
     */
    public void getSafeTrainList(int type, final HttpGetNetData.HttpGetInterFace httpInterface) {
        // Reads the user code from the account_login preference, not from USER_CODE as the other
        // safety calls do; yaOrgCode is the stored ORGID.
        String httpurl = Constants.SAFE_TRAIN_URL;
        try {
            JSONObject json = new JSONObject();
            JSONObject json1 = new JSONObject();
            json.put("yaOrgCode", PreferencesUtils.getSharePreStr(context, "ORGID"));
            json.put("userCode", PreferencesUtils.getSharePreStr(context, "account_login"));
            json.put("token", PreferencesUtils.getSharePreStr(context, "TOKEN"));
            json.put("basetoken",Tools.getBasetoken());
            json1.put("command", "yuanJson");
            json1.put("timeStamp", "");
            json1.put("data", json);
            httpurl = httpurl + json1.toString();
            String url = NetParamHelp.commonAdd(httpurl);
            // This GET passes true as the last HttpGetNetData argument, where the other safety
            // calls pass false.
            new HttpGetNetData(httpInterface, context, true).execute(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 安全巡查的任务提交
     */
    public void saveSafetyProblem(String pointid, String normid,
                                  int risk, int status, String item, String say, String filename,
                                  String path, int duration, final HttpGetNetData.HttpGetInterFace mHttpGetInterFace) {
        // Posts the patrol problem as flat question.* form fields. The user code comes from
        // account_username and the token from TOKEN, not from parameters.
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            String usercode = PreferencesUtils.getSharePreStr(context, "account_username");
            String token = PreferencesUtils.getSharePreStr(context, "TOKEN");
            paramlist.add(new BasicNameValuePair("question.usercode", usercode));
            paramlist.add(new BasicNameValuePair("question.pointid", pointid)); //地点
            paramlist.add(new BasicNameValuePair("question.normid", normid)); //安全种类
            // risk, status and duration are ints turned into decimal strings by concatenation; for
            // example, risk 2 is sent as "2" and duration 15 as "15".
            paramlist.add(new BasicNameValuePair("question.risksstatus", risk + "")); //风险程度
            paramlist.add(new BasicNameValuePair("question.status", status + "")); //状态
            paramlist.add(new BasicNameValuePair("question.title", item)); //标题
            paramlist.add(new BasicNameValuePair("question.content", say)); //描述
            paramlist.add(new BasicNameValuePair("question.picpath", filename)); //图片
            // filename and path are sent as text only; this method uploads no files.
            paramlist.add(new BasicNameValuePair("question.filepath", path)); //录音
            paramlist.add(new BasicNameValuePair("question.datalength", duration + "")); //录音时长
            paramlist.add(new BasicNameValuePair("token", token));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist).execute(Constants.BUSINESS_URL + "saveSafetyProblem.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 安全巡查的记录的查询
     */
    public void getPatrolMessage(String usercode, String token, String pointid, String normid, int status, int risk, int page, int pageSize, int role, final HttpGetNetData.HttpGetInterFace mHttpGetInterFace) {
        // Posts the patrol record query with the caller's user code and token. page and pageSize
        // go out as pageIndex and pageSize, and role as its decimal text.
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("recordCount.usercode", usercode));
            paramlist.add(new BasicNameValuePair("token", token));
            paramlist.add(new BasicNameValuePair("recordCount.typeid", pointid));
            paramlist.add(new BasicNameValuePair("recordCount.pointid", normid));
            paramlist.add(new BasicNameValuePair("recordCount.checktype", risk + ""));
            paramlist.add(new BasicNameValuePair("recordCount.type", status + ""));
            paramlist.add(new BasicNameValuePair("pageIndex", page + ""));
            paramlist.add(new BasicNameValuePair("pageSize", pageSize + ""));
            paramlist.add(new BasicNameValuePair("role", role + ""));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist).execute(Constants.BUSINESS_URL + "getCheckList.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 安全巡查保存记录
     */
    public void savePatrolRecord(List<NameValuePair> paramlist, final HttpGetNetData.HttpGetInterFace mHttpGetInterFace) {
        // The caller supplies the complete form list, including token and basetoken; this method
        // adds nothing and only chooses the endpoint.
        try {
            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist).execute(Constants.BUSINESS_URL + "saveSafetyRecords.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 安全巡查评价频率
     */
    public void getPatrolRate(String token, final HttpGetNetData.HttpGetInterFace mHttpGetInterFace) {
        // content is the fixed code patrolFrequency, sent to getCodeTableByParentCode.action.
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("token", token));
            paramlist.add(new BasicNameValuePair("content", "patrolFrequency"));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist).execute(Constants.BUSINESS_URL + "getCodeTableByParentCode.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 安全违章的查询对象
     */
    public void getSafetyPoint(String token, String userCode, String pointid, int status, int poorType, int rule, final HttpGetNetData.HttpGetInterFace mHttpGetInterFace) {
        // pointid is sent as code, status as type and poorType as intype; both ints become decimal
        // text.
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("token", token));
            paramlist.add(new BasicNameValuePair("usercode", userCode));
            paramlist.add(new BasicNameValuePair("code", pointid));
            paramlist.add(new BasicNameValuePair("type", status + ""));
            paramlist.add(new BasicNameValuePair("intype", poorType + ""));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            // rule 0 still sends role, as an empty string, rather than leaving it out. Any other
            // value is sent as its decimal text, so rule 3 sends "3".
            if (rule == 0)
                paramlist.add(new BasicNameValuePair("role", ""));
            else
                paramlist.add(new BasicNameValuePair("role", rule + ""));
            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist).execute(Constants.BUSINESS_URL + "getSafetyPoint.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts token, normid under question.normid and basetoken to getSafetyNormProblem.action; the
     * caller supplies both the token and normid.
     */
    public void getSafetyNormProblem(String token, String normid, final HttpGetNetData.HttpGetInterFace mHttpGetInterFace) {
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("token", token));
            paramlist.add(new BasicNameValuePair("question.normid", normid));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist).execute(Constants.BUSINESS_URL + "getSafetyNormProblem.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取我的班级列表
     */
    public void getMyClassList(String userCode, String token, final
                               HttpGetNetData.HttpGetInterFace mHttpGetInterFace) {
        // usercode is sent here without the user. prefix, unlike getSubject and the homework
        // calls, which send user.usercode.
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("usercode", userCode));
            paramlist.add(new BasicNameValuePair("token", token));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist)
                    .execute(Constants.BUSINESS_URL + "getMyClassList.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取科目
     */
    public void getSubject(String usercode, String account, final HttpGetNetData.HttpGetInterFace httpinterface) {
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("user.usercode", usercode));
            // The parameter named account is what fills the token field; the user code goes out as
            // user.usercode.
            paramlist.add(new BasicNameValuePair("token", account));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));

            new HttpPostNetData(httpinterface, context, false, paramlist).execute(Constants.BUSINESS_URL + "get_subject.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 得到要签到对象
     */
    public void getAttendClass(String url, String subjectid, int type1, int type2, int type, final HttpGetNetData.HttpGetInterFace mHttpGetInterFace) {
        // The user code and token come from the account_username and TOKEN preferences; url and
        // subjectid do not take part in the request.
        try {
            String usercode = PreferencesUtils.getSharePreStr(context, "account_username");
            String token = PreferencesUtils.getSharePreStr(context, "TOKEN");
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            // searchtype and roletype are left out only when type is 0 and type2 is 6. type 0 with
            // type2 5, or type 1 with type2 6, both include them.
            if (!(type == 0 && type2 == 6)) {
                paramlist.add(new BasicNameValuePair("searchtype", type1 + ""));
                paramlist.add(new BasicNameValuePair("roletype", type + ""));
            }
            paramlist.add(new BasicNameValuePair("token", token));
            paramlist.add(new BasicNameValuePair("usercode", usercode));
            // gettype is always sent, carrying type2 as decimal text.
            paramlist.add(new BasicNameValuePair("gettype", type2 + ""));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist).execute(Constants.BUSINESS_URL + "getAttendClassList.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取服务地址
     *
     * @param mHttpGetInterFace 回调接口
     */
    public void getUrl(final String account, final HttpGetNetData.HttpGetInterFace mHttpGetInterFace) {
        // Asks the platform which service address to use for this account. Only userCode is
        // posted, with no token or basetoken.
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("userCode", account));
            // In debug mode Constants.HOST is overwritten with the platform_host preference before
            // use. The change stays in the shared static field for every later read of it.
            if (Constants.isDebug) {
                Constants.HOST = PreferencesUtils.getSharePreStr(context, "platform_host");
            }
            // The endpoint is get_position.action on HOST, not on BUSINESS_URL like most calls
            // here.
            String url = Constants.HOST + "get_position.action";
            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist).execute(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取通知回复列表
     */
    public void getNotifyReplayList(String url, String messageid, String pageid, String token, final HttpGetNetData.HttpGetInterFace mHttpGetInterFace) {
        // The caller passes the full endpoint URL. pageid goes out as pageIndex next to the
        // message id and token.
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("boxmessage.messageid", messageid)); //消息ID
            paramlist.add(new BasicNameValuePair("pageIndex", pageid));  //  页码
            paramlist.add(new BasicNameValuePair("token", token)); //认证
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist).execute(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取通知回复数
     */
    public void getNotifyReplayCount(String url, String messageid, String userName, String account, final HttpGetNetData.HttpGetInterFace mHttpGetInterFace) {
        // userName fills readjid and the parameter named account fills token; the endpoint is the
        // caller's url.
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("boxmessage.messageid", messageid)); //消息ID
            paramlist.add(new BasicNameValuePair("readjid", userName));
            paramlist.add(new BasicNameValuePair("token", account));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist).execute(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 回复通知
     */
    public void getNotifyReplay(String url, String messageid, String startid, String usercode, String replay, String token, final HttpGetNetData.HttpGetInterFace mHttpGetInterFace) {
        // Posts the reply to the caller-supplied url. The message id, sender id, content and user
        // code all travel under the smsback. prefix.
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("smsback.messageid", messageid)); //消息ID
            paramlist.add(new BasicNameValuePair("smsback.sendid", startid)); //消息发送者的jid
            paramlist.add(new BasicNameValuePair("smsback.content", replay));  //回复内容
            paramlist.add(new BasicNameValuePair("smsback.usercode", usercode));
            paramlist.add(new BasicNameValuePair("token", token));  //认证
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));

            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist).execute(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通知阅读未阅读列表
     */
    public void getNotifyReadedList(String url, String messageid, String pageid, String fromtoken, String totoken, final
    HttpGetNetData.HttpGetInterFace mHttpGetInterFace) {
        // fromtoken fills token and totoken fills toread, alongside the message id and page index.
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("boxmessage.messageid", messageid)); //消息ID
            paramlist.add(new BasicNameValuePair("pageIndex", pageid));  //  页码
            paramlist.add(new BasicNameValuePair("toread", totoken));
            paramlist.add(new BasicNameValuePair("token", fromtoken));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist).execute(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts token, basetoken, the user code and the phone number, which goes out as
     * user.parentlogincode, to createautorelateduser.action.
     */
    public void getAutoRelateDuser(String token, String userCode, String phone, final HttpGetNetData.HttpGetInterFace mHttpInterface) {
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("token", token));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            paramlist.add(new BasicNameValuePair("user.usercode", userCode));
            paramlist.add(new BasicNameValuePair("user.parentlogincode", phone));
            new HttpPostNetData(mHttpInterface, context, false, paramlist).execute(Constants.BUSINESS_URL + "createautorelateduser.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The schoolName argument is sent under user.orgid, and the token is the stored TOKEN rather
     * than a parameter.
     */
    public void getSearchSchoolList(final HttpGetNetData.HttpGetInterFace httpinterface, String schoolName) {
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("user.orgid", schoolName));
            paramlist.add(new BasicNameValuePair("token", PreferencesUtils.getSharePreStr(context, "TOKEN")));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            new HttpPostNetData(httpinterface, context, false, paramlist).execute(Constants.BUSINESS_URL + "togetSearchSchoolList.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 创建关联用户
    public void getCreateRelateDuser(String token, String userCode, String phone, String userName, String password, String job, String headPhoto, final HttpGetNetData.HttpGetInterFace mHttpInterface) {
        // Every field is sent as given, with no encoding step here, to createrelateduser.action
        // with user. prefixes.
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("token", token));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            paramlist.add(new BasicNameValuePair("user.usercode", userCode));
            paramlist.add(new BasicNameValuePair("user.phone", phone));
            paramlist.add(new BasicNameValuePair("user.username", userName));
            paramlist.add(new BasicNameValuePair("user.password", password));
            paramlist.add(new BasicNameValuePair("user.job", job));
            paramlist.add(new BasicNameValuePair("user.headphoto", headPhoto));

            new HttpPostNetData(mHttpInterface, context, false, paramlist).execute(Constants.BUSINESS_URL + "createrelateduser.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * phonestr goes out as user.orgid, and the token is the stored TOKEN.
     */
    public void getCheckSchoolList(final HttpGetNetData.HttpGetInterFace httpinterface, String phonestr, String account) {
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("user.orgid", phonestr));
            // user.usercode is added only for a non-null, non-empty account; null or "" leaves the
            // key out entirely.
            if (!(account == null) && account.length() > 0)
                paramlist.add(new BasicNameValuePair("user.usercode", account));
            paramlist.add(new BasicNameValuePair("token", PreferencesUtils.getSharePreStr(context, "TOKEN")));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            new HttpPostNetData(httpinterface, context, false, paramlist).execute(Constants.BUSINESS_URL + "togetCheckSchoolList.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts token, basetoken and user.usercode to getrelateduser.action.
     */
    public void getRelateDuser(String token, String userCode, final HttpGetNetData.HttpGetInterFace mHttpInterface) {
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("token", token));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            paramlist.add(new BasicNameValuePair("user.usercode", userCode));
            new HttpPostNetData(mHttpInterface, context, false, paramlist).execute(Constants.BUSINESS_URL + "getrelateduser.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * countType and leaveStateType go out as decimal text under counttype and leavestatetype, and
     * searchDate is sent unchanged.
     */
    public void getClassUserList(String token, String classCode, String searchDate, int countType, int leaveStateType, final HttpGetNetData.HttpGetInterFace mHttpGetInterFace) {
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("token", token));
            paramlist.add(new BasicNameValuePair("classcode", classCode));
            paramlist.add(new BasicNameValuePair("searchdate", searchDate));
            paramlist.add(new BasicNameValuePair("counttype", countType + ""));
            paramlist.add(new BasicNameValuePair("leavestatetype", leaveStateType + ""));

            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist).execute(Constants.BUSINESS_URL + "getClassUserList.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取班级成员
     */
    public void getClassMember(String token, String classCode, int searchType, final HttpGetNetData.HttpGetInterFace mHttpGetInterFace) {
        // searchType is sent as decimal text together with the class code and the caller's token.
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("token", token));
            paramlist.add(new BasicNameValuePair("classcode", classCode));
            paramlist.add(new BasicNameValuePair("searchtype", searchType + ""));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist).execute(Constants.BUSINESS_URL + "getClassMember.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 班主任考勤的接口
     */
    public void getAttendCount(String token, String classCode, int searchType, int countType, String date, final HttpGetNetData.HttpGetInterFace mHttpGetInterFace) {
        // Posts the class code, the search and count types as decimal text, and the date under
        // searchdate to getAttendCount.action.
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("token", token));
            paramlist.add(new BasicNameValuePair("classcode", classCode));
            paramlist.add(new BasicNameValuePair("searchtype", searchType + ""));
            paramlist.add(new BasicNameValuePair("counttype", countType + ""));
            paramlist.add(new BasicNameValuePair("searchdate", date));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist).execute(Constants.BUSINESS_URL + "getAttendCount.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 领导查看考勤统计
     */
    public void getLeaderAttendCount(String token, String usercode, String date, int countType, int leaveStateType, int sortType, String sortName, final HttpGetNetData.HttpGetInterFace mHttpGetInterFace) {
        // The date argument is sent as searchdate; the int filters go out as decimal text.
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("token", token));
            paramlist.add(new BasicNameValuePair("usercode", usercode));
            paramlist.add(new BasicNameValuePair("searchdate", date));
            paramlist.add(new BasicNameValuePair("counttype", countType + ""));
            paramlist.add(new BasicNameValuePair("leavestatetype", leaveStateType + ""));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            // Sorting is opt-in: sortType 0 leaves out both sorttype and sortname, and any other
            // value sends both, so sortName is only read when sorting.
            if (sortType != 0) {
                paramlist.add(new BasicNameValuePair("sorttype", sortType + ""));
                paramlist.add(new BasicNameValuePair("sortname", sortName));
            }
            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist).execute(Constants.BUSINESS_URL + "getLeaderAttendCount.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 按班级获取考勤详情
     */
    public void getAttendDetailByClass(String token, String classCode, int searchType, String date, final HttpGetNetData.HttpGetInterFace mHttpGetInterFace) {
        // The date argument goes out under the key period, not searchdate as in getAttendCount.
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("token", token));
            paramlist.add(new BasicNameValuePair("classcode", classCode));
            paramlist.add(new BasicNameValuePair("searchtype", searchType + ""));
            paramlist.add(new BasicNameValuePair("period", date));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist).execute(Constants.BUSINESS_URL + "getAttendDetailByClass.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取考勤首页信息
     */
    public void getAttendIndex(String token, String userCode, int roleType, String date, final HttpGetNetData.HttpGetInterFace mHttpGetInterFace) {
        // roleType is sent as decimal text; the date again goes out as period.
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("token", token));
            paramlist.add(new BasicNameValuePair("usercode", userCode));
            paramlist.add(new BasicNameValuePair("roletype", roleType + ""));
            paramlist.add(new BasicNameValuePair("period", date));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist).execute(Constants.BUSINESS_URL + "getAttendIndex.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取考勤列表
     */
    public void getAttendList(String usercode, int searchType, String classCode, String searchDate, String date, final HttpGetNetData.HttpGetInterFace mHttpGetInterFace) {
        // The token is the stored TOKEN. searchDate fills searchdate and date fills period, while
        // the usercode argument is not sent.
        try {
            String token = PreferencesUtils.getSharePreStr(context, "TOKEN");
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("token", token));
            paramlist.add(new BasicNameValuePair("searchtype", searchType + ""));
            paramlist.add(new BasicNameValuePair("classcode", classCode));
            paramlist.add(new BasicNameValuePair("searchdate", searchDate));
            paramlist.add(new BasicNameValuePair("period", date));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist).execute(Constants.BUSINESS_URL + "getAttendList.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 得到自己的请假
     */
    public void getMyAskLeaveLists(String token, String userCode, int askLeaveType, String date, int pageIndex, int pageSize, final
    HttpGetNetData.HttpGetInterFace mHttpGetInterFace) {
        // Posts the caller's own leave requests, paged with lower-case pageindex and pagesize,
        // unlike the pageIndex and pageSize keys of other calls.
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);

            paramlist.add(new BasicNameValuePair("token", token));
            paramlist.add(new BasicNameValuePair("usercode", userCode));
            paramlist.add(new BasicNameValuePair("askleavetype", askLeaveType + ""));
            paramlist.add(new BasicNameValuePair("pageindex", pageIndex + ""));
            paramlist.add(new BasicNameValuePair("pagesize", pageSize + ""));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            // searchdate is added only when date is neither null nor empty; otherwise the key is
            // left out.
            if (!(date == null || "".equals(date)))
                paramlist.add(new BasicNameValuePair("searchdate", date));

            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist).execute(Constants.BUSINESS_URL + "getMyAskLeaveLists.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 审核请假
     */
    public void getAskLeaveLists(String token, String classCode, int statusPrase, String date, int askLeaveType, String userCode, String studentCode, int pageIndex, int pageSize, final
    HttpGetNetData.HttpGetInterFace mHttpGetInterFace) {
        // statusPrase is sent as searchtype; the list is paged with pageindex and pagesize.
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("token", token));
            paramlist.add(new BasicNameValuePair("classcode", classCode));
            paramlist.add(new BasicNameValuePair("searchtype", statusPrase + ""));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            // searchdate is optional here in the same way as in getMyAskLeaveLists.
            if (!(date == null || "".equals(date)))
                paramlist.add(new BasicNameValuePair("searchdate", date));
            // publictype is always the fixed text 0 for this query.
            paramlist.add(new BasicNameValuePair("publictype", "0"));
            paramlist.add(new BasicNameValuePair("askleavetype", askLeaveType + ""));
            paramlist.add(new BasicNameValuePair("pageindex", pageIndex + ""));
            paramlist.add(new BasicNameValuePair("pagesize", pageSize + ""));
            paramlist.add(new BasicNameValuePair("usercode", userCode));
            paramlist.add(new BasicNameValuePair("studentcode", studentCode));

            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist).execute(Constants.BUSINESS_URL + "getAskLeaveLists.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 班主任查看请假详情
     */
    public void getAskLeaveDetail(String token, String studentCode, String searchDate, String period, String askLeaveId,
                                  final HttpGetNetData.HttpGetInterFace mHttpGetInterFace) {
        // studentCode, searchDate and askLeaveId are always sent; period is optional.
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("token", token));
            paramlist.add(new BasicNameValuePair("studentcode", studentCode));
            paramlist.add(new BasicNameValuePair("searchdate", searchDate));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            // period is added only when it is neither null nor empty.
            if (!(period == null || "".equals(period)))
                paramlist.add(new BasicNameValuePair("period", period));
            paramlist.add(new BasicNameValuePair("askleaveid", askLeaveId));
            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist).execute(Constants.BUSINESS_URL + "getAskLeaveDetail.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除请假
     */
    public void deleteAskLeave(String token, String usercode, String askLeaveId, final HttpGetNetData.HttpGetInterFace mHttpGetInterFace) {
        // Posts the leave id with the caller's token and user code to deleteAskLeave.action.
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("token", token));
            paramlist.add(new BasicNameValuePair("usercode", usercode));
            paramlist.add(new BasicNameValuePair("askleaveid", askLeaveId));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist).execute(Constants.BUSINESS_URL + "deleteAskLeave.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 学生保存请假
     */
    public void saveAskLeave(String account, String token, String currentclass, int userType, String id, int type, String startTime, String endTime, String reason, String filePath, int dataLength, String uuid, final HttpGetNetData.HttpGetInterFace mHttpGetInterFace, Boolean isBS) {
        // The outer catch also covers an isBS of null, because unboxing it for the negation below
        // throws NullPointerException; that exception is printed and no request is sent.
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            // When isBS is true, the value passed as token is sent as usercode; otherwise the
            // stored account_username is used.
            String usercode = token;
            if (!isBS)
                usercode = PreferencesUtils.getSharePreStr(context, "account_username");
            // The token field always comes from the stored TOKEN, whatever token argument was
            // passed.
            String token2 = PreferencesUtils.getSharePreStr(context, "TOKEN");
            paramlist.add(new BasicNameValuePair("token", token2));
            paramlist.add(new BasicNameValuePair("usercode", usercode));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            JSONObject content = new JSONObject();
            // shusercode is included only when currentclass is neither null nor empty.
            if (!(currentclass == null || "".equals(currentclass)))
                content.put("shusercode", currentclass);
            content.put("usertype", userType);
            content.put("studentcode", id);
            content.put("statusid", type);
            content.put("starttime", startTime);
            content.put("endtime", endTime);
            content.put("reason", reason);
            content.put("filepath", filePath);
            content.put("datalength", dataLength);
            content.put("uuid", uuid);
            // The leave details are collected in one JSON object that repeats token and basetoken
            // inside it.
            content.put("token", PreferencesUtils.getSharePreStr(context, "TOKEN"));
            content.put("basetoken",Tools.getBasetoken());

            // The JSON text travels as a single form field named content, next to the flat token,
            // usercode and basetoken fields.
            paramlist.add(new BasicNameValuePair("content", content.toString()));
            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist).execute(Constants.BUSINESS_URL + "saveAskLeave.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存上课签到
     */
    public void saveSigAttend(String account, String token, String currentclass, int usertype, String id, int type, String startTime, String endTime, String reason, String filePath, int dataLength, String uuid, final HttpGetNetData.HttpGetInterFace mHttpGetInterFace) {
        // The user code and token come from account_username and TOKEN; the account and token
        // parameters are not read.
        try {
            String account2 = PreferencesUtils.getSharePreStr(context, "account_username");
            String account3 = PreferencesUtils.getSharePreStr(context, "TOKEN");
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);

            paramlist.add(new BasicNameValuePair("token", account3));
            paramlist.add(new BasicNameValuePair("usercode", account2));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            JSONObject content = new JSONObject();
            // Unlike saveAskLeave, currentclass is always sent, as classcode, even when empty.
            content.put("classcode", currentclass);
            content.put("usertype", usertype);
            content.put("studentcode", id);
            content.put("statusid", type);
            content.put("starttime", startTime);
            content.put("endtime", endTime);
            content.put("reason", reason);
            content.put("filepath", filePath);
            content.put("datalength", dataLength);
            content.put("uuid", uuid);
            content.put("token", PreferencesUtils.getSharePreStr(context, "TOKEN"));
            content.put("basetoken",Tools.getBasetoken());


            // As in saveAskLeave, the JSON details travel as one content form field.
            paramlist.add(new BasicNameValuePair("content", content.toString()));
            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist).execute(Constants.BUSINESS_URL + "saveSigAttend.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a caller-built form list unchanged to saveAttendRecords.action; the caller must
     * include token and basetoken itself.
     */
    public void saveAttendRecords(List<NameValuePair> paramlist, final
    HttpGetNetData.HttpGetInterFace mHttpGetInterFace) {
        try {
            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist).execute(Constants.BUSINESS_URL + "saveAttendRecords.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 老师审核请假
     */
    public void saveSureAskLeave(String token, String userCode, String askLeaveId, String reason, String filePath, int dataLength, int sureType, final HttpGetNetData.HttpGetInterFace mHttpGetInterFace) {
        // sureType and dataLength are sent as decimal text; reason and filePath are sent
        // unchanged.
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);

            paramlist.add(new BasicNameValuePair("token", token));
            paramlist.add(new BasicNameValuePair("usercode", userCode));
            paramlist.add(new BasicNameValuePair("askleaveid", askLeaveId));
            paramlist.add(new BasicNameValuePair("reason", reason));
            paramlist.add(new BasicNameValuePair("datalength", dataLength + ""));
            paramlist.add(new BasicNameValuePair("filepath", filePath));
            paramlist.add(new BasicNameValuePair("suretype", sureType + ""));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));

            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist).execute(Constants.BUSINESS_URL + "saveSureAskLeave.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取安全卡记录
     */
    public void getSafecardRecord(String token, String userCode, String createTime, final HttpGetNetData.HttpGetInterFace mHttpGetInterFace) {
        // Posts the user code and createTime under the user. prefix to getSafecardrecord.action.
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("token", token));
            paramlist.add(new BasicNameValuePair("user.usercode", userCode));
            paramlist.add(new BasicNameValuePair("user.createtime", createTime));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist).execute(Constants.BUSINESS_URL + "getSafecardrecord.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the paging fields newstr, startid and num as given to problemList.action, with type
     * and the user's code and token.
     */
    public void getPhotographList(String newStr, String startId, String num, String type, String userCode, String token, final HttpGetNetData.HttpGetInterFace httpinterface) {
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("newstr", newStr));
            paramlist.add(new BasicNameValuePair("startid", startId));
            paramlist.add(new BasicNameValuePair("num", num));
            paramlist.add(new BasicNameValuePair("type", type));
            paramlist.add(new BasicNameValuePair("usercode", userCode));
            paramlist.add(new BasicNameValuePair("token", token));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            new HttpPostNetData(httpinterface, context, false, paramlist).execute(Constants.BUSINESS_URL + "problemList.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like getPhotographList, but scoped to one problem by probid, and the target is
     * problemReplayList.action.
     */
    public void getPhotographDiscussList(String newStr, String startId, String num, String probId, String userCode, String token, final HttpGetNetData.HttpGetInterFace implementation) {
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("probid", probId));
            paramlist.add(new BasicNameValuePair("newstr", newStr));
            paramlist.add(new BasicNameValuePair("startid", startId));
            paramlist.add(new BasicNameValuePair("num", num));
            paramlist.add(new BasicNameValuePair("usercode", userCode));
            paramlist.add(new BasicNameValuePair("token", token));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            new HttpPostNetData(implementation, context, false, paramlist).execute(Constants.BUSINESS_URL + "problemReplayList.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 高清拍摄的搜索的接口
     * query模糊查询
     */
    public void searchPhotographList(String probContent, String startId, String userCode, String token, final HttpGetNetData.HttpGetInterFace implementation) {
        // probContent is the search text, sent unchanged as probcontent.
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("probcontent", probContent));
            // startid is added only when startId is neither empty nor null. The "".equals call is
            // evaluated first but cannot throw, because equals(null) simply returns false.
            if (!("".equals(startId) || startId == null))
                paramlist.add(new BasicNameValuePair("startid", startId));
            paramlist.add(new BasicNameValuePair("usercode", userCode));
            paramlist.add(new BasicNameValuePair("token", token));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            new HttpPostNetData(implementation, context, false, paramlist).execute(Constants.BUSINESS_URL + "problemSearchList.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a GET URL on RES_HOST with the JSON appended raw after ?data=, then token and
     * basetoken as separate query parameters.
     */
    public void getBookChaptersList(String classifyId, String token, String section, final HttpGetNetData.HttpGetInterFace implementation) {
        try {
            String url = Constants.RES_HOST + "iphoneInterface/iphoneServlet.do?data=";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("serviceCode", "resClassify_public");
            jsonObject.put("classifyId", classifyId);
            jsonObject.put("token", token);
            jsonObject.put("basetoken",Tools.getBasetoken());
            // section is included only when it is neither null nor empty.
            if (!(section == null || "".equals(section))) {
                jsonObject.put("section", section);
            }
            jsonObject.put("userCode", PreferencesUtils.getSharePreStr(context, "USER_CODE"));
            // The user name is URL-encoded twice with explicit UTF-8, so a space becomes + and
            // then %2B. The UnsupportedEncodingException that encode declares is handled by the
            // outer catch.
            jsonObject.put("userName", URLEncoder.encode(URLEncoder.encode(PreferencesUtils.getSharePreStr(context, "USERNAME"), "UTF-8"), "UTF-8"));
            jsonObject.put("schoolId", PreferencesUtils.getSharePreStr(context, "ORGID"));
            url = url + jsonObject.toString();

            // The token sent in the query is the stored TOKEN, even though the caller's token is
            // already inside the JSON.
            url = url + "&token=" + PreferencesUtils.getSharePreStr(context, "TOKEN");
            url = url + "&basetoken=" + Tools.getBasetoken();
            new HttpGetNetData(implementation, context, false).execute(url);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A pass-through that POSTs the caller's list to the caller's url; getNewsListForData and
     * getResListForData below do exactly the same.
     */
    public void getBooksListForData(String url, List<NameValuePair> paramlist, final HttpGetNetData.HttpGetInterFace implementation) {
        try {
            new HttpPostNetData(implementation, context, false, paramlist).execute(url);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Identical to getBooksListForData; only the method name differs.
     */
    public void getNewsListForData(String url, List<NameValuePair> paramlist, final HttpGetNetData.HttpGetInterFace implementation) {
        try {
            new HttpPostNetData(implementation, context, false, paramlist).execute(url);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Identical POST pass-through; getSchoolList, getSchoolVideoList and searchSchool route their
     * SERVICE_URL envelopes through it.
     */
    public void getResListForData(String url, List<NameValuePair> paramlist, final HttpGetNetData.HttpGetInterFace implementation) {
        try {
            new HttpPostNetData(implementation, context, false, paramlist).execute(url);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The caller chooses serviceCode. The caller's token goes in the JSON, while the query-string
     * token is the stored TOKEN.
     */
    public void getBooksClass(String serviceCode, String token, String classifyId, final HttpGetNetData.HttpGetInterFace implementation) {
        String url = Constants.RES_HOST + "iphoneInterface/iphoneServlet.do?data=";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("serviceCode", serviceCode);
            jsonObject.put("token", token);
            jsonObject.put("classifyId", classifyId);
            jsonObject.put("basetoken",Tools.getBasetoken());
            url = url + jsonObject.toString();

            url = url + "&token=" + PreferencesUtils.getSharePreStr(context, "TOKEN");
            url = url + "&basetoken=" + Tools.getBasetoken();
            new HttpGetNetData(implementation, context, false).execute(url);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A GET whose query is built entirely by string concatenation; only the user code, school and
     * tokens vary.
     */
    public void getResDirList(final HttpGetNetData.HttpGetInterFace httpinterface) {
        try {
            // The bookCode, flag and level values are fixed in the URL, so every call asks for the
            // same tree.
            String url = Constants.RES_HOST + "ks/getPublicTree.do?" + "listvo.bookCode=guangbo&listvo.flag=1&listvo.level=2";
            url = url + "&listvo.userCode=" + PreferencesUtils.getSharePreStr(context, "USER_CODE");
            url = url + "&listvo.schoolCode=" + PreferencesUtils.getSharePreStr(context, "ORGID");
            url = url + "&token=" + PreferencesUtils.getSharePreStr(context, "TOKEN");
            url = url + "&basetoken=" + Tools.getBasetoken();
            new HttpGetNetData(httpinterface, context, false).execute(url);
        } catch ( Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * req资源列表
     *
     * @param mPage      页码
     * @param mClassifyId 分类ID
     */
    public void getResList(int mPage, String mClassifyId, final HttpGetNetData.HttpGetInterFace httpinterface) {
        // Queries one page of resources for a classification as a raw JSON value after ?jsonData=.
        try {
            String url = Constants.RES_HOST + "resource/publicResInfoUrl.do" + "?jsonData=";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("rmsKsId", mClassifyId);
            jsonObject.put("page", mPage);
            // pageCount is fixed at 10, so page n covers items 10(n-1)+1 to 10n if the server
            // numbers pages from 1.
            jsonObject.put("pageCount", 10);
            jsonObject.put("userCode", PreferencesUtils.getSharePreStr(context, "USER_CODE"));
            jsonObject.put("schoolCode", PreferencesUtils.getSharePreStr(context, "ORGID"));
            jsonObject.put("token", PreferencesUtils.getSharePreStr(context, "TOKEN"));
            jsonObject.put("basetoken", Tools.getBasetoken());
            url = url + jsonObject.toString();
            url = url + "&token=" + PreferencesUtils.getSharePreStr(context, "TOKEN");
            url = url + "&basetoken=" + Tools.getBasetoken();
            new HttpGetNetData(httpinterface, context, false).execute(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 搜索资源
     *
     * @param mPage 页码
     * @param title 资源标题
     */
    public void searchRes(int mPage, String title, final HttpGetNetData.HttpGetInterFace httpinterface) {
        try {
            // Searches by title within the fixed classification, with the same paging and query
            // layout as getResList.
            String url = Constants.RES_HOST + "resource/publicResInfoUrl.do" + "?jsonData=";
            JSONObject jsonObject = new JSONObject();
            // rmsKsId is fixed at guangbo, the same value getResDirList uses for bookCode.
            jsonObject.put("rmsKsId", "guangbo");
            jsonObject.put("page", mPage);
            jsonObject.put("pageCount", 10);
            // The title is URL-encoded twice with the platform default charset; for example, "a b"
            // becomes "a+b" and then "a%2Bb".
            jsonObject.put("rmsTitle", URLEncoder.encode(URLEncoder.encode(title)));
            jsonObject.put("userCode", PreferencesUtils.getSharePreStr(context, "USER_CODE"));
            jsonObject.put("schoolCode", PreferencesUtils.getSharePreStr(context, "ORGID"));
            jsonObject.put("token", PreferencesUtils.getSharePreStr(context, "TOKEN"));
            jsonObject.put("basetoken", Tools.getBasetoken());
            url = url + jsonObject.toString();
            url = url + "&token=" + PreferencesUtils.getSharePreStr(context, "TOKEN");
            url = url + "&basetoken=" + Tools.getBasetoken();
            new HttpGetNetData(httpinterface, context, false).execute(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取资源播放地址
     */
    public String getPlayUrl(String rcode) {
        // Unlike every other method here, the reply is returned directly instead of through a
        // callback, so the caller waits for OKGoUtil.syncGet to finish.
        String result;
        try {
            String url = Constants.RES_HOST + "resplay/rmsCdnPlayOnePath.do?data=";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("rcode", rcode);
            // type is fixed at 1; rcode identifies the resource whose play address is requested.
            jsonObject.put("type", 1);
            jsonObject.put("token", PreferencesUtils.getSharePreStr(context, "TOKEN"));
            jsonObject.put("basetoken", Tools.getBasetoken());
            url = url + jsonObject.toString();
            url = url + "&token=" + PreferencesUtils.getSharePreStr(context, "TOKEN");
            url = url + "&basetoken=" + Tools.getBasetoken();
            result = new OKGoUtil().syncGet(url, context);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, whether in building the URL or in the request, yields an empty
            // string, so callers see "" for every failure.
            result = "";
        }
        return result;
    }

    /**
     * 获取资源收藏状态
     *
     * @param token      用户参数
     * @param resId      资源Id
     * @param mInterFace 接口
     */
    public void getIsRestoreRes(final String token, String resId, String userCode, final HttpGetNetData.HttpGetInterFace mInterFace) {
        // POSTs a data form field holding the JSON, plus token and basetoken again as their own
        // fields, to iphoneServlet.do; the serviceCode selects the operation.
        try {
            String url = Constants.RES_HOST + "iphoneInterface/iphoneServlet.do";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", token);
            jsonObject.put("userCode", userCode);
            jsonObject.put("serviceCode", "resCollection_user");
            jsonObject.put("resId", resId);
            jsonObject.put("basetoken",Tools.getBasetoken());
            // The same three-field form layout recurs in the resource calls below.
            List<NameValuePair> parantList = new ArrayList<>();
            parantList.add(new BasicNameValuePair("data", jsonObject.toString()));
            parantList.add(new BasicNameValuePair("token", token));
            parantList.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            new HttpPostNetData(mInterFace, context, false, parantList).execute(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除收藏的资源
     *
     * @param token       用户参数
     * @param isRestoreId 收藏Id
     */
    public void getDeletRestoreRes(final String token, String isRestoreId, final HttpGetNetData.HttpGetInterFace mInterFace) {
        // Removes a collection entry by its id through serviceCode resCollection_delete; no user
        // code is sent.
        try {
            String url = Constants.RES_HOST + "iphoneInterface/iphoneServlet.do";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", token);
            jsonObject.put("shouCangId", isRestoreId);
            jsonObject.put("serviceCode", "resCollection_delete");
            jsonObject.put("basetoken",Tools.getBasetoken());
            List<NameValuePair> parantList = new ArrayList<>();
            parantList.add(new BasicNameValuePair("data", jsonObject.toString()));
            parantList.add(new BasicNameValuePair("token", token));
            parantList.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            new HttpPostNetData(mInterFace, context, false, parantList).execute(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 收藏资源/取消收藏
     *
     * @param resId       资源ID
     * @param userName    用户姓名
     * @param mInterFace  接口
     */
    public void getResourceRestore(String serviceCode, final String token, final String resId, String userCode, String userName, String schoolId, String shouCangType, final String subId, final HttpGetNetData.HttpGetInterFace mInterFace) {
        // The caller's serviceCode decides whether this adds or cancels a collection entry.
        // userName is URL-encoded once with UTF-8.
        try {
            String url = Constants.RES_HOST + "iphoneInterface/iphoneServlet.do";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", token);
            jsonObject.put("userCode", userCode);
            jsonObject.put("serviceCode", serviceCode);
            jsonObject.put("resId", resId);
            jsonObject.put("userName", URLEncoder.encode(userName, "UTF-8"));
            jsonObject.put("schoolId", schoolId);
            jsonObject.put("basetoken",Tools.getBasetoken());
            // shouCangType and subId are included only when shouCangType is exactly "2"; for any
            // other value subId is not read.
            if ("2".equals(shouCangType)) {
                jsonObject.put("shouCangType", shouCangType);
                jsonObject.put("subId", subId);
            }
            List<NameValuePair> parantList = new ArrayList<>();
            parantList.add(new BasicNameValuePair("data", jsonObject.toString()));
            parantList.add(new BasicNameValuePair("token", token));
            parantList.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            new HttpPostNetData(mInterFace, context, false, parantList).execute(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加资源评价
     *
     * @param token  用户参数
     * @param resId  资源ID
     * @param resDesc 资源评价内容
     */
    public void getResourceAddDesc(final String token, String resId, String userCode, String userName, String schoolId, String resDesc, final HttpGetNetData.HttpGetInterFace mInterFace) {
        // userName and resDesc are each URL-encoded once with UTF-8 before being placed in the
        // JSON.
        try {
            String url = Constants.RES_HOST + "iphoneInterface/iphoneServlet.do";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", token);
            jsonObject.put("userCode", userCode);
            jsonObject.put("resId", resId);
            jsonObject.put("serviceCode", "resPingJia_add");
            jsonObject.put("userName", URLEncoder.encode(userName, "UTF-8"));
            jsonObject.put("schoolId", schoolId);
            jsonObject.put("resDesc", URLEncoder.encode(resDesc, "UTF-8"));
            jsonObject.put("basetoken",Tools.getBasetoken());
            List<NameValuePair> parantList = new ArrayList<>();
            parantList.add(new BasicNameValuePair("data", jsonObject.toString()));
            parantList.add(new BasicNameValuePair("token", token));
            parantList.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            new HttpPostNetData(mInterFace, context, false, parantList).execute(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取资源评价列表
     *
     * @param token      用户参数
     * @param resId      资源ID
     * @param page       页码
     * @param userCode   用户参数
     * @param userName   用户姓名
     * @param pageCount  一次加载个数
     * @param schoolId   学校Id
     * @param mInterFace 接口
     */
    public void getResourceDescList(final String token, String resId, String page, String userCode, String userName, String pageCount, String schoolId, final HttpGetNetData.HttpGetInterFace mInterFace) {
        // page and pageCount arrive as strings and are stored as JSON strings, not numbers.
        try {
            String url = Constants.RES_HOST + "iphoneInterface/iphoneServlet.do";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", token);
            jsonObject.put("page", page);
            jsonObject.put("resId", resId);
            jsonObject.put("schoolId", schoolId);
            jsonObject.put("serviceCode", "resPingJia_list");
            jsonObject.put("pageCount", pageCount);
            jsonObject.put("userCode", userCode);
            // Only this resource call and getResShareHistory encode userName twice; the add and
            // restore calls encode it once.
            jsonObject.put("userName", URLEncoder.encode(URLEncoder.encode(userName, "UTF-8"), "UTF-8"));
            jsonObject.put("basetoken",Tools.getBasetoken());
            List<NameValuePair> parantList = new ArrayList<>();
            parantList.add(new BasicNameValuePair("data", jsonObject.toString()));
            parantList.add(new BasicNameValuePair("token", token));
            parantList.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            new HttpPostNetData(mInterFace, context, false, parantList).execute(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a resource recommendation record. node is sent as groupId, and the key goroupName is
     * spelled as the receiver reads it.
     */
    public void getResShareHistory(String resId, String userCode, String userName, String node, String groupName, final HttpGetNetData.HttpGetInterFace mInterFace) {
        try {
            String url = Constants.RES_HOST + "phoneres/saveTuiJianJson.do";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("resId", resId);
            jsonObject.put("userCode", userCode);
            jsonObject.put("userName", URLEncoder.encode(URLEncoder.encode(userName, "UTF-8"), "UTF-8"));
            jsonObject.put("groupId", node);
            // groupName is URL-encoded twice with UTF-8, like userName.
            jsonObject.put("goroupName", URLEncoder.encode(URLEncoder.encode(groupName, "UTF-8"), "UTF-8"));
            jsonObject.put("token", PreferencesUtils.getSharePreStr(context, "TOKEN"));
            jsonObject.put("basetoken",Tools.getBasetoken());
            List<NameValuePair> parantList = new ArrayList<>();
            parantList.add(new BasicNameValuePair("data", jsonObject.toString()));
            parantList.add(new BasicNameValuePair("token", PreferencesUtils.getSharePreStr(context, "TOKEN")));
            parantList.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            new HttpPostNetData(mInterFace, context, false, parantList).execute(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 推荐资源给用户或群组
     */
    public void getShareRes(String from, String node, String title, String url, String userName, String pic, int toType, final HttpGetNetData.HttpGetInterFace mInterFace) {
        // Posts a recommendation message with form fields rather than JSON. type and
        // notifyClassify are fixed codes, and jid is sent empty.
        try {
            // A new formatter on each call, so no formatter state is shared between calls.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("type", "22"));
            paramlist.add(new BasicNameValuePair("from", from));
            paramlist.add(new BasicNameValuePair("jid", ""));
            paramlist.add(new BasicNameValuePair("node", node));
            // The content text is the user name, fixed text and the current time formatted as
            // yyyy-MM-dd HH:mm:ss, URL-encoded as UTF-8.
            paramlist.add(new BasicNameValuePair("content", URLEncoder.encode(userName + "\u4e8e" + format.format(new Date()) + "\u5411\u60a8\u63a8\u8350\u4e86\u8be5\u8d44\u6e90", "UTF-8")));
            // The title is placed between two fixed characters before UTF-8 URL encoding.
            paramlist.add(new BasicNameValuePair("title", URLEncoder.encode("\u300a" + title + "\u300b", "UTF-8")));
            paramlist.add(new BasicNameValuePair("url", url));
            paramlist.add(new BasicNameValuePair("notifyClassify", "004"));
            paramlist.add(new BasicNameValuePair("totype", "" + toType));
            paramlist.add(new BasicNameValuePair("pic", pic));
            paramlist.add(new BasicNameValuePair("token", PreferencesUtils.getSharePreStr(context, "TOKEN")));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            // The host is StudyApplication.HTTP_HOST_BS, not BUSINESS_URL.
            new HttpPostNetData(mInterFace, context, false, paramlist).execute(StudyApplication.HTTP_HOST_BS + "get_messagesend.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the phone's details in a GET query appended to DEVICES_INFO_URL, with no callback.
     */
    public void reportSeverDevicesInfo(PhoneInfo phone) {
        try {
            // Only systemversion and system are URL-encoded; the other values are concatenated as
            // they are, and a null value among them becomes the text "null". A null user code
            // throws on trim, and that exception is printed by the catch.
            String url = Constants.DEVICES_INFO_URL + "&phone.usercode=" + phone.getUsercode().trim() + "&phone.systemversion=" + URLEncoder.encode(phone.getSystemversion()) + "&phone.system=" + URLEncoder.encode(phone.getSystem()) + "&phone.softvesion=" + phone.getSoftvesion() + "&phone.network=" + phone.getNetwork() + "&phone.uuid=" + phone.getUuid() + "&phone.machinecode=" + phone.getMachinecode() + "&phone.resolution=" + phone.getResolution();
            url += "&token=" + PreferencesUtils.getSharePreStr(context, "TOKEN");
            // A null callback is passed, so the reply is not delivered anywhere from here.
            new HttpGetNetData(null, context, false).execute(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取学校列表
     */
    public void getSchoolList(final HttpGetNetData.HttpGetInterFace httpinterface, String orgId, int page) {
        // Builds a schoolList envelope without sid or sim and POSTs it through getResListForData,
        // not through GetNetData.
        try {
            String url = Constants.SERVICE_URL;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("command", "schoolList");
            jsonObject.put("commDesc", "schoolList");
            jsonObject.put("timeStamp", "");
            jsonObject.put("encodeStr", PreferencesUtils.getSharePreStr(context, "TOKEN"));
            jsonObject.put("token", PreferencesUtils.getSharePreStr(context, "TOKEN"));
            jsonObject.put("basetoken", Tools.getBasetoken());

            JSONObject content = new JSONObject();
            content.put("username", PreferencesUtils.getSharePreStr(context, "USER_CODE"));
            content.put("page", page);
            // pagecount is fixed at 1000, so page 1 asks for up to the first thousand schools.
            content.put("pagecount", 1000);
            // orgid is added only when orgId is non-empty; TextUtils.isEmpty also treats null as
            // empty.
            if (!TextUtils.isEmpty(orgId)) {
                content.put("orgid", orgId);
            }
            jsonObject.put("data", content);

            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("data", jsonObject.toString()));
            NetParamHelp.commonAdd(paramlist);
            // The same list that commonAdd was given is posted to SERVICE_URL and reported to
            // httpinterface.
            getResListForData(url, paramlist, httpinterface);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取学校视频列表
     */
    public void getSchoolVideoList(final HttpGetNetData.HttpGetInterFace httpinterface, String schoolId) {
        // Same route as getSchoolList. token and basetoken are added after data, which is allowed
        // because a JSON object's keys have no required order.
        try {
            String url = Constants.SERVICE_URL;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("command", "schoolVideoList");
            jsonObject.put("commDesc", "schoolVideoList");
            jsonObject.put("timeStamp", "");
            jsonObject.put("encodeStr", PreferencesUtils.getSharePreStr(context, "TOKEN"));

            JSONObject content = new JSONObject();
            content.put("schoolid", schoolId);
            content.put("username", PreferencesUtils.getSharePreStr(context, "USER_CODE"));
            jsonObject.put("data", content);
            jsonObject.put("token", PreferencesUtils.getSharePreStr(context, "TOKEN"));
            jsonObject.put("basetoken", Tools.getBasetoken());

            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("data", jsonObject.toString()));
            NetParamHelp.commonAdd(paramlist);
            getResListForData(url, paramlist, httpinterface);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 按名称搜索学校
     */
    public void searchSchool(final HttpGetNetData.HttpGetInterFace httpinterface, String schoolName, int page) {
        // Search envelope with no timeStamp key. schoolname is sent as given, with a fixed
        // pagecount of 1000 like getSchoolList.
        try {
            String url = Constants.SERVICE_URL;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("command", "schoolSearch");
            jsonObject.put("commDesc", "schoolSearch");
            jsonObject.put("encodeStr", PreferencesUtils.getSharePreStr(context, "TOKEN"));
            jsonObject.put("token", PreferencesUtils.getSharePreStr(context, "TOKEN"));
            jsonObject.put("basetoken", Tools.getBasetoken());

            JSONObject content = new JSONObject();
            content.put("username", PreferencesUtils.getSharePreStr(context, "USER_CODE"));
            content.put("schoolname", schoolName);
            content.put("page", page);
            content.put("pagecount", 1000);
            jsonObject.put("data", content);

            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("data", jsonObject.toString()));
            NetParamHelp.commonAdd(paramlist);
            getResListForData(url, paramlist, httpinterface);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取活动详情
     */
    public void getActivityInfo(String activityId, String readJid, String token, final HttpGetNetData.HttpGetInterFace mHttpGetInterFace) {
        // Posts the activity id under activityBaseinfo.activity_id together with readjid and the
        // caller's token.
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("activityBaseinfo.activity_id", activityId));
            paramlist.add(new BasicNameValuePair("readjid", readJid));
            paramlist.add(new BasicNameValuePair("token", token));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist)
                    .execute(Constants.BUSINESS_URL + "activity/client/activity/activityDetail.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取活动列表
     */
    public void loadActivityList(String limit, String start, String readJid, String token, final HttpGetNetData.HttpGetInterFace mHttpGetInterFace) {
        // limit and start are strings passed through unchanged for paging.
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("limit", limit));
            paramlist.add(new BasicNameValuePair("readjid", readJid));
            paramlist.add(new BasicNameValuePair("token", token));
            paramlist.add(new BasicNameValuePair("start", start));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist)
                    .execute(Constants.BUSINESS_URL + "/activity/client/activity/activityList.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取活动回复列表
     */
    public void loadEventReplyList(String activityId, String type, String limit, String start, String readJid, String token, final HttpGetNetData.HttpGetInterFace mHttpGetInterFace) {
        // Paged reply list for one activity; type is the caller's string, sent unchanged.
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("activity_id", activityId));
            paramlist.add(new BasicNameValuePair("type", type));
            paramlist.add(new BasicNameValuePair("limit", limit));
            paramlist.add(new BasicNameValuePair("readjid", readJid));
            paramlist.add(new BasicNameValuePair("token", token));
            paramlist.add(new BasicNameValuePair("start", start));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist)
                    .execute(Constants.BUSINESS_URL + "activity/client/reply/replyList.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取回复的评论列表
     */
    public void loadReplyDiscuss(String startId, String limit, String replyId, String readJid, String token, final HttpGetNetData.HttpGetInterFace mHttpGetInterFace) {
        // Paged comments under one reply, keyed by reply_id, starting from startid.
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("reply_id", replyId));
            paramlist.add(new BasicNameValuePair("limit", limit));
            paramlist.add(new BasicNameValuePair("readjid", readJid));
            paramlist.add(new BasicNameValuePair("token", token));
            paramlist.add(new BasicNameValuePair("startid", startId));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist)
                    .execute(Constants.BUSINESS_URL + "activity/client/reply/commentList.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取圈子列表
     */
    public void loadCircleList(String newStr, String startId, String num, String type, String createUser, String usercode, String token, final HttpGetNetData.HttpGetInterFace mHttpGetInterFace) {
        // Paged circle list. newstr, startid and num are sent as given.
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("newstr", newStr));
            paramlist.add(new BasicNameValuePair("startid", startId));
            paramlist.add(new BasicNameValuePair("token", token));
            paramlist.add(new BasicNameValuePair("num", num));
            paramlist.add(new BasicNameValuePair("type", type));
            paramlist.add(new BasicNameValuePair("usercode", usercode));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            // circle.create_user_account is added only when createUser is neither null nor empty,
            // so an empty value lists circles without that filter.
            if (!(createUser == null || "".equals(createUser)))
                paramlist.add(new BasicNameValuePair("circle.create_user_account", createUser));
            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist).execute(Constants.BUSINESS_URL + "circleList.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取圈子评论列表
     */
    public void loadCircleDiscussList(String newStr, String startId, String num, String circleId, String usercode, String token, final HttpGetNetData.HttpGetInterFace mHttpGetInterFace) {
        // Paged replies for one circle, sent under circleReply.circle_id.
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("newstr", newStr));
            paramlist.add(new BasicNameValuePair("startid", startId));
            paramlist.add(new BasicNameValuePair("num", num));
            paramlist.add(new BasicNameValuePair("circleReply.circle_id", circleId));
            paramlist.add(new BasicNameValuePair("usercode", usercode));
            paramlist.add(new BasicNameValuePair("token", token));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist).execute(Constants.BUSINESS_URL + "circleReplayList.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取优秀作业列表
     */
    public void getGoodHomeworkList(String usercode, String token, int pageIndex, int pageSize, String sendTime, String subject, String sendTo, int type, final HttpGetNetData.HttpGetInterFace mHttpGetInterFace) {
        // The int paging and type values become decimal text. The catch at the end of this method
        // discards any exception without printing it.
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("user.usercode", usercode));
            paramlist.add(new BasicNameValuePair("token", token));
            paramlist.add(new BasicNameValuePair("pageIndex", pageIndex + ""));
            paramlist.add(new BasicNameValuePair("pageSize", pageSize + ""));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            paramlist.add(new BasicNameValuePair("homework.sendtime", sendTime));
            paramlist.add(new BasicNameValuePair("homework.subject", subject));
            paramlist.add(new BasicNameValuePair("homework.sendto", sendTo));
            paramlist.add(new BasicNameValuePair("homework.type", type + ""));
            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist).execute(Constants.BUSINESS_URL + "show_goodhomeworklist.action");
        } catch (Exception e) {
        }
    }

    /**
     * 获取我的作业列表
     */
    public void getHomeworkList(String usercode, String token, int pageIndex, int pageSize, String sendTime, String subject, String sendTo, int type, final HttpGetNetData.HttpGetInterFace mHttpGetInterFace) {
        // Same fields as getGoodHomeworkList but posted to show_myhomeworklist.action, and here
        // exceptions are printed.
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("user.usercode", usercode));
            paramlist.add(new BasicNameValuePair("token", token));
            paramlist.add(new BasicNameValuePair("pageIndex", pageIndex + ""));
            paramlist.add(new BasicNameValuePair("pageSize", pageSize + ""));
            paramlist.add(new BasicNameValuePair("homework.sendtime", sendTime));
            paramlist.add(new BasicNameValuePair("homework.subject", subject));
            paramlist.add(new BasicNameValuePair("homework.sendto", sendTo));
            paramlist.add(new BasicNameValuePair("homework.type", type + ""));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist).execute(Constants.BUSINESS_URL + "show_myhomeworklist.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取作业成员
     */
    public void getHomeworkMember(String usercode, String token, String homeworkId, final HttpGetNetData.HttpGetInterFace mHttpGetInterFace) {
        // Posts the homework id with user code and token. As in getGoodHomeworkList, a thrown
        // exception is discarded without a trace.
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("user.usercode", usercode));
            paramlist.add(new BasicNameValuePair("token", token));
            paramlist.add(new BasicNameValuePair("homework.id", homeworkId));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist).execute(Constants.BUSINESS_URL + "get_homeworkMember.action");
        } catch (Exception e) {
        }
    }

    /**
     * 获取作业模板
     */
    public void getHomeworkTemplate(String usercode, String token, int hwType, final HttpGetNetData.HttpGetInterFace mHttpGetInterFace) {
        // hwType is sent as decimal text under hwtype.
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("user.usercode", usercode));
            paramlist.add(new BasicNameValuePair("token", token));
            paramlist.add(new BasicNameValuePair("hwtype", hwType + ""));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist).execute(Constants.BUSINESS_URL + "get_homewordtemplate.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取作业设置
     */
    public void getSetHomeworkList(String usercode, String token, String homeworkId, int type, final HttpGetNetData.HttpGetInterFace mHttpGetInterFace) {
        // Sends the homework id and type. Exceptions are discarded silently in this method too.
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("user.usercode", usercode));
            paramlist.add(new BasicNameValuePair("token", token));
            paramlist.add(new BasicNameValuePair("homework.id", homeworkId));
            paramlist.add(new BasicNameValuePair("homework.type", type + ""));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist).execute(Constants.BUSINESS_URL + "show_sethomework.action");
        } catch (Exception e) {
        }
    }

    /**
     * 发送作业
     */
    public void sendHomework(String usercode, String token, String imgPath, String path, String duration, String content, String sendTo, int toType, String subject, int type, final HttpGetNetData.HttpGetInterFace mHttpGetInterFace) {
        // duration is a string here and sent unchanged; toType and type become decimal text.
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("user.usercode", usercode));
            paramlist.add(new BasicNameValuePair("token", token));
            paramlist.add(new BasicNameValuePair("homework.imgpath", imgPath));
            paramlist.add(new BasicNameValuePair("homework.path", path));
            paramlist.add(new BasicNameValuePair("homework.duration", duration));
            paramlist.add(new BasicNameValuePair("homework.content", content));
            paramlist.add(new BasicNameValuePair("homework.sendto", sendTo));
            paramlist.add(new BasicNameValuePair("homework.subject", subject));
            paramlist.add(new BasicNameValuePair("homework.totype", toType + ""));
            paramlist.add(new BasicNameValuePair("homework.type", type + ""));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist).execute(Constants.BUSINESS_URL + "send_myhomework.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置作业类型
     */
    public void setHomeworkType(List<NameValuePair> paramlist, final HttpGetNetData.HttpGetInterFace mHttpGetInterFace) {
        // The caller supplies the whole form list, including tokens; this method only names the
        // endpoint.
        try {
            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist).execute(Constants.BUSINESS_URL + "set_homeworktype.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取我的签名
     */
    public void getMySign(String usercode, String token, int toType, String groupJid, final HttpGetNetData.HttpGetInterFace mHttpGetInterFace) {
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("user.usercode", usercode));
            paramlist.add(new BasicNameValuePair("token", token));
            paramlist.add(new BasicNameValuePair("totype", toType + ""));
            // Concatenating with "" turns a null groupJid into the text "null" instead of
            // throwing.
            paramlist.add(new BasicNameValuePair("groupJID", "" + groupJid));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist).execute(Constants.BUSINESS_URL + "get_mysignature.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取发送群组
     */
    public void getSendGroup(String usercode, String token, int toType, final HttpGetNetData.HttpGetInterFace mHttpGetInterFace) {
        // toType is sent as decimal text under totype.
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("user.usercode", usercode));
            paramlist.add(new BasicNameValuePair("token", token));
            paramlist.add(new BasicNameValuePair("totype", toType + ""));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist).execute(Constants.BUSINESS_URL + "get_public_roster_group.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取新闻分类
     */
    public void getNewsCategory(String usercode, String token, String schoolCode, String data, final HttpGetNetData.HttpGetInterFace mHttpGetInterFace) {
        // The fixed fields are added first; NewsUtil.addData2ValuePair then receives the list and
        // the caller's data string before the list is posted.
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("usercode", usercode));
            paramlist.add(new BasicNameValuePair("token", token));
            paramlist.add(new BasicNameValuePair("schoolcode", schoolCode));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            NewsUtil.addData2ValuePair(paramlist, data);
            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist).execute(Constants.BUSINESS_URL + "get_newsCategory.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取通知
     */
    public void getNotice(String usercode, String token, String noticeType, String sendUserCode, String sendTime, int pageIndex, int pageNum, String data, final HttpGetNetData.HttpGetInterFace mHttpGetInterFace) {
        // Paged notice query with paging sent as pageIndex and pageNum; the extra data string is
        // merged in by NewsUtil before sending.
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("usercode", usercode));
            paramlist.add(new BasicNameValuePair("token", token));
            paramlist.add(new BasicNameValuePair("noticetype", noticeType));
            paramlist.add(new BasicNameValuePair("sendusercode", sendUserCode));
            paramlist.add(new BasicNameValuePair("sendtime", sendTime));
            paramlist.add(new BasicNameValuePair("pageIndex", pageIndex + ""));
            paramlist.add(new BasicNameValuePair("pageNum", pageNum + ""));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            NewsUtil.addData2ValuePair(paramlist, data);
            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist).execute(Constants.BUSINESS_URL + "get_notice.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取未读通知
     */
    public void getNoticeNoread(String usercode, String token, String noticeType, String sendUserCode, String sendTime, int pageIndex, int pageNum, String data, final HttpGetNetData.HttpGetInterFace mHttpGetInterFace) {
        // Same fields and merge step as getNotice, posted to get_notice_noread.action.
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("usercode", usercode));
            paramlist.add(new BasicNameValuePair("token", token));
            paramlist.add(new BasicNameValuePair("noticetype", noticeType));
            paramlist.add(new BasicNameValuePair("sendusercode", sendUserCode));
            paramlist.add(new BasicNameValuePair("sendtime", sendTime));
            paramlist.add(new BasicNameValuePair("pageIndex", pageIndex + ""));
            paramlist.add(new BasicNameValuePair("pageNum", pageNum + ""));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            NewsUtil.addData2ValuePair(paramlist, data);
            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist).execute(Constants.BUSINESS_URL + "get_notice_noread.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取已发送通知
     */
    public void getNoticeSend(String usercode, String token, String noticeType, String sendUserCode, String sendTime, int pageIndex, int pageNum, String data, final HttpGetNetData.HttpGetInterFace mHttpGetInterFace) {
        // Same fields and merge step as getNotice, posted to get_noticeSend.action.
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("usercode", usercode));
            paramlist.add(new BasicNameValuePair("token", token));
            paramlist.add(new BasicNameValuePair("noticetype", noticeType));
            paramlist.add(new BasicNameValuePair("sendusercode", sendUserCode));
            paramlist.add(new BasicNameValuePair("sendtime", sendTime));
            paramlist.add(new BasicNameValuePair("pageIndex", pageIndex + ""));
            paramlist.add(new BasicNameValuePair("pageNum", pageNum + ""));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            NewsUtil.addData2ValuePair(paramlist, data);
            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist).execute(Constants.BUSINESS_URL + "get_noticeSend.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取通知发送人
     */
    public void getNoticeSendUser(String usercode, String token, int searchType, String data, final HttpGetNetData.HttpGetInterFace mHttpGetInterFace) {
        // searchType is sent as decimal text, and the data string is merged in as in the other
        // notice calls.
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("usercode", usercode));
            paramlist.add(new BasicNameValuePair("token", token));
            paramlist.add(new BasicNameValuePair("searchtype", searchType + ""));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            NewsUtil.addData2ValuePair(paramlist, data);
            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist).execute(Constants.BUSINESS_URL + "get_notice_senduser.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取通知确认人
     */
    public void getNoticeSureUser(String messageId, String token, final HttpGetNetData.HttpGetInterFace mHttpGetInterFace) {
        // Posts only the message id and tokens; no NewsUtil data is merged here.
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("messageid", messageId));
            paramlist.add(new BasicNameValuePair("token", token));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist).execute(Constants.BUSINESS_URL + "get_noticeSureUser.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取通知类型
     */
    public void getNoticeType(String token, String data, final HttpGetNetData.HttpGetInterFace mHttpGetInterFace) {
        // Posts the token and basetoken, then merges the caller's data string through NewsUtil.
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("token", token));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            NewsUtil.addData2ValuePair(paramlist, data);
            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist).execute(Constants.BUSINESS_URL + "get_notice_type.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取家长身份
     */
    public void getParentID(String token, final HttpGetNetData.HttpGetInterFace mHttpGetInterFace) {
        // Posts only token and basetoken; the server identifies the user from the token.
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("token", token));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist).execute(Constants.BUSINESS_URL + "getparentidentity.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取用户积分
     */
    public void getPoint(String usercode, String token, final HttpGetNetData.HttpGetInterFace mHttpGetInterFace) {
        // Posts the user code under user.usercode with the caller's token.
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("user.usercode", usercode));
            paramlist.add(new BasicNameValuePair("token", token));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist).execute(Constants.BUSINESS_URL + "get_userpoint.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取积分列表
     */
    public void getPointList(String usercode, String token, int pageIndex, int pageSize, final HttpGetNetData.HttpGetInterFace mHttpGetInterFace) {
        // Paged points list; pageIndex and pageSize become decimal text.
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("user.usercode", usercode));
            paramlist.add(new BasicNameValuePair("token", token));
            paramlist.add(new BasicNameValuePair("pageIndex", pageIndex + ""));
            paramlist.add(new BasicNameValuePair("pageSize", pageSize + ""));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist).execute(Constants.BUSINESS_URL + "get_pointslist.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取今日任务
     */
    public void getTodayTask(String usercode, String token, String type, final HttpGetNetData.HttpGetInterFace mHttpGetInterFace) {
        // type is a string sent unchanged, with usercode and token.
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("usercode", usercode));
            paramlist.add(new BasicNameValuePair("token", token));
            paramlist.add(new BasicNameValuePair("type", type));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist).execute(Constants.BUSINESS_URL + "getTodayTaskInfo.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 按手机号查询用户
     */
    public void getUserByPhone(String usercode, String token, String phone, String extendId, String vcode, final HttpGetNetData.HttpGetInterFace mHttpGetInterFace) {
        // Looks up a user by phone, sending extendId under user.extendid and the verification code
        // as vcode.
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("token", token));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            paramlist.add(new BasicNameValuePair("user.usercode", usercode));
            paramlist.add(new BasicNameValuePair("user.phone", phone));
            paramlist.add(new BasicNameValuePair("user.extendid", extendId));
            // vcode is sent unchanged, so it should be the code obtained through
            // getVerificationCode.
            paramlist.add(new BasicNameValuePair("vcode", vcode));
            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist).execute(Constants.BUSINESS_URL + "searchuserbyphone.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取验证码
     */
    public void getVerificationCode(String token, String phone, String extendId, final HttpGetNetData.HttpGetInterFace mHttpGetInterFace) {
        // Requests a verification code for the phone and extendId; the reply comes back through
        // mHttpGetInterFace like every other form post here.
        try {
            List<NameValuePair> paramlist = new ArrayList<NameValuePair>(1);
            paramlist.add(new BasicNameValuePair("token", token));
            paramlist.add(new BasicNameValuePair("basetoken",Tools.getBasetoken()));
            paramlist.add(new BasicNameValuePair("user.phone", phone));
            paramlist.add(new BasicNameValuePair("user.extendid", extendId));
            new HttpPostNetData(mHttpGetInterFace, context, false, paramlist).execute(Constants.BUSINESS_URL + "getVerificationCode.action");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
