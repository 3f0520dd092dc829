package com.campus.teacherattendance;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.campus.teacherattendance.activity.CountActivity;
import com.campus.teacherattendance.activity.SignActivity;
import com.campus.wheel.widget.WheelView;
import com.mx.garrano.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.Calendar;

import stubserver.Host;

/**
 * A teacher's own attendance: the day's periods, a punch at the terminal, a leave that goes to its approver, a second
 * one over it refused, taking the first back from the leave records, approving a colleague's leave, and the statistics
 * pages.
 */
public class TeacherAttendanceTest extends AppTest {

	/** Turns the picker's wheel with the label ("时", "分" ...) by the given number of steps, as a finger drags it up. */
	public static void turnWheel(Host host, String label, int steps) {
		WheelView wheel = null;
		for (View root : host.roots()) {
			// The first wheel found is kept across all roots, as a picker dialog is a root of its
			// own.
			wheel = wheel != null ? wheel : findWheel(root, label);
		}
		if (wheel == null) {
			throw new AssertionError("no wheel " + label + " on " + host.texts());
		}
		// The drag starts at 90 % of the height and moves one fifth of the height per step, in
		// quarter-steps 500 ms apart. For example, height 500 and steps 2 give step 100: eight
		// moves of 25 px from y 450 up to 250, and the release at 250 at 5000 ms, a second after
		// the last move.
		float x = wheel.getWidth() / 2f;
		float y = wheel.getHeight() * 0.9f;
		float step = wheel.getHeight() / 5f;
		long down = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= steps * 4; i++) {
			wheel.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 500, MotionEvent.ACTION_MOVE, x, y - i * step / 4, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(down, down + steps * 2000 + 1000, MotionEvent.ACTION_UP, x, y - steps * step, 0));
		host.run(1000);
	}

	/**
	 * Depth-first search for the wheel whose label matches, or null.
	 */
	private static WheelView findWheel(View view, String label) {
		if (view instanceof WheelView && label.equals(((WheelView) view).getLabel())) {
			return (WheelView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WheelView found = findWheel(((ViewGroup) view).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Fills the leave form: personal leave, from tomorrow at this time for two hours. */
	private void fillLeave(String reason) {
		tapUntilReady("请假类型获取中,请稍等...", "请假类型");
		await("确定");
		host.tap("确定"); // the first type, 事假
		host.tap("开始时间");
		await("取消");
		// The start wheel moves one day on: tomorrow at the current time.
		turnWheel(host, "日", 1);
		host.tap("确定");
		host.tap("结束时间");
		await("取消");
		// Two rows on the hour wheel make the end two hours after the start, matching the 2 hours
		// entered below.
		turnWheel(host, "时", 2);
		if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 22) {
			turnWheel(host, "日", 1); // the wheels loop: two hours on from 22:00 is on the next day
		}
		host.tap("确定");
		host.enter("小时数", "2");
		host.enter("请输入请假事由", reason);
		await("李校长"); // the approver for two hours
	}

	/** The phone's Bluetooth turned on in its settings: the adapter on and the system's state broadcast. */
	private void bluetoothOn() {
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		// The adapter is switched on and the state change broadcast, as the system does when the
		// user turns Bluetooth on.
		Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		host.current().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		host.run(500);
	}

	/** The terminal (name JLA10000, its address after 10000000 in the advertisement) heard by the app's running scan. */
	private void terminalAdvertises(String mac) {
		ShadowBluetoothAdapter adapter = Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter());
		// Waits up to 20 s for the app to register an LE scan callback, and fails if none appears.
		for (long end = Host.now() + 20000; adapter.getLeScanCallbacks().isEmpty(); host.run(100)) {
			if (Host.now() > end) {
				throw new AssertionError("no Bluetooth scan on " + host.texts());
			}
		}
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(mac);
		Shadows.shadowOf(device).setName("JLA10000");
		// The record is 10 00 00 00 followed by the address bytes. "AA:BB:CC:DD:EE:10" gives 10
		// bytes: 10 00 00 00 AA BB CC DD EE 10.
		String hex = "10000000" + mac.replace(":", "");
		byte[] record = new byte[hex.length() / 2];
		for (int i = 0; i < record.length; i++) {
			record[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		// The callbacks are copied first, as a callback may stop the scan and remove itself during
		// the loop.
		for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(adapter.getLeScanCallbacks())) {
			// Signal strength is -60 dBm.
			callback.onLeScan(device, -60, record);
		}
	}

	/** Presses Back until the attendance screen is on top again (a list reloading takes the first press). */
	private void backToAttendance() {
		// Back is pressed every 500 ms for up to 60 s. If the screen never comes back, the loop
		// ends without failing.
		for (long end = Host.now() + 60000; !(host.current() instanceof SignActivity) && Host.now() < end; ) {
			host.back();
			host.run(500);
		}
	}

	@Test
	public void teacherAppliesForLeaveTakesItBackAndApprovesAnother() throws Exception {
		login("teacher01", "Abc12345");
		openTile("我的考勤");
		await("上班时间08:00"); // the day's periods; punching needs the terminal's Bluetooth
		await("请打开蓝牙");
		bluetoothOn();
		// the punch button reads by the time of day: 上班打卡 / 下班打卡, or 迟到打卡 / 早退打卡 on a workday
		String punch = null;
		// Waits up to 20 s for any of the four labels. When several are shown, the last in array
		// order wins.
		for (long end = Host.now() + 20000; punch == null && Host.now() < end; host.run(100)) {
			for (String label : new String[] {"上班打卡", "下班打卡", "迟到打卡", "早退打卡"}) {
				punch = host.find(label) != null ? label : punch;
			}
		}
		// If no label appeared, 上班打卡 is tapped anyway.
		host.tap(punch == null ? "上班打卡" : punch);
		// The terminal is advertised only after the tap, which starts the scan. terminalAdvertises
		// waits for that scan.
		terminalAdvertises("AA:BB:CC:DD:EE:10"); // 行政楼考勤机
		// Only an early punch asks for confirmation.
		if ("早退打卡".equals(punch)) {
			await("确定要早退打卡吗？");
			host.tap("确定");
		}
		await("打卡成功");
		await("打卡时间");

		host.tap("请假");
		fillLeave("带学生参加区运动会");
		host.tap("提交");
		await("请假申请已提交");
		await("待审批");
		backToAttendance();

		host.tap("请假");
		fillLeave("参加教研活动");
		host.tap("提交");
		// A second leave over the same period is refused.
		await("该时间段内已有请假，请勿重复请假");
		host.tap("请假记录");
		await("待审批"); // the first leave, waiting for 李校长
		host.tap("待审批");
		await("带学生参加区运动会");
		await("撤回");
		host.tap("撤回");
		await("是否撤回本次请假？");
		host.tap("确定");
		await("撤回请假成功");
		backToAttendance();

		host.tap("请假");
		host.tap("请假记录");
		host.tap("已通过"); // a leave 李校长 agreed to
		host.tap("销假");
		terminalAdvertises("AA:BB:CC:DD:EE:10"); // near the terminal the form asks for the time really taken
		host.enter("实请天数", "0");
		host.enter("实请小时数", "30");
		host.enter("请输入销假说明", "提前返校");
		awaitGone("发现设备中..."); // until the search is over
		host.tap("销假");
		await("实请请假小时数应小于24！"); // 30 hours is more than a day
		host.enter("实请小时数", "2");
		host.tap("销假");
		// Submitting 销假 scans again, so the terminal is advertised once more.
		terminalAdvertises("AA:BB:CC:DD:EE:10");
		await("2 小时"); // the time really taken, on the leave's detail
		backToAttendance();

		host.tap("审批");
		await("李校长");
		host.tap("李校长");
		await("同意");
		host.tap("同意");
		await("审批意见");
		host.enter("请输入审批意见", "同意，注意安全");
		host.tap("提交");
		await("已通过");
		await("同意，注意安全");
		backToAttendance();

		host.tap("统计");
		host.runUntil(CountActivity.class, 10000);
		await("我的");
		// The statistics web page, read from the address its web view was given, must show 本月请假.
		String page = com.campus.safetrain.PlanConductorTest.get(org.robolectric.Shadows.shadowOf(
				(android.webkit.WebView) host.current().findViewById(com.mx.garrano.R.id.webview)).getLastLoadedUrl());
		org.junit.Assert.assertTrue(page, page.contains("本月请假"));
	}
}
