package com.mx.garrano.session;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.mx.garrano.AppTest;
import com.mx.garrano.activity.MainTabActivity;

import org.junit.Test;

import stubserver.CampusServer;
import stubserver.Host;

/**
 * teacher04 has no phone number yet: signing in asks for one (picture code, wrong then right; SMS code), then
 * goes on to the home screen with chat online; the stand-in keeps the number.
 */
public class AddPhoneTest extends AppTest {

	@Test
	public void addThePhoneNumberOnSignIn() {
		openLogin("teacher04", "Abc12345").tap("登录");
		await("你需要完善手机号才能继续操作");
		host.tap("去补充");
		await("补充手机号");
		JsonObject codes = servers.campus.data.getAsJsonObject("chat").getAsJsonObject("codes");
		long end = Host.now() + 80000;
		// The picture code exists only once the screen asks for it; waits up to 80 s for a "pic:"
		// key in the server's code store.
		while (codes.keySet().stream().noneMatch(k -> k.startsWith("pic:"))) {
			if (Host.now() > end) {
				throw new AssertionError("no picture code was asked for");
			}
			host.run(100);
		}
		String picture = codes.get(codes.keySet().stream().filter(k -> k.startsWith("pic:")).findFirst().get()).getAsString();
		host.enter("请输入手机号", "13800000008");
		// A wrong code that always differs from the real one.
		host.enter("请输入图片验证码", "0000".equals(picture) ? "1111" : "0000");
		host.tap("下一步");
		await("图片验证码错误");
		host.enter("请输入图片验证码", picture);
		host.tap("下一步");
		await("填写验证码");
		// The SMS code the server stored for this number.
		host.enter("请输入短信验证码", CampusServer.str(codes, "sms:13800000008"));
		host.tap("下一步");
		await("验证通过");
		end = Host.now() + 180000;
		// Signed in means the main tab plus an online chat session; guide screens are touched
		// past, for up to 180 s.
		while (!(host.current() instanceof MainTabActivity && servers.xmpp.isOnline("teacher04"))) {
			if (Host.now() > end) {
				throw new AssertionError("teacher04 not signed in: " + host.current() + " " + host.texts());
			}
			host.run(200);
			if (host.current() instanceof com.campus.activity.GuideActivity) {
				host.touch();
			}
		}
		assertEquals("13800000008", CampusServer.str(servers.campus.user("teacher04"), "userphone"));
	}
}
