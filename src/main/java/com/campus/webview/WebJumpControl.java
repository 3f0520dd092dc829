/*
 * Turns requests from a web page into Android screen launches: each method packs its arguments
 * into Intent extras under the key names the target activity reads, then starts it from the stored
 * Context. Several methods take a URL whose tail after "=" or "&data=" is URL-encoded JSON, decode
 * it and map its fields onto extras. The contact and video pickers use startActivityForResult with
 * request codes from WebViewHelper, so their results reach the hosting Activity's
 * onActivityResult, where WebViewOperator's getName, getPhoneNumber and getVideoPath can read
 * them. No state is kept between calls apart from the Context.
 */
package com.campus.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.campus.activity.ImagePagerActivity;
import com.campus.activity.ResourceAudio;
import com.campus.activity.ResourceReply;
import com.campus.activity.VideoViewActivity;
import com.campus.activity.WebviewActivity;
import com.campus.face.FaceCaptureActivity;
import com.campus.safetrain.MapMarkActivity;
import com.campus.safetrain.model.MapMarkBaseModel;
import com.campus.trace.activity.HomeActivity;
import com.mx.garrano.R;
import com.mx.garrano.activity.SendPitcureActivity;
import com.mx.garrano.menupower.BusinessItem;
import com.mx.garrano.menupower.MenuItemControl;
import com.mx.garrano.notify.NotifyPicsAdd;
import com.mx.garrano.notify.NotifyReplyActivity;
import com.mx.garrano.notify.adjust.SelectNotifyMemberActivity;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.StringUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * webview的所提供的js功能类
 */
public class WebJumpControl {
    /**
     * Used as a plain Context and, in intent2Contact, intent2AddVideo and intent2CaptureFace, cast
     * to Activity; those three throw ClassCastException unless an Activity was passed in.
     */
    private Context context;

    public WebJumpControl(Context context) {
        super();
        this.context = context;
    }

