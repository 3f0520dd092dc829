/*
 * Shows the categories of one special examination as a list, loads them through ExamOperator, and
 * lets the user filter them, copy some under a new suffix, open notes, or submit the whole
 * examination for audit. getData requests the list; success rebuilds allSorts (every category) and
 * shownSorts (the checked ones, assigned first), then refreshes the bottom progress or score bar
 * and the submit button. The filter dialog, copy dialog and note screens are reached through a
 * popup that reports the chosen action back via the handler. The from extra switches the adapter,
 * the request type and whether filter choices are saved to the server. EventBus events from other
 * screens trigger reloads, note count updates or closing.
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
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.campus.specialexamination.adapter.ExamSortAdapter;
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
 * 专项检查
 * 分类列表页面
 */
public class ExamSortActivity extends ABaseFragmentActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

    /**
     * Either ExamSortModifyAdapter (from 2) or ExamSortAdapter; both are constructed with
     * shownSorts.
     */
    private BaseAdapter adapter;

    /**
     * Last loaded result; getData resets it to null, so filter and note actions refuse to run
     * until a reload completes.
     */
    private ExamSortResult sortResult;
    /**
     * Every category from the last load, in server order; the source for filtering, copy
     * candidates and submit checks.
     */
    private List<SortBean> allSorts = new ArrayList<SortBean>();
    /**
     * Categories currently listed; the adapter is built with this list, and it is cleared and
     * refilled in place rather than replaced.
     */
    private List<SortBean> shownSorts = new ArrayList<SortBean>();

    private BottomSelectDialog selectDialog;

    private XListView listView;
    /*
        0 时可提交，并保存分类选择
        2 时使用修改列表适配器
     */
    private int from;

    private CommonEmptyHelper emptyHelper;
    private RTPullListView refreshView;
    private String schoolCode="";
    private String schoolName="";
    private String examId="";

    private RelativeLayout progressLayout;
    private RelativeLayout resultLayout;

    private TextView progressText;
    private TextView scoreText;
    private ProgressBar progressBar;

    /**
     * Set by saveEvent between start and finish, so repeated submit taps only show a wait message.
     */
    private boolean isSubmitting;

    /**
     * Chooses which placeholder updateBottomBar resets when the bar is hidden: the progress text
     * at 0, the score text otherwise.
     */
    private int tabIndex=0;

    /**
     * 选择的分类id，以逗号分隔
     */
    private String selectedSortIds="";


    @Override
    public int setLayoutId() {
        return R.layout.exam_activity_sort;
    }

    /**
     * Read from the submit extra; the submit button can only appear when this is true and from is
     * 0.
     */
    private boolean canSubmit=false;

    /**
     * Reads the extras, binds the list and adapter, and registers for EventBus; the title falls
     * back to a default and is then replaced by schoolName when one is given.
     */
    @Override
    public void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);
        findViewById(R.id.tv_more).setOnClickListener(this);

        findViewById(R.id.tv_more).setVisibility(View.VISIBLE);
        String title=getIntent().getStringExtra("title");
        from=getIntent().getIntExtra("from",0);
        if(TextUtils.isEmpty(title)){
            ((TextView)findViewById(R.id.tv_title)).setText("选择检查内容");
        }else{
            ((TextView)findViewById(R.id.tv_title)).setText(title);
        }
        examId=getIntent().getStringExtra("id");
        schoolCode=getIntent().getStringExtra("schoolCode");
        schoolName=getIntent().getStringExtra("schoolName");
        canSubmit=getIntent().getBooleanExtra("submit",false);
        if(!TextUtils.isEmpty(schoolName)){
            ((TextView)findViewById(R.id.tv_title)).setText(schoolName);
        }


        listView = (XListView) findViewById(R.id.lv_content);

        progressLayout=(RelativeLayout)findView(R.id.rl_progress);
        resultLayout=(RelativeLayout)findView(R.id.rl_result);

        progressText=(TextView)findView(R.id.tv_progress);
        progressBar=(ProgressBar)findView(R.id.pb_rate);
        scoreText=(TextView)findView(R.id.tv_score);

        findViewById(R.id.ll_bottom).setVisibility(View.GONE);

        listView.setOnItemClickListener(this);
        // refreshShownSorts casts adapter using the same from test, so the two choices must stay
        // in step.
        if(from==2)
            adapter = new ExamSortModifyAdapter(this, shownSorts).setType(from);
        else
            adapter = new ExamSortAdapter(this, shownSorts).setType(from);
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);

        refreshView=(RTPullListView)findViewById(R.id.refresh_view);
        refreshView.setRefreshListener(refreshListener);
        emptyHelper=new CommonEmptyHelper(refreshView, listView);
        // Pairs with the unregister in onDestroy; the onEventMainThread methods are the receivers.
        EventBus.getDefault().register(this);

    }


    /**
     * Clears sortResult before requesting so stale data is not used meanwhile; the second argument
     * is 2 when from is 2 and 1 otherwise, alongside the exam bean id and examId. The response
     * goes to sortListEvent.
     */
    @Override
    public void getData() {
        sortResult=null;
        if(from==2)
            new ExamOperator(this,sortListEvent).getExamSortList(Constant.getExamBean(this).getId(), 2,examId );
        else
            new ExamOperator(this,sortListEvent).getExamSortList(Constant.getExamBean(this).getId(),1,examId);
    }

    /**
     * Handed to the fail view so its retry reloads the list.
     */
    private View.OnClickListener retryListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getData();
        }
    };

    private RTPullListView.RefreshListener refreshListener=new RTPullListView.RefreshListener() {
        @Override
        public void onRefresh(RTPullListView view) {
            getData();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 提交相关的
     */
    private AsyEvent saveEvent =new AsyEvent(){
        // Clears the submitting flag and shows the returned message when it is a non-empty string,
        // else a generic failure toast.
        @Override
        public void onFailure(Object o) {
           isSubmitting=false;
            closeLoadingDialog();
            if(o!=null && !"".equals((String)o))
                Toast.makeText(ExamSortActivity.this, (String) o, Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(ExamSortActivity.this, "审核失败", Toast.LENGTH_SHORT).show();
        }
        // Marks submission as in progress before the request, so onClick blocks another submit.
        @Override
        public void onStart() {
            isSubmitting=true;
            showLoadingDialog("正在保存...");
        }
        // Opens the result page built from ExamResultUrl, examId and the saved TOKEN, then posts
        // close2task and update so subscribers, this activity included, react before it finishes
        // itself.
        @Override
        public void onSuccess(Object o) {
            isSubmitting=false;

            closeLoadingDialog();
            Tools.toast(ExamSortActivity.this, "审核成功", "", Toast.LENGTH_SHORT);
            //跳转到检查结果页面
            Intent intent = new Intent();
            intent.setClass(ExamSortActivity.this, WebviewActivity.class);
            intent.putExtra("title", "检查结果");
            intent.putExtra("canShare", true);
            intent.putExtra("url", Constants.BUSINESS_URL+ Constant.ExamResultUrl+examId+"&token="+ PreferencesUtils.getSharePreStr(ExamSortActivity.this,"TOKEN"));
            startActivity(intent);

            EventBus.getDefault().post(new IExamEvent(IExamEvent.IStatus.close2task));
            EventBus.getDefault().post(new IExamEvent(IExamEvent.IStatus.update));
            finish();
        }


    };




    @Override
    public void onClick(View view) {
       switch (view.getId()){
           case R.id.tv_more:
               showMorePopup();
               break;
           case R.id.iv_back:
               finish();
               break;
           case R.id.tv_submit:
               //提交
               if(isSubmitting){
                   Tools.toast(ExamSortActivity.this, "审核提交中，请稍等","", Toast.LENGTH_SHORT);
                   return;
               }

               // Submits the examination content with type 2; progress and outcome come back
               // through saveEvent.
               ExaminationOperator operator = new ExaminationOperator(ExamSortActivity.this,saveEvent);
               operator.saveExamContentNew(2, examId);
               break;

           // This click is only wired in updateBottomBar when the score result is shown.
           case R.id.tv_result:
               //跳转到检查结果页面
               Intent intent = new Intent();
               intent.setClass(this, WebviewActivity.class);
               intent.putExtra("title", "检查结果");
               intent.putExtra("canShare", true);
               intent.putExtra("url", Constants.BUSINESS_URL+ Constant.ExamResultUrl+examId+"&token="+ PreferencesUtils.getSharePreStr(this,"TOKEN"));
               startActivity(intent);
               break;

       }
    }



    /**
     * close2modelmain and close2task close this screen; updateScore and update both reload the
     * list.
     */
    public void onEventMainThread(IExamEvent event){
        if(event.getStatus()== IExamEvent.IStatus.close2modelmain||event.getStatus()== IExamEvent.IStatus.close2task){
            finish();
        }else if(event.getStatus()== IExamEvent.IStatus.updateScore){
            getData();
        }else if(event.getStatus()== IExamEvent.IStatus.update){
            getData();
        }

    }

    /**
     * Closes a loading dialog when another screen asks for it.
     */
    public void onEventMainThread(IExamTaskEvent event){
        if(event!=null){
            if(event.getStatus()== IExamTaskEvent.IStatus.closeloading){
                closeLoadingDialog();
            }

        }

    }

    /**
     * Keeps sortResult's remark count in step with the note screens, since openNoteList uses it to
     * choose between the list and the add screen; EDIT reloads everything. NUM_ADD and REFRESH_NUM
     * are ignored while sortResult is null.
     */
    public void onEventMainThread(INoteEvent event){
         if(event.getType()==INoteEvent.NUM_ADD){
            //备注列表
             if(sortResult!=null)
                 sortResult.setRemarknum(sortResult.getRemarknum()+1);
         }else if(event.getType()==INoteEvent.EDIT){
            //备注编辑返回,刷新数据
            getData();
        }else if(event.getType()==INoteEvent.REFRESH_NUM){
             //更新备注数量
             if(sortResult!=null)
                 sortResult.setRemarknum(event.getNum());
         }
    }


    /**
     * Rebuilds both lists from the result. shownSorts gets only categories with checkstatus 1, and
     * selectedSortIds their ids joined by commas; if no category has checkstatus 0 the ids are
     * cleared to mean unfiltered, otherwise the trailing comma is trimmed. Example: A checked, B
     * unchecked, C checked gives "A,C"; all checked gives an empty string.
     */
    @Override
    public void success(Object o) {
        refreshView.finishRefresh();
        sortResult=(ExamSortResult)o;
        if(sortResult!=null && "1".equals(sortResult.getAuditauthority())){
            findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.ll_bottom).setVisibility(View.GONE);
        }


        // o is tested first, so a null result takes the empty branch without reading its list.
        if(o==null||sortResult.getSortlist().size()<1){
            //无数据展示空布局
            emptyHelper.showEmptyView("暂无相关数据");
            updateBottomBar(false);
        }else{
            //有数据，保存数据
            emptyHelper.showContentView();
            allSorts.clear();
            shownSorts.clear();
            selectedSortIds="";

            for(int i=0;i<sortResult.getSortlist().size();i++){
                allSorts.add(sortResult.getSortlist().get(i));

                if("1".equals(sortResult.getSortlist().get(i).getCheckstatus())){
                    shownSorts.add(sortResult.getSortlist().get(i));
                    selectedSortIds=selectedSortIds+sortResult.getSortlist().get(i).getSortid()+",";
                }
            }

            if(!hasUncheckedSort()){
                selectedSortIds="";
            }
            else{
                if(selectedSortIds.length()!=0){
                    selectedSortIds=selectedSortIds.substring(0,selectedSortIds.length()-1);
                }
            }

            //排序
            List<SortBean> arr1=new ArrayList<SortBean>();
            List<SortBean> arr2=new ArrayList<SortBean>();

            // Assigned categories (assignstatus 1) go ahead of the rest, and each group keeps the
            // server order.
            for(int i=0;i< shownSorts.size();i++){
                if("1".equals(shownSorts.get(i).getAssignstatus())){
                    arr1.add(shownSorts.get(i));
                }else{
                    arr2.add(shownSorts.get(i));
                }

            }

            shownSorts.clear();
            shownSorts.addAll(arr1);
            shownSorts.addAll(arr2);

            adapter.notifyDataSetChanged();
            updateBottomBar(true);
            updateSelectTips();
            updateSubmitVisibility(true);
        }
        // Copy candidates are rebuilt after every response, including the empty case.
        collectCopyableSorts();
    }

    /**
     * Ends the pull refresh and shows a fail view whose retry calls getData.
     */
    @Override
    public void fail(int type, Object error) {
        refreshView.finishRefresh();
        emptyHelper.showFailView(type,retryListener);
        Tools.toast(this, error, "获取列表失败", Toast.LENGTH_SHORT);
    }





    /**
     * Positions are read as one higher than the list index, so row i uses element i-1; the chosen
     * bean is passed whole to the content screen, together with the exam, school and from values.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        //跳转到对应的评分页面
        if(!TextUtils.isEmpty(allSorts.get(i-1).getSortid())){
            Intent intent = new Intent();
            intent.setClass(this, ExamContentActivity.class);
            intent.putExtra("id", examId);
            intent.putExtra("from", from);
            intent.putExtra("title", shownSorts.get(i-1).getSortrealname());
            intent.putExtra("sortid", shownSorts.get(i-1).getSortid());
            intent.putExtra("schoolName",schoolName);
            intent.putExtra("schoolCode",schoolCode);
            intent.putExtra("sortBean", shownSorts.get(i-1));
            startActivity(intent);
        }
    }

    /**
     * Hidden: resets the visible placeholder and hides the bar. Shown: finish 1 or 4 shows the
     * score as old score over total score and wires the result and submit clicks; any other finish
     * shows checked over total items, e.g. 12 of 30 gives "12/30" with the bar at max 30 and
     * progress 12. sortResult must be set when show is true.
     */
    private void updateBottomBar(boolean show) {
        //显示或隐藏底部进度显示
        if(!show){
            if(tabIndex==0) {
                progressText.setText("——/——");
            }
            else {
                scoreText.setText("——/——");
            }
            findViewById(R.id.ll_bottom).setVisibility(View.GONE);
        }
        else{
            findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);

            if(sortResult.getFinish()==1 || sortResult.getFinish()==4){
                //显示成绩结果
                progressLayout.setVisibility(View.GONE);
                resultLayout.setVisibility(View.VISIBLE);
                scoreText.setText(Constant.doubleTrans(sortResult.getTotaloldscore())+"/"+Constant.doubleTrans(sortResult.getTotalscore()));
                findView(R.id.tv_result).setOnClickListener(this);
                findView(R.id.tv_submit).setOnClickListener(this);
            }else{
                progressLayout.setVisibility(View.VISIBLE);
                resultLayout.setVisibility(View.GONE);
                progressText.setText(sortResult.getTotalcheckednum()+"/"+sortResult.getTotalitemnum());
                progressBar.setMax(sortResult.getTotalitemnum());
                progressBar.setProgress(sortResult.getTotalcheckednum());
            }
        }
    }

    /**
     * Categories with copypower 1, refilled after each load; when this is empty the popup is told
     * there is nothing to copy.
     */
    private List<SortBean> copyableSorts=new ArrayList<>();

    /**
     * Options for the copy dialog, one per distinct sortid.
     */
    private List<SelectBean> copySelectData=new ArrayList<>();

    /**
     * Multi-select dialog; its comma-joined selection is passed to goAddSuffix.
     */
    private void showCopyDialog(){
        buildCopySelectData();
        selectDialog=new BottomSelectDialog();
        selectDialog.setAutoHight(true);
        selectDialog.setSelectMore(true).setTitle("选择复制分类").setSelectEmptyTip("请至少选择一个分类").setSelectData(copySelectData);
        selectDialog.setSelectedListener(new BottomSelectDialog.SelectedListener() {
            @Override
            public void selected(String selectIds) {
                goAddSuffix(selectIds);
            }
        });
        selectDialog.show(getSupportFragmentManager());
    }

    /**
     * Passes on every copyable category whose id was picked, so two beans sharing one sortid both
     * go to AddSortSuffixActivity.
     */
    private void goAddSuffix(String selectIds) {
        List<SortBean> temp = new ArrayList<>();
        for(int k=0;k<copyableSorts.size();k++){
            SortBean b=copyableSorts.get(k);
            // Selection is matched against each id in the comma-joined ids returned by the dialog.
            if(containsId(selectIds, b.getSortid())){  //已选
                temp.add(b);
            }
        }
        //跳转到新增后缀页面
        AddSortSuffixActivity.startActivity(this, examId, temp);
    }


    /**
     * Deduplicates by sortid and keeps the first bean's real name, so the dialog lists each id
     * once.
     */
    private void buildCopySelectData(){
        copySelectData.clear();
        List<String> used=new ArrayList<>();
        for(SortBean b:copyableSorts){ //可复制的分类
            String sortid=b.getSortid();
            if(!used.contains(sortid)){
                SelectBean selectBean=new SelectBean();
                selectBean.id=sortid;
                selectBean.name=b.getSortrealname();
                used.add(sortid);
                copySelectData.add(selectBean);
            }
        }
    }

    /**
     * Keeps the allSorts entries whose copypower is 1; nothing is added when allSorts is empty.
     */
    private void collectCopyableSorts(){
        copyableSorts.clear();
        if(!ListUtils.isEmpty(allSorts)){ //如果有分类的
            for(SortBean b:allSorts){
               if(b.getCopypower()==1){  //有复制权限
                   copyableSorts.add(b);
               }
            }
        }
    }






    /**
     * Options for the filter dialog, rebuilt on each opening and read by submitSortSelect for the
     * checked flags it sends.
     */
    private List<SelectBean> filterSelectData=new ArrayList<>();

    /**
     * 操作的筛选分类
     */
    private void showFilterDialog() {
        // Options are rebuilt first so their checked flags reflect the current selectedSortIds.
        buildFilterSelectData();

        selectDialog=new BottomSelectDialog();
        selectDialog.setAutoHight(true);
        selectDialog.setSelectMore(true).setTitle("选择分类").setSelectEmptyTip("请至少选择一个分类").setSelectData(filterSelectData);

        // The picked ids become the new filter; with from 0 the choice is also saved to the
        // server, and a successful save triggers a reload.
        selectDialog.setSelectedListener(new BottomSelectDialog.SelectedListener() {
            @Override
            public void selected(String selectIds) {
                selectedSortIds=selectIds;
                updateSelectTips();
                refreshShownSorts();

                if(from==0)
                    submitSortSelect();
            }
        });
        selectDialog.show(getSupportFragmentManager());
    }

    /**
     * Callback for getData's list request, made by generateEvent with its loading and failure
     * texts.
     */
    private OKGoEvent sortListEvent = generateEvent("检查分类获取中", "检查分类获取失败");

    /**
     * 刷新展示的分类（根据选择过滤）
     */
    private void refreshShownSorts() {
        // Clearing keeps the same list instance the adapter was built with.
        shownSorts.clear();
        // An empty selection means unfiltered, so every category is shown. Membership in the
        // filter branch uses the same id test as goAddSuffix.
        if("".equals(selectedSortIds)){
            //未筛选，展示全部
            shownSorts.addAll(allSorts);
            if(from==2)
                ((ExamSortModifyAdapter)adapter).setData(shownSorts);
            else
                ((ExamSortAdapter)adapter).setData(shownSorts);
            adapter.notifyDataSetChanged();
        }else{
            //过滤后，展示指定的类型
            for(int i=0;i<allSorts.size();i++){
                SortBean bean=allSorts.get(i);
                if(containsId(selectedSortIds, bean.getSortid())){
                    shownSorts.add(bean);
                }
            }
            adapter.notifyDataSetChanged();
            updateSubmitVisibility(true);

        }

    }

    /**
     * 展示弹窗
     */
    private void showMorePopup() {
        // The popup gets the handler to report the chosen action, plus whether any copyable
        // category exists. The window is dimmed to half alpha here, and message 99 restores full
        // alpha.
        SortPopupWindow popupWindow=new SortPopupWindow(this,handler,copyableSorts.isEmpty()?false:true);

        int location[] = new int[2];
        findViewById(R.id.tv_more).getLocationOnScreen(location);
        int y=location[1];
        // Places the popup 42dp below the top of the more button and 4dp in from the right edge.
        int down=com.mx.garrano.utils.PreferencesUtils.dip2px(this,42);
        int x=com.mx.garrano.utils.PreferencesUtils.dip2px(this,4);
        popupWindow.showAtLocation((View) findViewById(R.id.root), Gravity.RIGHT|Gravity.TOP, x, y+down);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);


    }

    /**
     * Exact match on each comma-separated token, not a substring test: for "12,3", id "3" matches
     * but "1" does not.
     */
    private boolean containsId(String ids, String id){
        return Arrays.asList(ids.split(",")).contains(id);
    }

    /**
     * True when at least one category has checkstatus 0; only "0" counts, so any other value is
     * treated as checked.
     */
    private boolean hasUncheckedSort(){
        boolean ret=false;
        for(int i=0;i<allSorts.size();i++){
            if("0".equals(allSorts.get(i).getCheckstatus())){
                ret=true;
                break;
            }
        }
        return ret;
    }

    /**
     * Receives popup actions: 1 opens the filter, 2 the notes, 3 the copy dialog, and 99 restores
     * window alpha. Exceptions are caught and printed, so a failing action does not propagate out
     * of handleMessage.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1:
                        checkAndShowFilter();
                        break;
                    case 3:
                        showCopyDialog();
                        break;
                    case 2:
                        openNoteList();
                        break;
                    case 99: //设置透明度
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 1.0f;
                        getWindow().setAttributes(lp);
                        break;

                }
                super.handleMessage(msg);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Filtering needs a loaded result with at least one category; otherwise only a toast is shown.
     */
    private void checkAndShowFilter() {
        if(sortResult==null){ //还未获取到
            Tools.toast(this,"未获取到检查分类，无法进行筛选", "", Toast.LENGTH_SHORT);
        }else{
            if(sortResult.getSortlist().size()<=0){
                Tools.toast(this,"未获取到检查分类，无法进行筛选", "", Toast.LENGTH_SHORT);
            }else{
                showFilterDialog();
            }
        }
    }

    /**
     * Goes to the note list when the result reports notes, otherwise straight to the add-note
     * screen.
     */
    private void openNoteList() {

        if(sortResult==null){ //还未获取到
            Tools.toast(this,"未获取到检查分类，无法添加备注", "", Toast.LENGTH_SHORT);
        }else{
            //有备注，跳转到列表页面
            if(sortResult.getRemarknum()>0){
                ExamNoteActivity.startActivity(ExamSortActivity.this, examId);
            }else{//没有备注，跳转到新增页面
                AddNoteActivity.startAddActivity(ExamSortActivity.this, examId);
            }
        }
    }



    //构造下拉分类数据
    private void buildFilterSelectData(){
        // Builds one option per distinct sortid, using its short name. With no active filter every
        // option starts checked; otherwise only ids found in selectedSortIds are checked.
        filterSelectData.clear();

        List<String> used=new ArrayList<>();
        for(int i=0;i<allSorts.size();i++){ //当前所有分类
            SortBean s=allSorts.get(i);
            String sortid=s.getSortid();
            if(!used.contains(sortid)){
                SelectBean selectBean=new SelectBean();
                selectBean.id=s.getSortid();
                selectBean.name=s.getSortname();
                if("".equals(selectedSortIds)){
                    selectBean.checked=true;
                }else{
                    if(containsId(selectedSortIds, sortid)){
                        selectBean.checked=true;
                    }else{
                        selectBean.checked=false;
                    }

                }
                used.add(sortid);
                filterSelectData.add(selectBean);
            }
        }
    }

    /**
     * Shows the tip only when shownSorts differs in size from allSorts. The count is the number of
     * comma tokens in selectedSortIds, so "3,7" with 10 categories reads 2 of 10.
     */
    private void updateSelectTips(){
        if(allSorts.size()!= shownSorts.size()){
            //做过筛选了
            findViewById(R.id.rl_group_tips).setVisibility(View.VISIBLE);

            findViewById(R.id.tv_group_tips).setVisibility(View.GONE);

            findViewById(R.id.tv_select_tips).setVisibility(View.VISIBLE);

            ((TextView)findViewById(R.id.tv_select_tips)).setText("以下是已选择的"+selectedSortIds.split(",").length+"个检查分类(共"+allSorts.size()+"个)");
        }else{
            findViewById(R.id.rl_group_tips).setVisibility(View.GONE);
        }
    }



    /**
     * Sends the user code, manage id, examId and schoolCode, plus one entry per filter option with
     * checkstatus 1 when checked and 0 otherwise, serialised to JSON; the outcome arrives in
     * saveSelectEvent.
     */
    private void submitSortSelect() {
        SortSelectBean sortSelectBean=new SortSelectBean();
        sortSelectBean.setUsercode(com.mx.garrano.utils.PreferencesUtils.getSharePreStr(this, "USER_CODE"));
        sortSelectBean.setManageid(Constant.getExamBean(this).getId());
        sortSelectBean.setCheckschoolid(examId);
        sortSelectBean.setSchoolcode(schoolCode);

        for(SelectBean s:filterSelectData){
            SortlistBean b=new SortlistBean();
            b.setSortid(s.id);
            b.setCheckstatus(s.checked ? "1" : "0");
            if(sortSelectBean.getSortlist()==null)
                sortSelectBean.setSortlist(new ArrayList<SortlistBean>());
            sortSelectBean.getSortlist().add(b);
        }
       new ExamOperator(ExamSortActivity.this,saveSelectEvent).saveSortSelect(JsonUtils.toJson(sortSelectBean));
    }

    /**
     * On success the list is reloaded so checkstatus and ordering come from the server; failure
     * and network errors only close the dialog and show a toast.
     */
    private OKGoEvent saveSelectEvent = new OKGoEvent() {

        @Override
        public void onStart(Object result) {
            showLoadingDialog("正在保存...");
        }

        @Override
        public void onSuccess(Object result) {
            closeLoadingDialog();
            Tools.toast(ExamSortActivity.this,"选择分类已保存", "", Toast.LENGTH_SHORT);

            getData();

        }

        @Override
        public void onFailure(Object result) {
            closeLoadingDialog();
            Tools.toast(ExamSortActivity.this,"保存选择分类失败",  "", Toast.LENGTH_SHORT);
        }

        @Override
        public void onNetError(Object result) {
            closeLoadingDialog();
            Tools.toast(ExamSortActivity.this,"当前无网络,保存选择分类失败",  "", Toast.LENGTH_SHORT);
        }
    };

   /**
    * The button can only show when from is 0, every category has equal checked and item counts,
    * and canSubmit is true. Example: categories at 5/5 and 3/4 hide it.
    */
   private void updateSubmitVisibility(boolean showTips) {
        if(from==0){
            for(int i=0;i<allSorts.size();i++){
                SortBean bean=allSorts.get(i);
                if(bean.getSortcheckednum()==bean.getSortitemnum()){

                }else{
                    findViewById(R.id.tv_submit).setVisibility(View.GONE);
                    return;
                }
            }

            if(canSubmit)
                findViewById(R.id.tv_submit).setVisibility(View.VISIBLE);
             else
                 findViewById(R.id.tv_submit).setVisibility(View.GONE);
        }else{
            findViewById(R.id.tv_submit).setVisibility(View.GONE);
        }
    }


}
