// Stand-in for iFlytek MSC SDK (com.iflytek.cloud.InitListener): told when an engine object is ready.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
