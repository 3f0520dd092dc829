/*
 * Keeps a local SQLite copy of contact groups and their members in two tables, tb_AddressBookGroup
 * and tb_Rouster, linked by the group id. The constructor creates or widens both tables from the
 * column arrays. Most public methods then null-check the database, confirm the table with
 * tabbleIsExist and run one statement or query, catching exceptions and reporting only true or
 * false, null or -1. Member rows pass ten text fields through Utils.encrypt on write and
 * Utils.decrypt on read, while the fields used for search are stored as given. The batch update
 * methods wrap the single-row methods in one transaction.
 */
package com.mx.garrano.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mx.garrano.model.StudyGroup;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.ImageTools;
import com.mx.garrano.utils.Utils;

import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

public class RousterDb {
	/**
	 * Both table names are fixed here, but several queries also spell them out literally, so a
	 * rename must change those strings too.
	 */
	private final String groupTableName = "tb_AddressBookGroup";
	private final String rousterTableName = "tb_Rouster";
	/**
	 * Each entry is column name, SQL type and size. addMissingColumns uses the size only for
	 * VARCHAR, and a column added to this array is created on the next construction against an
	 * existing database.
	 */
	private String[][] groupColumns = { { "groupId", "VARCHAR", "20" },
			{ "name", "VARCHAR", "56" }, { "code", "VARCHAR", "56" },
			{ "ver", "VARCHAR", "56" }, { "toType", "INTEGER", "3" },
			{ "flagLevel", "INTEGER", "2" }, { "total", "INTEGER", "3" },
			{ "type", "INTEGER", "3" }, { "searchType", "VARCHAR", "56" } };
	/**
	 * HIMG is the only BLOB and holds the head image bytes. The encrypted text goes into VARCHAR
	 * columns whose sizes SQLite does not enforce. The names here must match those read by the
	 * cursor mappers and written by the insert and update statements.
	 */
	private String[][] rousterColumns = { { "jid", "VARCHAR", "20" },
			{ "groupid", "VARCHAR", "20" }, { "name", "VARCHAR", "20" },
			{ "sex", "VARCHAR", "20" }, { "BDAY", "VARCHAR", "20" },
			{ "local", "VARCHAR", "20" }, { "signature", "VARCHAR", "200" },
			{ "NICKNAME", "VARCHAR", "20" }, { "FN", "VARCHAR", "20" },
			{ "NOTE", "VARCHAR", "20" }, { "phone", "VARCHAR", "20" },
			{ "headUrl", "VARCHAR", "20" }, { "ROLE", "VARCHAR", "20" },
			{ "DESC", "VARCHAR", "200" }, { "ORGNAME", "VARCHAR", "20" },
			{ "LOCALITY", "VARCHAR", "20" }, { "totype", "INTEGER", "3" },
			{ "level", "INTEGER", "2" }, { "pTotype", "INTEGER", "3" },
			{ "namepinyin", "VARCHAR", "40" },{ "namejianpin", "VARCHAR", "10" },
			{ "HIMG", "BLOB", "100" }, { "firstlogin", "VARCHAR", "20" }  };
	/**
	 * Supplied by the caller and never replaced. When it is null, most methods return false or
	 * null without touching it.
	 */
	private SQLiteDatabase database;

	/**
	 * Runs createRousterTable at once so that both tables and all listed columns exist before any
	 * other call. Its boolean result is ignored, so a failed setup only shows up later as false
	 * returns.
	 */
	public RousterDb(SQLiteDatabase database) {
		this.database = database;
		createRousterTable();
	}

	/**
	 * Looks columns up by name, so it works on any select * from the group table whatever the
	 * column order. The caller must already have moved the cursor onto a row. The flagLevel column
	 * is carried into the group's flag.
	 */
	private StudyGroup cursorToStudyGroup(Cursor cursor) {
		String groupId = cursor.getString(cursor.getColumnIndex("groupId"));
		String name = cursor.getString(cursor.getColumnIndex("name"));
		String code = cursor.getString(cursor.getColumnIndex("code"));
		String ver = cursor.getString(cursor.getColumnIndex("ver"));
		int toType = cursor.getInt(cursor.getColumnIndex("toType"));
		int flagLevel = cursor.getInt(cursor.getColumnIndex("flagLevel"));
		int total = cursor.getInt(cursor.getColumnIndex("total"));
		int type = cursor.getInt(cursor.getColumnIndex("type"));
		String searchType = cursor.getString(cursor
				.getColumnIndex("searchType"));

		StudyGroup group = new StudyGroup();
		group.setGroupId(groupId);
		group.setName(name);
		group.setCode(code);
		group.setVer(ver);
		group.setToType(toType);
		group.setFlag(flagLevel);
		group.setTotal(total);
		group.setType(type);
		group.setSearchType(searchType);

		return group;
	}

	/**
	 * Creates the table with only its autoincrement _Id key when it is missing, then lets
	 * addMissingColumns add the rest. A fresh install and an older table with fewer columns
	 * therefore take the same path.
	 */
	private void ensureTable(String tableName, int columnSet) {
		if (!Utils.tabbleIsExist(database, tableName)) {
			String tableSql = String.format(
					"create table %s (_Id INTEGER primary key autoincrement)",
					tableName);
			database.execSQL(tableSql);
		}

		addMissingColumns(tableName, columnSet);
	}

