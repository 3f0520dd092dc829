/*
 * Keeps a local SQLite copy of a menu tree of business items and their categories in two tables,
 * businessDb and businessTypeDb. The constructor creates both tables if absent and adds any column
 * listed in param or param1 that a table lacks, so those arrays act as the schema. Writers flatten
 * the item tree into rows linked by parent_code and can replace all data inside one transaction.
 * Readers rebuild BusinessItem and BusinessType objects from cursors by column name. Most methods
 * return false or null, or leave the passed list unchanged, when the database is null or a table
 * is missing.
 */
package com.mx.garrano.menupower;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.mx.garrano.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Each row of param and param1 is {name, type, length}; the insert statements take column names
 * from param by position, so reordering its rows changes which value lands in which column.
 */
public class BusinessDb {
	// 业务列表
	public String[][] param = { { "module_index", "varchar", "40" }, { "icon", "varchar", "100" }, { "typeName", "varchar", "40" }, { "typeCode", "varchar", "40" },
			{ "typeIndex", "varchar", "40" }, { "module_name", "varchar", "40" }, { "module_code", "varchar", "40" }, { "sort", "varchar", "40" }, { "data", "varchar", "40" }, { "ismine", "INTEGER", "2" },
			{ "nosub", "INTEGER", "2" }, { "parent_code", "varchar", "40" }, { "module_check", "varchar", "40" }

	};

	private final String businessTableName = "businessDb";

	// 分类列表
	public String[][] param1 = { { "typeName", "varchar", "40" }, { "typeCode", "varchar", "40" }, { "typeIndex", "varchar", "40" } };

	private final String businessTypeTableName = "businessTypeDb";

	private SQLiteDatabase database;

	/**
	 * The schema check runs at once, so a non-null database has both tables with every listed
	 * column before any query; failures there are swallowed and show only as false from
	 * createBusinessTable.
	 */
	public BusinessDb(SQLiteDatabase db) {
		this.database = db;
		createBusinessTable();
	}

	/**
	 * 创建业务列表表并判断是否又要新的字段需要添加
	 * 
	 * @return
	 */
	public boolean createBusinessTable() {
		boolean result = false;
		// With a null database nothing is touched and the result is false.
		if (database != null) {
			try {
				// The business table is handled first; an exception there skips the category table
				// as well.
				createTable(businessTableName, 1);
				createTable(businessTypeTableName, 2);
				result = true;

			} catch (Exception e) {
				result = false;
			}
		}
		return result;
	}

	/***
	 * 
	 * @param databaseName
	 * @param Param
	 *            1、业务列表 2、类别列表
	 */
	public void createTable(String databaseName, int Param) {
		if (!tableExists(databaseName)) {
			// A new table starts with only the autoincrement id; its data columns come from
			// addColumn, the same path that extends an older table.
			String sql = String.format("create table %s (id INTEGER primary key autoincrement)", databaseName);
			database.execSQL(sql);
		}
		addColumn(databaseName, Param);
	}

	/***
	 * 
	 * @param tableName
	 * 
	 * @param Param
	 *            1、业务列表 2、类别列表
	 */
	public void addColumn(String tableName, int Param) {
		String[][] mParam = null;
		// Any value other than 1 selects the category columns.
		if (Param == 1) {
			mParam = param;
		} else {
			mParam = param1;
		}

		for (int j = 0; j < mParam.length; j++) {
			String colName = mParam[j][0];
			String colType = mParam[j][1];
			String colLen = mParam[j][2];
			// Columns already present are left as they are; only missing ones are added, one ALTER
			// per column.
			if (!hasColumn(database, tableName, colName)) {
				String sql = "";
				// Only the exact strings varchar and INTEGER produce a statement; varchar columns
				// carry the third entry as length, giving VARCHAR( 40 ).
				if ("varchar".equals(colType)) {
					sql = String.format("ALTER TABLE '%s' ADD '%s' VARCHAR( %s )", tableName, colName, colLen);
				} else if ("INTEGER".equals(colType)) {
					sql = String.format("ALTER TABLE '%s' ADD '%s' INTEGER", tableName, colName);

				}
				database.execSQL(sql);

			}
		}

	}

