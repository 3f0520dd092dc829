/*
 * Sends the special inspection feature's server requests and turns the replies into beans for the
 * screens. Each public method writes its arguments into one shared parameter map and posts it with
 * OKGoUtil to an action under Constants.BUSINESS_URL. A CommonParse callback then converts the
 * reply into beans, lists or strings for the OKGoEvent listener. Four methods route the reply
 * through handleResult, which reads a ret flag. The others parse by hand with org.json or Gson,
 * and several also refill lists owned by the caller before notifying the listener, so those lists
 * are ready when the success callback runs.
 */
package com.campus.specialexamination;

import android.content.Context;
import android.text.TextUtils;

import com.campus.conmon.Constants;
import com.campus.http.okgo.CommonParse;
import com.campus.http.okgo.JsonUtils;
import com.campus.http.okgo.OKGoEvent;
import com.campus.http.okgo.OKGoUtil;
import com.campus.specialexamination.bean.BaseBean;
import com.campus.specialexamination.bean.ExamContentBean;
import com.campus.specialexamination.bean.ExamSortResult;
import com.campus.specialexamination.bean.ExamTaskBean;
import com.campus.specialexamination.bean.ExamTaskGroupBean;
import com.campus.specialexamination.bean.ExaminationBean;
import com.campus.specialexamination.bean.NoteBean;
import com.campus.specialexamination.bean.RecordBean;
import com.campus.specialexamination.bean.SampleProblemBean;
import com.campus.specialexamination.bean.SchoolInfoBean;
import com.campus.specialexamination.bean.SortAndProblemBean;
import com.campus.specialexamination.bean.TaskSortBean;
import com.campus.specialexamination.interceptor.INoteEvent;
import com.campus.view.dialog.SelectBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.utils.PreferencesUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * - 专项检查
 */
public class ExamOperator
{
    private Context context;
    /**
     * One map is reused by every request made through this instance, so a key written by an
     * earlier call stays in it and is sent again until another call overwrites it; usercode is put
     * once in the constructor and travels with every request.
     */
    private Map<String, String> requestParams;
    /**
     * Gson comes from JsonUtils, and the methods that map whole replies onto beans by TypeToken
     * use it.
     */
    private Gson gson;
    /**
     * Every callback checks this for null before use, so an operator built with a null listener
     * still sends requests but reports nothing.
     */
    private OKGoEvent listener;

    /**
     * Reads the logged-in account name from shared preferences once, at construction, so a later
     * change of account is not seen by an existing instance.
     */
    public ExamOperator(Context context, OKGoEvent listener)
    {
        this.requestParams = new HashMap<>();
        this.gson = JsonUtils.getGson();

        this.context = context;
        this.listener = listener;

        requestParams.put("usercode", PreferencesUtils.getSharePreStr(this.context, "account_username"));
    }

    /**
     * 复制检查分类
     */
    public void copySort(String tarscoolcode, String sortid, String postfix)
    {
        // The new postfix is sent with the copy request; on a ret of true the listener gets
        // onSuccess(null), since no data object is passed to handleResult.
        requestParams.put("checkschoolid", tarscoolcode);
        requestParams.put("sortid", sortid);
        requestParams.put("postfix", postfix);
        new OKGoUtil().post(Constants.BUSINESS_URL + "saveCheckSortByCopy.action", requestParams, this.context, new CommonParse(listener, null)
        {
            @Override
            protected void parse(String s)
            {
                handleResult(s, null);
            }
        });
    }

    /**
     * 删除检查园所
     */
    public void deleteCheckschool(String checkschoolid)
    {
        requestParams.put("checkschoolid", checkschoolid);
        // The listener receives the raw reply string, and no ret flag is checked here, so the
        // caller must inspect the body itself.
        new OKGoUtil().post(Constants.BUSINESS_URL + "deleteCheckschool.action", requestParams, this.context, new CommonParse(listener)
        {
            @Override
            protected void parse(String s)
            {
                if (listener != null)
                {
                    listener.onSuccess(s);
                }
            }
        });
    }

    /**
     * 删除笔记
     */
    public void deleteNote(String remarkid)
    {
        // The key is written as "remark.id", a dotted form the server reads as a nested field. The
        // raw reply is passed on unchecked, as in deleteCheckschool.
        requestParams.put("remark.id", remarkid);
        new OKGoUtil().post(Constants.BUSINESS_URL + "deleteCheckRemark.action", requestParams, this.context, new CommonParse(listener)
        {
            @Override
            protected void parse(String s)
            {
                if (listener != null)
                {
                    listener.onSuccess(s);
                }
            }
        });
    }

    /**
     * - 删除选中隐患
     */
    public void deleteQuestionOfSelf(final RecordBean recordBean, double getscore, int status)
    {
        // The score is sent as the decimal text of the double (for example 7.5 becomes "7.5", and
        // 8 becomes "8.0"). The status int is also sent as text.
        requestParams.put("questionid", recordBean.getQuestionid());
        requestParams.put("getscore", getscore + "");
        requestParams.put("status", status + "");
        new OKGoUtil().post(Constants.BUSINESS_URL + "deleteQuestionOfSelf.action", requestParams, this.context, new CommonParse(listener, null)
        {
            @Override
            protected void parse(String s)
            {
                // Passing recordBean through handleResult returns the same object on success, so
                // the caller knows which record the deletion was for.
                handleResult(s, recordBean);
            }
        });
    }

    /**
     * 删除检查分类
     */
    public void deleteSortSelect(String sortId)
    {
        // Reports onSuccess(null) on a ret of true; other outcomes are routed as handleResult
        // describes.
        requestParams.put("sortid", sortId);
        new OKGoUtil().post(Constants.BUSINESS_URL + "deleteCheckSortByPhone.action", requestParams, this.context, new CommonParse(listener, null)
        {
            @Override
            protected void parse(String s)
            {
                handleResult(s, null);
            }
        });
    }

