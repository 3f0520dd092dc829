package com.campus.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.campus.teacherattendance.TeacherAttendanceTest;
import com.mx.garrano.AppTest;
import com.mx.garrano.R;

import java.util.Calendar;

import org.junit.Test;

/**
 * Creating a meeting starts from its room: submitting without one is refused, and the room list shows each room
 * with the meetings already booked in it. A meeting made secret by the form's 保密会议 switch is listed as secret.
 */
public class MeetingCreateTest extends AppTest {

	@Test
	public void aSecretMeetingIsCreatedInAFreeRoom() {
		login("principal01", "Abc12345");
		openTile("会议");
		await("本周安全例会");
		host.tap("新建会议");
		await("创建会议");
		host.tap("提交");
		// Without a room, submit is refused before any other field is checked.
		await("请选择会议室");
		host.tap("开始时间");
		// The time picker is refused until a room is chosen.
		await("请先选择会议室");
		host.tap("会议室");
		await("选择会议室");
		await("2030-01-10 14:00"); // a booking of the room
		host.tap("教学楼一楼多功能室");
		host.tap("确定");
		await("创建会议");
		await("教学楼一楼多功能室");

		host.tap("会议名称");
		host.enter("请输入内容", "消防演练总结会");
		host.tap("保存");
		await("消防演练总结会");
		host.tap("开始时间");
		await("取消");
		host.tap("确定"); // now
		host.tap("结束时间");
		await("取消");
		// Two rows on the hour wheel: the end is two hours after the start.
		TeacherAttendanceTest.turnWheel(host, "时", 2);
		if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 22) {
			TeacherAttendanceTest.turnWheel(host, "日", 1); // the wheels loop: two hours on from 22:00 is on the next day
		}
		host.tap("确定");
		host.tap("参会人员");
		await("全选");
		host.tap("全选");
		await("校长室,教务处"); // the ticked groups are named below the list as they are ticked
		host.tap("确定");
		await("创建会议");
		host.tap("主持人");
		await("选择主持人");
		host.tap("选择");
		host.tap("确定");
		await("创建会议");

		host.tap("需要签到");
		host.tap("签到方式");
		await("选择签到方式");
		host.tap("确定"); // the first, 无需签到
		await("无需签到");
		View secret = host.find("保密会议");
		// The secret switch starts off.
		assertFalse(secret.isSelected());
		host.tap("保密会议");
		assertTrue(secret.isSelected()); // the switch shows it on
		host.tap("提交");
		await("会议创建成功");
		await("消防演练总结会");
		// The row is two levels above the name's text view. Its iv_private icon marks a secret
		// meeting.
		View row = (View) host.find("消防演练总结会").getParent().getParent();
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_private).getVisibility()); // listed as secret
	}
}
