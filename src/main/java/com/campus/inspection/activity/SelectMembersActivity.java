/*
 * Lets the user pick inspection staff from locally stored address-book groups, or through search
 * screens, and returns them to the caller. onCreate reads an optional preselected member list from
 * the Intent and sets up the title and views. initData then loads the groups that have members,
 * restores earlier picks by Jid and hands the groups to the adapter. Selection lives both in the
 * sel flags of group and member objects and in selectedMembers. onFresh keeps that list, the
 * summary text, the bottom bar and the count button in step after each change. submitSelection
 * returns the members under "addMembers" with code 99, or 98 for the direct path; results from the
 * search and edit screens come back through onActivityResult.
 */
package com.campus.inspection.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.campus.conmon.PreferencesUtils;
import com.campus.specialexamination.activity.EditMemberActivity;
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

public class SelectMembersActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	/** 分组成员 */
	private FastSelExpandable adapter;
	/** 分组数据 */
	private ExpandableListView expandListView;
	private TextView titleView;
	private TextView selectButton;
	private TextView sureButton;
	private TextView selectNameView;

	private TextView otherOrgText;
	private ImageView otherOrgIcon;
	private TextView selectAllText;

	/**
	 * Rebuilt on each summary pass to keep nicknames unique by Jid.
	 */
	private List<StudyRouster> uniqueRousters = new ArrayList<StudyRouster>();
	private String selectedNames = "";

	/**
	 * initData swaps this for the list object of the rousterList field; from then on the two are
	 * the same list.
	 */
	private List<StudyRouster> selectedMembers = new ArrayList<StudyRouster>();
	/**
	 * Preselected members from the "rouster_list" extra; null when that extra is missing.
	 */
	private List<StudyRouster> rousterSource = new ArrayList<StudyRouster>();
	private List<StudyRouster> rousterList = new ArrayList<StudyRouster>();
	/**
	 * Only read in this class; while it is empty, updateSelectedNames and restoreSelection take
	 * their member-based branches.
	 */
	private List<StudyGroup> groupSource = new ArrayList<StudyGroup>();
	private List<StudyGroup> emptyGroups = new ArrayList<StudyGroup>();
	private LinearLayout searchLayout;
	private LinearLayout bottomLayout;
	private LinearLayout selfOrgLayout;
	private LinearLayout otherOrgLayout;
	/**
	 * Value of the "fromSelect" extra, 0 if absent; the value 2 makes the view-selected button
	 * submit at once with code 98.
	 */
	private int fromSelect;

	/**
	 * selectButton and bottomLayout must be assigned before initData runs, because initData and
	 * restoreSelection write to them.
	 */
	private void initViews() {
		expandListView = (ExpandableListView) findViewById(R.id.expand_listview);
		adapter = new FastSelExpandable(this);
		adapter.setGroupColor(R.color.white);
		expandListView.setAdapter(adapter);
		expandListView.setGroupIndicator(null);
		searchLayout = (LinearLayout) findViewById(R.id.ll_to_search);
		searchLayout.setOnClickListener(this);

		selectNameView = (TextView) findViewById(R.id.tv_selectname);

		selectButton = (TextView) findViewById(R.id.tv_select);
		selectButton.setOnClickListener(this);
		sureButton = (TextView) findViewById(R.id.tv_sure);
		sureButton.setOnClickListener(this);

		otherOrgText = (TextView) findViewById(R.id.tv_other_org_des);
		otherOrgText.setOnClickListener(this);
		otherOrgIcon = (ImageView) findViewById(R.id.iv_other_org);
		otherOrgIcon.setOnClickListener(this);

		selectAllText = (TextView) findViewById(R.id.tv_select_all);
		selectAllText.setOnClickListener(this);

		bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
		selfOrgLayout = (LinearLayout) findViewById(R.id.ll_self_org);
		otherOrgLayout = (LinearLayout) findViewById(R.id.ll_other_org);

		// The divider and both organisation rows are hidden, though click listeners on the
		// other-organisation views are still registered.
		findViewById(R.id.tv_searchdivider).setVisibility(View.GONE);
		
			selfOrgLayout.setVisibility(View.GONE);
			otherOrgLayout.setVisibility(View.GONE);
			
		initData();

		
	}

	/**
	 * A what value of 1 gives result code 98; any other value gives 99.
	 */
	private void submitSelection(int what) {
		// Head images are set to null on every selected member before the list goes into the
		// Intent as a Serializable extra.
		for (int i = 0; i < selectedMembers.size(); i++) {
			selectedMembers.get(i).setHeadImage(null);
		}

		Intent intent = new Intent();
		// 如果没有只选中部分成员的分组
		if (adapter.isAllGroup()) {
			List<StudyGroup> list = new ArrayList<StudyGroup>();
			// 过滤所有的全选组
			for (int i = 0; i < adapter.getGroups().size(); i++) {
				if (adapter.getGroups().get(i).getSel()) {
					list.add(adapter.getGroups().get(i));
				}
			}
			// Members of every flagged group are flattened into one list. For example, flagged
			// groups of 3 and 2 members give 5; if selectedMembers holds 6 (say one added through
			// search), selectedMembers is returned instead.
			List<StudyRouster> groupRousters = new ArrayList<StudyRouster>();
			for (int i = 0; i < list.size(); i++) {
				groupRousters.addAll(list.get(i).getRousterList());
			}
			// 已选人数多于所选分组的成员数时（如搜索选中的人员不在任何分组里）按已选人员返回
			intent.putExtra("addMembers", (Serializable) (selectedMembers.size() > groupRousters.size() ? selectedMembers : groupRousters));
		} else {
			intent.putExtra("addMembers", (Serializable) selectedMembers);
		}
		intent.setClass(this, AddPatrolpointActivity.class);
		if (what == 1) {
			this.setResult(98, intent);
		} else {
			this.setResult(99, intent);
		}
		finish();
	}

	private void initTitleBar(String title) {
		findViewById(R.id.left_back_layout).setOnClickListener(this);
		findViewById(R.id.tv_titledivider).setVisibility(View.GONE);
		((TextView) findViewById(R.id.content)).setText("搜索本单位人员");
		titleView = (TextView) findViewById(R.id.content_info);
		titleView.setText(title);
	}

	/** 加载组中的成员 */
	private void loadGroups(List<StudyGroup> groupList, int type) {
		// Both database calls are made for their effect on the lists passed in: groupList is
		// walked next, and each group's own rousterList is checked afterwards.
		DBManager.Instance(this).getRousterDb()
				.queryAddressBookGroup(groupList, type, 0);
		// 查询组中的人员
		for (int i = 0; i < groupList.size(); i++) {
			DBManager.Instance(this)
					.getRousterDb()
					.queryRousterByGroupId(groupList.get(i).getGroupId(),
							groupList.get(i).getRousterList(), 0);
			// Groups whose member list is null or empty are set aside here, and removeAll drops
			// them below.
			if (null == groupList.get(i).getRousterList()
					|| groupList.get(i).getRousterList().size() == 0) {
				emptyGroups.add(groupList.get(i));
			}
		}
		groupList.removeAll(emptyGroups);
	}

	/**
	 * selGroups (the earlier picks) drives the loop, and matching loaded groups are found by
	 * groupId; setSelct with a group's own members selects all of them. The names are built here,
	 * but only selectButton is updated.
	 */
	private void markSelectedGroups(List<StudyGroup> groupList,
			List<StudyGroup> selGroups) {
		StringBuilder sb = new StringBuilder();
		int count = 0;
		for (int i = 0; i < selGroups.size(); i++) {
			for (int j = 0; j < groupList.size(); j++) {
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
			count++;
		}
		selectedNames = sb.toString();
		// The count is the number of earlier groups, not members: two groups of 4 members each
		// give "查看已选(2)".
		selectButton.setText("查看已选(" + count + ")");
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

			// Only the first entry is added to uniqueRousters, so later entries are counted and
			// named unless their Jid equals the first one's: a, b, a gives "a,b" and a count of 2.
			uniqueRousters.clear();

			StringBuilder sb = new StringBuilder();
			int count = 0;
			// selRousters must be non-null here, because its size is read directly.
			for (int i = 0; i < selRousters.size(); i++) {
				if (i == 0) {
					uniqueRousters.add(selRousters.get(0));
					sb.append(selRousters.get(0).getNickName());
					count++;
				} else {
					if (!containsRouster(uniqueRousters, selRousters.get(i))) {

						sb.append(",").append(selRousters.get(i).getNickName());
						count++;
					}
				}
			}
			selectedNames = sb.toString();
			// Only the button text changes here; selectNameView keeps the text that
			// updateSelectedNames set.
			selectButton.setText("查看已选(" + count + ")");
		}
	}

	/**
	 * Returns false for every member, so onFresh never appends the main-examiner label.
	 */
	private boolean isMainExaminer(StudyRouster rouster) {
		return false;
	}

	/** 判断一个成员是否在子列表里面 */
	private boolean containsRouster(List<StudyRouster> list,
			StudyRouster studyRouster) {
		// A null or empty list gives false; matching is by Jid equality, and each list element
		// needs a non-null Jid.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Search result: the memberList extra is cast to ArrayList, and each member is flagged and
		// passed through onFresh, which adds it once by Jid and refreshes the summary.
		if (resultCode == 3 && requestCode == 3) {

			List<StudyRouster> newRosterList = new ArrayList<StudyRouster>();

			newRosterList = (ArrayList<StudyRouster>) data
					.getSerializableExtra("memberList");

			for (int i = 0; i < newRosterList.size(); i++) {
				newRosterList.get(i).setSel(true);
				onFresh(newRosterList.get(i));
			}

		} else if (resultCode == 99 && requestCode == 1) {
			Intent intent = new Intent();

			intent.putExtra("addMembers", data
					.getSerializableExtra("addMembers"));

			this.setResult(99, intent);
			finish();
		}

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
			submitSelection(0);
			break;
		// With fromSelect equal to 2 the selection is returned at once with code 98; otherwise
		// EditMemberActivity opens with the current members under request 1, which
		// onActivityResult handles.
		case R.id.tv_select:
			Intent intent = new Intent(this, EditMemberActivity.class);
			intent.putExtra("addRousters", (Serializable) selectedMembers);
			if (fromSelect == 2) {
				submitSelection(1);
			} else {
				intent.putExtra("from", "0");
				startActivityForResult(intent, 1);
			}
			break;
		case R.id.tv_sure:
			submitSelection(0);
			break;
		case R.id.ll_to_search:
			// 点击搜索就跳转到搜索页面
			intent = new Intent(this, SearchSchoolActivity.class);
			intent.putExtra("memberList", (Serializable) selectedMembers);
			intent.putExtra("isMember", true);
			intent.putExtra("searchHit", "搜索本单位人员");
			startActivityForResult(intent, 3);
			break;
		case R.id.tv_other_org_des:
		case R.id.iv_other_org:
			intent = new Intent(this, SearchSchoolActivity.class);
			intent.putExtra("memberList", (Serializable) selectedMembers);
			intent.putExtra("isMember", true);
			intent.putExtra("other", true);
			intent.putExtra("searchHit", "搜索其他单位人员");
			startActivityForResult(intent, 3);
			break;
		case R.id.tv_select_all:
			// The label is read from the adapter's isAllGroup field after the toggle: "全不选" when
			// everything is selected, "全选" otherwise.
			adapter.selectAllGroup();
			if (adapter.isAllGroup) {
				selectAllText.setText("全不选");
			} else {
				selectAllText.setText("全选");
			}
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
		setContentView(R.layout.activity_exam_select_members);
        EventBus.getDefault().register(this);
		fromSelect = getIntent().getIntExtra("fromSelect", 0);
		// The stored organisation name becomes the title; when it is empty, the fixed default
		// title is used.
		String orgName = PreferencesUtils
				.getSharePreStr(this, "ORGNAME");
		if (TextUtils.isEmpty(orgName)) {
			initTitleBar("选择巡检人员");
		} else {
			initTitleBar(orgName);
		}
		Intent intent1 = getIntent();
		// A missing extra leaves rousterSource null. A value that is not a List throws
		// ClassCastException, which is caught here, and rousterSource keeps its empty list.
		try {
			rousterSource = (List<StudyRouster>) intent1
					.getSerializableExtra("rouster_list");
		} catch (Exception e) {
		}
		// Called after rousterSource is read, because initData restores the selection from it.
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
	public void onFresh(StudyRouster rouster) {
		// A flagged member is added only if its Jid is not already present. The group whose
		// groupId matches the member's is then flagged if all of that group's own member objects
		// are flagged.
		if (rouster.getSel()&&!containsRouster(selectedMembers, rouster)) {
			selectedMembers.add(rouster);
			for (int i = 0; i < adapter.getGroups().size(); i++) {
				if (adapter.getGroups().get(i).getGroupId()
						.equals(rouster.getGroupId())) {
					if (isGroupSelect(adapter.getGroups().get(i))) {
						adapter.getGroups().get(i).setSel(true);
					}
				}
			}
		} else if (!rouster.getSel()) {
			// position ends on the last entry with the same Jid, so one copy is removed per call.
			int position = -1;
			for (int i = 0; i < selectedMembers.size(); i++) {
				if (selectedMembers.get(i).getJid().equals(rouster.getJid())) {
					position = i;
				}
			}
			if(position!=-1) {
				selectedMembers.remove(position);
			}
		}
		adapter.notifyDataSetChanged();
		// The bottom bar is visible only while at least one member is selected.
		if (selectedMembers.size() > 0) {
			bottomLayout.setVisibility(View.VISIBLE);
		} else {
			bottomLayout.setVisibility(View.GONE);
		}
		selectedNames = "";
		int count = 0;

		StringBuilder sb = new StringBuilder();
		// 如果是全部组成员全部选中
		if (adapter.isAllGroup()) {
			for (int i = 0; i < adapter.getGroups().size(); i++) {
				if (adapter.getGroups().get(i).getSel()) {
					if ("".equals(sb.toString())) {
						sb.append(adapter.getGroups().get(i).getName());
						count++;
					} else {
						sb.append(",").append(
								adapter.getGroups().get(i).getName());
						count++;
					}
				}
			}
		} else {
			uniqueRousters.clear();
			for (int i = 0; i < selectedMembers.size(); i++) {
				if (i == 0) {
					sb.append(selectedMembers.get(0).getNickName());
					count++;
					uniqueRousters.add(selectedMembers.get(0));

				} else {
					if (!containsRouster(uniqueRousters, selectedMembers.get(i))) {
						uniqueRousters.add(selectedMembers.get(i));
						String isMainer;
						if (isMainExaminer(selectedMembers.get(i))) {
							isMainer = getString(R.string.main_examer);
						} else {
							isMainer = "";
						}
						sb.append(",").append(selectedMembers.get(i).getNickName())
								.append(isMainer);
						count++;
					}
				}
			}
		}
		selectedNames = sb.toString();
		selectNameView.setText(selectedNames);
		// The button counts entries in selectedMembers; for example, three picked members give
		// "查看已选(3)".
		selectButton.setText("查看已选(" + selectedMembers.size() + ")");
	}

	/**
	 * @param sgroup
	 *            要处理的分组
	 * @desc 选中分组中包含在selRousters里的成员，成员全部选中时分组也被选中
	 */
	public void setSelct(StudyGroup sgroup, List<StudyRouster> selRousters) {
		// Members are matched against selRousters by Jid; each match is flagged and added to
		// selectedMembers only once. Passing a group's own list selects all of its members, and
		// isGroupSelect then flags the group. Flags are never cleared here.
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

	private void selectRousters(List<StudyGroup> groupList,
			List<StudyRouster> selRousters) {

		// Runs setSelct on every group with the same member list, so a person who appears in
		// several groups is flagged in each.
		for (int i = 0; i < groupList.size(); i++) {
			setSelct(groupList.get(i), selRousters);
		}
	}

	private void updateSelectedNames() {
		selectedNames = "";
		StringBuilder sb = new StringBuilder();
		// Group names take priority; otherwise the preselected nicknames are joined, so members a
		// and b give "a,b" in selectNameView.
		if (null != groupSource && groupSource.size() > 0) {
			for (int i = 0; i < groupSource.size(); i++) {
				if (i == 0) {
					sb.append(groupSource.get(0).getName());
				} else {
					sb.append(",").append(groupSource.get(i).getName());
				}
			}
		} else {
			selectedNames = "";
			if (null != rousterSource && rousterSource.size() > 0) {
				for (int i = 0; i < rousterSource.size(); i++) {
					if (i == 0) {
						sb.append(rousterSource.get(0).getNickName());
					} else {
						sb.append(",").append(rousterSource.get(i).getNickName());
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

	/** 初始化分组数据 */
	private void initData() {
		List<StudyGroup> groupList = new ArrayList<StudyGroup>();
		List<StudyGroup> groups = new ArrayList<StudyGroup>();
		List<StudyRouster> rousterList = new ArrayList<StudyRouster>();
		// groupSource is never null here, so the else branch always runs, and rousterList takes
		// rousterSource, which may be null.
		if (groupSource == null && rousterSource == null) {
			groups = new ArrayList<StudyGroup>();
			rousterList = new ArrayList<StudyRouster>();
		} else {
			groups = groupSource;
			rousterList = rousterSource;
			updateSelectedNames();
		}
		// The bottom bar starts visible only when members were preselected.
		if ((groups == null || groups.size() == 0)
				&& (rousterList == null || rousterList.size() == 0)) {
			bottomLayout.setVisibility(View.GONE);
		} else {
			bottomLayout.setVisibility(View.VISIBLE);
		}
		// selectedMembers takes the empty rousterList field, not rousterSource; setSelct then
		// fills it only with group members whose Jid appears in the preselection, so preselected
		// people outside every loaded group are left out.
		selectedMembers = this.rousterList;
		// 拿出当前最新的所有的分组数据
		groupList.clear();
		loadGroups(groupList, 1);
		// 未恢复之前的姓名
		selectedNames = "";
		// The groups reach the adapter only after this call has set their sel flags.
		restoreSelection(groups, groupList, rousterList);
		adapter.SetType(0);
		adapter.setGroups(groupList);

	}

}
