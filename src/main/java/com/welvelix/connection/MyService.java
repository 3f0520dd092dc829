/*
 * Keeps an XMPP session alive in the background. It logs in through ConnectManager with
 * credentials from preferences or from the start intent, and answers EventBus events to log in or
 * out, send or load messages, add roster entries, fetch patrol tasks and handle login conflicts. A
 * connectivity receiver logs in again when a network becomes available. Keepalive uses two alarms:
 * a 15-minute ping alarm, and a 30-second pong-timeout alarm that keeps firing until the IQ reply
 * matching mPingID arrives. The manager field and mPingID are shared by all these paths.
 * Memory-pressure and task-removal callbacks schedule a one-shot alarm that restarts the service.
 */
package com.welvelix.connection;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.SystemClock;

import com.campus.conmon.Constants;
import com.campus.patrol.PatrolOperator;
import com.mx.garrano.Interceptor.IChangeAccountEvent;
import com.mx.garrano.Interceptor.IRosterEvent;
import com.mx.garrano.Interceptor.IUploadInspectionEvent;
import com.mx.garrano.Interceptor.IUploadPatrolEvent;
import com.mx.garrano.PingAlarmReceiver;
import com.mx.garrano.PongTimeoutAlarmReceiver;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.activity.AlertActivity;
import com.mx.garrano.activity.MainTabActivity;
import com.mx.garrano.asynctask.AddRousterAsyn;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.utils.ACache;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Utils;
import com.welvelix.mode.ChatEvent;
import com.welvelix.mode.LoginEvent;
import com.welvelix.mode.MessageEvent;
import com.welvelix.mode.MessageIq;
import com.welvelix.mode.PingTimeOutEvent;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.ping.packet.Ping;

