/*
 * Prepares default data for a new broadcast task and opens TaskInfoAddActivity in add mode.
 * buildTaskData fills an AddTaskDataStuct with a send time, fresh IDs and the stored user name.
 * intent2Add copies those values, together with fixed flags, into a Bundle under AppData keys and
 * starts the activity. The passed Context must be able to start an activity.
 */
package com.campus.broadcast.interceptor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.campus.activity.DateUtil;
import com.campus.broadcast.Constant;
import com.campus.broadcast.activity.BroadcastTaskActivity;
import com.campus.broadcast.activity.TaskInfoAddActivity;
import com.campus.conmon.AddTaskDataStuct;
import com.campus.conmon.AppData;
import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class Handle2TaskAdd {
    private Context context;

    public Handle2TaskAdd(Context context) {
        this.context = context;
    }

    /**
     * Sets the send time to the current time, formatted like "2024-01-31 08:05:09". The content
     * type is -1, the execution count is "1", the task name is empty and the publisher is the
     * "USERNAME" preference. Level, length and area are not set here, so they keep the
     * AddTaskDataStuct defaults.
     */
    private AddTaskDataStuct buildTaskData() {
        SimpleDateFormat hmsdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        AddTaskDataStuct taskData = new AddTaskDataStuct();
        taskData.mTsendTimeString = hmsdf.format(new Date());
        taskData.mTContentString = "";
        taskData.mTTypeInt = -1;
        taskData.mUpTaskTypeString = DateUtil.getString(context, R.string.notify);
        taskData.mTUuidString = generateId();
        taskData.mResIdString = generateId();
        taskData.mExcueCount = "1";
        SimpleDateFormat dateFormat = new SimpleDateFormat("HHmmss");
        String username = PreferencesUtils.getSharePreStr(context, "USERNAME");
        taskData.mTNameString = "";
        taskData.mPubNameString = username;
        return taskData;
    }

    /**
     * Gives a 32-character hex string: a random UUID with its four hyphens removed. Each call
     * produces a separate ID, so the task UUID and the resource ID differ.
     */
    private String generateId() {
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    /**
     * Builds the task data and hands it to TaskInfoAddActivity as extras. Any exception thrown
     * while building or starting is caught here and not passed to the caller.
     */
    public void intent2Add() {
        try {
            AddTaskDataStuct taskData = buildTaskData();
            Intent i = new Intent(context, TaskInfoAddActivity.class);
            Bundle data = new Bundle();
            data.putString(AppData.TASK_NAME, taskData.mTNameString);
            data.putInt(AppData.TASK_TYPE, 1);
            data.putInt(AppData.TASK_SATUS, 0);

            // The "Type" extra is 1 when Constant.isDirectConnect reports true and 0 otherwise.
            if (Constant.isDirectConnect(context)) {
                data.putInt("Type", 1);
            } else {
                data.putInt("Type", 0);
            }

            data.putString(AppData.TASK_EXECUTOR, taskData.mPubNameString);
            data.putInt(AppData.TASK_LEVEL, taskData.mTLevelInt);
            // The start time is passed empty, so the add screen begins with no scheduled start.
            data.putString(AppData.TASK_START_TIMER,  "");
            data.putInt(AppData.TASK_EXE_LEN, taskData.mTlen);
            data.putString(AppData.TASK_AREA, taskData.mTAreaString);
            data.putString(AppData.TASK_CONTENT, taskData.mTContentString);
            data.putString("TTT_ID", taskData.mTUuidString);
            data.putInt(AppData.TASK_CONTENT_TYPE, taskData.mTTypeInt);
            data.putString(AppData.TASK_EXE_TIMES, taskData.mExcueCount);
            data.putString(AppData.TASK_RES_ID, taskData.mResIdString);
            // Marks the screen as opened for adding ("ADD") with editing enabled and ISAUTO false.
            data.putString(AppData.TASK_ACTIVITY_FROM, "ADD");
            data.putBoolean(AppData.TASK_EDIT_LOG, true);
            data.putBoolean("ISAUTO", false);
            data.putInt(BroadcastTaskActivity.TASK_DESC, 1);
            i.putExtras(data);
            context.startActivity(i);
        } catch (Exception e) {
        }
    }
}
