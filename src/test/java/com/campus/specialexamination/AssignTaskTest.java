/*
 * Drives the assignment step of a school check. A tap on 分配人员 with no category chosen is refused;
 * a category is then given to a teacher and saved, and another is switched off under 更多, before
 * the check is finished and started.
 */
package com.campus.specialexamination;

import org.junit.Test;

/**
 * The principal assigns a category of his school's self-check to its checker; he marks another
 * category "not checked", which the category list then shows.
 */
public class AssignTaskTest extends ExamTest {

	@Test
	public void assignACategoryAndMarkOneNotChecked() {
		openSchoolCheck();
		host.tap("分配");
		await("第一步：任务分配");
		await("消防安全");
		host.tap("分配人员");
		await("请选择需要分配的任务！");
		host.tap("消防安全");
		host.tap("分配人员");
		await("将以下任务分类：【消防安全】分配给？");
		host.tap("王老师");
		host.tap("保存");
		await("已分配");
		await("第一步：任务分配");
		await("王老师");

		host.tap("更多");
		await("设置不检查");
		host.tap("设置不检查");
		await("食品卫生");
		tapIn("食品卫生", "检查开关");
		host.tap("保存");
		await("以下分类不检查");

		host.tap("完成");
		await("确认检查信息");
		host.tap("开始检查");
		await("检查进度：1/3");
		await("进度：1/1");
	}
}
