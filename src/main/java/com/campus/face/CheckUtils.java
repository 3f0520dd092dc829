/*
 * Fetches the user's face info, opens the screen that matches its check type, and relays face
 * events from the EventBus to a caller's listener. The constructor registers the instance on the
 * default EventBus. A type 1 IFaceEvent calls the listener's onSuccess. A type 2 event, which
 * FaceCaptureActivity posts from onDestroy, drops the listener and unregisters. During toCheck,
 * the request's onStart shows a loading dialog, and either outcome closes it.
 */
package com.campus.face;

import android.content.Context;
import android.content.Intent;

import com.campus.face.bean.FaceInfoBean;
import com.campus.face.bean.IFaceEvent;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.Loading;

import de.greenrobot.event.EventBus;

public class CheckUtils {

	private Context context;
	private Loading loading;
	private CheckListener listener;

	public CheckUtils(Context context, CheckListener listener) {
		this.context = context;
		this.listener = listener;
		loading = new Loading(context, R.style.alertdialog_theme);
		EventBus.getDefault().register(this);
	}



	/**
	 * Called on the main thread for each IFaceEvent while registered. Other types are ignored.
	 * After a type 2 event this instance receives nothing more.
	 */
	public void onEventMainThread(IFaceEvent event) {
		if (null != event && event.getType() == 1) {
			if (null != listener) {
				listener.onSuccess();
			}
		} else if (null != event && event.getType() == 2) {
			listener = null;
			EventBus.getDefault().unregister(this);
		}

	}

	/**
	 * 回调
	 */
	public interface CheckListener {
		void onSuccess();

		void onFail();
	}

	/**
	 * 获取人脸信息并根据验证类型跳转
	 */
	public void toCheck() {
		new FaceOperator(context, faceInfoCallback).getFaceInfo();
	}

	private AsyEvent faceInfoCallback = new AsyEvent() {

		@Override
		public void onSuccess(Object obj) {
			if (null != loading) {
				loading.close(null);
			}
			FaceInfoBean faceInfoBean = (FaceInfoBean) obj;
			// Check types 0 and 2 both open FaceInfoActivity, and 1 opens the capture screen in
			// mode 1. Any other value only closes the dialog.
			switch (faceInfoBean.getChecktype()) {
			case 0:
				toFaceInfo();
				break;
			case 1:
				toCheckFace();
				break;
			case 2:
				toFaceInfo();
				break;
			default:
				break;
			}

		}

		@Override
		public void onStart() {
			// The dialog is shown only if it is not already up, so a repeated start does not stack
			// it.
			if (null != loading && !loading.isShowing()) {
				loading.showTitle("加载中...");
			}
		}

		@Override
		public void onFailure(Object obj) {
			if (null != loading) {
				loading.close(null);
			}
			Tools.toast(context, obj, "获取失败", 0);
		}

	};

	/**
	 * 跳转人脸验证
	 */
	public void toCheckFace() {
		// The "from" extra selects the capture mode: 1 here, 0 in toCollectFace.
		Intent intent = new Intent(context, FaceCollectActivity.class);
		intent.putExtra("from", 1);
		context.startActivity(intent);
	}

	/**
	 * 跳转人脸采集
	 */
	public void toCollectFace() {
		Intent intent = new Intent(context, FaceCollectActivity.class);
		intent.putExtra("from", 0);
		context.startActivity(intent);
	}

	/**
	 * 跳转人脸数据
	 */
	public void toFaceInfo() {
		Intent intent = new Intent(context, FaceInfoActivity.class);
		context.startActivity(intent);
	}

}
