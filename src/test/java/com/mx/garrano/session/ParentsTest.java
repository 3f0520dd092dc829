package com.mx.garrano.session;

import static org.junit.Assert.assertTrue;

import com.mx.garrano.AppTest;

import org.junit.Test;

import stubserver.CampusServer;

/**
 * parent01's linked parents: the list (张妈妈), then 张爷爷 linked by his phone number and the SMS code the
 * stand-in sent to it (a wrong code refused first). Then a post of 家校通知, which parent01 follows, written by its
 * manager teacher01 on a second XMPP client: parent01's app lists it under the account, the writer gets no copy.
 */
public class ParentsTest extends AppTest {

	@Test
	public void linkAParentByPhoneThenGetASubscriptionPost() throws Exception {
		login("parent01", "Abc12345");
		host.tap("我的");
		host.tap("关联家长");
		await("张妈妈");
		host.tap("添加家长");
		host.enter("请输入家长的手机号", "13800000009");
		host.tap("下一步");
		await("输入验证码");
		// The code the server recorded for that phone, read from its data.
		String code = CampusServer.str(servers.campus.data.getAsJsonObject("chat").getAsJsonObject("codes"), "sms:13800000009");
		// Any code but the sent one: 11111 in case the sent code happens to be 00000.
		host.enter("请输入短信验证码", code.equals("00000") ? "11111" : "00000");
		host.tap("确定");
		await("验证码错误");
		host.enter("请输入短信验证码", code);
		host.tap("确定");
		await("家长列表");
		host.tap("张爷爷");
		host.tap("关联");
		await("关联成功");
		await("张爷爷");
		await("张妈妈");

		try (XmppPeer teacher = new XmppPeer("teacher01", "王老师")) {
			teacher.send("#pub_homeschool", 1, 4, "明天下午家长会");
			host.tap("返回");
			host.tap("消息");
			await("明天下午家长会");
			host.tap("家校通知");
			await("语音"); // the account's conversation
			await("明天下午家长会");
			// This is checked only after parent01 shows the post, so a copy would have had time to
			// arrive.
			assertTrue(teacher.bodies().toString(), teacher.bodies().isEmpty());
		}
	}
}
