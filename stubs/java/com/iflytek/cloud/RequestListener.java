// Stand-in for iFlytek MSC SDK (com.iflytek.cloud.RequestListener): answers of an iFlytek request.
package com.iflytek.cloud;

import android.os.Bundle;

public interface RequestListener {
    void onEvent(int eventType, Bundle params);

    void onBufferReceived(byte[] buffer);

    void onCompleted(SpeechError error);
}
