// Stand-in for the Hikvision iVMS client SDK (com.hikvision.vmsnetsdk): platform SDK, no platform here.
// Application/plug-in update description (only held by LatestAppResult, not read).
package com.hikvision.vmsnetsdk;

public class PlugInfo {
}
