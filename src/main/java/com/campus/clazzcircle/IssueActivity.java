/*
 * Lets a user compose a post of text plus either a nine-slot image grid or one recorded video, and
 * sends it to one of four back-end calls picked by the "flagFrom" intent extra. init reads the
 * intent, sizes and fills the image grid or video preview, and for the default class-circle target
 * loads the user's classes for the visibility range. doSubmit validates input and either submits
 * text at once or starts uploads whose callbacks build the encoded JSON payload and submit it.
 * Submission results reach handler as messages, which close the loading dialog, re-enable the send
 * button and finish with result 1 on success. EventBus delivers picture selections and
 * class-selection changes, so registration in onCreate must match unregistration in onDestroy.
 */
package com.campus.clazzcircle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.ImagePagerActivity;
import com.campus.application.MyApplication;
import com.campus.conmon.AsyncTask;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.Interceptor.IPitcureSelEvent;
import com.mx.garrano.R;
import com.mx.garrano.activity.CameraActivity;
import com.mx.garrano.asynctask.friends.ClazzCircle;
import com.mx.garrano.asynctask.friends.EventsAsyc;
import com.mx.garrano.asynctask.friends.Photograph;
import com.mx.garrano.asynctask.friends.UploadFile;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.mediarecorder.DeviceUtils;
import com.mx.garrano.mediarecorder.VCamera;
import com.mx.garrano.model.ClazzModel;
import com.mx.garrano.notify.NotifyPicsAdd;
import com.mx.garrano.utils.RegularTools;
import com.mx.garrano.utils.Tool;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.view.Loading;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班群圈发布界面
 */
public class IssueActivity extends BaseActivity implements OnClickListener {
	/** 班级id与是否选中的键值对 */
	private Map<String, Boolean> clazzSelected;
	/**
	 * Disabled by onClick as soon as a send starts; handler makes it clickable again for every
	 * message except 0, and doSubmit does so itself when validation fails.
	 */
	@ViewInject(R.id.textview_firt)
	TextView sendButton;

	@ViewInject(R.id.title_textview)
	TextView titleView;

	@ViewInject(R.id.textcontent)
	EditText contentEdit;

	@ViewInject(R.id.iv_limitstatus)
	ImageView limitStatusView; // 可见状态
	@ViewInject(R.id.rl_limitstatus)
	RelativeLayout limitStatusLayout; // 可见状态布局

	@ViewInject(R.id.ll_pic_secondrow)
	LinearLayout secondRowLayout;
	@ViewInject(R.id.ll_pics)
	LinearLayout picsLayout; // 添加图片布局

	@ViewInject(R.id.layout_video)
	RelativeLayout videoLayout; // 添加视频布局
	@ViewInject(R.id.iv_video_pic)
	ImageView videoPicView; // 视频截图显示区域
	@ViewInject(R.id.iv_playvideo)
	ImageView playVideoView; // 播放按钮区域

	@ViewInject(R.id.ll_clazz_codes)
	LinearLayout clazzCodesLayout; // 范围布局
	@ViewInject(R.id.tv_clazz_codes)
	TextView clazzCodesView; // 范围选择显示组件
	/**
	 * Created on first use by showClazzPopup and reused afterwards, holding the clazzList and
	 * clazzSelected instances it was built with.
	 */
	private MyClazzPopWindow clazzPopWindow;
	@ViewInject(R.id.back)
	LinearLayout backLayout; // 返回键

	/**
	 * Progress dialog; handler retitles it when a submission starts and closes it with the outcome
	 * text.
	 */
	private Loading loading;
	/**
	 * Local paths of the chosen images; showPitcure draws entry i into slot i of picViews. Created
	 * in init and replaced wholesale by the image viewer's result, and its size decides which
	 * upload path doSubmit takes.
	 */
	private List<String> picPaths; // 发布面板上的图片路径
	/**
	 * Nine grid slots, filled only for resource types 2 and 4; showPitcure and addPicture index
	 * into it, so they depend on that branch of init having run.
	 */
	private ImageView[] picViews; // 图片数组
	/**
	 * Advanced only by addPicture, that is for images handed in through the intent; showPitcure
	 * works from picPaths instead.
	 */
	private int picCount = 0; // 已添加图片数
	/**
	 * Side length in pixels of each square slot, computed in init from the screen width; stays 0
	 * for non-image resource types.
	 */
	private int picSize = 0; // 每张图片大小

