/*
 * Shows a paged list of notices under category tabs (received, sent and unconfirmed) with a filter
 * panel for notice type, date and sender. initViews builds the tabs and the list, then
 * loadNoticeTypes fetches the type list and chains loadSenderUsers, while loadNotices fetches page
 * 1 of the current tab in parallel. loadNotices picks one of three server calls by tab index and
 * hands the JSON to parse, which updates the unread badge, appends StudyMessage rows to the shared
 * messages list and refreshes the empty-state view. Filter choices stay pending in indices and
 * selectedDate until the confirm button copies them into the selected codes and dateFilter and
 * reloads page 1. ISubmitEvent events from EventBus adjust the badge count and the selected row.
 */
package com.mx.garrano.notify.adjust;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.DateUtil;
import com.campus.application.MyApplication;
import com.campus.conmon.HttpGetNetData;
import com.mx.garrano.Interceptor.ISubmitEvent;
import com.mx.garrano.R;
import com.mx.garrano.db.DBManager;
import com.mx.garrano.mediarecorder.DeviceUtils;
import com.mx.garrano.model.StudyMessage;
import com.mx.garrano.model.StudyRouster;
import com.mx.garrano.utils.AppUtils;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.StringUtils;
import com.mx.garrano.view.BadgeView;
import com.mx.garrano.view.Loading;
import com.mx.garrano.view.RTPullListView;
import com.mx.garrano.view.xlistview.XListView;

import de.greenrobot.event.EventBus;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查看消息中心
 *
 */
public class ViewNotificationActivity extends BaseActivity implements OnClickListener {

    /**
     * Backing list shared with NotificationAdapter. loadNotices clears it only for page 1 of the
     * still-current tab, and parse appends each page to it.
     */
    private List<StudyMessage> messages = new ArrayList<StudyMessage>();
    /**
     * Full screen width in pixels, split evenly across the category tabs in initCategoryTabs.
     */
    private int tabsWidth = 0;
    /**
     * Read from preferences in onCreate; the values "70" and "80" remove the sent tab, see
     * hasNoSentTab.
     */
    private String userType;

    /**
     * Tab labels in display order; a label's index is the categoryIndex value that loadNotices and
     * parse receive for that tab.
     */
    private ArrayList<String> categoryNames = new ArrayList<String>();

    /**
     * Index of the visible category tab. Responses that arrive for any other index do not clear or
     * fill the list.
     */
    private int categoryIndex = 0;
    /**
     * Kind of sender list last requested: 0 received, 1 unconfirmed, 2 sent. loadSenderUsers drops
     * any reply whose type no longer matches, so a slow reply for a tab the user has left cannot
     * overwrite the current sender list.
     */
    private int requestType = 0;
    private Handler handler;
    private LinearLayout categoryLayout;

    private XListView listView;
    private NotificationAdapter notificationAdapter;
    /**
     * Read from preferences in onCreate together with token, and sent with each request.
     */
    private String account = "";
    private String token = "";

    /**
     * Committed date filter sent to the server; an empty value means all dates. Only the confirm
     * button copies the pending selectedDate into it.
     */
    private String dateFilter = "";

    private LinearLayout buttonLayout;
    private Button allDateButton, selectDateButton;

    private RelativeLayout noMessageLayout;
    private RelativeLayout selectClassLayout;
    private RelativeLayout selectTimeLayout;
    private RelativeLayout selectCourseLayout;

    private TextView selectClassText, classLine;
    private TextView selectTimeText, timeLine;
    private TextView selectCourseText, courseLine;
    private Button sureButton, cancelButton;

    private RTPullListView refreshListView;

    /**
     * Parallel to senderCodes: the same index names one sender in both lists, and index 0 is "全部"
     * with an empty code.
     */
    private ArrayList<String> senderNames = new ArrayList<String>();
    private ArrayList<String> senderCodes = new ArrayList<String>();

    /**
     * Parallel to typeCodes in the same way, with "全部" and an empty code at index 0.
     */
    private ArrayList<String> typeNames = new ArrayList<String>();
    private ArrayList<String> typeCodes = new ArrayList<String>();

    /**
     * Active filter header in the panel: 0 type, 1 date, 2 sender. SelectTypeAdapter and its click
     * handler branch on this value.
     */
    private int selectedTab = 0;

    /**
     * Badge on the unconfirmed tab, created in initCategoryTabs; parse and onEventMainThread set
     * its text and visibility.
     */
    private BadgeView badgeView;
    /**
     * 1-based page counter. It is reset to 1 on pull-to-refresh, tab change, filter confirm and
     * return from the send screen, and raised by load-more.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * False until the user taps a row in the filter list. While false, rows show the committed
     * selection; afterwards they show the pending typeIndex or senderIndex.
     */
    private boolean itemSelected = false;

    private boolean firstLoad = true;

    private ListView selectListView;
    private SelectTypeAdapter selectTypeAdapter;
    /**
     * Pending sender position; the confirm button turns it into selectedSenderCode and
     * selectedSenderName. typeIndex below plays the same role for types.
     */
    private int senderIndex = 0;
    private int typeIndex = 0;

    /**
     * Committed type name and code; the code is sent by the received and unconfirmed requests, and
     * the name labels the type header.
     */
    private String selectedType = "";
    private String selectedTypeCode = "";

    private String selectedSenderCode = "";
    private String selectedSenderName = "";

    /**
     * Pending date as yyyy-MM-dd, or empty for all dates. todayDate is filled by loadSenderUsers
     * and used as the picker default.
     */
    private String selectedDate = "";
    private String todayDate = "";

    private TextView noMessageDescText, noMessageText;
    private ImageView notifyAddImage, filterImage;

    private String extraText = "";

    /**
     * resetDate is set by the all-dates button so onDateSelected clears the date. dateDefaulted
     * marks that the picker was opened on today. dateSelecting records that a date button was
     * pressed, so confirm commits selectedDate. filterReady keeps the filter icon inert until a
     * sender list has loaded.
     */
    private boolean resetDate = false;
    private boolean dateDefaulted = false;
    private boolean dateSelecting = false;
    private boolean filterReady = false;
    private Loading loadingDialog;
    /**
     * Formats todayDate; setDate slices this same yyyy-MM-dd layout by fixed positions.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private int screenWidth = 0;
    /**
     * Count behind the badge; from 100 upward the badge shows "99+" instead of the number.
     */
    private int unreadCount = 0;

