/*
 * Prepares and loads a page in a JS-bridge WebView and hands stored login data to that page. The
 * constructor captures the stored username and token. addData2Url rewrites the held url in place,
 * so calling it before dealLoad makes dealLoad load the rewritten address. dealLoad picks a branch
 * from the url's messagefrom marker or from the source label, reports it through the optional
 * IWebViewLoad, and loads the page. getBaseTokenJs registers the bridge handler that the page
 * calls to fetch the credentials.
 */
package com.campus.webview;

import android.content.Context;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewUrlHelper {
    private Context context;
    private BridgeWebView webView;
    private String url;
    /**
     * Read once in the constructor and sent as-is by the getAppBaseTokenFunc handler, so later
     * preference changes are not picked up.
     */
    private String username;
    private String token;

    public WebViewUrlHelper(Context context, BridgeWebView webView, String url){
        this.context = context;
        this.webView = webView;
        this.url = url;
        username = PreferencesUtils.getSharePreStr(context, "account_username");
        token = PreferencesUtils.getSharePreStr(context, "TOKEN");
    }
    /**
     * 将用户名、token、basetoken添加到url后
     */
    public String addData2Url(){
        String username = PreferencesUtils.getSharePreStr(context, "account_username");
        if(!url.contains("?usercode=")&&!url.contains("&usercode=")){
            if (url.contains("?")) {
                url += "&usercode=" + username;
            } else {
                url += "?usercode=" + username;
            }
        }
        // The result is stored back into url, so any later dealLoad on this helper loads the
        // rewritten address.
        url = Tools.addTokenAndBasetoken2Url(url, context);
        return url;
    }
    /**
     * 加载url
     */
    public void dealLoad(String source, IWebViewLoad load){
        //从portal过来的地址
        if (url.contains("messagefrom=portal")) {
            // This check runs before any source test, so a portal url takes this branch whatever
            // the source is; only this branch leaves source unused, and the others call
            // source.equals, which throws on null.
            String messageId = url;
            if (load != null) {
                load.dealMessageId(messageId);
                load.isMySelf();
                load.fromPortal(messageId);
            }
            webView.loadUrl(messageId);
        } else if (source.equals(context.getResources().getString(R.string.details))) {
            // Callbacks run in this order: dealMessageId, then fromRes for an rms url, then the
            // page load, and isMySelf only after loadUrl.
            String messageId = url;
            if (load != null) {
                load.dealMessageId(messageId);
            }
            if (messageId.contains("messagefrom=rms")) {
                if (load != null) {
                    load.fromRes(messageId);
                }
            } else if (messageId.contains("messagefrom=portal")) {
                if (load != null) {
                    load.fromPortal(messageId);
                }
            }
            webView.loadUrl(messageId);
            if (load != null) {
                load.isMySelf();
            }
        }
        //以下来源加载的地址不做修改
        else if(source.equals(context.getResources().getString(R.string.news_details))
                ||source.equals(context.getResources().getString(R.string.help_feedback))
                ||source.equals(context.getResources().getString(R.string.check_record))
                ||source.equals(context.getResources().getString(R.string.file_preview))
                ||"安全统计".equals(source)
                ||"巡检内容详情".equals(source)){
            webView.loadUrl(url);
        }else if (source.equals(context.getResources().getString(R.string.movement))) {
            if (load != null) {
                load.fromMovement(url);
            }
            webView.loadUrl(url);
        } else if (source.equals(context.getResources().getString(R.string.res_preview))) {
            if (load != null) {
                load.fromRes(url);
            }
            if (url.contains("?")) {
                webView.loadUrl(url + "&phoneType=android");
            } else {
                webView.loadUrl(url + "?phoneType=android");
            }
        } else if ("messagefrom=rms".equals(source) || url.contains("messagefrom=rms")) {
            if (load != null) {
                load.fromRes(url);
            }
            if (url.contains("?")) {
                webView.loadUrl(url + "&phoneType=android");
            } else {
                webView.loadUrl(url + "?phoneType=android");
            }
        } else {
            if (url.contains("?")) {
                webView.loadUrl(url + "&phoneType=android");
            } else {
                webView.loadUrl(url + "?phoneType=android");
            }
        }
    }
    /**
     * 获取baseToken
     */
    public void getBaseTokenJs(){
        // Must be called before the page invokes getAppBaseTokenFunc; the data string the page
        // sends is ignored.
        webView.registerHandler("getAppBaseTokenFunc", new BridgeHandler() {
            @Override
            public void handler(String s, CallBackFunction callBackFunction) {
                // The basetoken is fetched on every call, unlike username and token, which were
                // captured at construction.
                String basetoken = Tools.getBasetoken();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("basetoken",basetoken);
                    jsonObject.put("usercode",username);
                    jsonObject.put("token",token);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callBackFunction.onCallBack(jsonObject.toString());
            }
        });
    }
}
