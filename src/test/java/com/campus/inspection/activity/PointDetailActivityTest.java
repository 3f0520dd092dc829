package com.campus.inspection.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.campus.conmon.Constants;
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

import stubserver.Host;
import stubserver.Servers;

@RunWith(RobolectricTestRunner.class)
public class PointDetailActivityTest {

	private Servers servers;
	private Host host;
	private Activity main;

	@Before
	public void setUp() throws Exception {
		servers = Servers.start();
		Constants.HOST = servers.campus.url();
		host = Host.launch(LoginActivity.class, new Intent());
		((EditText) host.current().findViewById(R.id.user_name)).setText("teacher01");
		EditText passwordEdit = (EditText) host.current().findViewById(R.id.user_pwd);
		Shadows.shadowOf(host.current()).setCurrentFocus(passwordEdit);
		passwordEdit.setText("Abc12345");
		host.current().findViewById(R.id.login_btn).performClick();
		main = host.runUntil(MainTabActivity.class, 20000);
	}

	@After
	public void tearDown() throws Exception {
		servers.stop();
	}

	/** Taps the visible text the person sees on the screen. */
	private static void tap(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		assertTrue(text + " in " + Host.texts(activity), view != null);
		view.performClick();
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View hit = find(((ViewGroup) view).getChildAt(i), text);
				if (hit != null) {
					return hit;
				}
			}
		}
		return null;
	}

	@Test
	public void scannedPointIsCheckedAndCountsAsDone() {
		// what ScanActivity does with a scanned 32-character point card
		PointDetailActivity.startActivity(main, "", "0123456789abcdef0123456789abcdef", 1, 1, 1);
		Activity detail = host.run(3000);
		assertTrue(detail.getClass().getName(), detail instanceof PointDetailActivity);
		assertTrue(Host.texts(detail).toString(), Host.texts(detail).contains("一号楼灭火器"));
		assertTrue(Host.texts(detail).toString(), Host.texts(detail).contains("当前正常"));
		assertTrue(Host.texts(detail).toString(), Host.texts(detail).contains("瓶身无锈蚀(日检1次)"));
		tap(detail, "开始检查");
		tap(detail, "提交");
		host.run(3000);

		BusinessItem item = new BusinessItem("日常巡查", "m_inspect_daily");
		item.sort = "inspect_daily";
		new MenuItemControl(main).intent2Business(item);
		Activity home = host.run(3000);
		assertEquals("1", ((TextView) home.findViewById(R.id.tv_completenum)).getText().toString());
		assertEquals("1", ((TextView) home.findViewById(R.id.tv_needchecknum)).getText().toString());
	}
}
