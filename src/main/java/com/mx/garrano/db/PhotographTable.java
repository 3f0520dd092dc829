/*
 * Keeps a local SQLite cache of friend-circle posts in one table keyed by prob_id, turning
 * FriendModel objects into rows and back. The constructor drops the older table if it exists, then
 * creates the current table and adds any column from columnSpecs that it lacks, so the columns
 * named by the SQL below exist. Writers build SQL text by formatting values into strings, double
 * single quotes through escapeSql, and run each statement in its own transaction. Readers page
 * through rows by descending prob_id and rebuild models with fillModelFromCursor. A batch sync
 * upserts each incoming post, then removes the owner's rows in the batch's id range that the batch
 * no longer holds, either on the caller's thread or on a one-shot background thread that announces
 * completion over EventBus.
 */
package com.mx.garrano.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.campus.clazzcircle.FriendModel;
import com.mx.garrano.Interceptor.FriendCircleNotice;
import com.mx.garrano.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * All methods share the one database handle given to the constructor. Most return early, with
 * false or nothing, when that handle is null or the table is missing.
 */
public class PhotographTable {
    /**
     * Current table name. Every query and write targets it, and ensureTable creates it when it is
     * absent.
     */
    private  final String tableName = "tb_Photograph_2";
    private  String legacyTable = "tb_Photograph";//过期的数据表，在当前版本将被删除
    /**
     * Compared against userType in each query. On a match, rows are also limited to those whose
     * create_user_account equals msgOwner.
     */
    private final String personRole = "person";       //个人角色标识
    private final String legacyTableName = "tb_Photograph"; //淘汰的表，如果存在，就删除之。
    //新增字段信息
    private  String[][] columnSpecs = new String[][]
            {{ "prob_type", "VARCHAR", "20" }, { "prob_title", "VARCHAR", "100" },
                    { "prob_content", "VARCHAR", "100" },
                    { "create_time", "VARCHAR", "50" },
                    { "create_user_account", "VARCHAR", "50" },
                    { "create_user_name", "VARCHAR", "50" },
                    { "update_time", "VARCHAR", "100" },
                    { "update_user_account", "VARCHAR", "100" },
                    { "update_user_name", "VARCHAR", "50" },
                    { "headphoto", "VARCHAR", "100" },
                    { "status", "INTEGER", "2" },
                    { "click_num", "INTEGER", "10" },
                    { "reply_num", "INTEGER", "10" },
                    { "resource_type", "INTEGER", "2" },
                    { "create_time_long", "VARCHAR", "50" },
                    { "update_time_long", "VARCHAR", "1000" },
                    { "imgcontent", "VARCHAR", "200" },
                    { "videocontent", "VARCHAR", "500" },
                    { "cachevideourl", "VARCHAR", "500" },
                    { "videoimgurl", "VARCHAR", "500" },
                    { "videolong", "VARCHAR", "500" },
                    { "msg_owner", "VARCHAR", "500" }  };
    /**
     * Handle supplied by the caller. This class never opens or closes it, and every transaction
     * begun here is ended in a finally block.
     */
    private SQLiteDatabase database;
    //构造函数
    public PhotographTable(SQLiteDatabase db) {
        super();
        // Stored before the checks below because both the drop and ensureTable work through this
        // field. ensureTable's boolean result is ignored, so if creation fails the later methods
        // find no table and return early, or fail inside their try blocks.
        database = db;
        //删除过期的表
        if (Utils.tabbleIsExist(database,legacyTableName)){
            String dateLimitSQL = String.format("drop table %s ", legacyTableName);
            database.execSQL(dateLimitSQL);
        }
        //确保数据表，包括字段。
        ensureTable(tableName);
    }

    //转义SQL字符串常量中的单引号
    private static String escapeSql(String value) {
        // Doubles each quote so a value stays inside its quoted SQL literal, e.g. O'Neil becomes
        // O''Neil. A null value is returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    private String buildDeleteSql(int probId ){
        // prob_id is an int here, so %d writes it without quotes.
        return String.format("delete from %s where prob_id=%d", tableName,probId);
    }

