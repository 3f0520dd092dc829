package com.campus.danger;

import com.campus.inspection.PatrolTest;

import org.junit.Test;

/** The hazard tile: the hazards that concern a teacher, the school's statistics, its hazards by state and by type; 添加 opens the report. */
public class HazardListTest extends PatrolTest {

	@Test
	public void hazardsAreListedByStateAndType() throws Exception {
		login("teacher01", "Abc12345");
		openTile("隐患上报");
		// By default the tile lists the hazards the teacher handles.
		await("我处理的");
		await("操场围栏松动");

		host.tap("本校");
		await("待处理(1)");
		host.tap("待处理(1)");
		await("处理中");
		await("操场围栏松动");
		leaveScreen();
		// A type with no hazards shows the empty message.
		host.tap("食品安全");
		await("还没有相关的隐患信息！");
		leaveScreen();
		host.tap("消防安全");
		// 操场围栏松动 is filed under 消防安全.
		await("操场围栏松动");
		leaveScreen();
		host.tap("添加");
		await("选择隐患分类");
	}
}
