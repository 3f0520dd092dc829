/*
 * Shows the address-book groups and their members in an expandable list so the user can pick
 * people, either to add them to an existing cluster or to hand the picks back to the caller.
 * onCreate loads groups and members from the database with loadData, trims and pre-marks them with
 * sort, and only then builds the adapter and search popup over the final groups list. Selections
 * made in the list or the popup arrive through onFresh or onReslut. These keep the selected flags
 * of every copy of a person in step, along with selectedRousters and the comma-joined names shown
 * at the top. The "from" extra picks the mode: 1 allows a single person, 2 and 0 allow many, and 0
 * also hides the user's own account.
 */
package com.mx.garrano.group;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mx.garrano.Interceptor.IClusterEvent;
import com.mx.garrano.R;
import com.mx.garrano.asynctask.AddCluster;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.model.StudyCluster;
import com.mx.garrano.model.StudyGroup;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.PreferencesUtils;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 类功能描述：创建群
 */
public class ClusterAddActivity extends BaseActivity implements PopWindowCluster.LocalSearchEvent{

	@ViewInject(R.id.expand_listview)
	ExpandableListView expandListView;
	@ViewInject(R.id.content)
	TextView contentText;

	private String username;
	/**
	 * Only holds its initial empty list; nothing below reads or writes it.
	 */
	private List<String> names = new ArrayList<String>();
	private List<StudyGroup> groups = new ArrayList<StudyGroup>();
	/**
	 * Groups that loadData found with no usable members; they are removed from groups once every
	 * group has been added.
	 */
	private List<StudyGroup> emptyGroups = new ArrayList<StudyGroup>();
	private ClusterExpandableAdapter adapter;
	/**
	 * The current picks, kept unique by jid; this is what okonClick submits or returns.
	 */
	private List<StudyRouster> selectedRousters = new ArrayList<StudyRouster>();
	private String selectedNames = "";
	/**
	 * People already chosen by the caller, read from the "rouster_list" extra; may be null when
	 * the extra is absent.
	 */
	private List<StudyRouster> preselectedRousters;
	private PopWindowCluster searchPopWindow;
	private int type = 0;
	/**
	 * Comma-separated group ids from the "groupids" extra; when non-empty, sort keeps only those
	 * groups.
	 */
	private String groupIds = "";
	private int from = 0;
	private StudyCluster cluster;
	
	 @OnClick(R.id.iv_search)
     public void searchonClick(View view) {
		 searchPopWindow.showAtLocation((View) findViewById(R.id.content_info), Gravity.LEFT | Gravity.TOP, 0, 0);
	 }

	/**
	 * Matches by jid rather than object identity, because loadData builds fresh StudyRouster
	 * copies that are never the caller's objects.
	 */
	private boolean containsPreselected(StudyRouster rouster) {
		if (preselectedRousters == null || preselectedRousters.size() == 0)
			return false;
		for (int i = 0; i < preselectedRousters.size(); i++) {
			if (preselectedRousters.get(i).getJid().equals(rouster.getJid()))
				return true;
		}
		return false;
	}

