/*
 * Shows a full-screen splash with logo, client name and signature, then after one second routes
 * the user from stored credentials or from a login link in the launching intent. onCreate binds
 * the views, clears the cached icon files when no login account is stored, marks the splash as
 * running on the application object, schedules routing through login(), and kills background
 * processes of every home-screen app. The delayed runnable may overwrite the stored username,
 * password and welcome values from the link. It then opens the introduction, main tabs or login
 * screen. The recursive delete helper serves each folder cleanup.
 */
package com.mx.garrano.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.campus.application.MyApplication;
import com.campus.conmon.Constants;
import com.mx.garrano.R;
import com.mx.garrano.utils.ACache;
import com.mx.garrano.utils.PlatFormUtils;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Utils;

import java.io.File;
import java.util.List;

/**
 * 启动界面
 * 
 */
public class StartActivity extends Activity {
	/**
	 * Replaced by the link's "welcome" query parameter whenever the intent carries data, so it
	 * becomes null when that parameter is absent.
	 */
	private String welcome = "1";
	private static final Intent studyServiceIntent = new Intent();

	static {
		// Built once when the class loads and shared by all instances.
		studyServiceIntent
				.setComponent(new ComponentName(
						"com.mx.garrano",
						"com.mx.garrano.service.StudyService"));
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 当前登录用户是否为空
	 * 
	 * @return
	 */
	private boolean isAccountLoginEmpty() {
		// Calling isEmpty requires the preference helper to return a non-null string.
		String account_login = PreferencesUtils.getSharePreStr(StartActivity.this,"account_login");
		return account_login.isEmpty();
	}

	private LinearLayout startLayout;
	private ImageView logoView;
	private TextView signatureView;
	private TextView appNameView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_start);
		startLayout = (LinearLayout)findViewById(R.id.ll_start);	
		logoView = (ImageView)findViewById(R.id.iv_logo);
		signatureView = (TextView)findViewById(R.id.signature);
		appNameView = (TextView)findViewById(R.id.tv_app_name);
		// 第一次进来此页面时，数据贴为空，清理账号切换文件夹
		if (isAccountLoginEmpty()) {
			// 移除改变图标中的文件夹
			String changeImagePath = Environment.getExternalStorageDirectory() + "/study/changeimage";
			String zippath = Environment.getExternalStorageDirectory() + "/study/changeimage.zip";
			// delete skips paths that are neither file nor directory, so missing cache folders
			// cause no error.
			delete(changeImagePath);
			delete(zippath);
		}
		// 设置图标
		PlatFormUtils.setNetLogo(StartActivity.this, logoView);
		// 设置客户名称
		PlatFormUtils.setPhoneClient(appNameView);
		//登录界面平台签名
		PlatFormUtils.setPlatformSignature(signatureView);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		
		MyApplication.getInstance().setStartActivityRun(true);

