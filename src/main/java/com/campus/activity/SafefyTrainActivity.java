/*
 * Shows the paged list of safety plans and keeps each plan's run status current. loadTrainList
 * requests the current page, and its callback parses the response into trainList, which the
 * adapter shows, while toggling the refresh and load-more indicators. The update button reloads
 * the current page, pull-to-refresh resets to page 1, and the load-more text increments page
 * first. A receiver registered in onCreate and removed in onDestroy listens for
 * SafefyTrainActivity_Broad and sets the run status of one item by index.
 */
package com.campus.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.adapter.SafeListDataAdapter;
import com.campus.application.MyApplication;
import com.campus.broadcast.BroadInterFace;
import com.campus.broadcast.BroadProc;
import com.campus.conmon.HttpGetNetData;
import com.campus.conmon.SafeTrainStruct;
import com.campus.conmon.Utils;
import com.campus.wheel.widget.PullToRefreshView;
import com.mx.garrano.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 安全预案
 *
 */
public class SafefyTrainActivity extends BaseListActivity implements PullToRefreshView.OnHeaderRefreshListener, View.OnClickListener {
    /**
     * Broadcast action the receiver matches. Senders put the item position under SAFE_IDX and the
     * new run status under sAFE_SATUS.
     */
    public static String SafefyTrainActivity_Broad = "com.campus.activity.SafefyTrainActivity";

    public static String SAFE_IDX = "safe_idx";
    public static String sAFE_SATUS = "safe_status";
    private ArrayList<SafeTrainStruct> trainList = new ArrayList<SafeTrainStruct>();

    private SafeListDataAdapter adapter;

    private int page = 1;

    private BroadProc broadProc;

    PullToRefreshView refreshView;

    /**
     * 注册广播
     */
    private void registerBroadcast() {
        try {
            // Only the two-argument proc does anything: it passes the intent to
            // handleStatusBroadcast. The no-argument variant is ignored.
            broadProc = new BroadProc();
            broadProc.setOnProc(new BroadInterFace() {

                @Override
                public void proc(String title, Intent intent) {
                    handleStatusBroadcast(intent);
                }

                @Override
                public void proc() {
                }
            });
            // Registered for this one action only; unregisterBroadcast in onDestroy removes it.
            registerReceiver(broadProc, new IntentFilter(SafefyTrainActivity_Broad));
        } catch (Exception e) {

        }
    }

    /**
     * 设置加载更多可见
     *
     * @param visibility 可见
     */
    private void setLoadMoreVisibility(int visibility) {
        // Unlike the other view helpers, this has no try, so a missing loadmore_layout throws to
        // the caller.
        findViewById(R.id.loadmore_layout).setVisibility(visibility);
    }

    /**
     * 设置刷新可见
     *
     * @param visibilityButton   更新按钮
     * @param visibilityProgress 进度
     */
    private void toggleRefreshViews(int visibilityButton, int visibilityProgress) {
        try {
            findViewById(R.id.button_update).setVisibility(visibilityButton);
            findViewById(R.id.refreash_progress).setVisibility(visibilityProgress);
        } catch (Exception e) {

        }
    }

