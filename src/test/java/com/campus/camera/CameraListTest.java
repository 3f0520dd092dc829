package com.campus.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.mx.garrano.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;

import stubserver.Host;
import stubserver.TranscodeBox;

/**
 * Cloud eye (tile 云眼): set the lock password on first use, then the school's cameras; watch one and broadcast
 * from it, one behind the transcoding box (type 300, over MQTT), and the ABX cameras (type 400) online and offline.
 * The streams are the player stand-in's: a camera that streams is a media source Android's player knows.
 */
public class CameraListTest extends AppTest {

	private static void streams(String url) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(-1, 100));
	}

	@Test
	public void watchCamerasAndBroadcastFromOne() throws Exception {
		streams("rtmp://127.0.0.1:1935/live/gate");
		streams(TranscodeBox.streamOf("a1b2c3d4e5f6_1"));
		login("teacher01", "Abc12345");
		openTile("云眼");
		// first use: the password twice
		for (String digit : "1234".split("")) {
			host.tap(digit);
		}
		// 确定 appearing marks the second entry of the same password.
		await("确定");
		for (String digit : "1234".split("")) {
			host.tap(digit);
		}
		host.tap("确定");
		await("校门监控");
		// this phone (Android 15, memory to spare) is not warned of a low configuration
		assertFalse(host.toasts().toString(), host.toasts().contains("手机配置较低，可能影响视频播放"));

		// a camera streaming straight to the player; no snapshot while it still buffers; its broadcast opens on the
		// camera's own zone
		host.tap("南门入口");
		await("缓冲中...");
		host.tap("截图");
		await("加载中，请稍后重试");
		host.tap("云广播");
		await("语音广播");
		await("部分分区");
		host.back();
		host.back();

		// a camera behind the transcoding box: the player asks the box over MQTT for the stream
		host.tap("转码盒子");
		await("体育馆");
		host.tap("体育馆");
		await("缓冲中...");
		long end = Host.now() + 60000;
		// This waits up to 60 s for the player to ask the box for a stream. Exactly one stream is
		// then expected.
		while (servers.box.streamed.isEmpty() && Host.now() < end) {
			host.run(100);
		}
		assertEquals(Arrays.asList("a1b2c3d4e5f6_1"), servers.box.streamed);
		// One more second lets a failure to connect show before the check.
		host.run(1000);
		assertFalse(host.texts().toString(), host.shows("连接失败"));
		host.back();

		// ABX cameras: the server says whether one is online; an online one is handed to the ABX device stand-in
		host.tap("云眼摄像头");
		await("一年级教室");
		host.tap("一年级教室");
		await("加载中.....");
		await("连接失败，是否重试");
		host.tap("取消");
		host.back();
		host.tap("云眼摄像头(离线)");
		await("二年级教室");
		host.tap("二年级教室");
		await("设备不在线");
	}
}
