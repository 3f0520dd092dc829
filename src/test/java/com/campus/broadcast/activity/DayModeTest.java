package com.campus.broadcast.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.mx.garrano.AppTest;

import org.junit.Test;

import stubserver.BroadcastActions;
import stubserver.CampusServer;

/** Day mode (broadcast home, 更多 → 模式切换): today set to the rainy-day and winter timetables. */
public class DayModeTest extends AppTest {

	/** The home's mode line as it reads: the weather mode, then the timetable. */
	private void awaitModes(String modes) {
		// Waits for the part from '(' onward, then checks the whole line in the joined texts, so
		// it passes even if the mode and timetable sit in separate views.
		await(modes.substring(modes.indexOf('(')));
		assertTrue(host.texts().toString(), String.join("", host.texts()).contains(modes));
	}

	@Test
	public void setTodaysModes() {
		login("teacher01", "Abc12345");
		openTile("广播");
		awaitModes("晴天模式(夏季作息课程)");
		host.tap("更多");
		await("模式切换");
		host.tap("模式切换");
		await("冬季作息课程");
		host.tap("雨天");
		host.tap("冬季作息课程");
		host.tap("保存");
		awaitModes("雨天模式(冬季作息课程)");
		// The last setmodels command carries the chosen weather and timetable model ids.
		JsonObject set = BroadcastActions.lastCommand("setmodels").getAsJsonObject("data");
		assertEquals("W2", CampusServer.str(set, "weathermodelid"));
		assertEquals("L2", CampusServer.str(set, "lessonmodelid"));
	}
}
