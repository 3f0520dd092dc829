/*
 * Shows the signed-in teacher's own leave records as a paged list, optionally filtered by one
 * date. Every reload path sets page and then calls loadData. These paths are first open, a date
 * change, pull-to-refresh, load-more, retry and a RefreshEvent with flag 1. The request reports
 * back through requestCallback, which shares the page field with the listeners and showFailure:
 * page 1 replaces records, later pages append to it, and a failed later page steps page back.
 * Tapping a row opens LeaveDetailActivity with that record's ids and "from" set to 0.
 */
package com.campus.teacherattendance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.empty.CommonEmptyHelper;
import com.campus.http.okgo.OKGoEvent;
import com.campus.teacherattendance.SelectDateHelp;
import com.campus.teacherattendance.adapter.LeaveRecordAdapter;
import com.campus.teacherattendance.bean.LeaveArticle;
import com.campus.teacherattendance.interceptor.RefreshEvent;
import com.campus.teacherattendance.interceptor.SelectDateListener;
import com.campus.teacherattendance.net.TeacherAttendanceOperator;
import com.lzy.okgo.OkGo;
import com.mx.garrano.R;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.view.Loading;
import com.mx.garrano.view.RTPullListView;
import com.mx.garrano.view.xlistview.XListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 教职工考勤 - 请假记录
 */
