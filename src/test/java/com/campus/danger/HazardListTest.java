package com.campus.danger;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.campus.inspection.PatrolTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.Host;

/** The hazard tile: the hazards that concern a teacher, the school's statistics, its hazards by state and by type; 添加 opens the report. */
public class HazardListTest extends PatrolTest {

	@Test
	public void hazardsAreListedByStateAndType() throws Exception {
		login("teacher01", "Abc12345");
		openTile("隐患上报");
		await("我处理的");
		await("操场围栏松动");
		// The hazard must still be listed after the screen is rebuilt in landscape and then
		// rebuilt again in portrait.
		turnPhone("+land");
		await("操场围栏松动");
		turnPhone("+port");
		await("操场围栏松动");

		host.tap("本校");
		await("待处理(1)");
		host.tap("待处理(1)");
		await("处理中");
		await("操场围栏松动");
		// Each category opens its own list. Leaving it returns to the tile before the next
		// category is tapped.
		leaveScreen();
		host.tap("食品安全");
		await("还没有相关的隐患信息！");
		leaveScreen();
		host.tap("消防安全");
		await("操场围栏松动");
		leaveScreen();
		host.tap("添加");
		await("选择隐患分类");
	}

	/** Turns the phone: Android builds the screen on top anew, with the fragments it showed. */
	private void turnPhone(String orientation) {
		RuntimeEnvironment.setQualifiers(orientation);
		Activity screen = host.current();
		screen.recreate();
		long end = Host.now() + 20000;
		// recreate() is posted, so the old activity stays on top until the host runs. This waits
		// up to 20 s of host time for a new instance.
		while (host.current() == screen && Host.now() < end) {
			host.run(100);
		}
		assertTrue("the screen was not built anew: " + host.current(), host.current() != screen);
	}
}
