/*
 * Connects the main tab activity to EventBus: once constructed, it gets chat, cluster, message,
 * login, class-circle and homepage events on the main thread. It turns them into badge refreshes,
 * alert screens, logout handling or cache cleanup. Several handlers end in updateBadgeCount, which
 * reads the unread count from the database and shows it on badge 1 of the activity. removeEvent
 * must be called when the activity goes away, because the bus keeps this object, and through it
 * the activity, registered until then.
 */
package com.mx.garrano.control;

import android.content.Intent;

import com.campus.safetrain.SafeAlertActivity;
import com.mx.garrano.Interceptor.FriendCircleNotice;
import com.mx.garrano.Interceptor.IChatEvent;
import com.mx.garrano.Interceptor.IClusterEvent;
import com.mx.garrano.Interceptor.IDelCluster;
import com.mx.garrano.Interceptor.IHomepageEvent;
import com.mx.garrano.Interceptor.IMessageEvent;
import com.mx.garrano.activity.EarlyWarningPopActivity;
import com.mx.garrano.activity.MainTabActivity;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.model.StudyMessage;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;
import com.umeng.analytics.MobclickAgent;
import com.welvelix.mode.LoginEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * 首页TAB控制
 *
 */
public class MainTabControl {

    private MainTabActivity activity;

    /**
     * Registering here means any event posted after construction reaches this object;
     * queryAlertMsgs runs once per construction.
     */
    public MainTabControl(MainTabActivity context) {
        this.activity = context;
        EventBus.getDefault().register(this);
        Utils.queryAlertMsgs(activity);
    }

    public void onEventMainThread(IDelCluster event) {
        updateBadgeCount();
    }

    //群聊更新
    public void onEventMainThread(IClusterEvent event) {
        updateBadgeCount();
    }

    //预警弹出框处理
    public void onEventMainThread(IChatEvent event) {

        StudyMessage message = event.getMessage();
        // This early-warning branch never refreshes the badge, unlike the other chat events.
        if (event.getType() == IChatEvent.eMsgType.on_receive_earlywarning) {
            if (message == null) {
                return;
            }
            int type = message.getMessageType();
            if (type == 301) {
                // Skips the alert when the app is in the background or SafeAlertActivity is
                // already on top, so no second alert screen is stacked.
                if (!Utils.isAppOnForeground(activity) || Utils.isTopActivity(activity, SafeAlertActivity.class.getName())) {
                    return;
                }
                // When the pop activity is already on top, it is started again and
                // SafeAlertActivity is then opened with every unread safe message loaded for the
                // stored USER_CODE; otherwise only the pop activity is started.
                if (Utils.isTopActivity(activity, EarlyWarningPopActivity.class.getName())) {
                    Intent intent = new Intent(activity, EarlyWarningPopActivity.class);
                    activity.startActivity(intent);

                    final Intent intentAlert = new Intent(activity, SafeAlertActivity.class);
                    ArrayList<StudyMessage> listTemp = new ArrayList<StudyMessage>();
                    //从数据库获取未读的安全消息
                    DBManager.Instance(activity).getNotifyMessageDb()
                            .queryNotReadSafeMessages(listTemp, PreferencesUtils.getSharePreStr(activity, "USER_CODE"));
                    intentAlert.putExtra("msgsInfo", listTemp);
                    activity.startActivity(intentAlert);
                } else {
                    Intent intent = new Intent(activity, EarlyWarningPopActivity.class);
                    activity.startActivity(intent);
                }
            }
        } else {
            // This path gives SafeAlertActivity only the message just received, not the list from
            // the database.
            if (event.getType() == IChatEvent.eMsgType.on_receive && message != null) {
                int type = message.getMessageType();
                if (type == 400 && Utils.isAppOnForeground(activity)
                        && !Utils.isTopActivity(activity, SafeAlertActivity.class.getName())) {
                    String uid = PreferencesUtils.getSharePreStr(activity, "USER_CODE");
                    if (Utils.isTopActivity(activity, EarlyWarningPopActivity.class.getName())) {
                        Intent intent = new Intent(activity, EarlyWarningPopActivity.class);
                        activity.startActivity(intent);
                    }
                    final ArrayList<StudyMessage> listTemp = new ArrayList<StudyMessage>();
                    listTemp.add(message);
                    final Intent intentAlert = new Intent(activity, SafeAlertActivity.class);
                    intentAlert.putExtra("msgsInfo", listTemp);
                    activity.startActivity(intentAlert);

                }
            }
            // Runs for every event outside the early-warning branch, including ones with a null
            // message or another type.
            updateBadgeCount();
        }
    }

    public void onEventMainThread(IMessageEvent event) {
        updateBadgeCount();
    }

    /**
     * 被踢下线，退出
     */
    public void onEventMainThread(LoginEvent event) {
        // Type 0 finishes the activity and ends the whole process; onKillProcess comes before
        // System.exit so the analytics SDK can save its data. Type 2 only finishes the activity,
        // and any other type does nothing.
        if (event.getStatus() == LoginEvent.eConnect.on_login_out) {
            if (event.getType() == 0) {
                activity.finish();
                MobclickAgent.onKillProcess(activity);
                System.exit(0);
            } else if (event.getType() == 2) {
                activity.finish();
            }
        } else if (event.getStatus() != LoginEvent.eConnect.loginFail) {
            updateBadgeCount();
        }
    }

    //   班级圈事件
    public void onEventMainThread(FriendCircleNotice notice) {
        // Statuses other than these two leave the class-circle indicator unchanged.
        if (notice.getmType() == FriendCircleNotice.eFriendCircleStatus.hasNewMsg) {
            activity.updateClazzCircleState(true);
        } else if (notice.getmType() == FriendCircleNotice.eFriendCircleStatus.noNewMsg) {
            activity.updateClazzCircleState(false);
        }
    }

    /**
     * Pairs with the register call in the constructor; without it the bus keeps delivering events
     * to a finished activity.
     */
    public void removeEvent() {
        EventBus.getDefault().unregister(this);
    }

    public void updateBadgeCount() {
        int count = 0;
        try {
            // If the query throws, count stays 0 and the badge shows "0".
            count = DBManager.Instance(activity).getNotifyMessageDb()
                    .queryNotifyMessageNotReadCount("", -2);
        } catch (Exception e) {
        }
        activity.updateBadge(1, String.valueOf(count));
    }

    /**
     * 首页刷新图片文件夹路径
     */
    public void onEventMainThread(IHomepageEvent event) {
        if (event.getNewsType() == IHomepageEvent.eNews.eClearNewsPic) {
            final String imgsPath = event.getmImgsPath();
            // A one-thread executor moves the file deletion off the main thread. shutdown right
            // after execute still lets the queued task run, then lets the thread end, so each
            // event uses a new executor.
            ScheduledExecutorService clean = new ScheduledThreadPoolExecutor(1);
            clean.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The folder is the external dir for argument 1 plus "/adCacheImgs", and
                        // imgsPath comes from the event; failures are only printed.
                        Utils.delCacheFiles(Tools.getExternDir(activity, 1) + "/adCacheImgs", imgsPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            clean.shutdown();
        }
    }
}
