package com.mx.garrano.session;

import com.mx.garrano.AppTest;

import org.junit.Test;

@org.robolectric.annotation.Config(qualifiers = "h1200dp")
public class ScratchTest extends AppTest {
	@Test
	public void explore() throws Exception {
		login("teacher01", "Abc12345");
		try (XmppPeer parent = new XmppPeer("parent01", "张家长"); XmppPeer principal = new XmppPeer("principal01", "李校长")) {
			host.tap("消息");
			host.tap("通讯录");
			host.tap("群组");
			host.run(2000);
			System.out.println("GROUPS " + host.current() + host.texts());
			host.tap("安全工作群");
			host.run(2000);
			System.out.println("GCHAT " + host.current() + host.texts());
			host.enter("请输入消息", "请各位检查消防栓");
			host.tap("发送");
			System.out.println("P " + parent.awaitBody("消防栓"));
			System.out.println("PR " + principal.bodies());
			principal.send("*grp_safety", 1, 6, "已检查完毕");
			host.run(3000);
			System.out.println("GCHAT2 " + host.current() + host.texts());
			host.back();
			host.tap("查找群");
			host.run(1000);
			System.out.println("SEARCH " + host.current() + host.texts());
		}
	}
}
