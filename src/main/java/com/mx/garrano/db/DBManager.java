/*
 * Keeps one process-wide manager that opens a per-account SQLite file plus a shared account file,
 * and hands out table helpers built on first use. Instance creates and opens the manager the first
 * time; after that it calls dealDB, which reopens only when the stored login name no longer
 * matches the open file. OpenDatabase clears the cached helpers before switching files, so later
 * getters bind to the new handle. It also rebuilds a few tables when the schema version saved for
 * that account differs. closeDatabase and deleteTable release the handles and clear the singleton,
 * so the next Instance call starts fresh.
 */
package com.mx.garrano.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;

import com.campus.application.MyApplication;
import com.campus.download.DownloadDb;
import com.mx.garrano.menupower.BusinessDb;
import com.mx.garrano.shortcut.ShortcutDb;
import com.mx.garrano.utils.PreferencesUtils;

/**
 * 数据库管理类
 */
public class DBManager {
    public final static String PACKAGE_NAME = "com.mx.garrano";

    /**
     * Shared instance, set by Instance. It is cleared by closeDatabase, deleteTable, and by dealDB
     * or OpenDatabase when no account name is stored.
     */
    private static DBManager instance = null;
    private final int limit = 4 * 100000;
    private SQLiteDatabase writableDb;// 账号对应的数据库
    private SQLiteDatabase accountDb;// 用来存储登录账号的数据库
    /**
     * Built on accountDb and, unlike the helpers below, not reset by clearCachedTables;
     * OpenDatabase opens accountDb only when it is null, so it stays open across account switches.
     */
    private LoginAccountTable accountTable;
    private RousterDb rosterDb;
    private AddRousterDb addRosterDb;
    private MySettingDb mySettingDb;

    private NewsDb newsDb;
    private NotifyMessageDb notifyMessageDb;
    private ClusterDb clusterDb;
    private ClazzCircleTable clazzCircleTable; // 班级圈
    private PhotographTable photographTable;
    private PatrolDb patrolDb;//巡查
    private InspectionDb inspectionDb;
    private BusinessDb businessDb;//业务
    private ShortcutDb shortcutDb;//快捷入口
    private DownloadDb downloadDb;//下载记录
    private MenuItemPowerTable menuItemPowerTable;//菜单权限

    /**
     * The first call builds and opens the manager, and each later call runs dealDB, which may
     * reopen the file or clear instance. The returned value is therefore null when no account name
     * is stored.
     */
    public static DBManager Instance(Context context) {
        if (null == instance) {
            instance = new DBManager();
            instance.OpenDatabase(context);
        } else {// 切换账号后重新打开数据库
            instance.dealDB(context);
        }
        return instance;
    }

