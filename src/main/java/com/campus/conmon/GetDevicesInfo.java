/*
 * Relays a GetNetData request's start and result to an optional callback without parsing, and
 * holds a comparator for TaskData.
 */
package com.campus.conmon;

import android.content.Context;

import java.util.Comparator;

public class GetDevicesInfo implements GetNetData.HttpReslut, GetNetData.HttpStart {

    private Context context;
    private GetInterFace.HttpInterface callback;

    public GetDevicesInfo(Context context, GetInterFace.HttpInterface callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onResult(GetNetData.GETDATA_STATE taskState, String result) {
        if (callback != null) {
            callback.onResult(taskState, result, null);
        }
    }

    @Override
    public void onStart() {
        // Exceptions thrown by the callback's onStart are swallowed here.
        try {
            if (callback != null) {
                callback.onStart();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Orders TaskData by plain String comparison of mStartTimeString, so the order matches time
     * order only for fixed-width strings. For example, "9:00" sorts after "10:00" because '9'
     * follows '1'.
     */
    private Comparator<TaskData> comparator = new Comparator<TaskData>() {
        private int compareByStartTime(TaskData p1, TaskData p2) {
            return p1.mStartTimeString.compareTo(p2.mStartTimeString);
        }

        @Override
        public int compare(TaskData p1, TaskData p2) {
            return compareByStartTime(p1, p2);
        }
    };
}
