/*
 * Shows the organisation's address-book groups from the local database as an expandable list,
 * where the user ticks meeting members or whole groups, and returns the choice to the caller.
 * onCreate reads any earlier selection from the "addRousters" and "addGroups" extras. loadData
 * merges those members into selectedMembers, loads the groups and pre-ticks what was already
 * chosen. onFresh takes a member whose tick has changed and keeps selectedMembers, the bottom bar
 * and the labels in step. The result leaves through sendResult or is forwarded from the search and
 * edit screens in onActivityResult, and an EventBus close event ends the screen while it is
 * registered.
 */
package com.campus.meeting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.campus.conmon.PreferencesUtils;
import com.campus.meeting.view.MeetFastSelExpandable;
import com.campus.specialexamination.activity.AddExaminationActivity;
import com.campus.specialexamination.activity.EditMemberActivity;
import com.campus.specialexamination.activity.SearchSchoolActivity;
import com.campus.specialexamination.interceptor.IExamEvent;
import com.mx.garrano.R;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.model.StudyGroup;
import com.mx.garrano.model.StudyRouster;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectMeetMembersActivity extends BaseActivity implements View.OnClickListener {

	private TextView selectButton, selectAllButton, sureButton, titleView, selectNameView;

	private MeetFastSelExpandable adapter;
	private ExpandableListView listView;
	/**
	 * Read from the "fromSelect" extra, with a default of 0. The value 2 makes the view-selected
	 * button return a result at once instead of opening the member editor.
	 */
	private int fromSelect;
	private List<StudyRouster> selectedRousters = new ArrayList<StudyRouster>();
	private RelativeLayout searchLayout;
	private LinearLayout bottomLayout;

	private List<StudyRouster> selectedMembers = new ArrayList<StudyRouster>();
	private List<StudyRouster> addRousters = new ArrayList<StudyRouster>();
	/**
	 * loadData assigns this very list to selectedMembers, so both fields then refer to one list.
	 */
	private List<StudyRouster> rousterCache = new ArrayList<StudyRouster>();
	private List<StudyGroup> addGroups = new ArrayList<StudyGroup>();

	/**
	 * Collects groups found with no members. It is a field, so it grows with each queryGroups call
	 * and is used to strip those groups from the loaded list.
	 */
	private List<StudyGroup> emptyGroups = new ArrayList<StudyGroup>();
	private String selectedNames="";


	private void initViews() {
		listView = (ExpandableListView)findViewById(R.id.expand_listview);

		adapter = new MeetFastSelExpandable(this);
		adapter.setGroupColor(R.color.white);
		listView.setAdapter(adapter);
		listView.setGroupIndicator(null);
		searchLayout = (RelativeLayout)findViewById(R.id.rl_to_search);
		searchLayout.setOnClickListener(this);

		selectNameView=(TextView) findViewById(R.id.tv_selectname);
		selectButton = (TextView) findViewById(R.id.tv_select);
		selectButton.setOnClickListener(this);
		sureButton = (TextView) findViewById(R.id.tv_sure);
		sureButton.setOnClickListener(this);
		selectAllButton = (TextView) findViewById(R.id.tv_select_all);
		selectAllButton.setOnClickListener(this);;
		bottomLayout = (LinearLayout)findViewById(R.id.ll_bottom);

		this.loadData();

	}

	/**
	 * Builds the reply, first nulling head images so the serialized members carry none. In
	 * all-group mode the ticked groups go out under "addGroups" unless selectedMembers holds more
	 * people than those groups contain. For example, groups of 3 and 4 members give 7, so 8
	 * selected members are sent as "addMembers" while 7 send the groups. Outside that mode,
	 * members are sent. The result code is 98 when fromSelectAll is 1, else 99.
	 */
	private void sendResult(int fromSelectAll){

		for (int i = 0; i < selectedMembers.size(); i++) {
			selectedMembers.get(i).setHeadImage(null);
		}

		Intent intent = new Intent();
		int totalSum = 0;
		if(adapter.isAllGroup()){
			List<StudyGroup> groups = new ArrayList<StudyGroup>();
			for(int i = 0 ; i<adapter.getGroups().size();i++){
				if(adapter.getGroups().get(i).getSel()){
					groups.add(adapter.getGroups().get(i));
				}
			}
			for(StudyGroup g:groups){
				totalSum += g.getRousterList().size();
			}
			if(selectedMembers.size()>totalSum){
				intent.putExtra("addMembers", (Serializable) selectedMembers);
			}else{
				intent.putExtra("addGroups", (Serializable)groups);
			}
		}else{
			intent.putExtra("addMembers", (Serializable) selectedMembers);
		}

		intent.setClass(this, AddExaminationActivity.class);

		if(fromSelectAll ==1)
		{setResult(98, intent);}
			else
		{setResult(99, intent);}

		finish();
	}

	private void initTitleBar(String text) {
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		View tvTitleDivider=findViewById(R.id.tv_titledivider);
		tvTitleDivider.setVisibility(View.GONE);
		TextView tvContent=(TextView) findViewById(R.id.content);
		tvContent.setText("搜索本单位人员");
		titleView = (TextView) findViewById(R.id.content_info);
		titleView.setText(text);
	}

	/**
	 * 加载分组数据
	 */


	private void queryGroups(List<StudyGroup> groups,int from){
		// Fills groups from the address-book table, then loads each group's members into its own
		// list by group id. Groups left with no members are removed before the adapter sees them.
		DBManager.Instance(this).getRousterDb().queryAddressBookGroup(groups,from,0);
		for (int i = 0; i <groups.size(); i++) {
			DBManager.Instance(this).getRousterDb().queryRousterByGroupId(groups.get(i).getGroupId(), groups.get(i).getRousterList(), 0);
			if(groups.get(i).getRousterList() == null || groups.get(i).getRousterList().size() == 0 ){
				emptyGroups.add(groups.get(i));
			}
		}
		groups.removeAll(emptyGroups);
	}


	/**
	 * With no preselected groups, ticks members by jid and builds the label from rousters1, which
	 * must then be non-null; otherwise it hands off to markSelectedGroups. Only the first entry is
	 * put in selectedRousters, so the count l is the first entry plus each later entry whose jid
	 * differs from it: jids a, b, a give 2.
	 */
	private void refreshSelection(List<StudyGroup>groups1,List<StudyGroup>listGroup1,List<StudyRouster>rousters1){

		if(groups1 == null || groups1.size() == 0){
		this.selectRousters(listGroup1,rousters1);
		int l=0;

		this.selectedRousters.clear();
		StringBuilder  nameSb1  = new StringBuilder();

		for(int i=0;i<rousters1.size();i++) {
			if (i == 0) {
				this.selectedRousters.add(rousters1.get(0));

				nameSb1.append(rousters1.get(0).getNickName());
				l++;
			}
			else {
				if(!this.containsRouster(this.selectedRousters, rousters1.get(i))){
					nameSb1.append(",").append(rousters1.get(i).getNickName());
							l++;
						}
				else
				continue;
				 }
				}

		selectedNames=nameSb1.toString();
		selectButton.setText("查看已选("+l+")");
		}

		else
		{
			markSelectedGroups(listGroup1,groups1);
		}
	}


	/**
	 * Matches each preselected group to the loaded group with the same id and ticks it. Passing
	 * that group's own member list to setSelct ticks every member and adds each one to
	 * selectedMembers. The label counts preselected groups, including any with no loaded match.
	 */
	private void markSelectedGroups(List<StudyGroup> listGroup1,List<StudyGroup> groups1){
		StringBuilder nameSb = new StringBuilder();
		int l = 0;

		//标注已选
		for(int i=0;i<groups1.size();i++) {
			for(int gindex = 0 ; gindex < listGroup1.size();gindex++){
				if(groups1.get(i).getGroupId().equals(listGroup1.get(gindex).getGroupId())){
					listGroup1.get(gindex).setSel(true);
					this.setSelct( listGroup1.get(gindex), listGroup1.get(gindex).getRousterList());
				}

			}

			if (i == 0) {
				nameSb.append(groups1.get(i).getName());
				l++;
			} else {
				nameSb.append(",").append(groups1.get(i).getName());
				l++;
			}
			continue;
		}

		selectedNames=nameSb.toString();
		selectButton.setText("查看已选("+l+")");
	}



	/**
	 * Always false, so onFresh never appends the role suffix to a name.
	 */
	private boolean isMainExaminer(StudyRouster r){
		return false;
	}


	/**
	 * Membership is decided by jid equality rather than object identity; a null or empty list
	 * holds nothing.
	 */
	private boolean containsRouster(List<StudyRouster> rouster,StudyRouster rr){
		if(rouster==null || rouster.size()==0){
			return false;
		}
		for(int i=0;i<rouster.size();i++){
			if(rouster.get(i).getJid().equals(rr.getJid())){
				return true;
			}
		}
		return false;
	}

	private void loadData() {
		List<StudyGroup>listGroup=new ArrayList<StudyGroup>();


		List<StudyRouster>rousters1;
		List<StudyGroup>groups1;

		if(this.addGroups==null && this.addRousters==null) {
			groups1 = new ArrayList<StudyGroup>();
			rousters1 = new ArrayList<StudyRouster>();
		}
		else {
			groups1=this.addGroups;
			rousters1=this.addRousters;
			updateSelectedNames();
		}

		boolean nodata=true;
		if(groups1 != null && groups1.size()!=0 ) {nodata=false;}
		else if(rousters1 != null && rousters1.size()!=0 ) {nodata=false;}
		if(nodata){bottomLayout.setVisibility(View.GONE);}
		else
		{bottomLayout.setVisibility(View.VISIBLE);}

		// From here selectedMembers and rousterCache are the same list, so everything merged or
		// ticked below lands in both.
		this.selectedMembers= this.rousterCache;

		// Members passed directly take priority. Only when none were passed are the members of
		// each passed group merged, deduplicated by jid.
		if(addRousters!=null && addRousters.size()>0)this.mergeRousters(this.selectedMembers,addRousters);
		else{
			if(this.addGroups!=null && this.addGroups.size()>0){
				for(int i=0;i< this.addGroups.size();i++){
					this.mergeRousters(this.selectedMembers,this.addGroups.get(i).getRousterList());
				}
			}
		}
		listGroup.clear();
	     {
			queryGroups(listGroup,1);
		     }

		selectedNames="";
		// Ticks are applied to the freshly loaded database objects, not to the passed-in ones, so
		// that the adapter shows the earlier choice.
		refreshSelection(groups1,listGroup,rousters1);

		adapter.SetType(0);
		adapter.setGroups(listGroup);

		return;

	}


	private void  selectRousters(List<StudyGroup> listGroup,List<StudyRouster> rousters) {
		for(int i=0;i<listGroup.size();i++) {
			this.setSelct(listGroup.get(i),rousters);
		}

		return ;
	}

	/**
	 * Ticks each member of g whose jid appears in rousters and adds it to selectedMembers once.
	 * The group itself is ticked only if all its members are ticked afterwards. Ticks are only set
	 * here, never cleared.
	 */
	public  void  setSelct(StudyGroup g,List<StudyRouster> rousters) {
		List<StudyRouster> lr = g.getRousterList();
		for(int k=0;k<lr.size();k++) {
			StudyRouster r1=lr.get(k);

			if(this.containsRouster(rousters, r1)) {

				r1.setSel(true);
				if(this.containsRouster(this.selectedMembers, r1)==false)
				     this.selectedMembers.add(r1);

			        }
		}

		if(this.isGroupSelect(g))g.setSel(true);
	}

	/**
	 * Appends each entry of linp whose jid is not yet in ldst, changing ldst in place; callers
	 * here ignore the returned list. Null or empty input leaves ldst as it was.
	 */
	private List<StudyRouster> mergeRousters(List<StudyRouster>ldst,List<StudyRouster>linp){
		if(linp == null || linp.size()==0){
			return ldst;
		}
		if(ldst == null ){ ldst = new ArrayList<StudyRouster>(); }
		else
		{
			for( int i = 0; i < linp.size();i++){
				if(ldst.size()==0)ldst.add(linp.get(i));
				else if(!this.containsRouster(ldst, linp.get(i))){
					ldst.add(linp.get(i));
				}
			}
		}
		return ldst;
	}


	/**
	 * Builds comma-joined text from the raw extras: group names if any groups were passed,
	 * otherwise member nicknames. The text is written straight to the name strip.
	 */
	private void updateSelectedNames(){
		selectedNames="";
		StringBuilder nameSb = new StringBuilder();

		if(addGroups!=null && addGroups.size()>0){
			for(int i = 0 ;i<addGroups.size();i++){
				if(i == 0){
					nameSb.append(addGroups.get(0).getName());
				}else{
					nameSb.append(",").append(addGroups.get(i).getName());
				}
			}

		}else{
			selectedNames="";
			if(addRousters!=null && addRousters.size()>0){
				for (int i = 0 ;i<addRousters.size();i++) {
					if(i == 0){
						nameSb.append(addRousters.get(0).getNickName());
					}else{
						nameSb.append(",").append(addRousters.get(i).getNickName());
					}
				}
			}
		}
		selectedNames=nameSb.toString();
		selectNameView.setText(selectedNames);
	}

	/**
	 * Stops at the first unticked member. A group with no members therefore counts as selected.
	 */
	public boolean isGroupSelect(StudyGroup group){
		boolean isadd = true;
		for(int k=0; k< group.getRousterList().size();k++){
			if(group.getRousterList().get(k).getSel() == false){
				isadd = false;
				return isadd;
			}
		}
		return isadd;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if((resultCode==3||resultCode==99) && requestCode==3) {
			List<StudyRouster>rousters=new ArrayList<StudyRouster>();

			rousters=(ArrayList<StudyRouster>)data.getSerializableExtra("memberList");

			Intent intent = new Intent();
			intent.putExtra("addMembers", (Serializable) rousters);
			setResult(99, intent);
			finish();
		}
		else
		if (99 ==resultCode && requestCode ==1) {

			Intent intent = new Intent();
			intent.putExtra("addMembers", data.getSerializableExtra("addMembers"));
			setResult(99, intent);
			finish();
		}
		}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.rl_to_search:


			Intent intentToSearch=new Intent(this,SearchSchoolActivity.class);
			// Starts the search screen with the current selection under "memberList" and request
			// code 3, which onActivityResult matches.
			intentToSearch.putExtra("memberList", (Serializable)this.selectedMembers);
			intentToSearch.putExtra("isMember", true);
			intentToSearch.putExtra("searchHit", "搜索本单位人员");
			startActivityForResult(intentToSearch, 3);
			break;

		case R.id.left_back_layout:
			case R.id.back_btn:
			case R.id.content_info:{
				finish();
				break;
			}
			case R.id.tv_save_modify:
			{
			    sendResult(0);
			    break;
			}
			case R.id.tv_select: {
				Intent intent = new Intent(this, EditMemberActivity.class);
				intent.putExtra("addRousters", (Serializable) selectedMembers);
				// With fromSelect 2, the selection goes straight back with result 98 and the
				// editor is not opened.
				if(fromSelect==2){

					sendResult(1);
					}
				else{
					intent.putExtra("from", "0");

					// Request code 1 ties the editor's reply to the second branch of
					// onActivityResult.
					startActivityForResult(intent, 1);
				 }
				
					
				break;
			}
			case R.id.tv_sure: {
				sendResult(0);
				break;
			}
			case R.id.tv_select_all:
				// The adapter flips its all-group state, and the label is then set from the new
				// state.
				adapter.selectAllGroup();
				if(adapter.isAllGroup){
					selectAllButton.setText("全不选");
				}else{
					selectAllButton.setText("全选");
				}
				break;
		}
				
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.meeting_activity_select_members);
		// Registered here and unregistered in onDestroy, so close events arrive only between the
		// two.
		EventBus.getDefault().register(this);

		this.fromSelect=this.getIntent().getIntExtra("fromSelect",0);
		String schoolName=PreferencesUtils.getSharePreStr(this, "ORGNAME");


		// The organisation name saved under "ORGNAME" becomes the title when present; otherwise a
		// fixed default title is used.
		if(!TextUtils.isEmpty(schoolName))
		initTitleBar(schoolName);
		else
		{initTitleBar("选择参会人员");}
				// Any exception while reading these extras is ignored, leaving a field at its
				// earlier value if its assignment did not complete.
				try{
			this.addRousters = (List<StudyRouster>)this.getIntent().getSerializableExtra("addRousters");
			this.addGroups = (List<StudyGroup>) this.getIntent().getSerializableExtra("addGroups");
				}catch(Exception e){}

		// initViews runs last because loadData reads the extras just assigned and the views set up
		// by initTitleBar.
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}


	/**
	 * EventBus calls this method on the main thread, by its name. A close2modelmain status closes
	 * the screen, and other statuses are ignored.
	 */
	public void onEventMainThread(IExamEvent msg) {

		if(msg.getStatus()==IExamEvent.IStatus.close2modelmain)
			finish();
	}


	/**
	 * Takes a member whose tick has just changed. A newly ticked member is added once, and its
	 * group is ticked if all the group's members now are. An unticked member is removed by jid,
	 * the last match if several. The list is then redrawn, the bottom bar is shown only while
	 * someone is selected, and the names are rebuilt.
	 */
	public void onFresh(StudyRouster r) {
		
		if(r.getSel() && !this.containsRouster(this.selectedMembers, r)){
			this.selectedMembers.add(r);
			for(int i = 0 ;i<this.adapter.getGroups().size();i++){
				if(this.adapter.getGroups().get(i).getGroupId().equals(r.getGroupId())){
					if(this.isGroupSelect(this.adapter.getGroups().get(i))){
						this.adapter.getGroups().get(i).setSel(true);
					}
				}
			}
		}else{
			if(r.getSel() == false){
				int index = -1;
				for(int i = 0 ; i <this.selectedMembers.size();i++){
					if(this.selectedMembers.get(i).getJid().equals(r.getJid())){
						index = i;
					}
				}
				if(index != -1) {
					this.selectedMembers.remove(index);
				}
			}
		}
		adapter.notifyDataSetChanged();
		if(this.selectedMembers.size()>0){
			bottomLayout.setVisibility(View.VISIBLE);
		}else{
			bottomLayout.setVisibility(View.GONE);
		}

        selectedNames="";
		StringBuilder nameSb=new StringBuilder();;
		// In all-group mode the strip lists the names of ticked groups. Otherwise it lists member
		// nicknames, skipping any jid already listed.
		if(adapter.isAllGroup()){
			int sum = 0 ;
			for(int i = 0 ; i<adapter.getGroups().size();i++){
				if(adapter.getGroups().get(i).getSel()){
					if("".equals(nameSb.toString())){
						nameSb.append(this.adapter.getGroups().get(i).getName());
						sum++;
					}else{
						nameSb.append(",").append(this.adapter.getGroups().get(i).getName());
						sum++;
					}

				}
			}

		}else{
			this.selectedRousters.clear();
			int sum=0;

			for (int i = 0; i < this.selectedMembers.size(); i++) {

				if (i == 0) {
					nameSb.append(this.selectedMembers.get(0).getNickName());
					sum++;
					this.selectedRousters.add(this.selectedMembers.get(0));

					continue;
				}
				if(this.containsRouster(this.selectedRousters, this.selectedMembers.get(i)))
				continue;
					this.selectedRousters.add(this.selectedMembers.get(i));

				String chroleName="";


				if(isMainExaminer((this.selectedMembers.get(i))))chroleName=(getString(R.string.main_examer));

				nameSb.append(",").append(this.selectedMembers.get(i).getNickName()).append(chroleName);
				sum++;
			}

		}

		selectedNames=nameSb.toString();
		selectNameView.setText(selectedNames);
		// The count is the size of selectedMembers, also in all-group mode where the strip shows
		// group names instead.
		selectButton.setText("查看已选("+this.selectedMembers.size()+")");
		return;
	}

}
