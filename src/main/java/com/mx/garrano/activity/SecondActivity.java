/*
 * Shows the recent-conversation list. On resume, and on most chat, cluster and message events, it
 * empties `messages`, refills it from the notify-message database and tells `MessagesListAdapter`
 * to redraw. `updateEmptyView` then swaps between the list and the empty placeholder. A background
 * query for the newest type-300 message fills `alarmMessage` and `warnInfo`, which `alarmHandler`
 * turns into a banner; tapping the banner reports to `MyIntentService` and opens a camera player.
 * Row taps pick a target screen by account and message type, and type-11 rows first ask for the
 * plan status through `safeStatusCallback`. Long presses and cluster-deletion notices share the
 * single `dialog` field, so any new dialog replaces the previous one.
 */
package com.mx.garrano.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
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
import com.campus.scan.ScanActivity;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.Interceptor.IChatEvent;
import com.mx.garrano.Interceptor.IClusterEvent;
import com.mx.garrano.Interceptor.IDelCluster;
import com.mx.garrano.Interceptor.IMessageEvent;
import com.mx.garrano.Interceptor.IRosterEvent;
import com.mx.garrano.R;
import com.mx.garrano.asynctask.EarlyWarnOperator;
import com.mx.garrano.control.SecondActivityControl;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.http.NetworkControl;
import com.mx.garrano.mediarecorder.DeviceUtils;
import com.mx.garrano.model.EarlyWarnInfo;
import com.mx.garrano.model.StudyCluster;
import com.mx.garrano.model.StudyMessage;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.notify.FastSelectTab;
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

/**
 * Implements OnClickListener only for the alarm banner and its close icon, which `onClick` tells
 * apart by view id; every other view gets its own anonymous listener.
 */