	private boolean containsRouster(List<StudyRouster> list, StudyRouster rouster) {
		if (list == null || list.size() == 0)
			return false;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getJid().equals(rouster.getJid()))
				return true;
		}
		return false;
	}

	/**
	 * Ignores a group whose id is already present, and drops "psub" entirely. "wdhy" goes to the
	 * front, so it lists first whatever the database order.
	 */
	public void addRousterGroup(StudyGroup group) {
		int count = groups.size();
		for (int i = 0; i < count; i++) {
			if (groups.get(i).getGroupId().equals(group.getGroupId()))
				return;
		}
		if (!group.getGroupId().equals("psub")) {
			if(group.getGroupId().equals("wdhy")){
				groups.add(0, group);
			}else{
				groups.add(group);
			}			
		}
	}

	@OnClick(R.id.back)
	public void backonClick(View view) {
		finish();
	}

	/**
	 * Strips members the caller already chose. Removing shifts later items down, so after each
	 * removal the method restarts the scan through a recursive call; this way no neighbour is
	 * skipped.
	 */
	public void deleData(StudyGroup group) {
		List<StudyRouster> rousterList = group.getRousterList();
		for (int i = 0; i < rousterList.size(); i++) {
			StudyRouster rouster = rousterList.get(i);
			if (containsPreselected(rouster)) {
				rousterList.remove(rouster);
				deleData(group);
			}
		}
	}

	/**
	 * A group with no members counts as selected, since the loop never finds an unselected one.
	 */
	public boolean isGroupSelect(StudyGroup group) {
		for (int i = 0; i < group.getRousterList().size(); i++) {
			if (!group.getRousterList().get(i).getSel())
				return false;
		}

		return true;
	}

	/**
	 * Copies every group and member into new objects instead of using the query results directly,
	 * so selected flags set here never touch the database lists. Modes 1 and 2 pass 1 to
	 * queryAddressBookGroup, all others -2.
	 */
	public void loadData() {
		List<StudyGroup> groupList = new ArrayList<StudyGroup>();
		if(from ==1 || from == 2)
		   DBManager.Instance(this).getRousterDb().queryAddressBookGroup(groupList, 1, 0);
		else
		   DBManager.Instance(this).getRousterDb().queryAddressBookGroup(groupList, -2, 0);
		for (int i = 0; i < groupList.size(); i++) {
			StudyGroup group = new StudyGroup();
			group.setType(groupList.get(i).getType());
			group.setCode(groupList.get(i).getCode());
			group.setVer(groupList.get(i).getVer());
			group.setName(groupList.get(i).getName());
			group.setGroupId(groupList.get(i).getGroupId());
			List<StudyRouster> rousters = new ArrayList<StudyRouster>();
			DBManager.Instance(this).getRousterDb().queryRousterByGroupId(group.getGroupId(), rousters, 0);
			for (int j = 0; j < rousters.size(); j++) {
				StudyRouster rouster = new StudyRouster();
				rouster.setBDAY(rousters.get(j).getBDAY());
				rouster.setFn(rousters.get(j).getFn());
				rouster.setGroupId(rousters.get(j).getGroupId());
				rouster.setHeadImage(rousters.get(j).getHeadImage());
				rouster.setJid(rousters.get(j).getJid());
				rouster.setLocal(rousters.get(j).getLocal());
				rouster.setORGNAME(rousters.get(j).getORGNAME());
				rouster.setName(rousters.get(j).getName());
				rouster.setNickName(rousters.get(j).getNickName());
				rouster.setNote(rousters.get(j).getNote());
				rouster.setSex(rousters.get(j).getSex());
				rouster.setROLE(rousters.get(j).getROLE());
				rouster.setSignature(rousters.get(j).getSignature());
				rouster.setHeadUrl(rousters.get(j).getHeadUrl());
				rouster.setToType(rousters.get(j).getToType());
				rouster.setLevel(rousters.get(j).getLevel());
				// In mode 0 the user's own account is left out, so nobody can add themselves.
				if (from == 0 && rouster.getJid().equals(username))
					continue;
				group.addRouster(rouster);
			}
			boolean isEmpty = false;
			// A group holding only the user's own account in mode 0 is empty once that account is
			// skipped. For example, one member whose jid equals username ends up in emptyGroups.
			if (rousters.size() == 0 || (rousters.size() == 1 && rousters.get(0).getJid().equals(username)
					&& from == 0))
				isEmpty = true;
			if (isEmpty) {
				emptyGroups.add(group);
			}
			addRousterGroup(group);
		}
		groups.removeAll(emptyGroups);
	}
	
	/**
	 * 完成
	 * @param view
	 */
	@OnClick(R.id.btnok)
	public void okonClick(View view){
		// With a cluster, the picks are added to it asynchronously and the screen stays open until
		// onEventMainThread gets the add result. Without one, the list goes back to the caller
		// under result code 99.
		if(cluster!=null){
			new AddCluster(this, IClusterEvent.eClusterStatus.add).asyExcue(cluster, selectedRousters);
		}else{
			for(int i=0;i<selectedRousters.size();i++){
				// Head images are cleared on the selected objects themselves before the list is
				// serialized into the Intent.
				selectedRousters.get(i).setHeadImage(null);
			}
			Intent it = new Intent();		
			it.putExtra("rouster_list", (Serializable)selectedRousters);
			setResult(99, it);
			finish();
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cluster_add);
		// 1 means choosing one responsible person, 2 choosing inspectors, anything else adding
		// members; the title text follows the same split.
		from = getIntent().getIntExtra("from", 0);
		if(from == 1){
		   ((TextView) findViewById(R.id.content_info)).setText("选择负责人");
		}else if(from == 2){
		   ((TextView) findViewById(R.id.content_info)).setText("选择检查人");
		}else{
	       ((TextView) findViewById(R.id.content_info)).setText("添加成员");
		}
		 findViewById(R.id.iv_search).setVisibility(View.VISIBLE);
		ViewUtils.inject(this);
		EventBus.getDefault().register(this);
		// username must be read before loadData, which compares it against each jid to skip the
		// user's own account.
		username = PreferencesUtils.getSharePreStr(this, "account_username").trim();
		preselectedRousters = (List<StudyRouster>) getIntent().getSerializableExtra("rouster_list");
		cluster = (StudyCluster) getIntent().getSerializableExtra("cluster");
		groupIds = getIntent().getStringExtra("groupids");
		contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
		type = getIntent().getIntExtra("type", 0);
		// Order matters: sort may replace groups with a new filtered list, so the adapter and
		// popup must be built afterwards to share that same list.
		loadData();
		sort();
		adapter = new ClusterExpandableAdapter(ClusterAddActivity.this, groups);
		if(from == 1){
		  adapter.setType(1);
		}else{
		  adapter.setType(0);
		}
		expandListView.setAdapter(adapter);
		expandListView.setGroupIndicator(null);
		searchPopWindow = new	PopWindowCluster(this, groups, this);
		// The top text starts from the caller's picks, each name followed by a comma, e.g.
		// "Ann,Bob,".
		if (preselectedRousters != null) {
			StringBuilder strbuilder = new StringBuilder();
			for (int j = 0; j < preselectedRousters.size(); j++) {
				strbuilder.append(preselectedRousters.get(j).getNickName()).append(",");
			}
			selectedNames = strbuilder.toString();
			contentText.setText(selectedNames);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Only add results are handled: success closes the screen, failure shows a toast and keeps the
	 * picks.
	 */
	public void onEventMainThread(IClusterEvent event) {
		if(event.getType() == IClusterEvent.eClusterStatus.add){
			 if(event.getResult()){
				 finish();
			 }else{
				 Toast.makeText(this, "添加进群失败", Toast.LENGTH_SHORT).show();
			 }
		 }
	}

	public void onFresh(StudyRouster rouster) {
		// Single-select mode: the previous pick is unmarked and dropped, then the new person is
		// kept only if they arrived selected. Tapping the current pick again leaves nothing
		// chosen.
		if(this.from== 1){
			 if(selectedRousters.size()>0)	selectedRousters.get(0).setSel(false);
			 selectedRousters.clear();
			 if(rouster.getSel()){
				 selectedRousters.add(rouster);
				 contentText.setText(rouster.getNickName());
			 }else{
				 contentText.setText("");
			 }		
			 adapter.notifyDataSetChanged();
		}else{
			// The same person can appear in several groups as separate objects, so every copy with
			// a matching jid gets the new flag. Clearing one member clears the group flag, and a
			// group becomes selected once all its members are.
			for (int i = 0; i < groups.size(); i++) {
				StudyGroup group = groups.get(i);
				for (int j = 0; j < group.getRousterList().size(); j++) {
					if (group.getRousterList().get(j).getJid().equals(rouster.getJid())) {
						group.getRousterList().get(j).setSel(rouster.getSel());
						if (!rouster.getSel())
							group.setSel(false);
					}
				}
				if(isGroupSelect(group)) group.setSel(true);
			}
			// The jid check stops a person reached through two groups from being listed twice.
			if (rouster.getSel() && !containsRouster(selectedRousters, rouster)) {
				selectedRousters.add(rouster);
			} else if (!rouster.getSel()) {
				// Finds the last matching index; since adds are guarded by jid, at most one entry
				// matches.
				int index = -1;
				for (int j = 0; j < selectedRousters.size(); j++) {
					if (selectedRousters.get(j).getJid().equals(rouster.getJid()))
						index = j;
				}
				if (index != -1)
					selectedRousters.remove(index);
			}
			// The names line is rebuilt from scratch each time, so deselections vanish from it
			// too.
			selectedNames = "";
			StringBuilder strbuilder = new StringBuilder();
			for (int j = 0; j < selectedRousters.size(); j++) {
				strbuilder.append(selectedRousters.get(j).getNickName()).append(",");
			}
			selectedNames = strbuilder.toString();
			contentText.setText(selectedNames);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onReslut(StudyRouster result) {
		onFresh(result);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Marks members the caller already chose as selected and adds them to selectedRousters, so
	 * okonClick returns them again unless they are unticked.
	 */
	public void setSelct(StudyGroup group) {
		List<StudyRouster> rousterList = group.getRousterList();
		for (int i = 0; i < rousterList.size(); i++) {
			StudyRouster rouster = rousterList.get(i);
			if (containsPreselected(rouster)) {
			    rouster.setSel(true);
				if (!containsRouster(selectedRousters, rouster))
					selectedRousters.add(rouster);
			}
		}
		if(isGroupSelect(group)) group.setSel(true);
	}

	/**
	 * 排序，分割组列表
	 */
	public void sort() {
		// Keeps groups in their loaded order, not the order in groupIds. A group id listed twice
		// in groupIds would add that group twice.
		if (groupIds != null && !"".equals(groupIds)) {
			List<StudyGroup> result = new ArrayList<StudyGroup>();
			String[] split = groupIds.split(",");
			for (int i = 0; i < groups.size(); i++) {
				for (int j = 0; j < split.length; j++) {
					if (groups.get(i).getGroupId().equals(split[j]))
						result.add(groups.get(i));
				}
			}
			groups = result;
		}
		List<StudyGroup> delGroups = new ArrayList<StudyGroup>();
		for (int i = 0; i < groups.size(); i++) {
			StudyGroup group = groups.get(i);
			// With type 1 the caller's picks are shown ticked. Otherwise they are hidden, and
			// groups left with no one are dropped.
			if (type == 1) {
				setSelct(group);
			} else {
				deleData(group);
				if (group.getRousterList().size() == 0) {
					delGroups.add(group);
				}
			}
		}
		groups.removeAll(delGroups);
	}

}
