package com.mx.garrano.session;

import android.app.Activity;
import android.hardware.Camera;

import com.campus.conmon.Constants;
import com.campus.scan.ScanActivity;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mx.garrano.AppTest;

import org.junit.Test;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import static org.junit.Assert.assertEquals;

/**
 * PC web login by QR: teacher01 scans the code the platform's login page shows (its number, the platform's address
 * and the same-platform flag, in the app's code encoding) from the shortcut menu's 扫一扫, then confirms on the phone.
 */
public class ScanLoginTest extends AppTest {

	@Test
	public void pcLoginByQr() throws Exception {
		login("teacher01", "Abc12345");
		host.tap("快捷菜单");
		host.tap("扫一扫");
		String code = "LOGIN_pc1001##" + Constants.BUSINESS_URL + "##1";
		scan(Base64.getUrlEncoder().encodeToString(code.getBytes(StandardCharsets.UTF_8)));
		await("扫码登录");
		assertEquals("scanned", state("LOGIN_pc1001"));
		host.tap("确认登录");
		await("平台登录成功");
		assertEquals("confirmed", state("LOGIN_pc1001"));
	}

	private String state(String qr) {
		JsonObject logins = servers.campus.data.getAsJsonObject("chat").getAsJsonObject("pclogins");
		return logins == null || !logins.has(qr) ? null : logins.getAsJsonObject(qr).get("state").getAsString();
	}

	/** Holds a QR code with the text in front of the scan screen's camera (the camera is the device's). */
	private void scan(String text) throws Exception {
		Activity screen = host.runUntil(ScanActivity.class, 10000);
		if (!(screen instanceof ScanActivity)) {
			throw new AssertionError("no scan screen: " + screen + " " + host.texts());
		}
		Camera camera = (Camera) field(screen, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		int side = Math.min(size.width, size.height) * 5 / 12;
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		for (int left : new int[] {size.width / 12, (size.width - side) / 2, size.width * 11 / 12 - side}) {
			byte[] frame = new byte[size.width * size.height * 3 / 2];
			Arrays.fill(frame, 0, size.width * size.height, (byte) 255);
			int top = (size.height - side) / 2;
			for (int y = 0; y < side; y++) {
				for (int x = 0; x < side; x++) {
					if (qr.get(x, y)) {
						frame[(top + y) * size.width + left + x] = 0;
					}
				}
			}
			((Camera.PreviewCallback) field(screen, "previewCallback")).onPreviewFrame(frame, camera);
			for (long end = stubserver.Host.now() + 6000; stubserver.Host.now() < end; ) {
				host.run(100);
				if (!(Boolean) field(screen, "scanEnabled")) {
					return;
				}
			}
		}
		throw new AssertionError("the scan screen did not take the code");
	}

	private static Object field(Object owner, String name) throws ReflectiveOperationException {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
