// Stand-in for the RTMP push SDK (com.liveutil): live push, no push server here.
// Camera open results, told by the camera view.
package com.liveutil.camera;

public interface CameraListener {
    void onOpenSuccess();

    void onOpenFail(int error);

    void onCameraChange();
}
