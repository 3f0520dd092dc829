/*
 * Shows one inspection point's check records for a single day, grouped by inspection item, and
 * lets the user switch the day. initView reads the intent extras and builds the views. getData
 * then asks for the current time, and the success and fail overrides both pass that time minus one
 * day to loadDate. Without a date in the intent, loadDate sets searchDate to that previous day,
 * adds the date action and requests records. With a date, getData requests records at once and the
 * time only bounds the date picker. recordEvent flattens the response through buildRecords into
 * the adapter, and a picked date comes back through handler message 99 to applyDate.
 */
package com.campus.inspection.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.campus.activity.ABaseActivity;
import com.campus.baseadapter.AdapterClickActionListener;
import com.campus.baseadapter.MultiItemTypeAdapter;
import com.campus.http.okgo.OKGoEvent;
import com.campus.http.okgo.OKGoUtil;
import com.campus.inspection.AdapterHelp;
import com.campus.inspection.InspectionConstant;
import com.campus.inspection.InspectionOperator;
import com.campus.inspection.bean.PointContentBean;
import com.campus.inspection.bean.PointDetailBean;
import com.campus.inspection.bean.RecordBean;
import com.campus.inspection.view.PointStateView;
import com.campus.view.CustomDatePicker;
import com.campus.view.TitleBar;
import com.mx.garrano.R;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.utils.Utils;
import com.mx.garrano.view.ListViewInScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 检测点检查记录
 */
public class PointHistoryActivity extends ABaseActivity {
    // 控件
    private TitleBar titleBar; // 标题栏
    private PointStateView pointStateView; // 检测点的描述信息
    private RelativeLayout errorLayout; // 错误信息
    private ScrollView detailScrollView; // 主体信息
    private TextView dateText; // 日期选择按钮
    private ListViewInScrollView recordListView; // 检查记录

    // 适配器
    private MultiItemTypeAdapter recordAdapter; // 检查记录适配器

    // 传递过来的参数
    private String pointId = ""; // 检测点ID
    private String normId = ""; // 检测项ID
    private String searchDate = ""; // 查询日期

    // 自身功能所必需的
    private PointDetailBean pointDetail; // 检测点及检测项明细
    /**
     * True when the intent carried a non-empty searchdate; loadDate then keeps that date instead
     * of replacing it with the previous day.
     */
    private boolean fromSearchDate = false; // 是否来至于查询指定日期
    /**
     * Flattened rows shown by the list: each item's head row followed by its records.
     * clickListener uses the adapter's viewTag as an index into this list.
     */
    private List<RecordBean> records = new ArrayList<>(); // 组装的数据
    /**
     * Time in milliseconds from the server, or from the device after fail. It stays 0 until one of
     * them runs, and showDatePicker does nothing while it is 0.
     */
    private long selectedTime = 0; // 当前时间
    private CustomDatePicker datePicker;
    private TextView retryText;
    private Button retryButton;
    private ImageView retryIcon;

    /**
     * 获取当前时间
     */
    private OKGoEvent timeEvent = generateEvent("\u52a0\u8f7d\u4e2d...", "\u83b7\u53d6\u5f53\u524d\u65f6\u95f4\u5931\u8d25",
            null);

    /**
     * The time arrives as a string of milliseconds, and a non-numeric string throws
     * NumberFormatException. 1000 * 3600 * 24 is 86,400,000 ms, which fits in an int, so
     * subtracting it gives the same moment one day earlier.
     */
    @Override
    public void success(Object data) {
        // 服务器时间，显示前一天的数据
        selectedTime = Long.parseLong((String) data);
        loadDate(selectedTime - 1000 * 3600 * 24);
    }

    /**
     * Also called directly by getData with code 1 when there is no network, so offline startup
     * still falls back to the device clock.
     */
    @Override
    public void fail(int code, Object data) {
        // 失败后，用本机时间显示前一天的数据，不用显示失败的原因
        selectedTime = System.currentTimeMillis();
        loadDate(selectedTime - 1000 * 3600 * 24);
    }

