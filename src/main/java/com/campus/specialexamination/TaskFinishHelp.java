/*
 * Process-wide singleton that tells the user the current examination has been reviewed and offers
 * to open its result page. dealError creates and shows a non-cancelable dialog only when none is
 * currently showing. Right after showing it, it posts an IExamTaskEvent closeloading, and
 * AddSortSuffixActivity is one listener that closes its loading dialog on that event. Either
 * button posts an IExamEvent close2task, which screens such as AddSortSuffixActivity answer by
 * finishing. The confirm button also opens WebviewActivity on the result URL.
 */
package com.campus.specialexamination;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.campus.activity.WebviewActivity;
import com.campus.conmon.Constants;
import com.campus.conmon.PreferencesUtils;
import com.campus.specialexamination.interceptor.IExamEvent;
import com.campus.specialexamination.interceptor.IExamTaskEvent;
import com.campus.view.dialog.AlertDialog;
import com.mx.garrano.utils.ACache;

import de.greenrobot.event.EventBus;

/**
 * 任务结束辅助类
 *
 */
public class TaskFinishHelp {
    private static TaskFinishHelp instance;

    private AlertDialog dialog;

    /**
     * Creates the instance lazily. The second null check inside the lock stops two threads that
     * both passed the first check from each building an instance.
     */
    public static TaskFinishHelp getInstance() {
        if (instance == null) {
            synchronized (TaskFinishHelp.class) {
                if (instance == null) {
                    instance = new TaskFinishHelp();
                }
            }
        }
        return instance;
    }

    // 任务终止
    public void dealError(final Context context) {
        // If a dialog is already visible, a repeated call does nothing, so repeated stop signals
        // produce a single prompt.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new AlertDialog(context).builder().setCancelable(false).setMsg("当前检查已审核完毕,是否查看检查结果?").setPositiveButton("确定", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, WebviewActivity.class);
                    intent.putExtra("title", "检查结果");
                    intent.putExtra("canShare", true);
                    // The URL is the business base URL, then the result path, then the cached
                    // "checkschoolid" value, then "&token=" and the stored token, concatenated in
                    // that order.
                    intent.putExtra("url", Constants.BUSINESS_URL + Constant.ExamResultUrl + ACache.get(context).getAsString("checkschoolid") + "&token=" + PreferencesUtils
                            .getSharePreStr(context, "TOKEN"));
                    context.startActivity(intent);
                    // close2task is posted after the result page has been started, so the
                    // listening exam screens close behind it.
                    EventBus.getDefault().post(new IExamEvent(IExamEvent.IStatus.close2task));
                }
            }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new IExamEvent(IExamEvent.IStatus.close2task));
                }
            });
            dialog.show();
            // The loading dialogs are closed as soon as this prompt appears, without waiting for
            // the user to answer.
            EventBus.getDefault().post(new IExamTaskEvent(IExamTaskEvent.IStatus.closeloading, null));
        }

    }
}
