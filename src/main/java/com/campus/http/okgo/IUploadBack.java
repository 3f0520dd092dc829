/*
 * Upload result callback: negative codes report the outcome, non-negative codes the media type.
 */
package com.campus.http.okgo;

public interface IUploadBack {
    int SUCCESS = -1;
    int FAIL = -2;
    int PIC = 0;
    int AUDIO = 1;
    int VIDEO = 2;

    void back(int what, Object obj);
}
