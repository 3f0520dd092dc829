/*
 * Static helpers around an AMap location client that the caller creates and owns. initLocation
 * attaches the listener and a continuous high-accuracy option that requests addresses, actively
 * scans Wi-Fi, rejects mock locations and reports every 2000 ms. It only configures the client and
 * starts nothing. The other helpers start, stop or destroy the client and ignore a null one.
 */
package com.mx.garrano.location;

import android.content.Context;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class LocationUtils {

        /**
         * 初始化高德定位客户端参数
         * @param contex 上下文对象
         * @param locationClient 高德定位客户端对象
         * @param locationListener 定位完成监听器对象
         */
        public static void initLocation(Context contex,AMapLocationClient locationClient,AMapLocationListener locationListener){
            //设置定位回调
            locationClient.setLocationListener(locationListener);

            //初始化AMapLocationClientOption对象
            AMapLocationClientOption option = new AMapLocationClientOption();

            //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置是否返回地址信息（默认返回地址信息）
            option.setNeedAddress(true);
            //设置是否只定位一次,默认为false
            option.setOnceLocation(false);
            //设置是否主动扫描WIFI
            option.setWifiActiveScan(true);
            //设置是否允许模拟位置,默认为false，不允许模拟位置
            option.setMockEnable(false);
            //这里设置每2秒中定位一次
            option.setInterval(2000);
            //给定位客户端对象设置定位参数
            locationClient.setLocationOption(option);

        }

        /**
         * 销毁高德定位AMapLocationClient
         * @param locationClient 高德定位客户端类
         */
        public static void onDestroy(AMapLocationClient locationClient){
            // 销毁定位客户端，同时销毁本地定位服务。
            if(locationClient != null){
                // A null client is ignored, so this can run even if creation never happened.
                locationClient.onDestroy();
            }
        }

        /**
         * 开始定位
         * @param locationClient 高德定位客户端类
         */
        public static void startLocation(AMapLocationClient locationClient){

            // The isStarted check makes repeated calls harmless, so onResume can call this every
            // time without restarting a running client.
            if(locationClient != null && !locationClient.isStarted()){
                locationClient.startLocation();
            }

        }

        /**
         * 停止定位
         * @param locationClient 高德定位客户端类
         */
        public static void stopLocation(AMapLocationClient locationClient){
            // Likewise does nothing for a null client or one that is not running.
            if(locationClient != null && locationClient.isStarted()){
                locationClient.stopLocation();
            }
            
        }
}
