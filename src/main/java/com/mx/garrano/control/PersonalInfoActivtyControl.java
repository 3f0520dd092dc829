/*
 * Keeps the profile values being edited in PersonalInfoActivity and saves them to the user's
 * roster entry. init copies nickname, sex, signature and head URL from KernerHouse's own entry.
 * The dialogs store the user's choices here and echo them to the activity, and setVcardHimg
 * records a local image to upload. saveUpdateMyinfo checks the network, emoji and emptiness before
 * running UpdateMyInfo. That task uploads the image if one is set, copies changed fields onto a
 * fresh roster object, sends it through updateRouster and reloads the fields on success.
 */
package com.mx.garrano.control;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.conmon.AsyncTask;
import com.mx.garrano.R;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.activity.PersonalInfoActivity;
import com.mx.garrano.http.HttpBase;
import com.mx.garrano.kernel.KernerHouse;
import com.mx.garrano.kernel.StudyConnectionAdapter;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.ImageTools;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.RegularTools;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoActivtyControl {
	
	/**
	 * Static, so one failure text is shared by every instance. The task resets it at the start and
	 * shows it instead of the generic failure message when it is set.
	 */
	public static String errorMsg="";
	
	private PersonalInfoActivity activity;
	
	private ProgressDialog progressDialog;
	
	private String nickName;
	
	private String sex;
	private String headUrl;
	/**
	 * Local path of a new head image; empty means no upload. init resets it, so after a successful
	 * save the same image is not uploaded again.
	 */
	private String vcardHimgPath;
	private String signature;
	
	public PersonalInfoActivtyControl(PersonalInfoActivity activity)
	{
		this.activity=activity;
		this.init();
	}
	
	
	/**
	 * 取消加载框
	 */
	public void cancleProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * DialogEidtext
	 */
	public void editTextDialog(String title, String context,final int type) {
		
		 // type 0 edits the nickname and any other value edits the signature. The trimmed text is
		 // kept here and shown in the activity.
		 LayoutInflater factory = LayoutInflater.from(activity);
         final View v = factory.inflate(R.layout.dialogeidtext, null);
         final EditText inputText=(EditText)v.findViewById(R.id.input_text);
		 inputText.setText(context);
	    new AlertDialog.Builder(activity).setTitle(title)
		.setView(v)
		 .setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if(type==0)
				{
					nickName=inputText.getText().toString().trim();
					activity.setNICKNAME(nickName);
				}
				else{
					signature=inputText.getText().toString().trim();
					activity.setsignature(signature);
				}
				
				dialog.dismiss();
			}
		}).setNegativeButton(
					activity.getResources().getString(R.string.chanel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					}).show();
	}
	
	
	/**
	 * updateSex
	 */
	public void editUserSex(int sex) {
		
		LayoutInflater layoutInflater = activity.getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.chang_sex_title, null);
		
		final Dialog dialog = new Dialog(activity,R.style.alertdialog_theme);
		dialog.setContentView(view);
		dialog.setCancelable(true); // 设置是否可以取消，为true，点击屏幕和按返回键都可以取消
		dialog.setCanceledOnTouchOutside(true); // 设置点击屏幕外Dialog消失

		ImageView manImage=(ImageView)view.findViewById(R.id.man_image);
		ImageView womanImage=(ImageView)view.findViewById(R.id.woman_image);

		RelativeLayout man=(RelativeLayout)view.findViewById(R.id.man);
		RelativeLayout woman=(RelativeLayout)view.findViewById(R.id.woman);

		TextView cancelView = (TextView) view.findViewById(R.id.canle);
		// The sex argument only marks the current choice: 0 shows the woman check mark and
		// anything else the man one. Picking an option stores "Y" for man and "N" for woman.
		if(sex==0)
		{
			womanImage.setVisibility(View.VISIBLE);
		}
		else
		{
			manImage.setVisibility(View.VISIBLE);
		}
		
		cancelView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				}});
		
		
		man.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PersonalInfoActivtyControl.this.sex = "Y";
				activity.setSex(activity.getResources().getString(R.string.boy));
				dialog.dismiss();
			}});
		
		woman.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PersonalInfoActivtyControl.this.sex = "N";
				activity.setSex(activity.getResources().getString(R.string.girl));
				dialog.dismiss();
				}});
		
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Pins the dialog to the bottom edge, 50 px up, at full width.
		lp.gravity = Gravity.BOTTOM; // 此处可以设置dialog显示的位置
		lp.y = 50; // 新位置Y坐标
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(lp);
		dialog.show(); // 显示对话框
	}
	
	
	
	/**
	 * 初始化值
	 */
	public void init()
	{
		// If getMyInfo or a getter throws, the error is only logged. Fields not yet reached keep
		// their earlier values, including any pending image path.
		try {
	    StudyRouster routser=KernerHouse.instance().getMyInfo(activity);
	    sex = routser.getSex();
	    nickName = routser.getNickName();
	    headUrl =routser.getHeadUrl();
	    signature=routser.getSignature();
	    vcardHimgPath="";
		}
		catch (Exception e)
		{
	     e.printStackTrace();
		}
	  }
	/**
	 * showProgressDialog
	 */
	public void showProgressDialog() {
		// The dialog is created once and reused until cancleProgressDialog drops it; the next call
		// then builds a new one.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage(activity.getResources().getString(
					R.string.updating) + "...");
		}
		progressDialog.setCanceledOnTouchOutside(false);
		if (progressDialog != null) {
			progressDialog.show();
		}
	}
	
	/**
	 * saveUpdateMyinfo
	 */
	public void saveUpdateMyinfo()
	{
	   if (!StudyApplication.mIsNetConnect) {
			PreferencesUtils.showMsg(activity, activity.getResources().getString(R.string.net_connect_failed));
			return;
		}

		// Signatures that contain emoji are refused before any work starts.
		if(RegularTools.isEmoji(activity.getsignature()))
		{
			Toast.makeText(activity, "签名中不能包含表情！", Toast.LENGTH_SHORT).show();
			return;
		}

	   // The save is skipped with a notice only when the image path, sex, nickname and signature
	   // are all empty. Otherwise the task always runs, even if nothing changed.
	   if (vcardHimgPath.length() == 0 && sex.length() == 0 && activity.getNIKENAME().length()==0 && activity.getsignature().length()==0)
		{
			Toast.makeText(activity,
					activity.getResources().getString(R.string.not_update_info),Toast.LENGTH_SHORT).show();
	    }
		
	   else
	   {
		UpdateMyInfo updateMyInfo = new UpdateMyInfo();
		updateMyInfo.execute("");
	    }
	}
	
	
	
		 public class UpdateMyInfo extends AsyncTask<String, Void, Integer> {
			 
			 
				@Override
				protected Integer doInBackground(String... params) {
					// Clears any message from an earlier run so stale text is not shown.
					errorMsg="";
					if (vcardHimgPath != null
							&& vcardHimgPath.length() > 0) {
						String uploadfileRet = null;
						HttpBase httpBase=new HttpBase(activity);
						uploadfileRet = httpBase.uploadFile(vcardHimgPath, StudyApplication.UPLOAD_FILE_STRING);
						// A null reply, or a "ret" field other than "true", aborts with the upload
						// error. A reply that fails JSON parsing is only logged, and the old
						// headUrl is kept.
						if (uploadfileRet == null) {
							errorMsg="头像上传失败";
							return 0;
						}
						if (uploadfileRet != null) {
							try {
								JSONObject result = new JSONObject(uploadfileRet);
								String ret = PreferencesUtils.isNull(result, "ret");
								if (ret == null || !ret.equals("true")) {
									errorMsg="头像上传失败";
									return 0;
								}
								headUrl = PreferencesUtils.isNull(result, "url");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					// Fields are copied onto the roster object only where they differ. The head
					// image is fetched before setHeadUrl, so if fetching throws, neither value
					// changes.
					StudyRouster routser=KernerHouse.instance().getMyInfo(activity);
					if (headUrl != null) {
						if (!routser.getHeadUrl().equals(headUrl)) {
							try {
								routser.setHeadImage(ImageTools.getImage(headUrl));
								routser.setHeadUrl(headUrl);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					if(activity.getNIKENAME()!=null)
					{
						if (!routser.getNickName().equals(activity.getNIKENAME())) {
							routser.setNickName(activity.getNIKENAME());
							
						}
					}
					
					if(activity.getsignature()!=null)
					{
						if (!routser.getSignature().equals(activity.getsignature())) {
							routser.setSignature(activity.getsignature());
							
						}
					}
					if (sex != null && (!routser.getSex().equals(sex))) {
						routser.setSex(sex);
					}

					// On success, init reloads the fields from the stored entry and clears the
					// pending image path.
					if (StudyConnectionAdapter.instance().getRosterAbility().updateRouster(routser)) {
						//更新数据
						init();
						return 1;
					}
					return 0;
				}

				@Override
				protected void onPostExecute(Integer result) {			 
					cancleProgressDialog();
					// 1 shows success and 2 shows permission denied. Any other value shows
					// errorMsg when it is set, otherwise the generic failure text.
					if (result == 1) {
						PreferencesUtils.showMsg(activity,
								activity.getResources().getString(R.string.personal_info_update_success));
					} else if (result == 2) {
						PreferencesUtils.showMsg(activity,
								activity.getResources().getString(R.string.premission_denied));
					} else {
						
						if(errorMsg!=null&&errorMsg.length()>0)
						{
							PreferencesUtils.showMsg(activity,errorMsg);
						}
						else
						{
							PreferencesUtils.showMsg(activity,
									activity.getResources().getString(R.string.personal_info_update_faile));	
						}
					}
				}

				@Override
				protected void onPreExecute() {
					// The progress dialog shown here is dismissed in onPostExecute before the
					// result message appears.
					showProgressDialog();
				}

			}
		 
		 
		 
		 /**
		  * Only stores the path; nothing is uploaded until saveUpdateMyinfo runs.
		  */
		 public void setVcardHimg(String path)
		 {
			 this.vcardHimgPath=path;
		 }
	
}
