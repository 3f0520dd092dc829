/*
 * Lists the school tasks of one special examination, which the "id" extra identifies, and lets the
 * user filter them by group, delete or edit entries, and open related screens. Every load goes
 * through loadTaskList, which asks ExamOperator for the list in grouped or ungrouped form,
 * depending on Constant.isGrouped. taskListCallback then copies the result into allTasks, recounts
 * statuses and calls updateViewState, which filters into displayTasks and rebuilds the adapter.
 * Row requests arrive as IExamTaskEvent events on the EventBus, and popup choices arrive as
 * Handler messages; most of them open another activity or end in another loadTaskList. Permission
 * checks combine the groups list, the ExaminationBean held by Constant, and the user code, admin
 * type and org id kept in preferences.
 */
package com.campus.specialexamination.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.campus.activity.BaseFragmentActivity;
import com.campus.activity.WebviewActivity;
import com.campus.application.MyApplication;
import com.campus.conmon.Constants;
import com.campus.empty.CommonEmptyHelper;
import com.campus.http.okgo.OKGoEvent;
import com.campus.specialexamination.Constant;
import com.campus.specialexamination.ExamOperator;
import com.campus.specialexamination.ExaminationOperator;
import com.campus.specialexamination.adapter.ExamTaskAdapter;
import com.campus.specialexamination.bean.BaseBean;
import com.campus.specialexamination.bean.ExamTaskBean;
import com.campus.specialexamination.bean.ExamTaskGroupBean;
import com.campus.specialexamination.bean.ExaminationBean;
import com.campus.specialexamination.interceptor.IExamEvent;
import com.campus.specialexamination.interceptor.IExamTaskEvent;
import com.campus.specialexamination.view.ExamPopupWindow;
import com.campus.view.dialog.ActionSheetDialog;
import com.campus.view.dialog.AlertDialog;
import com.campus.view.dialog.BottomSelectDialog;
import com.campus.view.dialog.OnSheetItemClickListener;
import com.campus.view.dialog.SelectBean;
import com.campus.view.dialog.SheetItem;
import com.lzy.okgo.OkGo;
import com.mx.garrano.R;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.ACache;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.Loading;
import com.mx.garrano.view.RTPullListView;
import com.mx.garrano.view.xlistview.XListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is registered on the default EventBus from onCreate until onDestroy, so both
 * onEventMainThread methods receive events only during that span.
 */
public class ExamTaskActivity extends BaseFragmentActivity implements View.OnClickListener {
    private RTPullListView refreshView;
    private TextView moreButton;
    private XListView taskListView;
    private Loading loading;
    private CommonEmptyHelper emptyHelper;
    private ExamTaskAdapter taskAdapter;
    private String createOrgId;
    /**
     * Unfiltered result of the last successful load, replaced wholesale on each success;
     * filterTaskList copies from it.
     */
    private ArrayList<ExamTaskBean> allTasks = new ArrayList<>();
    /**
     * Rows the adapter shows: either all of allTasks or the subset whose group id occurs in
     * selectedGroupIds. A new adapter is built over this same list after every filter.
     */
    private ArrayList<ExamTaskBean> displayTasks = new ArrayList<>();
    /**
     * Handed to ExamOperator on grouped loads and read by the permission checks, the group filter
     * and the add-school flow; this class never adds to it directly.
     */
    private ArrayList<ExamTaskGroupBean> groups = new ArrayList<>();
    private BottomSelectDialog groupSelectDialog;
    /**
     * Group ids chosen in the filter dialog. An empty string means no filter: every task is shown
     * and every group starts checked.
     */
    private String selectedGroupIds = "";
    /**
     * Status tallies that are recomputed on each successful load; see taskListCallback.onSuccess
     * for how a status is counted.
     */
    private int completedCount = 0;
    private int pendingCount = 0;
    private int startedCount = 0;
    /**
     * Passed to the operator on each load. A non-empty list shows the sub-org row, which opens
     * SubOrgActivity with this list.
     */
    private ArrayList<BaseBean> subOrgs = new ArrayList<BaseBean>();
    private String title = "";
    private AlertDialog deleteDialog;
    /**
     * Taken from the "id" extra. It is also copied into ExaminationOperator.manageIdForAddSchool
     * and used in the statistics URL.
     */
    private String examManageId = "";
    private AlertDialog permissionDialog;
    private ActionSheetDialog actionSheetDialog;

