/*
 * Shows a meeting room and one person's sign-in point on an AMap map so the gap between them can
 * be inspected. initView reads a DetailBean and a UserBean from the intent. It then builds the map
 * with the room marker and a circle whose radius is the room's distance, binds the two header
 * rows, and adds the sign-in marker. The markers list is indexed by position, 0 for the room and 1
 * for the sign-in point, and moveToPoint depends on that order. The two markers are told apart by
 * their attached object: the room marker has none and the sign-in marker holds the UserBean. The
 * info window and the selection icons both branch on this.
 */
package com.campus.meeting.activity;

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
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.campus.activity.ABaseActivity;
import com.campus.meeting.bean.DetailBean;
import com.campus.meeting.bean.UserBean;
import com.mx.garrano.R;
import com.mx.garrano.utils.StringUtils;
import com.mx.garrano.utils.Utils;

import java.util.ArrayList;

public class DistanceMapActivity extends ABaseActivity implements
		View.OnClickListener, AMap.InfoWindowAdapter, AMap.OnMapClickListener,
		AMap.OnMarkerClickListener {

	private DetailBean detail;
	private UserBean user;

	private MapView mapView;
	private AMap map;
	/**
	 * Parsed from the room's distance text, with 0 when the text can't be parsed; it sets both the
	 * circle radius and the zoom level.
	 */
	private int distance = 0;
	private TextView pointText;
	private TextView locationText;
	
	private TextView pointDesText;
	private TextView locationDesText;
	
	/**
	 * Holds the room marker at index 0 and the sign-in marker at index 1, because initMap runs
	 * before addSignMarker.
	 */
	private ArrayList<Marker> markers = new ArrayList<Marker>();
	private ImageView pointIcon;
	private ImageView locationIcon;
	/**
	 * The marker whose info window was last shown; a map tap hides that window.
	 */
	private Marker selectedMarker;
	private LatLng meetRoomLatLng;

	/**
	 * Larger distances zoom out further. Distance 300 falls in [200, 450) and gives 16, and 5000
	 * gives 9. Distance 100 or less, including the 0 fallback, keeps defaultZoom.
	 */
	private int zoomForDistance(int defaultZoom) {
		int zoomLevel = defaultZoom;
		if (distance > 100 && distance < 200) {
			zoomLevel = 17;
		} else if (distance >= 200 && distance < 450) {
			zoomLevel = 16;
		} else if (distance >= 450 && distance < 950) {
			zoomLevel = 15;
		} else if (distance >= 950 && distance < 1950) {
			zoomLevel = 14;
		} else if (distance >= 1950 && distance < 2950) {
			zoomLevel = 13;
		} else if (distance >= 2950 && distance < 3950) {
			zoomLevel = 12;
		} else if (distance >= 3950 && distance < 4950) {
			zoomLevel = 11;
		} else if (distance >= 4950) {
			zoomLevel = 9;
		}
		return zoomLevel;
	}

	/**
	 * Requires detail to be set; it also assigns pointIcon and locationIcon, which
	 * updateSelectIcons uses.
	 */
	private void updateOnScreenState() {
		findView(R.id.rl_point).setOnClickListener(this);
		findView(R.id.rl_location).setOnClickListener(this);
		pointText = (TextView) findView(R.id.tv_point);
		locationText = (TextView) findView(R.id.tv_location);
		pointText.setText(detail.getMeeting_place());
		
		pointIcon = (ImageView) findView(R.id.iv_select_point);
		locationIcon = (ImageView) findView(R.id.iv_select_location);
		
		pointDesText = (TextView) findView(R.id.tv_point_des);
		locationDesText = (TextView) findView(R.id.tv_location_des);
		pointDesText.setText("会议室位置:");
		locationDesText.setText("当前签到位置:");
	}

	private void readIntentExtras(Intent intent) {
		detail = (DetailBean) intent.getSerializableExtra("detail");
		user = (UserBean) intent.getSerializableExtra("user");
	}

	/**
	 * The room marker is centered on its point, opens its info window right away and becomes the
	 * selected marker. The camera then moves there over 1000 ms with no tilt or bearing.
	 */
	private void addMeetRoomMarker(LatLng point, String description) {
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(point);
		markerOptions.anchor(0.5f, 0.5f);
		markerOptions.snippet(description);
		markerOptions
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.mark_b_red));
		Marker marker = map.addMarker(markerOptions);
		marker.showInfoWindow();
		selectedMarker = marker;
		int zoom = zoomForDistance(18);
		CameraUpdate cameraUpdate = CameraUpdateFactory
				.newCameraPosition(new CameraPosition(point, zoom, 0, 0));
		map.animateCamera(cameraUpdate, 1000, null);
		CircleOptions circleOptions = new CircleOptions();
		circleOptions.center(point);// 设置被绘制的圆的中心点
		// The shaded circle marks the allowed area around the room, and its radius is the distance
		// value.
		circleOptions.radius(distance);// 设置被绘制的圆的半径
		circleOptions.strokeColor(Color.argb(63, 113, 187, 255));
		circleOptions.fillColor(Color.argb(63, 113, 187, 255));
		circleOptions.strokeWidth(2);
		map.addCircle(circleOptions);
		markers.add(marker);
	}

	/**
	 * The map is fetched from mapView only once. Coordinates that can't be parsed become 0, so the
	 * marker then sits at latitude 0, longitude 0.
	 */
	private void initMap() {
		if (map == null) {
			map = mapView.getMap();
			map.setOnMarkerClickListener(this);
		}
		distance = StringUtils.convert2Int(
                detail.getMeeting_room_distance(), 0);
		map.setOnMarkerClickListener(this);
		map.setOnMapClickListener(this);
		map.setInfoWindowAdapter(this);
		double longitude = StringUtils.convert2Double(
				detail.getMeeting_room_longitude(), 0d);
		double latitude = StringUtils
				.convert2Double(detail.getMeeting_room_latitude(), 0d);
		meetRoomLatLng = new LatLng(latitude, longitude);
		addMeetRoomMarker(meetRoomLatLng,
				detail.getMeeting_place());
		UiSettings settings = map.getUiSettings();
		settings.setMyLocationButtonEnabled(false);
		settings.setCompassEnabled(true);
	}
	
	/**
	 * Index 0 moves to the room and any other index moves to the sign-in point, keeping the
	 * current zoom. If the marker at that index is missing, the exception is caught and the icons
	 * are still updated.
	 */
	private void moveToPoint(int index) {
		try {
			double latitude = 0d;
			double longitude = 0d;
			if(index==0){
	        	latitude = StringUtils.convert2Double(detail.getMeeting_room_latitude(), 0);
	        	longitude = StringUtils.convert2Double(detail.getMeeting_room_longitude(), 0);
	        } else {
	        	latitude = StringUtils.convert2Double(user.getSign_location_latitude(), 0);
	        	longitude = StringUtils.convert2Double(user.getSign_location_longitude(), 0);
	        }
			LatLng point = new LatLng(latitude,longitude);
			CameraUpdate cameraUpadate = CameraUpdateFactory
					.newCameraPosition(new CameraPosition(point, map
							.getCameraPosition().zoom, 0, 0));
			map.animateCamera(cameraUpadate, 1000, null);
			markers.get(index).showInfoWindow();
			selectedMarker = markers.get(index);
		} catch (Exception e) {
            e.printStackTrace();
		}
		updateSelectIcons(index);
	}

	@Override
	protected void dealNeedSave(Bundle bundle) {
		mapView.onCreate(bundle);
	}

	@Override
	public void fail(int tasktype, Object obj) {

	}

	@Override
	public void getData() {

	}

	@Override
	public View getInfoContents(Marker arg0) {
		return null;
	}

	/**
	 * Builds a custom window for each marker. The room marker, which has no object, gets the room
	 * layout with a close button; the sign-in marker gets the user's name, time and place.
	 */
	@Override
	public View getInfoWindow(final Marker marker) {
		View infoContent = null;
		if (marker.getObject() == null) {
			infoContent = LayoutInflater.from(this).inflate(
					R.layout.map_marker_layout, null);
			final ImageView closeIcon = (ImageView) infoContent
					.findViewById(R.id.iv_close);
			final TextView addressText = (TextView) infoContent
					.findViewById(R.id.tv_project_address);

			addressText.setText("会议室位置\n" + marker.getSnippet());
			closeIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					marker.hideInfoWindow();
				}
			});
		} else {
			infoContent = LayoutInflater.from(this).inflate(
					R.layout.mapmark_unnormal_layout, null);
			TextView usernameText = (TextView) infoContent
					.findViewById(R.id.tv_checkusername);
			TextView signText = (TextView) infoContent
					.findViewById(R.id.tv_checktime);
			TextView addressText = (TextView) infoContent
					.findViewById(R.id.tv_checkplace);
			// Falls back to the usercode when the username is empty.
			if (user.getUsername().length() > 0) {
				usernameText.setText("签到人：" + user.getUsername());
			} else {
				usernameText.setText("签到人：" + user.getUsercode());
			}
			signText.setText("签到时间："
					+ Utils.formatDate(user.getSign_timelong(),
							"yyyy-MM-dd HH:mm:ss"));
			addressText.setText(user.getSign_location_name());
		}
		return infoContent;
	}

	@Override
	public void initView() {
		mapView = (MapView) findViewById(R.id.map);
		readIntentExtras(getIntent());
		// Both extras are needed by everything below, so the screen closes at once if either is
		// missing.
		if (detail == null || user == null) {
			finish();
			return;
		}
		findViewById(R.id.back).setOnClickListener(this);
		TextView titleText = (TextView) findView(R.id.title_textview);
		titleText.setOnClickListener(this);
		titleText.setText("定位偏移详情");
		findView(R.id.location_list).setVisibility(View.GONE);
		// The order matters: initMap adds marker 0, updateOnScreenState creates the text views and
		// icons, and addSignMarker adds marker 1. locationText exists only after
		// updateOnScreenState.
		initMap();
		updateOnScreenState();
		addSignMarker();
		locationText.setText(user.getSign_location_name());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.rl_point:
			moveToPoint(0);
			break;
		case R.id.rl_location:
			moveToPoint(1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The map view is sent the activity's lifecycle events here and in onPause, onResume and
		// onSaveInstanceState.
		mapView.onDestroy();
	}

	@Override
	public void onMapClick(LatLng location) {
		if (selectedMarker != null) {
			selectedMarker.hideInfoWindow();
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning true marks the click as handled here. The icon index follows the same object
		// test as getInfoWindow: no object means the room.
		selectedMarker = marker;
		marker.showInfoWindow();
		updateSelectIcons(marker.getObject() == null ? 0 : 1);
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
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		mapView.onSaveInstanceState(bundle);
	}

	@Override
	public int setLayoutId() {
		return R.layout.gaode_map_location_activity;
	}

	@Override
	public void success(Object obj) {
	}
	
	/**
	 * Coordinates that can't be parsed default to 0. Tagging the marker with the user is what
	 * makes getInfoWindow and onMarkerClick treat it as the sign-in marker. Any exception is
	 * swallowed, which leaves markers without index 1.
	 */
	private void addSignMarker(){
		MarkerOptions markerOptions = new MarkerOptions();
        try {
        	double longitude = StringUtils.convert2Double(user.getSign_location_longitude(), 0);
        	double latitude = StringUtils.convert2Double(user.getSign_location_latitude(), 0);
            LatLng curr = new LatLng(latitude,longitude);
            markerOptions.position(curr);
            markerOptions.anchor(0.5f, 0.5f);
            markerOptions.snippet(user.getSign_location_name());
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.mark_green));
            Marker marker = map.addMarker(markerOptions);
            marker.setObject(user);
            markers.add(marker);
		} catch (Exception e) {
		}
	}
	
	/**
	 * 0 highlights the room row; any other value highlights the sign-in row.
	 */
	private void updateSelectIcons(int index) {
		if(index == 0){
			locationIcon.setVisibility(View.INVISIBLE);
			pointIcon.setVisibility(View.VISIBLE);
		} else {
			pointIcon.setVisibility(View.INVISIBLE);
			locationIcon.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Both beans travel as Serializable extras under "detail" and "user", the keys
	 * readIntentExtras reads back.
	 */
	public static void startActivity(Context context,DetailBean detail,UserBean user){
		Intent intent = new Intent(context,DistanceMapActivity.class);
		intent.putExtra("detail", detail);
		intent.putExtra("user", user);
		context.startActivity(intent);
	}
}
