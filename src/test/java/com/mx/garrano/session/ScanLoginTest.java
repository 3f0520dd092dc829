package com.mx.garrano.session;

import com.campus.conmon.Constants;
import com.google.gson.JsonObject;
import com.mx.garrano.AppTest;

import org.junit.Test;


import static org.junit.Assert.assertEquals;

/**
 * PC web login by QR: teacher01 scans the code the platform's login page shows (its number, the platform's address
 * and the same-platform flag, in the app's code encoding) from the shortcut menu's 扫一扫, then confirms on the phone; a code
 * the platform never issued is refused.
 */
public class ScanLoginTest extends AppTest {

	@Test
	public void pcLoginByQr() throws Exception {
		login("teacher01", "Abc12345");
		host.tap("快捷菜单");
		host.tap("扫一扫");
		// The login id, the platform address and 1, joined by ##.
		String code = "LOGIN_pc1001##" + Constants.BUSINESS_URL + "##1";
		showToCamera(printed(code));
		await("扫码登录");
		// Scanning alone moves the code to scanned; only confirming moves it on.
		assertEquals("scanned", state("LOGIN_pc1001"));
		host.tap("确认登录");
		await("平台登录成功");
		assertEquals("confirmed", state("LOGIN_pc1001"));

		// the confirmed code is used up: scanned again, it is refused
		host.tap("快捷菜单");
		host.tap("扫一扫");
		showToCamera(printed(code));
		await("二维码已使用，请刷新网页二维码");
		assertEquals("confirmed", state("LOGIN_pc1001"));

		// a code no login page of the platform showed is refused
		host.tap("快捷菜单");
		host.tap("扫一扫");
		showToCamera(printed("LOGIN_nosuch##" + Constants.BUSINESS_URL + "##1"));
		await("二维码无效");
		assertEquals(null, state("LOGIN_nosuch"));
	}

	private String state(String qr) {
		JsonObject logins = servers.campus.data.getAsJsonObject("chat").getAsJsonObject("pclogins");
		// null when the code was never recorded, as for one no login page issued.
		return logins == null || !logins.has(qr) ? null : logins.getAsJsonObject(qr).get("state").getAsString();
	}
}
