/*
 * Wraps one xUtils HTTP call to a fixed URL and reports its progress to an XutilsEvent listener.
 * The constructor reads the saved username and encoded token from preferences. Callers may then
 * set a tag and body parameters before sending. Each GET, POST or download first fires onStart,
 * then wraps the returned HttpHandler with a fresh random UUID and the current tag and registers
 * it with the shared XutilsManager, so the request can later be removed or cancelled.
 */
package com.campus.xutils;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class XUtilsHelper {
    HttpUtils httpUtils = new HttpUtils();
    XutilsEvent listener;
    private String url;
    private RequestParams params;
    /**
     * Copied into each XutilsHandler at send time, so it must be set before sending for
     * XutilsManager.cancelRequest to match this request.
     */
    private String tag;

    private String username = "";
    private String encodeStr = "";
    Context context;

    public XUtilsHelper(Context context, String url, XutilsEvent listener) {
        this.context = context;
        this.url = url;
        this.listener = listener;
        this.username = PreferencesUtils.getSharePreStr(context, "account_username");
        this.encodeStr = PreferencesUtils.getSharePreStr(context, "EncodeStr");
        this.params = new RequestParams();
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * The UUID attached here is what XutilsManager matches on when it removes or cancels the
     * entry.
     */
    public XutilsHandler getHandler(HttpHandler<?> httpHandler, String uuid) {
        XutilsHandler xutilsHandler = new XutilsHandler<>(tag, httpHandler);
        xutilsHandler.setUuid(uuid);
        return xutilsHandler;
    }

    public void sendGet() {
        if (listener != null) {
            listener.onStart(null);
        }
        String uuid = UUID.randomUUID().toString();
        // Only the URL is sent; params is not passed to this call.
        HttpHandler httpHandler = httpUtils.send(HttpRequest.HttpMethod.GET, url, new GetResponseCallback(this, uuid));
        XutilsManager.getInstance().add2Queue(getHandler(httpHandler, uuid));
    }

    /**
     * Copies every map entry into the POST body, so a null map throws. Example: {"id":"5"} yields
     * id=5, token set to the stored encoded string, and basetoken from Tools.getBasetoken().
     */
    public void setRequestParams(Map<String, String> parameters) {
        Set<String> keySet = parameters.keySet();
        for (String key : keySet) {
            String value = parameters.get(key);
            params.addBodyParameter(key, value);
        }
        // A default is added only when the caller supplied no value or mapped the key to null.
        if (parameters.get("token") == null) {
            params.addBodyParameter("token", encodeStr);
        }
        if (parameters.get("basetoken") == null) {
            params.addBodyParameter("basetoken", Tools.getBasetoken());
        }
    }

    public void sendPost() {

        if (listener != null) {
            listener.onStart(null);
        }

        final String uuid = UUID.randomUUID().toString();
        try {
            // If anything here throws, the catch block reports onFailure and drops any queue entry
            // with this uuid.
            HttpHandler httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new PostResponseCallback(this, uuid));
            XutilsManager.getInstance().add2Queue(getHandler(httpHandler, uuid));
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onFailure(null);
            }
            XutilsManager.getInstance().removeQueue(uuid);
        }
    }

    public void uploadFile(String filePath) {
        // Runs FileUploadTask on a new plain thread instead of going through httpUtils.
        new Thread(new FileUploadTask(this, filePath)).start();
    }

    public void downloadFile(String fileSavePath) {
        if (listener != null) {
            listener.onStart(null);
        }

        String uuid = UUID.randomUUID().toString();
        try {

            // xUtils writes the response to fileSavePath. If this throws, the listener gets a
            // fixed failure message.
            HttpHandler<File> handler = httpUtils.download(url, fileSavePath, new DownloadResponseCallback(this, uuid));
            XutilsManager.getInstance().add2Queue(getHandler(handler, uuid));

        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onFailure("下载失败");
            }
            XutilsManager.getInstance().removeQueue(uuid);
        }
    }

}
