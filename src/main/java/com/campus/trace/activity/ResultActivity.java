/*
 * Shows a finished patrol trace on an AMap map and submits it with a screenshot of that map. The
 * trace record comes from the intent and the path points from the shared TraceConstant.pathRecord.
 * Once the map loads, a handler message triggers drawing of the polyline, the start and end
 * markers and a camera fit. Submitting takes a map screenshot, saves it as a JPEG, uploads it,
 * stores the returned URL on the record, posts a finish TraceEvent and closes. Leaving without
 * submitting posts a cancel event instead. The upload flag blocks a second submit while one is
 * running.
 */
package com.campus.trace.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.campus.activity.ABaseEditActivity;
import com.campus.http.okgo.CommonParse;
import com.campus.http.okgo.OKGoEvent;
import com.campus.http.okgo.OKGoUtil;
import com.campus.trace.TraceConstant;
import com.campus.trace.Util;
import com.campus.trace.bean.PathRecord;
import com.campus.trace.bean.TraceEvent;
import com.campus.trace.bean.TraceRecord;
import com.campus.view.BottomButtonView;
import com.campus.view.TitleBar;
import com.campus.view.dialog.AlertDialog;
import com.mx.garrano.R;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.utils.FileUtil;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.view.Loading;

import de.greenrobot.event.EventBus;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ResultActivity extends ABaseEditActivity implements AMap.InfoWindowAdapter, AMap.OnMapClickListener,
        AMap.OnMapLoadedListener, AMap.OnMapScreenShotListener, AMap.OnMarkerClickListener {
    private TitleBar titleBar;
    private BottomButtonView bottomButton;
    private TextView time;
    private MapView mapView;
    private AMap aMap;

    private Marker startPointMarker;
    private Marker endPointMarker;
    private TraceRecord traceRecord;
    private Polyline mPolyLine;
    private PathRecord pathRecord;
    private List<LatLng> latlngList;
    private Loading loading;
    private boolean upload = false;
    private AlertDialog cancelDialog;

    /**
     * Message code 2 starts path drawing. It is sent from onMapLoaded, so drawing waits until the
     * map can take overlays and a camera fit; other codes are ignored.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    drawPathFromRecord();
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Last marker whose info window was opened, kept so a map click or the screenshot step can
     * hide that window again.
     */
    private Marker selectMarker;


    /**
     * Builds the marker snippet. Flag 0 gives the start label with the start time; any other value
     * gives the end label with the end time, both formatted to the second.
     */
    private String snipTime(int flag) {
        if (flag == 0) {
            return "起点\n开始时间：" + Utils.formatDate(traceRecord.getStart_timelong(), "yyyy-MM-dd HH:mm:ss");
        } else {
            return "终点\n结束时间：" + Utils.formatDate(traceRecord.getEnd_timelong(), "yyyy-MM-dd HH:mm:ss");
        }
    }


    @Override
    protected void dealNeedSave(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
    }

    @Override
    protected void getInitData() {
        // The record arrives as the serializable "record" extra written by startActivity, but the
        // path comes from shared static state, so both are checked before use.
        traceRecord = (TraceRecord) getIntent().getSerializableExtra("record");
        pathRecord = TraceConstant.pathRecord;
        if (traceRecord == null || pathRecord == null) {
            finish();
        }
    }

    @Override
    public View getInfoContents(Marker arg0) {
        return null;
    }

    /**
     * Inflates the custom marker layout only for markers with no attached object, showing their
     * snippet text; for markers carrying an object it returns null.
     */
    @Override
    public View getInfoWindow(Marker arg0) {
        View infoWindow = null;
        Object data = arg0.getObject();//获得覆盖物附带的数据
        if (data == null) {
            infoWindow = LayoutInflater.from(ResultActivity.this).inflate(
                    R.layout.trace_layout_marker, null);
            TextView add_tv = (TextView) infoWindow.findViewById(R.id.tv_project_address);
            add_tv.setText(arg0.getSnippet());
        }
        return infoWindow;
    }

    @Override
    public void initView() {
        findView(R.id.tv_bigdivider).setVisibility(View.GONE);
        loading = new Loading(ResultActivity.this, R.style.alertdialog_theme_outnoclose);
        titleBar = (TitleBar) findView(R.id.title_bar);
        bottomButton = (BottomButtonView) findView(R.id.bv);
        time = (TextView) findView(R.id.tv_time);

        mapView = (MapView) findViewById(R.id.map);
        initMap();
        // Repeats the null check from getInitData so that labels and the submit button are set up
        // only when there is data to show.
        if (traceRecord != null && pathRecord != null) {
            time.setText("巡查时间：" + Utils.formatDate(traceRecord.getStart_timelong(), "yyyy-MM-dd HH:mm") +
                    "-" + Utils.formatDate(traceRecord.getEnd_timelong(), "HH:mm"));
            setupTitleBar();
            bottomButton.setRightBtn("提交", new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    submit();
                }
            });
        }


    }

    private void setupTitleBar() {
        titleBar.setLeftImageResource(R.drawable.btn_title_back_black);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
        titleBar.setTitle("提交巡查结果");
    }

    /**
     * Draws a 20-pixel gradient polyline through the points, then start and end markers whose
     * snippets come from snipTime.
     */
    private void drawRoute(LatLng startLatLng, LatLng endLatLng, List<LatLng> points) {
        //画路线
        mPolyLine = aMap.addPolyline(new PolylineOptions()
                .color(getResources().getColor(R.color.color_blue)).width(20).useGradient(true)//渐变
                .addAll(points));
        //画起点，终点标识
        startPointMarker = aMap.addMarker(new MarkerOptions().position(startLatLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.trace_ic_start))
                .snippet(snipTime(0)));
        endPointMarker = aMap.addMarker(new MarkerOptions().position(endLatLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.trace_ic_end))
                .snippet(snipTime(1)));
        // The camera fit uses bounds over latlngList with 50 pixels of padding; any exception from
        // building the bounds or moving the camera is caught so that the drawn overlays stay on
        // screen.
        try {
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(buildBounds(), 50));//设置全览轨迹范围
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Common failure exit for the capture and upload steps: it clears the upload flag so the user
     * can submit again, and closes the loading dialog.
     */
    private void showFailToast(String msg) {
        upload = false;
        Tools.toast(ResultActivity.this, msg, "", Toast.LENGTH_SHORT);
        if (loading != null) {
            loading.close(null);
        }
    }

    /**
     * Runs once, because aMap is set here; this activity is registered for map load, marker click,
     * map click and info window callbacks.
     */
    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.getUiSettings().setCompassEnabled(true);//设置指南针
            aMap.setOnMapLoadedListener(this);
            aMap.setOnMarkerClickListener(this);
            aMap.setOnMapClickListener(this);
            aMap.setInfoWindowAdapter(this);
        }
    }

    /**
     * Path of the latest saved screenshot, read by the failure callbacks below to delete the local
     * file.
     */
    private String screenshotPath = "";
    //截图上传的回调
    private OKGoEvent uploadEvent = new OKGoEvent() {
        @Override
        public void onFailure(Object model) {
            showFailToast("截图上传失败");
            FileUtil.deleteFile(screenshotPath);
        }

        @Override
        public void onNetError(Object model) {
            showFailToast("截图上传失败");
            FileUtil.deleteFile(screenshotPath);
        }

        @Override
        public void onStart(Object model) {
            //开始加载
            if (loading != null)
                loading.showTitle("上传中");
        }

        // Left empty because the success path runs in the onNext override inside uploadScreenshot.
        @Override
        public void onSuccess(Object model) {

        }
    };

    private void uploadScreenshot(final String path) {
        String[] paths = {path};
        OKGoUtil okGoUtil = new OKGoUtil();
        // On success, onNext receives the uploaded image result and casts it to a String URL,
        // which becomes the record's picture URL before the finish event is posted and the
        // activity closes.
        okGoUtil.uploadImgs(StudyApplication.UPLOAD_FILE_STRING, paths, new CommonParse(uploadEvent) {

            @Override
            public void onNext(Object o) {
                try {
                    traceRecord.setTrace_pic_url((String) o);
                    upload = false;
                    FileUtil.deleteFile(path);
                    EventBus.getDefault().post(new TraceEvent(TraceEvent.Status.finish, traceRecord));
                    ResultActivity.this.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    showFailToast("截图上传失败");
                }
            }
        });
    }

    private void submit() {
        if (traceRecord == null || pathRecord == null) {
            Tools.toast(ResultActivity.this, null, "暂无数据提交", Toast.LENGTH_SHORT);
            return;
        }
        // The upload flag is true from the moment a screenshot is requested until the upload fails
        // or succeeds.
        if (upload) {
            Tools.toast(ResultActivity.this, "处理中，请稍等", "", Toast.LENGTH_SHORT);
            return;
        }
        showSubmitDialog();


    }

    private void showSubmitDialog() {
        new AlertDialog(ResultActivity.this).builder()
                .setCancelable(false)
                .setMsg("请确认巡查轨迹全部在页面中，提交后将不可更改，确定提交吗?")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // The open info window is hidden before capture so that it does not appear
                        // in the uploaded image; the flag is set right after the request.
                        if (loading != null)
                            loading.showTitle("抓图中");
                        if (selectMarker != null) {
                            selectMarker.hideInfoWindow();
                        }
                        aMap.getMapScreenShot(ResultActivity.this);
                        upload = true;
                    }
                })
                .setNegativeButton("取消", null).show();
    }

    /**
     * Returns without drawing if the path, its point list, or its start or end point is missing.
     * Otherwise it converts the locations to LatLng, keeps them in latlngList for buildBounds, and
     * draws.
     */
    private void drawPathFromRecord() {
        if (pathRecord == null) return;
        List<AMapLocation> recordList = pathRecord.getPathline();
        AMapLocation firstLocaiton = pathRecord.getStartpoint();
        AMapLocation endLocaiton = pathRecord.getEndpoint();
        if (recordList == null || firstLocaiton == null || endLocaiton == null) {
            return;
        }
        LatLng startPoint = new LatLng(firstLocaiton.getLatitude(), firstLocaiton.getLongitude());
        LatLng endPoint = new LatLng(endLocaiton.getLatitude(), endLocaiton.getLongitude());
        latlngList = Util.parseLatLngList(recordList);
        drawRoute(startPoint, endPoint, latlngList);
    }

    /**
     * Includes every path point; with a null list it builds from an empty builder, and any
     * exception from that is caught in drawRoute.
     */
    private LatLngBounds buildBounds() {
        LatLngBounds.Builder b = LatLngBounds.builder();
        if (latlngList == null)
            return b.build();
        for (int i = 0; i < latlngList.size(); i++) {
            b.include(latlngList.get(i));
        }
        return b.build();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Drops a pending draw message so drawing does not run against a destroyed map.
            messageHandler.removeMessages(2);
            mapView.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int setLayoutId() {
        return R.layout.trace_activity_result;
    }

    //监听返回按钮
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is sent to the confirm dialog, and super is not called, so the activity stays open
        // until the user confirms.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return false;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void showExitDialog() {
        // Any exit dialog already on screen is dismissed first, so repeated back presses do not
        // stack dialogs.
        if (cancelDialog != null && cancelDialog.isShowing())
            cancelDialog.dismiss();
        cancelDialog = new AlertDialog(ResultActivity.this)
                .builder()
                .setCancelable(false)
                .setMsg("当前有记录未提交\n确定要放弃吗？")
                .setPositiveButton("确定放弃", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Posting cancel with the record tells listeners the trace was given up,
                        // not submitted.
                        EventBus.getDefault().post(new TraceEvent(TraceEvent.Status.cancel, traceRecord));
                        ResultActivity.this.finish();
                    }
                })
                .setNegativeButton("取消", null);
        cancelDialog.show();
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap) {

    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (selectMarker != null) {
            selectMarker.hideInfoWindow();
        }
    }

    @Override
    public void onMapLoaded() {
        Message msg = messageHandler.obtainMessage();
        msg.what = 2;
        messageHandler.sendMessage(msg);
    }

    //监听点击标记
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true marks the click as handled after the info window is shown by hand.
        selectMarker = marker;
        marker.showInfoWindow();
        return true;
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap, int arg1) {
        // A null bitmap ends the submit attempt through showFailToast, which clears the upload
        // flag.
        if (bitmap == null) {
            showFailToast("抓图失败，请重试");
            return;
        }
        //保存截图到本地
        SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMddHHmmss");
        // The file name is the current time down to the second, written into the app's external
        // directory.
        screenshotPath = Tools.getExternDir(ResultActivity.this, 1) + "/" + format1.format(new Date()) + ".jpg";
        try {
            FileOutputStream out = new FileOutputStream(screenshotPath);
            // JPEG at quality 80; the stream is flushed and closed in separate tries so a flush
            // error still lets close run. Upload starts only if compress reported success.
            boolean b = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            try {
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (b) {
                uploadScreenshot(screenshotPath);
            } else {
                showFailToast("抓图失败，请重试");
            }
        } catch (Exception e) {
            e.printStackTrace();
            showFailToast("抓图失败，请重试");
        }
    }

    /**
     * Passes the record as the "record" extra read in getInitData; the path itself must already be
     * in TraceConstant.pathRecord.
     */
    public static void startActivity(Context context, TraceRecord traceRecord) {
        Intent intent = new Intent(context, ResultActivity.class);
        intent.putExtra("record", traceRecord);
        context.startActivity(intent);
    }


}
