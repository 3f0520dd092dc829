/*
 * Process-wide holder for the logged-in session's cached state: one tracked activity, the current
 * user's roster record, chat and pubsub flags, and a list of roster updates. It also supplies two
 * comparators for ordering roster entries. Callers reach it through instance(). clear() resets
 * every field and drops the singleton, so the next instance() call starts from fresh defaults.
 */
package com.mx.garrano.kernel;

import android.app.Activity;
import android.content.Context;

import com.mx.garrano.db.DBManager;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Title: KernerHouse.java
 * Description: 系统的核心单例类
 */
public class KernerHouse {
    /**
     * getUpdateList() returns this live list, so callers add and remove entries directly; clear()
     * empties it.
     */
    private List<StudyRouster> updateList = new ArrayList<StudyRouster>();
    private static KernerHouse instance = null;

    private String yaJid="";
    /**
     * Holds at most one activity after any addActivity() call.
     */
    public List<Activity> mActivityList = new ArrayList<Activity>();
    private String chatFromJid = "";
    /**用来保存home键是否按下*/
    private boolean keyHomeDown = false;
    private StudyRouster myInfo = null;
    private boolean loadRouster = false;
    private boolean pubsubUi = false;

    /**
     * Synchronized so that concurrent first calls create only one object; after clear() a new one
     * is built here.
     */
    public static synchronized KernerHouse instance() {
        if (instance == null) {
            instance = new KernerHouse();
        }
        return instance;
    }

    /**
     * Each earlier activity is finished before the new one is stored. For example, adding C while
     * A and B are tracked finishes both and leaves only C.
     */
    public void addActivity(Activity ac) {
        for (int i = 0; i < mActivityList.size(); i++) {
            mActivityList.get(i).finish();
        }
        mActivityList.clear();
        mActivityList.add(ac);
    }

    public boolean bIsLoadRouster(){
        return loadRouster;
    }
    public void clear() {
        loadRouster=false;
        chatFromJid = "";
        // Once this is nulled, instance() hands out a new object, while any old reference still
        // sees this cleared one.
        instance = null;
        keyHomeDown= false;
        myInfo = null;
        pubsubUi = false;
        yaJid = "";
        mActivityList.clear();
        updateList.clear();
    }

    public StudyRouster findRousterByJid(String jid, final Context context) {
        return DBManager.Instance(context).getRousterDb().queryByJid("",jid);
    }
    public String getChatFromJid() {
        return chatFromJid;
    }
    public Boolean getKeyHomeDown() {
        return keyHomeDown;
    }
    /**
     * Reads the stored account name, trimmed, and reloads from the database when nothing is cached
     * or the cached record has a different jid. If the query throws, the previous value is
     * returned, and it may be null.
     */
    public StudyRouster getMyInfo(final Context context) {
        String curJid = PreferencesUtils.getSharePreStr(context,
                "account_username").trim();
        if (myInfo == null || !curJid.equals(myInfo.getJid())) {
            try {
                myInfo = DBManager.Instance(context).getRousterDb().queryByPtotypeandJid(5, curJid);
            } catch (Exception e) {
            }
        }
        return myInfo;
    }

    public boolean getPubsubUi() {
        return pubsubUi;
    }

    public List<StudyRouster> getUpdateList() {
        return updateList;
    }

    public String getYaJid() {
        return yaJid;
    }

    public void setChatFromJid(String chatFromJid) {
        this.chatFromJid = chatFromJid;
    }

    public void setKeyHomeDown(Boolean keyHomeDown) {
        this.keyHomeDown = keyHomeDown;
    }
    public void setLoadRouster(boolean loadRouster) {
        this.loadRouster = loadRouster;
    }

    public void setPusubUi(boolean bPunsubUi) {
        this.pubsubUi = bPunsubUi;
    }
    public void setYaJid(String yaJid) {
        this.yaJid = yaJid;
    }

    /**
     * description 根据中文首字母排序
     */
    public class PinyinComparator implements Comparator<StudyRouster> {
        /**
         * A string of only spaces counts as blank because it is trimmed first.
         */
        private boolean isBlank(String str) {
            return "".equals(str.trim());
        }

        /**
         * Null pinyin is treated as empty, and blank entries sort before all others. The rest use
         * case-sensitive String.compareTo; for example, "" against "li" gives -1.
         */
        @Override
        public int compare(StudyRouster lhs, StudyRouster rhs) {
            String pinyin1 = lhs.getPinying();
            String pinyin2 = rhs.getPinying();
            if (pinyin1== null){
                pinyin1 = "";
            }
            if (pinyin2 == null){
                pinyin2 = "";
            }

            if (isBlank(pinyin1) && isBlank(pinyin2)){
                return 0;
            }else if (isBlank(pinyin1)){
                return -1;
            }else if (isBlank(pinyin2)){
                return 1;
            }

            return pinyin1.compareTo(pinyin2);
        }
    }

    /**
     * description 根据联系人当前的状态排序
     */
    public class RousterStatusComparator implements Comparator<StudyRouster> {

        /**
         * Sorts by descending status: status 3 against status 1 returns -1, so the higher status
         * comes first.
         */
        @Override
        public int compare(StudyRouster a, StudyRouster b) {
            int statusA = a.getStatus();
            int statusB = b.getStatus();
            if (statusB < statusA){
                return -1;
            }else if (statusB == statusA){
                return 0;
            }else{
                return 1;
            }
        }
    }
}
