package com.mx.garrano.activity;

import static org.junit.Assert.assertTrue;

import com.campus.camera.VideoPlayActivity;
import com.google.gson.JsonElement;
import com.mx.garrano.homepage.HomeTest;

import org.junit.Test;

/**
 * An early warning from a camera: 查看 opens the camera's player with the alarm's tasks (the video itself is the
 * device's), and 启动 runs a task on the server.
 */
public class EarlyWarnTaskTest extends HomeTest {

	@Test
	public void aCameraAlarmsTaskIsRunFromThePlayer() throws Exception {
		login("teacher01", "Abc12345");
		// The pushed alarm is what opens the pop-up.
		pushAlarm("teacher01", "AI3");
		open(EarlyWarningPopActivity.class);
		await("南门有人翻越围墙");
		host.tap("查看");
		open(VideoPlayActivity.class);
		await("连接失败，是否重试"); // the camera device is not there
		// Declines the retry so the player's 任务 tab can be reached.
		host.tap("取消");
		host.tap("任务");
		await("通知值班保安到南门");
		host.tap("启动");
		await("启动成功！");
		assertTrue(taskRuns().contains("\"user\":\"teacher01\""));
	}

	/** The task runs the stand-in keeps on alarm AI3. */
	private String taskRuns() {
		for (JsonElement e : servers.campus.data.getAsJsonObject("home").getAsJsonArray("alarms")) {
			if ("AI3".equals(e.getAsJsonObject().get("info_id").getAsString())) {
				// String.valueOf gives "null" when the alarm has no runs yet.
				return String.valueOf(e.getAsJsonObject().get("taskRuns"));
			}
		}
		// Empty when AI3 is absent, so the assertion on the runs fails.
		return "";
	}
}
