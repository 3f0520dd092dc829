/*
 * Push-to-talk dialog: holding the record button records an MP3 through AudioBeat, and releasing
 * it stops. The same button then plays or stops the clip. The user picks output terminals from an
 * expandable list and sends the recording to the server as a task. The button's ImageView tag
 * carries the state: 1 is ready to record, 2 is recorded and playable, 3 is playing. The touch
 * listener, stopRecord, resetRecord and the player's playEnd callback move it between these
 * states. taskData is rebuilt on each new press and holds the file path, length and IDs that
 * sendTask uploads. The terminal list is the shared Constants.mTerminalDatas, which is fetched
 * from the server only while it is empty.
 */
package com.campus.broadcast.view;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.DateUtil;
import com.campus.application.MyApplication;
import com.campus.broadcast.adapter.ChannelSelectAdapter;
import com.campus.broadcast.bean.ZoneGroup;
import com.campus.broadcast.bean.ZoneItem;
import com.campus.conmon.AddTaskDataStuct;
import com.campus.conmon.AddTaskInterface;
import com.campus.conmon.Constants;
import com.campus.conmon.GetInterFace;
import com.campus.conmon.GetNetData;
import com.campus.conmon.UpdataTaskToServer;
import com.mx.garrano.R;
import com.mx.garrano.view.MyDialog;
import com.mx.garrano.audiorecoder.AudioPlayer2;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.ScreenUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.IphoneTreeView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * 添加录音dialog
 */
public class AddRecordDialog extends MyDialog implements View.OnClickListener {

