package com.campus.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.campus.TileTest;
import com.campus.face.FaceCollectActivity;
import com.mx.garrano.Interceptor.AsyEvent;

import org.junit.Test;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

/** An agent (usertype 100) switches to a school found by name after the face check, then goes back to the own org. */
public class IdentitySwitchTest extends TileTest {

	@Test
	public void agentSwitchesToASchoolAndBack() throws Exception {
		login("agent01", "Abc12345");
		host.tap("我的");
		await("账号:agent01\t城东区教育局");
		host.tap("切换身份");
		// the list is the children of the agent's org (togetCheckSchoolList)
		await("城东实验小学");
		// In screen order, the texts must start with the title bar and then search, before any
		// school.
		assertTrue(String.join(" ", host.texts()).startsWith("返回 身份切换 关闭 搜索")); // title bar, then search, on top
		host.tap("搜索");
		host.enter("请输入学校名称", "第二");
		host.tap("搜索");
		await("城东第二小学");
		host.tap("选择");
		await("是否进行身份切换？");
		host.tap("是");
		verifiedFace(host.runUntil(FaceCollectActivity.class, 10000));
		// signed in again for the school: the home tab shows it, the Me tab the way back
		await("切换成功");
		await("城东第二小学");
		host.tap("我的");
		await("账号:agent01\t城东第二小学");
		await("返回单位身份");
		// The server's orgid for the user follows the switch: the school's code here, and the
		// agent's own org after going back.
		assertEquals("3301002", servers.campus.user("agent01").get("orgid").getAsString());

		host.tap("返回单位身份");
		awaitGone("账号:agent01\t城东第二小学");
		await("城东区教育局");
		host.tap("我的");
		await("账号:agent01\t城东区教育局");
		awaitGone("返回单位身份");
		assertEquals("3301", servers.campus.user("agent01").get("orgid").getAsString());
	}

	/**
	 * The camera frame and the iFlytek decision are device and cloud parts (the stand-in never passes a face): the screen
	 * gets the face picture its detector keeps and the "accepted" answer its verify callback takes; the rest is the app's.
	 */
	private static void verifiedFace(Activity collect) throws Exception {
		// These private fields are set by reflection, so renaming faceImageData or verifyCallback
		// in FaceCollectActivity breaks this test.
		Field data = FaceCollectActivity.class.getDeclaredField("faceImageData");
		data.setAccessible(true);
		data.set(collect, Files.readAllBytes(Paths.get(picture("face.jpg"))));
		Field callback = FaceCollectActivity.class.getDeclaredField("verifyCallback");
		callback.setAccessible(true);
		((AsyEvent) callback.get(collect)).onSuccess(null);
	}
}
