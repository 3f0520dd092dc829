/*
 * Searches leave approval records by keyword and shows them in a paged list. Paging works like the
 * leave record list: page 1 replaces records, later pages append, and a failed later page steps
 * page back. Nothing loads until the search button is pressed with non-empty text. That keyword is
 * then reused by load-more, pull-to-refresh, retry and RefreshEvents with flag 2. Tapping a row
 * opens LeaveDetailActivity with the applicant's name, the approval type and "from" set to 1.
 */
package com.campus.teacherattendance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.empty.CommonEmptyHelper;
import com.campus.http.okgo.OKGoEvent;
import com.campus.teacherattendance.adapter.LeaveApprovalAdapter;
import com.campus.teacherattendance.bean.LeaveArticle;
import com.campus.teacherattendance.interceptor.RefreshEvent;
import com.campus.teacherattendance.net.TeacherAttendanceOperator;
import com.lzy.okgo.OkGo;
import com.mx.garrano.R;
import com.mx.garrano.utils.AppUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.Loading;
import com.mx.garrano.view.RTPullListView;
import com.mx.garrano.view.xlistview.XListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 教职工考勤 - 搜索审批记录
 */
public class SearchLeaveActivity extends BaseActivity implements View.OnClickListener {
    /** 搜索按钮 */
    private TextView saveButton;
    /** 搜索内容 */
    private EditText searchEdit;
    /** 是否正在搜索 */
    private boolean searching = false;
    /** 搜索关键字 */
    private String keyword = "";
    /** 适配器 */
    private LeaveApprovalAdapter adapter;
    /** 当前页 */
    private int page = 1;
    /** 请假记录列表 */
    private List<LeaveArticle> records = new ArrayList<>();
    /** 加载提示框 */
    private Loading loadingDialog;
    /** 下拉刷新 */
    private RTPullListView refreshView;
    /** 上拉加载 */
    private XListView listView;
    /** 空View帮助类 */
    private CommonEmptyHelper emptyHelper;

