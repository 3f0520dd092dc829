package com.campus.safetrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;

import stubserver.Host;
import stubserver.Servers;

@RunWith(RobolectricTestRunner.class)
public class SafefyTrainActivityTest {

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
		host.run(3000);
	}

	@After
	public void tearDown() throws Exception {
		servers.stop();
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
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

	/** Taps the view showing the text (or its nearest clickable parent). */
	private static void tap(View root, String text) {
		View view = find(root, text);
		assertTrue("no view shows " + text + " in " + texts(root), view != null);
		while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	private static java.util.List<String> texts(View view) {
		java.util.List<String> out = new java.util.ArrayList<>();
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}

	@Test
	public void conductorOpensAPlanFromTheHomeTileAndStartsIt() {
		tap(main.getWindow().getDecorView(), "应急预案");
		Activity list = host.runUntil(SafefyTrainActivity.class, 10000);
		host.run(2000);
		assertTrue(Host.texts(list).toString(), Host.texts(list).contains("教学楼火灾疏散演练"));
		assertTrue(Host.texts(list).toString(), Host.texts(list).contains("地震应急避险演练"));

		ListView plans = (ListView) list.findViewById(R.id.lv_safetrain);
		plans.performItemClick(null, 1, 0); // the first plan, below the list's header row
		Activity conductor = host.runUntil(ConductorNoStartActivity.class, 10000);
		host.run(2000);
		assertTrue(Host.texts(conductor).toString(), Host.texts(conductor).contains("熟悉火灾时教学楼的疏散路线"));
		assertTrue(Host.texts(conductor).toString(), Host.texts(conductor).contains("上次执行时间:2026-03-10"));

		conductor.findViewById(R.id.tv_start).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		tap(confirm.getWindow().getDecorView(), "确认启动");
		Activity started = host.runUntil(SafeTrainStartActivity.class, 10000);
		assertTrue(started.getClass().getName(), started instanceof SafeTrainStartActivity);
		assertTrue(conductor.isFinishing());
	}
}
