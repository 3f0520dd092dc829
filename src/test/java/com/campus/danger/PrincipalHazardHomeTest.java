package com.campus.danger;

import static org.junit.Assert.assertFalse;

import com.mx.garrano.AppTest;
import com.mx.garrano.menupower.MenuPowerActivity;

import org.junit.Test;

/**
 * A principal (user type 50): my apps hold only the modules whose screens take the type (no 我的考勤), and the hazard
 * tile opens the hazard list (the hazard home shows it without tabs).
 */
public class PrincipalHazardHomeTest extends AppTest {

	@Test
	public void principalSeesTheHazardList() {
		login("principal01", "Abc12345");
		// 全部 opens all of the user's apps.
		host.tap("全部");
		open(MenuPowerActivity.class);
		await("隐患上报");
		assertFalse(host.shows("我的考勤"));
		host.tap("隐患上报");
		// The principal gets the list itself, titled 全部隐患.
		await("全部隐患");
		await("操场围栏松动");
	}
}
