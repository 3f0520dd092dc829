package com.campus.inspection;

import static org.junit.Assert.assertTrue;

import com.campus.scan.ScanActivity;
import com.mx.garrano.menupower.MenuPowerActivity;

import org.junit.Test;

/** The home menu's 扫一扫: a point card opens the point, a web address opens the page, other text is shown as is. */
public class UniversalScanTest extends PatrolTest {

	@Test
	public void scannedCodesGoWhereTheyBelong() throws Exception {
		login("teacher01", "Abc12345");
		openTile("扫一扫");
		open(ScanActivity.class);
		host.tap("返回"); // the scan screen's own back, the word in its bar
		open(MenuPowerActivity.class);
		openTile("扫一扫");
		showToCamera(printed(CARD_P1));
		await("巡检点详情");
		await("一号楼灭火器");
		leaveScreen();

		openTile("扫一扫");
		showToCamera("电教室投影仪 编号 A-12");
		await("扫描结果");
		await("电教室投影仪 编号 A-12");
		leaveScreen();

		openTile("扫一扫");
		String page = servers.campus.url() + "web/help.action";
		showToCamera(page);
		host.run(1000);
		String address = pageAddress();
		assertTrue(address, address != null && address.startsWith(page + "?usercode=teacher01"));
	}
}
