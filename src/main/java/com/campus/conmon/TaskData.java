/*
 * Holds an ordered list of TaskItem entries plus schedule header strings, with getters that each
 * read one field of the item at an index. Items enter sorted by numeric mPstarttime through
 * AddContentTask, or unsorted at the end through addTask, so mixing the two can leave the list out
 * of order. Every getter catches any exception, such as a bad index or an unparsable number, and
 * falls back to a default: empty string, null, 0, or 3 for the execution type.
 */
package com.campus.conmon;

import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;

public class TaskData implements Serializable {
	public LinearLayout contentLayout;
	public boolean isAddItem = false;

	/**
	 * Ascending by start time only while every addition goes through AddContentTask.
	 */
	public ArrayList<TaskItem> mCTList = new ArrayList<TaskItem>();

	public String mSchetype;
	public String schid;
	public String mStartTimeString;
	public String mEndTimeString;
	public String mTimeStartString;
	public String mTaskTypeString;
	public String mTnameString;
	public int mTaskType;

	public int mTaskHeight;

	/**
	 * Inserts civ before the first item whose start time, parsed as a double, is greater or equal,
	 * so ties put the new item first: with starts 10, 20, 30 a new 20 lands at index 1. An empty
	 * list, or no start at or above it, appends.
	 */
	public void AddContentTask(TaskItem civ) {
		try { // 判断添加到的位置
			boolean result = false;
			for (int i = 0; i < mCTList.size(); i++) {
				// If any start time fails to parse, the catch fires before any insert, so the list
				// stays unchanged and civ is dropped.
				if (Double.parseDouble(mCTList.get(i).mPstarttime) >= Double
						.parseDouble(civ.mPstarttime)) {
					result = true;
					mCTList.add(i, civ);
					break;
				}
			}
			if (!result) {
				mCTList.add(civ);
			}

		} catch (Exception e) {

		}
	}

	public void addTask(TaskItem civ) {
		try {
			mCTList.add(civ);
		} catch (Exception e) {

		}
	}

	/**
	 * An index at or past the end returns null; a negative index makes get throw, and the catch
	 * also yields null.
	 */
	public TaskItem geTaskItem(int i) {
		try {
			if (i < mCTList.size()) {
				return mCTList.get(i);
			}

		} catch (Exception e) {

		}
		return null;
	}

	public String getAddPserson(int index) {

		String pubName = "";
		try {
			pubName = mCTList.get(index).mPublicername;
		} catch (Exception e) {

		}
		return pubName;
	}

	public String getCTaskArea(int index) {

		String outName = "";
		try {
			outName = mCTList.get(index).mOutputname;
		} catch (Exception e) {

		}
		return outName;
	}

	public String getCTaskContent(int index) {
		String content = "";
		try {
			content = mCTList.get(index).mTaskcontent;
		} catch (Exception e) {

		}
		return content;
	}

	public String getCTaskResid(int index) {
		String resId = "";
		try {
			resId = mCTList.get(index).mResid;
		} catch (Exception e) {

		}
		return resId;
	}

	public String getCTaskTimeLen(int index) {
		String time = "";
		try {
			time = mCTList.get(index).mTimelong;
		} catch (Exception e) {

		}
		return time;
	}

	/**
	 * 获取任务执行类型，默认为3
	 */
	public int getCommon_Task_Type(int index) {
		int time = 3;
		try {
			// A null or non-numeric mExectype makes Integer.valueOf throw, leaving the default.
			time = Integer.valueOf(mCTList.get(index).mExectype);
		} catch (Exception e) {

		}
		return time;
	}

	public String getContentTaskName(int index) {
		String taskName = "";
		try {
			taskName = mCTList.get(index).mTaskname;
		} catch (Exception e) {

		}
		return taskName;
	}

	public String getContentTaskTime(int index) {
		String startTime = "";
		try {
			startTime = mCTList.get(index).mPstarttime;
		} catch (Exception e) {

		}
		// Runs even after a failed lookup, so Utils.StrToDateEx then receives the empty string.
		startTime = Utils.StrToDateEx(startTime);
		return startTime;
	}

	public int getContentTaskType(int index) {
		int taskType = 0;
		try {
			taskType = Integer.valueOf(mCTList.get(index).mTasktype);
		} catch (Exception e) {

		}
		return taskType;
	}

	public int getContentType(int index) {
		int conTyp = 0;
		try {
			conTyp = Integer.valueOf(mCTList.get(index).mRestype);
		} catch (Exception e) {

		}
		return conTyp;
	}

	public String getErrMsg(int index) {

		String msgString = "";
		try {
			msgString = mCTList.get(index).mExeErrorMsgString;
		} catch (Exception e) {

		}
		return msgString;
	}

	public int getExeTimes(int index) {
		int exeTimes = 0;
		try {
			exeTimes = Integer.valueOf(mCTList.get(index).mExectimes);
		} catch (Exception e) {

		}
		return exeTimes;
	}

	public String getOutputid(int index) {
		String pubName = "";
		try {
			pubName = mCTList.get(index).mOutputid;
		} catch (Exception e) {

		}
		return pubName;
	}

	public String getPubId(int index) {
		String resId = "";
		try {
			resId = mCTList.get(index).mPublicerid;
		} catch (Exception e) {

		}
		return resId;
	}

	public int getStateType(int index) {
		int conTyp = 0;
		try {
			conTyp = Integer.valueOf(mCTList.get(index).mExecstatus);
		} catch (Exception e) {

		}
		return conTyp;
	}

	public TextView getTag(int index) {
		TextView tTextView = null;
		try {
			tTextView = mCTList.get(index).mTagTextView;
		} catch (Exception e) {

		}
		return tTextView;
	}

	public int getTaskLevel(int index) {
		int tastLevel = 0;
		try {
			tastLevel = Integer.valueOf(mCTList.get(index).mTasklevel);
		} catch (Exception e) {

		}
		return tastLevel;
	}

	/**
	 * An out-of-range line is ignored and no view is stored.
	 */
	public void setTag(TextView tView, int line) {
		try {
			mCTList.get(line).mTagTextView = tView;
		} catch (Exception e) {

		}
	}
}