    /**
     * - 修改园所名称
     */
    public void editSchoolName(String code, String new_name)
    {
        // Sends the school code with the new name and hands back the raw reply string without
        // checking ret.
        requestParams.put("schoolcode", code);
        requestParams.put("schoolname", new_name);
        new OKGoUtil().post(Constants.BUSINESS_URL + "editCheckSchoolInfo.action", requestParams, this.context, new CommonParse(listener)
        {
            @Override
            protected void parse(String s)
            {
                if (listener != null)
                {
                    listener.onSuccess(s);
                }
            }
        });
    }

    /**
     * - 获取分配任务的分类列表
     */
    public void getAssignTaskSortList(String item_id, boolean isGroupTask)
    {
        // For a group task the school id is sent empty and the item id goes out as groupid with
        // assigntype "1". For a single school the item id is the checkschoolid and the groupid
        // comes from Constant.getGroupId, with assigntype "0". The same three-way switch appears
        // in getCheckUserOfCheckschool and saveOrUpdateAssignTask.
        if (isGroupTask)
        {
            requestParams.put("checkschoolid", "");
            requestParams.put("groupid", item_id);
            requestParams.put("assigntype", "1");
        } else
        {
            requestParams.put("checkschoolid", item_id);
            requestParams.put("assigntype", "0");
            requestParams.put("groupid", Constant.getGroupId(context));
        }

        new OKGoUtil().post(Constants.BUSINESS_URL + "getAssignTaskSortList.action", requestParams, this.context, new CommonParse(listener)
        {
            @Override
            protected void parse(String s)
            {
                // The JSON array is parsed by parseTaskSortList, which also notifies the listener.
                parseTaskSortList(s);
            }
        });
    }

    /**
     * - 获取检查项上报过的问题
     */
    public void getCheckQuestionIds(final String checkschoolid, final String pointid)
    {
        // The point id is sent under the key contentid and is echoed back in the result map, so
        // the caller can match the reply to the point it asked about.
        requestParams.put("checkschoolid", checkschoolid);
        requestParams.put("contentid", pointid);
        new OKGoUtil().post(Constants.BUSINESS_URL + "getCheckQuestionNum.action", requestParams, this.context, new CommonParse(listener)
        {
            @Override
            protected void parse(String s)
            {

                try
                {
                    JSONObject jsonObject = new JSONObject(s);
                    // getString throws if questionid is absent, which lands in the catch and
                    // reports onFailure(null). The value is passed on exactly as the server sent
                    // it.
                    String question_ids = jsonObject.getString("questionid");
                    Map<String, String> dataMap = new HashMap<>();
                    // The listener receives a two-entry map: "id" holds the requested point id and
                    // "questionid" holds the server's string.
                    dataMap.put("id", pointid);
                    dataMap.put("questionid", question_ids);
                    if (listener != null)
                    {
                        listener.onSuccess(dataMap);
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                    if (listener != null)
                    {
                        listener.onFailure(null);
                    }
                }
            }
        });
    }

    /**
     * - 获取检查园所的详情
     */
    public void getCheckSchoolInformation(String checkschoolid)
    {
        // Builds a SchoolInfoBean from the assign status, finish flag, score and the list of
        // checkers.
        requestParams.put("checkschoolid", checkschoolid);
        new OKGoUtil().post(Constants.BUSINESS_URL + "getCheckSchoolInformation.action", requestParams, this.context, new CommonParse(listener)
        {
            @Override
            protected void parse(String s)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(s);
                    SchoolInfoBean schoolInfoBean = new SchoolInfoBean();

                    schoolInfoBean.setAssignstatus(PreferencesUtils.isInt(jsonObject, "assignstatus"));
                    schoolInfoBean.setFinish(PreferencesUtils.isInt(jsonObject, "finish"));
                    schoolInfoBean.setGetscore(PreferencesUtils.isDouble(jsonObject, "getscore"));
                    // checkuserlist is required: if it is missing, getJSONArray throws and the
                    // whole call ends in onFailure(null) rather than giving a bean with no
                    // checkers.
                    JSONArray checkuserlist = jsonObject.getJSONArray("checkuserlist");
                    List<StudyRouster> rousterList = parseRousters(checkuserlist);
                    schoolInfoBean.setRousters(rousterList);

                    if (listener != null)
                    {
                        listener.onSuccess(schoolInfoBean);
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                    if (listener != null)
                    {
                        listener.onFailure(null);
                    }
                }
            }
        });
    }

    /**
     * - 获取检查人员信息
     */
    public void getCheckUserOfCheckschool(String id, boolean isGroupTask)
    {
        if (isGroupTask)
        {
            requestParams.put("checkschoolid", "");
            requestParams.put("groupid", id);
            requestParams.put("assigntype", "1");
        } else
        {
            requestParams.put("checkschoolid", id);
            requestParams.put("assigntype", "0");
            requestParams.put("groupid", Constant.getGroupId(context));
        }

        new OKGoUtil().post(Constants.BUSINESS_URL + "getCheckUserOfCheckschool.action", requestParams, this.context, new CommonParse(listener)
        {
            @Override
            protected void parse(String s)
            {
                try
                {
                    // The reply body must be a bare JSON array of users; each element is mapped by
                    // parseRousters.
                    JSONArray jsonArray = new JSONArray(s);
                    List<StudyRouster> rousterList = parseRousters(jsonArray);
                    if (listener != null)
                    {
                        listener.onSuccess(rousterList);
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                    if (listener != null)
                    {
                        listener.onFailure(null);
                    }
                }
            }
        });
    }

    /**
     * - 获取活动详情
     */
    public void getExamDetail(String manageid)
    {
        // The activity id is sent as manageid, and the reply object is turned into an
        // ExaminationBean by parseExamination.
        requestParams.put("manageid", manageid);
        new OKGoUtil().post(Constants.BUSINESS_URL + "togetCheckManageById.action", requestParams, this.context, new CommonParse(listener)
        {
            @Override
            protected void parse(String s)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(s);
                    if (listener != null)
                    {
                        listener.onSuccess(parseExamination(jsonObject));
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                    if (listener != null)
                    {
                        listener.onFailure(null);
                    }
                }
            }
        });
    }

