package com.campus.attendance;

import static org.junit.Assert.assertTrue;

import com.campus.safetrain.PlanConductorTest;
import com.mx.garrano.AppTest;

import org.junit.Test;

import stubserver.Host;

/**
 * The principal reports his own class, then looks at the whole school's attendance in the current period and its
 * statistics, sorted by the attendance rate both ways and only the truants.
 */
public class SchoolAttendanceTest extends AppTest {

	/** Waits until the row showing upper stands above the one showing lower on the screen. */
	private void awaitAbove(String upper, String lower) {
		// Polls every 100 ms for up to 20 s. A smaller y is higher on the screen.
		for (long end = Host.now() + 20000; top(upper) >= top(lower); host.run(100)) {
			assertTrue(upper + " stays below " + lower, Host.now() < end);
		}
	}

	private int top(String text) {
		int[] at = new int[2];
		// The y taken from getLocationOnScreen is screen-relative, so the rows are compared where
		// they are drawn.
		host.shown(text).getLocationOnScreen(at);
		return at[1];
	}

	@Test
	public void principalSeesTheSchoolsAttendance() throws Exception {
		login("principal01", "Abc12345");
		openTile("班级考勤"); // his own class first: the period not reported yet opens the report
		await("孙小亮");
		host.tap("保存"); // all present
		await("批量保存成功");
		leaveScreen();
		openTile("学校考勤");
		await("到校4人"); // both classes, nobody reported absent
		await("100%");
		// then teacher01's phone reports 三年级(1)班 as the app does: 李小红 sick, 赵小刚 truant
		PlanConductorTest.post(servers.campus.url() + "saveAttendRecords.action", "usercode=teacher01&classcode=C0301&content="
				+ "[{\"studentcode\":\"stu001\",\"statusid\":0},{\"studentcode\":\"stu002\",\"statusid\":3},{\"studentcode\":\"stu003\",\"statusid\":1}]");
		// The report above was posted straight to the server, outside the app, so this screen must
		// load it itself.
		host.tap("历史");
		await("周期:按日");
		await("到校2人"); // today's two reports, with their chart
		host.tap("出勤率");
		// Each tap on 出勤率 flips the order: the first gives descending, the second ascending.
		awaitAbove("100.0%", "33.3%"); // descending
		host.tap("出勤率");
		awaitAbove("33.3%", "100.0%");
		host.tap("缺勤");
		host.tap("旷课");
		host.shown("1人"); // 三年级(1)班's one truant
		awaitGone("三年级(2)班"); // nobody truant there
		ClassAttendanceTest.seeStatisticsAndGoBack(host, "考勤统计", "事假0人", "病假1人", "旷课1人", "到校2人", "三年级(1)班");
	}
}