	private void addMissingColumns(String tableName, int columnSet) {
		// columnSet 1 picks the group columns; any other value picks the roster columns.
		String[][] columns = columnSet == 1 ? groupColumns : rousterColumns;
		for (int columnIndex = 0; columnIndex < columns.length; columnIndex++) {
			String columnName = columns[columnIndex][0];
			String columnType = columns[columnIndex][1];
			String columnSize = columns[columnIndex][2];
			// Columns already present are skipped, so running this on every construction only adds
			// new entries. Example: a group table holding _Id, groupId and name gets code VARCHAR(
			// 56 ), then ver and the rest, added with one ALTER each.
			if (Utils.checkColumnExists(database, tableName, columnName)) {
				continue;
			}
			String alterSql = "";
			if ("VARCHAR".equals(columnType)) {
				alterSql = String.format(
						"ALTER TABLE '%s' ADD '%s' VARCHAR( %s )", tableName,
						columnName, columnSize);
			} else if ("INTEGER".equals(columnType)) {
				// INTEGER and BLOB columns ignore the size entry.
				alterSql = String.format("ALTER TABLE '%s' ADD '%s' INTEGER",
						tableName, columnName);
			} else if ("BLOB".equals(columnType)) {
				alterSql = String.format("ALTER TABLE '%s' ADD '%s' BLOB",
						tableName, columnName);
			}
			database.execSQL(alterSql);
		}
	}

