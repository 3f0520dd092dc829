package com.campus.count;

import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.campus.activity.WebviewActivity;
import com.mx.garrano.AppTest;
import com.mx.garrano.R;

import org.junit.Test;
import org.robolectric.Shadows;

/** A teacher's statistics tab: the school's tiles open their pages, the safety level its details. */
public class StatisticsTabTest extends AppTest {

	@Test
	public void statisticsTabShowsTheSchoolsTilesAndLevel() {
		login("teacher01", "Abc12345");
		// the third tab shows an icon only, whose meaning depends on the role (statistics for a teacher)
		host.current().findViewById(R.id.tab_third).performClick();
		await("隐患整改");
		await("广播设备");
		host.tap("隐患整改");
		WebView page = (WebView) host.runUntil(WebviewActivity.class, 5000).findViewById(R.id.webview);
		String loaded = Shadows.shadowOf(page).getLastLoadedUrl();
		assertTrue(loaded, loaded.startsWith(servers.campus.url() + "count/danger.html?usercode=teacher01"));
		leaveScreen();
		await("隐患整改");
		host.tap("安全等级");
		await("日常管理");
		await("护导到岗");
	}
}
