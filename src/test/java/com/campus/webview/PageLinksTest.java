package com.campus.webview;

import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.campus.TileTest;
import com.campus.activity.ImagePagerActivity;
import com.campus.activity.WebviewActivity;
import com.campus.conmon.Constants;
import com.mx.garrano.R;
import com.mx.garrano.menupower.MenuPowerActivity;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

/** The web-page tiles and what a page's links and script ask of the app. */
public class PageLinksTest extends TileTest {

	/**
	 * Looks the web screen up again on every call, waiting up to 5 s for it, so a caller gets the
	 * screen now on top and not one that an earlier step left.
	 */
	private ShadowWebView page() {
		return Shadows.shadowOf((WebView) host.runUntil(WebviewActivity.class, 5000).findViewById(R.id.webview));
	}

	/** What the page's engine does when the user follows a link on it. */
	private void follow(String link) {
		ShadowWebView page = page();
		// Calls the client's hook directly, the way the engine does on a tap, and ignores its
		// return value. The test judges only what the app then opens. run(0) lets work the hook
		// posted run before the next step.
		page.getWebViewClient().shouldOverrideUrlLoading((WebView) host.current().findViewById(R.id.webview), link);
		host.run(0);
	}

	/** Follows the page's mp3 player link to the second of two tracks, the first 10 s long, the second as long as given. */
	private void playSecondTrack(String base, String duration) {
		// The JSON goes into the link unencoded, as the page sends it. mp3idx 1 is the zero-based
		// index of the second track, which is why the player must show 第二首.
		follow(base + "filetype=mp3player&data={\"mp3idx\":1,\"mp3list\":[{\"name\":\"第一首\",\"mp3url\":\"" + Constants.BUSINESS_URL
				+ "1.mp3\",\"duration\":\"10\"},{\"name\":\"第二首\",\"mp3url\":\"" + Constants.BUSINESS_URL + "2.mp3\",\"duration\":\""
				+ duration + "\"}]}");
		await("第二首");
		leaveScreen();
	}

	@Test
	public void pageLinksOpenTheAppsScreens() throws Exception {
		login("teacher01", "Abc12345");
		openTile("访客查看");
		String url = page().getLastLoadedUrl();
		// The tile's address has to carry the signed-in user's code as usercode.
		assertTrue(url, url.startsWith(Constants.BUSINESS_URL + "web/getVisitorList.action?usercode=teacher01&"));
		String base = Constants.BUSINESS_URL + "web/visitor.html?";

		follow(base + "handletype=openweb&data=" + "{\"title\":\"访客登记\",\"url\":\"" + Constants.BUSINESS_URL + "web/visit.html\"}");
		await("访客登记");
		leaveScreen();

		follow(base + "filetype=picplayer&data={\"picidx\":1,\"piclist\":[{\"name\":\"a\",\"url\":\"" + Constants.BUSINESS_URL
				+ "a.jpg\"},{\"name\":\"b\",\"url\":\"" + Constants.BUSINESS_URL + "b.jpg\"}]}");
		host.runUntil(ImagePagerActivity.class, 5000);
		await("2/2");
		leaveScreen();

		follow(base + "filetype=enternextinterface&data={\"module_name\":\"作业\",\"module_sort\":\"homework\",\"module_data\":\"\"}");
		await("完成练习册第12页");
		leaveScreen();

		playSecondTrack(base, "20");
		// a track without a duration plays with the player's own
		playSecondTrack(base, "");

		// the page's script asks for the tokens through the bridge
		ShadowWebView page = page();
		Object channel = page.getJavascriptInterface("AndroidJsBridge");
		// The bridge is reached through the object the page sees under this name, and its method
		// is called by reflection with the page's three strings: handler, data and callback id.
		channel.getClass().getMethod("callHandler", String.class, String.class, String.class)
				.invoke(channel, "getAppBaseTokenFunc", "", "cb_1");
		// Polls until the page has evaluated any script, or until 5 s have passed. The reply must
		// then carry the callback id cb_1 and the user.
		for (long end = stubserver.Host.now() + 5000; page.getLastEvaluatedJavascript() == null && stubserver.Host.now() < end; ) {
			host.run(100);
		}
		String reply = page.getLastEvaluatedJavascript();
		assertTrue(reply, reply.contains("cb_1") && reply.contains("teacher01"));

		// Back on a page with history goes back in the page and keeps it open
		page.pushEntryToHistory(base + "page=1");
		page.pushEntryToHistory(base + "page=2");
		host.back();
		assertTrue(host.activities().toString(), host.current() instanceof WebviewActivity && page.getGoBackInvocations() == 1);

		follow(base + "handletype=closeweb");
		// closeweb returns to the grid, so openTile below finds it open and does not tap 全部.
		host.runUntil(MenuPowerActivity.class, 5000);

		openTile("统计分析");
		url = page().getLastLoadedUrl();
		assertTrue(url, url.startsWith(Constants.BUSINESS_URL + "/web/todaySafety.action?usercode=teacher01&"));
	}
}
