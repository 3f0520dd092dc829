// Stand-in for xUtils 2 (com.lidroid.xutils): the answer of HttpUtils.sendSync.
package com.lidroid.xutils.http;

import java.io.IOException;

import okhttp3.Response;

public class ResponseStream {

    private final Response response;

    public ResponseStream(Response response) {
        this.response = response;
    }

    public int getStatusCode() {
        return response.code();
    }

    /** Reads the whole body as text (the charset the server names, else UTF-8) and closes it. */
    public String readString() throws IOException {
        try {
            return response.body().string();
        } finally {
            response.close();
        }
    }
}
