package com.mx.garrano.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;

import com.campus.http.okgo.OKGoEvent;
import com.campus.http.okgo.OKGoUtil;
import com.mx.garrano.utils.RunLog;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 崩溃日志：未捕获的异常写入 study/crashlog 下的 .log 文件，再交给系统默认的处理；
 * 助手页面可把这些日志打包上传，上传成功后删除
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context mContext;
	private SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * 在 Application.onCreate 中调用
	 */
	public void init(Context context) {
		mContext = context.getApplicationContext();
		// Call init only once. A second call would store this handler as the previous one, and
		// uncaughtException would then call itself.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * 日志目录：外部存储/study/crashlog
	 */
	public String getLogDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/study/crashlog";
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The log is written before the previous handler runs, because that handler normally ends
		// the process.
		saveCrashInfo(ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Throwable ex) {
		StringBuilder sb = new StringBuilder();
		// A failed version lookup is ignored so that the stack trace is still written.
		try {
			if (mContext != null) {
				PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
				sb.append("versionName=").append(pi.versionName).append("\r\n");
			}
		} catch (Exception e) {
		}
		sb.append("model=").append(Build.MODEL).append("\r\n");
		sb.append("sdk=").append(Build.VERSION.SDK_INT).append("\r\n");
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		printWriter.close();
		sb.append(writer.toString());
		File dir = new File(getLogDir());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The yyyyMMddHHmmss stamp has one-second resolution, so two crashes in the same second
		// share one file name.
		RunLog.writeFileToSD(getLogDir() + "/", "crash-" + formatter.format(new Date()) + ".log", sb.toString());
	}

	/**
	 * 打包上传崩溃日志
	 */
	public void uploadLog(OKGoEvent listener) {
		new OKGoUtil().uploadLog(getLogDir(), listener);
	}

	/**
	 * 删除已上传的日志
	 */
	public void deleteLog() {
		File[] files = new File(getLogDir()).listFiles();
		// listFiles returns null when the directory is missing or unreadable.
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Only .log files are deleted; other files in the directory stay.
			if (file.getName().endsWith(".log")) {
				file.delete();
			}
		}
	}
}
