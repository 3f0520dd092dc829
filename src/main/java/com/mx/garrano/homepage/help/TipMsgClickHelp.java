/*
 * Opens the screen that matches a tapped home-page message and reports notice reads to the server.
 * msgClick sends type 8 notices to notifyClick, type 22 link notices to urlClick and every other
 * type to MenuHelp. notifyClick first calls confirmMessage, which sends a confirm request with the
 * stored user code and token; on a successful reply it marks the message confirmed in the local
 * database. notifyClick then opens either the activity reply page or a web view, and each screen
 * is started from the context given to the constructor.
 */
package com.mx.garrano.homepage.help;

import android.content.Context;
import android.content.Intent;

import com.campus.activity.WebviewActivity;
import com.campus.application.MyApplication;
import com.campus.clazzcircle.EventsReplyActivity;
import com.campus.conmon.HttpGetNetData;
import com.campus.myinfo.ShareOperator;
import com.mx.garrano.R;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.menupower.MenuHelp;
import com.mx.garrano.model.StudyMessage;
import com.mx.garrano.utils.PreferencesUtils;

import org.json.JSONObject;

/**
 *
 * @ClassName: TipMsgClickHelp
 * @Description:首页消息跳转指定业务处理类
 */
public class TipMsgClickHelp {

    /**
     * Used for preferences, resources and database access, and to start each target activity.
     */
    private Context context;

    /**
     * TipMsgClickHelp 构造函数
     */
    public TipMsgClickHelp(Context context) {
        super();
        this.context = context;
    }

