// Stand-in for the Hikvision iVMS client SDK (com.hikvision.vmsnetsdk): platform SDK, no platform here.
// Camera details of the platform (only held by the app, not read).
package com.hikvision.vmsnetsdk;

public class CameraInfoEx {
}
