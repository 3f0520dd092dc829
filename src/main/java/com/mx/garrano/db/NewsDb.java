/*
 * Keeps news in a local SQLite database across three tables: a homepage table of StudyNews rows,
 * and two tables of NewsData rows split by whether the item is recommended. The constructor
 * creates any missing table and adds columns that older layouts lack. Later methods therefore only
 * check, through tableExists, that their table is present before reading or writing. NewsData text
 * fields pass through Utils.encrypt on the way in and Utils.decrypt on the way out, while homepage
 * rows are stored as given. Public methods report success as a boolean, catching exceptions in
 * their bodies and returning false.
 */
package com.mx.garrano.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mx.garrano.Interceptor.IHomepageEvent;
import com.mx.garrano.model.NewsData;
import com.mx.garrano.model.StudyNews;
import com.mx.garrano.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 保存新闻列表实体，包含 推荐的 和 不推荐的
 */
public class NewsDb {
	/**
	 * Handle supplied by the caller; when it is null, every public method returns false without
	 * touching SQLite.
	 */
	private SQLiteDatabase database;
	private final String homemainTable = "homemain";	// 用于存储首页新闻
	private final String recommendedTable = "news_recommended";
	private final String notRecommendedTable = "news_notrecommended";
	/**
	 * Also serves as the marker column: ensureRecommendedTable and ensureNotRecommendedTable treat
	 * its absence as an older table layout that needs upgrading.
	 */
	private final String categoryColumn = "category"; // 分类编号,字段加密保存
	/**
	 * Marker column for the homepage table's older layout, and the column queryHomemain reads the
	 * image URL from.
	 */
	private final String imgUrlColumn = "imgUrl"; //新闻图片地址

	public NewsDb(SQLiteDatabase db) {
		super();
		this.database = db;

		// The boolean result is not kept, so a failed setup only shows up later, as false from
		// methods whose tableExists check fails.
		creatNewsTable();
	}

