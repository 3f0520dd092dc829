// Stand-in for the Hikvision HCNetSDK (com.hikvision.netsdk): device SDK, no device here.
// JPEG capture parameters for NET_DVR_CaptureJPEGPicture.
package com.hikvision.netsdk;

public class NET_DVR_JPEGPARA {
}
