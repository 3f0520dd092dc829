/*
 * Builds and parses the agent requests: unit list, unit search, organisation switch and
 * switch-back. Every request goes through doPost to OKGoUtil with the AgentView given at
 * construction. The parse methods take a response string and report parseSuccess or parseError to
 * that same view. A successful switch or switch-back also stores new server URLs through
 * saveServerUrls. Requests use the username read when the object is built.
 */
package com.campus.agent;

import android.content.Context;
import android.text.TextUtils;

import com.campus.conmon.Constants;
import com.campus.conmon.SchoolData;
import com.campus.conmon.Utils;
import com.campus.http.okgo.OKGoUtil;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AgentUtil {

    /**
     * Read once in the constructor, so a later change to the stored username needs a new instance.
     */
    private String username = "";
    private Context context;
    private AgentView callback;

    public AgentUtil(Context context, AgentView callback) {
        this.context = context;
        username = PreferencesUtils.getSharePreStr(context, "account_username");
        this.callback = callback;
    }
    /**
     解析切换后的配置，如果配置有问题，返回-1
     @param result 网络请求返回值
     @return 解析配置的结果， -1解析失败，0成功
     */
    private int saveServerUrls(JSONObject result) {

        // Stays -1 unless every step below succeeds.
        int res=-1;
        try {
            JSONObject list = result.getJSONObject("list");
            String message = list.getString("message");
            String userCenter = list.getString("usercenter");
            // Both message and usercenter must be non-empty, otherwise nothing is stored; for
            // example, list {"message":"","usercenter":"u"} returns -1.
            if (!TextUtils.isEmpty(message) && !TextUtils.isEmpty(userCenter)) {
                // RMS is read with getString before anything is changed, so a missing RMS key
                // throws and leaves the old URLs in place.
                String rms = list.getString("RMS");
                String question = PreferencesUtils.isNull(list, "question");
                // The new URLs go to Constants.resetUrl and are also stored in preferences.
                Constants.resetUrl(message, userCenter, rms);
                PreferencesUtils.putSharePre(context, "messageUrl", message);
                PreferencesUtils.putSharePre(context, "userUrl", userCenter);
                PreferencesUtils.putSharePre(context, "rmsUrl", rms);
                PreferencesUtils.putSharePre(context,
                        "questionUrl", question);
                res=0;
            }

        }catch (Exception e){

        }
        return res;
    }

    /**
     *
     * 身份切换
     * @param orgId 切换的组织id，也就是学校id
     * @param imgData 切换的人脸图片的地址
     */
    public void changeAgentUserOrg(String orgId, String imgData) {
        Map<String, String> param = new HashMap<String, String>();
        // If building or encrypting the JSON throws, keywords stays empty and the request is still
        // sent.
        String keywords = "";
        try {
            JSONObject json = new JSONObject();
            json.put("user.usercode", username);
            json.put("user.orgid", orgId);
            json.put("user.headphoto", imgData);
            // The three fields travel as one encrypted string in user.keywords, built with mode 3.
            keywords = Tool.julongDefaultEncrypt(json.toString(), "ENCRYPT_KEY_PLACEHOLDER", 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        param.put("user.keywords", keywords);
        doPost(Constants.BUSINESS_URL + "/changeAgentUserOrg.action", param);
    }
    /**
     *身份回退
     **/
    public void checkAgentUserBack(){
        Map<String, String> param = new HashMap<String, String>();
        String keywords = "";
        try {
            JSONObject json = new JSONObject();
            json.put("user.usercode", username);
            // Same encoding as the switch, carrying only the username.
            keywords = Tool.julongDefaultEncrypt(json.toString(), "ENCRYPT_KEY_PLACEHOLDER", 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        param.put("user.keywords", keywords);
        doPost(Constants.BUSINESS_URL + "/checkAgentUserBack.action", param);
    }

    public void doPost(String url, Map<String, String> param) {
        // Responses go to the AgentView passed to the constructor, so a caller picks the receiver
        // by how it builds this object.
        new OKGoUtil().post(url, param, context, callback);
    }

    /**
     * 获取区域数据，usercode不为空时一并提交
     *
     * @param orgId orgId
     */
    public void getUnitList(String orgId, String usercode) {
        Map<String, String> param = new HashMap<>();
        param.put("user.orgid", orgId);
        // A null or empty usercode is left out, so only orgid is sent.
        if (usercode != null && usercode.length() > 0) {
            param.put("user.usercode", usercode);
        }
        doPost(Constants.BUSINESS_URL + "togetCheckSchoolList.action",
                param);
    }

    public void parseChangeAgentUserOrg(String content) {
        try {
            JSONObject result = new JSONObject(content);
            // Any ret other than "true" goes to parseError with the server's msg; a missing ret or
            // bad JSON throws and ends in parseError(null).
            if ("true".equals(result.getString("ret"))) {
                // Success is reported even when saving the config fails, in which case the caller
                // receives -1.
                int res = saveServerUrls(result);
                if (callback != null) {
                    callback.parseSuccess(res);
                }
            } else {
                if (callback != null) {
                    String msg = PreferencesUtils.isNull(result, "msg");
                    if (callback != null) {
                        callback.parseError(msg);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.parseError(null);
            }
        }
    }


    /**
     * Handles the switch-back response the same way parseChangeAgentUserOrg handles a switch.
     */
    public void parseCheckAgentUserback(String content) {
        try {
            JSONObject result = new JSONObject(content);
            if ("true".equals(result.getString("ret"))) {
                int res = saveServerUrls(result);
                if (callback != null) {
                    callback.parseSuccess(res);
                }
            } else {
                if (callback != null) {
                    String msg = PreferencesUtils.isNull(result, "msg");
                    callback.parseError(msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.parseError(null);
            }
        }
    }


    /**
     * Maps each entry's name, code, type and eduname into a SchoolData in server order, without
     * the reordering parseUnitList does.
     */
    public void parseSearchUnits(String result) {
        try {
            JSONObject json = new JSONObject(result);
            if ("true".equals(json.getString("ret"))) {
                ArrayList<SchoolData> data = new ArrayList<>();
                JSONArray list = json.getJSONArray("list");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject o = list.getJSONObject(i);
                    SchoolData sd = new SchoolData();
                    sd.setName(PreferencesUtils.isNull(o, "name"));
                    sd.setSchoolid(PreferencesUtils.isNull(o, "code"));
                    sd.setmType(PreferencesUtils.isNull(o, "type"));
                    sd.setmAreaName(PreferencesUtils.isNull(o, "eduname"));
                    data.add(sd);
                }
                if (callback != null) {
                    callback.parseSuccess(data);
                }
            } else {
                if (callback != null) {
                    String msg = PreferencesUtils.isNull(json, "msg");
                    callback.parseError(msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.parseError(null);
            }
        }
    }

    /**
     * 解析区域列表
     * @param result 网络请求返回值
     */
    public void parseUnitList(String result) {
        try {
            JSONObject json = new JSONObject(result);
            if ("true".equals(json.getString("ret"))) {
                ArrayList<SchoolData> data = new ArrayList<>();
                JSONArray list = json.getJSONArray("list");
                if (list != null) {
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject o = list.getJSONObject(i);
                        SchoolData sd = new SchoolData();
                        sd.setName(Utils.isNull(o, "name"));
                        sd.setSchoolid(Utils.isNull(o, "code"));
                        sd.setmType(Utils.isNull(o, "type"));
                        data.add(sd);
                    }
                    // Reorders so type "3" entries come first. Every other entry follows with its
                    // type rewritten to "1", and each group keeps server order. For example,
                    // A,B,C,D typed 1,3,2,3 become B,D,A,C, with A and C typed "1".
                    if (data.size() > 0) {
                        ArrayList<SchoolData> schoolDatas = new ArrayList<>();
                        ArrayList<SchoolData> areaData = new ArrayList<>();
                        for (int i = 0; i < data.size(); i++) {
                            SchoolData sd = data.get(i);
                            if ("3".equals(sd.getmType())) {
                                areaData.add(sd);
                            } else {
                                sd.setmType("1");
                                schoolDatas.add(sd);
                            }
                        }
                        // The same list object is refilled, so the list passed to parseSuccess
                        // holds the ordered result.
                        data.clear();
                        data.addAll(areaData);
                        data.addAll(schoolDatas);
                        areaData.clear();
                        schoolDatas.clear();
                    }
                    // An empty list is still delivered as success, so the caller receives an empty
                    // list rather than an error.
                    if (callback != null) {
                        callback.parseSuccess(data);
                    }
                } else {
                    if(callback!=null){
                        callback.onFailure(json.getString("msg"));
                    }
                }
            } else {
                if (callback != null) {
                    String msg = PreferencesUtils.isNull(json, "msg");
                    callback.parseError(msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.parseError(null);
            }
        }
    }

    /**
     * @param keywords 搜索的关键字
     */
    public void searchUnit(String keywords) {
        Map<String, String> param = new HashMap<String, String>();
        // The search is scoped to the org id stored under ORGID, the same key the activity uses
        // for its root level.
        param.put("user.orgid", com.campus.conmon.PreferencesUtils.getSharePreStr(context, "ORGID"));
        param.put("user.usercode", username);
        param.put("searchname", keywords);
        doPost(Constants.BUSINESS_URL + "togetSearchSchoolList.action",
                param);
    }


}
