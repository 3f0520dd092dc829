package com.campus.danger;

import com.campus.inspection.PatrolTest;
import com.mx.garrano.menupower.MenuPowerActivity;

import org.junit.Test;

/** Reporting a hazard from the 报隐患 tile: text and type are required, then it is listed as the school's. */
public class HazardReportTest extends PatrolTest {

	@Test
	public void reportedHazardIsListed() throws Exception {
		login("teacher01", "Abc12345");
		openTile("报隐患");
		// The text is checked before the type.
		host.tap("提交");
		await("请填写内容后再提交");
		host.enter("", "实验室门锁损坏，无法关闭");
		host.tap("提交");
		await("请选择隐患分类后再提交");
		host.tap("选择隐患分类");
		await("食品安全");
		// Confirming at once sets the type shown next, 消防安全.
		host.tap("确定");
		await("消防安全");
		host.tap("提交");
		// Submitting returns to the tile page.
		host.runUntil(MenuPowerActivity.class, 20000);
		openTile("隐患上报");
		host.tap("我上报的");
		await("实验室门锁损坏，无法关闭");
	}
}
