/*
 * Lets a user add, edit or view one inspection problem: a description, a deducted score, a
 * rectification opinion, a deadline, up to four pictures or one video, a voice note and a report
 * flag. The "from" extra picks the mode. 0 builds a new problem from intent extras, 1 edits an
 * existing one, and 2 shows it read-only. In modes 1 and 2, init asks ExaminationOperator for the
 * detail, and its callback fills the fields and views. Pictures from the camera, the pager or
 * EventBus picture events go into imagePaths, and showPitcure redraws the four slots from that
 * list. Submitting copies the form into the shared ExamProblemBean and hands it to
 * SaveProblemOperator, whose progress and result come back as ISaveQuestionEvent on the main
 * thread.
 */
package com.campus.specialexamination.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore.Video.Thumbnails;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseFragmentActivity;
import com.campus.activity.ImagePagerActivity;
import com.campus.clazzcircle.VideoPlayerActivity;
import com.campus.clazzcircle.VideoRecoderActivity;
import com.campus.conmon.AsyncTask;
import com.campus.http.okgo.OKGoEvent;
import com.campus.specialexamination.Constant;
import com.campus.specialexamination.ExamOperator;
import com.campus.specialexamination.ExaminationOperator;
import com.campus.specialexamination.SaveProblemOperator;
import com.campus.specialexamination.bean.ExamProblemBean;
import com.campus.specialexamination.interceptor.IExamEvent;
import com.campus.specialexamination.interceptor.IExamTaskEvent;
import com.campus.specialexamination.interceptor.ISaveQuestionEvent;
import com.campus.specialexamination.view.AddRecordDialog;
import com.campus.view.ProgressWindow;
import com.campus.view.dialog.BottomSelectDialog;
import com.campus.view.dialog.SelectBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mx.garrano.R;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.Interceptor.IPitcureSelEvent;
import com.mx.garrano.activity.CameraActivity;
import com.mx.garrano.asynctask.friends.UploadFile;
import com.mx.garrano.audiorecoder.HomeworkAudioPlayer;
import com.mx.garrano.mediarecorder.DeviceUtils;
import com.mx.garrano.notify.NotifyPicsAdd;
import com.mx.garrano.utils.DiskCacheUtils;
import com.mx.garrano.utils.ImageTools;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.RegularTools;
import com.mx.garrano.utils.StringUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.view.Loading;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// 添加自查问题
public class AddExamProblemActivity extends BaseFragmentActivity implements OnClickListener {
	@ViewInject(R.id.tv_save_modify)
	TextView submitView;
	@ViewInject(R.id.content_info)
	TextView titleView;
	@ViewInject(R.id.textcontent)
	EditText contentEdit;
	@ViewInject(R.id.et_opinion)
	EditText opinionEdit;
	@ViewInject(R.id.tv_limitdate)
	TextView limitDateView;
	@ViewInject(R.id.add_voice)
	Button addVoiceButton;
	@ViewInject(R.id.voicetime)
	TextView voiceTimeView;
	@ViewInject(R.id.ll_score_deduct)
	LinearLayout scoreDeductLayout;
	@ViewInject(R.id.ll_problem_type)
	LinearLayout problemTypeLayout;
	/**
	 * Holds the deducted score that okonClick validates. It is disabled in view mode and when a
	 * uuid is given.
	 */
	@ViewInject(R.id.et_score)
	TextView scoreView;

	/**
	 * Single bean shared by every step: onCreate and init seed its ids, the detail callback
	 * replaces it, the video handlers write its video fields, and okonClick fills the rest before
	 * saving.
	 */
	private ExamProblemBean problem;
	private ProgressWindow progressWindow;
	private AddRecordDialog recordDialog;
	private Dialog popupDialog;
	private FrameLayout videoLayout;
	private ImageView videoPicView;	// 视频第一祯的背景pic
	private ImageView playVideoView;	// 播放大键
	private ImageView deleteVideoView;
	private Loading loading;
	private ImageView reportView;	// 勾选是否呈报
	// 添加四张图片上限
	private List<String> imagePaths = new ArrayList<String>();
	/**
	 * Counts only the slots filled by addPicture, which runs just while init loads pictures passed
	 * in the intent.
	 */
	private int picCount = 0;
	private ImageView[] picViews = new ImageView[4];
	/**
	 * Stays null until requestCallback succeeds; showTypeSelector treats null as "not loaded" and
	 * requests the list again.
	 */
	private List<SelectBean> questionTypes;	// 问题分类
	private BottomSelectDialog selectDialog;

	private String voicePath = "";
	private int voiceLength = 0;
	private boolean submitting = false;
	/**
	 * 0 adds, 1 edits, 2 views; mode 2 hides submit and blocks every edit path that checks it.
	 */
	private int fromType = 0;
	private String problemId = "";
	private String checkSchoolId = "";
	private String contentId = "";
	private String sortId = "";
	/**
	 * init sets it to today as yyyy-MM-dd; setDate reads the year, month and day from character
	 * positions 0-4, 5-7 and 8-10.
	 */
	private String limitDate = "";
	private String uuid = "";	// 答案uuid
	private String content = "";	// 答案内容
	/**
	 * Set just before applyLimitDate and cleared inside it, so each confirmed pick applies the
	 * date once.
	 */
	private boolean limitDateChanged = false;
	/**
	 * Copied into problem.type on submit; defaults to 1 when the "status" extra is absent.
	 */
	private int status = 1;

