/*
 * Lists the schools of one exam as tasks in unfinished and finished tabs. A bottom action either
 * opens the exam result page or adds schools. loadTasks asks ExaminationOperator for the task
 * list, with ExamTaskLoadEvent receiving the outcome. Pull-to-refresh, an update event and a
 * successful add-school result all reload. refreshList, updateClassifyVisibility and stopRefresh
 * are not called within this class and are package-visible for code outside it. The exam id is
 * published in the static ExaminationOperator.manageIdForAddSchool while the screen lives.
 */
package com.campus.specialexamination;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.campus.activity.BaseActivity;
import com.campus.activity.WebviewActivity;
import com.campus.conmon.Constants;
import com.campus.specialexamination.adapter.ExamTaskAdapter;
import com.campus.specialexamination.bean.ExamTaskBean;
import com.campus.specialexamination.interceptor.IExamEvent;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.utils.AppUtils;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.view.Loading;
import com.mx.garrano.view.RTPullListView;
import com.mx.garrano.view.xlistview.XListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ExamTaskActivity extends BaseActivity implements View.OnClickListener {
    private RTPullListView refreshView;
    XListView listView;
    ExamTaskAdapter taskAdapter;
    private RelativeLayout emptyLayout;
    private TextView emptyDesView;
    private TextView emptyView;
    Loading loading;
    /**
     * Only the adapter's starting list; refreshList swaps in unfinishedTasks or finishedTasks.
     */
    ArrayList<ExamTaskBean> taskList = new ArrayList<ExamTaskBean>();
    ArrayList<ExamTaskBean> unfinishedTasks = new ArrayList<ExamTaskBean>();
    ArrayList<ExamTaskBean> finishedTasks = new ArrayList<ExamTaskBean>();
    LinearLayout classifyLayout;
    ArrayList<String> classifyNames = new ArrayList<String>();
    /**
     * Index into classifyNames: 0 shows unfinished tasks, 1 finished ones.
     */
    int selectedClassify = 0;
    private int screenWidth = 0;

    private String title = "";
    private String examId = "";
    private AsyEvent taskEvent = new ExamTaskLoadEvent(this);
    /**
     * Set by refreshList: true makes the bottom action open SelectSchoolActivity, false opens the
     * result web page.
     */
    private boolean addSchoolMode = false;
    private TextView reportView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_special_examination);
        EventBus.getDefault().register(this);
        initViews();
    }

    private void initViews() {
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        loading = new Loading(this, R.style.alertdialog_theme);
        title = getIntent().getStringExtra("title");
        examId = getIntent().getStringExtra("id");
        // Static hand-off of the exam id; onDestroy resets it to an empty string.
        ExaminationOperator.manageIdForAddSchool = examId;
        TextView tView = (TextView) findViewById(R.id.content_info);
        tView.setText(title == null ? "专项检查" : title);
        refreshView = (RTPullListView) findViewById(R.id.refresh_view);
        refreshView.setRefreshListener(refreshListener);
        findViewById(R.id.left_back_layout).setOnClickListener(this);
        emptyLayout = (RelativeLayout) findViewById(R.id.layout_nomessage);
        emptyDesView = (TextView) findViewById(R.id.tv_nomessage_des);
        emptyView = (TextView) findViewById(R.id.tv_nomessage);
        listView = (XListView) findViewById(R.id.list);
        taskAdapter = new ExamTaskAdapter(this, taskList);
        listView.setAdapter(taskAdapter);
        listView.setCacheColorHint(0);
        listView.setSelector(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        listView.setDivider(new ColorDrawable(android.graphics.Color
                .parseColor("#dedede")));
        listView.setDividerHeight(1);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        classifyLayout = (LinearLayout) findViewById(R.id.ll_classify);
        // Tab order matters: index 0 must stay the unfinished list and 1 the finished list, as
        // refreshList assumes.
        classifyNames.add("未完成");
        classifyNames.add("已完成");
        addClassifyTabs();
        findViewById(R.id.topline).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_result).setOnClickListener(this);
        reportView = (TextView)findViewById(R.id.tv_report);
        loadTasks();
    }

    final private RTPullListView.RefreshListener refreshListener = new RTPullListView.RefreshListener() {
        public void onRefresh() {
            loadTasks();
        }
    };

    /**
     * Each tab gets an equal share of the screen width (two tabs: half each) and a 40dp height.
     * The selected tab uses the theme color; the others get grey text and a white underline. Tabs
     * are appended, so classifyLayout must be cleared first to avoid duplicates, as
     * updateClassifyVisibility does.
     */
    private void addClassifyTabs() {
        int themeColor = AppUtils.getTopSectionColor(this);
        for (int i = 0; i < classifyNames.size(); i++) {
            View view = getLayoutInflater().inflate(
                    R.layout.receiver_classify_item, null);
            TextView name = (TextView) view.findViewById(R.id.name);
            TextView line = (TextView) view.findViewById(R.id.line);
            RelativeLayout itemLayout = (RelativeLayout) view
                    .findViewById(R.id.layout_classify);
            itemLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    screenWidth / classifyNames.size(), PreferencesUtils.dip2px(
                    this, 40)));
            AppUtils.setTopSectionLineWidth(this, line,
                    PreferencesUtils.sp2px(this, 17) * 3);
            if (i == selectedClassify) {
                name.setTextColor(themeColor);
                line.setBackgroundColor(themeColor);
            } else {
                name.setTextColor(android.graphics.Color.parseColor("#999999"));
                line.setBackgroundColor(android.graphics.Color
                        .parseColor("#ffffff"));
            }
            view.setOnClickListener(new ClassifyTabClickListener
                    (this, i, name, themeColor, line));
            name.setText(classifyNames.get(i));
            classifyLayout.addView(view, classifyLayout.getChildCount());
        }
    }

    /**
     * Each call builds a new ExaminationOperator; the outcome arrives through taskEvent.
     */
    final void loadTasks() {
        new ExaminationOperator(this, taskEvent).getExamTaskList(examId);
    }

    /**
     * Closes the loading dialog if one was created, then ends both the list's load-more state and
     * the pull-refresh state.
     */
    final void stopRefresh() {
        if (loading != null)
            loading.close(null);
        listView.stopLoadMore();
        refreshView.finishRefresh();
    }

    /**
     * Resets to the unfinished tab. The tab bar shows only when both lists have items, because
     * with one non-empty list there is nothing to switch between.
     */
    final void updateClassifyVisibility() {
        selectedClassify = 0;
        if (unfinishedTasks.size() == 0 || finishedTasks.size() == 0) {
            classifyLayout.setVisibility(View.GONE);
            findViewById(R.id.topline).setVisibility(View.GONE);
        } else {
            classifyLayout.removeAllViews();
            addClassifyTabs();
            classifyLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.topline).setVisibility(View.VISIBLE);
        }
    }

    /**
     * With no unfinished tasks, the finished list is shown: the result page is offered if it has
     * items, the add-school action if both lists are empty. Otherwise the add-school action is
     * shown. The list then follows the selected tab when both lists have items, or shows
     * unfinished tasks alone.
     */
    final void refreshList() {

        if (unfinishedTasks.size() == 0) {
            taskAdapter.setData(finishedTasks);
            taskAdapter.notifyDataSetChanged();
            if (finishedTasks.size() > 0) {
                addSchoolMode = false;
                findViewById(R.id.ll_result).setVisibility(View.VISIBLE);
                reportView.setText("查看检查结果");
            } else {
                addSchoolMode = true;
                findViewById(R.id.ll_result).setVisibility(View.VISIBLE);
                reportView.setText("追加检查学校");
            }
        } else {
            if (finishedTasks.size() == 0) {
                taskAdapter.setData(unfinishedTasks);
                taskAdapter.notifyDataSetChanged();
                addSchoolMode = true;
                findViewById(R.id.ll_result).setVisibility(View.VISIBLE);
                reportView.setText("追加检查学校");
            } else {
                if (selectedClassify == 0) {
                    taskAdapter.setData(unfinishedTasks);
                    taskAdapter.notifyDataSetChanged();
                } else {
                    taskAdapter.setData(finishedTasks);
                    taskAdapter.notifyDataSetChanged();
                }
                addSchoolMode = true;
                findViewById(R.id.ll_result).setVisibility(View.VISIBLE);
                reportView.setText("追加检查学校");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back_layout:
                finish();
                break;
            case R.id.ll_result:
                if (addSchoolMode) {
                    // The school picker starts with an empty selection. Request code 105 links its
                    // result back to onActivityResult.
                    ArrayList<String> selectedSchoolIds = new ArrayList<String>();
                    Intent intent = new Intent(this, SelectSchoolActivity.class);
                    intent.putExtra("schoolList", selectedSchoolIds);
                    intent.putExtra("from", 1);
                    startActivityForResult(intent, 105);
                } else {
                    Intent bgmtintent = new Intent(this, WebviewActivity.class);
                    bgmtintent.putExtra("title", title);
                    bgmtintent.putExtra("url", Constants.BUSINESS_URL + "/safety/phontCheckResultPage.action?manageid=" + examId);
                    startActivity(bgmtintent);
                }

                break;

            default:
                break;
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onEventMainThread(IExamEvent event) {
        if (event.getStatus() == IExamEvent.IStatus.update) {
            loadTasks();
        } else if (event.getStatus() == IExamEvent.IStatus.close2modelmain) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 105 with result 105 means schools were added, so only then are the tasks
        // reloaded.
        if (requestCode == 105 && resultCode == 105) {
            loadTasks();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Clears the static id so a later screen does not pick up this exam.
        ExaminationOperator.manageIdForAddSchool = "";
    }
}
