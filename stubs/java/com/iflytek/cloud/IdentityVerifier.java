// Stand-in for iFlytek MSC SDK (com.iflytek.cloud.IdentityVerifier): face registration and verification run on
// iFlytek's cloud, which is not reachable here. The verifier object itself is created (onInit SUCCESS), but every
// request is answered on the main thread with onError(SpeechError ERROR_NO_NETWORK): never a pass.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class IdentityVerifier {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<String, String>();
    private IdentityListener workingListener;

    private IdentityVerifier() {
    }

    public static IdentityVerifier createVerifier(Context context, final InitListener listener) {
        IdentityVerifier verifier = new IdentityVerifier();
        if (listener != null) {
            verifier.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
        return verifier;
    }

    /** A null value removes the parameter; "params" with null clears them all. */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            parameters.clear();
        } else if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    public String getParameter(String key) {
        return parameters.get(key);
    }

    /** A command to the service (e.g. delete a model): unreachable. */
    public int execute(String scenes, String command, String params, IdentityListener listener) {
        unreachable(listener);
        return ErrorCode.SUCCESS;
    }

    public void startWorking(IdentityListener listener) {
        this.workingListener = listener;
    }

    /** The data would go to the service; nothing is sent here. */
    public int writeData(String scenes, String params, byte[] data, int offset, int length) {
        return ErrorCode.SUCCESS;
    }

    /** End of the data: the session is answered as unreachable. */
    public int stopWrite(String scenes) {
        IdentityListener listener = workingListener;
        workingListener = null;
        unreachable(listener);
        return ErrorCode.SUCCESS;
    }

    public void cancel() {
        workingListener = null;
    }

    public boolean destroy() {
        workingListener = null;
        return true;
    }

    private void unreachable(final IdentityListener listener) {
        if (listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new SpeechError(ErrorCode.ERROR_NO_NETWORK));
            }
        });
    }
}
