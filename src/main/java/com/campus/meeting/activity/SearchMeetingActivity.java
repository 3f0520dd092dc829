/*
 * Searches meetings by keyword, optionally narrowed to a month chosen in a drop-down date picker,
 * and shows the hits in a paged list. startSearch checks the text, resets pageNo to 1 and calls
 * requestData, while load-more raises pageNo and goes through loadNextPage; both send keyword,
 * month and paging to MeetingOperator with searchEvent as the callback. searchEvent sets the
 * loading flag on start, clears it and closes the dialog on every outcome, and hands results to
 * showResult, which replaces or extends meetings. Picking a month also starts a search, and
 * tapping a hit stores it through MeetingConstant and opens DetailActivity.
 */
package com.campus.meeting.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.baseadapter.CommonAdapter;
import com.campus.empty.CommonEmptyHelper;
import com.campus.http.okgo.OKGoEvent;
import com.campus.meeting.AdapterHelp;
import com.campus.meeting.MeetingConstant;
import com.campus.meeting.MeetingOperator;
import com.campus.meeting.bean.HomeMeetingData;
import com.campus.meeting.bean.MeetingBean;
import com.campus.meeting.view.DatePicker;
import com.campus.view.menu.DropDownMenu;
import com.mx.garrano.R;
import com.mx.garrano.view.Loading;
import com.mx.garrano.view.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 搜索
 */
public class SearchMeetingActivity extends BaseActivity implements View.OnClickListener{
    private EditText searchEdit;
    private TextView saveButton, topDivider, monthText;
    private ImageView monthArrow;
    private Loading loadingDialog;
    private XListView listView;

    private ArrayList<MeetingBean> meetings = new ArrayList<>();
    private CommonAdapter adapter;
    private DropDownMenu dropDownMenu;
    /**
     * True from onStart until success, failure or network error; while set, new searches and page
     * loads are refused with a toast.
     */
    private boolean loading = false;

    /**
     * Null until a month is picked; while null, requestData sends an empty month string.
     */
    private Date selectedMonth;
    private String searchHint;
    /**
     * Keyword of the last accepted search, reused for later pages even if the text box has changed
     * since.
     */
    private String keyword;

    private CommonEmptyHelper emptyHelper;
    private DatePicker datePicker;
    private boolean isMember = false;


