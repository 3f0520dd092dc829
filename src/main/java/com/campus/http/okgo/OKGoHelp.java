/*
 * Configures the shared OkGo client and bridges callers that still build xUtils RequestParams onto
 * OkGo. init sets the timeouts, logging, cache mode and retry count that later OkGo requests
 * depend on, so it runs before them. xutils2OKGoPost builds its request through OKGoUtil, so the
 * token parameters are added the same way as for other posts. Non-empty bodies go to an IParse;
 * errors and empty bodies go to the AsyEvent's onFailure.
 */
package com.campus.http.okgo;

import com.campus.application.MyApplication;
import com.campus.conmon.Constants;
import com.lidroid.xutils.http.RequestParams;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.mx.garrano.Interceptor.AsyEvent;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.OkHttpClient;

public class OKGoHelp {

    public static void init() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("OkGo");
        loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.setColorLevel(Level.WARNING);
        // The BODY-level logging interceptor is attached only when Constants.isDebug is true.
        if (Constants.isDebug) builder.addInterceptor(loggingInterceptor);
        // 1000 * 60 ms gives 60-second read, write and connect timeouts.
        builder.readTimeout(1000 * 60, TimeUnit.MILLISECONDS);
        builder.writeTimeout(1000 * 60, TimeUnit.MILLISECONDS);
        builder.connectTimeout(1000 * 60, TimeUnit.MILLISECONDS);
        // Caching is off and OkGo retries a failed call up to three times.
        OkGo.getInstance().init(MyApplication.getInstance())
                .setOkHttpClient(builder.build())
                .setCacheMode(CacheMode.NO_CACHE)
                .setCacheTime(-1)
                .setRetryCount(3);
    }

    public void xutils2OKGoPost(String url, RequestParams params, Object tag, AsyEvent event, IParse parse) {
        try {
            // GenericsCallback<String> makes convertResponse return the raw body, so
            // response.body() below is a String; a cached reply is handled exactly like a network
            // reply.
            new OKGoUtil().getPostRequest(url, params, tag).execute(new GenericsCallback<String>(new JsonGenericsSerializator()) {
                @Override
                public void onCacheSuccess(Response response) {
                    String str = (String) response.body();
                    if (str == null || str.length() == 0) {
                        // A null or empty body counts as a failure, and the event never receives a
                        // success call; results reach the caller only through parse.
                        if (event != null) event.onFailure(null);
                    } else {
                        if (parse != null) parse.parse(str);
                    }
                }

                @Override
                public void onError(Response response) {
                    if (event != null) event.onFailure(null);
                }

                @Override
                public void onStart(Request request) {
                }

                @Override
                public void onSuccess(Response response) {
                    String str = (String) response.body();
                    if (str == null || str.length() == 0) {
                        if (event != null) event.onFailure(null);
                    } else {
                        if (parse != null) parse.parse(str);
                    }
                }
            });
        } catch (Exception e) {
            // Failures while building the request, such as reading the RequestParams list, surface
            // as onFailure(null).
            e.printStackTrace();
            if (event != null) event.onFailure(null);
        }
    }
}
