/*
 * Shows address-book groups and their members from the local database in an expandable list, and
 * returns the chosen people to the caller. onCreate sets up the title bar first and then the list.
 * initData loads the groups, drops any that have no members, restores earlier picks and hands the
 * groups to the adapter. Selection is kept both as sel flags on the group and member objects and
 * in selectedMembers, which setSelct fills once per Jid. On confirm the result carries either the
 * flagged groups or the member list, under result code 99. An EventBus close event finishes the
 * screen without setting a result.
 */
package com.campus.inspection.activity;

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

public class SelectMemberActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	/** 分组成员 */
	private FastSelExpandable adapter;
	/** 分组数据 */
	private ExpandableListView expandListView;
	private TextView saveButton;
	private TextView selectNameView;
	/**
	 * Holds only the first restored member; restoreSelection compares the Jid of each later entry
	 * against it.
	 */
	private List<StudyRouster> uniqueRousters = new ArrayList<StudyRouster>();
	/**
	 * Comma-joined group names or member nicknames, mirrored into selectNameView.
	 */
	private String selectedNames = "";
	private TextView titleView;
	/**
	 * initData replaces this with the rousterSource list object, so members that setSelct adds
	 * also appear in rousterSource; its contents become the addMembers result.
	 */
	private List<StudyRouster> selectedMembers = new ArrayList<StudyRouster>();
	private List<StudyRouster> rousterList = new ArrayList<StudyRouster>();
	private List<StudyRouster> rousterSource = new ArrayList<StudyRouster>();
	/**
	 * Groups picked earlier; when non-empty, restoreSelection marks whole groups instead of single
	 * members.
	 */
	private List<StudyGroup> selectedGroups = new ArrayList<StudyGroup>();
	/**
	 * Collects groups with no members and is never cleared, so removeAll drops every group ever
	 * placed here from the list being loaded.
	 */
	private List<StudyGroup> emptyGroups = new ArrayList<StudyGroup>();

	/**
	 * Must run after initTitleBar: initData, called last here, sets the visibility of saveButton,
	 * which initTitleBar assigns.
	 */
	private void initViews() {
		expandListView = (ExpandableListView) findViewById(R.id.expand_listview);
		adapter = new FastSelExpandable(this);
		expandListView.setAdapter(adapter);
		expandListView.setGroupIndicator(null);

		selectNameView = (TextView) findViewById(R.id.tv_selectname);
		// The selected-names row is hidden, but selectNameView is still written by the summary
		// code.
		findViewById(R.id.layout_selectname).setVisibility(View.GONE);
		initData();

	}

	private void initTitleBar(String title) {
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.content_info);
		titleView.setText(title);
		saveButton = (TextView) findViewById(R.id.tv_save_modify);
		saveButton.setText("确定");
		saveButton.setOnClickListener(this);
	}

	/** 加载组中的成员 */
	private void loadGroups(List<StudyGroup> groupList, int type) {
		// Both database calls are made for their effect on the lists passed in, and no return
		// value is used: groupList is walked next, and each group's own rousterList is checked
		// afterwards.
		DBManager.Instance(this).getRousterDb()
				.queryAddressBookGroup(groupList, type, 0);
		// 查询组中的人员
		for (int i = 0; i < groupList.size(); i++) {
			DBManager.Instance(this)
					.getRousterDb()
					.queryRousterByGroupId(groupList.get(i).getGroupId(),
							groupList.get(i).getRousterList(), 0);
			// Setting aside groups whose member list is null or empty keeps null member lists away
			// from isGroupSelect and setSelct, which read getRousterList().size().
			if (null == groupList.get(i).getRousterList()
					|| groupList.get(i).getRousterList().size() == 0) {
				emptyGroups.add(groupList.get(i));
			}
		}
		groupList.removeAll(emptyGroups);
	}

	/**
	 * Here selGroups drives the loop and groupList is searched by groupId. Each match is flagged,
	 * and setSelct is called with the group's own members, which selects all of them. The summary
	 * lists every selGroups name in order, matched or not; for example, groups A and B give "A,B".
	 */
	private void markSelectedGroups(List<StudyGroup> groupList,
			List<StudyGroup> selGroups) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < selGroups.size(); i++) {
			for (int j = 0; j < groupList.size(); j++) {
				// Every previously selected group needs a non-null groupId, since equals is called
				// on it.
				if (selGroups.get(i).getGroupId()
						.equals(groupList.get(j).getGroupId())) {
					groupList.get(j).setSel(true);
					setSelct(groupList.get(j), groupList.get(j).getRousterList());
				}
			}
			if (i == 0) {
				sb.append(selGroups.get(i).getName());
			} else {
				sb.append(",").append(selGroups.get(i).getName());
			}
		}

		selectedNames = sb.toString();
		selectNameView.setText(selectedNames);
	}

	/**
	 * @param groupList
	 *            已选中的分组集合
	 * @param selGroups
	 *            从数据库里查询到的分组集合
	 * @param selRousters
	 *            选中的人员数据集合
	 * @Desc 选中的成员
	 */
	private void restoreSelection(List<StudyGroup> groupList,
			List<StudyGroup> selGroups, List<StudyRouster> selRousters) {
		// A non-empty groupList means whole groups were chosen before; otherwise the earlier picks
		// are single members, matched by Jid across all loaded groups.
		if (null != groupList && groupList.size() != 0) {
			// 要计算的选中成员人数，拿被选择的组去遍历
			markSelectedGroups(selGroups, groupList);
		} else {
			// 如果选中的人员是单独选择的
			// 将被选中的成员和整个人员列表选中
			selectRousters(selGroups, selRousters);

			// Only the first entry is added to uniqueRousters, so each later entry is appended
			// unless its Jid equals the first one's: entries a, b, a (by Jid) give "a,b".
			uniqueRousters.clear();

			StringBuilder sb = new StringBuilder();
			// selRousters must be non-null here, because its size is read directly.
			for (int i = 0; i < selRousters.size(); i++) {
				if (i == 0) {
					uniqueRousters.add(selRousters.get(0));
					sb.append(selRousters.get(0).getNickName());
				} else {
					if (!containsRouster(uniqueRousters, selRousters.get(i))) {
						sb.append(",").append(selRousters.get(i).getNickName());
					}
				}
			}
			selectedNames = sb.toString();
			selectNameView.setText(selectedNames);
		}
	}

	/** 判断一个成员是否在子列表里面 */
	private boolean containsRouster(List<StudyRouster> list,
			StudyRouster studyRouster) {
		// A null or empty list gives false. Matching is by Jid equality, so two objects for one
		// person count as the same, and every list element needs a non-null Jid.
		if (null == list || list.size() == 0) {
			return false;
		}
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getJid().equals(studyRouster.getJid())) {
				return true;
			}
		}
		return false;
	}

	/** 初始化分组数据 */
	private void initData() {
		List<StudyGroup> groupList = new ArrayList<StudyGroup>();

		List<StudyRouster> rousterList = new ArrayList<StudyRouster>();
		List<StudyGroup> groups = new ArrayList<StudyGroup>();

		// Both fields start as empty lists, so the else branch is taken unless both are set to
		// null; groups and rousterList then alias those fields.
		if (selectedGroups == null && this.rousterList == null) {
			groups = new ArrayList<StudyGroup>();
			rousterList = new ArrayList<StudyRouster>();
		} else {
			groups = selectedGroups;
			rousterList = this.rousterList;
			updateSelectedNames();
		}
		// The confirm button is shown only when something was preselected; with both lists empty
		// it stays hidden.
		if ((groups == null || groups.size() == 0)
				&& (rousterList == null || rousterList.size() == 0)) {
			saveButton.setVisibility(View.GONE);
		} else {
			saveButton.setVisibility(View.VISIBLE);
		}
		// From here selectedMembers and rousterSource are the same list object.
		selectedMembers = rousterSource;
		// 拿出当前最新的所有的分组数据
		groupList.clear();
		loadGroups(groupList, 1);
		// 未恢复之前的姓名
		selectedNames = "";
		restoreSelection(groups, groupList, rousterList);
		adapter.SetType(0);
		// The adapter receives the groups only after restoreSelection has set their sel flags, so
		// the list opens showing the restored state.
		adapter.setGroups(groupList);

	}

	/** 选择列表中的学生 */
	private void selectRousters(List<StudyGroup> groupList,
			List<StudyRouster> selRousters) {

		// Runs setSelct on every group with the same member list, so a person who appears in
		// several groups is flagged in each.
		for (int i = 0; i < groupList.size(); i++) {
			setSelct(groupList.get(i), selRousters);
		}
	}

	/**
	 * Group names take priority; member nicknames are used only when selectedGroups is null or
	 * empty. For example, members a and b give "a,b" in selectNameView.
	 */
	private void updateSelectedNames() {
		selectedNames = "";
		StringBuilder sb = new StringBuilder();
		if (null != selectedGroups && selectedGroups.size() > 0) {
			for (int i = 0; i < selectedGroups.size(); i++) {
				if (i == 0) {
					sb.append(selectedGroups.get(0).getName());
				} else {
					sb.append(",").append(selectedGroups.get(i).getName());
				}
			}
		} else {
			selectedNames = "";
			if (null != rousterList && rousterList.size() > 0) {
				for (int i = 0; i < rousterList.size(); i++) {
					if (i == 0) {
						sb.append(rousterList.get(0).getNickName());
					} else {
						sb.append(",").append(rousterList.get(i).getNickName());
					}
				}
			}
		}
		selectedNames = sb.toString();
		selectNameView.setText(selectedNames);
	}

	/**
	 * Returns true when every member's sel flag is set, and also for a group with no members; a
	 * null member list throws.
	 */
	public boolean isGroupSelect(StudyGroup group) {
		boolean isSel = false;
		for (int i = 0; i < group.getRousterList().size(); i++) {
			if (!group.getRousterList().get(i).getSel()) {
				return isSel;
			}
		}
		isSel = true;
		return isSel;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_back_layout:
		case R.id.back_btn:
		case R.id.content_info:
			finish();
			break;
		case R.id.tv_save_modify:

			// Head images are set to null on every selected member before the members are put into
			// the result Intent as Serializable extras.
			for (int i = 0; i < selectedMembers.size(); i++) {
				selectedMembers.get(i).setHeadImage(null);
			}

			Intent intent = new Intent();
			// 如果是全部组成员全部选中
			if (adapter.isAllGroup()) {
				List<StudyGroup> list = new ArrayList<StudyGroup>();
				// 过滤所有的全选组
				for (int i = 0; i < adapter.getGroups().size(); i++) {
					if (adapter.getGroups().get(i).getSel()) {
						list.add(adapter.getGroups().get(i));
					}
				}
				intent.putExtra("addGroups", (Serializable) list);
			} else {
				intent.putExtra("addMembers", (Serializable) selectedMembers);
			}
			intent.setClass(this, AddPatrolpointActivity.class);
			// Code 99 is used for both result shapes; the caller tells them apart by the extra
			// key.
			setResult(99, intent);
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_exam_select_member);
        // Registered here and unregistered in onDestroy, so close events reach only a live screen.
        EventBus.getDefault().register(this);
		initTitleBar("选择负责人");
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus calls this on the main thread for each posted IExamEvent; either close status
	 * finishes the screen.
	 */
	public void onEventMainThread(IExamEvent event) {
		if (event.getStatus() == IExamEvent.IStatus.close2modelmain) {
            finish();
		}else if (event.getStatus() == IExamEvent.IStatus.close2task) {
            finish();
		}
	}
	
	/**
	 * Returns just this one member as "addMembers" with code 99, ignoring the rest of the current
	 * selection.
	 */
	public void onFresh(StudyRouster rouster) {
		Intent intent = new Intent();
		List<StudyRouster> list = new ArrayList<StudyRouster>();
		list.add(rouster);
		intent.putExtra("addMembers", (Serializable) list);
		intent.setClass(this, AddPatrolpointActivity.class);
		setResult(99, intent);
		finish();
	}

	/**
	 * @param sgroup
	 *            要处理的分组
	 * @desc 选中分组中包含在selRousters里的成员，成员全部选中时分组也被选中
	 */
	public void setSelct(StudyGroup sgroup, List<StudyRouster> selRousters) {
		// Members are matched against selRousters by Jid; each match is flagged and added to
		// selectedMembers only once. Passing a group's own list therefore selects all of its
		// members, and isGroupSelect then flags the group. Flags are only ever set here, never
		// cleared.
		List<StudyRouster> rousterList = sgroup.getRousterList();
		for (int i = 0; i < rousterList.size(); i++) {
			StudyRouster rouster = rousterList.get(i);
			if (containsRouster(selRousters, rouster)) {
				rouster.setSel(true);
				if (!containsRouster(selectedMembers, rouster)) {
					selectedMembers.add(rouster);
				}

			}
		}
		if (isGroupSelect(sgroup)) {
			sgroup.setSel(true);

		}
	}

}
