/*
 * Turns a task-list response into time-slot groups inside the list of TaskData handed to the
 * constructor, which is changed in place. The network layer calls onStart and onResult through the
 * GetNetData callbacks. A successful result goes to parseTaskList, which builds one TaskItem per
 * JSON entry. For display type -1 each item is appended to a single broadcast group by
 * addCommonTask; for any other type insertTaskByTime places it by start time and may insert new
 * idle-time groups. The outcome is passed to the HttpInterface listener as OK or ERROR.
 */
package com.campus.conmon;

import android.content.Context;

import com.mx.garrano.R;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 任务列表
 * 获取任务列表接口请求
 */


public class GetTaskListClass implements GetNetData.HttpReslut, GetNetData.HttpStart {
	private Context mContext;
	private GetInterFace.HttpInterface mListener;
	/**
	 * Shared with the caller: every parse adds to this same list rather than building a new one.
	 */
	private ArrayList<TaskData> mTaskList = null;
	/**
	 * Any value other than -1 sends items through insertTaskByTime and is echoed back as the text
	 * of the OK result.
	 */
	private int mDisplayType = 2;// -1为广播通知
	private String mDate = "";
	 
	public GetTaskListClass(Context context,GetInterFace.HttpInterface listener,ArrayList<TaskData> mTaskDatas, int DisplayType,String date) 
	{
		mContext = context;
		mListener = listener;
		mTaskList = mTaskDatas;
		mDisplayType = DisplayType;
		mDate = date;
		
	}
	// 添加通知
	private void addCommonTask(TaskItem taskItem) {
		try {
			// An empty list gets one type 0 group with blank start and end times, and that group
			// collects the broadcast items. When the list already has groups, items go to whatever
			// group sits at index 0. Any exception here is swallowed, so a failed add is silent.
			if (mTaskList.size() <= 0) {
				TaskData taskdataTask = new TaskData();
				taskdataTask.mTaskType = 0;
				taskdataTask.mStartTimeString = "";
				taskdataTask.mEndTimeString = "";
				taskdataTask.mTnameString = mContext.getString(R.string.commonbroad);// "通知广播节目";
				taskdataTask.addTask(taskItem);
				mTaskList.add(taskdataTask);
			} else {
				TaskData taskdata = mTaskList.get(0);
				taskdata.addTask(taskItem);
			}
		} catch (Exception e) {
		}
	}

