package com.campus.meeting;

import static org.junit.Assert.assertFalse;

import com.campus.meeting.activity.DetailActivity;
import com.campus.scan.ScanActivity;
import com.mx.garrano.AppTest;

import org.junit.Test;

/**
 * A participant signs in to a meeting by the room's QR code, looks at who has signed, writes the minutes and edits
 * them (a meeting has one set).
 */
public class MeetingSignTest extends AppTest {

	@Test
	public void participantSignsInByTheRoomCodeAndWritesTheMinutes() throws Exception {
		login("teacher01", "Abc12345");
		openTile("会议");
		await("本周安全例会");
		host.tap("本周安全例会");
		// Two invited, none signed yet.
		await("0/2已签到");

		host.tap("签到");
		showToCamera(printed("MEETING_ROOM2"));
		// The code of another room is refused, and the count stays at 0/2.
		await("不是该会议室对应的二维码");
		host.tap("确定");
		host.tap("签到");
		open(ScanActivity.class);
		host.homeAndBack(); // the scanner is left and taken up again before the code is held to it
		showToCamera(printed("MEETING_ROOM1"));
		await("签到成功");
		// One of the two has signed.
		await("1/2已签到");

		host.tap("1/2已签到");
		await("已签到(1)");
		await("王老师");
		host.tap("全部(2)");
		await("李校长");
		// The notice would appear if a signer had not been on the booking.
		assertFalse(host.texts().toString(), host.shows("以下人员不在预约列表中")); // both were invited
		leaveScreen(); // back to the meeting

		host.tap("添加小结");
		host.enter("请输入会议纪要", "本周检查发现三处隐患，均已整改");
		host.tap("提交");
		await("提交成功");
		open(DetailActivity.class);
		await("本周检查发现三处隐患，均已整改"); // the minutes under the meeting
		host.tap("编辑");
		await("编辑会议纪要");
		// The field is found by the text it holds and replaced.
		host.enter("本周检查发现三处隐患，均已整改", "三处隐患已整改，下周复查");
		host.tap("提交");
		open(DetailActivity.class);
		await("三处隐患已整改，下周复查"); // the edited minutes replace the first ones
		assertFalse(host.texts().toString(), host.shows("本周检查发现三处隐患，均已整改"));
	}
}
