/*
 * Runs a full check of one school. It scores a 10-point item, is refused an audit while items
 * remain unchecked, marks the other category not checked, audits, and opens the result page. It
 * then lowers the audited score through 修改分数 by recording a problem.
 */
package com.campus.specialexamination;

import static org.junit.Assert.assertTrue;

import com.campus.activity.WebviewActivity;

import org.junit.Test;

/**
 * From his examination's school list the principal confirms and starts a school's check, scores it and
 * audits it (an audit while a category is unchecked is refused), then opens the school's result; he then
 * modifies the audited score.
 */
public class SchoolCheckTest extends ExamTest {

	@Test
	public void startScoreAndAuditASchoolsCheck() {
		openExamSchools();
		host.tap("城东实验小学");
		await("确认检查信息");
		await("未分配");
		host.tap("开始检查");
		await("0/3");

		host.tap("食品卫生");
		await("1.食堂证照齐全(10分)");
		tapIn("1.食堂证照齐全(10分)", "打分");
		await("打满分");
		host.tap("打满分");
		await("10分");
		await("审核");
		host.tap("审核");
		await("当前检查项已检查完毕，是否审核？");
		host.tap("确定");
		await("还有未检查的检查项，不能提交");
		host.tap("检查完毕");

		await("1/3");
		host.tap("消防安全");
		await("全部不检查");
		host.tap("全部不检查");
		await("确定将全部检查项设置为不检查？");
		host.tap("确定");
		await("审核");
		host.tap("审核");
		await("当前检查项已检查完毕，是否审核？");
		host.tap("确定");
		awaitSaved();
		host.tap("检查完毕");
		await("10/20");

		host.tap("检查结果");
		assertTrue(host.current().toString(), host.current() instanceof WebviewActivity);
		String url = host.current().getIntent().getStringExtra("url");
		// The result is a web page whose url names the school check by its id, followed by a
		// token.
		assertTrue(url, url.contains("phontCheckMidResultPage.action?checkschoolid=M1-3301001&token="));

		// 修改分数 of the audited check: a problem recorded on an item lowers its score
		host.back();
		await("10/20");
		host.back();
		await("城东实验小学");
		tapIn("城东实验小学", "操作");
		await("修改分数");
		host.tap("修改分数");
		await("1项可修改分数");
		host.tap("食品卫生");
		await("以下检查项可修改分数");
		tapIn("1.食堂证照齐全(10分)", "10分");
		await("扣分");
		host.tap("扣分");
		await("记录其他问题");
		host.tap("记录其他问题");
		host.enter("请输入问题描述", "许可证复印件未张贴");
		host.enter("请输入（数值不能大于10分）", "1");
		host.tap("提交");
		await("许可证复印件未张贴（扣1分）");
		host.tap("完成");
		// A 1-point deduction on the 10-point item leaves 9分.
		await("9分");
	}
}
