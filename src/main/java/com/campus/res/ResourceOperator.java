/*
 * Sends the resource service's POST requests for the classification list, the resource list and
 * the subject list. Each call builds a JSON parameter object with buildParams, stores its text
 * under "data" in the inherited map and posts to the shared servlet address. A CommonParse
 * subclass then checks that the reply's "result" is "0", turns the named JSON array into beans
 * with Gson and passes them to the event's onSuccess. Otherwise it passes the reply's "msg" to
 * onFailure, or null after an exception. The two paged calls fill a list owned by the caller.
 */
package com.campus.res;

import android.content.Context;
import android.text.TextUtils;

import com.campus.conmon.Constants;
import com.campus.http.okgo.CommonParse;
import com.campus.http.okgo.HttpOperator;
import com.campus.http.okgo.OKGoEvent;
import com.campus.http.okgo.OKGoUtil;
import com.campus.res.bean.ClassifyBean;
import com.campus.res.bean.ResourceBean;
import com.campus.res.bean.SubjectBean;
import com.google.gson.reflect.TypeToken;
import com.mx.garrano.utils.PreferencesUtils;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

public class ResourceOperator extends HttpOperator {

    /**
     * The value of the reply's "result" field that marks success; any other value goes to
     * onFailure.
     */
    public final static String RES_SUCCESS_FLAG = "0";
    /**
     * Values passed as the serviceCode parameter.
     */
    public final static String RES_CLASSIFY = "resClassify_public";
    public final static String RES_SUBJECT = "zhuantiList";
    public final static String RES_OBTAIN = "resObtain";
    public final static String RES_SEARCH = "resSearch";


    public ResourceOperator(Context context, OKGoEvent event) {
        super(context, event);
    }


    /**
     * Empty subId and schoolId are left out. A page of 0 or less sends no paging keys, while any
     * positive page adds page and a fixed pageCount of 10. Token, user code and user name are read
     * from preferences on every call.
     */
    private JSONObject buildParams(String serviceCode, String classifyId, String subId, String schoolId, int page) {

        JSONObject data = new JSONObject();

        try {

            data.put("serviceCode", serviceCode);
            data.put("classifyId", classifyId);

            if(!TextUtils.isEmpty(subId))
            data.put("subId", subId);

            if(!TextUtils.isEmpty(schoolId))
            data.put("schoolId", schoolId);

            // Only the subject-list request sends orderBy "4".
            if (serviceCode.equals(RES_SUBJECT)) {
                data.put("orderBy", "4");
            }
            data.put("token", PreferencesUtils.getSharePreStr(context, "TOKEN"));

            if (page > 0) {
                data.put("page", page);
                data.put("pageCount", 10);
            }

            data.put("userCode", PreferencesUtils.getSharePreStr(context, "USER_CODE"));

            // The user name is URL-encoded twice with UTF-8, so a space first becomes "+" and then
            // "%2B".
            data.put("userName", URLEncoder.encode(URLEncoder.encode(PreferencesUtils.getSharePreStr(context, "USERNAME"),"UTF-8"),"UTF-8"));

        } catch (Exception e) {
            // An exception stops the filling, so the object is returned with only the keys put
            // before the failure.
            e.printStackTrace();
        }

        return data;
    }


    public void getResourceClassifyList(String schoolId, String pId) {

        // Page 0 means the classification request carries no paging keys.
        JSONObject data = buildParams(RES_CLASSIFY, schoolId, pId, "", 0);

        // Replaces the "data" entry of the inherited map, so each call sends its own parameters
        // under that key.
        map.put("data", data.toString());

        new OKGoUtil().post(Constants.RES_HOST + "iphoneInterface/iphoneServlet.do", map, context, new CommonParse(event, null) {
            @Override
            protected void parse(String result) {

                try {

                    JSONObject data = new JSONObject(result);

                    if (RES_SUCCESS_FLAG.equals(PreferencesUtils.isNull(data, "result"))) {

                        Type listType = new TypeToken<List<ClassifyBean>>() {
                        }.getType();
                        // The array under "classifys" becomes the bean list; if that key is
                        // missing, getString throws and the call ends in onFailure(null).
                        List<ClassifyBean> beans = gson.fromJson(data.getString("classifys"), listType);

                        // onSuccess receives a new list here, unlike the paged calls below.
                        if (event != null)
                            event.onSuccess(beans);

                    } else {

                        if (event != null)
                            event.onFailure(PreferencesUtils.isNull(data, "msg"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    if (event != null)
                        event.onFailure(null);
                }
            }
        });
    }


    /**
     * The caller's resources list builds up page by page: page 1 clears it first, later pages
     * append to it, and onSuccess receives that same list.
     */
    public void getResourceList(final List<ResourceBean> resources,String serviceCode, String schoolId, String classifyId, String byType, final int page) {

        JSONObject data = buildParams(serviceCode, schoolId, classifyId, byType, page);
        map.put("data", data.toString());

        new OKGoUtil().post(Constants.RES_HOST + "iphoneInterface/iphoneServlet.do", map, context, new CommonParse(event, null) {
            @Override
            protected void parse(String result) {

                try {

                    JSONObject data = new JSONObject(result);

                    if (RES_SUCCESS_FLAG.equals(PreferencesUtils.isNull(data, "result"))) {

                        // Without this clear, a refresh from page 1 would repeat the rows already
                        // shown.
                        if (page == 1)
                            resources.clear();

                        Type listType = new TypeToken<List<ResourceBean>>() {
                        }.getType();
                        List<ResourceBean> beans = gson.fromJson(data.getString("resources"), listType);
                        // Items are appended in reply order. If the array is JSON null, Gson
                        // returns null and addAll throws, which ends in onFailure(null).
                        resources.addAll(beans);

                        if (event != null)
                            event.onSuccess(resources);

                    } else {

                        if (event != null)
                            event.onFailure(PreferencesUtils.isNull(data, "msg"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    if (event != null)
                        event.onFailure(null);
                }
            }
        });
    }


    /**
     * Works like getResourceList for subjects: it reads the "Zhuanti" array, and buildParams
     * always adds orderBy "4" for this service code.
     */
    public void getResourceSubjectList(final List<SubjectBean> subjects,String classifyId, final int page) {

        JSONObject data = buildParams(RES_SUBJECT, classifyId, "", "", page);

        map.put("data", data.toString());

        new OKGoUtil().post(Constants.RES_HOST + "iphoneInterface/iphoneServlet.do", map, context, new CommonParse(event, null) {
            @Override
            protected void parse(String result) {

                try {

                    JSONObject data = new JSONObject(result);

                    if (RES_SUCCESS_FLAG.equals(PreferencesUtils.isNull(data, "result"))) {

                        // Page 1 resets the caller's list; other pages append to it.
                        if (page == 1)
                            subjects.clear();

                        Type listType = new TypeToken<List<SubjectBean>>() {
                        }.getType();

                        List<SubjectBean> beans = gson.fromJson(data.getString("Zhuanti"), listType);
                        subjects.addAll(beans);

                        if (event != null)
                            event.onSuccess(subjects);

                    } else {

                        if (event != null)
                            event.onFailure(PreferencesUtils.isNull(data, "msg"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    if (event != null)
                        event.onFailure(null);
                }
            }
        });
    }
}
