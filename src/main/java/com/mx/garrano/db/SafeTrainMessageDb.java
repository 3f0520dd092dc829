/*
 * Stores StudyMessage records in the SQLite table safetrain_message, keyed by a text id. The
 * constructor calls createChatMessage, which creates the table if it is absent. Then, on every
 * construction, it checks each entry in columns and adds any column that is missing, so a table
 * created earlier picks up later columns. Writes go through toContentValues and reads go through
 * readMessage, and both use the same column names. Public methods catch exceptions and return a
 * boolean.
 */
package com.mx.garrano.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mx.garrano.model.StudyMessage;

import java.util.List;

/**
 * 消息
 */
public class SafeTrainMessageDb {

	private String tableName = "safetrain_message";
	private SQLiteDatabase database;

	/**
	 * The table and all its columns are checked or created here, so every other method can assume
	 * them once this returns.
	 */
	public SafeTrainMessageDb(SQLiteDatabase database) {
		this.database = database;
		createChatMessage();
	}
	
	/**
	 * Counts sqlite_master entries of type table with the trimmed name. A null name returns false
	 * without running a query, and any exception also returns false.
	 */
	public boolean tabbleIsExist(String tabelName) {
		boolean result = false;
		if (tabelName == null) {
			return false;
		}
		Cursor cursor = null;
		try {
			String sql = "select count(*) as c from Sqlite_master  where type ='table' and name =? ";
			cursor = database.rawQuery(sql, new String[] { tabelName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}

		} catch (Exception e) {
			result = false;
			e.getMessage();// 抛异常就返回表不存在
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	// 保存要添加的列
	private  String[][] columns = {
			{ "id", "VARCHAR", "32" }, 
			{ "yaid", "VARCHAR", "32" },
			{ "toJid", "VARCHAR", "80" }, 
			{ "toName", "VARCHAR", "80" },
			{ "toImageURL", "VARCHAR", "80" }, 
			{ "fromJID", "VARCHAR", "80" }, 
			{ "fromName", "VARCHAR", "80" },
			{ "fromImageURL", "VARCHAR", "80" }, 
			{ "senderJID", "VARCHAR", "80" },
			{ "senderName", "VARCHAR", "80" }, 
			{ "senderImageURL", "VARCHAR", "80" },
			{ "role", "INTEGER", "1" }, 
			{ "status", "INTEGER", "1" }, 
			{ "notifyStatus", "INTEGER", "1" }, 
			{ "meaasgeTitle", "VARCHAR", "80" },
			{ "textContent", "VARCHAR", "300" }, 
			{ "imgContent", "VARCHAR", "80" }, 
			{ "audioLong", "INTEGER", "1" }, 
			{ "audioContent", "VARCHAR", "80" },
			{ "note", "VARCHAR", "20" }, 
			{ "notifyUrl", "VARCHAR", "80" }, 
			{ "date", "VARCHAR", "80" }, 
			{ "level", "INTEGER", "1" }, 
			{ "messageType", "INTEGER", "1" },
			{ "smallBitmap", "VARCHAR", "1024" }, 
			{ "accountType", "INTEGER", "2" }, 
			{ "notifyClassify", "VARCHAR", "20" },
			{ "statisticMark", "INTEGER", "2" }, 
			{ "statisticSumCount", "INTEGER", "10" },
			{ "messageid", "VARCHAR", "80" }, 
			{ "unconfirmedCount", "INTEGER", "10" },
			{ "showType", "INTEGER", "1" }, 
			{ "videoLong", "INTEGER", "1" },
			{ "videoContent", "VARCHAR", "80" } 
	};

	/**
	 * Returns true only if the create step and the whole column loop finish. An exception part way
	 * through leaves the columns added so far in place and returns false.
	 */
	public boolean createChatMessage() {
		boolean result = false;
		try {
			if (this.database != null) {
				// 表不存在
				if (!tabbleIsExist(tableName)) {
					// The id is the primary key, so a second row with the same id is rejected.
					// SQLiteDatabase.insert reports that as -1 instead of throwing.
					String createTableSql = String.format("create table %s (id VARCHAR(40) primary key)", tableName);
					this.database.execSQL(createTableSql);
				}
				// 表存在或创建新表成功，给表添加列
				// 给表中添加要添加的列
				for (int i = 0; i < columns.length; i++) {
					String col_name = columns[i][0];
					String col_type = columns[i][1];
					String col_length = columns[i][2];

					// The "id" entry is always found here, because the CREATE statement already
					// names it; this avoids adding it a second time.
					boolean columnExist = columnExists(this.database, tableName, col_name);// 调用判断是否存在的方法
					if (!columnExist) {
						String alter_sql = "";
						if (col_type.equals("VARCHAR")) {
							// For example, {"textContent","VARCHAR","300"} becomes ALTER TABLE
							// 'safetrain_message' ADD 'textContent' VARCHAR( 300 ).
							alter_sql = String.format("ALTER TABLE '%s' ADD '%s' VARCHAR( %s )",tableName, col_name, col_length);
						} else if (col_type.equals("INTEGER")) {
							if ("showType".equals(col_name)) {
								// showType alone gets a default of 0, so rows that existed before
								// the column was added read 0 rather than null.
								alter_sql = String.format("ALTER TABLE '%s' ADD '%s' INTEGER default 0",tableName, col_name);
							} else {
								alter_sql = String.format("ALTER TABLE '%s' ADD '%s' INTEGER",tableName, col_name);
							}
						}
						this.database.execSQL(alter_sql);
					}
				}
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 查询列是否存在
	private boolean columnExists(SQLiteDatabase db, String tableName,String columnName) {
		boolean result = false;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from sqlite_master where name = ? and sql like ?", new String[] { tableName,"%" + columnName + "%" });
			if (null != cursor && cursor.moveToFirst()) {
				result = true;
			}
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
	 * An empty list or a missing table returns false. A null list throws inside the try and also
	 * ends as false. All rows are committed in one transaction, and a thrown exception rolls back
	 * the whole batch.
	 */
	public boolean insertListNotifyMessage(List<StudyMessage> studyMessagesList) {
		boolean result = false;
		boolean inTransaction = false;
		try {
			if (studyMessagesList.size() != 0 && this.database != null && tabbleIsExist(tableName)) {
				this.database.beginTransaction();
				inTransaction = true;
				for (int i = 0; i < studyMessagesList.size(); i++) {
					StudyMessage message = studyMessagesList.get(i);
					ContentValues values = toContentValues(message);
					this.database.insert(tableName, null, values);
				}
				result = true;
				this.database.setTransactionSuccessful();
			}
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		} finally {
			// 只结束本方法开启的事务
			if (inTransaction) {
				this.database.endTransaction();
			}
		}
		return result;
	}

	/**
	 * Messages of types 100, 101, 102 and 103 are not stored, and the method returns false for
	 * them. The list insert above does not filter these types.
	 */
	public boolean insertOneNotifyMessage(StudyMessage message) {
		boolean result = false;
		try {
			if (this.database != null && tabbleIsExist(tableName)) {
				int messageType = message.getMessageType();
				if (messageType != 100 && messageType != 101 && messageType != 102 && messageType != 103) {
					ContentValues values = toContentValues(message);
					this.database.insert(tableName, null, values);
					result = true;
				}
			}
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	
	
	/**
	 * Every stored column except the table's own key is filled from the message. Each name here
	 * must match the columns table and readMessage.
	 */
	private ContentValues toContentValues(StudyMessage studyMessage) {
		 
		 ContentValues contentValues  = new ContentValues();
		 //消息的id
	     contentValues.put("id", studyMessage.getId()); //消息id
	     contentValues.put("yaid", studyMessage.getYaid());
		 //接收通知的jid
	     contentValues.put("toJid", studyMessage.getToJid());
	     contentValues.put("toName", studyMessage.getToName());
	     contentValues.put("toImageURL", studyMessage.getToImageURL());
	     //发送者jid
	     contentValues.put("fromJID", studyMessage.getFromJID());
	     contentValues.put("fromName", studyMessage.getFromName());
	     contentValues.put("fromImageURL",studyMessage.getFromImageURL());
	     //实际发送者的jid
	     contentValues.put("senderJID", studyMessage.getSenderJID());
	     contentValues.put("senderName",studyMessage.getSenderName());
	     contentValues.put("senderImageURL", studyMessage.getSenderImageUrl());
	     contentValues.put("messageType", studyMessage.getMessageType());
	     //通知级别
	     contentValues.put("level", studyMessage.getLevel());
	     //角色
	     contentValues.put("role", studyMessage.getRole());
	     contentValues.put("notifyStatus", studyMessage.getNotifyStatus());
	     contentValues.put("status", studyMessage.getSatus());
	     //messageTitle标题
	     contentValues.put("meaasgeTitle",studyMessage.getMessageTitle());
	     //textContent内容
	     contentValues.put("textContent",studyMessage.getTextContent());
	     //imgContent
	     contentValues.put("imgContent", studyMessage.getImgContent());
	     //语音
	     contentValues.put("audioLong",studyMessage.getAudioLong());
	     contentValues.put("audioContent", studyMessage.getAudioContent());
	     contentValues.put("note",studyMessage.getNote());
	     //超链接地址
	     contentValues.put("notifyUrl",studyMessage.getNotifyUrl());
	     //通知时间
	     contentValues.put("date",String.valueOf(studyMessage.getDate()));
	     contentValues.put("smallBitmap",studyMessage.getSmallBitmap());
	     //通知种类
	     contentValues.put("notifyClassify", studyMessage.getNotifyClassify());
	     contentValues.put("statisticMark", studyMessage.getStatisticMark());
	     //统计消息有多少条的数量
	     contentValues.put("statisticSumCount",studyMessage.getStatisticSumCount());
	     //当前账号类型
	     contentValues.put("accountType",studyMessage.getAccountType());
	     //推送的消息id
	     contentValues.put("messageid",studyMessage.getUrlMessageId());
	     //表示未读数量
	     contentValues.put("unconfirmedCount",studyMessage.getUnconfirmedCount());
	     contentValues.put("showType",studyMessage.getShowType());
	     //视频长度
	     contentValues.put("videoLong", studyMessage.getVideoLong());
	     //视频 URL
	     contentValues.put("videoContent", studyMessage.getVideoContent());
	     return contentValues;
	}

	/**
	 * Changes only status, date, notifyUrl and notifyStatus on the row with the same id. The
	 * number of rows updated is not read, so an id with no row still returns true.
	 */
	public boolean updateOneNotifyMessage(StudyMessage message) {
		boolean result = false;
		try {
			if (this.database != null && tabbleIsExist(tableName)) {
				ContentValues values = new ContentValues();
				values.put("status", message.getSatus());
				values.put("date", String.valueOf(message.getDate()));
				values.put("notifyUrl", message.getNotifyUrl());
				values.put("notifyStatus", message.getNotifyStatus());
				this.database.update(tableName, values, "id=?", new String[] { message.getId() });

				result = true;
			}

		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	 /**
	  * The cursor must include every column, which the null projection in the list query provides.
	  * A null or non-numeric date makes Long.valueOf throw, and the caller turns that into false.
	  */
	 private void readMessage(StudyMessage studyMessage,Cursor cursor){
		 
		   String msgId = cursor.getString(cursor.getColumnIndex("id"));
		   String toJid = cursor.getString(cursor.getColumnIndex("toJid"));
		   String toName = cursor.getString(cursor.getColumnIndex("toName"));
		   String toImageURL =cursor.getString(cursor.getColumnIndex("toImageURL"));
		   
		   String fromJID =cursor.getString(cursor.getColumnIndex("fromJID"));
		   String fromImageURL =cursor.getString(cursor.getColumnIndex("fromImageURL"));
		   String fromName =cursor.getString(cursor.getColumnIndex("fromName"));
		   
		   String senderJID =cursor.getString(cursor.getColumnIndex("senderJID"));
		   String senderImageURL =cursor.getString(cursor.getColumnIndex("senderImageURL"));
		   String senderName =cursor.getString(cursor.getColumnIndex("senderName"));
		   
		   int messageType =cursor.getInt(cursor.getColumnIndex("messageType"));
		   
		   int status =cursor.getInt(cursor.getColumnIndex("status"));
		   int role =cursor.getInt(cursor.getColumnIndex("role"));
		   int notifyStatus =cursor.getInt(cursor.getColumnIndex("notifyStatus"));
		   int level =cursor.getInt(cursor.getColumnIndex("level"));

		   String meaasgeTitle =cursor.getString(cursor.getColumnIndex("meaasgeTitle"));
		   String textContent =cursor.getString(cursor.getColumnIndex("textContent"));
		   String imgContent =cursor.getString(cursor.getColumnIndex("imgContent"));
		   int audioLong =cursor.getInt(cursor.getColumnIndex("audioLong"));
		   String audioContent =cursor.getString(cursor.getColumnIndex("audioContent"));

		   
		   String note =cursor.getString(cursor.getColumnIndex("note"));
		   String notifyUrl =cursor.getString(cursor.getColumnIndex("notifyUrl"));
		   
		   //datalong
		   String dateLong =cursor.getString(cursor.getColumnIndex("date"));
		   String smallBitmap =cursor.getString(cursor.getColumnIndex("smallBitmap"));
		   String notifyClassify =cursor.getString(cursor.getColumnIndex("notifyClassify"));
		   //标记为统计信息
	       int statisticMark = cursor.getInt(cursor.getColumnIndex("statisticMark"));
		   int statisticSumCount = cursor.getInt(cursor.getColumnIndex("statisticSumCount"));
		   
		   int accountType = cursor.getInt(cursor.getColumnIndex("accountType"));
		   String messageid = cursor.getString(cursor.getColumnIndex("messageid"));

		   
		   int unconfirmedCount = cursor.getInt(cursor.getColumnIndex("unconfirmedCount"));
		   int showType = cursor.getInt(cursor.getColumnIndex("showType"));
		   
		   String yaid = cursor.getString(cursor.getColumnIndex("yaid"));
		   
		   int videoLong = cursor.getInt(cursor.getColumnIndex("videoLong"));
		   String videoContent = cursor.getString(cursor.getColumnIndex("videoContent"));
		   
		   studyMessage.setId(msgId);
		   studyMessage.setToJid(toJid);
		   studyMessage.setToName(toName);
		   studyMessage.setToImageURL(toImageURL);
		   
		   studyMessage.setFromJID(fromJID);
		   studyMessage.setFromName(fromName);
		   studyMessage.setFromImageURL(fromImageURL);
		   
		   studyMessage.setSenderJID(senderJID);
		   studyMessage.setSenderName(senderName);
		   studyMessage.setSenderImageUrl(senderImageURL);
		   
		   studyMessage.setMessageType(messageType);
		   studyMessage.setStatus(status);
		   studyMessage.setNotifyStatus(notifyStatus);
		   studyMessage.setRole(role);
		   
		   studyMessage.setMessageTitle(meaasgeTitle);
		   studyMessage.setTextContent(textContent);
		   studyMessage.setImgContent(imgContent);
		   studyMessage.setAudioLong(audioLong);
		   studyMessage.setAudioContent(audioContent);
		   
		   studyMessage.setNote(note);
		   studyMessage.setNotifyUrl(notifyUrl);
		   
		   studyMessage.setLevel(level);
		   
		   studyMessage.setDate(Long.valueOf(dateLong));
		   
		   studyMessage.setSmallBitmap(smallBitmap);
		   studyMessage.setNotifyClassify(notifyClassify);
		   studyMessage.setStatisticMark(statisticMark);
		   studyMessage.setStatisticSumCount(statisticSumCount);
		   studyMessage.setAccountType(accountType);
		   
		   studyMessage.setUnconfirmedCount(unconfirmedCount);
		   studyMessage.setUrlMessageId(messageid);
		   studyMessage.setShowType(showType);
		   
		   studyMessage.setYaid(yaid);
		   studyMessage.setVideoLong(videoLong);
		   studyMessage.setVideoContent(videoContent);
		   
	 }
	 
	 
	 
	 /**查询某人的消息
	 * @param pageNum 起始行，由0起，每次最多取10条
	 */
	public boolean queryChatMessageListByOtherJid(List<StudyMessage> studyMessages, String otherJid, int pageNum){
		 boolean result = false;
		 Cursor cursor = null;
		 Cursor cursor1 = null;
		 try {
			if(this.database != null && tabbleIsExist(tableName)){
				// The limit string is "offset,count". For example, pageNum 20 skips 20 rows and
				// returns up to the next 10.
				cursor = this.database.query(tableName, null, "toJid=?", new String[]{otherJid}, null, null, "date desc", pageNum + ",10");
				// This second cursor applies the same filter and order but fetches only ids.
				cursor1 = this.database.query(tableName, new String[]{"id"}, "toJid=?", new String[]{otherJid}, null, null, "date desc", pageNum + ",10");
			
				
				// The loop stops as soon as either cursor runs out of rows. Only the full-row
				// cursor is read.
				while (cursor.moveToNext()&& cursor1.moveToNext()) {
					StudyMessage message = new StudyMessage();
					readMessage(message, cursor);
					studyMessages.add(message);
				}
				result = true;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			result = false;
		}finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
			if(cursor1 != null && !cursor1.isClosed()){
				cursor1.close();
			}
		}
		 
		 return result;
	}
	
	
	/**
	 * delete all
	 * 
	 * 清空通知数据库
	 */
	public boolean deleteAllMessage() {
		// Removes every row but keeps the table and its columns. A missing table or a failure
		// returns false.
		boolean result = false;
		String sql = "";
		try {

			if (this.database != null && tabbleIsExist(tableName)) {
				sql = String.format("delete from safetrain_message");
				this.database.execSQL(sql);
				result = true;
			}

		} catch (Exception e) {
			result = false;
		}
		return result;
	}
}
