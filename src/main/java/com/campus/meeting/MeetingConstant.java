/*
 * Shared meeting constants: sign-method and status codes, the numeric sign-in outcomes DetailHelp
 * stores, and intent and map keys. It also holds mutable static state that other classes read and
 * write: the current meetingBean, TIME_GAP and page size. A few helpers build on these values,
 * such as server-adjusted time, the share URL and thumbnail sizing.
 */
package com.campus.meeting;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.campus.meeting.bean.MeetingBean;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeetingConstant {

    /**
     * Index i matches TYPE_MEET code i, so "2" maps to the Bluetooth entry.
     */
    public static final String[] ARRAY_MEET_SIGN_TYPE = {"无需签到","扫码签到","蓝牙签到","蓝牙+人脸识别签到"};

    //会议类型
    public static final String TYPE_MEET_NO_SIGN = "0";
    public static final String TYPE_MEET_SCAN = "1";
    public static final String TYPE_MEET_BLUETOOTHH = "2";
    public static final String TYPE_MEET_BLUETOOTHTANDFACE = "3";

    //会议状态
    public static final String STATUS_MEET_GOING = "0";//进行中
    public static final String STATUS_MEET_NEAR = "1";//即将进行
    public static final String STATUS_MEET_NOTSTART = "2";//未开始
    public static final String STATUS_MEET_FINISH = "3";//已结束
    public static final String STATUS_MEET_CANCEL = "4";//已取消

    //签到失败状态
    public static final int STATE_OK = 0;
    public static final int STATE_NO_QRCODE = 1;
    public static final int STATE_NO_MAC = 2;
    public static final int STATE_TIME_EARLY = 3;

    public static final int STATE_FACEINFO_ERROR_NO = 4;
    public static final int STATE_FACEINFO_ERROR_NOAUDITED = 5;

    public static final int STATE_BLUETOOTH_ERROR_NO = 6;
    public static final int STATE_BLUETOOTH_ERROR_CLOSE = 7;
    public static final int STATE_BLUETOOTH_ERROR_NOFIND = 8;

    public static final String SHARE_URL_MEETING = "/meetingInterface/tomeetingstatic.action";
    public static final String KEY_MEET_ROOM_CODE = "roomQcrCode";
    public static String KEY_NEED_SIGN = "isNeedSign";//是否需要物联设备签到
    public static final String QRCODE = "qrcode";
    public static String ROOM_LIST_CREAT_TYPE = "1";
    public static String ROOM_LIST_SET_TYPE = "2";
    public static MeetingBean meetingBean = null;
    public static int COMMON_PAGE_SIZE = 10;
    /**
     * Added to the local clock by getCurrentTime.
     */
    public static long TIME_GAP = 0;//服务器时间与本地时间的差值
    /**
     * 15 × 60 × 1000 = 900,000 ms, which DetailHelp subtracts from the start time.
     */
    public static long EARLY_TIME = 15*60*1000;//会议开始提前时间

    public static final String STATUS_MEET_PUBLIC = "0";//开放
    public static final String STATUS_MEET_PRIVATE = "1";//不开放

    public static final String FROM = "from";

    public static final String TOTAL_NUM_KEY = "totalnum";
    public static final String SIGNED_NUM_KEY = "signednum";

    public static final String UUID = "uuid";

    //会议列表显示
    public static final int POPUP_SELECT_FIRST = 0;
    public static final int POPUP_SELECT_SECOND = 1;
    public static final int POPUP_SELECT_THIRD = 2;

    public static Map<String,Integer> getNumMap(int totalNum,int signedNum){
        Map<String,Integer> map = new HashMap<>();
        map.put(TOTAL_NUM_KEY,totalNum);
        map.put(SIGNED_NUM_KEY,signedNum);
        return map;
    }

    /**
     * Returns a fresh list, so callers can change it without touching the array.
     */
    public static List<String> getSignTypeList(){
        List<String> list = new ArrayList<>();
        for(int i=0;i<ARRAY_MEET_SIGN_TYPE.length;i++){
            list.add(ARRAY_MEET_SIGN_TYPE[i]);
        }
        return list;
    }

    /**
     * A local time of 1,000 ms and a gap of 500 gives 1,500.
     */
    public static long getCurrentTime(){
        return System.currentTimeMillis() + TIME_GAP;
    }

    /**
     * Reads meetingBean directly, so initMeetingBean must have set it first.
     */
    public static String getMeetingShareUrl() {
        return StudyApplication.HTTP_HOST_BS + SHARE_URL_MEETING + "?meeting_uuid=" + meetingBean.getMeeting_uuid();
    }

    public static void initMeetingBean(MeetingBean meetingBean){
        MeetingConstant.meetingBean = meetingBean;
    }

    /**
     * Uses the cached screen width, or the display's width if the cache is below 1. It subtracts
     * diff, or dip2px(52) when diff is below 1, then quarters the result. For example, 1080 minus
     * 156 is 924, giving a 231-pixel square.
     */
    public static void setSummaryPicSize(Context context, ImageView img,
                                         int diff) {
        int width = PreferencesUtils.getSharePreInt(context, "SCREEN_WIDTH");
        if (width < 1) {
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            width = dm.widthPixels;
        }
        width -= (diff < 1 ? PreferencesUtils.dip2px(context, 52) : diff);
        width = (width / 4);

        ViewGroup.LayoutParams params = img.getLayoutParams();
        params.width = width;
        params.height = width;
        img.setLayoutParams(params);
    }
}
