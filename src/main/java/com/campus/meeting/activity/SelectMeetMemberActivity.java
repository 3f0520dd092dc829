/*
 * Lets the user pick one host from the meeting members the caller passes in, and returns that
 * choice. onCreate reads the member list, the group list and the current host from intent extras.
 * initViews then builds the expandable list, and loadGroups wraps the members in a single group
 * with only the host ticked. The host field is replaced through onFresh and handed back under
 * "addMembers" when the save button is tapped. initTitleBar must run before initViews, because
 * loadGroups toggles the save button and updateSelectedNames writes to a view that initViews looks
 * up.
 */
package com.campus.meeting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.mx.garrano.R;
import com.mx.garrano.adapter.FastSelExpandable;
import com.mx.garrano.model.StudyGroup;
import com.mx.garrano.model.StudyRouster;

import java.util.ArrayList;
import java.util.List;

public class SelectMeetMemberActivity extends BaseActivity implements View.OnClickListener {

	private TextView saveButton, titleView, selectNameView;

	private FastSelExpandable adapter;
	private ExpandableListView listView;
	private List<StudyRouster> selectedRousters = new ArrayList<StudyRouster>();
	/**
	 * The chosen host, read from the "hostRouster" extra, ticked in the list by jid, replaced by
	 * onFresh and returned on save. It is null if the caller sent no host.
	 */
	private StudyRouster host;

	private List<StudyRouster> selectedMembers = new ArrayList<StudyRouster>();
	private List<StudyRouster> rousters = new ArrayList<StudyRouster>();
	private List<StudyGroup> groups = new ArrayList<StudyGroup>();
	private List<StudyRouster> groupRousters = new ArrayList<StudyRouster>();

	private String selectedNames="";




	private void initViews() {
		listView = (ExpandableListView)findViewById(R.id.expand_listview);

		adapter = new FastSelExpandable(this);
		listView.setAdapter(adapter);
		listView.setGroupIndicator(null);

		selectNameView=(TextView) findViewById(R.id.tv_selectname);
		// The selected-names strip stays hidden on this screen, although updateSelectedNames still
		// fills its text.
		findViewById(R.id.layout_selectname).setVisibility(View.GONE);


		this.loadGroups();
	}

	private void initTitleBar(String text) {
		findViewById(R.id.left_back_layout).setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.content_info);
		titleView.setText(text);
		saveButton = (TextView) findViewById(R.id.tv_save_modify);
		saveButton.setText("确定");
		saveButton.setOnClickListener(this);
	}

	/**
	 * Wraps the caller's member list itself, not a copy, in one group with id and name "1".
	 * Setting sel flags on the group's members therefore changes the objects in rousters. The flag
	 * parameter is not read.
	 */
	private void addDefaultGroup(List<StudyGroup> listGroup1, int flag) {
		//默认分组
		StudyGroup defaultGroup = new StudyGroup();
		defaultGroup.setGroupId("1");
		defaultGroup.setName("1");
		defaultGroup.setListRousters(rousters);

		listGroup1.add(defaultGroup);

		return;
	}

	private void loadGroups() {
		List<StudyGroup> grouplist=new ArrayList<StudyGroup>();




		List<StudyGroup> groups1;
		List<StudyRouster> rousters1;
		// Empty placeholders are used only when both extras are missing; otherwise the fields are
		// used as they are and the name strip is filled.
		if((groups==null && rousters==null) ) {
			groups1 = new ArrayList<StudyGroup>();
			rousters1 = new ArrayList<StudyRouster>();
		}
		else{
			groups1 = groups;
			rousters1 = rousters;
			updateSelectedNames();
		}

		boolean nodata=true;
		if(groups1 != null && groups1.size()!=0 ) {nodata=false;}
			else if(rousters1 != null && rousters1.size()!=0 ) {nodata=false;}
		// The save button is shown when at least one group or one member was passed in.
		if(nodata){saveButton.setVisibility(View.GONE);}
				   else
					{saveButton.setVisibility(View.VISIBLE);}


		selectedRousters =groupRousters;
		grouplist.clear();

		this.addDefaultGroup(grouplist,1);



		// Example: with members of jid a, b and c and host b, only b ends up with sel true; with
		// no host, every member is unticked.
		for(int i=0;i<grouplist.get(0).getRousterList().size();i++) {
			//主持人默认选中，其余取消选中
			if(host!=null&&host.getJid().equals(grouplist.get(0).getRousterList().get(i).getJid())) {
				grouplist.get(0).getRousterList().get(i) .setSel(true);
				continue;
			}

			grouplist.get(0).getRousterList().get(i) .setSel(false);
		}
		selectedNames="";
		adapter.SetType(0);
		adapter.setGroups(grouplist);
		// Group 0 is the only group, so expanding it shows the full member list at once.
		listView.expandGroup(0);
		return;

		}



	/**
	 * Joins the group names with commas when any groups were passed, otherwise the member
	 * nicknames; groups A and B give "A,B". The result goes to selectNameView, which must already
	 * have been looked up.
	 */
	private void updateSelectedNames(){
		selectedNames="";
		StringBuilder nameSb = new StringBuilder();
		
		if(groups!=null && groups.size()>0){
			for(int i = 0 ;i<groups.size();i++){
				if(i == 0){
					nameSb.append(groups.get(0).getName());
				}else{
					nameSb.append(",").append(groups.get(i).getName());
				}
			}
			
		}else{
			selectedNames="";
			if(rousters!=null && rousters.size()>0){
				for (int i = 0 ;i<rousters.size();i++) {
					if(i == 0){
						nameSb.append(rousters.get(0).getNickName());
					}else{
						nameSb.append(",").append(rousters.get(i).getNickName());
					}
				}
			}
		}
		selectedNames=nameSb.toString();
		selectNameView.setText(selectedNames);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.left_back_layout:
			case R.id.content_info:{
				finish();
				break;
			}
			case R.id.tv_save_modify:
			{

				Intent intent=new Intent();
				intent.putExtra("addMembers", host);
				// -1 is Activity.RESULT_OK; the caller gets the host object, possibly null, under
				// "addMembers".
				setResult(-1, intent);
				finish();
				break;
			}
		}//swich 结束
	}//click函数结束

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_meet_select_member);

		initTitleBar("选择主持人");

		// Any exception while reading these extras is ignored. A field whose assignment did not
		// complete keeps its empty initial list, while a missing extra sets it to null.
		try{
			
			this.rousters = (List<StudyRouster>)this.getIntent().getSerializableExtra("addRousters");
			this.groups = (List<StudyGroup>) this.getIntent().getSerializableExtra("addGroups");
				}catch(Exception e){}

     	host = (StudyRouster) this.getIntent().getSerializableExtra("hostRouster");
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Replaces the host with the given member. Nothing is redrawn here, and the new host is
	 * returned only when save is tapped.
	 */
	public void onFresh(StudyRouster r) {

		host = r;
		return;
	}

	
	
}//类结束
