/*
 * Wraps the class-circle server calls for one signed-in user and reports results through the
 * AsyEvent callback given at construction. The constructor reads the account name and token from
 * shared preferences once, and every request then sends them. The three loaders hand work to
 * application.getNetInterFace() and parse its result string into ClazzModel, FriendModel or
 * FriendDiscussModel objects. The write actions and the unread-count poll instead start a
 * one-thread executor, post synchronously with OKGoUtil and test the reply's "ret" flag. The poll
 * alone skips the callback; it saves a count to preferences and posts a FriendCircleNotice on
 * EventBus.
 */
package com.mx.garrano.asynctask.friends;

import android.content.Context;
import android.widget.Toast;

import com.campus.application.MyApplication;
import com.campus.clazzcircle.FriendDiscussModel;
import com.campus.clazzcircle.FriendModel;
import com.campus.conmon.Constants;
import com.campus.conmon.HttpGetNetData;
import com.campus.http.okgo.OKGoUtil;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.Interceptor.FriendCircleNotice;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.model.ClazzModel;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tool;
import com.mx.garrano.utils.Tools;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类功能描述：班级圈依赖功能封装
 */

public class ClazzCircle {
    private Context context;
    /**
     * Receives onStart, onSuccess and onFailure from each request; the payload type differs per
     * method and per outcome, so listeners must check what they get.
     */
    private AsyEvent callback;
    /**
     * Required by getMyClassList, loadCircleDiscussList and loadCircleList, which reach the
     * network through it; the two shorter constructors leave it null.
     */
    private MyApplication application;
    /**
     * Read from preferences in the constructor and never refreshed, so an instance keeps the
     * account and token it was built with.
     */
    private String userCode = "";
    private String token = "";
    /**
     * Only loadCircleList sends this, and it stays null unless the four-argument constructor is
     * used.
     */
    private String scopeId = "";

    public ClazzCircle(Context context,AsyEvent callback){
        this(context,callback,null);
    }

    public ClazzCircle(Context context, AsyEvent callback, MyApplication application){
        this(context,callback,application,null);
    }

    public ClazzCircle(Context context,AsyEvent callback,MyApplication application,String scopeId){
        // context has to be assigned before the preference reads below, which use this.context.
        this.context = context;
        this.callback = callback;
        this.application = application;
        this.scopeId = scopeId;
        userCode = PreferencesUtils.getSharePreStr(this.context,"account_username");
        token = PreferencesUtils.getSharePreStr(this.context,"TOKEN");
    }

    /**获取我的班级列表*/
    public void getMyClassList(){
        try {
            // The network interface drives the flow: onStart is forwarded as is, and onResult
            // carries the raw reply body.
            application.getNetInterFace().getMyClassList(userCode, token, new HttpGetNetData.HttpGetInterFace() {
                @Override
                public void onStart() {
                    callback.onStart();
                }

                @Override
                public void onResult(String result) {
                    try {
                        // A null or empty body counts as failure before any JSON parsing.
                        if (result == null || result.length() <= 0) {
                            callback.onFailure("获取班级失败，请重试");
                            return;
                        }
                        JSONObject job = new JSONObject(result);
                        // Only a JSON boolean false matches here. A missing "ret" throws into the
                        // catch, and a string "false" falls through to the else branch, where
                        // parsing goes on as if the call had succeeded.
                        if (job.get("ret").equals(false)) {
                            callback.onFailure(result);
                        } else{
                            // Each entry must have both code and name; one bad entry throws and
                            // fails the whole call rather than being skipped.
                            JSONArray ja = job.getJSONArray("classlist");
                            final List<ClazzModel> clazzList = new ArrayList<ClazzModel>();
                            for(int i=0; i<ja.length(); i++){
                                ClazzModel model = new ClazzModel();
                                model.clazzId = ja.getJSONObject(i).getString("code");
                                model.clazzName = ja.getJSONObject(i).getString("name");
                                clazzList.add(model);
                            }
                            // An empty class list is reported as failure, so onSuccess always
                            // receives at least one ClazzModel.
                            if(clazzList.size()>0){
                                callback.onSuccess(clazzList);
                            }else {
                                callback.onFailure("您未加入班级");
                            }
                        }
                    }catch (Exception e){
                        callback.onFailure("获取班级失败，请重试");
                    }
                }
            });
        }catch (Exception e){
            // Reached when the request cannot be started, for example when application is null.
            callback.onFailure("获取班级失败，请重试");
            e.getStackTrace();
        }
    }


