/*
 * Binds a list of notification messages to list rows. Each row shows a type label, title, text,
 * sender, time, a day divider, an optional picture, an optional voice clip and a confirmation
 * area. getView fills a recycled row through ViewHolder, resets shared backgrounds and then hands
 * the confirmation area to updateConfirmView. Row taps go to openMessage, which may first call
 * confirmMessage and then opens either an activity screen or a web page; confirmMessage reports
 * receipt to the server and, on success, edits the shared message list and the local database and
 * posts an event. One audio player is shared by all rows and is stopped before another screen
 * opens.
 */
package com.mx.garrano.notify.adjust;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.DateUtil;
import com.campus.activity.WebviewActivity;
import com.campus.application.MyApplication;
import com.campus.clazzcircle.EventsReplyActivity;
import com.campus.conmon.HttpGetNetData;
import com.campus.myinfo.ShareOperator;
import com.campus.notify.activity.MemberDetailActivity;
import com.mx.garrano.Interceptor.ISubmitEvent;
import com.mx.garrano.R;
import com.mx.garrano.activity.ChatActivity;
import com.mx.garrano.audiorecoder.HomeworkAudioPlayer;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.model.StudyMessage;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Rows follow the order of messages, and getItem and getItemId both index by position, so a row's
 * id changes when items before it are removed.
 */
public class NotificationAdapter extends BaseAdapter {
	/**
	 * Held by reference: the constructor and setList store the caller's list, and confirmMessage
	 * may remove from it, so the caller sees those removals.
	 */
	private List<StudyMessage> messages = new ArrayList<StudyMessage>();
	/**
	 * Produces "yyyy-MM-dd HH:mm" strings that getView cuts at fixed offsets; another pattern
	 * would break those substrings.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private Context context;
	/**
	 * Set only once openMessage gets past the activity-id check, so after an early return it still
	 * holds the earlier choice while selPosition already points to the new row.
	 */
	private StudyMessage selNotify; //选中的通知
	/**
	 * Read once from preferences in the constructor. It is compared with sender ids to spot the
	 * user's own messages and is sent with token to the confirm call.
	 */
	private String accountName = "";
	private String token = "";
   //点击事件发生操作的position
	private int selPosition = -1;
	/**
	 * One player serves every row; each path that opens another screen stops it first, and
	 * stopback lets the host stop it.
	 */
	private HomeworkAudioPlayer mAudio;
	
	/**
	 * When 1, a confirmed message is removed from the list; any other value keeps it and updates
	 * its counts in place.
	 */
	private int type = 0;
	private DisplayImageOptions options;
	/**
	 * Target picture width in pixels; pictures are sized width by width/2, so 720 gives 720x360.
	 */
	private int width = 0;
	
	@SuppressLint("NewApi")
	private ImageLoadingListener animateFirstListener = new ImageLoadingListener() {

		@Override
		public void onLoadingCancelled(String arg0, View arg1) {
		}

		@Override
		public void onLoadingComplete(String arg0, View arg1, Bitmap bmp) {
			int width1 = bmp.getWidth();
			int height1 = bmp.getHeight();
			ViewGroup.LayoutParams imgLayoutParams = arg1.getLayoutParams();
			imgLayoutParams.height = width/2;
			imgLayoutParams.width = width;

			ImageView imgThumbView = (ImageView) arg1;
			imgThumbView.setImageBitmap(bmp);
		}

		@Override
		public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
		}

