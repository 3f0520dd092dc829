/*
 * Runs a patrol on an AMap map: the location client feeds fixes into onLocationChanged, which
 * recenters the map and, while recordState is 1, appends each moved-to point to pathRecord,
 * polylineOptions and traceLocations and redraws the line. The right bottom button starts a patrol
 * (clear map, new PathRecord, start marker) or, after a confirm dialog, stops it (end marker,
 * TraceRecord with start and end times, pathRecord stored in TraceConstant, then ResultActivity).
 * Starting requires a successful fix first. A server time request sets TraceConstant.TIME_GAP
 * while no patrol runs, and onDestroy resets it together with the stored path. The title bar's
 * "更多" action opens a popup menu to other features.
 */
package com.campus.trace.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.trace.TraceLocation;
import com.amap.api.trace.TraceOverlay;
import com.campus.activity.ABaseEditActivity;
import com.campus.danger.DangerEditActivity;
import com.campus.http.okgo.OKGoEvent;
import com.campus.http.okgo.OKGoUtil;
import com.campus.scan.ScanActivity;
import com.campus.trace.TraceConstant;
import com.campus.trace.Util;
import com.campus.trace.bean.PathRecord;
import com.campus.trace.bean.TraceEvent;
import com.campus.trace.bean.TraceRecord;
import com.campus.view.BottomButtonView;
import com.campus.view.TitleBar;
import com.campus.view.dialog.AlertDialog;
import com.campus.view.popup.ListPopupMenu;
import com.campus.webview.bean.IgnoreEvent;
import com.mx.garrano.R;
import com.mx.garrano.http.NetworkControl;
import com.mx.garrano.menupower.MenuPowerActivity;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.utils.NoDoubleClickUtil;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Title: 安全巡查
 */
