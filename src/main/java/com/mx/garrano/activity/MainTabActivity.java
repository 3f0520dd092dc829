/*
 * Hosts the app's four-tab main screen and runs the start-up sequence after login: it restores
 * stored server URLs, checks for upgrades, logs the account in again, reports device details and
 * starts background services. onCreate builds the widgets and tabs and then calls upDate. upDate
 * either logs in directly (from == 1) or goes through fetchServerUrls, loginAccount and
 * startLoginService; a phone or SMS verification dialog may come first, and the LoginEvent handler
 * picks up from there. tabInfoMap maps each tab image id to its icons and tab tag, and setCurSel
 * and setImgBk read it, so initTabs must run before any tab is selected. Event-bus handlers react
 * to account switches, cancelled updates, platform changes, tab visibility requests and finished
 * verification, while messageHandler and updateBadge drive the red point and the unread badge.
 */
package com.mx.garrano.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.campus.activity.BaseTabActivity;
import com.campus.aihuavideo.networkutils.MQTTUtil;
import com.campus.application.MyApplication;
import com.campus.conmon.CampusApplication;
import com.campus.conmon.Constants;
import com.campus.conmon.GetInterFace;
import com.campus.conmon.GetNetData;
import com.campus.conmon.HttpGetNetData;
import com.campus.conmon.PhoneInfo;
import com.campus.count.HomeCountActivity;
import com.campus.pattern.UnlockGesturePasswordActivity;
import com.campus.update.AppUpDate;
import com.jauker.widget.BadgeView;
import com.mx.garrano.Interceptor.IChangeAccountEvent;
import com.mx.garrano.Interceptor.IClusterEvent;
import com.mx.garrano.Interceptor.IUpdateEvent;
import com.mx.garrano.Interceptor.PlatformChangeEvent;
import com.mx.garrano.R;
import com.mx.garrano.Service1;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.asynctask.GetCluster;
import com.mx.garrano.control.LoginHelp;
import com.mx.garrano.control.MainTabControl;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.homepage.HomePageActivity;
import com.mx.garrano.homepage.bean.ITabEvent;
import com.mx.garrano.http.NetworkControl;
import com.mx.garrano.kernel.KernerHouse;
import com.mx.garrano.kernel.StudyConnectionAdapter;
import com.mx.garrano.msgandcontact.MessageAndContactActivity;
import com.mx.garrano.service.MayNeedIntentService;
import com.mx.garrano.service.UDPBroadcastService;
import com.mx.garrano.shortcut.ShortcutMenu;
import com.mx.garrano.utils.AppUtils;
import com.mx.garrano.utils.GuideTool;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.welvelix.connection.MyService;
import com.welvelix.mode.LoginEvent;

import de.greenrobot.event.EventBus;

import java.util.UUID;

import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tab host for the main screen; it is also the click listener for the four tab containers.
 */
public class MainTabActivity extends BaseTabActivity implements View.OnClickListener {

    private static final String TAG = MainTabActivity.class.getName();

    /**
     * Screen size in pixels, shared statically by all instances; initScreenSize fills it once and
     * reportDeviceInfo sends it as "width_height", e.g. "1080_1920".
     */
    public static int gScreenWidth;
    public static int gScreenHigh;

    /**
     * Explicit intent for the study service, built once in the static block; it is reused to start
     * the service in onCreate, on account change and in onResume, and to stop it in loginOut.
     */
    private static final Intent STUDY_SERVICE_INTENT = new Intent();
    static {
        STUDY_SERVICE_INTENT.setComponent(new ComponentName("com.mx.garrano",
                "com.mx.garrano.service.StudyService"));
    }

    private TabHost tabHost;

    private ImageView imgFirst;
    private ImageView imgSecond;
    private ImageView imgThird;
    private ImageView imgFourth;
    /**
     * Red dot shown beside the third tab icon; messageHandler shows it on 303 and hides it on 404.
     */
    private ImageView redPointView;

    /**
     * Unread-count badge attached to the second tab icon; initTabs creates a new one each time it
     * runs.
     */
    private BadgeView badgeView;

    private MainTabControl tabControl;

    private String messageUrl;
    private String userUrl;
    private String rmsUrl;

    private ShortcutMenu shortcutMenu;
    /**
     * Image id of the selected tab, the first tab by default; onResume and resetTabs reapply it
     * through setCurSel.
     */
    private int selectedTabId = R.id.img_first;
    /**
     * Keyed by tab image id; each value is a three-slot array built by buildTabInfo: 0 is the
     * normal icon, 1 the pressed icon and 2 the tab tag, which is the activity class's toString.
     */
    private SparseArray<SparseArray<Object>> tabInfoMap = new SparseArray<SparseArray<Object>>();
    /**
     * Lets the delayed task in onResume tell the first resume apart from later ones.
     */
    private boolean firstResume = true;
    /**
     * Set to true at the start of fetchServerUrls and cleared when the fetched message URL differs
     * from the saved one; while it is false, startLoginService also posts a restart_login event.
     */
    private boolean urlChanged = true;

    /**
     * The launch intent's "from" extra, 0 when absent; 1 skips the URL fetch in upDate, and 2
     * turns login failures into a log-out dialog.
     */
    private int fromSource = 0;
    /**
     * User type read in onCreate; isUserTypeChanged compares it with the stored value to decide
     * whether resetTabs must rebuild the tabs.
     */
    private String userType = "";

