package com.campus.attendance;

import com.mx.garrano.AppTest;

import org.junit.Test;

public class ClassAttendanceTest extends AppTest {

	void p(String tag) {
		System.out.println(tag + " " + host.current().getClass().getSimpleName() + host.texts() + host.toasts());
	}

	@Test
	public void explore() {
		login("teacher01", "Abc12345");
		host.tap("全部");
		while (!host.shows("班级考勤")) {
			host.touch();
		}
		host.tap("班级考勤");
		host.run(4000);
		p("REPORT");
		com.campus.safetrain.PlanConductorTest.dump(host.current().getWindow().getDecorView(), "");
	}
}
