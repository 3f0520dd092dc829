package com.mx.garrano.session;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.mx.garrano.AppTest;
import com.mx.garrano.activity.MainTabActivity;

import org.junit.Test;

/**
 * Friends, as principal01: a request sent (first confirmed with no group picked, which sends nothing), the other
 * side agreeing; a request received and agreed; a friend deleted. parent01 and parent03 are second XMPP clients.
 */
public class FriendsTest extends AppTest {

	@Test
	public void addAnswerAndDeleteFriends() throws Exception {
		login("principal01", "Abc12345");
		try (XmppPeer parent = new XmppPeer("parent01", "张家长"); XmppPeer grandpa = new XmppPeer("parent03", "张爷爷")) {
			host.tap("消息");
			host.tap("添加好友");
			host.enter("请输入查找内容", "parent01");
			host.tap("搜索");
			await("张家长");
			host.tap("添加");
			await("选择好友分组");
			// Confirming with no group picked must leave the search screen up and send no request.
			host.tap("确定");
			await("搜索");
			host.tap("添加");
			await("我的好友");
			host.tap("我的好友");
			host.tap("确定");
			await("好友申请发送成功");
			assertNotNull(parent.awaitBody(host, "\"textContent\":\"李校长请求添加您为好友\""));
			// one request: confirming the picker with no group sent none
			assertTrue(parent.bodies().toString(), parent.bodies().stream().filter(b -> b.contains("\"messageType\":200")).count() == 1);
			// A 201 message from parent01 is the other side agreeing to the request.
			parent.send("principal01", 201, 2, "张家长同意了您的好友添加请求");

			grandpa.send("principal01", 200, 2, "张爷爷请求添加您为好友");
			host.back();
			await("新朋友");
			host.tap("新朋友");
			await("张爷爷请求添加您为好友");
			host.tap("同意");
			await("选择好友分组");
			host.tap("我的好友");
			host.tap("确定");
			assertNotNull(grandpa.awaitBody(host, "\"textContent\":\"李校长同意了您的好友添加请求\""));
			open(MainTabActivity.class); // the request page closes once no request is left (and the request leaves the 新朋友 row)
			host.tap("通讯录");
			await("我的好友"); // the contacts are up: the message tab names 张爷爷 and 张家长 too
			await("张爷爷");
			await("张家长");
			assertTrue(friends().toString(), friends().toString().contains("parent03"));

			host.tap("张爷爷");
			await("13800000009");
			host.tap("更多");
			host.tap("删除好友");
			await("确定要将 张爷爷 删除好友?");
			host.tap("确定");
			await("删除好友成功");
			host.back();
			await("我的好友");
			long end = stubserver.Host.now() + 80000;
			// Waits until both the server's list and the screen have dropped 张爷爷. The assertion
			// inside fails after 80 s.
			while (friends().toString().contains("parent03") || host.shows("张爷爷")) {
				assertTrue("张爷爷 still a friend: " + friends() + " " + host.texts(), stubserver.Host.now() < end);
				host.run(200);
			}
			assertFalse(friends().toString().contains("parent03"));
		}
	}

	/** principal01's friends as the stand-in keeps them. */
	private JsonArray friends() {
		return servers.campus.data.getAsJsonObject("chat").getAsJsonObject("friends").getAsJsonArray("principal01");
	}
}
