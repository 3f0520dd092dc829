/*
 * Shows a single position fix as text, without a map. onCreate configures a client through
 * LocationUtils, and onResume starts it. On the first successful fix, the listener writes source,
 * coordinates, accuracy, time and address into tv_msg, then stops and destroys the client. onPause
 * stops positioning and onDestroy releases the client.
 */
package com.mx.garrano.location;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.mx.garrano.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LocationWithOutMapViewDemo extends Activity {
    //定位客户端
    public AMapLocationClient mLocationClient = null;
    //定位回调监听器
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                // Failed fixes with a non-zero error code are ignored, so the client keeps
                // reporting every 2 seconds until one succeeds.
                if (amapLocation.getErrorCode() == 0) {
                    //定位成功回调信息，设置相关消息
                    final StringBuilder builder = new StringBuilder()
                            .append("定位结果来源:" + amapLocation.getLocationType())
                            .append("\n纬度:" + amapLocation.getLatitude())//获取纬度
                            .append("\n经度:" + amapLocation.getLongitude())//获取经度
                            .append("\n精度:" + amapLocation.getAccuracy())//获取精度信息
                            .append("\n定位时间:" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(amapLocation.getTime())))
                            .append("\n地址:" + amapLocation.getAddress());
                    // runOnUiThread makes the TextView update run on the main thread, whichever
                    // thread delivers the callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TextView textView = (TextView) findViewById(R.id.tv_msg);
                            textView.setText(builder.toString());
                        }
                    });

                    // After the first success, the client is stopped and destroyed, though
                    // mLocationClient still refers to it.
                    mLocationClient.stopLocation();
                    mLocationClient.onDestroy();
                }
            }
        }
    };

    private void initLocationClient() {
        // Built on the application context rather than on the activity.
        mLocationClient = new AMapLocationClient(getApplicationContext());
        LocationUtils.initLocation(this,mLocationClient,mLocationListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        // Only configures the client; positioning begins in onResume through
        // LocationUtils.startLocation.
        initLocationClient();
    }


    @Override
    protected void onDestroy() {
        LocationUtils.onDestroy(mLocationClient);
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        LocationUtils.stopLocation(mLocationClient);
        super.onPause();
    }

    @Override
    protected void onResume() {
        LocationUtils.startLocation(mLocationClient);
        super.onResume();
    }

}
