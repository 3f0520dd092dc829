// Stand-in for Espressif ESPTouch (com.espressif.iot.esptouch.IEsptouchListener): told of each device found.
package com.espressif.iot.esptouch;

public interface IEsptouchListener {
    void onEsptouchResultAdded(IEsptouchResult result);
}
