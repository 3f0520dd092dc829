/*
 * Shows a full-screen popup where the user picks an inspection category and then a point in it,
 * and binds that point to a plan together with the device's current location. The constructor
 * reads stored preferences, inflates the layout and calls initView, which requests the categories.
 * sortCallback fills the category lists, chooses a default category if none is set, and loads that
 * category's points. pointCallback fills the point lists. Confirm sends the choice through
 * saveCallback, which on success posts a refresh event and dismisses the window. Both adapters
 * draw from the shared parallel lists and highlight rows by comparing them against typeId and
 * pointId.
 */
package com.campus.inspection.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.http.okgo.OKGoEvent;
import com.campus.inspection.DetailLocationHelp;
import com.campus.inspection.InspectionOperator;
import com.campus.inspection.activity.AddPatrolpointActivity;
import com.campus.inspection.bean.SafetyPointBean;
import com.campus.inspection.bean.SafetySortBean;
import com.campus.patrol.model.PatrolPoint;
import com.mx.garrano.Interceptor.ISubmitEvent;
import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.Loading;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The popup is its own click listener for the header, save-place, location and confirm buttons.
 * Close it through dismiss, because that is where the broadcast receiver and the location helper
 * are released.
 */
public class PatrolPlaceWindow extends PopupWindow implements View.OnClickListener {

    private Context context;
    private LayoutInflater inflater;
    private View contentView;
    private PatrolReceiver receiver;
    private TextView locationTextView;
    private DetailLocationHelp locationHelper;
    private LinearLayout locationLayout;
    private Loading loadingDialog;
    private ListView sortListView;
    private ListView pointListView;
    private SortAdapter sortAdapter;
    private PointAdapter pointAdapter;

    /**
     * sortIds and sortNames are index-aligned: position i in both describes one category, and
     * sortCallback clears and refills them together.
     */
    private ArrayList<String> sortIds = new ArrayList<>(); // 检查分类id
    private ArrayList<String> sortNames = new ArrayList<>(); // 检查分类名称

    /**
     * The three point lists are index-aligned and are cleared and refilled together in
     * pointCallback, so an adapter position reads the same point from each list.
     */
    private ArrayList<String> pointIds = new ArrayList<>(); // 检查点id
    private ArrayList<String> pointNames = new ArrayList<>(); // 检查点名称
    private ArrayList<String> pointTdcodes = new ArrayList<>(); // 检查点编码

    private String username = "";
    private String token = "";
    private String typeId = "";
    private String typeName = "";
    private String orgId = "";
    /**
     * pointId holds the selected point, and an empty value means none is selected, which confirm
     * rejects. typeId holds the selected category, and an empty value makes sortCallback fall back
     * to the first category.
     */
    private String pointId = "";
    private String planId = "";
    /**
     * mode is passed unchanged to setSafetyPoint.
     */
    private int mode = 1;

    /**
     * patrolType is 1 when the confirmed point differs from initialPointId. It is 2 when the point
     * is unchanged or when the user accepts the errtype 1 prompt.
     */
    private int patrolType = 1;
    private int flag = 0;
    /**
     * initialPointId keeps the pointId given to the constructor. The receiver does not change it,
     * and confirm compares the selection against it.
     */
    private String initialPointId = "";

    /**
     * -190 lies outside every valid longitude and latitude, so it serves as the no-fix marker
     * checked in onClick.
     */
    private double longitude = -190;// 经度
    private double latitude = -190;//纬度
    private String address = "";

    /**
     * Passed to getSafetySort and left at 1 throughout this class.
     */
    private int sortType = 1;

    private OKGoEvent saveCallback = new OKGoEvent() {

        @Override
        public void onSuccess(Object t) {
            try {
                if (null != loadingDialog && loadingDialog.isShowing()) {
                    loadingDialog.close(null);
                }
                String result = (String) t;
                final JSONObject jsonObject = new JSONObject(result);
                // ret is compared with Boolean false. Any other value, including true, is treated
                // as success.
                Object ret = jsonObject.get("ret");
                if (ret.equals(false)) {
                    String message = jsonObject.getString("msg");
                    // errtype 1 shows the server message with a confirm button that resends the
                    // request with patrolType 2. Other errtypes go to onFailure, which toasts the
                    // message. A missing key throws JSONException, which is only printed, after
                    // the loading dialog has already closed.
                    if (jsonObject.getInt("errtype") == 1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("提示").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                patrolType = 2;
                                savePatrolPoint();
                            }
                        }).setNegativeButton("取消", null).show();
                    } else {
                        onFailure(message);
                    }
                } else {
                    // A refresh event with code 2 goes out before the window closes. dismiss also
                    // unregisters the receiver.
                    EventBus.getDefault().post(new ISubmitEvent("refresh", 2));
                    PatrolPlaceWindow.this.dismiss();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onStart(Object t) {
            // Each onStart creates a new Loading and replaces the field, so onSuccess and
            // showFailView close whichever dialog is current.
            loadingDialog = new Loading(context, R.style.alertdialog_theme);
            loadingDialog.showTitle((String) t);

        }

        @Override
        public void onNetError(Object t) {
            showFailView(t, "请检查您的网络");
        }

        @Override
        public void onFailure(Object s) {
            showFailView(s, "设置检查点失败");
        }
    };

