/*
 * Stores inspection records in one SQLite table and reads them back as InspectionRecordBean
 * objects, keyed by a uuid text column and filtered by an integer uploadstatus. The constructor
 * creates the table and adds any columns listed in columnDefs that it lacks, so older tables are
 * brought up to date before any query runs. Each public method checks that the database handle is
 * non-null and the table exists. Each one swallows exceptions and returns false, null, zero or an
 * empty or partial list. SQL is built with String.format, and text values pass through quote
 * before being inlined.
 */
package com.mx.garrano.db;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.campus.inspection.bean.InspectionRecordBean;
import com.mx.garrano.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class InspectionDb {
	private SQLiteDatabase database;
	/**
	 * Every statement below targets this one table name.
	 */
	private final String tableName = "tb_inspectionRecord";
	/**
	 * Each row is {column name, SQL type, length}; addMissingColumns uses the length only for
	 * VARCHAR columns, and the names must match those in fillRecord and the build*Sql methods.
	 */
	private String[][] columnDefs = {
			{ "uuid", "VARCHAR", "20" },
			{ "code", "VARCHAR", "20" },
			{ "content", "VARCHAR", "200" },
			{ "piclocal", "VARCHAR", "20" },
			{ "picnet", "VARCHAR", "20" },
			{ "createtime", "INTEGER", "20"},
			{ "status", "INTEGER", "1"},
			{ "uploadstatus", "INTEGER", "1"},
			{ "errormsg", "VARCHAR", "20"},	
			{ "fullname", "VARCHAR", "40"},
			{ "longitude", "VARCHAR", "20"},
			{ "latitude", "VARCHAR", "20"}
	};

	/**
	 * The table setup runs in the constructor, so a failure there is silent and only shows later
	 * as false or empty results from the other methods.
	 */
	public InspectionDb(SQLiteDatabase database) {
		this.database = database;
		initTable();
	}

	// 初始化表
	private boolean initTable() {
		boolean rst = false;
		try {
			if (null != database) {
				createTable(tableName);
				rst = true;
			}
		} catch (Exception e) {
		}

		return rst;
	}

	// 创建表
	private void createTable(String tablename) {
		// A new table starts with only the autoincrement id; every other column comes from
		// addMissingColumns, and the same path adds new columns to an existing table.
		if (!Utils.tabbleIsExist(database, tablename)) {
			String sql = String.format("create table %s (id INTEGER primary key autoincrement)", tablename);
			database.execSQL(sql);
		}

		addMissingColumns(tablename);
	}

	// 转义为SQL字符串字面量（含引号）
	private static String quote(Object value) {
		// sqlEscapeString wraps the text in single quotes and doubles any quote inside it, so
		// callers must not add their own quotes; a null value becomes the four-letter text null
		// through String.valueOf.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	// 查询巡逻
	public InspectionRecordBean quryPatrolByUuid(String uuid) {
		Cursor cursor = null;
		InspectionRecordBean recordBean = null;
		try {
			if (null == database) {
				return null;
			} else if (!Utils.tabbleIsExist(database, this.tableName)) {
				return null;
			} else {
				String sql = String.format("select * from %s where uuid=%s",
						this.tableName, quote(uuid));

				cursor = database.rawQuery(sql, null);
				// The bean is created before the loop, so a uuid with no match returns an empty
				// non-null bean, and if several rows share the uuid the last row's values are the
				// ones kept.
				recordBean = new InspectionRecordBean();

				while (cursor.moveToNext()) {
					fillRecord(cursor, recordBean);
				}
			}
		} catch (Exception e) {

			return null;
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}

		return recordBean;
	}

	// 删除巡逻
	public boolean deletePatrolRecord(String uuid) {
		boolean rst = false;
		try {
			if (null == database) {
				return rst;
			} else if (!Utils.tabbleIsExist(database, this.tableName)) {
				return rst;
			} else {
				// Every row with this uuid is removed; true means the statement ran without an
				// exception, not that any row existed.
				String sql = buildDeleteSql(uuid);

				database.execSQL(sql);

				rst = true;
			}
		} catch (Exception e) {
		}

		return rst;
	}

	// 保存巡逻
	public boolean insertPatrolRecord(InspectionRecordBean recordBean) {
		boolean rst = false;
		try {
			if (null == database) {
				return rst;
			} else if (!Utils.tabbleIsExist(database, this.tableName)) {
				return rst;
			} else {
				// buildInsertSql always stores uploadstatus as 1, whatever the bean holds.
				String sql = buildInsertSql(recordBean);

				database.execSQL(sql);

				rst = true;
			}
		} catch (Exception e) {

		}

		return rst;
	}

	// 修改巡逻
	public boolean updatePatrolRecord(InspectionRecordBean recordBean) {
		boolean rst = false;
		try {
			if (null == database) {
				return rst;
			} else if (!Utils.tabbleIsExist(database, this.tableName)) {
				return rst;
			} else {
				// Every column is overwritten from the bean, matched on uuid; if no row matches,
				// nothing changes and the method still returns true.
				String sql = buildUpdateSql(recordBean);

				database.execSQL(sql);

				rst = true;
			}
		} catch (Exception e) {

		}

		return rst;
	}

	// 得到所有数据
	public ArrayList<InspectionRecordBean> queryAllRecords(long curMillis) {
		ArrayList<InspectionRecordBean> recordList = new ArrayList<InspectionRecordBean>();
		Cursor cursor = null;
		if (null == database) {
			return recordList;
		} else if (!Utils.tabbleIsExist(database, this.tableName)) {
			return recordList;
		} else {
			try {
				// The read runs inside a transaction; if an exception skips
				// setTransactionSuccessful, endTransaction rolls back, and the rows read so far
				// are still returned.
				database.beginTransaction();
				String sql = String
						.format("select * from %s", this.tableName);
				cursor = database.rawQuery(sql, null);

				while (cursor.moveToNext()) {
					InspectionRecordBean recordBean = new InspectionRecordBean();
					fillRecord(cursor, recordBean);
					recordList.add(recordBean);
				}
				database.setTransactionSuccessful();
			} catch (Exception ex) {
			} finally {
				database.endTransaction();
				if (null != cursor) {
					cursor.close();
				}
			}
			return recordList;
		}
	}

	// 得到当前内容的状态
	public InspectionRecordBean queryContentStatus(InspectionRecordBean recordBean) {
		Cursor cursor = null;
		if (null == database) {
			return null;
		} else if (!Utils.tabbleIsExist(database, this.tableName)) {
			return null;
		} else {
			try {
				// Formatting today's date and parsing it back gives local midnight; tempTime is
				// midnight plus 86,399,999 ms, the last millisecond of the day.
				SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd");
				String str = dfs.format(new Date());
				Date date = dfs.parse(str);
				long statTime = date.getTime();
				long tempTime = statTime + 24 * 3600 * 1000 - 1;
				int i = 0;
				// Both bounds are strict, so a row stamped exactly at midnight or at tempTime is
				// not matched.
				String sql = String.format("select status from %s where createtime>%d and createtime<%d order by createtime desc",
								this.tableName, statTime, tempTime);
				cursor = database.rawQuery(sql, null);
				
				while (cursor.moveToNext()) {					
					i++;
					// Rows come newest first, so only the latest status of the day is copied into
					// the caller's bean; with no rows the bean is returned unchanged, and a null
					// bean with rows present ends in the catch and returns null.
					if(i == 1){
						recordBean.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
					}
				}
				
				return recordBean;
			} catch (Exception ex) {
				return null;
			} finally {
				if (null != cursor) {
					cursor.close();
				}
			}
		}
	}

	// 得到失败的数据
	public ArrayList<InspectionRecordBean> queryFailRecords() {
		ArrayList<InspectionRecordBean> recordList = new ArrayList<InspectionRecordBean>();
		Cursor cursor = null;
		if (null == database) {
			return recordList;
		} else if (!Utils.tabbleIsExist(database, this.tableName)) {
			return recordList;
		} else {
			try {

				database.beginTransaction();
				// Rows whose uploadstatus is 0, 1 or 4 are left out, newest first; under SQL
				// comparison rules a null uploadstatus is also left out.
				String sql = String.format("select * from %s where uploadstatus<>1 and uploadstatus<>0 and uploadstatus<>4 order by createtime desc", this.tableName);
				cursor = database.rawQuery(sql, null);

				while (cursor.moveToNext()) {
					InspectionRecordBean recordBean = new InspectionRecordBean();
					fillRecord(cursor, recordBean);
					recordList.add(recordBean);
				}
				database.setTransactionSuccessful();
			} catch (Exception ex) {
			} finally {
				database.endTransaction();
				if (null != cursor) {
					cursor.close();
				}
			}
			return recordList;
		}
	}

	// 得到上传状态为0或1的数据
	public ArrayList<InspectionRecordBean> queryLoadRecords(long curMillis) {
		ArrayList<InspectionRecordBean> recordList = new ArrayList<InspectionRecordBean>();
		Cursor cursor = null;
		if (null == database) {
			return recordList;
		} else if (!Utils.tabbleIsExist(database, this.tableName)) {
			return recordList;
		} else {
			try {
				database.beginTransaction();
				// Only uploadstatus 0 or 1 rows are read, in table order.
				String sql = String.format("select * from %s where uploadstatus=1 or uploadstatus=0", this.tableName);
				cursor = database.rawQuery(sql, null);

				while (cursor.moveToNext()) {
					InspectionRecordBean recordBean = new InspectionRecordBean();
					fillRecord(cursor, recordBean);
					recordList.add(recordBean);
				}
				database.setTransactionSuccessful();
			} catch (Exception ex) {
			} finally {
				database.endTransaction();
				if (null != cursor) {
					cursor.close();
				}
			}
			return recordList;
		}
	}

	// 得到要真正上传的数据
	public ArrayList<InspectionRecordBean> queryNeedLoadRecords(long curMillis) {
		ArrayList<InspectionRecordBean> recordList = new ArrayList<InspectionRecordBean>();
		Cursor cursor = null;
		if (null == database) {
			return recordList;
		} else if (!Utils.tabbleIsExist(database, this.tableName)) {
			return recordList;
		} else {
			try {
				database.beginTransaction();
				// Only uploadstatus 1 or 3 rows are read.
				String sql = String.format("select * from %s where uploadstatus in (1,3)", this.tableName);
				cursor = database.rawQuery(sql, null);

				while (cursor.moveToNext()) {
					InspectionRecordBean recordBean = new InspectionRecordBean();
					fillRecord(cursor, recordBean);
					recordList.add(recordBean);
				}
				database.setTransactionSuccessful();
			} catch (Exception ex) {
			} finally {
				database.endTransaction();
				if (null != cursor) {
					cursor.close();
				}
			}
			return recordList;
		}
	}

	// 按上传状态取得数据条数
	public int getRecordCount(int sign, long curMillis) {
		Cursor cursor = null;
		int num = 0;
		try {
			if (null != database
					&& Utils.tabbleIsExist(database, this.tableName)) {
				// Counting has a side effect: with curMillis = 86,400,000, rows whose createtime
				// is more than one day before or after now are deleted before the count.
				if (curMillis > 0) {// 删除时间窗口之外的数据
					long currentTime = System.currentTimeMillis();
					long minTime = currentTime - curMillis;
					long maxTime = currentTime + curMillis;

					deletePatrolRecord(minTime, maxTime);
				}
				String sql = "";
				// Signs 1 to 4 count that exact uploadstatus, 5 counts all but 4, 6 counts all but
				// 3; any other sign leaves sql empty, and num changes only if the query returns a
				// row.
				if (sign == 1 || sign == 2 || sign == 3 || sign == 4) {
					sql = String
							.format("select count(*) from %s where uploadstatus=%d",
									this.tableName, sign);
				} else if (sign == 5) {
					sql = String
							.format("select count(*) from %s where uploadstatus<>4",
									this.tableName);
				} else if (sign == 6) {
					sql = String
							.format("select count(*) from %s where uploadstatus<>3",
									this.tableName);
				}

				cursor = database.rawQuery(sql, null);
				while (cursor.moveToNext()) {
					num = cursor.getInt(0);
				}
			}
		} catch (Exception ex) {
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return num;
	}

	// 取出数据
	private void fillRecord(Cursor cursor, InspectionRecordBean recordBean) {
		// Columns are looked up by name, so the order of select * does not matter, but the cursor
		// must include all twelve columns.
		recordBean.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
		recordBean.setCode(cursor.getString(cursor.getColumnIndex("code")));
		recordBean.setContent(cursor.getString(cursor.getColumnIndex("content")));
		recordBean.setPiclocal(cursor.getString(cursor.getColumnIndex("piclocal")));
		recordBean.setPicnet(cursor.getString(cursor.getColumnIndex("picnet")));
		recordBean.setCreatetime(cursor.getLong(cursor.getColumnIndex("createtime")));
		recordBean.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		recordBean.setUploadstatus(cursor.getInt(cursor.getColumnIndex("uploadstatus")));
		recordBean.setErrormsg(cursor.getString(cursor.getColumnIndex("errormsg")));
		// The fullname column is read into the bean's checkmapname field; buildInsertSql and
		// buildUpdateSql write it back the same way.
		recordBean.setCheckmapname(cursor.getString(cursor.getColumnIndex("fullname")));
		recordBean.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
		recordBean.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
	}

	// 更新上传状态
	public boolean updatePatrolRecordUploadstatus(String uuid, int uploadstatus) {
		boolean rst = false;
		try {
			if (null != database
					&& Utils.tabbleIsExist(database, this.tableName)) {
				// uploadstatus is formatted with %d as a number, and only uuid needs quote.
				String sql = String
						.format("update %s set uploadstatus=%d where uuid=%s",
								this.tableName, uploadstatus, quote(uuid));

				database.execSQL(sql);

				rst = true;
			}
		} catch (Exception e) {

		}

		return rst;
	}

	// 更新网络图片地址
	public boolean updatePatrolRecordPic(InspectionRecordBean recordBean) {
		boolean rst = false;
		try {
			if (null != database
					&& Utils.tabbleIsExist(database, this.tableName)) {
				// Only picnet changes; all other columns of the matching row stay as they are.
				String sql = String
						.format("update %s set picnet=%s where uuid=%s",
								this.tableName, quote(recordBean.getPicnet()),
								quote(recordBean.getUuid()));

				database.execSQL(sql);

				rst = true;
			}
		} catch (Exception e) {

		}

		return rst;
	}

	// 更新正在上传数据为失败数据
	public boolean updateUploadingToFail() {
		boolean rst = false;
		try {
			if (null != database
					&& Utils.tabbleIsExist(database, this.tableName)) {
				// Every row with uploadstatus 0 is set to 3 in a single statement.
				String sql = String
						.format("update %s set uploadstatus=%d where uploadstatus=%d",
								this.tableName, 3, 0);

				database.execSQL(sql);

				rst = true;
			}
		} catch (Exception e) {

		}
		return rst;
	}

	// 表更新
	private void addMissingColumns(String tableName) {
		for (int i = 0; i < columnDefs.length; i++) {
			String columnName = columnDefs[i][0];
			String type = columnDefs[i][1];
			String length = columnDefs[i][2];

			// Existing columns are skipped, so running this on every start only adds new ones.
			if (Utils.checkColumnExists(database, tableName, columnName)) {
				continue;
			} else {
				String sql = "";
				if ("VARCHAR".equals(type)) {
					// SQLite keeps the VARCHAR length as part of the type name but does not
					// enforce it.
					sql = String.format("ALTER TABLE '%s' ADD '%s' VARCHAR( %s )", tableName, columnName, length);
				} else if ("INTEGER".equals(type)) {
					sql = String.format("ALTER TABLE '%s' ADD '%s' INTEGER",tableName, columnName);
				}
				// Any other type would leave sql empty; every entry in columnDefs is VARCHAR or
				// INTEGER.
				database.execSQL(sql);
			}
		}
	}

	// 删除特定数据
	public boolean deletePatrolRecordbyUuid(String pkid) {
		boolean rst = false;
		try {
			if (null != database
					&& Utils.tabbleIsExist(database, this.tableName)) {
				// The same statement as buildDeleteSql, but it checks for the table itself.
				String sql = String.format("delete from %s where uuid=%s",
						this.tableName, quote(pkid));
				database.execSQL(sql);
				rst = true;
			}
		} catch (Exception e) {

		}

		return rst;
	}

	// 删除时间范围之外的数据
	public boolean deletePatrolRecord(long minTime, long maxTime) {
		boolean rst = false;
		try {
			if (null != database
					&& Utils.tabbleIsExist(database, this.tableName)) {
				// Rows with createtime from minTime through maxTime, bounds included, are kept;
				// all others are deleted.
				String sql = String.format("delete from %s where createtime<%d or createtime>%d",
								this.tableName, minTime, maxTime);
				database.execSQL(sql);
				rst = true;
			}
		} catch (Exception e) {

		}
		return rst;
	}

	/**
	 * 构建插入sql语句
	 */
	private String buildInsertSql(InspectionRecordBean record) {
		// createtime and status are formatted as numbers, and the literal 1 fills uploadstatus;
		// each text field goes through quote, so a null becomes the text null, not SQL NULL.
		return String
				.format("insert into %s (uuid,code,content,piclocal,picnet,createtime,status,uploadstatus,errormsg,fullname,longitude,latitude)"
						+ "VALUES (%s,%s,%s,%s,%s,%d,%d,%d,%s,%s,%s,%s)",
						this.tableName, quote(record.getUuid()),quote(record.getCode()), quote(record.getContent()), quote(record.getPiclocal()),
						quote(record.getPicnet()), record.getCreatetime(), record.getStatus(),1, quote(record.getErrormsg()), 
						quote(record.getCheckmapname()), 
						quote(record.getLongitude()), quote(record.getLatitude()));
	}

	/**
	 * 构建更新sql语句
	 */
	private String buildUpdateSql(InspectionRecordBean record) {
		// The uuid is used only in the WHERE clause, so the update cannot change a record's key.
		return String
				.format("update %s set code=%s, content=%s,piclocal=%s,picnet=%s,"
						+ "createtime=%d,status=%d,uploadstatus=%d,errormsg=%s,fullname=%s,longitude=%s,latitude=%s"
						+ " where uuid=%s",
						this.tableName, quote(record.getCode()), quote(record.getContent()), quote(record.getPiclocal()), 
						quote(record.getPicnet()),record.getCreatetime(), record.getStatus(),record.getUploadstatus(),
						quote(record.getErrormsg()), quote(record.getCheckmapname()), quote(record.getLongitude()), quote(record.getLatitude()),
						quote(record.getUuid()));
	}

	/**
	 * 构建删除sql语句
	 */
	private String buildDeleteSql(String uuid) {
		// Used by deletePatrolRecord(String) after that method has checked the database and table.
		return String.format("delete from %s where uuid=%s", this.tableName,
				quote(uuid));
	}
}
