/*
 * Collects a new parent's nickname, password, role and optional head photo, then registers that
 * parent on the server under the logged-in account. onCreate reads the phone number from the
 * intent and the token and account name from preferences, then starts loading the role list
 * asynchronously. It also writes a default head image into head.jpg. The photo path runs from the
 * chooser dialog through PhotoHandler to the camera or gallery, then to the crop screen, and
 * finally to handleCropResult, which overwrites head.jpg and sets imageFilePath. Submitting
 * validates the form, encodes the password, uploads the cropped photo if there is one, then calls
 * submitRelation, which posts AddParentEvent(0) and finishes on success.
 */
package com.mx.garrano.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.DateUtil;
import com.campus.application.MyApplication;
import com.campus.conmon.HttpGetNetData;
import com.campus.http.okgo.CommonParse;
import com.campus.http.okgo.OKGoEvent;
import com.campus.http.okgo.OKGoUtil;
import com.campus.pattern.UnlockGesturePasswordActivity;
import com.mx.garrano.Interceptor.AddParentEvent;
import com.mx.garrano.R;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.kernel.KernerHouse;
import com.mx.garrano.model.ParentData;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.ImageTools;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.RegularTools;
import com.mx.garrano.utils.Tool;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.Loading;

import de.greenrobot.event.EventBus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddNewParentActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout photoLayout;
	private LinearLayout nameLayout ;
	private RelativeLayout roleLayout;
	private TextView phoneText;
	private ImageView photoImage;
	
	private EditText nicknameEdit;
	private EditText firstPasswordEdit;
	private EditText secondPasswordEdit;
	private Bitmap photoBitmap;
	/**
	 * These request codes are matched in onActivityResult: 1 is a gallery pick, 2 is a camera shot
	 * and 3 is a crop result.
	 */
	private static final int PHOTO_REQUEST_CAREMA = 2;//拍摄照片
	private static final int CUTTING_REQUEST_PHOTO = 3;//裁剪
	private static final int PHOTO_REQUEST_GALLERY = 1;//从相册中选择
	private String imageDirPath;
	/**
	 * Stays null until a crop result has been written, so the default head written in initViews is
	 * never uploaded; without a cropped photo the head URL is sent empty.
	 */
	private String imageFilePath;
	/**
	 * The one head.jpg file under the account's relate directory. It receives the default head,
	 * the camera output and the cropped result, each overwriting the last. It is null when
	 * external storage is not mounted.
	 */
	private File imageFile;
	/**
	 * Created as a field while the activity is constructed, so its messages are handled on the
	 * main thread.
	 */
	private final Handler photoHandler = new PhotoHandler();
	
	private String accountName ="";
	private String token = "";
	private String phoneNumber ;
	private String password;
	private String confirmPassword;
	private String unusedText1 ="";
	private String unusedText2 ="";
	private String unusedText3 ="";
	private String unusedText4 ="";
	private String unusedText5 ="";
	
	/**
	 * Filled side by side by loadParentList, so a position in the role dialog (built from
	 * parentNames) picks the matching code in parentUsers.
	 */
	ArrayList<ParentUser> parentUsers = new ArrayList<ParentUser>();
	ArrayList<String> parentNames = new ArrayList<String>();
	private TextView roleText;
	private int selectedIndex =0;
	private Bitmap defaultHeadBitmap;
	private String encryptedPassword;
	private ArrayList<ParentData> pl = new ArrayList<ParentData>();
	private Loading loadingDialog;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_new_parent);
		loadingDialog = new Loading(this, R.style.alertdialog_theme);
		Intent intent = getIntent();
		// The key must match the one the launching screen uses; the value is shown on screen and
		// sent as the new parent's phone.
		phoneNumber = intent.getStringExtra("phonenNumber");
		accountName = PreferencesUtils.getSharePreStr(AddNewParentActivity.this, "account_username");
		token = PreferencesUtils.getSharePreStr(AddNewParentActivity.this, "TOKEN");
		// The request finishes asynchronously, so the role list can still be empty when the user
		// opens the role dialog or submits.
		loadParentList();
		TextView titleText = (TextView)findViewById(R.id.content_info);
		titleText.setText("新家长信息");
		initViews();
	}
	
	private void initViews() {
		roleText = (TextView)findViewById(R.id.user_role_text);
		
		phoneText = (TextView)findViewById(R.id.phone);
		phoneText.setText(phoneNumber);
		nameLayout = (LinearLayout)findViewById(R.id.ll_name);
		roleLayout = (RelativeLayout)findViewById(R.id.user_role);
		photoLayout  = (RelativeLayout)findViewById(R.id.user_photo);
		nicknameEdit = (EditText)findViewById(R.id.nickname);
		CharSequence nicknameinfo = nicknameEdit.getText();
		int nicknameLength = nicknameinfo.length();
		// Puts the cursor after any text already in the nickname field.
		nicknameEdit.setSelection(nicknameLength);
		firstPasswordEdit = (EditText)findViewById(R.id.new_first);
		secondPasswordEdit = (EditText)findViewById(R.id.new_second);
		
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		nameLayout.setOnClickListener(this);
		roleLayout.setOnClickListener(this);
		photoLayout.setOnClickListener(this);
		findViewById(R.id.ok).setOnClickListener(this);
		
		
		photoImage = (ImageView)findViewById(R.id.user_photo_image);
		defaultHeadBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.head_boy_circle);
		// The default head is shown with corner radius 8.
		photoImage.setImageBitmap(ImageTools.toRoundCorner(defaultHeadBitmap, 8, 0));
		
		// Must run before writeDefaultHead, which writes into imageFile and does nothing when this
		// returns null.
		imageFile = creatImagePath("head.jpg");
		writeDefaultHead();
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_back_layout:
			finish();
			break;
		case R.id.user_role:
			showRoleDialog();
			break;
		case R.id.user_photo:
			showPhotoDialog();
			break;
		case R.id.ok:
			submitForm();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shared callbacks for the photo upload: every outcome closes the loading dialog, and failures
	 * show a toast. Continuing to submit happens in onNext of the CommonParse wrapper, not here.
	 */
	private OKGoEvent uploadCallback = new OKGoEvent(){

		@Override
		public void onFailure(Object info) {
			if(loadingDialog != null ){
				loadingDialog.close(null);
			}
			Tools.toast(AddNewParentActivity.this, info, "头像上传失败", Toast.LENGTH_SHORT);
		}

		@Override
		public void onNetError(Object errType) {
			if(loadingDialog != null ){
				loadingDialog.close(null);
			}
			Tools.toast(AddNewParentActivity.this, errType, "请检查网络", Toast.LENGTH_SHORT);
		}

		@Override
		public void onStart(Object showMsg) {
			if(loadingDialog != null &&!loadingDialog.isShowing()){
				loadingDialog.showTitle("上传头像中...");
			}
		}

		@Override
		public void onSuccess(Object jsonStr) {
			if(loadingDialog != null ){
				loadingDialog.close(null);
			}
		}
	};
	
	/**
	 * The relation is submitted only from onNext after a successful upload, so a failed upload
	 * ends the attempt. With no cropped photo it submits at once with an empty head URL.
	 */
	private void uploadHeadThenSubmit(final String name,final String password,final String code){
		if(imageFilePath != null && imageFilePath.length() > 0){
			String[] upimgFiles = new String[]{imageFilePath};
			new OKGoUtil().uploadImgs(StudyApplication.UPLOAD_FILE_STRING, upimgFiles, new CommonParse(uploadCallback){
				@Override
				public void onNext(Object url) {
					String headUrl = (String)url;
					submitRelation(name, password, code, headUrl);
				}

				@Override
				public void onStart(Object showMsg) {
					super.onStart(showMsg);
				}
			});
		}else{
			submitRelation(name, password, code, "");
		}
	}
	
	/**
	 * Sends token, account name, phone, nickname, encoded password, role code and head URL. Any
	 * exception while starting the request is swallowed, so nothing is shown.
	 */
	private void submitRelation(String name, String password, String code, String headUrl){

		try {
			((MyApplication)getApplication()).getNetInterFace().getCreateRelateDuser(token,accountName,phoneNumber,name,password,code,headUrl,new HttpGetNetData.HttpGetInterFace(){

				@Override
				public void onResult(String str) {
					try {
						if(loadingDialog != null ){
							loadingDialog.close(null);
						}
						// An empty response body is treated as a network error.
						if (str.length() <= 0) {
							Toast.makeText(AddNewParentActivity.this, DateUtil.getString(AddNewParentActivity.this, R.string.net_work_erro), Toast.LENGTH_SHORT).show();
							return;
						} else {
							JSONObject json = new JSONObject(str);
							// Only a JSON boolean false counts as failure, in which case the
							// server's msg is shown; any other ret value takes the success branch.
							if (json.get("ret").equals(false)) {
								Toast.makeText(AddNewParentActivity.this,json.getString("msg"), Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(AddNewParentActivity.this, "提交成功",Toast.LENGTH_SHORT).show();
								// AddParentActivity listens for this type-0 event and closes as
								// well, so both screens of the add-parent flow close together.
								EventBus.getDefault().post(new AddParentEvent(0));
								
								finish();
							}
						}
					} catch (Exception e) {
					}
				}

				@Override
				public void onStart() {
					if(loadingDialog != null){
						loadingDialog.showTitle("提交中...");
					}
				}
			});
		} catch (Exception e) {
		}
	
	}

	/**
	 * 写入头像--默认头像
	 */
	private void writeDefaultHead(){
		// 写入默认头像
		if(imageFile == null){
			return;
		}
		try {
			FileOutputStream fOut = new FileOutputStream(imageFile);
			if(fOut != null){
				defaultHeadBitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);
			}
			try {
				fOut.flush();
				fOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
	}
	
	
	/**
	 * 选择角色
	 */
	private void showRoleDialog() {
		AlertDialog.Builder buidler = new  AlertDialog.Builder(AddNewParentActivity.this); 
		buidler.setTitle("选择身份");
		// Copies the names as they are when the dialog opens; roles that load later appear only
		// the next time it is opened.
		String[] userRoleArray = new String[parentNames.size()] ;
		final String[] items =parentNames.toArray(userRoleArray);
		buidler.setItems(items, new DialogInterface.OnClickListener() {
		@Override
				public void onClick(DialogInterface dialog, int which) {
					roleText.setText(items[which]);
					// Only the index is stored; submitForm maps it to a code through parentUsers.
					selectedIndex = which;
				}
			});
		buidler.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		buidler.show();
	}
	

	/**
	 * 提交表单
	 */
	private void submitForm(){
		// Checks run in this order, and each failure shows a toast and stops: emoji in the
		// nickname, empty nickname, an empty password field, password format, mismatch between the
		// two fields, and role list not loaded.
		String name = nicknameEdit.getText().toString().trim();
		if(RegularTools.isEmoji(name)){
			Toast.makeText(AddNewParentActivity.this, "昵称不能包含表情！", Toast.LENGTH_SHORT).show();
		}else{
			if("".equals(name)){
				Toast.makeText(AddNewParentActivity.this, "昵称不能为空", Toast.LENGTH_SHORT).show();
			}else{
				password = firstPasswordEdit.getText().toString().trim();
				confirmPassword = secondPasswordEdit.getText().toString().trim();
				if("".equals(password) || "".equals(confirmPassword)){
					Toast.makeText(AddNewParentActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
				}else{
					if(!Tools.isPwdFormatRight(password)){
						Toast.makeText(AddNewParentActivity.this, "密码不符合规则，请重新填写", Toast.LENGTH_SHORT).show();	
					}else{
						if(!password.equals(confirmPassword)){
							Toast.makeText(AddNewParentActivity.this, "您两次输入的密码不相同!!", Toast.LENGTH_SHORT).show();	
						}else if(selectedIndex >= parentUsers.size()){
							Toast.makeText(AddNewParentActivity.this, "身份列表未加载，请稍后再试", Toast.LENGTH_SHORT).show();
						}else{
							// selectedIndex starts at 0, so with no role picked the first entry
							// from the parent list is used; if that list is still empty (request
							// pending or failed) the submit is refused above.
							final String code = parentUsers.get(selectedIndex).code;
		        			// The value passed on for upload and submit is the encoded form,
		        			// upper-cased.
		        			encryptedPassword = Tool.julongPasswordEncoding(password).toUpperCase();
		    				uploadHeadThenSubmit(name, encryptedPassword,code);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Deletes depth first: a directory's children go before the directory itself, because a
	 * non-empty directory cannot be removed. When listFiles returns null or an empty array, only
	 * the directory is deleted.
	 */
	public static void delete(File f){
		if(f.isFile()){
			f.delete();
		}else if(f.isDirectory()){
			File[] files = f.listFiles();
			if(files == null || files.length == 0){
				f.delete();
			}else{
				for (int i = 0; i < files.length; i++) {
					delete(files[i]);
				}
				f.delete();
			}
		}
	}
	
	/**
	 * textView1 starts the camera and textView2 the gallery. Each closes the dialog and posts a
	 * message delayed by 1000 ms, so the picker opens about a second later through PhotoHandler.
	 */
	private void showPhotoDialog(){
		View v = getLayoutInflater().inflate(R.layout.item_long_click, null);
		final Dialog dialog = new Dialog(this,
				R.style.alertdialog_theme);
		dialog.setContentView(v);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		TextView titleTv = (TextView)v.findViewById(R.id.title);
		TextView itemTv1 = (TextView)v.findViewById(R.id.textView1);
		TextView itemTv2 = (TextView)v.findViewById(R.id.textView2);
		titleTv.setText(R.string.set_photo);
		itemTv1.setText(R.string.take_photo);
		itemTv2.setText(R.string.select_local_pic);
		itemTv2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				photoHandler.sendEmptyMessageDelayed(PhotoHandler.PHOTO_SET_FROMFILE, 1000);
				dialog.dismiss();
			}
		});
		itemTv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				photoHandler.sendEmptyMessageDelayed(PhotoHandler.PHOTO_SET_CAPURE, 1000);
				dialog.dismiss();
			}
		});
		Window win = dialog.getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		dialog.show();
	}
	
	private class PhotoHandler extends Handler{
		
		/*从文件中选择图片*/
		private static final int PHOTO_SET_FROMFILE = 101; 
		
		/*拍照获取图片*/
		private static final int PHOTO_SET_CAPURE = 100; 
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PHOTO_SET_FROMFILE:
				recycleBitmap();
				Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
				intentFromGallery.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*"); // 设置文件类型
				startActivityForResult(intentFromGallery, PHOTO_REQUEST_GALLERY);
				break;
			case PHOTO_SET_CAPURE:
				recycleBitmap();
				Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full image straight into imageFile, so onActivityResult
				// reads that file rather than the result intent.
				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(imageFile));
				startActivityForResult(intentFromCapture, PHOTO_REQUEST_CAREMA);
				break;
			default:
				break;
			}
		}
	}
	
	private void recycleBitmap(){
		// Clears the reference after recycling, so a second call does nothing.
		if(photoBitmap != null && !photoBitmap.isRecycled()){
			photoBitmap.recycle();
			photoBitmap = null;
		}
	}
	/**
	 * 加载家长列表
	 */
	private void loadParentList(){

		// Parses each userlist entry's name and code into the two lists. Entries are appended and
		// never cleared. Any parse or request exception is swallowed, leaving the lists empty, and
		// submitForm then refuses to submit.
		try {
			((MyApplication)getApplication()).getNetInterFace().getParentID(token,new HttpGetNetData.HttpGetInterFace(){

				@Override
				public void onResult(String str) {
					try {
						if (str.length() <= 0) {
							Toast.makeText(AddNewParentActivity.this, DateUtil.getString(AddNewParentActivity.this, R.string.net_work_erro), Toast.LENGTH_SHORT).show();
							return;
						} else {
							JSONObject json = new JSONObject(str);
							if (json.get("ret").equals(false)) {
								Toast.makeText(AddNewParentActivity.this,json.getString("msg"), Toast.LENGTH_SHORT).show();
							} else {
								JSONArray userArray = json.getJSONArray("userlist");
								for (int i = 0; i < userArray.length(); i++) {
									ParentUser pu = new ParentUser();
									JSONObject objectJson = userArray.getJSONObject(i);
									pu.name = objectJson.getString("name");
									String userName = objectJson.getString("name");
									pu.code = objectJson.getString("code");
									parentUsers.add(pu);
									parentNames.add(userName);
								}
							}
						}
					} catch (Exception e) {
					}
				}

				@Override
				public void onStart() {
				}
			});
		} catch (Exception e) {
		
		}
	}
	
	
	/**
	 * One role entry: name is shown in the dialog and code is sent with the submit.
	 */
	class ParentUser{
		String name;
		String code;
	}

	/**
	 * Builds <extern dir>/<jid>/relate and creates it before checking whether storage is mounted.
	 * It also stores that path in imageDirPath. It returns null, after a toast, when storage is
	 * not mounted; otherwise it returns the named file, created empty if missing.
	 */
	public File creatImagePath(String str) {
		File imageFile = null;
		StudyRouster mySelf = KernerHouse.instance().getMyInfo(this);
		imageDirPath = Tools.getExternDir(this, 0) + "/" + mySelf.getJid() + "/relate";
		File imageDir = new File(imageDirPath);
		if (!imageDir.exists()) {
			imageDir.mkdirs();
		}
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			imageFile = new File(imageDirPath, str);
			if (!imageFile.exists()) {
				try {
					imageFile.createNewFile();
				} catch (IOException e) {e.printStackTrace();}
			}
		} else {
			Toast.makeText(this, R.string.SD_not_find,Toast.LENGTH_SHORT).show();
		}
		return imageFile;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera, gallery or crop returns here and leaves the current photo and
		// imageFilePath as they were.
		if (resultCode == Activity.RESULT_CANCELED) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		if (requestCode == PHOTO_REQUEST_CAREMA && resultCode == Activity.RESULT_OK) {
			if(imageFile != null && imageFile.exists()){
				Uri uri = Uri.fromFile(imageFile);
				startPhotoZoom(uri);
			}
		}else if (requestCode == PHOTO_REQUEST_GALLERY && resultCode == Activity.RESULT_OK && data != null) {
			// Gets the file path from the DATA column. If the cursor is null, has no row, or gives
			// an empty path, it falls back to the path part of the returned URI.
			Uri originalUri = data.getData();
			String[] proj = {MediaStore.Images.Media.DATA};
			Cursor cursor = getContentResolver().query(originalUri, proj, null, null, null);
			int imgNotFalse = 0;
			String imgPath = "";
			if (cursor != null) {
				int column_index = cursor.getColumnIndex(proj[0]);
				if (cursor.moveToFirst() && column_index >= 0) {
					imgPath = cursor.getString(column_index);
				}
				cursor.close();
				if(imgPath != null && imgPath.length() > 0){
					imgNotFalse = 1;
				}
			}
			if (imgNotFalse == 0) {
				imgPath = data.getData().getPath();
			}
			
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Decodes only the size. Images under 100 px on either side are refused; for example,
			// 90×400 is rejected. A file that cannot be decoded reports -1 for both sides and is
			// refused too.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imgPath, opts);// 此时返回的bitmap为null
			if(opts.outHeight < 100 || opts.outWidth < 100){
				PreferencesUtils.showMsg(AddNewParentActivity.this, getResources().getString(R.string.image_is_too_small));
				return;
			}
			
			Uri uri = Uri.fromFile(new File(imgPath));
			startPhotoZoom(uri);
		} else if (requestCode == CUTTING_REQUEST_PHOTO && data != null) {
			handleCropResult(data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 处理裁剪之后的回调方法
	 * @param data
	 */
	private void handleCropResult(Intent data){
		// Reads the small bitmap returned in the "data" extra (startPhotoZoom asks for
		// return-data) and writes it as JPEG at quality 80 over imageFile. imageFilePath is set
		// only after the write succeeds, so a failed write keeps any earlier path.
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap bitmap = extras.getParcelable("data");
			if (bitmap == null) {
				return;
			}
			try {
				FileOutputStream fOut = new FileOutputStream(imageFile);
				BufferedOutputStream bos = new BufferedOutputStream(fOut); // 获取文件输出流对象
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos); // 把位图输出到指定的文件中
				bos.flush();
				bos.close();
				// The cropped 80×80 image is shown with corner radius 90.
				photoImage.setImageBitmap(ImageTools.toRoundCorner(bitmap, 90, 0));
				imageFilePath = imageFile.getAbsolutePath();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Sets UnlockGesturePasswordActivity.isOnScreen to true on every resume; nothing in this
		// class sets it back.
		UnlockGesturePasswordActivity.isOnScreen = true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		recycleBitmap();
	}

	/**
	 * Asks for a square crop (aspect 1:1) scaled to 80×80. Because return-data is true, the bitmap
	 * comes back in the result extras that handleCropResult reads under request code 3.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高 图像保真
		intent.putExtra("outputX", 80);
		intent.putExtra("outputY", 80);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CUTTING_REQUEST_PHOTO);
	}
}
