/*
 * Second step of assigning an inspection task: takes a check-school id and the chosen task sorts
 * from the intent, loads the candidate inspectors, and lets the user tick members before saving.
 * Users already assigned in each sort's user list seed both selectedJids and initialJids. Each
 * loaded roster is marked against selectedJids, and jids missing from the roster are dropped. Row
 * taps flip a row's sel flag and selectedJids together. Save sends the comma-joined jids of ticked
 * rows with the comma-joined sort ids. Leaving with a changed selection brings up a
 * save-or-discard dialog, and an IExamEvent update reloads the roster.
 */
package com.campus.specialexamination.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.ABaseActivity;
import com.campus.baseadapter.CommonAdapter;
import com.campus.http.okgo.EventListener;
import com.campus.http.okgo.OKGoEvent;
import com.campus.specialexamination.AdapterHelp;
import com.campus.specialexamination.Constant;
import com.campus.specialexamination.ExamOperator;
import com.campus.specialexamination.bean.TaskSortBean;
import com.campus.specialexamination.interceptor.IExamEvent;
import com.campus.specialexamination.interceptor.IExamTaskEvent;
import com.campus.view.TitleBar;
import com.campus.view.dialog.AlertDialog;
import com.mx.garrano.R;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.RTPullListView;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AssignMemberActivity extends ABaseActivity {

    private String checkSchoolId = "";
    /**
     * Replaced in readIntent by the serializable extra; initView closes the screen when it is
     * empty.
     */
    private List<TaskSortBean> sorts = new ArrayList<>();

    private List<StudyRouster> rousters = new ArrayList<>();
    /**
     * Jids currently chosen. The row click handler and syncSelection keep it in step with each
     * row's sel flag.
     */
    private List<String> selectedJids = new ArrayList<>();
    /**
     * Jids that were assigned on entry, filled only in buildSortNames; dealBack compares
     * selectedJids against it to detect unsaved edits.
     */
    private List<String> initialJids = new ArrayList<>();

    /**
     * Comma-joined sort ids set by buildSortNames and sent with every save.
     */
    private String sortIds = "";

    /**
     * Blocks a second save while one is in flight. Only the failure path resets it, because
     * success closes the screen.
     */
    private boolean saving = false;
    private RTPullListView refreshView;
    private CommonAdapter adapter;
    private ListView memberListView;
    private TextView sortTextView;
    private AlertDialog dialog;
    private TitleBar titleBar;
    private String taskName = "";
    private boolean assignByGroup = false;
    /**
     * Jid string sent by the last save. Success shows the "assigned" toast only when it is
     * non-empty, so a save that clears every member closes without a toast.
     */
    private String selectedJidStr = "";

    /**
     * On success, posts an IExamTaskEvent update with no payload so listeners can refresh, then
     * closes. On failure, clears the saving flag so the user can try again.
     */
    private OKGoEvent saveEvent = generateEventNoEmpty("保存中...", "任务分配失败", new EventListener() {
        @Override
        public void success(Object o) {
            if (!TextUtils.isEmpty(selectedJidStr)) {
                Tools.toast(AssignMemberActivity.this, "已分配", "", Toast.LENGTH_SHORT);
            }
            EventBus.getDefault().post(new IExamTaskEvent(IExamTaskEvent.IStatus.update, null));
            finish();
        }

        @Override
        public void fail(int resultCode, Object o) {
            saving = false;
        }
    });
    /**
     * The click listener given here reissues the roster request.
     */
    private OKGoEvent loadEvent = generateEvent("加载中...", "获取检查人员失败",
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getData();
                }
            });

    /**
     * Linear search by jid. It returns -1 for an empty roster, an empty jid, or no match, and
     * removeMissingJids relies on that -1.
     */
    private int findRousterIndex(String jid) {
        if (ListUtils.isEmpty(rousters) || TextUtils.isEmpty(jid)) {
            return -1;
        }
        for (int i = 0; i < rousters.size(); i++) {
            if (jid.equals(rousters.get(i).getJid())) {
                return i;
            }
        }
        return -1;
    }

    private void readIntent() {
        checkSchoolId = getIntent().getStringExtra("checkschoolid");
        // Unchecked cast of the serializable extra; the result stays null if the extra is absent.
        sorts = (List<TaskSortBean>) getIntent().getSerializableExtra("sorts");
        taskName = getIntent().getStringExtra("name");
        // The group flag is passed to both the load and the save request, so one screen instance
        // always uses one mode.
        assignByGroup = Constant.isAssignByGroup(this);
    }

    private void initTitleBar() {
        findView(R.id.tv_bigdivider).setVisibility(View.GONE);
        findView(R.id.tv_titledivider).setVisibility(View.GONE);

        titleBar = (TitleBar) findView(R.id.title_bar);

        titleBar.setTitle("第二步：分配人员");
        titleBar.setLeftImageResource(R.drawable.btn_title_back_black);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dealBack returns true when it has shown the save dialog; only otherwise does the
                // back arrow close directly.
                if (!dealBack()) {
                    finish();
                }
            }
        });
        titleBar.addAction(new TitleBar.ImageAction(R.drawable.btn_title_add) {
            @Override
            public void performAction(View view) {
                openSelectMembers();
            }
        });

        if (!TextUtils.isEmpty(taskName)) {
            titleBar.setSubTitle(taskName);
            titleBar.setSubTitleColor(getResources().getColor(R.color.color_message));
            titleBar.setSubTitleSize(13.0F);
        }
    }

    private void save() {

        // Re-entry guard: a second tap during a save only toasts.
        if (saving) {
            Tools.toast(this, "正在保存，请稍等", "", Toast.LENGTH_SHORT);
            return;
        }
        // Built from the rows' sel flags rather than selectedJids. The two agree because taps and
        // syncSelection update both.
        selectedJidStr = buildSelectedJids();
        saving = true;
        new ExamOperator(this, saveEvent).saveOrUpdateAssignTask(checkSchoolId, sortIds,
                selectedJidStr, assignByGroup);
    }

    /**
     * Returns the bracketed sort names for the header and, as side effects, sets sortIds and seeds
     * both jid lists. Example: sorts A (id 3) and B (id 7) give "【A】【B】" and sortIds "3,7". A jid
     * that appears in several sorts is added once. Each sort's user list is expected to be
     * non-null.
     */
    private String buildSortNames() {
        if (ListUtils.isEmpty(sorts)) {
            return "";
        }
        StringBuilder sortSb = new StringBuilder();
        StringBuilder sortidSb = new StringBuilder();
        for (int i = 0; i < sorts.size(); i++) {
            TaskSortBean one = sorts.get(i);
            if (i == 0) {
                sortidSb.append(one.getSortid());
                sortSb.append("【" + one.getSortname() + "】");
            } else {
                sortSb.append("【" + one.getSortname() + "】");
                sortidSb.append(",").append(one.getSortid());
            }
            // Union of the users already assigned across every chosen sort.
            List<StudyRouster> sel = one.getUserlist();
            for (int j = 0; j < sel.size(); j++) {
                StudyRouster rouster = sel.get(j);
                String jid = rouster.getJid();
                if (!selectedJids.contains(jid)) {
                    selectedJids.add(jid);
                    initialJids.add(jid);
                }
            }
        }
        sortIds = sortidSb.toString();
        return sortSb.toString();
    }

    /**
     * Marks each loaded row selected exactly when its jid is in selectedJids, then prunes jids
     * absent from the roster. initialJids is not pruned, so a dropped jid makes dealBack see a
     * change.
     */
    private void syncSelection() {
        for (int i = 0; i < rousters.size(); i++) {
            StudyRouster rouster = rousters.get(i);
            if (selectedJids.contains(rouster.getJid())) {
                rouster.setSel(true);
            } else {
                rouster.setSel(false);
            }
        }
        removeMissingJids();
    }

    private void removeMissingJids() {
        if (!ListUtils.isEmpty(selectedJids)) {
            // Jids are gathered first and removed afterwards, so the index loop never walks a list
            // that is shrinking.
            List<String> temp = new ArrayList<>();
            for (int i = 0; i < selectedJids.size(); i++) {
                if (findRousterIndex(selectedJids.get(i)) == -1) {
                    temp.add(selectedJids.get(i));
                }
            }
            selectedJids.removeAll(temp);
        }
    }

    /**
     * Hands the current roster over as "addRousters" with fromSelect 2. No result is read back
     * here; the roster reloads when an IExamEvent update arrives.
     */
    private void openSelectMembers() {
        Intent intent = new Intent(this, SelectMembersActivity.class);
        intent.putExtra("addRousters", (Serializable) rousters);
        intent.putExtra("fromSelect", 2);
        intent.putExtra("needStart", true);
        intent.putExtra("orgType", Constant.getExamBean(this).getOrgtype());
        startActivity(intent);
    }

    /**
     * Joins the jids of selected rows with commas. Example: rows a (ticked), b, c (ticked) give
     * "a,c". The result is empty when the roster is empty or nothing is ticked.
     */
    private String buildSelectedJids() {
        if (ListUtils.isEmpty(rousters)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rousters.size(); i++) {
            StudyRouster rouster = rousters.get(i);
            if (rouster.getSel()) {
                if (TextUtils.isEmpty(sb.toString())) {
                    sb.append(rouster.getJid());
                } else {
                    sb.append(",").append(rouster.getJid());
                }
            }
        }
        return sb.toString();
    }

    /**
     * Launcher; the sorts list is cast to Serializable, so the concrete list passed in must be
     * serializable.
     */
    public static void startActivity(Context context, String checkSchoolId, List<TaskSortBean> sorts, String taskName) {
        Intent intent = new Intent(context, AssignMemberActivity.class);
        intent.putExtra("checkschoolid", checkSchoolId);
        intent.putExtra("sorts", (Serializable) sorts);
        intent.putExtra("name", taskName);
        context.startActivity(intent);
    }

    /**
     * Returns true when ListUtils.compare reports selectedJids and initialJids differ, meaning the
     * caller must not close. The dialog is rebuilt only if none is showing, so repeated back
     * presses do not stack dialogs.
     */
    public boolean dealBack() {
        boolean back = false;
        if (!ListUtils.compare(selectedJids, initialJids)) {
            if (dialog == null || !dialog.isShowing()) {
                dialog = new AlertDialog(this).builder().setCancelable(false)
                        .setMsg("是否保存本次编辑？").setNegativeButton("不保存",
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                }).setPositiveButton("保存", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                save();
                            }
                        });
                dialog.show();
            }
            back = true;
        }
        return back;
    }

    /**
     * After a failed load, hides the save button, the sort header, its divider and the empty-add
     * panel, so nothing can be saved against an unknown roster.
     */
    @Override
    public void fail(int resultCode, Object o) {
        refreshView.finishRefresh();
        findView(R.id.btn_save).setVisibility(View.GONE);
        sortTextView.setVisibility(View.GONE);
        findView(R.id.tv_sortdivider).setVisibility(View.GONE);
        findView(R.id.ll_emptyadd).setVisibility(View.GONE);
    }

    @Override
    public void getData() {
        new ExamOperator(this, loadEvent).getCheckUserOfCheckschool(checkSchoolId, assignByGroup);
    }

    @Override
    public void initView() {
        readIntent();
        // Without a check-school id or sorts, the screen closes before registering on EventBus or
        // building any views.
        if (TextUtils.isEmpty(checkSchoolId) || ListUtils.isEmpty(sorts)) {
            finish();
        } else {
            EventBus.getDefault().register(this);

            initTitleBar();

            refreshView = (RTPullListView) findView(R.id.refresh_view);
            refreshView.setRefreshListener(new RTPullListView.RefreshListener() {
                @Override
                public void onRefresh(RTPullListView view) {
                    getData();
                }
            });
            sortTextView = (TextView) findView(R.id.tv_sort);
            // buildSortNames must run here, before any load, because it seeds selectedJids, which
            // syncSelection reads when the roster arrives.
            sortTextView.setText("将以下任务分类：" + buildSortNames() + "分配给？");
            memberListView = (ListView) findView(R.id.lv_member);
            // Row taps toggle the row flag and selectedJids together so the two stay consistent.
            adapter = new AdapterHelp(this).getAssignMemberAdapter(rousters, new AdapterHelp.ItemClickListener() {
                @Override
                public void click(int position) {
                    StudyRouster rouster = rousters.get(position);
                    if (rouster.getSel()) {
                        rouster.setSel(false);
                        selectedJids.remove(rouster.getJid());
                    } else {
                        rouster.setSel(true);
                        selectedJids.add(rouster.getJid());
                    }
                    adapter.notifyDataSetChanged();
                }
            }, new AdapterHelp.AddClickListener() {
                @Override
                public void add() {
                    openSelectMembers();
                }
            });
            memberListView.setAdapter(adapter);
            needSetEmptyView(refreshView, memberListView);

            findView(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    save();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Follows the EventBus naming convention, so delivery happens on the main thread. An update
     * status triggers a fresh roster load.
     */
    public void onEventMainThread(IExamEvent event) {
        if (event != null && event.getStatus() == IExamEvent.IStatus.update) {
            getData();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back key: the key is consumed while dealBack shows the save dialog; otherwise default
        // handling closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dealBack()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public int setLayoutId() {
        return R.layout.exam_activity_assignmember;
    }

    /**
     * Replaces the roster with the loaded list, reapplies the selection, and reveals the save
     * controls. An empty roster shows the empty-add panel, whose tap opens member selection.
     */
    @Override
    public void success(Object o) {
        refreshView.finishRefresh();
        rousters.clear();
        List<StudyRouster> temp = (List<StudyRouster>) o;
        rousters.addAll(temp);
        syncSelection();
        adapter.notifyDataSetChanged();
        findView(R.id.btn_save).setVisibility(View.VISIBLE);
        sortTextView.setVisibility(View.VISIBLE);
        findView(R.id.tv_sortdivider).setVisibility(View.VISIBLE);
        if (rousters.size() == 0) {
            showContentView();
            findView(R.id.ll_emptyadd).setVisibility(View.VISIBLE);
            findView(R.id.ll_emptyadd).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSelectMembers();
                }
            });
        } else {
            findView(R.id.ll_emptyadd).setVisibility(View.GONE);
            showContentView();
        }
    }
}
