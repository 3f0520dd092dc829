package com.mx.garrano.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import com.campus.conmon.Constants;
import com.mx.garrano.R;
import com.mx.garrano.activity.LoginActivity;
import com.mx.garrano.activity.MainTabActivity;
import com.mx.garrano.menupower.BusinessItem;
import com.mx.garrano.menupower.MenuItemControl;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import stubserver.Host;
import stubserver.Servers;

@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest {

	private Servers servers;
	private Host host;
	private Activity main;
	private Activity home;

	@Before
	public void setUp() throws Exception {
		servers = startServers();
		Constants.HOST = servers.campus.url();
		host = Host.launch(LoginActivity.class, new Intent());
		((EditText) host.current().findViewById(R.id.user_name)).setText("teacher01");
		EditText password = (EditText) host.current().findViewById(R.id.user_pwd);
		Shadows.shadowOf(host.current()).setCurrentFocus(password);
		password.setText("Abc12345");
		host.current().findViewById(R.id.login_btn).performClick();
		main = host.runUntil(MainTabActivity.class, 20000);
		assertTrue(main instanceof MainTabActivity);
		host.run(3000);
		home = ((ActivityGroup) main).getLocalActivityManager().getActivity(HomePageActivity.class.toString());
	}

	/** Starts the stand-in servers, waiting while another test run holds the XMPP port. */
	static Servers startServers() throws Exception {
		for (int i = 0; ; i++) {
			try {
				return Servers.start();
			} catch (java.net.BindException e) {
				if (i == 60) {
					throw e;
				}
				Thread.sleep(1000);
			}
		}
	}

	@After
	public void tearDown() throws Exception {
		if (servers != null) {
			servers.stop();
		}
	}

	/** The first view with the given text inside the root, or null. */
	static View find(View root, String text) {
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
	static void tap(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		assertNotNull(text + " not shown in " + Host.texts(activity), view);
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	private String nextStarted() {
		Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void homeShowsTheSchoolTheTopStripAndTodaysHotContent() {
		assertTrue(Host.texts(home).toString(), Host.texts(home).contains("城东实验小学"));
		assertTrue(Host.texts(home).toString(), Host.texts(home).contains("今日安全"));
		assertTrue(Host.texts(home).toString(), Host.texts(home).contains("我校开展冬季消防疏散演练"));
	}

	@Test
	public void tappingATopStripItemOpensItsBusiness() {
		AdapterView<?> strip = (AdapterView<?>) home.findViewById(R.id.hlv_data);
		View item = strip.getChildAt(0);
		int[] at = new int[2];
		item.getLocationOnScreen(at);
		int[] stripAt = new int[2];
		strip.getLocationOnScreen(stripAt);
		nextStarted();
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			MotionEvent touch = MotionEvent.obtain(now, now + 50, action, at[0] + item.getWidth() / 2f,
					at[1] + item.getHeight() / 2f, 0);
			touch.offsetLocation(-stripAt[0], -stripAt[1]);
			strip.dispatchTouchEvent(touch);
		}
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("com.mx.garrano.notify.adjust.ViewNotificationActivity", nextStarted());
	}

	@Test
	public void tappingAHomeTileOpensItsScreen() {
		nextStarted();
		tap(home, "作业");
		assertEquals("com.campus.homework.ViewHomeworkActivity", nextStarted());
	}

	@Test
	public void aBusinessWithAnUnknownKeyShowsTheInDevelopmentToast() {
		BusinessItem item = new BusinessItem("新功能", "m_new");
		item.sort = "no_such_module";
		new MenuItemControl(main).menuItemOnClick(item);
		assertEquals("正在开发...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pullingDownOpensTheFocusPanelWithTheServersCurrentItems() {
		// an item the server gained after the home page loaded
		JsonObject added = servers.campus.data.getAsJsonArray("focus").get(1).getAsJsonObject().deepCopy();
		added.addProperty("itemtitle", "新布置作业 1 项");
		added.addProperty("itemsort", 0);
		servers.campus.data.getAsJsonArray("focus").add(added);
		PullScrollView pull = (PullScrollView) home.findViewById(R.id.psv);
		long now = SystemClock.uptimeMillis();
		float[] ys = {10, 400, 800, 1200, 1600};
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			pull.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, action, 100, ys[i], 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 100, 1600, 0));
		host.run(2000);
		assertEquals(PullScrollView.PullState.COVER, pull.getPullState());
		ListView list = (ListView) home.findViewById(R.id.lv_focus);
		View first = list.getAdapter().getView(0, null, list);
		assertTrue(Host.texts(home).toString(), find(first, "新布置作业 1 项") != null);
		nextStarted();
		first.performClick();
		assertEquals("com.campus.homework.ViewHomeworkActivity", nextStarted());
	}
}
