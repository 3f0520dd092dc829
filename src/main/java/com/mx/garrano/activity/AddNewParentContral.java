/*
 * Drives the profile-image update for AddNewParentActivity. init loads the stored profile and
 * clears vcardHimg, so setVcardHimg must be called before saveUpdateMyinfo does anything.
 * saveUpdateMyinfo checks the network flag and that value, then runs updateMyinfo. That task shows
 * the progress dialog, uploads on a background thread, and pushes the roster entry to the server.
 * It then dismisses the dialog and shows a message chosen by its result code.
 */
package com.mx.garrano.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.mx.garrano.R;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.http.HttpBase;
import com.mx.garrano.kernel.KernerHouse;
import com.mx.garrano.kernel.StudyConnectionAdapter;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.ImageTools;
import com.mx.garrano.utils.PreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AddNewParentContral {
	private AddNewParentActivity activity;
	
	private String vcardHimg;

	private ProgressDialog progressDialog;
	
	private String sex;
	private String nickName;
	private String headUrl;
	private String signature;
	
	public AddNewParentContral(AddNewParentActivity activity) {
		this.activity = activity;
		
		init();
	}
	
	public void setVcardHimg(String vcardHimg) {
		this.vcardHimg = vcardHimg;
	}
	
	public void saveUpdateMyinfo() {
		if(!StudyApplication.mIsNetConnect) {
			PreferencesUtils.showMsg(activity, activity.getResources().getString(R.string.net_connect_failed));
			
			return;
		}
		
		// An empty value, as init leaves it, means no new image was chosen, so nothing is
		// uploaded.
		if(vcardHimg.length() == 0) {
			Toast.makeText(activity, activity.getResources().getString(R.string.not_update_info), Toast.LENGTH_SHORT).show();
			
			return;
		}
		
		new updateMyinfo().execute("");
	}
	
	/**
	 * The dialog is built once and reused until cancleProgressDialog nulls it, so the next show
	 * creates a fresh one.
	 */
	public void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage(activity.getResources().getString(R.string.updating) + "...");
		}
		progressDialog.setCanceledOnTouchOutside(false);
		if (progressDialog != null) {
			progressDialog.show();
		}
	}
	
	public void cancleProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * Exceptions here are printed and swallowed, so the fields keep whatever values they held
	 * before.
	 */
	public void init() {
		try {
			StudyRouster mharticulars = KernerHouse.instance().getMyInfo(activity);
			sex = mharticulars.getSex();
			nickName = mharticulars.getNickName();
			headUrl = mharticulars.getHeadUrl();
			signature = mharticulars.getSignature();
			vcardHimg = "";
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * doInBackground returns 1 when the roster update succeeds and 0 otherwise; onPostExecute also
	 * maps 2 to a permission message.
	 */
	public class updateMyinfo extends AsyncTask<String, Void, Integer> {
		
		@Override
		protected Integer doInBackground(String... args) {
			if(vcardHimg != null && vcardHimg.length() > 0) {
				HttpBase httpBase = new HttpBase(activity);
				
				String value = httpBase.uploadFile(vcardHimg,StudyApplication.UPLOAD_FILE_STRING);
				
				if(value == null) {
					return 0;
				} else if(value != null) {
					try {
						JSONObject jsonvalue;
						
						jsonvalue = new JSONObject(value);
						
						String ret = PreferencesUtils.isNull(jsonvalue, "ret");
						
						// headUrl changes only when the server reply has "ret" equal to "true";
						// otherwise the task ends with 0 and skips the roster update.
						if(ret != null && ret.equals("true")) {
							headUrl =  PreferencesUtils.isNull(jsonvalue, "url");
						} else {
							return 0;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			
			StudyRouster r = KernerHouse.instance().getMyInfo(activity);
			// The image is downloaded only when the URL differs from the stored one. For example,
			// stored "a" and new "b" loads the image for "b" and then records "b".
			if(headUrl != null && !r.getHeadUrl().equals(headUrl)) {
				try {
					r.setHeadImage(ImageTools.getImage(headUrl));
					r.setHeadUrl(headUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// The update is sent even when headUrl is unchanged.
			boolean ret = StudyConnectionAdapter.instance().getRosterAbility().updateRouster(r);
			
			if(ret) {
				// Reloading clears vcardHimg, so a second save without a new image stops at the
				// empty check.
				init();
			}
			
			return ret ? 1 : 0;
		}
		
		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}
		
		@Override
		protected void onPostExecute(Integer ret) {
			// The dialog is dismissed first, so the message does not appear under a spinner.
			cancleProgressDialog();
			
			if(ret == 1) {
				PreferencesUtils.showMsg(activity, activity.getResources().getString(R.string.personal_info_update_success));
			} else if(ret == 2) {
				PreferencesUtils.showMsg(activity, activity.getResources().getString(R.string.premission_denied));
			} else {
				PreferencesUtils.showMsg(activity, activity.getResources().getString(R.string.personal_info_update_faile));
			}
		}
	}
}
