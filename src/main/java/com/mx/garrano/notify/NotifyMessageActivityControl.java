/*
 * Bridges the default EventBus to a NotificationMessageActivity: construction registers it, chat
 * and message events arrive on the main thread and are passed to activity.onUiChange, and
 * removeEvent must be called to stop delivery.
 */
package com.mx.garrano.notify;

import com.mx.garrano.Interceptor.IChatEvent;
import com.mx.garrano.Interceptor.IMessageEvent;

import de.greenrobot.event.EventBus;

public class NotifyMessageActivityControl {
    private NotificationMessageActivity activity;

    public NotifyMessageActivityControl(NotificationMessageActivity activity) {
        this.activity = activity;
        EventBus.getDefault().register(this);
    }

    public void onEventMainThread(IChatEvent chatEvent) {
        activity.onUiChange(chatEvent);
    }

    public void onEventMainThread(IMessageEvent event) {
        activity.onUiChange(event);
    }

    public void removeEvent() {
        EventBus.getDefault().unregister(this);
    }
}
