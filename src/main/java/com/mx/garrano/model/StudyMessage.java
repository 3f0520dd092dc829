/*
 * Serializable chat or notification message carrying sender, receiver, content, timing and
 * statistics fields, almost all of them read and written through plain accessors. The one
 * transformed field is the appended data. addData wraps a module name and a payload in a JSON
 * object, encrypts it with Utils.encrypt and URL-encodes it. getMessage_append_data undoes that
 * when it can and otherwise returns the stored text, while getOrgMessage_append_data always
 * returns the stored form. needIgnorePlanMsg gives a yes or no from messageType and accountType.
 */
package com.mx.garrano.model;

import android.text.TextUtils;

import com.mx.garrano.utils.UrlEncoderUtils;
import com.mx.garrano.utils.Utils;

import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONObject;

public class StudyMessage implements Serializable {

    /**
     * Empty by default; the constructor sets it to empty again.
     */
    private String appointJids = "";
    // 附加消息
    private String messageAppendData = "";
    //服务器类型
    private String serverType = "";
    //原始消息
    private String realNote = "";
    //消息Base64内容
    private String messageBase64 = "";
    //是否显示时间
    private boolean showTime = false;
    //消息id
    private String id = "";
    //接收人jid
    private String toJid = "";
    //接收人昵称
    private String toName = "";
    //接收人头像地址
    private String toImageURL = "";
    //发送人jid
    private String fromJID = "";
    //发送人头像地址
    private String fromImageURL = "";
    //发送人昵称
    private String fromName = "";
    //接收消息的角色
    private int role = 0;
    //消息状态
    private int satus = 0;
    /**
     * Notification status, 0 by default. It is separate from satus, which setStatus writes.
     */
    private int notifyStatus = 0;
    //消息标题
    private String messageTitle = "";
    //消息文本内容
    private String textContent = "";
    //消息图片内容
    private String imgContent = "";
    //语音消息长度
    private int audioLong = 0;
    //时间戳
    private long date = System.currentTimeMillis();
    //语音消息内容
    private String audioContent = "";
    /**
     * Notification link text, empty by default.
     */
    private String notifyUrl = "";
    //消息内容
    private String note = "";
    //url消息id
    private String urlMessageId = "";
    //语音播放状态
    private int soundStatus = 0;
    //消息类型
    private int messageType = 0;
    /**
     * Defaults to 2, unlike most int fields here, which start at 0.
     */
    private int level = 2;
    //小图片
    private String smallBitmap = "";
    //通知分类
    private String notifyClassify = "";
    //消息是否需要统计
    private int statisticMark = 0;
    //消息统计的总条数
    private int statisticSumCount = 0;
    //消息未确认的条数
    private int unconfirmedCount = 0;
    //消息统计确认的类型
    private int statisticConfirmType = 0;
    /**
     * Like date, this defaults to the wall-clock milliseconds at construction, so an unset message
     * still has a creation-time value. The two timestamps are set independently.
     */
    private long messageDate = System.currentTimeMillis();
    //通知id
    private String notifyId = "";
    /**
     * Defaults to 2; needIgnorePlanMsg tests this field for 11.
     */
    private int accountType = 2;
    /**
     * Signature fields, stored as strings and empty by default.
     */
    private String signature = "";
    private String signatureid = "";
    private String signaturetype = "";
    // 多聊接收人类型
    private String totype = "";
    /**
     * Sender identity kept apart from fromJID, fromName and fromImageURL; nothing in this class
     * copies values between the two sets.
     */
    private String senderJID = "";
    private String senderName = "";
    private String senderImageUrl = "";

    private int showType = 0;

    /**
     * Plain string field, empty by default.
     */
    private String yaid = "";

	/**
	 * Video content and its length, mirroring audioContent and audioLong; they default to empty
	 * and 0.
	 */
	private String videoContent = "";
	
	private int videoLong = 0;

    /**
     * Sets these six fields to the same values their initializers already give.
     */
    public StudyMessage() {
        appointJids = "";
        messageAppendData = "";
        realNote = "";
        serverType = "";
        showTime = false;
        messageBase64 = "";
    }

