/*
 * Screen for filling in a patrol check point. It takes a category id and name and a PatrolPoint
 * from the launching Intent. The user picks a location category from a popup list, picks
 * responsible and checking people through ClusterAddActivity, and attaches a picture. The fields
 * are then validated and the point is submitted on a background thread through PatrolOperator.
 * Category lists and submit results come back through AsyEvent callbacks, while picture selections
 * and progress updates arrive as EventBus events, so the activity registers with EventBus in
 * onCreate and unregisters in onDestroy.
 */
package com.campus.patrol;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.ImagePagerActivity;
import com.campus.conmon.Utils;
import com.campus.patrol.model.PatrolPoint;
import com.campus.view.ProgressWindow;
import com.mx.garrano.Interceptor.ActionEvent;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.Interceptor.IPitcureSelEvent;
import com.mx.garrano.Interceptor.ISubmitEvent;
import com.mx.garrano.R;
import com.mx.garrano.activity.SendPitcureActivity;
import com.mx.garrano.group.ClusterAddActivity;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.notify.NotifyPicsAdd;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 添加修改检查点界面
 */
public class AddPatrolpointActivity extends BaseActivity implements View.OnClickListener {
	/**位置分类选择条目**/
	private RelativeLayout typeSelectLayout;
	/**
	 * Both layouts are looked up in initViews but clicks are handled on the TextViews inside them.
	 */
	private RelativeLayout patrolPersonLayout;
	private RelativeLayout checkPersonLayout;
	/**位置分类选择值**/
	private TextView typeSelectView,patrolPersonView,checkPersonView;
	/**检查点名称输入框**/
	private EditText nameContent;
	/**检查点图片选择**/
	private ImageView picAddView;
	/**具体的实体类型**/
	PatrolPoint patrolPoint;
	/**类型选择适配器**/
	SelectTypeAdapter typeAdapter;
	/**位置分类popupWindow**/
	private PopupWindow popupWindow;
	/**图片路径**/
	String selectedPath;
	/**进度提示**/
	ProgressWindow progressWindow;
	
	/**
	 * typeIds and typeNames are parallel lists, so the same index in each describes one category;
	 * the category callback replaces both together.
	 */
	ArrayList<String> typeIds = new ArrayList<String>();
	
	ArrayList<String> typeNames = new ArrayList<String>();
	/**
	 * Id of the chosen category; empty means none is chosen, which submitPatrolPoint rejects.
	 */
	String typeId = "";
	private String typeName = "";
	/**负责人名称**/
	private String patrolPersonNames = "";
	/**负责人code**/
	private String patrolPersonCodes = "";
	/**检查人名称**/
	private String checkPersonNames = "";
	/***检查人code**/
	private String checkPersonCodes = "";
	
	/**
	 * Index into typeIds/typeNames of the category checked in the popup, or -1 for none.
	 */
	int selectedIndex = -1;
	/**
	 * Set each time the popup list is built so that the first row whose id equals typeId becomes
	 * checked; cleared once that row is drawn.
	 */
	private boolean pendingSelect = false;
	/**
	 * Blocks a second save tap while a submit is in progress; it is cleared on each validation
	 * failure and in submitEvent.
	 */
	boolean submitting = false;
	
	private List<String> imagePathsList = new ArrayList<String>();
	//已添加的图片数量
	private int imageCount = 0;
	
	private ArrayList<StudyRouster> patrolPersons = new ArrayList<StudyRouster>();
	private ArrayList<StudyRouster> checkPersons = new ArrayList<StudyRouster>();
	
