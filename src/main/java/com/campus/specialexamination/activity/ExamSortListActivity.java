/*
 * Loads the category list for one school inspection, shows the categories whose checkstatus is "1"
 * (those with assignstatus "1" first), and shows check progress or the score. A "more" popup is
 * given the handler, whose message codes 1, 2 and 3 open the category filter, the notes and the
 * copy dialog, and code 99 undoes the window dimming. The filter choice is kept in selectedSortIds
 * as comma-joined ids and applied to displayList. When from is 0 the choice is saved to the
 * server, and a successful save reloads the list. Submitting is blocked while the submitting flag
 * is set; a successful submit opens the result web page, posts EventBus events and finishes.
 * EventBus is registered in initView and unregistered in onDestroy, and the subscribed events
 * reload the list or close the screen.
 */
package com.campus.specialexamination.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.campus.activity.ABaseFragmentActivity;
import com.campus.activity.WebviewActivity;
import com.campus.conmon.Constants;
import com.campus.conmon.PreferencesUtils;
import com.campus.empty.CommonEmptyHelper;
import com.campus.http.okgo.JsonUtils;
import com.campus.http.okgo.OKGoEvent;
import com.campus.specialexamination.Constant;
import com.campus.specialexamination.ExamOperator;
import com.campus.specialexamination.ExaminationOperator;
import com.campus.specialexamination.adapter.ExamSortModifyAdapter;
import com.campus.specialexamination.bean.ExamSortResult;
import com.campus.specialexamination.bean.SortBean;
import com.campus.specialexamination.bean.SortSelectBean;
import com.campus.specialexamination.bean.SortlistBean;
import com.campus.specialexamination.interceptor.IExamEvent;
import com.campus.specialexamination.interceptor.IExamTaskEvent;
import com.campus.specialexamination.interceptor.INoteEvent;
import com.campus.specialexamination.view.SortPopupWindow;
import com.campus.view.dialog.BottomSelectDialog;
import com.campus.view.dialog.SelectBean;
import com.mx.garrano.Interceptor.AsyEvent;
import com.mx.garrano.R;
import com.mx.garrano.utils.ListUtils;
import com.mx.garrano.utils.Tools;
import com.mx.garrano.view.RTPullListView;
import com.mx.garrano.view.xlistview.XListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 分类列表
 */