    /**
     * Stores {"module_sort": module_sort, "module_data": module_date} as encrypted, URL-encoded
     * text, replacing any earlier appended data; note that the payload goes in under the key
     * module_data. Any exception from building the JSON, encrypting or encoding is swallowed, so
     * the previous value stays in place.
     */
    public void addData(String module_sort, String module_date) {
        JSONObject data = new JSONObject();
        try {
            data.put("module_sort", module_sort);
            data.put("module_data", module_date);
            setMessage_append_data(URLEncoder.encode(Utils.encrypt(data.toString())));
        } catch (Exception e) {
        }
    }

    /**
     * description 数据字符串encode
     */
    public void addData(String module_sort, JSONObject module_date) {
        // Encoded the same way as the String overload. Here the payload goes in as a nested JSON
        // object, so after decoding module_data is an object rather than a quoted string.
        JSONObject data = new JSONObject();
        try {
            data.put("module_sort", module_sort);
            data.put("module_data", module_date);
            setMessage_append_data(URLEncoder.encode(Utils.encrypt(data.toString())));
        } catch (Exception e) {
        }
    }

    public int getAccountType() {
        return accountType;
    }

    public String getAppointJids() {
        return appointJids;
    }

    public String getAudioContent() {
        return audioContent;
    }

    public int getAudioLong() {
        return audioLong;
    }

    public long getDate() {
        return date;
    }

    public String getFromImageURL() {
        return fromImageURL;
    }

    public String getFromJID() {
        return fromJID;
    }

    public String getFromName() {
        return fromName;
    }

    public String getId() {
        return id;
    }

    public String getImgContent() {
        return imgContent;
    }

    public int getLevel() {
        return level;
    }

