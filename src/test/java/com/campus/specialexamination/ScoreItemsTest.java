/*
 * Drives one scoring session through the host and waits after each tap for the text that proves
 * the step took effect, so the next tap always meets an updated screen.
 */
package com.campus.specialexamination;

import org.junit.Test;

/** The principal scores the items of a category: full marks, not checked, a reset; then renames the category. */
public class ScoreItemsTest extends ExamTest {

	@Test
	public void scoreItemsAndRenameTheCategory() {
		openSchoolCheck();
		host.tap("开始检查");
		await("消防安全");
		host.tap("消防安全");
		await("1.消防通道畅通(5分)");

		// Both items show 打分, so the row label picks which one is tapped.
		tapIn("1.消防通道畅通(5分)", "打分");
		await("打满分");
		host.tap("打满分");
		awaitSaved();
		awaitExactly("5分");
		tapIn("2.灭火器在有效期内(5分)", "打分");
		await("该项不检查");
		host.tap("该项不检查");
		awaitSaved();
		awaitExactly("不检查");
		await("审核"); // both items have a result now
		tapIn("1.消防通道畅通(5分)", "5分");
		await("重置");
		host.tap("重置");
		await("是否重置分数并清除已记录问题");
		host.tap("确定");
		awaitSaved();
		// The reset clears only item 1, and item 2 keeps its 不检查 result.
		awaitExactly("打分");
		awaitExactly("不检查");

		host.tap("更多");
		await("重命名");
		host.tap("重命名");
		host.enter("请输入分类名称", "消防安全（东楼）");
		host.tap("完成");
		await("名字修改成功");
		await("全部不检查");
		await("消防安全（东楼）");
		host.tap("返回");
		await("检查进度：1/3");
		await("消防安全（东楼）");
	}
}
