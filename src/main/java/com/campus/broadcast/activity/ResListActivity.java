/*
 * Lists broadcast resources either for one resource code (listType 0) or for a search term
 * (listType 1). The "from" extra picks the source: 1 loads direct-broadcast resources through
 * BroadUtil, and anything else uses the application's network interface. reload dispatches on
 * listType. The network path feeds parseResults, which treats 10 rows as a full page and appends
 * to resList. The BroadUtil path is given resList directly and reports through asyncCallback. page
 * is shared state: pull-to-refresh and the refresh icon reset it to 1, while load-more and the
 * loadmore text increment it. A "com.reslist.close" broadcast, sent by SearchActivity, finishes
 * this screen.
 */
package com.campus.broadcast.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.campus.activity.DateUtil;
import com.campus.application.MyApplication;
import com.campus.broadcast.BroadInterFace;
import com.campus.broadcast.BroadProc;
import com.campus.broadcast.BroadUtil;
import com.campus.broadcast.adapter.ResListDataAdapter;
import com.campus.conmon.HttpGetNetData;
import com.campus.conmon.ResDataStruction;
import com.campus.empty.CommonEmptyHelper;
import com.campus.http.NetworkControl;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.view.RTPullListView;
import com.mx.garrano.view.xlistview.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/****************************************************************************************
 * 资源列表（外部直接点击对应的广播资源跳转过来的）
 ***************************************************************************************/
