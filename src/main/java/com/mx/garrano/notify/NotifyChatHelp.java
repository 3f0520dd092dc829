/*
 * Runs the chat screen's input panels and audio for the owning activity. It toggles the expression
 * pager, the "add more" layout and the picture strip, records sound files, and plays audio
 * messages one after another. It reads the activity's edit text, message list, list view and
 * adapter directly, so it must be built once those exist. Sequential playback shares playingIndex
 * and mInterruptOrderPlay between startPlaySoundsOrder, playVoiceAt and the player's end callback.
 * Picture selection keeps selectTotal, selectPathList and selectImageItems in step, is capped at
 * nine, and caches thumbnails in an LruCache.
 */
package com.mx.garrano.notify;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.hscroll.HorizontalListView;
import com.mx.garrano.R;
import com.mx.garrano.adapter.ExpressionGvAdapter;
import com.mx.garrano.audiorecoder.HomeworkAudioPlayer;
import com.mx.garrano.control.VoiceMsgPlayHelp;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.imagefromlocal.AlbumHelper;
import com.mx.garrano.imagefromlocal.ImageBucket;
import com.mx.garrano.imagefromlocal.ImageItem;
import com.mx.garrano.mediarecorder.DeviceUtils;
import com.mx.garrano.model.StudyMessage;
import com.mx.garrano.utils.ExpressionUtil;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.RecordDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 聊天界面的相关辅助类，用于处理弹窗、录音等操作
 */
public class NotifyChatHelp {

	/**
	 * Number of expression drawables, named f000 upward; it sizes the id table and sets the page
	 * count.
	 */
	public static final int EXPRESS_COUNTS = 107;
	
	private NotificationChatActivity activity;

	private RecordDialog recordDialog;

	private View expressionWindow;

	private ViewPager tabPager;

	private String recordFilePath;

	private RelativeLayout expressSpotLayout;
	private LinearLayout selectSysPicLayout,addMoreLayout;
	private AlbumHelper helper;
	private List<ImageBucket> dataList;
	private LruCache<String, Bitmap> mMemoryCache;
	/**
	 * Adapter for the horizontal picture strip; it reads sysImageItems, so it shows whatever
	 * multiSelectPic last loaded.
	 */
	private MyAdpters adapter = new MyAdpters();
	/**
	 * Number of selected pictures; the strip's click listener keeps it equal to the size of
	 * selectPathList, and closeSelectPic resets it to zero.
	 */
	private int selectTotal = 0;
	private List<String> selectPathList = new ArrayList<String>();
	private List<ImageItem> sysImageItems=new ArrayList<ImageItem>();
	private List<ImageItem> selectImageItems=new ArrayList<ImageItem>();
	private HorizontalListView single_pic_list;

	private String chatFolderName;

	/**
	 * Field initialisers run before the constructor body, so the reflected id table is ready
	 * before initData runs.
	 */
	private int[] expressRcIds = getExpressRcIds();
	private long recordStartTime;
	
	/**
	 * Position in mNotifyMessagesList used by sequential playback; playVoiceAt sets it one past
	 * the message it plays, so the end callback's scan starts after that message.
	 */
	private int playingIndex = -1;
	private HomeworkAudioPlayer audioPlayer;

	/**
	 * While true, the end-of-playback callback plays nothing more; startPlaySoundsOrder and
	 * addMessage clear it to keep playing in order, and stopPlayer sets it.
	 */
	public boolean mInterruptOrderPlay = true;  // 中断顺序播放

	public NotifyChatHelp(NotificationChatActivity activity, String chatFolderName){
		this.activity = activity;
		this.chatFolderName = chatFolderName;
		initData();
	}
	
