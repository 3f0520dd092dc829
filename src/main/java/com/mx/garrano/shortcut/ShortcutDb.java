/*
 * Keeps a flat list of shortcut menu entries in one SQLite table, with one row per item and a text
 * column for each entry of the param schema array. The constructor runs createTable, which creates
 * the table with only an autoincrement id when it is absent and then adds any param column that
 * hasColumn cannot find, so an older table gains new columns without losing rows. Writers replace
 * the whole list (deleteAllAndInsert wraps deletAll and insertList in one outer transaction), and
 * readers fetch the children of one parent code, turning each row into a BusinessItem through
 * parseItem. Errors are caught inside each method, so callers see them only as false results or
 * missing items.
 */
package com.mx.garrano.shortcut;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.mx.garrano.menupower.BusinessItem;

import java.util.List;

public class ShortcutDb{
	/**
	 * Handle supplied by the caller; this class never opens or closes it.
	 */
	private SQLiteDatabase database;
	private final String tableName = "shortcutDb";
	/**
	 * Each row is {column name, SQL type, size}; createTable adds columns from it, and insertItems
	 * binds exactly six values by index in this order, so adding a column here also needs
	 * insertItems and parseItem changed.
	 */
	public String[][] param = { 
			{ "icon", "varchar", "100" },
			{ "type", "varchar", "40" },
			{ "name", "varchar", "40" }, 
			{ "code", "varchar", "40" }, 
			{ "parent_code", "varchar", "40" }, 
			{ "shortcut_check", "varchar", "40" } }; 
	
	public ShortcutDb(SQLiteDatabase database) {
		this.database=database;
		createTable();
	}

