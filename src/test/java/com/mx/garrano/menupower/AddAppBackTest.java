package com.mx.garrano.menupower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mx.garrano.AppTest;
import com.mx.garrano.R;

import org.junit.Test;

/** Edit my apps: the list saved last time comes back at sign-in, and an app left out of it is added back with "+". */
public class AddAppBackTest extends AppTest {

	@Test
	public void savedAppsComeBackAndARemovedOneIsAddedBack() {
		// saved at an earlier sign-in: every app but 广播任务
		JsonArray saved = new JsonArray();
		// Only the first module group, in seed order; every code but m_bc_task.
		for (JsonElement m : servers.campus.data.getAsJsonArray("modules").get(0).getAsJsonObject().getAsJsonArray("list")) {
			if (!"m_bc_task".equals(m.getAsJsonObject().get("module_code").getAsString())) {
				saved.add(m.getAsJsonObject().get("module_code"));
			}
		}
		JsonObject mine = new JsonObject();
		mine.add("teacher01", saved);
		// Stored under home.mymodules.teacher01 before sign-in, so the login loads it.
		servers.campus.data.getAsJsonObject("home").add("mymodules", mine);

		login("teacher01", "Abc12345");
		host.tap("全部");
		open(MenuPowerActivity.class);
		await("全部应用");
		// Not in the my-apps grid at the top.
		assertNull(MenuPowerActivityTest.tileIn(host.current().findViewById(R.id.ll_head), "广播任务"));
		host.tap("管理");
		MenuPowerActivityTest.tapBadge(host, R.id.lv_business, "广播任务");
		host.tap("完成");
		await("提交成功");
		JsonArray now = servers.campus.data.getAsJsonObject("home").getAsJsonObject("mymodules").getAsJsonArray("teacher01");
		// The kept codes plus the one added back, which is appended last at index 47.
		assertEquals(48, now.size());
		assertEquals("m_bc_task", now.get(47).getAsString());
		assertNotNull(MenuPowerActivityTest.tileIn(host.current().findViewById(R.id.ll_head), "广播任务"));
	}
}
