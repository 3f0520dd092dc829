package com.campus.inspection.activity;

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

import stubserver.Host;
import stubserver.Servers;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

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

	/** Opens a home menu tile the way the menu does. */
	private Activity openTile(String sort, String name) {
		BusinessItem item = new BusinessItem(name, "m_" + sort);
		item.sort = sort;
		new MenuItemControl(host.current()).intent2Business(item);
		return host.run(3000);
	}

	@Test
	public void dailyInspectionTileShowsTodaysCounts() {
		Activity home = openTile("inspect_daily", "日常巡查");
		assertTrue(home.getClass().getName(), home instanceof HomeActivity);
		assertEquals("日常巡查", Host.texts(home).get(0));
		assertTrue(Host.texts(home).toString(), Host.texts(home).contains("我的待完成任务(1)"));
		assertTrue(Host.texts(home).toString(), Host.texts(home).contains("共2个巡检项，2个日检，0个周检，0个月检"));
		assertEquals("2", ((android.widget.TextView) home.findViewById(R.id.tv_needchecknum)).getText().toString());
	}

	@Test
	public void pendingCountOpensTheOrganisationsPendingPoints() {
		Activity home = openTile("inspect_daily", "日常巡查");
		home.findViewById(R.id.ll_needcheck).performClick();
		Activity tasks = host.run(4000);
		assertTrue(tasks.getClass().getName(), tasks instanceof OrgTaskActivity);
		assertTrue(Host.texts(tasks).toString(), Host.texts(tasks).contains("一号楼灭火器"));
		assertTrue(Host.texts(tasks).toString(), Host.texts(tasks).contains("待完成(2)"));
	}
}