	/**
	 * Builds the member query for queryRousterByGroupId. With a group id, the SQL carries one
	 * placeholder that the caller must bind; without one, it carries none.
	 */
	private String buildRousterQuery(String groupId, int toType) {
		String sql = "";
		// With no group id, rows are filtered by totype alone. Example: an empty groupId with
		// toType 2 gives select *from tb_Rouster where totype=2.
		if (groupId == null || groupId.length() == 0) {
			sql = toType == 0 ? String.format(
					"select *from %s where totype=%d ", rousterTableName, toType)
					: String.format(
							"select *from %s where totype=%d ", rousterTableName,
							toType);
		} else {
			// toType 0 means every type within the group; any other value adds a totype filter.
			// Example: groupId g1 with toType 3 yields where groupid=? and totype=3.
			if (toType == 0) {
				sql = String
						.format("select *from %s where groupid=?",
								rousterTableName);
			} else {
				sql = String.format("select *from %s where groupid=? and totype=%d ",
								rousterTableName, toType);
			}
		}
		return sql;
	}

	
	/**
	 * Returns false when the database is null or any create or alter statement throws. The
	 * exception is discarded, so a partly built schema can remain. Calling it again only adds what
	 * is still missing.
	 */
	public boolean createRousterTable() {
		try {
			if (database != null) {
				ensureTable(groupTableName, 1);
				ensureTable(rousterTableName, 2);
				return true;
			}
			return false;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * 删除某个组
	 */
	public boolean delAddressBookGroup(String code, int flag, int toType) {
		try {
			if (database == null) {
				return false;
			}
			if (!tabbleIsExist(groupTableName)) {
				return false;
			}
			if (code != null && !"".equals(code)) {
				String sql = String
						.format("delete from %s where  groupId=?",
								groupTableName);
				database.execSQL(sql, new Object[] { code });
				return true;
			}
			String sql = "";
			if (flag == 1) {
				if (toType == 0) {
					sql = String.format("delete from %s where flagLevel=1 ",
							groupTableName);
				} else {
					sql = String
							.format("delete from %s where flagLevel=1 and toType= %d",
									groupTableName, toType);
				}
			} else {
				if (toType == 0) {
					sql = String.format("delete from %s where flagLevel=0 ",
							groupTableName);
				} else {
					sql = String
							.format("delete from %s where flagLevel=0 and toType= %d",
									groupTableName, toType);
				}
			}
			database.execSQL(sql);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * isDel true removes the rows of the given type; false removes every row whose type differs.
	 * Example: toType 5 with isDel false leaves only the type 5 members.
	 */
	public boolean delAllRouster(int toType, boolean isDel) {
		try {
			if (database == null) {
				return false;
			}
			if (!tabbleIsExist(rousterTableName)) {
				return false;
			}
			String sql = "";
			if (isDel) {
				sql = String.format(
						"delete from %s  where  totype=%d ", rousterTableName,
						toType);
			} else {
				sql = String.format(
						"delete from %s  where  totype<>%d ", rousterTableName,
						toType);
			}
			database.execSQL(sql);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Deletes the same rows as delAllRouster with isDel true, but returns false from the catch
	 * without printing the error.
	 */
	public boolean delRouster(int toType) {
		try {
			if (database != null) {
				if (tabbleIsExist(rousterTableName)) {
					String sql = String.format("delete from %s where totype=%d ",
							rousterTableName, toType);
					database.execSQL(sql);
					return true;
				}
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	/**
	 * 删除某个组的所有用户
	 * 
	 * @param groupId
	 */
	public boolean deleteAllRouster(String groupId) {
		try {
			if (groupId.length() == 0) {
				return false;
			}
			if (database != null) {
				if (tabbleIsExist(rousterTableName)) {
					String sql = String
							.format("delete from %s  where  groupid=? ",
									rousterTableName);
					database.execSQL(sql, new Object[] { groupId });
					return true;
				}
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Removes the group row first and then its members, in separate statements. If the roster
	 * table is missing, the group row is already gone yet the result is false.
	 * updateAddressBookRouster uses this to clear a group before reinserting it.
	 */
	public boolean deleteGroup(String groupId) {
		try {
			if (groupId.length() == 0) {
				return false;
			}
			if (database != null) {
				if (tabbleIsExist(groupTableName)) {
					String delGroupSql = String.format(
							"delete from %s where  groupId=?",
							groupTableName);
					database.execSQL(delGroupSql, new Object[] { groupId });
					if (tabbleIsExist(rousterTableName)) {
						String delRousterSql = String
								.format("delete from %s  where  groupid=?",
										rousterTableName);
						database.execSQL(delRousterSql, new Object[] { groupId });
						return true;
					}
					return false;
				}
				return false;
			}

		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * 根据jid和groupid删除某个用户
	 * 
	 * @param code
	 * @param jid
	 */
	public boolean deleteRouster(String code, String jid) {
		try {
			if (database != null) {
				if (tabbleIsExist(rousterTableName)) {
					String sql = String
							.format("delete from %s where jid=? and groupid=?",
									rousterTableName);
					database.execSQL(sql, new Object[] { String.valueOf(jid),
							String.valueOf(code) });
					return true;
				}
				return false;
			}

		} catch (Exception e) {
			return false;
		}
		return false;
	}

	/**
	 * 清空Rouster表
	 */
	public boolean deleteRousterTable() {
		try {
			if (database != null) {
				if (tabbleIsExist(rousterTableName)) {
					String sql = String.format("delete from %s", rousterTableName);
					database.execSQL(sql);
					return true;
				}
				return false;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Drops the group table and then the roster table; the roster table is dropped only when the
	 * group table existed. Nothing recreates them afterwards, so later calls return false until
	 * createRousterTable runs again.
	 */
	public boolean dropTable() {
		try {
			if (database != null) {
				if (tabbleIsExist(groupTableName)) {
					String sql = String.format("DROP TABLE %s", groupTableName);
					database.execSQL(sql);
					if (tabbleIsExist(rousterTableName)) {
						String groupsql = String.format("DROP TABLE %s",
								rousterTableName);
						database.execSQL(groupsql);
						return true;
					}
					return false;
				}
				return false;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * 根据SQL语句获取用户
	 */
	public StudyRouster getResult(String sql) {
		return getResult(sql, null);
	}

	/**
	 * Maps only the first row of the result into a member and closes the cursor in every case. A
	 * null result means either that no row matched or that something threw, since the catch also
	 * yields null.
	 */
	private StudyRouster getResult(String sql, String[] selectionArgs) {
		Cursor cursor = null;
		StudyRouster rouster = null;
		try {
			cursor = database.rawQuery(sql, selectionArgs);
			if (cursor.moveToNext()) {
				String jid = cursor.getString(cursor.getColumnIndex("jid"));
				String groupId = cursor.getString(cursor
						.getColumnIndex("groupid"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String sex = cursor.getString(cursor.getColumnIndex("sex"));
				String BDAY = cursor.getString(cursor.getColumnIndex("BDAY"));
				String local = cursor.getString(cursor.getColumnIndex("local"));
				String signature = cursor.getString(cursor
						.getColumnIndex("signature"));
				String NICKNAME = cursor.getString(cursor
						.getColumnIndex("NICKNAME"));
				String FN = cursor.getString(cursor.getColumnIndex("FN"));
				String phone = cursor.getString(cursor.getColumnIndex("phone"));
				String ROLE = cursor.getString(cursor.getColumnIndex("ROLE"));
				String ORGNAME = cursor.getString(cursor
						.getColumnIndex("ORGNAME"));
				String LOCALITY = cursor.getString(cursor
						.getColumnIndex("LOCALITY"));
				String DESC = cursor.getString(cursor.getColumnIndex("DESC"));
				String headUrl = cursor.getString(cursor
						.getColumnIndex("headUrl"));
				int toType = cursor.getInt(cursor.getColumnIndex("totype"));
				int pToType = cursor.getInt(cursor.getColumnIndex("pTotype"));
				int level = cursor.getInt(cursor.getColumnIndex("level"));
				byte[] headImage = cursor.getBlob(cursor.getColumnIndex("HIMG"));
				String NOTE = cursor.getString(cursor.getColumnIndex("NOTE"));
				String namePinyin = cursor.getString(cursor.getColumnIndex("namepinyin"));
				String namejianpin = cursor.getString(cursor.getColumnIndex("namejianpin"));
				String firstlogin = cursor.getString(cursor.getColumnIndex("firstlogin"));
				
				rouster = new StudyRouster();
				rouster.setJid(jid);
				rouster.setGroupId(groupId);
				// The ten fields passed through Utils.decrypt here are the same ten that the
				// insert and update methods pass through Utils.encrypt. NICKNAME, ROLE, ORGNAME,
				// LOCALITY, the pinyin fields and firstlogin are stored as given, so a change to
				// the field set on one side needs the same change on the other.
				rouster.setName(Utils.decrypt(name));
				rouster.setSex(Utils.decrypt(sex));
				rouster.setBDAY(Utils.decrypt(BDAY));
				rouster.setLocal(Utils.decrypt(local));
				rouster.setSignature(Utils.decrypt(signature));
				rouster.setNickName(NICKNAME);
				rouster.setFn(Utils.decrypt(FN));
				rouster.setPhone(Utils.decrypt(phone));
				rouster.setROLE(ROLE);
				rouster.setDESC(Utils.decrypt(DESC));
				rouster.setHeadImage(headImage);
				rouster.setNote(Utils.decrypt(NOTE));
				rouster.setORGNAME(ORGNAME);
				rouster.setLOCALITY(LOCALITY);
				rouster.setHeadUrl(Utils.decrypt(headUrl));
				rouster.setToType(toType);
				rouster.setpToType(pToType);
				rouster.setLevel(level);
				rouster.setNamepinyin(namePinyin);
				rouster.setNamejianpin(namejianpin);
				rouster.setFirstLogin(firstlogin);
			}
		} catch (Exception e) {
			rouster = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return rouster;
	}

	/**
	 * Integer fields go into the SQL text with %d, and the five text fields are bound in the
	 * statement's column order. Nothing enforces one row per groupId, so calling this twice for
	 * one group stores two rows. updateAddressBookGroup and updateAddressBookRouster delete first.
	 */
	public boolean insertAddressBookGroup(StudyGroup group) {
		try {
			if (database != null) {
				if (tabbleIsExist(groupTableName)) {
					String insertSql = String
							.format("insert into %s (groupId,name,code,ver,toType,flagLevel,total,type,searchType) VALUES (?,?,?,?,%d,%d,%d,%d,?)",
									groupTableName, group.getToType(),
									group.getFlag(), group.getTotal(),
									group.getType());
					Object[] bindArgs = { String.valueOf(group.getGroupId()),
							String.valueOf(group.getName()),
							String.valueOf(group.getCode()),
							String.valueOf(group.getVer()),
							String.valueOf(group.getSearchType()) };
					database.execSQL(insertSql, bindArgs);
					return true;
				}
				return false;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Differs from insertRouster only in skipping the insert when queryUserIsFriend finds this jid
	 * already stored with pTotype 5; the result is then false.
	 */
	public boolean insertFriend(StudyRouster rouster) {
		try {
			if (database != null) {
				if (tabbleIsExist(rousterTableName)) {
					// The head image is fetched through ImageTools.getImage on the calling thread
					// before the insert. If that throws, the member keeps whatever image it had
					// and the insert still goes ahead.
					String imgurl = rouster.getHeadUrl();
					if(imgurl != null && imgurl.length()> 0) {
						try {
							byte[] img = ImageTools.getImage(imgurl);
							rouster.setHeadImage(img);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Twenty placeholders plus three %d values fill the twenty-three columns.
					// bindArgs must list the twenty bound values in exactly this column order,
					// with HIMG last.
					String insertSql = String
							.format("insert into %s "
									+ "(jid,groupid,name,sex,BDAY,local,signature,NICKNAME,FN,NOTE,phone,headUrl,ROLE,ORGNAME,LOCALITY,DESC,totype,pTotype,level,namepinyin,namejianpin,firstlogin,HIMG)"
									+ "VALUES (?,?,?,?,"
									+ "?,?,?,?,?,"
									+ "?,?,?,?,?,"
									+ "?,?,%d ,%d ,%d ,?,?,?,?)",
									rousterTableName,
									rouster.getToType(),rouster.getpToType(),
									rouster.getLevel());
					Object[] bindArgs = { String.valueOf(rouster.getJid()),
							String.valueOf(rouster.getGroupId()),
							String.valueOf(Utils.encrypt(rouster.getName())),
							String.valueOf(Utils.encrypt(rouster.getSex())),
							String.valueOf(Utils.encrypt(rouster.getBDAY())),
							String.valueOf(Utils.encrypt(rouster.getLocal())),
							String.valueOf(Utils.encrypt(rouster.getSignature())),
							rouster.getNickName(),
							String.valueOf(Utils.encrypt(rouster.getFn())),
							String.valueOf(Utils.encrypt(rouster.getNote())),
							String.valueOf(Utils.encrypt(rouster.getPhone())),
							String.valueOf(Utils.encrypt(rouster.getHeadUrl())),
							rouster.getROLE(),
							String.valueOf(rouster.getORGNAME()),
							String.valueOf(rouster.getLOCALITY()),
							String.valueOf(Utils.encrypt(rouster.getDESC())),
							String.valueOf(rouster.getNamepinyin()),
							String.valueOf(rouster.getNamejianpin()),
							rouster.getFirstLogin(),
							rouster.getHeadImage() };
					// The check and the insert run under this instance's lock, so two insertFriend
					// calls on the same object cannot both add the jid. A check result of -1 from
					// a failed query still lets the insert proceed.
					synchronized (this) {
						if(queryUserIsFriend(rouster.getJid()) != 1) {
							database.execSQL(insertSql, bindArgs);
							return true;
						}
					}
					return false;
				}
				return false;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * 插入一个用户
	 * 
	 * @param rouster
	 */
	public boolean insertRouster(StudyRouster rouster) {
		try {
			if (database != null) {
				if (tabbleIsExist(rousterTableName)) {
					String imgurl = rouster.getHeadUrl();
					if(imgurl != null && imgurl.length()> 0) {
						try {
							byte[] img = ImageTools.getImage(imgurl);
							rouster.setHeadImage(img);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					String insertSql = String
							.format("insert into %s "
									+ "(jid,groupid,name,sex,BDAY,local,signature,NICKNAME,FN,NOTE,phone,headUrl,ROLE,ORGNAME,LOCALITY,DESC,totype,pTotype,level,namepinyin,namejianpin,firstlogin,HIMG)"
									+ "VALUES (?,?,?,?,"
									+ "?,?,?,?,?,"
									+ "?,?,?,?,?,"
									+ "?,?,%d ,%d ,%d ,?,?,?,?)",
									rousterTableName,
									rouster.getToType(),rouster.getpToType(),
									rouster.getLevel());
					Object[] bindArgs = { String.valueOf(rouster.getJid()),
							String.valueOf(rouster.getGroupId()),
							String.valueOf(Utils.encrypt(rouster.getName())),
							String.valueOf(Utils.encrypt(rouster.getSex())),
							String.valueOf(Utils.encrypt(rouster.getBDAY())),
							String.valueOf(Utils.encrypt(rouster.getLocal())),
							String.valueOf(Utils.encrypt(rouster.getSignature())),
							rouster.getNickName(),
							String.valueOf(Utils.encrypt(rouster.getFn())),
							String.valueOf(Utils.encrypt(rouster.getNote())),
							String.valueOf(Utils.encrypt(rouster.getPhone())),
							String.valueOf(Utils.encrypt(rouster.getHeadUrl())),
							rouster.getROLE(),
							String.valueOf(rouster.getORGNAME()),
							String.valueOf(rouster.getLOCALITY()),
							String.valueOf(Utils.encrypt(rouster.getDESC())),
							String.valueOf(rouster.getNamepinyin()),
							String.valueOf(rouster.getNamejianpin()),
							rouster.getFirstLogin(),
							rouster.getHeadImage() };
					database.execSQL(insertSql, bindArgs);
					return true;
				}
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	/**
	 * 插入用户名单
	 * 
	 * @param rouster
	 */
	public boolean insertRousterList(List<StudyRouster> rouster) {
		try {
			if (database == null) {
				return false;
			}
			if (!tabbleIsExist(rousterTableName)) {
				return false;
			}
			StudyRouster r;
			for (int i = 0; i < rouster.size(); i++) {
				r = rouster.get(i);
				String insertSql;
				try {
					insertSql = String
							.format("insert into %s "
									+ "(jid,groupid,name,sex,BDAY,local,signature,NICKNAME,FN,NOTE,phone,headUrl,ROLE,ORGNAME,LOCALITY,DESC,totype,pTotype,level,namepinyin,namejianpin,firstlogin,HIMG)"
									+ "VALUES (?,?,?,?,"
									+ "?,?,?,?,?,"
									+ "?,?,?,?,?,"
									+ "?,?,%d ,%d ,%d ,?,?,?,?)",
									rousterTableName, r.getToType(),r.getpToType(),
									r.getLevel());
					Object[] bindArgs = { String.valueOf(r.getJid()),
							String.valueOf(r.getGroupId()),
							String.valueOf(Utils.encrypt(r.getName())),
							String.valueOf(Utils.encrypt(r.getSex())),
							String.valueOf(Utils.encrypt(r.getBDAY())),
							String.valueOf(Utils.encrypt(r.getLocal())),
							String.valueOf(Utils.encrypt(r.getSignature())),
							r.getNickName(),
							String.valueOf(Utils.encrypt(r.getFn())),
							String.valueOf(Utils.encrypt(r.getNote())),
							String.valueOf(Utils.encrypt(r.getPhone())),
							String.valueOf(Utils.encrypt(r.getHeadUrl())),
							r.getROLE(),
							String.valueOf(r.getORGNAME()),
							String.valueOf(r.getLOCALITY()),
							String.valueOf(Utils.encrypt(r.getDESC())),
							String.valueOf(r.getNamepinyin()),
							String.valueOf(r.getNamejianpin()),
							r.getFirstLogin(),
							r.getHeadImage() };
					database.execSQL(insertSql, bindArgs);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * 查询某类型的名单
	 * 
	 * @param groupList
	 * @param toType
	 * @param flagLevel
	 */
	public boolean queryAddressBookGroup(List<StudyGroup> groupList,
			int toType, int flagLevel) {
		try {
			if (database == null) {
				return false;
			}
			if (!tabbleIsExist(groupTableName)) {
				return false;
			}
			if (groupList == null) {
				return false;
			}
			String sql;
			if (flagLevel == 1) {
				if (toType == 0) {
					sql = "select * from tb_AddressBookGroup where flagLevel=1  order by code";
				} else {
					sql = String.format(
							"select * from tb_AddressBookGroup where flagLevel=1 and toType=%d order by code",
							toType);
				}
			} else {

				// -2 excludes types 4 and 7, -1 takes all, 0 excludes only 4, and any other value
				// matches that type exactly. Example: toType 6 gives where flagLevel=0 and toType
				// =6.
				if (toType == -2) {
					sql = "select * from tb_AddressBookGroup where flagLevel=0  and toType <> 4  and toType <> 7 order by code";
				} else if (toType == -1) {
					sql = "select * from tb_AddressBookGroup where flagLevel=0  order by code";
				} else if (toType == 0) {
					sql = "select * from tb_AddressBookGroup where flagLevel=0 and toType <> 4  order by code";
				} else {
					sql = String.format("select * from tb_AddressBookGroup where flagLevel=0 and toType =%d order by code",toType);
				}
			}
			// If a later row fails, the groups already added stay in the list while the method
			// returns false.
			Cursor cursor = database.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				StudyGroup group = cursorToStudyGroup(cursor);
				groupList.add(group);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * An empty groupid searches by jid in any group and returns the first row found. A null
	 * groupid throws and yields null.
	 */
	public StudyRouster queryByJid(String groupid, String jid) {
		StudyRouster result = null;
		try {
			if (database != null) {
				if (tabbleIsExist(rousterTableName)) {
					String sql = "";
					String[] args;
					if (groupid.length() == 0) {
						sql = String.format(
								"select * from %s where  jid =?",
								rousterTableName);
						args = new String[] { String.valueOf(jid) };
					} else {
						sql = String
								.format("select * from %s where groupid=? and jid =?",
										rousterTableName);
						args = new String[] { groupid, String.valueOf(jid) };
					}
					result = getResult(sql, args);

				}
			}
		} catch (Exception e) {

		}
		return result;
	}
	
	/**
	 * Finds the first member with that jid whose pTotype equals the given value. The integer goes
	 * into the SQL text and the jid is bound.
	 */
	public StudyRouster queryByPtotypeandJid(int pToType, String jid) {
		StudyRouster result = null;
		try {
			if (database != null) {
				if (tabbleIsExist(rousterTableName)) {
					String sql = String.format(
								"select * from %s where pTotype=%d and jid =?",
								rousterTableName, pToType);
					result = getResult(sql, new String[] { String.valueOf(jid) });

				}
			}
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Same as queryByPtotypeandJid, but filters on totype instead of pTotype.
	 */
	public StudyRouster queryByTypeandJid(int toType, String jid){
		StudyRouster result = null;
		try {
			if (database != null) {
				if (tabbleIsExist(rousterTableName)) {
					String sql = String.format("select * from %s where totype=%d and jid =?",
                            rousterTableName, toType);
					result = getResult(sql, new String[] { String.valueOf(jid) });

				}
			}
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Returns null for a null or empty id, a missing row or a failure. Otherwise the first
	 * matching group is mapped with cursorToStudyGroup.
	 */
	public StudyGroup queryGroupByGroupId(String groupId) {
		try {
			if (database != null) {
				if (tabbleIsExist(groupTableName)) {
					if(!StringUtils.isNullOrEmpty(groupId)) {
						Cursor cursor = database.rawQuery("select * from tb_AddressBookGroup where groupId=? ", new String[]{groupId});
						StudyGroup group = null;
						if (cursor.moveToNext()) {
							group = cursorToStudyGroup(cursor);
							
						}
						cursor.close();
						return group;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Appends the members of group code, optionally narrowed by type, to rousterList, and returns
	 * true even when none match. It queries only when code is non-empty or type is at least 1, so
	 * an empty code with type 0 returns false without reading. The bound arguments are null
	 * exactly when buildRousterQuery produced SQL without a placeholder.
	 */
	public boolean queryRousterByGroupId(String code, List<StudyRouster> rousterList, int type) {
		Cursor cursor = null;
		try {
			if (database != null && tabbleIsExist(rousterTableName) && (code != null && code.length() != 0 || type >=1) ) {
				String sql = buildRousterQuery(code, type);
				String[] args = (code == null || code.length() == 0) ? null
						: new String[] { code };
				cursor = database.rawQuery(sql, args);
				StudyRouster r;
				while (cursor.moveToNext()) {
					String jid = cursor.getString(cursor.getColumnIndex("jid"));
					String groupId = cursor.getString(cursor
							.getColumnIndex("groupid"));
					String name = cursor.getString(cursor.getColumnIndex("name"));
					String sex = cursor.getString(cursor.getColumnIndex("sex"));
					String BDAY = cursor.getString(cursor.getColumnIndex("BDAY"));
					String local = cursor.getString(cursor
							.getColumnIndex("local"));
					String signature = cursor.getString(cursor
							.getColumnIndex("signature"));
					String NICKNAME = cursor.getString(cursor
							.getColumnIndex("NICKNAME"));
					String FN = cursor.getString(cursor.getColumnIndex("FN"));
					String phone = cursor.getString(cursor
							.getColumnIndex("phone"));
					String ROLE = cursor.getString(cursor.getColumnIndex("ROLE"));
					String ORGNAME = cursor.getString(cursor
							.getColumnIndex("ORGNAME"));
					String LOCALITY = cursor.getString(cursor
							.getColumnIndex("LOCALITY"));
					String DESC = cursor.getString(cursor.getColumnIndex("DESC"));
					String headUrl = cursor.getString(cursor
							.getColumnIndex("headUrl"));
					int toType = cursor.getInt(cursor.getColumnIndex("totype"));
					int pToType = cursor.getInt(cursor.getColumnIndex("pTotype"));
					int level = cursor.getInt(cursor.getColumnIndex("level"));
					byte[] headImage = cursor.getBlob(cursor.getColumnIndex("HIMG"));
					String NOTE = cursor.getString(cursor.getColumnIndex("NOTE"));
					String namePinyin = cursor.getString(cursor.getColumnIndex("namepinyin"));
					String namejianpin = cursor.getString(cursor.getColumnIndex("namejianpin"));
					String firstlogin = cursor.getString(cursor.getColumnIndex("firstlogin"));
					// The mapping follows getResult field for field and decrypts the same ten
					// fields, so the two must be kept in step.
					r = new StudyRouster();
					r.setJid(jid);
					r.setGroupId(groupId);
					r.setName(Utils.decrypt(name));
					r.setSex(Utils.decrypt(sex));
					r.setBDAY(Utils.decrypt(BDAY));
					r.setLocal(Utils.decrypt(local));
					r.setSignature(Utils.decrypt(signature));
					r.setNickName(NICKNAME);
					r.setFn(Utils.decrypt(FN));
					r.setPhone(Utils.decrypt(phone));
					r.setROLE(ROLE);
					r.setDESC(Utils.decrypt(DESC));
					r.setHeadImage(headImage);
					r.setNote(Utils.decrypt(NOTE));
					r.setORGNAME(ORGNAME);
					r.setLOCALITY(LOCALITY);
					r.setHeadUrl(Utils.decrypt(headUrl));
					r.setToType(toType);
					r.setpToType(pToType);
					r.setLevel(level);
					r.setNamepinyin(namePinyin);
					r.setNamejianpin(namejianpin);
					r.setFirstLogin(firstlogin);
					
					rousterList.add(r);
				}
				return true;
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * Matches jid as a substring of the member jid, NICKNAME, namepinyin or namejianpin, the
	 * columns stored without Utils.encrypt. It leaves out the member whose jid equals self and
	 * appends the results to the list.
	 */
	public boolean queryRousterBySearch(String jid, String self, List<StudyRouster> rousterList) {
		Cursor cursor = null;
		try {
			if (database == null) {
				return false;
			}
			if (!tabbleIsExist(rousterTableName)) {
				return false;
			}
			if (jid == null || jid.length() == 0) {
				return false;
			}
			// Example: jid li becomes %li%. Any % or _ the caller passes also acts as a LIKE
			// wildcard.
			String tmpJid = String.format("%%%s%%", jid);
			// The inner join drops members whose groupid has no row in the group table and adds
			// that group's name as groupName. The NOT LIKE tests compare totype as text, so any
			// type whose digits contain 3 or 4, such as 13 or 40, is left out along with 3 and 4.
			String sql = "select tb_Rouster.*,tb_AddressBookGroup.name as groupName from tb_Rouster,tb_AddressBookGroup where"
								+ " tb_Rouster.groupid=tb_AddressBookGroup.groupId and tb_Rouster.totype"
								+ " NOT LIKE '%3%' and tb_Rouster.totype NOT LIKE '%4%' and (jid like ?"
								+ " or NICKNAME like ? or namepinyin like ? or namejianpin like ?) and jid <> ?";
			cursor = database.rawQuery(sql, new String[] { tmpJid, tmpJid, tmpJid, tmpJid, self });
			StudyRouster r;
			while (cursor.moveToNext()) {
				String tmpjid = cursor.getString(cursor.getColumnIndex("jid"));
				String groupId = cursor.getString(cursor
						.getColumnIndex("groupid"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String sex = cursor.getString(cursor.getColumnIndex("sex"));
				String BDAY = cursor.getString(cursor.getColumnIndex("BDAY"));
				String local = cursor.getString(cursor.getColumnIndex("local"));
				String signature = cursor.getString(cursor
						.getColumnIndex("signature"));
				String NICKNAME = cursor.getString(cursor
						.getColumnIndex("NICKNAME"));
				String FN = cursor.getString(cursor.getColumnIndex("FN"));
				String phone = cursor.getString(cursor.getColumnIndex("phone"));
				String ROLE = cursor.getString(cursor.getColumnIndex("ROLE"));
				String ORGNAME = cursor.getString(cursor
						.getColumnIndex("ORGNAME"));
				String LOCALITY = cursor.getString(cursor
						.getColumnIndex("LOCALITY"));
				String DESC = cursor.getString(cursor.getColumnIndex("DESC"));
				String headUrl = cursor.getString(cursor
						.getColumnIndex("headUrl"));
				int toType = cursor.getInt(cursor.getColumnIndex("totype"));
				int pToType = cursor.getInt(cursor.getColumnIndex("pTotype"));
				int level = cursor.getInt(cursor.getColumnIndex("level"));
				byte[] headImage = cursor
						.getBlob(cursor.getColumnIndex("HIMG"));
				String NOTE = cursor.getString(cursor.getColumnIndex("NOTE"));
				String groupName = cursor.getString(cursor
						.getColumnIndex("groupName"));
				String namepinyin = cursor.getString(cursor.getColumnIndex("namepinyin"));
				String namejianpin = cursor.getString(cursor.getColumnIndex("namejianpin"));
				String firstlogin = cursor.getString(cursor.getColumnIndex("firstlogin"));
				r = new StudyRouster();
				r.setJid(tmpjid);
				r.setGroupId(groupId);
				r.setName(Utils.decrypt(name));
				r.setSex(Utils.decrypt(sex));
				r.setBDAY(Utils.decrypt(BDAY));
				r.setLocal(Utils.decrypt(local));
				r.setSignature(Utils.decrypt(signature));
				r.setNickName(NICKNAME);
				r.setFn(Utils.decrypt(FN));
				r.setPhone(Utils.decrypt(phone));
				r.setROLE(ROLE);
				r.setDESC(Utils.decrypt(DESC));
				r.setHeadImage(headImage);
				r.setNote(Utils.decrypt(NOTE));
				r.setORGNAME(ORGNAME);
				r.setLOCALITY(LOCALITY);
				r.setHeadUrl(Utils.decrypt(headUrl));
				r.setToType(toType);
				r.setpToType(pToType);
				r.setLevel(level);
				r.setGroupName(groupName);
				r.setNamepinyin(namepinyin);
				r.setNamejianpin(namejianpin);
				r.setFirstLogin(firstlogin);
				rousterList.add(r);
			}
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Returns 1 when any row has this jid and pTotype 5, and 0 when none does. It returns -1 for a
	 * null database, a missing table, a null or empty jid, or a failed query. Callers that treat
	 * only 1 as present will count -1 as absent.
	 */
	public int queryUserIsFriend(String jid) {
		Cursor cursor = null;
		try {
			if(database == null || !tabbleIsExist(rousterTableName) || jid == null || jid.length() == 0) {
				return -1;
			}
			String sql = String.format("select * from %s where jid =? and pTotype=5 ", rousterTableName) ;
			cursor = database.rawQuery(sql, new String[] { jid });
			if(cursor.moveToNext()) {
				return 1;
			} else {
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return -1;
	}

	/**
	 * Counts tables of this name in sqlite_master, after trimming spaces, and reports true for a
	 * count above zero. A null name or any error gives false. Most public methods call it before
	 * touching a table.
	 */
	public boolean tabbleIsExist(String tableName) {
		if (tableName == null)
			return false;
		boolean result = false;
		Cursor cursor = null;
		try {
			cursor = database
					.rawQuery(
							"select count(*) as c from Sqlite_master  where type ='table' and name =?",
							new String[] { tableName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
		} catch (Exception e) {
			e.getMessage();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * 更新名单
	 * 
	 * @param addressBookGroup
	 * @param code
	 * @param flag
	 * @param toType
	 */
	public boolean updateAddressBookGroup(List<StudyGroup> addressBookGroup,
			String code, int flag, int toType) {
		if (database == null || !tabbleIsExist(rousterTableName)) {
			return false;
		}
		if (addressBookGroup == null) {
			return false;
		}
		boolean result = false;
		try {
			// beginTransaction must be paired with endTransaction in the finally block, and the
			// work is kept only if setTransactionSuccessful runs first.
			database.beginTransaction();
			delAddressBookGroup(code, flag, toType);
			StudyGroup group;
			for (int i = 0; i < addressBookGroup.size(); i++) {
				group = addressBookGroup.get(i);
				insertAddressBookGroup(group);
			}
			database.setTransactionSuccessful();
			result = true;
		} catch (Exception e) {

		} finally {
			database.endTransaction();
		}
		return result;
	}

	/**
	 * 批量更新名单
	 * 
	 * @param addressBookGroup
	 * @param context
	 */
	public boolean updateAddressBookRouster(List<StudyGroup> addressBookGroup, Context context) {
		if (database == null || !tabbleIsExist(rousterTableName)) {
			return false;
		}
		if (addressBookGroup == null) {
			return false;
		}
		boolean result = false;
		try {
			database.beginTransaction();
			StudyGroup group;
			for (int i = 0; i < addressBookGroup.size(); i++) {
				group = addressBookGroup.get(i);
				// Deleting first keeps the group from being stored twice, since nothing in the
				// tables enforces one row per groupId.
				deleteGroup(group.getGroupId());
				insertAddressBookGroup(group);
				insertRousterList(group.getRousterList());
			}
			database.setTransactionSuccessful();
			result = true;
		} catch (Exception e) {

		} finally {
			database.endTransaction();
		}
		return result;
	}
	
	/**
	 * 更新用户
	 * 
	 * @param rouster
	 */
	public boolean updateRouster(StudyRouster rouster) {
		try {
			if (database != null) {
				if (tabbleIsExist(rousterTableName)) {
					String sql = String
							.format("update %s set name=?,"
									+ " sex=?, BDAY=?,"
									+ " NICKNAME=?, local=?,"
									+ " signature=?,FN=?,"
									+ " NOTE=?,phone=?,headUrl=?,ROLE=?,"
									+ " DESC=?,totype=%d,pTotype=%d,level=%d,namepinyin=?,namejianpin=?,firstlogin=?,HIMG=? where jid=? and  groupid=?",
									rousterTableName,
									rouster.getToType(),rouster.getpToType(),
									rouster.getLevel());
					Object[] bindArgs = {
							String.valueOf(Utils.encrypt(rouster.getName())),
							String.valueOf(Utils.encrypt(rouster.getSex())),
							String.valueOf(Utils.encrypt(rouster.getBDAY())),
							rouster.getNickName(),
							String.valueOf(Utils.encrypt(rouster.getLocal())),
							String.valueOf(Utils.encrypt(rouster.getSignature())),
							String.valueOf(Utils.encrypt(rouster.getFn())),
							String.valueOf(Utils.encrypt(rouster.getNote())),
							String.valueOf(Utils.encrypt(rouster.getPhone())),
							String.valueOf(Utils.encrypt(rouster.getHeadUrl())),
							rouster.getROLE(),
							String.valueOf(Utils.encrypt(rouster.getDESC())),
							String.valueOf(rouster.getNamepinyin()),
							String.valueOf(rouster.getNamejianpin()),
							rouster.getFirstLogin(),
							rouster.getHeadImage(),
							String.valueOf(rouster.getJid()),
							String.valueOf(rouster.getGroupId()) };
					database.execSQL(sql, bindArgs);
					return true;
				}
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	/**
	 * 更新图片
	 * 
	 * @param Rouster
	 */
	public boolean updateRousterImg(StudyRouster Rouster) {
		try {
			if (database != null) {
				if (tabbleIsExist(rousterTableName)) {
					String sql = String
							.format("update %s set HIMG=? where jid=? and  groupid=?",
									rousterTableName);
					Object[] bindArgs = { Rouster.getHeadImage(),
							String.valueOf(Rouster.getJid()),
							String.valueOf(Rouster.getGroupId()) };
					database.execSQL(sql, bindArgs);
					return true;
				}
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}
	
	/**
	 * 批量更新图片
	 * 
	 * @param rousterList
	 */
	public boolean updateRousterImgList(List<StudyRouster> rousterList) {
		if (database == null || !tabbleIsExist(rousterTableName)) {
			return false;
		}
		if (rousterList == null || rousterList.size() == 0) {
			return false;
		}
		try {
			for (int i = 0; i < rousterList.size(); i++) {
				try {
					updateRousterImg(rousterList.get(i));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 批量更新用户
	 * 
	 * @param rousterList
	 */
	public boolean updateRousterList(List<StudyRouster> rousterList) {
		if (database == null || !tabbleIsExist(rousterTableName)) {
			return false;
		}
		boolean result = false;
		try {
			database.beginTransaction();
			for (int i = 0; i < rousterList.size(); i++) {
				updateRouster(rousterList.get(i));
			}
			database.setTransactionSuccessful();
			result = true;
		} catch (Exception e) {

		} finally {
			database.endTransaction();
		}
		return result;
	}

	/**
	 * Updates every row with this jid across all groups, unlike updateRouster, which also matches
	 * the group. pTotype is not written here, so each row keeps its own value.
	 */
	public boolean updateSameJidRouster(StudyRouster Rouster) {
		try {
			if (database != null) {
				if (tabbleIsExist(rousterTableName)) {
					String sql = String
							.format("update %s set name=?,"
									+ " sex=?, BDAY=?,"
									+ " NICKNAME=?, local=?,"
									+ " signature=?,FN=?,"
									+ " NOTE=?,phone=?,headUrl=?,ROLE=?,"
									+ " DESC=?,totype=%d,level=%d,namepinyin=?,namejianpin=?,firstlogin=?,HIMG=? where jid=?",
									rousterTableName,
									Rouster.getToType(),
									Rouster.getLevel());
					Object[] bindArgs = {
							String.valueOf(Utils.encrypt(Rouster.getName())),
							String.valueOf(Utils.encrypt(Rouster.getSex())),
							String.valueOf(Utils.encrypt(Rouster.getBDAY())),
							Rouster.getNickName(),
							String.valueOf(Utils.encrypt(Rouster.getLocal())),
							String.valueOf(Utils.encrypt(Rouster.getSignature())),
							String.valueOf(Utils.encrypt(Rouster.getFn())),
							String.valueOf(Utils.encrypt(Rouster.getNote())),
							String.valueOf(Utils.encrypt(Rouster.getPhone())),
							String.valueOf(Utils.encrypt(Rouster.getHeadUrl())),
							Rouster.getROLE(),
							String.valueOf(Utils.encrypt(Rouster.getDESC())),
							String.valueOf(Rouster.getNamepinyin()),
							String.valueOf(Rouster.getNamejianpin()),
							Rouster.getFirstLogin(),
							Rouster.getHeadImage(),
							String.valueOf(Rouster.getJid()) };
					database.execSQL(sql, bindArgs);
					return true;
				}
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}
}
