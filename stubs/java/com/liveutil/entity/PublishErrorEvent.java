// Stand-in for the RTMP push SDK (com.liveutil): live push, no push server here.
// EventBus event of a push that broke off.
package com.liveutil.entity;

public class PublishErrorEvent {

    public final int error;

    public PublishErrorEvent(int error) {
        this.error = error;
    }
}
