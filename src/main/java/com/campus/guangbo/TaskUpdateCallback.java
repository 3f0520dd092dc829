package com.campus.guangbo;

import com.campus.conmon.AddTaskInterface;
import com.mx.garrano.Interceptor.IBroadTaskEvent;

import de.greenrobot.event.EventBus;

/**
 * 修改任务提交结果:成功后更新本地任务、通知列表刷新并关闭页面
 */
class TaskUpdateCallback implements AddTaskInterface {

	private final BroadModifyActivity activity;

	TaskUpdateCallback(BroadModifyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void sendRelut(int result) {
		// Only 0 is success. Failure or conflict leaves the local task unchanged and the page
		// open.
		if (result != 0) {
			return;
		}
		activity.task.mTaskname = activity.newTitle;
		activity.task.mExectimes = activity.newExecTimes;
		// Content and length change only for restype "0". For those, timelong becomes the segment
		// count of the new text.
		if ("0".equals(activity.task.mRestype)) {
			activity.task.mTaskcontent = activity.newContent;
			activity.task.mTimelong = "" + activity.calcSegmentCount(activity.newContent);
		}
		// 开始时间 yyyyMMddHHmmss 只保留 HH:mm:ss
		if (activity.fromSource == 1 && activity.newTime.length() >= 14) {
			// Digits 8 to 13 of the new time: a tail of 083000 gives 08:30:00.
			activity.task.mPstarttime = activity.newTime.substring(8, 10) + ":" + activity.newTime.substring(10, 12)
					+ ":" + activity.newTime.substring(12, 14);
		}
		activity.task.mOutputid = activity.newOutputId;
		activity.task.mOutputname = activity.getZoneNames(activity.newOutputId);
		// The list gets the updated task before this page closes.
		EventBus.getDefault().post(new IBroadTaskEvent(activity.task, IBroadTaskEvent.Status.update));
		activity.finish();
	}
}
