/*
 * Switches the app to another user account, or refreshes the list of accounts sharing a phone
 * number, depending on changeMode. A constructor picks the mode and, for full switches, first
 * tears down the current session: services, stored server addresses and preferences, database
 * tables or the MQTT link. getAccount then asks the server for the account's address data. In
 * modes 0 and 3 it stores the returned URLs and calls loginServer, while modes 1 and 2 write the
 * returned user list to the account table. Failed lookups and logins in a full switch end in
 * intent2LoginActivity, and setEvent must be called before getAccount for a caller to receive
 * onStart and onSuccess.
 */
package com.mx.garrano.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.campus.aihuavideo.networkutils.MQTTUtil;
import com.campus.conmon.CampusApplication;
import com.campus.conmon.Constants;
import com.campus.conmon.GetInterFace;
import com.campus.conmon.GetNetData;
import com.campus.conmon.HttpGetNetData;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.Interceptor.IChangeAccountEvent;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.activity.LoadingActivity;
import com.mx.garrano.activity.LoginActivity;
import com.mx.garrano.control.LoginHelp;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.kernel.StudyConnectionAdapter;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.service.StudyService;
import com.welvelix.connection.MyService;
import com.welvelix.mode.LoginEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountChangeUtil {
    /**
     * Set only by the constructors; the three-argument constructor leaves it at 0.
     */
    private int changeMode = 0; //切换模式：0、3 完整切换并登录；1、2 只刷新同手机号账号列表
    private Context context;
    /**
     * username is replaced by the name the login server returns (see loginServer), so later steps
     * use the server's form; password stays empty in modes 1 and 2.
     */
    private String username = "", password = "";
    private AsyEvent changeCallback;
    /**
     * Filled only in mode 2, from the local table and before the server call, so findNoteByJid can
     * carry notes onto the refreshed entries.
     */
    private List<StudyRouster> rosters = new ArrayList<>();

    //模式1或2
    public AccountChangeUtil(Context context, String username, int changeMode) {
        this.context = context;
        this.username = username;
        this.changeMode = changeMode;
    }

    //普通切换
    public AccountChangeUtil(Context context, String user, String pwd) {
        this.context = context;
        this.username = user;
        this.password = pwd;
        // Raised before teardown starts; intent2LoginActivity clears it again when a switch fails.
        StudyApplication.mIsChangingAccount = true;

        // Teardown runs in the constructor, so merely creating a switcher ends the current
        // account's session, even if getAccount is never called.
        clearLocalAccountData();
        DBManager.Instance(context).closeDatabase();

    }

    //模式3，使用已保存的账号密码
    public AccountChangeUtil(Context context) {
        this.context = context;
        // Reuses the credentials a previous successful login stored in preferences (see
        // loginServer).
        this.username = PreferencesUtils.getSharePreStr(context, "account_username");
        this.password = PreferencesUtils.getSharePreStr(context, "account_password");
        this.changeMode = 3;

        DBManager.Instance(context).deleteTable(context);//清空表
        MQTTUtil.getInstantce().close();
    }

    //在同手机号账号列表中查找jid对应的备注
    private String findNoteByJid(String jid) {
        String note = "";
        // The loop does not stop at a match, so if several cached entries share the jid, the last
        // one's note wins; no match gives an empty note.
        for (int i = 0; i < rosters.size(); i++) {
            StudyRouster studyRouster = rosters.get(i);
            note = jid.equals(studyRouster.getJid()) ? studyRouster.getNote() : note;
        }
        return note;
    }

    //获取帐号信息
    public void getAccount() {
        // Mode 2 reloads the cached same-phone list first so notes survive the refresh; mode 1
        // skips the network call entirely when the requested user is already the one stored as
        // account_login.
        if (changeMode == 2) {
            rosters.clear();
            DBManager.Instance(context).getAccountTable().querySamePhoneAccount(username, rosters);
        } else if (changeMode == 1 && !isAccountChanged()) {
            return;
        }
        new GetInterFace(context).getUrl(username, new HttpGetNetData.HttpGetInterFace() {
            @Override
            public void onStart() {
                // Full switches record the target user before the response arrives and clear the
                // business address left by the previous account.
                if (changeMode == 0 || changeMode == 3) {
                    //清空上个账号登录信息
                    PreferencesUtils.putSharePre(context, "campus_business", "");
                    PreferencesUtils.putSharePre(context, "account_username", username);
                    PreferencesUtils.putSharePre(context, "account_login", username);

                } else if (changeMode == 2) {
                    if (changeCallback != null) {
                        changeCallback.onStart();
                    }
                }
            }

            @Override
            public void onResult(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // A false ret means the server knows no such user; mode 1 shows no message on
                    // this path or in the catch below.
                    if (json.get("ret") == null || json.get("ret").equals(false)) {
                        if (changeMode != 1)
                            Toast.makeText(context, "用户名不存在", Toast.LENGTH_SHORT).show();
                        //普通切换失败回到登录界面
                        if (changeMode == 0 || changeMode == 3) {
                            if (LoadingActivity.getInstance() != null)
                                LoadingActivity.getInstance().finish();
                            // The unknown user is removed from the saved account table before
                            // returning to the login screen.
                            DBManager.Instance(context).getAccountTable().deleteAccount(username);
                            intent2LoginActivity();
                        }
                        // Returning here skips the onSuccess callback below, so a mode 2 caller
                        // gets onStart without onSuccess.
                        return;
                    }
                    JSONArray accountArr = json.getJSONArray("userlist");
                    ArrayList<StudyRouster> studyRosterlist = new ArrayList<StudyRouster>();
                    if (changeMode == 0 || changeMode == 3) {
                        String message = "", usercenter = "", RMS = "", question = "", mqttTcp = "";
                        // Each entry overwrites the five values, so only the last entry's
                        // addresses are used; an empty userlist leaves them all empty and still
                        // goes on to login.
                        for (int i = 0; i < accountArr.length(); i++) {
                            JSONObject listOfAccountArr = accountArr.getJSONObject(i);
                            JSONObject listObj = listOfAccountArr.getJSONObject("list");
                            message = listObj.getString("message");
                            usercenter = listObj.getString("usercenter");
                            RMS = listObj.getString("RMS");
                            question = PreferencesUtils.isNull(listObj, "question");
                            mqttTcp = PreferencesUtils.isNull(listObj, "mqttTcp");
                        }
                        // Addresses are applied in memory and also persisted under the same keys
                        // that clearLocalAccountData empties.
                        Constants.resetUrl(message, usercenter, RMS);
                        //存储url
                        PreferencesUtils.putSharePre(context, "messageUrl", message);
                        PreferencesUtils.putSharePre(context, "userUrl", usercenter);
                        PreferencesUtils.putSharePre(context, "rmsUrl", RMS);
                        PreferencesUtils.putSharePre(context, "questionUrl", question);
                        PreferencesUtils.putSharePre(context, CampusApplication.MQTTTCP, mqttTcp);
                        // Login uses the requested username; loginServer replaces it with the
                        // server's result on success.
                        loginServer(username);
                    } else {
                        // Modes 1 and 2: each entry becomes a roster row; usercode, username and
                        // role are read with getString, which throws into the catch when one is
                        // missing, while the other fields go through Utils.isNull.
                        for (int i = 0; i < accountArr.length(); i++) {
                            JSONObject userObj = accountArr.getJSONObject(i);
                            StudyRouster studyRouster = new StudyRouster();
                            String jid = userObj.getString("usercode");
                            studyRouster.setJid(jid);
                            studyRouster.setNickName(userObj.getString("username"));
                            studyRouster.setROLE(userObj.getString("role"));
                            studyRouster.setPhone(Utils.isNull(userObj, "userphone"));
                            studyRouster.setHeadUrl(Utils.isNull(userObj, "headphoto"));
                            studyRouster.setORGNAME(Utils.isNull(userObj, "orgname"));
                            //查找备注信息
                            if (changeMode == 2)
                                studyRouster.setNote(findNoteByJid(jid));
                            studyRosterlist.add(studyRouster);
                        }
                        // An empty list leaves the table untouched; mode 2 deletes this user's old
                        // rows before inserting, so the refresh replaces the list rather than
                        // appending to it.
                        if (studyRosterlist != null && studyRosterlist.size() > 0) {
                            if (changeMode == 1) {
                                DBManager.Instance(context).getAccountTable().insertSamePhoneAccount(studyRosterlist);
                            } else if (changeMode == 2) {
                                DBManager.Instance(context).getAccountTable().deleteSamePhoneAccount(username);
                                DBManager.Instance(context).getAccountTable().insertSamePhoneAccount(studyRosterlist);
                            }
                        }
                    }

                } catch (Exception e) {
                    // On an exception, a full switch restores the default business address and
                    // goes back to login; mode 1 ignores the error.
                    if (changeMode == 2) {
                        Toast.makeText(context, "连接失败！", Toast.LENGTH_SHORT).show();
                    } else if (changeMode == 0 || changeMode == 3) {
                        Constants.BUSINESS_URL = PreferencesUtils.getSharePreStr(context, "businessUrl");
                        if (LoadingActivity.getInstance() != null)
                            LoadingActivity.getInstance().finish();
                        intent2LoginActivity();
                    }
                }
                // Reached after a completed parse and after any caught exception; only the early
                // return above skips it.
                if (changeCallback != null) {
                    changeCallback.onSuccess(null);
                }
            }
        });
    }

    //返回登录界面
    public void intent2LoginActivity() {
        // Clears this user's stored password in the account table, lowers the switching flag and
        // closes the database before notifying listeners of the logout.
        DBManager.Instance(context).getAccountTable().setPwdNull(username);
        StudyApplication.mIsChangingAccount = false;
        DBManager.Instance(context).closeDatabase();

        EventBus.getDefault().post(new LoginEvent(LoginEvent.eConnect.on_login_out, 2));

        Intent intent = new Intent();
        intent.setClass(context, LoginActivity.class);
        // NEW_TASK is required because context may not be an Activity; for such a context the cast
        // below fails and the exception is ignored.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(intent);
        try {
            ((Activity) context).finish();
        } catch (Exception ignored) {

        }
    }

    //登录服务器
    public void loginServer(String account) {
        try {
            new GetInterFace(context).Login(account, password, new GetInterFace.HttpInterface() {
                @Override
                public void onStart() {
                    // Repeats the lookup's bookkeeping, so a direct call to loginServer also
                    // records the target user; mode 3 shows no loading screen.
                    PreferencesUtils.putSharePre(context, "campus_business", "");
                    PreferencesUtils.putSharePre(context, "account_username", username);
                    PreferencesUtils.putSharePre(context, "account_login", username);
                    if (changeMode != 3) {
                        Intent intent = new Intent();
                        intent.setClass(context, LoadingActivity.class);
                        intent.putExtra("title", "正在切换账号");
                        context.startActivity(intent);
                    }
                }

                @Override
                public void onResult(GetNetData.GETDATA_STATE state, String result, String businessurl) {
                    if (state == GetNetData.GETDATA_STATE.OK) {
                        PreferencesUtils.putSharePre(context, "campus_business", businessurl);
                        PreferencesUtils.putSharePre(context, "account_username", result);
                        // An empty password is not saved, leaving any earlier stored value in
                        // place.
                        if (!TextUtils.isEmpty(password)) {
                            PreferencesUtils.putSharePre(context, "account_password", password);
                        }
                        // From here on, username is the server's account name, which
                        // startServicesAndLogin and intent2LoginActivity use.
                        username = result;
                        if (LoadingActivity.getInstance() != null)
                            LoadingActivity.getInstance().finish();//关闭loading界面
                        // SMSTYPE "0" requires SMS verification. The phone dialog appears first if
                        // no number is stored, then the SMS dialog. Services are started only in
                        // the other branch.
                        if ("0".equals(PreferencesUtils.getSharePreStr(context, CampusApplication.SMSTYPE))) {
                            // 存储的手机号为空时弹框输入手机号
                            String MOBILE_NUM = PreferencesUtils.getSharePreStr(context, "MOBILE_NUM");
                            if (TextUtils.isEmpty(MOBILE_NUM)) {
                                new LoginHelp(context, 2).showPhoneDialog(false);
                            }
                            new LoginHelp(context, 2).showSMSDialog(false);
                        } else {
                            //不需要短信认证
                            if (!startServicesAndLogin()) {
                                EventBus.getDefault().post(new IChangeAccountEvent(IChangeAccountEvent.mStatus.success));
                            }
                        }
                        //模式3时更新联系人
                        if (changeMode == 3) {
                            try {
                                // A failed contact refresh is only logged and does not undo the
                                // switch.
                                StudyConnectionAdapter.instance().getRosterAbility().updateContanct(2, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        if (LoadingActivity.getInstance() != null)
                            LoadingActivity.getInstance().finish();
                        Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
                        // A refused login shows the server's message and restores the default
                        // business address before going back to login.
                        Constants.BUSINESS_URL = PreferencesUtils.getSharePreStr(context, "businessUrl");
                        intent2LoginActivity();
                    }
                }

            });
        } catch (Exception e) {
            // An exception while starting the request goes back to login without a toast or an
            // address restore.
            if (LoadingActivity.getInstance() != null)
                LoadingActivity.getInstance().finish();
            intent2LoginActivity();
        }
    }

    //启动服务登录帐号
    private boolean startServicesAndLogin() {
        try {
            // StudyService is started before MyService, which receives the current credentials; a
            // failure starting either is only logged, and dealPWD still runs.
            Intent intent2 = new Intent(context, StudyService.class);
            context.startService(intent2);

            Intent intent3 = new Intent(context, MyService.class);
            intent3.putExtra("login", username);
            intent3.putExtra("password", password);
            context.startService(intent3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new LoginHelp(context, 2).dealPWD();
    }

    //释放当前账号各种数据
    private void clearLocalAccountData() {
        // Services are stopped first, then saved addresses and per-account flags are wiped and the
        // in-memory lists and URLs reset, so the next lookup starts from empty addresses.
        stopRunningServices();
        PreferencesUtils.putSharePre(context, "account_password", "");
        Constants.BUSINESS_URL = PreferencesUtils.getSharePreStr(context, "businessUrl");
        com.campus.conmon.PreferencesUtils.putSharePre(context, "LOCK_IS_OPEN", false);
        PreferencesUtils.putSharePre(context, "messageUrl", "");
        PreferencesUtils.putSharePre(context, "userUrl", "");
        PreferencesUtils.putSharePre(context, "rmsUrl", "");
        PreferencesUtils.putSharePre(context, "questionUrl", "");
        PreferencesUtils.putSharePre(context, CampusApplication.MQTTTCP, "");
        PreferencesUtils.putSharePre(context, "admintype", "");

        Constants.mListHanHuaDatas.clear();
        Constants.mTerminalDatas.clear();
        Constants.resetUrl("", "", "");
        MQTTUtil.getInstantce().close();
    }

    //判断是否存在帐号发生变化
    private boolean isAccountChanged() {
        String account_login = PreferencesUtils.getSharePreStr(context, "account_login");
        // Compares against the user recorded at the start of the last full switch; account_login
        // is written in both onStart callbacks.
        if (!username.equals(account_login)) {
            return true;
        } else {
            return false;
        }
    }

    // 关闭正在运行的服务
    private void stopRunningServices() {
        Intent intent2 = new Intent();
        // If both services run, only StudyService is stopped, with quittype set to "1". If only
        // MyService runs, logout is announced and it is stopped. If neither runs, an
        // xmpp_login_out event is posted instead.
        if (Utils.isServiceWork(context,
                "com.mx.garrano.service.StudyService")
                && Utils.isServiceWork(context,
                "com.welvelix.connection.MyService")) {
            PreferencesUtils.putSharePre(context, "quittype", "1");
            intent2.setComponent(new ComponentName("com.mx.garrano",
                    "com.mx.garrano.service.StudyService"));
            context.stopService(intent2);
        } else if (Utils.isServiceWork(context,
                "com.welvelix.connection.MyService")) {

            // 通知xmpp注销
            EventBus.getDefault().post(new LoginEvent(LoginEvent.eConnect.on_login_out, 1));

            intent2.setComponent(new ComponentName("com.mx.garrano",
                    "com.welvelix.connection.MyService"));
            context.stopService(intent2);

        } else { // 发出xmpp注销通知（下一轮主线程消息里发出：构造函数返回、调用方已保存本对象之后）
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    EventBus.getDefault().post(
                            new IChangeAccountEvent(
                                    IChangeAccountEvent.mStatus.xmpp_login_out));
                }
            });
        }
    }


    /**
     * Must be set before getAccount's response arrives; only mode 2 gets onStart, while onSuccess
     * goes to every mode that reaches it.
     */
    public void setEvent(AsyEvent event) {
        this.changeCallback = event;
    }

}