    private void confirmMessage(final StudyMessage message) {
        try {
            // Messages with statistic mark 0 are never reported.
            if (message.getStatisticMark() == 0) {
                return;
            }
            boolean isAbout2Login = false;
            final String userCode = PreferencesUtils.getSharePreStr(context,
                    "USER_CODE");
            // No request is sent for the current user's own unconconfirmed message (the sender
            // equals the stored user code), or for a message whose notify status is already 1.
            if ((message.getNotifyStatus() == 0
                    && message.getSenderJID() != null && message
                    .getSenderJID().equals(userCode))
                    || message.getNotifyStatus() == 1) {
                isAbout2Login = true;
            }

            if (isAbout2Login) {
                return;
            }

            final String accessToken = PreferencesUtils.getSharePreStr(context,
                    "TOKEN");
            MyApplication
                    .getInstance()
                    .getNetInterFace()
                    .ConfirmMsg(userCode, accessToken,
                            message.getUrlMessageId(),
                            new HttpGetNetData.HttpGetInterFace() {

                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onResult(String result) {
                                    // The message is set to status 1 and saved unless "ret" is the
                                    // boolean false, so later clicks skip the request. An empty
                                    // result skips this step, and a missing key throws and is
                                    // swallowed, leaving the status unchanged.
                                    try {
                                        if (result.length() > 0) {
                                            JSONObject jsonObject = new JSONObject(
                                                    result);
                                            if (!jsonObject.get("ret").equals(
                                                    false)) {
                                                message.setNotifyStatus(1);
                                                DBManager
                                                        .Instance(
                                                                context)
                                                        .getNotifyMessageDb()
                                                        .updateOneNotifyMessage(
                                                                message);
                                            }
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                            });

        } catch (Exception e) {
        }
    }

    public void msgClick(StudyMessage mUserMessage) {
        if (mUserMessage != null) {
            if (mUserMessage.getMessageType() == 8) {// 通知
                notifyClick(mUserMessage);
            } else if (mUserMessage.getMessageType() == 22) {// 短连接通知
                urlClick(mUserMessage);
            } else {
                // Any other message type is handed to MenuHelp.parse2Business.
                MenuHelp help = new MenuHelp(context);
                help.parse2Business(mUserMessage);
            }
        }
    }

    public void notifyClick(StudyMessage mUserMessage) {
        String url = mUserMessage.getNotifyUrl();
        boolean isModeplayer = false;
        if (url.contains("filetype=modelplayer")) {
            isModeplayer = true;
        }
        Intent toDetail = null;
        // confirmMessage runs before either branch, so the confirm request is sent even when the
        // id lookup below finds nothing and no activity opens.
        confirmMessage(mUserMessage);

        if (isModeplayer) {
            // Model-player links open the activity reply page. The activity id is the text between
            // "activityBaseinfo.activity_id=" and "&activityBaseinfo.isJoin". If that marker is
            // absent, nothing is opened.
            String[] messages = url.split("activityBaseinfo.activity_id=");
            if (messages.length < 2) {
                return;
            }
            String messagesString = messages[1];
            // If the isJoin marker is missing, split returns the whole remainder, so everything
            // after the id marker becomes the id.
            messages = messagesString.split("&activityBaseinfo.isJoin");
            messagesString = messages[0];
            toDetail = new Intent();
            toDetail.setClass(context, EventsReplyActivity.class);
            toDetail.putExtra("chatactivitynotify", messagesString);
            context.startActivity(toDetail);
        } else {
            toDetail = new Intent();
            toDetail.setClass(context, WebviewActivity.class);
            toDetail.putExtra("title", context.getResources()
                    .getString(R.string.details));
            toDetail.putExtra("url", mUserMessage.getNotifyUrl());
            toDetail.putExtra("canComplaint", true);
            // Links containing sharetype=1 also get the share flag and share JSON built from the
            // message.
            if (mUserMessage.getNotifyUrl().contains("sharetype=1")) {
                toDetail.putExtra("canShare", true);
                toDetail.putExtra("dataJson",
                        ShareOperator.msg2ShareJson(mUserMessage));
            }
            String userName = PreferencesUtils.getSharePreStr(context,
                    "USER_CODE");
            // ISMYSELF is only added when the sender matches the stored USER_CODE; urlClick
            // instead compares the from-JID with account_username and always sets the flag.
            if (mUserMessage.getSenderJID().equals(userName)) {
                toDetail.putExtra("ISMYSELF", true);
            }
            context.startActivity(toDetail);
        }
    }

    public void urlClick(StudyMessage mUserMessage) {
        try {
            Intent toDetail = new Intent(context, WebviewActivity.class);
            toDetail.putExtra("title", context.getResources()
                    .getString(R.string.details));
            toDetail.putExtra("url", mUserMessage.getNotifyUrl());
            String userName = PreferencesUtils.getSharePreStr(context,
                    "account_username");
            if (mUserMessage.getFromJID().equals(userName)) {
                toDetail.putExtra("ISMYSELF", true);
            } else {
                toDetail.putExtra("ISMYSELF", false);
            }

            // The resid extra is the text between "rmsCode=" (8 characters, hence + 8) and the
            // next "&". Example: "...&messagefrom=rms&rmsCode=AB12&x=1" gives "AB12". When no "&"
            // follows, indexOf returns -1, substring throws, and neither resid nor restitle is
            // added.
            if (mUserMessage.getNotifyUrl().contains("&messagefrom=rms")) {
                try {
                    toDetail.putExtra(
                            "resid",
                            mUserMessage.getNotifyUrl().substring(
                                    mUserMessage.getNotifyUrl().indexOf(
                                            "rmsCode=") + 8,
                                    mUserMessage.getNotifyUrl().indexOf("&", mUserMessage.getNotifyUrl().indexOf("rmsCode="))));
                    toDetail.putExtra("restitle", mUserMessage.getMessageTitle());
                } catch (Exception e) {

                }
            }
            if (mUserMessage.getNotifyUrl().contains("sharetype=1")) {
                toDetail.putExtra("canShare", true);
                toDetail.putExtra("dataJson",
                        ShareOperator.msg2ShareJson(mUserMessage));
            }
            toDetail.putExtra("canComplaint", true);
            context.startActivity(toDetail);
        } catch (Exception e) {
            // A failure anywhere before startActivity is printed, and the web view is not opened.
            e.printStackTrace();
        }

    }
}
