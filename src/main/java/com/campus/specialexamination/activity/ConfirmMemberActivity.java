/*
 * Shows one check task's title, school, members and leaders, and uses stored user settings and
 * intent flags to decide whether the user may edit members or start checking. Members arrive as
 * comma-separated strings on the task bean and are parsed into rosterList. Picker results and
 * server refreshes rebuild that list, and saveMemberSelection writes the joined strings back to
 * the bean and redraws the views. From onCreate to onDestroy the screen is registered on EventBus
 * and keeps the task bean in Constant. Clicks open member selection or editing, task assignment,
 * the result web page or the check list.
 */
package com.campus.specialexamination.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.WebviewActivity;
import com.campus.conmon.Constants;
import com.campus.http.okgo.OKGoEvent;
import com.campus.specialexamination.Constant;
import com.campus.specialexamination.ExamOperator;
import com.campus.specialexamination.bean.ExamTaskBean;
import com.campus.specialexamination.bean.ExaminationBean;
import com.campus.specialexamination.interceptor.IExamEvent;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.model.StudyGroup;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.view.Loading;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ConfirmMemberActivity extends BaseActivity implements View.OnClickListener {
    private TextView schoolView, typeView;
    private TextView leaderDesView, leaderView, memberView;
    private ImageView leaderIcon;
    private TextView showLeadersPlaceholder;
    private TextView scoreButton;
    private ExamTaskBean taskBean;
    /**
     * Current members of the task. initViews fills it from the bean's strings, picker results and
     * server refreshes replace it, and saveMemberSelection turns it back into strings.
     */
    private List<StudyRouster> rosterList = new ArrayList();
    private List<StudyGroup> groupList = new ArrayList();
    /**
     * Comma-joined jids and nicknames that saveMemberSelection rebuilds from rosterList and copies
     * into the task bean; reloadMembers resets both first.
     */
    private String memberJids = "", memberNames = "";
    private boolean isSubmitting = false;
    /**
     * Member codes the task had when the screen opened, captured in initViews before any edit
     * changes the bean.
     */
    private String memberCodeCache = "";
    private Loading loadingDialog;
    private String accountUsername = "";
    /**
     * Save-request callback: both end states close the loading dialog and clear isSubmitting, and
     * success moves on to the check list for the same task.
     */
    private AsyEvent saveCallback = new AsyEvent() {

        @Override
        public void onStart() {
            if (loadingDialog != null) {
                loadingDialog.showTitle("保存中...");
            }

        }

        @Override
        public void onFailure(Object obj) {
            isSubmitting = false;
            if (loadingDialog != null) {
                loadingDialog.close(null);
            }
            // A non-empty message from the failure is shown as is; null or empty falls back to the
            // generic failure text.
            if (obj != null && !"".equals((String) obj)) {
                Toast.makeText(ConfirmMemberActivity.this, (String) obj,
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ConfirmMemberActivity.this, "保存失败",
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onSuccess(Object obj) {
            isSubmitting = false;
            if (loadingDialog != null) {
                loadingDialog.close(null);
            }
            // The update event also reaches this activity's own onEventMainThread while it is
            // registered, which refetches the task's checkers.
            EventBus.getDefault().post(new IExamEvent(IExamEvent.IStatus.update));
            Intent intent = new Intent(ConfirmMemberActivity.this, ExamSortListActivity.class);
            intent.putExtra("id", taskBean.getId());
            intent.putExtra("title", taskBean.getTitle());
            intent.putExtra("schoolName", taskBean.getSchoolName());
            intent.putExtra("schoolCode", taskBean.getSchoolCode());
            startActivity(intent);
        }
    };

    /**
     * Callback for the checker refresh: only onSuccess acts, so a network error or failure leaves
     * the current roster and display unchanged.
     */
    private OKGoEvent checkUserCallback = new OKGoEvent() {

        @Override
        public void onStart(Object obj) {

        }

        @Override
        public void onNetError(Object obj) {

        }

        @Override
        public void onFailure(Object obj) {

        }

        @Override
        public void onSuccess(Object obj) {
            try {
                List<StudyRouster> rousterList = (List<StudyRouster>) obj;
                // The list is cleared before addAll, so a null result clears the roster, then
                // throws inside addAll, is caught, and skips the save and redraw.
                rosterList.clear();
                rosterList.addAll(rousterList);
                saveMemberSelection();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Android window feature must be requested before setContentView, or the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_exam_confirm_member);
        // Paired with the unregister in onDestroy so no events reach a destroyed activity.
        EventBus.getDefault().register(this);
        loadingDialog = new Loading(this, R.style.alertdialog_theme);
        String username = PreferencesUtils.getSharePreStr(this, "account_username");
        accountUsername = username;
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the task bean that initViews stored in Constant.
        Constant.setTaskBean(this, null);
        EventBus.getDefault().unregister(this);
    }

    private boolean isExaminer(StudyRouster sr) {
        return false;
    }
    /**
     * 是否已存在
     */
    private boolean containsRoster(List<StudyRouster> rosterList, StudyRouster roster) {
        if (rosterList == null || rosterList.size() == 0) {
            return false;
        }
        boolean flag = false;
        for (int i = 0; i < rosterList.size(); i++) {
            // Roster entries match by jid alone; nickname and other fields are ignored.
            if (rosterList.get(i).getJid().equals(roster.getJid())) {
                flag = true;
                break;
            }
        }
        return flag;
    }
    /*初始化View*/
    private void initViews() {
        // Every later method reads this bean from the launching intent, so the screen depends on
        // the "bean" extra being present.
        taskBean = (ExamTaskBean) getIntent().getSerializableExtra("bean");
        Constant.setTaskBean(ConfirmMemberActivity.this, taskBean);
        ((TextView) findViewById(R.id.content_info)).setText("确认检查信息");
        findViewById(R.id.left_back_layout).setOnClickListener(this);
        findView(R.id.tv_titledivider).setVisibility(View.GONE);
        findView(R.id.tv_divider).setVisibility(View.VISIBLE);
        typeView = (TextView) findViewById(R.id.tv_type);
        schoolView = (TextView) findViewById(R.id.tv_school);
        memberView = (TextView) findViewById(R.id.tv_member);
        leaderView = (TextView) findViewById(R.id.tv_leader);
        leaderDesView = (TextView) findViewById(R.id.tv_leader_des);
        leaderIcon = (ImageView) findViewById(R.id.iv_leader);
        memberView.setOnClickListener(this);
        findViewById(R.id.iv_member).setOnClickListener(this);
        // 任务标题
        typeView.setText(taskBean.getTitle());
        // 学校
        schoolView.setText(taskBean.getSchoolName());
        // 开始按钮
        showLeadersPlaceholder = (TextView) findViewById(R.id.btn_start);
        showLeadersPlaceholder.setOnClickListener(this);
        // 检查结果按钮
        scoreButton = (TextView) findViewById(R.id.btn_toscore);
        scoreButton.setOnClickListener(this);
        // Status 0 means checking has not begun; any other status labels the button as a resume.
        if (taskBean.getStatus() == 0) {
            showLeadersPlaceholder.setText("开始检查");
        } else {
            showLeadersPlaceholder.setText("继续检查");
        }

        // Order matters: the roster must be parsed first, and the member and leader display calls
        // run refreshStatusViews, which needs the start and score buttons found above.
        parseMembers();
        memberCodeCache = taskBean.getMemberCodes();
        showMemberNames();
        showLeaders();

        // In grouped mode the leader label reads as team leader and cannot be clicked; otherwise
        // it reads as overall principal and opens the leader branch of onClick.
        if (Constant.isGrouped(this)) {
            leaderDesView.setText("带队领导");
            leaderDesView.setOnClickListener(null);
        } else {
            leaderDesView.setText("总负责人");
            leaderDesView.setOnClickListener(this);
        }
        // Runs after showMemberNames and showLeaders, so its visibility and colour choices
        // override those set in refreshStatusViews.
        updateActionViews();
    }
    /*
     * 更新按钮状态
     */
    private void updateActionViews() {
        if (canEditMembers()) {
            findView(R.id.rl_allocation).setVisibility(View.VISIBLE);
            findView(R.id.rl_allocation).setOnClickListener(this);
            // 显示成员编辑按钮
            findViewById(R.id.iv_member).setVisibility(View.VISIBLE);
            memberView.setOnClickListener(this);
            // With no members yet, editors see the select prompt in the muted colour.
            if ("".equals(taskBean.getMemberCodes())) {
                memberView.setText("请选择");
                memberView.setTextColor(getResources().getColor(
                        R.color.color_message));
            }
        } else {
            findView(R.id.rl_allocation).setVisibility(View.GONE);
            memberView.setOnClickListener(null);
            findViewById(R.id.iv_member).setVisibility(View.INVISIBLE);
            memberView.setTextColor(getResources().getColor(R.color.color_message));
        }
        // The result button is offered only for statuses 1 and 4.
        if (taskBean.getStatus() == 1 || taskBean.getStatus() == 4) {
            scoreButton.setVisibility(View.VISIBLE);
        } else {
            scoreButton.setVisibility(View.GONE);
        }
    }
    /*构造成员对象*/
    private void parseMembers() {
        // parse members
        String memberCodes = taskBean.getMemberCodes();
        if (memberCodes != null && !"".equals(memberCodes)) {
            // String.split drops trailing empty strings, so "a,b," gives two jids, while an inner
            // gap like "a,,b" gives three, with an empty middle one.
            String[] jids = memberCodes.split(",");
            String[] names = taskBean.getMemberName().split(",");
            String[] orgs = taskBean.getCheckpersonschoolname().split(",");
            String[] eds = taskBean.getCheckpersoneduname().split(",");
            for (int i = 0; i < jids.length; i++) {
                StudyRouster sr = new StudyRouster();
                sr.setJid(jids[i]);
                // If the name, school or locality lists are shorter than the jids, the
                // out-of-range index is swallowed, so the entry keeps only its jid plus any fields
                // set before the failing one.
                try {
                    sr.setNickName(names[i]);
                    sr.setORGNAME(orgs[i]);
                    sr.setLOCALITY(eds[i]);

                } catch (Exception e) {
                }
                // Entries with empty jids are dropped, so "a,,b" yields two roster entries.
                if (!TextUtils.isEmpty(jids[i])) {
                    rosterList.add(sr);
                }

            }
        }
    }

    /*显示成员名称*/
    private void showMemberNames() {
        // Empty member codes show the prompt; otherwise names are decorated and joined.
        if ("".equals(taskBean.getMemberCodes())) {
            memberView.setText("请选择");
            memberView.setTextColor(getResources().getColor(R.color.color_message));
        } else {
            String[] names = taskBean.getMemberName().split(",");
            String[] chargesss = taskBean.getChargeusername().split(",");
            // Each name equal to a charge name gets a role suffix; for names "Li,Wang" and charge
            // "Wang" in grouped mode the result is "Li" and "Wang(带队领导)".
            for (int j = 0; j < chargesss.length; j++) {
                for (int i = 0; i < names.length; i++) {
                    if (names[i].equals(chargesss[j])) {
                        if (Constant.isGrouped(this)) {
                            names[i] = names[i] + "(带队领导)";
                        } else {
                            names[i] = names[i] + "(总负责人)";
                        }

                    }
                }
            }

            // Joins with single spaces and no trailing space, so the example above shows "Li
            // Wang(带队领导)".
            String groupName = "";
            for (int i = 0; i < names.length; i++) {
                if (i == names.length - 1) {
                    groupName = groupName + names[i];

                } else {
                    groupName = groupName + names[i] + " ";
                }

            }
            memberView.setText(groupName);
            memberView.setTextColor(getResources().getColor(R.color.color_content));
        }
        refreshStatusViews();
    }

    /*显示负责人/领导信息*/
    private void showLeaders() {
        if ("".equals(taskBean.getChargeusername())) {
            if (Constant.isGrouped(this)) {
                leaderView.setText("暂无带队领导");
            } else {
                leaderView.setText("暂无负责人");
            }
        } else {
            String chargesss = "";
            chargesss = taskBean.getChargeusername();
            // Multiple leaders are shown tab-separated, so "Li,Wang" becomes "Li\tWang".
            chargesss = chargesss.replace(",", "\t");
            leaderView.setText(chargesss);
            leaderView.setTextColor(getResources().getColor(R.color.color_content));
        }
        refreshStatusViews();
    }
    /*刷新状态显示*/
    private void refreshStatusViews() {
        // Users who may start see the start button; if they cannot also edit, the header drops the
        // confirm wording. Users who may not start lose the button and see the read-only member
        // text.
        if (canStartExam()) {
            showLeadersPlaceholder.setVisibility(View.VISIBLE);
            if (!canEditMembers()) {
                ((TextView) findViewById(R.id.content_info)).setText("检查信息");
            }
        } else {
            ((TextView) findViewById(R.id.content_info)).setText("检查信息");
            showLeadersPlaceholder.setVisibility(View.GONE);
            if ("".equals(taskBean.getMemberCodes())) {
                memberView.setText("暂未添加");
                memberView.setTextColor(getResources().getColor(R.color.color_message));
            } else {
                memberView.setTextColor(getResources().getColor(R.color.color_content));
            }
            // Apart from statuses 1 and 4, the score button and its divider are both hidden.
            if (taskBean.getStatus() != 1 && taskBean.getStatus() != 4) {
                scoreButton.setVisibility(View.GONE);
                findViewById(R.id.v_item_diver).setVisibility(View.GONE);
            }

        }
    }
    /*
     * 是否可以编辑 ①任务创建者 ②添加本单位 ③负责人 ④任务成员
     */
    private boolean canEditMembers() {
        String userCode = PreferencesUtils.getSharePreStr(ConfirmMemberActivity.this,
                "USER_CODE");
        String schoolCode = PreferencesUtils.getSharePreStr(ConfirmMemberActivity.this,
                "ORGID");
        String admintype = PreferencesUtils.getSharePreStr(ConfirmMemberActivity.this,
                "admintype");
        // The launching screen can grant editing outright through this flag.
        if (getIntent().getBooleanExtra("canDelectAddSchool", false)) {
            return true;
        } else {
            ExaminationBean examBean = Constant.getExamBean(ConfirmMemberActivity.this);
            // In mode 20 an admin of the task's own school may edit.
            if (examBean.getMode() == 20 && schoolCode.equals(taskBean.getSchoolCode())
                    && "1".equals(admintype)) {
                return true;
            }
            boolean isCreator = userCode.equals(examBean.getCreateusercode());
            // Admin rights count only when the exam is self-created and admintype is "1".
            boolean isadmin = (examBean.isSelfcreate()) && "1".equals(admintype) ? true : false;
            // The user code must equal one whole entry of the comma-separated member codes.
            boolean ismem = Constant.containsCode(examBean.getMemberCodes(), userCode);
            // Group-charger status comes only from the launching intent.
            boolean isgro = getIntent().getBooleanExtra("isGroupCharger", false);
            if (isCreator || isadmin || ismem || isgro) {
                return true;
            }
        }

        return false;
    }

    /**
     * 是否可以开始检查
     */
    private boolean canStartExam() {

        String userCode = PreferencesUtils.getSharePreStr(ConfirmMemberActivity.this,
                "USER_CODE");
        String schoolCode = PreferencesUtils.getSharePreStr(ConfirmMemberActivity.this,
                "ORGID");
        String admintype = PreferencesUtils.getSharePreStr(ConfirmMemberActivity.this,
                "admintype");
        if (getIntent().getBooleanExtra("canDelectAddSchool", false)) {
            return true;
        } else if (Constant.containsCode(taskBean.getMemberCodes(), userCode)) {
            return true;
        } else {
            ExaminationBean examBean = Constant.getExamBean(ConfirmMemberActivity.this);
            if (examBean.getMode() == 20 && schoolCode.equals(taskBean.getSchoolCode())
                    && "1".equals(admintype)) {
                return true;
            }
            boolean isCreator = userCode.equals(examBean.getCreateusercode());
            boolean isadmin = (examBean.isSelfcreate()) && "1".equals(admintype) ? true : false;
            boolean ismem = Constant.containsCode(examBean.getMemberCodes(), userCode);
            boolean isgro = getIntent().getBooleanExtra("isGroupCharger", false);
            if (isCreator || isadmin || ismem || isgro) {
                return true;
            }
        }

        return false;
    }

    /**
     * 收集所有小组成员
     */
    private void collectGroupMembers() {
        // With at least one group, rosterList is replaced by the union of all group rosters,
        // keeping the first entry per jid: groups {1,2} and {2,3} give {1,2,3}. With no groups,
        // the list passed in is kept.
        if (groupList != null && groupList.size() > 0) {
            rosterList = new ArrayList();
            for (int i = 0; i < groupList.size(); i++) {
                List<StudyRouster> list = groupList.get(i).getRousterList();
                for (int j = 0; j < list.size(); j++) {
                    StudyRouster roster = list.get(j);
                    if (!containsRoster(rosterList, roster)) {
                        rosterList.add(roster);
                    }
                }
            }
        }
    }

    /**
     * 重新加载成员
     */
    private void reloadMembers() {
        // Clearing the joined strings first and merging groups before saving ensures the bean gets
        // strings built from the merged roster.
        memberJids = "";
        memberNames = "";
        collectGroupMembers();
        saveMemberSelection();
    }

    /**
     * 保存选择人
     */
    private void saveMemberSelection() {
        // Builds comma-joined jid and nickname strings from the roster. A jid already in the
        // joined string is skipped, so duplicates keep only their first entry. Whole jids are
        // compared, so "12" after "123" is kept.
        if (rosterList != null && rosterList.size() > 0) {
            StringBuilder builder = new StringBuilder();
            StringBuilder nickBuilder = new StringBuilder();
            memberNames = "";
            for (int i = 0; i < rosterList.size(); i++) {
                // The first entry is appended without a duplicate check; for jids x, y, x with
                // nicknames Lin, Wu, Lin the result is "x,y" and "Lin,Wu".
                if (i == 0) {
                    builder.append(rosterList.get(0).getJid());
                    nickBuilder.append(rosterList.get(0).getNickName());
                } else {
                    String title = isExaminer(rosterList.get(i)) ? getString(R.string.main_examer) : "";
                    if (!("," + builder + ",").contains("," + rosterList.get(i).getJid() + ",")) {
                        builder.append(",").append(rosterList.get(i).getJid());
                        nickBuilder.append(",").append(rosterList.get(i).getNickName()).append(title);
                    }
                }
            }
            memberJids = builder.toString();
            memberNames = nickBuilder.toString();
        } else {
            // An empty or null roster writes empty strings to the bean, which makes
            // showMemberNames show the select prompt.
            memberJids = "";
            memberNames = "";
        }
        // Writing back to the bean is what later empty-or-not checks in onClick and the display
        // methods read.
        taskBean.setMemberCodes(memberJids);
        taskBean.setMemberName(memberNames);
        // 更新成员UI

        showMemberNames();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 10 comes from SelectMembersActivity and request 9 from EditMemberActivity; both
        // return groups and members with result code 99 and take the same reload path.
        if (requestCode == 10 && resultCode == 99) {
            groupList = (List<StudyGroup>) data.getSerializableExtra("addGroups");
            rosterList = (List<StudyRouster>) data.getSerializableExtra("addMembers");
            reloadMembers();
        }
        if (requestCode == 9 && resultCode == 99) {
            groupList = (List<StudyGroup>) data.getSerializableExtra("addGroups");
            rosterList = (List<StudyRouster>) data.getSerializableExtra("addMembers");
            reloadMembers();

        }
        // When the check list launched from the start button reports RESULT_OK, this screen closes
        // too.
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back_layout:
                finish();
                break;
            case R.id.iv_leader:
            case R.id.tv_leader:
                // With no members the user picks from scratch; otherwise the current roster is
                // handed to the editor, and both results return through onActivityResult.
                if ("".equals(taskBean.getMemberCodes())) {//添加成员
                    Intent intent = new Intent(ConfirmMemberActivity.this,
                            SelectMembersActivity.class);
                    intent.putExtra("bean", taskBean);
                    startActivityForResult(intent, 10);
                } else {//编辑成员
                    Intent intent = new Intent(ConfirmMemberActivity.this,
                            EditMemberActivity.class);
                    intent.putExtra("addRousters", (Serializable) rosterList);
                    intent.putExtra("bean", taskBean);
                    startActivityForResult(intent, 9);
                }
                break;
            case R.id.iv_member:
            case R.id.tv_member:
                if ("".equals(taskBean.getMemberCodes())) {//添加成员
                    Intent intent = new Intent(ConfirmMemberActivity.this,
                            SelectMembersActivity.class);
                    intent.putExtra("bean", taskBean);
                    intent.putExtra("orgType", getIntent().getStringExtra("orgType"));
                    startActivityForResult(intent, 10);
                } else {//编辑成员
                    Intent intent = new Intent(ConfirmMemberActivity.this,
                            EditMemberActivity.class);
                    intent.putExtra("addRousters", (Serializable) rosterList);
                    // Unlike the leader branch, the member branch also passes the charge names and
                    // the launching screen's orgType.
                    intent.putExtra("chargeNames", taskBean.getChargeusername());
                    intent.putExtra("bean", taskBean);
                    intent.putExtra("orgType", getIntent().getStringExtra("orgType"));
                    startActivityForResult(intent, 9);
                }
                break;
            case R.id.rl_allocation:
                // 分配任务
                Constant.putChargeNames(ConfirmMemberActivity.this, taskBean.getChargeusername());
                if (taskBean.getGroup() != null && !TextUtils.isEmpty(taskBean.getGroup().getGroupid())) {
                    Constant.initGroupId(ConfirmMemberActivity.this, taskBean.getGroup().getGroupid());
                } else {
                    Constant.removeGroupId(ConfirmMemberActivity.this);
                }
                Constant.initAssignType(ConfirmMemberActivity.this, false);
                AssignTaskActivity.startActivity(ConfirmMemberActivity.this,
                        taskBean.getId(), taskBean.getSchoolName());
                break;
            case R.id.btn_toscore://跳转至检查结果
                Intent intent = new Intent();
                intent.setClass(ConfirmMemberActivity.this, WebviewActivity.class);
                intent.putExtra("title", "检查结果");
                intent.putExtra("canShare", true);
                // The result URL is the business base plus the result path and task id, followed
                // by the session token, which is read through the other PreferencesUtils class.
                intent.putExtra("url", Constants.BUSINESS_URL + Constant.ExamResultUrl + taskBean.getId() + "&token=" + com.campus.conmon.PreferencesUtils.getSharePreStr(ConfirmMemberActivity.this,
                        "TOKEN"));
                startActivity(intent);
                break;
            case R.id.btn_start:
                // Permission is checked again at click time, since the button may still be visible
                // from an earlier state.
                if (canStartExam()) {
                    Intent intentstart = new Intent(ConfirmMemberActivity.this, ExamSortListActivity.class);
                    intentstart.putExtra("id", taskBean.getId());
                    intentstart.putExtra("title", taskBean.getTitle());
                    intentstart.putExtra("schoolName", taskBean.getSchoolName());
                    intentstart.putExtra("schoolCode", taskBean.getSchoolCode());
                    startActivityForResult(intentstart, 1234);
                    // In mode 20 this screen closes right after launching, so it does not wait for
                    // the 1234 result.
                    if (Constant.getExamBean(ConfirmMemberActivity.this).getMode() == 20) {
                        finish();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Delivered on the main thread by EventBus: either close status finishes the screen, and
     * update refetches the task's checkers into checkUserCallback, which rebuilds the roster.
     */
    public void onEventMainThread(IExamEvent event) {
        if (event.getStatus() == IExamEvent.IStatus.close2modelmain
                || event.getStatus() == IExamEvent.IStatus.close2task) {
            finish();
        } else if (event.getStatus() == IExamEvent.IStatus.update) {
            // 更新检查人员
            new ExamOperator(ConfirmMemberActivity.this, checkUserCallback).getCheckUserOfCheckschool(taskBean.getId(), false);
        }
    }
}
