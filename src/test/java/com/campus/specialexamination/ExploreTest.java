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
		step("J4", () -> host.tap("2026年春季校园安全专项检查"));
		step("more", () -> host.tap("更多"));
		step("add", () -> host.tap("追加检查对象"));
		step("search", () -> host.tap("搜索学校"));
		step("enter", () -> host.enter("搜索", "第二"));
		step("go", () -> host.tap("搜索"));
		step("tick", () -> tick("城东第二小学"));
		step("ok", () -> host.tap("确定"));
		step("new", () -> host.tap("新建学校"));
		step("save", () -> host.tap("保存"));
		step("name", () -> host.enter("学校名称", "城东第三小学"));
		step("person", () -> host.enter("联系人", "张主任"));
		step("phone", () -> host.enter("联系电话", "13800000009"));
		step("save", () -> host.tap("保存"));
		step("sure", () -> host.tap("确定"));
	}
}
