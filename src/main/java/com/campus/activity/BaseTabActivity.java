/*
 * TabActivity base that clears the launcher badge, restores the stored server URLs and enforces
 * the gesture lock on resume. isActive is cleared in onStop when the app leaves the foreground,
 * unless lockRuning is set, and a screen-off receiver registered in onStart sets isOnScreen false.
 * On the next resume, updateScreenState folds isOnScreen into isActive, and the unlock screen
 * starts when isActive is false, the lock is on and isAlreadyUnlocked is false.
 */
package com.campus.activity;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.campus.broadcast.BroadInterFace;
import com.campus.broadcast.BroadProc;
import com.campus.conmon.Constants;
import com.campus.conmon.PreferencesUtils;
import com.campus.pattern.UnlockGesturePasswordActivity;
import com.mx.garrano.utils.BadgeUtils;
import com.mx.garrano.utils.Utils;

public class BaseTabActivity extends TabActivity {
	/* 解锁屏幕 */
	public boolean isActive = false;
	/**
	 * Registered once in onStart and unregistered in onDestroy.
	 */
	private BroadProc screenReceiver;
    private boolean pendingRefresh = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
        // unregisterReceiver throws if the receiver is not registered, so the call is guarded.
        if (screenReceiver != null) {
            try {
                unregisterReceiver(screenReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Utils.stopAudioPlay();
        super.onDestroy();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		BadgeUtils.clearBadge(this);
		//恢复地址
        if (!"".equals(PreferencesUtils.getSharePreStr(this, "userUrl"))) {
            // Runs only when a userUrl was stored; otherwise Constants keeps its values.
            Constants.resetUrl(PreferencesUtils.getSharePreStr(this, "messageUrl"),
                    PreferencesUtils.getSharePreStr(this, "userUrl"),
                    PreferencesUtils.getSharePreStr(this, "rmsUrl"));
        }
        boolean isOpen = PreferencesUtils.getSharePreBoolean(this,
                "LOCK_IS_OPEN");
		// Must precede the lock check, since it can turn isActive false after a screen-off.
		if (isOpen)
			updateScreenState();
		// Example: with the lock on, a screen-off turns isActive false on resume. If
		// isAlreadyUnlocked is false, the unlock screen starts with CLEAR_TOP, and isActive is set
		// true first to avoid repeat launches.
		if (!isActive && isOpen && !UnlockGesturePasswordActivity.isAlreadyUnlocked) {
			isActive = true;
            Intent intent = new Intent(BaseTabActivity.this, UnlockGesturePasswordActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		pendingRefresh = false;
		super.onResume();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onStart() {
		super.onStart();
		try {
			// The null check keeps one registration even though onStart runs on every restart.
			if (screenReceiver == null) {
				screenReceiver = new BroadProc();
				screenReceiver.setOnProc(new BroadInterFace() {

					@Override
					public void proc() {

					}

					@Override
					public void proc(String action, Intent intent) {
						// Sets the shared static flag that updateScreenState reads on the next
						// resume.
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
        if (!Utils.isAppOnForeground(this)) {
			pendingRefresh = true;
			// While lockRuning is set, the unlock state is kept; otherwise the next resume asks
			// for the gesture again.
			if (!UnlockGesturePasswordActivity.lockRuning) {
				isActive = false;
				UnlockGesturePasswordActivity.isAlreadyUnlocked = false;
			}
			Utils.stopAudioPlay();
		}
		super.onStop();
	}

	@SuppressLint("NewApi")
	private void updateScreenState() {
		try {
			// Only a true isActive is changed; the flag is then set back to true for the next
			// check.
			if (isActive)
				isActive = UnlockGesturePasswordActivity.isOnScreen;
			UnlockGesturePasswordActivity.isOnScreen = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
