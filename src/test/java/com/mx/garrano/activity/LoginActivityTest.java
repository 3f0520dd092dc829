package com.mx.garrano.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.campus.conmon.Constants;
import com.mx.garrano.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import stubserver.Host;
import stubserver.Servers;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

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

	private Host login(String user, String password) {
		Host host = Host.launch(LoginActivity.class, new Intent());
		((EditText) host.current().findViewById(R.id.user_name)).setText(user);
		EditText passwordEdit = (EditText) host.current().findViewById(R.id.user_pwd);
		// the field being typed into has the focus (Robolectric keeps the activity's focus apart)
		Shadows.shadowOf(host.current()).setCurrentFocus(passwordEdit);
		passwordEdit.setText(password);
		host.current().findViewById(R.id.login_btn).performClick();
		return host;
	}

	@Test
	public void loginOpensTheHomeMenuWithTheServersTiles() {
		Host host = login("teacher01", "Abc12345");
		Activity main = host.runUntil(MainTabActivity.class, 20000);
		assertTrue(main.getClass().getName(), main instanceof MainTabActivity);
		host.run(3000);
		assertTrue(Host.texts(main).toString(), Host.texts(main).contains("广播任务"));
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndStaysOnLogin() {
		Host host = login("teacher01", "wrong");
		host.run(4000);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(host.current() instanceof LoginActivity || host.current() instanceof LoadingActivity);
	}
}
