/*
 * Records, edits or shows one inspection problem: a text description plus up to four pictures. The
 * "from" extra picks the mode: 0 record, 1 edit, 2 view. onCreate fills an ExamProblemBean with
 * point and norm ids, and init sets up the header, may preload picture paths, and in modes 1 and 2
 * fetches the problem detail. The detail callback rebuilds picPaths from srcPicture and redraws. A
 * second request loads preset descriptions that can be inserted at the cursor. Saving checks the
 * text, copies picPaths into srcPicture and runs SaveProblemOperator, whose ISaveQuestionEvent
 * progress ends the screen on success.
 */
package com.campus.inspection.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseFragmentActivity;
import com.campus.activity.ImagePagerActivity;
import com.campus.conmon.AsyncTask;
import com.campus.conmon.Utils;
import com.campus.http.okgo.OKGoEvent;
import com.campus.inspection.InspectionOperator;
import com.campus.specialexamination.SaveProblemOperator;
import com.campus.specialexamination.bean.ExamProblemBean;
import com.campus.specialexamination.interceptor.ISaveQuestionEvent;
import com.campus.view.dialog.ActionSheetDialog;
import com.campus.view.dialog.BottomSelectDialog;
import com.campus.view.dialog.SelectBean;
import com.campus.view.dialog.SheetItem;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mx.garrano.Interceptor.IPitcureSelEvent;
import com.mx.garrano.R;
import com.mx.garrano.activity.CameraActivity;
import com.mx.garrano.notify.NotifyPicsAdd;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.RegularTools;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.Loading;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题描述编辑activity ，包含图片编辑
 */

public class AddQuestionActivity extends BaseFragmentActivity implements View.OnClickListener {

	@ViewInject(R.id.textcontent)
	EditText contentEdit;

	@ViewInject(R.id.content_info)
	TextView infoText;

	@ViewInject(R.id.tv_save_modify)
	TextView saveButton;

	@ViewInject(R.id.tv_normname)
	TextView normNameText;

	/**
	 * Created in onCreate before init writes to it, and replaced whole by the detail response in
	 * modes 1 and 2.
	 */
	private ExamProblemBean problemBean;
	//已经选择的图片路径
	private List<String> picPaths = new ArrayList<>();

	private ImageView[] picViews = new ImageView[4];
	/**
	 * Next slot for addPicPath. Only addPicPath changes it; it is not kept in step with picPaths.
	 */
	private int picCount = 0;

	private Loading loadingDialog;
	private ActionSheetDialog chooseDialog;
	/**
	 * Set when a save starts and cleared when ISaveQuestionEvent reports any status other than
	 * start or saving. While set, save taps only show a message.
	 */
	private boolean submitting = false;
	private int fromMode = 0;//模式：0 记录，1 编辑，2 查看
	private String problemId = "";
	private String pointId = "", normId = "";
	private BottomSelectDialog selectDialog;
	/**
	 * Replaced by the question-type response; showSelectDialog lists these entries.
	 */
	private List<SelectBean> selectItems = new ArrayList<>();