    /**
     * 检测记录
     */
    private OKGoEvent recordEvent = new OKGoEvent() {
        // Hides the content and shows the error layout with the retry button visible; retry calls
        // getRecord again with the same parameters.
        @Override
        public void onFailure(Object errorMsg) {
            // 失败
            closeLoadingDialog();
            detailScrollView.setVisibility(View.GONE);
            retryText.setText("\u6570\u636e\u52a0\u8f7d\u65f6\u51fa\u4e86\u4e9b\u95ee\u9898");
            retryButton.setVisibility(View.VISIBLE);
            findView(R.id.rl_empty).setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.VISIBLE);
        }

        // Same layout change as onFailure but with its own text. getData also calls it directly
        // when offline and a search date was supplied.
        @Override
        public void onNetError(Object errorCode) {
            // 网络异常
            closeLoadingDialog();
            detailScrollView.setVisibility(View.GONE);
            retryText.setText("\u7f51\u7edc\u4f3c\u4e4e\u6709\u70b9\u95ee\u9898");
            retryButton.setVisibility(View.VISIBLE);
            findView(R.id.rl_empty).setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStart(Object msg) {
            // 开始
            showLoadingDialog("\u52a0\u8f7d\u4e2d...");
        }

        // pointStateView is filled before the empty check, so the point description is set even
        // when no records exist.
        @Override
        public void onSuccess(Object data) {
            // 成功
            closeLoadingDialog();
            pointDetail = (PointDetailBean) data;
            pointStateView.setData(pointDetail);
            buildRecords();
            if (ListUtils.isEmpty(records)) {
                // 直接显示无数据，数据为空
                detailScrollView.setVisibility(View.GONE);
                retryText.setText("\u6682\u65e0\u76f8\u5173\u6570\u636e");
                retryButton.setVisibility(View.GONE);
                findView(R.id.rl_empty).setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.VISIBLE);
            } else {
                errorLayout.setVisibility(View.GONE);
                detailScrollView.setVisibility(View.VISIBLE);
                // The adapter is rebuilt on each success with the current searchDate, so a date
                // change or retry replaces the previous list entirely.
                recordAdapter = new AdapterHelp(PointHistoryActivity.this).getRecordAdapter(searchDate, records, clickListener);
                recordListView.setAdapter(recordAdapter);
            }
        }

    };

    /**
     * viewTag is a row position in records and bundleTag selects the action. The location tag
     * opens the map for the converted record, the detail tag opens the question for the record's
     * question id, and any other tag is ignored.
     */
    private AdapterClickActionListener clickListener = new AdapterClickActionListener() {
        @Override
        public void dealClick(int viewTag, int bundleTag) {
            RecordBean bean = records.get(viewTag);
            if (bundleTag == InspectionConstant.RECORD_CLICK_LOCATION) {
                PointContentBean contentBean = toPointContent(bean);
                // 跳转标记
                DistanceMapActivity.startActivity(PointHistoryActivity.this
                        , pointDetail, contentBean);
            } else if (bundleTag == InspectionConstant.RECORD_CLICK_DETAIL) {
                // 问题反馈情况查看
                QuestionInfoActivity.startActivity(PointHistoryActivity.this, bean.getQuestionid());
            }
        }
    };

    /**
     * 将记录转成问题描述
     *
     * @param bean
     * @return
     */
    private PointContentBean toPointContent(RecordBean bean) {
        // fillRecord gives every row of one item the same content bean, so this overwrites that
        // shared bean's last-check fields with the clicked record's values before it is passed to
        // the map screen.
        PointContentBean contentBean = bean.getContentBean();
        contentBean.setLastchecktime(bean.getChecktime());
        contentBean.setLastcheckusername(bean.getCheckusername());
        contentBean.setLastcheckusercode(bean.getCheckusercode());
        return contentBean;
    }

    @Override
    public void getData() {
        // Offline: fail loads the previous day unless a search date was supplied, in which case
        // the network-error layout is shown instead. Online: the time request always goes out, and
        // records are requested at once only for a supplied date, since loadDate ignores that
        // case.
        if (!getNetworkStatus()) {
            fail(1, null);
            if (fromSearchDate) {
                recordEvent.onNetError(null);
            }
        } else {
            new OKGoUtil().getSystemTime(timeEvent, true);
            if (fromSearchDate) {
                // 若从查询位置进入，也需要获取当前时间，用于选时限制
                getRecord();
            }
        }
    }

    @Override
    public int setLayoutId() {
        return R.layout.inspection_activity_point_history;
    }

    @Override
    public void initView() {
        // Must run before initTitleBar, which reads searchDate to decide whether to add the date
        // action.
        readIntent(getIntent());

        titleBar = (TitleBar) findView(R.id.title_bar);
        initTitleBar();
        pointStateView = (PointStateView) findView(R.id.pointStateView);
        errorLayout = (RelativeLayout) findView(R.id.rl_error);
        detailScrollView = (ScrollView) findView(R.id.sv_detail);

        // 显示错误
        errorLayout.setVisibility(View.VISIBLE);
        findView(R.id.rl_empty).setVisibility(View.GONE);
        retryIcon = (ImageView) findView(R.id.iv_retry);
        retryIcon.setVisibility(View.VISIBLE);
        retryText = (TextView) findView(R.id.tv_retry_des);
        retryButton = (Button) findView(R.id.btn_retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRecord();
            }
        });

        // 显示内容
        detailScrollView.setVisibility(View.GONE);
        recordListView = (ListViewInScrollView) findView(R.id.lv_record);
    }

    private void initTitleBar() {
        titleBar.setLeftImageResource(R.drawable.btn_title_back_black);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setTitle("\u68c0\u67e5\u5386\u53f2");
        // dateText stays null until addDateAction runs, either here for a supplied date or later
        // in loadDate once the time is known.
        if (!TextUtils.isEmpty(searchDate)) {
            addDateAction();
        }
    }

    /**
     * Does nothing when a search date was supplied. Otherwise it formats the timestamp as
     * yyyy-MM-dd, shows it in the title bar and loads that day's records.
     */
    private void loadDate(long timeStamp) {
        if (!fromSearchDate) {
            searchDate = Utils.formatDate(timeStamp, "yyyy-MM-dd");
            addDateAction();
            dateText.setText(searchDate);
            dateText.setVisibility(View.VISIBLE);
            // 检测结果
            getRecord();
        }
    }

    /**
     * Sends the current pointId, normId and searchDate, so callers set searchDate before calling.
     * The response goes to recordEvent.
     */
    public void getRecord() {
        InspectionOperator operator = new InspectionOperator(this, recordEvent);
        operator.getSafetyPointHistory(pointId, normId, searchDate, InspectionConstant.CHECK_USERCODE);
    }

    /**
     * 读取意图中的数据
     *
     * @param intent
     */
    private void readIntent(Intent intent) {
        // normId and searchDate are turned from null into empty strings; pointId is stored as
        // received.
        pointId = intent.getStringExtra("pointid");
        normId = intent.getStringExtra("normid");
        searchDate = intent.getStringExtra("searchdate");
        // 清除空值
        if (TextUtils.isEmpty(normId)) {
            normId = "";
        }
        if (TextUtils.isEmpty(searchDate)) {
            searchDate = "";
            fromSearchDate = false;
        } else {
            fromSearchDate = true;
        }
    }

    /**
     * 填充检查记录
     *
     * @param contentBean
     * @param record
     */
    private void fillRecord(PointContentBean contentBean, RecordBean record) {
        record.setNormid(contentBean.getNormid());
        record.setChecktype(contentBean.getChecktype());
        record.setNormShowName(contentBean.getShowName());
        record.setShouldusername(contentBean.getShouldusername());
        record.setCompletestatus(contentBean.getCompletestatus());

        // 检测项信息补充
        record.setContentBean(contentBean);
    }

    /**
     * Message 99 carries the yyyy-MM-dd string picked in showDatePicker. onDestroy removes pending
     * 99 messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 99) {
                String date = (String) msg.obj;
                applyDate(date);
            }
        }
    };

    private void applyDate(String newDate) {
        // Picking the day already shown does not trigger a reload.
        if (!searchDate.equals(newDate)) {
            searchDate = newDate;
            dateText.setText(searchDate);
            dateText.setVisibility(View.VISIBLE);
            getRecord();
        }
    }

    private void addDateAction() {
        // The action's view is kept in dateText so loadDate and applyDate can update its text.
        dateText = (TextView) titleBar.addAction(new TitleBar.TextAction(searchDate) {
            @Override
            public void performAction(View view) {
                showDatePicker();
            }
        });
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        Drawable iconDrawable = getResources().getDrawable(R.drawable.arrow_big_gray_down);
        // setCompoundDrawables draws a drawable only within its bounds, so the arrow is given a
        // 20dp square before it is attached.
        iconDrawable.setBounds(0, 0, Utils.dip2px(this, 20), Utils.dip2px(this, 20));
        dateText.setCompoundDrawables(null, null, iconDrawable, null);
        dateText.setCompoundDrawablePadding(6);
    }

    /**
     * 组装记录数据
     */
    private void buildRecords() {
        // Cleared first because each records response rebuilds the list. Example: items A with 2
        // records and B with 0 give rows [head A(2), A1, A2, head B(0)], so the list is empty only
        // when normlist is empty.
        records.clear();
        List<PointContentBean> contentBeans = pointDetail.getNormlist();
        for (int i = 0; i < contentBeans.size(); i++) {
            // 每个检测项的标题
            PointContentBean cb = contentBeans.get(i);
            int currentRecordNum = cb.getRecordlist().size();
            RecordBean titleRecord = new RecordBean();
            titleRecord.setReocrdNum(currentRecordNum); // 该检测项的记录数
            titleRecord.setHead(true);
            fillRecord(cb, titleRecord);
            records.add(titleRecord);

            for (RecordBean r : cb.getRecordlist()) {
                r.setReocrdNum(currentRecordNum);
                r.setHead(false);
                fillRecord(cb, r);
                records.add(r);
            }
        }
    }

    /**
     * 日期选择约束
     */
    private void showDatePicker() {
        // The range ends at selectedTime and starts ten years before it, and the picker opens on
        // searchDate at midnight.
        if (selectedTime != 0) {
            String todayDate = searchDate + " 00:00";
            Date now = new Date(selectedTime);
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
            String endTime = df.format(now);

            now.setYear(now.getYear() - 10); // 可选范围从十年前开始
            String startTime = df.format(now);
            datePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
                @Override
                public boolean handle(String time) {
                    Message msg = handler.obtainMessage();
                    msg.what = 99;
                    // The picker result is formatted like yyyy-MM-dd HH:mm, so the first 10
                    // characters are the date, e.g. a 16-character result gives its yyyy-MM-dd
                    // prefix.
                    msg.obj = time.substring(0, 10);
                    handler.sendMessage(msg);
                    return true;
                }
            }, startTime, endTime);
            datePicker.showSpecificTime(false); // 不显示时和分
            datePicker.setIsLoop(true); // 允许时间循环显示
            datePicker.setTitle("\u9009\u62e9\u65e5\u671f");
            datePicker.show(todayDate);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeMessages(99);
        }
    }

    /**
     * A null or empty searchDate makes the screen default to the day before the current time; any
     * other value fixes the day to query.
     */
    public static void startActivity(Context context, String pointId, String normId
            , String searchDate) {
        Intent intent = new Intent(context, PointHistoryActivity.class);
        intent.putExtra("pointid", pointId); // 检测点ID
        intent.putExtra("normid", normId); // 检测项ID
        intent.putExtra("searchdate", searchDate); // 若有值，则查询某天的检查情况
        context.startActivity(intent);
    }

}
