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
		step("row", () -> host.tap("城东实验小学"));
		step("start", () -> host.tap("开始检查"));
		step("sort", () -> host.tap("食品卫生"));
		step("score", () -> tapIn("1.食堂证照齐全(10分)", "打分"));
		step("full", () -> host.tap("打满分"));
	}
}
