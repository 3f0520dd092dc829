package com.mx.garrano.session;

import com.mx.garrano.AppTest;

import org.junit.Test;

public class ScratchTest extends AppTest {
	@Test
	public void explore() {
		login("teacher01", "Abc12345");
		host.tap("我的");
		host.run(1000);
		System.out.println("ME " + host.texts());
		host.tap("设置");
		host.run(500);
		System.out.println("SET " + host.texts());
		host.tap("新消息提醒");
		host.run(500);
		System.out.println("NOTICE " + host.texts());
		host.back();
		host.tap("关于");
		host.run(500);
		System.out.println("ABOUT " + host.texts());
		host.tap("检查更新");
		host.run(3000);
		System.out.println("ABOUT2 " + host.texts() + host.toasts());
		host.back();
		host.back();
		host.back();
		host.tap("消息");
		host.run(1000);
		System.out.println("MSG " + host.texts());
	}
}
