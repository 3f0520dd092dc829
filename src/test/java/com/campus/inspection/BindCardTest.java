package com.campus.inspection;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;

import org.junit.Test;

import stubserver.Host;

/**
 * Binding a card: a blank card scanned from the dashboard is set to a point picked by category (a point that
 * has a card asks first); a listed point gets a new card in place of its old one after the user confirms.
 */
public class BindCardTest extends PatrolTest {

	@Test
	public void cardsAreBoundToPoints() throws Exception {
		login("teacher01", "Abc12345");
		openTile("日常巡查");
		host.tap("扫一扫");
		showToCamera(printed(BLANK_CARD));
		await("该巡检牌未绑定巡检点");
		host.tap("设置对应");
		host.tap("一号楼灭火器");
		host.tap("确定");
		await("一号楼灭火器已绑定其他巡检牌，是否替换？");
		host.tap("取消");
		host.tap("教学楼");
		host.tap("三楼化学实验室");
		host.tap("确定");
		await("门窗已关闭(日检1次)");
		await("开始检查");
		leaveScreen();

		host.tap("待检查");
		host.tap("一号楼灭火器");
		await("瓶身无锈蚀(日检1次)");
		host.tap("更多");
		host.tap("设置对应");
		showToCamera(printed(BLANK_CARD2));
		await("一号楼灭火器已绑定其他巡检牌，是否替换？");
		host.tap("确定");
		// the page reloads as the point of the new card once the stand-in has bound it
		JsonObject bound = null;
		for (long end = Host.now() + 60000; Host.now() < end && (bound = ask("getSafetyPointNewly.action", "usercode",
				"teacher01", "type", "1", "code", BLANK_CARD2).getAsJsonObject("data")) == null; ) {
			host.run(200);
		}
		assertEquals("p1", bound.get("pointid").getAsString());
		await("开始检查");
	}
}
