/*
 * Screen for creating a patrol point: the user picks a location category, enters a name, chooses
 * responsible and checking persons, and may attach one photo, then saves. Categories are fetched
 * once through InspectionOperator and shown in a bottom popup list backed by the parallel
 * aListId/aListType lists. Member and picture choices come back through onActivityResult or
 * EventBus events and update fields that savePatrolPoint validates. Saving runs on a one-shot
 * worker thread that first uploads the photo, if any, then calls saveSafetyPoint. The outcome
 * arrives in success or fail, with ISubmitEvent messages driving the progress window and isOK
 * blocking double submission.
 */
package com.campus.inspection.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.ABaseActivity;
import com.campus.activity.ImagePagerActivity;
import com.campus.conmon.AsyncTask;
import com.campus.conmon.Utils;
import com.campus.inspection.InspectionOperator;
import com.campus.inspection.bean.SafetySortBean;
import com.campus.patrol.model.PatrolPoint;
import com.campus.view.ProgressWindow;
import com.campus.view.dialog.ActionSheetDialog;
import com.campus.view.dialog.SheetItem;
import com.mx.garrano.Interceptor.IPitcureSelEvent;
import com.mx.garrano.Interceptor.ISubmitEvent;
import com.mx.garrano.R;
import com.mx.garrano.activity.CameraActivity;
import com.mx.garrano.activity.SendPitcureActivity;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.notify.NotifyPicsAdd;
import com.mx.garrano.utils.Tools;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONObject;

