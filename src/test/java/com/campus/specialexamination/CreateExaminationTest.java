/*
 * Walks the new-examination form through its required fields one save at a time: title, check
 * content, start date, end date and person in charge, with each refusal naming the next missing
 * field. The saved examination is then renamed through 编辑检查.
 */
package com.campus.specialexamination;

import org.junit.Test;

/**
 * The principal creates a school self-check (the title, the dates
 * not picked yet and the person in charge are asked for in turn), then edits it.
 */
public class CreateExaminationTest extends ExamTest {

	@Test
	public void createThenEditAnExamination() {
		login("principal01", "Abc12345");
		openTile("专项检查");
		await("2026年春季校园安全专项检查");
		host.tap("新建");
		await("新建检查");

		host.tap("保存");
		await("请填写标题");
		host.tap("填写检查标题");
		host.enter("", "冬季消防专项检查");
		host.tap("保存");
		await("冬季消防专项检查");
		// Retried while the check content is still loading, because the picker does not open
		// before then.
		tapUntilReady("正在获取检查内容,请稍等", "选择检查内容");
		await("食堂卫生检查表");
		tapIn("食堂卫生检查表", "选择");
		await("食堂卫生检查表");
		host.tap("保存");
		await("请选择开始时间");
		host.tap("选择开始日期");
		await("完成");
		host.tap("完成");
		awaitGone("完成");
		host.tap("保存");
		await("请选择结束时间");
		host.tap("选择结束日期");
		await("完成");
		host.tap("完成");
		awaitGone("完成");
		host.tap("保存");
		await("请选择总负责人");

		host.tap("选择总负责人");
		host.tap("校长室    (1人)");
		tick("李校长");
		host.tap("确定");
		await("李校长");
		host.tap("保存");
		await("保存成功");
		await("未开始");

		tapIn("冬季消防专项检查", "操作");
		host.tap("编辑检查");
		await("编辑检查");
		await("食堂卫生检查表");
		host.tap("填写检查标题");
		host.enter("冬季消防专项检查", "冬季消防安全检查");
		host.tap("保存");
		host.tap("保存");
		await("冬季消防安全检查");
		// The old title must disappear, showing that the edit renamed the examination rather than
		// adding another.
		awaitGone("冬季消防专项检查");
	}
}
