package com.campus.inspection;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.campus.inspection.bean.InspectionRecordBean;
import com.google.gson.JsonObject;
import com.mx.garrano.db.DBManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;

/**
 * Inspecting with no network: the scanned point's result is kept on the phone (an abnormal one needs its
 * description), then uploaded once online; a record the server already has (an earlier upload whose answer was
 * lost) counts as uploaded and is not kept twice; one the server answers with an error page stays on the phone.
 */
public class OfflineInspectionTest extends PatrolTest {

	/** Scans point P1's card with no network, takes the offline mode and marks the result abnormal. */
	private void scanOffline() throws Exception {
		host.tap("扫一扫");
		showToCamera(printed(CARD_P1));
		await("当前无网络，是否进入离线巡检模式？");
		host.tap("确定");
		await("巡检结果");
		host.tap("检查结果");
	}

	@Test
	public void offlineResultIsUploadedOnceOnline() throws Exception {
		login("teacher01", "Abc12345");
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		// A null active network makes the app see no connection. The earlier value is kept in
		// online to restore it later.
		Shadows.shadowOf(network).setActiveNetworkInfo(null);
		openTile("日常巡查");
		scanOffline();
		host.tap("保存");
		await("请输入问题描述");
		host.enter("请输入问题描述", "灭火器压力不足");
		host.tap("保存");
		await("离线记录");

		// The first record still to upload is the one just saved.
		InspectionRecordBean kept = DBManager.Instance(host.current()).getInspectionDb().queryLoadRecords(0).get(0);
		// The same record, with the phone's uuid, is put on the server first, as if an earlier
		// upload had got through. The upload must then count it as done.
		ask("saveOfflinePatrolRecord.action", "usercode", "teacher01", "phoneuuid", kept.getUuid(), "code", CARD_P1,
				"status", "1", "content", kept.getContent(), "picurl", "", "longitude", "", "latitude", "", "mapname", "",
				"createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(kept.getCreatetime())));
		Shadows.shadowOf(network).setActiveNetworkInfo(online);
		host.tap("离线记录");
		await("巡检任务上报成功");
		assertEquals(0, DBManager.Instance(host.current()).getInspectionDb().queryLoadRecords(0).size());
		JsonObject day = ask("getSafetyPointTaskHistory.action", "usercode", "teacher01", "pointid", "p1", "normid", "n1",
				"searchdate", LocalDate.now().toString(), "checkusercode", "");
		// Exactly one record for p1 and n1 today, so the repeated uuid was not kept twice.
		assertEquals(day.toString(), 1, day.getAsJsonObject("data").getAsJsonArray("normlist").get(0).getAsJsonObject()
				.getAsJsonArray("recordlist").size());

		// an upload answered with no JSON (the gateway's error page) keeps the record on the phone, listed as failed
		leaveScreen();
		Shadows.shadowOf(network).setActiveNetworkInfo(null);
		scanOffline();
		// scanOffline marks the result abnormal, so the description is entered before saving.
		host.enter("请输入问题描述", "安全出口指示灯不亮");
		host.tap("保存");
		await("离线记录");
		// From here on the upload gets HTML, which the app cannot read as JSON.
		servers.campus.on("saveOfflinePatrolRecord.action", r -> "<html><body>502 Bad Gateway</body></html>");
		Shadows.shadowOf(network).setActiveNetworkInfo(online);
		host.tap("离线记录");
		await("上传失败");
		// The failed record stays in the phone's database.
		assertEquals(1, DBManager.Instance(host.current()).getInspectionDb().queryFailRecords().size());
	}
}
