/*
 * Bridges the running StudyService to the rest of the app. Each construction becomes the object
 * returned by instance() and owns a RousterAbility built on that service. loginout() tears down
 * the session state.
 */
package com.mx.garrano.kernel;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mx.garrano.StudyApplication;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.service.StudyService;
import com.mx.garrano.utils.PreferencesUtils;
import com.welvelix.mode.LoginEvent;

import de.greenrobot.event.EventBus;

/**
 * Title: StudyConnectionAdapter.java
 * Description: 连接适配层
 */
public class StudyConnectionAdapter {
    /**
     * Null until the first constructor call; a later construction replaces it.
     */
    private static StudyConnectionAdapter currentInstance = null;
    private StudyService studyService;
    private RousterAbility rosterAbility;
    private SharedPreferences preferences;

    static {
        // Class.forName runs the reconnection class's static initialisation before any connection
        // exists; if the class cannot be loaded, only the stack trace is printed.
        try {
            // 预先加载smack的重连管理类
            Class.forName("org.jivesoftware.smack.ReconnectionManager");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public StudyConnectionAdapter(StudyService objService) {
        studyService = objService;
        preferences = PreferenceManager.getDefaultSharedPreferences(studyService.getApplicationContext());
        rosterAbility = new RousterAbility(studyService);
        currentInstance = StudyConnectionAdapter.this;
    }

    public static StudyConnectionAdapter instance() {
        return currentInstance;
    }

    public RousterAbility getRosterAbility() {
        if (rosterAbility == null) {
            rosterAbility = new RousterAbility(studyService);
        }
        return rosterAbility;
    }

    /**
     * Marks initialisation as not done and broadcasts a logout event carrying the given action
     * code. It then closes the database, clears KernerHouse's cache and empties the
     * campus_business preference.
     */
    public void loginout(int iAction){
        StudyApplication.mInitSuccessful = false;
        LoginEvent loginEvent = new LoginEvent(LoginEvent.eConnect.on_login_out,iAction);
        EventBus.getDefault().post(loginEvent);
        //关闭db
        DBManager.Instance(studyService).closeDatabase();
        //清除KernerHouse中缓存的信息
        KernerHouse.instance().clear();
        //清空校园业务配置
        PreferencesUtils.putSharePre(studyService,"campus_business","");
    }
}