public class SecondActivity extends BaseActivity implements
		OnClickListener {

	/** 页面显示的消息列表 */
	private List<StudyMessage> messages = new ArrayList<StudyMessage>();
	/** 标题栏 */
	private RelativeLayout titleBar;
	/** 消息列表 */
	private ListView listView;
	/**
	 * Inflates the shared long-press and cluster-notice dialog layout; the adapter keeps its own
	 * inflater.
	 */
	private LayoutInflater inflater;
	/** 消息列表适配器 */
	public MessagesListAdapter mAdapter;
	/** 无消息显示图 */
	private RelativeLayout NoMessageLayout;
	/** 事件控制器 */
	private SecondActivityControl control;
	/** 加载提示 */
	private Loading loading;
	
	/** 未读预警消息提示栏 */
	private RelativeLayout alarmContainer;
	/** 预警标题 */
	private TextView alarmTitle;
	/** 预警时间 */
	private TextView alarmDate;
	/** 关闭预警大图标 */
	private ImageView alarmCancel;
	
	/** 屏幕宽度 */
	private int screenWidth = 0;
	/** 无网络提示栏 */
	private RelativeLayout noNetworkTips;

	/** 显示是否在前台的标志 */
	public boolean IS_VISIABLE = true;

	/** 搜索弹出框 */
	private MyPopUpWindow popUpWindow;

	/** 记录选中预案(疏散预案)的值 **/
	private SafeTrainStruct safeTrainStruct = new SafeTrainStruct();
	
	/** 用户选择的记录(疏散预案)的iD **/
	private String selectedJid = "";
	/** 弹出框 */
	private Dialog dialog;

	/**
	 * Fallback avatars, one per kind of conversation; `getView` picks one by account type and
	 * level. Each shows the same drawable for an empty or failed URI, caches in memory and on
	 * disk, and rounds corners with radius 90.
	 */
	public DisplayImageOptions options;
	public DisplayImageOptions options_group;
	public DisplayImageOptions options_safegroup;
	public DisplayImageOptions orgoptions;
	public DisplayImageOptions classoptions;
	public DisplayImageOptions depoptions;
	public DisplayImageOptions schooloptions;

	/**
	 * The order matters: `requestWindowFeature` must run before `setContentView`, and every
	 * `findViewById` must run after it. `messages` is still empty when this ends, so the
	 * placeholder shows until `onResume` loads the list.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_second);
		// Converts 23dp to pixels; at density 2.0 this gives 46, and the row avatars are rounded
		// to `headSize * 2`, here 92.
		headSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				23, getResources().getDisplayMetrics());

		inflater = LayoutInflater.from(this);
		loading = new Loading(this, R.style.alertdialog_theme);
		
		//预警提示框
		alarmContainer = (RelativeLayout)findViewById(R.id.rl_alarm_container);
		alarmTitle = (TextView)findViewById(R.id.tv_alarm_title);
		alarmDate = (TextView)findViewById(R.id.tv_alarm_date);
		alarmCancel = (ImageView)findViewById(R.id.iv_alarm_cancel);
		alarmContainer.setOnClickListener(this);
		alarmCancel.setOnClickListener(this);
		
		listView = (ListView) findViewById(R.id.listview);
		titleBar = (RelativeLayout) findViewById(R.id.title);
		NoMessageLayout = (RelativeLayout) findViewById(R.id.layout_nomessage);
		// The adapter reads the outer `messages` list directly, so every reload must change that
		// same list object and then call `notifyDataSetChanged`.
		mAdapter = new MessagesListAdapter(this);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(itemLongClickListener);

		//初始化头像
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.head_boy_circle)
				.showImageOnFail(R.drawable.head_boy_circle).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(90)).build();

		//初始化头像
		classoptions = new DisplayImageOptions.Builder()
		                   .showImageForEmptyUri(R.drawable.icon_class)
						   .showImageOnFail(R.drawable.icon_class)
		                   .cacheInMemory(true)
		                   .cacheOnDisc(true)
				           .displayer(new RoundedBitmapDisplayer(90)).build();
		//初始化头像
		depoptions = new DisplayImageOptions.Builder()
		                    .showImageForEmptyUri(R.drawable.icon_department)
						    .showImageOnFail(R.drawable.icon_department)
		                    .cacheInMemory(true).cacheOnDisc(true)
				            .displayer(new RoundedBitmapDisplayer(90)).build();
		//初始化头像
		schooloptions = new DisplayImageOptions.Builder()
		                     .showImageForEmptyUri(R.drawable.icon_school)
						     .showImageOnFail(R.drawable.icon_school)
		                     .cacheInMemory(true).cacheOnDisc(true)
				             .displayer(new RoundedBitmapDisplayer(90)).build();
		//初始化头像
		orgoptions = new DisplayImageOptions.Builder()
						 .showImageForEmptyUri(R.drawable.icon_bureau)
						 .showImageOnFail(R.drawable.icon_bureau)
						 .cacheInMemory(true).cacheOnDisc(true)
				         .displayer(new RoundedBitmapDisplayer(90)).build();
		//初始化群头像
		options_group = new DisplayImageOptions.Builder()
		                    .showImageForEmptyUri(R.drawable.cluster_head)
						    .showImageOnFail(R.drawable.cluster_head)
						    .cacheInMemory(true).cacheOnDisc(true)
				            .displayer(new RoundedBitmapDisplayer(90)).build();
		//初始化疏散操群头像
		options_safegroup = new DisplayImageOptions.Builder()
									.showImageForEmptyUri(R.drawable.safetrain_cluster_head)
									.showImageOnFail(R.drawable.safetrain_cluster_head)
									.cacheInMemory(true).cacheOnDisc(true)
									.displayer(new RoundedBitmapDisplayer(90)).build();

		// Must run before the first `getView`, since every fallback avatar goes through the shared
		// ImageLoader instance.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

		
		// 扫一扫点击事件
		findViewById(R.id.iv_scan).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) { 
				// 扫一扫
				Intent intent = new Intent(SecondActivity.this, ScanActivity.class);
				intent.putExtra("from",  1);
				startActivity(intent);
			}
		});

		// 无动态显示图
		updateEmptyView();

		// 顶部搜索
		searchButton = (ImageView) findViewById(R.id.search);
		searchButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A new popup is built on each tap. The negative y offset equal to the title bar's
				// height puts it over the bar instead of below it.
				popUpWindow = new MyPopUpWindow(SecondActivity.this, 0);
				popUpWindow.showAsDropDown(titleBar, 0, -titleBar.getHeight());
			}
		});

		// 发起会话点击事件
		findViewById(R.id.button_add).setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(SecondActivity.this, FastSelectTab.class);
				startActivity(intent);
			}
		});

		// Created after all views are bound. `removeEvent` in `onDestroy` hands teardown to this
		// object, so it must not be null by then.
		control = new SecondActivityControl(this);
		screenWidth = DeviceUtils.getScreenWidth(this);

		noNetworkTips = (RelativeLayout) findViewById(R.id.no_network_tips);
		noNetworkTips.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// API 11 and higher open the general settings screen; API 10 and lower open the
				// wireless settings screen.
				if (Build.VERSION.SDK_INT > 10) {
					startActivity(new Intent(
							android.provider.Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(
							android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});

		// 设置网络监听广播
		IntentFilter filter = new IntentFilter();
		filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		// Each connectivity broadcast makes `networkReceiver` show or hide the no-network bar.
		registerReceiver(networkReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after `super.onDestroy()` and hands event cleanup to `control`.
		removeEvent();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends the home intent instead of finishing, so this activity stays in its task with
		// its state. Menu returns true without reaching the superclass, which consumes it; all
		// other keys go to the default handling.
		boolean handle = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		} else if (keyCode != KeyEvent.KEYCODE_MENU) {
			handle = super.onKeyDown(keyCode, event);
		}
		return handle;
	};

	@Override
	protected void onPause() {
		// Public flag that other code can read to know whether this list is in the foreground.
		IS_VISIABLE = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		IS_VISIABLE = true;
		// Clicks were turned off in `onClick` to block a second entry into the alarm screen;
		// coming back makes the banner tappable again.
		alarmContainer.setClickable(true);

		// The list is cleared and reloaded on every resume, so rows never build up across visits.
		// `showAlarmMsg` returns at once, and the banner changes later when its thread posts to
		// `alarmHandler`.
		messages.clear();
		// 预警分析
		showAlarmMsg();
		DBManager.Instance(this).getNotifyMessageDb().queryMessageRecentlyMessageList(messages, -1);
		mAdapter.notifyDataSetChanged();
		updateEmptyView();
		super.onResume();
	}

	protected void onStop() {
		super.onStop();
		ImageLoader.getInstance().stop();
	}

	/** 更新消息列表 */
	public void onUiChange(IChatEvent event) {
		// For `on_receive`, a null list means a single message. The list reloads only if that
		// message is present, and an empty list returns without touching the view. `on_send_start`
		// needs a message, and every other type always reloads.
		if (event.getType() == IChatEvent.eMsgType.on_receive) {
			List<StudyMessage> list = event.getMessagesList();
			if (list == null) {
				if (event.getMessage() != null) {
					messages.clear();
					DBManager.Instance(this).getNotifyMessageDb().queryMessageRecentlyMessageList(messages, -1);
					mAdapter.notifyDataSetChanged();
					updateEmptyView();
				}
				return;
			}else if(list.size() == 0){
				return ;
			}
			messages.clear();
			DBManager.Instance(this).getNotifyMessageDb().queryMessageRecentlyMessageList(messages, -1);
			mAdapter.notifyDataSetChanged();
		} else if (event.getType() == IChatEvent.eMsgType.on_send_start) {
			if (event.getMessage() == null) {
				return;
			}
			messages.clear();
			DBManager.Instance(this).getNotifyMessageDb().queryMessageRecentlyMessageList(messages, -1);
			mAdapter.notifyDataSetChanged();
		} else {
			messages.clear();
			DBManager.Instance(this).getNotifyMessageDb().queryMessageRecentlyMessageList(messages, -1);
			mAdapter.notifyDataSetChanged();
		}

		updateEmptyView();
	}

	/**
	 * Any cluster change reloads the whole list from the database, since names and latest lines
	 * may have changed.
	 */
	public void onUiChange(IClusterEvent event) {
		messages.clear();
		DBManager.Instance(this).getNotifyMessageDb().queryMessageRecentlyMessageList(messages, -1);
		mAdapter.notifyDataSetChanged();

		updateEmptyView();
	}

	/**
	 * 群删除事件
	 * 
	 * @param id
	 */
	public void onUiChange(IDelCluster id) {

		// Reloads the list and then builds a notice dialog in the shared `dialog` slot, closing
		// any dialog already open.
		messages.clear();
		DBManager.Instance(this).getNotifyMessageDb().queryMessageRecentlyMessageList(messages, -1);
		mAdapter.notifyDataSetChanged();

		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		View longDialogView = inflater.inflate(R.layout.item_long_click, null);
		dialog = new Dialog(this, R.style.alertdialog_theme);
		dialog.setContentView(longDialogView);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		TextView title = (TextView) longDialogView.findViewById(R.id.title);
		TextView del = (TextView) longDialogView.findViewById(R.id.textView1);
		TextView know = (TextView) longDialogView.findViewById(R.id.textView2);
		know.setText(getResources().getString(R.string.I_know));
		String userName = PreferencesUtils.getSharePreStr(this, "account_username");
		userName = userName.trim();
		// Three wordings are possible. If the current user is the cluster's manager, `del_group3`
		// is filled with the cluster name. Otherwise type 100 reads as "disbanded by the manager",
		// and any other type reads as "removed from the cluster by the manager".
		title.setText(id.getCluster().getManager().equals(userName) ? String.format(getResources().getString(R.string.del_group3), id.getCluster().getName())
				: id.getType() == 100 ? id.getCluster().getName() + "群已被" + id.getCluster().getManager() + "解散" : String.format("您已被群管理员(%s)移出'%s'群", id.getCluster().getManager(), id.getCluster().getName()));
		del.setVisibility(View.GONE);
		know.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.getWindow().getAttributes().width = LayoutParams.FILL_PARENT;// 设置dialog宽度为铺满
		// The dialog is not shown here. Two seconds later `alarmHandler` gets what 1, which
		// reaches its default branch and calls `dialog.show()`.
		alarmHandler.sendEmptyMessageDelayed(1, 2000);
		updateEmptyView();
	}

	/** 删除消息事件 */
	public void onUiChange(IMessageEvent event) {
		// Only `on_del` with a message reloads from the database; every other type just redraws
		// what is already loaded.
		if (event.getType() == IMessageEvent.eMsgExecution.on_del) {
			if (event.getMessage() == null) {
				return;
			}
			deleOneMessage(event.getMessage());
		}
		mAdapter.notifyDataSetChanged();
		updateEmptyView();
	}

	/** 通讯录或好友变化事件 */
	public void onUiChange(IRosterEvent event) {
		// Roster changes only redraw, because `getView` looks up names and cached avatars from the
		// roster for each row; the list itself is not reloaded.
		if (event.getRousterOperate() == IRosterEvent.RousterOperate.updateAddressBook
				|| event.getRousterOperate() == IRosterEvent.RousterOperate.updateAddressBookExceptPubsub
				|| event.getRousterOperate() == IRosterEvent.RousterOperate.updateFriend) {
			mAdapter.notifyDataSetChanged();
		}
		updateEmptyView();
	}

	/********************************************************
	 * UI反应
	 *******************************************************/

	/** 处理预警提示栏及弹出框的显示 */
	Handler alarmHandler = new Handler () {

		// Dispatches on `what`. 300 fills and shows the banner from `alarmMessage` and `warnInfo`,
		// and hides it if either is null. -300 hides it. Any other value, such as the delayed 1
		// from the cluster-deletion handler, shows the pending dialog.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 300) {
				if (alarmMessage != null && warnInfo != null) {
					alarmContainer.setVisibility(View.VISIBLE);
					alarmTitle.setText(alarmMessage.getMessageTitle());
					if (StringUtils.isNullOrEmpty(warnInfo.getAlarmtime())) {
						alarmDate.setVisibility(View.GONE);
					} else {
						alarmDate.setText("预警时间：" + warnInfo.getAlarmtime());
					}
				} else {
					alarmContainer.setVisibility(View.GONE);
				}
			} else if (msg.what == -300) {
				alarmContainer.setVisibility(View.GONE);
			} else {
				if (dialog != null) {
					dialog.show();
				}
			}
		};
	};

	/** 更新列表空时显示内容 */
	private void updateEmptyView() {
		// Shows the placeholder when the list is null or empty and the list view otherwise; every
		// path that reloads or removes rows calls it afterwards.
		if (messages == null || messages.size() == 0) {
			listView.setVisibility(View.GONE);
			NoMessageLayout.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			NoMessageLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 清空列表 
	 */
	public void clear(){
		// Only empties the backing list; the caller must call `notifyDataSetChanged` and
		// `updateEmptyView` to update the screen.
		messages.clear();
	}
	/**
	 * 重新加载消息列表
	 */
	public void deleOneMessage(StudyMessage msg){
		// The argument is not used: the whole list is reloaded from the database, which by then no
		// longer returns the deleted conversation. There is no adapter notify here;
		// `onUiChange(IMessageEvent)` does that after calling this.
		messages.clear();
		DBManager.Instance(this).getNotifyMessageDb().queryMessageRecentlyMessageList(messages, -1);
	}
	
	/********************************************************
	 * 控件事件
	 *******************************************************/

	private AdapterView.OnItemClickListener itemClickListener = new OnItemClickListener() {
		// Taps are ignored while a dialog is open. Routing order: account type 11 goes to the plan
		// flow, then message type 200 opens friend handling, and type 300 does nothing here. Next,
		// account type 2 or message type 201/202 opens `ChatActivity`, account type 6 opens the
		// cluster chat, and anything else opens `NotificationChatActivity` with its account type.
		public void onItemClick(AdapterView<?> parent, View view, int position,      
				long id) {	
			if (dialog != null && dialog.isShowing()) {
				return;
			}
			StudyMessage message = messages.get(position);
			if (message == null) { 
				return;
			}
			Intent intent = new Intent();
			if (message.getAccountType() == 11) {
				// Stored so `safeStatusCallback`, which runs later, knows which group's messages
				// to mark with status 1.
				selectedJid = message.getToJid();
				openSafeTrain(message);
				return ;
			} else if (message.getMessageType() == 200) {
				intent.setClass(SecondActivity.this,FriendHandleActivity.class);
				startActivity(intent);
				return ;
			} else if (message.getMessageType() == 300) {
				// 预警消息不在此处处理
			}else{
				if (message.getAccountType() == 2 || message.getMessageType() == 201 || message.getMessageType() == 202) {
					intent.putExtra("ID", message.getToJid());
					intent.putExtra("NICK", message.getToName());
					intent.putExtra("IMAGEURL", message.getToImageURL());
					intent.setClass(SecondActivity.this,ChatActivity.class);
					startActivity(intent);
					return ;
				} else if (message.getAccountType() == 6) {
					intent.setClass(SecondActivity.this, NotificationChatActivity.class);
					intent.putExtra("NAME", message.getToName());
					intent.putExtra("ID", message.getToJid());
					StudyCluster cluster = new StudyCluster();
					cluster.setId(message.getToJid());
					// Fills `cluster` from the database by jid, so the chat screen gets the stored
					// details and not just the id set above.
					DBManager.Instance(SecondActivity.this).getClusterDb().queryOneCluster(cluster, message.getToJid());
					//判断是否需要显示上次未读消息的红线
					int notReadCount = DBManager.Instance(SecondActivity.this).getNotifyMessageDb().queryNotifyMessageNotReadCount(message.getToJid(), -1);
					// The unread reminder applies only above 20 unread messages. For example, with
					// 25 unread and no matching @all or broadcast message, the earliest unread
					// message goes with remindType 25. If such a message exists, it goes alone
					// with remindType 0. With 20 or fewer, neither reminder extra is set.
					if (notReadCount>20) {
						String userName = PreferencesUtils.getSharePreStr(SecondActivity.this, "account_username");
						//以条件到库中查找
						StudyMessage msg = DBManager.Instance(SecondActivity.this).getNotifyMessageDb().queryLatestOrFirstHasAppointjidsMessage(message.getToJid() ,userName,0);
						if (msg == null) {
							//全部未读消息有几条  传递最早一条未读消息  
							intent.putExtra("remindMessage", DBManager.Instance(SecondActivity.this).getNotifyMessageDb().queryFirstNotReadMessage(message.getToJid()));
							intent.putExtra("remindType", notReadCount);//类型是所有未读消息
						}else{
							//有全体@或者群主广播的类型 就只显示一条未读
							intent.putExtra("remindType", 0);
							intent.putExtra("remindMessage", msg);
						}
					}
					intent.putExtra("cluster", cluster);
					intent.putExtra("accountType", 6);
					intent.putExtra("notReadCount", notReadCount);
					startActivity(intent); 
					return ;
					
				}else{
					
					intent.setClass(SecondActivity.this, NotificationChatActivity.class);
					intent.putExtra("NAME", message.getToName());
					intent.putExtra("ID", message.getToJid());
					intent.putExtra("accountType", message.getAccountType());
					startActivity(intent);
					return ;
				}
			}
		}
	};

	/**
	 * `message` is captured as final so the delete listener can act on this row after the dialog
	 * opens. Any open dialog is closed first because only one `dialog` reference is kept.
	 */
	private AdapterView.OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			final StudyMessage message = messages.get(position);
			
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			View longDialogView = inflater.inflate(R.layout.item_long_click, null);
			dialog = new Dialog(SecondActivity.this, R.style.alertdialog_theme);
			dialog.setContentView(longDialogView);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			
			TextView title = (TextView) longDialogView.findViewById(R.id.title);
			TextView del = (TextView) longDialogView.findViewById(R.id.textView1);
			TextView know = (TextView) longDialogView.findViewById(R.id.textView2);
			title.setText(message.getToName());
			del.setText(getResources().getString(R.string.del_btn));
			know.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			del.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					message.setStatus(1);
					// Updates the database by jid with the value 1 so later reloads leave this
					// conversation out. Status 1 is also set on the in-memory object.
					DBManager.Instance(SecondActivity.this).getNotifyMessageDb().updateShowTypebyJid(message.getToJid(), 1,1);
					// Announces the deletion on the default EventBus so any subscriber can react,
					// then removes the row locally.
					EventBus.getDefault().post(new IMessageEvent(message.getToJid(), IMessageEvent.eMsgExecution.on_del));
					// `List.remove(Object)` drops the first element equal to `message`, that is,
					// the row that was long-pressed.
					messages.remove(message);
					mAdapter.notifyDataSetChanged();
					dialog.dismiss();
					updateEmptyView();
				}
			});
			dialog.getWindow().getAttributes().width = LayoutParams.FILL_PARENT;//设置dialog宽度为铺满
			dialog.show();
			
	      return true;
		}
	};
	
	/** 搜索图标 */
	private ImageView searchButton;

	/**
	 * Rows come straight from the outer `messages` list. `getItem` and `getItemId` return fixed
	 * values, so listeners index `messages` by position and do not use the adapter.
	 */
	public class MessagesListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MessagesListAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return messages.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Standard holder reuse: views are looked up once per inflated row and kept in its tag.
		 * Every field is then reset on each call, so a recycled row never shows stale data.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.message_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.headPhoto = (ImageView) convertView.findViewById(R.id.head_photo);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.message = (TextView) convertView.findViewById(R.id.message);
				holder.badgeView = (BadgeView) convertView.findViewById(R.id.badgeView);
				holder.type = (TextView) convertView.findViewById(R.id.tv_type);
				holder.groupSender = (TextView) convertView.findViewById(R.id.tv_groupsender);
				holder.groupAppointMe = (TextView) convertView.findViewById(R.id.tv_group_appoint_me);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			StudyMessage message = messages.get(position);

			// Queries the database for each drawn row. For example, 150 unread shows "99+", 7
			// shows "7", and 0 hides the badge.
			int notRead = DBManager.Instance(SecondActivity.this).getNotifyMessageDb().queryNotifyMessageNotReadCount(message.getToJid(), -1);
			if (notRead > 0) {
				if (notRead > 99) {
					holder.badgeView.setText("99+");
				} else {
					holder.badgeView.setText(String.valueOf(notRead));
				}
				holder.badgeView.setVisibility(View.VISIBLE);
			} else {
				holder.badgeView.setVisibility(View.GONE);
			}
			
			String sender = "";
			// Only group rows (account types 6 and 11) get a sender prefix. Type-8 messages use
			// the sender JID and name, and others use the from JID and name. The current user's
			// own messages get no prefix, and other senders get their name plus a colon.
			if (message.getAccountType() == 6 || message.getAccountType() == 11) {
				String senderJid;
				String senderName;
				if (message.getMessageType() == 8) {
					senderJid = message.getSenderJID();
					senderName = message.getSenderName();
				} else {
					senderJid = message.getFromJID();
					senderName = message.getFromName();
				}

				if (senderJid.equals(PreferencesUtils.getSharePreStr(SecondActivity.this, "account_username"))) {
					sender = "";
				} else {
					sender = senderName + ":";
				}

				// 管理类与控制类消息不显示发送者名字
				int msgType = message.getMessageType();
				// Control and management types 1000 and 100 to 103 clear the prefix even when
				// another member sent them.
				if (msgType == 1000 || msgType == 100 || msgType == 101
						|| msgType == 102 || msgType == 103) {
					sender = "";
				}
			}
			holder.groupSender.setText(sender);

			// Adds the "someone @ me" tag for group rows where an unread message names the current
			// user.
			String appoint = getAtMeHint(message);
			holder.groupAppointMe.setText(appoint);

			// The looked-up roster entry, which may be null, is used below both as a name fallback
			// and as a cached avatar source.
			StudyRouster ros = DBManager.Instance(SecondActivity.this).getRousterDb().queryByJid("", message.getToJid());
			Date date = new Date(message.getDate());
			Date today = new Date();
			// Both dates are formatted with the year-month-day pattern; equal strings mean the
			// same calendar day. For example, a message at 09:05 today shows " 09:05" with a
			// leading space, and an older one shows the month-day pattern.
			SimpleDateFormat format = new SimpleDateFormat(getResources().getString(R.string.year_month_day));
			if (format.format(today).equals(format.format(date))) {
				SimpleDateFormat format2 = new SimpleDateFormat(" HH:mm");// 显示具体时间
				holder.time.setText(format2.format(date));
			} else {
				SimpleDateFormat format3 = new SimpleDateFormat(getResources().getString(R.string.month_day));// 显示月和天
				holder.time.setText(format3.format(date));
			}

			// Level 4 shows the type label. The same level later picks a cluster avatar.
			if (message.getLevel() == 4) {
				holder.type.setVisibility(View.VISIBLE);
			} else {
				holder.type.setVisibility(View.GONE);
			}

			// Name fallback order: the stored display name if it is non-empty, then the roster
			// nickname, then the raw jid.
			if (message.getToName() != null && message.getToName().length() > 0) {
				holder.name.setText(message.getToName());
			} else if (ros != null) {
				holder.name.setText(ros.getNickName());
			} else {
				holder.name.setText(message.getToJid());
			}

			Bitmap bit2;
			// A cached roster avatar is used only if its bytes exist, its stored URL equals the
			// message's URL and the bytes decode. Otherwise type 200 gets the new-friend drawable,
			// and the rest are loaded by URL with the options that match the account type.
			if (ros != null && ros.getHeadImage() != null && ros.getHeadImage().length > 0 && ros.getHeadUrl().equals(message.getToImageURL())
					&& (bit2 = Utils.Bytes2Bimap(ros.getHeadImage())) != null) {
				Bitmap bit = ImageTools.bitmap2Round(bit2, headSize * 2);
				holder.headPhoto.setImageBitmap(bit);
			} else if (message.getMessageType() == 200) {
				Bitmap bitmap1 = BitmapFactory.decodeResource(SecondActivity.this.getResources(), R.drawable.new_friend);
				Bitmap bitmap2 = ImageTools.bitmap2Round(bitmap1, headSize * 2);
				holder.headPhoto.setImageBitmap(bitmap2);
			} else {
				if (message.getAccountType() == 2) {
					// 默认为好友头像
					ImageLoader.getInstance().displayImage(message.getToImageURL(), holder.headPhoto, options);
				}
				if (message.getLevel() == 4) {
					// 重置默认头像为群头像
					StudyCluster cluster = new StudyCluster();
					DBManager.Instance(SecondActivity.this).getClusterDb().queryOneCluster(cluster, message.getToJid());
					// Prefers the cluster's own stored photo. Without one, account type 11 uses
					// the evacuation-group fallback and other groups use the generic group
					// fallback, both with the message URL. Departments, classes, schools and
					// offices pass no URL, so their options' empty-URI drawable shows.
					if (cluster != null && cluster.getHeadPhoto().length() > 0) {
						ImageLoader.getInstance().displayImage(cluster.getHeadPhoto(), holder.headPhoto, options_group);
					} else {
						// 类型11为疏散预案群，使用其默认群头像
						if(message.getAccountType() == 11){
							ImageLoader.getInstance().displayImage(message.getToImageURL(), holder.headPhoto, options_safegroup);
						}else{
							ImageLoader.getInstance().displayImage(message.getToImageURL(), holder.headPhoto, options_group);
						}
						
					}
				} else if (message.getAccountType() == 1) {
					// 重置默认头像为部门头像
					ImageLoader.getInstance().displayImage("", holder.headPhoto, depoptions);
				} else if (message.getAccountType() == 3) {
					// 重置默认头像为班级头像
					ImageLoader.getInstance().displayImage("", holder.headPhoto, classoptions);
				} else if (message.getAccountType() == 8) {
					// 重置默认头像为学校头像
					ImageLoader.getInstance().displayImage("", holder.headPhoto, schooloptions);
				} else if (message.getAccountType() == 9) {
					// 重置默认头像为处室头像
					ImageLoader.getInstance().displayImage("", holder.headPhoto, orgoptions);
				} else {
					// 重置默认头像
					ImageLoader.getInstance().displayImage(message.getToImageURL(), holder.headPhoto, options);
				}
			}

			// Types in this list can carry emoticon text, so they go through `ExpressionUtil`;
			// media types get fixed bracket labels, and any unlisted type gets the generic media
			// label.
			if (message.getMessageType() == 1
					|| message.getMessageType() == 1000
					|| message.getMessageType() == 100
					|| message.getMessageType() == 101
					|| message.getMessageType() == 102
					|| message.getMessageType() == 103
					|| message.getMessageType() == 200
					|| message.getMessageType() == 201
					|| message.getMessageType() == 202
					|| message.getMessageType() == 300
					|| message.getMessageType() == 400
					|| message.getMessageType() == 401
					|| message.getMessageType() == 402
					|| message.getMessageType() == 403) {
				// 表情
				SpannableString spannableString = ExpressionUtil.getExpressionString(SecondActivity.this, message.getTextContent(), 1);
				holder.message.setText(spannableString);
			} else if (message.getMessageType() == 2) {
				// 图片
				holder.message.setText(getResources().getString(R.string.pic_brackets));
			} else if (message.getMessageType() == 7) {
				holder.message.setText(message.getTextContent());
			} else if (message.getMessageType() == 3) {
				// 语音
				holder.message.setText(getResources().getString(R.string.sound_brackets));
			} else if (message.getMessageType() == 20) {
				// MP3
				holder.message.setText("[MP3]");
			} else if (message.getMessageType() == 21) {
				// 文件
				holder.message.setText(getResources().getString(R.string.file_brackets));
			} else if (message.getMessageType() == 6) {
				// 小视频
				holder.message.setText("[小视频]");
			} else if (message.getMessageType() == 21) {
				// 文件
				holder.message.setText(getResources().getString(R.string.file_brackets));
			} else if (message.getMessageType() == 22) {
				// 链接
				holder.message.setText(getResources().getString(R.string.link_brackets));
			} else if (message.getMessageType() == 8) {
				//公告 可能带有notifyClassify
				if (message.getNotifyClassify() == null || "".equals(message.getNotifyClassify())) {
					// With no classification, this shows "[通知] " plus the title, or just the tag
					// when the title is null.
					String mmsg = message.getMessageTitle() == null?"":message.getMessageTitle();
					holder.message.setText("[通知] "+mmsg);
				}else{
					// With a classification such as "作业", this shows only "[作业] ". The title is
					// added only when the classification is itself 通知, which gives the same form
					// as the unclassified case.
					String mmsg = "["+message.getNotifyClassify()+"] ";
					mmsg = "[通知] ".equals(mmsg)?
							mmsg+(message.getMessageTitle() == null?"":message.getMessageTitle()):mmsg;
					holder.message.setText(mmsg);
					
				}
			} else {
				// 其他媒体
				holder.message.setText(getResources().getString(R.string.media_brackets));
			}

			// `measure(0, 0)` means UNSPECIFIED, which gives each label its natural width. With a
			// 1080px screen, 98dp at density 3 (294px), a 120px type label and a 150px time, the
			// name is capped at 1080 - 294 - 120 - 150 = 516px.
			holder.type.measure(0, 0);
			holder.time.measure(0, 0);
			holder.name.setMaxWidth(screenWidth  
					- PreferencesUtils.dip2px(SecondActivity.this, 98.0F)
					- holder.type.getMeasuredWidth()
					- holder.time.getMeasuredWidth());

			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		// The banner turns off its own clicks before reporting and opening the camera. Each
		// failure path turns them back on, and `onResume` does too once the user returns. The
		// close icon reports command 1 and only hides the banner; the next `showAlarmMsg` run
		// decides whether it comes back.
		switch (v.getId()) {
		case R.id.rl_alarm_container:
			//进入预警页面
			alarmContainer.setClickable(false);
			if (warnInfo != null && alarmMessage != null) {
				sendAlarmCommand(2);
				openAlarmCamera();
			} else {
				Toast.makeText(SecondActivity.this, "消息数据解析失败，无法进入预警详情", Toast.LENGTH_SHORT).show();
				alarmContainer.setClickable(true);
			}
			break;
			//关闭预警提示
		case R.id.iv_alarm_cancel:
			sendAlarmCommand(1);
			alarmContainer.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	/**
	 * Caches the row's child views, stored as the row's tag by `getView`.
	 */
	public final class ViewHolder {
		public TextView time;
		public TextView name;
		public TextView message;
		public TextView type;
		public ImageView headPhoto;
		public BadgeView badgeView;
		public TextView groupSender;
		public TextView groupAppointMe;
	}

	/**
	 * `NetworkControl.getNetworkState` returning false shows the bar, which opens settings when
	 * tapped.
	 */
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (!NetworkControl.getNetworkState(context)) {
				noNetworkTips.setVisibility(View.VISIBLE);
			} else {
				noNetworkTips.setVisibility(View.GONE);
			}
		}
	};
	
	/** 头像大小 */
	private int headSize;
	
	/** 预警消息 */
	StudyMessage alarmMessage;
	/** 预警信息 */
	EarlyWarnInfo warnInfo;

	/**
	 * The plan-status callbacks close the loading dialog by posting what 1 here, not by calling it
	 * directly; other values are ignored.
	 */
	private Handler loadingHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (loading != null) {
					loading.close(null);
				}
				break;

			default:
				break;
			}
		}

	};

	/** 解析摄像头场景展开的Json字符串 */
	private String buildCameraJson(CamerExpandData cameraExpandData) {
		// Builds an array of {name, id, outputcode}, one object per camera, in list order. An
		// empty list gives "[]", and any exception while building gives an empty string.
		String cameraJson = "";
		try {
			JSONArray cameraArray = new JSONArray();
			for (int i = 0; i < cameraExpandData.getCameraList().size(); i++) {
				CameraData cData = cameraExpandData.getCameraList().get(i);
				JSONObject jsonItem = new JSONObject();
				jsonItem.put("name", cData.getName());
				jsonItem.put("id", cData.getId());
				jsonItem.put("outputcode", cData.getOutputcode());
				cameraArray.put(jsonItem);
			}
			cameraJson = cameraArray.toString();
		} catch (Exception e) {
			e.printStackTrace();
			cameraJson = "";
		}
		return cameraJson;
	}

	/**
	 * Non-group rows return an empty string without a database query. Each unread appoint entry is
	 * a comma-separated jid list; for example, "a,b,me" matches when the stored username is "me",
	 * and the first match ends the search.
	 */
	private String getAtMeHint(StudyMessage msg) {
		if (msg.getAccountType() != 6 && msg.getAccountType() != 11){
			return "";
		}
		ArrayList<String> clusterNotReadAppointMsgs = DBManager.Instance(this).getNotifyMessageDb().queryClusterNotifyMessageNotReadAppointJids(msg.getToJid());
		for (int i = 0; i < clusterNotReadAppointMsgs.size(); i++) {
			String[] appointJids = clusterNotReadAppointMsgs.get(i).split(",");
			for (int k = 0; k < appointJids.length; k++) {
				if (appointJids[k].equals(PreferencesUtils.getSharePreStr(this, "account_username"))) {//有@我的
					return "[有人@我]\t";
				}
			}
		}
		return "";
	}

	/**
	 * Reads `warnInfo` and `alarmMessage` without null checks. It is reached only from the banner,
	 * which becomes visible only when `alarmHandler` has seen both non-null. The handle type (2 on
	 * open, 1 on close) and the message's date, as text, go to the service in a bundle.
	 */
	private void sendAlarmCommand(int type) {
		Intent intent = new Intent(this, MyIntentService.class);
		Bundle bundle = new Bundle();
		bundle.putInt("handletype", type);
		bundle.putString("alarminfoid", warnInfo.getAlarminfoid());
		bundle.putString("msgDate", alarmMessage.getDate() + "");
		bundle.putSerializable("msg", alarmMessage);
		intent.putExtra("bundle", bundle);
		intent.putExtra("flagTask", EarlyWarningPopActivity.class.toString());
		startService(intent);
	}

	private void openAlarmCamera() {
		String camIp = warnInfo.getCamerExpandData().getIp();
		if (!StringUtils.isNullOrEmpty(camIp) && camIp.split("\\.").length == 4) {
			try {
				// Always opens the first camera. An empty list throws here, and a non-numeric id
				// throws at `Integer.valueOf`; both reach the catch, which shows the parse-error
				// toast and makes the banner tappable again.
				CameraData camListData = warnInfo.getCamerExpandData().getCameraList().get(0);
				Intent camIntent;
				// Device type 400 selects `VideoPlayActivity`, and any other type selects the
				// `AiHuaPlayer` screen. `CameraUtil.isChannelIdString` then decides whether the
				// channel is sent as a String or an Integer.
				if (warnInfo.getCamerExpandData().getDevicesType() == 400) {
					camIntent = new Intent(this, VideoPlayActivity.class);
				} else {
					camIntent = new Intent(this, AiHuaPlayer.class);
				}
				camIntent.putExtra("taskFlag", EarlyWarningPopActivity.class.toString());
				camIntent.putExtra("cameraId", warnInfo.getCameraid());
				camIntent.putExtra("ip", warnInfo.getCamerExpandData().getIp());
				camIntent.putExtra("port", warnInfo.getCamerExpandData().getPort());
				camIntent.putExtra("user", warnInfo.getCamerExpandData().getUsername());
				camIntent.putExtra("password", warnInfo.getCamerExpandData().getPassword());
				if (CameraUtil.isChannelIdString(warnInfo.getCamerExpandData().getDevicesType())) {
					camIntent.putExtra("chanel", camListData.getId());
				} else {
					camIntent.putExtra("chanel", Integer.valueOf(camListData.getId()));
				}
				camIntent.putExtra("stream", warnInfo.getCamerExpandData().getStream());
				camIntent.putExtra("resolution", warnInfo.getCamerExpandData().getResolution());
				camIntent.putExtra("cameraname", camListData.getName());
				camIntent.putExtra("camerlist", buildCameraJson(warnInfo.getCamerExpandData()));
				camIntent.putExtra("device", warnInfo.getCamerExpandData().getVideodevcicename());
				camIntent.putExtra("devicestype", warnInfo.getCamerExpandData().getDevicesType());
				camIntent.putExtra("selpos", 0);
				camIntent.putExtra("videodeviceid", warnInfo.getCamerExpandData().getVideodeviceid());
				camIntent.putExtra("sversion", warnInfo.getCamerExpandData().getSversion());
				camIntent.putExtra("mac", warnInfo.getCamerExpandData().getMac());
				camIntent.putExtra("outputcode", camListData.getOutputcode());
				startActivity(camIntent);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, DateUtil.getString(SecondActivity.this, R.string.camre_ip_parser_error),Toast.LENGTH_SHORT).show();
				alarmContainer.setClickable(true);
			}
		} else {
			Toast.makeText(this, DateUtil.getString(SecondActivity.this,R.string.camre_ip_error), Toast.LENGTH_SHORT).show();
			alarmContainer.setClickable(true);
		}
	}

