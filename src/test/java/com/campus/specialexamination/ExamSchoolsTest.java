package com.campus.specialexamination;

import org.junit.Test;

import stubserver.Host;

/** J4: the principal opens an examination's schools; J5: he adds the second school of his bureau to it. */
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
	}
}
