/*
 * Stores StudyMessage objects as rows of one SQLite table, notify_message_info, in an
 * SQLiteDatabase supplied by the caller. The constructor creates the table if it is absent and
 * adds any column from columnDefs that it does not yet have, so older databases pick up newer
 * columns. Writes go through buildContentValues and reads through fillMessageFromCursor, which map
 * the same column names onto StudyMessage fields. Most public methods first check that the
 * database is non-null and the table exists, then catch exceptions and report failure as false,
 * null, zero or an empty result. Several list queries open a second cursor over only the id
 * column, with the same filter and order, so that a row whose full read fails can be fetched again
 * by id.
 */
package com.mx.garrano.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mx.garrano.model.StudyMessage;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class NotifyMessageDb
{
	/**
	 * Set once by the constructor and never reassigned. It may be null, which is why almost every
	 * method tests it before touching the table.
	 */
	private SQLiteDatabase database;
	/**
	 * Equals the page size that the three-argument queryChatMessageListByOtherJid passes on. That
	 * method uses the literal 50 rather than this field.
	 */
	public final int normalCount = 50;
	/**
	 * Each entry is {column name, SQL type, declared length}. createChatMessage walks this array
	 * in order and adds each column that isn't found yet. The spelling "meaasgeTitle" is the real
	 * column name and must match fillMessageFromCursor and buildContentValues. The type must be
	 * VARCHAR or INTEGER, because no other type produces an ALTER statement. "id" is listed too,
	 * but the CREATE statement already makes it, so the loop always skips it.
	 */
	private String[][] columnDefs = { {"id","VARCHAR","32"},
			{"toJid","VARCHAR","80"},{"toName","VARCHAR","80"},{"toImageURL","VARCHAR","80"},
			{"fromJID","VARCHAR","80"},{"fromName","VARCHAR","80"},{"fromImageURL","VARCHAR","80"},
			{"senderJID","VARCHAR","80"}, {"senderName","VARCHAR","80"},{"senderImageURL","VARCHAR","80"},
			{"role","INTEGER","1"}, 		{"status","INTEGER","1"},	{"notifyStatus","INTEGER","1"},
			{"meaasgeTitle","VARCHAR","80"},		{"textContent","VARCHAR","300"},		{"imgContent","VARCHAR","80"},
			{"audioLong","INTEGER","1"},{"audioContent","VARCHAR","80"},{"note","VARCHAR","20"},
			{"notifyUrl","VARCHAR","80"},				{"date","VARCHAR","80"},{"level","INTEGER","1"},
			{"messageType","INTEGER","1"},		{"smallBitmap","VARCHAR","1024"},{"accountType","INTEGER","2"},
			{"notifyClassify","VARCHAR","20"},{"statisticMark","INTEGER","2"},{"statisticSumCount","INTEGER","10"},
			{"messageid","VARCHAR","80"},{"unconfirmedCount","INTEGER","10"},{"showType","INTEGER","1"},
			{"appointJids","VARCHAR","100"},{"imgContentL","VARCHAR","80"},{"audioContentL","VARCHAR","80"},
			{"message_append_data","VARCHAR","100"} , {"realNote","VARCHAR","100"},{"server_type","VARCHAR","100"},
			{"message_base64","VARCHAR","100"}
		};

	/**
	 * Runs the create-and-migrate step right away, so the table is ready once the object exists.
	 * With a null database, createChatMessage returns false and nothing is created.
	 */
	public NotifyMessageDb(SQLiteDatabase database){
		this.database = database;
		
		createChatMessage();
	}
	
	/**
	 * Looks for a column by searching the table's CREATE text, stored in sqlite_master, for the
	 * column name as a LIKE substring. SQLite's LIKE ignores ASCII case. So "note" is also found
	 * inside "realNote", and "status" inside "notifyStatus". The order of columnDefs, in which
	 * each shorter name comes before the longer names that contain it, is what lets each column be
	 * added on a fresh table. Returns false when the query throws.
	 */
	private boolean isColumnExist(SQLiteDatabase db, String table, String column) {
		Cursor cursor = null;
		boolean isExist = false;
		
		try {
			// The format "%%%s%%" yields the pattern %name%. For example, showType becomes
			// "%showType%". Both the table name and the pattern are bound as arguments.
			cursor = db.rawQuery("select * from sqlite_master where name = ? and sql like ?", new String[] {table, String.format("%%%s%%", column)});
			// moveToFirst succeeds only when sqlite_master has a matching row, meaning the table
			// exists and its SQL text contains the name.
			isExist = cursor != null && cursor.moveToFirst(); 
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		
		return isExist;
	}
	
	/**
	 * 创建表
	 * @return
	 */
	public boolean createChatMessage(){
		// Returns true only when the table exists and every missing column was added without an
		// exception.
		boolean flag = false;
		
		if( database == null ) {
			return flag;
		}
		
		try {
			// The table is created with just the id primary key. Every other column comes from the
			// ALTER loop below, so a new install and an upgrade take the same path.
			if(!this.tabbleIsExist("notify_message_info")){
				String sql = String.format("create table %s (id VARCHAR(40) primary key)", "notify_message_info");
				database.execSQL(sql);
			}
			
			String typeString;
			for(int col = 0; col < columnDefs.length; col++){ 
				String colName = columnDefs[col][0];
				String colType = columnDefs[col][1];
				String colLen = columnDefs[col][2];
				
				// Skipping columns that are already present lets this method run again on the same
				// database without failing on duplicate ADD statements.
				if (isColumnExist(database, "notify_message_info", colName)) { continue; }
				
				typeString = ""; 
				
				if("VARCHAR".equals(colType)){
					// These six columns are added as plain VARCHAR with no length. All other
					// VARCHAR columns carry the length from columnDefs. SQLite does not enforce
					// either form.
					if("appointJids".equals(colName) || "imgContentL".equals(colName) || "audioContentL".equals(colName)|| "message_append_data".equals(colName)|| "realNote".equals(colName)|| "message_base64".equals(colName)){
						typeString = String.format("ALTER TABLE '%s' ADD '%s' VARCHAR", "notify_message_info", colName);
					} else{
						typeString = String.format("ALTER TABLE '%s' ADD '%s' VARCHAR( %s )", "notify_message_info", colName, colLen);
					}
				}else if("INTEGER".equals(colType)){;
					if("showType".equals(colName)){
						// showType is the only column given a default. When it is added to a table
						// that already has rows, those rows get 0 instead of NULL. That keeps them
						// matching the many filters written as showType<>1, because NULL<>1 is not
						// true in SQL.
						typeString = String.format("ALTER TABLE '%s' ADD '%s' INTEGER default 0", "notify_message_info", colName);
					} else{
						typeString = String.format("ALTER TABLE '%s' ADD '%s' INTEGER", "notify_message_info", colName);
					}
				}
				
				// If any ALTER throws, the loop stops there and the later columns are not added
				// during this call. The method then returns false.
				database.execSQL(typeString);
			}
			
			flag = true;
		} catch(Exception ex){
			ex.printStackTrace();
		}

		return flag;
	}
	
	//判断表是否存在
	public boolean tabbleIsExist(String tableName){
		// A null table name returns false without running a query.
		if(tableName != null){
			Cursor cursor = null;
			
			try{
				// Counts the table entries in sqlite_master with the trimmed name. A count above
				// zero means the table exists.
				String sql = "select count(*) as c from Sqlite_master  where type ='table' and name =?";
				cursor = database.rawQuery(sql, new String[]{tableName.trim()});
				if(cursor.moveToNext()){
					int count = cursor.getInt(0);
					if(count > 0){
						return true;
					}
				}
			}catch(Exception ex){
				// Any query failure is swallowed, and the method falls through to return false.
				ex.getMessage();
			}finally{
				if(cursor != null)
					cursor.close();
			}
		}
		
		return false;
	}
	
	/**
	 * 将查询消息到的数据赋值到消息实体上
	 * @param chatMessage
	 * @param cursor
	 */
	private void fillMessageFromCursor(StudyMessage chatMessage, Cursor cursor){
		
		// Copies every column of the cursor's current row into chatMessage by looking each column
		// up by name. The cursor must already be on a row. Any failure reaches the caller through
		// the rethrow below, after some setters may already have run. dealSmallBitmaptooLong
		// depends on that exception.
		try{
			// These three indexes are looked up before any value is read. The image and audio
			// values are then read by index further down.
			int imgContentLIndex = cursor.getColumnIndex("imgContentL");
			int imgContentIndex = cursor.getColumnIndex("imgContent");
			int audioContentLIndex = cursor.getColumnIndex("audioContentL");
			
			String id = cursor.getString(cursor.getColumnIndex("id"));
			String toJid = cursor.getString(cursor.getColumnIndex("toJid"));
			String toName = cursor.getString(cursor.getColumnIndex("toName"));
			String toImageUrl = cursor.getString(cursor.getColumnIndex("toImageURL"));
					
			String fromJid = cursor.getString(cursor.getColumnIndex("fromJID"));
			String fromImageUrl = cursor.getString(cursor.getColumnIndex("fromImageURL"));
			String fromName = cursor.getString(cursor.getColumnIndex("fromName"));
					
			String senderJID = cursor.getString(cursor.getColumnIndex("senderJID"));
			String senderImageURL = cursor.getString(cursor.getColumnIndex("senderImageURL"));
					
			String senderName = cursor.getString(cursor.getColumnIndex("senderName"));
			
			int messageType = cursor.getInt(cursor.getColumnIndex("messageType"));
			int status = cursor.getInt(cursor.getColumnIndex("status"));
			int role = cursor.getInt(cursor.getColumnIndex("role"));
			int notifyStatus = cursor.getInt(cursor.getColumnIndex("notifyStatus"));
			
			int level = cursor.getInt(cursor.getColumnIndex("level"));
			
			
			String messageTitle = cursor.getString(cursor.getColumnIndex("meaasgeTitle"));
			String textContent = cursor.getString(cursor.getColumnIndex("textContent"));
					
			String imgContent = cursor.getString(imgContentIndex);
			String imgContentL = cursor.getString(imgContentLIndex);
			int audioLong = cursor.getInt(cursor.getColumnIndex("audioLong"));
					
			String audioContent = cursor.getString(cursor.getColumnIndex("audioContent"));
			String audioContentL = cursor.getString(audioContentLIndex);
					
			String note = cursor.getString(cursor.getColumnIndex("note"));
			String notifyUrl = cursor.getString(cursor.getColumnIndex("notifyUrl"));
					
			
			String date = cursor.getString(cursor.getColumnIndex("date"));
			
			String notifyClassify = cursor.getString(cursor.getColumnIndex("notifyClassify"));
			int statisticMark = cursor.getInt(cursor.getColumnIndex("statisticMark"));
			int statisticSumCount = cursor.getInt(cursor.getColumnIndex("statisticSumCount"));
				
			int accountType = cursor.getInt(cursor.getColumnIndex("accountType"));
					
			String messageid = cursor.getString(cursor.getColumnIndex("messageid"));
			
			int unconfirmedCount = cursor.getInt(cursor.getColumnIndex("unconfirmedCount"));
			int showType = cursor.getInt(cursor.getColumnIndex("showType"));
			String appointJIDs = cursor.getString(cursor.getColumnIndex("appointJids"));
			
			String message_append_data = cursor.getString(cursor.getColumnIndex("message_append_data"));
			String realNote = cursor.getString(cursor.getColumnIndex("realNote"));
			String server_type = cursor.getString(cursor.getColumnIndex("server_type"));
			String message_base64 = cursor.getString(cursor.getColumnIndex("message_base64"));
			chatMessage.setId(id);
					
			chatMessage.setToJid(toJid);
			chatMessage.setToName(toName);
			
			chatMessage.setToImageURL(toImageUrl);
			chatMessage.setFromJID(fromJid);
			
			chatMessage.setFromName(fromName);
			chatMessage.setFromImageURL(fromImageUrl);
			chatMessage.setSenderJID(senderJID);
			chatMessage.setSenderName(senderName);
			
			chatMessage.setSenderImageUrl(senderImageURL);
			chatMessage.setMessageType(messageType);
			chatMessage.setStatus(status);
			chatMessage.setNotifyStatus(notifyStatus);
			chatMessage.setRole(role);
			
			chatMessage.setMessageTitle(messageTitle);
			chatMessage.setTextContent(textContent);
			
			// Prefers the imgContentL column and falls back to imgContent when imgContentL is
			// null, empty or the literal text "null". For example, imgContentL="null" and
			// imgContent="a.jpg" gives "a.jpg".
			if(  imgContentL ==null || "".equals(imgContentL) || "null".equals(imgContentL)){
				chatMessage.setImgContent(imgContent);
			} else {
				chatMessage.setImgContent(imgContentL);
			}
				
			chatMessage.setAudioLong(audioLong);
			
			// Uses the same preference for audio: audioContentL unless it is null, empty or
			// "null", otherwise audioContent.
			if(  audioContentL ==null || "".equals(audioContentL) || "null".equals(audioContentL)){
				chatMessage.setAudioContent(audioContent);
			} else {
				chatMessage.setAudioContent(audioContentL);
			}
			
			chatMessage.setNote(note);
			chatMessage.setNotifyUrl(notifyUrl);
			chatMessage.setLevel(level);
			
			// The date column holds the decimal text of the timestamp. Long.valueOf throws
			// NumberFormatException for a null or non-numeric value, and that exception propagates
			// to the caller.
			chatMessage.setDate(Long.valueOf(date));
			
			// The smallBitmap column is never read here. Every message loaded through this method
			// gets an empty string instead.
			chatMessage.setSmallBitmap("");//不从游标读取图片
			chatMessage.setNotifyClassify(notifyClassify);
			chatMessage.setStatisticMark(statisticMark);
			chatMessage.setStatisticSumCount(statisticSumCount);
			chatMessage.setAccountType(accountType);
					
			chatMessage.setUnconfirmedCount(unconfirmedCount);
			chatMessage.setUrlMessageId(messageid);
			chatMessage.setShowType(showType);
			chatMessage.setAppointJids(appointJIDs);
			
			chatMessage.setMessage_append_data(message_append_data);
			chatMessage.setRealNote(realNote);
			chatMessage.setServer_type(server_type);
			chatMessage.setMessage_base64(message_base64);
		}catch(Exception e){
			// Rethrows without wrapping, so callers see the original exception and its message
			// text.
			throw e;
		}
	}
	
	/**
	 * Fills chatMessage from the cursor's current row. If that fails with the CursorWindow read
	 * error, the method clears the stored smallBitmap for that row and loads the row again by id.
	 * Exceptions with any other message are dropped, which can leave chatMessage partly filled.
	 * id_cursor must be on the same row as cursor, so callers advance the two cursors together.
	 */
	public void dealSmallBitmaptooLong(Cursor cursor,Cursor id_cursor,StudyMessage chatMessage){
		try{
			fillMessageFromCursor(chatMessage,cursor);
		}catch(Exception e)
        {
        	if(e.getMessage().contains("Couldn't read row 0, col 0 from CursorWindow"))
        	{
        		// Uses the id column's index from the full cursor as the index into id_cursor.
        		// This works because id is the first column of the table (the CREATE statement
        		// makes it first), so its index is 0, which is also the only column id_cursor has.
        		String messageid = id_cursor.getString(cursor.getColumnIndex("id"));
        		// Clears the stored smallBitmap for that id, then refills the same object through
        		// a fresh query. fillMessageFromCursor never uses that column anyway.
        		setSmallBitmapNull(messageid);
        		queryOneMessageByid(chatMessage, messageid);
        	}
        }
	}
	
	//根据id设置smallBitmap为空
	public boolean setSmallBitmapNull(String id){
		// Writes an empty string, not SQL NULL. The method returns true even when no row has that
		// id, because execSQL does not report how many rows changed.
		boolean flag = true;
		
		try{
			if(database != null && tabbleIsExist("notify_message_info")){
				String sql = "update notify_message_info set smallBitmap='' where id=?";
				
				database.execSQL(sql, new Object[]{id});
			} else {
				flag = false;
			}
		} catch(Exception ex){
			ex.getMessage();
			flag = false;
		}
		return flag;
	}
	
	//根据id查找一条消息
	public StudyMessage queryOneMessageByid(StudyMessage chatMessage,String id)
	{
		// Returns the object that was passed in. It is left unchanged when no row matches, and it
		// is null only when the database or table is missing. An exception during the read returns
		// the object partly filled.
		try{
			if(database != null && tabbleIsExist("notify_message_info")){
				String sql = "select *from notify_message_info where id=?";
				Cursor cursor = database.rawQuery(sql, new String[]{id});
				
				if(cursor.moveToNext()){
					fillMessageFromCursor(chatMessage,cursor);
				}
				cursor.close();
			} else {
				chatMessage = null;
			}
		} catch(Exception ex){
			
		}
				
		return chatMessage;
	}
	
	/**
	 * 查询该群最新一条消息
	 * @param toJID
	 * @return
	 */
	public StudyMessage getTopMessage(String toJID){
		// Returns the newest row with role=1 for the given toJid. It returns null when there is no
		// such row, when the database or table is missing, or when a query throws.
		StudyMessage chatMessage;
		boolean flag = true;
		
		try{
			if(database != null && tabbleIsExist("notify_message_info")){
				String sql = "select *from notify_message_info where toJid=? and role=1 order by date desc limit 1 offset 0";
				Cursor cursor = database.rawQuery(sql, new String[]{toJID});
				
				// Runs the same filter and order as the full query, but selects only id. The two
				// cursors then point at the same row for dealSmallBitmaptooLong.
				String id_sql = "select id from notify_message_info where toJid=? and role=1 order by date desc limit 1 offset 0";
                Cursor cursor_id = database.rawQuery(id_sql, new String[]{toJID});
				
				chatMessage = new StudyMessage();
				
				// Both cursors must produce a row. Otherwise flag is cleared and null is returned
				// instead of an empty object.
				if(cursor.moveToNext() && cursor_id.moveToNext())
				{
					dealSmallBitmaptooLong(cursor,cursor_id,chatMessage);
				}else{
					flag = false;
				}
				
				cursor.close();
				cursor_id.close();
			} else {
				chatMessage = null;
			}
		} catch(Exception ex){
			chatMessage = null;
		}
		
		if(!flag){
			chatMessage = null;
		}
		
		return chatMessage;
	}
	
	
	/**
	 * 查询该群在指定时间之前的最新一条消息
	 * @param toJID
	 * @param date
	 * @return
	 */
	public StudyMessage getRecentTopMessage(String toJID,String date){
		// Returns the newest row for toJid whose date is before the given value, with no role
		// filter. It returns null when there is no such row or the query fails. The date argument
		// is bound as a string and compared with the text stored in the date column.
		StudyMessage chatMessage;
		boolean flag = true;
		
		try{
			if(database != null && tabbleIsExist("notify_message_info")){
				String sql = "select *from notify_message_info where toJid=? and date<? order by date desc limit 1 offset 0";
				// Repeats the full query's filter and order with only the id column, so both
				// cursors land on the same row.
				String id_sql = "select id from notify_message_info where toJid=? and date<? order by date desc limit 1 offset 0";
				Cursor cursor = database.rawQuery(sql, new String[]{toJID, date});
				Cursor cursor_id = database.rawQuery(id_sql, new String[]{toJID, date});
				chatMessage = new StudyMessage();
				
				if(cursor.moveToNext() && cursor_id.moveToNext())
				{
					dealSmallBitmaptooLong(cursor, cursor_id, chatMessage);
				}else{
					flag = false;
				}
				
				cursor.close();
				cursor_id.close();
			} else {
				chatMessage = null;
			}
		} catch(Exception ex){
			chatMessage = null;
		}
		
		if(!flag){
			chatMessage = null;
		}
		
		return chatMessage;
	}
	
	//根据id修改notifyStatus
	public boolean updateNotifyStatusById(int status, String id){
		// The int status is formatted straight into the SQL, while id is bound as an argument. The
		// method returns true even when no row has that id.
		boolean flag = true;
		
		try{
			if (database != null && tabbleIsExist("notify_message_info")) {
				String sql = String.format("update notify_message_info set notifyStatus=%d where id=?",status);
				
				database.execSQL(sql, new Object[]{id});
			} else {
				flag = false;
			}			
		} catch (Exception e) {
			flag = false;
		}
		
		return flag;
	}
	
	//根据messageid修改notifyStatus
		public boolean updateNotifyMessagebyNotifyId(String notifyId, int status){
			// Matches on the messageid column, which buildContentValues fills from
			// getUrlMessageId, not on the primary key. Every row sharing that value is updated.
			boolean flag = true;
			
			try{
				if (database != null && tabbleIsExist("notify_message_info")) {
					ContentValues values = new ContentValues();
					
					values.put("notifyStatus", status);
					
					database.update("notify_message_info", values, "messageid=?", new String[]{notifyId});
				} else {
					flag = false;
				}			
			} catch (Exception e) {
				flag = false;
			}
			
			return flag;
		}
	
	//根据Date修改status,showType
	public boolean setStatusAndShowType(int status, int showType, String date, String messageType){
		// Changes every row whose date is at or before the given one and whose messageType
		// satisfies the messageType string. That string is placed verbatim inside the parentheses,
		// so "2" gives (messageType=2). date is bound and compared as text.
		boolean flag = true;
		
		try{
			if (database != null && tabbleIsExist("notify_message_info")) {
				String sql = String.format("update notify_message_info set status=%d,showType=%d where date<=? and (messageType=%s)",status,showType,messageType);
				
				database.execSQL(sql, new Object[]{date});
			} else {
				flag = false;
			}			
			
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		
		return flag;
	}
	
	
	/**
	 * 添加一条消息
	 * @param chatMessage
	 * @return
	 */
	public boolean insertOneNotifyMessage(StudyMessage chatMessage){
		// Messages with type 100, 101, 102 or 103 are never stored, and for these the method
		// returns false.
		boolean flag = false;
		
		try {
			if (database == null
					|| !tabbleIsExist("notify_message_info")
					|| chatMessage.getMessageType() == 100
					|| chatMessage.getMessageType() == 101
					|| chatMessage.getMessageType() == 102
					|| chatMessage.getMessageType() == 103) {
				return flag;
			}
			
			ContentValues values = buildContentValues(chatMessage);
			// SQLiteDatabase.insert reports a rejected row, such as a duplicate id primary key, by
			// returning -1 instead of throwing. The result is not checked, so true only means the
			// insert was attempted.
			database.insert("notify_message_info", null, values);
			
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}
	
	
	/**
	 * 批量增加消息记录
	 * @return
	 */
	public boolean insertListNotifyMessage(List<StudyMessage> list){
		// A null list throws here, outside the try block. An empty list returns false. Unlike
		// insertOneNotifyMessage, this method does not skip types 100 to 103.
		boolean flag = false;
		
		if(list.size() != 0 && database != null && tabbleIsExist("notify_message_info")){
			try{
				// All inserts share one transaction. An exception partway through skips
				// setTransactionSuccessful, so endTransaction rolls back the whole batch. A
				// duplicate id only makes that single insert return -1 and does not abort the
				// batch.
				database.beginTransaction();
			
				for(int i = 0 ;i < list.size();i++){
					StudyMessage chatMessage = list.get(i);
					ContentValues values = buildContentValues(chatMessage);
					database.insert("notify_message_info", null, values);
				}

				database.setTransactionSuccessful();
				flag = true;
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				// endTransaction always runs, which either commits or rolls back the transaction
				// begun above.
				database.endTransaction();
			}
		}

		return flag;
	}
	
	
	/**
	 * Returns true only when a table existed and was dropped. Afterwards tabbleIsExist is false,
	 * so the other methods report failure until createChatMessage runs again.
	 */
	public boolean dropTable(){
		boolean result = false;
		
		try{
			if(database != null && tabbleIsExist("notify_message_info")){
				String sql = "DROP TABLE notify_message_info";
				database.execSQL(sql);
				
				result = true;
			}
		}catch(Exception e){
			result = false ;
		}

		return result;
	}
	
	/**
	 * 解析消息的数据
	 * @param chatMessage
	 * @return
	 */
	private ContentValues buildContentValues(StudyMessage chatMessage){
		
		// Maps a StudyMessage to column values. It writes the same column names that
		// fillMessageFromCursor reads, so a column added to one method needs the matching change
		// in the other.
		ContentValues values = new ContentValues();
		
		String id = chatMessage.getId();
		
		String toJID = chatMessage.getToJid();
		String toName = chatMessage.getToName();
		String toURL = chatMessage.getToImageURL();
		
		String fromJID = chatMessage.getFromJID();
		String fromName = chatMessage.getFromName();
		String fromURL = chatMessage.getFromImageURL();
		
		String senderJID = chatMessage.getSenderJID();
		String senderName = chatMessage.getSenderName();
		String senderURL = chatMessage.getSenderImageUrl();
		
		int messageType = chatMessage.getMessageType();
		int level = chatMessage.getLevel();
		int role = chatMessage.getRole();
		// getSatus is the getter name used here for the status field.
		int status = chatMessage.getSatus();
		int notifyStatus = chatMessage.getNotifyStatus();
		String messageTitle = chatMessage.getMessageTitle();
		
		String textContent = chatMessage.getTextContent();
		
		String imgContent = chatMessage.getImgContent();
		String audioContent = chatMessage.getAudioContent();
		int audioLong = chatMessage.getAudioLong();
		String note = chatMessage.getNote();
		
		String notifyUrl = chatMessage.getNotifyUrl();
		String smallBitmap = chatMessage.getSmallBitmap();
		
		String notifyClassify = chatMessage.getNotifyClassify();
		int statisticMark = chatMessage.getStatisticMark();
		int statisticSumCount = chatMessage.getStatisticSumCount();
		int accountType = chatMessage.getAccountType();
		String messageid = chatMessage.getUrlMessageId();
		int unconfirmedCount = chatMessage.getUnconfirmedCount();
		int showType = chatMessage.getShowType();
		String appointJids = chatMessage.getAppointJids();
		
		String message_append_data = chatMessage.getMessage_append_data();
		String server_type = chatMessage.getServer_type();
		String realNote = chatMessage.getRealNote();
		String message_base64 = chatMessage.getMessage_base64();
		
		values.put("id", id);
		
		values.put("toJid", toJID);
		values.put("toName", toName);
		values.put("toImageURL", toURL);
		
		values.put("fromJID", fromJID);
		values.put("fromName", fromName);
		values.put("fromImageURL", fromURL);
		
		values.put("senderJID", senderJID);
		values.put("senderName", senderName);
		values.put("senderImageURL", senderURL);
		
		values.put("messageType", messageType);
		values.put("level", level);
		values.put("role", role);
		values.put("notifyStatus", notifyStatus);
		values.put("status", status);
		
		values.put("meaasgeTitle", messageTitle);
		values.put("textContent", textContent);//文字上下文
		values.put("imgContent", imgContent);//图片上下文
		// imgContent and imgContentL always start with the same value. fillMessageFromCursor's
		// preference for the L column only makes a difference after a later update writes just one
		// of them.
		values.put("imgContentL", imgContent);//图片上下文
		
		values.put("audioLong", audioLong);
		values.put("audioContent", audioContent);//声音的路径
		// The audio columns are likewise both set from getAudioContent when a row is inserted.
		values.put("audioContentL", audioContent); //声音本地的路径
		
		values.put("note", note);
		values.put("notifyUrl", notifyUrl);

		// The date is stored as decimal text in a VARCHAR column, so date ordering and comparisons
		// elsewhere are textual. Textual order matches numeric order only while the values have
		// the same number of digits.
		values.put("date", String.valueOf(chatMessage.getDate()));//获取该消息的时间
		// smallBitmap is stored, but fillMessageFromCursor never reads it back.
		values.put("smallBitmap", smallBitmap);
		
		values.put("notifyClassify", notifyClassify);
		values.put("statisticMark", statisticMark);
		values.put("statisticSumCount", statisticSumCount);
		
		values.put("accountType", accountType);
		values.put("messageid", messageid);
		values.put("unconfirmedCount", unconfirmedCount);
		values.put("showType", showType);
		values.put("appointJids", appointJids);
		
		values.put("message_append_data", message_append_data);
		values.put("server_type", server_type);
		values.put("realNote", realNote);
		values.put("message_base64", message_base64);
		
		return values;
	}
	
	/**
	 * 未读消息数量
	 * @param jid
	 * @param noticeType
	 * @return
	 */
	public int queryNotifyMessageNotReadCount(String jid, int noticeType){
		// Counts unread rows, where unread means showType<>1 and status=0. noticeType -1 counts
		// unread rows for one jid, excluding types 300 and 301. -2 counts the same across all
		// jids. -3 counts every unread row. Any other value filters on level=noticeType, for one
		// jid or for all jids when jid is empty. For example, (jid "", 2) counts unread level-2
		// rows across all conversations. Failures give 0, including the exception from a null jid
		// in the last branch.
		int count = 0;
		
		try{
			String sql ;
			String[] args = null;
			
			if(database != null && tabbleIsExist("notify_message_info")){
				if(noticeType == -1){
					// ShowType and showType name the same column, because SQLite matches column
					// names without regard to case.
					sql = "select count(*) from notify_message_info where toJid=? and ShowType<>1 and status=0 and messageType <>300 and messageType <>301";
					args = new String[]{jid};
				}else if(noticeType == -2){
					sql = "select count(*) from notify_message_info where ShowType<>1 and status=0 and messageType <>300 and messageType <>301";
				}else if(noticeType == -3){
					sql = "select count(*) from notify_message_info where ShowType<>1 and status=0";
				}else{
					if(jid.length() == 0){
						sql = String.format("select count(*) from notify_message_info where level=%d and  ShowType<>1 and status=0 and messageType <>300 and messageType <>301", noticeType);
					}else{
						sql = String.format("select count(*) from notify_message_info where toJid=? and  ShowType<>1 and status=0 and level=%d and messageType <>300 and messageType <>301", noticeType);
						args = new String[]{jid};
					}
				}
				
				Cursor cursor = database.rawQuery(sql, args);
				
				// count(*) returns exactly one row, so this loop reads the count once.
				while(cursor.moveToNext()){
					count = cursor.getInt(0);
				}
				
				cursor.close();
			}
		} catch(Exception ex){
			
		}
		
		return count;
	}
	
	/**
	 * <p>根据ID修改消息的status <p>
	 * @param id  消息ID 
	 * @param status 状态值
	 * 
	 * 
	 */
	public void updateMsgStatus(String id,int status) {
		// Returns nothing. A missing table, an unknown id or an exception all pass silently.
		try {
			if (database != null && tabbleIsExist("notify_message_info")) {
				ContentValues values = new ContentValues();

				values.put("status", status);

				database.update("notify_message_info", values, "id=?", new String[]{id});
			}
		} catch (Exception ex) {
			
			
		}
		
	}
	
	
	/**
	 * <p> 根据ID 更新消息内容 <p>
	 * @param chatMessage 消息
	 * @return
	 * 
	 */
	public boolean updateOneNotifyMessage(StudyMessage chatMessage){
		// Updates only status, date, notifyUrl, notifyStatus and both copies of the image and
		// audio paths, leaving every other column as stored. The row is found by getId().
		boolean flag = true;
		
		try{
			if (database != null && tabbleIsExist("notify_message_info")) {		
				ContentValues values = new ContentValues();

				values.put("status", chatMessage.getSatus());

				values.put("date", String.valueOf(chatMessage.getDate()));
				values.put("notifyUrl", chatMessage.getNotifyUrl());
			
				values.put("notifyStatus", chatMessage.getNotifyStatus());
			
				values.put("imgContent", chatMessage.getImgContent());
				// Writes the image path into both columns so that the read preference in
				// fillMessageFromCursor yields the new value.
				values.put("imgContentL", chatMessage.getImgContent());
			
				values.put("audioContent", chatMessage.getAudioContent());
				values.put("audioContentL", chatMessage.getAudioContent()); //声音本地的路径
		
				database.update("notify_message_info", values, "id=?", new String[]{chatMessage.getId()});
			} else {
				flag = false;
			}			
			
		} catch (Exception e) {
			
			flag = false;
			
		}
		
		return flag;
	}
	
	/**
	 * Updates only the name and image URL of the single row with the message's id. Other rows in
	 * the same toJid are not changed.
	 */
	public boolean updateOneGroupMessage(StudyMessage chatMessage){
		boolean flag = true;
		
		try{
			if (database != null && tabbleIsExist("notify_message_info")) {		
				ContentValues values = new ContentValues();

				values.put("toName", chatMessage.getToName());
				// "toImageUrl" differs from the declared "toImageURL" only in case, and SQLite
				// resolves it to the same column.
				values.put("toImageUrl", chatMessage.getToImageURL());
		
				database.update("notify_message_info", values, "id=?", new String[]{chatMessage.getId()});
			} else {
				flag = false;
			}			
			
		} catch (Exception e) {
			
			flag = false;
			
		}
		
		return flag;
	}
	
	/**
	 * <p>更新所有消息的状态<p>
	 * @param showType 显示状态
	 * @param  status 消息状态
	 * 
	 */
	public boolean updateShowType(int showType, int status) {
		// The UPDATE has no WHERE clause, so it sets these two values on every row of the table.
		boolean flag = false;
		try {
			if (database != null && tabbleIsExist("notify_message_info")) {
				String sql = String.format("update notify_message_info set showType=%d,status=%d"
						,showType,status);
				database.execSQL(sql);
				flag = true;
			}
			
		} catch (Exception ex) {
			
			
		}
		return flag;
	}
	
	/**
	 * <p>更新一个会话(toJid)中所有消息的状态<p>
	 * @param jid 会话的jid
	 * @param showType 显示状态
	 * @param  status 消息状态
	 */
	public boolean updateShowTypebyJid(String jid, int showType, int status) {
		// The two ints and jid are bound as arguments. Every row of the conversation with toJid
		// equal to jid is changed.
		boolean flag = false;
		try {
			if (database != null && tabbleIsExist("notify_message_info")) {
				database.execSQL("update notify_message_info set showType=?,status=? where toJid=?",
						new Object[] { showType, status, jid });
				flag = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return flag;
	}

	/**
	 * 未读的安全消息(类型400-405, 400为监测预警): 未读(status=0), 未隐藏(showType<>1),
	 * 没有指定接收人或指定的接收人中有usercode, 按时间排序
	 */
	public boolean queryNotReadSafeMessages(ArrayList<StudyMessage> list, String usercode) {
		boolean result = false;
		Cursor cursor = null;
		try {
			if (database == null || !tabbleIsExist("notify_message_info")) {
				return false;
			}
			// A null usercode is treated as an empty string, so the query always has four non-null
			// patterns to bind.
			String code = usercode == null ? "" : usercode;
			cursor = database.rawQuery("select * from notify_message_info where status=0 and showType<>1"
					+ " and messageType>=400 and messageType<=405"
					+ " and (appointJids is null or appointJids='' or appointJids=? or appointJids like ?"
					+ " or appointJids like ? or appointJids like ?) order by date",
					new String[] { code, "%," + code, "%," + code + ",%", code + ",%" });
			while (cursor.moveToNext()) {
				StudyMessage chatMessage = new StudyMessage();
				fillMessageFromCursor(chatMessage, cursor);
				list.add(chatMessage);
			}
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}

	//删除群消息
	public boolean deleteNotifyMessage(String sendJID){
		// Deletes every row whose toJid equals the argument. The argument is compared with toJid,
		// not senderJID.
		boolean flag = true;
		
		try{
			if(database != null && tabbleIsExist("notify_message_info")){
				String sql = "delete from notify_message_info  where toJid=?";
					
				database.execSQL(sql, new Object[]{sendJID});
			} else {
				flag = false;
			}
		} catch (Exception e) {
			flag = false;
		}
		
		return flag;
	}
	
	//根据发送者和消息类型删除某些消息
	public boolean deleteNotifyMessageByMessageType(String sendJID, int messageType){
		// Unlike deleteNotifyMessage, this method matches the senderJID column and also requires
		// the exact messageType.
		boolean flag = true;
		
		try{
			if(database != null && tabbleIsExist("notify_message_info")){
				String sql = String.format("delete from notify_message_info  where senderJID=? and messageType=%d", messageType);
					
				database.execSQL(sql, new Object[]{sendJID});
			} else {
				flag = false;
			}
		} catch (Exception e) {
			flag = false;
		}
		
		return flag;
	}
	
	
	//删除一条消息
	public boolean deleteOneNotifyMessage(StudyMessage chatMessage){
		// Deletes the single row whose primary key equals chatMessage.getId(). The method returns
		// true even when no row matched.
		boolean flag = true;
		
		try{
			if(database != null && tabbleIsExist("notify_message_info")){
				String sql = "delete from notify_message_info  where id=?";
					
				database.execSQL(sql, new Object[]{chatMessage.getId()});
			} else {
				flag = false;
			}
		} catch (Exception e) {
			flag = false;
		}
		
		return flag;
	}
	
	//删除所有消息 
	public boolean deleteAllMessage(){
		// Empties the table but keeps it, unlike dropTable.
		boolean flag = false;
					
		try{
			if(database != null && tabbleIsExist("notify_message_info")){
				String sql = String.format("delete from notify_message_info");
									
				database.execSQL(sql);
				flag = true;
			}
		} catch(Exception exception){
							
		}

		return flag;
	}
	
	/**
	 * 查询会话中的图片列表及指定消息图片所在的位置
	 * @param toJID
	 * @param msgid 当前消息的id
	 * @param data 存放图片列表(imgs)和位置(img_position)
	 * @return
	 */
	public boolean getPicList(String toJID, String msgid, Map<String, Object> data){
		// Collects the image paths of the conversation's type-2 messages and finds where msgid
		// sits among them. The results go into data under "imgs" and "img_position". A null msgid
		// throws inside the try block, and the method returns false.
		boolean flag = false;
				
		try {
			if(database == null || !tabbleIsExist("notify_message_info") || data == null){
				return flag;
			}
			
			List<String> Imges = new ArrayList<String>();

			// Reads newest first. Each image path comes from getImgContent after the fill, so
			// imgContentL is preferred when it is set.
			String sql = "select * from notify_message_info where toJid=? and messageType=2 order by date desc";
			Cursor cursor = database.rawQuery(sql, new String[]{toJID});
				
			StudyMessage studyMsg;
			
			// Stays 0 when msgid is not found. After the reverse below, that maps to the last,
			// newest image.
			int currentIndex = 0;
			while (cursor.moveToNext()) {
				studyMsg = new StudyMessage();
				fillMessageFromCursor(studyMsg, cursor);
				Imges.add(studyMsg.getImgContent());
				if ( msgid.equals(studyMsg.getId()) ){
					currentIndex = Imges.size() - 1;
				}
			}
			Collections.reverse(Imges);
			// Converts the index from newest-first to oldest-first order. With three images
			// [c,b,a] and msgid at b, the index goes from 1 to 3-1-1=1. With no images, the
			// position becomes -1.
			currentIndex = Imges.size() - 1 - currentIndex;
			data.put("imgs", Imges);
			data.put("img_position", currentIndex);
			cursor.close();
			flag=true;
		
		} catch(Exception ex) {
			ex.printStackTrace();
			flag=false;
		}
		
			
		return flag;
	}

	
	/**
	 * 查询消息到指定时间内的消息
	 * @param list
	 * @param sendJID
	 * @param firstTime
	 * @param secondTime
	 * @return
	 */
	public boolean queryChatMessageList2CertainTimeMessage(List<StudyMessage> list, String sendJID, long firstTime, long secondTime){
		// Appends the conversation's messages dated between firstTime and secondTime inclusive,
		// newest first, excluding types 300 and 301. Messages that Tools.isMessageInList reports
		// as already in list are skipped. The two longs are formatted into the SQL and then
		// compared with the text stored in the date column.
		boolean result = true;
		
		Cursor cursor = null;
		Cursor id_cursor = null;
				
		try {
			if(database == null || !tabbleIsExist("notify_message_info")){
				result = false;
			} else {
				String time_sql = String.format("select * from notify_message_info where toJid=? "
								+ "and messageType <>300 and messageType <>301 and date between %d and %d order by date desc", firstTime, secondTime);
						
				cursor = database.rawQuery(time_sql, new String[]{sendJID});
				
				String id_sql = String.format("select id from notify_message_info where toJid=? "
						+ "and messageType <>300 and messageType <>301 and date between %d and %d order by date desc", firstTime, secondTime);
		        id_cursor = database.rawQuery(id_sql, new String[]{sendJID});
							
				// The loop stops when either cursor runs out. The id cursor repeats the same
				// filter and order, so the two stay on the same row.
				while (cursor.moveToNext() && id_cursor.moveToNext())
				{
					StudyMessage chatMessage = new StudyMessage();
					dealSmallBitmaptooLong(cursor, id_cursor, chatMessage);
					
					if(!Tools.isMessageInList(list, chatMessage)){
						list.add(chatMessage);
					}
				}
			}
		} catch(Exception ex){
			ex.printStackTrace();
			result = false;
		} finally {
			if(cursor != null && !cursor.isClosed())
				cursor.close();
			if(id_cursor != null && !id_cursor.isClosed()){
				id_cursor.close();
			}
		}
				
		return result;
	}
	
	
	/**
	 * <p>根据消息类型获取消息列表<p>
	 * @param list
	 * @param messageType 所要查找的消息类型
	 * @return
	 * 
	 */
	public boolean queryChatMessageListByMessageType(List<StudyMessage> list, int messageType) {
		// Appends every row of one messageType, newest first, without clearing list first. It
		// returns false only when the database or table is missing or a query throws.
		boolean result = true;
		
		
		try {
			if (database == null || !tabbleIsExist("notify_message_info")) {
				result = false;
			} else {
				String sql = String.format("select *from notify_message_info where messageType=%d order by date desc", messageType);
				Cursor cursor = database.rawQuery(sql, null);

				while (cursor.moveToNext()) {
					StudyMessage chatMessage = new StudyMessage();
					fillMessageFromCursor(chatMessage, cursor);
					list.add(chatMessage);
				}
				 
				cursor.close();
			}
		} catch (Exception ex) {
		
			result = false;
		}
		return result;
	}
	
		//更新一组消息的状态
		public boolean updateMessageStatusByGroupJid(int status, String jid){
			boolean flag = true;
			
			try {
				if (database != null && tabbleIsExist("notify_message_info")) {
					// Only rows still at status=0 in that toJid are changed. Rows with any other
					// status keep their value.
					String sql = String.format("update notify_message_info set status=%d where toJid=? and status=0", status);
					
					database.execSQL(sql, new Object[]{jid});
				} else {
					flag = false;
				}
				
			} catch (Exception e) {
				flag = false;
			}
			
			return flag;
		}
		
	//把发送中的消息改为失败
	public void modifyMsgStatusSending2Fail(){
		try {
			if(database != null && tabbleIsExist("notify_message_info")){
				// Changes every row at status 3 to status 2, whatever its toJid.
				String sql = "update notify_message_info set status=2 where status=3";
				database.execSQL(sql);
			}
		} catch(Exception ex) {
			ex.getMessage();
		}
		
	}
	
	/**
	 * Appends one message per toJid, newest conversation first, skipping hidden rows (showType=1)
	 * and types 300 and 301. The staus argument is not used in the query.
	 */
	public boolean queryMessageRecentlyMessageList(List<StudyMessage> list, int staus) {
		boolean flag = false;

		try {
			if (database == null || !tabbleIsExist("notify_message_info")) {
				return flag;
			}
			
			// 取每个toJid中最新的消息，类型为300的消息放在最前

			String sql = "select *from (select *from notify_message_info where showType <>1 and messageType <>300 and messageType <>301 order by date) AS T group by T.toJid order by T.date desc";
			Cursor cursor = database.rawQuery(sql, null);
			// Repeats the same nested query with only id so that the two cursors stay on the same
			// row for dealSmallBitmaptooLong.
			Cursor id_cursor = database.rawQuery("select id from (select *from notify_message_info where showType <>1 and messageType <>300 and messageType <>301 order by date) AS T group by T.toJid order by T.date desc", null);	
			
			while (cursor.moveToNext() && id_cursor.moveToNext()){
				StudyMessage chatMessage = new StudyMessage();
			
				dealSmallBitmaptooLong(cursor,id_cursor,chatMessage);
				if(chatMessage.getMessageType() == 300){
					list.add(0,chatMessage);
				} else{
					list.add(chatMessage);
				}
			}
			
			cursor.close();
			id_cursor.close();
			
			flag = true;
		} catch (Exception e) {

		}

		return flag;
	}
	//判断该id的消息是否存在
	public boolean queryHasMessageByid(String id){
		// Returns true only when a row with this id exists. A missing database, a missing table or
		// a query error all give false.
		try{
			if (database != null && tabbleIsExist("notify_message_info")) {
				String sql = "select count(*) as endNumb from notify_message_info where id=?";
				Cursor cursor = database.rawQuery(sql, new String[]{id});
						
				while(cursor.moveToNext()){
					if(cursor.getInt(cursor.getColumnIndex("endNumb"))>0){
						cursor.close();
						return true;
					}
				}
				cursor.close();
			} 
		}catch (Exception ex) {
			return false;
		}
				
		return false;
	}
	
	/**
	 * Works like queryHasMessageByid but matches the message_base64 column. More than one row may
	 * share that value.
	 */
	public boolean queryHasMessageByBase64(String message_base64){
		try{
			if (database != null && tabbleIsExist("notify_message_info")) {
				String sql = "select count(*) as endNumb from notify_message_info where message_base64=?";
				Cursor cursor = database.rawQuery(sql, new String[]{message_base64});
						
				while(cursor.moveToNext()){
					if(cursor.getInt(cursor.getColumnIndex("endNumb"))>0){
						cursor.close();
						return true;
					}
				}
				cursor.close();
			} 
		}catch (Exception ex) {
				return false;
		}
				
		return false;
	}
	
	/**
	 * Fills chatMessage from the newest row of toJid whose note is non-empty. note<>'' also
	 * excludes NULL notes. When there is no such row, the object comes back unchanged.
	 */
	public StudyMessage queryLastTrainMessage(StudyMessage chatMessage, String toJid){
		try{
			if(database != null && tabbleIsExist("notify_message_info")){
				String sql = "select *from notify_message_info where toJid=? and note<>'' order by date desc limit 1 offset 0";
				Cursor cursor = database.rawQuery(sql, new String[]{toJid});
				
				if(cursor.moveToNext()){
					fillMessageFromCursor(chatMessage,cursor);
				}
				cursor.close();
			} else {
				chatMessage = null;
			}
		} catch(Exception ex){
			
		}
		
		return chatMessage;
	}
	
	//查询最近一条某消息类型的消息，根据指定条件
	public StudyMessage queryLastestOneMsg(int messageType,int status,int showType) {
	
		// Returns the newest row matching all three exact values, or null when there is none or
		// the query fails.
		StudyMessage chatMessage = null;
		Cursor cursor = null;
			
		try {
			if(database == null || !tabbleIsExist("notify_message_info")){
				return chatMessage;
			} 
				
			String sql = String.format("select * from notify_message_info where messageType=%d and status=%d and showType=%d order by date desc limit 1 offset 0 ", messageType,status,showType);
			cursor = database.rawQuery(sql, null);
				
			if (cursor.moveToNext()) {
				// Filling into temp first means a failed read returns null rather than a
				// half-filled message.
				StudyMessage temp = new StudyMessage();
				fillMessageFromCursor(temp, cursor);
				chatMessage = temp;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null ) {
				cursor.close();
			}
		}
		
		return chatMessage;
	}
		
	
	//查询指定appointJids的未读消息中的第一条(flag为0)或最新一条
	public StudyMessage queryLatestOrFirstHasAppointjidsMessage(String toJid,String appointJids, int flag) {
	
		// Returns the oldest unread message of toJid addressed to appointJids when flag is 0, and
		// the newest one for any other flag value. It returns null when there is none. Unlike
		// queryNotReadSafeMessages, rows with no appointJids do not match.
		StudyMessage chatMessage = null;
			
		try {
			if(database == null || !tabbleIsExist("notify_message_info")){
				return chatMessage;
			} 
				
			String sql = "";
			// The four patterns match appointJids as the whole value, the last item, a middle item
			// or the first item of a comma-separated list.
			String[] args = new String[]{toJid, appointJids, "%," + appointJids, "%," + appointJids + ",%", appointJids + ",%"};
			if(flag==0){					//第一条
				sql = "select * from notify_message_info where toJid=? and ShowType<>1 and status=0 and messageType <>300 and messageType <>301 and (appointJids=? or appointJids like ? or appointJids like ? or appointJids like ?) order by date limit 1 offset 0";
			} else{							//最新一条
				sql = "select * from notify_message_info where toJid=? and ShowType<>1 and status=0 and messageType <>300 and messageType <>301 and (appointJids=? or appointJids like ? or appointJids like ? or appointJids like ?) order by date desc limit 1 offset 0";
			}
			Cursor cursor = database.rawQuery(sql, args);
				
			while (cursor.moveToNext()) {
				chatMessage = new StudyMessage();
				fillMessageFromCursor(chatMessage, cursor);
			}
			
			cursor.close();
		} catch (Exception e) {
			
		}

		return chatMessage;
	}
	
	/**
		 * <p>获取未读消息的appointJids<p>
		 * @return
		 */
		public ArrayList<String> queryClusterNotifyMessageNotReadAppointJids(String sendJID){
			// Returns the raw appointJids value of each unread row in the conversation, one entry
			// per row. Duplicates and null values are kept. On failure, the list collected so far
			// is returned.
			ArrayList<String> arrayList = new ArrayList<String>();
			
			try {
				if(database == null || !tabbleIsExist("notify_message_info")){
					return arrayList;
				} 
					
				String sql = "select appointJids from notify_message_info where toJid=? and ShowType<>1 and status=0 and messageType <>300 and messageType <>301";
				Cursor cursor = database.rawQuery(sql, new String[]{sendJID});
					
				while (cursor.moveToNext()) {
					arrayList.add(cursor.getString(0));
				}
				
				cursor.close();
			} catch (Exception e) {

			}
			
			return arrayList;
		}
		
		
		
		/**
		 * <p>获取指定成员的未读通知消息<p>
		 * @param toJid  会话方的id
		 * @param appointJid  选择的成员ID
		 * @param date  按照上次时间戳查询
		 * @return
		 * 
		 */
		
		public ArrayList<StudyMessage> queryNotReadAppointjidsMessages(String toJid, String appointJid, long date){
			// Returns rows with notifyStatus=0 rather than status=0, oldest first, addressed to
			// appointJid by the same four-pattern list match. A date of 0 means no lower bound.
			// Any other value keeps only rows with a later date.
			ArrayList<StudyMessage> arrayList = new ArrayList<StudyMessage>();
			
			try {
				if(database == null || !tabbleIsExist("notify_message_info")){
					return arrayList;
				} 
					
				String sql = "";
				String[] args = new String[]{toJid, appointJid, "%," + appointJid, "%," + appointJid + ",%", appointJid + ",%"};
				if(date==0){
					sql = "select * from notify_message_info where toJid=? and ShowType<>1 and notifyStatus=0 and messageType <>300 and messageType <>301 and (appointJids=? or appointJids like ? or appointJids like ? or appointJids like ?) order by date";
				} else{
					sql = String.format("select * from notify_message_info where toJid=? and ShowType<>1 and notifyStatus=0 and messageType <>300 and messageType <>301 and date >%d and (appointJids=? or appointJids like ? or appointJids like ? or appointJids like ?) order by date", date);
				}
				Cursor cursor = database.rawQuery(sql, args);
					
				while (cursor.moveToNext()) {
					StudyMessage chatMessage = new StudyMessage();
					fillMessageFromCursor(chatMessage,cursor);
					arrayList.add(chatMessage);
				}
				
				cursor.close();
			} catch (Exception e) {

			}
			
			return arrayList;
		}
		
		
		

	/**
	 * 按toJid分页查询消息
	 * @param list
	 * @param otherJid
	 * @param startIndex
	 * @return
	 */
	public boolean queryChatMessageListByOtherJid(List<StudyMessage> list, String otherJid, int startIndex) {
		// Fetches one page of 50 messages.
		return queryChatMessageListByOtherJid(list, otherJid, startIndex, 50);
	}
	
	/**
	 * The limit string "start,count" is SQLite's offset,count form. For example, startIndex 50
	 * with count 50 returns the 51st to 100th newest messages of otherJid, excluding types 300 and
	 * 301.
	 */
	public boolean queryChatMessageListByOtherJid(List<StudyMessage> list, String otherJid, int startIndex, int count) {
		boolean result = true;
		Cursor cursor = null;
		Cursor id_cursor = null;
		
		try {
			if(database == null || !tabbleIsExist("notify_message_info")) {
				result = false;
			} else {
							
				cursor = database.query("notify_message_info", null, "toJid=? and messageType <>300 and messageType <>301", new String[]{otherJid}, null, null, "date desc", String.format("%d,%d", startIndex, count));
				// Uses the same selection, order and limit with only the id column, so each page
				// of both cursors covers the same rows.
				id_cursor = database.query("notify_message_info", new String[]{"id"}, "toJid=? and messageType <>300 and messageType <>301",new String[]{otherJid}, null, null, "date desc", String.format("%d,%d", startIndex, count));	
				
				while (cursor.moveToNext() && id_cursor.moveToNext()) {
					StudyMessage chatMessage = new StudyMessage();
					dealSmallBitmaptooLong(cursor,id_cursor,chatMessage);
					list.add(chatMessage);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			if ( cursor != null && !cursor.isClosed() ) {
				cursor.close();
			}
			
			if ( id_cursor != null && !id_cursor.isClosed() ) {
				id_cursor.close();
			}
		}
		
		return result;
	}

	
	/**
	 * Appends rows whose realNote equals the argument, newest first. It returns true even when
	 * nothing matches.
	 */
	public boolean queryMessageByRealNote(List<StudyMessage> list, String realNote){
		boolean flag = true;
		
		try{
			if(database != null && tabbleIsExist("notify_message_info")){
				String sql = "select *from notify_message_info where realNote=? order by date desc";
				Cursor cursor = database.rawQuery(sql, new String[]{realNote});
										
				while(cursor.moveToNext()){
					StudyMessage chatMessage = new StudyMessage();
					fillMessageFromCursor(chatMessage,cursor);//填充数据
					list.add(chatMessage);
				}

				cursor.close();										
			} else {
				flag = false;
			}
		}catch(Exception ex) {
			flag = false;
		}
			
		return flag;
	}
	
	/**
	 * Works the same way as queryMessageByRealNote but on the server_type column.
	 */
	public boolean queryMessageByServerType(List<StudyMessage> list, String server_type){
		boolean flag = true;
		
		try{
			if(database != null && tabbleIsExist("notify_message_info")){
				String sql = "select *from notify_message_info where server_type=? order by date desc";
				Cursor cursor = database.rawQuery(sql, new String[]{server_type});
										
				while(cursor.moveToNext()){
					StudyMessage chatMessage = new StudyMessage();
					fillMessageFromCursor(chatMessage,cursor);//填充数据
					list.add(chatMessage);
				}

				cursor.close();										
			} else {
				flag = false;
			}
		}catch(Exception ex) {
			flag = false;
		}
			
		return flag;
	}

	/**
	 * Appends one page of rows whose realNote is "server", excluding types 400 to 405, which
	 * queryNotReadSafeMessages reads. start and count form the offset,count limit.
	 */
	public boolean queryTipMessageList(List<StudyMessage> list, int start, int count) {
		boolean result = true;
		Cursor cursor = null;
		
		try {
			if(database == null || !tabbleIsExist("notify_message_info")){
				result = false;
			} else {
				cursor = database.query("notify_message_info", null, "realNote=? and "
						+ "messageType <>400 and messageType <>401 and messageType <>402 and messageType <>403 and messageType <>404 and messageType <>405", 
						new String[]{"server"}, null, null, "date desc", String.format("%d,%d", start, count));
				while (cursor.moveToNext()) {
					StudyMessage chatMessage = new StudyMessage();
					fillMessageFromCursor(chatMessage, cursor);
					list.add(chatMessage);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			if ( cursor != null && !cursor.isClosed() ) {
				cursor.close();
			}
		}
		
		return result;
	}
	
	//最新一条带note或附加数据的消息都不包含endString时返回true
	public boolean isYaStoped(String toJid,String endString) {
		
		// Returns true only when the newest row of toJid with a non-empty note or
		// message_append_data contains endString in neither field. It returns false when that row
		// contains endString, when no such row exists, or on any error.
		boolean result = true;
		
		Cursor cursor = null;
		
		try{
			if (database != null && tabbleIsExist("notify_message_info")) {
				String sql = "select note,message_append_data from notify_message_info where toJid=? and"
						+ "( note<>'' or message_append_data <>'') order by date desc limit 1 offset 0";
				cursor = database.rawQuery(sql, new String[]{toJid});
						
				// With no qualifying row, the method returns false below rather than the initial
				// true.
				if(cursor.moveToNext()){
					String message_append_data = cursor.getString(cursor.getColumnIndex("message_append_data"));
					String note = cursor.getString(cursor.getColumnIndex("note"));
					// A null note or message_append_data is treated as not containing endString.
					if((note != null && note.contains(endString)) || (message_append_data != null && message_append_data.contains(endString))){
						return false;
					}
					return result;
				}
				
				return false;
			} else{
				result = false;
			}
		}catch(Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			if(cursor != null){
				cursor.close();
			}
		}
		
		return result;
			
	}
	
	/**
	 * Returns true when any type-405 row of toJid has a note containing liveId. An empty liveId
	 * gives the pattern "%%", which matches any non-null note.
	 */
	public boolean isYaLiveStoped(String toJid,String liveId) {
			
		boolean result = true;
		Cursor cursor = null;
			
		try{
			if (database != null && tabbleIsExist("notify_message_info")) {
				
				String sql="select count(*) as endNumb from notify_message_info where messageType=405 and toJid=? and note like ?";
				cursor = database.rawQuery(sql, new String[]{toJid, "%" + liveId + "%"});
				
				while(cursor.moveToNext()){
					if(cursor.getInt(cursor.getColumnIndex("endNumb"))>0){
						return true;
					}
				}
					
				return false;
			} else{
				result = false;
			}
		}catch(Exception e) {
			
			
			result = false;
		} finally {
			if(cursor != null){
				cursor.close();
			}
		}
			
		return result;
	}
	
	/**
	 * Returns true only when toJid has at least one type-403 row. Every other path, including the
	 * missing-table branch, ends in false.
	 */
	public boolean queryYaEndMsg(String toJid) {
		
		boolean result = true;
		
		Cursor cursor = null;
		
		try{
			if (database != null && tabbleIsExist("notify_message_info")) {
				
				String sql = "select count(*) as endNumb from notify_message_info where messageType=403 and toJid=?";
				cursor = database.rawQuery(sql, new String[]{toJid});
						
				while(cursor.moveToNext()){
					if(cursor.getInt(cursor.getColumnIndex("endNumb"))>0){
						return result;
					}
				}
				
				return false;
			} else{
				result = false;
			}
		}catch(Exception e) {
			
			
			result = false;
		} finally {
			if(cursor != null){
				cursor.close();
			}
		}
		
        return false;
	}
	
	/**
	 * Returns the oldest unread message of sendJID, excluding types 300 and 301, or null when
	 * there is none.
	 */
	public StudyMessage queryFirstNotReadMessage(String sendJID){
		StudyMessage chatMessage = null;
		
		try{
			if(database != null && tabbleIsExist("notify_message_info")){
				String sql = "select * from notify_message_info where toJid=? and ShowType<>1 and status=0 and messageType <>300 and messageType <>301 order by date limit 1 offset 0";
				Cursor cursor = database.rawQuery(sql, new String[]{sendJID});
										
				while(cursor.moveToNext()){
					StudyMessage temp = new StudyMessage();
					// If the fill fails, the partly filled temp is returned at once instead of
					// null.
					try {
						fillMessageFromCursor(temp,cursor);//填充数据
						chatMessage = temp;
					} catch(Exception ex) {
						return temp;
					} 
				}

				cursor.close();										
			} 
		}catch(Exception ex) {
			
		}
			
		return chatMessage;
	}
	
	/**
	 * 设置Image大图
	 * @return
	 */
	public boolean setMessageImagePath(StudyMessage chatMessage){
		// Writes only the imgContent column. Reads prefer imgContentL whenever it holds a
		// non-empty value other than "null", so readers see this path only when imgContentL is
		// empty.
		boolean flag = true;
		
		try {
			if (database != null && tabbleIsExist("notify_message_info")) {
				ContentValues values = new ContentValues();
				values.put("imgContent", chatMessage.getImgContent());
				database.update("notify_message_info", values, "id=?", new String[]{chatMessage.getId()});
			} else {
				flag = false;
			}
		} catch (Exception e) {
			flag = false;
		}
		
		return flag;
	}
}
