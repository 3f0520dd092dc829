/*
 * Shows the details of one map marker, which arrives as the "model" extra of the launching intent.
 * loadModel checks the marker's runtime subtype and calls one of four binders, which fill up to
 * four label/value rows and set up the confirm button. onClick uses the same subtype check to send
 * the button to a web page, the broadcast main screen or a video player. Extra rows, dividers and
 * the danger list are shown only by the binders that use them. onPause stops the danger list
 * adapter when one was created.
 */
package com.campus.safetrain;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.DateUtil;
import com.campus.activity.WebviewActivity;
import com.campus.aihuavideo.AiHuaPlayer;
import com.campus.aihuavideo.CameraUtil;
import com.campus.broadcast.activity.MainActivity;
import com.campus.camera.VideoPlayActivity;
import com.campus.safetrain.adapter.MapDangerAdapter;
import com.campus.safetrain.model.MapBDDevModel;
import com.campus.safetrain.model.MapCameraModel;
import com.campus.safetrain.model.MapHazardModel;
import com.campus.safetrain.model.MapMarkBaseModel;
import com.campus.safetrain.model.MapPatrolModel;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * 地图打点显示详情Activity
 * 
 */
public class MapMarkActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * The injected views stay unset until ViewUtils.inject runs in onCreate, so no binder may
	 * touch them before that call.
	 */
	@ViewInject(R.id.tv_first_desc)
	private TextView firstDescView;
	
	@ViewInject(R.id.tv_first_data)
	private TextView firstDataView;
	
	@ViewInject(R.id.tv_second_desc)
	private TextView secondDescView;
	
	@ViewInject(R.id.tv_second_data)
	private TextView secondDataView;
	
	@ViewInject(R.id.tv_third_desc)
	private TextView thirdDescView;
	
	@ViewInject(R.id.tv_third_data)
	private TextView thirdDataView;
	
	@ViewInject(R.id.tv_fourth_desc)
	private TextView fourthDescView;
	
	@ViewInject(R.id.tv_fourth_data)
	private TextView fourthDataView;
	
	@ViewInject(R.id.btn_ok)
	private Button confirmButton;
	
	/**
	 * Set once in loadModel; its subtype decides both how the rows are filled and what the confirm
	 * button does.
	 */
	private MapMarkBaseModel model;
	
	private ListView dataList;
	
	/**
	 * Created only for a patrol model with at least one danger entry; otherwise it stays null,
	 * which is why onPause checks it.
	 */
	private MapDangerAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_mark_info_layout);
		
		// Must follow setContentView, so the annotated views can be found, and precede loadModel,
		// whose binders write into them.
		ViewUtils.inject(this);
		
		loadModel();

	}
	
	private void loadModel(){
		//接收前面页面传进来的对象
		model = (MapMarkBaseModel) getIntent().getExtras().get("model");
		// With no model there is nothing to show, so the screen closes before any view is bound.
		if(model == null){
			finish();
			return;
		}
		
		TextView titleView = (TextView) findViewById(R.id.tv_title_content);
		titleView.setOnClickListener(this);	
		
		String roleName = PreferencesUtils.getSharePreStr(this, "account_username");
		
		//根据对象类型进行数据绑定(所有的Model都继承于MapMarkBaseModel)
		if (model instanceof MapHazardModel) {
			titleView.setText("重大危险源");			
			bindHazardInfo();	
		} else if(model instanceof MapPatrolModel){
			titleView.setText("巡检点");
			bindPatrolInfo();
		} else if(model instanceof MapBDDevModel){
			titleView.setText("广播分区");
			bindBroadcastInfo(roleName);
		} else if(model instanceof MapCameraModel){
			titleView.setText("摄像头");
			bindCameraInfo(roleName);
		}
		// The listener is attached for every subtype, but a patrol model matches no branch in
		// onClick, and its button is hidden anyway.
		confirmButton.setOnClickListener(this);		
	}
	
	private void checkAndStartPlayer(MapMarkBaseModel model){
		MapCameraModel cameraModel = (MapCameraModel)model;
		List<MapCameraModel.Video> videos = cameraModel.getmVideoList();
		//播放监控视频
		MapCameraModel.Video video = videos.get(0);
		String camera_ip = video.ip;
		if(camera_ip.length() > 0){
			String[] string_array = camera_ip.split("\\.");
			if(string_array.length == 4){
				startViewPlayer(this,  cameraModel);
			}else{
				//提示
				Toast.makeText(this, DateUtil.getString(this, R.string.camre_ip_parser_error), Toast.LENGTH_SHORT).show();
			}
			
		}else{
			//提示
			Toast.makeText(this, DateUtil.getString(this, R.string.camre_ip_error), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Builds one JSON object per channel with keys name, id and outputcode, so two channels give a
	 * two-element array string. If an exception is thrown, the result stays the empty string,
	 * because it is assigned only after the loop completes.
	 */
	private static String toChannelJson(MapCameraModel.Video video){
		String channelResponse = "";
		try {
			JSONArray channelArray = new JSONArray();
			for (int j = 0; j < video.chanelList.size(); j++) {
				MapCameraModel.Chanel chanel = video.chanelList.get(j);
				JSONObject obj = new JSONObject();
				obj.put("name", chanel.name);
				obj.put("id", chanel.channelid);
				obj.put("outputcode", chanel.outputcode);
				channelArray.put(obj);
			}
			channelResponse = channelArray.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return channelResponse;
	}	
	
	/**
	 * The button reads "查看" only when the user holds the "monitor" permission; otherwise it is
	 * removed, so the camera branch of onClick cannot be reached.
	 */
	private void bindCameraInfo(String roleName){
		firstDescView.setText("名称：");
		secondDescView.setText("单位：");
		thirdDescView.setText("位置：");
		
		findViewById(R.id.tr_third).setVisibility(View.VISIBLE);
		findViewById(R.id.tv_divider3).setVisibility(View.VISIBLE);	
		
		MapCameraModel cameraModel = (MapCameraModel)model;
		firstDataView.setText(cameraModel.getCameraname());
		secondDataView.setText(cameraModel.getSchoolname());
		thirdDataView.setText(cameraModel.getAddress());
		
		boolean isHavePower = Utils.isHavePower(this, "monitor");
		if(isHavePower){
			confirmButton.setText("查看");	
		}else{
			//如果没有播放监控的权限，则不显示
			confirmButton.setVisibility(View.GONE);	
		}
	}
	
	/**
	 * Patrol markers never get an action button; their only extras are a computed status and the
	 * danger list.
	 */
	private void bindPatrolInfo(){
		firstDescView.setText("名称：");
		secondDescView.setText("状态：");
		
		confirmButton.setVisibility(View.GONE);
		
		MapPatrolModel patrolModel = (MapPatrolModel)model;
		firstDataView.setText(patrolModel.getPointname());
		
		String status = "巡检点正常";
		int riskComplete = patrolModel.getRiskscomplete();
		int checkComplete = patrolModel.getCheckcomplete();
		// A value of 0 in either flag means that part is unfinished. For example, riskComplete 0
		// with checkComplete 1 gives "存在未处理隐患", and nonzero values in both keep the default
		// "巡检点正常".
		if(riskComplete == 0 && checkComplete == 0){
			//状态：存在未处理隐患；巡检点未巡检完成					
			status = "存在未处理隐患;巡检点未巡检完成";
		}else if(riskComplete == 0){
			//状态：存在未处理隐患；					
			status = "存在未处理隐患";
		}else if(checkComplete == 0){
			//状态：巡检点未巡检完成					
			status = "巡检点未巡检完成";
		}
		secondDataView.setText(status);
		
		//隐患列表
		if(patrolModel.getDangerList().size() > 0){
			findViewById(R.id.ll_datalist_container).setVisibility(View.VISIBLE);
			dataList = (ListView) findViewById(R.id.data_list);
			adapter = new MapDangerAdapter(this, patrolModel.getDangerList());
			
			// The screen width in pixels is handed to the adapter before setAdapter so it is ready
			// when the first rows are laid out.
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			adapter.setListViewWidth(dm.widthPixels);
			
			dataList.setAdapter(adapter);	
		}
	}
	
	private void bindBroadcastInfo(String roleName){
		firstDescView.setText("分区名称：");
		secondDescView.setText("所属设备：");
		thirdDescView.setText("所属单位：");
		fourthDescView.setText("状态：");
		
		findViewById(R.id.tr_third).setVisibility(View.VISIBLE);
		findViewById(R.id.tv_divider3).setVisibility(View.VISIBLE);	
		
		findViewById(R.id.tr_fourth).setVisibility(View.VISIBLE);
		findViewById(R.id.tv_divider4).setVisibility(View.VISIBLE);	
		
		MapBDDevModel bdDevModel = (MapBDDevModel)model;
		
		firstDataView.setText(bdDevModel.getOutputname());
		secondDataView.setText(bdDevModel.getDevicename());
		thirdDataView.setText(bdDevModel.getSchoolname());
		int status = bdDevModel.getStatus();
		// Only status 0 is shown as disabled; any other value, including negatives, is shown as
		// enabled.
		if(status == 0){
			fourthDataView.setText("禁用");	
		}else{
			fourthDataView.setText("启用");	
		}
		
		// Shouting is offered only with the "broadcast" permission; without it the button is
		// removed.
		boolean isHavePower = Utils.isHavePower(this, "broadcast");
		if(isHavePower){
			confirmButton.setText("广播喊话");
		}else{
			confirmButton.setVisibility(View.GONE);
		}
	}
	
	private void bindHazardInfo(){
		firstDescView.setText("名称：");
		secondDescView.setText("所属单位：");
		thirdDescView.setText("备案编号：");
		// Hazard markers always show the button; unlike camera and broadcast markers, no
		// permission is checked.
		confirmButton.setText("查看危险品详情");	
		
		findViewById(R.id.tr_third).setVisibility(View.VISIBLE);
		findViewById(R.id.tv_divider3).setVisibility(View.VISIBLE);	
		
		MapHazardModel hazardModel = (MapHazardModel)model;
		firstDataView.setText(hazardModel.getMaterial_name());
		secondDataView.setText(hazardModel.getCompany_name());
		thirdDataView.setText(hazardModel.getRecord_code());
	}
	
	/**
	 * Always plays the first video and its first channel, passing selpos 0. A type of 400 opens
	 * VideoPlayActivity and any other number opens AiHuaPlayer. Any exception, such as a
	 * non-numeric devicestype or an empty video or channel list, is caught and reported with the
	 * IP parse-error toast.
	 */
	public static void startViewPlayer( Context mcontext,  MapCameraModel mapCameraModel) {

		try {
			MapCameraModel.Video video = mapCameraModel.getmVideoList().get(0);
			Intent intent = null;
			int type = Integer.valueOf(video.devicestype).intValue();

			// 设备类型400用VideoPlayActivity播放，其余用AiHuaPlayer
			if (type == 400) {
				intent = new Intent(mcontext, VideoPlayActivity.class);
			} else {
				intent = new Intent(mcontext, AiHuaPlayer.class);
			}

			intent.putExtra("ip", video.ip);
			intent.putExtra("port", video.port);
			intent.putExtra("user", video.username);
			intent.putExtra("password", video.password);

			// The "chanel" extra carries either a String or an Integer depending on the device
			// type, so the receiving player has to read it with the matching type.
			if (CameraUtil.isChannelIdString(video.devicestype)) {
				intent.putExtra("chanel", video.chanelList.get(0).channelid);
			} else {
				intent.putExtra("chanel", Integer.valueOf(video.chanelList.get(0).channelid));
			}
			intent.putExtra("stream", video.stream);
			// The resolution is always passed as an empty string.
			intent.putExtra("resolution", "");
			intent.putExtra("cameraname", video.chanelList.get(0).name);
			// The full channel list goes along as JSON so the player can offer the other channels,
			// with selpos marking the first one as selected.
			intent.putExtra("camerlist", toChannelJson(video));
			intent.putExtra("device", video.videodevcicename);
			intent.putExtra("devicestype", Integer.valueOf(video.devicestype));
			intent.putExtra("selpos", 0);

			intent.putExtra("videodeviceid", video.videodeviceid);
			intent.putExtra("sversion", video.sversion);
			intent.putExtra("mac", video.mac);

			intent.putExtra("outputcode", video.chanelList.get(0).outputcode);
			// Tells the player it was opened from this safety-training map screen.
			intent.putExtra("fromFlag", "safetrain");
			mcontext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			//提示
			Toast.makeText(mcontext, DateUtil.getString(mcontext, R.string.camre_ip_parser_error), Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_content:
			// Tapping the title acts as a back button and closes this screen.
			finish();
			break;
		case R.id.btn_ok:
			if (model instanceof MapHazardModel) {
				MapHazardModel hazardModel = (MapHazardModel) model;
				Intent intent = new Intent(this,WebviewActivity.class);
				intent.putExtra("title", hazardModel.getMaterial_name());
				intent.putExtra("url", hazardModel.getChemicals_url());
				startActivity(intent);
			} else if (model instanceof MapBDDevModel) {
				MapBDDevModel bdDevModel = (MapBDDevModel) model;
				//广播，携带选中分区的id进入主页面
				Intent intent = new Intent(this, MainActivity.class);
				// The partition id and from = 1 together let the main screen open with this
				// partition preselected.
				intent.putExtra("selectedId", bdDevModel.get_id());
				intent.putExtra("from", 1);
				startActivity(intent);
			} else if (model instanceof MapCameraModel) {
				//直接从Model中拿到数据，进行数据解析
				checkAndStartPlayer(model);
			}
			break;
		}
	}

	@Override
	protected void onPause() {
		if(adapter != null){
			// Called before super.onPause so that work started by the danger list adapter stops
			// when the screen leaves the foreground.
			adapter.stopback();
		}
		super.onPause();
	}

}
