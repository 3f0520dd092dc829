/*
 * Java front end for native string encoding and decoding routines in the "tool" library. Each
 * public wrapper returns "" when any string argument is null or empty and otherwise returns
 * whatever its native counterpart, named with an N suffix, returns. The natives are public too, so
 * callers can skip the empty check by calling them directly.
 */
package com.mx.garrano.utils;

import android.text.TextUtils;

public class Tool {

    static {
        // Loaded once when the class initializes; if the library cannot be loaded, the class fails
        // to initialize and no method here can be used.
        System.loadLibrary("tool");
    }

    /**
     * 隐患事件解码
     *
     * @param content 待解密的数据
     * @return 解码之后数据
     */
    public static String julongInspectionDecoding(String content) {
        // TextUtils.isEmpty treats null and "" alike, so neither reaches native code.
        if (TextUtils.isEmpty(content))
            return "";
        return julongInspectionDecodingN(content);
    }

    /**
     * Native entry point; the body lives in the loaded library, not in Java.
     */
    public native static String julongInspectionDecodingN(String content);

    /**
     * 除隐患事件和应急预案以外的解码
     *
     * @param content 待解密的数据
     * @return 解码之后数据
     */
    public static String julongActivityDecoding(String content) {
        // Same guard as above; empty input never reaches the native routine.
        if (TextUtils.isEmpty(content))
            return "";
        return julongActivityDecodingN(content);
    }

    public native static String julongActivityDecodingN(String content);

    /**
     * 应急预案的解码
     *
     * @param content 待解密的数据
     * @return 解码之后数据
     */
    public static String julongEmergencyPlanDecoding(String content) {
        if (TextUtils.isEmpty(content))
            return "";
        return julongEmergencyPlanDecodingN(content);
    }

    public native static String julongEmergencyPlanDecodingN(String content);

    /**
     * 除隐患事件解码以外的接口的编码
     *
     * @param content 待编码的数据
     * @return 编码之后数据
     */
    public static String julongActivityEncoding(String content) {
        if (TextUtils.isEmpty(content))
            return "";
        return julongActivityEncodingN(content);
    }

    public native static String julongActivityEncodingN(String content);

    /**
     * 基础线路监察解码
     *
     * @param content 待解密的数据
     * @return 解码之后数据
     */
    public static String julongMonitorDecoding(String content, String str) {
        // Both strings must be non-empty; if either is null or empty the result is "" without a
        // native call.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(str))
            return "";
        return julongMonitorDecodingN(content, str);
    }

    public native static String julongMonitorDecodingN(String content, String str);

    /**
     * 密码的加密
     *
     * @param content 待加密的密码
     * @return 加密之后密码
     */
    public static String julongPasswordEncoding(String content) {
        // Empty passwords yield "" rather than an encoded value.
        if (TextUtils.isEmpty(content))
            return "";
        return julongPasswordEncodingN(content);
    }

    public native static String julongPasswordEncodingN(String content);

    /**
     * 密码的加密xmpp
     *
     * @param content 待加密的密码
     * @return 加密之后密码
     */
    public static String julongXMPPEncoding(String content) {
        if (TextUtils.isEmpty(content))
            return "";
        return julongXMPPEncodingN(content);
    }

    public native static String julongXMPPEncodingN(String content);

    /**
     * xmpp,解密
     *
     * @param content 加密之后的数据
     * @return 解密之后数据
     */
    public static String julongXMPPDecoding(String content) {
        // Null or empty input returns "" directly.
        if (TextUtils.isEmpty(content))
            return "";
        return julongXMPPDecodingN(content);
    }

    public native static String julongXMPPDecodingN(String content);

    /**
     * 朋友圈数据加密
     *
     * @param content 要加密的数据
     * @return 加密之后数据
     */
    public static String julongCircleEncoding(String content) {
        if (TextUtils.isEmpty(content))
            return "";
        return julongCircleEncodingN(content);
    }

    public native static String julongCircleEncodingN(String content);

    /**
     * 朋友圈数据解密
     *
     * @param content 要解密的数据
     * @return 解密之后数据
     */
    public static String julongCircleDecoding(String content) {
        if (TextUtils.isEmpty(content))
            return "";
        return julongCircleDecodingN(content);
    }

    public native static String julongCircleDecodingN(String content);

    /**
     * [mask加密]
     *
     * @param content 待加密的数据
     * @return 加密之后数据
     */
    public static String julongDefaultEncrypt(String content, String str, int mask) {
        // Only the two strings are checked; mask is passed to native code unchanged, whatever its
        // value.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(str))
            return "";
        return julongDefaultEncryptN(content, str, mask);
    }

    public native static String julongDefaultEncryptN(String content, String str, int mask);

    /**
     * [mask解码]
     *
     * @param content 待解码的数据
     * @return 解码之后数据
     */
    public static String julongDefaultDecoding(String content, String str, int mask) {
        // Same checks as julongDefaultEncrypt: both strings non-empty, mask forwarded as given.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(str))
            return "";
        return julongDefaultDecodingN(content, str, mask);
    }

    public native static String julongDefaultDecodingN(String content, String str, int mask);

    /**
     * [调试按钮加密密码]
     *
     * @param content 待加密的密码
     * @return 加密之后密码
     */
    public static String julongDebugEncrypt(String content) {
        // Debug password wrapper: "" for empty input, else the native value.
        if (TextUtils.isEmpty(content))
            return "";
        return julongDebugEncryptN(content);
    }

    public native static String julongDebugEncryptN(String content);

    /**
     * [扫一扫登录加密]
     *
     * @param content 待加密的数据
     * @return 加密之后数据
     */
    public static String julongScanLoginEncrypt(String content) {
        // Guard keeps the native call from seeing null or empty data.
        if (TextUtils.isEmpty(content))
            return "";
        return julongScanLoginEncryptN(content);
    }

    public native static String julongScanLoginEncryptN(String content);

    /**
     * [基础token加密]
     *
     * @param content 待加密的数据
     * @return 加密之后数据
     */
    public static String julongBaseTokenEncrypt(String content) {
        // Same pattern as the rest: "" for null or empty input, else the native result.
        if (TextUtils.isEmpty(content))
            return "";
        return julongBaseTokenEncryptN(content);
    }

    public native static String julongBaseTokenEncryptN(String content);
}
