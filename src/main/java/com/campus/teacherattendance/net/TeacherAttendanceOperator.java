/*
 * Wraps the teacher leave-request server actions. Each public method writes its arguments into one
 * shared params map, which the constructor seeds with the stored usercode, and posts that map to a
 * BUSINESS_URL action. The parsed result goes to the single OKGoEvent callback. Because the map
 * lives on the instance, a key put by one call is still sent by later calls unless it is
 * overwritten or removed by putOrRemove. Saving a leave request is a chain: saveLeaveArticlePic
 * uploads the images, saveLeaveArticle uploads a local file, and submitLeaveArticle posts the
 * form, each step started from the previous upload's onNext.
 */
package com.campus.teacherattendance.net;

import android.content.Context;
import android.text.TextUtils;

import com.campus.conmon.Constants;
import com.campus.http.okgo.CommonParse;
import com.campus.http.okgo.JsonUtils;
import com.campus.http.okgo.OKGoEvent;
import com.campus.http.okgo.OKGoUtil;
import com.campus.teacherattendance.bean.ApproveNum;
import com.campus.teacherattendance.bean.LeaveArticle;
import com.campus.teacherattendance.bean.LeaveType;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Utils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 老师的出勤相关操作
 *
 */
public class TeacherAttendanceOperator {
	/**
	 * Request fields shared by every method of this instance; entries persist between calls.
	 */
	private Map<String, String> params;
	/**
	 * May be null; every parse and onSuccess path checks it before calling back.
	 */
	private OKGoEvent call;
    private Context context;
    private Gson gson;

	/**
	 * usercode is read from preferences once here, so a later change of the stored account is not
	 * picked up by this instance.
	 */
	public TeacherAttendanceOperator(Context c, OKGoEvent oKGoEvent) {
		this.params = new HashMap<String, String>();
        this.gson= JsonUtils.getGson();
		this.call = oKGoEvent;
        this.context = c;
		this.params.put("usercode",
                PreferencesUtils.getSharePreStr(this.context, "account_username"));
	}

    /**
     * Puts the key when a value is given; an empty one removes what an earlier call put, so the
     * shared params never send a stale value.
     */
    private void putOrRemove(String key, String value) {
        // TextUtils.isEmpty is true for both null and "", so either one removes the key.
        if (!TextUtils.isEmpty(value)) {
            params.put(key, value);
        } else {
            params.remove(key);
        }
    }

    /**
     * 审核人获取请假审批列表
     */
    public void getAskLeaveApproveListTeacher(String searchName,int pageIndex) {
        // An empty name removes any searchname put by an earlier call.
        putOrRemove("searchname", searchName);
        // pageIndex is sent as decimal text and the page size is fixed at 10, so page 3 asks for
        // rows 21 to 30.
        params.put("pageindex", pageIndex + "");
        params.put("pagesize", "10");
        new OKGoUtil().post(Constants.BUSINESS_URL + "getAskLeaveApproveListTeacher.action", params, context, new CommonParse(call) {
            protected void parse(String str) {
                // The anonymous TypeToken subclass keeps the generic List<LeaveArticle> type for
                // Gson, which a plain class literal would lose to erasure.
                Type type = new TypeToken<List<LeaveArticle>>() {
                }.getType();
                List<LeaveArticle> leaveArticles = gson.fromJson(str, type);
                if (null != call)
                    call.onSuccess(leaveArticles);
            }
        });
    }


    /**
     * 根据请假时间长度，获取审核人
     */
    public void getAskLeaveApprovePerson(int daylength,double hourlength) {
        // hourlength is a double, so 1.5 is sent as "1.5" and 2 as "2.0".
        params.put("daylength", daylength+"");
        params.put("hourlength", hourlength+"");
        // parse hands the response text to the callback unchanged, without Gson.
        new OKGoUtil().post(Constants.BUSINESS_URL + "getAskLeaveApprovePerson.action", params, context, new CommonParse(call,"") {
            protected void parse(String str) {
                if (null != call)
                    call.onSuccess(str);
            }
        });
    }

    /**
     * 获取请假单内容
     */
    public void getAskLeaveInfoTeacher(String askleaveid){
        // askleaveid stays in the map and is sent again by later calls such as
        // recallAskLeaveTeacher unless they overwrite it.
        params.put("askleaveid", askleaveid);
        new OKGoUtil().post(Constants.BUSINESS_URL + "getAskLeaveInfoTeacher.action", params, context, new CommonParse(call) {
            protected void parse(String str) {
                Type type = new TypeToken<LeaveArticle>() {
                }.getType();
                LeaveArticle leaveArticle = gson.fromJson(str, type);
                if (null != call)
                    call.onSuccess(leaveArticle);
            }
        });
    }



