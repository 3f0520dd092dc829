/*
 * A sticky background service that watches network and screen changes and, when it ends, runs the
 * app's shutdown steps. onCreate builds the connection adapter and notification control, then
 * registers the connectivity and screen receivers ten seconds later. Every start command and every
 * received event calls Utils.startMyService. The connectivity receiver also writes the shared
 * StudyApplication.mIsNetConnect flag. onDestroy saves a timestamp, clears notifications, stops
 * the upload services, logs out through the adapter and unregisters both receivers.
 */
package com.mx.garrano.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;

import com.campus.patrol.model.UploadService;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.control.NotificationControl;
import com.mx.garrano.kernel.StudyConnectionAdapter;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Utils;
import com.welvelix.connection.MyService;

/**
 * StudyService
 */
@SuppressWarnings("deprecation")
public class StudyService extends Service {

    private StudyConnectionAdapter connectionAdapter;
    /**
     * The flag is set to true only when an active network exists and reports itself available;
     * having no active network counts as offline.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (intent.getAction().equals(
                    ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isAvailable()) {
                    StudyApplication.mIsNetConnect = true;
                } else {
                    StudyApplication.mIsNetConnect = false;
                }
                // The service is started again after every connectivity change, whether the
                // network went up or down.
                Utils.startMyService(context);
            }
        }
    };
    private BroadcastReceiver screenReceiver;
    private static final Intent componentIntent = new Intent();
    private NotificationControl notificationControl;

    /**
     * Every screen on, screen off and user-present broadcast calls startMyService, because the
     * call comes before the empty action checks.
     */
    public class ScreenOnReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Utils.startMyService(context);
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            }
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind when a client binds again later.
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        connectionAdapter = new StudyConnectionAdapter(this);
        notificationControl = NotificationControl.getInstance(getApplicationContext());
        // study就延迟10秒，监听网络
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                registerReceiver(connectivityReceiver, filter);
                // The null check keeps the screen receiver from being created and registered a
                // second time if this runnable runs again.
                if (screenReceiver == null) {
                    screenReceiver = new ScreenOnReceiver();
                    IntentFilter screen = new IntentFilter();
                    screen.addAction(Intent.ACTION_SCREEN_OFF);
                    screen.addAction(Intent.ACTION_SCREEN_ON);
                    screen.addAction(Intent.ACTION_USER_PRESENT);
                    registerReceiver(screenReceiver, screen);
                }
            }
        }, 10000);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Utils.startMyService(StudyService.this);
        // START_STICKY has the system recreate the service after it is killed; the intent is
        // ignored here, so a null intent on restart does no harm.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            // The key is the trimmed username with lastTime2GetAddress appended. For example,
            // username "u1 " gives "u1lastTime2GetAddress", and the current time in milliseconds
            // is stored as a string.
            String lastTime2GetAddress = PreferencesUtils.getSharePreStr(this, "account_username").trim() + "lastTime2GetAddress";
            PreferencesUtils.putSharePre(this, lastTime2GetAddress, "" + System.currentTimeMillis());
            if (notificationControl != null) {
                notificationControl.clear(-1);
                notificationControl.removeEvent();
            }
            stopService(new Intent(this, UploadService.class));
            stopService(new Intent(this, com.campus.inspection.UploadService.class));
            // The quit type is read and then reset to "0" before logout, so a stored "1" affects
            // only this one shutdown.
            String quitType = PreferencesUtils.getSharePreStr(this, "quittype");
            PreferencesUtils.putSharePre(this, "quittype", "0");
            if ("1".equals(quitType)) {
                // Only "1" selects loginout(1); a missing or any other value uses loginout(0).
                connectionAdapter.loginout(1);
            } else {
                connectionAdapter.loginout(0);
            }
            Intent intent = new Intent(this, MyService.class);
            stopService(intent);
            // If onDestroy runs before the ten-second registration, unregisterReceiver throws. The
            // catch swallows the exception, and super.onDestroy still runs.
            unregisterReceiver(connectivityReceiver);
            unregisterReceiver(screenReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    static {
        // This runs once at class load and points the shared static intent at this service's own
        // component.
        componentIntent.setComponent(new ComponentName("com.mx.garrano",
                "com.mx.garrano.service.StudyService"));
    }
}