	/**
	 * The select button is wired and shown only when the response list is non-empty. Start,
	 * network error and failure do nothing, so the button keeps its layout state.
	 */
	private OKGoEvent typeCallback = new OKGoEvent() {

		@Override
		public void onStart(Object o) {

		}

		@Override
		public void onNetError(Object o) {

		}

		@Override
		public void onSuccess(Object object) {
			selectItems = (List<SelectBean>) object;
			if (!ListUtils.isEmpty(selectItems)) {
				findViewById(R.id.btn_select).setOnClickListener(AddQuestionActivity.this);
				findViewById(R.id.btn_select).setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onFailure(Object o) {

		}
	};

	/**
	 * On success the problem bean is replaced, its pictures reloaded into picPaths and the screen
	 * refilled. Errors only toast.
	 */
	private OKGoEvent detailCallback = new OKGoEvent() {
		@Override
		public void onStart(Object o) {

		}

		@Override
		public void onNetError(Object o) {
			Tools.toast(AddQuestionActivity.this, o, "请检查您的网络", 0);
		}

		@Override
		public void onSuccess(Object currentResult) {
			problemBean=(ExamProblemBean) currentResult;
			loadPicsFromProblem();
			showProblemInfo();
		}

		@Override
		public void onFailure(Object arg0) {
			Tools.toast(AddQuestionActivity.this, arg0, "获取问题详情失败", 0);
		}
	};

	/**
	 * srcPicture pads unused slots with "", as okonClick writes it. Those entries are skipped, so
	 * {"u1","","",""} yields [u1].
	 */
	private void loadPicsFromProblem() {
		picPaths.clear();
		for (int i = 0; i < problemBean.srcPicture.length; i++) {
			if (!"".equals(problemBean.srcPicture[i])) {
				picPaths.add(problemBean.srcPicture[i]);
			}
		}
	}

	private void previewPic(int index){
		if (index < picPaths.size()) {
			Intent intent = new Intent(AddQuestionActivity.this,// 放大图片类
					ImagePagerActivity.class);
			Bundle bundle1 = new Bundle();
			bundle1.putInt("img_position", index);
			bundle1.putStringArrayList("imgs", (ArrayList<String>) picPaths);
			// In view mode no "type" extra is sent to the pager.
			if (fromMode != 2) {
				bundle1.putInt("type", 1);
			}
			intent.putExtras(bundle1);
			startActivityForResult(intent, 2);

		}else {

			// Indices past the list open the chooser. In view mode showPitcure hides every empty
			// slot.
			showPicChooser();
		}
	}

	/**
	 * Starts an async load into slot picCount, puts the add_pics placeholder in the next slot
	 * unless this is the last, then advances. At picCount 3, only slot 3 is filled and the count
	 * becomes 4; later calls do nothing.
	 */
	private void addPicPath(String path) {
		if (picCount < 4) {
			new AddImageAsyn(path, picViews[picCount]).execute("");
			picViews[picCount].setVisibility(View.VISIBLE);
			if (picCount < 3) {
				picViews[picCount+1].setImageResource(R.drawable.add_pics);
				picViews[picCount+1].setVisibility(View.VISIBLE);
			}
			picCount++;
		}

	}

	public static void startEditActivity(Context context, String pointId, String normId, String id, String normName) {
		Intent intent = new Intent(context, AddQuestionActivity.class);
		// Mode 1 (edit). The "id" extra is the problem to load, and normname is shown as the
		// header text.
		intent.putExtra("from", 1);
		intent.putExtra("id", id);
		intent.putExtra("pointid", pointId);
		intent.putExtra("normid", normId);
		intent.putExtra("normname", normName);
		context.startActivity(intent);
	}

	@OnClick(R.id.tv_back)
	public void backonClick(View view) {
		finish();
	}

	/**
	 * 显示问题详情内容
	 */
	private void showProblemInfo() {
		normNameText.setText(problemBean.contentName);
		contentEdit.setText(problemBean.remark);
		// Puts the cursor after the loaded remark so typing or inserted presets continue from the
		// end.
		contentEdit.setSelection(contentEdit.getText().length());
		showPitcure();
	}
	/**
	 * 初始化
	 */
	public void init() {
		// The problem id is read only in edit or view mode; in record mode it stays "".
		if (fromMode != 0) {
			problemId = getIntent().getStringExtra("id");
			problemBean.id = problemId;
		}
		problemBean.contentName = getIntent().getStringExtra("normname");
		normNameText.setText(problemBean.contentName);
		infoText.setText("记录问题");
		if (fromMode == 0) {
			infoText.setText("记录问题");
		} else if (fromMode == 1) {
			infoText.setText("编辑问题");
		} else {
			infoText.setText("查看问题");
		}

		saveButton.setText("保存");
		saveButton.setTextColor(getResources().getColor(R.color.tv_submit_common));

		// View mode hides save and locks the text field.
		if (fromMode == 2) {
			saveButton.setVisibility(View.GONE);//查看时不能保存
			contentEdit.setFocusable(false);
			contentEdit.setEnabled(false);
		} else {
			saveButton.setVisibility(View.VISIBLE);
		}

		picViews[0] = (ImageView) findViewById(R.id.pic1);
		picViews[1] = (ImageView) findViewById(R.id.pic2);
		picViews[2] = (ImageView) findViewById(R.id.pic3);
		picViews[3] = (ImageView) findViewById(R.id.pic4);

		try {
			// The "imagPaths" extra is optional. Each path is loaded into a slot, added to
			// picPaths and copied into srcPicture. Any exception, including one from a missing
			// extra, quietly ends the preload at that point.
			ArrayList<String> paths = getIntent().getStringArrayListExtra("imagPaths");
			for (int i = 0; i < paths.size(); i++) {
				addPicPath(paths.get(i));
				picPaths.add(paths.get(i));
				problemBean.srcPicture[i] = paths.get(i);
			}
		} catch (Exception e) {
		}

		// Edit and view modes fetch the stored problem; the answer arrives in detailCallback.
		if (fromMode != 0) {
			new InspectionOperator(this, detailCallback).getQuestionInfo(problemId);
		}
	}

	@OnClick(R.id.tv_save_modify)
	public void okonClick(View view) {
		// Checks run in order: a save already running, emoji in the text, then text with no
		// effective characters.
		if (submitting) {
			PreferencesUtils.showMsg(this, "正在提交...");
			return;
		}
		String temp = contentEdit.getText().toString();
		if (RegularTools.isEmoji(temp)) {
			PreferencesUtils.showMsg(this, "问题描述不能包含表情！");
		} else if (Tools.getEffectiveStr(temp).length() == 0) {
			PreferencesUtils.showMsg(this, "请输入问题描述！");
		} else {
			problemBean.remark = contentEdit.getText().toString();
			// srcPicture is rebuilt as four "" entries, then filled from picPaths. Two pictures
			// give {p1,p2,"",""}.
			problemBean.srcPicture = new String[]{"", "", "", ""};
			for (int i = 0; i < picPaths.size(); i++) {
				problemBean.srcPicture[i] = picPaths.get(i);
			}
			problemBean.riskstatus = 1;
			// Cleared again by the ISaveQuestionEvent handler once the save ends.
			submitting = true;
			new SaveProblemOperator(this, problemBean).asyExcue();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Same three branches as elsewhere: the pager list replaces picPaths, request 1 with
		// result 1 opens the camera, and request 100 compresses and appends a new path while
		// swallowing any exception.
		if (requestCode == 2 && resultCode == 2) {
			ArrayList<String> listUrls = data.getStringArrayListExtra("path");
			picPaths.clear();
			picPaths = listUrls;
			showPitcure();
		} else {
			if (requestCode == 1 && resultCode == 1) {
				Intent intent = new Intent();
				intent.setClass(this, CameraActivity.class);
				intent.putExtra("ID", "dangerous");
				startActivityForResult(intent, 100);
			} else if (requestCode == 100) {
				try {
					String path = Tools.saveCompressBitmp(this, data.getStringExtra("path"));
					if (!containsPath(path)) {
						picPaths.add(path);
						showPitcure();
					}
				} catch (Exception e) {
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Used by addPicPath. Shows add_pic, decodes at 200x200 off the main thread, and sets the
	 * bitmap only when it is non-null.
	 */
	public class AddImageAsyn extends AsyncTask<String, Integer, Bitmap> {
		String path;
		ImageView imageView;

		public AddImageAsyn(String path, ImageView imageView) {
			super();
			this.path = path;
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			return Utils.getImage(path, 200, 200);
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

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// btn_select gets this listener only after typeCallback receives a non-empty list.
			case R.id.btn_select://弹出选择框
				showSelectDialog();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.inspection_activity_addquestion);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		ViewUtils.inject(this);
		// The bean and its ids must exist before init, which writes the name, id and pictures into
		// it.
		problemBean = new ExamProblemBean();
		loadingDialog = new Loading(this, R.style.alertdialog_theme);
		fromMode = getIntent().getIntExtra("from", 0);
		pointId = getIntent().getStringExtra("pointid");
		normId = getIntent().getStringExtra("normid");
		problemBean.checkschoolid = pointId;
		problemBean.contentid = normId;
		init();
		new InspectionOperator(this, typeCallback).getQuestionType(normId);
		// Registers after init, so save and picture events start reaching the handlers below from
		// this point.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 获取事件
	 */
	public void onEventMainThread(ISaveQuestionEvent event) {
		// Start and saving show the loading dialog with the event text, but only if it is not
		// already open. Any other status ends the submission.
		if (event.getStatus() == ISaveQuestionEvent.ISaveStatus.start) {
			if (loadingDialog != null && !loadingDialog.isShowing()) {
				loadingDialog.showTitle(event.getContent());
			}
		} else if (event.getStatus() == ISaveQuestionEvent.ISaveStatus.saving) {
			if (loadingDialog != null && !loadingDialog.isShowing()) {
				loadingDialog.showTitle(event.getContent());
			}
		} else {
			submitting = false;
			if (event.getStatus() == ISaveQuestionEvent.ISaveStatus.success) {
				getResources().getString(R.string.submit_successful);
			} else {
				// A failure shows the event text, or the default failure string when the text is
				// empty.
				if (event.getContent() != null && event.getContent().length() > 0) {
					Toast.makeText(this, event.getContent(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, getResources().getString(R.string.submit_faile), Toast.LENGTH_SHORT).show();
				}

			}
			if (loadingDialog != null) {
				loadingDialog.close(null);
			}
			// On success the event content is returned as "id" with result code 1, and the screen
			// closes.
			if (event.getStatus() == ISaveQuestionEvent.ISaveStatus.success) {
				Intent intent = new Intent();
				intent.putExtra("id", event.getContent());
				setResult(1, intent);
				finish();
			}
		}

	}

	public void onEventMainThread(IPitcureSelEvent event) {
		if (event.getPath() != null && event.getPath().length() > 0) {
			// Splits on ";" and skips paths already present, so repeated posts of the same picture
			// add it once.
			String[] paths = event.getPath().split(";");
			for (int i = 0; i < paths.length; i++) {
				if (!containsPath(paths[i])) {
					picPaths.add(paths[i]);
				}
			}
			showPitcure();
		}
	}


	private boolean containsPath(String path) {
		boolean rt = false;
		for (int i = 0; i < picPaths.size(); i++) {
			if (path != null && path.equals(picPaths.get(i))) {
				rt = true;
			}
		}
		return rt;
	}

	private void showSelectDialog() {
		// Clears every checked flag so the multi-select dialog opens with nothing ticked.
		for (SelectBean bean : selectItems) {
			bean.checked = false;
		}
		selectDialog = new BottomSelectDialog().setSelectMore(true).setTitle("选择问题描述").setLeftVisible(false)
				.setSelectEmptyTip("请至少选择一个问题描述").setSelectData(selectItems);
		selectDialog.setSelectedListener(new BottomSelectDialog.SelectedListener() {
			@Override
			public void selected(String result) {
				insertSelectedItems(result);
			}
		});
		selectDialog.show(getSupportFragmentManager());
	}

	/**
	 * 插入选择的值
	 *
	 * @param args 选择的id 拼接的字符传
	 */
	private void insertSelectedItems(String args) {
		StringBuilder builder = new StringBuilder();
		for (SelectBean selectBean : selectItems) {
			// Matching uses contains on the joined id string, so names come out in selectItems
			// order and are joined with ",". With ids 1, 2, 3 and args "1,3", the text inserted is
			// "name1,name3".
			if (args.contains(selectBean.id)) {
				if (builder.length() == 0) {
					builder.append(selectBean.name);
				} else {
					builder.append(",").append(selectBean.name);
				}
			}
		}
		// Inserted at the current cursor position rather than replacing the text.
		contentEdit.getText().insert(contentEdit.getSelectionStart(), builder.toString());

	}
	public void showPitcure() {
		for (int j = 0; j < picPaths.size(); j++) {
			picViews[j].setVisibility(View.VISIBLE);
			String url = picPaths.get(j);
			// http and https paths load a small remote version through ImageLoader; others are
			// decoded locally at 100x100.
			if (url.startsWith("http://") || url.startsWith("https://")) {
				ImageLoader.getInstance().displayImage(Tools.getDisplaySmallImageUrl(url),//
						picViews[j]);

			} else {
				picViews[j].setImageBitmap(Utils.getImage(picPaths.get(j), 100, 100));
			}

		}
		for (int i = picPaths.size(); i < 4; i++) {
			if (picPaths.size() == i) {
				// In view mode the first empty slot is hidden instead of offering btn_jiancha_add.
				if (fromMode == 2) {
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
	 * Bound by ViewUtils.inject; each handler passes its fixed slot index to previewPic.
	 */
	@OnClick(R.id.pic1)
	public void pic1onClick(View view) {
		previewPic(0);
	}

	@OnClick(R.id.pic2)
	public void pic2onClick(View view) {
		previewPic(1);
	}

	@OnClick(R.id.pic3)
	public void pic3onClick(View view) {
		previewPic(2);
	}

	@OnClick(R.id.pic4)
	public void pic4onClick(View view) {
		previewPic(3);
	}

	private void showPicChooser() {
		// A new sheet is built only when none is showing. The camera option uses request 100, and
		// the album option asks for 4 minus the stored count.
		if (chooseDialog == null || (!chooseDialog.isShowing())) {
			ArrayList<SheetItem> items = new ArrayList<>();
			items.add(new SheetItem("拍照"));
			items.add(new SheetItem("相册"));
			chooseDialog = new ActionSheetDialog(this, 1).builder().setCancelable(true).setCanceledOnTouchOutside(true)
					.setSheetItems(items, new ActionSheetDialog.OnItemClickListener() {
						@Override
						public void onClick(int which) {
							if (which == 0) {
								Intent intent = new Intent();
								intent.setClass(AddQuestionActivity.this, CameraActivity.class);
								intent.putExtra("ID", "dangerPic");
								startActivityForResult(intent, 100);
							} else {
								Intent intent = new Intent(AddQuestionActivity.this, NotifyPicsAdd.class);
								intent.putExtra("count", (4 - picPaths.size()));
								intent.putExtra("album", 1);
								startActivityForResult(intent, 1);
							}
						}
					});
			chooseDialog.show();
		}
	}
}
