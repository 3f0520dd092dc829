/*
 * Collects up to four inspection photos for the record named by the "code" extra, then submits
 * them. picPaths holds the chosen paths in order, and showPitcure redraws the four slots from it.
 * Paths arrive from three places: CameraActivity results on request 100, semicolon-separated
 * IPitcureSelEvent posts, and the image pager on request 2, which replaces the whole list.
 * Submitting hands the list to a SaveRecordHelp built with the "type" extra. An ISubmitEvent with
 * content "dialog" and type 3 closes the screen. onCreate must run initViews before any slot is
 * tapped, because the slot views are looked up there.
 */
package com.campus.inspection.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.ImagePagerActivity;
import com.campus.conmon.AsyncTask;
import com.campus.conmon.Utils;
import com.campus.inspection.SaveRecordHelp;
import com.campus.view.dialog.ActionSheetDialog;
import com.campus.view.dialog.SheetItem;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mx.garrano.Interceptor.IPitcureSelEvent;
import com.mx.garrano.Interceptor.ISubmitEvent;
import com.mx.garrano.R;
import com.mx.garrano.activity.CameraActivity;
import com.mx.garrano.notify.NotifyPicsAdd;
import com.mx.garrano.utils.NoDoubleClickUtil;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.Loading;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AddPicActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Index i of this list is drawn in picViews[i]. showPitcure indexes the four views by
	 * position, so the list is expected to hold at most four entries.
	 */
	private List<String> picPaths= new ArrayList<String>();
	private ImageView[] picViews=new ImageView[4];
	private Loading loadingDialog;
	private int selectedIndex=0;
	private int type=0;
	private ActionSheetDialog chooseDialog;
	private SaveRecordHelp saveHelper;
	private String code="";
	/**
	 * When true, tapping the first empty slot opens the camera directly and the label reads
	 * "拍摄照片"; otherwise the camera/album chooser opens and the label reads "添加照片".
	 */
	private boolean cameraMode=true;
	/**
	 * Sent to CameraActivity as the "from" extra: 1 when true, 0 when false.
	 */
	private boolean fromAlbum=true;
	/**
	 * A missing or empty "code" extra becomes "", so saveRecords receives a non-null code.
	 */
	private void readIntentArgs() {
		code = getIntent().getStringExtra("code");
		if (TextUtils.isEmpty(code)) {
			code = "";
		}
		type=getIntent().getIntExtra("type", 0);
	}

	/**
	 * An index below the list size opens the pager at that picture with type 1, and the pager's
	 * answer comes back on request 2. Any higher index starts the add flow. For example, with two
	 * pictures, tapping pic3 (index 2) adds a photo instead of previewing one.
	 */
	private void openPicAt(int index){
		if (index<picPaths.size()) {
			Intent intent = new Intent(AddPicActivity.this,// 放大图片类
					ImagePagerActivity.class);
			Bundle bundle1 = new Bundle();
			bundle1.putInt("img_position", index);
			bundle1.putStringArrayList("imgs", (ArrayList<String>) picPaths);
			bundle1.putInt("type", 1);
			intent.putExtras(bundle1);
			startActivityForResult(intent, 2);
			
		}else {
			
			if (cameraMode) {
				openCamera();
			}else {
				showPicChooser();
			}
		}
	}

	private boolean hasPath(String path){
		boolean rt=false;
		for (int i = 0; i < picPaths.size(); i++) {
			// A null path never matches, so hasPath(null) is false.
			if (path!=null&&path.equals(picPaths.get(i))) {
				rt=true;
			}
		}
		return rt;
	}
	
	private void initViews(){
		readIntentArgs();
		findView(R.id.tv_back).setOnClickListener(this);
		TextView title=(TextView) findView(R.id.tv_title);
		title.setText("添加巡检图片");
		TextView tv_picdes=(TextView) findView(R.id.tv_picdes);
		if (cameraMode) {
			tv_picdes.setText("拍摄照片：");
		}else {
			tv_picdes.setText("添加照片：");
		}
		TextView tv_save=(TextView) findView(R.id.tv_save);
		tv_save.setText("提交");
		tv_save.setOnClickListener(this);
		
		// The four slot views must be filled here before showPitcure or openPicAt touch picViews.
		picViews[0]=(ImageView) findViewById(R.id.pic1);
		picViews[1]=(ImageView) findViewById(R.id.pic2);
		picViews[2]=(ImageView) findViewById(R.id.pic3);
		picViews[3]=(ImageView) findViewById(R.id.pic4);
		
	}
	private void showPicChooser(){ 
		// Builds a new sheet only when none is on screen, so repeated taps do not stack dialogs.
		if (chooseDialog == null || (!chooseDialog.isShowing())) {
			ArrayList<SheetItem> items=new ArrayList<SheetItem>();
			items.add(new SheetItem("拍照"));
			items.add(new SheetItem("相册"));
			chooseDialog=new ActionSheetDialog(this, 1).builder().
					setCancelable(true).setCanceledOnTouchOutside(true)
					.setSheetItems(items, new ActionSheetDialog.OnItemClickListener() {
						  @Override
						  public void onClick(int which) {
								if (which==0) {
									openCamera();
								} else {
									Intent intent = new Intent(AddPicActivity.this, NotifyPicsAdd.class);
									// Asks the album picker for only the remaining room. With one
									// picture stored, count is 3.
									intent.putExtra("count", (4-picPaths.size()));
									intent.putExtra("album", 1);
									startActivityForResult(intent, 1);
								}
						  }
					});
			
			chooseDialog.show();
		}
		
	}

	private void openCamera(){
		Intent intent=new Intent();
		intent.setClass(AddPicActivity.this, CameraActivity.class);
		intent.putExtra("ID", "dangerPic");
		if (fromAlbum) {
			intent.putExtra("from", 1);
		}else{
			intent.putExtra("from", 0);
		}
		startActivityForResult(intent,100);
	}
	
	/**
	 * A fresh helper is made on each submit, and the screen's type is applied before saveRecords
	 * runs.
	 */
	private void initSaveHelper(){
		saveHelper=new SaveRecordHelp(this);
		saveHelper.setType(type);
	}

	public static void startActivity(Context context, String code, int type) {
		Intent intent=new Intent(context,AddPicActivity.class);
		intent.putExtra("code", code);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The pager returned an edited list; it replaces picPaths wholesale rather than merging.
		if (requestCode == 2 && resultCode ==2){
			ArrayList<String> listUrls=data.getStringArrayListExtra("path");
			picPaths.clear();
			picPaths=listUrls;
			showPitcure();
		}else {
			if (requestCode==1&&resultCode==1) {
				Intent intent=new Intent();
				intent.setClass(this, CameraActivity.class);
				intent.putExtra("ID", "dangerous");
				startActivityForResult(intent,100);
			}else if(requestCode==100){
				try {
					String path=Tools.saveCompressBitmp(this, data.getStringExtra("path"));
					if (!hasPath(path)) {
						picPaths.add(path);
						showPitcure();
					}
				}catch (Exception e){}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_save:
			// The double-click guard is keyed by view id, and an empty list is refused with a
			// toast before any save starts.
			if (!NoDoubleClickUtil.isFastDoubleClick(view.getId())) {
				if (picPaths.size()==0) {
					Tools.toast(this, "请至少上传一张图片", "", Toast.LENGTH_SHORT);
					return;
				}
				initSaveHelper();
				saveHelper.saveRecords(code, picPaths,"");
			}
			break;
		case R.id.tv_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.inspection_activity_addpic);

		ViewUtils.inject(this);
		EventBus.getDefault().register(this);
		loadingDialog = new Loading(this, R.style.alertdialog_theme);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		try{
			// saveHelper exists only after a submit. Otherwise the call throws, and the catch just
			// prints the trace.
			saveHelper.removeMsg();
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Shows the add_pic placeholder first, then decodes the file at 200x200 off the main thread.
	 * The slot is replaced only when decoding returns a bitmap.
	 */
	public class AddImageAsyn extends AsyncTask<String, Integer, Bitmap>{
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
			if (result!=null) {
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
	
	/**
	 * 获取事件
	 */
	public void onEventMainThread(IPitcureSelEvent event) {
		// The path string is split on ";" and each piece is added once. With "b" stored, "a;b;a"
		// adds "a" only once, because the second "a" is already in the list by then.
		if (event.getPath()!=null&&event.getPath().length()>0) {
			String[] paths=event.getPath().split(";");
			for (int i = 0; i < paths.length; i++) {
				if (!hasPath(paths[i])) {
					picPaths.add(paths[i]);
				}
			}
			showPitcure();
		}
	}
	public void onEventMainThread(ISubmitEvent event) {
		// Only a "dialog" event of type 3 finishes the screen; other submit events are ignored
		// here.
		if ("dialog".equals(event.getContent())) {
			if (event.getType() == 3) {
				finish();
			}
		}

	}
	/**
	 * Each stored path is decoded at 100x100 into its slot. The slot right after the last picture
	 * shows add_pics, and later slots are hidden. With two paths, slots 0 and 1 show images, slot
	 * 2 shows add_pics and slot 3 is gone. With four paths, the second loop does nothing.
	 */
	public void showPitcure(){
		for (int i = 0; i < picPaths.size(); i++) {
			picViews[i].setVisibility(View.VISIBLE);
			picViews[i].setImageBitmap(Utils.getImage(picPaths.get(i), 100, 100));
		}
		for (int i = picPaths.size(); i < 4; i++) {
			if (picPaths.size()==i) {
				picViews[i].setImageResource(R.drawable.add_pics);
				picViews[i].setVisibility(View.VISIBLE);
			}else {
				picViews[i].setVisibility(View.GONE);
			}
			
		}
	}

	/**
	 * These click handlers are bound by ViewUtils.inject in onCreate; each passes its fixed slot
	 * index to openPicAt.
	 */
	@OnClick(R.id.pic1)
	public void pic1onClick(View view){
		openPicAt(0);
	}

	@OnClick(R.id.pic2)
	public void pic2onClick(View view){
		openPicAt(1);
	}

	@OnClick(R.id.pic3)
	public void pic3onClick(View view){
		openPicAt(2);
	}

	@OnClick(R.id.pic4)
	public void pic4onClick(View view){
		openPicAt(3);
	}
}
