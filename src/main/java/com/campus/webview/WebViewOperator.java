/*
 * Sends page-initiated actions on notice replies and on a resource's praise and favorite state to
 * the server through MyApplication's network interface, and reads the results of the contact and
 * video pickers. Each network method passes an HttpGetInterFace whose onResult parses the response
 * text as JSON and reports to the shared AsyEvent callback, as a String or a Map depending on the
 * method. Praise and collection responses are nested: the outer object's "Success" field holds a
 * second JSON text carrying "type" and "msg", and a type of "0" also posts a ResEvent on the
 * default EventBus. The picker helpers query the ContentResolver synchronously and return their
 * value directly.
 */
package com.campus.webview;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.campus.application.MyApplication;
import com.campus.conmon.Constants;
import com.campus.conmon.HttpGetNetData.HttpGetInterFace;
import com.campus.res.bean.ResEvent;
import com.campus.webview.alitools.AliAPIHelper;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.utils.PreferencesUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * webview 的提供的js返回值
 */
public class WebViewOperator {
    private Context context;
    /**
     * May be null; the response handlers check it before each call. The onSuccess payload differs:
     * a Map from getReplyCount, resRestore and getIsRestore, a String from replyNotify, resPraise
     * and deletRestore.
     */
    private AsyEvent callback;

    public WebViewOperator(Context context, AsyEvent callback) {
        super();
        this.context = context;
        this.callback = callback;
    }

    /**
     * 名片识别
     */
    public void VCardScan(String bitmap) {
        // The image string and the callback go straight to AliAPIHelper; no result handling
        // happens here.
        AliAPIHelper.getVCardSanResult(bitmap, callback);
    }

    /**
     * 身份证识别
     */
    public void idCardScan(String bitmap) {
        AliAPIHelper.getIdCardSanResult(bitmap, callback);
    }

