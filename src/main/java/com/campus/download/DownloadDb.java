/*
 * Stores download records in the SQLite table tb_Download and reads them back as DownloadBean
 * objects. The constructor makes sure the table exists and has every column in columns, so later
 * SQL can assume that layout. Each public method returns false or an empty list when there is no
 * database or table. Inserts are matched on netpath, so an existing row is updated rather than
 * duplicated. Hiding sets showtype to 1, and queryList returns only showtype 0 rows, newest first,
 * one slice at a time.
 */
package com.campus.download;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.mx.garrano.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class DownloadDb {

    private SQLiteDatabase database;
    private final String tableName = "tb_Download";
    /**
     * Each row gives a column name, its SQL type and a size; addMissingColumns adds any listed
     * name the table lacks, so appending a row here also extends tables that already exist.
     */
    private String [][] columns={
            {"name","VARCHAR","60"},
            {"createtime","INTEGER","20"},
            {"localpath","VARCHAR","80"},
            {"netpath","VARCHAR","100"},
            {"sharetype","INTEGER","1"},
            {"size","VARCHAR","10"},
            {"showtype","INTEGER","1"}};

    public DownloadDb(SQLiteDatabase database) {
        this.database = database;
        // 初始化表
        initTable();
    }
    /**
     * 初始化表
     */
    private boolean initTable() {
        // An exception while creating the table only turns the result false, and the constructor
        // does not look at that result.
        boolean result = false;
        if (null != database) {
            try {
                // 创建tb表
                ensureTable(tableName);
                result = true;
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * 表不存在时创建，并补齐缺少的字段
     */
    private void ensureTable(String tableName) {
        // 创建表
        if (!Utils.tabbleIsExist(database, tableName)) {
            // A new table starts with only the autoincrement id; the other columns come from
            // addMissingColumns right after, the same path that extends an older table.
            String sqlCreateTable = String.format(
                    "create table %s (id INTEGER primary key autoincrement)",
                    tableName);
            database.execSQL(sqlCreateTable);
        }
        // 添加新字段
        addMissingColumns(tableName);
    }

    private void addMissingColumns(String tbName) {
        for (int i = 0; i < columns.length; i++) {
            String name = columns[i][0];
            String type = columns[i][1];
            String size = columns[i][2];

            // Columns already present are left as they are, so running this on every construction
            // adds nothing once the table is complete.
            if (!Utils.checkColumnExists(database, tbName, name)) {
                String sql = "";
                if ("VARCHAR".equals(type)) {
                    sql = String.format("ALTER TABLE '%s' ADD '%s' VARCHAR", tbName, name);
                } else if ("INTEGER".equals(type)) {
                    sql = String.format("ALTER TABLE '%s' ADD '%s' INTEGER", tbName, name);
                }
                database.execSQL(sql);
            }
        }
    }

    // 转义单引号，防止SQL注入
    private static String escape(String value) {
        // Doubles each single quote so a value fits inside '...' literals, e.g. it's becomes
        // it''s; a null stays null, and String.format then writes the text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Reads by column name, so the physical column order, which depends on when each column was
     * added, does not matter.
     */
    private void fillBean(Cursor cursor,  DownloadBean bean) {
        bean.setId(cursor.getLong(cursor.getColumnIndex("id")));
        bean.setName(cursor.getString(cursor.getColumnIndex("name")));
        bean.setCreateTime(cursor.getLong(cursor.getColumnIndex("createtime")));
        bean.setLocalPath(cursor.getString(cursor.getColumnIndex("localpath")));
        bean.setNetPath(cursor.getString(cursor.getColumnIndex("netpath")));
        bean.setShareType(cursor.getInt(cursor.getColumnIndex("sharetype")));
        bean.setSize(cursor.getString(cursor.getColumnIndex("size")));
        bean.setShowType(cursor.getInt(cursor.getColumnIndex("showtype")));
    }
    /**
     * 根据netpath更新记录
     */
    private String updateSql( DownloadBean bean) {
        // Rewrites the row or rows whose netpath matches; sharetype and id keep their stored
        // values.
        String sql = "";
        // sql转化
        sql = String.format("update %s set name='%s',createtime=%d,localpath='%s',size='%s',showtype=%d where netpath='%s'",
                tableName, escape(bean.getName()),bean.getCreateTime(), escape(bean.getLocalPath()),escape(bean.getSize()),bean.getShowType(),escape(bean.getNetPath()));
        return sql;
    }

    /**
     * 描述 ：根据id删除记录的sql语句
     */
    private String deleteSqlById(long id) {
        // 拼接SQL语句
        return String.format("delete from %s where id=%d", tableName, id);
    }

    /**
     * 根据netpath删除下载记录
     */
    public boolean deleteDownload(String netPath) {
        // An empty netPath returns false before any SQL runs; otherwise every row with that
        // netpath is removed, and true only means the statement ran without an exception.
        boolean isSuccess = false;
        try {
            if (null == database || TextUtils.isEmpty(netPath)) {
                return false;
            }
            // 表不存在？退出
            if (!Utils.tabbleIsExist(database, tableName)) {
                return false;
            }
            // 拼接SQL语句
            String sql = deleteSqlByNetPath(netPath);
            database.execSQL(sql);
            isSuccess = true;
        } catch (Exception e) {
        }
        return isSuccess;
    }
    private String deleteSqlByNetPath(String netPath) {
        // 拼接SQL语句
        return String.format("delete from %s where netpath='%s'", tableName,
                escape(netPath));
    }
    /**
     * 描述 ：根据id删除记录
     */
    public boolean deleteDownloadById(long id) {
        boolean isSuccess = false;
        try {
            if (null == database) {
                return false;
            }
            // 表不存在？退出
            if (!Utils.tabbleIsExist(database, tableName)) {
                return false;
            }
            // 拼接SQL语句
            String sql = deleteSqlById(id);
            database.execSQL(sql);
            isSuccess = true;
        } catch (Exception e) {
        }
        return isSuccess;
    }

    /**
     * 修改showtype
     */
    private String updatehowTypeSql(long id,int showtype) {
        String sql = "";
        // sql转化
        sql = String.format("update %s set showtype=%d where id=%d",
                tableName, showtype,id);
        return sql;
    }
    /**
     * 创建插入记录的sql语句
     */
    private String insertSql( DownloadBean info) {
        String sql = "";

        sql = String.format("insert into %s "
                        + "(name,createtime,localpath,netpath,sharetype,size,showtype)"+ "VALUES ('%s',%d,'%s','%s',%d,'%s',%d)",
                tableName, escape(info.getName()),info.getCreateTime(), escape(info.getLocalPath()),escape(info.getNetPath()),info.getShareType(),escape(info.getSize()),info.getShowType());

        return sql;
    }

    /**
     * 插入一条下载记录，已存在则更新
     */
    public boolean insertDownload( DownloadBean info) {
        // Works as an upsert on netpath: isExist picks insertSql or updateSql. An empty netPath
        // makes isExist return false, so such a record is inserted as a new row.
        boolean isSuccess = false;
        try {
            if (null == info || null == database) {
                return false;
            }
            // 表不存在？退出
            if (!Utils.tabbleIsExist(database, tableName)) {
                return false;
            }

            String sql = "";
            if (!isExist(info.getNetPath())) {
                // 记录不存在,插入
                sql = insertSql(info);
            } else {
                // 记录存在,更新
                sql = updateSql(info);
            }
            database.execSQL(sql);
            isSuccess = true;
        } catch (Exception e) {

        }

        return isSuccess;
    }
    /**
     * 根据netpath判断下载记录是否存在
     */
    public boolean isExist(String sid) {
        boolean isExist = false;
        Cursor cursor = null;
        if (TextUtils.isEmpty(sid) || null == database) {
            return false;
        }

        // 表不存在？退出
        if (!Utils.tabbleIsExist(database,tableName)) {
            return false;
        }
        try {
            // The finally block ends the transaction and closes the cursor on every path,
            // including the return false in the catch block.
            database.beginTransaction();
            // 创建查询的SQL语句
            String sql = String.format("select * from %s where netpath='%s'",
                    tableName, escape(sid));
            cursor = database.rawQuery(sql, null);
            // True as soon as one row matches, so duplicate netpaths still count as existing.
            isExist = cursor.moveToFirst();
            database.setTransactionSuccessful();

        } catch (Exception e) {
            return false;
        } finally {
            database.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }

        return isExist;
    }
    /**
     * 描述 ：修改showType
     */
    public boolean updatehowTypeById(long id,int showType) {
        // The list screen passes 1 here to hide a record without deleting it, after which
        // queryList skips it.
        boolean isSuccess=false;
        try {
            if (null == database) {
                return false;
            }
            // 表不存在？退出
            if (!Utils.tabbleIsExist(database, tableName)) {
                return false;
            }
            // 拼接SQL语句
            String sql = updatehowTypeSql(id,showType);
            database.execSQL(sql);
            isSuccess=true;
        } catch (Exception e) {

        }
        return isSuccess;
    }
    /**
     * 查询所有的下载记录,返回数据
     */
    public ArrayList<DownloadBean> queryAllRecords() {
        // Unlike queryList, this returns every row, hidden ones included, in no requested order;
        // rows read before an exception are kept.
        ArrayList<DownloadBean> listDownload = new ArrayList<DownloadBean>();
        if (null == database) {
            return listDownload;
        }
        // 表不存在？退出
        if (!Utils.tabbleIsExist(database, tableName)) {
            return listDownload;
        }

        Cursor cursor = null;
        try {

            database.beginTransaction();
            // 创建查询的SQL语句
            String sql = String.format("select * from %s", tableName);

            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {

                DownloadBean download = new DownloadBean();
                // 填充对象
                fillBean(cursor, download);
                // 添加到链表
                listDownload.add(download);
            }
            database.setTransactionSuccessful();

        } catch (Exception e) {

        } finally {
            database.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }
        return listDownload;
    }

    /**
     * 查询记录,返回数据
     *
     * @param list
     * @param mCurrentPage
     * @param mCountOfPage
     * @return 是否成功
     */
    public boolean queryList(List<DownloadBean> list, int mCurrentPage,
                             int mCountOfPage) {
        Cursor cursor = null;

        try {

            if (null == database) {
                return false;
            }
            // 表不存在？
            if (!Utils.tabbleIsExist(database, tableName)) {
                return false;
            }

            String where = "showtype=0";
            String orderBy = "createtime desc";
            // SQLite reads limit "a,b" as offset a then count b, so the first argument is a row
            // offset, not a page number: 20 and 10 skip 20 rows and return the next 10.
            String limit = String.format("%d,%d", mCurrentPage, mCountOfPage);
            // 开始查询
            cursor = database.query(tableName, null, where, null, null, null,
                    orderBy, limit);
            // Rows are appended to the caller's list, and true is returned even when nothing
            // matched.
            while (cursor.moveToNext()) {

                DownloadBean download = new DownloadBean();
                // 填充对象
                fillBean(cursor, download);
                // 添加到链表
                list.add(download);
            }
            return true;
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // 失败返回
        return false;
    }
    }