	/**
	 * Looks up the panel views in the activity's layout and creates the audio player, then builds
	 * the record dialog through initMedia.
	 */
	public void initData() {
		audioPlayer = new HomeworkAudioPlayer(activity, null, 0, true);
		addMoreLayout = (LinearLayout) activity.findViewById(R.id.ll_unify);

		expressionWindow = activity.findViewById(R.id.viewpager_layout);
		expressSpotLayout = (RelativeLayout)activity.findViewById(R.id.express_spot_layout);
		tabPager = (ViewPager)activity.findViewById(R.id.tabpager);
		selectSysPicLayout = (LinearLayout) activity.findViewById(R.id.select_sys_pic);
		single_pic_list = (HorizontalListView) activity.findViewById(R.id.multi_select_pic);

		LayoutInflater inflater = activity.getLayoutInflater();
		View v = inflater.inflate(R.layout.record_dialog, null);

		// 点击输入框时收起表情、更多和选图面板
		activity.mContenEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (expressionWindow.getVisibility() == View.VISIBLE) {
					expressionWindow.setVisibility(View.GONE);
				}
				if (addMoreLayout.getVisibility()==View.VISIBLE) {
					addMoreLayout.setVisibility(View.GONE);
				}
				if (selectSysPicLayout.getVisibility()==View.VISIBLE) {
					selectSysPicLayout.setVisibility(View.GONE);
				}
			}
		});
		
		initMedia();
	}
	
	/**
	 * Gives the record dialog its own inflated layout and image view; recoderAudio and stopRecoder
	 * rely on recordDialog being set here.
	 */
	public void initMedia() {
		recordDialog = new RecordDialog(activity, R.style.dialog);
		View layView = activity.getLayoutInflater().inflate(R.layout.record_dialog, null);
		ImageView imageView = (ImageView)layView.findViewById(R.id.record);

		recordDialog.init(layView, imageView); 
	}

	/**
	 * 显示表情弹窗
	 * @param v
	 */
	public void showExpressionWindow(View v) {
		// The keyboard is hidden first so the panel is not left underneath it.
		hideSoftinput(v);

		if (expressionWindow.getVisibility() == View.VISIBLE) {
			expressionWindow.setVisibility(View.GONE);
		} else {
			expressionWindow.setVisibility(View.VISIBLE);
			
			// The size of f000 is used for every cell when working out how many cells fit.
			int width = DeviceUtils.getScreenWidth(activity);
			Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.f000);
			int expressWidth = bitmap.getWidth();
			int expressHeight = bitmap.getHeight();
			int expressCountInRow = 7;
			// Columns are capped at 7: a 1080 px screen with a 96 px bitmap gives 11, so 7 is
			// kept; a 480 px screen gives 5.
			if (width / expressWidth > expressCountInRow) {
				expressCountInRow = 7;
			}else {
				expressCountInRow = width / expressWidth;
			}
			int dip = 170;//默认3个高度
			// Converts 170 dp to pixels with rounding; at density 2.0 this is 340 px.
			int height2 = (int)(dip * activity.getResources().getDisplayMetrics().density + 0.5f);
			int expressCountInColumn = 3;
			// Rows are capped at 3: 340 / 96 = 3 keeps 3, while 340 / 150 = 2 gives 2.
			if (height2 / expressHeight <= 3) {
				expressCountInColumn = height2 / expressHeight;
			}	
			final int pageSize = expressCountInRow * expressCountInColumn;
			int pageCount;
			// Ceiling division: with 7 × 3 = 21 cells a page, 107 / 21 is 5 remainder 2, so there
			// are 6 pages and the last holds 2.
			if (EXPRESS_COUNTS % pageSize == 0) {
				pageCount = EXPRESS_COUNTS / pageSize;  
			} else {
				pageCount = EXPRESS_COUNTS / pageSize + 1; 
			}
			
			final List<View> pageViews = new ArrayList<View>();
			for (int i = 0; i < pageCount; i++) {
				pageViews.add(createExpressionPage(i, expressCountInRow, pageSize));
			}
			// The dots are rebuilt each time the panel opens, so the old ones are removed first.
			expressSpotLayout.removeAllViews();

			for (int i = 0; i < pageCount; i++) {
				ImageView view = new ImageView(activity);
				// Ids start at 1 so that dot i can refer to the previous dot by id i in its
				// ALIGN_TOP and RIGHT_OF rules.
				view.setId(i+1);
				if (i == 0) {
					// d2 marks the current page and d1 the others; DotPageChangeListener swaps
					// them as pages change.
					view.setBackgroundResource(R.drawable.d2);
				} else {
					view.setBackgroundResource(R.drawable.d1);
				}
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				layoutParams.leftMargin = 10;
				layoutParams.rightMargin = 10;
				layoutParams.bottomMargin = 20;
				// -1 is RelativeLayout.TRUE, which switches the rule on.
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
				if (i!=0) {
					layoutParams.addRule(RelativeLayout.ALIGN_TOP, i);
					layoutParams.addRule(RelativeLayout.RIGHT_OF, i);
				}
				expressSpotLayout.addView(view, layoutParams);
			}

			// Serves the prebuilt pages; instantiateItem adds the page to the pager and returns
			// the view itself as the key, so isViewFromObject compares by identity.
			tabPager.setAdapter(new PagerAdapter() {
				@Override
				public void destroyItem(View arg0, int arg1, Object arg2) {
					((ViewPager) arg0).removeView(pageViews.get(arg1));
				}

				@Override
				public int getCount() {
					return pageViews.size();
				}

				@Override
				public Object instantiateItem(View arg0, int arg1) {
					((ViewPager) arg0).addView(pageViews.get(arg1));
					return pageViews.get(arg1);
				}
				@Override
				public boolean isViewFromObject(View arg0, Object arg1) {
					return arg0 == arg1;
				}
			});
			// A new listener starts at page 0, which matches the freshly highlighted first dot and
			// the new adapter.
			tabPager.setOnPageChangeListener(new DotPageChangeListener());
		}
	}
	
	/**
	 * 显示或隐藏添加更多面板
	 * 
	 */
	public void showAddMore(int isBottom) {
		// 0 toggles the panel; any other value only hides it.
		if (isBottom==0) {
			if (addMoreLayout.getVisibility()==View.GONE) {
				addMoreLayout.setVisibility(View.VISIBLE);	
			}else {
				addMoreLayout.setVisibility(View.GONE);	
			}
		}else {
			addMoreLayout.setVisibility(View.GONE);	
		}
	}

	/**
	 * 播放指定位置的语音消息并标记为已播放
	 */
	private void playVoiceAt(int expressionIndex, final StudyMessage _msg) {
		//获取到声音图标控件
		int view_index = expressionIndex - activity.mListView.getFirstVisiblePosition();
		// ListView has children only for visible rows, so the adapter position is shifted:
		// position 12 with first visible 9 gives child 3.
		View view = activity.mListView.getChildAt(view_index);

		View iv = null;
		// 条目不可见时 iv 为空
		if (view != null) {
			iv = view.findViewById(R.id.left_voice_image);
			View readPoint = view.findViewById(R.id.iv_noread_icon);
			readPoint.setVisibility(View.GONE);
		}

		//声音的状态改变
		if (_msg.getNotifyStatus() == 0){
			// The status changes both in memory and in the database, so the message stays read
			// after a reload and the end callback's scan passes over it.
			_msg.setNotifyStatus(1);
			DBManager.Instance(activity).getNotifyMessageDb().updateNotifyStatusById(1, _msg.getId());
		}
		
		//开始播放一条语音。
		startPlaySound(_msg.getAudioContent(), iv, _msg.getId());

		// 记录顺序播放的下一位置
		playingIndex = expressionIndex+1;

	}
	
	/*********************************/
	//MARK:录音
	/*********************************/
	/**
	 * 开始录音
	 */
	public void recoderAudio() {
		// Stops any playback, then records into a timestamped .mp3 in the chat folder; the full
		// path is kept so stopRecoder can send it.
		try {
			stopPlayer();
			recordStartTime = System.currentTimeMillis();

			// Names have one-second resolution, so two recordings started within the same second
			// get the same file name.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			String name = formatter.format(new Date());
			name = name + ".mp3";
			String dir = creatSoundPath();
			recordFilePath = dir + "/" + name;
			recordDialog.start(dir, name);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 创建sd卡路径
	public String creatSoundPath() {
		// Built from Tools.getExternDir(activity, 1) plus the chat folder; mkdirs creates any
		// missing parent folders, and the path is returned either way.
		String path = Tools.getExternDir(activity, 1) + "/" + chatFolderName;
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		String mimages = Environment.MEDIA_MOUNTED;
		String stateString = Environment.getExternalStorageState();
		if (stateString.equals(mimages)) {
		}
		return path;

	}
	
	/**
	 *  停止录音
	 */
	public void stopRecoder() {
		try {
			if (recordDialog != null) {
				recordDialog.stop();
				long currentTime = System.currentTimeMillis();
				// The duration runs from recordStartTime to just after stop, so the 500 ms pause
				// that follows is not counted.
				long audiTime = currentTime - recordStartTime;
				
				Thread.sleep(500);

				// Any exception before this point ends the method without sending anything.
				activity.sendSoundMessage(audiTime, recordFilePath);
			}
		} catch (Exception e) {
		}

	}

	/*********************************/
	//MARK:播放
	/*********************************/
	
	/**
	 * 开始播放
	 */
	public void startPlaySound(String path, View view, String notifyId) {
		this.audioPlayer.startPlayTaskAduio(path, view, notifyId);
	}
	
	public void setMp3PlayerCurrIcon(View view){
		if(this.audioPlayer != null) {
			this.audioPlayer.setView(view);
		}
	}
	
	public boolean mp3PlayerIsPlayingCurr(String audioFilePath){
		// Only true when the player is not IDLE and its playing URL equals the given path; a null
		// path gives false.
		if(this.audioPlayer != null && this.audioPlayer.getPlayState() != HomeworkAudioPlayer.PLAYER_STATE.IDLE
				&& audioFilePath != null && audioFilePath.equals(this.audioPlayer.getPlayingUrl())) {
			return true;
		}
		return false;
	}

	public void stopPlayer() {
		if (audioPlayer != null) {
			audioPlayer.stop();
			// Setting the flag stops any pending end callback from moving on to the next message.
			this.mInterruptOrderPlay = true;
		}
	}
	
	/**
	 * 首次进入聊天界面触发mp3自动播放。
	 * 策略：从第一个未读的语音消息开始自动连续播放
	 * 			
	 */
	public void firstPlay() {
		
		// Plays only when the message list is non-empty, a player exists and auto-play is on; it
		// starts from findFirstUnreadVoice, whose -1 means nothing plays.
		boolean autoPlay = VoiceMsgPlayHelp.isAutoPlay(this.activity);
		// 判空
		if (!ListUtils.isEmpty(activity.mNotifyMessagesList) && (audioPlayer != null) && autoPlay == true) {
			
				int unreadIndex = this.findFirstUnreadVoice();
				if (unreadIndex >= 0 &&  unreadIndex <= activity.mNotifyMessagesList.size()) {
					this.startPlaySoundsOrder(unreadIndex);
				}
		}
	}
	
	/**
	 * 添加新消息时自动播放未读的语音消息。
	 * 			
	 */
	public boolean addMessage(int position, StudyMessage newMsg) {
		// Only a message of type 3 with non-zero role and status 0 is handled, and only while
		// isBack is false and auto-play is on; true means it was started or queued, false means it
		// was ignored.
		if (newMsg.getMessageType() == 3){
			
			if (newMsg.getRole() != 0 
					&& newMsg.getNotifyStatus() == 0) {
				
				boolean autoPlay = VoiceMsgPlayHelp.isAutoPlay(this.activity);	
				if (activity.isBack == false && audioPlayer != null && autoPlay == true) { 
					// 新通知语音消息自动播放 
					
					if (audioPlayer.getPlayState() == HomeworkAudioPlayer.PLAYER_STATE.IDLE) {
						// The player is idle, so playback starts at the new message.
						this.startPlaySoundsOrder(position);
						
					} else {
						
						// 正在播放时，播完后继续顺序播放
						if (this.mInterruptOrderPlay) {
							// The current playback keeps going, and its end callback scans on from
							// playingIndex and so reaches the new message if it lies after the one
							// playing.
							this.mInterruptOrderPlay = false;
						}
					}
					return true;
				}
			} 
		}
		
		return false;
	}
	
	/**
	 * 顺序播放未读的语音消息
	 * 			
	 */
	public void startPlaySoundsOrder(int startPos) {
		// Status 0 at the start message turns on chaining; any other status plays just that one
		// message.
		try {
			
			if (startPos < 0 || startPos > activity.mNotifyMessagesList.size()) {
				return;
			}
			
			final StudyMessage msg = activity.mNotifyMessagesList.get(startPos);
			
			if (msg == null) {
				return;
			}
			
			if (msg.getNotifyStatus() == 0) {  //顺序播放未读消息
				this.mInterruptOrderPlay = false;
			} else {
				this.mInterruptOrderPlay = true;
			}
			
			playingIndex = startPos;
			
			// Each call replaces the end listener, so only the latest sequence chains.
			audioPlayer.setPlayEndListener(new HomeworkAudioPlayer.PlayEndListener() {

				@Override
				public void onPlayEndListener() {
					// Scans from playingIndex; a null entry ends the scan; the first entry whose
					// view type is 5 with status 0 is played, and if none is found playback ends.
					if (mInterruptOrderPlay == false) {
						int i = playingIndex;
						for(; i < activity.mNotifyMessagesList.size(); i++) {
							final StudyMessage nextMsg = activity.mNotifyMessagesList.get(i);
							if (nextMsg == null) {
								break;
							}
							
							// 找到下一条未读的语音消息
							if (5 == activity.mAdapter.getItemViewType(i) 
									&& nextMsg.getNotifyStatus() == 0) {
								//开始播放下一条语音。
								final int messageIndex_ = i;
								// Posted to the UI thread because playVoiceAt changes list row
								// views.
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										playVoiceAt(messageIndex_, nextMsg);
									}
								});
								break;
							}
						}
					}
				}
			});

			playVoiceAt(playingIndex, msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the index of the first message of type 3 with non-zero role and status 0, or -1 when
	 * there is none.
	 */
	private int findFirstUnreadVoice(){
		
		int index = -1;
		
		for (int i = 0; i < activity.mNotifyMessagesList.size(); i++){
			final StudyMessage msg = activity.mNotifyMessagesList.get(i);
			if (msg.getMessageType() == 3 
					&& msg.getRole() != 0
					&& msg.getNotifyStatus() == 0) {
				
				index = i;
				break;
			}
		}
		return index;
	}
	
	public boolean cancelSpannal() {
		// Returns true only when it hid a visible panel, so a caller can tell whether anything was
		// closed.
		if (expressionWindow.isShown()) {
			expressionWindow.setVisibility(View.GONE);
			
			return true;
		}
		return false;
	}
	
	@SuppressWarnings("deprecation")
	public void multiSelectPic()
	{
		// Reloads the album into sysImageItems, cleared first so entries are not doubled, then
		// puts a "latest" bucket holding all of them at the front of dataList.
		helper = AlbumHelper.getHelper();
		helper.init(activity.getApplicationContext());
		
		if(dataList != null)
		{
			dataList.clear();
		}
		if(sysImageItems!=null) {
			sysImageItems.clear();
		}

		dataList = helper.getImagesBucketList(true,sysImageItems);

		ImageBucket ib = new ImageBucket();
		ib.bucketName = activity.getString(R.string.lastest_pics);
		ib.imageList.addAll(sysImageItems);
		ib.count = sysImageItems.size();
		dataList.add(0, ib);


		// The limit is in bytes because sizeOf returns row bytes × height; a 256 MB heap gives
		// about 51 MB. getBitmapFromLruCache needs this cache, so it works only after
		// multiSelectPic has run.
		int maxMemory = (int)Runtime.getRuntime().maxMemory();
		int cacheSize = maxMemory/5;

		mMemoryCache = new LruCache<String, Bitmap>(cacheSize){
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmapSize(key, bitmap);
			}

			//自定义内存块Bitmap大小实现
			protected int bitmapSize(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
		single_pic_list.setAdapter(adapter);

		single_pic_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes sysImageItems directly, the same list the strip adapter
				// shows.
				ImageItem imageItem=sysImageItems.get(position);
				// Deselecting undoes all four changes; selecting happens only while fewer than 9
				// are chosen, otherwise a toast shows the limit.
				if(imageItem.isSelected)
				{
					selectImageItems.remove(imageItem);
					imageItem.isSelected=false;
					selectTotal--;
					selectPathList.remove(imageItem.imagePath);

					ImageView imageView=(ImageView)view.findViewById(R.id.select_box);
					imageView.setImageResource(R.drawable.unchecked);
				}
				else
				{
					if(selectTotal<9)
					{
						imageItem.isSelected=true;
						selectImageItems.add(imageItem);
						selectPathList.add(imageItem.imagePath);
						selectTotal++;

						ImageView imageView=(ImageView)view.findViewById(R.id.select_box);
						imageView.setImageResource(R.drawable.checked);
					}
					else {
						Toast.makeText(activity, activity.getResources().getString(R.string.most_pic_count)+"9"+activity.getResources().getString(R.string.sheet)+activity.getResources().getString(R.string.image),Toast.LENGTH_SHORT).show();
					}
				}
				// The send button shows the count out of nine, e.g. the send label followed by
				// "(3/9)".
				if(selectTotal!=0)
				{
					activity.findViewById(R.id.send_pic).setBackgroundResource(R.drawable.bg_button_normal);
					((TextView)activity.findViewById(R.id.send_pic)).setText(activity.getResources().getString(R.string.send)+"("+ selectTotal +"/9"+")");
				}
				else
				{
					((TextView)activity.findViewById(R.id.send_pic)).setBackgroundResource(R.drawable.no_send_up);
					((TextView)activity.findViewById(R.id.send_pic)).setText(activity.getResources().getString(R.string.send));
				}
			}});
	}

	/**
	 * Each row shows the placeholder, then the cached or decoded thumbnail, and a check box drawn
	 * from the item's isSelected.
	 */
	public class MyAdpters extends BaseAdapter
	{
		public int getCount() {
			return sysImageItems.size();
		}


		public Object getItem(int arg0) {
			return sysImageItems.get(arg0);
		}


		public long getItemId(int arg0) {
			return arg0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder = new ViewHolder();
			if(convertView == null)
			{
				convertView = LayoutInflater.from(activity).inflate(R.layout.multi_select_pic_item, null);

				holder.pic=(ImageView)convertView.findViewById(R.id.select_pic);
				holder.stutus=(ImageView)convertView.findViewById(R.id.select_box);
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();

			}

			final ImageItem imageItem=sysImageItems.get(position);
			holder.pic.setImageResource(R.drawable.add_pic);
			// The picture view is tagged with the image path of the row it now shows.
			holder.pic.setTag(imageItem.imagePath);
			showThumbnail(imageItem.imagePath, holder.pic);

			holder.stutus.setVisibility(View.VISIBLE);


			// The box is set from isSelected every time, so a reused row shows its new item's
			// state.
			if(imageItem.isSelected)
			{
				holder.stutus.setImageResource(R.drawable.checked);
			}
			else
			{
				holder.stutus.setImageResource(R.drawable.unchecked);
			}
			return convertView;
		}
	}

	public class ViewHolder
	{
		public ImageView pic;
		public ImageView stutus;

	}

	/**
	 * Looks in the cache first; on a miss it decodes through Tools.getMinwidthCompressBitmap using
	 * 160 dp and 40 dp in pixels, caches only a non-null result, and shows the placeholder
	 * otherwise.
	 */
	private void showThumbnail(String path,ImageView picture){

		Bitmap bitmap = getBitmapFromLruCache(path);
		if(bitmap != null){
			picture.setImageBitmap(bitmap);
		}else{
			Bitmap ThumbnailBitmap = Tools.getMinwidthCompressBitmap(path,  PreferencesUtils.dip2px(activity, 160.0F), PreferencesUtils.dip2px(activity, 40.0F));
			if(ThumbnailBitmap != null)
			{
				picture.setImageBitmap(ThumbnailBitmap);
				addBitmapToLruCache(path, ThumbnailBitmap);
			}
			else{picture.setImageResource(R.drawable.add_pic);}
		}

	}

	public Bitmap getBitmapFromLruCache(String id){
		return mMemoryCache.get(id);
	}

	public void addBitmapToLruCache(String id, Bitmap bitmap)
	{
		// An entry already present is kept rather than replaced.
		if(getBitmapFromLruCache(id) == null){
			mMemoryCache.put(id, bitmap);
		}
	}

	public void closeSelectPic(int type)
	{
		// Type 1 also hides the panel; every type clears the paths, the count, the send button
		// text and background, and isSelected on each item in selectImageItems, then redraws the
		// strip.
		if(type==1)
		{
			selectSysPicLayout.setVisibility(View.GONE);
		}
		if(selectPathList!=null)
		{
			selectPathList.clear();
		}
		if(selectTotal!=0)
		{
			selectTotal=0;
			((TextView)activity.findViewById(R.id.send_pic)).setText(activity.getResources().getString(R.string.send));
			((TextView)activity.findViewById(R.id.send_pic)).setBackgroundResource(R.drawable.no_send_up);
		}
		//清除已选图片的选中状态
		for(ImageItem item : selectImageItems) {
			item.isSelected = false;
		}
		adapter.notifyDataSetChanged();
		
	}

	public List<String> getSelectedList(){
		// Returns the same list object that closeSelectPic clears.
		return selectPathList;
	}

	/**
	 * 显示选择图片
	 *
	 */
	public void showSelectPic() {
		selectSysPicLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	* 隐藏软键盘
	*/
	public void hideSoftinput(View view) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);	
		// Hides the keyboard using the edit text's window token, and only when the input method
		// manager reports itself active.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(activity.mContenEditText.getWindowToken(), 0);
		}
	}
	public void closeExpressionWindow() {
		expressionWindow.setVisibility(View.GONE);
	}
	
	/**
	 * Looks up the fields f000 to f106 on R.drawable by reflection; names are padded to three
	 * digits, so 7 gives f007, 42 gives f042 and 106 gives f106. A lookup that fails leaves that
	 * slot at 0 and prints the error.
	 */
	public static  int[] getExpressRcIds() {
		int[] ids = new int[EXPRESS_COUNTS];
		for(int i=0;i<EXPRESS_COUNTS;i++){
			try {
				String resName = "";
				if(i<10){
					resName = "f00"+i;
				} else if(i<100){
					resName = "f0"+i;
				} else {
					resName = "f"+i;
				}
				Field field = R.drawable.class.getDeclaredField(resName);
				String r=field.get(null).toString();
				int num = Integer.parseInt(r);//字符串转换为int  
				ids[i] = num;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return ids;
	}

	/**
	 * 创建一页表情
	 */
	private View createExpressionPage(final int pageIndex, int expressCountInRow, final int pageSize) {
		LayoutInflater inflater = activity.getLayoutInflater();
		View view = inflater.inflate(R.layout.express_gv, null);
		GridView gridView = (GridView) view.findViewById(R.id.gv_express);
		// Each page is a grid with expressCountInRow columns; its adapter gets the page index, the
		// page size and the full id table.
		gridView.setNumColumns(expressCountInRow);
		ExpressionGvAdapter adapter = new ExpressionGvAdapter(pageIndex, pageSize, expressRcIds, inflater);
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Turns a cell into a global index: page 2 with 21 cells a page and cell 4 gives
				// 46, which becomes the reference "[f046]".
				int expressionIndex = pageIndex * pageSize + position;

				Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), expressRcIds[expressionIndex]);
				ImageSpan span = new ImageSpan(bitmap);
				String expressionRef="";
				if(expressionIndex<10){
					expressionRef = "[f00"+expressionIndex+"]";
				} else if(expressionIndex<100){
					expressionRef = "[f0"+expressionIndex+"]"; 
				}else {
					expressionRef = "[f"+expressionIndex+"]";
				}
				SpannableString spanStr = ExpressionUtil.getExpressionString(activity, expressionRef, 0);

				// getSelectionStart is -1 when there is no cursor, so text is inserted at the
				// cursor only within 0 to length and appended otherwise.
				int index = activity.mContenEditText.getSelectionStart();
				if(index>=0 &&index<=activity.mContenEditText.length()){
					activity.mContenEditText.getEditableText().insert(index, spanStr);
				}else{
					activity.mContenEditText.append(spanStr);
				}
			}
		});
		return view;
	}

	/**
	 * Resets the previously selected dot to d1 and highlights the new one; it relies on dot i
	 * being child i of expressSpotLayout, as they were added in order.
	 */
	private final class DotPageChangeListener implements ViewPager.OnPageChangeListener {
		private int currentPage = 0;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			expressSpotLayout.getChildAt(currentPage).setBackgroundResource(R.drawable.d1);
			expressSpotLayout.getChildAt(position).setBackgroundResource(R.drawable.d2);
			currentPage = position;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

}
