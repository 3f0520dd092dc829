package com.mx.garrano.msgandcontact;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.DateUtil;
import com.campus.activity.WebviewActivity;
import com.campus.aihuavideo.AiHuaPlayer;
import com.campus.aihuavideo.CameraUtil;
import com.campus.camera.VideoPlayActivity;
import com.campus.conmon.CamerExpandData;
import com.campus.conmon.CameraData;
import com.campus.conmon.Constants;
import com.campus.conmon.SafeTarinSatus;
import com.campus.conmon.SafeTrainStruct;
import com.campus.safetrain.ConductorNoStartActivity;
import com.campus.safetrain.ExecutorNoStartActivity;
import com.campus.safetrain.SafeTrainOperator;
import com.campus.safetrain.SafeTrainStartActivity;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.Interceptor.IChatEvent;
import com.mx.garrano.Interceptor.IClusterEvent;
import com.mx.garrano.Interceptor.IDelCluster;
import com.mx.garrano.Interceptor.IMessageEvent;
import com.mx.garrano.Interceptor.IRosterEvent;
import com.mx.garrano.R;
import com.mx.garrano.activity.ChatActivity;
import com.mx.garrano.activity.EarlyWarnHistoryInfoActivity;
import com.mx.garrano.activity.EarlyWarningPopActivity;
import com.mx.garrano.activity.FriendHandleActivity;
import com.mx.garrano.asynctask.EarlyWarnOperator;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.http.NetworkControl;
import com.mx.garrano.mediarecorder.DeviceUtils;
import com.mx.garrano.menupower.MenuHelp;
import com.mx.garrano.model.EarlyWarnInfo;
import com.mx.garrano.model.StudyCluster;
import com.mx.garrano.model.StudyMessage;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.notify.NotificationChatActivity;
import com.mx.garrano.service.MyIntentService;
import com.mx.garrano.utils.ExpressionUtil;
import com.mx.garrano.utils.ImageTools;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.view.BadgeView;
import com.mx.garrano.view.Loading;
import com.mx.garrano.view.MyPopUpWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MessageFragment extends Fragment implements View.OnClickListener {
	private View rootView;

	private Loading loadingDialog;
	private ListView listView;
	private RelativeLayout emptyLayout;

	private LayoutInflater inflater;

	public DisplayImageOptions options;
	public DisplayImageOptions classoptions;
	public DisplayImageOptions depoptions;
	public DisplayImageOptions options_group;
	public DisplayImageOptions options_safegroup;
	public DisplayImageOptions schooloptions;
	public DisplayImageOptions orgoptions;

	public MessagesListAdapter mAdapter;
	private List<StudyMessage> messages = new ArrayList<StudyMessage>();

	private int avatarRadius;// 头像的圆角

	private int screenWidth = 0;
	public boolean IS_VISIABLE = true;

	private Dialog longClickDialog;
	private RelativeLayout noNetworkTips;// 无网络提示

	/***************** 安全教育预览 *********************/
	private SafeTrainStruct safeTrainStruct = new SafeTrainStruct();
	private String pendingGroupJid = "";
	
	/*********************Camera报警消息****************************/
	private RelativeLayout alarmContainer;
	private TextView alarmTitle,alarmDate;
	private ImageView alarmCancel;
	EarlyWarnInfo alarmInfo;
	StudyMessage alarmMessage;

	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {// 接收网络状态变化的广播
				@Override
				public void onReceive(Context context, Intent intent) {
					if (!NetworkControl.getNetworkState(context)) {
						noNetworkTips.setVisibility(View.VISIBLE);
					} else {
						noNetworkTips.setVisibility(View.GONE);
					}
				}
			};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (longClickDialog != null) {
				if (longClickDialog.isShowing()) {
					return;
				}
			}
			StudyMessage msg = messages.get(position);

			if (msg == null) {
				return;
			} else {
				final Intent intent = new Intent();
				if (msg.getAccountType() == 11){// 安全群
					pendingGroupJid = msg.getToJid();
					openSafeTrainPlan(msg);
					return;
				}

				if (msg.getMessageType() == 200) {
					intent.setClass(getActivity(), FriendHandleActivity.class);
					startActivity(intent);
				} else if (msg.getMessageType() == 300) {
					MenuHelp help = new MenuHelp(getActivity());
					help.parse2Business(msg);
				} else if ((msg.getAccountType() == 2)
						|| msg.getMessageType() == 201
						|| msg.getMessageType() == 202) {
					intent.putExtra("ID", msg.getToJid());
					intent.putExtra("NICK", msg.getToName());
					intent.putExtra("IMAGEURL", msg.getToImageURL());
					intent.setClass(getActivity(), ChatActivity.class);
					startActivity(intent);

				} else if (msg.getAccountType() == 6) {
					intent.setClass(getActivity(), NotificationChatActivity.class);
					intent.putExtra("NAME", msg.getToName());
					intent.putExtra("ID", msg.getToJid());
					StudyCluster cluster = new StudyCluster();
					cluster.setId(msg.getToJid());
					DBManager.Instance(getActivity()).getClusterDb().queryOneCluster(cluster, msg.getToJid());// 查找对应ID的群
					int notReadCount=DBManager.Instance(getActivity()).getNotifyMessageDb().queryNotifyMessageNotReadCount(msg.getToJid()
							,-1);
					if(notReadCount>20){//消息存在大于20，查询通知列表最新的@我的消息
						String myJid=PreferencesUtils.getSharePreStr(getActivity(), "account_username");
						StudyMessage remindMessage=DBManager.Instance(getActivity()).getNotifyMessageDb().queryLatestOrFirstHasAppointjidsMessage(msg.getToJid(), myJid, 0);
						if(remindMessage==null){//取该群第一条未读消息
							
							StudyMessage latestNotReadMsg=DBManager.Instance(getActivity()).getNotifyMessageDb().queryFirstNotReadMessage(msg.getToJid());
							intent.putExtra("remindMessage",latestNotReadMsg);
							intent.putExtra("remindType", notReadCount);
						}else{
							intent.putExtra("remindType", 0);
							intent.putExtra("remindMessage", remindMessage);
						}
						
					}
					intent.putExtra("cluster", cluster);
					intent.putExtra("accountType", 6);
					intent.putExtra("notReadCount", notReadCount);
					startActivity(intent);
				} else {
					intent.setClass(getActivity(), NotificationChatActivity.class);
					intent.putExtra("NAME", msg.getToName());
					intent.putExtra("ID", msg.getToJid());
					intent.putExtra("accountType", msg.getAccountType());
					startActivity(intent);
				}
			}
		}
	};

	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			final StudyMessage message = messages.get(position);

			if (longClickDialog != null && longClickDialog.isShowing()){
				longClickDialog.dismiss();
			}
			View msg = inflater.inflate(R.layout.item_long_click, null);
			longClickDialog = new Dialog(getActivity(), R.style.alertdialog_theme);
			longClickDialog.setContentView(msg);
			longClickDialog.setCancelable(true);
			longClickDialog.setCanceledOnTouchOutside(true);
			TextView titleText = (TextView) msg.findViewById(R.id.title);
			TextView textView1 = (TextView) msg.findViewById(R.id.textView1);
			TextView textView2 = (TextView) msg.findViewById(R.id.textView2);
			titleText.setText(message.getToName());
			textView1.setText(getResources().getString(R.string.del_btn));
			textView2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					longClickDialog.dismiss();
				}
			});
			textView1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					message.setStatus(1);
					DBManager.Instance(getActivity()).getNotifyMessageDb()
							.updateShowTypebyJid(message.getToJid(),
									1,
									1);
					EventBus.getDefault().post(
							new IMessageEvent(message.getToJid(),
									IMessageEvent.eMsgExecution.on_del));

					messages.remove(message);
					mAdapter.notifyDataSetChanged();
					longClickDialog.dismiss();
					updateListVisibility();
				}
			});
			Window dialogWindow = longClickDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;// 设置宽度
			longClickDialog.show();

			return true;
		}
	};
	
	/******************获取安全预案状态*********************/
	private AsyEvent safeStatusCallback=new AsyEvent() {
		
		@Override
		public void onSuccess(Object datas) {
			try {
				closeLoadingHandler.sendEmptyMessage(1);
				SafeTarinSatus status=(SafeTarinSatus)datas;
				safeTrainStruct.setMyRole(status.getRole());
				safeTrainStruct.setYazxCode(status.getYaExeCode());
				safeTrainStruct.setClusterId(status.getGroupId());
				safeTrainStruct.setYaRunType(status.getYaFlag());	
				DBManager.Instance(getActivity()).getNotifyMessageDb().updateMessageStatusByGroupJid(1, pendingGroupJid);
				
				Intent i=new Intent();
				if("0".equals(status.getRole())){
					try{
						// 网页预览
						i.setClass(getActivity(),WebviewActivity.class);
						i.putExtra("title", safeTrainStruct.getYaTitle());
						String url=Constants.SAFE_TRAIN_WEB+"/yaAllView.action?action=pcView&listvo.yaCode="+safeTrainStruct.getYaCode();
						url=String.format(url+"&userCode="+com.campus.conmon.PreferencesUtils.getSharePreStr(getActivity(), "USER_CODE")+
								"&userName=%s&yaOrgCode="+
								com.campus.conmon.PreferencesUtils.getSharePreStr(getActivity(), "ORGID"),
								URLEncoder.encode(URLEncoder.encode(com.campus.conmon.PreferencesUtils.getSharePreStr(getActivity(), "USERNAME"),"UTF-8"),"UTF-8"));
						i.putExtra("url", url);
						getActivity().startActivity(i);
						return;
					}catch(Exception ex){
						
					}
				}
				
				if ("2".equals(status.getYaFlag())) {// 开始
					i.setClass(getActivity(), SafeTrainStartActivity.class);
					i.putExtra("status", status);
					i.putExtra("from", 1);
				} else {// 未开始
					if ("1".equals(safeTrainStruct.getMyRole())) {// 组织者
						i.setClass(getActivity(), ConductorNoStartActivity.class);
					} else {
						i.setClass(getActivity(), ExecutorNoStartActivity.class);
					}
				}
				i.putExtra("data", safeTrainStruct);
				getActivity().startActivity(i);
			} catch (Exception e) {
				Toast.makeText(getActivity(), "预案状态获取失败", Toast.LENGTH_SHORT).show();
			}				
		}
		
		@Override
		public void onStart() {
			loadingDialog.showTitle("获取预案状态中...");
		}
		
		@Override
		public void onFailure(Object datas) {
			try{
				closeLoadingHandler.sendEmptyMessage(1);
				String result=(String)datas;
				if(result!=null&&result.length()>0){
					Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
					return;
				}	
			}catch(Exception e){}									
			Toast.makeText(getActivity(), "预案状态获取失败", Toast.LENGTH_SHORT).show();
		}
	};
	
	private Handler closeLoadingHandler=new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if(loadingDialog!=null)loadingDialog.close(null);
				break;
			default:
				break;
			}
		}
	};
	
	private String getCameraListJson(CamerExpandData camerExpandData) {
		String str = "";
		try {
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < camerExpandData.getCameraList().size(); i++) {
				CameraData data = camerExpandData.getCameraList().get(i);
				JSONObject jo = new JSONObject();
				jo.put("name", data.getName());
				jo.put("id", data.getId());
				jo.put("outputcode", data.getOutputcode());
				jsonArray.put(jo);
			}
			str = jsonArray.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/*********************Camera报警消息****************************/
	Handler alarmHandler=new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			if(msg.what==300){
				if(alarmMessage!=null&&alarmInfo!=null){
					alarmContainer.setVisibility(View.VISIBLE);
					alarmTitle.setText(alarmMessage.getMessageTitle());
					
					if(StringUtils.isNullOrEmpty(alarmInfo.getAlarmtime())){
						alarmDate.setVisibility(View.GONE);
					}else{
						alarmDate.setText("预警时间："+alarmInfo.getAlarmtime());
					}
				}else{
					alarmContainer.setVisibility(View.GONE);	
				}
			}else if(msg.what==-300){
				alarmContainer.setVisibility(View.GONE);
			}else if(longClickDialog!=null){
				longClickDialog.show();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.home_message_fragment, container,
				false);
		this.inflater = inflater;

		avatarRadius = (int) TypedValue.applyDimension(1, 23f,
				getActivity().getResources().getDisplayMetrics());
		loadingDialog = new Loading(getActivity(), R.style.alertdialog_theme);
		
		alarmContainer=(RelativeLayout)rootView.findViewById(R.id.rl_alarm_container);
		alarmTitle=(TextView)rootView.findViewById(R.id.tv_alarm_title);
		alarmDate=(TextView)rootView.findViewById(R.id.tv_alarm_date); 
		alarmCancel=(ImageView)rootView.findViewById(R.id.iv_alarm_cancel);
		alarmContainer.setOnClickListener(this);
		alarmCancel.setOnClickListener(this);
		
		rootView.findViewById(R.id.rl_top_search).setOnClickListener(this);
		listView = (ListView) rootView.findViewById(R.id.listview);
		emptyLayout = (RelativeLayout) rootView
				.findViewById(R.id.layout_nomessage);
		mAdapter = new MessagesListAdapter(getActivity());
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(itemLongClickListener);

		// 显示头像
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.head_boy_circle)
				.showImageOnFail(R.drawable.head_boy_circle).cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(90))// 圆角属性
				.build();

		classoptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_class)
				.showImageOnFail(R.drawable.icon_class).cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(90))// 圆角属性
				.build();
		depoptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_department)
				.showImageOnFail(R.drawable.icon_department).cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(90))// 圆角属性
				.build();

		schooloptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_school)
				.showImageOnFail(R.drawable.icon_school).cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(90))// 圆角属性
				.build();

		orgoptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_bureau)
				.showImageOnFail(R.drawable.icon_bureau).cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(90))// 圆角属性
				.build();

		options_group = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.cluster_head)
				.showImageOnFail(R.drawable.cluster_head).cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(90))// 圆角属性
				.build();
		options_safegroup = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.safetrain_cluster_head)
		.showImageOnFail(R.drawable.safetrain_cluster_head).cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(90))// 圆角属性
		.build();
		ImageLoaderConfiguration config = ImageLoaderConfiguration
				.createDefault(getActivity());
		ImageLoader.getInstance().init(config);
		screenWidth = DeviceUtils.getScreenWidth(getActivity());

		noNetworkTips = (RelativeLayout) rootView.findViewById(R.id.no_network_tips);
		noNetworkTips.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT > 10) {
					// 3.0以上打开设置界面，也可以直接用ACTION_WIRELESS_SETTINGS打开到wifi界面
					startActivity(new Intent(Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		getActivity().registerReceiver(networkReceiver, filter);

		return rootView;
	}

	public void removeReceiver() {
		try {
			getActivity().unregisterReceiver(networkReceiver);
		} catch (Exception e) {
		}
	}

	public void resume() {
		messages.clear();
		showAlarmMsg();
		try {
			DBManager.Instance(getActivity()).getNotifyMessageDb()
					.queryMessageRecentlyMessageList(messages,
							-1);
		} catch (Exception e) {
		}
		mAdapter.notifyDataSetChanged();
		updateListVisibility();
	}

	public class MessagesListAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public MessagesListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * 返回视图.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.message_item, null);
				viewHolder = new ViewHolder();
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.name);
				viewHolder.headPhoto = (ImageView) convertView
						.findViewById(R.id.head_photo);
				viewHolder.time = (TextView) convertView.findViewById(R.id.time);
				viewHolder.message = (TextView) convertView
						.findViewById(R.id.message);
				viewHolder.badgeView = (BadgeView) convertView
						.findViewById(R.id.badgeView);
				viewHolder.type = (TextView) convertView
						.findViewById(R.id.tv_type);
				viewHolder.groupSender = (TextView) convertView.findViewById(R.id.tv_groupsender);
				viewHolder.groupAppointMe=(TextView)convertView.findViewById(R.id.tv_group_appoint_me);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			StudyMessage msg = messages.get(position);

			int notReadCount = DBManager.Instance(getActivity())
					.getNotifyMessageDb()
					.queryNotifyMessageNotReadCount(msg.getToJid(),
							-1);
			if (notReadCount > 0) {
				if (notReadCount > 99){
					viewHolder.badgeView.setText("99+");
				}else {
					viewHolder.badgeView.setText(String.valueOf(notReadCount));
				}
				viewHolder.badgeView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.badgeView.setVisibility(View.GONE);
			}

			String senderStr = "";

			if (msg.getAccountType() == 6||msg.getAccountType()==11) {// 群消息或安全群消息显示发送者
				String jid=(msg.getMessageType()==8?msg.getSenderJID():msg.getFromJID());
				String name=(msg.getMessageType()==8?msg.getSenderName():msg.getFromName());
				if(!jid.equals(PreferencesUtils.getSharePreStr(getActivity(), "account_username"))){
					senderStr=name+":";//如果是自己则不显示
				}

				int msgType=msg.getMessageType();
				if(msgType==1000||
					msgType==100||	
					msgType==101||
					msgType==102||
					msgType==103
				){
					senderStr="";
				}
			}
			
			viewHolder.groupSender.setText(senderStr);
			
			String groupAppointMe=getAppointMeTip(msg);
			viewHolder.groupAppointMe.setText(groupAppointMe);

			StudyRouster rouster = DBManager.Instance(getActivity())
					.getRousterDb().queryByJid("", msg.getToJid());
			Date date = new Date(msg.getDate());
			Date currentTime = new Date();

			SimpleDateFormat dateFormat = new SimpleDateFormat(getResources()
					.getString(R.string.year_month_day));
			String sDate = dateFormat.format(currentTime);
			String sdate2 = dateFormat.format(date);

			if (sDate.equals(sdate2)) {
				// 今天
				SimpleDateFormat formatter = new SimpleDateFormat(" HH:mm");
				String r = formatter.format(date);
				viewHolder.time.setText(r);

			} else {// 月日
				SimpleDateFormat formatter = new SimpleDateFormat(getResources()
						.getString(R.string.month_day));
				String r = formatter.format(date);
				viewHolder.time.setText(r);
			}

			if (msg.getLevel() == 4) {
				viewHolder.type.setVisibility(View.VISIBLE);
			} else {
				viewHolder.type.setVisibility(View.GONE);
			}

			// 会话名称
			if ((msg.getToName() != null && msg.getToName().length() > 0)) {
				viewHolder.name.setText(msg.getToName());
			} else if (rouster != null) {

				viewHolder.name.setText(rouster.getNickName());
			} else {
				viewHolder.name.setText(msg.getToJid());
			}

			boolean needAsyn = false;
			if (rouster == null
					|| rouster.getHeadImage() == null
					|| rouster.getHeadImage().length == 0
					|| (!rouster.getHeadUrl().equals(msg.getToImageURL()))) {
				needAsyn = true;
			}

			Bitmap b = null;
			if (!needAsyn) {
				b = Utils.Bytes2Bimap(rouster.getHeadImage());
				if (b == null) {
					needAsyn = true;
				}
			}

			if (!needAsyn) {
				// 显示头像
				viewHolder.headPhoto.setImageBitmap(ImageTools
						.bitmap2Round(b, avatarRadius * 2));
			} else if (msg.getMessageType() == 200) {

				b = BitmapFactory.decodeResource(getResources(),
						R.drawable.new_friend);
				viewHolder.headPhoto.setImageBitmap(ImageTools.bitmap2Round(b,
						avatarRadius * 2));
			} else {
				if (msg.getAccountType() == 2) {
					ImageLoader.getInstance().displayImage(msg.getToImageURL(),
							viewHolder.headPhoto, options);
				}
				if (msg.getLevel() == 4) {

					StudyCluster cluster = new StudyCluster();
					DBManager.Instance(getActivity()).getClusterDb()
							.queryOneCluster(cluster, msg.getToJid());// 查找对应ID的群

					if (cluster != null && cluster.getHeadPhoto().length() > 0) {
						// 显示头像
						ImageLoader.getInstance().displayImage(
								cluster.getHeadPhoto(), viewHolder.headPhoto,
								options_group);
					} else if(msg.getAccountType()==11){
						ImageLoader.getInstance().displayImage(msg.getToImageURL(),viewHolder.headPhoto, options_safegroup);
					}else {
						// 显示默认头像
						ImageLoader.getInstance().displayImage(msg.getToImageURL(),viewHolder.headPhoto, options_group);
					}
				} else if (msg.getAccountType() == 1) {// 单位
					ImageLoader.getInstance().displayImage("",
							viewHolder.headPhoto, depoptions);
				} else if (msg.getAccountType() == 3) {// 班级
					ImageLoader.getInstance().displayImage("",
							viewHolder.headPhoto, classoptions);
				} else if (msg.getAccountType() == 8) {// 学校
					ImageLoader.getInstance().displayImage("",
							viewHolder.headPhoto, schooloptions);
				} else if (msg.getAccountType() == 9) {// 机构
					ImageLoader.getInstance().displayImage("",
							viewHolder.headPhoto, orgoptions);
				} else {
					ImageLoader.getInstance().displayImage(msg.getToImageURL(),
							viewHolder.headPhoto, options);
				}
			}

			// 最近一条消息
			if (msg.getMessageType() == 1
					|| msg.getMessageType() == 1000
					|| msg.getMessageType() == 100
					|| msg.getMessageType() == 101
					|| msg.getMessageType() == 102
					|| msg.getMessageType() == 103
					|| msg.getMessageType() == 200
					|| msg.getMessageType() == 201
					|| msg.getMessageType() == 202
					|| msg.getMessageType() == 300
					|| msg.getMessageType() == 400
					|| msg.getMessageType() == 401
					|| msg.getMessageType() == 402
					|| msg.getMessageType() == 403
					|| msg.getMessageType() == 404
					|| msg.getMessageType() == 405) {

				SpannableString spannableString = ExpressionUtil
						.getExpressionString(getActivity(),
								msg.getTextContent(),
								1);
				viewHolder.message.setText(spannableString);

			} else if (msg.getMessageType() == 2) {
				viewHolder.message.setText(getResources().getString(
						R.string.pic_brackets));
			}else if(msg.getMessageType() ==7){
				viewHolder.message.setText(msg.getTextContent());
			} 
			else if (msg.getMessageType() == 3) {
				viewHolder.message.setText(getResources().getString(
						R.string.sound_brackets));
			} else if (msg.getMessageType() == 20) {
				viewHolder.message.setText("[MP3]");
			} else if (msg.getMessageType() == 21) {
				viewHolder.message.setText(getResources().getString(
						R.string.file_brackets));
			} else if (msg.getMessageType() == 6) {
				viewHolder.message.setText("[小视频]");
			} else if (msg.getMessageType() == 21) {
				viewHolder.message.setText(getResources().getString(
						R.string.file_brackets));
			} else if (msg.getMessageType() == 22) {
				viewHolder.message.setText(getResources().getString(
						R.string.link_brackets));
			} else if (msg.getMessageType() == 8) {// 通知消息
				String modulePushStatus=msg.getNotifyClassify();
				if(modulePushStatus==null||"".equals(modulePushStatus)){
					String title=msg.getMessageTitle()==null?"":msg.getMessageTitle();
					viewHolder.message.setText("[通知] "+title);
				}else{
					String newClassify="["+msg.getNotifyClassify()+"] ";
					if ("[通知] ".equals(newClassify)){
						newClassify = newClassify + (msg.getMessageTitle() == null ? "" : msg.getMessageTitle());

					}
					viewHolder.message.setText(newClassify);
				}

			} else {
				viewHolder.message.setText(getResources().getString(
						R.string.media_brackets));
			}

			viewHolder.type.measure(0, 0);
			viewHolder.time.measure(0, 0);
			int maxWidth = screenWidth
					- PreferencesUtils.dip2px(getActivity(), 98f);
			maxWidth -= viewHolder.type.getMeasuredWidth()
					+ viewHolder.time.getMeasuredWidth();
			viewHolder.name.setMaxWidth(maxWidth);

			return convertView;

		}

	}

	public final class ViewHolder {
		public TextView name;
		public ImageView headPhoto;
		public TextView time;
		public TextView message;
		public BadgeView badgeView;
		public TextView type;
		public TextView groupSender;//群消息通知显示发消息人
		public TextView groupAppointMe;//群@我
	}

	public void chatUpdate(IChatEvent event) {
		if (event.getType() == IChatEvent.eMsgType.on_receive) {
			List<StudyMessage> list = event.getMessagesList();
			if (list == null) {
				if (event.getMessage() == null) {
					return;
				}
				messages.clear();
				DBManager.Instance(getActivity()).getNotifyMessageDb()
						.queryMessageRecentlyMessageList(messages,
								-1);
				mAdapter.notifyDataSetChanged();
				updateListVisibility();
				return;
			}
			if (list.size() == 0) {
				return;
			}
			messages.clear();
			DBManager.Instance(getActivity()).getNotifyMessageDb()
					.queryMessageRecentlyMessageList(messages,
							-1);
			mAdapter.notifyDataSetChanged();
		}else if(event.getType()==IChatEvent.eMsgType.on_send_start){
			if(event.getMessage()==null)return;
			messages.clear();
			DBManager.Instance(getActivity()).getNotifyMessageDb()
					.queryMessageRecentlyMessageList(messages,
							-1);
			mAdapter.notifyDataSetChanged();
		} else {

			messages.clear();
			DBManager.Instance(getActivity()).getNotifyMessageDb()
					.queryMessageRecentlyMessageList(messages,
							-1);
			mAdapter.notifyDataSetChanged();
		}
		updateListVisibility();
	}

	public void clusterUpdate(IClusterEvent event) {
		messages.clear();
		DBManager.Instance(getActivity()).getNotifyMessageDb()
				.queryMessageRecentlyMessageList(messages,
						-1);
		mAdapter.notifyDataSetChanged();
		updateListVisibility();
	}

	public void delClusterUpdate(IDelCluster cluster) {
		messages.clear();
		DBManager.Instance(getActivity()).getNotifyMessageDb()
				.queryMessageRecentlyMessageList(messages,
						-1);
		mAdapter.notifyDataSetChanged();
		if (longClickDialog != null) {
			if (longClickDialog.isShowing()) {
				longClickDialog.dismiss();
			}
		}
		View msg = inflater.inflate(R.layout.item_long_click, null);
		longClickDialog = new Dialog(getActivity(), R.style.alertdialog_theme);
		longClickDialog.setContentView(msg);
		longClickDialog.setCancelable(true);
		longClickDialog.setCanceledOnTouchOutside(true);
		TextView titleText = (TextView) msg.findViewById(R.id.title);
		TextView textView1 = (TextView) msg.findViewById(R.id.textView1);
		TextView textView2 = (TextView) msg.findViewById(R.id.textView2);
		textView2.setText(getResources().getString(R.string.I_know));
		String currentUserName = PreferencesUtils.getSharePreStr(
				getActivity(), "account_username").trim();
		String str = "";
		if (cluster.getCluster().getManager().equals(currentUserName)) {

			str = String.format(
					getResources().getString(R.string.del_group3), cluster
							.getCluster().getName());

		} else if (cluster.getType() == 100) {// 被解散
			str = cluster.getCluster().getName() + "群已被"
					+ cluster.getCluster().getManager() + "解散";
		} else {// 被移出
			str = String.format("您已被群管理员(%s)移出'%s'群", cluster.getCluster()
					.getManager(), cluster.getCluster().getName());
		}
		titleText.setText(str);
		textView1.setVisibility(View.GONE);
		textView2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				longClickDialog.dismiss();
			}
		});
		Window dialogWindow = longClickDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;// 设置宽度
		alarmHandler.sendEmptyMessageDelayed(1, 2000);// 延时2秒
		updateListVisibility();
	}

	public void deleOneMessage(StudyMessage message) {// 删除完一条群消息再刷新一遍
		messages.clear();
		DBManager.Instance(getActivity()).getNotifyMessageDb()
				.queryMessageRecentlyMessageList(messages,
						-1);
	}

	public void msgUpdate(IMessageEvent event) {
		if (event.getType() == IMessageEvent.eMsgExecution.on_del) {
			if (event.getMessage() == null) {
				return;
			}
			deleOneMessage(event.getMessage());
		}
		mAdapter.notifyDataSetChanged();
		updateListVisibility();
	}

	public void rousterUpdate(IRosterEvent event) {
		if (event.getRousterOperate() == IRosterEvent.RousterOperate.updateAddressBook
				|| event.getRousterOperate() == IRosterEvent.RousterOperate.updateAddressBookExceptPubsub
				|| event.getRousterOperate() == IRosterEvent.RousterOperate.updateFriend) {
			mAdapter.notifyDataSetChanged();
		}

		updateListVisibility();
	}
	public void showAlarmMsg(){
		ScheduledExecutorService scheduledThreadPool = new ScheduledThreadPoolExecutor(
				1);
		scheduledThreadPool.execute(new Runnable() {
			public void run() {
				try {
					
					alarmMessage=DBManager.Instance(getActivity()).getNotifyMessageDb().queryLastestOneMsg(300,0,0);
					if(alarmMessage!=null){
						alarmInfo=EarlyWarnOperator.parserWarnData(alarmMessage.getTextContent());
						alarmHandler.sendEmptyMessage(300);
					}else{
						alarmHandler.sendEmptyMessage(-300);
					}
				} catch (Exception e) {
				}
			}
		});
		scheduledThreadPool.shutdown();
	}
	private void updateListVisibility(){
		if (messages == null || messages.size() == 0) {
			listView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_top_search:// 顶部搜索
			MyPopUpWindow myPopUpWindow = new MyPopUpWindow(getActivity(), 0);
			EventBus.getDefault().post(myPopUpWindow);
			break;
		case R.id.rl_alarm_container://报警消息
			alarmContainer.setClickable(false);
			
			if(alarmInfo!=null&&alarmMessage!=null){
				// 提交处理命令
				sendAlarmHandleCommand(2);
				openAlarmCamera();
			}
			else{
				Toast.makeText(getActivity(), "消息数据解析失败，无法进入预警详情",Toast.LENGTH_SHORT).show();
				alarmContainer.setClickable(true);
			}
			break;
		case R.id.iv_alarm_cancel://取消按钮
			sendAlarmHandleCommand(1);
			alarmContainer.setVisibility(View.GONE);
			alarmContainer.setClickable(true);
			break;
		}
	}
	private void openAlarmCamera(){
		String ip=alarmInfo.getCamerExpandData().getIp();
		int devicesType=alarmInfo.getCamerExpandData().getDevicesType();
		if(alarmInfo.isCameraEmpty()){
			if(TextUtils.isEmpty(alarmInfo.getAlarminfoid())&&alarmMessage!=null&&!TextUtils.isEmpty(alarmMessage.getMessage_append_data())){
				MenuHelp help = new MenuHelp(getActivity());
				help.parse2Business(alarmMessage);
				alarmContainer.setClickable(true);
			}
			else{
				
				Intent intent = new Intent(getActivity(), EarlyWarnHistoryInfoActivity.class);
				intent.putExtra("alarminfoid", alarmInfo.getAlarminfoid());
				intent.putExtra("position", -1);
				intent.putExtra("status", "-100");
				startActivity(intent);
				alarmContainer.setClickable(true);
			}
			return;
		}
		if(StringUtils.isNullOrEmpty(ip)||ip.split("\\.").length!=4){
			Toast.makeText(getActivity(), DateUtil.getString(getActivity(), R.string.camre_ip_error), Toast.LENGTH_SHORT).show();
			alarmContainer.setClickable(true);
			return;
		}
		
		Intent intent;
		try{
			CameraData cameraData = alarmInfo.getCamerExpandData().getCameraList().get(0);
			if (alarmInfo.getCamerExpandData().getDevicesType() == 400) {
				intent = new Intent(getActivity(), VideoPlayActivity.class);
			} else {
				intent = new Intent(getActivity(), AiHuaPlayer.class);
			}
			intent.putExtra("taskFlag", EarlyWarningPopActivity.class.toString());
			intent.putExtra("cameraId", alarmInfo.getCameraid());
			intent.putExtra("ip", alarmInfo.getCamerExpandData().getIp());
			intent.putExtra("port", alarmInfo.getCamerExpandData().getPort());
			intent.putExtra("user", alarmInfo.getCamerExpandData().getUsername());
			intent.putExtra("password", alarmInfo.getCamerExpandData().getPassword());
			if (CameraUtil.isChannelIdString(devicesType)) {
				intent.putExtra("chanel", cameraData.getId());
			} else {
				intent.putExtra("chanel", Integer.valueOf(cameraData.getId()));
			}
			intent.putExtra("stream", alarmInfo.getCamerExpandData().getStream());
			intent.putExtra("resolution", alarmInfo.getCamerExpandData().getResolution());
			intent.putExtra("cameraname", cameraData.getName());
			intent.putExtra("camerlist", getCameraListJson(alarmInfo.getCamerExpandData()));
			intent.putExtra("device", alarmInfo.getCamerExpandData().getVideodevcicename());
			intent.putExtra("devicestype", alarmInfo.getCamerExpandData().getDevicesType());
			intent.putExtra("selpos", 0);// 点击是第几个
			intent.putExtra("videodeviceid", alarmInfo.getCamerExpandData().getVideodeviceid());
			intent.putExtra("sversion", alarmInfo.getCamerExpandData().getSversion());
			intent.putExtra("alarminfoid", alarmInfo.getAlarminfoid());
			intent.putExtra("taskList", (ArrayList)alarmInfo.getTaskList());
			intent.putExtra("mac", alarmInfo.getCamerExpandData().getMac());
			intent.putExtra("outputcode", cameraData.getOutputcode());
			startActivity(intent);
		}catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), DateUtil.getString(getActivity(), R.string.camre_ip_parser_error), Toast.LENGTH_SHORT).show();
		}finally{
			alarmContainer.setClickable(true);
		}
	}
	private void sendAlarmHandleCommand(int handletype){
		Intent intent = new Intent(getActivity(), MyIntentService.class);
		Bundle bundle = new Bundle();
		bundle.putInt("handletype", handletype);
		bundle.putString("alarminfoid", alarmInfo.getAlarminfoid());
		bundle.putString("msgDate", alarmMessage.getDate()+"");
		bundle.putSerializable("msg", alarmMessage);
		intent.putExtra("bundle", bundle);
		intent.putExtra("flagTask", EarlyWarningPopActivity.class.toString());
		getActivity().startService(intent);
	}
	private String getAppointMeTip(StudyMessage msg)
	{
		String result = "";
		if(msg.getAccountType()!=6&&msg.getAccountType()!=11){
			return result;
		}
		ArrayList<String> appointedMessagelist= DBManager.Instance(getActivity()).getNotifyMessageDb().queryClusterNotifyMessageNotReadAppointJids(msg.getToJid());
		for(int i=0;i<appointedMessagelist.size();i++){
			String[] appoints=appointedMessagelist.get(i).split(",");
			for(int j=0;j<appoints.length;j++){
				if(appoints[j].equals(PreferencesUtils.getSharePreStr(getActivity(), "account_username"))){
					result = "[有人@我]\t";
				}
			}
		}
		return result;
	}
	private String getMessageNote(StudyMessage msg){
		String data = msg.getMessage_append_data();
		String result="";
		if(TextUtils.isEmpty(data)){
			result=msg.getNote();
		}else{
			try {
				JSONObject json=new JSONObject(data);
				String t=json.getString("module_sort");
				if("plan".equals(t)){
					// 安全预案
					result=PreferencesUtils.isNull(json, "module_data");
				}else{
					result=msg.getNote();
				}				
			} catch (Exception e) {
				result=msg.getNote();
			}
		}
		return result;
	}
	/******************打开安全预案*************************/
	private void openSafeTrainPlan(StudyMessage msg){
		String note= getMessageNote(msg);
	
		if(note==null||note.length()==0){
			DBManager.Instance(getActivity()).getNotifyMessageDb().queryLastTrainMessage(msg, msg.getToJid());
			note=msg.getNote();
		}						
						
		try {
			JSONObject json=new JSONObject(note);
			safeTrainStruct.setYaCode(PreferencesUtils.isNull(json, "yaCode"));
			safeTrainStruct.setYaTitle(PreferencesUtils.isNull(json, "yaTitle"));
			safeTrainStruct.setYazxCode(PreferencesUtils.isNull(json, "yaExeCode"));
			if(!TextUtils.isEmpty(msg.getToName())){
				safeTrainStruct.setYaTitle(msg.getToName());
			}
			new SafeTrainOperator(getActivity(),safeStatusCallback).getSafeStauts(safeTrainStruct.getYaCode());
			return;
		} catch (Exception e) {
		}
		Toast.makeText(getActivity(),"查询不到该预案", Toast.LENGTH_SHORT).show();
	}
}
