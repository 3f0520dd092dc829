/*
 * Shows a list of LAN drill plans fetched from a device service and keeps each row's run type in
 * step with start and stop events. sendRequest builds a JSON body for one of four request kinds
 * and hands it to a new LANSafeTrainOperator with the matching AsyEvent callback. Each callback
 * closes the loading dialog through messageHandler, then updates planList, shows a toast or opens
 * LANTrainStartActivity. selectedStruct is shared state: a list tap or a traincontrol event must
 * set it before sendRequest 1, 2 or 3 reads its plan code. EventBus registration in onCreate and
 * removal in onDestroy bound when onEventMainThread receives events.
 */
package com.campus.safetrain.lan;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.DateUtil;
import com.campus.conmon.GetInterFace;
import com.campus.conmon.GetNetData;
import com.campus.conmon.GetSchoolDevClass;
import com.campus.conmon.SafeTrainStruct;
import com.campus.conmon.Utils;
import com.campus.empty.CommonEmptyUtil;
import com.campus.empty.EmptyClickListener;
import com.campus.safetrain.adapter.SafeListDataAdapter;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.Interceptor.ISafeTrainEvent;
import com.mx.garrano.R;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.view.Loading;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LANSafeTrainActivity extends BaseActivity implements View.OnClickListener{
	private ListView listView;
	/**
	 * Retry action for the empty-state view: reload fetches the whole plan list again (request
	 * kind 0), and toRelated does nothing.
	 */
	private EmptyClickListener emptyClickListener = new EmptyClickListener() {
		
		@Override
		public void toRelated() {
			
		}
		
		@Override
		public void reload() {
			sendRequest(0);
		}
	};
	/**
	 * Set true by planListEvent.onStart and cleared on both success and failure.
	 */
	private boolean isLoading = false;  //判断是否正在加载
    private CommonEmptyUtil emptyView;
	private Loading loading;
	/**
	 * The plan that the next control or start-time request acts on. It is null until a row is
	 * tapped or a traincontrol event arrives.
	 */
	private SafeTrainStruct selectedStruct;
	/**
	 * Shared with the adapter by reference, so it is changed in place and followed by
	 * notifyDataSetChanged instead of being replaced.
	 */
	private ArrayList<SafeTrainStruct> planList=new ArrayList<SafeTrainStruct>();
	private SafeListDataAdapter adapter;
	/**
	 * Both ids are empty until onCreate reads them from preferences.
	 */
	private String orgId="";
	private String deviceId="";
	private boolean backPressed = false;
	/**
	 * Handles request kind 3. It copies the device's current time and the plan's start time into
	 * selectedStruct and opens the running screen. The close message is sent before parsing, so
	 * the dialog closes even when a missing key or a non-JSONObject result drops into the retry
	 * toast.
	 */
	private AsyEvent startTimeEvent=new AsyEvent() {
		
		@Override
		public void onSuccess(Object object) {
			try {
    			messageHandler.sendEmptyMessage(1);
				JSONObject obj=(JSONObject) object;
				selectedStruct.setCurdatelong(obj.getLong("deviceCurrentTimeLong")); //现在
				selectedStruct.setExecuteBGdate(obj.getLong("planStartTimeLong"));  //预案开始
				
				Intent intent = new Intent(LANSafeTrainActivity.this, LANTrainStartActivity.class);
	    		intent.putExtra("data", selectedStruct);
	    		// from is 0 on this start-time path and 1 in startEvent.
	    		intent.putExtra("from",0);
	    		startActivity(intent);
			} catch ( Exception e) {
				Toast.makeText(LANSafeTrainActivity.this, "预案执行时间获取失败，请重试！", Toast.LENGTH_SHORT).show();
			}
			
		}
		
		@Override
		public void onStart() {
			
			loading.showTitle("获取预案执行时间中...");
		}
		
		@Override
		public void onFailure(Object msg) {
			// The default text stays when msg is null, empty or not a String, because the failed
			// cast is swallowed. The finally block always shows whatever info holds.
			String info="预案执行时间获取失败，请重试！";
			try {
				messageHandler.sendEmptyMessage(1);
				info=(String) msg;
				if(info==null||info.length()==0) {
					info="预案执行时间获取失败，请重试！";
				}
			} catch (Exception e) {
			} finally{
				
				Toast.makeText(LANSafeTrainActivity.this,info , Toast.LENGTH_SHORT).show();
			}
			
		}
	};
	/**
	 * Handles request kind 0. onStart empties and shows the list, onSuccess rebuilds planList from
	 * the planlist array, and an empty result or a failure switches to the empty-state view.
	 */
	private AsyEvent planListEvent=new AsyEvent() {
		
		@Override
		public void onSuccess(Object object) {
			try {
				isLoading=false;
				messageHandler.sendEmptyMessage(1);
				JSONObject obj=(JSONObject) object;
				JSONArray arr=obj.getJSONArray("planlist");
				
				planList.clear();
				for(int i=0;i<arr.length();i++){
					
					JSONObject json=arr.getJSONObject(i);
					SafeTrainStruct struct=new SafeTrainStruct();
					struct.setYaOrgCode(Utils.isNull(json, "schoolid"));
					struct.setYaCode(Utils.isNull(json, "planid"));
					struct.setYaTitle(Utils.isNull(json, "planname"));
					struct.setYaLeverCodeName(Utils.isNull(json, "planlevel"));
					struct.setYaTypeCodeName(Utils.isNull(json, "plantype"));
					struct.setLeader(Utils.isNull(json, "leader"));
					struct.setSecondleader(Utils.isNull(json, "secondleader"));
					struct.setExecutor(Utils.isNull(json, "execusers"));
					struct.setCreaterid(Utils.isNull(json, "createrid"));
					struct.setCreatername(Utils.isNull(json, "creatername"));
					// planstatus "1" maps to run type "2" and any other value maps to "1". Only
					// rows with "2" send a start-time request when tapped.
					if("1".equals(Utils.isNull(json, "planstatus"))){
						struct.setYaRunType("2");
					}else{
						struct.setYaRunType("1");
					}
					planList.add(struct);
				}
				
				adapter.notifyDataSetChanged();
				// Only the empty case toggles views, because onStart already made the list
				// visible.
				if(planList.size()==0){
					listView.setVisibility(View.GONE);
					emptyView.setShow(true);
					emptyView.setContent("暂无相关数据", "", "", R.drawable.img_nolist);
				}
			} catch (Exception e) {
			}
		}
		
		@Override
		public void onStart() {
			loading.showTitle("正在加载...");;
			planList.clear();
			adapter.notifyDataSetChanged();
			isLoading = true;   //正在请求
			listView.setVisibility(View.VISIBLE);
			emptyView.setShow(false);
			
		}
		
		@Override
		public void onFailure(Object msg) {
			String info="获取预案列表失败";
			try {
				isLoading=false;
				messageHandler.sendEmptyMessage(1);
				info=(String) msg;
				if(info==null||info.length()==0){
					info="获取预案列表失败";
				}
			} catch (Exception e) {
				
			} finally{
				Toast.makeText(LANSafeTrainActivity.this,info , Toast.LENGTH_SHORT).show();
				try {
					// onStart clears the list, so after a failed fetch this normally shows the
					// empty state.
					if(planList.size()==0){
						listView.setVisibility(View.GONE);
						emptyView.setShow(true);
						emptyView.setContent("暂未获取到相关数据", "", "", R.drawable.img_nolist);
					}
				} catch (Exception e2) {
				}
			}
			
			
		}
	};
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, which is
	 * the main thread, so callbacks can close the dialog by message.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// stopEvent sends 2 after a stop; both close the loading dialog.
			case 1://关闭加载
			case 2:
				if (loading != null) {
					loading.close(null);
				}
				break;
			default:
				break;
			}
		}

	};
	/**
	 * Handles a stop command (kind 1). It marks selectedStruct with run type "4", clears the
	 * app-wide running plan id and posts trainstop. This activity's own onEventMainThread also
	 * receives that event and refreshes the rows.
	 */
	private AsyEvent stopEvent=new AsyEvent() {
		
		@Override
		public void onSuccess(Object object) {
			messageHandler.sendEmptyMessage(2);
			selectedStruct.setYaRunType("4");
			StudyApplication.LAN_RUNNING_PLANID="";
			EventBus.getDefault().post(new ISafeTrainEvent(selectedStruct,
					ISafeTrainEvent.mStatus.trainstop));
		}
		
		@Override
		public void onStart() {
			loading.showTitle("请求处理中...");
		}
		
		@Override
		public void onFailure(Object msg) {
			showErrorMessage(msg);
		}
	};
	/**
	 * Handles a start command (kind 2). It marks selectedStruct as "2", fills in the times, opens
	 * the running screen with from=1, records the running plan id and posts trainstart.
	 */
	private AsyEvent startEvent=new AsyEvent() {
		
		@Override
		public void onSuccess(Object object) {
    		try {
				messageHandler.sendEmptyMessage(1);
				Intent intent = new Intent(LANSafeTrainActivity.this, LANTrainStartActivity.class);
				JSONObject obj;
				selectedStruct.setYaRunType("2");
				
				// The times are optional: if systemtime or starttime is missing, the start time
				// falls back to 0 and the screen still opens.
				try {
					obj = new JSONObject(object.toString());
					selectedStruct.setCurdatelong(obj.getLong("systemtime"));
					selectedStruct.setExecuteBGdate(obj.getLong("starttime"));
				} catch (Exception e) {
					selectedStruct.setExecuteBGdate(0);
				}
				intent.putExtra("data", selectedStruct);
				intent.putExtra("from",1);
				startActivity(intent);
				StudyApplication.LAN_RUNNING_PLANID = selectedStruct
						.getYaCode();
				// The posted event comes back to onEventMainThread, which sets this row to "2" and
				// resets every other row.
				EventBus.getDefault().post(
						new ISafeTrainEvent(selectedStruct, ISafeTrainEvent.mStatus.trainstart));

			} catch (Exception e) {
				Toast.makeText(LANSafeTrainActivity.this, "数据解析失败",Toast.LENGTH_SHORT).show();
			}
    		
		}
		
		@Override
		public void onStart() {
			
			loading.showTitle("发送指令中...");
		}
		
		@Override
		public void onFailure(Object msg) {
			showErrorMessage(msg);
		}
	};
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back_btn:
		case R.id.back:
			 backPressed = true;
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	// requestWindowFeature has to run before setContentView, or Android rejects it.
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	try {
    		setContentView(R.layout.activity_list_view);
    		initTitleBar(DateUtil.getString(LANSafeTrainActivity.this, R.string.safetrain));
			loading = new Loading(this, R.style.alertdialog_theme);
    		emptyView = new CommonEmptyUtil(this, (LinearLayout)findViewById(R.id.ll_root));
    		emptyView.setEmptyClickListener(emptyClickListener);
    		initListView();
    		requestDeviceInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	// The preferences are read outside the try block, so orgId is loaded even if view setup
    	// throws. sendRequest(0) puts orgId into the schoolid field.
    	orgId = PreferencesUtils.getSharePreStr(this,
				"ORGID");
		deviceId = PreferencesUtils.getSharePreStr(this,
				"DEVICE_ID");
    	sendRequest(0);
    	EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
    	EventBus.getDefault().unregister(this);
	}
	/**
	 * EventBus delivers events here on the main thread. trainstart, trainstop and isrunning update
	 * the matching row. traincontrol makes the event's plan the selection and sends a stop (kind
	 * 1) when its run type is "2", otherwise a start (kind 2). allstop resets every row.
	 */
	public void onEventMainThread(ISafeTrainEvent event) {
		//接收局域网预案启动，停止等事件
		if(event.getStatus()==ISafeTrainEvent.mStatus.trainstart
				||event.getStatus()==ISafeTrainEvent.mStatus.trainstop
				||event.getStatus()==ISafeTrainEvent.mStatus.isrunning){//预案启动，停止等相关事件，更新预案状态
			updatePlanStatus(event.getData());
		}else if(event.getStatus()==ISafeTrainEvent.mStatus.traincontrol){
			//接收开启、关闭事件
			selectedStruct=event.getData();
			if("2".equals(event.getData().getYaRunType())){
				sendRequest(1);
			}else{
				sendRequest(2);
			}
			
		}else if(event.getStatus()==ISafeTrainEvent.mStatus.allstop){
			resetAllPlanStatus();
		}  
		
	};
	/**
	 * Queries the school device through GetSchoolDevClass. onResult shows the device tip whatever
	 * state comes back.
	 */
	private void requestDeviceInfo() {
		// 判断设备是否已经在线
		GetSchoolDevClass devObjclass = new GetSchoolDevClass(this,
				new GetInterFace.HttpInterface() {

					@Override
					public void onStart() {
						
					}

					@Override
					public void onResult(GetNetData.GETDATA_STATE state, String mDevBean,
							String module) {
						Utils.showDevceTip(LANSafeTrainActivity.this);
					}
				});
		devObjclass.getDeviceInfo();
	}
	/**
	 * Kind 0 sends only schoolid to solutionQuery. Kinds 1 and 2 add deviceid, planid and operator
	 * "D" or "S" for solutionControl. Kind 3 sends the same three ids to planStartTime. Any other
	 * kind sends nothing. Each call gets its own operator, so overlapping requests keep separate
	 * callbacks.
	 */
	private void sendRequest(int i) {
		//i表示请求方式 0：获取列表。1：关闭指令。2：开启指令。3：获取预案开始时间
		JSONObject object=new JSONObject();
		LANSafeTrainOperator operator=new LANSafeTrainOperator(this);
		if(i==0){
			try {
				object.put("schoolid",orgId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			operator.setEvent(planListEvent);
			operator.sendCommand("solutionQuery", "solutionQuery", object, 0);
		}else if(i==1||i==2){
			try {
				object.put("schoolid",orgId);
				object.put("deviceid", deviceId);
				// selectedStruct must already be set for kinds 1 to 3.
				object.put("planid", selectedStruct.getYaCode());
				if(i==1){
					object.put("operator","D");
				}else{
					object.put("operator","S");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(i==1){
				operator.setEvent(stopEvent);
			}else{
				operator.setEvent(startEvent);
			}
			
			operator.sendCommand("solutionControl", "solutionControl", object, 0);
		}else if(i==3){
			try {
				object.put("schoolid",orgId);
				object.put("deviceid", deviceId);
				object.put("planid", selectedStruct.getYaCode());
			} catch (Exception e) {
				e.printStackTrace();
			}
			operator.setEvent(startTimeEvent);
			operator.sendCommand("planStartTime", "planStartTime", object, 0);
		}
	}
    /**
     * Example: with rows A("2") and B("1") and an event for B carrying "2", the reset turns A into
     * "4", then B gets "2". The index is found before the reset. A plan that is not in the list
     * still resets all rows.
     */
    private void updatePlanStatus(SafeTrainStruct police) {
		try {
			//找到对应预案view，更新状态
			int className = findPlanIndex(police);
			resetOtherPlans(police);
			if (className!=-1) {
				planList.get(className).setYaRunType(police.getYaRunType());
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}
    /**
     * Shared failure path for stop and start commands. It closes the dialog, then shows msg when
     * it is a non-empty String, otherwise the network-error string.
     */
    private void showErrorMessage(Object msg) {
		try {
			messageHandler.sendEmptyMessage(1);
			String str=(String) msg;
			if(str!=null&&str.length()>0){
				Toast.makeText(LANSafeTrainActivity.this, str, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(LANSafeTrainActivity.this, DateUtil.getString(LANSafeTrainActivity.this, R.string.net_work_erro), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(LANSafeTrainActivity.this, DateUtil.getString(LANSafeTrainActivity.this, R.string.net_work_erro), Toast.LENGTH_SHORT).show();
		}
		
	}
    private void initTitleBar(String resrc) {
		findViewById(R.id.back).setOnClickListener(this);
		TextView titleTextView = (TextView) this
				.findViewById(R.id.title_textview);
		titleTextView.setText(resrc);
	}
    private void initListView() {
    	listView = (ListView) findViewById(R.id.common_list);
		
    	adapter=new SafeListDataAdapter(this,planList);
    	adapter.setType(1);
    	listView.setAdapter(adapter);
    	listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tap position is offset by one against planList, and position 0 is ignored.
				if(position>=1){
					selectedStruct=planList.get(position-1);
					// Only rows with run type "2" react. Tapping any other row does nothing.
					if("2".equals(selectedStruct.getYaRunType())){
						//预案启动，发送指令获取预案开始时间。
						sendRequest(3);
					}
				}
			}
		});
	}
    //将其他执行中的预案状态更新为未执行
    private void resetOtherPlans(SafeTrainStruct current){
    	// Rows are matched by plan code, and every row except current changes: "2" becomes "4",
    	// and any other value, including "4", becomes "1".
    	for (int i = 0; i < planList.size(); i++) {
			SafeTrainStruct struct=planList.get(i);
			if(!struct.getYaCode().equals(current.getYaCode())){
				if("2".equals(struct.getYaRunType())){
					struct.setYaRunType("4");
				}else{
					struct.setYaRunType("1");
				}
			}
		}
    }
    /**
     * Returns the first row whose plan code equals current's. It returns -1 for a null current, an
     * empty list or no match.
     */
    private int findPlanIndex(SafeTrainStruct current){
    	if(current!=null&&planList.size()!=0){
    		for (int i = 0; i < planList.size(); i++) {
    			SafeTrainStruct struct=planList.get(i);
    			if(current.getYaCode().equals(struct.getYaCode())){
    				return i;
    			}
    		}
    		return -1;
    	}else{
    		return -1;
    	}
    	
    }
    /**
     * Follows the same "2" to "4", else "1" rule as resetOtherPlans, but exempts no row.
     */
    private void resetAllPlanStatus(){
    	//将所有局域网已启动预案状态设置为未启动
    	for (int i = 0; i < planList.size(); i++) {
			SafeTrainStruct struct=planList.get(i);
			
				if("2".equals(struct.getYaRunType())){
					struct.setYaRunType("4");
				}else{
					struct.setYaRunType("1");
				}
		}
    	adapter.notifyDataSetChanged();
    }
}
