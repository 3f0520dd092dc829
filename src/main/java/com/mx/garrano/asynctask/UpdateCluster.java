/*
 * Saves edits to a chat group. doInBackground uploads the head photo if it is a local path, then
 * posts the group fields to modify_group.action. onPostExecute writes the cluster to the local
 * database only when the reply's "ret" is "true". Every outcome posts an IClusterEvent with status
 * modify and a success flag.
 */
package com.mx.garrano.asynctask;

import android.content.Context;

import com.campus.conmon.AsyncTask;
import com.campus.http.okgo.OKGoUtil;
import com.mx.garrano.Interceptor.IClusterEvent;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.http.HttpBase;
import com.mx.garrano.model.StudyCluster;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCluster extends AsyncTask<String, Void, String>
{
	private String				modifyUrl = StudyApplication.HTTP_HOST_BS + "/modify_group.action";
	private StudyCluster	cluster;
	private Context				context;

	public UpdateCluster(Context context, StudyCluster cluster)
	{
		this.context = context;
		this.cluster = cluster;
	}

	@Override
	protected String doInBackground(String... params)
	{
		// With no network, null is returned before anything is uploaded, and onPostExecute reports
		// a failure.
		if (!StudyApplication.mIsNetConnect){
			return null;
		}
		
		String result = "";
		
		String head = this.cluster.getHeadPhoto();
		// Only a head photo longer than four characters that does not start with "http" is
		// uploaded. The returned URL replaces it on the cluster object at once, even if the later
		// post fails.
		if (head != null && head.length() > 4 && !"http".equals(head.substring(0, 4)))
		{
			String str = uploadImage(cluster.getHeadPhoto());
			if (str == null) return "error_pitcure";
			cluster.setHeadPhoto(str);
		}
		
		Map<String, String> extradata = new HashMap<String, String>();
		extradata.put("usercode", PreferencesUtils.getSharePreStr(context, "USER_CODE"));
		extradata.put("code", cluster.getId());
		extradata.put("jid", cluster.getManager());
		extradata.put("name", cluster.getName());
		extradata.put("headphoto", cluster.getHeadPhoto());
		extradata.put("remark", cluster.getRemark());
		// The password field is always sent empty.
		extradata.put("password", "");
		extradata.put("token", com.campus.conmon.PreferencesUtils.getSharePreStr(context, "TOKEN"));
		extradata.put("basetoken",Tools.getBasetoken());
		OKGoUtil net = new OKGoUtil();
		try {
			// An exception leaves result as "", which onPostExecute reports as a failure.
			result = net.syncPost(modifyUrl, extradata, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPreExecute()
	{
		
	}

	@Override
	protected void onPostExecute(String result)
	{
		// An empty result and the "error_pitcure" token both end with a failed modify event and no
		// database change.
		if (result == null || result.length() == 0){
			EventBus.getDefault().post(new IClusterEvent(IClusterEvent.eClusterStatus.modify,false));
			return;
		}
		if ("error_pitcure".equals(result)) {
			EventBus.getDefault().post(new IClusterEvent(IClusterEvent.eClusterStatus.modify,false));
			return;
		}

		try {
			JSONObject j = null;
			try {
				j = new JSONObject(result);
				String resultCode = PreferencesUtils.isNull(j, "ret");
				if (resultCode != null && "true".equals(resultCode)) {
					// The local row is updated only after the server confirms the change, using
					// the cluster that already carries the uploaded photo URL.
					DBManager.Instance(context).getClusterDb().updateCluster(cluster);
					EventBus.getDefault().post(new IClusterEvent(IClusterEvent.eClusterStatus.modify,true));
				} else {
					EventBus.getDefault().post(new IClusterEvent(IClusterEvent.eClusterStatus.modify,false));
				}
			} catch (JSONException e) {
				EventBus.getDefault().post(new IClusterEvent(IClusterEvent.eClusterStatus.modify,false));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns null when there is no response, "ret" is not "true" or on a JSON error. Returns ""
	 * on an empty path, and that "" then becomes the head photo.
	 */
	public String uploadImage(String imagePath)
	{
		String result = null;
		if (imagePath.length() == 0)
		{
			result = "";
		}
		else
		{
			HttpBase net = new HttpBase(context);
			String response = net.uploadFile(imagePath, StudyApplication.UPLOAD_FILE_STRING);
			if (response != null) {
				try {
					JSONObject j = new JSONObject(response);
					String resultCode = PreferencesUtils.isNull(j, "ret");

					if (resultCode != null && "true".equals(resultCode)) {
						result = PreferencesUtils.isNull(j, "url");
					}

				} catch (JSONException e) {
					e.printStackTrace();
					result = null;
				}
			}
		}

		return result;
	}
}
