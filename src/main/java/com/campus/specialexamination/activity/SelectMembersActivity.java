/*
 * Screen where the user picks exam inspectors from address-book groups loaded from the local
 * database, and returns the picks to the calling screen. onCreate reads any earlier picks (a
 * member list and a group list) from the intent; initViews then calls loadData. loadData seeds
 * selectedMembers and the adapter's group and member flags from those picks. After that, onFresh
 * keeps selectedMembers, the name line and the count button in step with each member toggle.
 * saveMembers turns the picks into either a member or a group result. When a task bean exists, it
 * first saves the picks through ExaminationOperator and finishes only on success. Results from the
 * search and edit screens are passed straight back to the caller with result code 99.
 */
package com.campus.specialexamination.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.conmon.PreferencesUtils;
import com.campus.specialexamination.Constant;
import com.campus.specialexamination.ExaminationOperator;
import com.campus.specialexamination.SelectMemberHelp;
import com.campus.specialexamination.bean.ExamTaskBean;
import com.campus.specialexamination.interceptor.IExamEvent;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.adapter.FastSelExpandable;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.model.StudyGroup;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.view.Loading;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: SelectMembersActivity
 * @Description:选择成员页面
 */
public class SelectMembersActivity extends BaseActivity implements View.OnClickListener {

    private ExpandableListView expandListView;
    private FastSelExpandable adapter;
    /**
     * Scratch list used to count each jid once when building name strings; cleared before each
     * rebuild.
     */
    private List<StudyRouster> uniqueMembers = new ArrayList<StudyRouster>();
    /**
     * Working selection that every step reads and writes; loadData points it at the same list
     * object as pendingMembers.
     */
    private List<StudyRouster> selectedMembers = new ArrayList<StudyRouster>();
    private RelativeLayout searchLayout;

    /**
     * Members chosen earlier, taken from the "addRousters" extra; null when that extra is absent.
     */
    private List<StudyRouster> initialMembers = new ArrayList<StudyRouster>();
    /**
     * Empty list that loadData assigns to selectedMembers, so the two fields share one list from
     * then on.
     */
    private List<StudyRouster> pendingMembers = new ArrayList<StudyRouster>();//待选择的人
    private List<StudyGroup> initialGroups = new ArrayList<StudyGroup>();
    /**
     * Groups found with no members during loading; they are removed from the shown list and never
     * cleared here.
     */
    private List<StudyGroup> emptyGroups = new ArrayList<StudyGroup>();
    private TextView selectButton;//查看已选按钮
    private TextView sureButton;
    private TextView selectNameText;//已选择的姓名
    private String selectedNames = "";
    /**
     * Picks which search screen extras rl_to_search sends; set by orgType in initViews, which runs
     * after updateOrgVisibility.
     */
    private boolean isOtherOrg;
    private LinearLayout bottomLayout;
    private TextView otherOrgDesc;
    private ImageView otherOrgImage;
    private TextView selectAllButton;
    /**
     * Value of the "fromSelect" extra; 2 makes the view-selected button save and return at once,
     * unless needStart is set.
     */
    private int fromSelectType;
    private TextView contentInfo;
    /**
     * Guards against a second editCheckMember call while one save is running; reset in both
     * callbacks.
     */
    private boolean saving;
    private Loading loading;
    /**
     * When true, the view-selected button always opens the edit screen and passes the charge names
     * along.
     */
    private boolean needStart;

