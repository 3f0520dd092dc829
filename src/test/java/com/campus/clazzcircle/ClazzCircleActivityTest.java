package com.campus.clazzcircle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowDialog;

import stubserver.Host;
import stubserver.Servers;

@RunWith(RobolectricTestRunner.class)
public class ClazzCircleActivityTest {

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

	private Activity openCircle() {
		BusinessItem item = new BusinessItem("班级圈", "m_circle");
		item.sort = "circle";
		new MenuItemControl(main).intent2Business(item);
		host.run(300);
		Activity circle = host.runUntil(ClazzCircleActivity.class, 5000);
		host.run(2000);
		return circle;
	}

	@Test
	public void textPostPublishedFromTheCircleIsListedInIt() {
		// the app keeps the circle in a database file that outlives a run, so the post is told apart by time
		String post = "明天春游，记得带水 " + System.currentTimeMillis();
		Activity circle = openCircle();
		assertFalse(Host.texts(circle).contains(post));
		circle.findViewById(R.id.iv_scan).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_text).performClick();
		Activity issue = host.runUntil(IssueActivity.class, 5000);
		host.run(1500);
		((EditText) issue.findViewById(R.id.textcontent)).setText(post);
		issue.findViewById(R.id.textview_firt).performClick();
		host.run(3000);
		assertTrue(issue.isFinishing());

		Activity again = openCircle();
		assertTrue(Host.texts(again).toString(), Host.texts(again).contains(post));
	}
}