	private ImageView startRecordImg,leftRecordImg,rightRecordImg;
	private LinearLayout areaLayout,bottomLayout;
	private ImageView outputOpenImg;
	private ChannelSelectAdapter channelAdapter;
	private IphoneTreeView channelListView;
	private TextView selectAllText;
	private AudioBeat audioBeat;
	private RoundProgress roundProgress;// 进度条
	private AudioPlayer2 audioPlayer;
	/**
	 * Wall-clock milliseconds of press and release; both zero means nothing is recorded, which
	 * sendTask checks and resetRecord restores.
	 */
	private long startTime = 0,stopTime = 0;
	private TextView recordTimeText;
	/**
	 * Keeps the one-second timer loop from startRecord running; clearing it ends that loop.
	 */
	private boolean recording = false;//是否正在录音
	/**
	 * Replaced with fresh IDs on each press in state 1, then filled with the file path by
	 * startRecord and the length by stopRecord.
	 */
	private AddTaskDataStuct taskData;
	private boolean linkStatus = false;// 对讲状态
	private Context context;
	/**
	 * Passed to the channel query and the uploader; a failed upload sent with type 1 is retried
	 * once with type 0.
	 */
	private int sendType = 0;
	/**
	 * Counts attempts in the current send round; reset to zero on success or on final failure.
	 */
	private int retryCount = 0;//若发送失败重试次数	
	/**
	 * 构造
	 */
	public AddRecordDialog(Context context) {
		super(context);
		try {
			this.context = context;
			setContentView(R.layout.layout_add_record);
			initViews();
			// Built after initViews so a task object exists before the first recording.
			taskData = buildTaskData();
			audioPlayer = new AudioPlayer2(context);
			// Playback progress drives the round progress view; when playback ends the button
			// returns to state 2 so the clip can be replayed.
			audioPlayer.setOnPlaySeekTime(new AudioPlayer2.OnPlaySeekTime() {
				@Override
				public void changeTime(int time) {
					try {
						roundProgress.setProgress(time);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void playEnd() {
					try {
						roundProgress.setProgress(0);
						roundProgress.setVisibility(View.GONE);
						startRecordImg.setTag(2);
						startRecordImg.setBackgroundResource(R.drawable.start_play_audio_bg);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
			// Runs after initViews because it needs bottomLayout and areaLayout to be bound.
			adjustLayoutHeight();	//比例设置高度
		} catch (Exception e) {
			e.printStackTrace();
		}
		setCanceledOnTouchOutside(false);
	}

	/**
	 * 格式化
	 */
	private String getTimeString(int x) {
		// Pads to two digits: 7 gives "07" and 12 gives "12". Zero or a negative value gives "00",
		// and values over 99 are kept whole.
		String timeString = "";
		if (x > 9)
			timeString = timeString + x;
		else if (x > 0)
			timeString = timeString + "0" + x;
		else
			timeString = timeString + "00";
		return timeString;
	}

	/**
	 * 开始时间与结束时间差格式化
	 */
	private String getTimeCha(long time) {
		// Example: 3725000 ms gives second 3725 and minute 62, which become second 5, hour 1 and
		// minute 2, so the result is "01:02:05". Under an hour the hour part is dropped, so 65000
		// ms gives "01:05".
		int second = (int) (time / 1000);
		int minute = second / 60;
		second = second % 60;
		int hour = minute / 60;
		minute = minute % 60;
		String SEC = getTimeString(second);
		String MIN = getTimeString(minute) + ":";
		String HOU = getTimeString(hour);
		if (HOU.equals("00"))
			HOU = "";
		else
			HOU = HOU + ":";
		return HOU + MIN + SEC;
	}

	/**
	 * 设置区域列表高度
	 */
	private void adjustLayoutHeight() {
		try {
			// measure(0, 0) passes UNSPECIFIED specs, so the bottom bar reports its natural height
			// before layout.
			bottomLayout.measure(0, 0);
			int height = bottomLayout.getMeasuredHeight();
			int heightTop = PreferencesUtils.dip2px(context, 136);
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) areaLayout.getLayoutParams();
			// The area list gets what is left of the screen after the bottom bar and a fixed 136dp
			// top part.
			param.height = ScreenUtils.getScreenHeight(context) - height - heightTop;
			areaLayout.setLayoutParams(param);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 全选或取消全选
	 */
	private void AllIsSelcet(boolean isAll) {
		// Sets every child in every group, so a terminal listed in several groups keeps the same
		// state in each.
		for (int i=0; i<channelAdapter.getGroup().size(); i++) {
			List<ZoneItem> item = channelAdapter.getGroup().get(i).zoneItemsList;
			for (int j=0; j<item.size(); j++) {
				item.get(j).is_check = isAll;
			}
		}
		if (isAll) {
			selectAllText.setText("取消全选");
		} else {
			selectAllText.setText("全选");
		}
		channelAdapter.notifyDataSetChanged();
	}

	/**
	 * 数据默认设置
	 */
	private AddTaskDataStuct buildTaskData() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		AddTaskDataStuct taskData = new AddTaskDataStuct();
		// Send time is the moment the task is built, i.e. the press that starts recording.
		taskData.mTsendTimeString = format.format(new Date());
		taskData.mTContentString = "";
		taskData.mTTypeInt = 1;
		taskData.mUpTaskTypeString = "1";
		// Task and resource IDs are two separate UUIDs with the hyphens stripped, 32 hex
		// characters each.
		taskData.mTUuidString = generateUuid();
		taskData.mResIdString = generateUuid();
		taskData.mExcueCount = "1";
		SimpleDateFormat timeNameFormat = new SimpleDateFormat("HHmmss");
		
		String userName = PreferencesUtils.getSharePreStr(getContext(), "USERNAME");
		taskData.mTNameString = userName+"-"+
				DateUtil.getString(getContext(), R.string.phone_broad);
		taskData.mPubNameString=userName;
		return taskData;
	}

	/**
	 * 生成任务id
	 */
	private String generateUuid() {
		String s = UUID.randomUUID().toString();
		return s.replaceAll("-", "");
	}

	/**
	 * 初始化基础控件
	 */
	private void initViews() {
		try {
			// The area toggle stays hidden until a recording of at least two seconds exists;
			// stopRecord shows it.
			findViewById(R.id.area_click_textview).setVisibility(View.GONE);
			findViewById(R.id.area_click_textview).setOnClickListener(this);
			selectAllText = (TextView) findViewById(R.id.select_all_textview);
			selectAllText.setOnClickListener(this);
			findViewById(R.id.add_task_textview).setOnClickListener(this);
			findViewById(R.id.comfirm_textview).setOnClickListener(this);
			findViewById(R.id.cancle_textview).setOnClickListener(this);
			roundProgress = (RoundProgress) findViewById(R.id.round_press);

			startRecordImg = (ImageView) findViewById(R.id.start_record_img);
			leftRecordImg = (ImageView) findViewById(R.id.left_record_img);
			rightRecordImg = (ImageView) findViewById(R.id.right_record_img);
			recordTimeText = (TextView) findViewById(R.id.record_longs_textview);
			areaLayout = (LinearLayout) findViewById(R.id.area_layout);
			bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
			outputOpenImg = (ImageView) findViewById(R.id.output_open_img);
			startRecordImg.setOnTouchListener(touchListener);
			// Tag 1 means ready to record; the touch listener reads the tag on every gesture.
			startRecordImg.setTag(1);
			audioBeat = new AudioBeat (leftRecordImg, rightRecordImg);
			
			channelListView = (IphoneTreeView) findViewById(R.id.expand_listview);
			channelAdapter = new ChannelSelectAdapter(context, channelListView);
			channelAdapter.setType(1);
			channelListView.setAdapter(channelAdapter);
			// The adapter changes checkboxes itself, so it calls back here to resync the
			// select-all label.
			channelAdapter.setUpdateOtherViewListener(new ChannelSelectAdapter.UpdateOtherViewListener() {

				@Override
				public void update() {
					updateSelectAllText();
				}
			});
			channelListView.setOnGroupClickListener(new GroupClickListener());
			channelListView.setOnChildClickListener(new ChildClickListener());
			channelListView.setGroupIndicator(null);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 更新全选按钮文字
	 */
	private void updateSelectAllText(){
		if (isAllChecked()) {
			selectAllText.setText("取消全选");
		} else {
			selectAllText.setText("全选");
		}
	}

	/**
	 * 停止录音
	 */
	private void stopRecord() {
		try {
			// Clearing the flag first ends the timer loop started by startRecord.
			recording = false;
			audioBeat.stopRecorder();
			// stopTime is set by the touch listener just before this call.
			long timeLong = stopTime - startTime;
			//录音小于2000毫秒时重置
			if (timeLong < 2000) {
				Toast.makeText(getContext(), R.string.time_samll, 0).show();
				resetRecord();
				return;
			}
			findViewById(R.id.area_click_textview).setVisibility(View.VISIBLE);
			// Whole seconds, truncated: 4500 ms gives 4. This value is the playback progress
			// maximum and the uploaded length.
			taskData.mTlen = (int) timeLong / 1000;	//更改录音长度
			recordTimeText.setText(getTimeCha(timeLong));
			// State 2: the next release of the button plays the clip.
			startRecordImg.setTag(2);
			int playIdObject=(Integer) startRecordImg.getTag();
			startRecordImg.setBackgroundResource(R.drawable.start_play_audio_bg);
			leftRecordImg.setVisibility(View.INVISIBLE);
			rightRecordImg.setVisibility(View.INVISIBLE);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 开始录音
	 */
	private void startRecord() {
		try {
			// Set before the timer thread starts so its loop runs.
			recording = true;
			startRecordImg.setTag(1);
			// The file is named by the current time to the second plus .mp3 and sits in the
			// per-account folder. The full path goes into taskData for playback and upload.
			String name = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			String nameMp3=name+ ".mp3";
			String path=creatSoundPath();
			String urlPath=path+"/"+ nameMp3;
			taskData.mTContentString =urlPath;
			audioBeat.startRecorder(path,nameMp3);
			leftRecordImg.setVisibility(View.VISIBLE);
			rightRecordImg.setVisibility(View.VISIBLE);
			// A one-thread executor runs a loop that posts message 1 every second while recording.
			// shutdown only refuses new tasks, so the loop keeps running until recording turns
			// false.
			ScheduledExecutorService exec = new ScheduledThreadPoolExecutor(1);
			exec.execute(new Runnable() {
				@Override
				public void run() {
					while (recording) {
						try {
							timerHandler.sendEmptyMessage(1);
							Thread.sleep(1000);
						} catch (Exception e) {
						}
					}
				}
			});
			exec.shutdown();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 定时刷新录音时长
	 */
	private Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					// Shows elapsed time since the press; a zero startTime after a reset skips the
					// update.
					if (startTime != 0) {
						int timeLong = (int) (System.currentTimeMillis() - startTime);
						recordTimeText.setText(getTimeCha(timeLong));
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}; 	

	/**
	 * 向服务器获取输出对讲列表
	 */
	private void loadChannelData() {
		try {
			// On OK the adapter takes Constants.mTerminalDatas; any other state leaves the list as
			// it was.
			GetInterFace getInterFace=MyApplication.getInstance().getNetInterFace();
			getInterFace.equipmentOutPutQuery(sendType,Constants.mListHanHuaDatas,new GetInterFace.HttpInterface(){

				@Override
				public void onStart() {

				}
				@Override
				public void onResult(GetNetData.GETDATA_STATE state,
						String displayMsg, String jsonString) {
					if(state==GetNetData.GETDATA_STATE.OK){
						channelAdapter.setGroup(Constants.mTerminalDatas);
						selectAllText.setText("全选");
						/*判断是否全部项被选择*/
						boolean isAllChecked = isAllChecked();
						if (isAllChecked) {
							selectAllText.setText("取消全选");
						} else {
							selectAllText.setText("全选");
						}
					}
				}
			});
		} catch (Exception e) {
			// A failure here is swallowed and leaves the list empty.
			e.getMessage();
		}
	}

	/**
	 * 是否全选
	 */
	private boolean isAllChecked() {
		// A null or empty group list counts as not all checked, so the label offers select-all.
		boolean isAllChecked = false;
		if (channelAdapter.getGroup() != null && channelAdapter.getGroup().size()!=0) {
			for (int i = 0; i < channelAdapter.getGroup().size(); i++) {
				List<ZoneItem> chidren = channelAdapter.getGroup().get(i).zoneItemsList;
				for (int j = 0; j < chidren.size(); j++) {
					if (!chidren.get(j).is_check) {
						// Returns false at the first unchecked child, in any group.
						return isAllChecked;
					}
				}
			}
			isAllChecked = true;
		}
		return isAllChecked;
	}

	/**
	 * 获取选中id
	 */
	private String getCheckedIds() {
		List<String> returnList = new ArrayList<String>();
		for (int i = 0; i < channelAdapter.getGroup().size(); i++) {
			List<ZoneItem> item = channelAdapter.getGroup().get(i).zoneItemsList;
			for (int j = 0; j < item.size(); j++) {
				ZoneItem terminal = item.get(j);
				if (terminal.is_check) {
					// The same terminal can appear in several groups; the contains check keeps
					// each ID once.
					if (!returnList.contains(terminal.id)) {
						returnList.add(terminal.id);
					}
				}
			}
		}
		String ids = "";
		for (int i = 0; i < returnList.size(); i++) {
			// Each ID is followed by a comma, e.g. "a,b,".
			ids = ids + returnList.get(i) + ",";
		}
		// With no groups, or nothing checked, the result is the string "all".
		if (channelAdapter.getGroup().size()>0&&ids.length()>0) {
			return ids;
		}else{
			return "all";
		}
	}
	/*
	 * 任务和接口以及区域点击事件
	 */
	@Override
	public void onClick(View v) {
		boolean result=false;
		try {
			int viewId = v.getId();
			if (viewId == R.id.area_click_textview) {
				// Toggles the area panel and its indicator arrow together.
				if (areaLayout.getVisibility() == View.VISIBLE) {
					areaLayout.setVisibility(View.GONE);
					outputOpenImg.setVisibility(View.INVISIBLE);
				} else {
					areaLayout.setVisibility(View.VISIBLE);
					outputOpenImg.setVisibility(View.VISIBLE);
					// Fetches from the server only when the shared list is empty; otherwise it
					// reuses the cached list.
					if(Constants.mTerminalDatas.size()==0){
					loadChannelData();
					}else{
						channelAdapter.setGroup(Constants.mTerminalDatas);
						selectAllText.setText("全选");
						/*判断是否全部项被选择*/
						boolean isAllChecked = isAllChecked();
						if (isAllChecked) {
							selectAllText.setText("取消全选");
						} else {
							selectAllText.setText("全选");
						}
					}
				}
			} else if (viewId == R.id.select_all_textview) {
				// If everything is checked this clears all; otherwise it checks all.
				AllIsSelcet(!isAllChecked());
			} else if (viewId == R.id.comfirm_textview) {
				areaLayout.setVisibility(View.GONE);
			} else if (viewId == R.id.cancle_textview) {
				dismiss();
				resetRecord();
				audioPlayer.stopPlayer();
			} else if (viewId == R.id.add_task_textview) {
				sendTask();
			} else if (viewId == R.id.start_record_img) {
			    int id=(Integer) startRecordImg.getTag();
			    int playId=Integer.reverse(id);
				if (playId==1){
				}else if(playId==2){
					//开始播放录音
					audioPlayer.startPlay(taskData.mTContentString, AudioPlayer2.URL_TYPE.LOCAL);
					roundProgress.setVisibility(View.VISIBLE);	//显示LoadView进度条
					roundProgress.setMaxProgress(taskData.mTlen);//设置LoadView最大进度
					startRecordImg.setBackgroundResource(R.drawable.pause_audio_bg);
					startRecordImg.setTag(3);
				}else if(playId==3){
					//停止播放
					audioPlayer.stopPlayer();
					startRecordImg.setBackgroundResource(R.drawable.start_play_audio_bg);
					roundProgress.setVisibility(View.GONE);
					startRecordImg.setTag(2);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 分组点击不做处理
	 */
	private class GroupClickListener implements ExpandableListView.OnGroupClickListener {
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			// Returning false lets the list expand and collapse groups as usual.
			return false;
		}
	}
	/**
	 * 切换同一终端在所有分组中的选中状态
	 */
	private class ChildClickListener implements ExpandableListView.OnChildClickListener {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
				long id) {
			ZoneItem terminal = channelAdapter.getGroup().get(groupPosition).zoneItemsList.get(childPosition);
			for (ZoneGroup groupTerminal : channelAdapter.getGroup()) {
				for (ZoneItem childTerminal : groupTerminal.zoneItemsList){
					// Every entry with the clicked ID is flipped, so a terminal listed in two
					// groups changes in both.
					if (terminal.id.equals(childTerminal.id)){
						if (childTerminal.is_check){
							childTerminal.is_check = false;
						}else{
							childTerminal.is_check = true;
						}
					}
				}
			}
			channelAdapter.notifyDataSetChanged();
			updateSelectAllText();

			// Returning false leaves the list's own click handling in place.
			return false;
		}
	}

	/**
	 * 发送任务，未选择输出或未录音时提示用户
	 */
	private void sendTask() {
		boolean isChooseOutput = true;
		String ids= getCheckedIds();
		if ((ids.length()>0&&!"".equals(ids)) || channelAdapter.getGroup().size()<=0) {
			isChooseOutput = false;
		}
		if (isChooseOutput) {
			PreferencesUtils.showMsg(context, DateUtil.getString(getContext(), R.string.sel_output));
			return;
		}
		// Both times zero means no recording since the last reset.
		if (startTime ==0&&stopTime==0) {
			PreferencesUtils.showMsg(context, "请先录音再发送任务");
			return;
		}
		// Counted before the upload so the callback can limit retries.
		retryCount++;
		UpdataTaskToServer	updataTaskToServer = new UpdataTaskToServer(getContext(), new AddTaskInterface() {
			@Override
			public void sendRelut(int type) {
				// 0：表示成功
				if (type==0) {
					resetRecord();
					retryCount = 0;
					dismiss();
				} else {
					// Retries only while under three attempts and sendType is 1. For example,
					// attempt 1 fails with type 1, so it switches to type 0 and sends again. If
					// attempt 2 also fails, sendType is 0, so the counter resets and the failure
					// toast shows.
					if(retryCount < 3 && sendType == 1) {
						sendType = 0;
						sendTask();
					} else {
						retryCount = 0;
						Toast.makeText(getContext(), "喊话失败！", 0).show();
					}
				}
			}
		});
		updataTaskToServer.setType(sendType);
		String username=PreferencesUtils.getSharePreStr(getContext(), "USERNAME");
		// The task name is built here from the username and net_call_new. The IDs, file path,
		// length, repeat count and volume come from taskData.
		updataTaskToServer.sendTaskToServer(taskData.mTUuidString, 
				username+"-"+DateUtil.getString(getContext(), R.string.net_call_new), 
				taskData.mTContentString,
				ids, "1", taskData.mTlen, "", 1,
				taskData.mResIdString, taskData.mExcueCount,taskData.volume,true,false);
	}

	/**
	 * 重置界面
	 */
	private void resetRecord() {
		try {
			// Stops playback first, then returns the button to state 1. It also clears both times
			// so that sendTask sees no recording.
			audioPlayer.stopPlayer();
			areaLayout.setVisibility(View.GONE);
			recordTimeText.setText("按住开始讲话");
			startTime=0;
			stopTime=0;
			startRecordImg.setTag(1);
			startRecordImg.setBackgroundResource(R.drawable.record_video_bg);
			recording=false;
			leftRecordImg.setVisibility(View.INVISIBLE);
			rightRecordImg.setVisibility(View.INVISIBLE);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建录音存放路径：外部目录/个人账号
	 */
	public String creatSoundPath(){
		// Uses the "account_username" key, trimmed, which differs from the "USERNAME" key used for
		// task names.
		String userName = PreferencesUtils.getSharePreStr(getContext(), "account_username").trim();
		String path = Tools.getExternDir(getContext(), 0)+"/"+userName;//获取sdk卡的路径
		File f = new File(path);
		// mkdirs also creates any missing parent folders.
		if (! f.exists()){
			f.mkdirs();
		}
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){

		}
		return path;
	}

	/**
	 * 监听录音
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// A press starts recording only in state 1, and each recording gets a freshly built
			// taskData.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				
				if ((Integer) startRecordImg.getTag()==1) {
					startTime = System.currentTimeMillis();
					taskData=buildTaskData();
					startRecord();
				}
			}else if(event.getAction() == MotionEvent.ACTION_UP||event.getAction() ==MotionEvent.ACTION_CANCEL||event.getAction() ==MotionEvent.ACTION_OUTSIDE){
				int phoneSate= (Integer) startRecordImg.getTag();
				if (phoneSate==1) {
					stopTime=System.currentTimeMillis();
					stopRecord();
				}else if(phoneSate==2){
					//开始播放录音
					audioPlayer.startPlay(taskData.mTContentString, AudioPlayer2.URL_TYPE.LOCAL);
					roundProgress.setVisibility(View.VISIBLE);	//显示LoadView进度条
					roundProgress.setMaxProgress(taskData.mTlen);//设置LoadView最大进度
					startRecordImg.setBackgroundResource(R.drawable.pause_audio_bg);
					startRecordImg.setTag(3);
				}else if(phoneSate==3){
					//停止播放
					audioPlayer.stopPlayer();
					startRecordImg.setBackgroundResource(R.drawable.start_play_audio_bg);
					roundProgress.setVisibility(View.GONE);
					startRecordImg.setTag(2);
				}
			}
			// Consuming the event keeps later events of the gesture, including ACTION_UP, coming
			// to this listener.
			return true;
		}
	};
	
	
	public boolean getLinkStatus() {
		return linkStatus;
	}

	public void setLinkStatus(boolean linkStatus) {
		this.linkStatus = linkStatus;
	}
}
