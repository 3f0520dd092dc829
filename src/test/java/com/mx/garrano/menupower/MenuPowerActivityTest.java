package com.mx.garrano.menupower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.mx.garrano.homepage.HomeTest;
import com.mx.garrano.R;

import org.junit.Test;

/** Edit my apps: 全部 → 管理 → the "−" badge of an app → 完成 saves the list, and the home grid follows it. */
public class MenuPowerActivityTest extends HomeTest {

	@Test
	public void removingAnAppSavesMyAppsAndTheLastOneStays() {
		login("teacher01", "Abc12345");
		host.tap("全部");
		open(MenuPowerActivity.class);
		host.tap("管理");
		tapBadgeOf("广播任务");
		host.tap("完成");
		await("提交成功");
		JsonArray saved = servers.campus.data.getAsJsonObject("home").getAsJsonObject("mymodules").getAsJsonArray("teacher01");
		assertEquals(47, saved.size());
		assertEquals("m_bc_call", saved.get(0).getAsString());
		host.tap("返回");
		awaitGone("广播任务");
		await("广播喊话");

		// at least one app stays: removing the last one is refused
		host.tap("全部");
		open(MenuPowerActivity.class);
		host.tap("管理");
		for (int i = 1; i < saved.size(); i++) {
			tapBadgeOf(nameOf(saved.get(i).getAsString()));
		}
		tapBadgeOf(nameOf(saved.get(0).getAsString()));
		await("请至少保留一个");
		assertTrue(host.texts().toString(), host.shows("广播喊话"));
	}

	/** Taps the small badge ("−" in edit mode) at the corner of my app that shows the name (the top grid). */
	private void tapBadgeOf(String name) {
		View tile = tileIn(host.current().findViewById(R.id.ll_head), name);
		tile.findViewById(R.id.iv_tip).performClick();
		host.run(50);
	}

	static View tileIn(View view, String name) {
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View child = ((ViewGroup) view).getChildAt(i);
				if (child.findViewById(R.id.iv_tip) != null && child.findViewById(R.id.tv_business) != null
						&& name.contentEquals(((android.widget.TextView) child.findViewById(R.id.tv_business)).getText())) {
					return child;
				}
				View found = tileIn(child, name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The name of a module by its code, as the seed's menu holds it. */
	private String nameOf(String code) {
		for (com.google.gson.JsonElement group : servers.campus.data.getAsJsonArray("modules")) {
			for (com.google.gson.JsonElement m : group.getAsJsonObject().getAsJsonArray("list")) {
				if (code.equals(m.getAsJsonObject().get("module_code").getAsString())) {
					return m.getAsJsonObject().get("module_name").getAsString();
				}
			}
		}
		throw new AssertionError("no module " + code);
	}
}
