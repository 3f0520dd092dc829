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
		step("assign", () -> host.tap("分配"));
		step("pick", () -> host.tap("消防安全"));
		step("next", () -> host.tap("分配人员"));
		step("tickm", () -> host.tap("王老师"));
		step("save", () -> host.tap("保存"));
		step("more", () -> host.tap("更多"));
		step("uncheck", () -> host.tap("设置不检查"));
		step("switch", () -> tapIn("食品卫生", "检查开关"));
		step("save", () -> host.tap("保存"));
		step("back", () -> host.back());
		step("back", () -> host.back());
		step("start", () -> host.tap("开始检查"));
	}
}
