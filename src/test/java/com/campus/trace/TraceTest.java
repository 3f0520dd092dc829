package com.campus.trace;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.webkit.WebView;

import com.campus.inspection.PatrolTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.net.URLEncoder;
import java.time.LocalDate;

import stubserver.Host;

/**
 * A patrol track, started from a web page's link: past tracks, then a walk recorded from GPS fixes, its map
 * picture uploaded and handed back to the page.
 */
public class TraceTest extends PatrolTest {

	@Test
	public void walkIsRecordedAndHandedToThePage() throws Exception {
		login("teacher01", "Abc12345");
		// The position is set before the page opens, so the track screen starts from a known
		// place.
		standAt(30.274100, 120.155100);
		openTile("业务网页");
		await("业务网页");
		// the page's link to the patrol track (what the server's page holds)
		WebView page = webView(host.current().getWindow().getDecorView());
		// Calls the engine's link handling directly. The JSON in data is URL-encoded as it would
		// be inside a link.
		Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, servers.campus.url()
				+ "web/help.action?handletype=trace&data=" + URLEncoder.encode("{\"title\":\"校长巡查\",\"show_record\":\"1\"}", "UTF-8"));
		await("开始巡查");

		host.tap("更多");
		host.tap("巡查记录");
		String yesterday = LocalDate.now().minusDays(1).toString();
		// The past track is dated yesterday, so its label follows the day the test runs.
		host.tap(yesterday + " 16:00 - 16:25");
		await("巡查时间：" + yesterday + " 16:00 - 16:25");
		// its picture loads (the reload button goes with the error panel)
		awaitGone("重新加载");
		// Two leaves: first the track's detail, then the records list.
		leaveScreen();
		leaveScreen();

		host.tap("开始巡查");
		await("巡查已开始,移动位置可生成轨迹记录");
		LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// Three fixes, each 0.0003° further north (about 33 m) and 3 s later on both clocks, so
		// each one is newer than the last.
		for (int i = 1; i <= 3; i++) {
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(30.274100 + i * 0.0003);
			fix.setLongitude(120.155100);
			fix.setTime(System.currentTimeMillis() + i * 3000L);
			fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + i * 3000000000L);
			Shadows.shadowOf(gps).simulateLocation(fix);
			host.run(500);
		}
		host.tap("结束巡查");
		host.tap("确定");
		await("提交巡查结果");
		host.tap("提交");
		host.tap("确定");
		long end = Host.now() + 60000;
		// Waits up to 60 s for the page to be given the getTraceData call. String.valueOf stands
		// in for a null address.
		while (!String.valueOf(pageAddress()).startsWith("javascript:getTraceData(") && Host.now() < end) {
			host.run(200);
		}
		String call = pageAddress();
		assertTrue(call, call.startsWith("javascript:getTraceData(") && call.contains(servers.campus.url()));
	}
}
