package com.campus.attendance;

import com.mx.garrano.AppTest;

import org.junit.Test;

/**
 * A parent (type 80) writes a leave note for his child, sees it wait for the teacher and the child's card
 * punches, and may not write a second note over the same time.
 */
public class ParentLeaveTest extends AppTest {

	@Test
	public void parentWritesALeaveNoteForHisChild() {
		login("parent02", "Abc12345");
		openTile("请假");
		await("李小红"); // his only child, picked for him
		host.tap("病假");
		host.enter("请输入请假说明", "感冒发烧");
		host.tap("提交");
		await("保存成功");

		host.tap("我的考勤");
		await("07:42:00"); // the child's card punches today
		host.tap("待确认");
		await("病假"); // the note just written
		await("事假"); // the note written before, still waiting too
		host.tap("我要请假");
		await("李小红");
		host.tap("病假");
		host.enter("请输入请假说明", "还在发烧");
		host.tap("提交");
		// The second note overlaps the first one's time and is refused with this message.
		await("该时间段内已有请假，请勿重复请假");
	}
}
