/*
 * Background task that creates a group chat. It uploads the chosen head photo, posts the group
 * details and member list synchronously with OKGoUtil, and on a true reply stores the new cluster
 * locally. The dialog is shown in onPreExecute and dismissed in onPostExecute, which also turns
 * the reply into an IClusterEvent with the constructor's status. doInBackground returns null when
 * offline, the marker "error_pitcure" when the upload fails, or otherwise the raw reply, which is
 * empty if the request threw. The first execute parameter becomes the type field of the request.
 */
package com.mx.garrano.asynctask;

import android.app.ProgressDialog;
import android.content.Context;

import com.campus.conmon.AsyncTask;
import com.campus.conmon.PreferencesUtils;
import com.campus.http.okgo.OKGoUtil;
import com.mx.garrano.Interceptor.IClusterEvent;
import com.mx.garrano.R;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.http.HttpBase;
import com.mx.garrano.model.StudyCluster;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.Tools;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建群聊
 */
public class CreateCluster extends AsyncTask<String, Void, String> {
	private String createUrl = StudyApplication.HTTP_HOST_BS + "/create_usergroup.action";
	private ProgressDialog progressDialog;
	private Context context;
	private StudyCluster cluster;
	private List<StudyRouster> rousters;
	private IClusterEvent.eClusterStatus clusterStatus;

	public CreateCluster(Context context, IClusterEvent.eClusterStatus clusterStatus, StudyCluster cluster,
			List<StudyRouster> rousters) {
		this.context = context;
		this.cluster = cluster;
		this.rousters = rousters;
		this.clusterStatus = clusterStatus;
	}

	private void showProgress() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage(context.getString(R.string.founding) + "...");
		}
		progressDialog.setCanceledOnTouchOutside(false);
		if (progressDialog != null) {
			progressDialog.show();
		}
	}

	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected void onPreExecute() {
		showProgress();
	}

	@Override
	protected String doInBackground(String... params) {
		if (!StudyApplication.mIsNetConnect) {
			return null;
		}
		// An empty result still lets the creation go on with an empty headphoto. Any URL returned
		// replaces the local path on the cluster, so the stored row holds the server URL rather
		// than the file path.
		String imgUrl = uploadImage(cluster.getHeadPhoto());
		if (imgUrl == null) {
			return "error_pitcure";
		} else {
			cluster.setHeadPhoto(imgUrl);
		}

		// params[0] must be supplied to execute; calling it with no arguments throws
		// ArrayIndexOutOfBoundsException on the worker thread.
		String state = params[0];
		// 发送请求
		Map<String, String> map = new HashMap<String, String>();
		map.put("jid", cluster.getManager());
		map.put("name", cluster.getName());
		map.put("headphoto", cluster.getHeadPhoto());
		map.put("remark", cluster.getRemark());
		map.put("password", "");
		map.put("type", state);
		map.put("token", PreferencesUtils.getSharePreStr(context, "TOKEN"));

		map.put("basetoken", Tools.getBasetoken());

		// Invited members go under usercode as a comma-terminated jid list such as "a,b,", while
		// the manager's own jid is sent separately under jid.
		if (rousters != null && rousters.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < rousters.size(); i++) {
				sb.append(rousters.get(i).getJid()).append(",");
			}
			map.put("usercode", sb.toString());
		}

		OKGoUtil okTool = new OKGoUtil();
		// Starts as "" so that an exception from syncPost reaches onPostExecute as an empty result
		// and becomes a failure event.
		String value = "";
		try {
			value = okTool.syncPost(createUrl, map, context);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return value;
	}

	@Override
	protected void onPostExecute(String result) {
		dismissProgress();
		if (result == null || result.length() == 0) {
			EventBus.getDefault().post(new IClusterEvent(clusterStatus, false));
		} else {
			if ("error_pitcure".equals(result)) {
				EventBus.getDefault().post(new IClusterEvent(clusterStatus, false));
			} else {
				try {
					JSONObject obj = new JSONObject(result);
					String ret = com.mx.garrano.utils.PreferencesUtils.isNull(obj, "ret");
					// On success the server-assigned code becomes the cluster id, and the member
					// count includes the manager: three invited members give "4", while a null or
					// empty list gives "1".
					if (ret != null && "true".equals(ret)) {
						cluster.setId(com.mx.garrano.utils.PreferencesUtils.isNull(obj, "code"));
						if (rousters == null) {
							cluster.setGroupMemberCount("1");
						} else {
							cluster.setGroupMemberCount(String.valueOf(rousters.size() + 1));
						}
						DBManager.Instance(context).getClusterDb().insertCluster(cluster);
						EventBus.getDefault().post(new IClusterEvent(clusterStatus, true));
					} else {
						com.mx.garrano.utils.PreferencesUtils.showMsg(context,
								com.mx.garrano.utils.PreferencesUtils.isNull(obj, "msg"));
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Returns "" for no image, a URL on success, and null on a non-true ret, an unparsable reply
	 * or a null reply.
	 */
	public String uploadImage(String s) {
		// s must not be null, or the length check throws NullPointerException; the path is handed
		// to HttpBase.uploadFile together with the upload endpoint.
		String imgurl = null;
		if (s.length() == 0) {
			imgurl = "";
			return imgurl;
		}
		String result = new HttpBase(context).uploadFile(s, StudyApplication.UPLOAD_FILE_STRING);
		if (result != null) {
			try {
				JSONObject obj = new JSONObject(result);
				String ret = com.mx.garrano.utils.PreferencesUtils.isNull(obj, "ret");
				if (ret != null && "true".equals(ret)) {
					imgurl = com.mx.garrano.utils.PreferencesUtils.isNull(obj, "url");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				imgurl = null;
			}
		}
		return imgurl;
	}
}