/*---------------------------------------疏散预案-------------------------------------------------------*/
	/**
	 * 打开疏散预案训练界面
	 */
	private void openSafeTrain(final StudyMessage msg) {
		// The plan codes come from the message's JSON note. When the note is null or empty, the
		// latest train message for this group is loaded into `msg` and its note is used. A note
		// that is not valid JSON ends the method with no request and no screen.
		String note = msg.getNote();
		if (note == null || note.length() == 0) {
			DBManager.Instance(SecondActivity.this).getNotifyMessageDb().queryLastTrainMessage(msg, msg.getToJid());
			note = msg.getNote();
		}
		try {
			JSONObject object = new JSONObject(note);
			safeTrainStruct.setYaCode(PreferencesUtils.isNull(object, "yaCode"));
			safeTrainStruct.setYaTitle(PreferencesUtils.isNull(object, "yaTitle"));
			safeTrainStruct.setYazxCode(PreferencesUtils.isNull(object, "yaExeCode"));
			// Starts the status request; the result arrives in `safeStatusCallback`, which reads
			// the title and codes stored in `safeTrainStruct` above.
			SafeTrainOperator otrOperator = new SafeTrainOperator(this, safeStatusCallback);
			otrOperator.getSafeStauts(safeTrainStruct.getYaCode());
		} catch (Exception e) {
		}
	}
	/**
	 * 预案执行的ui进入
	 */
	private AsyEvent safeStatusCallback = new AsyEvent() {

		@Override
		public void onSuccess(Object o) {
			try {
				loadingHandler.sendEmptyMessage(1);
				 SafeTarinSatus status = (SafeTarinSatus) o;
			
				 safeTrainStruct.setMyRole(status.getRole());
				 safeTrainStruct.setYazxCode(status.getYaExeCode());
				 safeTrainStruct.setClusterId(status.getGroupId());
				 safeTrainStruct.setYaRunType(status.getYaFlag());
				
				DBManager.Instance(SecondActivity.this).getNotifyMessageDb().updateMessageStatusByGroupJid(1, selectedJid);
				Intent intent = new Intent();
				// Role "0" opens a web view. The username is URL-encoded twice, so a space becomes
				// "+" and then "%2B". If building the URL throws, control falls through to the
				// normal routing below.
				if ("0".equals(status.getRole())) {
					try {
						intent.setClass(SecondActivity.this, WebviewActivity.class);
						intent.putExtra("title", safeTrainStruct.getYaTitle());
						String pcurl = Constants.SAFE_TRAIN_WEB + "/yaAllView.action?action=pcView&listvo.yaCode=" + safeTrainStruct.getYaCode();
						pcurl = String.format(pcurl + "&userCode=" + com.campus.conmon.PreferencesUtils.getSharePreStr(SecondActivity.this, "USER_CODE")
								+"&userName=%s" +"&yaOrgCode="+com.campus.conmon.PreferencesUtils.getSharePreStr(SecondActivity.this, "ORGID"), URLEncoder.encode(URLEncoder.encode(com.campus.conmon.PreferencesUtils.getSharePreStr(SecondActivity.this, "USERNAME"),"UTF-8"),"UTF-8"));
						intent.putExtra("url", pcurl);
						startActivity(intent);
						return;
					} catch (Exception e) {
					}
				}
				// Run flag "2" opens the running screen with the full status. Otherwise role "1"
				// opens the conductor's not-started screen, and any other role opens the
				// executor's not-started screen. All three get the struct as "data".
				if ("2".equals(status.getYaFlag())) {//执行中
					intent.setClass(SecondActivity.this, SafeTrainStartActivity.class);
					intent.putExtra("status", status);
					intent.putExtra("from", 1);
				} else {//未执行
					if ("1".equals(safeTrainStruct.getMyRole())) {//1是指挥人员
						intent.setClass(SecondActivity.this, ConductorNoStartActivity.class);
					} else {
						intent.setClass(SecondActivity.this, ExecutorNoStartActivity.class);
					}
				}
				
				intent.putExtra("data", safeTrainStruct);
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(SecondActivity.this, "预案状态获取失败", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onStart() {
			// Shows the loading dialog while the status request runs; both outcomes close it
			// through `loadingHandler`.
			loading.showTitle("获取预案状态中...");
		}

		@Override
		public void onFailure(Object failMsg) {
			try {
				loadingHandler.sendEmptyMessage(1);
				String msg = (String) failMsg;
				if (msg != null && msg.length() > 0) {
					Toast.makeText(SecondActivity.this, msg, Toast.LENGTH_SHORT).show();
					return;
				}
			} catch (Exception e) {
			}
			Toast.makeText(SecondActivity.this, "预案状态获取失败", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Hands event teardown to `control`; `onDestroy` calls it.
	 */
	public void removeEvent() {
		control.removeEvent();
	}
	
	public void showAlarmMsg() {
		// A new one-thread executor is made on each call. `shutdown` right after `execute` still
		// lets the query run and then ends the thread.
		ScheduledExecutorService threadPool = new ScheduledThreadPoolExecutor(1);
		threadPool.execute(new Runnable() {
				
			@Override
			public void run() {
				// Runs off the main thread and writes both alarm fields before posting.
				// `alarmHandler` was created on the main thread as a field initializer, so the
				// banner update runs there. If no message is found, `warnInfo` keeps its old
				// value, but -300 hides the banner.
				alarmMessage = 	DBManager.Instance(SecondActivity.this).getNotifyMessageDb().queryLastestOneMsg(300, 0, 0);
				if (alarmMessage != null) {
					warnInfo = EarlyWarnOperator.parserWarnData(alarmMessage.getTextContent());
					alarmHandler.sendEmptyMessage(300);
				}else{
					alarmHandler.sendEmptyMessage(-300);
				}
			}
		});
		threadPool.shutdown();
	}
}
