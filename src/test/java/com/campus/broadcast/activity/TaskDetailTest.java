package com.campus.broadcast.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;

import com.campus.teacherattendance.TeacherAttendanceTest;
import com.google.gson.JsonObject;
import com.mx.garrano.AppTest;
import com.mx.garrano.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubserver.BroadcastActions;
import stubserver.CampusServer;

/**
 * A scheduled task's detail (from 广播任务), by its publisher: its library audio played, then the task renamed and
 * timed a year on by its picker's wheels (it keeps its zone), then deleted by 删除任务.
 */
public class TaskDetailTest extends AppTest {

	@Test
	public void playATasksAudioRenameItThenDeleteIt() {
		// The principal publishes this task, and the edit and delete steps below depend on that.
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
		// 定时播报: the picker's six wheels stand in one row on the screen, from the year to the second, over the
		// picked time; a finger turns the year on, and the task is sent for the next year
		host.tap("定时播报");
		// The picker's current time is the one text that holds 星期. It is assumed to start with the
		// four-digit year.
		String picked = host.texts().stream().filter(t -> t.contains("星期")).findFirst().get();
		Rect time = new Rect(), seen = new Rect();
		host.shown(picked).getGlobalVisibleRect(time);
		for (int id : new int[] {R.id.year, R.id.month, R.id.day, R.id.hour, R.id.minutes, R.id.sencond}) {
			View wheel = host.current().findViewById(id);
			// The seen rect starts empty, so the first wheel only needs a left edge at or past 0.
			// Each later wheel must start at or right of the previous wheel's right edge, show its
			// full height, and end above the picked time.
			int left = seen.right;
			assertTrue(wheel.getGlobalVisibleRect(seen) && seen.height() == wheel.getHeight() && seen.left >= left && seen.bottom <= time.top);
		}
		TeacherAttendanceTest.turnWheel(host, "年", 1);
		// The expected start time keeps only the picked text's digits, with the year raised by
		// one. A year y becomes y+1, and the digits after it stay as they were.
		String later = Integer.parseInt(picked.substring(0, 4)) + 1 + picked.replaceAll("\\D", "").substring(4);
		await(later.substring(0, 4) + "年");
		host.tap("提交");
		// Submitting returns to the task's info page, after up to 20 s.
		assertEquals(TaskInfoActivity.class, host.runUntil(TaskInfoActivity.class, 20000).getClass());
		await("课间操音乐");
		JsonObject sent = BroadcastActions.lastCommand("mTaskUpload").getAsJsonObject("data");
		assertEquals("T2", CampusServer.str(sent, "taskid"));
		assertEquals("课间操音乐", CampusServer.str(sent, "taskname"));
		// The zone is the task's 0102 (教学楼二楼), left untouched by the edit.
		assertEquals("0102", CampusServer.str(sent, "outputid"));
		assertEquals(later, CampusServer.str(sent, "pstarttime"));

		// the publisher deletes it: the schedule no longer holds it
		host.tap("删除任务");
		await("确定执行删除播报指令？");
		host.tap("确定");
		// After deletion the app lands on the task list.
		host.runUntil(BroadcastTaskActivity.class, 20000);
		await("放学提醒");
		awaitGone("课间操音乐");
		// Deletion goes out as a taskControl command with operator "D".
		assertEquals("D", CampusServer.str(BroadcastActions.lastCommand("taskControl").getAsJsonObject("data"), "operator"));
	}
}
