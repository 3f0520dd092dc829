package com.campus.safetrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.campus.activity.WebviewActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mx.garrano.AppTest;
import com.mx.garrano.R;

import org.junit.Test;
import org.robolectric.Shadows;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** The plan's conductor: history from the plan list, start, task control, plan chat, live, plan content, contacts, stop. */
public class PlanConductorTest extends AppTest {

	@Test
	public void conductorRunsAPlanFromStartToStop() throws Exception {
		login("teacher01", "Abc12345");
		host.tap("应急预案");
		await("教学楼火灾疏散演练");
		host.tap("历史");
		await("评价:优秀"); // every plan's runs, rated by their text
		await("评价:良好");
		backTo(SafefyTrainActivity.class);

		host.tap("教学楼火灾疏散演练");
		await("上次执行时间:2026-03-10");
		host.tap("开始");
		await("确认启动");
		host.tap("确认启动");
		await("拉响警报"); // the task list of the started plan
		await("组织学生疏散");
		tapInRow("拉响警报", "任务操作"); // the alarm (started with the plan) is done
		tapInRow("组织学生疏散", "任务操作"); // the evacuation starts
		// Read back as principal01, another member, so the check sees what the server holds, not
		// what the conductor's screen shows.
		Map<String, JsonObject> tasks = tasks(servers.campus.url(), "principal01");
		// Polls for up to 60 s, since the tap returns before the server has the change; "2" is
		// what the evacuation must read once started.
		for (long end = stubserver.Host.now() + 60000; !"2".equals(tasks.get("组织学生疏散").get("yagcFlag").getAsString()) && stubserver.Host.now() < end; ) {
			host.run(200); // until the server has the evacuation's start
			tasks = tasks(servers.campus.url(), "principal01");
		}
		// The whole map is the failure message, so a wrong state shows every task's flags.
		assertEquals(tasks.toString(), "4", tasks.get("拉响警报").get("yagcFlag").getAsString());
		assertEquals(tasks.toString(), "2", tasks.get("组织学生疏散").get("yagcFlag").getAsString());

		host.tap("实时动态");
		host.tap("键盘"); // the icon bar gives way to the text input
		host.enter("请输入内容", "一楼已疏散完毕");
		host.tap("发送");
		await("一楼已疏散完毕");
		// Gives a failed send time to raise its empty-recipient toast before checking that none
		// showed.
		host.run(1000);
		assertFalse(host.toasts().toString(), host.shows("接收人不能为空"));

		host.tap("现场直播");
		await("发布直播");
		host.tap("发布直播");
		host.tap("开始直播"); // publishing itself is the RTMP library's (a stand-in here)
		host.runUntil(com.campus.publishlive.PublishLiveActivity.class, 10000);
		host.back();
		await("确定要结束直播？");
		host.tap("确定");
		host.runUntil(SafeTrainStartActivity.class, 10000);

		host.tap("更多");
		await("预案内容");
		host.tap("预案内容");
		host.runUntil(WebviewActivity.class, 10000);
		// Robolectric's WebView renders nothing, so the page it last loaded is fetched from the
		// server and searched directly.
		String page = get(Shadows.shadowOf((WebView) host.current().findViewById(R.id.webview)).getLastLoadedUrl());
		assertTrue(page, page.contains("组织学生疏散"));
		backTo(SafeTrainStartActivity.class);

		host.tap("更多");
		host.tap("应急通讯");
		host.runUntil(com.campus.activity.ContactsActivity.class, 10000);
		await("李校长"); // the plan's members, loaded while the plan's timer runs
		host.tap("打电话"); // only the other member's row has the icons
		await("13800000002");
		host.tap("取消");
		host.tap("发消息");
		host.runUntil(com.mx.garrano.activity.ChatActivity.class, 10000);
		await("李校长");
		backTo(SafeTrainStartActivity.class);

		host.tap("停止");
		await("预案已停止");
		host.tap("确定");
		host.tap("返回"); // the stopped plan's screen reopens the plan list as it closes
		// runUntil's result must be the plan list within 10 s; the activity stack is the failure
		// message.
		assertTrue(host.activities().toString(), host.runUntil(SafefyTrainActivity.class, 10000) instanceof SafefyTrainActivity);
		await("教学楼火灾疏散演练");
	}

	/** Presses Back until the screen is on top again (a list reloading takes the first press). */
	private void backTo(Class<? extends android.app.Activity> screen) {
		// Gives up silently after 60 s, and a later await then fails on the wrong screen; the 500
		// ms after each press lets a reloading list take it.
		for (long end = stubserver.Host.now() + 60000; !screen.isInstance(host.current()) && stubserver.Host.now() < end; ) {
			host.back();
			host.run(500);
		}
	}

	/** Taps the view with the description inside the list row that shows the text. */
	private void tapInRow(String rowText, String description) {
		View v = host.find(rowText);
		// Climbs to the AdapterView's direct child, the row; text outside any list makes the climb
		// leave the view tree and fail.
		while (!(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		java.util.ArrayList<View> found = new java.util.ArrayList<>();
		v.findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		// Exactly one match, so a row with two views described alike fails instead of tapping the
		// wrong one.
		assertEquals(rowText, 1, found.size());
		found.get(0).performClick();
		host.run(1500);
	}

	/** The tasks of the running plan as the campus stand-in answers a member, by title. */
	public static Map<String, JsonObject> tasks(String base, String usercode) throws IOException {
		// yuanFlagJson gives the running plan's run code (yaExeCode), which the task list needs.
		String state = post(base + "HttpIServiceMgr", "usercode=" + usercode + "&data="
				+ URLEncoder.encode("{\"command\":\"yuanFlagJson\",\"data\":{\"yaCode\":\"YA001\"}}", "UTF-8"));
		String exe = JsonParser.parseString(state).getAsJsonObject().getAsJsonObject("data")
				.getAsJsonObject("solutionTaskList").get("yaExeCode").getAsString();
		String tasks = post(base + "yuan/interface/renwuListJSON.action", "yaCode=YA001&yaExeCode=" + exe + "&userCode=" + usercode);
		Map<String, JsonObject> out = new HashMap<>();
		// Keyed by title: two tasks with one title keep only the later one.
		for (JsonElement e : JsonParser.parseString(tasks).getAsJsonObject().getAsJsonArray("data")) {
			out.put(e.getAsJsonObject().get("yagcTitle").getAsString(), e.getAsJsonObject());
		}
		return out;
	}

	/**
	 * The form goes as UTF-8 bytes as given, so callers must URL-encode each value; an error
	 * status throws from getInputStream and fails the test.
	 */
	public static String post(String url, String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	public static String get(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
