package com.mx.garrano.session;

import static org.junit.Assert.assertEquals;

import com.mx.garrano.AppTest;
import com.mx.garrano.activity.LoginActivity;
import com.mx.garrano.activity.MainTabActivity;

import org.junit.Test;

import stubserver.CampusServer;
import stubserver.Host;

/**
 * teacher05's password is weak: signing in asks for a new one (a wrong old password refused, then changed on the
 * server); after quitting, the old password is refused and the new one signs in.
 */
public class ChangePasswordTest extends AppTest {

	@Test
	public void changeTheWeakPasswordThenSignInWithIt() {
		openLogin("teacher05", "Abc12345").tap("登录");
		long end = Host.now() + 180000;
		// Waits up to 180 s for the prompt, touching past guide screens.
		while (!host.shows("密码强度过低，请重新设置密码。")) {
			if (Host.now() > end) {
				throw new AssertionError("no weak-password prompt: " + host.current() + " " + host.texts());
			}
			host.run(200);
			if (host.current() instanceof com.campus.activity.GuideActivity) {
				host.touch();
			}
		}
		host.tap("去修改");
		await("修改密码");
		host.enter("请输入原始密码", "Abc99999");
		host.enter("请输入新密码", "Xyz98765");
		host.enter("请再次输入新密码", "Xyz98765");
		host.tap("确定");
		await("原始密码输入错误");
		// The field is found by its current text, the wrong old password.
		host.enter("Abc99999", "Abc12345");
		host.tap("确定");
		await("修改成功");
		// The server keeps the MD5 of the new password.
		assertEquals(CampusServer.md5("Xyz98765"), CampusServer.str(servers.campus.user("teacher05"), "passwordmd5"));
		signedIn();

		host.tap("我的");
		host.tap("设置");
		host.tap("退出登录");
		host.runUntil(LoginActivity.class, 20000);
		// The password field is found by its hint; the user name stays filled in.
		host.enter("请输入密码", "Abc12345");
		host.tap("登录");
		await("用户名或密码错误");
		// Waits until the login screen is back in front after the refusal.
		host.runUntil(LoginActivity.class, 20000);
		// The field now shows the refused old password and is found by it.
		host.enter("Abc12345", "Xyz98765");
		host.tap("登录");
		signedIn();
	}

	/**
	 * Signed in means the main tab plus an online chat session, within 180 s, touching past guide
	 * screens.
	 */
	private void signedIn() {
		long end = Host.now() + 180000;
		while (!(host.current() instanceof MainTabActivity && servers.xmpp.isOnline("teacher05"))) {
			if (Host.now() > end) {
				throw new AssertionError("teacher05 not signed in: " + host.current() + " " + host.texts() + host.toasts());
			}
			host.run(200);
			if (host.current() instanceof com.campus.activity.GuideActivity) {
				host.touch();
			}
		}
	}
}
