/*
 * Screen that shows one day's broadcast state: date navigation, weather, lesson and weather modes,
 * the upcoming task list, and a device-status banner. Data reaches it asynchronously through the
 * callback objects built with this activity, through UdpStateReceiver, and through EventBus
 * events. These update shared fields such as soonTasks, weathers and modeEntity, and then call the
 * refresh methods. Whether the device is linked over UDP decides the source of the task list and
 * the taskType sent with later requests. Permission flags read in onCreate decide which controls
 * exist. initViews must run before any refresh touches the views.
 */
package com.campus.guangbo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.BroadcastTaskActivity;
import com.campus.activity.DateUtil;
import com.campus.application.MyApplication;
import com.campus.conmon.CampusApplication;
import com.campus.conmon.SafeTrainStruct;
import com.campus.conmon.TaskItem;
import com.campus.guangbo.adapter.HomeSoonTaskAdapter;
import com.campus.guangbo.model.Mode;
import com.campus.guangbo.model.TaskEntity;
import com.campus.guangbo.model.Weather;
import com.campus.safetrain.SafeTrainOperator;
import com.mx.garrano.R;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.Interceptor.IBroadTaskEvent;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.view.ListViewInScrollView;
import com.mx.garrano.view.Loading;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class BroadCenterActivity extends BaseActivity implements View.OnClickListener
{
    private ImageView moreButton;
    private ImageView commonTaskView;
    private TextView timeView;// 时间显示
    TextView weatherView;// 天气显示
    TaskEntity modeEntity;
    
    private TextView lessonModeView;// 授课模式
    private TextView weatherModeView;// 天气模式
    private LinearLayout abnormalLayout;
    private TextView warnView;
    private ImageView broadCallView;
    private LinearLayout bottomLayout;
    
    //广播任务
    private LinearLayout broadTaskLayout;
    private LinearLayout allBroadTaskLayout;

    private ListViewInScrollView soonTaskListView;// 最近任务ListView
    private HomeSoonTaskAdapter soonTaskAdapter;
    private TextView noTaskView;// 无任务提示
    private Drawable noTaskDrawable;// 无任务背景图片
    Loading loading;// 加载提示框
    /**
     * 接收设备 UDP 状态的广播
     */
    private UdpStateReceiver stateReceiver;
    /**
     * 设备 UDP 连接状态
     */
    boolean deviceUdpLinkState = false;
    /**
     * While true, both day-arrow clicks are ignored; within this class it is read only in those
     * two cases.
     */
    boolean busy = false;
    boolean needRefresh = true;

    /**
     * The one list handed to the adapter and to every BroadUtil task load or parse call;
     * refreshSoonTaskView hands it to the adapter again.
     */
    ArrayList<TaskItem> soonTasks = new ArrayList<TaskItem>();// 最近任务数据源
    
    private String userName = "";// 用户名

    String controlCommand = "";

    private boolean canControl = false;// 是否可以控制
    private boolean canTask = false;// 是否可以显示或者不显示广播任务
    private boolean canCall = false;// 是否可以显示或者不显示呼叫模块
    private boolean canCommonTask = false;// 是否可以显示或者不显示常用任务按钮
    
    int taskType = 0;// 0: 未连接 UDP 1: 已连接 UDP

    private String currentDay = "";
    /**
     * Base time in milliseconds for day navigation; 0 means unset, and refreshDay then takes it
     * from the device clock. The same value is passed on to ModeSetActivity.
     */
    long currentLong = 0;
    // 7 表示当天
    private int dayOffset = 7;

    ArrayList<Weather> weathers = new ArrayList<Weather>();
    SafeTrainStruct safeTrainStruct = new SafeTrainStruct();
	private String currentWeatherText;
	
	ArrayList<Mode> lessonModes =new ArrayList<Mode>();
	ArrayList<Mode> weatherModes =new ArrayList<Mode>();
	private String lessonModeName;
	private String weatherModeName;
	private String weatherModelId;
	private String lessonModelId;
	
	private boolean skipNextResume = true; // 首次 onResume 不重复加载
    
    TaskItem selectedTask;// 任务操作里的弹框，点击任务后确定设置的该任务，因为操作需要回调，该变量存储选择的任务
    
	/**
	 * Each callback receives this activity so it can push its result back into these fields and
	 * views; one instance of each is reused for every request of its kind.
	 */
	private AsyEvent modeListCallback = new ModeListCallback(this);
	private AsyEvent sysTimeCallback = new SysTimeCallback(this);
    private AsyEvent dayModeCallback = new DayModeCallback(this);
    private AsyEvent weatherCallback = new WeatherCallback(this);
    private AsyEvent soonTaskCallback = new SoonTaskCallback(this);
    /**
     * Gets message 0 when the UDP link drops and message 1 from handleNetResult, and is also
     * handed to BroadPopupWindow.
     */
    Handler handler = new BroadCenterHandler(this);

	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or the platform rejects
        // it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_broad_center);
        Utils.initSystemBar(this, Color.parseColor("#3BA2FF"));
        initTitleBar();
        
        loading = new Loading(this, R.style.alertdialog_theme);
        userName = PreferencesUtils.getSharePreStr(this, "account_username");
        // The permission flags are read before initViews because initViews and its helpers use
        // them to show or hide the more button, the task section and the bottom buttons.
        canControl = Utils.isHavePower(this, "bc_control");
        canTask = Utils.isHavePower(this, "bc_task");
        canCall = Utils.isHavePower(this, "bc_call");
        canCommonTask = Utils.isHavePower(this, "bc_commtask");

        initViews();
        // The cached link state picks the task source. When linked, the cached UDP task string is
        // parsed and shown at once. Otherwise the tasks are requested over the network through
        // soonTaskCallback.
        deviceUdpLinkState = PreferencesUtils.getSharePreBoolean(BroadCenterActivity.this, "device_udp_link_state");
        if (deviceUdpLinkState) // 根据连接状态分别获取UDP任务信息或网络任务信息
        {
        	taskType = 1;
        	String soonTaskStr = PreferencesUtils.getSharePreStr(BroadCenterActivity.this, "deviceUDPCurrTasks");
            new BroadUtil(this).parseSoonTask(safeTrainStruct, soonTasks, soonTaskStr);
            refreshSoonTaskView();// 刷新最近任务模块
        }
        else
        {
            loadSoonTask();// 加载最近任务
        }
        
        /**
         * 获取时间 
         */
        new SafeTrainOperator(this, sysTimeCallback).getSysTme();
        // 注册监听 UDP 连接上设备状态的广播
        final IntentFilter intentFilter = new IntentFilter();
        // Only this action reaches UdpStateReceiver, and onReceive checks it again.
        intentFilter.addAction("device.udp.info.action");
        stateReceiver = new UdpStateReceiver();
        // Unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(stateReceiver, intentFilter);
        // 获取天气
        new WeatherUtil(this, weatherCallback).getWeather();
        // The mode lists fetched here are later passed to ModeSetActivity.
        new BroadUtil(this, modeListCallback).getModeList();
        // Registering enables the two onEventMainThread handlers below; onDestroy undoes it.
        EventBus.getDefault().register(this);
    }
    
  

	private void initViews()
    {
    	moreButton = (ImageView)findViewById(R.id.pwd_set);
    	moreButton.setImageResource(R.drawable.train_more);
    	// Only with control permission is the more button made visible and given a click listener,
    	// which opens the popup menu.
    	if (canControl)
    	{
    		moreButton.setVisibility(View.VISIBLE);
            moreButton.setOnClickListener(this);
    	}
    	

    	timeView = (TextView)findViewById(R.id.tv_time);
    	weatherView = (TextView)findViewById(R.id.tv_weather);
    	lessonModeView = (TextView)findViewById(R.id.tv_lessonmode);
    	weatherModeView = (TextView)findViewById(R.id.tv_weathermode);
    	findViewById(R.id.iv_left).setOnClickListener(this);
    	findViewById(R.id.iv_right).setOnClickListener(this);

    	abnormalLayout = (LinearLayout)findViewById(R.id.ll_unnormal);
    	warnView = (TextView)findViewById(R.id.tv_warn);
    	broadCallView = (ImageView)findViewById(R.id.iv_broadcall);
    	commonTaskView = (ImageView)findViewById(R.id.iv_commontask);
    	bottomLayout = (LinearLayout)findViewById(R.id.ll_bottom);
    	broadTaskLayout = (LinearLayout)findViewById(R.id.ll_broadtask);
    	allBroadTaskLayout = (LinearLayout)findViewById(R.id.ll_allbroadtask);

    	// 按权限修改广播任务按钮的显示或隐藏
    	initTaskButtons();
    	// 按权限显示或隐藏广播呼叫和常用任务按钮，如果两个按钮都不显示，那么底部的layout也应该隐藏
    	updateBottomButtons();
    	// 初始化最近任务ListView
    	soonTaskListView = (ListViewInScrollView)findViewById(R.id.lv_soontask);
        soonTaskAdapter = new HomeSoonTaskAdapter(this, soonTasks);
        soonTaskListView.setAdapter(soonTaskAdapter);

        // 初始化无任务提示
        noTaskView = (TextView)findViewById(R.id.tv_notask);
        noTaskDrawable = this.getResources().getDrawable(R.drawable.broad_no_task);
        // setCompoundDrawables draws nothing without bounds, unlike the WithIntrinsicBounds
        // variant, so a fixed 90x110 pixel box is set first.
        noTaskDrawable.setBounds(0, 0, 90, 110);
        noTaskView.setCompoundDrawables(null, noTaskDrawable, null, null);
        needRefresh = false;
        
        findViewById(R.id.rl_mode).setOnClickListener(this);
    }
       
    private void updateBottomButtons()
    {
    	// Each button is hidden with GONE, not INVISIBLE, so it takes no space; a listener is
    	// attached only when the permission allows it.
    	if (canCall)
    	{
    		broadCallView.setVisibility(View.VISIBLE);
    		broadCallView.setOnClickListener(this);
    	}
    	else
    	{
    		broadCallView.setVisibility(View.GONE);
    	}
    	
    	if (canCommonTask)
    	{
    		commonTaskView.setVisibility(View.VISIBLE);
    		commonTaskView.setOnClickListener(this);
    	}
    	else
    	{
    		commonTaskView.setVisibility(View.GONE);
    	}
    	
    	// With neither permission the whole bottom bar collapses.
    	if (!canCall && !canCommonTask)
    	{
    		bottomLayout.setVisibility(View.GONE);
    	}
    	else
    	{
    		bottomLayout.setVisibility(View.VISIBLE);
    	}
    }

    /**
     * 
     * 根据权限修改广播任务按钮的显示或隐藏
     *  
     */
    private void initTaskButtons()
    {
        // The task section is shown and made clickable only with task permission.
        if (canTask) // 是否显示广播任务
        {
        	broadTaskLayout.setVisibility(View.VISIBLE);
        	
        	allBroadTaskLayout.setOnClickListener(this);
        }
        else
        {
        	broadTaskLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新当前日期
     * 
     * @param type
     *            0: 不刷新天气，1: 刷新天气
     */
    private void refreshDay(int type)
    {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
        // Only the first call, or a call after currentLong was reset to 0, reads the clock; every
        // later day shift is measured from that same base.
        if (currentLong == 0)
        {
            Date date = new Date();
            currentLong = date.getTime();
        }
        // One day is 86,400,000 ms. With dayOffset 37 the shift is -30 days, or -2,592,000,000 ms,
        // which is past the int range, so the long literals keep it exact. With dayOffset 6 the
        // result is the day before currentLong.
        currentDay = formatter.format(currentLong - (7L - dayOffset) * 24L * 3600L * 1000L);
        showTime(currentDay); // 刷新时间
        if (1 == type)
        {
            updateWeatherText(); // 刷新天气
        }
        // 刷新各个模式
        loadDayMode();
    }
    
    private void loadDayMode()
    {
    	// Strips the dashes so the request carries yyyyMMdd; taskType goes along with it.
    	String currentDay1 = currentDay.replace("-", "");
    	new BroadUtil(this, dayModeCallback, taskType).getDayMode(currentDay1);
    }
    
	/**
	 * modeEntity must be set before this is called. Any exception, for example a null modeEntity,
	 * blanks both labels instead of leaving stale text. The ids read here are later passed to
	 * ModeSetActivity.
	 */
	public void setModeView() 
	{
		try 
		{
			lessonModeName = modeEntity.getLessonmodelname();
			lessonModelId = modeEntity.getLessonmodelid();
			weatherModeName = modeEntity.getWeathermodelname();
			weatherModelId = modeEntity.getWeathermodelid();
			// Any lesson id other than "10" or "" gets the 课程 suffix; a null id also gets it,
			// because neither equals call matches null.
			if (!"10".equals(lessonModelId) && !"".equals(lessonModelId))
			{
				lessonModeName += "课程";	
			}
			lessonModeView.setText(lessonModeName);
			weatherModeView.setText(weatherModeName + "模式");
		}
			catch (Exception e1) 
		{
			lessonModeView.setText("");
			weatherModeView.setText("");
		}
	}

    /**
     * 处理网络返回信息
     * @param loc
     */
    private void handleNetResult(Object loc)
    {
        try
        {
            // Message 1 is sent first, whatever the result holds.
            handler.sendEmptyMessage(1);
            String result_msg = (String)loc;
            // A non-empty String is shown as the toast text. Null, an empty string, or a
            // non-String (whose ClassCastException is caught below) all fall through to the
            // generic network-error toast. Duration 0 is Toast.LENGTH_SHORT.
            if (result_msg != null && result_msg.length() > 0)
            {
                Toast.makeText(this, result_msg, 0).show();
                return;
            }
        }
        catch (Exception e)
        {
        }
        Toast.makeText(this, DateUtil.getString(this, R.string.net_work_erro), 0).show();
    }

    private void showTime(String currentDay)
    {
        try
        {
        	// If formatting fails, the previous label text stays.
        	timeView.setText(com.campus.conmon.Utils.getSimpleWeekTime(this, currentDay));
        }
        catch (Exception e)
        {
        }
    }
    /**
     * 更新天气显示
     */
   final void updateWeatherText()
    {
        if (weathers == null || weathers.size() == 0) // 无天气数据，显示“天气未知”
        {
        	weatherView.setText("天气未知");
        }
        boolean hasWeather = false;
        // Dates are compared as exact strings, so weather entries must use the same yyyy-MM-dd
        // form that refreshDay builds. When several entries match, the last one's text wins.
        for (int i = 0; i < weathers.size(); i++)
        {
            Weather weater = weathers.get(i);
            if (currentDay.equals(weater.getDate()))
            {
                hasWeather = true;
                currentWeatherText = weater.getWeather() + " " + weater.getTmp();
                weatherView.setText(currentWeatherText);
                
            }
        }
        // Also covers an empty list, which was already labelled above, and keeps
        // currentWeatherText in step for ModeSetActivity.
        if (!hasWeather)
        {
            currentWeatherText = "天气未知";
            weatherView.setText(currentWeatherText);
        }
    }
    /**
     * 最近任务
     */
   final void loadSoonTask()
    {
       // Both callers here reach this only when deviceUdpLinkState is false, and it always passes
       // 0 rather than taskType.
       new BroadUtil(this, soonTaskCallback, 0).getSoonTask(soonTasks);
    }

    /**
     * 获取到任务列表后，刷新最近任务列表
     *  
     */
   final void refreshSoonTaskView()
    {
        // An empty list swaps the list view for the no-task notice; otherwise the adapter receives
        // soonTasks and redraws.
        if (soonTasks == null || soonTasks.size() == 0) // 无任务，显示“无任务”图标
        {
        	showNoTask();
        }
        else
        {
        	noTaskView.setVisibility(View.GONE);
        	soonTaskListView.setVisibility(View.VISIBLE);
        	soonTaskAdapter.setData(soonTasks);
        	soonTaskAdapter.notifyDataSetChanged();
        }

        // The device banner is re-evaluated on every task refresh. Status "1" swaps the more
        // button background and hides the banner. "2" shows the banner with DEVICE_STATUS_DESC.
        // Any other value hides it.
        if ("1".equals(CampusApplication.DEVICE_STATUS))
        {
            moreButton.setBackgroundResource(R.drawable.broad_more_unnormal);
            abnormalLayout.setVisibility(View.GONE);
        }
        else if ("2".equals(CampusApplication.DEVICE_STATUS))
        {
        	moreButton.setBackgroundResource(R.drawable.train_more);
        	abnormalLayout.setVisibility(View.VISIBLE);
        	warnView.setText(CampusApplication.DEVICE_STATUS_DESC);
        }
        else
        {
        	moreButton.setBackgroundResource(R.drawable.train_more);
        	abnormalLayout.setVisibility(View.GONE);
        }

    }
    
    /**
     * 显示无任务提示
     *  
     *  
     */
   final void showNoTask()
    {
    	soonTaskListView.setVisibility(View.GONE);
    	noTaskView.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化标题栏
     * 
     */
    private void initTitleBar()
    {
        findViewById(R.id.left_back_layout).setOnClickListener(this);
        ((TextView)findViewById(R.id.content_info)).setText("广播中心");
       
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.left_back_layout://返回
            case R.id.back_btn:
            {
            	needRefresh = true;
                finish();
                
                break;
            }
            case R.id.iv_broadcall:
            {
            	// With device status "2" the offline dialog replaces the call screen, the same
            	// check the task-control handler makes.
            	if ("2".equals(CampusApplication.DEVICE_STATUS))
            	{
            		Tools.showDeviceOfflineDialog(this);
            	}
            	else
            	{
            		startActivity(new Intent(this, BroadcastCallActivity.class));//跳转到广播呼叫
            	}
            	
            	break;
            }
            case R.id.iv_commontask:
            {
            	Intent it = new Intent(this, CommonBroadcastActivity.class);//跳转到常用广播
                // Passes the current UDP link type to the common broadcast screen.
                it.putExtra("Type", taskType);
                startActivity(it);
                
                break;
            }
            case R.id.ll_allbroadtask:
            {
            	{
            		Intent it = new Intent(this, BroadcastTaskActivity.class); //跳转到广播任务
            		// Sets the TASK_DESC extra to 1 for the broadcast task screen.
            		it.putExtra(BroadcastTaskActivity.TASK_DESC, 1);
            		startActivity(it);
            	}
            	
            	break;
            }
            case R.id.iv_left: // 左箭头被按下
            {
            	if (!busy)
            	{
            		// Moving back one day; at 0, which is seven days before the base, the left
            		// arrow hides, and the right arrow always shows again.
            		dayOffset--;
            		if (dayOffset == 0)
            		{
            			findViewById(R.id.iv_left).setVisibility(View.INVISIBLE);
            		}
            		
            		findViewById(R.id.iv_right).setVisibility(View.VISIBLE);
                    refreshDay(1);// 刷新为此前一天
            	}
            	
                break;
            }
            case R.id.iv_right: // 右箭头被按下
            {
               if(!busy)
               {
            	   // Moving forward one day; at 37, thirty days after the base, the right arrow
            	   // hides.
            	   dayOffset++;
            	   if (dayOffset == 37)
            	   {
            		   findViewById(R.id.iv_right).setVisibility(View.INVISIBLE);
            	   }
            	   
            	   findViewById(R.id.iv_left).setVisibility(View.VISIBLE);
                   refreshDay(1);// 指向后一天
               }
               
                break;
            }
            case R.id.pwd_set:
            {
            	// The popup receives handler so its choices can be sent back to this activity as
            	// messages.
            	BroadPopupWindow popupWindow = new BroadPopupWindow(this, handler);
        		
        		int[] location = new int[2]; 
        		moreButton.getLocationOnScreen(location);
        		
        		moreButton.measure(0, 0);
        		// The popup's top edge sits at the screen y of the more button's bottom, so it
        		// opens just below the button.
        		int moreButtonY = location[1] + moreButton.getHeight();
        		int marginX = PreferencesUtils.dip2px(this, 10);
        		
        		// popupWindow需要右对齐
        		popupWindow.showAtLocation(findViewById(R.id.root), Gravity.RIGHT | Gravity.TOP, marginX, moreButtonY);
        		//设置背景半透明
        		WindowManager.LayoutParams lp = getWindow().getAttributes();
        		// Dims the whole activity window behind the popup.
        		lp.alpha = 0.5f; 
        		getWindow().setAttributes(lp);
        	
            	break;
            }
            case R.id.rl_mode: // 跳转设置模式被按下
            {
              Intent it = new Intent(this, ModeSetActivity.class);//跳转到设置模式
              
              
              // The lists go as Serializable extras, so their elements must serialize or
              // startActivity fails.
              it.putExtra("lessonModes", lessonModes);
              it.putExtra("weatherModes", weatherModes);
              it.putExtra("weathers", weathers);
              it.putExtra("currentWeatherString", currentWeatherText);
              // The base time and the selected day are passed so ModeSetActivity works on the same
              // day shown here.
              it.putExtra("currentLong", currentLong);
              it.putExtra("lessonmodeid", lessonModelId);
              it.putExtra("weathermodelid", weatherModelId);
              it.putExtra("currentDay", currentDay);
              startActivity(it);
              
              
			break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // After the first resume, tasks are reloaded on every return to this screen, using the
        // last known link state.
        if (!skipNextResume)
        {
        	if (deviceUdpLinkState) // 根据连接状态分别获取UDP任务信息或网络访问任务信息
            {
            	String soonTaskStr = PreferencesUtils.getSharePreStr(this, "deviceUDPCurrTasks");
            	new BroadUtil(this).parseSoonTask(safeTrainStruct, soonTasks, soonTaskStr);
                refreshSoonTaskView();// 刷新最近任务模块
            }
            else
            {
                loadSoonTask();
            }
        }
        else
        {
			skipNextResume = false;
		}
    }
    
    /**
     * 接收设备 UDP 连接状态的广播，刷新最近任务
     *  
     */
    class UdpStateReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if ("device.udp.info.action".equals(intent.getAction())) // 收到设备连接的广播
            {
            	// A missing extra counts as unlinked.
            	deviceUdpLinkState = intent.getBooleanExtra("device_udp_link_state", false);
                
                if (deviceUdpLinkState)
                {
                	taskType = 1;
                	// Tasks come from the intent extra rather than preferences, and null is passed
                	// where other calls pass safeTrainStruct.
                	new BroadUtil(BroadCenterActivity.this).parseSoonTask(null, soonTasks, intent.getStringExtra("deviceUDPCurrTasks"));
                	refreshSoonTaskView();
                }
                else
                {
                	taskType = 0;
                    // Message 0 is handed to handler; onDestroy removes any pending copy.
                    handler.sendEmptyMessage(0);
                }
            }
        }
    }

    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration in onCreate so broadcasts stop reaching this destroyed
        // activity.
        unregisterReceiver(stateReceiver);
        try
        {
            // Removes only pending message 0; any queued message 1 stays.
            handler.removeMessages(0);
        }
        catch (Exception e)
        {
        }
        needRefresh = true;
        // Pairs with the EventBus registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

	/**
	 * EventBus calls methods named onEventMainThread on the UI thread for their parameter's event
	 * type.
	 */
	public void onEventMainThread(IBroadTaskEvent ievent)
	{
		if (ievent.getStatus() == IBroadTaskEvent.Status.setmode)
		{
			String currentDay1 = ievent.getDate();
			// For setmode, getDate carries a day in yyyy-MM-dd form; modes reload only when that
			// day is the one on screen.
			if (currentDay.equals(currentDay1))
			{
				loadDayMode();
	       	}
		}
		else if (ievent.getStatus() == IBroadTaskEvent.Status.updatesoontaskfrommsg)
		{
			try
			{
				// For this status, getDate carries JSON task data; a parse error is swallowed, and
				// then the view is not refreshed.
				String msg = ievent.getDate();
				new BroadUtil(this).parseRealData(safeTrainStruct, soonTasks, new JSONObject(msg));
				new BroadUtil(this).dealData(soonTasks);
				refreshSoonTaskView();// 刷新最近任务模块
			}
			catch (Exception e)
			{

			}
		}
	}
	
	/**
	 * Asks for confirmation before a task control is sent; with device status "2" only the offline
	 * dialog appears.
	 */
	public void onEventMainThread(ITaskControlEvent itaskcontrolevent)
	{
		try
		{
			if (itaskcontrolevent != null)
			{
				if ("2".equals(CampusApplication.DEVICE_STATUS))
	    		{
	    			Tools.showDeviceOfflineDialog(this);
	    		}
	    		else
	    		{
	    	         // The chosen task is stored before the dialog because the confirm listener
	    	         // receives only this activity and the command.
	    	         selectedTask = itaskcontrolevent.getItem();
	    	         final String command = itaskcontrolevent.getCommand();
	    	         
	    	         new AlertDialog.Builder(BroadCenterActivity.this)
	    	         .setTitle(DateUtil.getString(this, R.string.tip))
	    	         .setMessage(BroadUtil.getTipMsgByCommand(command, 0)) 
	    	         .setPositiveButton(DateUtil.getString(this, R.string.enter),  new ControlConfirmListener2(this, command) )
	    	         .setNegativeButton(DateUtil.getString(this, R.string.chanel), null)
	    	         .show();
	    		}
			}
		}
		catch(Exception e)
		{
			
		}
	}
	
	
	private String getFormattedDate()
	{
		// Turns the displayed yyyy-MM-dd day into yyyyMMdd for task control requests.
		return currentDay.replace("-", "");
	}

	
	public void controlTask(final String command, final String itemId, final String control_type)
	{
		// Keeps the command in controlCommand, then sends it with the current taskType and the
		// shown day; the result comes back through ControlTaskCallback2.
		controlCommand = command;
		((MyApplication)getApplication()).getNetInterFace().controlTask(taskType, command, itemId, control_type, getFormattedDate(), new ControlTaskCallback2(this));// 获取实时任务
	}

}
