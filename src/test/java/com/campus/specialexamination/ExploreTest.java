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
		step("more", () -> host.tap("更多"));
		step("copy", () -> host.tap("复制分类"));
		step("pick", () -> host.tap("食品卫生"));
		step("ok", () -> host.tap("确定"));
		step("suffix", () -> host.enter("请输入后缀名", "（二）"));
		step("save", () -> host.tap("保存"));
		step("sort", () -> host.tap("食品卫生"));
		step("all", () -> host.tap("全部不检查"));
		step("ok", () -> host.tap("确定"));
		step("done", () -> host.tap("检查完毕"));
	}
}