    /**
     * 根据时间获取请假列表
     * @param time
     * @param pageIndex
     */
	public void getAskLeaveListTeacher(String time, int pageIndex) {
        // time must not be null; a value written as yyyy.MM.dd is sent as yyyy-MM-dd.
        if(time.contains(".")){
            time = time.replace(".","-");
        }
        params.put("searchdate", time);
        params.put("pageindex", pageIndex + "");
        params.put("pagesize", "10");
        new OKGoUtil().post(Constants.BUSINESS_URL + "getAskLeaveListTeacher.action", params, context, new CommonParse(call) {
            protected void parse(String str) {
                Type type = new TypeToken<List<LeaveArticle>>() {
                }.getType();
                List<LeaveArticle> leaveArticles = gson.fromJson(str, type);
                if (null != call)
                    call.onSuccess(leaveArticles);
            }
        });
    }


    /**
     * 获取请假类型列表
     */
    public void getAskLeaveTypeForTeacher() {
        // Sends only what is already in the map: usercode plus any keys left by earlier calls.
        new OKGoUtil().post(Constants.BUSINESS_URL + "getAskLeaveTypeForTeacher.action", params, context, new CommonParse(call) {
            protected void parse(String str) {

                Type type = new TypeToken<List<LeaveType>>() {
                }.getType();
                List<LeaveType> leaveArticles = gson.fromJson(str, type);
                if (null != call)
                    call.onSuccess(leaveArticles);
            }
        });
    }

    /**
     * 获取待审批消息数量
     */
    public void getNeedApproveNum() {
        new OKGoUtil().post(Constants.BUSINESS_URL + "getNeedApproveNum.action", params, context, new CommonParse(call) {
            protected void parse(String str) {

                // The body is read as a single ApproveNum object, not a list.
                Type type = new TypeToken<ApproveNum>() {
                }.getType();
                ApproveNum approveNum = gson.fromJson(str, type);
                if (null != call)
                    call.onSuccess(approveNum);
            }
        });
    }


