/*
 * Caches class-circle posts (FriendModel objects) in a local SQLite table keyed by circle_id, with
 * each row tagged by a msg_owner string. The constructor drops the legacy table if it exists. It
 * then creates the current table holding only circle_id and adds each column from columnDefs with
 * ALTER TABLE. Writes turn a model into ContentValues through putModelFields, and reads turn
 * cursor rows back through readModelFromCursor, so column names in those helpers and in columnDefs
 * must stay in step. updateFriendsInfo and its asynchronous twin reconcile a server batch: they
 * upsert every post, then delete that owner's cached posts inside the batch's id range that the
 * batch no longer holds.
 */
package com.mx.garrano.db;

import android.content.ContentValues;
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

public class ClazzCircleTable {
	
	private SQLiteDatabase database;
	/**
	 * Name of the current table; the constructor drops legacyTableName before creating this one.
	 */
	private final String tableName = "tb_ClazzCircle2";
	private final String legacyTableName = "tb_ClazzCircle";
	/**
	 * Assigned only in the constructor; every read, write and ALTER statement targets this name.
	 */
	private String activeTableName;
	/**
	 * Each row is column name, SQL type and length, and the length is used only for VARCHAR.
	 * circle_id is absent because the create statement makes it the primary key.
	 */
	private String[][] columnDefs = new String[][] {
			{"create_time", "VARCHAR", "20"}, // 创建时间
			{"create_user_account", "VARCHAR", "100"},
			{"create_user_name", "VARCHAR", "100"},
			{"headphoto", "VARCHAR", "50"}, {"update_user_name", "VARCHAR", "50"},
			{"update_user_account", "VARCHAR", "50"},
			{"update_time", "VARCHAR", "100"}, // 更新时间
			{"status", "INTEGER", "1"}, // 状态
			{"limit_status", "INTEGER", "1"}, // 可见范围
			{"resource_type", "INTEGER", "1"}, // 类型
			{"praise_status", "VARCHAR", "2"}, // 你是否已经赞过
			{"praiseCount", "INTEGER", "10"}, // 赞多少次
			{"replyCount", "INTEGER", "10"}, 
			{"create_time_long", "VARCHAR", "50"},
			{"update_time_long", "VARCHAR", "50"},
			{"content","VARCHAR","1000"},
			{"imgcontent","VARCHAR","200"},//用逗号隔开，后面处理
			
			{"videocontent","VARCHAR","500"},//视频链接
			{"cachevideourl","VARCHAR","500"},//视频缓存路径
			{"videoimgurl","VARCHAR","100"},//视频图片地址
			{"videolong","VARCHAR","500"},
			{"classname","VARCHAR","50"},//班级名称
			{"circle_type","VARCHAR","2"},
			{"isdel","VARCHAR","2"},//是否可删除
			{"sharecontenturl","VARCHAR","100"},//分享地址
			{"sharecontent","VARCHAR","100"},//分享标题
			{"shareimgurl","VARCHAR","100"},//分享图片
			
			{"imgsize","VARCHAR","10"},
			{"gridImgsBean","VARCHAR","20"}
			,{"msg_owner","VARCHAR","500"}
	};
	public ClazzCircleTable(SQLiteDatabase database)
	{
		// Must be set before ensureTable runs, because addMissingColumns alters activeTableName
		// rather than the name passed to ensureTable.
		this.activeTableName = this.tableName;
		this.database = database;
		this.ensureTable(this.tableName);
	}
	
