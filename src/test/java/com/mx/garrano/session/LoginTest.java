package com.mx.garrano.session;

import static org.junit.Assert.assertTrue;

import com.campus.activity.GuideActivity;
import com.mx.garrano.AppTest;
import com.mx.garrano.activity.LoginActivity;
import com.mx.garrano.activity.MainTabActivity;

import org.junit.Test;

import stubserver.Host;

/**
 * The login screen: an empty account, a wrong password, the forgotten-password page; a phone number with two
 * accounts on it (teacher01 and teacher06 share 13800000001): the pick list and teacher06 signed in; quit; teacher01
 * signs in and switches to teacher06 from "Me" without typing its password.
 */
public class LoginTest extends AppTest {

	@Test
	public void loginByPhoneQuitAndSwitchAccount() {
		// The account starts empty, so 登录 must be refused before any request.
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
		// A tab-separated row of the pick list for the phone 13800000001.
		await("账号:\tteacher06\t城东实验小学");
		// 班主任 is teacher06's row; this signs in without typing its password again.
		host.tap("班主任");
		host.tap("确定");
		signedIn("teacher06");
		host.tap("我的");
		await("账号:teacher06");

		host.tap("设置");
		host.tap("退出登录");
		host.runUntil(LoginActivity.class, 20000);
		// After quitting, the account field still holds the phone number used before.
		host.enter("13800000001", "teacher01");
		host.enter("请输入密码", "Abc12345");
		host.tap("登录");
		signedIn("teacher01");

		host.tap("我的");
		host.tap("切换账号");
		await("账号切换");
		host.tap("班主任");
		host.tap("确定");
		await("账号切换成功");
		signedIn("teacher06");
		host.tap("我的");
		await("账号:teacher06");
	}

	/** Runs until the home screen is up with the user online (tapping through the first-run guide). */
	private void signedIn(String user) {
		// 180 s allows for the chat connection; the guide, when shown, is touched past so the home
		// screen comes up.
		long end = Host.now() + 180000;
		while (!(host.current() instanceof MainTabActivity && servers.xmpp.isOnline(user))) {
			if (Host.now() > end) {
				throw new AssertionError(user + " not signed in: " + host.current() + " " + host.texts() + host.toasts());
			}
			host.run(200);
			if (host.current() instanceof GuideActivity) {
				host.touch();
			}
		}
	}
}
