package com.campus.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.campus.broadcast.BroadInterFace;
import com.campus.broadcast.BroadProc;
import com.campus.conmon.Constants;
import com.campus.conmon.PreferencesUtils;
import com.campus.empty.CommonEmptyHelper;
import com.campus.http.NetworkControl;
import com.campus.http.okgo.EventListener;
import com.campus.http.okgo.OKGoEvent;
import com.campus.pattern.UnlockGesturePasswordActivity;
import com.lzy.okgo.OkGo;
import com.mx.garrano.R;
import com.mx.garrano.utils.BadgeUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.view.Loading;
import com.umeng.analytics.MobclickAgent;

/**
 * The ABaseActivity template for screens that hold fragments (support FragmentActivity): builds the
 * layout, runs initView/getData in order, shows the gesture lock on return from background, and
 * turns OkGo callbacks into success/fail plus loading and error views.
 */
public abstract class ABaseFragmentActivity extends FragmentActivity {
	/**
	 * True once this activity has started the lock screen, or while the screen has stayed on
	 * since. While it is true, onResume does not start the lock again.
	 */
	public boolean isActive = false;
	protected CommonEmptyHelper emptyHelper;
	private Loading loadingDialog;
	protected ProgressDialog mProgressDialog;
	/**
	 * Set in onStop when the app leaves the foreground, and cleared at the end of onResume.
	 */
	private boolean wentToBackground = false;
	protected final int netError = 0;
	protected final int otherError = 1;
	private boolean canShowFailToast = true;
	private boolean canShowStateView = false;
	private boolean canShowLoadingView = true;
	/**
	 * Runs only when the gesture lock is on.
	 */
	private void updateOnScreenState() {
		try {
			if (isActive) {
				// Keeps isActive true only while the screen has stayed on; a screen-off broadcast
				// clears isOnScreen, so the lock shows again after the screen turns off.
				isActive = UnlockGesturePasswordActivity.isOnScreen;
			}
			// Set back to true after the check so that only a screen-off seen after this point
			// forces the lock again.
			UnlockGesturePasswordActivity.isOnScreen = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		// Resets the configuration to defaults on every call, so system font scaling and similar
		// settings never reach this activity's resources.
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	/**
	 * 弹出对话框
	 * 
	 * @param strTitle
	 * @param strMsg
	 * @return
	 */
	public ProgressDialog showProgress(String strTitle, String strMsg) {
		// -1 means no theme, so the plain ProgressDialog constructor is used.
		return showProgress(strTitle, strMsg, -1);
	}

	/**
	 * 弹出对话框
	 * 
	 * @param strTitle
	 * @param strMsg
	 * @param theme
	 * @return
	 */
	public ProgressDialog showProgress(String strTitle, String strMsg, int theme) {
		// The dialog is created once and reused. onStop sets it back to null, so the theme only
		// applies on the first call after a stop.
		if (mProgressDialog == null) {
			if (theme > 0) {
				mProgressDialog = new ProgressDialog(this, theme);
			} else {
				mProgressDialog = new ProgressDialog(this);
			}

			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Must run before show(); requesting a window feature after the dialog's content is
			// set throws.
			mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setIndeterminate(true);
		}
		// An empty title leaves the title from an earlier call in place, because the dialog is
		// reused.
		if (!Utils.isEmpty(strTitle)) {
			mProgressDialog.setTitle(strTitle);
		}

		mProgressDialog.setMessage(strMsg);
		mProgressDialog.show();
		return mProgressDialog;
	}


	/**
	 * 隐藏对话框
	 */
	public void hideProgress() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Hook called after initView. savedInstanceState is null on a fresh start.
	 */
	protected void dealNeedSave(Bundle savedInstanceState) {

	}

	/**
	 * 显示加载视图
	 * 
	 * @param title
	 */
	public void showLoadingDialog(String title) {
		// When loading views are turned off, nothing is created, and closeLoadingDialog does
		// nothing.
		if (canShowLoadingView) {
			if (loadingDialog != null) {
				loadingDialog.showTitle(title);
			} else {
				loadingDialog = new Loading(this, R.style.alertdialog_theme);
				loadingDialog.showTitle(title);
			}
		}

	}

	/**
	 * 关闭加载视图
	 */
	public void closeLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.close(null);
		}
	}