	//新增
	public boolean insertOneFriendMsg(FriendModel friendModel, String msgOwner){
		boolean isluck = true;
		try{
			// The result reflects only whether insert was called without an exception; the row id
			// that insert returns is not checked.
			if(database != null && Utils.tabbleIsExist(this.database, this.activeTableName))
			{
				ContentValues contentValues = this.buildMsgValues(friendModel, msgOwner);
				database.insert(this.activeTableName, null, contentValues);
			} else {
				isluck = false;
			}
		} catch(Exception e){
			isluck = false;
		}
		return isluck;
	}
	//根据circle_id和msg_owner更新动态信息
	public boolean updateFriendMsg(FriendModel friendModel, String msgOwner){
		boolean isluck = true;
		try{
			if(database != null && Utils.tabbleIsExist(this.database, this.activeTableName)){
				// The update values leave out circle_id and msg_owner, so the key columns keep
				// their stored values. The where clause needs both to match, so a row with the
				// same id under another owner stays unchanged.
				ContentValues contentValues = this.buildUpdateValues(friendModel, msgOwner);
				this.database.update(this.activeTableName, contentValues, "circle_id=? and msg_owner=?", new String[] { friendModel.getCircleId(), msgOwner });
			} else {
				isluck = false;
			}
		} catch(Exception e){
			isluck = false;
		}
		return isluck;
	}

	public boolean updateCacheVideoUrl(String cachevideourl, int circle_id)
	{
		boolean isluck = true;
		try {
			if ((database != null) && (Utils.tabbleIsExist(this.database, this.activeTableName))) {
				// circle_id is formatted into the SQL as an integer and only the path is bound.
				// Unlike the overload below, there is no owner condition, so the match is by id
				// alone.
				String sql = String.format("update %s set cachevideourl=? where  circle_id=%d", new Object[] { this.activeTableName, Integer.valueOf(circle_id) });
				this.database.execSQL(sql, new Object[] { cachevideourl });
			} else {
				isluck = false;
			}
		} catch (Exception e) {
			isluck = false;
		}
		return isluck;
	}

	public boolean updateCacheVideoUrl(String cachevideourl, String videourl)
	{
		boolean isluck = true;
		try {
			if ((database != null) && (Utils.tabbleIsExist(this.database, this.activeTableName))) {
				// Every row whose videocontent equals videourl gets the cache path, whatever its
				// owner.
				String sql = String.format("update %s set cachevideourl=? where videocontent=?", new Object[] { this.activeTableName });
				this.database.execSQL(sql, new Object[] { cachevideourl, videourl });
			} else {
				isluck = false;
			}
		} catch (Exception e) {
			isluck = false;
		}
		return isluck;
	}

	
	public boolean deleteOneFriendMsg(FriendModel msg){
		boolean isluck = true;
		try{
			if(database != null && Utils.tabbleIsExist(this.database, this.activeTableName)){
				// A non-numeric id makes parseInt throw; the catch turns this into false. The
				// delete matches on id only, not on owner.
				int circle_id = Integer.parseInt(msg.getCircleId());
				String sql = this.buildDeleteSql(circle_id);
				database.execSQL(sql);
			} else {
				isluck = false;
			}
		} catch(Exception e){
			isluck = false;
		}
		return isluck;
	}
	
