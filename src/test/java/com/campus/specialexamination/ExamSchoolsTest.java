/*
 * Covers the school list of a single examination, where a school is appended, and of a grouped
 * examination. In the grouped one, categories are assigned for a group and checked in one of its
 * schools, and the list is then narrowed with 选择分组.
 */
package com.campus.specialexamination;

import org.junit.Test;

import stubserver.Host;

/**
 * The principal opens an examination's schools; he adds the second school of his bureau to it. Then he opens
 * the bureau's examination in groups (he leads one): its schools under their groups; for his group: a category
 * he assigns to the group reaches its school, whose check shows him as its leader (带队领导); and one group picked
 * to see only its school and result.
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

		// assigning for a group: he gives 消防安全 to himself, the group's leader, in every school of 第一组
		host.tap("分配");
		await("第一步：任务分配");
		host.tap("消防安全");
		host.tap("分配人员");
		await("将以下任务分类：【消防安全】分配给？");
		host.tap("李校长(带队领导)");
		host.tap("保存");
		await("已分配");
		await("第一步：任务分配");
		awaitExactly("李校长(带队领导)");
		host.tap("完成");
		host.tap("城东实验小学");
		await("确认检查信息");
		awaitExactly("带队领导");
		awaitExactly("李校长");
		// Only one of the school's categories was assigned, so the check reads 部分分配.
		await("部分分配");
		host.tap("开始检查");
		await("消防安全");
		await("其他分类"); // 食品卫生, below the category given to him
		host.back();
		host.back();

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
