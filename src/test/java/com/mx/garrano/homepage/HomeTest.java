package com.mx.garrano.homepage;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.campus.activity.GuideActivity;
import com.mx.garrano.AppTest;
import com.mx.garrano.menupower.MenuPowerActivity;

import stubserver.Host;

/** Steps of the home-tab job tests: opening a screen past its first-run guide, and a tile from 全部 (all my apps). */
public abstract class HomeTest extends AppTest {

	/** Waits until a screen of the type is on top, tapping through a first-run guide on the way as a user does. */
	protected Activity open(Class<? extends Activity> type) {
		long end = Host.now() + 20000;
		while (Host.now() < end && !type.isInstance(host.current())) {
			if (host.run(100) instanceof GuideActivity) {
				host.touch();
			}
		}
		assertTrue(type.getSimpleName() + " not open: " + host.activities() + " " + host.texts() + " " + host.toasts(),
				type.isInstance(host.current()));
		return host.current();
	}

	/** Runs until the screen no longer shows the text; fails if it still does after 20 s. */
	protected void awaitGone(String text) {
		long end = Host.now() + 20000;
		while (host.shows(text)) {
			assertTrue("\"" + text + "\" still shown: " + host.texts(), Host.now() < end);
			host.run(100);
		}
	}

	/** Taps the tile of one of my apps in 全部 (the home grid shows only the first ones). */
	protected void tapTile(String name) {
		host.tap("全部");
		open(MenuPowerActivity.class);
		host.tap(name);
	}
}
