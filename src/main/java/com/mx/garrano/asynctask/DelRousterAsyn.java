/*
 * Background task that removes one friend on the server and from the local roster, then reports
 * the result to the user. doInBackground returns 1 when offline, and otherwise 0 or -1 depending
 * on deleteUser. onPostExecute turns that code into the network-error message, the failure message
 * or a success toast.
 */
package com.mx.garrano.asynctask;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.campus.conmon.AsyncTask;
import com.campus.conmon.PreferencesUtils;
import com.mx.garrano.Interceptor.IRosterEvent;
import com.mx.garrano.R;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.http.HttpBase;
import com.mx.garrano.model.StudyGroup;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.Tools;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除好友
 */
public class DelRousterAsyn extends AsyncTask<String, Void, Integer> {
	private StudyRouster rouster;
	private Context context;

	public DelRousterAsyn(StudyRouster rouster, Context context) {
		super();
		this.rouster = rouster;
		this.context = context;
	}

	/**
	 * Sends token, jid, username and basetoken through HttpBase. Returns false only on an empty
	 * reply or on a ret of exactly "false"; a reply that is not valid JSON is logged and then
	 * handled like a success.
	 */
	public boolean deleteUser(StudyRouster rouster) {
		boolean b = false;
		List<NameValuePair> userInfo = new ArrayList<NameValuePair>();
		String access_token = PreferencesUtils.getSharePreStr(context, "TOKEN");

		NameValuePair token = new BasicNameValuePair("token", access_token);
		NameValuePair user_id = new BasicNameValuePair("jid", rouster.getJid()); // 同意者,即好友
		String stu_account = com.mx.garrano.utils.PreferencesUtils.getSharePreStr(context, "account_username").trim();

		NameValuePair nvp_stu_account = new BasicNameValuePair("username", stu_account);

		NameValuePair adduserChatId = new BasicNameValuePair("node", rouster.getGroupId());
		userInfo.add(token);
		userInfo.add(user_id);
		userInfo.add(nvp_stu_account);
		userInfo.add(new BasicNameValuePair("basetoken", Tools.getBasetoken()));
		// 向服务器请求数据
		String result = new HttpBase(context).HttpPost(StudyApplication.DELETE_USER_STRING, userInfo);
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonObj = new JSONObject(result);
				String isAdd = com.mx.garrano.utils.PreferencesUtils.isNull(jsonObj, "ret");
				if ("false".equals(isAdd)) {
					return b;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The local delete happens only when the rouster's group exists in the store: the
			// person is dropped from the in-memory group, the row keyed by group id and jid is
			// deleted, and a delFriend event is posted. The method still returns true when the
			// group is missing.
			StudyGroup group = DBManager.Instance(context).getRousterDb().queryGroupByGroupId(rouster.getGroupId());
			if (group != null) {
				group.deleteRouster(rouster);

				DBManager.Instance(context).getRousterDb().deleteRouster(group.getGroupId(), rouster.getJid());
				EventBus.getDefault().post(new IRosterEvent(IRosterEvent.RousterOperate.delFriend));
			}
			b = true;
		}
		return b;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected Integer doInBackground(String... params) {

		// Offline maps to 1 before any request is made, so without a network deleteUser is never
		// called and only the net_error text appears.
		return !StudyApplication.mIsNetConnect ? 1 : deleteUser(rouster) ? 0 : -1;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// doInBackground produces only 1, 0 or -1, so each code maps to exactly one message.
		if (result == 1) {
			com.mx.garrano.utils.PreferencesUtils.showMsg(context, context.getString(R.string.net_error));
		} else if (result == -1) {
			com.mx.garrano.utils.PreferencesUtils.showMsg(context, "删除好友失败，请重试");
		} else if (result == 0) {
			Toast.makeText(context, "删除好友成功", Toast.LENGTH_SHORT).show();
		}
	}

}
