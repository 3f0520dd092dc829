/*
 * First step of assigning an inspection task: loads the task sorts of a check school, lets the
 * user tick sorts, and sends the ticked sort beans to AssignMemberActivity. Sorts whose
 * sortnocheck is 1 ignore taps and are ordered after the others. Every resume after the first
 * clears all ticks and reloads the list, so returning from step two or from the no-check settings
 * starts fresh. When not assigning by group, a "更多" title action opens a one-item popup that leads
 * to SetUnCheckActivity. The finish button's colour shows whether any sort is ticked, and the
 * button only closes the screen when none is.
 */
package com.campus.specialexamination.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.ABaseActivity;
import com.campus.baseadapter.CommonAdapter;
import com.campus.http.okgo.OKGoEvent;
import com.campus.specialexamination.AdapterHelp;
import com.campus.specialexamination.Constant;
import com.campus.specialexamination.ExamOperator;
import com.campus.specialexamination.bean.TaskSortBean;
import com.campus.view.TitleBar;
import com.campus.view.popup.ListPopupMenu;
import com.mx.garrano.R;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.RTPullListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AssignTaskActivity extends ABaseActivity {

    private String checkSchoolId = "";
    private List<TaskSortBean> sortList = new ArrayList<>();
    /**
     * Updated by row taps but never read here; the buttons work from the beans' selected flags
     * through getSelectedSorts.
     */
    private List<String> selectedSortIds = new ArrayList<>();
    private ListView sortListView;
    private CommonAdapter adapter;
    private RTPullListView refreshView;
    /**
     * Lets the first onResume pass without clearing ticks or issuing an extra load.
     */
    private boolean firstResume = true;
    private ListPopupMenu popupMenu;
    private TextView moreText;
    private TitleBar titleBar;
    private String taskName = "";
    private boolean assignByGroup = false;
    private Button finishButton;

    private OKGoEvent loadEvent = generateEvent("加载中...", "获取任务分类失败",
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getData();
                }
            });

    private AdapterHelp.ItemClickListener itemClickListener =
            new AdapterHelp.ItemClickListener() {
                @Override
                public void click(int position) {
                    TaskSortBean bean = sortList.get(position);
                    // Sorts marked as not checked (sortnocheck 1) cannot be ticked.
                    if (bean.getSortnocheck() == 1) {
                        return;
                    }
                    if (bean.isSelected()) {
                        bean.setSelected(false);
                        selectedSortIds.remove(bean.getSortid());
                    } else {
                        bean.setSelected(true);
                        selectedSortIds.add(bean.getSortid());
                    }

                    adapter.notifyDataSetChanged();
                    updateFinishButton();
                }
            };

    private void readIntent() {
        checkSchoolId = getIntent().getStringExtra("checkschoolid");
        taskName = getIntent().getStringExtra("name");
        assignByGroup = Constant.isAssignByGroup(this);
    }

    private void initTitleBar() {
        findView(R.id.tv_bigdivider).setVisibility(View.GONE);
        findView(R.id.tv_titledivider).setVisibility(View.GONE);

        titleBar = (TitleBar) findView(R.id.title_bar);

        titleBar.setTitle("第一步：任务分配");
        if (!TextUtils.isEmpty(taskName)) {
            titleBar.setSubTitle(taskName);
            titleBar.setSubTitleColor(getResources().getColor(R.color.color_message));
            titleBar.setSubTitleSize(13.0F);
        }
        titleBar.setLeftImageResource(R.drawable.btn_title_back_black);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // moreText exists only in this branch; showTopPop depends on it and is reached only
        // through this action.
        if (!assignByGroup) {
            moreText = (TextView) titleBar.addAction(new TitleBar.TextAction("更多") {
                @Override
                public void performAction(View view) {
                    showTopPop();
                }
            });
        }
    }

    /**
     * The finish button text is blue when nothing is ticked and uses the aid colour once any sort
     * is ticked.
     */
    private void updateFinishButton() {
        List<TaskSortBean> selected = getSelectedSorts();
        if (ListUtils.isEmpty(selected)) {
            finishButton.setTextColor(getResources().getColor(R.color.color_blue));
        } else {
            finishButton.setTextColor(getResources().getColor(R.color.color_aid));
        }
    }

    private List<TaskSortBean> getSelectedSorts() {
        List<TaskSortBean> temp = new ArrayList<>();
        for (TaskSortBean one : sortList) {
            if (one.isSelected()) {
                temp.add(one);
            }
        }
        return temp;
    }

    public static void startActivity(Context context, String checkSchoolId, String taskName) {
        Intent intent = new Intent(context, AssignTaskActivity.class);
        intent.putExtra("checkschoolid", checkSchoolId);
        intent.putExtra("name", taskName);
        context.startActivity(intent);
    }

    @Override
    public void fail(int resultCode, Object o) {
        refreshView.finishRefresh();
        // After a failed load, the allocate button is hidden so no stale selection can be sent on.
        findView(R.id.btn_allocate).setVisibility(View.GONE);
    }

    @Override
    public void getData() {
        new ExamOperator(this, loadEvent).getAssignTaskSortList(checkSchoolId, assignByGroup);
    }

    @Override
    public void initView() {
        readIntent();
        if (TextUtils.isEmpty(checkSchoolId)) {
            finish();
        } else {

            initTitleBar();

            refreshView = (RTPullListView) findView(R.id.refresh_view);
            refreshView.setRefreshListener(new RTPullListView.RefreshListener() {
                @Override
                public void onRefresh(RTPullListView view) {
                    getData();
                }
            });
            sortListView = (ListView) findView(R.id.lv_sort);

            adapter = new AdapterHelp(this).getTaskSortAdapter(sortList, itemClickListener);
            sortListView.setAdapter(adapter);
            needSetEmptyView(refreshView, sortListView);

            findView(R.id.btn_allocate).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<TaskSortBean> sel = getSelectedSorts();
                    // Allocation needs at least one ticked sort; otherwise only a toast is shown.
                    if (ListUtils.isEmpty(sel)) {
                        Tools.toast(AssignTaskActivity.this, "请选择需要分配的任务！", "", Toast.LENGTH_SHORT);
                        return;
                    }
                    // The ticked beans carry their existing user lists, which step two uses to
                    // preselect members.
                    AssignMemberActivity.startActivity(AssignTaskActivity.this, checkSchoolId, sel, taskName);
                }
            });

            finishButton = (Button) findView(R.id.btn_finish);
            finishButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<TaskSortBean> sel = getSelectedSorts();
                    // Closes only when nothing is ticked; with any sort ticked the tap does
                    // nothing.
                    if (ListUtils.isEmpty(sel)) {
                        finish();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
        } else {
            // Ticks are cleared before reloading, so the list never shows selections from before
            // leaving the screen.
            for (TaskSortBean bean : sortList) {
                bean.setSelected(false);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            getData();
        }
    }

    @Override
    public int setLayoutId() {
        return R.layout.exam_activity_assigntask;
    }

    public void showTopPop() {
        // Any exception while building or positioning the popup is printed and swallowed, so the
        // screen stays open.
        try {
            if (popupMenu == null) {
                popupMenu = new ListPopupMenu(this);
            }
            popupMenu.clearMenu();
            int[] titleBars = new int[2];
            float x, y;
            moreText.getLocationOnScreen(titleBars);
            // The popup sits 42dp below the top of the "更多" text and 4dp from the right edge,
            // given TOP|RIGHT gravity. Example: at a density of 2, a text top at 100px gives y =
            // 184px and x = 8px.
            y = titleBars[1] + PreferencesUtils.dip2px(this, 42.0F);
            x = PreferencesUtils.dip2px(this, 4.0F);

            popupMenu.addMenuStr("设置不检查");

            popupMenu.setOnMenuItemClickListener(new ListPopupMenu.OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(int position) {
                    SetUnCheckActivity.startActivity(AssignTaskActivity.this, checkSchoolId);
                }
            });

            popupMenu.showAtLocation(findView(R.id.root), Gravity.TOP
                            | Gravity.RIGHT,
                    (int) x, (int) y);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void success(Object o) {
        refreshView.finishRefresh();
        sortList.clear();
        List<TaskSortBean> temp = (List<TaskSortBean>) o;
        // Orders by sortnocheck ascending, so checked sorts (0) come before not-checked ones (1).
        // Collections.sort is stable, so the server order within each group is kept.
        Collections.sort(temp, new Comparator<TaskSortBean>() {
            @Override
            public int compare(TaskSortBean taskSortBean, TaskSortBean taskSortBean2) {
                return taskSortBean.getSortnocheck() - taskSortBean2.getSortnocheck();
            }
        });
        sortList.addAll(temp);
        adapter.notifyDataSetChanged();
        if (sortList.size() == 0) {
            showEmptyView("暂无相关数据");
            findView(R.id.btn_allocate).setVisibility(View.GONE);
        } else {
            showContentView();
            findView(R.id.btn_allocate).setVisibility(View.VISIBLE);
        }
        // Called after every load because the beans were replaced and their ticks are reset.
        updateFinishButton();
    }
}