public class HomeActivity extends ABaseEditActivity implements
        AMapLocationListener, AMap.InfoWindowAdapter, AMap.OnMapClickListener,
        AMap.OnMarkerClickListener, LocationSource {

    /**
     * UI
     */
    private TitleBar titleBar;
    private TextView moreView;
    private MapView mapView;
    private BottomButtonView bottomButtonView;

    /**
     * AMap
     */
    private AMap aMap;
    /**
     * Handed over by the map in activate; forwarding fixes to it draws the my-location icon, and
     * while it is null onLocationChanged drops every fix.
     */
    private LocationSource.OnLocationChangedListener locationChangedListener;
    /**
     * Created once in startLocation; deactivate and onDestroy destroy it and set it to null.
     */
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;

    /**
     * Holds the points of the current patrol; drawPolyline copies them into polyline, and
     * initPolyline replaces it with an empty one when a patrol starts.
     */
    private PolylineOptions polylineOptions;
    /**
     * Map line of the current patrol, null until two points exist; set to null on start so the
     * next patrol adds a fresh line after the map is cleared.
     */
    private Polyline polyline;
    private TraceOverlay traceOverlay;

    /**
     * Filled in parallel with polylineOptions and pathRecord while recording; this list is not
     * cleared when a new patrol starts.
     */
    private List<TraceLocation> traceLocations = new ArrayList<>();

    private List<TraceOverlay> traceOverlays = new ArrayList<>();

    private PathRecord pathRecord;
    /**
     * Both come from TraceConstant.getCurrentTime at start and stop and are copied into the
     * TraceRecord passed to ResultActivity.
     */
    private long startTime;
    private long endTime;
    private String title;
    private AlertDialog alertDialog;
    /**
     * Last marker tapped, kept so a tap on empty map can hide its info window.
     */
    private Marker selectedMarker;
    private int recordState = 0; // 0 未开始 1 开始巡查
    private int showRecordFlag = 0; // 此页面是否显示巡查记录按钮 1 显示 0 不显示 默认不显示
    /**
     * Set on the first successful fix and never reset; toggleRecording refuses to start before it.
     */
    private boolean locationReady = false;
    /**
     * Latest successful fix; start and end markers are placed here.
     */
    private LatLng currentLatLng;

    /**
     * 检查网络和GPS，未打开时提示去设置
     */
    private void bindPicClickListeners() {
        // type records which provider is off: 1 both, 2 only network, 3 only GPS, 0 both on and no
        // dialog. Example: network on and GPS off gives type 3, and the button opens the location
        // source settings.
        boolean isNetworkEnabled = NetworkControl.getNetworkState(this);
        boolean isGPSEnabled = ((LocationManager) getSystemService(Context.LOCATION_SERVICE))
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        int type = 0;
        String msg = "";
        if (!isNetworkEnabled && !isGPSEnabled) {
            type = 1;
            msg = "为了定位正常，请打开网络和GPS";
        } else if (!isNetworkEnabled && isGPSEnabled) {
            type = 2;
            msg = "为了定位正常，请打开网络";
        } else if (isNetworkEnabled && !isGPSEnabled) {
            type = 3;
            msg = "为了定位更加精确，请打开GPS";
        }
        if (type != 0) {
            // Copied into a final local so the anonymous click listener can read it.
            final int state = type;
            new AlertDialog(this)
                    .builder()
                    .setMsg(msg)
                    .setCancelable(false)
                    .setPositiveButton("去设置", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (state == 2) {
                                startActivity(new Intent(
                                        Settings.ACTION_WIRELESS_SETTINGS));
                            } else if (state == 3) {
                                startActivity(new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            } else {
                                startActivity(new Intent(Settings.ACTION_SETTINGS));
                            }
                        }
                    }).setNegativeButton("取消", null).show();
        }
    }

    private void addMarker(LatLng latlng, int resourcesId, String text) {
        // Null means no fix has arrived yet, so a toast replaces the marker; the snippet becomes
        // the info window text in getInfoWindow.
        if (latlng == null) {
            Tools.toast(this, "定位失败", "", 0);
        } else {
            aMap.addMarker(new MarkerOptions().position(latlng).icon(
                    BitmapDescriptorFactory.fromResource(resourcesId))
                    .snippet(text));
        }
    }

    /**
     * 与上一个轨迹点位置不同时返回 true
     */
    private boolean isNewPathPoint(LatLng lastpoit) {
        // Compares with the last point in polylineOptions, which is appended together with
        // pathRecord so both agree. Example: two fixes at identical coordinates give distance 0,
        // so the second is skipped and standing still adds no points. Any exception counts as a
        // new point so the fix is kept.
        try {
            int size = polylineOptions.getPoints().size();
            float distance;
            if (size == 0) {
                return true;
            } else {
                distance = AMapUtils.calculateLineDistance(polylineOptions
                        .getPoints().get(size - 1), lastpoit);
            }
            return distance != 0;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Configures the title bar: the back arrow goes through exitOrConfirm so an active patrol asks
     * before closing, the title falls back to a default when the intent gave none, and the "更多"
     * view is kept in moreView to position the popup.
     */
    private void showPicSourceDialog() {
        titleBar.setLeftImageResource(R.drawable.btn_title_back_black);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitOrConfirm();
            }
        });
        titleBar.setTitle(TextUtils.isEmpty(title) ? "校长巡查" : title);
        moreView = (TextView) titleBar.addAction(new TitleBar.TextAction("更多") {
            @Override
            public void performAction(View view) {
                showTopPop();
            }
        });
    }

    /**
     * The map and its UI settings are set up only once, while each call makes a new TraceOverlay
     * and fresh polyline options.
     */
    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
            setupMapUi();
        }
        traceOverlay = new TraceOverlay(aMap);
        initPolyline();
    }

    private void toggleRecording() {
        // The double-click guard keyed on the button id drops rapid repeated taps, so one burst
        // cannot start and immediately stop a patrol.
        if (NoDoubleClickUtil.isFastDoubleClick(bottomButtonView.getRightBtn()
                .getId())) {
            return;
        }
        // Without a fix currentLatLng is still null and the start marker could not be placed.
        if (!locationReady) {
            Tools.toast(this, "暂未定位成功，请稍后再试", "", 0);
            return;
        }
        if (recordState == 0) { // 未开始 --> 开始
            // Starting clears all markers and overlays from earlier patrols and begins a new line.
            aMap.clear(true);
            polyline = null;
            initPolyline();
            // The previous patrol's record is dropped from TraceConstant before a new one replaces
            // it.
            if (pathRecord != null) {
                pathRecord = null;
                TraceConstant.initPathRcord(null);
            }
            pathRecord = new PathRecord();
            startTime = TraceConstant.getCurrentTime();
            pathRecord.setDate(Utils.formatDate(startTime,
                    "yyyy-MM-dd HH:mm:ss"));
            recordState = 1;

            // The my-location button stays disabled during a patrol and is turned back on in
            // stopRecording.
            aMap.getUiSettings().setMyLocationButtonEnabled(false);
            addMarker(
                    currentLatLng,
                    R.drawable.trace_ic_start,
                    "起点\n开始时间："
                            + Utils.formatDate(startTime, "yyyy-MM-dd HH:mm:ss"));
            bottomButtonView.setRightBtnText("结束巡查");
            Tools.toast(this, "巡查已开始,移动位置可生成轨迹记录", "", 0);
        } else if (recordState == 1) { // 开始 --> 结束
            // Outcomes by point count: 0 shows a toast and keeps recording; 1 shows the toast and
            // still offers to stop; 2 or more offers to stop directly. Stopping reads the first
            // and last points, which needs at least one.
            if (ListUtils.isEmpty(pathRecord.getPathline())) {// 没有记录轨迹信息
                Tools.toast(this, "移动位置距离太短，未生成轨迹记录", "", 0);
            } else if (pathRecord.getPathline().size() < 2) {
                Tools.toast(this, "移动位置距离太短，未生成轨迹记录", "", 0);
                showStopConfirm();
            } else {
                showStopConfirm();
            }
        }
    }

    /**
     * Reached only from the stop confirmation, so recordState is 1 and pathline holds at least one
     * point; with a single point the start and end points are the same fix. pathRecord is stored
     * in TraceConstant before ResultActivity starts, and IgnoreEvent(0) is posted on EventBus.
     */
    private void stopRecording() {
        recordState = 0;
        endTime = TraceConstant.getCurrentTime();
        traceOverlays.add(traceOverlay);
        addMarker(
                currentLatLng,
                R.drawable.trace_ic_end,
                "终点\n结束时间："
                        + Utils.formatDate(endTime, "yyyy-MM-dd HH:mm:ss"));
        bottomButtonView.setRightBtnText("开始巡查");
        TraceRecord traceRecord = new TraceRecord();
        traceRecord.setStart_timelong(startTime);
        traceRecord.setEnd_timelong(endTime);
        AMapLocation startpoint = pathRecord.getPathline().get(0);
        AMapLocation endpoint = pathRecord.getPathline().get(
                pathRecord.getPathline().size() - 1);
        pathRecord.setStartpoint(startpoint);
        pathRecord.setEndpoint(endpoint);
        TraceConstant.initPathRcord(pathRecord);

        aMap.getUiSettings().setMyLocationButtonEnabled(true);

        EventBus.getDefault().post(new IgnoreEvent(0));

        ResultActivity.startActivity(this, traceRecord);
    }

    /**
     * 返回键、标题栏返回：巡查中先确认放弃本次巡查，否则直接退出
     */
    private void exitOrConfirm() {
        // Outside a patrol the screen closes at once; during one the user must confirm losing it.
        if (recordState != 1) {
            finish();
            return;
        }
        // A dialog still on screen is dismissed before a new one is built, so exitOrConfirm and
        // showStopConfirm never stack two dialogs.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog = new AlertDialog(this).builder().setCancelable(false);
        alertDialog.setMsg("正在巡查，确定退出？").setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setNegativeButton("取消", null);
        alertDialog.show();
    }

    private void showStopConfirm() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog = new AlertDialog(this).builder().setCancelable(false);
        alertDialog.setMsg("确定结束巡查？").setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRecording();
            }
        }).setNegativeButton("取消", null);
        alertDialog.show();
    }

    // 初始化画轨迹用的线
    private void initPolyline() {
        // Fresh options for each patrol, so points of an earlier line are not carried over.
        polylineOptions = new PolylineOptions();
        polylineOptions.width(20f);
        polylineOptions.color(getResources().getColor(R.color.color_blue));
        polylineOptions.useGradient(true);
    }

    private void setupMapUi() {
        // Registers this activity as the location source, so the map calls activate and deactivate
        // once setMyLocationEnabled below turns my-location on.
        aMap.setLocationSource(this);
        MyLocationStyle locationStyle = new MyLocationStyle();
        locationStyle.strokeColor(Color.TRANSPARENT);
        locationStyle.radiusFillColor(Color.TRANSPARENT);
        locationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.trace_ic_user_position));
        // The icon refresh interval matches the 2000 ms client interval set in startLocation.
        locationStyle.interval(2000L);
        aMap.setMyLocationStyle(locationStyle);
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        aMap.moveCamera(CameraUpdateFactory
                .zoomTo(18.0F));
        aMap.setMyLocationEnabled(true);
        aMap.setMyLocationType(1);
        aMap.getUiSettings().setCompassEnabled(true);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnMapClickListener(this);
        aMap.setInfoWindowAdapter(this);
    }

    /**
     * 开始定位。
     */
    private void startLocation() {
        // The null check keeps repeated activate calls from creating a second client; deactivate
        // clears it so the next activation builds a new one.
        if (null == locationClient) {
            locationClient = new AMapLocationClient(this);
            locationOption = new AMapLocationClientOption();
            // 设置定位监听
            locationClient.setLocationListener(this);
            // 设置为高精度定位模式
            locationOption
                    .setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            locationOption
                    .setInterval(2000L);
            // With the location cache disabled each fix is taken fresh.
            locationOption.setLocationCacheEnable(false);
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation();
        }
    }

    /**
     * 绘制轨迹线
     */
    private void drawPolyline() {
        // A line needs two points, so one point draws nothing; the first draw adds the line to the
        // map and later calls only replace its points.
        if (polylineOptions.getPoints().size() > 1) {
            if (polyline != null) {
                polyline.setPoints(polylineOptions.getPoints());
            } else {
                polyline = aMap.addPolyline(polylineOptions);
            }
        }
    }

    /**
     * "title" and "showrecord" are read back in getInitData; showRecord 1 adds the records entry
     * to the popup menu.
     */
    public static void startActivity(Context context, String title,
                                     int showRecord) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("showrecord", showRecord);
        context.startActivity(intent);
    }

    // 定位激活回调函数,开始定位
    @Override
    public void activate(LocationSource.OnLocationChangedListener arg0) {
        // Called by the map once my-location is enabled; the listener is stored before starting
        // the client because onLocationChanged drops fixes while it is null.
        locationChangedListener = arg0;
        startLocation();
    }

    @Override
    public void deactivate() {
        // Stops, destroys and clears the client so a later activate restarts location from
        // scratch.
        locationChangedListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    @Override
    protected void dealNeedSave(Bundle savedInstanceState) {
        // MapView needs its lifecycle calls forwarded: onCreate with the saved state here, and
        // onResume, onPause, onSaveInstanceState and onDestroy below.
        mapView.onCreate(savedInstanceState);
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Only markers with a snippet get a custom window; every marker made by addMarker has one.
        View view = null;
        if (!TextUtils.isEmpty(marker.getSnippet())) {
            view = LayoutInflater.from(this).inflate(
                    R.layout.trace_layout_marker, null);
            TextView tv_project_address = view
                    .findViewById(R.id.tv_project_address);
            tv_project_address.setText(marker.getSnippet());
        }
        return view;
    }

    @Override
    protected void getInitData() {
        title = getIntent().getStringExtra("title");
        // Defaults to 0, so the records menu entry stays hidden unless the caller passes 1.
        showRecordFlag = getIntent().getIntExtra("showrecord", 0);
    }

    @Override
    public void initView() {
        findView(R.id.tv_bigdivider).setVisibility(View.GONE);
        titleBar = findView(R.id.title_bar);
        showPicSourceDialog();

        mapView = findView(R.id.map);
        initMap();

        bottomButtonView = findView(R.id.bv);
        bottomButtonView.setRightBtn("开始巡查", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleRecording();
            }
        });
        // Prompts for network and GPS once the views exist, then requests the server time.
        bindPicClickListeners();
        new OKGoUtil().getSystemTime(timeSyncCallback, true);
    }

    /**
     * On success the server time string minus the local clock becomes TIME_GAP: server 10500 and
     * local 10000 give 500. It is set only while no patrol runs, so one patrol never mixes two
     * offsets; an unparsable reply sets 0, and network errors or failures leave it unchanged.
     */
    private OKGoEvent timeSyncCallback = new OKGoEvent() {

        @Override
        public void onStart(Object tag) {
        }

        @Override
        public void onSuccess(Object object) {
            try {
                if (recordState == 0) {
                    String serverTime = (String) object;
                    TraceConstant.TIME_GAP = Long.parseLong(serverTime)
                            - System.currentTimeMillis();
                }
            } catch (Exception e) {
                TraceConstant.TIME_GAP = 0;
            }
        }

        @Override
        public void onNetError(Object tag) {
        }

        @Override
        public void onFailure(Object object) {
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
        }
        // Clears the shared path record and time gap so neither outlives this screen.
        TraceConstant.initPathRcord(null);
        TraceConstant.TIME_GAP = 0;
    }

    /**
     * EventBus handler on the main thread; a TraceEvent carrying a record closes the patrol
     * screen.
     */
    public void onEventMainThread(TraceEvent event) {
        if (event.getRecord() != null) {
            finish();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key goes to exitOrConfirm and returns false; other keys get the default
        // handling.
        boolean flag = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitOrConfirm();
                break;
            default:
                flag = super.onKeyUp(keyCode, event);
                break;
        }
        return flag;
    }

    /**
     * 定位回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation amaplocation) {
        // Fixes arriving before activate or after deactivate are dropped.
        if (locationChangedListener == null || amaplocation == null) {
            return;
        }
        if (null != amaplocation && amaplocation.getErrorCode() == 0) {
            locationReady = true;
            locationChangedListener.onLocationChanged(amaplocation);
            currentLatLng = new LatLng(amaplocation.getLatitude(),
                    amaplocation.getLongitude());
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(currentLatLng));
            // A point is recorded only during a patrol and only when the position changed; the
            // three lists get it together, keeping polylineOptions and pathRecord the same length.
            if (recordState == 1 && isNewPathPoint(currentLatLng)) {// 巡查中
                pathRecord.addpoint(amaplocation);
                polylineOptions.add(currentLatLng);
                traceLocations.add(Util.parseTraceLocation(amaplocation));
                drawPolyline();
            }
        } else {
            String errText = "定位失败,"
                    + amaplocation.getErrorCode()
                    + ": "
                    + amaplocation
                    .getErrorInfo();
        }
    }

    /**
     * 点击地图空白处回调函数
     */
    @Override
    public void onMapClick(LatLng latlng) {
        if (selectedMarker != null) {
            selectedMarker.hideInfoWindow();
        }
    }

    /**
     * 点击标记物回调函数
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true marks the click as handled here, after the info window has been shown
        // explicitly.
        selectedMarker = marker;
        marker.showInfoWindow();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public int setLayoutId() {
        return R.layout.trace_activity_home;
    }

    private ListPopupMenu popupMenu;

    /**
     * 显示顶部菜单
     */
    public void showTopPop() {
        // The menu is reused and cleared on each call. Positions depend on showRecordFlag: with 1
        // the items are scan, report, records, all apps at 0 to 3; with 0 records is absent, so
        // position 2 is all apps and falls into the else branch. The popup sits below the "更多"
        // view at its screen y plus 42 dp, 4 dp from the right edge, and iv_mask stays visible
        // until the popup is dismissed or showing it throws.
        try {
            if (popupMenu == null) {
                popupMenu = new ListPopupMenu(HomeActivity.this);
            }
            popupMenu.clearMenu();
            int[] location = new int[2];
            moreView.getLocationOnScreen(location);
            int yOffset = location[1]
                    + PreferencesUtils.dip2px(HomeActivity.this, 42);
            int xOffset = PreferencesUtils.dip2px(HomeActivity.this, 4);
            popupMenu.addMenuStr("扫一扫");
            popupMenu.addMenuStr("上报隐患");
            if (showRecordFlag == 1) {
                popupMenu.addMenuStr("巡查记录");
            }
            popupMenu.addMenuStr("全部应用");

            popupMenu
                    .setOnMenuItemClickListener(new ListPopupMenu.OnMenuItemClickListener() {

                        @Override
                        public void onMenuItemClick(int position) {
                            if (position == 0) {
                                Intent scanqr = new Intent(HomeActivity.this,
                                        ScanActivity.class);
                                scanqr.putExtra("from", 0);
                                scanqr.putExtra("mayshowresult", true);
                                startActivity(scanqr);
                                EventBus.getDefault().post(new IgnoreEvent(1));
                            } else if (position == 1) {
                                Intent scanqr = new Intent(HomeActivity.this,
                                        DangerEditActivity.class);
                                startActivity(scanqr);
                                EventBus.getDefault().post(new IgnoreEvent(1));
                            } else if (showRecordFlag == 1 && position == 2) {
                                // 巡查记录
                                TraceListActivity.startActivity(HomeActivity.this);
                            } else {
                                Intent intent = new Intent(HomeActivity.this,
                                        MenuPowerActivity.class);
                                intent.putExtra("from", 1);
                                startActivity(intent);
                                EventBus.getDefault().post(new IgnoreEvent(1));
                            }
                        }
                    });
            popupMenu
                    .setDimissListener(new ListPopupMenu.DimissListener() {

                        @Override
                        public void dimiss() {
                            findView(R.id.iv_mask).setVisibility(
                                    View.GONE);
                        }
                    });
            popupMenu
                    .showAtLocation(findView(R.id.root),
                            Gravity.TOP | Gravity.RIGHT, xOffset,
                            yOffset);
            findView(R.id.iv_mask).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            findView(R.id.iv_mask).setVisibility(View.GONE);
        }
    }

}
