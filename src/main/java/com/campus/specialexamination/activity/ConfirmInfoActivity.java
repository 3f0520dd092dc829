/*
 * Shows and confirms one school's inspection task, taken from the "bean" intent extra, and offers
 * buttons to start or continue the inspection, view the score page, submit for audit, allocate
 * work and edit members. Views are first filled from the intent bean. loadSchoolInfo then asks the
 * server for current data, and checkCallback overwrites status, score and members before redrawing
 * everything. Member picks return through onActivityResult and are joined into comma strings on
 * the task bean. Permission checks read shared preferences and the exam bean held by Constant.
 * EventBus events reload or close the screen, so registration in onCreate is paired with
 * unregistering in onDestroy.
 */
package com.campus.specialexamination.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.WebviewActivity;
import com.campus.conmon.Constants;
import com.campus.conmon.PreferencesUtils;
import com.campus.http.okgo.OKGoEvent;
import com.campus.specialexamination.Constant;
import com.campus.specialexamination.ExamOperator;
import com.campus.specialexamination.ExaminationOperator;
import com.campus.specialexamination.bean.ExamTaskBean;
import com.campus.specialexamination.bean.ExaminationBean;
import com.campus.specialexamination.bean.SchoolInfoBean;
import com.campus.specialexamination.interceptor.IExamEvent;
import com.campus.specialexamination.interceptor.IExamTaskEvent;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.model.StudyGroup;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.ScreenUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.Loading;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for every button, and onClick dispatches on the view id.
 */
