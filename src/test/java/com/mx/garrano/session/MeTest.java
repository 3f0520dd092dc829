package com.mx.garrano.session;

import com.mx.garrano.AppTest;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The "Me" tab's entries: points (total, ranking and the list, from the stand-in), the face record (none collected
 * yet), the album, the favourites the stand-in keeps, and the recommend and help screens opening from their rows.
 */
public class MeTest extends AppTest {

	@Test
	public void meEntries() {
		login("teacher01", "Abc12345");
		host.tap("我的");
		host.tap("我的积分");
		// Rank and total first, then two entries of the points list.
		await("排名3");
		await("120");
		await("上报隐患：二楼楼梯扶手松动");
		await("完成每日安全巡检");
		// the title bar on top, each figure under its label
		assertTrue(String.join(" ", host.texts()).matches("(?s)返回 我的积分 规则 .*总积分 120 今日积分 5 本月积分 40 .*"));
		host.tap("返回");

		host.tap("人脸信息");
		await("您还未进行人脸信息采集");
		host.back();
		host.tap("我的相册");
		await("还没有发布过内容");
		host.back();
		host.tap("我的收藏");
		await("走斑马线");
		host.back();
		host.tap("推荐『校安』给好友");
		await("推荐给好友");
		host.tap("返回");
		host.tap("帮助与反馈");
		await("刷新");
		host.back();
		await("设置");
	}
}