	/**
	 * Reads every column by name, so the column order in the table does not matter; because all
	 * six reads happen before any field is set, a failed read returns an item with none of these
	 * fields filled.
	 */
	private BusinessItem parseItem(Cursor cursor){
		BusinessItem item = new BusinessItem();
		try {
			String icon = cursor.getString(cursor.getColumnIndex("icon"));
			String type = cursor.getString(cursor.getColumnIndex("type"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String code = cursor.getString(cursor.getColumnIndex("code"));
			String parentCode = cursor.getString(cursor.getColumnIndex("parent_code"));
			String check = cursor.getString(cursor.getColumnIndex("shortcut_check"));
			
			item.icon = icon;
			item.typeCode = type;
			item.name = name;
			item.code = code;
			item.check = check;
			item.parentCode = parentCode;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * Each row is caught on its own, so a failing row is printed and skipped while later rows are
	 * still inserted; it runs inside the transaction opened by insertList.
	 */
	private void insertItems(List<BusinessItem> list) {
		for (int i = 0; i < list.size(); i++) {
			try {
				BusinessItem item = list.get(i);
				String sql = String.format("insert into %s (%s,%s,%s,%s,%s,%s) " +
						"VALUES(?,?,?,?,?,?)",
						tableName, param[0][0], param[1][0], param[2][0],
						param[3][0], param[4][0], param[5][0]);
				// values are bound as text; a null field is stored as "null"
				database.execSQL(sql, new Object[] { String.valueOf(item.icon),
						String.valueOf(item.typeCode), String.valueOf(item.name),
						String.valueOf(item.code), String.valueOf(item.parentCode),
						String.valueOf(item.check) });
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Looks for the column name as text inside the table's stored CREATE statement in
	 * sqlite_master, which ALTER TABLE ADD also updates, so a column counts as present when its
	 * name occurs anywhere in that statement, including inside a longer name.
	 */
	private boolean hasColumn(SQLiteDatabase db, String tableName,
			String columnName) {
		boolean isExist = false;
		Cursor cursor = null;
		try {
			String sql = "select * from sqlite_master where name = ? and sql like ?";
			cursor = db.rawQuery(sql, new String[] { tableName,
					"%" + columnName + "%" });
			if (null == cursor) {
				return isExist;
			}
			if (cursor.moveToFirst()) {
				isExist = true;
			}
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
	 * 判断数据库中是否存在某表
	 * 
	 * @param tabName
	 *            表名
	 */
	private boolean tableExists(String tabName) {
		// A null name, a query error or a zero count all give false.
		boolean isTableExits = false;
		Cursor cursor = null;
		if (tabName != null) {
			try {
				String sql = "select count(*) as c from Sqlite_master  where type ='table' and name ='"
						+ tabName.trim() + "' ";
				cursor = database.rawQuery(sql, null);
				if (cursor.moveToNext()) {
					int count = cursor.getInt(0);
					if (count > 0) {
						isTableExits = true;
					}
				}

			} catch (Exception e) {
				String err = e.getMessage();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return isTableExits;
	}

	public void createTable() {
		try {
			if (database != null) {
				if (!tableExists(tableName)) {
					// A new table starts with only the id column; the loop below then adds every
					// param column, so the same loop handles both first creation and an older
					// table.
					String sql_create = String.format("create table %s" +
							" (id INTEGER primary key autoincrement)", tableName);
					database.execSQL(sql_create);
				}
				for (int i = 0; i < param.length; i++) {
					String field = param[i][0];
					String type = param[i][1];
					String size = param[i][2];
					// 若表中没有对应字段，则插入该字段
					if (!hasColumn(database, tableName, field)) {
						String addsql = "";
						// Only varchar and INTEGER produce an ALTER statement, and the size value
						// is used only for varchar.
						if ("varchar".equals(type)) {
							 addsql = String.format("ALTER TABLE '%s' ADD '%s' VARCHAR( %s )"
							 ,tableName, field, size);
						} else if ("INTEGER".equals(type)) {
							 addsql = String.format("ALTER TABLE '%s' ADD '%s' INTEGER",
							 tableName, field);
						}
						database.execSQL(addsql);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean dropTable(){
		// True only when the table existed and the DROP ran; any error is swallowed and gives
		// false.
		boolean isSucess=false;
		try {
			if (database != null && tableExists(tableName)) {
				String sql=String.format("DROP TABLE %s", tableName);
				database.execSQL(sql);
				isSucess=true;
			}
		} catch (Exception e) {}
		return isSucess;
	}

	/**
	 * Returns false when the database is null or the table is absent. The finally block calls
	 * endTransaction only when beginTransaction ran.
	 */
	public boolean insertList(List<BusinessItem> list) {
		boolean isSucess=false;
		boolean inTransaction=false;
		try {
			if (database != null && tableExists(tableName)) {
				database.beginTransaction();
				inTransaction=true;
				insertItems(list);	
				// Reached even when single rows failed, because insertItems catches per row.
				database.setTransactionSuccessful();
				isSucess=true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(inTransaction){
				database.endTransaction();
			}
		}		
		return isSucess;
	}
	
	/**
	 * Removes rows but keeps the table and its columns; returns true once the statement runs, even
	 * on an empty table.
	 */
	public boolean deletAll() {
		boolean isSucess=false;
		try {
			if (database != null) {
				String sql = String.format("delete from %s", tableName);
				database.execSQL(sql);
				isSucess=true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSucess;
	}
	
	/**
	 * Both steps run inside one outer transaction that is marked successful only when both return
	 * true, so the old rows remain unless the new list was written.
	 */
	public boolean deleteAllAndInsert(List<BusinessItem> list){
		boolean isSucess=false;
		try {
			if (database != null) {
				database.beginTransaction();
				boolean isDeleted=deletAll();
				boolean isInsert=insertList(list);
				if(isDeleted&&isInsert){
					database.setTransactionSuccessful();
					isSucess=true;					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			database.endTransaction();
		}
		return isSucess;
	}

	/**
	 * Appends to the caller's list without clearing it, so callers clear it first; a null
	 * parentCode is queried as the empty string, and the where text is joined as raw SQL right
	 * after the bound parent_code condition (callers here pass "").
	 */
	public void qureyShortcutList(List<BusinessItem> items, String parentCode, String where) {
		Cursor cursor = null;
		try {
			if (database != null) {
				if(parentCode == null){
					parentCode = "";
				}
				database.beginTransaction();
				String sql = String.format("select * from %s where parent_code=? "+where ,tableName);
				cursor = database.rawQuery(sql, new String[] { parentCode });
				while (cursor.moveToNext()) {
					items.add(parseItem(cursor));
				}
				database.setTransactionSuccessful();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			database.endTransaction();
			if(cursor!=null){
				cursor.close();
			}
		}
	}

}
