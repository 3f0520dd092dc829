package com.campus.res;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;

import com.campus.TileTest;
import com.campus.activity.WebviewActivity;
import com.campus.conmon.Constants;
import com.mx.garrano.R;
import com.mx.garrano.menupower.MenuPowerActivity;

import org.junit.Test;
import org.robolectric.Shadows;

/** The resource tiles: categories of a book down to a resource's page, a category's list, special topics (each with its poster). */
public class ResourceMenusTest extends TileTest {

	private String loaded() {
		WebView page = (WebView) host.runUntil(WebviewActivity.class, 5000).findViewById(R.id.webview);
		return Shadows.shadowOf(page).getLastLoadedUrl();
	}

	@Test
	public void categoriesListAndTopicsOpenTheirPages() {
		login("teacher01", "Abc12345");
		openTile("资源分类");
		await("防溺水");
		host.tap("交通安全");
		host.tap("过马路");
		await("走斑马线");
		host.tap("过马路看信号灯");
		String url = loaded();
		assertTrue(url, url.startsWith(Constants.RES_HOST + "res/r1.html?"));

		leaveScreen(); // the page
		leaveScreen(); // the list
		host.back(); // the category screen goes up a level before it closes
		awaitGone("过马路");
		leaveScreen();
		openTile("资源列表");
		await("过马路看信号灯");
		await("走斑马线");

		leaveScreen();
		host.runUntil(MenuPowerActivity.class, 5000);
		openTile("学科资源");
		await("安全教育日专题");
		View topic = host.find("安全教育日专题"); // its poster shows above it
		while (topic.findViewById(R.id.iv_pic) == null) {
			topic = (View) topic.getParent();
		}
		assertTrue(topic.findViewById(R.id.iv_pic).getHeight() > 0);
		host.tap("安全教育日专题");
		url = loaded();
		assertTrue(url, url.startsWith(servers.campus.url() + "rms/zt/z1.html"));
	}
}
