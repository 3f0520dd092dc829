/*
 * Renders the inspection home screen: today's date and weekday, school-wide task counts, an
 * expired-task notice and the user's own pending checks, each tappable to open a list screen.
 * getData loads a HomeBean through InspectionOperator; success and fail both end in
 * updateOnScreenState, which draws from homeData. The more icon opens a popup menu that dims the
 * window and answers through handler messages to open web pages or undo the dimming. Later resumes
 * reload quietly, and onDestroy cancels this activity's requests and queued messages.
 */
package com.campus.inspection.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.campus.activity.ABaseActivity;
import com.campus.activity.DateUtil;
import com.campus.activity.WebviewActivity;
import com.campus.http.NetworkControl;
import com.campus.http.okgo.OKGoEvent;
import com.campus.inspection.InspectionConstant;
import com.campus.inspection.InspectionOperator;
import com.campus.inspection.bean.HomeBean;
import com.campus.inspection.view.InspectionPopupWindow;
import com.campus.scan.ScanActivity;
import com.lzy.okgo.OkGo;
import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Utils;

public class HomeActivity extends ABaseActivity implements View.OnClickListener {
    private ImageView backButton, moreIcon, scanIcon;
    private TextView titleText, dateText, needCheckNumText, completeNumText,
            abnormalNumText, outdateText, mineText, mineDesText, enterText;
    /**
     * Null until a load returns; fail fills it only when nothing has loaded yet.
     */
    private HomeBean homeData;
    /**
     * Lets onResume skip reloading on the first resume.
     */
    private boolean firstResume = true;
    private OKGoEvent loadEvent = generateEvent("加载中...", "加载失败", null);

    @Override
    public int setLayoutId() {
        return R.layout.inspection_activity_home;
    }

    @Override
    public void initView() {
        Utils.initSystemBar(this, getResources().getColor(R.color.color_blue));
        backButton = (ImageView) findView(R.id.iv_back);
        backButton.setOnClickListener(this);

        titleText = (TextView) findView(R.id.tv_title);
        // A missing or empty title extra falls back to the default title.
        String title = getIntent().getStringExtra("title");
        titleText
                .setText(TextUtils.isEmpty(title) ? "日常巡检" : title);

        moreIcon = (ImageView) findView(R.id.iv_more);
        moreIcon.setOnClickListener(this);

        dateText = (TextView) findView(R.id.tv_date);

        findView(R.id.ll_needcheck).setOnClickListener(this);
        needCheckNumText = (TextView) findView(R.id.tv_needchecknum);
        findView(R.id.ll_complete).setOnClickListener(this);
        completeNumText = (TextView) findView(R.id.tv_completenum);
        findView(R.id.ll_abnormal).setOnClickListener(this);
        abnormalNumText = (TextView) findView(R.id.tv_abnormalnum);

        outdateText = (TextView) findView(R.id.tv_outdate);
        // Hidden until the data reports at least one expired task.
        outdateText.setVisibility(View.INVISIBLE);
        outdateText.setOnClickListener(this);

        mineText = (TextView) findView(R.id.tv_mine);
        mineText.setOnClickListener(this);
        mineDesText = (TextView) findView(R.id.tv_minedes);
        mineDesText.setOnClickListener(this);

        scanIcon = (ImageView) findView(R.id.iv_scan);
        scanIcon.setOnClickListener(this);

        enterText = (TextView) findView(R.id.tv_enter);
        enterText.setOnClickListener(this);
    }

    @Override
    public void getData() {
        new InspectionOperator(this, loadEvent).getHomePageData();
    }

    @Override
    public void fail(int type, Object str) {
        // On failure with no earlier data, a blank HomeBean carrying the device time is shown so
        // the date row still fills; on later failures the earlier data is kept as it is.
        if (homeData == null) {
            homeData = new HomeBean();
            homeData.setCurrenttime(System.currentTimeMillis());
            updateOnScreenState();
        }
    }

    @Override
    public void success(Object data) {
        homeData = (HomeBean) data;
        updateOnScreenState();
    }

