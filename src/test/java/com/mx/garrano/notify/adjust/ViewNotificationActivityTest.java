package com.mx.garrano.notify.adjust;

import static org.junit.Assert.assertFalse;

import com.campus.activity.WebviewActivity;
import com.campus.notify.activity.MemberDetailActivity;
import com.mx.garrano.homepage.HomeTest;

import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Notices (tile 通知): the list, opening a notice confirms it, who confirmed (and who of them is online), and the
 * filter by type, including a type with no notice.
 */
public class ViewNotificationActivityTest extends HomeTest {

	private static final String TEXT = "本周五下午三点全校进行消防疏散演练，请各班做好准备。";

	@Test
	public void openingANoticeConfirmsItAndTheFilterFindsItByType() throws Exception {
		login("teacher01", "Abc12345");
		openTile("通知");
		open(ViewNotificationActivity.class);
		await(TEXT);
		// Before the notice is opened: 2 members, none confirmed. Opening it makes the count below
		// read 1.
		await("总人数2,已确认0");
		host.tap(TEXT);
		await("已确认收到");
		open(WebviewActivity.class);
		// Checks the server directly: the opened notice's id must be gone from the list of notices
		// still to confirm.
		assertFalse(unconfirmedOnServer().contains("notice0001"));
		host.back();
		open(ViewNotificationActivity.class);
		host.tap("总人数2,已确认1");
		open(MemberDetailActivity.class);
		await("王老师");
		await("在线");
		host.tap("未确认");
		await("张家长");
		await("离线");
		leaveScreen();

		open(ViewNotificationActivity.class);
		host.tap("筛选");
		// A filter row reads as its label and current value on two lines, so it is tapped by both.
		host.tap("类型\n全部");
		await("班级通知");
		host.tap("班级通知");
		host.tap("确定");
		// Filtering by a type that has no notice must show the empty list message.
		await("您还没有收到任何通知！");
		host.tap("筛选");
		host.tap("类型\n班级通知");
		await("学校通知");
		host.tap("学校通知");
		host.tap("确定");
		await(TEXT);

		// a type tapped and then cancelled is not applied by the next 确定: the panel shows 学校通知, and it stays
		host.tap("筛选");
		host.tap("类型\n学校通知");
		host.tap("班级通知");
		await("类型\n班级通知");
		host.tap("取消");
		host.tap("筛选");
		await("类型\n学校通知");
		host.tap("确定");
		// Waits for loading to finish first, so the notice checked is from the reloaded list and
		// not the old one.
		awaitGone("正在加载...");
		await(TEXT);
		host.tap("筛选");
		await("类型\n学校通知");
	}

	/** What the stand-in lists as teacher01's notices still to confirm. */
	private String unconfirmedOnServer() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(servers.campus.url() + "get_notice_noread.action").openConnection();
		// setDoOutput makes the request a POST that carries the form body below.
		c.setDoOutput(true);
		c.getOutputStream().write("usercode=teacher01&pageIndex=1&pageNum=10".getBytes(StandardCharsets.UTF_8));
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
