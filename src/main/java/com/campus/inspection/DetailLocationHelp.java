/*
 * Tracks one device location through the AMap location client and shows its address in a view
 * container. The constructor builds the client and binds the listener, and openGPSSet or
 * startLocation then begin fixes. Each fix is written into the shared LocationBean and passed to
 * the handler. The handler either shows the address at once or, when the fix carried an empty
 * address, runs an asynchronous reverse geocode whose callback fills the address in. A failed fix
 * or a failed geocode resets the bean to LOCATION_UNKNOWN and shows errorText, and callers read
 * the result through getLocation.
 */
package com.campus.inspection;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.campus.inspection.bean.LocationBean;
import com.mx.garrano.R;
import com.mx.garrano.location.LocationUtils;
import com.mx.garrano.utils.Utils;

public class DetailLocationHelp implements GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Refreshed from the system GPS setting on each openGPSSet call.
     */
    private boolean gpsOpen = false;
    /**
     * Becomes null after a successful fix when destroyAfterSuccess is set, and openGPSSet rebuilds
     * it in that case.
     */
    private AMapLocationClient locationClient = null;
    private Context context;
    private LinearLayout container;
    /**
     * A single instance that the listener and the geocode callback both mutate, and that
     * getLocation hands out as is.
     */
    private LocationBean locationBean = new LocationBean();
    private TextView locationText;
    /**
     * Text shown on failure; setTvLocationAndErrorText replaces it only with a non-empty value.
     */
    private String errorText = "定位失败，点击重新定位";
    private boolean destroyAfterSuccess = false;

    public DetailLocationHelp(Context context, LinearLayout container) {
        this.context = context;
        this.container = container;
        initView();
    }

    private void initView() {
        locationClient = new AMapLocationClient(context);
        // 初始化定位参数
        LocationUtils.initLocation(context, locationClient, locationListener);
        // The lookup is guarded so that a view of an unexpected type does not abort construction;
        // setTvLocationAndErrorText can supply the text view instead.
        try {
            locationText = (TextView) container
                    .findViewById(R.id.tv_location);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void destroyLocation() {
        try {
            LocationUtils.onDestroy(locationClient);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (location != null) {
                // Error code 0 counts as a good fix, and anything else goes to the reset branch
                // below.
                if (location.getErrorCode() == 0) {
                    locationBean.setLocationLatitude(location.getLatitude());
                    locationBean.setLocationLongitude(location.getLongitude());
                    locationBean.setLocationAddress(location.getAddress());
                    // The bean is filled before the message is sent, so the handler reads the new
                    // values when it runs.
                    handler.sendEmptyMessage(1);
                    // 定位类型不为2和4时停止定位
                    if (location.getLocationType() != 2
                            && location.getLocationType() != 4) {
                        // Location types 2 and 4 keep the client running, and any other type ends
                        // updates after this one fix.
                        locationClient.stopLocation();
                    }
                    // This runs after stopLocation, so with destroyAfterSuccess set the client is
                    // torn down and nulled, and openGPSSet must recreate it before another fix.
                    if (destroyAfterSuccess) {
                        locationClient.onDestroy();
                        locationClient = null;
                    }
                } else {
                    // 直接设为基准值
                    locationBean.setLocationLatitude(InspectionConstant.LOCATION_UNKNOWN);
                    locationBean.setLocationLongitude(InspectionConstant.LOCATION_UNKNOWN);
                    locationBean.setLocationAddress("");
                    // Message 0 makes the handler show errorText. The bean now holds
                    // LOCATION_UNKNOWN, which lies outside the valid latitude and longitude
                    // ranges, so readers can tell that no fix exists.
                    handler.sendEmptyMessage(0);
                }
            }
        }
    };
    /**
     * Built with the no-argument constructor, so it dispatches on the looper of the thread that
     * created this helper; message 1 means a fix with coordinates and message 0 a failed fix.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (container == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    String address = locationBean.getLocationAddress();
                    // An address equal to the empty string means the fix had coordinates only. For
                    // example, a fix at 30.5, 114.3 with address "" leads to a reverse geocode of
                    // that point, and the container is made visible only when onRegeocodeSearched
                    // runs.
                    if (!"".equals(address)) {
                        locationText.setText(address);
                        container.setVisibility(View.VISIBLE);
                    } else {
                        LatLonPoint latLonPoint = new LatLonPoint(
                                locationBean.getLocationLatitude(),
                                locationBean.getLocationLongitude());
                        getAddress(latLonPoint);
                    }
                    break;
                case 0:
                    locationText.setText(errorText);
                    container.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 逆地理编码获取地址
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        // A new search object is made per call, and each one reports back to this helper.
        GeocodeSearch geocoderSearch = new GeocodeSearch(context);
        geocoderSearch.setOnGeocodeSearchListener(this);
        // Builds a reverse-geocode query in the AMap coordinate system, and the answer arrives in
        // onRegeocodeSearched because this helper is the registered listener.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 10,
                GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }

    /**
     * Returns the live bean rather than a snapshot, so its fields can still change after later
     * fixes or geocode results.
     */
    public LocationBean getLocation() {
        return locationBean;
    }

    /**
     * Left empty because only reverse-geocode queries are issued here.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        if (container != null) {
            // Only rCode 0 with a non-null formatted address counts as success. Both failure paths
            // clear the bean to LOCATION_UNKNOWN, just as a failed fix does.
            if (rCode == 0) {
                if (result != null
                        && result.getRegeocodeAddress() != null
                        && result.getRegeocodeAddress().getFormatAddress() != null) {
                    locationBean.setLocationAddress(result.getRegeocodeAddress()
                            .getFormatAddress());
                    locationText.setText(locationBean.getLocationAddress());
                } else {
                    locationBean.setLocationLatitude(InspectionConstant.LOCATION_UNKNOWN);
                    locationBean.setLocationLongitude(InspectionConstant.LOCATION_UNKNOWN);
                    locationBean.setLocationAddress("");
                    locationText.setText(errorText);
                }
            } else {
                locationBean.setLocationLatitude(InspectionConstant.LOCATION_UNKNOWN);
                locationBean.setLocationLongitude(InspectionConstant.LOCATION_UNKNOWN);
                locationBean.setLocationAddress("");
                locationText.setText(errorText);
            }
            // Runs after success and failure alike, so the container ends up showing either an
            // address or the retry text.
            container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 打开GPS
     */
    public void openGPSSet() {
        // After destroyAfterSuccess has nulled the client, this rebuilds and rebinds it before any
        // start call.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(context);
            // 初始化定位参数
            LocationUtils.initLocation(context, locationClient, locationListener);
        }
        gpsOpen = Utils.isGPSOpen(context);
        // With GPS off, the dialog only opens the system location settings and no fix is
        // requested, so a later call is needed to start locating.
        if (!gpsOpen) {
            new AlertDialog.Builder(context)
                    .setTitle("提示")
                    .setMessage("GPS定位未打开，是否进入设置？")
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // 转到手机设置界面，用户设置GPS
                                    Intent intent = new Intent(
                                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    context.startActivity(intent);
                                }
                            }).setNegativeButton("取消", null).show();
        } else {
            // A client that has not started yet goes through LocationUtils.startLocation, and one
            // already started is restarted directly on the client.
            if (!locationClient.isStarted()) {
                LocationUtils.startLocation(locationClient);
            } else {
                locationClient.startLocation();
            }
        }

    }

    public void setSucessDestroy(boolean success) {
        this.destroyAfterSuccess = success;
    }

    public void setTvLocationAndErrorText(TextView textView, String errorText) {
        locationText = textView;
        // The text view is always replaced, but a null or empty errorText keeps the current
        // message.
        if (!TextUtils.isEmpty(errorText)) {
            this.errorText = errorText;
        }
    }

    public void startLocation() {
        // Any exception from starting is printed and swallowed, so callers get no failure signal
        // here and outcomes arrive only through the listener.
        try {
            LocationUtils.startLocation(locationClient);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopLocation() {
        try {
            LocationUtils.stopLocation(locationClient);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
