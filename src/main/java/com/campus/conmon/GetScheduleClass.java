/*
 * Handles a scheduling response. It stores the allowed start and end times and the raw
 * scheduleModelList in preferences. It then turns each scheduleTimeSetList entry into a TaskData,
 * adds it to the caller's list and sorts the list by start time. On success it reports OK with
 * defaultCode as text. GetNetData calls onResult, which routes an OK body to handleResponse and
 * forwards any other state to the listener.
 */
package com.campus.conmon;

import android.content.Context;

import com.campus.conmon.GetInterFace.HttpInterface;
import com.campus.conmon.GetNetData.GETDATA_STATE;
import com.campus.conmon.GetNetData.HttpReslut;
import com.campus.conmon.GetNetData.HttpStart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetScheduleClass implements HttpReslut, HttpStart {

	private Context context;
	private HttpInterface listener;
	/**
	 * This value is echoed back as the listener's data on success, for example 2 becomes "2".
	 */
	private int defaultCode = 2;
	private ArrayList<TaskData> tasks;
	/**
	 * Start times are compared as plain strings. That ordering is chronological only for
	 * fixed-width times: "08:00" sorts before "13:30", but "9:00" sorts after "10:00".
	 */
	private Comparator<TaskData> timeComparator = new Comparator<TaskData>() {
		@Override
		public int compare(TaskData lhs, TaskData rhs) {
			return (lhs.mStartTimeString.compareTo(rhs.mStartTimeString));
		}
	};

	public GetScheduleClass(Context context, HttpInterface listener,
			ArrayList<TaskData> pArrayList, int defaultCode, String schdid) {
		this.context = context;
		this.listener = listener;
		tasks = pArrayList;
		this.defaultCode = defaultCode;
	}

	private void handleResponse(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			Utils.isNull(obj, "timeStamp");
			JSONObject data = obj.getJSONObject("data");
			String flag = Utils.isNull(data, "resultFlag");
			if ("0".equals(flag)) {
				// getString throws when a key is missing. A response without allowstarttime or
				// allowendtime therefore stops before any time sets are parsed, and only the
				// exception message is printed.
				String allowstarttime = data.getString("allowstarttime");
				PreferencesUtils.putSharePre(context, "SETTING_TASK_TIMER",
						allowstarttime);

				String allowendtime = data.getString("allowendtime");
				PreferencesUtils.putSharePre(context, "SETTING_END_TIMER",
						allowendtime);
				parseTimeSets(data);
			} else if (!("2".equals(flag))) {
				if (listener != null) {
					listener.onResult(GETDATA_STATE.ERROR,
							Utils.isNull(data, "resultInfo"), null);
				}
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * A missing array is swallowed here so that parseTimeSets still goes on to the time sets.
	 */
	private void saveSchedule(JSONObject data) {
		try {
			JSONArray list = data.getJSONArray("scheduleModelList");
			PreferencesUtils.putSharePre(context, "scheduleModelList",
					list.toString());
		} catch (Exception e) {
		}
	}

	/**
	 * 解析排班时间
	 */
	private void parseTimeSets(JSONObject object) {
		try {
			// The model list is saved first, so it is stored even if scheduleTimeSetList is
			// missing.
			saveSchedule(object);
			JSONArray data = object
					.getJSONArray("scheduleTimeSetList");
			for (int i = 0; i < data.length(); i++) {
				JSONObject ts = data.getJSONObject(i);
				TaskData dt = new TaskData();
				// Every entry built from the server gets task type 0.
				dt.mTaskType = 0;
				dt.mStartTimeString = Utils.isNull(ts, "starttime");
				dt.mEndTimeString = Utils.isNull(ts, "endtime");
				dt.mTnameString = Utils.isNull(ts, "schename");
				dt.mSchetype = Utils.isNull(ts, "schetype");
				dt.schid = Utils.isNull(ts, "schid");
				// Entries are appended and the list is not cleared, so repeated responses add to
				// what is already there.
				tasks.add(dt);
			}
			// The sort covers the whole list, including entries that were there before this
			// response.
			Collections.sort(tasks, timeComparator);
			if (listener != null) {
				listener.onResult(GETDATA_STATE.OK, String.valueOf(defaultCode),
						null);
			}
		} catch (Exception e) {
		}
	}

	public void getSechduleFromDb() {
		String scheuledmodel = "";
		try {
			if (scheuledmodel != null && scheuledmodel.length() > 0) {
				JSONObject obj = new JSONObject(scheuledmodel);
				JSONObject data = obj.getJSONObject("data");
				String flag = Utils.isNull(data, "resultFlag");
				if ("0".equals(flag)) {
					parseTimeSets(data);
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onStart() {
		try {
			if (listener != null) {
				listener.onStart();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onResult(GETDATA_STATE state, String data) {
		if (state == GETDATA_STATE.OK) {
			handleResponse(data);
		} else {
			if (listener != null) {
				listener.onResult(state, data, null);
			}
		}
	}

}