    /**
     * - 获取任务列表
     */
    public void getExamSortList(String manageid, int status, String checkschoolid)
    {
        requestParams.put("manageid", manageid);
        requestParams.put("status", status + "");
        requestParams.put("checkschoolid", checkschoolid);

        new OKGoUtil().post(Constants.BUSINESS_URL + "getCheckSortList.action", requestParams, this.context, new CommonParse(listener)
        {
            @Override
            protected void parse(String s)
            {
                // The anonymous TypeToken subclass keeps the generic type at runtime so Gson can
                // build the bean. No try block wraps this call, unlike the hand-parsed methods, so
                // a malformed body is not turned into onFailure(null) here.
                Type type = new TypeToken<ExamSortResult>()
                {
                }.getType();
                ExamSortResult result = gson.fromJson(s, type);
                if (listener != null)
                {
                    listener.onSuccess(result);
                }
            }
        });
    }

    /**
     * - 获取园所
     */
    public void getExamTaskList(ArrayList<BaseBean> baseList, String manageid, int project_filter)
    {
        // project_filter is sent as the decimal text of the int under the key type.
        requestParams.put("manageid", manageid);
        requestParams.put("type", project_filter + "");
        new OKGoUtil().post(Constants.BUSINESS_URL + "getSpecialExaminationItem.action", requestParams, this.context, new CommonParse(listener, "")
        {
            @Override
            protected void parse(String s)
            {
                try
                {
                    ArrayList<ExamTaskBean> taskBeans = new ArrayList<>();

                    JSONObject jsonObject = new JSONObject(s);
                    // Schools come from "list" and are returned to the listener; the "edulist"
                    // entries instead refill the caller's baseList as a side effect.
                    JSONArray chekcedlist = jsonObject.getJSONArray("list");
                    ExamTaskBean bean;
                    JSONObject jobj;
                    for (int i = 0; i < chekcedlist.length(); i++)
                    {
                        jobj = chekcedlist.getJSONObject(i);
                        bean = parseExamTask(jobj);
                        taskBeans.add(bean);
                    }

                    JSONArray edulist = jsonObject.getJSONArray("edulist");
                    // baseList is cleared only after "list" has parsed and "edulist" is found, so
                    // a reply missing either one leaves the caller's previous entries untouched.
                    baseList.clear();
                    BaseBean baseBean;
                    for (int i = 0; i < edulist.length(); i++)
                    {
                        jobj = edulist.getJSONObject(i);
                        baseBean = parseBaseBean(jobj);
                        // Entries without a manageid are dropped, so baseList holds only units
                        // that can be selected by id.
                        if (!TextUtils.isEmpty(baseBean.getId()))
                        {
                            baseList.add(baseBean);
                        }
                    }

                    if (listener != null)
                    {
                        // The catch in this method reports onFailure(null) without printing the
                        // stack trace, so a parse error here leaves no log.
                        listener.onSuccess(taskBeans);
                    }
                } catch (Exception e)
                {
                    if (listener != null)
                    {
                        listener.onFailure(null);
                    }
                }
            }
        });
    }

    /**
     * - 获取园所分组
     */
    public void getGroupExamTaskList(final ArrayList<BaseBean> baseList, final ArrayList<ExamTaskGroupBean> groupBeans, String manageid, int project_filter)
    {
        // Like getExamTaskList, but the schools arrive nested inside groups. The result is a flat
        // school list in which each school points back to its group.
        requestParams.put("manageid", manageid);
        requestParams.put("type", project_filter + "");
        new OKGoUtil().post(Constants.BUSINESS_URL + "getSpecialExaminationGroupItem.action", requestParams, this.context, new CommonParse(listener, "")
        {
            @Override
            protected void parse(String s)
            {
                try
                {
                    ArrayList<ExamTaskBean> taskBeans = new ArrayList<>();

                    JSONObject jsonObject = new JSONObject(s);
                    JSONArray grouplist = jsonObject.getJSONArray("list");
                    JSONObject jobj;
                    ExamTaskGroupBean groupBean;
                    ExamTaskBean bean;
                    // groupBeans is cleared before the loop, so if an exception occurs partway
                    // through, the caller's list holds only the groups parsed so far.
                    groupBeans.clear();
                    boolean have_uncheck;
                    for (int i = 0; i < grouplist.length(); i++)
                    {
                        jobj = grouplist.getJSONObject(i);
                        groupBean = parseTaskGroup(jobj);
                        groupBeans.add(groupBean);

                        // Resetting the flag per group keeps one group's unchecked school from
                        // affecting the next group.
                        have_uncheck = false;
                        // jobj is reused for the inner schools, but groupschoollist is read before
                        // the inner loop overwrites it, and the outer loop reassigns jobj on its
                        // next pass.
                        JSONArray groupschoollist = jobj.getJSONArray("groupschoollist");
                        for (int j = 0; j < groupschoollist.length(); j++)
                        {
                            jobj = groupschoollist.getJSONObject(j);
                            bean = parseExamTask(jobj);
                            bean.setGroup(groupBean);

                            // Status comes from the "finish" key in parseExamTask, and 0 counts as
                            // not yet checked.
                            if (bean.getStatus() == 0)
                            {
                                have_uncheck = true;
                            }

                            taskBeans.add(bean);
                        }
                        // Allocation can be shown when at least one school is unchecked. For
                        // example, finish values 1, 0, 1 give true, all 1s give false, and an
                        // empty school list gives false.
                        groupBean.setMayShowAllocate(have_uncheck);
                    }

                    JSONArray edulist = jsonObject.getJSONArray("edulist");
                    // baseList is refilled exactly as in getExamTaskList, skipping entries with an
                    // empty manageid.
                    baseList.clear();
                    BaseBean baseBean;
                    for (int i = 0; i < edulist.length(); i++)
                    {
                        jobj = edulist.getJSONObject(i);
                        baseBean = parseBaseBean(jobj);
                        if (!TextUtils.isEmpty(baseBean.getId()))
                        {
                            baseList.add(baseBean);
                        }
                    }

                    if (listener != null)
                    {
                        listener.onSuccess(taskBeans);
                    }
                } catch (Exception e)
                {
                    if (listener != null)
                    {
                        listener.onFailure(null);
                    }
                }
            }
        });
    }

