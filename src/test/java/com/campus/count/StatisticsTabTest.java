package com.campus.count;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.campus.activity.WebviewActivity;
import com.mx.garrano.AppTest;
import com.mx.garrano.R;
import com.mx.garrano.activity.MainTabActivity;
import com.mx.garrano.menupower.MenuPowerActivity;

import org.junit.Test;
import org.robolectric.Shadows;

import stubserver.Host;

/**
 * A teacher's statistics tab: the school's tiles open their pages, the safety level its details; the tiles' states
 * are the school's (a hazard the teacher reports is one more to put right).
 */
public class StatisticsTabTest extends AppTest {

	/** The status the tab holds for a tile (the tile shows its name only). */
	private String status(String tile) {
		View view = host.find(tile);
		// This climbs to the GridView that holds the tile. Outside a grid, view ends null and the
		// status is null.
		while (view != null && !(view instanceof GridView)) {
			view = (View) view.getParent();
		}
		GridView tips = (GridView) view;
		// The status is read from the adapter's items, since the tile's view shows only the name.
		for (int i = 0; tips != null && i < tips.getAdapter().getCount(); i++) {
			CountBean bean = (CountBean) tips.getAdapter().getItem(i);
			if (tile.equals(bean.getName())) {
				return bean.getStatus();
			}
		}
		return null;
	}

	private void awaitStatus(String tile, String expected) {
		// Polling continues until the status matches or 20 s pass. The final assert then reports
		// the last value seen.
		for (long end = Host.now() + 20000; !expected.equals(status(tile)) && Host.now() < end; ) {
			host.run(100);
		}
		assertEquals(expected, status(tile));
	}

	@Test
	public void statisticsTabShowsTheSchoolsTilesAndLevel() {
		login("teacher01", "Abc12345");
		// the third tab shows an icon only, whose meaning depends on the role (statistics for a teacher)
		host.current().findViewById(R.id.tab_third).performClick();
		await("隐患整改");
		await("广播设备");
		awaitStatus("隐患整改", "1项待整改");
		// the school's broadcast box is online: its tile's name in green
		assertEquals(0xFF33AA33, ((TextView) host.find("广播设备")).getCurrentTextColor());
		host.tap("隐患整改");
		WebView page = (WebView) host.runUntil(WebviewActivity.class, 5000).findViewById(R.id.webview);
		String loaded = Shadows.shadowOf(page).getLastLoadedUrl();
		// Only the start of the URL is checked: the server's count page for this user.
		assertTrue(loaded, loaded.startsWith(servers.campus.url() + "count/danger.html?usercode=teacher01"));
		leaveScreen();
		await("隐患整改");
		host.tap("安全等级");
		await("日常管理");
		await("护导到岗");
		host.tap("确定");

		host.tap("首页");
		openTile("报隐患");
		host.enter("", "实验室门锁损坏，无法关闭");
		tapUntilReady("正在获取隐患分类,请稍等", "选择隐患分类");
		await("食品安全");
		host.tap("确定");
		await("消防安全");
		host.tap("提交");
		host.runUntil(MenuPowerActivity.class, 20000);
		leaveScreen();
		// The tab is opened again on the main screen so its counts are fetched anew.
		host.runUntil(MainTabActivity.class, 5000).findViewById(R.id.tab_third).performClick();
		awaitStatus("隐患整改", "2项待整改");
	}
}
