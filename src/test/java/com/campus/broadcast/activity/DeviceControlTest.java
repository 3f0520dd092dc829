package com.campus.broadcast.activity;

import static org.junit.Assert.assertEquals;

import com.mx.garrano.AppTest;

import org.junit.Test;

import stubserver.BroadcastActions;
import stubserver.CampusServer;

/** Device control (tile 设备控制): the box's details, a restart, and the playground's zone switched on through 通道控制. */
public class DeviceControlTest extends AppTest {

	/**
	 * The restart and the zone switch are both checked by the last equipmentControl command the
	 * stub server received.
	 */
	@Test
	public void restartTheBoxAndSwitchItsZones() {
		login("teacher01", "Abc12345");
		openTile("设备控制");
		await("设备ID: A8001C0001");
		await("有线 10.0.0.20");
		await("城东实验小学");

		host.tap("重启设备");
		await("确定");
		host.tap("确定");
		await("指令已发送");
		assertEquals("restart", CampusServer.str(BroadcastActions.lastCommand("equipmentControl").getAsJsonObject("data"), "cmd"));

		host.tap("通道控制");
		await("操场");
		await("全开"); // the two teaching-building zones are on, the playground's off
		host.tap("选择"); // the playground's, on the last row
		await("全关");
		host.tap("提交");
		await("保存成功");
		// Once the playground is on, every zone that is on is sent as one comma-separated list of
		// output codes.
		assertEquals("0101,0102,0201", CampusServer.str(BroadcastActions.lastCommand("equipmentControl").getAsJsonObject("data"), "outputid"));
	}
}
