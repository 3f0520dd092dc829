package com.campus.broadcast.activity;

import static org.junit.Assert.assertEquals;

import com.campus.TileTest;
import com.google.gson.JsonObject;

import org.junit.Test;

import stubserver.BroadcastActions;
import stubserver.CampusServer;

/**
 * The school's broadcast box offline: a task started from its detail is refused by the server; the broadcast home
 * shows the box offline and keeps its add button from acting; the common list still opens.
 */
public class DeviceOfflineTest extends TileTest {

	@Test
	public void offlineBoxRefusesTasks() {
		// The stub's data is changed before login, so every request the app makes sees the box
		// offline.
		JsonObject box = servers.campus.data.getAsJsonObject("broadcast").getAsJsonObject("devices").getAsJsonObject("3301001");
		box.addProperty("statuslevel", "2");
		box.addProperty("statusdesc", "设备离线");
		login("teacher01", "Abc12345");
		host.tap("广播任务");
		await("课间操广播");
		host.tap("课间操广播");
		await("立即播报");
		host.tap("立即播报");
		await("确定执行立即播报指令？");
		host.tap("确定");
		await("设备离线，指令无法下发");
		// The command was still sent; the refusal came from the server.
		assertEquals("T2", CampusServer.str(BroadcastActions.lastCommand("taskControl").getAsJsonObject("data"), "taskid"));

		host.back();
		host.back();
		openTile("广播");
		// The match is exact because other texts contain these words.
		awaitExactly("设备离线");
		host.tap("添加任务");
		await("\"设备离线\"，无法操作");
		host.tap("确定");
		host.tap("常用广播");
		await("防溺水安全提示");
		assertEquals(CommonBroadcastActivity.class, host.current().getClass());
	}
}
