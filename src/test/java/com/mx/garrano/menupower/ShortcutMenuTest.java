package com.mx.garrano.menupower;

import com.campus.scan.ScanActivity;
import com.mx.garrano.homepage.HomeTest;

import org.junit.Test;

/** The shortcut menu (the floating button at the foot of the home screen): its item 扫一扫 opens the scanner. */
public class ShortcutMenuTest extends HomeTest {

	@Test
	public void theShortcutMenuOpensItsBusiness() {
		login("teacher01", "Abc12345");
		// The menu must list 扫一扫 before it is tapped.
		host.tap("快捷菜单");
		await("扫一扫");
		host.tap("扫一扫");
		open(ScanActivity.class);
	}
}
