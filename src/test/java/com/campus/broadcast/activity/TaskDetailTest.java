package com.campus.broadcast.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.JsonObject;
import com.mx.garrano.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubserver.BroadcastActions;
import stubserver.CampusServer;

/**
 * A scheduled task's detail (from 广播任务), by its publisher: its library audio played, then the task renamed (it
 * keeps its zone), then deleted by 删除任务.
 */
public class TaskDetailTest extends AppTest {

	@Test
	public void playATasksAudioRenameItThenDeleteIt() {
		login("principal01", "Abc12345");
		// the library's file for the task's resource (RT2) is one the player can open
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(servers.campus.url() + "rms/files/RT2.mp3"),
				new ShadowMediaPlayer.MediaInfo(180000, 100));
		host.tap("广播任务");
		await("课间操广播");
		host.tap("课间操广播");
		await("教学楼二楼");
		assertFalse(host.shows("立即执行")); // a common task's controls, not a scheduled one's
		host.tap("播放");
		host.run(2000);
		assertFalse(host.toasts().toString(), host.shows("播放链接存在问题！"));

		host.tap("修改");
		await("修改任务播报");
		host.enter("课间操广播", "课间操音乐");
		host.tap("提交");
		assertEquals(TaskInfoActivity.class, host.runUntil(TaskInfoActivity.class, 20000).getClass());
		await("课间操音乐");
		JsonObject sent = BroadcastActions.lastCommand("mTaskUpload").getAsJsonObject("data");
		assertEquals("T2", CampusServer.str(sent, "taskid"));
		assertEquals("课间操音乐", CampusServer.str(sent, "taskname"));
		assertEquals("0102", CampusServer.str(sent, "outputid"));

		// the publisher deletes it: the schedule no longer holds it
		host.tap("删除任务");
		await("确定执行删除播报指令？");
		host.tap("确定");
		host.runUntil(BroadcastTaskActivity.class, 20000);
		await("放学提醒");
		awaitGone("课间操音乐");
		assertEquals("D", CampusServer.str(BroadcastActions.lastCommand("taskControl").getAsJsonObject("data"), "operator"));
	}
}
