// Stand-in for xUtils 2 (com.lidroid.xutils): HTTP requests over OkHttp 3, with the callbacks delivered on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.NameValuePair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtils {

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .build();

    public HttpUtils() {
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        return send(method, url, null, callBack);
    }

    /** The answer is delivered as text (ResponseInfo.result is a String). */
    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
                                   final RequestCallBack<T> callBack) {
        final Call call = CLIENT.newCall(buildRequest(method, url, params));
        final HttpHandler<T> handler = new HttpHandler<T>(call);
        onMain(new Runnable() {
            @Override
            public void run() {
                if (callBack != null && !handler.isCancelled()) callBack.onStart();
            }
        });
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                fail(handler, callBack, new HttpException(e), e.getMessage());
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    if (response.code() >= 300) {
                        fail(handler, callBack, new HttpException(response.code(), response.message()), response.message());
                        return;
                    }
                    @SuppressWarnings("unchecked")
                    T text = (T) response.body().string();
                    succeed(handler, callBack, new ResponseInfo<T>(text, response.code(), response.message()));
                } catch (IOException e) {
                    fail(handler, callBack, new HttpException(e), e.getMessage());
                } finally {
                    response.close();
                }
            }
        });
        return handler;
    }

    /** Blocking; a network failure or a status of 300 or more throws. */
    public ResponseStream sendSync(HttpRequest.HttpMethod method, String url, RequestParams params) throws HttpException {
        Response response;
        try {
            response = CLIENT.newCall(buildRequest(method, url, params)).execute();
        } catch (IOException e) {
            throw new HttpException(e);
        }
        if (response.code() >= 300) {
            response.close();
            throw new HttpException(response.code(), response.message());
        }
        return new ResponseStream(response);
    }

    /** Saves the answer of a GET to target (its folders are made), reporting progress through onLoading. */
    public HttpHandler<File> download(String url, final String target, final RequestCallBack<File> callBack) {
        final Call call = CLIENT.newCall(buildRequest(HttpRequest.HttpMethod.GET, url, null));
        final HttpHandler<File> handler = new HttpHandler<File>(call);
        onMain(new Runnable() {
            @Override
            public void run() {
                if (callBack != null && !handler.isCancelled()) callBack.onStart();
            }
        });
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                fail(handler, callBack, new HttpException(e), e.getMessage());
            }

            @Override
            public void onResponse(Call c, Response response) {
                File file = new File(target);
                try {
                    if (response.code() >= 300) {
                        fail(handler, callBack, new HttpException(response.code(), response.message()), response.message());
                        return;
                    }
                    if (file.getParentFile() != null) file.getParentFile().mkdirs();
                    final long total = response.body().contentLength();
                    InputStream in = response.body().byteStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        long lastReport = 0;
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            long now = System.currentTimeMillis();
                            if (now - lastReport >= 300) {
                                lastReport = now;
                                final long current = done;
                                onMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callBack != null && !handler.isCancelled()) callBack.onLoading(total, current, false);
                                    }
                                });
                            }
                        }
                    } finally {
                        out.close();
                    }
                    succeed(handler, callBack, new ResponseInfo<File>(file, response.code(), response.message()));
                } catch (IOException e) {
                    fail(handler, callBack, new HttpException(e), e.getMessage());
                } finally {
                    response.close();
                }
            }
        });
        return handler;
    }

    private static Request buildRequest(HttpRequest.HttpMethod method, String url, RequestParams params) {
        Request.Builder builder = new Request.Builder();
        // Any method other than GET is sent here as POST, whereas xUtils sends the method given.
        // For GET, params are not read at all.
        if (method == HttpRequest.HttpMethod.GET) {
            return builder.url(url).get().build();
        }
        List<NameValuePair> pairs = params == null ? null : params.getBodyParams();
        Map<String, File> files = params == null ? null : params.getFileParams();
        RequestBody body;
        if (files != null && !files.isEmpty()) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (NameValuePair pair : pairs) {
                multipart.addFormDataPart(pair.getName(), pair.getValue() == null ? "" : pair.getValue());
            }
            for (Map.Entry<String, File> entry : files.entrySet()) {
                File file = entry.getValue();
                multipart.addFormDataPart(entry.getKey(), file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file));
            }
            body = multipart.build();
        } else {
            FormBody.Builder form = new FormBody.Builder();
            if (pairs != null) {
                for (NameValuePair pair : pairs) {
                    form.add(pair.getName(), pair.getValue() == null ? "" : pair.getValue());
                }
            }
            body = form.build();
        }
        return builder.url(url).post(body).build();
    }

    private static <T> void succeed(final HttpHandler<T> handler, final RequestCallBack<T> callBack, final ResponseInfo<T> info) {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (callBack != null && !handler.isCancelled()) callBack.onSuccess(info);
            }
        });
    }

    private static <T> void fail(final HttpHandler<T> handler, final RequestCallBack<T> callBack, final HttpException error, final String msg) {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (callBack == null) return;
                if (handler.isCancelled()) callBack.onCancelled();
                else callBack.onFailure(error, msg);
            }
        });
    }

    private static void onMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) task.run();
        else new Handler(Looper.getMainLooper()).post(task);
    }
}
