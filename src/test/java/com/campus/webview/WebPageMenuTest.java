package com.campus.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.campus.activity.WebviewActivity;
import com.campus.conmon.Constants;
import com.mx.garrano.R;
import com.mx.garrano.activity.LoginActivity;
import com.mx.garrano.activity.MainTabActivity;
import com.mx.garrano.menupower.BusinessItem;
import com.mx.garrano.menupower.MenuItemControl;

import java.net.URLEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import stubserver.Host;
import stubserver.Servers;

@RunWith(RobolectricTestRunner.class)
public class WebPageMenuTest {

	private Servers servers;
	private Host host;
	private Activity main;

	@Before
	public void setUp() throws Exception {
		servers = Servers.start();
		Constants.HOST = servers.campus.url();
		host = Host.launch(LoginActivity.class, new Intent());
		((EditText) host.current().findViewById(R.id.user_name)).setText("teacher01");
		EditText password = (EditText) host.current().findViewById(R.id.user_pwd);
		Shadows.shadowOf(host.current()).setCurrentFocus(password);
		password.setText("Abc12345");
		host.current().findViewById(R.id.login_btn).performClick();
		main = host.runUntil(MainTabActivity.class, 20000);
	}

	@After
	public void tearDown() throws Exception {
		servers.stop();
	}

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

	@Test
	public void urlActionMenuOpensTheServersPageForTheSignedInUser() {
		BusinessItem item = new BusinessItem("校园公告", "m_board");
		item.sort = "url_action";
		item.data = "web/board.action";
		new MenuItemControl(main).intent2Business(item);
		Activity page = host.runUntil(WebviewActivity.class, 5000);
		host.run(500);
		assertTrue(Host.texts(page).toString(), Host.texts(page).contains("校园公告"));
		Uri loaded = Uri.parse(Shadows.shadowOf(webView(page.getWindow().getDecorView())).getLastLoadedUrl());
		assertEquals(Constants.BUSINESS_URL + "web/board.action", loaded.buildUpon().clearQuery().build().toString());
		assertEquals("teacher01", loaded.getQueryParameter("usercode"));
		assertEquals("android", loaded.getQueryParameter("phoneType"));
	}

	@Test
	public void pageLinksOpenAnotherPageOrCloseThisOne() throws Exception {
		BusinessItem item = new BusinessItem("校园公告", "m_board");
		item.sort = "url_action";
		item.data = "web/board.action";
		new MenuItemControl(main).intent2Business(item);
		Activity page = host.runUntil(WebviewActivity.class, 5000);
		host.run(500);
		WebView web = webView(page.getWindow().getDecorView());
		WebViewClient client = Shadows.shadowOf(web).getWebViewClient();

		String data = URLEncoder.encode("{\"title\":\"课程表\",\"url\":\"" + Constants.BUSINESS_URL + "web/timetable.action\"}", "UTF-8");
		assertTrue(client.shouldOverrideUrlLoading(web, Constants.BUSINESS_URL + "web/board.action?handletype=openweb&data=" + data));
		host.run(500);
		Activity next = host.current();
		assertTrue(next.toString(), next instanceof WebviewActivity && next != page);
		assertTrue(Host.texts(next).toString(), Host.texts(next).contains("课程表"));
		Uri loaded = Uri.parse(Shadows.shadowOf(webView(next.getWindow().getDecorView())).getLastLoadedUrl());
		assertEquals(Constants.BUSINESS_URL + "web/timetable.action", loaded.buildUpon().clearQuery().build().toString());

		assertTrue(client.shouldOverrideUrlLoading(web, Constants.BUSINESS_URL + "web/board.action?handletype=closeweb"));
		host.run(300);
		assertTrue(page.isFinishing());
	}
}
