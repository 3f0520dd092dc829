// Stand-in for the support library's ActivityCompat (android.support.v4.app): takes the place of the served
// support-v4 19.1.0 class, which lacks OnRequestPermissionsResultCallback.
package android.support.v4.app;

import android.support.v4.content.ContextCompat;

public class ActivityCompat extends ContextCompat {

    public interface OnRequestPermissionsResultCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
