/*
 * Opens an examination's add-schools picker and narrows it with a search. It then creates a
 * school, with an empty name refused first, selects it when asked and appends it to the
 * examination.
 */
package com.campus.specialexamination;

import org.junit.Test;

/** The principal finds a school by name, and creates a new one, while adding schools to an examination. */
public class CreateSchoolTest extends ExamTest {

	@Test
	public void searchAndCreateASchool() {
		openExamSchools();
		host.tap("更多");
		await("追加检查对象");
		host.tap("追加检查对象");
		await("城东第二小学");

		host.tap("搜索学校");
		host.enter("搜索", "第二");
		host.tap("搜索");
		// After the search the selection count reads zero.
		await("已选择0所学校");
		await("城东第二小学");
		host.back();

		host.tap("新建学校");
		await("新建检查对象");
		await("城东区教育局");
		host.tap("保存");
		await("请填写学校名称");
		host.enter("学校名称", "城东第三小学");
		host.enter("联系人", "张主任");
		host.enter("联系电话", "13800000009");
		host.tap("保存");
		await("学校创建完毕，是否选中？");
		host.tap("确定");
		await("城东第三小学");
		await("查看已选(1)");
		host.run(300);
		host.tap("确定");
		await("追加成功");
		await("城东第三小学");
	}
}
