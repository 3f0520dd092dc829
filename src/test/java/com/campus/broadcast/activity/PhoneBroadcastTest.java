package com.campus.broadcast.activity;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.mx.garrano.AppTest;
import com.mx.garrano.R;

import org.junit.Test;

import stubserver.BroadcastActions;
import stubserver.CampusServer;

/**
 * Phone broadcast (tile 广播喊话, page 电话广播): zones picked, the call key pressed by the word on it, then the box is
 * told which zones the call goes to.
 */
public class PhoneBroadcastTest extends AppTest {

	@Test
	public void callIntoTwoZones() {
		login("teacher01", "Abc12345");
		host.tap("广播喊话");
		await("电话广播");
		host.tap("电话广播");
		host.tap("全部分区"); // the phone page's
		await("教学楼一楼");
		host.tap("教学楼一楼");
		host.tap("确定");
		await("部分分区");
		// This waits for the zone list to close before the call key is tapped.
		awaitGone("教学楼一楼"); // 确定 closes the zone list
		host.tap("拨打电话");
		// The prompt is read from the app's resources rather than typed here.
		await(host.current().getString(R.string.call_or_not_new));
		host.tap("确定");
		long end = stubserver.Host.now() + 60000;
		while (BroadcastActions.lastCommand("tempOutPutSet") == null && stubserver.Host.now() < end) {
			host.run(100);
		}
		JsonObject set = BroadcastActions.lastCommand("tempOutPutSet").getAsJsonObject("data");
		// The zone ids go comma-joined, in this order.
		assertEquals("0102,0201", CampusServer.str(set, "outputid"));
	}
}