    @SuppressWarnings("unchecked")
    private OKGoEvent sortCallback = new OKGoEvent() {

        @Override
        public void onSuccess(Object t) {
            if (null != loadingDialog && loadingDialog.isShowing()) {
                loadingDialog.close(null);
            }
            List<SafetySortBean> listSort = (List<SafetySortBean>) t;
            sortNames.clear();
            sortIds.clear();
            for (int i = 0; i < listSort.size(); i++) {
                sortIds.add(listSort.get(i).getPointtypeid());
                sortNames.add(listSort.get(i).getPointtypename());
            }
            // A default is chosen only when no category is set. For example, opening with typeId
            // "" and categories [A, B] makes A the selected one. A typeId set by the constructor
            // or the receiver is kept.
            if ("".equals(typeId) && !sortNames.isEmpty()) {
                typeName = sortNames.get(0);
                typeId = sortIds.get(0);
            }
            sortAdapter = new SortAdapter();
            sortListView.setAdapter(sortAdapter);
            // If typeId is still empty because no categories came back, loadPoints installs an
            // empty adapter instead of sending a request.
            loadPoints(typeId);

        }

        @Override
        public void onStart(Object t) {
            loadingDialog = new Loading(context, R.style.alertdialog_theme);
            loadingDialog.showTitle((String) t);
        }

        @Override
        public void onNetError(Object t) {
            showFailView(t, "请检查您的网络");
        }

        @Override
        public void onFailure(Object s) {
            showFailView(s, "获取检查分类失败");
        }
    };

    @SuppressWarnings("unchecked")
    private OKGoEvent pointCallback = new OKGoEvent() {

        @Override
        public void onSuccess(Object t) {
            if (null != loadingDialog && loadingDialog.isShowing()) {
                loadingDialog.close(null);
            }
            pointIds.clear();
            pointNames.clear();
            pointTdcodes.clear();
            List<SafetyPointBean> listPoint = (List<SafetyPointBean>) t;
            // One tdcode is added per point, so pointTdcodes stays the same length as pointIds for
            // PointAdapter's position lookups.
            for (int i = 0; i < listPoint.size(); i++) {
                pointIds.add(listPoint.get(i).getPointid());
                pointNames.add(listPoint.get(i).getPointname());
                if (mode == 1) {
                    pointTdcodes.add(listPoint.get(i).getTdcode());
                } else {
                    pointTdcodes.add(listPoint.get(i).getTdcode());
                }
            }
            // A fresh adapter is built on each load. Selection marks come from comparing pointId
            // in getView, not from the adapter.
            pointAdapter = new PointAdapter();
            pointListView.setAdapter(pointAdapter);
        }

        @Override
        public void onStart(Object t) {
            loadingDialog = new Loading(context, R.style.alertdialog_theme);
            loadingDialog.showTitle((String) t);
        }

        @Override
        public void onNetError(Object t) {
            showFailView(t, "请检查您的网络");
        }

        @Override
        public void onFailure(Object s) {
            showFailView(s, "获取检查点列标失败");
        }
    };

    /**
     * username must be non-null; an empty string is replaced by the stored account username.
     */
    public PatrolPlaceWindow(final Context context, String planId, int mode, String typeId, String pointId, String username, int flag) {

        this.context = context;
        this.typeId = typeId;
        this.pointId = pointId;
        this.planId = planId;
        this.mode = mode;
        this.flag = flag;
        inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.activity_patrol_place, null);

