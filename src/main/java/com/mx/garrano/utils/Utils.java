/*
 * Static helpers used across the app for date and time text, image decoding and compression, file
 * and directory cleanup, SQLite schema checks, Android system queries, and login or logout
 * handling. Most methods stand alone, but several rely on the same shared-preference keys. Storing
 * both "account_username" and "account_password" marks a user as logged in, which the service
 * starters check. quitApk clears the password, so the starters stop launching services afterwards.
 * The class holds shared state in two SparseIntArray width caches read and written by
 * updateGridViewLayoutParams, and one ExpressionUtil used by getSummary.
 */
package com.mx.garrano.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.location.LocationManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.text.format.DateUtils;
import android.util.SparseIntArray;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.campus.aihuavideo.networkutils.MQTTUtil;
import com.campus.application.MyApplication;
import com.campus.conmon.CampusApplication;
import com.campus.conmon.Constants;
import com.campus.inspection.UploadService;
import com.campus.patrol.PatrolOperator;
import com.campus.player.AudioPlayer;
import com.campus.safetrain.SafeAlertActivity;
import com.mx.garrano.R;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.activity.EarlyWarningPopActivity;
import com.mx.garrano.activity.LoginActivity;
import com.mx.garrano.asynctask.friends.ClazzCircle;
import com.mx.garrano.audiorecoder.HomeworkAudioPlayer;
import com.mx.garrano.audiorecoder.Mp3Player;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.http.NetworkControl;
import com.mx.garrano.kernel.KernerHouse;
import com.mx.garrano.model.StudyMessage;
import com.mx.garrano.model.StudyPubSub;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.model.StudySetting;
import com.mx.garrano.service.UDPBroadcastService;
import com.mx.garrano.view.MyGridView;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.welvelix.mode.LoginEvent;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	/**
	 * getOutputMediaFile accepts only these two type codes; any other value makes it return null.
	 */
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	/**
	 * Fully qualified service class name that startMyService both checks with isServiceWork and
	 * uses to build the start intent.
	 */
	public static final String XMPP = "com.welvelix.connection.MyService";
	/**
	 * Caches a grid width per column count for the lifetime of the process;
	 * updateGridViewLayoutParams fills it only when an entry is missing, so the first width stored
	 * for a count wins.
	 */
	static SparseIntArray gridWidths = new SparseIntArray();
	/**
	 * Separate width cache used instead of gridWidths when updateGridViewLayoutParams is called
	 * with VERSION "2".
	 */
	static SparseIntArray gridWidthsType2 = new SparseIntArray();
	static String defaultFlag = "1";
	/**
	 * One instance shared by every getSummary call to turn expression markup in message text into
	 * readable descriptions.
	 */
	private static ExpressionUtil expressionUtil = new ExpressionUtil();

	/**
	 * 将byte数组还原成图片数据
	 * 
	 * @return
	 */
	public static Bitmap Bytes2Bimap(byte[] b) {
		// An empty array returns null without decoding; a null array fails on the length read with
		// a NullPointerException.
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		}
		return null;
	}

	/**
	 * 根据格式yyyy-MM-dd HH:mm:ss来比较两个日期的大小
	 * 
	 * @param date1
	 * @param date2
	 * @return
	 */
	public static int CompareDate(String date1, String date2) {
		// A new formatter is built on each call because SimpleDateFormat is not thread-safe.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		// If either string fails to parse, the exception is swallowed and that Calendar keeps the
		// current time from getInstance, so the comparison is made against "now".
		try {
			c1.setTime(df.parse(date1));
			c2.setTime(df.parse(date2));
		} catch (Exception e3) {
		}
		// Calendar.compareTo gives -1, 0 or 1, so a negative result means date1 is earlier than
		// date2.
		return c1.compareTo(c2);
	}

	/**
	 * 获取当前日期是星期几<br>
	 * 
	 * @param dt
	 * @return 当前日期是星期几
	 */
	public static int DateToWeek(Date dt) {

		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);
		// DAY_OF_WEEK counts 1 for Sunday through 7 for Saturday; callers such as getDateWeek
		// index a Sunday-first array with week - 1.
		int week = cal.get(Calendar.DAY_OF_WEEK);
		if (week < 1 || week > 7) {
			return -1;
		}
		return week;
	}

	/**
	 * 全角转换为半角
	 * 
	 * @param input
	 * @return
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// 12288 is the ideographic (full-width) space U+3000, which becomes an ASCII space.
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			// Full-width forms U+FF01 to U+FF5E map to ASCII 33 to 126 by subtracting 65248; for
			// example, full-width 'Ａ' (65313) becomes 'A' (65).
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	public static String ToHtml(String s) {
		// The text is inserted as given, so any markup in s is rendered as HTML inside the grey
		// justified paragraph.
		return "<html><body><p style=\"text-align:justify\"><font color=\"#7e7e7e\">"
				+ s
				+ "</font></p></body></html>";
	}

	// 调试日记根路径
	private static String getDebugLogDir() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		boolean sdCardExist2 = Environment.getExternalStorageDirectory()
				.exists();
		// External storage is used only when it reports MEDIA_MOUNTED and its root exists;
		// otherwise logs go under the app's private files directory.
		if (sdCardExist && sdCardExist2) {
			return Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/study/debuglog/";
		}
		// Both paths end in a slash, so putMsg2Local can append a bare file name.
		return MyApplication.getInstance().getFilesDir().getAbsolutePath()
				+ "/study/debuglog/";
	}

	/**
	 * 设置状态栏透明
	 * 
	 * @param on
	 */
	@TargetApi(19)
	private static void setTranslucentFlag(Activity hr, boolean on) {
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		Window win = hr.getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// Only the translucent-status bit is set or cleared, and all other window flags are kept;
		// setAttributes is what applies the change to the window.
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * 分析jid
	 * 
	 * @param jid
	 * @return
	 */
	public static String analyzeJid(String jid) {
		if (jid == null || jid.length() == 0) {
			return "";
		}
		// The part before '@' is returned only when '@' sits at index 2 or later, so "ab@host"
		// gives "ab" while "a@host" is returned unchanged.
		int ipos = jid.indexOf("@");
		if (ipos > 1) {
			return jid.substring(0, ipos);
		}
		return jid;
	}

	/**
	 * 程序是否在前台运行
	 * 
	 * @return
	 */

	public static boolean appTask(Context context) {
		boolean bool = false;
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks at up to 100 tasks and reports true when any task's top or base activity belongs
		// to this package, whether or not that task is visible.
		List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(100);
		String pageName = context.getPackageName();
		for (ActivityManager.RunningTaskInfo taskInfo : taskList) {
			if (taskInfo.topActivity.getPackageName().equals(pageName)
					|| taskInfo.baseActivity.getPackageName().equals(pageName)) {
				bool = true;
				break;
			}
		}
		return bool;
	}

	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		final int height = options.outHeight;
		final int width = options.outWidth;
		// 判断是否截取图片
		if (height > reqHeight || width > reqWidth) {

			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// 取较小并得出需要采样的大小
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}

		return inSampleSize;
	}

	/**
	 * 判断表中 字段是否存在
	 * @param db
	 * @param tableName
	 * @param columnName
	 * @return
	 */
	public static boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnName) {
		boolean result = false;
		Cursor cursor = null;
		try {
			//只查询表结构
			cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0",
					null);
			result = null != cursor && cursor.getColumnIndex(columnName) != -1;
		} catch (Exception e) {
			e.getMessage();
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;

	}

	/**
	 * 检查文件是否存在
	 * 
	 * @param file
	 * @return
	 */
	public static boolean checkFile(File file) {
		boolean isExist = false;
		if (file != null) {
			// A readable directory counts as existing regardless of contents, while a regular file
			// counts only when it is longer than 0 bytes.
			if (file.exists() && file.canRead()) {
				if (file.isDirectory()) {
					isExist = true;
				} else {
					if (file.isFile()) {
						if (file.length() > 0) {
							isExist = true;
						}
					}
				}
			}
		}
		return isExist;
	}

	/**
	 * 检查文件是否存在
	 * 
	 * @param path
	 * @return
	 */
	public static boolean checkFile(String path) {
		boolean isExist = false;
		// isNotEmpty also rejects the literal text "null" in any case, so such a path gives false
		// without touching the file system.
		if (isNotEmpty(path)) {
			File file = new File(path);
			if (file != null) {
				if (file.exists() && file.canRead()) {
					if (file.isDirectory()) {
						isExist = true;
					} else {
						if (file.isFile()) {
							if (file.length() > 0) {
								isExist = true;
							}
						}
					}
				}
			}
		}
		return isExist;
	}

	/**
	 * 判断年份是否大于等于1
	 * 
	 * @param year
	 * @return
	 */
	public static boolean compare2CurrentYear(String year) {
		boolean result = false;
		// Returns true exactly when the parsed value is 1 or more, for example "0" gives false and
		// "3" gives true; a non-numeric string throws NumberFormatException.
		int yearCount = Integer.parseInt(year);
		Calendar cNow = Calendar.getInstance();
		int temp = 1 - yearCount;
		if (temp <= 0) {
			result = true;
		}
		return result;
	}

	/**
	 * 比较两个日期是否为同一天
	 * 
	 * @param first
	 * @param second
	 * @return
	 */
	public static boolean compare2Day(long first, long second) {
		// Formatting both instants to yyyyMMdd in the default time zone reduces the check to
		// comparing calendar days.
		String date1 = formatDate(first, "yyyyMMdd");
		String date2 = formatDate(second, "yyyyMMdd");
		return date1.equals(date2);
	}

	public static boolean compare2Day(String first, String second) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		ParsePosition pos = new ParsePosition(0);
		// Parsing with a ParsePosition stops where the pattern ends, so any trailing text such as
		// a time of day is ignored. An unparseable string yields a null Date, and the format call
		// below then throws.
		Date firstDate = formatter.parse(first.trim(), pos);

		pos = new ParsePosition(0);
		Date secondDate = formatter.parse(second.trim(), pos);

		String date1 = formatter.format(firstDate);
		String date2 = formatter.format(secondDate);
		return date1.equals(date2);
	}

	/**
	 * 压缩图片
	 * 
	 * @param image
	 * @return
	 */
	public static Bitmap compressImage(Bitmap image) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The first encoding at quality 100 only measures size; the loop re-encodes from the
		// original bitmap each time, not from the previous output.
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int options = 100;
		// The size is compared in whole kilobytes, so output up to 103423 bytes (101 * 1024 - 1)
		// is accepted. A 350 KB result is re-encoded at 100, then 90, 80 and so on until it fits.
		while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;// 每次都减少10
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(
				baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		// The image must be non-null; getImage passes the result of getBitmap straight in.
		return BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
	}

	/**
	 * 压缩图片二进制
	 * 
	 * @param path
	 * @return
	 */
	public static byte[] compressImage2ByteArray(String path) {
		byte[] result = null;
		try {
			// getBitmap returns null for a missing or undecodable file, and null is then returned.
			Bitmap image = getBitmap(path);
			if (image == null) {
				return result;
			}

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
			int options = 100;
			// Here the quality drops before each re-encode, so the sequence is 100, 90, 80 and so
			// on, skipping the repeated 100 pass in compressImage.
			while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
				baos.reset();// 重置baos即清空baos
				options -= 10;// 每次都减少10
				image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中

			}
			result = baos.toByteArray();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 解密 提供加解密问题
	 * 
	 * @return
	 */
	public static String decrypt(String str) {
		// Null or empty input returns "" without calling Tool; any other string is passed to
		// Tool.julongXMPPDecoding.
		if (str != null && str.length() != 0) {
			return Tool.julongXMPPDecoding(str);
		} else {
			return "";
		}
	}

	/**
	 * 删除目录下不在指定路径列表（逗号分隔）中的文件
	 * 
	 * @param path
	 * @param types
	 */
	public static void delCacheFiles(String path, String types) {
		// Nothing is deleted when either argument is null or empty, so an empty keep-list cannot
		// wipe the directory.
		if (org.jivesoftware.smack.util.StringUtils.isNullOrEmpty(types)
				|| org.jivesoftware.smack.util.StringUtils
						.isNullOrEmpty(path)) {
			return;
		}
		File f = new File(path);
		if (f != null && f.exists() && f.isDirectory()) {
			try {
				File[] arr = f.listFiles();
				if (arr != null) {
					// Each entry is compared with a file's absolute path by exact, case-sensitive
					// string equality. With path "/x" and types "/x/a.jpg,/x/b.jpg", only other
					// files such as "/x/c.jpg" are deleted.
					String[] newTypes = types.split(",");
					for (File fileFrist : arr) {
						// Subdirectories and their contents are left alone; only direct child
						// files are considered.
						if (fileFrist.isDirectory()) {
							continue;
						}
						if (newTypes != null && newTypes.length > 0) {
							boolean isFind = false;
							for (String str : newTypes) {
								if (str.equals(fileFrist.getAbsolutePath())) {
									isFind = true;
									break;
								}
							}
							if (!isFind) {
								fileFrist.delete();
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * 删除指定目录下的文件
	 * 
	 * @param path
	 */
	public static void delDirContainer(String path) {
		File f = new File(path);
		// The directory at path itself is kept; only its contents are removed.
		if (f != null && f.exists()&& f.isDirectory()) {
			
				File[] arr = f.listFiles();
				if (arr != null) {
					for (File fileFrist : arr) {
						if (fileFrist.isDirectory()) {
							// deleteDir removes the subdirectory itself, so the delete call that
							// follows finds nothing left for that entry.
							deleteDir(fileFrist);
						}
						// Regular files whose name contains "temp_ffmpeg" are kept. The exception
						// applies only to files, so a directory with that name is still removed
						// above.
						if(fileFrist.isFile() && fileFrist.getName().contains("temp_ffmpeg")){
							
						}else{
							fileFrist.delete();
						}
					}
				}
			
		}
	}

	/**
	 * 删除该目录及该目录下所有文件
	 * 
	 * @param dir
	 */
	public static void deleteDir(File dir) {
		if (dir != null && dir.exists() && dir.isDirectory()) {
			File[] arr = dir.listFiles();
			if (arr != null) {
				for (File fileFrist : arr) {
					// Children are removed depth-first because File.delete fails on a directory
					// that still has entries.
					if (fileFrist.isDirectory()) {
						deleteDir(fileFrist);
					}
					fileFrist.delete();
				}
			}
			// The directory is removed last, after it has been emptied.
			dir.delete();
		}
	}

	public static void deleteDir(String path) {
		if (path != null && path.length() > 0) {
			File dir = new File(path);
			deleteDir(dir);
		}
	}

	/**
	 * 删除该文件
	 * 
	 * @param file
	 */
	public static boolean deleteFile(File file) {
		if (file != null && file.exists()) {
			// Directories are refused and give false; for a file, the result of File.delete is
			// returned.
			if (!file.isDirectory()) {
				return file.delete();
			}
		}
		return false;
	}

	public static boolean deleteFile(String path) {
		if (path != null && path.length() > 0) {
			File file = new File(path);
			return deleteFile(file);
		}
		return false;
	}

	/**
	 * 获取手机像素
	 * 
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel; for example, 3dp at density
		// 1.5 gives 4.5 + 0.5 = 5px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 两个日期之间的间隔天数
	 * 
	 * @param first
	 *            比较小的日期
	 * @param second
	 * @return
	 */
	public static int distance2Day(String first, String second) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		ParsePosition pos = new ParsePosition(0);
		Date firstDate = formatter.parse(first.trim(), pos);

		pos = new ParsePosition(0);
		Date secondDate = formatter.parse(second.trim(), pos);

		// Both dates parse to local midnight. A null result from an unparseable string fails here
		// with a NullPointerException.
		long l = secondDate.getTime() - firstDate.getTime();

		// Integer division truncates toward zero. Day 1 to day 5 of a month gives 4, and a second
		// date earlier than the first gives a negative count.
		return (int) (l / (24 * 60 * 60 * 1000));
	}

	/**
	 * 加密 提供加解密问题
	 * 
	 * @return
	 */
	public static String encrypt(String str) {
		if (str != null && str.length() != 0) {
			return Tool.julongXMPPEncoding(str);
		} else {
			return "";
		}
	}

	/**
	 * 转换为默认格式显示的时间
	 * 
	 * @param seconds
	 * @return
	 */

	public static String formatDate(long seconds) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// The argument goes straight to java.util.Date, so it is taken as milliseconds since the
		// epoch.
		Date date = new Date(seconds);
		return sdf.format(date);
	}

	public static String formatDate(long seconds, String model) {
		String str = "";
		try {
			// An invalid pattern makes the constructor throw IllegalArgumentException, which is
			// caught, and "" is returned. Locale.CHINA controls the language of any month or
			// weekday names.
			SimpleDateFormat sdf = new SimpleDateFormat(model, Locale.CHINA);
			Date date = new Date(seconds);
			return sdf.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 格式化(年月日)
	 * 
	 * @param originDate秒
	 * @return
	 */
	public static String formatDate(String originDate) {
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日");
		// The input is a decimal count of seconds, scaled to milliseconds. A non-numeric string
		// throws NumberFormatException, which is not caught here.
		Date date = new Date(Long.parseLong(originDate) * 1000);
		return sdf2.format(date);
	}

	/**
	 * 格式化（秒，分，小时，天）
	 * 
	 * @param mss
	 * @return
	 */
	public static String formatDate22unit(long mss) {
		String dateTimes = "";
		// Each range keeps only the two largest units. For example, 90500 ms gives "1分钟30秒",
		// 3660000 gives "1小时1分钟", and 90000000 gives "1天1小时".
		if (mss < 60000) {// 小于1分钟
			dateTimes = mss / 1000 + "秒";
		} else if (mss == 60000) {
			dateTimes = 1 + "分钟";
		} else if (mss < 3600000) {// 小于1小时
			long min = mss / 60000;
			dateTimes = min + "分钟";
			long mm = mss % 60000;
			dateTimes += mm / 1000 + "秒";
			;
		} else if (mss == 3600000) {
			dateTimes = 1 + "小时";
		} else if (mss < 86400000) {// 小于1天
			long h = mss / 3600000;//
			dateTimes = h + "小时";
			long m = mss % 3600000;
			long mm = m / 60000;
			dateTimes += mm + "分钟";

		} else if (mss == 86400000) {
			dateTimes = 1 + "天";
		} else if (mss > 86400000) {
			long days = mss / 86400000;// 天
			dateTimes = days + "天";
			long h = (mss % 86400000) / 3600000;//
			dateTimes += h + "小时";
		}
		return dateTimes;
	}

	/**
	 * 转换为有秒的日期
	 * 
	 * @param seconds
	 * @return
	 */
	public static String formatDateSS(long seconds) {
		// Like formatDate(long), the value is treated as milliseconds.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(seconds);
		return sdf.format(date);
	}

	/**
	 * 转为中文月份
	 * 
	 * @param month
	 * @return
	 */
	public static String formatMonth(String month) {
		// Only zero-padded two-digit strings are translated; "1" or "13" comes back unchanged.
		if ("01".equals(month)) {
			month = "一月";
		} else if ("02".equals(month)) {
			month = "二月";
		} else if ("03".equals(month)) {
			month = "三月";
		} else if ("04".equals(month)) {
			month = "四月";
		} else if ("05".equals(month)) {
			month = "五月";
		} else if ("06".equals(month)) {
			month = "六月";
		} else if ("07".equals(month)) {
			month = "七月";
		} else if ("08".equals(month)) {
			month = "八月";
		} else if ("09".equals(month)) {
			month = "九月";
		} else if ("10".equals(month)) {
			month = "十月";
		} else if ("11".equals(month)) {
			month = "十一月";
		} else if ("12".equals(month)) {
			month = "十二月";
		}
		return month;
	}

	/**
	 * 数字过大时 转换为万、亿或兆
	 * 
	 * @param count
	 *            数字
	 * @param precision
	 *            显示小数点后几位
	 * @return
	 */
	public static String formatNumber(long count, int precision) {
		// The precision builds a format such as "%.1f". String.format uses the default locale, so
		// the decimal separator can vary.
		String format = "%." + precision + "f";
		if (count < 10000) {
			return count + "";
		} else if (count < 100000000L) {
			return String.format(format, count / 10000.0) + "万";
		} else if (count < 1000000000000L) {
			return String.format(format, count / 1E8) + "亿";
		} else if (count < 10000000000000000L) {
			return String.format(format, count / 1E12) + "兆";
		}
		// Counts of 10^16 and above fall through to this fixed text.
		return "数据过大";
	}

	/**
	 * 转为“分``秒“
	 * 
	 * @param second
	 * @return
	 */
	public static String formatSecond(int second) {
		int s;
		int m;
		// Minutes and seconds are not zero-padded; 75 gives "1`15``", 65 gives "1`5``", and 45
		// gives "45``".
		m = second / 60;
		s = second % 60;
		if (m == 0) {
			return s + "``";
		} else {
			return m + "`" + s + "``";
		}
	}

	public static Bitmap getBitmap(String path) {
		Bitmap bitmap = null;
		File file = new File(path);
		if (!file.exists()) {
			bitmap = null;
		} else {
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			// The first pass reads only the dimensions, so no pixel memory is allocated before the
			// sample size is known.
			newOpts.inJustDecodeBounds = true;// 只读图像边界
			bitmap = BitmapFactory.decodeFile(path, newOpts);
			newOpts.inJustDecodeBounds = false;
			int w = newOpts.outWidth;
			int h = newOpts.outHeight;
			int maxWidth = 480;
			int maxHeight = 800;
			int be = 1;// 缩小比例
			// Only the longer side is checked, against 480 for landscape and 800 for portrait. A
			// square image matches neither branch and is never downsampled.
			if (w > h && w > maxWidth) {
				// Truncating division: 1920x1080 gives be = 4, so the result is about 480x270,
				// while 1000x1200 gives be = (int) 1.5 = 1.
				be = (int) (newOpts.outWidth / (float) maxWidth);
			} else if (w < h && h > (float) maxHeight) {
				be = (int) (newOpts.outHeight / (float) maxHeight);
			}
			if (be <= 0)
				be = 1;
			newOpts.inSampleSize = be;
			bitmap = BitmapFactory.decodeFile(path, newOpts);
		}
		return bitmap;
	}

	/**
	 * 获取班级圈 消息数据(因网络不好 或服务端繁忙时，可不处理)
	 */
	public static void getClazzCircleNewMsgCount(Context context, boolean isCheck) {
		try {
			// The account name prefixes the throttle key, so each user has a separate last-request
			// time.
			String username = PreferencesUtils.getSharePreStr(context,
					"account_username").trim();
			boolean isHavePower = Utils.isHavePower(context, "circle");
			if (isHavePower) {
				long timeLong = 0;
				if (!org.jivesoftware.smack.util.StringUtils
						.isNullOrEmpty(PreferencesUtils
								.getSharePreStr(context,username
										+ "lastTime2GetMsg"))) {
					timeLong = Long.parseLong(PreferencesUtils
							.getSharePreStr(context,username
									+ "lastTime2GetMsg"));
				}
				// With isCheck false the request always goes out; with isCheck true it goes out
				// only if more than 60 seconds have passed since the stored time, or if none is
				// stored.
				if (isCheck == false
						|| System.currentTimeMillis() - timeLong > 60 * 1000) {
					ClazzCircle clazzCircle = new ClazzCircle(context, null);
					clazzCircle.asyGetNewMsgCount();
					// The time is recorded as soon as the asynchronous request starts, whether or
					// not it later succeeds.
					PreferencesUtils.putSharePre(context,username
							+ "lastTime2GetMsg",
							System.currentTimeMillis() + "");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 封装json
	 */
	public static String getContent(StudyPubSub studyPubSub, Context context) {
		String result = "";
		try {
			// Builds {"pubsub": {organization, title, author, releaseTime, content}}. The author
			// fields come from the current user in KernerHouse, not from studyPubSub.
			JSONObject json1 = new JSONObject();
			JSONObject json2 = new JSONObject();
			json2.put("organizationID", studyPubSub.getOrganizationID());
			json2.put("organizationName", studyPubSub.getOrganizationName());
			json1.put("organization", json2);

			json1.put("title", studyPubSub.getTitle());
			StudyRouster myInfo = KernerHouse.instance().getMyInfo(context);
			JSONObject json3 = new JSONObject();
			json3.put("authorName", myInfo.getNickName());
			// getXmppJid makes sure the author ID carries the "@" + host suffix.
			json3.put("authorID", getXmppJid(myInfo.getJid()));
			json3.put("authorURL", myInfo.getHeadUrl());
			
			json1.put("author", json3);

			json1.put("releaseTime", studyPubSub.getReleaseTime());

			JSONObject json4 = new JSONObject();
			json4.put("textContent", studyPubSub.getTextContent());
			json4.put("imgContent", studyPubSub.getImgContent());
			json4.put("audioContent", studyPubSub.getAudioContent());
			// audioLong is sent as a string, not a number.
			json4.put("audioLong", String.valueOf(studyPubSub.getAudioLong()));
			json1.put("content", json4);

			JSONObject json5 = new JSONObject();
			json5.put("pubsub", json1);
			result = json5.toString();
			System.out.println(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 返回星期几
	 * 
	 * @param myContext
	 * @return
	 */
	public static String getDateWeek(Context myContext, Date dt) {
		String[] arr = null;
		if (dt == null) {
			return null;
		}
		// The week_idx array must hold seven entries ordered Sunday first, to match DateToWeek's 1
		// to 7 range.
		arr = myContext.getResources().getStringArray(R.array.week_idx);
		int week = DateToWeek(dt);
		return arr[week - 1];
	}

	/**
	 * 获取手机内存路径
	 * 
	 * @param myContext
	 * @return
	 */
	public static String getDownloadPath(Context myContext) {
		String path = "";
		try {
			path = Environment.getExternalStorageDirectory().getAbsolutePath();
		} catch (Exception e) {
			// The fallback is used only when reading the external directory throws.
			path = DiskCacheUtils.getBaseCachePath(myContext);
		}
		return path;
	}

	/**
	 * 转换消息中的日期格式
	 * 
	 * @param strDate
	 * @return
	 */
	public static String getFormatDate(String strDate) {
		// 解析消息时间
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		ParsePosition pos = new ParsePosition(0);
		Date strtodate = formatter.parse(strDate, pos);
		// 将给定的日期增加一天
		Date nowdate = new Date();
		// Tomorrow's date is formatted to yyyy-MM-dd and parsed back to get the midnight that ends
		// today, so differences are measured from the end of today.
		Calendar c = new GregorianCalendar();
		c.setTime(nowdate);
		c.add(Calendar.DATE, 1);// 今天+1天
		Date date = c.getTime();
		// 日期格式化对象
		SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd");
		String strDate2 = formatter2.format(date);
		Date date2 = new Date();
		try {
			date2 = formatter2.parse(strDate2);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// 对比时间
		String dateStr = "";
		// A message from today sits between 0 and 24 hours before that midnight, giving today. For
		// example, 10:00 yesterday is 38 hours back, and 38 / 24 = 1 gives 昨天. Future messages
		// fail every range and are shown as a date. strDate must match yyyy-MM-dd HH:mm:ss,
		// otherwise strtodate is null and getTime throws.
		if (date2.getTime() - strtodate.getTime() > 0
				&& (date2.getTime() - strtodate.getTime()) / (24 * 60 * 60 * 1000) <= 0) { // 一天有24*60*60*1000
																							// 毫秒
			dateStr = "今天";
		} else if ((date2.getTime() - strtodate.getTime())
				/ (24 * 60 * 60 * 1000) > 0
				&& (date2.getTime() - strtodate.getTime())
						/ (24 * 60 * 60 * 1000) <= 1) {
			dateStr = "昨天";
		} else if ((date2.getTime() - strtodate.getTime())
				/ (24 * 60 * 60 * 1000) > 1
				&& (date2.getTime() - strtodate.getTime())
						/ (24 * 60 * 60 * 1000) <= 2) {
			dateStr = "前天";
		} else {
			dateStr = formatter2.format(strtodate);
		}
		return dateStr;
	}

	public static Bitmap getImage(String pathString) {
		// The path must point to a decodable image, because compressImage needs a non-null bitmap.
		return compressImage(getBitmap(pathString));

	}

	/**
	 * 按指定宽高压缩本地图片
	 * 
	 * @param pathString
	 * @return
	 */
	public static Bitmap getImage(String pathString, int width, int height) {
		Bitmap image = null;

		float ww = width;
		float hh = height;
		try {
			// Any exception from FileUtil is printed and null is returned.
			image = FileUtil.compressImageFromFile(pathString, ww, hh);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}

	public static String getInterval(String StringDate) {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		ParsePosition pos = new ParsePosition(0);
		Date strtodate = formatter.parse(StringDate, pos);
		// A time in the future gives a negative interval, which is below 10 seconds and so shows
		// as "刚刚".
		long interval = (new Date().getTime()) - strtodate.getTime();
		if (interval / 1000 < 10) {
			return "刚刚";
		} else if (interval / 1000 < 60 && interval / 1000 >= 10) {
			// The modulo keeps only the unit in range; 25 s gives "25秒前", and 90 s falls to the
			// next branch as 90000 % 3600000 / 60000 = "1分钟前".
			return interval % 60000 / 1000 + "秒前";
		} else if (interval / 1000 < 60 * 60 && interval / 1000 >= 60) {
			return interval % 3600000 / 60000 + "分钟前";
		} else if (interval / 1000 < 60 * 60 * 24 && interval / 1000 >= 60 * 60) {
			return interval / 3600000 + "小时前";
		} else {
			return interval / 3600000 / 24 + "天前";
		}
	}

	/**
	 * 获取json指定属性 值方法封装
	 * 
	 * 
	 * @param json
	 * @param key
	 * @return
	 */
	public static JSONObject getJsonObj(JSONObject json, String key) {
		JSONObject result = null;
		try {
			// A missing key, or a value that is not an object, gives null.
			result = json.getJSONObject(key);
		} catch (JSONException e) {

		}
		return result;
	}

	public static String getLocalIpAddress(Context myContext) {
		int ipAddress;
		String str = "";
		try {
			WifiManager wifiManager = (WifiManager) myContext
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			// WifiInfo reports the IPv4 address as an int with the first octet in the low byte,
			// which is why int2ip reads the bytes from low to high.
			ipAddress = wifiInfo.getIpAddress();
			str = int2ip(ipAddress);
		} catch (Exception e) {
			// On failure the exception's message is returned in place of an address, so callers
			// may get text that is not an IP.
			str = e.getMessage();
			return str;
		}
		return str;
	}

	public static void getNews(final Context context, boolean isRefresh) {
	};

	// 拍照
	public static File getOutputMediaFile(int type) {

		File mediaFile = null;
		File mediaStorageDir = new File(
				Environment.getExternalStorageDirectory(), "OChat/Friend");

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {

				return mediaFile;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "IMG_Friend_" + timeStamp + ".jpg");
		} else if (type == MEDIA_TYPE_VIDEO) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "VID_Friend_" + timeStamp + ".mp4");
		} else {
			return null;
		}
		return mediaFile;
	}

	// 拍照
	public static Uri getOutputMediaFileUri(int type) {
		// The type must be MEDIA_TYPE_IMAGE or MEDIA_TYPE_VIDEO and the folder must be creatable;
		// otherwise null reaches Uri.fromFile.
		return Uri.fromFile(getOutputMediaFile(type));
	}

	public static int getStatusBarHeight(Context myContext) {

		int result = 0;
		// Looks up the platform's own status_bar_height dimension; 0 is returned if the identifier
		// is not found.
		int resourceId = myContext.getResources().getIdentifier(
				"status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = myContext.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * 获取推送信息的摘要
	 * 
	 * @param message
	 * @return
	 */
	public static String getSummary(Context context, StudyMessage message) {
		String newMessage = "";
		// These type codes are text messages; their summary is the text with expression markup
		// turned into descriptions.
		if (message.getMessageType() == 1
				|| message.getMessageType() == 1000
				|| message.getMessageType() == 100
				|| message.getMessageType() == 101
				|| message.getMessageType() == 102
				|| message.getMessageType() == 103
				|| message.getMessageType() == 200
				|| message.getMessageType() == 201
				|| message.getMessageType() == 202
				|| message.getMessageType() == 300
				|| message.getMessageType() == 400
				|| message.getMessageType() == 401
				|| message.getMessageType() == 402
				|| message.getMessageType() == 403
				|| message.getMessageType() == 404
				|| message.getMessageType() == 405) {

			newMessage = expressionUtil.replaceContent2Des(context,
					message.getTextContent());

		} else if (message.getMessageType() == 2) {
			newMessage = context.getResources().getString(R.string.pic_brackets);
		} else if (message.getMessageType() == 6) {
			newMessage = "[小视频]";
		} else if (message.getMessageType() == 7) {
			newMessage = expressionUtil.replaceContent2Des(context, message.getTextContent());
		} else if (message.getMessageType() == 3) {
			newMessage = context.getResources().getString(R.string.sound_brackets);
		} else if (message.getMessageType() == 20) {
			newMessage = "[MP3]";
		} else if (message.getMessageType() == 21) {
			newMessage = context.getResources().getString(
					R.string.file_brackets);
		} else if (message.getMessageType() == 22) {// 外链
			newMessage = context.getResources()
					.getString(R.string.link_brackets);

		} else if (message.getMessageType() == 8) {
			// For type 8, a non-empty classify becomes "[classify] ". The title is appended only
			// when the classify is exactly "通知"; any other classify shows only its tag.
			if (message.getNotifyClassify() != null
					&& !"".equals(message.getNotifyClassify())) {
				newMessage = "[" + message.getNotifyClassify() + "] ";
				if ("[通知] ".equals(newMessage)) {
					String title = message.getMessageTitle() == null ? "" : message.getMessageTitle();
					newMessage += expressionUtil.replaceContent2Des(context,title);

				}
			} else {
				// Without a classify, the title is shown after a fixed "[通知] " prefix, with no
				// expression replacement.
				String title = message.getMessageTitle() == null ? "" : message.getMessageTitle();
				newMessage = "[通知] " + title;

			}
		} else {
			// Any type not listed gets the generic media placeholder.
			newMessage = context.getResources().getString(
					R.string.media_brackets);
			;
		}

		return newMessage;
	}

	/**
	 * 获取当前时间
	 * 
	 * @param dt
	 * @return
	 */
	public static String getTimeFormatText(Context myContext, Date dt) {

		if (dt == null) {
			return null;
		}
		String result = "";
		// 本地化输出
		SimpleDateFormat dateFormat = null;
		String[] arr = myContext.getResources().getStringArray(
				R.array.week_idx);

		int weekRead = DateToWeek(dt);
		// Any day other than today, a week ago on the same weekday too, shows its weekday.
		if (!DateUtils.isToday(dt.getTime())) {
			dateFormat = new SimpleDateFormat("HH:mm");
			// weekRead runs 1 to 7 Sunday first, so it indexes week_idx with weekRead - 1.
			result = arr[weekRead - 1] + " " + dateFormat.format(dt);
		} else {
			dateFormat = new SimpleDateFormat("HH:mm");
			result = dateFormat.format(dt);
		}
		return result;
	}

	public static String getTimeFormatTextEx(Context myContext, Date dt) {

		if (dt == null) {
			return null;
		}
		String result = "";
		// 本地化输出
		SimpleDateFormat dateFormat = null;
		String[] arr = myContext.getResources().getStringArray(
				R.array.week_idx);

		int weekRead = DateToWeek(dt);
		// Any day other than today shows only the weekday name with no time, while today shows
		// HH:mm.
		if (!DateUtils.isToday(dt.getTime())) {
			result = arr[weekRead - 1];
		} else {
			dateFormat = new SimpleDateFormat("HH:mm");
			result = dateFormat.format(dt);
		}
		return result;
	}

	public static String getUUid() {
		// Only the second random UUID is returned; the 36-character string has the form
		// 8-4-4-4-12.
		UUID uuid = UUID.randomUUID();
		uuid = UUID.randomUUID();
		return uuid.toString();
	}

	/**
	 * 根据日期获取是星期几
	 * 
	 * @param date
	 * @return
	 */
	public static String getWeek(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		String week = "";
		// DAY_OF_WEEK 1 is Sunday through 7 Saturday; each value maps to its Chinese weekday name.
		if (calendar.get(Calendar.DAY_OF_WEEK) == 1) {
			week = "星期日";
		}

		if (calendar.get(Calendar.DAY_OF_WEEK) == 2) {
			week = "星期一";
		}

		if (calendar.get(Calendar.DAY_OF_WEEK) == 3) {
			week = "星期二";
		}

		if (calendar.get(Calendar.DAY_OF_WEEK) == 4) {
			week = "星期三";
		}

		if (calendar.get(Calendar.DAY_OF_WEEK) == 5) {
			week = "星期四";
		}

		if (calendar.get(Calendar.DAY_OF_WEEK) == 6) {
			week = "星期五";
		}

		if (calendar.get(Calendar.DAY_OF_WEEK) == 7) {
			week = "星期六";
		}

		return week;
	}

	/**
	 * 返回xmppJid,主要用在登录
	 * 
	 * @param jid
	 * @return
	 */
	public static String getXmppJid(String jid) {
		// The check looks for "@" + HOST anywhere in the string. For example, "u1" becomes "u1@" +
		// HOST, while an already qualified JID is returned as is; a null jid throws.
		if (!jid.contains("@" + StudyApplication.HOST)) {
			return jid + "@" + StudyApplication.HOST;
		}
		return jid;

	}

	@TargetApi(19)
	public static void initSystemBar(Activity hr, int color) {
		// The translucent flag is applied only on API 19 and later; the tint view is set up on
		// every version.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentFlag(hr, true);
		}
		// A color of 0 skips tinting, leaving the status bar translucent only.
		if (color != 0) {
			SystemBarTintManager mTintManager = new SystemBarTintManager(hr);
			mTintManager.setStatusBarTintEnabled(true);
			mTintManager.setTintColor(color);
		}
	}

	/**
	 * 初始化系统栏
	 * 
	 * @param hr
	 * @param isStartBackground
	 */
	@TargetApi(19)
	public static void initSystemBar(Activity hr, boolean isStartBackground) {
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentFlag(hr, true);
		}
		SystemBarTintManager mTintManager = new SystemBarTintManager(hr);
		mTintManager.setStatusBarTintEnabled(true);
		// Without the background flag the bar gets the dark tint; with it the tint is 0, which is
		// fully transparent.
		if (!isStartBackground) {
			mTintManager.setTintColor(Color.parseColor("#303540"));
		} else {
			mTintManager.setTintColor(0);
		}
	}

	public static String int2ip(int i) {
		StringBuilder sb = new StringBuilder();
		sb.append(i & 0xFF).append(".");
		sb.append((i >> 8) & 0xFF).append(".");
		sb.append((i >> 16) & 0xFF).append(".");
		sb.append((i >> 24) & 0xFF);
		return sb.toString();
	}
	
	/**
	 *  Activity是否已在任务栈中运行
	 * @param context
	 * @param cls
	 * @return
	 */
	public static boolean isActivityExist(Context context,Class<?> cls){
	
		  Intent intent = new Intent(context, cls);
		  // resolveActivity returns null when no installed component matches the intent; in that
		  // case the method returns false without looking at tasks.
		  ComponentName cmpName = intent.resolveActivity(context
		                    .getPackageManager());
		  if (cmpName != null) { // 说明系统中存在这个activity
		            ActivityManager am = (ActivityManager) context
		                    .getSystemService(Context.ACTIVITY_SERVICE);
		            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(Integer.MAX_VALUE);
		            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
		                // Only the base (root) activity of each task is compared, so an activity
		                // running above another root is not detected.
		                if (taskInfo.baseActivity.equals(cmpName)) { // 说明它已经启动了
		                    return true;
		                }
		            }
		        } 
		 return false;
	}

	/**
	 * 判断app是否在前台运行
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isAppOnForeground(Context context) {
		boolean result = false;
		ActivityManager activityManager = (ActivityManager) context
				.getApplicationContext().getSystemService(
						Context.ACTIVITY_SERVICE);
		String packageName = context.getApplicationContext()
				.getPackageName();

		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);  

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		// A null process list is treated as not in the foreground.
		if (appProcesses == null) {
			return result;
		}
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)) {
				// The app counts as in the foreground only when its main process has
				// IMPORTANCE_FOREGROUND and the keyguard is not restricting input.
				boolean isBackground = appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				boolean isLockedState = km
						.inKeyguardRestrictedInputMode();
				if (isBackground || isLockedState) {
					return result;
				} else {
					break;
				}
			}
		}
		return true;
	}

	public static boolean isEmpty(String url) {
		// Matches "null" in any letter case, which is broader than isNullOrEmpty.
		return url == null || url.length() == 0
				|| "null".equalsIgnoreCase(url);
	}
	
	// 是否开启GPS定位
	public static boolean isGPSOpen(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// GPS定位
		boolean IsOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		// 网络状态
		 boolean isOpen = NetworkControl.getNetworkState(context);
		// Returns true if either the GPS provider is enabled or the device has a network
		// connection.
		if (IsOpen || isOpen) {
			return true;
		}else {
			return false;
		} 
	}

	// 是否具有权限(true:具有，false：不具有)
	public static boolean isHavePower(Context context, String strPower) {
		boolean isHavePower = false;
		String userCode = PreferencesUtils.getSharePreStr(context,
				"account_username").trim();
		// Permission checks need a logged-in account name; without one, the database is not
		// queried.
		if (userCode == null || userCode.length() == 0) {
			return false;
		}
		try {

				// A database error leaves the result false, so failures read as having no
				// permission.
				isHavePower = DBManager.Instance(context).getBusinessDb()
						.queryBusiPower(strPower);

		} catch (Exception ex) {
		}
		return isHavePower;
	}

	public static boolean isInsertPatrolRecord(final Context myContext,
			StudySetting setting) {
		boolean result = false;
		try {
			if (isHavePower(myContext, "inspect_daily")) {
				StudySetting mySetting = setting;
				// With no setting passed in, the locally stored setting is loaded, and if there is
				// none the result is false.
				if (mySetting == null) { // 仅本地记录
					mySetting = DBManager.Instance(myContext).getMySettingDb()
							.queryIsLocalDb();
					if (mySetting == null) {
						return result;
					}
				}
				// With no active network type, records are always stored locally.
				if (NetworkControl.getNetType(myContext) == null) {
					result = true;

				} else {
					String type = NetworkControl.getNetType(myContext)
							.getTypeName();
					// On WIFI, local storage is chosen only when the network state reports no
					// connection.
					if ("WIFI".equals(type)) {
						if (NetworkControl.getNetworkState(myContext) == false) {
							result = true;
						}
					} else {
						// On other networks, a patrolUploadSet of 1 always gives true, 0 gives
						// true only when offline, and any other value gives false.
						int n = mySetting.getPatrolUploadSet();
						if (n == 1) {
							if (!"WIFI".equals(type)) {
								result = true;
							}
						} else if (n == 0) {
							if (NetworkControl
									.getNetworkState(myContext) == false) {
								result = true;
							}
						}
					}

				}
			}
		} catch (Exception ex) {
		}
		return result;
	}

	public static boolean isNotEmpty(String url) {
		return !isEmpty(url);
	}

	/**
	 * 是否未注销
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNotLogout(Context context) {
		boolean result = false;
		String userNmae = PreferencesUtils.getSharePreStr(context,
				"account_username");
		String password = PreferencesUtils.getSharePreStr(context,
				"account_password");
		// Both the stored account name and password must be non-empty; quitApk clears the
		// password, so this turns false after logout.
		if (userNmae.length() > 0 && password.length() > 0) {
			result = true;
		}
		return result;
	}

	/**
	 * 判断值，如果为""或null，再给它赋默认值
	 * 
	 * @param key
	 * @return
	 */
	public static String isNull(JSONObject json, String key) {
		String result = "";
		try {
			// Missing keys and JSON null both give ""; getString turns numbers and booleans into
			// their text.
			if (!json.isNull(key)) {
				result = json.getString(key);
			}
		} catch (JSONException e) {
		}
		return result;
	}

	/**
	 * 当前字符串是否为空，为空返回true
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isNullOrEmpty(String str) {
		// Only "null" and "NULL" are treated as empty here, so "Null" passes, unlike in isEmpty.
		return str == null || str.length() == 0 || "null".equals(str)
				|| "NULL".equals(str);

	}

	/**
	 * 判断是否是同一周
	 * 
	 * @param beginDate
	 * @param targetDate
	 * @return
	 */
	public static boolean isSameWeek(Date beginDate, Date targetDate) {
		boolean result = true;
		if (beginDate == null || targetDate == null)
			result = false;
		else {
			Calendar calTmp = Calendar.getInstance();
			calTmp.setTime(beginDate);
			// Moves to the Sunday of beginDate's calendar week while keeping its time of day; the
			// window runs seven days from there.
			calTmp.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			Calendar calBegin = Calendar.getInstance();
			calBegin.setTime(calTmp.getTime());
			Calendar calEnd = Calendar.getInstance();
			calEnd.setTime(calBegin.getTime());
			calEnd.add(Calendar.DATE, 7);

			Calendar calTar = Calendar.getInstance();
			calTar.setTime(targetDate);

			// Both ends are exclusive. If beginDate is a Wednesday at 09:00, a target at exactly
			// Sunday 09:00 is outside the window.
			if (calTar.after(calBegin) && calTar.before(calEnd)) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * 判断本应用的服务是否正在运行
	 */
	public static boolean isServiceWork(Context mContext, String serviceName) {
		boolean isWork = false;

		ActivityManager myManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runningService = myManager
				.getRunningServices(Integer.MAX_VALUE);
		if (runningService.size() > 0) {
			// Matching the uid limits the check to this app's own services; serviceName must be
			// the fully qualified class name.
			int myUid = android.os.Process.myUid();
			for (int i = 0; i < runningService.size(); i++) {
				String mName = runningService.get(i).service.getClassName()
						.toString();
				if (runningService.get(i).uid == myUid
						&& mName.equals(serviceName)) {
					isWork = true;
					break;
				}
			}
		}
		return isWork;
	}

	/**
	 * 判断activity是否在栈顶
	 * 
	 * @param mContext
	 * @return
	 */

	@SuppressWarnings("deprecation")
	public static boolean isTopActivity(Context mContext, String className) {
		if (className == null) {
			return false;
		}
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// 获得当前正在运行的activity
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks != null && tasks.size() == 1) {
			// 获得第一个activity
			ActivityManager.RunningTaskInfo task = tasks.get(0);
			String topActivityName = task.topActivity.getClassName();
			if (!className.equalsIgnoreCase(topActivityName)) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}

	}

	public static String makeSafe(String s) {
		if (s == null) {
			return "";

		} else {
			return s;
		}
	}

	/**
	 * 播放声音
	 * @param context
	 */
	public static void playSound(Context context, int ringId) {
		// Builds an android.resource URI from the package name and raw resource id; when
		// RingtoneManager cannot resolve it, nothing plays.
		Uri uri = Uri.parse("android.resource://" + context.getPackageName()
				+ "/" + ringId);// 自己的包路径
		Ringtone rt = RingtoneManager.getRingtone(context.getApplicationContext(), uri);
		if (rt != null) {
			rt.play();
		}
	}
    
	public static void putMsg2Local(String fileName, String cons) {
		FileOutputStream fos = null;
		try {
			String ipath = getDebugLogDir();
			File fp = new File(ipath);
			if (!fp.exists()) {
				fp.mkdirs();
			}
			File file = new File(ipath + fileName);
			if (!file.exists()) {
				file.createNewFile();
			}
			// Opening without append mode replaces any earlier content of the file; the text is
			// written as bytes in the platform default charset.
			fos = new FileOutputStream(file);
			fos.write(cons.getBytes());
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// The inverse of dip2px with the same rounding; for example, 45px at density 3.0 gives
		// 15.5, which truncates to 15dp.
		return (int) (pxValue / scale + 0.5f);
	}

	public static void queryAlertMsgs(final Context context) {
		// A one-thread executor runs the check once off the calling thread; shutdown lets the
		// queued task finish and then frees the thread.
		ScheduledExecutorService s = new ScheduledThreadPoolExecutor(1);
		Runnable run = new Runnable() {

			@Override
			public void run() {
				try {
					// 判断安全警告页面是否在栈顶(预警提示框不用管)
					if (isTopActivity(context, SafeAlertActivity.class.getName())) {
						return;
					}
					ArrayList<StudyMessage> msgsInfo = new ArrayList<StudyMessage>();
					String usercode = PreferencesUtils.getSharePreStr(context,
							"USER_CODE");
					// Unread safety messages for the stored USER_CODE are collected into msgsInfo.
					DBManager.Instance(context).getNotifyMessageDb()
							.queryNotReadSafeMessages(msgsInfo, usercode);
					if (msgsInfo.size() > 0) {
						boolean isHavedatamonitoring = false;
						for (int i = 0; i < msgsInfo.size(); i++) {
							if (msgsInfo.get(i).getMessageType() == 400) {
								isHavedatamonitoring = true;
								break;
							}
						}
						// When any message has type 400, the early-warning page is started again
						// only if it is already on top, and the safety alert page then opens with
						// the whole list as an extra.
						if (isHavedatamonitoring) {
							// 判断预警页面是否在栈顶
							if (isTopActivity(context,
									EarlyWarningPopActivity.class.getName())) {
								
								Intent intent1 = new Intent(context,
										EarlyWarningPopActivity.class);
								context.startActivity(intent1);
							}

							Intent intent = new Intent(context,
									SafeAlertActivity.class);
							intent.putExtra("msgsInfo", msgsInfo);
							context.startActivity(intent);
						} else {
							// Without a type 400 message, only the early-warning page is shown,
							// and only if it is not already on top.
							if (!isTopActivity(context,
									EarlyWarningPopActivity.class.getName())) {
								Intent intent1 = new Intent(context,
										EarlyWarningPopActivity.class);
								context.startActivity(intent1);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		s.execute(run);
		s.shutdown();
	}

	/**
	 * 清除数据后返回到登录页面
	 */
	public static void quitApk(Context myContext){
		
		 // The password is cleared first, so isNotLogout turns false and the start*Service helpers
		 // no longer relaunch services during or after logout.
		 PreferencesUtils.putSharePre(myContext,
				 "account_password", "");
		
		EventBus.getDefault()
		.post(new LoginEvent(
				LoginEvent.eConnect.on_login_out, 2));
		// 停止接听逻辑
		Intent dSevice = new Intent();
		dSevice.setComponent(new ComponentName("com.mx.garrano", "com.mx.garrano.service.StudyService"));
		myContext.stopService(dSevice);

		myContext.stopService(new Intent(myContext, UDPBroadcastService.class));
		// BUSINESS_URL is reloaded from the stored businessUrl, while the other server addresses
		// below are blanked.
		Constants.BUSINESS_URL = PreferencesUtils
				.getSharePreStr(myContext, "businessUrl");
		com.campus.conmon.PreferencesUtils.putSharePre(myContext, "LOCK_IS_OPEN", false);
		PreferencesUtils.putSharePre(myContext, "messageUrl", "");// 控制器地址（物联）
		PreferencesUtils.putSharePre(myContext, "userUrl", "");// xmpp地址
		PreferencesUtils.putSharePre(myContext, "rmsUrl", "");// 搜集地址
		PreferencesUtils.putSharePre(myContext, CampusApplication.MQTTTCP, "");// 物联地址
		PreferencesUtils.putSharePre(myContext, "questionUrl", "");// 问卷地址
		
		PreferencesUtils.putSharePre(myContext, "admintype", "");
		Constants.mListHanHuaDatas.clear();
		Constants.mTerminalDatas.clear();//物联终端
		// 清空url
		Constants.resetUrl("",
				"", "");
		// 关闭MQTT连接
		MQTTUtil.getInstantce().close();
		
		StudyApplication.mIsChangingAccount = false;
		// 将所有网络请求中信息设置为” 失败“
		DBManager.Instance(myContext).getNotifyMessageDb()
				.modifyMsgStatusSending2Fail();
		// 关闭数据库
		DBManager.Instance(myContext).closeDatabase();
		KernerHouse.instance().clear();
		PushAgent.getInstance(myContext).deleteAlias(PreferencesUtils.getSharePreStr(myContext, "USER_CODE"), "usercode", new UTrack.ICallBack() {
			
			@Override
			public void onMessage(boolean success, String message) {
				
			}
		});
		Intent intent = new Intent();
		intent.setClass(myContext, LoginActivity.class);
		// FLAG_ACTIVITY_NEW_TASK lets the login page start when myContext is a service or
		// application context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME); // 如果是服务里调用，必须加入new
													// task标识
		myContext.startActivity(intent);
		// When myContext is not an Activity the cast throws and is ignored, so only an Activity
		// caller is finished.
		try {
			Activity activity = (Activity) myContext;
			activity.finish();
		} catch (Exception ex) {
		}

	}
	
	/**
	 * Runs the same logout steps as quitApk but neither opens the login page nor finishes the
	 * caller.
	 */
	public static void quitApkWithSchema(Context myContext) {

        PreferencesUtils.putSharePre(myContext,
                "account_password", "");

        EventBus.getDefault()
                .post(new LoginEvent(
                        LoginEvent.eConnect.on_login_out, 2));
        // 停止接听逻辑
        Intent dSevice = new Intent();
        dSevice.setComponent(new ComponentName("com.mx.garrano", "com.mx.garrano.service.StudyService"));
        myContext.stopService(dSevice);

        myContext.stopService(new Intent(myContext, UDPBroadcastService.class));
        Constants.BUSINESS_URL = PreferencesUtils
                .getSharePreStr(myContext, "businessUrl");
        com.campus.conmon.PreferencesUtils.putSharePre(myContext, "LOCK_IS_OPEN", false);
        PreferencesUtils.putSharePre(myContext, "messageUrl", "");// 控制器地址（物联）
        PreferencesUtils.putSharePre(myContext, "userUrl", "");// xmpp地址
        PreferencesUtils.putSharePre(myContext, "rmsUrl", "");// 搜集地址
        PreferencesUtils.putSharePre(myContext, CampusApplication.MQTTTCP, "");// 物联地址
        PreferencesUtils.putSharePre(myContext, "questionUrl", "");// 问卷地址

        PreferencesUtils.putSharePre(myContext, "admintype", "");
        Constants.mListHanHuaDatas.clear();
        Constants.mTerminalDatas.clear();//物联终端
        // 清空url
        Constants.resetUrl("",
                "", "");
        // 关闭MQTT连接
        MQTTUtil.getInstantce().close();

        StudyApplication.mIsChangingAccount = false;
        // 将所有网络请求中信息设置为” 失败“
        DBManager.Instance(myContext).getNotifyMessageDb()
                .modifyMsgStatusSending2Fail();
        // 关闭数据库
        DBManager.Instance(myContext).closeDatabase();
        KernerHouse.instance().clear();
        PushAgent.getInstance(myContext).deleteAlias(PreferencesUtils.getSharePreStr(myContext, "USER_CODE"), "usercode", new UTrack.ICallBack() {

            @Override
            public void onMessage(boolean success, String message) {

            }
        });

    }

	public static String readFile(File file) {
		// Uses UTF-8; see readFile(File, String).
		return readFile(file, "utf-8");
	}

	/**
	 * @param file
	 * @param charset
	 *            "gbk","utf-8"
	 * @return
	 */

	public static String readFile(File file, String charset) {
		String result = "";
		BufferedReader reader = null;
		try {
			StringBuilder fileContent = new StringBuilder("");
			// A null file, a directory or a missing path gives "" without opening anything.
			if (file == null || !file.isFile()) {
				return fileContent.toString();
			}
			InputStreamReader read = new InputStreamReader(new FileInputStream(file), charset);
			reader = new BufferedReader(read);
			String line = null;
			while (true) {
				line = reader.readLine();
				if (line == null) {
					break;
				}
				// Lines are joined with "\r\n", whatever line endings the file had.
				if (!"".equals(fileContent.toString())) {
					fileContent.append("\r\n");
				}
				fileContent.append(line);
			}
			reader.close();
			result = fileContent.toString();
		} catch (IOException e) {
			// IO failures, including an unknown charset name, are rethrown unchecked instead of
			// returning partial text.
			throw new RuntimeException("IOException occurred. ", e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					throw new RuntimeException("IOException occurred. ", e);
				}
			}
		}
		return result;
	}

	public static String readFile(String fileNmae, String charset) {
		return readFile(new File(fileNmae), charset);
	}

	/**
	 * 对图片进行等比例缩放
	 * 
	 * @param bitmap
	 *            源图
	 * @param scale
	 *            缩放比例
	 * @return 返回 目标图
	 */
	public static Bitmap scalePic(Bitmap bitmap, float scale) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// 缩放图片动作
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
	}

	/**
	 * 判断400类型的消息是否已超过一天
	 * 
	 * @param msg
	 * @return
	 */
	public static boolean selectIs400OutofDate(StudyMessage msg) {
		if (msg.getMessageType() == 400) {
			try {
				boolean isOutofDay = false;
				String note = msg.getNote();
				// The note field must be JSON whose yaExeTime is a millisecond timestamp string;
				// anything else is caught and gives false.
				JSONObject json = new JSONObject(note);
				String yaExeTime = json.getString("yaExeTime");
				// True when more than 24 hours (86400000 ms) have passed since yaExeTime; messages
				// of other types are never reported as out of date.
				if ((System.currentTimeMillis() - Long.valueOf(yaExeTime)) > 1000 * 60 * 60 * 24) {
					isOutofDay = true;

				}
				return isOutofDay;
			} catch (Exception e) {
			}
		}
		return false;
	}

	/**
	 * 设置头像
	 * 
	 * @param iv
	 */
	public static void setHeadPhoto(Context context, StudyRouster roster,
			final ImageView iv, int cornerRadius) {
		if (roster != null) {
			if (roster.getToType() == 4) {
				if ("2".equals(roster.getROLE())) {// 机器人（公众号）
					Bitmap bitmap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.head_notify);
					// A mutable ARGB_8888 copy of the resource is made before it is passed to
					// bitmap2Round.
					Bitmap mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888,
							true);
					iv.setImageBitmap(ImageTools.bitmap2Round(mutableBitmap,
							cornerRadius * 2));
				} else {
					Bitmap bitmap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.head_subscribe);
					Bitmap mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888,
							true);
					iv.setImageBitmap(ImageTools.bitmap2Round(mutableBitmap,
							cornerRadius * 2));

				}
			} else {
				// For other roster types the avatar depends only on sex: "Y" selects the boy
				// image, and any other value, including null, the girl image.
				if ("Y".equals(roster.getSex())) {
					iv.setImageResource(R.drawable.head_boy_circle);
				} else {
					iv.setImageResource(R.drawable.head_girl_circle);
				}
			}
		}

	}

	public static void showUploadPatrolDialog(Context context, int onclick) {
		// The upload runs only when isInsertPatrolRecord says records should not stay local and
		// the network is connected.
		if (!isInsertPatrolRecord(context, null)) {
			if (NetworkControl.getNetworkState(context)) {
				ScheduledExecutorService s = new ScheduledThreadPoolExecutor(1);
				Runnable run = new Runnable() {

					@Override
					public void run() {
						try {
							// Records stuck as uploading are reset to failed first, and after a
							// one-second pause they are counted again for retry.
							DBManager.Instance(context)
									.getInspectionDb()
									.updateUploadingToFail();
							Thread.sleep(1000);
							String username = PreferencesUtils
									.getSharePreStr(context,
											"account_username");
							long duration = PreferencesUtils
									.getSharePreLong(context, username
											+ "patrolduration");
							// The arguments 5 and the per-user stored patrol duration select which
							// inspection records are counted.
							long count = DBManager
									.Instance(context)
									.getInspectionDb()
									.getRecordCount(
											5,
											duration);
							if (count > 0) {
								Intent intent = new Intent(context,
										UploadService.class);
								context.startService(intent);
								// The patrol uploader starts only if no upload is flagged as
								// running and the user has the inspect_daily permission.
								if (StudyApplication.mIsUploading == false
										&& isHavePower(context,
												"inspect_daily")) {
									count = DBManager
											.Instance(context)
											.getPatrolDb()
											.getRecordCount(
													5,
													duration);
									if (count > 0) {
										Intent intent1 = new Intent(context,
												com.campus.patrol.model.UploadService.class);
										context.startService(intent1);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				s.execute(run);
				s.shutdown();
			} 
		}
		// Independently of the upload check, onclick 0 on WIFI fetches patrol tasks on a separate
		// background thread.
		if (onclick == 0 && NetworkControl.isWifi(context)) {
        	
            ScheduledExecutorService s = new ScheduledThreadPoolExecutor(1);
            Runnable run = new Runnable() {

                @Override
                public void run() {
                    // 获取巡更任务
                    PatrolOperator patrol = new PatrolOperator(context);
                   patrol.getPatrolTask();
                }
            } ;
            s.execute(run);
            s.shutdown();
        } 
					
	}
	
	/**
	 * 启动守护服务
	 * @param mContext
	 */
	public static void startGuardService(Context mContext){

		ComponentName name = null;
		// Starts the guard service only when it is not already running and a user is logged in.
		if(!isServiceWork(mContext,"com.mx.garrano.Service1") && isNotLogout(mContext)){
			Intent service = new Intent();
			name = new ComponentName(mContext.getPackageName(),"com.mx.garrano.Service1");
			service.setComponent(name);
			mContext.startService(service);
		}
	}
	
	/**
	 * 启动xmpp服务
	 * @param context
	 */
	public static void startMyService(final Context context){
		ComponentName name = null;
		// 判断服务是否已运行
		if (!isServiceWork(context,XMPP) && isNotLogout(context)) {
			String account = PreferencesUtils.getSharePreStr(context,"account_username");
			String password = PreferencesUtils.getSharePreStr(context,"account_password");
			Intent service = new Intent();
			name = new ComponentName(context.getPackageName(),XMPP);
			service.setComponent(name);
			// The stored credentials are passed to the service as the "login" and "password"
			// extras.
			service.putExtra("login", account);
			service.putExtra("password", password);
			context.startService(service);
		}
	}
	
	public static void startServices(Context context){
		// Each starter checks the running state and the login state itself, so calling this again
		// does not start duplicates.
		startMyService(context);
		startStudyService(context);
	}
	
	/**
	 * 启动核心服务
	 * @param context
	 */
	public static void startStudyService(final Context context){
		ComponentName name = null;
		// 判断服务是否已运行
		if(!isServiceWork(context,"com.mx.garrano.service.StudyService") && isNotLogout(context)){
			Intent service = new Intent();
			name = new ComponentName(context.getPackageName(),"com.mx.garrano.service.StudyService");
			service.setComponent(name);
			context.startService(service);
		}
		
	}
	
	public static void stopAudioPlay(){
		// Each of the four players is stopped in its own try block, so a failure in one does not
		// keep the others playing.
		if(AudioPlayer.getInstance()!=null)
    	{
    		try {
				AudioPlayer.getInstance().stop();
			} catch (Exception e) {
			}
    	}
		if(com.mx.garrano.audiorecoder.AudioPlayer.getInstance()!=null)
    	{
    		try {
				com.mx.garrano.audiorecoder.AudioPlayer.getInstance().stop();
			} catch (Exception e) {
			}
    	}
		if(HomeworkAudioPlayer.getInstance()!=null)
    	{
    		try {
				HomeworkAudioPlayer.getInstance().stop();
			} catch (Exception e) {
			}
    	}
		 if(Mp3Player.getInstance()!=null)
	 		{
	 			try {
	 				Mp3Player.getInstance().stopPlayer();
				} catch (Exception e) {
				}
	 		}
	}
	/**
	 * 转换日期格式为yyyy-MM-dd HH:mm:ss
	 * 
	 * @param strDate
	 *            需要转换的日期
	 * @return
	 */
	public static long strToDateLong(String strDate) {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		ParsePosition pos = new ParsePosition(0);
		// strDate must match yyyy-MM-dd HH:mm:ss; otherwise parse returns null and getTime throws.
		Date strtodate = formatter.parse(strDate, pos);
		return strtodate.getTime();
	};

	public static boolean tabbleIsExist(SQLiteDatabase db, String tableName) {
		boolean result = false;
		if (tableName == null) {
			return false;
		}
		Cursor cursor = null;
		try {
			// The name is bound as a parameter, so it is never spliced into the SQL text;
			// sqlite_master lists one row per table.
			String sql = "select count(*) as c from Sqlite_master  where type ='table' and name =? ";
			cursor = db.rawQuery(sql, new String[] { tableName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
		} catch (Exception e) {
			// Query errors are swallowed, leaving result false.
			e.getMessage();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return result;
	}

	public static String trim(String data) {
		// Null becomes "", so callers always get a non-null string.
		if (data == null) {
			return "";
		}
		return data.trim();
	}

	public static String twoDateDistance(Date oldDate, Date nowDate) {

		if (nowDate == null || oldDate == null) {
			return null;
		}
		long timeLong = nowDate.getTime() - oldDate.getTime();
		// A newer oldDate gives a negative difference, which falls into the seconds branch.
		if (timeLong < 60 * 1000) {
			return timeLong / 1000 + "秒前";
		} else if (timeLong < 60 * 60 * 1000) {
			timeLong = timeLong / 1000 / 60;
			return timeLong + "分钟前";
		} else if (timeLong < 60 * 60 * 24 * 1000) {
			timeLong = timeLong / 60 / 60 / 1000;
			return timeLong + "小时前";
		} else if (timeLong < 60 * 60 * 24 * 1000 * 7) {
			timeLong = timeLong / 1000 / 60 / 60 / 24;
			return timeLong + "天前";
		} else if (timeLong < 60L * 60 * 24 * 1000 * 7 * 4) {
			timeLong = timeLong / 1000 / 60 / 60 / 24 / 7;
			return timeLong + "周前";
		} else {
			// From four weeks on, the absolute time is printed in the fixed GMT+08:00 zone, not
			// the device zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			return sdf.format(oldDate);
		}
	}

	public static void updateGridViewLayoutParams(MyGridView gridView,
			int colAmount, int wid, String VERSION) {
		int len = gridView.getAdapter().getCount();
		if (len <= 0) {
			return;
		}
		else if (len < colAmount) {
			// 根据当前数据动态调整列宽
			colAmount = len % colAmount;
		}
		
			
		// Four items are always laid out as two columns of two.
		if (len == 4) {
            colAmount = 2;
        }
		// 设置列数
		gridView.setNumColumns(colAmount);
		// 计算总宽
		int gridViewWidth = 0;
		if ("2".equals(VERSION)) {
			gridViewWidth = gridWidthsType2.get(colAmount);
		} else {
			gridViewWidth = gridWidths.get(colAmount);
		}
		// A cached width for this column count takes priority; only when none exists is the width
		// computed as wid * colAmount.
		if (gridViewWidth == 0) {
			gridViewWidth = wid * colAmount;
		}
		// 根据列数动态调整宽度
		ViewGroup.LayoutParams gridParams = gridView.getLayoutParams();
		if (colAmount == 1) {
			// A single column is given twice the column width plus 8px; for example, wid 100 gives
			// 208, while three items at wid 100 give 300.
			gridParams.width = gridViewWidth * 2 + 8;
		} else {
			gridParams.width = gridViewWidth;
		}
		gridView.setLayoutParams(gridParams);

		// The width cached is the value before the single-column doubling, and it is stored only
		// the first time each count is seen.
		if ("2".equals(VERSION)) {
			if (gridWidthsType2.get(colAmount) == 0) {
				gridWidthsType2.append(colAmount, gridViewWidth);
			}
		} else {
			if (gridWidths.get(colAmount) == 0) {
				gridWidths.append(colAmount, gridViewWidth);
			}
		}
	}

	/**
	 * 震动
	 * 
	 */
	@SuppressLint("NewApi")
	public static void vibratePhone(Context context) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// 如果系统存在震动器
		if (vibrator != null && vibrator.hasVibrator()) {
			// The pattern waits 0 ms and then vibrates for 500 ms; a repeat index of -1 plays it
			// once.
			vibrator.vibrate(new long[] { 0, 500 }, -1);// 0表示立即开始震动,500表示震动时长,-1表示不重复
		}
	}
}