    /**获取班级圈消息轮询数据*/
    public void asyGetNewMsgCount(){
        // A fresh one-thread executor for each call; shutdown right after execute still lets the
        // queued task run but refuses new work, so the thread ends once the task does.
        ScheduledExecutorService pool = new ScheduledThreadPoolExecutor(1);
        pool.execute(new Runnable() {
            @Override
            public void run() {
                // The newest message time stored locally for this user goes out as latestdate.
                String lastMsgTime = DBManager.Instance(context).getFriendCircleTable().queryLastestMsgTime(userCode);
                String url = Constants.BUSINESS_URL + "circleCount.action";
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("usercode", userCode);
                paramsMap.put("token", token);
                // A base token from Tools goes with every business request, next to the user
                // token.
                paramsMap.put("basetoken", Tools.getBasetoken());
                paramsMap.put("latestdate",lastMsgTime);
                try {
                    String jsonStr = new OKGoUtil().syncPost(url, paramsMap, context);
                    if (null == jsonStr || 0 == jsonStr.length()) {
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // When ret is not "true", nothing is saved or posted, and listeners keep
                    // whatever state they had.
                    if("true".equals(PreferencesUtils.isNull(jsonObject, "ret"))){
                        String count = PreferencesUtils.isNull(jsonObject,"count");
                        // A missing, empty or "0" count resets the stored number to "0" and posts
                        // noNewMsg. Any other value is stored as given: "5" is saved and hasNewMsg
                        // is posted.
                        if(StringUtils.isNullOrEmpty(count) || "0".equals(count)){
                            PreferencesUtils.putSharePre(context, "circelNewMsgNum", "0");
                            EventBus.getDefault().post(new FriendCircleNotice(FriendCircleNotice.eFriendCircleStatus.noNewMsg));
                        }else {
                            PreferencesUtils.putSharePre(context, "circelNewMsgNum", count);
                            EventBus.getDefault().post(new FriendCircleNotice(FriendCircleNotice.eFriendCircleStatus.hasNewMsg));
                        }
                    }

                } catch (Exception e) {
                    // Failures are only logged; this method has no callback path.
                    e.printStackTrace();
                }
            }
        });
        pool.shutdown();
    }

    /**
     * 删除评论
     */
    public void asyDelDiscuss(final String replyId){
        // Same executor pattern as the poll; onStart, onSuccess and onFailure all run on the
        // worker thread, not on the caller's thread.
        ScheduledExecutorService pool = new ScheduledThreadPoolExecutor(1);
        pool.execute(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
                Map<String, String> params = new HashMap<>();
                params.put("usercode", userCode);
                params.put("circleReply.reply_id", replyId);
                params.put("token", token);
                params.put("basetoken", Tools.getBasetoken());
                try {
                    String result = new OKGoUtil().syncPost(Constants.BUSINESS_URL + "delCircleReply.action", params, context);
                    // An empty body is treated as a network failure, while a reply whose ret is
                    // not "true" counts as a refusal; the two get different messages.
                    if (result != null && 0 != result.length()) {
                        JSONObject jsonObj = new JSONObject(result);
                        if ("true".equals(PreferencesUtils.isNull(jsonObj, "ret"))) {
                            // Echoes the reply id back to the listener.
                            callback.onSuccess(replyId);
                        } else {
                            callback.onFailure("删除失败，请重试！");
                        }
                    } else {
                        callback.onFailure("网络异常，请重试！");
                    }
                } catch (Exception e) {
                    // Parse errors and request exceptions both end here with the network-failure
                    // message.
                    e.printStackTrace();
                    callback.onFailure("网络异常，请重试！");
                }
            }
        });
        pool.shutdown();
    }

    /**
     * 删除主题
     */
    public void asyExcueDel(final String circleId) {
        ScheduledExecutorService pool = new ScheduledThreadPoolExecutor(1);
        pool.execute(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
                Map<String, String> params = new HashMap<>();
                params.put("usercode", userCode);
                params.put("circle.circle_id", circleId);
                params.put("token", token);
                params.put("basetoken", Tools.getBasetoken());
                try {
                    // Mirrors asyDelDiscuss but posts to delCircle with the topic id, and
                    // onSuccess receives circleId.
                    String result = new OKGoUtil().syncPost(Constants.BUSINESS_URL + "delCircle.action", params, context);
                    if (result != null && 0 != result.length()) {
                        JSONObject jsonObj = new JSONObject(result);
                        if ("true".equals(PreferencesUtils.isNull(jsonObj, "ret"))) {
                            callback.onSuccess(circleId);
                        } else {
                            callback.onFailure("删除失败，请重试！");
                        }
                    } else {
                        callback.onFailure("网络异常，请重试！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure("网络异常，请重试！");
                }
            }
        });
        pool.shutdown();
    }

    /**
     * 评论
     */
    public void asyExcueDiscuss(final String circleId, final String replyContent) {
        ScheduledExecutorService pool = new ScheduledThreadPoolExecutor(1);
        pool.execute(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
                Map<String, String> params = new HashMap<>();
                params.put("usercode", userCode);
                params.put("circleReply.circle_id", circleId);
                // replyContent is sent as given; nothing here checks its length or whether it is
                // empty.
                params.put("circleReply.reply_content", replyContent);
                params.put("token", token);
                params.put("basetoken", Tools.getBasetoken());
                try {
                    String result = new OKGoUtil().syncPost(Constants.BUSINESS_URL + "replyCircle.action", params, context);
                    if (result != null && 0 != result.length()) {
                        JSONObject jsonObj = new JSONObject(result);
                        if ("true".equals(PreferencesUtils.isNull(jsonObj, "ret"))) {
                            // Success hands back only the circle id, with no data from the reply.
                            callback.onSuccess(circleId);
                        } else {
                            callback.onFailure("操作失败，请重试！");
                        }
                    } else {
                        callback.onFailure("网络异常，请重试！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure("网络异常，请重试！");
                }
            }
        });
        pool.shutdown();
    }

    /**
     * 给主题点赞
     */
    public void asyExcuePraise(final String circle_id ){
        ScheduledExecutorService pool = new ScheduledThreadPoolExecutor(1);
        pool.execute(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
                Map<String, String> params = new HashMap<>();
                params.put("usercode", userCode);
                params.put("circlePraise.circle_id", circle_id);
                params.put("token", token);
                params.put("basetoken", Tools.getBasetoken());
                try {
                    // Each call posts one praise request; nothing here checks whether the topic is
                    // already praised.
                    String result = new OKGoUtil().syncPost(Constants.BUSINESS_URL + "circlePraise.action", params, context);
                    if (result != null && 0 != result.length()) {
                        JSONObject jsonObj = new JSONObject(result);
                        if ("true".equals(PreferencesUtils.isNull(jsonObj, "ret"))) {
                            callback.onSuccess(circle_id);
                        } else {
                            callback.onFailure("操作失败，请重试！");
                        }
                    } else {
                        callback.onFailure("网络异常，请重试！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure("网络异常，请重试！");
                }
            }
        });
        pool.shutdown();
    }

    /**
     * 保存班级圈主题
     */
    public void asyExcueIssue(final String data,final String resourceType,final String limitStatus,final String classids){
        ScheduledExecutorService pool = new ScheduledThreadPoolExecutor(1);
        pool.execute(new Runnable() {

            @Override
            public void run() {
                callback.onStart();
                Map<String, String> params = new HashMap<>();
                params.put("usercode", userCode);
                params.put("token", token);
                params.put("basetoken", Tools.getBasetoken());
                params.put("circle.limit_status", limitStatus);
                params.put("data", data);
                params.put("resourcetype", resourceType);
                // classids is sent only when the limit status is "1" and the list is non-empty;
                // for any other status it is dropped even if given.
                if ("1".equals(limitStatus) && classids != null && classids.length() != 0) {
                    params.put("classids", classids);
                }
                try {
                    String result = new OKGoUtil().syncPost(Constants.BUSINESS_URL + "saveCircle.action", params, context);
                    if (result != null && 0 != result.length()) {
                        JSONObject jsonObj = new JSONObject(result);
                        if ("true".equals(PreferencesUtils.isNull(jsonObj, "ret"))) {
                            // Unlike the other actions, success carries a fixed message string
                            // rather than an id.
                            callback.onSuccess("发布主题成功！");
                        } else {
                            callback.onFailure("发布失败，请重试！");
                        }
                    } else {
                        callback.onFailure("网络异常，请重试！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure("网络异常，请重试！");
                }
            }
        });
        pool.shutdown();

    }

    /**初始化横置显示图片尺寸*/
    protected String initImgSize(String size, int dp) {
        String imgSize = "";
        // Natural width is first capped at 700 pixels, keeping the aspect ratio.
        int canPix = 700;
        int width = 0;
        int height = 0;
        try {
            if(!StringUtils.isNullOrEmpty(size)){
                // size must be "WIDTHxHEIGHT". A missing "x" or a non-numeric part throws, and the
                // catch falls back to a square of 2·dp.
                width = Integer.parseInt(size.split("x")[0]);
                height = Integer.parseInt(size.split("x")[1]);

            }else {
                // With no size the result is a square box; dp 100 gives "200x200".
                width = dp * 2;//设置图片最大显示两倍dp
                height = dp * 2;
                return width + "x" + height;
            }

            if (width > canPix) {
                // "1400x700" gives height 700*700/1400 = 350 and width 700.
                height = height * canPix / width;
                width = canPix;
            }

            //图片长的那一边确定好显示大小
            if (width >= height && width >= dp * 2) {
                // The longer side is shrunk to 2·dp only when it reaches that. Continuing with dp
                // 100: height 350*200/700 = 100 and width 200, giving "200x100".
                height = height * (dp * 2) / width;
                width = dp * 2;
            } else if (width < height && height >= dp * 2) {
                // Taller images scale on height: "100x300" with dp 100 gives width 100*200/300 =
                // 66 by integer division and height 200. Images whose long side is under 2·dp keep
                // their size.
                width = width * (dp * 2) / height;
                height = dp * 2;
            }

        } catch (Exception e) {
            width = dp * 2;//设置图片最大显示两倍dp
            height = dp * 2;
            e.printStackTrace();
        }

        imgSize = width+"x"+height;
        return imgSize;
    }

    /**
     * 获取主题详情的评论数据
     */
    public void loadCircleDiscussList(final String sn, final String size, final String startId, final String circleId) {
        try {
            // The paging arguments pass straight through; sn also comes back as flushType so the
            // listener can tell which refresh produced the data.
            application.getNetInterFace().loadCircleDiscussList(sn, size, startId, circleId, userCode, token, new HttpGetNetData.HttpGetInterFace() {
                @Override
                public void onStart() {
                    callback.onStart();
                }

                @Override
                public void onResult(String result) {
                    try {
                        // A body that is not JSON throws into the catch below.
                        JSONObject json = new JSONObject(result);
                        if("true".equals(PreferencesUtils.isNull(json,"ret"))){
                            Map<String, Object> resultMap = new HashMap<>();
                            int max=0;
                            int min=0;
                            List<FriendDiscussModel> friendDiscussList = new ArrayList<FriendDiscussModel>();

                            //最新最旧的条数
                            try{
                                // If either id is missing, both end up 0: max is reset even when
                                // only min failed, and min keeps its initial 0.
                                max = json.getInt("max_record_id");
                                min = json.getInt("min_record_id");
                            }catch (Exception e){
                                max = 0;
                            }

                            // Both keys are stored even when zero, so the success map always has
                            // them.
                            resultMap.put("maxRecordId",max);
                            resultMap.put("minRecordId",min);

                            //详情数据解析
                            JSONArray jsonArr = json.getJSONArray("lists");
                            for(int i=0;i<jsonArr.length();i++){
                                FriendDiscussModel fdmodel = new FriendDiscussModel();

                                fdmodel.setReply_id(PreferencesUtils.isNull(jsonArr.getJSONObject(i),"reply_id"));
                                fdmodel.setCircle_id(PreferencesUtils.isNull(jsonArr.getJSONObject(i),"circle_id"));
                                fdmodel.setUser_account(PreferencesUtils.isNull(jsonArr.getJSONObject(i),"user_account"));
                                fdmodel.setUser_name(PreferencesUtils.isNull(jsonArr.getJSONObject(i),"user_name"));
                                fdmodel.setHead_imgurl(PreferencesUtils.isNull(jsonArr.getJSONObject(i),"headphoto"));
                                // Only reply_content goes through Tool.julongCircleDecoding; the
                                // other fields are stored as received.
                                fdmodel.setReply_content(Tool.julongCircleDecoding(PreferencesUtils.isNull(jsonArr.getJSONObject(i),"reply_content")));
                                fdmodel.setReply_time(PreferencesUtils.isNull(jsonArr.getJSONObject(i),"reply_time"));
                                fdmodel.setReply_user_account(PreferencesUtils.isNull(jsonArr.getJSONObject(i),"reply_user_account"));
                                fdmodel.setReply_user_name(PreferencesUtils.isNull(jsonArr.getJSONObject(i),"reply_user_name"));
                                fdmodel.setReply_reply_id(PreferencesUtils.isNull(jsonArr.getJSONObject(i),"reply_reply_id"));
                                fdmodel.setIsdel(PreferencesUtils.isNull(jsonArr.getJSONObject(i),"isdel"));
                                fdmodel.setReply_real_content(PreferencesUtils.isNull(jsonArr.getJSONObject(i),"reply_real_content"));
                                fdmodel.setReply_time_long(PreferencesUtils.isLong(jsonArr.getJSONObject(i),"reply_time_long"));
                                // Unlike the loop in loadCircleList, one bad entry here aborts the
                                // whole list and lands in the catch.
                                friendDiscussList.add(fdmodel);
                            }

                            // The success map holds maxRecordId, minRecordId, friendDiscussList
                            // and flushType.
                            resultMap.put("friendDiscussList",friendDiscussList);
                            resultMap.put("flushType",sn);
                            callback.onSuccess(resultMap);

                        }else{
                            // An empty size with sn "new" marks a first load and gets the string
                            // "500"; any other refusal gets integer 0.
                            if("new".equals(sn)&&"".equals(size)){
                                callback.onFailure("500");
                            }else{
                                callback.onFailure(0);//网络加载请求失败
                            }
                            // Shows the server's msg when present, otherwise a generic notice.
                            String msg = "".equals(PreferencesUtils.isNull(json,"msg"))?"数据请求失败，请检查网络或稍候重试。":PreferencesUtils.isNull(json,"msg");
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        if("new".equals(sn)&&"".equals(size)){
                            callback.onFailure("500");//网络加载请求失败
                        }else{
                            // Exceptions on later loads report -1, which sets them apart from the
                            // 0 of a refusal.
                            callback.onFailure(-1);//网络加载请求失败
                        }

                        Toast.makeText(context, "数据请求失败，请检查网络或稍候重试。", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.getStackTrace();
        }
    }

    /**
     * 获取主题列表数据
     * @param imgRatio 图片显示比例
     */
    public void loadCircleList(final String sn, final String number, final String startId, final String currentId, final int imgRatio) {
        try {
            // scopeId from the constructor is sent with the paging arguments and the user's
            // credentials.
            application.getNetInterFace().loadCircleList(sn, number, startId, currentId, scopeId, userCode, token, new HttpGetNetData.HttpGetInterFace() {
                @Override
                public void onStart() {
                    callback.onStart();
                }

                @Override
                public void onResult(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        if("true".equals(PreferencesUtils.isNull(json,"ret"))){
                            Map<String, Object> resultMap = new HashMap<>();
                            int max=0;
                            int min=0;
                            List<FriendModel> friendsList = new ArrayList<FriendModel>();

                            //最新最旧的条数
                            try{
                                // Same id fallback as in loadCircleDiscussList: any failure leaves
                                // both ids at 0.
                                max = json.getInt("max_record_id");
                                min = json.getInt("min_record_id");
                            }catch (Exception e){
                                max = 0;
                            }

                            resultMap.put("maxRecordId",max);
                            resultMap.put("minRecordId",min);

                            //详情数据解析
                            JSONArray jsonArr = json.getJSONArray("lists");
                            for(int i=0;i<jsonArr.length();i++){
                                //单条解析失败时跳过该条
                                try {
                                    // The per-entry try leaves a malformed topic out and still
                                    // loads the rest.
                                    FriendModel fmodel = new FriendModel();
                                    fmodel.setCircleId(PreferencesUtils.isNull(jsonArr.getJSONObject(i),"circle_id"));
                                    // This value is overwritten below by textcontent from the
                                    // decoded callbackData.
                                    fmodel.setContent(PreferencesUtils.isNull(jsonArr.getJSONObject(i),"content"));
                                    fmodel.setCreateTime(PreferencesUtils.isNull(jsonArr.getJSONObject(i),"create_time"));
                                    fmodel.setCreateUserAccount(PreferencesUtils.isNull(jsonArr.getJSONObject(i),"create_user_account"));
                                    fmodel.setCreateUserName(PreferencesUtils.isNull(jsonArr.getJSONObject(i),"create_user_name"));
                                    fmodel.setUpdateUserName(PreferencesUtils.isNull(jsonArr.getJSONObject(i),"update_user_name"));
                                    fmodel.setUpdateUserAccount(PreferencesUtils.isNull(jsonArr.getJSONObject(i),"update_user_account"));
                                    fmodel.setUpdateTime(PreferencesUtils.isNull(jsonArr.getJSONObject(i),"update_time"));
                                    fmodel.setHeadphotoUrl(PreferencesUtils.isNull(jsonArr.getJSONObject(i),"headphoto"));
                                    fmodel.setPraiseStatus(PreferencesUtils.isNull(jsonArr.getJSONObject(i),"praise_status"));
                                    fmodel.setResourceType(PreferencesUtils.isInt(jsonArr.getJSONObject(i),"resource_type"));
                                    fmodel.setStatus(PreferencesUtils.isInt(jsonArr.getJSONObject(i),"status"));
                                    fmodel.setLimitStatus(PreferencesUtils.isInt(jsonArr.getJSONObject(i),"limit_status"));
                                    fmodel.setPariseCount(PreferencesUtils.isInt(jsonArr.getJSONObject(i),"praiseCount"));
                                    fmodel.setReplyCount(PreferencesUtils.isInt(jsonArr.getJSONObject(i),"replyCount"));
                                    fmodel.setCreateTimeLong(PreferencesUtils.isLong(jsonArr.getJSONObject(i),"create_time_long"));
                                    fmodel.setUpdateTimeLong(PreferencesUtils.isLong(jsonArr.getJSONObject(i),"update_time_long"));
                                    fmodel.setCircle_type(PreferencesUtils.isNull(jsonArr.getJSONObject(i),"circle_type"));
                                    fmodel.setClassname(PreferencesUtils.isNull(jsonArr.getJSONObject(i),"classname"));
                                    fmodel.setIsdel(PreferencesUtils.isNull(jsonArr.getJSONObject(i),"isdel"));//解析出是否已删除标识

                                    //内容解析
                                    String content = PreferencesUtils.isNull(jsonArr.getJSONObject(i),"callbackData");
                                    // callbackData must decode to a JSON object; if it does not,
                                    // the catch below drops the whole entry.
                                    content = Tool.julongCircleDecoding(content);
                                    JSONObject jo = new JSONObject(content);
                                    fmodel.setContent(PreferencesUtils.isNull(jo,"textcontent"));
                                    fmodel.setVideocontent(PreferencesUtils.isNull(jo,"videocontent"));
                                    fmodel.setVideoimgurl(PreferencesUtils.isNull(jo,"videoimgurl"));
                                    fmodel.setVideolong(PreferencesUtils.isNull(jo,"videolong"));
                                    fmodel.setShareContent(PreferencesUtils.isNull(jo,"sharecontent"));//网络转载信息
                                    fmodel.setShareContenturl(PreferencesUtils.isNull(jo,"sharecontenturl"));
                                    fmodel.setShareImgurl(PreferencesUtils.isNull(jo,"shareimgurl"));

                                    //图片
                                    String imgArr = PreferencesUtils.isNull(jo,"imgcontent");
                                    List<String> imgList = new ArrayList<String>();

                                    // URLs are comma-separated; an empty string yields an empty
                                    // list rather than one blank entry.
                                    if(!"".equals(imgArr)){
                                        for(int k=0;k<imgArr.split(",").length;k++){
                                            imgList.add(imgArr.split(",")[k]);
                                        }
                                    }

                                    fmodel.setImgcontentList(imgList);

                                    //解析出处理好的尺寸
                                    if(imgRatio>0){
                                        // Layout values are computed only when imgRatio is
                                        // positive; otherwise ImgSize2First and GridImgsBean stay
                                        // unset.
                                        String imgsize = PreferencesUtils.isNull(jo,"imgsize");
                                        if(imgList.size()==1){//1张图
                                            // A single image gets a scaled WIDTHxHEIGHT from
                                            // initImgSize, with imgRatio as dp.
                                            fmodel.setImgSize2First(initImgSize(imgsize,imgRatio));
                                        }else if(imgList.size()>1){
                                            int gap = 3;//图片大块的3间隙

                                            if(imgList.size()<3){
                                                // Two images give 2 % 3 = 2; three images, or five
                                                // and more, keep 3; four are set to 2 below.
                                                gap = imgList.size()%3;
                                            }

                                            if(imgList.size()==4){
                                                gap = 2;
                                            }
                                            // Encoded as gap_(gap*imgRatio); two images with
                                            // imgRatio 100 give "2_200".
                                            fmodel.setGridImgsBean(gap+"_"+gap * imgRatio);
                                        }

                                    }

                                    friendsList.add(fmodel);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // friendsList can be shorter than lists when entries were skipped, and
                            // can be empty; the map also holds maxRecordId, minRecordId and
                            // flushType.
                            resultMap.put("friendsList",friendsList);
                            resultMap.put("flushType",sn);
                            callback.onSuccess(resultMap);

                        }else{
                            // Failures here pass a Map rather than a String or a number.
                            // firstFailure "500" appears only on a first load, and flushType is
                            // always present.
                            if("new".equals(sn)&&"".equals(number)){
                                Map<String, String> failureMap = new HashMap<String, String>();
                                failureMap.put("firstFailure", "500");//网络拉取请求失败
                                failureMap.put("flushType", sn);
                                callback.onFailure(failureMap);
                            }else{
                                Map<String, String> failureMap = new HashMap<String, String>();
                                failureMap.put("flushType", sn);
                                callback.onFailure(failureMap);//网络拉取请求失败
                            }
                        }
                    } catch (Exception e) {
                        // Parse failures outside the per-entry loop, such as a missing lists
                        // array, take the same two paths as a refusal.
                        if("new".equals(sn)&&"".equals(number)){
                            Map<String, String> failureMap = new HashMap<String, String>();
                            failureMap.put("firstFailure", "500");//网络拉取请求失败
                            failureMap.put("flushType", sn);
                            callback.onFailure(failureMap);
                        }else{
                            Map<String, String> failureMap = new HashMap<String, String>();
                            failureMap.put("flushType", sn);
                            callback.onFailure(failureMap);//网络拉取请求失败
                        }

                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            // If the request cannot be started, for example when application is null, the callback
            // gets no call at all.
            e.getStackTrace();
        }
    }
}
