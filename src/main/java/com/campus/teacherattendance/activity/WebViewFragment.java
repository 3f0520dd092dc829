/*
 * Shows one web page in a BridgeWebView, created by a host through newInstance(position, url).
 * onCreate reads url and position back from the arguments; onCreateView adds the user's code and
 * tokens to the url, loads it, then sets up the web client, the chrome client and the JavaScript
 * bridge. Progress is posted on EventBus tagged with position, links with an openweb marker open
 * WebviewActivity instead, and the bridge returns credentials only to pages on the configured
 * host. The host calls canGoBack for back handling and clear to release the WebView.
 */
package com.campus.teacherattendance.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.campus.activity.WebviewActivity;
import com.campus.teacherattendance.interceptor.UpdateProgressEvent;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;

import de.greenrobot.event.EventBus;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewFragment extends Fragment {
    private int position = 0;
    private String url = "";
    private BridgeWebView webView;

    public static WebViewFragment newInstance(int position, String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Adds usercode, token and basetoken only when the url lacks that key, using ? for the first
     * parameter and & after it; the client-type markers are always added. For example a url with
     * no query becomes url?usercode=U&token=T&basetoken=B&phoneType=android&newtype=html.
     */
    private void buildUrlWithParams() {
        String usercode = PreferencesUtils.getSharePreStr(getActivity(),
                "account_username");
        String token = PreferencesUtils.getSharePreStr(getActivity(),
                "TOKEN");
        if (!url.contains("usercode=")) {
            if (url.contains("?"))
                url += "&usercode=" + usercode;
            else
                url += "?usercode=" + usercode;
        }
        if (!url.contains("token=")) {
            if (url.contains("?"))
                url += "&token=" + token;
            else
                url += "?token=" + token;
        }
        String basetoken = Tools.getBasetoken();
        if (!url.contains("basetoken=")) {
            if (url.contains("?"))
                url += "&basetoken=" + basetoken;
            else
                url += "?basetoken=" + basetoken;
        }

        //标记客户端类型
        if (url.contains("?"))
            url += "&phoneType=android&newtype=html";
        else
            url += "?phoneType=android&newtype=html";

    }

    private void configureWebView() {
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setInitialScale(100);//以 100 % 比例缩放打开网页
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Links with the openweb marker carry URL-encoded JSON after "&data=", which is 6
        // characters long, hence the +6; its title and url open in WebviewActivity and the load is
        // cancelled, while a decode or JSON failure falls through to normal loading.
        webView.setWebViewClient(new BridgeWebViewClient(webView) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //重写该方法，监听拦截，可以通过url传递数据到原生并处理
                //与后台约定的拦截标志
                if (url.contains("handletype=openweb&data=")) {
                    //data后面紧跟的是具体的encode的参数
                    try {
                        String json = URLDecoder.decode(url.substring(url.indexOf("&data=") + 6));
                        JSONObject obj = new JSONObject(json);
                        String title = obj.getString("title");
                        String url_p = obj.getString("url");
                        Intent intent = new Intent(getActivity(), WebviewActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("url", url_p);
                        intent.putExtra("useWebTitle", true);
                        intent.putExtra("from", 910);
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The position tells the receiver which fragment the progress belongs to.
                EventBus.getDefault().post(new UpdateProgressEvent(position, newProgress));
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * Lets page script call getAppBaseTokenFunc and get back a JSON string with basetoken,
     * usercode and token.
     */
    private void registerBridgeHandlers() {
        //注册获取baseToken的事件
        webView.registerHandler("getAppBaseTokenFunc", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                //data为h5的参数
                JSONObject mJson = new JSONObject();
                // A page whose current url is not on the configured host gets an empty JSON object
                // "{}" instead of the credentials.
                if (!isConfiguredOrigin(webView.getUrl())) {
                    function.onCallBack(mJson.toString());
                    return;
                }
                //通过手机用户信息生成basetoken
                String basetoken = Tools.getBasetoken();
                // A JSONException keeps the keys already put, and that partial object is still
                // returned.
                try {
                    mJson.put("basetoken", basetoken);
                    mJson.put("usercode", PreferencesUtils.getSharePreStr(getActivity(), "account_username"));
                    mJson.put("token", PreferencesUtils.getSharePreStr(getActivity(), "TOKEN"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //function为h5回调参数
                function.onCallBack(mJson.toString());
            }
        });
    }

    /**
     * True only if both urls are non-empty, the hosts match ignoring case, and the page scheme
     * equals the configured one or is https; so an http base accepts https pages on the same host,
     * but an https base rejects http pages.
     */
    private boolean isConfiguredOrigin(String pageUrl) {
        if (TextUtils.isEmpty(pageUrl) || TextUtils.isEmpty(url)) return false;
        Uri base = Uri.parse(url);
        Uri page = Uri.parse(pageUrl);
        if (base.getHost() == null || !base.getHost().equalsIgnoreCase(page.getHost())) return false;
        String scheme = page.getScheme();
        return scheme != null && (scheme.equalsIgnoreCase(base.getScheme()) || "https".equalsIgnoreCase(scheme));
    }

    /**
     * Goes back in the web history as a side effect; returns false when there is no history,
     * leaving back handling to the caller.
     */
    public boolean canGoBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Blanks the page before destroying the WebView; after this the webView must not be used
     * again.
     */
    public void clear() {
        //清空页面,释放webview
        webView.loadUrl("about:blank");
        webView.destroy();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the defaults stay: an empty url and position 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            url = bundle.getString("url");
            position = bundle.getInt("position");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.attendance_count_fragment, container, false);
        webView = (BridgeWebView) view.findViewById(R.id.webview);
        // The url is completed before loading, and isConfiguredOrigin later compares pages against
        // this completed url.
        buildUrlWithParams();
        webView.loadUrl(url);
        configureWebView();
        registerBridgeHandlers();
        return view;
    }
}