    /**
     * Dropping the helper references makes each getter build a new helper on the current
     * writableDb; otherwise they would keep the previous account's handle.
     */
    private void clearCachedTables() {
        try {
            rosterDb = null;
            addRosterDb = null;
            mySettingDb = null;
            newsDb = null;
            notifyMessageDb = null;
            clusterDb = null;
            clazzCircleTable = null;
            photographTable = null;
            patrolDb = null;
            businessDb = null;
            shortcutDb=null;
            inspectionDb=null;
            downloadDb=null;
            menuItemPowerTable=null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前数据库管理类的实例
     *
     * @return 当前实例，可能为 null
     */
    public static DBManager getCloseDb() {
        // Returns the current manager without opening anything; it is null before the first
        // Instance call and after closeDatabase.
        return instance;
    }

    /**
     * Schema version saved in preferences under each account name; a stored value that differs, or
     * no stored value, makes OpenDatabase call dorpTable.
     */
    private String version = "1.0.0.1";

    /**
     * 打开数据库
     *
     * @param context 上下文对象
     * @return 数据库是否打开
     */
    public synchronized boolean OpenDatabase(Context context) {
        boolean result = false;
        try {
            clearCachedTables();
            String da = Environment.getDataDirectory().getAbsolutePath();
            // Example: with a data directory of /data and account u1, the files are
            // /data/data/com.mx.garrano/u1 and /data/data/com.mx.garrano/account.
            String dbPath = "/data" + da + "/" + PACKAGE_NAME + "/";
            String username = PreferencesUtils.getSharePreStr(context,
                    "account_username").trim();
            if (!TextUtils.isEmpty(username)) {
                //账号数据库
                String accountDbPath = dbPath + "account";
                //用户数据库
                String userDbPath = dbPath + username;
                // The user file is reopened only when its path changes, so calling this again for
                // the same account keeps the open handle.
                if (this.writableDb == null) {
                    this.writableDb = SQLiteDatabase.openDatabase(userDbPath, null, SQLiteDatabase.CREATE_IF_NECESSARY);
                } else if (!userDbPath.equals(this.writableDb.getPath())) {
                    this.writableDb.close();
                    this.writableDb = null;
                    this.writableDb = SQLiteDatabase.openDatabase(userDbPath, null, SQLiteDatabase.CREATE_IF_NECESSARY);
                }
                if (this.accountDb == null) {
                    this.accountDb = SQLiteDatabase.openDatabase(accountDbPath, null, SQLiteDatabase.CREATE_IF_NECESSARY);
                }
                //版本号不同，则重建表
                String v = PreferencesUtils.getSharePreStr(context, username);
                if (null == v || v.length() <= 0 || !v.equals(version)) {
                    // Instance(context) returns this object here, since instance is already set.
                    // dealDB sees the path it just opened and does nothing. dorpTable builds the
                    // helpers that clearCachedTables has just nulled, on the file opened above.
                    Instance(context).dorpTable();
                    PreferencesUtils.putSharePre(context, username, version);
                }
                result = true;
            } else {
                // With no stored account, nothing is opened and the singleton is cleared; this
                // object remains but returns false.
                instance = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure both handles are closed and the singleton is cleared, so the next
            // Instance call starts over.
            this.closeDatabase();
        }
        return result;
    }

    /**
     * 关闭数据库
     */
    public synchronized void closeDatabase() {
        try {
            // If writableDb is already null, the exception skips the remaining closes; instance is
            // still cleared by finally.
            this.writableDb.close();
            this.accountDb.close();
            this.writableDb = null;
            this.accountDb = null;
        } catch (Exception e) {
            // 忽略关闭时的异常
        } finally {
            instance = null;
        }
    }

    public void dealDB(Context context) {
        String da = Environment.getDataDirectory().getAbsolutePath();
        String dbPath = "/data" + da + "/" + PACKAGE_NAME + "/";
        String username = PreferencesUtils.getSharePreStr(context, "account_username").trim();
        if (TextUtils.isEmpty(username)) {
            clearCachedTables();
            instance = null;
        } else {
            String pathDB = dbPath + username;
            // Compares the full file path with the open handle, so a changed login name or a null
            // handle leads to OpenDatabase.
            if (this.writableDb == null || !pathDB.equals(this.writableDb.getPath())) {
                instance.OpenDatabase(context);
            }
        }
    }

    /**
     * 删除数据库
     *
     * @param context 上下文对象
     */
    public void deleteTable(Context context) {
        try {
            String da = Environment.getDataDirectory().getAbsolutePath();
            String dbPath = "/data" + da + "/" + PACKAGE_NAME + "/";
            String username = PreferencesUtils.getSharePreStr(context,
                    "account_username");
            username = username.trim();
            String pathDB = dbPath + username;
            // Removes the current account's file by its full path, then releases both handles and
            // clears the singleton; the account file itself is kept.
            context.deleteDatabase(pathDB);

            this.writableDb.close();
            this.accountDb.close();
            this.writableDb = null;
            this.accountDb = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            instance = null;
        }
    }

    /**
     * Rebuilds only the roster, setting, notify-message and news tables, building their helpers
     * first where needed.
     */
    public void dorpTable() {

        // Each getter constructs its helper when it is missing, so these checks pass and every
        // block drops and recreates its table on writableDb.
        if (getRousterDb() != null) {
            rosterDb.dropTable();
            rosterDb.createRousterTable();
        }
        if (getMySettingDb() != null) {
            mySettingDb.dropTable();
            mySettingDb.createMySettingTable();
        }
        if (getNotifyMessageDb() != null) {
            notifyMessageDb.dropTable();
            notifyMessageDb.createChatMessage();
        }

        if (getNewsDb() != null) {
            newsDb.dropTable();
            newsDb.creatNewsTable();
        }
    }

    public LoginAccountTable getAccountTable() {
        if (null == accountTable) {
            // Built on whatever accountDb holds at first call, so calling this before a successful
            // OpenDatabase gives the helper a null handle.
            accountTable = new LoginAccountTable(accountDb);
        }
        return accountTable;
    }

    public AddRousterDb getAddRousterDb() {
        if (null == addRosterDb) {
            addRosterDb = new AddRousterDb(writableDb);
        }
        return addRosterDb;
    }

    public BusinessDb getBusinessDb() {
        if (businessDb == null) {
            businessDb = new BusinessDb(writableDb);
        }
        return businessDb;
    }

    public ClusterDb getClusterDb() {

        if (null == clusterDb) {
            // The account name is read when the helper is built, and ClusterDb keeps it until
            // clearCachedTables drops the helper.
            String username = PreferencesUtils.getSharePreStr(MyApplication.getInstance(), "account_username").trim();
            clusterDb = new ClusterDb(writableDb, username);
        }
        return clusterDb;
    }

    public DownloadDb getDownloadDb() {
        if (null == downloadDb) {
            downloadDb = new DownloadDb(writableDb);
        }
        return downloadDb;
    }

    public ClazzCircleTable getFriendCircleTable() {
        if (null == clazzCircleTable) {
            clazzCircleTable = new ClazzCircleTable(writableDb);
        }
        return clazzCircleTable;
    }


    public InspectionDb getInspectionDb() {
        if (inspectionDb == null) {
            inspectionDb = new InspectionDb(writableDb);
        }
        return inspectionDb;
    }

    public MenuItemPowerTable getMenuItemPowerTable() {
        if (null == menuItemPowerTable) {
            menuItemPowerTable = new MenuItemPowerTable(writableDb);
        }
        return menuItemPowerTable;
    }

    public MySettingDb getMySettingDb() {
        if (null == mySettingDb) {
            mySettingDb = new MySettingDb(writableDb);
        }
        return mySettingDb;
    }

    public NewsDb getNewsDb() {
        if (null == newsDb) {
            newsDb = new NewsDb(writableDb);
        }
        return newsDb;
    }

    public NotifyMessageDb getNotifyMessageDb() {
        if (null == notifyMessageDb) {
            notifyMessageDb = new NotifyMessageDb(writableDb);
        }
        return notifyMessageDb;
    }

    public PatrolDb getPatrolDb() {
        if (patrolDb == null) {
            patrolDb = new PatrolDb(writableDb);
        }
        return patrolDb;
    }

    public PhotographTable getPhotographTable() {
        if (null == photographTable) {
            photographTable = new PhotographTable(writableDb);
        }
        return photographTable;
    }

    public RousterDb getRousterDb() {
        if (null == rosterDb) {
            rosterDb = new RousterDb(writableDb);
        }
        return rosterDb;
    }

    public ShortcutDb getShortcutDb() {
        if (shortcutDb == null) {
            shortcutDb = new ShortcutDb(writableDb);
        }
        return shortcutDb;
    }


}