	/**
	 * 创建表
	 */
	public boolean creatNewsTable() {
		if (database == null)
			return false;

		try {
			// If one ensure step throws, the steps after it are skipped for this call and
			// creatNewsTable returns false.
			ensureRecommendedTable();
			ensureNotRecommendedTable();
			ensureHomemainTable();
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * 删除首页新闻
	 */
	public boolean deleteHomemain(String id) {
		String tableName = homemainTable;

		try {
			// A null id throws inside the try and is reported as false, the same as an empty one.
			if (id.length() == 0 || database == null || !tableExists(tableName))
				return false;

			String sql = String.format("delete from %s where id=?",
					tableName);

			database.execSQL(sql, new Object[] { id });
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * 删除推荐或不推荐表数据
	 */
	public boolean deleteNews(int recommended) {
		// 0 selects the not-recommended table; any other value, such as 1 or -1, selects the
		// recommended one.
		String tableName = recommended == 0 ? notRecommendedTable
				: recommendedTable;

		try {
			if (database == null || !tableExists(tableName))
				return false;

			// Removes every row but keeps the table, so later inserts and queries still pass
			// tableExists.
			String sql = String.format("delete from %s", tableName);

			database.execSQL(sql);
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * 删除推荐和不推荐新闻表
	 */
	public boolean dropTable() {
		try {
			// If the recommended table is already gone, the not-recommended table is left
			// untouched. A false result can also come after the first drop succeeded, when the
			// second table is missing.
			if (database == null || !tableExists(recommendedTable))
				return false;

			String sql = String.format("DROP TABLE %s", recommendedTable);

			database.execSQL(sql);

			if (!tableExists(notRecommendedTable))
				return false;

			sql = String.format("DROP TABLE %s", notRecommendedTable);

			database.execSQL(sql);
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * 插入首页新闻
	 */
	public boolean insertHomemain(StudyNews news) {
		String tableName = homemainTable;
		try {
			if (database == null || !tableExists(tableName) || news ==null)
				return false;

			// 先删除同 id 的旧记录，再插入
			deleteHomemain(news.getId());

			// The delete just before this insert makes it a replace keyed on id; otherwise the
			// primary key on id would make the insert throw for an existing id, giving false.
			String sql = String
					.format("insert into %s (id,imgBitmap,imgContent,sendtime,imgUrl)VALUES (?,?,?,?,?)",
							tableName);
			
			// String.valueOf turns a null field into the four-letter text "null", which
			// queryHomemain later reads back as that text rather than as null.
			database.execSQL(sql, new Object[] { String.valueOf(news.getId()), String.valueOf(news.getImageBmp()),
					String.valueOf(news.getContentUrl()), String.valueOf(news.getsendtime()), String.valueOf(news.getImgUrl()) });
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * 插入新闻
	 */
	public boolean insertNewsLis(List<NewsData> newsList, int recommended) {
		String tableName;

		if (database == null)
			return false;
		
		// Same routing as deleteNews: 0 means not recommended, anything else means recommended.
		if( recommended == 0 ){
			if( !tableExists(notRecommendedTable))
				return false;
			tableName =notRecommendedTable;
		}else {
			if( !tableExists(recommendedTable))
				return false;
			tableName =  recommendedTable;	
		}

		try {
			// All rows are written together or not at all: an exception skips
			// setTransactionSuccessful, so endTransaction in finally rolls back.
			database.beginTransaction();
			// An empty list commits nothing and returns true; a null list throws inside the try
			// and returns false.
			for( int i=0;i<newsList.size();i++ ){
				NewsData n = newsList.get(i);
				// Every text field is encrypted before being formatted into a quoted literal,
				// while recommended goes in unencrypted as a number, which is why readNewsData
				// does not decrypt it.
				String sql = String
						.format("insert into %s (id,title,picturePath,contents,summary,recommended,newsUrl,sendUsercode,sendusername,"
								+"sendheadphoto,sendtype,sendOrgid,sendorgname,areaid,areaname,sendtime,differencetime,category,categoryname)VALUES ('%s','%s','%s','%s','%s',%d,'%s','%s','%s','%s',"
								+"'%s','%s','%s','%s','%s','%s','%s','%s','%s')",
								tableName, Utils.encrypt(n.getId()), Utils.encrypt(n.getTitle()), Utils.encrypt(n.getPicturePath()), Utils.encrypt(n.getContents()), 
								Utils.encrypt(n.getSummary()), n.getRecommended(), Utils.encrypt(n.getNewsUrl()),
								Utils.encrypt(n.getSendUsercode()), Utils.encrypt(n.getSendusername()), Utils.encrypt(n.getSendheadphoto()),
								Utils.encrypt(n.getSendtype()), Utils.encrypt(n.getSendOrgid()), Utils.encrypt(n.getSendorgname()),
								Utils.encrypt(n.getAreaid()), Utils.encrypt(n.getAreaname()), Utils.encrypt(n.getSendtime()),
								Utils.encrypt(n.getDifferencetime()),Utils.encrypt(n.getCategory()),Utils.encrypt(n.getCategoryname()));
				database.execSQL(sql);
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			return false;
		}
		
		finally {
			database.endTransaction();
		}

		return true;
	}

	/**
	 * 查询首页新闻
	 * 
	 * @param newsList
	 */
	public boolean queryHomemain(List<StudyNews> newsList) {
		String tableName = homemainTable;
		Cursor cursor;
		try {
			if (database == null || !tableExists(tableName))
				return false;

			// sendtime is text, so the order is by characters: "9" sorts above "10".
			String sql = "select *from " + tableName+" order by sendtime desc";
			cursor = database.rawQuery(sql, null);

			// Cursor 指针指向一开始的位置
			while (cursor.moveToNext()) {

				// Values are used as stored, with no decrypt, matching insertHomemain, which
				// writes them without encrypting.
				String id = cursor.getString(cursor.getColumnIndex("id"));
				String imgBitmap = cursor.getString(cursor
						.getColumnIndex("imgBitmap"));
				String imgContent = cursor.getString(cursor
						.getColumnIndex("imgContent"));
				String sendtime = cursor.getString(cursor
						.getColumnIndex("sendtime"));
				String imgUrl = cursor.getString(cursor
						.getColumnIndex(imgUrlColumn));

				StudyNews n = new StudyNews();
				n.setId(id);
				n.setImageBmp(imgBitmap);
				n.setContentUrl(imgContent);
				n.setSendtime(sendtime);
				n.setImgUrl(imgUrl);
				// Rows are appended to the caller's list without clearing it first.
				newsList.add(n);
			}

			cursor.close();

		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * 查询推荐或不推荐新闻
	 * 
	 * @param newsList
	 * @param recommended
	 *            0:不推荐,其他:推荐
	 */
	public boolean queryNewsByRecommend(int recommended, List<NewsData> newsList) {
		Cursor cursor = null;
		try {
			if (database == null)
				return false;

			String sql;
			if (recommended == 0) {
				if (!tableExists(notRecommendedTable))
					return false;

				sql = "select *from " + notRecommendedTable;
			} else {
				if (!tableExists(recommendedTable))
					return false;

				sql = "select *from " + recommendedTable;
			}
			cursor = database.rawQuery(sql, null);

			// Cursor 指针指向一开始的位置
			List<NewsData> rows = new ArrayList<NewsData>();
			// readNewsData decrypts each row into a fresh NewsData.
			while (cursor.moveToNext()) {
				NewsData news = new NewsData();
				readNewsData(news, cursor);
				rows.add(news);
			}
			// Only the recommended list is sorted and trimmed. Not-recommended rows keep the order
			// the query returns them in.
			if (recommended != 0) {
				Collections.sort(rows, new Comparator<NewsData>() {
					@Override
					public int compare(NewsData a, NewsData b) {
						// b is compared before a, so the newest comes first: sendtimes "3", "7",
						// "5" become "7", "5", "3".
						return compareSendtime(b.getSendtime(), a.getSendtime());
					}
				});
				// With 8 recommended rows, only the 5 with the largest sendtime are kept.
				if (rows.size() > 5)
					rows = rows.subList(0, 5);
			}
			// Rows reach the caller only after all of them were read, so an exception earlier
			// leaves newsList unchanged.
			newsList.addAll(rows);

		} catch (Exception e) {
			return false;
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return true;
	}
	
	/**
	 * 返回最近时间接收的新闻数据
	 * @param newsData
	 */
	public boolean querylastNews(NewsData newsData) {
		
		// Fills newsData from whichever table holds the row with the greatest decrypted sendtime.
		Cursor cursornot = null, cursorrec = null;
		String cTime = "";
		try {
			if (database == null || !tableExists(notRecommendedTable))
				return false;
			
			String sql = "select *from " + notRecommendedTable;
			cursornot = database.rawQuery(sql, null);
			
			// moveToLatest leaves the cursor on its latest row and returns that row's time, or ""
			// when the table is empty.
			cTime = moveToLatest(cursornot);
			
			if (!tableExists(recommendedTable))
				return false;
			
			sql = "select *from " + recommendedTable;
			// 比较是否大于
			cursorrec = database.rawQuery(sql, null);
			
			String comparetime = moveToLatest(cursorrec);
			// The comparison is strict, so a tie between "20" and "20" picks the recommended row.
			// If both tables are empty, readNewsData reads a cursor with no current row, which
			// throws, and the method returns false.
			if( cTime.compareTo(comparetime)>0){// 大于
				// readNewsData expects a cursor already on a row. The not-recommended cursor is
				// only chosen when its sendtime is non-empty, which means a row was found.
				readNewsData(newsData, cursornot);
			}
			else
				readNewsData(newsData, cursorrec);
		}
		catch (Exception e) {
			return false;
		}
		finally {
			if (cursornot != null)
				cursornot.close();
			if (cursorrec != null)
				cursorrec.close();
		}
		
		return true;
	}

	private static int compareSendtime(String a, String b) {
		// null counts as "", so it sorts before any non-empty time. The comparison is by
		// characters: "10" is less than "9".
		return (a == null ? "" : a).compareTo(b == null ? "" : b);
	}

	/**
	 * Scans every row and remembers the position of the greatest decrypted sendtime. A later row
	 * wins only if strictly greater, so for times "5", "8", "8" it keeps position 1 and returns
	 * "8".
	 */
	private String moveToLatest(Cursor cursor) {
		String latest = "";
		int latestPos = -1;
		while (cursor.moveToNext()) {
			String t = Utils.decrypt(cursor.getString(cursor.getColumnIndex("sendtime")));
			if (t == null)
				t = "";
			// The latestPos check accepts the first row even when its time is "", since "" is
			// never greater than "".
			if (latestPos == -1 || compareSendtime(t, latest) > 0) {
				latest = t;
				latestPos = cursor.getPosition();
			}
		}
		// The loop leaves the cursor past the end, so it must be moved back for the caller's
		// readNewsData to read the chosen row.
		if (latestPos != -1)
			cursor.moveToPosition(latestPos);
		return latest;
	}
	
	/**
	 * 读取新闻数据。 cursor 指针已经在上层处理
	 * @param news
	 * @param cursor
	 */
	private void readNewsData( NewsData news, Cursor cursor ){
		// Needs every column of buildCreateTableSql, including category and categoryname, which
		// the constructor's upgrade step ensures for older tables.
		String id = cursor.getString(cursor.getColumnIndex("id"));

		String title= cursor.getString(cursor.getColumnIndex("title"));

		String picturePath = cursor.getString(cursor
				.getColumnIndex("picturePath"));

		String contents = cursor.getString(cursor.getColumnIndex("contents"));

		// Read as text from the integer column and not decrypted, because insertNewsLis stored it
		// as a plain number.
		String _recommended = cursor.getString(cursor
				.getColumnIndex("recommended"));
		String newsUrl = cursor.getString(cursor.getColumnIndex("newsUrl"));
		String summary = cursor.getString(cursor.getColumnIndex("summary"));

		String sendUsercode = cursor.getString(cursor
				.getColumnIndex("sendUsercode"));
		String sendusername = cursor.getString(cursor
				.getColumnIndex("sendusername"));
		String sendheadphoto = cursor.getString(cursor
				.getColumnIndex("sendheadphoto"));
		String sendtype = cursor.getString(cursor.getColumnIndex("sendtype"));
		String sendOrgid = cursor.getString(cursor.getColumnIndex("sendOrgid"));
		String sendorgname = cursor.getString(cursor
				.getColumnIndex("sendorgname"));
		String areaid = cursor.getString(cursor.getColumnIndex("areaid"));
		String areaname = cursor.getString(cursor.getColumnIndex("areaname"));
		String sendtime = cursor.getString(cursor.getColumnIndex("sendtime"));
		String differencetime = cursor.getString(cursor
				.getColumnIndex("differencetime"));


		String category = cursor.getString(cursor.getColumnIndex(categoryColumn));
		String categoryname = cursor.getString(cursor.getColumnIndex("categoryname"));
		
		news.setId(Utils.decrypt(id));
		news.setTitle(Utils.decrypt(title));
		news.setPicturePath(Utils.decrypt(picturePath));
		news.setContents(Utils.decrypt(contents));
		news.setSummary(Utils.decrypt(summary));
		// An empty value leaves the NewsData default. A SQL NULL makes length() throw, which the
		// calling method's catch turns into false.
		if( _recommended.length()>0){
			news.setRecommended(Integer.valueOf(_recommended));
		}
		news.setSendusername(Utils.decrypt(sendusername));
		news.setSendUsercode(Utils.decrypt(sendUsercode));
		news.setSendheadphoto(Utils.decrypt(sendheadphoto));
		news.setSendtype(Utils.decrypt(sendtype));
		news.setSendOrgid(Utils.decrypt(sendOrgid));
		news.setSendorgname(Utils.decrypt(sendorgname));
		news.setAreaid(Utils.decrypt(areaid));
		news.setAreaname(Utils.decrypt(areaname));
		news.setSendtime(Utils.decrypt(sendtime));
		news.setDifferencetime(Utils.decrypt(differencetime));
		news.setNewsUrl(Utils.decrypt(newsUrl));
		
		news.setCategory(Utils.decrypt(category));
		news.setCategoryname(Utils.decrypt(categoryname));
	}

	/**
	 * 更新首页新闻
	 */
	public boolean updateHomemain(List<StudyNews> newsList) {
		String tableName = homemainTable;

		// An empty list returns false before anything is deleted, so it never clears the table.
		if (database == null || !tableExists(tableName)
				|| newsList == null || newsList.size() == 0)
			return false;

		try {
			// One transaction covers both the rewrites and the delete. Each insertHomemain call
			// runs on the same handle, and a false result from it is not checked, so the loop goes
			// on.
			database.beginTransaction();

			StringBuilder ids = new StringBuilder();
			StringBuilder bi = new StringBuilder();
			for( int i=0;i<newsList.size();i++){
				// Only entries flagged with a non-zero needUpdate are rewritten; all the others
				// still add their id to the keep list below.
				if( newsList.get(i).getNeedUpdate()!=0 ){
					insertHomemain(newsList.get(i));// 插入并替换
				}
				
				// Single quotes are doubled so each id stays one SQL literal, for example O'K
				// becomes 'O''K'.
				ids.append(",'"+String.valueOf(newsList.get(i).getId()).replace("'", "''")+"'");
				bi.append(","+newsList.get(i).getImageBmp());
			}
			
			// Drops the leading comma, so ",'a','b'" becomes "'a','b'".
			if( ids.length()>1 )
				ids.replace(0, 1, "");
			
			if( bi.length()>1 )
				bi.replace(0, 1, "");
			
			// Removes every row whose id is not in newsList. For a table holding a, b, c and a
			// list of b, d, rows a and c go, and d was inserted above only if flagged.
			String sql = String.format("delete from %s where id not in (%s)",tableName, ids.toString());

			database.execSQL(sql);
			// The event is posted only after the delete succeeded, and it carries the comma-joined
			// image values of every entry in newsList.
			database.setTransactionSuccessful();
			
			// 通知清除本地不再使用的图片
			EventBus.getDefault().post( new IHomepageEvent(IHomepageEvent.eNews.eClearNewsPic, bi.toString()));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		finally {
			database.endTransaction();
		}

		return true;
	}

	/**
	 * 判断表是否存在
	 * 
	 * @param tableName
	 * @return true 存在
	 */
	private boolean tableExists(String tableName) {
		boolean tableExist = false;
		// 判断表是否存在
		if (tableName != null) {
			Cursor cursor = null;
			try {
				// count(*) always returns exactly one row, so the row's value, not the row count,
				// tells whether the table is in sqlite_master.
				String sql = String
						.format("select count(*) as c from Sqlite_master  where type ='table' and name ='%s'",
								tableName.trim());
				cursor = database.rawQuery(sql, null);
				
				if (cursor.moveToNext() && cursor.getInt(0) > 0) {
					tableExist = true;
				}
			} catch (Exception e) {
				// Any failure leaves tableExist false, so callers treat an error the same as a
				// missing table.
				e.getMessage();
			}
			finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return tableExist;
	}
	
	
	// 保证推荐的表存在
	private void ensureRecommendedTable() {
		String newTable = recommendedTable;
		// Creates the table when absent; otherwise it brings an older layout up to date.
		if (!tableExists(newTable)) {
			// 不存在
			String createString = buildCreateTableSql(newTable);
			database.execSQL(createString);
		} else {
			// 存在，需要防止版本升级导致表字段不完整
			Cursor cursor = null;
			try {
				String sql = String
						.format("SELECT * FROM  %s  LIMIT 0",
								newTable);
				// LIMIT 0 returns no rows but still reports the column names, which is all
				// getColumnIndex needs.
				cursor = database.rawQuery(sql, null);
				
				if( cursor!=null )
				{
					int colIndex = cursor.getColumnIndex(categoryColumn);
					// Only category is checked, and categoryname is added with it, so the two are
					// taken to be present or absent together.
					if( colIndex==-1 ){// 表没有此列
						database.execSQL("alter table "+newTable+" add COLUMN  "+categoryColumn+" VARCHAR(100)");
						database.execSQL("alter table "+newTable+" add COLUMN  categoryname VARCHAR(100)");
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

	// 保证不推荐的表存在
	private void ensureNotRecommendedTable() {
		String newTable = notRecommendedTable;
		// Same create-or-upgrade steps as ensureRecommendedTable, applied to the not-recommended
		// table.
		if (!tableExists(newTable)) {
			// 不存在
			String createString = buildCreateTableSql(newTable);
			database.execSQL(createString);
		} else {
			// 存在，需要防止版本升级导致表字段不完整
			Cursor cursor = null;
			try {
				String sql = String
						.format("SELECT * FROM  %s  LIMIT 0",
								newTable);
				cursor = database.rawQuery(sql, null);
				
				if( cursor!=null )
				{
					int colIndex = cursor.getColumnIndex(categoryColumn);
					if( colIndex==-1 ){// 表没有此列
						database.execSQL("alter table "+newTable+" add COLUMN  "+categoryColumn+" VARCHAR(100)");
						database.execSQL("alter table "+newTable+" add COLUMN  categoryname VARCHAR(100)");
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

	// 保证首页新闻表存在
	private void ensureHomemainTable() {
		String newTable = homemainTable;
		// The primary key on id is what insertHomemain relies on when it deletes the old row
		// before inserting.
		if (!tableExists(newTable)) {
			// 不存在
			String createString = String.format("create table %s (id VARCHAR(32) primary key, imgBitmap VARCHAR(1024), sendtime VARCHAR(300), imgContent VARCHAR(300), imgUrl VARCHAR(100))",newTable);
			
			database.execSQL(createString);
		} else {
			// 存在，需要防止版本升级导致表字段不完整
			Cursor cursor = null;
			try {
				String sql = String
						.format("SELECT * FROM  %s  LIMIT 0",
								newTable);
				cursor = database.rawQuery(sql, null);
				
				if( cursor!=null )
				{
					// Layouts without imgUrl gain it here, so queryHomemain can read that column.
					int colIndex = cursor.getColumnIndex(imgUrlColumn);
					if( colIndex==-1 ){// 表没有此列
						database.execSQL("alter table "+newTable+" add COLUMN "+imgUrlColumn+" VARCHAR(100)");
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

	/**
	 * Shared layout for both news tables; column names must match insertNewsLis and readNewsData.
	 * SQLite does not enforce VARCHAR lengths, so encrypted values longer than these sizes still
	 * fit.
	 */
	private String buildCreateTableSql(String tableName) {
		return String
				.format("create table %s (id VARCHAR(20) primary key,"
						+ "title VARCHAR(200),"
						+ "contents VARCHAR(4000),"
						+ "summary VARCHAR(1000),"
						+ "recommended integer,"
						+ "newsUrl VARCHAR(100),"
						+ "picturePath VARCHAR(100),"
						+ "sendUsercode VARCHAR(200),"
						+ "sendusername VARCHAR(20),"
						+ "sendheadphoto VARCHAR(200),"
						+ "sendtype VARCHAR(20),"
						+ "sendOrgid VARCHAR(20),"
						+ "sendorgname VARCHAR(20),"
						+ "areaid VARCHAR(200),"
						+ "areaname VARCHAR(20),"
						+ "sendtime VARCHAR(20),"
						+ "differencetime integer,"
						+ "categoryname VARCHAR(100),"
						+ categoryColumn+" VARCHAR(100))",
						tableName);
	}

}
