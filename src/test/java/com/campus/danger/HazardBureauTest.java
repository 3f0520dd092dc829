package com.campus.danger;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.campus.activity.WebviewActivity;
import com.mx.garrano.AppTest;
import com.mx.garrano.R;

import org.junit.Test;
import org.robolectric.Shadows;

/**
 * A bureau user (type 30) counts the hazards of the schools under it (本辖区) lists them by state and opens one's
 * detail page (its address: the page itself is the web server's), then narrows the list to one school found by its
 * search (a row picks the school; the search offers no 确定).
 */
public class HazardBureauTest extends AppTest {

	@Test
	public void bureauSeesItsSchoolsHazards() throws Exception {
		// edu01 is a bureau account, type 30.
		login("edu01", "Abc12345");
		openTile("隐患上报");
		await("本辖区");
		await("待处理(1)"); // 城东实验小学's
		await("处理中(1)"); // 城东第二小学's
		// Each tab's label carries its count.
		host.tap("待处理(1)");
		await("操场围栏松动");
		host.tap("操场围栏松动");
		host.runUntil(WebviewActivity.class, 10000); // the hazard's detail page
		String page = Shadows.shadowOf((WebView) host.current().findViewById(R.id.webview)).getLastLoadedUrl();
		// Only the hazard's uuid in the address is checked.
		assertTrue(page, page.contains("riskDetail.action?uuid=R001"));
		leaveScreen();

		host.tap("选择学校");
		host.tap("搜索学校");
		host.enter("请输入学校名称", "城东");
		host.tap("搜索");
		await("城东第二小学");
		// The message shows if the search does offer 确定.
		assertNull("the search offers 确定", host.find("确定"));
		host.tap("城东第二小学");
		// Picking a row returns straight to the list.
		open(DangerListActivity.class);
		await("城东第二小学"); // the picked school under the title
		awaitGone("操场围栏松动"); // no tab lists the other school's hazard
		// Without a filter count, this tab's label is its bare name.
		host.tap("处理中");
		host.tap("食堂冷柜温度过高"); // on the tab's page, on screen
		host.runUntil(WebviewActivity.class, 10000);
		page = Shadows.shadowOf((WebView) host.current().findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(page, page.contains("riskDetail.action?uuid=R002"));
	}
}
