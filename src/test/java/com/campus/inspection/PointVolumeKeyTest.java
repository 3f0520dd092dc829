package com.campus.inspection;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import com.campus.inspection.activity.PointDetailActivity;

import org.junit.Test;

/**
 * A scanned point's page stays open when the person turns the volume down: only Back leaves it. A class of its own,
 * as PointCheckTest signs in already.
 */
public class PointVolumeKeyTest extends PatrolTest {

	@Test
	public void volumeKeyLeavesThePointOpen() throws Exception {
		login("teacher01", "Abc12345");
		openTile("日常巡查");
		host.tap("扫一扫");
		showToCamera(printed(CARD_P1));
		await("一号楼灭火器");
		await("开始检查");
		View screen = host.current().getWindow().getDecorView();
		long now = SystemClock.uptimeMillis();
		// Both down and up are sent, with the same times, as a real press of the key would be.
		screen.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, 0));
		screen.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN, 0));
		// The host runs a second so that anything the key posted, such as a finish, has happened
		// before the check.
		host.run(1000);
		// On failure the message names the open activities and the shown texts.
		assertTrue(host.activities() + " " + host.texts(), host.current() instanceof PointDetailActivity);
		await("开始检查");
	}
}
