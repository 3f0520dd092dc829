/*
 * ListActivity base that clears the launcher badge on resume and runs the gesture-lock and
 * background-refresh logic. isActive starts true here, so the first resume launches the unlock
 * screen only if a screen-off was recorded first. onStop clears isActive when the app leaves the
 * foreground, and the screen-off receiver clears isOnScreen; updateScreenState combines the two on
 * resume. Requests tagged with this activity are cancelled and audio is stopped in onDestroy.
 */
package com.campus.activity;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.campus.broadcast.BroadInterFace;
import com.campus.broadcast.BroadProc;
import com.campus.conmon.PreferencesUtils;
import com.campus.pattern.UnlockGesturePasswordActivity;
import com.lzy.okgo.OkGo;
import com.mx.garrano.utils.BadgeUtils;
import com.mx.garrano.utils.Utils;

public class BaseListActivity extends ListActivity {
	public boolean isActive = true;
	private BroadProc screenReceiver;
    private boolean pendingRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
        // unregisterReceiver throws for a receiver that is not registered, so errors are caught
        // and printed.
        if (screenReceiver != null) {
            try {
                unregisterReceiver(screenReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Utils.stopAudioPlay();
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
	}

	@Override
	protected void onResume() {
		BadgeUtils.clearBadge(this);
        boolean isOpen = PreferencesUtils.getSharePreBoolean(this,
                "LOCK_IS_OPEN");
        if (isOpen)
            updateScreenState();
        // Unlike the other checks, isAlreadyUnlocked is not consulted, so a false isActive with
        // the lock on always starts the unlock screen.
        if (!isActive && isOpen) {
            isActive = true;
            Intent intent = new Intent(BaseListActivity.this, UnlockGesturePasswordActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        // Runs only on the first resume after a background stop.
        if (pendingRefresh) {
            Utils.queryAlertMsgs(this);
        }
        if (pendingRefresh) {
            Utils.showUploadPatrolDialog(this, 0);
        }
		pendingRefresh = false;
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
            System.out.println("onStart");
			// Only one receiver is registered per instance across repeated onStart calls.
			if (screenReceiver == null) {
				screenReceiver = new BroadProc();
				screenReceiver.setOnProc(new BroadInterFace() {

					@Override
					public void proc() {

					}

					@Override
					public void proc(String action, Intent intent) {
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
        // Lock state is cleared only when the app is no longer in the foreground and lockRuning is
        // not set.
        if (!Utils.isAppOnForeground(this)) {
			pendingRefresh = true;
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
			// A true isActive takes the screen-off flag, which is then set back to true.
			if (isActive)
				isActive = UnlockGesturePasswordActivity.isOnScreen;
			UnlockGesturePasswordActivity.isOnScreen = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
