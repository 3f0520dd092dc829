package com.campus.inspection;

import static org.junit.Assert.assertTrue;

import com.mx.garrano.utils.Utils;

import org.junit.Test;

/** Daily inspection's history: yesterday's overdue tasks, a point's checks of a day, their problem and
 * place, a member's day. */
public class InspectionHistoryTest extends PatrolTest {

	@Test
	public void yesterdaysChecksShowWithTheirProblemAndPlace() throws Exception {
		login("teacher01", "Abc12345");
		openTile("日常巡查");
		// the screen draws under a translucent status bar: its title stands below the bar
		await("本校昨天有2个任务过期");
		int[] title = new int[2];
		host.find("日常巡查").getLocationOnScreen(title);
		assertTrue("title at y=" + title[1], title[1] >= Utils.getStatusBarHeight(host.current()));
		host.tap("本校昨天有2个任务过期");
		await("二号楼消防通道");
		await("1项过期");
		leaveScreen();

		host.tap("待检查");
		host.tap("历史记录");
		await("任务巡检历史");
		host.tap("一号楼灭火器");
		await("检查历史");
		await("09:31");
		host.tap("详情");
		await("瓶身底部有锈斑");
		leaveScreen();
		host.tap("定位");
		await("定位偏移详情");
		await("城东实验小学南门");
		leaveScreen();
		host.tap("问题记录");
		await("瓶身底部有锈斑");
		await("记录人:  王老师");
		leaveScreen();
		leaveScreen();
		leaveScreen();

		host.tap("按人员");
		host.tap("历史记录");
		await("人员巡检历史");
		await("2项已检查,");
		host.tap("王老师");
		await("一号楼灭火器");
	}
}
