package com.mx.garrano.session;

import com.mx.garrano.AppTest;

import org.junit.Test;

public class ScratchTest extends AppTest {
	@Test
	public void explore() throws Exception {
		openLogin("13800000001", "Abc12345");
		host.tap("忘记密码");
		host.run(1000);
		System.out.println("FORGOT " + host.current() + host.texts());
		host.back();
		host.tap("登录");
		host.run(3000);
		System.out.println("PICK " + host.current() + host.texts());
	}
}
