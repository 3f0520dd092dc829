/*
 * Base Activity that adds app-wide lifecycle behaviour. On resume it reports to MobclickAgent,
 * clears the launcher badge, restores the server URLs from preferences and, when the gesture lock
 * preference is on, decides whether to launch UnlockGesturePasswordActivity. That decision
 * combines isActive with static flags on UnlockGesturePasswordActivity: onStop clears the state
 * when the app leaves the foreground, a screen-off receiver registered in onStart sets isOnScreen
 * false, and updateScreenState folds that flag into isActive on the next resume. It also provides
 * static helpers that load, save and time MediaObject JSON files, typed view lookups, and one
 * reusable progress dialog.
 */
package com.campus.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.campus.broadcast.BroadInterFace;
import com.campus.broadcast.BroadProc;
import com.campus.conmon.Constants;
import com.campus.conmon.PreferencesUtils;
import com.campus.http.okgo.JsonUtils;
import com.campus.pattern.UnlockGesturePasswordActivity;
import com.lzy.okgo.OkGo;
import com.mx.garrano.mediarecorder.MediaObject;
import com.mx.garrano.utils.BadgeUtils;
import com.mx.garrano.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;

public class BaseActivity extends Activity {
    /**
     * True while this activity counts as unlocked. When it is false on a resume with the lock
     * enabled, the unlock screen is launched and this flag is set back to true.
     */
    public boolean isActive = false;
    private BroadProc screenReceiver;
    /**
     * Set in onStop when the app has left the foreground. The next onResume then queries alerts,
     * shows the patrol upload dialog and clears the flag.
     */
    private boolean pendingRefresh = false;
    /**
     * One dialog is reused across showProgress calls. onStop dismisses it and drops the reference,
     * so the next call builds a fresh one.
     */
    protected ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // The receiver exists only if onStart created it. unregisterReceiver throws for a receiver
        // that is not registered, so any failure is caught and printed.
        if (screenReceiver != null) {
            try {
                unregisterReceiver(screenReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Utils.stopAudioPlay();
        // Cancels the pending OkGo requests whose tag is this activity.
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
        MobclickAgent.onResume(this);
        BadgeUtils.clearBadge(this);
        //恢复地址
        if (!"".equals(PreferencesUtils.getSharePreStr(this, "userUrl"))) {
            Constants.resetUrl(PreferencesUtils.getSharePreStr(this, "messageUrl"), PreferencesUtils.getSharePreStr(this, "userUrl"), PreferencesUtils.getSharePreStr(this, "rmsUrl"));
        }

        boolean isOpen = PreferencesUtils.getSharePreBoolean(this, "LOCK_IS_OPEN");

        if (isOpen) {
            // Must run before the check below, because it can turn isActive false if the screen
            // went off since the last resume.
            updateScreenState();
        }
        // Example: the screen turns off while this activity is shown, so the receiver sets
        // isOnScreen false. On the next resume isActive (true) becomes false, and unless
        // isAlreadyUnlocked is set, the unlock screen starts. isActive is set true before
        // launching, so a second resume does not launch it again.
        if (!isActive && isOpen && !UnlockGesturePasswordActivity.isAlreadyUnlocked) {
            isActive = true;
            Intent intent = new Intent(BaseActivity.this, UnlockGesturePasswordActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        // Both calls run only on the first resume after onStop saw the app leave the foreground,
        // because the flag is cleared right after.
        if (pendingRefresh) {
            Utils.queryAlertMsgs(this);
        }
        if (pendingRefresh) {
            Utils.showUploadPatrolDialog(this, 0);
        }

        pendingRefresh = false;
        super.onResume();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onStart() {
        super.onStart();
        try {
            // onStart runs on every restart, so the null check keeps one registration per
            // instance. The receiver is unregistered only in onDestroy.
            if (screenReceiver == null) {
                screenReceiver = new BroadProc();
                screenReceiver.setOnProc(new BroadInterFace() {

                    @Override
                    public void proc() {
                    }
                    @Override
                    public void proc(String action, Intent intent) {
                        // Sets the shared static flag for every activity; updateScreenState reads
                        // it and resets it on the next resume.
                        UnlockGesturePasswordActivity.isOnScreen = false;
                    }
                });
                registerReceiver(screenReceiver, new IntentFilter(
                        Intent.ACTION_SCREEN_OFF));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStop() {
        // Runs only when Utils.isAppOnForeground reports false. Moving between screens while the
        // app stays in front leaves the lock state alone.
        if (!Utils.isAppOnForeground(this)) {
            pendingRefresh = true;
            // While lockRuning is set, the unlock state is kept. Otherwise both flags are cleared,
            // so the next resume with the lock enabled shows the unlock screen.
            if (!UnlockGesturePasswordActivity.lockRuning) {
                isActive = false;
                UnlockGesturePasswordActivity.isAlreadyUnlocked = false;
            }
            Utils.stopAudioPlay();
        }

        // 隐藏进度条
        try {
            hideProgress();
            mProgressDialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * 准备MediaObject
     *
     * @param msg
     */
    public static void preparedMediaObject(MediaObject msg) {
        // Lays the parts end to end in list order. For durations 3 and 5, the parts get 0..3 and
        // 3..8. A null object or a null part list is left untouched.
        int time = 0;
        if (msg != null && msg.getMediaParts() != null) {
            for (MediaObject.MediaPart object : msg.getMediaParts()) {
                object.startTime = time;
                object.endTime = object.startTime + object.duration;
                time += object.duration;
            }
        }
    }

    /**
     * 返回MediaObject
     *
     * @param path
     * @return
     */
    protected static MediaObject restoneMediaObject(String path) {
        MediaObject object = null;
        try {

            // Any failure while reading or parsing falls through to the catch and yields null.
            String s = Utils.readFile(new File(path));
            object = JsonUtils.getGson().fromJson(s.toString(),
                    MediaObject.class);
            if (object == null) {
                return null;
            }
            object.getCurrentPart();
            // Recomputes the start and end times from the stored durations so they follow the part
            // order.
            preparedMediaObject(object);
        } catch (Exception e) {
            object = null;
        }
        return object;
    }

    /**
     * 将MediaObject保存到指定文件
     *
     * @param mediaObject
     * @return
     */
    public static boolean saveMediaObject(MediaObject mediaObject) {
        try {
            // Returns false without writing when the object is null or has no file path.
            if (mediaObject != null
                    && Utils.isNotEmpty(mediaObject.getObjectFilePath())) {
                // Overwrites any existing file at that path. getBytes encodes the JSON with the
                // platform default charset.
                FileOutputStream fos = new FileOutputStream(
                        mediaObject.getObjectFilePath());
                String jsonstr = JsonUtils.getGson().toJson(mediaObject);
                fos.write(jsonstr.getBytes());
                fos.flush();
                fos.close();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached for a null object, an empty path, or any exception while writing.
        return false;
    }

    protected <T extends View> T findView(int id) {
        // Unchecked cast: a wrong T surfaces as a ClassCastException where the caller assigns the
        // result.
        return (T) findViewById(id);
    }

    protected <T extends View> T findView(View v, int id) {
        return (T) v.findViewById(id);
    }

    /**
     * 禁止改变字体大小
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Builds a fresh default Configuration and applies it on every call. Each resource lookup
        // through this activity therefore resets fontScale and the other fields to their defaults.
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @SuppressLint("NewApi")
    private void updateScreenState() {
        try {
            // Only a true isActive can be downgraded, and it takes the screen-off flag. The flag
            // is then set back to true, so a later resume with no screen-off in between keeps the
            // activity unlocked.
            if (isActive) {
                isActive = UnlockGesturePasswordActivity.isOnScreen;
            }
            UnlockGesturePasswordActivity.isOnScreen = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示进度条(标题,内容) 调这个方法,必须手动关掉进度条
     *
     * @param title
     * @param content
     * @return
     */
    public ProgressDialog showProgress(String title, String content) {
        // -1 is not greater than 0, so the default dialog theme is used.
        return showProgress(title, content, -1);
    }

    /**
     * 显示进度条(标题,内容) 调这个方法,必须手动关掉进度条
     *
     * @param title
     * @param content
     * @param theme   主题资源id, 不大于0时使用默认主题
     */
    public ProgressDialog showProgress(String title, String content, int theme) {
        // The theme applies only when the dialog is created; a reused dialog keeps the theme it
        // was built with.
        if (mProgressDialog == null) {
            if (theme > 0) {
                mProgressDialog = new ProgressDialog(this, theme);
            } else {
                mProgressDialog = new ProgressDialog(this);
            }
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置风格
            mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setIndeterminate(true);
        }
        // An empty title leaves whatever title a reused dialog already had.
        if (!Utils.isEmpty(title)) {
            mProgressDialog.setTitle(title);
        }
        mProgressDialog.setMessage(content);
        mProgressDialog.show();
        return mProgressDialog;
    }

    public void hideProgress() {
        // Dismisses the dialog but keeps the instance, so the next showProgress reuses it.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

}
