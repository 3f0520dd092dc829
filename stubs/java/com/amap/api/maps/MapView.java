// Stand-in for AMap 3D map SDK (com.amap.api.maps.MapView): the 3D map needs AMap's native renderer, so this
// view draws no map. It is a FrameLayout holding the AMap object; a marker's info window (the adapter's view)
// is shown inside it.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private AMap map;
    private View infoWindow;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap(this);
        }
        return map;
    }

    /**
     * These lifecycle calls do nothing here; AMap's view needs them to run its renderer.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        showInfoWindowView(null);
    }

    /** Shows the given info-window view over the (empty) map, replacing the one shown; null hides it. */
    void showInfoWindowView(View view) {
        if (infoWindow != null) {
            removeView(infoWindow);
            infoWindow = null;
        }
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            infoWindow = view;
        }
    }
}
