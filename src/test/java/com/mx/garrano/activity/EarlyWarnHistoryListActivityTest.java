package com.mx.garrano.activity;

import static org.junit.Assert.assertEquals;

import com.mx.garrano.homepage.HomeTest;

import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The early-warning history (tile 应急演练): the list, the filter (by status; a type with no alarm), a handled alarm's
 * detail, and a result entered for an alarm someone else handled meanwhile.
 */
public class EarlyWarnHistoryListActivityTest extends HomeTest {

	@Test
	public void historyFiltersAndShowsDetails() throws Exception {
		login("teacher01", "Abc12345");
		openTile("应急演练");
		open(EarlyWarnHistoryListActivity.class);
		await("南门有人翻越围墙");
		await("操场人员聚集");
		await("南门发现陌生人徘徊");

		filter("状态", "未操作");
		// The 未操作 status drops the handled alarm and keeps the untouched one.
		awaitGone("操场人员聚集");
		await("南门有人翻越围墙");
		filter("类型", "区域入侵");
		// A type with no alarm shows the empty message.
		await("无相关数据");
		// Both tabs are set in one visit to the filter.
		filter("类型", "人员聚集", "状态", "已处理");
		await("操场人员聚集");
		awaitGone("南门有人翻越围墙");

		host.tap("操场人员聚集");
		open(EarlyWarnHistoryInfoActivity.class);
		await("已到场疏导，学生已散开。");
		await("李校长");
		host.tap("返回");
		open(EarlyWarnHistoryListActivity.class);

		// the principal handles the alarm while the teacher writes a result for it
		host.tap("返回");
		openTile("应急演练");
		open(EarlyWarnHistoryListActivity.class);
		await("南门发现陌生人徘徊");
		host.tap("南门发现陌生人徘徊");
		open(EarlyWarnHistoryInfoActivity.class);
		host.tap("添加处理结果");
		open(ChangeTextViewContents.class);
		// The other user's result is sent while the teacher's form is open. The reply's ret must
		// read true.
		assertEquals("true", report("principal01", "AI1", "已联系家长接走学生。").replaceAll(".*\"ret\":(\\w+).*", "$1"));
		host.enter("请输入内容", "南门无异常。");
		host.tap("保存");
		// The teacher's save is refused, since the alarm was handled meanwhile.
		await("该预警已处理");
		host.tap("返回");
		open(EarlyWarnHistoryInfoActivity.class);
		// The detail shows the principal's result, not the one the teacher typed.
		await("已联系家长接走学生。");
	}

	/** 筛选 → for each tab, the tab and the choice → 确定, back on the list. */
	private void filter(String... tabsAndChoices) {
		host.tap("筛选");
		open(EarlyWarnFilterActivity.class);
		// Arguments come in pairs of tab and choice; an odd count fails on the missing choice.
		for (int i = 0; i < tabsAndChoices.length; i += 2) {
			host.tap(tabsAndChoices[i]);
			await(tabsAndChoices[i + 1]);
			host.tap(tabsAndChoices[i + 1]);
		}
		host.tap("确定");
		open(EarlyWarnHistoryListActivity.class);
	}

	/** Another user's handling result, sent to the server the way the app sends it. */
	private String report(String user, String alarm, String result) throws Exception {
		// setDoOutput turns the request into a POST with a form body.
		HttpURLConnection c = (HttpURLConnection) new URL(servers.campus.url() + "reportAlarmResultInfo.action").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("usercode=" + user + "&alarminfoid=" + alarm + "&result_content="
				+ URLEncoder.encode(result, "UTF-8")).getBytes(StandardCharsets.UTF_8));
		// Reading the reply is what sends the request and waits for the server.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
