package com.campus.conmon;

/**
 * 获取当前日期的任务信息
 */
public class TaskInfoString {
	public String mDataString;// 时间
	public String mTaskNameString;// 任务名称
	public String mTaskStartTimeString;// 开始时间
	public String mTaskContentString;// 内容
	/**
	 * Encodes the kind of task, with 0 public, 1 repeating and 2 cyclic.
	 */
	public int mTaskTypeInt;// 0、公共任务；1、重复任务；2、循环任务
	/**
	 * Status values are 0, 1, -1 and 2; these differ from TaskItem.mExecstatus codes.
	 */
	public int mTaskStatusInt;// 0、为执行；1、已执行；-1、已取消“即将过期”
								// 2、执行中
	public int mTaskLevelInt;// 任务级别
	public int mTaskLenInt;// 任务时长
	public int mContenTypInt;// 内容类型
	public String mUpdataTimeString;// 更新时间

	public int mTask_com_type;
	public String mTaskExetorString;
	public String mActivityString;
	public String mExe_Error_MsgString = "";
	public String mOutputIdString;//地点
	public String mExcueCount;//任务执行次数
	public int mExeTimes = 1;
	public String mResid = "";//任务资源ID;
	public String mPubId = "";//任务发起人ID;
	/**
	 * 音量大小，默认为-1
	 */
	public int volume = -1;
}
