package com.mx.garrano.menupower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.campus.activity.WebviewActivity;
import com.campus.conmon.Constants;
import com.campus.safetrain.MapMarkActivity;
import com.mx.garrano.homepage.HomeTest;

import org.junit.Test;
import org.robolectric.Shadows;

import java.net.URLEncoder;

/**
 * The web-page tiles: 网页 opens its full address, 业务网页 its page on the business server; a map page's marker
 * links open the marker's details (the page itself is the WebView's, which loads nothing here: its link is followed
 * the way the page's WebView hands it to the app).
 */
public class WebTileTest extends HomeTest {

	@Test
	public void webTilesOpenTheirPagesAndMapMarkersTheirDetails() throws Exception {
		login("teacher01", "Abc12345");
		openTile("网页");
		open(WebviewActivity.class);
		// The WebView loads nothing here, so the address it was asked to load is read from
		// Robolectric's shadow.
		assertTrue(loaded(), loaded().startsWith("http://127.0.0.1/web/help.html"));
		// The marker JSON goes URL-encoded into the map link's data parameter.
		follow("{\"mark_type\":\"mark_radiopart\",\"mark_id\":\"O1\"}");
		open(MapMarkActivity.class);
		await("广播分区");
		await("教学楼一楼");
		await("教学楼广播主机");
		host.back();
		open(WebviewActivity.class);
		follow("{\"mark_type\":\"mark_hazard\",\"mark_id\":\"H1\"}");
		open(MapMarkActivity.class);
		await("重大危险源");
		await("城东化工仓库");
		host.back();
		open(WebviewActivity.class);
		follow("{\"mark_type\":\"mark_patrol\",\"mark_id\":\"p9\"}");
		// p9 is not one of the server's markers: the app reports it and stays on a screen closed
		// with 返回.
		await("标注不存在");
		host.tap("返回");

		openTile("业务网页");
		open(WebviewActivity.class);
		assertTrue(loaded(), loaded().startsWith(Constants.BUSINESS_URL + "web/help.action"));
		// The title extra carries the tile's name.
		assertEquals("业务网页", host.current().getIntent().getStringExtra("title"));
		host.tap("返回");

		// the business server's own pages of other tiles (their content is the WebView's)
		String[][] pages = {{"分组告警", "groupAlarmPage.action?usercode=teacher01"}, {"访客查看", "web/getVisitorList.action?usercode=teacher01"},
				{"统计分析", "web/todaySafety.action?usercode=teacher01"}, {"安全统计", "safety/safetyPhoneLogin.action?userCode=teacher01"}};
		for (String[] page : pages) {
			openTile(page[0]);
			open(WebviewActivity.class);
			assertTrue(loaded(), loaded().startsWith(Constants.BUSINESS_URL) && loaded().contains(page[1]));
			host.tap("返回");
		}
	}

	/** The address the screen's WebView was asked to load. */
	private String loaded() {
		// String.valueOf turns a null address into "null", so startsWith fails the assert instead
		// of throwing.
		return String.valueOf(Shadows.shadowOf(webView(host.current().getWindow().getDecorView())).getLastLoadedUrl());
	}

	/** The page's map link to a marker, as its WebView hands it to the app. */
	private void follow(String marker) throws Exception {
		WebView web = webView(host.current().getWindow().getDecorView());
		// Calls the app's WebViewClient directly, as the WebView would on a link tap.
		Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"http://127.0.0.1/web/map.html?filetype=map&data=" + URLEncoder.encode(marker, "UTF-8"));
		// Gives the started screen time to come up.
		host.run(100);
	}

	/**
	 * Depth-first; the first WebView found, or null.
	 */
	private static WebView webView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = webView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