    public long getMessageDate() {
        return messageDate;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public int getMessageType() {
        return messageType;
    }

    /**
     * Returns the decrypted JSON text when the stored value looks encoded; otherwise it returns
     * the stored value. An empty value comes back unchanged. Text that already contains
     * module_sort is treated as plain JSON and is not decrypted.
     */
    public String getMessage_append_data() {
        String result = "";
        try {
            if (!TextUtils.isEmpty(messageAppendData)) {
                if (!messageAppendData.contains("module_sort")) {
                    // URL-decodes only when UrlEncoderUtils reports the text as encoded, so both
                    // URL-encoded and bare encrypted values can reach Utils.decrypt here.
                    if (UrlEncoderUtils.hasUrlEncoded(messageAppendData)) {
                        result = Utils.decrypt(URLDecoder.decode(messageAppendData));

                    } else {
                        result = Utils.decrypt(messageAppendData);
                    }

                    // An empty decryption result is not returned; control falls through to return
                    // the stored text instead.
                    if (!TextUtils.isEmpty(result)) {
                       return result;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while decoding or decrypting also gives back the stored text, so these
            // steps never make the getter throw.
            return messageAppendData;
        }
        return messageAppendData;
    }

    public String getMessage_base64() {
        return messageBase64;
    }

    public String getNote() {
        return note;
    }

    public String getNotifyClassify() {
        return notifyClassify;
    }

    public String getNotifyId() {
        return notifyId;
    }

    public int getNotifyStatus() {
        return notifyStatus;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    /**
     * The stored appended data exactly as written by addData or setMessage_append_data, with no
     * decoding.
     */
    public String getOrgMessage_append_data() {
        return messageAppendData;
    }
    public String getRealNote() {
        return realNote;
    }

    public int getRole() {
        return role;
    }

    /**
     * This field is written through setStatus; there is no setSatus.
     */
    public int getSatus() {
        return satus;
    }

    public String getSenderImageUrl() {
        return senderImageUrl;
    }

    public String getSenderJID() {
        return senderJID;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getServer_type() {
        return serverType;
    }

    public int getShowType() {
        return showType;
    }

    public String getSignature() {
        return signature;
    }

    public String getSignatureid() {
        return signatureid;
    }

    public String getSignaturetype() {
        return signaturetype;
    }

    public String getSmallBitmap() {
        return smallBitmap;
    }

    public int getSoundStatus() {
        return soundStatus;
    }

    public int getStatisticConfirmType() {
        return statisticConfirmType;
    }

    public int getStatisticMark() {
        return statisticMark;
    }

    public int getStatisticSumCount() {
        return statisticSumCount;
    }

    public String getTextContent() {
        return textContent;
    }

    public String getToImageURL() {
        return toImageURL;
    }

    public String getToJid() {
        return toJid;
    }

    public String getToName() {
        return toName;
    }

    public String getTotype() {
        return totype;
    }

    public int getUnconfirmedCount() {
        return unconfirmedCount;
    }

    public String getUrlMessageId() {
        return urlMessageId;
    }

    public String getVideoContent() {
        return videoContent;
    }

    public int getVideoLong() {
        return videoLong;
    }

    public String getYaid() {
        return yaid;
    }

    public boolean isShowTime() {
        return showTime;
    }

    /**
     * True only when messageType is 1, 2 or 3 and accountType is 11. For example, messageType 2
     * with accountType 11 gives true, while the default accountType of 2 gives false for any type.
     */
    public boolean needIgnorePlanMsg(){
        if((messageType == 1||messageType == 2||messageType == 3)&&accountType == 11){
            return true;
        }
        return false;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public void setAppointJids(String appointJids) {
        this.appointJids = appointJids;
    }

    public void setAudioContent(String audioContent) {
        this.audioContent = audioContent;
    }

    public void setAudioLong(int audioLong) {
        this.audioLong = audioLong;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setFromImageURL(String fromImageURL) {
        this.fromImageURL = fromImageURL;
    }

    public void setFromJID(String fromJID) {
        this.fromJID = fromJID;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImgContent(String imgContent) {
        this.imgContent = imgContent;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMessageDate(long messageDate) {
        this.messageDate = messageDate;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    /**
     * Stores the value exactly as given. getMessage_append_data accepts plain JSON containing
     * module_sort as well as encrypted text, so callers may pass either.
     */
    public void setMessage_append_data(String value) {
        this.messageAppendData = value;
    }

    public void setMessage_base64(String value) {
        this.messageBase64 = value;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setNotifyClassify(String notifyClassify) {
        this.notifyClassify = notifyClassify;
    }

    public void setNotifyId(String notifyId) {
        this.notifyId = notifyId;
    }

    public void setNotifyStatus(int notifyStatus) {
        this.notifyStatus = notifyStatus;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setRealNote(String realNote) {
        this.realNote = realNote;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setSenderImageUrl(String senderImageUrl) {
        this.senderImageUrl = senderImageUrl;
    }

    public void setSenderJID(String senderJID) {
        this.senderJID = senderJID;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setServer_type(String serverType) {
        this.serverType = serverType;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setSignatureid(String signatureid) {
        this.signatureid = signatureid;
    }

    public void setSignaturetype(String signaturetype) {
        this.signaturetype = signaturetype;
    }

    public void setSmallBitmap(String smallBitmap) {
        this.smallBitmap = smallBitmap;
    }

    public void setSoundStatus(int soundStatus) {
        this.soundStatus = soundStatus;
    }

    public void setStatisticConfirmType(int statisticConfirmType) {
        this.statisticConfirmType = statisticConfirmType;
    }

    public void setStatisticMark(int statisticMark) {
        this.statisticMark = statisticMark;
    }

    public void setStatisticSumCount(int statisticSumCount) {
        this.statisticSumCount = statisticSumCount;
    }

    public void setStatus(int satus) {
        this.satus = satus;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public void setToImageURL(String toImageURL) {
        this.toImageURL = toImageURL;
    }

    public void setToJid(String toJid) {
        this.toJid = toJid;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    public void setTotype(String totype) {
        this.totype = totype;
    }

    public void setUnconfirmedCount(int unconfirmedCount) {
        this.unconfirmedCount = unconfirmedCount;
    }

    public void setUrlMessageId(String urlMessageId) {
        this.urlMessageId = urlMessageId;
    }

    public void setVideoContent(String videoContent) {
        this.videoContent = videoContent;
    }

    public void setVideoLong(int videoLong) {
        this.videoLong = videoLong;
    }

    public void setYaid(String yaid) {
        this.yaid = yaid;
    }





}
