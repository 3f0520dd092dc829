/*
 * Copies a category, sets each category in the loop to not checked, then submits and checks where
 * the result page points. Each step waits for its confirming text before the next tap. 提交 is
 * checked as hidden at the start of every round.
 */
package com.campus.specialexamination;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.campus.activity.WebviewActivity;

import org.junit.Test;

/**
 * The principal works through his school's categories: he copies one under a suffix, finishes each
 * (提交 stays hidden while a category is unchecked), submits the check and gets its result page.
 */
public class WorkThroughCategoriesTest extends ExamTest {

	@Test
	public void copyFinishAndSubmitTheCategories() {
		openSchoolCheck();
		host.tap("开始检查");
		await("检查进度：0/3");

		host.tap("更多");
		await("复制分类");
		host.tap("复制分类");
		await("选择复制分类");
		host.tap("食品卫生");
		host.tap("确定");
		await("分类名后缀");
		host.enter("请输入后缀名", "（二）");
		host.tap("保存");
		await("食品卫生（二）");
		// The copy adds a fourth category to the progress count.
		await("检查进度：0/4");

		for (String category : new String[] {"消防安全", "食品卫生", "食品卫生（二）"}) {
			// The screen's texts are the failure message, so a failed check shows what was
			// displayed.
			assertFalse(host.texts().toString(), host.shows("提交"));
			host.tap(category);
			await("全部不检查");
			host.tap("全部不检查");
			await("确定将全部检查项设置为不检查？");
			host.tap("确定");
			awaitGone("全部不检查");
			host.tap("检查完毕");
			await("进度：");
		}
		await("得分：");
		await("提交");
		host.tap("提交");
		await("审核成功");
		// Submitting opens a WebviewActivity. Its url extra must name the result page for school
		// M1-3301001, and the token's value is not checked.
		assertTrue(host.current().toString(), host.current() instanceof WebviewActivity);
		String url = host.current().getIntent().getStringExtra("url");
		assertTrue(url, url.contains("phontCheckMidResultPage.action?checkschoolid=M1-3301001&token="));
	}
}
