package com.campus.inspection;

import static org.junit.Assert.assertTrue;

import com.campus.activity.WebviewActivity;

import org.junit.Test;

/** Daily inspection's lists: the dashboard, today's tasks by place and by member, a member's day, the statistics page. */
public class InspectionTasksTest extends PatrolTest {

	@Test
	public void dashboardListsTodaysTasksByPlaceAndByMember() throws Exception {
		login("teacher01", "Abc12345");
		openTile("日常巡查");
		await("我的待完成任务(2)");
		await("共3个巡检项，3个日检，0个周检，0个月检");
		await("本校昨天有2个任务过期");

		host.tap("待检查");
		await("待完成(3)");
		await("一号楼灭火器");

		host.tap("按人员");
		await("今天有3个巡检点，3个待检项，共2人参与");
		await("0/1");
		host.tap("王老师");
		await("今日任务");
		await("一号楼灭火器");
		leaveScreen();

		leaveScreen();
		host.tap("更多");
		host.tap("巡检统计");
		host.runUntil(WebviewActivity.class, 5000);
		String url = pageAddress();
		assertTrue(url, url != null && url.startsWith(servers.campus.url()) && url.contains("usercode=teacher01"));
	}
}
