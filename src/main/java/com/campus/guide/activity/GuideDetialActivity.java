/*
 * Shows the result of one guide entry, identified by the pointId, protectId and currentDay extras:
 * names, date, start–end time, and the member, record and report lists. getGuideData asks
 * GuideOperator.getProtectGuideDetail, and guideDetailCallback refills the three backing lists and
 * notifies the AdapterHelp adapters. The reportlimit and recordlimit flags decide which bottom
 * buttons appear; these open AddReportActivity and AddRecordActivity. While the start time is
 * still ahead, a one-thread scheduler checks every second and reloads once it has passed. Record
 * and report RefreshEvents from EventBus also trigger a reload.
 */
package com.campus.guide.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.ABaseActivity;
import com.campus.baseadapter.CommonAdapter;
import com.campus.guide.AdapterHelp;
import com.campus.guide.GuideConstant;
import com.campus.guide.GuideOperator;
import com.campus.guide.bean.GuideDetial;
import com.campus.guide.bean.RecordBean;
import com.campus.guide.bean.RefreshEvent;
import com.campus.guide.bean.ReportBean;
import com.campus.guide.bean.UserlistBean;
import com.campus.http.okgo.OKGoEvent;
import com.lzy.okgo.OkGo;
import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class GuideDetialActivity extends ABaseActivity implements OnClickListener {

    private TextView guideUsernameText, guideNameText, protectNameText, guideTimeText, guideDateText, addReportView,
             addProblemView;
    private ListView memberListView, recordListView, reportListView;

    private CommonAdapter memberAdapter, reportAdapter, recordAdapter;
    /**
     * The adapters are built from these list objects in initView; the success handler clears and
     * refills the same objects, then notifies the adapters.
     */
    private List<RecordBean> records = new ArrayList<RecordBean>();
    private List<ReportBean> reports = new ArrayList<ReportBean>();
    private List<UserlistBean> members = new ArrayList<UserlistBean>();
    private LinearLayout recordLayout, reportLayout, containerLayout;

    /**
     * Null until the first successful load; the add-report button checks it before opening
     * AddReportActivity.
     */
    private GuideDetial guideDetail;

    /**
     * All three extras are read back from the intent on every load and on each bottom-button tap.
     */
    public static void startActivity(Context context, String currentDay,String pointId, String protectId) {
        Intent intent = new Intent(context, GuideDetialActivity.class);
        intent.putExtra("currentDay", currentDay);
        intent.putExtra("pointId", pointId);
        intent.putExtra("protectId", protectId);
        context.startActivity(intent);
    }

    @Override
    public int setLayoutId() {
        return R.layout.guide_detial_activity;
    }

    @Override
    public void initView() {
        updateOnScreenState();

        // Registers onEventMainThread for RefreshEvent; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        findView(R.id.left_back_layout).setOnClickListener(this);
        ((TextView) findView(R.id.content_info)).setText("护导结果");

        addReportView = findView(R.id.tv_add_report);
        addProblemView = findView(R.id.tv_add_problem);

        addReportView.setOnClickListener(this);
        addProblemView.setOnClickListener(this);

        guideUsernameText = findView(R.id.tv_guide_username);
        guideNameText = findView(R.id.tv_guide_name);
        protectNameText = findView(R.id.tv_protectname);
        guideTimeText = findView(R.id.tv_guide_time);
        guideDateText = findView(R.id.tv_guide_date);

        memberListView = findView(R.id.lv_member);
        recordListView = findView(R.id.lv_record);
        reportListView = findView(R.id.lv_report);

        recordAdapter = new AdapterHelp(this).getCheckAapter(records);
        reportAdapter = new AdapterHelp(this).getReportAdapter(0, reports);
        memberAdapter = new AdapterHelp(this).getMemberAdapter(0, members);
        memberListView.setAdapter(memberAdapter);
        recordListView.setAdapter(recordAdapter);
        reportListView.setAdapter(reportAdapter);
        recordLayout = findView(R.id.ll_record);
        reportLayout = findView(R.id.ll_report);
        containerLayout = findView(R.id.ll_container);
        // 设置空view
        needSetEmptyView(null, containerLayout);
        setIsShowFailToast(false);

        memberListView.setOnItemClickListener(null);
        recordListView.setOnItemClickListener(null);
        reportListView.setOnItemClickListener(null);

        getGuideData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.left_back_layout:
            finish();
            break;
        // Adding a report needs the loaded detail object. Adding a record needs only the intent
        // extras, so that button works even before any data has loaded.
        case R.id.tv_add_report:
            if (guideDetail == null) {
                Tools.toast(GuideDetialActivity.this, null, "尚未获取到护导信息,请重试", Toast.LENGTH_SHORT);
            } else {
                String currentDay = getIntent().getStringExtra("currentDay");
                AddReportActivity.startActivity(GuideDetialActivity.this, GuideConstant.ADD_SOME_REPORT, guideDetail,currentDay);
            }
            break;
        case R.id.tv_add_problem:
            String pointId = getIntent().getStringExtra("pointId");
            String protectId = getIntent().getStringExtra("protectId");
            String currentDay = getIntent().getStringExtra("currentDay");
            AddRecordActivity.startActivity(GuideDetialActivity.this, protectId, pointId, currentDay);
            break;
        default:
            break;
        }

    }

    /**
     * When offline, no request is sent; the fail view's retry calls this method again, which
     * checks the network again.
     */
    public void getGuideData() {
        if (!getNetworkStatus()) {
            // 根据网络状态 显示提示View
            showFailView(0, null, "请检查您的网络", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getGuideData();
                }
            });
        } else {
            String pointId = getIntent().getStringExtra("pointId");
            String protectId = getIntent().getStringExtra("protectId");
            String currentDay = getIntent().getStringExtra("currentDay");
            new GuideOperator(this, guideDetailCallback).getProtectGuideDetail(pointId, protectId,currentDay);
        }
    }

    /**
     * Exists only while the entry has not started yet; each successful load shuts down the
     * previous one, and onDestroy shuts it down too.
     */
    private ScheduledThreadPoolExecutor scheduler;

    private OKGoEvent guideDetailCallback = new OKGoEvent() {
        @Override
        public void onStart(Object arg0) {
            showLoadingDialog("加载中");
        }

        @Override
        public void onSuccess(Object data) {
            closeLoadingDialog();
            GuideDetial guideDetial = (GuideDetial) data;
            guideDetail = guideDetial;
            showContentView();
            String username = PreferencesUtils.getSharePreStr(GuideDetialActivity.this, "account_username");

            String leaderNames = "";
            // 封装督导人员
            for (int i = 0; i < guideDetial.getUserlist().size(); i++) {
                if ("0".equals(guideDetial.getUserlist().get(i).getLeaderstatus())) {
                    leaderNames += guideDetial.getUserlist().get(i).getUsername() + " ";
                }
                if (username.equals(guideDetail.getUserlist().get(i).getUsercode())) {
                    long signTime = guideDetial.getUserlist().get(i).getSigntimelong();
                    UserlistBean userlistBean = guideDetial.getUserlist().get(i);
                }
            }
            if (!TextUtils.isEmpty(leaderNames)) {
                leaderNames.substring(0, leaderNames.length() - 1);
            }
            // directusername is comma-separated, and commas become spaces for display, so "a,b"
            // shows as "a b".
            guideUsernameText.setText(guideDetail.getDirectusername().replace(",", " "));
            protectNameText.setText(guideDetial.getPointname());
            guideNameText.setText(guideDetial.getProtectname());
            // The date comes from the start time alone; the time line shows start and end as HH:mm
            // joined by a dash.
            guideDateText.setText(Utils.formatDate(guideDetail.getPstarttimelong(), "yyyy-MM-dd"));
            guideTimeText.setText(Utils.formatDate(guideDetail.getPstarttimelong(), "HH:mm") + "—"
                    + Utils.formatDate(guideDetail.getPendtimelong(), "HH:mm"));

            // The lists are refilled in place, and the record and report sections are hidden
            // whenever their list is empty.
            records.clear();
            records.addAll(guideDetial.getRecordlist());
            reports.clear();
            reports.addAll(guideDetial.getReportlist());
            members.clear();
            members.addAll(guideDetial.getUserlist());


            if (records.size() > 0) {
                recordLayout.setVisibility(View.VISIBLE);
            } else {
                recordLayout.setVisibility(View.GONE);
            }

            if (reports.size() > 0) {
                reportLayout.setVisibility(View.VISIBLE);
            } else {
                reportLayout.setVisibility(View.GONE);
            }

            memberAdapter.notifyDataSetChanged();
            recordAdapter.notifyDataSetChanged();
            reportAdapter.notifyDataSetChanged();
            memberAdapter.notifyDataSetChanged();

            // Stops any poller left from an earlier load before a new one may be started, so
            // repeated reloads do not stack pollers.
            if (scheduler != null) {
                try {
                    scheduler.shutdownNow();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Only the exact string "1" sets a flag; any other value, including null, clears it.
            if("1".equals(guideDetail.getReportlimit())){
                reportLimited = true;
            }else{
               reportLimited = false;
            }
            
            if("1".equals(guideDetail.getRecordlimit())){
                recordLimited = true;
            }else{
                recordLimited = false;
            }
            
            updateBottomButtons();

            // 护导尚未开始时，每秒检查一次，开始后重新加载
            if (GuideConstant.getCurrentTime() < guideDetail.getPstarttimelong()) {
                scheduler = new ScheduledThreadPoolExecutor(1);
                scheduler.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        if (GuideConstant.getCurrentTime() > guideDetail.getPstarttimelong()) {
                            // The check runs on the scheduler thread; the reload touches views, so
                            // it goes to the main thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getGuideData();
                                }
                            });
                            scheduler.shutdownNow();
                        }
                    }
                }, 0, 1000, TimeUnit.MILLISECONDS);
            }

        }

        @Override
        public void onFailure(Object arg0) {
            showFailView(1, arg0, "获取护导数据失败", retryListener);
        }

        @Override
        public void onNetError(Object arg0) {
            showFailView(0, arg0, "请检查您的网络", retryListener);
        }

    };

    private boolean reportLimited = false;
    private boolean recordLimited = false;
    
    /**
     * Both flags true shows both buttons, one flag shows only its button, and neither hides the
     * whole bottom bar. In that last case the buttons keep their old visibility but stay invisible
     * inside the hidden bar.
     */
    private void updateBottomButtons(){
        //日志或者总结有一个能用，就显示成 新增日志/新增总结，
        //否则不显示
        if(reportLimited && recordLimited){
            findView(R.id.ll_bottom_btn).setVisibility(View.VISIBLE);
            addReportView.setVisibility(View.VISIBLE);
            addProblemView.setVisibility(View.VISIBLE);
        } else if (reportLimited && !recordLimited){
            findView(R.id.ll_bottom_btn).setVisibility(View.VISIBLE);
            addReportView.setVisibility(View.VISIBLE);
            addProblemView.setVisibility(View.GONE);
            
        }else if (recordLimited && !reportLimited){
            findView(R.id.ll_bottom_btn).setVisibility(View.VISIBLE);
            addReportView.setVisibility(View.GONE);
            addProblemView.setVisibility(View.VISIBLE);
        }else{
            findView(R.id.ll_bottom_btn).setVisibility(View.GONE);
        }
    }
    
    private OnClickListener retryListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            getGuideData();
        }
    };

    private void updateOnScreenState() {

    }

    @Override
    public void getData() {

    }

    @Override
    public void success(Object obj) {

    }

    @Override
    public void fail(int errorStatu, Object arg0) {

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        OkGo.getInstance().cancelTag(this);
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
    }

    /**
     * Message what 0 re-runs updateBottomButtons. Returning false lets the Handler's own
     * handleMessage run as well.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                updateBottomButtons();
                break;
            }
            return false;
        }
    });


    /**
     * EventBus runs this on the main thread. Record and report events both reload the detail;
     * other types and null are ignored.
     */
    public void onEventMainThread(RefreshEvent event) {
        if (event != null && event.getType() == RefreshEvent.RefreshType.record) {
            getGuideData();
        }else if (event != null && event.getType() == RefreshEvent.RefreshType.report) {
            getGuideData();
        }
    }

}