    private int pageNo = 1;
    /**
     * Sent as the request size and compared with each returned page to decide whether load-more
     * stays enabled.
     */
    private int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android needs window features requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_meet_search);
        loadingDialog = new Loading(this, R.style.alertdialog_theme);
        isMember = getIntent().getBooleanExtra("isMember", false);
        searchHint = getIntent().getStringExtra("searchHit");
        bindViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void bindViews(){
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.ll_search).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_title).setVisibility(View.GONE);
        findViewById(R.id.tv_titledivider).setVisibility(View.GONE);
        findViewById(R.id.ll_meet_month).setVisibility(View.GONE);
        findViewById(R.id.ll_meet_month).setOnClickListener(this);
        dropDownMenu = (DropDownMenu) findViewById(R.id.ddm_date);
        monthText = (TextView) findViewById(R.id.tv_meet_month_des);
        monthArrow = (ImageView) findViewById(R.id.iv_meet_month_arrow);
        saveButton = (TextView) findViewById(R.id.tv_save);
        saveButton.setText("搜索");
        saveButton.setOnClickListener(this);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        // With no "searchHit" extra the hint falls back to the plain search word.
        if (TextUtils.isEmpty(searchHint)){
            searchEdit.setHint("搜索");
        }else{
            searchEdit.setHint(searchHint);
        }
        saveButton.setTextColor(getResources().getColor(R.color.color_title));
        topDivider = (TextView) findViewById(R.id.tv_topdivider);
        listView = (XListView) findViewById(R.id.lv_school);
        adapter  = new AdapterHelp(this).getHomeMeetList(meetings, 1);
        emptyHelper = new CommonEmptyHelper(listView);
        listView.setAdapter(adapter);
        listView.setCacheColorHint(0);
        listView.setSelector(new ColorDrawable(0));
        // Pull-to-refresh stays off for the whole screen; load-more stays off until showResult
        // sees a full page.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                pageNo++;
                loadNextPage();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is skipped and the rest shift by one; the bean is stored in
                // MeetingConstant and DetailActivity opens with 0.
                if (position >= 1) {
                    MeetingBean meetingBean = meetings.get(position - 1);
                    MeetingConstant.initMeetingBean(meetingBean);
                    DetailActivity.startActivity(SearchMeetingActivity.this, meetingBean.getMeeting_uuid(), 0);
                }
            }
        });
        setupDatePicker();
    }

    /**
     * 展示搜索结果
     * @param o
     */
    private void showResult(Object o){
        // Any exception, such as a result that is not HomeMeetingData, is swallowed; a failed cast
        // leaves the list unchanged.
        try{
            HomeMeetingData data = (HomeMeetingData) o;
            // A non-empty page shows the list and the month menu; an empty first page shows the
            // empty view whose button searches again, while an empty later page keeps the earlier
            // rows.
            if (data != null&&data.getAllmeetinglist().size()>0){
                emptyHelper.showContentView();
                dropDownMenu.setVisibility(View.VISIBLE);
            }else{
                if (pageNo == 1){
                    emptyHelper.showEmptyView("未搜到数据", R.drawable.img_nolist, "重新刷新", retryListener);
                }
            }
            // A page shorter than pageSize ends paging: with pageSize 10, a page of 10 rows keeps
            // load-more on and a page of 7 turns it off.
            if (data.getAllmeetinglist().size() == 0 || data.getAllmeetinglist().size() < pageSize){
                listView.setPullLoadEnable(false);
            }else{
                listView.setPullLoadEnable(true);
            }
            // The first page replaces the old results; later pages are appended.
            if (pageNo == 1){
                meetings.clear();
            }
            meetings.addAll(data.getAllmeetinglist());
            adapter.setData(meetings);
            adapter.notifyDataSetChanged();
        }catch (Exception e){}
    }

    private OKGoEvent searchEvent = new OKGoEvent() {
        @Override
        public void onFailure(Object failure) {
            loading = false;
            if (loadingDialog != null) {
                loadingDialog.close(null);
            }
            // stopLoading ends the load-more footer; showFailView receives 1 here and 0 in
            // onNetError, both with the same retry listener.
            stopLoading();
            emptyHelper.showFailView(1, retryListener);

            String msg = null;
            try{
                // A value that is not a String makes the cast throw and leaves msg null, so a
                // null, empty or non-string value shows the generic toast.
                msg = (String) failure;
            }catch (Exception e){}
            if (msg == null || "".equals(msg)){
                Toast.makeText(SearchMeetingActivity.this, "搜索失败", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(SearchMeetingActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onNetError(Object netError) {
            loading = false;
            if (loadingDialog != null) {
                loadingDialog.close(null);
            }
            stopLoading();
            emptyHelper.showFailView(0, retryListener);

            String msg = null;
            try{
                msg = (String) netError;
            }catch (Exception e){}
            if (msg == null || "".equals(msg)){
                Toast.makeText(SearchMeetingActivity.this, "搜索失败", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(SearchMeetingActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onStart(Object start) {
            loading = true;
            // The dialog is shown only when it is not already showing.
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.showTitle("搜索中...");
            }
        }

        @Override
        public void onSuccess(Object result) {
            loading = false;
            if (loadingDialog != null) {
                loadingDialog.close(null);
            }
            stopLoading();
            showResult(result);
        }
    };


    private void setupDatePicker() {
        try {
            Date today = new Date(System.currentTimeMillis());
            final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);	// 用于产生字符串

            // 上下界时间的处理
            formatter.format(today);
            // getYear and setYear share the same base, so adding 1 and then subtracting 2 gives an
            // end one year after now and a start one year before now, both in the formatter's
            // pattern for the picker range.
            today.setYear(today.getYear() + 1);
            String endDateTime = formatter.format(today);// 年限+1

            today.setYear(today.getYear() - 2);
            String startDateTime = formatter.format(today);// 年限-2

            List<String> tabTitleList = new ArrayList<>();
            List<View> tabViewList = new ArrayList<>();
            tabTitleList.add("按月份筛选");
            // 时间选择器
            datePicker = new DatePicker(SearchMeetingActivity.this, new DatePicker.ResultHandler() {
                @Override
                public boolean handle(String time) {// 回调接口，获得选中的时间
                    try {
                        // The picker hands back text in the formatter's pattern; the label adds
                        // 1900 to getYear and 1 to the zero-based getMonth, so March shows as
                        // month 3. Choosing a month runs startSearch at once, which still needs
                        // text in the box.
                        selectedMonth = formatter.parse(time);
                        monthText.setText((selectedMonth.getYear() + 1900) + "年" + (selectedMonth.getMonth() + 1) + "月");
                        monthText.setTextColor(getResources().getColor(R.color.color_title));
                        monthArrow.setSelected(false);

                        dropDownMenu.setTabText(selectedMonth.getYear() + 1900 + "年" + (selectedMonth.getMonth() + 1) + "月");

                        startSearch();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            }, startDateTime, endDateTime, new DatePicker.PickerListener() {
                @Override
                public void show() {
                }

                @Override
                public void dismiss() {
                    // On close the arrow and label colour are reset and the menu is closed, and if
                    // a month was chosen the picker is moved back onto it.
                    monthArrow.setSelected(false);
                    monthText.setTextColor(getResources().getColor(R.color.color_title));
                    dropDownMenu.closeMenu();
                    if(selectedMonth != null){
                        datePicker.show(formatter.format(selectedMonth));
                    }
                }
            });
            tabViewList.add(datePicker.getDatePicker());
            dropDownMenu.setDropDownMenu(tabTitleList, tabViewList, listView);
            dropDownMenu.setBackgroundColor(getResources().getColor(R.color.transparent));

            datePicker.showYearMonthTime(false); // 控制显示形式年月日时间

            datePicker.setIsLoop(true); // 是否循环滚动

            String initTime = formatter.format(new Date(System
                    .currentTimeMillis()));
            datePicker.setSelectColor(R.color.text2);
            // The picker starts on the current time, with the arrow selected and the label in
            // blue.
            datePicker.show(initTime);
            monthArrow.setSelected(true);
            monthText.setTextColor(getResources().getColor(R.color.color_blue));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_save:
                startSearch();
                break;
            case R.id.tv_back:
                finish();
                break;
        }
    }

    private void stopLoading(){
        listView.stopLoadMore();;
    }

    private void startSearch(){
        // A request already running blocks a new one, and an empty text box is rejected even if a
        // month is picked.
        if (loading) {
            Toast.makeText(this, "正在搜索，请稍等", Toast.LENGTH_SHORT).show();
        }else{
            String key = searchEdit.getText().toString();
            if (key.length() == 0){
                Toast.makeText(this, "请输入内容再搜索", Toast.LENGTH_SHORT).show();
            }else{
                keyword = key;
                // Resetting pageNo makes showResult clear the old hits when this search returns.
                pageNo = 1;
                requestData();
            }
        }
    }

    /**
     * 加载下一页
     */
    private void loadNextPage(){
        // Refused while a request is running; otherwise fetches the current pageNo with the stored
        // keyword.
        if (loading) {
            Toast.makeText(this, "正在搜索，请稍等", Toast.LENGTH_SHORT).show();
        }else{
            requestData();
        }
    }

    private void requestData(){
        String month = "";
        if (selectedMonth != null){
            // Builds a yyyy-MM string with a zero-padded month: getMonth 2 gives "03" and getMonth
            // 10 gives "11".
            month = (selectedMonth.getYear() + 1900) + "-" + ((selectedMonth.getMonth() + 1 < 10) ? ("0" + (selectedMonth.getMonth() + 1)) : ("" + (selectedMonth.getMonth() + 1)));
        }
        MeetingOperator operator = new MeetingOperator(this, searchEvent);
        // The second argument is null here.
        operator.getHomePageData(month, null, keyword, pageNo, pageSize);
    }

    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Retry reruns startSearch, which reads the box again and restarts at page 1.
            startSearch();
        }
    };
}