    /**
     * @Title: initViews
     * @Description: 页面初始化
     */
    private void initViews() {
        // Must run after setContentView and after the intent extras have been read, because
        // loadData at the end depends on both.
        expandListView = (ExpandableListView) findViewById(R.id.expand_listview);
        adapter = new FastSelExpandable(this);
        adapter.setGroupColor(R.color.white);
        expandListView.setAdapter(adapter);
        expandListView.setGroupIndicator(null);
        searchLayout = (RelativeLayout) findViewById(R.id.rl_to_search);
        searchLayout.setOnClickListener(this);
        selectNameText = (TextView) findViewById(R.id.tv_selectname);
        selectButton = (TextView) findViewById(R.id.tv_select);
        selectButton.setOnClickListener(this);
        sureButton = (TextView) findViewById(R.id.tv_sure);
        sureButton.setOnClickListener(this);
        otherOrgDesc = (TextView) findViewById(R.id.tv_other_org_des);
        otherOrgDesc.setOnClickListener(this);
        otherOrgImage = (ImageView) findViewById(R.id.iv_other_org);
        otherOrgImage.setOnClickListener(this);
        selectAllButton = (TextView) findViewById(R.id.tv_select_all);
        selectAllButton.setOnClickListener(this);

        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        // Runs before the orgType check below, so on this path isOtherOrg ends up set by orgType,
        // not by the user type.
        updateOrgVisibility();
        loading = new Loading(this,R.style.alertdialog_theme);
        // orgType "3" sends the search row to the other-unit search; either branch hides the
        // other-unit row and the divider.
        if("3".equals(getIntent().getStringExtra("orgType"))){
            findView(R.id.ll_other_org).setVisibility(View.GONE);
            findView(R.id.tv_searchdivider).setVisibility(View.GONE);
            isOtherOrg = true;
        }else{
            findView(R.id.ll_other_org).setVisibility(View.GONE);
            ((TextView)findView(R.id.tv_self_org_des)).setText("请选择");
            findView(R.id.tv_searchdivider).setVisibility(View.GONE);
            isOtherOrg = false;
        }
        // Called last, so every view and the adapter exist before the selection is applied.
        loadData();
    }

    /**
     * Result used when no server save is needed. op 1 gives result code 98 and any other value
     * gives 99. The update event lets subscribed screens refresh.
     */
    private void finishWithResult(Intent intent, int i) {
        EventBus.getDefault().post(new IExamEvent(IExamEvent.IStatus.update));
        // On a result intent, setClass does not decide which screen gets the result; setResult
        // returns it to the caller.
        intent.setClass(this, AddExaminationActivity.class);
        if (i == 1) {
            setResult(98, intent);
        } else {
            setResult(99, intent);
        }
        finish();
    }

