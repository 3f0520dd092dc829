package com.campus.broadcast.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Host;
import stubserver.Servers;

/** The campus broadcast jobs of the home menu (new front end), against the broadcast box's cloud commands. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class BroadcastTest {

	private Servers servers;
	private Host host;

	@Before
	public void setUp() throws Exception {
		servers = Servers.start();
		Constants.HOST = servers.campus.url();
		host = Host.launch(LoginActivity.class, new Intent());
		((EditText) host.current().findViewById(R.id.user_name)).setText("principal01");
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
		return host.run(4000);
	}

	/** The view on screen showing exactly that text. */
	private static View withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps "more" on a task row of the day's schedule, then a button of the control popup, then confirms. */
	private void controlTask(Activity screen, String taskName, String button) {
		View row = withText(screen.getWindow().getDecorView(), taskName);
		while (row.findViewById(R.id.next_task_state) == null) {
			row = (View) row.getParent();
		}
		row.findViewById(R.id.next_task_state).performClick();
		host.run(500);
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		withText(popup.getContentView(), button).performClick();
		host.run(300);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		host.run(3000);
	}

	@Test
	public void broadcastTaskTileShowsTheDaysScheduleAndModes() {
		Activity screen = openTile("bc_task", "广播任务");
		assertTrue(screen.getClass().getName(), screen instanceof BroadcastTaskActivity);
		assertTrue(Host.texts(screen).toString(), Host.texts(screen).containsAll(java.util.Arrays.asList(
				"晴天模式模式", "07:50", "早读音乐", "10:00", "课间操广播", "16:30", "放学提醒")));
	}

	@Test
	public void playNowOnAScheduledTaskMakesTheBoxPlayIt() {
		Activity screen = openTile("bc_task", "广播任务");
		controlTask(screen, "课间操广播", "立即播报");
		assertEquals(screen.getString(R.string.load_over_now), ShadowToast.getTextOfLatestToast());
		// the list is fetched again: the task now shows as playing
		assertTrue(Host.texts(screen).toString(), Host.texts(screen).contains("[" + screen.getString(R.string.error_20) + "]"));
	}

	@Test
	public void playNowWhileAnotherTaskPlaysAsksToForceIt() {
		Activity screen = openTile("bc_task", "广播任务");
		controlTask(screen, "早读音乐", "立即播报");
		controlTask(screen, "课间操广播", "立即播报");
		Dialog force = ShadowDialog.getLatestDialog();
		String message = ((TextView) force.findViewById(R.id.txt_msg)).getText().toString();
		assertTrue(message, message.startsWith("任务“早读音乐”正在播放"));
		force.findViewById(R.id.btn_pos).performClick();
		host.run(3000);
		// forced: the first task is stopped, the second plays
		assertEquals(screen.getString(R.string.load_over_now), ShadowToast.getTextOfLatestToast());
		assertTrue(Host.texts(screen).toString(), Host.texts(screen).contains("[" + screen.getString(R.string.error_8) + "]"));
		assertTrue(Host.texts(screen).toString(), Host.texts(screen).contains("[" + screen.getString(R.string.error_20) + "]"));
	}

	@Test
	public void broadcastTileShowsTheBoxsUpcomingTasks() {
		Activity screen = openTile("broadcast", "广播");
		assertTrue(screen.getClass().getName(), screen instanceof MainActivity);
		assertTrue(Host.texts(screen).toString(), Host.texts(screen).containsAll(java.util.Arrays.asList(
				"早读音乐", "即将播报:", "07:50")));
	}

	@Test
	public void commonBroadcastTileListsTheCommonTasks() {
		Activity screen = openTile("bc_commtask", "普通广播");
		assertTrue(screen.getClass().getName(), screen instanceof CommonBroadcastActivity);
		assertTrue(Host.texts(screen).toString(), Host.texts(screen).containsAll(java.util.Arrays.asList(
				"防溺水安全提示", "消防演练通知")));
		assertTrue(Host.texts(screen).toString(), !Host.texts(screen).contains("早读音乐"));
	}

	@Test
	public void deviceControlTileShowsTheBoxAndRestartsIt() {
		Activity screen = openTile("bc_control", "设备控制");
		assertTrue(screen.getClass().getName(), screen instanceof DevicesContolActivity);
		assertTrue(Host.texts(screen).toString(), Host.texts(screen).containsAll(java.util.Arrays.asList(
				"教学楼广播主机", "设备ID: A8001C0001", "软件版本: V2.3.1", "在线", "城东实验小学")));
		screen.findViewById(R.id.devices_restart).performClick();
		host.run(300);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		host.run(3000);
		assertEquals("指令已发送" + screen.getString(R.string.get_refresh), ShadowToast.getTextOfLatestToast());
	}
}
