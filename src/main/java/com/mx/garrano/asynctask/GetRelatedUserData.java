/*
 * Fetches the users related to the signed-in account from the business server and turns them into
 * StudyRouster entries for an AsyEvent listener. The constructor caches the account name and TOKEN
 * from preferences. getRelatedData posts them with a base token, and the parse callback hands the
 * raw body to handleResponse. handleResponse then reports onSuccess with the list, or onFailure
 * with a message or null.
 */
package com.mx.garrano.asynctask;

import android.content.Context;

import com.campus.conmon.Constants;
import com.campus.http.okgo.IParse;
import com.campus.http.okgo.OKGoHelp;
import com.lidroid.xutils.http.RequestParams;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetRelatedUserData {
	private String userCode = "";
	private String token = "";
	private Context context;
	private AsyEvent event;
	/**
	 * Account name and token are read once here, so a later login change needs a new instance
	 * before getRelatedData sends the new values.
	 */
	public GetRelatedUserData(Context _context, AsyEvent _event) {
		context = _context;
		event=_event;
		userCode = PreferencesUtils.getSharePreStr(_context, "account_username");
		token = com.mx.garrano.utils.PreferencesUtils.getSharePreStr(_context, "TOKEN");
	}

	/**
	 * Entries are parsed with getString for jid, nickname and orgname, which throws when a key is
	 * absent. One incomplete entry therefore fails the whole response through the catch with
	 * onFailure(null). orgid goes through PreferencesUtils.isNull instead and is stored as the
	 * roster's note.
	 */
	private void handleResponse(String response) {
		if (response != null && response.length() != 0) {
			try {
				JSONObject json = new JSONObject(response);
				if ("true".equals(json.getString("ret"))) {
					JSONArray jsonArray=json.getJSONArray("userlist");
							List<StudyRouster> rosters = new ArrayList<StudyRouster>();
							List<String> ids = new ArrayList<String>();
							for(int i=0;i<jsonArray.length();i++){
								JSONObject tempObj=jsonArray.getJSONObject(i);
								StudyRouster roster = new StudyRouster();
								roster.setJid(tempObj.getString("jid"));
								roster.setNickName(tempObj.getString("nickname"));
								roster.setORGNAME(tempObj.getString("orgname"));
								String orgid=PreferencesUtils.isNull(tempObj, "orgid");
								roster.setNote(orgid);
								roster.setLevel(1);
								ids.add(orgid);
								rosters.add(roster);
							}
					if(event!=null){
						event.onSuccess(rosters);
					}
				} else {
					if(event!=null){
						// The error text comes from msg, and falls back to message when msg is
						// null or empty. Whatever the fallback yields is passed on as is.
						String err=PreferencesUtils.isNull(json, "msg");
						if(err==null||err.length()==0){
							err=PreferencesUtils.isNull(json, "message");
						}
						event.onFailure(err);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if(event!=null){
					event.onFailure(null);
				}
			}
		} else {
			if(event!=null){
				event.onFailure(null);
			}
		}
	}
	
	
		public void getRelatedData() {
			// onStart is signalled before the request is built. The same event is also handed to
			// xutils2OKGoPost together with the parser that routes the body into handleResponse.
			if(event!=null){
				event.onStart();
			}
			String url = Constants.BUSINESS_URL + "getrelateduser.action";
			RequestParams params = new RequestParams();
            params.addBodyParameter("user.usercode", userCode);
            params.addBodyParameter("token", token);
            params.addBodyParameter("basetoken", Tools.getBasetoken());
            new OKGoHelp().xutils2OKGoPost(url, params, context, event, new IParse() {
				
				@Override
				public void parse(String response) {
					handleResponse(response);
				}
			});
	}
}
