/*
 * Shows the tasks of one safety plan in one of two modes picked by the SAFE_TYPE extra, and lets
 * the user act on a task. onCreate reads the extras, builds the header and adapter, then calls
 * loadTasks. SafeTaskListCallback passes the response to handleListResponse, which hands it to the
 * parser for the current type; the parser refills taskList, the list the adapter shows. Tapping a
 * task's button either saves it at once (type 0) or opens TaskControlActivity, whose result
 * replaces the entry and triggers a reload. Tapping a row opens the task's web page in
 * WebviewActivity.
 */
package com.campus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.adapter.SafeTaskListDataAdapter;
import com.campus.application.MyApplication;
import com.campus.conmon.Constants;
import com.campus.conmon.HttpGetNetData;
import com.campus.conmon.PreferencesUtils;
import com.campus.conmon.SafeTrainTaskStruct;
import com.campus.conmon.Utils;
import com.campus.view.ProgressWindow;
import com.campus.wheel.widget.PullToRefreshView;
import com.mx.garrano.R;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SafeTrainTaskActivity extends BaseListActivity implements PullToRefreshView.OnHeaderRefreshListener, View.OnClickListener {

    /**
     * Intent extra keys read by readIntentArgs. SAFE_EXE_ID_STRING may be absent, in which case
     * task buttons only show a toast.
     */
    public static final String SAFE_TYPE = "safe_type";
    public static final String SAFE_TRAIN_ID = "safe_train_id";
    public static final String SAFE_EXE_ID_STRING = "safe_exe_id";

    PullToRefreshView refreshView;

    private SafeTaskListDataAdapter adapter;

    /**
     * The adapter is given this list instance; the parsers clear and refill it in place, so the
     * adapter keeps reading the same list.
     */
    private ArrayList<SafeTrainTaskStruct> taskList = new ArrayList<SafeTrainTaskStruct>();

    private int type = 0; //0:列表登陆 1：通过执行项进来

    private int page = 1;

    private String trainId;

    private MyApplication app;

    private String exeId;  //执行项ID

    /**
     * Set together with selectedIndex when a task button is tapped. saveTask updates this object,
     * which is the same instance held in taskList, and onActivityResult uses selectedIndex to
     * replace that position.
     */
    private SafeTrainTaskStruct selectedTask;

    private int selectedIndex;

    private ProgressWindow progressWindow;

    /**
     * Only types 0 and 1 get a header; any other value leaves the title and back listener unset.
     */
    private void initTitle() {
        try {
            if (type == 0) {
                setupHeader(DateUtil.getString(SafeTrainTaskActivity.this, R.string.train_task));
            }
            if (type == 1) {
                setupHeader(DateUtil.getString(SafeTrainTaskActivity.this, R.string.my_task));
            }
        } catch (Exception e) {

        }
    }

    /**
     * The first argument goes to the update button and the second to the progress indicator.
     * Callers pass (GONE, VISIBLE) while a request runs and (VISIBLE, GONE) when it ends.
     */
    private void toggleRefreshViews(int id, int visibility) {
        try {
            findViewById(R.id.button_update).setVisibility(id);
            findViewById(R.id.refreash_progress).setVisibility(visibility);
        } catch (Exception e) {

        }
    }

    private void handleListResponse(String result) {
        try {
            // An empty response is treated as a network failure. A null result throws here and is
            // only printed by the catch.
            if (result.length() <= 0) {
                Toast.makeText(this, DateUtil.getString(SafeTrainTaskActivity.this, R.string.net_work_erro), Toast.LENGTH_SHORT).show();
            } else {
                JSONObject data = new JSONObject(result);
                if (type == 0) {
                    parseTaskList(data);
                }

                if (type == 1) {
                    parseTrainTasks(data);
                }


                // Runs after either parser; if parsing stopped early, the adapter still shows
                // whatever the list holds.
                adapter.notifyDataSetChanged();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseTaskList(JSONObject data) {
        try {
            // The array is looked up before the list is cleared, so a response without
            // data.solutionTaskList throws here and leaves the previous list on screen.
            JSONArray jData = data.getJSONObject("data").getJSONArray("solutionTaskList");
            taskList.clear();

            // If an item fails to parse, the exception ends the loop and the items added before it
            // stay in the list.
            for (int i = 0; i < jData.length(); i++) {
                JSONObject jo = jData.getJSONObject(i);
                SafeTrainTaskStruct vojo = new SafeTrainTaskStruct();
                vojo.setYaCode(Utils.isNull(jo, "yaCode"));
                // The execution id comes from the intent, not the JSON, so every parsed task
                // carries the id this screen was opened with.
                vojo.setYaExeCode(exeId);
                vojo.setYagcCode(Utils.isNull(jo, "yagcCode"));
                vojo.setYagcDesc(Utils.isNull(jo, "yagcDesc"));
                vojo.setYagcFlag(Utils.isNull(jo, "yagcFlag"));
                vojo.setYagcNumber(Utils.getInt(jo, "yagcNumber"));
                vojo.setYagcRmsType(Utils.isNull(jo, "yagcRmsType"));
                vojo.setYagcTime(Utils.getInt(jo, "yagcTime"));
                vojo.setYagcTitle(Utils.isNull(jo, "yagcTitle"));
                vojo.setYagcType(Utils.isNull(jo, "yagcType"));
                taskList.add(vojo);

            }
        } catch (Exception e) {

        }
    }

    private void readIntentArgs() {
        try {
            // Missing extras leave type at 0 and trainId and exeId null. exeId may also arrive as
            // the text "null", which initList treats as absent.
            type = getIntent().getIntExtra(SAFE_TYPE, 0);
            trainId = getIntent().getStringExtra(SAFE_TRAIN_ID);
            exeId = getIntent().getStringExtra(SAFE_EXE_ID_STRING);
            app = (MyApplication) getApplication();
        } catch (Exception e) {

        }
    }

    /**
     * 保存执行条目
     *
     * @param des 执行备注
     */
    private void saveTask(String des) {
        try {
            // Sends the selected task's codes with des as the remark. The caller picks des: "4"
            // when the task flag is "2", otherwise "2".
            app.getNetInterFace().saveSafeTask(selectedTask.getYaCode(), selectedTask.getYaExeCode(), selectedTask.getYagcCode(), des, new HttpGetNetData.HttpGetInterFace() {

                @Override
                public void onStart() {
                    if (progressWindow != null) {
                        // The progress popup is anchored to the top of the root view; onResult
                        // dismisses it first.
                        progressWindow.showAtLocation((View) findViewById(R.id.root), Gravity.TOP, 0, 0);
                        progressWindow.setTitle("正在请求...");
                    }
                }

                @Override
                public void onResult(String result) {

                    try {
                        if (progressWindow != null) {
                            progressWindow.dismiss();
                        }

                        if (result.length() <= 0) {
                            Toast.makeText(SafeTrainTaskActivity.this, DateUtil.getString(SafeTrainTaskActivity.this, R.string.net_work_erro), Toast.LENGTH_SHORT).show();
                        } else {
                            JSONObject data = new JSONObject(result).getJSONObject("data");
                            String info = data.getString("resultInfo");
                            // Here solutionTaskList is a single object, not an array. Its fields
                            // overwrite selectedTask in place, which also updates the matching
                            // taskList entry because both refer to the same object. The execution
                            // code keeps its old value.
                            JSONObject jo = data.getJSONObject("solutionTaskList");
                            selectedTask.setYaCode(Utils.isNull(jo, "yaCode"));

                            selectedTask.setYagcCode(Utils.isNull(jo, "yagcCode"));
                            selectedTask.setYagcDesc(Utils.isNull(jo, "yagcDesc"));
                            selectedTask.setYagcFlag(Utils.isNull(jo, "yagcFlag"));
                            selectedTask.setYagcNumber(Utils.getInt(jo, "yagcNumber"));
                            selectedTask.setYagcRmsType(Utils.isNull(jo, "yagcRmsType"));
                            selectedTask.setYagcTime(Utils.getInt(jo, "yagcTime"));
                            selectedTask.setYagcTitle(Utils.isNull(jo, "yagcTitle"));
                            selectedTask.setYagcType(Utils.isNull(jo, "yagcType"));
                            // The server message is shown before resultFlag is read, so it appears
                            // whether or not the save succeeded. The fields above are also updated
                            // in both cases.
                            Toast.makeText(SafeTrainTaskActivity.this, info, Toast.LENGTH_SHORT).show();
                            String resultFlag = data.getString("resultFlag");
                            // Only a resultFlag of "0" refreshes the view and reloads the whole
                            // list from the server.
                            if ("0".equals(resultFlag)) {
                                adapter.notifyDataSetChanged();
                                onHeaderRefresh(refreshView);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * 解析安全列表
     *
     * @param data 列表
     */
    private void parseTrainTasks(JSONObject data) {
        try {
            // Same shape as parseTaskList, but the execution-record keys (yazxmx*) are read into
            // the yagc* fields, so one struct and adapter serve both response kinds. yagcNumber
            // and yagcRmsType are not set here.
            JSONArray jData = data.getJSONObject("data").getJSONArray("solutionTaskList");
            taskList.clear();

            for (int i = 0; i < jData.length(); i++) {
                JSONObject jo = jData.getJSONObject(i);
                SafeTrainTaskStruct vojo = new SafeTrainTaskStruct();
                vojo.setYaCode(Utils.isNull(jo, "yaCode"));
                vojo.setYaExeCode(exeId);
                vojo.setYagcCode(Utils.isNull(jo, "yagcCode"));
                vojo.setYagcDesc(Utils.isNull(jo, "yazxmxDesc"));
                vojo.setYagcFlag(Utils.isNull(jo, "yazxmxType"));
                // yazxmxBDate is stored as the task time through getInt, while yazxmxEDate is kept
                // as a string in its own field.
                vojo.setYagcTime(Utils.getInt(jo, "yazxmxBDate"));
                vojo.setYagcTitle(Utils.isNull(jo, "yazxmxTitle"));
                vojo.setYagcType(Utils.isNull(jo, "yagcType"));
                vojo.setYazxmxCode(Utils.isNull(jo, "yazxmxCode"));
                vojo.setYazxmxUserCode(Utils.isNull(jo, "yazxmxUserCode"));
                vojo.setYazxmxUserName(Utils.isNull(jo, "yazxmxUserName"));
                vojo.setYazxmxEDate(Utils.isNull(jo, "yazxmxEDate"));
                taskList.add(vojo);
            }

        } catch (Exception e) {

        }
    }

    /**
     * 加载任务
     */
    private void loadTasks() {
        try {
            // The two modes differ in the execution id and the flag. Type 0 sends a null id with
            // true, and type 1 sends exeId with false. Any other type sends no request. Each
            // request gets a new callback.
            if (type == 0) {  //表列进入
                app.getNetInterFace().getSafeTask(trainId, null, new SafeTaskListCallback(), true);
            }

            if (type == 1) {   //执行项进入
                app.getNetInterFace().getSafeTask(trainId, exeId, new SafeTaskListCallback(), false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置列头部
     *
     * @param title 标题
     */
    private void setupHeader(String title) {
        // Not wrapped in try, so a missing view throws to the caller; initTitle catches it.
        findViewById(R.id.left_back_layout).setOnClickListener(this);
        TextView content = (TextView) findViewById(R.id.content_info);
        content.setText(title);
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
            // Created here, before any task button can be tapped, so saveTask has a popup to show.
            // If construction fails, the null checks skip the popup.
            progressWindow = new ProgressWindow(this);
            // onCreate attaches the pull-refresh listener to this view after initList returns, so
            // this lookup must succeed first.
            refreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);

            adapter = new SafeTaskListDataAdapter(this, taskList, new SafeTaskListDataAdapter.OnClickImageBtn() {

                @Override
                public void onClickMe(int idx) {

                    // An exeId of null, empty, or the literal text "null" or "NULL" means no
                    // execution id. The tap then only shows a toast and selects nothing.
                    if (exeId == null || "".equals(exeId) || "null".equals(exeId) || "NULL".equals(exeId)) {
                        Toast.makeText(SafeTrainTaskActivity.this, "预案未启动，无法执行预案任务", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    selectedIndex = idx;
                    selectedTask = taskList.get(idx);

                    // Type 0 saves immediately. Any other type opens TaskControlActivity with
                    // request code 10 and the task as an extra, and onActivityResult handles the
                    // reply.
                    if (type != 0) {
                        Intent i = new Intent(SafeTrainTaskActivity.this, TaskControlActivity.class);
                        i.putExtra("safe_task_type", type);
                        i.putExtra("safe_task_info", selectedTask);
                        startActivityForResult(i, 10);
                    } else {
                        // Example: a task whose flag is "2" is saved with remark "4"; a flag of
                        // "0", "1" or empty is saved with "2".
                        if ("2".equals(selectedTask.getYagcFlag())) {
                            saveTask("4");
                        } else {
                            saveTask("2");
                        }
                    }
                }
            });

            // The same exeId test picks the adapter mode: 1 when there is no execution id, 0
            // otherwise. setBoolean is false only for type 0.
            if (exeId == null || "".equals(exeId) || "null".equals(exeId) || "NULL".equals(exeId)) {
                adapter.setType(1);
            } else {
                adapter.setType(0);
            }

            if (type == 0) {
                adapter.setBoolean(false);
            } else {
                adapter.setBoolean(true);
            }
            setListAdapter(adapter);
            getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        System.out.println(view.getLastVisiblePosition() + "===" + view.getCount());
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {

                        }
                    }
                }

                public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * 设置列举载更多
     */
    private void setupLoadMore() {
        try {
            findViewById(R.id.loadmore_txt).setOnClickListener(this);
        } catch (Exception e) {

        }
    }

    class SafeTaskListCallback implements HttpGetNetData.HttpGetInterFace {

        @Override
        public void onResult(String result) {
            handleListResponse(result);
            // Restores the update button after parsing, whether or not the response was usable.
            toggleRefreshViews(View.VISIBLE, View.GONE);
        }

        @Override
        public void onStart() {
            toggleRefreshViews(View.GONE, View.VISIBLE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode 20 is handled, and requestCode is not checked. The returned task
        // replaces the entry at selectedIndex, keeping its position, and then the list is reloaded
        // from the server. A null data intent throws and is printed.
        if (resultCode == 20) {
            try {
                SafeTrainTaskStruct sf = (SafeTrainTaskStruct) data.getSerializableExtra("safe_task_info");
                taskList.remove(selectedIndex);
                taskList.add(selectedIndex, sf);
                adapter.notifyDataSetChanged();
                onHeaderRefresh(refreshView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back_layout:
            case R.id.back_btn:
            case R.id.content_info:
                // The progress popup is dismissed before finishing so it is not left showing once
                // the screen closes.
                if (progressWindow != null) {
                    progressWindow.dismiss();
                }
                finish();
                break;

            case R.id.button_update:
                if (progressWindow != null) {
                    progressWindow.dismiss();
                }

                loadTasks();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Must run before setContentView, because Android requires window features to be requested
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            setContentView(R.layout.campus_res_dir_activity);
            // Order matters: readIntentArgs sets type and exeId, which initTitle and initList use.
            // initList creates the adapter and refreshView, which the list callback and the last
            // line rely on. An exception in any step skips the rest.
            readIntentArgs();
            initTitle();
            setupLoadMore();
            initList();
            loadTasks();
            refreshView.setOnHeaderRefreshListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        page = 1;
        // loadTasks sends no page number, so each reload fetches the full list for the current
        // type. Saves and returns from TaskControlActivity also come through here.
        loadTasks();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        try {
            // Builds the detail page address from the tapped task's step code and exeId;
            // String.format writes a null exeId as the text "null".
            String path = String.format("/guoChengView.action?action=View&gcvo.yagcCode=%s&yazxCode=%s", taskList.get(position).getYagcCode(), exeId);
            String url = Constants.SAFE_TRAIN_WEB + path;
            // The user code and org id are appended as they are, while userName keeps a %s
            // placeholder that the second format call below fills.
            url = url + "&userCode=" + PreferencesUtils.getSharePreStr(this, "USER_CODE")
                    + "&userName=%s&yaOrgCode=" + PreferencesUtils.getSharePreStr(this, "ORGID");
            String name = PreferencesUtils.getSharePreStr(this, "USERNAME");
            // The user name is URL-encoded twice. For example, "a b" becomes "a+b" and then
            // "a%2Bb".
            url = String.format(url, URLEncoder.encode(URLEncoder.encode(name, "UTF-8"), "UTF-8"));

            Intent intent = new Intent(this, WebviewActivity.class);
            intent.putExtra("title", DateUtil.getString(this, R.string.train_task_info));
            intent.putExtra("url", url);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
