/*
 * Shows the broadcast resource directory as a list. On create it sets the title, registers a
 * receiver that closes the screen on the "res_broadcast" action, and builds the adapter over
 * resList. It then fetches the directory through the application's network interface. While the
 * fetch runs, the refresh icon is swapped for a progress image. handleResponse then rebuilds
 * resList from a JSON array, skipping level "1" entries, and switches the empty helper between
 * content, empty and fail views. Pull-to-refresh, the refresh icon and the fail-view retry all
 * re-run the same request. An empty response may instead hand over to ResListActivity when
 * Constant.isDirectConnect is true.
 */
package com.campus.broadcast.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.DateUtil;
import com.campus.application.MyApplication;
import com.campus.broadcast.BroadInterFace;
import com.campus.broadcast.BroadProc;
import com.campus.broadcast.Constant;
import com.campus.broadcast.adapter.DataAdapter;
import com.campus.conmon.HttpGetNetData;
import com.campus.conmon.ResDataStruction;
import com.campus.empty.CommonEmptyHelper;
import com.campus.http.NetworkControl;
import com.campus.wheel.widget.PullToRefreshView;
import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 目录显示
 */
public class ResDirActivity extends BaseListActivity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener {
    /*****************************************
     * 变量引用
     *****************************************************/
    private ArrayList<ResDataStruction> resList = new ArrayList<ResDataStruction>();
    /**
     * Created in initViews over the same resList instance, so it shows list changes only after
     * notifyDataSetChanged. onCreate calls initViews before the first request, so the adapter
     * exists when a response arrives.
     */
    private DataAdapter adapter;
    /**
     * Wraps refreshView and the list view and decides which of the content, empty and fail views
     * is visible.
     */
    private CommonEmptyHelper emptyHelper;
    /**
     * Holds the "title" extra, which is null when absent; onCreate then shows the broad_title
     * string instead.
     */
    private String title = "";

