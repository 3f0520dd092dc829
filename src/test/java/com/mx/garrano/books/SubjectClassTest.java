package com.mx.garrano.books;

import static org.junit.Assert.assertFalse;

import com.mx.garrano.homepage.HomeTest;

import org.junit.Test;

/**
 * The subject classes (tiles 语文, 数学, 英语): each shows the user's book of its subject and the book's resources; the
 * resources chosen (教学资源) are the ones listed again when the screen is opened again, after a change of section too.
 */
public class SubjectClassTest extends HomeTest {

	@Test
	public void eachSubjectShowsItsBookAndResources() {
		login("teacher01", "Abc12345");
		openTile("语文");
		open(ChineseActivity.class);
		await("语文一年级上册");
		await("汉语拼音歌");
		host.back();
		openTile("数学");
		open(MathActivity.class);
		await("数学一年级上册");
		await("10以内的加法");
		// 教学资源 (none of them taught) is what the screen opened again lists
		host.tap("教学资源");
		awaitGone("10以内的加法");
		host.back();
		openTile("数学");
		open(MathActivity.class);
		await("数学一年级上册");
		awaitGone("加载中...");
		assertFalse(host.texts().toString(), host.shows("10以内的加法"));
		host.back();
		openTile("英语");
		open(EnglishActivity.class);
		await("英语三年级上册");
		await("Hello 英语问候语");
		// 教学资源 stays chosen over a change of section and back, and the screen opened again lists it
		host.tap("教学资源");
		awaitGone("Hello 英语问候语");
		host.tap("初中");
		await("暂无该学段图书");
		open(LessonChangeActivity.class); // the first change of section offers the book picker
		leaveScreen();
		host.tap("小学");
		await("英语三年级上册");
		host.back();
		openTile("英语");
		open(EnglishActivity.class);
		await("英语三年级上册");
		awaitGone("加载中...");
		assertFalse(host.texts().toString(), host.shows("Hello 英语问候语"));
	}
}
