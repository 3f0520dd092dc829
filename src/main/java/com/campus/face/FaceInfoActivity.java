/*
 * Shows the current user's face info. On creation it hides the info layout and fetches the data
 * through FaceOperator. On success it renders the data with FaceInfoHelp and reposts the bean on
 * the EventBus. It stays registered on the default EventBus from onCreate to onDestroy, and a type
 * 0 IFaceEvent makes it fetch again. A loading dialog covers each fetch.
 */
package com.campus.face;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.campus.face.bean.FaceInfoBean;
import com.campus.face.bean.IFaceEvent;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.Loading;

import de.greenrobot.event.EventBus;

public class FaceInfoActivity extends BaseActivity implements View.OnClickListener {

	private Loading loading;
	private FaceInfoBean faceInfo;

	private LinearLayout infoLayout;

	private void setupViews() {
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		((TextView) findViewById(R.id.content_info)).setText("人脸信息");
		infoLayout = (LinearLayout) findViewById(R.id.ll_info);
		infoLayout.setVisibility(View.INVISIBLE);
		new FaceOperator(this, faceInfoCallback).getFaceInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_back_layout:
			finish();
			break;

		default:
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature is requested before setContentView, as Android requires.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_faceinfo);
		EventBus.getDefault().register(this);
		loading = new Loading(this, R.style.alertdialog_theme);
		setupViews();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Other event types are ignored.
	 */
	public void onEventMainThread(IFaceEvent event) {
		if (null != event && event.getType() == 0) {
			new FaceOperator(this, faceInfoCallback).getFaceInfo();
		}
	}

	private AsyEvent faceInfoCallback = new AsyEvent() {

		@Override
		public void onSuccess(Object obj) {
			if (null != loading) {
				loading.close(null);
			}
			faceInfo = (FaceInfoBean) obj;
			// The bean is posted so any subscriber to FaceInfoBean receives the same data.
			EventBus.getDefault().post(faceInfo);
			// A new helper is built for each result and fills infoLayout, which has been hidden
			// since setupViews.
			FaceInfoHelp help = new FaceInfoHelp(FaceInfoActivity.this, infoLayout);
			help.setFaceInfoView(faceInfo);

		}

		@Override
		public void onStart() {
			// The dialog is shown only if it is not already up, so a refetch does not stack it.
			if (null != loading && !loading.isShowing()) {
				loading.showTitle("加载中...");
			}
		}

		@Override
		public void onFailure(Object obj) {
			if (null != loading) {
				loading.close(null);
			}
			Tools.toast(FaceInfoActivity.this, obj, "获取失败", 0);
		}

	};

}