public class MyService extends Service {
    private ConnectManager manager;
    /**
     * Filled from the last start intent's extras and may become null when an extra is missing,
     * which is why onStartCommand checks for null before checking length.
     */
    private String login = "", password = "";
    /**
     * 60 000 ms, used only as the delay of the restart alarm in alarm2Restart.
     */
    private static final int ALARM_INTERVAL = 60 * 1000; //闹钟执行间隔时间
    /**
     * Packet ID of the ping still waiting for its reply; null means none is pending, and
     * sendServerPing sends only while it is null.
     */
    private String mPingID; //当前Ping的ID
    /**
     * Created lazily in registerPongListener; the alarms address the receiver class through
     * explicit intents, not this instance.
     */
    private PingAlarmReceiver mPingAlarmReceiver;
    /**
     * Replaced on each registerPongListener call, and the previous listener is removed first.
     */
    private PacketListener mPongListener; //pong 监听器
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action;
            String oldAccount = "";
            boolean isHourlyVisit = false;
            ConnectivityManager con = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            action = intent.getAction();
            // Only connectivity changes are handled; onCreate registers the receiver for that
            // single action.
            if (action
                    .equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo activeNetInfo = connectivityManager
                        .getActiveNetworkInfo();
                // The stored password is used only as a flag: a non-empty value counts as a
                // signed-in account for the upload dialog and event below.
                oldAccount = PreferencesUtils.getSharePreStr(
                        MyService.this, "account_password");
                // True only when the app is in the foreground and Utils.isHavePower accepts
                // "inspect_daily".
                isHourlyVisit = Utils
                        .isAppOnForeground(MyService.this
                                .getApplicationContext())
                        && Utils.isHavePower(context, "inspect_daily");
                if (activeNetInfo != null && activeNetInfo.isAvailable()) {
                    // No automatic login while an account switch is in progress, so the switch
                    // flow keeps control of the connection.
                    if (!StudyApplication.mIsChangingAccount) {
                        // AlertActivity is what the conflict branch opens, so no login is
                        // attempted while that alert is on top.
                        if (!Utils.isTopActivity(context,
                                AlertActivity.class.getName())) {
                            login();
                        }
                        if (isHourlyVisit && oldAccount.length() > 0) {
                            Utils.showUploadPatrolDialog(
                                    getBaseContext(), 1);
                        }
                    }
                }
                // Posted whether or not a network is available, unlike the dialog above.
                if (isHourlyVisit && oldAccount.length() > 0) {
                    EventBus.getDefault().post(
                            new IUploadInspectionEvent(
                                    IUploadInspectionEvent.mStatus.setchanged));
                }
                // Runs on every connectivity change, including when the network is lost.
                Utils.startStudyService(context);

            }
        }

    };


    /**
     * 闹钟唤醒，重新启动服务
     */
    private static final int MYSERVICE_ID = 2016;
    private static final int WAKE_REQUEST_CODE = 6666;
    /**
     * Schedules this service to start again 60 s from now, with the stored credentials as extras,
     * so onStartCommand posts start_login. ELAPSED_REALTIME does not wake the device, so the alarm
     * fires at the first wake after the delay. FLAG_ONE_SHOT lets the PendingIntent be used only
     * once.
     */
    private void alarm2Restart() {
        String xmppAccout = PreferencesUtils.getSharePreStr(this,
                "account_username");
        String xmppPassword = PreferencesUtils.getSharePreStr(this,
                "account_password");
        Intent localIntent = new Intent(getApplicationContext(), this.getClass());
        localIntent.setPackage(getPackageName());
        localIntent.putExtra("login", xmppAccout);
        localIntent.putExtra("password", xmppPassword);
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(),1,localIntent,
                PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmManager = (AlarmManager) getApplicationContext()
                .getSystemService(Context.ALARM_SERVICE);
        long triggerTime = SystemClock.elapsedRealtime()+ALARM_INTERVAL;
        alarmManager.set(AlarmManager.ELAPSED_REALTIME,triggerTime,pendingIntent);
    }


    /***
     * 登录
     */
    private void login() {
        // With no XMPP host configured, nothing happens and manager keeps its previous value.
        if (StudyApplication.XMPP_HOST.length() == 0) {
            return;
        }
        String xmppAccout = PreferencesUtils.getSharePreStr(this,
                "account_username");
        String xmppPassword = PreferencesUtils.getSharePreStr(this,
                "account_password");
        // Both the stored username and password must be non-empty; otherwise manager is left
        // unchanged.
        if (xmppAccout.length() > 0 && xmppPassword.length() > 0) {
            manager = ConnectManager.getInstance(MyService.this, xmppAccout, xmppPassword);
            manager.xLogin();
        }
    }

    /**
     * Clears any pending ping, swaps in a fresh pong listener on the current manager, and arms the
     * ping alarm: first firing 900 000 ms (15 min) from now, then every 15 min. Request code 0
     * with FLAG_UPDATE_CURRENT makes each call replace the same alarm instead of adding another.
     * Any exception, for example with a null manager, is swallowed, and the alarm is then not
     * armed. Callers must set manager before calling this.
     */
    private void registerPongListener() {
        try {
            mPingID = null;
            if (mPingAlarmReceiver == null) {
                mPingAlarmReceiver = new PingAlarmReceiver();
            }
            if (mPongListener != null) {
                manager.removePacketListener(mPongListener);
            }
            mPongListener = new PacketListener() {

                @Override
                public void processPacket(Stanza stanza) {
                    // The filter lets every IQ through, so only the reply whose ID equals the
                    // pending ping ID clears it and stops the timeout alarm.
                    if (stanza != null && stanza.getPacketID().equals(mPingID)) {
                        //receive PONG
                        mPingID = null;
                        stopPongTimeoutAlarm();
                    }
                }
            };
            manager.addPacketListener(mPongListener, new PacketTypeFilter(
                    IQ.class));
            Intent i = new Intent();
            i.setClass(this, PingAlarmReceiver.class);
            PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 0, i,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            am.setRepeating(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + 900000L,
                    900000L, pi);
        } catch (Exception e) {

        }
    }

    /**
     * Only the update status triggers a patrol task fetch; other statuses are ignored.
     */
    public void onEvent(IUploadPatrolEvent event) {
        if (event.getStatus() == IUploadPatrolEvent.mStatus.update) {
            PatrolOperator operator = new PatrolOperator(
                    getApplicationContext());
            operator.getPatrolTask();
        }

    }

    public void OnEvent(ChatEvent event) {
        this.manager.removeChat(event.getAccout());
    }

    /**
     * start_ping_event sends a ping. Any other value is treated as a missed pong: the pending ID
     * and timeout alarm are cleared, then login runs with the stored credentials.
     */
    public void onEvent(PingTimeOutEvent event) {
        if (event.getPingEnum() == PingTimeOutEvent.PingEnum.start_ping_event) {
            sendServerPing();
        } else {
            mPingID = null;
            stopPongTimeoutAlarm();
            login();
        }
    }

    /**
     * Returns false when the process list is null, when this package's process is not at
     * foreground importance, or when the keyguard restricts input. It returns true if the package
     * is not found in the list. Example: process foreground and screen unlocked gives true.
     */
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        KeyguardManager localKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)) {
                boolean isAppRunning = false;
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    isAppRunning = true;
                }
                boolean isLockWorking = localKeyguardManager
                        .inKeyguardRestrictedInputMode();

                if (isAppRunning || isLockWorking) {
                    return false;
                }

                return true;

            }
        }

        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registration makes every onEvent method on this service receive posted events until
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
        /**
         * 修改连接地址
         **/
        if (!"0".equals(PreferencesUtils.getSharePreStr(this, "userUrl"))) {
            Constants.resetUrl(
                    PreferencesUtils.getSharePreStr(this, "messageUrl"),
                    PreferencesUtils.getSharePreStr(this, "userUrl"),
                    PreferencesUtils.getSharePreStr(this, "rmsUrl"));
        }
        // login must come first because registerPongListener attaches to the manager that login
        // sets.
        login();
        registerPongListener();

        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter
                .addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(this.mReceiver, localIntentFilter);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        try {
            // Wrapped in try so a receiver that is not registered does not stop teardown.
            unregisterReceiver(mReceiver);
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    public void onEvent(IRosterEvent event) {
        // Only addFriending is handled; AddRousterAsyn runs with an empty string argument.
        if (event.getRousterOperate() == IRosterEvent.RousterOperate.addFriending) {
            new AddRousterAsyn(event.getRouster(),
                    event.getGroupid(), MyService.this,
                    null).execute("");

        }
    }

    public void onEvent(LoginEvent event) {
        if (event.getStatus() == LoginEvent.eConnect.start_login) {
            try {
                // Messages still marked as sending are set to failed before a new session starts;
                // database errors are ignored.
                DBManager.Instance(this).getNotifyMessageDb()
                        .modifyMsgStatusSending2Fail();
            } catch (Exception e) {

            }
            // During an account switch the old connection is torn down (both alarms stopped,
            // unLogin, manager nulled) before the new one is built.
            if (StudyApplication.mIsChangingAccount) {
                if (manager != null) {
                    stopPingAlarm();
                    stopPongTimeoutAlarm();
                    manager.unLogin();
                    manager = null;
                }
            }
            // The event's credentials are used, not the stored ones.
            manager = ConnectManager.getInstance(MyService.this,
                    event.getAccout(), event.getPassword());
            XmppDebugUtil.write2File("Service.start----" + event.getAccout());
            manager.xLogin();
            // Re-arms the ping alarm and attaches a new pong listener to the new manager.
            registerPongListener();
        } else if (event.getStatus() == LoginEvent.eConnect.restart_login) {
            // Unlike start_login, a restart always tears down an existing manager, whatever the
            // account-switch state.
            if (manager != null) {
                stopPingAlarm();
                stopPongTimeoutAlarm();
                manager.unLogin();
                manager = null;
            }

            try {
                DBManager.Instance(this).getNotifyMessageDb()
                        .modifyMsgStatusSending2Fail();
            } catch (Exception e) {

            }
            manager = ConnectManager.getInstance(MyService.this,
                    event.getAccout(), event.getPassword());
            XmppDebugUtil.write2File("Service.restart----" + event.getAccout());
            manager.xLogin();
            registerPongListener();
        } else if (event.getStatus() == LoginEvent.eConnect.on_login_out) {
            // Tears down the connection. Only when there was no manager and an account switch is
            // in progress does it post xmpp_login_out.
            if (manager != null) {
                stopPingAlarm();
                stopPongTimeoutAlarm();
                manager.unLogin();
                manager = null;
            } else if (StudyApplication.mIsChangingAccount) {
                EventBus.getDefault().post(
                        new IChangeAccountEvent(
                                IChangeAccountEvent.mStatus.xmpp_login_out));
            }
            XmppDebugUtil.write2File("Service.loginout----");
        } else if (event.getStatus() == LoginEvent.eConnect.xmppSuccessful) {
            XmppDebugUtil.write2File("Service.loginsuccess----");
        } else if (event.getStatus() == LoginEvent.eConnect.resetmananger) {
            XmppDebugUtil.write2File("Service.resetmananger----");
            // Tears down without logging in again; a later start_login or connectivity change
            // creates a new manager.
            if (manager != null) {
                stopPingAlarm();
                stopPongTimeoutAlarm();
                manager.unLogin();
                manager = null;
            }
        } else if (event.getStatus() == LoginEvent.eConnect.conflict) {
            XmppDebugUtil.write2File("Service.conflict----");
            // On a conflict the connection is dropped and not restored automatically.
            if (manager != null) {
                stopPingAlarm();
                stopPongTimeoutAlarm();
                manager.unLogin();
                manager = null;
            }

            // Brings up MainTabActivity in a new task when Utils.appTask returns false.
            if (!Utils.appTask(getApplicationContext())) {
                Intent intent1 = new Intent();
                intent1.setClass(getBaseContext(), MainTabActivity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplication().startActivity(intent1);
            }
            // The "true" flag is cached before the alert is shown.
            ACache.get(getApplicationContext()).put("conflict_state", "true");
            // The alert is skipped while ChangeAccountActivity is on top.
            if (!Utils.isTopActivity(getApplicationContext(),
                    "com.mx.garrano.activity.ChangeAccountActivity")) {
                Intent intent = new Intent();
                intent.setClass(getBaseContext(), AlertActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplication().startActivity(intent);
            }

        }
    }

    public void onEvent(MessageEvent event) {
        if (event.getEvent() == MessageEvent.messageEnum.send_message) {
            // Uses manager directly, so a message event must arrive while a connection exists.
            this.manager.sendMessage(event.getStudyMessage(), event.getJid(),
                    event.getBody());
        } else if (event.getEvent() == MessageEvent.messageEnum.load_message) {
            // Builds a history query for jid@XMPP_HOST, at most 50 messages, ending at getTime().
            // A start bound is added only when getEndTime() is above 0; with 0 the query is
            // open-ended backward.
            MessageIq miq = new MessageIq();
            miq.setJid(event.getJid() + "@" + StudyApplication.XMPP_HOST);
            miq.setMax(50);
            miq.setEndTime(new Date(event.getTime()));
            if (event.getEndTime() > 0) {
                miq.setStartTime(new Date(event.getEndTime()));
            }
            this.manager.loadMessage(miq);
        }

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // onLowMemory, onTrimMemory at any level, and onTaskRemoved all schedule the same restart
        // alarm.
        alarm2Restart();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent; then only the login from onCreate applies.
        if (intent != null) {
            login = intent.getStringExtra("login");
            password = intent.getStringExtra("password");
            // Both extras must be non-null and non-empty before start_login is posted.
            if (null != login && null != password && login.length() > 0
                    && password.length() > 0) {
                EventBus.getDefault().post(
                        new LoginEvent(LoginEvent.eConnect.start_login, login,
                                password));
            }

        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @SuppressLint("NewApi")
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        alarm2Restart();
    }

    @SuppressLint("NewApi")
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        alarm2Restart();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Sends a ping only when the network flag is set, no ping is pending and a manager exists. The
     * ID is stored before sending so the pong listener can match the reply. The timeout alarm then
     * fires every 30 s, starting 30 s from now, until stopPongTimeoutAlarm cancels it. Errors are
     * swallowed.
     */
    public void sendServerPing() {
        try {
            if (StudyApplication.mIsNetConnect) {
                if (mPingID == null && manager != null) {
                    Ping ping = new Ping();
                    ping.setType(IQ.Type.get);
                    ping.setTo(manager.getHost());
                    mPingID = ping.getPacketID();
                    manager.sendPacket(ping);
                    Intent timeOutI = new Intent();
                    timeOutI.setClass(this, PongTimeoutAlarmReceiver.class);
                    PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(),
                            0, timeOutI, PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    mgr.setRepeating(
                            AlarmManager.RTC_WAKEUP,
                            System.currentTimeMillis()
                                    + 30 * 1000L, 30 * 1000L,
                            pi);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Cancels the ping alarm; the PendingIntent matches because it names the same receiver class
     * with request code 0.
     */
    public void stopPingAlarm() {
        Intent i = new Intent();
        i.setClass(this, PingAlarmReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, i, 0);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.cancel(sender);
    }

    /**
     * Cancels the pong-timeout alarm the same way, by receiver class and request code 0.
     */
    public void stopPongTimeoutAlarm() {
        Intent i = new Intent();
        i.setClass(this, PongTimeoutAlarmReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, i, 0);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.cancel(sender);
    }


    /**
     * 以前台方式启动后立即停止的内部服务
     */
    public static class MyInnerService extends Service {

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // Enters the foreground with id 2016 and an empty Notification, then stops itself at
            // once.
            startForeground(MYSERVICE_ID, new Notification());
            stopSelf();// 在这里终止自己定义的内部服务
            return super.onStartCommand(intent, flags, startId);
        }

    }


}
