/*
 * Runs the face-image part of an organisation switch and the login that follows it. changeOrg
 * reports the start, uploads the image on a single background thread and hands the result to a
 * Handler. The Handler then calls AgentUtil.changeAgentUserOrg or reports failure to the
 * AgentView. The view may be null, so each report checks it first.
 */
package com.campus.agent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mx.garrano.utils.AccountChangeUtil;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class AgentTool {
    private Context context;
    private AgentView view;
    private AgentUtil agentUtil;
    public static final boolean NEED_FACECHECK = true;

    public AgentTool(Context context, AgentView view) {
        this.context = context;
        this.view = view;
        agentUtil = new AgentUtil(context, view);
    }

    public void backAgent(){
        agentUtil.checkAgentUserBack();
    }

    public void changeOrg(final String orgId, final byte[] imgData) {
        // The no-argument Handler belongs to the thread that built this object, so messages 0, 1
        // and 2 are handled there, not on the upload thread.
        handler.sendEmptyMessage(0);
        ScheduledExecutorService executorService = new ScheduledThreadPoolExecutor(1);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String img = Tools.uploadImage(context, "face.jpg", imgData);
                // A null or empty upload result ends the switch with message 1.
                if (img == null || img.length() == 0) {
                    handler.sendEmptyMessage(1);
                } else {
                    // 提交身份切换信息
                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    Map<String, String> msgObj = new HashMap<>();
                    msgObj.put("img", img);
                    msgObj.put("orgid", orgId);
                    msg.obj = msgObj;
                    handler.sendMessage(msg);

                }
            }
        });
        // shutdown lets the submitted upload finish and then frees the thread.
        executorService.shutdown();
    }

    /**
     * 登录调整
     *
     * @param mode 0 使用当前账号重新登录，其他值重新获取账号
     */
    public void login(int mode) {
        // Only 0 logs in again with the stored username; -1 and any other value fetch the account
        // again.
        if (mode == 0) {
            new AccountChangeUtil(context).loginServer(PreferencesUtils.getSharePreStr(context, "account_username"));
        } else {
            new AccountChangeUtil(context).getAccount();
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @SuppressWarnings("unchecked")
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:// 开始
                    if (view != null) {
                        view.onStart("人脸图片上传中...");
                    }

                    break;
                case 1:// 上传人脸失败
                    if (view != null) {
                        view.onFailure("人脸图片上传失败");
                    }

                    break;
                case 2://切换身份
                    try {
                        Map<String, String> tmsg = (Map<String, String>) msg.obj;
                        // A missing or wrongly typed map ends in onFailure with the switch-failed
                        // text.
                        agentUtil.changeAgentUserOrg(tmsg.get("orgid"), tmsg.get("img"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (view != null) {
                            view.onFailure("切换失败");
                        }
                    }
                    break;
            }
        }
    };
}
