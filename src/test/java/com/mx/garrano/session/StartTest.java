package com.mx.garrano.session;

import android.content.Intent;
import android.net.Uri;

import com.campus.activity.GuideActivity;
import com.mx.garrano.AppTest;
import com.mx.garrano.activity.MainTabActivity;
import com.mx.garrano.activity.StartActivity;

import org.junit.Test;

import stubserver.CampusServer;
import stubserver.Host;

/** The app started by another app's link xuean://login with an account and its encoded password: signed in at once. */
public class StartTest extends AppTest {

	@Test
	public void deepLinkSignsIn() {
		// StartActivity is launched straight from the VIEW intent, with no login beforehand.
		host = Host.launch(StartActivity.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("xuean://login?usercode=principal01&password=" + CampusServer.md5("Abc12345"))));
		long end = Host.now() + 180000;
		while (!(host.current() instanceof MainTabActivity && servers.xmpp.isOnline("principal01"))) {
			if (Host.now() > end) {
				throw new AssertionError("principal01 not signed in: " + host.current() + " " + host.texts());
			}
			host.run(200);
			if (host.current() instanceof GuideActivity) {
				host.touch();
			}
		}
		host.tap("我的");
		await("账号:principal01");
	}
}
