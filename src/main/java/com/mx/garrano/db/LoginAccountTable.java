/*
 * Keeps a local SQLite table of login accounts keyed by jid, mapping StudyRouster objects to rows
 * and back. The constructor creates the table with only an autoincrement _Id, then adds each entry
 * of the columns array that Utils.checkColumnExists does not find, so an older table gains new
 * columns. toValues and fromCursor pass phone, pwd, headurl, sex, orgname and role through
 * Utils.encrypt and Utils.decrypt while jid and nickname stay as given, which is why phone lookups
 * encrypt their argument before comparing. insertOneAccount uses isAccountExist to choose between
 * updateAccountExceptPwd and a full insert.
 */
package com.mx.garrano.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.Utils;

import java.util.List;

public class LoginAccountTable {
    /**
     * Every query uses this name; currentTableName starts equal to it and is the table
     * addMissingColumns alters.
     */
    private final String tableName = "tb_LoginAccount";
    private SQLiteDatabase database;
    private String currentTableName = tableName;
    /**
     * Each entry is name, SQL type and length, read in that order; for VARCHAR the length goes
     * into the type, e.g. {"pwd","VARCHAR","60"} becomes ALTER TABLE 'tb_LoginAccount' ADD 'pwd'
     * VARCHAR( 60 ).
     */
    private String[][] columns = {{"jid", "VARCHAR", "20"},
            {"phone", "VARCHAR", "20"},
            {"pwd", "VARCHAR", "60"},
            {"nickname", "VARCHAR", "60"},
            {"headurl", "VARCHAR", "60"},
            {"sex", "VARCHAR", "20"},
            {"orgname", "VARCHAR", "500"},
            {"role", "VARCHAR", "500"},
            {"smstype", "VARCHAR", "3"}};

    /**
     * A null database is kept as is; ensureTable then returns at once, and the public methods
     * return false through their own null checks.
     */
    public LoginAccountTable(SQLiteDatabase database) {
        this.database = database;
        ensureTable(tableName);
    }

    /**
     * The getNote value is stored in the pwd column; smstype is not put here, so an insert leaves
     * it unset.
     */
    private ContentValues toValues(StudyRouster item) {
        ContentValues cv = new ContentValues();
        cv.put("jid", item.getJid());
        cv.put("nickname", item.getNickName());
        cv.put("phone", Utils.encrypt(item.getPhone()));
        cv.put("pwd", Utils.encrypt(item.getNote()));
        cv.put("headurl", Utils.encrypt(item.getHeadUrl()));
        cv.put("sex", Utils.encrypt(item.getSex()));
        cv.put("orgname", Utils.encrypt(item.getORGNAME()));
        cv.put("role", Utils.encrypt(item.getROLE()));

        return cv;
    }

    /**
     * Mirror of toValues: reads each column by name and decrypts the same six fields that toValues
     * encrypts.
     */
    private StudyRouster fromCursor(Cursor cursor) {
        StudyRouster itme = new StudyRouster();
        itme.setJid(cursor.getString(cursor.getColumnIndex("jid")));
        itme.setNickName(cursor.getString(cursor.getColumnIndex("nickname")));
        itme.setPhone(Utils.decrypt(cursor.getString(cursor.getColumnIndex("phone"))));
        itme.setNote(Utils.decrypt(cursor.getString(cursor.getColumnIndex("pwd"))));
        itme.setHeadUrl(Utils.decrypt(cursor.getString(cursor.getColumnIndex("headurl"))));
        itme.setSex(Utils.decrypt(cursor.getString(cursor.getColumnIndex("sex"))));
        itme.setORGNAME(Utils.decrypt(cursor.getString(cursor.getColumnIndex("orgname"))));
        itme.setROLE(Utils.decrypt(cursor.getString(cursor.getColumnIndex("role"))));
        return itme;
    }

