package com.campus.broadcast.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mx.garrano.AppTest;
import com.mx.garrano.R;

import org.junit.Test;

import stubserver.BroadcastActions;
import stubserver.CampusServer;

/**
 * Phone broadcast (tile 广播喊话, page 电话广播): zones picked, the call key pressed by the word on it, then the box is
 * told which zones the call goes to.
 */
public class PhoneBroadcastTest extends AppTest {

	/** A finger on the word where it shows: the word takes no tap itself, so the window hands the touch to the key under it. */
	private void touchWord(String word) {
		View shown = host.find(word);
		assertTrue(host.texts().toString(), shown instanceof TextView);
		int[] at = new int[2];
		shown.getLocationInWindow(at);
		float x = at[0] + shown.getWidth() / 2f;
		float y = at[1] + shown.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		shown.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		shown.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		host.run(0);
	}

	@Test
	public void callIntoTwoZones() {
		login("teacher01", "Abc12345");
		host.tap("广播喊话");
		await("电话广播");
		host.tap("电话广播");
		host.tap("全部分区"); // the phone page's
		await("教学楼一楼");
		host.tap("教学楼一楼");
		host.tap("确定");
		await("部分分区");
		touchWord("拨打电话");
		await(host.current().getString(R.string.call_or_not_new));
		host.tap("确定");
		long end = stubserver.Host.now() + 60000;
		while (BroadcastActions.lastCommand("tempOutPutSet") == null && stubserver.Host.now() < end) {
			host.run(100);
		}
		JsonObject set = BroadcastActions.lastCommand("tempOutPutSet").getAsJsonObject("data");
		assertEquals("0102,0201", CampusServer.str(set, "outputid"));
	}
}
