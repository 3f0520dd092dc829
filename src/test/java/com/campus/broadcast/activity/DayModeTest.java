package com.campus.broadcast.activity;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.mx.garrano.AppTest;

import org.junit.Test;

import stubserver.BroadcastActions;
import stubserver.CampusServer;

/** Day mode (broadcast home, 更多 → 模式切换): today set to the rainy-day and winter timetables. */
public class DayModeTest extends AppTest {

	@Test
	public void setTodaysModes() {
		login("teacher01", "Abc12345");
		openTile("广播");
		await("晴天模式模式");
		await("(夏季作息课程)");
		host.tap("更多");
		await("模式切换");
		host.tap("模式切换");
		await("冬季作息课程");
		host.tap("雨天模式");
		host.tap("冬季作息课程");
		host.tap("保存");
		await("雨天模式模式");
		await("(冬季作息课程)");
		JsonObject set = BroadcastActions.lastCommand("setmodels").getAsJsonObject("data");
		assertEquals("W2", CampusServer.str(set, "weathermodelid"));
		assertEquals("L2", CampusServer.str(set, "lessonmodelid"));
	}
}
