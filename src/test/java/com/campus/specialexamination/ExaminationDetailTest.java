/*
 * Opens an examination's details from the row's 操作 menu, then its 检查内容 page with categories, item
 * scores and standards. For a grouped examination it checks that 分组情况 starts a WebviewActivity,
 * and inspects the url extra it was started with.
 */
package com.campus.specialexamination;

import static org.junit.Assert.assertTrue;

import com.campus.activity.WebviewActivity;

import org.junit.Test;

/**
 * The principal looks at an examination's details and the check template's categories and items, then opens a
 * grouped examination's groups (分组情况) from its details.
 */
public class ExaminationDetailTest extends ExamTest {

	@Test
	public void detailsTheTemplatesItemsAndTheGroups() {
		login("principal01", "Abc12345");
		openTile("专项检查");
		await("2026年春季校园安全专项检查");
		tapIn("2026年春季校园安全专项检查", "操作");
		host.tap("查看详情（检查标准、分组）");
		await("校园安全检查表");
		await("共1所");
		await("重点检查消防通道");

		host.tap("检查内容");
		await("1.消防通道畅通(5.0分)");
		await("食品卫生");
		await("持有效食品经营许可证，从业人员有健康证");

		// the bureau's examination in groups: its groups' page, from the row's label
		host.back();
		host.back();
		host.tap("全部");
		tapIn("2026年城东区校园消防分组督查", "操作");
		host.tap("查看详情（检查标准、分组）");
		await("共2所，分2组");
		host.tap("分组情况");
		// The groups page is a web page, and its url must name the group-list action together with
		// the examination id, the user code and a token.
		assertTrue(host.current().toString(), host.current() instanceof WebviewActivity);
		String url = host.current().getIntent().getStringExtra("url");
		assertTrue(url, url.contains("getGroupListOfManage.action?manageid=M3&usercode=principal01&token="));
	}
}
