package com.campus.res.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.campus.activity.WebviewActivity;
import com.campus.conmon.Constants;
import com.google.gson.JsonParser;
import com.mx.garrano.R;
import com.mx.garrano.activity.LoginActivity;
import com.mx.garrano.activity.MainTabActivity;
import com.mx.garrano.menupower.BusinessItem;
import com.mx.garrano.menupower.MenuItemControl;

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
public class ResourceActivitiesTest {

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

	private Activity open(String sort, String data, Class<? extends Activity> screen) {
		BusinessItem item = new BusinessItem("安全资源", "m_" + sort);
		item.sort = sort;
		item.data = data;
		new MenuItemControl(main).intent2Business(item);
		Activity opened = host.runUntil(screen, 5000);
		host.run(2000);
		return opened;
	}

	/** Taps the visible view that shows the given text (its nearest clickable parent). */
	private static void tap(View root, String text) {
		View v = find(root, text);
		View row = v;
		while (v != null && !v.isClickable()) {
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(row);
				assertTrue(text, list.performItemClick(v, position, list.getItemIdAtPosition(position)));
				return;
			}
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		}
		assertTrue(text, v != null && v.performClick());
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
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

	@Test
	public void classifyDrillsDownToTheResourcesOfTheLeaf() {
		Activity classify = open("resource_classify", "{\"bookCode\":\"book1\"}", ResourceClassifyActivity.class);
		List<String> texts = Host.texts(classify);
		assertTrue(texts.toString(), texts.contains("交通安全") && texts.contains("防溺水"));
		tap(classify.getWindow().getDecorView(), "交通安全");
		host.run(1000);
		assertTrue(Host.texts(classify).toString(), Host.texts(classify).contains("过马路"));
		tap(classify.getWindow().getDecorView(), "过马路");
		Activity list = host.runUntil(ResourceActivity.class, 5000);
		host.run(2000);
		assertTrue(Host.texts(list).toString(), Host.texts(list).contains("过马路看信号灯"));
		assertTrue(Host.texts(list).toString(), Host.texts(list).contains("走斑马线"));

		// a resource opens its preview page, shared under its one address on the resource server
		tap(list.getWindow().getDecorView(), "过马路看信号灯");
		Activity page = host.runUntil(WebviewActivity.class, 5000);
		host.run(500);
		String address = Constants.RES_HOST + "res/r1.html";
		String loaded = Shadows.shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(loaded, loaded.startsWith(address + "?"));
		assertEquals(address, JsonParser.parseString(page.getIntent().getStringExtra("dataJson")).getAsJsonObject().get("url").getAsString());
	}

	@Test
	public void subjectMenuListsTheTopics() {
		Activity subjects = open("resource_subject", "", ResourceSubjectActivity.class);
		List<String> texts = Host.texts(subjects);
		assertTrue(texts.toString(), texts.contains("安全教育日专题"));
		assertFalse(texts.toString(), texts.contains("过马路看信号灯"));
	}
}
