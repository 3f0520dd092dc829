package com.campus.attendance;

import com.mx.garrano.AppTest;

import org.junit.Test;

/** The principal reports his own class, then looks at the whole school's attendance in the current period and its statistics. */
public class SchoolAttendanceTest extends AppTest {

	@Test
	public void principalSeesTheSchoolsAttendance() {
		login("principal01", "Abc12345");
		openTile("班级考勤"); // his own class first: the period not reported yet opens the report
		await("孙小亮");
		host.tap("保存"); // all present
		await("批量保存成功");
		leaveScreen();
		openTile("学校考勤");
		await("到校4人"); // both classes, nobody reported absent
		await("100%");
		host.tap("历史");
		await("周期:按日");
		await("到校1人"); // today's one report, with its chart
		ClassAttendanceTest.seeStatisticsAndGoBack(host, "考勤统计", "事假0人", "病假0人", "旷课0人", "到校1人", "三年级(2)班");
	}
}
