/*
 * Base list screen that registers a receiver for the screen-off broadcast while it exists and
 * stops audio playback when it is destroyed. onStart creates and registers the receiver only once
 * per instance, and onDestroy unregisters it. The receiver's two handlers have empty bodies, so a
 * screen-off event runs no code of this class.
 */
package com.campus.broadcast.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.content.IntentFilter;

import com.campus.broadcast.BroadInterFace;
import com.campus.broadcast.BroadProc;
import com.mx.garrano.utils.Utils;

public class BaseListActivity extends ListActivity{
    public boolean isActive = true;

    private boolean paused = false;
    private BroadProc screenOffReceiver;

    @Override
    protected void onDestroy() {
        if (screenOffReceiver != null) {
            try {
                // Errors while unregistering are only logged, so onDestroy still reaches
                // stopAudioPlay and super.onDestroy.
                unregisterReceiver(screenOffReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Utils.stopAudioPlay();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        paused = false;
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            System.out.println("onStart");
            // onStart runs on every return to the foreground, and this null check keeps it from
            // registering a second receiver.
            if (screenOffReceiver == null) {
                screenOffReceiver = new BroadProc();
                screenOffReceiver.setOnProc(new BroadInterFace() {
                    @Override
                    public void proc() {
                    }

                    @Override
                    public void proc(String action, Intent intent) {
                    }
                });

                registerReceiver(screenOffReceiver, new IntentFilter(
                        Intent.ACTION_SCREEN_OFF));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
