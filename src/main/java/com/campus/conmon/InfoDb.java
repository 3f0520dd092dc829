/*
 * Key-value store on one SQLite table. write URL-encodes the text, encrypts it with Utils.encrypt
 * and replaces any earlier row with that key. read reverses this by decrypting and then
 * URL-decoding. Failures do not throw: read returns an empty string, and write and cleanTable
 * return false.
 */
package com.campus.conmon;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.net.URLDecoder;
import java.net.URLEncoder;

public class InfoDb extends SQLiteOpenHelper{
	//数据库版本号
	public static int DB_VERSION = 1;
	//数据表名
	private final String tableName = "INFO_DB";
	//键值列名称
	private final String keyColumn = "TITLE_KEY";
	//值列名称
	private final String valueColumn = "TITLE_VALUE";

	public InfoDb(Context context, String name, SQLiteDatabase.CursorFactory factory,
				  int version) {
		super(context, name, factory, version);
	}

	//清空表数据
	public boolean cleanTable(){
		try {
			// Removes every row but keeps the table.
			getWritableDatabase().execSQL(String.format("delete from  %s;", tableName));
			return true;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	//删除特定数据
	public boolean deleteOneValue(String szKey){
		try {
			getWritableDatabase().delete(tableName, keyColumn+"=?",new String[]{szKey});
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The table holds an autoincrement _id plus text key and value columns. The key column is
		// not unique; write keeps one row per key by deleting before it inserts.
		String sql = String.format("CREATE TABLE  if not exists %s(_id INTEGER PRIMARY KEY AUTOINCREMENT,%s TEXT,%s TEXT);",  tableName,keyColumn,valueColumn);
		try
		{
			db.execSQL(sql);
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {

	}

	//读取信息
	public String read(String szKey)
	{
		String szResult = "";
		try
		{
			Cursor c = getReadableDatabase().rawQuery(String.format("select * from %s where %s=?;",
					tableName,keyColumn), new String[]{szKey});
			// Only the first matching row is read. For a missing key the cursor has no row,
			// getString throws, and the catch returns "".
			c.moveToNext();
			szResult = c.getString(c.getColumnIndex(valueColumn));  //获取指定列索引的String类型的值
			c.close();
			szResult =Utils.decrypt(szResult);
			szResult = URLDecoder.decode(szResult);
		}catch (Exception e)
		{
			e.printStackTrace();
			szResult = "";
		}
		return szResult;
	}

	//写入信息
	public boolean write(String szTitle,String szInfo)
	{
		try
		{
			szInfo = URLEncoder.encode(szInfo);
			// Deleting first leaves a single row for this key once the insert succeeds.
			deleteOneValue(szTitle);
			ContentValues cv = new ContentValues();
			cv.put(keyColumn, szTitle);
			cv.put(valueColumn, Utils.encrypt(szInfo));
			getWritableDatabase().insert(tableName, null, cv);
			return true;
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
}
