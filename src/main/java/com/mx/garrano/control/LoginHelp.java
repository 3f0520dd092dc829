/*
 * Runs the account checks done at login: it posts requests to send or check SMS and image
 * verification codes for the stored account and device, and it shows blocking dialogs that send
 * the user to change a weak password, add a phone number or verify a new device. The user code and
 * token are read from preferences once, in the constructor, and the user code goes with every
 * request. Each request method reports only through the callback or listener it is given. The
 * three dialogs are held in static fields, so the static close methods can dismiss whichever
 * instance showed one last.
 */
package com.mx.garrano.control;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.campus.conmon.CampusApplication;
import com.campus.conmon.Constants;
import com.campus.http.okgo.CommonParse;
import com.campus.http.okgo.IParse;
import com.campus.http.okgo.OKGoEvent;
import com.campus.http.okgo.OKGoHelp;
import com.campus.http.okgo.OKGoUtil;
import com.campus.myinfo.AddPhoneActivity;
import com.lidroid.xutils.http.RequestParams;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.activity.ChangePassword;
import com.mx.garrano.activity.SMSVerifyActivity;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;
import com.welvelix.mode.LoginEvent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginHelp {

    /**
     * Snapshots taken in the constructor, so later preference changes are not seen by this
     * instance; only the AsyEvent variants send the token.
     */
    private String userCode = "";
    private String token = "";
    private Context context;
    /**
     * Passed unchanged as the "from" extra to every activity that the dialogs start.
     */
    private int from = 1;

    public LoginHelp(Context context, int from) {
        this.context = context;
        this.userCode = PreferencesUtils.getSharePreStr(context, "account_username");
        this.token = PreferencesUtils.getSharePreStr(context, "TOKEN");
        this.from = from;
    }

    /**
     * Static, so it outlives the LoginHelp that created it and can be closed from code that has no
     * instance.
     */
    private static AlertDialog smsDialog;

    /**
     * Does nothing when no SMS dialog was created or it is already hidden.
     */
    public static void closeSMSDialog() {
        if (smsDialog != null && smsDialog.isShowing()) {
            smsDialog.dismiss();
        }
    }

    private static AlertDialog pwdDialog;

    public static void closePWDDialog() {
        if (pwdDialog != null && pwdDialog.isShowing()) {
            pwdDialog.dismiss();
        }
    }

    private static AlertDialog phoneDialog;

    /**
     * Posts phoneAdded even when no dialog was showing, so callers get the event whether or not
     * the dialog is on screen.
     */
    public static void closePhoneDialog() {
        if (phoneDialog != null && phoneDialog.isShowing()) {
            phoneDialog.dismiss();
        }
        EventBus.getDefault().post(new LoginEvent(LoginEvent.eConnect.phoneAdded));
    }

    /**
     * 是否需要修改密码
     */
    public boolean dealPWD() {
        // 密码类型为 0 时提示用户修改密码
        String type = PreferencesUtils.getSharePreStr(context, CampusApplication.PASSWORDTYPE);
        // Only the exact string "0" shows the dialog; a null or any other stored value returns
        // false and shows nothing.
        if ("0".equals(type)) {
            showPWDDialog();
            return true;
        }
        return false;
    }

    /**
     * The response body is ignored: when CommonParse hands it to parse, the callback gets
     * onSuccess(null). An exception while building or posting the request calls onFailure(null)
     * synchronously.
     */
    public void checkImgVerifyCode(String phone, String code, OKGoEvent callback) {
        try {
            Map<String, String> maps = new HashMap<String, String>();
            maps.put("user.phone", phone);
            maps.put("icode", code);
            maps.put("user.extendid", Tools.getPhoneId(context));
            maps.put("user.usercode", userCode);
            OKGoUtil okGoUtil = new OKGoUtil();
            okGoUtil.post(Constants.BUSINESS_URL + "/checkverificationcode.action", maps, new CommonParse(callback) {
                @Override
                protected void parse(String response) {
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                }
            });
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(null);
            }
        }
    }

    /**
     * Unlike the AsyEvent overload below, this sends the phone number and no token, and it reports
     * through an OKGoEvent.
     */
    public void checkVerifyCode(String phone, String vcode, OKGoEvent callback) {
        try {
            Map<String, String> maps = new HashMap<String, String>();
            maps.put("vcode", vcode);
            maps.put("user.phone", phone);
            maps.put("user.extendid", Tools.getPhoneId(context));
            maps.put("user.usercode", userCode);
            OKGoUtil okGoUtil = new OKGoUtil();
            okGoUtil.post(Constants.BUSINESS_URL + "/checkVerificationByCode.action", maps, new CommonParse(callback) {
                @Override
                protected void parse(String response) {
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                }
            });
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(null);
            }
        }
    }

    /**
     * onStart fires before the request is built, so the listener sees a start even when building
     * fails at once and onFailure follows.
     */
    public void checkVerifyCode(String vcode, final AsyEvent listener) {
        if (listener != null) {
            listener.onStart();
        }
        try {
            //校验短信验证码接口
            RequestParams params = new RequestParams();
            //当前用户
            params.addBodyParameter("token", token);
            params.addBodyParameter("vcode", vcode);
            params.addBodyParameter("basetoken", Tools.getBasetoken());
            params.addBodyParameter("user.usercode", userCode);
            params.addBodyParameter("user.extendid", Tools.getPhoneId(context));
            OKGoHelp okGoHelp = new OKGoHelp();
            okGoHelp.xutils2OKGoPost(Constants.BUSINESS_URL + "checkVerificationCodeByUsercode.action", params, context,
                    listener, new IParse() {
                        @Override
                        public void parse(String response) {
                            try {
                                // The response must be a JSON object with a boolean "ret". For
                                // example {"ret":true} gives onSuccess(null), and
                                // {"ret":false,"msg":...} passes the result of isNull(json, "msg")
                                // to onFailure. Unparseable text or a missing "ret" throws and
                                // ends in onFailure(null).
                                JSONObject json = new JSONObject(response);
                                boolean result = json.getBoolean("ret");
                                if (result) {
                                    if (listener != null) {
                                        listener.onSuccess(null);
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.onFailure(PreferencesUtils.isNull(json, "msg"));
                                    }
                                }
                            } catch (Exception e) {
                                if (listener != null) {
                                    listener.onFailure(null);
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            if (listener != null) {
                listener.onFailure(null);
            }
        }
    }

    /**
     * Sends no code; the request carries only the token, base token, user code and device id, and
     * its response is handled exactly like checkVerifyCode above.
     */
    public void getVerifyCode(final AsyEvent listener) {
        if (listener != null) {
            listener.onStart();
        }
        try {
            //获取短信接口
            RequestParams params = new RequestParams();
            //当前用户
            params.addBodyParameter("token", token);
            params.addBodyParameter("basetoken", Tools.getBasetoken());
            params.addBodyParameter("user.usercode", userCode);
            params.addBodyParameter("user.extendid", Tools.getPhoneId(context));
            OKGoHelp okGoHelp = new OKGoHelp();
            okGoHelp.xutils2OKGoPost(Constants.BUSINESS_URL + "getVerificationCodeByUsercode.action", params, context,
                    listener, new IParse() {
                        @Override
                        public void parse(String response) {
                            try {
                                JSONObject json = new JSONObject(response);
                                boolean result = json.getBoolean("ret");
                                if (result) {
                                    if (listener != null) {
                                        listener.onSuccess(null);
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.onFailure(PreferencesUtils.isNull(json, "msg"));
                                    }
                                }
                            } catch (Exception e) {
                                if (listener != null) {
                                    listener.onFailure(null);
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            if (listener != null) {
                listener.onFailure(null);
            }
        }
    }

    /**
     * Sends only the user code and device id, and passes the context to post, unlike the other
     * OKGoUtil calls here.
     */
    public void getVerifyCode(OKGoEvent callback) {
        try {
            //获取短信接口
            Map<String, String> maps = new HashMap<String, String>();
            maps.put("user.usercode", userCode);
            maps.put("user.extendid", Tools.getPhoneId(context));
            OKGoUtil okGoUtil = new OKGoUtil();
            okGoUtil.post(Constants.BUSINESS_URL + "getVerificationCodeByUsercode.action", maps, context, new CommonParse(callback) {
                @Override
                protected void parse(String response) {
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                }
            });
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(null);
            }
        }
    }

    /**
     * 显示手机补全窗口
     */
    public void showPhoneDialog(boolean isCancel) {
        // Dismisses any earlier phone dialog first, so one is shown at a time and the static field
        // never drops a dialog that is still showing; exceptions from a dialog whose window is
        // gone are ignored.
        if (phoneDialog != null) {
            try {
                phoneDialog.dismiss();
            } catch (Exception e) {
            }
        }
        // isCancel picks both the label and the action of the negative button: it either just
        // closes the dialog or calls Utils.quitApk.
        String negative = "退出";
        if (isCancel) {
            negative = "取消";
        }
        phoneDialog = new AlertDialog.Builder(context).setTitle("提示").setMessage("你需要完善手机号才能继续操作")
                .setPositiveButton("去补充", null).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dilaog, int keyCode, KeyEvent event) {
                        // Consumes the search key and lets every other key through;
                        // setCancelable(false) already stops back presses and outside touches from
                        // closing the dialog.
                        if ((keyCode == KeyEvent.KEYCODE_SEARCH)) {
                            return true;
                        } else {
                            return false; // 默认返回 false
                        }
                    }
                }).setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismisses through the static field, which still holds this dialog unless
                        // another showPhoneDialog call has replaced it.
                        if (isCancel) {
                            phoneDialog.dismiss();
                        } else {
                            Utils.quitApk(context);
                        }
                    }
                }).setCancelable(false).create();
        phoneDialog.show();
        // Set after show() because getButton returns null before the dialog is shown. A click
        // listener on the view replaces AlertDialog's own handling, so the dialog stays open after
        // the activity starts, until closePhoneDialog or another show call dismisses it.
        phoneDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, AddPhoneActivity.class);
                intent.putExtra("from", from);
                context.startActivity(intent);
            }
        });
    }

    /**
     * 显示修改密码窗口
     */
    public void showPWDDialog() {
        // Same pattern as the phone dialog, but with no cancel choice: the negative button always
        // calls Utils.quitApk.
        if (pwdDialog != null) {
            try {
                pwdDialog.dismiss();
            } catch (Exception e) {
            }
        }
        pwdDialog = new AlertDialog.Builder(context).setTitle("提示").setMessage("密码强度过低，请重新设置密码。")
                .setPositiveButton("去修改", null).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dilaog, int keyCode, KeyEvent event) {
                        if ((keyCode == KeyEvent.KEYCODE_SEARCH)) {
                            return true;
                        } else {
                            return false; // 默认返回 false
                        }
                    }
                }).setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Utils.quitApk(context);
                    }
                }).setCancelable(false).create();
        pwdDialog.show();
        // Overridden after show() for the same reason as the phone dialog, so the dialog stays up
        // until closePWDDialog dismisses it.
        pwdDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, ChangePassword.class);
                intent.putExtra("from", from);
                context.startActivity(intent);
            }
        });
    }

    /**
     * 显示手机验证窗口
     */
    public void showSMSDialog(boolean isCancel) {
        // Same replace-then-show pattern as the phone dialog, with isCancel again choosing between
        // closing and Utils.quitApk.
        if (smsDialog != null) {
            try {
                smsDialog.dismiss();
            } catch (Exception e) {
            }
        }
        String negative = "退出";
        if (isCancel) {
            negative = "取消";
        }
        smsDialog = new AlertDialog.Builder(context).setTitle("验证提示").setMessage("该帐号在新手机登录，需要进行安全验证。")
                .setPositiveButton("去验证", null).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dilaog, int keyCode, KeyEvent event) {
                        if ((keyCode == KeyEvent.KEYCODE_SEARCH)) {
                            return true;
                        } else {
                            return false; // 默认返回 false
                        }
                    }
                }).setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (isCancel) {
                            smsDialog.dismiss();
                        } else {
                            Utils.quitApk(context);
                        }
                    }
                }).setCancelable(false).create();
        smsDialog.show();
        // The button starts SMSVerifyActivity and leaves the dialog open for closeSMSDialog.
        smsDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, SMSVerifyActivity.class);
                intent.putExtra("from", from);
                context.startActivity(intent);
            }
        });
    }
}