    private String buildUpdateSql(FriendModel friendModel ){
        // The image list is stored as one comma-joined string: ["a.jpg","b.jpg"] first gives
        // ",a.jpg,b.jpg", and the leading comma is cut below to give "a.jpg,b.jpg". A null or
        // empty list gives "".
        StringBuilder builderImg = new StringBuilder();
        if(friendModel.getImgcontentList()!=null&&friendModel.getImgcontentList().size()>0){
            for (int k = 0;k<friendModel.getImgcontentList().size();k++){
                builderImg.append(",").append(friendModel.getImgcontentList().get(k));
            }
        }

        String imgcontent = builderImg.toString();
        if(imgcontent.length()>0){
            imgcontent = imgcontent.substring(1);
        }
        // Sets every column except prob_id, msg_owner and cachevideourl, so an updated row keeps
        // the owner it was inserted with. Integer.parseInt on click_num and prob_id throws
        // NumberFormatException for non-numeric text; updatePhotographMsg calls this inside its
        // try and then returns false. The two time-long values go in as quoted text, matching
        // their VARCHAR columns.
        return String.format("update %s set prob_type='%s',prob_title='%s',prob_content='%s',create_time='%s',create_user_account='%s',"
                +"create_user_name='%s',update_time='%s',update_user_account='%s',update_user_name='%s',headphoto='%s',"
                +"status=%d,click_num=%d,reply_num=%d,resource_type=%d,create_time_long='%s',"
                +"update_time_long='%s',imgcontent='%s',videocontent='%s',videoimgurl='%s',videolong='%s' where prob_id=%d",
                tableName, escapeSql(friendModel.getProb_type()),escapeSql(friendModel.getProb_title()),
                escapeSql(friendModel.getContent()), escapeSql(friendModel.getCreateTime()),
                escapeSql(friendModel.getCreateUserAccount()),escapeSql(friendModel.getCreateUserName()),
                escapeSql(friendModel.getUpdateTime()),escapeSql(friendModel.getUpdateUserAccount()),escapeSql(friendModel.getUpdateUserName()),
                escapeSql(friendModel.getHeadphotoUrl()),friendModel.getStatus(),Integer.parseInt(friendModel.getClick_num()),
                friendModel.getReplyCount(),friendModel.getResourceType(),
                friendModel.getCreateTimeLong(),friendModel.getUpdateTimeLong(),escapeSql(imgcontent),
                escapeSql(friendModel.getVideocontent()),escapeSql(friendModel.getVideoimgurl()),escapeSql(friendModel.getVideolong()),
                Integer.parseInt(friendModel.getProb_id()));
    }

    private String buildInsertSql(FriendModel friendModel ,String msg_owner){
        StringBuilder builderImg = new StringBuilder();
        if(friendModel.getImgcontentList()!=null&&friendModel.getImgcontentList().size()>0){
            for (int k = 0;k<friendModel.getImgcontentList().size();k++){
                builderImg.append(",").append(friendModel.getImgcontentList().get(k));
            }
        }

        String imgcontent = builderImg.toString();
        if(imgcontent.length()>0){
            imgcontent = imgcontent.substring(1);
        }
        // The column list must match the order of the format arguments. There are 22 values:
        // prob_id and the four integer fields use %d, and the rest are quoted. cachevideourl is
        // not written, so it stays NULL on a new row.
        return String.format("insert into %s " +
                        "(prob_id,prob_type,prob_title,prob_content,create_time,create_user_account,create_user_name,"
                        +"update_time,update_user_account,update_user_name,headphoto,"
                        +"status,click_num,reply_num,resource_type,create_time_long,"
                        +"update_time_long,imgcontent,videocontent,videoimgurl,videolong,"
                        +"msg_owner"
                        +")"
                        +"VALUES (%d,'%s','%s','%s','%s','%s','%s',"
                        +"'%s','%s','%s','%s',"
                        +"%d,%d,%d,%d,'%s',"
                        +"'%s','%s','%s','%s','%s',"
                        +"'%s'"
                        +")", tableName, Integer.parseInt(friendModel.getProb_id()), escapeSql(friendModel.getProb_type()),escapeSql(friendModel.getProb_title()),
                escapeSql(friendModel.getContent()), escapeSql(friendModel.getCreateTime()),
                escapeSql(friendModel.getCreateUserAccount()),escapeSql(friendModel.getCreateUserName()),
                escapeSql(friendModel.getUpdateTime()),escapeSql(friendModel.getUpdateUserAccount()),escapeSql(friendModel.getUpdateUserName()),
                escapeSql(friendModel.getHeadphotoUrl()),friendModel.getStatus(),Integer.parseInt(friendModel.getClick_num()),
                friendModel.getReplyCount(),friendModel.getResourceType(),
                friendModel.getCreateTimeLong(),friendModel.getUpdateTimeLong(),escapeSql(imgcontent),
                escapeSql(friendModel.getVideocontent()),escapeSql(friendModel.getVideoimgurl()),escapeSql(friendModel.getVideolong()),
                escapeSql(msg_owner));
    }

