/*
 * Shows on an AMap map how far a checkpoint's recorded check position lies from the checkpoint
 * itself. initView reads the point and content beans from the intent. It then sets up the map with
 * a red point marker and a circle whose radius is the offset distance, and binds the two selector
 * rows. getData asks InspectionOperator for the check location, and success adds a green marker
 * for it. The markers list holds the point marker at index 0 and the location marker at index 1,
 * which moveToMarker relies on, and each MapView lifecycle call is forwarded from the activity.
 */
package com.campus.inspection.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.campus.activity.ABaseActivity;
import com.campus.http.okgo.OKGoEvent;
import com.campus.inspection.InspectionOperator;
import com.campus.inspection.bean.LocationBean;
import com.campus.inspection.bean.PointContentBean;
import com.campus.inspection.bean.PointDetailBean;
import com.mx.garrano.R;
import com.mx.garrano.utils.StringUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;

import java.util.ArrayList;

public class DistanceMapActivity extends ABaseActivity implements View.OnClickListener, AMap.InfoWindowAdapter,
        AMap.OnMapClickListener, AMap.OnMarkerClickListener {
    private MapView mapView;
    private AMap aMap;
    /**
     * Marker whose info window was last opened or chosen; a click on empty map hides its window.
     */
    private Marker selectedMarker;
    private LatLng selectedLatLng;
    private PointDetailBean pointDetail;
    private PointContentBean pointContent;
    /**
     * Offset taken from pointDetail, used both as the circle radius in metres and to pick the
     * camera zoom.
     */
    private int distance = 0;
    /**
     * Order matters: the point marker is added first in initMap and the location marker later in
     * success, so indexes 0 and 1 match the choice made in moveToMarker.
     */
    private ArrayList<Marker> markers = new ArrayList<Marker>();
    /**
     * Null until success runs; onClick refuses to move to the location marker before then.
     */
    private LocationBean checkLocation;
    private TextView pointText, locationText;
    private ImageView selectPointIcon, selectLocationIcon;
    private OKGoEvent loadEvent = generateEvent("加载中...", "获取定位偏移详情失败", null);

    @Override
    public int setLayoutId() {
        return R.layout.gaode_map_location_activity;
    }

    @Override
    protected void dealNeedSave(Bundle savedInstanceState) {
        // AMap's MapView needs its own onCreate call with the saved state; mapView is assigned in
        // initView, so this needs initView to have run first.
        mapView.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        mapView = (MapView) findViewById(R.id.map);
        // Extras must be read before initMap and updateOnScreenState, because both dereference
        // pointDetail.
        readExtras(getIntent());

        findViewById(R.id.back).setOnClickListener(this);
        TextView titleText = (TextView) findView(R.id.title_textview);
        titleText.setOnClickListener(this);
        titleText.setText("定位偏移详情");

        findView(R.id.location_list).setVisibility(View.GONE);
        initMap();
        updateOnScreenState();
    }

    /**
     * 根据偏移距离计算地图缩放级别
     *
     * @param zoom 默认缩放级别
     * @return 缩放级别
     */
    private int calculateZoom(int zoom) {
        // Distances up to and including 100 keep the default passed in; larger ones pick a band,
        // e.g. distance 300 falls in the 200 to 450 band and gives 14, and 5000 gives 9.
        if (distance > 100 && distance < 200) {
            zoom = 15;
        } else if (distance >= 200 && distance < 450) {
            zoom = 14;
        } else if (distance >= 450 && distance < 950) {
            zoom = 13;
        } else if (distance >= 950 && distance < 1950) {
            zoom = 14;
        } else if (distance >= 1950 && distance < 2950) {
            zoom = 12;
        } else if (distance >= 2950 && distance < 3950) {
            zoom = 11;
        } else if (distance >= 3950 && distance < 4950) {
            zoom = 10;
        } else if (distance >= 4950) {
            zoom = 9;
        }
        return zoom;
    }

    /**
     * Binds the two selector rows; the location text stays empty until success fills it.
     */
    private void updateOnScreenState() {
        findView(R.id.rl_point).setOnClickListener(this);
        findView(R.id.rl_location).setOnClickListener(this);
        pointText = (TextView) findView(R.id.tv_point);
        locationText = (TextView) findView(R.id.tv_location);
        pointText.setText(pointDetail.getMapname());
        selectPointIcon = (ImageView) findView(R.id.iv_select_point);
        selectLocationIcon = (ImageView) findView(R.id.iv_select_location);
    }

    private void readExtras(Intent intent) {
        pointDetail = (PointDetailBean) intent.getSerializableExtra("point");
        pointContent = (PointContentBean) intent.getSerializableExtra("content");
    }

    private void addPointMarker(LatLng latLng, String address) {
        MarkerOptions oo = new MarkerOptions();
        oo.position(latLng);
        // A centre anchor puts the middle of the icon exactly on the checkpoint, matching the
        // circle centre.
        oo.anchor(0.5f, 0.5f);
        oo.snippet(address);
        oo.icon(BitmapDescriptorFactory.fromResource(R.drawable.mark_b_red));
        Marker marker = aMap.addMarker(oo);
        // The point marker's info window is open from the start, and this marker becomes the
        // selected one.
        marker.showInfoWindow();
        selectedMarker = marker;
        // The camera starts from zoom 16, calculateZoom adjusts it for the offset, and the move
        // animates over 1000 ms.
        int zoom = 16;
        zoom = calculateZoom(zoom);
        CameraUpdate cameraPosition = CameraUpdateFactory
                .newCameraPosition(new CameraPosition(latLng, zoom, 0, 0));
        aMap.animateCamera(cameraPosition, 1000, null);
        // The circle of radius distance around the checkpoint shows the offset range; stroke and
        // fill share the same translucent blue.
        aMap.addCircle(new CircleOptions().center(latLng).radius(distance)
                .strokeColor(Color.argb(63, 113, 187, 255))
                .fillColor(Color.argb(63, 113, 187, 255)).strokeWidth(2.0f));
        markers.add(marker);
    }

    private void addLocationMarker(LocationBean location) {
        MarkerOptions oo = new MarkerOptions();
        try {
            double d_lo = location.getLocationLongitude();
            double d_la = location.getLocationLatitude();
            oo.position(new LatLng(d_la, d_lo));
            oo.anchor(0.5f, 0.5f);
            oo.snippet(location.getLocationAddress());
            oo.icon(BitmapDescriptorFactory
                    .fromResource(R.drawable.mark_green));
            Marker marker = aMap.addMarker(oo);
            // The attached LocationBean is what getInfoWindow and onMarkerClick use to tell this
            // marker from the point marker, whose object stays null.
            marker.setObject(location);
            markers.add(marker);
        } catch (Exception e) {

        }
    }

    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setOnMarkerClickListener(this);
        }
        // distance must be set before addPointMarker, which uses it for the circle radius and the
        // zoom.
        distance = pointDetail.getDistance();
        aMap.setOnMarkerClickListener(this);
        aMap.setOnMapClickListener(this);
        aMap.setInfoWindowAdapter(this);
        // Coordinate strings that cannot be parsed fall back to 0.0.
        double longitude = StringUtils.convert2Double(
                pointDetail.getLongitude(), 0.0);
        double latitude = StringUtils.convert2Double(pointDetail.getLatitude(),
                0.0);
        selectedLatLng = new LatLng(latitude, longitude);
        addPointMarker(selectedLatLng, pointDetail.getMapname());
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setCompassEnabled(true);
    }

    private void moveToMarker(int index) {
        try {
            double latitude = 0.0;
            double longitude = 0.0;
            // Index 0 re-reads the checkpoint coordinates; any other index uses checkLocation,
            // which onClick checks for null first.
            if (index == 0) {
                latitude = StringUtils.convert2Double(pointDetail.getLatitude(),
                        0.0);
                longitude = StringUtils.convert2Double(
                        pointDetail.getLongitude(), 0.0);
            } else {
                latitude = checkLocation.getLocationLatitude();
                longitude = checkLocation.getLocationLongitude();
            }
            LatLng lat = new LatLng(latitude, longitude);
            CameraUpdate mCameraUpdate = CameraUpdateFactory
                    .newCameraPosition(new CameraPosition(lat, aMap.getCameraPosition().zoom, 0, 0));
            aMap.animateCamera(mCameraUpdate, 1000, null);
            // markers.get(index) relies on the marker order described at the field; an exception
            // thrown in this block is caught below.
            markers.get(index).showInfoWindow();
            selectedMarker = markers.get(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when the move failed, so the selector icons still follow the click.
        updateIconVisibility(index);
    }

    /**
     * Exactly one of the two selector icons is visible: index 0 marks the point row, any other
     * index the location row.
     */
    private void updateIconVisibility(int index) {
        if (index == 0) {
            selectLocationIcon.setVisibility(View.INVISIBLE);
            selectPointIcon.setVisibility(View.VISIBLE);
        } else {
            selectPointIcon.setVisibility(View.INVISIBLE);
            selectLocationIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View getInfoWindow(final Marker marker) {
        View view;
        // A null object means the point marker, which gets the address window with a close button;
        // otherwise it is the check location marker.
        if (marker.getObject() == null) {
            view = LayoutInflater.from(this).inflate(
                    R.layout.map_marker_layout, null);
            ImageView closeBtn = (ImageView) view.findViewById(R.id.iv_close);
            TextView projectAddressText = (TextView) view
                    .findViewById(R.id.tv_project_address);
            projectAddressText.setText(marker.getSnippet());
            closeBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    marker.hideInfoWindow();
                }
            });
        } else {
            view = LayoutInflater.from(this).inflate(
                    R.layout.mapmark_unnormal_layout, null);
            LocationBean locationBean = (LocationBean) marker.getObject();
            TextView userNameText = (TextView) view
                    .findViewById(R.id.tv_checkusername);
            TextView timeText = (TextView) view
                    .findViewById(R.id.tv_checktime);
            TextView addressText = (TextView) view
                    .findViewById(R.id.tv_checkplace);

            // The checker is shown by name when the name is not empty, otherwise by user code.
            if (pointContent.getLastcheckusername().length() > 0) {
                userNameText.setText("检查人：" + pointContent.getLastcheckusername());
            } else {
                userNameText.setText("检查人：" + pointContent.getLastcheckusercode());
            }
            timeText.setText(Utils.formatDate(pointContent.getLastchecktime(),
                    "yyyy-MM-dd HH:mm:ss"));
            addressText.setText(locationBean.getLocationAddress());

        }

        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // getInfoWindow returns a view in both of its branches, so this method returns null and
        // takes no part.
        return null;
    }

    @Override
    public void getData() {
        // Without both beans there are no ids to query, so nothing is requested.
        if (pointDetail == null || pointContent == null) {
            return;
        }
        String pointId = pointDetail.getPointid();
        String normId = pointContent.getNormid();
        // The last check time is sent in the same pattern that the info window displays.
        String lastCheckTime = Utils.formatDate(
                pointContent.getLastchecktime(), "yyyy-MM-dd HH:mm:ss");
        new InspectionOperator(DistanceMapActivity.this, loadEvent).getDistanceLocation(pointId, normId, lastCheckTime);
    }

    @Override
    public void fail(int type, Object str) {

    }

    @Override
    public void success(Object data) {
        // The result is cast to LocationBean, added as the second marker, and its address is shown
        // in the location row.
        checkLocation = (LocationBean) data;
        addLocationMarker(checkLocation);
        locationText.setText(checkLocation.getLocationAddress());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.rl_point:
                moveToMarker(0);
                break;
            case R.id.rl_location:
                // Before success there is no second marker, so the user gets a toast and the
                // camera stays put.
                if (checkLocation == null) {
                    Tools.toast(this, "暂未获取到检查位置", "", 0);
                    return;
                }
                moveToMarker(1);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each lifecycle callback is passed on to MapView, as AMap's map view requires.
        mapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        selectedMarker = marker;
        marker.showInfoWindow();
        // Same rule as getInfoWindow: a marker carrying an object is the location marker.
        int index = 0;
        if (marker.getObject() != null) {
            index = 1;
        }
        updateIconVisibility(index);
        // Returning true marks the click as handled, so the selection and info window are managed
        // only here.
        return true;
    }

    @Override
    public void onMapClick(LatLng arg0) {
        if (selectedMarker != null) {
            selectedMarker.hideInfoWindow();
        }
    }

    /**
     * 启动页面
     *
     * @param context
     */
    public static void startActivity(Context context, PointDetailBean pointDetail, PointContentBean pointContent) {
        // The two beans travel as serializable extras under the keys that readExtras reads back.
        Intent intent = new Intent(context,
                DistanceMapActivity.class);
        intent.putExtra("point", pointDetail);
        intent.putExtra("content", pointContent);
        context.startActivity(intent);
    }
}
