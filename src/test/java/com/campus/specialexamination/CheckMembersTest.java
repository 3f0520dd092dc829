package com.campus.specialexamination;

import org.junit.Test;

/** J7 with a school's check: the principal finds himself by name and joins the check's members, which are kept. */
public class CheckMembersTest extends ExamTest {

	@Test
	public void addAMemberFoundByName() {
		login("principal01", "Abc12345");
		openTile("检查任务");
		await("2026年春季校园安全专项检查");
		press("2026年春季校园安全专项检查");
		await("确认检查信息");
		press("王老师");
		await("已选人员");
		press("添加");
		await("搜索本单位或其他单位人员");
		press("搜索本单位或其他单位人员");
		type("搜索本单位或其他单位人员", "李");
		press("搜索");
		await("已选择0人");
		tick("李校长");
		await("查看已选(2)");
		press("确定");
		await("王老师 李校长(总负责人)");

		host.back();
		await("检查任务");
		host.back();
		press("检查任务");
		await("2026年春季校园安全专项检查");
		press("2026年春季校园安全专项检查");
		await("确认检查信息");
		await("王老师 李校长(总负责人)");
	}
}
