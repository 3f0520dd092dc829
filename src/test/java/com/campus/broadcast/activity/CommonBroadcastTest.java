package com.campus.broadcast.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.mx.garrano.AppTest;

import org.junit.Test;

import stubserver.BroadcastActions;
import stubserver.CampusServer;
import stubserver.Host;

/** Common broadcasts (tile 普通广播): one played at once from its row, one sent again at a set time from its detail. */
public class CommonBroadcastTest extends AppTest {

	@Test
	public void playOneNowAndTimeOne() {
		login("teacher01", "Abc12345");
		openTile("普通广播");
		await("防溺水安全提示");
		await("消防演练通知");

		host.tap("操作"); // on the last row
		await("任务:消防演练通知");
		host.tap("立即播报");
		await("确定执行立即播报指令？");
		host.tap("确定");
		long end = Host.now() + 60000;
		// The loop waits up to 60 s for the play request. Playing at once sends operator S, while
		// the batch cancel sends C.
		while (BroadcastActions.lastCommand("taskControl") == null && Host.now() < end) {
			host.run(100);
		}
		JsonObject play = BroadcastActions.lastCommand("taskControl").getAsJsonObject("data");
		assertEquals("C2", CampusServer.str(play, "taskid"));
		assertEquals("S", CampusServer.str(play, "operator"));

		host.tap("消防演练通知");
		await("下午三点进行消防演练");
		host.tap("定时播报");
		await("设置播报时间");
		await("日星期"); // the time reads as a date: 2026年12月14日星期一
		host.tap("确定");
		// 确定 must bring back the task's detail.
		assertEquals(TaskInfoActivity.class, host.runUntil(TaskInfoActivity.class, 20000).getClass());
		await("操作成功"); // the server took the timed task; a common task's detail shows no start time (its time row is hidden)
		JsonObject timed = BroadcastActions.lastCommand("mTaskUpload").getAsJsonObject("data");
		// The timed broadcast is uploaded as a new task, not under the common task's id.
		assertNotEquals("C2", CampusServer.str(timed, "taskid"));
		assertEquals("消防演练通知", CampusServer.str(timed, "taskname"));
		assertEquals("下午三点进行消防演练", CampusServer.str(timed, "taskcontent"));
		// The assertion message carries the sent start time.
		assertTrue(CampusServer.str(timed, "pstarttime"), CampusServer.str(timed, "pstarttime").matches("\\d{14}"));
	}
}