	// 查询任务
	private void parseTaskList(String szResult) {
		try {
			JSONObject json = new JSONObject(szResult);

			// The response timestamp is saved to preferences before resultFlag is checked, so it
			// is stored even when the server reports failure.
			String timertemp=Utils.isNull(json, "timeStamp");
			PreferencesUtils.putSharePre(mContext,"SYSTEM_PLANT_TIMTER",timertemp);
			// Everything after this reads from the nested data object. A missing data key throws
			// and ends in the catch below with the rwlbwk string.
			json = json.getJSONObject("data");

			String ResultFlag = Utils.isNull(json, "resultFlag");

			// resultFlag "0" is the success case; any other flag reports the server's resultInfo
			// text as an error.
			if ("0".equals(ResultFlag)) {
				// Model id and name go to preferences only for normal lists, never for broadcast
				// lists.
				if (mDisplayType != -1) {
					String ClassId = Utils.isNull(json, "modelid");
					PreferencesUtils.putSharePre(mContext,"modelid", ClassId);
					String ClassName = Utils.isNull(json, "modelname");
					PreferencesUtils.putSharePre(mContext,"modelname", ClassName);
				}

				JSONArray jsonarray = json.getJSONArray("taskList");

				for (int i = 0; i < jsonarray.length(); i++) {

					TaskItem taskItem = new TaskItem();

					taskItem.mExectimes = Utils.isNull(jsonarray.getJSONObject(i), "exectimes"); // 播放次数
					// Unlike the other fields, id is read with getString. An entry without id
					// therefore throws and aborts the rest of the loop into the error branch,
					// while items from earlier entries stay in mTaskList.
					taskItem.mId = jsonarray.getJSONObject(i).getString("id"); // 任务ID
					taskItem.mTaskname = Utils.isNull(jsonarray.getJSONObject(i), "taskname"); // 任务名称
					taskItem.mTasklevel = Utils.isNull(jsonarray.getJSONObject(i), "tasklevel"); // 任务范围
					taskItem.mOutputid = Utils.isNull(jsonarray.getJSONObject(i), "outputid"); // 自定义id
					taskItem.mOutputname = Utils.isNull(jsonarray.getJSONObject(i), "outputname"); // 节目名称
					taskItem.mRestype = Utils.isNull(jsonarray.getJSONObject(i), "restype"); // 文件类型
					taskItem.mExectype = Utils.isNull(jsonarray.getJSONObject(i), "exectype"); // 播放方式
					taskItem.mTasktype = Utils.isNull(jsonarray.getJSONObject(i), "tasktype"); // 任务类型

					taskItem.mPstarttime = Utils.isNull(jsonarray.getJSONObject(i), "pstarttime"); // 开始时间
					taskItem.mTaskcontent = Utils.isNull(jsonarray.getJSONObject(i), "taskcontent"); // 播放内容
					taskItem.mTimelong = Utils.isNull(jsonarray.getJSONObject(i), "timelong"); // 播放时长
					taskItem.mResid = Utils.isNull(jsonarray.getJSONObject(i), "resid"); // 节目ID
					taskItem.mExecdelay = Utils.isNull(jsonarray.getJSONObject(i), "execdelay");
					taskItem.mPublicerid = Utils.isNull(jsonarray.getJSONObject(i), "publicerid"); // 发布人ID
					taskItem.mPublicername = Utils.isNull(jsonarray.getJSONObject(i), "publicername"); // 发布人名称
					taskItem.mInvalidtime = Utils.isNull(jsonarray.getJSONObject(i), "invalidtime"); // 失效时间
					taskItem.mExecstatus = Utils.isNull(jsonarray.getJSONObject(i), "execstatus"); // 任务执行状态
					taskItem.mExeErrorMsgString= Utils.isNull(jsonarray.getJSONObject(i), "execResultdesc"); //任务执行结果描述

					// With no pstarttime, createtime is used with its colons removed, and only the
					// last six characters are kept. For example, a value ending in 08:30:00
					// becomes 083000, which insertTaskByTime then parses as the number 83000.
					String startTime = Utils.isNull(jsonarray.getJSONObject(i), "createtime");
					if (taskItem.mPstarttime == null || taskItem.mPstarttime.length() == 0) {
						taskItem.mPstarttime = startTime.replace(":", "");
					}
					if(taskItem.mPstarttime.length()> 6){
						taskItem.mPstarttime = taskItem.mPstarttime.substring(taskItem.mPstarttime.length() -6, taskItem.mPstarttime.length());
					}
					// A play_volume that is empty or the text "null" maps to -1; otherwise its
					// integer value is stored.
					String volume = com.mx.garrano.utils.PreferencesUtils.isNull(jsonarray.getJSONObject(i), "play_volume");
					if (!"".equals(volume) && !"null".equals(volume)){
						taskItem.volume = com.mx.garrano.utils.PreferencesUtils.isInt(jsonarray.getJSONObject(i), "play_volume");
					}else {
						taskItem.volume = -1;
					}


					//加入到任务列表里
					if (mDisplayType == -1) // 广播通知
					{
						addCommonTask(taskItem);
					} else {
						insertTaskByTime(taskItem, mDisplayType);
					}
				}
				// On success the listener's message is the display type as text, for example "2"
				// for the default.
				if (mListener != null)
					mListener.onResult(GetNetData.GETDATA_STATE.OK, String.valueOf(mDisplayType), null);
			} else {
				if (mListener != null)
					mListener.onResult(GetNetData.GETDATA_STATE.ERROR, Utils.isNull(json, "resultInfo"), null);
			}
		} catch (Exception e) {
			// Errors from JSON access, from a non-numeric start time inside insertTaskByTime, or
			// from the listener itself all end here with the rwlbwk string resource as the
			// message.
			if (mListener != null)
				mListener.onResult(GetNetData.GETDATA_STATE.ERROR, mContext.getString(R.string.rwlbwk), null);
		}

	}

