package com.mx.garrano.activity;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mx.garrano.homepage.HomeTest;

import org.junit.Test;

import stubserver.Host;

/**
 * An early warning pushed while the app is open: the pop-up, 忽略 (the server keeps who ignored it), the same alarm
 * again, 查看 → its detail, and the handling result entered there.
 */
public class EarlyWarningPopActivityTest extends HomeTest {

	@Test
	public void anAlarmIsIgnoredThenViewedAndItsResultReported() throws Exception {
		login("teacher01", "Abc12345");
		pushAlarm("teacher01", "AI1");
		open(EarlyWarningPopActivity.class);
		await("南门发现陌生人徘徊");
		host.tap("忽略");
		// The ignore request runs in the background, so the test waits on the server's record
		// rather than on the screen.
		awaitOnServer("AI1", "status", "1");
		assertEquals("teacher01", alarm("AI1").get("handle_user_account").getAsString());

		// The same id pushed again must bring the pop-up back after it was ignored.
		pushAlarm("teacher01", "AI1");
		open(EarlyWarningPopActivity.class);
		host.tap("查看");
		open(EarlyWarnHistoryInfoActivity.class);
		await("预警采集【陌生人徘徊】");
		host.tap("添加处理结果");
		open(ChangeTextViewContents.class);
		host.enter("请输入内容", "已通知保安到南门查看，无异常。");
		host.tap("保存");
		await("处理结果提交成功");
		open(EarlyWarnHistoryInfoActivity.class);
		await("已通知保安到南门查看，无异常。");
		// Status goes from 1 after the ignore to 3 once a result has been entered, and the server
		// keeps the text exactly as typed.
		assertEquals("3", alarm("AI1").get("status").getAsString());
		assertEquals("已通知保安到南门查看，无异常。", alarm("AI1").get("result_content").getAsString());

		// the same alarm as a type-300 push: the message tab's bar opens its detail, 忽略 puts the bar away
		host.back();
		pushAlarm("teacher01", "AI2", "300");
		host.tap("消息");
		host.tap("操场人员聚集");
		open(EarlyWarnHistoryInfoActivity.class);
		await("已到场疏导，学生已散开。");
		leaveScreen();
		// Leaving the detail does not remove the bar. Only 忽略 does, and then the alarm's title
		// must disappear.
		host.tap("忽略");
		awaitGone("操场人员聚集");
	}

	/** The alarm as the stand-in keeps it. */
	private JsonObject alarm(String id) {
		// Reads the server's live data and not a copy, so changes the app makes show up right
		// away. An id that is not there fails the test.
		for (JsonElement e : servers.campus.data.getAsJsonObject("home").getAsJsonArray("alarms")) {
			if (id.equals(e.getAsJsonObject().get("info_id").getAsString())) {
				return e.getAsJsonObject();
			}
		}
		throw new AssertionError("no alarm " + id);
	}

	private void awaitOnServer(String id, String key, String value) {
		long end = Host.now() + 60000;
		while (!value.equals(alarm(id).get(key).getAsString()) && Host.now() < end) {
			host.run(100);
		}
		assertEquals(value, alarm(id).get(key).getAsString());
	}
}
