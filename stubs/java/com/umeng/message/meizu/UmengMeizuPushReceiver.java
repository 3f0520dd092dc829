// Stand-in for Umeng push SDK Meizu channel (com.umeng.message.meizu.UmengMeizuPushReceiver): the receiver of
// Meizu push messages. No Meizu push service exists here; whatever it is sent is ignored.
package com.umeng.message.meizu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UmengMeizuPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
