package com.campus.specialexamination;

import org.junit.Test;

/** J16: the principal adds a note to his school's check (an empty one is refused), finds it listed, deletes it. */
public class CheckNotesTest extends ExamTest {

	@Test
	public void addListAndDeleteANote() {
		login("principal01", "Abc12345");
		openTile("检查任务");
		await("2026年春季校园安全专项检查");
		press("2026年春季校园安全专项检查");
		await("确认检查信息");
		press("开始检查");
		await("检查进度：0/3");

		press("更多");
		await("检查备注");
		press("检查备注");
		await("添加备注");
		press("提交");
		await("请输入备注信息");
		type("请输入备注信息", "东楼灭火器过期三具，已通知总务处");
		press("提交");
		await("提交成功");
		await("检查进度：0/3");

		press("更多");
		await("检查备注");
		press("检查备注");
		await("东楼灭火器过期三具，已通知总务处");
		await("记录人:李校长");
		host.longPress("东楼灭火器过期三具，已通知总务处");
		await("删除");
		press("删除");
		await("删除成功");
		awaitGone("东楼灭火器过期三具，已通知总务处");
	}
}
