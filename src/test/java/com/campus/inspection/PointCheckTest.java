package com.campus.inspection;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.time.LocalDate;

/** Inspecting a point: scan its card from the dashboard, check its items where it stands, submit, go on to the next. */
public class PointCheckTest extends PatrolTest {

	@Test
	public void scannedPointIsCheckedWhereItStands() throws Exception {
		login("teacher01", "Abc12345");
		standAt(30.274150, 120.155150);
		openTile("日常巡查");
		host.tap("扫一扫");
		showToCamera(printed(CARD_P1));
		await("一号楼灭火器");
		await("瓶身无锈蚀(日检1次)");
		host.tap("开始检查");
		await("30.274150,120.155150");
		host.tap("提交");
		await("提交成功，是否继续检查下一个巡检点？");

		JsonObject kept = ask("getSafetyPointTaskHistory.action", "usercode", "teacher01", "pointid", "p1",
				"normid", "n1", "searchdate", LocalDate.now().toString(), "checkusercode", "");
		JsonObject check = kept.getAsJsonObject("data").getAsJsonArray("normlist").get(0).getAsJsonObject()
				.getAsJsonArray("recordlist").get(0).getAsJsonObject();
		assertEquals(check.toString(), 0, check.get("checkstatus").getAsInt());
		assertEquals(check.toString(), "120.15515", check.get("checklongitude").getAsString());
		assertEquals(check.toString(), 1, check.get("checkisout").getAsInt());

		host.tap("继续");
		showToCamera(printed("fedcba9876543210fedcba9876543210"));
		await("二号楼消防通道");
		leaveScreen();
		leaveScreen();
		openTile("日常巡查");
		await("我的待完成任务(2)");
		assertEquals(host.texts().toString(), "1", after("已完成"));
		assertEquals(host.texts().toString(), "2", after("待检查"));
	}
}
