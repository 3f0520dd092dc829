/*
 * Lets the user pick inspection members from address-book groups loaded from the local database,
 * either as whole groups or as individual people, and returns the choice with result code 99. A
 * previous choice arrives as "addGroups" or "addRousters". loadData loads the groups that have
 * members, marks the earlier picks and fills the adapter. After that, onFresh keeps
 * selectedRousters, the group flags and the comma-joined name line in step as single members
 * change. Most checks compare people by jid, so the same person in two groups counts once.
 */
package com.campus.specialexamination;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.campus.specialexamination.interceptor.IExamEvent;
import com.mx.garrano.R;
import com.mx.garrano.adapter.FastSelExpandable;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.model.StudyGroup;
import com.mx.garrano.model.StudyRouster;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectMemberActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleText;
	private TextView saveText;
	private ExpandableListView expandListView;
	private FastSelExpandable adapter;
	/**
	 * Scratch list used while building the name line, so each jid's nickname appears only once.
	 */
	private List<StudyRouster> pickedRousters = new ArrayList<StudyRouster>();
	/**
	 * Members currently chosen. loadData repoints this field to pendingRousters, and setSelct and
	 * onFresh then add to it.
	 */
	private List<StudyRouster> selectedRousters = new ArrayList<StudyRouster>();
	/**
	 * Holds the earlier choice from the intent. Both this and addGroups become null when their
	 * extras are absent.
	 */
	private List<StudyRouster> addRousters = new ArrayList<StudyRouster>();
	private List<StudyRouster> pendingRousters = new ArrayList<StudyRouster>();
	private List<StudyGroup> addGroups = new ArrayList<StudyGroup>();
	/**
	 * Collects groups found with no members during loading; they are removed from the list the
	 * adapter shows.
	 */
	private List<StudyGroup> emptyGroups = new ArrayList<StudyGroup>();
	private String selectedNames = "";
	private TextView selectNameText;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_exam_select_member);
		EventBus.getDefault().register(this);
		// The title bar must be set up before initViews, because loadData changes saveText's
		// visibility.
		initTitleBar("选择检查人员");

		try {
			addRousters = (List<StudyRouster>) getIntent().getSerializableExtra("addRousters");
			addGroups = (List<StudyGroup>) getIntent().getSerializableExtra("addGroups");
		} catch (Exception e) {}

		initViews();

	}

	private void initViews() {
		expandListView = (ExpandableListView) findViewById(R.id.expand_listview);
		adapter = new FastSelExpandable(this);
		expandListView.setAdapter(adapter);
		expandListView.setGroupIndicator(null);
		selectNameText = (TextView) findViewById(R.id.tv_selectname);
		loadData();
	}

	private void loadData() {
		List<StudyGroup> groups = new ArrayList<StudyGroup>();
		List<StudyGroup> selectedGroups = null;
		List<StudyRouster> selectedRousters = null;
		// With no earlier choice, both lists start empty. If only members were passed,
		// selectedGroups stays null, and the later checks treat null as empty.
		if (addGroups != null || addRousters != null) {// 说明之前有选择，需要显示之前的结果
			selectedGroups = addGroups;
			selectedRousters = addRousters != null ? addRousters : new ArrayList<StudyRouster>();
			refreshSelectedNames();// 确定选择人员的名称
		} else {
			selectedGroups = new ArrayList<StudyGroup>();
			selectedRousters = new ArrayList<StudyRouster>();
		}
		// The confirm button stays hidden until there is a previous group or member to confirm.
		if ((selectedGroups == null || selectedGroups.size() == 0) && (selectedRousters == null || selectedRousters.size() == 0)) {
			saveText.setVisibility(View.GONE);
		} else {
			saveText.setVisibility(View.VISIBLE);
		}

		// From here on, setSelct adds to the field selectedRousters; inside this method, the local
		// variable of the same name shadows that field.
		this.selectedRousters = pendingRousters;
		groups.clear();
		loadGroupsByType(groups, 1);
		// The names built by refreshSelectedNames are dropped here, and updateSelection rebuilds
		// them from the same previous choice.
		selectedNames = "";
		updateSelection(selectedGroups, groups, selectedRousters);
		adapter.SetType(0);
		adapter.setGroups(groups);
	}

	private void refreshSelectedNames() {
		selectedNames = "";
		if (addGroups != null && addGroups.size() > 0) {
			// 群组
			for (int i = 0; i < addGroups.size(); i++) {
				if (i == 0) {
					selectedNames = addGroups.get(0).getName();
				} else {
					selectedNames = selectedNames + "," + addGroups.get(i).getName();
				}
			}
		} else {
			// 人
			selectedNames = "";
			if (addRousters != null && addRousters.size() > 0) {
				for (int i = 0; i < addRousters.size(); i++) {
					if (i == 0) {
						selectedNames = addRousters.get(0).getNickName();
					} else {
						selectedNames = selectedNames + "," + addRousters.get(i).getNickName();
					}
				}
			}
		}
		selectNameText.setText(selectedNames);

	}

	// groups表示全量列表
	private void loadGroupsByType(List<StudyGroup> groups, int type) {
		// 加载群组
		DBManager.Instance(this).getRousterDb().queryAddressBookGroup(groups, type, 0);
		for (int i = 0; i < groups.size(); i++) {
			// Each group's member list is passed to a second query keyed by that group's id.
			DBManager.Instance(this).getRousterDb().queryRousterByGroupId(groups.get(i).getGroupId(), groups.get(i).getRousterList(), 0);
			if (groups.get(i).getRousterList() == null || groups.get(i).getRousterList().size() == 0) {// 群组内无人则不显示
				emptyGroups.add(groups.get(i));
			}
		}
		// Removal waits until after the indexed loop, so the loop never skips an element because
		// the list shrank under it.
		groups.removeAll(emptyGroups);
	}

	// groups表示全量列表
	private void updateSelection(List<StudyGroup> selectedGroups, List<StudyGroup> groups, List<StudyRouster> selectedRousters) {
		if (selectedGroups == null || selectedGroups.size() == 0) {
			// 选择人
			selectRoustersInGroups(groups, selectedRousters);
			// Example: picks A (jid a), B (jid a) and C (jid c) give the line "A,C". B is skipped
			// because its jid matches A, the entry already in pickedRousters.
			pickedRousters.clear();
			for (int i = 0; i < selectedRousters.size(); i++) {
				if (i == 0) {
					pickedRousters.add(selectedRousters.get(0));
					selectedNames = selectedRousters.get(0).getNickName();
				} else if (!containsRouster(pickedRousters, selectedRousters.get(i))) {
					selectedNames = selectedNames + "," + selectedRousters.get(i).getNickName();
				}
			}
			selectNameText.setText(selectedNames);
		} else {
			// 选择群
			markGroupSelection(groups, selectedGroups);
		}

	}

	private void markGroupSelection(List<StudyGroup> groups, List<StudyGroup> selectedGroups) {
		// Each previous group that is found by id gets flagged, and all its members are marked
		// through setSelct. Its name is added to the line even when no loaded group matched it,
		// such as a group dropped for having no members.
		for (int i = 0; i < selectedGroups.size(); i++) {
			for (int j = 0; j < groups.size(); j++) {
				if (selectedGroups.get(i).getGroupId().equals(groups.get(j).getGroupId())) {
					groups.get(j).setSel(true);
					setSelct(groups.get(j), groups.get(j).getRousterList());// 将群里的每个人都设置为选中状态
				}
			}
			if (i == 0) {
				selectedNames = selectedGroups.get(i).getName();
			} else {
				selectedNames = selectedNames + "," + selectedGroups.get(i).getName();
			}
		}
		selectNameText.setText(selectedNames);
	}

	private void selectRoustersInGroups(List<StudyGroup> groups, List<StudyRouster> selectedRousters) {
		for (int i = 0; i < groups.size(); i++) {
			setSelct(groups.get(i), selectedRousters);
		}
	}

	/**
	 * Marks each member whose jid appears in rousters and adds it to the field selectedRousters
	 * unless that jid is already there. It then flags the group when every member is selected,
	 * counting members marked earlier.
	 */
	public void setSelct(StudyGroup group, List<StudyRouster> rousters) {
		List<StudyRouster> members = group.getRousterList();
		for (int j = 0; j < members.size(); j++) {
			StudyRouster rouster = members.get(j);
			if (containsRouster(rousters, rouster)) {
				rouster.setSel(true);
				if (!containsRouster(this.selectedRousters, rouster)) {// 避免重复
					this.selectedRousters.add(rouster);
				}
			}
		}
		if (isGroupSelect(group)) {
			group.setSel(true);
		}
	}

	// groupId不同时 jid相同的情况
	private boolean containsRouster(List<StudyRouster> rousters, StudyRouster rouster) {
		boolean isContains = false;
		// A null or empty list contains nothing; otherwise the scan stops at the first jid match.
		if (rousters == null || rousters.size() == 0) {
			return isContains;
		}
		for (int i = 0; i < rousters.size(); i++) {
			StudyRouster item = rousters.get(i);
			if (item.getJid().equals(rouster.getJid())) {
				isContains = true;
				break;
			}
		}
		return isContains;
	}

	private void initTitleBar(String title) {
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.content_info);
		titleText.setText(title);
		saveText = (TextView) findViewById(R.id.tv_save_modify);
		saveText.setText("确定");
		saveText.setOnClickListener(this);
	}

	/**
	 * 人员发生变化的时候
	 * 
	 * @param rouster
	 */
	public void onFresh(StudyRouster rouster) {
		// A newly selected member is added once per jid. Its own group is then flagged if all of
		// that group's members are now selected.
		if (rouster.getSel() && !containsRouster(selectedRousters, rouster)) {
			selectedRousters.add(rouster);
			for (int j = 0; j < adapter.getGroups().size(); j++) {
				if (((StudyGroup) adapter.getGroups().get(j)).getGroupId().equals(rouster.getGroupId())) {
					if (isGroupSelect((StudyGroup) adapter.getGroups().get(j))) {
						((StudyGroup) adapter.getGroups().get(j)).setSel(true);
					}
				}
			}
		} else if (!rouster.getSel()) {
			// A deselected member is found by matching both group id and jid. The loop does not
			// stop early, so the last matching entry is the one removed.
			int index = -1;
			for (int j = 0; j < selectedRousters.size(); j++) {
				if (selectedRousters.get(j).getGroupId().equals(rouster.getGroupId()) && selectedRousters.get(j).getJid().equals(rouster.getJid())) {
					index = j;
				}
			}
			if (index != -1) {
				selectedRousters.remove(index);
			}
		}
		adapter.notifyDataSetChanged();
		if (selectedRousters.size() > 0) {
			saveText.setVisibility(View.VISIBLE);
		} else {
			saveText.setVisibility(View.GONE);
		}
		selectedNames = "";
		// When adapter.isAllGroup() is true, the line lists the flagged groups; otherwise it lists
		// member nicknames, one per jid.
		if (adapter.isAllGroup()) {
			for (int i = 0; i < adapter.getGroups().size(); i++) {
				if (((StudyGroup) adapter.getGroups().get(i)).getSel()) {
					if (selectedNames.equals("")) {
						selectedNames = ((StudyGroup) adapter.getGroups().get(i)).getName();
					} else {
						selectedNames = selectedNames + "," + ((StudyGroup) adapter.getGroups().get(i)).getName();
					}
				}
			}
		} else {
			pickedRousters.clear();
			for (int i = 0; i < selectedRousters.size(); i++) {
				if (i == 0) {
					selectedNames = selectedRousters.get(0).getNickName();
					pickedRousters.add(selectedRousters.get(0));
				} else if (!containsRouster(pickedRousters, selectedRousters.get(i))) {
					pickedRousters.add(selectedRousters.get(i));
					selectedNames = selectedNames + "," + selectedRousters.get(i).getNickName();
				}
			}
		}
		selectNameText.setText(selectedNames);
	}

	/**
	 * Returns true when every member is selected, and also for a group with no members, since the
	 * loop then never runs.
	 */
	public boolean isGroupSelect(StudyGroup group) {
		boolean groupS = true;
		for (int j = 0; j < group.getRousterList().size(); j++) {
			if (!((StudyRouster) group.getRousterList().get(j)).getSel()) {
				groupS = false;
				break;
			}
		}
		return groupS;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
		case R.id.content_info:
		case R.id.left_back_layout:
			this.finish();
			break;
		case R.id.tv_save_modify:
			// 清除瞬时头像内容
			for (int i = 0; i < selectedRousters.size(); i++) {
				selectedRousters.get(i).setHeadImage(null);
			}
			Intent intent = new Intent();
			// Returns the flagged groups under "addGroups" when adapter.isAllGroup() is true.
			// Otherwise it returns the chosen members under "addMembers", not under the
			// "addRousters" key read on entry.
			if (adapter.isAllGroup()) {
				List<StudyGroup> groups = new ArrayList<StudyGroup>();
				for (int i = 0; i < adapter.getGroups().size(); i++) {
					if (((StudyGroup) adapter.getGroups().get(i)).getSel()) {
						groups.add((StudyGroup) adapter.getGroups().get(i));
					}
				}
				intent.putExtra("addGroups", (Serializable) groups);
			} else {
				intent.putExtra("addMembers", (Serializable) selectedRousters);
			}
			intent.setClass(this, AddExaminationActivity.class);
			setResult(99, intent);
			finish();
			break;
		}

	}

	public void onEventMainThread(IExamEvent event) {
		if (event.getStatus() == IExamEvent.IStatus.close2modelmain) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
