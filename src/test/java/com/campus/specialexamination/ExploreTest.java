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
		step("member", () -> host.tap("王老师"));
		step("add", () -> host.tap("添加"));
		step("search", () -> host.tap("搜索本单位或其他单位人员"));
		step("enter", () -> host.enter("搜索本单位或其他单位人员", "李"));
		step("go", () -> host.tap("搜索"));
		step("tick", () -> tick("李校长"));
		step("ok", () -> host.tap("确定"));
		step("ok2", () -> host.tap("确定"));
		step("save", () -> host.tap("保存"));
	}
}