    /**
     * Registration here pairs with the unregister in onDestroy; without that pair, the bus would
     * keep a reference to a finished activity and keep delivering events to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.exam_activity_task);
        EventBus.getDefault().register(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Clears the static manage id that initView set, so it no longer holds this examination's
        // id once the activity is gone.
        ExaminationOperator.manageIdForAddSchool = "";
        Constant.putChargeNames(this, "");
        Constant.removeGroupId(this);
        Constant.removeAssignType(this);
        Constant.setTaskBean(this, null);
        // Cancels the OkGo requests tagged with this activity.
        OkGo.getInstance().cancelTag(this);
        // Resets the cached check-school id, the same key that a close2task event clears before it
        // reloads.
        ACache.get(this).put("checkschoolid", "");
    }


    @Override
    protected void onResume() {
        super.onResume();
        // 清空各种缓存的数据
        Constant.putChargeNames(this, "");
        // This runs on every return to the foreground, so a task bean stored by the member-edit
        // action before the editor opened is cleared once this screen resumes.
        Constant.removeGroupId(this);
        Constant.removeAssignType(this);
        Constant.setTaskBean(this, null);
    }

    private void initView() {
        loading = new Loading(this, R.style.alertdialog_theme);
        // Any of these three extras may be absent. The title falls back to a default label below,
        // while a null id is still stored in the static field and passed to the operator.
        title = getIntent().getStringExtra("title");
        examManageId = getIntent().getStringExtra("id");
        createOrgId = getIntent().getStringExtra("creatOrgId");
        ExaminationOperator.manageIdForAddSchool = examManageId;
        TextView titleTextView = (TextView) findViewById(R.id.tv_title);
        titleTextView.setText(title == null ? "专项检查" : title);
        findViewById(R.id.rl_group_tips).setVisibility(View.VISIBLE);
        refreshView = (RTPullListView) findViewById(R.id.refresh_view);
        refreshView.setRefreshListener(refreshListener);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_tips).setOnClickListener(this);
        moreButton = (TextView) findView(R.id.tv_more);
        moreButton.setOnClickListener(this);
        // Stays invisible until updateViewState shows it after a successful load; a failed first
        // load leaves it hidden.
        moreButton.setVisibility(View.INVISIBLE);
        taskListView = (XListView) findViewById(R.id.lv_task);
        emptyHelper = new CommonEmptyHelper(refreshView, taskListView);
        // The first adapter wraps the still-empty displayTasks, and filterTaskList replaces it on
        // every load.
        taskAdapter = new ExamTaskAdapter(this, displayTasks);
        taskListView.setAdapter(taskAdapter);
        taskListView.setCacheColorHint(0);
        // The literal is zero, written in octal form, so the selector is a fully transparent color
        // and rows show no press highlight.
        taskListView.setSelector(new ColorDrawable(00000000));
        // Both pull gestures of the inner list are off; the outer RTPullListView handles
        // refreshing through refreshListener.
        taskListView.setPullRefreshEnable(false);
        taskListView.setPullLoadEnable(false);
        loadTaskList();
    }

    /**
     * 点击删除时弹出确认框
     *
     * @param bean ExamTaskBean
     */
    private void showDeleteDialog(final ExamTaskBean bean) {
        // No new dialog is built while one is already showing, so repeated taps cannot stack
        // confirmations.
        if (deleteDialog == null || !deleteDialog.isShowing()) {
            deleteDialog = new AlertDialog(this).builder()
                    .setMsg("删除【" + bean.getSchoolName() + "】会导致其检查记录全部清空，确定删除吗？")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Deletion is sent by the row's id; deleteCallback then reloads the
                            // whole list on success instead of removing the row locally.
                            ExamOperator operator = new ExamOperator(ExamTaskActivity.this, deleteCallback);
                            operator.deleteCheckschool(bean.getId());
                        }
                    });
            deleteDialog.show();
        }
    }

    /**
     * "type" defaults to 0 when the extra is missing. Both branches pass the activity's own
     * subOrgs list, and the grouped branch also passes groups; the sub-org row, the group filter
     * and the permission checks read these lists afterwards.
     */
    private void loadTaskList() {
        int examType = getIntent().getIntExtra("type", 0);
        if (Constant.isGrouped(this)) {
            ExamOperator operator = new ExamOperator(this, taskListCallback);
            operator.getGroupExamTaskList(subOrgs, groups, examManageId, examType);
        } else {
            ExamOperator operator = new ExamOperator(this, taskListCallback);
            operator.getExamTaskList(subOrgs, examManageId, examType);
        }
    }


    // 删除前确认框
    private void confirmDelete(ExamTaskBean bean) {
        showDeleteDialog(bean);
    }


    /**
     * Both callbacks call this first on every outcome. It closes the loading dialog and ends the
     * load-more and pull-refresh animations.
     */
    private void finishLoading() {
        if (loading != null) {
            loading.close(null);
        }
        taskListView.stopLoadMore();
        refreshView.finishRefresh();
    }

    /**
     * The sheet items depend on permission and status. With manage permission, the user gets
     * member editing (not for status 4) and renaming. Score editing appears when
     * Constant.canModifyScore allows it, and deletion when the status is neither 1 nor 4 and
     * delete rights hold. For example, a manager on a status 4 row gets only renaming, plus score
     * editing if allowed.
     */
    private void showActionMenu(final ExamTaskBean bean) {
        if (bean == null) return;
        // A sheet already on screen blocks a second one.
        if (actionSheetDialog != null && actionSheetDialog.isShowing()) return;
        actionSheetDialog = new ActionSheetDialog(ExamTaskActivity.this, 1).builder()
                .setCancelable(true)
                .setTitle(bean.getSchoolName());
        boolean flag = hasManagePermission(bean);
        if (flag && bean.getStatus() != 4) {
            actionSheetDialog.addSheetItem("编辑检查人员", SheetItem.SheetItemColor.Black, new OnSheetItemClickListener() {
                @Override
                public void onClick(int position) {
                    // Stores the row in Constant before the editor opens; onResume clears that
                    // value again when this activity resumes.
                    Constant.setTaskBean(ExamTaskActivity.this, bean);
                    openMemberEditor(bean);
                }
            });
        }
        if (flag) {
            actionSheetDialog.addSheetItem("修改学校(机构)名称", SheetItem.SheetItemColor.Black, new OnSheetItemClickListener() {
                @Override
                public void onClick(int position) {
                    EditSchoolActivity.startActivity(ExamTaskActivity.this, bean);
                }
            });
        }
        if (Constant.canModifyScore(bean)) {
            actionSheetDialog
                    .addSheetItem("修改分数", SheetItem.SheetItemColor.Black, new OnSheetItemClickListener() {
                        @Override
                        public void onClick(int position) {
                            openExamSort(bean);
                        }
                    });
        }
        boolean canDelectAddSchool = false;
        // In grouped mode, delete rights are judged only against the row's own group. Either
        // Constant.canDelectAddSchool accepts a one-element list holding that group, or the user's
        // code is among that group's charge codes. Ungrouped mode checks the whole groups field.
        // The local list shadows that field.
        if (Constant.isGrouped(this)) {
            ArrayList<ExamTaskGroupBean> groups = new ArrayList<ExamTaskGroupBean>();
            groups.add(bean.getGroup());
            boolean isGroupCharge = false;
            String userCode = PreferencesUtils.getSharePreStr(MyApplication.getInstance(),
                    "USER_CODE");
            if (groups != null && groups.size() > 0) {
                for (ExamTaskGroupBean group : groups) {
                    if (group.getGroupchargeusercode() != null) {
                        isGroupCharge = Constant.containsCode(group.getGroupchargeusercode(), userCode) ? true : isGroupCharge;
                    }
                }
            }
            canDelectAddSchool = Constant.canDelectAddSchool(groups) || isGroupCharge;
        } else {
            canDelectAddSchool = Constant.canDelectAddSchool(this.groups);
        }
        // 状态为1或4的检查不能删除
        if (bean.getStatus() != 4 && bean.getStatus() != 1 && canDelectAddSchool) {
            actionSheetDialog.addSheetItem("删除", SheetItem.SheetItemColor.Red, new OnSheetItemClickListener() {
                @Override
                public void onClick(int position) {
                    confirmDelete(bean);
                }
            });
        }
        // An empty sheet is never shown; a toast appears instead.
        if (ListUtils.isEmpty(actionSheetDialog.getSheetItemList())) {
            Tools.toast(ExamTaskActivity.this, "暂无更多操作", "暂无更多操作", 0);
        } else {
            actionSheetDialog.show();
        }
    }

    /**
     * Sets hasStartedTask, refilters the rows, and toggles the sub-org row, the empty view and the
     * more button.
     */
    private void updateViewState() {
        // 是否已进行的判定规则是:未完成数量为0、完成数量大于0则为已进行
        if (pendingCount == 0) {
            if (completedCount > 0) {
                hasStartedTask = true;
            } else {
                hasStartedTask = false;
            }
        } else {
            if (completedCount == 0) {
                hasStartedTask = false;
            } else {
                hasStartedTask = true;
            }
        }
        // new 判断，必须是有一个专项检查已经开始
        if (startedCount > 0) {
            // The startedCount test assigns hasStartedTask in both branches, so the flag is true
            // exactly when at least one task has a non-zero status; onClick needs it to grant the
            // delete action.
            hasStartedTask = true;
        } else {
            hasStartedTask = false;
        }
        filterTaskList();
        // The click listener is attached only when sub-orgs exist; the row is GONE otherwise.
        if (subOrgs.size() > 0) {
            findViewById(R.id.ll_suborg).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_suborg).setOnClickListener(this);
        } else {
            findViewById(R.id.ll_suborg).setVisibility(View.GONE);
        }
        if (displayTasks.size() > 0) {
            emptyHelper.showContentView();
        } else {
            emptyHelper.showEmptyView("暂无相关数据");
        }
        // The more button becomes visible after every successful load, including an empty one.
        moreButton.setVisibility(View.VISIBLE);
    }

    private OKGoEvent taskListCallback = new OKGoEvent() {

        @Override
        public void onStart(Object tag) {
            // The loading dialog opens only if it isn't already showing, so overlapping loads
            // share one dialog.
            if (loading != null && !loading.isShowing()) {
                loading.showTitle("加载中...");
                taskListView.setPullLoadEnable(false);
            }
        }

        @Override
        public void onNetError(Object tag) {
            finishLoading();
            Tools.toast(ExamTaskActivity.this, tag, "请检查您的网络", 0);
            findViewById(R.id.ll_suborg).setVisibility(View.GONE);
            // Fail view mode 1 with retryListener, which calls loadTaskList again.
            emptyHelper.showFailView(1, retryListener);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onSuccess(Object tag) {
            finishLoading();
            // The operator's success payload must be an ArrayList of ExamTaskBean; the unchecked
            // cast relies on that.
            ArrayList<ExamTaskBean> currentTasks = (ArrayList<ExamTaskBean>) tag;
            allTasks.clear();
            allTasks.addAll(currentTasks);
            completedCount = 0;
            pendingCount = 0;
            startedCount = 0;
            // Each task counts either as completed (status 1 or 4) or as pending (any other
            // status). Separately, it counts as started when its status is non-zero. Statuses 0,
            // 1, 2 and 4 give completed 2, pending 2 and started 3.
            for (int i = 0; i < allTasks.size(); i++) {
                ExamTaskBean bean = allTasks.get(i);
                if (bean.getStatus() == 1 || bean.getStatus() == 4) {
                    completedCount++;
                } else {
                    pendingCount++;
                }
                if (bean.getStatus() != 0) {
                    startedCount++;
                }
            }
            updateViewState();
        }

        @Override
        public void onFailure(Object tag) {
            finishLoading();
            Tools.toast(ExamTaskActivity.this, tag, "获取数据失败", 0);
            findViewById(R.id.ll_suborg).setVisibility(View.GONE);
            emptyHelper.showFailView(1, retryListener);
            // Unlike onNetError, a server failure also hides the group tips bar that initView made
            // visible.
            findViewById(R.id.rl_group_tips).setVisibility(View.GONE);
        }
    };
    // 标记专项是否已经开始
    private boolean hasStartedTask = false;

    /**
     * 判断当前用户对该检查任务是否拥有管理权限
     *
     * @param bean 专项检查任务对象
     * @return 拥有管理权限返回true，否则返回false
     */
    private boolean hasManagePermission(ExamTaskBean bean) {
        // Checked in order. Delete rights over all groups grant permission at once. Otherwise, in
        // mode 20, an admin (admintype "1") whose ORGID equals the row's school code gets it.
        // Otherwise it goes to the creator, an admin of a self-created exam, a listed member, or
        // in grouped mode a charge user of the row's group. For example, mode 20 with a matching
        // org id but admintype "2" falls through to the later checks.
        boolean haspermisson = false;
        if (Constant.canDelectAddSchool(groups)) {
            haspermisson = true;
        } else {
            String userCode = PreferencesUtils.getSharePreStr(this, "USER_CODE");
            String ogrCrode = PreferencesUtils.getSharePreStr(this, "ORGID");
            String admintype = PreferencesUtils.getSharePreStr(this, "admintype");
            ExaminationBean examinationBean = Constant.getExamBean(this);
            if (examinationBean.getMode() == 20 && ogrCrode.equals(bean.getSchoolCode())
                    && "1".equals(admintype)) {
                // 模式20下本校管理员拥有权限
                haspermisson = true;
            } else {
                boolean isCreater = userCode.equals(examinationBean.getCreateusercode());
                boolean isOrganizer = examinationBean.isSelfcreate() && "1".equals(admintype);
                boolean isOarticipation = Constant.containsCode(examinationBean.getMemberCodes(), userCode);
                boolean isGroupCharge = false;
                if (Constant.isGrouped(this) && bean.getGroup() != null) {
                    isGroupCharge = Constant.containsCode(bean.getGroup().getGroupchargeusercode(), userCode);
                }
                if (isCreater || isOrganizer || isOarticipation || isGroupCharge) {
                    haspermisson = true;
                }
            }
        }
        return haspermisson;
    }

    /**
     * 根据当前选中的分组ID过滤任务列表
     */
    private void filterTaskList() {
        // Cleared first, so a filter that matches nothing leaves the list empty.
        displayTasks.clear();
        if ("".equals(selectedGroupIds)) {
            displayTasks.addAll(allTasks);
            taskAdapter = new ExamTaskAdapter(this, displayTasks);
            taskListView.setAdapter(taskAdapter);
        } else {
            for (int i = 0; i < allTasks.size(); i++) {
                ExamTaskBean bean = allTasks.get(i);
                // Membership is a substring test against the selected-id string. Each task needs a
                // group whenever a filter is set.
                if (selectedGroupIds.contains(bean.getGroup().getGroupid())) {
                    displayTasks.add(bean);
                }
            }
            // Both branches set a fresh adapter instead of notifying the old one.
            taskAdapter = new ExamTaskAdapter(this, displayTasks);
            taskListView.setAdapter(taskAdapter);
        }
    }

    //进入专项检查的编辑界面
    private void openConfirmInfo(ExamTaskBean bean) {
        // Passes edit rights with the bean. canDelectAddSchool is judged as in showActionMenu; in
        // grouped mode only, isGroupCharger is true when the user's code is among the row's group
        // charge codes. A null bean opens nothing.
        if (bean != null) {
            Intent intent = new Intent(this, ConfirmInfoActivity.class);

            if (Constant.isGrouped(this)) {
                ArrayList<ExamTaskGroupBean> groups = new ArrayList<ExamTaskGroupBean>();
                groups.add(bean.getGroup());
                boolean canDelectAddSchool = Constant.canDelectAddSchool(groups);
                intent.putExtra("canDelectAddSchool", canDelectAddSchool);
                boolean isGroupCharge = false;
                String userCode = PreferencesUtils.getSharePreStr(MyApplication.getInstance(),
                        "USER_CODE");
                if (groups != null && groups.size() > 0) {
                    for (ExamTaskGroupBean group : groups) {
                        if (group.getGroupchargeusercode() != null) {
                            isGroupCharge = Constant.containsCode(group.getGroupchargeusercode(), userCode) ? true : isGroupCharge;
                        }
                    }
                }
                intent.putExtra("isGroupCharger", isGroupCharge);
            } else {
                boolean canDelectAddSchool = Constant.canDelectAddSchool(groups);
                intent.putExtra("canDelectAddSchool", canDelectAddSchool);
            }
            intent.putExtra("bean", bean);
            // orgType is forwarded unchanged from this activity's own intent.
            intent.putExtra("orgType", getIntent().getStringExtra("orgType"));
            startActivity(intent);
        }
    }

    private void openSubOrgList() {
        Intent intent = new Intent(this, SubOrgActivity.class);
        intent.putExtra("orgs", subOrgs);
        startActivity(intent);
    }

    private void openExamResult(ExamTaskBean bean) {
        if (bean != null) {
            Intent intent = new Intent();
            intent.setClass(ExamTaskActivity.this, WebviewActivity.class);
            intent.putExtra("title", "检查结果");
            intent.putExtra("canShare", true);
            // The URL ends with the row id and then the token, read through
            // com.campus.conmon.PreferencesUtils rather than the imported PreferencesUtils. The id
            // is appended directly after Constant.ExamResultUrl.
            intent.putExtra("url", Constants.BUSINESS_URL + Constant.ExamResultUrl
                    + bean.getId() + "&token=" + com.campus.conmon.PreferencesUtils.getSharePreStr(this, "TOKEN"));
            startActivity(intent);
        }
    }


    /**
     * On success, a full reload recomputes the counts, the filtered rows and hasStartedTask.
     */
    private OKGoEvent deleteCallback = new OKGoEvent() {

        @Override
        public void onStart(Object tag) {
            if (loading != null && !loading.isShowing()) {
                loading.showTitle("删除中...");
            }
        }

        @Override
        public void onNetError(Object tag) {
            finishLoading();
            Tools.toast(ExamTaskActivity.this, tag, "请检查您的网络", 0);
        }

        @Override
        public void onSuccess(Object tag) {
            finishLoading();
            loadTaskList();
        }

        @Override
        public void onFailure(Object tag) {
            finishLoading();
            Tools.toast(ExamTaskActivity.this, tag, "删除失败", 0);
        }
    };

    /**
     * Pull refresh keeps the current group filter, because selectedGroupIds is not reset before
     * the reload.
     */
    private RTPullListView.RefreshListener refreshListener = new RTPullListView.RefreshListener() {

        @Override
        public void onRefresh(RTPullListView view) {
            loadTaskList();
        }

    };

    /**
     * Retry from the fail view also keeps the current group filter.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            loadTaskList();
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // addSchool and openGroupSelect both use 105 as their request code. Only a result code of
        // 105 reloads, so any other result leaves the list as it is.
        if (requestCode == 105 && resultCode == 105) {
            loadTaskList();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_more:
                {
                    // Create rights follow delete rights over all groups, and delete rights also
                    // need hasStartedTask. Create rights are further granted to the creator, an
                    // admin of a self-created exam, or a listed member, but only when orgtype is
                    // not "3" and mode is not 20.
                    boolean createAuth = Constant.canDelectAddSchool(groups);
                    boolean deleteAuth = false;
                    if (Constant.canDelectAddSchool(groups) && hasStartedTask) {
                        deleteAuth = true;
                    }
                    boolean isTechSupport = false;
                    String userCode = PreferencesUtils.getSharePreStr(MyApplication.getInstance(), "USER_CODE");
                    String admintype = PreferencesUtils.getSharePreStr(MyApplication.getInstance(), "admintype");
                    ExaminationBean examinationBean = Constant.getExamBean(this);
                    if (!"3".equals(examinationBean.getOrgtype()) && examinationBean.getMode() != 20) {
                        boolean isCreater = userCode.equals(examinationBean.getCreateusercode());
                        boolean isOrganizer = examinationBean.isSelfcreate() && "1".equals(admintype);
                        isTechSupport = Constant.containsCode(examinationBean.getMemberCodes(), userCode);
                        if (isCreater || isOrganizer || isTechSupport) {
                            createAuth = true;
                        }
                    }

                    // Grouped mode opens the popup even when the user has neither right.
                    if (Constant.isGrouped(this) || createAuth || deleteAuth) {
                        ExamPopupWindow window = new ExamPopupWindow(this, createAuth, deleteAuth, actionHandler);
                        int location[] = new int[2];
                        moreButton.getLocationOnScreen(location);
                        // The popup sits at the root's top right, 6 dp in from the right edge and
                        // 42 dp below the top of the more button.
                        int offsetY = location[1] + PreferencesUtils.dip2px(this, 42);
                        int offsetX = PreferencesUtils.dip2px(this, 6);
                        window.showAtLocation((View) findViewById(R.id.root), Gravity.RIGHT | Gravity.TOP,
                                offsetX, offsetY);
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        // Dims the whole window to half opacity; handler message 99 sets it back
                        // to 1.0.
                        lp.alpha = 0.5f;
                        getWindow().setAttributes(lp);
                    } else {
                        Tools.toast(ExamTaskActivity.this, "没有权限进行更多操作", "没有权限进行更多操作", 0);
                    }
                }
                break;
            case R.id.tv_tips:
                new AlertDialog(this).builder()
                        .setMsg("管理员及总负责人可查看全部检查对象，分组带队领导可查看所在分组下检查对象，检查人可查看负责的检查对象")
                        .setNegativeButton("确定", null)
                        .show();
                break;
            case R.id.rl_suborg:
                openSubOrgList();
                break;
        }
    }

    // 更多操作
    private Handler actionHandler = new Handler() {

        // Message 1 opens the group filter, 2 adds a school, 3 opens statistics and 99 restores
        // window opacity. An exception from any action is printed and swallowed.
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1:
                        showGroupFilter();
                        break;
                    case 2:
                        addSchool();
                        break;
                    case 3:
                        openStatistics();
                        break;
                    case 99:
                        WindowManager.LayoutParams attributes = getWindow()
                                .getAttributes();
                        attributes.alpha = 1.0f;
                        getWindow().setAttributes(attributes);
                        break;
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Rebuilt from groups each time the filter opens, with checked state taken from
     * selectedGroupIds.
     */
    private List<SelectBean> groupSelectItems = new ArrayList<SelectBean>();

    private void showGroupFilter() {
        buildGroupItems();
        // buildGroupItems drops groups that have no schools, so this toast can appear even when
        // groups is non-empty.
        if (groupSelectItems.size() <= 0) {
            Tools.toast(this, "暂无分组可选", "暂无分组可选", 0);
        } else {
            groupSelectDialog = new BottomSelectDialog().setSelectMore(true)
                    .setTitle("选择分组").setSelectEmptyTip("请至少选择一个分组")
                    .setSelectData(groupSelectItems);
            // The chosen ids replace selectedGroupIds and the rows are refiltered at once, without
            // a new load.
            groupSelectDialog.setSelectedListener(new BottomSelectDialog.SelectedListener() {

                @Override
                public void selected(String selectId) {
                    selectedGroupIds = selectId;
                    filterTaskList();
                }
            });
            groupSelectDialog.show(getSupportFragmentManager());
        }
    }

    private void showPermissionTip(ExamTaskBean bean) {
        if (bean == null) return;
        if (permissionDialog != null && permissionDialog.isShowing()) return;
        // Check types 10 and 20 have their own labels; every other value shows the default label.
        String status = "部门联查";
        if (bean.getCheckType() == 10) {
            status = "上级督查";
        } else if (bean.getCheckType() == 20) {
            status = "学校自查";
        }
        permissionDialog = new AlertDialog(this)
                .builder().setCancelable(false).setMsg("检查模式为:" + status + "\n您没有权限检查")
                .setPositiveButton("确定", null);
        permissionDialog.show();
    }

    private void buildGroupItems() {
        groupSelectItems.clear();
        for (int i = 0; i < groups.size(); i++) {
            ExamTaskGroupBean group = groups.get(i);
            SelectBean item = new SelectBean();
            item.id = group.getGroupid();
            item.name = group.getGroupname();
            // With no filter, every group starts checked; otherwise a group is checked when its id
            // occurs in the selected string.
            if ("".equals(selectedGroupIds)) {
                item.checked = true;
            } else {
                if (selectedGroupIds.contains(item.id)) {
                    item.checked = true;
                }
            }
            // Only groups with at least one school become choices.
            if (group.getGroupschooltotalnum() > 0) {
                groupSelectItems.add(item);
            }
        }
    }


    /**
     * 跳转到修改分数页面
     */
    private void openExamSort(ExamTaskBean bean) {
        // A row with an empty or null id opens nothing. "from" 2 tells ExamSortActivity which path
        // opened it.
        if (!TextUtils.isEmpty(bean.getId())) {
            Intent intent = new Intent();
            intent.setClass(ExamTaskActivity.this, ExamSortActivity.class);
            intent.putExtra("from", 2);
            intent.putExtra("id", bean.getId());
            intent.putExtra("title", bean.getTitle());
            intent.putExtra("schoolName", bean.getSchoolName());
            intent.putExtra("schoolCode", bean.getSchoolCode());
            startActivity(intent);
        }
    }

    private void addSchool() {
        // Clears the stored group bean before either flow starts, so an earlier choice does not
        // carry over.
        Constant.setGroupBean(this, null);
        if (Constant.isGrouped(this)) { // 分组模式
            openGroupSelect();
        } else {
            // Ungrouped mode opens the school picker with an empty selection, "from" 1 and the
            // creator org id, under request 105.
            ArrayList selectedList = new ArrayList();
            Intent intent = new Intent(ExamTaskActivity.this,
                    SelectSchoolActivity.class);
            intent.putExtra("schoolList", selectedList);
            intent.putExtra("from", 1);
            intent.putExtra("creatOrgId", createOrgId);
            startActivityForResult(intent, 105);
        }
    }


    private void openMemberEditor(ExamTaskBean bean) {
        // Only an exact empty string goes to SelectMembersActivity. A null member string takes the
        // edit branch, where buildRousterList leaves rousterList empty.
        if ("".equals(bean.getMemberCodes())) {
            Intent intent = new Intent(this, SelectMembersActivity.class);
            intent.putExtra("bean", bean);
            intent.putExtra("orgType", getIntent().getStringExtra("orgType"));
            startActivity(intent);
        } else {
            buildRousterList(bean);
            Intent intent = new Intent(this, EditMemberActivity.class);
            // rousterList is the field that buildRousterList has just refilled.
            intent.putExtra("addRousters", rousterList);
            intent.putExtra("chargeNames", bean.getChargeusername());
            intent.putExtra("bean", bean);
            intent.putExtra("orgType", getIntent().getStringExtra("orgType"));
            startActivity(intent);
        }
    }

    private void openGroupSelect() {
        // An empty group list blocks adding a school; otherwise SelectGroupActivity gets the
        // groups and reports back through request 105.
        if (groups != null && groups.size() <= 0) {
            Tools.toast(this, "暂无分组,无法追加学校", "暂无分组,无法追加学校", 0);
        } else {
            Intent intent = new Intent(ExamTaskActivity.this,
                    SelectGroupActivity.class);
            intent.putExtra("groups", groups);
            intent.putExtra("creatOrgId", createOrgId);
            startActivityForResult(intent, 105);
        }
    }

    private ArrayList<StudyRouster> rousterList = new ArrayList<StudyRouster>();

    /**
     * Turns the row's parallel comma lists into rosters matched by position.
     */
    private void buildRousterList(ExamTaskBean bean) {
        String memberCodes = bean.getMemberCodes();
        rousterList.clear();
        if (memberCodes == null
                || "".equals(memberCodes)) {
            return;
        }
        // split drops trailing empty strings. Once member codes are present, the other three lists
        // are split without a null check.
        String[] jidArr = memberCodes.split(",");
        String[] usernameArr = bean.getMemberName().split(",");
        String[] orgnameArr = bean.getCheckpersonschoolname().split(",");
        String[] localityArr = bean.getCheckpersoneduname().split(",");
        for (int i = 0; i < jidArr.length; i++) {
            StudyRouster rouster = new StudyRouster();
            rouster.setJid(jidArr[i]);
            // A shorter name, school or locality list throws at the missing index; the catch
            // leaves the remaining fields unset and keeps the entry. For example, codes "a,b" with
            // names "x" give b an entry without a nickname.
            try {
                rouster.setNickName(usernameArr[i]);
                rouster.setORGNAME(orgnameArr[i]);
                rouster.setLOCALITY(localityArr[i]);
            } catch (Exception e) {
            }
            // Empty codes are skipped, so "a,,c" yields entries for a and c only.
            if (!TextUtils.isEmpty(jidArr[i])) {
                rousterList.add(rouster);
            }
        }
    }

    /**
     * 跳转到统计页面，标题为统计结果
     */
    private void openStatistics() {
        Intent intent = new Intent(this, WebviewActivity.class);
        intent.putExtra("title", "统计结果");
        // Unlike openExamResult, this URL carries only the manage id and no token.
        intent.putExtra("url", Constants.BUSINESS_URL + "/safety/phontCheckResultPage.action?manageid=" + examManageId);
        startActivity(intent);
    }

    /**
     * 专项任务
     */
    public void onEventMainThread(IExamEvent event) {
        // EventBus calls this on the main thread. update reloads, close2modelmain finishes this
        // screen, and close2task clears the cached check-school id first and then reloads.
        if (event.getStatus() == IExamEvent.IStatus.update) {
            loadTaskList();
        } else if (event.getStatus() == IExamEvent.IStatus.close2modelmain) {
            finish();
        } else if (event.getStatus() == IExamEvent.IStatus.close2task) {
            // 清空缓存的检查学校ID后重新加载
            ACache.get(this).put("checkschoolid", "");
            loadTaskList();
        }
    }

    /**
     * 检查任务
     */
    public void onEventMainThread(IExamTaskEvent event) {
        // Per-row requests lead to the permission tip, the action sheet, the edit screen, the
        // result page or a plain reload; any other status is ignored.
        if (event.getStatus() == IExamTaskEvent.IStatus.showTip) {
            showPermissionTip(event.getBean());
        } else if (event.getStatus() == IExamTaskEvent.IStatus.showControl) {
            showActionMenu(event.getBean());
        } else if (event.getStatus() == IExamTaskEvent.IStatus.intent2Edit) {
            openConfirmInfo(event.getBean());
        } else if (event.getStatus() == IExamTaskEvent.IStatus.intent2Result) {
            openExamResult(event.getBean());
        } else if (event.getStatus() == IExamTaskEvent.IStatus.update) {
            loadTaskList();
        }
    }


}
