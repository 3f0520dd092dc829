/*
 * Shows a web page in a WebView with a title bar, progress bar and error placeholder, and turns
 * map-marker requests made by that page into native screens. The page URL and fallback title come
 * from the launching Intent, and each finished page's own title replaces the bar text. Resource
 * requests containing "filetype=map" carry a "data" JSON parameter whose mark type selects a
 * MapMarkerOperator lookup; its MarkerCallback shows a Loading dialog, then opens the camera
 * player or MapMarkActivity. The loadFailed flag is set by the WebView client on error and read
 * and cleared by the chrome client when progress reaches 100.
 */
package com.campus.safetrain;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.DateUtil;
import com.campus.safetrain.model.MapCameraModel;
import com.campus.safetrain.model.MapMarkBaseModel;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.util.URLEncodedUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.asynctask.MapMarkerOperator;
import com.mx.garrano.view.Loading;

import java.net.URL;
import java.net.URLDecoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONObject;

public class MapWebViewActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.tv_title_content)
	TextView titleView;
	@ViewInject(R.id.tv_close)
	TextView closeView;
	@ViewInject(R.id.tv_first_operator)
	TextView firstOperatorView;
	@ViewInject(R.id.progress_bar)
	ProgressBar progressBar;
	@ViewInject(R.id.webview)
	WebView webView;

	View emptyView;
	Loading loadingView;

	private String title = "";

	/**
	 * Set only for errors on non-map URLs and cleared at 100% progress, so it applies to a single
	 * load and keeps the WebView hidden behind the error view.
	 */
	private boolean loadFailed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or Android throws when the window feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.map_view_activity);
		// Fills the @ViewInject fields, so it has to precede setupViews, which dereferences them.
		ViewUtils.inject(this);
		setupViews();
		loadContent();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupViews() {
		closeView.setVisibility(View.VISIBLE);
		closeView.setOnClickListener(this);
		firstOperatorView.setVisibility(View.VISIBLE);
		firstOperatorView.setOnClickListener(this);

		titleView.setOnClickListener(this);
		WebSettings settings = webView.getSettings();
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setDomStorageEnabled(true);

		webView.setWebViewClient(new MapWebViewClient());

		webView.setWebChromeClient(new MapWebChromeClient());
	}

	private void loadContent() {
		// The saved title is reused by onPageFinished whenever a page has no title of its own.
		title = this.getIntent().getStringExtra("title");
		String url = this.getIntent().getStringExtra("url");
		if (StringUtils.isNullOrEmpty(title)) {
			title = "内容";
		}
		titleView.setText(title);
		webView.loadUrl(url);
	}

	/**
	 * A ViewStub inflates only once and then leaves the hierarchy, so on a second error the stub
	 * lookup returns null and the already inflated emptyView is shown again instead.
	 */
	private void showLoadError(WebView webView) {
		ViewStub stub = (ViewStub) findViewById(R.id.vs_nomsg_layout);
		if (stub != null) {
			emptyView = stub.inflate();
			ImageView mIvIcon = (ImageView) emptyView.findViewById(R.id.iv_nomsg_icon);
			mIvIcon.setImageResource(R.drawable.icon_none_sadness);
			TextView tvTitle = (TextView) emptyView.findViewById(R.id.tv_nomsg_title);
			tvTitle.setText("网页加载失败");
			TextView tvDesc = (TextView) emptyView.findViewById(R.id.tv_nomsg_desc);
			tvDesc.setText("请检查您的网络设置");
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}

		webView.setVisibility(View.GONE);
	}

	/**
	 * Only the first "data" parameter is used, because of the break. Its value is URL-decoded
	 * again as UTF-8 and parsed as JSON. Any exception, including a missing mark_type or mark_id
	 * key from getString, ends in a toast.
	 */
	private void handleMapUrl(String urlString) {
		try {
			URL url = new URL(urlString);
			String queryString = url.getQuery();
			if (queryString != null) {
				List<NameValuePair> parameters = URLEncodedUtils.parse(queryString);
				if (parameters == null) {
					return;
				}
				for (NameValuePair valuePair : parameters) {
					String param = valuePair.getName();
					if ("data".equals(param)) {
						String value = valuePair.getValue();
						String decodeValue = URLDecoder.decode(value, "utf-8");
						JSONObject json = new JSONObject(decodeValue);
						if (json != null) {
							String markType = json.getString("mark_type");
							String markerId = json.getString("mark_id");
							openMarker(markType, markerId);
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			Toast.makeText(MapWebViewActivity.this, "地图标注有误", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * Each of the four recognised types makes a new operator and calls a different lookup with a
	 * fresh callback; any other type is ignored.
	 */
	private void openMarker(String markType, String markId) {
		if ("mark_camera".equals(markType)) {
			MapMarkerOperator markOperator = new MapMarkerOperator(MapWebViewActivity.this);
			markOperator.getCameraInfo(markId, new MarkerCallback());
		} else if ("mark_radiopart".equals(markType)) {
			MapMarkerOperator markOperator = new MapMarkerOperator(MapWebViewActivity.this);
			markOperator.getBDDevInfo(markId, new MarkerCallback());
		} else if ("mark_patrol".equals(markType)) {
			MapMarkerOperator markOperator = new MapMarkerOperator(MapWebViewActivity.this);
			markOperator.getPatrolInfo(markId, new MarkerCallback());
		} else if ("mark_hazard".equals(markType)) {
			MapMarkerOperator markOperator = new MapMarkerOperator(MapWebViewActivity.this);
			markOperator.getHazardInfo(markId, new MarkerCallback());
		}
	}

	/**
	 * Runs from onSuccess, possibly off the UI thread, so the dismiss is posted with
	 * runOnUiThread. It relies on onStart having created loadingView first.
	 */
	private void onMarkerLoaded(Object o) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				loadingView.dismiss();
			}
		});

		MapMarkBaseModel model = (MapMarkBaseModel) o;
		if (model instanceof MapCameraModel) {
			MapCameraModel cameraModel = (MapCameraModel) model;
			String ip = cameraModel.getmVideoList().get(0).ip;

			if (ip.length() > 0) {
				String[] ipSplit = ip.split("\\.");
				if (ipSplit.length == 4) {
					MapMarkActivity.startViewPlayer(MapWebViewActivity.this, cameraModel);
				} else {
					Toast.makeText(getApplicationContext(),
							DateUtil.getString(getApplicationContext(), R.string.camre_ip_parser_error),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), DateUtil.getString(getApplicationContext(), R.string.camre_ip_error),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			// Every non-camera model goes to MapMarkActivity as the serializable extra "model".
			Intent intent = new Intent(this, MapMarkActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("model", model);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * onStart creates one Loading dialog lazily and reuses it for later lookups; onFailure
	 * dismisses it and prints the exception.
	 */
	class MarkerCallback implements AsyEvent {
		private MarkerCallback() {
		}

		@Override
		public void onSuccess(Object o) {
			onMarkerLoaded(o);
		}

		@Override
		public void onStart() {
			MapWebViewActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (loadingView == null) {
						loadingView = new Loading(MapWebViewActivity.this, R.style.alertdialog_theme);
					}
					loadingView.show();
				}
			});
		}

		@Override
		public void onFailure(final Object object) {
			MapWebViewActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					loadingView.dismiss();
					if (object instanceof Exception) {
						((Exception) object).printStackTrace();
					}
				}
			});
		}
	}

	private class MapWebViewClient extends WebViewClient {

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			// Errors on map resource requests are skipped so that a failed marker lookup does not
			// replace the page with the error view.
			if (!failingUrl.contains("filetype=map")) {
				showLoadError(view);
				loadFailed = true;
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The document title wins; the Intent title is the fallback.
			String title = view.getTitle();
			if (StringUtils.isNullOrEmpty(title)) {
				title = MapWebViewActivity.this.title;
			}
			titleView.setText(title);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			// Called for every subresource the page loads, which is where marker taps show up.
			if (url.contains("filetype=map")) {
				handleMapUrl(url);
			}
		}

		/**
		 * Every navigation is reloaded in this WebView with a phoneType marker and true is
		 * returned. "a.html?x=1" becomes "a.html?x=1&phoneType=android", and "a.html" becomes
		 * "a.html?phoneType=android". A map URL without "?" is dropped entirely.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			if (url.contains("?")) {
				webView.loadUrl(url + "&phoneType=android");
			} else {
				if (url.contains("filetype=map")) {
					return true;
				}
				webView.loadUrl(url + "?phoneType=android");
			}
			return true;
		}
	}

	private class MapWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 the bar hides, and the page is shown only if no error was seen. The flag is
			// then reset for the next load.
			if (newProgress == 100) {
				progressBar.setProgress(newProgress);
				progressBar.setVisibility(View.GONE);
				if (!loadFailed) {
					if (emptyView != null) {
						emptyView.setVisibility(View.GONE);
					}
					view.setVisibility(View.VISIBLE);
				}
				loadFailed = false;
			} else {
				// Brings the bar back when a new load starts after an earlier one finished.
				if (progressBar.getVisibility() == View.GONE) {
					progressBar.setVisibility(View.VISIBLE);
				}
				progressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_close:
			finish();
			break;

		case R.id.tv_first_operator:
			if (webView != null) {
				webView.reload();
			}
			break;

		// Tapping the title acts as back. If the page reached contains "noback=noback", it steps
		// back once more to skip it. With no history, the activity closes.
		case R.id.tv_title_content:
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
				String url = webView.getUrl();
				if (url.contains("noback=noback")) {
					webView.goBack();
				}
			} else {
				finish();
			}
			break;
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		// Forwards the lifecycle to the WebView so its page activity pauses and resumes with the
		// screen.
		if (webView != null) {
			webView.onResume();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (webView != null) {
			webView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		try {
			((RelativeLayout) findViewById(R.id.rl_root)).removeView(webView);
			webView.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
