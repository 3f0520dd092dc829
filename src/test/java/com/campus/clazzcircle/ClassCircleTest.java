package com.campus.clazzcircle;

import com.campus.TileTest;
import com.mx.garrano.Interceptor.FriendCircleNotice;
import com.mx.garrano.Interceptor.IPitcureSelEvent;
import com.mx.garrano.Interceptor.OperateEventType;
import com.mx.garrano.menupower.MenuPowerActivity;

import org.junit.Test;

import java.util.Collections;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;

/**
 * A teacher's class circle: a parent's post, posts of their own (text, pictures), praise, a reply, deleting, the list
 * read again when the phone's copy is updated and kept when a post it lacks is commented; my album from the header
 * photo; 返回 of the circle opened from a tile.
 */
public class ClassCircleTest extends TileTest {

	@Test
	public void teacherPostsPraisesRepliesAndDeletes() throws Exception {
		login("teacher01", "Abc12345");
		openTile("班级圈");
		await("今天的安全课很精彩");

		host.tap("发布");
		await("文字");
		host.tap("文字");
		await("编辑内容");
		host.tap("发送");
		await("发送内容不能为空！");
		host.enter("请输入内容", "第一条班级圈");
		host.tap("发送");
		await("已发送");
		await("第一条班级圈");

		// praise and a reply on the parent's post
		host.tap("赞");
		await("1赞");
		host.tap("评论");
		await("详情");
		host.tap("发送");
		await("请输入评论内容");
		host.enter("写评论…", "赞一个");
		host.tap("发送");
		await("评论成功");
		awaitBelow("赞一个");
		leaveScreen();
		await("1评论");

		// pictures from the album: what the album picker (NotifyPicsAdd) hands back when it closes; the picker
		// itself is not opened, as its cache takes a fifth of Runtime.maxMemory() cast to int, negative at -Xmx2g
		host.tap("发布");
		await("从相册选择");
		host.tap("取消");
		EventBus.getDefault().post(new IPitcureSelEvent(picture("c1.jpg") + ";" + picture("c2.jpg"), 1, 1));
		await("编辑内容");
		host.enter("请输入内容", "运动会照片");
		host.tap("发送");
		host.runUntil(ClazzCircleActivity.class, 20000);
		await("运动会照片");

		// only the teacher's own posts can be deleted
		host.tap("删除");
		await("确定");
		host.tap("确定");
		await("删除成功");
		// opened again, the list is the server's: a load begun before the deletion may rebuild the open list with the
		// post from the phone's copy
		leaveScreen();
		openTile("班级圈");
		await("运动会照片");
		awaitGone("第一条班级圈");
		// the two pictures' uploads finish on their own threads: the post is sent once
		assertEquals(1, Collections.frequency(host.texts(), "运动会照片"));
		// the phone's copy updated in the background (what a resync after the network comes back ends with): the list
		// is read again from it, each post once (the notice is handled as it is posted; the run lets the list redraw)
		EventBus.getDefault().post(new FriendCircleNotice(FriendCircleNotice.eFriendCircleStatus.updateSuccess));
		host.run(100);
		assertEquals(1, Collections.frequency(host.texts(), "运动会照片"));
		// a comment on a post the list does not hold (further back, opened from my album) leaves the rows as they are
		FriendModel older = new FriendModel();
		older.setCircleId("0");
		older.setContent("更早的一条");
		older.setCreateTime("2026-11-01 08:00:00");
		EventBus.getDefault().post(new OperateEventType(older, OperateEventType.OperateType.circle_info_back));
		host.run(100);
		assertEquals(1, Collections.frequency(host.texts(), "运动会照片"));

		// the header photo (the placeholder: the teacher has none) opens my album
		host.tap("我的相册");
		host.runUntil(ClazzAlbumActivity.class, 5000);
		await("运动会照片");
		leaveScreen();
		host.tap("返回");
		open(MenuPowerActivity.class);
	}
}
