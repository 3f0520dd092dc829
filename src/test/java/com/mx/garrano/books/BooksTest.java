package com.mx.garrano.books;

import com.campus.TileTest;
import com.campus.activity.ResourceReply;
import com.campus.activity.WebviewActivity;

import org.junit.Test;

/**
 * The safety class (tile 安全课堂: the user's books of the first stage and a book's resources; a resource praised, set
 * to 授课, then listed under 教学资源, and commented; the numbered format and type buttons; a book of more than a page
 * and its 加载更多) and the culture class.
 */
public class BooksTest extends TileTest {

	@Test
	public void safetyAndCultureClassesShowTheirResources() {
		login("teacher01", "Abc12345");
		openTile("安全课堂");
		open(Books.class);
		await("小学安全教育（一年级）");
		await("课间活动安全");
		host.tap("课间活动安全");
		open(WebviewActivity.class);
		host.tap("赞");
		await("已赞");
		host.tap("授课");
		await("取消授课");
		host.tap("评论");
		host.runUntil(ResourceReply.class, 5000);
		host.enter("写评论…", "这节课很实用。");
		host.tap("评论");
		await("评论成功");
		await("这节课很实用。");
		host.tap("返回"); // the comments
		host.runUntil(WebviewActivity.class, 5000);
		leaveScreen(); // the page
		open(Books.class);
		host.tap("教学资源"); // the list is emptied at the tap: 课间活动安全 shows again once its reply is in
		awaitGone("认识消防安全标志");
		await("课间活动安全");
		// a numbered button picks the format or type of its own number: 格式2 图文, then 格式1 视频 with 类型2 微课
		host.tap("课程资源");
		await("认识消防安全标志");
		host.tap("展开");
		host.tap("格式2");
		host.tap("收起");
		awaitGone("课间活动安全");
		await("认识消防安全标志");
		host.tap("展开");
		host.tap("格式1");
		host.tap("类型2");
		host.tap("类型3"); // there are two types and two formats: these pick nothing
		host.tap("格式3");
		host.tap("收起");
		await("课间活动安全");
		awaitGone("认识消防安全标志");
		// 初中's book holds more than a page of them (微课 视频 still chosen): 加载更多 brings the second page, and
		// again after a type picked in the grid or the book in 切换课程, each listing the first page anew
		host.tap("初中");
		await("防溺水自救");
		tapBelow("加载更多");
		awaitBelow("骑行安全");
		host.tap("展开");
		host.tap("微课");
		host.tap("收起");
		awaitGone("骑行安全");
		tapBelow("加载更多");
		awaitBelow("骑行安全");
		// the same book picked in 切换课程
		host.tap("切换课程");
		host.runUntil(LessonChangeActivity.class, 5000);
		host.tap("确定");
		open(Books.class);
		awaitGone("骑行安全");
		tapBelow("加载更多");
		awaitBelow("骑行安全");
		leaveScreen();
		openTile("校园文化");
		open(Cultures.class);
		await("校训");
		await("校训释义");
		// the category already chosen tapped again keeps its subjects: 校训 still picks its resources
		host.tap("校园文化");
		host.tap("展开");
		host.tap("校训");
		host.tap("收起");
		await("校训释义");
	}

	/** Taps the text once the resource list, swiped down to its end, shows it. */
	private void tapBelow(String text) {
		awaitBelow(text);
		host.tap(text);
	}
}
