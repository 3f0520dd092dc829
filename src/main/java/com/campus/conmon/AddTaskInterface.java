package com.campus.conmon;

/**
 * 任务上传结果回调(resultFlag:0成功 1失败 2冲突)
 */
public interface AddTaskInterface {
	/**
	 * TaskUpdateCallback acts only on 0; any other value leaves the task and the page as they
	 * were.
	 */
	void sendRelut(int result);
}
