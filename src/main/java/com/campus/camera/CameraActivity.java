/*
 * Lists a school's video devices as expandable groups, each holding its channels, and opens a
 * player for the channel the user taps. onCreate stops UDPBroadcastService and closes the MQTT
 * client, asks MonitorOperator for a monitor address (its success URL goes to
 * UDPManager.checkInner), then reads the extras, builds the views and requests the list. onDestroy
 * undoes this: it cancels OkGo requests tagged with this activity, closes MQTT and UDP, and starts
 * the service again. The list response is parsed into cameraGroups, which CameraExpandAdapter
 * shares, so each change to it is followed by notifyDataSetChanged. A child click passes the group
 * and channel positions to startPlayer, which packs the group's connection details and the chosen
 * channel into an Intent.
 */
package com.campus.camera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.DateUtil;
import com.campus.activity.SafePwdActivtiy;
import com.campus.activity.SearchActivity;
import com.campus.adapter.CameraExpandAdapter;
import com.campus.aihuavideo.AiHuaPlayer;
import com.campus.aihuavideo.CameraUtil;
import com.campus.aihuavideo.networkutils.MQTTUtil;
import com.campus.aihuavideo.networkutils.MonitorOperator;
import com.campus.aihuavideo.networkutils.RequestUtils;
import com.campus.aihuavideo.networkutils.UDPManager;
import com.campus.application.MyApplication;
import com.campus.conmon.CamerExpandData;
import com.campus.conmon.CameraData;
import com.campus.conmon.HttpGetNetData;
import com.campus.conmon.Utils;
import com.campus.empty.CommonEmptyHelper;
import com.campus.http.okgo.OKGoEvent;
import com.lzy.okgo.OkGo;
import com.mx.garrano.R;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.service.UDPBroadcastService;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tool;
import com.mx.garrano.view.Loading;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CameraActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The adapter is built over this same list instance in initViews, so it is changed in place
	 * with clear and add; assigning a new list here would leave the adapter showing the old one.
	 */
	private ArrayList<CamerExpandData> cameraGroups = new ArrayList<CamerExpandData>();
	private ExpandableListView expandableListView;
	private CameraExpandAdapter adapter;
	private String schoolName;
	private String schoolId;
	private CommonEmptyHelper emptyHelper;
	private Loading loading;
	/**
	 * readIntentExtras overwrites the empty default with null when the extra is absent, which is
	 * why startPlayer checks for null as well as length.
	 */
	private String fromFlag="";

	/**
	 * Serializes the channels of a camera group into a JSON array string.
	 */
	private String toCameraListJson(CamerExpandData data) {
		// Assigned only after the whole loop succeeds, so if any put throws the player gets an
		// empty string rather than a partial array; otherwise each channel becomes one {name, id,
		// outputcode} object in list order.
		String cameraList = "";
		try {
			JSONArray array = new JSONArray();
			for (int i = 0; i < data.getCameraList().size(); i++) {
				CameraData c = data.getCameraList().get(i);
				JSONObject obj = new JSONObject();
				obj.put("name", c.getName());
				obj.put("id", c.getId());
				obj.put("outputcode",c.getOutputcode());
				array.put(obj);
			}
			cameraList = array.toString();
		} catch (Exception e) {
		}
		return cameraList;
	}

	/**
	 * The school name is read under the key "shoolname" exactly as spelled, so senders must use
	 * that key; schoolId is sent with the list request and schoolName becomes the title.
	 */
	private void readIntentExtras() {
		try {
			schoolName = getIntent().getStringExtra("shoolname");
			schoolId = getIntent().getStringExtra("schoolid");
			fromFlag=getIntent().getStringExtra("fromFlag");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The refresh button and spinner are toggled as a pair: GONE/VISIBLE when a request starts and
	 * VISIBLE/GONE once its result is handled.
	 */
	private void setButtonAndProgressVisibility(int butIsVisible,
			int proIsVisible) {
		try {
			findViewById(R.id.button_update).setVisibility(butIsVisible);
			findViewById(R.id.refreash_progress).setVisibility(proIsVisible);
		} catch (Exception e) {

		}
	}

	private void startPlayer(int groupPosition, int childPosition, String ip, boolean isDirect) {
		try {
			CameraUtil.setClickTime();

			CamerExpandData video = cameraGroups.get(groupPosition);

			CameraData item = video.getCameraList().get(childPosition);

			Intent i = null;
			// Device type 400 opens VideoPlayActivity; every other type opens AiHuaPlayer.
			if (video.getDevicesType() == 400) {
				i = new Intent(CameraActivity.this, VideoPlayActivity.class);
			} else {
				i = new Intent(CameraActivity.this, AiHuaPlayer.class);

			}
			// A direct address overwrites the group's stored ip in place, so later taps on that
			// group also use it; the child-click listener passes false, so the stored ip is
			// normally used.
			if (isDirect) {
				video.setIp(ip);

			}
			i.putExtra("ip", video.getIp());
			i.putExtra("port", video.getPort());
			i.putExtra("user", video.getUsername());
			i.putExtra("password", video.getPassword());

			// The channel extra is a String or an Integer depending on the device type, and the
			// player reads it back by type; a non-numeric id makes Integer.valueOf throw, the
			// catch below takes it, and no player is started.
			if (CameraUtil.isChannelIdString(video.getDevicesType())) {
				i.putExtra("chanel", item.getId());
			} else {
				i.putExtra("chanel", Integer.valueOf(item.getId()));
			}
			i.putExtra("stream", video.getStream());
			i.putExtra("resolution", video.getResolution());
			i.putExtra("cameraname", item.getName());
			i.putExtra("camerlist", toCameraListJson(video));
			i.putExtra("device", video.getVideodevcicename());
			i.putExtra("devicestype", video.getDevicesType());
			// selpos is the tapped channel's index within the camerlist JSON array sent above.
			i.putExtra("selpos", childPosition);

			i.putExtra("videodeviceid", video.getVideodeviceid());
			i.putExtra("videodevicetype", video.getVideodevicetype());
			i.putExtra("sversion", video.getSversion());
			i.putExtra("mac", video.getMac());
			i.putExtra("outputcode", item.getOutputcode());

			// fromFlag is forwarded only when it has content.
			if(fromFlag!=null && fromFlag.length()>0)
				i.putExtra("fromFlag", fromFlag);
			startActivity(i);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Outcomes: null or empty result gives fail view 0 and a network-error toast; resultFlag other
	 * than "0" gives fail view 1 and the server's resultInfo toast; no videoList or no groups
	 * gives the empty view; any exception gives fail view 1.
	 */
	private void parseCameraGroups(String result) {
		try {
			if (result != null && result.length() > 0) {

				// Clearing before parsing means a failed parse leaves an empty list instead of the
				// previous groups.
				cameraGroups.clear();
				adapter.notifyDataSetChanged();
				JSONObject job = new JSONObject(result);
				JSONObject data = job.getJSONObject("data");
				String resultFlag = Utils.isNull(data, "resultFlag");
				if ("0".equals(resultFlag)) {
					String leaveData = Utils.isNull(data, "videoList");
					if (leaveData != null && leaveData.length() > 0) {
						String userName = PreferencesUtils.getSharePreStr(
								CameraActivity.this, "USER_CODE");
						// videoList is passed through Tool.julongMonitorDecoding with the stored
						// USER_CODE before it is parsed as a JSON array.
						leaveData = Tool.julongMonitorDecoding(leaveData,
								userName);
						JSONArray ArrLeaveData = new JSONArray(leaveData);

						if (ArrLeaveData == null) {
							emptyHelper.showFailView(1, null);
						} else {
							for (int i = 0; i < ArrLeaveData.length(); i++) {
								JSONObject groupJson = ArrLeaveData
										.getJSONObject(i);
								CamerExpandData item = new CamerExpandData();
								item.setIp(Utils.isNull(groupJson, "ip"));
								item.setPort(Utils.isNull(groupJson, "port"));
								item.setUsername(Utils.isNull(groupJson,
										"username"));
								item.setPassword(Utils.isNull(groupJson, "password"));
								item.setVideodevcicename(Utils.isNull(groupJson,"videodevcicename"));

								item.setVideodeviceid(Utils.isNull(groupJson,"videodeviceid"));
								item.setVideodevicetype(Utils.isNull(groupJson,"videodevicetype"));
								
								item.setDevicesType(Utils.getInt(groupJson,	"devicestype"));
								// initMqttClient is called once for every type-300 group in the
								// response.
								if(item.getDevicesType()==300){
									MQTTUtil.getInstantce().initMqttClient();
								}
								item.setStream(Utils.isNull(groupJson, "stream"));
								item.setResolution(Utils.isNull(groupJson,
										"resolution"));
								item.setLinetype(Utils.isNull(groupJson,
										"linetype"));
								item.setSversion(Utils.isNull(groupJson,
										"sversion"));
								item.setMac(Utils.isNull(groupJson, "mac"));
								parseChannels(groupJson, item);

								cameraGroups.add(item);
							}
							adapter.notifyDataSetChanged();
							if (cameraGroups.size() > 0) {
								// The first group is expanded so its channels show without a tap.
								expandableListView.expandGroup(0);
								emptyHelper.showContentView();
							} else {
								emptyHelper.showEmptyView("暂无相关摄像头", -1, "",
										null);
							}
						}
					} else {
						emptyHelper.showEmptyView("暂无相关摄像头", -1, "",
								null);
					}
				} else {

					emptyHelper.showFailView(1, null);
					Toast.makeText(this, Utils.isNull(data, "resultInfo"),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				emptyHelper.showFailView(0, null);
				Toast.makeText(this, DateUtil.getString(this, R.string.net_work_erro),
						Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
			emptyHelper.showFailView(1, null);
		}
	}

	/**
	 * Appends to the group's existing channel list; if one channel fails to parse, the channels
	 * already added stay and the rest are skipped silently.
	 */
	private void parseChannels(JSONObject groupJson, CamerExpandData item) {
		try {
			JSONArray childs = Utils.getJsonArray(groupJson, "videoChanels");
			for (int i = 0; i < childs.length(); i++) {
				JSONObject childJson = childs.getJSONObject(i);
				CameraData cameraItem = new CameraData();

				String channelId = Utils.isNull(childJson, "id");
				// When "id" is empty the channel id falls back to the "channelid" field.
				if (channelId == null || channelId.length() <= 0
						|| "".equals(channelId)) {
					channelId = Utils.isNull(childJson, "channelid");
				}

				cameraItem.setId(channelId);

				cameraItem.setName(Utils.isNull(childJson, "name"));

				cameraItem.setOutputcode(Utils.isNull(childJson, "outputcode"));

				item.getCameraList().add(cameraItem);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Also called by the refresh button; hiding the button in onStart keeps further taps from
	 * sending another request while one is in flight.
	 */
	private void requestCameraList() {
		try {
			((MyApplication) getApplication()).getNetInterFace()
					.getSchoolVideoList(new HttpGetNetData.HttpGetInterFace() {

						@Override
						public void onStart() {
							setButtonAndProgressVisibility(View.GONE,
									View.VISIBLE);
						}

						@Override
						public void onResult(String result) {
							parseCameraGroups(result);
							setButtonAndProgressVisibility(View.VISIBLE,
									View.GONE);
						}
					}, schoolId);
		} catch (Exception e) {
			e.printStackTrace();
			emptyHelper.showFailView(1, null);
		}
	}

	private void initTitleBar(String title) {
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		((TextView) findViewById(R.id.content_info)).setText(title);
	}

	private void initUpdateButton() {
		try {
			ImageView iv_update = ((ImageView) findViewById(R.id.button_update));
			iv_update.setOnClickListener(this);
			iv_update.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	/**
	 * Creates emptyHelper and adapter, which parseCameraGroups uses, so onCreate must call this
	 * before requestCameraList.
	 */
	private void initViews() {
		try {

			initUpdateButton();

			expandableListView = (ExpandableListView) findViewById(R.id.expand);
			expandableListView.setGroupIndicator(null);

			emptyHelper = new CommonEmptyHelper(null, expandableListView);

			adapter = new CameraExpandAdapter(this, cameraGroups);
			expandableListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();

			String userType = com.campus.conmon.PreferencesUtils.getSharePreStr(
					CameraActivity.this, "usertype");
			boolean isSet = DBManager.Instance(this).getBusinessDb()
					.checkHasPWSeting("monitor");
			// The password-setting entry appears only when the stored usertype is not "30" and the
			// business database reports a "monitor" password setting.
			if (!"30".equals(userType) && isSet) {
				findViewById(R.id.pwd_set).setVisibility(View.VISIBLE);
				findViewById(R.id.pwd_set).setOnClickListener(this);
			} else {
				findViewById(R.id.pwd_set).setVisibility(View.GONE);
			}

			expandableListView
					.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

						@Override
						public boolean onChildClick(ExpandableListView parent,
								View v, int groupPosition, int childPosition,
								long id) {

							String ip = cameraGroups.get(groupPosition).getIp();

							startPlayer(groupPosition, childPosition, "", false);
							return false;
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_back_layout:
		case R.id.back_btn:
		case R.id.content_info:
			finish();
			break;
		case R.id.button_update:
			requestCameraList();
			break;
		case R.id.pwd_set:
			Intent i = new Intent(this, SafePwdActivtiy.class);
			i.putExtra("from", 1);
			startActivity(i);
			break;
		case R.id.stop_pre_now:
			Intent intent = new Intent(this, SearchActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call has
		// to come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		try {
			setContentView(R.layout.campus_camera_list_activity);

			// The broadcast service and MQTT stay off while this screen is open; onDestroy turns
			// the service back on.
			stopService(new Intent(this, UDPBroadcastService.class));
			MQTTUtil.getInstantce().close();

			MonitorOperator operator = new MonitorOperator(this,
					okGoListener);
			operator.getMonitorIp();

			loading = new Loading(this, R.style.alertdialog_theme);
			readIntentExtras();
			initTitleBar(schoolName);
			initViews();
			requestCameraList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs outside the try, so it happens even if setup threw.
		RequestUtils.reSetNet();
	}

	@Override
	protected void onDestroy() {

		try {

			// Cancels requests tagged with this activity so their callbacks don't reach a
			// destroyed screen.
			OkGo.getInstance().cancelTag(this);
			MQTTUtil.getInstantce().close();
			UDPManager.getInstance().close();
			startService(new Intent(this, UDPBroadcastService.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * A field initializer, so it is already set when onCreate passes it to MonitorOperator; only
	 * onSuccess acts, and it casts its argument to a String URL.
	 */
	private OKGoEvent okGoListener = new OKGoEvent() {
		@Override
		public void onSuccess(Object obj) {
			String url=(String)obj;
			UDPManager.getInstance().checkInner(url);
		}
		@Override
		public void onStart(Object obj) {
		}
		@Override
		public void onNetError(Object obj) {
		}
		@Override
		public void onFailure(Object obj) {
		}
	};
}
