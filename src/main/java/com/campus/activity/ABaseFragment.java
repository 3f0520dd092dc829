package com.campus.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.campus.empty.CommonEmptyHelper;
import com.campus.http.okgo.OKGoEvent;
import com.mx.garrano.R;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.Loading;

/**
 * Base fragment, the fragment form of ABaseActivity: inflates setLayoutId(), hands the arguments to
 * getInitData, then runs initView and getData; reports page visibility (ViewPager tabs) through
 * onVisible/onInvisible, and turns OkGo callbacks into success/fail plus loading and error views.
 */
public abstract class ABaseFragment extends Fragment {
	/**
	 * Only assigned in onAttach(Context). Nothing here clears it, so the request callbacks also
	 * check isAdded() before touching the UI.
	 */
	protected Activity mActivity;
	protected View rootView;
	protected CommonEmptyHelper emptyHelper;
	private Loading loadingDialog;
	/**
	 * These two values are the errorType passed to fail() and to the state view.
	 */
	protected final int netError = 0;
	protected final int otherError = 1;
	private boolean canShowFailToast = true;
	private boolean canShowStateView = false;
	private boolean canShowLoadingView = true;

	protected abstract int setLayoutId();

	protected abstract void getInitData(Bundle savedInstanceState);

	protected abstract void initView();

	protected abstract void getData();

	public abstract void success(Object data);

	public abstract void fail(int errorType, Object errorInfo);

	/**
	 * 页面变为可见
	 */
	protected void onVisible() {
	}

	/**
	 * 页面变为不可见
	 */
	protected void onInvisible() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		onAttach((Context) activity);
	}

	/**
	 * Called with the host activity when the fragment is attached (the served support-v4 19
	 * Fragment has only onAttach(Activity) and no getContext()).
	 */
	public void onAttach(Context context) {
		// A subclass that overrides this must call super. Otherwise mActivity stays null, and the
		// loading dialog and fail toast are silently skipped.
		mActivity = (Activity) context;
	}

	public Context getContext() {
		// Returns null until the fragment is attached.
		return mActivity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView must be set before initView, because findView(int) reads it. Calling
		// findView(int) before onCreateView throws a NullPointerException.
		rootView = inflater.inflate(setLayoutId(), container, false);
		Bundle arguments = getArguments();
		// Missing arguments become an empty Bundle, so getInitData never receives null. Despite
		// the parameter name, it gets the arguments, not the saved state.
		getInitData(arguments == null ? new Bundle() : arguments);
		initView();
		getData();
		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// A ViewPager can call this before onCreateView. onVisible and onInvisible overrides must
		// not assume rootView or views exist.
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			onVisible();
		} else {
			onInvisible();
		}
	}

	@Override
	public void onDestroy() {
		// Requests are tagged with the host activity, which may still be running; only this
		// fragment's own dialog is closed here.
		closeLoadingDialog();
		super.onDestroy();
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T findView(View view, int res) {
		return (T) view.findViewById(res);
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T findView(int res) {
		return (T) rootView.findViewById(res);
	}

	/**
	 * 显示加载视图
	 */
	public void showLoadingDialog(String title) {
		// No dialog is created before attach or when loading views are turned off.
		if (canShowLoadingView && mActivity != null) {
			if (loadingDialog == null) {
				loadingDialog = new Loading(mActivity, R.style.alertdialog_theme);
			}
			loadingDialog.showTitle(title);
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

	public void showFailView(int errorType, Object errorInfo, String btnString,
			View.OnClickListener listener) {
		closeLoadingDialog();
		if (canShowFailToast && mActivity != null) {
			Tools.toast(mActivity, errorInfo, btnString, 0);
		}
		// Unlike the activity version, a null helper is skipped here, so turning the flag on
		// without needSetEmptyView does not crash.
		if (canShowStateView && emptyHelper != null) {
			emptyHelper.showFailView(errorType, listener);
		}
	}

	public void showEmptyView(String tip, View.OnClickListener listener) {
		if (canShowStateView && emptyHelper != null) {
			emptyHelper.showEmptyView(tip, R.drawable.img_nolist, "重新加载", listener);
		}
	}

	public void showEmptyView(String tip) {
		if (canShowStateView && emptyHelper != null) {
			emptyHelper.showEmptyView(tip);
		}
	}

	public void showContentView() {
		if (emptyHelper != null) {
			emptyHelper.showContentView();
		}
	}

	/**
	 * This is the only place emptyHelper is created. It also turns the state view on.
	 */
	public void needSetEmptyView(View contentView, View loadingView) {
		canShowStateView = true;
		emptyHelper = new CommonEmptyHelper(contentView, loadingView);
	}

	/**
	 * 是否显示failToast
	 */
	public void setIsShowFailToast(boolean isShowFailToast) {
		this.canShowFailToast = isShowFailToast;
	}

	/**
	 * 是否显示stateView
	 */
	public void setIsShowStateView(boolean isShowStateView) {
		this.canShowStateView = isShowStateView;
	}

	/**
	 * 是否显示LoadingView
	 */
	public void setIsShowLoadingView(boolean isShowLoadingView) {
		this.canShowLoadingView = isShowLoadingView;
	}

	/**
	 * 进行网络请求前需要实现的方法
	 *
	 * @param tips           提示
	 * @param failedTips     失败提示
	 * @param failedListener 失败监听
	 */
	public OKGoEvent generateEvent(final String tips, final String failedTips,
			final View.OnClickListener failedListener) {
		return new OKGoEvent() {
			@Override
			public void onStart(Object request) {
				showLoadingDialog(tips);
			}

			@Override
			public void onSuccess(Object response) {
				// Closed before the attach check, so a dialog shown by onStart does not stay open
				// after the fragment leaves.
				closeLoadingDialog();
				// The fragment may have left its activity while the request ran.
				if (mActivity == null || !isAdded()) {
					return;
				}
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
				// showFailView closes the dialog on the attached path. This branch has to close it
				// itself.
				if (mActivity == null || !isAdded()) {
					closeLoadingDialog();
					return;
				}
				showFailView(otherError, response, failedTips, failedListener);
				fail(otherError, response);
			}

			@Override
			public void onNetError(Object response) {
				if (mActivity == null || !isAdded()) {
					closeLoadingDialog();
					return;
				}
				showFailView(netError, response, "请检查您的网络", failedListener);
				fail(netError, response);
			}
		};
	}
}
