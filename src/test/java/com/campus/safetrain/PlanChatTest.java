package com.campus.safetrain;

import android.app.Activity;
import android.view.View;

import com.mx.garrano.AppTest;
import com.mx.garrano.R;

import org.junit.Test;

import java.net.URLEncoder;

/**
 * Plan chat reaches the plan's other members: a message sent while the executor was offline comes from the history
 * when he pulls 实时动态 down; the conductor's next message shows there as it is sent.
 */
public class PlanChatTest extends AppTest {

	/** The conductor's phone sends a plan message as EncodeSendMessageThread does (sendMode 3). */
	private void conductorSays(String text) throws Exception {
		// The JSON is built by concatenation, so the text must hold no quote or backslash; the
		// whole body is URL-encoded once into the content field.
		String content = "{\"data\":{\"messageType\":1,\"groupJID\":\"ya001@group.127.0.0.1\",\"toName\":\"教学楼火灾疏散演练\","
				+ "\"senderJID\":\"teacher01\",\"fromName\":\"王老师\",\"textContent\":\"" + text + "\",\"imgContent\":\"\","
				+ "\"audioContent\":\"\",\"audioLong\":\"0\",\"level\":4,\"totype\":11,\"server_type\":\"plan\"}}";
		PlanConductorTest.post(servers.campus.url() + "get_messageadd.action", "user.usercode=teacher01&content="
				+ URLEncoder.encode(content, "UTF-8"));
	}

	/** Drags a finger down the plan chat's message list, as a person pulls it for the earlier messages. */
	private void pullListDown() {
		Activity top = host.current();
		View list = top.findViewById(R.id.refresh_root);
		// Polls for up to 10 s of host time; a list with no height is not laid out yet, and the
		// drag needs a laid-out view to act on.
		for (long end = stubserver.Host.now() + 10000; (list == null || list.getHeight() == 0) && stubserver.Host.now() < end; ) {
			host.run(100); // until 实时动态 is laid out
			list = top.findViewById(R.id.refresh_root);
		}
		host.pullDown(list);
	}

	@Test
	public void conductorsMessagesReachTheExecutor() throws Exception {
		// the plan starts and its first message goes out before the executor (principal01) is online
		PlanConductorTest.post(servers.campus.url() + "HttpIServiceMgr", "usercode=teacher01&data=" + URLEncoder.encode(
				"{\"command\":\"yuanRunJson\",\"data\":{\"yaCode\":\"YA001\",\"yaExeCode\":\"\",\"yaFlag\":\"2\"}}", "UTF-8"));
		// Sent before the executor logs in, so the only way he can see it is the history that the
		// pull-down loads.
		conductorSays("请各班清点人数");
		login("principal01", "Abc12345");
		openTile("应急预案");
		host.tap("教学楼火灾疏散演练");
		host.runUntil(SafeTrainStartActivity.class, 10000);
		host.tap("实时动态");
		pullListDown();
		await("请各班清点人数");

		// Sent while his chat is already open, so it must arrive live, with no second pull.
		conductorSays("一年级已到操场");
		await("一年级已到操场");
	}
}