    /**
     * Each column is checked on its own, so a table missing only some columns gets just those
     * added; an exception stops the loop and reaches ensureTable's catch.
     */
    private void addMissingColumns() {
        String columnName, columnType, length;
        for (int i = 0; i < this.columns.length; i++) {
            columnName = this.columns[i][0];
            columnType = this.columns[i][1];
            length = this.columns[i][2];
            if (Utils.checkColumnExists(this.database, this.currentTableName, columnName))
                continue;

            String sql = "";
            // 判断类型
            if ("VARCHAR".equals(columnType)) {
                sql = String.format("ALTER TABLE '%s' ADD '%s' VARCHAR( %s )",
                        this.currentTableName, columnName, length);
            } else if ("INTEGER".equals(columnType)) {
                sql = String.format("ALTER TABLE '%s' ADD '%s' INTEGER",
                        this.currentTableName, columnName);
            }
            this.database.execSQL(sql);
        }
    }

    /**
     * Returns true only when creation, if needed, and all column additions finish without
     * throwing; any exception is swallowed and yields false.
     */
    private boolean ensureTable(String tableName) {
        boolean isEnsure = false;
        if (null == this.database)
            return isEnsure;
        try {
            if (!Utils.tabbleIsExist(this.database, tableName)) {
                String sql = String
                        .format("create table %s (_Id INTEGER primary key autoincrement)",
                                tableName);
                this.database.execSQL(sql);
            }
            addMissingColumns();
            isEnsure = true;
        } catch (Exception e) {
        }

        return isEnsure;
    }

