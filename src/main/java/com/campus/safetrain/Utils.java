/*
 * Collects independent static helpers for the plan screens, and none of them share state. They
 * cover weekday names, downscaled bitmap loading and showing or hiding the soft keyboard. They
 * also format second counts as hours, minutes and seconds, and parse a push JSON string into a
 * LiveChannel. Others attach a plan to a StudyMessage, ask the notify-message database whether a
 * plan or its live stream has stopped, show the start-plan confirmation dialog and test whether
 * two dates fall in the same Sunday-based week.
 */
package com.campus.safetrain;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.campus.conmon.SafeTrainStruct;
import com.campus.safetrain.model.LiveChannel;
import com.campus.view.dialog.AlertDialog;
import com.mx.garrano.R;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.model.StudyMessage;
import com.mx.garrano.utils.PreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class Utils {
    /**
     * 获取该日期的星期
     */
    public static String getWeek(Context context, Date date) {
        // Monday is the fallback, and it stays only if none of the seven checks below match.
        String weekStr = context.getResources().getString(R.string.monday);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar numbers the days from SUNDAY = 1 to SATURDAY = 7, and each check maps one of
        // them to its string resource.
        if (calendar.get(Calendar.DAY_OF_WEEK) == 1)
            weekStr = context.getResources().getString(R.string.sunday);
        if (calendar.get(Calendar.DAY_OF_WEEK) == 2)
            weekStr = context.getResources().getString(R.string.monday);
        if (calendar.get(Calendar.DAY_OF_WEEK) == 3)
            weekStr = context.getResources().getString(R.string.tuesday);
        if (calendar.get(Calendar.DAY_OF_WEEK) == 4)
            weekStr = context.getResources().getString(R.string.wedenday);
        if (calendar.get(Calendar.DAY_OF_WEEK) == 5)
            weekStr = context.getResources().getString(R.string.thursday);
        if (calendar.get(Calendar.DAY_OF_WEEK) == 6)
            weekStr = context.getResources().getString(R.string.friday);
        if (calendar.get(Calendar.DAY_OF_WEEK) == 7)
            weekStr = context.getResources().getString(R.string.saturday);
        return weekStr;
    }

    public static Bitmap getSmallBitmap(String filePath, double defaultMax) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the dimensions into options, so no pixel memory is used yet.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // Calculate inSampleSize
        int inSampleSize = (int) ((float) options.outHeight / (float) (100 * defaultMax));
        if (inSampleSize <= 1) {
            inSampleSize = 1;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        // RGB_565 stores 2 bytes per pixel and has no alpha, which halves memory against
        // ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inInputShareable = true;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * 显示输入法
     *
     * @param editView
     */
    public static void showInputMethod(View editView) {
        try {
            // Errors, including a null view, are caught and only printed, so callers never see an
            // exception.
            InputMethodManager imm = (InputMethodManager) editView.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(editView, InputMethodManager.SHOW_FORCED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭输入法
     */
    public static void hideInputMethod(View editView) {
        try {
            InputMethodManager imm = (InputMethodManager) editView.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // Hides through the view's window token, with no extra flags.
                imm.hideSoftInputFromWindow(editView.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 时间格式化 1小时20分钟50秒
     *
     * @param mTime
     */
    public static String getAudioLong(long mTime) {
        // mTime is in seconds. For example, 4850 gives sec 50, then 80 minutes split into 1 hour
        // and 20, producing "1小时20分钟50秒". Zero parts are left out, so 3600 gives "1小时" and 0 gives
        // an empty string.
        int sec = (int) (mTime % 60);
        int min = (int) (mTime / 60);
        int hour = min / 60;
        min = min % 60;
        StringBuilder sb = new StringBuilder();
        if (hour > 0) {
            sb.append(hour + "小时");
        }
        if (min > 0) {
            sb.append(min + "分钟");
        }
        if (sec > 0) {
            sb.append(sec + "秒");
        }
        return sb.toString();
    }


    public static LiveChannel getChannel(String pushStr) {
        LiveChannel channel = null;
        try {
            // Any failure, such as invalid or null JSON, is caught and returns null rather than a
            // partly filled channel.
            JSONObject jsonObject = new JSONObject(pushStr);
            channel = new LiveChannel();
            channel.setYaCode(PreferencesUtils.isNull(jsonObject, "yaCode"));
            channel.setYaExeCode(PreferencesUtils.isNull(jsonObject, "yaExeCode"));
            // The JSON keys "channelID" and "yaLiveUrl" map to the channel id and RTMP path.
            channel.setChannelid(PreferencesUtils.isNull(jsonObject, "channelID"));
            channel.setRtmppath(PreferencesUtils.isNull(jsonObject, "yaLiveUrl"));
        } catch (Exception e) {
            e.printStackTrace();
            channel = null;
        }
        return channel;
    }

    /**
     * 预案封装为统一消息model StudyMessage
     */
    public static void addPlan2Msg(StudyMessage msg, SafeTrainStruct struct) {
        // Null arguments leave the message unchanged. A failing put is dropped, so a partial JSON
        // object is still added under "plan".
        if (msg == null || struct == null) return;
        JSONObject json = new JSONObject();
        try {
            json.put("yaCode", struct.getYaCode());
            json.put("yaTitle", struct.getYaTitle());
            // The execution code comes from getYazxCode but is stored under the key "yaExeCode".
            json.put("yaExeCode", struct.getYazxCode());
        } catch (Exception e) {
        }
        msg.addData("plan", json);
    }

    public static boolean isYaStoped(Context context, String yaCode, String yaExeCode) {
        // Both lookups delegate to the notify-message database with the plan code and execution
        // code.
        return DBManager.Instance(context).getNotifyMessageDb().isYaStoped(yaCode, yaExeCode);
    }

    public static boolean isLiveStoped(Context context, String yaCode, String yaExeCode) {
        return DBManager.Instance(context).getNotifyMessageDb().isYaLiveStoped(yaCode, yaExeCode);
    }

    /**
     * 启动预案提示框
     * @param context
     */
    public static void showStartDialog(Context context, View.OnClickListener listener) {
        // The dialog cannot be cancelled by back or outside touches. "放弃" only closes it, and only
        // "确认启动" runs the caller's listener.
        new AlertDialog(context).builder()
                .setCancelable(false)
                .setMsg("启动预案将会触发广播警报，请谨慎执行！")
                .setNegativeButton("放弃", null)
                .setPositiveButton("确认启动", listener)
                .show();
    }

    public static boolean isSameWeek(Date date1, Date date2) {
        boolean flag = false;
        // A null date on either side makes the result false.
        if (date1 == null || date2 == null) return flag;
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        // cal1 is moved to midnight at the start of the Sunday of date1's week. The window
        // runs from that moment to exactly seven days later, inclusive at the start only.
        cal1.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - cal1.get(Calendar.DAY_OF_WEEK));
        cal1.set(Calendar.HOUR_OF_DAY, 0);
        cal1.set(Calendar.MINUTE, 0);
        cal1.set(Calendar.SECOND, 0);
        cal1.set(Calendar.MILLISECOND, 0);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(cal1.getTime());
        cal2.add(Calendar.DAY_OF_MONTH, 7);

        Calendar cal3 = Calendar.getInstance();
        cal3.setTime(date2);
        //判断时间位于一周之间
        if (!cal3.before(cal1) && cal3.before(cal2)) {
            flag = true;
        }
        return flag;
    }


}
