package com.mx.garrano.session;

import static org.junit.Assert.assertNotNull;

import com.campus.safetrain.PlanConductorTest;
import com.mx.garrano.AppTest;

import org.junit.Test;

/**
 * Groups, as teacher01: a group chat both ways (parent01 and principal01 on second XMPP clients); finding a group
 * by the number users see (an unknown number finds none) and joining it; its manager dissolving it.
 */
public class GroupTest extends AppTest {

	@Test
	public void groupChatAndJoinByNumber() throws Exception {
		login("teacher01", "Abc12345");
		try (XmppPeer parent = new XmppPeer("parent01", "张家长"); XmppPeer principal = new XmppPeer("principal01", "李校长")) {
			host.tap("消息");
			host.tap("通讯录");
			host.tap("群组");
			host.tap("安全工作群");
			await("语音");
			host.enter("请输入消息", "请各位检查消防栓");
			host.tap("发送");
			assertNotNull(parent.awaitBody(host, "\"textContent\":\"请各位检查消防栓\""));
			assertNotNull(principal.awaitBody(host, "\"textContent\":\"请各位检查消防栓\""));
			// *grp_safety addresses 安全工作群 itself; the app must show the principal's message.
			principal.send("*grp_safety", 1, 6, "已检查完毕");
			await("已检查完毕");
			host.back();

			host.tap("查找群");
			host.enter("请输入查找内容", "1002");
			host.tap("搜索");
			await("家委会群");
			// a number no group has finds none
			host.enter("1002", "9999");
			host.tap("搜索");
			awaitGone("家委会群");
			// The empty-result hint is back, so the earlier result was cleared.
			await("输入账号、手机号或群号查找");
			host.enter("9999", "1002");
			host.tap("搜索");
			await("家委会群");
			host.tap("加入");
			await("已加入");
			host.back();
			await("家委会群");

			// its manager dissolves it: the member's list drops it
			PlanConductorTest.post(servers.campus.url() + "del_group.action", "usercode=principal01&code=grp_parents");
			awaitGone("家委会群");
		}
	}
}
