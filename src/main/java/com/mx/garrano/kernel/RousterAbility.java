/*
 * Fetches the signed-in user's contacts and subscription accounts from HTTP endpoints, saves them
 * to the local database, and pushes profile edits back to the server for an Android Service. Each
 * JSON contact becomes a StudyRouster through fillRouster. The address-book and subscription
 * loaders also append every parsed contact to the update list shared through KernerHouse.
 * updateRousterImg later walks that list to resolve head images, then clears it. getRouster and
 * updateContanct run their loads on one background thread and post IRosterEvent messages on
 * EventBus when done; search, member listing and profile updates block the calling thread on their
 * HTTP request.
 */
package com.mx.garrano.kernel;

import android.app.Service;
import android.content.Intent;
import android.text.TextUtils;

import com.mx.garrano.Interceptor.IRosterEvent;
import com.mx.garrano.R;
import com.mx.garrano.StudyApplication;
import com.mx.garrano.control.PersonalInfoActivtyControl;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.http.HttpBase;
import com.mx.garrano.http.NetworkControl;
import com.mx.garrano.model.StudyGroup;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.HanZiToPinYin;
import com.mx.garrano.utils.ImageTools;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.apache.http.message.BasicNameValuePair;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RousterAbility {
	/**
	 * Created lazily by getRouster or updateContanct. It has a single worker, so queued load tasks
	 * never overlap each other.
	 */
	private ScheduledExecutorService executor;
	/**
	 * Set to true when a load task starts and back to false when it ends. getRouster and
	 * updateContanct read it to decide whether to queue a new task or skip.
	 */
	private boolean updating;
	private Service service;
	/**
	 * The Service supplies the Context for preferences, the database, resources and starting the
	 * head-image service.
	 */
	public RousterAbility(Service service){
		this.service = service;
		String username = PreferencesUtils.getSharePreStr(this.service,
				"account_username").trim();
		long lastTime = 0;
		// The timestamp is stored per account under the username plus "lastTime2GetAddress". An
		// empty value leaves lastTime at 0, and a non-numeric value makes Long.parseLong throw out
		// of the constructor.
		if(!StringUtils.isNullOrEmpty(PreferencesUtils.getSharePreStr(this.service, username+"lastTime2GetAddress")))
			lastTime = Long.parseLong(PreferencesUtils.getSharePreStr(this.service, username+"lastTime2GetAddress"));
		// A missing local profile or no recorded load queues getRouster. If the profile exists,
		// that task only marks the roster as loaded and posts an event.
		if(KernerHouse.instance().getMyInfo(this.service) == null || lastTime == 0)
			getRouster();
	}
	
	/**
	 * 填充联系人的值
	 * @param jo
	 */
	private void fillRouster(StudyRouster r,JSONObject jo,int toType){
		// Every string field is read through PreferencesUtils.isNull with the server's JSON key,
		// for example nickname from "nickname", pinyin from "spelling" and the short pinyin from
		// "jianpin".
		r.setJid(PreferencesUtils.isNull(jo, "jid"));
		r.setNickName(PreferencesUtils.isNull(jo, "nickname"));
		r.setHeadUrl(PreferencesUtils.isNull(jo, "himg"));
		r.setSex(PreferencesUtils.isNull(jo, "sex"));
		r.setBDAY(PreferencesUtils.isNull(jo, "bday"));
		r.setLocal(PreferencesUtils.isNull(jo, "local"));
		r.setSignature(PreferencesUtils.isNull(jo, "signature"));
		r.setNote(PreferencesUtils.isNull(jo, "note"));
		r.setPhone(PreferencesUtils.isNull(jo, "phone"));
		r.setROLE(PreferencesUtils.isNull(jo, "role"));
		r.setNamepinyin(PreferencesUtils.isNull(jo, "spelling"));
		r.setNamejianpin(PreferencesUtils.isNull(jo, "jianpin"));
		r.setFirstLogin(PreferencesUtils.isNull(jo, "firstlogin"));//是否首次登录
		String username = PreferencesUtils.getSharePreStr(service,
			"account_username").trim();
		// Only the signed-in account's own entry gets the default: if the server sends no
		// firstlogin value for it, it is treated as a first login ("1").
		if(r.getFirstLogin().length() == 0 && r.getJid().equals(username))
			r.setFirstLogin("1");
		
		// A toType of 0 means the contact keeps the server's "totype". Any other value overrides
		// it; saveRousterGroups passes 4, so every subscription contact gets toType 4 whatever the
		// JSON says.
		if(toType == 0)
			r.setToType(PreferencesUtils.isInt(jo, "totype"));
		else
			r.setToType(toType);
		r.setORGNAME(PreferencesUtils.isNull(jo, "orgname"));
		String strLev = PreferencesUtils.isNull(jo, "level");
		// Level is set only when present. A non-numeric level makes Integer.valueOf throw, and the
		// exception reaches the caller's catch block.
		if(strLev.length()>0)
			r.setLevel(Integer.valueOf(strLev));
		// When the parsed entry is the signed-in account, the account table is refreshed too (all
		// but the password); any failure there is ignored.
		try {
			if(r.getJid().equals(username))
				DBManager.Instance(service).getAccountTable().updateAccountExceptPwd(r);
		}catch (Exception e){
		}
	}
	
	/**
	 * 解析联系人的通讯录分组
	 * 
	 * @param strJson
	 */
	private void saveRousterGroups(String strJson) {
		try {
			// The raw response is parsed here again, because getPubsubContact hands over the
			// string rather than the parsed object.
			JSONObject jsonobj = new JSONObject(strJson);
			JSONArray groups = jsonobj.getJSONArray("groups");
			// An empty groups array returns before any delete, so the stored subscription contacts
			// stay as they are.
			if (groups.length() == 0)
				return;
			List<StudyGroup> listGroupSrc = new ArrayList<StudyGroup>();
			// Loads the stored groups chosen by the arguments 4 and 1; only the first result is
			// used as the target for every incoming contact.
			DBManager.Instance(service).getRousterDb().queryAddressBookGroup(listGroupSrc, 4, 1);
			if (listGroupSrc.size() == 0)
				return;
			// Existing entries selected by 4 are removed before any insert, so the server list
			// replaces them instead of being added to them.
			DBManager.Instance(service).getRousterDb().delAllRouster(4, true);
			for (int i = 0; i < groups.length(); i++) {
				JSONObject jo = groups.getJSONObject(i);
				JSONArray arrayList = jo.getJSONArray("list");
				for (int j = 0; j < arrayList.length(); j++) {
					JSONObject joList = arrayList.getJSONObject(j);
					StudyRouster item = new StudyRouster();
					// Every contact from every server group goes into the same first local group
					// and inherits its group id and toType.
					item.setGroupId(listGroupSrc.get(0).getGroupId());
					item.setpToType(listGroupSrc.get(0).getToType());
					fillRouster(item, joList,4);
					listGroupSrc.get(0).addRouster(item);
					// The contact is also queued on the shared update list so updateRousterImg can
					// resolve its head image later.
					KernerHouse.instance().getUpdateList().add(item);
				}
				// 更新数据库
				if (listGroupSrc != null && listGroupSrc.size() > 0) {
					// Contacts are written once per server group. Clearing the group afterwards
					// keeps the next group's insert from repeating them.
					DBManager.Instance(service).getRousterDb()
							.insertRousterList(listGroupSrc.get(0).getRousterList());
					listGroupSrc.get(0).clear();
				}
			}
		} catch (Exception e) {
			// Any exception ends the import silently, and the message is discarded. Groups already
			// inserted stay in the database.
			e.getMessage();
		}
	}
	
	
	/**
	 * 解析联系人通讯录分组信息
	 * @param groups
	 */
	private void saveAddressBookGroups(JSONArray groups){
		try{
			// A null or empty array leaves the stored groups unchanged.
			if(groups == null || groups.length()==0)
			    return;
			List<StudyGroup> list = new ArrayList<StudyGroup>();
			for (int i = 0; i < groups.length(); i++) {
				JSONObject jo = groups.getJSONObject(i);
				StudyGroup item = new StudyGroup();
				// The server's "code" becomes the group id, and its "sort" value is kept as the
				// group's code.
				item.setGroupId(PreferencesUtils.isNull(jo, "code"));
				item.setName( PreferencesUtils.isNull(jo, "name"));			
				item.setCode(PreferencesUtils.isNull(jo, "sort"));
				// Flag 1 marks these entries as group headers, while saveAddressBook stores its
				// groups with flag 0.
				item.setFlag(1);//通讯录
				item.setSearchType(PreferencesUtils.isNull(jo, "searchType"));
				item.setToType(PreferencesUtils.isInt(jo, "totype"));
				item.setTotal(PreferencesUtils.isInt(jo, "total"));
				item.setType(PreferencesUtils.isInt(jo, "type"));
				item.setVer(PreferencesUtils.isNull(jo, "ver"));	
				list.add(item);
			}
			// All parsed groups are written in one call; an exception while parsing any element
			// skips this write entirely.
			DBManager.Instance(service).getRousterDb().updateAddressBookGroup(list, "",1,0);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	

	/**
	 * 解析联系人通讯录信息
	 * @param groups
	 */
	private void saveAddressBook(JSONArray groups){
		try{
			if(groups == null || groups.length()==0)
				return;
			List<StudyGroup> list = new ArrayList<StudyGroup>();
			for (int i = 0; i < groups.length(); i++) {
				JSONObject jo = groups.getJSONObject(i);
				StudyGroup item = null;
				// Type 2 marks a group the server wants removed, so the local group with that code
				// is deleted and nothing is built for it.
				if (2 == PreferencesUtils.isInt(jo, "type")) {
					DBManager.Instance(service).getRousterDb()
							.deleteGroup(PreferencesUtils.isNull(jo, "code"));
				} else {					
					item = new StudyGroup();
					item.setGroupId(PreferencesUtils.isNull(jo, "code"));
					item.setName(PreferencesUtils.isNull(jo, "name"));
					item.setCode(PreferencesUtils.isNull(jo, "sort"));
					item.setFlag(0);//通讯录
					item.setSearchType(PreferencesUtils.isNull(jo, "searchType"));
					item.setToType(PreferencesUtils.isInt(jo, "totype"));
					item.setTotal(PreferencesUtils.isInt(jo, "total"));
					item.setType(PreferencesUtils.isInt(jo, "type"));
					item.setVer(PreferencesUtils.isNull(jo, "ver"));
					list.add(item);
					// A kept group must carry a "list" array. If it is missing, getJSONArray
					// throws and the whole batch is abandoned before the database update below.
					JSONArray arrayList = jo.getJSONArray("list");
					for (int j = 0; j < arrayList.length(); j++) {
						JSONObject joList = arrayList.getJSONObject(j);
						StudyRouster r = new StudyRouster();
						r.setGroupId(item.getGroupId());
						r.setpToType(item.getToType());
						// toType 0 keeps each contact's own "totype"; the group's toType is stored
						// separately as the contact's parent toType.
						fillRouster(r, joList,0);
						item.addRouster(r);
						// Queued for updateRousterImg, which runs after this method in both
						// getRouster and updateContanct.
						KernerHouse.instance().getUpdateList().add(r);
					}
				}
			}
			// 更新数据库
			DBManager.Instance(service).getRousterDb().updateAddressBookRouster(list,service);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 获取联系人通讯录分组信息
	 * @param jid
	 * @param token
	 * @param wifi true--只在wifi环境下更新联系人
	 * @return
	 */
	protected boolean getAddressBookGroup(String jid, String token, boolean wifi){
		boolean bResult = false;
		try {
			// With wifi required and no wifi connection, no request is made and false is returned.
			if (wifi && !NetworkControl.isWifi(service)){
				return bResult;
			}
			HttpBase hb = new HttpBase(service);
			List<BasicNameValuePair> valuePairs = new ArrayList<BasicNameValuePair>();
			valuePairs.add(new BasicNameValuePair("user.usercode", jid));
			valuePairs.add(new BasicNameValuePair("token", token));
			// totype is fixed at "1" for this request.
			valuePairs.add(new BasicNameValuePair("totype", "1"));
			valuePairs.add(new BasicNameValuePair("basetoken", Tools.getBasetoken()));
			String strJson = hb.HttpPost(StudyApplication.HTTP_HOST_BS
					+ "get_public_roster_group.action",
					valuePairs);
			if (!TextUtils.isEmpty(strJson)) {
				try {
					JSONObject jsonobj = new JSONObject(strJson);
					String ret = Utils.isNull(jsonobj, "ret");
					// Success requires ret to be exactly "true". saveAddressBookGroups catches its
					// own errors, so true means the groups were handed over for saving, not that
					// the write worked.
					if ("true".equals(ret)) {
						JSONArray groups = jsonobj.getJSONArray("groups");
						saveAddressBookGroups(groups);
						bResult = true;
					} else {
						bResult = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return bResult;
	}
	
	/**
	 * 获取联系人通讯录信息
	 * @param jid
	 * @param token
	 * @param wifi true--只在wifi环境下更新联系人
	 * @return
	 */
	protected boolean getAddressBookInfo(String jid, String token, boolean wifi){
		boolean bResult = false;
		try {
			if (wifi && !NetworkControl.isWifi(service)){
				return bResult;
			}
			HttpBase hb = new HttpBase(service);
			List<BasicNameValuePair> valuePairs = new ArrayList<BasicNameValuePair>();
			valuePairs.add(new BasicNameValuePair("jid", jid));
			valuePairs.add(new BasicNameValuePair("token", token));
			
			valuePairs.add(new BasicNameValuePair("basetoken", Tools.getBasetoken()));
			
			// Collects the version of every stored group so the server can decide what to send.
			// For stored versions "3", "" and "7", the value sent is "3,7," with a trailing comma.
			List<StudyGroup> list = new ArrayList<StudyGroup>();
			DBManager.Instance(service).getRousterDb().queryAddressBookGroup(list, 0,0);
			StringBuilder sb = new StringBuilder();
			for(int k = 0; k < list.size(); k++){
				if(list.get(k).getVer().length()>0){
					sb.append(list.get(k).getVer());
					sb.append(",");
				}
			}
			String strVersion = sb.toString();
			// With no stored versions, the parameter is sent as an empty string.
			if(StringUtils.isNullOrEmpty(strVersion))
				valuePairs.add(new BasicNameValuePair("ver", ""));
			else
				valuePairs.add(new BasicNameValuePair("ver", strVersion));
							
			String strJson = hb.HttpPost(StudyApplication.HTTP_HOST_BS
					+ "get_public_roster.action",
					valuePairs);
			if (!TextUtils.isEmpty(strJson)) {
				try {
					JSONObject jsonobj = new JSONObject(strJson);
					String ret = Utils.isNull(jsonobj, "ret");
					// As with the group request, only an exact "true" counts as success; any other
					// value or a parse failure returns false.
					if ("true".equals(ret)) {
						JSONArray groups = jsonobj.getJSONArray("groups");
						saveAddressBook(groups);
						bResult = true;
					} else {
						bResult = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}		
		return bResult;
	}
	
	/**
	 * 获取我的订阅号成员,存在List里面，返回false发生异常，否则返回true
	 */
	public Boolean getPubSubMember(List<StudyRouster> list){
		// A boxed Boolean that is only ever set to true or false here, never null.
		Boolean flag = false;
		try {
			HttpBase hb = new HttpBase(service);
			List<BasicNameValuePair> valuePairs = new ArrayList<BasicNameValuePair>();
			String token = com.campus.conmon.PreferencesUtils.getSharePreStr(service, "TOKEN");
			valuePairs.add(new BasicNameValuePair("token", token));
			String jid = PreferencesUtils.getSharePreStr(service,
					"account_username").trim();
			valuePairs.add(new BasicNameValuePair("jid", jid));
			valuePairs.add(new BasicNameValuePair("type", "0"));
			valuePairs.add(new BasicNameValuePair("ver", ""));
			valuePairs.add(new BasicNameValuePair("basetoken", Tools.getBasetoken()));
			String strJson = hb.HttpPost(StudyApplication.GET_PUSUB_STRING, valuePairs);
			if (!TextUtils.isEmpty(strJson)) {
				try {
					JSONObject jsonobj = new JSONObject(strJson);
					String ret = PreferencesUtils.isNull(jsonobj, "ret");
					// Any ret other than the literal "false", including a missing one, is treated
					// as success.
					if (!"false".equals(ret)) {
						JSONArray groups = jsonobj.getJSONArray("groups");
						// Only the first group's list is read; other groups in the response are
						// ignored.
						JSONObject jArray = groups.getJSONObject(0);
						JSONArray array = jArray.getJSONArray("list");
						// Results are appended to the caller's list without clearing it, so
						// earlier contents stay.
						List<StudyRouster> j_list = list;
						for (int i = 0; i < array.length(); i++) {
							JSONObject joList = array.getJSONObject(i);
							StudyRouster r = new StudyRouster();
							// If a member is the signed-in account, fillRouster also rewrites the
							// account table as a side effect.
							fillRouster(r, joList,0);
							j_list.add(r);
						}
						flag = true;
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * 获取订阅号联系人
	 * @param wifi true--只在wifi环境下更新联系人
	 * @return
	 */
	public boolean getPubsubContact(boolean wifi){
		// Uses the same endpoint and parameters as getPubSubMember, but saves the result to the
		// database instead of returning it.
		boolean bResult = false;
		try {
			if (wifi && !NetworkControl.isWifi(service)){
				return bResult;
			}
			HttpBase hb = new HttpBase(service);
			List<BasicNameValuePair> valuePairs = new ArrayList<BasicNameValuePair>();
			String token = com.campus.conmon.PreferencesUtils.getSharePreStr(service, "TOKEN");
			valuePairs.add(new BasicNameValuePair("token", token));
			String jid = PreferencesUtils.getSharePreStr(service,
					"account_username").trim();
			valuePairs.add(new BasicNameValuePair("jid", jid));
			valuePairs.add(new BasicNameValuePair("type", "0"));
			valuePairs.add(new BasicNameValuePair("ver", ""));
			valuePairs.add(new BasicNameValuePair("basetoken", Tools.getBasetoken()));
			String strJson = hb.HttpPost(StudyApplication.GET_PUSUB_STRING, valuePairs);
			if (!TextUtils.isEmpty(strJson)) {
				try {
					String ver = Utils.isNull(new JSONObject(strJson), "ver");
					// This condition holds whether ver is empty or not, so any response that
					// parses as JSON is passed on to saveRousterGroups.
					if (!ver.equals("") || ver.length() == 0) {
						saveRousterGroups(strJson);
						bResult = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
		}
		return bResult;
	}
	
	
	//邀请订阅号
	public int getPubsubList(String jid, List<StudyRouster> list){
		// Requests a single page of at most 200 entries; later pages are never fetched.
		List<BasicNameValuePair> valuePairs = new ArrayList<BasicNameValuePair>();
		String token = com.campus.conmon.PreferencesUtils.getSharePreStr(service, "TOKEN");
		BasicNameValuePair b1 = new BasicNameValuePair("token", token);
		BasicNameValuePair b2 = new BasicNameValuePair("jid", jid);
		BasicNameValuePair b3 = new BasicNameValuePair("pageIndex", "1");
		BasicNameValuePair b4 = new BasicNameValuePair("pageSize", "200");
		valuePairs.add(b1);
		valuePairs.add(b2);
		valuePairs.add(b3);
		valuePairs.add(b4);
		valuePairs.add(new BasicNameValuePair("basetoken", Tools.getBasetoken()));
		HttpBase hb = new HttpBase(service);
		String strJson = hb.HttpPost(StudyApplication.GET_PUBSUB_MEMBER, valuePairs);
		if (!TextUtils.isEmpty(strJson)) {
			try {
				JSONObject jsonobj = new JSONObject(strJson);
				String ret = PreferencesUtils.isNull(jsonobj, "ret");
				// Any ret other than "false" is accepted, and the "lists" array is then required.
				if (!"false".equals(ret)) {
					JSONArray array = jsonobj.getJSONArray("lists");
					List<StudyRouster> j_list = list;
					for (int i = 0; i < array.length(); i++) {
						JSONObject joList = array.getJSONObject(i);
						StudyRouster r = new StudyRouster();
						fillRouster(r, joList,0);
						j_list.add(r);
					}
					// The returned count is the caller's list size after appending, so entries the
					// list already held are counted too.
					return list.size(); //查询成功
				} else {
					return 0;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// If parsing fails partway, contacts added before the failure stay in the list and are
			// counted.
			return list.size();
		}
		return 0;
	}
	
	/**
	 * 开启异步线程获取联系人信息
	 */
	public void getRouster() {
		// The single-thread pool is created on first use and reused, so queued loads run one at a
		// time. The updating flag is set inside the task, so two calls made before the first task
		// starts can both pass this check and queue one after the other.
		if(executor == null)
			executor = new ScheduledThreadPoolExecutor(1);
		if(!updating)
			executor.execute(new Runnable(){
				@Override
				public void run() {
					// Set inside the task, so the check that queued it may have read a stale
					// value.
					updating = true;
					// Once KernerHouse marks the roster as loaded, later calls do nothing.
					if(KernerHouse.instance().bIsLoadRouster()){
						updating = false;
						return;
					}
					// Only a missing local profile triggers the network load. Otherwise the data
					// already stored counts as loaded and listeners are just notified.
					if (KernerHouse.instance().getMyInfo(service) == null) {
						String username = PreferencesUtils.getSharePreStr(service,
								"account_username").trim();
						String token = com.campus.conmon.PreferencesUtils
								.getSharePreStr(service, "TOKEN");
						// 保存通讯录分组信息
						getAddressBookGroup(username, token,false);
						// 保存通讯录信息
						getAddressBookInfo(username, token,false);
						//获取订阅号联系人
						getPubsubContact(false);
						// wifi is false here, so images are handled on any network.
						updateRousterImg(false);
						EventBus.getDefault().post(new IRosterEvent(IRosterEvent.RousterOperate.updateAddressBook));
						// The flag is cleared before the timestamp is written, so a new task can
						// be queued in between.
						updating = false;
						// Stores the completion time that the constructor checks, so later
						// instances skip the automatic load.
						PreferencesUtils.putSharePre(service, username+"lastTime2GetAddress", System.currentTimeMillis() + "");
					}
					else{
						KernerHouse.instance().setLoadRouster(true);
						EventBus.getDefault().post(new IRosterEvent(IRosterEvent.RousterOperate.updateAddressBook));
						updating = false;
					}					
				}
			});
	}

	
	//搜索
	public int searchRouster(String jid, List<StudyRouster> list){
		// Fetches one page of up to 100 matches and appends them to the caller's list.
		List<BasicNameValuePair> valuePairs = new ArrayList<BasicNameValuePair>();
		String token = com.campus.conmon.PreferencesUtils.getSharePreStr(service, "TOKEN");
		BasicNameValuePair b1 = new BasicNameValuePair("token", token);
		BasicNameValuePair b2 = new BasicNameValuePair("jid", jid);
		BasicNameValuePair b3 = new BasicNameValuePair("page", "1");
		BasicNameValuePair b4 = new BasicNameValuePair("count", "100");
		valuePairs.add(b1);
		valuePairs.add(b2);
		valuePairs.add(b3);
		valuePairs.add(b4);
		valuePairs.add(new BasicNameValuePair("basetoken", Tools.getBasetoken()));
		HttpBase hb = new HttpBase(service);
		String strJson = hb.HttpPost(StudyApplication.SEARCH_USER_STRING, valuePairs);
		if (!TextUtils.isEmpty(strJson)) {
			try {
				JSONObject jsonobj = new JSONObject(strJson);
				String ret = PreferencesUtils.isNull(jsonobj, "ret");
				if (!"false".equals(ret)) {
					JSONArray array = jsonobj.getJSONArray("list");
					List<StudyRouster> j_list = list;
					for (int i = 0; i < array.length(); i++) {
						JSONObject joList = array.getJSONObject(i);
						StudyRouster r = new StudyRouster();
						fillRouster(r, joList,0);
						j_list.add(r);
					}
					// Returns the list size, which includes any entries the caller passed in.
					return list.size(); //查询成功
				} else {
					return 0;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// On a parse error, the contacts already parsed are kept and counted.
			return list.size();
		}
		return 0;
	}
	
	/**
	 * 开启异步线程更新联系人信息
	 * @param type 4--只更新订阅号，其他--更新通讯录（不含订阅号）
	 * @param wifi true--只在wifi环境下更新联系人
	 * @return
	 */
	public boolean updateContanct(final int type, final boolean wifi){
		if(executor == null)
			executor = new ScheduledThreadPoolExecutor(1);
		if(!updating)
			executor.execute(new Runnable(){
				@Override
				public void run() {
					updating = true;
					// Without a network connection the task ends with no request and no event, so
					// listeners are not notified.
					if(!StudyApplication.mIsNetConnect)
					{
						updating = false;
						return;
					}
					// Clearing first ensures updateRousterImg only sees contacts fetched by this
					// run.
					KernerHouse.instance().getUpdateList().clear();
					
					String username = PreferencesUtils.getSharePreStr(service,
							"account_username").trim();
					String token = com.campus.conmon.PreferencesUtils
							.getSharePreStr(service, "TOKEN");
					// Type 4 refreshes subscription contacts only; any other value refreshes the
					// address book without subscriptions.
					if(type == 4){
						getPubsubContact(wifi);
						updateRousterImg(wifi);
						EventBus.getDefault().post(new IRosterEvent(IRosterEvent.RousterOperate.updatePubsub));
					}else{
						// 保存通讯录分组信息
						getAddressBookGroup(username, token,wifi);
						// 保存通讯录信息
						getAddressBookInfo(username, token,wifi);
						updateRousterImg(wifi);
						EventBus.getDefault().post(new IRosterEvent(IRosterEvent.RousterOperate.updateAddressBookExceptPubsub));
						// Only the address-book path records the load time; a subscription-only
						// refresh leaves it unchanged.
						PreferencesUtils.putSharePre(service, username+"lastTime2GetAddress", System.currentTimeMillis() + "");
					}	
					updating = false;
				}
			});
		else{
			// When a load is already running, listeners still get the matching event so they can
			// redraw from the stored data, and false tells the caller nothing was queued.
			if(type == 4){
				EventBus.getDefault().post(new IRosterEvent(IRosterEvent.RousterOperate.updatePubsub));
			}else{
				EventBus.getDefault().post(new IRosterEvent(IRosterEvent.RousterOperate.updateAddressBookExceptPubsub));
			}
			return false;
		}
		// True means a task was queued, not that the refresh has finished.
		return true;
	}
	
	
	/**
	 * 修改订阅号信息
	 */
	public boolean updatePubsubInfo(StudyRouster user){
		boolean bResult = false;
		List<BasicNameValuePair> valuePairs = new ArrayList<BasicNameValuePair>();
		String token = com.campus.conmon.PreferencesUtils.getSharePreStr(service, "TOKEN");
		BasicNameValuePair b1 = new BasicNameValuePair("token", token);
		BasicNameValuePair b2 = new BasicNameValuePair("jid", user.getJid());
		valuePairs.add(b1);
		valuePairs.add(b2);
		valuePairs.add(new BasicNameValuePair("basetoken", Tools.getBasetoken()));
		// Only a non-empty head URL and a non-empty signature are sent, so blank values leave the
		// server's copy unchanged.
		if (user.getHeadUrl()!=null && user.getHeadUrl().length()>0) {
			valuePairs.add(new BasicNameValuePair("himg", user.getHeadUrl()));
		}
		if (user.getSignature()!=null && user.getSignature().length()>0) {
			valuePairs.add(new BasicNameValuePair("signature", user.getSignature()));
		}
		HttpBase hb = new HttpBase(service);
		String strJson = hb.HttpPost(
				StudyApplication.MODIFY_PUBSUB_STRING, valuePairs);
		if (!TextUtils.isEmpty(strJson)) {
			JSONObject jsonobj = null;
			try {
				jsonobj = new JSONObject(strJson);
				String ret = PreferencesUtils.isNull(jsonobj, "ret");
				// Only an explicit "false" fails. A response that does not parse as JSON falls
				// through to the local update and returns true.
				if ("false".equals(ret)) {
					return false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			//更新本地数据库
			DBManager.Instance(service).getRousterDb().updateRouster(user);
			// Listeners are told the subscription data changed after the local row is rewritten.
			EventBus.getDefault().post(new IRosterEvent(IRosterEvent.RousterOperate.updatePubsub));
			bResult = true;
		}
		return bResult;
	}
	
	
	
	/**
	 * 更新基本资料
	 * @param user
	 * @return
	 */
	public boolean updateRouster(StudyRouster user){
		boolean bResult = false;
		List<BasicNameValuePair> valuePairs = new ArrayList<BasicNameValuePair>();
		String token = com.campus.conmon.PreferencesUtils.getSharePreStr(service, "TOKEN");
		BasicNameValuePair b1 = new BasicNameValuePair("token", token);
		BasicNameValuePair b2 = new BasicNameValuePair("jid", user.getJid());
		// basetoken is placed before token and jid here; the other requests add it last.
		valuePairs.add(new BasicNameValuePair("basetoken", Tools.getBasetoken()));
		valuePairs.add(b1);
		valuePairs.add(b2);
		if (user.getHeadUrl()!=null && user.getHeadUrl().length()>0) {
			valuePairs.add(new BasicNameValuePair("himg", user.getHeadUrl()));
		}
		// An empty nickname is sent as a single space and an empty signature as two spaces, so
		// both fields are always present in the request.
		if (user.getNickName()!=null && user.getNickName().length()>0) {
			valuePairs.add(new BasicNameValuePair("nickname", user.getNickName()));
		}
		else
			valuePairs.add(new BasicNameValuePair("nickname", " "));
		if (user.getSignature()!=null && user.getSignature().length()>0) {
			valuePairs.add(new BasicNameValuePair("signature", user.getSignature()));
		}
		else
			valuePairs.add(new BasicNameValuePair("signature", "  "));
		if (user.getSex()!=null && user.getSex().length()>0) {
			valuePairs.add(new BasicNameValuePair("sex", user.getSex()));
		}
		HttpBase hb = new HttpBase(service);
		String strJson = hb.HttpPost(
				StudyApplication.MODIFY_PERSON_STRING, valuePairs);
		if (!TextUtils.isEmpty(strJson)) {
			JSONObject jsonobj = null;
			try {
				jsonobj = new JSONObject(strJson);
				String ret = PreferencesUtils.isNull(jsonobj, "ret");
				if ("false".equals(ret)) {
					// The server's message is kept in a static field that
					// PersonalInfoActivtyControl can read after this returns false.
					PersonalInfoActivtyControl.errorMsg = PreferencesUtils.isNull(jsonobj, "msg");
					return false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Both pinyin forms are rebuilt from the new nickname before saving, so local search
			// by pinyin matches the edited name.
			user.setNamepinyin(HanZiToPinYin.converterToSpellEx(user.getNickName()));
			user.setNamejianpin(HanZiToPinYin.converterToSpell(user.getNickName()));
			String cacheUserName = PreferencesUtils.getSharePreStr(service,"account_username");
			// The signed-in account's edit updates every roster row with the same jid plus the
			// account table; anyone else's edit updates only their own row.
			if(user.getJid().equals(cacheUserName)){
				//更新本地数据库 包括我的信息
				DBManager.Instance(service).getRousterDb().updateSameJidRouster(user);
				DBManager.Instance(service).getAccountTable().updateAccountExceptPwd(user);
			}
			else{
				//更新本地数据库
				DBManager.Instance(service).getRousterDb().updateRouster(user);
			}			
			// Posted only after the database write, so listeners read the updated rows.
			EventBus.getDefault().post(new IRosterEvent(IRosterEvent.RousterOperate.updateFriend));
			bResult = true;
		}
		return bResult;
	}
	
	/**
	 * Resolves head images for every contact queued on the shared update list and saves each
	 * contact back to the database. It is called after the loaders fill the list.
	 */
	public void updateRousterImg(boolean wifi){
		try{
			// The size is read once, so contacts added to the list while this loop runs are not
			// visited.
			final int size = KernerHouse.instance().getUpdateList().size();
			// The wifi check runs before each item, so losing wifi partway stops the loop with the
			// rest of the list still queued.
			for (int i = 0; i < size; i++) {
				// 非wifi环境下直接返回，保留待更新列表
				if (wifi && !NetworkControl.isWifi(service))
					return;
				final StudyRouster item = KernerHouse.instance().getUpdateList().get(i);
				final String headUrl = item.getHeadUrl();
				if (headUrl != null && headUrl.length() > 0) {
					try {
						// The two default avatar names map to bundled circular drawables read
						// directly into the contact, with no download.
						if (headUrl.endsWith("head_girl.png")) {
							item.setHeadImage(ImageTools
									.readStream(service.getResources()
											.openRawResource(
													R.drawable.head_girl_circle)));
						} else if (headUrl.endsWith("head_boy.png")) {
							item.setHeadImage(ImageTools
									.readStream(service.getResources()
											.openRawResource(
													R.drawable.head_boy_circle)));
						} else {
							// Any other URL is handed to LoadHeadImgIntentSetvice and loaded
							// separately; this method does not wait for it.
							Intent srv = new Intent(service, LoadHeadImgIntentSetvice.class);
							srv.putExtra("url", headUrl);
							service.startService(srv);
						}
						// The contact is saved right away whether or not its image has been loaded
						// yet.
						DBManager.Instance(service).getRousterDb().updateRouster(item);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Reached only when every item was visited, so the list is emptied after a full pass.
			KernerHouse.instance().getUpdateList().clear();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
