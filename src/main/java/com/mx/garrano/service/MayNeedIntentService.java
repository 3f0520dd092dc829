/*
 * Runs start-up work on the IntentService worker thread. It may fetch patrol tasks and, for type
 * 0, looks up the account for the stored mobile number.
 */
package com.mx.garrano.service;

import android.app.IntentService;
import android.content.Intent;

import com.campus.patrol.PatrolOperator;
import com.mx.garrano.utils.AccountChangeUtil;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Utils;

/**
 * app启动后用到的操作
 */
public class MayNeedIntentService extends IntentService {

    public MayNeedIntentService() {
        super("MayNeedIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Patrol tasks are fetched for every intent when the inspect_daily permission is held,
        // whatever the type extra says.
        if (Utils.isHavePower(this, "inspect_daily")) {
            PatrolOperator operator = new PatrolOperator(this);
            operator.getPatrolTask();
        }
        // A missing type extra reads as 0, so a bare start intent also runs the account lookup;
        // any other value does nothing more here.
        int argument = intent.getIntExtra("type", 0);
        switch (argument) {
            case 0:
                AccountChangeUtil accountChangeUtil = new AccountChangeUtil(this, PreferencesUtils.getSharePreStr(this, "MOBILE_NUM"), 1);
                accountChangeUtil.getAccount();
                break;

            default:
        }
    }
}
