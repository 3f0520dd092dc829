// Stand-in for the Hikvision HCNetSDK (com.hikvision.netsdk): device SDK, no device here.
// Common type of the configuration structures passed to NET_DVR_Get/SetDVRConfig.
package com.hikvision.netsdk;

public class NET_DVR_CONFIG {
}
