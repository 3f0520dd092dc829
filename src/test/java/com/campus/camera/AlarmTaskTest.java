package com.campus.camera;

import static org.junit.Assert.assertTrue;

import com.mx.garrano.activity.EarlyWarningPopActivity;
import com.mx.garrano.homepage.HomeTest;

import org.junit.Test;

/**
 * A camera's alarm on a phone's screen: 查看 opens the camera's player with the alarm's tasks, the 任务 tab lists
 * them under the player, and a task's 启动 runs it on the server.
 */
public class AlarmTaskTest extends HomeTest {

	@Test
	public void anAlarmTaskIsStartedFromTheCameraPlayer() throws Exception {
		login("teacher01", "Abc12345");
		pushAlarm("teacher01", "AI3");
		open(EarlyWarningPopActivity.class);
		host.tap("查看");
		open(VideoPlayActivity.class);
		await("连接失败，是否重试"); // the camera device is not there
		host.tap("取消");
		host.tap("任务");
		await("通知值班保安到南门");
		host.tap("启动");
		await("启动成功！");
		// the last row's task (通知保安) is kept as run by the user
		assertTrue(servers.campus.data.toString().contains("\"taskRuns\":[{\"task_id\":\"T3\",\"task_type\":\"2\",\"user\":\"teacher01\""));
	}
}
