/*
 * Keeps per-owner menu permission rows in a local SQLite table and answers menu-tree queries over
 * them. The constructor makes sure the table exists. When it has to create the table, it starts
 * with an autoincrement key and then adds each column listed in columns. updateMenuPower replaces
 * one owner's rows inside a single transaction. The query methods append rows to a list the caller
 * supplies, and each of those rows carries a childCount: the number of rows, under the same owner,
 * whose parent code equals its code. Public methods report failure through a boolean result
 * instead of throwing.
 */
package com.mx.garrano.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.mx.garrano.model.MenuItemPowerModel;
import com.mx.garrano.utils.Utils;

import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

public class MenuItemPowerTable {

	private final String tableName = "tb_MenuPower";
	private SQLiteDatabase database;
	/**
	 * The table name doubles as the tag for the Log.i calls in the catch blocks.
	 */
	private String logTag = tableName;
	
	//保存要添加的列
	private  String[][] columns = {
			{ "busilevel", "INTEGER", "2" },
			{ "busicode", "VARCHAR", "100" },
			{ "busidesc", "VARCHAR", "200" }, 
			{ "area", "VARCHAR", "50" },
			{ "busisort", "INTEGER", "2" }, 
			{ "businame", "VARCHAR", "50" },
			{ "pbusicode", "VARCHAR", "100" }, 
			{ "shortcut", "INTEGER", "2" },
			{ "menu_owner", "VARCHAR", "50" }
			};

	public MenuItemPowerTable(SQLiteDatabase database){
		this.database = database;
		//创建表
		createTableIfMissing(tableName);
	}
	
