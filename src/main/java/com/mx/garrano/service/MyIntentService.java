/*
 * Handles early-warning actions on the IntentService worker thread. Only intents tagged as coming
 * from EarlyWarningPopActivity are processed. Depending on the alarm id and handle type in the
 * bundle, it hands the work to EarlyWarnOperator or to MenuHelp.
 */
package com.mx.garrano.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.mx.garrano.activity.EarlyWarningPopActivity;
import com.mx.garrano.asynctask.EarlyWarnOperator;
import com.mx.garrano.menupower.MenuHelp;
import com.mx.garrano.model.StudyMessage;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 智慧预警的IntentService
 */
public class MyIntentService extends IntentService {

    public MyIntentService() {
        super("MyIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String flag = intent.getStringExtra("flagTask");
        // Class.toString() yields "class " followed by the full class name, so the sender must put
        // that exact string, in any letter case, under flagTask.
        if (flag != null && flag.equalsIgnoreCase(EarlyWarningPopActivity.class.toString())) {
            Bundle data = intent.getBundleExtra("bundle");
            if (data != null) {
                int type = data.getInt("handletype", -1);//预警处理类型
                String alarmId = data.getString("alarminfoid");//预警id
                String msgDate = data.getString("msgDate");
                String ids = data.getString("ids");
                StudyMessage message = (StudyMessage) data.getSerializable("msg");
                // This branch runs when the alarm id is missing or the handle type is -1. A type
                // of -1 therefore never reaches MenuHelp. Only the combination of an empty alarm
                // id, type 1 and a message with append data does.
                if (StringUtils.isNullOrEmpty(alarmId) || type == -1) {
                    if (message != null && !TextUtils.isEmpty(message.getMessage_append_data()) && type == 1) {
                        MenuHelp menuHelp = new MenuHelp(getApplicationContext());
                        menuHelp.handleAlarm(message, type, msgDate, ids);
                    }
                } else {
                    // A non-empty ids value takes precedence over the single alarm id; for
                    // example, ids "a" with alarm id "b" sends "a".
                    String alarmIds = "";
                    if (!TextUtils.isEmpty(ids)) {
                        alarmIds = ids;
                    } else {
                        alarmIds = alarmId;
                    }
                    EarlyWarnOperator operatAlram = new EarlyWarnOperator(getApplicationContext());
                    operatAlram.handleAlarmInfo(type, alarmIds, msgDate);
                }
            }
        }
    }
}
