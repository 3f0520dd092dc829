/*
 * Static helpers for formatting and parsing timestamps, measuring the gap between two times in
 * seconds or minutes, turning an elapsed time into a relative-age label, and building time-based
 * random codes. Others run chmod and chown shell commands, and only when the OS name does not
 * contain WINDOWS. Several methods catch exceptions and return a fallback, an empty string or 0,
 * instead of throwing.
 */
package com.campus.activity;

import android.content.Context;

import com.mx.garrano.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public final class DateUtil {

	/**
	 * Private constructor keeps this class static-only.
	 */
	private DateUtil() {
	}
	
	/**
	 * 根据日期获得星期
	 */
	public static int DateToWeek(Date date) {
	    Calendar cal = Calendar.getInstance();
	    cal.setTime(date);
	    // DAY_OF_WEEK is 1 for Sunday through 7 for Saturday; the range check maps anything else
	    // to 0.
	    int idx = cal.get(Calendar.DAY_OF_WEEK);
	    if(idx <1 || idx >7) {
	    	idx = 0;
	    }
	    return idx;
	}
	
	public static void chmod(String pathName, String user) {
		try {
			File f=new File(pathName);
			// Only this method creates the directory first; chmodFile expects the path to exist.
			if(!f.exists()){
				f.mkdir();
			}
			String osName=System.getProperty("os.name").toUpperCase();
			String cmd = "";
			if(osName.indexOf("WINDOWS")==-1){
				cmd = "chmod -R 777 " + pathName;
				// The chmod process is started without waiting; only the chown process is waited
				// for and destroyed.
				Runtime.getRuntime().exec(cmd);
				Process p = Runtime.getRuntime().exec("chown -R " + user + " " + pathName);
				p.waitFor();
				p.destroy();
				p = null;
			}
		} catch(RuntimeException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
			// Restores the interrupt flag so callers can still see the interruption.
			Thread.currentThread().interrupt();
        } catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void chmodFile(String pathName, String user) {
		try {
			String osName=System.getProperty("os.name").toUpperCase();
			String cmd = "";
			if(osName.indexOf("WINDOWS")==-1){
				cmd = "chmod -R 777 " + pathName;
				Runtime.getRuntime().exec(cmd);
				Process p = Runtime.getRuntime().exec("chown -R " + user + " " + pathName);
				p.waitFor();
				p.destroy();
				p = null;
			}
		} catch(RuntimeException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
			Thread.currentThread().interrupt();
        } catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static final String getFormate(long time) {
		String format = "";
		try {
			// Produces 14 digits, year first and down to seconds; any failure returns an empty
			// string.
			format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(time);
		} catch (Exception e) {
			format = "";
		}
		return format;
	}
	public static final String getFormatDate(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time);
	}

	/**
	 * Inverse of getFormate; returns 0 when datetime is null or does not parse with the 14-digit
	 * pattern.
	 */
	public static final long getTime(String datetime) {
		long time = 0;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
			time = formatter.parse(datetime).getTime();
		} catch (Exception e) {
		}
		return time;
	}
	
	public static final String getFormatDateString(String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(new Date());
	}
	
	public static final String getFormatDateString(String pattern, long d) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(d);
	}

	/**
	 * 时间差 date2 - date1
	 * @return 时间相差的秒数
	 */
	public static int getSubTractDateSecond(Date date1, Date date2) {
		// Division truncates toward zero: 1999 ms gives 1 second and -1999 ms gives -1; intValue
		// keeps only the low 32 bits.
		long dcount = (date2.getTime()-date1.getTime())/1000;
		Long dcnt=new Long(dcount);
		return dcnt.intValue();
	}
	/**
	 * 时间差 date2 - date1
	 * @return 时间相差的分钟数
	 */
	public static int getSubTractDateTime(Date date1, Date date2) {
		// Same truncation in minutes: 119999 ms gives 1.
		long dcount = (date2.getTime()-date1.getTime())/(1000*60);
		Long dcnt=new Long(dcount);
		return dcnt.intValue();
	}

	public static int getSubTractLongTime(Long date1, Long date2) {
		// Unboxing a null Long here throws NullPointerException.
		long dcount = (date2-date1)/(1000*60);
		Long dcnt = new Long(dcount);
		return dcnt.intValue();
	}
	
	public static void setPathOrFilePopedom(String path) {
		String osName=System.getProperty("os.name").toUpperCase();
		if(osName.indexOf("WINDOWS")==-1) {
			try {
				Process p = Runtime.getRuntime().exec("chmod -R 777 " + path);
				p.waitFor();
				p.destroy();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 当前时间加三组随机数
	 */
	public static String getRandomCode(){ 
	    // The timestamp includes milliseconds, 17 digits.
	    String date = getFormatDateString("yyyyMMddHHmmssSSS");
	    Random random = new Random(); 
	    // nextInt(8999) returns 0 to 8998, so each part is 1000 to 9998 and always four digits,
	    // making the code 29 characters.
	    int part1 = random.nextInt(8999) + 1000;
	    int part2 = random.nextInt(8999) + 1000;
	    int part3 = random.nextInt(8999) + 1000;
	    return date + String.valueOf(part1) + String.valueOf(part2) + String.valueOf(part3);
	}
	
	public static String getString(Context context, int id) {
		String str = "";
		try {
			// A missing resource id is caught and yields an empty string.
			str = context.getResources().getText(id).toString();
		} catch (Exception e) {
			str = "";
		}
		return str;
	}
	
	public static final String getWeekDate(Context ctx, long time) {
		String[] weekDays = ctx.getResources().getStringArray(R.array.week_idx);
		// DateToWeek returns 1 to 7 for a valid time, so day - 1 indexes week_idx from Sunday at 0
		// to Saturday at 6; the array needs seven entries in that order.
		int day = DateUtil.DateToWeek(new Date(time));
		return weekDays[day - 1];
	}
	
    /** 
     * 计算给定时间与当前时间的间隔
     */ 
	public static String getTimeDifference(long diff, Context ctx) {
		// diff is an epoch time in ms; diffcount is whole minutes from it to now. Example: 150
		// gives 150/60 = 2 with the xsq suffix, 3000 gives 3000/1440 = 2 with tq, and anything
		// under 60, negative values included, uses fzq.
		long diffcount = getSubTractLongTime(diff, System.currentTimeMillis());
		
		if (diffcount < 60){
			return diffcount + ctx.getString(R.string.fzq);
		} else if (diffcount >= 60 && diffcount < 24 * 60) {
			return diffcount/60 + ctx.getString(R.string.xsq);
		} else {
			return diffcount/(24*60) + ctx.getString(R.string.tq);
		}
	}
	
	/**
	 * Built once and reused by every getNowStr call.
	 */
	private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private static String dateFormat = "yyyy-MM-dd";
	public static String getNowStr(){
		return dateTimeFormat.format(new Date());
	}
	
	
	public static void main(String[] args) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		System.out.println(simpleDateFormat.format("2012-10-10"));

	}
	
}
