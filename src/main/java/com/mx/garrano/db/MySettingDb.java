/*
 * Stores app settings in the single row of the my_setting table. The constructor calls
 * createMySettingTable, which on first creation makes five base columns and inserts one default
 * row, then adds alarmVoice, alarmVibrate, patrolUploadSet and voicePlay with defaults whenever
 * columnExists does not find them. queryIsLocalDb reads the first row into a StudySetting, and
 * updateMySetting rewrites every row with no where clause, so both rely on there being one row.
 */
package com.mx.garrano.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mx.garrano.model.StudySetting;

public class MySettingDb {
    private final String tableName = "my_setting";
    private final String alarmVoiceColumn = "alarmVoice";
    private final String alarmVibrateColumn = "alarmVibrate";
    private final String patrolUploadSetColumn = "patrolUploadSet";
    private final String voicePlayColumn = "voicePlay";
    private SQLiteDatabase database;

    public MySettingDb(SQLiteDatabase database) {
        this.database = database;
        createMySettingTable();
    }

    /**
     * 判断sqlite中该表是否存在某列
     */
    private boolean columnExists(SQLiteDatabase db, String table, String column) {
        // The LIKE test searches the table's CREATE statement text in sqlite_master, so any
        // occurrence of the name as a substring of that text counts as the column being present.
        Cursor cursor = null;
        try {
            // 检查列是否存在
            cursor = db.rawQuery("select * from sqlite_master where name = ? and sql like ?",
                    new String[]{table, "%" + column + "%"});
            if (cursor != null && cursor.moveToFirst())
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return false;
    }

    /**
     * Returns false for a null database or any exception, otherwise true. The default row is
     * inserted only when the table is new, so after dropTable the next call recreates it with one
     * fresh row.
     */
    public boolean createMySettingTable() {
        if (null == this.database)
            return false;
        try {
            if (!tabbleIsExist(tableName)) {
                String sql = "create table " + tableName + "(" +
                        "local_db INTEGER" +
                        ",rousterVer" + " VARCHAR(20)" +
                        ",wall" + " VARCHAR(20)" +
                        ",voice" + " INTEGER" +
                        ",shake" + " INTEGER)";
                database.execSQL(sql);
                // Defaults are local_db 0, empty rousterVer and wall, voice 1 and shake 1, written
                // into the SQL text by the format.
                sql = String.format(
                        "insert into my_setting (local_db,rousterVer,wall,voice,shake)VALUES (%d,'%s','%s',%d,%d)",
                        0, "", "", 1, 1);
                database.execSQL(sql);
            }
            // 为旧表补充缺少的列
            if (!columnExists(this.database, tableName, alarmVoiceColumn)) {
                // DEFAULT 1 also fills the existing row, so alarm sound and vibration start at 1
                // after an upgrade, while patrolUploadSet and voicePlay below start at 0.
                String sql = String.format("ALTER TABLE '%s' ADD '%s' INTEGER DEFAULT 1",
                        tableName, alarmVoiceColumn);
                database.execSQL(sql);
            }
            if (!columnExists(this.database, tableName, alarmVibrateColumn)) {
                String sql = String.format("ALTER TABLE '%s' ADD '%s' INTEGER DEFAULT 1",
                        tableName, alarmVibrateColumn);
                database.execSQL(sql);
            }
            if (!columnExists(this.database, tableName, patrolUploadSetColumn)) {
                String sql = String.format("ALTER TABLE '%s' ADD '%s' INTEGER DEFAULT 0",
                        tableName, patrolUploadSetColumn);
                database.execSQL(sql);
            }
            if (!columnExists(this.database, tableName, voicePlayColumn)) {
                String sql = String.format("ALTER TABLE '%s' ADD '%s' INTEGER DEFAULT 0",
                        tableName, voicePlayColumn);
                database.execSQL(sql);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true only when the table existed and was dropped; the settings row is removed with
     * it.
     */
    public boolean dropTable() {
        try {
            if (null != database) {
                if (tabbleIsExist(tableName)) {
                    String sql = "DROP TABLE " + tableName;
                    database.execSQL(sql);
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Returns null when the database is null, the table is missing, it has no rows, or any read
     * throws; the exception is printed, not passed on.
     */
    public StudySetting queryIsLocalDb() {
        StudySetting item = null;
        try {
            if (null != database) {
                if (tabbleIsExist(tableName)) {
                    String sql = "select *from my_setting";
                    Cursor cursor = database.rawQuery(sql, null);
                    // Only the first row is read.
                    try {
                    if (cursor.moveToNext()) {
                        StudySetting setting = new StudySetting();
                        int localDb = cursor.getInt(cursor.getColumnIndex("local_db"));
                        String rousterVer = cursor.getString(cursor.getColumnIndex("rousterVer"));
                        String wall = cursor.getString(cursor.getColumnIndex("wall"));
                        int voice = cursor.getInt(cursor.getColumnIndex("voice"));
                        int shake = cursor.getInt(cursor.getColumnIndex("shake"));
                        int shoalVoice = cursor.getInt(cursor.getColumnIndex("alarmVoice"));
                        int shoalShake = cursor.getInt(cursor.getColumnIndex("alarmVibrate"));
                        int patrolUploadSet = cursor.getInt(cursor.getColumnIndex("patrolUploadSet"));
                        int voicePlay = cursor.getInt(cursor.getColumnIndex("voicePlay"));
                        setting.setWall(wall);
                        setting.setLocalDb(localDb);
                        setting.setRousterVer(rousterVer);
                        setting.setVoice(voice);
                        setting.setShake(shake);
                        setting.setAlarmVoice(shoalVoice);
                        setting.setAlarmVibrate(shoalShake);
                        setting.setPatrolUploadSet(patrolUploadSet);
                        setting.setVoiceAutoPlay(voicePlay);
                        item = setting;
                    }
                    } finally {
                        cursor.close();
                    }
                }
            }
        } catch (Exception exce) {
            exce.printStackTrace();
        }
        return item;
    }

    /**
     * Counts sqlite_master entries of type table with the trimmed name, so " my_setting " matches;
     * a null name or a query error, including a null database, gives false.
     */
    public boolean tabbleIsExist(String tabName) {
        boolean result = false;
        if (tabName == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            String sql = "select count(*) as c from Sqlite_master  where type ='table' and name =?";
            cursor = database.rawQuery(sql, new String[]{tabName.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }

        } catch (Exception e) {
            e.getMessage();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Binds all nine values in column order to every row; a null item throws and returns false,
     * and a missing table also returns false.
     */
    public boolean updateMySetting(StudySetting item) {
        try {
            if (null != database) {
                if (tabbleIsExist(tableName)) {
                    String sql = "update my_setting set local_db=?,rousterVer=?,wall=?,voice=?,shake=?,alarmVoice=?,alarmVibrate=?,patrolUploadSet=?,voicePlay=?";
                    database.execSQL(sql, new Object[]{
                            item.getLocalDb(), item.getRousterVer(),
                            item.getWall(), item.getVoice(),
                            item.getShake(), item.getAlarmVoice(),
                            item.getAlarmVibrate(), item.getPatrolUploadSet(),
                            item.getVoiceAutoPlay()});
                    return true;
                }
            }
        } catch (Exception exce) {
            return false;
        }
        return false;
    }

}