    /**
     * The content view gets the search hint, and the info view gets the unit name or the default
     * title passed in by onCreate.
     */
    private void initTitleBar(String str) {
        findViewById(R.id.left_back_layout).setOnClickListener(this);
        findViewById(R.id.tv_titledivider).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.content)).setText("搜索本单位或其他单位人员");
        contentInfo = (TextView) findViewById(R.id.content_info);
        contentInfo.setText(str);
    }

    /**
     * @param arrayList
     * @return void
     * @Title: loadGroupMembers
     * @Description: 加载分组成员
     */
    private void loadGroupMembers(List<StudyGroup> arrayList, int i) {
        // The database helper fills the given empty list with groups; i is passed through as the
        // second argument and the last argument is fixed at 0.
        DBManager.Instance(this).getRousterDb().queryAddressBookGroup(arrayList, i, 0);
        for (int i2 = 0; i2 < arrayList.size(); i2++) {
            // Fills each group's own roster list in place, so the group objects end up holding
            // their members.
            DBManager.Instance(this).getRousterDb().queryRousterByGroupId(arrayList.get(i2).getGroupId(), arrayList.get(i2).getRousterList(), 0);
            if (arrayList.get(i2).getRousterList() == null || arrayList.get(i2).getRousterList().size() == 0) {
                emptyGroups.add(arrayList.get(i2));
            }
        }
        // Removes them after the loop so the list is not changed while it is indexed.
        arrayList.removeAll(emptyGroups);//删除成员为空的分组
    }

    /**
     * @param arrayList
     * @param initialGroups2
     * @return void
     * @Title: markSelectedGroups
     * @Description: 将已选分组置为已选状态
     */
    private void markSelectedGroups(List<StudyGroup> arrayList, List<StudyGroup> initialGroups2) {
        // The first list is the database groups and the second is the groups picked earlier. Each
        // picked group that matches by id is flagged, all of its members are marked, and its name
        // goes into the summary.
        StringBuilder stringBuilder = new StringBuilder();
        int i = 0;
        for (int i2 = 0; i2 < initialGroups2.size(); i2++) {
            for (int i3 = 0; i3 < arrayList.size(); i3++) {
                if (initialGroups2.get(i2).getGroupId().equals(arrayList.get(i3).getGroupId())) {
                    arrayList.get(i3).setSel(true);
                    // Passing the group's own roster as the filter marks every member of that
                    // group and adds each one to selectedMembers.
                    setSelct(arrayList.get(i3), arrayList.get(i3).getRousterList());//遍历已选成员将其置为已选状态
                }
            }
            if (i2 == 0) {
                stringBuilder.append(initialGroups2.get(i2).getName());
            } else {
                stringBuilder.append(",").append(initialGroups2.get(i2).getName());
            }
            // Counts the picked groups, even ones with no database match; for example, two earlier
            // groups give the label count 2.
            i++;
        }
        selectedNames = stringBuilder.toString();
        selectButton.setText("查看已选(" + i + ")");
    }

    /**
     * @param arrayList
     * @param initialGroups2
     * @return void
     * @Title: applySelectedMembers
     * @Description: 将已选成员置为选中状态
     */
    private void applySelectedMembers(List<StudyGroup> arrayList, List<StudyGroup> initialGroups2, List<StudyRouster> members) {
        // Arguments arrive in this order: earlier groups, database groups, earlier members. If any
        // earlier group exists, selection goes by group and the member path below is skipped.
        if (arrayList != null && arrayList.size() != 0) {
            // The arguments are swapped here to fit markSelectedGroups, which takes the database
            // groups first.
            markSelectedGroups(initialGroups2, arrayList);//将该组置为已选状态
            return;
        }
        // Marks database members whose jid is among the earlier members; the loop below builds the
        // summary names and the count.
        selectAllInGroups(initialGroups2, members);//选中所有人
        uniqueMembers.clear();
        StringBuilder stringBuilder = new StringBuilder();
        int i = 0;
        for (int i2 = 0; i2 < members.size(); i2++) {
            if (i2 == 0) {
                // Only the first member is seeded into uniqueMembers; each later member is checked
                // against uniqueMembers before its name is added and the count goes up.
                uniqueMembers.add(members.get(0));
                stringBuilder.append(members.get(0).getNickName());
                i++;
            } else if (!containsMember(uniqueMembers, members.get(i2))) {
                stringBuilder.append(",").append(members.get(i2).getNickName());
                i++;
            }
        }
        selectedNames = stringBuilder.toString();
        selectButton.setText("查看已选(" + i + ")");
    }

    /**
     * Matches by jid, not by object, so copies that came back through intent extras still match
     * the loaded members. Returns false for a null or empty list.
     */
    private boolean containsMember(List<StudyRouster> uniqueMembers2, StudyRouster studyRouster) {
        if (uniqueMembers2 == null || uniqueMembers2.size() == 0) return false;
        for (int i = 0; i < uniqueMembers2.size(); i++) {
            if (uniqueMembers2.get(i).getJid().equals(studyRouster.getJid())) {
                return true;
            }
        }
        return false;
    }

    private void updateOrgVisibility() {
        // Any user type other than "30" hides the other-unit row and shows the plain prompt.
        if(!"30".equals(PreferencesUtils.getSharePreStr(this, "usertype"))){
            findViewById(R.id.ll_other_org).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.tv_self_org_des)).setText("请选择");
            findView(R.id.tv_searchdivider).setVisibility(View.GONE);
            isOtherOrg = false;
        }
    }

    /**
     * Applies one member filter to every group, so a member in several groups is marked in each.
     */
    private void selectAllInGroups(List<StudyGroup> initialGroups2, List<StudyRouster> members) {
        for (int i = 0; i < initialGroups2.size(); i++) {
            setSelct(initialGroups2.get(i), members);
        }
    }

    /**
     * @Title: mergeMembers 
     * @Description: 将成员去重后合并到目标列表
     */
    private List<StudyRouster> mergeMembers(List<StudyRouster> members, List<StudyRouster> initialMembers) {
        // Appends in place each member of the second list whose jid is not already in the first,
        // and returns the first list. With no second list, the first is returned unchanged.
        if(initialMembers == null || initialMembers.size() == 0) return members;
        // A null target gets a new empty list and nothing is merged into it; loadData ignores the
        // return value and depends on the in-place change.
        if (members == null) {
            members = new ArrayList<StudyRouster>();
        } else {
            for (int i = 0; i < initialMembers.size(); i++) {
                if (members.size() == 0) {
                    members.add(initialMembers.get(i));
                } else if (!containsMember(members, initialMembers.get(i))) {
                    members.add(initialMembers.get(i));
                }
            }
        }
        return members;
    }
    /**
     * @Title: loadData
     * @Description: 加载数据
     */
    private void loadData() {
        List<StudyGroup> arrayList = new ArrayList<StudyGroup>();
        List<StudyGroup> tmpGroups;
        List<StudyRouster> tmpMembers;
        // Goes this way when either extra was present. The branch's own fields may then still be
        // null, which the checks below allow for.
        if (initialGroups != null || initialMembers != null) {
            tmpGroups = initialGroups;
            tmpMembers = initialMembers;
            updateSelectedNames();
        } else {
            tmpGroups = new ArrayList<StudyGroup>();
            tmpMembers = new ArrayList<StudyRouster>();
        }
        // The bottom bar with the selected names and buttons shows only when earlier picks exist.
        if ((tmpGroups == null || tmpGroups.size() == 0) && (tmpMembers == null || tmpMembers.size() == 0)) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
        }
        // From here on, selectedMembers and pendingMembers are the same list.
        selectedMembers = pendingMembers;
        // Earlier members take priority; the group path is used only when there are no earlier
        // members.
        if(initialMembers != null && initialMembers.size()>0){
            mergeMembers(selectedMembers, initialMembers);
        }else if (initialGroups != null && initialGroups.size() > 0) { // 第一次需要先获取添加到groups中的所有成员
            for (int i = 0; i < initialGroups.size(); i++) {
                mergeMembers(selectedMembers, initialGroups.get(i).getRousterList());
            }

        }

        arrayList.clear();
        // Reads from the database on each call, so the shown groups are built fresh and not taken
        // from the intent.
        loadGroupMembers(arrayList, 1);

        selectedNames = "";
        // Must run after the groups are loaded, because it flags the loaded group and member
        // objects that the adapter will show.
        applySelectedMembers(tmpGroups, arrayList, tmpMembers);
        adapter.SetType(0);
        adapter.setGroups(arrayList);
    }
    /**
     * @Title: updateSelectedNames 
     * @Description: 显示已选分组或成员的名称
     */
    private void updateSelectedNames() {
        // Group names are used when earlier groups exist, otherwise member nicknames, joined with
        // commas: for example groups A and B give "A,B".
        selectedNames = "";
        StringBuilder builder = new StringBuilder();
        if(initialGroups != null && initialGroups.size()>0){
            for (int i = 0; i < initialGroups.size(); i++) {
                if (i == 0) {
                    builder.append(initialGroups.get(0).getName());
                } else {
                    builder.append(",").append(initialGroups.get(i).getName());
                }
            }
        }else{
            selectedNames = "";
            if(initialMembers != null && initialMembers.size()>0){
                for(int i = 0;i<initialMembers.size();i++){
                    if(i==0)
                        builder.append(initialMembers.get(0).getNickName());
                    else
                        builder.append(",").append(initialMembers.get(i).getNickName());
                }
            }
        }
        selectedNames = builder.toString();
        selectNameText.setText(selectedNames);
    }

    /**
     * True when every member of the group is marked; a group with an empty roster also returns
     * true.
     */
    public boolean isGroupSelect(StudyGroup studyGroup) {

        for (int i = 0; i < studyGroup.getRousterList().size(); i++) {
            if (!studyGroup.getRousterList().get(i).getSel()) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 3 is the search screen; with result 3 or 99 its "memberList" is returned to the
        // caller as "addMembers".
        if ((resultCode == 3 || resultCode == 99) && requestCode == 3) {
            ArrayList<StudyRouster> studyRousters = new ArrayList<StudyRouster>();
            studyRousters = (ArrayList<StudyRouster>) data.getSerializableExtra("memberList");
            Intent intent = new Intent();
            intent.putExtra("addMembers", studyRousters);
            setResult(99, intent);
            SelectMembersActivity.this.finish();//跳转页面
        } else if (resultCode == 99 && requestCode == 1) {
            Intent intent = new Intent();
            intent.putExtra("addMembers", data.getSerializableExtra("addMembers"));//将已选成员信息返回
            setResult(99, intent);
            SelectMembersActivity.this.finish();//跳转页面
        }
    }

    @Override
    public void onClick(View arg0) {
        Intent intent;
        switch (arg0.getId()) {
            case R.id.left_back_layout:
            case R.id.back_btn:
            case R.id.content_info:
                finish();
                break;
            case R.id.tv_sure://确定
                // op 0 saves to the server when a task bean exists and returns with code 99.
                saveMembers(0);
                break;
            case R.id.tv_other_org_des:
            case R.id.iv_other_org:
                // Gives the search screen the current selection so it can start from the picks
                // already made.
                intent = new Intent(SelectMembersActivity.this, SearchSchoolActivity.class);//跳转其它单位页面
                intent.putExtra("memberList", (Serializable) selectedMembers);
                intent.putExtra("isMember", true);
                intent.putExtra("searchHit", "搜索本单位或其他单位人员");
                intent.putExtra("orgType", getIntent().getStringExtra("orgType"));
                startActivityForResult(intent, 3);
                break;
            case R.id.rl_to_search:
                if(isOtherOrg){
                    intent = new Intent(SelectMembersActivity.this, SearchSchoolActivity.class);//跳转其它单位页面
                    intent.putExtra("memberList", (Serializable) selectedMembers);
                    intent.putExtra("isMember", true);
                    intent.putExtra("other", true);
                    intent.putExtra("searchHit", "搜索本单位或其他单位人员");
                    intent.putExtra("orgType", getIntent().getStringExtra("orgType"));
                    startActivityForResult(intent, 3);
                }else{
                    intent = new Intent(SelectMembersActivity.this, SearchSchoolActivity.class);//跳转搜索页面
                    intent.putExtra("memberList", (Serializable) selectedMembers);
                    intent.putExtra("isMember", true);
                    intent.putExtra("searchHit", "搜索本单位或其他单位人员");
                    startActivityForResult(intent, 3);
                }
                break;
            case R.id.tv_select:
                intent = new Intent(SelectMembersActivity.this, EditMemberActivity.class);
                intent.putExtra("addRousters", (Serializable) selectedMembers);
                intent.putExtra("orgType", getIntent().getStringExtra("orgType"));
                // With fromSelect 2 and no needStart, the button finishes with code 98 and skips
                // both the edit screen and the server save; the intent built above goes unused.
                if(fromSelectType == 2 && !needStart){
                	saveMembers(1);
                }else{
                	intent.putExtra("from", "0");
                	if(needStart){
                        intent.putExtra("chargeNames", Constant.getChargeNames(this));
                    }
                	startActivityForResult(intent, 1);
                }
                break;
            case R.id.tv_select_all://全选
                // The adapter flips its own all-group state; the label is then read back from it
                // so the two stay in step.
                adapter.selectAllGroup();
                if (!adapter.isAllGroup) {
                    selectAllButton.setText("全选");
                } else {
                    selectAllButton.setText("全不选");
                }
                break;

            case R.id.tv_save_modify:
                saveMembers(0);
                break;
            default:
                break;
        }
    }

    /** 
     * @Title: saveMembers 
     * @Description: 保存已选人员，有检查任务时提交修改，否则直接返回结果
     */
    private void saveMembers(final int op) {
        // Clears each member's head image before the objects are put into the result intent.
        for (int i = 0; i < selectedMembers.size(); i++) {
            selectedMembers.get(i).setHeadImage(null);
        }
        final Intent intent = new Intent();
        String selectMemberCode;
        // In group mode, the code sends groups unless the selection holds more people than the
        // flagged groups do. Example: flagged groups of 3 and 4 give 7; 9 selected members are
        // sent as members, while 7 are sent as the two groups.
        if (adapter.isAllGroup()) {
            List<StudyGroup> list = new ArrayList<StudyGroup>();
            for (int i = 0; i < adapter.getGroups().size(); i++) {
                if (adapter.getGroups().get(i).getSel()) {
                    list.add(adapter.getGroups().get(i));
                }
            }
            int memberCount = 0;
            for (StudyGroup group : list) {
                memberCount = group.getRousterList().size() + memberCount;
            }
            // 已选人数多于所选分组的成员数时按成员提交，否则按分组提交
            if (selectedMembers.size() > memberCount) {
                intent.putExtra("addMembers", (Serializable) selectedMembers);
                selectMemberCode = new SelectMemberHelp().getSelectMemberCode(selectedMembers, null);
            } else {
                intent.putExtra("addGroups", (Serializable) list);
                selectMemberCode = new SelectMemberHelp().getSelectMemberCode(null, list);
            }
        } else {
            intent.putExtra("addMembers", (Serializable) selectedMembers);
            selectMemberCode = new SelectMemberHelp().getSelectMemberCode(selectedMembers, null);
        }
        // A server save happens only when a task bean exists and op is not 1; otherwise the screen
        // finishes with the intent as it is.
        if (Constant.getTaskBean(this) != null && op != 1) {
            if (saving) {
                Toast.makeText(this, "正在保存", Toast.LENGTH_SHORT).show();
            } else {
                saving = true;
                ExamTaskBean bean = new ExamTaskBean();
                bean.setMemberCodes(selectMemberCode);
                // The bean id is the group id when assigning by group, otherwise the task's own
                // id; the same flag is passed to editCheckMember.
                boolean assignByGroup = Constant.isAssignByGroup(this);
                if (assignByGroup) {
                    bean.setId(Constant.getGroupId(this));
                } else {
                    bean.setId(Constant.getTaskBean(this).getId());
                }
                new ExaminationOperator(this, new AsyEvent() {
                    @Override
                    public void onFailure(Object obj) {
                        // Resetting the flag allows another try after a failed save.
                        saving = false;
                        if (loading != null) {
                            loading.close(null);
                        }
                        // Shows the server's message when it is a non-empty string, otherwise a
                        // generic save-failed toast.
                        if (obj != null && !"".equals((String) obj)) {
                            Toast.makeText(SelectMembersActivity.this, (String) obj, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(SelectMembersActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        if (loading != null) {
                            loading.showTitle("保存中...");
                        }
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        // Does the same as finishWithResult after the server confirms: posts the
                        // update event, sets result 98 for op 1 or 99 otherwise, and finishes.
                        saving = false;
                        if (loading != null) {
                            loading.close(null);
                        }
                        EventBus.getDefault().post(new IExamEvent(IExamEvent.IStatus.update));
                        intent.setClass(SelectMembersActivity.this, AddExaminationActivity.class);
                        if (op == 1) {
                            SelectMembersActivity.this.setResult(98, intent);
                        } else {
                            SelectMembersActivity.this.setResult(99, intent);
                        }
                        SelectMembersActivity.this.finish();
                    }
                }).editCheckMember(bean, assignByGroup);
            }
        } else {
            finishWithResult(intent, op);
        }
    }

    /**
     * EventBus calls methods with this name on the main thread; either close status shuts this
     * screen as part of closing the flow.
     */
    public void onEventMainThread(IExamEvent e) {
        if (e.getStatus() == IExamEvent.IStatus.close2modelmain
                || e.getStatus() == IExamEvent.IStatus.close2task) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_exam_select_members);
        // Registered here and unregistered in onDestroy, so close events reach this screen only
        // while it is alive.
        EventBus.getDefault().register(this);
        fromSelectType = getIntent().getIntExtra("fromSelect", 0);
        String orgName = PreferencesUtils.getSharePreStr(this, "ORGNAME");
        if (TextUtils.isEmpty(orgName)) {
            initTitleBar("选择检查人员");
        } else {
            initTitleBar(orgName);
        }
        // Any failure while reading the extras is ignored and the lists keep their values; a
        // missing extra sets the field to null.
        try {
            initialMembers = (List<StudyRouster>) getIntent().getSerializableExtra("addRousters");//获取已选成员
            initialGroups = (List<StudyGroup>) getIntent().getSerializableExtra("addGroups");
        } catch (Exception e) {
        }
        needStart = getIntent().getBooleanExtra("needStart", false);
        // Runs after the extras are read, because initViews ends in loadData, which uses them.
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * @param studyRouster
     * @return void
     * @Title: onFresh
     * @Description: 更新已填充名单
     */
    public void onFresh(StudyRouster studyRouster) {
        // Adds a newly marked member only once by jid. After adding, the member's group is flagged
        // when all of its members are now marked.
        if (studyRouster.getSel() && !containsMember(selectedMembers, studyRouster)) {
            selectedMembers.add(studyRouster);
            for (int a = 0; a < adapter.getGroups().size(); a++) {
                if (adapter.getGroups().get(a).getGroupId().equals(studyRouster.getGroupId())) {
                    if (isGroupSelect(adapter.getGroups().get(a))) {
                        adapter.getGroups().get(a).setSel(true);
                    }
                }
            }
        } else if (!studyRouster.getSel()) {
            // Uses the last entry with a matching jid; only that one entry is removed.
            int mark = -1;
            for (int a = 0; a < selectedMembers.size(); a++) {
                if (selectedMembers.get(a).getJid().equals(studyRouster.getJid())) {
                    mark = a;
                }
            }
            if (mark != -1) {
                selectedMembers.remove(mark);
            }
        }
        adapter.notifyDataSetChanged();//更新分组条目
        if (selectedMembers.size() > 0) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
        selectedNames = "";
        StringBuilder s = new StringBuilder();
        int count = 0;
        // In group mode the summary lists the flagged group names; otherwise it lists member
        // nicknames, each jid once.
        if (adapter.isAllGroup()) {
            for (int a = 0; a < adapter.getGroups().size(); a++) {
                if (adapter.getGroups().get(a).getSel()) {
                    if ("".equals(s.toString())) {
                        s.append(adapter.getGroups().get(a).getName());
                        count++;
                    } else {
                        s.append(",").append(adapter.getGroups().get(a).getName());
                        count++;
                    }
                }
            }
        } else {
            uniqueMembers.clear();
            for (int a = 0; a < selectedMembers.size(); a++) {
                if (a == 0) {
                    s.append(selectedMembers.get(0).getNickName());
                    count++;
                    uniqueMembers.add(selectedMembers.get(0));
                } else if (!containsMember(uniqueMembers, selectedMembers.get(a))) {
                    uniqueMembers.add(selectedMembers.get(a));
                    s.append(",").append(selectedMembers.get(a).getNickName());
                    count++;
                }
            }
        }
        selectedNames = s.toString();//显示已选成员姓名
        selectNameText.setText(selectedNames);
        // The count is the size of selectedMembers, not the count of names above; for example, two
        // entries with the same jid show one name but a count of 2.
        selectButton.setText("查看已选(" + selectedMembers.size() + ")");
    }

    /**
     * Marks each group member whose jid is in the filter list and adds it to selectedMembers if
     * that jid is not already there. The group is flagged only when all of its members end up
     * marked.
     */
    public void setSelct(StudyGroup studyGroup, List<StudyRouster> selectMembers) {
        List<StudyRouster> rousterList = studyGroup.getRousterList();
        for (int a = 0; a < rousterList.size(); a++) {
            StudyRouster studyRouster = rousterList.get(a);
            if (containsMember(selectMembers, studyRouster)) {
                studyRouster.setSel(true);
                if (!containsMember(selectedMembers, studyRouster)) {
                    selectedMembers.add(studyRouster);
                }
            }
        }

        if (isGroupSelect(studyGroup)) {
            studyGroup.setSel(true);
        }
    }

}
