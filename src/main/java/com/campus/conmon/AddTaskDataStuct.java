package com.campus.conmon;

/**
 * 新建/修改广播任务时上传的任务内容
 */
public class AddTaskDataStuct {
	public String mTUuidString;// 任务id
	public String mTNameString;// 任务名称
	public String mTContentString;// 任务内容(文字或文件路径)
	/**
	 * Starts as an empty string rather than null, as do the three plan fields below.
	 */
	public String mTAreaString = "";// 播放区域
	public String mUpTaskTypeString;// 任务类型
	public int mTlen;// 时长(秒)
	public String mTStartTimeString;// 开始时间
	public int mTTypeInt;// 内容类型
	public String mResIdString;// 资源id
	public String mExcueCount;// 执行次数
	public int volume;// 音量,-1为默认
	public String m4PlanId = "";// 预案编号
	public String m4PlanGroupCode = "";// 预案分组
	public String plan_execode = "";// 预案执行编号
	public String mPubNameString;// 发布人
	public int mTLevelInt;// 任务级别
	public String mTsendTimeString;// 发送时间
}