	/**
	 * Read from the "resource_type" extra; decides whether the grid or the video panel is shown
	 * and whether onDestroy clears the video cache.
	 */
	private String resourceType = "1"; // 发布资源类型,1:纯文本,2/4:图片,3/5:视频
	private String videoPath = ""; // 本地视频路径
	private String videoImgUrl = ""; // 视频缩略图地址
	private String videoLong = ""; // 视频长度
	/**
	 * Set by doSubmit before any upload starts and read later by the upload callbacks when they
	 * submit; the pure-text path passes "1" directly and leaves it untouched.
	 */
	private String submitType = "1"; // 提交类型,1:纯文本;2:图片;3:视频;4:图文;5:视频文本
	/**
	 * Filled only when a single image is sent, from the second ';'-separated part of its upload
	 * result, and written into every payload by buildSubmitContent.
	 */
	private String imgSize = ""; // 单图情况下为上传返回的图片大小,多图情况下为空

	private boolean singlePic = false; // 单/多图标识,true:单图;false:多图
	/**
	 * Guards the range row against starting a second class-list request while one is in flight.
	 */
	private boolean loadingClazz = false; // 班级信息是否正在加载,true:正在加载;false:加载完成


	/**
	 * True only for the load started by init, so that load fills the range text without opening
	 * the popup; a load started by tapping the range row leaves it false and opens the popup when
	 * the list arrives.
	 */
	private boolean showPopupAfterLoad = false;
	private List<ClazzModel> clazzList;
	/**
	 * Comma-joined ids of the target classes, sent with class-circle posts; after a load it holds
	 * every loaded class, after a popup change only the ticked ones.
	 */
	private String clazzIds = ""; // 班级id

	/**
	 * Sent as "1" or "0" with class-circle posts; turning it off also hides the range row.
	 */
	private boolean limitOpen = true; // 可见范围状态,true:是;false:否

	/**
	 * 来源页面标识
	 */
	private String fromFlag;
	/** 问题ID[回复图片或文字需要在bundle中传递回复的贴子id] */
	private String probId;
	/**
	 * Read from the "themeid" extra when opened from VideoShowInfoActivity and used as the reply
	 * target for EventsAsyc.
	 */
	private String themeId;

	/**
	 * Built while the activity is constructed on the main thread, so it handles messages there: 0
	 * retitles the loading dialog, 11 closes it and finishes, -11 and -1 report submit and upload
	 * failures.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				loading.showTitle("数据提交中……");
				// Returns early so the send button stays disabled while the submission runs.
				return;
			case 11:
				loading.close("已发送");

				// Result code 1 tells the calling screen the post was sent.
				Intent intent = new Intent();
				setResult(1, intent);
				finish();
				break;
			case -11:
				loading.close("数据提交失败，请重试");
				break;
			case -1:
				loading.close("资源上传失败，请重试");
				break;
			}
			// Every outcome message re-enables the send button so the user can retry after a
			// failure.
			if (!sendButton.isClickable()) {
				sendButton.setClickable(true);
			}
		}
	};

	private AsyEvent clazzListCallback = new AsyEvent() {
		@Override
		public void onSuccess(Object arg0) {
			// The previous list and selection are cleared before the new data replaces them.
			if (clazzList != null && clazzList.size() > 0)
				clazzList.clear();

			if (clazzSelected != null)
				clazzSelected.clear();
			else
				clazzSelected = new HashMap<String, Boolean>();

			clazzList = (ArrayList<ClazzModel>) arg0;
			// A single class leaves nothing to choose, so the range row is hidden.
			if (clazzList.size() <= 1) {
				clazzCodesLayout.setVisibility(View.GONE);
			} else {
				clazzCodesLayout.setVisibility(View.VISIBLE);
			}
			// Names and ids are joined with a leading comma that is then dropped: classes A (id 7)
			// and B (id 9) give "A,B" and "7,9". Every loaded class is included here, whatever its
			// isSelected flag.
			StringBuilder lCodes = new StringBuilder();
			StringBuilder lIds = new StringBuilder();
			for (int i = 0; i < clazzList.size(); i++) {
				lCodes.append("," + clazzList.get(i).clazzName);
				lIds.append("," + clazzList.get(i).clazzId);
			}

			// An empty list leaves the previous text and clazzIds as they were.
			if (lCodes.length() > 0) {
				clazzCodesView.setText(lCodes.length() == 0 ? "" : lCodes
						.substring(1));
				clazzIds = lIds.length() > 0 ? lIds.substring(1) : "";
			}

			loadingClazz = false;
			// Opens the popup only for a load the user asked for by tapping the range row; the
			// load from init just fills the text.
			if (!showPopupAfterLoad) {
				showClazzPopup();
			}
			showPopupAfterLoad = false;
		}

		@Override
		public void onStart() {

		}

		@Override
		public void onFailure(Object arg0) {
			Toast.makeText(IssueActivity.this, arg0.toString(),
					Toast.LENGTH_SHORT).show();
			// clazzList keeps its old value, so if nothing was loaded yet the next tap on the
			// range row requests the list again.
			loadingClazz = false;
			showPopupAfterLoad = false;
		}
	};

	/**
	 * 提交发布内容
	 */
	private AsyEvent submitCallback = new AsyEvent() {

		@Override
		public void onStart() {

		}

		@Override
		public void onSuccess(Object arg0) {
			// A reply on a photograph detail also updates the local reply count for probId through
			// DBManager, passing 1.
			if ("PhotographDetailActivity".equals(fromFlag)) {
				DBManager.Instance(IssueActivity.this)
						.getPhotographTable()
						.updatePhotographReplayNum(probId, 1);
			}

			handler.sendEmptyMessage(11);
			// After a video post succeeds the recorder cache directory is deleted.
			if(submitType.equals("3") || submitType.equals("5"))
			{
				Utils.delDirContainer(VCamera.getVideoCachePath());
			}
		}

		@Override
		public void onFailure(Object arg0) {
			arg0.toString();
			handler.sendEmptyMessage(-11);
		}
	};

