/*
 * Renames a school through its 操作 menu; an empty name and one with brackets are refused first. The
 * school is then deleted after a warning that its check records will be cleared, which leaves the
 * list empty.
 */
package com.campus.specialexamination;

import org.junit.Test;

/** The principal renames a school of his examination (names the app refuses first), then deletes it. */
public class ManageSchoolTest extends ExamTest {

	@Test
	public void renameThenDeleteASchool() {
		openExamSchools();

		tapIn("城东实验小学", "操作");
		await("修改学校(机构)名称");
		host.tap("修改学校(机构)名称");
		await("修改名称");
		host.enter("城东实验小学", "");
		host.tap("保存");
		await("请输入学校(机构)名称");
		host.enter("", "城东实验小学(本部)");
		host.tap("保存");
		await("学校(机构)名称只允许由字母、数字、中文及下划线组成");
		host.enter("城东实验小学(本部)", "城东实验小学本部");
		host.tap("保存");
		await("保存成功");
		await("城东实验小学本部");

		tapIn("城东实验小学本部", "操作");
		await("删除");
		host.tap("删除");
		await("会导致其检查记录全部清空");
		host.tap("确定");
		awaitGone("城东实验小学本部");
		await("暂无相关数据");
	}
}
