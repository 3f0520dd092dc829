package com.campus.specialexamination;

import org.junit.Test;

public class ExploreTest extends ExamTest {
	void show(String tag) {
		host.run(1500);
		System.out.println("### " + tag + " " + host.current().getClass().getSimpleName() + " " + host.texts() + " toasts=" + host.toasts());
	}
	void step(String tag, Runnable r) {
		try { r.run(); show(tag); } catch (Throwable t) { System.out.println("ERR " + tag + " " + t); }
	}
	@Test
	public void explore() {
		login("principal01", "Abc12345");
		openTile("检查任务");
		show("J1");
		step("J18", () -> host.tap("2026年春季校园安全专项检查"));
		step("start", () -> host.tap("开始检查"));
		step("sort", () -> host.tap("消防安全"));
		step("score", () -> tapIn("2.灭火器在有效期内(5分)", "打分"));
		step("deduct", () -> host.tap("扣分"));
		step("text", () -> host.enter("请输入问题描述", "东楼灭火器过期"));
		step("score9", () -> host.enter("请输入（数值不能大于5分）", "9"));
		step("submit", () -> host.tap("提交"));
		step("score2", () -> host.enter("9", "2.5"));
		step("submit", () -> host.tap("提交"));
		step("score1", () -> tapIn("1.消防通道畅通(5分)", "打分"));
		step("deduct1", () -> host.tap("扣分"));
		step("tick", () -> tapIn("通道堆放杂物（扣2分）", "选中"));
		step("done", () -> host.tap("完成"));
		step("more", () -> host.tap("更多"));
	}
}
