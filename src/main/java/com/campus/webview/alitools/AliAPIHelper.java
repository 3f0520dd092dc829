/*
 * Reads a local image, sends it as Base64 inside JSON to a remote OCR service for identity-card or
 * business-card recognition, and turns the reply JSON into a JSContactBean. The static initializer
 * builds shared client parameters once, with the app key, the secret and TLS settings based on the
 * platform default trust store. Each scan method sets HttpsApiClient.HOST and then calls init on
 * the shared singleton, because init copies HOST into those parameters; the reply goes to the
 * AsyEvent callback as text. getIdCardInfo and getVCardInfo then parse that text into a bean and
 * return null on any parse error.
 */
package com.campus.webview.alitools;

import android.util.Base64;

import com.alibaba.cloudapi.sdk.constant.SdkConstant;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.alibaba.cloudapi.sdk.model.HttpClientBuilderParams;
import com.campus.webview.bean.JSContactBean;
import com.mx.garrano.Interceptor.AsyEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AliAPIHelper {
    private static HttpClientBuilderParams clientParams = new HttpClientBuilderParams();

    //使用系统默认的证书校验
    static {
        clientParams.setAppKey("YOUR_APP_KEY");
        clientParams.setAppSecret("YOUR_APP_SECRET");
        X509TrustManager trustManager;
        SSLContext sslContext = null;
        try {
            // A TrustManagerFactory initialized with a null KeyStore uses the platform's default
            // trusted certificates; the first manager it returns is cast to X509TrustManager.
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
            sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            // Each setup exception is rethrown unchecked, so class initialization fails and no
            // scan method can run.
            throw new RuntimeException(e);
        } catch (KeyManagementException e) {
            throw new RuntimeException(e);
        } catch (KeyStoreException e) {
            throw new RuntimeException(e);
        }
        final HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        clientParams.setSslSocketFactory(sslContext.getSocketFactory());
        clientParams.setX509TrustManager(trustManager);
        clientParams.setHostnameVerifier(hostnameVerifier);

    }

    /**
     * For code 200 this returns the body decoded with the SDK encoding; for any other code it
     * returns a readable report with the code, the X-Ca-Error-Message header and the body, which
     * callers still pass to onSuccess.
     */
    private static String formatResponse(ApiResponse response) {
        StringBuilder result = new StringBuilder();
        result.append("Response from backend server").append("\n").append("\n");

        result.append("ResultCode:").append("\n").append(response.getCode()).append("\n").append("\n");

        if (response.getCode() != 200) {
            result.append("Error description:").append(response.getHeaders().get("X-Ca-Error-Message")).append("\n").append("\n");
            result.append("ResultBody:").append("\n").append(new String(response.getBody(), SdkConstant.CLOUDAPI_ENCODING));
            return result.toString();
        }

        return new String(response.getBody(), SdkConstant.CLOUDAPI_ENCODING);
    }
    //静默识别身份证信息
    public static void getIdCardSanResult(String sourceurl, final AsyEvent callback) {
        // HOST must be assigned before init, because init copies it into the shared clientParams.
        HttpsApiClient.HOST = "dm-51.data.aliyun.com";
        HttpsApiClient.getInstance().init(clientParams);

        //参数区初始化
        Boolean isOldFormat = false;//如果文档的输入中含有inputs字段，设置为True， 否则设置为False
        // With isOldFormat false the body is flat: image holds the Base64 text, and configure
        // holds the string {"side":"face"} as text, not as a nested object.
        JSONObject configObj = new JSONObject();
        try {
            configObj.put("side", "face");//参数face代表身份证头像面

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String configStr = configObj.toString();
        String bodyStr = "";
        //bodyStr读取本地图片的代码片段
        File file = null;
        byte[] buffer = null;
        try {
            file = new File(sourceurl);
            // The buffer is sized from file.length() and filled by a single read call; if the file
            // is missing or unreadable, an IOException makes the method return without calling
            // either callback method.
            buffer = new byte[(int) file.length()];
            FileInputStream fi = new FileInputStream(file);
            fi.read(buffer);
            fi.close();
            bodyStr = Base64.encodeToString(buffer, Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            if (isOldFormat) {
                JSONObject objImg = new JSONObject();
                objImg.put("image", AliAPIHelper.getParam(50, bodyStr));
                if (configStr.length() > 0) {
                    objImg.put("configure", AliAPIHelper.getParam(50, configStr));
                }
                JSONArray inputArray = new JSONArray();
                inputArray.put(objImg);
                obj.put("inputs", inputArray);

            } else {
                obj.put("image", bodyStr);
                if (configStr.length() > 0) {
                    obj.put("configure", configStr);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // bodyStr is reused here and now holds the whole request JSON, which is encoded with the
        // SDK charset before sending.
        bodyStr = obj.toString();

        HttpsApiClient.getInstance().idCardGet(bodyStr.getBytes(SdkConstant.CLOUDAPI_ENCODING), new ApiCallback() {
            @Override
            public void onFailure(ApiRequest request, Exception e) {
                // Transport failures reach the caller only as a fixed failure message; the
                // exception itself is only printed.
                callback.onFailure("解析失败");
                e.printStackTrace();
            }

            @Override
            public void onResponse(ApiRequest request, ApiResponse response) {
                try {
                    // Exceptions from decoding or from the callback are caught and printed here,
                    // not rethrown.
                    callback.onSuccess(formatResponse(response));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //静默识别VCard信息
    public static void getVCardSanResult(String sourceurl, final AsyEvent callback) {

        HttpsApiClient.HOST = "dm-57.data.aliyun.com";
        HttpsApiClient.getInstance().init(clientParams);

        // With isOldFormat true the body becomes
        // {"inputs":[{"image":{"dataType":50,"dataValue":<base64>}}]}; configStr is empty, so no
        // configure entry is added.
        Boolean isOldFormat = true;//如果文档的输入中含有inputs字段，设置为True， 否则设置为False

        //参数区初始化
        String configStr = "";
        String bodyStr = "";
        //bodyStr读取本地图片的代码片段
        File file = null;
        byte[] buffer = null;
        try {
            file = new File(sourceurl);
            buffer = new byte[(int) file.length()];
            FileInputStream fi = new FileInputStream(file);
            fi.read(buffer);
            fi.close();
            bodyStr = Base64.encodeToString(buffer, Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            if (isOldFormat) {
                JSONObject objImg = new JSONObject();
                objImg.put("image", AliAPIHelper.getParam(50, bodyStr));
                if (configStr.length() > 0) {
                    objImg.put("configure", AliAPIHelper.getParam(50, configStr));
                }
                JSONArray inputArray = new JSONArray();
                inputArray.put(objImg);
                obj.put("inputs", inputArray);

            } else {
                obj.put("image", bodyStr);
                if (configStr.length() > 0) {
                    obj.put("configure", configStr);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        bodyStr = obj.toString();

        // HOST is read only by init, so the request goes to the host set above, before init.
        HttpsApiClient.getInstance().vCardGet(bodyStr.getBytes(SdkConstant.CLOUDAPI_ENCODING), new ApiCallback() {
            @Override
            public void onFailure(ApiRequest request, Exception e) {
                callback.onFailure("解析失败");
                e.printStackTrace();
            }

            @Override
            public void onResponse(ApiRequest request, ApiResponse response) {
                try {
                    callback.onSuccess(formatResponse(response));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //创建参数
    public static JSONObject getParam(int dataType, String dataValue) {
        // Wraps a value as {"dataType": dataType, "dataValue": dataValue}, the element shape used
        // inside the inputs array; a failed put is printed and the object is returned as far as it
        // was filled.
        JSONObject obj = new JSONObject();
        try {
            obj.put("dataType", dataType);
            obj.put("dataValue", dataValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;

    }

    //获取身份证信息
    public static JSContactBean getIdCardInfo(String inputValue) {
        // Expects a flat JSON object with name and num keys; unparsable text or a missing key
        // throws JSONException, and the method then returns null instead of a partly filled bean.
        JSContactBean bean = null;
        try {
            bean = new JSContactBean();
            //解析json
            JSONObject jsonObjects;
            jsonObjects = new JSONObject(inputValue);
            bean.setUsername(jsonObjects.getString("name"));
            bean.setCard(jsonObjects.getString("num"));
        } catch (JSONException e) {
            e.printStackTrace();
            bean = null;
        }
        return bean;
    }
    //获取vCard信息
    public static JSContactBean getVCardInfo(String sourceurl) {
        // sourceurl is parsed as reply JSON text, where outputs[0].outputValue.dataValue holds a
        // second JSON document as a string that is parsed again for the name and phone.
        JSContactBean bean = null;
        try {
            bean = new JSContactBean();
            JSONObject jsonObject = new JSONObject(sourceurl);
            JSONArray resultJsonArray = jsonObject.getJSONArray("outputs");
            JSONObject jsonObjects = new JSONObject(resultJsonArray.get(0).toString());

            JSONObject outValue = jsonObjects.getJSONObject("outputValue");
            String dataValue = outValue.getString("dataValue");

            JSONObject jsonObjects2 = new JSONObject(dataValue);
            bean.setUsername(jsonObjects2.getString("name"));
            // The first cell number is preferred and the first work number is used when tel_cell
            // is empty; if tel_work is empty too, getString(0) throws JSONException and the method
            // returns null.
            if (jsonObjects2.getJSONArray("tel_cell").length() > 0) {
                bean.setPhone(jsonObjects2.getJSONArray("tel_cell").getString(0));
            } else {
                bean.setPhone(jsonObjects2.getJSONArray("tel_work").getString(0));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            bean = null;
        }
        return bean;
    }
}
