package com.mx.garrano.news;

import static org.junit.Assert.assertFalse;

import com.campus.activity.WebviewActivity;
import com.mx.garrano.activity.MenuItemLevel2Activity;
import com.mx.garrano.homepage.HomeTest;

import org.junit.Test;

/** School news from the second-level menu (全部 → 更多 → 学校新闻): news by category, then by school. */
public class NewsTest extends HomeTest {

	@Test
	public void schoolNewsByCategoryAndBySchool() {
		login("teacher01", "Abc12345");
		openTile("更多");
		open(MenuItemLevel2Activity.class);
		await("通知");
		host.tap("学校新闻");
		open(News.class);
		await("期末家长会通知");
		// The list starts in another category, so the safety item is absent until 安全教育 is chosen.
		assertFalse(host.texts().toString(), host.shows("冬季防溺水安全提示"));
		host.tap("安全教育");
		await("冬季防溺水安全提示");
		// Switching category replaces the list, not adds to it.
		awaitGone("期末家长会通知");
		host.tap("学校");
		await("城东实验小学");
		host.tap("城东实验小学");
		await("城东实验小学-");
		host.tap("期末家长会通知");
		open(WebviewActivity.class);
	}
}
