/*
 * Loads an emergency contact directory for the plan code in the SafeTrainStruct extra and shows it
 * as a grouped, always-expanded list inside a pull-to-refresh view. loadContacts sends the
 * request. Its callback closes the progress dialog, then either shows a network failure view or
 * parses the JSON into the shared contacts list. After parsing, the groups are sorted by code,
 * each group is expanded, and the empty helper switches between the empty view and the content
 * view. Pull-to-refresh and the retry buttons both call loadContacts again, which refills the same
 * list the adapter holds.
 */
package com.campus.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.adapter.ContactsAdapter;
import com.campus.application.MyApplication;
import com.campus.conmon.ContacPserson;
import com.campus.conmon.ContactStruct;
import com.campus.conmon.HttpGetNetData;
import com.campus.conmon.SafeTrainStruct;
import com.campus.conmon.Utils;
import com.campus.empty.CommonEmptyHelper;
import com.campus.http.NetworkControl;
import com.campus.progress.CashProgress;
import com.mx.garrano.R;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.RTPullListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应急通讯录
 * 
 *
 */
public class ContactsActivity extends BaseActivity implements View.OnClickListener {
	private SafeTrainStruct safeTrain;
	private CashProgress progress;
	/**
	 * Shared with ContactsAdapter; parseContacts clears and refills it in place and then notifies
	 * the adapter.
	 */
	private ArrayList<ContactStruct> contacts = new ArrayList<ContactStruct>();
	private ExpandableListView expandList;
	private ContactsAdapter adapter;
	private RTPullListView refreshList;
	private View contentView;
	private LayoutInflater inflater;
	private CommonEmptyHelper emptyHelper;
	/**
	 * Taken from the "from" extra and passed to getContacts on every request.
	 */
	private int fromType = 0;