	/**
	 * Returns true when the database is non-null and the table either already existed or was
	 * created here. It returns false on a null database or on any exception. Columns are added
	 * only on the creation path, so a table that already exists is left unaltered.
	 */
	private boolean createTableIfMissing(String tableName){
		boolean result = false;
		try {
			if(this.database !=null){
				boolean tableIsExist = Utils.tabbleIsExist(this.database, tableName);
				if(!tableIsExist){
					//=======================
					// 到这里是表不存在,先创建表
					//=======================
					String createTableSql = String.format("create table %s (_Id INTEGER primary key autoincrement)", tableName);
					// At creation the table holds only _Id; every other column comes from
					// addMissingColumns on the next step.
					this.database.execSQL(createTableSql);
					
					//=======================
					// 往表中添加要添加的列
					//=======================
					addMissingColumns();

				}
				result = true;
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	/**
	 * 往表中添加要添加的列
	 */
	private void addMissingColumns() {
		// Each entry is name, type and length. Only VARCHAR uses the length. For example,
		// {"busicode","VARCHAR","100"} becomes ALTER TABLE 'tb_MenuPower' ADD 'busicode' VARCHAR(
		// 100 ), while {"busilevel","INTEGER","2"} becomes ... ADD 'busilevel' INTEGER.
		for (int i = 0; i < columns.length; i++) {
			String col_name = columns[i][0];
			String col_type = columns[i][1];
			String col_length = columns[i][2];
			
			// Skipping columns that are already present lets this loop run again on the same table
			// without duplicate ALTER statements.
			boolean result = Utils.checkColumnExists(this.database, this.tableName, col_name);//调用判断是否存在的方法
			if (!result) {
				String alter_sql = "";
				if (col_type.equals("VARCHAR")) {
					alter_sql = String.format("ALTER TABLE '%s' ADD '%s' VARCHAR( %s )", this.tableName, col_name, col_length);
				} else if (col_type.equals("INTEGER")) {
					alter_sql = String.format("ALTER TABLE '%s' ADD '%s' INTEGER", this.tableName, col_name);
				}
				this.database.execSQL(alter_sql);
			}
		}
	}
	
	

	/**
	 * _Id is left out so SQLite assigns it. childCount is not a stored column, so it is not
	 * written.
	 */
	private ContentValues toContentValues(MenuItemPowerModel model){
		ContentValues contentValues = new ContentValues();
		contentValues.put("busilevel", model.getBusilevel());
		contentValues.put("busicode", model.getBusicode());
		contentValues.put("busidesc", model.getBusidesc());
		contentValues.put("area", model.getArea());
		contentValues.put("busisort", model.getBusisort());
		contentValues.put("businame", model.getBusiname());
		contentValues.put("pbusicode", model.getPbusicode());
		contentValues.put("shortcut", model.getShortcut());
		contentValues.put("menu_owner", model.getMenuItemOwner());
		return contentValues;
	}
	
	/**
	 * The cursor must already sit on a row and must include a childCount column. Only the three
	 * menu queries produce that column, through their count subquery.
	 */
	private void readModel(Cursor cursor,MenuItemPowerModel model){
		int busilevel = cursor.getInt(cursor.getColumnIndex("busilevel"));
		String busicode = cursor.getString(cursor.getColumnIndex("busicode"));
		String busidesc = cursor.getString(cursor.getColumnIndex("busidesc"));
		String area = cursor.getString(cursor.getColumnIndex("area"));
		int busisort = cursor.getInt(cursor.getColumnIndex("busisort"));
		String businame = cursor.getString(cursor.getColumnIndex("businame"));
		String pbusicode = cursor.getString(cursor.getColumnIndex("pbusicode"));
		int shortcut = cursor.getInt(cursor.getColumnIndex("shortcut"));
		String menu_owner = cursor.getString(cursor.getColumnIndex("menu_owner"));
		int childCount = cursor.getInt(cursor.getColumnIndex("childCount"));
		
		model.setBusilevel(busilevel);
		model.setBusicode(busicode);
		model.setBusidesc(busidesc);
		model.setArea(area);
		model.setBusisort(busisort);
		model.setBusiname(businame);
		model.setPbusicode(pbusicode);
		model.setShortcut(shortcut);
		model.setMenuItemOwner(menu_owner);
		model.setChildCount(childCount);
		
	}
	
	/**
	 * Any exception is printed and turned into false. The row id returned by insert is not read,
	 * so true means only that no exception escaped.
	 */
	private boolean insertOne(MenuItemPowerModel model){
		boolean result = false;
		try {
			ContentValues values =  toContentValues(model);
			this.database.insert(tableName, null, values);
			result = true;
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 更新，先删除该用户所有权限信息，再重新添加
	 */
	public boolean updateMenuPower(String owner , List<MenuItemPowerModel> menuItemPowersList){
		boolean result = false;
		// This flag records whether beginTransaction actually ran, so the finally block ends only
		// a transaction this method opened.
		boolean inTransaction = false;
		try {
			// A null list or a missing table returns false and leaves the table untouched.
			if(this.database !=null && menuItemPowersList!=null){
				//表存在
				if(Utils.tabbleIsExist(this.database,tableName)){
					this.database.beginTransaction();//开启事务
					inTransaction = true;
					// The old rows are selected by the owner argument, but the new rows carry
					// whatever getMenuItemOwner returns on each model. The list items therefore
					// need the same owner for this to act as a replacement.
					delMenuItemData(owner);
					for(int i=0;i<menuItemPowersList.size();i++){
						MenuItemPowerModel model =menuItemPowersList.get(i);
						// insertOne catches its own failures and its result is ignored here, so a
						// failed insert neither stops the loop nor rolls back the transaction.
						insertOne(model);
					}
					result = true;
					// If an exception skips this call, endTransaction rolls back the delete and
					// every insert together.
					this.database.setTransactionSuccessful();//设置事务为成功的标识
				}
			}
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}finally{
			// 只结束本方法开启的事务
			if(inTransaction){
				this.database.endTransaction();
			}
		}
		return result;
	}
	
	/**
	 * 删除某用户的权限信息
	 */
	public boolean delMenuItemData(String menuOwner){
		boolean result = false;
		try {
			// A null owner returns false without deleting anything. Exceptions are only logged, so
			// a caller inside a transaction keeps going.
			if(menuOwner!=null&&this.database!=null){
				//表存在
				if(Utils.tabbleIsExist(this.database,tableName)){
					String sql = "delete from " + this.tableName+" where menu_owner=?" ;
					this.database.execSQL(sql, new Object[]{menuOwner});
					result = true;
				}
			}
		} catch (Exception e) {
			Log.i(logTag, e.getMessage());
		}
		return result;
	}
	
	
	/**
	 * 根据busiLevel查询权限信息
	 */
	public boolean queryMenuItemByLevel(int busiLevel,String menuOwner,List<MenuItemPowerModel> menuItemPowerModels){
		// The level is formatted into the SQL; the owner is bound. Results are ordered by
		// busisort.
		boolean result = false;
		Cursor cursor =null;
		try {
			// Once the table exists, result becomes true, even if no row matches.
			if(this.database != null&& Utils.tabbleIsExist(this.database,tableName)){
				//表存在
				result = true;
				
				// busiLevel is formatted straight into the SQL as a %d integer, while menuOwner is
				// bound. The subquery counts rows whose pbusicode equals this row's busicode
				// and whose menu_owner equals this row's menu_owner.
				String sql = String.format("select *,(select count(*) from %s as a where a.pbusicode =b.busicode and a.menu_owner =b.menu_owner) as childCount from %s as b where menu_owner=? and busilevel=%d order by busisort asc",tableName,tableName,busiLevel);
				// String.valueOf turns a null owner into the text "null", so a null owner matches
				// only rows whose owner is that literal text.
				cursor = this.database.rawQuery(sql, new String[]{String.valueOf(menuOwner)});
				while(cursor.moveToNext()){
					MenuItemPowerModel model = new MenuItemPowerModel();
					readModel(cursor, model);
					// Rows are appended without clearing the list, so earlier entries in it stay
					// in front.
					menuItemPowerModels.add(model);
				}
			}
			
		} catch (Exception e) {
			result = false;
			Log.i(logTag, e.getMessage());
		}finally{
			// The cursor is closed on both the success path and the failure path.
			if(cursor !=null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return result;
	}
	
	
	/**
	 * 按父code查询权限信息
	 */
	public boolean querySubMenuItemByPbusicode(String pBusicode,String menuOwner,List<MenuItemPowerModel> menuItemPowerModels){
		boolean result = false;
		Cursor cursor =null;
		try {
			if(this.database != null&& Utils.tabbleIsExist(this.database,tableName)){
				//表存在
				result = true;
				
				// Each returned row gets a child count. For example, a row with busicode "A" has
				// childCount 2 when two rows of the same owner have pbusicode "A".
				String sql = String.format("select *,(select count(*) from %s as a where a.pbusicode =b.busicode and a.menu_owner =b.menu_owner) as childCount from %s as b where menu_owner=? and pbusicode=? order by busisort asc",tableName,tableName);
				// The bind values follow the placeholder order: owner first, then parent code.
				cursor = this.database.rawQuery(sql, new String[]{String.valueOf(menuOwner), String.valueOf(pBusicode)});
				while(cursor.moveToNext()){
					MenuItemPowerModel model = new MenuItemPowerModel();
					readModel(cursor, model);
					menuItemPowerModels.add(model);
				}
			}
			
		} catch (Exception e) {
			result = false;
			Log.i(logTag, e.getMessage());
		}finally{
			if(cursor !=null && !cursor.isClosed()){
				cursor.close();
			}
		}	
		
		return result;
	}
	
	
	/**
	 * 查询快捷方式得面板
	 */
	public boolean queryShotcutMenu(String menuOwner,List<MenuItemPowerModel> menuItemPowerModels){
		boolean result = false;
		Cursor cursor =null;
		try {
			if(this.database != null&& Utils.tabbleIsExist(this.database,tableName)){
				//表存在
				if(!StringUtils.isNullOrEmpty(menuOwner)){
					result = true;
					
					// Only rows whose shortcut column equals 1 are returned.
					String sql = String.format("select *,(select count(*) from %s as a where a.pbusicode =b.busicode and a.menu_owner =b.menu_owner) as childCount from %s as b where menu_owner=? and shortcut=1 order by busisort asc",tableName,tableName);
					cursor = this.database.rawQuery(sql, new String[]{menuOwner});
					while(cursor.moveToNext()){
						MenuItemPowerModel model = new MenuItemPowerModel();
						readModel(cursor, model);
						menuItemPowerModels.add(model);
					}
				}
			}
			
		} catch (Exception e) {
			result = false;
			Log.i(logTag, e.getMessage());
		}finally{
			if(cursor !=null && !cursor.isClosed()){
				cursor.close();
			}
		}	
		return result;
	}
	
	/**
	 * 查询是否有该功能权限
	 */
	public boolean queryBusiPower(String menuOwner,String busicode){
		boolean result = false;
		Cursor cursor =null;
		try {
			if(this.database != null&& Utils.tabbleIsExist(this.database,tableName)){
				//表存在
				if(!StringUtils.isNullOrEmpty(menuOwner)){
					// This provisional true is always overwritten by the row check below.
					result = true;
					
					String sql = String.format("select * from %s where menu_owner=? and busicode=? ",tableName);
					// String.valueOf turns a null code into the text "null", so the query still
					// runs.
					cursor = this.database.rawQuery(sql, new String[]{menuOwner, String.valueOf(busicode)});
					if(cursor.moveToNext()){
						result = true;
					}else{
						result = false;
					}
				}
			}
			
		} catch (Exception e) {
			result = false;
			Log.i(logTag, e.getMessage());
		}finally{
			if(cursor !=null && !cursor.isClosed()){
				cursor.close();
			}
		}	
		return result;
	}

}
