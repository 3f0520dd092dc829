package com.campus.specialexamination;

import org.junit.Test;

import stubserver.Host;

/**
 * J4: the principal opens an examination's schools; J5: he adds the second school of his bureau to it. Then he opens
 * the bureau's examination in groups (he leads one): its schools under their groups, and one group picked to see
 * only its school and result.
 */
public class ExamSchoolsTest extends ExamTest {

	@Test
	public void schoolsOfAnExaminationAndAddingOne() {
		openExamSchools();
		await("待检查");
		await("王老师");

		host.tap("更多");
		await("追加检查对象");
		host.tap("追加检查对象");
		await("城东第二小学");
		host.tap("城东第二小学");
		await("查看已选(1)");
		host.run(300);
		host.tap("确定");
		await("追加成功");
		await("城东第二小学");
		await("未设置");

		host.tap("返回");
		host.tap("全部");
		host.tap("2026年城东区校园消防分组督查");
		await("第一组（城东北片）");
		await("第二组（城东南片）");
		await("城东实验小学");
		host.tap("更多");
		host.tap("选择分组");
		await("选择分组");
		host.tap("第一组（城东北片）");
		host.tap("确定");
		awaitGone("城东实验小学");
		await("第二组（城东南片）");
		await("城东第二小学");
		await("18"); // its result, checked by the group
	}
}