    private String title = "";
    /**
     * The "itemData" intent extra, passed unchanged to every server call and to
     * SendNotifyActivity.
     */
    private String notifyData = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window feature requests before setContentView, so this order must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_notification_message);
        title = getIntent().getStringExtra("title");
        // Null or empty extras fall back to a default title and an empty data string below, so
        // later string use never sees null.
        notifyData = getIntent().getStringExtra("itemData");

        if (TextUtils.isEmpty(title)) {
            title = "通知公告";
        }
        if (TextUtils.isEmpty(notifyData)) {
            notifyData = "";
        }

        ((TextView) findViewById(R.id.content_info)).setText(title);
        // Paired with unregister in onDestroy; onEventMainThread receives the posted ISubmitEvent
        // objects.
        EventBus.getDefault().register(this);
        // These preferences must be read before initViews, because initViews starts the first
        // requests with userType, account and token.
        userType = PreferencesUtils.getSharePreStr(this, "usertype");
        account = PreferencesUtils.getSharePreStr(this, "account_username");
        token = PreferencesUtils.getSharePreStr(this, "TOKEN");
        screenWidth = DeviceUtils.getScreenWidth(this);
        loadingDialog = new Loading(this, R.style.alertdialog_theme);
        initViews();
        // Used only by filter-row clicks, which can occur only after onCreate returns, so creating
        // it after initViews is fine.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case 0:// 选择发送人
                    // msg.obj is the boxed row position sent by SelectTypeAdapter; the cast
                    // unboxes it, and the position indexes senderNames.
                    selectCourseText.setText("发送人\n" + senderNames.get((int) msg.obj));
                    break;
                case 1:// 选择通知类型
                    // Same pattern for the type header, indexing typeNames.
                    selectClassText.setText("类型" + "\n" + typeNames.get((int) msg.obj));
                    break;
                default:
                    break;
                }
            }
        };
    }

    private void initViews() {
        selectClassLayout = (RelativeLayout) findViewById(R.id.layout_select_class);
        selectTimeLayout = (RelativeLayout) findViewById(R.id.layout_select_time);
        selectCourseLayout = (RelativeLayout) findViewById(R.id.layout_select_course);

        selectClassLayout.setOnClickListener(this);
        selectTimeLayout.setOnClickListener(this);
        selectCourseLayout.setOnClickListener(this);

        cancelButton = (Button) findViewById(R.id.btn_cancel);
        sureButton = (Button) findViewById(R.id.btn_sure);

        cancelButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        selectClassText = (TextView) selectClassLayout.findViewById(R.id.tv_selcet_class);
        selectTimeText = (TextView) selectTimeLayout.findViewById(R.id.tv_selcet_time);
        selectCourseText = (TextView) selectCourseLayout.findViewById(R.id.tv_selcet_course);

        classLine = (TextView) findViewById(R.id.class_line);
        timeLine = (TextView) findViewById(R.id.time_line);
        courseLine = (TextView) findViewById(R.id.course_line);

        selectListView = (ListView) findViewById(R.id.lv_select);

        refreshListView = (RTPullListView) findViewById(R.id.refresh_view);
        refreshListView.setRefreshListener(refreshListener);

        datePicker = (DatePicker) findViewById(R.id.datepicker);
        buttonLayout = (LinearLayout) findViewById(R.id.btn_layout);
        allDateButton = (Button) findViewById(R.id.btn_all);
        selectDateButton = (Button) findViewById(R.id.btn_select);

        findViewById(R.id.iv_add).setVisibility(View.GONE);
        notifyAddImage = (ImageView) findViewById(R.id.iv_notifyadd);
        // Users of types 70 and 80 get no add button, matching their lack of a sent tab.
        if (hasNoSentTab()) {
            notifyAddImage.setVisibility(View.GONE);
        } else {
            notifyAddImage.setVisibility(View.VISIBLE);
            notifyAddImage.setOnClickListener(this);
        }

        filterImage = (ImageView) findViewById(R.id.iv_filter);
        filterImage.setOnClickListener(this);

        findViewById(R.id.layout_homework).setVisibility(View.VISIBLE);
        findViewById(R.id.left_back_layout).setOnClickListener(this);
        noMessageLayout = (RelativeLayout) findViewById(R.id.layout_nomessage);
        noMessageDescText = (TextView) findViewById(R.id.tv_nomessage_des);
        noMessageText = (TextView) findViewById(R.id.tv_nomessage);

        tabsWidth = DeviceUtils.getScreenWidth(ViewNotificationActivity.this);

        categoryLayout = (LinearLayout) findViewById(R.id.category_layout_attendance);

        // The order fixes tab meanings: 0 received; 1 sent, or unconfirmed for types 70 and 80; 2
        // unconfirmed.
        if (hasNoSentTab()) {
            categoryNames.add("我收的");
            categoryNames.add("未确认的");
        } else {
            categoryNames.add("我收的");
            categoryNames.add("我发的");
            categoryNames.add("未确认的");
        }
        initCategoryTabs();

        findViewById(R.id.topline).setVisibility(View.VISIBLE);

        listView = (XListView) findViewById(R.id.list);
        // Items are given the screen width minus 50dp to lay out in.
        notificationAdapter = new NotificationAdapter(this, messages, screenWidth - PreferencesUtils.dip2px(this, 50));
        // Mode 2 is the received-tab mode, matching categoryIndex 0 at start; tab clicks switch
        // it.
        notificationAdapter.setType(2);
        listView.setAdapter(notificationAdapter);
        listView.setCacheColorHint(0);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Both XListView gestures start off. parse turns load-more on only after a full page, and
        // pull-to-refresh is handled by RTPullListView instead.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);

        listView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {

            }

            // Asks for the next page, e.g. from pageIndex 2 to 3; with no rows shown it restarts
            // at page 1.
            @Override
            public void onLoadMore() {
                if (messages.size() == 0) {
                    pageIndex = 1;
                } else {
                    pageIndex++;
                }
                loadNotices(pageIndex, pageSize, categoryIndex);
            }
        });
        // loadNoticeTypes chains loadSenderUsers(0) once types arrive, while loadNotices runs in
        // parallel. filterReady stays false until the sender list has arrived.
        loadNoticeTypes();
        loadNotices(pageIndex, pageSize, categoryIndex);
    }

    /**
     * 加载发送人列表
     */
    private void loadSenderUsers(final int type) {
        ((MyApplication) getApplication()).getNetInterFace().getNoticeSendUser(account, token, type, notifyData, new HttpGetNetData.HttpGetInterFace() {

            @Override
            public void onStart() {
                // Keeps the filter icon inert while loading. If the reply is empty, reports ret
                // false, throws or is stale, the flag stays false and the panel cannot open on
                // half-built lists.
                filterReady = false;
            }

            @Override
            public void onResult(String str) {
                try {
                    // An empty reply string is treated as a network error.
                    if (str.length() <= 0) {
                        Toast.makeText(ViewNotificationActivity.this, DateUtil.getString(ViewNotificationActivity.this, R.string.net_work_erro), 0).show();
                    } else {
                        JSONObject jsonObject = new JSONObject(str);
                        // ret false means the server refused; its msg is shown and the lists are
                        // left as they were.
                        if (jsonObject.get("ret").equals(false)) {
                            Toast.makeText(ViewNotificationActivity.this, jsonObject.getString("msg"), 0).show();
                        } else {
                            // Ignores replies for a sender-list kind the user has switched away
                            // from.
                            if (type == requestType) {
                                senderCodes.clear();
                                senderNames.clear();
                                // Index 0 is "全部" with an empty code, so choosing "all senders"
                                // sends an empty sender code.
                                senderNames.add("全部");
                                senderCodes.add("");
                                JSONArray senderArray = jsonObject.getJSONArray("senderUserList");
                                for (int i = 0; i < senderArray.length(); i++) {
                                    senderCodes.add(senderArray.getJSONObject(i).getString("code"));
                                    senderNames.add(senderArray.getJSONObject(i).getString("name"));
                                }

                                // Always true, since "全部" was just added; it resets both the
                                // pending and the committed sender to all.
                                if (senderNames.size() >= 1) {
                                    senderIndex = 0;
                                    selectedSenderName = senderNames.get(0);
                                    selectedSenderCode = senderCodes.get(0);
                                    selectCourseText.setText("发送人\n" + selectedSenderName);
                                }

                                // The pending date is cleared and its header shows "全部";
                                // dateFilter, the committed value, is not touched here.
                                todayDate = dateFormat.format(new Date());
                                selectedDate = "";
                                selectTimeText.setText("日期\n" + "全部");
                                // Setting filterReady last means the filter icon only works once
                                // todayDate and both sender lists are filled.
                                firstLoad = false;
                                filterReady = true;
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * User types 70 and 80 cannot send notices, so they get only two tabs and no "sent" tab; tab
     * index 1 is then the unconfirmed tab.
     */
    private boolean hasNoSentTab() {
        return "70".equals(userType) || "80".equals(userType);
    }

    /**
     * 加载通知信息
     *
     */
    private void loadNotices(final int page, final int size, final int type) {
        // Type 1 means the "sent" tab, except for user types 70 and 80, where index 1 is the
        // unconfirmed tab and falls through to the last branch. The sent request passes empty type
        // and sender codes, so those filters do not apply to it.
        if (type == 1 && !hasNoSentTab()) {
            ((MyApplication) getApplication()).getNetInterFace().getNoticeSend(account, token, "", "", dateFilter, page, size, notifyData, new HttpGetNetData.HttpGetInterFace() {

                @Override
                public void onStart() {
                    // Only page 1 shows the loading dialog and turns off load-more; later pages
                    // keep the current rows. Any exception from stopback is swallowed so it cannot
                    // block the load.
                    if (page == 1 && notificationAdapter != null) {
                        try {
                            notificationAdapter.stopback();
                        } catch (Exception e) {
                        }
                        loadingDialog.showTitle("正在加载...");
                        listView.setPullLoadEnable(false);
                    }
                }

                @Override
                public void onResult(String str) {
                    try {
                        // Called first so the load-more footer resets on every outcome, including
                        // errors.
                        listView.stopLoadMore();
                        // The dialog was only opened for page 1 in onStart, so only page 1 closes
                        // it.
                        if (page == 1) {
                            loadingDialog.close(null);
                        }
                        if (str.length() <= 0) {
                            Toast.makeText(ViewNotificationActivity.this, DateUtil.getString(ViewNotificationActivity.this, R.string.net_work_erro), 0).show();
                            refreshListView.finishRefresh();
                        } else {
                            JSONObject jsonObject = new JSONObject(str);
                            if (jsonObject.get("ret").equals(false)) {
                                Toast.makeText(ViewNotificationActivity.this, jsonObject.getString("msg"), 0).show();
                                refreshListView.finishRefresh();
                            } else {
                                // Clears only on page 1 and only if this tab is still shown. A
                                // reply for a tab the user has left keeps the new tab's rows, and
                                // parse then returns after the badge update.
                                if (page == 1 && type == categoryIndex) {
                                    messages.clear();
                                }
                                // parse receives the tab index, not requestType, and uses it for
                                // the badge and the stale check.
                                parse(jsonObject, type);
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            });

        } else if (type == 0) {// 查看我收的
            ((MyApplication) getApplication()).getNetInterFace().getNotice(account, token, selectedTypeCode, selectedSenderCode, dateFilter, page, size, notifyData, new HttpGetNetData.HttpGetInterFace() {

                @Override
                public void onStart() {
                    if (page == 1 && notificationAdapter != null) {
                        try {
                            notificationAdapter.stopback();
                        } catch (Exception e) {
                        }
                        loadingDialog.showTitle("正在加载...");
                        listView.setPullLoadEnable(false);
                    }
                }

                @Override
                public void onResult(String str) {
                    listView.stopLoadMore();
                    try {
                        if (page == 1) {
                            loadingDialog.close(null);
                        }
                        if (str.length() <= 0) {
                            Toast.makeText(ViewNotificationActivity.this, DateUtil.getString(ViewNotificationActivity.this, R.string.net_work_erro), 0).show();
                            refreshListView.finishRefresh();
                        } else {
                            JSONObject jsonObject = new JSONObject(str);
                            if (jsonObject.get("ret").equals(false)) {
                                Toast.makeText(ViewNotificationActivity.this, jsonObject.getString("msg"), 0).show();
                                refreshListView.finishRefresh();
                            } else {
                                if (page == 1 && type == categoryIndex) {
                                    messages.clear();
                                }
                                parse(jsonObject, type);

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {// 未确认的
            ((MyApplication) getApplication()).getNetInterFace().getNoticeNoread(account, token, selectedTypeCode, selectedSenderCode, dateFilter, page, size, notifyData, new HttpGetNetData.HttpGetInterFace() {

                @Override
                public void onStart() {
                    if (page == 1 && notificationAdapter != null) {
                        try {
                            notificationAdapter.stopback();
                        } catch (Exception e) {
                        }
                        loadingDialog.showTitle("正在加载...");
                        listView.setPullLoadEnable(false);
                    }
                }

                @Override
                public void onResult(String str) {
                    listView.stopLoadMore();
                    try {
                        if (page == 1) {
                            loadingDialog.close(null);
                        }
                        if (str.length() <= 0) {
                            Toast.makeText(ViewNotificationActivity.this, DateUtil.getString(ViewNotificationActivity.this, R.string.net_work_erro), 0).show();
                            refreshListView.finishRefresh();
                        } else {
                            JSONObject jsonObject = new JSONObject(str);
                            if (jsonObject.get("ret").equals(false)) {
                                Toast.makeText(ViewNotificationActivity.this, jsonObject.getString("msg"), 0).show();
                                refreshListView.finishRefresh();
                            } else {
                                if (page == 1 && type == categoryIndex) {
                                    messages.clear();
                                }
                                parse(jsonObject, type);

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }

    }

    /**
     * Pull-to-refresh reloads page 1 of the current tab. parse stops the refresh animation in its
     * finally block, and the error branches stop it themselves.
     */
    private RTPullListView.RefreshListener refreshListener = new RTPullListView.RefreshListener() {

        @Override
        public void onRefresh(RTPullListView view) {
            pageIndex = 1;
            loadNotices(pageIndex, pageSize, categoryIndex);
        }
    };

    /**
     * Found in initViews, shown by setDate and hidden again by cancel, confirm, back and the add
     * button.
     */
    private DatePicker datePicker;

    /**
     * 设置日期
     */
    @SuppressLint("NewApi")
    public void setDate(final TextView dateText) {
        // With no chosen date, the picker opens on todayDate, dateDefaulted is set and the header
        // shows "全部".
        if ("".equals(dateFilter) || "全部".equals(dateFilter) || "".equals(selectedDate)) {
            dateDefaulted = true;
            selectedDate = todayDate;
            selectTimeText.setText("日期\n" + "全部");
        } else {
            selectedDate = dateFilter;
        }
        // Slices yyyy-MM-dd by fixed positions: 0–4 year, 5–7 month, 8–10 day, with fallbacks if a
        // slice is not a number. DatePicker months are 0-based, so "03" becomes 2. The string
        // needs at least 10 characters; todayDate is set before filterReady lets the panel open.
        int year = StringUtils.convert2Int(selectedDate.substring(0, 4), 2017);
        int month = StringUtils.convert2Int(selectedDate.substring(5, 7), 2) - 1;
        int day = StringUtils.convert2Int(selectedDate.substring(8, 10), 1);
        datePicker.updateDate(year, month, day);
        datePicker.setVisibility(View.VISIBLE);
        // Keeps the picker's child fields from taking focus, so typing into them is not possible.
        datePicker.setDescendantFocusability(android.widget.DatePicker.FOCUS_BLOCK_DESCENDANTS);
        buttonLayout.setVisibility(View.VISIBLE);
        // Days after the current moment cannot be picked.
        datePicker.setMaxDate(System.currentTimeMillis());
        // Both button listeners are replaced on every setDate call, so they always write into the
        // latest dateText.
        allDateButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // dateSelecting tells confirm to commit selectedDate; resetDate makes
                // onDateSelected clear it to all dates.
                dateSelecting = true;
                resetDate = true;
                onDateSelected(datePicker, dateText);
            }
        });

        selectDateButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Commits the day currently shown on the picker as the pending date.
                dateSelecting = true;
                onDateSelected(datePicker, dateText);
            }
        });
    }

    private void onDateSelected(DatePicker dp, TextView ivs) {

        // Writes only the pending date and the header label; dateFilter changes only when confirm
        // is pressed.
        if (dateSelecting) {
            if (resetDate) {
                ivs.setText("日期\n" + "全部");
                resetDate = false;
                selectedDate = "";
            } else {
                // getMonth is 0-based, so 1 is added; month 2 and day 5 become "03" and "05",
                // giving the yyyy-MM-dd form setDate reads back.
                int year = dp.getYear();
                int month = dp.getMonth();
                int day = dp.getDayOfMonth();
                String monthStr = "";
                if ((month + 1) < 10) {
                    monthStr = "0" + (month + 1);
                } else {
                    monthStr = "" + (month + 1);
                }

                String dayStr = "";
                if ((day + 0) < 10) {
                    dayStr = "0" + day;
                } else {
                    dayStr = "" + day;
                }

                selectedDate = year + "-" + monthStr + "-" + dayStr;
                ivs.setText("日期\n" + selectedDate);

                // Both branches leave dateDefaulted false once a date has been picked.
                if (dateDefaulted) {
                    dateDefaulted = false;
                } else {
                    if (!selectedDate.equals(dateFilter)) {
                        dateDefaulted = false;
                    }
                }
            }
        }
    }

    /**
     * 类型
     *
     */
    public class SelectTypeAdapter extends BaseAdapter {

        /**
         * Either typeNames or senderNames; the adapter keeps the list reference, so later changes
         * to it show after notifyDataSetChanged.
         */
        private ArrayList<String> items;

        public SelectTypeAdapter(ArrayList<String> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            Holder holder;
            // Standard view recycling: the Holder is stored in the view's tag so recycled rows
            // skip findViewById.
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(ViewNotificationActivity.this, R.layout.homework_type_item, null);
                holder.nameText = (TextView) convertView.findViewById(R.id.type_name);
                holder.radioButton = (RadioButton) convertView.findViewById(R.id.type_radio_sel);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            holder.nameText.setText(items.get(position));

            // Before any tap, the checked row is the one whose code equals the committed code.
            // This relies on items lining up index by index with typeCodes or senderCodes.
            if (!itemSelected) {
                if (selectedTab == 0) {
                    if (selectedTypeCode.equals(typeCodes.get(position))) {
                        holder.radioButton.setChecked(true);
                    } else {
                        holder.radioButton.setChecked(false);
                    }
                } else if (selectedTab == 2) {
                    if (selectedSenderCode.equals(senderCodes.get(position))) {
                        holder.radioButton.setChecked(true);
                    } else {
                        holder.radioButton.setChecked(false);
                    }
                }
            }

            // After a tap, the pending index decides which row is checked instead of the committed
            // code.
            if (selectedTab == 0 && itemSelected) {
                if (typeIndex == position) {
                    holder.radioButton.setChecked(true);
                } else {
                    holder.radioButton.setChecked(false);
                }
            } else if (selectedTab == 2 && itemSelected) {
                if (senderIndex == position) {
                    holder.radioButton.setChecked(true);
                } else {
                    holder.radioButton.setChecked(false);
                }
            }

            // Final copy so the click listener can reach this row's radio button.
            final Holder clickHolder = holder;
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // From now on rows follow the pending index rather than the committed code.
                    itemSelected = true;
                    if (selectedTab == 0) {
                        // Tapping the already-checked row changes nothing but the redraw below.
                        if (!clickHolder.radioButton.isChecked()) {
                            typeIndex = position;
                            clickHolder.radioButton.setChecked(true);
                            // The handler relabels the header on the main thread: what 1 for type,
                            // what 0 for sender, with obj as the row position.
                            Message msgabsence = new Message();
                            msgabsence.what = 1;
                            msgabsence.obj = position;
                            handler.sendMessage(msgabsence);
                        }
                    } else if (selectedTab == 2) {
                        if (!clickHolder.radioButton.isChecked()) {
                            senderIndex = position;
                            clickHolder.radioButton.setChecked(true);
                            Message msgabsence = new Message();
                            msgabsence.what = 0;
                            msgabsence.obj = position;
                            handler.sendMessage(msgabsence);
                        }
                    }
                    // Redraws every row so the previously checked radio is cleared and only the
                    // pending row stays checked.
                    selectTypeAdapter.notifyDataSetChanged();
                }
            });

            return convertView;

        }
    }

    /**
     * Row views cached in each convertView's tag by SelectTypeAdapter.
     */
    public class Holder {
        TextView nameText;
        RadioButton radioButton;
    }

    /**
     * 类型选择
     */
    private void loadNoticeTypes() {
        ((MyApplication) getApplication()).getNetInterFace().getNoticeType(token, notifyData, new HttpGetNetData.HttpGetInterFace() {

            // Nothing to do at start; filterReady is handled by loadSenderUsers.
            @Override
            public void onStart() {

            }

            @Override
            public void onResult(String str) {
                try {
                    if (str.length() <= 0) {
                        Toast.makeText(ViewNotificationActivity.this, DateUtil.getString(ViewNotificationActivity.this, R.string.net_work_erro), 0).show();
                    } else {
                        JSONObject jsonObject = new JSONObject(str);
                        if (jsonObject.get("ret").equals(false)) {
                            Toast.makeText(ViewNotificationActivity.this, jsonObject.getString("msg"), 0).show();
                        } else {
                            typeNames.clear();
                            typeNames.clear();
                            // Index 0 is "全部" with an empty code, so the default filter sends an
                            // empty type code, and typeCodes.indexOf("") finds index 0.
                            typeNames.add("全部");
                            typeCodes.add("");
                            JSONArray typesArray = jsonObject.getJSONArray("notifyClassifyList");
                            for (int i = 0; i < typesArray.length(); i++) {
                                typeNames.add(typesArray.getJSONObject(i).getString("name"));
                                typeCodes.add(typesArray.getJSONObject(i).getString("code"));
                            }
                            // Sets only the header label; selectedTypeCode keeps its current
                            // value, which starts empty.
                            if (typeNames.size() >= 1) {
                                selectedType = typeNames.get(0);
                                selectClassText.setText("类型\n" + selectedType);
                            }

                            // The sender list is requested only after types succeed, with type 0
                            // matching the initial requestType. If this request fails, filterReady
                            // never turns true and the filter icon stays inert.
                            loadSenderUsers(0);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back first stops the adapter; if the filter panel is open, it closes it, drops pending
        // taps and consumes the key so the screen stays open.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (notificationAdapter != null) {
                try {
                    notificationAdapter.stopback();
                } catch (Exception e) {

                }
            }
            if (findViewById(R.id.select_layout).getVisibility() == View.VISIBLE) {
                itemSelected = false;
                datePicker.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.GONE);
                findViewById(R.id.select_layout).setVisibility(View.GONE);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Called from parse's finally block, so it runs after each parsed or abandoned reply; the
     * empty text is chosen by categoryIndex.
     */
    private void refreshEmptyState() {
        if (messages == null || messages.size() == 0) {
            listView.setVisibility(View.GONE);
            if (categoryIndex == 0) {
                noMessageDescText.setText("您还没有收到任何通知！");
                noMessageText.setText("通知查阅情况也可以及时查看哦！");
            } else if (categoryIndex == 1) {
                // For user types 70 and 80, tab 1 is the unconfirmed tab, so it gets that tab's
                // empty text.
                if (hasNoSentTab()) {
                    noMessageDescText.setText("您暂时没有未读通知哦！");
                    noMessageText.setText("");
                } else {
                    noMessageDescText.setText("您还没有发过任何通知呢！");
                    noMessageText.setText("点击“+”发一个吧！");
                }
            } else if (categoryIndex == 2) {
                // Tab 2 exists only when the sent tab does, and is then the unconfirmed tab.
                noMessageDescText.setText("您没有未确认的通知！");
                noMessageText.setText("");
            }
            noMessageLayout.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            noMessageLayout.setVisibility(View.GONE);
        }
    }

    private void initCategoryTabs() {
        // The theme color marks the active tab's label and underline; inactive tabs get grey text
        // and a white line.
        final int color = AppUtils.getTopSectionColor(ViewNotificationActivity.this);
        for (int i = 0; i < categoryNames.size(); i++) {

            View util = getLayoutInflater().inflate(R.layout.receiver_classify_item, null);

            final TextView name = (TextView) util.findViewById(R.id.name);
            final TextView lineText = (TextView) util.findViewById(R.id.line);
            RelativeLayout layoutClassify = (RelativeLayout) util.findViewById(R.id.layout_classify);
            TextView tvNoreadnum = (TextView) util.findViewById(R.id.tv_noreadnum);

            // Each tab gets an equal share of the width, e.g. 1080 px over 3 tabs gives 360 px,
            // and a height of 40dp.
            layoutClassify.setLayoutParams(new LinearLayout.LayoutParams(tabsWidth / categoryNames.size(), PreferencesUtils.dip2px(ViewNotificationActivity.this, 40)));

            // The badge is attached to the unconfirmed tab: index 1 for user types 70 and 80,
            // which get only two tabs, index 2 otherwise.
            if ((i == 1 && hasNoSentTab()) || (i == 2)) {
                badgeView = new BadgeView(this, tvNoreadnum);
                badgeView.setTextSize(12);
                badgeView.setBadgePosition(2);
            }

            lineText.setWidth(tabsWidth / categoryNames.size());

            // Highlights the tab that matches the starting categoryIndex of 0.
            if (i == categoryIndex) {
                name.setTextColor(color);
                lineText.setBackgroundColor(color);
            } else {
                name.setTextColor(Color.parseColor("#999999"));
                lineText.setBackgroundColor(Color.parseColor("#ffffff"));
            }

            // Final copy of the loop index for the click listener.
            final int kk = i;
            util.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    try {
                        // Labels are distinct, so unequal labels mean a different tab; tapping the
                        // current tab does nothing.
                        if (!categoryNames.get(kk).equals(categoryNames.get(categoryIndex))) {
                            // Finds the previous tab by child index, which matches categoryIndex
                            // because tabs are added in index order.
                            View child = categoryLayout.getChildAt(categoryIndex);
                            TextView nameText = (TextView) child.findViewById(R.id.name);
                            TextView line = (TextView) child.findViewById(R.id.line);
                            nameText.setTextColor(Color.parseColor("#999999"));
                            line.setBackgroundColor(Color.parseColor("#ffffff"));
                            categoryIndex = kk;

                            name.setTextColor(color);
                            lineText.setBackgroundColor(color);
                            // Clears rows at once so the old tab's items vanish before the new
                            // request returns.
                            messages.clear();
                            notificationAdapter.notifyDataSetChanged();

                            pageIndex = 1;
                            // The unconfirmed tab is index 2, or index 1 for user types 70 and 80,
                            // which have no "sent" tab. It uses adapter type 1 and request type 1. The
                            // received tab uses adapter type 2 and request type 0. The sent tab
                            // uses adapter type 0 and request type 2.
                            if ((hasNoSentTab() && categoryIndex == 1) || categoryIndex == 2) {
                                notificationAdapter.setType(1);
                                requestType = 1;
                                // Setting requestType before the call makes any sender reply still
                                // in flight for the previous tab be ignored.
                                loadSenderUsers(requestType);
                            } else {
                                if (kk == 0) {
                                    notificationAdapter.setType(2);
                                    requestType = 0;
                                    loadSenderUsers(requestType);
                                } else {
                                    notificationAdapter.setType(0);
                                    requestType = 2;

                                    // The sent tab builds its sender list locally: "全部", then the
                                    // user's own nickname from the local roster store with the
                                    // account as its code.
                                    senderNames.clear();
                                    senderCodes.clear();
                                    senderCodes.add("");
                                    senderNames.add("全部");

                                    StudyRouster rouster = DBManager.Instance(ViewNotificationActivity.this).getRousterDb().queryByPtotypeandJid(5, account);
                                    if (rouster != null) {
                                        senderNames.add(rouster.getNickName());
                                    }
                                    senderCodes.add(account);

                                    senderIndex = 0;
                                    selectedSenderCode = senderCodes.get(0);
                                    selectedSenderName = senderNames.get(0);
                                }
                            }

                            // Applies after every tab change: the sender filter goes back to all
                            // with an empty code, while type and date filters are kept.
                            senderIndex = 0;
                            selectedSenderCode = "";
                            selectedSenderName = "全部";
                            loadNotices(pageIndex, pageSize, categoryIndex);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            name.setText(categoryNames.get(i));
            // Appended in index order, so child index equals tab index, which the click handler
            // relies on.
            categoryLayout.addView(util, categoryLayout.getChildCount());
        }

    }

    /**
     * Highlights the active filter header in the theme color and shows its underline; the other
     * two turn black with lines hidden. Any value other than 0 or 1 is treated as the sender
     * header.
     */
    private void updateFilterTabs() {
        int color = AppUtils.getTopSectionColor(ViewNotificationActivity.this);

        if (selectedTab == 0) {
            classLine.setBackgroundColor(color);
            selectClassText.setTextColor(color);

            classLine.setVisibility(View.VISIBLE);
            timeLine.setVisibility(View.GONE);
            courseLine.setVisibility(View.GONE);

            selectTimeText.setTextColor(Color.BLACK);
            selectCourseText.setTextColor(Color.BLACK);
        } else if (selectedTab == 1) {
            timeLine.setBackgroundColor(color);
            selectTimeText.setTextColor(color);

            timeLine.setVisibility(View.VISIBLE);
            classLine.setVisibility(View.GONE);
            courseLine.setVisibility(View.GONE);

            selectClassText.setTextColor(Color.BLACK);
            selectCourseText.setTextColor(Color.BLACK);
        } else {
            courseLine.setBackgroundColor(color);
            selectCourseText.setTextColor(color);

            courseLine.setVisibility(View.VISIBLE);
            classLine.setVisibility(View.GONE);
            timeLine.setVisibility(View.GONE);

            selectClassText.setTextColor(Color.BLACK);
            selectTimeText.setTextColor(Color.BLACK);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The back arrow closes the filter panel if it is open and only otherwise finishes the
        // screen.
        case R.id.left_back_layout:
            if (notificationAdapter != null) {
                try {
                    notificationAdapter.stopback();
                } catch (Exception e) {

                }
            }
            if (findViewById(R.id.select_layout).getVisibility() == View.VISIBLE) {
                itemSelected = false;
                datePicker.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.GONE);
                findViewById(R.id.select_layout).setVisibility(View.GONE);
            } else {
                finish();
            }
            break;
        case R.id.iv_filter:
            // Ignored until loadSenderUsers has filled the lists, so the indices below have data
            // to work on.
            if (filterReady) {
                if (notificationAdapter != null) {
                    try {
                        notificationAdapter.stopback();
                    } catch (Exception e) {

                    }
                }
                // Starts a fresh panel session: a date is committed by confirm only if a date
                // button is pressed again.
                dateSelecting = false;
                // Rebuilds the pending indices from the committed codes, so taps from a cancelled
                // session are dropped.
                typeIndex = typeCodes.indexOf(selectedTypeCode);
                senderIndex = senderCodes.indexOf(selectedSenderCode);
                // An empty date filter is shown as "全部".
                selectTimeText.setText("日期\n" + ("".equals(dateFilter) ? "全部" : dateFilter));
                selectClassText.setText("类型\n" + selectedType);
                selectCourseText.setText("发送人\n" + selectedSenderName);

                // The panel always opens on the type header with the type list.
                selectedTab = 0;
                updateFilterTabs();
                selectListView.setVisibility(View.VISIBLE);
                selectTypeAdapter = new SelectTypeAdapter(typeNames);
                selectListView.setAdapter(selectTypeAdapter);
                // The filter icon toggles the panel: a second tap closes it and drops pending
                // taps.
                if (findViewById(R.id.select_layout).getVisibility() == View.VISIBLE) {
                    itemSelected = false;
                    datePicker.setVisibility(View.GONE);
                    buttonLayout.setVisibility(View.GONE);
                    findViewById(R.id.select_layout).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.select_layout).setVisibility(View.VISIBLE);
                }
            }
            break;
        // Closes the panel and opens SendNotifyActivity with notifyData under request code 2;
        // onActivityResult reloads on return.
        case R.id.iv_notifyadd:
            if (notificationAdapter != null) {
                try {
                    notificationAdapter.stopback();
                } catch (Exception e) {

                }
            }
            itemSelected = false;
            datePicker.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
            findViewById(R.id.select_layout).setVisibility(View.GONE);
            Intent intent = new Intent(ViewNotificationActivity.this, SendNotifyActivity.class);
            intent.putExtra("data", notifyData);
            startActivityForResult(intent, 2);
            break;
        case R.id.btn_cancel:
            // Cancel drops pending taps and date; committed codes and dateFilter stay as they
            // were.
            itemSelected = false;
            dateSelecting = false;
            datePicker.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
            findViewById(R.id.select_layout).setVisibility(View.GONE);
            break;
        case R.id.btn_sure:
            itemSelected = false;
            datePicker.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);

            // Commits the pending indices, e.g. tapping the third sender row sets senderIndex 2
            // and commits senderCodes.get(2) with its name.
            selectedSenderCode = senderCodes.get(senderIndex);
            selectedSenderName = senderNames.get(senderIndex);

            selectedType = typeNames.get(typeIndex);
            selectedTypeCode = typeCodes.get(typeIndex);

            // dateFilter changes only if a date button was pressed in this session; otherwise the
            // earlier date filter stays.
            if (dateSelecting) {
                dateFilter = selectedDate;
            }

            dateSelecting = false;
            findViewById(R.id.select_layout).setVisibility(View.GONE);
            // Reloads from page 1 so the new filters replace the current rows.
            pageIndex = 1;
            loadNotices(pageIndex, pageSize, categoryIndex);
            break;
        case R.id.layout_select_class:// 选择通知类别
            // Shows the type list and hides the date controls; a new adapter is built each time
            // over typeNames.
            selectListView.setVisibility(View.VISIBLE);
            selectedTab = 0;
            datePicker.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);

            updateFilterTabs();
            selectTypeAdapter = new SelectTypeAdapter(typeNames);
            selectListView.setAdapter(selectTypeAdapter);
            break;
        case R.id.layout_select_time:// 选择日期
            // Hides the list and opens the date picker, which writes its result into the date
            // header.
            selectListView.setVisibility(View.GONE);
            selectedTab = 1;
            updateFilterTabs();
            setDate(selectTimeText);
            break;
        case R.id.layout_select_course:// 选择发送人
            // Shows the sender list; the same adapter class works over senderNames with
            // selectedTab 2.
            selectListView.setVisibility(View.VISIBLE);
            datePicker.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
            selectedTab = 2;
            updateFilterTabs();
            selectTypeAdapter = new SelectTypeAdapter(senderNames);
            selectListView.setAdapter(selectTypeAdapter);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (notificationAdapter != null) {
            try {
                // Stops the adapter on exit, wrapped so an exception cannot stop the unregister
                // below.
                notificationAdapter.stopback();
            } catch (Exception e) {

            }
        }
        // Matches register in onCreate, so no event reaches this activity after it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode, not requestCode: a child screen returning result 2 triggers a
        // page-1 reload of the current tab.
        switch (resultCode) {
        case 2:
            pageIndex = 1;
            loadNotices(pageIndex, pageSize, categoryIndex);
            break;
        default:
            break;
        }
    }

    public final class ViewHolder {
        public ImageView headPhoto;
        public TextView name;
        public TextView time;
        public TextView message;
        public BadgeView badgeView;
    }

    /**
     * EventBus 回调
     */
    public void onEventMainThread(ISubmitEvent event) {
        // EventBus delivers onEventMainThread on the main thread, so views can be changed here
        // directly. Type 1 raises counts and type 0 lowers the badge.
        if (event.getType() == 1) {
            // In the unconfirmed mode the badge goes up by one, e.g. 99 to 100 shows "99+", and
            // the adapter's selected notice is inserted back at its selected position.
            if (notificationAdapter.getType() == 1) {// 未确认
                unreadCount++;
                if (unreadCount < 100) {
                    badgeView.setText(unreadCount + "");
                    badgeView.show();
                } else if (unreadCount >= 100) {
                    badgeView.setText("99+");
                    badgeView.show();
                }
                messages.add(notificationAdapter.getSelPosition(), notificationAdapter.getSelNotify());
            } else {
                // In the other modes the selected row is marked with confirm type 0 and its
                // unconfirmed count goes up by one.
                StudyMessage messageData = messages.get(notificationAdapter.getSelPosition());
                messageData.setStatisticConfirmType(0);
                messageData.setUnconfirmedCount(messageData.getUnconfirmedCount() + 1);
            }

            // Sets the stored record for the selected notice's id to 0 in the local notice table.
            DBManager.Instance(this).getNotifyMessageDb().updateNotifyMessagebyNotifyId(notificationAdapter.getSelNotify().getId(), 0);
            notificationAdapter.notifyDataSetChanged();
        } else if (event.getType() == 0) {
            // Type 0 lowers the count; at zero or below the badge hides, otherwise it shows the
            // number or "99+".
            unreadCount--;
            if (unreadCount <= 0) {
                badgeView.hide();
            } else if (unreadCount < 100) {
                badgeView.setText(unreadCount + "");
                badgeView.show();
            } else if (unreadCount >= 100) {
                badgeView.setText("99+");
                badgeView.show();
            }
        }
    }

    protected void parse(JSONObject jsonObject, int tab) {
        try {
            try {
                // The received reply carries the badge count in "noreadtotal". The unconfirmed
                // tab, index 1 for types 70 and 80 and index 2 otherwise, uses "total". The sent
                // tab leaves the badge alone.
                if (badgeView != null && tab == 0) {
                    unreadCount = PreferencesUtils.isInt(jsonObject, "noreadtotal");
                    if (unreadCount < 100) {
                        badgeView.setText(unreadCount + "");
                    } else {
                        badgeView.setText("99+");
                    }
                    if (unreadCount > 0) {
                        badgeView.show();
                    } else {
                        badgeView.hide();
                    }
                } else if (badgeView != null && tab == 1 && hasNoSentTab()) {
                    unreadCount = PreferencesUtils.isInt(jsonObject, "total");
                    if (unreadCount < 100 && unreadCount > 0) {
                        // Counts from 1 to 99 show the server's own "total" text; a count of 0
                        // hides the badge below.
                        badgeView.setText(jsonObject.getString("total"));
                    } else {
                        badgeView.setText("99+");
                    }
                    if (unreadCount > 0) {
                        badgeView.show();
                    } else {
                        badgeView.hide();
                    }
                } else if (badgeView != null && tab == 2) {
                    unreadCount = PreferencesUtils.isInt(jsonObject, "total");
                    if (unreadCount < 100 && unreadCount > 0) {
                        badgeView.setText(jsonObject.getString("total"));
                    } else {
                        badgeView.setText("99+");
                    }
                    if (unreadCount > 0) {
                        badgeView.show();
                    } else {
                        badgeView.hide();
                    }
                }

                // A reply for a tab the user has left stops here after the badge update; the
                // finally block still refreshes the empty view and stops the refresh animation.
                if (tab != categoryIndex) {
                    return;
                }

                // A missing "noticeList" or field throws to the outer catch, which stops the loop.
                // Rows added so far stay in messages, and the finally block still runs.
                JSONArray messageArray = jsonObject.getJSONArray("noticeList");
                for (int i = 0; i < messageArray.length(); i++) {
                    JSONObject jsObj = messageArray.getJSONObject(i);
                    StudyMessage msginfo = new StudyMessage();
                    msginfo.setNotifyId(jsObj.getString("notifyId"));
                    // messageType is parsed only when it is neither empty nor the literal "null";
                    // a parse failure leaves the StudyMessage default.
                    if (!"".equals(jsObj.getString("messageType")) && !"null".equals(jsObj.getString("messageType"))) {
                        try {
                            msginfo.setMessageType(Integer.parseInt(jsObj.getString("messageType")));
                        } catch (Exception e) {
                        }
                    }
                    msginfo.setFromJID(jsObj.getString("fromJID"));
                    msginfo.setFromName(jsObj.getString("fromName"));
                    msginfo.setFromImageURL(jsObj.getString("fromImageURL"));
                    msginfo.setToJid(jsObj.getString("toJID"));
                    msginfo.setToName(jsObj.getString("toName"));
                    msginfo.setToImageURL(jsObj.getString("toImageURL"));
                    msginfo.setId(jsObj.getString("messageid"));
                    msginfo.setMessageTitle(jsObj.getString("meaasgeTitle"));
                    // textContent is read through PreferencesUtils.isNull rather than getString.
                    msginfo.setTextContent(PreferencesUtils.isNull(jsObj, "textContent"));
                    msginfo.setImgContent(jsObj.getString("imgContent"));
                    try {
                        msginfo.setAudioLong(Integer.parseInt(jsObj.getString("audioLong")));
                        // audioContent is URL-decoded twice. A failure in either audio field sets
                        // the length to 0 and the content to empty.
                        msginfo.setAudioContent(URLDecoder.decode(URLDecoder.decode(jsObj.getString("audioContent"))));
                    } catch (Exception e) {
                        msginfo.setAudioLong(0);
                        msginfo.setAudioContent("");
                    }
                    msginfo.setNotifyUrl(jsObj.getString("notifyUrl"));
                    // convert2Int supplies 0 when level is not a number; statisticMark below works
                    // the same way.
                    msginfo.setLevel(StringUtils.convert2Int(jsObj.getString("level"), 0));
                    msginfo.setNote(jsObj.getString("note"));
                    msginfo.setNotifyClassify(jsObj.getString("notifyClassify"));
                    msginfo.setStatisticMark(StringUtils.convert2Int(jsObj.getString("statisticMark"), 0));
                    try {
                        msginfo.setStatisticSumCount(Integer.parseInt(jsObj.getString("statisticSumCount")));
                    } catch (Exception e) {
                        msginfo.setStatisticSumCount(0);
                    }

                    try {
                        msginfo.setUnconfirmedCount(Integer.parseInt(jsObj.getString("unconfirmedCount")));
                    } catch (Exception e) {
                        msginfo.setUnconfirmedCount(0);
                    }

                    msginfo.setStatisticConfirmType(PreferencesUtils.isInt(jsObj, "statisticConfirmType"));
                    // Parsed without a guard, so a non-numeric messageDate ends the loop through
                    // the outer catch.
                    msginfo.setMessageDate(Long.parseLong(jsObj.getString("messageDate")));
                    msginfo.setAccountType(PreferencesUtils.isInt(jsObj, "accountType"));
                    msginfo.setSignaturetype(jsObj.getString("signaturetype"));
                    msginfo.setTotype(jsObj.getString("totype"));
                    msginfo.setSenderJID(jsObj.getString("senderJID"));
                    // On the unconfirmed tab (index 2, or index 1 for user types 70 and 80), notices
                    // whose senderJID is the current account are skipped. The user's own notices
                    // therefore never appear as waiting for their confirmation.
                    boolean isAdd = false;
                    if (tab == 2 || (tab == 1 && hasNoSentTab())) {
                        if (jsObj.getString("senderJID").equals(account)) {
                            isAdd = true;
                        } else {
                            isAdd = false;
                        }
                    } else {
                        isAdd = false;
                    }

                    // isAdd true means the row is left out; all other rows are appended.
                    if (!isAdd) {
                        messages.add(msginfo);
                    }
                }
                // Counts the raw reply length, so skipped rows still count. With pageSize 10, a
                // reply of 10 items enables load-more and a reply of 7 disables it.
                if (messages.size() != 0 && messageArray.length() >= pageSize) {
                    listView.setPullLoadEnable(true);// 有更多数据
                } else {
                    listView.setPullLoadEnable(false);// 无更多数据
                }
                notificationAdapter.notifyDataSetChanged();
                // Scrolls to the top only for page 1, so load-more keeps the user's position.
                if (pageIndex == 1)
                    listView.setSelection(0);
            } catch (Exception e) {
            }
        } finally {
            // Runs on every path, including the stale-tab return and caught exceptions.
            refreshEmptyState();
            refreshListView.finishRefresh();
        }
    }

}
