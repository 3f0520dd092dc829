// Stand-in for AMap search SDK (com.amap.api.services.geocoder.GeocodeSearch): AMap's geocoding is a web service
// needing a key, so this one answers with what it was given: the address of a point is its coordinates,
// formatted "latitude,longitude" with six decimals (e.g. "30.500000,114.300000"), reported with code 0
// (success) on the main thread. A query without a point is answered with a null result and code 1 (failure).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.Locale;

public class GeocodeSearch {
    public static final String GPS = "gps";
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public RegeocodeAddress getFromLocation(RegeocodeQuery query) {
        LatLonPoint point = query == null ? null : query.getPoint();
        if (point == null) {
            return null;
        }
        return new RegeocodeAddress(String.format(Locale.US, "%.6f,%.6f", point.getLatitude(), point.getLongitude()));
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final OnGeocodeSearchListener target = listener;
        if (target == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                RegeocodeAddress address = getFromLocation(query);
                if (address == null) {
                    target.onRegeocodeSearched(null, 1);
                } else {
                    target.onRegeocodeSearched(new RegeocodeResult(query, address), 0);
                }
            }
        });
    }
}
