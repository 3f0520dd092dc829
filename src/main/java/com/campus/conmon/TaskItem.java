/*
 * Serializable record of one task whose fields are mostly strings, so numeric values such as
 * mPstarttime, mTasktype or mExectimes are parsed by callers like TaskData, which fall back to
 * defaults on unparsable text.
 */
package com.campus.conmon;

import android.widget.TextView;

import java.io.Serializable;

/**
 * 任务信息
 */
public class TaskItem implements Serializable {
	public String mTaskname;// 任务名称
	public String mTaskcontent;// 任务内容
	public String mPstarttime;// 任务优先开始时间
	public String mTimelong;// 任务时长（单位:秒）
	public String mTasktype;// 内容类型（0：公告通知，1：安全主题，2：校园文化，3：考试任务，4：就餐提醒，5：体育锻炼，6：传染病预警）
	public String mRestype;// 资源类型
	public String mTasklevel;// 任务级别（0：一般，1：紧急，2：重要）
	public String mResid;// 任务内容资源ID
	public String mPublicerid;// 发起人ID
	public String mPublicername;// 发起人名称
	public String mOutputid;// 输出区域ID
	public String mOutputname;// 输出区域名称
	public String mExecstatus;//*执行情况（0、暂未执行；1、执行成功；2、执行失败3、执行中）
	public String mExeErrorMsgString;
	public String mExectype;//*执行类型
	public String mExectimes;//执行次数
	public String mExecdelay;//间隔（分钟）
	public String mInvalidtime;//过期时间
	
	public long starttime;
	public String createTime;
	public int sortnum;
	public String titleDes;
	public long curdatelong;
	public int type;
	public String planid;

    public int showType=0;
	public String mId;//任务ID
	/**
	 * View reference attached to the item through TaskData.setTag and kept alongside the task
	 * fields.
	 */
	public TextView mTagTextView;

	public TaskItem() {
		super();
	}

	/**
	 * 音量大小，默认为-1
	 */
	public int volume = -1;
}