	/**
	 * Every assignment in this class sets it to true, so tapping the category field fetches the
	 * list from the server before the popup is shown.
	 */
	boolean sortFromServer = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_patrolpoint_add);
		
		// Extras must be read before initViews, which shows typeName only when typeId is
		// non-empty.
		readIntentExtras();
		initViews();
		progressWindow = new ProgressWindow(this);
		// Registration is what delivers the IPitcureSelEvent and ISubmitEvent handlers below.
		EventBus.getDefault().register(this);
	}
	
	private void readIntentExtras() {
		// Any of these may be null; a missing "typeid" extra is kept as an empty id, since typeId
		// is later read with length().
		typeId = getIntent().getStringExtra("typeid");
		if (typeId == null) {
			typeId = "";
		}
		typeName = getIntent().getStringExtra("typeName");
		patrolPoint = (PatrolPoint)getIntent().getSerializableExtra("patrolPoint");
	}
	
	private void initViews() {
		findViewById(R.id.back).setOnClickListener(this);
		
		typeSelectLayout = (RelativeLayout)findViewById(R.id.type_select);
		typeSelectView = (TextView)findViewById(R.id.tv_type_select);
		if (typeName != null && typeName.length()>0) {
			if(typeId != null && typeId.length() != 0){
				typeSelectView.setText(typeName);
			}else{
				typeSelectView.setText("");
			}
		}
		typeSelectView.setOnClickListener(this);
		
		patrolPersonLayout = (RelativeLayout)findViewById(R.id.patrolperson_select);
		patrolPersonView = (TextView)findViewById(R.id.tv_patrolperson_select);
		patrolPersonView.setOnClickListener(this);
		
		checkPersonLayout = (RelativeLayout)findViewById(R.id.checkperson_select);
		checkPersonView = (TextView)findViewById(R.id.tv_checkperson_select);
		checkPersonView.setOnClickListener(this);
		
		picAddView = (ImageView)findViewById(R.id.iv_picadd);
		picAddView.setOnClickListener(this);
		findViewById(R.id.save_btn).setOnClickListener(this);
		
		nameContent = (EditText)findViewById(R.id.namecontent);
	}

	@Override
	public void onClick(View v) {
		// Hides the keyboard for every click except on the name field itself.
		if(v.getId() != R.id.namecontent){
			hideSoftinput(v);
		}
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		case R.id.tv_type_select:
			if(sortFromServer){
				PatrolOperator patrolInterface = new PatrolOperator(this, typeSelectEvent);
				// The result goes to typeSelectEvent, which fills the category lists and opens the
				// popup.
				patrolInterface.getPatrolSort(0);
			}else{
				showPopupWindow();
			}			
			break;
		case R.id.iv_picadd:
			if(imageCount>0){
				openImagePager(0);
			}else if(imageCount == 0){
				openImagePicker();
			}
			break;
		case R.id.left_back_layout:
			// popupWindow exists here only because this id belongs to the popup view built in
			// showPopupWindow.
			popupWindow.dismiss();
			break;
		case R.id.save_btn:
			if(!submitting){
				submitting = true;
				hideSoftinput(v);
				submitPatrolPoint();
			}
			break;
		case R.id.tv_patrolperson_select:
			Intent addintent1 = new Intent();
			addintent1.setClass(this, ClusterAddActivity.class);
			if (patrolPersons != null) {
				addintent1.putExtra("rouster_list", patrolPersons);
			}
			addintent1.putExtra("type", 1);
			addintent1.putExtra("from", 1);
			// Request codes 10 and 11 tell onActivityResult which person list came back; the
			// current list is passed in so the picker can show it.
			startActivityForResult(addintent1, 10);
			break;
		case R.id.tv_checkperson_select:
			Intent addintent2 = new Intent();
			addintent2.setClass(this, ClusterAddActivity.class);
			if (checkPersons != null) {
				addintent2.putExtra("rouster_list", checkPersons);
			}
			addintent2.putExtra("type", 1);
			addintent2.putExtra("from", 2);
			startActivityForResult(addintent2, 11);
			break;
		case R.id.tv_save_modify:
			// Confirming with no row checked clears the category, sets the name to 全部 and keeps
			// the popup open.
			if (selectedIndex == -1) {
				typeId = "";
				typeName = "全部";
				Toast.makeText(this, "请选择位置分类", Toast.LENGTH_SHORT).show();
				return;
			}
			typeId = typeIds.get(selectedIndex);
			typeName = typeNames.get(selectedIndex);
			((TextView)findViewById(R.id.tv_type_select)).setText(typeName);
			popupWindow.dismiss();
			break;
		}
	}
	//提交检查点
	private void submitPatrolPoint() {
		// Checks run in the order category, name, responsible person, checking person; each
		// failure shows a toast and clears submitting so the save button works again.
		if(typeId.length() == 0){
			Toast.makeText(this, "请选择检查点所属分类", Toast.LENGTH_SHORT).show();
			submitting = false;
			return;
		}
		String pointName = nameContent.getText().toString();
		if(pointName.length() == 0){
			Toast.makeText(this, "请输入检查点名称", Toast.LENGTH_SHORT).show();
			submitting = false;
			return;
		}
		if(patrolPersonCodes.length() == 0){
			Toast.makeText(this, "请选择检查点负责人", Toast.LENGTH_SHORT).show();
			submitting = false;
			return;
		}
		if(checkPersonCodes.length() == 0){
			Toast.makeText(this, "请选择检查点检查人", Toast.LENGTH_SHORT).show();
			submitting = false;
			return;
		}
		// The validated values are written into the PatrolPoint from the Intent, and the calls in
		// selSubmit then run on a new thread off the main thread.
		patrolPoint.setTypeid(typeId);
		patrolPoint.setName(pointName);
		patrolPoint.setPatrolusercode(patrolPersonCodes);
		patrolPoint.setCheckusercode(checkPersonCodes);
		new Thread(selSubmit).start();
	
	}
	
	/*** 启动图片浏览器 **/
	private void openImagePager(int position) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("img_position", position);
		bundle.putStringArrayList("imgs", (ArrayList<String>) imagePathsList);
		bundle.putInt("type", 1);
		intent.putExtras(bundle);
		startActivityForResult(intent, 2);
	}
	
	private void openImagePicker() {
		Intent addIntent = new Intent(this, NotifyPicsAdd.class);
		// With no picture attached this asks the picker for 1 - 0 = 1 picture.
		int num = 1-imageCount;
		addIntent.putExtra("count", num);
		startActivityForResult(addIntent, 1);
	}
	public void hideSoftinput(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		// Result code 99 from ClusterAddActivity carries the chosen people under "rouster_list".
		if ((requestCode == 10) && (resultCode == 99)) {
			patrolPersons = (ArrayList<StudyRouster>) data
					.getSerializableExtra("rouster_list");
			refreshPersons(1);
		} else if ((requestCode == 11) && (resultCode == 99)) {
			checkPersons = (ArrayList<StudyRouster>) data
					.getSerializableExtra("rouster_list");
			refreshPersons(2);
		}else if(requestCode == 1 && resultCode == 1){
			Intent intent = new Intent();
			intent.putExtra("type", 1);
			intent.putExtra("ID", "");
			intent.putExtra("messageType", 0);
			intent.putExtra("methods", "add");
			intent.putExtra("title", "");
			intent.setClass(this, SendPitcureActivity.class);
			startActivity(intent);
		}else if (requestCode == 2 && resultCode == 2) {
			List<String> arr = data.getStringArrayListExtra("path");
			if (imagePathsList.size() == arr.size()) {
				return;
			}
			imageCount = 0;
			imagePathsList.clear();
			if (arr.size() == 0) {
				picAddView.setImageResource(R.drawable.add_pic);
				selectedPath = "";
			}else{
				imageCount = 1;
				selectedPath = arr.get(0);
				for (int i = 0; i < arr.size(); i++) {
					imagePathsList.add(arr.get(i));
					addImage(arr.get(i));
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * from 1 refreshes the responsible people and any other value refreshes the checkers. The
	 * strings are reset first because the getters append to them, and the getters run only for a
	 * non-empty list.
	 */
	private void refreshPersons(int from) {
		if (from == 1) {
			patrolPersonCodes = "";
			patrolPersonNames = "";
			if (patrolPersons == null || patrolPersons.size() == 0) {
				patrolPersonView.setText("");
			} else{
				getPatrolPersonMsg();
				patrolPersonView.setText(patrolPersonNames);
			}
		} else{
			checkPersonCodes = "";
			checkPersonNames = "";
			if (checkPersons == null || checkPersons.size() == 0) {
				checkPersonView.setText("");
			} else {
				getCheckPersonMsg();
				checkPersonView.setText(checkPersonNames);
			}
		}
	}
	
	/**
	 * Prefixes every entry with a comma and then drops the first character. For example, A (jid
	 * a1) and B (jid b2) give names "A,B" and codes "a1,b2". substring(1) needs at least one
	 * entry, which refreshPersons ensures.
	 */
	public void getPatrolPersonMsg() {
		for (int i = 0; i < patrolPersons.size(); i++) {
			StudyRouster rouster = patrolPersons.get(i);
			patrolPersonNames += "," + rouster.getNickName();
			patrolPersonCodes += "," + rouster.getJid();
		}
		patrolPersonNames = patrolPersonNames.substring(1);
		patrolPersonCodes = patrolPersonCodes.substring(1);
	}
	
	/**
	 * Builds the checker strings the same way as getPatrolPersonMsg and needs the same non-empty
	 * list.
	 */
	public void getCheckPersonMsg() {
		for (int i = 0; i < checkPersons.size(); i++) {
			StudyRouster rouster = checkPersons.get(i);
			checkPersonNames += "," + rouster.getNickName();
			checkPersonCodes += "," + rouster.getJid();
		}
		checkPersonNames = checkPersonNames.substring(1);
		checkPersonCodes = checkPersonCodes.substring(1);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	
	//位置分类的选择
	/*** 显示位置分类选择popup **/
	public void showPopupWindow() {
		// A new popup view is built each time. Its confirm button (tv_save_modify) and back area
		// (left_back_layout) are routed to this activity's onClick.
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mLayoutInflater.inflate(R.layout.homework_type_select, null);
		TextView contentInfo = (TextView) view.findViewById(R.id.content_info);
		TextView save = (TextView) view.findViewById(R.id.tv_save_modify);
		save.setText("选择");
		save.setTextSize(18);
		save.setOnClickListener(this);
		save.setVisibility(View.VISIBLE);
		view.findViewById(R.id.left_back_layout).setOnClickListener(this);
		contentInfo.setText("选择检查点分类");
		setupPopupList(view);
		
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// 实例化PopupWindow
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		// 设置允许在外点击消失
		ColorDrawable dw = new ColorDrawable(-1);
		// 设置弹出窗体的背景
		popupWindow.setBackgroundDrawable(dw);
		// 设置动画
		popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		// 刷新状态
		popupWindow.update();
		popupWindow.showAtLocation(findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
	}
	
	private void setupPopupList(View view) {
		try {
			// Must be set before the adapter is attached so the first getView can preselect the
			// current category.
			pendingSelect = true;
			ListView userList = (ListView) view.findViewById(R.id.list_users);
			
			// The adapter keeps a reference to the current typeNames list; getView reads typeIds
			// by the same position.
			typeAdapter = new SelectTypeAdapter(typeNames);
			userList.setAdapter(typeAdapter);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Per-row view cache stored as the row's tag, so recycled rows skip findViewById.
	 */
	public class Holder {
		TextView typeNameView;
		RadioButton radioButton;
	}
	
	public class SelectTypeAdapter extends BaseAdapter {
		private ArrayList<String> items;

		public SelectTypeAdapter(ArrayList<String> items) {
			this.items = items;
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}		
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder item = null;
			if (convertView == null) {
				item = new Holder();
				convertView = View.inflate(AddPatrolpointActivity.this, R.layout.homework_type_item, null);
				item.typeNameView = (TextView) convertView.findViewById(R.id.type_name);
				item.radioButton = (RadioButton) convertView.findViewById(R.id.type_radio_sel);
				convertView.setTag(item);
			} else {
				item = (Holder) convertView.getTag();
			}
			item.typeNameView.setText(items.get(position));
			item.typeNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			// Only the first match after the list is built is taken, so later row clicks are not
			// overridden when rows are redrawn.
			if (typeId.equals(typeIds.get(position)) && pendingSelect) {
				selectedIndex = position;
				pendingSelect = false;
			}
			// Every row's radio is set explicitly because recycled rows keep the state of the item
			// they last showed.
			if (selectedIndex == position) {
				Holder it = (Holder) item;
				it.radioButton.setChecked(true);			
			} else {
				Holder it = (Holder) item;
				it.radioButton.setChecked(false);
			}
			// Clicking a row records its position, and the redraw unchecks every other row.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedIndex = position;
					Holder itemHolder = (Holder) v.getTag();
					itemHolder.radioButton.setChecked(true);
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}
	//图片事件
	public void onEventMainThread(IPitcureSelEvent events) {
		String paths = events.getPath();
		this.selectedPath = paths;
		Log.i("time1------------------------",new Date().toGMTString());
		// Paths arrive joined by ";" and empty pieces are skipped, so a trailing separator adds
		// nothing.
		String[] childPath = selectedPath.split(";");
		for (int i = 0; i < childPath.length; i++) {
			if (childPath[i].length() > 0) {
				imagePathsList.add(childPath[i]);
				addImage(childPath[i]);
			}
		}
	}
	private void addImage(String path) {
		// Each call loads a thumbnail into the same picAddView, so with several paths the image
		// shown is the one whose task finishes last.
		imageCount = 1;
		new AddImageAsyn(path, picAddView).execute("");
	}
	public class AddImageAsyn extends AsyncTask<String, Integer, Bitmap> {
		ImageView imageView;
		String imagePath;

		public AddImageAsyn(String imagePath, ImageView view) {
			this.imagePath = imagePath;
			imageView = view;
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			if(result != null){
				imageView.setImageBitmap(result);
			}
			super.onPostExecute(result);
		}
		@Override
		protected void onPreExecute() {
			// The add icon stays visible while loading and remains if decoding returns null.
			imageView.setImageResource(R.drawable.add_pic);
			super.onPreExecute();
		}
		@Override
		protected Bitmap doInBackground(String... params) {
			// Requests a 100 by 100 image from Utils.getImage on a background thread.
			return Utils.getImage(imagePath, 100, 100);
		}
	}
	//进度条控制
	public void onEventMainThread(ISubmitEvent events) {
		// Type 0 shows the progress window and type 1 updates its title. Any other type ends the
		// submit, with the message chosen by whether the content is "successful".
		if (events.getType() == 0) {
			if (progressWindow != null) {
				progressWindow.showAtLocation(findViewById(R.id.root), Gravity.TOP, 0, 0);
				progressWindow.setTitle(events.getContent());
			}
		} else if (events.getType()==1) {
			if (progressWindow != null) {
				progressWindow.setTitle(events.getContent());
			}
		} else {
			String msg = null;
			if (events.getContent().equals("successful")) {
				msg = getResources().getString(R.string.submit_successful);
			} else {
				msg = getResources().getString(R.string.submit_faile);
			}
			if (progressWindow != null) {
				progressWindow.setTitle(msg);
				progressWindow.dismiss();
			}
		}
	}

	//位置分类选择返回事件
	private AsyEvent typeSelectEvent = new AsyEvent() {
		
		@SuppressWarnings("unchecked")
		@Override
		public void onEventMainThread(ActionEvent event) {
			if (event.isSuccess()) {
				@SuppressWarnings("rawtypes")
				ArrayList<HashMap<String,String>> typeLists = (ArrayList)(event.getObj());
				typeNames = new ArrayList<String>();
				typeIds = new ArrayList<String>();
				for (int i = 0; i < typeLists.size(); i++) {
					typeNames.add(typeLists.get(i).get("name"));
					typeIds.add(typeLists.get(i).get("id"));
				}
				sortFromServer = true;
				showPopupWindow();
			}else{
				Toast.makeText(AddPatrolpointActivity.this, event.getErrString(), Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Turns the submit result into an ISubmitEvent whose content is "successful" or "faile" and
	 * posts it for the progress handler above. Either way it clears submitting.
	 */
	AsyEvent submitEvent = new AsyEvent() {
		@Override
		public void onEventMainThread(ActionEvent event) {
			if(event.isSuccess()){
				ISubmitEvent submitEvent = new ISubmitEvent();
				submitEvent.setContent("successful");
				EventBus.getDefault().post(submitEvent);
			}else{
				Toast.makeText(AddPatrolpointActivity.this, event.getErrString(), Toast.LENGTH_SHORT).show();
				ISubmitEvent submitEvent = new ISubmitEvent();
				submitEvent.setContent("faile");
				EventBus.getDefault().post(submitEvent);
			}
			submitting = false;
		}
	};
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
		}
	};
	/**
	 * The point's data is handed over with modifyPointisFirst before commitPoint sends it; any
	 * exception is only logged.
	 */
	private Runnable selSubmit = new Runnable() {
		public void run() {
			try {
				PatrolOperator patrolInterface = new PatrolOperator(AddPatrolpointActivity.this, submitEvent);
				patrolInterface.modifyPointisFirst(false,patrolPoint);
				patrolInterface.commitPoint(true);
			} catch (Exception e) {
				Log.i("AddPatrolpoint", e.toString());
			}
		}
	};
}
