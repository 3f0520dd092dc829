/*
 * Base for helpers that wrap a root view: setRootView stores the context and root, then calls the
 * subclass's initView, which looks up child views through get and bindView. Views found are cached
 * by id until recycle clears the cache. The helper also owns one lazily created loading dialog,
 * shared by showLoading and closeLoading.
 */
package com.campus.video;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import com.mx.garrano.R;
import com.mx.garrano.view.Loading;

/**
 * 视频助手基类
 * 
 * */
public abstract class BaseHelp {

	/** 上下文 */
	protected Context context;
	/** 根目录 */
	protected View rootView;

	private Loading loadingDialog;

	/** SparseArray用来存放已经设置过的View */
	protected final SparseArray<View> mViews = new SparseArray<View>();

	public abstract void initView();

	/***
	 * 根据Id获取View，并缓存
	 * 
	 * @param viewId
	 * @return
	 */
	public <T extends View> T bindView(int viewId) {
		// A cached null counts as a miss, so an id absent from the root is searched again on every
		// call.
		View view = mViews.get(viewId);
		if (view == null) {
			view = rootView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		// Unchecked cast: the caller's expected type must match the view actually found.
		return (T) view;
	}

	public void closeLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.close(null);
		}
	}

	public <T extends View> T get(int viewId) {
		return bindView(viewId);
	}

	/** 获取根View */
	public View getRootView() {
		return rootView;
	}

	/**
	 * 回收对象
	 */
	protected void recycle() {
		mViews.clear();
		// After this, a lookup of an uncached id has no root to search, so setRootView must run
		// again before the helper is reused.
		rootView = null;
	}

	public void setOnClickListener(View.OnClickListener clickListener, int... viewIDs) {
		if (viewIDs != null) {
			for (int viewID : viewIDs) {
				get(viewID).setOnClickListener(clickListener);
			}
		}
	}

	/**
	 * 设置根layout
	 * 
	 * @param rootView
	 *            根视图
	 * @param context
	 *            上下文
	 */
	protected void setRootView(Context context, View rootView) {
		this.context = context;
		this.rootView = rootView;
		initView();
	}

	public void showLoading(String message) {
		showLoading(true, message);
	}

	public void showLoading(boolean cancelable, String message) {

		// The cancelable flag only picks the dialog style when the dialog is first created; later
		// calls reuse it and only change its title.
		if (loadingDialog != null) {
			loadingDialog.showTitle(message);
		} else {
			if (cancelable) {
				loadingDialog = new Loading(context, R.style.alertdialog_theme);
			} else {
				loadingDialog = new Loading(context, R.style.alertdialog_theme_outnoclose);
			}
			loadingDialog.showTitle(message);
		}
	}
}
