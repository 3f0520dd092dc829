/*
 * Builds and submits a hazard report made of text, a hazard category, an owning organization, up
 * to four pictures, one voice clip and one video. Every input is gathered into submitItem, which
 * okonClick checks and passes to SubmitDanger; progress and the final outcome come back as
 * ISubmitEvent through EventBus, and on success a refresh event is posted and the screen closes.
 * The category list and, for usertype 80, the related-children list load asynchronously through
 * AsyEvent callbacks, with loading flags blocking repeat requests and "when loaded" flags letting
 * an early tap open the chooser once data arrives. Camera, album, image pager, video recorder and
 * school chooser are started for a result and dispatched by request code in onActivityResult.
 * onCreate must create submitItem before init runs, because init writes into it.
 */
package com.campus.danger;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Video.Thumbnails;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.ImagePagerActivity;
import com.campus.clazzcircle.VideoPlayerActivity;
import com.campus.clazzcircle.VideoRecoderActivity;
import com.campus.conmon.AsyncTask;
import com.campus.conmon.SchoolData;
import com.campus.conmon.Utils;
import com.campus.danger.bean.IRefreshEvent;
import com.campus.specialexamination.bean.BaseBean;
import com.campus.specialexamination.view.AddRecordDialog;
import com.campus.specialexamination.view.SelectTypeDialog;
import com.campus.specialexamination.view.SelectTypeDialog.OnSelectListener;
import com.campus.view.ProgressWindow;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mx.garrano.R;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.Interceptor.IPitcureSelEvent;
import com.mx.garrano.Interceptor.ISubmitEvent;
import com.mx.garrano.activity.CameraActivity;
import com.mx.garrano.asynctask.GetRelatedUserData;
import com.mx.garrano.asynctask.RiskTypeList;
import com.mx.garrano.asynctask.SubmitDanger;
import com.mx.garrano.asynctask.SubmitDanger.SubmitItem;
import com.mx.garrano.asynctask.friends.UploadFile;
import com.mx.garrano.audiorecoder.HomeworkAudioPlayer;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.mediarecorder.DeviceUtils;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.notify.NotifyPicsAdd;
import com.mx.garrano.utils.ImageTools;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.ListViewInScrollView;
import com.mx.garrano.view.Loading;
import com.mx.garrano.view.RecordDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DangerEditActivity extends BaseActivity implements OnClickListener
{
	/** 由ViewUtils注入的控件 */
	@ViewInject(R.id.tv_save_modify)
	TextView saveModifyText;
	@ViewInject(R.id.content_info)
	TextView contentInfoText;
	@ViewInject(R.id.tv_type)
	TextView typeText;
	@ViewInject(R.id.tv_school)
	TextView schoolText;
	@ViewInject(R.id.textcontent)
	EditText contentEdit;
	@ViewInject(R.id.add_voice)
	Button addVoiceButton;
	@ViewInject(R.id.voicetime)
	TextView voiceTimeText;
	// 录音的起止时间
	private long voiceStartTime;
	private long voiceEndTime;
	/**
	 * Plays the recorded clip from the play_voice row; stopped in onDestroy.
	 */
	private HomeworkAudioPlayer audioPlayer;
	private LayoutInflater inflater;
	/**
	 * Collects every value that SubmitDanger sends; created in onCreate before init, since init,
	 * the dialogs and onActivityResult write into it directly.
	 */
	private SubmitItem submitItem;
	/**
	 * Shown at the top of the root view when a type 0 submit event arrives, retitled on type 1 and
	 * dismissed on the final event.
	 */
	private ProgressWindow progressWindow;
	// 录音
	private RecordDialog soundRecordDialog;
	/**
	 * Bottom sheet offering camera, album and video; a new one is built only when none is showing.
	 */
	private Dialog popupDialog;
	private LinearLayout picsLayout;
	private FrameLayout videoLayout;
	private ImageView videoPicView, playVideoView, deleteVideoView;
	// 图片的全路径集合
	private List<String> imagePaths = new ArrayList<String>();
	// 界面上显示的图片
	private ImageView[] picViews = new ImageView[4];
	// 图片数量
	private int picCount = 0;
	/**
	 * Related-children records, replaced wholesale by relatedCallback and reduced by
	 * dedupeRousters; their getNote value is used as the organization id.
	 */
	private ArrayList<StudyRouster> rousters = new ArrayList<StudyRouster>();
	/**
	 * Organization id sent with the report; an empty value blocks submitting only while more than
	 * one rouster exists.
	 */
	private String orgId = "";
	private Loading loading;
	/**
	 * True from the moment SubmitDanger starts until the final ISubmitEvent, so a second tap on
	 * submit only shows a message.
	 */
	private boolean submitting = false;
	// 隐患分类
	private ArrayList<BaseBean> riskTypeBeans = new ArrayList<BaseBean>();
	/**
	 * Parallel to riskTypeBeans: name i belongs to bean i, so one dialog index selects both the
	 * label and the type code.
	 */
	private ArrayList<String> riskTypeNames = new ArrayList<String>();
	private boolean riskTypeLoading = false;
	// 是否收到获取隐患分类成功时展示分类dialog
	private boolean showTypeDialogWhenLoaded = false;
	// 选中的隐患分类下标、用户类型
	private int selectedTypeIndex = 0, userType = 60;
	/**
	 * An empty string means no voice clip is attached.
	 */
	protected String audioPath = "";
	protected int audioLong;
	// 添加录音dialog
	private AddRecordDialog recordDialog;
	/**
	 * Intent extra "ownOrg", default true; together with userType it decides in init whether the
	 * organization is fixed or chosen.
	 */
	private boolean ownOrg = true;
	/**
	 * Intent extra "from", default 1, copied into submitItem.fromType at submit time.
	 */
	private int fromType = 1;
	private SelectTypeDialog typeDialog;
	/**
	 * Last organization returned by the chooser; passed back as the preselected entry the next
	 * time the chooser opens.
	 */
	private SchoolData selectedSchool;
	/**
	 * 获取语音的回调
	 */
	private AddRecordDialog.RecordFinishListener recordFinishListener = new AddRecordDialog.RecordFinishListener()
	{
		@Override
		public void recordFinish(String paths, int times)
		{
			// An empty path leaves the current voice UI untouched while still storing the empty
			// values.
			audioPath = paths;
			audioLong = times;

			if (!"".equals(audioPath))
			{
				// The play and delete controls are swapped in only once; later recordings just
				// update the duration text and the listener.
				if (findViewById(R.id.play_voice).getVisibility() == View.GONE)
				{
					findViewById(R.id.play_voice).setVisibility(View.VISIBLE);
					findViewById(R.id.delet_voice).setVisibility(View.VISIBLE);
					addVoiceButton.setVisibility(View.GONE);
				}
				voiceTimeText.setText(audioLong + "`");

				// 为录音按钮添加点击事件
				final ImageView ivPlay = (ImageView) findViewById(R.id.audio_bg_imge);
				// The listener reads the audioPath field at click time, so it always plays the
				// most recently stored clip.
				findViewById(R.id.play_voice).setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						audioPlayer.startPlayTaskAduio(audioPath, ivPlay, "danger");
					}
				});
			}
		}
	};

	/**
	 * RiskTypeList fills riskTypeBeans in place; riskTypeCallback then derives riskTypeNames from
	 * it.
	 */
	private void loadRiskTypes()
	{
		RiskTypeList asyTask = new RiskTypeList(this, riskTypeCallback);
		asyTask.getRiskType(riskTypeBeans);
	}

	/**
	 * Keeps riskTypeLoading in step with the request and, on success, opens the category dialog if
	 * a tap was made while the list was missing.
	 */
	private AsyEvent riskTypeCallback = new AsyEvent()
	{
		public void onFailure(Object msg)
		{
			riskTypeLoading = false;
			showTypeDialogWhenLoaded = false;
			// A null or empty failure message falls back to a generic text; duration 0 is
			// Toast.LENGTH_SHORT.
			if (msg == null || "".equals((String) msg))
			{
				Toast.makeText(DangerEditActivity.this, "获取隐患分类失败", 0).show();
				return;
			}
			Toast.makeText(DangerEditActivity.this, (String) msg, 0).show();
		}

		public void onStart()
		{
			riskTypeLoading = true;
		}

		public void onSuccess(Object paramObject)
		{
			riskTypeLoading = false;
			// Cleared first so that a reload does not append duplicate names.
			riskTypeNames.clear();
			for (int i = 0; i < riskTypeBeans.size(); i++)
				riskTypeNames.add(riskTypeBeans.get(i).getName());
			if (showTypeDialogWhenLoaded)
				showTypeDialog();
		}
	};

	/**
	 * True while a GetRelatedUserData request is running; tv_school taps during that time only
	 * show a message.
	 */
	private boolean relatedLoading = false;

	/**
	 * Set when the school row is tapped before the related list exists, so a successful load opens
	 * the chooser directly.
	 */
	private boolean showSchoolWhenLoaded = false;

	/**
	 * Applies the related-children result: several distinct organizations need a choice, exactly
	 * one fixes the organization, none leaves the row tappable for another try.
	 */
	private AsyEvent relatedCallback = new AsyEvent()
	{
		public void onFailure(Object msg)
		{
			if (loading != null && loading.isShowing())
				loading.close(null);
			relatedLoading = false;
			showSchoolWhenLoaded = false;
			// Re-arms the school row so the user can retry the request by tapping it.
			schoolText.setOnClickListener(DangerEditActivity.this);
			Toast.makeText(DangerEditActivity.this, "关联的孩子信息获取失败", 0).show();
			childSchoolList.setVisibility(View.GONE);
		}

		public void onStart()
		{
			relatedLoading = true;
			if (loading != null && !loading.isShowing())
				loading.showTitle("加载中...");
		}

		public void onSuccess(Object paramObject)
		{
			if (loading != null && loading.isShowing())
				loading.close(null);
			relatedLoading = false;
			rousters = (ArrayList<StudyRouster>) paramObject;
			// Deduplicated before the size check, so several records of one organization act as a
			// single one and take the fixed-organization branch.
			dedupeRousters();
			if (rousters != null && rousters.size() > 1)
			{
				schoolAdapter = new SchoolRadioAdapter();
				childSchoolList.setAdapter(schoolAdapter);
				childSchoolList.setVisibility(View.GONE);
				schoolText.setOnClickListener(DangerEditActivity.this);
				if (showSchoolWhenLoaded)
					openSchoolSelect();
			}
			else
			{
				childSchoolList.setVisibility(View.GONE);
				showSchoolWhenLoaded = false;
				// With one record the organization is set outright and the chooser arrow is
				// hidden.
				if (rousters != null && rousters.size() == 1)
				{
					orgId = rousters.get(0).getNote();
					schoolText.setText(rousters.get(0).getORGNAME());
					findViewById(R.id.iv_school).setVisibility(View.GONE);
				}
				else
				{
					schoolText.setOnClickListener(DangerEditActivity.this);
					Toast.makeText(DangerEditActivity.this, "未获取到关联的孩子信息", 0).show();
				}
			}
		}

	};

	/**
	 * 若所有关联记录属于同一机构，只保留最后一条
	 */
	private void dedupeRousters()
	{
		// Example: notes A, A, A leave only the third record; notes A, B, A keep all three, since
		// only one distinct note triggers the reduction.
		if (rousters != null && rousters.size() > 1)
		{
			ArrayList<String> notes = new ArrayList<String>();
			StudyRouster last = null;
			for (int i = 0; i < rousters.size(); i++)
			{
				last = rousters.get(i);
				String note = rousters.get(i).getNote();
				if (!notes.contains(note))
				{
					notes.add(note);
				}
			}
			if (notes.size() == 1)
			{
				rousters.clear();
				rousters.add(last);
			}
		}
	}

	/**
	 * 打开机构选择界面
	 */
	private void openSchoolSelect()
	{
		// Builds the same chooser request as the tv_school branch of onClick; its result returns
		// under request code 300.
		Intent intent = new Intent(this, DangerSchoolSelectAcitivity.class);
		List<SchoolData> select = new ArrayList<SchoolData>();
		if (selectedSchool != null)
			select.add(selectedSchool);
		intent.putExtra("schoolList", (Serializable) select);
		intent.putExtra("from", 1);
		List<SchoolData> list = new ArrayList<SchoolData>();
		for (int i = 0; i < rousters.size(); i++)
		{
			SchoolData da = new SchoolData();
			StudyRouster routers = rousters.get(i);
			// Each entry is labelled nickname, a space, then organization name, and carries the
			// note as its school id.
			da.setName(routers.getNickName() + " " + routers.getORGNAME());
			da.setSchoolid(routers.getNote());
			da.setmType("1");
			list.add(da);
		}
		intent.putExtra("listDatas", (Serializable) list);
		startActivityForResult(intent, 300);
	}

	private ListViewInScrollView childSchoolList;
	private SchoolRadioAdapter schoolAdapter;

	/**
	 * Radio list over rousters in which level 1 draws as unchecked and any other level as checked.
	 */
	class SchoolRadioAdapter extends BaseAdapter
	{
		private Drawable checkedDrawable = getResources().getDrawable(R.drawable.check_radio_checked);
		private Drawable uncheckedDrawable = getResources().getDrawable(R.drawable.check_radio_nor);

		public SchoolRadioAdapter()
		{
			super();
			// setCompoundDrawables draws with the drawable's own bounds, so bounds of 38 by 38 px
			// are set once here.
			checkedDrawable.setBounds(0, 0, 38, 38);
			uncheckedDrawable.setBounds(0, 0, 38, 38);
		}

		/**
		 * Marks every record unchecked, marks the tapped one, takes its note as orgId and redraws
		 * the list.
		 */
		private void selectRouster(StudyRouster rouster)
		{
			for (StudyRouster r : rousters)
				r.setLevel(1);
			rouster.setLevel(0);
			orgId = rouster.getNote();
			notifyDataSetChanged();
		}

		public StudyRouster getRouster(int position)
		{
			return rousters.get(position);
		}

		@Override
		public int getCount()
		{
			return rousters.size();
		}

		@Override
		public Object getItem(int position)
		{
			return getRouster(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A new row is inflated on every call; convertView is not reused.
			View v = LayoutInflater.from(DangerEditActivity.this).inflate(R.layout.danger_list_school_item, null);
			TextView schoolName = (TextView) v.findViewById(R.id.tv_select);
			final StudyRouster item = rousters.get(position);
			schoolName.setText(item.getORGNAME());
			if (item.getLevel() == 1)
				schoolName.setCompoundDrawables(uncheckedDrawable, null, null, null);
			else
				schoolName.setCompoundDrawables(checkedDrawable, null, null, null);
			v.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					selectRouster(item);
				}
			});
			// Both the row and its text react, so a tap anywhere in the row selects it.
			schoolName.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					selectRouster(item);
				}
			});
			return v;
		}
	}

	@OnClick(R.id.pic1)
	public void pic1onClick(View v)
	{
		openImagePager(0);
	}

	@OnClick(R.id.pic2)
	public void pic2onClick(View v)
	{
		openImagePager(1);
	}

	@OnClick(R.id.pic3)
	public void pic3onClick(View v)
	{
		openImagePager(2);
	}

	@OnClick(R.id.pic4)
	public void pic4onClick(View v)
	{
		openImagePager(3);
	}

	/**
	 * Example: with two pictures, slot 0 or 1 opens the pager at that index under request code 2,
	 * while slot 2 (the add icon) opens the picture popup instead.
	 */
	private void openImagePager(int position)
	{
		if (position < imagePaths.size())
		{
			Intent intent = new Intent(this, ImagePagerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("img_position", position);
			bundle.putStringArrayList("imgs", (ArrayList<String>) imagePaths);
			bundle.putInt("type", 1);
			intent.putExtras(bundle);
			startActivityForResult(intent, 2);
		}
		else
			showPicPopup();
	}

	/**
	 * 退出界面
	 */
	@OnClick(R.id.iv_backs)
	public void backonClick(View v)
	{
		finish();
	}

	/**
	 * Returns the external directory joined with the trimmed saved account name, creating the
	 * folders first when they do not exist.
	 */
	public String creatSoundPath()
	{
		String name = PreferencesUtils.getSharePreStr(this, "account_username").trim();
		String path = Tools.getExternDir(this, 0) + "/" + name;
		File file = new File(path);
		if (!file.exists())
		{
			file.mkdirs();
		}
		if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
		{

		}

		return path;
	}

	/**
	 * Reverses recordFinish: restores the add button, deletes the local clip and clears every
	 * stored audio value, including those in submitItem.
	 */
	@OnClick(R.id.delet_voice)
	public void deleteonClick(View v)
	{
		findViewById(R.id.play_voice).setVisibility(View.GONE);
		findViewById(R.id.delet_voice).setVisibility(View.GONE);
		addVoiceButton.setVisibility(View.VISIBLE);
		// 删除本地文件
		Tools.deleteFile(audioPath);
		audioPath = "";
		audioLong = 0;
		// soundRecordDialog is created in initMedia, which onCreate calls after init.
		soundRecordDialog.setPath("");
		voiceStartTime = 0L;
		voiceEndTime = 0L;
		submitItem.datalength = "0";
		submitItem.fileurl = "";
	}

	/**
	 * Sets titles, fixes or frees the organization row by user type, fills picture slots from the
	 * intent and starts the background loads.
	 */
	public void init()
	{
		contentInfoText.setText(getResources().getString(R.string.danger_up));
		saveModifyText.setText(getResources().getString(R.string.info_commit));
		saveModifyText.setVisibility(View.VISIBLE);
		addVoiceButton.setOnClickListener(this);
		typeText.setOnClickListener(this);
		// Example: userType 30 with ownOrg true gives true through the last clause; userType 80
		// always gives false, leaving the row for the related-children flow.
		boolean isShowSchool = userType == 40 || userType == 60 || userType == 70 || (ownOrg && userType != 80) ? true : false;
		// Checked first, so a type 30 user outside their own organization must pick one even
		// though isShowSchool may be true.
		if (userType == 30 && !ownOrg)
		{
			schoolText.setOnClickListener(this);
		}
		else if (isShowSchool)
		{
			// the user's own school, kept at sign-in (the address book with the user's own row comes later)
			schoolText.setText(PreferencesUtils.getSharePreStr(this, "ORGNAME"));
			orgId = PreferencesUtils.getSharePreStr(this, "ORGID");
			findViewById(R.id.iv_school).setVisibility(View.GONE);
		}
		// Slots must exist before addImage below, which writes into them.
		picViews[0] = (ImageView) findViewById(R.id.pic1);
		picViews[1] = (ImageView) findViewById(R.id.pic2);
		picViews[2] = (ImageView) findViewById(R.id.pic3);
		picViews[3] = (ImageView) findViewById(R.id.pic4);
		// getStringArrayListExtra returns null when the extra is absent, so any exception here is
		// swallowed and the screen starts without pictures.
		try
		{
			ArrayList<String> imagePaths = this.getIntent().getStringArrayListExtra("imagPaths");
			for (int i = 0; i < imagePaths.size(); i++)
			{
				addImage(imagePaths.get(i));
				this.imagePaths.add(imagePaths.get(i));
				submitItem.srcPicture[i] = imagePaths.get(i);
			}
		}
		catch (Exception e)
		{
		}
		// Looked up before the related-data request below, because relatedCallback uses
		// childSchoolList.
		childSchoolList = (ListViewInScrollView) findViewById(R.id.lv_childschool);
		picsLayout = (LinearLayout) findViewById(R.id.ll_pics);
		videoLayout = (FrameLayout) findViewById(R.id.fl_video);
		videoPicView = (ImageView) findViewById(R.id.iv_video_pic);
		playVideoView = (ImageView) findViewById(R.id.iv_playvideo);
		deleteVideoView = (ImageView) findViewById(R.id.iv_deletevideo);
		// Reads the raw preference string rather than userType, so only the exact text "80" starts
		// the related-children load.
		if ("80".equals(PreferencesUtils.getSharePreStr(this, "usertype")))
		{
			GetRelatedUserData getData = new GetRelatedUserData(this, relatedCallback);
			getData.getRelatedData();
		}
		// Prefetches categories so the category tap usually finds them ready.
		loadRiskTypes();
	}

	/**
	 * Prepares the RecordDialog whose path deleteonClick resets.
	 */
	public void initMedia()
	{
		// 录音
		soundRecordDialog = new RecordDialog(this, R.style.dialog);
		View soundView = this.getLayoutInflater().inflate(R.layout.record_dialog, null);
		ImageView msg_record_icon = (ImageView) soundView.findViewById(R.id.record);
		soundRecordDialog.init(soundView, msg_record_icon);
	}

	/**
	 * 发送
	 */
	@OnClick(R.id.tv_save_modify)
	public void okonClick(View v)
	{
		// Checks run in order: submit in progress, organization missing, everything empty, text
		// empty, category missing; only the first failure is reported.
		if (submitting == true)
			PreferencesUtils.showMsg(this, "正在提交...");
		else
		{
			String t = contentEdit.getText().toString();
			// An organization is required only when the user has several to choose from.
			if (rousters != null && rousters.size() > 1 && orgId.length() == 0)
			{
				PreferencesUtils.showMsg(this, "请选择隐患所属机构");
			}
			else
			{
				submitItem.orgId = orgId;
				String resultString = contentEdit.getText().toString();
				// Rejects a report with no text, no pictures and no video.
				if (resultString.length() == 0 && imagePaths.size() == 0 && voiceEndTime - voiceStartTime == 0 && submitItem.videoUrl.length() == 0)
				{
					PreferencesUtils.showMsg(this, "请填写内容后再提交");
				}
				else
				{
					// Runs after the all-empty check, so attachments alone do not get past the
					// text requirement; the following branch tests typeCode, which is set only by
					// the category dialog.
					if (Tools.getEffectiveStr(resultString).length() == 0)
					{
						PreferencesUtils.showMsg(this, getResources().getString(R.string.submit_not_null));
					}
					else if ("".equals(submitItem.typeCode))
					{
						PreferencesUtils.showMsg(this, "请选择隐患分类后再提交");
					}
					else
					{
						submitItem.remark = contentEdit.getText().toString();
						submitItem.fileurl = audioPath;
						submitItem.datalength = audioLong + "";
						// Reset to four empty slots and refilled from imagePaths, so pictures
						// removed since init are not sent.
						submitItem.srcPicture = new String[]
						{ "", "", "", "" };
						for (int i = 0; i < imagePaths.size(); i++)
							submitItem.srcPicture[i] = imagePaths.get(i);

						// Set before the task starts so a quick second tap is refused.
						submitting = true;
						submitItem.fromType = fromType;
						new SubmitDanger(this, submitItem).asyExcue();
					}
				}
			}
		}
	}

	/**
	 * 展示图片
	 */
	public void showPitcure()
	{
		// Example: with two paths, slots 0 and 1 show thumbnails, slot 2 shows the add icon and
		// slot 3 is hidden; with four paths no add slot remains.
		for (int i = 0; i < imagePaths.size(); i++)
		{
			picViews[i].setVisibility(View.VISIBLE);
			picViews[i].setImageBitmap(Utils.getImage(imagePaths.get(i), 100, 100));
		}
		for (int i = imagePaths.size(); i < 4; i++)
		{
			if (imagePaths.size() == i)
			{
				picViews[i].setImageResource(R.drawable.add_pics);
				picViews[i].setVisibility(View.VISIBLE);
			}
			else
			{
				picViews[i].setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 图片添加
	 */
	private void addImage(String imagePath)
	{
		// Fills the next free slot asynchronously and shows the add icon in the slot after it, up
		// to the fourth.
		if (picCount < 4)
		{
			new AddImageAsyn(imagePath, picViews[picCount]).execute("");
			picViews[picCount].setVisibility(View.VISIBLE);
			if (picCount < 3)
			{
				picViews[picCount + 1].setImageResource(R.drawable.add_pics);
				picViews[picCount + 1].setVisibility(View.VISIBLE);
			}
			picCount++;
		}
	}

	/**
	 * Decodes a 200 by 200 thumbnail off the UI thread, showing a placeholder first and keeping it
	 * if decoding returns null.
	 */
	public class AddImageAsyn extends AsyncTask<String, Integer, Bitmap>
	{
		String imagePath;

		ImageView imageView;

		public AddImageAsyn(String path, ImageView imageView)
		{
			imagePath = path;
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(String... params)
		{
			return Utils.getImage(imagePath, 200, 200);
		}

		@Override
		protected void onPostExecute(Bitmap result)
		{
			if (result != null)
			{
				imageView.setImageBitmap(result);
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute()
		{
			imageView.setImageResource(R.drawable.add_pic);
			super.onPreExecute();
		}
	}

	/**
	 * Request codes: 2 image pager, 1 album, 100 camera, 200 video recorder, 300 organization
	 * chooser; super is called for every code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The pager returns the possibly edited path list, which replaces imagePaths before the
		// slots are redrawn.
		if (requestCode == 2 && resultCode == 2)
		{
			ArrayList<String> imagePaths = data.getStringArrayListExtra("path");
			this.imagePaths.clear();
			this.imagePaths = imagePaths;
			showPitcure();
		}
		else if (requestCode == 1 && resultCode == 1)
		{
			// When the album screen answers with result 1, the camera is opened with ID
			// "dangerous" and its result comes back as request 100.
			Intent intent = new Intent();
			intent.setClass(this, CameraActivity.class);
			intent.putExtra("ID", "dangerous");
			startActivityForResult(intent, 100);
		}
		else if (requestCode == 100)
		{
			// Handled for any result code; if the camera returns no data the exception is
			// swallowed and nothing is added.
			try
			{
				String path = Tools.saveCompressBitmp(this, data.getStringExtra("path"));
				// A path already in the list is not added twice.
				if (!containsImage(path))
				{
					imagePaths.add(path);
					showPitcure();
				}
			}
			catch (Exception e)
			{
			}
		}
		else if (requestCode == 200 && resultCode == 200)
		{
			// The video fields drive both the empty-report check and showVideo.
			submitItem.videoUrl = data.getStringExtra("videoPath");
			submitItem.videoLong = data.getStringExtra("videoLong");
			submitItem.videoImg = data.getStringExtra("videoImgUrl");
			showVideo();
		}
		else if (requestCode == 300 && resultCode == RESULT_OK)
		{
			// Stores the choice, mirrors its id into this activity's own intent as "schoolCode",
			// and uses it as orgId.
			selectedSchool = (SchoolData) data.getSerializableExtra("schoolData");
			this.getIntent().putExtra("schoolCode", selectedSchool.getSchoolid());
			this.orgId = selectedSchool.getSchoolid();
			schoolText.setText(selectedSchool.getName());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A null path never matches, so it reports not contained.
	 */
	private boolean containsImage(String basePath)
	{
		boolean isContain = false;
		for (int i = 0; i < imagePaths.size(); i++)
		{
			if (basePath != null && basePath.equals(imagePaths.get(i)))
			{
				isContain = true;
			}
		}
		return isContain;
	}

	private void showTypeDialog()
	{
		// With no names loaded, only a message is shown and no dialog opens.
		if (riskTypeNames.size() < 1)
		{
			Toast.makeText(DangerEditActivity.this, "当前无隐患类型，请在平台上添加新的请假类型！", 0).show();
		}
		else
		{
			typeDialog = new SelectTypeDialog(this)
					.setFirstAndData(selectedTypeIndex, riskTypeNames);
			typeDialog.setOnSelectListener(new OnSelectListener()
			{
				@Override
				public void onEnter(int position)
				{
					// The same index picks the name from riskTypeNames and the code from
					// riskTypeBeans.
					selectedTypeIndex = position;
					submitItem.type = riskTypeNames.get(position);
					submitItem.typeCode = riskTypeBeans.get(position).getId();
					typeText.setText(submitItem.type);
				}
			});
			typeDialog.show();
		}
	}

	@Override
	public void onClick(View v)
	{
		Intent intent = null;
		switch (v.getId())
		{
		case R.id.add_voice:
			recordDialog = new AddRecordDialog(this);
			recordDialog.setRecordFinishListener(recordFinishListener);
			recordDialog.setCanceledOnTouchOutside(false);
			recordDialog.show();
			break;
		case R.id.tv_type:
			// Taps during a load are refused instead of starting a second request.
			if (riskTypeLoading){
				Toast.makeText(this, "正在获取隐患分类,请稍等", 0).show();
				return;
			}
			try
			{
				InputMethodManager inputMethodManager = (InputMethodManager) DangerEditActivity.this
						.getSystemService(Activity.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(typeText.getWindowToken(), 0);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// With nothing loaded and no request running, a load starts with auto-open set, so the
			// dialog appears when it succeeds.
			if (!riskTypeLoading && riskTypeBeans.size() == 0)
			{
				showTypeDialogWhenLoaded = true;
				loadRiskTypes();
				return;
			}
			showTypeDialog();
			break;
		// Non-parent users open the chooser straight away; parents need a related list of at least
		// two entries first.
		case R.id.tv_school:
			intent = new Intent(DangerEditActivity.this, DangerSchoolSelectAcitivity.class);
			List<SchoolData> select = new ArrayList<SchoolData>();
			if (selectedSchool != null)
				select.add(selectedSchool);
			intent.putExtra("schoolList", (Serializable) select);
			if (userType == 80)
			{
				// With one or no records, a fetch is made instead and the chooser opens from
				// relatedCallback if more than one record comes back.
				if (rousters == null || rousters.size() <= 1)
				{
					if (relatedLoading)
					{
						Toast.makeText(this, "正在获取关联的孩子信息", 0).show();
						return;
					}
					showSchoolWhenLoaded = true;
					GetRelatedUserData getData = new GetRelatedUserData(this, relatedCallback);
					getData.getRelatedData();
					return;
				}
				intent.putExtra("from", 1);
				List<SchoolData> list = new ArrayList<SchoolData>();
				for (int i = 0; i < rousters.size(); i++)
				{
					SchoolData da = new SchoolData();
					StudyRouster routers = rousters.get(i);
					da.setName(routers.getNickName() + " " + routers.getORGNAME());
					da.setSchoolid(routers.getNote());
					da.setmType("1");
					list.add(da);
				}
				intent.putExtra("listDatas", (Serializable) list);
			}
			startActivityForResult(intent, 300);
			break;
		case R.id.btn_photo:
			if (popupDialog != null)
			{
				popupDialog.dismiss();
			}
			intent = new Intent();
			intent.setClass(this, CameraActivity.class);
			intent.putExtra("ID", "dangerPic");
			startActivityForResult(intent, 100);
			break;
		case R.id.btn_album:
			if (popupDialog != null)
			{
				popupDialog.dismiss();
			}
			// Limits the album picker to the free slots, for example 3 when one picture is already
			// attached.
			intent = new Intent(this, NotifyPicsAdd.class);
			intent.putExtra("count", 4 - imagePaths.size());
			intent.putExtra("album", 1);
			startActivityForResult(intent, 1);
			break;
		case R.id.btn_video:
			if (popupDialog != null)
			{
				popupDialog.dismiss();
			}
			// The recorded video comes back under request code 200.
			intent = new Intent(this, VideoRecoderActivity.class);
			startActivityForResult(intent, 200);
			break;
		case R.id.btn_cancle:
			if (popupDialog != null)
				popupDialog.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Order matters: layout and injection first, then submitItem and user type, then init, then
	 * the EventBus registration and media helpers.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_danger_edit);
		ViewUtils.inject(this);
		submitItem = new SubmitItem();
		loading = new Loading(this, R.style.alertdialog_theme);
		try
		{
			// An unset or non-numeric usertype falls back to 60.
			userType = Integer.valueOf(PreferencesUtils.getSharePreStr(this, "usertype"));
		}
		catch (Exception e)
		{
			userType = 60;
		}
		ownOrg = getIntent().getBooleanExtra("ownOrg", true);
		fromType = getIntent().getIntExtra("from", 1);
		init();

		// Registered for picture-selection and submit events; unregistered in onDestroy.
		EventBus.getDefault().register(this);
		progressWindow = new ProgressWindow(this);
		inflater = getLayoutInflater();
		inflater.inflate(R.layout.record_dialog, null);
		audioPlayer = new HomeworkAudioPlayer(this, null, 3, false);

		initMedia();

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (audioPlayer != null)
			audioPlayer.stop();
		EventBus.getDefault().unregister(this);
	}

	// 多张图片选择的结果
	public void onEventMainThread(IPitcureSelEvent event)
	{
		// Paths arrive as one string separated by semicolons, for example "a;b"; known paths are
		// skipped before the slots are redrawn.
		if (event.getPath() != null && event.getPath().length() > 0)
		{
			String paths[] = event.getPath().split(";");
			for (int j = 0; j < paths.length; j++)
			{
				if (!containsImage(paths[j]))
				{
					this.imagePaths.add(paths[j]);
				}
			}
			showPitcure();
		}
	}

	/**
	 * 隐患提交,提交的结果
	 * 
	 * @param event
	 */
	public void onEventMainThread(ISubmitEvent event)
	{
		// Type 0 opens the progress window, type 1 updates its title, and any other type is the
		// final result.
		if (event.getType() == 0)
		{
			if (progressWindow != null)
			{
				// 显示提示框
				progressWindow.showAtLocation((View) this.findViewById(R.id.root), Gravity.TOP, 0, 0);
				progressWindow.setTitle(event.getContent());
			}
		}
		else if (event.getType() == 1)
		{
			if (progressWindow != null)
			{
				progressWindow.setTitle(event.getContent());
			}
		}
		else
		{
			// Any final event allows submitting again, whether it succeeded or failed.
			submitting = false;
			String text = "";
			if ("successful".equals(event.getContent()))
			{
				text = getResources().getString(R.string.submit_successful);
			}
			else
			{
				text = getResources().getString(R.string.submit_faile);
				Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			}
			if (progressWindow != null)
			{
				progressWindow.setTitle(text);
				progressWindow.dismiss();
			}
			if ("successful".equals(event.getContent()))
			{
				// 刷新隐患列表
				EventBus.getDefault().post(new IRefreshEvent(IRefreshEvent.DangerRefresh.adddangerrefresh));
				// Only a successful submit posts the list refresh and closes the screen; a failure
				// keeps the draft for another try.
				this.finish();
			}
		}

	}

	/**
	 * 点击显示图片弹出对话框
	 */
	private void showPicPopup()
	{
		// Skipped while a popup is already showing, so repeated taps do not stack dialogs.
		if (popupDialog == null || !popupDialog.isShowing())
		{
			popupDialog = new Dialog(this, R.style.alertdialog_theme);
			View contentView = View.inflate(this, R.layout.friend_bottom_popupwindow, null);
			contentView.findViewById(R.id.btn_text).setVisibility(View.GONE);
			contentView.findViewById(R.id.tv_textline).setVisibility(View.GONE);
			Button takePhoto = (Button) contentView.findViewById(R.id.btn_photo);
			takePhoto.setBackgroundResource(R.drawable.top_corner_shape);
			takePhoto.setOnClickListener(this);
			Button quickPhoto = (Button) contentView.findViewById(R.id.btn_video);
			quickPhoto.setOnClickListener(this);
			Button albumPhoto = (Button) contentView.findViewById(R.id.btn_album);
			albumPhoto.setOnClickListener(this);
			// Once a picture is attached, the video choice and its label are hidden, so a video
			// can only be added before any picture.
			if (imagePaths.size() > 0)
			{
				albumPhoto.setBackgroundResource(R.drawable.bottom_corner_shape);
				contentView.findViewById(R.id.btn_video).setVisibility(View.GONE);
				contentView.findViewById(R.id.tv_albumtext).setVisibility(View.GONE);
			}
			else
			{
				albumPhoto.setBackgroundColor(Color.parseColor("#e0ffffff"));
				contentView.findViewById(R.id.btn_video).setVisibility(View.VISIBLE);
				contentView.findViewById(R.id.tv_albumtext).setVisibility(View.VISIBLE);
			}
			Button cancelBT = (Button) contentView.findViewById(R.id.btn_cancle);
			cancelBT.setOnClickListener(this);
			popupDialog.setContentView(contentView);
			Window dialogWindow = popupDialog.getWindow();
			dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// Raised 50 px from the bottom and 120 px narrower than the screen.
			lp.y = 50;
			int width = DeviceUtils.getScreenWidth(this) - 120;
			lp.width = width;
			dialogWindow.setAttributes(lp);
			popupDialog.setCanceledOnTouchOutside(true);
			popupDialog.show();
		}
	}

	/**
	 * Swaps the first picture slot for the video preview and wires play and delete for the stored
	 * video.
	 */
	private void showVideo()
	{
		picViews[0].setVisibility(View.GONE);
		videoLayout.setVisibility(View.VISIBLE);

		// Takes a frame from the recorded file, crops it to 240 by 240 px, then scales it to 100
		// dp square for display.
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(submitItem.videoUrl, Thumbnails.MINI_KIND);

		bitmap = ThumbnailUtils.extractThumbnail(bitmap, 240, 240);

		videoPicView.setImageBitmap(ImageTools.getAnotherSizeBitmap(bitmap, PreferencesUtils.dip2px(getBaseContext(), 100),
				PreferencesUtils.dip2px(getBaseContext(), 100)));

		// Writes the cropped frame to the videoImg path returned by the recorder.
		UploadFile.saveBitmap2SDCard(bitmap, submitItem.videoImg);
		playVideoView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				Intent intent;
				intent = new Intent(DangerEditActivity.this, VideoPlayerActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("videoPath", submitItem.videoUrl);
				intent.putExtras(mBundle);
				startActivity(intent);
			}
		});
		deleteVideoView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// Clears all three video fields so the empty-report check no longer counts the
				// video, and restores the first picture slot.
				submitItem.videoUrl = "";
				submitItem.videoLong = "";
				submitItem.videoImg = "";
				videoLayout.setVisibility(View.GONE);
				picViews[0].setVisibility(View.VISIBLE);
			}
		});

	}
}
