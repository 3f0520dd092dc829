/*
 * Drives the chat screen's side panels and voice features for a ChatActivity, reading its views,
 * message list and text box directly. It toggles the emoji, add-more and picture-picker panels.
 * Emoji pages are built from drawable ids found by reflection. Up to nine gallery images can be
 * picked, and their thumbnails go through an LruCache. Recording runs through a RecordDialog and
 * playback through one HomeworkAudioPlayer, while startPlaySoundsOrder, its end listener,
 * playVoiceMessage and stopPlayer share orderPlayIndex and mInterruptOrderPlay to play unread
 * voice messages one after another. multiSelectPic must run before any thumbnail loads, because it
 * creates bitmapCache.
 */
package com.mx.garrano.control;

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
import com.mx.garrano.activity.ChatActivity;
import com.mx.garrano.adapter.ExpressionGvAdapter;
import com.mx.garrano.audiorecoder.HomeworkAudioPlayer;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatAcitivityHelp {
	//聊天界面助手类

	private List<ImageBucket> imageBuckets;//相册bucket列表
	private AlbumHelper albumHelper;//相册图片信息处理类助手
	/**
	 * Created by multiSelectPic and null before it, so getBitmapFromLruCache and
	 * addBitmapToLruCache depend on that call having run.
	 */
	private LruCache<String, Bitmap> bitmapCache;//选择系统图片时的图片缓存
	/**
	 * Length of expressRcIds and the total that showExpressionWindow divides into pages.
	 */
	public static final int EXPRESS_COUNTS = 107;// 表情总数
	private RecordDialog recordDialog;
	/**
	 * Filled once per instance by the static lookup; slot i holds the drawable id of emoji i, or
	 * stays 0 when its field is not found.
	 */
	private int[] expressRcIds = getExpressRcIds(); 
	private MyAdpters selectPicAdapter = new MyAdpters();// 选择图片列表适配器
	/**
	 * Kept equal to the sizes of selectedPaths and selectedItems by toggleSelection, and never
	 * raised above 9 there.
	 */
	private int selectedCount = 0;// 选中图片个数。相册中图片展示，最多9张 
	private List<String> selectedPaths = new ArrayList<String>();// 选中图片地址
	private List<ImageItem> imageItems = new ArrayList<ImageItem>();
	private List<ImageItem> selectedItems = new ArrayList<ImageItem>();
	private ChatActivity activity;
	private String chatId;
	private View expressionLayout;//表情选择布局
    private LinearLayout addMoreLayout;//加号列表布局
    private LinearLayout selectPicLayout;//选择系统图片布局
    private HorizontalListView selectPicList;//选择图片的列表
    private RelativeLayout expressSpotLayout;// 状态点容器  
    private ViewPager expressPager;//表情选择VIEWPAGER
	private HomeworkAudioPlayer audioPlayer;//音频播放类对象
	private long recordStartTime;  // 录音时记录开始的时间
	/**
	 * Index in activity.messages where the playback end listener starts looking for the next
	 * unread voice; playVoiceMessage moves it to one past the message just played.
	 */
	private int orderPlayIndex = -1;// 播放语音索引 
	/**
	 * While true, the end listener does not chain to another message; stopPlayer sets it, and
	 * startPlaySoundsOrder clears it when the starting message is still unread.
	 */
	public  boolean mInterruptOrderPlay = true;  // 语音播放中断标识
	public ChatAcitivityHelp(ChatActivity chatActivity,String id){
		this.activity = chatActivity;
		this.chatId = id;
		// One player instance serves every playback path in this helper, so starting one sound
		// ends the state of the previous one.
		audioPlayer = new HomeworkAudioPlayer(activity,null,0,false);
		expressionLayout = activity.findViewById(R.id.viewpager_layout);
		addMoreLayout = (LinearLayout)activity.findViewById(R.id.chat_add_more);
		selectPicLayout = (LinearLayout)activity.findViewById(R.id.select_sys_pic);
		selectPicList = (HorizontalListView)activity.findViewById(R.id.multi_select_pic);
		expressSpotLayout = (RelativeLayout)activity.findViewById(R.id.express_spot_layout);
		expressPager = (ViewPager) activity.findViewById(R.id.tabpager);
		activity.getLayoutInflater().inflate(R.layout.record_dialog, null);
		// 主文本框点击时，隐藏更多和表情布局
		activity.mContenEditText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (expressionLayout.getVisibility() == View.VISIBLE) {
					expressionLayout.setVisibility(View.GONE);
				}
				if (addMoreLayout.getVisibility() == View.VISIBLE) {
					addMoreLayout.setVisibility(View.GONE);
				}
				if(selectPicLayout.getVisibility() == View.VISIBLE){
					selectPicLayout.setVisibility(View.GONE);
				}
			}
		});
		// Creates the record dialog that recoderAudio and stopRecoder rely on.
		initMedia();
	}
	/**
	 *
	 * 查找第一条未读语音索引
	 * @return 未读语音索引，没有时返回-1
	 */

	private int findUnplayedVoiceIndex() {
		StudyMessage message;
		int length = activity.messages.size();
		for (int i = 0; i < length; i++) {
			message = activity.messages.get(i);
			// A message counts as an unplayed voice when its type is 3, its role is not 0 and its
			// notify status is still 0; addMessage and the end listener use the same test.
			if (message.getMessageType() == 3 && message.getRole() != 0 && message.getNotifyStatus() == 0) {
				return i;
			}
		}
		return -1;
	}
	/**
	 * 添加消息时，未读语音自动播放
	 */
	public boolean addMessage(StudyMessage message){
		boolean isUnPlayYS = false;
		if (message.getMessageType() == 3 && message.getRole() != 0 && message.getNotifyStatus() == 0) {
			boolean isAutoPlay = VoiceMsgPlayHelp.isAutoPlay(activity);
			if (!activity.isBack && audioPlayer != null && isAutoPlay) {
				isUnPlayYS = true;
				// Treats the last entry of activity.messages as the new message, so it has to be
				// in the list already when this runs.
				int prevUnReadIndex = activity.messages.size() - 1;
				if (audioPlayer.getPlayState() == HomeworkAudioPlayer.PLAYER_STATE.IDLE) {
					startPlaySoundsOrder(prevUnReadIndex);
				} else {
					// While another clip plays, clearing the flag lets the end listener set by
					// startPlaySoundsOrder move on to this message once that clip ends.
					if (mInterruptOrderPlay) {
						mInterruptOrderPlay = false;
					}
				}
			}
		}
		return isUnPlayYS;
	}
	/**
	 * Returns true only when the emoji panel was showing and has just been hidden; otherwise it
	 * returns false and nothing changes.
	 */
	public boolean cancelSpannal(){
		boolean isOpen = false;
		if(expressionLayout.isShown()){
			expressionLayout.setVisibility(View.GONE);
			isOpen = true;
		}
		return isOpen;
	}
	/**
	 * 关闭表情布局
	 */
	public void closeExpressionWindow(){
		expressionLayout.setVisibility(View.GONE);
	}
	/**
	 * 关闭选择图片布局
	 */
	public void closeSelectPic(int type){
		// Type 1 also hides the picker panel; any other type only resets the selection.
		if(type == 1)
			selectPicLayout.setVisibility(View.GONE);
		if(selectedPaths!=null)
			selectedPaths.clear();
		// Resets the count and puts the send button back to its plain text and disabled
		// background.
		if(selectedCount!=0){
			selectedCount = 0;
			((TextView)activity.findViewById(R.id.send_pic)).setText(activity.getResources().getString(R.string.send));
			((TextView)activity.findViewById(R.id.send_pic)).setBackgroundResource(R.drawable.no_send_up);
		}
		// Clears each flag so the adapter redraws those rows unchecked.
		for(ImageItem item : selectedItems){
			item.isSelected = false;
		}
		selectPicAdapter.notifyDataSetChanged();
	}
	/**
	 * 创建音频文件路径
	 */
	public String creatSoundPath() {
		// Result is the external dir plus "/" plus chatId, created if missing; for example chat id
		// "42" gives root/42.
		String root = Tools.getExternDir(activity,1);
		String dor = root + "/" +chatId;
		File defultDir = new File(dor);
		if(!defultDir.exists()) 
			defultDir.mkdirs();
		String storageState = Environment.getExternalStorageState();
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
		}
		return dor;
	}
	/**
	 * 语音自动播放首条语音
	 */
	public void firstPlay(){
		boolean isAutoPlay = VoiceMsgPlayHelp.isAutoPlay(activity);
		if (!ListUtils.isEmpty(activity.messages) && audioPlayer != null && isAutoPlay ) {
			int firstUnplayedVoiceIndex = findUnplayedVoiceIndex();
			if (firstUnplayedVoiceIndex >= 0 && firstUnplayedVoiceIndex <= activity.messages.size()) {
				startPlaySoundsOrder(firstUnplayedVoiceIndex);
			}
		}
	}

	public Bitmap getBitmapFromLruCache(String pathName) {
		return bitmapCache.get(pathName);
	}
	public List<String> getSelectedList(){
		return selectedPaths;
	}
	
	/**
	 * Pads each index to three digits to form the field name, e.g. 7 gives f007, 42 gives f042,
	 * 106 gives f106, and reads that R.drawable field's value; any failed lookup is printed and
	 * leaves 0 in the slot.
	 */
	public static int[] getExpressRcIds(){    
		int[] expressRcIds = new int[EXPRESS_COUNTS];
		for (int i = 0; i < EXPRESS_COUNTS; i++) {
			try { 
				String strNumber;
				if (i < 10) {
					strNumber = "f00" + i;
				} else if (i < 100) {
					strNumber = "f0" + i;
				} else {
					strNumber = "f" + i;
				}
				// 通过反射按名称读取表情资源id
				expressRcIds[i] = Integer.parseInt(R.drawable.class.getDeclaredField(strNumber).get(null).toString());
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
		return expressRcIds;
	}
	/**
	 * 隐藏键盘
	 * @param v
	 */
	public void hideSoftinput(View v){
		// Hides the keyboard for the chat text box; the passed view is not used.
		InputMethodManager manager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(manager.isActive())
			manager.hideSoftInputFromWindow(activity.mContenEditText.getWindowToken(), 0);
	}

	/**
	 * 初始化语音组件
	 */
	public void initMedia() {
		// Inflates a record_dialog layout and hands it and its record image to the dialog.
		recordDialog = new RecordDialog(activity, R.style.dialog);
		View root2 = activity.getLayoutInflater().inflate(R.layout.record_dialog, null);
		ImageView record = (ImageView) root2.findViewById(R.id.record);
		recordDialog.init(root2, record);
	}
	/**
	 * 是否正在播放当前语音
	 * @param url
	 * @return
	 */
	public boolean mp3PlayerIsPlayingCurr(String url) {
		boolean isPlay = false;
		// True only when the player is not idle and its playing url equals this one; a null url
		// gives false.
		if (audioPlayer != null && audioPlayer.getPlayState() != HomeworkAudioPlayer.PLAYER_STATE.IDLE && url != null
				&& url.equals(audioPlayer.getPlayingUrl())) {
			isPlay = true;
		}
		return isPlay;
	}
	/**
	 * 相册打开时，相册助手的数据初始化操作
	 */
	public void  multiSelectPic(){
		// 初始化
		albumHelper = AlbumHelper.getHelper();  
		albumHelper.init(activity.getApplicationContext());
		// 重置状态
		if (imageBuckets != null) 
			imageBuckets.clear();
		if (imageItems != null) 
			imageItems.clear();
		// Fills imageItems with all images and returns the buckets; a synthetic latest-pictures
		// bucket holding every item is then put at index 0.
		imageBuckets = albumHelper.getImagesBucketList(true, imageItems);
		// 添加最近相册信息
		ImageBucket imageBucket = new ImageBucket();
		imageBucket.bucketName = activity.getString(R.string.lastest_pics);
		imageBucket.imageList.addAll(imageItems);
		imageBucket.count = imageItems.size();
		imageBuckets.add(0, imageBucket);
		// One fifth of the maximum heap in bytes, e.g. a 256 MB heap gives about 51 MB; sizeOf
		// counts each bitmap as rowBytes times height, so the limit is in bytes.
		int memClass = (int) Runtime.getRuntime().maxMemory() / 5;
		bitmapCache = new LruCache<String, Bitmap>(memClass) {
			protected int sizeOfBitmap(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return sizeOfBitmap(key, value);
			}
		};
		selectPicList.setAdapter(selectPicAdapter);
		selectPicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Deselecting always works; selecting works only while fewer than 9 are picked,
			// otherwise a toast shows the limit and nothing changes. With 3 picked the send button
			// shows the send text followed by (3/9) on the normal background; at 0 it shows plain
			// send text on the disabled one.
			private void toggleSelection(View v, ImageItem imageItem) {
				if(imageItem.isSelected){
					selectedItems.remove(imageItem);
					imageItem.isSelected = false;
					selectedCount--;
					selectedPaths.remove(imageItem.imagePath);
					((ImageView)v.findViewById(R.id.select_box)).setImageResource(R.drawable.unchecked);
				}else if(selectedCount < 9){
					imageItem.isSelected = true;
					selectedItems.add(imageItem);
					selectedPaths.add(imageItem.imagePath);
					selectedCount++;
					((ImageView)v.findViewById(R.id.select_box)).setImageResource(R.drawable.checked);
				}else{
					Toast.makeText(activity, activity.getResources().getString(R.string.most_pic_count)+"9"
							+activity.getResources().getString(R.string.sheet)+
							activity.getResources().getString(R.string.image), Toast.LENGTH_SHORT).show();
				}
				if(selectedCount != 0){
					((TextView)activity.findViewById(R.id.send_pic)).setBackgroundResource(R.drawable.bg_button_normal);
					((TextView)activity.findViewById(R.id.send_pic)).setText(activity.getResources().getString(R.string.send)+
							"("+selectedCount+"/9)");
				}else{
					((TextView)activity.findViewById(R.id.send_pic)).setBackgroundResource(R.drawable.no_send_up);
					((TextView)activity.findViewById(R.id.send_pic)).setText(activity.getResources().getString(R.string.send));
				}
			}
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes imageItems, the same list the adapter shows.
				toggleSelection(view, imageItems.get(position));
			}
		});
	}
	/**
	 * 录音
	 */
	public void recoderAudio() {
		try {
			// Stops playback first, which also ends any sequential playback, before recording
			// starts.
			stopPlayer();
			recordStartTime = System.currentTimeMillis();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			// 创建音频文件,以当前时间命名
			String fileName = sdf.format(new Date()) + ".mp3";
			String dir = creatSoundPath();
			recordDialog.start(dir, fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setMp3PlayerCurrIcon(View v) {
		if (audioPlayer != null) {
			audioPlayer.setView(v);
		}
	}
	/**
	 * 加号列表
	 */
	public void showAddMore(int type){
		// Type 0 toggles the panel; any other type hides it.
		if(type == 0){
			if(addMoreLayout.getVisibility() == View.GONE){
				addMoreLayout.setVisibility(View.VISIBLE);
			}else{
				addMoreLayout.setVisibility(View.GONE);
			}
		}else{
			addMoreLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * 展开表情选择面板
	 * @param v
	 */
	public void showExpressionWindow(View v) {
		hideSoftinput(v);
		// Toggles the panel; the pages, dots and adapter are rebuilt every time it opens.
		if (expressionLayout.getVisibility() == View.VISIBLE) {
			expressionLayout.setVisibility(View.GONE);
		} else {
			expressionLayout.setVisibility(View.VISIBLE);
			int screenW = DeviceUtils.getScreenWidth(this.activity);// 获取屏幕宽度
			Bitmap bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.f000);
			int bitmapW = bm.getWidth();// 表情图片的宽度
			int bitmapH = bm.getHeight();// 表情图片的高度
			int numColumns;// 每行列数
			// Columns are how many emoji widths fit across the screen, capped at 7; e.g. a 1080 px
			// screen and 100 px emoji fit 10, so 7.
			if(screenW / bitmapW > 7){
				numColumns = 7;
			}else{
				numColumns = screenW / bitmapW;// 每行列数
			}
			int expressPagesize;// 每页表情，使表情最多显示三行
			int line = 3; // 定义表情区域显示行数，这里设置最多显示三行
			float scale = activity.getResources().getDisplayMetrics().density;
			// Converts 170 dp to pixels. Rows stay at 3 unless at most 3 emoji heights fit, in
			// which case rows become 170 divided by the bitmap height. E.g. density 3 and height
			// 100 give 510/100 = 5, so 3 rows and 7*3 = 21 emoji per page.
			int px = (int) (170 * scale + 0.5f);
			if(px/ bitmapH <= 3){
				line = 170 / bitmapH;
			}
			expressPagesize = numColumns * line;
			int pageCounts;// 表情页数
			// Rounds the page count up: 107 / 21 is 5 remainder 2, so 6 pages.
			if(EXPRESS_COUNTS % expressPagesize == 0){
				pageCounts = EXPRESS_COUNTS / expressPagesize;
			}else{
				pageCounts = (EXPRESS_COUNTS / expressPagesize) + 1;
			}
			List<View> pageViews = new ArrayList<View>();
			for (int i = 0; i < pageCounts; i++) {
				pageViews.add(createExpressPage(i, numColumns, expressPagesize));
			}
			expressSpotLayout.removeAllViews();// 移除所有点
			// Adds one dot per page with ids from 1, so each later dot can sit right of, and
			// top-aligned with, the previous dot's id i; only the first dot starts highlighted.
			for (int i = 0; i < pageCounts; i++) {
				ImageView iv = new ImageView(activity);
				iv.setId(i + 1);
				if (i == 0) {
					iv.setBackgroundResource(R.drawable.d2);
				} else {
					iv.setBackgroundResource(R.drawable.d1);
				}
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				params.leftMargin = 10;
				params.rightMargin = 10;
				params.bottomMargin = 20;
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				if (i != 0) {
					params.addRule(RelativeLayout.ALIGN_TOP, i);
					params.addRule(RelativeLayout.RIGHT_OF, i);
				}
				expressSpotLayout.addView(iv, params);
			}
			// Serves the prebuilt page views; each view is itself the key object that
			// isViewFromObject compares.
			PagerAdapter pagerAdapter = new PagerAdapter() {
				public void destroyItem(View container, int position,
						Object object) {
					((ViewPager) container).removeView(pageViews.get(position));
				}
				public int getCount() {
					return pageViews.size();
				}
				public Object instantiateItem(View container, int position) {
					((ViewPager) container).addView(pageViews.get(position));
					return pageViews.get(position);
				}
				public boolean isViewFromObject(View arg0, Object arg1) {
					return arg0 == arg1;
				}
			}; 
			expressPager.setAdapter(pagerAdapter);
			// The new listener starts at page 0, matching the highlighted first dot.
			expressPager.setOnPageChangeListener(new ExpressPageListener());
		}
	}
	/**
	 * 选择系统图片 布局展示
	 */
	public void showSelectPic(){
		selectPicLayout.setVisibility(View.VISIBLE);
	}
	/**
	 * 播放当前语音
	 * @param url
	 * @param v
	 * @param id
	 */
	public void startPlaySound(String url, View v, String id) {
		audioPlayer.startPlayTaskAduio(url, v, id);
	}
	/**
	 * 播放语音
	 */
	public void startPlaySoundsOrder(int prevUnReadIndex) {
		try {
			if (prevUnReadIndex >= 0 && prevUnReadIndex <= activity.messages.size()) {
				StudyMessage message = activity.messages.get(prevUnReadIndex);
				if (message != null) {
					// Chaining continues only if the starting message is still unread; starting
					// from an already-played message plays that one alone.
					if (message.getNotifyStatus() == 0) {
						mInterruptOrderPlay = false;
					} else {
						mInterruptOrderPlay = true;
					}
					orderPlayIndex = prevUnReadIndex;
					// When a clip ends and no interrupt is set, scans from orderPlayIndex for the
					// next unplayed incoming voice and plays it on the UI thread; a null entry
					// ends the scan.
					audioPlayer.setPlayEndListener(new HomeworkAudioPlayer.PlayEndListener() {
						public void onPlayEndListener() {
							if (!mInterruptOrderPlay) {
								for (int i = orderPlayIndex; i < activity.messages.size(); i++) {
								final StudyMessage message = activity.messages.get(i);
								if (message == null) {
									break;
								}
								final int position = i;
								if (message.getMessageType() == 3 && message.getRole() != 0 && message.getNotifyStatus() == 0) {
									activity.runOnUiThread(new Runnable() {
										public void run() {
											playVoiceMessage(position,message);
										}
									});
									break;
								}
							}
						}
					}
				});
					// playVoiceMessage moves orderPlayIndex past this message, so the next scan
					// starts after it.
					playVoiceMessage(orderPlayIndex,message);
				}
			}
		} catch (Exception e) {
			// Any failure is only printed, and nothing plays.
			e.printStackTrace();
		}
	}
	/**
	 * 停止播放当前语音
	 */

	public void stopPlayer() {
		// Setting the flag before stopping keeps the end listener from chaining to another
		// message.
		mInterruptOrderPlay = true;
		if (audioPlayer != null) {
			audioPlayer.stop();
		}
	}
	/**
	 * 停止录音
	 */
	public void stopRecoder() {
		try {
			if (recordDialog != null) {
				recordDialog.stop();
				// Duration is wall-clock time since recoderAudio; after a 500 ms wait the duration
				// and path go to sendSoundMessage, and any exception is ignored without output.
				long duration = System.currentTimeMillis() - recordStartTime;
				String fileName = recordDialog.getPath();
				Thread.sleep(500l);
				activity.sendSoundMessage(duration, fileName);
			}
		} catch (Exception e) {
			
		}
	}
	/**
	 * Keeps the current page's dot on d2 and the others on d1 by swapping the previous and new
	 * pages' dots.
	 */
	private final class ExpressPageListener implements ViewPager.OnPageChangeListener {
		private int selectedPage = 0;
		public void onPageSelected(int arg0) {
			expressSpotLayout.getChildAt(selectedPage).setBackgroundResource(R.drawable.d1);
			expressSpotLayout.getChildAt(arg0).setBackgroundResource(R.drawable.d2);
			selectedPage = arg0;
		}
		public void onPageScrollStateChanged(int arg0) {
		}
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
	}
	/**
	 * Lists imageItems in the picker; each row's box mirrors that item's isSelected.
	 */
	public class MyAdpters extends BaseAdapter {
		public int getCount() {
			return imageItems.size();
		}
		public Object getItem(int position) {
			return imageItems.get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vHolder = new ViewHolder();
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.multi_select_pic_item, null);
				vHolder.pic = (ImageView) convertView.findViewById(R.id.select_pic);
				vHolder.stutus = (ImageView) convertView.findViewById(R.id.select_box);
				convertView.setTag(vHolder);
			} else {
				vHolder = (ViewHolder)convertView.getTag();
			}
			// 加载本地缩略图
			ImageItem item = imageItems.get(position);
			// Sets the placeholder and the path tag before loading, so a recycled row does not
			// keep an old image when decoding fails.
			vHolder.pic.setImageResource(R.drawable.add_pic);
			vHolder.pic.setTag(item.imagePath);
			loadThumbnail(item.imagePath, vHolder.pic);
			vHolder.stutus.setVisibility(View.VISIBLE);
			if (item.isSelected) {
				vHolder.stutus.setImageResource(R.drawable.checked);
			} else {
				vHolder.stutus.setImageResource(R.drawable.unchecked);
			}
			return convertView;
		}
	}
	public class ViewHolder {
		public ImageView stutus;
		public ImageView pic;
	}
	/**
	 * 获取缩略图
	 * @param path
	 * @param imageView
	 */
	private void loadThumbnail(String path, ImageView imageView) {
		// Uses a cache hit directly; otherwise decodes a compressed bitmap through Tools with 160
		// dp and 40 dp limits and caches it, or shows the placeholder if decoding returns null.
		Bitmap bitmap = getBitmapFromLruCache(path);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			bitmap = Tools.getMinwidthCompressBitmap(path,PreferencesUtils.dip2px(activity, 160),PreferencesUtils.dip2px(activity, 40));
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
				addBitmapToLruCache(path, bitmap);
			} else {
				imageView.setImageResource(R.drawable.add_pic);
			}
		}
	}
	/**
	 * 生成表情页面
	 * @param pageIndex  当前表情页码
	 * @param numColumns  每行表情列数
	 * @param expreesPageSize  每页表情数
	 * @return
	 */
	private View createExpressPage(final int pageIndex,final int numColumns,final int expreesPageSize) {  
		LayoutInflater inflater = activity.getLayoutInflater();  
		View expressView1 = inflater.inflate(R.layout.express_gv, null);  
		GridView gv = (GridView) expressView1.findViewById(R.id.gv_express);  
		gv.setNumColumns(numColumns);  
		gv.setAdapter(new ExpressionGvAdapter(pageIndex,expreesPageSize,expressRcIds, inflater));  
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
				// Maps the grid cell to the global emoji index, e.g. page 1, 21 per page, cell 3
				// gives 24, which becomes [f024] for ExpressionUtil to turn into an image span.
				int clickedIndex = pageIndex * expreesPageSize + position;  
				Bitmap bm = BitmapFactory.decodeResource(activity.getResources(), expressRcIds[clickedIndex]);  
				ImageSpan imageSpan = new ImageSpan(bm);  
				String face = "";  
				int index = clickedIndex; 
				if (index < 10) {
					face = "[f00" + index + "]";  
				}else if (index < 100) {
					face = "[f0" + index + "]";  
				} else {
					face = "[f" + index + "]";  
				}
				SpannableString expressionString = ExpressionUtil.getExpressionString(activity, face, 0); 
				int cursorIndex;  
				// Inserts at the cursor when it lies inside the text; otherwise appends at the
				// end.
				if ((cursorIndex = activity.mContenEditText.getSelectionStart()) >= 0  
						&& cursorIndex <= activity.mContenEditText.length()) {  
					activity.mContenEditText.getEditableText().insert(cursorIndex, expressionString);
				} else {  
					activity.mContenEditText.append(expressionString);
				}  
			}  
		});  
		return expressView1;  
	}  
	/**
	 * 播放语音消息
	 * @param position 语音消息索引
	 * @param message 语音消息
	 */
	private void playVoiceMessage(int position,StudyMessage message) {
		View v = null;
		// Takes the list child at this position, if any, as the icon view and hides its unread
		// marker.
		View chatView = activity.mListView.getChildAt(position);
		if (chatView != null) {
			v = chatView.findViewById(R.id.image);
			chatView.findViewById(R.id.chat_iv_noread_icon).setVisibility(View.GONE);
		}
		// Marks the message as played in memory and in the notify database before playback starts.
		if (message.getNotifyStatus() == 0) {
			message.setNotifyStatus(1);
			DBManager.Instance(activity).getNotifyMessageDb() .updateNotifyStatusById(1, message.getId());
		}
		startPlaySound(message.getAudioContent(), v, message.getId());
		// Next scan by the end listener starts right after this message.
		orderPlayIndex = position + 1;
	}
	public void addBitmapToLruCache(final String pathName, final Bitmap bitmap) {
		// Keeps the first bitmap stored for a path; a later one for the same path is dropped.
		if (getBitmapFromLruCache(pathName) == null) {
			bitmapCache.put(pathName, bitmap);
		}
	}

}
