package com.campus.guide;

import static org.junit.Assert.assertEquals;

import android.webkit.WebView;

import com.campus.TileTest;
import com.campus.guide.activity.HomeActivity;
import com.campus.guide.activity.ScanResultActivity;
import com.mx.garrano.R;

import org.junit.Test;
import org.robolectric.Shadows;

/** The school's guide admin: the duty pages, a QR plate bound to another point, the day's tasks cancelled. */
public class GuideAdminTest extends TileTest {

	@Test
	public void adminBindsAPlateAndCancelsTheDaysTasks() throws Exception {
		login("principal01", "Abc12345");
		openTile("安全指南");
		await("南门");

		host.tap("更多");
		await("我的排班");
		host.tap("我的排班");
		await("我的排班");
		WebView page = (WebView) host.current().findViewById(R.id.webview);
		// Only the part before the first '&' is compared, so later query parameters may vary.
		assertEquals(servers.campus.url() + "/phoneprotectguide/showMyProtect.action?usercode=principal01",
				Shadows.shadowOf(page).getLastLoadedUrl().replaceAll("&.*", ""));
		leaveScreen();

		// the plate of 南门 is put on 北门: the app asks before it takes the plate from 南门
		host.runUntil(HomeActivity.class, 5000);
		host.tap("更多");
		await("设置对应");
		host.tap("设置对应");
		showToCamera(printed("GUIDE_gpt1"));
		await("北门");
		host.tap("北门");
		host.tap("保存");
		// The plate already belongs to 南门, so saving it on 北门 asks first.
		await("该二维码已绑定南门，是否替换？");
		host.tap("确定");
		host.runUntil(HomeActivity.class, 5000);

		host.tap("更多");
		await("批量取消任务");
		host.tap("批量取消任务");
		await("全选");
		await("早间护导");
		host.tap("提交");
		// Submitting with nothing ticked is refused.
		await("请至少选择一项!");
		host.tap("全选");
		host.tap("提交");
		await("确定要取消任务吗？");
		host.tap("确认");
		await("取消任务成功");
		// Once every task is cancelled the list is empty. The home, reached again, shows no tasks
		// either.
		await("暂无相关数据");
		leaveScreen();
		host.runUntil(HomeActivity.class, 5000);
		await("暂无相关数据");
	}
}
