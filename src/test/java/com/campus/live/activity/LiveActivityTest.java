package com.campus.live.activity;

import static org.junit.Assert.assertEquals;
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

import java.util.Arrays;

import stubserver.Host;
import stubserver.Servers;

@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {

	private Servers servers;
	private Host host;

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
		host.runUntil(MainTabActivity.class, 20000);
	}

	@After
	public void tearDown() throws Exception {
		servers.stop();
	}

	@Test
	public void campusLiveTileListsTheSchoolsLivesNewestFirst() {
		BusinessItem item = new BusinessItem("校园直播", "m_live_campus");
		item.sort = "live_campus";
		new MenuItemControl(host.current()).intent2Business(item);
		Activity screen = host.run(4000);
		assertTrue(screen.getClass().getName(), screen instanceof LiveActivity);
		assertEquals(Arrays.asList("开学典礼", "李校长", "直播中", "安全教育讲座", "李校长", "已结束"),
				Host.texts(screen).subList(Host.texts(screen).indexOf("开学典礼"), Host.texts(screen).indexOf("已结束") + 1));
	}
}
