// Stand-in for the Hikvision iVMS client SDK (com.hikvision.vmsnetsdk): platform SDK, no platform here.
// One network line of the platform, as listed by getLineList.
package com.hikvision.vmsnetsdk;

public class LineInfo {
    public int lineID;
}
