package com.mx.garrano.session;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mx.garrano.AppTest;
import com.mx.garrano.activity.CameraActivity;

import org.junit.Test;

/** Conversation list, 1:1 chat both ways, forward and the "+" panel, with principal01 on a second XMPP client. */
public class ChatTest extends AppTest {

	@Test
	public void chatWithThePrincipalAndForward() throws Exception {
		login("teacher01", "Abc12345");
		try (XmppPeer principal = new XmppPeer("principal01", "李校长")) {
			principal.send("teacher01", 1, 2, "下午三点开安全会");
			host.tap("消息");
			await("下午三点开安全会");
			host.tap("李校长");
			await("语音");

			host.enter("请输入消息", "好的，准时到");
			host.tap("发送");
			// Waits for a body that principal01's client received containing the reply's JSON text
			// field.
			assertNotNull("the reply did not reach principal01", principal.awaitBody(host, "\"textContent\":\"好的，准时到\""));

			await("好的，准时到");
			host.longPress("好的，准时到");
			await("转发");
			host.tap("转发");
			await("最近聊天");
			// the tab after the skipped 订阅号 category lists the groups
			host.tap("群组");
			await("安全工作群");
			host.tap("最近聊天");
			await("李校长");
			host.tap("李校长");
			await("发送给");
			host.tap("发送");
			long end = stubserver.Host.now() + 80000;
			// Two bodies carry the text: the reply itself and the forwarded copy. The loop fails
			// after 80 s.
			while (principal.bodies().stream().filter(b -> b.contains("好的，准时到")).count() < 2) {
				if (stubserver.Host.now() > end) {
					throw new AssertionError("the forwarded copy did not reach principal01: " + principal.bodies());
				}
				host.run(200);
			}

			// the "+" panel: a photo to take and send (the camera itself is the device's)
			host.tap("返回");
			host.tap("李校长");
			host.tap("更多");
			host.tap("拍照");
			// Only checks that the camera screen opens; what it captures is not part of the test.
			assertTrue(host.current().toString(), host.runUntil(CameraActivity.class, 20000) instanceof CameraActivity);
		}
	}
}