public class LeaveRecordActivity extends BaseActivity implements View.OnClickListener {
    /** 日期选择辅助类 */
    private SelectDateHelp dateHelper;
    /** 选择的日期 */
    private String selectedDate = "";
    /** 请假记录列表 */
    private List<LeaveArticle> records = new ArrayList<>();
    /** 加载提示框 */
    private Loading loadingDialog;
    /** 适配器 */
    private LeaveRecordAdapter adapter;
    /** 下拉刷新 */
    private RTPullListView refreshView;
    /** 上拉加载 */
    private XListView listView;
    /** 当前页 */
    private int page = 1;
    /** 显示选择的日期 */
    private TextView dateText;
    /** 空View帮助类 */
    private CommonEmptyHelper emptyHelper;
    /**
     * Wires up the header, date picker, list and pull-to-refresh, then makes the first request
     * with page 1 and the empty selectedDate, which the label shows as all dates.
     */
    private void initViews() {
        findViewById(R.id.left_back_layout).setOnClickListener(this);
        // Today's date is only the picker's starting value; the request filter stays selectedDate,
        // which is empty until the user picks a date.
        String date = Utils.formatDate(System.currentTimeMillis(), "yyyy.MM.dd");
        dateText = (TextView) findViewById(R.id.tv_select_time);
        dateText.setText("全部日期");
        findViewById(R.id.rl_select_time).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_select_time).setOnClickListener(this);
        ((TextView) findViewById(R.id.content_info)).setText("请假记录");
        dateHelper = new SelectDateHelp(this, dateText, date);
        dateHelper.canSelectAll(true);
        dateHelper.setSelectListener(dateListener);
        refreshView = (RTPullListView) findViewById(R.id.refresh_view);
        loadingDialog = new Loading(this, R.style.alertdialog_theme);
        listView = (XListView) findViewById(R.id.lv_record);
        emptyHelper = new CommonEmptyHelper(refreshView, listView);
        adapter = new LeaveRecordAdapter(this, records);
        listView.setAdapter(adapter);
        // Both list gestures start disabled. onSuccess turns load-more on only after a full page
        // arrives, and pull-to-refresh is handled by refreshView rather than by the list.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(loadMoreListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(LeaveRecordActivity.this, LeaveDetailActivity.class);
                // The code treats list position 1 as the first record, so position - 1 indexes the
                // adapter; the same record supplies the leave id, the process id and the sure
                // type.
                intent.putExtra("leaveId", adapter.getItem(position-1).getAskleaveid());
                intent.putExtra("processid", adapter.getItem(position-1).getProcessid());
                intent.putExtra("from",0);
                intent.putExtra("sureType", adapter.getItem(position-1).getSuretype());
                startActivity(intent);
            }
        });
        refreshView.setRefreshListener(refreshCallback);
        loadData();
    }
    /** 日期选择监听 */
    private SelectDateListener dateListener = new SelectDateListener() {
        @Override
        public void selectFinish(String date, boolean success) {
            // Picking the same date again does nothing. A change resets page to 1 so the response
            // replaces the list instead of appending to it.
            if (!selectedDate.equals(date)) {
                selectedDate = date;
                // An empty date means no filter, so the label goes back to the all-dates text
                // rather than showing a blank.
                if ("".equals(selectedDate)) {
                    dateText.setText("全部日期");
                } else {
                    dateText.setText(selectedDate);
                }
                page = 1;
                loadData();
            }
        }
    };
    /** 上拉加载回调 */
    private XListView.IXListViewListener loadMoreListener = new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {
        }
        @Override
        public void onLoadMore() {
            // With nothing loaded there is nothing to continue, so the request restarts at page 1
            // instead of asking for page 2.
            if (records.size() == 0) {
                page = 1;
            } else {
                page++;
            }
            loadData();
        }
    };
    /** 刷新回调 */
    private RTPullListView.RefreshListener refreshCallback = new RTPullListView.RefreshListener() {
        @Override
        public void onRefresh(RTPullListView view) {
            page = 1;
            loadData();
        }
    };
    /** 数据加载回调事件 */
    private OKGoEvent requestCallback = new OKGoEvent() {
        @Override
        public void onStart(Object data) {
            // Only first-page loads show the blocking dialog and switch load-more off until the
            // response decides again; later pages rely on the list footer.
            if (page == 1 && loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.showTitle("加载中...");
            }
            if (page == 1) {
                listView.setPullLoadEnable(false);
            }
        }
        @Override
        public void onSuccess(Object data) {
            hideLoading();
            List<LeaveArticle> backData = (List<LeaveArticle>) data;
            if (page == 1) {
                records.clear();
            }
            records.addAll(backData);
            // Pages are assumed to hold ten records, so load-more stays on only when the total is
            // exactly page × 10. On page 2, for example, 20 records enable it, while 17 mean the
            // last page was short and disable it.
            if (records.size() == page * 10) {
                listView.setPullLoadEnable(true);
            } else {
                listView.setPullLoadEnable(false);
            }
            adapter.notifyDataSetChanged();
            // The empty view is chosen from the accumulated total, so it can only appear after a
            // page-1 response with no rows.
            if (records.size() == 0) {
                emptyHelper.showEmptyView("暂无请假记录");
            } else {
                emptyHelper.showContentView();
            }
        }
        @Override
        public void onFailure(Object data) {
            showFailure(1, data, "请假记录获取失败");
        }
        @Override
        public void onNetError(Object data) {
            showFailure(0, data, "请检查您的网络");
        }
    };
    /** 重试监听 */
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadData();
        }
    };
    /**
     * Shared by onFailure (type 1) and onNetError (type 0). It hides progress, toasts the
     * response's message or defaultMsg, and on page 1 swaps the list for a fail view whose retry
     * reloads the same page.
     */
    private void showFailure(int type, Object data, String defaultMsg) {
        hideLoading();
        Tools.toast(this, data, defaultMsg, Toast.LENGTH_SHORT);
        if (page == 1) {
            emptyHelper.showFailView(type, retryListener);
        }
        // A failed later page is stepped back so the next load-more asks for it again: page 3
        // fails, page becomes 2, and onLoadMore raises it back to 3.
        if (page > 1) {
            page--;
        }
    }
    /** 隐藏加载进度 */
    private void hideLoading() {
        // All three indicators are stopped, because any of the dialog, the load-more footer or the
        // pull header may have started the request.
        if (loadingDialog != null) {
            loadingDialog.close(null);
        }
        listView.stopLoadMore();
        refreshView.finishRefresh();
    }
    /** 加载数据 */
    private void loadData() {
        // A new operator is built per request, but all of them report to the same requestCallback,
        // which reads the current page rather than the page that was requested.
        TeacherAttendanceOperator operator = new TeacherAttendanceOperator(this, requestCallback);
        operator.getAskLeaveListTeacher(selectedDate, page);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back_layout:
                finish();
                break;
            case R.id.rl_select_time:
                dateHelper.showSelect();
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_leave_record);
        initViews();
        EventBus.getDefault().register(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels OkGo requests tagged with this activity so no callback reaches the views after
        // destroy. Unregistering matches the EventBus registration made in onCreate.
        OkGo.getInstance().cancelTag(this);
        EventBus.getDefault().unregister(this);
    }
    /**
     * EventBus delivers this on the main thread; only flag 1 reloads, from the first page and with
     * the current date filter.
     */
    public void onEventMainThread(RefreshEvent event) {
        if (event != null) {
            if (event.getFlag() == 1) {
                page = 1;
                loadData();
            }
        }
    }
}