public class AddPatrolpointActivity extends ABaseActivity implements
		View.OnClickListener {

	/**
	 * Category ids and names kept as parallel lists, so index i of aListId belongs to index i of
	 * aListType; both are rebuilt together in success and indexed by selectIndex.
	 */
	private ArrayList<String> aListId = new ArrayList<String>();
	private ArrayList<String> aListType = new ArrayList<String>();
	/**
	 * Chosen category id and name, first read from the launching intent; an empty id means no
	 * category is chosen, and savePatrolPoint then refuses to save.
	 */
	private String id = "", title = "";
	/**
	 * Comma-joined names and codes rebuilt from the roster lists by refreshPersonSelection; an
	 * empty codes string fails validation on save.
	 */
	private String exm_user_names = "";
	private String exm_user_codes = "";
	private String ganger_names = "";
	private String ganger_codes = "";
	/**
	 * Point object taken from the intent extra "patrolPoint"; savePatrolPoint fills in type, name,
	 * person codes and image URL before sending it.
	 */
	private PatrolPoint patrolPoint;
	private SelectTypeAdapter typeAdapter;
	private EditText namecontent;

	private PopupWindow typePopupWindow;

	private ImageView picAddImageView;
	private String imgPath;
	private TextView tv_type_select;
	private TextView tv_patrolperson;
	private TextView tv_checkperson;
	private ProgressWindow progressWindow;

	/** 绑定列表时是否按当前分类预选 */
	private boolean preselectCurrentType = false;
	/**
	 * Re-entry guard for saving: set when save is tapped and cleared on every validation failure,
	 * upload failure, success or fail callback, so a second tap during a save is ignored.
	 */
	private boolean isOK = false;
	/**
	 * Picked image paths; only imgPath, the first entry, is uploaded on save.
	 */
	private List<String> imgPathArray = new ArrayList<String>();
	/**
	 * Zero means no picture yet; above zero, tapping the picture opens the pager instead of the
	 * picker, and openPicSelector asks for 1 - imgCount images.
	 */
	private int imgCount = 0;
	private ArrayList<StudyRouster> patrolperSonRousters = new ArrayList<StudyRouster>();
	private ArrayList<StudyRouster> checkpersonsRousters = new ArrayList<StudyRouster>();
	/**
	 * True until categories have loaded once; afterwards the popup is rebuilt from the cached
	 * lists without another request.
	 */
	private boolean needShowTypes = true;
	/**
	 * Joins the patrol rosters by prefixing every item with a comma and then dropping the first
	 * character, e.g. A and B give ",A,B" and then "A,B". The list must be non-empty, because
	 * substring(1) on an empty builder throws; refreshPersonSelection only calls this when the
	 * list has items.
	 */
	public void getPatrolPersonMsg() {
		StringBuilder uNames = new StringBuilder();
		StringBuilder uCodes = new StringBuilder();
		for (int i = 0; i < patrolperSonRousters.size(); i++) {
			StudyRouster r = patrolperSonRousters.get(i);
			uNames.append(",").append(r.getNickName());
			uCodes.append(",").append(r.getJid());
		}
		exm_user_names = uNames.toString().substring(1);
		exm_user_codes = uCodes.toString().substring(1);
	}

	/**
	 * Same leading-comma join as getPatrolPersonMsg, applied to the check-person rosters; it also
	 * requires a non-empty list.
	 */
	public void getCheckPersonMsg() {
		StringBuilder uNames = new StringBuilder();
		StringBuilder uCodes = new StringBuilder();
		for (int i = 0; i < checkpersonsRousters.size(); i++) {
			StudyRouster r = checkpersonsRousters.get(i);
			uNames.append(",").append(r.getNickName());
			uCodes.append(",").append(r.getJid());
		}
		ganger_names = uNames.toString().substring(1);
		ganger_codes = uCodes.toString().substring(1);
	}

	/** 列表中选中项的位置 */
	private int selectIndex = -1;

	@Override
	public int setLayoutId() {
		return R.layout.activity_patrolpoint_add;
	}

	/**
	 * Type 0 shows the progress window at the top of the root view, and type 1 only updates its
	 * title. Any other type, such as the type 2 "refresh" event posted after a save, sets a result
	 * title and dismisses the window; only the literal content "successful" picks the success
	 * string.
	 */
	public void onEventMainThread(ISubmitEvent event) {
		int r_id = event.getType();
		if (r_id == 0) {
			if (progressWindow != null) {
				progressWindow.showAtLocation(
						(View) this.findViewById(R.id.root),
						Gravity.TOP, 0, 0);
				progressWindow.setTitle(event.getContent());
			}
		} else if (r_id == 1) {
			if (progressWindow != null) {
				progressWindow.setTitle(event.getContent());
			}
		} else {
			String content;
			if ("successful".equals(event.getContent())) {
				content = getResources().getString(
						R.string.submit_successful);
			} else {
				content = getResources().getString(
						R.string.submit_faile);
			}
			if (progressWindow != null) {
				progressWindow.setTitle(content);
				progressWindow.dismiss();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in initView so the bus no longer delivers events to a
		// finished activity.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * The path string is split on semicolons and empty pieces are skipped. Every piece loads into
	 * the same image view, so whichever decode finishes last is shown, while imgPath stays the
	 * first path in the list.
	 */
	public void onEventMainThread(IPitcureSelEvent event) {
		String[] imgs = event.getPath().split(";");
		for (int i = 0; i < imgs.length; i++) {
			if (imgs[i].length() > 0) {
				aLoadImage(imgs[i]);
				imgPathArray.add(imgs[i]);
				imgPath = imgPathArray.get(0);
			}
		}
	}

	/**
	 * Marks that a picture exists and decodes a thumbnail into the picture view off the UI thread.
	 */
	private void aLoadImage(String imagePath) {
		imgCount = 1;
		AddImageAsyn mImageTask = new AddImageAsyn(imagePath, picAddImageView);
		mImageTask.execute("");
	}

	/**
	 * Created on the main thread, so messages sent from the save worker run on the UI thread.
	 * Message 3 means the upload failed and message 4 means it succeeded; both dismiss the
	 * progress window.
	 */
	private Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.what == 3) {// 图片上传失败
				if (progressWindow != null) {
					progressWindow.dismiss();
				}
				Toast.makeText(AddPatrolpointActivity.this, "图片上传失败，请重试",
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 4) {
				if (progressWindow != null) {
					progressWindow.dismiss();
				}
			}
		}

	};

	@Override
	public void initView() {
		// Must run first, because id and title are read from the intent just below.
		getIntentMsg();
		findViewById(R.id.back).setOnClickListener(this);
		tv_type_select = (TextView) findViewById(R.id.tv_type_select);

		// The category label shows the passed name only when an id came with it; a name without an
		// id clears the label.
		if (title != null && title.length() > 0) {
			if (id == null || id.length() == 0) {
				tv_type_select.setText("");
			} else {
				tv_type_select.setText(title);
			}
		}
		tv_patrolperson = (TextView) findViewById(R.id.tv_patrolperson_select);
		tv_checkperson = (TextView) findViewById(R.id.tv_checkperson_select);
		picAddImageView = (ImageView) findViewById(R.id.iv_picadd);
		picAddImageView.setOnClickListener(this);
		tv_type_select.setOnClickListener(this);
		tv_patrolperson.setOnClickListener(this);
		tv_checkperson.setOnClickListener(this);
		findViewById(R.id.checkperson_select).setOnClickListener(this);
		findViewById(R.id.patrolperson_select).setOnClickListener(this);
		findViewById(R.id.type_select).setOnClickListener(this);
		findViewById(R.id.save_btn).setOnClickListener(this);
		namecontent = (EditText) findViewById(R.id.namecontent);
		progressWindow = new ProgressWindow(this);
		EventBus.getDefault().register(this);
		addTextWatchers();
	}

	private void getIntentMsg() {
		id = getIntent().getStringExtra("typeid");
		title = getIntent().getStringExtra("typeName");
		patrolPoint = (PatrolPoint) getIntent().getSerializableExtra(
				"patrolPoint");
	}

	/**
	 * When a person label becomes empty, which refreshPersonSelection does for an empty choice, it
	 * is replaced by a prompt text. The nested setText fires the watcher again, but the text is
	 * then non-empty, so the recursion stops.
	 */
	private void addTextWatchers() {
		tv_checkperson.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(s)) {
					tv_checkperson.setText("点击选择");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		tv_patrolperson.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(s)) {
					tv_patrolperson.setText("点击添加");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 10 is patrol-person selection and request 11 is check-person selection; result
		// 99 carries the new list in "addMembers", which replaces any earlier choice.
		if (requestCode == 10) {// 巡检人员选择的跳转
			if (resultCode == 99) {
				patrolperSonRousters = (ArrayList<StudyRouster>) data
						.getSerializableExtra("addMembers");
				refreshPersonSelection(1);
			}
		} else if (requestCode == 11) {// 检查人员选择的跳转
			if (resultCode == 99) {
				checkpersonsRousters = (ArrayList<StudyRouster>) data
						.getSerializableExtra("addMembers");
				refreshPersonSelection(2);
			}
		} else if (requestCode == 1 && resultCode == 1) {
			Intent intent = new Intent();
			intent.putExtra("type", 1);
			intent.putExtra("ID", "");
			intent.putExtra("messageType", 0);
			intent.putExtra("methods", "add");
			intent.putExtra("title", "");
			intent.setClass(AddPatrolpointActivity.this,
					SendPitcureActivity.class);
			startActivity(intent);
		} else if (requestCode == 2 && resultCode == 2) {
			ArrayList<String> imgs = data
					.getStringArrayListExtra("path");
			if (imgPathArray.size() == imgs.size())
				return;
			imgCount = 0;
			imgPathArray.clear();
			if (imgs.size() == 0) {
				picAddImageView.setImageResource(R.drawable.add_pics);
				imgPath = "";
			} else {
				imgCount = 1;
				imgPath = imgs.get(0);
				for (int i = 0; i < imgs.size(); i++) {
					imgPathArray.add(imgs.get(i));
					aLoadImage(imgs.get(i));
				}
			}
		} else if (requestCode == 100) {
			try {
				String path = data
						.getStringExtra("path");
				path = Tools.saveCompressBitmp(this, path);
				imgCount = 1;
				imgPath = path;
				imgPathArray.add(imgPath);
				aLoadImage(imgPath);
			} catch (Exception e) {

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void hideSoftinput(View v) {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		boolean isOpen = imm.isActive();
		if (isOpen) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	@Override
	public void onClick(View view) {
		// Every click except one on the name field hides the keyboard first.
		if (view.getId() != R.id.namecontent) {
			hideSoftinput(view);
		}
		switch (view.getId()) {
		// These two ids live in the category popup inflated by showPopupWindow, so typePopupWindow
		// is set whenever they are clicked.
		case R.id.left_back_layout:
			typePopupWindow.dismiss();
			break;
		case R.id.tv_save_modify:
			// selectIndex -1 means no row was picked; the popup stays open with id cleared, so
			// saving still fails until a row is chosen.
			if (selectIndex == -1) {
				id = "";
				title = "全部";
				Toast.makeText(AddPatrolpointActivity.this, "请选择位置分类",
						Toast.LENGTH_SHORT).show();
			} else {
				id = aListId.get(selectIndex);
				title = aListType.get(selectIndex);
				((TextView) findViewById(R.id.tv_type_select)).setText(title);
				typePopupWindow.dismiss();
			}
			break;
		case R.id.back:
			finish();
			break;
		case R.id.iv_picadd:
			// With a picture present, the pager opens at the first image and reports edits back
			// with request 2.
			if (imgCount > 0) {
				Intent intent = new Intent(AddPatrolpointActivity.this,
						ImagePagerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("img_position", 0);
				bundle.putStringArrayList("imgs",
						(ArrayList<String>) imgPathArray);
				bundle.putInt("type", 1);
				intent.putExtras(bundle);
				startActivityForResult(intent, 2);
			} else {
				showPicSelectorDialog();
			}
			break;
		case R.id.save_btn:
			if (!isOK) {
				isOK = true;
				hideSoftinput(view);
				savePatrolPoint();
			}
			break;
		case R.id.patrolperson_select:
		// Patrol persons use SelectMemberActivity with request 10. Check persons use
		// SelectMembersActivity with request 11 and receive the current list so earlier picks can
		// be shown.
		case R.id.tv_patrolperson_select: {
			Intent intent = new Intent();
			intent.setClass(AddPatrolpointActivity.this,
					SelectMemberActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("from", 1);
			startActivityForResult(intent, 10);
		}
			break;
		case R.id.checkperson_select:
		case R.id.tv_checkperson_select: {
			Intent intent = new Intent();
			intent.setClass(AddPatrolpointActivity.this,
					SelectMembersActivity.class);
			if (checkpersonsRousters != null) {
				intent.putExtra("rouster_list", checkpersonsRousters);
			}
			intent.putExtra("type", 1);
			intent.putExtra("from", 2);
			startActivityForResult(intent, 11);
		}
			break;
		case R.id.type_select:
		case R.id.tv_type_select:
			// The first tap requests categories, and success then shows the popup; later taps
			// reuse the cached lists.
			if(needShowTypes){
			new InspectionOperator(this, generateEvent(
					"加载中...",
					"获取巡检分类失败", null)).getSafetySort(0);
			}else{
				showPopupWindow();
			}
			break;
		}
	}

	/**
	 * 保存巡检点
	 * */
	private void savePatrolPoint() {
		// Checks run in order: category, name, responsible person, then checker. The first failure
		// shows a toast and clears isOK so the user can try again.
		if(id.length() ==0){
			Toast.makeText(this, "请选择检查点所属分类", Toast.LENGTH_SHORT).show();
			isOK = false;
		}else{
		String name = namecontent.getText().toString();
		if (name.length() == 0) {
			Toast.makeText(this, "请输入检查点位置名称", Toast.LENGTH_SHORT).show();
			isOK = false;
		} else if (exm_user_codes.length() == 0) {
			Toast.makeText(this, "请选择检查点负责人", Toast.LENGTH_SHORT).show();
			isOK = false;
		} else if (ganger_codes.length() == 0) {
			Toast.makeText(this, "请选择检查点检查人", Toast.LENGTH_SHORT).show();
			isOK = false;
		} else {
			patrolPoint.setTypeid(id);
			patrolPoint.setName(name);
			patrolPoint.setPatrolusercode(exm_user_codes);
			patrolPoint.setCheckusercode(ganger_codes);
			// A single-thread executor runs one task; shutdown lets that task finish and then
			// releases the thread.
			ScheduledThreadPoolExecutor stp = new ScheduledThreadPoolExecutor(1);
			stp.execute(new Runnable() {
				@Override
				public void run() {
					// The upload happens only when a picture path is set; events 0 and 1 open the
					// progress window and update its title.
					if (imgPath != null && !"".equals(imgPath)) {

						EventBus.getDefault().post(new ISubmitEvent(
								getResources()
										.getString(R.string.submitting), 0));
						EventBus.getDefault().post(new ISubmitEvent(String.format(getResources().getString(R.string.update_pic), String.valueOf(1)), 1));
						String url = Tools.uploadImage(
								AddPatrolpointActivity.this, imgPath);
						// An empty or null URL aborts the save entirely: the handler reports the
						// failure, isOK is cleared, and saveSafetyPoint is never called.
						if (url == null || url.length() == 0) {
							handler.sendEmptyMessage(3);
							isOK = false;
							return;
						} else {
							patrolPoint.setImgurl(url);
							handler.sendEmptyMessage(4);
						}
					} 
					// Runs on the worker thread whether or not a photo was uploaded; the reply
					// comes back in success or fail.
					new InspectionOperator(AddPatrolpointActivity.this,
							generateEvent("加载中...", "保存巡检点失败", null))
							.saveSafetyPoint(patrolPoint);

				}
			});
			stp.shutdown();
		}
		}
	}

	/**
	 * 弹出提示框选择从图库或拍照上传照片
	 */
	private void showPicSelectorDialog() {
		ArrayList<SheetItem> items = new ArrayList<SheetItem>();
		items.add(new SheetItem("拍照"));
		items.add(new SheetItem("从相册选取"));
		new ActionSheetDialog(this, 1).builder().setCancelable(true)
				.setCanceledOnTouchOutside(true).setSheetItems(items, new ActionSheetDialog.OnItemClickListener() {
					@Override
					public void onClick(int which) {
						// Item 0 opens the camera with request 100; the other item opens the
						// gallery picker.
						if (which == 0) {
							Intent inent = new Intent();
							inent.setClass(AddPatrolpointActivity.this,
									CameraActivity.class);
							inent.putExtra("ID", "dangerPic");
							AddPatrolpointActivity.this.startActivityForResult(inent,
									100);
						} else {
							openPicSelector();
						}

					}
				}).show();
	}

	/**
	 * 打开图库
	 */
	private void openPicSelector() {
		Intent intent = new Intent(this, NotifyPicsAdd.class);
		// This is reached only when imgCount is 0, so the picker is asked for one image.
		intent.putExtra("count", 1 - imgCount);
		intent.putExtra("album", 1);
		startActivityForResult(intent, 1);
	}

	@Override
	public void getData() {
		
	}

	@Override
	public void success(Object obj) {
		// Two kinds of results arrive here: a List holds categories from getSafetySort, and a
		// String is the JSON reply from saveSafetyPoint.
		if (obj instanceof List) {
			List<SafetySortBean> sortBeans = (List<SafetySortBean>) obj;
			try {
				aListType.clear();
				aListId.clear();
				for (int i = 0; i < sortBeans.size(); i++) {
					aListId.add(sortBeans.get(i).getPointtypeid());
					aListType.add(sortBeans.get(i).getPointtypename());
				}
				// Clearing the flag before showing the popup makes later category taps skip the
				// network request.
				needShowTypes = false;
				showPopupWindow();
			} catch (Exception ex) {
				Toast.makeText(this, "获取分类失败", Toast.LENGTH_SHORT).show();
			}
		} else if (obj instanceof String) {
			try {
				// A reply that fails to parse as JSON lands in the catch and is reported as a
				// failed save.
				JSONObject josn = new JSONObject((String) obj);
				Toast.makeText(this, "检查点保存成功", Toast.LENGTH_SHORT).show();
				isOK = false;
				// The broadcast carries the category id and the new point id taken from the
				// reply's "id" field, so listeners can refresh before this screen finishes.
				Intent intent = new Intent(
						"com.campus.patrol.NewPatrolpointReceiver");
				intent.putExtra("typeid", id);
				intent.putExtra("pointid", Utils.isNull(josn, "id"));
				EventBus.getDefault().post(
						new ISubmitEvent("refresh", 2));
				sendBroadcast(intent);
				finish();
			} catch (Exception e) {
				Toast.makeText(this, "检查点保存失败", Toast.LENGTH_SHORT).show();
				isOK = false;
			}
		}
	}

	@Override
	public void fail(int arg0, Object arg1) {
		// Closes the loading dialog and re-enables saving after any failed request.
		closeLoadingDialog();
		isOK = false;
	}

	/**
	 * 添加图片异步任务
	 * 
	 */
	public class AddImageAsyn extends AsyncTask<String, Integer, Bitmap> {

		String path;

		ImageView view;

		@Override
		protected void onPreExecute() {
			// The placeholder image is shown while the bitmap is decoded; a null result leaves it
			// in place.
			view.setImageResource(R.drawable.add_pic);

			super.onPreExecute();
		}

		public AddImageAsyn(String path, ImageView view) {
			this.path = path;
			this.view = view;
		}

		@Override
		protected Bitmap doInBackground(String... params) {

			// Decoding runs on the background thread; the passed params are ignored and the stored
			// path is used.
			return Utils.getImage(path, 100,
					100);
		}

		@Override
		protected void onPostExecute(Bitmap result) {

			if (null != result) {
				view.setImageBitmap(result);
			}

			super.onPostExecute(result);
		}

	}

	/**
	 * popupwindow显示
	 */
	public void showPopupWindow() {
		// A new popup is built on every call from the cached category lists and anchored to the
		// bottom of the root view. It is focusable so it receives touches and the back key, and
		// its white background fills the area behind the list.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.inspection_type_select, null);
		TextView contentInfo = (TextView) view.findViewById(R.id.content_info);
		TextView tv_save_modify = (TextView) view
				.findViewById(R.id.tv_save_modify);
		tv_save_modify
				.setText("确定");
		tv_save_modify.setTextSize(18);
		tv_save_modify.setTextColor(getResources().getColor(R.color.color_title));
		tv_save_modify.setOnClickListener(this);
		tv_save_modify.setVisibility(View.VISIBLE);
		View v = view.findViewById(R.id.left_back_layout);
		v.setOnClickListener(this);
		contentInfo.setText("位置分类");
		bindTypeList(view);
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		typePopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		typePopupWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(Color.WHITE);
		typePopupWindow.setBackgroundDrawable(dw);
		typePopupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		typePopupWindow.update();
		typePopupWindow.showAtLocation((View) findViewById(R.id.root),
				Gravity.BOTTOM, 0, 0);
	}

	private void bindTypeList(View view) {
		try {
			// Arms a one-time preselection: the first row whose id equals the current id becomes
			// selectIndex. Exceptions while binding are swallowed.
			preselectCurrentType = true;
			ListView lv_users = (ListView) view.findViewById(R.id.list_users);
			typeAdapter = new SelectTypeAdapter(aListType);
			lv_users.setAdapter(typeAdapter);
		} catch (Exception ex) {

		}
	}

	public class Holder {
		TextView tv_name;
		ImageView type_radio_sel;
	}

	public class SelectTypeAdapter extends BaseAdapter {

		private ArrayList<String> types;

		public SelectTypeAdapter(ArrayList<String> types) {

			this.types = types;
		}

		@Override
		public int getCount() {
			return types.size();
		}

		@Override
		public Object getItem(int position) {
			return types.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup arg2) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(AddPatrolpointActivity.this,
						R.layout.inspection_type_item, null);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.type_name);
				holder.type_radio_sel = (ImageView) convertView
						.findViewById(R.id.type_radio_sel);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.tv_name.setText(types.get(position));
			holder.tv_name
					.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			// Preselection happens once per bind; e.g. with ids [a, b, c] and id equal to b, the
			// first render of row 1 sets selectIndex to 1 and clears the flag, so later taps are
			// not overridden.
			if (id.equals(aListId.get(position)) && preselectCurrentType) {
				selectIndex = position;
				preselectCurrentType = false;
			}
			// selectIndex survives between popups, so reopening keeps the last tapped row marked.
			if (selectIndex == position) {
				holder.type_radio_sel.setVisibility(View.VISIBLE);
			} else {
				holder.type_radio_sel.setVisibility(View.GONE);
			}

			/* 菜单选中监听 */
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap only moves the mark; the category is applied when the confirm button
					// in the popup is pressed.
					selectIndex = position;
					typeAdapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Type 1 refreshes patrol persons, and any other value refreshes check persons. Codes and
	 * names are cleared first, so an empty selection leaves them empty and blocks saving.
	 */
	private void refreshPersonSelection(int type){
		if(type == 1){
			//重选选择人员会导致之前选的人被清空
			exm_user_codes = "";
			exm_user_names = "";
			if(patrolperSonRousters == null ||patrolperSonRousters.size() ==0){
				tv_patrolperson.setText("");
			}else{
				getPatrolPersonMsg();
				tv_patrolperson.setText(exm_user_names);
			}
		}else{
			ganger_codes = "";
			ganger_names = "";
			if(checkpersonsRousters == null ||checkpersonsRousters.size() ==0){
				tv_checkperson.setText("");
			}else{
				getCheckPersonMsg();
				tv_checkperson.setText(ganger_names);
			}
		}
	}
}