    /**
     * 处理状态广播
     *
     * @param intent 传入的广播
     */
    private void handleStatusBroadcast(Intent intent) {
        try {
            // -1 is the default when the extra is missing and means no change. The index is a
            // position in trainList as currently loaded; an out-of-range index throws and is
            // swallowed, leaving the list as it was.
            int idx = intent.getIntExtra(SAFE_IDX, -1);
            if (idx != -1) {
                String safeStatus = intent.getStringExtra(sAFE_SATUS);
                trainList.get(idx).setYaRunType(safeStatus);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {

        }
    }

    /**
     * 解析列表
     *
     * @param result 网络请求传入的数据
     */
    private void parseTrainList(String result) {
        try {
            if (result.length() <= 0) {
                Toast.makeText(SafefyTrainActivity.this, DateUtil.getString(SafefyTrainActivity.this, R.string.net_work_erro), Toast.LENGTH_SHORT).show();
            } else {
                // The list is cleared before parsing, so a malformed response leaves it empty or
                // partly filled. The catch still notifies the adapter so the screen matches the
                // data.
                trainList.clear();
                JSONObject data = new JSONObject(result);
                JSONArray jData = data.getJSONObject("data").getJSONArray("solutionTaskList");
                for (int i = 0; i < jData.length(); i++) {
                    JSONObject jo = jData.getJSONObject(i);
                    SafeTrainStruct vojo = new SafeTrainStruct();
                    vojo.setYaCode(Utils.isNull(jo, "yaCode"));
                    vojo.setYaCreateTime(Utils.isNull(jo, "yaCreateTime"));
                    vojo.setYaLeverCodeName(Utils.isNull(jo, "yaLeverCodeName"));
                    vojo.setYaMuDi(Utils.isNull(jo, "yaMuDi"));
                    vojo.setYaOrgCode(Utils.isNull(jo, "yaOrgCode"));
                    vojo.setYaRunType(Utils.isNull(jo, "yaRunType"));
                    vojo.setYaTitle(Utils.isNull(jo, "yaTitle"));
                    vojo.setYaTypeCodeName(Utils.isNull(jo, "yaTypeCodeName"));
                    trainList.add(vojo);

                }
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置读取状态指示
     *
     * @param param 是否读取
     */
    private void setLoadingIndicator(boolean param) {
        try {
            // true hides the load-more text and shows the spinner while a request runs; false
            // restores the text.
            if (param) {
                findViewById(R.id.loadmore_txt).setVisibility(View.GONE);
                findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.loadmore_txt).setVisibility(View.VISIBLE);
                findViewById(R.id.progressBar1).setVisibility(View.GONE);
            }

        } catch (Exception e) {

        }
    }

    /**
     * 解除广播注册
     */
    private void unregisterBroadcast() {
        try {
            if (broadProc != null) {
                unregisterReceiver(broadProc);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 设置头部
     *
     * @param title 标题
     */
    private void setupHeader(String title) {
        findViewById(R.id.left_back_layout).setOnClickListener(this);
        findViewById(R.id.left_back_layout).setOnClickListener(this);

        TextView content = (TextView) findViewById(R.id.content_info);
        content.setText(title);
    }

    /**
     * 读取列表内容
     */
    private void loadTrainList() {
        try {
            MyApplication app = (MyApplication) getApplication();
            // Reads the page field when the request is made, so callers set page before calling.
            app.getNetInterFace().getSafeTrainList(page, new HttpGetNetData.HttpGetInterFace() {

                @Override
                public void onStart() {
                    setLoadingIndicator(true);
                    toggleRefreshViews(View.GONE, View.VISIBLE);
                }

                @Override
                public void onResult(String result) {
                    // After parsing, the update button returns, the load-more footer is hidden and
                    // the load-more text comes back, whatever the outcome.
                    parseTrainList(result);
                    toggleRefreshViews(View.VISIBLE, View.GONE);
                    setLoadMoreVisibility(View.GONE);
                    setLoadingIndicator(false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置更新按钮
     */
    private void setupUpdateButton() {
        try {
            ImageView b = (ImageView) findViewById(R.id.button_update);
            b.setOnClickListener(this);
            b.setVisibility(View.VISIBLE);
        } catch (Exception e) {

        }
    }

    /**
     * 初始化列表
     */
    private void initList() {
        try {
            setupUpdateButton();
            refreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);

            adapter = new SafeListDataAdapter(this, trainList);
            setListAdapter(adapter);
            getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        System.out.println(view.getLastVisiblePosition() + "===" + view.getCount());
                        // Example with 20 items: once scrolling stops with position 19 as the last
                        // visible row, the footer is shown.
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            setLoadMoreVisibility(View.VISIBLE);
                        }
                    }
                }

                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    try {
                        int lastInScreen = view.getLastVisiblePosition();
                        // Hidden again when the last visible position is second-to-last, e.g. 18
                        // of 20, so scrolling one row back up removes the footer.
                        if (lastInScreen == totalItemCount - 2) {
                            setLoadMoreVisibility(View.GONE);
                        }
                    } catch (Exception e) {

                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * 列表加载更多
     */
    private void setupLoadMore() {
        try {
            findViewById(R.id.loadmore_txt).setOnClickListener(this);
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.left_back_layout:
            case R.id.back_btn:
            case R.id.content_info:
                finish();
                break;

            case R.id.loadmore_txt:
                // page is increased before the request, so the request asks for the next page. The
                // update button below reloads the current page unchanged.
                page++;
                loadTrainList();
                break;
            case R.id.button_update:
                loadTrainList();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            setContentView(R.layout.campus_res_dir_activity);
            setupHeader(DateUtil.getString(SafefyTrainActivity.this, R.string.safetrain));
            setupLoadMore();
            // initList must run before the next two lines: refreshView has to exist before its
            // listener is set. The receiver is registered after the adapter exists, so a status
            // broadcast can notify it. An exception skips every later step, including
            // registration.
            initList();
            loadTrainList();
            refreshView.setOnHeaderRefreshListener(this);
            registerBroadcast();
            Utils.showDevceTip(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterBroadcast checks for null and swallows errors, so a receiver that was never
        // registered raises nothing here.
        unregisterBroadcast();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Pull-to-refresh always returns to the first page.
        page = 1;
        loadTrainList();
    }
}
