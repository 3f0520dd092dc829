/*
 * Caches JSON text per URL in the local SQLite table capusdb, writing through Utils.encrypt and
 * reading through Utils.decrypt. Instance creates one shared object and opens the database once.
 * Every later read and write uses that handle and returns a default value instead of throwing when
 * the handle is missing or the SQL fails.
 */
package com.campus.conmon;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

public class DBinfo {
	public static String mUserNameString;
	public static String mPassWordString;
	public final static String PACKAGE_NAME = "com.mx.garrano";
	public final static String DB_NAME = "campusclient";
	/**
	 * With the usual /data data directory this yields /data/data/com.mx.garrano/campusclient.
	 */
	public final static String DB_PATH = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/" + PACKAGE_NAME + "/" + DB_NAME;
	private static DBinfo instance;
	private SQLiteDatabase database;

	/**
	 * Lazily builds and opens the instance; the boolean from OpenDatabase is ignored, so a failed
	 * open leaves database null.
	 */
	public static DBinfo Instance() {
		if (instance == null) {
			instance = new DBinfo();
			instance.OpenDatabase();
		}
		return instance;

	}

	public boolean OpenDatabase() {
		boolean isExist = false;
		try {
			if (database == null)
				database = SQLiteDatabase.openDatabase(
						DBinfo.DB_PATH, null,
						SQLiteDatabase.CREATE_IF_NECESSARY);
			// Creates the table only when tabbleIsExist reports it missing, so later opens keep
			// the existing rows.
			if (!tabbleIsExist("capusdb"))
				database.execSQL("create table capusdb(ID VARCHAR(20) primary key,JURL VARCHAR(126),JSON VARCHAR(4096))");
			isExist = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return isExist;
	}

	public void closeDatabase() {
		database.close();
	}

	public boolean deleteJson(String url) {
		boolean isExist = false;
		try {
			if (database != null) {
				String sql = "delete from capusdb  where JURL=?";
				database.execSQL(sql, new Object[] { url });
				isExist = true;
			}
		} catch (Exception ex) {

		}

		return isExist;

	}

	/**
	 * Counts every row for the URL; the ordering has no effect on the count, and a missing handle
	 * or an error gives 0.
	 */
	public int getJsonCount(String url) {
		Cursor myCursor = null;
		int isExist = 0;
		if (null != database) {
			try {
				String sql = "select *from capusdb where JURL=?  order by ID desc";
				myCursor = database.rawQuery(sql, new String[] { url });
				int count = myCursor.getCount();
				isExist = count;
			} catch (Exception ex) {

			} finally {
				if (null != myCursor)
					myCursor.close();
			}
		}
		return isExist;

	}

	public String getJsonString(String url) {
		Cursor myCursor = null;
		String json = null;
		if (null != database) {
			try {
				String sql = "select *from capusdb where JURL=?";
				myCursor = database.rawQuery(sql, new String[] { url });

				// Returns null only when there is no handle; a missing row or any error,
				// decryption included, gives an empty string.
				if (myCursor.getCount() > 0) {
					myCursor.moveToFirst();
					String jsondata = myCursor.getString(myCursor
							.getColumnIndex("JSON"));
					json = Utils.decrypt(jsondata);

				} else
					json = "";
			} catch (Exception ex) {
				json = "";
			} finally {
				if (null != myCursor)
					myCursor.close();
			}
		}
		return json;

	}

	public boolean insertjson(String url, String json) {
		boolean isExist = false;
		try {
			if (database != null) {
				// Deleting earlier rows first keeps at most one row per URL among the rows written
				// here.
				deleteJson(url);
				String sql = "insert into capusdb (JURL,JSON)VALUES (?,?)";
				database.execSQL(sql, new Object[] { url, Utils.encrypt(json) });
				isExist = true;
			}
		} catch (Exception ex) {

		}

		return isExist;

	}

	public boolean tabbleIsExist(String tableName) {
		boolean result = false;
		if (tableName == null) {
			return false;
		}
		Cursor cursor = null;
		try {
			String sql = "select count(*) as c from Sqlite_master  where type ='table' and name =? ";
			// The name is trimmed before the lookup, and any query error leaves the result false.
			cursor = database.rawQuery(sql, new String[] { tableName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}

		} catch (Exception e) {
		} finally {
			if (null != cursor)
				cursor.close();
		}
		return result;
	}
}
