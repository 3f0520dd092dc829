/*
 * Switches the examination list between its default view, 全部 and a single year, checking which
 * titles appear. assertFalse prints the screen's texts when the other title shows too early.
 */
package com.campus.specialexamination;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The principal browses the examinations: his own, all of them, one year's. */
public class BrowseExaminationsTest extends ExamTest {

	@Test
	public void myAllAndOneYearsExaminations() {
		login("principal01", "Abc12345");
		openTile("专项检查");
		await("2026年春季校园安全专项检查");
		assertFalse(host.texts().toString(), host.shows("2025年秋季食堂卫生检查"));

		host.tap("全部");
		await("2025年秋季食堂卫生检查");

		host.tap("所有时间");
		await("选择年份");
		host.tap("2025年");
		awaitGone("2026年春季校园安全专项检查");
		await("2025年秋季食堂卫生检查");
	}
}
