package com.campus.live.activity;

import static org.junit.Assert.assertEquals;

import com.mx.garrano.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.List;

import stubserver.Host;

/**
 * Campus live (tile 校园直播): the school's lives newest first; an ended one can't be watched, the one on air plays;
 * then a live of one's own published (title required) and ended. The streams are the player and camera
 * stand-ins': the live on air is a media source Android's player knows.
 */
public class LiveTest extends AppTest {

	@Test
	public void watchALiveThenPublishOne() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("rtmp://127.0.0.1:1935/live/101"), new ShadowMediaPlayer.MediaInfo(-1, 100));
		login("teacher01", "Abc12345");
		openTile("校园直播");
		await("开学典礼");
		assertEquals(Arrays.asList("开学典礼", "李校长", "直播中", "安全教育讲座", "李校长", "已结束"),
				host.texts().subList(host.texts().indexOf("开学典礼"), host.texts().indexOf("已结束") + 1));
		host.tap("安全教育讲座");
		await("直播已结束");
		host.tap("开学典礼");
		await("加载中...");
		host.run(1000);
		assertEquals("com.campus.safetrain.LivePlayerActivity", host.current().getClass().getName());
		host.back();

		await("校园直播");
		host.tap("添加");
		await("发布直播");
		host.tap("保存");
		await("请填写直播标题");
		host.enter("", "班会直播");
		host.tap("保存");
		await("发布成功");
		await("00:00");
		host.tap("关闭");
		await("确定要结束直播？");
		host.tap("确定");
		await("班会直播");
		long end = Host.now() + 60000;
		while (!firstRow("班会直播").contains("已结束") && Host.now() < end) {
			host.run(200);
		}
		assertEquals(Arrays.asList("班会直播", "王老师", "已结束"), firstRow("班会直播"));
	}

	private List<String> firstRow(String title) {
		List<String> texts = host.texts();
		int at = texts.indexOf(title);
		return at < 0 || at + 3 > texts.size() ? Arrays.asList() : texts.subList(at, at + 3);
	}
}
