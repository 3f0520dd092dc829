// Stand-in for AMap location SDK (com.amap.api.location.AMapLocationClient): AMap's positioning needs its own
// servers and a key, so this client reports what Android's LocationManager gives instead. startLocation reports
// once the freshest last-known fix of the enabled providers (or, with none, an AMapLocation whose error code says
// so); unless "once" is set it then reports every update the providers (gps, network ...) deliver until stopLocation.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class AMapLocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable firstReport = new Runnable() {
        @Override
        public void run() {
            if (started) {
                report(lastKnown());
                // Once mode reports only the last-known fix here, unlike AMap, which locates
                // afresh.
                if (option.isOnceLocation()) {
                    stopLocation();
                }
            }
        }
    };

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (started && location != null) {
                report(fromFix(location));
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void startLocation() {
        if (started) {
            return;
        }
        started = true;
        handler.post(firstReport);
        if (!option.isOnceLocation()) {
            LocationManager manager = locationManager();
            if (manager != null) {
                for (String provider : manager.getAllProviders()) {
                    if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                        continue; // it repeats the other providers' fixes
                    }
                    try {
                        manager.requestLocationUpdates(provider, Math.max(0L, option.getInterval()), 0f, updates,
                                Looper.getMainLooper());
                    } catch (RuntimeException e) {
                        // SecurityException (no permission): that provider gives nothing.
                    }
                }
            }
        }
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(firstReport);
        LocationManager manager = locationManager();
        if (manager != null) {
            try {
                manager.removeUpdates(updates);
            } catch (RuntimeException e) {
                // nothing was registered
            }
        }
    }

    public boolean isStarted() {
        return started;
    }

    /** The freshest last-known fix, without starting anything; null when there is none. */
    public AMapLocation getLastKnownLocation() {
        AMapLocation location = lastKnown();
        return location.getErrorCode() == AMapLocation.LOCATION_SUCCESS ? location : null;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void report(AMapLocation location) {
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private static List<String> enabledProviders(LocationManager manager) {
        return manager.getProviders(true);
    }

    private AMapLocation lastKnown() {
        LocationManager manager = locationManager();
        if (manager == null) {
            return failure(AMapLocation.ERROR_CODE_FAILURE_LOCATION, "没有定位服务");
        }
        Location best = null;
        boolean denied = false;
        for (String provider : enabledProviders(manager)) {
            try {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                    best = fix;
                }
            } catch (SecurityException e) {
                denied = true;
            }
        }
        if (best != null) {
            return fromFix(best);
        }
        if (denied) {
            return failure(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "缺少定位权限");
        }
        return failure(AMapLocation.ERROR_CODE_FAILURE_LOCATION, "暂无定位结果");
    }

    private static AMapLocation fromFix(Location fix) {
        AMapLocation location = new AMapLocation(fix);
        location.setErrorCode(AMapLocation.LOCATION_SUCCESS);
        location.setErrorInfo("success");
        // Every non-GPS fix counts as Wi-Fi here; AMap also reports cell and cached types.
        location.setLocationType(LocationManager.GPS_PROVIDER.equals(fix.getProvider())
                ? AMapLocation.LOCATION_TYPE_GPS : AMapLocation.LOCATION_TYPE_WIFI);
        return location;
    }

    private static AMapLocation failure(int code, String info) {
        AMapLocation location = new AMapLocation("lbs");
        location.setErrorCode(code);
        location.setErrorInfo(info);
        return location;
    }
}
