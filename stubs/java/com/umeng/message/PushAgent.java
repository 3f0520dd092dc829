// Stand-in for Umeng push SDK (com.umeng.message.PushAgent): there is no Umeng push service here, so the device
// is never registered. Alias calls are answered on the main thread with isSuccess=false and a message saying so.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PushAgent {
    private static PushAgent instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void setAlias(String alias, String aliasType, UTrack.ICallBack callBack) {
        unavailable(callBack);
    }

    public void deleteAlias(String alias, String aliasType, UTrack.ICallBack callBack) {
        unavailable(callBack);
    }

    private void unavailable(final UTrack.ICallBack callBack) {
        if (callBack == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onMessage(false, "push service unavailable: device not registered");
            }
        });
    }
}
