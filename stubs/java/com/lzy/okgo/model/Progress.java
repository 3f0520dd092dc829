// Stand-in for OkGo 3 (com.lzy.okgo): how far a download has got.
package com.lzy.okgo.model;

public class Progress {

    /** bytes received so far */
    public long currentSize;
    /** bytes in all, -1 when the server does not say */
    public long totalSize = -1;
    /** currentSize / totalSize, 0 when totalSize is unknown */
    public float fraction;
    public String filePath;
}