		// Only schedules routing; the process cleanup below runs before any navigation.
		login();
		// 后台进程杀死进程的管理
		ActivityManager activityManager = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Resolving ACTION_MAIN with CATEGORY_HOME finds installed launchers, and each one's
		// package gets killBackgroundProcesses, which needs the KILL_BACKGROUND_PROCESSES
		// permission.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		List<ResolveInfo> apps = getPackageManager().queryIntentActivities(
				intent, 0);
		for (int i = 0; i < apps.size(); i++) {
			ResolveInfo info = apps.get(i);
			if (info.activityInfo != null)
				activityManager.killBackgroundProcesses(info.activityInfo.packageName);
		}
	}
	
	/**
	 * 检测冲突退出
	 */
	private void quitOnConflict(){
		Utils.quitApk(StartActivity.this);
		// Reset after quitting so the next start does not quit again.
		ACache.get(this).put("conflict_state", "false");
	}
	
	/*
	 * 删除上一个用户的文件夹
	 * 
	 */
	public void delete(String fileName){
		// Null or empty names return immediately.
		if(fileName == null || fileName.length()==0)
			return;
		File file = new File(fileName);
		if(file.isFile()){
			file.delete();
        }else if(file.isDirectory()){
	        // Children are deleted depth first because File.delete cannot remove a non-empty
	        // directory; a null listing is treated like an empty one, and delete results are not
	        // checked.
	        File[] files = file.listFiles();
	        if(files == null||files.length == 0){
	        	file.delete();
            } else{
	            for (int i = 0; i < files.length; i++) {
	             	//递归删除目录中的子目录下
                    delete(files[i].getAbsolutePath());
                }	            
	            file.delete();
	        }
        }
     
	}

	/**
	 * 进行本地登录判断
	 */
	public void login() {
		// Only the exact string "true" triggers the quit; routing below is still scheduled
		// afterwards.
		if("true".equals(ACache.get(StartActivity.this).getAsString("conflict_state"))){
			quitOnConflict();
		}
		// 获取本地用户名和密码，如果有则直接跳转进入应用主界面
		final String username = PreferencesUtils.getSharePreStr(StartActivity.this,"account_username").trim();
		// trim requires non-null stored values.
		final String password = PreferencesUtils.getSharePreStr(StartActivity.this,"account_password").trim();

		Handler mStartHandler = new Handler();
		// The runnable is posted to this thread's looper after 1000 ms, keeping the splash
		// visible.
		mStartHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				String tmpPassword = password;
				String tmpUsername = username;
				int clearFlag = 0;
				// Query values are taken from any data URI, but are saved only for scheme "xuean"
				// and host "login"; appending "" turns a null scheme or host into "null", so
				// equals never throws.
				Uri uri = getIntent().getData();
				if(uri != null){
					tmpUsername = uri.getQueryParameter("usercode");
					tmpPassword = uri.getQueryParameter("password");
					welcome = uri.getQueryParameter("welcome");
					if("xuean".equals(uri.getScheme()+"")
							&& "login".equals(uri.getHost()+"")){
						// For example, stored user "a" with password "p" and a link for user "b"
						// sets clearFlag, so the main screen gets from=2, and calls
						// quitApkWithSchema because both stored values are non-empty.
						if(!(username.equals(tmpUsername) && password.equals(tmpPassword))){
							clearFlag = 1;
							if(!TextUtils.isEmpty(username)){
								if(TextUtils.isEmpty(password)){
									//未登录的情况下，不需要清空数据
								}else{
									Utils.quitApkWithSchema(StartActivity.this);
								}
							}

						}
						PreferencesUtils.putSharePre(StartActivity.this,"account_username", tmpUsername);
						PreferencesUtils.putSharePre(StartActivity.this,"account_password", tmpPassword);
						PreferencesUtils.putSharePre(StartActivity.this,"welcome", welcome);
					}

				} else {
					// Without a link, a launcher start while another task root exists just
					// finishes, returning to that task.
					if(!isTaskRoot()){
						Intent intent2 = getIntent();
						String action = intent2.getAction();
						if(intent2.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)){
							finish();
							return ;
						}
					}
				}
				boolean isLogin = false;

				// Both values must be non-empty; a link with usercode but no password leaves
				// tmpPassword null and falls to the login screen.
				if (tmpPassword != null && tmpPassword.length() > 0 && tmpUsername != null && tmpUsername.length() > 0){
					isLogin = true;
				}

				// The introduction is shown once, when enabled and not yet seen, and takes
				// precedence over any login state.
				if(Constants.showIntroduce&&!PreferencesUtils
						.getSharePreBoolean(StartActivity.this,"showIntroduce")){
					// 跳转到引导界面
					Intent toPresentIntent = new Intent(StartActivity.this,PresentActivity.class);
					toPresentIntent.putExtra("from", 1);
					// 设置显示欢迎界面后不在显示
					PreferencesUtils.putSharePre(
							StartActivity.this,"showIntroduce", true);
					startActivity(toPresentIntent);
					finish();
				}else {
					if (isLogin) {
						// 跳转到主界面
						// 移除文件夹
						String studyPath = Environment.getExternalStorageDirectory() + "/sec";
						delete(studyPath);
						
						Intent toMain = new Intent(StartActivity.this,MainTabActivity.class);
						if(clearFlag == 1){
							toMain.putExtra("from", 2);
						}
						
						StartActivity.this.startActivity(toMain);
						// Cleared only after the main screen has been started.
						ACache.get(StartActivity.this).put("conflict_state", "false");
						StartActivity.this.finish();
					} else if(tmpUsername != null && tmpUsername.length() > 0){
						Intent toLogin = new Intent(StartActivity.this,LoginActivity.class);
						startActivity(toLogin);
						finish();
					}
					else {

						// 移除文件夹
						String studyPath = Environment.getExternalStorageDirectory() + "/study";
						// With no username, the whole study folder is removed, including the
						// changeimage cache.
						delete(studyPath);

						// 跳转到引导界面
						Intent toPresentIntent = new Intent(StartActivity.this,PresentActivity.class);
						startActivity(toPresentIntent);
						finish();
					}
				}
			}
		}, 1000);


	}

}
