/*
 * Sends a form POST with the given name-value pairs through OKGoUtil and reports to the same
 * listener interface as the GET helper. execute calls onStart right away, then the callback
 * delivers the body once the request finishes. Every failure path delivers an empty string rather
 * than an error, so listeners can tell failure from success only by an empty result.
 */
package com.campus.conmon;

import android.content.Context;

import com.campus.http.okgo.GenericsCallback;
import com.campus.http.okgo.JsonGenericsSerializator;
import com.campus.http.okgo.OKGoUtil;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.util.List;

import org.apache.http.NameValuePair;

public class HttpPostNetData {

    private Context context = null;
    private HttpGetNetData.HttpGetInterFace listener = null;
    private boolean needLogin = false;
    private List<NameValuePair> mParams;

    public HttpPostNetData(HttpGetNetData.HttpGetInterFace listener, Context context, boolean needLogin,List<NameValuePair> params) {
        this.listener = listener;
        this.context = context;
        this.needLogin = needLogin;
        this.mParams=params;
    }

    public void execute(String mHeader) {
        if (listener != null)
            listener.onStart();
        try{
            // With a callback, the OkGo request runs asynchronously, so execute returns before any
            // result arrives.
            new OKGoUtil().getPostRequest(mHeader,mParams,context)
                    .execute(new GenericsCallback<String>(new JsonGenericsSerializator()) {
                        @Override
                        public void onStart(Request request) {

                        }

                        @Override
                        public void onSuccess(Response<String> response) {
                            String body = response.body();
                            // A null or empty body is reported as "", the same value used for
                            // errors.
                            if (body != null && body.length() != 0) {
                                if (listener != null)
                                    listener.onResult(body);
                            } else {
                                if (listener != null)
                                    listener.onResult("");
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            if (listener != null)
                                listener.onResult("");
                        }

                        // A cached response is handled exactly like a fresh one.
                        @Override
                        public void onCacheSuccess(Response<String> response) {
                            String body = response.body();
                            if (body != null && body.length() != 0) {
                                if (listener != null)
                                    listener.onResult(body);
                            } else {
                                if (listener != null)
                                    listener.onResult("");
                            }
                        }
                    });
        }catch(Exception e) {
            // An exception while building or starting the request also ends as an empty result.
            if (listener != null)
                listener.onResult("");
        }
    }
}
