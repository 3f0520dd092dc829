/*
 * Stores study-group records for one logged-in user in the SQLite table tb_Cluster, and converts
 * between its rows and StudyCluster objects. The constructor runs ensureTable, which creates the
 * table with only an id key and then adds each column from columnDefs that the stored schema
 * lacks. Each public operation first checks that the database handle is set and that the table
 * exists, and it reports failure as false instead of throwing. Reads use fillClusterFromCursor and
 * writes use fillContentValues. The list query uses userName to put the user's own groups first.
 */
package com.mx.garrano.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mx.garrano.model.StudyCluster;

import java.util.List;

public class ClusterDb {
    private final String tableName = "tb_Cluster";
    private final String allColumns = "*";
    private SQLiteDatabase database;

    /**
     * Account name compared with each row's manager column by queryClusterList; it is set once, by
     * the constructor.
     */
    private String userName;

    /**
     * 构造函数,并判断表是否存在
     */
    public ClusterDb(SQLiteDatabase db, String paramString) {
        userName = paramString;
        database = db;
        // ensureTable's result is not checked, so a failed schema setup is not reported here;
        // later operations return false if the table is missing.
        ensureTable(tableName);
    }

    /**
     * Copies the eight columns of the cursor's current row into cluster, and returns the manager
     * value so queryClusterList can order rows without calling a getter again. The cursor must
     * already be positioned on a row.
     */
    private String fillClusterFromCursor(Cursor cursor, StudyCluster cluster) {
        String id = cursor.getString(cursor.getColumnIndex("id"));
        String manager = cursor.getString(cursor.getColumnIndex("manager"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String headPhoto = cursor.getString(cursor.getColumnIndex("headphoto"));
        String remark = cursor.getString(cursor.getColumnIndex("remark"));
        String memberCount = cursor.getString(cursor.getColumnIndex("member_count"));
        String groupCode = cursor.getString(cursor.getColumnIndex("group_code"));
        int toType = cursor.getInt(cursor.getColumnIndex("totype"));
        cluster.setId(id);
        cluster.setManager(manager);
        cluster.setName(name);
        cluster.setHeadPhoto(headPhoto);
        cluster.setRemark(remark);
        cluster.setGroupMemberCount(memberCount);
        cluster.setGroupCode(groupCode);
        cluster.setToType(toType);
        return manager;
    }

    /**
     * Puts every column except id into values. insertCluster adds id itself, and updateCluster
     * uses id only in its where clause, so an update never rewrites id.
     */
    private void fillContentValues(StudyCluster cluster, ContentValues values) {
        values.put("manager", cluster.getManager());
        values.put("name", cluster.getName());
        values.put("headphoto", cluster.getHeadPhoto());
        values.put("remark", cluster.getRemark());
        values.put("member_count", cluster.getGroupMemberCount());
        values.put("group_code", cluster.getGroupCode());
        // totype is written as 6 whatever the cluster holds, so rows saved through this class read
        // back with toType 6.
        values.put("totype", 6);
    }

    /***
     * 处理数据库版本升级，自动添加新增加的列
     */
    private String columnDefs[][] = {
            {"manager", "VARCHAR", "40"}
            , {"name", "VARCHAR", "40"}
            , {"headphoto", "VARCHAR", "100"}
            , {"remark", "VARCHAR", "200"}
            , {"member_count", "VARCHAR", "20"}
            , {"group_code", "VARCHAR", "50"}
            , {"totype", "INTEGER", "1"}
    };

    /**
     * Looks for a column by searching the CREATE text that SQLite keeps in sqlite_master, which
     * ALTER TABLE ADD also updates. The %% escapes in the format build the LIKE pattern; for
     * example, column remark gives %remark%. Any query error yields false, which ensureTable
     * treats as a missing column.
     */
    private boolean columnExists(SQLiteDatabase db, String table, String column) {
        Cursor cursor = null;
        boolean result = false;
        try {
            String sql = "select * from sqlite_master where name = ? and sql like ?";
            cursor = db.rawQuery(sql, new String[]{table, String.format("%%%s%%", column)});
            result = null != cursor && cursor.moveToFirst();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 判断表是否存在
     *
     * @param name 表名
     * @return boolean
     */
    private boolean tableExists(String name) {
        Cursor cursor = null;
        boolean result = false;
        if (name != null) {
            try {
                // Counts sqlite_master entries of type table that have the trimmed name; a count
                // above zero means the table exists. A null name, an empty result or any exception
                // leaves the result false.
                String sql = String.format("select count(*) as c from Sqlite_master  where type ='table' and name ='%s'", new Object[]{name.trim()});
                cursor = database.rawQuery(sql, null);
                if (cursor.moveToNext()) {
                    int count = cursor.getInt(0);
                    if (count > 0) {
                        result = true;
                    }
                }
            } catch (Exception e) {
                e.getMessage();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * 确保该表存在
     *
     * @param name 表名
     * @return 是否处理成功
     */
    private boolean ensureTable(String name) {
        boolean result = false;
        if (database != null) {
            try {
                // A new table gets only the id key. The loop below then adds the other columns, so
                // fresh installs and older schemas go through the same path.
                if (!tableExists(name)) {
                    String sql = String.format("create table %s (id VARCHAR(40) primary key)", name);
                    database.execSQL(sql);
                }
                //处理新增加的列
                for (int index = 0; index < columnDefs.length; index++) {
                    String columnName = columnDefs[index][0];
                    String columnType = columnDefs[index][1];
                    String columnSize = columnDefs[index][2];
                    if (!columnExists(database, name, columnName)) {
                        String sql = "";
                        if ("VARCHAR".equals(columnType)) {
                            sql = String.format("ALTER TABLE '%s' ADD '%s' VARCHAR( %s )"
                                    , name, columnName, columnSize);

                        } else if ("INTEGER".equals(columnType)) {
                            sql = String.format("ALTER TABLE '%s' ADD '%s' INTEGER"
                                    , name, columnName);
                        }
                        database.execSQL(sql);
                    }
                }
                result = true;
            } catch (Exception e) {
                // A failing ALTER stops the loop and returns false; the columns after it are tried
                // again when the next ClusterDb is built.
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 删除所有群聊信息
     *
     * @return 群聊信息是否全部被删除
     */
    public boolean deleteAllCluster() {
        boolean result = false;
        // Returns false when there is no handle or no table. Clearing a table that is present but
        // empty still returns true.
        if (database != null && tableExists("tb_Cluster")) {
            try {
                String sql = "delete from tb_Cluster";
                database.execSQL(sql);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 删除某个群聊信息
     *
     * @param cluster 群聊对象
     * @return 群聊信息是否删除
     */
    public boolean deleteCluster(StudyCluster cluster) {
        // Starts true and is cleared only on a missing handle, a missing table or an exception, so
        // deleting an id that has no row still returns true.
        boolean result = true;
        if (database != null && tableExists("tb_Cluster")) {
            try {
                String sql = String.format("delete from %s where id=? ", new Object[]{"tb_Cluster"});
                database.execSQL(sql, new Object[]{cluster.getId()});
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * 向群聊表插入一条群聊信息
     *
     * @param cluster 群聊信息
     * @return 是否插入成功
     */
    public boolean insertCluster(StudyCluster cluster) {
        boolean result = false;
        if (database != null && tableExists("tb_Cluster")) {
            try {
                // A duplicate id does not throw here, because SQLiteDatabase.insert reports a
                // conflict by returning -1. That return value is not read, so the result is true
                // whenever the call completes.
                ContentValues values = new ContentValues();
                values.put("id", cluster.getId());
                fillContentValues(cluster, values);
                database.insert("tb_Cluster", null, values);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 查询群聊列表
     *
     * @param clusterArrayList 群聊列表
     * @return 群聊列表是否查询成功
     */
    public boolean queryClusterList(List<StudyCluster> clusterArrayList) {

        // Rows are appended to the caller's list, which is not cleared first.
        boolean result = false;
        if (database != null && tableExists("tb_Cluster")) {
            try {
                String sql = "select *from tb_Cluster";
                Cursor cursor = database.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    StudyCluster cluster = new StudyCluster();
                    String manager = fillClusterFromCursor(cursor, cluster);
                    //如果这个群是我创建的就放在第一个
                    if (manager != null && manager.equals(userName)) {
                        // Inserting at index 0 puts the user's own groups ahead of the others, but
                        // in reverse read order. Rows A (mine), B and C (mine) give [A], then [A,
                        // B], then [C, A, B].
                        clusterArrayList.add(0, cluster);
                    } else {
                        clusterArrayList.add(cluster);
                    }
                }
                cursor.close();
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 根据群组名称/群组号搜索群组
     *
     * @param keyword        String 查询条件
     * @param byWhat         String 未使用
     * @param clusterResults List 存储查询结果
     * @return 查询是否成功
     */
    public boolean queryGroupBySearch(String keyword, String byWhat, List<StudyCluster> clusterResults) {
        // byWhat is not read; the keyword is matched against both name and group_code.
        boolean result = false;
        Cursor cursor = null;
        // A null or empty keyword returns false without running a query, instead of matching every
        // row.
        if (!(database == null
                || !tableExists("tb_Cluster")
                || keyword == null || keyword.length() == 0)) {
            try {
                String sql = "select * from tb_Cluster where name like ? or group_code like ?";
                // The keyword is bound as a parameter and wrapped in %, so 12 matches any name or
                // group code containing 12. A % or _ inside the keyword still acts as a LIKE
                // wildcard.
                String pattern = "%" + keyword + "%";
                cursor = database.rawQuery(sql, new String[]{pattern, pattern});
                while (cursor.moveToNext()) {
                    // Reads the same columns as fillClusterFromCursor, so a new column must be
                    // added in both places.
                    String id = cursor.getString(cursor.getColumnIndex("id"));
                    String manager = cursor.getString(cursor.getColumnIndex("manager"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String headPhoto = cursor.getString(cursor.getColumnIndex("headphoto"));
                    String remark = cursor.getString(cursor.getColumnIndex("remark"));
                    String memberCount = cursor.getString(cursor.getColumnIndex("member_count"));
                    String groupCode = cursor.getString(cursor.getColumnIndex("group_code"));
                    int toType = cursor.getInt(cursor.getColumnIndex("totype"));
                    StudyCluster cluster = new StudyCluster();
                    cluster.setId(id);
                    cluster.setManager(manager);
                    cluster.setName(name);
                    cluster.setHeadPhoto(headPhoto);
                    cluster.setRemark(remark);
                    cluster.setGroupMemberCount(memberCount);
                    cluster.setGroupCode(groupCode);
                    cluster.setToType(toType);
                    clusterResults.add(cluster);
                }

                result = true;
            } catch (Exception e) {
                // On failure the result stays false, but rows read before the exception may
                // already be in clusterResults.
                if (cursor != null) cursor.close();
            } finally {
                if (cursor != null) cursor.close();
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * 查询某个群组的信息
     *
     * @param cluster   存储查询出来的值
     * @param clusterId 群组的id
     * @return 查询是否成功
     */
    public boolean queryOneCluster(StudyCluster cluster, String clusterId) {
        // true means the query ran, not that a row was found; with no match, cluster is left as it
        // was passed in.
        boolean result = true;
        if (database != null && tableExists("tb_Cluster")) {
            try {
                String id;
                // One leading * is dropped before the lookup, so *g12 and g12 find the same row. A
                // null clusterId throws here and is reported as false.
                if (clusterId.startsWith("*"))
                    id = clusterId.substring(1);
                else id = clusterId;
                String sql = String.format("select *from %s where id=?", new Object[]{tableName});
                Cursor cursor = database.rawQuery(sql, new String[]{id});
                if (cursor.moveToNext()) {
                    fillClusterFromCursor(cursor, cluster);
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
        } else result = false;
        return result;
    }

    /**
     * 更新某个群聊信息
     *
     * @param cluster 群聊信息
     * @return true 成功 false 失败
     */
    public boolean updateCluster(StudyCluster cluster) {
        // Updates by id only, and values do not include id. Zero matched rows still return true,
        // because the count returned by update is not read.
        boolean result = true;
        if (database != null && tableExists("tb_Cluster")) {
            try {
                ContentValues values = new ContentValues();
                fillContentValues(cluster, values);
                database.update("tb_Cluster", values, "id=?",
                        new String[]{cluster.getId()});
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
        } else result = false;
        return result;
    }
}
