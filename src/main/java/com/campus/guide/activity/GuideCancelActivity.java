/*
 * Loads the GuideBean groups for one day through GuideOperator and shows them in a pull-to-refresh
 * expandable list, where the user ticks entries and submits them as one batch cancellation. The
 * day starts from the "currentDay" extra. A date picked in CustomDatePicker reaches setDate
 * through handler2, and setDate reloads only when the day actually changed. cancelTask turns the
 * adapter's ticked entries into GuideTaskBean records, asks for confirmation, then calls
 * disableTask. On success it reloads the list and posts a delecttask RefreshEvent on EventBus for
 * other subscribers.
 */
package com.campus.guide.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.ABaseActivity;
import com.campus.guide.GuideOperator;
import com.campus.guide.adapter.GuideSelExpandable;
import com.campus.guide.bean.GuideBean;
import com.campus.guide.bean.GuideTaskBean;
import com.campus.guide.bean.ProtectListBean;
import com.campus.guide.bean.RefreshEvent;
import com.campus.guide.view.SectionPinExpendView;
import com.campus.http.okgo.OKGoEvent;
import com.campus.view.CustomDatePicker;
import com.campus.view.dialog.AlertDialog;
import com.lzy.okgo.OkGo;
import com.mx.garrano.R;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.view.RTPullListView;
import com.mx.garrano.view.RTPullListView.RefreshListener;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GuideCancelActivity extends ABaseActivity implements OnClickListener {

    private long lastRequestTime = 0;

    /**
     * Holds the picker built by showDatePicker; each tap on the date label builds a new one and
     * replaces this reference.
     */
    private CustomDatePicker customDatePicker;
    
    /**
     * currentDay should be a yyyy-MM-dd string, because showDatePicker appends " 00:00" to it to
     * open the picker on that day's midnight.
     */
    public static void startActivity(Context context, String currentDay) {
        Intent intent = new Intent(context, GuideCancelActivity.class);
        intent.putExtra("currentDay", currentDay);
        context.startActivity(intent);
    }

    // UI References
    private SectionPinExpendView expandListView;
    /**
     * Wraps expandListView; pulling it down calls refreshListener, which reloads the same day.
     */
    private RTPullListView refreshView;
    private TextView dateSelectText;
    private TextView selectAllText;// 全选标签
    private GuideSelExpandable guideAdapter;// 适配器

    /**
     * Day sent with every load request; it starts from the intent extra and later changes only in
     * setDate.
     */
    private String currentDay;
    private String initialDay = "";
    private boolean showInitialDay = false;// 是否显示初始日期

    @Override
    public int setLayoutId() {
        return R.layout.guide_cancel_activity;
    }

    /**
     * Wires the title bar, list, date label and select-all label, then starts the first load; the
     * title bar's tv_save_modify button is reused as the submit button.
     */
    @Override
    public void initView() {
        updateOnScreenState();

        findView(R.id.left_back_layout).setOnClickListener(this);
        ((TextView) findView(R.id.content_info)).setText("批量取消任务");
        TextView topButton = findView(R.id.tv_save_modify);
        topButton.setText("提交");
        topButton.setTextColor(getResources().getColor(R.color.color_blue));
        topButton.setOnClickListener(this);
        topButton.setVisibility(View.VISIBLE);

        expandListView = findView(R.id.expand_listview);
        guideAdapter = new GuideSelExpandable(GuideCancelActivity.this);
         expandListView.setAdapter(guideAdapter);

        refreshView = (RTPullListView) findView(R.id.refresh_view);
        refreshView.setRefreshListener(refreshListener);
         refreshView.setCanScroll(expandListView, true);

        dateSelectText = findView(R.id.tv_date_select);
        dateSelectText.setOnClickListener(this);
        dateSelectText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        selectAllText = findView(R.id.tv_select_all);
        selectAllText.setOnClickListener(this);
        // setCompoundDrawables draws a drawable with the bounds it already has, so the 20dp by
        // 20dp bounds must be set first or the arrow would not show at the intended size.
        Drawable drawable = getResources().getDrawable(R.drawable.arrow_big_gray_down);
        drawable.setBounds(0, 0, Utils.dip2px(this, 20), Utils.dip2px(this, 20));
        dateSelectText.setCompoundDrawables(null, null, drawable, null);
        dateSelectText.setCompoundDrawablePadding(6);

        // initialDay and currentDay start from the same extra, so the label shows the requested
        // day before any data arrives.
        initialDay = getIntent().getStringExtra("currentDay");
        currentDay = initialDay;
        dateSelectText.setText(currentDay);

        if (showInitialDay) {
            dateSelectText.setText(initialDay);
            dateSelectText.setVisibility(View.VISIBLE);
        }

        // 设置列表无数据时显示的view
        needSetEmptyView(refreshView, expandListView);

        getGuideData();
    }

    /**
     * Only picks which of the two label texts is shown; the selection itself changes through
     * guideAdapter.selectAllGroup, which is called on every tap in both directions.
     */
    private boolean allSelected = false;

    @Override
    public void onClick(View v) {
        // Routes taps to back, submit, the select-all toggle and the date picker.
        switch (v.getId()) {
        case R.id.left_back_layout:
            finish();
            break;
        case R.id.tv_save_modify:
            cancelTask();
            break;
        case R.id.tv_select_all:
            allSelected = !allSelected;
            if (allSelected) {
                selectAllText.setText("取消全选");
            } else {
                selectAllText.setText("全选");
            }
            guideAdapter.selectAllGroup();
            break;
        case R.id.tv_date_select:
            showDatePicker();
            break;
        default:
            break;
        }
    }

    private RefreshListener refreshListener = new RefreshListener() {

        @Override
        public void onRefresh(RTPullListView view) {
            getGuideData();
        }
    };

    /**
     * Each call builds a fresh GuideOperator bound to guideDataCallback, and results come back
     * only through that callback. It is called from initView, pull-to-refresh, retry, setDate and
     * after a successful cancel.
     */
    public void getGuideData() {
        new GuideOperator(this, guideDataCallback).getGuideProtects(currentDay);
    }

    /**
     * onStart shows the loading dialog; onSuccess fills the adapter or shows the empty view; both
     * failure paths go to the overridden showFailView, which also ends the pull refresh.
     */
    private OKGoEvent guideDataCallback = new OKGoEvent() {

        @SuppressWarnings("unchecked")
        @Override
        public void onSuccess(Object obj) {
            // The refresh header is finished before any branch, so it stops spinning whether the
            // result has rows or not.
            if (refreshView != null) {
                refreshView.finishRefresh();
            }
            closeLoadingDialog();
            findView(R.id.tv_select_all).setVisibility(View.VISIBLE);
            // obj is treated as List<GuideBean>. A null or empty list shows the empty view and
            // hides select-all, since there is nothing to tick.
            List<GuideBean> list = (List<GuideBean>) obj;
            if (list != null && list.size() > 0) {
                showContentView();
                guideAdapter.setData((List<GuideBean>) obj);
                guideAdapter.notifyDataSetChanged();
            } else {
                showEmptyView("暂无相关数据");
                findView(R.id.tv_select_all).setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onStart(Object arg0) {
            showLoadingDialog("加载中");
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

    private OnClickListener retryListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            getGuideData();
        }
    };

    /**
     * Builds one task per ticked item. A group with children gives one task per selected child,
     * holding the child's point id and the group's protect id. A group with no children gives one
     * task holding only its protect id, and only if the group itself is selected. Example: group A
     * has children a1 (ticked) and a2 (not), and group B has no children but is ticked; this
     * yields two tasks, (a1 point, A protect) and (B protect). When the adapter has no data,
     * nothing happens and no toast appears.
     */
    public void cancelTask() {
        List<GuideBean> guideBeans = guideAdapter.getData();
        List<GuideTaskBean> canceTaskBeans = null;
        if (guideBeans != null && guideBeans.size() > 0) {
            canceTaskBeans = new ArrayList<GuideTaskBean>();
            for (int i = 0; i < guideBeans.size(); i++) {
                if (guideBeans.get(i).getProtectlist() != null && guideBeans.get(i).getProtectlist().size() > 0) {
                    for (int j = 0; j < guideBeans.get(i).getProtectlist().size(); j++) {
                        ProtectListBean plb = guideBeans.get(i).getProtectlist().get(j);
                        if (plb.isSelect()) {
                            GuideTaskBean gtb = new GuideTaskBean();
                            gtb.setPointid(plb.getPointid());
                            gtb.setProtectid(guideBeans.get(i).getProtectid());
                            canceTaskBeans.add(gtb);
                        }
                    }
                } else {
                    if (guideBeans.get(i).isSelect()) {
                        GuideTaskBean gtb = new GuideTaskBean();
                        gtb.setProtectid(guideBeans.get(i).getProtectid());
                        canceTaskBeans.add(gtb);

                    }
                }
            }

            // The list is non-null at this point, so an empty list means nothing was ticked: the
            // user gets a toast and no dialog opens.
            if (canceTaskBeans != null && canceTaskBeans.size() > 0) {
                confirmCancel(canceTaskBeans);
            } else {
                Tools.toast(GuideCancelActivity.this, "请至少选择一项!", "", Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap. Only the confirm button sends the
     * tasks to disableTask; the negative button's handler is empty.
     */
    private void confirmCancel(final List<GuideTaskBean> tasks) {
        new AlertDialog(GuideCancelActivity.this).builder().setCancelable(false).setMsg("确定要取消任务吗？")
                .setPositiveButton("确认", new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        new GuideOperator(GuideCancelActivity.this, cancelCallback).disableTask(tasks);
                    }

                }).setNegativeButton("取消", new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }

                }).show();
    }

    /**
     * Failures only show a toast, so the list and its ticks stay as they were for another try.
     */
    private OKGoEvent cancelCallback = new OKGoEvent() {

        @Override
        public void onFailure(Object arg0) {
            Tools.toast(GuideCancelActivity.this, arg0, "取消护导任务失败", Toast.LENGTH_SHORT);
        }

        @Override
        public void onNetError(Object arg0) {
            Tools.toast(GuideCancelActivity.this, arg0, "请检查您的网络", Toast.LENGTH_SHORT);
        }

        @Override
        public void onStart(Object arg0) {

        }

        @Override
        public void onSuccess(Object arg0) {
            Tools.toast(GuideCancelActivity.this, arg0, "取消任务成功", Toast.LENGTH_SHORT);
            // Reloading replaces the adapter data, so the cancelled entries are shown in their new
            // state.
            getGuideData();

            // Lets other screens subscribed to RefreshEvent reload after tasks were cancelled.
            EventBus.getDefault().post(new RefreshEvent(RefreshEvent.RefreshType.delecttask));
        }
    };

    // 接收选择日期后的消息
    private  Handler handler2 = new Handler() {
        // Only what 99 is handled; obj is the yyyy-MM-dd string the picker callback cut from its
        // result.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 99) {
                String date = (String) msg.obj;
                setDate(date);
            }
        }
    };

    private void updateOnScreenState() {

    }


    /**
     * Picking the day already shown is ignored, so no extra request is made; any other day updates
     * the label and reloads.
     */
    private void setDate(String date) {
        if (!currentDay.equals(date)) {
            currentDay = date;
            dateSelectText.setText(currentDay);
            dateSelectText.setVisibility(View.VISIBLE);
            getGuideData();
        }

    }

    /**
     * Left empty, like success and fail below; this screen loads through getGuideData and its own
     * callbacks instead.
     */
    @Override
    public void getData() {

    }

    @Override
    public void success(Object obj) {

    }

    @Override
    public void fail(int errorStatu, Object arg0) {

    }

    /**
     * Besides the base fail view, it stops the pull refresh and hides select-all so nothing can be
     * selected when there is no loaded data.
     */
    @Override
    public void showFailView(int errorStatu, Object error, String message, android.view.View.OnClickListener listener) {
        super.showFailView(errorStatu, error, message, listener);
        if (refreshView != null) {
            refreshView.finishRefresh();
        }
        findView(R.id.tv_select_all).setVisibility(View.INVISIBLE);
    }

    /* 以当前日期为初始时间日期，显示时间选择器 */
    private void showDatePicker() {
        // The picker opens on currentDay at midnight. Its range runs from now to the same moment
        // ten years ahead, and both ends use the yyyy-MM-dd HH:mm pattern.
        String nowTime = currentDay + " 00:00";
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        Date endDate = new Date();
        // Date.getYear counts from 1900 and setYear takes the same offset, so adding 10 moves the
        // end date exactly ten years ahead.
        endDate.setYear(date.getYear() + 10);
        String endTime = sdf.format(endDate);
        String x = sdf.format(date);
        customDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public boolean handle(String time) {
                Message msg = handler2.obtainMessage();
                msg.what = 99;
                // Keeps the first 10 characters of the picked time, the yyyy-MM-dd part, which
                // setDate compares and sends with the next load.
                msg.obj = time.substring(0, 10);
                handler2.sendMessage(msg);
                return true;
            }
        }, x, endTime);
        customDatePicker.showSpecificTime(false); // 不显示时和分
        customDatePicker.setIsLoop(true); // 允许循环
        customDatePicker.setTitle("选择日期");
        customDatePicker.show(nowTime);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Cancels any OkGo requests tagged with this activity, so their callbacks do not touch a
     * destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        OkGo.getInstance().cancelTag(this);
    }

    public void onFresh(ProtectListBean event) {
    }

}
