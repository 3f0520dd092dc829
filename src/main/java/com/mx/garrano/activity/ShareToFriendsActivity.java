/*
 * Shows a QR code for the organization's app download page and, for one client type, a share
 * button for the same link. onCreate reads ORGID from preferences and sizes the image to half the
 * screen width. It then loads a saved QR file whose name comes from the app version and orgId, or
 * builds one through createQrImage. createQrImage works on a single background thread: it empties
 * the QR folder, writes the new image and posts it to the view on the UI thread. qrReady and a
 * click listener on the image let the user retry after a failure.
 */
package com.mx.garrano.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.campus.conmon.CampusApplication;
import com.mx.garrano.R;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.utils.AppUtils;
import com.mx.garrano.utils.PlatFormUtils;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.QRCodeUtils;
import com.mx.garrano.utils.ShareTool;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.view.Loading;

import java.io.File;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class ShareToFriendsActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView qrImageView;
	private Loading loading;
	/**
	 * Set true once the QR bitmap is shown; while it is false, tapping the image builds the code
	 * again.
	 */
	private boolean qrReady;
	private TextView tipsView;
	/**
	 * Defaults to "" and is appended to both the shared link and the saved file name.
	 */
	private String orgId = "";

	private void share() {
		String shareTitle = getString(R.string.title_share_xuean);
		String content = getString(R.string.content_share_xuean);
		// The same link that the QR code encodes.
		String sharePath = StudyApplication.HTTP_HOST_BS
				+ "/web/app.action?orgid=" + orgId;
		String logo = PreferencesUtils.getSharePreStr(ShareToFriendsActivity.this, CampusApplication.SHARE_LOGO_URL);
		ShareTool.showShare(this, shareTitle, content, sharePath, logo,2);

	}

	private void createQrImage(final int width, final String qrcodePath, final File dir) {
		// Each call creates a new one-thread executor; shutdown after the task is submitted lets
		// the task finish before the thread ends.
		ScheduledExecutorService service = new ScheduledThreadPoolExecutor(1);

		service.execute(new Runnable() {
			@Override
			public void run() {
				// Empties the QR folder first, so files for older versions or other orgs don't
				// pile up.
				Utils.delDirContainer(dir.getPath());

				BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
				if (QRCodeUtils.createQRImage(StudyApplication.HTTP_HOST_BS
						+ "/web/app.action?orgid=" + orgId, width, width, null,
						qrcodePath)) {
					// The bitmap is decoded and set on the UI thread because views must not be
					// touched from this worker.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							qrImageView.setImageBitmap(BitmapFactory.decodeFile(qrcodePath));
							qrReady = true;
						}
					});
					loading.close(null);
				} else {
					qrReady = false;
					// The failure text asks the user to tap the icon to retry, which goes through
					// the click listener set in onCreate.
					loading.close("二维码生成失败，请点击图标重试");
				}

			}
		});
		service.shutdown();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_back_layout) {
			this.finish();
		} else if (v.getId() == R.id.rl_share_right) {
			share();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_share_soft);

		tipsView = (TextView) findViewById(R.id.tv_tips_qer);
		PlatFormUtils.setPhoneClient(tipsView);

		orgId = PreferencesUtils.getSharePreStr(ShareToFriendsActivity.this,
				"ORGID");

		((TextView) findViewById(R.id.content_info)).setText("推荐给好友");
		TextView tvTip = (TextView) findViewById(R.id.tv_tip);
		tvTip.setText("或使用手机访问" + StudyApplication.HTTP_HOST_BS + "并点击安装按钮");

		findViewById(R.id.left_back_layout).setOnClickListener(this);
		// The share button is shown and wired only when the client string equals 学安.
		if ("学安".equals(PlatFormUtils.getPhoneClientStr())) {
			findViewById(R.id.rl_share_right).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_share_right).setOnClickListener(this);
		}
		qrImageView = (ImageView) findViewById(R.id.iv_qr_icon);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The image is a square half the screen width; a 1080 px wide screen gives 540 x 540.
		final int width = dm.widthPixels;

		ViewGroup.LayoutParams lp = qrImageView.getLayoutParams();
		lp.width = width / 2;
		lp.height = width / 2;
		qrImageView.setLayoutParams(lp);

		// App-private folder; mode 0 is Context.MODE_PRIVATE.
		final File dir = getDir("study_qrcode", 0);
		// Version and orgId are in the file name, so a new version or org finds no file and builds
		// a new code.
		final File qrFile = new File(dir, "AV"
				+ AppUtils.getVersion(ShareToFriendsActivity.this) + orgId
				+ "qrcode_4appdownload.jpg");
		// When the file exists, it is shown directly and neither the retry listener nor the
		// loading dialog is created.
		if (qrFile.exists()) {
			qrImageView.setImageBitmap(BitmapFactory.decodeFile(qrFile
					.getAbsolutePath()));
		} else {
			qrImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (qrReady == false) {
						createQrImage(width,qrFile.getAbsolutePath(),dir);
					}
				}
			});
			loading = new Loading(this, R.style.alertdialog_theme);
			loading.showTitle("二维码生成中……");

			createQrImage(width / 2, qrFile.getAbsolutePath(), dir);
		}

	}


}
