/*
 * Keeps patrol points, their check items (content rows) and patrol records in three SQLite tables
 * on Android, building each statement with String.format and doubling single quotes in model
 * values through escapeSql. The constructor stores the column specs and then creates any missing
 * table and adds any missing column, so an older database is widened in place. Public methods
 * check that db is non-null and the table exists, then run their SQL, and report failure as false,
 * null or an empty list instead of throwing. Reads cascade: a point read with type 1 loads its
 * content rows, and each content row runs a query on today's records to derive its status. Several
 * methods open transactions that wrap calls to other methods here, which open nested transactions
 * of their own.
 */
package com.mx.garrano.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.campus.patrol.model.PatrolContent;
import com.campus.patrol.model.PatrolPoint;
import com.campus.patrol.model.PatrolRecord;
import com.mx.garrano.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * One instance wraps one open SQLiteDatabase handed in by the caller; every method runs on that
 * handle and keeps no other state between calls.
 */
public class PatrolDb {
	/**
	 * Null db makes every public method return its failure value at once, so an instance built
	 * with null is inert rather than throwing.
	 */
	private SQLiteDatabase db;
	private final String pointTable = "tb_patrolPoint";
	private final String contentTable = "tb_patrolContent";
	private final String recordTable = "tb_patrolRecord";
	/**
	 * Each row is {column name, SQL type, size}; addMissingColumns reads these rows to add any
	 * absent column, so adding a row here is how a new column reaches existing databases.
	 */
	private String[][] pointColumns, contentColumns, recordColumns;

	public PatrolDb(SQLiteDatabase db) {
		// Point rows are keyed by uuid; tdcode and nfccode are the two lookup codes used by
		// queryPatrolPointbyCode, and lasttime/weektime/monthtime are declared INTEGER but written
		// quoted and read back with getString.
		pointColumns = new String[][]{
				{"uuid", "VARCHAR", "20"},
				{"orgid", "VARCHAR", "20"},
				{"orgname", "VARCHAR", "20"},
				{"name", "VARCHAR", "20"},
				{"typeid", "VARCHAR", "20"},
				{"tdcode", "VARCHAR", "50"},
				{"nfccode", "VARCHAR", "50"},
				{"remark", "VARCHAR", "50"},
				{"patrolusercode", "VARCHAR", "20"},
				{"patrolusername", "VARCHAR", "20"},
				{"patrolphone", "VARCHAR", "20"},
				{"checkusercode", "VARCHAR", "20"},
				{"checkusername", "VARCHAR", "20"},
				{"imgurl", "VARCHAR", "20"},
				{"createtime", "INTEGER", "20"},
				{"updatetime", "INTEGER", "20"},
				{"lasttime", "INTEGER", "20"},//--巡检时间
				{"weektime", "INTEGER", "20"},//--巡检时间
				{"monthtime", "INTEGER", "20"},//--巡检时间
				{"status", "INTEGER", "1"},
				{"riskstatus", "INTEGER", "1"},
				{"checktype", "VARCHAR", "10"},
				{"ver", "VARCHAR", "20"},
				//***********地理信息的位置
				{"fullname", "VARCHAR", "40"},
				{"longitude", "VARCHAR", "20"},//--经度
				{"latitude", "VARCHAR", "20"},//--纬度
				{"distance", "INTEGER", "10"},//--范围
		};
		// Content rows hang off a point through pointid, which holds the point's uuid; deleting or
		// replacing a point's contents goes by this column.
		contentColumns = new String[][]{
				{"uuid", "VARCHAR", "20"},
				{"pointid", "VARCHAR", "20"},
				{"name", "VARCHAR", "20"},
				{"checktype", "INTEGER", "1"},
				{"typeid", "VARCHAR", "20"},
				{"checknum", "INTEGER", "10"},
				{"question", "VARCHAR", "40"},
				{"checkusercode", "VARCHAR", "40"},//--巡检人
		};
		// Record rows link to a content row through normid (the content uuid) and to a point
		// through pointid; taskid groups the records of one patrol run and drives the
		// upload-status and listing queries.
		recordColumns = new String[][]{
				{"uuid", "VARCHAR", "20"},
				{"normid", "VARCHAR", "20"},
				{"pointid", "VARCHAR", "20"},
				{"title", "VARCHAR", "20"},
				{"content", "VARCHAR", "200"},
				{"piclocal", "VARCHAR", "20"},
				{"picnet", "VARCHAR", "20"},
				{"voicelocal", "VARCHAR", "20"},
				{"voicenet", "VARCHAR", "20"},
				{"locallength", "INTEGER", "10"},//--时长
				{"netlength", "INTEGER", "10"},//--时长
				{"createtime", "INTEGER", "20"},
				{"status", "INTEGER", "1"},
				{"riskstatus", "INTEGER", "1"},
				{"taskid", "VARCHAR", "20"},
				{"checktype", "VARCHAR", "20"},//--巡检类型
				{"typeid", "VARCHAR", "20"},//--巡检类型ID
				{"checknum", "VARCHAR", "20"},//--巡检次数

				{"uploadstatus", "INTEGER", "1"},//--上传状态
				{"fullname", "VARCHAR", "40"},
				{"longitude", "VARCHAR", "20"},//--经度
				{"latitude", "VARCHAR", "20"},//--纬度
		};
		// The column arrays must be assigned before initTables, because addMissingColumns reads
		// them while creating the schema.
		this.db = db;
		// The boolean result is dropped, so a failed schema setup only shows up later as false or
		// null returns from the other methods.
		initTables();
	}

