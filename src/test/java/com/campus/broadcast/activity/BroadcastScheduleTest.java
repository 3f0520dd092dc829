package com.campus.broadcast.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.campus.wheel.widget.WheelView;
import com.google.gson.JsonObject;
import com.mx.garrano.AppTest;
import com.mx.garrano.R;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import stubserver.BroadcastActions;
import stubserver.CampusServer;
import stubserver.Host;

/**
 * The day's schedule (tile 广播任务): another day picked on the wheel, then every task cancelled in one go on that
 * day, and only on that day; then a task added through the schedule's floating add key.
 */
public class BroadcastScheduleTest extends AppTest {

	/**
	 * Visible wheels are collected in view-tree order. Index 2 for the day relies on that order.
	 */
	private static void wheels(View view, List<WheelView> out) {
		if (view instanceof WheelView && view.getVisibility() == View.VISIBLE) {
			out.add((WheelView) view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				wheels(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** Drags a wheel up by one row, slowly, as a finger does. */
	private void dragUpOneRow(WheelView wheel) {
		float x = wheel.getWidth() / 2f;
		float y = wheel.getHeight() / 2f;
		// The wheel is assumed to show five rows. The drag covers 1.2 rows in 12 steps 40 ms
		// apart, so it reads as a drag, not a fling.
		float row = wheel.getHeight() / 5f;
		long down = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 12; i++) {
			host.run(40);
			wheel.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y - row * 1.2f * i / 12, 0));
		}
		// The finger rests 300 ms before lifting so no fling speed remains. The wheel then gets a
		// second to settle on the nearest row.
		host.run(300);
		wheel.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y - row * 1.2f, 0));
		host.run(1000);
	}

	/**
	 * This is the day sent with the last getTasks request, as yyyyMMdd.
	 */
	private static String day() {
		return CampusServer.str(BroadcastActions.lastCommand("getTasks").getAsJsonObject("data"), "datetime");
	}

	@Test
	public void pickAnotherDayCancelAllTasksThenAddOne() throws Exception {
		login("teacher01", "Abc12345");
		host.tap("广播任务");
		await("课间操广播");
		SimpleDateFormat sent = new SimpleDateFormat("yyyyMMdd");
		Date today = sent.parse(day());
		// Tomorrow is counted from the day the app sent, not from the test machine's clock.
		String tomorrow = sent.format(new Date(today.getTime() + 24 * 3600 * 1000L));

		// the next day, picked on the day wheel of the date picker
		host.tap("批量操作");
		await("切换日期");
		host.tap("切换日期");
		await("选择日期");
		List<WheelView> found = new ArrayList<>();
		wheels(host.roots().get(0), found);
		dragUpOneRow(found.get(2)); // year, month, day
		host.tap("确定");
		await(new SimpleDateFormat("yyyy-MM-dd").format(sent.parse(tomorrow)));
		long end = Host.now() + 60000;
		// The loop waits up to 60 s for a getTasks request that carries the new day.
		while (day().equals(sent.format(today)) && Host.now() < end) {
			host.run(100);
		}
		assertEquals(tomorrow, day());
		await("课间操广播"); // the day's list, cleared when its request went out

		// batch cancel: nothing selected, then all
		host.tap("批量操作");
		await("切换日期");
		host.tap("取消");
		await("批量取消播放");
		host.tap("取消播放");
		await("未选择任务");
		// all, then none, then one box ticked: not all are selected
		host.tap("全选");
		host.tap("取消全选");
		View row = host.shown("课间操广播");
		// This climbs from the task's text to the row that holds its checkbox.
		while (row.findViewById(R.id.group_child_check) == null) {
			row = (View) row.getParent();
		}
		host.tap(row.findViewById(R.id.group_child_check));
		// With one box ticked after clearing all, the toggle must read 全选 again.
		assertFalse(host.texts().toString(), host.texts().contains("取消全选"));
		host.tap("全选");
		host.tap("取消播放");
		// The stopped status is read from the app's resources and shown in brackets in each row.
		String stopped = host.current().getString(R.string.error_8);
		await("[" + stopped + "]");
		JsonObject batch = BroadcastActions.lastCommand("taskBatchControl").getAsJsonObject("data");
		// All three tasks go in one request, with operator C.
		assertEquals("T1,T2,T3", CampusServer.str(batch, "taskid"));
		assertEquals("C", CampusServer.str(batch, "operator"));
		// Every bracketed status must be the stopped text, three times and nothing else.
		assertEquals(Collections.nCopies(3, stopped), host.texts().stream()
				.filter(t -> t.startsWith("[")).map(t -> t.substring(1, t.length() - 1)).collect(Collectors.toList()));

		// cancelled on that day only: today's schedule still plays them
		leaveScreen();
		host.tap("广播任务");
		end = Host.now() + 60000;
		// The loop waits until the schedule is back on today and lists the task.
		while (!(day().equals(sent.format(today)) && host.shows("课间操广播")) && Host.now() < end) {
			host.run(100);
		}
		// An extra 500 ms lets any late status update show before the check.
		host.run(500);
		assertFalse(host.texts().toString(), host.shows("[" + stopped + "]"));

		// the floating add key opens the add form; the task sent plays at once, as home shows (it is no timetable task)
		host.tap("添加任务");
		await("全部分区");
		host.tap("文本");
		host.enter("", "请同学们下午四点到操场集合");
		host.tap("提交");
		// runUntil returns the activity it reached, whose class is compared.
		assertEquals(BroadcastTaskActivity.class, host.runUntil(BroadcastTaskActivity.class, 20000).getClass());
		assertEquals("请同学们下午四点到操场集合",
				CampusServer.str(BroadcastActions.lastCommand("mTaskUpload").getAsJsonObject("data"), "taskcontent"));
		leaveScreen();
		openTile("广播");
		await("王老师 添加的文本广播");
	}
}
