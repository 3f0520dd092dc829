package com.mx.garrano.homepage;

import com.campus.danger.DangerEditActivity;
import com.mx.garrano.activity.MainTabActivity;
import com.mx.garrano.menupower.MenuPowerActivity;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import stubserver.CampusServer;

/**
 * Tile 报隐患 right after signing in, while the address book is still on its way (the stand-in holds it back until
 * the hazard screen is open): the screen opens with the user's school.
 */
public class HazardTileTest extends HomeTest {

	@Test
	public void theHazardScreenOpensBeforeTheAddressBookArrives() throws Exception {
		CountDownLatch opened = new CountDownLatch(1);
		// Keep the seeded handler so the wrapper can still answer once the hold ends.
		Function<CampusServer.Req, Object> roster = servers.campus.handler("get_public_roster.action");
		servers.campus.on("get_public_roster.action", r -> {
			try {
				// Holds the roster until the hazard screen has shown the school; the 30 s limit
				// keeps a failing test from blocking the server thread.
				opened.await(30, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return roster.apply(r);
		});
		openLogin("teacher01", "Abc12345").tap("登录");
		open(MainTabActivity.class);
		openTile("报隐患");
		open(DangerEditActivity.class);
		await("城东实验小学");
		// Releases the held roster only after the school was shown without it.
		opened.countDown();
		host.back();
		open(MenuPowerActivity.class);
	}
}