	/**
	 * Same per-item parsing as parseTaskList, with some differences: it reads no timeStamp, stores
	 * no model id or name, and keeps createtime's colons when filling an empty start time. It also
	 * places every item with insertTaskByTime whatever the display type.
	 */
	public void getTaskListFromDb() {

		String szResult = "";
		// 查询任务

		try {
			JSONObject json = new JSONObject(szResult);
			json = json.getJSONObject("data");
			String ResultFlag = Utils.isNull(json, "resultFlag");
			if ("0".equals(ResultFlag)) {


				JSONArray jsonarray = json.getJSONArray("taskList");

				for (int i = 0; i < jsonarray.length(); i++) {

					TaskItem taskItem = new TaskItem();

					taskItem.mExectimes = Utils.isNull(jsonarray.getJSONObject(i), "exectimes"); // 播放次数
					taskItem.mId = jsonarray.getJSONObject(i).getString("id"); // 任务ID
					taskItem.mTaskname = Utils.isNull(jsonarray.getJSONObject(i), "taskname"); // 任务名称
					taskItem.mTasklevel = Utils.isNull(jsonarray.getJSONObject(i), "tasklevel"); // 任务范围
					taskItem.mOutputid = Utils.isNull(jsonarray.getJSONObject(i), "outputid"); // 自定义id
					taskItem.mOutputname = Utils.isNull(jsonarray.getJSONObject(i), "outputname"); // 节目名称
					taskItem.mRestype = Utils.isNull(jsonarray.getJSONObject(i), "restype"); // 文件类型
					taskItem.mExectype = Utils.isNull(jsonarray.getJSONObject(i), "exectype"); // 播放方式
					taskItem.mTasktype = Utils.isNull(jsonarray.getJSONObject(i), "tasktype"); // 任务类型
					taskItem.mPstarttime = Utils.isNull(jsonarray.getJSONObject(i), "pstarttime"); // 开始时间
					taskItem.mTaskcontent = Utils.isNull(jsonarray.getJSONObject(i), "taskcontent"); // 播放内容
					taskItem.mTimelong = Utils.isNull(jsonarray.getJSONObject(i), "timelong"); // 播放时长
					taskItem.mResid = Utils.isNull(jsonarray.getJSONObject(i), "resid"); // 节目ID
					taskItem.mExecdelay = Utils.isNull(jsonarray.getJSONObject(i), "execdelay");
					taskItem.mPublicerid = Utils.isNull(jsonarray.getJSONObject(i), "publicerid"); // 发布人ID
					taskItem.mPublicername = Utils.isNull(jsonarray.getJSONObject(i), "publicername"); // 发布人名称
					taskItem.mInvalidtime = Utils.isNull(jsonarray.getJSONObject(i), "invalidtime"); // 失效时间
					taskItem.mExecstatus = Utils.isNull(jsonarray.getJSONObject(i), "execstatus"); // 任务执行状态
					taskItem.mExeErrorMsgString= Utils.isNull(jsonarray.getJSONObject(i), "execResultdesc"); //任务执行结果描述

					String startTime = Utils.isNull(jsonarray.getJSONObject(i), "createtime");
					if (taskItem.mPstarttime == null || taskItem.mPstarttime.length() == 0) {
						taskItem.mPstarttime = startTime;
					}
					if(taskItem.mPstarttime.length()> 6){
						taskItem.mPstarttime = taskItem.mPstarttime.substring(taskItem.mPstarttime.length() -6, taskItem.mPstarttime.length());
					}
					String volume = com.mx.garrano.utils.PreferencesUtils.isNull(jsonarray.getJSONObject(i), "play_volume");
					if (!"".equals(volume) && !"null".equals(volume)){
						taskItem.volume = com.mx.garrano.utils.PreferencesUtils.isInt(jsonarray.getJSONObject(i), "play_volume");
					}else {
						taskItem.volume = -1;
					}


					//加入到任务列表里
					insertTaskByTime(taskItem, mDisplayType);
				}
				if (mListener != null)
					mListener.onResult(GetNetData.GETDATA_STATE.OK, String.valueOf(mDisplayType), null);
			} else {
				if (mListener != null)
					mListener.onResult(GetNetData.GETDATA_STATE.ERROR, Utils.isNull(json, "resultInfo"), null);
			}
		} catch (Exception e) {
			if (mListener != null)
				mListener.onResult(GetNetData.GETDATA_STATE.ERROR, mContext.getString(R.string.rwlbwk), null);
		}

	}


