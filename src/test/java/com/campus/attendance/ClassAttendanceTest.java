package com.campus.attendance;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mx.garrano.AppTest;

import org.junit.Test;

import java.util.ArrayList;

import stubserver.Host;

/**
 * A class teacher reports a period: one pupil on sick leave with a note, one truant; then answers a parent's
 * leave note, looks at the leave records and the class statistics.
 */
public class ClassAttendanceTest extends AppTest {

	/** Taps the view showing exactly the text (or described so) inside the list row that shows rowText. */
	public static void tapInRow(Host host, String rowText, String text) {
		View v = host.find(rowText);
		// This climbs to the row itself, the child of the list.
		while (!(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		ArrayList<View> found = new ArrayList<>();
		// Both flags match any text that contains the words, ignoring case, so the exact check
		// follows.
		v.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		for (View f : found) {
			// TextViews are compared by their text, and other views by their content description.
			if (f instanceof TextView ? text.contentEquals(((TextView) f).getText()) : text.contentEquals(f.getContentDescription())) {
				f.performClick();
				// run(0) lets work posted by the click run before returning.
				host.run(0);
				return;
			}
		}
		throw new AssertionError("no " + text + " in the row of " + rowText);
	}

	/** Checks that a person can reach each text on the statistics screen (on the screen, not below it), then taps 返回. */
	public static void seeStatisticsAndGoBack(Host host, String... texts) {
		for (String text : texts) {
			host.shown(text);
		}
		Activity statistics = host.current();
		host.tap("返回");
		// This is checked right after the tap, so 返回 must finish the statistics screen itself.
		if (!statistics.isFinishing()) {
			throw new AssertionError("返回 left the statistics open");
		}
	}

	@Test
	public void teacherReportsAPeriodAndAnswersALeaveNote() {
		login("teacher01", "Abc12345");
		openTile("班级考勤");
		await("李小红"); // the period is not reported yet: the report screen
		tapInRow(host, "李小红", "病假");
		await("编辑请假条");
		// the span of the period now (上午到校 until noon, then 下午到校), as the note's times
		await(java.time.LocalDate.now() + (java.time.LocalTime.now().isBefore(java.time.LocalTime.NOON) ? " 00:00:00" : " 12:00:00"));
		host.tap("病假");
		host.enter("请输入请假说明", "发烧请病假");
		host.tap("提交");
		await("保存成功");
		// The summary already counts the one note while truant is still 0.
		await("请假1人,旷课0人");
		tapInRow(host, "赵小刚", "旷课");
		host.tap("保存");
		await("通知：李小红,赵小刚...");
		host.tap("确认上报");
		await("批量保存成功");
		await("病假1人");
		await("旷课1人");

		host.tap("请假管理");
		await("日期:12-");
		tapInRow(host, "李小红", "同意"); // the parent's note waiting for the teacher
		host.enter("请输入反馈内容", "同意，注意休息");
		host.tap("提交");
		await("反馈成功");
		await("没有需要待确认的"); // the answered note (its row not unfolded) leaves the waiting list
		host.tap("请假记录");
		await("状态:批准(王老师)");
		host.tap("返回");

		host.tap("考勤统计");
		await("病假1人次");
		host.tap("李小红"); // her row unfolds to her note
		await("发烧请病假");
		// before is the previous month, always 1..12. Month 3 gives 13 % 12 + 1 = 2, and month 1
		// gives 12.
		int month = java.time.LocalDate.now().getMonthValue(), before = (month + 10) % 12 + 1;
		host.tap("周期:按日");
		host.tap("按月");
		host.tap("月份:" + month + "月"); // 按月 opens on this month
		host.tap(before + "月");
		await("考勤天数:0天"); // nothing reported the month before: nobody there every day
		host.shown("全勤0人");
		// The switch goes back to this month, the one that now has the reported period.
		host.tap("月份:" + before + "月");
		host.tap(month + "月");
		await("考勤天数:1天");
		seeStatisticsAndGoBack(host, "班级人数:3人", "考勤天数:1天", "考勤次数:1次", "事假0人次", "病假1人次", "旷课1人次",
				"全勤1人", "李小红"); // 李小红's sick leave in the list below
	}
}