    /**
     * Deletes rows whose jid equals userName, bound as a parameter; returns false for a null or
     * empty name, a null database, a missing table or a failing statement.
     */
    public boolean deleteAccount(String userName) {
        try {
            if (userName == null || userName.length() == 0 || database == null
                    || !Utils.tabbleIsExist(database, tableName))
                return false;
            String sql = String.format(
                    "delete from %s where jid=?",
                    tableName
            );
            database.execSQL(sql, new Object[]{userName});
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The argument is encrypted before binding because the phone column holds values written
     * through Utils.encrypt by toValues and the update methods.
     */
    public boolean deleteSamePhoneAccount(String phone) {
        try {
            if (phone.length() == 0 || database == null
                    || !Utils.tabbleIsExist(database, tableName))
                return false;
            String sql = String.format(
                    "delete from %s where phone =? ",
                    tableName
            );
            database.execSQL(sql, new Object[]{Utils.encrypt(phone)});
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Upsert by jid: an existing row is refreshed through updateAccountExceptPwd, so its stored
     * pwd survives, while a new jid gets a full insert. Any exception skips
     * setTransactionSuccessful, so endTransaction rolls the work back and false is returned.
     */
    public boolean insertOneAccount(StudyRouster item) {
        if (database == null || item == null || !Utils.tabbleIsExist(this.database, tableName)
                || item.getJid() == null || ("").equals(item.getJid()))
            return false;
        try {
            database.beginTransaction();
            if (isAccountExist(item.getJid())) {
                updateAccountExceptPwd(item);
            } else {
                ContentValues cv = toValues(item);
                database.insert(tableName, null, cv);
            }
            database.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return false;
    }

    /**
     * Calls insertOneAccount for each item and ignores its result, so true means the loop
     * finished, not that every item was stored; a null list throws and yields false.
     */
    public boolean insertSamePhoneAccount(List<StudyRouster> souItem) {
        try {
            if (database == null || !Utils.tabbleIsExist(database, tableName))
                return false;

            for (int i = 0; i < souItem.size(); i++) {
                StudyRouster item = souItem.get(i);
                this.insertOneAccount(item);
            }
            return true;
        } catch (Exception exce) {
            return false;
        }
    }

    /**
     * True when at least one row has this jid; a null userName throws on length() and is caught as
     * false. The cursor is closed on every path.
     */
    public boolean isAccountExist(String userName) {
        Cursor cursor = null;
        try {
            if (userName.length() == 0 || database == null
                    || !Utils.tabbleIsExist(database, tableName))
                return false;

            String sql = String.format(
                    "select * from %s where jid =? ", tableName);
            cursor = database.rawQuery(sql, new String[]{userName});
            if (cursor.moveToNext())
                return true;
            else
                return false;
        } catch (Exception e) {
            return false;
        } finally {
            if (null != cursor)
                cursor.close();
        }
    }

    /**
     * Returns true even when no row matches, so callers must check the list size to tell whether
     * any account was found.
     */
    public boolean querySamePhoneAccount(String samePhone,
                                         List<StudyRouster> souItem) {
        Cursor cursor = null;
        try {
            if (samePhone.length() == 0 || database == null
                    || !Utils.tabbleIsExist(database, tableName))
                return false;
            String sql = String.format(
                    "select * from %s where phone =? ", tableName);
            cursor = database.rawQuery(sql, new String[]{Utils.encrypt(samePhone)});
            // Results are appended to the caller's list, which is not cleared first. This cursor
            // is closed in the finally block.
            while (cursor.moveToNext())
                souItem.add(this.fromCursor(cursor));
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (null != cursor)
                cursor.close();
        }
    }

    /**
     * Clears the stored password by writing an empty string, not NULL, to pwd for the given jid.
     */
    public boolean setPwdNull(String userName) {
        try {
            if (userName == null || userName.length() == 0 || database == null
                    || !Utils.tabbleIsExist(database, tableName))
                return false;
            String sql = String.format(
                    "update %s set pwd=?" + " where jid=?", tableName);
            database.execSQL(sql, new Object[]{"", userName});
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Overwrites phone, pwd, nickname and sex for the row with this jid; headurl is written only
     * when non-empty, so a null or empty head URL keeps the stored one. orgname and role are left
     * unchanged.
     */
    public boolean updateAccount(StudyRouster socItem) {
        try {
            if (database == null || socItem == null
                    || !Utils.tabbleIsExist(database, tableName))
                return false;
            String sql = null;
            Object[] args = null;
            if (null != socItem.getHeadUrl() && socItem.getHeadUrl().length() > 0) {
                sql = String
                        .format("update %s set phone=?,pwd=?,nickname=?,headurl=?,sex=? where jid=?",
                                tableName);
                args = new Object[]{Utils.encrypt(socItem.getPhone()),
                        Utils.encrypt(socItem.getNote()),
                        socItem.getNickName(),
                        Utils.encrypt(socItem.getHeadUrl()),
                        Utils.encrypt(socItem.getSex()), socItem.getJid()};
            } else {
                sql = String
                        .format("update %s set phone=?,pwd=?,nickname=?,sex=? where jid=?",
                                tableName);
                args = new Object[]{Utils.encrypt(socItem.getPhone()),
                        Utils.encrypt(socItem.getNote()),
                        socItem.getNickName(), Utils.encrypt(socItem.getSex()),
                        socItem.getJid()};
            }
            database.execSQL(sql, args);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Leaves pwd untouched but always writes headurl, orgname and role, so an empty head URL here
     * replaces the stored one.
     */
    public boolean updateAccountExceptPwd(StudyRouster socItem) {
        try {
            if (database == null || socItem == null
                    || !Utils.tabbleIsExist(database, tableName))
                return false;
            String sql = null;
            sql = String
                    .format("update %s set phone=?,nickname=?,headurl=?,sex=?,orgname=?,role=? where jid=?",
                            tableName);
            database.execSQL(sql, new Object[]{Utils.encrypt(socItem.getPhone()),
                    socItem.getNickName(),
                    Utils.encrypt(socItem.getHeadUrl()),
                    Utils.encrypt(socItem.getSex()),
                    Utils.encrypt(socItem.getORGNAME()),
                    Utils.encrypt(socItem.getROLE()), socItem.getJid()});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


}
