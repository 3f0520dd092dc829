// Stand-in for iFlytek MSC SDK (com.iflytek.cloud.ErrorCode): the result codes the app compares with.
package com.iflytek.cloud;

public final class ErrorCode {
    public static final int SUCCESS = 0;
    /** The iFlytek service cannot be reached (there is no iFlytek cloud here). */
    public static final int ERROR_NO_NETWORK = 20001;

    private ErrorCode() {
    }
}
