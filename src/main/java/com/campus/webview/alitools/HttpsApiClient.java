/*
 * Singleton HTTPS client for the two OCR endpoints. init forces the HTTPS scheme and copies the
 * static HOST into the builder parameters before the parent setup runs, so HOST only matters at
 * init time; idCardGet and vCardGet post the given bytes asynchronously to a fixed path and report
 * through the ApiCallback.
 */
package com.campus.webview.alitools;

import com.alibaba.cloudapi.sdk.client.ApacheHttpClient;
import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.Scheme;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.HttpClientBuilderParams;

public class HttpsApiClient extends ApacheHttpClient {
    public static String HOST = "dm-57.data.aliyun.com";

    public HttpsApiClient() {
        super();
    }

    static HttpsApiClient instance = new HttpsApiClient();

    public static HttpsApiClient getInstance() {
        return instance;
    }

    /**
     * 身份证识别
     */
    public void idCardGet(byte[] bytes, ApiCallback callback) {
        // This assignment affects only the next init call, not this request, which goes to the
        // host the client was last initialized with.
        HOST = "dm-51.data.aliyun.com";
        ApiRequest request = new ApiRequest(HttpMethod.POST_BODY, "/rest/160601/ocr/ocr_idcard.json", bytes);
        sendAsyncRequest(request, callback);
    }

    /**
     * 名片识别
     */
    public void vCardGet(byte[] bytes, ApiCallback callback) {
        HOST = "dm-57.data.aliyun.com";
        ApiRequest request = new ApiRequest(HttpMethod.POST_BODY, "/rest/160601/ocr/ocr_business_card.json", bytes);
        sendAsyncRequest(request, callback);
    }

    /**
     *  https请求初始化
     */
    @Override
    public void init(HttpClientBuilderParams clientBuilderParams) {
        clientBuilderParams.setScheme(Scheme.HTTPS);
        clientBuilderParams.setHost(HOST);
        super.init(clientBuilderParams);
    }
}
