/*
 * Lists the exam task groups passed in the "groups" extra, keeping only those the current user may
 * manage. Tapping a group opens SelectSchoolActivity with an empty selection for it. A group
 * counts as manageable when its charge user code contains the stored USER_CODE or when
 * Constant.canDelectAddSchool accepts it. The chosen group is stored through Constant.setGroupBean
 * and cleared in onDestroy. A 105 result from the school screen is passed up, and close events
 * from the bus finish the screen.
 */
package com.campus.specialexamination.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.application.MyApplication;
import com.campus.baseadapter.CommonAdapter;
import com.campus.conmon.SchoolData;
import com.campus.specialexamination.AdapterHelp;
import com.campus.specialexamination.Constant;
import com.campus.specialexamination.bean.ExamTaskGroupBean;
import com.campus.specialexamination.interceptor.IExamEvent;
import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SelectGroupActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private CommonAdapter groupAdapter;
	private ArrayList<ExamTaskGroupBean> groups = new ArrayList<ExamTaskGroupBean>();
	private ListView groupListView;

	private void initViews() {
		findViewById(R.id.tv_back).setOnClickListener(this);
		findViewById(R.id.tv_save).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tv_title)).setText("选择一个分组");
		groupListView = (ListView) findViewById(R.id.lv_group);
		groupListView.setDivider(null);
		// Walks backwards so that removing index i does not shift the entries still to be checked.
		for (int i = groups.size() - 1; i >= 0; i--) {
			if (!canManageGroup(groups.get(i)))
				groups.remove(i);
		}
		groupAdapter = new AdapterHelp(this).getGroupAdapter(groups);
		groupListView.setAdapter(groupAdapter);
		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Stored before the school screen starts; onDestroy clears it again.
				Constant.setGroupBean(SelectGroupActivity.this,
						groups.get(position));

				List<ExamTaskGroupBean> groupList = new ArrayList<ExamTaskGroupBean>();
				
				groupList.add(groups.get(position));

				ArrayList<SchoolData> schoolList = new ArrayList<SchoolData>();
				Intent intent = new Intent(SelectGroupActivity.this,
						SelectSchoolActivity.class);
				intent.putExtra("schoolList", schoolList);
				intent.putExtra("canDelectAddSchool", Constant.canDelectAddSchool(groupList));
				// Repeats the charger test from canManageGroup here because the flag itself is
				// passed on to the school screen.
				boolean isGroupCharger = false;
				String usercode = PreferencesUtils.getSharePreStr(
						MyApplication.getInstance(), "USER_CODE");
				if(groupList!=null && groupList.size() > 0){
					for(ExamTaskGroupBean groupBean : groupList){
	                    if(groupBean.getGroupchargeusercode()!=null && groupBean.getGroupchargeusercode().contains(usercode)){
	                    	isGroupCharger = true;
	                    }
					}					
				}
				if(!canManageGroup(groups.get(position))){
					Tools.toast(SelectGroupActivity.this,
							"没有添加权限", "没有添加权限", Toast.LENGTH_SHORT);
					return;
				}
				intent.putExtra("isGroupCharger", isGroupCharger);
				intent.putExtra("from", 1);	
				intent.putExtra("creatOrgId", getIntent().getStringExtra("creatOrgId"));
				startActivityForResult(intent, 105);
			}
		});
	}
	
	/**
	 * Wraps the group in a one-element list because Constant.canDelectAddSchool takes a list. The
	 * charge code is tested with contains against the USER_CODE read from preferences.
	 */
	private boolean canManageGroup(ExamTaskGroupBean group){
		boolean isGroupCharger = false;
		List<ExamTaskGroupBean> groupList = new ArrayList<ExamTaskGroupBean>();
		groupList.add(group);
		String usercode = PreferencesUtils.getSharePreStr(
				MyApplication.getInstance(), "USER_CODE");
		if(groupList!=null && groupList.size() > 0){
			for(ExamTaskGroupBean groupBean : groupList){
                if(groupBean.getGroupchargeusercode()!=null && groupBean.getGroupchargeusercode().contains(usercode)){
                	isGroupCharger = true;
                }
			}					
		}
		return isGroupCharger||Constant.canDelectAddSchool(groupList);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 105 means the school selection finished, so this screen also closes and passes
		// 105 up with an empty intent.
		if(requestCode == 105 && resultCode == 105){
			Intent intent = new Intent();
			setResult(105, intent);
			finish();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		default:
			break;
		case R.id.tv_back:
			finish();
			break;
		}
	}

	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_group);
		EventBus.getDefault().register(this);
		// A missing extra yields an empty list, so initViews shows no rows.
		groups = (ArrayList<ExamTaskGroupBean>) getIntent()
				.getSerializableExtra("groups");
		if (groups == null)
			groups = new ArrayList<ExamTaskGroupBean>();
		initViews();
	}

	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		Constant.setGroupBean(this, null);
	}

	/**
	 * Either close status finishes this screen.
	 */
	public void onEventMainThread(IExamEvent event) {
		if (event.getStatus() == IExamEvent.IStatus.close2modelmain
				|| event.getStatus() == IExamEvent.IStatus.close2task) {
			finish();
		}
	}
}
