package com.campus.application;

import com.campus.conmon.GetInterFace;
import com.campus.http.okgo.OKGoHelp;
import com.campus.view.LockPatternUtils;
import com.mx.garrano.activity.CrashHandler;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.utils.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口:保存全局实例,登记崩溃日志,初始化网络请求和图片加载
 */
public class MyApplication extends StudyApplication {

	private static MyApplication instance;
	private GetInterFace netInterFace;
	private LockPatternUtils lockPatternUtils;
	private boolean startActivityRun = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so getInstance and getPhoneId work during the rest of this setup. Both return
		// or use null before onCreate.
		instance = this;
		CrashHandler.getInstance().init(this);
		OKGoHelp.init();
		// Skips init when ImageLoader is already set up, so an earlier configuration is kept.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}
	}

	public static MyApplication getInstance() {
		return instance;
	}

	/**
	 * 本机标识(用于basetoken)
	 */
	public static String getPhoneId() {
		return Tools.getPhoneId(instance);
	}

	public GetInterFace getNetInterFace() {
		// Created on first use and then reused for the life of the process.
		if (netInterFace == null) {
			netInterFace = new GetInterFace(this);
		}
		return netInterFace;
	}

	public LockPatternUtils getLockPatternUtils() {
		if (lockPatternUtils == null) {
			lockPatternUtils = new LockPatternUtils(this);
		}
		return lockPatternUtils;
	}

	public boolean isStartActivityRun() {
		return startActivityRun;
	}

	public void setStartActivityRun(boolean startActivityRun) {
		this.startActivityRun = startActivityRun;
	}
}
