package com.mx.garrano.notify.adjust;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.mx.garrano.R;

import com.mx.garrano.activity.SignedInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.Host;

@RunWith(RobolectricTestRunner.class)
public class ViewNotificationActivityTest extends SignedInTest {

	@Test
	public void receivedTabListsTheNoticesSentToMe() {
		// the "notice" menu tile opens the list with its title and the item's data
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewNotificationActivity.class);
		intent.putExtra("title", "通知");
		intent.putExtra("itemData", "");
		Host host = Host.launch(ViewNotificationActivity.class, intent);
		String text = "本周五下午三点全校进行消防疏散演练，请各班做好准备。";
		assertTrue(host.texts().toString(), runUntilShown(host, text, 8000));
	}

	@Test
	public void tappingAnUnconfirmedNoticeConfirmsItOnTheServer() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewNotificationActivity.class);
		intent.putExtra("title", "通知");
		intent.putExtra("itemData", "");
		Host host = Host.launch(ViewNotificationActivity.class, intent);
		assertTrue(host.texts().toString(), runUntilShown(host, "本周五下午三点全校进行消防疏散演练，请各班做好准备。", 8000));
		assertTrue(unconfirmedOnServer().contains("notice0001"));
		View row = host.current().getWindow().getDecorView().findViewById(R.id.layout_bgchange);
		row.performClick();
		long end = System.currentTimeMillis() + 8000;
		while (unconfirmedOnServer().contains("notice0001") && System.currentTimeMillis() < end) {
			host.run(200);
		}
		assertFalse(unconfirmedOnServer().contains("notice0001"));
	}

	/** What the server lists as teacher01's notices still to confirm. */
	private String unconfirmedOnServer() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(servers.campus.url() + "get_notice_noread.action").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write("usercode=teacher01&pageIndex=1&pageNum=10".getBytes(StandardCharsets.UTF_8));
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
