/*
 * Static helpers for the rest of the app: time and date formatting, lenient JSON field readers
 * that return defaults instead of throwing, dp/px conversion, folder creation, a network check,
 * MD5 hashing, JID trimming and appending lines to a log file. Each date method builds its own
 * SimpleDateFormat per call, so no formatter state is shared between callers. The week-label
 * methods share one path: parse the input as yyyy-MM-dd, pass the Date to DateToWeek, subtract 1
 * to index the R.array.week_idx string array, and join the two parts. Any failure on that path is
 * caught and the method returns an empty string.
 */
package com.campus.conmon;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.mx.garrano.R;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.utils.FileUtil;
import com.mx.garrano.utils.StringUtils;
import com.mx.garrano.utils.Tool;
import com.mx.garrano.utils.Tools;

import java.io.File;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * 根据日期 找到对应日期的 星期
     */
    public static int DateToWeek(Date datetime) {
        Calendar cal = Calendar.getInstance(); // 获得一个日历
        cal.setTime(datetime);
        // DAY_OF_WEEK counts 1 for Sunday up to 7 for Saturday, so the week-label methods subtract
        // 1 and a Sunday selects index 0 of week_idx.
        int weekday = cal.get(Calendar.DAY_OF_WEEK);
        // 1=星期日 7=星期六
        if (weekday < 1 || weekday > 7) {
            weekday = 0;
        }
        return weekday;
    }

    public static String GetTimeStamp() {
        // Ten digits (month, day, hour, minute, second) in the default time zone with no year, so
        // values repeat every year and compare in order only within one year.
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmss");
        return sdf.format(date);
    }

    /**
     * 字符串 转 Date
     */
    public static Date StrToDate(String strTime) {
        Date date = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        try {
            // Only hour, minute and second are parsed, so the returned Date carries the
            // formatter's default epoch day; if the text does not begin with a readable time, the
            // result stays null.
            date = dateFormat.parse(strTime);
        } catch (ParseException e) {
            System.out.println(strTime + "不能转为 Date");
            e.printStackTrace();
        }
        return date;

    }

    public static String StrToDateEx(String strTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
        String strDate = "";
        try {
            // Turns a compact time such as "093005" into "09:30:05" by parsing it and reading the
            // fields back; unlike StrToDate, a parse failure gives an empty string rather than
            // null.
            Date date = sdf.parse(strTime);
            strDate = String.format("%02d:%02d:%02d", date.getHours(), date.getMinutes(), date.getSeconds());
        } catch (ParseException e) {
            System.out.println(strTime + "不能转为 Date");
            e.printStackTrace();
        }
        return strDate;
    }

    private static String bytesToHex(MessageDigest md) {
        StringBuilder hexString = new StringBuilder();
        // digest() finishes the hash and resets md; each byte becomes two lowercase hex digits,
        // high nibble first, so byte 0xA3 gives 10 then 3, "a3", and a 16-byte MD5 gives 32
        // characters; the 0x0f masks drop the sign bits that the shift copies in from negative
        // bytes.
        for (byte b : md.digest()) {
            hexString.append(Integer.toHexString((b >> 4) & 0x0f));
            hexString.append(Integer.toHexString(b & 0x0f));
        }
        return hexString.toString();
    }

    public static String dateToStr(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        String TimeStr = "";
        try {
            // Any exception thrown by format is printed and the method returns "".
            TimeStr = sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return TimeStr;
    }

    public static String decrypt(String data) {
        // Null or empty input returns null without calling Tool; any other string is passed
        // unchanged to Tool.julongXMPPDecoding.
        if (data == null || data.length() == 0) {
            return null;
        }

        return Tool.julongXMPPDecoding(data);

    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 10.3 dp at
        // density 2.0 gives 20.6 + 0.5 = 21.1, so 21.
        return (int) (dpValue * scale + 0.5f);
    }

    public static String encrypt(String data) {
        // Same null-or-empty guard as decrypt, then Tool.julongXMPPEncoding.
        if (data == null || data.length() == 0) {
            return null;
        }

        return Tool.julongXMPPEncoding(data);
    }

    public static boolean getBoolean(JSONObject json, String key) {
        // A missing key, a non-boolean value or a null json all fall into the empty catch and
        // return false.
        boolean value = false;
        try {
            value = json.getBoolean(key);
        } catch (Exception e) {
        }
        return value;
    }

    // 转为日期形式(无年份)
    public static String getCalendarTopTime(Context context, String dateTimes) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String strTime = "";
        try {
            // Parsing first rejects a malformed date by throwing into the catch, which leaves the
            // result empty.
            Date currentTime = sdf.parse(dateTimes);
            // Characters 5 to 9 hold "MM-dd"; replacing the dash and appending 日 keeps leading
            // zeros, so an input ending "-03-05" gives "03月05日".
            String time = dateTimes.substring(5, 10).replace("-", "月")
                    + "日";
            // week_idx needs at least seven entries; with fewer, a Saturday index of 6 throws and
            // the method returns "".
            String weekTime = context.getResources().getStringArray(
                    R.array.week_idx)[DateToWeek(currentTime) - 1];
            strTime = time + " " + weekTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strTime;
    }

    public static String getDataTime(Date date) {
        String strTime = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Full "yyyy-MM-dd HH:mm:ss" text; any exception, including from a null date, yields
            // "" silently.
            strTime = sdf.format(date);
        } catch (Exception e) {
        }
        return strTime;
    }

    /**
     * 将日期字符串转为带星期的月日形式
     */
    public static String getFocusTopTime(Context context, String dateTimes) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String strTime = "";
        try {
            Date currentTime = sdf.parse(dateTimes);
            // The two substrings leave "MM-dd"; split gives the month and day parts, and each goes
            // through StringUtils.convert2Int with 1 as its second argument before 月 and 日 are
            // added.
            String time = dateTimes.substring(0, 10).substring(5, 10);
            String[] timeArr = time.split("-");
            time = StringUtils.convert2Int(timeArr[0], 1) + "月"
                    + StringUtils.convert2Int(timeArr[1], 1)
                    + "日";
            String weekTime = context.getResources().getStringArray(
                    R.array.week_idx)[DateToWeek(currentTime) - 1];
            strTime = time + " " + weekTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strTime;
    }

    /**
     * 根据路径和压缩的目标返回Bitmap
     */
    public static Bitmap getImage(String path, int width, int height) {
        Bitmap bitmap = null;
        try {
            // Any exception from FileUtil.compressImageFromFile is swallowed, so callers get null
            // and must check for it.
            bitmap = FileUtil.compressImageFromFile(path, width, height);
        } catch (Exception e) {
        }
        return bitmap;
    }

    public static int getInt(JSONObject json, String key) {
        int value = 0;
        try {
            // Missing key, non-integer value or null json all return 0.
            value = json.getInt(key);
        } catch (Exception e) {
        }
        return value;
    }

    public static JSONArray getJsonArray(JSONObject json, String key) {
        JSONArray array = null;
        try {
            // Returns null, not an empty array, on any failure, so callers must check before
            // iterating.
            array = json.getJSONArray(key);
        } catch (Exception e) {
        }
        return array;

    }

    public static String getMD5(String val) {
        try {
            // Hashes the default-charset bytes of val; a null val throws NullPointerException,
            // which the NoSuchAlgorithmException catch does not cover.
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(val.getBytes());
            return bytesToHex(md);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getShortJid(String jid) {
        if (jid == null || jid.length() == 0)
            return "";

        // Cuts everything after the host, so "user1@host/res" becomes "user1@host"; a match at
        // index 0 or 1, or no match at all, returns jid unchanged.
        int idx = jid.indexOf("@" + StudyApplication.XMPP_HOST);

        if (idx > 1) {
            jid = jid.substring(0, idx) + "@" + StudyApplication.XMPP_HOST;
        }

        return jid;
    }

    public static String getSimpleWeekTime(Context context, String dateTimes) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String strTime = "";
        try {
            Date currentTime = sdf.parse(dateTimes);
            // "-" becomes "/" before the cut, so characters 5 to 9 read "03/05" for an input
            // ending "-03-05".
            String time = dateTimes.substring(0, 10).replace("-", "/")
                    .substring(5, 10);
            String weekTime = context.getResources().getStringArray(
                    R.array.week_idx)[DateToWeek(currentTime) - 1];
            strTime = time + " " + weekTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strTime;
    }

    public static String getTimeHour() {
        String TimeStr = "";
        try {
            // Current time as six digits, hours, minutes, seconds, in the default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
            Date date = new Date();
            TimeStr = sdf.format(date);
        } catch (Exception e) {
        }

        return TimeStr;
    }

    public static String getTimeNow() {
        String TimeStr = "";
        try {
            // Current time as fourteen digits, year first, so plain string comparison matches time
            // order.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            Date date = new Date();
            TimeStr = sdf.format(date);
        } catch (Exception e) {
        }
        return TimeStr;
    }

    public static String getVideoDir(Context context) {
        String dir = "";
        try {
            // Only builds the path under external storage with the USER_CODE preference as the
            // last folder; nothing is created here.
            dir = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/study/netvideo/"
                    + PreferencesUtils.getSharePreStr(context, "USER_CODE")
                    + "/";
        } catch (Exception e) {
        }
        return dir;
    }

    public static String getWeekTime(Context context, String dateTimes) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String strTime = "";
        try {
            Date currentTime = sdf.parse(dateTimes);
            // Keeps only the first ten characters, so a time part after the date is dropped; date
            // and week name are joined by one space.
            String time = dateTimes.substring(0, 10);
            String weekTime = context.getResources().getStringArray(
                    R.array.week_idx)[DateToWeek(currentTime) - 1];
            strTime = time + " " + weekTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strTime;
    }

    public static String getWeekTime(Context context, String dateTimes,
                                     long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The reference day comes from epoch milliseconds in the default time zone; when it equals
        // the input's date, "今日" replaces the date and two spaces separate it from the week name.
        String curDate = sdf.format(new Date(time));
        String strTime = "";
        try {
            Date currentTime = sdf.parse(dateTimes);
            String szDateTimes = dateTimes.substring(0, 10);
            String weekTime = context.getResources().getStringArray(
                    R.array.week_idx)[DateToWeek(currentTime) - 1];

            if (curDate.equals(szDateTimes))
                szDateTimes = "今日";

            strTime = szDateTimes + "  " + weekTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strTime;
    }

    public static boolean isBoolean(JSONObject json, String key) {
        boolean value = false;
        try {
            // A JSON null or missing key gives false; only JSONException is caught, so a null json
            // throws NullPointerException here, unlike getBoolean.
            if (!json.isNull(key)) {
                value = json.getBoolean(key);
            }
        } catch (JSONException e) {

        }
        return value;
    }

    public static boolean isFolderExists(String strFolder) {
        File file = new File(strFolder);

        if (!file.exists()) {
            // mkdir creates only the last folder, so a missing parent makes this return false; an
            // existing path returns true even if it is a file.
            if (file.mkdir()) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    public static boolean isFoldersExists(String strFolder) {
        File file = new File(strFolder);

        if (!file.exists()) {
            // mkdirs also creates missing parent folders, so this succeeds where isFolderExists
            // fails for a nested path.
            if (file.mkdirs()) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /***
     * 判断网络是否可用
     */
    public static boolean isNetworkConnected(Context context) {
        // A null context or no active network gives false; otherwise the active network's
        // isAvailable decides.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager
                    .getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    public static String isNull(JSONObject json, String key) {
        String value = "";
        try {
            // A missing key or a JSON null both give "", so callers cannot tell the two apart from
            // a real empty string.
            if (!json.isNull(key)) {
                value = json.getString(key);
            }
        } catch (JSONException e) {

        }
        return value;
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding as dip2px: 45 px at density 3.0 gives 15.0 + 0.5 = 15.5, so 15.
        return (int) (pxValue / scale + 0.5f);
    }


    /**
     * 显示设备号提示框
     */
    public static void showDevceTip(Context context) {
        try {
            // 设备号为 0 或为空时弹出提示
            String deviceIdFlag = PreferencesUtils.getSharePreStr(context, "DEVICE_ID");
            // A null preference value would throw at length(); the empty catch swallows that and
            // shows no toast.
            if ("0".equals(deviceIdFlag) || deviceIdFlag.length() <= 0) {
                Tools.toast(context, R.string.sbidwk, "", 0);
            }

        } catch (Exception e) {
        }
    }

    /**
     * 将自定义的字符串写进 SD卡 中的自定义 log.txt 文件中
     */
    public static void writeFileToSD(String str) {
        String strWrite = str + "\n";
        // 判断 SD卡 是否已挂载
        String storageState = Environment.getExternalStorageState();
        // Nothing is written unless external storage is mounted.
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            try {
                String pathName = "/sdcard/";
                String fileName = "log.txt";
                File path = new File(pathName);
                File file = new File(pathName + fileName);
                if (!path.exists()) {
                    path.mkdir();
                }
                if (!file.exists()) {
                    file.createNewFile();
                }
                // 创建一个随机访问的文件流
                RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
                // Seeking to the current length makes each call append one line; the file is
                // opened and closed on every call, and any exception is dropped, so logging never
                // throws to the caller.
                randomAccessFile.seek(file.length() ); // access to this file stream end
                randomAccessFile.write(strWrite.getBytes());
                randomAccessFile.close();
            } catch (Exception e) {

            }
        }
    }

}