    /*****************************************
     * 网络请求数据
     *****************************************************/
    private void requestResDirList() {
        try {
            // The cast assumes the app's Application class is MyApplication; any exception while
            // starting the request is only printed.
            MyApplication application = (MyApplication) getApplication();
            application.getNetInterFace().getResDirList(new HttpGetNetData.HttpGetInterFace() {

                @Override
                public void onStart() {
                    // While loading, the refresh icon is hidden and the progress image shown;
                    // onResult reverses this.
                    toggleLoadingViews(View.GONE, View.VISIBLE);
                }

                @Override
                public void onResult(String result) {
                    // The response is parsed before the icons are restored, so the list and the
                    // empty or fail view are already updated when the refresh icon reappears.
                    handleResponse(result);
                    toggleLoadingViews(View.VISIBLE, View.GONE);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first argument sets the refresh icon's visibility and the second the progress image's;
     * any failure, such as a layout lacking these ids, is silently ignored.
     */
    private void toggleLoadingViews(int refreshVisibility, int progressVisibility) {
        try {
            findViewById(R.id.img_refreash).setVisibility(refreshVisibility);
            findViewById(R.id.img_refreash_progress).setVisibility(progressVisibility);
        } catch (Exception e) {
        }
    }

    /**
     * 处理目录数据
     *
     * @param result
     */
    private void handleResponse(String result) {
        try {
            // An empty string counts as a failed request and goes to the else branch. A null
            // result throws here and ends in the catch, which shows fail view 1.
            if (result.length() > 0) {
                // Cleared only once a non-empty response arrives, so a failed refresh leaves the
                // previous entries in resList.
                resList.clear();
                JSONArray resInfo;
                JSONObject resJsonObj;
                resInfo = new JSONArray(result);
                for (int i = 0; i < resInfo.length(); i++) {
                    resJsonObj = resInfo.getJSONObject(i);
                    String level = PreferencesUtils.isNull(resJsonObj, "level");
                    // Entries whose level is "1" are skipped and every other level becomes a row.
                    // For example, levels "1", "2", "2" give two rows.
                    if (!"1".equals(level)) {
                        ResDataStruction struction = new ResDataStruction();
                        struction.resname = PreferencesUtils.isNull(resJsonObj, "name");
                        struction.resid = PreferencesUtils.isNull(resJsonObj, "id");
                        struction.content = PreferencesUtils.isNull(resJsonObj, "text");
                        // The c3 key fills timelength and icon fills resType, the same fields
                        // ResListActivity fills from its rms* keys.
                        struction.timelength = PreferencesUtils.isNull(resJsonObj, "c3");
                        struction.resType = PreferencesUtils.isNull(resJsonObj, "icon");
                        resList.add(struction);
                    }
                }

                // A response whose entries are all level "1", or an empty array, ends up showing
                // the empty view.
                if (resList.size() == 0) {
                    emptyHelper.showEmptyView("暂无资源");
                } else {
                    emptyHelper.showContentView();
                }
                // Notified after the view switch so the adapter re-reads the cleared and refilled
                // list.
                adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(ResDirActivity.this, DateUtil.getString(this, R.string.net_work_erro), Toast.LENGTH_SHORT)
                        .show();
                // In direct-connect mode a failed directory fetch hands over to ResListActivity
                // with from=1, which loads resources through BroadUtil. This screen then finishes,
                // but the fail view below is still applied first.
                if (Constant.isDirectConnect(this)) {
                    Intent intent = new Intent(this, ResListActivity.class);
                    intent.putExtra("from", 1);
                    startActivity(intent);
                    finish();
                }

                // Fail view type 0 is used when NetworkControl reports no network and type 1
                // otherwise; both retry through retryListener.
                if (!NetworkControl.getNetworkState(this)) {
                    emptyHelper.showFailView(0, retryListener);
                } else {
                    emptyHelper.showFailView(1, retryListener);
                }
            }
        } catch (Exception e) {
            // A malformed JSON array or a null result lands here, possibly after resList was
            // cleared or partly refilled, so the adapter is refreshed before the fail view is
            // shown.
            e.printStackTrace();
            adapter.notifyDataSetChanged();
            emptyHelper.showFailView(1, retryListener);
        }
    }

    /*****************************************
     * 绑定控件
     *****************************************************/

    /**
     * 显示标题
     */
    private void showTitle(String title) {
        // The back area is wired here rather than in initListeners; onClick finishes the activity
        // for it.
        findViewById(R.id.left_back_layout).setOnClickListener(this);
        TextView name = ((TextView) findViewById(R.id.content_info));
        name.setText(title);
    }

    /**
     * Given to every fail view; a retry re-runs the full directory request.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            requestResDirList();
        }
    };

    /**
     * 绑定刷新控件
     */
    private void setupRefreshButton() {
        try {
            // Makes the refresh icon visible and routes its clicks to onClick, which requests the
            // directory again.
            ImageView view = (ImageView) findViewById(R.id.img_refreash);
            view.setOnClickListener(this);
            view.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    /**
     * 绑定搜索控件
     */
    private void initViews() {
        try {
            // Reuses the title bar's stop_pre_now button as a 25dp search icon; the layout-params
            // cast assumes its parent is a RelativeLayout.
            Button rightButton = ((Button) findViewById(R.id.stop_pre_now));
            rightButton.setBackgroundResource(R.drawable.btn_title_search);
            rightButton.setText("");
            RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) rightButton.getLayoutParams();
            para.width = PreferencesUtils.dip2px(this, 25);
            para.height = PreferencesUtils.dip2px(this, 25);
            rightButton.setLayoutParams(para);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(this);

            /*****************************************
             * 刷新
             *****************************************************/
            setupRefreshButton();
            // onCreate uses refreshView right after initViews returns, so initViews must run
            // before showFooter and the header listener are set. The try covers all of initViews,
            // so an earlier exception leaves refreshView, adapter and emptyHelper unset.
            refreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
            /*****************************************
             * 数据
             *****************************************************/
            adapter = new DataAdapter(ResDirActivity.this, resList);
            setListAdapter(adapter);

            /*****************************************
             * 空提示
             *****************************************************/
            emptyHelper = new CommonEmptyHelper(refreshView, getListView());

            // When scrolling stops, the last visible position and the item count are printed to
            // standard output.
            getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        System.out.println(view.getLastVisiblePosition() + "===" + view.getCount());

                        if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }

            });
        } catch (Exception e) {
        }
    }

    /**
     * 收到通知时关闭本页面
     */
    private BroadProc receiver;

    /**
     * Any broadcast with action "res_broadcast" finishes this screen. The receiver is kept in a
     * field so onDestroy can unregister it.
     */
    private void registerCloseReceiver() {
        try {
            receiver = new BroadProc();
            receiver.setOnProc(new BroadInterFace() {

                @Override
                public void proc(String action, Intent intent) {
                    // The action and intent are ignored; the filter already limits which
                    // broadcasts arrive.
                    finish();
                }

                @Override
                public void proc() {
                }

            });
            registerReceiver(receiver, new IntentFilter("res_broadcast"));
        } catch (Exception e) {
        }
    }

    /**
     * 设置页面监听
     */
    private void initListeners() {
        try {
            findViewById(R.id.loadmore_txt).setOnClickListener(this);
            // Registered during onCreate and paired with unregisterReceiver in onDestroy.
            registerCloseReceiver();
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View view) {
        // The back button, back area and title text all close the screen. The search icon opens
        // SearchActivity with no extras, so its search type and source both default to 0.
        switch (view.getId()) {
            case R.id.left_back_layout:
            case R.id.back_btn:
            case R.id.content_info:
                finish();
                break;
            case R.id.stop_pre_now:
                startActivity(new Intent(ResDirActivity.this, SearchActivity.class));
                break;
            case R.id.img_refreash:
                requestResDirList();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, which Android requires for window features.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        try {
            setContentView(R.layout.campus_res_dir_activity);
            title = getIntent().getStringExtra("title");

            if (title != null && title.length() > 0) {
                showTitle(title);
            } else {
                showTitle(DateUtil.getString(this, R.string.broad_title));
            }
            // Listeners and views are set up before the first request, so the adapter, emptyHelper
            // and refreshView exist when the callback runs. The footer is hidden because the
            // directory comes in a single unpaged request.
            initListeners();
            initViews();
            refreshView.showFooter(View.GONE);
            requestResDirList();
            refreshView.setOnHeaderRefreshListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            if (receiver != null) {
                // receiver is null only if registerCloseReceiver failed before creating it.
                // Unregistering is guarded and its exceptions are printed, so super.onDestroy is
                // still reached.
                unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    public static boolean showResList = true;
    /**
     * Assigned in initViews; onCreate uses it for showFooter and the header refresh listener.
     */
    PullToRefreshView refreshView;

    /**
     * 刷新事件
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A header pull reloads the whole directory, the same as the refresh icon.
        requestResDirList();
    }
}
