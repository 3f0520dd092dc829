package com.campus.specialexamination;

import org.junit.Test;

/** J16: the principal adds a note to his school's check (an empty one is refused), finds it listed, deletes it. */
public class CheckNotesTest extends ExamTest {

	@Test
	public void addListAndDeleteANote() {
		openSchoolCheck();
		host.tap("开始检查");
		await("检查进度：0/3");

		host.tap("更多");
		await("检查备注");
		host.tap("检查备注");
		await("添加备注");
		host.tap("提交");
		await("请输入备注信息");
		host.enter("请输入备注信息", "东楼灭火器过期三具，已通知总务处");
		host.tap("提交");
		await("提交成功");
		await("检查进度：0/3");

		host.tap("更多");
		await("检查备注");
		host.tap("检查备注");
		await("东楼灭火器过期三具，已通知总务处");
		await("记录人:李校长");
		host.longPress("东楼灭火器过期三具，已通知总务处");
		await("删除");
		host.tap("删除");
		await("删除成功");
		awaitGone("东楼灭火器过期三具，已通知总务处");
	}
}
