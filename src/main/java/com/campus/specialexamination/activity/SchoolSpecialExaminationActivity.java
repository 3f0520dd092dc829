/*
 * Shows a paged list of school examination records and lets the user open each one. Pages are
 * loaded through ExaminationOperator into examinationList, which the adapter also reads. A load
 * starts at creation, on pull-to-refresh, on load-more, on retry and on update events. Each
 * trigger first resets or advances currentPage. The AsyEvent callback then rolls the page back on
 * failure, turns load-more on or off from the list size, and picks the content, empty or failure
 * view. EventBus events also send a record to the edit, content or result screen, or to a mode or
 * control dialog.
 */
package com.campus.specialexamination.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.WebviewActivity;
import com.campus.conmon.Constants;
import com.campus.conmon.PreferencesUtils;
import com.campus.empty.CommonEmptyHelper;
import com.campus.http.NetworkControl;
import com.campus.specialexamination.Constant;
import com.campus.specialexamination.ExaminationOperator;
import com.campus.specialexamination.ShowControlHelp;
import com.campus.specialexamination.adapter.SchoolExaminationAdapter;
import com.campus.specialexamination.bean.ExamTaskBean;
import com.campus.specialexamination.bean.ExaminationBean;
import com.campus.specialexamination.interceptor.IExamEvent;
import com.campus.view.dialog.AlertDialog;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.view.Loading;
import com.mx.garrano.view.RTPullListView;
import com.mx.garrano.view.xlistview.XListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SchoolSpecialExaminationActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * 列表控件
     */
    private XListView listView;
    private RTPullListView refreshView;
    private RelativeLayout addLayout;

    private CommonEmptyHelper emptyHelper;

    /**
     * The same list instance is given to both the adapter and every ExaminationOperator call, so
     * the size checks in the callback and in showStateView see whatever the loader put into it.
     */
    private ArrayList<ExaminationBean> examinationList = new ArrayList<ExaminationBean>();

    private SchoolExaminationAdapter adapter;
    private Loading loading;
    /**
     * 1-based page index: advanced before a load-more, reset to 1 on refresh, retry and update
     * events, and decremented on failure only while above 1.
     */
    private int currentPage = 1;
    private int pageSize = 10;

    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        // Window features must be requested before setContentView, or Android throws at runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_special_examination);
        EventBus.getDefault().register(this);
        // Created before initViews so that a showcontrol event arriving after the first load
        // already has a helper to use.
        showControlHelp = new ShowControlHelp(this, 1);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        Constant.initHomeBean(this, null);
    }

    private void initViews() {
        loading = new Loading(this, R.style.alertdialog_theme);
        String title = getIntent().getStringExtra("title");
        findViewById(R.id.ll_indicator).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.content_info))
                .setText(title == null ? "检查列表" : title);

        addLayout = (RelativeLayout) findViewById(R.id.campus_add);
        addLayout.setVisibility(View.GONE);
        addLayout.setOnClickListener(this);
        refreshView = (RTPullListView) findViewById(R.id.refresh_view);
        refreshView.setRefreshListener(refreshListener);
        findViewById(R.id.left_back_layout).setOnClickListener(this);
        listView = (XListView) findViewById(R.id.list);
        emptyHelper = new CommonEmptyHelper(refreshView, listView);
        adapter = new SchoolExaminationAdapter(this, examinationList);
        listView.setAdapter(adapter);
        listView.setCacheColorHint(0);
        listView.setSelector(new ColorDrawable(0));
        // 禁用了下拉刷新
        listView.setPullRefreshEnable(false);
        // Load-more stays off until the first successful load shows that a full page came back.
        listView.setPullLoadEnable(false);
        /** 上拉加载 */
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // The page is advanced before the request so the loader asks for the next page;
                // onFailure steps it back if the request fails.
                currentPage = currentPage + 1;
                loadExaminations();
            }
        });
        loadExaminations();
    }

    /**
     * greenrobot EventBus delivers IExamEvent to this method on the main thread because of its
     * name, so UI work here is allowed. Only events with a matching status act; any other status
     * is ignored. Dialog calls are wrapped so a failure is only logged and does not end the
     * activity.
     */
    public void onEventMainThread(IExamEvent event) {
        if (event.getStatus() == IExamEvent.IStatus.update) {
            currentPage = 1;
            loadExaminations();
        } else if (event.getStatus() == IExamEvent.IStatus.close2modelmain) {
            currentPage = 1;
            loadExaminations();
            Constant.initHomeBean(this, null);
        } else if (event.getStatus() == IExamEvent.IStatus.showcontrol) {
            try {
                showControlHelp.showDialog(event.getBean());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (event.getStatus() == IExamEvent.IStatus.showTip) {
            try {
                showModeDialog(event.getBean());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (event.getStatus() == IExamEvent.IStatus.intent2Edit) {
            startEditActivity(event.getBean());
        } else if (event.getStatus() == IExamEvent.IStatus.intent2Content) {
            startContentActivity(event.getBean());
        } else if (event.getStatus() == IExamEvent.IStatus.intent2Result) {
            startResultActivity(event.getBean());
        }
    }

    private void startResultActivity(ExaminationBean bean) {
        if (bean != null) {
            Intent intent = new Intent();
            intent.setClass(this, WebviewActivity.class);
            intent.putExtra("title", "检查结果");
            intent.putExtra("canShare", true);
            // The record id goes directly after Constant.ExamResultUrl, and the token saved under
            // "TOKEN" is added as a further query parameter, so the result page gets both values
            // in one URL.
            intent.putExtra(
                    "url",
                    Constants.BUSINESS_URL + Constant.ExamResultUrl
                            + bean.getCheckSchoolId() + "&token="
                            + PreferencesUtils.getSharePreStr(this, "TOKEN"));
            startActivity(intent);
        }
    }

    private void startEditActivity(ExaminationBean bean) {
        if (bean != null) {
            Intent intent = new Intent(this, ConfirmMemberActivity.class);
            // Record fields are copied into an ExamTaskBean for ConfirmMemberActivity. Note the
            // mapping: the check person goes to memberName and codes, while the record's
            // memberName goes to chargeusername.
            ExamTaskBean bean2 = new ExamTaskBean();
            bean2.setId(bean.getCheckSchoolId());
            bean2.setTitle(bean.getTitle());
            bean2.setSchoolName(bean.getSchoolname());
            bean2.setSchoolCode(bean.getSchoolcode());
            bean2.setMemberName(bean.getCheckperson());
            bean2.setMemberCodes(bean.getCheckpersoncode());
            bean2.setCheckpersonschoolname(bean.getCheckpersonschoolname());
            bean2.setCheckpersoneduname(bean.getCheckpersoneduname());
            bean2.setChargeusername(bean.getMemberName());
            bean2.setSchooleduname(bean.getSchooleduname());
            intent.putExtra("bean", bean2);
            startActivity(intent);
        }
    }

    private void startContentActivity(ExaminationBean bean) {
        if (bean != null) {
            Intent intent = new Intent(this, ExamContentActivity.class);
            intent.putExtra("id", bean.getCheckSchoolId());
            intent.putExtra("title", bean.getTitle());
            intent.putExtra("schoolName", bean.getSchoolname());
            startActivity(intent);
        }
    }

    /**
     * Kept so that a second showTip event, arriving while the dialog is still open, does not stack
     * another dialog.
     */
    private AlertDialog dialog;

    /**
     * 检查模式 [10上级督查、20学校自查、其余部门联查]
     */
    private void showModeDialog(ExaminationBean bean) {
        if (bean == null) {
            return;
        }
        // If a dialog is already showing, the new event is dropped.
        if (dialog != null && dialog.isShowing()) {

        } else {
            String modeStr = bean.getMode() == 10 ? "上级督查" : bean.getMode() == 20 ? "学校自查"
                    : "部门联查";
            // The dialog cannot be cancelled, so the user has to press the confirm button to close
            // it.
            dialog = new AlertDialog(this).builder()
                    .setCancelable(false)
                    .setMsg("检查模式为:" + modeStr + "\n您没有权限检查")
                    .setPositiveButton("确定", null);
            dialog.show();
        }
    }

    private void loadExaminations() {
        // A new operator is made for each request and is given the current page and page size, so
        // currentPage must already be set by the caller.
        new ExaminationOperator(this, loadCallback).getSchoolExaminationList(
                examinationList, currentPage, pageSize);
    }

    private AsyEvent loadCallback = new AsyEvent() {

        @Override
        public void onFailure(Object msg) {
            // Both spinners are stopped before anything else so the UI is not left loading.
            // Rolling back means a failed page 3 sets currentPage to 2, and the next load-more
            // asks for page 3 again.
            dismissLoading();
            if (currentPage > 1) {
                currentPage = currentPage - 1;
            }
            // msg is cast to String, so a non-empty message is shown as it is, and a null or empty
            // one falls back to the generic failure text.
            if (msg != null && !"".equals((String) msg)) {
                Toast.makeText(SchoolSpecialExaminationActivity.this,
                        (String) msg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(SchoolSpecialExaminationActivity.this, "获取失败！",
                        Toast.LENGTH_SHORT).show();
            }
            // The failure view appears only if the list is empty; otherwise the rows already
            // loaded stay visible.
            showStateView(1);
        }

        @Override
        public void onStart() {
            if (loading != null) {
                loading.showTitle("正在加载...");
                // Load-more is turned off while a request runs, but only when the loading dialog
                // exists.
                listView.setPullLoadEnable(false);
            }
        }

        @Override
        public void onSuccess(Object msg) {
            dismissLoading();
            // Fewer rows than currentPage * pageSize means the last page arrived short. For
            // example, on page 2 with 17 rows, 17 < 20, so load-more is turned off; with 20 rows
            // it stays on.
            if (examinationList.size() == 0
                    || examinationList.size() < currentPage * pageSize) {
                listView.setPullLoadEnable(false);
            } else {
                listView.setPullLoadEnable(true);
            }
            // Done after the loader has changed the shared list, so the rows match its contents.
            adapter.notifyDataSetChanged();
            showStateView(0);
        }
    };

    /**
     * Stops both the footer load-more and the pull-refresh header, whichever one started the
     * request.
     */
    private void dismissLoading() {
        if (loading != null) {
            loading.close(null);
        }
        listView.stopLoadMore();
        refreshView.finishRefresh();
    }

    private int getNetType() {
        // Gives 1 when NetworkControl reports a connection, otherwise 0; showFailView gets this
        // value.
        return NetworkControl.getNetworkState(this) ? 1 : 0;
    }

    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Retry reloads from the first page, not from the page that failed.
            currentPage = 1;
            loadExaminations();
        }
    };

    private RTPullListView.RefreshListener refreshListener = new RTPullListView.RefreshListener() {
        @Override
        public void onRefresh(RTPullListView view) {
            currentPage = 1;
            loadExaminations();
        }
    };
    private ShowControlHelp showControlHelp;

    /**
     * @param stateType 0 加载成功，其他 加载失败
     */
    private void showStateView(int stateType) {
        // Success with an empty list shows the no-data view, failure with an empty list shows the
        // retry view, and any non-empty list shows the content whatever the outcome.
        if (examinationList == null || examinationList.size() == 0) {
            switch (stateType) {
            case 0:
                // 没数据
                emptyHelper.showEmptyView("暂无检查数据");
                break;
            default:
                // 失败
                emptyHelper.showFailView(getNetType(), retryClickListener);
                break;
            }
        } else {
            // 有数据展示内容
            emptyHelper.showContentView();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        // This layout is hidden in initViews, so this branch runs only if something makes the add
        // button visible again.
        case R.id.campus_add: // 新增
            startActivity(new Intent(this, AddExaminationActivity.class));
            break;
        case R.id.left_back_layout: // 退出
            finish();
            break;
        default:
            break;
        }
    }
}
