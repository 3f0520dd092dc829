package com.mx.garrano.menupower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.campus.conmon.Constants;
import com.google.gson.JsonArray;
import com.mx.garrano.R;
import com.mx.garrano.activity.LoginActivity;
import com.mx.garrano.activity.MainTabActivity;
import com.mx.garrano.activity.MenuItemLevel2Activity;
import com.mx.garrano.homepage.HomePageActivity;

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
public class MenuPowerActivityTest {

	private Servers servers;
	private Host host;
	private Activity home;

	@Before
	public void setUp() throws Exception {
		for (int i = 0; servers == null; i++) {
			try {
				servers = Servers.start();
			} catch (java.net.BindException e) { // another test run holds the XMPP port for a while
				if (i == 60) {
					throw e;
				}
				Thread.sleep(1000);
			}
		}
		Constants.HOST = servers.campus.url();
		host = Host.launch(LoginActivity.class, new Intent());
		((EditText) host.current().findViewById(R.id.user_name)).setText("teacher01");
		EditText password = (EditText) host.current().findViewById(R.id.user_pwd);
		Shadows.shadowOf(host.current()).setCurrentFocus(password);
		password.setText("Abc12345");
		host.current().findViewById(R.id.login_btn).performClick();
		Activity main = host.runUntil(MainTabActivity.class, 20000);
		assertTrue(main instanceof MainTabActivity);
		host.run(2000);
		home = ((ActivityGroup) main).getLocalActivityManager().getActivity(HomePageActivity.class.toString());
	}

	@After
	public void tearDown() throws Exception {
		if (servers != null) {
			servers.stop();
		}
	}

	private static View find(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the tile (the clickable view) that shows the given text. */
	private static void tap(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		assertNotNull(text + " not shown in " + Host.texts(activity), view);
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	/** Opens 全部 on the home grid and enters edit mode (管理). */
	private MenuPowerActivity openEditing() {
		tap(home, "全部");
		Activity menu = host.runUntil(MenuPowerActivity.class, 5000);
		assertTrue(String.valueOf(menu), menu instanceof MenuPowerActivity);
		tap(menu, "管理");
		host.run(200);
		return (MenuPowerActivity) menu;
	}

	/** Taps the "−" mark of the first app in my apps. */
	private void removeFirst(MenuPowerActivity menu) {
		GridView mine = (GridView) menu.findViewById(R.id.ll_head).findViewById(R.id.dgv_business);
		View cell = mine.getAdapter().getView(0, null, mine);
		cell.findViewById(R.id.iv_tip).performClick();
		host.run(100);
	}

	@Test
	public void removingAnAppSavesTheListAndTheHomeGridDropsIt() {
		MenuPowerActivity menu = openEditing();
		removeFirst(menu);
		tap(menu, "完成");
		host.run(2000);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		JsonArray saved = servers.campus.data.getAsJsonObject("home").getAsJsonObject("mymodules").getAsJsonArray("teacher01");
		assertEquals(47, saved.size());
		assertEquals("m_bc_call", saved.get(0).getAsString());
		assertFalse(Host.texts(home).toString(), Host.texts(home).contains("广播任务"));
		assertTrue(Host.texts(home).toString(), Host.texts(home).contains("广播喊话"));
	}

	@Test
	public void theLastAppCannotBeRemoved() {
		MenuPowerActivity menu = openEditing();
		for (int i = 0; i < 47; i++) {
			removeFirst(menu);
		}
		ShadowToast.reset();
		removeFirst(menu);
		assertEquals("请至少保留一个", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theMoreGroupOpensTheLevel2MenuWithItsChildren() {
		tap(home, "全部");
		Activity menu = host.runUntil(MenuPowerActivity.class, 5000);
		tap(menu, "更多");
		Activity level2 = host.runUntil(MenuItemLevel2Activity.class, 5000);
		assertTrue(String.valueOf(level2), level2 instanceof MenuItemLevel2Activity);
		host.run(500);
		assertTrue(Host.texts(level2).toString(), Host.texts(level2).containsAll(java.util.Arrays.asList("更多", "学校新闻", "通知")));
	}
}
