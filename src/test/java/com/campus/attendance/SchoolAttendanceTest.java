package com.campus.attendance;

import com.mx.garrano.AppTest;

import org.junit.Test;

/** The principal's view of the whole school's attendance in the current period, and its statistics. */
public class SchoolAttendanceTest extends AppTest {

	@Test
	public void principalSeesTheSchoolsAttendance() {
		login("principal01", "Abc12345");
		openTile("学校考勤");
		await("到校4人"); // both classes, nobody reported absent yet
		await("100%");
		host.tap("历史");
		await("考勤统计");
		await("周期:按日");
	}
}
