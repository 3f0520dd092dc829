package com.mx.garrano.notify.adjust;

import static org.junit.Assert.assertTrue;

import com.mx.garrano.homepage.HomeTest;

import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sending a notice (tile 发通知): without receivers it is refused; to 校长室 with a text, signed by the school, it reaches
 * the principal under the sign's title.
 */
public class SendNotifyActivityTest extends HomeTest {

	@Test
	public void aNoticeToAGroupReachesItsMembers() throws Exception {
		login("teacher01", "Abc12345");
		openTile("发通知");
		open(SendNotifyActivity.class);
		host.enter("内容", "下周一升旗仪式，请穿校服。");
		// Sending before receivers are chosen must be refused.
		host.tap("发送");
		await("请选择接收人");
		host.tap("选择接收人");
		open(SelectNotifyMemberActivity.class);
		await("校长室    (1人)");
		checkGroup("校长室    (1人)");
		host.tap("确定");
		open(SendNotifyActivity.class);
		// signed by the school instead of the teacher's name
		host.tap("选择署名");
		host.tap("[单位]城东实验小学");
		host.tap("选择");
		// The sign dialog closes and the chosen sign shows without its [单位] prefix.
		awaitGone("[单位]城东实验小学");
		await("城东实验小学");
		host.tap("发送");
		await("通知发送成功");
		String notices = noticesOf("principal01");
		// The notice reaches the principal titled with the sign plus 通知.
		assertTrue(notices, notices.contains("下周一升旗仪式，请穿校服。") && notices.contains("城东实验小学通知"));
	}

	/** Ticks the check box of the group row that shows the name. */
	private void checkGroup(String name) {
		android.view.View row = host.find(name);
		// Climb from the label to the row that holds the check box.
		while (row.findViewById(com.mx.garrano.R.id.check_image) == null) {
			row = (android.view.View) row.getParent();
		}
		row.findViewById(com.mx.garrano.R.id.check_image).performClick();
		host.run(100);
	}

	/** The notices the stand-in lists for the user. */
	private String noticesOf(String user) throws Exception {
		// Posts the same form the app sends and reads the server's listing.
		HttpURLConnection c = (HttpURLConnection) new URL(servers.campus.url() + "get_notice.action").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("usercode=" + user + "&pageIndex=1&pageNum=10").getBytes(StandardCharsets.UTF_8));
		try (InputStream in = c.getInputStream()) {
			// The body is URL-decoded once so the Chinese text can be matched.
			return java.net.URLDecoder.decode(new String(in.readAllBytes(), StandardCharsets.UTF_8), "UTF-8");
		}
	}
}
