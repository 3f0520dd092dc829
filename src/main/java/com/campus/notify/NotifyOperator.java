/*
 * Wraps the notification server endpoints: each public method adds its arguments to a shared
 * parameter map, posts it with OKGoUtil to an action under Constants.BUSINESS_URL, and hands the
 * result to the OKGoEvent callback given at construction. List responses are turned into
 * StudyMessage, SelectBean, SignData or UserData lists, and parseStudyMessage maps each notice
 * object field by field. Some calls also publish counts on the default EventBus: unread totals as
 * UpdateEvent(0), and confirmed and unconfirmed counts as UpdateNumEvent. The map is created once
 * and only ever added to, so a request carries every key left by earlier calls on the same
 * instance, and later values replace earlier ones for the same key.
 */
package com.campus.notify;

import android.content.Context;

import com.campus.conmon.Constants;
import com.campus.http.okgo.CommonParse;
import com.campus.http.okgo.JsonUtils;
import com.campus.http.okgo.OKGoEvent;
import com.campus.http.okgo.OKGoUtil;
import com.campus.inspection.bean.UpdateNumEvent;
import com.campus.notify.bean.SignData;
import com.campus.notify.bean.UpdateEvent;
import com.campus.notify.bean.UserData;
import com.campus.view.dialog.SelectBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mx.garrano.model.StudyMessage;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotifyOperator {
    private Context context;
    /**
     * Shared by every request and never cleared. One instance used for getNotice and then
     * getNoticeSender sends noticetype, sendtime and the paging keys to the sender endpoint as
     * well.
     */
    private Map<String, String> params = new HashMap<>();
    private OKGoEvent callback;
    private String userCode = "";
    private Gson gson = JsonUtils.getGson();


    public NotifyOperator(Context context, OKGoEvent callback){
        this.context = context;
        this.callback = callback;
        this.userCode = PreferencesUtils.getSharePreStr(context, "account_username");
        // usercode is put once here from the account_username preference, so every request from
        // this instance includes it.
        params.put("usercode", userCode);
    }


    /**
     * Builds a StudyMessage from one notice object. Text fields go through
     * PreferencesUtils.isNull, and numeric fields through PreferencesUtils.isInt or through
     * convert2Int and convert2Long with the second argument as the fallback: 8 for messageType, 0
     * elsewhere.
     */
    private StudyMessage parseStudyMessage(JSONObject obj) {
        StudyMessage msg = new StudyMessage();
        msg.setNotifyId(PreferencesUtils.isNull(obj, "notifyId"));
        msg.setMessageType(StringUtils.convert2Int(PreferencesUtils.isNull(obj, "messageType"), 8));
        //通知类型为8，缺省时填充
        msg.setFromJID(PreferencesUtils.isNull(obj, "fromJID"));
        msg.setFromName(PreferencesUtils.isNull(obj, "fromName"));
        msg.setFromImageURL(PreferencesUtils.isNull(obj, "fromImageURL"));
        msg.setToJid(PreferencesUtils.isNull(obj, "toJID"));
        msg.setToName(PreferencesUtils.isNull(obj, "toName"));
        msg.setToImageURL(PreferencesUtils.isNull(obj, "toImageURL"));
        msg.setId(PreferencesUtils.isNull(obj, "messageid"));
        msg.setMessageTitle(PreferencesUtils.isNull(obj, "meaasgeTitle"));
        msg.setTextContent(PreferencesUtils.isNull(obj, "textContent"));
        msg.setImgContent(PreferencesUtils.isNull(obj, "imgContent"));
        msg.setAudioLong(StringUtils.convert2Int(PreferencesUtils.isNull(obj, "audioLong"), 0));
        // Decoded twice, so a value sent as %2520 becomes %20 after the first pass and a space
        // after the second; a single pass would leave escapes in the stored audio content.
        msg.setAudioContent(URLDecoder.decode(URLDecoder.decode(PreferencesUtils.isNull(obj, "audioContent"))));
        msg.setNotifyUrl(PreferencesUtils.isNull(obj, "notifyUrl"));
        msg.setLevel(StringUtils.convert2Int(PreferencesUtils.isNull(obj, "level"), 0));
        msg.setNote(PreferencesUtils.isNull(obj, "note"));
        msg.setNotifyClassify(PreferencesUtils.isNull(obj, "notifyClassify"));
        msg.setStatisticMark(StringUtils.convert2Int(PreferencesUtils.isNull(obj, "statisticMark"), 0));
        msg.setStatisticSumCount(PreferencesUtils.isInt(obj, "statisticSumCount"));
        msg.setUnconfirmedCount(PreferencesUtils.isInt(obj, "unconfirmedCount"));
        msg.setStatisticConfirmType(PreferencesUtils.isInt(obj, "statisticConfirmType"));
        msg.setMessageDate(StringUtils.convert2Long(PreferencesUtils.isNull(obj, "messageDate"), 0L));
        msg.setAccountType(PreferencesUtils.isInt(obj, "accountType"));
        msg.setSignaturetype(PreferencesUtils.isNull(obj, "signaturetype"));
        msg.setTotype(PreferencesUtils.isNull(obj, "totype"));
        msg.setSenderJID(PreferencesUtils.isNull(obj, "senderJID"));
        msg.setSenderName(PreferencesUtils.isNull(obj, "senderName"));
        msg.setSenderImageUrl(PreferencesUtils.isNull(obj, "senderImageURL"));
        // realNote is filled from the same note key as note above.
        msg.setRealNote(PreferencesUtils.isNull(obj, "note"));

        return msg;
    }

    /**
     * 消息确认
     */
    public void confirmMsg(String messageId){
        // Sends the user code under user.usercode as well as under the usercode key set by the
        // constructor; the raw response string reaches the callback unparsed.
        params.put("user.usercode", userCode);
        params.put("homework.id", messageId);

        new OKGoUtil().post(Constants.BUSINESS_URL + "conformhomework.action", params, context, new CommonParse(callback) {
            @Override
            protected void parse(String response) {
                callback.onSuccess(response);
            }
        });
    }

    public void getMySign(int totype, String groupId){
        params.put("user.usercode", userCode);
        // totype is sent as its decimal string; the result reaches the callback as a list of
        // SignData.
        params.put("totype", totype + "");
        params.put("groupJID", groupId);

        new OKGoUtil().post(Constants.BUSINESS_URL + "get_mysignature.action", params, context, new CommonParse(callback, "signaturelist") {
            protected void parse(String response) {
                // TypeToken keeps the List<SignData> element type, which a plain List.class would
                // lose to erasure, so Gson builds SignData instances rather than generic maps.
                Type type = new TypeToken<List<SignData>>() {}.getType();
                List<SignData> data = gson.fromJson(response, type);
                callback.onSuccess(data);
            }
        });
    }

    /**
     * 获取通知列表
     * @param type
     * @param sendTime
     * @param senderUserCodes
     * @param page
     */
    public void getNotice(String type, String senderUserCodes, String sendTime, int page){
        params.put("noticetype", type);
        params.put("sendusercode", senderUserCodes);
        params.put("sendtime", sendTime);
        params.put("pageIndex", page + "");
        // Page size is fixed at 10 and the page number is sent as a string, so page 2 becomes
        // pageIndex=2.
        params.put("pageNum", "10");

        new OKGoUtil().post(Constants.BUSINESS_URL + "get_notice.action", params, context, new CommonParse(callback, "") {
            protected void parse(String response){
                try {
                    JSONObject object = new JSONObject(response);
                    // The unread count comes from noreadtotal and is published before noticeList
                    // is read. Listeners still get the count when that array is missing and the
                    // callback then receives onFailure.
                    int total = PreferencesUtils.isInt(object, "noreadtotal");
                    EventBus.getDefault().post(new UpdateEvent(0).setValue(total));

                    JSONArray array = object.getJSONArray("noticeList");
                    List<StudyMessage> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++){
                        JSONObject itemJson = array.getJSONObject(i);
                        StudyMessage messageItem = parseStudyMessage(itemJson);
                        list.add(messageItem);
                    }
                    callback.onSuccess(list);
                } catch (Exception e) {
                    callback.onFailure(null);
                }
            }
        });
    }

    /**
     * 获取未读通知列表
     * @param type
     * @param sendTime
     * @param senderUserCodes
     * @param page
     */
    public void getNoticeNoread(String type, String senderUserCodes, String sendTime, int page){
        params.put("noticetype", type);
        params.put("sendusercode", senderUserCodes);
        params.put("sendtime", sendTime);
        params.put("pageIndex", page + "");
        params.put("pageNum", "10");

        new OKGoUtil().post(Constants.BUSINESS_URL + "get_notice_noread.action", params, context, new CommonParse(callback, "") {
            protected void parse(String response){
                try {
                    JSONObject object = new JSONObject(response);
                    // Unlike getNotice, the unread count is read from the total key here.
                    int total = PreferencesUtils.isInt(object, "total");
                    EventBus.getDefault().post(new UpdateEvent(0).setValue(total));

                    JSONArray array = object.getJSONArray("noticeList");
                    List<StudyMessage> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++){
                        JSONObject itemJson = array.getJSONObject(i);
                        StudyMessage messageItem = parseStudyMessage(itemJson);
                        list.add(messageItem);
                    }
                    callback.onSuccess(list);
                } catch (Exception e) {
                    callback.onFailure(null);
                }
            }
        });
    }

    /**
     * 获取已发送通知列表
     * @param type
     * @param sendTime
     * @param senderUserCodes
     * @param page
     */
    public void getNoticeSend(String type, String senderUserCodes, String sendTime, int page){
        params.put("noticetype", type);
        params.put("sendusercode", senderUserCodes);
        params.put("sendtime", sendTime);
        params.put("pageIndex", page + "");
        params.put("pageNum", "10");

        new OKGoUtil().post(Constants.BUSINESS_URL + "get_noticeSend.action", params, context, new CommonParse(callback, "noticeList") {
            protected void parse(String response){
                try {
                    // The response is parsed directly as an array. getNotice and getNoticeNoread
                    // instead parse an object and read noticeList from it; CommonParse is given
                    // noticeList here and an empty string there.
                    JSONArray array = new JSONArray(response);
                    List<StudyMessage> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++){
                        JSONObject itemJson = array.getJSONObject(i);
                        StudyMessage messageItem = parseStudyMessage(itemJson);
                        list.add(messageItem);
                    }
                    callback.onSuccess(list);
                } catch (Exception e) {
                    callback.onFailure(null);
                }
            }
        });
    }

    /**
     * 获取通知发送者列表
     * @param type
     */
    public void getNoticeSender(int type){
        params.put("searchtype", type + "");

        new OKGoUtil().post(Constants.BUSINESS_URL + "get_notice_senduser.action", params, context, new CommonParse(callback, "senderUserList") {
            protected void parse(String response){
                try {
                    JSONArray array = new JSONArray(response);
                    List<SelectBean> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++){
                        JSONObject itemJson = array.getJSONObject(i);
                        // Each sender becomes a SelectBean whose id comes from code and whose name
                        // comes from name; missing fields go through PreferencesUtils.isNull like
                        // the notice fields.
                        SelectBean senderData = new SelectBean();
                        senderData.id = PreferencesUtils.isNull(itemJson, "code");
                        senderData.name = PreferencesUtils.isNull(itemJson, "name");
                        list.add(senderData);
                    }
                    callback.onSuccess(list);
                } catch (Exception e) {
                    callback.onFailure(null);
                }
            }
        });
    }

    /**
     * 获取确认人员列表
     */
    public void getNoticeSureUser(String messageId, String searchType,  int page){
        params.put("messageid", messageId);
        params.put("searchtype", searchType);
        params.put("pageIndex", page + "");
        // This endpoint takes pageSize rather than the pageNum key set by the notice list calls;
        // once set, both keys stay in the map for later requests.
        params.put("pageSize", "10");

        new OKGoUtil().post(Constants.BUSINESS_URL + "get_noticeSureUser.action", params, context, new CommonParse(callback, "") {
            protected void parse(String response){//confirmednum--已确认人数 unconfirmednum--未确认人数;
                try {
                    JSONObject object = new JSONObject(response);

                    // getString yields the userList value as JSON text, which Gson then parses
                    // into UserData objects further down.
                    String list = object.getString("userList");
                    List<Integer> nums = new ArrayList<>();
                    // The order is fixed: index 0 holds confirmednum and index 1 unconfirmednum,
                    // so 12 confirmed and 3 unconfirmed give [12, 3].
                    nums.add(PreferencesUtils.isInt(object, "confirmednum"));
                    nums.add(PreferencesUtils.isInt(object, "unconfirmednum"));

                    EventBus.getDefault().post(new UpdateNumEvent().setNums(nums));

                    Type type = new TypeToken<List<UserData>>() {}.getType();
                    List<UserData> userList = gson.fromJson(list, type);
                    callback.onSuccess(userList);
                } catch (Exception e) {
                    // Only this method prints the stack trace before reporting onFailure(null).
                    e.printStackTrace();
                    callback.onFailure(null);
                }
            }
        });
    }

    /**
     * 获取通知类型列表
     */
    public void getNoticeType(){

        // Adds no parameters of its own and posts whatever the shared map already holds, at least
        // usercode.
        new OKGoUtil().post(Constants.BUSINESS_URL + "get_notice_type.action", params, context, new CommonParse(callback, "notifyClassifyList") {
            protected void parse(String response){
                try {
                    JSONArray array = new JSONArray(response);
                    List<SelectBean> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++){
                        JSONObject itemJson = array.getJSONObject(i);
                        SelectBean senderData = new SelectBean();
                        senderData.id = PreferencesUtils.isNull(itemJson, "code");
                        senderData.name = PreferencesUtils.isNull(itemJson, "name");
                        list.add(senderData);
                    }
                    callback.onSuccess(list);
                } catch (Exception e) {
                    callback.onFailure(null);
                }
            }
        });
    }

    public void getOnlineList(String jids){
        // jids is sent exactly as passed, and the raw response string goes to the callback without
        // parsing.
        params.put("jids", jids);

        new OKGoUtil().post(Constants.BUSINESS_URL + "getuseronlinelist.action", params, context, new CommonParse(callback) {
            protected void parse(String response){
                callback.onSuccess(response);
            }
        });
    }
}
