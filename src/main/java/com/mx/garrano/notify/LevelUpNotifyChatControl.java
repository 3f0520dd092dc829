/*
 * Binds one chat jid to LevelUpNotifyChatActivity: from construction until close(), it forwards
 * each IChatEvent to the activity's onUiChange on the main thread.
 */
package com.mx.garrano.notify;

import com.mx.garrano.Interceptor.IChatEvent;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.kernel.KernerHouse;
import com.welvelix.mode.ChatEvent;

import de.greenrobot.event.EventBus;

public class LevelUpNotifyChatControl {
    private LevelUpNotifyChatActivity activity = null;
    private String chatJid;

    public LevelUpNotifyChatControl(String jid, LevelUpNotifyChatActivity activity) {
        chatJid = jid;
        this.activity = activity;
        EventBus.getDefault().register(this);
    }

    /**
     * Clears the chat-from jid and stops event delivery, then posts a ChatEvent for this jid only
     * if the application reports a successful init; errors are printed, not thrown.
     */
    public void close() {
        try {
            KernerHouse.instance().setChatFromJid("");
            EventBus.getDefault().unregister(this);
            if (StudyApplication.mInitSuccessful) {
                EventBus.getDefault().post(new ChatEvent(chatJid));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onEventMainThread(IChatEvent msg) {
        activity.onUiChange(msg);
    }
}
