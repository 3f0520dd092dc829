/*
 * Adds a member to a school check through name search. The test then leaves and reopens the check
 * from 检查任务 to confirm that the saved member line is still shown.
 */
package com.campus.specialexamination;

import org.junit.Test;

/** A school's check: the principal finds himself by name and joins the check's members, which are kept. */
public class CheckMembersTest extends ExamTest {

	@Test
	public void addAMemberFoundByName() {
		openSchoolCheck();
		host.tap("王老师");
		await("已选人员");
		host.tap("添加");
		await("搜索本单位或其他单位人员");
		host.tap("搜索本单位或其他单位人员");
		host.enter("搜索本单位或其他单位人员", "李");
		host.tap("搜索");
		// The search result starts with nothing ticked; ticking one person brings the selected
		// view to 2, counting the member already there.
		await("已选择0人");
		tick("李校长");
		await("查看已选(2)");
		host.tap("确定");
		await("王老师 李校长(总负责人)");

		host.back();
		await("检查任务");
		leaveScreen(); // the list reloads after the save, and its 正在加载... would take the key
		host.tap("检查任务");
		await("2026年春季校园安全专项检查");
		host.tap("2026年春季校园安全专项检查");
		await("确认检查信息");
		await("王老师 李校长(总负责人)");
	}
}