	/** 图片上传回调 */
	private AsyEvent imageUploadCallback = new AsyEvent() {
		// A single instance of this callback is shared by every image upload in one submission.
		// Those uploads report back in any order, each from its own thread, one at a time, and the
		// submission finishes once, when the success and failure counts together reach the number
		// of picked images.
		private int successCount = 0;
		private int failureCount = 0;
		private String uploadedPaths = "";

		@Override
		public void onStart() {

		}

		@Override
		public synchronized void onSuccess(Object arg0) {
			successCount++;
			// The first ';'-separated part is the uploaded path; the second, the size, is kept
			// only when exactly one image is sent.
			String uploadResult = arg0.toString();
			if (singlePic)
				imgSize = uploadResult.split(";")[1];
			else
				imgSize = "";
			// Paths are appended in completion order with a leading comma, stripped once all
			// uploads are in, so ",u1,u2" becomes "u1,u2".
			uploadedPaths = uploadedPaths + ","
					+ uploadResult.split(";")[0];
			// The last upload to report decides the outcome: with three images where one fails,
			// the third callback sees 2 + 1 = 3 and sends -1 instead of submitting.
			if (successCount + failureCount == picPaths.size()) {
				if (failureCount == 0) {
					if (uploadedPaths.length() > 0)
						uploadedPaths = uploadedPaths.substring(1);
					try {
						String textStatement = contentEdit.getText().toString()
								.trim();
						String submitContent = buildSubmitContent(
								textStatement, uploadedPaths, "", "");
						// Routing matches the pure-text path in doSubmit, with submitType "2" or
						// "4" set there before the uploads began.
						String limitFlag = limitOpen ? "1" : "0";
						if ("PhotographDetailActivity".equals(fromFlag))
							new Photograph(IssueActivity.this, submitCallback)
									.asyExcueDiscuss(probId, submitContent,
											submitType);
						else if ("PhotographActivity".equals(fromFlag))
							new Photograph(IssueActivity.this, submitCallback)
									.asyExcueIssue(submitContent, submitType,
											"probtitle", textStatement,
											"probtype");
						else if ("VideoShowInfoActivity".equals(fromFlag)){
							new EventsAsyc(IssueActivity.this, submitCallback)
									.asyExcEventsReply(themeId, submitContent,
											submitType);
						}else
							new ClazzCircle(IssueActivity.this, submitCallback)
									.asyExcueIssue(submitContent, submitType,
											limitFlag, clazzIds);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else
					handler.sendEmptyMessage(-1);
				// Counters and paths are reset so the shared callback starts from zero on the next
				// submission attempt.
				successCount = 0;
				failureCount = 0;
				uploadedPaths = "";
			}
		}

		@Override
		public synchronized void onFailure(Object arg0) {
			failureCount++;
			// A failure that completes the batch ends the submission with -1 and resets the shared
			// state.
			if (successCount + failureCount == picPaths.size()) {
				handler.sendEmptyMessage(-1);
				successCount = 0;
				failureCount = 0;
				uploadedPaths = "";
			}
		}
	};

	/** 视频上传回调 */
	private AsyEvent videoUploadCallback = new AsyEvent() {

		@Override
		public void onStart() {

		}

		@Override
		public void onSuccess(Object arg0) {
			// The upload returns a map whose "videoContent" and "videoImgUrl" entries become the
			// payload's video and cover fields.
			Map<String, String> map = (HashMap<String, String>) arg0;
			String videoContent = map.get("videoContent");
			String coverUrl = map.get("videoImgUrl");
			String textStatement = contentEdit.getText().toString().trim();
			try {
				String submitContent = buildSubmitContent(textStatement, "",
						videoContent, coverUrl);
				String limitFlag = limitOpen ? "1" : "0";
				// Routes like the image callback; submitType was set to "3" or "5" by doSubmit.
				if ("PhotographDetailActivity".equals(fromFlag))
					new Photograph(IssueActivity.this, submitCallback)
							.asyExcueDiscuss(probId, submitContent, submitType);
				else if ("PhotographActivity".equals(fromFlag))
					new Photograph(IssueActivity.this, submitCallback)
							.asyExcueIssue(submitContent, submitType,
									"probtitle", textStatement, "probtype");
				else if ("VideoShowInfoActivity".equals(fromFlag)){
					new EventsAsyc(IssueActivity.this, submitCallback)
							.asyExcEventsReply(themeId, submitContent,
									submitType);
				}else
					new ClazzCircle(IssueActivity.this, submitCallback)
							.asyExcueIssue(submitContent, submitType,
									limitFlag, clazzIds);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Object arg0) {
			// Upload failure ends the submission with -1, which also re-enables the send button.
			handler.sendEmptyMessage(-1);
		}
	};

	/**
	 * 创建提交数据
	 *
	 * @param textStatement
	 *            文本内容
	 * @param picStatement
	 *            图片URL地址
	 */
	private String buildSubmitContent(String textStatement,
									  String picStatement, String videoStatement, String coverUrl)
			throws JSONException {
		// Every payload carries all ten keys; unused ones are empty strings, and videoLong and
		// imgSize come from the activity's state rather than the arguments.
		JSONObject jsObj = new JSONObject();
		jsObj.put("textcontent", textStatement);
		jsObj.put("imgcontent", picStatement);
		jsObj.put("videocontent", videoStatement);
		jsObj.put("videoimgurl", coverUrl);
		jsObj.put("videolong", videoLong);
		jsObj.put("imgsize", imgSize);
		jsObj.put("sharecontent", "");
		jsObj.put("sharecontenturl", "");
		jsObj.put("shareimgurl", "");
		jsObj.put("sharetype", "");

		String encodeStr = jsObj.toString();
		// The JSON text is passed through Tool.julongActivityEncoding before any submit call
		// receives it.
		return Tool.julongActivityEncoding(encodeStr);
	}

	/**
	 * 显示班级选择下拉菜单
	 */
	private void showClazzPopup() {
		// Hides the soft keyboard so it does not cover the popup shown at the bottom.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);

		// Rebuilds the selection map from each class's isSelected flag, keeping the same map
		// instance the popup already holds.
		clazzSelected.clear();
		for (int i = 0; i < clazzList.size(); i++) {
			clazzSelected.put(clazzList.get(i).clazzId,
					clazzList.get(i).isSelected);
		}
		if (clazzPopWindow == null) {
			clazzPopWindow = new MyClazzPopWindow(IssueActivity.this,
					clazzList, clazzSelected);
		}
		clazzPopWindow.showAtLocation(clazzCodesLayout, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 进入图片可以进行图片的剪切和删除操作
	 *
	 * @param picNo
	 *            选择的第几张图片
	 */
	private void openPicture(int picNo) {
		// An index below the picture count means an existing image was tapped; otherwise the tap
		// hit the add slot.
		if (picNo < picPaths.size()) {
			Intent picIntent = new Intent(IssueActivity.this,
					ImagePagerActivity.class);
			Bundle picBundle = new Bundle();
			picBundle.putInt("img_position", picNo);
			// The viewer gets the whole list and returns an edited one under result code 2.
			picBundle.putStringArrayList("imgs", (ArrayList<String>) picPaths);
			picBundle.putInt("type", 1);
			picIntent.putExtras(picBundle);
			startActivityForResult(picIntent, 2);
		} else {
			Intent intent = new Intent(IssueActivity.this, NotifyPicsAdd.class);
			// Asks for at most the free slots: with four images, 9 - 4 = 5.
			intent.putExtra("count", 9 - picPaths.size());
			startActivityForResult(intent, 1);
		}
	}

	/**
	 * 添加进面板内容处理
	 *
	 * @param path
	 *            图片路径
	 */
	private void addPicture(String path) {
		// Fills slot picCount and, below the eighth, turns the next slot into the add placeholder;
		// with nine images there is no add slot.
		if (picCount < 9) {
			// Decoding runs through AddImageAsyn at the grid size rather than inline.
			new AddImageAsyn(path, picViews[picCount]).execute("");
			picViews[picCount].setVisibility(View.VISIBLE);
			if (picCount < 8) {
				picViews[picCount + 1].setImageResource(R.drawable.add_pics);
				picViews[picCount + 1].setVisibility(View.VISIBLE);
			}
			picCount++;
		}
	}

	/**
	 * 发布提交处理
	 */
	private void doSubmit() {
		String textStatement = contentEdit.getText().toString().trim();
		// The emoji check runs first; both rejections re-enable the send button that onClick
		// disabled.
		if (RegularTools.isEmoji(textStatement)) {
			Toast.makeText(this, "发送内容不能包含表情！", Toast.LENGTH_SHORT).show();
			sendButton.setClickable(true);
		} else if ("".equals(textStatement) && picPaths.size() == 0
				&& "".equals(videoPath)) {
			Toast.makeText(this, "发送内容不能为空！", Toast.LENGTH_SHORT).show();
			sendButton.setClickable(true);
		} else {
			try {
				// Shows the loading title before any network call starts.
				handler.sendEmptyMessage(0);
				if (!"".equals(textStatement)) {
					// Text only: submitted directly with type 1, with no upload step.
					if (picPaths.size() == 0 && "".equals(videoPath)) { // 纯文本
						String submitContent = buildSubmitContent(
								textStatement, "", "", "");
						String limitFlag = limitOpen ? "1" : "0";
						// fromFlag chooses the target: a discussion on probId, a photograph issue
						// with the text also passed on its own, an event reply on themeId, or by
						// default a class-circle post carrying limitFlag and clazzIds.
						if ("PhotographDetailActivity".equals(fromFlag))
							new Photograph(IssueActivity.this, submitCallback)
									.asyExcueDiscuss(probId, submitContent, "1");
						else if ("PhotographActivity".equals(fromFlag))
							new Photograph(IssueActivity.this, submitCallback)
									.asyExcueIssue(submitContent, "1",
											"probtitle", textStatement,
											"probtype");
						else if ("VideoShowInfoActivity".equals(fromFlag))
							new EventsAsyc(IssueActivity.this, submitCallback)
									.asyExcEventsReply(themeId, submitContent, "1");
						else
							new ClazzCircle(IssueActivity.this, submitCallback)
									.asyExcueIssue(submitContent, "1",
											limitFlag, clazzIds);
					} else {
						// Images take precedence over video; each image gets its own UploadFile
						// sharing imageUploadCallback, which submits once all have reported.
						if (picPaths.size() > 0) { // 图片文本
							submitType = "4";
							if (picPaths.size() == 1)
								singlePic = true;
							else
								singlePic = false;

							for (int i = 0; i < picPaths.size(); i++) {
								new UploadFile(IssueActivity.this,
										imageUploadCallback).asyUploadImg(
										picPaths.get(i), true);
							}
						} else if (!"".equals(videoPath)) { // 视频文本
							// The video goes up as one upload and videoUploadCallback submits when
							// it returns.
							submitType = "5";

							new UploadFile(IssueActivity.this,
									videoUploadCallback).asyUploadVideo(
									videoPath, videoLong, videoImgUrl);
						}
					}
				} else {
					// Without text the same uploads run, with types 2 and 3 instead of 4 and 5.
					if (picPaths.size() > 0) { // 图片
						submitType = "2";
						if (picPaths.size() == 1)
							singlePic = true;
						else
							singlePic = false;

						for (int i = 0; i < picPaths.size(); i++) {
							new UploadFile(IssueActivity.this,
									imageUploadCallback).asyUploadImg(
									picPaths.get(i), true);
						}
					} else if (!"".equals(videoPath)) { // 视频
						submitType = "3";

						new UploadFile(IssueActivity.this, videoUploadCallback)
								.asyUploadVideo(videoPath, videoLong,
										videoImgUrl);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.back:
				this.finish();
				break;
			case R.id.textview_firt:
				// Disabled before doSubmit so repeated taps cannot start a second submission.
				sendButton.setClickable(false);
				doSubmit();
				break;
			case R.id.rl_limitstatus:
				// Turning visibility off hides the range row; turning it on shows the row again
				// only when more than one class is known.
				if (limitOpen) {
					limitStatusView.setImageResource(R.drawable.swithc_closeed);
					limitOpen = false;
					clazzCodesLayout.setVisibility(View.GONE);
				} else {
					limitStatusView.setImageResource(R.drawable.switch_open);
					limitOpen = true;
					if (clazzList != null && clazzList.size() > 1) {
						clazzCodesLayout.setVisibility(View.VISIBLE);
					}
				}
				break;
			case R.id.ll_clazz_codes:
				// During a load the tap is refused; with no list yet one is requested, and since
				// showPopupAfterLoad stays false the popup opens when it arrives.
				if (loadingClazz) {
					Toast.makeText(IssueActivity.this, "正在获取班级信息，请稍后再试",
							Toast.LENGTH_SHORT).show();
				} else if (clazzList == null) {
					new ClazzCircle(IssueActivity.this, clazzListCallback,
							(MyApplication) IssueActivity.this.getApplication())
							.getMyClassList();
					loadingClazz = true;
				} else {
					showClazzPopup();
				}
				break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friend_issue_edit);
		// Views must be injected before init, which reads and configures them.
		ViewUtils.inject(this);
		// Registration lets the onEventMainThread methods receive picture and class-selection
		// events.
		EventBus.getDefault().register(this);
		init();
	}

	@Override
	protected void onDestroy() {
		// Leaving a video post, sent or not, clears the recorder cache.
		if("3".equals(resourceType) || "5".equals(resourceType))
			Utils.delDirContainer(VCamera.getVideoCachePath());
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(MyClazzPopWindow.updateSelectd event) {
		// Only ticked classes are kept: A (7, ticked) and B (9, not) give "A" and "7"; none ticked
		// leaves both empty.
		if (event == MyClazzPopWindow.updateSelectd.TRUE) {
			StringBuilder lCodes = new StringBuilder();
			StringBuilder lIds = new StringBuilder();
			for (int i = 0; i < clazzList.size(); i++) {
				if (clazzList.get(i).isSelected) {
					lCodes.append("," + clazzList.get(i).clazzName);
					lIds.append("," + clazzList.get(i).clazzId);
				}
			}
			clazzIds = lIds.length() > 0 ? lIds.substring(1) : "";
			clazzCodesView.setText(lCodes.length() > 0 ? lCodes.substring(1)
					: "");
		}
	}

	public void onEventMainThread(IPitcureSelEvent event) {
		// The event may carry several paths joined by ';'; each is appended and the grid redrawn,
		// while a null or empty path is ignored.
		String path = event.getPath();

		if (path != null && path.length() > 0) {
			String[] paths = path.split(";");
			for (int i = 0; i < paths.length; i++) {
				picPaths.add(paths[i]);
			}
			showPitcure();// 显示图片
		}

	}

	/**
	 * Slots pic1 to pic9 map to indexes 0 to 8.
	 */
	@OnClick(R.id.pic1)
	public void pic1onClick(View view) {
		openPicture(0);
	}

	@OnClick(R.id.pic2)
	public void pic2onClick(View view) {
		openPicture(1);
	}

	@OnClick(R.id.pic3)
	public void pic3onClick(View view) {
		openPicture(2);
	}

	@OnClick(R.id.pic4)
	public void pic4onClick(View view) {
		openPicture(3);
	}

	@OnClick(R.id.pic5)
	public void pic5onClick(View view) {
		openPicture(4);
	}

	@OnClick(R.id.pic6)
	public void pic6onClick(View view) {
		openPicture(5);
	}

	@OnClick(R.id.pic7)
	public void pic7onClick(View view) {
		openPicture(6);
	}

	@OnClick(R.id.pic8)
	public void pic8onClick(View view) {
		openPicture(7);
	}

	@OnClick(R.id.pic9)
	public void pic9onClick(View view) {
		openPicture(8);
	}

	public void init() {
		loading = new Loading(this, R.style.dialog);
		loading.setCanceledOnTouchOutside(false);
		backLayout.setOnClickListener(this);
		titleView.setText("编辑内容");
		sendButton.setVisibility(View.VISIBLE);
		sendButton.setText("发送");
		sendButton.setTextColor(Color.parseColor("#333333"));
		sendButton.setOnClickListener(this);
		limitStatusLayout.setOnClickListener(this);
		clazzCodesLayout.setOnClickListener(this);

		// 补充返回页面区分
		fromFlag = getIntent().getStringExtra("flagFrom");
		// 此模式下不显示班级范围
		boolean replayMode = "PhotographActivity".equals(fromFlag)
				|| (probId != null && probId.length() > 0);

		// probId is still null when init runs from onCreate, so this branch follows fromFlag alone
		// and hides both range controls for PhotographActivity.
		if (replayMode) {
			limitStatusLayout.setVisibility(View.GONE);
			clazzCodesLayout.setVisibility(View.GONE);
		} else if ("PhotographDetailActivity".equals(fromFlag)) {
			// Reply target for asyExcueDiscuss and for the local reply count.
			probId = getIntent().getStringExtra("probid");
			limitStatusLayout.setVisibility(View.GONE);
			clazzCodesLayout.setVisibility(View.GONE);
		} else if("VideoShowInfoActivity".equals(fromFlag)){
			themeId = getIntent().getStringExtra("themeid");
			limitStatusLayout.setVisibility(View.GONE);
			clazzCodesLayout.setVisibility(View.GONE);
		} else {
			// Default class-circle target: the class list loads at once, with showPopupAfterLoad
			// set so it fills the range text without opening the popup.
			new ClazzCircle(IssueActivity.this, clazzListCallback,
					(MyApplication) IssueActivity.this.getApplication())
					.getMyClassList();
			loadingClazz = true;
			showPopupAfterLoad = true;
		}

		// 获取资源类型
		resourceType = getIntent().getStringExtra("resource_type") == null ? "1"
				: getIntent().getStringExtra("resource_type");
		// Created for every resource type so doSubmit can check its size for text and video posts
		// too.
		picPaths = new ArrayList<String>();
		if ("1".equals(resourceType)) {
			picsLayout.setVisibility(View.GONE);
			videoLayout.setVisibility(View.GONE);
		} else if ("2".equals(resourceType) || "4".equals(resourceType)) {
			picsLayout.setVisibility(View.VISIBLE);
			videoLayout.setVisibility(View.GONE);

			picViews = new ImageView[9];
			picViews[0] = (ImageView) findViewById(R.id.pic1);
			picViews[1] = (ImageView) findViewById(R.id.pic2);
			picViews[2] = (ImageView) findViewById(R.id.pic3);
			picViews[3] = (ImageView) findViewById(R.id.pic4);
			picViews[4] = (ImageView) findViewById(R.id.pic5);
			picViews[5] = (ImageView) findViewById(R.id.pic6);
			picViews[6] = (ImageView) findViewById(R.id.pic7);
			picViews[7] = (ImageView) findViewById(R.id.pic8);
			picViews[8] = (ImageView) findViewById(R.id.pic9);

			// 重设image大小
			int picSpace = Utils.dip2px(this, 10); // 图片间距
			// Four slots per row leave five gaps. If picSpace comes out as 30 pixels on a
			// 1080-pixel screen, 1080 - 150 = 930 and picSize is 930 / 4 = 232.
			int screenW = DeviceUtils.getScreenWidth(this) - 5 * picSpace; // 屏幕宽度-两边padding和中间3份图片间距
			picSize = screenW / 4;
			for (int i = 0; i < picViews.length; i++) {
				LayoutParams lParams = picViews[i].getLayoutParams();
				lParams.width = picSize;
				lParams.height = picSize;
				picViews[i].setLayoutParams(lParams);
			}
			// 初始化带过来的图片
			try {
				ArrayList<String> list = getIntent().getStringArrayListExtra(
						"imagPaths");
				if (list != null) {
					// With more than three images the add slot spills into the second row, which
					// is sized one slot plus one gap high.
					if (list.size() > 3) {
						// 计算第二排高度
						LayoutParams lParams = secondRowLayout.getLayoutParams();
						lParams.height = picSize + picSpace;

						secondRowLayout.setLayoutParams(lParams);
						secondRowLayout.setVisibility(View.VISIBLE);
					}
					for (int i = 0; i < list.size(); i++) {
						// Each intent image is drawn by addPicture and recorded in picPaths for
						// upload.
						addPicture(list.get(i));
						picPaths.add(list.get(i));
					}
				}
			} catch (Exception e) {
				e.getStackTrace();
			}
		} else if ("3".equals(resourceType) || "5".equals(resourceType)) {
			picsLayout.setVisibility(View.GONE);
			videoLayout.setVisibility(View.VISIBLE);

			Intent dataIntent = getIntent();
			// Path, length and cover location come from the intent; videoLong also goes into every
			// payload.
			videoPath = dataIntent.getStringExtra("videoPath");
			videoLong = dataIntent.getStringExtra("videoLong");
			videoImgUrl = dataIntent.getStringExtra("videoImgUrl");
			// 截取视频预览图
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath,
					MediaStore.Images.Thumbnails.MINI_KIND);
			// The frame is cropped to 240 by 240 for the preview and saved to videoImgUrl, the
			// location later passed to the video upload.
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, 240, 240);
			videoPicView.setImageBitmap(bitmap);
			// 保存图片到本地
			UploadFile.saveBitmap2SDCard(bitmap, videoImgUrl);
			// 播放视频
			playVideoView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(IssueActivity.this,
							VideoPlayerActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("videoPath", videoPath);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * 添加显示图片
	 */
	public void showPitcure() {
		// Same row rule as init: a fourth image pushes the add slot onto the second row.
		if (picPaths.size() > 3) {
			// 计算第二排高度
			LayoutParams lParams = secondRowLayout.getLayoutParams();
			int picSpace = Utils.dip2px(this, 10); // 图片间距
			lParams.height = picSize + picSpace;

			secondRowLayout.setLayoutParams(lParams);
			secondRowLayout.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < picPaths.size(); i++) {
			picViews[i].setVisibility(View.VISIBLE);
			// Decoded here on the main thread at 100 by 100, unlike the task used by addPicture.
			Bitmap bitmap = Utils.getImage(picPaths.get(i), 100, 100);
			picViews[i].setImageBitmap(bitmap);
		}
		// The slot right after the last image becomes the add placeholder and the rest are hidden:
		// with five images slot 5 shows the add icon and 6 to 8 are gone; with nine, none remain.
		for (int i = picPaths.size(); i < 9; i++) {
			if (picPaths.size() == i) {
				picViews[i].setImageResource(R.drawable.add_pics);
				picViews[i].setVisibility(View.VISIBLE);
			} else {
				picViews[i].setVisibility(View.GONE);
			}

		}
	}

	/**
	 * 异步加载图片
	 */
	public class AddImageAsyn extends AsyncTask<String, Integer, Bitmap> {
		String path;
		ImageView imageView;

		public AddImageAsyn(String path, ImageView iv) {
			this.path = path;
			this.imageView = iv;
		}

		/**
		 * Decodes the path given to the constructor at the grid size; the execute argument is not
		 * used.
		 */
		@Override
		protected Bitmap doInBackground(String... params) {
			return Utils.getImage(path, picSize, picSize);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A failed decode leaves the placeholder set in onPreExecute.
			if (result != null)
				imageView.setImageBitmap(result);
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			imageView.setImageResource(R.drawable.add_pic);
			super.onPreExecute();
		}

	}

	/**
	 * 添加内容数据
	 * resultCode=2为查看图片返回，resultCode等于-1为添加图片返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent intentData) {
		// The image viewer returned an edited list, which replaces picPaths before redrawing.
		if (requestCode == 2
				&& resultCode == 2) {
			// 查看大图-修改删除图片后的操作
			ArrayList<String> photoPaths = intentData
					.getStringArrayListExtra("path");
			picPaths.clear();
			picPaths = photoPaths;
			showPitcure();// 显示图片
		} else if (requestCode == 1
				&& resultCode == 1) {
			// 选择图片后的操作
			Intent intent = new Intent();
			// 填切换的页面
			intent.setClass(IssueActivity.this, CameraActivity.class);
			intent.putExtra("ID", "friendcircle");

			// The add screen answered with result 1, so the camera opens for a new picture and
			// reports back under request 100.
			startActivityForResult(intent, 100);
		} else if (requestCode == 100
				&& resultCode == RESULT_OK) {
			// 调用摄像头添加图片后的操作
			String path = intentData.getStringExtra("path");// 添加的图片地址
			// The captured photo is appended and the grid redrawn.
			picPaths.add(path);
			showPitcure();// 显示图片

		}
	}
}
