package com.campus.broadcast.activity;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mx.garrano.AppTest;

import org.junit.Test;

import stubserver.BroadcastActions;
import stubserver.CampusServer;

/** Voice talk on a box that groups its zones (type 8300): zones picked from the group tree. */
public class ZoneTreeTest extends AppTest {

	@Test
	public void talkToZonesPickedFromTheTree() {
		// the school's box is an 8300, whose zones come in groups: 教学楼 holds its two floors
		JsonObject broadcast = servers.campus.data.getAsJsonObject("broadcast");
		// Only a box of type 8300 offers its zones as a tree.
		broadcast.getAsJsonObject("devices").getAsJsonObject("3301001").addProperty("devicetype", "8300");
		JsonArray outputs = broadcast.getAsJsonArray("outputs");
		for (JsonElement e : outputs) {
			// Codes starting with 01 (0101, 0102) go under group G1. 0201 stays ungrouped and
			// shows under 未分组.
			if (e.getAsJsonObject().get("outputcode").getAsString().startsWith("01")) {
				e.getAsJsonObject().addProperty("pid", "G1");
			}
		}
		JsonObject group = new JsonObject();
		// An empty pid puts the group at the top of the tree.
		group.addProperty("pid", "");
		group.addProperty("outputid", "G1");
		group.addProperty("outputcode", "01");
		group.addProperty("outputname", "教学楼");
		group.addProperty("level", "0");
		group.addProperty("status", "1");
		group.addProperty("type", 0);
		outputs.add(group);
		login("teacher01", "Abc12345");
		host.tap("广播喊话");
		await("全部分区");
		host.tap("全部分区");
		await("未分组");
		// Tapping the group opens its two floors.
		host.tap("教学楼");
		await("教学楼二楼");
		host.tap("教学楼二楼");
		host.tap("确定");
		await("部分分区");
		host.hold("按住说话", 3000);
		host.tap("发送");
		await("正在播报:");
		// Unticking 教学楼二楼 leaves 0101 and 0201. The group id G1 is not among the zones sent.
		assertEquals("0101,0201", CampusServer.str(BroadcastActions.lastCommand("mTaskUpload").getAsJsonObject("data"), "outputid"));
	}
}