    /**
     * - 获取检查项的笔记列表
     */
    public void getNoteList(String checkschoolid)
    {
        // Besides returning the notes, this publishes the note count on EventBus so other views
        // can refresh a badge.
        requestParams.put("checkschoolid", checkschoolid);
        new OKGoUtil().post(Constants.BUSINESS_URL + "getCheckRemarkList.action", requestParams, this.context, new CommonParse(listener)
        {
            @Override
            protected void parse(String s)
            {

                Type type = new TypeToken<List<NoteBean>>()
                {
                }.getType();
                List<NoteBean> naresult = gson.fromJson(s, type);
                if (listener != null)
                {
                    // The count event is posted before onSuccess and only when a listener exists,
                    // so an operator without a listener sends no count event.
                    EventBus.getDefault().post(new INoteEvent(INoteEvent.REFRESH_NUM).setNum(naresult.size()));
                    listener.onSuccess(naresult);
                }
            }
        });
    }

    /**
     * - 获取已选、被选、可选的列表
     */
    public void getOptionalAndRecordList(String contentid, String checkschoolid)
    {
        requestParams.put("contentid", contentid);
        requestParams.put("checkschoolid", checkschoolid);
        new OKGoUtil().post(Constants.BUSINESS_URL + "getOptionalAndRecordProblemList.action", requestParams, this.context, new CommonParse(listener)
        {
            @Override
            protected void parse(String s)
            {
                // SortAndProblemBean is filled directly by Gson; which fields are set depends on
                // that bean's field names matching the reply keys.
                Type type = new TypeToken<SortAndProblemBean>()
                {
                }.getType();
                SortAndProblemBean res = gson.fromJson(s, type);
                if (listener != null)
                {
                    listener.onSuccess(res);
                }
            }
        });
    }

    /**
     * - 获取检查类型,即选项系类型
     */
    public void getQuestionType(String contentid)
    {
        requestParams.put("contentid", contentid);
        // Each problem object becomes a SelectBean for a picker dialog, with uuid as id and
        // content as the visible name.
        new OKGoUtil().post(Constants.BUSINESS_URL + "getOptionalProblemList.action", requestParams, this.context, new CommonParse(listener, "list")
        {
            @Override
            protected void parse(String s)
            {
                try
                {
                    List<SelectBean> beans = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray(s);
                    JSONObject jobj;
                    SelectBean bean;
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        jobj = jsonArray.getJSONObject(i);
                        bean = new SelectBean();
                        bean.id = PreferencesUtils.isNull(jobj, "uuid");
                        bean.name = PreferencesUtils.isNull(jobj, "content");
                        beans.add(bean);
                    }
                    if (listener != null)
                    {
                        listener.onSuccess(beans);
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                    if (listener != null)
                    {
                        listener.onFailure(null);
                    }
                }
            }
        });
    }