	public String queryLastestMsgTime(String msgOwner) {
		String updateTime = "";
		Cursor cursor = null;

		if ((this.database != null) &&  (Utils.tabbleIsExist(this.database, this.activeTableName))) {
			try {
				// The latest post is taken as the one with the highest circle_id, not the largest
				// timestamp. The result is "" when the owner has no rows or the query fails.
				String sql = String.format("select create_time_long from %s where msg_owner=? order by circle_id desc limit 1 offset 0 ", new Object[] { this.activeTableName });
				cursor = this.database.rawQuery(sql, new String[] { msgOwner });
				if (cursor.moveToNext()) {
					updateTime = cursor.getString(cursor.getColumnIndex("create_time_long"));
				}
			} catch (Exception localException) {
				localException.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return updateTime;
	}
	
	/**
	 * 
	 * @param circle_start 查 circle_id < circle_start 的记录, 从大向小查; 传0从头查
	 * @param limit_status 所有动态传-1
	 */
	public int queryFriendMsgs(List<FriendModel> list, int circle_start, int limit_num, int limit_status, String msgOwner){
		Cursor c = null; 
		if(this.database == null
				|| !Utils.tabbleIsExist(this.database, this.activeTableName))
			return circle_start;
		try{
			database.beginTransaction();
			
			String sql;
			// Four SQL variants: circle_start 0 means no upper bound on circle_id, and
			// limit_status -1 means no visibility filter. Results are newest-first by id, capped
			// at limit_num.
			if(limit_status == -1){//查询所有动态
				if(circle_start == 0){//从头查
					sql = String.format("select *from %s where msg_owner=? order by circle_id desc limit %d ", this.activeTableName, limit_num);
				}
				else{
					sql = String.format("select *from %s where msg_owner=? and circle_id<%d order by circle_id desc limit %d", this.activeTableName, circle_start, limit_num);
				}
			}else {
				if(circle_start == 0){//从头查
					sql = String.format("select *from %s where msg_owner=? and limit_status = %d order by circle_id desc limit %d", this.activeTableName, limit_status, limit_num);
				}
				else{
					sql = String.format("select *from %s where msg_owner=? and limit_status = %d and circle_id<%d order by circle_id desc limit %d", this.activeTableName, limit_status, circle_start, limit_num);
				}
			}
			c = database.rawQuery(sql, new String[] { msgOwner });
			while(c.moveToNext()){
				FriendModel tempModel = new FriendModel();
				
				readModelFromCursor(c, tempModel);
				
				list.add(tempModel);
			}
			
			// Rows are in descending order, so the last row has the smallest id and that id is the
			// next page cursor. Example: ids 30, 25, 20 with limit 3 from start 0 return 20, and
			// passing 20 next fetches ids below 20. With no rows the input comes back unchanged.
			int lastCircleId = circle_start;
			if (c.moveToLast()) {
				lastCircleId = c.getInt(c.getColumnIndex("circle_id"));
			}
			// The transaction wraps only reads. endTransaction in finally runs even when reading
			// fails, and the method then returns the original circle_start while list may already
			// hold part of the rows.
			database.setTransactionSuccessful();
			circle_start = lastCircleId;
			return circle_start;
			
		} catch(Exception e){
		} finally{
			database.endTransaction();
			if(c != null)
				c.close();
		}
		return circle_start;
	}
	
	/**
	 * 
	 * @param limit_status 所有动态传-1
	 */
	public boolean queryFriendMsgs(List<FriendModel> list, int limit_status, String msgOwner){
		// No ordering and no limit: every matching row for the owner is appended. The result is
		// true only after all rows were read without an exception.
		boolean isluck = false;
		Cursor c = null; 
		if(this.database == null
				|| !Utils.tabbleIsExist(this.database, this.activeTableName)){
			return isluck;
		}
		try{
			database.beginTransaction();
			
			String sql;
			if(limit_status == -1){//查询所有动态
				sql = String.format("select *from %s where msg_owner=?", this.activeTableName);
			}else {
				sql = String.format("select *from %s where limit_status = %d and msg_owner=?", this.activeTableName, limit_status);
			}
			c = database.rawQuery(sql, new String[] { msgOwner });
			while(c.moveToNext()){
				FriendModel tempModel = new FriendModel();
				readModelFromCursor(c, tempModel);
				list.add(tempModel);
			}
			
			database.setTransactionSuccessful();
			isluck = true;
			
		} catch(Exception e){
			isluck = false;
		} finally{
			database.endTransaction();
			if(c != null)
				c.close();
		}
		return isluck;
	}
	
	/**
	 * 
	 * @param circle_start circle_id 的上限
	 * @param circle_end circle_id 的下限
	 * @param limit_status 所有动态传-1
	 */
	public void queryFriendMsgs2Show(List<FriendModel> list, int circle_start, int circle_end, int limit_status, String msgOwner){
		Cursor c = null; 
		if(this.database == null
				|| !Utils.tabbleIsExist(this.database, this.activeTableName))
			return ;
		try{
			database.beginTransaction();
			
			String sql;
			if(limit_status == -1){ //查询所有动态
				
				// The range is inclusive, with circle_end formatted as the lower bound and
				// circle_start as the upper. Example: start 50 and end 40 return ids 50 down to
				// 40.
				sql = String.format("select *from %s where msg_owner=? and circle_id>=%d and circle_id<=%d order by circle_id desc", this.activeTableName, circle_end, circle_start);
			}
			else{
				
				sql = String.format("select *from %s where msg_owner=? and limit_status = %d  and circle_id>=%d and circle_id<=%d order by circle_id desc", this.activeTableName, limit_status, circle_end, circle_start);
			}
			c = database.rawQuery(sql, new String[] { msgOwner });
			while(c.moveToNext()){
				FriendModel tempModel = new FriendModel();
				
				readModelFromCursor(c, tempModel);
				
				list.add(tempModel);
			}
			database.setTransactionSuccessful();
			
		} catch(Exception e){
		} finally{
			database.endTransaction();
			if(c != null)
				c.close();
		}
	}
	
	public void updateFriendsInfo(ArrayList<FriendModel> friendsList, String msgOwner){
		int max_circleId, min_circleId;
		// A null or empty list does nothing, so no delete happens either.
		if(friendsList != null && friendsList.size() != 0){
			max_circleId = Integer.parseInt(friendsList.get(0).getCircleId());
			min_circleId = max_circleId;
			
			// Each id is prepended after a comma, giving a string that starts with a comma and
			// lists ids in reverse. substring(1) below drops that comma.
			StringBuilder circleIds = new StringBuilder();
			for (int i = 0; i < friendsList.size(); i++) {
				// circle_type here holds the parsed circle id. A non-numeric id throws out of this
				// method, because nothing here catches it.
				int circle_type = Integer.parseInt(friendsList.get(i).getCircleId());
				
				circleIds.insert(0, circle_type);
				circleIds.insert(0, ",");
				
				if(max_circleId < circle_type)
					max_circleId = circle_type;
				if(min_circleId > circle_type)
					min_circleId = circle_type;
				
				// isExistMsg looks up the id without regard to owner while updateFriendMsg matches
				// on both. The choice between update and insert is therefore made by id alone.
				if (isExistMsg(circle_type))
				{//更新好友信息
					updateFriendMsg(friendsList.get(i), msgOwner);
				}else{//新增好友信息
					insertOneFriendMsg(friendsList.get(i), msgOwner);
				}
			}
			// Example: ids 12, 10, 15 give "15,10,12", min 10 and max 15. The owner's cached rows
			// 11, 13 and 14 are then deleted, while rows outside 10..15 are kept.
			deleteFriendMsgs(max_circleId, min_circleId, circleIds.toString().substring(1), msgOwner);
		}
	}

	/**
	 * 先创建个线程操作事务后，再去关闭线程池
	 */
	public void asynUpdateFriendsInfo(final ArrayList<FriendModel> friendModels, final String msgOwner){
		// Checked on the calling thread so that get(0) inside the task cannot run on an empty
		// list.
		if(friendModels == null || friendModels.size() == 0){
			return ;
		}
		
		// A one-thread executor runs the task. shutdown right after execute lets the queued task
		// finish and then ends the thread, and the caller returns at once.
		ScheduledExecutorService s = new ScheduledThreadPoolExecutor(1);
		s.execute(new Runnable() {
            
            @Override
            public void run() {
            	// Same reconciliation as updateFriendsInfo, run on the worker thread. A
            	// non-numeric id throws out of run here, so the success notice is never posted.
            	final int first = Integer.parseInt(friendModels.get(0).getCircleId());
            	int max_circleId, min_circleId;
            	max_circleId = first;
            	min_circleId = first;
				StringBuilder circleIds = new StringBuilder();
				for (int i = 0; i < friendModels.size(); i++) {
					int circle_type = Integer.parseInt(friendModels.get(i).getCircleId());
					
					circleIds.insert(0, circle_type);
					circleIds.insert(0, ",");
					
					if(max_circleId < circle_type)
						max_circleId = circle_type;
					if(min_circleId > circle_type)
						min_circleId = circle_type;
					
					if (isExistMsg(circle_type))
					{//更新好友信息
						updateFriendMsg(friendModels.get(i), msgOwner);
					}else{//新增好友信息
						insertOneFriendMsg(friendModels.get(i), msgOwner);
					}
				}
				
				deleteFriendMsgs(max_circleId, min_circleId, circleIds.toString().substring(1), msgOwner);
				// Posted once the delete step is done, whatever the results of the individual
				// inserts and updates.
				FriendCircleNotice notice = new FriendCircleNotice(FriendCircleNotice.eFriendCircleStatus.updateSuccess);
				EventBus.getDefault().post(notice);//通知更新成功
            }
        });
		//最后记得要关闭线程池
		s.shutdown();
	}
	
	protected void deleteFriendMsgs(int max, int min, String msgIds, String msgOwner) {
		if(this.database == null
				|| !Utils.tabbleIsExist(this.database, this.activeTableName))
			return ;
		try {
			this.database.beginTransaction();
			// msgIds is placed verbatim inside NOT IN, so it must be a comma-separated list of
			// integers; only msg_owner is bound. The range limits the delete to ids the batch
			// spans.
			String localSql = String.format("delete from %s where msg_owner=? and circle_id>=%d and circle_id<=%d and circle_id not in (%s)", this.activeTableName, min, max, msgIds);
			this.database.execSQL(localSql, new Object[] { msgOwner });
			this.database.setTransactionSuccessful();
		} catch (Exception localException) {
		} finally {
			this.database.endTransaction();
		}
	}

	public boolean isExistMsg(int circle_type){
		Cursor c = null; 
		if(this.database == null
				|| !Utils.tabbleIsExist(this.database, this.activeTableName))
			return false;
		
		boolean isluck = true;
		try{
			// The id is formatted in directly and there is no owner filter. The result is true if
			// any row has the id, and false on an empty result, a missing table or an error.
			String sql = String.format("select circle_id from %s where circle_id=%d", this.activeTableName, circle_type);
			c = database.rawQuery(sql, null);
			if(c.moveToFirst()){
				isluck = true;
			}else{
				isluck = false;
			}
		} catch(Exception e){
			isluck = false;
		} finally{
			if(c != null)
				c.close();
		}
		return isluck;
	}
	
	public String queryFriendCacheVideoUrl(int circle_type){
		Cursor c = null; 
		if(database == null
				|| !Utils.tabbleIsExist(this.database, this.activeTableName))
			return "";
		String cacheVideoUrl = "";
		try{
			// Returns "" when no row has this id or the query fails; the lookup ignores owner.
			String sql = String.format("select cachevideourl from %s where circle_id=%d", this.activeTableName, circle_type);
			c = database.rawQuery(sql, null);
			if(c.moveToFirst()){
				cacheVideoUrl = c.getString(c.getColumnIndex("cachevideourl"));
			}
		} catch(Exception e){
		} finally{
			if(c != null)
				c.close();
		}
		return cacheVideoUrl;
	}

	//创建表
	private boolean ensureTable(String tableName) {
		boolean success = false;
		try {
			if (this.database != null) {
				// 如果存在的话，删除掉老的表
				if (Utils.tabbleIsExist(this.database, this.legacyTableName)) {
					String sql = String.format("drop table %s ", new Object[] { this.legacyTableName });
					this.database.execSQL(sql);
				}
				// Columns are added only when the table is newly created, so an existing table is
				// not altered. A row added to columnDefs reaches only tables created after that.
				if (!Utils.tabbleIsExist(this.database, tableName)) {
					String sql = String.format("create table %s (circle_id INTEGER(10) primary key)", new Object[] { tableName });
					this.database.execSQL(sql);
					addMissingColumns();
				}
				// Set even when nothing was created; only an exception or a null database leaves
				// it false.
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return success;
	}

	private void addMissingColumns() {
		for (int i = 0; i < this.columnDefs.length; i++) {
			String column = this.columnDefs[i][0];
			String dataType = this.columnDefs[i][1];
			String length = this.columnDefs[i][2];
			// Each column is added only if checkColumnExists reports it missing. Example:
			// {"content","VARCHAR","1000"} gives ALTER TABLE 'tb_ClazzCircle2' ADD 'content'
			// VARCHAR( 1000 ).
			if (!Utils.checkColumnExists(this.database, this.activeTableName, column)) {
				String sql = "";
				if ("VARCHAR".equals(dataType)) {
					sql = String.format(
							"ALTER TABLE '%s' ADD '%s' VARCHAR( %s )",
							new Object[] { this.activeTableName, column, length });
				} else if ("INTEGER".equals(dataType)) {
					sql = String.format("ALTER TABLE '%s' ADD '%s' INTEGER", new Object[] { this.activeTableName, column });
				}
				this.database.execSQL(sql);
			}
		}
	}

	private void readModelFromCursor(Cursor cursor, FriendModel friendModel)
	{
		// circle_id is read as an int and turned back into the String form the model uses.
		friendModel.setCircleId(cursor.getInt(cursor.getColumnIndex("circle_id")) + "");
		friendModel.setContent(cursor.getString(cursor.getColumnIndex("content")));
		friendModel.setCreateTime(cursor.getString(cursor.getColumnIndex("create_time")));
		friendModel.setCreateUserAccount(cursor.getString(cursor.getColumnIndex("create_user_account")));
		friendModel.setCreateUserName(cursor.getString(cursor.getColumnIndex("create_user_name")));
		friendModel.setUpdateUserName(cursor.getString(cursor.getColumnIndex("update_user_name")));
		friendModel.setUpdateUserAccount(cursor.getString(cursor.getColumnIndex("update_user_account")));
		friendModel.setUpdateTime(cursor.getString(cursor.getColumnIndex("update_time")));
		friendModel.setHeadphotoUrl(cursor.getString(cursor.getColumnIndex("headphoto")));
		friendModel.setPraiseStatus(cursor.getString(cursor.getColumnIndex("praise_status")));
		friendModel.setResourceType(cursor.getInt(cursor.getColumnIndex("resource_type")));
		friendModel.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		friendModel.setLimitStatus(cursor.getInt(cursor.getColumnIndex( "limit_status")));
		friendModel.setPariseCount(cursor.getInt(cursor.getColumnIndex("praiseCount")));
		friendModel.setReplyCount(cursor.getInt(cursor.getColumnIndex("replyCount")));
		// The time values are written as Long, read back as strings and parsed. A null or
		// non-numeric value throws here, and the calling query's catch handles it.
		friendModel.setCreateTimeLong(Long.parseLong(cursor.getString(cursor.getColumnIndex("create_time_long"))));
		friendModel.setUpdateTimeLong(Long.parseLong(cursor.getString(cursor.getColumnIndex("update_time_long"))));
		friendModel.setVideocontent(cursor.getString(cursor.getColumnIndex("videocontent")));
		friendModel.setVideoimgurl(cursor.getString(cursor.getColumnIndex("videoimgurl")));
		friendModel.setVideolong(cursor.getString(cursor.getColumnIndex("videolong")));
		friendModel.setClassname(cursor.getString(cursor.getColumnIndex("classname")));
		friendModel.setCircle_type(cursor.getString(cursor.getColumnIndex("circle_type")));
		friendModel.setIsdel(cursor.getString(cursor.getColumnIndex("isdel")));
		friendModel.setShareContenturl(cursor.getString(cursor.getColumnIndex("sharecontenturl")));
		friendModel.setShareContent(cursor.getString(cursor.getColumnIndex("sharecontent")));
		friendModel.setShareImgurl(cursor.getString(cursor.getColumnIndex("shareimgurl")));
		
		friendModel.setImgSize2First(cursor.getString(cursor.getColumnIndex("imgsize")));
		friendModel.setGridImgsBean(cursor.getString(cursor.getColumnIndex("gridImgsBean")));

		// The stored value is the comma-joined form built by joinImgContents. Example:
		// "a.jpg,b.jpg" gives two entries, and "" gives an empty list.
		String content = cursor.getString(cursor.getColumnIndex("imgcontent"));
		ArrayList<String> contents = new ArrayList<String>();
		if(!"".equals(content)){
			String[] msgContent = content.split(",");
			for (int i = 0; i < msgContent.length; i++) {
				contents.add(msgContent[i]);
			}
		}
		friendModel.setImgcontentList(contents);
	}
	
	/**
	 * Inserts carry circle_id and msg_owner in addition to the shared fields; buildUpdateValues
	 * leaves both out.
	 */
	private ContentValues buildMsgValues(FriendModel friendModel, String msgOwner) {
		String imgContents = joinImgContents(friendModel);
		ContentValues contentValues = new ContentValues();
		contentValues.put("circle_id", Integer.valueOf(Integer.parseInt(friendModel.getCircleId())));
		putModelFields(friendModel, imgContents, contentValues);
		contentValues.put("msg_owner", msgOwner);
		return contentValues;
	}
	
	private ContentValues buildUpdateValues(FriendModel friendModel, String msgOwner)
	{
		String imgContents = joinImgContents(friendModel);
		ContentValues contentValues = new ContentValues();
		putModelFields(friendModel, imgContents, contentValues);
		return contentValues;
	}
	
	private String buildDeleteSql(int circleId) {
		return String.format("delete from %s where circle_id=%d", new Object[] { this.activeTableName, Integer.valueOf(circleId) });
	}

	private String joinImgContents(FriendModel friendModel) {
		StringBuilder contentBuilder = new StringBuilder();

		// Each entry is appended after a comma, and the leading comma is cut below. Example: [a,
		// b] becomes ",a,b" and then "a,b"; a null or empty list gives "".
		if ((friendModel.getImgcontentList() != null) && (friendModel.getImgcontentList().size() > 0)) {
			for (int j = 0; j < friendModel.getImgcontentList().size(); j++) {
				contentBuilder.append(",").append(friendModel.getImgcontentList().get(j));
			}
		}

		String content = contentBuilder.toString();
		if (content.length() > 0) {
			content = content.substring(1);
		}

		return content;
	}
	
	/**
	 * cachevideourl is not written here, so an update keeps a cached video path that was stored
	 * earlier through updateCacheVideoUrl.
	 */
	private void putModelFields(FriendModel friendModel, String imgContents, ContentValues contentValues) {
		contentValues.put("create_time", friendModel.getCreateTime());
		contentValues.put("create_user_account", friendModel.getCreateUserAccount());
		contentValues.put("create_user_name", friendModel.getCreateUserName());
		contentValues.put("headphoto", friendModel.getHeadphotoUrl());
		contentValues.put("update_user_name", friendModel.getUpdateUserName());
		contentValues.put("update_user_account", friendModel.getUpdateUserAccount());
		contentValues.put("update_time", friendModel.getUpdateTime());
		contentValues.put("status", Integer.valueOf(friendModel.getStatus()));
		contentValues.put("limit_status", Integer.valueOf(friendModel.getLimitStatus()));
		contentValues.put("resource_type", Integer.valueOf(friendModel.getResourceType()));
		contentValues.put("praise_status", friendModel.getPraiseStatus());
		contentValues.put("praiseCount", Integer.valueOf(friendModel.getPariseCount()));
		contentValues.put("replyCount", Integer.valueOf(friendModel.getReplyCount()));
		contentValues.put("create_time_long", Long.valueOf(friendModel.getCreateTimeLong()));
		contentValues.put("update_time_long",Long.valueOf(friendModel.getUpdateTimeLong()));
		contentValues.put("content", friendModel.getContent());
		contentValues.put("imgcontent", imgContents);
		contentValues.put("videocontent", friendModel.getVideocontent());
		contentValues.put("videoimgurl", friendModel.getVideoimgurl());
		contentValues.put("videolong", friendModel.getVideolong());
		contentValues.put("classname", friendModel.getClassame());
		contentValues.put("circle_type", friendModel.getCircle_type());
		contentValues.put("isdel", friendModel.getIsdel());
		contentValues.put("sharecontenturl", friendModel.getShareContenturl());
		contentValues.put("sharecontent", friendModel.getShareContent());
		contentValues.put("shareimgurl", friendModel.getShareImgurl());
		contentValues.put("imgsize", friendModel.getImgSize2First());
		contentValues.put("gridImgsBean", friendModel.getGridImgsBean());
	}
}
