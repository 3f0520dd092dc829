/*
 * Keeps contact invitation records (jid, group id, nickname, head image URL and status) in a local
 * SQLite table and offers create, insert, update, delete, drop and lookup operations on it. The
 * constructor creates the table if it is absent, so an instance is ready to use at once. Most
 * operations first confirm the handle is non-null and the table exists via tabbleIsExist, and
 * return false when it does not. Errors are caught and turned into false or null instead of being
 * thrown. Lookups by jid build a SELECT string that getResult runs, mapping the first row to a
 * StudyRouster.
 */
package com.mx.garrano.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.ImageTools;

/**
 * 类功能：本地邀请 表
 */
public class AddRousterDb {
    /**
     * Handle supplied by the caller; when it is null every method returns false or null instead of
     * running SQL.
     */
    private SQLiteDatabase database;
    private final String tableName = "tb_AddRouster";

    public AddRousterDb(SQLiteDatabase database) {
        this.database = database;
        // Creating the table here means later calls find it; the boolean result is ignored.
        createRousterTable();
    }

    /**
     * 功能：建表操作-新的联系人表
     *
     * @return:boolean true表示成功
     */
    public boolean createRousterTable() {
        boolean rs = false;
        if (database != null)
            try {
                // The existence check keeps repeated construction from failing on an existing
                // table, and rs still becomes true in that case.
                if (!tabbleIsExist(tableName))
                    database.execSQL("create table " +
                            tableName +
                            " (id integer primary key autoincrement," +
                            "jid VARCHAR(20)," +
                            "groupid VARCHAR(20)," +
                            "NICKNAME VARCHAR(20)," +
                            "headUrl VARCHAR(20)," +
                            "status integer)");
                rs = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        return rs;
    }

    /**
     * 删除单条记录
     *
     * @param jid 条件
     * @return 是否成功
     */
    public boolean deleteRouster(String jid) {
        try {
            if (database != null && tabbleIsExist(tableName)) {
                // The jid is bound as a parameter; a jid with no matching rows still returns true,
                // and a null jid matches nothing, since SQL comparisons with NULL are never true.
                String sql = String.format("delete from %s where jid=?", tableName);
                database.execSQL(sql, new Object[]{jid});
            } else {
                return false;
            }
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    /**
     * 功能：删除表中所有数据
     *
     * @return:boolean true表示成功
     */
    public boolean deleteRousterTable() {
        boolean rs = false;
        try {
            if (database != null && tabbleIsExist(tableName)) {
                // Clears every row but keeps the table, unlike dropTable; after a drop, the
                // guarded methods return false until createRousterTable runs again.
                database.execSQL("delete from " + tableName);
                rs = true;
            }
        } catch (Exception e) {
            rs = false;
        }
        return rs;
    }

    /**
     * 功能：删除表
     *
     * @return:boolean true表示成功
     */
    public boolean dropTable() {
        boolean rs = false;
        try {
            if (database != null && tabbleIsExist(tableName)) {
                database.execSQL("DROP TABLE " + tableName);
                rs = true;
            }
        } catch (Exception e) {
            rs = false;
        }
        return rs;
    }

    /**
     * 功能：获取对象
     *
     * @param sql 条件
     * @return StudyRouster对象
     */
    public StudyRouster getResult(String sql) {
        Cursor cursor = null;
        try {
            // The statement runs exactly as given, and only its first row is read; columns are
            // found by name, so the SELECT must return all five fields.
            cursor = database.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                String jid = cursor.getString(cursor.getColumnIndex("jid"));
                String groupid = cursor.getString(cursor.getColumnIndex("groupid"));
                String NICKNAME = cursor.getString(cursor.getColumnIndex("NICKNAME"));
                String headUrl = cursor.getString(cursor.getColumnIndex("headUrl"));
                int status = cursor.getInt(cursor.getColumnIndex("status"));

                StudyRouster item = new StudyRouster();
                item.setGroupId(groupid);
                item.setJid(jid);
                item.setNickName(NICKNAME);
                item.setHeadUrl(headUrl);
                item.setStatus(status);
                return item;
            } else
                return null;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early returns, so the cursor is always released.
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * 功能：插入对象
     *
     * @param msg StudyRouster对象
     * @return: true表示成功
     */
    public boolean insertRouster(StudyRouster msg) {
        try {
            if (database != null && tabbleIsExist(tableName)) {
                String headUrl = msg.getHeadUrl();
                // The image is fetched only for a non-empty URL; a failed fetch is printed and
                // ignored, so the row is still inserted.
                if (headUrl != null && headUrl.length() > 0) {
                    try {
                        byte[] picture = ImageTools.getImage(headUrl);
                        msg.setHeadImage(picture);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ContentValues values = new ContentValues();
                values.put("jid", msg.getJid());
                values.put("groupid", msg.getGroupId());
                values.put("NICKNAME", msg.getNickName());
                values.put("headUrl", msg.getHeadUrl());
                values.put("status", msg.getStatus());
                // The table has no unique constraint on jid, so inserting the same jid twice
                // leaves two rows and queryByJid then returns whichever the query yields first.
                // SQLiteDatabase.insert signals failure by returning -1 rather than throwing, so
                // true only means insert was called.
                database.insert(tableName, null, values);
                return true;
            }
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * 功能：根据Jid查询联系人对象
     *
     * @param jid 条件
     * @return StudyRouster对象
     */
    public StudyRouster queryByJid(String jid) {
        StudyRouster si = null;
        try {
            if (database != null && tabbleIsExist(tableName)) {
                // escape single quotes so the jid cannot break out of the SQL literal
                String safeJid = jid == null ? null : jid.replace("'", "''");
                // For example, a'b becomes a''b; a null jid is formatted as the text null and
                // matches only a row storing that text.
                si = getResult(String.format("select * from %s where  jid ='%s'", tableName, safeJid));
            }
        } catch (Exception ex) {
        }
        return si;
    }

    /**
     * 功能：判断表名是否存在
     *
     * @param TabName 表名
     * @return:boolean true表示存在
     */
    public boolean tabbleIsExist(String TabName) {
        Cursor cursor = null;
        boolean result = false;
        if (TabName != null)
            try {
                TabName = TabName.trim();
                // Counts sqlite_master entries of type table with the trimmed name, bound as a
                // parameter.
                String sql = "select count(*) as c from Sqlite_master  where type ='table' and name =?";
                cursor = database.rawQuery(sql, new String[]{TabName});
                if (cursor.moveToNext()) {
                    // Column 0 is the count, so any value above zero means the table exists.
                    int count = cursor.getInt(0);
                    if (count > 0)
                        result = true;
                }

            } catch (Exception ex) {
                // Any failure, including a null handle, leaves result false.
                ex.getMessage();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        return result;
    }

    /**
     * 功能：更新联系人表,更新条件是jid=msg.getJid()
     *
     * @param msg StudyRouster对象
     * @return:true表示成功
     */
    public boolean updateRouster(StudyRouster msg) {
        try {
            if (database != null && tabbleIsExist(tableName)) {
                ContentValues values = new ContentValues();
                values.put("groupid", msg.getGroupId());
                values.put("NICKNAME", msg.getNickName());
                values.put("headUrl", msg.getHeadUrl());
                values.put("status", msg.getStatus());
                // The jid serves only as the WHERE key, so every row with that jid is updated;
                // zero matching rows still returns true.
                database.update(tableName, values, "jid=?", new String[]{msg.getJid()});
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
