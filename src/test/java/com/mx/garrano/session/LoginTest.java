package com.mx.garrano.session;

import static org.junit.Assert.assertTrue;

import com.mx.garrano.AppTest;
import com.mx.garrano.activity.LoginActivity;
import com.mx.garrano.activity.MainTabActivity;

import org.junit.Test;

import stubserver.Host;

/**
 * The login screen: an empty account, a wrong password, the forgotten-password page; then a phone number with two
 * accounts on it (teacher01 and teacher02): the pick list, and teacher02 signed in.
 */
public class LoginTest extends AppTest {

	@Test
	public void loginByPhoneWithTwoAccounts() {
		openLogin("", "Abc12345");
		host.tap("登录");
		await("账号不能为空");
		host.enter("请输入账号", "teacher01");
		host.enter("Abc12345", "Wrong999");
		host.tap("登录");
		await("用户名或密码错误");
		assertTrue(host.current().toString(), host.runUntil(LoginActivity.class, 20000) instanceof LoginActivity);

		host.tap("忘记密码");
		await("忘记密码");
		host.back();

		host.enter("teacher01", "13800000001");
		host.enter("Wrong999", "Abc12345");
		host.tap("登录");
		await("账号:\tteacher02\t城东实验小学");
		host.tap("班主任");
		host.tap("确定");
		long end = Host.now() + 60000;
		while (!(host.current() instanceof MainTabActivity && servers.xmpp.isOnline("teacher02"))) {
			if (Host.now() > end) {
				throw new AssertionError("teacher02 not signed in: " + host.current() + " " + host.texts());
			}
			host.run(200);
			if (host.current() instanceof com.campus.activity.GuideActivity) {
				host.touch();
			}
		}
		host.tap("我的");
		await("账号:teacher02");
	}
}