    /**
     * 获取查看审批结果
     */
    public void getUpdateAskLeaveTeacher(String askleaveid,String processid) {
        params.put("askleaveid", askleaveid);
        params.put("processid", processid);
        new OKGoUtil().post(Constants.BUSINESS_URL + "getUpdateAskLeaveTeacher.action", params, context, new CommonParse(call) {
            protected void parse(String str) {
                try {
                    // The body must be a JSON object with an integer suretype; a missing or
                    // non-integer value throws JSONException and is reported through onFailure
                    // instead.
                    JSONObject j = new JSONObject(str);
                    if (null != call)
                        call.onSuccess(j.getInt("suretype"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (null != call)
                        call.onFailure("数据返回有误");
                }
            }
        });
    }

    /**
     * 教师撤回请假单
     */
    public void recallAskLeaveTeacher(String askleaveid) {
        params.put("askleaveid", askleaveid);
        new OKGoUtil().post(Constants.BUSINESS_URL + "recallAskLeaveTeacher.action", params, context, new CommonParse(call) {
            protected void parse(String str) {

                if (null != call)
                    call.onSuccess(str);
            }
        });
    }

    /**
     * A non-empty path that does not start with "http" is treated as a local file and uploaded
     * before submitting; an empty path or a URL is submitted as it is.
     */
    public void saveLeaveArticle(LeaveArticle lt) {
        if (!TextUtils.isEmpty(lt.getFilepath())&&!lt.getFilepath().startsWith("http")){
            new OKGoUtil().uploadAudio(
					StudyApplication.UPLOAD_FILE_STRING, lt.getFilepath(), new CommonParse(call) {
                        @Override
                        public void onNext(Object d) {
                            // The upload result replaces the local path, so the form carries the
                            // uploaded reference rather than the device path.
                            lt.setFilepath((String) d);
                            // 请假上传
                            submitLeaveArticle(lt);
                        }
                    });
        } else {
            // 请假上传
            submitLeaveArticle(lt);
        }
    }

    private void submitLeaveArticle(final LeaveArticle lt) {
        // studentcode is filled with the same account_username value as usercode.
        params.put("studentcode",
                PreferencesUtils.getSharePreStr(this.context, "account_username"));

        // Numbers are sent as text, and the start and end times go through Utils.formatDateSS. Any
        // value concatenated with "" that is a null reference becomes the text "null".
        params.put("askleave.daylength", lt.getDaylength() + "");
        params.put("askleave.hourlength", lt.getHourlength() + "");
        params.put("askleave.statusid", lt.getStatusid() + "");
        params.put("askleave.starttime", Utils.formatDateSS(lt.getStarttime()));
        params.put("askleave.endtime", Utils.formatDateSS(lt.getEndtime()));
        params.put("askleave.reason", lt.getReason());
        params.put("askleave.filepath", lt.getFilepath());
        params.put("askleave.datalength", lt.getDatalength());
        params.put("askleave.picurl", lt.getPicurl());
        params.put("custom", lt.getCustom()+"");
        params.put("auditorcodelist", lt.getAuditorcodelist()+"");
        // With a uuid the server updates that request; without one it creates a new request.
        // 有uuid表示，修改的情况
        putOrRemove("askleave.uuid", lt.getUuid());
        new OKGoUtil().post(Constants.BUSINESS_URL + "saveAskLeaveTeacher.action", params, context, new CommonParse(call) {
            protected void parse(String d) {
                if (null != call)
                    call.onSuccess(d);
            }

            // Replaces the default success handling. The body must be a JSON object with a boolean
            // ret. When ret is true, only the uuid reaches call.onSuccess through parse; when it
            // is false, the server's msg goes to onFailure.
            @Override
            public void onSuccess(Object obj) {
                try {
                    JSONObject j = new JSONObject((String) obj);
                    boolean rt = j.getBoolean("ret");
                    if (rt) {
                        // 操作成功
                        String uuid = PreferencesUtils.isNull(j,"uuid");
                        if (null != call)
                            parse(uuid);
                    } else {
                        // 操作失败
                        String msg = PreferencesUtils.isNull(j,"msg");
                        if (null != call)
                            call.onFailure(msg);
                    }
                } catch (Exception e) {
                    if (null != call)
                        call.onFailure(null);
                }
            }
        });
    }

    /**
     * 上传多张图片
     *
     * @param lt
     * @param picsPath
     */
    public void saveLeaveArticlePic(final LeaveArticle lt, List<String> picsPath) {
        // A null or empty list skips the image upload and goes straight to the file step.
        if (null != picsPath && picsPath.size() > 0) {// 有图片
            // The list is copied into an array because uploadImgs takes the paths as an array.
            String paths[] = new String[picsPath.size()];
            for (int i = 0; i < picsPath.size(); i++) {
                paths[i] = picsPath.get(i);
            }
            new OKGoUtil().uploadImgs(StudyApplication.UPLOAD_FILE_STRING, paths,
                    new CommonParse(call) {
                        @Override
                        public void onNext(Object d) {
                            String id = (String) d;
                            // The upload's result string becomes picurl; saveLeaveArticle then
                            // still runs the file upload step before the form is submitted.
                            lt.setPicurl(id);
                            saveLeaveArticle(lt);
                        }

                        @Override
                        public void onStart(Object request) {
                            // Only delegates to the default start handling.
                            super.onStart(request);
                        }
                    });
        } else {// 没有图片
            saveLeaveArticle(lt);
        }
    }


    /**
     * 终止请假
     * @param uuid
     * @param dayLength
     * @param hourLength
     * @param terminatereason
     */
    public void terminateLeave(String uuid,String dayLength,String hourLength,String terminatereason){
        // Sent only when given; an earlier reason is removed if this call passes none.
        putOrRemove("askleave.terminatereason", terminatereason);
        // The day and hour lengths are sent as the caller passed them, with no conversion.
        params.put("askleave.uuid", uuid);
        params.put("askleave.daylength", dayLength);
        params.put("askleave.hourlength", hourLength);
        new OKGoUtil().post(Constants.BUSINESS_URL + "updateAskLeaveForTerminate.action", params, context, new CommonParse(call) {
            protected void parse(String str) {
                if (null != call)
                    call.onSuccess(str);
            }
        });
    }

    /**
     * Sends an approver's decision on a request; the opinion is optional and removed when empty,
     * and suretype is sent as decimal text.
     */
    public void updateAskLeaveProcess(String askleaveid,String auditopinion,int suretype){
        putOrRemove("auditopinion", auditopinion);
        params.put("askleaveid", askleaveid);
        params.put("suretype", suretype+"");
        new OKGoUtil().post(Constants.BUSINESS_URL + "updateAskLeaveProcess.action", params, context, new CommonParse(call) {
            protected void parse(String str) {
                if (null != call)
                    call.onSuccess(str);
            }
        });
    }

}
