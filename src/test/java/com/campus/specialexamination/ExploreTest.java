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
		openTile("专项检查");
		show("J1");
		step("add", () -> host.tap("新建"));
		step("member", () -> host.tap("选择总负责人"));
		step("group", () -> host.tap("校长室    (1人)"));
		step("tick", () -> tick("李校长"));
		step("sure", () -> host.tap("确定"));
		step("type", () -> host.tap("选择检查内容"));
		step("pick", () -> host.tap("选择"));
		step("save", () -> host.tap("保存"));
		step("title", () -> host.tap("填写检查标题"));
		step("enter", () -> host.enter("", "冬季消防专项检查"));
		step("ok", () -> host.tap("保存"));
		step("date", () -> host.tap("选择开始日期"));
		step("ok", () -> host.tap("完成"));
		step("date", () -> host.tap("选择结束日期"));
		step("ok", () -> host.tap("完成"));
		step("save", () -> host.tap("保存"));
	}
}
