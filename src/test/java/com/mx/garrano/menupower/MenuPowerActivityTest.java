package com.mx.garrano.menupower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.mx.garrano.homepage.HomeTest;
import com.mx.garrano.R;

import org.junit.Test;

import stubserver.Host;

/** Edit my apps: 全部 → 管理 → the "−" badge of an app → 完成 saves the list, and the home grid follows it. */
public class MenuPowerActivityTest extends HomeTest {

	@Test
	public void removingAnAppSavesMyAppsAndTheLastOneStays() {
		login("teacher01", "Abc12345");
		host.tap("全部");
		open(MenuPowerActivity.class);
		host.tap("管理");
		tapBadgeOf("广播任务");
		host.tap("完成");
		await("提交成功");
		JsonArray saved = servers.campus.data.getAsJsonObject("home").getAsJsonObject("mymodules").getAsJsonArray("teacher01");
		assertEquals(47, saved.size());
		assertEquals("m_bc_call", saved.get(0).getAsString());
		host.tap("返回");
		awaitGone("广播任务");
		await("广播喊话");

		// at least one app stays: removing the last one is refused
		host.tap("全部");
		open(MenuPowerActivity.class);
		host.tap("管理");
		for (int i = 1; i < saved.size(); i++) {
			tapBadgeOf(nameOf(saved.get(i).getAsString()));
		}
		tapBadgeOf(nameOf(saved.get(0).getAsString()));
		await("请至少保留一个");
		assertTrue(host.texts().toString(), host.shows("广播喊话"));
	}

	/** Taps the badge ("−" in edit mode) at the corner of my app that shows the name (the top grid). */
	private void tapBadgeOf(String name) {
		tapBadge(host, R.id.ll_head, name);
	}

	/**
	 * A finger on the badge of the tile that shows the name in the container, as a person taps it: once the tile shows
	 * its badge (edit mode lays the grids out again) on a screen that has laid out its last change (a grid not yet laid
	 * out after a removal still shows the old names, and gives the tapped tile to the next app before its click runs),
	 * scrolled into sight, it must show its image on at least 12 dp
	 * each way (Host's finger), and the touch goes down and up at its middle through the screen. A touch that lands
	 * while the screen still scrolls (it scrolls itself to the top just after it opens) only stops it: the person
	 * taps again. The badge stays pressed until the click it posted has run.
	 */
	static void tapBadge(Host host, int container, String name) {
		View badge = null;
		for (int tries = 0; tries < 2 && (badge == null || !badge.isPressed()); tries++) {
			for (long end = Host.now() + 15000; ; host.run(50)) {
				View tile = tileIn(host.current().findViewById(container), name);
				badge = tile == null ? null : tile.findViewById(R.id.iv_tip);
				if (badge != null && badge.isShown() && ((ImageView) badge).getDrawable() != null && !badge.getRootView().isLayoutRequested()
						|| Host.now() > end) {
					break;
				}
			}
			assertTrue("no badge shows on " + name, badge != null && badge.isShown());
			Rect shown = new Rect();
			float finger = 12 * badge.getResources().getDisplayMetrics().density;
			// scrolled into sight as a person scrolls to it; the screen may still be scrolling itself to the top
			for (long end = Host.now() + 15000; Host.now() < end; host.run(50)) {
				badge.requestRectangleOnScreen(new Rect(0, 0, badge.getWidth(), badge.getHeight()), true);
				host.run(50);
				if (badge.getGlobalVisibleRect(shown) && shown.width() >= finger && shown.height() >= finger) {
					break;
				}
			}
			assertTrue("badge shows nothing a finger can find: " + shown, ((ImageView) badge).getDrawable() != null
					&& badge.getGlobalVisibleRect(shown) && shown.width() >= finger && shown.height() >= finger);
			Activity top = host.current();
			long now = SystemClock.uptimeMillis();
			top.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, shown.exactCenterX(), shown.exactCenterY(), 0));
			top.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, shown.exactCenterX(), shown.exactCenterY(), 0));
		}
		assertTrue("the touch missed the badge", badge.isPressed());
		for (long end = Host.now() + 5000; badge.isPressed() && Host.now() < end; ) {
			host.run(10);
		}
		host.run(50);
	}

	static View tileIn(View view, String name) {
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View child = ((ViewGroup) view).getChildAt(i);
				View label = child.findViewById(R.id.tv_business);
				if (label != null && label.getParent() == child && child.findViewById(R.id.iv_tip) != null
						&& name.contentEquals(((android.widget.TextView) label).getText())) {
					return child;
				}
				View found = tileIn(child, name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The name of a module by its code, as the seed's menu holds it. */
	private String nameOf(String code) {
		for (com.google.gson.JsonElement group : servers.campus.data.getAsJsonArray("modules")) {
			for (com.google.gson.JsonElement m : group.getAsJsonObject().getAsJsonArray("list")) {
				if (code.equals(m.getAsJsonObject().get("module_code").getAsString())) {
					return m.getAsJsonObject().get("module_name").getAsString();
				}
			}
		}
		throw new AssertionError("no module " + code);
	}
}
