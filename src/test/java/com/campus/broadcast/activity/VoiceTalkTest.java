package com.campus.broadcast.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mx.garrano.AppTest;
import com.mx.garrano.R;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import stubserver.BroadcastActions;
import stubserver.CampusServer;

/**
 * Voice talk (tile 广播喊话): the talk page opens by itself, and its 取消 closes it before anything is recorded; the
 * home's 广播 opens it again; zones picked, a recording held for three seconds and sent. The recording goes up to the
 * resource server first: refused while the school's library space is used up, then taken, kept as a resource the box
 * can play, and broadcast at once. A recording given up sets the zones back to all, and the label says so.
 */
public class VoiceTalkTest extends AppTest {

	/** Holds the view that shows the text (or is named so) pressed for the given time, as a finger does. */
	private JsonObject library() {
		return servers.campus.data.getAsJsonObject("broadcast").getAsJsonObject("library");
	}

	@Test
	public void talkToTwoZones() throws Exception {
		JsonPrimitive space = library().getAsJsonPrimitive("space");
		library().addProperty("space", 1000); // the school's library is full
		login("teacher01", "Abc12345");
		host.tap("广播喊话");
		await("语音广播");
		host.tap("取消");
		awaitGone("语音广播");
		host.tap("广播");
		await("语音广播");
		host.tap("发送");
		await("请先录音再发送任务");
		host.hold("按住说话", 500);
		await(host.current().getString(R.string.time_samll));

		host.tap("全部分区");
		await("教学楼二楼");
		host.tap("教学楼二楼");
		host.tap("确定");
		await("部分分区");
		host.hold("按住说话", 3000);
		await("放弃");
		host.tap("发送");
		await("资源空间不足，上传失败");
		assertNull(BroadcastActions.lastCommand("mTaskUpload"));

		library().add("space", space); // space freed
		host.tap("发送");
		await("正在播报:");
		JsonObject task = BroadcastActions.lastCommand("mTaskUpload").getAsJsonObject("data");
		assertEquals("0101,0201", CampusServer.str(task, "outputid"));
		assertEquals("1", CampusServer.str(task, "restype"));
		assertEquals("3", CampusServer.str(task, "timelong"));
		// the recording is a resource the box can fetch
		String play = read(servers.campus.url() + "rms/resplay/rmsCdnPlayOnePath.do?data="
				+ URLEncoder.encode("{\"rcode\":\"" + CampusServer.str(task, "resid") + "\"}", "UTF-8"));
		assertTrue(play, read(play).length() > 1000);

		// a recording given up (放弃) sets the zones back to all; the label shows it, and the next one goes to every zone
		host.tap("广播");
		await("语音广播");
		host.tap("全部分区");
		await("教学楼二楼");
		host.tap("教学楼二楼");
		host.tap("确定");
		await("部分分区");
		host.hold("按住说话", 3000);
		host.tap("放弃");
		await("全部分区");
		host.hold("按住说话", 3000);
		host.tap("发送");
		awaitGone("放弃");
		assertEquals("all", CampusServer.str(BroadcastActions.lastCommand("mTaskUpload").getAsJsonObject("data"), "outputid"));
	}

	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		}
	}
}
