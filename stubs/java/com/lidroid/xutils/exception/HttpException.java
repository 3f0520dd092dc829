// Stand-in for xUtils 2 (com.lidroid.xutils): the failure of an HTTP request (status code, or 0 for a network error).
// An IOException, as the app's callers of HttpUtils.sendSync declare only IOException.
package com.lidroid.xutils.exception;

import java.io.IOException;

public class HttpException extends IOException {

    private int exceptionCode;

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