	/**
	 * Places one item into the slot list by comparing its start time, taken as a number, with each
	 * group's start and end strings once their colons are removed; for example 08:30:00 becomes
	 * 80000 + 3000 = 83000. Four checks run in order, and the first match wins: an existing group
	 * that contains the time, a gap between two neighbouring groups, the span before the first
	 * group, and the span after the last. If none matches, the item is not added.
	 */
	@SuppressWarnings("deprecation")
	public void insertTaskByTime(TaskItem item, int DisplayType) {
		boolean bInsert = false; //是否已插入

		// 获取当前时间
		Date date = new Date();

		String pstarttime = item.mPstarttime;
		// A non-numeric start time throws NumberFormatException here, before the list is touched.
		double startTime = Double.parseDouble(pstarttime);

		// 遍历任务table

		for (int i = 0; i < mTaskList.size(); i++) {
			// Task groups (type 0) accept a time equal to their end, while idle groups (type 1) do
			// not. So an item at exactly 09:00:00 joins a task group ending then, but not an idle
			// group ending then.
			TaskData taskdata = mTaskList.get(i);
			String taskdataStart = taskdata.mStartTimeString;
			String taskdataEnd = taskdata.mEndTimeString;

			taskdataStart = taskdataStart.replace(":", "");
			taskdataEnd = taskdataEnd.replace(":", "");

			// 如果taskAry条件为任务时间段
			if (taskdata.mTaskType == 0 && Double.parseDouble(taskdataStart) <= startTime
					&& Double.parseDouble(taskdataEnd) >= startTime) {
				taskdata.AddContentTask(item);
				bInsert = true;
				break;
			}
			// 如果taskAry条件为空闲时间段
			else if (taskdata.mTaskType == 1 && Double.parseDouble(taskdataStart) <= startTime
					&& Double.parseDouble(taskdataEnd) > startTime) {
				taskdata.AddContentTask(item);
				bInsert = true;
				break;
			}

		}

		// 如果还未插入
		if (!bInsert) {
			// 遍历任务,插入时间段节点
			for (int i = 0; i < mTaskList.size() - 1; i++) {
				TaskData taskdata = mTaskList.get(i);
				TaskData taskdata1 = mTaskList.get(i + 1);

				// The gap runs from this group's end to the next group's start. For example, with
				// groups 08:00:00–09:00:00 and 10:00:00–11:00:00, an item at 093000 gives 90000 ≤
				// 93000 < 100000, so a new idle group 09:00:00–10:00:00 holding the item is
				// inserted at index 1.
				String taskdataStart = taskdata.mEndTimeString;
				String taskdataEnd = taskdata1.mStartTimeString;
				taskdataStart = taskdataStart.replace(":", "");
				taskdataEnd = taskdataEnd.replace(":", "");

				if (Double.parseDouble(taskdataStart) <= startTime && Double.parseDouble(taskdataEnd) > startTime) {
					// 空闲时间节点
					TaskData taskdata2 = new TaskData();
					taskdata2.mTaskType = 1;
					taskdata2.mStartTimeString = taskdata.mEndTimeString;
					taskdata2.mEndTimeString = taskdata1.mStartTimeString;
					taskdata2.mTnameString = mContext.getString(R.string.kwsj);
					taskdata2.AddContentTask(item);
					mTaskList.add(i + 1, taskdata2);
					bInsert = true;
					break;
				}

			}
		}

		if (!bInsert) // 第一个时间段之前
		{
			// get(0) throws on an empty list; parseTaskList turns that exception into its error
			// callback.
			TaskData taskdata = mTaskList.get(0);
			if (Double.parseDouble(taskdata.mStartTimeString.replace(":", "")) > startTime) {
				// 空闲时间节点
				TaskData taskdata2 = new TaskData();
				taskdata2.mTaskType = 1;
				taskdata2.mStartTimeString = "00:00:00";
				taskdata2.mEndTimeString = taskdata.mStartTimeString;
				taskdata2.mTnameString = mContext.getString(R.string.kwsj); // "空闲时间";
				taskdata2.AddContentTask(item);
				mTaskList.add(0, taskdata2);
				bInsert = true;
			}
		}

		if (!bInsert) // 最后一个时间段之后
		{
			TaskData taskdata = mTaskList.get(mTaskList.size() - 1);
			// When the time is at or after the last group's end, an idle group from that end to
			// 24:00:00 is appended to hold the item.
			if (Double.parseDouble(taskdata.mEndTimeString.replace(":", "")) <= startTime) {
				// 空闲时间节点
				TaskData taskdata2 = new TaskData();
				taskdata2.mTaskType = 1;
				taskdata2.mStartTimeString = taskdata.mEndTimeString;
				taskdata2.mEndTimeString = "24:00:00";
				taskdata2.mTnameString = mContext.getString(R.string.kwsj); // "空闲时间";
				taskdata2.AddContentTask(item);
				mTaskList.add(mTaskList.size(), taskdata2);
			}
		}
	}

	@Override
	public void onStart() {
		// Forwards the start event; any exception thrown by the listener is swallowed.
		try {
			if (mListener != null)
				mListener.onStart();
		} catch (Exception e) {

		}
	}

	@Override
	public void onResult(GetNetData.GETDATA_STATE state, String szResult) {
		// Only an OK state is parsed. Any other state passes straight to the listener with the raw
		// string as its message.
		if (state == GetNetData.GETDATA_STATE.OK) {
			parseTaskList(szResult);
		} else {
			if (mListener != null)
				mListener.onResult(state, szResult, null);
		}
	}
}
