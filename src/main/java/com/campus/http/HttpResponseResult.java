/*
 * Turns an HttpResponse into three results (a success flag, a status code from the STAT_ constants
 * and the body text), all worked out once in the constructor. A null response gives the
 * network-fault code and a non-200 HTTP status gives the client-fault code. Any exception while
 * reading the body gives the other-fault code. Only a 200 response whose body reads fully sets
 * STAT_OK, sets the flag and stores the text. The body is gunzipped when it is marked gzip and
 * otherwise read through EntityUtils.
 */
package com.campus.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

public class HttpResponseResult {
    /**
     * These are this class's own result codes, not HTTP statuses; only STAT_OK happens to equal
     * the HTTP success code 200.
     */
    public static int STAT_OK = 200; // 请求及返回成功
    public static int STAT_ERR_CLIENT_FAULT = 201; // 客户端错误
    public static int STAT_ERR_OTHER_FAULT = 202; // 其他错误
    public static int STAT_ERR_NETWORK_FAULT = 203; // 网络错误

    /**
     * Starts as client fault, and each branch of the constructor assigns its own final code.
     */
    private int statusCode = STAT_ERR_CLIENT_FAULT;
    private boolean retOk = false;
    /**
     * Stays null unless a 200 body was read without an exception.
     */
    private String returnStr;

    /*
     * 参数:HttpResponse对象
     *
     * 功能:获得HttpResponse对象中的返回值以及http请求状态
     */

    public HttpResponseResult(HttpResponse httpResponse) {
        retOk = false;
        statusCode = STAT_ERR_CLIENT_FAULT;

        StringBuffer strBuffer = new StringBuffer();
        if (httpResponse == null) {
            retOk = false;
            statusCode = STAT_ERR_NETWORK_FAULT;
        } else {
            // 网络请求成功
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                try {
                    String ret = "";
                    HttpEntity entity = httpResponse.getEntity();
                    Header contentEncoding = entity.getContentEncoding();
                    Header contentType = entity.getContentType();
                    int length = (int) entity.getContentLength();
                    // Any Content-Encoding other than gzip, or none, is read as plain entity text.
                    if (contentEncoding != null && contentEncoding.getValue().equals("gzip")) {
                        BufferedReader buffReader = new BufferedReader(
                                new InputStreamReader(
                                        new GZIPInputStream(
                                                entity.getContent())));
                        // readLine strips line terminators, so the lines of the gunzipped body are
                        // appended with no separator between them.
                        while (true) {
                            String stri = buffReader.readLine();
                            if (stri != null)
                                strBuffer.append(stri);
                            else {
                                ret = strBuffer.toString();
                                break;
                            }
                        }

                        buffReader.close();
                    } else {
                        ret = EntityUtils.toString(entity);
                    }

                    // When the entity has no Content-Type header, the text is encoded back to
                    // bytes as ISO-8859-1 and those bytes are decoded as GB2312.
                    if (contentType == null) {
                        ret = new String(ret.getBytes("8859_1"), "GB2312");
                    }

                    statusCode = STAT_OK;
                    retOk = true;
                    returnStr = ret;
                } catch (ParseException parseException) {
                    parseException.printStackTrace();
                    statusCode = STAT_ERR_OTHER_FAULT;
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                    statusCode = STAT_ERR_OTHER_FAULT;
                } catch (Exception e) {
                    statusCode = STAT_ERR_OTHER_FAULT;
                } finally {
                    try {
                        // Runs however the try ended, so the buffer is emptied on both success and
                        // failure.
                        strBuffer.delete(0, strBuffer.length());
                    } catch (Exception e) {
                    }
                }
            } else {
                // Any status other than 200 counts as a client fault, even another 2xx such as
                // 204.
                retOk = false;
                statusCode = STAT_ERR_CLIENT_FAULT;
            }
        }
    }

    public boolean isRetOK() {
        return retOk;
    }

    public String getReturnStr() {
        return returnStr;
    }

    public int getStatusCode() {
        return statusCode;
    }

}