        token = PreferencesUtils.getSharePreStr(context, "TOKEN");
        this.username = username;
        this.initialPointId = pointId;
        if (this.username.length() == 0) {
            this.username = PreferencesUtils.getSharePreStr(context, "account_username");
        }
        // orgId is passed with every point-list request.
        orgId = PreferencesUtils.getSharePreStr(context, "ORGID");
        initView();
        // 注册广播
        receiver = new PatrolReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.campus.patrol.NewPatrolpointReceiver");
        // From Android 13 (API 33) on, the receiver is registered as not exported, so it takes
        // only broadcasts sent from within this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    private void initView() {
        locationTextView = (TextView) contentView.findViewById(R.id.tv_location);
        TextView tv_Title = (TextView) contentView.findViewById(R.id.content_info);
        locationLayout = (LinearLayout) contentView.findViewById(R.id.location);
        contentView.findViewById(R.id.back_btn).setOnClickListener(this);
        contentView.findViewById(R.id.left_back_layout).setOnClickListener(this);
        contentView.findViewById(R.id.tv_save_place).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.tv_save_place).setOnClickListener(this);
        contentView.findViewById(R.id.confirm).setOnClickListener(this);
        sortListView = (ListView) contentView.findViewById(R.id.lv_classification);
        pointListView = (ListView) contentView.findViewById(R.id.lv_concrete);
        sortListView.setVerticalScrollBarEnabled(false);
        pointListView.setVerticalScrollBarEnabled(false);
        tv_Title.setText("设置巡检点对应");
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.AnimTop2);
        // -1 as an ARGB int is 0xFFFFFFFF, giving an opaque white background. setFocusable makes
        // the popup take input focus.
        ColorDrawable dw = new ColorDrawable(-1);
        this.setBackgroundDrawable(dw);
        this.setFocusable(true);

        locationHelper = new DetailLocationHelp(context, locationLayout);
        locationHelper.openGPSSet();
        contentView.findViewById(R.id.layout_location).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.layout_location).setOnClickListener(this);
        contentView.findViewById(R.id.iv_location).setOnClickListener(this);
        // The first request in the category, then point, load chain.
        loadSorts();

        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the already selected category does nothing. For the category named "全部",
                // the point lists are emptied and redrawn first, then the same code as for every
                // other category runs, so typeId ends as that item's id and its points load.
                if (!typeId.equals(sortIds.get(position))) {
                    if ("全部".equals(sortNames.get(position))) {
                        typeName = sortNames.get(position);
                        typeId = "-1";
                        sortAdapter.notifyDataSetChanged();
                        pointIds.clear();
                        pointNames.clear();
                        pointAdapter.notifyDataSetChanged();
                    }
                    typeId = sortIds.get(position);
                    typeName = sortNames.get(position);
                    sortAdapter.notifyDataSetChanged();
                    loadPoints(typeId);
                }
            }
        });
        pointListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a point only updates pointId and redraws the rows. Nothing is sent
                // until confirm.
                if (!pointId.equals(pointIds.get(position))) {
                    pointId = pointIds.get(position);
                    pointAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * An empty typeId sends no request and shows a new adapter over the current point lists.
     */
    private void loadPoints(String typeId) {
        if ("".equals(typeId)) {
            pointAdapter = new PointAdapter();
            pointListView.setAdapter(pointAdapter);
        } else {
            try {
                (new InspectionOperator(context, pointCallback)).getSafetyPointList(typeId, orgId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The location is read at send time, and 1 and flag are always passed along. If reading the
     * location or starting the request throws, the call ends with no request and no message.
     */
    private void savePatrolPoint() {
        try {
            longitude = locationHelper.getLocation().getLocationLongitude();
            latitude = locationHelper.getLocation().getLocationLatitude();
            address = locationHelper.getLocation().getLocationAddress();
            (new InspectionOperator(context, saveCallback)).setSafetyPoint(planId, this.mode, this.patrolType, pointId, flag, 1, address, longitude, latitude);
        } catch (Exception e) {
        }
    }

    private void loadSorts() {
        try {
            (new InspectionOperator(context, sortCallback)).getSafetySort(sortType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The receiver is registered once per window, and unregisterReceiver throws for one that is
     * not registered, so this should run once per window.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        context.unregisterReceiver(receiver);
        try {
            locationHelper.destroyLocation();
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
            case R.id.left_back_layout:
            case R.id.content_info:
                dismiss();
                break;
            case R.id.tv_save_place:
                // The new point is prefilled with the current category and location. For example,
                // longitude -190 gives empty coordinate strings, while 116.4, 39.9 and a non-empty
                // address give "116.4" and "39.9".
                Intent intent = new Intent(context, AddPatrolpointActivity.class);
                PatrolPoint patrolPoint = new PatrolPoint();
                patrolPoint.setTypeid(typeId);
                longitude = locationHelper.getLocation().getLocationLongitude();
                latitude = locationHelper.getLocation().getLocationLatitude();
                address = locationHelper.getLocation().getLocationAddress();
                patrolPoint.setFullname(address);
                if (longitude <= -190 || latitude <= -190 || address.length() == 0) {
                    patrolPoint.setLongitude("");
                    patrolPoint.setLatitude("");
                } else {
                    patrolPoint.setLongitude(longitude + "");
                    patrolPoint.setLatitude(latitude + "");
                }
                intent.putExtra("typeid", typeId);
                intent.putExtra("typeName", typeName);
                intent.putExtra("patrolPoint", patrolPoint);
                context.startActivity(intent);
                break;
            case R.id.layout_location:
            case R.id.iv_location:
                // Starts a location request. savePatrolPoint and the save-place button read the
                // helper's stored location when they run.
                locationHelper.startLocation();
                break;
            case R.id.confirm:
                if ("".equals(pointId)) {
                    Toast.makeText(context, "请选择检查点", Toast.LENGTH_SHORT).show();
                } else {
                    // For example, opening with point P and confirming P gives patrolType 2, while
                    // switching to Q gives 1.
                    if (initialPointId.equals(pointId)) {
                        this.patrolType = 2;
                    } else {
                        this.patrolType = 1;
                    }
                    savePatrolPoint();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Closes any open loading dialog, then passes both the error object and the fallback prompt to
     * Tools.toast.
     */
    public void showFailView(Object err, String prompt) {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.close(null);
        }
        Tools.toast(context, err, prompt, Toast.LENGTH_SHORT);
    }

    /**
     * Each getView inflates a new row and ignores convertView.
     */
    private class SortAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return sortNames.size();
        }

        @Override
        public Object getItem(int position) {
            return sortNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(context, R.layout.activity_point_item, null);
            TextView tv = (TextView) view.findViewById(R.id.class_name);
            ImageView ivIndicatorSelect = (ImageView) view.findViewById(R.id.indicator_select);
            View dividerView = view.findViewById(R.id.v_item_diver);
            // Drawing the selected row also updates typeName, so typeName follows typeId after the
            // receiver changes it.
            if (typeId.equals(sortIds.get(position))) {
                tv.setTextColor(context.getResources().getColor(R.color.text1));
                ivIndicatorSelect.setVisibility(View.VISIBLE);
                view.setBackgroundColor(context.getResources().getColor(R.color.white));
                dividerView.setVisibility(View.VISIBLE);

                typeName = sortNames.get(position);
            } else {
                dividerView.setVisibility(View.INVISIBLE);
                ivIndicatorSelect.setVisibility(View.INVISIBLE);
                tv.setTextColor(context.getResources().getColor(R.color.text2));
                view.setBackgroundColor(context.getResources().getColor(R.color.color_inspection_type_select));
            }
            tv.setText(sortNames.get(position));
            return view;
        }

    }

    /**
     * Lists the current category's points. Each getView inflates a new row.
     */
    private class PointAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return pointNames.size();
        }

        @Override
        public Object getItem(int position) {
            return pointNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(context, R.layout.list_patrolpoint_item, null);
            TextView tv = (TextView) view.findViewById(R.id.class_name);
            ImageView imgView = (ImageView) view.findViewById(R.id.iv_mark);
            // The selected row gets the selected drawable, and the other rows get the marked icon.
            if (pointId.equals(pointIds.get(position))) {
                imgView.setImageResource(R.drawable.inspection_ic_selected);
            } else {
                imgView.setImageResource(R.drawable.icon_marked);
            }
            tv.setText(pointNames.get(position));
            // The icon is shown when the tdcode is non-empty and not the text "null", or when the
            // row is selected. Otherwise it is hidden, so unselected points without a code show no
            // icon.
            if (pointTdcodes.get(position) != null && pointTdcodes.get(position).length() != 0 && !"null".equals(pointTdcodes.get(position))) {
                imgView.setVisibility(View.VISIBLE);
            } else if (pointId.equals(pointIds.get(position))) {
                imgView.setVisibility(View.VISIBLE);
            } else {
                imgView.setVisibility(View.GONE);
            }
            return view;
        }

    }

    /**
     * When the broadcast arrives, typeId and pointId are set from the intent and the whole
     * category, then point, chain is reloaded, so the broadcast point is shown as selected.
     */
    class PatrolReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.campus.patrol.NewPatrolpointReceiver".equals(intent.getAction())) {
                typeId = intent.getStringExtra("typeid");
                pointId = intent.getStringExtra("pointid");
                loadSorts();
            }
        }
    }

}