    /**
     * Maps a tab position to its image id for ITabEvent CHANGE and onNewIntent: position 0 is the
     * first tab and 3 the fourth.
     */
    private int[] tabIds = new int[] { R.id.img_first, R.id.img_second, R.id.img_third, R.id.img_fourth };

    //主页切换红点逻辑看这个方法
    private Handler messageHandler = new Handler() {

        // The Handler is created while the activity is constructed, so its messages run on the
        // main looper. 303 shows and 404 hides the red point, and 101 sets the badge from the
        // "count" string, hiding the badge when the string is "0".
        public void handleMessage(Message msg) {
            String str = null;
            switch (msg.what) {
                case 303:
                    // resetTabs and the account-change handler set these views to null before
                    // initTabs recreates them, so the null checks skip any message that arrives in
                    // between.
                    if (redPointView != null) {
                        redPointView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 404:
                    if (redPointView != null) {
                        redPointView.setVisibility(View.GONE);
                    }
                    break;
                case 101:
                    // 获取消息广播
                    str = msg.getData().getString("count");
                    if (badgeView != null) {
                        if ("0".equals(str)) {
                            badgeView.setVisibility(View.GONE);
                        } else {
                            badgeView.setText(str);
                            badgeView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }
        }

    };

    /**
     * Packs a tab's two icon ids and its tag into slots 0, 1 and 2. setImgBk turns slots 0 and 1
     * back into ints with Integer.parseInt(toString()), and setCurSel uses slot 2 as the tab tag,
     * so the tag must match the one passed to addTab.
     */
    private SparseArray<Object> buildTabInfo(int unSelectResourceId, int selectResourceId, String clazz) {
        SparseArray<Object> tabInfo = new SparseArray<Object>();
        tabInfo.put(0, unSelectResourceId);
        tabInfo.put(1, selectResourceId);
        tabInfo.put(2, clazz);
        return tabInfo;
    }

    @SuppressWarnings("rawtypes")
    private void addTab(String tag, Class clazz) {
        // 普通Tab
        Intent intent = new Intent();
        intent.setClass(this, clazz);
        TabHost.TabSpec spec = tabHost.newTabSpec(tag).setIndicator(tag, null).setContent(intent);
        tabHost.addTab(spec);
    }
    /**
     * 获取Server的URL
     * @param user
     *            登录用户
     */
    private void fetchServerUrls(final String user, final String password) {
        // Asks the server for this user's service URLs, saves them and then calls loginAccount.
        // The flag starts at true and is cleared only when the returned message URL differs from
        // the saved one, which later makes startLoginService post a restart-login event.
        urlChanged = true;
        new GetInterFace(this).getUrl(user, new HttpGetNetData.HttpGetInterFace() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResult(String result) {
                JSONArray arr = null;
                JSONObject jsobj = null;
                boolean ret = false;
                String msg = null;
                String messageUrl = "";
                String uploadUrl = "";
                String rmsUrl = "";
                String qUrl = "";
                String mqttTcp = "";
                try {
                    jsobj = new JSONObject(result);
                    if (jsobj.get("ret") != null) {
                        // Any value other than Boolean false counts as success, e.g. true or 1; if
                        // "ret" is missing, get throws and control goes to the catch block below.
                        ret = !jsobj.get("ret").equals(false);
                        if (ret) {
                            arr = jsobj.getJSONArray("userlist");
                            // With several entries each pass overwrites the variables, so the last
                            // entry wins; an empty list leaves every URL as "".
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject item = arr.getJSONObject(i);
                                JSONObject loginuser = item.getJSONObject("list");
                                messageUrl = loginuser.getString("message");
                                uploadUrl = loginuser.getString("usercenter");
                                rmsUrl = loginuser.getString("RMS");
                                qUrl = PreferencesUtils.isNull(loginuser,"question");
                                mqttTcp = PreferencesUtils.isNull(loginuser,"mqttTcp");
                            }
                            // Updates the in-memory URLs first, then the saved copies below.
                            Constants.resetUrl(messageUrl, uploadUrl, rmsUrl);
                            //判断服务器IP是否改变,修改标识位

                            if (!messageUrl.equals(PreferencesUtils.getSharePreStr(MainTabActivity.this, "messageUrl"))) {
                                urlChanged = false;
                            }

                            PreferencesUtils.putSharePre(MainTabActivity.this, "messageUrl", messageUrl);
                            PreferencesUtils.putSharePre(MainTabActivity.this, "userUrl", uploadUrl);
                            PreferencesUtils.putSharePre(MainTabActivity.this, "rmsUrl", rmsUrl);
                            PreferencesUtils.putSharePre(MainTabActivity.this, "questionUrl", qUrl);
                            PreferencesUtils.putSharePre(MainTabActivity.this, CampusApplication.MQTTTCP, mqttTcp);
                            // 重新请求登录
                            loginAccount(user, password);

                        } else {
                            // On a failure response only loadflag "2" shows the log-out dialog
                            // with the server's message; any other failure does nothing further.
                            String loadflag = PreferencesUtils.isNull(jsobj,"loadflag");
                            if ("2".equals(loadflag)) {
                                msg = PreferencesUtils.isNull(jsobj,"message");
                                Tools.showLoginOutDialog(MainTabActivity.this, null, msg);
                            }
                        }
                    }

                } catch (Exception e) {
                    // If parsing or reading the response throws, from == 2 shows a log-out dialog
                    // with the raw response; any other source goes on to log in with the URLs
                    // already in use.
                    e.printStackTrace();
                    if (fromSource == 2) {
                        Tools.showLoginOutDialog(MainTabActivity.this, "登录异常请重新登录", result);
                    } else {
                        loginAccount(user, password);
                    }
                }

            }
        });
    }

    /**
     * 登录接口
     *
     * @param name
     * @param pwd
     */
    private void loginAccount(final String name, final String pwd) {
        // Logs in through the application's network interface. On success it saves the password,
        // then either starts the upgrade check, asks for phone or SMS verification when SMSTYPE is
        // "0", or starts the login service directly. Failures are sorted by the response text and
        // the result state.
        try {
            ((MyApplication) getApplication()).getNetInterFace().Login(name, pwd, new GetInterFace.HttpInterface() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResult(GetNetData.GETDATA_STATE result, String json, String from) {
                    boolean noThisUser = false;
                    try {
                        // The "user not found" texts are matched in the raw response before the
                        // result state is checked, so they apply to any state that is not OK.
                        if (json != null && (json.contains("用户不存在") || json.contains("用户名不存在"))) {
                            noThisUser = true;
                        }
                        if (result == GetNetData.GETDATA_STATE.OK) {
                            // Saved only on success, so that startLoginService reads this password
                            // from preferences.
                            PreferencesUtils.putSharePre(MainTabActivity.this, "account_password", pwd);

                            // Upgrade flag "1" takes priority; login continues only after the
                            // update dialog is cancelled, through the IUpdateEvent handler.
                            if (isUpgradeRequired()) {
                                AppUpDate appUpdate = new AppUpDate(MainTabActivity.this, false);
                                appUpdate.checkUpDate();
                            } else {

                                // SMSTYPE "0" requires verification first: with no stored mobile
                                // number the add-phone dialog appears, otherwise the SMS dialog
                                // does. When that finishes, the LoginEvent handler calls
                                // startLoginService.
                                if ("0".equals(PreferencesUtils.getSharePreStr(MainTabActivity.this, CampusApplication.SMSTYPE))) {
                                    // 定义此时手机号是否存在，不存在就提示添加，存在就提示验证
                                    String mobileNum = PreferencesUtils.getSharePreStr(MainTabActivity.this, "MOBILE_NUM");
                                    if (TextUtils.isEmpty(mobileNum)) {
                                        new LoginHelp(MainTabActivity.this, 1).showPhoneDialog(false);
                                    } else {
                                        new LoginHelp(MainTabActivity.this, 1).showSMSDialog(false);
                                    }
                                } else {
                                    startLoginService();
                                }
                            }

                        } else {
                            // Failure checks run in this order: wrong-password text, unknown user,
                            // LOGINOUT state, then from == 2. Any other failure still goes on to
                            // the same verification or service start as a success, but without
                            // saving the password.
                            if (json != null && json.contains("密码填写错误")) {
                                Tools.showLoginOutDialog(MainTabActivity.this, getString(R.string.wrong_password), getString(R.string.password_changed));
                            } else {
                                if (noThisUser) {
                                    Tools.showLoginOutDialog(MainTabActivity.this, null, json);
                                } else {// 存在此用户
                                    if (result == GetNetData.GETDATA_STATE.LOGINOUT) {
                                        Tools.showLoginOutDialog(MainTabActivity.this, null, json);
                                    } else {
                                        if (fromSource == 2) {
                                            Tools.showLoginOutDialog(MainTabActivity.this, "登录异常请重新登录", json);
                                        } else {
                                            if ("0".equals(PreferencesUtils.getSharePreStr(MainTabActivity.this, CampusApplication.SMSTYPE))) {
                                                // 定义此时手机号是否存在，不存在就提示添加，存在就提示验证
                                                String mobileNum = PreferencesUtils.getSharePreStr(MainTabActivity.this, "MOBILE_NUM");
                                                if (TextUtils.isEmpty(mobileNum)) {
                                                    new LoginHelp(MainTabActivity.this, 1).showPhoneDialog(false);
                                                } else {
                                                    new LoginHelp(MainTabActivity.this, 1).showSMSDialog(false);
                                                }
                                            } else {
                                                startLoginService();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // An exception inside the callback shows a dialog only when from == 2;
                        // otherwise it is just logged.
                        e.printStackTrace();
                        if (fromSource == 2) {
                            Tools.showLoginOutDialog(MainTabActivity.this, "登录异常请重新登录", json);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // This catch covers exceptions thrown while issuing the request itself, not those
            // thrown in its callback.
            e.printStackTrace();
            if (fromSource == 2) {
                Tools.showLoginOutDialog(MainTabActivity.this, "登录异常请重新登录", null);
            }
        }
    }

    /**
     * Rebuilds all tabs. It clears the host, makes a fresh red point, picks the third tab's
     * activity with Tools.isShowCount (the count screen or the discover screen), adds the four
     * tabs in order, fills tabInfoMap, and attaches the red point and the badge. It must run
     * before setCurSel, which reads tabInfoMap and the tab tags.
     */
    private void initTabs() {

        // Clearing first lets this method run again from resetTabs and the account-change handler
        // without adding duplicate tabs.
        tabHost.clearAllTabs();
        redPointView = new ImageView(this);
        redPointView.setBackgroundResource(R.drawable.icon_point_red);
        redPointView.setVisibility(View.GONE);
        redPointView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        SparseArray<Object> tab_second_Info = buildTabInfo(R.drawable.tab_second_normal, R.drawable.tab_second_pressed, MessageAndContactActivity.class
                .toString());
        SparseArray<Object> tab_third_Info;
        boolean isShowCount = Tools.isShowCount(this);
        // The same isShowCount result also decides the addTab call below, so the tag stored in
        // tab_third_Info matches the tab that is actually added.
        if (isShowCount) {
            tab_third_Info = buildTabInfo(R.drawable.tab_third_count_normal, R.drawable.tab_third_count_pressed, HomeCountActivity.class.toString());
        } else {
            tab_third_Info = buildTabInfo(R.drawable.tab_third_normal, R.drawable.tab_third_pressed, DiscoverActivity.class.toString());
        }
        SparseArray<Object> tab_first_Info = buildTabInfo(R.drawable.tab_first_normal, R.drawable.tab_first_pressed, HomePageActivity.class.toString());
        SparseArray<Object> tab_fourth_Info = buildTabInfo(R.drawable.tab_fourth_normal, R.drawable.tab_fourth_pressed, FourthOwnerActivity.class.toString());
        // tab后面的红点
        android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(Utils.dip2px(this, 10),Utils.dip2px(this, 10));
        params.setMargins(Utils.dip2px(this, -5), 0, 0, 0);

        addTab(HomePageActivity.class.toString(), HomePageActivity.class);
        addTab(MessageAndContactActivity.class.toString(), MessageAndContactActivity.class);
        if (isShowCount) {
            addTab(HomeCountActivity.class.toString(), HomeCountActivity.class);
        } else {
            addTab(DiscoverActivity.class.toString(), DiscoverActivity.class);
        }

        addTab(FourthOwnerActivity.class.toString(), FourthOwnerActivity.class);

        // The keys are image ids, the same values that onClick stores in selectedTabId.
        tabInfoMap.put(R.id.img_first, tab_first_Info);
        tabInfoMap.put(R.id.img_second, tab_second_Info);
        tabInfoMap.put(R.id.img_third, tab_third_Info);
        tabInfoMap.put(R.id.img_fourth, tab_fourth_Info);

        // 这个位置一定要在所有的tab都被加入后来操作
        RelativeLayout rLayout = (RelativeLayout) findViewById(R.id.tab_second);
        RelativeLayout rLayout2 = (RelativeLayout) findViewById(R.id.tab_third);
        // The red point goes into the third tab's container.
        rLayout2.addView(redPointView, params);

        // These rules place the dot level with the top of the third icon and to its right.
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.img_third);
        params.addRule(RelativeLayout.RIGHT_OF, R.id.img_third);

        ImageView view = (ImageView) findViewById(R.id.img_second);
        // A new badge targets the second tab's icon; updateBadge or messageHandler sets its text
        // later.
        badgeView = new BadgeView(this);
        badgeView.setTargetView(view);
        badgeView.setBackgroundResource(R.drawable.bg_tab_badge);
        badgeView.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
        badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
    }

    /**
     * 构建机器码 机器码：由android id，deviceid，sim序列号拼接而来
     *
     * @return
     */
    private String buildMachineCode() {
        // Builds a UUID from the Android id, device id and SIM serial. The Android id's hash forms
        // the high 64 bits; the device-id hash shifted left by 32 and OR'ed with the SIM hash
        // forms the low 64 bits. Prefixing with "" turns a null value into the text "null", which
        // still hashes. Any exception, for example from a missing phone permission, leaves the
        // result as "".
        String machineCode = "";
        try {
            TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

            String tmDevice, tmSerial, androidId;
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();
            androidId = "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

            UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
            machineCode = deviceUuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return machineCode;
    }

    /**
     * 读取本地保存的UUID，没有则生成并保存
     *
     * @return
     */
    private String getOrCreateUuid() {
        // A null or empty stored value causes a random UUID to be generated and saved, so every
        // later call returns that same id.
        String m_PhoneId = PreferencesUtils.getSharePreStr(this, "MYUUID");
        if (m_PhoneId == null || m_PhoneId.length() <= 0) {
            m_PhoneId = UUID.randomUUID().toString();
            PreferencesUtils.putSharePre(this, "MYUUID", m_PhoneId);
        }
        return m_PhoneId;
    }

    /**
     * 上传手机的各种信息
     */
    private void reportDeviceInfo() {
        // Gathers the user code, the model, the SDK level and release joined by a comma, the app
        // version prefixed with "AV", the install UUID, the machine code, the network type and the
        // screen resolution, then sends them. Any error is only logged. The resolution depends on
        // initScreenSize having already run in onCreate.
        try {
            PhoneInfo phoneInfo = new PhoneInfo();
            String usercode = PreferencesUtils.getSharePreStr(this, "account_username");
            phoneInfo.setUsercode(usercode);
            phoneInfo.setSystem(Build.MODEL);
            phoneInfo.setSystemversion(Build.VERSION.SDK_INT + "," + Build.VERSION.RELEASE);
            phoneInfo.setSoftvesion("AV" + AppUtils.getVersion(this));
            phoneInfo.setUuid(getOrCreateUuid());
            phoneInfo.setMachinecode(buildMachineCode());
            phoneInfo.setNetwork(NetworkControl.getNetType(this).getTypeName());
            phoneInfo.setResolution(gScreenWidth + "_" + gScreenHigh);
            ((MyApplication) getApplication()).getNetInterFace().reportSeverDevicesInfo(phoneInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initScreenSize() {
        // Measures only while either static value is still below 1, so later instances reuse the
        // first measurement; the values are also saved to preferences.
        if (gScreenWidth < 1 || gScreenHigh < 1) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            gScreenWidth = dm.widthPixels;
            gScreenHigh = dm.heightPixels;
            PreferencesUtils.putSharePre(this, "SCREEN_WIDTH", gScreenWidth);
            PreferencesUtils.putSharePre(this, "SCREEN_HEIGHT", gScreenHigh);
        }
    }

    private void resetTabs() {
        // Rebuilds only when the stored user type differs from the field. It nulls the old views
        // so messageHandler skips them, lets initTabs create new ones, reselects the remembered
        // tab and reloads the unread count.
        if (isUserTypeChanged()) {
            redPointView.setVisibility(View.GONE);
            redPointView = null;
            badgeView.setVisibility(View.GONE);
            badgeView = null;
            initTabs();
            setCurSel(selectedTabId);
            // The unread count comes from the notify-message table and reaches the badge through
            // updateBadge action 1.
            String unreadNum = String.valueOf(DBManager.Instance(this).getNotifyMessageDb().queryNotifyMessageNotReadCount("", -2));
            updateBadge(1, unreadNum);
        }
    }

    private void startLoginService() {
        // Runs dealPWD, rebuilds the tabs if the user type changed, and starts MyService with the
        // stored username and password. When the server URL has changed (urlChanged is false), it
        // also posts a restart_login LoginEvent so the connection logs in again.
        new LoginHelp(this, 1).dealPWD();
        String username = PreferencesUtils.getSharePreStr(this, "account_username");
        resetTabs();
        String password = PreferencesUtils.getSharePreStr(this, "account_password");
        Intent serviceIntent = new Intent(this, MyService.class);
        serviceIntent.putExtra("login", username);
        serviceIntent.putExtra("password", password);
        startService(serviceIntent);
        if (!urlChanged) {
            EventBus.getDefault().post(new LoginEvent(LoginEvent.eConnect.restart_login, username, password));
        }
    }

    /**
     * 是否需要升级
     *
     * @return
     */
    private boolean isUpgradeRequired() {
        // Only the stored string "1" means an upgrade is required.
        return ("1".equals(PreferencesUtils.getSharePreStr(this, "Upgradeflag")));
    }

    /**
     * 登录身份是否改变
     */
    private boolean isUserTypeChanged(){
        // Reads through getSharePreHttpStr, while onCreate fills userType with getSharePreStr. The
        // comparison is an exact string match, so a null stored value counts as changed.
        String localUserType = PreferencesUtils.getSharePreHttpStr(this, "usertype");
        if (userType.equals(localUserType)) {
            return false;
        } else {
            return true;
        }
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key first closes an open shortcut menu and consumes the event; otherwise normal
        // dispatch continues, which reaches onKeyDown.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && shortcutMenu != null && shortcutMenu.open ) {
            shortcutMenu.close(true);
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

	/**
	 * 初始化view
	 */
	public void initWidget() {
		// Clicks are caught on the container layouts, while selection and icons use the image ids
		// inside them.
		findViewById(R.id.tab_first).setOnClickListener(this);
		findViewById(R.id.tab_second).setOnClickListener(this);
		findViewById(R.id.tab_third).setOnClickListener(this);
		findViewById(R.id.tab_fourth).setOnClickListener(this);

		imgFirst = (ImageView) findViewById(R.id.img_first);
		imgSecond = (ImageView) findViewById(R.id.img_second);
		imgThird = (ImageView) findViewById(R.id.img_third);
		imgFourth = (ImageView) findViewById(R.id.img_fourth);

		// Placeholder red point; initTabs, which onCreate calls right after this, replaces it.
		redPointView = new ImageView(this);
		redPointView.setBackgroundResource(R.drawable.icon_point_red);
		redPointView.setVisibility(View.GONE);
		redPointView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}

    public void loginOut() {
        // Stops the study service, turns the lock flag off, clears the stored URLs and password in
        // both preferences and Constants, then opens LoginActivity in a new task and finishes this
        // activity. The stored username is kept.
        stopService(STUDY_SERVICE_INTENT);

        // 设置指纹解锁的开关
        com.campus.conmon.PreferencesUtils.putSharePre(this, "LOCK_IS_OPEN", Boolean.valueOf(false));
        PreferencesUtils.putSharePre(this, "messageUrl", "");
        PreferencesUtils.putSharePre(this, "userUrl", "");
        PreferencesUtils.putSharePre(this, "rmsUrl", "");
        PreferencesUtils.putSharePre(this, "questionUrl", "");
        Constants.resetUrl("", "", "");
        PreferencesUtils.putSharePre(this, "account_password", "");
        Intent intent = new Intent();
        intent.setClass(MainTabActivity.this, LoginActivity.class);
        // 让新的Activity成为一个新的任务的开始
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Maps each container id to its image id, which is the key into tabInfoMap.
        switch (v.getId()) {
            case R.id.tab_first:
                selectedTabId = R.id.img_first;
                setCurSel(selectedTabId);
                break;
            case R.id.tab_second:
                selectedTabId = R.id.img_second;
                setCurSel(selectedTabId);
                break;
            case R.id.tab_third:
                selectedTabId = R.id.img_third;
                setCurSel(selectedTabId);
                break;
            case R.id.tab_fourth:
                selectedTabId = R.id.img_fourth;
                setCurSel(selectedTabId);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before setContentView, which is why the title bar is
        // removed here.
        super.onCreate(savedInstanceState);
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置推送的别名
        setPushAlias();
        Utils.initSystemBar(this, true);
        setContentView(R.layout.activity_main);

        // The screen size must be known before reportDeviceInfo builds the resolution string.
        initScreenSize();

        Intent intent = getIntent();
        fromSource = intent.getIntExtra("from", 0);

        // Any stored userUrl other than "0" is loaded into Constants, so requests made before the
        // URL fetch use the last known servers.
        if (!"0".equals(PreferencesUtils.getSharePreStr(this, "userUrl"))) {
            try {
                messageUrl = PreferencesUtils.getSharePreStr(this, "messageUrl");
                userUrl = PreferencesUtils.getSharePreStr(this, "userUrl");
                rmsUrl = PreferencesUtils.getSharePreStr(this, "rmsUrl");
                Constants.resetUrl(messageUrl, userUrl, rmsUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Baseline value for isUserTypeChanged.
        userType = PreferencesUtils.getSharePreStr(this, "usertype");
        tabHost = getTabHost();
        initWidget();
        // initWidget runs first so the image views exist when setCurSel runs in onResume; initTabs
        // then replaces the red point that initWidget created.
        initTabs();

        // Closes any existing MQTT connection at start-up.
        MQTTUtil.getInstantce().close();
        tabControl = new MainTabControl(this);
        shortcutMenu = new ShortcutMenu.Builder(this).build("");

        new GetCluster(this, IClusterEvent.eClusterStatus.update).asyExcue(false);
        startService(STUDY_SERVICE_INTENT);


        UnlockGesturePasswordActivity.isOnScreen = true;
        StudyApplication.mIsUiShow = true;

                // 升级检查与登录
                upDate();
                //上传手机的各种信息
                reportDeviceInfo();
                Utils.showUploadPatrolDialog(this, 0);


        // Registers the onEventMainThread handlers below; onDestroy unregisters them.
        EventBus.getDefault().register(this);
        startService(new Intent(this, Service1.class));

        GuideTool.startGuide(this, MainTabActivity.class.getName(),R.array.main_guide);

        Intent pointIntent = new Intent(this, UDPBroadcastService.class);
        startService(pointIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        StudyApplication.mIsUiShow = false;
        // Removes what MainTabControl registered, then unregisters from the bus so this activity
        // stops receiving events.
        tabControl.removeEvent();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(IChangeAccountEvent event) {
        // Only a successful switch acts. It closes MQTT and the database, clears the in-memory
        // state, and hides the shortcut menu while it refreshes the cluster, restarts the study
        // service, rebuilds the tabs and badge, reports device info and starts
        // MayNeedIntentService with type 1. Finally it shows the menu again and resets the push
        // alias.
        if (event.getStatus() == IChangeAccountEvent.mStatus.success) {
            MQTTUtil.getInstantce().close();
            DBManager.Instance(this).closeDatabase();
            KernerHouse.instance().clear();
            shortcutMenu.setVisible(View.GONE);
            new GetCluster(this, IClusterEvent.eClusterStatus.update).asyExcue(false);
            startService(STUDY_SERVICE_INTENT);
            UnlockGesturePasswordActivity.isOnScreen = true;
            StudyApplication.mIsUiShow = true;
            // The views are set to null so the handler's null checks skip them until initTabs
            // rebuilds them.
            redPointView.setVisibility(View.GONE);
            redPointView = null;
            badgeView.setVisibility(View.GONE);
            badgeView = null;
            initTabs();
            String unreadNum = String.valueOf(DBManager.Instance(this).getNotifyMessageDb().queryNotifyMessageNotReadCount("", -2));
            updateBadge(1, unreadNum);

            // 上传手机的各种信息
            reportDeviceInfo();
            Utils.showUploadPatrolDialog(this, 0);

            Intent mayNeedIntent = new Intent(this, MayNeedIntentService.class);
            mayNeedIntent.putExtra("type", 1);
            startService(mayNeedIntent);

            shortcutMenu.platformChange();
            shortcutMenu.setVisible(View.VISIBLE);
            //设置推送的别名
            setPushAlias();
        }
    }


    public void onEventMainThread(IUpdateEvent event) {
        // Runs when the update dialog is cancelled: from == 1 only runs dealPWD; otherwise login
        // continues along the same verification-or-service path as a successful login.
        if (event.getUpdateStatus() == IUpdateEvent.UpdateStatus.cancel) {
            if (fromSource == 1) {
                new LoginHelp(this, 1).dealPWD();
            } else {
                if ("0".equals(PreferencesUtils.getSharePreStr(this, CampusApplication.SMSTYPE))) {
                    // 定义此时手机号是否存在，不存在就提示添加，存在就提示验证
                    String mobileNum = PreferencesUtils.getSharePreStr(this, "MOBILE_NUM");
                    if (TextUtils.isEmpty(mobileNum)) {
                        new LoginHelp(this, 1).showPhoneDialog(false);
                    } else {
                        new LoginHelp(this, 1).showSMSDialog(false);
                    }
                } else {
                    startLoginService();
                }
            }
        }
    }

    public void onEventMainThread(PlatformChangeEvent event) {// 切换平台接收消息
        // Only the Ture status refreshes the shortcut menu; a null event is ignored.
        if (event != null && event.getStatus() == PlatformChangeEvent.ChangeStatus.Ture) {
            shortcutMenu.platformChange();
        }
    }

    /**
     * VISIBLE and GONE show or hide the tab bar together with the shortcut menu; CHANGE selects a
     * tab by position and ignores positions outside 0 to 3.
     */
    public void onEventMainThread(ITabEvent event) {
        if (event != null ) {
            if(event.getStatus() == ITabEvent.TabStatus.VISIBLE){
            	shortcutMenu.setVisible(View.VISIBLE);
                findViewById(R.id.ll_tab).setVisibility(View.VISIBLE);
            } else if (event.getStatus() == ITabEvent.TabStatus.GONE) {
            	shortcutMenu.setVisible(View.GONE);
            	findViewById(R.id.ll_tab).setVisibility(View.GONE);
            } else if(event.getStatus() == ITabEvent.TabStatus.CHANGE){
                int selectPosition = event.getSelectPosition();
                if(selectPosition >=0 && selectPosition < tabIds.length){
                    selectedTabId = tabIds[selectPosition];
                    setCurSel(selectedTabId);
                }
            }
        }
    }

    public void onEventMainThread(LoginEvent event) {
        // Posted after the SMS check or the phone entry finishes; either one completes login
        // through startLoginService.
        if (event.getStatus() == LoginEvent.eConnect.smsVerified || event.getStatus() == LoginEvent.eConnect.phoneAdded){
            startLoginService();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the user to the home screen instead of finishing, so this activity stays
        // alive; the menu key is consumed and does nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A missing extra gives -1, which is ignored; an index the array does not have throws
        // inside the try and is only logged.
        int position = intent.getIntExtra("position", -1);
        if(position >=0 && position <= tabIds.length){
            try {
                selectedTabId = tabIds[position];
                setCurSel(selectedTabId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Any exception from restoring saved state is swallowed, so the activity still starts.
        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
            // 不做处理
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the current chat peer, since the main screen rather than a chat is in front.
        KernerHouse.instance().setChatFromJid("");
        // Reapplies the remembered tab's icons and content.
        setCurSel(selectedTabId);
        Utils.getClazzCircleNewMsgCount(this, true);
        tabControl.updateBadgeCount();
        // Runs 2000 ms later on the main thread. On the first resume it starts the study service
        // if no adapter instance exists, otherwise it refreshes contacts with 2 and 4. Later
        // resumes act only on Wi-Fi and only after more than 10 minutes (600,000 ms) since the
        // stored per-user time; a time stored 9 minutes ago skips the refresh.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (firstResume) {
                    firstResume = false;
                    if (StudyConnectionAdapter.instance() == null) {
                        startService(STUDY_SERVICE_INTENT);
                    } else {
                        StudyConnectionAdapter.instance().getRosterAbility().updateContanct(2, false);
                        StudyConnectionAdapter.instance().getRosterAbility().updateContanct(4, false);
                    }
                } else {
                    if (NetworkControl.isWifi(MainTabActivity.this)) {
                            String userName = PreferencesUtils.getSharePreStr(MainTabActivity.this, "account_username").trim();
                            // The key is the trimmed username plus "lastTime2GetAddress"; a
                            // missing or empty value gives 0, so the 10-minute check passes.
                            long timeOfLast =  (StringUtils.isNullOrEmpty(PreferencesUtils.getSharePreStr(MainTabActivity.this, userName + "lastTime2GetAddress"))) ? 0 : Long.parseLong(PreferencesUtils.getSharePreStr(MainTabActivity.this,userName + "lastTime2GetAddress"));
                            if(System.currentTimeMillis() - timeOfLast > 10 * 60 * 1000){
                                if(StudyConnectionAdapter.instance() == null  ){
                                    startService(STUDY_SERVICE_INTENT);
                                } else{
                                    StudyConnectionAdapter.instance().getRosterAbility().updateContanct(2, true);
                                }
                            }
                        }
                }

            }
        }, 2000);
    }

    @Override
    protected void onStop() {

        // An open shortcut menu is reset when the activity stops.
        if (shortcutMenu != null && shortcutMenu.open) {
            shortcutMenu.initMenu();
        }
        super.onStop();
    }

    /**
     * 更新当前选中tab
     */
    public void setCurSel(int iCurSel) {
        // Updates the icons, then switches content using slot 2 of the tabInfoMap entry as the
        // tag. iCurSel must be one of the four image ids, because any other key finds no entry.
        setImgBk(iCurSel);
        tabHost.setCurrentTabByTag(tabInfoMap.get(iCurSel).get(2).toString());
    }

    /**
     * 切换图标
     */
    public void setImgBk(int id) {
        // The selected tab gets its slot-1 pressed icon and the others their slot-0 normal icons;
        // any other id leaves the icons unchanged.
        switch (id) {
            case R.id.img_first:
                imgFirst.setImageResource(Integer.parseInt(tabInfoMap.get(R.id.img_first).get(1).toString()));
                imgSecond.setImageResource(Integer.parseInt(tabInfoMap.get(R.id.img_second).get(0).toString()));
                imgThird.setImageResource(Integer.parseInt(tabInfoMap.get(R.id.img_third).get(0).toString()));
                imgFourth.setImageResource(Integer.parseInt(tabInfoMap.get(R.id.img_fourth).get(0).toString()));
                break;
            case R.id.img_second:
                imgFirst.setImageResource(Integer.parseInt(tabInfoMap.get(R.id.img_first).get(0).toString()));
                imgSecond.setImageResource(Integer.parseInt(tabInfoMap.get(R.id.img_second).get(1).toString()));
                imgThird.setImageResource(Integer.parseInt(tabInfoMap.get(R.id.img_third).get(0).toString()));
                imgFourth.setImageResource(Integer.parseInt(tabInfoMap.get(R.id.img_fourth).get(0).toString()));
                break;
            case R.id.img_third:
                imgFirst.setImageResource(Integer.parseInt(tabInfoMap.get(R.id.img_first).get(0).toString()));
                imgSecond.setImageResource(Integer.parseInt(tabInfoMap.get(R.id.img_second).get(0).toString()));
                imgThird.setImageResource(Integer.parseInt(tabInfoMap.get(R.id.img_third).get(1).toString()));
                imgFourth.setImageResource(Integer.parseInt(tabInfoMap.get(R.id.img_fourth).get(0).toString()));
                break;
            case R.id.img_fourth:
                imgFirst.setImageResource(Integer.parseInt(tabInfoMap.get(R.id.img_first).get(0).toString()));
                imgSecond.setImageResource(Integer.parseInt(tabInfoMap.get(R.id.img_second).get(0).toString()));
                imgThird.setImageResource(Integer.parseInt(tabInfoMap.get(R.id.img_third).get(0).toString()));
                imgFourth.setImageResource(Integer.parseInt(tabInfoMap.get(R.id.img_fourth).get(1).toString()));
                break;
        }
    }

    public void upDate() {
        // If the stored businessUrl equals Constants.BUSINESS_URL, the stored URLs are reloaded
        // into Constants. from == 1 skips the URL fetch: it either runs the upgrade check or calls
        // dealPWD, then starts MyService if it is not already running. Any other source takes the
        // full fetchServerUrls path.
        String username = PreferencesUtils.getSharePreStr(this, "account_username");
        String password = PreferencesUtils.getSharePreStr(this, "account_password");
        if (PreferencesUtils.getSharePreStr(this, "businessUrl").equals(Constants.BUSINESS_URL)) {
            try {
                Constants.resetUrl(PreferencesUtils.getSharePreStr(this, "messageUrl"), PreferencesUtils.getSharePreStr(this, "userUrl"),
                        PreferencesUtils.getSharePreStr(this, "rmsUrl"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (fromSource == 1) {
            if (isUpgradeRequired()) {
                AppUpDate appUpdate = new AppUpDate(this, false);
                appUpdate.checkUpDate();
            } else {
                new LoginHelp(this, 1).dealPWD();
            }
            // The running check looks up the service by class name, so the service is started only
            // when it is not already running.
            if (!Utils.isServiceWork(this, "com.welvelix.connection.MyService")) {
                Intent serviceIntent = new Intent(this, MyService.class);
                serviceIntent.putExtra("login", username);
                serviceIntent.putExtra("password", password);
                startService(serviceIntent);
            }
        } else {
            fetchServerUrls(username, password);
        }
    }
    /**
     * Only action 1 does anything. "0" hides the badge; a value above 99 shows "99+", e.g. "120"
     * becomes "99+". str must be numeric text, and badgeView must already exist, which initTabs
     * guarantees.
     */
    public void updateBadge(int action, String str) {
        switch (action) {
            case 1:
                if ("0".equals(str)) {
                    badgeView.setVisibility(View.GONE);
                } else {
                    if (Integer.valueOf(str) > 99) {
                        str = "99+";
                    }
                    badgeView.setText(str);
                    badgeView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 班级圈请求数据逻辑后的通知
     */
    public void updateClazzCircleState(boolean needRedPoint) {
        // The red point is shown only when requested and the third tab is not the count screen;
        // otherwise it is hidden. Sending through messageHandler makes the view change run on the
        // main looper.
        if (needRedPoint && !Tools.isShowCount(this)) {
            messageHandler.sendEmptyMessage(303);
        } else {
            messageHandler.sendEmptyMessage(404);
        }
    }
    /**
     * 设置alias
     */
    private void setPushAlias() {
        // Binds the push alias of type "usercode" to the stored USER_CODE; the result is only
        // logged.
        PushAgent.getInstance(MyApplication.getInstance()).setAlias(PreferencesUtils.getSharePreStr(getApplicationContext(), "USER_CODE"),"usercode", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String msg) {
                Log.e(TAG,"setAlias : " + isSuccess +" "+msg);
            }
        });
    }
}