public class ResListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Backs the adapter. It is also handed to BroadUtil, and asyncCallback.onSuccess only notifies
     * the adapter, so rows from that path reach the screen through this list.
     */
    private ArrayList<ResDataStruction> resList = new ArrayList<ResDataStruction>();
    public static String RES_CODE = "res_code";// 该资源对应的资源编号reid
    public static String RES_TITLE = "res_title";// 该资源的名称
    public static String RES_LIST_TYPE = "res_list_type"; // 资源获取方式（0：外部直接点击对应的广播资源跳转过来的；
    // 1：搜索的）
    public static String RES_SEARCH_CONTEN = "res_search_conten";// 搜索的内容
    /**
     * readIntentExtras overwrites this value with the RES_LIST_TYPE extra, which defaults to 0
     * when the extra is absent.
     */
    private int listType = 1; // 默认搜索按钮进入
    private BroadProc receiver;
    private ResListDataAdapter adapter;
    /**
     * Public static, so it holds the last RES_CODE read by any instance. loadNetworkData reads the
     * code from the intent rather than from this field.
     */
    public static String reid = ""; // 资源编号
    private CommonEmptyHelper emptyHelper;
    /**
     * 1 selects the BroadUtil direct-broadcast path. The value is also set as the adapter type and
     * passed on to SearchActivity.
     */
    private int fromSource = 0;
    /**
     * The outer pull-to-refresh container; listView sits inside it and supplies only the load-more
     * footer.
     */
    private RTPullListView pullListView;
    private XListView listView;
    /**
     * 1-based page number, sent with network requests and used in parseResults' full-page check.
     */
    private int page = 1;

    /**
     * 接收传递参数
     */
    private void readIntentExtras() {
        try {
            // The default here is 0, so an intent without RES_LIST_TYPE lists by resource code.
            listType = getIntent().getIntExtra(RES_LIST_TYPE, 0);
            reid = getIntent().getStringExtra(RES_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first argument sets the refresh icon's visibility and the second the progress image's;
     * failures are printed and ignored.
     */
    private void toggleLoadingViews(int refreshVisibility, int progressVisibility) {
        try {
            findViewById(R.id.img_refreash).setVisibility(refreshVisibility);
            findViewById(R.id.img_refreash_progress).setVisibility(progressVisibility);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***************************************
     * 解析处理服务器数据
     * @param result
     * *************************************************/
    private void parseResults(String result) {
        try {
            if (result.length() > 0) {
                // Only page 1 clears the list; later pages append, so resList holds every page
                // loaded so far.
                if (page == 1) {
                    resList.clear();
                }
                JSONArray array;
                JSONObject resObj;
                JSONObject obj;
                // The response must be an object holding a "ResInfo" array; anything else throws
                // into the catch below.
                obj = new JSONObject(result);
                array = obj.getJSONArray("ResInfo");
                for (int i = 0; i < array.length(); i++) {
                    resObj = array.getJSONObject(i);
                    ResDataStruction struction = new ResDataStruction();
                    struction.resType = PreferencesUtils.isNull(resObj, "rmsTypeCode");
                    // Only entries with type code GB002 become rows; other types are dropped.
                    if ("GB002".equals(struction.resType)) {
                        struction.resname = PreferencesUtils.isNull(resObj, "rmsTitle");
                        struction.resid = PreferencesUtils.isNull(resObj, "rmsCode");
                        struction.content = PreferencesUtils.isNull(resObj, "rmsDesc");
                        struction.timelength = PreferencesUtils.isNull(resObj, "rmsTimeLong");
                        struction.respath = PreferencesUtils.isNull(resObj, "rmsPath");
                        resList.add(struction);
                    }
                }

                // Load-more stays on only while the list holds exactly page*10 rows. For example,
                // page 2 with 20 rows enables it. A page of 10 entries where 2 are not GB002
                // leaves 8 rows and disables it.
                if (resList.size() == page * 10) {
                    listView.setPullLoadEnable(true);
                } else {
                    listView.setPullLoadEnable(false);
                }

                if (resList.size() == 0) {
                    emptyHelper.showEmptyView("暂无相关资源");
                } else {
                    emptyHelper.showContentView();
                }
                adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(ResListActivity.this, DateUtil.getString(this, R.string.net_work_erro), Toast.LENGTH_SHORT)
                        .show();
                // After page 1, a failed request only toasts: the loaded rows and content view
                // stay, and page keeps its incremented value.
                if (page < 2) {
                    if (!NetworkControl.getNetworkState(this)) {
                        // Fail view type 0 is used when NetworkControl reports no network and type
                        // 1 otherwise.
                        emptyHelper.showFailView(0, retryListener);
                    } else {
                        emptyHelper.showFailView(1, retryListener);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            adapter.notifyDataSetChanged();
            // A parse error shows the fail view on any page.
            emptyHelper.showFailView(1, retryListener);
        }
    }

    // 网络数据请求
    private void loadNetworkData() {
        try {
            // With source 1, BroadUtil requests the current page with a size of 10 and reports
            // through asyncCallback instead of parseResults.
            if (fromSource == 1) {
                // 直放广播
                BroadUtil broadUtil = new BroadUtil(this, asyncCallback, 1);
                broadUtil.getDirectRes(resList, page, 10);
            } else {
                // 普通广播
                MyApplication application = (MyApplication) getApplication();
                // The resource code is read again from the intent rather than from reid.
                application.getNetInterFace().getResList(page, getIntent().getStringExtra(RES_CODE),
                        new HttpGetNetData.HttpGetInterFace() {

                            @Override
                            public void onStart() {
                                toggleLoadingViews(View.GONE, View.VISIBLE);
                            }

                            @Override
                            public void onResult(String result) {
                                // The response is parsed before the pull header closes and the
                                // refresh icon returns, so both reappear over updated rows.
                                parseResults(result);
                                pullListView.finishRefresh();
                                toggleLoadingViews(View.VISIBLE, View.GONE);
                            }

                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示标题
     */
    private void showTitle(String title) {
        findViewById(R.id.left_back_layout).setOnClickListener(this);
        TextView name = ((TextView) findViewById(R.id.content_info));
        // A null or empty title falls back to the default label.
        name.setText(TextUtils.isEmpty(title) ? "广播资源" : title);
    }

    // 搜索数据
    private void searchData() {
        try {
            // The direct-broadcast search passes no page number, and asyncCallback turns load-more
            // off, so results from that path are not paged.
            if (fromSource == 1) {
                BroadUtil broadUtil = new BroadUtil(this, asyncCallback, 1);
                String searchContent = getIntent().getStringExtra(RES_SEARCH_CONTEN);
                broadUtil.searchDirectRes(resList, searchContent);
            } else {
                MyApplication application = (MyApplication) getApplication();
                // The network search sends the current page, so load-more paging works for
                // searches as it does for the code list.
                application.getNetInterFace().searchRes(page, getIntent().getStringExtra(RES_SEARCH_CONTEN),
                        new HttpGetNetData.HttpGetInterFace() {

                            @Override
                            public void onStart() {
                                toggleLoadingViews(View.GONE, View.VISIBLE);
                            }

                            @Override
                            public void onResult(String result) {
                                parseResults(result);
                                toggleLoadingViews(View.VISIBLE, View.GONE);
                                pullListView.finishRefresh();
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * reload runs without resetting page, so a retry repeats the page that failed.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            reload();
        }
    };

    /**
     * Used only by the BroadUtil path. It never parses data and always disables load-more, so that
     * path shows no load-more footer.
     */
    private AsyEvent asyncCallback = new AsyEvent() {
        @Override
        public void onSuccess(Object res) {
            toggleLoadingViews(View.VISIBLE, View.GONE);
            pullListView.finishRefresh();
            listView.setPullLoadEnable(false);
            adapter.notifyDataSetChanged();

            if (resList.size() == 0) {
                emptyHelper.showEmptyView("暂无相关资源");
            } else {
                emptyHelper.showContentView();
            }
        }

        @Override
        public void onFailure(Object error) {
            toggleLoadingViews(View.VISIBLE, View.GONE);
            pullListView.finishRefresh();
            listView.setPullLoadEnable(false);

            try {
                // A non-String error throws ClassCastException, which is caught, so no toast
                // appears but the fail view below is still shown.
                String msg = (String) error;
                if (msg != null && msg.length() > 0) {
                    Toast.makeText(ResListActivity.this, msg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ResListActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!NetworkControl.getNetworkState(ResListActivity.this)) {
                emptyHelper.showFailView(0, retryListener);
            } else {
                emptyHelper.showFailView(1, retryListener);
            }
        }

        @Override
        public void onStart() {
            // The load-more footer is turned off while the BroadUtil request is running.
            toggleLoadingViews(View.GONE, View.VISIBLE);
            listView.setPullLoadEnable(false);
        }
    };

    // 重新加载数据
    private void reload() {
        try {
            // listType 1 searches for the RES_SEARCH_CONTEN extra, and any other value lists by
            // RES_CODE; both use the current page.
            if (listType == 1) {
                // 搜索
                searchData();
            } else {
                // 资源列表
                loadNetworkData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 绑定刷新控件
     */
    private void setupRefreshButton() {
        try {
            // Makes the refresh icon visible and routes its clicks to onClick, which resets page
            // to 1 and reloads.
            ImageView view = (ImageView) findViewById(R.id.img_refreash);
            view.setOnClickListener(this);
            view.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 绑定搜索控件
     */
    private void initViews() {
        try {
            // Reuses the title bar's stop_pre_now button as a 25dp search icon that opens
            // SearchActivity.
            Button rightButton = ((Button) findViewById(R.id.stop_pre_now));
            rightButton.setBackgroundResource(R.drawable.btn_title_search);
            rightButton.setText("");
            RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) rightButton.getLayoutParams();
            para.width = PreferencesUtils.dip2px(this, 25);
            para.height = PreferencesUtils.dip2px(this, 25);
            rightButton.setLayoutParams(para);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(this);

			/*
             * *************************************** 刷新
			 * *****************************************************/
            setupRefreshButton();
            pullListView = (RTPullListView) findViewById(R.id.refresh_view);
            pullListView.setRefreshListener(new RTPullListView.RefreshListener() {

                @Override
                public void onRefresh(RTPullListView view) {
                    // A pull on the outer view restarts from page 1, so parseResults clears the
                    // list.
                    page = 1;
                    reload();
                }
            });

			/*
             * *************************************** 数据
			 * *****************************************************/
            adapter = new ResListDataAdapter(this, resList);
            // fromSource is read in onCreate before initViews runs, so the adapter receives the
            // actual source here.
            adapter.setType(fromSource);
            listView = (XListView) findViewById(R.id.lv_data);
            listView.setAdapter(adapter);
            // XListView's own pull-refresh stays off because the outer RTPullListView handles
            // refresh; load-more starts off until parseResults sees a full page.
            listView.setPullRefreshEnable(false);
            listView.setPullLoadEnable(false);

            /*
             * *************************************** 空提示
			 * *****************************************************/
            emptyHelper = new CommonEmptyHelper(pullListView, listView);
            listView.setXListViewListener(new XListView.IXListViewListener() {
                @Override
                public void onRefresh() {
                }

                @Override
                public void onLoadMore() {
                    // page is incremented before reloading, so parseResults appends the next page
                    // instead of clearing.
                    page++;
                    reload();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册关闭资源列表页面的广播
     */
    private void registerCloseReceiver() {
        try {
            receiver = new BroadProc();
            receiver.setOnProc(new BroadInterFace() {
                @Override
                public void proc(String action, Intent intent) {
                    finish();
                }

                @Override
                public void proc() {
                }
            });

            // SearchActivity sends this action just before starting a new ResListActivity. The
            // existing list closes, while the new one has not registered yet and stays.
            IntentFilter filter = new IntentFilter("com.reslist.close");
            registerReceiver(receiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterCloseReceiver() {
        try {
            // receiver is null only if registration failed before it was created; unregister
            // errors are printed.
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置页面监听
     */
    private void initListeners() {
        try {
            // The loadmore text pages forward like the list footer; onClick increments page.
            findViewById(R.id.loadmore_txt).setOnClickListener(this);
            registerCloseReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开搜索页面
     */
    private void openSearch() {
        try {
            Intent intent = new Intent(this, SearchActivity.class);
            // Passing the source on lets the next ResListActivity use the same data path; no
            // SEAR_TYPE is set, so the search opens a new list.
            intent.putExtra("from", fromSource);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Back stops adapter playback as well as closing the screen; the refresh icon restarts
        // from page 1.
        switch (view.getId()) {
            case R.id.left_back_layout:
            case R.id.back_btn:
            case R.id.content_info:
                finish();
                adapter.stopPlay();
                break;
            case R.id.loadmore_txt:
                page++;
                reload();
                break;
            case R.id.stop_pre_now:
                openSearch();
                break;
            case R.id.img_refreash:
                page = 1;
                reload();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        try {
            setContentView(R.layout.activity_common_refresh_listview);
            // Read before initViews, which gives it to the adapter, and before reload, which
            // branches on it.
            fromSource = getIntent().getIntExtra("from", 0);
            try {
                if (fromSource == 0) {
                    showTitle(getIntent().getStringExtra(RES_TITLE));
                } else {
                    showTitle("广播资源");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The title is set again from RES_TITLE, so the final text is that extra or the
            // default label when it is empty.
            showTitle(getIntent().getStringExtra(RES_TITLE));
            // Extras are read before reload so listType picks the request. initViews must also
            // come first, because the callbacks use listView, pullListView, adapter and
            // emptyHelper.
            readIntentExtras();
            initListeners();
            initViews();
            reload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Playback is stopped and the close receiver unregistered when the screen is destroyed.
        super.onDestroy();
        adapter.stopPlay();
        unregisterCloseReceiver();
    }

}
