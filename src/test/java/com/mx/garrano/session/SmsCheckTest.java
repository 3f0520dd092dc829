package com.mx.garrano.session;

import com.mx.garrano.AppTest;
import com.mx.garrano.activity.MainTabActivity;

import org.junit.Test;

import stubserver.CampusServer;
import stubserver.Host;

/**
 * teacher03 signs in on a phone the account has not used yet: the SMS check (a wrong code refused, the code the
 * stand-in "sent" to 13800000010 accepted), then the home screen with chat online.
 */
public class SmsCheckTest extends AppTest {

	@Test
	public void newPhoneNeedsTheSmsCode() {
		openLogin("teacher03", "Abc12345").tap("登录");
		await("该帐号在新手机登录，需要进行安全验证。");
		host.tap("去验证");
		await("验证手机");
		host.tap("获取验证码");
		await("短信验证码已发送，请注意查收");
		// Read only after 获取验证码, once the server has recorded a code for that phone.
		String code = CampusServer.str(servers.campus.data.getAsJsonObject("chat").getAsJsonObject("codes"), "sms:13800000010");
		// Any code but the sent one: 11111 in case the sent code is 00000.
		host.enter("请输入短信验证码", code.equals("00000") ? "11111" : "00000");
		host.tap("验证");
		await("短信验证码错误");
		host.enter("请输入短信验证码", code);
		host.tap("验证");
		await("验证通过");
		// The same wait as LoginTest.signedIn: home screen and chat online, guide touched past,
		// 180 s at most.
		long end = Host.now() + 180000;
		while (!(host.current() instanceof MainTabActivity && servers.xmpp.isOnline("teacher03"))) {
			if (Host.now() > end) {
				throw new AssertionError("teacher03 not signed in: " + host.current() + " " + host.texts());
			}
			host.run(200);
			if (host.current() instanceof com.campus.activity.GuideActivity) {
				host.touch();
			}
		}
	}
}