    /**
     * Turns the header into a search bar by hiding the title, sets up the list and refresh, and
     * raises the keyboard. Unlike the record list, no request is made here.
     */
    private void initViews() {
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.ll_search).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_title).setVisibility(View.GONE);
        // The header's save button is relabelled and recoloured to act as the search button.
        saveButton = (TextView) findViewById(R.id.tv_save);
        saveButton.setOnClickListener(this);
        saveButton.setText("搜索");
        saveButton.setTextColor(getResources().getColor(R.color.color_title));

        searchEdit = (EditText) findViewById(R.id.search_edit);
        saveButton.setOnClickListener(this);
        refreshView = (RTPullListView) findViewById(R.id.refresh_view);
        listView = (XListView) findViewById(R.id.lv_record);
        emptyHelper = new CommonEmptyHelper(refreshView, listView);
        adapter = new LeaveApprovalAdapter(this, records);
        listView.setAdapter(adapter);
        // Load-more stays off until a response brings a full page of ten; the list's own
        // pull-to-refresh stays off because refreshView handles it.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(loadMoreListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SearchLeaveActivity.this, LeaveDetailActivity.class);
                // Position 1 is treated as the first record, hence position - 1. Besides the ids,
                // the applicant's name is passed, and suretype is sent under the key "approvType".
                intent.putExtra("leaveId", adapter.getItem(position - 1).getAskleaveid());
                intent.putExtra("processid", adapter.getItem(position - 1).getProcessid());
                intent.putExtra("leaveName", adapter.getItem(position - 1).getLeaveusername());
                intent.putExtra("approvType", adapter.getItem(position - 1).getSuretype());
                intent.putExtra("from", 1);
                startActivity(intent);
            }
        });
        refreshView.setRefreshListener(refreshCallback);
        showKeyboard();
    }
    /** 上拉加载回调 */
    private XListView.IXListViewListener loadMoreListener = new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadMore() {
            // With no records there is nothing to continue, so page restarts at 1 rather than
            // jumping to 2.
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
            // Refresh reuses the last submitted keyword; before any search, it sends the initial
            // empty keyword.
            page = 1;
            loadData();
        }
    };

    /** 数据加载回调事件 */
    private OKGoEvent requestCallback = new OKGoEvent() {
        @Override
        public void onStart(Object data) {
            // The blocking dialog appears only for first-page loads; load-more pages show just the
            // list footer.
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
            // Ten results per page are assumed. Page 1 with 10 results enables load-more, while 4
            // results disable it as the last page.
            if (records.size() == page * 10) {
                listView.setPullLoadEnable(true);
            } else {
                listView.setPullLoadEnable(false);
            }
            adapter.notifyDataSetChanged();
            // An empty total after page 1 shows the no-approval-records message instead of a blank
            // list.
            if (records.size() == 0) {
                emptyHelper.showEmptyView("暂无审批记录");
            } else {
                emptyHelper.showContentView();
            }
        }

        @Override
        public void onFailure(Object data) {
            showFailure(1, data, "审批列表获取失败");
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
     * onFailure passes type 1 and onNetError passes type 0 to the fail view. Only a failed first
     * page replaces the list; a failed later page keeps the rows already shown.
     */
    private void showFailure(int type, Object data, String defaultMsg) {
        hideLoading();
        Tools.toast(this, data, defaultMsg, Toast.LENGTH_SHORT);
        if (page == 1) {
            emptyHelper.showFailView(type, retryListener);
        }
        // Stepping back lets the next load-more repeat the failed page: page 2 fails, page returns
        // to 1, and onLoadMore raises it to 2 again.
        if (page > 1) {
            page--;
        }
    }

    /**
     * The keyboard is requested 500 ms after setup from a java.util.Timer thread, not straight
     * away from onCreate.
     */
    private void showKeyboard() {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                AppUtils.showInputMethod(searchEdit);
            }
        }, 500);
    }

    /** 加载数据 */
    private void loadData() {
        TeacherAttendanceOperator operator = new TeacherAttendanceOperator(this, requestCallback);
        // Each call sends the stored keyword, not the current text box, so paging keeps the last
        // submitted search even if the box was edited.
        operator.getAskLeaveApproveListTeacher(keyword, page);
    }

    /** 隐藏加载进度 */
    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.close(null);
        }
        listView.stopLoadMore();
        refreshView.finishRefresh();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_save:
                // While searching is true, a press only shows a wait toast and starts no request.
                if (searching) {
                    Toast.makeText(this, "正在搜索，请稍等", Toast.LENGTH_SHORT).show();
                } else {
                    String input = searchEdit.getText().toString();
                    // Only an exactly empty box is rejected; input made of spaces is accepted as a
                    // keyword.
                    if (input.length() == 0) {
                        Toast.makeText(this, "请输入内容再搜索", Toast.LENGTH_SHORT).show();
                    } else {
                        // The keyboard is hidden and the keyword stored before the request, and
                        // page is reset to 1 so new results replace the old ones.
                        AppUtils.hideInputMethod(searchEdit);
                        keyword = input;
                        page = 1;
                        loadData();
                    }
                }
                break;
            case R.id.tv_back:
                AppUtils.hideInputMethod(searchEdit);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_leave);
        // The loading dialog is created before initViews, so it already exists when the first
        // callbacks check it.
        loadingDialog = new Loading(this, R.style.alertdialog_theme);
        initViews();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels OkGo requests tagged with this activity and removes the EventBus registration
        // made in onCreate.
        OkGo.getInstance().cancelTag(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only flag 2 reloads, from page 1 with the current keyword.
     */
    public void onEventMainThread(RefreshEvent event) {
        if (event != null) {
            if (event.getFlag() == 2) {
                page = 1;
                loadData();
            }
        }
    }
}