    /**
     * 打电话
     */
    public void intent2Phone(String url) {
        // ACTION_DIAL only opens the dialer with the parsed number filled in; the user still
        // places the call, so no call permission is involved.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * 拍照
     */
    public void intent2TakePhoto(int type) {
        Intent intent = new Intent();
        // type 1 and 2 send the "aliVcard" and "aliIdCard" method keys with the same title; any
        // other value, including 0, falls through to "add" with its own title.
        if (type == 1) {
            intent.putExtra("methods", "aliVcard");
            intent.putExtra("title", "请选择图片");
        } else if (type == 2) {
            intent.putExtra("methods", "aliIdCard");
            intent.putExtra("title", "请选择图片");
        } else {
            intent.putExtra("methods", "add");
            intent.putExtra("title", "添加图片");
        }
        intent.putExtra("type", 1);
        intent.putExtra("ID", "dangerPic");
        intent.setClass(context, SendPitcureActivity.class);
        context.startActivity(intent);
    }

    /**
     * 添加图片
     */
    public void intent2AddPic(int count, int type) {
        Intent intent = new Intent(context, NotifyPicsAdd.class);
        // Same type mapping as intent2TakePhoto, but for any other type no methods or title extra
        // is set at all, rather than an "add" default.
        if (type == 1) {
            intent.putExtra("methods", "aliVcard");
            intent.putExtra("title", "请选择图片");
        } else if (type == 2) {
            intent.putExtra("methods", "aliIdCard");
            intent.putExtra("title", "请选择图片");
        }
        intent.putExtra("count", count);
        intent.putExtra("album", 1);
        context.startActivity(intent);
    }

    /**
     * 选择联系人
     */
    public void intent2Contact(String name) {
        // The picked contact's URI comes back under GET_CONTACT_CODE, and that result Intent is
        // the input getName and getPhoneNumber query.
        Intent intent = new Intent(Intent.ACTION_PICK,
                ContactsContract.Contacts.CONTENT_URI);
        ((Activity) context).startActivityForResult(intent, WebViewHelper.GET_CONTACT_CODE);
    }

    /**
     * 选择视频
     */
    public void intent2AddVideo() {
        // The chosen video returns under REQUEST_VIDEO_CODE; its data URI is what getVideoPath
        // resolves to a file path.
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        intent.setType("video/mp4");
        ((Activity) context).startActivityForResult(intent, WebViewHelper.REQUEST_VIDEO_CODE);
    }

    /**
     * 人脸采集
     */
    public void intent2CaptureFace() {
        Intent intent = new Intent(context, FaceCaptureActivity.class);
        ((Activity) context).startActivity(intent);
    }

    /**
     * 查看图片
     */
    public void intent2Pic(String url) throws JSONException {
        // Everything after the last "=" is taken as the payload and URL-decoded, e.g. a tail of
        // "%7B%22picidx%22%3A%221%22%2C..." decodes to {"picidx":"1",...}.
        String data = url.substring(url.lastIndexOf("=") + 1);
        JSONObject result = new JSONObject(URLDecoder.decode(data));
        List<String> list = new ArrayList<String>();

        // picidx stays text until Integer.valueOf below, so a non-numeric value throws
        // NumberFormatException, which the throws clause does not cover.
        String click_pic_idx = PreferencesUtils.isNull(result, "picidx");
        // getJSONArray throws JSONException when "piclist" is absent; only each entry's "url" ends
        // up in the list, in array order.
        JSONArray jarr = result.getJSONArray("piclist");
        for (int i = 0; i < jarr.length(); i++) {
            PreferencesUtils.isNull(jarr.getJSONObject(i), "name");
            String str2 = PreferencesUtils.isNull(jarr.getJSONObject(i), "url");
            list.add(str2);
        }
        try {
            // Blocks the calling thread for half a second before the viewer starts; an interrupt
            // only prints the stack trace and the launch goes ahead.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Intent intent2 = new Intent(context, ImagePagerActivity.class);
        Bundle bu = new Bundle();
        // The cast holds because list was created as an ArrayList; img_position indexes into this
        // same list.
        bu.putStringArrayList("imgs", (ArrayList<String>) list);
        bu.putInt("img_position", Integer.valueOf(click_pic_idx));
        intent2.putExtras(bu);
        context.startActivity(intent2);
    }

    /**
     * 网页中点击图片查看大图：beansStr 为图片列表（JSON 数组，元素为地址或带 url 的对象；
     * 或以逗号分隔的地址），current 为当前图片的地址或序号
     */
    public void showImgs(String beansStr, String current) {
        // Either form gives the same list: "[\"a.jpg\",{\"url\":\"b.jpg\"}]" and "a.jpg, ,b.jpg"
        // both yield [a.jpg, b.jpg], since blank pieces are dropped. Malformed JSON throws in the
        // JSONArray constructor before any entry is added, so the list stays empty.
        ArrayList<String> list = new ArrayList<String>();
        if (beansStr != null && beansStr.trim().startsWith("[")) {
            try {
                JSONArray jarr = new JSONArray(beansStr.trim());
                for (int i = 0; i < jarr.length(); i++) {
                    JSONObject item = jarr.optJSONObject(i);
                    list.add(item != null ? PreferencesUtils.isNull(item, "url") : jarr.optString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (beansStr != null) {
            for (String str : beansStr.split(",")) {
                if (str.trim().length() > 0) {
                    list.add(str.trim());
                }
            }
        }
        // Nothing opens for a null, empty or unparseable list.
        if (list.size() == 0) {
            return;
        }
        // current is matched first as an address, then as an index: with the list above, "b.jpg"
        // gives 1 and "1" also gives 1, while "5", "-2", "x" or null all end at 0, because
        // parseInt fails or the index is out of range.
        int position = list.indexOf(current);
        if (position < 0) {
            try {
                position = Integer.parseInt(current);
            } catch (NumberFormatException e) {
                position = 0;
            }
        }
        if (position < 0 || position >= list.size()) {
            position = 0;
        }
        Intent intent = new Intent(context, ImagePagerActivity.class);
        Bundle bu = new Bundle();
        bu.putStringArrayList("imgs", list);
        bu.putInt("img_position", position);
        intent.putExtras(bu);
        context.startActivity(intent);
    }

    /**
     * 查看mp3
     */
    public void intent2MP3(String url) throws JSONException {
        // The payload is found as in intent2Pic, but under "mp3idx" and "mp3list".
        String data = url.substring(url.lastIndexOf("=") + 1);
        JSONObject result = new JSONObject(URLDecoder.decode(data));
        String click_pic_idx = PreferencesUtils.isNull(result, "mp3idx");
        JSONArray jarr = result.getJSONArray("mp3list");
        String pic_url = "";
        // Each entry becomes "name,mp3url,duration;" and all are concatenated, e.g. two entries
        // give "a,u1,30;b,u2,45;", which travels as the single "path" extra.
        for (int i = 0; i < jarr.length(); i++) {
            String str = PreferencesUtils.isNull(jarr.getJSONObject(i), "name")
                    + ","
                    + PreferencesUtils.isNull(jarr.getJSONObject(i), "mp3url")
                    + ","
                    + PreferencesUtils.isNull(jarr.getJSONObject(i), "duration")
                    + ";";
            pic_url += str;
        }
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Intent intent2 = new Intent();
        intent2.setClass(context, ResourceAudio.class);
        // Integer.valueOf throws NumberFormatException for a non-numeric mp3idx.
        intent2.putExtra("paly_num", Integer.valueOf(click_pic_idx));
        intent2.putExtra("path", pic_url);
        context.startActivity(intent2);
    }

    /**
     * 跳转业务模块
     */
    public void intent2Module(String url) {
        try {
            // The JSON starts six characters after "&data=", the length of that marker. Without
            // the marker, indexOf returns -1 and the cut starts at index 5; any resulting parse
            // failure is caught below and nothing opens.
            String tem = url.substring(url.indexOf("&data=") + 6);
            String data = URLDecoder.decode(tem);
            JSONObject json = new JSONObject(data);
            BusinessItem businessItem = new BusinessItem();
            businessItem.name = PreferencesUtils.isNull(json, "module_name");
            businessItem.sort = PreferencesUtils.isNull(json, "module_sort");
            businessItem.data = PreferencesUtils.isNull(json, "module_data");
            // Which screen opens is decided by MenuItemControl.intent2Business from these three
            // fields.
            new MenuItemControl(context).intent2Business(businessItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 资源评论
     */
    public void intent2ResReply(String resid) {
        // 打开资源专属评论页面
        Intent intent2 = new Intent();
        intent2.setClass(context, ResourceReply.class);
        intent2.putExtra("resid", resid);
        context.startActivity(intent2);
    }

    /**
     * 手机信息评论
     */
    public void intent2NotifyReply(String messageid, String sendid,
                                   boolean isme) {
        Intent reply = new Intent(context, NotifyReplyActivity.class);
        reply.putExtra("messageid", messageid);
        reply.putExtra("sendid", sendid);
        reply.putExtra("ISMYSELF", isme);
        context.startActivity(reply);
    }

    /**
     * 播放视频
     */
    public void intent2Video(String url) {
        Intent intent = new Intent(context, VideoViewActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * 跳转通用webview
     */
    public void intent2WebView(String title, String url, String resId,
                               int from, boolean useWebTitle) {
        Intent intent = new Intent(context, WebviewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        // resid is left out when null, so the receiver finds no extra rather than a null one.
        if (resId != null)
            intent.putExtra("resid", resId);
        intent.putExtra("from", from);
        intent.putExtra("useWebTitle", useWebTitle);
        context.startActivity(intent);
    }

    /**
     * 播放音频
     */
    public void playAudio(String path, String position) {
        // Same half-second block as intent2Pic; the extras match intent2MP3, so path is forwarded
        // as sent, and position must be numeric for Integer.valueOf.
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Intent intent2 = new Intent();
        intent2.setClass(context, ResourceAudio.class);
        intent2.putExtra("paly_num", Integer.valueOf(position));
        intent2.putExtra("path", path);
        context.startActivity(intent2);
    }

    /**
     * 打开手机信息推荐给模块中成员
     */
    public void intent2SelectMemberForResRecommend(String url, String restitle, String resId, String pic, String userName) {
        Intent selectMemberIntent = new Intent();
        selectMemberIntent.setClass(context,
                SelectNotifyMemberActivity.class);
        // from is fixed at 3 here; note the key "resId", while intent2WebView uses "resid".
        selectMemberIntent.putExtra("from", 3);
        selectMemberIntent.putExtra("url", url);
        selectMemberIntent.putExtra("restitle", restitle);
        selectMemberIntent.putExtra("resId", resId);
        selectMemberIntent.putExtra("pic", pic);
        selectMemberIntent.putExtra("userName", userName);
        context.startActivity(selectMemberIntent);
    }

    /**
     * 地图标记跳转
     */
    public void intent2MapMark(MapMarkBaseModel baseModel) {
        Intent intent = new Intent(context, MapMarkActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("model", baseModel);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 跳转追踪页面
     */
    public void intent2Trace(String bizId, String recordStatus) {
        // recordStatus goes through StringUtils.convert2Int with 0 as its fallback argument, and
        // HomeActivity.startActivity builds the Intent itself.
        HomeActivity.startActivity(context, bizId,
                StringUtils.convert2Int(recordStatus, 0));
    }

    /**
     * 跳转投诉页面
     */
    public void intent2Complaint(String contactId) {
        // The server base and user code are read from shared preferences on every call; only
        // contactId is encoded, e.g. "a&b" becomes "a%26b".
        String url = null;
        // The complained page's address (WebviewActivity's complaintUrl) goes URL-encoded, so its
        // own query stays inside the complaintusercode value.
        url = PreferencesUtils.getSharePreStr(context, "questionUrl")
                + "/web/phoneComplaintsPage.action" + "?usercode="
                + PreferencesUtils.getSharePreStr(context, "account_username")
                + "&complaintusercode="
                + Uri.encode(contactId);

        Intent intent = new Intent(context, WebviewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", "投诉");

        context.startActivity(intent);
    }

    /**
     * Opens a resource preview, pulling rmsCode and rmsName out of the query by plain string
     * search. Both keys must appear in url: a missing one makes indexOf return -1 and the
     * substring bounds invalid.
     */
    public void intent2ResWeb(String url) {
        Intent intent = new Intent(context, WebviewActivity.class);
        intent.putExtra("title", context.getResources().getString(R.string.res_preview));
        // The trailing "&" gives the last parameter an end marker: "p?rmsCode=12&rmsName=Math"
        // becomes "...rmsName=Math&", so rmsCode is "12" and rmsName "Math" (8 is the length of
        // each "key=" prefix). The url loaded is the original, without the added "&".
        String url2 = url + "&";
        String rmsCode = url2.substring(url2.indexOf("rmsCode=") + 8, url2.indexOf("&", url2.indexOf("rmsCode=")));
        String rmsName = url2.substring(url2.indexOf("rmsName=") + 8, url2.indexOf("&", url2.indexOf("rmsName=")));
        intent.putExtra("resid", rmsCode);
        intent.putExtra("restitle", java.net.URLDecoder.decode(rmsName));
        intent.putExtra("url", url);
        context.startActivity(intent);
    }
}