public class ConfirmInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Mutated in place: saveMembers rewrites its member codes and names, and checkCallback
     * rewrites its status and score. Status 0 is pending, 1 is finished awaiting audit, 4 is
     * finished, and any other value is shown as in progress.
     */
    private ExamTaskBean taskBean;
    private TextView typeView;
    private TextView schoolView;
    private TextView memberView;
    private TextView startButton;
    private TextView scoreButton;
    private TextView submitButton;
    private Loading loading;
    private TextView leaderDesView;
    private TextView leaderView;
    private TextView stateView;
    private TextView allocateStateView;
    private SchoolInfoBean schoolInfo;
    /**
     * The working member list. onActivityResult and collectGroupRousters replace it with another
     * list object, while checkCallback clears and refills whatever list it currently holds.
     */
    private List<StudyRouster> rousters = new ArrayList<StudyRouster>();
    private List<StudyGroup> groups = new ArrayList<StudyGroup>();
    /**
     * Comma-joined member codes and names built by saveMembers, which also copies both onto
     * taskBean.
     */
    private String memberCodes = "";
    private String memberNames = "";
    /**
     * True from auditCallback.onStart until onSuccess or onFailure runs. While it is set,
     * submitAudit only shows a wait toast instead of sending again.
     */
    private boolean auditing = false;

    /**
     * Must run after setContentView so findViewById can locate the views. The display is built
     * from the intent bean only, and loadSchoolInfo, called last, redraws it asynchronously once
     * the server answers.
     */
    private void initViews() {
        taskBean = (ExamTaskBean) getIntent().getSerializableExtra("bean");
        // Stored in Constant so other screens can read it, and cleared again in onDestroy.
        Constant.setTaskBean(this, taskBean);

        ((TextView) findViewById(R.id.content_info)).setText("确认检查信息");
        findViewById(R.id.left_back_layout).setOnClickListener(this);
        findView(R.id.tv_titledivider).setVisibility(View.GONE);
        findView(R.id.tv_divider).setVisibility(View.VISIBLE);
        typeView = (TextView) findViewById(R.id.tv_type);
        schoolView = (TextView) findViewById(R.id.tv_school);
        memberView = (TextView) findViewById(R.id.tv_member);
        leaderView = (TextView) findViewById(R.id.tv_leader);
        leaderDesView = (TextView) findViewById(R.id.tv_leader_des);
        findViewById(R.id.btn_member).setOnClickListener(this);

        typeView.setText(taskBean.getTitle());
        schoolView.setText(taskBean.getSchoolName());

        startButton = (TextView) findViewById(R.id.btn_start);
        startButton.setOnClickListener(this);
        scoreButton = (TextView) findViewById(R.id.btn_toscore);
        scoreButton.setOnClickListener(this);

        submitButton = (TextView) findView(R.id.btn_submit);
        submitButton.setOnClickListener(this);

        // Status 0 reads "start inspection" and any other status reads "continue inspection".
        // updateStartButton repeats this choice after each server refresh.
        if (taskBean.getStatus() == 0) {
            startButton.setText("开始检查");
        } else {
            startButton.setText("继续检查");
        }
        // The leader label reads "team leader" for grouped exams and "chief in charge" otherwise.
        // showMemberNames and showChargeNames use the same split.
        if (Constant.isGrouped(this)) {
            leaderDesView.setText("带队领导");
        } else {
            leaderDesView.setText("总负责人");
        }
        stateView = (TextView) findView(R.id.tv_state);
        allocateStateView = (TextView) findView(R.id.tv_allocatestate);

        // Order matters: startButton and scoreButton are assigned above, and they must be, because
        // showMemberNames and showChargeNames call updateVisibility, which touches both buttons.
        loadRousters();
        showMemberNames();
        showChargeNames();
        // Passing -1 hides the allocation label until checkCallback supplies the server's
        // assignstatus.
        showAllocateState(-1);
        updateStatusText();
        updateMemberButtons();
        updateStartButton();
        loadSchoolInfo();
    }

    /**
     * -1 clears and hides the label, 0 shows "unassigned" and 1 shows "partly assigned". Any other
     * value, such as 2, shows "assigned".
     */
    private void showAllocateState(int state) {
        if (state == -1) {
            allocateStateView.setText("");
        } else if (state == 0) {
            allocateStateView.setText("未分配");
        } else if (state == 1) {
            allocateStateView.setText("部分分配");
        } else {
            allocateStateView.setText("已分配");
        }
        if (state == -1) {
            allocateStateView.setVisibility(View.GONE);
        } else {
            allocateStateView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A main button is white text on blue and a secondary one is blue on white. A null view is
     * ignored.
     */
    private void setButtonStyle(TextView view, boolean main) {
        if (view != null) {
            if (main) {
                view.setTextColor(getResources().getColor(R.color.color_white));
                view.setBackgroundColor(getResources().getColor(R.color.color_blue));
            } else {
                view.setTextColor(getResources().getColor(R.color.color_blue));
                view.setBackgroundColor(getResources().getColor(R.color.color_white));
            }
        }
    }

    /**
     * Matches by jid with equals, and a null or empty list gives false. The scan is linear, so
     * collectGroupRousters does work quadratic in the member count.
     */
    private boolean containsRouster(List<StudyRouster> rousters, StudyRouster rouster) {
        boolean result = false;
        if (rousters == null || rousters.size() == 0) {
            return result;
        }
        for (int i = 0; i < rousters.size(); i++) {
            if (rousters.get(i).getJid().equals(rouster.getJid())) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * A new ExamOperator is created per call, and its result lands in checkCallback. It is called
     * at startup and again on every update event.
     */
    private void loadSchoolInfo() {
        ExamOperator operator = new ExamOperator(this, checkCallback);
        operator.getCheckSchoolInformation(taskBean.getId());
    }

    /**
     * Managers get the allocate and member buttons, and the member text is capped at 180dp to
     * leave room for them. Others have both buttons hidden, and the text may use the screen width
     * minus 118dp. Listeners are set again each call, which is harmless.
     */
    private void updateMemberButtons() {
        if (canManage()) {
            findView(R.id.btn_allocate).setVisibility(View.VISIBLE);
            findView(R.id.btn_allocate).setOnClickListener(this);
            findViewById(R.id.btn_member).setVisibility(View.VISIBLE);
            findView(R.id.btn_member).setOnClickListener(this);
            memberView.setMaxWidth(com.mx.garrano.utils.PreferencesUtils.dip2px(this, 180.0F));
        } else {
            findView(R.id.btn_allocate).setVisibility(View.GONE);
            findViewById(R.id.btn_member).setVisibility(View.GONE);
            memberView.setMaxWidth(ScreenUtils.getScreenWidth(this) - com.mx.garrano.utils.PreferencesUtils.dip2px(this, 118.0F));
        }
    }

    /**
     * Trace: status 1 with a manager makes start a secondary style and shows submit. Status 4, or
     * status 1 without a manager, makes start the main style and hides submit. Any other status
     * hides score and styles start as main. Example: status 4 for a user who cannot start leaves
     * start and submit both gone, so score becomes the main button.
     */
    private void updateStartButton() {
        boolean main = canManage();
        if (taskBean.getStatus() == 0) {
            startButton.setText("开始检查");
        } else {
            startButton.setText("继续检查");
        }
        if (taskBean.getStatus() == 1 || taskBean.getStatus() == 4) {
            scoreButton.setVisibility(View.VISIBLE);
            if (main && taskBean.getStatus() == 1) {
                setButtonStyle(startButton, false);
                submitButton.setVisibility(View.VISIBLE);
            } else {
                setButtonStyle(startButton, true);
                submitButton.setVisibility(View.GONE);
            }
        } else {
            scoreButton.setVisibility(View.GONE);
            startButton.setTextColor(getResources().getColor(R.color.color_white));
            startButton.setBackgroundColor(getResources().getColor(R.color.color_blue));
        }
        // Must run before the check below, because it hides startButton when canStart fails and
        // the score style depends on that visibility.
        updateVisibility();
        if (startButton.getVisibility() == View.GONE && submitButton.getVisibility() == View.GONE) {
            setButtonStyle(scoreButton, true);
        } else {
            setButtonStyle(scoreButton, false);
        }
    }

    /**
     * The verify icon is reset to invisible on every call, so it only appears for status 4.
     * Statuses 1 and 4 append the score in green, 0 shows "pending" in red, and any other status
     * shows "in progress" in orange.
     */
    private void updateStatusText() {
        int status = taskBean.getStatus();
        findView(R.id.iv_verify).setVisibility(View.INVISIBLE);
        if (status == 1) {
            stateView.setText("检查完成待审核  " + taskBean.getScore() + "分");
            stateView.setTextColor(getResources().getColor(R.color.color_green));
        } else if (status == 4) {
            stateView.setText("检查完成  " + taskBean.getScore() + "分");
            stateView.setTextColor(getResources().getColor(R.color.color_green));
            findView(R.id.iv_verify).setVisibility(View.VISIBLE);
        } else {
            if (status == 0) {
                stateView.setText("待检查");
                stateView.setTextColor(getResources().getColor(R.color.color_red));
            } else {
                stateView.setText("检查中");
                stateView.setTextColor(getResources().getColor(R.color.color_orange));
            }
        }
    }

    /**
     * Splits four parallel comma strings, pairing index i in codes with the same index in names,
     * schools and areas. A shorter array throws ArrayIndexOutOfBounds, which the empty catch
     * swallows, so the rouster keeps the fields set before it. Example: codes "a,b" with names "x"
     * gives b without a nickname. Empty codes are skipped, so "a,,b" yields two members, and split
     * also drops trailing empties.
     */
    private void loadRousters() {
        String members = taskBean.getMemberCodes();
        if (members != null && !"".equals(members)) {
            String[] codes = members.split(",");
            String[] names = taskBean.getMemberName().split(",");
            String[] school = taskBean.getCheckpersonschoolname().split(",");
            String[] area = taskBean.getCheckpersoneduname().split(",");

            for (int i = 0; i < codes.length; i++) {
                StudyRouster rouster = new StudyRouster();
                rouster.setJid(codes[i]);
                try {
                    rouster.setNickName(names[i]);
                    rouster.setORGNAME(school[i]);
                    rouster.setLOCALITY(area[i]);
                } catch (Exception e) {

                }
                if (!TextUtils.isEmpty(codes[i])) {
                    rousters.add(rouster);
                }
            }
        }
    }

    /**
     * Adds the leader suffix to every member whose name equals a charge name, then joins the names
     * with spaces. Example: names "A,B" with charge "B" in a grouped exam gives "A B(带队领导)".
     * Matching is by name, not code, so two members with the same name are both marked.
     */
    private void showMemberNames() {
        if ("".equals(taskBean.getMemberCodes())) {
            memberView.setText("暂未添加");
        } else {
            String[] names = taskBean.getMemberName().split(",");
            //总负责人
            String chargeNames = taskBean.getChargeusername();
            String[] chars = chargeNames.split(",");
            for (int i = 0; i < chars.length; i++) {
                for (int j = 0; j < names.length; j++) {
                    // Once suffixed, a name no longer equals a repeated charge entry, so duplicate
                    // charge names cannot add the suffix twice.
                    if (names[j].equals(chars[i])) {
                        if (Constant.isGrouped(this)) {
                            names[j] = names[j] + "(带队领导)";
                        } else {
                            names[j] = names[j] + "(总负责人)";
                        }
                    }
                }
            }

            String name = "";
            for (int i = 0; i < names.length; i++) {
                if (i == names.length - 1) {
                    name += names[i];
                } else {
                    name += names[i] + " ";
                }
            }
            memberView.setText(name);
        }
        updateVisibility();
    }

    /**
     * An empty charge string shows a "no leader" or "no person in charge" placeholder. Otherwise
     * the commas are swapped for tabs for display.
     */
    private void showChargeNames() {
        if ("".equals(taskBean.getChargeusername())) {
            if (Constant.isGrouped(this)) {
                leaderView.setText("暂无带队领导");
            } else {
                leaderView.setText("暂无负责人");
            }
        } else {
            String leaderNames = taskBean.getChargeusername();
            leaderNames = leaderNames.replace(",", "\t");
            leaderView.setText(leaderNames);
        }
        updateVisibility();
    }

    /**
     * Users who can start keep the start button, and non-managers among them see the plain
     * "inspection info" title. Everyone else gets that title, loses the start button and sees a
     * colored placeholder when there are no members. Nothing here ever sets the title back to the
     * confirm text.
     */
    private void updateVisibility() {
        if (canStart()) {
            startButton.setVisibility(View.VISIBLE);
            if (!canManage()) {
                ((TextView) findViewById(R.id.content_info)).setText("检查信息");
            }
        } else {
            ((TextView) findViewById(R.id.content_info)).setText("检查信息");
            startButton.setVisibility(View.GONE);
            if ("".equals(taskBean.getMemberCodes())) {
                memberView.setText("暂未添加");
                memberView.setTextColor(getResources().getColor(R.color.color_message));
            } else {
                memberView.setTextColor(getResources().getColor(R.color.color_title));
            }
            // The empty branch leaves the score button as updateStartButton set it for statuses 1
            // and 4, since only then is there a score to view.
            if (taskBean.getStatus() == 1 || taskBean.getStatus() == 4) {
            } else {
                scoreButton.setVisibility(View.GONE);
                findViewById(R.id.v_item_diver).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true for any one of: the "canDelectAddSchool" extra, mode 20 with the user's org
     * equal to the task school and admintype "1", the exam creator, a self-created exam viewed by
     * admintype "1", a member code of the exam, or the "isGroupCharger" extra. The member test
     * matches whole codes of the joined codes, so a partial code does not pass.
     */
    private boolean canManage() {
        // Each test is only reached when the ones before it fail, so the "canDelectAddSchool"
        // extra short-circuits everything.
        boolean result = false;
        String userCode = com.mx.garrano.utils.PreferencesUtils.getSharePreStr(this, "USER_CODE");
        String orgCode = com.mx.garrano.utils.PreferencesUtils.getSharePreStr(this, "ORGID");
        String adminType = com.mx.garrano.utils.PreferencesUtils.getSharePreStr(this, "admintype");
        boolean deleteEnable = getIntent().getBooleanExtra("canDelectAddSchool", false);
        if (deleteEnable) {
            result = true;
        } else {
            ExaminationBean bean = Constant.getExamBean(this);
            if (bean.getMode() == 20 && orgCode.equals(taskBean.getSchoolCode()) && "1".equals(adminType)) {
                result = true;
            } else {
                boolean isCreator = userCode.equals(bean.getCreateusercode());
                boolean isAdmin = bean.isSelfcreate() && "1".equals(adminType);
                //检查人员
                boolean isCheckMember = Constant.containsCode(bean.getMemberCodes(), userCode);
                //带队领导
                boolean isGroupCharger = getIntent().getBooleanExtra("isGroupCharger", false);
                if (isCreator || isAdmin || isCheckMember || isGroupCharger) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Same rules as canManage, with one more passing case checked first: the user's code is among
     * the task's own member codes. Example: a user listed on this task but not on the exam, and
     * not its creator, can start but not manage, so submit and allocate stay hidden.
     */
    private boolean canStart() {
        boolean result = false;
        String userCode = com.mx.garrano.utils.PreferencesUtils.getSharePreStr(this, "USER_CODE");
        String orgCode = com.mx.garrano.utils.PreferencesUtils.getSharePreStr(this, "ORGID");
        String adminType = com.mx.garrano.utils.PreferencesUtils.getSharePreStr(this, "admintype");
        boolean deleteEnable = getIntent().getBooleanExtra("canDelectAddSchool", false);
        if (deleteEnable || Constant.containsCode(taskBean.getMemberCodes(), userCode)) {
            result = true;
        } else {
            ExaminationBean bean = Constant.getExamBean(this);
            if (bean.getMode() == 20 && orgCode.equals(taskBean.getSchoolCode()) && "1".equals(adminType)) {
                result = true;
            } else {
                boolean isCreator = userCode.equals(bean.getCreateusercode());
                boolean isAdmin = bean.isSelfcreate() && "1".equals(adminType);
                //检查人员
                boolean isCheckMember = Constant.containsCode(bean.getMemberCodes(), userCode);
                //带队领导
                boolean isGroupCharger = getIntent().getBooleanExtra("isGroupCharger", false);
                if (isCreator || isAdmin || isCheckMember || isGroupCharger) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * The auditing flag only becomes true once auditCallback.onStart runs, and both outcome
     * handlers clear it again.
     */
    private void submitAudit() {
        if (auditing) {
            Tools.toast(this, "审核中，请稍等", "", Toast.LENGTH_SHORT);
        } else {
            ExaminationOperator operator = new ExaminationOperator(this, auditCallback);
            operator.saveExamContentNew(2, taskBean.getId());
        }
    }

    /**
     * Only runs when groups is non-empty. It then rebuilds rousters from every group's members,
     * deduplicated by jid, and discards the previous list. Example: groups [a,b] and [b,c] give
     * [a,b,c]. With no groups the current rousters are kept unchanged.
     */
    private void collectGroupRousters() {
        if (groups != null && groups.size() > 0) {
            rousters = new ArrayList<StudyRouster>();
            for (int i = 0; i < groups.size(); i++) {
                List<StudyRouster> groupRousters = groups.get(i).getRousterList();
                for (int j = 0; j < groupRousters.size(); j++) {
                    StudyRouster sRouster = groupRousters.get(j);
                    if (!containsRouster(rousters, sRouster)) {
                        rousters.add(sRouster);
                    }
                }
            }
        }
    }

    /**
     * Order matters: showMemberNames reads the strings saveMembers just wrote onto taskBean.
     */
    private void refreshMembers() {
        memberCodes = "";
        memberNames = "";
        collectGroupRousters();
        saveMembers();
        showMemberNames();
    }

    /**
     * The first rouster is always taken. An empty or null list writes empty strings, which shows
     * the placeholder and makes the member button open SelectMembersActivity again.
     */
    private void saveMembers() {
        if (rousters != null && rousters.size() > 0) {
            memberNames = "";
            StringBuilder jidBuild = new StringBuilder();
            StringBuilder nameBuild = new StringBuilder();
            for (int i = 0; i < rousters.size(); i++) {
                if (i == 0) {
                    jidBuild.append(rousters.get(0).getJid());
                    nameBuild.append(rousters.get(0).getNickName());
                } else {
                    String jids = jidBuild.toString();
                    // The duplicate test compares whole codes in the joined code string, so "12"
                    // after "123" is kept. Names are appended only with their code, so the two
                    // strings stay aligned.
                    if (!("," + jids + ",").contains("," + rousters.get(i).getJid() + ",")) {
                        jidBuild.append(",").append(rousters.get(i).getJid());
                        nameBuild.append(",").append(rousters.get(i).getNickName());
                    }
                }
            }
            memberCodes = jidBuild.toString();
            memberNames = nameBuild.toString();
        } else {
            memberCodes = "";
            memberNames = "";
        }
        taskBean.setMemberCodes(memberCodes);
        taskBean.setMemberName(memberNames);
    }

    /**
     * 选择群员
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 10 comes from SelectMembersActivity, opened when there are no members, and code 9
        // from EditMemberActivity. Both need result 99 and are handled the same way. data is read
        // only under those result codes.
        if (requestCode == 10 && resultCode == 99) {
            groups = (List<StudyGroup>) data.getSerializableExtra("addGroups");
            rousters = (List<StudyRouster>) data.getSerializableExtra("addMembers");
            refreshMembers();
        }
        if (requestCode == 9 && resultCode == 99) {
            groups = (List<StudyGroup>) data.getSerializableExtra("addGroups");
            rousters = (List<StudyRouster>) data.getSerializableExtra("addMembers");
            refreshMembers();
        }
        // 1234 is ExamSortActivity, and a RESULT_OK from it closes this screen as well.
        if (requestCode == 1234 && resultCode == Activity.RESULT_OK) {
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
            // Opens the result web page with the task id and the stored token appended to the URL.
            case R.id.btn_toscore:
                Intent it = new Intent();
                it.setClass(this, WebviewActivity.class);
                it.putExtra("title", "检查结果");
                it.putExtra("canShare", true);
                it.putExtra("url", Constants.BUSINESS_URL + Constant.ExamResultUrl
                        + taskBean.getId() + "&token="
                        + PreferencesUtils.getSharePreStr(this, "TOKEN"));
                startActivity(it);
                break;
            // canStart is checked again even though the button is hidden without it. "submit"
            // tells the next screen whether this user passes canManage.
            case R.id.btn_start:
                if (canStart()) {
                    Intent intent = new Intent(this, ExamSortActivity.class);
                    intent.putExtra("id", taskBean.getId());
                    intent.putExtra("title", taskBean.getTitle());
                    intent.putExtra("schoolName", taskBean.getSchoolName());
                    intent.putExtra("schoolCode", taskBean.getSchoolCode());
                    intent.putExtra("submit", canManage());
                    startActivityForResult(intent, 1234);
                    ExaminationBean bean = Constant.getExamBean(this);
                    // In mode 20 this screen finishes right after launching, so the 1234 result is
                    // never received here.
                    if (bean.getMode() == 20) {
                        finish();
                    }
                }
                break;
            // Stores the charge names and assign type in Constant before AssignTaskActivity opens.
            // The group id is stored, or removed so a previous task's id is not reused.
            case R.id.btn_allocate:
                Constant.putChargeNames(this, taskBean.getChargeusername());
                if (taskBean.getGroup() != null && !TextUtils.isEmpty(taskBean.getGroup().getGroupid())) {
                    Constant.initGroupId(this, taskBean.getGroup().getGroupid());
                } else {
                    Constant.removeGroupId(this);
                }
                Constant.initAssignType(this, false);
                AssignTaskActivity.startActivity(this, taskBean.getId(), taskBean.getSchoolName());
                break;
            case R.id.btn_member:
                // Empty member codes open the picker, and otherwise the editor opens with the
                // current list and charge names.
                if ("".equals(taskBean.getMemberCodes())) {
                    Intent intent = new Intent(this, SelectMembersActivity.class);
                    intent.putExtra("bean", taskBean);
                    intent.putExtra("orgType", getIntent().getStringExtra("orgType"));
                    startActivityForResult(intent, 10);
                } else {
                    Intent intent = new Intent(this, EditMemberActivity.class);
                    // The cast to Serializable is needed by putExtra. The list comes either from
                    // the ArrayList built here or from a deserialized extra.
                    intent.putExtra("addRousters", (Serializable) rousters);
                    intent.putExtra("chargeNames", taskBean.getChargeusername());
                    intent.putExtra("bean", taskBean);
                    intent.putExtra("orgType", getIntent().getStringExtra("orgType"));
                    startActivityForResult(intent, 9);
                }
                break;
            case R.id.btn_submit:
                submitAudit();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.exam_activity_confirminfo);
        // Registered before initViews so no event is missed while the first load is running.
        EventBus.getDefault().register(this);
        // Must exist before initViews, because loadSchoolInfo's callback shows it from onStart.
        loading = new Loading(ConfirmInfoActivity.this, R.style.alertdialog_theme);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the task bean shared through Constant so later screens do not read this one.
        Constant.setTaskBean(this, null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Both close statuses finish the screen, and update reloads the school info. auditCallback
     * posts close2task itself, so this handler also runs here.
     */
    public void onEventMainThread(IExamEvent event) {
        if (event.getStatus() == IExamEvent.IStatus.close2modelmain || event.getStatus() == IExamEvent.IStatus.close2task) {
            finish();
        } else if (event.getStatus() == IExamEvent.IStatus.update) {
            loadSchoolInfo();
        }
    }

    public void onEventMainThread(IExamTaskEvent event) {
        if (event.getStatus() == IExamTaskEvent.IStatus.update) {
            loadSchoolInfo();
        }
    }

    /**
     * The server's rousters replace the list, and status and score come from finish and getscore.
     * If groups still holds a selection from onActivityResult, refreshMembers rebuilds members
     * from those groups instead of the server list. updateStartButton runs last because it depends
     * on the new status and on canManage.
     */
    private OKGoEvent checkCallback = new OKGoEvent() {

        @Override
        public void onSuccess(Object data) {
            if (loading != null) {
                loading.close(null);
            }
            schoolInfo = (SchoolInfoBean) data;
            rousters.clear();
            rousters.addAll(schoolInfo.getRousters());

            taskBean.setStatus(schoolInfo.getFinish());
            taskBean.setScore(schoolInfo.getGetscore());
            showAllocateState(schoolInfo.getAssignstatus());

            updateStatusText();
            refreshMembers();
            showChargeNames();
            updateMemberButtons();
            updateStartButton();
        }

        @Override
        public void onStart(Object data) {
            if (loading != null) {
                loading.showTitle("加载中");
            }
        }

        @Override
        public void onNetError(Object data) {
            if (loading != null) {
                loading.close(null);
            }
        }

        @Override
        public void onFailure(Object data) {
            if (loading != null) {
                loading.close(null);
            }
        }
    };
    /**
     * On failure a non-empty data string is shown as the message, and otherwise a generic "audit
     * failed" toast appears. On success the result page opens, close2task and then update are
     * posted, and this screen finishes.
     */
    private AsyEvent auditCallback = new AsyEvent() {

        @Override
        public void onFailure(Object data) {
            auditing = false;
            if (loading != null) {
                loading.close(null);
            }
            if (data == null || "".equals((String) data)) {
                Toast.makeText(ConfirmInfoActivity.this, "审核失败", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ConfirmInfoActivity.this, (String) data, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onStart() {
            auditing = true;
            if (loading != null) {
                loading.showTitle("审核中...");
            }
        }

        @Override
        public void onSuccess(Object data) {
            auditing = false;
            if (loading != null) {
                loading.close(null);
            }
            Tools.toast(ConfirmInfoActivity.this, "审核成功", "", Toast.LENGTH_SHORT);
            Intent it = new Intent();
            it.setClass(ConfirmInfoActivity.this, WebviewActivity.class);
            it.putExtra("title", "检查结果");
            it.putExtra("canShare", true);
            it.putExtra("url", Constants.BUSINESS_URL + Constant.ExamResultUrl
                    + taskBean.getId() + "&token="
                    + PreferencesUtils.getSharePreStr(ConfirmInfoActivity.this, "TOKEN"));
            ConfirmInfoActivity.this.startActivity(it);
            EventBus.getDefault().post(new IExamEvent(IExamEvent.IStatus.close2task));
            EventBus.getDefault().post(new IExamEvent(IExamEvent.IStatus.update));
            ConfirmInfoActivity.this.finish();
        }
    };


}
