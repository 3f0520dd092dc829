package com.campus.danger;

import com.mx.garrano.AppTest;

import org.junit.Test;

/** The hazard tile for a principal (user type 50, which the hazard home shows without tabs): the hazard list. */
public class PrincipalHazardHomeTest extends AppTest {

	@Test
	public void principalSeesTheHazardList() {
		login("principal01", "Abc12345");
		openTile("隐患上报");
		await("全部隐患");
		await("操场围栏松动");
	}
}
