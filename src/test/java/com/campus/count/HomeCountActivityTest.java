package com.campus.count;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.campus.activity.WebviewActivity;

import com.campus.conmon.Constants;
import com.mx.garrano.R;
import com.mx.garrano.activity.LoginActivity;
import com.mx.garrano.activity.MainTabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;

import stubserver.Host;
import stubserver.Servers;

@RunWith(RobolectricTestRunner.class)
public class HomeCountActivityTest {

	private Servers servers;

	@Before
	public void setUp() throws Exception {
		servers = Servers.start();
		Constants.HOST = servers.campus.url();
	}

	@After
	public void tearDown() throws Exception {
		servers.stop();
	}

	@Test
	public void teachersThirdTabShowsTheSchoolsStatisticsTiles() {
		Host host = Host.launch(LoginActivity.class, new Intent());
		((EditText) host.current().findViewById(R.id.user_name)).setText("teacher01");
		EditText password = (EditText) host.current().findViewById(R.id.user_pwd);
		Shadows.shadowOf(host.current()).setCurrentFocus(password);
		password.setText("Abc12345");
		host.current().findViewById(R.id.login_btn).performClick();
		Activity main = host.runUntil(MainTabActivity.class, 20000);
		host.run(1000);
		main.findViewById(R.id.tab_third).performClick();
		host.run(3000);
		List<String> texts = Host.texts(main);
		assertTrue(texts.toString(), texts.contains("隐患整改"));
		assertTrue(texts.toString(), texts.contains("广播设备"));

		View tile = find(main.getWindow().getDecorView(), "隐患整改");
		while (!tile.hasOnClickListeners()) {
			tile = (View) tile.getParent();
		}
		tile.performClick();
		Activity page = host.runUntil(WebviewActivity.class, 5000);
		host.run(500);
		String loaded = Shadows.shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(loaded, loaded.startsWith(servers.campus.url() + "count/danger.html?usercode=teacher01"));
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
