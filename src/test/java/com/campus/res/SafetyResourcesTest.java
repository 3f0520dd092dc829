package com.campus.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.webkit.WebView;

import com.campus.TileTest;
import com.campus.activity.WebviewActivity;
import com.mx.garrano.R;
import com.campus.myinfo.MyCollectionActivity;
import com.mx.garrano.activity.MainTabActivity;

import org.junit.Test;
import org.robolectric.Shadows;

/** Safety-knowledge resources: recommended (the safety ones only), by category; a resource praised, collected and commented. */
public class SafetyResourcesTest extends TileTest {

	@Test
	public void teacherBrowsesPraisesCollectsAndComments() throws Exception {
		login("teacher01", "Abc12345");
		openTile("资源");
		await("过马路看信号灯");
		await("走斑马线");
		// the safety resources only, not the class books' courseware that shares the resource server
		assertFalse(host.texts().toString(), host.shows("认识消防安全标志") || host.shows("汉语拼音歌"));
		host.tap("搜索");
		await("评论");
		host.enter("请输入资源名称", "斑马");
		host.tap("搜索");
		awaitExactly("斑马");
		await("菜单");
		await("走斑马线");
		awaitGone("过马路看信号灯");
		host.tap("菜单");
		await("安全教育");
		await("交通安全");
		host.tap("交通安全");
		await("过马路看信号灯");
		host.tap("过马路看信号灯");
		awaitExactly("收藏");
		host.tap("赞");
		await("已赞");
		host.tap("收藏");
		await("收藏成功");
		await("取消收藏");
		host.tap("评论");
		host.runUntil(com.campus.activity.ResourceReply.class, 5000);
		host.enter("写评论…", "很有用的视频");
		host.tap("评论");
		await("评论成功");
		await("很有用的视频");

		// my collections (Me): the collected resource, given up there
		leaveScreen(); // the comments
		leaveScreen(); // the page
		host.back(); // the list leaves the category before it closes
		awaitGone("交通安全");
		for (int i = 0; i < 3 && !(host.current() instanceof MainTabActivity); i++) {
			leaveScreen();
		}
		host.tap("我的");
		await("我的收藏");
		host.tap("我的收藏");
		await("过马路看信号灯");
		host.tap("过马路看信号灯");
		await("取消收藏");
		// a complaint about the page: the complaint page gets the page's address whole
		String page = host.current().getIntent().getStringExtra("url");
		host.tap("更多");
		await("投诉");
		host.tap("投诉");
		await("投诉");
		String complaint = Shadows.shadowOf((WebView) host.runUntil(WebviewActivity.class, 5000)
				.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(complaint, complaint.startsWith(servers.campus.url() + "/web/phoneComplaintsPage.action?usercode=teacher01&"));
		assertEquals(page, Uri.parse(complaint).getQueryParameter("complaintusercode"));
		leaveScreen();
		await("取消收藏");
		host.tap("取消收藏");
		awaitExactly("收藏");
		leaveScreen();
		host.runUntil(MyCollectionActivity.class, 5000);
		awaitGone("过马路看信号灯");
	}
}
