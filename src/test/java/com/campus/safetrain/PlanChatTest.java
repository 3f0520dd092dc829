package com.campus.safetrain;

import com.mx.garrano.AppTest;

import org.junit.Test;

import java.net.URLEncoder;

/** Plan chat reaches the plan's other members: the conductor's message shows in the executor's 实时动态. */
public class PlanChatTest extends AppTest {

	@Test
	public void conductorsMessageReachesTheExecutor() throws Exception {
		login("principal01", "Abc12345");
		String base = servers.campus.url();
		PlanConductorTest.post(base + "HttpIServiceMgr", "usercode=teacher01&data=" + URLEncoder.encode(
				"{\"command\":\"yuanRunJson\",\"data\":{\"yaCode\":\"YA001\",\"yaExeCode\":\"\",\"yaFlag\":\"2\"}}", "UTF-8"));
		await("预案【教学楼火灾疏散演练】已启动");
		host.tap("预案【教学楼火灾疏散演练】已启动");
		host.runUntil(SafeTrainStartActivity.class, 10000);
		host.tap("实时动态");

		// the conductor's phone sends a plan message as EncodeSendMessageThread does (sendMode 3)
		String content = "{\"data\":{\"messageType\":1,\"groupJID\":\"ya001@group.127.0.0.1\",\"toName\":\"教学楼火灾疏散演练\","
				+ "\"senderJID\":\"teacher01\",\"fromName\":\"王老师\",\"textContent\":\"请各班清点人数\",\"imgContent\":\"\","
				+ "\"audioContent\":\"\",\"audioLong\":\"0\",\"level\":4,\"totype\":11,\"server_type\":\"plan\"}}";
		PlanConductorTest.post(base + "get_messageadd.action", "user.usercode=teacher01&content=" + URLEncoder.encode(content, "UTF-8"));
		await("请各班清点人数");
	}
}