		@Override
		public void onLoadingStarted(String arg0, View arg1) {
		}
	};
	
	public NotificationAdapter(Context context, List<StudyMessage> messages,int width) {
		this.context = context;
		this.messages = messages;
		this.width = width;
		this.accountName = PreferencesUtils.getSharePreStr(context, "account_username");
		this.token = PreferencesUtils.getSharePreStr(context, "TOKEN");
		mAudio = new HomeworkAudioPlayer(context, null, 2,true);
		// These options only turn on the memory cache and are passed to the displayImage call in
		// getView.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.build();
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    //打开通知详情
	private void openMessage(final int position,final ViewHolder b){
		selPosition = position;
		final StudyMessage message = messages.get(position);
		//推出播放音频
		if(mAudio!=null){
			try {
				mAudio.stopPlayer();
			} catch (Exception e) {
			}
		}
		//点接收包
		if(b.confirmLayout.getVisibility()==View.VISIBLE){
			// Opening an unconfirmed notice also confirms it; the test is the button's visibility,
			// so it relies on updateConfirmView having already run for this row.
			confirmMessage(message,b);
		}
		
		//活动类型通知
		String url_n = message.getNotifyUrl();
		boolean isActivity = url_n.contains("filetype=modelplayer");
		String activtyID="";
		if(isActivity){
			// Only reached when the URL contains "filetype=modelplayer". The id is the text
			// between "activityBaseinfo.activity_id=" and "&activityBaseinfo.isJoin". If the first
			// marker is absent, nothing is opened. If the second marker is absent, the whole tail
			// after the first marker is used as the id.
			if (!url_n.contains("activityBaseinfo.activity_id=")) {
				return;
			}
			// For a URL ending "activityBaseinfo.activity_id=42&activityBaseinfo.isJoin=0", the
			// first split keeps "42&activityBaseinfo.isJoin=0" and the second keeps "42".
			activtyID = url_n.split("activityBaseinfo.activity_id=")[1].split("&activityBaseinfo.isJoin")[0];
		}
		
		selNotify = messages.get(position);
		if(isActivity){
			//活动
			Intent intent = new Intent();
	        intent.setClass(context,EventsReplyActivity.class);
	        intent.putExtra("activityIdString", activtyID);
	        context.startActivity(intent);
		}else{
			String url = message.getNotifyUrl();
			Intent intent = new Intent();
			//webview
			intent.setClass(context, WebviewActivity.class);
			intent.putExtra("title", context.getResources().getString(R.string.details));
			intent.putExtra("url", url);
			intent.putExtra("canComplaint", true);
			// Sharing is offered only when the URL carries sharetype=1, and the share payload is
			// built from the message itself.
			if(url.contains("sharetype=1")){
				intent.putExtra("canShare", true);
				intent.putExtra("dataJson", ShareOperator.msg2ShareJson(message));
			}
			// ISMYSELF is added only when the message's sender id equals the logged-in account.
			if(message.getSenderJID().equals(accountName)){
				//自己发出的消息
				intent.putExtra("ISMYSELF", true);
			}
			
			context.startActivity(intent);
		}
	}
	
	//确认收包
	private void confirmMessage(final StudyMessage message, final ViewHolder b){
		
		// The context must be an Activity, since the application object is reached through that
		// cast; any exception, thrown here or in onResult, is swallowed and leaves only the toasts
		// below.
		try {
			((MyApplication) ((Activity)context).getApplication() ).getNetInterFace().ConfirmMsg(this.accountName,
					this.token, message.getId(), new HttpGetNetData.HttpGetInterFace(){

						@Override
						public void onStart() {
						}

						@Override
						public void onResult(String result) {
							try {
								// An empty reply is treated as a network failure and changes
								// nothing.
								if (result.length()<=0) {
									Toast.makeText(context, DateUtil.getString(context, R.string.net_work_erro),Toast.LENGTH_SHORT).show();
									return;
								}

								JSONObject o = new JSONObject(result);
								// equals(false) compares against a boxed Boolean, so only a JSON
								// boolean false takes this branch; any other value present under
								// "ret" goes to the success path.
								if(o.get("ret").equals(false)){
									Toast toast = Toast.makeText(context, o.getString("msg"), Toast.LENGTH_SHORT);
									toast.show();
								}else{
									// type 1 drops the row. Otherwise the counts are changed so
									// updateConfirmView shows the row as confirmed: status 1 hides
									// the confirm button, and 30 total with 5 unconfirmed becomes
									// 4 unconfirmed and 26 confirmed.
									if(type==1){
										messages.remove(message);
									}else{
										SetStudyNotifyConfirm(message);
									}
									// Redraws after the list change, then marks the notice as
									// status 1 in the local database and posts a success event for
									// other subscribers.
									notifyDataSetChanged();
									//更新本地数据库
									DBManager.Instance(context).getNotifyMessageDb().updateNotifyMessagebyNotifyId(message.getId(),1);
									EventBus.getDefault().post( new ISubmitEvent("success", 0));
									Toast toast = Toast.makeText(context, "已确认收到", Toast.LENGTH_SHORT);
									toast.show();
								}
							} catch (Exception e) {}
						}

						//设置统计数据，确认人数+1
						private void SetStudyNotifyConfirm(StudyMessage message) {
							message.setStatisticConfirmType(1);
							message.setUnconfirmedCount(message.getUnconfirmedCount()-1);
						}
						
			});
		} catch (Exception e) {}
	}
	
	//根据统计状态设置确认收包与成员区域
	private void updateConfirmView(ViewHolder b,final StudyMessage message){
		int total = message.getStatisticSumCount();
		int unconfirm = message.getUnconfirmedCount();
		// The confirmed count is derived: total 30 and unconfirmed 5 give "总人数30,已确认25", while
		// unconfirmed 0 or below gives the all-confirmed text.
		int confirm = total - unconfirm;
		boolean visible = false;
		//确认收包
		if(message.getStatisticMark() == 0){
			visible = message.getSenderJID().equals(accountName);
			if(visible){
				b.confirmLayout.setVisibility(View.GONE);
				b.flagImage.setVisibility(View.GONE);
				b.memberLayout.setVisibility(View.VISIBLE);
				//逻辑统计
				if(unconfirm>0){
					b.joinNumText.setText("总人数"+total+",已确认"+confirm);
				}else{
					b.joinNumText.setText("总人数"+total+",全部已确认");
				}
				b.joinNumText.setTextColor(Color.parseColor("#fff98a14"));
				b.checkMemberImage.setVisibility(View.VISIBLE);
				b.lineTopView.setVisibility(View.VISIBLE);
				b.checkMemberLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						//推出播放音频
						if(mAudio!=null){
							try {
								mAudio.stopPlayer();
							} catch (Exception e) {
							}
						}
						
						MemberDetailActivity.startActivity(context, message.getId());
					}
				});
				b.bgChangeLayout.setBackgroundResource(R.drawable.cir_shape_notifytop);
				b.memberLayout.setBackgroundResource(R.drawable.cir_shape_notifybottom);
			}else{
				b.confirmLayout.setVisibility(View.GONE);
				b.flagImage.setVisibility(View.GONE);
				b.memberLayout.setVisibility(View.GONE);
				b.lineTopView.setVisibility(View.GONE);
				b.bgChangeLayout.setBackgroundResource(R.drawable.cir_shape_notifytop);
				// memberLayout is hidden in this case, so the bottom drawable goes on
				// containerLayout instead.
				b.containerLayout.setBackgroundResource(R.drawable.cir_shape_notifybottom);
			}
		}else{
			visible = (message.getStatisticConfirmType() == 0 && message.getSenderJID().equals(accountName))
					 || message.getStatisticConfirmType() == 1 ; 
			
			if(visible){
				//查看确认
				b.confirmLayout.setVisibility(View.GONE);
				b.flagImage.setVisibility(View.GONE);
				b.memberLayout.setVisibility(View.VISIBLE);
				if(unconfirm >0){
					b.joinNumText.setText("总人数"+total+",已确认"+confirm);
				}else{
					b.joinNumText.setText("总人数"+total+",全部已确认");
				}
				b.joinNumText.setTextColor(Color.parseColor("#fff98a14"));
				b.checkMemberImage.setVisibility(View.VISIBLE);
				b.lineTopView.setVisibility(View.VISIBLE);
				b.bgChangeLayout.setBackgroundResource(R.drawable.cir_shape_notifytop);
				b.memberLayout.setBackgroundResource(R.drawable.cir_shape_notifybottom);
			}else{
				b.confirmLayout.setVisibility(View.VISIBLE);
				b.flagImage.setVisibility(View.VISIBLE);
				b.memberLayout.setVisibility(View.VISIBLE);
				if(unconfirm >0){
					b.joinNumText.setText("总人数"+total+",已确认"+confirm);
				}else{
					b.joinNumText.setText("总人数"+total+",全部已确认");
				}
				b.joinNumText.setTextColor(Color.parseColor("#fff98a14"));
				b.checkMemberImage.setVisibility(View.VISIBLE);
				b.lineTopView.setVisibility(View.VISIBLE);
				b.bgChangeLayout.setBackgroundResource(R.drawable.cir_shape_notifytop);
				b.memberLayout.setBackgroundResource(R.drawable.cir_shape_notifybottom);
			}
			// The member-list tap is set for every non-zero mark, including rows that still show
			// the confirm button.
			b.checkMemberLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					//推出播放音频
					if(mAudio!=null){
						try {
							mAudio.stopPlayer();
						} catch (Exception e) {
						}
					}
					MemberDetailActivity.startActivity(context, message.getId());
				}
			});
		}
	}
	
	public StudyMessage getSelNotify() {
		return selNotify;
	}

	public int getSelPosition() {
		return selPosition;
	}
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	/**
	 * Replaces the list reference without redrawing, so call notifyDataSetChanged afterwards.
	 */
	public void setList(List<StudyMessage> messageList){
		this.messages = messageList;
	}

	/**
	 * Keeps a row's views in the row's tag so that recycled rows skip findViewById. Its fields are
	 * filled only in getView.
	 */
	public class ViewHolder{
		RelativeLayout rootLayout;
		TextView titleText;
		TextView contentText;
		TextView fromText;
		TextView timeText;
		ImageView themeImage;
		RelativeLayout confirmLayout; //确认收包View
		LinearLayout memberLayout; //查看参包人员
		TextView joinNumText; //参加人数
		TextView dateDividerText; //日期
		TextView typeText; //通知类型
		TextView lineTopView; //参包人员顶部横线
		ImageView checkMemberImage; // 查看按钮
		ImageView flagImage; //确认图片标志
		RelativeLayout readMoreLayout; //阅读更多
		LinearLayout checkMemberLayout; //查看成员
		LinearLayout containerLayout; //底部内容
		LinearLayout playVoiceLayout; //播放语音
		TextView voiceTimeText; //语音时间
		ImageView audioBgImage; //语音背景图
		RelativeLayout bgChangeLayout; //背景色改变
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder b;
		if (convertView==null) {
		    b = new ViewHolder();
			convertView = View.inflate(context, R.layout.notify_list_item, null);
			b.rootLayout = (RelativeLayout) convertView.findViewById(R.id.ll_root_container);
			b.containerLayout = (LinearLayout) convertView.findViewById(R.id.ll_container1);
			b.titleText = (TextView) convertView.findViewById(R.id.tv_theme_title);
			b.contentText = (TextView) convertView.findViewById(R.id.tv_theme_content);
			b.fromText = (TextView) convertView.findViewById(R.id.tv_theme_from);
			b.timeText = (TextView) convertView.findViewById(R.id.tv_theme_time);
			b.joinNumText = (TextView) convertView.findViewById(R.id.tv_join_num);
			b.themeImage = (ImageView) convertView.findViewById(R.id.iv_theme_img);
			b.flagImage = (ImageView) convertView.findViewById(R.id.iv_flag);
			b.confirmLayout = (RelativeLayout) convertView.findViewById(R.id.layout_confirm);
			b.lineTopView = (TextView) convertView.findViewById(R.id.line_top);
			b.readMoreLayout = (RelativeLayout) convertView.findViewById(R.id.layout_readmore);
			b.checkMemberLayout = (LinearLayout) convertView.findViewById(R.id.layout_checkmember);
			b.memberLayout = (LinearLayout) convertView.findViewById(R.id.layout_member);
			b.dateDividerText = (TextView) convertView.findViewById(R.id.tv_time_divider);
			b.typeText = (TextView) convertView.findViewById(R.id.tv_theme_type);
			b.checkMemberImage = (ImageView) convertView.findViewById(R.id.iv_check_member);
			b.voiceTimeText = (TextView) convertView.findViewById(R.id.leave_voicetime);
			b.playVoiceLayout = (LinearLayout) convertView.findViewById(R.id.leave_play_voice);
			b.audioBgImage = (ImageView) convertView.findViewById(R.id.leave_audio_bg_imge);
			b.bgChangeLayout = (RelativeLayout) convertView.findViewById(R.id.layout_bgchange);
			
			convertView.setTag(b);
		} else {
			b = (ViewHolder)convertView.getTag();
		}
		
		final StudyMessage s = messages.get(position);
		String classify = s.getNotifyClassify();
		// A null, empty or literal "null" classify falls back to the default label.
		if(classify == null || "".equals(classify) || "null".equals(classify)){
			b.typeText.setText("『通知』");
		}else{
			b.typeText.setText("『"+classify+"』");
		}
		b.typeText.setTextColor(Color.parseColor("#14a0f9"));
		b.titleText.setText(s.getMessageTitle());
		if(s.getTextContent()==null || "".equals(s.getTextContent())){
			b.contentText.setVisibility(View.GONE);
		}else{
			b.contentText.setText(s.getTextContent());
			b.contentText.setVisibility(View.VISIBLE);
		}
		if (s.getFromJID().equals(accountName)) {
			b.fromText.setText("我");
		} else {
			b.fromText.setText(s.getFromName());
		}
		// substring(5) drops the year and its dash, leaving "MM-dd HH:mm"; the divider below uses
		// the first ten characters, "yyyy-MM-dd".
		b.timeText.setText(dateFormat.format(new Date(s.getMessageDate())).substring(5));
		//显示日期
		String date = dateFormat.format(new Date(s.getMessageDate())).substring(0, 10);
		// The day divider shows on the first row and wherever a row's day differs from the row
		// above, so grouping depends on the list's order.
		if(position==0){
	    	b.dateDividerText.setText(date);
	    	b.dateDividerText.setVisibility(View.VISIBLE);
	    }else{
	    	String lastDate = dateFormat.format(new Date(messages.get(position-1).getMessageDate())).substring(0, 10);
	    	if(date.equals(lastDate)){
	    		b.dateDividerText.setVisibility(View.GONE);
	    	}else{
	    	    b.dateDividerText.setText(date);
		    	b.dateDividerText.setVisibility(View.VISIBLE);
	    	}
	    }
		//学校通知
		boolean isSchoolNotity = "2".equals(s.getSignaturetype()) && !accountName.equals(s.getFromJID());
		// Only school-signed notices from someone else get an orange, tappable sender that opens a
		// chat with the sender id. Other rows clear the listener so a recycled row loses it.
		if(isSchoolNotity){
			b.fromText.setTextColor(Color.parseColor("#fff98a14"));
			b.fromText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//退出播放音频
					if(mAudio!=null){
						try {
							mAudio.stopPlayer();
						} catch (Exception e) {
						}
					}
					Intent intent = new Intent();
					intent.putExtra("ID", s.getSenderJID());
					intent.setClass(context, ChatActivity.class);
					context.startActivity(intent);
				}
			});
		}else{
			b.fromText.setTextColor(Color.parseColor("#999999"));
			b.fromText.setOnClickListener(null);
		}
		//显示活动图片
		b.themeImage.setImageResource(R.drawable.defult_bg_img);
		// The placeholder set just above keeps a recycled row from showing the previous picture
		// while the new one loads.
		if (s.getImgContent() != null && !"".equals(s.getImgContent()) && !"null".equals(s.getImgContent())) {
			   String imgContent = s.getImgContent();
               // Several URLs may be joined by ';'. Each is mapped to its small version, but only
               // the first is displayed.
               String[] picstr2s = imgContent.split(";");
               List<String> picstr2List = new ArrayList<String>();
               String tempUrl = "";
               for (int i = 0; i < picstr2s.length; i++) {
                   tempUrl = picstr2s[i];
                   //小图片
                   picstr2List.add(Tools.getSmallImageUrl(tempUrl));
               }
               ViewGroup.LayoutParams imgLayoutParams = b.themeImage.getLayoutParams();
               imgLayoutParams.height = width / 2;
               imgLayoutParams.width = width;
               b.themeImage.setLayoutParams(imgLayoutParams);
               ImageLoader.getInstance().displayImage(picstr2List.get(0), b.themeImage,options);
               b.themeImage.setVisibility(View.VISIBLE);
		}else{
			b.themeImage.setVisibility(View.GONE);
        }
		
		//默认色
		b.containerLayout.setBackgroundColor(Color.parseColor("#f6f6f6"));
		b.memberLayout.setBackgroundColor(Color.parseColor("#f6f6f6"));
		b.confirmLayout.setBackgroundColor(Color.parseColor("#f6f6f6"));
		//确认收包处理
		updateConfirmView(b, s);
		//语音处理
		//语音背景图
	    b.audioBgImage.setTag(s.getAudioContent());
		// Voice is hidden when the address is null, empty or "null", or when the length is 0;
		// otherwise the tap passes the address and the background image to the shared player.
		if(s.getAudioContent()==null || "".equals(s.getAudioContent()) || "null".equals(s.getAudioContent()) || s.getAudioLong()==0){
			b.playVoiceLayout.setVisibility(View.GONE);
		}else{
			b.voiceTimeText.setText(s.getAudioLong()+"秒 点击播放");
			b.playVoiceLayout.setVisibility(View.VISIBLE);
			final ImageView imgaudioBgImage = b.audioBgImage;
			b.audioBgImage.setBackgroundResource(R.drawable.voice_gray_sound3);
			b.playVoiceLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mAudio.startPlayTaskAduio(s.getAudioContent(), imgaudioBgImage, s.getAudioContent());
				}
			});	
		}
		//接收信息
		b.bgChangeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openMessage(position, b);
			}
		});
		
		//查看更多
		b.readMoreLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openMessage(position,b);
			}
		});
		
		//确认收包
		b.confirmLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				confirmMessage(s,b);
			}
		});
		
		return convertView;
	}

	/**
	 * Lets the host stop the shared player, for example when leaving the list. Exceptions from
	 * stopPlayer reach the caller here.
	 */
	public void stopback() {
		if(mAudio!=null){
			mAudio.stopPlayer();
		}
	}

}
