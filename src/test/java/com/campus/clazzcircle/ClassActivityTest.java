package com.campus.clazzcircle;

import com.campus.TileTest;
import com.mx.garrano.menupower.MenuPowerActivity;

import org.junit.Test;

/** A class-circle activity: a teacher joins it with a reply, praises and comments the reply, then deletes it. */
public class ClassActivityTest extends TileTest {

	@Test
	public void teacherJoinsAnActivityAndDeletesTheReply() throws Exception {
		login("teacher01", "Abc12345");
		openTile("班级圈活动");
		await("安全知识手抄报");
		host.tap("安全知识手抄报");
		await("活动详情");
		// No one has joined before the teacher's reply.
		await("0人参与  进行中");
		host.tap("参与");
		await("编辑内容");
		host.enter("请输入内容", "我们班的手抄报");
		host.tap("发送");
		// Sending returns to the replies, after up to 20 s.
		host.runUntil(EventsReplyActivity.class, 20000);
		await("我们班的手抄报");

		host.tap("赞");
		await("已赞");
		// The praise count goes from 0 to 1.
		await("1赞");
		host.tap("评论");
		await("详情");
		// An empty comment is refused.
		host.tap("发送");
		await("请输入评论内容");
		host.enter("写评论…", "很漂亮");
		host.tap("发送");
		await("评论成功");
		awaitBelow("很漂亮");
		leaveScreen();

		// Leaving the comment screen returns to the replies.
		host.runUntil(EventsReplyActivity.class, 5000);
		host.tap("删除");
		await("确定");
		host.tap("确定");
		await("删除成功");
		awaitGone("我们班的手抄报");

		// the tile that opens one activity (its data names the activity)
		leaveScreen();
		// Two more leaves reach the tile page.
		leaveScreen();
		host.runUntil(MenuPowerActivity.class, 5000);
		openTile("活动详情");
		await("安全知识手抄报");
		await("以“平安校园”为主题，上传一份手抄报的照片。");
	}
}
