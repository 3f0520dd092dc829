/*
 * Builds and runs OkGo requests: form POSTs that carry the basetoken and stored TOKEN,
 * asynchronous posts reported through OKGoEvent, blocking calls that return the body or an empty
 * string, and background uploads of images, video and crash logs. Each upload job runs on a
 * one-thread executor that is shut down right after the task is queued, so the task still finishes
 * and its callbacks arrive on that worker thread. Upload replies count as successful only when
 * their ret field reads "true".
 */
package com.campus.http.okgo;

import android.text.TextUtils;

import com.campus.application.MyApplication;
import com.campus.conmon.Constants;
import com.campus.http.NetworkControl;
import com.lidroid.xutils.http.RequestParams;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.BodyRequest;
import com.lzy.okgo.request.base.Request;
import com.mx.garrano.activity.CrashHandler;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.ReflectUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.utils.ZipUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class OKGoUtil {
    public static final int PAGESIZE = 10;

    /**
     * Appends each entry as key=value, choosing ? or & from what the URL already holds; entries
     * follow map iteration order, values are added as they are, and a null value appends the text
     * null. Example: "upload" with {a=1, b=2} becomes "upload?a=1&b=2"; "upload?" gets no extra
     * separator and also ends as "upload?a=1&b=2". An empty map returns the URL unchanged.
     */
    private String appendQuery(String url, Map<String, String> map) {
        StringBuilder builder = new StringBuilder(url);
        for (String key : map.keySet()) {
            String value = map.get(key);
            if (!builder.toString().endsWith("?")) {
                if (builder.toString().contains("?"))
                    builder.append("&");
                else builder.append("?");
            }
            builder.append(key).append("=").append(value);
        }
        return builder.toString();
    }

    /**
     * 处理请求
     */
    public void dealRequest(Map<String, String> map, Request rd) {
        for (String key : map.keySet()) {
            String value = map.get(key);
            // Null values are sent as empty strings.
            if (value == null) value = "";
            rd.params(key, value);
        }
        // These are added after the loop with the replace flag true, so they override any
        // basetoken or token the caller's map already put in.
        rd.params("basetoken", Tools.getBasetoken(), true);
        rd.params("token", PreferencesUtils.getSharePreStr(MyApplication.getInstance(), "TOKEN"), true);
    }

    /**
     * 表单POST请求
     */
    public PostRequest getPostRequest(String url, RequestParams params, Object tag) {
        // Pulls the name/value list from the RequestParams field named bodyParams by reflection
        // and reuses the list overload; if that field yields null, params.size() there throws.
        return getPostRequest(url,
                (List<NameValuePair>) ReflectUtils.reflect(params).field("bodyParams").get(),
                tag);
    }

    public PostRequest getPostRequest(String url, List<NameValuePair> params, Object tag) {
        PostRequest request = OkGo.post(url);
        for (int i = 0; i < params.size(); i++) {
            NameValuePair nvp = params.get(i);
            // A null value is sent as an empty string rather than dropped.
            if (nvp.getValue() == null) request.params(nvp.getName(), "");
            else request.params(nvp.getName(), nvp.getValue());
        }
        request.params("basetoken", Tools.getBasetoken(), true);
        request.params("token", PreferencesUtils.getSharePreStr(MyApplication.getInstance(), "TOKEN"), true);
        if (tag != null) request.tag(tag);
        return request;
    }

    public PostRequest getPostRequest(String url, Map<String, String> params, Object tag) {
        PostRequest request = OkGo.post(url);
        dealRequest(params, request);
        if (tag != null) request.tag(tag);
        return request;
    }

    /**
     * Fetches server time and passes its systime value to listener.onSuccess. With useLocalTime, a
     * request error or an unparseable reply falls back to System.currentTimeMillis() as a decimal
     * string; without it, an error reports onFailure(null) and a parse exception produces no
     * callback.
     */
    public void getSystemTime(final OKGoEvent listener, final boolean useLocalTime) {
        OkGo.<String>post(Constants.BUSINESS_URL + "getSystime.action")
                .params("token", PreferencesUtils.getSharePreStr(MyApplication.getInstance(), "TOKEN"))
                .params("basetoken", Tools.getBasetoken())
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        if (listener != null) {
                            if (useLocalTime) listener.onSuccess("" + System.currentTimeMillis());
                            else listener.onFailure(null);
                        }
                    }

                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        if (listener != null) listener.onStart("加载中...");
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        if (listener != null) {
                            try {
                                JSONObject json = new JSONObject(response.body());
                                listener.onSuccess(PreferencesUtils.isNull(json, "systime"));
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (useLocalTime) listener.onSuccess("" + System.currentTimeMillis());
                            }
                        }
                    }
                });
    }

    public void post(String url, Map<String, String> params) {
        post(url, params, null, null);
    }

    public void post(String url, Map<String, String> params, OKGoEvent listener) {
        post(url, params, null, listener);
    }

    /**
     * Asynchronous form POST whose raw body goes to listener.onSuccess for cached and network
     * replies alike; the listener, typically a CommonParse, does the ret check. On error the
     * current network state picks the callback: onFailure(null) when connected, onNetError(null)
     * when not.
     */
    public void post(String url, Map<String, String> params, Object tag, final OKGoEvent listener) {
        getPostRequest(url, params, tag).execute(new GenericsCallback<String>(new JsonGenericsSerializator()) {
            @Override
            public void onCacheSuccess(Response response) {
                if (listener != null) listener.onSuccess(response.body());
            }

            @Override
            public void onError(Response response) {
                if (listener != null) {
                    boolean state = NetworkControl.getNetworkState(MyApplication.getInstance());
                    if (state) listener.onFailure(null);
                    else listener.onNetError(null);
                }
            }

            @Override
            public void onStart(Request request) {
                if (listener != null) listener.onStart(null);
            }

            @Override
            public void onSuccess(Response response) {
                if (listener != null) listener.onSuccess(response.body());
            }
        });
    }

    /**
     * Blocking GET that returns the body text, or an empty string on any exception; it blocks the
     * calling thread, so on Android it must not run on the main thread.
     */
    public String syncGet(String url, Object tag) {
        String str = "";
        try {
            GetRequest request = OkGo.get(url).tag(tag);
            str = request.execute().body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Blocking form of getPostRequest(Map): same parameters and tokens, returning the body or an
     * empty string on any exception.
     */
    public String syncPost(String url, Map<String, String> params, Object tag) {
        String str = "";
        try {
            PostRequest request = OkGo.post(url);
            dealRequest(params, request);
            str = request.tag(tag).execute().body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Uploads one audio file with format amr-mp3 and no token parameters. A ret other than the
     * string "true" reports its msg through onFailure; otherwise the returned url goes to
     * listener.onNext, not onSuccess.
     */
    public void uploadAudio(String url, String filepath, final CommonParse listener) {
        OkGo.<String>post(url)
                .params("format", "amr-mp3")
                .params("file", new File(filepath))
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        if (listener != null) listener.onFailure(null);
                    }

                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        if (listener != null) listener.onStart("音频上传中");
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject json = new JSONObject(response.body());
                            String ret = PreferencesUtils.isNull(json, "ret");
                            if (ret == null || !"true".equals(ret)) {
                                if (listener != null) listener.onFailure(PreferencesUtils.isNull(json, "msg"));
                                return;
                            }
                            if (listener != null) listener.onNext(PreferencesUtils.isNull(json, "url"));

                        } catch (Exception e) {
                            e.printStackTrace();
                            if (listener != null) listener.onFailure(null);
                        }
                    }
                });
    }

    /**
     * Blocking multipart upload: the params map goes into the URL query through appendQuery
     * instead of the body, the file is part "file", and name and filename travel as headers.
     * Returns the body text, or an empty string on any exception.
     */
    public String uploadFile(String url, Map<String, String> params, Object tag, String fileName, String filePath) {
        String str = "";
        try {
            PostRequest request = OkGo.<String>post(appendQuery(url, params)).headers("name", "file").headers("filename", fileName);
            request.params("file", new File(filePath));
            if (tag != null) request.tag(tag);
            str = ((BodyRequest) request).execute().body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Like the overload above, but the file part is named "data" and fileType is sent as the
     * "system" field.
     */
    public String uploadFile(String url, Map<String, String> params, Object tag, String fileName, String filePath, String fileType) {
        String str = "";
        try {
            PostRequest request = OkGo.<String>post(appendQuery(url, params)).headers("name", "file").headers("filename", fileName);
            request.params("data", new File(filePath));
            request.params("system", fileType);
            if (tag != null) request.tag(tag);
            str = ((BodyRequest) request).execute().body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Uploads images one at a time on a background thread and reports a comma-joined list of URLs
     * through onNext. Null or empty paths return at once with no callback.
     */
    public void uploadImgs(final String url, final String[] paths, final CommonParse listener) {
        if (paths == null || paths.length == 0) return;
        ScheduledExecutorService exec = new ScheduledThreadPoolExecutor(1);
        exec.execute(new Runnable() {
            @Override
            public void run() {
                StringBuilder data = new StringBuilder();
                for (int i = 0; i < paths.length; i++) {
                    // Paths starting with http count as already uploaded and are kept as they are.
                    if (paths[i].startsWith("http")) {
                        data.append(",").append(paths[i]);
                    } else {
                        try {
                            // onStart gets the 1-based index of the image now uploading.
                            if (listener != null) listener.onStart(i + 1);
                            okhttp3.Response response = OkGo.post(url)
                                    .params("file", new File(paths[i]))
                                    .execute();
                            JSONObject json = new JSONObject(response.body().string());
                            String ret = PreferencesUtils.isNull(json, "ret");
                            if (ret == null || !"true".equals(ret)) {
                                if (listener != null) listener.onFailure(PreferencesUtils.isNull(json, "msg"));
                                // Any failed image stops the whole batch, and the URLs gathered so
                                // far are discarded.
                                return;
                            }
                            data.append(",").append(PreferencesUtils.isNull(json, "url"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (listener != null) listener.onFailure(null);
                            return;
                        }
                    }
                }
                // Every entry was prefixed with a comma, so substring(1) drops the first one:
                // paths {"http-a", "local-b"}, with b uploaded as u-b, build ",http-a,u-b" and
                // report "http-a,u-b". The string is never empty here, since paths has at least
                // one entry and every failure has already returned.
                if (listener != null) listener.onNext(data.toString().substring(1));
            }
        });
        // shutdown still runs the queued task, then lets the worker thread end.
        exec.shutdown();
    }

    /**
     * Zips the .log files of logDir into an archive named crashlog_ plus a yyyyMMddHHmmss
     * timestamp and posts it. The local logs are deleted through CrashHandler only after the
     * server answers ret "true". An empty logDir returns with no callback.
     */
    public void uploadLog(final String logDir, final OKGoEvent listener) {
        if (TextUtils.isEmpty(logDir)) return;
        ScheduledExecutorService exec = new ScheduledThreadPoolExecutor(1);
        exec.execute(new Runnable() {
            @Override
            public void run() {
                String date = Utils.formatDate(System.currentTimeMillis(), "yyyyMMddHHmmss");
                String filename = "crashlog_" + date;
                String filepath = Tools.getExternDir(MyApplication.getInstance(), 0) + "/" + filename + ".zip";
                try {
                    if (listener != null) listener.onStart(null);

                    String usercode = PreferencesUtils.getSharePreStr(MyApplication.getInstance(), "USER_CODE");
                    String token = PreferencesUtils.getSharePreStr(MyApplication.getInstance(), "TOKEN");
                    String basetoken = Tools.getBasetoken();
                    // Identity travels in the query string: sid is the stored USER_CODE, and the
                    // TOKEN value fills both encodestr and token.
                    String url = "https://upload.example/servlet/CommonUploadServlet?sid=" + usercode +
                            "&devicetype=004&encodestr=" + token +
                            "&token=" + token + "&basetoken=" + basetoken + "&filename=" + filename;
                    ZipUtils.zip(logDir, filepath, ".log");
                    okhttp3.Response response = OkGo.post(url).params("file", new File(filepath)).execute();
                    // The archive is deleted as soon as the request returns, before the reply is
                    // read, and again in the catch block, so it is removed on both paths.
                    Tools.deleteFile(filepath);
                    JSONObject json = new JSONObject(response.body().string());
                    String ret = PreferencesUtils.isNull(json, "ret");
                    if (ret == null || !"true".equals(ret)) {
                        if (listener != null) listener.onFailure(PreferencesUtils.isNull(json, "msg"));
                    } else {
                        CrashHandler.getInstance().deleteLog();
                        if (listener != null) listener.onSuccess(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Tools.deleteFile(filepath);
                    if (listener != null) listener.onFailure(null);
                }
            }
        });
        exec.shutdown();
    }

    /**
     * Uploads a video, then its thumbnail imgPath, on a background thread and reports a Map
     * through onNext with "url" for the video and "img" for the thumbnail. imagePath is only
     * tested for emptiness; the thumbnail uploaded or passed through is imgPath. An empty path
     * returns with no callback.
     */
    public void uploadVideo(final String url, final String videoPath, final String imagePath, final String imgPath, final CommonParse listener) {
        if (videoPath.length() == 0 || imagePath.length() == 0) return;
        ScheduledExecutorService exec = new ScheduledThreadPoolExecutor(1);
        exec.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                // An http video path is passed through without uploading, and the map then holds
                // only "url", with no "img" entry.
                if (videoPath.startsWith("http")) {
                    map.put("url", videoPath);
                } else {
                    try {
                        if (listener != null) listener.onStart("视频上传中");
                        okhttp3.Response response = OkGo.post(url)
                                .params("file", new File(videoPath))
                                .execute();
                        JSONObject json = new JSONObject(response.body().string());
                        String ret = PreferencesUtils.isNull(json, "ret");
                        if (ret == null || !"true".equals(ret)) {
                            if (listener != null) listener.onFailure(PreferencesUtils.isNull(json, "msg"));
                            return;
                        }
                        map.put("url", PreferencesUtils.isNull(json, "url"));
                        if (imgPath.startsWith("http")) {
                            map.put("img", imgPath);
                        } else {
                            if (listener != null) listener.onStart("视频截图上传中");
                            okhttp3.Response response1 = OkGo.post(url)
                                    .params("file", new File(imgPath))
                                    .execute();
                            JSONObject json1 = new JSONObject(response1.body().string());
                            String ret1 = PreferencesUtils.isNull(json1, "ret");
                            if (ret1 == null || !"true".equals(ret1)) {
                                if (listener != null) listener.onFailure(PreferencesUtils.isNull(json1, "msg"));
                                // A failed thumbnail upload discards the video URL already
                                // obtained and reports only onFailure.
                                return;
                            }
                            map.put("img", PreferencesUtils.isNull(json1, "url"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (listener != null) listener.onFailure(null);
                        return;
                    }
                }
                if (listener != null) listener.onNext(map);
            }
        });
        exec.shutdown();
    }
}