	/**
	 * Receives the question-type list. The select button is shown only when the list is non-empty
	 * and the screen is not in view mode, so the type picker cannot open while viewing.
	 */
	private OKGoEvent requestCallback = new OKGoEvent() {

		@Override
		public void onSuccess(Object obj) {
			if (loading != null && loading.isShowing()) {
				loading.close(null);
			}
			// An empty list hides the button in every mode.
			questionTypes = (List<SelectBean>) obj;
			if (ListUtils.isEmpty(questionTypes)) {
				findViewById(R.id.btn_select).setVisibility(View.GONE);
			} else if (fromType != 2) {
				findViewById(R.id.btn_select).setOnClickListener(AddExamProblemActivity.this);
				findViewById(R.id.btn_select).setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onStart(Object obj) {
			// Builds a new Loading on each request, replacing the one made in onCreate; obj is the
			// title text.
			loading = new Loading(AddExamProblemActivity.this, R.style.alertdialog_theme);
			loading.showTitle((String) obj);
		}

		@Override
		public void onFailure(Object obj) {
			showFailView(obj, "获取问题分类列表失败");
		}

		@Override
		public void onNetError(Object obj) {
			showFailView(obj, "请检查您的网络");
		}
	};

	/**
	 * Replaces the bean with the fetched detail. loadProblemFields must run before bindProblem
	 * because bindProblem's picture and voice helpers read the local state it fills.
	 */
	private AsyEvent detailCallback = new AsyEvent() {

		@Override
		public void onSuccess(Object obj) {
			problem = (ExamProblemBean) obj;
			loadProblemFields();
			bindProblem();
		}

		@Override
		public void onStart() {

		}

		@Override
		public void onFailure(Object obj) {
			// A non-empty message from the request is shown as is; otherwise a generic failure
			// text is used.
			if (obj != null && !"".equals((String) obj)) {
				Toast.makeText(AddExamProblemActivity.this, (String) obj, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(AddExamProblemActivity.this, "获取问题详情失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 获取视频缓存回调函数
	 */
	private AsyEvent videoCacheCallback = new AsyEvent() {
		@Override
		public void onFailure(Object obj) {
			if (loading != null) {
				loading.close(null);
			}
			// obj is either "-1" for no network or the original video URL, which is then played
			// directly instead of the cache.
			if ("-1".equals(obj.toString())) {
				Toast.makeText(AddExamProblemActivity.this, "网络不可用", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(AddExamProblemActivity.this, "视频缓存失败", Toast.LENGTH_SHORT).show();
				// 播放原始链接
				playVideo(obj.toString());
			}

		}

		@Override
		public void onStart() {
			if (loading != null) {
				loading.showTitle("视频缓存中...");
			}
		}

		@Override
		public void onSuccess(Object obj) {
			if (loading != null) {
				loading.close(null);
			}
			// 播放视频缓存路径
			playVideo(DiskCacheUtils.getDiskCacheFilePath(AddExamProblemActivity.this, DiskCacheUtils.CACHE_FILE_TYPE_VIDEO, obj.toString()));
		}
	};

	@OnClick(2131493017)
	public void backonClick(View v) {
		// Closes without saving anything.
		finish();
	}

	@SuppressWarnings("deprecation")
	@OnClick(2131493256)
	public void okonClick(View v) {
		// Blocks a second submit while one is running; the final branch of the ISaveQuestionEvent
		// handler clears the flag.
		if (submitting) {
			PreferencesUtils.showMsg(AddExamProblemActivity.this, "正在提交...");
			return;
		}
		// 添加表情判断
		String remark = contentEdit.getText().toString();
		if (RegularTools.isEmoji(remark)) {
			PreferencesUtils.showMsg(AddExamProblemActivity.this, "问题描述不能包含表情！");
		} else if (RegularTools.isEmoji(opinionEdit.getText().toString())) {
			PreferencesUtils.showMsg(AddExamProblemActivity.this, "整改意见不能包含表情！");
		} else {
			// A description that is empty after Tools.getEffectiveStr is rejected before any score
			// checks.
			String effectiveRemark = Tools.getEffectiveStr(remark);
			if (effectiveRemark.length() == 0) {
				PreferencesUtils.showMsg(AddExamProblemActivity.this, "问题描述不能为空");
				return;
			}
			String score = scoreView.getText().toString();

			if (TextUtils.isEmpty(score)) {
				PreferencesUtils.showMsg(AddExamProblemActivity.this, "请输入扣除分数");
				return;
			}
			// matches needs the whole text to fit: "3", "2.5" and "1.25" pass, while "1.234", "-1"
			// and ".5" fail.
			if (!TextUtils.isEmpty(score) && !score.matches("\\d+(\\.\\d{1,2})?$")) {
				PreferencesUtils.showMsg(AddExamProblemActivity.this, "扣除分数不能大于" + Constant.doubleTrans(totalScore) + "的正整数或者两位小数！");
				return;
			}
			// A parsed score above totalScore is rejected; an equal score passes. With totalScore
			// 5, input 6 fails and 5 is accepted.
			double scoreDouble = 0.0;
			try {
				// 输入分数
				scoreDouble = Double.parseDouble(score);
				// 如果输入分数大于总分数显示提示框
				if (scoreDouble > totalScore) {
					PreferencesUtils.showMsg(AddExamProblemActivity.this, "扣除分数不能大于" + Constant.doubleTrans(totalScore) + "的正整数或者两位小数！");
					return;
				}
			} catch (Exception e) {
				PreferencesUtils.showMsg(AddExamProblemActivity.this, "扣除分数不能大于" + Constant.doubleTrans(totalScore) + "的正整数或者两位小数！");
				return;
			}
			String opinion = opinionEdit.getText().toString();
			problem.remark = contentEdit.getText().toString();
			problem.fileurl = voicePath;
			problem.datalength = String.valueOf(voiceLength);
			// Rebuilt as four empty strings and filled in list order, so unused slots are sent as
			// "".
			problem.srcPicture = new String[] { "", "", "", "" };
			for (int i = 0; i < imagePaths.size(); i++) {
				problem.srcPicture[i] = imagePaths.get(i);
			}
			problem.opinion = opinion;
			problem.limitdate = limitDate;

			// Set before the save starts so a fast second tap hits the guard above.
			submitting = true;
			// 先设置新增检查的点的分数
			problem.score = scoreDouble;
			// 获得题目分数加上本次输入的分数
			double sumScore = Constant.add(questionScore, scoreDouble);
			double getScore = 0.0;
			// 如果题目分数小于满分, 则得分=满分-题目分数
			if (sumScore < totalScore) {
				getScore = Constant.sub(totalScore, sumScore);
			}
			problem.getscore = getScore;
			problem.problemTypeid = problemTypeId;
			problem.type = status;
			// The save runs asynchronously; its progress and result arrive only through
			// ISaveQuestionEvent.
			new SaveProblemOperator(AddExamProblemActivity.this, problem).asyExcue();
		}
	}

	/**
	 * Keeps the recorded path and length. An empty path leaves the voice views untouched. The add
	 * button is swapped for play and delete only when play is still hidden.
	 */
	private AddRecordDialog.RecordFinishListener recordFinishListener = new AddRecordDialog.RecordFinishListener() {
		@Override
		public void recordFinish(String audiopath, int audiotime) {
			voicePath = audiopath;
			voiceLength = audiotime;

			if (!"".equals(voicePath)) {
				if (findViewById(R.id.play_voice).getVisibility() == View.GONE) {
					findViewById(R.id.play_voice).setVisibility(View.VISIBLE);
					findViewById(R.id.delet_voice).setVisibility(View.VISIBLE);
					addVoiceButton.setVisibility(View.GONE);
				}

				voiceTimeView.setText(voiceLength + "`");

				final ImageView audioBgView = (ImageView) findViewById(R.id.audio_bg_imge);
				findViewById(R.id.play_voice).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Reads voicePath at click time, so it plays whatever recording is
						// current.
						audioPlayer.startPlayTaskAduio(voicePath, audioBgView, "danger");
					}
				});
			}
		}
	};

	private String problemTypeId = "";

	private HomeworkAudioPlayer audioPlayer;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 2 comes back from ImagePagerActivity; result 2 means the pager returned an
		// edited list, which replaces imagePaths outright.
		if (requestCode == 2 && resultCode == 2) { // 查看大图片
			ArrayList<String> stringArrayListExtra = data.getStringArrayListExtra("path");
			imagePaths.clear();
			imagePaths = stringArrayListExtra;
			showPitcure();
		} else if (requestCode == 1 && resultCode == 1) {
			Intent intent = new Intent();
			intent.setClass(AddExamProblemActivity.this, CameraActivity.class);
			intent.putExtra("ID", "dangerous");
			// 返回成功 ID 是100
			startActivityForResult(intent, 100);
		} else if (requestCode == 100) // 照相
		{
			try {
				// Any camera result is compressed to a saved file and appended unless already
				// present. A cancelled or empty result throws into the empty catch, so the list
				// stays unchanged.
				String path = Tools.saveCompressBitmp(AddExamProblemActivity.this, data.getStringExtra("path"));
				if (!containsImage(path)) {
					imagePaths.add(path);
					showPitcure();
				}
			} catch (Exception e) {
			}
		} else if (requestCode == 200 && resultCode == 200) {
			// 录制视频回调
			problem.videoUrl = data.getStringExtra("videoPath");
			problem.videoLong = data.getStringExtra("videoLong");
			problem.videoImg = data.getStringExtra("videoImgUrl");
			// 显示视频缩略图等
			showVideo();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * DatePicker months are zero-based, hence the +1. Month and day are padded to two digits, so
	 * month index 2 and day 5 give "03月05日".
	 */
	private String formatDate(DatePicker datePicker) {
		int y = datePicker.getYear();
		int m = datePicker.getMonth();
		int dayOfMonth = datePicker.getDayOfMonth();

		String monthStr = (m + 1) < 10 ? "0" + (m + 1) : "" + (m + 1);
		String dayStr = dayOfMonth < 10 ? "0" + dayOfMonth : "" + dayOfMonth;
		return y + "年" + monthStr + "月" + dayStr + "日";
	}

	/**
	 * Copies the fetched voice and pictures into local state. convert2Int falls back to 0, and
	 * empty picture slots are skipped, so imagePaths holds only real entries in order.
	 */
	private void loadProblemFields() {
		voicePath = problem.fileurl;
		try {
			voiceLength = StringUtils.convert2Int(problem.datalength, 0);
		} catch (Exception e) {
		}
		imagePaths.clear();
		for (int i = 0; i < problem.srcPicture.length; i++) {
			if (!"".equals(problem.srcPicture[i])) {
				imagePaths.add(problem.srcPicture[i]);
			}
		}
	}

	/**
	 * click 0 is the editable case and also shows the delete button; click 1 is used by view mode
	 * and leaves delete as it is.
	 */
	private void showVoice(int click) {
		findViewById(R.id.play_voice).setVisibility(View.VISIBLE);
		findViewById(R.id.add_vocie_end).setVisibility(View.VISIBLE);
		if (click == 0) {
			findViewById(R.id.delet_voice).setVisibility(View.VISIBLE);
		}

		addVoiceButton.setVisibility(View.GONE);
		voiceTimeView.setText(voiceLength + " ``");

		final ImageView audioBgView = (ImageView) findViewById(R.id.audio_bg_imge);
		findViewById(R.id.play_voice).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				audioPlayer.startPlayTaskAduio(voicePath, audioBgView, "danger");
			}
		});

	}

	/**
	 * Fills the next free slot with a bitmap decoded off the main thread and turns the following
	 * slot into an add placeholder. Calls after the fourth picture do nothing.
	 */
	private void addPicture(String path) {
		if (picCount < 4) {
			new AddImageAsyn(path, picViews[picCount]).execute(new String[] { "" });
			picViews[picCount].setVisibility(View.VISIBLE);

			if (picCount < 3) {
				// 显示下张添加图片框
				picViews[picCount + 1].setImageResource(R.drawable.add_pics);
				picViews[picCount + 1].setVisibility(View.VISIBLE);
			}
			picCount++;
		}
	}

	/**
	 * A video takes precedence over pictures, since showVideo hides the first picture slot.
	 */
	private void bindProblem() {
		contentEdit.setText(problem.remark);
		// 是否标示为风险点
		if (problem.riskstatus == 1) {
			reportView.setImageResource(R.drawable.ic_checked);
		} else {
			reportView.setImageResource(R.drawable.ic_unchecked);
		}
		if (!"".equals(problem.videoUrl)) {
			showVideo();
		} else {
			showPitcure();
		}
		// 查看问题并且未添加图片时, 显示无
		if (fromType == 2 && "".equals(problem.videoUrl) && !hasPictures()) {
			findView(R.id.pic_des).setVisibility(View.VISIBLE);
			findView(R.id.pic1).setVisibility(View.GONE);
		}
		scoreView.setText("" + Constant.doubleTrans(problem.score));
		bindVoice();
		bindDateAndOpinion();
	}

	/**
	 * A slot holding a picture opens the pager at that index under request 2; only outside view
	 * mode does it pass type 1. A tap on an empty slot opens the source popup instead.
	 */
	private void previewImage(int index) {
		if (index < imagePaths.size()) {
			Intent intent = new Intent(AddExamProblemActivity.this, ImagePagerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("img_position", index);
			bundle.putStringArrayList("imgs", (ArrayList<String>) imagePaths);
			if (fromType != 2) {
				bundle.putInt("type", 1);
			}
			intent.putExtras(bundle);
			startActivityForResult(intent, 2);
		} else {
			showPicturePopup();
		}

	}

	private void playVideo(String videoPath) {
		Intent intent = new Intent(AddExamProblemActivity.this, VideoPlayerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("videoPath", videoPath);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 是否有图片可用
	 */
	private boolean hasPictures() {
		// Checks the bean's srcPicture rather than imagePaths; a null array counts as no pictures.
		boolean ret = false;
		if (problem.srcPicture != null) {
			for (String pic : problem.srcPicture) {
				if (!TextUtils.isEmpty(pic)) {
					return true;
				}
			}
		}
		return ret;
	}

	private boolean containsImage(String path) {
		// A null path never matches, so it is reported as not contained.
		boolean ret = false;
		for (int i = 0; i < imagePaths.size(); i++) {
			if (path != null && path.equals(imagePaths.get(i))) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Runs only when the bean has a deadline. limitdate is split on "-" into year, month and day,
	 * so "y-m-d" is shown as "y年m月d日". View mode shows "无" for an empty opinion.
	 */
	private void bindDateAndOpinion() {
		if (problem.setLimit) {
			limitDate = problem.limitdate;
			String date[] = problem.limitdate.split("-");
			limitDateView.setText(date[0] + "年" + date[1] + "月" + date[2] + "日");
		}
		opinionEdit.setText(problem.opinion);
		if (TextUtils.isEmpty(problem.opinion) && fromType == 2) {
			opinionEdit.setText("无");
		}
	}

	/**
	 * Writes the picked text to the field, the bean and the view, and marks the bean as having a
	 * deadline.
	 */
	private void applyLimitDate(String transDate) {
		if (limitDateChanged) {
			limitDate = transDate;
			problem.limitdate = limitDate;
			problem.setLimit = true;
			limitDateView.setText(limitDate);
			limitDateChanged = false;
		}
	}

	/**
	 * In view mode, a missing recording turns the add button into a transparent "无语音" label;
	 * otherwise the voice view is shown without delete. In edit modes, an existing recording is
	 * shown with delete.
	 */
	private void bindVoice() {
		if (fromType == 2) {
			if ("".equals(problem.fileurl)) {
				addVoiceButton.setBackgroundColor(0x00000000);
				addVoiceButton.setText("无语音");
			} else {
				addVoiceButton.setVisibility(View.GONE);
				showVoice(1);
			}
		} else if (!"".equals(problem.fileurl)) {
			showVoice(0);
		}
	}

	/**
	 * Each type whose id occurs in the checkedIds string is added by name. Names are joined with
	 * commas, e.g. two matches give "A,B", and the result is inserted at the cursor in the
	 * description.
	 */
	private void appendProblemTypes(String checkedIds) {
		StringBuilder builder = new StringBuilder();
		for (SelectBean bean : questionTypes) {
			if (checkedIds.contains(bean.id)) {
				if (builder.length() == 0) {
					builder.append(bean.name);
				} else {
					builder.append(",").append(bean.name);
				}
			}
		}
		// 问题描述
		Editable edit = contentEdit.getText();
		edit.insert(contentEdit.getSelectionStart(), builder.toString());
	}

	private void showPicturePopup() {
		// Builds a new popup only when none is showing, so repeated taps do not stack dialogs.
		if (popupDialog == null || !popupDialog.isShowing()) {
			popupDialog = new Dialog(this, R.style.alertdialog_theme);
			View layout = View.inflate(this, R.layout.friend_bottom_popupwindow, null);
			layout.findViewById(R.id.btn_text).setVisibility(View.GONE);
			layout.findViewById(R.id.tv_textline).setVisibility(View.GONE);
			((Button) layout.findViewById(R.id.btn_photo)).setOnClickListener(this);
			((Button) layout.findViewById(R.id.btn_album)).setOnClickListener(this);
			// When pictures already exist, the video entry and its label are hidden.
			if (imagePaths.size() > 0) {
				layout.findViewById(R.id.btn_video).setVisibility(View.GONE);
				layout.findViewById(R.id.tv_albumtext).setVisibility(View.GONE);
			} else {
				layout.findViewById(R.id.btn_video).setVisibility(View.VISIBLE);
				layout.findViewById(R.id.tv_albumtext).setVisibility(View.VISIBLE);
			}
			((Button) layout.findViewById(R.id.btn_video)).setOnClickListener(this);
			((Button) layout.findViewById(R.id.btn_video)).setVisibility(View.GONE);
			((Button) layout.findViewById(R.id.btn_cancle)).setOnClickListener(this);
			popupDialog.setContentView(layout);
			Window dialogWindow = popupDialog.getWindow();
			// The popup sits at the bottom, 50 px up, with a width of the screen width minus 120
			// px.
			dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.y = 50;
			lp.width = DeviceUtils.getScreenWidth(this) - 120;
			dialogWindow.setAttributes(lp);
			popupDialog.setCanceledOnTouchOutside(true);
			popupDialog.show();
		}
	}

	/**
	 * The video replaces the first picture slot. Delete stays visible unless the screen is in view
	 * mode.
	 */
	private void showVideo() {
		// 隐藏图片试图
		picViews[0].setVisibility(View.GONE);
		// 显示视频布局
		videoLayout.setVisibility(View.VISIBLE);
		// 只有修改可编辑状态才显示可删除
		if (fromType == 2) {
			deleteVideoView.setVisibility(View.GONE);
		}
		// A remote video shows the thumbnail from videoImg. A local file gets a generated
		// thumbnail, cut to 240x240, scaled to 100dp for display and saved to the videoImg path.
		if (problem.videoUrl.startsWith("http")) {
			ImageLoader.getInstance().displayImage(problem.videoImg, videoPicView);
		} else {
			// 生成视频预览图
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(problem.videoUrl, Thumbnails.MINI_KIND);
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, 240, 240);
			videoPicView.setImageBitmap(ImageTools.getAnotherSizeBitmap(bitmap, PreferencesUtils.dip2px(getBaseContext(), 100.0F), PreferencesUtils.dip2px(getBaseContext(), 100.0F)));
			// 保存到SD卡
			UploadFile.saveBitmap2SDCard(bitmap, problem.videoImg);
		}
		// 播放视频
		playVideoView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A remote video plays from the disk cache when a cached file exists. Otherwise it
				// is cached asynchronously, and videoCacheCallback plays it when that finishes.
				if (problem.videoUrl.startsWith("http")) {
					String url = problem.videoUrl;
					String disckFilePath = DiskCacheUtils.getDiskCacheFilePath(AddExamProblemActivity.this, DiskCacheUtils.CACHE_FILE_TYPE_VIDEO, url);
					if (disckFilePath != null) {
						// 播放视频
						playVideo(disckFilePath);
					} else {
						// 异步缓存文件
						DiskCacheUtils.asynCacheFile2Local(AddExamProblemActivity.this, DiskCacheUtils.CACHE_FILE_TYPE_VIDEO, url, videoCacheCallback);
					}
				} else {
					playVideo(problem.videoUrl);
				}
			}
		});
		// 删除视频
		deleteVideoView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the three video fields makes later binding and saving treat the problem
				// as having no video.
				problem.videoUrl = "";
				problem.videoLong = "";
				problem.videoImg = "";
				videoLayout.setVisibility(View.GONE);
				// 显示图片视图s
				picViews[0].setVisibility(View.VISIBLE);
			}
		});
	}

	private void showTypeSelector() {
		// If the list is not loaded yet, the user is told and the list is requested again; the
		// picker opens on a later tap.
		if (questionTypes == null) {
			Tools.toast(this, "问题分类信息未获取到", "", 0);
			new ExamOperator(this, requestCallback).getQuestionType(problem.contentid);
		} else {
			// Clears every checked flag so each dialog opens with nothing selected.
			Iterator<SelectBean> iterator = questionTypes.iterator();
			while (iterator.hasNext()) {
				iterator.next().checked = false;
			}
			// A multi-select dialog that refuses an empty selection; the chosen ids go to
			// appendProblemTypes.
			selectDialog = new BottomSelectDialog().setSelectMore(true).setTitle("选择问题描述")
					.setLeftVisible(false)
					.setSelectEmptyTip("请至少选择一个问题描述")
					.setSelectData(questionTypes);
			selectDialog.setSelectedListener(new BottomSelectDialog.SelectedListener() {
				@Override
				public void selected(String checkedIds) {
					appendProblemTypes(checkedIds);
				}
			});
			selectDialog.show(getSupportFragmentManager());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Views are injected, the bean is created and extras are read before init, because init
		// writes into the bean and depends on fromType, uuid, totalScore, hasScore and sortScore.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_exam_problem_add);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		ViewUtils.inject(this);
		problem = new ExamProblemBean();
		loading = new Loading(this, R.style.alertdialog_theme);
		fromType = getIntent().getIntExtra("from", 0);
		//是否设置扣分
		hasScore = getIntent().getBooleanExtra("hasScore", false);
		//该问题总分数
		totalScore = getIntent().getDoubleExtra("totalscore", 0);
		problemTypeId = getIntent().getStringExtra("id");
		sortId = getIntent().getStringExtra("sortid");
		uuid = getIntent().getStringExtra("uuid");	// 小分值id(answerid)
		content = getIntent().getStringExtra("content");	//答案内容, 补充题追加
		status = getIntent().getIntExtra("status", 1);
		questionScore = getIntent().getDoubleExtra("questionScore", 0);
		getScoreCount = getIntent().getDoubleExtra("getScoreCount", 0);
		sortScore = getIntent().getDoubleExtra("sortScore", 0);	//小分值所对应的总分值
		// Only add mode takes the school, content and problem ids from the intent; other modes get
		// the id in init and the rest from the detail request.
		if (fromType == 0) {
			// 新增
			checkSchoolId = getIntent().getStringExtra("checkSchoolId");
			contentId = getIntent().getStringExtra("contentid");
			problemId = getIntent().getStringExtra("problemid");
			problem.checkschoolid = checkSchoolId;
			problem.contentid = contentId;
			problem.id = problemId;
		}
		findView(R.id.tv_titledivider).setVisibility(View.GONE);
		init();
		EventBus.getDefault().register(this);
		progressWindow = new ProgressWindow(this);
		audioPlayer = new HomeworkAudioPlayer(this, null, 3, false);
		// Question types are fetched at startup only when a content id is already known.
		if (!TextUtils.isEmpty(problem.contentid)) {
			new ExamOperator(this, requestCallback).getQuestionType(problem.contentid);
		}
	}

	@Override
	protected void onDestroy() {
		// Stops playback and unregisters from EventBus, pairing the register in onCreate.
		super.onDestroy();
		if (audioPlayer != null) {
			audioPlayer.stop();
		}
		EventBus.getDefault().unregister(this);
	};

	public void onEventMainThread(IExamEvent event) {
		// Either close event from the exam flow finishes this screen too.
		if (event.getStatus() == IExamEvent.IStatus.close2modelmain || event.getStatus() == IExamEvent.IStatus.close2task) {
			AddExamProblemActivity.this.finish();
		}

	}

	public void onEventMainThread(IExamTaskEvent event) {
		if (event != null && event.getStatus() == IExamTaskEvent.IStatus.closeloading) {
			if (progressWindow != null) {
				progressWindow.dismiss();
			}
		}
	}

	/**
	 * start shows the progress window at the top of the root view, and saving updates its title.
	 * Any other status ends the submission.
	 */
	public void onEventMainThread(ISaveQuestionEvent event) {
		if (event.getStatus() == ISaveQuestionEvent.ISaveStatus.start) {
			if (progressWindow != null) {
				progressWindow.showAtLocation((View) findViewById(R.id.root), Gravity.TOP, 0, 0);
				progressWindow.setTitle(event.getContent());
			}
		} else if (event.getStatus() == ISaveQuestionEvent.ISaveStatus.saving) {
			if (progressWindow != null) {
				progressWindow.setTitle(event.getContent());
			}
		} else {
			submitting = false;
			String content = "";
			if (event.getStatus() == ISaveQuestionEvent.ISaveStatus.success) {
				content = getResources().getString(R.string.submit_successful);
			} else {
				if (event.getContent() != null && event.getContent().length() > 0) {
					Toast.makeText(this, event.getContent(), Toast.LENGTH_SHORT).show();
				} else {
					content = getResources().getString(R.string.submit_faile);
					Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
				}
			}
			if (progressWindow != null) {
				progressWindow.setTitle(content);
				progressWindow.dismiss();
			}
			// On success, result code 1 returns the id carried in the event content, and the
			// screen closes.
			if (event.getStatus() == ISaveQuestionEvent.ISaveStatus.success) {
				Intent intent = new Intent();
				intent.putExtra("id", event.getContent());
				setResult(1, intent);
				finish();
			}
		}
	}

	public void onEventMainThread(IPitcureSelEvent event) {
		// The event carries picture paths joined by ";"; each path not already attached is
		// appended.
		if (event.getPath() != null && event.getPath().length() > 0) {
			String[] paths = event.getPath().split(";");
			for (int i = 0; i < paths.length; i++) {
				if (!containsImage(paths[i])) {
					imagePaths.add(paths[i]);
				}
			}

			showPitcure();
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches clicks for the views that register this activity as their listener.
		if (v.getId() == R.id.add_voice) {
			recordDialog = new AddRecordDialog(this);
			recordDialog.setRecordFinishListener(recordFinishListener);
			recordDialog.setCanceledOnTouchOutside(false);
			recordDialog.show();
		} else if (v.getId() == R.id.tv_limitdate) {
			setDate();
		} else if (v.getId() == R.id.btn_album) {
			if (popupDialog != null) {
				popupDialog.dismiss();
			}
			Intent intent = new Intent(this, NotifyPicsAdd.class);
			// Passes the free slot count, e.g. 3 when one picture is attached.
			intent.putExtra("count", 4 - imagePaths.size());
			intent.putExtra("album", 1);
			startActivityForResult(intent, 1);
		} else if (v.getId() == R.id.btn_cancle) {
			if (popupDialog != null) {
				popupDialog.dismiss();
			}
		} else if (v.getId() == R.id.btn_photo) {
			if (popupDialog != null) {
				popupDialog.dismiss();
			}
			Intent intent = new Intent();
			intent.setClass(AddExamProblemActivity.this, CameraActivity.class);
			// The camera result comes back under request 100, the same branch as the album route.
			intent.putExtra("ID", "dangerPic");
			startActivityForResult(intent, 100);
		} else if (v.getId() == R.id.btn_video) {
			if (popupDialog != null) {
				popupDialog.dismiss();
			}
			Intent intent = new Intent(this, VideoRecoderActivity.class);
			startActivityForResult(intent, 200);
		} else if (v.getId() == R.id.btn_select) {
			showTypeSelector();
		} else if (v.getId() == R.id.iv_report && fromType != 2) {
			// 查看模式不可修改
			if (problem.riskstatus == 1) {
				reportView.setImageResource(R.drawable.ic_unchecked);
				problem.riskstatus = 0;
			} else {
				reportView.setImageResource(R.drawable.ic_checked);
				problem.riskstatus = 1;
			}
		}
	}
	
	/**
	 * Deletes the recording file, resets the voice fields on both the activity and the bean, and
	 * stops any playback.
	 */
	@OnClick(R.id.delet_voice)
	public void deleteonClick(View v) {
		
		findViewById(R.id.play_voice).setVisibility(View.GONE);
		findViewById(R.id.delet_voice).setVisibility(View.GONE);
		addVoiceButton.setVisibility(View.VISIBLE);

		Tools.deleteFile(voicePath);
		voicePath = "";
		voiceLength = 0;
		problem.datalength = "0";
		problem.fileurl = "";
		stopPlayer();
	}

	public void init() {
		// Edit and view modes load the problem by "problemid"; the result arrives later in
		// detailCallback.
		if (fromType != 0) {
			problemId = getIntent().getStringExtra("problemid");
			problem.id = problemId;
			new ExaminationOperator(this, detailCallback).getProblemDetail(problemId);
		}

		titleView.setText("添加问题");
		limitDate = Utils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");
		if (fromType == 0) {
			// In add mode, a uuid marks a supplementary answer, and the passed content is
			// pre-filled into the description.
			if (TextUtils.isEmpty(uuid)) {
				titleView.setText("添加问题");
			} else {	//补充答案
				titleView.setText("补充问题详情");
				contentEdit.setText(content);
			}
			String ymds[] = limitDate.split("-");
		} else if (fromType == 1) {
			titleView.setText("编辑问题");
			if (!TextUtils.isEmpty(uuid)) {
				titleView.setText("补充问题详情");
			}
		} else {
			titleView.setText("查看问题");
		}
		submitView.setText("提交");
		submitView.setTextColor(getResources().getColor(R.color.tv_submit_common));
		// View mode hides submit and disables the score, description and opinion fields. Voice and
		// deadline clicks are wired only in the other modes.
		if (fromType == 2) {
			submitView.setVisibility(View.GONE);
			scoreView.setFocusable(false);
			scoreView.setEnabled(false);
			contentEdit.setFocusable(false);
			contentEdit.setEnabled(false);
			opinionEdit.setFocusable(false);
			opinionEdit.setEnabled(false);
			((TextView) findViewById(R.id.tv_voice_des)).setText("查看语音:");
			((TextView) findViewById(R.id.media_des)).setText("查看媒体:");
		} else {
			submitView.setVisibility(View.VISIBLE);
			addVoiceButton.setOnClickListener(this);
			this.limitDateView.setOnClickListener(this);

		}

		picViews[0] = (ImageView) findViewById(R.id.pic1);
		picViews[1] = (ImageView) findViewById(R.id.pic2);
		picViews[2] = (ImageView) findViewById(R.id.pic3);
		picViews[3] = (ImageView) findViewById(R.id.pic4);

		// Pictures passed in the "imagPaths" extra fill the slots, the list and the bean. A
		// missing extra ends in the empty catch, leaving no pictures.
		try {
			ArrayList<String> imagPaths = getIntent().getStringArrayListExtra("imagPaths");
			for (int i = 0; i < imagPaths.size(); i++) {
				addPicture(imagPaths.get(i));
				imagePaths.add(imagPaths.get(i));
				problem.srcPicture[i] = imagPaths.get(i);
			}
		} catch (Exception e) {

		}

		videoLayout = (FrameLayout) findViewById(R.id.fl_video);
		videoPicView = (ImageView) findViewById(R.id.iv_video_pic);
		playVideoView = (ImageView) findViewById(R.id.iv_playvideo);
		deleteVideoView = (ImageView) findViewById(R.id.iv_deletevideo);
		reportView = (ImageView) findViewById(R.id.iv_report);
		reportView.setOnClickListener(this);

		// A new problem starts with the report flag checked.
		if (fromType == 0) {
			// 问题详情可以过直接选择
			problem.riskstatus = 1;
			reportView.setImageResource(R.drawable.ic_checked);
		}

		problemTypeLayout.setOnClickListener(this);

		// The score row is shown only when the caller sets "hasScore".
		if (hasScore) {
			scoreDeductLayout.setVisibility(View.VISIBLE);
		}

		// 扣分
		scoreView.setHint("请输入（数值不能大于" + Constant.doubleTrans(totalScore) + "分）");

		// For a supplementary answer, the score is fixed to sortScore and cannot be edited.
		if (!TextUtils.isEmpty(uuid)) {
			scoreView.setEnabled(false);
			scoreView.setBackgroundColor(AddExamProblemActivity.this.getResources().getColor(R.color.white));
			scoreView.setText(Constant.doubleTrans(sortScore));
		}
	}

	@OnClick(R.id.pic1)
	public void pic1onClick(View v) {
		// Each picture slot previews its own index, or opens the source popup when it is empty.
		previewImage(0);
	}

	@OnClick(R.id.pic2)
	public void pic2onClick(View v) {
		previewImage(1);
	}

	@OnClick(R.id.pic3)
	public void pic3onClick(View v) {
		previewImage(2);
	}

	@OnClick(R.id.pic4)
	public void pic4onClick(View v) {
		previewImage(3);
	}

	/**
	 * Opens a date picker at limitDate, using fallback values for parts that do not parse. The
	 * picker's own listener is null, so only the "完成" button applies a date.
	 */
	@SuppressWarnings("deprecation")
	public void setDate() {
		String date = limitDate;
		int mYear = StringUtils.convert2Int(date.substring(0, 4), 2017);
		int mMonth = StringUtils.convert2Int(date.substring(5, 7), 2) - 1;
		int mDay = StringUtils.convert2Int(date.substring(8, 10), 1);
		final DatePickerDialog pickerDialog = new DatePickerDialog(this, null, mYear, mMonth, mDay);
		pickerDialog.setCancelable(true);
		pickerDialog.setCanceledOnTouchOutside(true);
		try {
			long time = System.currentTimeMillis();
			// Blocks past dates; the call sits in a try so a failure still lets the dialog open.
			pickerDialog.getDatePicker().setMinDate(time);
		} catch (Exception e) {
		}
		pickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {
			@Override
			@SuppressLint("NewApi")
			public void onClick(DialogInterface dialog, int which) {
				String transDate = formatDate(pickerDialog.getDatePicker());
				limitDateChanged = true;
				applyLimitDate(transDate);
				pickerDialog.dismiss();
			}
		});
		pickerDialog.show();
	}

	/**
	 * Closes any showing Loading before showing the toast.
	 */
	public void showFailView(Object obj, String info) {
		if (loading != null && loading.isShowing()) {
			loading.close(null);
		}
		Tools.toast(AddExamProblemActivity.this, obj, info, 0);
	}

	/**
	 * Draws each listed picture, using ImageLoader for http or https URLs and a 100x100 decode for
	 * local files. The first empty slot becomes the add button, or is hidden in view mode, and the
	 * rest are hidden. With two pictures, slots 0 and 1 show them, slot 2 shows the add button and
	 * slot 3 is hidden.
	 */
	public void showPitcure() {
		for (int i = 0; i < imagePaths.size(); i++) {
			picViews[i].setVisibility(View.VISIBLE);
			String url = imagePaths.get(i);
			if (url.startsWith("http://") || url.startsWith("https://")) {
				ImageLoader.getInstance().displayImage(url, picViews[i]);
			} else {
				picViews[i].setImageBitmap(com.campus.conmon.Utils.getImage(url, 100, 100));
			}
		}
		for (int i = imagePaths.size(); i < 4; i++) {
			if (imagePaths.size() == i) {
				if (fromType == 2) {
					picViews[i].setVisibility(View.GONE);
				} else {
					picViews[i].setImageResource(R.drawable.btn_jiancha_add);
					picViews[i].setVisibility(View.VISIBLE);
				}
			} else {
				picViews[i].setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows a placeholder, decodes the picture at 200x200 in the background, and sets it only when
	 * decoding returned a bitmap.
	 */
	public class AddImageAsyn extends AsyncTask<String, Integer, Bitmap> {
		String picturePath;
		ImageView imageView;

		public AddImageAsyn(String picturePath, ImageView imageView) {
			this.picturePath = picturePath;
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			return com.campus.conmon.Utils.getImage(picturePath, 200, 200);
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
	}

	public void stopPlayer() {

		if (audioPlayer != null) {
			audioPlayer.stop();
		}
	}

	/**
	 * Upper bound for the deduction in okonClick and for the score hint.
	 */
	private double totalScore;
	/**
	 * Score already counted for the question; added to the deduction when okonClick works out the
	 * earned score.
	 */
	private double questionScore;
	private double getScoreCount;
	/**
	 * Fixed score shown for a supplementary answer.
	 */
	private double sortScore;
	private boolean hasScore;
}