    /**
     * - 获取检查活动下检查的项目
     */
    public void getSafetyCheckInfo(String checkid, final ArrayList<ExamContentBean> rightlist, final List<SelectBean> topChecks, String tempSortId)
    {
        // Fills two caller-owned lists, returns the unit name through onSuccess, and sends the
        // check id under the key checkid.
        requestParams.put("checkid", checkid);
        requestParams.put("sortid", tempSortId);
        new OKGoUtil().post(Constants.BUSINESS_URL + "getSafetyCheckInfo.action", requestParams, this.context, new CommonParse(listener)
        {
            @Override
            protected void parse(String s)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(s);

                    String educheckname = PreferencesUtils.isNull(jsonObject, "educheckname");
                    JSONArray sortlist = jsonObject.getJSONArray("sortlist");
                    JSONObject jobj;

                    // rightlist is cleared at the start, so on failure it may hold only the
                    // contents of the sorts parsed before the error.
                    rightlist.clear();

                    List<SelectBean> checkedTops = new ArrayList<>();
                    String sortid;
                    String sortname;
                    SelectBean bean;
                    for (int i = 0; i < sortlist.length(); i++)
                    {
                        jobj = sortlist.getJSONObject(i);
                        // Only sorts whose checkstatus is the string "1" become pre-checked top
                        // entries; a missing or different value leaves the sort out of topChecks.
                        if ("1".equals(PreferencesUtils.isNull(jobj, "checkstatus")))
                        {
                            sortid = PreferencesUtils.isNull(jobj, "sortid");
                            sortname = PreferencesUtils.isNull(jobj, "sortname");
                            bean = new SelectBean();
                            bean.id = sortid;
                            bean.name = sortname;
                            bean.checked = true;
                            checkedTops.add(bean);
                        }
                        // Contents are collected for every sort, checked or not. For example, sort
                        // A (checkstatus 1, two contents) and sort B (0, three contents) give
                        // topChecks [A] and five rightlist items.
                        parseExamContents2(jobj, rightlist);
                    }
                    // topChecks is replaced only after the whole loop succeeds, so a failed parse
                    // leaves the caller's earlier selection intact.
                    topChecks.clear();
                    topChecks.addAll(checkedTops);

                    if (listener != null)
                    {
                        // The listener receives only the educheckname string; the lists are
                        // already filled by the time it runs.
                        listener.onSuccess(educheckname);
                    }
                } catch (Exception e)
                {
                    if (listener != null)
                    {
                        listener.onFailure(null);
                    }
                }
            }
        });
    }

    /**
     * - 获取安全检查的所有问题列表
     */
    public void getSafetyProblemList(String checkschoolid, String contentid)
    {
        requestParams.put("checkschoolid", checkschoolid);
        requestParams.put("contentid", contentid);
        new OKGoUtil().post(Constants.BUSINESS_URL + "getSafetyProblemList.action", requestParams, this.context, new CommonParse(listener, "list")
        {
            @Override
            protected void parse(String s)
            {
                Type type = new TypeToken<List<SampleProblemBean>>()
                {
                }.getType();
                List<SampleProblemBean> saresult = gson.fromJson(s, type);
                if (listener != null)
                {
                    listener.onSuccess(saresult);
                }
            }
        });
    }

    /**
     * - 获取纯检查项下的检查的项目
     */
    public void getSpotModifyList(String checkid, final ArrayList<ExamContentBean> rightlist, final List<SelectBean> topChecks, String tmpSortId)
    {
        // Same flow as getSafetyCheckInfo, but the id is sent as checkschoolid, a different action
        // is called, and content parsing is delegated to ExaminationOperator.
        requestParams.put("checkschoolid", checkid);
        requestParams.put("sortid", tmpSortId);
        new OKGoUtil().post(Constants.BUSINESS_URL + "getSpotModifyCheckContent.action", requestParams, this.context, new CommonParse(listener)
        {
            @Override
            protected void parse(String s)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(s);

                    String educheckname = PreferencesUtils.isNull(jsonObject, "educheckname");
                    JSONArray sortlist = jsonObject.getJSONArray("sortlist");
                    JSONObject jobj;

                    rightlist.clear();

                    List<SelectBean> checkedTops = new ArrayList<>();
                    // This local tmpSortId belongs to the parse method and shadows the method
                    // parameter, which has already been sent; assigning it does not change the
                    // request.
                    String tmpSortId;
                    String sortname;
                    SelectBean bean;
                    for (int i = 0; i < sortlist.length(); i++)
                    {
                        jobj = sortlist.getJSONObject(i);
                        if ("1".equals(PreferencesUtils.isNull(jobj, "checkstatus")))
                        {
                            tmpSortId = PreferencesUtils.isNull(jobj, "sortid");
                            sortname = PreferencesUtils.isNull(jobj, "sortname");
                            bean = new SelectBean();
                            bean.id = tmpSortId;
                            bean.name = sortname;
                            bean.checked = true;
                            checkedTops.add(bean);
                        }
                        // A new ExaminationOperator with a null listener is created for each sort
                        // only to use its parseExamContents, which appends to rightlist.
                        new ExaminationOperator(context, null).parseExamContents(jobj, rightlist, 0);
                    }
                    topChecks.clear();
                    topChecks.addAll(checkedTops);

                    if (listener != null)
                    {
                        listener.onSuccess(educheckname);
                    }
                } catch (Exception e)
                {
                    if (listener != null)
                    {
                        listener.onFailure(null);
                    }
                }
            }
        });
    }

    /**
     * - 保存去除减分项之后的累计详情
     */
    public void saveDeducetScore(List<RecordBean> datas, String checkschoolid, String contentid, String getscore, RecordBean recordBean, boolean ischeck)
    {

        // Builds one JSON document and sends it as the single "data" parameter. If datas is empty,
        // the document stays {} and is still posted.
        JSONObject all = new JSONObject();
        // The usercode is written again inside the JSON because the server reads this body
        // separately from the form parameter already in the map.
        if (!ListUtils.isEmpty(datas))
        {
            String usercode = PreferencesUtils.getSharePreStr(this.context, "account_username");
            try
            {
                all.put("usercode", usercode);
                all.put("checkschoolid", checkschoolid);
                all.put("contentid", contentid);
                all.put("getscore", getscore);

                JSONArray optionallist = new JSONArray();
                JSONArray recordlist = new JSONArray();
                for (int i = 0; i < datas.size(); i++)
                {

                    // A row with a uuid is an optional problem and goes to optionallist; a row
                    // without one is a recorded question and goes to recordlist.
                    if (!TextUtils.isEmpty(datas.get(i).getUuid()))
                    {
                        JSONObject single_optional = new JSONObject();
                        single_optional.put("uuid", datas.get(i).getUuid());
                        single_optional.put("questionid", datas.get(i).getQuestionid());
                        // Only the row whose uuid matches recordBean takes its new state from
                        // ischeck, as "1" or "0"; every other optional row keeps its current
                        // checkstatus.
                        if (TextUtils.equals(recordBean.getUuid(), datas.get(i).getUuid()))
                        {
                            if (ischeck)
                            {
                                single_optional.put("checkstatus", "1");
                            } else
                            {
                                single_optional.put("checkstatus", "0");
                            }
                        } else
                        {
                            // For example, if recordBean has uuid u1 and ischeck is false, u1 is
                            // sent with "0", while a row u2 holding checkstatus 1 is still sent as
                            // "1".
                            single_optional.put("checkstatus", datas.get(i).getCheckstatus() + "");
                        }
                        optionallist.put(single_optional);
                    } else
                    {
                        // A recorded row with the same questionid as recordBean is left out, which
                        // removes that question from the saved record list. This line needs
                        // recordBean.getQuestionid() to be non-null.
                        if (!recordBean.getQuestionid().equals(datas.get(i).getQuestionid()))
                        {
                            JSONObject single_record = new JSONObject();
                            single_record.put("questionid", datas.get(i).getQuestionid());
                            recordlist.put(single_record);
                        }
                    }

                }

                // If a JSONException is thrown, the partly built object is still posted, because
                // the catch only prints the trace.
                all.put("optionallist", optionallist);
                all.put("recordlist", recordlist);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        // The JSON goes out as text under the key data, together with the usercode already in the
        // shared map.
        requestParams.put("data", all.toString());
        new OKGoUtil().post(Constants.BUSINESS_URL + "saveProblemAfterChoose.action", requestParams, this.context, new CommonParse(listener)
        {
            @Override
            protected void parse(String s)
            {
                if (listener != null)
                {
                    // The reply body is ignored; the listener gets back the same recordBean so it
                    // can update that row.
                    listener.onSuccess(recordBean);
                }
            }
        });
    }

    /**
     * - 分配检查项给人员
     */
    public void saveOrUpdateAssignTask(final String item_id, String sortid, String sortassignuser, boolean isGroupTask)
    {
        // The group/school switch matches getAssignTaskSortList, so an assignment goes to the same
        // target that the list was loaded for.
        if (isGroupTask)
        {
            requestParams.put("checkschoolid", "");
            requestParams.put("groupid", item_id);
            requestParams.put("assigntype", "1");
        } else
        {
            requestParams.put("checkschoolid", item_id);
            requestParams.put("assigntype", "0");
            requestParams.put("groupid", Constant.getGroupId(context));
        }
        // sortassignuser is passed through as given; its format is set by the caller.
        requestParams.put("sortid", sortid);
        requestParams.put("sortassignuser", sortassignuser);
        new OKGoUtil().post(Constants.BUSINESS_URL + "saveOrUpdateAssignTask.action", requestParams, this.context, new CommonParse(listener)
        {
            @Override
            protected void parse(String s)
            {

                if (listener != null)
                {
                    listener.onSuccess(s);
                }
            }
        });
    }

    /**
     * - 保存要检查和不检查的分类
     */
    public void saveOrUpdateNoCheckAssign(String checkschoolid, String tocheck, String tounchek)
    {
        // The two sort-id arguments are sent as given, one under the to-check key and one under
        // the not-to-check key.
        requestParams.put("checkschoolid", checkschoolid);
        requestParams.put("tochecksortid", tocheck);
        requestParams.put("tounchecksortid", tounchek);
        new OKGoUtil().post(Constants.BUSINESS_URL + "saveOrUpdateNoCheckAssign.action", requestParams, this.context, new CommonParse(listener)
        {
            @Override
            protected void parse(String s)
            {

                if (listener != null)
                {
                    listener.onSuccess(s);
                }
            }
        });
    }

    /**
     * - 保存考试问题和获得的分数
     */
    public void saveQuestion(final RecordBean recordBean, String managecheckid, String subtypeid, double getscore, int subtypesort)
    {
        // The account name is trimmed before it is sent as question.usercode; the plain usercode
        // key from the constructor is sent untrimmed alongside it.
        String usercode = PreferencesUtils.getSharePreStr(this.context, "account_username").trim();
        requestParams.put("question.usercode", usercode);
        requestParams.put("question.pointid", managecheckid);
        requestParams.put("question.normid", subtypeid);
        // The risk and status flags are fixed at "1", and the media, path and date fields are sent
        // empty, because this path saves a text-only problem.
        requestParams.put("question.risksstatus", "1");
        requestParams.put("question.status", "1");
        requestParams.put("question.title", recordBean.getContent());
        requestParams.put("question.content", recordBean.getContent());
        requestParams.put("question.filepath", "");
        requestParams.put("question.datalength", "");
        requestParams.put("question.videopath", "");
        requestParams.put("question.videolong", "");
        requestParams.put("question.videopicpath", "");
        requestParams.put("question.opinion", "");
        requestParams.put("question.videopicpath", "");
        requestParams.put("question.opinion", "");
        requestParams.put("question.score", recordBean.getScore() + "");
        requestParams.put("question.getscore", getscore + "");
        // The record's questionid is sent as the question uuid, and the record's own uuid as
        // problemid, linking the saved question to the chosen problem.
        requestParams.put("question.uuid", recordBean.getQuestionid());
        requestParams.put("question.problemid", recordBean.getUuid());
        requestParams.put("question.limitdate", "");
        requestParams.put("question.picpath", "");
        // The outer status parameter carries subtypesort, separate from question.status.
        requestParams.put("status", subtypesort + "");
        new OKGoUtil().post(Constants.BUSINESS_URL + "saveSafetyProblem.action", requestParams, this.context, new CommonParse(listener, null)
        {
            @Override
            protected void parse(String s)
            {
                // On success the same recordBean is returned; an errtype of 1 is handed to
                // TaskFinishHelp instead of the listener.
                handleResult(s, recordBean);
            }
        });
    }

    /**
     * - 保存安全检查，或者纯检查的已选项被
     */
    public void saveSortSelect(String data)
    {
        // The data string is sent as built by the caller, and onSuccess(null) follows without the
        // reply body being read.
        requestParams.put("data", data);
        new OKGoUtil().post(Constants.BUSINESS_URL + "saveOrUpdateSortSelect.action", requestParams, this.context, new CommonParse(listener)
        {
            @Override
            protected void parse(String s)
            {
                if (listener != null)
                {
                    listener.onSuccess(null);
                }
            }
        });
    }

    /**
     * Searches checkers by keyword only; the users come back as StudyRousters mapped by
     * parseRousters.
     */
    public void searchMember(String username)
    {
        // Any pageindex, schoolcode or other keys left in the shared map by an earlier call on
        // this instance are sent with this search too.
        requestParams.put("keywords", username);
        new OKGoUtil().post(Constants.BUSINESS_URL + "searchCheckUser.action", requestParams, this.context, new CommonParse(listener, "list")
        {
            @Override
            protected void parse(String s)
            {
                try
                {
                    JSONArray jsonArray = new JSONArray(s);
                    List<StudyRouster> rousters = parseRousters(jsonArray);

                    if (listener != null)
                    {
                        listener.onSuccess(rousters);
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                    if (listener != null)
                    {
                        listener.onFailure(null);
                    }
                }
            }
        });
    }

    /**
     * Paged form of searchMember. page and size are sent as decimal text, and the optional filters
     * are added only when set.
     */
    public void searchMemberWithPage(String username, int page, int size, String toCheckSchoolCode,String departmentCode)
    {
        requestParams.put("keywords", username);
        requestParams.put("pageindex", page + "");
        requestParams.put("pagesize", size + "");
        // An empty or null school code adds no schoolcode key in this call.
        if (!TextUtils.isEmpty(toCheckSchoolCode))
        {
            requestParams.put("schoolcode", toCheckSchoolCode);
        }
        // When the stored usertype is exactly the string "30", the request also carries
        // realusertype "30".
        if("30".equals(PreferencesUtils.getSharePreStr(context, "usertype")))
        {
            requestParams.put("realusertype", "30");
        }
        // The department filter follows the same rule as the school code: it is added only when
        // non-empty.
        if(!TextUtils.isEmpty(departmentCode))
        {
            requestParams.put("departmentcode", departmentCode);
        }
        new OKGoUtil().post(Constants.BUSINESS_URL + "searchCheckUser.action", requestParams, this.context, new CommonParse(listener, "list")
        {
            @Override
            protected void parse(String s)
            {
                try
                {
                    JSONArray jsonArray = new JSONArray(s);
                    List<StudyRouster> rousters = parseRousters(jsonArray);

                    if (listener != null)
                    {
                        listener.onSuccess(rousters);
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                    if (listener != null)
                    {
                        listener.onFailure(null);
                    }
                }
            }
        });
    }

    /**
     * Maps an edulist entry: manageid becomes the id and eduname the name. The callers drop beans
     * whose id comes back empty.
     */
    private BaseBean parseBaseBean(JSONObject jsonObject)
    {
        BaseBean bean = new BaseBean();
        bean.setId(PreferencesUtils.isNull(jsonObject, "manageid"));
        bean.setName(PreferencesUtils.isNull(jsonObject, "eduname"));
        return bean;
    }

    /**
     * Converts each user object into a StudyRouster: usercode becomes jid, username becomes
     * nickname, schoolname becomes ORGNAME and eduname becomes LOCALITY. A non-object element
     * throws JSONException, which the caller turns into onFailure(null).
     */
    private List<StudyRouster> parseRousters(JSONArray items) throws JSONException
    {
        JSONObject jobj;
        StudyRouster rouster;
        List<StudyRouster> rousters = new ArrayList<>();
        for (int i = 0; i < items.length(); i++)
        {
            jobj = items.getJSONObject(i);
            rouster = new StudyRouster();
            rouster.setJid(PreferencesUtils.isNull(jobj, "usercode"));
            rouster.setNickName(PreferencesUtils.isNull(jobj, "username"));

            rouster.setORGNAME(PreferencesUtils.isNull(jobj, "schoolname"));
            rouster.setLOCALITY(PreferencesUtils.isNull(jobj, "eduname"));
            rousters.add(rouster);
        }
        return rousters;
    }

    /**
     * Parses the assignable sorts, each with its assigned users, and reports them to the listener.
     * Any exception becomes onFailure(null) without a logged trace.
     */
    private void parseTaskSortList(String s)
    {
        try
        {
            JSONArray jsonArray = new JSONArray(s);
            List<TaskSortBean> taskSortBeans = new ArrayList<>();

            JSONObject jsonObject;
            TaskSortBean taskSortBean;
            StudyRouster studyRouster;
            for (int i = 0; i < jsonArray.length(); i++)
            {
                jsonObject = jsonArray.getJSONObject(i);
                taskSortBean = new TaskSortBean();
                taskSortBean.setSortid(PreferencesUtils.isNull(jsonObject, "sortid"));
                taskSortBean.setSortname(PreferencesUtils.isNull(jsonObject, "sortname"));
                taskSortBean.setSortnocheck(PreferencesUtils.isInt(jsonObject, "sortnocheck"));
                taskSortBean.setIschecked(PreferencesUtils.isInt(jsonObject, "ischecked"));

                // userlist is required per sort: if it is missing, the whole list fails rather
                // than giving a sort with no users.
                JSONArray userlist = jsonObject.getJSONArray("userlist");
                for (int j = 0; j < userlist.length(); j++)
                {
                    // jsonObject is reused for each user, which works only because all sort fields
                    // are read before this loop.
                    jsonObject = userlist.getJSONObject(j);
                    studyRouster = new StudyRouster();
                    studyRouster.setJid(PreferencesUtils.isNull(jsonObject, "usercode"));
                    studyRouster.setNickName(PreferencesUtils.isNull(jsonObject, "username"));

                    // Users are appended to the list that TaskSortBean already holds, so a new
                    // bean must start with a non-null, empty user list.
                    taskSortBean.getUserlist().add(studyRouster);
                }
                taskSortBeans.add(taskSortBean);
            }

            if (listener != null)
            {
                listener.onSuccess(taskSortBeans);
            }
        } catch (Exception e)
        {
            if (listener != null)
            {
                listener.onFailure(null);
            }
        }
    }

    /**
     * Shared reply handler for the save, copy and delete actions that answer with a ret flag. It
     * routes the reply to success, to TaskFinishHelp, or to a failure carrying the server's
     * message.
     */
    private void handleResult(String s, Object data)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(s);
            // getBoolean throws if ret is missing or not a boolean, and that throw reaches the
            // catch and reports onFailure(null).
            if (jsonObject.getBoolean("ret"))
            {
                if (listener != null)
                {
                    listener.onSuccess(data);
                }
            } else
            {
                // For example, {"ret":false,"errtype":2,"msg":"m"} gives onFailure("m"), while an
                // errtype of 1 calls TaskFinishHelp and the listener is not called.
                int errtype = PreferencesUtils.isInt(jsonObject, "errtype");
                if (errtype == 1)
                {
                    // In this branch the listener gets no callback at all, so a caller waiting for
                    // success or failure will not be notified.
                    TaskFinishHelp.getInstance().dealError(context);
                } else
                {
                    if (listener != null)
                    {
                        listener.onFailure(PreferencesUtils.isNull(jsonObject, "msg"));
                    }
                }
            }
        } catch (Exception e)
        {
            // Any parse error reports onFailure(null) with no message, which differs from the
            // server-error case.
            if (listener != null)
            {
                listener.onFailure(null);
            }
        }
    }

    /**
     * Appends one ExamContentBean per content of a sort, tagging each with the sort id as type
     * code and the sort name as type name.
     */
    private void parseExamContents2(JSONObject item, ArrayList<ExamContentBean> pointBeans) throws JSONException
    {
        String manageode = PreferencesUtils.isNull(item, "sortid");
        String taskName = PreferencesUtils.isNull(item, "sortname");
        JSONArray contentlist = item.getJSONArray("contentlist");
        ExamContentBean info;
        JSONObject jsonObject;
        for (int i = 0; i < contentlist.length(); i++)
        {
            info = new ExamContentBean();
            jsonObject = contentlist.getJSONObject(i);
            info.setTypeCode(manageode);
            info.setTypeName(taskName);
            info.setFullMarks(PreferencesUtils.isInt(jsonObject, "score"));
            // Numbering restarts at 1 for each sort, and the score is appended in brackets; for
            // example, index 0 with content "Exits" and score 5 gives "1.Exits(5分)".
            info.setDes((i + 1) + "." + PreferencesUtils.isNull(jsonObject, "content") + "(" + info.getFullMarks() + "分)");
            info.setId(PreferencesUtils.isNull(jsonObject, "contentid"));
            info.setStandard(PreferencesUtils.isNull(jsonObject, "standard"));
            pointBeans.add(info);
        }
    }

    /**
     * Copies a group's id, name, school counts and person in charge; the school list is parsed
     * separately by the caller.
     */
    private ExamTaskGroupBean parseTaskGroup(JSONObject jsonObject)
    {
        ExamTaskGroupBean bean = new ExamTaskGroupBean();
        bean.setGroupid(PreferencesUtils.isNull(jsonObject, "groupid"));
        bean.setGroupname(PreferencesUtils.isNull(jsonObject, "groupname"));
        bean.setGroupschooltotalnum(PreferencesUtils.isInt(jsonObject, "groupschooltotalnum"));
        bean.setGroupschoolchecknum(PreferencesUtils.isInt(jsonObject, "groupschoolchecknum"));
        bean.setGroupchargeusercode(PreferencesUtils.isNull(jsonObject, "groupchargeusercode"));
        bean.setGroupchargeusername(PreferencesUtils.isNull(jsonObject, "groupchargeusername"));
        return bean;
    }

    /**
     * Maps one school entry. Status comes from "finish", which getGroupExamTaskList checks against
     * 0.
     */
    private ExamTaskBean parseExamTask(JSONObject jsonObject)
    {
        ExamTaskBean bean = new ExamTaskBean();
        bean.setId(PreferencesUtils.isNull(jsonObject, "checkschoolid"));
        bean.setSchoolName(PreferencesUtils.isNull(jsonObject, "schoolname"));
        bean.setSchoolCode(PreferencesUtils.isNull(jsonObject, "schoolcode"));
        // Score is read as a double, while the full marks and pass marks are read as ints.
        bean.setStatus(PreferencesUtils.isInt(jsonObject, "finish"));
        bean.setMemberName(PreferencesUtils.isNull(jsonObject, "checkperson"));
        bean.setMemberCodes(PreferencesUtils.isNull(jsonObject, "checkpersoncode"));
        bean.setScore(PreferencesUtils.isDouble(jsonObject, "score"));
        bean.setFullMarks(PreferencesUtils.isInt(jsonObject, "totalscore"));
        bean.setPassScore(PreferencesUtils.isInt(jsonObject, "passscore"));
        bean.setTime(PreferencesUtils.isTime(jsonObject, "checktime"));
        bean.setTitle(PreferencesUtils.isNull(jsonObject, "managename"));
        bean.setCheckType(PreferencesUtils.isInt(jsonObject, "checktype"));
        bean.setCheckpersoneduname(PreferencesUtils.isNull(jsonObject, "checkpersoneduname"));
        bean.setCheckpersonschoolname(PreferencesUtils.isNull(jsonObject, "checkpersonschoolname"));
        bean.setChargeusername(PreferencesUtils.isNull(jsonObject, "chargeusername"));
        bean.setSchooleduname(PreferencesUtils.isNull(jsonObject, "schooleduname"));
        bean.setAuditauthority(PreferencesUtils.isNull(jsonObject, "auditauthority"));
        return bean;
    }

    /**
     * Maps the activity detail reply onto an ExaminationBean; the two plan times are read as longs
     * and stored as text.
     */
    private ExaminationBean parseExamination(JSONObject jsonObject)
    {
        ExaminationBean examinationBean = new ExaminationBean();
        examinationBean.setId(PreferencesUtils.isNull(jsonObject, "manageid"));
        examinationBean.setTitle(PreferencesUtils.isNull(jsonObject, "managename"));
        examinationBean.setTotalNum(PreferencesUtils.isInt(jsonObject, "totalschoolnum"));
        examinationBean.setCheckedNum(PreferencesUtils.isInt(jsonObject, "checkedschoolnum"));
        examinationBean.setCheckname(PreferencesUtils.isNull(jsonObject, "classified"));
        examinationBean.setUnit(PreferencesUtils.isNull(jsonObject, "department"));
        // The long is turned into its decimal string, so the bean holds the server's number as
        // text and does no date formatting here.
        examinationBean.setStartTime(PreferencesUtils.isLong(jsonObject, "planstarttime") + "");
        examinationBean.setEndTime(PreferencesUtils.isLong(jsonObject, "planendtime") + "");
        examinationBean.setStatus(PreferencesUtils.isInt(jsonObject, "status"));
        examinationBean.setMemberName(PreferencesUtils.isNull(jsonObject, "chargeusername"));
        examinationBean.setMemberCodes(PreferencesUtils.isNull(jsonObject, "chargeusercode"));
        examinationBean.setMode(PreferencesUtils.isInt(jsonObject, "checktype"));
        examinationBean.setModename(PreferencesUtils.isNull(jsonObject, "checktypename"));
        examinationBean.setNote(PreferencesUtils.isNull(jsonObject, "remark"));
        examinationBean.setGroupnum(PreferencesUtils.isInt(jsonObject, "groupnum"));
        examinationBean.setCheckid(PreferencesUtils.isNull(jsonObject, "checkid"));
        examinationBean.setCheckname(PreferencesUtils.isNull(jsonObject, "checkname"));

        examinationBean.setCheckpersonschoolname(PreferencesUtils.isNull(jsonObject, "checkpersonschoolname"));
        examinationBean.setCheckpersoneduname(PreferencesUtils.isNull(jsonObject, "checkpersoneduname"));
        return examinationBean;
    }
}
