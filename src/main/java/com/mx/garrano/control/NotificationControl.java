/*
 * Turns incoming chat and early-warning events into status-bar notifications and clears them again
 * when read events arrive. One shared instance is registered on EventBus when it is built. Its
 * IChatEvent handler decides whether a message deserves a notification. sendNotify then builds the
 * title, body, icons and optional sound or vibration, and attachContentIntent picks the tap target
 * and a fixed notification id for each category. Those ids are 1 for chat, 2 for warnings, 3 for
 * account type 11 and -2 for types -1/-2, and they are what the IMessageEvent handler cancels.
 * Sound and vibration share a 3 s cooldown flag that a Handler resets after a delay.
 */
package com.mx.garrano.control;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.campus.application.MyApplication;
import com.campus.inspection.activity.OfflineUploadActivity;
import com.mx.garrano.Interceptor.IChatEvent;
import com.mx.garrano.Interceptor.IMessageEvent;
import com.mx.garrano.R;
import com.mx.garrano.activity.ChatActivity;
import com.mx.garrano.activity.FriendHandleActivity;
import com.mx.garrano.broadcastreceiver.NotificationMsgReceiver;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.kernel.KernerHouse;
import com.mx.garrano.model.StudyCluster;
import com.mx.garrano.model.StudyMessage;
import com.mx.garrano.model.StudySetting;
import com.mx.garrano.notify.NotificationChatActivity;
import com.mx.garrano.utils.ACache;
import com.mx.garrano.utils.BadgeUtils;
import com.mx.garrano.utils.ExpressionUtil;
import com.mx.garrano.utils.Utils;

import de.greenrobot.event.EventBus;

import org.jivesoftware.smack.util.StringUtils;

