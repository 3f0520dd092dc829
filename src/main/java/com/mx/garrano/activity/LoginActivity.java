/*
 * Runs the login flow in two requests: GetInterFace.getUrl looks up which user records belong to
 * the typed account, then GetInterFace.Login signs in one chosen record. If the lookup returns
 * several usable records, a popup lets the user pick one; if it returns exactly one, that record
 * is logged in directly. After a successful login, either LoginHelp shows a phone or SMS dialog,
 * or startXmppService starts MyService and posts loginSuccessful. onEventMainThread then saves the
 * credentials, opens the next screen and finishes. The steps share the account and password
 * fields, the static URL lists that stay index-aligned with arr, and Constants.BUSINESS_URL, which
 * failure paths restore from the "businessUrl" preference.
 */
package com.mx.garrano.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.WebviewActivity;
import com.campus.adapter.UserSelAdapter;
import com.campus.conmon.CampusApplication;
import com.campus.conmon.Constants;
import com.campus.conmon.GetInterFace;
import com.campus.conmon.GetNetData;
import com.campus.conmon.HttpGetNetData;
import com.campus.conmon.UserSelData;
import com.campus.conmon.Utils;
import com.campus.nfc.NFCEvent;
import com.mx.garrano.R;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.control.LoginHelp;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.service.MayNeedIntentService;
import com.mx.garrano.utils.PlatFormUtils;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tool;
import com.welvelix.connection.MyService;
import com.welvelix.mode.LoginEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录界面Activity
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    /**
     * Account-choice popup; showPopupWindow creates a new one on each call, and the cancel button
     * dismisses it.
     */
    private PopupWindow popupWindow;
    /**
     * ID sent to the login steps. It starts as the typed text, becomes the chosen record's
     * usercode, and finally becomes the username returned by a successful login.
     */
    private String account;
    private EditText userNameEdit;
    private EditText passwordEdit;
    private ImageView logoView;
    /**
     * Raw text from the account field, saved as "account_login" so the next launch can prefill it.
     */
    private String loginAccount;
    private UserSelAdapter mAdapter;
    /**
     * Usercode picked in the popup through the adapter's setUid callback. It stays null until a
     * row is picked, and btn_ok refuses to continue while it is null or empty.
     */
    private String oUid;
    /**
     * Records from the lookup that had a non-empty "message" URL. Entry i belongs to entry i of
     * each static list below.
     */
    private ArrayList<UserSelData> arr = new ArrayList<UserSelData>();

    /**
     * Encoded password carried into MyService and the saved preferences. It is cleared when the
     * network or account check fails.
     */
    private String password;

    /**
     * Confirm button of the popup, set only when btn_ok is pressed. It is disabled during a login
     * and re-enabled by the login result or the back key.
     */
    private View sureView;
    /**
     * Login button, set only in onClick, so it is null until the first press; setViewEnabled
     * tolerates that.
     */
    private View loginView;
    /**
     * Starts false and is set only by mBroadcastReceiver; login() refuses to send anything while
     * it is false.
     */
    private boolean netconnect;
    /**
     * Value of the "FROM" extra. With 1, success posts an NFCEvent instead of opening
     * MainTabActivity; with 2, the back key finishes this screen instead of going home.
     */
    private int source = 0;
    private LinearLayout mChangePaltformLayout;
    private LinearLayout mOtherPlatformLayout;
    private TextView inner_plt, outer_plt, other;
    private EditText platform_txt;

    /**
     * These five lists are filled in parallel, one entry per accepted record, so index i in each
     * list and in arr describe the same user.
     */
    public static List<String> messageList = new ArrayList<String>();
    public static List<String> userList = new ArrayList<String>();
    public static List<String> rmsList = new ArrayList<String>();
    public static List<String> questionList = new ArrayList<String>();
    public static List<String> mqttTcpList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏掉Title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);

        // 登录按钮
        findViewById(R.id.login_btn).setOnClickListener(this);

        findViewById(R.id.find_password).setOnClickListener(this);

        userNameEdit = (EditText) findViewById(R.id.user_name);
        passwordEdit = (EditText) findViewById(R.id.user_pwd);
        logoView = (ImageView) findViewById(R.id.logo);
        PlatFormUtils.setNetLogo(
                LoginActivity.this,
                logoView);

        // Prefills the account saved by the lookup's onStart on an earlier attempt.
        String name = PreferencesUtils.getSharePreStr(this, "account_login");

        userNameEdit.setText(name);

        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver keeps netconnect current and is unregistered in onDestroy.
        registerReceiver(mBroadcastReceiver, mFilter);

        source = getIntent().getIntExtra("FROM", 0);

        // Needed for onEventMainThread to receive LoginEvent. It is unregistered in onDestroy.
        EventBus.getDefault().register(this);

        mChangePaltformLayout = (LinearLayout) findViewById(R.id.change_paltform);
        mOtherPlatformLayout = (LinearLayout) findViewById(R.id.other_paltform);
        inner_plt = (TextView) findViewById(R.id.tv_innerplat);
        outer_plt = (TextView) findViewById(R.id.tv_outerplat);
        other = (TextView) findViewById(R.id.tv_other);
        platform_txt = (EditText) findViewById(R.id.et_platform_txt);
        inner_plt.setOnClickListener(this);
        outer_plt.setOnClickListener(this);
        other.setOnClickListener(this);
        // The platform switcher appears only in debug builds, with the outer platform preselected.
        if (Constants.isDebug) {
            mChangePaltformLayout.setVisibility(View.VISIBLE);
            outer_plt.setSelected(true);
            inner_plt.setSelected(false);
            other.setSelected(false);
            platform_txt.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Overwrites the host on every edit of the field, even while another platform
                    // button is selected.
                    Constants.HOST = s.toString();
                }
            });
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void register() {
    }

    /**
     * 忘记密码
     */
    public void findPassword() {
        // Opens the web page for changing the password, passing the title and URL as extras.
        Intent intent = new Intent(this, WebviewActivity.class);
        intent.putExtra("title", getResources().getString(R.string.find_password));
        intent.putExtra("url", StudyApplication.CHAGE_PASSWORD);
        startActivity(intent);
    }

    /**
     * Checks run in this order: network, then account, then password. For example, with no network
     * and an empty account, only the no-network message is shown, and no request is sent until all
     * three checks pass.
     */
    public void login() {
        //获取用户输入的账号密码
        loginAccount = userNameEdit.getText().toString();
        account = loginAccount;
        password = passwordEdit.getText().toString();
        if (!netconnect) {
            PreferencesUtils.showMsg(LoginActivity.this,
                    getResources().getString(R.string.no_net));
            password = "";
            return;
        }
        if (account.length() == 0) {
            PreferencesUtils.showMsg(LoginActivity.this,
                    getResources().getString(R.string.account_not_empty));
            password = "";
            return;
        }
        if (password.length() == 0) {
            PreferencesUtils.showMsg(LoginActivity.this,
                    getResources().getString(R.string.password_not_empty));
            return;
        }
        // From here the button stays disabled until a lookup result re-enables it; the early
        // returns above never disable it.
        setViewEnabled(loginView, false);
        // doLogin encodes the field text again and upper-cases it, so this value is replaced
        // before it is sent to Login.
        password = Tool.julongPasswordEncoding(password);
        // 请求接口报错，暂存在本地
        PreferencesUtils.putSharePre(LoginActivity.this,
                "businessUrl", Constants.BUSINESS_URL);

        GetInterFace getInterFace = new GetInterFace(LoginActivity.this);
        // onStart runs before the lookup: it clears the business code, saves the typed account and
        // shows the loading screen.
        getInterFace.getUrl(account, new HttpGetNetData.HttpGetInterFace() {
            @Override
            public void onStart() {
                PreferencesUtils.putSharePre(LoginActivity.this,
                        "campus_business", "");
                PreferencesUtils.putSharePre(LoginActivity.this,
                        "account_login", account);
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, LoadingActivity.class);
                intent.putExtra("title", LoginActivity.this.getResources().getString(R.string.logining));
                startActivity(intent);
            }

            @Override
            public void onResult(String businessUrl) {
                try {
                    JSONObject job = new JSONObject(businessUrl);
                    // JSONObject.get throws when "ret" is absent, so that case lands in the catch
                    // block; this branch handles a present but false "ret".
                    if (job.get("ret") == null
                            || job.get("ret").equals(false)) {
                        Toast.makeText(LoginActivity.this, "用户名不存在", Toast.LENGTH_SHORT).show();
                        if (LoadingActivity.getInstance() != null) {
                            LoadingActivity.getInstance().finish();
                        }
                        password = "";
                        loginView.setEnabled(true);
                        return;
                    }
                    // All lists are cleared together so a second attempt cannot leave stale
                    // entries misaligned with arr.
                    arr.clear();
                    messageList.clear();
                    userList.clear();
                    rmsList.clear();
                    questionList.clear();
                    mqttTcpList.clear();
                    JSONArray json = job.getJSONArray("userlist");
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject job1 = json.getJSONObject(i);
                        JSONObject json3 = job1.getJSONObject("list");
                        // Records with no "message" value are skipped entirely. For example, three
                        // records where the middle one lacks it yield arr of size 2 and lists of
                        // size 2, still aligned.
                        if (PreferencesUtils.isNull(json3, "message").length() > 0) {
                            messageList.add(json3.getString("message"));
                            userList.add(json3.getString("usercenter"));
                            rmsList.add(json3.getString("RMS"));
                            questionList.add(PreferencesUtils.isNull(json3, "question"));
                            mqttTcpList.add(PreferencesUtils.isNull(json3, "mqttTcp"));
                            UserSelData user = new UserSelData();
                            user.setId(job1.getString("usercode"));
                            user.setName(job1.getString("username"));
                            user.setRoles(job1.getString("role"));
                            user.setPhone(Utils.isNull(job1, "userphone"));
                            user.setHeadurl(Utils.isNull(job1, "headphoto"));
                            user.setOrgname(Utils.isNull(job1, "orgname"));
                            arr.add(user);
                        }
                    }
                    // More than one record opens the popup. Exactly one logs in at once. Zero only
                    // closes the loading screen, and the error toast appears only if that screen
                    // was open.
                    if (arr != null && arr.size() > 1) {
                        //弹出选账号
                        if (LoadingActivity.getInstance() != null) {
                            LoadingActivity.getInstance().finish();
                        }
                        showPopupWindow();
                        // mAdapter is created inside showPopupWindow through initPopupView, so
                        // this call must come after it.
                        mAdapter.notifyDataSetChanged();
                    } else if (arr.size() == 1) {
                        // Applies and persists the single record's URLs before its usercode
                        // replaces account for doLogin.
                        Constants.resetUrl(messageList.get(0), userList.get(0), rmsList.get(0));
                        PreferencesUtils.putSharePre(LoginActivity.this,
                                "messageUrl", messageList.get(0));
                        PreferencesUtils.putSharePre(LoginActivity.this,
                                "userUrl", userList.get(0));
                        PreferencesUtils.putSharePre(LoginActivity.this,
                                "rmsUrl", rmsList.get(0));
                        PreferencesUtils.putSharePre(LoginActivity.this,
                                "questionUrl", questionList.get(0));
                        PreferencesUtils.putSharePre(LoginActivity.this,
                                CampusApplication.MQTTTCP, mqttTcpList.get(0));
                        account = arr.get(0).getId();
                        doLogin(account);
                    }
                    if (arr.size() == 0) {
                        if (LoadingActivity.getInstance() != null) {
                            LoadingActivity.getInstance().finish();
                            Toast.makeText(LoginActivity.this, "用户信息有误！", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Re-enables the button for every outcome of a parsed reply, including the
                    // popup case.
                    loginView.setEnabled(true);
                } catch (Exception e) {
                    loginView.setEnabled(true);
                    if (LoadingActivity.getInstance() != null) {
                        LoadingActivity.getInstance().finish();
                    }
                    password = "";

                    Toast.makeText(LoginActivity.this, "连接失败！", Toast.LENGTH_SHORT)
                            .show();
                    Constants.BUSINESS_URL = PreferencesUtils.getSharePreStr(
                            LoginActivity.this, "businessUrl");
                }
            }
        });
    }

    /**
     * Ignores null views, since sureView and loginView exist only after their buttons are pressed.
     */
    private void setViewEnabled(View view, boolean enabled) {
        if (view != null) {
            try {
                view.setEnabled(enabled);
            } catch (Exception e) {

            }
        }
    }

    //执行网页登录
    private void doLogin(String uid) {
        // Receives either the single record's usercode or the usercode picked in the popup;
        // account must already hold the matching ID for onStart to save it.
        try {
            // 用户ID、密码
            password = passwordEdit.getText().toString();
            password = Tool.julongPasswordEncoding(password);
            // This upper-cased encoding is what later goes to MyService and into the
            // "account_password" preference.
            password = password.toUpperCase();
            // 进行登录
            GetInterFace getInterFace = new GetInterFace(LoginActivity.this);
            getInterFace.Login(uid, password, new GetInterFace.HttpInterface() {

                @Override
                public void onStart() {
                    PreferencesUtils.putSharePre(LoginActivity.this,
                            "campus_business", "");
                    PreferencesUtils.putSharePre(LoginActivity.this,
                            "account_username", account);
                    PreferencesUtils.putSharePre(LoginActivity.this,
                            "account_login", loginAccount);
                    // the account lookup's loading screen is still up: one screen, which the result closes
                    if (LoadingActivity.getInstance() == null) {
                        Intent intent = new Intent();
                        intent.setClass(LoginActivity.this, LoadingActivity.class);
                        intent.putExtra("title", LoginActivity.this.getResources().getString(R.string.logining));
                        startActivity(intent);
                    }

                }

                @Override
                public void onResult(GetNetData.GETDATA_STATE state, String str,
                                     String business) {
                    // Both buttons are re-enabled whatever the state.
                    setViewEnabled(sureView, true);
                    setViewEnabled(loginView, true);
                    // On OK, the business code, the returned username and the password are stored,
                    // and account becomes the returned username for the IM step.
                    if (state == GetNetData.GETDATA_STATE.OK) {
                        // 登录成功
                        // 将businCode存入本地，下次进入
                        PreferencesUtils.putSharePre(LoginActivity.this,
                                "campus_business", business);
                        PreferencesUtils.putSharePre(LoginActivity.this,
                                "account_username", str);
                        PreferencesUtils.putSharePre(LoginActivity.this,
                                "account_password", password);
                        account = str;
                        if (LoadingActivity.getInstance() != null) {
                            LoadingActivity.getInstance().finish();
                        }
                        // 将一机多号的账号列表保存数据库（在登录成功保存本账号密码之前）
                        if (arr != null && arr.size() > 0) {
                            saveSamePhoneAccounts();
                        }
                        // 判断登录类型
                        if ("0".equals(PreferencesUtils.getSharePreStr(LoginActivity.this,
                                CampusApplication.SMSTYPE))) {
                            String num = PreferencesUtils.getSharePreStr(LoginActivity.this,
                                    "MOBILE_NUM");
                            if (TextUtils.isEmpty(num)) {
                                // 弹出手机号输入dialog
                                LoginHelp help = new LoginHelp(LoginActivity.this, 1);
                                help.showPhoneDialog(true);
                            } else {
                                // 短信登录
                                LoginHelp help = new LoginHelp(LoginActivity.this, 1);
                                help.showSMSDialog(true);
                            }
                        } else {
                            // 账号登录，直接登录IM
                            startXmppService();
                        }
                    } else if (state == GetNetData.GETDATA_STATE.EXTERN) {
                        if (LoadingActivity.getInstance() != null) {
                            LoadingActivity.getInstance().finish();
                        }
                        Constants.BUSINESS_URL = PreferencesUtils.getSharePreStr(
                                LoginActivity.this, "businessUrl");
                    } else {
                        if (LoadingActivity.getInstance() != null) {
                            LoadingActivity.getInstance().finish();
                        }
                        Toast.makeText(LoginActivity.this, str, Toast.LENGTH_SHORT)
                                .show();
                        Constants.BUSINESS_URL = PreferencesUtils.getSharePreStr(
                                LoginActivity.this, "businessUrl");
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * 一机多号下的账号列表转换为StudyRouster列表
     *
     * @return 转换后的List<StudyRouster>
     */
    private List<StudyRouster> buildRousterList() {
        // Builds one StudyRouster per arr entry, in arr order, copying the ID, name, phone, head
        // photo, organisation and role.
        List<StudyRouster> result = new ArrayList<StudyRouster>();
        UserSelData data = null;
        StudyRouster rouster = null;
        for (int i = 0; i < arr.size(); i++) {
            data = arr.get(i);
            rouster = new StudyRouster();
            rouster.setJid(data.getId());
            rouster.setNickName(data.getName());
            rouster.setPhone(data.getPhone());
            rouster.setHeadUrl(data.getHeadurl());
            rouster.setORGNAME(data.getOrgname());
            rouster.setROLE(data.getRoles());
            result.add(rouster);
        }
        return result;
    }

    /**
     * 将一机多号的账号列表保存到数据库
     */
    private void saveSamePhoneAccounts() {
        List<StudyRouster> list = buildRousterList();
        // Called only after a successful login when arr is non-empty.
        DBManager.Instance(this).getAccountTable().insertSamePhoneAccount(list);
    }

    /**
     * Wires the popup's OK and cancel buttons to onClick and binds the adapter to arr, so later
     * changes to arr appear after notifyDataSetChanged.
     */
    private void initPopupView(View v) {
        try {
            v.findViewById(R.id.btn_ok).setOnClickListener(this);
            v.findViewById(R.id.btn_chenal).setOnClickListener(this);
            ListView vacationList = (ListView) v.findViewById(R.id.list_users);
            vacationList.setDividerHeight(0);
            // 一机多号弹出框选择账号回调
            mAdapter = new UserSelAdapter(LoginActivity.this, arr, new UserSelAdapter.SetUserId() {

                @Override
                public void setUid(String id) {
                    oUid = id;
                }
            });
            vacationList.setAdapter(mAdapter);
        } catch (Exception e) {

        }
    }

    public void showPopupWindow() {
        // A fresh view and PopupWindow are built on every call and shown at the bottom of the
        // login button's window.
        View vword = LayoutInflater.from(LoginActivity.this).inflate(R.layout.campus_users, null);
        initPopupView(vword);
        popupWindow = new PopupWindow(vword, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        popupWindow.update();
        popupWindow.showAtLocation((View) findViewById(R.id.login_btn), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // Without a picked row, only a hint is shown. With one, the button stays disabled
                // until doLogin's result or the back key re-enables it.
                if (oUid != null && oUid.length() > 0) {
                    sureView = v;
                    v.setEnabled(false);
                    account = oUid;

                    // 更改BUSINESS_URL
                    for (int i = 0; i < arr.size(); i++) {
                        UserSelData data = arr.get(i);
                        if (data.isCheck()) {
                            Constants.BUSINESS_URL = userList.get(i);
                        }
                    }
                    doLogin(oUid);
                } else {
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.sel_account),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_chenal:
                try {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                } catch (Exception e) {

                }
                // Cancelling puts back the business URL saved at the start of login().
                Constants.BUSINESS_URL = PreferencesUtils.getSharePreStr(LoginActivity.this,
                        "businessUrl");
                break;
            case R.id.login_btn:
                // Stores the chosen host before the request so it is kept for later launches.
                PreferencesUtils.putSharePre(this, "platform_host", Constants.HOST);
                loginView = v;
                login();
                // Hides the keyboard of the focused view after starting the login.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.find_password:
                findPassword();
                break;
            case R.id.tv_innerplat:
                // Each platform button marks itself selected and white, resets the other two to
                // blue, and sets the host.
                inner_plt.setSelected(true);
                inner_plt.setTextColor(getResources().getColor(R.color.white));
                outer_plt.setSelected(false);
                outer_plt.setTextColor(getResources().getColor(R.color.color_blue));
                other.setSelected(false);
                other.setTextColor(getResources().getColor(R.color.color_blue));
                Constants.HOST = "http://192.168.1.96/";
                mOtherPlatformLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_outerplat:
                outer_plt.setSelected(true);
                outer_plt.setTextColor(getResources().getColor(R.color.white));
                inner_plt.setSelected(false);
                inner_plt.setTextColor(getResources().getColor(R.color.color_blue));
                other.setSelected(false);
                other.setTextColor(getResources().getColor(R.color.color_blue));
                Constants.HOST = "https://ucenter.platform.example/";
                mOtherPlatformLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_other:
                outer_plt.setSelected(false);
                outer_plt.setTextColor(getResources().getColor(R.color.color_blue));
                inner_plt.setSelected(false);
                inner_plt.setTextColor(getResources().getColor(R.color.color_blue));
                other.setSelected(true);
                other.setTextColor(getResources().getColor(R.color.white));
                // Takes the text already typed; later edits update the host through the watcher.
                Constants.HOST = platform_txt.getText().toString();
                mOtherPlatformLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * greenrobot EventBus calls methods named onEventMainThread on the main thread.
     */
    public void onEventMainThread(LoginEvent event) {
        // On success, the credentials are saved, the next screen is opened and the account row is
        // updated. finish() only schedules closing, so the statements after it still run.
        if (event.getStatus() == LoginEvent.eConnect.loginSuccessful) {
            PreferencesUtils.putSharePre(this, "account_username",
                    account);
            PreferencesUtils.putSharePre(this, "account_password",
                    password);
            if (LoadingActivity.getInstance() != null) {
                LoadingActivity.getInstance().finish();
            }

            // Source 1 reports through an NFCEvent instead of opening the tab screen.
            if (source == 1) {
                EventBus.getDefault().post(new NFCEvent(1));
            } else {
                Intent intent = new Intent(this, MainTabActivity.class);
                intent.putExtra("from", 1);
                startActivity(intent);
            }
            finish();
            // 保存当前登录用户信息(AccountTable)
            StudyRouster rouster = new StudyRouster();
            // The account row uses account as its ID and password as its note; name and phone come
            // from preferences.
            rouster.setJid(account);
            rouster.setNote(password);
            rouster.setNickName(PreferencesUtils.getSharePreStr(LoginActivity.this,
                    "USERNAME"));
            rouster.setPhone(PreferencesUtils.getSharePreStr(LoginActivity.this,
                    "MOBILE_NUM"));
            DBManager.Instance(LoginActivity.this).getAccountTable()
                    .updateAccount(rouster);

            Intent service = new Intent(LoginActivity.this,
                    MayNeedIntentService.class);
            startService(service);

        } else if (event.getStatus() == LoginEvent.eConnect.phoneAdded
                || event.getStatus() == LoginEvent.eConnect.smsVerified) {
            // 账号登录/短信登录
            startXmppService();

        }
    }

    /**
     * Starts MyService with the current account and password, then posts loginSuccessful at once
     * without waiting for the service. This activity's own onEventMainThread receives that event.
     */
    private void startXmppService() {
        try {
            Intent service = new Intent(LoginActivity.this, MyService.class);
            service.putExtra("login", account);
            service.putExtra("password", password);
            startService(service);
        } catch (Exception e) {

        }
        LoginEvent e = new LoginEvent(LoginEvent.eConnect.loginSuccessful,
                account, password);
        EventBus.getDefault().post(e);

    }

    /**
     * Sets netconnect true only when an active network exists and reports itself available; any
     * other state sets it false.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                NetworkInfo networkinfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getActiveNetworkInfo();
                if (networkinfo != null && networkinfo.isAvailable()) {
                    netconnect = true;
                } else {
                    netconnect = false;
                }
            }
        }
    };

    /**
     * Back is always consumed. Source 2 finishes this screen; any other source re-enables the
     * buttons and shows the home screen, leaving this activity alive. All other keys use the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (source == 2) {
                    finish();
                } else {
                    setViewEnabled(sureView, true);
                    setViewEnabled(loginView, true);
                    Intent i = new Intent(Intent.ACTION_MAIN);
                    i.addCategory(Intent.CATEGORY_HOME);
                    startActivity(i);
                }
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

}