	/**
	 * 判断表中是否存在某列
	 * 
	 * @param db
	 * @param tableName
	 * @param colName
	 * @return
	 */
	private boolean hasColumn(SQLiteDatabase db, String tableName, String colName) {
		boolean result = true;
		Cursor cursor = null;
		try {

			// A column counts as present when its name appears anywhere in the table's stored
			// CREATE text; ALTER TABLE ADD rewrites that text, so columns added on an earlier
			// start are found here.
			cursor = db.rawQuery("select * from sqlite_master where name = ? and sql like ?", new String[] { tableName, "%" + colName + "%" });
			if (null != cursor && cursor.moveToFirst()) {
				result = true;
			} else
				result = false;
		} catch (Exception e) {
			// An error counts as absent, so addColumn will attempt the ALTER.
			result = false;
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return result;
	}

	/**
	 * 检查表是否存在
	 * 
	 * @param Name
	 * @return
	 */
	private boolean tableExists(String Name) {
		boolean result = false;
		if (Name == null) {
			return false;
		}
		Cursor c = null;
		try {
			// Counts table entries with exactly this name after trimming; any count above zero
			// means the table exists.
			String sql = "select count(*) as c from Sqlite_master  where type ='table' and name ='" + Name.trim() + "' ";
			c = database.rawQuery(sql, null);
			if (c.moveToNext()) {
				int count = c.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
		} catch (Exception e) {
			e.getMessage();
		} finally {
			if (c != null)
				c.close();
		}
		return result;

	}

	/***
	 * 从游标读取分类信息
	 * 
	 * @param cursor
	 * @return
	 */
	private BusinessType readType(Cursor cursor) {
		BusinessType item = new BusinessType();
		try {

			// Every column is read before any field is set, so a failure on any read leaves all
			// fields at the new object's defaults, and that object is still returned.
			String typeName = cursor.getString(cursor.getColumnIndex("typeName"));
			String typeCode = cursor.getString(cursor.getColumnIndex("typeCode"));
			String typeIndex = cursor.getString(cursor.getColumnIndex("typeIndex"));

			item.typeName = typeName;
			item.typeCode = typeCode;
			item.typeIndex = typeIndex;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return item;
	}

	private BusinessItem readItem(Cursor cursor) {
		BusinessItem businessItem = new BusinessItem();
		try {

			// As in readType, all reads come before assignment, so an error returns an item with
			// no fields copied.
			String module_index = cursor.getString(cursor.getColumnIndex("module_index"));
			String icon = cursor.getString(cursor.getColumnIndex("icon"));
			String typeName = cursor.getString(cursor.getColumnIndex("typeName"));
			String typeCode = cursor.getString(cursor.getColumnIndex("typeCode"));
			String typeIndex = cursor.getString(cursor.getColumnIndex("typeIndex"));
			String module_name = cursor.getString(cursor.getColumnIndex("module_name"));
			String module_code = cursor.getString(cursor.getColumnIndex("module_code"));
			String data = cursor.getString(cursor.getColumnIndex("data"));
			String sort = cursor.getString(cursor.getColumnIndex("sort"));
			int ismine = cursor.getInt(cursor.getColumnIndex("ismine"));
			int nosub = cursor.getInt(cursor.getColumnIndex("nosub"));
			String check = cursor.getString(cursor.getColumnIndex("module_check"));

			businessItem.index = module_index;
			businessItem.icon = icon;
			businessItem.typeName = typeName;
			businessItem.typeCode = typeCode;
			businessItem.typeIndex = typeIndex;
			businessItem.name = module_name;
			businessItem.code = module_code;
			businessItem.data = data;
			businessItem.ismine = ismine;
			businessItem.sort = sort;
			businessItem.nosub = nosub;
			businessItem.check = check;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return businessItem;
	}

	/***
	 * 插入行业菜单行列
	 * 
	 * @param items
	 * @return
	 */
	public boolean insertList(List<BusinessItem> items) {
		boolean result = false;
		try {
			// Without the table nothing is written and false is returned; per-row SQL errors
			// inside insertChildItems are only printed, so true means the tree was walked, not
			// that every row was stored.
			if (database == null || !tableExists(businessTableName)) {
				return false;
			}

			// Top-level items get an empty parent_code, which is what queryBusinessListByTypeIndex
			// and queryFirstStageBusinessList select on.
			insertChildItems(items, "");
			result = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/***
	 * 递归插入行业菜单信息及其子菜单
	 * 
	 * @param items
	 * @param code
	 *            父菜单编号
	 */
	private void insertChildItems(List<BusinessItem> items, String code) {
		for (int i = 0; i < items.size(); i++) {
			try {
				BusinessItem item = items.get(i);
				boolean hasChild = false;
				// Children are written before their parent: for item a with children b and c, rows
				// b and c get parent_code a, then row a gets the parent's code and nosub 1.
				if (item.childBusiList != null && item.childBusiList.size() > 0) {
					insertChildItems(item.childBusiList, item.code);
					hasChild = true;
				}

				// ismine and nosub are formatted in as integers; the other eleven values are bound
				// as parameters in param order, with parent_code taking the code passed in.
				String sql = String.format("insert into %s (%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s) VALUES(?,?,?,?,?,?,?,?,?,%d,%d,?,?)", businessTableName,

						param[0][0], param[1][0], param[2][0], param[3][0],

						param[4][0], param[5][0], param[6][0], param[7][0],

						param[8][0], param[9][0], param[10][0], param[11][0],
						param[12][0],

						item.ismine, hasChild ? 1 : 0);

				// String.valueOf stores a null field as the text null, not as SQL NULL.
				database.execSQL(sql, new Object[] { String.valueOf(item.index), String.valueOf(item.icon), String.valueOf(item.typeName), String.valueOf(item.typeCode),

						String.valueOf(item.typeIndex), String.valueOf(item.name), String.valueOf(item.code), String.valueOf(item.sort),

						String.valueOf(item.data), String.valueOf(code), String.valueOf(item.check) });
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/***
	 * 批量插入我的应用菜单信息
	 * 
	 * @param items
	 * @param typeItem
	 */
	private void insertItems(List<BusinessItem> items, BusinessType typeItem) {
		if (typeItem == null)
			typeItem = new BusinessType();
		// Defaults replace only empty strings; a null field stays null and is written as the text
		// null.
		if ("".equals(typeItem.typeCode)) {
			typeItem.typeCode = "mylist";
		}

		if ("".equals(typeItem.typeIndex)) {
			typeItem.typeIndex = "0";
		}

		if ("".equals(typeItem.typeName)) {
			typeItem.typeName = "我的应用";
		}

		for (int i = 0; i < items.size(); i++) {
			try {
				BusinessItem item = items.get(i);
				// Positions are renumbered from 1 in list order, overwriting the caller's item, so
				// the third item gets index 3.
				item.index = "" + (i + 1);

				// Every row written here gets ismine 1, while nosub comes from the item.
				String sql = String.format("insert into %s (%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s) VALUES(?,?,?,?,?,?,?,?,?,%d,%d,?,?)", businessTableName,

						param[0][0], param[1][0], param[2][0], param[3][0],

						param[4][0], param[5][0], param[6][0], param[7][0],

						param[8][0], param[9][0], param[10][0], param[11][0],
						param[12][0],

						1, item.nosub);

				// Category fields come from typeItem rather than the item, and parent_code is
				// empty.
				database.execSQL(sql, new Object[] { String.valueOf(item.index), String.valueOf(item.icon), String.valueOf(typeItem.typeName), String.valueOf(typeItem.typeCode),

						String.valueOf(typeItem.typeIndex), String.valueOf(item.name), String.valueOf(item.code), String.valueOf(item.sort),

						String.valueOf(item.data), "", String.valueOf(item.check) });
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/***
	 * 删除行业所有业务菜单
	 * 
	 * @return ：true 删除成功
	 */
	public boolean deletBusinessAll() {
		boolean result = false;
		try {
			if (database == null) {
				return false;
			}
			// Removes rows only; the table and its columns remain.
			String sql = String.format("delete from %s", businessTableName);
			database.execSQL(sql);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/***
	 * 删除分类table信息
	 * 
	 * @return ：true 删除成功
	 */
	public boolean deletTypeAll() {
		boolean result = false;
		try {
			if (database == null) {
				return false;
			}
			String sql = String.format("delete from %s", businessTypeTableName);
			database.execSQL(sql);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/***
	 * 
	 * 查询所有业务列表
	 * 
	 * @return
	 */
	public boolean queryAllBusiPower(List<BusinessItem> items) {
		boolean result = false;
		Cursor cursor = null;
		if (database == null)
			return false;
		try {
			// Rows are appended to the caller's list, and entries already in it are kept.
			database.beginTransaction();
			String sql = String.format("select * from %s ", businessTableName);
			cursor = database.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				BusinessItem item = new BusinessItem();
				item = readItem(cursor);
				items.add(item);
			}
			database.setTransactionSuccessful();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = true;
		} finally {
			database.endTransaction();
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	/***
	 * 判断某一菜单是否设置了非人脸的验证方式
	 * 
	 * @return
	 */
	public boolean checkHasPWSeting(String sort) {
		boolean result = false;
		try {

			List<BusinessItem> items = new ArrayList<BusinessItem>();
			// Loads every row and filters in memory.
			queryAllBusiPower(items);
			for (int i = 0; i < items.size(); i++) {

				// A row whose check is null also counts as not face; a null sort throws here once
				// any row exists and ends as false through the catch.
				if (sort.equals(items.get(i).sort) && !"face".equals(items.get(i).check)) {
					result = true;
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;

	}

	/***
	 * 查询某一菜单权限
	 * 
	 * @return
	 */
	public boolean queryBusiPower(String sort) {
		boolean result = false;

		// A null or empty sort returns false before any query.
		if (database == null || !Utils.tabbleIsExist(database, businessTableName) || StringUtils.isNullOrEmpty(sort)) {
			return false;
		}

		Cursor cursor = null;
		try {

			String sql = String.format("select * from %s where sort=? ", businessTableName);
			cursor = database.rawQuery(sql, new String[] { sort });

			// True when at least one row has this sort.
			if (cursor.moveToNext()) {
				result = true;
			}

		} catch (Exception e) {

		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return result;
	}

	/***
	 * 查询某一菜单权限
	 * 
	 * @return
	 */
	public BusinessItem queryBusinessBySort(String sort) {
		BusinessItem result = null;

		if (database == null || !Utils.tabbleIsExist(database, businessTableName) || StringUtils.isNullOrEmpty(sort)) {
			return result;
		}

		Cursor cursor = null;
		try {

			String sql = String.format("select * from %s where sort=? ", businessTableName);
			cursor = database.rawQuery(sql, new String[] { sort });

			// Only the first matching row is read.
			if (cursor.moveToNext()) {
				result = readItem(cursor);
			}

		} catch (Exception e) {

		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return result;
	}

	/***
	 * 根据行业编号查询业务信息
	 * 
	 * @param typeIndex
	 * @return
	 */
	public List<BusinessItem> queryBusinessListByTypeIndex(String typeIndex) {
		List<BusinessItem> list = new ArrayList<BusinessItem>();
		Cursor cursor = null;
		if (database == null) {
			return list;
		}
		try {

			// A null typeIndex is treated as empty and matches rows stored with an empty
			// typeIndex.
			if (typeIndex == null) {
				typeIndex = "";
			}
			database.beginTransaction();
			// Only top-level rows, those with an empty parent_code, are returned.
			String sql = String.format("select * from %s where typeIndex=? and parent_code='' ", businessTableName);
			cursor = database.rawQuery(sql, new String[] { typeIndex });
			while (cursor.moveToNext()) {
				BusinessItem item = new BusinessItem();
				item = readItem(cursor);
				list.add(item);
			}

			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
			if (cursor != null)
				cursor.close();
		}

		return list;
	}

	/***
	 * 根据父菜单编号查询业务信息
	 * 
	 * @param list
	 * @param parent_code
	 * @param software
	 *            附加在查询语句后的条件
	 */
	public void qureyBusinessList(List<BusinessItem> list, String parent_code, String software) {

		Cursor cursor = null;
		if (database == null) {
			return;
		}
		try {

			if (parent_code == null) {
				parent_code = "";
			}
			database.beginTransaction();
			// software is appended verbatim after the bound condition, so it must be valid SQL
			// that continues the statement, such as an extra AND condition or an ORDER BY.
			String sql = String.format("select * from %s where parent_code=? " + software, businessTableName);
			cursor = database.rawQuery(sql, new String[] { parent_code });
			while (cursor.moveToNext()) {
				BusinessItem item = new BusinessItem();
				item = readItem(cursor);
				list.add(item);
			}

			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
			if (cursor != null)
				cursor.close();
		}

	}

	/**
	 * 查询所有一级业务信息，按行业编号排序
	 * 
	 * @param list
	 */
	public void queryFirstStageBusinessList(List<BusinessItem> list) {

		Cursor cursor = null;
		if (database == null) {
			return;
		}
		try {

			database.beginTransaction();
			// typeIndex is a VARCHAR column, so ordering compares text and 10 sorts before 9.
			String sql = String.format("select * from %s where parent_code='' order by typeIndex", businessTableName);
			cursor = database.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				BusinessItem item = new BusinessItem();
				item = readItem(cursor);
				list.add(item);
			}

			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
			if (cursor != null)
				cursor.close();
		}

	}

	/**
	 * 查询我的应用列表
	 * 
	 * @param list
	 * @param software
	 *            附加在查询语句后的条件
	 */
	public void queryMyBusinessList(List<BusinessItem> list, String software) {

		Cursor cursor = null;
		if (database == null) {
			return;
		}
		try {

			database.beginTransaction();
			// Finds only rows whose typeCode is mylist, the code insertItems uses when the given
			// category code is empty.
			String sql = String.format("select * from %s where typeCode='%s' " + software, businessTableName, "mylist");
			cursor = database.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				BusinessItem item = new BusinessItem();
				item = readItem(cursor);
				list.add(item);
			}

			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
			if (cursor != null)
				cursor.close();
		}

	}

	/***
	 * 查询type列表
	 * 
	 * @return
	 */
	public void queryTypeList(List<BusinessType> list) {

		Cursor cursor = null;
		try {

			if (database == null || !tableExists(businessTypeTableName)) {
				return;
			}
			// group by typeCode yields one row per code, with the other columns taken from one row
			// of that group.
			String sql = String.format("select * from %s group by typeCode order by typeIndex", businessTypeTableName);
			cursor = database.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				BusinessType item = new BusinessType();
				item = readType(cursor);
				list.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (cursor != null)
				cursor.close();
		}

	}

	/**
	 * 从 businessDb里面唯一标识类型列表
	 * 
	 * @return
	 */
	public void queryTypeListFromBusiness(List<BusinessType> list) {

		Cursor cursor = null;
		try {

			if (database == null || !tableExists(businessTableName)) {
				return;
			}
			// Categories are derived from the item rows, not from the category table.
			String sql = String.format("select * from %s group by typeCode order by typeIndex", businessTableName);
			cursor = database.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				BusinessType item = new BusinessType();
				// Unlike readType, a read error returns false here, so that row is skipped instead
				// of being added empty.
				if (fillTypeFromCursor(item, cursor))
					list.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (cursor != null)
				cursor.close();
		}

	}

	private boolean fillTypeFromCursor(BusinessType businessItem, Cursor cursor) {
		boolean result = false;
		try {

			String typeName = cursor.getString(cursor.getColumnIndex("typeName"));
			String typeCode = cursor.getString(cursor.getColumnIndex("typeCode"));
			String typeIndex = cursor.getString(cursor.getColumnIndex("typeIndex"));

			businessItem.typeName = typeName;
			businessItem.typeCode = typeCode;
			businessItem.typeIndex = typeIndex;

			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/***
	 * 根据分类编号查询分类
	 * 
	 * @return
	 */
	public BusinessType queryTypeByCode(String typecode) {

		Cursor cursor = null;
		BusinessType businessItem = null;
		try {

			if (database == null || !tableExists(businessTypeTableName)) {
				return businessItem;
			}
			// Only the first row with this code is returned; null if none.
			String sql = String.format("select *from %s where typeCode=?", businessTypeTableName);
			cursor = database.rawQuery(sql, new String[] { String.valueOf(typecode) });
			if (cursor.moveToNext()) {
				businessItem = readType(cursor);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return businessItem;
	}

	/**
	 * 将分类列表写入本地
	 * 
	 * @param typeItems
	 * @return
	 */
	public boolean insertTypeList(List<BusinessType> typeItems) {
		boolean result = false;
		try {
			if (database == null || !tableExists(businessTypeTableName))
				return false;
			// Per-item SQL errors are printed and the loop continues, so the result is still true.
			for (int i = 0; i < typeItems.size(); i++) {
				try {
					BusinessType item = typeItems.get(i);
					String sql = String.format("insert into %s (%s,%s,%s) VALUES(?,?,?)", "businessTypeDb",

							param1[0][0], param1[1][0], param1[2][0]);
					database.execSQL(sql, new Object[] { String.valueOf(item.typeName), String.valueOf(item.typeCode), String.valueOf(item.typeIndex) });

				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			result = true;

		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 更新我的应用列表
	 * 
	 * @param items
	 * @param typeItem
	 */
	public void updateMyBusinessList(List<BusinessItem> items, BusinessType typeItem) {

		if (database == null || !tableExists(businessTableName)) {
			return;
		}
		try {
			// Delete and reinsert share one transaction; if insertItems throws anything other than
			// SQLException, endTransaction without success rolls the delete back too.
			database.beginTransaction();
			String sql = String.format("delete from %s where typeCode='%s'", businessTableName, "mylist");
			database.execSQL(sql);

			insertItems(items, typeItem);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
	}

	/***
	 * 更新我的应用标记
	 * 
	 * @param businessItems
	 */
	public void updateIsMine(List<BusinessItem> businessItems) {
		// Null or empty input returns without querying.
		if (database == null || !tableExists(businessTableName) || businessItems == null || businessItems.size() == 0)
			return;

		for (int i = 0; i < businessItems.size(); i++) {
			try {
				BusinessItem businessItem = businessItems.get(i);

				// Updates every row with this module_code, both the tree row and any mylist copy.
				String sql = String.format("update %s set ismine=%d where module_code=?", businessTableName, businessItem.ismine);
				database.execSQL(sql, new Object[] { String.valueOf(businessItem.code) });

			} catch (Exception e) {
			}
		}

	}

	/***
	 * 删除table
	 * 
	 * @return
	 */
	public boolean dropTypeTable() {
		boolean result = false;
		try {
			if (database == null || !tableExists(businessTypeTableName)) {
				return false;
			}

			// Drops the table with its columns; the next new BusinessDb recreates it.
			String sql = "DROP TABLE " + businessTypeTableName;
			database.execSQL(sql);
			result = true;
		} catch (Exception e) {
		}
		return result;
	}

	/****
	 * 删除table
	 * 
	 * @return
	 */
	public boolean dropBusinessTable() {
		boolean result = false;
		try {
			if (database == null || !tableExists(businessTableName)) {
				return false;
			}

			String sql = "DROP TABLE " + businessTableName;
			database.execSQL(sql);
			result = true;
		} catch (Exception e) {
		}
		return result;
	}

	/***
	 * 删除table
	 * 
	 * @return
	 */
	public boolean dropTable() {
		if (database == null)
			return false;
		try {

			// The drop methods catch their own errors and their results are ignored, so this
			// returns true even if a drop did nothing.
			database.beginTransaction();
			dropBusinessTable();
			dropTypeTable();
			database.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			database.endTransaction();
		}
	}

	/***
	 * 删除所有表的信息然后插入新的业务表信息
	 * 
	 * @param businessItems
	 * @param typeItems
	 * @return
	 */
	public boolean deleteAllAndInsert(List<BusinessItem> businessItems, List<BusinessType> typeItems) {
		boolean result = false;
		if (database == null)
			return false;
		try {
			// The four calls below run inside this transaction and begin none of their own.
			database.beginTransaction();

			boolean deletBusinessresult = deletBusinessAll();
			boolean deletType = deletTypeAll();

			boolean res_insertList = insertList(businessItems);

			boolean res_typeList = insertTypeList(typeItems);

			// Only when all four report true is the work committed; otherwise endTransaction rolls
			// back the deletes, so a missing category table leaves both tables with their old
			// rows.
			if (deletBusinessresult && deletType && res_insertList && res_typeList) {
				database.setTransactionSuccessful();
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
		return result;
	}
}
