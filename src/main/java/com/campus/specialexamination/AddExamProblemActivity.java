/*
 * Drives a single screen that records a new exam problem, edits an existing one or shows it
 * read-only, chosen by the "from" extra: 0 new, 1 edit, 2 view. In modes other than 0 it asks
 * ExaminationOperator for the problem detail, and asyEvent parses the reply into problem, copies
 * its voice and picture fields through loadFromProblem, then renders them with showProblem. The
 * user can attach up to four pictures or one video, one voice recording, a risk flag and a limit
 * date. okonClick copies the form into problem and starts SaveProblemOperator. Save progress then
 * comes back as ISaveQuestionEvent on the EventBus, which is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.campus.specialexamination;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore.Video.Thumbnails;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.ImagePagerActivity;
import com.campus.clazzcircle.VideoPlayerActivity;
import com.campus.clazzcircle.VideoRecoderActivity;
import com.campus.specialexamination.bean.ExamProblemBean;
import com.campus.specialexamination.interceptor.IExamEvent;
import com.campus.specialexamination.interceptor.ISaveQuestionEvent;
import com.campus.specialexamination.view.AddRecordDialog;
import com.campus.view.ProgressWindow;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.Interceptor.IPitcureSelEvent;
import com.mx.garrano.R;
import com.mx.garrano.activity.CameraActivity;
import com.mx.garrano.asynctask.friends.UploadFile;
import com.mx.garrano.audiorecoder.HomeworkAudioPlayer;
import com.mx.garrano.notify.NotifyPicsAdd;
import com.mx.garrano.utils.ImageTools;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.StringUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.view.Loading;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddExamProblemActivity extends BaseActivity implements View.OnClickListener{
	
	@ViewInject(R.id.tv_save_modify)
	TextView commitView;
	
	@ViewInject(R.id.content_info)
	TextView infoText;
	
	
	@ViewInject(R.id.textcontent)
	EditText contentEdit;
	@ViewInject(R.id.et_opinion)
	EditText opinionEdit;
	
	@ViewInject(R.id.tv_limitdate)
	TextView limitDateText;
	
	@ViewInject(R.id.add_voice)
	Button addVoiceButton;
	
	 @ViewInject(R.id.voicetime)
	 TextView voiceTimeText;
	 
	 HomeworkAudioPlayer audioPlayer;
	 
	 ExamProblemBean problem;
	 
	 
	 private ProgressWindow progressWindow;
	 
	 private AddRecordDialog recordDialog;
	 
	 private Dialog popupDialog ;
	 
	 FrameLayout videoLayout;
	 private ImageView videoPicView;
	 private ImageView playVideoView;
	 private ImageView deleteVideoView;
	 Loading loadingDialog;
	 private ImageView reportView;
	 
	 /* 修改图片源
	  * 
        图片路径添加到这三个变量中pic，并及时更新变量
     */
     private List<String> picturePaths = new ArrayList<String>();
     /**
      * Slot i shows picturePaths entry i; the slot just after the last picture acts as the add
      * button.
      */
     ImageView[] picViews = new ImageView[4];
     /**
      * Only addPicture advances this, and only for paths passed in by intent; showPitcure works
      * from picturePaths.size() instead.
      */
     private int picCount = 0;
     /**
      * An empty voiceUrl means there is no recording; voiceLength is shown next to a backtick in
      * voiceTimeText.
      */
     String voiceUrl = "";
     int voiceLength = 0;
     
     /**
      * Set just before the asynchronous save starts and cleared only when a terminal
      * ISaveQuestionEvent arrives, so repeated taps on commit are refused meanwhile.
      */
     private boolean submitting = false;

     
    /**
     * Defaults to 0, the new-record mode, when the extra is missing.
     */
    private int fromMode = 0;
    private String problemId = "";
    private String schoolId = "";
    private String contentId = "";
    /**
     * Kept as yyyy-MM-dd because setDate slices it at fixed positions.
     */
    private String limitDate = "";
    /**
     * Set by the picker's positive button right before applyPickedDate, which acts only while it
     * is true and then resets it.
     */
    boolean pickingLimitDate = false;
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.activity_exam_problem_add);
		// Pans the window instead of resizing it when the keyboard opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// Must run after setContentView so the @ViewInject fields are bound before init uses them.
		ViewUtils.inject(this);
		
	
		// Created empty first so the ids from the intent can be stored on it in new mode.
		problem = new ExamProblemBean();
		
		loadingDialog = new Loading(AddExamProblemActivity.this, R.style.alertdialog_theme);
		
		fromMode = getIntent().getIntExtra("from", 0);
		if (fromMode == 0) {
			schoolId = getIntent().getStringExtra("schoolid");
			contentId = getIntent().getStringExtra("contentid");
			problem.checkschoolid = schoolId;
			problem.contentid = contentId;
			
		}
		
		// init depends on fromMode, which is read above.
		init();
		
		//注册event事件
		EventBus.getDefault().register(this);
		progressWindow = new ProgressWindow(this);
		
		// Created after init; the play listener reads it only when the user taps play.
		audioPlayer = new HomeworkAudioPlayer(this, null, 3,false);
	}
	
	public void init()
	{
		// The "id" extra selects the problem; the reply is handled later by asyEvent.
		if (fromMode != 0) {
			problemId = getIntent().getStringExtra("id");
			new ExaminationOperator(this,asyEvent).getProblemDetail(problemId);
		}
		// 标题显示
		
		infoText.setText("记录问题");
		
		// Defaults to today so the picker opens on a valid date, while in new mode the label still
		// reads "not set".
		limitDate = Utils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");
		
		// 标题显示
		if (fromMode == 0) {
			infoText.setText("记录问题");
			limitDateText.setText("暂未设置");
		}else if (fromMode == 1){
			infoText.setText("编辑问题");
		}else{
			infoText.setText("查看问题");
		}
		
		commitView.setText(getResources().getString(R.string.info_commit));
		
		// View mode hides commit, locks both text fields and never attaches listeners to the voice
		// button or the date label, so they do nothing.
		if(fromMode == 2){
			commitView.setVisibility(View.GONE);
			contentEdit.setFocusable(false);
			contentEdit.setEnabled(false);
			opinionEdit.setFocusable(false);
			opinionEdit.setEnabled(false);
		}else{
			commitView.setVisibility(View.VISIBLE);
			addVoiceButton.setOnClickListener(this);
			limitDateText.setOnClickListener(this);
		}
		
		picViews[0]  = (ImageView) findViewById(R.id.pic1);
		picViews[1]  = (ImageView) findViewById(R.id.pic2);
		picViews[2]  = (ImageView) findViewById(R.id.pic3);
		picViews[3]  = (ImageView) findViewById(R.id.pic4);
		
		// If "imagPaths" is absent the list is null, the size call throws, and the empty catch
		// leaves the form with no pictures.
		try {
			ArrayList<String> paths = getIntent().getStringArrayListExtra("imagPaths");
			for (int i = 0; i < paths.size(); i++) {
				// addPicture only draws the thumbnail, so the path is also added to picturePaths
				// for later redraws and for the submit.
				addPicture(paths.get(i));
				picturePaths.add(paths.get(i));
				problem.srcPicture[i] = paths.get(i);
			}
		} catch (Exception e) {
		}
		
		
		
		videoLayout = (FrameLayout) findViewById(R.id.fl_video);
		videoPicView = (ImageView) findViewById(R.id.iv_video_pic);
		playVideoView = (ImageView) findViewById(R.id.iv_playvideo);
		deleteVideoView = (ImageView) findViewById(R.id.iv_deletevideo);
		
		reportView =  (ImageView) findViewById(R.id.iv_report);
		// The risk icon is wired in every mode, but onClick ignores it in view mode.
		reportView.setOnClickListener(this);
		if (fromMode != 0) {
			new ExaminationOperator(this,asyEvent).getProblemDetail(problemId);
		}
	}
	
	
	/**
	 * Callback for the detail load: only a reply starting with "OK" and longer than two characters
	 * is parsed, as XML after the prefix; null or other replies just dismiss the loading dialog
	 * and leave the form unchanged.
	 */
	private AsyEvent asyEvent = new AsyEvent() {
		
		@Override
		public void onPreExecute(String info) {
			// Both callbacks share one loading dialog, so it is shown only if it is not already
			// visible.
			if (!loadingDialog.isShowing()) {
				loadingDialog.setMessage(info);
				loadingDialog.show();
			}
		}
		
		@Override
		public void onPostExecute(String data) {
			loadingDialog.dismiss();
			if (data != null) {
				if (data.length() > 2 && data.startsWith("OK")) {
					// The parsed bean replaces problem entirely, including the video, risk and
					// limit fields that showProblem reads next.
					problem = (ExamProblemBean) XMLParse.parseNode(data.substring(2), new ExamProblemBean());
					loadFromProblem();
					showProblem();
				}
			}
		}
	};
	
	/**
	 * Submit-reply handler: a reply with the "OK" prefix shows a success toast, sets result 1 and
	 * closes the screen; any other reply toasts the server text, or the network error string when
	 * the reply is blank, and keeps the screen open.
	 */
	AsyEvent examEvent = new AsyEvent() {
		
		@Override
		public void onPreExecute(String info) {
			if (!loadingDialog.isShowing()) {
				loadingDialog.setMessage(info);
				loadingDialog.show();
			}
		}
		@Override
		public void onPostExecute(String data) {
			loadingDialog.dismiss();
			// state keeps the original reply and is blanked on any failure, so only success
			// reaches finish. Example: "OK12" toasts success and finishes; null toasts the network
			// error and stays.
			String state = data;
			if (data == null) {
				data = "";
			}
			String message = "操作失败";
			if (data.length() > 2 && data.startsWith("OK")) {
				message = "提交成功";
			}else{
				state = "";
				if (data.trim().length() == 0) {
					message = getResources().getString(R.string.netconnect_error);
				}else{
					message = data;
				}
			}
			Toast.makeText(AddExamProblemActivity.this, message, Toast.LENGTH_SHORT).show();
			if (!"".equals(state)) {
				Intent intent = new Intent();
				setResult(1, intent);
				finish();
			}
		}
	};
    
	/**
	 * Empty picture entries are skipped so picturePaths is packed from the front; for example
	 * srcPicture {"a","","b",""} gives [a, b].
	 */
	final void loadFromProblem() {
		voiceUrl = problem.fileurl;
		try {
			// An unparsable length falls back to 0.
			voiceLength = StringUtils.convert2Int(problem.datalength, 0);
		} catch (Exception e) {
		}
		picturePaths.clear();
		for (int i = 0; i < problem.srcPicture.length; i++) {
			if (!"".equals(problem.srcPicture[i])) {
				picturePaths.add(problem.srcPicture[i]);
			}
		}
	}
	/**
	 * Video and pictures are shown exclusively: a non-empty videoUrl shows the video frame,
	 * otherwise the picture slots.
	 */
	final void showProblem(){
		
		contentEdit.setText(problem.remark);
		if (problem.riskstatus == 1) {
			reportView.setImageResource(R.drawable.ic_checked);
		}else{
			reportView.setImageResource(R.drawable.ic_unchecked);
		}
		
		if (!"".equals(problem.videoUrl)) {
			showVideo();
		}else {
			showPitcure();
		}
		
		showVoiceState();
		fillLimitAndOpinion();
	}
	
	private void fillLimitAndOpinion() {
		// limitDate follows the server value only when setLimit is true; otherwise the picker
		// still opens on today while the label shows problem.limitdate.
		if (problem.setLimit) {
			limitDate = problem.limitdate;
		}
		limitDateText.setText(problem.limitdate);
		opinionEdit.setText(problem.opinion);
		
	}

	/*1.语音设置-两种情况，一种是编辑状态下，一种是预览状态下
	  2.如果是编辑状态
	          2.1处理过程：准备状态、当已经添加了电音之后，按钮不显示
	          2.2按钮：显示添加语音按钮和时间
	                显示播放按钮和时间（删除按钮）；
	  3.如果是预读状态
	          3.1处理过程：
	          3.2按钮：显示播放按钮和时间或“没有语音”提示。*/
	
	private void showVoiceState() {
		// In view mode a missing recording turns the button into a transparent "no voice" label;
		// an existing one gets play without delete (type 1).
		if (fromMode == 2) {
			if ("".equals(problem.fileurl)) {
				addVoiceButton.setBackgroundDrawable(new ColorDrawable(0));
				addVoiceButton.setText("无语音");
			}else{
				addVoiceButton.setVisibility(View.GONE);
				showVoiceRecord(1);
			}
		}else{
			// In the editable modes play and delete appear only when a recording exists; otherwise
			// the add button stays.
			if (!"".equals(problem.fileurl)) {
				showVoiceRecord(0);
			}
		}
	}

	/**
	 * type 0 also shows the delete control. A play tap stops any current playback, then plays
	 * voiceUrl under the name Tools.getURLName derives from it.
	 */
	private void showVoiceRecord(int type)
	{
		
		findViewById(R.id.play_voice).setVisibility(View.VISIBLE);
		if (type == 0) {
			findViewById(R.id.delet_voice).setVisibility(View.VISIBLE);
		}
		
		addVoiceButton.setVisibility(View.GONE);
		voiceTimeText.setText(voiceLength + " `");
		
		final ImageView palyanim = (ImageView) findViewById(R.id.audio_bg_imge);
		findViewById(R.id.play_voice).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{

				stopPlayer();
				Map<String, String> audioMap = new HashMap<String, String>();
				String audioName = Tools.getURLName(voiceUrl);
				audioMap.put("audioPath", voiceUrl);
				audioMap.put("audioName", audioName);
				audioPlayer.playerAudio(audioMap, palyanim, null,0);
			}
		});
				
		
		
	}
	
	/**
	 * Silently ignores a fifth picture. Example: with picCount 1 the thumbnail loads into slot 1,
	 * slot 2 shows the add icon, and picCount becomes 2; at 3 there is no next slot to prepare.
	 */
	private void addPicture(String pathString){
		if (picCount < 4) {
			new AddImageAsyn(pathString, picViews[picCount]).execute("");
			picViews[picCount].setVisibility(View.VISIBLE);
			if (picCount<3) {
				picViews[picCount+1].setImageResource(R.drawable.add_pics);
				picViews[picCount+1].setVisibility(View.VISIBLE);
			}
			picCount++;
		}
		
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (audioPlayer != null)
		{
			audioPlayer.stop();
		}
		
		EventBus.getDefault().unregister(this);
	}
	

	/**
	 * Leaves without saving or setting a result.
	 */
	@OnClick(R.id.head_back)
	public void backonClick(View view)
	{
		
		finish();
	}
	
	@OnClick(R.id.pic1)
	public void pic1onClick(View view)
	{
		openPicture(0);
	}
	
	@OnClick(R.id.pic2)
	public void pic2onClick(View view)
	{
		openPicture(1);
	}
	@OnClick(R.id.pic3)
	public void pic3onClick(View view)
	{
		openPicture(2);
	}
	@OnClick(R.id.pic4)
	public void pic4onClick(View view)
	{
		openPicture(3);
	}
	/**
	 * Refuses a second submit while one runs, and requires content that is non-empty after
	 * Tools.getEffectiveStr, though the raw text is what gets stored. Video fields and riskstatus
	 * are already kept on problem, so only the other fields are copied here.
	 */
	@OnClick(R.id.ok_button)
	public void okonClick(View view){
		
		if (submitting) {
			PreferencesUtils.showMsg(this, "正在提交...");
			return;
		}
		
		String contentString = Tools.getEffectiveStr(contentEdit.getText().toString());
		if (contentString.length() == 0) {
			PreferencesUtils.showMsg(this, "问题描述不能为空");
			return;
		}
		
		String opinionString = opinionEdit.getText().toString();
		problem.remark = contentEdit.getText().toString();
		problem.fileurl = voiceUrl;
		problem.datalength = String.valueOf(voiceLength);
		// Reset to four empty entries before filling in order, so pictures removed since the
		// detail load are not sent again.
		problem.srcPicture = new String[]{"","","",""};
		for (int i = 0; i < picturePaths.size(); i++) {
			problem.srcPicture[i] = picturePaths.get(i);
		}
		problem.opinion = opinionString;
		problem.limitdate = limitDate;
       
		submitting = true;
		new SaveProblemOperator(AddExamProblemActivity.this,problem).asyExcue();
		
		
		
	}
	
	/**
	 * Deletes the file at voiceUrl through Tools.deleteFile and clears the voice fields on both
	 * the activity and problem, so the next submit sends no recording.
	 */
	@OnClick(R.id.delet_voice)
	public void deleteonClick(View view){
		findViewById(R.id.play_voice).setVisibility(View.GONE);
		findViewById(R.id.delet_voice).setVisibility(View.GONE);
		addVoiceButton.setVisibility(View.VISIBLE);
		Tools.deleteFile(voiceUrl);
		voiceUrl = "";
		voiceLength = 0;
		problem.datalength = "0";
		problem.fileurl = "";
	}
	
	/**
	 * An index inside the list opens the pager at that picture with request code 2, and type 1 in
	 * the editable modes; the pager returns the edited list with result 2. An index past the list
	 * means the add slot, so the source popup opens.
	 */
	private void openPicture(int index)
	{
		if (index < picturePaths.size())
		{
			Intent intent = new Intent(this, ImagePagerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("img_position", index);
			bundle.putStringArrayList("imgs", (ArrayList<String>) picturePaths);
			if (fromMode != 2) {
				bundle.putInt("type", 1);
			}
			intent.putExtras(bundle);
			startActivityForResult(intent, 2);
			
		}else{
			showPicturePopup();
		}
	}
	
	/**
	 * The popup is rebuilt only when none is showing. The video option is offered only while no
	 * pictures exist, which keeps pictures and video exclusive.
	 */
	private void showPicturePopup()
	{
		if (popupDialog == null || !popupDialog.isShowing())
		{
			popupDialog = new Dialog(this, R.style.alertdialog_theme);
			View view = View.inflate(this, R.layout.friend_bottom_popupwindow, null);
			view.findViewById(R.id.btn_text).setVisibility(View.GONE);
			view.findViewById(R.id.tv_textline).setVisibility(View.GONE);
			((Button) view.findViewById(R.id.btn_photo)).setOnClickListener(this);
			((Button) view.findViewById(R.id.btn_album)).setOnClickListener(this);
			if (picturePaths.size() > 0) {
				view.findViewById(R.id.btn_video).setVisibility(View.GONE);
				view.findViewById(R.id.tv_albumtext).setVisibility(View.GONE);
			}else{
				view.findViewById(R.id.btn_video).setVisibility(View.VISIBLE);
				view.findViewById(R.id.tv_albumtext).setVisibility(View.VISIBLE);
			}
			((Button) view.findViewById(R.id.btn_video)).setOnClickListener(this);
			((Button) view.findViewById(R.id.btn_cancle)).setOnClickListener(this);
			popupDialog.setContentView(view);
			Window dialogWindow = popupDialog.getWindow();
			dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// Raised 50 px from the bottom edge and made 120 px narrower than the screen.
			lp.y = 50;
			lp.width = (int) (getWindowManager().getDefaultDisplay().getWidth() - 120);
			dialogWindow.setAttributes(lp);
			popupDialog.setCanceledOnTouchOutside(true);
			popupDialog.show();

		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent ;
		switch (v.getId()) {
		case R.id.add_voice:
			// The recording comes back through recordFinishListener.
			recordDialog = new AddRecordDialog(AddExamProblemActivity.this);
			recordDialog.setRecordFinishListener(recordFinishListener);
			recordDialog.setCanceledOnTouchOutside(false);
			recordDialog.show();
			break;
		// Flips riskstatus between 0 and 1 and swaps the icon to match; ignored in view mode.
		case R.id.iv_report:
			if (fromMode != 2) {
				if (problem.riskstatus == 1) {
					reportView.setImageResource(R.drawable.ic_unchecked);
					problem.riskstatus = 0;
				}else{
					reportView.setImageResource(R.drawable.ic_checked);
					problem.riskstatus = 1;
				}
			}
			break;
		case R.id.tv_limitdate:
			setDate();
			break;
		case R.id.btn_cancle:
			if (popupDialog != null) {
				popupDialog.dismiss();
			}
			break;
		case R.id.btn_photo:
			if (popupDialog != null) {
				popupDialog.dismiss();
			}
			intent = new Intent();
			intent.setClass(this, CameraActivity.class);
			intent.putExtra("ID", "dangerPic");
			startActivityForResult(intent,100);
			break;
		case R.id.btn_album:
			if (popupDialog != null) {
				popupDialog.dismiss();
			}
			intent = new Intent(this,NotifyPicsAdd.class);
			// The album may pick only the free slots, for example 3 when one picture is attached.
			intent.putExtra("count", 4-picturePaths.size());
			intent.putExtra("album", 1);
			startActivityForResult(intent,1);
			break;
		case R.id.btn_video:
			if (popupDialog != null) {
				popupDialog.dismiss();
			}
			startActivityForResult(new Intent(this,VideoRecoderActivity.class), 200);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The pager's edited list replaces picturePaths and the slots are redrawn.
		if(requestCode == 2 && resultCode == 2){
			ArrayList<String> paths  = data.getStringArrayListExtra("path");
			picturePaths.clear();
			picturePaths = paths;
			showPitcure();
		}else if (requestCode == 1 && resultCode ==1) {
			Intent intent = new Intent();
			intent.setClass(this, CameraActivity.class);
			intent.putExtra("ID", "dangerous");
			startActivityForResult(intent,100);
		}else if(requestCode == 100){
			try {
				String filePath = Tools.saveCompressBitmp(this,data.getStringExtra("path"));
				if (!isPictureAdded(filePath)) {
					picturePaths.add(filePath);
					showPitcure();
				}
			} catch (Exception e) {
			}
		}else if(requestCode == 200 && resultCode ==200){
			// Stores the recorded video's path, length and thumbnail path on problem before
			// drawing it.
			problem.videoUrl = data.getStringExtra("videoPath");
			problem.videoLong = data.getStringExtra("videoLong");
			problem.videoImg = data.getStringExtra("videoImgUrl");
			showVideo();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Hides slot 0, which is the add slot when there are no pictures. A remote video shows
	 * videoImg through ImageLoader; a local one gets a thumbnail cropped to 240x240, is shown
	 * scaled to 100 dp, and the bitmap is saved at the videoImg path.
	 */
	private void showVideo() {
		
		picViews[0].setVisibility(View.GONE);
		videoLayout.setVisibility(View.VISIBLE);
		
		if (fromMode == 2) {
			deleteVideoView.setVisibility(View.GONE);
		}
		
		if (problem.videoUrl.startsWith("http")) {
			ImageLoader.getInstance().displayImage(problem.videoImg,videoPicView);
		}else{
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(problem.videoUrl, Thumbnails.MINI_KIND);
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, 240, 240);
			videoPicView.setImageBitmap(ImageTools.getAnotherSizeBitmap(bitmap, PreferencesUtils.dip2px(getBaseContext(), 100), PreferencesUtils.dip2px(getBaseContext(), 100)));
			UploadFile.saveBitmap2SDCard(bitmap, problem.videoImg);
		}
		
		playVideoView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playVideo(problem.videoUrl);
			}
		});
		
		deleteVideoView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only videoUrl is cleared; showPitcure then brings back the add slot.
				problem.videoUrl = "";
				videoLayout.setVisibility(View.GONE);
				showPitcure();
			}
		});
		
		
	}

	private void playVideo(String videoPath)
	{
		Intent intent = new Intent(AddExamProblemActivity.this,VideoPlayerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("videoPath", videoPath);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
		/**
		 * Shows the placeholder first, decodes the image at 200x200 off the main thread, and sets
		 * the bitmap only when decoding returned one.
		 */
		public class AddImageAsyn extends AsyncTask<String, Integer, Bitmap> {
			String imagePath;
			ImageView imageView;

			public AddImageAsyn(String path,ImageView view) {
				imagePath = path;
				imageView = view;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				if (result != null) {
					imageView.setImageBitmap(result);
				}
				super.onPostExecute(result);
			}

			@Override
			protected void onPreExecute() {
				imageView.setImageResource(R.drawable.add_pic);
				super.onPreExecute();
			}
			
			@Override
			protected Bitmap doInBackground(String... params) {
				return com.campus.conmon.Utils.getImage(imagePath, 200, 200);
			}
		}
		
		/**
		 * start shows the progress window at the top and saving updates its title. Every other
		 * status ends the save: submitting is cleared, failures toast the event text or a generic
		 * message, and the window closes. On success the event content is returned as extra "id"
		 * with result 1 and the screen finishes.
		 */
		public void onEventMainThread(ISaveQuestionEvent event) {
			if (event.getStatus() == ISaveQuestionEvent.ISaveStatus.start) {
				if (progressWindow != null){
					progressWindow.showAtLocation(findViewById(R.id.root),Gravity.TOP, 0, 0);
					progressWindow.setTitle(event.getContent());
				}
			}else if (event.getStatus() == ISaveQuestionEvent.ISaveStatus.saving){
				if (progressWindow != null){
					progressWindow.setTitle(event.getContent());
					
				}
			}else{
				submitting = false;
				String content = "";
				if (event.getStatus() == ISaveQuestionEvent.ISaveStatus.success) {
					content = getResources().getString(R.string.submit_successful);
				}else{
					if (event.getContent() != null && event.getContent().length() > 0) {
						Toast.makeText(this, event.getContent(), Toast.LENGTH_SHORT).show();
					}else{
						content = getResources().getString(R.string.submit_faile);
						Toast.makeText(this,content, Toast.LENGTH_SHORT).show();
					}
				}
				if (progressWindow != null){
					progressWindow.setTitle(content);
					progressWindow.dismiss();
				}
				
				if (event.getStatus() == ISaveQuestionEvent.ISaveStatus.success) {
					Intent intent = new Intent();
					intent.putExtra("id", event.getContent());
					setResult(1, intent);
					finish();
				}
				
			}
		}
		
		/**
		 * Paths arrive joined by ';', and duplicates are skipped. Example: "a;b" with a already
		 * present adds only b. No cap is applied here; the album's count extra limits the choice.
		 */
		public void onEventMainThread(IPitcureSelEvent event) {
			if (event.getPath() != null && event.getPath().length() > 0) {
				String[] pics = event.getPath().split(";");
				for (int i = 0; i < pics.length; i++) {
					if (!isPictureAdded(pics[i])) {
						picturePaths.add(pics[i]);
					}
				}
				showPitcure();
			}
		}
		
		/**
		 * Lets another screen close this one through the bus.
		 */
		public void onEventMainThread(IExamEvent event) {
			if (event.getStatus() == IExamEvent.IStatus.close2modelmain) {
				finish();
			}
		}
		
		
		
		/**
		 * Local images are decoded at 100x100 on the main thread; http and https paths go through
		 * ImageLoader. Example, edit mode with two pictures: slots 0 and 1 show them, slot 2 shows
		 * the add icon, slot 3 is hidden. In view mode the add slot is hidden too.
		 */
		public void showPitcure(){
			for (int i = 0; i < picturePaths.size(); i++) {
				picViews[i].setVisibility(View.VISIBLE);
				String path = picturePaths.get(i);
				if (path.startsWith("http://") || path.startsWith("https://")) {
					ImageLoader.getInstance().displayImage(path,picViews[i]);
				}else{
					picViews[i].setImageBitmap(com.campus.conmon.Utils.getImage(path, 100, 100));
				}
				
			}
			
			for (int i = picturePaths.size();i < 4; i++) {
				if (picturePaths.size() == i) {
					if(fromMode == 2){
					picViews[i].setVisibility(View.GONE);
						
					}else{
						picViews[i].setImageResource(R.drawable.btn_jiancha_add);
						picViews[i].setVisibility(View.VISIBLE);
					}
				}else {
					picViews[i].setVisibility(View.GONE);
				}
			}
		}
		
		/**
		 * A null path never matches.
		 */
		private boolean isPictureAdded(String path) {
			boolean isExists = false;
			for (int i = 0; i < picturePaths.size(); i++) {
				if (path != null && path.equals(picturePaths.get(i))) {
					isExists = true;
				}
			}
			
			
			return isExists;
		}
		
		public void stopPlayer()
		{
			if (audioPlayer != null)
			{
				audioPlayer.stop();
			}
		}
		
		/**
		 * Reads year, month and day from fixed positions of limitDate, falling back to the given
		 * defaults when a part does not parse. The month is reduced by 1 because DatePicker months
		 * start at 0. The minimum is now so past days cannot be picked, and the null date listener
		 * means only the positive button applies a choice.
		 */
		public void setDate() {
			String date = limitDate;
			int year = StringUtils.convert2Int(date.substring(0, 4), 2017) ;
			int month = StringUtils.convert2Int(date.substring(5, 7), 2) - 1;
			int day = StringUtils.convert2Int(date.substring(8, 10), 1);
			
			final DatePickerDialog dateDlgs = new DatePickerDialog(this,null,year,month,day);
			dateDlgs.setCancelable(true);
			dateDlgs.setCanceledOnTouchOutside(true);
			
			try {
				long timeMillis = System.currentTimeMillis();
				dateDlgs.getDatePicker().setMinDate(timeMillis);
			} catch (Exception e) {
			}
			
			dateDlgs.setButton(DialogInterface.BUTTON_POSITIVE,"完成",new  DialogInterface.OnClickListener() {
														
				@Override
				public void onClick(DialogInterface dialog, int which) {
					pickingLimitDate = true;
					applyPickedDate(formatDate(dateDlgs.getDatePicker()));
				}
			});
			
			dateDlgs.show();
		}
		
		final void applyPickedDate(String current)
		{
			if (pickingLimitDate) {
				limitDate = current;
				problem.limitdate = limitDate;
				problem.setLimit = true;
				limitDateText.setText(limitDate);
				pickingLimitDate = false;
			}
		}
		
		/**
		 * Zero-pads month+1 and day, for example month index 8 gives "09" and day 12 stays "12",
		 * so the result keeps the yyyy-MM-dd shape that setDate slices.
		 */
		private String formatDate(DatePicker date){
			String dateString = "";
			int year = date.getYear();
			int month = date.getMonth();
			int day = date.getDayOfMonth();
			String monthString = "";
			if (month + 1 < 10) {
				monthString = "0"+(month+1);
			}else{
				monthString = ""+(month+1);
			}
			String dayString = "";
			if (day < 10) {
				dayString = "0"+day;
			}else {
				dayString = ""+day;
			}
			dateString = year+"-"+monthString+"-"+dayString;
			return dateString;
		}
		
		
		/**
		 * Stores the new path and length on both the fields and problem, then swaps the add button
		 * for play and delete.
		 */
		private AddRecordDialog.RecordFinishListener recordFinishListener = new AddRecordDialog.RecordFinishListener() {
			
			@Override
			public void onFinish(String path, int timeLong) {
				voiceLength = timeLong;
				voiceUrl = path;
				problem.datalength = String.valueOf(voiceLength);
				problem.fileurl = voiceUrl;
				addVoiceButton.setVisibility(View.GONE);
				showVoiceRecord(0);
			}
		};
		
}
