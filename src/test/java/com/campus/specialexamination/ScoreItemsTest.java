package com.campus.specialexamination;

import org.junit.Test;

/** J13: the principal scores the items of a category: full marks, not checked, a reset; then renames the category. */
public class ScoreItemsTest extends ExamTest {

	@Test
	public void scoreItemsAndRenameTheCategory() {
		login("principal01", "Abc12345");
		openTile("检查任务");
		await("2026年春季校园安全专项检查");
		press("2026年春季校园安全专项检查");
		await("确认检查信息");
		press("开始检查");
		await("消防安全");
		press("消防安全");
		await("1.消防通道畅通(5分)");

		tapIn("1.消防通道畅通(5分)", "打分");
		await("打满分");
		press("打满分");
		await("5分");
		tapIn("2.灭火器在有效期内(5分)", "打分");
		await("该项不检查");
		press("该项不检查");
		await("不检查");
		tapIn("1.消防通道畅通(5分)", "5分");
		await("重置");
		press("重置");
		await("是否重置分数并清除已记录问题");
		press("确定");
		await("打分");
		await("不检查");

		press("更多");
		await("重命名");
		press("重命名");
		type("请输入分类名称", "消防安全（东楼）");
		press("完成");
		await("名字修改成功");
		await("全部不检查");
		await("消防安全（东楼）");
		press("返回");
		await("检查进度：1/3");
		await("消防安全（东楼）");
	}
}
