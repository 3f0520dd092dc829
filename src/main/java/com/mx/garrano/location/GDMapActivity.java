/*
 * Map screen that shows a check-point position inside a circle whose radius is the deviation
 * distance. Alongside it, the screen shows either the device's live location (from 0) or markers
 * for patrol records (from 1). initMap reads the "position" bundle, prepends the check point to
 * the record list, adds markers and binds a list whose rows move the camera to their marker. The
 * activity forwards its lifecycle to the MapView, acts as the LocationSource for the location
 * layer and draws custom info windows. selectedMarker is shared by the list, marker and map click
 * handlers.
 */
package com.mx.garrano.location;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.campus.patrol.adapter.PatrolDistanceAdapter;
import com.campus.patrol.model.PatrolPoint;
import com.mx.garrano.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class GDMapActivity extends Activity implements View.OnClickListener, AMapLocationListener, AMap.InfoWindowAdapter, AMap.OnMapClickListener,AMap.OnMarkerClickListener, LocationSource {
    private MapView mapView;
    private AMap map;
    private LatLng centerLatLng;

    //定位信息
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    private OnLocationChangedListener locationChangedListener;

    //传递过来的距离Item
    private ArrayList<PatrolPoint> distanceList;
    /**
     * 0 shows the device's own location and lets activate() start positioning; 1 shows the patrol
     * record markers and never starts positioning.
     */
    private int from = 0;
    /**
     * Deviation distance from the bundle, used as the circle radius and to pick the initial zoom.
     */
    private int distance = 0;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Markers in the order they were added, starting with the check point; the list click handler
     * looks them up by row position.
     */
    private ArrayList<Marker> markers = new ArrayList<Marker>();
    private boolean autoCenter = true;

    //ListView
    private ListView listView;
    private PatrolDistanceAdapter distanceAdapter;

    /**
     * Marker whose info window is open, so that a tap on the map can close it.
     */
    private Marker selectedMarker;

    /**
     * 方法必须重写
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gaode_map_location_activity);
        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        initMap();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops and releases the location client on every pause; a later activate() call builds a
        // new one.
        deactivate();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // onPause normally clears the client through deactivate() first, so this only acts on a
        // client that is still set and running.
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.stopLocation();
        }
    }

    private void initMap() {
        // The map is fetched and configured only once; the compass is switched on.
        if (map == null) {
            map = mapView.getMap();
            map.setOnMarkerClickListener(this);
            UiSettings settings = map.getUiSettings();
            settings.setCompassEnabled(true);
        }
        findViewById(R.id.back_btn).setOnClickListener(this);

        TextView textView = (TextView) findViewById(R.id.title_textview);
        textView.setOnClickListener(this);
        textView.setText("位置偏离标注");


        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("position");
        if (bundle != null) {
            double latitude = bundle.getDouble("latitude");
            double longitude = bundle.getDouble("longitude");
            String addr = bundle.getString("address");
            // Absent keys read as 0, so a missing "from" behaves like from 0.
            distance = bundle.getInt("distance");
            from = bundle.getInt("from");
            distanceList = (ArrayList<PatrolPoint>) bundle.get("distanceList");

            //添加签到位置数据
            PatrolPoint patrolDistance = new PatrolPoint();
            patrolDistance.setCheckusername("检查点位置");
            patrolDistance.setFullname(addr);
            patrolDistance.setLongitude(longitude + "");
            patrolDistance.setLatitude(latitude + "");
            // Putting the check point at index 0 lines list row 0 up with the first marker, which
            // addCenterMarker adds next.
            distanceList.add(0, patrolDistance);

            map.setOnMarkerClickListener(this);

            map.setOnMapClickListener(this);
            map.setInfoWindowAdapter(this);
            centerLatLng = new LatLng(latitude, longitude);
            addCenterMarker(centerLatLng, addr);
        }else{
            // Without a bundle, no centre marker or circle is drawn, the camera only zooms to
            // level 15 and distanceList stays null.
            CameraUpdate cameraUpdate = CameraUpdateFactory.zoomTo(15);
            map.animateCamera(cameraUpdate,1000,null);
        }
        if (from == 0) {
            initLocationStyle();
        } else if (from == 1) {
            map.getUiSettings().setMyLocationButtonEnabled(false);
            // The list can be null only when no bundle arrived; in that case this returns before
            // the list view is set up.
            if (distanceList == null|| distanceList.size() == 0)
                return;
            // 第0项是签到位置，已作为中心点标注
            for (int i = 1; i < distanceList.size(); i++) {
                addPatrolMarker(distanceList.get(i));
            }
        }
        initListView();
    }

    /***
     * 添加一个位置标注的Marker
     */
    private void addCenterMarker(LatLng latLng, String title) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        // Anchor 0.5, 0.5 centres the icon on the coordinate.
        markerOptions.anchor(0.5f, 0.5f);
        markerOptions.snippet(title);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.mark_b_red));
        Marker marker = map.addMarker(markerOptions);

        // The check point starts with its info window shown and counts as the selected marker.
        marker.showInfoWindow();
        selectedMarker = marker;
        //告诉地图中心是不是要处于该点

        int zoomLevel = zoomLevelForDistance(18);
        CameraPosition cameraPosition = new CameraPosition(latLng, zoomLevel, 0, 0);//地图上方中心发生位置移动到latitude和longitude中心并将地图显示的级别
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        map.animateCamera(cameraUpdate, 1000, null);
        //用圆圈显示偏离距离
        map.addCircle(new CircleOptions()
                .center(latLng)//圆心位置
                .radius(distance)//半径
                .strokeColor(Color.argb(63, 113, 187, 255))//边框颜色
                .fillColor(Color.argb(63, 113, 187, 255))//填充颜色
                .strokeWidth(2));//线宽
        markers.add(marker);
    }

    /**
     * 添加一个巡查点的Marker，坐标无法解析时不添加
     */
    private void addPatrolMarker(PatrolPoint patrolDistance) {
        MarkerOptions markerOptions = new MarkerOptions();
        // Null or unparsable coordinates throw here, and then no marker is added for that record.
        try {
            double longitude = Double.parseDouble(patrolDistance.getLongitude());
            double latitude = Double.parseDouble(patrolDistance.getLatitude());
            markerOptions.position(new LatLng(latitude, longitude));
            markerOptions.anchor(0.5f, 0.5f);
            markerOptions.snippet(patrolDistance.getName());
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.mark_green));
            Marker marker = map.addMarker(markerOptions);
            // Attaching the record lets getInfoWindow tell patrol markers from the check point and
            // fill in the checker details.
            marker.setObject(patrolDistance);
            markers.add(marker);
        } catch (Exception e) {
            return;
        }
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.location_list);
        distanceAdapter = new PatrolDistanceAdapter(this, distanceList);
        listView.setAdapter(distanceAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Highlights the tapped row, then recentres the camera on the row's coordinates
                // while keeping the current zoom, and opens the matching marker's window. Any
                // parse or lookup error is caught and ignored.
                distanceAdapter.setSelectPosition(position);
                distanceAdapter.notifyDataSetChanged();
                PatrolPoint patrolDistance = distanceList.get(position);
                try {
                    LatLng latLng = new LatLng(Double.parseDouble(patrolDistance.getLatitude()), Double.parseDouble(patrolDistance.getLongitude()));
                    CameraPosition cameraPosition = new CameraPosition(latLng, map.getCameraPosition().zoom, 0, 0);//地图上方中心发生位置移动到latitude和longitude中心并将地图显示的级别
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
                    map.animateCamera(cameraUpdate, 1000, null);
                    markers.get(position).showInfoWindow();
                    selectedMarker = markers.get(position);
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both the back button and the title close the screen.
        switch (v.getId()) {
            case R.id.back_btn:
            case R.id.title_textview:
                finish();
                break;
        }
    }

    /**
     * Used only for from 0. It registers this activity as the location source, and enabling the
     * location layer lets the map call activate().
     */
    private void initLocationStyle() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
        myLocationStyle.strokeColor(Color.BLACK);
        myLocationStyle.radiusFillColor(Color.argb(30, 0, 0, 180));
        myLocationStyle.strokeWidth(1.0f);
        map.setMyLocationStyle(myLocationStyle);
        map.setLocationSource(this);// 设置定位监听
        map.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        map.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
    }


    @Override
    public View getInfoWindow(final Marker marker) {
        View view;
        // For the check point (no attached record), and for every marker when from is 0, the
        // simple window with a close button is shown. Patrol markers get the record layout
        // instead.
        if (from == 0 || marker.getObject() == null) {
            view = LayoutInflater.from(this).inflate(R.layout.map_marker_layout, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_close);
            TextView textView = (TextView) view.findViewById(R.id.tv_project_address);
            textView.setText(marker.getSnippet());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    marker.hideInfoWindow();
                }
            });
        } else {
            view = LayoutInflater.from(this).inflate(R.layout.mapmark_unnormal_layout, null);
            PatrolPoint patrolDistance = (PatrolPoint) marker.getObject();
            TextView checkernameTextView = (TextView) view.findViewById(R.id.tv_checkusername);
            TextView checktimeTextView = (TextView) view.findViewById(R.id.tv_checktime);
            TextView checkplaceTextView = (TextView) view.findViewById(R.id.tv_checkplace);
            // Falls back to the checker's code when the name is empty; getCheckusername() must not
            // return null here.
            if (patrolDistance.getCheckusername().length() > 0){
                checkernameTextView.setText("检查人：" + patrolDistance.getCheckusername());
            }else{
                checkernameTextView.setText("检查人：" + patrolDistance.getCheckusercode());
            }
            // createtime is passed to Date as epoch milliseconds and formatted as yyyy-MM-dd
            // HH:mm:ss.
            checktimeTextView.setText(dateFormat.format(new Date(patrolDistance.getCreatetime())));
            checkplaceTextView.setText(patrolDistance.getFullname());


        }
        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // Positioning runs only when from is not 1. The client is created once, and later calls
        // only replace the listener.
        if (from != 1) {
            locationChangedListener = onLocationChangedListener;
            if (locationClient == null) {
                locationClient = new AMapLocationClient(this);
                locationOption = new AMapLocationClientOption();
                //设置定位监听
                locationClient.setLocationListener(this);
                //设置为高精度定位模式
                locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                //设置定位参数
                locationClient.setLocationOption(locationOption);
                // 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
                // 注意设置合适的定位时间的间隔（最小间隔支持为2000ms），并且在合适时间调用stopLocation()方法来取消定位请求
                // 在定位结束后，在合适的生命周期调用onDestroy()方法
                // 在单次定位情况下，定位无论成功与否，都无需调用stopLocation()方法移除请求，定位sdk内部会移除
                locationClient.startLocation();
            }
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Clearing the listener first stops onLocationChanged from forwarding anything. The client
        // is then stopped, destroyed and nulled so that activate() can build a fresh one.
        locationChangedListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Only results with error code 0 reach the map's location dot. For failures, a message is
        // built into a local string and goes no further.
        if (locationChangedListener != null && aMapLocation != null) {
            if (aMapLocation != null
                    && aMapLocation.getErrorCode() == 0) {
                locationChangedListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
            } else {
                String msgString = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
            }
        }
    }

    @Override
    public void onMapClick(LatLng arg0) {
        if (selectedMarker != null)
            selectedMarker.hideInfoWindow();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        selectedMarker = marker;
        marker.showInfoWindow();
        // Returning false leaves the click unconsumed, so the map's own marker handling also runs.
        return false;
    }

    /**
     * Returns the given level when the distance is 100 or less; otherwise returns a level from 17
     * down to 10 as the distance band widens. For example, 1000 falls in the 950–1950 band and
     * gives 14, and 5000 gives 10.
     */
    private  int zoomLevelForDistance(int zoomLevel) {
        if (distance > 100 && distance < 200) {  //二百米
            zoomLevel = 17;
        }else if (distance >= 200 && distance < 450) {  //五百米
            zoomLevel = 16;
        }else if (distance >= 450 && distance < 950) {   //1公里
            zoomLevel = 15;
        }else if (distance >= 950 && distance < 1950) {  //2公里
            zoomLevel = 14;
        }else if (distance >= 1950 && distance < 2950) {  //3公里
            zoomLevel = 13;
        }else if (distance >= 2950 && distance < 3950) {  //4公里
            zoomLevel= 12;
        }else if (distance >= 3950 && distance < 4950) {   //5公里
            zoomLevel = 11;
        }else if (distance >= 4950) {   //5公里以上
            zoomLevel = 10;
        }
        return zoomLevel;
    }

}