	/**删除记录**********************************************************/
	public boolean deletePatrolContent(PatrolContent content) {
		// A null content fails on getUuid inside the try and returns false like a SQL error.
		boolean flag = false;
		try {
			if (db == null)
				return flag;
			// The table check comes before any SQL so a missing table gives false rather than an
			// exception.
			if (!Utils.tabbleIsExist(db, contentTable))
				return flag;
			String strsql = "";
			strsql = deleteContentSql(content.getUuid());
			db.execSQL(strsql);
			flag = true;
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	/**
	 * Removes every content row of one point; called by deletePatrolPoint and updatePatrolPoint
	 * before contents are written again.
	 */
	public boolean deletePatrolContentbyPointid(String pointid) {
		boolean flag = false;
		try {
			if (db == null)
				return flag;
			if (!Utils.tabbleIsExist(db, contentTable))
				return flag;
			String strsql = "";
			strsql = String.format(
					"delete from %s where pointid='%s'",
					contentTable,
					escapeSql(pointid));
			db.execSQL(strsql);
			flag = true;
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	/**
	 * Deletes the point and its content rows in one transaction, so both deletes commit together
	 * when no exception reaches this method's catch.
	 */
	public boolean deletePatrolPoint(PatrolPoint point) {
		boolean flag = false;
		if (db == null)
			return flag;
		if (!Utils.tabbleIsExist(db, pointTable))
			return flag;
		try {
			// The begin sits after the early returns and inside the try, so endTransaction in
			// finally always pairs with a begin that ran.
			db.beginTransaction();
			String strsql = "";
			strsql = deletePointSql(point.getUuid());
			db.execSQL(strsql);
			// Its result is not checked; this method catches its own errors and returns false, so
			// the point delete can still commit.
			deletePatrolContentbyPointid(point.getUuid());
			db.setTransactionSuccessful();
			flag = true;
		} catch (Exception e) {
			flag = false;
		} finally {
			db.endTransaction();
		}
		return flag;
	}

	/**
	 * Keeps only records inside the window; with now at 1,000,000 and a span of 100,000, callers
	 * pass 900,000 and 1,100,000, and rows below 900,000 or above 1,100,000 go, while rows exactly
	 * on either bound stay.
	 */
	public boolean deletePatrolRecord(long lValid, long lAbort) {
		boolean flag = false;
		try {
			if (db == null)
				return flag;
			if (!Utils.tabbleIsExist(db, recordTable))
				return flag;
			String strsql = "";
			strsql = String.format("delete from %s where createtime<%d or createtime>%d",
					recordTable, lValid, lAbort);
			db.execSQL(strsql);
			flag = true;
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	/**
	 * Removes every record sharing the given taskid, that is the whole patrol run, not a single
	 * record.
	 */
	public boolean deletePatrolRecord(String taskid) {
		boolean flag = false;
		try {
			if (db == null)
				return flag;
			if (!Utils.tabbleIsExist(db, recordTable))
				return flag;
			String strsql = "";
			strsql = deleteRecordsByTaskSql(taskid);
			db.execSQL(strsql);
			flag = true;
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	/**
	 * Removes one record by its own uuid, leaving the other records of its task in place.
	 */
	public boolean deletePatrolRecordbyUuid(String uuid) {
		boolean flag = false;
		try {
			if (db == null)
				return flag;
			if (!Utils.tabbleIsExist(db, recordTable))
				return flag;
			String strsql = "";
			strsql = String.format("delete from %s where uuid='%s'",
					recordTable,
					escapeSql(uuid));
			db.execSQL(strsql);
			flag = true;
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}


	/**
	 * Counts distinct tasks, not records, after first purging records outside now plus or minus
	 * lTimeDiff when lTimeDiff is positive.
	 */
	public int getRecordCount(int uploadStatus, long lTimeDiff) {
		int count = 0;
		try {
			if (db == null)
				return count;
			if (!Utils.tabbleIsExist(db, recordTable))
				return count;
			// With lTimeDiff of zero or less nothing is purged and every stored record takes part
			// in the count.
			if (lTimeDiff > 0) {
				long lTemp = System.currentTimeMillis();
				deletePatrolRecord(lTemp - lTimeDiff, lTemp + lTimeDiff);
			}
			String strsql = "";
			// Values 1 to 4 match that upload status exactly, 5 counts tasks with any status other
			// than 4 and 6 any status other than 3; no other value builds a query string.
			if (uploadStatus == 1 || uploadStatus == 2 || uploadStatus == 3 || uploadStatus == 4)
				strsql = String.format("select count(distinct taskid) from %s where uploadstatus=%d",
						recordTable, uploadStatus);
			else if (uploadStatus == 5)
				strsql = String.format("select count(distinct taskid) from %s where uploadstatus<>4",
						recordTable);
			else if (uploadStatus == 6)
				strsql = String.format("select count(distinct taskid) from %s where uploadstatus<>3",
						recordTable);

			Cursor cursor = db.rawQuery(strsql, null);
			// A count query yields a single row, so the loop just reads that one value; no row
			// leaves count at 0.
			while (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
			cursor.close();
			return count;
		} catch (Exception e) {
			// Any failure, including a null query string, is reported as a count of zero, the same
			// as an empty table.
			count = 0;
		}
		return count;
	}


	/**添加记录**********************************************************/
	public boolean insertPatrolContent(PatrolContent content) {
		boolean flag = false;
		try {
			if (db == null)
				return flag;
			if (!Utils.tabbleIsExist(db, contentTable))
				return flag;
			String strsql = "";
			strsql = insertContentSql(content);
			db.execSQL(strsql);
			flag = true;
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	/**
	 * Returns false for an empty list and, through the caught exception, for a null list.
	 */
	public boolean insertPatrolContentList(ArrayList<PatrolContent> contents) {
		boolean flag = false;
		try {
			if (db == null)
				return flag;
			if (!Utils.tabbleIsExist(db, contentTable))
				return flag;
			if (contents.size() == 0)
				return false;
			// Each row is inserted on its own and a failing row is skipped, so true means the loop
			// finished, not that every row was stored.
			for (int i = 0; i < contents.size(); i++) {
				try {
					String strsql = "";
					strsql = insertContentSql(contents.get(i));
					db.execSQL(strsql);
				} catch (Exception e) {
				}
			}
			flag = true;
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	public boolean insertPatrolPoint(PatrolPoint point) {
		boolean flag = false;
		try {
			if (db == null)
				return flag;
			if (!Utils.tabbleIsExist(db, pointTable))
				return flag;
			String strsql = "";
			strsql = insertPointSql(point);
			db.execSQL(strsql);
			flag = true;
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	/**
	 * The stored uploadstatus is always 1 whatever the record holds, because insertRecordSql
	 * writes a constant there.
	 */
	public boolean insertPatrolRecord(PatrolRecord record) {
		boolean flag = false;
		try {
			if (db == null)
				return flag;
			if (!Utils.tabbleIsExist(db, recordTable))
				return flag;
			String strsql = "";
			strsql = insertRecordSql(record);
			db.execSQL(strsql);
			flag = true;
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	/** taskid唯一ID
	 *queryAllRecords要统一删除生效的时间，所以先执行一次
	 * **/
	public ArrayList<String> queryAllEffectiveRecordTaskid(long lTimeDiff) {
		// Returns an empty list, never null, on a null db, missing table or any failure.
		ArrayList<String> taskids = new ArrayList<String>();
		Cursor cursor = null;
		// The window is computed once so the purge and the select below use the same bounds.
		long lTemp = System.currentTimeMillis();
		try {
			long lCycle1 = lTemp - lTimeDiff;
			long lCycle2 = lTemp + lTimeDiff;

			if (db == null)
				return taskids;
			if (!Utils.tabbleIsExist(db, recordTable)) {
				return taskids;
			}
			// Purge first: rows outside the window are deleted before the distinct taskids are
			// read, so the list and the table agree.
			if (lTimeDiff > 0)
				deletePatrolRecord(lCycle1, lCycle2);

			String strsql = "";
			// Both bounds are strict here while the purge keeps rows on a bound, so a record
			// created exactly at now minus or plus lTimeDiff survives the purge but is not listed;
			// uploadstatus 4 is always excluded.
			if (lTimeDiff > 0) {
				strsql = String.format("select distinct taskid from %s where uploadstatus<>4 and createtime>%d and createtime<%d",
						recordTable, lCycle1, lCycle2);
			} else {
				strsql = String.format("select distinct taskid from %s where uploadstatus<>4",
						recordTable);
			}
			// The cursor is closed in finally, so a failed read still releases it before the
			// partial list is returned.
			cursor = db.rawQuery(strsql, null);
			while (cursor.moveToNext()) {
				taskids.add(cursor.getString(cursor.getColumnIndex("taskid")));
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return taskids;
	}

	/** 查询所有记录
	 * 重点是先获取taskid唯一标识，然后在结合点位信息
	 * **/
	public boolean queryAllRecords(ArrayList<PatrolPoint> points, long lTimeDiff) {
		// Builds one PatrolPoint per task and appends it to the caller's list, which is not
		// cleared first, so repeated calls add duplicates.
		boolean flag = false;
		if (db == null)
			return flag;
		if (!Utils.tabbleIsExist(db, recordTable))
			return flag;
		try {
			// The purge done by queryAllEffectiveRecordTaskid runs inside this transaction, so it
			// is kept only when setTransactionSuccessful is reached.
			db.beginTransaction();
			ArrayList<String> taskids = queryAllEffectiveRecordTaskid(lTimeDiff);
			// This return skips setTransactionSuccessful, so endTransaction in finally rolls back
			// the purge just made when no task is found.
			if (taskids == null || taskids.size() == 0)
				return false;
			for (int i = 0; i < taskids.size(); i++) {
				PatrolPoint point = new PatrolPoint();
				String taskid = taskids.get(i);
				// The entry's uuid is the taskid, not a point uuid, so callers that look it up in
				// the point table will not find it.
				point.setUuid(taskid);
				ArrayList<PatrolRecord> records = queryPatrolRecordsbyTaskid(taskid);
				point.setRecordList(records);
				if (records.size() > 0) {
					// Name and image come from the point row named by whichever record the task
					// query returned first; the task query has no ORDER BY, so which record that
					// is comes from SQLite's row order.
					PatrolPoint pointTemp = queryPatrolPoint(records.get(0).getPointid());
					if (pointTemp != null) {
						point.setName(pointTemp.getName());
						point.setImgurl(pointTemp.getImgurl());
					}
					// The list time and upload status also come from that first record, so one
					// task shows a single time and a single status.
					point.setLasttime(Utils.formatDate(records.get(0).getCreatetime(), "yyyy-MM-dd HH:mm"));
					point.setUploadStatus(records.get(0).getUploadstatus());
				}
				points.add(point);
			}
			db.setTransactionSuccessful();
			flag = true;
		} catch (Exception e) {
			flag = false;
		} finally {
			db.endTransaction();
		}
		return flag;
	}

	/**更新记录**********************************************************/
	public boolean updatePatrolContent(PatrolContent content) {
		boolean flag = false;
		try {
			if (db == null)
				return flag;
			if (!Utils.tabbleIsExist(db, contentTable))
				return flag;
			// This lookup runs fillContent and therefore queryContentStatus, an extra records
			// query made only to test existence.
			if (queryPatrolContent(content.getUuid()) != null) {
				String strsql = "";
				strsql = updateContentSql(content);
				db.execSQL(strsql);
			} else {
				String strsql = "";
				strsql = insertContentSql(content);
				db.execSQL(strsql);
			}
			flag = true;
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	/**
	 * Upserts the point and then replaces its whole content list, all in one transaction.
	 */
	public boolean updatePatrolPoint(PatrolPoint point) {
		boolean flag = false;
		if (db == null)
			return flag;
		if (!Utils.tabbleIsExist(db, pointTable))
			return flag;
		try {
			db.beginTransaction();
			// queryPatrolPoint reads with type 0, so this existence test does not load content
			// rows.
			if (queryPatrolPoint(point.getUuid()) != null) {
				String strsql = "";
				strsql = updatePointSql(point);
				db.execSQL(strsql);
				// Contents are removed before reinsertion, so an empty list from the point leaves
				// it with no content rows; insertPatrolContentList returns false then, but that
				// result is ignored.
				deletePatrolContentbyPointid(point.getUuid());
				insertPatrolContentList(point.getContentList());
			} else {
				// Insert path mirrors the update path; the delete by pointid also clears content
				// rows left over under this uuid from earlier.
				insertPatrolPoint(point);
				deletePatrolContentbyPointid(point.getUuid());
				insertPatrolContentList(point.getContentList());
			}
			db.setTransactionSuccessful();
			flag = true;
		} catch (Exception e) {
			flag = false;
		} finally {
			db.endTransaction();
		}
		return flag;
	}

	public boolean updatePatrolRecord(PatrolRecord record) {
		boolean flag = false;
		try {
			if (db == null)
				return flag;
			if (!Utils.tabbleIsExist(db, recordTable))
				return flag;
			String strsql = "";
			strsql = updateRecordSql(record);
			db.execSQL(strsql);
			flag = true;
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	/**
	 * Writes only picnet, leaving every other column of the record as stored.
	 */
	public boolean updatePatrolRecordPic(PatrolRecord record) {
		boolean flag = false;
		try {
			if (db == null)
				return flag;
			if (!Utils.tabbleIsExist(db, recordTable))
				return flag;
			String strsql = "";
			strsql = String.format("update %s set picnet='%s' where uuid='%s'",
					recordTable,
					escapeSql(record.getPicnet()),
					escapeSql(record.getUuid()));
			db.execSQL(strsql);
			flag = true;
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	/**
	 * Sets the status on every record of the task, since the where clause matches taskid, not
	 * uuid.
	 */
	public boolean updatePatrolRecordUploadstatus(String taskid, int uploadStatus) {
		boolean flag = false;
		try {
			if (db == null)
				return flag;
			if (!Utils.tabbleIsExist(db, recordTable))
				return flag;
			String strsql = "";
			strsql = String.format("update %s set uploadstatus=%d where taskid='%s'",
					recordTable,
					uploadStatus,
					escapeSql(taskid));
			db.execSQL(strsql);
			flag = true;
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	/**
	 * Writes voicenet and netlength together; netlength is formatted with %d and so must be an
	 * integer type.
	 */
	public boolean updatePatrolRecordVoice(PatrolRecord record) {
		boolean flag = false;
		try {
			if (db == null)
				return flag;
			if (!Utils.tabbleIsExist(db, recordTable))
				return flag;
			String strsql = "";
			strsql = String.format("update %s set voicenet='%s',netlength=%d where uuid='%s'",
					recordTable,
					escapeSql(record.getVoicenet()),
					record.getNetlength(),
					escapeSql(record.getUuid()));
			db.execSQL(strsql);
			flag = true;
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	/**
	 * Changes only the three position columns of an existing point; no row is created when the
	 * uuid is unknown.
	 */
	public boolean updatePointPosition(String pointuuid, String fullname, String longitude, String latitude) {
		boolean flag = false;
		if (db == null)
			return flag;
		if (!Utils.tabbleIsExist(db, pointTable))
			return flag;
		try {
			db.beginTransaction();
			// Returning here skips setTransactionSuccessful, which is harmless because nothing has
			// been written yet.
			if (queryPatrolPoint(pointuuid) == null)
				return false;
			String strsql = "";
			strsql = String.format("update %s set fullname='%s',longitude='%s',latitude='%s' where uuid='%s'",
					pointTable,
					escapeSql(fullname),
					escapeSql(longitude),
					escapeSql(latitude),
					escapeSql(pointuuid));
			db.execSQL(strsql);
			db.setTransactionSuccessful();
			flag = true;
		} catch (Exception e) {
			flag = false;
		} finally {
			db.endTransaction();
		}
		return flag;
	}


	/**查询记录**********************************************************/
	public PatrolRecord queryContentStatus(PatrolRecord record) {
		// Fills status, riskstatus and daychecknum of the given record from today's records of the
		// same point and content item, and returns the same object, or null on failure.
		Cursor cursor = null;
		int daychecknum = 0;
		try {
			if (db == null)
				return null;
			if (!Utils.tabbleIsExist(db, recordTable)) {
				return null;
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// Formatting today and parsing it back gives local midnight as epoch milliseconds, the
			// same scale as System.currentTimeMillis used for createtime elsewhere.
			String today = sdf.format(new Date());
			sdf = new SimpleDateFormat("yyyy-MM-dd");
			long lStart = sdf.parse(today).getTime();
			// The day spans midnight plus 86,399,999 ms; with the strict comparisons below, a
			// record created exactly at midnight or at that last millisecond is not counted.
			long lEnd = lStart + 24 * 3600 * 1000 - 1;//少一毫秒

			String strsql = "";
			strsql = String.format("select status,riskstatus from %s where pointid='%s' and normid='%s' and createtime>%d and createtime<%d order by createtime desc",
					recordTable, escapeSql(record.getPointid()), escapeSql(record.getNormid()), lStart, lEnd);
			cursor = db.rawQuery(strsql, null);
			int index = 0;
			// Rows arrive newest first, so the first row gives the latest status and risk status
			// while index counts all of today's rows; e.g. three checks today give daychecknum 3
			// and the newest check's statuses.
			while (cursor.moveToNext()) {
				index++;
				if (index == 1) {
					record.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
					record.setRiskstatus(cursor.getInt(cursor.getColumnIndex("riskstatus")));
				}
			}
			// With no rows today, daychecknum becomes 0 and status and riskstatus keep whatever
			// the record already held.
			record.setDaychecknum(index);
		} catch (Exception e) {
			record = null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return record;
	}

	public PatrolContent queryPatrolContent(String uuid) {
		PatrolContent content = null;
		Cursor cursor = null;
		try {
			if (db == null)
				return content;
			// An empty uuid returns null without querying.
			if ("".equals(uuid)) {
				return content;
			}
			if (!Utils.tabbleIsExist(db, contentTable)) {
				return content;
			}
			String strsql = "";
			strsql = String.format("select *from %s where uuid='%s'", contentTable, escapeSql(uuid));
			cursor = db.rawQuery(strsql, null);
			// The object is created before the row check and discarded when no row matches, so
			// null means not found.
			content = new PatrolContent();
			if (!cursor.moveToNext())
				content = null;
			else
				fillContent(cursor, content);
		} catch (Exception e) {
			content = null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return content;
	}

	/**
	 * Appends the point's content rows to the caller's list without clearing it; each row costs
	 * one more query through fillContent.
	 */
	public boolean queryPatrolContents(ArrayList<PatrolContent> contents, String pointid) {
		boolean flag = false;
		Cursor cursor = null;
		if (db == null)
			return flag;
		if (!Utils.tabbleIsExist(db, contentTable))
			return flag;
		try {
			// This read runs in a transaction, which nests inside the caller's when called from
			// fillPoint during another transaction.
			db.beginTransaction();
			String strsql = "";
			strsql = String.format("select *from %s where pointid='%s'", contentTable,
					escapeSql(pointid));
			cursor = db.rawQuery(strsql, null);
			while (cursor.moveToNext()) {
				PatrolContent content = new PatrolContent();
				fillContent(cursor, content);
				contents.add(content);
			}
			db.setTransactionSuccessful();
			flag = true;
		} catch (Exception e) {
			flag = false;
		} finally {
			db.endTransaction();
			if (cursor != null)
				cursor.close();
		}
		return flag;
	}

	/**
	 * Reads with type 0, so the returned point has no content list loaded.
	 */
	public PatrolPoint queryPatrolPoint(String uuid) {
		PatrolPoint point = null;
		Cursor cursor = null;
		try {
			if (db == null)
				return point;
			if ("".equals(uuid)) {
				return point;
			}
			if (!Utils.tabbleIsExist(db, pointTable)) {
				return point;
			}
			String strsql = "";
			strsql = String.format("select *from %s where uuid='%s'", pointTable, escapeSql(uuid));
			cursor = db.rawQuery(strsql, null);
			point = new PatrolPoint();
			if (!cursor.moveToNext())
				point = null;
			else
				fillPoint(cursor, point, 0);
		} catch (Exception e) {
			point = null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return point;
	}

	/**
	 * Type 2 searches nfccode and any other type searches tdcode; only the first matching row is
	 * read, and it is read with type 1 so its content list is loaded.
	 */
	public PatrolPoint queryPatrolPointbyCode(String code, int type) {
		PatrolPoint point = null;
		Cursor cursor = null;
		try {
			if (db == null)
				return point;
			if (!Utils.tabbleIsExist(db, pointTable)) {
				return point;
			}
			String strsql = "";
			if (type == 2)
				strsql = String.format("select *from %s where nfccode='%s'", pointTable, escapeSql(code));
			else
				strsql = String.format("select *from %s where tdcode='%s'", pointTable, escapeSql(code));
			cursor = db.rawQuery(strsql, null);
			point = new PatrolPoint();
			if (!cursor.moveToNext())
				point = null;
			else
				fillPoint(cursor, point, 1);
		} catch (Exception e) {
			point = null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return point;
	}

	/**
	 * Appends every point to the caller's list; type is passed to fillPoint, where only 1 loads
	 * each point's contents, one query per point plus one per content row.
	 */
	public boolean queryPatrolPoints(ArrayList<PatrolPoint> points, int type) {
		boolean flag = false;
		Cursor cursor = null;
		if (db == null)
			return flag;
		if (!Utils.tabbleIsExist(db, pointTable))
			return flag;
		try {
			db.beginTransaction();
			String strsql = "";
			strsql = String.format("select *from %s", pointTable);
			cursor = db.rawQuery(strsql, null);
			while (cursor.moveToNext()) {
				PatrolPoint point = new PatrolPoint();
				fillPoint(cursor, point, type);
				points.add(point);
			}
			db.setTransactionSuccessful();
			flag = true;
		} catch (Exception e) {
			flag = false;
		} finally {
			db.endTransaction();
			if (cursor != null)
				cursor.close();
		}
		return flag;
	}

	/**
	 * Never returns null; failures return the records read so far, possibly none.
	 */
	public ArrayList<PatrolRecord> queryPatrolRecordsbyTaskid(String taskid) {
		ArrayList<PatrolRecord> records = new ArrayList<PatrolRecord>();
		Cursor cursor = null;
		if (db == null)
			return records;
		if (!Utils.tabbleIsExist(db, recordTable))
			return records;
		try {
			db.beginTransaction();
			String strsql = "";
			strsql = String.format("select *from %s where taskid='%s'", recordTable, escapeSql(taskid));
			cursor = db.rawQuery(strsql, null);
			while (cursor.moveToNext()) {
				PatrolRecord record = new PatrolRecord();
				fillRecord(cursor, record);
				records.add(record);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			db.endTransaction();
			if (cursor != null)
				cursor.close();
		}
		return records;
	}

	/**查询记录**********************************************************/
	private void fillContent(Cursor cursor, PatrolContent content) {
		// Besides copying columns, derives status fields from today's records, so each filled
		// content row costs one query on the record table.
		content.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
		content.setPointid(cursor.getString(cursor.getColumnIndex("pointid")));
		content.setName(cursor.getString(cursor.getColumnIndex("name")));
		content.setChecktype(cursor.getInt(cursor.getColumnIndex("checktype")));
		content.setTypeid(cursor.getString(cursor.getColumnIndex("typeid")));
		content.setChecknum(cursor.getInt(cursor.getColumnIndex("checknum")));
		content.setQuestion(cursor.getString(cursor.getColumnIndex("question")));
		content.setCheckusercode(cursor.getString(cursor.getColumnIndex("checkusercode")));

		// Content uuid is matched against record normid, the link between a check item and its
		// records.
		PatrolRecord record = new PatrolRecord();
		record.setPointid(content.getPointid());
		record.setNormid(content.getUuid());
		record = queryContentStatus(record);
		// A failed status query gives the same oldStatus 10 as a day with no records.
		if (record == null) {
			content.setOldStatus(10);
			return;
		}
		content.setCurrentStatus(record.getStatus());
		content.setRiskStatus(record.getRiskstatus());
		// With checknum 3: no record today gives 10, two today gives 11 since 3 > 2, and three or
		// more give 12.
		if (record.getDaychecknum() == 0)
			content.setOldStatus(10);
		else if (content.getChecknum() > record.getDaychecknum())
			content.setOldStatus(11);
		else
			content.setOldStatus(12);
	}

	/**
	 * Copies every point column; type 1 additionally loads the point's content rows, and any other
	 * type leaves the content list untouched.
	 */
	private void fillPoint(Cursor cursor, PatrolPoint point, int type) {
		point.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
		point.setOrgid(cursor.getString(cursor.getColumnIndex("orgid")));
		point.setOrgname(cursor.getString(cursor.getColumnIndex("orgname")));
		point.setName(cursor.getString(cursor.getColumnIndex("name")));
		point.setTypeid(cursor.getString(cursor.getColumnIndex("typeid")));
		point.setTdcode(cursor.getString(cursor.getColumnIndex("tdcode")));
		point.setNfccode(cursor.getString(cursor.getColumnIndex("nfccode")));
		point.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
		point.setPatrolusercode(cursor.getString(cursor.getColumnIndex("patrolusercode")));
		point.setPatrolusername(cursor.getString(cursor.getColumnIndex("patrolusername")));
		point.setCheckusercode(cursor.getString(cursor.getColumnIndex("checkusercode")));
		point.setCheckusername(cursor.getString(cursor.getColumnIndex("checkusername")));
		point.setImgurl(cursor.getString(cursor.getColumnIndex("imgurl")));
		// createtime and updatetime are read with getInt, unlike record createtime, which
		// fillRecord reads with getLong.
		point.setCreatetime(cursor.getInt(cursor.getColumnIndex("createtime")));
		point.setUpdatetime(cursor.getInt(cursor.getColumnIndex("updatetime")));
		point.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		point.setRiskstatus(cursor.getInt(cursor.getColumnIndex("riskstatus")));
		point.setChecktype(cursor.getString(cursor.getColumnIndex("checktype")));
		point.setVer(cursor.getString(cursor.getColumnIndex("ver")));

		point.setPatrolphone(cursor.getString(cursor.getColumnIndex("patrolphone")));
		// lasttime, weektime and monthtime are read as strings, matching how the insert and update
		// statements write them quoted.
		point.setLasttime(cursor.getString(cursor.getColumnIndex("lasttime")));
		point.setWeekTime(cursor.getString(cursor.getColumnIndex("weektime")));
		point.setMonthTime(cursor.getString(cursor.getColumnIndex("monthtime")));
		point.setFullname(cursor.getString(cursor.getColumnIndex("fullname")));
		point.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
		point.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
		point.setDistance(cursor.getInt(cursor.getColumnIndex("distance")));

		if (type == 1) {
			ArrayList<PatrolContent> contents = new ArrayList<PatrolContent>();
			// The returned flag is ignored, so a failed content read leaves a partial or empty
			// list on the point.
			queryPatrolContents(contents, point.getUuid());
			point.setContentList(contents);
		}
	}

	/**
	 * Copies one record row field by field; checknum is read as a string here while content rows
	 * read it as an integer.
	 */
	private void fillRecord(Cursor cursor, PatrolRecord record) {
		record.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
		record.setNormid(cursor.getString(cursor.getColumnIndex("normid")));
		record.setPointid(cursor.getString(cursor.getColumnIndex("pointid")));
		record.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		record.setContent(cursor.getString(cursor.getColumnIndex("content")));
		record.setPiclocal(cursor.getString(cursor.getColumnIndex("piclocal")));
		record.setPicnet(cursor.getString(cursor.getColumnIndex("picnet")));
		record.setVoicelocal(cursor.getString(cursor.getColumnIndex("voicelocal")));
		record.setVoicenet(cursor.getString(cursor.getColumnIndex("voicenet")));
		record.setLocallength(cursor.getInt(cursor.getColumnIndex("locallength")));
		record.setNetlength(cursor.getInt(cursor.getColumnIndex("netlength")));
		// createtime is read as a long, so millisecond timestamps are kept whole.
		record.setCreatetime(cursor.getLong(cursor.getColumnIndex("createtime")));
		record.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		record.setRiskstatus(cursor.getInt(cursor.getColumnIndex("riskstatus")));
		record.setTaskid(cursor.getString(cursor.getColumnIndex("taskid")));
		record.setChecktype(cursor.getString(cursor.getColumnIndex("checktype")));
		record.setTypeid(cursor.getString(cursor.getColumnIndex("typeid")));
		record.setChecknum(cursor.getString(cursor.getColumnIndex("checknum")));

		record.setUploadstatus(cursor.getInt(cursor.getColumnIndex("uploadstatus")));

		record.setFullname(cursor.getString(cursor.getColumnIndex("fullname")));
		record.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
		record.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
	}

	/** 转义SQL文本中的单引号，null保持不变 **/
	private static String escapeSql(Object value) {
		// A null value stays null, and String.format renders it as the text null, so a null field
		// is stored as the quoted string null.
		if (value == null)
			return null;
		// Doubling quotes keeps a value inside its SQL literal; it's becomes it''s.
		return value.toString().replace("'", "''");
	}

	/**添加记录**********************************************************/
	private String insertContentSql(PatrolContent content) {
		// Only checktype and checknum are unquoted %d values; their getters must return integer
		// types, or String.format throws and the caller reports false.
		String strsql = "";
		strsql = String.format("insert into %s (uuid,pointid,name,checktype,typeid,checknum,question,checkusercode)" +
						"VALUES ('%s','%s','%s',%d,'%s',%d,'%s','%s')",
				contentTable,
				escapeSql(content.getUuid()),
				escapeSql(content.getPointid()),
				escapeSql(content.getName()),
				content.getChecktype(),
				escapeSql(content.getTypeid()),
				content.getChecknum(),
				escapeSql(content.getQuestion()),
				escapeSql(content.getCheckusercode()));
		return strsql;
	}

	/**
	 * The column list, the placeholders and the arguments must stay in the same order: 13 quoted
	 * strings, four %d values, nine quoted strings and a final %d for distance, 27 in all.
	 */
	private String insertPointSql(PatrolPoint point) {
		String strsql = "";
		strsql = String.format("insert into %s (uuid,orgid,orgname,name,typeid,tdcode,nfccode,remark,patrolusercode,patrolusername,checkusercode,checkusername,imgurl,createtime,updatetime,status,riskstatus,checktype,ver,patrolphone,lasttime,weektime,monthtime,fullname,longitude,latitude,distance)" +
						"VALUES ('%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s'," +
						"%d,%d,%d,%d,'%s','%s','%s','%s','%s','%s','%s','%s','%s',%d)",
				pointTable,
				escapeSql(point.getUuid()),
				escapeSql(point.getOrgid()),
				escapeSql(point.getOrgname()),
				escapeSql(point.getName()),
				escapeSql(point.getTypeid()),
				escapeSql(point.getTdcode()),
				escapeSql(point.getNfccode()),
				escapeSql(point.getRemark()),
				escapeSql(point.getPatrolusercode()),
				escapeSql(point.getPatrolusername()),
				escapeSql(point.getCheckusercode()),
				escapeSql(point.getCheckusername()),
				escapeSql(point.getImgurl()),
				point.getCreatetime(),
				point.getUpdatetime(),
				point.getStatus(),
				point.getRiskstatus(),
				escapeSql(point.getChecktype()),
				escapeSql(point.getVer()),
				escapeSql(point.getPatrolphone()),
				escapeSql(point.getLasttime()),
				escapeSql(point.getWeekTime()),
				escapeSql(point.getMonthTime()),
				escapeSql(point.getFullname()),
				escapeSql(point.getLongitude()),
				escapeSql(point.getLatitude()),
				point.getDistance());
		return strsql;
	}

	/**
	 * Arguments follow the 22 columns in order; uploadstatus is the constant 1 instead of the
	 * record's value, so every new record starts with that status.
	 */
	private String insertRecordSql(PatrolRecord record) {
		String strsql = "";
		strsql = String.format("insert into %s (uuid,normid,pointid,title,content,piclocal,picnet,voicelocal,voicenet,locallength,netlength,createtime,status,riskstatus,taskid,checktype,typeid,checknum,uploadstatus,fullname,longitude,latitude)" +
						"VALUES ('%s','%s','%s','%s','%s','%s','%s','%s','%s',%d,%d,%d,%d,%d,'%s','%s','%s','%s',%d,'%s','%s','%s')",
				recordTable,
				escapeSql(record.getUuid()),
				escapeSql(record.getNormid()),
				escapeSql(record.getPointid()),
				escapeSql(record.getTitle()),
				escapeSql(record.getContent()),
				escapeSql(record.getPiclocal()),
				escapeSql(record.getPicnet()),
				escapeSql(record.getVoicelocal()),
				escapeSql(record.getVoicenet()),
				record.getLocallength(),
				record.getNetlength(),
				record.getCreatetime(),
				record.getStatus(),
				record.getRiskstatus(),
				escapeSql(record.getTaskid()),
				escapeSql(record.getChecktype()),
				escapeSql(record.getTypeid()),
				escapeSql(record.getChecknum()),
				1,
				escapeSql(record.getFullname()),
				escapeSql(record.getLongitude()),
				escapeSql(record.getLatitude()));
		return strsql;
	}

	/**更新记录**********************************************************/
	private String updateContentSql(PatrolContent content) {
		// Every column except uuid is overwritten; uuid is used only to find the row.
		String strsql = "";
		strsql = String.format("update %s set pointid='%s',name='%s',checktype=%d,typeid='%s',checknum=%d,question='%s',checkusercode='%s' where uuid='%s'",
				contentTable,
				escapeSql(content.getPointid()),
				escapeSql(content.getName()),
				content.getChecktype(),
				escapeSql(content.getTypeid()),
				content.getChecknum(),
				escapeSql(content.getQuestion()),
				escapeSql(content.getCheckusercode()),
				escapeSql(content.getUuid()));
		return strsql;
	}

	private String updatePointSql(PatrolPoint point) {
		// Rewrites all 26 columns other than uuid, in the same order as insertPointSql, so a field
		// missing on the object overwrites the stored one.
		String strsql = "";
		strsql = String.format("update %s set orgid='%s',orgname='%s',name='%s',typeid='%s',tdcode='%s',nfccode='%s',remark='%s',patrolusercode='%s',patrolusername='%s',checkusercode='%s',checkusername='%s',imgurl='%s',createtime=%d,updatetime=%d,status=%d,riskstatus=%d,checktype='%s',ver='%s',patrolphone='%s',lasttime='%s',weektime='%s',monthtime='%s',fullname='%s',longitude='%s',latitude='%s',distance=%d where uuid='%s'",
				pointTable,
				escapeSql(point.getOrgid()),
				escapeSql(point.getOrgname()),
				escapeSql(point.getName()),
				escapeSql(point.getTypeid()),
				escapeSql(point.getTdcode()),
				escapeSql(point.getNfccode()),
				escapeSql(point.getRemark()),
				escapeSql(point.getPatrolusercode()),
				escapeSql(point.getPatrolusername()),
				escapeSql(point.getCheckusercode()),
				escapeSql(point.getCheckusername()),
				escapeSql(point.getImgurl()),
				point.getCreatetime(),
				point.getUpdatetime(),
				point.getStatus(),
				point.getRiskstatus(),
				escapeSql(point.getChecktype()),
				escapeSql(point.getVer()),
				escapeSql(point.getPatrolphone()),
				escapeSql(point.getLasttime()),
				escapeSql(point.getWeekTime()),
				escapeSql(point.getMonthTime()),
				escapeSql(point.getFullname()),
				escapeSql(point.getLongitude()),
				escapeSql(point.getLatitude()),
				point.getDistance(),
				escapeSql(point.getUuid()));
		return strsql;
	}

	private String updateRecordSql(PatrolRecord record) {
		// Unlike insertRecordSql, this writes the record's own uploadstatus, so an update can move
		// a record to any status.
		String strsql = "";
		strsql = String.format("update %s set normid='%s',pointid='%s',title='%s',content='%s',piclocal='%s',picnet='%s',voicelocal='%s',voicenet='%s',locallength=%d,netlength=%d,createtime=%d,status=%d,riskstatus=%d,taskid='%s',checktype='%s',typeid='%s',checknum='%s',uploadstatus=%d,fullname='%s',longitude='%s',latitude='%s' where uuid='%s'",
				recordTable,
				escapeSql(record.getNormid()),
				escapeSql(record.getPointid()),
				escapeSql(record.getTitle()),
				escapeSql(record.getContent()),
				escapeSql(record.getPiclocal()),
				escapeSql(record.getPicnet()),
				escapeSql(record.getVoicelocal()),
				escapeSql(record.getVoicenet()),
				record.getLocallength(),
				record.getNetlength(),
				record.getCreatetime(),
				record.getStatus(),
				record.getRiskstatus(),
				escapeSql(record.getTaskid()),
				escapeSql(record.getChecktype()),
				escapeSql(record.getTypeid()),
				escapeSql(record.getChecknum()),
				record.getUploadstatus(),
				escapeSql(record.getFullname()),
				escapeSql(record.getLongitude()),
				escapeSql(record.getLatitude()),
				escapeSql(record.getUuid()));
		return strsql;
	}

	/**删除记录**********************************************************/
	private String deleteContentSql(String uuid) {
		// Targets a single content row by its uuid; deletePatrolContentbyPointid handles removal
		// by point.
		String strsql = "";
		strsql = String.format(
				"delete from %s where uuid='%s'",
				contentTable,
				escapeSql(uuid));
		return strsql;
	}

	/**
	 * Deletes only the point row; deletePatrolPoint removes its content rows separately.
	 */
	private String deletePointSql(String uuid) {
		String strsql = "";
		strsql = String.format(
				"delete from %s where uuid='%s'",
				pointTable,
				escapeSql(uuid));
		return strsql;
	}

	/**
	 * Matches every record of the task, so a whole patrol run is removed at once.
	 */
	private String deleteRecordsByTaskSql(String taskid) {
		String strsql = "";
		strsql = String.format("delete from %s where taskid='%s'",
				recordTable,
				escapeSql(taskid));
		return strsql;
	}

	/**表格创建**********************************************************/
	private boolean initTables() {
		// Returns false when db is null or any step throws; an exception stops the remaining
		// tables from being set up.
		boolean flag = false;
		if (db == null)
			return flag;

		try {
			// The type numbers 1, 2 and 3 select the column specs in addMissingColumns, so each
			// table must be paired with its own number.
			ensureTable(pointTable, 1);
			ensureTable(contentTable, 2);
			ensureTable(recordTable, 3);
			flag = true;
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}


	/**
	 * A new table starts with only the autoincrement id key; addMissingColumns then adds the spec
	 * columns, both for new tables and for old tables lacking some.
	 */
	private void ensureTable(String table, int type) {
		if (!Utils.tabbleIsExist(db, table)) {
			String strsql = "";
			strsql = String.format("create table %s (id INTEGER primary key autoincrement)", table);
			db.execSQL(strsql);
		}
		addMissingColumns(table, type);
	}

	private void addMissingColumns(String table, int type) {

		// Type 1 picks point columns and 2 content columns; any other value falls back to record
		// columns.
		String[][] strings;
		if (type == 1)
			strings = pointColumns;
		else if (type == 2)
			strings = contentColumns;
		else
			strings = recordColumns;

		for (int i = 0; i < strings.length; i++) {
			String column = strings[i][0];
			String columnType = strings[i][1];
			String columnSize = strings[i][2];
			// Only absent columns are added, so this can run on every start; removing a spec row
			// never drops a column already in the table.
			if (!Utils.checkColumnExists(db, table, column)) {
				String strsql = "";
				// VARCHAR columns carry their size, e.g. ALTER TABLE 'tb_patrolContent' ADD
				// 'question' VARCHAR( 40 ); INTEGER columns ignore the size.
				if ("VARCHAR".equals(columnType)) {
					strsql = String.format("ALTER TABLE '%s' ADD '%s' VARCHAR( %s )", table, column, columnSize);
				} else if ("INTEGER".equals(columnType)) {
					strsql = String.format("ALTER TABLE '%s' ADD '%s' INTEGER", table, column);
				}
				db.execSQL(strsql);
			}
		}
	}
}