    /**
     * Walks columnSpecs in order and adds each column that Utils reports missing, so an older copy
     * of the table gains new fields without losing rows. For VARCHAR the third entry is the
     * declared length, e.g. headphoto becomes ADD 'headphoto' VARCHAR( 100 ); INTEGER ignores the
     * size. It is called only from ensureTable, after the table exists.
     */
    private void ensureColumns() {
        //检测字段是否存在，不存在就添加
        for (int i = 0; i < columnSpecs.length; i++) {
            String colname = columnSpecs[i][0];
            String coltype = columnSpecs[i][1];
            String colsize = columnSpecs[i][2];
            if (!Utils.checkColumnExists(database, tableName, colname)) {
                String alterSql = "";
                if ("VARCHAR".equals(coltype)) {
                    alterSql = String.format(
                            "ALTER TABLE '%s' ADD '%s' VARCHAR( %s )",
                            tableName, colname, colsize);
                } else if ("INTEGER".equals(coltype)) {
                    alterSql = String.format(
                            "ALTER TABLE '%s' ADD '%s' INTEGER",tableName,colname);
                }
                database.execSQL(alterSql);
            }
        }
    }

    /**
     * Copies the row at the cursor's current position into the model, looking each column up by
     * name, so it works with the select * queries whatever the column order. prob_id and click_num
     * are read as ints and turned back into strings because the model holds them as text.
     */
    private void fillModelFromCursor(Cursor dbCursor,FriendModel partialModel){
        partialModel.setProb_id("" + dbCursor.getInt(dbCursor
                .getColumnIndex("prob_id")));
        partialModel.setProb_type(dbCursor.getString(dbCursor
                .getColumnIndex("prob_type")));
        partialModel.setProb_title(dbCursor.getString(dbCursor
                .getColumnIndex("prob_title")));
        partialModel.setContent(dbCursor.getString(dbCursor
                .getColumnIndex("prob_content")));
        partialModel.setCreateTime(dbCursor.getString(dbCursor
                .getColumnIndex("create_time")));
        partialModel.setCreateUserAccount(dbCursor.getString(dbCursor
                .getColumnIndex("create_user_account")));

        partialModel.setCreateUserName(dbCursor.getString(dbCursor
                .getColumnIndex("create_user_name")));
        partialModel.setUpdateTime(dbCursor.getString(dbCursor
                .getColumnIndex("update_time")));
        partialModel.setUpdateUserAccount(dbCursor.getString(dbCursor
                .getColumnIndex("update_user_account")));
        partialModel.setUpdateUserName(dbCursor.getString(dbCursor
                .getColumnIndex("update_user_name")));
        partialModel.setHeadphotoUrl(dbCursor.getString(dbCursor
                .getColumnIndex("headphoto")));
        partialModel.setStatus(dbCursor.getInt(dbCursor
                .getColumnIndex("status")));
        partialModel.setClick_num("" + dbCursor.getInt(dbCursor
                .getColumnIndex("click_num")));
        partialModel.setReplyCount(dbCursor.getInt(dbCursor
                .getColumnIndex("reply_num")));

        partialModel.setResourceType(dbCursor.getInt(dbCursor
                .getColumnIndex("resource_type")));
        // The time-long columns hold text. A null or non-numeric value makes Long.parseLong throw,
        // and the model then gets 0 instead.
        try{
            partialModel.setCreateTimeLong(Long.parseLong(dbCursor.getString(dbCursor
                    .getColumnIndex("create_time_long"))));
        }catch (Exception e){
            partialModel.setCreateTimeLong(0l);
        }
        try{
            partialModel.setUpdateTimeLong(Long.parseLong(dbCursor.getString(dbCursor
                    .getColumnIndex("update_time_long"))));
        }catch (Exception e){
            partialModel.setUpdateTimeLong(0l);
        }


        partialModel.setVideocontent(dbCursor.getString(dbCursor
                .getColumnIndex("videocontent")));
        partialModel.setVideoimgurl(dbCursor.getString(dbCursor
                .getColumnIndex("videoimgurl")));
        partialModel.setVideolong(dbCursor.getString(dbCursor
                .getColumnIndex("videolong")));




        // Reverses the comma join used when writing: "a.jpg,b.jpg" gives a two-item list, and an
        // empty string gives an empty list.
        String imgcontentStr =dbCursor.getString(dbCursor
                .getColumnIndex("imgcontent"));
        List<String> imgcontentList = new ArrayList<>();
        if(!"".equals(imgcontentStr)){
            String[] imgcontentArr = imgcontentStr.split(",");
            for (int k =0;k<imgcontentArr.length;k++){
                imgcontentList.add(imgcontentArr[k]);
            }
        }

        partialModel.setImgcontentList(imgcontentList);
    }

