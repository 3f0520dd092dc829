// Stand-in for the Hikvision iVMS client SDK (com.hikvision.vmsnetsdk): platform SDK, no platform here.
// Camera entry of the platform's resource tree (only held by the app, not read).
package com.hikvision.vmsnetsdk;

public class CameraInfo {
}
