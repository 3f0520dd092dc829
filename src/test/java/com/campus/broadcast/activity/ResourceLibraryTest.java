package com.campus.broadcast.activity;

import static org.junit.Assert.assertFalse;

import com.mx.garrano.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The broadcast library (tile 广播资源): a folder's pieces, one listened to and collected (twice), then a search. */
public class ResourceLibraryTest extends AppTest {

	@Test
	public void listenCollectAndSearch() {
		login("teacher01", "Abc12345");
		// the library's file of 防溺水安全广播 is one the player can open
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(servers.campus.url() + "rms/files/RS1.mp3"),
				new ShadowMediaPlayer.MediaInfo(240000, 100));
		openTile("广播资源");
		await("校园音乐");
		host.tap("安全教育");
		await("防溺水安全广播");
		host.tap("试听");
		// Two seconds is well past the player's 100 ms preparation, so a failed source would
		// already have shown its toast.
		host.run(2000);
		assertFalse(host.toasts().toString(), host.shows("播放链接存在问题！"));
		host.tap("收藏");
		await("收藏成功");
		// A second collect of the same resource is refused with its own message.
		host.tap("收藏");
		await("已收藏过该资源");

		host.back();
		await("校园音乐");
		host.tap("搜索");
		host.enter("", "音乐");
		host.tap("搜索");
		await("早读音乐");
		await("课间操音乐");
		await("放学音乐");
		// Searching 音乐 lists the three music pieces and leaves out the safety one.
		awaitGone("防溺水安全广播");
	}
}