    /**
     * Creates the table with only the prob_id primary key and relies on ensureColumns for every
     * other field, so the same path serves both new and older databases. Any exception from either
     * step is swallowed and reported as false.
     */
    private boolean ensureTable(String tabName) {
        if (database == null)
            return false;

        try {
            //表不存在，就创建
            if (!Utils.tabbleIsExist(database, tabName)) {
                String sql = String.format("create table %s (prob_id " + "INTEGER(10) primary key)",
                        tabName);
                database.execSQL(sql);
            }
            //检测字段是否存在，不存在就添加
            ensureColumns();

            return true;
        } catch (Exception ex) {
        }

        return false;
    }

    //后台线程处理写数据操作
    public void asynUpdatePhotographsInfo(final ArrayList<FriendModel> friendModels,final String owner){
        // A null or empty batch returns before any executor is created, so no update event is
        // posted for it.
        if(friendModels == null||friendModels.size()==0){
            return;
        }
        // A new single-thread executor is made for each call. Calling execute and then shutdown
        // lets the queued task finish while refusing new ones, so the thread ends once the task
        // does.
        ScheduledExecutorService scheduledExecutorService = new ScheduledThreadPoolExecutor(1);

        final Runnable beeper = new Runnable() {
            @Override
            public void run() {
                // min and max start at the first id so the loop can widen them. Together they
                // bound the range scanned for deletion afterwards.
                int firstProbId = Integer.parseInt( friendModels.get(0).getProb_id());
                int minProbId = firstProbId;
                int maxProbId = firstProbId;
                StringBuilder stringBuilder = new StringBuilder();
                for(int j = 0;j<friendModels.size();j++){
                    int current = Integer.parseInt(friendModels.get(j).getProb_id());
                    if(maxProbId<current){
                        maxProbId = current;
                    }
                    if(minProbId>current){
                        minProbId = current;
                    }
                    // Prepending the id and then a comma builds the list in reverse with a leading
                    // comma: ids 5, 3, 8 give ",8,3,5", and substring(1) below yields "8,3,5".
                    stringBuilder.insert(0,current);
                    stringBuilder.insert(0,",");
                    FriendModel firendModel = friendModels.get(j);
                    // Existence is checked by prob_id alone, whatever its msg_owner. An existing
                    // row is overwritten through updatePhotographMsg, which leaves its msg_owner
                    // as it was.
                    if(isExistMsg(current)){//存在，就更新
                        updatePhotographMsg(firendModel);
                    }else {//不存在，添加。
                        insertOnePhotographMsg(firendModel,owner);
                    }
                }

                String prob_ids = stringBuilder.toString().substring(1);
                // With the example ids, min is 3 and max is 8. This removes the owner's rows whose
                // prob_id lies from 3 to 8 but is not 3, 5 or 8, that is, posts missing from the
                // fresh batch. Rows outside that range are kept.
                deletePhotographMsgs(maxProbId,minProbId,prob_ids,owner);
                // Posted from the worker thread after the writes and the delete have run. The
                // results of those calls are ignored, so the event is sent whether or not they
                // succeeded.
                EventBus.getDefault().post(new FriendCircleNotice(FriendCircleNotice.eFriendCircleStatus.updateSuccess));

            }
        };
        scheduledExecutorService.execute(beeper);
        scheduledExecutorService.shutdown();
    }
    //删除一则朋友圈信息
    public boolean deleteOnePhotographMsg(FriendModel friendModel2delete) {
        boolean bflag = false;

        // Deletes by prob_id only, for any owner. True means the statement ran and the transaction
        // committed. False covers a null handle, a missing table or an id that cannot be parsed.
        if (database == null || Utils.tabbleIsExist(database, tableName) == false)
            return bflag;

        try {
            // ** 使用事务执行db操作 *****
            database.beginTransaction();

            String deleteSql = buildDeleteSql(Integer.parseInt(friendModel2delete.getProb_id()));
            database.execSQL(deleteSql);

            database.setTransactionSuccessful();
            bflag = true;
        } catch (Exception ex) {
            bflag = false;
        } finally {
            database.endTransaction();
        }

        return bflag;
    }
    //删除一个范围的数据
    protected void deletePhotographMsgs(int maxProbId, int minProbId, String prob_ids,String owner) {
        // Expects prob_ids to be a comma list of integers as built by the batch methods. It is
        // placed as-is inside not in (...), whereas owner passes through escapeSql. Failures are
        // swallowed, and the transaction is rolled back because it was never marked successful.
        if (database == null || Utils.tabbleIsExist(database, tableName) == false)
            return;

        try {
            // ** 使用事务执行db操作 *****
            database.beginTransaction();

            String deleteSql = String.format("delete from %s where msg_owner='%s' and prob_id>="
                            +  "%d and prob_id<=%d and prob_id not in (%s)",
                    tableName,escapeSql(owner),minProbId,maxProbId,prob_ids);
            database.execSQL(deleteSql);

            database.setTransactionSuccessful();
        } catch (Exception ex){
        } finally {
            database.endTransaction();
        }

    }
     //插入一条记录
    public boolean insertOnePhotographMsg(FriendModel partialImageModel ,String msg_owner) {
        boolean bflag = false;

        //表已经创建？
        if (database == null || Utils.tabbleIsExist(database, tableName) == false)
            return bflag;

        try {
            // ** 使用事务插入db中 *****
            database.beginTransaction();
            // An existing prob_id breaks the primary key, so execSQL throws and the method returns
            // false. The batch methods avoid this by calling isExistMsg first.
            String insertSql = buildInsertSql(partialImageModel,msg_owner);
            database.execSQL(insertSql);

            database.setTransactionSuccessful();
            bflag = true;
        } catch (Exception ex) {
            bflag = false;
        } finally {
            database.endTransaction();
        }

        return bflag;
    }
    // 根据probid判断是否已经存在
        public boolean isExistMsg(int prob_id) {
            boolean bflag = false;
            //Cursor的赋值必须在try-finally之前，表明Cursor在finally这里要关闭。
            Cursor cur = null;

            //表已经创建？
            if (database == null || Utils.tabbleIsExist(database, tableName) == false)
                return bflag;

            try {
                database.beginTransaction();

                // Runs inside a transaction like the writes. The row counts as present only if
                // moveToFirst finds one, and any error is also read as absent.
                String existSql = String.format("select prob_id from %s where prob_id=" +
                        "%d", tableName, prob_id);

                cur = database.rawQuery(existSql, null);

                if (cur.moveToFirst()) {
                    bflag = true;
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                bflag = false;
            } finally {
                database.endTransaction();
                if(cur != null)
                    cur.close();
            }

            return bflag;
        }
    //根据条件分页检索出朋友圈数据
    public int queryPhotographMsgs(List<FriendModel> friendModels,int offset, int contentCount,String userType,String msgOwner) {
        // Keyset paging: offset is not a row count but the smallest prob_id of the previous page,
        // and 0 means start from the newest post.
        int result = offset;
        Cursor cur = null;
        if (database == null) {
            return result;
        }
        if (Utils.tabbleIsExist(database, tableName)) {
            try {
                database.beginTransaction();

                String execSql = "";
                String executeSql = "";
                // The personal role sees only the owner's own posts. Otherwise every post cached
                // for msgOwner is returned.
                if(personRole.equals(userType)){//个人角色
                    if(offset==0){//第一页
                        executeSql = "select *" + "from %s where msg_owner='%s' and create_user_account='%s' order by prob_id desc limit %d ";
                        execSql = String.format(executeSql,tableName,escapeSql(msgOwner),escapeSql(msgOwner),contentCount);
                    }else{
                        executeSql = "select *" + "from %s where msg_owner='%s' and create_user_account='%s' and prob_id<%d order by prob_id desc limit %d";
                        execSql = String.format(executeSql,tableName,escapeSql(msgOwner),escapeSql(msgOwner),offset,contentCount);
                    }
                }else {
                    if(offset==0){//第一页
                        executeSql = "select *" + "from %s where msg_owner='%s' order by prob_id desc limit %d ";
                        execSql = String.format(executeSql,tableName,escapeSql(msgOwner),contentCount);
                    }else{
                        executeSql = "select *" + "from %s where msg_owner='%s' and prob_id<%d order by prob_id desc limit %d";
                        execSql = String.format(executeSql,tableName,escapeSql(msgOwner),offset,contentCount);
                    }
                }

                cur = database.rawQuery(execSql, null);
                // Rows are added to the caller's list without clearing it first, so successive
                // pages build up in the same list.
                while (cur.moveToNext()) {
                    FriendModel partialImageModel1 = new FriendModel();
                    fillModelFromCursor(cur, partialImageModel1);

                    friendModels.add(partialImageModel1);
                }

                // Returns the prob_id of the last row, which is the smallest on this page, to be
                // passed back as offset. For example, contentCount 10 and rows 50 down to 41
                // return 41, and the next call selects prob_id<41. An empty page or an error
                // returns offset unchanged.
                int lastProbId = offset;
                if (cur.moveToLast()) {
                    lastProbId = cur.getInt(cur.getColumnIndex("prob_id"));
                }
                database.setTransactionSuccessful();
                result = lastProbId;
            } catch (Exception e) {
            }finally{
                database.endTransaction();
                if(cur!=null){
                    cur.close();
                }
            }
        }
        return result;
    }
    //查询整个数据库
    public boolean queryPhotographMsgs(List<FriendModel> friendModels,String userType,String msgOwner) {
        // True only when the query runs to the end. It is false for a null handle, a missing table
        // or an error, and in the error case friendModels may already hold some of the rows.
        boolean bflag = false;
        Cursor cur = null;
        if (database == null) {
            return bflag;
        }
        if (Utils.tabbleIsExist(database, tableName)) {
            try {
                database.beginTransaction();
                String execSql = "";
                String executeSql = "";
                if(personRole.equals(userType)){
                    executeSql = "select *" + "from %s where msg_owner='%s' and create_user_account='%s' order by prob_id desc";
                    execSql = String.format(executeSql,tableName,escapeSql(msgOwner),escapeSql(msgOwner));
                }else{
                    executeSql = "select *" + "from %s where msg_owner='%s' order by prob_id desc";
                    execSql = String.format(executeSql,tableName,escapeSql(msgOwner));
                }
                cur = database.rawQuery(execSql, null);
                while (cur.moveToNext()) {
                    FriendModel partialImageModel1 = new FriendModel();
                    fillModelFromCursor(cur, partialImageModel1);
                    friendModels.add(partialImageModel1);
                }
                database.setTransactionSuccessful();
                bflag = true;
            } catch (Exception e) {
            }finally {
                database.endTransaction();
                if(cur!=null){
                    cur.close();
                }
            }
        }
        return bflag;
    }

        //查询指定区间的数据，包括start和end
    public void queryPhotographMsgs2Show(List<FriendModel> friendModels, int endProsbID, int startProsbID,String userType,String msgOwner) {
        Cursor cur = null;
        if (database == null) {
            return;
        }
        if (Utils.tabbleIsExist(database, tableName)) {
            try {
                database.beginTransaction();
                String execSql = "";
                String executeSql = "";
                // The start id is the lower bound (>=) and the end id the upper bound (<=), so
                // endProsbID should be the larger one. For example, end 60 and start 51 return ids
                // 60 down to 51, both ends included.
                if(personRole.equals(userType)){
                    executeSql = "select *" + "from %s where msg_owner='%s' and create_user_account='%s' and prob_id>="
                            + "%d and prob_id<=%d order by prob_id desc";
                    execSql = String.format(executeSql,
                            tableName,escapeSql(msgOwner),escapeSql(msgOwner),startProsbID,endProsbID);
                }else{
                    executeSql = "select *" + "from %s where msg_owner='%s' and prob_id>="
                            + "%d and prob_id<=%d order by prob_id desc";
                    execSql = String.format(executeSql,
                            tableName,escapeSql(msgOwner),startProsbID,endProsbID);
                }
                cur = database.rawQuery(execSql, null);
                while (cur.moveToNext()) {
                    FriendModel partialImageModel1 = new FriendModel();
                    fillModelFromCursor(cur, partialImageModel1);
                    friendModels.add(partialImageModel1);
                }
                database.setTransactionSuccessful();
            } catch (Exception e){

            }finally {
                database.endTransaction();
                if(cur!=null){
                    cur.close();
                }
            }
        }
    }


    /**
     * Overwrites the row with the model's prob_id. A missing row is not an error: the update
     * changes nothing and the method still returns true.
     */
    public boolean updatePhotographMsg(FriendModel friendModel) {
        //返回值赋默认值
        boolean bflag = false;

        //表已经创建？
        if (database == null || Utils.tabbleIsExist(database, tableName) == false)
            return bflag;

        try {
            // ** 使用事务执行db操作 *****
            database.beginTransaction();
            String updateSql = buildUpdateSql(friendModel);
            database.execSQL(updateSql);

            database.setTransactionSuccessful();
            bflag = true;
        } catch (Exception ex) {
            bflag = false;
        } finally {
            database.endTransaction();
        }

        return bflag;
    }


    public void updatePhotographReplayNum(String prob_id, int replayNum) {
        // Adds replayNum to the stored count rather than setting it, so a negative value lowers
        // the count. An id that Integer.parseInt rejects is caught and ignored.
        if (prob_id == null || prob_id.length() == 0) {
            return;
        }

        if (database == null || Utils.tabbleIsExist(database, tableName) == false)
            return;

        try {
            // ** 使用事务执行db操作 *****
            database.beginTransaction();
            String updateSql = String.format("update %s set reply_num=reply_num+%d where prob_id=" +
                        "%d", tableName, replayNum, Integer.parseInt(prob_id));
            database.execSQL(updateSql);

            database.setTransactionSuccessful();
        } catch (Exception ex){

        }  finally {
            database.endTransaction();
        }
        return;
    }
    // 如果数据库中存在就更新，否则就插入
    public void updatePhotographsInfo(ArrayList<FriendModel> friendModels,final String owner) {
        // Runs the same upsert-then-prune sequence as asynUpdatePhotographsInfo, but on the
        // calling thread and without the EventBus notice. The caller waits for every per-row
        // transaction to finish.
        if(friendModels == null||friendModels.size()==0){
            return;
        }
        int firstProbId = Integer.parseInt( friendModels.get(0).getProb_id());
        int minProbId = firstProbId;
        int maxProbId = firstProbId;
        StringBuilder stringBuilder = new StringBuilder();
        for(int j = 0;j<friendModels.size();j++){
            int current = Integer.parseInt(friendModels.get(j).getProb_id());
            stringBuilder.insert(0,current);
            stringBuilder.insert(0,",");
            if(maxProbId<current){
                maxProbId = current;
            }
            if(minProbId>current){
                minProbId = current;
            }
            FriendModel firendModel = friendModels.get(j);
           ///////首先得到是否存在，就插入或者添加////////////////
            if(isExistMsg(current)){//存在，就更新
                updatePhotographMsg(firendModel);
            }else {//不存在，添加。
                insertOnePhotographMsg(firendModel,owner);
            }
        }
        // A batch with the single id 7 gives min and max of 7 and the list "7", so the delete that
        // follows removes nothing.
        String prob_ids = stringBuilder.toString().substring(1);
        deletePhotographMsgs(maxProbId,minProbId,prob_ids,owner);
    }
}
