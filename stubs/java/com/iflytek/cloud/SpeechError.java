// Stand-in for iFlytek MSC SDK (com.iflytek.cloud.SpeechError): an error from the iFlytek service.
package com.iflytek.cloud;

public class SpeechError extends Exception {
    private final int errorCode;

    public SpeechError(int errorCode) {
        super(describe(errorCode));
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return describe(errorCode);
    }

    /** The description; with showCode, followed by the code, e.g. "无法连接讯飞服务。(错误码:20001)". */
    public String getPlainDescription(boolean showCode) {
        return showCode ? describe(errorCode) + "(错误码:" + errorCode + ")" : describe(errorCode);
    }

    private static String describe(int code) {
        if (code == ErrorCode.ERROR_NO_NETWORK) {
            return "无法连接讯飞服务。";
        }
        if (code == ErrorCode.SUCCESS) {
            return "成功。";
        }
        return "讯飞服务拒绝了请求。";
    }
}
