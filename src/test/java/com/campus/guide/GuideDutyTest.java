package com.campus.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.campus.TileTest;
import com.campus.guide.activity.AddRecordActivity;
import com.campus.guide.activity.GuideDetialActivity;
import com.campus.guide.activity.HomeActivity;
import com.campus.guide.activity.ReportListActivity;
import com.campus.guide.activity.SignResultActivity;
import com.mx.garrano.Interceptor.IPitcureSelEvent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import de.greenrobot.event.EventBus;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import stubserver.CampusServer;

/**
 * Guide duty of a teacher on a shift that is open now: sign in late, explain, record, report; the detail of a shift
 * that starts a minute later, left before it starts, asks nothing more then; left open offline until it starts, it
 * asks for the network.
 */
public class GuideDutyTest extends TileTest {

	@Test
	public void teacherSignsInLateExplainsRecordsAndReports() throws Exception {
		login("teacher01", "Abc12345");
		// outside a shift: the plate of 北门, whose shift starts later, can't be signed
		openTile("扫一扫");
		showToCamera(printed("GUIDE_gpt3"));
		await("北门");
		await("该护导任务暂未开始");
		leaveScreen();
		leaveScreen();

		openTile("安全指南");
		await("南门");
		host.tap("签到");
		showToCamera(printed("GUIDE_gpt1"));
		host.runUntil(SignResultActivity.class, 5000);
		await("迟到");

		host.tap("申请解释");
		await("填写迟到说明");
		host.tap("提交");
		await("请填写迟到说明");
		host.enter("请填写迟到说明", "路上堵车");
		host.tap("提交");
		await("提交成功");
		host.runUntil(SignResultActivity.class, 5000);

		host.tap("补充记录");
		host.runUntil(AddRecordActivity.class, 5000);
		host.tap("提交");
		await("请填写问题描述");
		host.enter("问题描述", "门口积水");
		host.enter("处理情况", "已清扫");
		// the add slot offers the camera and the album; the album's answer (two photos) is what its picker hands back
		host.tap("图片1");
		await("相册");
		host.tap("取消");
		EventBus.getDefault().post(new IPitcureSelEvent(picture("a.jpg") + ";" + picture("b.jpg")));
		host.tap("提交");
		await("提交成功");
		host.runUntil(SignResultActivity.class, 5000);
		leaveScreen();

		// the point's detail lists the sign-in with its explanation, and the record
		host.runUntil(HomeActivity.class, 5000);
		await("已签到");
		host.tap("南门"); // its row (详情 stands in every row)
		await("情况描述:  门口积水");
		await("路上堵车");
		host.tap("图片1"); // the record's first photo
		await("1/2");
		leaveScreen();
		host.tap("添加报告");
		host.tap("提交");
		await("护导报告内容不能为空");
		host.enter("请填写本次护导报告", "南门秩序良好");
		host.tap("提交");
		await("提交成功");
		host.runUntil(GuideDetialActivity.class, 5000);
		await("南门秩序良好");
		host.tap("返回");

		host.runUntil(HomeActivity.class, 5000);
		host.tap("护导报告");
		await("南门秩序良好");
		host.tap("添加报告");
		host.enter("请填写今日护导报告", "今日护导正常");
		host.tap("提交");
		host.runUntil(ReportListActivity.class, 5000);
		await("今日护导正常");

		// the detail of 北门, whose shift now starts in a minute, stays open with no network until the shift starts:
		// it reloads then, and asks for the network
		leaveScreen();
		host.runUntil(HomeActivity.class, 5000);
		servers.campus.data.getAsJsonObject("misc").getAsJsonObject("guide").getAsJsonArray("shifts").get(1)
				.getAsJsonObject().addProperty("start", "+1");
		// left before the shift starts, the detail asks the server for nothing more when it starts
		AtomicInteger details = new AtomicInteger();
		Function<CampusServer.Req, Object> detail = servers.campus.handler("getProtectGuideDetail.action");
		servers.campus.on("getProtectGuideDetail.action", r -> {
			details.incrementAndGet();
			return detail.apply(r);
		});
		host.tap("北门");
		await("放学护导");
		leaveScreen();
		host.runUntil(HomeActivity.class, 5000);
		int asked = details.get();
		host.run(65000);
		assertEquals(asked, details.get());
		host.tap("北门");
		await("放学护导");
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		Shadows.shadowOf(network).setActiveNetworkInfo(null);
		assertTrue(host.texts().toString(), host.waitFor("网络似乎有点问题", 30000));
		Shadows.shadowOf(network).setActiveNetworkInfo(online);
	}
}