    /**
     * 查询评论数
     */
    public void getReplyCount(String messageId, String contactId, String userCode) {
        String url = Constants.BUSINESS_URL + "web/smsphoneshowbackcount.action";
        // With a null or empty messageId no request is sent and the callback never fires.
        if (!TextUtils.isEmpty(messageId))
            MyApplication.getInstance().getNetInterFace().getNotifyReplayCount(url, messageId,
                    contactId, userCode, new HttpGetInterFace() {

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onResult(String result) {
                            try {
                                // A null or empty response produces no callback, and a JSON error
                                // is only printed, so the caller hears nothing in either case.
                                if (result != null && result.length() > 0) {
                                    JSONObject json = new JSONObject(result);
                                    Map<String, String> resultMap = new HashMap<String, String>();
                                    // The send id is looked up under the literal key
                                    // "smsback.sendid" and the count under "count"; they reach the
                                    // callback as "sendid" and "reply_count".
                                    resultMap.put("sendid", PreferencesUtils.isNull(json, "smsback.sendid"));
                                    resultMap.put("reply_count", PreferencesUtils.isNull(json, "count"));

                                    if (callback != null) {
                                        callback.onSuccess(resultMap);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

    }

    /**
     * 回复
     */

    public void replyNotify(String messageId, String contactId,
                            String content, String userCode, String ismyself) {
        String httpUrl = Constants.BUSINESS_URL + "web/smsback.action";
        MyApplication.getInstance().getNetInterFace().getNotifyReplay(httpUrl, messageId,
                contactId, content, userCode, ismyself, new HttpGetInterFace() {

                    @Override
                    public void onStart() {
                        // Only this request forwards onStart to the callback; the others leave it
                        // empty.
                        if (callback != null)
                            callback.onStart();
                    }

                    @Override
                    public void onResult(String result) {
                        try {
                            if (result != null && result.length() > 0) {
                                JSONObject json = new JSONObject(result);
                                // Only the response's "type" string is passed on.
                                String resultCode = PreferencesUtils.isNull(json, "type");
                                if (callback != null)
                                    callback.onSuccess(resultCode);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse error reports onFailure(null), while a null or empty
                            // response reports nothing.
                            if (callback != null)
                                callback.onFailure(null);
                        }
                    }
                });
    }

    /*
     * 资源点赞
     */
    public void resPraise(String usercode, String sourceid, String str,
                          String title, String path, String mImages) {

        // Sent as action "resZan" with the params slot fixed at "1", whereas resRestore passes its
        // own params argument in the same place.
        MyApplication.getInstance().getNetInterFace()
                .getResourceRestore("resZan", usercode, sourceid, str, title,
                        path, "1", mImages, new HttpGetInterFace() {

                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onResult(String result) {

                                try {
                                    if (result != null && result.length() > 0) {
                                        JSONObject json = new JSONObject(result);
                                        String resultstr = PreferencesUtils.isNull(
                                                json, "Success");

                                        // The "Success" value is itself JSON text and is parsed
                                        // again, e.g. {"Success":"{\"type\":\"0\"}"} gives type
                                        // "0". If Success is empty, this constructor throws and
                                        // the broad catch only prints it, so no callback fires.
                                        JSONObject jsonst = new JSONObject(
                                                resultstr);
                                        String type = PreferencesUtils.isNull(
                                                jsonst, "type");

                                        // Any non-empty type goes to the callback; only "0" also
                                        // posts ADD_PRAISE for sourceid to EventBus subscribers.
                                        if (type != null && type.length() > 0) {
                                            if (callback != null)
                                                callback.onSuccess(type);
                                        }
                                        if ("0".equals(type))
                                            EventBus.getDefault().post(new ResEvent(sourceid, ResEvent.ADD_PRAISE));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
    }

    /*
     * 资源收藏
     */

    public void resRestore(String usercode, String sourceid, String str,
                           String title, String path, String params, String mImages) {
        MyApplication.getInstance().getNetInterFace()
                .getResourceRestore("resCollection_add", usercode, sourceid,
                        str, title, path, params, mImages,
                        new HttpGetInterFace() {

                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onResult(String result) {
                                try {
                                    if (result != null && result.length() > 0) {
                                        JSONObject json = new JSONObject(result);
                                        String resultstr = PreferencesUtils.isNull(
                                                json, "Success");
                                        JSONObject jsonst = new JSONObject(
                                                resultstr);
                                        String type = PreferencesUtils.isNull(
                                                jsonst, "type");

                                        // Same nested parse as resPraise, but type and msg are
                                        // sent together as a Map, and a "0" type posts
                                        // ADD_COLLECTION instead.
                                        if (type != null && type.length() > 0) {
                                            Map<String, String> resultMap = new HashMap<String, String>();
                                            resultMap
                                                    .put("type", type);
                                            resultMap.put("msg", PreferencesUtils.isNull(jsonst, "msg"));

                                            if (callback != null)
                                                callback.onSuccess(resultMap);
                                        }
                                        if ("0".equals(type))
                                            EventBus.getDefault().post(new ResEvent(sourceid, ResEvent.ADD_COLLECTION));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
    }

    /*
     * 取消收藏
     */

    public void deletRestore(String currentTypecode, String code) {

        MyApplication.getInstance().getNetInterFace()
                .getDeletRestoreRes(currentTypecode, code, new HttpGetInterFace() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onResult(String result) {

                        try {
                            if (result != null && result.length() > 0) {
                                JSONObject json = new JSONObject(result);
                                String resultstr = PreferencesUtils.isNull(
                                        json, "Success");
                                // Only this request checks that "Success" is non-empty before the
                                // second parse; the type is then passed on even when empty, and no
                                // EventBus event is posted.
                                if (resultstr != null && resultstr.length() > 0) {
                                    JSONObject jsonst = new JSONObject(
                                            resultstr);
                                    String type = PreferencesUtils.isNull(
                                            jsonst, "type");
                                    if (callback != null) callback.onSuccess(type);

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /*
     * 是否收藏
     */
    public void getIsRestore(String usercode, String type, String sourceid) {
        MyApplication.getInstance().getNetInterFace().getIsRestoreRes(usercode, type, sourceid, new HttpGetInterFace() {

            @Override
            public void onStart() {
            }

            @Override
            public void onResult(String result) {
                try {
                    if (result != null && result.length() > 0) {
                        JSONObject json = new JSONObject(result);
                        String resultstr = PreferencesUtils.isNull(
                                json, "Success");
                        if (resultstr != null && resultstr.length() > 0) {
                            JSONObject jsonst = new JSONObject(
                                    resultstr);
                            // type and msg are both sent, either possibly empty, once a non-empty
                            // Success is found.
                            Map<String, String> resultMap = new HashMap<String, String>();
                            resultMap.put("type", PreferencesUtils.isNull(jsonst, "type"));
                            resultMap.put("msg", PreferencesUtils.isNull(jsonst, "msg"));
                            if (callback != null) callback.onSuccess(resultMap);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取视频地址
     */
    public String getVideoPath(Intent data) {
        // Resolves a picked video URI to a file path through the DATA column, returning "" rather
        // than null when the cursor is null or has no rows. getColumnIndexOrThrow throws if the
        // provider lacks that column, and nothing here catches it.
        String path = "";
        Uri selectedVideo = data.getData();

        Cursor cursor = context.getContentResolver().query(selectedVideo, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                path = cursor.getString(columnIndex);
            }
            cursor.close();
        }
        return path;
    }

    /**
     * 从选择结果获取联系人姓名
     */
    public String getName(Intent data) {
        // Reads the picked contact's _ID, then looks up its phone rows by CONTACT_ID and takes the
        // name from those rows, so a contact without any phone row gives null. Any exception,
        // including a null phones cursor, returns null; the finally block closes both cursors on
        // every exit, the early return included.
        String contactName = null;
        // 创建内容解析者
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        Cursor phones = null;
        try {
            cursor = contentResolver.query(data.getData(),
                    new String[]{Contacts._ID, Contacts.HAS_PHONE_NUMBER},
                    null, null, null);
            // A null cursor or a URI with no matching row ends the lookup with null.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            String contactId = cursor.getString(cursor.getColumnIndexOrThrow(Contacts._ID));

            // 查询该联系人的号码记录
            phones = context.getContentResolver().query(
                    Phone.CONTENT_URI, null, Phone.CONTACT_ID + "=?",
                    new String[]{contactId}, null);

            // Each row overwrites the previous value, so the last row's DISPLAY_NAME is returned.
            while (phones.moveToNext()) {

                contactName = phones
                        .getString(phones
                                .getColumnIndex(Phone.DISPLAY_NAME));
            }

        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (phones != null) {
                phones.close();
            }
        }
        return contactName;
    }

    /**
     * 从选择结果获取联系人的电话号码
     */
    public String getPhoneNumber(Intent data) {
        // Same two-query lookup as getName, but phone rows are queried only when HAS_PHONE_NUMBER
        // is above 0; otherwise, or on any exception, the result is null.
        String phoneNum = null;
        // 创建内容解析者
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        Cursor phones = null;
        try {
            cursor = contentResolver.query(data.getData(),
                    new String[]{Contacts._ID, Contacts.HAS_PHONE_NUMBER},
                    null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            String contactId = cursor.getString(cursor.getColumnIndexOrThrow(Contacts._ID));
            if (cursor.getInt(cursor
                    .getColumnIndexOrThrow(Contacts.HAS_PHONE_NUMBER)) > 0) {
                // 获取手机号
                phones = context.getContentResolver().query(
                        Phone.CONTENT_URI, null, Phone.CONTACT_ID + "=?",
                        new String[]{contactId}, null);
                // When a contact has several numbers, each overwrites the last, so with two rows
                // the second row's number is returned.
                while (phones.moveToNext()) {
                    String phoneNumber = phones.getString(phones
                            .getColumnIndex(Phone.NUMBER));
                    phoneNum = phoneNumber;
                }
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (phones != null) {
                phones.close();
            }
        }
        return phoneNum;
    }

}