	/**
	 * 根据自定义控件的ResId获取自定义控件实例
	 * 
	 * @param res
	 * @param view
	 * @return
	 */
	@SuppressWarnings("unchecked")
	protected <T extends View> T findView(View view, int res) {
		return (T) view.findViewById(res);
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T findView(int res) {
		return (T) findViewById(res);
	}

	public abstract int setLayoutId();

	public abstract void initView();

	public abstract void getData();

	public abstract void success(Object data);

	public abstract void fail(int errorType, Object errorInfo);

	public void showFailView(int errorType, Object errorInfo, String btnString,
			View.OnClickListener listener) {
		closeLoadingDialog();
		if (canShowFailToast) {
			Tools.toast(this, errorInfo, btnString, 0);
		}
		if (canShowStateView) {
			// emptyHelper is only set by needSetEmptyView, which also turns canShowStateView on.
			// Turning the flag on through setIsShowStateView alone gives a null here.
			emptyHelper.showFailView(errorType, listener);
		}
	}

	/**
	 * Always toasts. It ignores canShowFailToast and never touches the state view.
	 */
	public void showFailView(Object errorInfo, String message) {
		closeLoadingDialog();
		Tools.toast(this, errorInfo, message, 0);
	}

	public void showEmptyView(String tip, View.OnClickListener listener) {
		// Same rule as showFailView: needSetEmptyView must have been called, or emptyHelper is
		// null.
		if (canShowStateView) {
			emptyHelper.showEmptyView(tip, R.drawable.img_nolist, "重新加载", listener);
		}
	}

	public void showEmptyView(String tip) {
		if (canShowStateView) {
			emptyHelper.showEmptyView(tip);
		}
	}

	/**
	 * Checks the helper rather than canShowStateView, so content is restored even when state views
	 * are turned off.
	 */
	public void showContentView() {
		if (emptyHelper != null) {
			emptyHelper.showContentView();
		}
	}

	public void needSetEmptyView(View contentView, View loadingView) {
		canShowStateView = true;
		emptyHelper = new CommonEmptyHelper(contentView, loadingView);
	}

	public boolean getNetworkStatus() {
		return NetworkControl.getNetworkState(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; a window feature requested after the content is set
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Order matters: the layout, then views, then saved state, then URLs, then getData, so
		// getData can use views and the reset base URLs.
		setContentView(setLayoutId());
		initView();
		dealNeedSave(savedInstanceState);
		// Base URLs are only rebuilt from preferences when the in-memory value is empty. A stored
		// "0" userUrl skips the rebuild.
		if ("".equals(Constants.BUSINESS_URL)) {
			if (!"0".equals(PreferencesUtils.getSharePreStr(ABaseFragmentActivity.this,
					"userUrl"))) {
				Constants.resetUrl(PreferencesUtils.getSharePreStr(
						ABaseFragmentActivity.this, "messageUrl"),
						PreferencesUtils.getSharePreStr(ABaseFragmentActivity.this,
								"userUrl"), PreferencesUtils.getSharePreStr(
								ABaseFragmentActivity.this, "rmsUrl"));
			}

		}
		getData();
	}

	@Override
	protected void onDestroy() {
		// The receiver is created in onStart. Unregistering a receiver that is not registered
		// throws, so the call is wrapped.
		if(screenOffReceiver != null)
		{
			try
			{
				this.unregisterReceiver(screenOffReceiver);
			}catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		Utils.stopAudioPlay();
		// Cancels every OkGo request tagged with this activity, so no callbacks reach it after it
		// is destroyed.
		OkGo.getInstance().cancelTag(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		// super.onResume is called last, after the lock check and the background-return work.
		MobclickAgent.onResume(this);
		BadgeUtils.clearBadge(this);
		// Unlike onCreate, this checks for an empty string rather than "0", and it rebuilds the
		// URLs on every resume.
		if (!"".equals(PreferencesUtils.getSharePreStr(ABaseFragmentActivity.this,
				"userUrl"))) {
			Constants.resetUrl(PreferencesUtils.getSharePreStr(
					ABaseFragmentActivity.this, "messageUrl"),
					PreferencesUtils.getSharePreStr(ABaseFragmentActivity.this,
							"userUrl"), PreferencesUtils.getSharePreStr(
							ABaseFragmentActivity.this, "rmsUrl"));
		}
		boolean isOpen = PreferencesUtils.getSharePreBoolean(ABaseFragmentActivity.this,
				"LOCK_IS_OPEN");
		if (isOpen == true) {
			updateOnScreenState();
		}
		// The lock screen opens only when the lock is on, this activity has not already launched
		// it, and no unlock has happened since the app went to background.
		if (!isActive) {
			if (isOpen == true) {
				if (!UnlockGesturePasswordActivity.isAlreadyUnlocked) {
					// Set before starting the lock screen so later resumes do not start it again.
					isActive = true;
					Intent intent = new Intent(this,
							UnlockGesturePasswordActivity.class);
					// CLEAR_TOP reuses an existing lock screen in the task instead of stacking
					// another one.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}

		}

		// Set in onStop only when the whole app has left the foreground; it is cleared below, so
		// both actions run once per return.
		if (wentToBackground) {
			Utils.queryAlertMsgs(this);
		}
		if(wentToBackground)
		{
			Utils.showUploadPatrolDialog(this,0);
		}
		wentToBackground = false;

		super.onResume();
	}
	private BroadProc screenOffReceiver;
	@SuppressLint("NewApi")
	@Override
	protected void onStart() {
		super.onStart();
		try
		{
			// Registered once per instance. The receiver only clears isOnScreen when the screen
			// turns off, and it is unregistered in onDestroy.
			if(screenOffReceiver == null)
			{
				screenOffReceiver = new BroadProc();
				screenOffReceiver.setOnProc(new BroadInterFace() {
					@Override
					public void proc() {

					}

					@Override
					public void proc(String action, Intent intent) {
						UnlockGesturePasswordActivity.isOnScreen = false;

					}
				});
				this.registerReceiver(screenOffReceiver,new IntentFilter(Intent.ACTION_SCREEN_OFF));
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		// Only leaving the app counts. Moving to another activity in the app keeps the unlock
		// state.
		if (!Utils.isAppOnForeground(ABaseFragmentActivity.this)) {
			wentToBackground = true;
			// While the lock screen is running, the unlock state is kept.
			if (!UnlockGesturePasswordActivity.lockRuning) {
				isActive = false;
				// 置空，下次进来要显示解锁界面
				UnlockGesturePasswordActivity.isAlreadyUnlocked = false;
			}
			Utils.stopAudioPlay();
		}
		try {
			// Dismissed here so the dialog does not outlive the visible activity.
			hideProgress();
			// Cleared so the next showProgress builds a new dialog.
			mProgressDialog = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onStop();
	}

	/**
	 * 是否显示failToast
	 * 
	 * @param isShowFailToast
	 */
	public void setIsShowFailToast(boolean isShowFailToast) {
		this.canShowFailToast = isShowFailToast;
	}

	/**
	 * 是否显示stateView
	 * 
	 * @param isShowStateView
	 */
	public void setIsShowStateView(boolean isShowStateView) {
		this.canShowStateView = isShowStateView;
	}

	/**
	 * 是否显示LoadingView
	 * 
	 * @param isShowLoadingView
	 */
	public void setIsShowLoadingView(boolean isShowLoadingView) {
		this.canShowLoadingView = isShowLoadingView;
	}

	/**
	 * 进行网络请求前需要实现的方法
	 * 
	 * @param tips
	 *            提示
	 * @param failedTips
	 *            失败提示
	 * @param failedListener
	 *            失败监听
	 * @return
	 */
	public OKGoEvent generateEvent(final String tips, final String failedTips,
			final View.OnClickListener failedListener) {
		// These callbacks do not check whether the activity is finishing. They depend on the
		// requests being tagged with this activity, so cancelTag in onDestroy stops them.
		return new OKGoEvent() {
			@Override
			public void onStart(Object request) {
				showLoadingDialog(tips);
			}

			@Override
			public void onSuccess(Object response) {
				closeLoadingDialog();
				// An exception thrown by the subclass's success is turned into an otherError
				// failure, so the user sees the fail toast and fail() is called.
				try {
					success(response);
				} catch (Exception e) {
					e.printStackTrace();
					showFailView(otherError, response, failedTips, failedListener);
					fail(otherError, response);
				}
			}

			@Override
			public void onFailure(Object response) {
				// showFailView closes the loading dialog before the toast.
				showFailView(otherError, response, failedTips, failedListener);
				fail(otherError, response);
			}

			@Override
			public void onNetError(Object response) {
				showFailView(netError, response, "请检查您的网络", failedListener);
				fail(netError, response);
			}
		};
	}

	/**
	 * generateEvent without a retry action on the fail view.
	 */
	public OKGoEvent generateEvent(final String tips, final String failedTips) {
		return generateEvent(tips, failedTips, null);
	}

	/**
	 * Like generateEvent, but results go to eventListener instead of success/fail, and only a
	 * toast is shown, never the empty/state view. A null listener is allowed.
	 */
	public OKGoEvent generateEventNoEmpty(final String tips, final String failedTips,
										  final EventListener eventListener) {
		return new OKGoEvent() {
			@Override
			public void onStart(Object request) {
				showLoadingDialog(tips);
			}

			@Override
			public void onSuccess(Object response) {
				closeLoadingDialog();
				try {
					if (eventListener!=null) {
						eventListener.success(response);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// This showFailView ignores canShowFailToast, so the toast is always shown.
					showFailView( response, failedTips);
					if (eventListener!=null) {
						eventListener.fail(otherError, response);
					}
				}
			}

			@Override
			public void onFailure(Object response) {
				// On this path, canShowFailToast and the state view are both ignored.
				showFailView( response, failedTips);
				if (eventListener!=null) {
					eventListener.fail(otherError, response);

				}
			}

			@Override
			public void onNetError(Object response) {
				showFailView(response, "请检查您的网络");
				if (eventListener!=null) {
					eventListener.fail(netError, response);
				}
			}
		};
	}

}
