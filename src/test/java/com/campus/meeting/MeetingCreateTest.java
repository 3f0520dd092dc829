package com.campus.meeting;

import com.mx.garrano.AppTest;

import org.junit.Test;

/**
 * Creating a meeting starts from its room: submitting without one is refused, and the room list shows each room
 * with the meetings already booked in it.
 */
public class MeetingCreateTest extends AppTest {

	@Test
	public void aNewMeetingNeedsARoomFirst() {
		login("principal01", "Abc12345");
		openTile("会议");
		await("本周安全例会");
		host.tap("新建会议");
		await("创建会议");
		host.tap("提交");
		await("请选择会议室");
		host.tap("开始时间");
		await("请先选择会议室");
		host.tap("会议室");
		await("选择会议室");
		await("2030-01-10 14:00"); // a booking of the room
		host.tap("行政楼三楼会议室");
		host.tap("确定");
		await("创建会议");
		await("行政楼三楼会议室");
	}
}