public class NotificationControl {
	private static NotificationControl instance = null;
	private Context context;
	/**
	 * Holds the to-jid of the last message passed to sendNotify. It stays empty until the first
	 * notification, and the IMessageEvent handler ignores every event while it is empty.
	 */
	private String currentJid = "";
	private ExpressionUtil expressionUtil = new ExpressionUtil();
	private NotificationControl(Context context) {
		this.context = context.getApplicationContext();
		EventBus.getDefault().register(this); // 监听数据更新
	}
	private boolean inCooldown = false;// 是否处于冷却状态
	/**
	 * Created without a Looper, so it binds to the looper of the thread that first calls
	 * getInstance. Its only job is to clear inCooldown when the message that sendNotify posts
	 * arrives 3000 ms later.
	 */
	private Handler cooldownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			inCooldown = false;
			super.handleMessage(msg);
		}
	};
	/**
	 * Double-checked lazy singleton. Only the context from the first call is kept, as its
	 * application context; later arguments are ignored.
	 */
	public static NotificationControl getInstance(Context context) {
		if (instance == null) {
			synchronized (NotificationControl.class) {
				if (instance == null) {
					instance = new NotificationControl(context);
				}
			}
		}
		return instance;
	}

	/**
	 * 清除指定id的状态栏通知，-1 清除全部
	 * @param notify_id
	 */
	public void clear(int notify_id) {
		NotificationManager nm = (NotificationManager) context
		.getSystemService(Context.NOTIFICATION_SERVICE);
		if(notify_id==-1){//全部通知
			nm.cancelAll();	
		}else{
			nm.cancel(notify_id); // 清理状态栏通知	
		}	
	}

	@SuppressWarnings("static-access")
	public void onEventMainThread(IChatEvent iChatEvent) {

		// Only plain receives and early-warning receives can produce a notification; every other
		// chat event type is ignored.
		if (iChatEvent.getType() == IChatEvent.eMsgType.on_receive
				|| iChatEvent.getType() == IChatEvent.eMsgType.on_receive_earlywarning) {

			StudyMessage mys = iChatEvent.getMessage();
			if (mys != null) {

					// For account type 11, type 400 notifies only while the app is in the
					// background. Other types notify unless the to-jid equals the jid from
					// getYaJid. Either way, the cache entry keyed by the message's base64 is
					// removed.
					if(mys.getAccountType()==11){
						if (mys.getMessageType() == 400) {
							if(!Utils.isAppOnForeground(context)){
								sendNotify(mys);
							}
						}else{
							String yaJid=KernerHouse.instance().getYaJid();
							String yaerJid=mys.getToJid().trim();
							if(yaJid==null||yaJid.length()==0||!yaerJid.equals(yaJid)){
								sendNotify(mys);
							}
						}
						ACache.get(MyApplication.getInstance()).remove(mys.getMessage_base64());
					}else{					
						// Warning types 300 and 301 notify only when the app is not in the
						// foreground.
						if(mys.getMessageType()==300||mys.getMessageType()==301){
							if (!Utils.isAppOnForeground(context)) {
								sendNotify(mys);
							}
							ACache.get(MyApplication.getInstance()).remove(mys.getMessage_base64());
						}else{	
									
							String to_jid = mys.getToJid().trim();
							String myJid = KernerHouse.instance().getChatFromJid();
							// A non-empty cache entry under this message's base64 key works as a
							// one-shot marker: it is removed and no notification is shown.
							if(!TextUtils.isEmpty(ACache.get(MyApplication.getInstance()).getAsString(mys.getMessage_base64()))){
								ACache.get(MyApplication.getInstance()).remove(mys.getMessage_base64());
							}else{
								// 如果是当前聊天好友消息，则不再产生通知
								if (myJid == null || myJid.length() == 0
										|| !to_jid.equals(myJid)||KernerHouse.instance().getKeyHomeDown()) {
									// Reached when no chat jid is set, when the message belongs to
									// another chat, or when getKeyHomeDown() is true even for the
									// open chat.
									sendNotify(mys);
								}
							}	
						}					
					}				
				}
			}	
	}
	/**
	 * Cancels by the fixed ids that attachContentIntent assigns. on_read cancels id 1 only for
	 * currentJid, on_finish_warning_notify cancels id 2, and on_ya_notify_readed cancels id 3.
	 */
	public void onEventMainThread(IMessageEvent iMessageEvent) {
		if (currentJid.length() == 0) {
			return;
		}
			if (iMessageEvent.getType() == IMessageEvent.eMsgExecution.on_read) {
				if (currentJid.equals(iMessageEvent.getJid())) {// 正在打开聊天对象的信息
					NotificationManager nm = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					nm.cancel(1); // 清理状态栏通知
				}
			}else if(iMessageEvent.getType() == IMessageEvent.eMsgExecution.on_finish_warning_notify){
				NotificationManager nm = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				nm.cancel(2);
				
			}else if (iMessageEvent.getType() == IMessageEvent.eMsgExecution.on_ya_notify_readed) {
					NotificationManager nm = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					nm.cancel(3); // 清理状态栏通知
				}
			}

	/**
	 * 移除事件订阅
	 */
	public void removeEvent() {
		EventBus.getDefault().unregister(this); // 监听数据更新
	}
	/**
	 * 发送通知
	 */
	public void sendNotify(StudyMessage mys){
		if (mys != null) {
			// Recorded before building so the IMessageEvent handler can match later read events
			// against this chat.
			currentJid = mys.getToJid();
			NotificationCompat.Builder notificationbuilder = new NotificationCompat.Builder(
					context);
			// Warnings use the message title, or a fixed default text when it is null or empty.
			// Other messages use the sender name, falling back to the to-jid.
			String st = "";
			if(mys.getMessageType()==300||mys.getMessageType()==301){
				st=StringUtils.isNullOrEmpty(mys.getMessageTitle())?"预警信息":mys.getMessageTitle();
			}else{
				st=StringUtils.isNullOrEmpty(mys.getToName()) ? mys
						.getToJid() : mys.getToName();
			}
			// Body text depends on the message type; for example, type 2 gives "[" plus
			// R.string.image plus "]". Types 22 and 8 and the default case pass text through
			// replaceContent2Des.
			String cu = "";
			if (mys.getMessageType() == 2) {
				cu = "[" + context.getString(R.string.image)+"]";
			} else if (mys.getMessageType() == 6) {
				cu = "[小视频]";
			} else if (mys.getMessageType() == 4
					|| mys.getMessageType() == 7) {
				cu = "[" + context.getString(R.string.media)+"]";
			} else if (mys.getMessageType() == 3) {
				cu = "[" + context.getString(R.string.audio)+"]";
				}else if (mys.getMessageType() == 20) {
				cu = "[" + context.getString(R.string.mp3)+"]";
					}else if (mys.getMessageType() == 21) {
				cu = "[" + context.getString(R.string.file)+"]";
			} else if (mys.getMessageType() == 22) {
				cu = expressionUtil.replaceContent2Des(context, mys.getMessageTitle());
			} else if (mys.getMessageType() == 8) {// 所有删除类型的通知
				String deleteTitle = mys.getMessageTitle()==null?"":mys.getMessageTitle();
				cu = "["+context.getString(R.string.notify_delet_title) + "] "
						+ expressionUtil.replaceContent2Des(context,deleteTitle );
			} else if(mys.getMessageType()==300||mys.getMessageType()==301){
				cu = "[" + context.getString(R.string.notify_early_warning) + "] " + "您有一条预警信息";
			}else{//其它类型普通消息提醒
				cu = expressionUtil.replaceContent2Des(context,
						mys.getTextContent());
			}
			// Level 1 overrides whatever body the type chose, including the warning body.
			if(mys.getLevel()==1){//通知提醒
				String titName = mys.getMessageTitle()==null?"":mys.getMessageTitle();
				cu = "[" + context.getString(R.string.notify) + "] " + expressionUtil.replaceContent2Des(context,titName);
			}			

			// Green light, 300 ms on and 3000 ms off; auto-cancel removes the notification when it
			// is tapped.
			notificationbuilder
					.setContentTitle(st)
					.setContentText(cu)
					.setLargeIcon(
							BitmapFactory.decodeResource(
									context.getResources(),
									R.drawable.ic_launcher))
									.setAutoCancel(true)
									.setLights(0xff00ff00, 300, 3000)
									.setWhen(System.currentTimeMillis());
			// Account type 11 takes precedence for the small icon, then the warning types, and
			// anything else gets the launcher icon.
			if(mys.getAccountType()==11){
				notificationbuilder.setSmallIcon(R.drawable.train_imgsign);
			}else{
				if(mys.getMessageType()==300||mys.getMessageType()==301){
					notificationbuilder.setSmallIcon(R.drawable.warn_notify_icon);
				}else{
					notificationbuilder.setSmallIcon(R.drawable.ic_launcher);
				}
			}
			// Sound and vibration are added only for types -1, -2, 300 and 301, and at most once
			// every 3 s.
			if (mys.getMessageType() == -1 || mys.getMessageType() == -2
					|| mys.getMessageType() == 300 || mys.getMessageType() == 301){
				// The settings row is read only when a sound may be attached. The cooldown starts
				// even when the settings disable both sound and vibration.
				if (!inCooldown) {
					StudySetting mset = DBManager.Instance(context).getMySettingDb().queryIsLocalDb();
					if (mys.getMessageType() != 300 && mys.getMessageType() != 301){
						// setDefaults replaces any earlier flags, so the case where both are on
						// needs one combined call. In the else branch at most one of the two calls
						// runs.
						if (mset.getVoice() == 1 && mset.getShake() == 1) {
							notificationbuilder.setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE);
						}else{
							if (mset.getVoice() == 1) {
								notificationbuilder.setDefaults(Notification.DEFAULT_SOUND);
							}
							if (mset.getShake() == 1) {
								notificationbuilder.setDefaults(Notification.DEFAULT_VIBRATE);
							}
						}
					}else{
						if(mset.getAlarmVoice()==1){
							// Warnings use a raw-resource sound and a pattern of wait 0, vibrate
							// 300, pause 500, vibrate 700 ms. Each is gated by its own alarm
							// setting.
							notificationbuilder.setSound(Uri.parse("android.resource://"+context.getPackageName()+"/" + R.raw.earlywarning));
						}
						if(mset.getAlarmVibrate()==1){
							notificationbuilder.setVibrate(new long[] {0,300,500,700});
						}
					}				
					inCooldown = true;
					cooldownHandler.sendEmptyMessageDelayed(0, 3000); // 3秒提醒一次						
				}
			}					
			// The content intent has to be attached before build(). The returned id decides which
			// earlier notification this one replaces.
			int notify_id = attachContentIntent(mys,notificationbuilder);
			Notification nt = notificationbuilder.build();				
			// The badge is set from the built notification before that notification is posted.
			BadgeUtils.setBadge(context,nt);
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.notify(notify_id, nt)	;
			}
	}
	/**
	 * Picks the tap target and returns the notification id. Each PendingIntent's request code
	 * equals its id and uses FLAG_CANCEL_CURRENT, so each category keeps one notification that
	 * carries the latest message's extras. For example, messages from two different friends both
	 * use id 1, and a tap opens the second friend.
	 */
	private int attachContentIntent(StudyMessage message, NotificationCompat.Builder notificationbuilder){
				int notify_id=1;
				PendingIntent contentIntent;
				if(message.getAccountType()==11){
					Intent yintent = new Intent(context, NotificationMsgReceiver.class);
					yintent.putExtra("msgType", message.getAccountType());
					yintent.putExtra("msgInfo", message);
					contentIntent = PendingIntent.getBroadcast(context,3, yintent,PendingIntent.FLAG_CANCEL_CURRENT);
					notify_id=3;
				}else{
				   if(message.getMessageType()==300||message.getMessageType()==301){
					    Intent mIntent = new Intent(context, NotificationMsgReceiver.class);
						mIntent.putExtra("msgType", message.getMessageType());
					    contentIntent = PendingIntent.getBroadcast(context, 2, mIntent,PendingIntent.FLAG_CANCEL_CURRENT);
						notify_id=2;
				   }else{
					  //普通消息类
					   Intent  mIntent=null;
					   // Types -1 and -2 share id -2. Type -1 gets an empty Intent, while type -2
					   // opens OfflineUploadActivity with from=1.
					   if((message.getMessageType()==-1)|| (message.getMessageType()==-2)){
							if (message.getMessageType()==-1){
								mIntent = new Intent();
							}else{
								mIntent = new Intent(context, OfflineUploadActivity.class);
								mIntent.putExtra("from", 1);
							}
							contentIntent = PendingIntent.getActivity(context,
									-2, mIntent,
									PendingIntent.FLAG_CANCEL_CURRENT);
							notify_id=-2;
						}else{
							// Type 200 opens FriendHandleActivity without ID or NAME extras.
							// Account type 2 opens ChatActivity, and any other account opens
							// NotificationChatActivity.
							if (message.getMessageType() == 200) {
								mIntent = new Intent(context,
										FriendHandleActivity.class);
							} else {
								if (message.getAccountType() == 2) {
									mIntent = new Intent(context,
											ChatActivity.class);
								} else {
									mIntent = new Intent(context,
											NotificationChatActivity.class);
									if (message.getLevel() == 4) {// 群组聊天
										// For group chats the cluster is looked up by the to-jid,
										// which also serves as its id, and is passed along.
										StudyCluster cluster = new StudyCluster();
										cluster.setId(message.getToJid());
										DBManager.Instance(context).getClusterDb()
												.queryOneCluster(cluster,
														message.getToJid());
										mIntent.putExtra("cluster", cluster);
									}
								}
								mIntent.putExtra("ID", message.getToJid());
								mIntent.putExtra("NAME", message.getToName());
							}		
							contentIntent = PendingIntent.getActivity(context, 1, mIntent,PendingIntent.FLAG_CANCEL_CURRENT);
							notify_id=1;
						}					  
				   }			   	
				}
				notificationbuilder.setContentIntent(contentIntent);
			return notify_id;					
	 }
}
