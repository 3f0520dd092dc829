/*
 * Appends timestamped entries to log files on external storage, in one folder per day under path.
 * writeRunTimeLog also echoes to logcat and picks an hourly file named by the FILE_TYPE prefix
 * from getFileEx; writeExceptionRunTimeLog uses exception.log in the same day folder. Both format
 * the entry and hand it to writeFileToSD, which does the append.
 */
package com.mx.garrano.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RunLog {
    public static String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/study/runlog";
    /**
     * Day folder name in yyyyMMdd form, shared by both log writers.
     */
    public static SimpleDateFormat dirFormate = new SimpleDateFormat("yyyyMMdd");
    /**
     * Appended to the type prefix, so each type starts a new file every hour.
     */
    private static SimpleDateFormat hourFormate = new SimpleDateFormat("yyyyMMddHH");
    private static SimpleDateFormat timeFormate = new SimpleDateFormat("HH:mm:ss");

    /**
     * Maps each FILE_TYPE to the file-name prefix and logcat tag; all seven constants have a case,
     * so none reaches the empty default, while a null type throws at the switch.
     */
    public static String getFileEx(FILE_TYPE type) {
        String ex = "";

        switch (type) {
            case LAUNCHER:

                ex = "launcher";

                break;

            case TASK:
                ex = "task";
                break;
            case RES:

                ex = "res";

                break;

            case PLAYER:
                ex = "player";

                break;
            case DB_DATA:

                ex = "db";

                break;
            case TCP:

                ex = "tcp";

                break;
            case HTTPSERVER:
                ex = "httpserver";

                break;
            default:
                break;
        }
        return ex;
    }

    /**
     * 记录保存异常运行期的日志
     *
     * @param tag 日志标签
     * @param msg 运行日志
     */
    public static void writeExceptionRunTimeLog(String tag, String msg) {
        try {
            Date date = new Date();
            String sub = dirFormate.format(date);
            File dir = new File(path + "/" + sub);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String dirpath = dir + "/";
            String filename = "exception.log";

            // Entry becomes "[tag-HH:mm:ss]msg"; writeFileToSD then adds the separator.
            msg = "[" + tag + "-" + timeFormate.format(date) + "]" + msg;
            RunLog.writeFileToSD(dirpath, filename, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void writeFileToSD(String dirpath, String filename,
                                     String message) {
        // Two CRLF pairs end each entry, leaving a blank line between entries.
        message += "\r\n\r\n";
        // Nothing is written, and no error raised, when external storage is not mounted.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            try {
                File dir = new File(dirpath);
                File logFile = new File(dirpath + filename);
                if (!dir.exists()) {
                    dir.mkdir();
                }
                if (!logFile.exists()) {
                    logFile.createNewFile();
                }
                RandomAccessFile raf = new RandomAccessFile(logFile, "rw");
                // Seeking to the current length makes the write an append rather than an
                // overwrite.
                raf.seek(logFile.length());
                raf.write(message.getBytes());
                raf.close();
            } catch (Exception e) {

            }
        }
    }

    /**
     * 记录保存运行期的日志
     *
     * @param tag 日志标签
     * @param msg 运行日志
     */
    public static void writeRunTimeLog(FILE_TYPE type, String tag, String msg) {
        try {
            // Logcat copy is written before any file work, so it still appears if the file write
            // fails.
            Log.i(getFileEx(type), tag + "-----" + msg);
            Date date = new Date();
            String sub = dirFormate.format(date);
            File dir = new File(path + "/" + sub);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String dirpath = dir + "/";
            String ex = getFileEx(type);
            // For TASK the name is "task", then the yyyyMMddHH stamp, then ".log".
            String filename = ex + hourFormate.format(date) + ".log";

            msg = "[" + tag + "-" + timeFormate.format(date) + "]" + msg;
            RunLog.writeFileToSD(dirpath, filename, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public enum FILE_TYPE {
        TCP,
        LAUNCHER,
        TASK,
        RES,
        PLAYER,
        DB_DATA,
        HTTPSERVER
    }
}