    private void updateOnScreenState() {
        if (homeData != null) {
            String dateString = Utils.formatDate(homeData.getCurrenttime(),
                    "yyyy-MM-dd");
            String weekString = DateUtil.getWeekDate(this, homeData.getCurrenttime());
            dateText.setText(dateString + "   " + weekString);
            showStatistics();
            // The text is always set but only shown when the expired count is above zero, e.g. 3
            // shows it and 0 hides it.
            outdateText.setText("本校昨天有" + homeData.getDeadchecknum() + "个任务过期");
            if (homeData.getDeadchecknum() > 0) {
                outdateText.setVisibility(View.VISIBLE);
            } else {
                outdateText.setVisibility(View.INVISIBLE);
            }
            mineText.setText("我的待完成任务(" + homeData.getMypointnum() + ")");
            mineDesText.setText("共" + homeData.getMyallchecknum() + "个巡检项，"
                    + homeData.getMydaychecknum() + "个日检，"
                    + homeData.getMyweekchecknum() + "个周检，"
                    + homeData.getMymonthdchecknum() + "个月检");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_more:
                showMorePopup();
                break;
            case R.id.ll_needcheck:
                // The three counters pass 0, 1 and 2 to OrgTaskActivity, in the order pending,
                // complete, abnormal.
                OrgTaskActivity.startActivity(this, 0);
                break;
            case R.id.ll_complete:
                OrgTaskActivity.startActivity(this, 1);
                break;
            case R.id.ll_abnormal:
                OrgTaskActivity.startActivity(this, 2);
                break;
            case R.id.tv_outdate:
                PlaceHistoryActivity.startActivity(this, InspectionConstant.HISTORY_ORG_PLACE_OUTDATE, null, "");
                break;
            case R.id.tv_mine:
            case R.id.tv_minedes:
                PlaceTodayActivity.startActivity(this, InspectionConstant.TODAY_PLACE, null);
                break;
            case R.id.iv_scan:
                Intent sIntent = new Intent(this, ScanActivity.class);
                sIntent.putExtra("from", 1);
                startActivity(sIntent);
                break;
            case R.id.tv_enter:
                startActivity(new Intent(this, OfflineUploadActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 显示任务统计
     */
    private void showStatistics() {
        // Each count is joined to an empty string because setText with a plain int would be read
        // as a resource id.
        needCheckNumText.setText(homeData.getNeedchecknum() + "");
        completeNumText.setText(homeData.getCompletechecknum() + "");
        abnormalNumText.setText(homeData.getAbnormalnum() + "");
    }

    /**
     * 显示更多菜单
     */
    private void showMorePopup() {
        InspectionPopupWindow popupWindow = new InspectionPopupWindow(this,
                handler, 0);
        // 弹窗位置，设置在标题右侧
        int popLocationY = 0, popLocationX = 0;
        int[] localCoords = new int[2];
        moreIcon.getLocationOnScreen(localCoords);
        moreIcon.measure(0, 0);
        // Y is the icon's top on screen plus its height minus 15 dp, e.g. top 60 px and height 100
        // px on a 3x screen give 60 + 100 - 45 = 115 px; X is 4 dp in from the right edge because
        // of the RIGHT gravity.
        popLocationY = localCoords[1] + moreIcon.getHeight()
                - PreferencesUtils.dip2px(this, 15.0f);
        popLocationX = PreferencesUtils.dip2px(this, 4.0f);
        popupWindow.showAtLocation((View) findViewById(R.id.root), Gravity.TOP
                | Gravity.RIGHT, popLocationX, popLocationY);

        // 显示窗口时蒙版效果
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The window stays dimmed until the popup sends message 99.
        lp.alpha = 0.5f; // 透明度
        getWindow().setAttributes(lp);
    }

    /**
     * 处理弹窗菜单发来的消息
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Messages 0 to 2 open the web page of the same number through openWebPage; 99
                // undoes the 0.5 alpha set in showMorePopup.
                switch (msg.what) {
                    case 0:
                        // 打开排班
                        openWebPage(0);
                        break;
                    case 1:
                        openWebPage(1);
                        break;
                    case 2:
                        openWebPage(2);
                        break;
                    case 99:
                        // 去除显示窗口时蒙版效果
                        WindowManager.LayoutParams lp = getWindow()
                                .getAttributes();
                        lp.alpha = 1f; // 透明度
                        getWindow().setAttributes(lp);
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void openWebPage(int type) {
        Intent webviewIntent = new Intent(this, WebviewActivity.class);
        String title = "", url = "";
        // Type 0 uses the school arrangement URL and lets the web page supply the title; type 1
        // loads page 3, and any other type loads page 4 with an orientation extra.
        if (type == 0) {
            title = "巡检排班详情";
            url = InspectionConstant.getInspectionWebUrl(InspectionConstant.ARRANGE_SCHOOL, "");
            webviewIntent.putExtra("useWebTitle", true);
        } else if (type == 1) {
            // 统计
            title = "巡检统计";
            url = InspectionConstant.getInspectionWebUrl(3, "");
        } else {
            // 报表
            title = "问题报表";
            url = InspectionConstant.getInspectionWebUrl(4, "");
            webviewIntent.putExtra("orientation", 1);
        }
        webviewIntent.putExtra("title", title);
        webviewIntent.putExtra("url", url);
        startActivity(webviewIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume right after creation is skipped; later ones, e.g. on return from a task
        // list, reload without the loading view and only when the network is available.
        if (firstResume) {
            firstResume = false;
        } else {
            setIsShowLoadingView(false);
            if (NetworkControl.getNetworkState(this)) {
                getData();
            }
        }
        // Cleared on every resume, the first one included.
        InspectionConstant.CHECK_USERCODE = "";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels OkGo requests whose tag is this activity.
        OkGo.getInstance().cancelTag(this);
        try {
            // 移除未处理的消息
            handler.removeMessages(0);
            handler.removeMessages(1);
            handler.removeMessages(2);
            handler.removeMessages(99);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
