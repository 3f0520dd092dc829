package com.campus.webview;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.campus.TileTest;
import com.campus.activity.WebviewActivity;
import com.campus.conmon.Constants;
import com.campus.face.FaceCaptureActivity;
import com.mx.garrano.Interceptor.IPitcureSelEvent;
import com.mx.garrano.R;
import com.mx.garrano.activity.MainTabActivity;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

import de.greenrobot.event.EventBus;

/** A page asks the app for photos (uploaded, their addresses handed back), a face photo, and a file to keep. */
public class PageUploadTest extends TileTest {

	private WebView webView() {
		return (WebView) host.runUntil(WebviewActivity.class, 5000).findViewById(R.id.webview);
	}

	/** What the page's engine does when the user taps a link on it: the page, tapped, holds the focus. */
	private void tapLink(String link) {
		WebView view = webView();
		// A real tap leaves the web view focused. Without this line the activity would have no
		// focused view when the link is handled.
		Shadows.shadowOf(host.current()).setCurrentFocus(view);
		Shadows.shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link);
		host.run(0);
	}

	@Test
	public void pageUploadsPhotosTakesAFaceAndDownloadsAFile() throws Exception {
		login("teacher01", "Abc12345");
		openTile("访客查看");
		String base = Constants.BUSINESS_URL + "web/visitor.html?";

		tapLink(base + "filetype=uploadfile&data={\"uuid\":\"u-1\",\"type\":\"picture\",\"number\":2}");
		await("相册");
		// the album's answer: two photos
		host.back();
		EventBus.getDefault().post(new IPitcureSelEvent(picture("v1.jpg") + ";" + picture("v2.jpg"), 1));
		ShadowWebView page = Shadows.shadowOf(webView());
		// String.valueOf turns a null last URL into "null", so startsWith never throws. The loop
		// waits up to 20 s for the script URL that hands back the uploaded addresses.
		for (long end = stubserver.Host.now() + 20000; !String.valueOf(page.getLastLoadedUrl()).startsWith("javascript:")
				&& stubserver.Host.now() < end; ) {
			host.run(100);
		}
		String js = page.getLastLoadedUrl();
		// Echoes the request's uuid u-1 and type, with the two uploaded addresses joined by '#'.
		// Each address is a .jpg under files/ on the campus server.
		assertTrue(js, js.matches("javascript:getImageUrl\\('u-1','" + servers.campus.url() + "files/\\w+\\.jpg#"
				+ servers.campus.url() + "files/\\w+\\.jpg','picture'\\)"));

		tapLink(base + "filetype=uploadfile&data={\"uuid\":\"u-2\",\"type\":\"picture_face\"}");
		// the face camera (a device part: the job goes up to here)
		host.runUntil(FaceCaptureActivity.class, 5000);
		await("上传人脸照片");
		leaveScreen();

		tapLink(servers.campus.url() + "anquanzhidu.doc?filetype=office");
		// the page's spinner counts the download up to 100% and goes once the file is kept (and opens in a viewer)
		View screen = webView().getRootView();
		TextView percent = (TextView) screen.findViewById(R.id.loadingText1);
		// Both conditions are needed: the text can read 100% while the spinner is still up.
		// contentEquals compares against whatever CharSequence the view holds.
		for (long end = stubserver.Host.now() + 20000; !("100%".contentEquals(percent.getText())
				&& screen.findViewById(R.id.loading1).getVisibility() != View.VISIBLE) && stubserver.Host.now() < end; ) {
			host.run(100);
		}
		// the download list (Me, settings) keeps the file
		for (int i = 0; i < 5 && !(host.current() instanceof MainTabActivity); i++) {
			leaveScreen();
		}
		host.tap("我的");
		await("设置");
		host.tap("设置");
		await("下载管理");
		host.tap("下载管理");
		await("anquanzhidu.doc");
	}
}