public class ExamSortListActivity extends ABaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private XListView listView;
    private TextView subtitleView;
    private TextView scoreView;
    private ImageView toScoreView;

    /**
     * Latest loaded response. getData sets it to null while a request runs, and a null response
     * leaves it null; the filter, note and note-count paths check it for null before use.
     */
    private ExamSortResult result;
    private CommonEmptyHelper emptyHelper;
    private ExamSortModifyAdapter adapter;
    private List<SortBean> sortList = new ArrayList<>();//全部分类列表
    /**
     * The adapter is built on this same list, so clearing and refilling it and then calling
     * notifyDataSetChanged is how the shown rows change.
     */
    private List<SortBean> displayList = new ArrayList<>();//展示列表
    private String schoolCode = "";
    private String schoolName = "";
    /**
     * Read from the "from" extra, default 0. A value of 2 asks getSortList for type 2 and any
     * other value asks for type 1; only 0 shows the submit button and saves filter choices to the
     * server.
     */
    private int from;
    private String checkId = "";//检查学校id
    private RTPullListView refreshView;//下拉刷新
    /**
     * Only read by updateScoreView, where it picks the placeholder text shown when there is no
     * data.
     */
    private int mode = 0;
    /**
     * An empty string means no filter, so every category is shown. Otherwise it holds ids split on
     * ",", for example "5,9".
     */
    private String selectedSortIds = "";//已选择的分类id列表
    private BottomSelectDialog selectDialog;//选择分类表
    /**
     * saveEvent.onStart sets it and both outcomes clear it; while it is true, tapping submit only
     * shows a toast.
     */
    private boolean submitting;

    /**
     * 重试
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getData();
        }
    };

    /**
     * 下拉刷新
     */
    private RTPullListView.RefreshListener refreshListener = new RTPullListView.RefreshListener() {
        @Override
        public void onRefresh(RTPullListView listView) {
            getData();
        }
    };


    /**
     * Callbacks for the submit request sent from onClick.
     */
    private AsyEvent saveEvent = new AsyEvent() {

        @Override
        public void onFailure(Object data) {
            submitting = false;
            closeLoadingDialog();
            // A non-empty message from the failure data is shown as is; otherwise a generic
            // failure text is used.
            if (data != null && !"".equals((String) data)) {
                Toast.makeText(ExamSortListActivity.this, (String) data, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ExamSortListActivity.this, "审核失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onStart() {
            submitting = true;
            showLoadingDialog("正在保存...");
        }

        @Override
        public void onSuccess(Object data) {

            submitting = false;
            closeLoadingDialog();
            Tools.toast(ExamSortListActivity.this, "审核成功", "", Toast.LENGTH_SHORT);
            Intent intent = new Intent();
            intent.setClass(ExamSortListActivity.this, WebviewActivity.class);
            intent.putExtra("title", "检查结果");
            intent.putExtra("canShare", true);
            // Same result URL as in onClick: base URL, result path, checkId, then the TOKEN value
            // stored in preferences.
            intent.putExtra("url", Constants.BUSINESS_URL + Constant.ExamResultUrl + checkId
                    + "&token=" + PreferencesUtils.getSharePreStr(ExamSortListActivity.this, "TOKEN"));
            startActivity(intent);
            // This activity is subscribed too, so it also receives these events; close2task makes
            // it finish and update makes it reload, just before the finish call below.
            EventBus.getDefault().post(new IExamEvent(IExamEvent.IStatus.close2task));
            EventBus.getDefault().post(new IExamEvent(IExamEvent.IStatus.update));
            finish();
        }
    };
    /**
     * Categories with copypower 1, rebuilt at the end of every success call. Whether it is empty
     * decides the flag passed to SortPopupWindow.
     */
    private List<SortBean> copyableList = new ArrayList<>();
    private List<SelectBean> copySelectList = new ArrayList<>();

    /**
     * 找出所有可复制的分类
     */
    private void collectCopyableSorts() {
        // Cleared first so repeated loads do not add the same categories again.
        copyableList.clear();
        if (!ListUtils.isEmpty(sortList)) {
            for (SortBean sortBean : sortList) {
                if (sortBean.getCopypower()==1) {
                    copyableList.add(sortBean);
                }
            }
        }
    }

    /**
     * Gathers the copyable categories whose ids were picked in the copy dialog, in copyableList
     * order, and opens AddSortSuffixActivity with checkId and that list. Entries with the same id
     * are all passed, even though the dialog shows each id only once.
     */
    private void addSuffixToSelected(String selectedId) {
        List<SortBean> selectList=new ArrayList<>();
        for (int i = 0; i < copyableList.size(); i++) {
            SortBean item = copyableList.get(i);
            // Same id test as the filter: selectedId is the dialog's joined id string, and any
            // copyable category whose id equals one of its ids is passed on.
            if (Arrays.asList(selectedId.split(",")).contains(item.getSortid())) {
                selectList.add(item);
            }
        }
        AddSortSuffixActivity.startActivity(this,checkId,selectList);
    }

    /**
     * Handler given to SortPopupWindow. Any exception raised while handling a message is caught
     * and printed, so it does not leave handleMessage.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1:
                        // 筛选
                        checkAndShowFilter();
                        break;
                    case 2:
                        // 备注
                        openNote();
                        break;
                    case 3:
                        //复制分类
                        showCopyDialog();
                        break;
                    case 99:
                        // Sets window alpha back to 1.0, undoing the 0.5 dimming applied in
                        // showMorePopup.
                        WindowManager.LayoutParams lp1 = getWindow().getAttributes();
                        lp1.alpha = 1.0f;
                        getWindow().setAttributes(lp1);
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
    /**
     * Callback for getExamSortList, built by the base class's generateEvent from a loading text
     * and a failure text.
     */
    private OKGoEvent sortListEvent = generateEvent("检查分类获取中", "检查分类获取失败");
    /**
     * Rebuilt each time the filter dialog opens; saveSortSelection turns its entries and checked
     * flags into the saved statuses.
     */
    private List<SelectBean> filterSelectList = new ArrayList<>();

    /**
     * Without data, the placeholder text is set but both views are hidden. With data, finish 1 or
     * 4 shows the score, and a tap on it opens the result page. Any other finish value shows
     * progress and removes the listeners; for example 3 checked of 10 items gives "检查进度：3/10".
     */
    private void updateScoreView(boolean hasData) {
        if (!hasData) {
            if (mode == 0) {
                subtitleView.setText("检查进度：——/——");
            } else {
                subtitleView.setText("得分：——");
            }
            scoreView.setVisibility(View.GONE);
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            if (result.getFinish() == 1 || result.getFinish() == 4) {
                subtitleView.setText("得分：");
                scoreView.setVisibility(View.VISIBLE);
                toScoreView.setVisibility(View.VISIBLE);
                scoreView.setText(Constant.doubleTrans(result.getTotaloldscore()));
                scoreView.setOnClickListener(this);
                subtitleView.setOnClickListener(this);
                toScoreView.setOnClickListener(this);
            } else {
                subtitleView.setText("检查进度：" + result.getTotalcheckednum() + "/" + result.getTotalitemnum());
                scoreView.setVisibility(View.GONE);
                toScoreView.setVisibility(View.GONE);
                scoreView.setOnClickListener(null);
                subtitleView.setOnClickListener(null);
                toScoreView.setOnClickListener(null);
            }
        }
    }

    /**
     * Callbacks for saving the filter choice. On success the list is reloaded so the screen
     * matches what the server stored.
     */
    private OKGoEvent saveSelectEvent = new OKGoEvent() {
        @Override
        public void onFailure(Object data) {
            closeLoadingDialog();
            Tools.toast(ExamSortListActivity.this, "保存选择分类失败", "", Toast.LENGTH_SHORT);
        }

        @Override
        public void onNetError(Object data) {
            closeLoadingDialog();
            Tools.toast(ExamSortListActivity.this, "当前无网络,保存选择分类失败", "", Toast.LENGTH_SHORT);
        }

        @Override
        public void onStart(Object data) {
            showLoadingDialog("正在保存...");
        }

        @Override
        public void onSuccess(Object data) {
            closeLoadingDialog();
            Tools.toast(ExamSortListActivity.this, "选择分类已保存", "", Toast.LENGTH_SHORT);
            getData();
        }
    };

    @Override
    public void fail(int action, Object data) {
        refreshView.finishRefresh();
        emptyHelper.showFailView(action, retryClickListener);
        Tools.toast(this, data, "获取列表失败", Toast.LENGTH_SHORT);
    }

    @Override
    public void getData() {
        result = null;
        if (from == 2) {
            new ExamOperator(this, sortListEvent).getExamSortList(Constant.getExamBean(this).getId(), 2, checkId);
        } else {
            new ExamOperator(this, sortListEvent).getExamSortList(Constant.getExamBean(this).getId(), 1, checkId);
        }
    }

    @Override
    public void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);
        findViewById(R.id.campus_more).setOnClickListener(this);
        findViewById(R.id.campus_more).setVisibility(View.VISIBLE);
        subtitleView = (TextView) findViewById(R.id.tv_subtitle);
        scoreView = (TextView) findViewById(R.id.tv_score);
        toScoreView = (ImageView) findViewById(R.id.iv_to_score);
        String title = getIntent().getStringExtra("title");
        // The default of 0 applies when the extra is absent, which enables the submit and
        // save-selection paths.
        from = getIntent().getIntExtra("from", 0);
        if (TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.tv_title)).setText("选择检查内容");
        } else {
            ((TextView) findViewById(R.id.tv_title)).setText(title);
        }
        checkId = getIntent().getStringExtra("id");
        schoolCode = getIntent().getStringExtra("schoolCode");
        schoolName = getIntent().getStringExtra("schoolName");
        listView = (XListView) findViewById(R.id.lv_content);
        listView.setOnItemClickListener(this);
        adapter = new ExamSortModifyAdapter(this, displayList);
        adapter.setType(from);
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        refreshView = (RTPullListView) findViewById(R.id.refresh_view);
        refreshView.setRefreshListener(refreshListener);
        emptyHelper = new CommonEmptyHelper(refreshView, listView);
        // Paired with the unregister in onDestroy; until then the onEventMainThread methods below
        // receive events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_subtitle:
            case R.id.tv_score:
            case R.id.iv_to_score:
                Intent intent = new Intent();
                intent.setClass(ExamSortListActivity.this, WebviewActivity.class);
                intent.putExtra("title", "检查结果");
                intent.putExtra("canShare", true);
                intent.putExtra("url", Constants.BUSINESS_URL + Constant.ExamResultUrl + checkId
                        + "&token=" + PreferencesUtils.getSharePreStr(ExamSortListActivity.this, "TOKEN"));
                startActivity(intent);
                break;
            case R.id.tv_submit:
                //提交
                if (submitting) {
                    Tools.toast(this, "审核提交中，请稍等", "", Toast.LENGTH_SHORT);
                } else {
                    // saveEvent.onStart sets submitting, so a second tap made before the request
                    // ends is refused above.
                    new ExaminationOperator(this, saveEvent).saveExamContentNew(2, checkId);
                }
                break;
            case R.id.campus_more:
                //更多
                showMorePopup();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Both close statuses finish the screen. updateScore and update both do a full reload, since
     * the score and progress come from the same list request.
     */
    public void onEventMainThread(IExamEvent event) {
        if (event.getStatus() == IExamEvent.IStatus.close2modelmain || event.getStatus() == IExamEvent.IStatus.close2task) {
            finish();
        } else if (event.getStatus() == IExamEvent.IStatus.updateScore) {
            //更新分数
            getData();
        } else if (event.getStatus() == IExamEvent.IStatus.update) {
            //更新数据
            getData();
        }
    }

    /**
     * Closes the loading dialog only for the closeloading status; a null event is ignored.
     */
    public void onEventMainThread(IExamTaskEvent event) {
        if (event != null) {
            if (event.getStatus() == IExamTaskEvent.IStatus.closeloading) {
                //关闭loadingdialog
                closeLoadingDialog();
            }
        }
    }

    /**
     * NUM_ADD raises the local note count without a reload, so openNote switches to the note list
     * once a note exists. REFRESH_NUM sets the count directly and EDIT reloads. Count changes are
     * dropped while result is null.
     */
    public void onEventMainThread(INoteEvent event) {
        if (event.getType() == INoteEvent.NUM_ADD) {
            //备注数加一
            if (result != null) {
                result.setRemarknum(result.getRemarknum() + 1);
            }
        } else if (event.getType() == INoteEvent.EDIT) {
            //重新获取数据
            getData();
        } else if (event.getType() == INoteEvent.REFRESH_NUM) {
            if (result != null) {
                result.setRemarknum(event.getNum());
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!TextUtils.isEmpty(displayList.get(position - 1).getSortid())) {
            Intent intent = new Intent();
            intent.setClass(this, ExamContentActivity.class);
            intent.putExtra("id", checkId);
            intent.putExtra("from", from);
            intent.putExtra("title", displayList.get(position - 1).getSortrealname());
            intent.putExtra("sortid", displayList.get(position - 1).getSortid());
            intent.putExtra("schoolName", schoolName);
            intent.putExtra("schoolCode", schoolCode);
            intent.putExtra("sortBean", displayList.get(position - 1));
            startActivity(intent);
        }
    }

    @Override
    public int setLayoutId() {
        return R.layout.activity_exam_sort_list;
    }

    @Override
    public void success(Object data) {
        refreshView.finishRefresh();
        result = (ExamSortResult) data;
        //有审核权限时显示底部栏
        if (result != null && "1".equals(result.getAuditauthority())) {
            findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_bottom).setVisibility(View.GONE);
        }
        // A null response hides the bottom bar above and shows the empty view here, as does an
        // empty category list.
        if (data != null && result.getSortlist().size() >= 1) {
            emptyHelper.showContentView();
            // All three are reset before refilling, so nothing from an earlier load remains.
            sortList.clear();
            displayList.clear();
            selectedSortIds = "";
            for (int j = 0; j < result.getSortlist().size(); j++) {
                sortList.add(result.getSortlist().get(j));
                if ("1".equals(result.getSortlist().get(j).getCheckstatus())) {
                    displayList.add(result.getSortlist().get(j));
                    selectedSortIds += result.getSortlist().get(j).getSortid() + ",";
                }
            }
            if (!hasPendingCheck()) {
                selectedSortIds = "";
            } else {
                if (selectedSortIds.length() != 0) {
                    selectedSortIds = selectedSortIds.substring(0, selectedSortIds.length() - 1);
                }
            }
            // Stable split: categories with assignstatus "1" move to the top, and each group keeps
            // its order from the response.
            List<SortBean> firstList = new ArrayList<>();
            List<SortBean> endList = new ArrayList<>();
            for (int i = 0; i < displayList.size(); i++) {
                if ("1".equals(displayList.get(i).getAssignstatus())) {
                    //assignstatus为1的排在上方
                    firstList.add(displayList.get(i));
                } else {
                    endList.add(displayList.get(i));
                }
            }
            displayList.clear();
            displayList.addAll(firstList);
            displayList.addAll(endList);
            adapter.notifyDataSetChanged();
            updateScoreView(true);
            updateGroupTips();
            updateSubmitVisibility(true);
        } else {
            emptyHelper.showEmptyView("暂无相关数据");
            updateScoreView(false);
        }
        // Runs on both branches. After a null or empty response it works on whatever sortList
        // holds at that point.
        collectCopyableSorts();
    }

    /**
     * 更新审核提交按钮显示，所有分类都检查完才显示提交按钮
     */
    private void updateSubmitVisibility(boolean hasData) {
        if (from == 0) {
            for (int i = 0; i < sortList.size(); i++) {
                if (sortList.get(i).getSortcheckednum() != sortList.get(i).getSortitemnum()) {
                    findViewById(R.id.tv_submit).setVisibility(View.GONE);
                    return;
                }
            }
            findViewById(R.id.tv_submit).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_submit).setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the first category for each sortid, so the dialog lists every id once, labelled with
     * sortrealname.
     */
    private void buildCopySelectList() {
        copySelectList.clear();
        List<String> filter = new ArrayList<>();
        for (int i = 0; i < copyableList.size(); i++) {
            SortBean item = copyableList.get(i);
            String sortid = item.getSortid();
            if (!filter.contains(sortid)) {
                SelectBean bean = new SelectBean();
                bean.id = sortid;
                bean.name =item.getSortrealname();
                filter.add(sortid);
                copySelectList.add(bean);
            }
        }
    }

    /**
     * Multi-select dialog that refuses an empty choice; the chosen ids go to addSuffixToSelected.
     */
    private void showCopyDialog() {
        //复制分类
        buildCopySelectList();
        selectDialog = new BottomSelectDialog();
        selectDialog.setAutoHight(true);
        selectDialog.setSelectMore(true).setTitle("选择复制分类").setSelectEmptyTip("请至少选择一个分类")
                .setSelectData(copySelectList);
        selectDialog.setSelectedListener(new BottomSelectDialog.SelectedListener() {
            @Override
            public void selected(String selectedIds) {

                addSuffixToSelected(selectedIds);
            }
        });
        selectDialog.show(getSupportFragmentManager());
    }

    /**
     * The popup is anchored to the top right of the root view. It sits 4dp from the right edge,
     * and its top is the more button's screen top plus its height minus 3dp; with top 50px, height
     * 120px and 3px per dp, that is 161px. The window is then dimmed to 0.5 until message 99
     * restores it.
     */
    private void showMorePopup() {
        SortPopupWindow window = new SortPopupWindow(this, handler,!ListUtils.isEmpty(copyableList));
        int[] location = new int[2];
        findViewById(R.id.campus_more).getLocationOnScreen(location);
        findViewById(R.id.campus_more).measure(0, 0);
        int offsetY = location[1] + findViewById(R.id.campus_more).getHeight()
                - com.mx.garrano.utils.PreferencesUtils.dip2px(ExamSortListActivity.this, 3.0f);
        int offsetX = com.mx.garrano.utils.PreferencesUtils.dip2px(ExamSortListActivity.this, 4.0f);
        window.showAtLocation((View) findViewById(R.id.root), Gravity.TOP | Gravity.RIGHT, offsetX, offsetY);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
    }

    /**
     * Refuses to open the filter when nothing has loaded or the loaded list is empty.
     */
    private void checkAndShowFilter() {
        if (result == null) {
            Tools.toast(this, "未获取到检查分类，无法进行筛选", "", Toast.LENGTH_SHORT);
            return;
        }
        if (result.getSortlist().size() <= 0) {
            Tools.toast(this, "未获取到检查分类，无法进行筛选", "", Toast.LENGTH_SHORT);
            return;
        }
        showFilterDialog();
    }

    /**
     * With at least one note it opens the note list, otherwise the add-note screen. The count
     * comes from the response and is adjusted by INoteEvent.
     */
    private void openNote() {
        if (result == null) {
            Tools.toast(this, "未获取到检查分类，无法添加备注", "", Toast.LENGTH_SHORT);
            return;
        }
        if (result.getRemarknum() > 0) {
            //进入备注列表
            ExamNoteActivity.startActivity(ExamSortListActivity.this, checkId);
        } else {
            //添加备注
            AddNoteActivity.startAddActivity(ExamSortListActivity.this, checkId);
        }
    }

    /**
     * 查看是否存在未选择的分类
     */
    private boolean hasPendingCheck() {
        boolean hasPending = false;
        for (int i = 0; i < sortList.size(); i++) {
            if ("0".equals(sortList.get(i).getCheckstatus())) {
                hasPending = true;
                break;
            }
        }
        return hasPending;
    }

    /**
     * The chosen ids replace selectedSortIds, then the list and the tips are refreshed. The choice
     * is also sent to the server only when from is 0.
     */
    private void showFilterDialog() {
        buildFilterSelectList();
        selectDialog = new BottomSelectDialog();
        selectDialog.setAutoHight(true);
                selectDialog.setSelectMore(true).setTitle("选择分类").setSelectEmptyTip("请至少选择一个分类")
                .setSelectData(filterSelectList);
        selectDialog.setSelectedListener(new BottomSelectDialog.SelectedListener() {
            @Override
            public void selected(String selectedIds) {
                selectedSortIds = selectedIds;
                applyFilter();
                updateGroupTips();
                if (from == 0) {
                    //保存选择的分类
                    saveSortSelection();
                }
            }
        });
        selectDialog.show(getSupportFragmentManager());
    }

    /**
     * An empty selection shows all of sortList. Otherwise each category is kept only if its id
     * exactly matches one of the selected ids; only that branch also rechecks the submit button.
     */
    private void applyFilter() {
        displayList.clear();
        if ("".equals(selectedSortIds)) {
            displayList.addAll(sortList);
            adapter.setData(displayList);
            adapter.notifyDataSetChanged();

        } else {
            for (int i = 0; i < sortList.size(); i++) {
                SortBean item = sortList.get(i);
                // Matching compares each id of the comma-joined id string exactly, so an id that
                // is part of another selected id, such as "1" inside "12", does not match.
                if (Arrays.asList(selectedSortIds.split(",")).contains(item.getSortid())) {
                    displayList.add(item);
                }
            }
            adapter.notifyDataSetChanged();
            updateSubmitVisibility(true);
        }
    }

    /**
     * One entry per sortid, labelled with sortname. An entry is pre-checked when there is no
     * filter or when its id is in selectedSortIds.
     */
    private void buildFilterSelectList() {
        filterSelectList.clear();
        List<String> filter = new ArrayList<>();
        for (int i = 0; i < sortList.size(); i++) {
            SortBean item = sortList.get(i);
            String sortid = item.getSortid();
            if (!filter.contains(sortid)) {
                SelectBean bean = new SelectBean();
                bean.id = sortid;
                bean.name = item.getSortname();
                if ("".equals(selectedSortIds)) {
                    bean.checked = true;
                } else if (Arrays.asList(selectedSortIds.split(",")).contains(sortid)) {
                    bean.checked = true;
                } else {
                    bean.checked = false;
                }
                filter.add(sortid);
                filterSelectList.add(bean);
            }
        }
    }

    /**
     * The tip shows only while the shown list is smaller or larger than the full list. The number
     * comes from splitting selectedSortIds; for example "5,9" with 3 categories gives 2 selected
     * out of 3.
     */
    private void updateGroupTips() {
        if (sortList.size() != displayList.size()) {
            findViewById(R.id.rl_group_tips).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_group_tips).setVisibility(View.GONE);
            findViewById(R.id.tv_select_tips).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_select_tips))
                    .setText("以下是已选择的" + selectedSortIds.split(",").length + "个检查分类" + "(共" + sortList.size() + "个)");
        } else {
            findViewById(R.id.rl_group_tips).setVisibility(View.GONE);
        }
    }

    /**
     * Builds the save request from USER_CODE in preferences, the exam bean id, checkId and
     * schoolCode. Each filterSelectList entry becomes one item with checkstatus "1" or "0". The
     * item list is created on the first entry, so it stays null when there are no entries, and the
     * bean is sent as JSON.
     */
    private void saveSortSelection() {
        SortSelectBean saveBean = new SortSelectBean();
        saveBean.setUsercode(com.mx.garrano.utils.PreferencesUtils.getSharePreStr(this, "USER_CODE"));
        saveBean.setManageid(Constant.getExamBean(this).getId());
        saveBean.setCheckschoolid(checkId);
        saveBean.setSchoolcode(schoolCode);
        for (SelectBean bean : filterSelectList) {
            SortlistBean item = new SortlistBean();
            item.setSortid(bean.id);
            item.setCheckstatus(bean.checked ? "1" : "0");
            if (saveBean.getSortlist() == null) {
                saveBean.setSortlist(new ArrayList<SortlistBean>());
            }
            saveBean.getSortlist().add(item);
        }
        new ExamOperator(this, saveSelectEvent).saveSortSelect(JsonUtils.toJson(saveBean));
    }
}