	/**
	 * Retry action shared by the failure views and the empty view.
	 */
	private View.OnClickListener retryListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			loadContacts();
		}
	};

	/*
	 * 请求应急通讯录数据
	 */
	private void loadContacts() {
		try {
			// The extra is read again on each load. If it is absent, getYaCode throws and the
			// outer catch shows the type-1 failure view.
			safeTrain = (SafeTrainStruct) getIntent().getSerializableExtra("safetraincoderkey");
			MyApplication.getInstance().getNetInterFace().getContacts(safeTrain.getYaCode(), fromType,new HttpGetNetData.HttpGetInterFace() {
				@Override
				public void onResult(String responseString) {
					refreshList.finishRefresh();
					// Cleared after dismissal so a later callback does not close the same dialog
					// twice.
					if (progress != null) {
						progress.chanelProgress();
						progress = null;
					}
					// The type-0 failure view appears only for an empty response with no network.
					// An empty response while online goes on to parsing, where new JSONObject("")
					// throws and the type-1 failure view is shown.
					if (TextUtils.isEmpty(responseString) && !NetworkControl.getNetworkState(ContactsActivity.this)) {
						refreshList.finishRefresh();
						emptyHelper.showFailView(0, retryListener);
						Tools.toast(ContactsActivity.this, "请检查您的网络", "", Toast.LENGTH_SHORT);
					} else {
						try {
							// 解析获得的数据
							parseContacts(responseString);
						} catch (Exception e) {
							refreshList.finishRefresh();
							emptyHelper.showFailView(1, retryListener);
							Tools.toast(ContactsActivity.this, "应急通讯录获取失败", "应急通讯录获取失败", Toast.LENGTH_SHORT);
							// Returning here skips group expansion and the empty/content switch.
							return;
						}
						// Groups are expanded in code because group clicks are consumed below, so
						// the user cannot open them.
						for (int i = 0; i < contacts.size(); i++) {
							expandList.expandGroup(i);
						}
						if (ListUtils.isEmpty(contacts)) {
							emptyHelper.showEmptyView("暂无相关数据", R.drawable.img_nolist, "重新加载", retryListener);
						} else {
							emptyHelper.showContentView();
						}
					}
				}

				@Override
				public void onStart() {
					progress = new CashProgress(ContactsActivity.this);
					progress.showProgress(DateUtil.getString(ContactsActivity.this, R.string.contacts_get));
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			refreshList.finishRefresh();
			emptyHelper.showFailView(1, retryListener);
		}
	}

	/*
	 * 解析获得的数据
	 */
	private void parseContacts(String response) throws JSONException {
		// Expected shape: data.solutionTaskList[], where each entry has groupCode, groupName and
		// userlist[]. A missing data, list or userlist throws JSONException to the caller.
		JSONObject object = new JSONObject(response).getJSONObject("data");
		JSONArray rootArray = object.getJSONArray("solutionTaskList");
		// The list is cleared only after both top-level lookups succeed, so a response without
		// them keeps the previous groups. A throw inside the loop leaves only the groups added so
		// far.
		contacts.clear();
		JSONObject obj = null;
		ContactStruct contract = null;
		for (int i = 0; i < rootArray.length(); i++) {
			obj = (JSONObject) rootArray.get(i);
			contract = new ContactStruct();
			contract.setGroupCode(Utils.isNull(obj, "groupCode"));
			contract.setGroupName(Utils.isNull(obj, "groupName"));
			JSONArray userArray = obj.getJSONArray("userlist");
			JSONObject userObj = null;
			ContacPserson userStruct = null;
			for (int j = 0; j < userArray.length(); j++) {
				userObj = (JSONObject) userArray.get(j);
				userStruct = new ContacPserson();
				userStruct.setUserChecked(Utils.getBoolean(userObj, "userChecked"));
				userStruct.setUserCode(Utils.isNull(userObj, "userCode"));
				userStruct.setUserName(Utils.isNull(userObj, "userName"));
				userStruct.setUserPhone(Utils.isNull(userObj, "userPhone"));
				userStruct.setUserImg(Utils.isNull(userObj, "userImg"));
				contract.addChild(userStruct);
			}
			contacts.add(contract);
		}
		// Sorting uses string order on groupCode, so "10" sorts before "2".
		Collections.sort(contacts, comparator);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Compares group codes by String.compareTo.
	 */
	Comparator<ContactStruct> comparator = new Comparator<ContactStruct>() {
		public int compare(ContactStruct o1, ContactStruct o2) {
			return o1.getGroupCode().compareTo(o2.getGroupCode());
		}
	};

	/**
	 * 初始化头部控件
	 */
	private void initHeader(String textContent) {
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		TextView center_text = (TextView) findViewById(R.id.content_info);
		center_text.setText(textContent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_back_layout:// 返回
		case R.id.back_btn:// 返回
		// Tapping the title text also closes the screen.
		case R.id.content_info:
			this.finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 加载布局文件
		setContentView(R.layout.campus_expandable_activity);
		findViewById(R.id.tv_titledivider).setVisibility(View.GONE);
		fromType = getIntent().getIntExtra("from", 0);
		inflater = LayoutInflater.from(this);
		// This second inflation is used only to supply a Context to the adapter.
		contentView = inflater.inflate(R.layout.campus_expandable_activity, null);
		refreshList = (RTPullListView) findView(R.id.refresh_contact);
		adapter = new ContactsAdapter(contentView.getContext(), contacts);
		expandList = (ExpandableListView) findViewById(R.id.expand);
		expandList.setAdapter(adapter);
		// 不可点击
		expandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView arg0, View arg1, int arg2, long arg3) {
				// Returning true consumes the click, so groups never collapse.
				return true;
			}
		});
		// Removes the expand/collapse arrow, since groups stay open.
		expandList.setGroupIndicator(null);
		initHeader(DateUtil.getString(this, R.string.train_contacts));
		emptyHelper = new CommonEmptyHelper(refreshList, expandList);
		refreshList.setRefreshListener(new RTPullListView.RefreshListener() {
			@Override
			public void onRefresh(RTPullListView view) {
				loadContacts();
			}
		});
		loadContacts();
	}
}
