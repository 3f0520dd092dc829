/*
 * A full-screen popup lets the user pick a check-point category and then a point within it, and
 * hands the choice back to its caller through a Handler. The constructor requests categories.
 * parseJson stores them behind a leading "all" entry and calls loadPoints for the current
 * category, and parsePointJson fills the point lists that PointAdapter draws. Both adapters
 * highlight the row whose id matches typeId or pointId, and record that row's name. In mode 0,
 * saving posts message 0 at once. In mode 1 the window also tracks location, submits the point
 * with address and coordinates, and posts message 1 only after handleSaveResult sees success.
 */
package com.campus.patrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.campus.activity.DateUtil;
import com.campus.application.MyApplication;
import com.mx.garrano.R;
import com.mx.garrano.location.LocationUtils;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PatrolPlaceWindow extends PopupWindow implements View.OnClickListener,GeocodeSearch.OnGeocodeSearchListener {

	private LayoutInflater inflater;
	private ListView classListView;
	private ListView pointListView;
	View rootView;
	TypeAdapter typeAdapter;
	PointAdapter pointAdapter;
	/**
	 * typeIds and typeNames are parallel lists read by the same index; after parseJson, index 0
	 * holds the "all" entry with an empty id.
	 */
	ArrayList<String> typeIds=new ArrayList<String>();
	ArrayList<String> typeNames=new ArrayList<String>();
	/**
	 * pointIds, pointNames and pointCodes are parallel lists, cleared and refilled together by
	 * parsePointJson.
	 */
	ArrayList<String> pointIds=new ArrayList<String>();
	ArrayList<String> pointNames=new ArrayList<String>();
	/**
	 * Holds each point's tdcode when checkMode is 1, and its nfccode otherwise.
	 */
	private ArrayList<String> pointCodes = new ArrayList<String>();
	private String accountName = "";			
	private String encodeStr = "";				
	/**
	 * An empty typeId means the "all" entry is selected; loadPoints then sends no point request.
	 */
	String typeId = "";	
	/**
	 * Set by TypeAdapter.getView when it draws the selected row, or in parseJson to the "all" name
	 * when typeId is empty.
	 */
	String typeName = "";
	private String unitCode = "";			
	String pointId = "";
	/**
	 * Only filled when PointAdapter draws the selected row; an empty value makes the mode 0 save
	 * send the category name alone.
	 */
	String pointName = "";
	private String planId = "";
	private String resultJson = "";
	private int checkMode = 1; 
	/**
	 * Sent to setSafetyPoint: 2 when the saved point equals the one given at construction, 1 when
	 * it differs.
	 */
	int operType = 1;
	private int sortType = 0;
	private int rangeValue = 12;
	/**
	 * Keeps the point id from construction unchanged, so that saving can tell whether the
	 * selection moved.
	 */
	private String initialPointId = "";
	
	
	/**  定位地址*/
	AMapLocationClient locationClient = null;
	TextView locationText;
	/**
	 * Start at 0, are filled by setLocation, and are set to -1 when reverse geocoding fails.
	 */
	double longitude = 0;
	double latitude = 0;
	String address = "";
	/**
	 * Passed as the page to getPatrolSort; nothing in this class changes it.
	 */
	private int pageIndex = 1;
	private AMapLocationListener locationListener = new LocationChangeListener(this);
	Context context;
	private Handler handler;
	/**
	 * 0 means point selection only; 1 adds location and submits the point to the server.
	 */
	int windowMode;
	
	private PatrolPointReceiver receiver;
	/**
	 * @param mode 0不需要定位  1安全检查至少需要定位
	 */
	public PatrolPlaceWindow(Context context,Handler handler, int mode,
			String planid, int checkmode, String typeid, String pointid,
			String accountname, int sorttype, int rangevalue) {

		this.context = context;
		this.handler = handler;
		this.windowMode = mode;
		this.typeId = typeid;
		this.pointId = pointid;
		this.planId = planid;
		this.checkMode = checkmode;
		this.sortType = sorttype;
		this.rangeValue = rangevalue;
		// The layout is inflated before initViews runs, because initViews looks up every view in
		// rootView.
		inflater = LayoutInflater.from(context);
		rootView = inflater.inflate(R.layout.activity_patrol_place, null);
		encodeStr = PreferencesUtils.getSharePreStr(context, "EncodeStr");
		this.accountName = accountname;
		this.initialPointId = pointid;
		// accountname must not be null, since its length is read; an empty value falls back to the
		// stored username.
		if(accountName.length()==0){
			this.accountName = PreferencesUtils.getSharePreStr(context, "account_username");
		}
		
		this.unitCode = PreferencesUtils.getSharePreStr(context, "UNITCODE");
		
		// Needs windowMode, typeId and the account fields already set, because initViews branches
		// on the mode and starts the category request.
		initViews();
		
		// The receiver registered here is unregistered in dismiss, so each window must be
		// dismissed once it has been built.
		receiver = new PatrolPointReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.campus.patrol.NewPatrolpointReceiver");
		context.registerReceiver(receiver, intentFilter);
	}


	private void initViews() {
		locationText = (TextView) rootView.findViewById(R.id.tv_location);
		TextView title = (TextView)rootView.findViewById(R.id.content_info);
		rootView.findViewById(R.id.back_btn).setOnClickListener(this);
		rootView.findViewById(R.id.left_back_layout).setOnClickListener(this);
		rootView.findViewById(R.id.tv_save_place).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.tv_save_place).setOnClickListener(this);
		classListView = (ListView) rootView.findViewById(R.id.lv_classification);
		pointListView = (ListView) rootView.findViewById(R.id.lv_concrete);
		classListView.setVerticalScrollBarEnabled(false);
		pointListView.setVerticalScrollBarEnabled(false);
		title.setText("检查点位置选择");
		
		// The popup fills the screen and is focusable so that it takes key input; a background
		// drawable is set, which PopupWindow uses for outside-touch and back-key handling.
		this.setContentView(rootView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setAnimationStyle(R.style.AnimTop2);
		ColorDrawable dw = new ColorDrawable(0xffffffff);
		this.setBackgroundDrawable(dw);
		this.setFocusable(true);
		
		// Only mode 1 asks for GPS, starts locating and adds the location header; other modes hide
		// the location bar.
		if(windowMode ==1){ //至少需要定位的安全检查需要定位
		showGpsDialog();
		initLocation();
		rootView.findViewById(R.id.layout_location).setOnClickListener(this);
		rootView.findViewById(R.id.iv_location).setOnClickListener(this);
		// In mode 1 the header takes position 0 in the point list, so item click positions are
		// shifted by one relative to pointIds.
		addLocationHeader();
		}
		else{
			rootView.findViewById(R.id.location).setVisibility(View.GONE);
		}
		
		// Adapters are set later, when the responses arrive, so the header above is already in
		// place before any adapter.
		loadPatrolSorts();	
		classListView
		.setOnItemClickListener(new ClassItemClickListener(this));
		
		pointListView
		.setOnItemClickListener(new PointItemClickListener(this));
		
	}


	/**
	 * Adds a header row above the point items; it has to be added before the list gets an adapter.
	 */
	private void addLocationHeader() {
		View headerView = View.inflate(context, R.layout.patrol_place_point_header, null);
		pointListView.addHeaderView(headerView);
	}
	/**
	 * 定位
	 */
	private void initLocation() {		
		// The client is created only in mode 1; dismiss and the location clicks check the mode
		// before touching it.
		locationClient = new AMapLocationClient(context);
		LocationUtils.initLocation(context, locationClient, locationListener);
		reLocation();
	}

	public void reLocation() {
		LocationUtils.startLocation(locationClient);
	}
	
	/**
	 * Unregisters the broadcast receiver and, in mode 1, releases the location client; errors from
	 * the release are ignored.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		context.unregisterReceiver(receiver);
		try {
		if(windowMode == 1){
			LocationUtils.onDestroy(locationClient);
		}
		} catch (Exception e) {
		}
	}


	/**
	 * Shows the prompt only when GPS is off; cancelling just closes the dialog.
	 */
	private void showGpsDialog() {
		if (!Utils.isGPSOpen(context)) {
			new AlertDialog.Builder(context)
					.setTitle("提示")
					.setMessage("GPS定位未打开，是否进入设置？")
					.setPositiveButton("确定", new GpsSettingsListener(this))
					.setNegativeButton("取消", null).show();
		}
	}

	/**
	 * Stores the values that submitSafetyPoint sends and shows the address. Latitude comes before
	 * longitude in the arguments.
	 */
	public void setLocation(String address, double latitude2, double longitude2) {
		this.address = address;
		this.latitude = latitude2;
		this.longitude = longitude2;
		TextView textView = (TextView) rootView.findViewById(R.id.tv_location);
		textView.setText(address);
	}
	
	/**
	 * Starts an asynchronous reverse lookup within 10 units of the point; the result arrives in
	 * onRegeocodeSearched.
	 */
	public void getAddress(final LatLonPoint latLonPoint) {
		GeocodeSearch geocoderSearch=new GeocodeSearch(context);
		geocoderSearch.setOnGeocodeSearchListener(this);
		RegeocodeQuery query=new RegeocodeQuery(latLonPoint,10, "autonavi");//经纬度，范围，地址类型
		geocoderSearch.getFromLocationAsyn(query);//该方法是异步方法，执行后直接执行下面的代码（不需要等待结果）
	

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back_btn:
		case R.id.content_info:
		case R.id.left_back_layout:
			dismiss();
			break;

		case R.id.layout_location:
		case R.id.iv_location:
				if(windowMode == 1){
					LocationUtils.startLocation(locationClient);
				}
			break;
			
		case R.id.tv_save_place:
			Message msg = new Message();
			Bundle bundle = new Bundle();
			if(windowMode == 0){ //点位选择
				msg.what = 0;
				// For typeName "A" and pointName "B", totalName is "A(B)"; when pointName is empty
				// it is just "A".
				bundle.putString("totalName", pointName.equals("")?typeName:typeName+"("+pointName+")");
				bundle.putString("typeid", typeId);
				bundle.putString("pointid", pointId);
				msg.setData(bundle);
				handler.sendMessage(msg);
				dismiss();
			}else if(windowMode == 1){ //至少需要定位的安全检查  
				// Mode 1 refuses to save without a point and keeps the window open.
				if(pointId.equals("")){
					Toast.makeText(context, "请选择检查点", 0).show();
					return;
				}
				if(initialPointId.equals(pointId)){
					operType = 2;
				}else{
					operType = 1;
				}
				// The window stays open until handleSaveResult sees a successful reply.
				submitSafetyPoint();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Sends the account, plan, mode, point, sorting and range values with the current address and
	 * coordinates. The context must be an Activity whose application is MyApplication, because any
	 * exception here is swallowed.
	 */
	final void submitSafetyPoint() {
		try {
			((MyApplication) ((Activity) context).getApplication())
			.getNetInterFace().setSafetyPoint(accountName, encodeStr, planId,
					checkMode, operType,
					pointId, sortType, rangeValue,1, address, latitude,
					longitude, new SafetyPointCallback(this));
		} catch (Exception e) {
	
		}
	}

	/**
	 * An empty reply shows the network error. A reply whose "ret" is Boolean false shows the
	 * server message in a dialog and keeps the window open. Any other reply posts message 1 with
	 * the raw JSON and the selected ids, then dismisses.
	 */
	final void handleSaveResult(String result) {
		try {
			if (result.length() <= 0) {
				Toast.makeText(
						context,
						DateUtil.getString(context,
								R.string.net_work_erro),
						Toast.LENGTH_SHORT).show();
			} else {

				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.get("ret").equals(false)) {
					String content = jsonObject.getString("message");
					new AlertDialog.Builder(context)
					.setTitle("提示")
					.setMessage(content)
					.setPositiveButton("确定", new EquipmentOutputCallback(this))
					.setNegativeButton("取消", null).show();
				} else {
					resultJson = result;
					Bundle bundle = new Bundle();
					Message msg = new Message();
					msg.what = 1;
						bundle.putString("setResult", resultJson);
						bundle.putString("typeid", typeId);
						bundle.putString("pointid", pointId);
						msg.setData(bundle);
						handler.sendMessage(msg);
						dismiss();
					}
			}
		} catch (Exception e) {
		}
	}

	
	/**
	 * Requests the category list with the stored credentials and pageIndex; failures are only
	 * printed.
	 */
	private void loadPatrolSorts() {
		try {
			((MyApplication) ((Activity)context).getApplication())
					.getNetInterFace().getPatrolSort(accountName, encodeStr,
							pageIndex, new DevicesInfoCallback(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * For an empty reply, or one whose "ret" is false, a message is shown and the lists are left
	 * unchanged. Otherwise the category lists are rebuilt.
	 */
	protected void parseJson(String result) {
		try {
			if (result.length() <= 0) {
				Toast.makeText(context,
						DateUtil.getString(context, R.string.net_work_erro),
						Toast.LENGTH_SHORT).show();
			} else {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.get("ret").equals(false)) {
					Toast.makeText(context, "获取失败", 0).show();
				} else {
					typeNames.clear();
					typeIds.clear();
					// Putting the "all" entry first means a list of two categories yields three
					// rows, with the empty id at index 0.
					typeNames.add("全部");
					typeIds.add("");
					JSONArray jsonArray = jsonObject.getJSONArray("list");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = jsonArray.getJSONObject(i);
						typeIds.add(jsonObject2.getString("uuid"));
						typeNames.add(jsonObject2.getString("typename"));
					}
					if(typeId.equals("")){
						typeName = typeNames.get(0);
					}
					typeAdapter = new TypeAdapter();
					classListView.setAdapter(typeAdapter);
					// The point list is reloaded for the current category every time the
					// categories arrive.
					loadPoints(typeId);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The typeId parameter hides the field. An empty id rebinds a fresh PointAdapter over the
	 * point lists as they stand, without a network call.
	 */
	final void loadPoints(String typeId) {
		if(typeId.equals("")){
			pointAdapter = new PointAdapter();
			pointListView.setAdapter(pointAdapter);
		}else{
		try {
			((MyApplication) ((Activity)context).getApplication())
					.getNetInterFace().getPoint(encodeStr, unitCode,typeId,
							new EmergencyStopConfirmListener(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
		}

	}
	
	/**
	 * A successful reply replaces all three point lists at the same time, so their indexes stay
	 * aligned; any other reply shows the network error toast.
	 */
	protected void parsePointJson(String result) {
		try {
			if (result.length() <= 0) {
				Toast.makeText(context,
						DateUtil.getString(context, R.string.net_work_erro),
						Toast.LENGTH_SHORT).show();
			} else {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.get("ret").equals(false)) {
					Toast.makeText(context,
							DateUtil.getString(context, R.string.net_work_erro),
							Toast.LENGTH_SHORT).show();
				} else {
					JSONArray jsonArray = jsonObject.getJSONArray("list");
					pointIds.clear();
					pointNames.clear();
					pointCodes.clear();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = jsonArray.getJSONObject(i);
						pointIds.add(jsonObject2.getString("uuid"));
						pointNames.add(jsonObject2.getString("name"));
						// checkMode decides which code field is read, and PointAdapter tests that
						// code to show the mark icon.
						if(checkMode == 1){
							pointCodes.add(jsonObject2.getString("tdcode"));
						}else{
							pointCodes.add(jsonObject2.getString("nfccode"));
						}
					}
					pointAdapter = new PointAdapter();
					pointListView.setAdapter(pointAdapter);
				}
			}
		} catch (Exception e) {

		}
	}
	

	
	
	/**
	 * Draws the category rows, inflating a new view for each row rather than reusing convertView.
	 */
	class TypeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return typeNames.size();
		}

		@Override
		public Object getItem(int position) {
			return typeNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = View.inflate(context, R.layout.activity_point_item,
					null);
			TextView name = (TextView) convertView
					.findViewById(R.id.class_name);
			
			// Drawing the selected row also updates typeName, so typeName only follows typeId once
			// that row has been rendered.
			if (typeId.equals(typeIds.get(position))) {
				name.setTextColor(Color.parseColor("#222222"));
				convertView.setBackgroundColor(Color.parseColor("#CACFD5"));
				typeName = typeNames.get(position);
			}else {
				name.setTextColor(Color.parseColor("#5b5b5b"));
				convertView.setBackgroundColor(Color.parseColor("#f0f0f0"));
			}
			name.setText(typeNames.get(position));
			return convertView;
		}
	}
	
	/**
	 * Draws the point rows; like TypeAdapter, it records pointName when it draws the selected row.
	 */
	class PointAdapter extends BaseAdapter{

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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = View.inflate(context, R.layout.list_patrolpoint_item,
					null);
			TextView name = (TextView) convertView
					.findViewById(R.id.class_name);
			ImageView iv_mark = (ImageView) convertView.findViewById(R.id.iv_mark);
			if (pointId.equals(pointIds.get(position))) {
				name.setTextColor(Color.parseColor("#222222"));
				convertView.setBackgroundColor(Color.parseColor("#CACFD5"));
				pointName = pointNames.get(position);
			}else {
				name.setTextColor(Color.parseColor("#5b5b5b"));
				convertView.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			name.setText(pointNames.get(position));
			if(windowMode == 1){
				// The mark appears only in mode 1, and only for a code that is non-empty and not
				// the literal text "null".
				if(pointCodes.get(position).length()!=0&&!pointCodes.get(position).equals("null")){
					iv_mark.setVisibility(View.VISIBLE);
				}
				else{
					iv_mark.setVisibility(View.GONE);
				}
			}
			else{
				iv_mark.setVisibility(View.GONE);
			}
			
			return convertView;
		}
	
	}

	/**
	 * On the broadcast it takes the new type and point from the extras and reloads the categories;
	 * through parseJson this also reloads the points.
	 */
	class PatrolPointReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.campus.patrol.NewPatrolpointReceiver")){
				typeId = intent.getStringExtra("typeid");
				pointId =  intent.getStringExtra("pointid");
				loadPatrolSorts();
			}
		}
		
	}
	/**
	 * Only reverse lookups are started, so forward geocode results are ignored.
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		
	}
	/**
	 * rCode 0 with a formatted address counts as success. Any other outcome sets the coordinates
	 * to -1 and clears the address, which later goes out with submitSafetyPoint. The location bar
	 * is shown in every case.
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		if(rCode == 0){
			if(result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null){
				address = result.getRegeocodeAddress().getFormatAddress();
				locationText.setText(address);
			}else{
				longitude = -1;
				latitude = -1;
				address = "";
				locationText.setText("定位失败");
			}
		}else{
			longitude = -1;
			latitude = -1;
			address = "";
			locationText.setText("定位失败");
		}
		rootView.findViewById(R.id.location).setVisibility(View.VISIBLE);
	}
	
}
