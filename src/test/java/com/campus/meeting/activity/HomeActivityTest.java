package com.campus.meeting.activity;

import static org.junit.Assert.assertFalse;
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
import com.mx.garrano.menupower.MenuPowerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.Host;
import stubserver.Servers;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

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

	/** Taps the home tile showing the text (its clickable cell). */
	private static void tap(View root, String text) {
		View view = find(root, text);
		assertTrue("no view shows " + text, view != null);
		while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	/** The texts of every row the meeting list holds (rows below the screen included). */
	private static List<String> rows(Activity home) {
		ListView list = (ListView) home.findViewById(R.id.list);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			collect(list.getAdapter().getView(i, null, list), out);
		}
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	@Test
	public void meetingTileListsMyMeetingsAndTheTypeFilterShowsAllIMaySee() {
		tap(main.getWindow().getDecorView(), "全部");
		Activity menus = host.runUntil(MenuPowerActivity.class, 10000);
		host.run(1000);
		tap(menus.getWindow().getDecorView(), "会议");
		Activity home = host.runUntil(HomeActivity.class, 10000);
		host.run(3000);
		List<String> mine = rows(home);
		assertTrue(mine.toString(), mine.contains("期末安全工作部署会"));
		assertFalse(mine.toString(), mine.contains("校领导班子例会"));

		home.findViewById(R.id.ll_meet_type).performClick();
		Dialog types = ShadowDialog.getLatestDialog();
		ListView typeList = (ListView) types.findViewById(R.id.lv_type);
		assertTrue(find(typeList.getAdapter().getView(0, null, typeList), "全部会议") != null);
		typeList.performItemClick(null, 0, 0);
		host.run(3000);
		List<String> all = rows(home);
		assertTrue(all.toString(), all.contains("期末安全工作部署会"));
		assertTrue(all.toString(), all.contains("校领导班子例会"));
		assertFalse(all.toString(), all.contains("人事保密会议")); // private, and I am not in it
	}
}
