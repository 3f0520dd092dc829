package com.campus.camera;

import com.mx.garrano.AppTest;

import org.junit.Test;

/**
 * Cloud eye for an education-bureau account (usertype 30): the units, a group's schools, a school's cameras; a school
 * search; a school the server has no cameras for shows the refusal.
 */
public class SchoolCamerasTest extends AppTest {

	@Test
	public void browseAndSearchSchoolsForTheirCameras() {
		// the principal as an education-bureau user: the server's account type (usertype 30)
		servers.campus.user("principal01").addProperty("usertype", "30");
		login("principal01", "Abc12345");
		openTile("云眼");
		// On first use the password 1234 goes in twice, eight taps in all.
		for (String digit : "12341234".split("")) {
			host.tap(digit);
		}
		host.tap("确定");
		await("城东区学校");
		host.tap("城东区学校");
		await("城东第二中学");
		host.tap("城东第二中学");
		await("北门入口");
		host.back();
		host.tap("城东第三小学");
		// A school without cameras shows both the empty message and the load error.
		await("该单位暂无摄像头");
		await("数据加载时出了些问题");
		host.back();
		// Two steps back return to the unit list.
		host.back();
		await("单位列表");
		host.tap("搜索");
		host.enter("", "实验");
		host.tap("搜索");
		await("城东实验小学");
		host.tap("城东实验小学");
		await("校门监控");
	}
}
