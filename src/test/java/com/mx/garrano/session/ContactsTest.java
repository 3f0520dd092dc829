package com.mx.garrano.session;

import com.mx.garrano.AppTest;

import org.junit.Test;

/**
 * Address book: the subscription accounts the user follows; the colleagues' book lists the departments; the friend
 * group lists its people; a contact's card; a chat opened from it loads its history.
 */
public class ContactsTest extends AppTest {

	@Test
	public void friendCardAndChatHistory() {
		login("teacher01", "Abc12345");
		host.tap("消息");
		host.tap("通讯录");
		host.tap("订阅号");
		await("校园安全教育"); // the subscription accounts teacher01 follows
		await("家校通知");
		host.back();
		host.tap("同事");
		await("校长室");
		await("教务处");
		host.back();
		await("我的好友");
		host.tap("李校长");
		// 李校长's card shows the signature and the phone number.
		await("安全第一");
		await("13800000002");
		// This opens the 1:1 chat, which stays empty until it is pulled down.
		host.tap("发送");
		await("语音");
		// pulling the empty conversation down asks the message server for the earlier messages
		host.pullDown();
		await("周一早上八点开安全例会");
		await("收到，准时参加");
	}
}
