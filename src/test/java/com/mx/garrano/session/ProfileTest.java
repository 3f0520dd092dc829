package com.mx.garrano.session;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.mx.garrano.AppTest;

import java.util.function.Supplier;

import org.junit.Test;

import stubserver.CampusServer;
import stubserver.Host;

/** "Me" → the profile: a new signature saved on the server, shown on the profile and in the contact card data; a new name, saved the same way. */
public class ProfileTest extends AppTest {

	@Test
	public void changeTheSignature() {
		login("teacher01", "Abc12345");
		host.tap("我的");
		host.tap("王老师");
		await("个人资料");
		host.tap("认真教好每一堂课");
		await("8/100");
		host.enter("认真教好每一堂课", "安全第一，认真教学");
		host.tap("保存");
		await("安全第一，认真教学");
		host.tap("提交");
		JsonObject profile = servers.campus.data.getAsJsonObject("chat").getAsJsonObject("profiles").getAsJsonObject("teacher01");
		awaitSaved("安全第一，认真教学", () -> CampusServer.str(profile, "signature"));
		assertEquals("王老师", CampusServer.str(servers.campus.user("teacher01"), "username"));

		// the name row opens the name editor: the new name shows on the profile and is saved with 提交
		host.tap("王老师");
		await("3/10");
		host.enter("王老师", "王明");
		host.tap("保存");
		await("王明");
		host.tap("提交");
		awaitSaved("王明", () -> CampusServer.str(servers.campus.user("teacher01"), "username"));
	}

	/** Waits until the server holds the value saved. */
	private void awaitSaved(String value, Supplier<String> saved) {
		long end = Host.now() + 80000;
		while (!value.equals(saved.get())) {
			if (Host.now() > end) {
				throw new AssertionError(value + " not saved: " + saved.get() + " " + host.texts() + host.toasts());
			}
			host.run(200);
		}
	}
}
